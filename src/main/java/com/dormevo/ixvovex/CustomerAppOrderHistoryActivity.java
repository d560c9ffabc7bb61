package com.dormevo.ixvovex;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;

import app.ixvovex.dialog.CustomerOrderDetailDialog;
import app.ixvovex.presenter.OrderPresenter;
import app.settings.SettingsStore;
import service.CustomerService;

import java.util.List;

/** The customer-app orders already answered; one opens to be viewed or deleted. */
public class CustomerAppOrderHistoryActivity extends AppCompatActivity {

    private OrderPresenter presenter;
    private ListView orderList;
    private List<Order> orders;
    private SettingsStore settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.titleCustomerAppOrderHistory);
        setContentView(R.layout.activity_customer_app_orders);
        settings = new SettingsStore(this);
        presenter = new OrderPresenter(this);
        orderList = findViewById(R.id.lvOrders);
        orderList.setEmptyView(findViewById(R.id.emptyView));
        orderList.setOnItemClickListener((parent, view, position, id) -> new CustomerOrderDetailDialog(this,
                orders.get(position), POSApp.getInstance().getCompany(), settings.getDateFormat(),
                settings.getShortTimeFormat()).show());
        loadOrders();
    }

    public OrderPresenter getPresenter() {
        return presenter;
    }

    public void loadOrders() {
        orders = new CustomerService(this).getAppOrders(false);
        orderList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                CustomerAppOrderActivity.rows(orders, settings)));
    }
}
