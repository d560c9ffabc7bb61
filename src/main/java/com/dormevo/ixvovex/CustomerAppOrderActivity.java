package com.dormevo.ixvovex;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.Order;

import app.ixvovex.dialog.CustomerAppOrderDetailDialog;
import app.settings.SettingsStore;
import common.PriceFormatter;
import dates.DateFormatter;
import e2.OrderConfirmService;
import service.CustomerService;

import java.util.ArrayList;
import java.util.List;

/** The orders received from the customer app and not yet answered; one opens to be accepted or refused. */
public class CustomerAppOrderActivity extends AppCompatActivity {

    private OrderConfirmService orderService;
    private ListView orderList;
    private List<Order> orders;
    private SettingsStore settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.titleCustomerAppOrders);
        setContentView(R.layout.activity_customer_app_orders);
        settings = new SettingsStore(this);
        orderService = new OrderConfirmService(this);
        orderList = findViewById(R.id.lvOrders);
        orderList.setEmptyView(findViewById(R.id.emptyView));
        orderList.setOnItemClickListener((parent, view, position, id) -> new CustomerAppOrderDetailDialog(this,
                orders.get(position), POSApp.getInstance().getCompany(), settings.getDateFormat(),
                settings.getShortTimeFormat()).show());
        loadOrders();
    }

    public OrderConfirmService getOrderService() {
        return orderService;
    }

    public void loadOrders() {
        orders = new CustomerService(this).getAppOrders(true);
        orderList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows(orders, settings)));
    }

    /** One line per order: time, invoice, customer and amount. */
    static List<String> rows(List<Order> orders, SettingsStore settings) {
        Company company = POSApp.getInstance().getCompany();
        PriceFormatter price = new PriceFormatter(company.getCurrencySign(), company.getCurrencyPosition(), company.getDecimalPlace());
        List<String> rows = new ArrayList<>();
        for (Order o : orders) {
            rows.add(DateFormatter.format(o.getOrderTime(), settings.getDateFormat(), settings.getShortTimeFormat())
                    + "   #" + o.getInvoiceNum() + "   " + (o.getCustomerName() == null ? "" : o.getCustomerName())
                    + "   " + price.format(o.getAmount()));
        }
        return rows;
    }
}
