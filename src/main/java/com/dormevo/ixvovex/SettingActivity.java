package com.dormevo.ixvovex;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.server.R;

import app.item.edit.RetailSettingsFragment;
import app.settings.SettingsStore;
import app.ui.OtherSettingsFragment;
import app.ui.PaymentGatewayFragment;
import app.ui.ReservationSettingsFragment;
import app.ui.SettingsCategoryFragment;
import app.ui.SimpleSettingsFragment;

/**
 * The settings: the category list and the screen of the chosen category. On a wide screen
 * (layout-sw600dp) the screen shows in a pane beside the list; otherwise it replaces the list and
 * Back returns to it. Categories that the list always hides have no screen.
 */
public class SettingActivity extends AppCompatActivity {

    /** Name of the settings page to start at (see SettingsCategoryFragment). */
    public static final String EXTRA_CLASS_NAME = "className";
    /** Started from the retail screens: the preferences are the retail ones. */
    public static final String EXTRA_RETAIL = "retail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // After a recreate the open page keeps its title.
        setTitle(savedInstanceState == null ? getString(R.string.titleSettings) : savedInstanceState.getCharSequence("title"));
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setTitle(R.string.titleSettings);
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settingList, new SettingsCategoryFragment()).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("title", getTitle());
    }

    public boolean isTwoPane() {
        return findViewById(R.id.settingDetail) != null;
    }

    private void show(Fragment fragment) {
        if (isTwoPane()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settingDetail, fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.settingList, fragment)
                    .addToBackStack(null).commit();
        }
    }

    public void openPosDetail() {
        show(SimpleSettingsFragment.newInstance(R.xml.preference_setting_pos_detail));
    }

    public void openCompany() {
        show(SimpleSettingsFragment.newInstance(R.xml.preference_setting_company));
    }

    public void openDineIn() {
        show(SimpleSettingsFragment.newInstance(R.xml.preference_setting_dine_in));
    }

    public void openAdvance() {
        show(SimpleSettingsFragment.newInstance(R.xml.preference_setting_advance));
    }

    public void openReservation() {
        show(new ReservationSettingsFragment());
    }

    public void openPreference() {
        show(getIntent().getBooleanExtra(EXTRA_RETAIL, false)
                ? new RetailSettingsFragment() : new OtherSettingsFragment());
    }

    /** The device screens, starting at the kinds of printer; they report back whether a setting changed. */
    public void openDevice() {
        startActivityForResult(new Intent(this, DeviceActivity.class).putExtra("printerType", 5), 1);
    }

    /** The menu management screens. */
    public void openMenu() {
        show(SimpleSettingsFragment.newInstance(R.xml.preference_setting_menu));
    }

    public void openTakeout() {
        show(SimpleSettingsFragment.newInstance(R.xml.preference_setting_takeout));
    }

    public void openDelivery() {
        show(SimpleSettingsFragment.newInstance(R.xml.preference_setting_delivery));
    }

    public void openBarTab() {
        show(SimpleSettingsFragment.newInstance(R.xml.preference_setting_bar_tab));
    }

    public void openTerminal() {
        show(new PaymentGatewayFragment());
    }

    // Always hidden by the category list: no screen.
    public void openKiosk() {
    }

    public void openMailServer() {
    }

    public void openServer() {
    }

    public void openServerUpgrade() {
    }

    public void openSync() {
    }

    /** Applies the language chosen in the preferences to the app. */
    public void onLanguageChanged() {
        AppCompatDelegate.setApplicationLocales(
                LocaleListCompat.forLanguageTags(new SettingsStore(this).getLanguage()));
    }

    /** The export folder chooser is started from this activity: its result goes to the screens. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
