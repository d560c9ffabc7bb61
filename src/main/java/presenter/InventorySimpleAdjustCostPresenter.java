/*
 * Drives the cost-adjustment screen: loads the categories, then saves the entered costs as one
 * operation with no vendor and no slip.
 */
package presenter;

import com.dormevo.ixvovex.InventorySimpleAdjustCostActivity;
import com.dormevo.pos.bean.InventorySIOperationItem;
import com.dormevo.pos.bean.InventoryVendor;

import java.util.List;

import service.InventoryService;

/** Cost adjustment: the entered cost becomes each item's cost. */
public class InventorySimpleAdjustCostPresenter extends InventoryEntryPresenter {

    private final InventorySimpleAdjustCostActivity view;

    public InventorySimpleAdjustCostPresenter(InventorySimpleAdjustCostActivity view) {
        super(view);
        this.view = view;
    }

    public void loadData() {
        post(() -> {
            // Assigned before the fragment is shown, so getCategories already returns the list
            // while the fragment sets up.
            categories = service.getCategories();
            view.showEntryFragment();
        });
    }

    @Override
    public int getType() {
        return InventoryService.ADJUST_COST;
    }

    @Override
    protected void deliverItems(List<InventorySIOperationItem> items) {
        view.setOperationItems(items);
    }

    @Override
    public void save(InventoryVendor vendor, List<InventorySIOperationItem> items) {
        // The vendor argument is not used; null is always passed, and nothing is printed for this
        // type.
        service.saveOperation(getType(), null, items);
        view.reloadData();
    }
}
