/*
 * Basic printer layout screen: onActivityCreated sets the title and hides the header, footer,
 * language and field-label sections, and refreshData defers to the base populateViews.
 * validateAndSave saves only after validateInputs passes and reports whether it did.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import com.dormevo.ixvovex.server.R;

public class PrinterLayoutBasicFragment extends PrinterSettingBaseFragment {

    @Override
    public boolean validateAndSave() {
        if (validateInputs()) {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setTitle(getString(R.string.lbPrinterLayout));
        // These sections are hidden only here, once; repopulating through refreshData does not
        // reapply these visibility changes.
        rootView.findViewById(R.id.printHeaderLayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.printFooterLayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.printerLangLayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.tvLabelShowField).setVisibility(View.GONE);
    }
}
