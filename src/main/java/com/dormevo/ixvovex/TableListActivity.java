/*
 * Runs the main table screen of the point-of-sale app. It loads the table groups, shows the
 * selected group's tables in a TableFragment, and offers buttons and a popup menu that open order,
 * report, inventory and settlement screens. Button and menu visibility are set first from
 * systemConfig and printerSetting, and then layout and permission checks can only hide more.
 * Public methods such as refreshOrders, updatePrintButton and showPrinterErrors update the screen,
 * mostly by forwarding data to leftFragment. onResume starts Wi-Fi polling and asks the presenter
 * to refresh, onPause cancels the timers, and a receiver registered in onCreate triggers a refresh
 * on each print-failure broadcast.
 */
package com.dormevo.ixvovex;

import presenter.EndOfDayPresenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.print.receipt.ErrorCodeParser;
import app.print.receipt.PrintHelper;

import helper.ActivityNavigator;
import common.PaymentTransactionRequest;
import helper.FeatureFlags;

import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.PaymentGateway;
import com.dormevo.pos.bean.PaymentSettlement;
import com.dormevo.pos.bean.PrintJob;
import com.dormevo.pos.bean.Table;
import com.dormevo.pos.bean.TableGroup;
import app.ui.LoadingDialogFragment;
import com.dormevo.ixvovex.fragment.TableFragment;
import com.dormevo.ixvovex.server.R;
import com.dvmms.dejapay.exception.DejavooThrowable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import dialog.ConfirmDialog;
import dialog.MessageDialog;
import callback.PaymentCallback;
import payment.PaymentResponse;
import util.EmailHelper;
import util.NumberParser;
import helper.WifiMonitor;
import w1.AsyncJob;
import w1.AsyncCallback;
import datetime.DateUtil;
import common.ErrorLogger;
import w1.TableGroupAdapter;
import app.ixvovex.dialog.PrintJobDialog;
import dialog.PrinterErrorDialog;
import com.dormevo.ixvovex.fragment.EndOfDayFragment;
import app.ui.FragmentAttachListener;

/**
 * Acts as the click, popup-menu, spinner and fragment-attach listener at once; onClick,
 * onMenuItemClick, onItemSelected and onAttachFragment each work out which view, item or fragment
 * arrived and dispatch on that.
 */
