/*
 * Drives the purchase screen: a posted load fills the vendor and category lists and shows them.
 * save stores the quantities as one operation for the chosen vendor, prints a purchase slip when
 * the receipt printer is enabled and reloads the screen.
 */
package presenter;

import com.dormevo.ixvovex.InventorySimplePurchaseActivity;
import com.dormevo.pos.bean.InventoryPurchase;
import com.dormevo.pos.bean.InventorySIOperationItem;
import com.dormevo.pos.bean.InventoryVendor;
import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.List;

import app.print.receipt.InventoryPurchaseReceipt;
import service.InventoryService;

/** Stock purchased from a vendor: the quantities are added and the slip printed. */
public class InventorySimplePurchasePresenter extends InventoryEntryPresenter {

    private final InventorySimplePurchaseActivity view;

    public InventorySimplePurchasePresenter(InventorySimplePurchaseActivity view) {
        super(view);
        this.view = view;
    }

    public void loadData() {
        post(() -> {
            // Both lists are stored on the base class before the fragment is shown, so getVendors
            // and getCategories answer during its setup.
            vendors = service.getVendors();
            categories = service.getCategories();
            view.showPurchaseFragment(vendors);
            view.setCategories(categories);
        });
    }

    @Override
    public int getType() {
        return InventoryService.PURCHASE;
    }

    @Override
    protected void deliverItems(List<InventorySIOperationItem> items) {
        view.setOperationItems(items);
    }

    @Override
    public void save(InventoryVendor vendor, List<InventorySIOperationItem> items) {
        InventoryPurchase purchase = new InventoryPurchase();
        // The vendor is passed through as chosen; the returned date is the only field the slip's
        // purchase carries.
        purchase.setPurchaseDate(service.saveOperation(getType(), vendor, items));
        POSPrinterSetting setting = receiptPrinter();
        if (setting != null) {
            print(setting, InventoryPurchaseReceipt.create(view, setting, purchase, toSlipItems(items)));
        }
        view.reloadData();
    }
}
