/*
 * Lets the user edit one POSPrinterSetting, which arrives in the fragment arguments under
 * "bundlePrinter", and then test, preview or save it through the host SettingPrinterActivity's
 * PrinterService. onAttach stores the host and onCreate reads the setting. Both must run before
 * bindViews or onActivityCreated, because those dereference activity and printerSetting. bindViews
 * needs rootView to already hold the inflated layout; it finds the widgets and attaches listeners
 * that write each change straight into the shared printerSetting. Test, preview and save clicks
 * first call validateAndSave, which checks the fields and copies the edited text into the setting.
 * The enable switch also keeps per-printer flags and their total in posSettings.
 */
package com.dormevo.ixvovex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import adapter.NamedArrayAdapter;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.ixvovex.SettingPrinterActivity;
import com.dormevo.ixvovex.server.R;
import common.ErrorLogger;
import common.IndexUtils;
import common.NumberRangeFilter;
import dialog.ConfirmDialog;
import helper.ActivityNavigator;
import helper.OrderHelper;
import service.PrinterService;
import tools.LanUtils;
import util.NetworkUtils;
import util.NumberParser;
import util.QuantityStepper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class PrinterSettingFragment extends BaseFragment {

	/**
	 * Static, so every instance of this fragment shares it; it holds the stored count of enabled
	 * per-printer flags and is recomputed whenever the enable switch changes.
	 */
	private static int wifiCount;
	private SettingPrinterActivity activity;
	private PrinterService printService;
	private Order order;
	private List<OrderItem> orderItems;

	/**
	 * Parallel to typeNames: a spinner position indexes both arrays, so the two resource arrays
	 * must have the same length and order.
	 */
	private int[] typeValues;
	private String[] typeNames;

	private Spinner connectionTypeSpinner;

	private ImageButton widthAddButton;
	private ImageButton widthSubtractButton;
	private ImageButton heightAddButton;
	private ImageButton heightSubtractButton;

	private CheckBox beepCheckBox;
	private CheckBox drawerCheckBox;
	private CheckBox rasterCheckBox;
	private SwitchCompat enableSwitch;
	private SwitchCompat labelFormatSwitch;

	private Button saveButton;
	private Button previewButton;
	private Button testConnectButton;

	/**
	 * Feature key that must be installed before an enabled printer is saved; stays null when
	 * neither the print type nor the id matches a branch in resolveFeature.
	 */
	private String printerFeature;

	private EditText paperWidthEdit;
	View rootView;
	/**
	 * Read from the fragment arguments in onCreate and changed in place by every listener and by
	 * applySettings, so it is the state that save, preview and test print see.
	 */
	POSPrinterSetting printerSetting;
	/**
	 * Refreshed by updateNetworkText; holds the fallback default address when the device address
	 * is unknown.
	 */
	String ipAddress;
	private TextView networkTextView;
	private EditText paperHeightEdit;
	private EditText cutEdit;
	EditText initialEdit;
	private EditText drawerEdit;
	private EditText beepEdit;

	/**
	 * Print type is checked before id, so a setting with print type 1 and id 21 gets the receipt
	 * feature, not the kitchen one; ids 21 to 26 and 30 matter only when the print type is not 1,
	 * 7 or 8.
	 */
	private void resolveFeature() {
		if (printerSetting.getPrintType() == 1) {
			printerFeature = "com.dormevo.ixvovex.feature.receipt";
		} else if (printerSetting.getPrintType() == 7) {
			printerFeature = "com.dormevo.ixvovex.feature.order";
		} else if (printerSetting.getPrintType() == 8) {
			printerFeature = "com.dormevo.ixvovex.feature.pickupprinter";
		} else if (printerSetting.getId() == 30) {
			printerFeature = "com.dormevo.ixvovex.feature.reportprinter";
		} else if (printerSetting.getId() == 21) {
			printerFeature = "com.dormevo.ixvovex.feature.kitchen";
		} else if (printerSetting.getId() == 22) {
			printerFeature = "com.dormevo.ixvovex.feature.kitchen2";
		} else if (printerSetting.getId() == 23) {
			printerFeature = "com.dormevo.ixvovex.feature.kitchen3";
		} else if (printerSetting.getId() == 24) {
			printerFeature = "com.dormevo.ixvovex.feature.kitchen4";
		} else if (printerSetting.getId() == 25) {
			printerFeature = "com.dormevo.ixvovex.feature.kitchen5";
		} else if (printerSetting.getId() == 26) {
			printerFeature = "com.dormevo.ixvovex.feature.bar";
		}
	}

	/**
	 * Passes a PrintJobAdapter to the system print framework with null attributes, so the print
	 * dialog starts from its own defaults; this path does no validation or saving.
	 */
	@SuppressLint("NewApi")
	private void printDocument() {
		PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
		String jobName = getString(R.string.dormevo_app_name) + "_print";
		PrintDocumentAdapter printAdapter = new PrintJobAdapter();
		printManager.print(jobName, printAdapter, null);
	}

	/**
	 * Ids 21 to 26 get the kitchen connection list, all other ids get the receipt list; the chosen
	 * pair of arrays also drives the index lookups below.
	 */
	private void setupConnectionSpinner() {
		if (printerSetting.getId() >= 21 && printerSetting.getId() <= 26) {
			typeNames = resources.getStringArray(R.array.printerTypeKitchenNames);
			typeValues = resources.getIntArray(R.array.printerTypeKitchenValues);
		} else {
			typeNames = resources.getStringArray(R.array.printerTypeReceiptNames);
			typeValues = resources.getIntArray(R.array.printerTypeReceiptValues);
		}
		connectionTypeSpinner = rootView.findViewById(R.id.spConnectionType);
		NamedArrayAdapter adapter = new NamedArrayAdapter(activity, typeNames);
		connectionTypeSpinner.setAdapter(adapter);
		connectionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The inequality check makes the selection that the spinner reports after the
				// initial setSelection a no-op, so opening the screen never resets the stored
				// paper width.
				int value = typeValues[position];
				if (value != printerSetting.getPrinterType()) {
					// Connection type 32 needs Bluetooth hardware; without it the spinner jumps
					// back to the stored type and the setting is left unchanged.
					if (value == 32
							&& !activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
						int index = IndexUtils.indexOf(typeValues, printerSetting.getPrinterType());
						connectionTypeSpinner.setSelection(index);
						Toast.makeText(activity, R.string.msgPrinterConnTypeBtError, Toast.LENGTH_LONG).show();
					} else {
						printerSetting.setPrinterType(value);
						// A connection change resets paper width: choosing 60, 61, 10, 11, 12, 20,
						// 21, 22 or 25 gives 72, and any other value, such as 30, gives 48. The
						// host then refreshes to show it.
						if (value == 60 || value == 61) {
							printerSetting.setPaperWidth(72);
						} else {
							if (value == 10
									|| value == 11
									|| value == 12
									|| value == 20
									|| value == 21
									|| value == 22
									|| value == 25) {
								printerSetting.setPaperWidth(72);
							} else {
								printerSetting.setPaperWidth(48);
							}
						}
						activity.refreshAfterChange();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Shows the stored connection type; it is set after the listener is attached, which the
		// inequality check in onItemSelected makes harmless.
		int index = IndexUtils.indexOf(typeValues, printerSetting.getPrinterType());
		connectionTypeSpinner.setSelection(index);
	}

	/**
	 * Starts by hiding the label switch and the paper height row, so only the print type 2 and 9
	 * branches can show height again. Print types not listed keep the layout defaults for every
	 * other row.
	 */
	private void updateFieldVisibility() {
		rootView.findViewById(R.id.cbLabelFormat).setVisibility(View.GONE);
		rootView.findViewById(R.id.layoutPaperHeight).setVisibility(View.GONE);
		if (printerSetting.getPrintType() == 1) {
			rootView.findViewById(R.id.beepCommLayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.isCbBeep).setVisibility(View.GONE);
			rootView.findViewById(R.id.drawerCommLayout).setVisibility(View.VISIBLE);
		} else if (printerSetting.getPrintType() == 3
				|| printerSetting.getPrintType() == 7
				|| printerSetting.getPrintType() == 8) {
			rootView.findViewById(R.id.beepCommLayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.isCbBeep).setVisibility(View.GONE);
			rootView.findViewById(R.id.drawerCommLayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.isCbDrawer).setVisibility(View.GONE);
		} else if (printerSetting.getPrintType() == 2) {
			rootView.findViewById(R.id.cbLabelFormat).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.drawerCommLayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.isCbDrawer).setVisibility(View.GONE);
			if (printerSetting.isLabelFormat()) {
				rootView.findViewById(R.id.layoutPaperHeight).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.beepCommLayout).setVisibility(View.GONE);
				rootView.findViewById(R.id.isCbBeep).setVisibility(View.GONE);
			} else {
				rootView.findViewById(R.id.layoutPaperHeight).setVisibility(View.GONE);
				rootView.findViewById(R.id.beepCommLayout).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.isCbBeep).setVisibility(View.VISIBLE);
			}
		} else if (printerSetting.getPrintType() == 9) {
			rootView.findViewById(R.id.layoutPaperWidth).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layoutPaperHeight).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.beepCommLayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.isCbBeep).setVisibility(View.GONE);
			rootView.findViewById(R.id.drawerCommLayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.isCbDrawer).setVisibility(View.GONE);
			rootView.findViewById(R.id.isCbBeep).setVisibility(View.GONE);
			rootView.findViewById(R.id.commCutLayout).setVisibility(View.GONE);
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which gets the error text and focus; for
	 * example a width of 20 fails before height is looked at. Height, beep and drawer are required
	 * only while their flags are set. This runs before applySettings clears the drawer flag, so a
	 * non-receipt printer with the drawer box ticked still needs drawer text.
	 */
	boolean validateInputs() {
		int paperWidth = NumberParser.parseInt(paperWidthEdit.getText().toString());
		if (paperWidth < 28) {
			paperWidthEdit.setError(getString(R.string.msgPaperWidth));
			paperWidthEdit.requestFocus();
			return false;
		} else {
			paperWidthEdit.setError(null);
		}
		if (printerSetting.isLabelFormat()) {
			if (TextUtils.isEmpty(paperHeightEdit.getText().toString())) {
				paperHeightEdit.setError(getString(R.string.errorEmpty));
				paperHeightEdit.requestFocus();
				return false;
			} else {
				paperHeightEdit.setError(null);
			}
		}

		if (printerSetting.isEnableBeep()) {
			if (TextUtils.isEmpty(beepEdit.getText().toString())) {
				beepEdit.setError(getString(R.string.errorEmpty));
				beepEdit.requestFocus();
				return false;
			} else {
				beepEdit.setError(null);
			}
		}
		if (printerSetting.isEnableDrawer()) {
			if (TextUtils.isEmpty(drawerEdit.getText().toString())) {
				drawerEdit.setError(getString(R.string.errorEmpty));
				drawerEdit.requestFocus();
				return false;
			} else {
				drawerEdit.setError(null);
			}
		}
		return true;
	}

	/**
	 * Loads the current order and its items, which test printing sends to the printer, and
	 * resolves the feature key once printerSetting is known.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity.setTitle(R.string.prefPrinterSettingTitle);
		printService = activity.getPrinterService();
		order = OrderHelper.getCurrentOrder(activity);
		orderItems = order.getOrderItems();
		resolveFeature();
		if (activity.isPreviewNeeded()) {
			activity.showPreview();
		}
	}

	/**
	 * The host must be a SettingPrinterActivity; any other activity fails this cast at attach
	 * time.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (SettingPrinterActivity) activity;
	}

	/**
	 * Test, preview and save all go through validateAndSave first, so the setting holds the edited
	 * text before it is printed, previewed or stored. The step buttons only change the text
	 * fields.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.paperWidthAdd) {
			QuantityStepper.increment(paperWidthEdit);
		} else if (id == R.id.paperWidthSubtract) {
			QuantityStepper.decrement(paperWidthEdit);
		} else if (id == R.id.paperHeightAdd) {
			QuantityStepper.increment(paperHeightEdit);
		} else if (id == R.id.paperHeightSubtract) {
			QuantityStepper.decrement(paperHeightEdit);
		} else if (id == R.id.btnTestConnect) {
			if (validateAndSave()) {
				printService.testPrint(activity, printerSetting, order, orderItems);
			}
		} else if (id == R.id.btnPrinterNames) {
			printDocument();
		} else if (id == R.id.btnPreview) {
			if (validateAndSave()) {
				activity.showPreview();
			}
		} else if (id == R.id.btnSave) {
			if (validateAndSave()) {
				// An enabled printer is saved only when its feature is installed; otherwise the
				// user is sent to install it and nothing is saved. A disabled printer is saved
				// only if the user confirms the dialog.
				if (printerSetting.isEnable()) {
					if (ActivityNavigator.isFeatureInstalled(printerFeature, activity, null)) {
						printService.savePrinter(printerSetting);
					} else {
						ActivityNavigator.promptInstall(activity, printerFeature);
					}
				} else {
					ConfirmDialog confirmDialog = new ConfirmDialog(activity);
					confirmDialog.setMessage(R.string.msgPrinterConfirmEnable);
					confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
						@Override
						public void onConfirm() {
							printService.savePrinter(printerSetting);
						}
					});
					confirmDialog.show();
				}
			}
		}
	}

	/**
	 * The arguments must carry the setting under "bundlePrinter"; without them printerSetting
	 * stays null and later calls that use it fail.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			printerSetting = bundle.getParcelable("bundlePrinter");
		}
	}

	/**
	 * Shows a long toast when the LAN is not ready and returns the same flag to the caller.
	 */
	boolean checkLanReady() {
		boolean flag = LanUtils.isLanReady(activity);
		if (!flag) {
			Toast.makeText(activity, R.string.lanMsgChecking, Toast.LENGTH_LONG).show();
		}
		return flag;
	}

	/**
	 * Settings are copied only after validation passes, so a failed check leaves printerSetting as
	 * the listeners last set it.
	 */
	boolean validateAndSave() {
		if (validateInputs()) {
			applySettings();
			return true;
		} else {
			return false;
		}
	}

	void updateNetworkText() {
		if (networkTextView != null) {
			String ssid;
			ipAddress = NetworkUtils.getIpAddress(activity);
			if (NetworkUtils.isUnknownAddress(ipAddress)) {
				ipAddress = NetworkUtils.getDefaultAddress();
				ssid = getString(R.string.lbNetwork);
			} else {
				ssid = NetworkUtils.getNetworkName(activity);
			}
			String text;
			if (NetworkUtils.isUnknownAddress(ipAddress)) {
				text = String.format(getString(R.string.txtPrinterNetwork), "0.0.0.0",
						getString(R.string.msgNoConnect));
			} else {
				text = String.format(getString(R.string.txtPrinterNetwork), ipAddress, ssid);
			}
			networkTextView.setText(text);
		}
	}

	/**
	 * The spinner is set up first, and the command edits are found before any setChecked call
	 * below. setChecked runs a listener when the state changes, and the beep and drawer listeners
	 * use those edits.
	 */
	void bindViews() {
		setupConnectionSpinner();
		saveButton = rootView.findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);
		paperWidthEdit = rootView.findViewById(R.id.printPaperWidth);
		widthAddButton = rootView.findViewById(R.id.paperWidthAdd);
		widthSubtractButton = rootView.findViewById(R.id.paperWidthSubtract);
		widthAddButton.setOnClickListener(this);
		widthSubtractButton.setOnClickListener(this);
		paperHeightEdit = rootView.findViewById(R.id.printPaperHeight);
		heightAddButton = rootView.findViewById(R.id.paperHeightAdd);
		heightSubtractButton = rootView.findViewById(R.id.paperHeightSubtract);
		heightAddButton.setOnClickListener(this);
		heightSubtractButton.setOnClickListener(this);
		previewButton = rootView.findViewById(R.id.btnPreview);
		previewButton.setOnClickListener(this);
		testConnectButton = rootView.findViewById(R.id.btnTestConnect);
		testConnectButton.setOnClickListener(this);
		// Starts from the stored count; the enable listener replaces it with a fresh sum.
		wifiCount = posSettings.getNumOfWifi();
		enableSwitch = rootView.findViewById(R.id.cbEnable);
		enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					enableSwitch.setText(R.string.enable);
				} else {
					enableSwitch.setText(R.string.disable);
				}
				printerSetting.setEnable(isChecked);
				int type = printerSetting.getPrinterType();
				// Only connection types 10, 20, 30 and 31 update the per-printer flags; for other
				// types the stored flags stay as they were, but the count below is still
				// recomputed.
				if (type == 10 || type == 20
						|| type == 31
						|| type == 30) {
					if (isChecked) {
					if (printerSetting.getPrintType() == 1) {
						// Print type 1 maps to the Printer1 flag and ids 21 to 26 map to Printer2
						// to Printer7; the off branch below uses the same mapping with 0.
						posSettings.putInt("Printer1", 1);
					}
					if (printerSetting.getId() == 21) {
						posSettings.putInt("Printer2", 1);
					}

					if (printerSetting.getId() == 22) {
						posSettings.putInt("Printer3", 1);
					}
					if (printerSetting.getId() == 23) {
						posSettings.putInt("Printer4", 1);
					}
					if (printerSetting.getId() == 24) {
						posSettings.putInt("Printer5", 1);
					}

					if (printerSetting.getId() == 25) {
						posSettings.putInt("Printer6", 1);
					}

					if (printerSetting.getId() == 26) {
						posSettings.putInt("Printer7", 1);
					}
					} else {

						if (printerSetting.getPrintType() == 1) {
							posSettings.putInt("Printer1", 0);
						}
						if (printerSetting.getId() == 21) {
							posSettings.putInt("Printer2", 0);
						}

						if (printerSetting.getId() == 22) {
							posSettings.putInt("Printer3", 0);
						}
						if (printerSetting.getId() == 23) {
							posSettings.putInt("Printer4", 0);
						}
						if (printerSetting.getId() == 24) {
							posSettings.putInt("Printer5", 0);
						}

						if (printerSetting.getId() == 25) {
							posSettings.putInt("Printer6", 0);
						}

						if (printerSetting.getId() == 26) {
							posSettings.putInt("Printer7", 0);
						}

					}
				}

				// Sums the seven per-printer flags. For example, with the receipt printer and id
				// 22 enabled, 1+0+1+0+0+0+0 gives 2, which is stored as NumOfWifi and turns
				// setAllWifiEnable on. A sum of 0 turns it off.
				wifiCount = posSettings.getPrinter1() + posSettings.getPrinter2()
						+ posSettings.getPrinter3() + posSettings.getPrinter4() + posSettings.getPrinter5()
						+ posSettings.getPrinter6() + posSettings.getPrinter7();
				posSettings.putInt("NumOfWifi", wifiCount);
				if (wifiCount > 0) {
					printerSetting.setAllWifiEnable(true);
				} else {
					printerSetting.setAllWifiEnable(false);
				}

			}
		});
		beepCheckBox = rootView.findViewById(R.id.isCbBeep);
		beepCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				printerSetting.setEnableBeep(isChecked);
				beepEdit.setEnabled(isChecked);
			}
		});
		drawerCheckBox = rootView.findViewById(R.id.isCbDrawer);
		drawerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				printerSetting.setEnableDrawer(isChecked);
				drawerEdit.setEnabled(isChecked);
			}
		});
		rasterCheckBox = rootView.findViewById(R.id.isCbRasterImage);
		rasterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				printerSetting.setRasterImage(isChecked);
			}
		});
		labelFormatSwitch = rootView.findViewById(R.id.cbLabelFormat);
		// Repeats the print type 2 visibility rules from updateFieldVisibility, so both places
		// must change together.
		labelFormatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				printerSetting.setLabelFormat(isChecked);
				if (printerSetting.isLabelFormat()) {
					rootView.findViewById(R.id.layoutPaperHeight).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.beepCommLayout).setVisibility(View.GONE);
					rootView.findViewById(R.id.isCbBeep).setVisibility(View.GONE);
				} else {
					rootView.findViewById(R.id.layoutPaperHeight).setVisibility(View.GONE);
					rootView.findViewById(R.id.beepCommLayout).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.isCbBeep).setVisibility(View.VISIBLE);
				}
			}
		});
		// Print type 9 gets no range filter; other types limit typed width to 1 to 300 and height
		// to 1 to 200. validateInputs still rejects widths below 28.
		if (printerSetting.getPrintType() != 9) {
			paperWidthEdit.setFilters(new InputFilter[] { new NumberRangeFilter("1", "300") });
			paperHeightEdit.setFilters(new InputFilter[] { new NumberRangeFilter("1", "200") });
		}
		initialEdit = rootView.findViewById(R.id.commInitial);
		cutEdit = rootView.findViewById(R.id.commCut);
		drawerEdit = rootView.findViewById(R.id.commDrawer);
		beepEdit = rootView.findViewById(R.id.commBeep);
		initialEdit.setText(printerSetting.getCommInitial());
		cutEdit.setText(printerSetting.getCommCut());
		drawerEdit.setText(printerSetting.getCommDrawer());
		beepEdit.setText(printerSetting.getCommBeep());
		// Each edit's enabled state is set directly as well, because setChecked runs the listener
		// only when the state actually changes from the default.
		beepEdit.setEnabled(printerSetting.isEnableBeep());
		beepCheckBox.setChecked(printerSetting.isEnableBeep());
		drawerCheckBox.setChecked(printerSetting.isEnableDrawer());
		drawerEdit.setEnabled(printerSetting.isEnableDrawer());
		rasterCheckBox.setChecked(printerSetting.isRasterImage());
		// Turning this on for an enabled setting runs the enable listener, which rewrites the
		// per-printer flags and NumOfWifi in posSettings.
		enableSwitch.setChecked(printerSetting.isEnable());
		labelFormatSwitch.setChecked(printerSetting.isLabelFormat());
		networkTextView = rootView.findViewById(R.id.txtPrinterNetwork);
		// The numbers are turned into text so the step buttons and filters work on the stored
		// values.
		paperWidthEdit.setText("" + printerSetting.getPaperWidth());
		paperHeightEdit.setText("" + printerSetting.getPaperHeight());
		// Runs last, after the label format flag has been loaded, because the print type 2 branch
		// depends on it.
		updateFieldVisibility();
	}

	/**
	 * Copies the edited text into the setting first, then applies overrides that win over what the
	 * user typed.
	 */
	void applySettings() {

		printerSetting.setCommInitial(initialEdit.getText().toString());
		printerSetting.setCommCut(cutEdit.getText().toString());
		printerSetting.setCommDrawer(drawerEdit.getText().toString());
		printerSetting.setCommBeep(beepEdit.getText().toString());
		printerSetting.setPaperWidth(NumberParser.parseInt(paperWidthEdit.getText().toString()));
		printerSetting.setPaperHeight(NumberParser.parseInt(paperHeightEdit.getText().toString()));

		// Connection types 60 and 61 also force raster image printing on, whatever the raster box
		// showed.
		if (printerSetting.getPrinterType() == 60
				|| printerSetting.getPrinterType() == 61) {
			// fixed drawer and cut commands for these printer types
			printerSetting.setCommDrawer("10,14,00,00,00");
			printerSetting.setCommCut("1d,56,42,00");
			printerSetting.setRasterImage(true);
		} else {
			// Connection type 13 never keeps the drawer flag.
			if (printerSetting.getPrinterType() == 13) {
				printerSetting.setEnableDrawer(false);
			}
		}
		// Only print type 1 keeps the drawer flag, so the drawer box has no effect on other print
		// types once the setting is saved.
		if (printerSetting.getPrintType() != 1) {
			printerSetting.setEnableDrawer(false);
		}
	}
	/**
	 * A static nested class, so the print job holds no reference to the fragment or its views.
	 */
	@SuppressLint("NewApi")
	private static class PrintJobAdapter extends PrintDocumentAdapter {

		@Override
		public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
				CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
			// A cancelled layout is reported and returns before any document info is built.
			if (cancellationSignal.isCanceled()) {
				callback.onLayoutCancelled();
				return;
			}
			// Reports one document-type job under a fixed name with no page count, and marks the
			// layout as changed on each call.
			PrintDocumentInfo info = new PrintDocumentInfo.Builder("doubi")
					.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
			callback.onLayoutFinished(info, true);
		}

		@Override
		public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
				WriteResultCallback callback) {
			InputStream input = null;
			OutputStream output = null;
			try {
				// The output stream writes to the descriptor that the print framework hands in for
				// the job.
				output = new FileOutputStream(destination.getFileDescriptor());
				// no source stream is ever opened, so this read fails
				input.read();
			} catch (Exception e) {
				ErrorLogger.log(e);
			} finally {
				// Exceptions from the body and from closing are only logged, and closing is
				// skipped for a stream that was never opened.
				try {
					if (input != null) {
						input.close();
					}
					output.close();
				} catch (IOException e) {
					ErrorLogger.log(e);
				}
			}
		}
	}
}
