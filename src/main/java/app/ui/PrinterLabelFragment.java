/*
 * Printer settings screen for labels: populateViews hides the header, footer, field chips and
 * print-number sections and keeps the language section visible. In auto-save mode it also
 * validates and saves immediately, notifying the activity on success.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import com.dormevo.ixvovex.server.R;

public class PrinterLabelFragment extends PrinterSettingBaseFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the same title string as the receipt field and basic layout screens.
        activity.setTitle(getString(R.string.lbPrinterLayout));
    }

    @Override
    protected boolean validateAndSave() {
        // Check if all the values are correct
        if (validateInputs()) {
            // Update the printer settings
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
        rootView.findViewById(R.id.printHeaderLayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.printFooterLayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.tvLabelShowField).setVisibility(View.GONE);
        rootView.findViewById(R.id.chipGroupShowField).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_print_num).setVisibility(View.GONE);
        rootView.findViewById(R.id.printerLangLayout).setVisibility(View.VISIBLE);
        // Auto-save path: onSettingSaved is called only when validation passed and the settings
        // were saved.
        if (activity.isAutoSave()) {
            if (validateAndSave()) {
                activity.onSettingSaved();
            }
        }
    }
}
