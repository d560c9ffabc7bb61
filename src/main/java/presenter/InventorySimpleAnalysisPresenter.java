/*
 * Supplies the stock overview screen: a posted load gives it the locations and categories, and
 * getAnalysis then answers each selection straight from InventoryService.
 */
package presenter;

import android.os.Handler;
import android.os.Looper;

import com.dormevo.ixvovex.InventorySimpleAnalysisActivity;
import com.dormevo.pos.bean.InventoryAnalysis;

import java.util.List;

import service.InventoryService;

/** The stock overview by category and location. */
public class InventorySimpleAnalysisPresenter {

    private final InventorySimpleAnalysisActivity view;
    private final InventoryService service;

    public InventorySimpleAnalysisPresenter(InventorySimpleAnalysisActivity view) {
        this.view = view;
        this.service = new InventoryService(view);
    }

    public void loadData() {
        // Posted so it runs after the screen's setup; the locations are set before the categories
        // are shown.
        new Handler(Looper.getMainLooper()).post(() -> {
            view.setFields(service.getLocations());
            view.showCategories(service.getCategories());
        });
    }

    /** The stock of one category and location; 0 for either means all. */
    public List<InventoryAnalysis> getAnalysis(long categoryId, long locationId) {
        // Synchronous, on the calling thread; e.g. (3, 0) is category 3 in every location.
        return service.getAnalysis(categoryId, locationId);
    }
}
