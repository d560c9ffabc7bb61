/*
 * Feeds the record screen from InventoryService: vendors first, then a vendor's operations, then
 * one operation's items, each handed straight to the screen.
 */
package presenter;

import com.dormevo.ixvovex.InventorySimpleRecordActivity;
import com.dormevo.pos.bean.InventorySIOP;

import service.InventoryService;

/** The saved inventory operations, by vendor, and the items of each. */
public class InventorySimpleRecordPresenter {

    private final InventorySimpleRecordActivity view;
    private final InventoryService service;

    public InventorySimpleRecordPresenter(InventorySimpleRecordActivity view) {
        this.view = view;
        this.service = new InventoryService(view);
    }

    public void loadData() {
        // Not posted: runs at once on the calling thread, unlike the other screens' loads.
        view.setVendors(service.getVendors());
    }

    /** The operations of a vendor, all for vendor 0. */
    public void loadRecords(long vendorId) {
        view.setOperationRecords(service.getOperations(vendorId));
    }

    public void loadItems(InventorySIOP record) {
        // The items are looked up by the record's id alone.
        view.setOperationItems(service.getOperationItems(record.getId()));
    }
}
