/*
 * Edits receipt printer settings: header and footer text plus a set of on/off display fields shown
 * as chips. populateViews looks up the views and fills the text inputs, then initFieldState loads
 * the stored switches, the label array and the key list, and one chip is built per label; each
 * chip toggle writes into fieldSwitches, and saveSettings copies those switches into
 * printerSetting. Keys and labels are matched purely by position, and the tax and tip entries are
 * dropped from both when the company has those features off. When the host activity is in
 * auto-save mode, populating also validates and saves at once.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dormevo.ixvovex.SettingPrinterActivity;
import com.dormevo.ixvovex.server.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import printer.PrinterFieldUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrinterFieldFragment extends PrinterSettingBaseFragment {

    private EditText headerInput;
    private EditText footerInput;
    private ChipGroup fieldChipGroup;

    private SettingPrinterActivity printerActivity;

    /**
     * Stored on/off state per display key, read from printerSetting and updated by the chip
     * listeners.
     */
    private Map<String, Boolean> fieldSwitches;
    /**
     * Chip labels from the receiptPrintField resource array; must be in the same order as the keys
     * in visibleFieldKeys.
     */
    private List<String> fieldLabels;
    private List<String> visibleFieldKeys;

    private List<String> loadReceiptFields() {
        return new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.receiptPrintField)));
    }

    /**
     * Key order here must match the label resource order, since populateViews pairs them by index;
     * this method also trims fieldLabels, so fieldLabels must be loaded first.
     */
    private List<String> defaultVisibleFields() {
        List<String> keys = new ArrayList<>(Arrays.asList(
                "displayCustomer",
                "displayTableName",
                "displayGuestNumber",
                "displayInvoiceNumber",
                "displayOrderNumber",
                "displayStaffName",
                "displayOrderTime",
                "displayTaxNumber",
                "displaySequenceOrder",
                "displayItemZeroPrice",
                "displaySinglePrice",
                "displayItemQty",
                "displayQtyBeforeItem",
                "displayKitchenNote",
                "displayTotalQty",
                "displayTipGuide",
                "displayBarcode"
        ));

        // Keys and labels are removed together so that their indices stay aligned
        if (!company.isTaxEnable()) {
            removeField(keys, "displayTaxNumber");
            // The tax key pairs with the displayTaxNumber string and the tip key with
            // displayEnableTip; a label is removed only if it equals that resource text exactly.
            removeField(fieldLabels, getString(R.string.displayTaxNumber));
        }
        if (!company.isGratuityEnable()) {
            removeField(keys, "displayTipGuide");
            removeField(fieldLabels, getString(R.string.displayEnableTip));
        }
        return keys;
    }

    private void initFieldState() {
        // Order matters: fieldLabels must exist before defaultVisibleFields runs, because that
        // method removes entries from it.
        fieldSwitches = PrinterFieldUtil.getDisplayFields(printerSetting);
        fieldLabels = loadReceiptFields();
        visibleFieldKeys = defaultVisibleFields();
    }

    /**
     * Removes only the first match and leaves the list unchanged when there is none.
     */
    private void removeField(List<String> list, String fieldToRemove) {
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (fieldToRemove.equals(iterator.next())) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    protected boolean validateAndSave() {
        // Settings are saved only when validation passes; the result tells callers whether the
        // save happened.
        boolean isValid = validateInputs();

        if (isValid) {
            saveSettings();
        }
        return isValid;
    }

    @Override
    public void refreshData() {
        populateViews();
    }

    @Override
    void saveSettings() {
        // Base fields are saved first, then the receipt-specific text and display switches.
        super.saveSettings();
        printerSetting.setHeader(headerInput.getText().toString());
        printerSetting.setFooter(footerInput.getText().toString());

        printerSetting.setDisplayTableName(fieldSwitches.get("displayTableName"));
        printerSetting.setDisplayGuestNumber(fieldSwitches.get("displayGuestNumber"));
        printerSetting.setDisplayOrderNumber(fieldSwitches.get("displayOrderNumber"));
        // Tip and tax switches are written only when the feature is on, since their chips are not
        // created otherwise and the stored value stays as it was.
        if (company.isGratuityEnable()) {
            printerSetting.setEnableTipGuide(fieldSwitches.get("displayTipGuide"));
        }
        printerSetting.setDisplayInvoiceNumber(fieldSwitches.get("displayInvoiceNumber"));
        printerSetting.setDisplayStaffName(fieldSwitches.get("displayStaffName"));
        printerSetting.setDisplayOrderTime(fieldSwitches.get("displayOrderTime"));
        if (company.isTaxEnable()) {
            printerSetting.setDisplayTaxNumber(fieldSwitches.get("displayTaxNumber"));
        }
        printerSetting.setDisplayCustomer(fieldSwitches.get("displayCustomer"));
        printerSetting.setDisplayBarCode(fieldSwitches.get("displayBarcode"));
        printerSetting.setDisplayItemZeroPrice(fieldSwitches.get("displayItemZeroPrice"));
        printerSetting.setDisplayKitchenNote(fieldSwitches.get("displayKitchenNote"));
        printerSetting.setDisplaySequence(fieldSwitches.get("displaySequenceOrder"));
        printerSetting.setDisplayItemQty(fieldSwitches.get("displayItemQty"));
        printerSetting.setDisplayTotalQty(fieldSwitches.get("displayTotalQty"));
        printerSetting.setDisplaySinglePrice(fieldSwitches.get("displaySinglePrice"));
        printerSetting.setDisplayQtyBeforeItem(fieldSwitches.get("displayQtyBeforeItem"));
    }

    @Override
    void populateViews() {
        super.populateViews();
        initViews();
        headerInput.setText(printerSetting.getHeader());
        footerInput.setText(printerSetting.getFooter());
        // Reloaded on each populate, so unsaved chip changes are replaced by the stored settings.
        initFieldState();
        List<Boolean> enableList = new ArrayList<>();
        // Every visible key needs an entry in fieldSwitches, since its Boolean is unboxed by
        // setChecked below.
        for (String key : visibleFieldKeys) {
            enableList.add(fieldSwitches.get(key));
        }
        LayoutInflater inflater = LayoutInflater.from(printerActivity);
        // Cleared first so repeated refreshes don't stack duplicate chips.
        fieldChipGroup.removeAllViews();
        for (int i = 0; i < fieldLabels.size(); i++) {
            final Chip chip = (Chip) inflater
                    .inflate(R.layout.adapter_chip, fieldChipGroup, false);
            chip.setText(fieldLabels.get(i));
            chip.setChecked(enableList.get(i));
            // The captured index links the chip to its key; e.g. with tax disabled, position 7
            // maps to displaySequenceOrder instead of displayTaxNumber.
            final int position = i;
            chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isSelected) {
                    // Only updates the in-memory map; nothing is persisted until saveSettings
                    // runs.
                    fieldSwitches.put(visibleFieldKeys.get(position), chip.isChecked());
                }
            });
            fieldChipGroup.addView(chip);
        }
        // In auto-save mode the settings are validated and saved right after populating, and the
        // activity is told only on success.
        if (printerActivity.isAutoSave()) {
            if (validateAndSave()) {
                printerActivity.onSettingSaved();
            }
        }
    }

    private void initViews() {
        headerInput = rootView.findViewById(R.id.printHeader);
        footerInput = rootView.findViewById(R.id.printFooter);
        fieldChipGroup = rootView.findViewById(R.id.chipGroupShowField);
        rootView.findViewById(R.id.printHeaderLayout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.printFooterLayout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.printerLangLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        printerActivity.setTitle(getString(R.string.lbPrinterLayout));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cast host used as the chip inflater context and for the title and auto-save checks.
        printerActivity = (SettingPrinterActivity) activity;
    }
}
