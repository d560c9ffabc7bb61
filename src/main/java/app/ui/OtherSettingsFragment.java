/*
 * Backs a settings screen whose summaries are filled from posSettings. onCreatePreferences
 * inflates the XML, loads the theme arrays and looks up each preference in initPreferences, and
 * onActivityCreated and onResume then fill the summaries. Clicks go through onPreferenceTreeClick,
 * which opens a picker seeded with the current value and, once a value is chosen, stores it and
 * rewrites the summary. List preferences are not handled on click: their changes arrive through
 * onSharedPreferenceChanged, which is registered only between onResume and onPause. Other clicks
 * leave the screen, opening a browser, an email, a folder or a background update check.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import app.ixvovex.dialog.FolderPickerDialog;
import app.ixvovex.dialog.FontSizePickerDialog;
import app.ixvovex.dialog.NumberPickerDialog;
import app.ixvovex.dialog.PickerBaseDialog;
import app.ixvovex.dialog.RatioPickerDialog;
import choice.ChoiceBaseDialog;
import choice.SingleChoiceDialog2;
import task.UpdateCheckTask;
import service.AppUpdateInfo;
import util.EmailHelper;
import util.LanguageUtils;
import util.NumberParser;
import common.IndexUtils;
import files.FileUtils;
import helper.ImagePickHandler;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.server.R;

/**
 * Preference screen for display, language, session, folder, update and help settings. Picker
 * results are written through posSettings under the same keys used to look the preferences up, and
 * the matching summary is rebuilt from the stored value.
 */
