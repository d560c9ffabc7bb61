/*
 * Drives the quantity-adjustment screen: loads the categories and saves the signed quantities as
 * one operation without a vendor. It prints an adjustment slip when the receipt printer is
 * enabled, then reloads the screen.
 */
package presenter;

import com.dormevo.ixvovex.InventorySimpleAdjustQtyActivity;
import com.dormevo.pos.bean.InventoryAdjust;
import com.dormevo.pos.bean.InventorySIOperationItem;
import com.dormevo.pos.bean.InventoryVendor;
import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.List;

import app.print.receipt.InventoryAdjustReceipt;
import service.InventoryService;

/** Quantity adjustment: a signed quantity is added to each item's stock and the slip printed. */
public class InventorySimpleAdjustQtyPresenter extends InventoryEntryPresenter {

    private final InventorySimpleAdjustQtyActivity view;

    public InventorySimpleAdjustQtyPresenter(InventorySimpleAdjustQtyActivity view) {
        super(view);
        this.view = view;
    }

    public void loadData() {
        post(() -> {
            // Set before showEntryFragment, so the fragment can read it through getCategories
            // during its setup.
            categories = service.getCategories();
            view.showEntryFragment();
        });
    }

    @Override
    public int getType() {
        return InventoryService.ADJUST_QTY;
    }

    @Override
    protected void deliverItems(List<InventorySIOperationItem> items) {
        view.setOperationItems(items);
    }

    @Override
    public void save(InventoryVendor vendor, List<InventorySIOperationItem> items) {
        InventoryAdjust adjust = new InventoryAdjust();
        // saveOperation returns the date the slip shows; the adjust object carries nothing else,
        // and the lines come from toSlipItems.
        adjust.setAdjustDate(service.saveOperation(getType(), null, items));
        POSPrinterSetting setting = receiptPrinter();
        if (setting != null) {
            print(setting, InventoryAdjustReceipt.create(view, setting, adjust, toSlipItems(items)));
        }
        // Reloads whether or not a slip was printed.
        view.reloadData();
    }
}
