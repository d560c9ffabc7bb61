/*
 * Shows the orders of the customer whose id arrives in "bundleCustomerId":
 * OpCustomerDetailActivity's presenter loads them and returns them through setOrders, while
 * setUsers fills a staff spinner whose choice filters the list. The filtered orders are kept in
 * shown next to the displayed rows, so a tap asks the presenter to load that order, and showOrder
 * then lists its lines in a dialog.
 */
package com.dormevo.ixvovex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.OpCustomerDetailActivity;
import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.User;

import adapter.NamedArrayAdapter;
import common.PriceFormatter;
import com.dormevo.pos.bean.Company;
import util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

/** A customer's orders (argument "bundleCustomerId"), newest first; one tapped shows its lines. */
public class CustomerHistoryFragment extends Fragment {

    private ListView orderList;
    private Spinner staffSpinner;
    private List<Order> orders = new ArrayList<>();
    /**
     * Holds the orders of the visible rows in the same order, so a row position maps straight to
     * its order.
     */
    private final List<Order> shown = new ArrayList<>();
    private List<User> users = new ArrayList<>();
    private PriceFormatter priceFormatter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_history, container, false);
        Company company = POSApp.getInstance().getCompany();
        // The money formatter is built here from the company's currency sign, position and decimal
        // places.
        priceFormatter = new PriceFormatter(company.getCurrencySign(), company.getCurrencyPosition(), company.getDecimalPlace());
        orderList = view.findViewById(R.id.lvOrders);
        staffSpinner = view.findViewById(R.id.spStaff);
        orderList.setEmptyView(view.findViewById(R.id.emptyView));
        orderList.setOnItemClickListener((parent, v, position, id) ->
                ((OpCustomerDetailActivity) requireActivity()).getPresenter().loadOrder(shown.get(position)));
        // Each new staff choice rebuilds the list from the orders already held, without loading
        // again.
        staffSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The customer id is read as a long; requireArguments throws if no arguments were set.
        super.onActivityCreated(savedInstanceState);
        ((OpCustomerDetailActivity) requireActivity()).getPresenter().loadOrders(requireArguments().getLong("bundleCustomerId"));
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
        refresh();
    }

    /** The staff who took orders, to show only the orders of one of them. */
    public void setUsers(List<User> users) {
        this.users = users;
        // Position 0 is "all staff" and position i holds the account of users.get(i - 1), so the
        // array is one longer than the list.
        String[] names = new String[users.size() + 1];
        names[0] = getString(R.string.lbAllStaff);
        for (int i = 0; i < users.size(); i++) {
            names[i + 1] = users.get(i).getAccount();
        }
        staffSpinner.setAdapter(new NamedArrayAdapter(requireContext(), names));
        // The spinner is shown only once there are staff names for it.
        staffSpinner.setVisibility(View.VISIBLE);
    }

    private void refresh() {
        // Before setUsers gives the spinner an adapter it reports no selection, -1, so the filter
        // below lets every order through.
        int staff = staffSpinner.getSelectedItemPosition();
        shown.clear();
        List<String> rows = new ArrayList<>();
        for (Order order : orders) {
            // With users [a, b] and position 2, only orders whose waiter name equals "b" are kept;
            // equals is called on the account, so a null waiter name simply does not match.
            if (staff > 0 && !users.get(staff - 1).getAccount().equals(order.getWaiterName())) {
                continue;
            }
            shown.add(order);
            // Each row shows order time, invoice number and amount; shown gets the order at the
            // same index as its row.
            rows.add(order.getOrderTime() + "   #" + order.getInvoiceNum() + "   " + priceFormatter.format(order.getAmount()));
        }
        orderList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
    }

    /** One order's lines and total. */
    public void showOrder(Order order) {
        StringBuilder text = new StringBuilder();
        for (OrderItem item : order.getOrderItems()) {
            // The line total is price times quantity, so 2 at 3.50 shows 7.00.
            text.append(NumberFormatter.format(item.getQty(), 0)).append(" x ").append(item.getItemName()).append("   ")
                    .append(priceFormatter.format(item.getPrice() * item.getQty())).append('\n');
        }
        // The total is the order's stored amount, not a sum of the lines above.
        text.append('\n').append(getString(R.string.lbTotal)).append(": ").append(priceFormatter.format(order.getAmount()));
        new AlertDialog.Builder(requireContext()).setTitle("#" + order.getInvoiceNum()).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
