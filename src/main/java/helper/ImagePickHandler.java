package helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.settings.SettingsStore;

import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Item;
import com.dormevo.pos.bean.OrderItem;

/** Takes the results of the pickers started for the settings. */
public class ImagePickHandler {

    /** Keeps access to the folder chosen in the folder chooser and stores it as the export folder. */
    public static void handleFolderResult(Context context, Intent data, SettingsStore settings) {
        Uri uri = data.getData();
        context.getContentResolver().takePersistableUriPermission(uri,
                data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        settings.setExportFolder(uri.toString());
    }

    /** A new order line of the item from its category. */
    public static OrderItem createOrderItem(Category category, Item item, int qty) {
        OrderItem orderItem = new OrderItem();
        orderItem.setItemId(item.getId());
        orderItem.setCategoryId(category.getId());
        orderItem.setItemName(item.getName());
        orderItem.setKitchenItemName(item.getKitchenItemName());
        orderItem.setQty(qty);
        return orderItem;
    }

    /** The item's price in a price list: 1 takeout, 2 delivery, else its price. */
    public static double getPrice(int priceType, Item item) {
        if (priceType == 1) {
            return item.getTakeOutPrice();
        } else if (priceType == 2) {
            return item.getDeliveryPrice();
        }
        return item.getPrice();
    }

    /** Whether one of the modifier group minimums (comma separated) asks for a modifier. */
    public static boolean hasRequiredModifiers(String minQtys) {
        if (minQtys != null) {
            for (String min : minQtys.split(",")) {
                if (util.NumberParser.parseInt(min) > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
