/*
 * Shows the retail app's "other" settings and keeps each entry's summary in step with the value
 * stored in posSettings. onCreatePreferences loads the XML and the theme arrays, then
 * bindPreferences looks up each entry and attaches the click handler. onPreferenceTreeClick opens
 * a picker dialog, starts an intent or runs an update check, and each picker writes its value back
 * and refreshes the summary. Summaries are filled from stored values in onActivityCreated and
 * onResume. While resumed, the fragment listens to SharedPreferences so language and
 * session-timeout changes take effect at once.
 */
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

import helper.ImagePickHandler;

import choice.ChoiceBaseDialog;
import choice.SingleChoiceDialog2;

import util.EmailHelper;
import util.LanguageUtils;
import util.NumberParser;

import task.UpdateCheckTask;

import files.FileUtils;
import common.IndexUtils;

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

    /**
     * themeNames and themeValues are parallel arrays from themeName and themeValue: the name at
     * index i labels the value at index i.
     */
    private String[] themeNames;
    private int[] themeValues;

    /**
     * Finds the stored period's position in sessionPeriodValue by comparing its string form, then
     * formats the sessionPeriodKey label at that position into the summary. Index 7 is both the
     * starting value and the index shown with the never text, so a stored value found nowhere in
     * the array also shows the never text. For example, a value matching entry 2 shows
     * keyArray[2].
     */
    private void updateSessionSummary() {
        int timeout = posSettings.getSessionPeriod();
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
            sessionLogoutPref.setSummary(getString(R.string.sessionTimeValueNever));
        } else {
            String timeoutLabel = String.format(getString(R.string.prefSessionPeriodSummary), keyArray[selectedIndex]);
            sessionLogoutPref.setSummary(timeoutLabel);
        }
    }

    /**
     * Every key looked up here must exist in the loaded XML, since a missing one returns null and
     * the following call throws.
     */
    private void bindPreferences() {
        themePref = findPreference("prefTheme");
        themePref.setOnPreferenceClickListener(this);

        fontSizePref = findPreference("prefItemFontSize");
        fontSizePref.setOnPreferenceClickListener(this);

        languagePref = (ListPreference) findPreference("prefLang");
        sessionLogoutPref = (ListPreference) findPreference("prefSessionAutoLogout");

        updateVersionPref = findPreference("prefUpdateVersion");
        updateVersionPref.setOnPreferenceClickListener(this);

        aboutPref = findPreference("prefAbout");
        aboutPref.setOnPreferenceClickListener(this);

        helpTranslatePref = findPreference("prefHelpTranslate");
        helpTranslatePref.setOnPreferenceClickListener(this);

        translateErrorPref = findPreference("prefTranslateError");
        translateErrorPref.setOnPreferenceClickListener(this);

        suggestionPref = findPreference("prefSuggestion");
        suggestionPref.setOnPreferenceClickListener(this);

        columnsPref = findPreference("prefDisplayItemColumns");
        columnsPref.setOnPreferenceClickListener(this);

        takeOrderWeightPref = findPreference("prefDisplayTakeOrderWeight");
        takeOrderWeightPref.setOnPreferenceClickListener(this);

        paymentWeightPref = findPreference("prefDisplayPaymentWeight");
        paymentWeightPref.setOnPreferenceClickListener(this);
        exportFolderPref = findPreference("prefExportFolder");
        exportFolderPref.setOnPreferenceClickListener(this);

        // receipt
        receiptAdvertisePref = findPreference("prefReceiptAdvertise");
        // Only users whose role is 0 see the receipt advertise entry; for any other role it is
        // hidden and disabled.
        if (posApp.getCurrentUser().getRole() != 0) {
            receiptAdvertisePref.setVisible(false);
            receiptAdvertisePref.setEnabled(false);
        } else {
            receiptAdvertisePref.setVisible(true);
        }

        // These three entries stay bound to fields (onResume still sets themePref's summary) but
        // are removed from the screen, so their click branches are not reached from this screen.
        PreferenceCategory secondCat = (PreferenceCategory) findPreference("prefCategoryOther");
        secondCat.removePreference(aboutPref);
        secondCat.removePreference(updateVersionPref);
        secondCat.removePreference(themePref);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        super.onPreferenceTreeClick(preference);
        if (preference == fontSizePref) {
            FontSizePickerDialog dialog = new FontSizePickerDialog(context, posSettings.getItemFontSize());
            dialog.setOnValueSetListener(new PickerBaseDialog.OnValueSetListener<Integer>() {
                @Override
                public void onValueSet(Integer value) {
                    // The value is stored first, then the summary shows the new size.
                    posSettings.putInt("prefItemFontSize", value);
                    String s = String.format(getString(R.string.prefItemFontSizeSummaryRetail), value + "");
                    fontSizePref.setSummary(s);
                }
            });
            dialog.show();
        } else if (preference == updateVersionPref) {
            // Runs the update check on the thread pool executor so it is not queued behind other
            // AsyncTasks on the serial executor.
            UpdateCheckTask task = new UpdateCheckTask(new AppUpdateInfo(context,
                    "15.4.18", "com.dormevo.ixvovex.apk"), context);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else if (preference == aboutPref) {
            Intent aboutIntent = new Intent();
            aboutIntent.setClass(context, AboutActivity.class);
            startActivity(aboutIntent);
        } else if (preference == helpTranslatePref) {
            // ACTION_VIEW with an https Uri opens it in whichever app handles web links.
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
            NumberPickerDialog dialog = new NumberPickerDialog(context, posSettings.getItemColumns());
            dialog.setTitle(R.string.prefDisplayItemColumns);
            dialog.setOnValueSetListener(new PickerBaseDialog.OnValueSetListener<Integer>() {
                @Override
                public void onValueSet(Integer value) {
                    posSettings.putInt("prefDisplayItemColumns", value);
                    // 0 stands for fitting columns to the screen width, the same rule onResume
                    // uses for the summary.
                    if (value == 0) {
                        columnsPref.setSummary(getString(R.string.lbColumnsFitScreenWidth));
                    } else {
                        String desStr = String.format(getString(R.string.msgCurrentNumber), value + "");
                        columnsPref.setSummary(desStr);
                    }
                }
            });
            dialog.show();
        } else if (preference == takeOrderWeightPref) {
            RatioPickerDialog dialog = new RatioPickerDialog(context, posSettings.getTakeOrderLeftWeight() + ":" + posSettings.getTakeOrderRightWeight());
            dialog.setTitle(R.string.prefDisplayTakeOrderWeight);
            dialog.setOnValueSetListener(new PickerBaseDialog.OnValueSetListener<String>() {

                @Override
                public void onValueSet(String value) {
                    // The picker returns left:right, so 2:3 stores left 2 and right 3. A value
                    // that does not split into exactly two parts is ignored, and the summary reads
                    // both numbers back from posSettings.
                    String[] ratioValue = value.split(":");
                    if (ratioValue.length == 2) {
                        posSettings.putInt("prefDisplayTakeOrderLeftWeight", NumberParser.parseInt(ratioValue[0]));
                        posSettings.putInt("prefDisplayTakeOrderRightWeight", NumberParser.parseInt(ratioValue[1]));
                        takeOrderWeightPref.setSummary(String.format(getString(R.string.ratio),
                                posSettings.getTakeOrderLeftWeight(),
                                posSettings.getTakeOrderRightWeight()));
                    }
                }
            });
            dialog.show();
        } else if (preference == paymentWeightPref) {
            RatioPickerDialog dialog = new RatioPickerDialog(context, posSettings.getPaymentLeftWeight() + ":" + posSettings.getPaymentRightWeight());
            dialog.setTitle(R.string.prefDisplayPaymentWeight);
            dialog.setOnValueSetListener(new PickerBaseDialog.OnValueSetListener<String>() {
                @Override
                public void onValueSet(String value) {
                    // Same left:right handling as the take-order ratio, stored under the payment
                    // keys.
                    String[] ratioValue = value.split(":");
                    if (ratioValue.length == 2) {
                        posSettings.putInt("prefDisplayPaymentLeftWeight", NumberParser.parseInt(ratioValue[0]));
                        posSettings.putInt("prefDisplayPaymentRightWeight", NumberParser.parseInt(ratioValue[1]));
                        paymentWeightPref.setSummary(String.format(getString(R.string.ratio),
                                posSettings.getPaymentLeftWeight(),
                                posSettings.getPaymentRightWeight()));
                    }
                }
            });
            dialog.show();
        } else if (preference == exportFolderPref) {
            EmailHelper.openFolder(context, posSettings.getExportFolder());
        } else if (preference == themePref) {
            // The index of the current theme in themeValues preselects the dialog, and the chosen
            // index maps back through themeValues. setDefaultNightMode applies the stored value at
            // once, so the entries in themeValue must be AppCompatDelegate night-mode constants.
            int index = IndexUtils.indexOf(themeValues, posSettings.getTheme());
            SingleChoiceDialog2 dialog = new SingleChoiceDialog2(context, themeNames, index);
            dialog.setTitle(R.string.theme);
            dialog.setOnChoiceSelectedListener(new ChoiceBaseDialog.OnChoiceSelectedListener<Integer>() {
                @Override
                public void onChoiceSelected(Integer data) {
                    posSettings.putInt("prefTheme", themeValues[data]);
                    AppCompatDelegate.setDefaultNightMode(posSettings.getTheme());
                    themePref.setSummary(IndexUtils.getNameByValue(themeNames, themeValues, posSettings.getTheme()));
                }
            });
            dialog.show();
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The font size and session summaries are set once here; the other summaries are refreshed
        // in onResume.
        String s = String.format(getString(R.string.prefItemFontSizeSummaryRetail), posSettings.getItemFontSize() + "");
        fontSizePref.setSummary(s);
        updateSessionSummary();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 202 with RESULT_OK and a data Uri is handled; ImagePickHandler stores the
        // folder, then the summary is read back from posSettings.
        if (requestCode == 202) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getData() != null) {
                    ImagePickHandler.handleFolderResult(context, data, posSettings);
                    String path = FileUtils.getDisplayPath(posSettings.getExportFolder());
                    exportFolderPref.setSummary(path);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here and registering in onResume means changes are handled only while the
        // screen is active, and the two calls stay paired.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        languagePref.setSummary(LanguageUtils.getLanguageName(context,
                posSettings.getLanguage()));

        int posTotalColumn = posSettings.getItemColumns();
        if (posTotalColumn == 0) {
            columnsPref.setSummary(getString(R.string.lbColumnsFitScreenWidth));
        } else {
            String desStr = String.format(getString(R.string.msgCurrentNumber), posTotalColumn + "");
            columnsPref.setSummary(desStr);

        }
        takeOrderWeightPref.setSummary(String.format(getString(R.string.ratio),
                posSettings.getTakeOrderLeftWeight(),
                posSettings.getTakeOrderRightWeight()));
        paymentWeightPref.setSummary(String.format(getString(R.string.ratio),
                posSettings.getPaymentLeftWeight(),
                posSettings.getPaymentRightWeight()));

        String path = FileUtils.getDisplayPath(posSettings.getExportFolder());
        exportFolderPref.setSummary(path);
        themePref.setSummary(IndexUtils.getNameByValue(themeNames, themeValues, posSettings.getTheme()));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only list preferences are handled. A language change goes to the context's
        // onLanguageChanged, and a session change refreshes the summary and restarts the
        // application's session timer. Other keys, or keys with no entry on this screen, are
        // ignored.
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) preference;
            if (listPref == languagePref) {
                context.onLanguageChanged();
            } else if (listPref == sessionLogoutPref) {
                updateSessionSummary();
                POSApp application = ((POSApp) context.getApplication());
                application.restartSessionTimer();
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML is added before bindPreferences so that findPreference can locate its keys; the
        // theme arrays are loaded first too, since onResume and the theme dialog index into them.
        addPreferencesFromResource(R.xml.preference_setting_retail_others);
        super.onCreatePreferences(savedInstanceState, rootKey);
        themeNames = resources.getStringArray(R.array.themeName);
        themeValues = resources.getIntArray(R.array.themeValue);
        bindPreferences();
    }
}
