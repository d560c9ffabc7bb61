/*
 * Runs a quick-service order screen: a fixed set of buttons shares one click handler, and a popup
 * menu offers further actions, trimmed on each showing by feature flags, settings and permissions.
 * Both paths lead to base-class order operations, other activities or dialogs. The shared state is
 * currentOrder and the list of picked order lines, both held by the base class. Customer and table
 * picks write into currentOrder, and the customer button, the redeem button and the menu's
 * customer title are redrawn from it. The delivery screen is started with request code 10, and
 * onActivityResult rebuilds this activity, carrying the current order, whenever that code comes
 * back.
 */
package com.dormevo.ixvovex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import helper.ActivityNavigator;
import helper.FeatureFlags;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.MemberType;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.Table;
import com.dormevo.ixvovex.server.R;

import java.util.List;
import java.util.Map;

import dialog.ItemPickListener;
import util.EmailHelper;
import w1.AsyncJob;
import z1.CashDrawerOpener;
import app.ixvovex.dialog.TableSelectDialog;
import com.dormevo.ixvovex.fragment.EndOfDayFragment;

public class TakeOrderQuickServiceActivity extends BaseOrderActivity
        implements PopupMenu.OnMenuItemClickListener {

    /**
     * bind in onCreate sets each of these buttons and makes this activity its click listener, so
     * onClick tells them apart by comparing references.
     */
    private ImageButton menuButton;
    private ImageButton searchButton;
    private Button deliveryButton;

    private Button redeemButton;
    private Button keepButton;
    private Button customerButton;
    private Button retrieveButton;

    private Button payButton;
    private Button printButton;
    private Button tableButton;
    private Button clearButton;
    private Button splitButton;

    /**
     * Passes request code 10, the code onActivityResult answers by restarting this screen with the
     * current order.
     */
    private void openSettings() {
        ActivityNavigator.startSettings(this, 10);

    }

    /**
     * With the receipt printer enabled, this runs a CashDrawerOpener job for it on the thread-pool
     * executor, which keeps the device call off the UI thread. Otherwise it only shows a long
     * toast.
     */
    protected void printReceipt() {
        if (receiptPrinter.isEnable()) {
            new AsyncJob(new CashDrawerOpener(this, receiptPrinter), this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else {
            Toast.makeText(this, R.string.msgNoReceiptPrinter, Toast.LENGTH_LONG).show();
        }
    }

    private void showEndOfDayDialog() {
        EndOfDayFragment endOfDayDialog = new EndOfDayFragment();
        endOfDayDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Removes items from a freshly inflated popup menu. A few are always removed; the rest go when
     * a feature flag is off, a setting is off or a posApp.hasPermission check fails.
     * Menu.removeItem does nothing for an id that is already gone, so the repeated removal of
     * menuCustomer below is harmless.
     */
    private void filterMenu(Menu menu) {
        menu.removeItem(R.id.menuDatabase);
        if (FeatureFlags.isDisabled(1012) || !posApp.hasPermission(1012, 4)) {
            menu.removeItem(R.id.menuRefund);
        }
        menu.removeItem(R.id.menuPurchase);
        menu.removeItem(R.id.menuEmail);
        if (!posApp.hasPermission(1013, 1)) {
            menu.removeItem(R.id.menuReport);
        }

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
        if (FeatureFlags.isDisabled(1022) || settings.getInventoryManageModule() != 1) {
            menu.removeItem(R.id.menuInventory);
        }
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
        if (!posApp.hasPermission(1003, 64)) {
            menu.removeItem(R.id.menuStock);
        }

        //customer display on the menu
        MenuItem customer = menu.findItem(R.id.menuCustomer);
        // findItem returns null once the permission check above has removed the customer item, so
        // the title is set only when it is still present.
        if (customer != null) {
            if (!TextUtils.isEmpty(currentOrder.getCustomerName())) {
                customer.setTitle(currentOrder.getCustomerName());
            } else {
                customer.setTitle(getString(R.string.titleCustomer));
            }
        }

        // Support reward point redemption
        if (!FeatureFlags.isEnabled(getRole(), 16)) {
            menu.removeItem(R.id.menuRedeem);
        } else {
            Customer customerItem = currentOrder.getCustomer();
            if (customerItem != null) {
                MemberType memberType = customerItem.getMemberType();
                if (memberType == null || !memberType.getIsReward()) {
                    menu.removeItem(R.id.menuRedeem);

                }
            } else {
                menu.removeItem(R.id.menuRedeem);
            }
        }

        // Retail mode removes keep and customer no matter what the permission checks decided.
        if (retailMode) {
            menu.removeItem(R.id.menuKeep);
            menu.removeItem(R.id.menuCustomer);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initContentView in the base class must run first, because the bind calls below look up
        // views in that layout.
        int layout;
        layout = R.layout.activity_fragment_take_order_quick_service;
        super.initContentView(savedInstanceState, layout);
        menuButton = bind(R.id.menu_more);
        searchButton = bind(R.id.menu_search);
        deliveryButton = bind(R.id.btnDelivery);
        redeemButton = bind(R.id.btnReward);
        keepButton = bind(R.id.btnKeep);
        customerButton = bind(R.id.btnCustomer);
        retrieveButton = bind(R.id.btnRetrieve);
        payButton = bind(R.id.btnPay);
        printButton = bind(R.id.btnDrawer);
        tableButton = bind(R.id.btnTable);
        clearButton = bind(R.id.btnClear);
        splitButton = bind(R.id.btnSplit);
        // A table already stored on the order, for example after the restart in onActivityResult,
        // is shown on the table button at once.
        if (currentOrder.getTableName() != null) {
            tableButton.setText(currentOrder.getTableName());
        }
        // Sets the customer label and redeem visibility from the order as it stands when the
        // screen is created.
        refreshCustomerView();
    }

    /**
     * The view type is inferred from the assigning field. Every id passed here must exist in the
     * layout, because a null from findViewById would throw on setOnClickListener.
     */
    private <T extends View> T bind(int id) {
        T view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // This branch runs for any resultCode. It reuses this activity's own launch intent, puts
        // the current order under bundleOrder, then finishes and starts it again without
        // animation, so the screen is rebuilt while the order is kept.
        if (requestCode == 10) {
            intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("bundleOrder", (android.os.Parcelable) currentOrder);
            finish();
            startActivity(intent);
        }
        // Only request code 6 with RESULT_OK adds a customer. The customer read from
        // bundleCustomer is appended to the customers list and then selected for the order.
        // Because request code 10 never equals 6, the intent reassigned above is never read here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 6) {
                Bundle extras = intent.getExtras();
                Customer customer = extras.getParcelable("bundleCustomer");
                customers.add(customer);
                selectCustomer(customers, customer);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The base class gets every item first, then the switch runs. The method always returns
        // true, so the click counts as handled even for ids that reach default.
        handleCommonMenuItem(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onHomeSelected();
                break;
            case R.id.menuReceipt:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.report.sales", ReceiptListActivity.class, this);
                break;
            case R.id.menuTimeClock:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.report.timeclock", WorkTimeActivity.class, this);
                break;
            case R.id.menuExpense:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.report.expense", OpExpenseListActivity.class, this);
                break;
            case R.id.menuReport:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.feature.companyreport", ReportListActivity.class, this);
                break;
            case R.id.menuSetting:
                openSettings();
                break;
            case R.id.menuPayInOut:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.feature.payinout", OpCashInOutActivity.class, this);
                break;
            case R.id.menuEndOfDay:
                showEndOfDayDialog();
                break;
            case R.id.menuDrawer:
                printReceipt();
                break;
            case R.id.menuClear:
                // Same effect as the clear button: it empties the picked lines and redraws them.
                getOrderItems().clear();
                refreshOrderItems();
                break;
            case R.id.menuDatabase:
                ActivityNavigator.openDatabase(TakeOrderQuickServiceActivity.this);
                break;
            case R.id.menuRetrieve:
                menuData.retrieveOrders();
                break;
            case R.id.menuReportTax:
                ActivityNavigator.startTaxReport(this);
                break;
            case R.id.menuSearch:
                showSearch(findViewById(R.id.menuSearch));
                break;
            case R.id.menuKeep:
                keepOrder();
                break;
            case R.id.menuLogout:
                onHomeSelected();
                break;
            case R.id.menuReportShift:
                menuData.showShiftReport(1);
                break;
            case R.id.menuReportStaff:
                menuData.showShiftReport(1);
                break;
            case R.id.menuCustomer:
                // The guard blocks choosing a customer when canChooseCustomer is false and shows a
                // toast instead, the same as the customer button.
                if (!canChooseCustomer()) {
                    Toast.makeText(this, R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
                } else {
                    menuData.chooseCustomer();
                }
                break;
            case R.id.menuInventory:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.inventory.analyze", InventorySimpleMainActivity.class, this);
                break;
            case R.id.menuPayLater:
                ActivityNavigator.openFeature("com.dormevo.ixvovex.feature.paylater", OpOrderPayLaterActivity.class, this);
                break;
            case R.id.menuPurchase:
                startActivity(new Intent(TakeOrderQuickServiceActivity.this, InventorySimplePurchaseActivity.class));
                break;
            case R.id.menuManageCustomer:
                ActivityNavigator.openCustomer(this);
                break;
            case R.id.menuEmail:
                EmailHelper.sendEmail(TakeOrderQuickServiceActivity.this);
                break;
            case R.id.menuMember:
                Intent intentMember = new Intent(TakeOrderQuickServiceActivity.this, MemberMainActivity.class);
                startActivity(intentMember);
                break;
            case R.id.menuGiftCard:
                Intent intentGiftCard = new Intent(TakeOrderQuickServiceActivity.this, OpGiftCardListActivity.class);
                startActivity(intentGiftCard);
                break;
            case R.id.menuRefund:
                ActivityNavigator.openRefund(this, getString(R.string.lbRefund));
                break;
            case R.id.menuRedeem:
                menuData.showRewards();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // The base handler sees every click before the button-specific branches below.
        super.onClick(view);
        if (view == printButton) {
            // print
            printReceipt();
        } else if (view == keepButton) {
            // keep
            keepOrder();
        } else if (view == retrieveButton) {
            // retrieve order
            menuData.retrieveOrders();
        } else if (view == clearButton) {
            // clear
            getOrderItems().clear();
            refreshOrderItems();
        } else if (view == tableButton) {

            // order service
            sendOrder();

        } else if (view == deliveryButton) {
            // The delivery screen gets a copy holding the picked lines; this order keeps its own.
            Order order = currentOrder.clone();
            // Without this copy the delivery screen would receive the clone with none of the
            // currently picked lines.
            order.getOrderingItems().addAll(getOrderItems());
            Bundle bundle = new Bundle();
            bundle.putParcelable("bundleOrder", order);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(TakeOrderQuickServiceActivity.this,
                    OpOrderDeliveryCustomerActivity.class);
            // Request code 10 means that, on return, onActivityResult restarts this screen with
            // currentOrder, not with the copy sent here.
            startActivityForResult(intent, 10);
        } else if (view == searchButton) {
            // search
            showSearch(view);
        } else if (view == payButton) {
            // pay
            pay();
        } else if (view == splitButton) {
            //split
            split();
        } else if (view == menuButton) {
            showPopupMenu(view);
        } else if (view == customerButton) {
            if (!canChooseCustomer()) {
                Toast.makeText(this, R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
            } else {
                menuData.chooseCustomer();
            }
        } else if (view == redeemButton) {
            menuData.showRewards();
        }
    }

    private void sendOrder() {
        // With zero picked lines, the table list is never loaded and only a message is shown.
        if (getOrderItems().size() == 0) {
            showMessage(R.string.msgSendNoRecord);
        } else {
            menuData.loadAllTables();
        }
    }

    /**
     * The button is visible only when there is a customer, its member type is a reward type and
     * the flag is enabled for the role. The flag check runs last and can hide the button after it
     * was shown. For example, a reward member under a disabled flag is set VISIBLE and then GONE.
     */
    private void updateRedeemVisibility(Customer customer) {
        if (customer != null) {
            MemberType memberType = customer.getMemberType();
            if (memberType != null && memberType.getIsReward()) {
                redeemButton.setVisibility(View.VISIBLE);
            } else {
                redeemButton.setVisibility(View.GONE);
            }
        } else {
            redeemButton.setVisibility(View.GONE);
        }

        // Hide the redeem button if the feature is not available
        if (!FeatureFlags.isEnabled(getRole(), 16)) {
            redeemButton.setVisibility(View.GONE);
        }
    }

    private void showPopupMenu(View view) {
        // The menu is inflated and filtered anew on every showing, so permissions and the order's
        // current customer are always read fresh.
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setOnMenuItemClickListener(this);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_btn_take_order_retail, popupMenu.getMenu());
        Menu menu = popupMenu.getMenu();
        filterMenu(menu);
        popupMenu.show();
    }

    @Override
    protected void refreshCustomerView() {
        // An empty or null customer name falls back to the default customer title.
        if (!TextUtils.isEmpty(currentOrder.getCustomerName())) {
            customerButton.setText(currentOrder.getCustomerName());
        } else {
            customerButton.setText(getString(R.string.titleCustomer));
        }
        // Redeem visibility follows the customer, so every change of customer that goes through
        // here also updates the redeem button.
        updateRedeemVisibility(currentOrder.getCustomer());
    }


    @Override
    public void showTransferTableDialog(Map<String, Object> result) {
        super.showTransferTableDialog(result);
        // The table list is read unchecked from the serviceData entry of the result map; a value
        // of another type would fail with a ClassCastException when read as Table.
        List<Table> tables = (List<Table>) result.get("serviceData");
        TableSelectDialog selectDialog = new TableSelectDialog(this, tables, true);
        selectDialog.setTitle(R.string.titleSelectTransferTable);
        selectDialog.setOnPickListener(new ItemPickListener.PickCallback<Table>() {
            @Override
            public void onPick(Table object) {
                Table selectedTable = (Table) object;
                // The pick writes the table id and name, order type 1 and person count 1 into
                // currentOrder, then shows the table name on the table button.
                currentOrder.setTableId(selectedTable.getId());
                currentOrder.setOrderType(1);
                currentOrder.setTableName(selectedTable.getName());
                currentOrder.setPersonNum(1);
                tableButton.setText(selectedTable.getName());
            }
        });
        selectDialog.show();
    }

}
