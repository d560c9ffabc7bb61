package com.dormevo.ixvovex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;

import java.util.ArrayList;
import java.util.List;

import data.MenuData;
import util.NumberFormatter;

/** The open delivery orders; one is opened in its order screen. */
public class OpDeliveryManageActivity extends AppCompatActivity {

    private ListView listView;
    private List<Order> orders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_list);
        setTitle(R.string.titleDeliveryOrders);
        listView = findViewById(R.id.lvList);
        listView.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent()
                .setClassName(this, "com.dormevo.ixvovex.OpOrderTakeDeliveryActivity")
                .putExtra("bundleOrder", (Parcelable) orders.get(position)).putExtra("isOrdered", true)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        orders = new MenuData(this).loadOrders("status = ? AND order_type = ?", new String[] {"0", "2"});
        List<String> rows = new ArrayList<>();
        for (Order order : orders) {
            rows.add(order.getInvoiceNum() + "  " + (order.getCustomerName() == null ? "" : order.getCustomerName())
                    + "  " + NumberFormatter.format(order.getAmount(), 2));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
