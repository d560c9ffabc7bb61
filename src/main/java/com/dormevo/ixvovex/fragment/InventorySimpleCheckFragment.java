/*
 * The stock count's entry form; it adds named entry points that map onto the base form's own
 * rebuild and reload.
 */
package com.dormevo.ixvovex.fragment;

import com.dormevo.pos.bean.InventorySIOperationItem;

import java.util.List;

/** The item entry form of the stock count: the counted quantity of each item. */
public class InventorySimpleCheckFragment extends InventoryEntryFragment {

    /**
     * Same as setOperationItems: the rows are rebuilt from these items.
     */
    public void loadOperationItems(List<InventorySIOperationItem> items) {
        setOperationItems(items);
    }

    /** After a save the form starts again with the new stock. */
    public void resetCheck() {
        reloadData();
    }
}
