/*
 * Drives the simple vendor screen: a posted load shows the vendor fragment, and each save or
 * delete is followed by a fresh read of all vendors handed to setVendors.
 */
package presenter;

import android.os.Handler;
import android.os.Looper;

import com.dormevo.ixvovex.InventorySimpleVendorActivity;
import com.dormevo.pos.bean.InventoryVendor;

import service.InventoryService;

/** Vendors: add, edit, delete. */
public class InventorySimpleVendorPresenter {

    private final InventorySimpleVendorActivity view;
    private final InventoryService service;

    public InventorySimpleVendorPresenter(InventorySimpleVendorActivity view) {
        this.view = view;
        this.service = new InventoryService(view);
    }

    /** Runs once the screen has finished setting up. */
    public void loadData() {
        new Handler(Looper.getMainLooper()).post(() -> view.showVendorFragment(service.getVendors()));
    }

    public void saveVendor(InventoryVendor vendor) {
        // The list is read again after the write, so the screen gets the stored state rather than
        // its own edits.
        service.saveVendor(vendor);
        view.setVendors(service.getVendors());
    }

    public void deleteVendor(InventoryVendor vendor) {
        service.deleteVendor(vendor);
        view.setVendors(service.getVendors());
    }
}
