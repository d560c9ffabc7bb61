package com.dormevo.ixvovex;

import android.content.Intent;
import android.os.Bundle;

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
                v -> startActivity(new Intent(this, OpOrderTakeQuickServiceActivity.class)));
        findViewById(R.id.btnRetailOrder).setOnClickListener(
                v -> startActivity(new Intent(this, OpOrderTakeRetailActivity.class)));
    }
}
