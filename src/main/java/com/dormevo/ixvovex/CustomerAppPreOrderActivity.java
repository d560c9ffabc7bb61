package com.dormevo.ixvovex;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.fragment.PreOrderDetailFragment;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;

import app.settings.SettingsStore;
import service.CustomerService;
import service.OrderService;

import java.util.List;
import java.util.Map;

/** The pre-orders from the customer app beside the one chosen, which is deleted, sent or opened there. */
public class CustomerAppPreOrderActivity extends AppCompatActivity {

    private OrderService orderService;
    private ListView orderList;
    private List<Order> orders;
    private PreOrderDetailFragment detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.titlePreOrders);
        setContentView(R.layout.activity_customer_app_pre_order);
        orderService = new OrderService(this);
        orderList = findViewById(R.id.lvOrders);
        orderList.setOnItemClickListener((parent, view, position, id) -> showOrder(orders.get(position)));
        listOrders();
        if (savedInstanceState == null) {
            showOrder(orders.isEmpty() ? null : orders.get(0));
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof PreOrderDetailFragment) {
            detail = (PreOrderDetailFragment) fragment;
        }
    }

    public OrderService getOrderService() {
        return orderService;
    }

    /** Lists the pre-orders again; the detail shows the first, or nothing when there is none. */
    public void loadOrders() {
        listOrders();
        showOrder(orders.isEmpty() ? null : orders.get(0));
    }

    private void listOrders() {
        orders = new CustomerService(this).getPreOrders();
        orderList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                CustomerAppOrderActivity.rows(orders, new SettingsStore(this))));
    }

    private void showOrder(Order order) {
        PreOrderDetailFragment fragment = new PreOrderDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("bundleOrder", (Parcelable) order);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, fragment).commitNow();
    }

    /** The answer of the order service to the detail shown. */
    public void onServiceResult(Map<String, Object> result) {
        detail.onServiceResult(result);
    }

    /** Sends the pre-order shown into the open orders. */
    public void submitOrder() {
        orderService.submitOrder();
    }
}
