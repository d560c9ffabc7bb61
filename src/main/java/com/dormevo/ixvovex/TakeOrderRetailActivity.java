/*
 * Runs the retail order-taking screen. It binds a row of toolbar buttons and a popup "more" menu,
 * and hides entries based on permission checks, feature flags, settings and the current order's
 * customer. Each click is routed either to inherited order handling (keeping, clearing, choosing a
 * customer, showing rewards) or to other screens. Results from settings, the barcode scanner and
 * customer creation return through onActivityResult, keyed by the request codes passed when
 * starting them. Terminal settlement sends a request through a payment client, and each callback
 * dismisses its non-cancelable loading dialog only while the activity is not finishing. Shared
 * state such as currentOrder, posApp, settings, retailMode and menuData is inherited from the base
 * activity.
 */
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

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.MemberType;
import com.dormevo.pos.bean.PaymentGateway;
import app.ui.LoadingDialogFragment;
import com.dormevo.ixvovex.server.R;
import com.dvmms.dejapay.exception.DejavooThrowable;

import app.ixvovex.dialog.ResultDialog;

import z1.CashDrawerOpener;

import com.dormevo.ixvovex.fragment.EndOfDayFragment;

import common.ErrorLogger;

import helper.ActivityNavigator;
import common.PaymentTransactionRequest;
import helper.FeatureFlags;

import util.EmailHelper;

import dialog.MessageDialog;

import callback.PaymentCallback;

import payment.PaymentResponse;

import w1.AsyncJob;

/**
 * Activity for taking order of Retail store.
 */
