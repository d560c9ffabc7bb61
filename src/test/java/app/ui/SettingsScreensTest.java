/*
 * Drives the settings screens through their preferences and dialogs, and checks both the stored
 * SharedPreferences values and the summaries shown. open() starts SettingActivity through
 * SettingActivityTest with or without the retail extra, runs a step that opens a page, and returns
 * the fragment shown in settingList. pick() clicks a preference, fills its dialog and presses OK,
 * idling the main looper around these steps so the dialog appears and its result is applied. Night
 * mode and the app locales are process-wide, so the After method resets them for the next test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.dormevo.ixvovex.AboutActivity;
import com.dormevo.ixvovex.LoginActivity;
import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.SettingActivity;
import com.dormevo.ixvovex.SettingActivityTest;
import com.dormevo.ixvovex.server.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.item.edit.RetailSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Set by open(); prefs() and the checks on started activities read it, so open() must run
     * first in each test.
     */
    private SettingActivity activity;

    @After
    public void resetAppWideModes() {
        // Both resets run after every test, including tests that never changed the mode or locale.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
    }

    private PreferenceFragmentCompat open(boolean retail, Runnable open) {
        // Always starts screen 0; the retail flag decides which settings fragment the opener step
        // leads to.
        activity = SettingActivityTest.start(0, new Intent().putExtra(SettingActivity.EXTRA_RETAIL, retail));
        open.run();
        return (PreferenceFragmentCompat) SettingActivityTest.shown(activity, R.id.settingList);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Clicks the preference, lets the dialog's view be set up, then presses OK. */
    private Preference pick(Preference preference, java.util.function.Consumer<Dialog> setUp) {
        preference.performClick();
        // The main looper is idled before the dialog is read, since the click may post the work
        // that shows it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        setUp.accept(dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    /**
     * Reads a private field by name to reach preferences that the screen removes from its list,
     * where findPreference cannot find them. It throws if the field is renamed.
     */
    private static Preference field(Object fragment, String name) throws Exception {
        java.lang.reflect.Field field = fragment.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (Preference) field.get(fragment);
    }

    @Test
    public void displayPreferencesStoreThePickedValuesAndShowThem() {
        PreferenceFragmentCompat other = open(false, () -> activity.openPreference());
        assertTrue(other instanceof OtherSettingsFragment);
        // A non-zero column count is stored first, so that picking 0 below really changes the
        // stored value.
        prefs().edit().putInt("prefDisplayItemColumns", 5).apply();

        pick(other.findPreference("prefItemFontSize"),
                d -> ((NumberPicker) d.findViewById(R.id.numberPicker)).setValue(20));
        assertEquals(20, prefs().getInt("prefItemFontSize", 0));
        assertEquals("Item text size: 20", other.findPreference("prefItemFontSize").getSummary());

        pick(other.findPreference("prefDisplayTableColumns"),
                d -> ((NumberPicker) d.findViewById(R.id.numberPicker)).setValue(4));
        assertEquals(4, prefs().getInt("prefDisplayTableColumns", 0));
        assertEquals("Current: 4", other.findPreference("prefDisplayTableColumns").getSummary());

        pick(other.findPreference("prefDisplayItemColumns"),
                d -> ((NumberPicker) d.findViewById(R.id.numberPicker)).setValue(0));
        // Zero columns is stored as 0 and shown as the fit-to-screen-width text instead of a
        // number.
        assertEquals(0, prefs().getInt("prefDisplayItemColumns", -1));
        assertEquals(activity.getString(R.string.lbColumnsFitScreenWidth),
                other.findPreference("prefDisplayItemColumns").getSummary());

        // One dialog with two pickers writes two keys and shows them as left:right, here 2:3.
        pick(other.findPreference("prefDisplayTakeOrderWeight"), d -> {
            ((NumberPicker) d.findViewById(R.id.leftPicker)).setValue(2);
            ((NumberPicker) d.findViewById(R.id.rightPicker)).setValue(3);
        });
        assertEquals(2, prefs().getInt("prefDisplayTakeOrderLeftWeight", 0));
        assertEquals(3, prefs().getInt("prefDisplayTakeOrderRightWeight", 0));
        assertEquals("2:3", other.findPreference("prefDisplayTakeOrderWeight").getSummary());

        ListPreference action = other.findPreference("prefActionAfterSendOrder");
        // Setting the list value directly stores it and changes the summary to the matching entry
        // text.
        action.setValue("1");
        assertEquals("Stay in the order", action.getSummary());
        assertEquals("1", prefs().getString("prefActionAfterSendOrder", null));
    }

    @Test
    public void themeChoiceAppliesTheNightMode() throws Exception {
        PreferenceFragmentCompat other = open(false, () -> activity.openPreference());
        // The screen removes the theme entry from its list; the fragment still handles it.
        Preference theme = field(other, "themePref");
        theme.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing list position 1 stores MODE_NIGHT_YES, applies it app-wide and shows "Dark" as
        // the summary.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs().getInt("prefTheme", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("Dark", theme.getSummary());
    }

    @Test
    public void storedThemeIsAppliedAtStart() {
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putInt("prefTheme", AppCompatDelegate.MODE_NIGHT_YES).commit();
        // onCreate is run again on the live app so that it reads the stored theme and applies the
        // night mode.
        POSApp.getInstance().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void languageIsAppliedToTheApp() {
        PreferenceFragmentCompat other = open(false, () -> activity.openPreference());
        ((ListPreference) other.findPreference("prefLang")).setValue("de");
        // Idling lets the change be applied, so the app locales then hold exactly the tag "de".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("de", prefs().getString("prefLang", null));
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags());
    }

    @Test
    public void autoLogoutPeriodEndsTheSessionWhenItRunsOut() {
        PreferenceFragmentCompat other = open(false, () -> activity.openPreference());
        ListPreference session = other.findPreference("prefSessionAutoLogout");
        // The value "1" means one minute, as the summary shows.
        session.setValue("1");
        assertEquals("After 1 minute without use", session.getSummary());

        // After 59 seconds of idle time, the admin session that the start helper opened is still
        // active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("admin", POSApp.getInstance().getCurrentUser().getAccount());
        // The 60th second ends the session: the current user becomes null and the login screen is
        // started from the app context.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(POSApp.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(POSApp.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reservationDurationIsPickedInHoursAndMinutes() {
        PreferenceFragmentCompat reservation = open(false, () -> activity.openReservation());
        // With nothing stored, the summary shows 30 minutes.
        assertEquals("30 minutes", reservation.findPreference("prefReservationTime").getSummary());
        pick(reservation.findPreference("prefReservationTime"), d -> {
            TimePicker picker = d.findViewById(R.id.timePicker);
            // One hour and 30 minutes is stored as total minutes: 60 + 30 = 90.
            picker.setCurrentHour(1);
            picker.setCurrentMinute(30);
        });
        assertEquals(90, prefs().getInt("prefReservationTime", 0));
        assertEquals("90 minutes", reservation.findPreference("prefReservationTime").getSummary());
    }

    @Test
    public void retailSettingsPickFontSizeAndOpenAbout() throws Exception {
        // In retail mode, the settings page is opened through the preference button rather than
        // openPreference.
        PreferenceFragmentCompat retail = open(true,
                () -> activity.findViewById(R.id.btnPreference).performClick());
        assertTrue(retail instanceof RetailSettingsFragment);
        pick(retail.findPreference("prefItemFontSize"),
                d -> ((NumberPicker) d.findViewById(R.id.numberPicker)).setValue(18));
        assertEquals(18, prefs().getInt("prefItemFontSize", 0));
        // The retail summary says Product where the other settings screen says Item.
        assertEquals("Product text size: 18", retail.findPreference("prefItemFontSize").getSummary());

        // The screen removes the About entry from its list; the fragment still handles it.
        field(retail, "aboutPref").performClick();
        // Clicking About only starts an intent; the test then builds that intent as a real
        // activity to check its text.
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The About text shows the app name and its version line, separated by a newline.
        assertEquals("POS Server\nVersion 15.4.18",
                ((TextView) aboutActivity.findViewById(R.id.tvAbout)).getText().toString());
    }
}
