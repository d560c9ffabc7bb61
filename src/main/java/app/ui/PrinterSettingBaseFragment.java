/*
 * Provides the shared base for printer setting screens. onCreate reads the POSPrinterSetting from
 * the arguments, and onCreateView inflates the common layout and routes every button to onClick.
 * onActivityCreated takes the activity's PrinterService and calls the subclass's refreshData.
 * populateViews copies the setting into the fields and rebuilds settingsMap, and saveSettings
 * writes the fields and the map back. The stepper buttons only change field text, while Preview
 * and Save go through the subclass's validateAndSave and then finish the settings or persist the
 * layout. onAttach must run before onActivityCreated, since activity is used there.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.ixvovex.SettingPrinterActivity;
import com.dormevo.ixvovex.fragment.BaseFragment;
import com.dormevo.ixvovex.server.R;

import app.settings.IdListSerializer;
import service.PrinterService;
import choice.ChoiceBaseDialog;
import choice.SingleChoiceDialog2;
import util.LanguageUtils;
import util.NumberParser;
import util.QuantityStepper;

import java.util.Map;

public abstract class PrinterSettingBaseFragment extends BaseFragment {

    /**
     * Upper bound for the left and right margins in validateInputs; it stays 20 unless the print
     * type is 9.
     */
    private int maxMargin = 20;

    /**
     * All components that user can operate.
     */
    private EditText fontSizeInput;
    private EditText printerNumInput;
    private EditText marginTopInput;
    private EditText marginBottomInput;
    private EditText marginLeftInput;
    private EditText marginRightInput;

    private ImageButton fontAddButton;
    private ImageButton fontSubtractButton;
    private ImageButton printerNumAddButton;
    private ImageButton printerNumSubtractButton;
    private ImageButton marginTopAddButton;
    private ImageButton marginTopSubtractButton;
    private ImageButton marginBottomAddButton;
    private ImageButton marginBottomSubtractButton;
    private ImageButton marginLeftAddButton;
    private ImageButton marginLeftSubtractButton;
    private ImageButton marginRightAddButton;
    private ImageButton marginRightSubtractButton;
    private EditText languageInput;
    private Button previewButton;
    private Button saveButton;
    /**
     * Package-visible so subclasses can bind the separate-item checkbox.
     */
    CheckBox separateItemCheck;
    private LinearLayout printerLangLayout;
    /**
     * Kept so subclasses can find and show or hide rows of the shared layout.
     */
    View rootView;


    /**
     * The pos setting used for this fragment to operate on.
     */
    POSPrinterSetting printerSetting;

    /**
     * The temp settings map which provide convenience for saving settings.
     */
    Map<String, Boolean> settingsMap;
    /**
     * Set in onActivityCreated; used only by the Save button, after validation succeeds.
     */
    private PrinterService settingsSaver;

    protected abstract void refreshData();

    protected abstract boolean validateAndSave();

    SettingPrinterActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry "bundlePrinter", because printerSetting is dereferenced right
        // below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            printerSetting = bundle.getParcelable("bundlePrinter");
        }

        // print type 9 allows larger margins
        if (printerSetting.getPrintType() == 9) {
            maxMargin = 300;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_printer_layout, container, false);

        fontSizeInput = rootView.findViewById(R.id.printFontSize);
        printerNumInput = rootView.findViewById(R.id.printerNum);
        marginTopInput = rootView.findViewById(R.id.etMarginTop);
        marginBottomInput = rootView.findViewById(R.id.etMarginBottom);
        marginLeftInput = rootView.findViewById(R.id.etMarginLeft);
        marginRightInput = rootView.findViewById(R.id.etMarginRight);

        fontAddButton = rootView.findViewById(R.id.fontAdd);
        fontSubtractButton = rootView.findViewById(R.id.fontSubtract);
        printerNumAddButton = rootView.findViewById(R.id.printerNumAdd);
        printerNumSubtractButton = rootView.findViewById(R.id.printerNumSubtract);
        marginTopAddButton = rootView.findViewById(R.id.marginTopAdd);
        marginTopSubtractButton = rootView.findViewById(R.id.marginTopSubtract);
        marginBottomAddButton = rootView.findViewById(R.id.marginBottomAdd);
        marginBottomSubtractButton = rootView.findViewById(R.id.marginBottomSubtract);
        marginLeftAddButton = rootView.findViewById(R.id.marginLeftAdd);
        marginLeftSubtractButton = rootView.findViewById(R.id.marginLeftSubtract);
        marginRightAddButton = rootView.findViewById(R.id.marginRightAdd);
        marginRightSubtractButton = rootView.findViewById(R.id.marginRightSubtract);
        languageInput = rootView.findViewById(R.id.etLanguage);
        separateItemCheck = rootView.findViewById(R.id.cb_separate_item);
        // The fragment itself is the click listener, so every registered view ends up in onClick,
        // which dispatches on the view id.
        languageInput.setOnClickListener(this);
        fontAddButton.setOnClickListener(this);
        fontSubtractButton.setOnClickListener(this);
        printerNumAddButton.setOnClickListener(this);
        printerNumSubtractButton.setOnClickListener(this);

        marginTopAddButton.setOnClickListener(this);
        marginTopSubtractButton.setOnClickListener(this);
        marginBottomAddButton.setOnClickListener(this);
        marginBottomSubtractButton.setOnClickListener(this);
        marginLeftAddButton.setOnClickListener(this);
        marginLeftSubtractButton.setOnClickListener(this);
        marginRightAddButton.setOnClickListener(this);
        marginRightSubtractButton.setOnClickListener(this);

        previewButton = rootView.findViewById(R.id.btnPreview);
        previewButton.setOnClickListener(this);
        saveButton = rootView.findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);
        printerLangLayout = rootView.findViewById(R.id.printerLangLayout);
        // Hidden by default; subclasses that need the language row make it visible again.
        printerLangLayout.setVisibility(View.GONE);
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settingsSaver = activity.getPrinterService();
        refreshData();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SettingPrinterActivity) activity;
    }

    @Override
    public void onClick(View v) {
        // Ids not matched below fall through with only the base handling.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.fontAdd) {
            QuantityStepper.increment(fontSizeInput);
        } else if (id == R.id.fontSubtract) {
            QuantityStepper.decrement(fontSizeInput);
        } else if (id == R.id.printerNumAdd) {
            QuantityStepper.increment(printerNumInput);
        } else if (id == R.id.printerNumSubtract) {
            QuantityStepper.decrement(printerNumInput);
        } else if (id == R.id.etLanguage) {
            showLanguageDialog();
        } else if (id == R.id.btnPreview) {
            // validate user input
            if (validateAndSave()) {
                activity.finishSettings();
            }

        } else if (id == R.id.marginTopAdd) {
            QuantityStepper.increment(marginTopInput);

        } else if (id == R.id.marginTopSubtract) {
            QuantityStepper.decrement(marginTopInput);

        } else if (id == R.id.marginBottomAdd) {
            QuantityStepper.increment(marginBottomInput);

        } else if (id == R.id.marginBottomSubtract) {
            QuantityStepper.decrement(marginBottomInput);

        } else if (id == R.id.marginLeftAdd) {
            QuantityStepper.increment(marginLeftInput);

        } else if (id == R.id.marginLeftSubtract) {
            QuantityStepper.decrement(marginLeftInput);

        } else if (id == R.id.marginRightAdd) {
            QuantityStepper.increment(marginRightInput);

        } else if (id == R.id.marginRightSubtract) {
            QuantityStepper.decrement(marginRightInput);

        } else if (id == R.id.btnSave) {
            // validate user input
            if (validateAndSave()) {
                settingsSaver.saveLayout(printerSetting);
            }

        }
    }






    /**
     * Select available language.
     */
    private void showLanguageDialog() {
        // Finds the current language's index in R.array.langValue; if no value matches, including
        // a null lang, the dialog preselects index 0.
        String lang = printerSetting.getLang();
        // langName and values are parallel arrays, so the chosen index must mean the same language
        // in both.
        final String[] langName = resources.getStringArray(R.array.lang);
        final String[] values = resources.getStringArray(R.array.langValue);
        int selected = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(lang)) {
                selected = i;
                break;
            }
        }

        SingleChoiceDialog2 languageDialog = new SingleChoiceDialog2(this.activity, langName, selected);
        languageDialog.setTitle(R.string.prefLangTitle);
        languageDialog.setOnChoiceSelectedListener(new ChoiceBaseDialog.OnChoiceSelectedListener<Integer>() {
            @Override
            public void onChoiceSelected(Integer selected) {
                // The chosen value goes into printerSetting right away, without validation, and
                // the field shows the matching display name.
                String lang = values[selected];
                printerSetting.setLang(lang);
                String name = langName[selected];
                languageInput.setText(name);

            }
        });
        languageDialog.show();

    }

    /**
     * Save the UI inputs and the settings map to the printer setting
     */
    void saveSettings() {
        // Copies the fields into printerSetting and then lets IdListSerializer store the chip and
        // checkbox flags from settingsMap.
        printerSetting.setFontSize(NumberParser.parseInt(fontSizeInput.getText().toString()));
        printerSetting.setPrintNum(NumberParser.parseInt(printerNumInput.getText().toString()));

        String marginTopStr = marginTopInput.getText().toString();
        String marginBottomStr = marginBottomInput.getText().toString();
        String marginLeftStr = marginLeftInput.getText().toString();
        String marginRightStr = marginRightInput.getText().toString();
        printerSetting.setMarginTop(NumberParser.parseMargin(marginTopStr));
        printerSetting.setMarginBottom(NumberParser.parseMargin(marginBottomStr));
        printerSetting.setMarginLeft(NumberParser.parseMargin(marginLeftStr));
        printerSetting.setMarginRight(NumberParser.parseMargin(marginRightStr));
        IdListSerializer.save(settingsMap, printerSetting);
    }

    /**
     * Fill in views with values from the printer setting and build the settings map
     */
    void populateViews() {
        // Appending "" turns each number into text for the EditText.
        fontSizeInput.setText(printerSetting.getFontSize() + "");
        printerNumInput.setText(printerSetting.getPrintNum() + "");
        marginTopInput.setText(printerSetting.getMarginTop() + "");
        marginBottomInput.setText(printerSetting.getMarginBottom() + "");
        marginLeftInput.setText(printerSetting.getMarginLeft() + "");
        marginRightInput.setText(printerSetting.getMarginRight() + "");
        // The stored language is parsed as an int and passed to LanguageUtils to get the name
        // shown in the field.
        String lang = LanguageUtils.getLanguageName(activity, NumberParser.parseInt(printerSetting.getLang()));

        languageInput.setText(lang);
        // Replaces the map on every call, so toggles not yet saved are discarded when the views
        // are refreshed.
        settingsMap = IdListSerializer.toMap(printerSetting);
    }

    /**
     * Validate user inputs.
     *
     * @return validation result
     */

    boolean validateInputs() {
        // Checks run in field order and stop at the first failure, which sets an error on that
        // field, focuses it and returns false; fields that pass have their errors cleared.
        String printFontSizeStr = fontSizeInput.getText().toString();
        if (TextUtils.isEmpty(printFontSizeStr)) {
            fontSizeInput.setError(getString(R.string.errorEmpty));
            fontSizeInput.requestFocus();
            return false;
        }
        int fontSize = NumberParser.parseInt(printFontSizeStr);
        // The accepted font size is 18 to 58 inclusive; for example, 17 or 59 is rejected.
        if (fontSize > 58 || fontSize < 18) {
            fontSizeInput.setError(getString(R.string.errorLimitPrinterFontSize));
            fontSizeInput.requestFocus();
            return false;
        }
        // A valid font size is written into printerSetting here, even if a later field fails.
        printerSetting.setFontSize(fontSize);
        fontSizeInput.setError(null);

        String printNumStr = printerNumInput.getText().toString();
        if (TextUtils.isEmpty(printNumStr)) {
            printerNumInput.setError(getString(R.string.errorEmpty));
            printerNumInput.requestFocus();
            return false;
        } else if (NumberParser.parseInt(printNumStr) == 0) {
            printerNumInput.setError(getString(R.string.errorZero));
            printerNumInput.requestFocus();
            return false;
        } else if (NumberParser.parseInt(printNumStr) > 6) {
            printerNumInput.setError(getString(R.string.errorMaxPrintNum));
            printerNumInput.requestFocus();
            return false;
        } else {
            printerNumInput.setError(null);
        }

        String marginLeft = marginLeftInput.getText().toString();
        // For example, with maxMargin 20 a left margin of 25 fails and the message is formatted
        // with 20; the top and bottom margins are not range-checked here.
        if (NumberParser.parseInt(marginLeft) > maxMargin) {
            marginLeftInput.setError(String.format(getString(R.string.errorLargerThan), maxMargin));
            marginLeftInput.requestFocus();
            return false;
        } else {
            marginLeftInput.setError(null);
        }

        String marginRight = marginRightInput.getText().toString();
        if (NumberParser.parseInt(marginRight) > maxMargin) {
            marginRightInput.setError(String.format(getString(R.string.errorLargerThan), maxMargin));
            marginRightInput.requestFocus();
            return false;
        } else {
            marginRightInput.setError(null);
        }
        return true;
    }

}
