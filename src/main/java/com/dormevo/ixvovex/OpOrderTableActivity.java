/*
 * Drives the main table screen. It shows the selected table group in a left-hand TableFragment, a
 * toolbar of order-type buttons, and a "more" popup menu that routes to other screens. Button
 * visibility and menu entries come from system config, permission checks and printer settings.
 * Settlement sends a request to a payment gateway; a success is saved through the presenter,
 * printed in the background and may trigger a one-time auto close. A timer samples Wi-Fi every
 * five seconds while the screen is resumed and hands the result to a Handler. presenter.refresh
 * runs on resume, on each printer-failure broadcast and when a print job dialog is dismissed.
 */
package com.dormevo.ixvovex;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ixvovex.dialog.PrintJobDialog;
import dialog.PrinterErrorDialog;

import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.PaymentGateway;
import com.dormevo.pos.bean.PaymentSettlement;
import com.dormevo.pos.bean.PrintJob;
import com.dormevo.pos.bean.Table;
import com.dormevo.pos.bean.TableGroup;
import com.dormevo.ixvovex.fragment.EndOfDayFragment;
import com.dormevo.ixvovex.fragment.TableFragment;
import com.dormevo.ixvovex.server.R;
import com.dvmms.dejapay.exception.DejavooThrowable;

import app.ui.LoadingDialogFragment;
import app.ui.FragmentAttachListener;

import presenter.EndOfDayPresenter;

import app.print.receipt.PrintHelper;
import app.print.receipt.ErrorCodeParser;

import util.MenuActionListener;
import helper.ActivityNavigator;
import helper.FeatureFlags;
import common.PaymentTransactionRequest;

import dialog.ConfirmDialog;
import dialog.ErrorDialog;
import dialog.MessageDialog;

import callback.PaymentCallback;
import payment.PaymentResponse;

import helper.WifiMonitor;
import util.NumberParser;
import util.EmailHelper;

import w1.AsyncCallback;
import w1.AsyncJob;

import datetime.DateUtil;
import common.ErrorLogger;

import z1.CashDrawerOpener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Gets its presenter from createPresenter and implements the presenter's TableScreen interface.
 * The public table and order methods below forward straight to whichever TableFragment last
 * attached.
 */
