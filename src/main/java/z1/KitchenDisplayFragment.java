/*
 * Lists kitchen displays as preferences built in code rather than from XML. On each resume the
 * activity's presenter is fetched and asked to load the displays, and showKitchenDisplays rebuilds
 * the rows from the list it is given. A tap opens a dialog that writes the new name and address
 * into the same KitchenDisplay and passes it with its row to saveKitchenDisplay. bindPreference
 * can be called again on a row to show changed values.
 */
package z1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.dormevo.ixvovex.DeviceActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.KitchenDisplay;

import java.util.List;

import a2.DevicePresenter;

/** The kitchen displays: a tap edits a display's name and address. */
public class KitchenDisplayFragment extends PreferenceFragmentCompat {

    /**
     * Fetched from the activity on every resume and used by edit to save.
     */
    private DevicePresenter presenter;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The screen starts empty, and rows are added only by showKitchenDisplays.
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(requireContext()));
    }

    /** The activity's presenter exists only once its onCreate is over, which a restored fragment precedes. */
    @Override
    public void onResume() {
        super.onResume();
        presenter = ((DeviceActivity) requireActivity()).getPresenter();
        presenter.loadKitchenDisplays();
    }

    public void showKitchenDisplays(List<KitchenDisplay> displays) {
        PreferenceScreen screen = getPreferenceScreen();
        // Clearing first makes a repeated load replace the rows rather than append to them.
        screen.removeAll();
        for (KitchenDisplay kd : displays) {
            Preference pref = new Preference(requireContext());
            pref.setKey("kitchenDisplay" + kd.getId());
            bindPreference(pref, kd);
            // The lambda captures this display object, so the dialog edits the same instance the
            // row was built from.
            pref.setOnPreferenceClickListener(p -> {
                edit(p, kd);
                return true;
            });
            screen.addPreference(pref);
        }
    }

    public void bindPreference(Preference pref, KitchenDisplay kd) {
        pref.setTitle(kd.getName());
        // An empty address shows as not set. getIp must return a non-null value here.
        pref.setSummary(kd.getIp().isEmpty() ? getString(R.string.lbNotSet) : kd.getIp());
    }

    private void edit(Preference pref, KitchenDisplay kd) {
        // Inflated with no parent, because setView attaches it to the dialog.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_kitchen_display, null);
        EditText name = view.findViewById(R.id.etName);
        EditText ip = view.findViewById(R.id.etIp);
        name.setText(kd.getName());
        ip.setText(kd.getIp());
        new AlertDialog.Builder(requireContext()).setTitle(R.string.titleKitchenDisplay).setView(view)
                .setPositiveButton(R.string.btnSave, (d, which) -> {
                    // Both fields are trimmed and written into the display before saving. Cancel
                    // leaves the display unchanged.
                    kd.setName(name.getText().toString().trim());
                    kd.setIp(ip.getText().toString().trim());
                    presenter.saveKitchenDisplay(pref, kd);
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
