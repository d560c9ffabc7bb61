package com.dormevo.ixvovex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderPayment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The company report of a period's paid orders: their count and sales, each named tax and each
 * payment method. With "bundleReportType" 1 (the staff report) the sales of each staff member.
 */
public class ReportListActivity extends BasePeriodActivity {

    private final List<String[]> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getIntExtra("bundleReportType", 0) == 1 ? R.string.titleReportStaff : R.string.titleReportCompany);
    }

    @Override
    protected void showOrders(List<Order> orders) {
        rows.clear();
        if (!orders.isEmpty() && getIntent().getIntExtra("bundleReportType", 0) == 1) {
            Map<String, double[]> staff = new LinkedHashMap<>();
            for (Order o : orders) {
                String name = TextUtils.isEmpty(o.getWaiterName()) ? "-" : o.getWaiterName();
                double[] sums = staff.containsKey(name) ? staff.get(name) : new double[2];
                sums[0]++;
                sums[1] += o.getAmount();
                staff.put(name, sums);
            }
            for (Map.Entry<String, double[]> e : staff.entrySet()) {
                rows.add(new String[] {e.getKey() + " (" + (int) e.getValue()[0] + ")", priceFormatter.format(e.getValue()[1])});
            }
        } else if (!orders.isEmpty()) {
            Company company = POSApp.getInstance().getCompany();
            double sales = 0;
            double[] taxes = new double[3];
            Map<String, Double> payments = new LinkedHashMap<>();
            for (String method : POSApp.getInstance().getPaymentMethods()) {
                payments.put(method, 0d);
            }
            for (Order o : orders) {
                sales += o.getAmount();
                taxes[0] += o.getTax1Amt();
                taxes[1] += o.getTax2Amt();
                taxes[2] += o.getTax3Amt();
                for (OrderPayment p : o.getOrderPayments()) {
                    Double sum = payments.get(p.getPaymentMethodName());
                    payments.put(p.getPaymentMethodName(), (sum == null ? 0 : sum) + p.getAmount());
                }
            }
            rows.add(new String[] {getString(R.string.lbOrderCount), String.valueOf(orders.size())});
            rows.add(new String[] {getString(R.string.lbSales), priceFormatter.format(sales)});
            String[] taxNames = {company.getTax1Name(), company.getTax2Name(), company.getTax3Name()};
            for (int i = 0; i < 3; i++) {
                if (!TextUtils.isEmpty(taxNames[i])) {
                    rows.add(new String[] {taxNames[i], priceFormatter.format(taxes[i])});
                }
            }
            for (Map.Entry<String, Double> e : payments.entrySet()) {
                rows.add(new String[] {e.getKey(), priceFormatter.format(e.getValue())});
            }
        }
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.adapter_report_row, parent, false);
                ((TextView) view.findViewById(R.id.tvName)).setText(rows.get(position)[0]);
                ((TextView) view.findViewById(R.id.tvAmount)).setText(rows.get(position)[1]);
                return view;
            }
        });
    }
}
