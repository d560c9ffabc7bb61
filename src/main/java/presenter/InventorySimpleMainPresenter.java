/*
 * Gathers the locations, vendors and category fields into one InventoryDTO and hands it to the hub
 * screen in a single call.
 */
package presenter;

import android.os.Handler;
import android.os.Looper;

import com.dormevo.ixvovex.InventorySimpleMainActivity;
import com.dormevo.pos.bean.InventoryDTO;

import service.InventoryService;

/** Loads the locations, vendors and categories the inventory hub checks. */
public class InventorySimpleMainPresenter {

    private final InventorySimpleMainActivity view;
    private final InventoryService service;

    public InventorySimpleMainPresenter(InventorySimpleMainActivity view) {
        this.view = view;
        this.service = new InventoryService(view);
    }

    public void loadData() {
        // Posted, so the reads and the hand-over run after the screen's setup has returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            InventoryDTO dto = new InventoryDTO();
            dto.setLocations(service.getLocations());
            dto.setVendors(service.getVendors());
            // The categories come as fields from getCategoryFields, not as the Category list the
            // other screens get.
            dto.setCategorys(service.getCategoryFields());
            view.setInventoryData(dto);
        });
    }
}
