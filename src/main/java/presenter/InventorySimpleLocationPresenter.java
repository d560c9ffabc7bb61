/*
 * Drives the location screen: the location list, and for one opened location the categories marked
 * where they are kept. openLocation sets the shared state, the open location and its category ids,
 * which isInLocation and setCategoryInLocation read. It must therefore run before either of them
 * is used.
 */
package presenter;

import android.os.Handler;
import android.os.Looper;

import com.dormevo.ixvovex.InventorySimpleLocationActivity;
import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Field;

import java.util.Set;

import service.InventoryService;

/** Locations: add, rename, delete, and the categories kept in each. */
public class InventorySimpleLocationPresenter {

    private final InventorySimpleLocationActivity view;
    private final InventoryService service;
    /**
     * Null until openLocation runs; saveLocation and deleteLocation leave it unchanged.
     */
    private Field location;
    private Set<Long> categoryIds;

    public InventorySimpleLocationPresenter(InventorySimpleLocationActivity view) {
        this.view = view;
        this.service = new InventoryService(view);
    }

    /** Runs once the screen has finished setting up; a location open before a recreate is opened again. */
    public void loadData(Field open) {
        new Handler(Looper.getMainLooper()).post(() -> {
            view.showLocationFragment(service.getLocations());
            if (open != null) {
                openLocation(open);
            }
        });
    }

    public Field getLocation() {
        return location;
    }

    public void saveLocation(Field field) {
        service.saveLocation(field);
        view.showLocationFragment(service.getLocations());
    }

    public void deleteLocation(Field field) {
        service.deleteLocation(field);
        view.showLocationFragment(service.getLocations());
    }

    /** Shows the categories, marked where they are kept in this location. */
    public void openLocation(Field field) {
        location = field;
        // Read here and again after each change, so isInLocation answers from memory.
        categoryIds = service.getCategoryIds(field.getId());
        view.showCategoryFragment(service.getCategories());
    }

    public boolean isInLocation(long categoryId) {
        // False for every category before any location is opened.
        return categoryIds != null && categoryIds.contains(categoryId);
    }

    /** Keeps the category in the open location, or in none. */
    public void setCategoryInLocation(Category category, boolean inLocation) {
        // Needs a location opened first. Unchecking sets the category's location to 0, e.g.
        // category 4 taken out of location 2 goes to 0 rather than to another location.
        service.setCategoryLocation(category.getId(), inLocation ? location.getId() : 0);
        categoryIds = service.getCategoryIds(location.getId());
        view.setCategories(service.getCategories());
    }
}
