package app.item.edit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.ui.BasePreferenceFragment;

import service.AppUpdateInfo;

import app.ixvovex.dialog.PickerBaseDialog;
import app.ixvovex.dialog.FontSizePickerDialog;
import app.ixvovex.dialog.NumberPickerDialog;
import app.ixvovex.dialog.RatioPickerDialog;

import com.dormevo.ixvovex.AboutActivity;
import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.server.R;

import handler.ImagePickHandler;

import choice.ChoiceBaseDialog;
import choice.SingleChoiceDialog2;

import util.EmailHelper;
import util.LanguageUtils;
import util.NumberParser;

import task.UpdateCheckTask;

import core.FileUtils;
import core.IndexUtils;

/**
 * Settings screen for the retail mode. It listens to shared-preference changes only between
 * onResume and onPause.
 */
public class RetailSettingsFragment extends BasePreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference themePref;
    private Preference fontSizePref;
    private Preference columnsPref;
    private Preference takeOrderWeightPref;
    private Preference paymentWeightPref;
    private Preference updateVersionPref;
    private Preference aboutPref;
    private Preference receiptAdvertisePref;
    private Preference exportFolderPref;
    private Preference helpTranslatePref;
    private Preference translateErrorPref;
    private Preference suggestionPref;
    private ListPreference languagePref;
    private ListPreference sessionLogoutPref;

    private String[] themeNames;
    private int[] themeValues;

    /**
     * Finds the stored session period among sessionPeriodValue by comparing it as decimal text.
     * Index 7 is the fallback when no value matches, and index 7, matched or fallback, shows the
     * "never" label. Any other index formats the label at the same position in sessionPeriodKey;
     * for example, a match at value 2 shows key 2. The two arrays must line up.
     */
    private void updateSessionSummary() {
        int timeout = appSettings.getSessionPeriod();
        String[] valueArray = resources.getStringArray(R.array.sessionPeriodValue);
        String[] keyArray = resources.getStringArray(R.array.sessionPeriodKey);
        int selectedIndex = 7;
        for (int i = 0; i < valueArray.length; i++) {
            if (valueArray[i].equals(timeout + "")) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex == 7) {
            sessionLogoutPref.x0(getString(R.string.sessionTimeValueNever));
        } else {
            String timeoutLabel = String.format(getString(R.string.prefSessionPeriodSummary), keyArray[selectedIndex]);
            sessionLogoutPref.x0(timeoutLabel);
        }
    }

    /**
     * Every key looked up here must exist in the preference XML, or the call that follows throws
     * on null.
     */
    private void bindPreferences() {
        themePref = findPreference("prefTheme");
        themePref.u0(this);

        fontSizePref = findPreference("prefItemFontSize");
        fontSizePref.u0(this);

        languagePref = (ListPreference) findPreference("prefLang");
        sessionLogoutPref = (ListPreference) findPreference("prefSessionAutoLogout");

        updateVersionPref = findPreference("prefUpdateVersion");
        updateVersionPref.u0(this);

        aboutPref = findPreference("prefAbout");
        aboutPref.u0(this);

        helpTranslatePref = findPreference("prefHelpTranslate");
        helpTranslatePref.u0(this);

        translateErrorPref = findPreference("prefTranslateError");
        translateErrorPref.u0(this);

        suggestionPref = findPreference("prefSuggestion");
        suggestionPref.u0(this);

        columnsPref = findPreference("prefDisplayItemColumns");
        columnsPref.u0(this);

        takeOrderWeightPref = findPreference("prefDisplayTakeOrderWeight");
        takeOrderWeightPref.u0(this);

        paymentWeightPref = findPreference("prefDisplayPaymentWeight");
        paymentWeightPref.u0(this);
        exportFolderPref = findPreference("prefExportFolder");
        exportFolderPref.u0(this);

        // receipt
        receiptAdvertisePref = findPreference("prefReceiptAdvertise");
        // The receipt advertise entry is configured by user role: role 0 takes one branch, every
        // other role the other.
        if (posApp.getUser().getRole() != 0) {
            receiptAdvertisePref.B0(false);
            receiptAdvertisePref.l0(false);
        } else {
            receiptAdvertisePref.B0(true);
        }

        PreferenceCategory secondCat = (PreferenceCategory) findPreference("prefCategoryOther");
        secondCat.Q0(aboutPref);
        secondCat.Q0(updateVersionPref);
        secondCat.Q0(themePref);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Every click is reported as handled, whether or not a branch below matched.
        super.onPreferenceTreeClick(preference);
        if (preference == fontSizePref) {
            FontSizePickerDialog dialog = new FontSizePickerDialog(context, appSettings.getItemFontSize());
            dialog.setOnValueSetListener(new PickerBaseDialog.OnValueSetListener<Integer>() {
                @Override
                public void onValueSet(Integer value) {
                    // The value is saved first; the summary is then built from the picked value.
                    appSettings.put("prefItemFontSize", value);
                    String s = String.format(getString(R.string.prefItemFontSizeSummaryRetail), value + "");
                    fontSizePref.x0(s);
                }
            });
            dialog.show();
        } else if (preference == updateVersionPref) {
            UpdateCheckTask task = new UpdateCheckTask(new AppUpdateInfo(context,
                    "15.4.18", "com.dormevo.ixvovex.apk"), context);
            // Runs on the thread pool executor rather than the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else if (preference == aboutPref) {
            Intent aboutIntent = new Intent();
            aboutIntent.setClass(context, AboutActivity.class);
            startActivity(aboutIntent);
        } else if (preference == helpTranslatePref) {
            Intent helpIntent = new Intent(Intent.ACTION_VIEW);
            helpIntent.setData(Uri.parse("https://translation.example/collaboration/project?id=YOUR_PROJECT_ID"));
            context.startActivity(helpIntent);
        } else if (preference == translateErrorPref) {
            String subject = getString(R.string.dormevo_app_name) + " - " + getString(R.string.prefTranslatorErrorTitle);
            EmailHelper.sendEmail(context, subject);
        } else if (preference == suggestionPref) {
            Intent suggestIntent = new Intent(Intent.ACTION_VIEW);
            suggestIntent.setData(Uri.parse("https://support.example/pos-retail/"));
            context.startActivity(suggestIntent);
        } else if (preference == columnsPref) {
            NumberPickerDialog dialog = new NumberPickerDialog(currencyFormat, appSettings.getDisplayItemColumns());
            dialog.setTitle(R.string.prefDisplayItemColumns);
            dialog.setOnValueSetListener(new PickerBaseDialog.OnValueSetListener<Integer>() {
                @Override
                public void onValueSet(Integer value) {
                    appSettings.put("prefDisplayItemColumns", value);
                    // 0 columns means fit to screen width; onResume applies the same rule.
                    if (value == 0) {
                        columnsPref.x0(getString(R.string.lbColumnsFitScreenWidth));
                    } else {
                        String desStr = String.format(getString(R.string.msgCurrentNumber), value + "");
                        columnsPref.x0(desStr);
                    }
                }
            });
            dialog.show();
        } else if (preference == takeOrderWeightPref) {
            RatioPickerDialog dialog = new RatioPickerDialog(context, appSettings.getTakeOrderLeftWeight() + ":" + appSettings.getTakeOrderRightWeight());
            dialog.setTitle(R.string.prefDisplayTakeOrderWeight);
            dialog.setOnValueSetListener(new PickerBaseDialog.OnValueSetListener<String>() {

                @Override
                public void onValueSet(String value) {
                    // Expects "left:right", for example "2:3" gives left 2 and right 3. Anything
                    // that does not split into exactly two parts is ignored. The summary is
                    // re-read from the settings after saving.
                    String[] ratioValue = value.split(":");
                    if (ratioValue.length == 2) {
                        appSettings.put("prefDisplayTakeOrderLeftWeight", NumberParser.parseInt(ratioValue[0]));
                        appSettings.put("prefDisplayTakeOrderRightWeight", NumberParser.parseInt(ratioValue[1]));
                        takeOrderWeightPref.x0(String.format(getString(R.string.ratio),
                                appSettings.getTakeOrderLeftWeight(),
                                appSettings.getTakeOrderRightWeight()));
                    }
                }
            });
            dialog.show();
        } else if (preference == paymentWeightPref) {
            RatioPickerDialog dialog = new RatioPickerDialog(context, appSettings.getPaymentLeftWeight() + ":" + appSettings.getPaymentRightWeight());
            dialog.setTitle(R.string.prefDisplayPaymentWeight);
            dialog.setOnValueSetListener(new PickerBaseDialog.OnValueSetListener<String>() {
                @Override
                public void onValueSet(String value) {
                    // Same "left:right" rule as the take-order weights.
                    String[] ratioValue = value.split(":");
                    if (ratioValue.length == 2) {
                        appSettings.put("prefDisplayPaymentLeftWeight", NumberParser.parseInt(ratioValue[0]));
                        appSettings.put("prefDisplayPaymentRightWeight", NumberParser.parseInt(ratioValue[1]));
                        paymentWeightPref.x0(String.format(getString(R.string.ratio),
                                appSettings.getPaymentLeftWeight(),
                                appSettings.getPaymentRightWeight()));
                    }
                }
            });
            dialog.show();
        } else if (preference == exportFolderPref) {
            EmailHelper.openFolder(context, appSettings.getExportFolder());
        } else if (preference == themePref) {
            // themeValues and themeNames must have the same order and length: the stored value is
            // turned into an index for the dialog, and the chosen index maps back through
            // themeValues.
            int index = IndexUtils.indexOf(themeValues, appSettings.getTheme());
            SingleChoiceDialog2 dialog = new SingleChoiceDialog2(context, themeNames, index);
            dialog.setTitle(R.string.theme);
            dialog.setOnChoiceSelectedListener(new ChoiceBaseDialog.OnChoiceSelectedListener<Integer>() {
                @Override
                public void onChoiceSelected(Integer data) {
                    appSettings.put("prefTheme", themeValues[data]);
                    // The stored theme value is passed as the night mode at once, so the change
                    // shows without a restart.
                    AppCompatDelegate.setDefaultNightMode(appSettings.getTheme());
                    themePref.x0(IndexUtils.getNameByValue(themeNames, themeValues, appSettings.getTheme()));
                }
            });
            dialog.show();
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String s = String.format(getString(R.string.prefItemFontSizeSummaryRetail), appSettings.getItemFontSize() + "");
        fontSizePref.x0(s);
        updateSessionSummary();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 202 with RESULT_OK and a data URI is handled. The export folder summary is
        // refreshed after the handler stores the result.
        if (requestCode == 202) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getData() != null) {
                    ImagePickHandler.handleResult(context, data, appSettings);
                    String path = FileUtils.getDisplayPath(appSettings.getExportFolder());
                    exportFolderPref.x0(path);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so no change callbacks arrive while paused.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Summaries are refreshed on every resume so values changed elsewhere show up.
        languagePref.x0(LanguageUtils.getDisplayName(context,
                appSettings.getLanguage()));

        int posTotalColumn = appSettings.getDisplayItemColumns();
        if (posTotalColumn == 0) {
            columnsPref.x0(getString(R.string.lbColumnsFitScreenWidth));
        } else {
            String desStr = String.format(getString(R.string.msgCurrentNumber), posTotalColumn + "");
            columnsPref.x0(desStr);

        }
        takeOrderWeightPref.x0(String.format(getString(R.string.ratio),
                appSettings.getTakeOrderLeftWeight(),
                appSettings.getTakeOrderRightWeight()));
        paymentWeightPref.x0(String.format(getString(R.string.ratio),
                appSettings.getPaymentLeftWeight(),
                appSettings.getPaymentRightWeight()));

        String path = FileUtils.getDisplayPath(appSettings.getExportFolder());
        exportFolderPref.x0(path);
        themePref.x0(IndexUtils.getNameByValue(themeNames, themeValues, appSettings.getTheme()));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only list preferences are acted on. A language change is passed to the host activity; a
        // session change refreshes its label and restarts the session timer.
        Preference connectionPref = findPreference(key);
        if (connectionPref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) connectionPref;
            if (listPref == languagePref) {
                hostActivity.onLanguageChanged();
            } else if (listPref == sessionLogoutPref) {
                updateSessionSummary();
                POSApp application = ((POSApp) context.getApplication());
                application.resetSessionTimer();
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML is loaded before the base setup, and the theme arrays are loaded before any
        // click or resume uses them.
        addPreferencesFromResource(R.xml.preference_setting_retail_others);
        super.onCreatePreferences(savedInstanceState, rootKey);
        themeNames = resources.getStringArray(R.array.themeName);
        themeValues = resources.getIntArray(R.array.themeValue);
        bindPreferences();
    }
}