public class TableListActivity extends BaseActivity<TableListActivity,
        EndOfDayPresenter> implements PopupMenu.OnMenuItemClickListener, AdapterView.OnItemSelectedListener,
        FragmentAttachListener, EndOfDayPresenter.TableScreen {

    /**
     * Read once in onCreate from permissionManager. Spinner positions index straight into this
     * list, so the adapter, onItemSelected and the saved selection index all depend on its order.
     */
    private List<TableGroup> tableGroups;
    private Spinner tableGroupSpinner;
    private PrintFailReceiver printFailReceiver;

    /**
     * True when the inflated layout has a visible rightFragment container. In dual pane the cash
     * drawer and reservation controls live on the button bar; in single pane they live only in the
     * popup menu. The flag is also passed to the group adapter and the print-job dialog.
     */
    private boolean dualPane;

    /**
     * Set only in onAttachFragment when a TableFragment attaches, which follows each commit in
     * refreshTableGroups; openTable, refreshOrders, onSummaryLoaded and updateTableStatus all
     * forward to it.
     */
    private TableFragment leftFragment;
    /**
     * Group whose tables are shown; onItemSelected compares its id with the tapped position's
     * group so that the same group is not rebuilt.
     */
    private TableGroup selectedTableGroup;
    private WifiMonitor wifiSignalMonitor;
    /**
     * Carries each Wi-Fi reading from the Timer thread to the thread that created it in
     * startWifiMonitor, where the views are changed.
     */
    private Handler wifiHandler;
    /**
     * A cancelled Timer cannot be scheduled again, so startWifiMonitor makes a new one each time
     * and onPause cancels it.
     */
    private Timer wifiTimer;
    private Button reservationButton;
    private Button cashDrawerButton;
    private Button printListButton;
    /**
     * Loaded in onCreate before initViews, because updateMenuButtons reads it to decide whether
     * the cash drawer button can show.
     */
    private POSPrinterSetting printerSetting;
    private Button tabButton;
    private Button takeOutButton;
    private Button orderButton;
    private Button deliveryButton;
    private ImageButton moreButton;
    private Timer refreshTimer;
    private LinearLayout connectAppLayout;
    private LinearLayout wifiLayout;
    private ImageView wifiImage;
    private TextView wifiText;

    private PrintHelper printHelper;


    /**
     * Finishes this screen before opening login, which takes it off the back stack. Both the back
     * key and the logout menu item end here.
     */
    private void logout() {
        finish();
        ActivityNavigator.openLogin(this);
    }

    /**
     * Sets the label and visibility of each bar button in two passes. The config flags first turn
     * each button on or off, then the layout and permission checks below can only hide it, so a
     * button shows only when config, layout and permissions all allow it. printListButton is
     * hidden on every call and is shown again only by updatePrintButton when print jobs exist.
     */
    private void updateMenuButtons() {
        tabButton.setText(systemConfig.getTabName());
        takeOutButton.setText(systemConfig.getTakeoutName());
        if(systemConfig.isTakeOut()) {
            takeOutButton.setVisibility(View.VISIBLE);
        } else {
            takeOutButton.setVisibility(View.GONE);
        }
        if(systemConfig.isDelivery()) {
            deliveryButton.setVisibility(View.VISIBLE);
        } else {
            deliveryButton.setVisibility(View.GONE);
        }
        if(systemConfig.isTabEnabled()) {
            tabButton.setVisibility(View.VISIBLE);
        } else {
            tabButton.setVisibility(View.GONE);
        }
        if(systemConfig.isReservation()) {
            reservationButton.setVisibility(View.VISIBLE);
        } else {
            reservationButton.setVisibility(View.GONE);
        }
        // Single pane hides the drawer and reservation buttons outright, because the popup menu
        // carries them there; in dual pane the drawer button also needs the printer enabled with
        // its drawer option on.
        if (!dualPane) {
            cashDrawerButton.setVisibility(View.GONE);
            reservationButton.setVisibility(View.GONE);
        } else if (!printerSetting.isEnable() || !printerSetting.isEnableDrawer()) {
            cashDrawerButton.setVisibility(View.GONE);
        }
        printListButton.setVisibility(View.GONE);

        // Each check passes a code and a second value to permissionManager as given, and can only
        // hide a button that the config pass made visible.
        if (!permissionManager.hasPermission(1002, 1)) {
            deliveryButton.setVisibility(View.GONE);
        }
        if (permissionManager.isRestricted(12200) || !permissionManager.hasPermission(1003, 1)) {
            takeOutButton.setVisibility(View.GONE);
        }
        if (!permissionManager.hasPermission(1004, 1)) {
            tabButton.setVisibility(View.GONE);
        }

        // orderButton is hidden only when all three checks fail; passing any one of them keeps it.
        if (!permissionManager.hasPermission(1001, 32768)
                && !permissionManager.hasPermission(1002, 256)
                && !permissionManager.hasPermission(1004, 8192)) {
            orderButton.setVisibility(View.GONE);
        }
        if (!permissionManager.hasPermission(1007, 1)) {
            reservationButton.setVisibility(View.GONE);
        }
        if (!permissionManager.hasPermission(1005, 1)) {
            cashDrawerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the opener through AsyncJob on AsyncTask's shared thread-pool executor instead of the
     * default serial one, so it does not queue behind other tasks.
     */
    private void openCashDrawer() {
        z1.CashDrawerOpener drawerOpener = new z1.CashDrawerOpener(this, printerSetting);
        AsyncJob asyncTask = new AsyncJob(drawerOpener, this);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    private void showEndOfDayDialog() {
        EndOfDayFragment dialog = new EndOfDayFragment();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Opens ReportListActivity directly with bundleReportType set to 1; menuReport reaches the
     * same activity through ActivityNavigator.openFeature without this extra.
     */
    private void openStaffReport() {
        Intent intent = new Intent();
        intent.setClass(this, ReportListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("bundleReportType", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Trims the freshly inflated popup menu. Some items are removed outright and others only when
     * a config flag or permission check fails, and several ids are removed by more than one check.
     * Menu.removeItem does nothing when the id is already gone, so a repeat is harmless and the
     * order of the checks does not change the result.
     */
    private void removeUnavailableMenuItems(Menu menu) {
        menu.removeItem(R.id.menuServer);
        // In dual pane the drawer and reservation are on the button bar, so their menu copies are
        // removed.
        if(dualPane) {
            menu.removeItem(R.id.menuDrawer);
            menu.removeItem(R.id.menuReservation);
        }
        if (!printerSetting.isEnable() || !printerSetting.isEnableDrawer()) {
            menu.removeItem(R.id.menuDrawer);
        }

        if (!permissionManager.hasPermission(1007, 1)) {
            menu.removeItem(R.id.menuReservation);

        }
        menu.removeItem(R.id.menuInviteFriends);
        menu.removeItem(R.id.menuPrintError);

        menu.removeItem(R.id.menuPurchase);
        menu.removeItem(R.id.menuEmail);
        menu.removeItem(R.id.menuEmail);


        // The delivery-order item needs both the delivery config and its own permission check,
        // which is separate from the check on the bar's delivery button.
        if (!systemConfig.isDelivery() || !permissionManager.hasPermission(1006, 1)) {
            menu.removeItem(R.id.menuDeliveryOrder);
        }

        if (!systemConfig.isReservation() || !permissionManager.hasPermission(1007, 1)) {
            menu.removeItem(R.id.menuReservation);
        }
        if (permissionManager.isRestricted(12101) || !permissionManager.hasPermission(1020, 1)) {
            menu.removeItem(R.id.menuPayLater);
        }
        if (!permissionManager.hasPermission(1012, 1)) {
            menu.removeItem(R.id.menuReceipt);
        }

        if (!permissionManager.hasPermission(1013, 1)) {
            menu.removeItem(R.id.menuReport);
            menu.removeItem(R.id.menuReportVoid);
        }
        if (!systemConfig.isUseEndOfDayReport() || !permissionManager.hasPermission(1013, 4)) {
            menu.removeItem(R.id.menuEndOfDay);
        }

        if (!permissionManager.hasPermission(1014, 1)) {
            menu.removeItem(R.id.menuReportStaff);
        }
        if (!systemConfig.isUseEndOfDayReport() || !permissionManager.hasPermission(1014, 8)) {
            menu.removeItem(R.id.menuReportShift);
        }
        if (!permissionManager.hasPermission(1015, 1)) {
            menu.removeItem(R.id.menuReportTax);
        }

        if (FeatureFlags.isBlocked(1028)) {
            menu.removeItem(R.id.menuGiftCard);
        }

        if (!permissionManager.hasPermission(1009, 1)) {
            menu.removeItem(R.id.menuPayInOut);
        }
        if (!permissionManager.hasPermission(1011, 1)) {
            menu.removeItem(R.id.menuTimeClock);
        }

        if(!permissionManager.hasPermission(1008, 1)){
            menu.removeItem(R.id.menuExpense);
        }

        if (!permissionManager.hasPermission(1005, 1)) {
            menu.removeItem(R.id.menuDrawer);
        }

        permissionManager.hasPermission(1016, 1);
        menu.removeItem(R.id.menuDatabase);


        if(!permissionManager.hasPermission(1010, 2)){
            menu.removeItem(R.id.menuCustomer);
        }
        if(FeatureFlags.isBlocked(1027)){
            menu.removeItem(R.id.menuMember);
        }

        // The inventory module setting picks between the two inventory items: only a value of 1
        // can keep menuSiInventory and only 2 can keep menuInventory. At most one of them stays,
        // and any other value removes both.
        if (FeatureFlags.isBlocked(1022) || systemConfig.getInventoryManageModule() != 1) {
            menu.removeItem(R.id.menuSiInventory);
        }
        if (FeatureFlags.isBlocked(1023) || systemConfig.getInventoryManageModule() != 2) {
            menu.removeItem(R.id.menuInventory);
        }
        if (FeatureFlags.isBlocked(1029) || !permissionManager.hasPermission(1029, 1)) {
            menu.removeItem(R.id.menuScan);
        }
        menu.removeItem(R.id.menuScan);


        if (FeatureFlags.isBlocked(1012) || !permissionManager.hasPermission(1012, 4)) {
            menu.removeItem(R.id.menuRefund);
        }
        menu.removeItem(R.id.menuRefund);
        menu.removeItem(R.id.menuPreOrder);
        menu.removeItem(R.id.menuCustomerAppOrder);
        if (!permissionManager.hasPermission(1001, 1)) {
            menu.removeItem(R.id.menuPreOrder);
        }
        if (!company.isTaxEnable()) {
            menu.removeItem(R.id.menuReportTax);
        }
        menu.removeItem(R.id.menuSettlement);
        menu.removeItem(R.id.menuSettlementHistory);
        menu.removeItem(R.id.menuSettlementAll);
        menu.removeItem(R.id.menuEndDay);
        if(!systemConfig.isKooxlEnabled()){
            menu.removeItem(R.id.menuKooxlConsole);
        }
        if (!systemConfig.isTakeOut()) {
            menu.removeItem(R.id.menuTakeOut);
        }
        if (!systemConfig.isDelivery()) {
            menu.removeItem(R.id.menuDelivery);
        }
        if (!systemConfig.isTabEnabled()) {
            menu.removeItem(R.id.menuTab);
        }
        if (!systemConfig.isReservation()) {
            menu.removeItem(R.id.menuReservation);
        }
        menu.removeItem(R.id.menuPrintError);

        // Repeats the bar's rules for the menu copies of delivery, take-out, tab, unpaid orders,
        // reservation and drawer. It uses the same codes as updateMenuButtons, so the menu and the
        // bar agree.
        if (!permissionManager.hasPermission(1002, 1)) {
            menu.removeItem(R.id.menuDelivery);
        }
        if (permissionManager.isRestricted(12200) || !permissionManager.hasPermission(1003, 1)) {
            menu.removeItem(R.id.menuTakeOut);
        }
        if (!permissionManager.hasPermission(1004, 1)) {
            menu.removeItem(R.id.menuTab);
        }

        // menuUnpaid follows orderButton and is removed only when all three checks fail.
        if (!permissionManager.hasPermission(1001, 32768)
                && !permissionManager.hasPermission(1002, 256)
                && !permissionManager.hasPermission(1004, 8192)) {
            menu.removeItem(R.id.menuUnpaid);
        }
        if (!permissionManager.hasPermission(1007, 1)) {
            menu.removeItem(R.id.menuReservation);
        }
        if (!permissionManager.hasPermission(1005, 1)) {
            menu.removeItem(R.id.menuDrawer);
        }
        if (!printerSetting.isEnable() || !printerSetting.isEnableDrawer()) {
            menu.removeItem(R.id.menuDrawer);
        }
    }

    /**
     * The 1 is passed through ActivityNavigator; onActivityResult rebuilds this screen when a
     * result with request code 1 comes back.
     */
    private void openSettings() {
        ActivityNavigator.openSettings(this, 1);
    }

    /**
     * Turns one successful gateway reply into a PaymentSettlement, asks the presenter to store it,
     * starts a background print of it, and on the first settlement of this activity instance may
     * start the presenter's auto-close. NumTrans, TipAmt and TotalAmt are read by name from the
     * reply's field map and converted with NumberParser. The batch number is the reply's integer
     * field made into text, for example 42 becomes "42".
     */
    private void saveSettlement(PaymentResponse dejavooTransactionResponse, PaymentGateway gateway) {
        PaymentSettlement settlement = new PaymentSettlement();
        settlement.setSettlementTime(DateUtil.now());
        Map<String, String> resultFields = dejavooTransactionResponse.getFields("");
        settlement.setBatchNum(dejavooTransactionResponse.getIntField("") + "");
        settlement.setNumTrans(NumberParser.parseInt(resultFields.get("NumTrans")));
        settlement.setTipAmt(NumberParser.parseDouble(resultFields.get("TipAmt")));
        settlement.setTotalAmt(NumberParser.parseDouble(resultFields.get("TotalAmt")));
        settlement.setPaymentGatewayId(gateway.getId());
        settlement.setRegisterId(gateway.getRegisterId());
        settlement.setStaffName(loginUser.getAccount());
        List<PaymentSettlement> paymentSettlements = new ArrayList<>();
        paymentSettlements.add(settlement);
        // Storing is requested before the print job starts, and a print failure only produces a
        // toast, so it does not undo the stored record.
        presenter.saveSettlements(paymentSettlements);
        AsyncJob asyncTask = new AsyncJob(new SettlementCallback(settlement), this);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

        // During settle-all several gateways can succeed, but this flag lets auto-close run at
        // most once per activity instance; it is set only when auto-close is enabled.
        if(!settlementSent && systemConfig.isAutoCloseEnabled()){
            presenter.autoClose();
            settlementSent = true;
        }
    }

    /**
     * Starts false for each new activity instance, including the one recreated by
     * onActivityResult.
     */
    private boolean settlementSent;

    /**
     * Any earlier timer is cancelled first, so repeated onResume calls leave only one timer
     * polling. Readings are taken on the Timer thread and posted to wifiHandler, which changes the
     * icon and label.
     */
    private void startWifiMonitor() {
        wifiImage = findViewById(R.id.wifiImage);
        wifiText = findViewById(R.id.wifiText);
        if (wifiTimer != null) {
            wifiTimer.cancel();
        }
        // Polls the Wi-Fi signal every five seconds after a one-second delay
        wifiTimer = new Timer();
        wifiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each reading travels in a Bundle. "percentage" holds the label text and "level"
                // holds the number used to pick an icon; "X" and -1 mean not connected.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                if (wifiSignalMonitor.isConnected()) {
                    bundle.putString("percentage", wifiSignalMonitor.getSignalLevel() + "%");
                    // getSignalLevel gives text, so it is parsed for the level, and the same text
                    // with a percent sign becomes the label. For example "72" gives the label
                    // "72%" and level 72.
                    bundle.putInt("level", Integer.parseInt(wifiSignalMonitor.getSignalLevel()));
                } else {
                    bundle.putString("percentage", "X");
                    bundle.putInt("level", -1);
                }
                msg.setData(bundle);
                wifiHandler.sendMessage(msg);
            }
        }, 1000, 5000);


        wifiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                String per = bundle.getString("percentage");
                int level = bundle.getInt("level");
                wifiText.setText(per);
                // Levels map to icons in bands: 81 to 100 full, 51 to 80 mid, 21 to 50 bad.
                // Anything else, including the -1 sent when disconnected, shows wifi_no. A level
                // of 72 therefore shows wifi_mid.
                if (level <= 100 && level > 80) {
                    wifiImage.setImageResource(R.drawable.wifi);
                } else if (level <= 80 && level > 50) {
                    wifiImage.setImageResource(R.drawable.wifi_mid);
                } else if (level <= 50 && level > 20) {
                    wifiImage.setImageResource(R.drawable.wifi_bad);
                } else {
                    wifiImage.setImageResource(R.drawable.wifi_no);
                }

            }
        };
    }

    /**
     * Picks the group at the saved index, or the first group when that index is past the end (a
     * saved 3 with two groups falls back to 0). It then syncs the spinner and puts a new
     * TableFragment for that group in the left container, which reaches leftFragment through
     * onAttachFragment. With an empty list no fragment is committed. The group selector shows only
     * when there are at least two groups.
     */
    private void refreshTableGroups() {
        if (!tableGroups.isEmpty()) {
            if (permissionManager.getSelectedTableGroupIndex() < tableGroups.size()) {
                selectedTableGroup = tableGroups.get(permissionManager.getSelectedTableGroupIndex());
                // setSelection can fire onItemSelected. Because selectedTableGroup was just set to
                // this same group, that listener finds equal ids and does nothing, so the two
                // methods do not call each other in a loop.
                tableGroupSpinner.setSelection(permissionManager.getSelectedTableGroupIndex());
            } else {
                selectedTableGroup = tableGroups.get(0);
                tableGroupSpinner.setSelection(0);
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            TableFragment tableListFragment = new TableFragment();
            tableListFragment.setParentActivity(this);
            Bundle bundle = new Bundle();
            // The group travels to the fragment as a Parcelable argument under bundleTableGroup.
            bundle.putParcelable("bundleTableGroup",
                    selectedTableGroup);
            tableListFragment.setArguments(bundle);
            ft.replace(R.id.leftFragment, tableListFragment);
            ft.commit();
        }

        if (tableGroups.size() > 1) {
            findViewById(R.id.tableGroupLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tableGroupLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Inflates menu_btn_table fresh on each tap and trims it before showing it, so config or
     * permission changes apply on the next open; item clicks return to onMenuItemClick.
     */
    private void showMoreMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_btn_table, popup.getMenu());
        removeUnavailableMenuItems(popup.getMenu());
        popup.show();
    }

    private void inviteFriends() {
    }

    /**
     * Sends a settlement request to each enabled gateway from permissionManager in turn, each with
     * its own non-cancelable loading dialog, and handles each reply separately. Errors and replies
     * with Failed status give a toast naming that gateway. Success saves and prints through
     * saveSettlement. With no enabled gateway, nothing is sent and no dialog appears.
     */
    private void settleEnabledGateways() {
        List<PaymentGateway> paymentGateways = permissionManager.getPaymentGateways();
        for (PaymentGateway gateway : paymentGateways) {
            if (gateway.isEnable()) {
                new StringBuilder().append("===settle payment gateway:").append(gateway.getName());
                final LoadingDialogFragment loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.msgTerminal));
                loadingDialog.setCancelable(false);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(loadingDialog,
                                "loadingFragment").commit();

                PaymentTransactionRequest dejavooPaymentRequest = new PaymentTransactionRequest(gateway);
                dejavooPaymentRequest.getClient()
                        .send(dejavooPaymentRequest.getRequestBody(), new PaymentCallback<PaymentResponse>() {

                            @Override
                            public void onError(DejavooThrowable error) {
                                // Once the activity is finishing, the dialog and toast are
                                // skipped, but the error is still logged.
                                if (!isFinishing()) {
                                    loadingDialog.dismiss();
                                    Toast.makeText(TableListActivity.this, gateway.getName() + " " + getString(R.string.msgFail), Toast.LENGTH_LONG).show();
                                }
                                ErrorLogger.log(error);
                            }

                            @Override
                            public void onSuccess(PaymentResponse dejavooTransactionResponse) {
                                if (!isFinishing()) {
                                    loadingDialog.dismiss();
                                    // A reply can reach onSuccess and still carry Failed status,
                                    // so the status is checked before anything is saved.
                                    if (dejavooTransactionResponse.getStatus() == PaymentResponse.ResponseStatus.Failed) {
                                        new StringBuilder().append("dejavooTransactionResponse fail:").append(dejavooTransactionResponse.getMessage());
                                        Toast.makeText(TableListActivity.this, gateway.getName() + " " + getString(R.string.msgFail), Toast.LENGTH_LONG).show();
                                    } else {
                                        saveSettlement(dejavooTransactionResponse, gateway);
                                        Toast.makeText(TableListActivity.this, gateway.getName() + " " + getString(R.string.msgSuccess), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Settles only permissionManager's default gateway behind a non-cancelable loading dialog, and
     * reports the outcome in a MessageDialog instead of a toast. Transport errors and Failed
     * replies show the terminal error strings. Success shows a dialog and then saves through
     * saveSettlement.
     */
    private void settleDefaultGateway() {
        final LoadingDialogFragment loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.msgTerminal));
        loadingDialog.setCancelable(false);
        getSupportFragmentManager()
                .beginTransaction()
                .add(loadingDialog,
                        "loadingFragment").commit();
        final PaymentGateway gateway = permissionManager.getDefaultPaymentGateway();
        PaymentTransactionRequest dejavooPaymentRequest = new PaymentTransactionRequest(gateway);

        dejavooPaymentRequest.getClient().send(dejavooPaymentRequest.getRequestBody(), new PaymentCallback<PaymentResponse>() {
            @Override
            public void onError(DejavooThrowable error) {
                if (!isFinishing()) {
                    loadingDialog.dismiss();
                    MessageDialog errorDialog = new MessageDialog(TableListActivity.this);
                    errorDialog.setMessage(getString(R.string.errorTerminalException) + ": " + error);
                    errorDialog.show();
                }
                ErrorLogger.log(error);
            }

            @Override
            public void onSuccess(PaymentResponse dejavooTransactionResponse) {
                if (!isFinishing()) {
                    loadingDialog.dismiss();
                    if (dejavooTransactionResponse.getStatus() == PaymentResponse.ResponseStatus.Failed) {
                        new StringBuilder().append("dejavooTransactionResponse fail:").append(dejavooTransactionResponse.getMessage());
                        MessageDialog errorDialog = new MessageDialog(TableListActivity.this);
                        errorDialog.setMessage(getString(R.string.errorTerminalFail) + ": " + dejavooTransactionResponse.getMessage());
                        errorDialog.show();
                    } else {
                        MessageDialog errorDialog = new MessageDialog(TableListActivity.this);
                        errorDialog.setMessage("dejavooTransactionResponse success");
                        errorDialog.show();
                        saveSettlement(dejavooTransactionResponse, gateway);

                    }
                }
            }
        });
    }

    /**
     * Binds the button bar and the group spinner and makes this activity the click listener for
     * each bar button; onClick tells the buttons apart by identity. This must run before
     * updateMenuButtons and before the spinner adapter is set, because both use these fields.
     */
    private void bindButtons() {
        tabButton = findViewById(R.id.menu_tab);
        deliveryButton = findViewById(R.id.menu_delivery);
        takeOutButton = findViewById(R.id.menu_takeout);
        orderButton = findViewById(R.id.menu_order);
        reservationButton = findViewById(R.id.menu_reservation);
        cashDrawerButton = findViewById(R.id.menu_cash_drawer);
        printListButton = findViewById(R.id.menu_print_list);

        moreButton = findViewById(R.id.menu_more);
        tableGroupSpinner = findViewById(R.id.spTableGroup);
        tableGroupSpinner.setOnItemSelectedListener(this);

        deliveryButton.setOnClickListener(this);
        tabButton.setOnClickListener(this);
        takeOutButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        reservationButton.setOnClickListener(this);
        cashDrawerButton.setOnClickListener(this);
        printListButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

    }


    /**
     * The Wi-Fi and connect-app layouts are looked up here because onResume changes their
     * visibility.
     */
    private void initViews() {
        connectAppLayout = findViewById(R.id.connectAppLinear);
        wifiLayout = findViewById(R.id.wifiLinear);
        bindButtons();
        updateMenuButtons();
    }

    /**
     * Forwards to leftFragment, which exists only after refreshTableGroups has committed a
     * TableFragment and it has attached.
     */
    public void openTable(Table table, String tableStatus) {
        leftFragment.openTable(table);
    }


    @Override
    protected EndOfDayPresenter createPresenter() {
        return new EndOfDayPresenter(this);
    }

    /**
     * Splits each comma-separated entry into single printer names, drops empty entries, and
     * removes repeats before showing PrinterErrorDialog. For example ["A,B", "B,,C", ""] yields A,
     * B and C. The HashSet does not keep input order, so the dialog's order can differ from the
     * input.
     */
    public void showPrinterErrors(List<String> printerJobs) {
        List<String> list = new ArrayList<>();
        for (String temp : printerJobs) {
            if (!TextUtils.isEmpty(temp)) {
                String[] toks = temp.split(",");
                for (String value : toks) {
                    if (!TextUtils.isEmpty(value)) {
                        list.add(value);
                    }
                }
            }
        }
        Set<String> uniquePrinters = new HashSet<>(list);
        list.clear();
        list.addAll(uniquePrinters);
        Dialog mDialog = new PrinterErrorDialog(this, list);
        mDialog.setCancelable(true);
        mDialog.show();
    }

    public void refreshOrders(Map<String, Object> mapDatas) {
        leftFragment.refreshOrders(mapDatas);
    }

    /**
     * The print-list button is visible only while the given job list is non-empty, and an empty
     * list hides it again.
     */
    public void updatePrintButton(List<PrintJob> printJobs) {
        if (printJobs.size() > 0) {
            printListButton.setVisibility(View.VISIBLE);
        } else {
            printListButton.setVisibility(View.GONE);
        }

    }

    public void onSummaryLoaded(Map<String, Object> mapDatas) {
        leftFragment.refreshOrderList(mapDatas);
    }



    public String getStaffAccount(){
        return loginUser.getAccount();
    }

    /**
     * Request code 1 finishes this screen and starts its own launching intent again without
     * animation, so onCreate reads the settings afresh. Request code 8888 shows a Failed toast for
     * any result other than RESULT_OK, whose value is -1.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            Intent openMainActivity = getIntent();
            openMainActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(openMainActivity);
        } else if (requestCode == 8888) {
            if (resultCode != -1) {
                Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Keeps the most recently attached TableFragment; each replace in refreshTableGroups brings a
     * new instance here.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof TableFragment) {
            leftFragment = (TableFragment) fragment;
        }
    }

    /**
     * Back does not return to an earlier screen; it logs out instead.
     */
    @Override
    public void onBackPressed() {
        logout();
    }

    /**
     * super.onClick runs first so the base class sees every click, and then the view is matched by
     * identity against the bar buttons. The print-list button opens PrintJobDialog and asks the
     * presenter to refresh when the dialog is dismissed.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == deliveryButton) {
            ActivityNavigator.startDelivery(this);
        } else if (v == takeOutButton) {
            ActivityNavigator.startTakeOut(this, systemConfig.getTakeoutName());
        } else if (v == tabButton) {
            ActivityNavigator.startTab(this, systemConfig.getTabName());
        } else if (v == orderButton) {
            Intent intent = new Intent();
            intent.setClass(this, OpOrderUnpaidActivity.class);
            startActivity(intent);

        } else if (v == cashDrawerButton) {
            openCashDrawer();
        } else if (v == printListButton) {
            Dialog mDialog = new PrintJobDialog(this, presenter, dualPane);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    presenter.refresh();
                }
            });
            mDialog.show();


        } else if (v == reservationButton) {
            ActivityNavigator.openFeature("com.dormevo.ixvovex.feature.reservation", MgrReservationActivity.class, this);
        } else if (v == moreButton) {
            showMoreMenu(moreButton);
        }

    }

    /**
     * Order matters here. dualPane, printerSetting and tableGroups must be ready before initViews
     * and the spinner adapter read them. The spinner bound in initViews must exist before
     * refreshTableGroups selects a group in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiSignalMonitor = new WifiMonitor(this);
        IntentFilter filter = new IntentFilter("broadcastPrinterFail");
        printFailReceiver = new PrintFailReceiver();
        // The registerReceiver form that takes an export flag exists from API 33 on. This receiver
        // is registered as exported, so broadcasts with this action from outside the app reach it
        // as well.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(printFailReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(printFailReceiver, filter);
        }

        setContentView(R.layout.activity_fragment_table_list);
        View detailsFrame = findViewById(R.id.rightFragment);
        // Dual pane is judged from the inflated layout: the rightFragment view must both exist and
        // be visible.
        dualPane = detailsFrame != null
                && detailsFrame.getVisibility() == View.VISIBLE;

        printerSetting = permissionManager.getPrinterSetting();
        tableGroups = permissionManager.getTableGroups();
        printHelper = new PrintHelper(this);


        initViews();


        TableGroupAdapter dataAdapter = new TableGroupAdapter(this, tableGroups, dualPane);
        tableGroupSpinner.setAdapter(dataAdapter);


        refreshTableGroups();



        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        // A plain-text share into this activity starts a take-out order, passing the shared text
        // where other take-out calls pass the configured take-out name.
        if (Intent.ACTION_SEND.equals(action) && "text/plain".equals(type) &&
                !TextUtils.isEmpty(sharedText)) {
            ActivityNavigator.startTakeOut(this, sharedText);
        }

    }

    /**
     * Returns true without adding any items; the popup from moreButton carries the menu items
     * instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Pairs with the registerReceiver call in onCreate, so no print-failure broadcast reaches this
     * instance after it is destroyed.
     */
    @Override
    protected void onDestroy() {

        unregisterReceiver(printFailReceiver);
        super.onDestroy();
    }

    /**
     * Rebuilds the table list only when the tapped group's id differs from the current one. The
     * position is stored in permissionManager because refreshTableGroups reads the group from that
     * saved index.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (selectedTableGroup.getTableGroupId() != tableGroups.get(position).getTableGroupId()) {
            permissionManager.setSelectedTableGroupIndex(position);
            selectedTableGroup = tableGroups.get(position);
            refreshTableGroups();

        }
    }

    /**
     * The base class sees the item first, then the id selects the screen or action, and every item
     * returns true, unknown ids included. menuServer falls through to the purchase case. Both
     * settlement cases ask for confirmation through ConfirmDialog before any request is sent:
     * menuSettlement settles the default gateway and menuSettlementAll settles every enabled one.
     */
    @Override
    public boolean onMenuItemClick(android.view.MenuItem item) {
        super.handleMenuItem(item);
        switch (item.getItemId()) {
            case R.id.menuSetting: {
                openSettings();
            }
            break;
            case R.id.menuDrawer: {
                openCashDrawer();
            }
            break;
            case R.id.menuPayInOut:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.feature.payinout", OpCashInOutActivity.class, this);
                break;
            case R.id.menuExpense:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.report.expense", OpExpenseListActivity.class, this);
                break;
            case R.id.menuTimeClock:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.report.timeclock", WorkTimeActivity.class, this);
                break;
            case R.id.menuReportTax:
                ActivityNavigator.openTaxReport(this);
                break;
            case R.id.menuReport:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.feature.companyreport", ReportListActivity.class, this);
                break;
            case R.id.menuSiInventory:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.inventory.analyze", InventorySimpleMainActivity.class, this);
                break;
            case R.id.menuReportStaff:
                openStaffReport();
                break;
            case R.id.menuReportShift:
                presenter.openReport(1);
                break;
            case R.id.menuReportVoid:
                ActivityNavigator.openVoidReport(this);
                break;
            case R.id.menuEndOfDay:
                showEndOfDayDialog();
                break;
            case R.id.menuLogout: {
                logout();
            }
            break;
            case R.id.menuInviteFriends: {
                inviteFriends();
            }
            break;
            case R.id.menuDeliveryOrder: {
                startActivity(new Intent(this, OpDeliveryManageActivity.class));
            }
            break;
            case R.id.menuReservation:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.feature.reservation", MgrReservationActivity.class, this);
                break;
            case R.id.menuPayLater:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.feature.paylater", OpOrderPayLaterActivity.class, this);
                break;
            case R.id.menuReceipt:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.report.sales", ReceiptListActivity.class, this);
                break;

            case R.id.menuDatabase:
                ActivityNavigator.openDatabase(this);
                break;
            case R.id.menuEmail:
                EmailHelper.sendEmail(this);
                break;
            case R.id.menuInventory:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.inventory.analyze", InventorySimpleMainActivity.class, this);
                break;
            // Opens the same dialog as the print-list button, with the same refresh when it is
            // dismissed.
            case R.id.menuPrintError: {
                Dialog mDialog = new PrintJobDialog(this, presenter, dualPane);
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        presenter.refresh();
                    }
                });
                mDialog.show();
            }
            break;
            case R.id.menuRefund:
                ActivityNavigator.openRefund(this, getString(R.string.lbRefund));
                break;
            case R.id.menuPreOrder:
                Intent intent = new Intent(this, CustomerAppPreOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.menuCustomerAppOrder:
                Intent customerAppOrderIntent = new Intent(this, CustomerAppOrderActivity.class);
                startActivity(customerAppOrderIntent);
                break;
            case R.id.menuGiftCard: {
                Intent giftCardIntent = new Intent(this, OpGiftCardListActivity.class);
                startActivity(giftCardIntent);
            }
            break;

            case R.id.menuDelivery:
                ActivityNavigator.startDelivery(this);
                break;
            case R.id.menuTakeOut:
                ActivityNavigator.startTakeOut(this, systemConfig.getTakeoutName());
                break;
            case R.id.menuTab:
                ActivityNavigator.startTab(this, systemConfig.getTabName());
                break;
            case R.id.menuServer:
            case R.id.menuPurchase:
                Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
                startActivity(purchaseIntent);
                break;
            case R.id.menuKooxlConsole:
                EmailHelper.openWebsite(this, "https://restaurant.example");
                break;
            case R.id.menuSettlement: {
                final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setMessage(R.string.msgConfirmSettlement);
                confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {

                    @Override
                    public void onConfirm() {
                        settleDefaultGateway();
                    }
                });
                confirmDialog.show();
            }


            break;
            case R.id.menuSettlementAll:
                final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setMessage(R.string.msgConfirmSettlement);
                confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {

                    @Override
                    public void onConfirm() {
                        settleEnabledGateways();
                    }
                });
                confirmDialog.show();
                break;
            case R.id.menuSettlementHistory:
                ActivityNavigator.openSettlementHistory(this);
                break;
            case R.id.menuMember:
                startActivity(new Intent(this, MemberMainActivity.class));
                break;
            case R.id.menuCustomer:
                ActivityNavigator.openCustomer(this);
                break;
            case R.id.menuEndDay:
                presenter.endDay();
                break;
            case R.id.menuScan:
                presenter.scan();
                break;
            case R.id.menuUnpaid:
                ActivityNavigator.openOrder(this);
                break;

            default:
                break;

        }
        return true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Options-menu items are passed to the popup handler, whose result is ignored in favour of the
     * base class's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemClick(item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels both timers so nothing polls while the screen is hidden; onResume builds a new Wi-Fi
     * timer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (wifiTimer != null) {
            wifiTimer.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * The Wi-Fi indicator shows and polling starts only if Wi-Fi is connected at resume time. If
     * it connects later, the indicator stays hidden until the next resume. The presenter refresh
     * runs on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (wifiSignalMonitor.isConnected()) {
            wifiLayout.setVisibility(View.VISIBLE);
            startWifiMonitor();
        } else {
            wifiLayout.setVisibility(View.GONE);
        }
        connectAppLayout.setVisibility(View.GONE);

        presenter.refresh();
    }


    public void updateTableStatus(Map<String, Object> mapDatas,
                                  Table table, int tableStatus) {
        leftFragment.updateOrder(mapDatas, table);
    }

    /**
     * Any broadcast with the broadcastPrinterFail action makes the presenter refresh; nothing in
     * the intent is read.
     */
    private class PrintFailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.refresh();
        }
    }

    /**
     * Background print job for one saved settlement, run through AsyncJob. runInBackground prints
     * and records any failure in errorCode, and showResult reports it.
     */
    private class SettlementCallback implements AsyncCallback {

        private final PaymentSettlement settlement;
        private int errorCode;

        SettlementCallback(PaymentSettlement settlement) {
            this.settlement = settlement;
        }

        /**
         * errorCode goes to the int overload of Toast.makeText, which takes a string resource id,
         * so a nonzero code is shown as that resource's text and 0 shows nothing.
         */
        @Override
        public void showResult() {
            if (errorCode != 0) {
                Toast.makeText(TableListActivity.this, errorCode, Toast.LENGTH_LONG).show();
            }
        }

        // Prints the settlement on a copy of the printer setting with the drawer disabled
        @Override
        public void runInBackground() {
            try {
                // When the printer is disabled nothing prints and errorCode keeps its initial 0,
                // so showResult stays silent.
                if (printerSetting.isEnable()) {
                    POSPrinterSetting cloneSetting = printerSetting.clone();
                    cloneSetting.setEnableDrawer(false);
                    printHelper.print(cloneSetting, settlement);
                    errorCode = 0;
                }
            } catch (Exception e) {
                // Any exception from cloning or printing becomes an error code for showResult and
                // is also logged.
                errorCode = ErrorCodeParser.parse(e);
                ErrorLogger.log(e);
            }
        }
    }

}
