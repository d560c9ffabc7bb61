/*
 * Builds the payment gateway list in code, with no XML. Each gateway becomes one row summarising
 * its type, on/off state and default flag. An "add" row sits at the end. Tapping any row opens an
 * editor dialog. Saving copies the fields into the gateway, passes it to
 * PaymentGatewayService.save and rebuilds the whole list from the service.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.PaymentGateway;

import service.PaymentGatewayService;

/** The payment terminal settings: the payment gateways, each with its name, type, register id, switch and default. */
public class PaymentGatewayFragment extends PreferenceFragmentCompat {

    private PaymentGatewayService service;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        service = new PaymentGatewayService(requireContext());
        // The screen is created empty here and filled by showGateways, which is also called again
        // after every save.
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(requireContext()));
        showGateways();
    }

    private void showGateways() {
        PreferenceScreen screen = getPreferenceScreen();
        // Clearing first keeps a rebuild from duplicating rows.
        screen.removeAll();
        String[] types = getResources().getStringArray(R.array.paymentGatewayTypes);
        for (PaymentGateway gateway : service.getPaymentGateways()) {
            Preference pref = new Preference(requireContext());
            pref.setTitle(gateway.getName());
            // The gateway's type is used as an index into paymentGatewayTypes, so it must lie
            // within that array. For type 1, enabled and default, the summary reads types[1], then
            // the enable label, then the default label, joined by " · ".
            pref.setSummary(types[gateway.getType()] + " · " + getString(gateway.isEnable() ? R.string.enable : R.string.disable)
                    + (gateway.isDefaultGateway() ? " · " + getString(R.string.lbDefaultGateway) : ""));
            pref.setOnPreferenceClickListener(p -> {
                edit(gateway);
                return true;
            });
            screen.addPreference(pref);
        }
        Preference add = new Preference(requireContext());
        add.setKey("addGateway");
        add.setTitle(R.string.btnAddGateway);
        add.setOnPreferenceClickListener(p -> {
            // A new, empty gateway goes through the same editor and save path as an existing one.
            edit(new PaymentGateway());
            return true;
        });
        screen.addPreference(add);
    }

    private void edit(PaymentGateway gateway) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_payment_gateway, null);
        EditText name = view.findViewById(R.id.etName);
        Spinner type = view.findViewById(R.id.spType);
        EditText registerId = view.findViewById(R.id.etRegisterId);
        CheckBox enable = view.findViewById(R.id.cbEnable);
        CheckBox isDefault = view.findViewById(R.id.cbDefault);
        name.setText(gateway.getName());
        type.setSelection(gateway.getType());
        registerId.setText(gateway.getRegisterId());
        enable.setChecked(gateway.isEnable());
        isDefault.setChecked(gateway.isDefaultGateway());
        // The save button gets a null listener here and its real listener below. That way a failed
        // check does not close the dialog.
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setTitle(R.string.categoryTerminal).setView(view)
                .setPositiveButton(R.string.btnSave, null)
                .setNegativeButton(android.R.string.cancel, null).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // An empty or blank name shows an error on the field, and the dialog stays open.
            if (TextUtils.isEmpty(name.getText().toString().trim())) {
                name.setError(getString(R.string.errorEmpty));
                return;
            }
            gateway.setName(name.getText().toString().trim());
            // The spinner position is stored as the type, the same index the summary uses for its
            // label.
            gateway.setType(type.getSelectedItemPosition());
            gateway.setRegisterId(registerId.getText().toString().trim());
            gateway.setEnable(enable.isChecked());
            gateway.setDefaultGateway(isDefault.isChecked());
            service.save(gateway);
            dialog.dismiss();
            // The list is rebuilt so the new or changed gateway appears with its updated summary.
            showGateways();
        });
    }
}
