/*
 * Edits a USB printer's settings inside SettingPrinterActivity. bindViews fills the name from
 * printerSetting and shows a default port label when any USB device is connected. It also
 * registers a receiver that clears or refills that label on detach or attach, stores the device
 * name for some printer types and requests permission. validateInputs checks the name, the port
 * label and the init command before deferring to the parent. applySettings writes back the name,
 * and onDestroy unregisters the receiver.
 */
package com.dormevo.ixvovex.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dormevo.ixvovex.SettingPrinterActivity;
import com.dormevo.ixvovex.server.R;

import dialog.ErrorDialog;
import dialog.MessageDialog;

/**
 * USB printer setting.
 */
public class UsbPrinterFragment extends SettingsBaseFragment {

    /**
     * Set by a cast in onAttach, so any other host activity throws ClassCastException.
     */
    private SettingPrinterActivity settingActivity;

    private UsbManager usbManager;

    private BroadcastReceiver usbReceiver;

    private EditText printNameText;
    private EditText usbPrinterText;

    /**
     * Checks are done in order: name, USB port, then the init command field. The first failure stops the
     * check and focuses or reports that field.
     */
    @Override
    public boolean validateInputs() {
        String printName = printNameText.getText().toString();
        if (TextUtils.isEmpty(printName)) {
            printNameText.setError(getString(R.string.errorEmpty));
            printNameText.requestFocus();
            return false;
        }
        printNameText.setError(null);
        // The port field is only ever filled with the default label or cleared by this fragment,
        // so an empty value means no device was seen.
        String port = usbPrinterText.getText().toString();
        if (TextUtils.isEmpty(port)) {
            MessageDialog messageDialog = new ErrorDialog(settingActivity);
            messageDialog.setMessage(R.string.errorUsbPrinter);
            messageDialog.show();
            return false;
        }
        String initCommand = initialEdit.getText().toString();
        if (TextUtils.isEmpty(initCommand)) {
            initialEdit.setError(getString(R.string.errorEmpty));
            initialEdit.requestFocus();
            return false;
        }
        initialEdit.setError(null);
        // The parent's checks run only after all three fields pass.
        return super.validateInputs();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The manager must exist before bindViews, which reads the device list and registers the
        // receiver.
        usbManager = (UsbManager) settingActivity.getSystemService(Context.USB_SERVICE);
        bindViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.settingActivity = (SettingPrinterActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The rootView field is read later by bindViews.
        rootView = inflater.inflate(R.layout.fragment_printer_usb, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is only created in bindViews, so it can be null if that never ran.
        if (usbReceiver != null) {
            settingActivity.unregisterReceiver(usbReceiver);
        }
    }

    @Override
    public void bindViews() {
        printNameText = rootView.findViewById(R.id.printName);
        printNameText.setText(printerSetting.getPrinterName());
        usbPrinterText = rootView.findViewById(R.id.usbPrinter);

        // Any connected USB device, not only a printer, fills the label.
        if (usbManager.getDeviceList().size() > 0) {
            usbPrinterText.setText(R.string.lbSubPrinterDefault);
        }
        usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        // Clearing the label makes validateInputs reject the port until a device
                        // is attached again.
                        usbPrinterText.setText("");
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        int printerType = printerSetting.getPrinterType();
                        // Only these three printer type codes store the device's name; for other
                        // types the label is still set.
                        if (21 == printerType || 11 == printerType || 51 == printerType) {
                            printerSetting.setUsbName(device.getDeviceName());
                        }
                        usbPrinterText.setText(R.string.lbSubPrinterDefault);
                        if (!usbManager.hasPermission(device)) {
                            // The broadcast uses the same custom action this receiver listens for.
                            // FLAG_IMMUTABLE meets the Android 12+ rule that every PendingIntent
                            // declare its mutability.
                            PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(settingActivity, 0,
                                    new Intent("com.dormevo.ixvovex.USB_PERMISSION"),
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            usbManager.requestPermission(device, usbPermissionIntent);
                        }
                    }

                }

                if ("com.dormevo.ixvovex.USB_PERMISSION".equals(action)) {
                    synchronized (this) {
                        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    }
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("com.dormevo.ixvovex.USB_PERMISSION");

        // On API 33 and above, registering a runtime receiver for non-system broadcasts needs an
        // explicit export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            settingActivity.registerReceiver(usbReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            settingActivity.registerReceiver(usbReceiver, filter);
        }


        // The parent's binding runs after this fragment's fields and receiver are set up.
        super.bindViews();
    }

    @Override
    protected void applySettings() {
        super.applySettings();
        // The name is applied after the parent's settings, so this value is the one kept.
        printerSetting.setPrinterName(printNameText.getText().toString());
    }
}