public class TakeOrderRetailActivity extends BaseOrderActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Toolbar controls assigned in bindViews. onClick matches the clicked view against these
     * references by identity, so each must be bound before any click arrives.
     */
    private ImageButton backBtn;
    private Button keepBtn, clearBtn, customerBtn;
    private Button redeemGiftBtn, drawerBtn, quickSearchBtn;
    private ImageButton searchBtn, moreBtn;

    /**
     * The layout is set up through the base class first because bindViews looks the views up in
     * it. bindViews must run before updateButtonVisibility, which dereferences the button fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState, R.layout.activity_fragment_take_order_retail);
        bindViews();
        updateButtonVisibility();
    }

    /**
     * Looks up every toolbar control and registers this activity as the one click listener for all
     * nine, so a single onClick dispatches for the whole row.
     */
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

    /**
     * Visibility is only lowered to GONE here. Nothing in this class shows the drawer, quick
     * search, keep or customer buttons again, so a button hidden here stays hidden for the life of
     * this activity. The customer label and redeem button are then refreshed through
     * updateCustomerInfo.
     */
    private void updateButtonVisibility() {
        // hide buttons by permission and settings
        if (!posApp.hasPermission(1005, 1)) {
            drawerBtn.setVisibility(View.GONE);
        }
        if (!posApp.hasPermission(1003, 64)) {
            quickSearchBtn.setVisibility(View.GONE);
        }
        // In retail mode the keep and customer buttons are hidden. removeUnauthorizedMenuItems
        // drops the matching popup entries, so neither entry point offers those actions.
        if (retailMode) {
            keepBtn.setVisibility(View.GONE);
            customerBtn.setVisibility(View.GONE);
        }
        updateCustomerInfo();
    }

    /**
     * Sets the customer button label to the order's customer name, or to the default title when
     * the name is empty or null. It also decides whether the redeem button is shown.
     */
    @Override
    protected void updateCustomerInfo() {
        // show selected customer
        if (!TextUtils.isEmpty(currentOrder.getCustomerName())) {
            customerBtn.setText(currentOrder.getCustomerName());
        } else {
            customerBtn.setText(getString(R.string.titleCustomer));
        }
        // The redeem button becomes visible only when the order has a customer whose member type
        // is non-null and marked as reward. Example: no customer, or a member type with
        // getIsReward false, gives GONE.
        Customer customer = currentOrder.getCustomer();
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
        // The role feature-flag check runs last, so it overrides a VISIBLE set just above. A
        // reward member whose role fails the flag check still ends with the button GONE.
        if (!FeatureFlags.isEnabled(getRole(),
                16)) {
            redeemGiftBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click before the checks below, including clicks on these
        // buttons, so a view handled both there and here triggers both actions.
        super.onClick(v);
        if (v == drawerBtn) {
            openCashDrawer();
        } else if (v == keepBtn) {
            keepOrder();
        } else if (v == clearBtn) {
            // Empties the order's item list in place and then redraws it. The menuClear popup
            // entry does exactly the same.
            getOrderItems().clear();
            refreshOrderItems();
        } else if (v == quickSearchBtn) {
            startQrScan();
        } else if (v == backBtn) {
            goBack();
        } else if (v == searchBtn) {
            showSearch(v);
        } else if (v == moreBtn) {
            showMoreMenu(v);
        } else if (v == customerBtn) {
            // Customer choice is gated by canChooseCustomer. When it refuses, a long toast
            // explains why instead of opening the chooser.
            if(canChooseCustomer()){
                menuData.chooseCustomer();
            }else{
                Toast.makeText(this,R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
            }
        } else if (v == redeemGiftBtn) {
            menuData.showRewards();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 10 comes from openSettings. Whatever the result code, the activity finishes
        // and restarts from its own launch intent, with the current order added as the bundleOrder
        // parcelable and no transition animation. The cast requires the order object to be
        // Parcelable.
        if (requestCode == 10) {
            Intent beginIntent = getIntent();
            beginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            beginIntent.putExtra("bundleOrder", (android.os.Parcelable) currentOrder);
            this.finish();
            startActivity(beginIntent);
        } else if (requestCode == 20) {
            // the scanner parses its result by its own request code
            IntentResult result =
                    IntentIntegrator.parseActivityResult(
                            IntentIntegrator.REQUEST_CODE, resultCode, intent);
            // A cancelled scan gives null contents, so only a non-empty scanned text opens the
            // ResultDialog. Request code 20 is the one startQrScan uses.
            if (result != null) {
                String resultContent = result.getContents();
                if (!TextUtils.isEmpty(resultContent)) {
                    new ResultDialog(this, resultContent).show();
                }
            }
        } else if (requestCode == 21) {
            // Code 21 is parsed the same way, but a non-empty result is not shown here. The
            // unchanged request code, result code and intent are forwarded to the fragment in the
            // itemFragment container.
            IntentResult result =
                    IntentIntegrator.parseActivityResult(
                            IntentIntegrator.REQUEST_CODE, resultCode, intent);
            if (result != null) {
                String resultContent = result.getContents();
                if (!TextUtils.isEmpty(resultContent)) {
                    getSupportFragmentManager().findFragmentById(R.id.itemFragment)
                            .onActivityResult(requestCode, resultCode, intent);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 6) {
            // Reached only for request 6 with RESULT_OK. The created customer arrives as the
            // bundleCustomer parcelable, is appended to the shared customers list, and that list
            // and object are then passed to selectCustomer.
            Bundle extras = intent.getExtras();
            Customer customer = extras.getParcelable("bundleCustomer");
            customers.add(customer);
            selectCustomer(customers, customer);
        } else {
            // Any request code not matched above, and code 6 without RESULT_OK, falls through to
            // the base class.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void startQrScan() {
        // With the scanner setting on, launches the ZXing capture screen for all barcode formats
        // on camera 0, with beep, barcode image capture and locked orientation. Request code 20
        // sends the result to the ResultDialog branch of onActivityResult. With the setting off, a
        // ResultDialog opens at once with empty text.
        if(settings.isBarcodeScanner()){
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setCameraId(0);
            integrator.setBeepEnabled(true);
            integrator.setBarcodeImageEnabled(true);
            integrator.setOrientationLocked(true);
            startActivityForResult(integrator.createScanIntent(), 20);
        }else{
            new ResultDialog(this, "").show();
        }
    }

    /**
     * open cash drawer.
     */
    private void openCashDrawer() {
        // CashDrawerOpener is handed the receipt printer, so an enabled printer is required. The
        // job runs on the shared thread-pool executor rather than the default serial AsyncTask
        // queue, so it does not wait behind other queued tasks.
        if (receiptPrinter.isEnable()) {
            new AsyncJob(new CashDrawerOpener(this, receiptPrinter), this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else {
            Toast.makeText(this, R.string.msgNoReceiptPrinter, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * display end of day dialog.
     */
    private void showEndOfDayDialog() {
        // Shown as a dialog fragment through the support fragment manager under the tag "dialog".
        EndOfDayFragment dialog = new EndOfDayFragment();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * staff report.
     */
    private void openStaffReport() {
        // Opens the report list with bundleReportType set to 1 in the extras. ReportListActivity
        // reads that value to choose what to show.
        Intent intent = new Intent();
        intent.setClass(this, ReportListActivity.class);
        Bundle bundle = new Bundle();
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
        // Prunes the freshly inflated popup menu. Menu.removeItem does nothing for an id that is
        // absent. The database, purchase, email and both settlement entries are removed
        // unconditionally; every other entry depends on a permission, feature flag, setting or
        // company tax check.
        menu.removeItem(R.id.menuDatabase);
        if (FeatureFlags.isDisabled(1012) || !posApp.hasPermission(1012, 4)) {
            menu.removeItem(R.id.menuRefund);
        }
        menu.removeItem(R.id.menuPurchase);
        menu.removeItem(R.id.menuEmail);
        menu.removeItem(R.id.menuEmail);
        if (!posApp.hasPermission(1013, 1)) {
            menu.removeItem(R.id.menuReport);
        }
        // End-of-day and shift entries both need the end-of-day setting as well as their own
        // permission, so turning the setting off removes both.
        if (!settings.isUseEndOfDayReport() || !posApp.hasPermission(1013, 4)) {
            menu.removeItem(R.id.menuEndOfDay);
        }
        if (!posApp.hasPermission(1014, 1)) {
            menu.removeItem(R.id.menuReportStaff);
        }
        if (!posApp.getCompany().isTaxEnable() || !posApp.hasPermission(1015, 1)) {
            menu.removeItem(R.id.menuReportTax);
        }
        if (!settings.isUseEndOfDayReport() || !posApp.hasPermission(1014, 8)) {
            menu.removeItem(R.id.menuReportShift);
        }
        if (!posApp.hasPermission(1011, 1)) {
            menu.removeItem(R.id.menuTimeClock);
        }
        if (!posApp.hasPermission(1009, 1)) {
            menu.removeItem(R.id.menuPayInOut);
        }
        if (!posApp.hasPermission(1008, 1)) {
            menu.removeItem(R.id.menuExpense);
        }
        if (!posApp.hasPermission(1012, 1)) {
            menu.removeItem(R.id.menuReceipt);
        }
        // Inventory stays only when its feature flag is on and the inventory module setting equals
        // exactly 1.
        if (FeatureFlags.isDisabled(1022)
                || settings.getInventoryManageModule() != 1) {
            menu.removeItem(R.id.menuInventory);
        }
        if (posApp.isRestricted(12101)
                || !POSApp.getInstance().hasPermission(1020, 1)) {
            menu.removeItem(R.id.menuPayLater);
        }
        if (!posApp.hasPermission(1010, 2)) {
            menu.removeItem(R.id.menuCustomer);
        }
        if (FeatureFlags.isDisabled(1027)) {
            menu.removeItem(R.id.menuMember);
        }
        if (FeatureFlags.isDisabled(1028)) {
            menu.removeItem(R.id.menuGiftCard);
        }
        menu.removeItem(R.id.menuSettlement);
        menu.removeItem(R.id.menuSettlementAll);
        if (!posApp.hasPermission(1005, 1)) {
            menu.removeItem(R.id.menuDrawer);
        }
        if (!posApp.hasPermission(1003, 64)) {
            menu.removeItem(R.id.menuStock);
        }
        // Mirrors the redeem-button rule in updateCustomerInfo. The entry survives only if the
        // role passes the flag check and the order has a customer whose member type is non-null
        // and marked as reward.
        if (!FeatureFlags.isEnabled(getRole(), 16)) {
            menu.removeItem(R.id.menuRedeem);
        } else {
            Customer customer = currentOrder.getCustomer();
            if (customer != null) {
                MemberType memberType = customer.getMemberType();
                if (memberType == null || !memberType.getIsReward()) {
                    menu.removeItem(R.id.menuRedeem);
                }
            } else {
                menu.removeItem(R.id.menuRedeem);
            }
        }
        // Matches the retail-mode hiding of the keep and customer buttons in
        // updateButtonVisibility.
        if (retailMode) {
            menu.removeItem(R.id.menuKeep);
            menu.removeItem(R.id.menuCustomer);
        }
    }

    /**
     * open setting activity.
     */
    private void openSettings() {
        // Request code 10 links the return from settings to the restart branch of
        // onActivityResult.
        ActivityNavigator.startSettings(this,
                10);
    }

    /**
     * open more menu.
     *
     * @param v View
     */
    private void showMoreMenu(View v) {
        // A new popup is built on every press, so changes to permissions or the order's customer
        // since the last press are reflected. Pruning has to follow inflation because it removes
        // inflated items.
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        popup.getMenuInflater().inflate(R.menu.menu_btn_take_order_retail, popup.getMenu());
        removeUnauthorizedMenuItems(popup.getMenu());
        popup.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Action bar selections go through the same handler as popup items, and the selection is
        // reported as consumed whatever the item.
        onMenuItemClick(item);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here. Returning true only allows the options menu to be displayed.
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // handleCommonMenuItem in the base class runs for every item before this switch, so an id
        // it also handles gets both actions. The home and logout ids both lead to goBack.
        handleCommonMenuItem(item);
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.menuLogout:
                goBack();
                break;
            case R.id.menuReport:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.feature.companyreport",
                        ReportListActivity.class, this);
                break;
            case R.id.menuSetting:
                openSettings();
                break;
            case R.id.menuClear:
                getOrderItems().clear();
                refreshOrderItems();
                break;
            case R.id.menuKeep:
                keepOrder();
                break;
            case R.id.menuRetrieve:
                menuData.retrieveOrders();
                break;
            case R.id.menuEndOfDay:
                showEndOfDayDialog();
                break;
            case R.id.menuReportStaff:
                openStaffReport();
                break;
            case R.id.menuReportTax:
                ActivityNavigator.openTaxReport(this);
                break;
            case R.id.menuReportShift:
                menuData.showShiftReport(1);
                break;
            case R.id.menuRefund:
                ActivityNavigator.openRefund(this,
                        getString(R.string.lbRefund));
                break;
            case R.id.menuDatabase:
                ActivityNavigator.openDatabase(this);
                break;
            case R.id.menuEmail:
                EmailHelper.sendEmail(this);
                break;
            case R.id.menuSearch:
                showSearch(findViewById(R.id.menuSearch));
                break;
            case R.id.menuMember:
                startActivity(new Intent(this, MemberMainActivity.class));
                break;
            case R.id.menuTimeClock:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.report.timeclock",
                        WorkTimeActivity.class, this);
                break;
            case R.id.menuPayInOut:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.feature.payinout",
                        OpCashInOutActivity.class, this);
                break;
            case R.id.menuExpense:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.report.expense",
                        OpExpenseListActivity.class, this);
                break;
            case R.id.menuReceipt:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.report.sales",
                        ReceiptListActivity.class, this);
                break;
            case R.id.menuInventory:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.inventory.analyze",
                        InventorySimpleMainActivity.class, this);
                break;
            case R.id.menuPurchase:
                startActivity(new Intent(this, InventorySimplePurchaseActivity.class));
                break;
            case R.id.menuRedeem:
                menuData.showRewards();
                break;
            case R.id.menuPayLater:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.feature.paylater",
                        OpOrderPayLaterActivity.class, this);
                break;
            case R.id.menuSettlement:
                runDejavooSettlement();
                break;
            case R.id.menuSettlementAll:
                settleAllPaymentGateways();
                break;
            case R.id.menuGiftCard:
                startActivity(new Intent(this, OpGiftCardListActivity.class));
                break;
            case R.id.menuManageCustomer:
                ActivityNavigator.openCustomer(this);
                break;
            case R.id.menuDrawer:
                openCashDrawer();
                break;
            case R.id.menuStock:
                startQrScan();
                break;
            case R.id.menuCustomer:
                if(canChooseCustomer()){
                    menuData.chooseCustomer();
                }else{
                    Toast.makeText(this,R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
        return true;
    }

    private void settleAllPaymentGateways() {
        // Each enabled gateway gets its own non-cancelable loading dialog and its own request.
        // Requests are not chained, so several can be outstanding at once, and each callback
        // dismisses only the dialog created in its own iteration.
        for (PaymentGateway gateway : posApp.getPaymentGateways()) {
            if (gateway.isEnable()) {
                final LoadingDialogFragment loadingDialog = LoadingDialogFragment
                        .newInstance(getString(R.string.msgTerminal));
                loadingDialog.setCancelable(false);
                getSupportFragmentManager().beginTransaction().add(loadingDialog,
                                "loadingFragment")
                        .commit();
                PaymentTransactionRequest request = new PaymentTransactionRequest(gateway);
                request.getClient().send(request.getRequestBody(),
                        new PaymentCallback<PaymentResponse>() {
                            @Override
                            public void onSuccess(PaymentResponse response) {
                                // UI work is skipped once the activity is finishing. A Failed
                                // status toasts the gateway name with the failure text; any other
                                // status counts as success. Example: a gateway named A returning
                                // Failed shows "A" followed by the fail message.
                                if (!isFinishing()) {
                                    loadingDialog.dismiss();
                                    if (response.getStatus() == PaymentResponse.ResponseStatus.Failed) {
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
                                // Logged outside the finishing check, so errors are recorded even
                                // when no toast is shown.
                                ErrorLogger.log(e);
                            }
                        });
            }
        }
    }

    /**
     * Settles through the default payment gateway only, with the same loading-dialog pattern as
     * settleAllPaymentGateways. Outcomes are shown in a MessageDialog instead of a toast.
     */
    private void runDejavooSettlement() {
        final LoadingDialogFragment loadingDialog = LoadingDialogFragment
                .newInstance(getString(R.string.msgTerminal));
        loadingDialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction()
                .add(loadingDialog, "loadingFragment").commit();
        final PaymentGateway paymentGateway = posApp.getDefaultPaymentGateway();
        PaymentTransactionRequest request = new PaymentTransactionRequest(paymentGateway);
        request.getClient().send(request.getRequestBody(),
                new PaymentCallback<PaymentResponse>() {
                    @Override
                    public void onSuccess(PaymentResponse response) {
                        if (!isFinishing()) {
                            loadingDialog.dismiss();
                            // A Failed status shows the terminal-failure text followed by the
                            // response message. Any other status shows a fixed success message.
                            if (response.getStatus() == PaymentResponse.ResponseStatus.Failed) {
                                MessageDialog dialog = new MessageDialog(TakeOrderRetailActivity.this);
                                StringBuilder builder = new StringBuilder();
                                builder.append(getString(R.string.errorTerminalFail) + ": " + response.getMessage());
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
                        // The error dialog shows the exception-message text followed by the
                        // exception's string form, and only while the activity is not finishing.
                        if (!isFinishing()) {
                            loadingDialog.dismiss();
                            MessageDialog dialog = new MessageDialog(TakeOrderRetailActivity.this);
                            dialog.setMessage(getString(R.string.errorTerminalException) + ": " + e);
                            dialog.show();
                        }
                        // Logged whether or not the activity is finishing, so terminal errors are
                        // recorded even when no dialog appears.
                        ErrorLogger.log(e);
                    }
                });
    }
}
