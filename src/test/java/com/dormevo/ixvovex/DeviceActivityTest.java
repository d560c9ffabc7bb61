/*
 * Checks the printer and device settings screens. DeviceActivity builds a preference list from its
 * "printerType" extra. Clicking an entry starts SettingPrinterActivity with a printer type and id,
 * another DeviceActivity, or SettingDeviceActivity. The tests read each list from the preference
 * fragment in android.R.id.content and read the started intent through Robolectric's shadow. One
 * test edits a kitchen display through a dialog, then checks that the edit is stored and reported
 * back as the result when the screen closes.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.POSPrinterSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import service.PrinterService;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    /**
     * Starts DeviceActivity with only the printerType extra; its value decides which list is
     * built.
     */
    private DeviceActivity start(int printerType) {
        Intent intent = new Intent().putExtra("printerType", printerType);
        return Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
    }

    /**
     * Casts to DeviceActivity, which is why the wristband test repeats this lookup inline for
     * SettingDeviceActivity.
     */
    private static PreferenceScreen screen(Activity activity) {
        return ((PreferenceFragmentCompat) ((DeviceActivity) activity).getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
    }

    /**
     * Returns the intent the click started, or null when it started none.
     */
    private static Intent click(Activity activity, Preference pref) {
        pref.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void printerRoleListOpensItsPrinter() {
        // Saves an enabled printer named Pass under the pair 7 and 7, the same values the list
        // entry later passes as printerType and printerId.
        POSPrinterSetting saved = new PrinterService(POSApp.getInstance()).getPrinter(7, 7);
        saved.setPrinterName("Pass");
        saved.setEnable(true);
        new PrinterService(POSApp.getInstance()).savePrinter(saved);

        DeviceActivity activity = start(7);
        // Type 7 titles the screen as the order printer list. It shows the single saved printer,
        // with a summary saying it is enabled.
        assertEquals(activity.getString(R.string.titleOrderPrinter), activity.getTitle().toString());
        PreferenceScreen screen = screen(activity);
        assertEquals(1, screen.getPreferenceCount());
        assertEquals("Pass", screen.getPreference(0).getTitle().toString());
        assertEquals(activity.getString(R.string.enable), screen.getPreference(0).getSummary().toString());
        Intent open = click(activity, screen.getPreference(0));
        assertEquals(SettingPrinterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra("printerType", 0));
        assertEquals(7, open.getIntExtra("printerId", 0));
    }

    @Test
    public void posAndKitchenPrinterListsShowTheirSlots() {
        PreferenceScreen pos = screen(start(2));
        // Type 2 lists two slots, the label printer and the report printer.
        assertEquals(2, pos.getPreferenceCount());
        assertEquals("Label printer", pos.getPreference(0).getTitle().toString());
        assertEquals("Report printer", pos.getPreference(1).getTitle().toString());

        DeviceActivity kitchen = start(9);
        PreferenceScreen screen = screen(kitchen);
        // Type 9 lists six slots. The last one, the bar printer, opens as printer type 4 with id
        // 26.
        assertEquals(6, screen.getPreferenceCount());
        assertEquals("Kitchen printer 1", screen.getPreference(0).getTitle().toString());
        assertEquals("Bar printer", screen.getPreference(5).getTitle().toString());
        Intent open = click(kitchen, screen.getPreference(5));
        assertEquals(4, open.getIntExtra("printerType", 0));
        assertEquals(26, open.getIntExtra("printerId", 0));
    }

    @Test
    public void kitchenDisplayEditIsSavedAndReportedOnBack() {
        DeviceActivity activity = start(4);
        PreferenceScreen screen = screen(activity);
        assertEquals(5, screen.getPreferenceCount());
        Preference first = screen.getPreference(0);
        // An unset display shows the "not set" summary until it is edited.
        assertEquals(activity.getString(R.string.lbNotSet), first.getSummary().toString());
        first.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("Grill");
        ((EditText) dialog.findViewById(R.id.etIp)).setText("127.0.0.1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work queued on the main looper by the dialog before the title and summary are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Grill", first.getTitle().toString());
        assertEquals("127.0.0.1", first.getSummary().toString());

        // A separate, recreated activity reads Grill back, so the edit was stored and not only
        // shown.
        DeviceActivity recreated = Robolectric.buildActivity(DeviceActivity.class,
                new Intent().putExtra("printerType", 4)).setup().recreate().get();
        assertEquals("Grill", screen(recreated).getPreference(0).getTitle().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back after an edit finishes the screen with RESULT_OK and a true "bundleSettingUpdate"
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("bundleSettingUpdate", false));
    }

    @Test
    public void printerTypeListOpensEachDeviceScreen() {
        DeviceActivity activity = start(5);
        PreferenceScreen screen = screen(activity);
        // Type 5 lists seven device types. Entry 4 opens the type-9 kitchen list in another
        // DeviceActivity, and entry 6 opens the wristband screen.
        assertEquals(7, screen.getPreferenceCount());
        Intent kitchen = click(activity, screen.getPreference(4));
        assertEquals(DeviceActivity.class.getName(), kitchen.getComponent().getClassName());
        assertEquals(9, kitchen.getIntExtra("printerType", 0));
        Intent wristband = click(activity, screen.getPreference(6));
        assertEquals(SettingDeviceActivity.class.getName(), wristband.getComponent().getClassName());
    }

    @Test
    public void wristbandScreenShowsBothPrintersAndOpensThem() {
        SettingDeviceActivity activity = Robolectric.buildActivity(SettingDeviceActivity.class).setup().get();
        PreferenceScreen screen = ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
        // The second wristband slot is found by its key and opens printer type 9 with id 202.
        Preference second = screen.findPreference("prefPrinterKitchen2");
        assertEquals("Wristband printer 2", second.getSummary().toString());
        Intent open = click(activity, second);
        assertEquals(SettingPrinterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(9, open.getIntExtra("printerType", 0));
        assertEquals(202, open.getIntExtra("printerId", 0));
    }
}
