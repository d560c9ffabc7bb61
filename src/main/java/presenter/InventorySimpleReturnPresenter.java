/*
 * Drives the return screen: a posted load fills the vendor and category lists and shows the return
 * fragment with the vendors. save stores the quantities as one operation for the chosen vendor and
 * prints a return slip when the receipt printer is enabled. It then clears and reloads the screen.
 */
package presenter;

import com.dormevo.ixvovex.InventorySimpleReturnActivity;
import com.dormevo.pos.bean.InventoryReturn;
import com.dormevo.pos.bean.InventorySIOperationItem;
import com.dormevo.pos.bean.InventoryVendor;
import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.List;

import app.print.receipt.InventoryReturnReceipt;
import service.InventoryService;

/** Stock returned to a vendor: the quantities are taken off and the slip printed. */
public class InventorySimpleReturnPresenter extends InventoryEntryPresenter {

    private final InventorySimpleReturnActivity view;

    public InventorySimpleReturnPresenter(InventorySimpleReturnActivity view) {
        super(view);
        this.view = view;
    }

    public void loadData() {
        post(() -> {
            vendors = service.getVendors();
            // Stored for getCategories but, unlike on the purchase screen, not passed to the
            // screen here.
            categories = service.getCategories();
            view.showReturnFragment(vendors);
        });
    }

    @Override
    public int getType() {
        return InventoryService.RETURN;
    }

    @Override
    protected void deliverItems(List<InventorySIOperationItem> items) {
        view.setOperationItems(items);
    }

    @Override
    public void save(InventoryVendor vendor, List<InventorySIOperationItem> items) {
        InventoryReturn inventoryReturn = new InventoryReturn();
        inventoryReturn.setReturnDate(service.saveOperation(getType(), vendor, items));
        POSPrinterSetting setting = receiptPrinter();
        if (setting != null) {
            print(setting, InventoryReturnReceipt.render(view, setting, inventoryReturn, toSlipItems(items)));
        }
        // Both run after printing, so the slip is built from the saved items before the screen is
        // reset.
        view.resetData();
        view.reloadData();
    }
}
