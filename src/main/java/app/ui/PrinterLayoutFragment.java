/*
 * Builds the kitchen-print layout settings screen on top of the base fragment's numeric fields. It
 * hides the header and footer rows, shows the separate-item and language rows, and adds one chip
 * per print field from a string array. Each chip toggles a boolean in the shared settingsMap under
 * the key at the same index. populateViews must call super.populateViews first, because that call
 * rebuilds settingsMap from the printer setting before the chips read it. When the activity
 * reports separate-item mode, populating the views immediately validates, saves and finishes the
 * settings.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.dormevo.ixvovex.server.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import helper.FeatureFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PrinterLayoutFragment extends PrinterSettingBaseFragment {


    /**
     * Removes every element equal to item, going through the iterator so that removing during the
     * walk does not throw ConcurrentModificationException; an absent item leaves the list
     * unchanged.
     */
    private void removeItem(List<String> list, String item) {
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            if (s.equals(item)) {
                iterator.remove();
            }
        }
    }

    @Override
    protected boolean validateAndSave() {
        // Saving happens only after every field passes validation, so a rejected input leaves
        // printerSetting's margins, print count and the map untouched.
        boolean isValid = validateInputs();
        if (isValid) {
            saveSettings();
            return true;
        }
        return false;
    }

    @Override
    public void refreshData() {
        populateViews();
    }

    @Override
    void populateViews() {
        super.populateViews();

        ChipGroup chipGroup = rootView.findViewById(R.id.chipGroupShowField);
        rootView.findViewById(R.id.printHeaderLayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.printFooterLayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_separate_item).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.printerLangLayout).setVisibility(View.VISIBLE);


        // Keys are paired with the labels of R.array.kitchenPrintField by position, so both must
        // stay in the same order.
        final List<String> keys = new ArrayList<>(Arrays.asList(
                "displayTableName", "displayGuestNumber",
                "displayOrderNumber", "displayCustomerName",
                "displayCustomerDetail", "displayStaffName",
                "displayOrderTime", "displayKitchenAmount",
                "displayBothName"));

        final List<String> fieldName = Arrays.asList(resources.getStringArray(R.array.kitchenPrintField));
        List<String> data = new ArrayList<>(fieldName);

        // When feature 1029 is disabled or permission 1029/1 is missing, the barcode label is
        // dropped from the chip texts.
        if (FeatureFlags.isDisabled(1029) || !permissions.hasPermission(1029, 1)) {
            removeItem(keys, "displayBarcode");
            removeItem(data, getString(R.string.displayBarCode));
        }

        List<Boolean> values = new ArrayList<>();
        // Every key must be present in settingsMap, because the null returned for a missing key
        // fails when it is unboxed in setChecked.
        for (String key : keys) {
            values.add(settingsMap.get(key));
        }


        LayoutInflater inflater = LayoutInflater.from(activity);
        chipGroup.removeAllViews();
        // The loop runs over the labels, so values must hold at least as many entries as data.
        for (int i = 0; i < data.size(); i++) {
            final Chip chip = (Chip) inflater.inflate(R.layout.adapter_chip, chipGroup, false);
            String dataStr = data.get(i);
            chip.setText(dataStr);
            Boolean value = values.get(i);
            chip.setChecked(value);
            // The final copy of i lets the listener look up the key for this chip.
            final int index = i;
            chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes into the current settingsMap, so the toggle is kept only until the
                    // next populateViews replaces the map.
                    settingsMap.put(keys.get(index), chip.isChecked());
                }
            });
            chipGroup.addView(chip);
        }

        separateItemCheck.setChecked(settingsMap.get("displayPrintSeparate"));
        separateItemCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsMap.put("displayPrintSeparate", isChecked);
            }
        });
        // In separate-item mode the screen is not left open for editing: it validates, saves and
        // finishes as soon as the views are filled.
        if (activity.isSeparateItemEnabled()) {
            if (validateAndSave()) {
                activity.finishSettings();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setTitle(getString(R.string.lbPrinterLayout));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