public class OpOrderTableActivity extends BaseActivity<OpOrderTableActivity, EndOfDayPresenter>
        implements FragmentAttachListener, EndOfDayPresenter.TableScreen {

    /**
     * Set in onCreate: true only when the inflated layout contains a rightFragment view and it is
     * VISIBLE. When false, the toolbar hides the drawer and reservation buttons. When true, the
     * more menu drops those two entries instead.
     */
    private boolean hasRightFragment;
    /**
     * Assigned in onAttachFragment each time a TableFragment attaches, so it follows the fragment
     * most recently placed by showTableGroupFragment. It stays null until the first one attaches.
     */
    private TableFragment tableFragment;
    private Button tableGroupButton;
    private Button deliveryButton;
    private Button tabButton;
    private Button takeoutButton;
    private Button orderButton;
    private Button reservationButton;
    private Button cashDrawerButton;
    private Button printListButton;
    private ImageButton moreButton;

    /**
     * Picked in showTableGroupFragment from the saved index, or from the popup in
     * showTableGroupMenu. Its group id is what decides whether a popup choice counts as a change.
     */
    private TableGroup selectedTableGroup;
    /**
     * Loaded once in onCreate. Popup item ids are indexes into this list, so its order must not
     * change while a popup is open.
     */
    private List<TableGroup> tableGroups;
    private PrintHelper printHelper;

    /**
     * Read in onCreate before initViews, because updateButtonVisibility and removeUnusedMenuItems
     * dereference it. SettlementTask also reads it.
     */
    private POSPrinterSetting printerSetting;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays live for the whole
     * lifetime of the activity, paused or not.
     */
    private PrinterFailReceiver printerFailReceiver;

    // wifi
    private WifiMonitor wifiStatus;
    private ImageView wifiImage;
    private TextView wifiText;
    private LinearLayout wifiLinear;
    /**
     * Created in startWifiMonitor after the timer is scheduled. It is ready before the first tick,
     * which runs only after the 1000 ms initial delay.
     */
    private Handler wifiHandler;
    /**
     * Cancelled in onPause. A cancelled Timer cannot be rescheduled, so startWifiMonitor always
     * cancels any old one and creates a new one.
     */
    private Timer wifiTimer;
    private Timer refreshTimer;

    /**
     * Stays false until the first successful saveSettlement runs the auto close. This keeps
     * presenter.autoClose to at most once per activity instance, even when several gateways
     * settle.
     */
    private boolean settlementDone;

    /**
     * bindButtons must run first, because updateButtonVisibility dereferences the button fields it
     * fills.
     */
    private void initViews() {
        wifiLinear = findViewById(R.id.wifiLinear);
        bindButtons();
        updateButtonVisibility();
    }

    /**
     * Shared by back press and the logout menu item. It finishes this screen, then hands
     * navigation to ActivityNavigator.
     */
    private void exitActivity() {
        finish();
        ActivityNavigator.navigateBack(this);
    }

    /**
     * Visibility is set in stages. After the first block, every later check can only hide a
     * button, so a button shows only if all of its conditions pass. Example: takeout stays visible
     * only when isTakeOut() is true, isRestricted(12200) is false and hasPermission(1003, 1) is
     * true.
     */
    private void updateButtonVisibility() {
        // Labels come from config, so the tab and takeout buttons show whatever names the venue
        // configured. onClick passes the same names on.
        tabButton.setText(systemConfig.getTabName());
        takeoutButton.setText(systemConfig.getTakeoutName());

        if (systemConfig.isTakeOut()) {
            takeoutButton.setVisibility(View.VISIBLE);
        } else {
            takeoutButton.setVisibility(View.GONE);
        }

        if (systemConfig.isDelivery()) {
            deliveryButton.setVisibility(View.VISIBLE);
        } else {
            deliveryButton.setVisibility(View.GONE);
        }

        if (systemConfig.isTabEnabled()) {
            tabButton.setVisibility(View.VISIBLE);
        } else {
            tabButton.setVisibility(View.GONE);
        }

        if (systemConfig.isReservation()) {
            reservationButton.setVisibility(View.VISIBLE);
        } else {
            reservationButton.setVisibility(View.GONE);
        }

        // Without the right pane, drawer and reservation are hidden whatever the permissions are.
        // With it, the drawer still needs both the printer and its drawer option enabled.
        if (!hasRightFragment) {
            cashDrawerButton.setVisibility(View.GONE);
            reservationButton.setVisibility(View.GONE);
        } else {
            if (!printerSetting.isEnable() || !printerSetting.isEnableDrawer()) {
                cashDrawerButton.setVisibility(View.GONE);
            }
        }
        // Starts hidden on every call. updatePrintButton shows it again once the presenter reports
        // failed print jobs.
        printListButton.setVisibility(View.GONE);

        if (!permissionManager.hasPermission(1002, 1)) {
            deliveryButton.setVisibility(View.GONE);
        }
        if (permissionManager.isRestricted(12200) || !permissionManager.hasPermission(1003, 1)) {
            takeoutButton.setVisibility(View.GONE);
        }
        if (!permissionManager.hasPermission(1004, 1)) {
            tabButton.setVisibility(View.GONE);
        }
        // The order button hides only when all three permission checks fail; passing any single
        // one keeps it visible.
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
     * Runs a CashDrawerOpener with the current printer setting as an AsyncJob on the shared thread
     * pool, off the main thread. The cash drawer button and the drawer menu item both call it.
     */
    private void printSettlementSlip() {
        final AsyncJob task = new AsyncJob(new CashDrawerOpener(this, printerSetting), this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }


    /**
     * Opens EndOfDayFragment as a dialog tagged "dialog". It is reached from the end-of-day menu
     * entry.
     */
    private void showOptionsDialog() {
        EndOfDayFragment fragment = new EndOfDayFragment();
        fragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Starts ReportListActivity with bundleReportType set to 1. The staff report menu entry uses
     * this.
     */
    private void openReportList() {
        Intent intent = new Intent();
        intent.setClass(this, ReportListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("bundleReportType", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Trims the freshly inflated more menu. Menu.removeItem ignores ids that are already gone, so
     * checks repeated for the same entry only ever narrow the menu and their order doesn't matter.
     */
    private void removeUnusedMenuItems(Menu menu) {
        menu.removeItem(R.id.menuServer);

        // With the right pane present, drawer and reservation leave the menu. The matching toolbar
        // buttons stay available only in that case, per updateButtonVisibility.
        if (hasRightFragment) {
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
        // End of day needs both the config switch and the permission with value 4. If either is
        // off, the entry is removed.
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
        if (!permissionManager.hasPermission(1008, 1)) {
            menu.removeItem(R.id.menuExpense);
        }

        if (!permissionManager.hasPermission(1005, 1)) {
            menu.removeItem(R.id.menuDrawer);
        }

        permissionManager.hasPermission(1016, 1);

        menu.removeItem(R.id.menuDatabase);

        if (!permissionManager.hasPermission(1010, 2)) {
            menu.removeItem(R.id.menuCustomer);
        }

        if (FeatureFlags.isBlocked(1027)) {
            menu.removeItem(R.id.menuMember);
        }

        // The inventory module value selects at most one inventory entry. A value of 1 keeps
        // menuSiInventory, 2 keeps menuInventory, and any other value removes both.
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

        // The tax report also goes when the company has tax disabled, even if the permission for
        // it was granted above.
        if (!company.isTaxEnable()) {
            menu.removeItem(R.id.menuReportTax);
        }

        menu.removeItem(R.id.menuSettlement);
        menu.removeItem(R.id.menuSettlementHistory);
        menu.removeItem(R.id.menuSettlementAll);
        menu.removeItem(R.id.menuEndDay);


        if (!systemConfig.isKooxlEnabled()) {
            menu.removeItem(R.id.menuKooxlConsole);
        }
        if (!systemConfig.isReservation()) {
            menu.removeItem(R.id.menuReservation);
        }
        menu.removeItem(R.id.menuPrintError);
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
     * Uses request code 1. onActivityResult restarts this activity when that code returns, so
     * changed settings are applied to buttons and menus.
     */
    private void openSettingsActivity() {
        ActivityNavigator.openSettings(this, 1);
    }

    /**
     * Builds one PaymentSettlement from a successful gateway response. It takes the time, batch
     * number, transaction count, tip and total parsed from the response fields, plus the gateway
     * id, register id and logged-in account. It saves the record through the presenter, then
     * prints it in the background via SettlementTask, then optionally auto-closes.
     */
    private void saveSettlement(PaymentResponse response, PaymentGateway paymentGateway) {
        PaymentSettlement settlement = new PaymentSettlement();
        settlement.setSettlementTime(DateUtil.now());

        Map<String, String> fields = response.getFields("");

        settlement.setBatchNum("" + response.getIntField(""));
        // NumTrans, TipAmt and TotalAmt are read as strings from the field map and converted
        // through NumberParser rather than parsed directly.
        settlement.setNumTrans(NumberParser.parseInt(fields.get("NumTrans")));
        settlement.setTipAmt(NumberParser.parseDouble(fields.get("TipAmt")));
        settlement.setTotalAmt(NumberParser.parseDouble(fields.get("TotalAmt")));
        settlement.setPaymentGatewayId(paymentGateway.getId());
        settlement.setRegisterId(paymentGateway.getRegisterId());
        settlement.setStaffName(loginUser.getAccount());

        List<PaymentSettlement> settlements = new ArrayList<>();
        settlements.add(settlement);
        // The presenter takes a list, so the single record is wrapped in a one-element list.
        presenter.saveSettlements(settlements);

        // Printing runs as an AsyncJob on the thread pool. SettlementTask's runInBackground prints
        // and its showResult reports an error code.
        final AsyncJob task = new AsyncJob(new SettlementTask(settlement), this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

        // Example: settle-all with two gateways that both succeed calls saveSettlement twice. The
        // first call runs autoClose and sets the flag, and the second skips it.
        if (!settlementDone && systemConfig.isAutoCloseEnabled()) {
            presenter.autoClose();
            settlementDone = true;
        }
    }

    /**
     * Fills a popup with one item per table group, using the list index as the item id. A click
     * can then index tableGroups directly with getItemId.
     */
    private void showTableGroupMenu() {
        PopupMenu popupMenu = new PopupMenu(this, tableGroupButton);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemIndex = item.getItemId();
                // Comparing group ids, not indexes, means picking the group already shown does
                // nothing.
                if (selectedTableGroup.getTableGroupId() != tableGroups.get(itemIndex).getTableGroupId()) {
                    // do not refresh if same selection
                    permissionManager.setSelectedTableGroupIndex(itemIndex);
                    selectedTableGroup = tableGroups.get(itemIndex);
                    showTableGroupFragment();
                }
                return true;
            }
        });
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < tableGroups.size(); i++) {
            String name = tableGroups.get(i).getName();
            menu.add(Menu.NONE, i, Menu.NONE, name);
        }

        popupMenu.show();
    }

    /**
     * The timer callback runs on a background thread and only packs a Bundle into a Message. The
     * Handler, created here on the calling thread's looper (onResume, the main thread), updates
     * the views. Samples start after one second and repeat every five seconds.
     */
    private void startWifiMonitor() {
        wifiImage = (ImageView) findViewById(R.id.wifiImage);
        wifiText = (TextView) findViewById(R.id.wifiText);
        if (wifiTimer != null) {
            wifiTimer.cancel();
        }
        wifiTimer = new Timer();
        wifiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle data = new Bundle();
                if (wifiStatus.isConnected()) {
                    // The signal level is a string. It is shown with a percent sign and also
                    // parsed as an int for the icon, e.g. "65" becomes the text "65%" and level
                    // 65.
                    data.putString("percentage", wifiStatus.getSignalLevel() + "%");
                    data.putInt("level", Integer.parseInt(wifiStatus.getSignalLevel()));
                } else {
                    data.putString("percentage", "X");
                    // Level -1 marks no connection. Together with the "X" text it falls through to
                    // the no-signal icon below.
                    data.putInt("level", -1);
                }
                msg.setData(data);
                wifiHandler.sendMessage(msg);
            }
        }, 1000, 5000);
        wifiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                int level;
                String percentage = data.getString("percentage");
                level = data.getInt("level");
                wifiText.setText(percentage);
                // The icon bands are 81–100 full, 51–80 mid and 21–50 bad. Anything else,
                // including 20 or less, -1 and values above 100, shows the no-signal icon.
                // Example: level 50 gives wifi_bad, and 51 gives wifi_mid.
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
     * Builds a new TableFragment for the chosen group each time and replaces leftFragment with it.
     * The tableFragment field then updates when the new fragment attaches. With an empty group
     * list no fragment is placed and the group button hides. The button shows only when there are
     * at least two groups to choose from.
     */
    private void showTableGroupFragment() {
        if (!tableGroups.isEmpty()) {
            // Use the saved group, or the first one if the saved index is out of range
            if (permissionManager.getSelectedTableGroupIndex() < tableGroups.size()) {
                selectedTableGroup = tableGroups.get(permissionManager.getSelectedTableGroupIndex());
            } else {
                selectedTableGroup = tableGroups.get(0);
            }

            tableGroupButton.setText(selectedTableGroup.getName());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            TableFragment oldFragment = new TableFragment();
            // The parent link and the group argument must be set before commit, since the fragment
            // is created and attached by the transaction.
            oldFragment.setParentActivity(this);
            Bundle bundle = new Bundle();
            bundle.putParcelable("bundleTableGroup", selectedTableGroup);
            oldFragment.setArguments(bundle);
            ft.replace(R.id.leftFragment, oldFragment);

            ft.commit();
        }
        if (tableGroups.size() > 1) {
            tableGroupButton.setVisibility(View.VISIBLE);
        } else {
            tableGroupButton.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the full menu resource, then removeUnusedMenuItems trims it before show, so the
     * handler only sees ids that survived trimming. The listener dispatches each id to a screen,
     * dialog or presenter call.
     */
    private void showMoreMenu(View anchor) {
        // create the popup menu
        PopupMenu popup = new PopupMenu(this, anchor);

        // handle item selection
        popup.setOnMenuItemClickListener(new MenuActionListener(resources) {
            @Override
            protected void onItemSelected(MenuItem menuItem) {
                int menuItemId = menuItem.getItemId();

                if (menuItemId == R.id.menuReservation) {
                    ActivityNavigator.openFeature(
                            "com.dormevo.ixvovex.feature.reservation",
                            MgrReservationActivity.class, OpOrderTableActivity.this);

                } else if (menuItemId == R.id.menuPrintError) {
                    PrintJobDialog dialog = new PrintJobDialog(OpOrderTableActivity.this, presenter, hasRightFragment);
                    // Dismissing the print job dialog refreshes the presenter, so the failed-jobs
                    // state and print button reflect any retries made in the dialog.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            presenter.refresh();
                        }
                    });
                    dialog.show();
                } else if (menuItemId == R.id.menuDrawer) {
                    printSettlementSlip();
                } else if (menuItemId == R.id.menuRefund) {
                    ActivityNavigator.openRefund(OpOrderTableActivity.this, getString(R.string.lbRefund));
                } else if (menuItemId == R.id.menuPayInOut) {
                    ActivityNavigator.openFeature(
                            "com.dormevo.ixvovex.feature.payinout",
                            OpCashInOutActivity.class,
                            OpOrderTableActivity.this);
                } else if (menuItemId == R.id.menuCustomer) {
                    ActivityNavigator.openCustomer(OpOrderTableActivity.this);
                } else if (menuItemId == R.id.menuMember) {
                    startActivity(new Intent(OpOrderTableActivity.this, MgrMemberCategoryActivity.class));
                } else if (menuItemId == R.id.menuDeliveryOrder) {
                    startActivity(new Intent(OpOrderTableActivity.this, OpDeliveryManageActivity.class));
                } else if (menuItemId == R.id.menuPayLater) {
                    // Pay later is opened by a class name string rather than a class reference.
                    ActivityNavigator.openFeature(
                            "com.dormevo.ixvovex.feature.paylater",
                            "com.dormevo.ixvovex.OpOrderPayLaterActivity",
                            OpOrderTableActivity.this);
                } else if (menuItemId == R.id.menuReceipt) {
                    ActivityNavigator.openFeature(
                            "com.dormevo.ixvovex.report.sales",
                            ReceiptListActivity.class,
                            OpOrderTableActivity.this);

                } else if (menuItemId == R.id.menuExpense) {
                    ActivityNavigator.openFeature(
                            "com.dormevo.ixvovex.report.expense",
                            OpExpenseListActivity.class, OpOrderTableActivity.this);

                } else if (menuItemId == R.id.menuSettlement) {
                    confirmSettlement();

                } else if (menuItemId == R.id.menuSettlementAll) {
                    confirmSettlementAll();

                } else if (menuItemId == R.id.menuSettlementHistory) {
                    ActivityNavigator.openSettlementHistory(OpOrderTableActivity.this);

                } else if (menuItemId == R.id.menuReport) {
                    ActivityNavigator.openFeature(
                            "com.dormevo.ixvovex.feature.companyreport",
                            ReportListActivity.class,
                            OpOrderTableActivity.this);
                } else if (menuItemId == R.id.menuReportStaff) {
                    openReportList();
                } else if (menuItemId == R.id.menuReportShift) {
                    presenter.openReport(1);
                } else if (menuItemId == R.id.menuEndOfDay) {
                    showOptionsDialog();
                } else if (menuItemId == R.id.menuEndDay) {
                    presenter.endDay();
                } else if (menuItemId == R.id.menuReportTax) {
                    ActivityNavigator.openTaxReport(OpOrderTableActivity.this);
                } else if (menuItemId == R.id.menuReportVoid) {
                    ActivityNavigator.openVoidReport(OpOrderTableActivity.this);
                } else if (menuItemId == R.id.menuTimeClock) {
                    ActivityNavigator.openFeature(
                            "com.dormevo.ixvovex.report.timeclock",
                            WorkTimeActivity.class,
                            OpOrderTableActivity.this);
                } else if (menuItemId == R.id.menuSetting) {
                    openSettingsActivity();

                } else if (menuItemId == R.id.menuDatabase) {
                    ActivityNavigator.openDatabase(OpOrderTableActivity.this);
                } else if (menuItemId == R.id.menuServer) {
                    Intent intentPurchase = new Intent(OpOrderTableActivity.this,
                            PurchaseActivity.class);
                    startActivity(intentPurchase);
                } else if (menuItemId == R.id.menuLogout) {
                    exitActivity();
                } else if (menuItemId == R.id.menuPurchase) {
                    Intent intentPurchase = new Intent(OpOrderTableActivity.this,
                            PurchaseActivity.class);
                    startActivity(intentPurchase);
                } else if (menuItemId == R.id.menuSiInventory) {
                    ActivityNavigator.openFeature(
                            "com.dormevo.ixvovex.inventory.analyze",
                            InventorySimpleMainActivity.class, OpOrderTableActivity.this);
                } else if (menuItemId == R.id.menuInventory) {
                    ActivityNavigator.openFeature(
                            "com.dormevo.ixvovex.inventory.analyze",
                            IaMainActivity.class, OpOrderTableActivity.this);
                } else if (menuItemId == R.id.menuInviteFriends) {
                    noOp();
                } else if (menuItemId == R.id.menuGiftCard) {
                    startActivity(new Intent(OpOrderTableActivity.this, OpGiftCardListActivity.class));
                } else if (menuItemId == R.id.menuScan) {
                    presenter.scan();
                } else if (menuItemId == R.id.menuEmail) {
                    EmailHelper.sendEmail(OpOrderTableActivity.this);
                } else if (menuItemId == R.id.menuKooxlConsole) {
                    EmailHelper.openWebsite(OpOrderTableActivity.this, "https://restaurant.kooxl.com");
                }
            }
        });
        popup.getMenuInflater().inflate(R.menu.menu_btn_table_list, popup.getMenu());
        removeUnusedMenuItems(popup.getMenu());
        popup.show();
    }

    private void noOp() {
    }

    /**
     * On confirm, settles every enabled gateway. Cancelling the dialog sends nothing.
     */
    private void confirmSettlementAll() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.msgConfirmSettlement);
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                settleAllGateways();
            }
        });
        dialog.show();
    }

    /**
     * Sends one settlement request per enabled gateway, each with its own non-cancelable loading
     * dialog under the same tag. Each callback dismisses only its own dialog and reports per
     * gateway by toast. Disabled gateways are skipped, so if none are enabled nothing is shown at
     * all.
     */
    private void settleAllGateways() {
        for (PaymentGateway g : permissionManager.getPaymentGateways()) {
            if (g.isEnable()) {
                new StringBuilder().append("===settle payment gateway:").append(g.getName());
                final LoadingDialogFragment loadingDialog = LoadingDialogFragment
                        .newInstance(getString(R.string.msgTerminal));
                loadingDialog.setCancelable(false);
                getSupportFragmentManager().beginTransaction()
                        .add(loadingDialog, "loadingFragment")
                        .commit();

                PaymentTransactionRequest request = new PaymentTransactionRequest(g);
                // A final copy of the loop variable lets each callback name and save the gateway
                // it belongs to.
                final PaymentGateway gateway = g;
                request.getClient().send(request.getRequestBody(), new PaymentCallback<PaymentResponse>() {
                    @Override
                    public void onError(DejavooThrowable error) {
                        // UI work is skipped once the activity is finishing, but the error is
                        // still logged.
                        if (!isFinishing()) {
                            loadingDialog.dismiss();
                            Toast.makeText(
                                    OpOrderTableActivity.this, gateway.getName() + " " + getString(R.string.msgFail), Toast.LENGTH_LONG).show();
                        }
                        ErrorLogger.log(error);
                    }

                    @Override
                    public void onSuccess(PaymentResponse response) {
                        if (!isFinishing()) {

                            loadingDialog.dismiss();

                            // A response with Failed status arrives through onSuccess yet is
                            // treated as a failure. Any other status is saved as a settlement.
                            if (response.getStatus() == PaymentResponse.ResponseStatus.Failed) {
                                new StringBuilder().append("dejavooTransactionResponse fail:").append(response.getMessage());

                                Toast.makeText(
                                        OpOrderTableActivity.this, gateway.getName() + " " + getString(R.string.msgFail), Toast.LENGTH_LONG).show();
                            } else {
                                saveSettlement(response, gateway);
                                Toast.makeText(
                                        OpOrderTableActivity.this, gateway.getName() + " " + getString(R.string.msgSuccess), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                });
            }
        }
    }

    /**
     * Same request flow as settleAllGateways, but only for the default gateway from
     * permissionManager. Results appear in dialogs instead of toasts, and errors include the
     * terminal exception or response message.
     */
    private void settleDefaultGateway() {
        final LoadingDialogFragment loadingDialog = LoadingDialogFragment
                .newInstance(getString(R.string.msgTerminal));
        loadingDialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction()
                .add(loadingDialog, "loadingFragment")
                .commit();
        final PaymentGateway gateway = permissionManager.getDefaultPaymentGateway();
        PaymentTransactionRequest request = new PaymentTransactionRequest(gateway);
        request.getClient().send(request.getRequestBody(), new PaymentCallback<PaymentResponse>() {
            @Override
            public void onError(DejavooThrowable error) {
                if (!isFinishing()) {
                    loadingDialog.dismiss();

                    MessageDialog dialog = new ErrorDialog(OpOrderTableActivity.this);
                    dialog.setMessage(getString(R.string.errorTerminalException) + ": " + error);
                    dialog.show();
                }
                ErrorLogger.log(error);
            }

            @Override
            public void onSuccess(PaymentResponse response) {
                if (!isFinishing()) {

                    loadingDialog.dismiss();

                    if (response.getStatus() == PaymentResponse.ResponseStatus.Failed) {
                        new StringBuilder().append("dejavooTransactionResponse fail:").append(response.getMessage());

                        MessageDialog dialog = new ErrorDialog(OpOrderTableActivity.this);
                        dialog.setMessage(getString(R.string.errorTerminalFail) + ": " + response.getMessage());
                        dialog.show();
                    } else {

                        MessageDialog dialog = new ErrorDialog(OpOrderTableActivity.this);
                        dialog.setTitle("dejavooTransactionResponse success");
                        dialog.show();

                        // Only non-failed responses are saved, after the success dialog is shown.
                        saveSettlement(response, gateway);
                    }
                }
            }
        });
    }

    /**
     * On confirm, settles only the default gateway.
     */
    private void confirmSettlement() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.msgConfirmSettlement);
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                settleDefaultGateway();
            }
        });
        dialog.show();
    }

    /**
     * Every toolbar button uses this activity as its click listener. onClick tells them apart by
     * view identity, so each field must hold the exact view registered here.
     */
    private void bindButtons() {
        tabButton = (Button) findViewById(R.id.menu_tab);
        deliveryButton = (Button) findViewById(R.id.menu_delivery);
        takeoutButton = (Button) findViewById(R.id.menu_takeout);
        orderButton = (Button) findViewById(R.id.menu_order);
        reservationButton = (Button) findViewById(R.id.menu_reservation);
        cashDrawerButton = (Button) findViewById(R.id.menu_cash_drawer);
        printListButton = (Button) findViewById(R.id.menu_print_list);
        moreButton = (ImageButton) findViewById(R.id.menu_more);

        tableGroupButton = (Button) findViewById(R.id.menu_table_group);
        tableGroupButton.setOnClickListener(this);
        deliveryButton.setOnClickListener(this);
        tabButton.setOnClickListener(this);
        takeoutButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        reservationButton.setOnClickListener(this);
        cashDrawerButton.setOnClickListener(this);
        printListButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * This forwarder and the ones below need a TableFragment to have attached, since they call
     * tableFragment directly.
     */
    public void updateTableOrder(Map<String, Object> orderItem, Table table) {
        tableFragment.updateOrder(orderItem, table);
    }

    public void refreshTable(Table table) {
        tableFragment.refreshTable(table);
    }

    @Override
    protected EndOfDayPresenter createPresenter() {
        return new EndOfDayPresenter(this);
    }

    /**
     * Each entry may hold several comma-separated printer messages. They are split, empty pieces
     * dropped and duplicates removed through a HashSet, which does not keep order. Example:
     * ["A,B", "B,", ""] yields A and B once each.
     */
    public void showPrinterErrors(List<String> errors) {
        List<String> temps = new ArrayList<>();

        for (String error : errors) {
            if (!TextUtils.isEmpty(error)) {
                String[] errorArray = error.split(",");
                for (String printerMsg : errorArray) {
                    if (!TextUtils.isEmpty(printerMsg)) {
                        temps.add(printerMsg);
                    }
                }
            }
        }

        HashSet<String> hashSet = new HashSet<>(temps);
        temps.clear();
        temps.addAll(hashSet);

        PrinterErrorDialog d = new PrinterErrorDialog(OpOrderTableActivity.this, temps);
        d.setCancelable(true);
        d.show();
    }

    public void refreshOrders(Map<String, Object> orderItem) {
        tableFragment.refreshOrders(orderItem);
    }

    /**
     * Shows the print-list button only when at least one failed job is passed. An empty list hides
     * it.
     */
    public void updatePrintButton(List<PrintJob> failJobs) {
        if (failJobs.size() > 0) {
            printListButton.setVisibility(View.VISIBLE);
        } else {
            printListButton.setVisibility(View.GONE);
        }
    }

    public void refreshOrderList(Map<String, Object> orderItem) {
        tableFragment.refreshOrderList(orderItem);
    }

    public String getAccountName() {
        return loginUser.getAccount();
    }

    /**
     * Request code 1 (settings) restarts this activity with its original intent and no animation,
     * so views, menus and config-driven visibility are rebuilt. Request code 8888 shows a toast
     * when the result is anything but RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            finish();
            startActivity(intent);
        } else if (requestCode == 8888 && resultCode != RESULT_OK) {
            Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Tracks the current TableFragment each time one attaches. Other fragment types are ignored.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof TableFragment) {
            tableFragment = (TableFragment) fragment;
        }
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * The base class handles the click first, then the matching toolbar button's action runs.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tableGroupButton) {
            showTableGroupMenu();

        } else if (v == deliveryButton) {
            ActivityNavigator.openDelivery(this);
        } else if (v == takeoutButton) {
            ActivityNavigator.openTakeout(this, systemConfig.getTakeoutName());
        } else if (v == tabButton) {
            ActivityNavigator.openTab(this, systemConfig.getTabName());
        } else if (v == orderButton) {
            ActivityNavigator.openOrder(this);
        } else if (v == cashDrawerButton) {
            printSettlementSlip();
        } else if (v == printListButton) {
            PrintJobDialog dialog = new PrintJobDialog(OpOrderTableActivity.this, presenter, hasRightFragment);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    presenter.refresh();
                }
            });
            dialog.show();
        } else if (v == reservationButton) {
            ActivityNavigator.openFeature(
                    "com.dormevo.ixvovex.feature.reservation",
                    MgrReservationActivity.class, this);

        } else if (v == moreButton) {
            showMoreMenu(moreButton);
        }
    }


    /**
     * Order matters here. hasRightFragment can only be read after setContentView, and
     * printerSetting and tableGroups must be loaded before initViews and showTableGroupFragment
     * use them. The receiver is registered with an export flag on API 33+, where the platform
     * requires one. RECEIVER_EXPORTED allows broadcasts from outside the app to reach it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiStatus = new WifiMonitor(this);

        IntentFilter filter = new IntentFilter("broadcastPrinterFail");
        printerFailReceiver = new PrinterFailReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(printerFailReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(printerFailReceiver, filter);
        }

        setContentView(R.layout.activity_op_order_table);
        View rightFragment = findViewById(R.id.rightFragment);
        hasRightFragment = rightFragment != null && rightFragment.getVisibility() == View.VISIBLE;
        printerSetting = permissionManager.getPrinterSetting();
        tableGroups = permissionManager.getTableGroups();
        printHelper = new PrintHelper(this);

        initViews();
        showTableGroupFragment();

        Intent iintent = getIntent();
        String action = iintent.getAction();
        String type = iintent.getType();
        String sharedText = iintent.getStringExtra(Intent.EXTRA_TEXT);
        // A shared plain-text intent with non-empty text opens the takeout screen, passing the
        // shared text where onClick passes the takeout name.
        if (Intent.ACTION_SEND.equals(action) && "text/plain".equals(type)) {
            if (!TextUtils.isEmpty(sharedText)) {
                ActivityNavigator.openTakeout(this, sharedText);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(printerFailReceiver);
        super.onDestroy();
    }

    /**
     * Both timers stop while the screen is not visible. startWifiMonitor creates a fresh wifi
     * timer on the next resume.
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

    @Override
    protected void onResume() {
        super.onResume();
        // check wifi connection
        if (wifiStatus.isConnected()) {
            wifiLinear.setVisibility(View.VISIBLE);
            // start wifi monitoring here
            startWifiMonitor();
        } else {
            wifiLinear.setVisibility(View.GONE);
        }

        // Refreshes presenter state on every resume, including the first one after onCreate.
        presenter.refresh();
    }

    /**
     * Every printer-failure broadcast calls presenter.refresh, as do closing the print job
     * dialog and each resume.
     */
    private class PrinterFailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.refresh();
        }

    }

    /**
     * Prints one settlement slip. runInBackground runs off the main thread and stores errorCode,
     * which showResult then reads to decide whether to show a toast. errorCode stays 0 when the
     * printer is disabled or the print succeeds.
     */
    private class SettlementTask implements AsyncCallback {
        private final PaymentSettlement settlement;
        private int errorCode;

        SettlementTask(PaymentSettlement settlement) {
            this.settlement = settlement;
        }

        @Override
        public void showResult() {
            if (errorCode != 0) {
                Toast.makeText(OpOrderTableActivity.this, errorCode, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void runInBackground() {
            try {
                if (printerSetting.isEnable()) {
                    // The drawer flag is turned off on a clone, not on printerSetting itself, so
                    // printing the slip does not open the drawer and the shared setting keeps its
                    // drawer option.
                    POSPrinterSetting ps = printerSetting.clone();
                    ps.setEnableDrawer(false);
                    printHelper.print(ps, settlement);
                    errorCode = 0;
                }
            } catch (Exception e) {
                // A print failure is turned into a nonzero code by ErrorCodeParser and logged;
                // showResult then displays it.
                errorCode = ErrorCodeParser.parse(e);
                ErrorLogger.log(e);
            }
        }
    }

}
