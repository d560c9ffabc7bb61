/*
 * Lists pay-later orders in a list view built in code and opens the payment screen for a tapped
 * order. The host's presenter loads them on every resume and fills the list through setOrderList
 * or addOrder; those change only the data, and reload turns it into rows. The orders can also be
 * written to a CSV file in the cache directory and handed to e-mail.
 */
package com.dormevo.ixvovex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.OpOrderPayLaterActivity;
import com.dormevo.ixvovex.OpOrderPaymentActivity;
import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.Order;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import common.PriceFormatter;
import helper.ActivityNavigator;

/** The pay-later orders: invoice, customer, time and amount; a tapped one opens the payment screen. */
public class PayLaterFragment extends Fragment {

    /**
     * After reload, row i of the adapter shows orders.get(i); until then the two can differ.
     */
    private final List<Order> orders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private PriceFormatter formatter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // The order goes to the payment screen as the "bundleOrder" extra; the cast needs Order to
        // be Parcelable.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(getActivity(), OpOrderPaymentActivity.class)
                        .putExtra("bundleOrder", (Parcelable) orders.get(position))));
        Company company = POSApp.getInstance().getCompany();
        // Prices use the company's currency sign, its position and its decimal places.
        formatter = new PriceFormatter(company.getCurrencySign(), company.getCurrencyPosition(), company.getDecimalPlace());
        return list;
    }

    /**
     * Loading on every resume refreshes the list after returning from the payment screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((OpOrderPayLaterActivity) requireActivity()).getPresenter().load();
    }

    public void setOrderList(List<Order> list) {
        orders.clear();
        orders.addAll(list);
    }

    public void addOrder(Order order) {
        orders.add(order);
    }

    public void reload() {
        // Rebuilds every row from orders: invoice, customer, end time and formatted amount,
        // separated by three spaces.
        adapter.clear();
        for (Order order : orders) {
            adapter.add(order.getInvoiceNum() + "   " + order.getCustomerName() + "   " + order.getEndTime()
                    + "   " + formatter.format(order.getAmount()));
        }
    }

    public void refresh() {
        // Redraws the rows without rebuilding them from orders.
        adapter.notifyDataSetChanged();
    }

    /** The list as a CSV file, sent by e-mail. */
    public void exportOrders() {
        // The same cache file is overwritten on each export.
        File file = new File(requireContext().getCacheDir(), "pay_later.csv");
        try (FileWriter out = new FileWriter(file)) {
            out.write("invoice,customer,time,amount\n");
            for (Order order : orders) {
                // The amount is written as the raw number, not in the list's currency format.
                out.write(order.getInvoiceNum() + "," + order.getCustomerName() + "," + order.getEndTime() + ","
                        + order.getAmount() + "\n");
            }
        } catch (IOException e) {
            // If writing fails, no e-mail is sent.
            return;
        }
        // The mail is started with no recipients.
        ActivityNavigator.sendEmail(requireContext(), file.getPath(), new String[0], getString(R.string.titlePayLater));
    }
}
