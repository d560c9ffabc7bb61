package com.dormevo.ixvovex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import a6.a_2;
import a6.b_2;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.MemberType;
import com.dormevo.pos.bean.PaymentGateway;
import com.dormevo.ixvovex.fragment.LoadingDialogFragment;
import com.dormevo.ixvovex.server.R;
import com.dvmms.dejapay.exception.DejavooThrowable;

import dialogs.InfoDialog;

import drawer.OpenDrawerJob;

import endofday.EndOfDayDialog;

import errorlog.ErrorLogger;

import helper.AppNavigator;
import helper.DejavooPaymentRequest;
import helper.FeatureToggle;

import mail.EmailSender;

import msgdialog.MessageDialog;

import paycallback.PaymentCallback2;

import payresult.PaymentResponse;

import printtask.PrinterTask;

/**
 * Activity for taking order of Retail store.
 */
public class TakeOrderRetailActivity extends BaseOrderActivity implements PopupMenu.OnMenuItemClickListener {

    private ImageButton backBtn;
    private Button keepBtn, clearBtn, customerBtn;
    private Button redeemGiftBtn, drawerBtn, quickSearchBtn;
    private ImageButton searchBtn, moreBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState, R.layout.activity_fragment_take_order_retail);
        bindViews();
        updateButtonVisibility();
    }

    private void bindViews() {
        backBtn = findViewById(R.id.menu_back);
        keepBtn = findViewById(R.id.menu_keep);
        clearBtn = findViewById(R.id.menu_clear);
        quickSearchBtn = findViewById(R.id.menu_quick_search);
        searchBtn = findViewById(R.id.menu_search);
        drawerBtn = findViewById(R.id.menu_drawer);
        customerBtn = findViewById(R.id.menu_customer);
        redeemGiftBtn = findViewById(R.id.menu_redeemGift);
        moreBtn = findViewById(R.id.menu_more);

        keepBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        quickSearchBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        drawerBtn.setOnClickListener(this);
        customerBtn.setOnClickListener(this);
        redeemGiftBtn.setOnClickListener(this);
    }

    private void updateButtonVisibility() {
        // hide buttons by permission and settings
        if (!accessManager.hasPermission(1005, 1)) {
            drawerBtn.setVisibility(View.GONE);
        }
        // Quick search uses the same permission as the stock menu item, since both start the QR
        // scan.
        if (!accessManager.hasPermission(1003, 64)) {
            quickSearchBtn.setVisibility(View.GONE);
        }
        // In keep mode the keep and customer buttons are hidden; the popup removes the matching
        // items.
        if (isKeepMode) {
            keepBtn.setVisibility(View.GONE);
            customerBtn.setVisibility(View.GONE);
        }
        updateCustomerInfo();
    }

    @Override
    protected void updateCustomerInfo() {
        // show selected customer
        if (!TextUtils.isEmpty(order.getCustomerName())) {
            customerBtn.setText(order.getCustomerName());
        } else {
            customerBtn.setText(getString(R.string.customer));
        }
        Customer customer = order.getCustomer();
        if (customer != null) {
            MemberType memberType = customer.getMemberType();
            if (memberType != null && memberType.getIsReward()) {
                redeemGiftBtn.setVisibility(View.VISIBLE);
            } else {
                redeemGiftBtn.setVisibility(View.GONE);
            }
        } else {
            redeemGiftBtn.setVisibility(View.GONE);
        }
        // This check comes last so that a disabled feature flag overrides the VISIBLE set above.
        if (!FeatureToggle.hasFlag(getEnabledFeatures(),
                16)) {
            redeemGiftBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the branches below only check this layout's own
        // buttons.
        super.onClick(v);
        if (v == drawerBtn) {
            openCashDrawer();
        } else if (v == keepBtn) {
            keepOrder();
        } else if (v == clearBtn) {
            // Only the item list is emptied; the order object and its customer stay as they are.
            getOrderItems().clear();
            refreshOrderView();
        } else if (v == quickSearchBtn) {
            startQrScan();
        } else if (v == backBtn) {
            goBack();
        } else if (v == searchBtn) {
            openSearch(v);
        } else if (v == moreBtn) {
            showMoreMenu(v);
        } else if (v == customerBtn) {
            if(hasCustomer()){
                orderActions.showCustomerDetails();
            }else{
                Toast.makeText(this,R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
            }
        } else if (v == redeemGiftBtn) {
            orderActions.showRedeemGift();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 10 is the one passed in openSettings. The activity restarts itself with its
        // own launch intent so that changed settings take effect. The current order is put into
        // that intent before finishing, so it carries over into the new instance.
        if (requestCode == 10) {
            Intent beginIntent = getIntent();
            // Without this flag, the finish-and-restart would show as a visible screen transition.
            beginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            beginIntent.putExtra("bundleOrder", order);
            this.finish();
            startActivity(beginIntent);
        } else if (requestCode == 20) {
            // the scanner parses its result by its own request code
            b_2 result =
                    a_2.h(
                            49374, resultCode, intent);
            if (result != null) {
                String resultContent = result.a();
                if (!TextUtils.isEmpty(resultContent)) {
                    new InfoDialog(this, resultContent).show();
                }
            }
        } else if (requestCode == 21) {
            // Scan results for request code 21 go to the fragment in rightFragment. An empty or
            // missing result is dropped here and never reaches it.
            b_2 result =
                    a_2.h(
                            49374, resultCode, intent);
            if (result != null) {
                String resultContent = result.a();
                if (!TextUtils.isEmpty(resultContent)) {
                    fragmentLocator.getFragment(R.id.rightFragment)
                            .onActivityResult(requestCode, resultCode, intent);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 6) {
            Bundle extras = intent.getExtras();
            Customer customer = extras.getParcelable("bundleCustomer");
            customers.add(customer);
            selectCustomer(customers, customer);
        } else {
            // Any request code or result not matched above goes to the base class.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void startQrScan() {
        if(appConfig.canScanQr()){
            a_2 integrator = new a_2(this);
            integrator.m(a_2.h);
            integrator.l(0);
            integrator.k(true);
            integrator.n(true);
            integrator.j(true);
            // Request code 20 selects the scan branch in onActivityResult.
            startActivityForResult(integrator.c(), 20);
        }else{
            new InfoDialog(this, "").show();
        }
    }

    /**
     * open cash drawer.
     */
    private void openCashDrawer() {
        if (receiptPrinter.isEnable()) {
            // The drawer job runs on the shared thread pool, so it neither blocks the UI thread
            // nor queues behind other serial AsyncTasks.
            new PrinterTask(new OpenDrawerJob(this, receiptPrinter), this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else {
            Toast.makeText(this, R.string.msgNoReceiptPrinter, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * display end of day dialog.
     */
    private void showEndOfDayDialog() {
        EndOfDayDialog dialog = new EndOfDayDialog();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * staff report.
     */
    private void openStaffReport() {
        Intent intent = new Intent();
        intent.setClass(this, ReportListActivity.class);
        Bundle bundle = new Bundle();
        // Report type 1 is passed to ReportListActivity through the bundle.
        bundle.putInt("bundleReportType", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * remove item which should not been shown.
     *
     * @param menu menu
     */
    private void removeUnauthorizedMenuItems(Menu menu) {
        // The database, purchase, email and settlement items are always removed from this popup,
        // whatever the permissions.
        menu.removeItem(R.id.menuDatabase);
        if (FeatureToggle.isDisabled(1012) || !accessManager.hasPermission(1012, 4)) {
            menu.removeItem(R.id.menuRefund);
        }
        menu.removeItem(R.id.menuPurchase);
        menu.removeItem(R.id.menuEmail);
        menu.removeItem(R.id.menuEmail);
        if (!accessManager.hasPermission(1013, 1)) {
            menu.removeItem(R.id.menuReport);
        }
        if (!appConfig.isFeatureEnabled() || !accessManager.hasPermission(1013, 4)) {
            menu.removeItem(R.id.menuEndOfDay);
        }
        if (!accessManager.hasPermission(1014, 1)) {
            menu.removeItem(R.id.menuReportStaff);
        }
        if (!taxConfig.isTaxEnable() || !accessManager.hasPermission(1015, 1)) {
            menu.removeItem(R.id.menuReportTax);
        }
        if (!appConfig.isFeatureEnabled() || !accessManager.hasPermission(1014, 8)) {
            menu.removeItem(R.id.menuReportShift);
        }
        if (!accessManager.hasPermission(1011, 1)) {
            menu.removeItem(R.id.menuTimeClock);
        }
        if (!accessManager.hasPermission(1009, 1)) {
            menu.removeItem(R.id.menuPayInOut);
        }
        if (!accessManager.hasPermission(1008, 1)) {
            menu.removeItem(R.id.menuExpense);
        }
        if (!accessManager.hasPermission(1012, 1)) {
            menu.removeItem(R.id.menuReceipt);
        }
        // Inventory is offered only when the order mode is 1 and its feature is not disabled.
        if (FeatureToggle.isDisabled(1022)
                || appConfig.getOrderMode() != 1) {
            menu.removeItem(R.id.menuInventory);
        }
        if (accessManager.isRestricted(12101)
                || !POSApp.getInstance().isAllowed(1020, 1)) {
            menu.removeItem(R.id.menuPayLater);
        }
        if (!accessManager.hasPermission(1010, 2)) {
            menu.removeItem(R.id.menuCustomer);
        }
        if (FeatureToggle.isDisabled(1027)) {
            menu.removeItem(R.id.menuMember);
        }
        if (FeatureToggle.isDisabled(1028)) {
            menu.removeItem(R.id.menuGiftCard);
        }
        menu.removeItem(R.id.menuSettlement);
        menu.removeItem(R.id.menuSettlementAll);
        if (!accessManager.hasPermission(1005, 1)) {
            menu.removeItem(R.id.menuDrawer);
        }
        if (!accessManager.hasPermission(1003, 64)) {
            menu.removeItem(R.id.menuStock);
        }
        // The redeem item follows the same rule as redeemGiftBtn in updateCustomerInfo: flag 16
        // must be set and the customer's member type must be a reward type. Keep both checks in
        // step.
        if (!FeatureToggle.hasFlag(getEnabledFeatures(), 16)) {
            menu.removeItem(R.id.menuRedeem);
        } else {
            Customer customer = order.getCustomer();
            if (customer != null) {
                MemberType memberType = customer.getMemberType();
                if (memberType == null || !memberType.getIsReward()) {
                    menu.removeItem(R.id.menuRedeem);
                }
            } else {
                menu.removeItem(R.id.menuRedeem);
            }
        }
        // Keep mode hides the keep and customer items, mirroring the buttons hidden in
        // updateButtonVisibility.
        if (isKeepMode) {
            menu.removeItem(R.id.menuKeep);
            menu.removeItem(R.id.menuCustomer);
        }
    }

    /**
     * open setting activity.
     */
    private void openSettings() {
        // The request code 10 brings the result back to onActivityResult, which restarts this
        // activity.
        AppNavigator.openSettingsForResult(this,
                10);
    }

    /**
     * open more menu.
     *
     * @param v View
     */
    private void showMoreMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        popup.getMenuInflater().inflate(R.menu.menu_btn_take_order_retail, popup.getMenu());
        // Items are removed right after inflating, each time the popup opens. A change in
        // permissions or customer therefore shows on the next open.
        removeUnauthorizedMenuItems(popup.getMenu());
        popup.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Action-bar items go through the same handler as the popup, and the event is always
        // reported as handled.
        onMenuItemClick(item);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here, so the more-popup is the only source of these menu items.
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // handleMenuItem runs for every item before the switch below, including items the switch
        // ignores.
        handleMenuItem(item);
        switch (item.getItemId()) {
            // Home and logout both leave through goBack.
            case android.R.id.home:
            case R.id.menuLogout:
                goBack();
                break;
            case R.id.menuReport:
                AppNavigator.openFeature("com.dormevo.ixvovex.feature.companyreport",
                        ReportListActivity.class, this);
                break;
            case R.id.menuSetting:
                openSettings();
                break;
            case R.id.menuClear:
                getOrderItems().clear();
                refreshOrderView();
                break;
            case R.id.menuKeep:
                keepOrder();
                break;
            case R.id.menuRetrieve:
                orderActions.retrieveOrder();
                break;
            case R.id.menuEndOfDay:
                showEndOfDayDialog();
                break;
            case R.id.menuReportStaff:
                openStaffReport();
                break;
            case R.id.menuReportTax:
                AppNavigator.openTaxReport(this);
                break;
            case R.id.menuReportShift:
                orderActions.openShiftReport(1);
                break;
            case R.id.menuRefund:
                AppNavigator.openRefund(this,
                        getString(R.string.lbRefund));
                break;
            case R.id.menuDatabase:
                AppNavigator.openDatabase(this);
                break;
            case R.id.menuEmail:
                EmailSender.launch(this);
                break;
            case R.id.menuSearch:
                openSearch(findViewById(R.id.menuSearch));
                break;
            case R.id.menuMember:
                startActivity(new Intent(this, MemberMainActivity.class));
                break;
            case R.id.menuTimeClock:
                AppNavigator.openFeature("com.dormevo.ixvovex.report.timeclock",
                        WorkingHourActivity.class, this);
                break;
            case R.id.menuPayInOut:
                AppNavigator.openFeature("com.dormevo.ixvovex.feature.payinout",
                        OpCashInOutActivity.class, this);
                break;
            case R.id.menuExpense:
                AppNavigator.openFeature("com.dormevo.ixvovex.report.expense",
                        OpExpenseListActivity.class, this);
                break;
            case R.id.menuReceipt:
                AppNavigator.openFeature("com.dormevo.ixvovex.report.sales",
                        ReceiptListActivity.class, this);
                break;
            case R.id.menuInventory:
                AppNavigator.openFeature("com.dormevo.ixvovex.inventory.analyze",
                        InventorySimpleMainActivity.class, this);
                break;
            case R.id.menuPurchase:
                startActivity(new Intent(this, PurchaseRetailActivity.class));
                break;
            case R.id.menuRedeem:
                orderActions.showRedeemGift();
                break;
            case R.id.menuPayLater:
                AppNavigator.openFeature("com.dormevo.ixvovex.feature.paylater",
                        PayLaterListActivity.class, this);
                break;
            case R.id.menuSettlement:
                runDejavooSettlement();
                break;
            case R.id.menuSettlementAll:
                settleAllPaymentGateways();
                break;
            case R.id.menuGiftCard:
                startActivity(new Intent(this, GiftCardActivity.class));
                break;
            case R.id.menuManageCustomer:
                AppNavigator.openManageCustomer(this);
                break;
            case R.id.menuDrawer:
                openCashDrawer();
                break;
            case R.id.menuStock:
                startQrScan();
                break;
            case R.id.menuCustomer:
                if(hasCustomer()){
                    orderActions.showCustomerDetails();
                }else{
                    Toast.makeText(this,R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * One loading dialog and one settlement request are started per enabled gateway, all without
     * waiting for each other. Every dialog is added under the same tag, and each callback
     * dismisses only its own dialog. Disabled gateways are skipped, and an empty gateway list does
     * nothing.
     */
    private void settleAllPaymentGateways() {
        for (PaymentGateway gateway : accessManager.getPaymentGateways()) {
            if (gateway.isEnable()) {
                final LoadingDialogFragment loadingDialog = LoadingDialogFragment
                        .newInstance(getString(R.string.terminalMsg));
                loadingDialog.setCancelable(false);
                getSupportFragmentManager().beginTransaction().add(loadingDialog,
                                "loadingFragment")
                        .i();
                DejavooPaymentRequest request = new DejavooPaymentRequest(gateway);
                request.getClient().execute(request.buildRequest(),
                        new PaymentCallback2<PaymentResponse>() {
                            @Override
                            public void onResponse(PaymentResponse response) {
                                // No dialog or toast is touched once the activity is finishing.
                                // The error below is still logged in that case.
                                if (!isFinishing()) {
                                    loadingDialog.dismiss();
                                    if (response.getStatus() == PaymentResponse.Status.Failed) {
                                        Toast.makeText(TakeOrderRetailActivity.this,
                                                gateway.getName() + " " + getString(R.string.msgFail),
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(TakeOrderRetailActivity.this,
                                                gateway.getName() + " " + getString(R.string.msgSuccess),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            @Override
                            public void onError(DejavooThrowable e) {
                                if (!isFinishing()) {
                                    loadingDialog.dismiss();
                                    Toast.makeText(TakeOrderRetailActivity.this,
                                            gateway.getName() + " " + getString(R.string.msgFail),
                                            Toast.LENGTH_LONG).show();
                                }
                                // Logging is outside the isFinishing check, so errors are recorded
                                // even after the screen has closed.
                                ErrorLogger.log(e);
                            }
                        });
            }
        }
    }

    /**
     * Only the default gateway is settled here. The result is shown in a message dialog rather
     * than a toast, so the terminal's message stays on screen.
     */
    private void runDejavooSettlement() {
        final LoadingDialogFragment loadingDialog = LoadingDialogFragment
                .newInstance(getString(R.string.terminalMsg));
        loadingDialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction()
                .add(loadingDialog, "loadingFragment").i();
        final PaymentGateway paymentGateway = accessManager.getDefaultGateway();
        DejavooPaymentRequest request = new DejavooPaymentRequest(paymentGateway);
        request.getClient().execute(request.buildRequest(),
                new PaymentCallback2<PaymentResponse>() {
                    @Override
                    public void onResponse(PaymentResponse response) {
                        // UI updates are skipped while finishing, as in settleAllPaymentGateways.
                        if (!isFinishing()) {
                            loadingDialog.dismiss();
                            if (response.getStatus() == PaymentResponse.Status.Failed) {
                                MessageDialog dialog = new MessageDialog(TakeOrderRetailActivity.this);
                                StringBuilder builder = new StringBuilder();
                                builder.append(getString(R.string.terminalFail) + ": " + response.getMessage());
                                dialog.setMessage(builder.toString());
                                dialog.show();
                            } else {
                                String message = "dejavooTransactionResponse success";
                                MessageDialog dialog = new MessageDialog(TakeOrderRetailActivity.this);
                                dialog.setMessage(message);
                                dialog.show();
                            }
                        }
                    }

                    @Override
                    public void onError(DejavooThrowable e) {
                        if (!isFinishing()) {
                            loadingDialog.dismiss();
                            MessageDialog dialog = new MessageDialog(TakeOrderRetailActivity.this);
                            // The exception is joined by string concatenation, so the dialog shows
                            // its toString text.
                            dialog.setMessage(getString(R.string.terminalException) + ": " + e);
                            dialog.show();
                        }
                        ErrorLogger.log(e);
                    }
                });
    }
}
