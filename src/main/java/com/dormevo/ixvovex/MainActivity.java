package com.dormevo.ixvovex;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;

import helper.ActivityNavigator;

/** The main menu: one button for each back-office screen. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(getString(R.string.titleMainMenu, POSApp.getInstance().getCurrentUser().getAccount()));
        findViewById(R.id.btnDiscount).setOnClickListener(
                v -> startActivity(new Intent(this, DiscountActivity.class)));
        findViewById(R.id.btnSetting).setOnClickListener(
                v -> startActivity(new Intent(this, SettingActivity.class)));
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
    }
}
