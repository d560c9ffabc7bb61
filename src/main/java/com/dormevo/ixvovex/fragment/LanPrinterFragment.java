/*
 * Edits the name, IP address and port of a network printer on top of the shared printer setting
 * screen. The views are bound once the activity exists and are filled from printerSetting.
 * validateInputs checks them before the base's checks, and applySettings writes them back after
 * the base's own settings.
 */
package com.dormevo.ixvovex.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dormevo.ixvovex.server.R;

import util.NumberParser;

/** Network (LAN) printer setting: the printer's name, address and port. */
public class LanPrinterFragment extends SettingsBaseFragment {

    private EditText printNameText;
    private EditText ipText;
    private EditText portText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the base's field; bindViews reads its views from it.
        rootView = inflater.inflate(R.layout.fragment_printer_lan, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
    }

    @Override
    void bindViews() {
        printNameText = rootView.findViewById(R.id.printName);
        ipText = rootView.findViewById(R.id.etIp);
        portText = rootView.findViewById(R.id.etPort);
        printNameText.setText(printerSetting.getPrinterName());
        ipText.setText(printerSetting.getIp());
        portText.setText(String.valueOf(printerSetting.getPort()));
        // The base binds its own views after the three fields are filled; the network text is then
        // updated.
        super.bindViews();
        updateNetworkText();
    }

    @Override
    boolean validateInputs() {
        // Errors from an earlier attempt are cleared first. The checks then stop at the first
        // failing field, which gets the error and the focus.
        printNameText.setError(null);
        ipText.setError(null);
        portText.setError(null);
        if (TextUtils.isEmpty(printNameText.getText().toString())) {
            printNameText.setError(getString(R.string.errorEmpty));
            printNameText.requestFocus();
            return false;
        }
        // Only text matching an IP address passes, so a host name is rejected.
        if (!Patterns.IP_ADDRESS.matcher(ipText.getText().toString()).matches()) {
            ipText.setError(getString(R.string.errorIpAddress));
            ipText.requestFocus();
            return false;
        }
        int port = NumberParser.parseInt(portText.getText().toString());
        // Valid ports are 1 to 65535, so 9100 passes while 0 or 70000 sets the port error.
        if (port < 1 || port > 65535) {
            portText.setError(getString(R.string.errorPort));
            portText.requestFocus();
            return false;
        }
        // The base checks run only when all three fields pass.
        return super.validateInputs();
    }

    @Override
    public void onClick(View v) {
        // A test print goes over the network, which must be up first.
        if (v.getId() == R.id.btnTestConnect && !checkLanReady()) {
            return;
        }
        super.onClick(v);
    }

    @Override
    void applySettings() {
        // The base settings are applied first, then the three fields are written; the port is
        // parsed the same way as in validateInputs.
        super.applySettings();
        printerSetting.setPrinterName(printNameText.getText().toString());
        printerSetting.setIp(ipText.getText().toString());
        printerSetting.setPort(NumberParser.parseInt(portText.getText().toString()));
    }
}
