/*
 * Runs the retail order-taking screen on top of OpOrderBaseActivity: onCreate loads the layout,
 * wires the drawer and quick-search buttons and hides views by permission. The overflow button
 * builds a popup by inflating the full menu and then pruning it in configureMenu before showing
 * it, and one listener dispatches each item id to a local action, a base-class action or another
 * screen. The two settlement paths send a PaymentTransactionRequest through its client and report
 * the outcome on screen. onActivityResult handles request codes 10, 20, 21 and 6 and passes every
 * other code to the base class. When retailMode is set, the keep and customer items, the quick
 * panel and the customer panel are hidden.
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

import app.ixvovex.dialog.ResultDialog;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.PaymentGateway;
import com.dormevo.ixvovex.fragment.EndOfDayFragment;
import com.dormevo.ixvovex.server.R;
import com.dvmms.dejapay.exception.DejavooThrowable;

import app.ui.LoadingDialogFragment;

import helper.ActivityNavigator;
import helper.FeatureFlags;
import util.MenuActionListener;
import common.PaymentTransactionRequest;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;



import common.ErrorLogger;

import dialog.ErrorDialog;
import dialog.MessageDialog;

import callback.PaymentCallback;

import payment.PaymentResponse;
import payment.PaymentResponse.ResponseStatus;

import util.EmailHelper;

import w1.AsyncJob;

import z1.CashDrawerOpener;

public class OpOrderTakeRetailActivity extends OpOrderBaseActivity {
    /**
     * Opens the drawer through printReceipt when clicked; hidden by updateViewVisibility under the
     * same permission check that removes menuDrawer from the popup.
     */
    private Button drawerButton;
    /**
     * Starts the QR scanner through openQrScanner; hidden when the 1003/64 permission is missing.
     */
    private Button quickSearchButton;

    /**
     * Takes the freshly inflated popup menu and removes items, so it must run after inflate and
     * before show. Removing an id that is not in the menu has no effect, which keeps repeated or
     * overlapping removals harmless, for example menuCustomer under both its permission and
     * retailMode.
     */
    private void configureMenu(Menu menu) {
        menu.removeItem(R.id.menuDatabase);
        // Refund stays only when feature flag 1012 is enabled and the 1012/4 permission is held;
        // either failing removes it.
        if (FeatureFlags.isDisabled(1012) || !posApp.hasPermission(1012, 4)) {
            menu.removeItem(R.id.menuRefund);
        }
        // Purchase, email, settlement and settlement-all are removed on every call, so their
        // branches in the listener are reached only if this pruning changes.
        menu.removeItem(R.id.menuPurchase);
        menu.removeItem(R.id.menuEmail);
        menu.removeItem(R.id.menuEmail);
        if (!posApp.hasPermission(1013, 1)) {
            menu.removeItem(R.id.menuReport);
        }
        // End of day needs both the settings switch and the 1013/4 permission; the shift report
        // below uses the same switch with the 1014/8 permission.
        if (!(settings.isUseEndOfDayReport() && posApp.hasPermission(1013, 4))) {
            menu.removeItem(R.id.menuEndOfDay);
        }
        if (!posApp.hasPermission(1014, 1)) {
            menu.removeItem(R.id.menuReportStaff);
        }
        // The tax report needs tax enabled on the company as well as the 1015/1 permission.
        if (!posApp.getCompany().isTaxEnable() || !posApp.hasPermission(1015, 1)) {
            menu.removeItem(R.id.menuReportTax);
        }
        if (!(settings.isUseEndOfDayReport() && posApp.hasPermission(1014, 8))) {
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
        // Inventory stays only when flag 1022 is enabled and the inventory module setting equals
        // exactly 1.
        if (FeatureFlags.isDisabled(1022) || settings.getInventoryManageModule() != 1) {
            menu.removeItem(R.id.menuInventory);
        }
        // This check goes through POSApp rather than posApp, and both conditions must allow Pay
        // Later for it to stay.
        if (posApp.isRestricted(12101) || !POSApp.getInstance().hasPermission(1020, 1)) {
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
        // Runs last, so in retail mode keep and customer are removed whatever the permission
        // checks above decided.
        if (this.retailMode) {
            menu.removeItem(R.id.menuKeep);
            menu.removeItem(R.id.menuCustomer);
        }
    }

    private void openSettings() {
        // Request code 10 is the one onActivityResult treats as a return from settings, which
        // recreates this screen.
        ActivityNavigator.startSettings(this, 10);
    }

    private void openQrScanner() {
        // When the barcode-scanner setting is off, no camera is started and a ResultDialog opens
        // with no scanned value instead.
        if (settings.isBarcodeScanner()) {
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            scanIntegrator.setCameraId(0);
            scanIntegrator.setBeepEnabled(true);
            scanIntegrator.setOrientationLocked(true);
            scanIntegrator.setBarcodeImageEnabled(true);
            // Request code 20 routes the scan result to the QR branch of onActivityResult.
            startActivityForResult(scanIntegrator.createScanIntent(), 20);
            return;
        }
        new ResultDialog(this, "").show();
    }

    /**
     * Starts one request for each enabled gateway without waiting for the others. Each request
     * adds its own non-cancelable loading fragment under the same "loadingFragment" tag, and each
     * callback dismisses only the instance it captured. Disabled gateways get neither a dialog nor
     * a request.
     */
    private void settleAllGateways() {
        for (final PaymentGateway paymentGateway : posApp.getPaymentGateways()) {
            if (paymentGateway.isEnable()) {
                final LoadingDialogFragment newInstance = LoadingDialogFragment.newInstance(getString(R.string.msgTerminal));
                newInstance.setCancelable(false);
                getSupportFragmentManager().beginTransaction().add(newInstance, "loadingFragment").commit();
                PaymentTransactionRequest transactionRequest = new PaymentTransactionRequest(paymentGateway);
                transactionRequest.getClient().send(transactionRequest.getRequestBody(), new PaymentCallback<PaymentResponse>() {
                    @Override
                    public void onError(DejavooThrowable dejavooThrowable) {
                        // UI work is skipped once the activity is finishing, but the error is
                        // still logged below in every case.
                        if (!OpOrderTakeRetailActivity.this.isFinishing()) {
                            newInstance.dismissAllowingStateLoss();
                            Toast.makeText(OpOrderTakeRetailActivity.this, paymentGateway.getName() + " " + OpOrderTakeRetailActivity.this.getString(R.string.msgFail), Toast.LENGTH_LONG).show();
                        }
                        ErrorLogger.log(dejavooThrowable);
                    }

                    @Override
                    public void onSuccess(PaymentResponse paymentResponse) {
                        if (!OpOrderTakeRetailActivity.this.isFinishing()) {
                            newInstance.dismissAllowingStateLoss();
                            // A response with status Failed is reported like a transport error,
                            // with the gateway name and the fail text; any other status counts as
                            // success.
                            if (paymentResponse.getStatus() == ResponseStatus.Failed) {
                                Toast.makeText(OpOrderTakeRetailActivity.this, paymentGateway.getName() + " " + OpOrderTakeRetailActivity.this.getString(R.string.msgFail), Toast.LENGTH_LONG).show();
                                return;
                            }
                            Toast.makeText(OpOrderTakeRetailActivity.this, paymentGateway.getName() + " " + OpOrderTakeRetailActivity.this.getString(R.string.msgSuccess), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Settles only the default gateway. Unlike settleAllGateways, the outcome is shown in a dialog
     * rather than a toast, and errors include the exception text.
     */
    private void settleTerminal() {
        final LoadingDialogFragment newInstance = LoadingDialogFragment.newInstance(getString(R.string.msgTerminal));
        newInstance.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(newInstance, "loadingFragment").commit();
        PaymentTransactionRequest transactionRequest = new PaymentTransactionRequest(posApp.getDefaultPaymentGateway());
        transactionRequest.getClient().send(transactionRequest.getRequestBody(), new PaymentCallback<PaymentResponse>() {
            @Override
            public void onError(DejavooThrowable dejavooThrowable) {
                if (!OpOrderTakeRetailActivity.this.isFinishing()) {
                    newInstance.dismissAllowingStateLoss();
                    MessageDialog errorDialog = new ErrorDialog(OpOrderTakeRetailActivity.this);
                    errorDialog.setMessage(OpOrderTakeRetailActivity.this.getString(R.string.errorTerminalException) + ": " + dejavooThrowable);
                    errorDialog.show();
                }
                ErrorLogger.log(dejavooThrowable);
            }

            @Override
            public void onSuccess(PaymentResponse paymentResponse) {
                if (!OpOrderTakeRetailActivity.this.isFinishing()) {
                    newInstance.dismissAllowingStateLoss();
                    // A Failed status shows the terminal-fail message together with the response
                    // message and returns, so the success dialog below is not shown.
                    if (paymentResponse.getStatus() == ResponseStatus.Failed) {
                        // the failure text is assembled here but never logged
                        String tag = ErrorLogger.TAG;
                        new StringBuilder().append("dejavooTransactionResponse fail:").append(paymentResponse.getMessage());
                        MessageDialog errorDialog = new ErrorDialog(OpOrderTakeRetailActivity.this);
                        errorDialog.setMessage(OpOrderTakeRetailActivity.this.getString(R.string.errorTerminalFail) + ": " + paymentResponse.getMessage());
                        errorDialog.show();
                        return;
                    }
                    // On success a dialog with a fixed title is shown instead of a message.
                    MessageDialog successDialog = new ErrorDialog(OpOrderTakeRetailActivity.this);
                    successDialog.setTitle("dejavooTransactionResponse success");
                    successDialog.show();
                }
            }
        });
    }

    /**
     * Must run after the content view is set because it looks the buttons up by id. This activity
     * receives their clicks through onClick.
     */
    private void initViews() {
        this.quickSearchButton = (Button) findViewById(R.id.menu_quick_search);
        this.drawerButton = (Button) findViewById(R.id.menu_drawer);
        this.quickSearchButton.setOnClickListener(this);
        this.drawerButton.setOnClickListener(this);
        initBottomMenu();
        // In retail mode the quick panel from the base layout is hidden.
        if (this.retailMode) {
            this.quickPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Each static ...FromMenu method only forwards to the instance method in its body; the popup
     * listener calls them.
     */
    static void printReceiptFromMenu(OpOrderTakeRetailActivity opOrderTakeRetailActivity) {
        opOrderTakeRetailActivity.printReceipt();
    }

    static void showEndOfDayFromMenu(OpOrderTakeRetailActivity opOrderTakeRetailActivity) {
        opOrderTakeRetailActivity.showEndOfDayDialog();
    }

    static void openStaffReportFromMenu(OpOrderTakeRetailActivity opOrderTakeRetailActivity) {
        opOrderTakeRetailActivity.openReportList();
    }

    static void openSettingsFromMenu(OpOrderTakeRetailActivity opOrderTakeRetailActivity) {
        opOrderTakeRetailActivity.openSettings();
    }

    static void settleAllFromMenu(OpOrderTakeRetailActivity opOrderTakeRetailActivity) {
        opOrderTakeRetailActivity.settleAllGateways();
    }

    static void settleFromMenu(OpOrderTakeRetailActivity opOrderTakeRetailActivity) {
        opOrderTakeRetailActivity.settleTerminal();
    }

    /**
     * Must run after initViews, since the buttons it hides are assigned there. Visibility is only
     * ever set to GONE here and never restored.
     */
    private void updateViewVisibility() {
        if (!posApp.hasPermission(1005, 1)) {
            this.drawerButton.setVisibility(View.GONE);
        }
        if (!posApp.hasPermission(1003, 64)) {
            this.quickSearchButton.setVisibility(View.GONE);
        }
        if (this.retailMode) {
            this.customerPanel.setVisibility(View.GONE);
        }
        // Refreshes the order display once visibility is settled.
        updateOrderInfo();
    }

    /**
     * Opening the drawer depends on the receipt printer: if that printer is enabled, an AsyncJob
     * wrapping a CashDrawerOpener for it runs on the shared thread-pool executor, so the work
     * stays off the UI thread and several jobs can run at once. Otherwise only a toast is shown.
     */
    protected void printReceipt() {
        if (this.receiptPrinter.isEnable()) {
            new AsyncJob(new CashDrawerOpener(this, this.receiptPrinter), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else {
            Toast.makeText(this, R.string.msgNoReceiptPrinter, Toast.LENGTH_LONG).show();
        }
    }

    private void showEndOfDayDialog() {
        // The dialog is shown under the tag "dialog" through the support fragment manager.
        EndOfDayFragment endOfDayDialogFragment = new EndOfDayFragment();
        endOfDayDialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    private void openReportList() {
        Intent intent = new Intent();
        intent.setClass(this, ReportListActivity.class);
        Bundle bundle = new Bundle();
        // Opens ReportListActivity with report type 1 in the bundle. The plain Report menu item
        // opens the same activity through ActivityNavigator.openFeature instead.
        bundle.putInt("bundleReportType", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void showOverflowMenu(ImageButton imageButton) {
        // The popup is anchored to the overflow button; the listener is attached before inflation
        // so that it covers every item kept by configureMenu.
        PopupMenu popupMenu = new PopupMenu(this, imageButton);
        popupMenu.setOnMenuItemClickListener(new MenuActionListener(this.resources) {
            @Override
            protected void onMenuItemSelected(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                // Home and logout both go to onHomeSelected; every other id goes through the chain
                // below, and an id matching none of the branches does nothing.
                if (itemId != android.R.id.home && itemId != R.id.menuLogout) {
                    if (itemId == R.id.menuDrawer) {
                        // The drawer item goes through printReceipt, the same path as the drawer
                        // button.
                        OpOrderTakeRetailActivity.printReceiptFromMenu(OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuKeep) {
                        OpOrderTakeRetailActivity.this.keepOrder();
                    } else if (itemId == R.id.menuClear) {
                        // Clears the live item list first and then lets the base class react to
                        // the empty order.
                        OpOrderTakeRetailActivity.this.getOrderItems().clear();
                        OpOrderTakeRetailActivity.this.onOrderingCleared();
                    } else if (itemId == R.id.menuCustomer) {
                        if (OpOrderTakeRetailActivity.this.canChooseCustomer()) {
                            // When canChooseCustomer refuses, only a toast is shown; customer
                            // selection results come back under request code 6.
                            OpOrderTakeRetailActivity.this.menuData.chooseCustomer();
                        } else {
                            Toast.makeText(OpOrderTakeRetailActivity.this, R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
                        }
                    } else if (itemId == R.id.menuRefund) {
                        ActivityNavigator.openRefund(OpOrderTakeRetailActivity.this, getString(R.string.lbRefund));
                    } else if (itemId == R.id.menuPayInOut) {
                        ActivityNavigator.openFeature("com.dormevo.ixvovex.feature.payinout", OpCashInOutActivity.class, OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuExpense) {
                        ActivityNavigator.openFeature("com.dormevo.ixvovex.report.expense", OpExpenseListActivity.class, OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuSettlement) {
                        OpOrderTakeRetailActivity.settleFromMenu(OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuSettlementAll) {
                        OpOrderTakeRetailActivity.settleAllFromMenu(OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuManageCustomer) {
                        ActivityNavigator.openCustomer(OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuMember) {
                        startActivity(new Intent(OpOrderTakeRetailActivity.this, MgrMemberCategoryActivity.class));
                    } else if (itemId == R.id.menuPayLater) {
                        ActivityNavigator.openFeature("com.dormevo.ixvovex.feature.paylater", OpOrderPayLaterActivity.class, OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuReceipt) {
                        ActivityNavigator.openFeature("com.dormevo.ixvovex.report.sales", ReceiptListActivity.class, OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuReport) {
                        ActivityNavigator.openFeature("com.dormevo.ixvovex.feature.companyreport", ReportListActivity.class, OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuReportStaff) {
                        OpOrderTakeRetailActivity.openStaffReportFromMenu(OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuReportShift) {
                        OpOrderTakeRetailActivity.this.menuData.showShiftReport(1);
                    } else if (itemId == R.id.menuEndOfDay) {
                        OpOrderTakeRetailActivity.showEndOfDayFromMenu(OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuReportTax) {
                        ActivityNavigator.startTaxReport(OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuTimeClock) {
                        ActivityNavigator.openFeature("com.dormevo.ixvovex.report.timeclock", WorkTimeActivity.class, OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuSetting) {
                        OpOrderTakeRetailActivity.openSettingsFromMenu(OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuDatabase) {
                        ActivityNavigator.openDatabase(OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuPurchase) {
                        startActivity(new Intent(OpOrderTakeRetailActivity.this, InventorySimplePurchaseActivity.class));
                    } else if (itemId == R.id.menuInventory) {
                        ActivityNavigator.openFeature("com.dormevo.ixvovex.inventory.analyze", InventorySimpleMainActivity.class, OpOrderTakeRetailActivity.this);
                    } else if (itemId == R.id.menuGiftCard) {
                        startActivity(new Intent(OpOrderTakeRetailActivity.this, OpGiftCardListActivity.class));
                    } else if (itemId == R.id.menuRetrieve) {
                        OpOrderTakeRetailActivity.this.menuData.retrieveOrders();
                    } else if (itemId == R.id.menuEmail) {
                        EmailHelper.sendEmail(OpOrderTakeRetailActivity.this);
                    }
                } else {
                    OpOrderTakeRetailActivity.this.onHomeSelected();
                }
            }
        });
        popupMenu.getMenuInflater().inflate(R.menu.menu_btn_take_order_retail, popupMenu.getMenu());
        // Pruning happens on every opening, so permission or setting changes take effect the next
        // time the menu is shown.
        configureMenu(popupMenu.getMenu());
        popupMenu.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch is exclusive, so super sees only codes other than 10, 20, 21 and a
        // successful 6. A code 6 that is not RESULT_OK falls through to super.
        if (requestCode == 10) {
            // restart this screen without animation, keeping the current order
            Intent intent2 = getIntent();
            intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent2.putExtra("bundleOrder", (android.os.Parcelable) this.currentOrder);
            // The relaunch uses this activity's own intent, so its extras survive, and the current
            // order travels as the "bundleOrder" parcelable. This requires the order to be
            // Parcelable at runtime, or the cast fails.
            finish();
            startActivity(intent2);
        } else if (requestCode == 20) {
            // The scan was started with code 20, but IntentIntegrator.REQUEST_CODE is passed so
            // that the zxing parser accepts the result. A null result or empty contents, for
            // example after a cancel, shows nothing.
            IntentResult parseResult = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, intent);
            if (parseResult != null) {
                String content = parseResult.getContents();
                if (!TextUtils.isEmpty(content)) {
                    new ResultDialog(this, content).show();
                }
            }
        } else if (requestCode == 21) {
            IntentResult parseResult = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, intent);
            if (parseResult != null && !TextUtils.isEmpty(parseResult.getContents())) {
                // Forwards the scan to the fragment in itemFragment with the original code 21, but
                // only when the scan has contents. This throws if no fragment is attached there.
                getSupportFragmentManager().findFragmentById(R.id.itemFragment).onActivityResult(requestCode, resultCode, intent);
            }
        } else if (resultCode == -1 && requestCode == 6) {
            // A successful customer pick must carry extras holding "bundleCustomer"; null extras
            // would throw. The picked customer is appended, even if it is already in the list, and
            // then made current.
            Customer customer = (Customer) intent.getExtras().getParcelable("bundleCustomer");
            this.customers.add(customer);
            setCustomer(this.customers, customer);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own views first; the two buttons here are matched by
        // identity.
        super.onClick(view);
        if (view == this.drawerButton) {
            printReceipt();
        } else if (view == this.quickSearchButton) {
            openQrScanner();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The layout is set through the base setupContentView, which receives the saved state
        // bundle.
        super.setupContentView(bundle, R.layout.activity_op_order_take_retail);
        // initViews must come before updateViewVisibility, which reads the buttons it assigns.
        initViews();
        updateViewVisibility();
    }
}
