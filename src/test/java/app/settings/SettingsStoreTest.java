/*
 * Round-trips settings through SettingsStore's export and import. It seeds preferences of four
 * types, plus a licence key and a key that is not exported, then exports them. It then clears the
 * preferences down to a local licence key and imports the map back. The typed getters must read
 * the original values, while the local licence key wins over the imported one.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dormevo.ixvovex.POSApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void exportedSettingsImportBackWithTheirTypesButLeaveTheLicenceAlone() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance());
        prefs.edit().putBoolean("prefTakeOut", false).putInt("prefReservationTime", 45)
                .putFloat("prefMinimumCharge", 5f).putString("prefInvoiceNumInitial", "00007")
                .putString("licenseActivationKey", "OLD")
                .putString("prefCompanyName", "not exported").commit();
        SettingsStore store = new SettingsStore(POSApp.getInstance());
        Map<String, String> exported = store.getExportableSettings();
        // The licence key is part of the export even though import does not apply it, and the
        // company name is left out.
        assertEquals("OLD", exported.get("licenseActivationKey"));
        assertFalse(exported.containsKey("prefCompanyName"));

        // After clearing, only the local licence key is left, so every value read after import
        // comes from the map. The map holds strings, so saveSettings must restore each key's
        // boolean, int, float or string type.
        prefs.edit().clear().putString("licenseActivationKey", "MINE").commit();
        exported.put("licenseActivationKey", "FROM ANOTHER DEVICE");
        store.saveSettings(exported);

        assertFalse(store.isTakeOut());
        assertEquals(45, store.getReservationTime());
        assertEquals(5f, store.getMinimumCharge(), 0f);
        assertEquals("00007", store.getInvoiceNumInitial());
        // The imported licence value is dropped and the device's own value stays.
        assertEquals("MINE", prefs.getString("licenseActivationKey", null));
    }
}
