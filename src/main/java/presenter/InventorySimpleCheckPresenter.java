/*
 * Drives the stock-count screen: a posted load gives it the categories and locations, and
 * loadItems fills the count list. save stores the counts as one operation without a vendor, prints
 * a count slip when the receipt printer is enabled and resets the count.
 */
package presenter;

import com.dormevo.ixvovex.InventorySimpleCheckActivity;
import com.dormevo.pos.bean.InventoryCheck;
import com.dormevo.pos.bean.InventorySIOperationItem;
import com.dormevo.pos.bean.InventoryVendor;
import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.List;

import app.print.receipt.InventoryCheckReceipt;
import service.InventoryService;

/** Stock count: the counted quantities become the stock and the slip shows the differences. */
public class InventorySimpleCheckPresenter extends InventoryEntryPresenter {

    private final InventorySimpleCheckActivity view;

    public InventorySimpleCheckPresenter(InventorySimpleCheckActivity view) {
        super(view);
        this.view = view;
    }

    public void loadData() {
        post(() -> {
            categories = service.getCategories();
            // The same list goes to both showCategories and setCategories.
            view.showCategories(categories);
            view.setFields(service.getLocations());
            view.setCategories(categories);
        });
    }

    @Override
    public int getType() {
        return InventoryService.CHECK;
    }

    @Override
    protected void deliverItems(List<InventorySIOperationItem> items) {
        view.loadOperationItems(items);
    }

    @Override
    public void save(InventoryVendor vendor, List<InventorySIOperationItem> items) {
        InventoryCheck check = new InventoryCheck();
        // The returned date is the only field set on the check. The slip lines hold the stock
        // before and the counted value, e.g. 10 and 7, and the difference is taken from those two.
        check.setCheckDate(service.saveOperation(getType(), null, items));
        POSPrinterSetting setting = receiptPrinter();
        if (setting != null) {
            print(setting, InventoryCheckReceipt.create(view, setting, check, toSlipItems(items)));
        }
        view.resetCheck();
    }
}
