package com.dormevo.ixvovex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;

import helper.ActivityNavigator;

/** The main menu: one button for each back-office screen. */
public class MainActivity extends AppCompatActivity {

    /** The add-on that opens the inventory screens. */
    private static final String INVENTORY_FEATURE = "com.dormevo.ixvovex.inventory.analyze";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(getString(R.string.titleMainMenu, POSApp.getInstance().getCurrentUser().getAccount()));
        findViewById(R.id.btnTables).setOnClickListener(
                v -> startActivity(new Intent(this, OpOrderTableActivity.class)));
        findViewById(R.id.btnDiscount).setOnClickListener(
                v -> startActivity(new Intent(this, DiscountActivity.class)));
        findViewById(R.id.btnInventory).setOnClickListener(
                v -> ActivityNavigator.openFeature(INVENTORY_FEATURE, InventorySimpleMainActivity.class, this));
        findViewById(R.id.btnInventoryAnalysis).setOnClickListener(
                v -> ActivityNavigator.openFeature(INVENTORY_FEATURE, IaMainActivity.class, this));
        findViewById(R.id.btnItemRetail).setOnClickListener(
                v -> startActivity(new Intent(this, MgrItemRetailActivity.class)));
        findViewById(R.id.btnPromotionDiscount).setOnClickListener(
                v -> startActivity(new Intent(this, IxvoVexActivity.class)));
        findViewById(R.id.btnSetting).setOnClickListener(
                v -> startActivity(new Intent(this, SettingActivity.class)));
        findViewById(R.id.btnUsers).setOnClickListener(
                v -> startActivity(new Intent(this, MgrUserActivity.class)));
        findViewById(R.id.btnRoles).setOnClickListener(
                v -> startActivity(new Intent(this, MgrRolePermissionActivity.class)));
        findViewById(R.id.btnWorkTime).setOnClickListener(
                v -> startActivity(new Intent(this, WorkTimeActivity.class)));
        findViewById(R.id.btnMemberAnalyze).setOnClickListener(
                v -> startActivity(new Intent(this, MemberAnalyzeActivity.class)));
        findViewById(R.id.btnMemberGift).setOnClickListener(
                v -> startActivity(new Intent(this, MemberGiftManagementActivity.class)));
        findViewById(R.id.btnMgrMemberGift).setOnClickListener(
                v -> startActivity(new Intent(this, MgrMemberGiftManagementActivity.class)));
        findViewById(R.id.btnPayInOut).setOnClickListener(v -> ActivityNavigator.openFeature(
                "com.dormevo.ixvovex.feature.payinout", OpCashInOutActivity.class, this));
        findViewById(R.id.btnExpense).setOnClickListener(v -> ActivityNavigator.openFeature(
                "com.dormevo.ixvovex.report.expense", OpExpenseListActivity.class, this));
        findViewById(R.id.btnReportCompany).setOnClickListener(v -> ActivityNavigator.openFeature(
                "com.dormevo.ixvovex.feature.companyreport", ReportListActivity.class, this));
        findViewById(R.id.btnReceiptList).setOnClickListener(v -> ActivityNavigator.openFeature(
                "com.dormevo.ixvovex.report.sales", ReceiptListActivity.class, this));
        findViewById(R.id.btnReportTax).setOnClickListener(
                v -> startActivity(new Intent(this, ReportTaxActivity.class)));
        findViewById(R.id.btnReportVoid).setOnClickListener(
                v -> startActivity(new Intent(this, ReportVoidActivity.class)));
        findViewById(R.id.btnCustomers).setOnClickListener(
                v -> startActivity(new Intent(this, MemberMainActivity.class)));
        findViewById(R.id.btnMemberCategory).setOnClickListener(
                v -> startActivity(new Intent(this, MgrMemberCategoryActivity.class)));
        findViewById(R.id.btnCustomerAppOrders).setOnClickListener(
                v -> startActivity(new Intent(this, CustomerAppOrderActivity.class)));
        findViewById(R.id.btnCustomerAppOrderHistory).setOnClickListener(
                v -> startActivity(new Intent(this, CustomerAppOrderHistoryActivity.class)));
        findViewById(R.id.btnPreOrders).setOnClickListener(
                v -> startActivity(new Intent(this, CustomerAppPreOrderActivity.class)));
        findViewById(R.id.btnQuickService).setOnClickListener(
                v -> ActivityNavigator.openNewOrder(this, OpOrderTakeQuickServiceActivity.class.getName(), 1, null));
        findViewById(R.id.btnRetailOrder).setOnClickListener(
                v -> ActivityNavigator.openNewOrder(this, OpOrderTakeRetailActivity.class.getName(), 8, null));
        hideWithoutRights();
    }

    /**
     * Hides what the user's role may not open, by the checks the other menus and the screens
     * make for the same screens; users and roles are the owner's, as the roles screen's editing is.
     */
    private void hideWithoutRights() {
        POSApp app = POSApp.getInstance();
        boolean owner = app.getCurrentUser().getRole() == 0;
        hideUnless(owner, R.id.btnUsers, R.id.btnRoles);
        hideUnless(app.hasPermission(1011, 1), R.id.btnWorkTime);
        hideUnless(app.hasPermission(1009, 1), R.id.btnPayInOut);
        hideUnless(app.hasPermission(1008, 1), R.id.btnExpense);
        hideUnless(app.hasPermission(1013, 1), R.id.btnReportCompany, R.id.btnReportVoid);
        hideUnless(app.hasPermission(1012, 1), R.id.btnReceiptList);
        hideUnless(app.hasPermission(1015, 1), R.id.btnReportTax);
        hideUnless(app.hasPermission(1010, 2), R.id.btnCustomers);
        hideUnless(!app.isRestricted(11201), R.id.btnMemberCategory);
        hideUnless(app.hasPermission(1001, 1), R.id.btnPreOrders);
    }

    private void hideUnless(boolean allowed, int... buttons) {
        for (int id : buttons) {
            findViewById(id).setVisibility(allowed ? View.VISIBLE : View.GONE);
        }
    }
}
