/*
 * Builds the lists behind the device settings screens and hands each list to the matching
 * DeviceActivity show method. Printer entries come from PrinterService, looked up by a slot and a
 * second argument. Kitchen displays come from the kitchen_display table, with a default name and
 * an empty address for any id that has no row. Saving a display writes its row, marks the settings
 * as changed and rebinds its preference.
 */
package a2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.Preference;

import com.dormevo.ixvovex.DeviceActivity;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.KitchenDisplay;
import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.ArrayList;
import java.util.List;

import service.PrinterService;

/**
 * Loads the devices of each device screen (printer slots by role, kitchen displays) and saves the
 * kitchen displays.
 */
public class DevicePresenter {

    /** Slots of the kitchen printers: kitchen 1 to 5, then the bar. */
    private static final int[] KITCHEN_SLOTS = {21, 22, 23, 24, 25, 26};
    /**
     * Display ids run from 1 to this count, and loadKitchenDisplays always returns this many
     * entries, whether or not they are stored.
     */
    private static final int KITCHEN_DISPLAYS = 5;

    private final DeviceActivity view;
    private final PrinterService printerService;
    private final SQLiteDatabase db;

    public DevicePresenter(DeviceActivity view) {
        this.view = view;
        this.printerService = new PrinterService(view);
        // One writable database from the shared PosDatabase instance serves both the reads and the
        // save.
        this.db = PosDatabase.getInstance(view).getWritableDatabase();
    }

    /** The printer of a role (1 receipt, 7 order, 8 pickup), whose slot is its role. */
    public void loadPrinterSettings(int printType) {
        view.setPrinterType(printType);
        List<POSPrinterSetting> list = new ArrayList<>();
        list.add(printerService.getPrinter(printType, printType));
        view.showPrinterSettings(list);
    }

    /** The POS station's other printers: the label printer and the report printer. */
    public void loadPosPrinters() {
        List<POSPrinterSetting> list = new ArrayList<>();
        list.add(printerService.getPrinter(2, 2));
        list.add(printerService.getPrinter(30, 3));
        view.showPosPrinters(list);
    }

    public void loadKitchenPrinters() {
        List<POSPrinterSetting> list = new ArrayList<>();
        for (int slot : KITCHEN_SLOTS) {
            // Every kitchen slot is looked up with the same second argument, 4, so the list has
            // six entries in slot order.
            list.add(printerService.getPrinter(slot, 4));
        }
        view.showKitchenPrinters(list);
    }

    public void loadKitchenDisplays() {
        List<KitchenDisplay> list = new ArrayList<>();
        for (int id = 1; id <= KITCHEN_DISPLAYS; id++) {
            KitchenDisplay kd = new KitchenDisplay();
            kd.setId(id);
            // The defaults are set first, so a display without a row keeps the resource name with
            // its id and an empty address.
            kd.setName(view.getString(R.string.lbKitchenDisplayName, id));
            kd.setIp("");
            try (Cursor c = db.rawQuery("SELECT name, ip FROM kitchen_display WHERE id = ?",
                    new String[] {String.valueOf(id)})) {
                if (c.moveToFirst()) {
                    kd.setName(c.getString(0));
                    kd.setIp(c.getString(1));
                }
            }
            list.add(kd);
        }
        view.showKitchenDisplays(list);
    }

    public void saveKitchenDisplay(Preference pref, KitchenDisplay kd) {
        ContentValues v = new ContentValues();
        v.put("id", kd.getId());
        v.put("name", kd.getName());
        v.put("ip", kd.getIp());
        // CONFLICT_REPLACE makes this an upsert: a row whose key clashes with the new one is
        // replaced, so the insert does not fail.
        db.insertWithOnConflict("kitchen_display", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        view.setSettingUpdated(true);
        view.bindKitchenDisplayPreference(pref, kd);
    }
}
