package com.dormevo.ixvovex;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;

/** The main menu: one button for each back-office screen. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(getString(R.string.titleMainMenu, POSApp.getInstance().getCurrentUser().getAccount()));
        findViewById(R.id.btnDiscount).setOnClickListener(
                v -> startActivity(new Intent(this, DiscountActivity.class)));
        findViewById(R.id.btnItemRetail).setOnClickListener(
                v -> startActivity(new Intent(this, MgrItemRetailActivity.class)));
        findViewById(R.id.btnPromotionDiscount).setOnClickListener(
                v -> startActivity(new Intent(this, IxvoVexActivity.class)));
        findViewById(R.id.btnSetting).setOnClickListener(
                v -> startActivity(new Intent(this, SettingActivity.class)));
    }
}
