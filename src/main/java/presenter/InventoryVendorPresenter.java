/*
 * Searches the vendors for the vendor screen and keeps the last keyword. Saving or deleting a
 * vendor then repeats that search, so the screen gets the new list under the same filter.
 */
package presenter;

import android.os.Handler;
import android.os.Looper;

import com.dormevo.ixvovex.InventoryVendorActivity;
import com.dormevo.pos.bean.InventoryVendor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import service.InventoryService;

/** The vendors whose company, contact or phone holds a search text; saves and deletes vendors. */
public class InventoryVendorPresenter {

    private final InventoryVendorActivity view;
    private final InventoryService service;
    /**
     * Starts empty, which matches every vendor.
     */
    private String keyword = "";

    public InventoryVendorPresenter(InventoryVendorActivity view) {
        this.view = view;
        this.service = new InventoryService(view);
    }

    /**
     * Hands the screen the filter: "keyword", the matching "vendors" and "allVendors"; posted, as
     * the screen's list asks before the screen has found it.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        // Case is ignored on both sides, and keyword must be non-null. An empty keyword matches
        // all, as every string contains the empty string.
        String text = keyword.toLowerCase(Locale.getDefault());
        List<InventoryVendor> all = service.getVendors();
        List<InventoryVendor> found = new ArrayList<>();
        for (InventoryVendor vendor : all) {
            // Fields are joined with a newline, so a keyword can match within one field but not
            // across two: company "Acme" and contact "Ann" give "acme\nann", which "meann" does
            // not match.
            if ((vendor.getCompanyName() + "\n" + vendor.getContactPerson() + "\n" + vendor.getPhone())
                    .toLowerCase(Locale.getDefault()).contains(text)) {
                found.add(vendor);
            }
        }
        Map<String, Object> filter = new HashMap<>();
        filter.put("keyword", keyword);
        filter.put("vendors", found);
        filter.put("allVendors", all);
        new Handler(Looper.getMainLooper()).post(() -> view.applyFilter(filter));
    }

    public void saveVendor(InventoryVendor vendor) {
        service.saveVendor(vendor);
        search(keyword);
    }

    public void deleteVendor(InventoryVendor vendor) {
        service.deleteVendor(vendor);
        search(keyword);
    }
}