public class OtherSettingsFragment extends BasePreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These arrays run in parallel: themeNames[i] is the label for themeValues[i], and IndexUtils
     * maps a stored theme value to its position or its name.
     */
    private int[] themeValues;
    private String[] themeNames;

    private Preference themePref;
    private Preference itemFontSizePref;
    private Preference tableColumnsPref;
    private Preference itemColumnsPref;
    private ListPreference actionAfterSendPref;
    private Preference takeOrderWeightPref;
    private Preference paymentWeightPref;
    private Preference exportFolderPref;
    private Preference updateVersionPref;
    private Preference checkVersionPref;
    private Preference invoicePathPref;
    private Preference helpTranslatePref;
    private Preference translateErrorPref;
    private Preference suggestionPref;
    private ListPreference langPref;
    private ListPreference sessionAutoLogoutPref;
    private Preference receiptAdvertisePref;

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The base class runs first, but this method always returns true, so every preference on
        // this screen counts as handled here.
        super.onPreferenceTreeClick(preference);
        if (preference == itemFontSizePref) {
            FontSizePickerDialog fontSizeDialog = new FontSizePickerDialog(context, posSettings.getItemFontSize());
            fontSizeDialog.setOnValueSetListener(new PickerBaseDialog.OnValueSetListener<Integer>() {
                @Override
                public void onValueSet(Integer selectedNumber) {
                    // The value is stored under the preference's own key, and the summary is built
                    // from the selected number rather than read back.
                    posSettings.putInt("prefItemFontSize", selectedNumber);
                    String mSummaryQty = String.format(getString(R.string.prefItemFontSizeSummary), selectedNumber + "");
                    itemFontSizePref.setSummary(mSummaryQty);
                }
            });
            fontSizeDialog.show();
        } else if (preference == tableColumnsPref) {
            NumberPickerDialog numberDialog = new NumberPickerDialog(context, posSettings.getTableColumns());
            numberDialog.setOnValueSetListener(new PickerBaseDialog.OnValueSetListener<Integer>() {
                @Override
                public void onValueSet(Integer selectedNumber) {
                    posSettings.putInt("prefDisplayTableColumns", selectedNumber);
                    // 0 is stored as is and shown as the fit-to-width text; any other count, for
                    // example 4, fills msgCurrentNumber with "4".
                    if (selectedNumber == 0) {
                        tableColumnsPref.setSummary(getString(R.string.lbColumnsFitScreenWidth));
                    } else {
                        String mSummary = String.format(getString(R.string.msgCurrentNumber), selectedNumber + "");
                        tableColumnsPref.setSummary(mSummary);
                    }
                }

            });
            numberDialog.show();
        } else if(preference==itemColumnsPref) {
            // Follows the same flow as the table columns picker, with a title set and its own key.
            NumberPickerDialog numberDialog = new NumberPickerDialog(context, posSettings.getItemColumns());
            numberDialog.setTitle(R.string.prefDisplayItemColumns);
            numberDialog.setOnValueSetListener(new PickerBaseDialog.OnValueSetListener<Integer>() {
                @Override
                public void onValueSet(Integer selectedNumber) {
                    posSettings.putInt("prefDisplayItemColumns", selectedNumber);
                    if (selectedNumber == 0) {
                        itemColumnsPref.setSummary(getString(R.string.lbColumnsFitScreenWidth));
                    } else {
                        String mSummary = String.format(getString(R.string.msgCurrentNumber), selectedNumber + "");
                        itemColumnsPref.setSummary(mSummary);
                    }
                }
            });
            numberDialog.show();
        }else if(preference==takeOrderWeightPref) {
            // The dialog is seeded with "left:right"; for example, weights 3 and 2 give "3:2".
            RatioPickerDialog ratioDialog = new RatioPickerDialog(context, posSettings.getTakeOrderLeftWeight()+":"+posSettings.getTakeOrderRightWeight());
            ratioDialog.setTitle(R.string.prefDisplayTakeOrderWeight);
            ratioDialog.setOnValueSetListener(new PickerBaseDialog.OnValueSetListener<String>() {
                @Override
                public void onValueSet(String value) {
                    String[] arr = value.split(":");
                    // A value that does not split into exactly two parts is ignored. For "3:2", 3
                    // and 2 are stored, and the summary is built from the values read back, so it
                    // shows what posSettings holds.
                    if (arr.length == 2) {
                        posSettings.putInt("prefDisplayTakeOrderLeftWeight", NumberParser.parseInt(arr[0]));
                        posSettings.putInt("prefDisplayTakeOrderRightWeight", NumberParser.parseInt(arr[1]));
                        String ratio = String.format(getString(R.string.ratio), posSettings.getTakeOrderLeftWeight(), posSettings.getTakeOrderRightWeight());
                        takeOrderWeightPref.setSummary(ratio);
                    }
                }

            });
            ratioDialog.show();
        }else if(preference==paymentWeightPref) {
            // Follows the same ratio flow as the order-taking weights, under the payment keys.
            RatioPickerDialog ratioDialog = new RatioPickerDialog(context, posSettings.getPaymentLeftWeight()+":"+posSettings.getPaymentRightWeight());
            ratioDialog.setTitle(R.string.prefDisplayPaymentWeight);
            ratioDialog.setOnValueSetListener(new PickerBaseDialog.OnValueSetListener<String>() {
                @Override
                public void onValueSet(String value) {
                    String[] arr = value.split(":");
                    if (arr.length == 2) {
                        posSettings.putInt("prefDisplayPaymentLeftWeight", NumberParser.parseInt(arr[0]));
                        posSettings.putInt("prefDisplayPaymentRightWeight", NumberParser.parseInt(arr[1]));
                        String ratio = String.format(getString(R.string.ratio), posSettings.getPaymentLeftWeight(), posSettings.getPaymentRightWeight());
                        paymentWeightPref.setSummary(ratio);
                    }
                }

            });
            ratioDialog.show();
        }  else if (preference == checkVersionPref) {
            String versionName = "15.4.18";
            AppUpdateInfo info = new AppUpdateInfo(context, versionName, "com.dormevo.ixvovex.apk");
            UpdateCheckTask updateTask = new UpdateCheckTask(info, context);
            // executeOnExecutor with the thread pool lets this task run alongside other AsyncTasks
            // instead of queuing behind them on the default serial executor.
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else if (preference == helpTranslatePref) {
            // Opens an external viewer for a fixed address; no setting is stored.
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
            String url = "https://translate.example/collaboration/project?id=YOUR_PROJECT_ID";
            launchBrowser.setData(Uri.parse(url));
            context.startActivity(launchBrowser);
        } else if (preference == translateErrorPref) {
            // The email subject joins the app name and the error title with " - ".
            String subject = getString(R.string.dormevo_app_name) + " - " + getString(R.string.prefTranslatorErrorTitle);
            EmailHelper.sendEmail(context, subject);
        } else if (preference == suggestionPref) {
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
            String url = "https://help.example/pos-restaurant/";
            launchBrowser.setData(Uri.parse(url));
            context.startActivity(launchBrowser);
        } else if(preference==invoicePathPref) {
            // The picker is seeded with the current invoice path; the chosen folder is stored, but
            // no summary is updated.
            FolderPickerDialog folderPickerDialog = new FolderPickerDialog(context, posSettings.getInvoicePath(), false);
            folderPickerDialog.setTitle(R.string.prefInvoicePath);
            folderPickerDialog.setOnValueSetListener(new PickerBaseDialog.OnValueSetListener<String>() {
                @Override
                public void onValueSet(String value) {
                    posSettings.setInvoicePath(value);
                }
            });
            folderPickerDialog.show();
        } else if (preference == exportFolderPref) {
            // Only opens the stored export folder; this preference's summary is updated in
            // onActivityResult and onResume.
            EmailHelper.openFolder(context, posSettings.getExportFolder());
        } else if (preference == themePref) {
            // The stored theme value is turned into a list position so that the dialog preselects
            // the current choice.
            int selectedIndex = IndexUtils.indexOf(themeValues, posSettings.getTheme());
            SingleChoiceDialog2 themeDialog = new SingleChoiceDialog2(context, themeNames, selectedIndex);
            themeDialog.setTitle(R.string.theme);
            themeDialog.setOnChoiceSelectedListener(new ChoiceBaseDialog.OnChoiceSelectedListener<Integer>() {
                @Override
                public void onChoiceSelected(Integer selectedPosition) {
                    // The new value is stored first, because the night mode and the text below read it
                    // back through posSettings.getTheme().
                    posSettings.putInt("prefTheme", themeValues[selectedPosition]);
                    AppCompatDelegate.setDefaultNightMode(posSettings.getTheme());
                    themePref.setSummary(IndexUtils.getNameByValue(themeNames, themeValues,
                            posSettings.getTheme()));
                }
            });
            themeDialog.show();
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The font size summary is set here and in the picker callback only; onResume does not
        // rebuild it.
        String mSummaryQty = String.format(getString(R.string.prefItemFontSizeSummary), posSettings.getItemFontSize() + "");
        itemFontSizePref.setSummary(mSummaryQty);
        // The session summary is likewise set here and on a change of that list preference, not in
        // onResume.
        updateSessionSummary();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 202 is the only request code handled here, and only with RESULT_OK. Nothing is
        // stored when the result carries no Uri.
        if (requestCode == 202 && resultCode == Activity.RESULT_OK && data.getData() != null) {
            ImagePickHandler.handleFolderResult(context, data, posSettings);
            // The export folder summary is rebuilt from the stored value after the handler has
            // run.
            exportFolderPref.setSummary(FileUtils.getDisplayPath(posSettings.getExportFolder()));
        }
        // super is called for every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so changes made while the screen is paused
        // do not reach onSharedPreferenceChanged.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // actionAfterSendPref shows its own current entry; it is refreshed here and whenever its
        // value changes.
        actionAfterSendPref.setSummary(actionAfterSendPref.getEntry());
        int numberColumn=posSettings.getTableColumns();
        // This follows the same rule as the column pickers above: 0 shows the fit-to-width text.
        if(numberColumn==0){
            tableColumnsPref.setSummary(getString(R.string.lbColumnsFitScreenWidth));
        }else{
            String mSummary = String.format(getString(R.string.msgCurrentNumber), numberColumn+"");
            tableColumnsPref.setSummary(mSummary);
        }
        numberColumn=posSettings.getItemColumns();
        if(numberColumn==0){
            itemColumnsPref.setSummary(getString(R.string.lbColumnsFitScreenWidth));
        }else{
            String mSummary = String.format(getString(R.string.msgCurrentNumber), numberColumn+"");
            itemColumnsPref.setSummary(mSummary);
        }
        // The language summary is the display name that LanguageUtils gives for the stored
        // language setting.
        langPref.setSummary(LanguageUtils.getLanguageName(context, posSettings.getLanguage()));
        String ratio = String.format(getString(R.string.ratio), posSettings.getTakeOrderLeftWeight(), posSettings.getTakeOrderRightWeight());
        takeOrderWeightPref.setSummary(ratio);
        ratio = String.format(getString(R.string.ratio), posSettings.getPaymentLeftWeight(), posSettings.getPaymentRightWeight());
        paymentWeightPref.setSummary(ratio);
        exportFolderPref.setSummary(FileUtils.getDisplayPath(posSettings.getExportFolder()));
        // The theme summary maps the stored value to a label through the parallel theme arrays.
        themePref.setSummary(IndexUtils.getNameByValue(themeNames, themeValues,
                posSettings.getTheme()));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The instanceof check also filters out keys that have no ListPreference on this screen,
        // including a null result from findPreference.
        Preference pref = findPreference(key);
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            // A language change is handed to context.onLanguageChanged, and nothing else on this
            // screen is updated here.
            if (listPref == langPref) {
                context.onLanguageChanged();
            } else if (listPref == sessionAutoLogoutPref) {
                // For a session period change, the summary is rebuilt before the application's
                // session timer is restarted.
                updateSessionSummary();
                POSApp app = (POSApp) context.getApplication();
                app.restartSessionTimer();
            } else if (listPref == actionAfterSendPref) {
                actionAfterSendPref.setSummary(listPref.getEntry());
            }
        }
    }

    private void updateSessionSummary() {
        // The stored minutes are matched as text against sessionPeriodValue, and the entry at the
        // same index of sessionPeriodKey gives the label. Example: 15 minutes matching values[2] =
        // "15" puts keys[2] into the summary.
        int minutes = posSettings.getSessionPeriod();
        String[] values = resources.getStringArray(R.array.sessionPeriodValue);
        String[] keys = resources.getStringArray(R.array.sessionPeriodKey);
        // index 7 stands for no automatic logout
        int index = 7;
        for (int i = 0; i < values.length; i++) {
            // The first match wins; when nothing matches, the default index is kept.
            if (values[i].equals(minutes + "")) {
                index = i;
                break;
            }
        }
        // A match found at index 7 shows the same never text as no match.
        if (index == 7) {
            sessionAutoLogoutPref.setSummary(getString(R.string.sessionTimeValueNever));
        } else {
            String summary = String.format(getString(R.string.prefSessionPeriodSummary), keys[index]);
            sessionAutoLogoutPref.setSummary(summary);
        }
    }

    /**
     * Looks up each preference by key. These keys must match preference_setting_other and the keys
     * written in onPreferenceTreeClick.
     */
    private void initPreferences() {
        actionAfterSendPref = findPreference("prefActionAfterSendOrder");
        themePref = findPreference("prefTheme");
        // Each preference that opens a picker or performs an action registers this fragment as its
        // click listener.
        themePref.setOnPreferenceClickListener(this);
        itemFontSizePref = findPreference("prefItemFontSize");
        itemFontSizePref.setOnPreferenceClickListener(this);
        tableColumnsPref=findPreference("prefDisplayTableColumns");
        tableColumnsPref.setOnPreferenceClickListener(this);
        itemColumnsPref=findPreference("prefDisplayItemColumns");
        itemColumnsPref.setOnPreferenceClickListener(this);
        takeOrderWeightPref=findPreference("prefDisplayTakeOrderWeight");
        takeOrderWeightPref.setOnPreferenceClickListener(this);
        paymentWeightPref=findPreference("prefDisplayPaymentWeight");
        paymentWeightPref.setOnPreferenceClickListener(this);
        exportFolderPref = findPreference("prefExportFolder");
        exportFolderPref.setOnPreferenceClickListener(this);
        invoicePathPref = findPreference("prefInvoicePath");
        invoicePathPref.setOnPreferenceClickListener(this);
        helpTranslatePref = findPreference("prefHelpTranslate");
        helpTranslatePref.setOnPreferenceClickListener(this);
        translateErrorPref = findPreference("prefTranslateError");
        translateErrorPref.setOnPreferenceClickListener(this);
        suggestionPref = findPreference("prefSuggestion");
        suggestionPref.setOnPreferenceClickListener(this);
        // The language and session list preferences, like actionAfterSendPref, are handled in
        // onSharedPreferenceChanged rather than in onPreferenceTreeClick.
        langPref = findPreference("prefLang");
        sessionAutoLogoutPref = findPreference("prefSessionAutoLogout");

        updateVersionPref = findPreference("prefUpdateVersion");
        updateVersionPref.setOnPreferenceClickListener(this);
        checkVersionPref = findPreference("prefCheckVersion");
        checkVersionPref.setOnPreferenceClickListener(this);
        receiptAdvertisePref = findPreference("prefReceiptAdvertise");

        PreferenceGroup otherGroup = findPreference("prefCategoryOther");
        // The invoice path preference is looked up and given a listener first, then removed from
        // the category, so it is not shown on this screen.
        otherGroup.removePreference(invoicePathPref);
        // Only role 0 makes receiptAdvertisePref visible. Every other role passes false to
        // both setVisible and setEnabled.
        if (posApp.getCurrentUser().getRole() != 0) {
            receiptAdvertisePref.setVisible(false);
            receiptAdvertisePref.setEnabled(false);
        } else {
            receiptAdvertisePref.setVisible(true);
        }
        // The version and theme preferences are removed the same way; their fields stay set, so
        // their branches in onPreferenceTreeClick and the theme summary in onResume still act on
        // the detached objects.
        otherGroup.removePreference(updateVersionPref);
        otherGroup.removePreference(checkVersionPref);
        otherGroup.removePreference(themePref);
    }

    /**
     * The XML must be inflated before any findPreference lookup. The theme arrays must be loaded
     * before initPreferences and onResume use them.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference_setting_other);
        super.onCreatePreferences(savedInstanceState, rootKey);
        themeNames = resources.getStringArray(R.array.themeName);
        themeValues = resources.getIntArray(R.array.themeValue);
        initPreferences();
    }
}
