package com.dormevo.ixvovex;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;

/**
 * The purchase screen, reached only through menu items the table screen always removes: the
 * plainest screen, which names itself and holds nothing else.
 */
public class PurchaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.titlePurchase);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.msgPurchase);
        setContentView(text);
    }
}
