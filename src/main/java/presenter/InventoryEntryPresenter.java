/*
 * Holds what the five entry screens share: the service, the vendor and category lists a subclass
 * fills in its loadData, and the printing steps. A subclass posts its loading and answers
 * loadItems through deliverItems. In save it hands the items to saveOperation, prints a slip when
 * the receipt printer is enabled and tells its screen to reload.
 */
package presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.InventoryAnalysis;
import com.dormevo.pos.bean.InventoryOperationItem;
import com.dormevo.pos.bean.InventorySIOperationItem;
import com.dormevo.pos.bean.InventoryVendor;
import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.ArrayList;
import java.util.List;

import service.InventoryService;
import service.PrinterService;

/**
 * Base of the screens where the user enters one value per item of a category (purchase, return,
 * adjustment, count, cost) and saves them as one operation.
 */
public abstract class InventoryEntryPresenter {

    protected final Activity activity;
    protected final InventoryService service;
    /**
     * Both lists stay null until a subclass's posted load has run; only the purchase and return
     * screens fill vendors.
     */
    protected List<InventoryVendor> vendors;
    protected List<Category> categories;

    protected InventoryEntryPresenter(Activity activity) {
        this.activity = activity;
        this.service = new InventoryService(activity);
    }

    /** The vendors to choose from; null on screens without a vendor. */
    public List<InventoryVendor> getVendors() {
        return vendors;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /** The operation type of InventoryService this screen saves. */
    public abstract int getType();

    public void loadItems(long categoryId) {
        // Reads the category's items synchronously and passes them to the subclass, which gives
        // them to its own screen.
        deliverItems(service.getItems(categoryId));
    }

    protected abstract void deliverItems(List<InventorySIOperationItem> items);

    /** Saves the items that have a value entered; vendor is null on screens without one. */
    public abstract void save(InventoryVendor vendor, List<InventorySIOperationItem> items);

    /** Runs after the screen has finished setting up. */
    protected void post(Runnable task) {
        // The task goes to the end of the main thread's queue, so when called during the screen's
        // setup it runs after that setup returns.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** The receipt printer, or null when it is not enabled. */
    protected POSPrinterSetting receiptPrinter() {
        POSPrinterSetting setting = new PrinterService(activity).getPrinter(1, 1);
        // A disabled setting yields null, and every save skips printing on null.
        return setting.isEnable() ? setting : null;
    }

    protected void print(POSPrinterSetting setting, Bitmap slip) {
        new PrinterService(activity).print(setting, slip);
    }

    /** The lines as the slips take them: stock before, quantity moved and counted number. */
    protected static List<InventoryOperationItem> toSlipItems(List<InventorySIOperationItem> items) {
        List<InventoryOperationItem> list = new ArrayList<>();
        for (InventorySIOperationItem item : items) {
            InventoryOperationItem line = new InventoryOperationItem();
            line.setItemName(item.getItemName());
            InventoryAnalysis before = new InventoryAnalysis();
            before.setQty(item.getStockQty());
            line.setAnalysis(before);
            // The entered value fills both quantity and the counted number, so one list serves
            // every slip: stock 10 with 3 entered gives before 10, quantity 3, counted 3.
            line.setQuantity(item.getQuantity());
            line.setCheckNum(item.getQuantity());
            list.add(line);
        }
        return list;
    }
}
