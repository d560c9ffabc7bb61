package com.dormevo.ixvovex;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.Order;

import java.util.List;

import app.settings.SettingsStore;
import common.PriceFormatter;
import dates.DateFormatter;
import helper.DateRangeUtil;
import service.OrderReportService;

/**
 * Base of the reports on the paid orders of a period: start and end pickers (today by default),
 * Search, and a list the subclass fills from the orders.
 */
public abstract class BasePeriodActivity extends AppCompatActivity implements View.OnClickListener {

    protected ListView listView;
    protected PriceFormatter priceFormatter;
    protected String dateFormat;
    protected String timeFormat;
    private EditText startInput;
    private EditText endInput;
    private String startDate;
    private String endDate;

    /** Shows the paid orders of the period. */
    protected abstract void showOrders(List<Order> orders);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_period);
        Company company = POSApp.getInstance().getCompany();
        priceFormatter = new PriceFormatter(company.getCurrencySign(), company.getCurrencyPosition(),
                company.getDecimalPlace());
        SettingsStore settings = new SettingsStore(this);
        dateFormat = settings.getDateFormat();
        timeFormat = settings.getShortTimeFormat();
        String[] range = DateRangeUtil.getDefaultRange();
        startDate = savedInstanceState == null ? range[0] : savedInstanceState.getString("startDate");
        endDate = savedInstanceState == null ? range[1] : savedInstanceState.getString("endDate");
        startInput = findViewById(R.id.startDateTime);
        endInput = findViewById(R.id.endDateTime);
        listView = findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.emptyView));
        startInput.setOnClickListener(this);
        endInput.setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        search();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("startDate", startDate);
        outState.putString("endDate", endDate);
    }

    private void search() {
        startInput.setText(DateFormatter.format(startDate, dateFormat, timeFormat));
        endInput.setText(DateFormatter.format(endDate, dateFormat, timeFormat));
        showOrders(new OrderReportService(this).getOrders(1, startDate, endDate, -1));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.startDateTime) {
            DateRangeUtil.pickDateTime(startDate, this, (date, time) -> {
                startDate = date + " " + time;
                startInput.setText(DateFormatter.format(startDate, dateFormat, timeFormat));
            });
        } else if (v.getId() == R.id.endDateTime) {
            DateRangeUtil.pickDateTime(endDate, this, (date, time) ->
                    DateRangeUtil.checkEndDate(date + " " + time, startDate, this, new DateRangeUtil.RangeCallback() {
                        @Override
                        public void onValidRange() {
                            endDate = date + " " + time;
                            endInput.setText(DateFormatter.format(endDate, dateFormat, timeFormat));
                        }

                        @Override
                        public void onInvalidRange() {
                        }
                    }));
        } else if (v.getId() == R.id.btnSearch) {
            search();
        }
    }
}
