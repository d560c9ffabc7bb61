/*
 * Gathers stateless helper steps for the settings and menu screens. These keep the chosen export
 * folder, convert between item data and comma-separated modifier group id text, build an order
 * line or a payment, and reload item prices from the database. The id text, such as "2,5", is the
 * shared form: setModifierGroupIds writes it, and getModifierGroupNames, toCheckedArray and
 * initModifierGroups read it. Each method works only on its arguments and the objects they reach.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dormevo.pos.bean.Item;
import com.dormevo.pos.bean.ModifierGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.dormevo.pos.bean.Field;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsStore;
import util.EmailHelper;
import util.NumberParser;

import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Item;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderPayment;

/** Takes the results of the pickers started for the settings. */
public class ImagePickHandler {

    /** Keeps access to the folder chosen in the folder chooser and stores it as the export folder. */
    public static void handleFolderResult(Context context, Intent data, SettingsStore settings) {
        Uri uri = data.getData();
        // Only the read and write grant bits that the chooser returned are kept. Persisting them
        // lets the stored folder uri stay usable after the app restarts.
        context.getContentResolver().takePersistableUriPermission(uri,
                data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        // The folder is stored as the uri's string form. showExportSetting reads it back and hands
        // it to EmailHelper.openFolder.
        settings.setExportFolder(uri.toString());
    }

    /** Lets the user choose the export folder; the activity hands the result to handleFolderResult. */
    public static void showExportSetting(Activity activity) {
        // A fresh SettingsStore is built on each call, so the folder last stored by
        // handleFolderResult is the one passed.
        EmailHelper.openFolder(activity, new SettingsStore(activity).getExportFolder());
    }

    /** The names of the fields, in their order, in a list that can be added to. */
    public static List<String> getFieldNames(List<Field> fields) {
        // Builds a new list on each call, so adding to it never changes the fields. An empty field
        // list gives an empty list.
        List<String> names = new ArrayList<>();
        for (Field field : fields) {
            names.add(field.getName());
        }
        return names;
    }

    /** The names of the modifier groups whose ids the list holds ("2,5"), joined with ", ". */
    public static String getModifierGroupNames(String ids, Map<Integer, ?> groups) {
        StringBuilder names = new StringBuilder();
        // Ids whose group is missing from the map are skipped, with no stray separator. For
        // example, with only group 2 known, "2,9" gives just that group's name.
        for (String id : ids.split(",")) {
            Object group = groups.get(NumberParser.parseInt(id));
            if (group != null) {
                // A separator goes only before the second and later names that are found.
                if (names.length() > 0) {
                    names.append(", ");
                }
                // Map values that are not a ModifierGroup fall back to their toString text.
                names.append(group instanceof ModifierGroup ? ((ModifierGroup) group).getName() : group.toString());
            }
        }
        return names.toString();
    }

    /** Stores the ids of the picked groups on the item, joined with ",". */
    public static void setModifierGroupIds(Item item, List<ModifierGroup> groups) {
        StringBuilder ids = new StringBuilder();
        for (ModifierGroup group : groups) {
            // Only picked groups are written. If none is picked, the item gets the empty string
            // and its modifier groups are cleared.
            if (group.isPicked()) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(group.getId());
            }
        }
        item.setModifierGroupIds(ids.toString());
    }

    /** One tick per id of the list: whether the id list text ("1,3") holds it. */
    public static boolean[] toCheckedArray(String ids, List<Integer> allIds) {
        // TextUtils.isEmpty covers both null and empty text, and either one ticks nothing.
        List<String> chosen = TextUtils.isEmpty(ids) ? new ArrayList<>() : Arrays.asList(ids.split(","));
        boolean[] checked = new boolean[allIds.size()];
        for (int i = 0; i < checked.length; i++) {
            // Matching is on exact text. For "1,3" and ids 1, 2, 3 the result is true, false,
            // true. A piece written as " 3" or "03" would not tick id 3.
            checked[i] = chosen.contains(String.valueOf(allIds.get(i)));
        }
        return checked;
    }

    /** The groups, each picked when the item holds its id. */
    public static List<ModifierGroup> initModifierGroups(Item item, List<ModifierGroup> groups) {
        List<Integer> ids = new ArrayList<>();
        for (ModifierGroup group : groups) {
            ids.add(group.getId());
        }
        // The ids are gathered in the groups' own order, so each tick lines up with the group at
        // the same index.
        boolean[] checked = toCheckedArray(item.getModifierGroupIds(), ids);
        for (int i = 0; i < checked.length; i++) {
            // The groups passed in are changed in place, and the same list is returned.
            groups.get(i).setPicked(checked[i]);
        }
        return groups;
    }

    /** A new order line of the item from its category. */
    public static OrderItem createOrderItem(Category category, Item item, int qty) {
        // Copies the item's names, modifier groups, printers, three taxes and discount flag. No
        // price is set here; getPrice chooses the price by price list.
        OrderItem orderItem = new OrderItem();
        orderItem.setItemId(item.getId());
        orderItem.setCategoryId(category.getId());
        orderItem.setItemName(item.getName());
        orderItem.setKitchenItemName(item.getKitchenItemName());
        orderItem.setQty(qty);
        orderItem.setModifierGroupIds(item.getModifierGroupIds());
        orderItem.setPrinterIds(item.getPrinterIds());
        orderItem.setTax1Id(item.getTax1Id());
        orderItem.setTax2Id(item.getTax2Id());
        orderItem.setTax3Id(item.getTax3Id());
        orderItem.setDiscountable(item.isDiscountable());
        // Course ids index the courseNames array from 1, so course 2 takes the second name. An id
        // beyond the array's length throws.
        if (item.getCourseId() > 0) {
            // the item's own course; course 0 follows its category
            orderItem.setCourseName(com.dormevo.ixvovex.POSApp.getInstance().getResources()
                    .getStringArray(com.dormevo.ixvovex.server.R.array.courseNames)[item.getCourseId() - 1]);
        }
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
        // Null text gives false. "0,2" returns true at its second entry, while "0,0" gives false.
        if (minQtys != null) {
            for (String min : minQtys.split(",")) {
                if (util.NumberParser.parseInt(min) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A payment in cash of the whole amount of the order. */
    public static OrderPayment createPayment(Order order, List<?> paymentList) {
        OrderPayment payment = new OrderPayment();
        // The method name is the string form of the list's first entry, so the list must not be
        // empty.
        payment.setPaymentMethodName(String.valueOf(paymentList.get(0)));
        // The amount due and the amount paid are both the order total, so no change is due.
        payment.setAmount(order.getAmount());
        payment.setPaidAmt(order.getAmount());
        return payment;
    }

    /**
     * The lines go back to their items' regular prices, so member prices can be applied afresh
     * for the order's customer.
     */
    public static void updateItemPrices(com.dormevo.ixvovex.POSApp source, boolean memberPriceEnabled, List<OrderItem> items) {
        // With member prices off nothing is queried, and every line keeps its current price.
        if (!memberPriceEnabled) {
            return;
        }
        android.database.sqlite.SQLiteDatabase db = source.getDatabase().getReadableDatabase();
        for (OrderItem item : items) {
            // Runs one query per line, with the item id as a bound argument. Try-with-resources
            // closes each cursor even when reading it fails.
            try (android.database.Cursor c = db.rawQuery("SELECT price FROM item WHERE id = ?",
                    new String[] {String.valueOf(item.getItemId())})) {
                // A line whose item has no row anymore keeps the price it already had.
                if (c.moveToFirst()) {
                    item.setPrice(c.getDouble(0));
                }
            }
        }
    }
}
