/*
 * Filters the full stock list for the analysis screen by category name, location name and whether
 * empty stock is shown. It then hands the screen a status-and-data map on the main thread;
 * InventoryService does all the reading and this class only picks rows and packages them.
 */
package presenter;

import android.os.Handler;
import android.os.Looper;

import com.dormevo.ixvovex.IaOtherAnalysisActivity;
import com.dormevo.pos.bean.InventoryAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import service.InventoryService;

/** The inventory analysis by category and location names. */
public class InventoryAnalysisPresenter {

    private final IaOtherAnalysisActivity view;
    private final InventoryService service;

    public InventoryAnalysisPresenter(IaOtherAnalysisActivity view) {
        this.view = view;
        this.service = new InventoryService(view);
    }

    /**
     * The stock of a category and a location (empty means all); items out of stock are listed
     * only when zero is set. The result comes back to the screen as "serviceData".
     */
    public void loadAnalysis(String category, String location, boolean zero) {
        List<InventoryAnalysis> list = new ArrayList<>();
        // Asks for every row (0, 0 means all categories and all locations) and filters by name
        // here instead. category and location must be non-null, since isEmpty is called on them.
        // E.g. category "Drinks", location "" and zero false keep every Drinks row with a nonzero
        // quantity in any location.
        for (InventoryAnalysis item : service.getAnalysis(0, 0)) {
            if ((category.isEmpty() || category.equals(item.getCategory()))
                    && (location.isEmpty() || location.equals(item.getLocation()))
                    && (zero || item.getQty() != 0)) {
                list.add(item);
            }
        }
        Map<String, Object> result = new HashMap<>();
        // The status is always "1"; no path here sets any other value.
        result.put("serviceStatus", "1");
        result.put("serviceData", list);
        new Handler(Looper.getMainLooper()).post(() -> view.onDataLoaded(result));
    }
}
