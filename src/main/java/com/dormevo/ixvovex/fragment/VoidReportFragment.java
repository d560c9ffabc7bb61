/*
 * Void order report with a date-time range, a list of voided orders, a count and amount summary,
 * sorting and CSV export by email. The start and end inputs open pickers, and an end time before
 * the start is rejected and the picker reopens. search refuses ranges over 31 days and otherwise
 * asks the presenter to load orders for the range. It runs on every resume and on the search
 * button. setOrders receives the loaded list and refreshes the summary, the adapter and the sort
 * order in one pass.
 */
package com.dormevo.ixvovex.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevo.pos.bean.Order;
import com.dormevo.ixvovex.ReportVoidActivity;
import com.dormevo.ixvovex.server.R;

import adapter.BaseListAdapter;
import dates.DateFormatter;
import common.ErrorLogger;
import helper.ActivityNavigator;
import helper.AmountComparator;
import helper.DateComparator;
import helper.DateRangeUtil;
import helper.InvoiceComparator;
import presenter.ReportVoidPresenter;
import util.CsvWriter;
import util.TimeRangeUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoidReportFragment extends BaseReportFragment {

    private ListView listView;
    private TextView emptyView;
    private EditText startDateInput;
    private EditText endDateInput;
    private Button searchButton;
    private TextView countView;
    private TextView amountView;
    private LinearLayout totalLayout;
    private ReportVoidActivity activity;

    /**
     * Null until setOrders is called, and exportCsv and sortOrders both read it, so they assume a
     * load has already completed.
     */
    private List<Order> orders;


    private VoidReportAdapter adapter;
    private ReportVoidPresenter presenter;

    public void setOrders(List<Order> orders) {
        this.orders = orders;
        refreshSummary();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The stored start and end strings are shown reformatted with the report's date and time
        // formats.
        startDateInput.setText(DateFormatter.format(startDate, dateFormat, timeFormat));
        endDateInput.setText(DateFormatter.format(endDate, dateFormat, timeFormat));
        presenter = activity.getPresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ReportVoidActivity) activity;
    }

    /**
     * One handler serves all three views registered in onCreateView, told apart by view id.
     */
    public void onClick(final View v) {
        super.onClick(v);
        final int id = v.getId();
        if (id == R.id.startDateTime) {
            DateRangeUtil.pickDateTime(startDate, activity, new DateTimePickerFragment.OnDateTimeSetListener() {
                @Override
                public void onDateTimeSet(String date, String time) {
                    // The picked date and time are stored as one string joined by a space; the
                    // start is not checked against the end here.
                    startDate = date + " " + time;
                    startDateInput.setText(DateFormatter.format(startDate, dateFormat, timeFormat));

                }
            });

        } else if (id == R.id.endDateTime) {
            pickEndTime();
        } else if (id == R.id.btnSearch) {
            search();
        }

    }

    private void pickEndTime(){
        DateRangeUtil.pickDateTime(endDate, activity, new DateTimePickerFragment.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(final String date, final String time) {
                final String dateTime = date + " " + time;
                // The new end value is applied only when the range check passes; an invalid range
                // reopens the picker, and this repeats until a valid end is chosen.
                DateRangeUtil.checkEndDate(dateTime, startDate,
                        activity, new DateRangeUtil.RangeCallback() {
                            @Override
                            public void onInvalidRange() {
                                pickEndTime();
                            }

                            @Override
                            public void onValidRange() {
                                endDate = date + " " + time;
                                endDateInput.setText(DateFormatter.format(endDate, dateFormat, timeFormat));

                            }
                        });

            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_void_report, container,
                false);
        totalLayout = (LinearLayout) view.findViewById(R.id.totalLayout);
        listView = (ListView) view.findViewById(R.id.listView);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        startDateInput = (EditText) view.findViewById(R.id.startDateTime);
        endDateInput = (EditText) view.findViewById(R.id.endDateTime);
        searchButton = (Button) view.findViewById(R.id.btnSearch);
        countView = (TextView) view.findViewById(R.id.tvCount);
        amountView = (TextView) view.findViewById(R.id.tvAmount);
        startDateInput.setOnClickListener(this);
        endDateInput.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        return view;
    }

    public void onResume() {
        // Reloads the report every time the fragment resumes, using the current start and end
        // values.
        search();
        super.onResume();
    }

    /**
     * Check the datetime range, and query the void orders.
     */
    private void search() {
        try {
            // A span of exactly 31 days is allowed and 32 is refused with a toast and no load. A
            // ParseException is only logged, and the load below still runs.
            int diff = TimeRangeUtil.daysBetween(startDate, endDate);
            if (diff > 31) {
                Toast.makeText(activity, R.string.msgTimePeriodLimitMonth, Toast.LENGTH_LONG)
                        .show();
                return;
            }
        } catch (ParseException e) {
            ErrorLogger.log(e);
        }
        presenter.loadOrders(startDate, endDate);
    }

    /**
     * refresh listview and the summary section.
     */
    private void refreshSummary() {
        // The count is the number of orders and the total is the sum of getAmount; an empty list
        // hides the totals and the list and shows the empty view.
        if (orders.size() > 0) {
            totalLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            countView.setText(orders.size() + "");
            double totalAmount = 0;
            for (Order order : orders) {
                totalAmount = totalAmount + order.getAmount();
            }
            amountView.setText(priceFormatter.format(totalAmount));
        } else {
            totalLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        // a new adapter over each new list, as the adapter draws the list it was made over
        if (adapter == null || adapter.orders != orders) {
            adapter = new VoidReportAdapter(activity, orders);
            listView.setAdapter(adapter);
        }
        // The list is sorted in place by the activity's current sort type, always ascending here,
        // and the adapter holds the same list, so the notify in sortOrders redraws it in the new
        // order.
        sortOrders(activity.sortType, true);
    }

    public void exportCsv() {
        // The export holds a header row, then one row per order with invoice number, raw end time,
        // amount as Java prints a double, and the person and reason joined by a comma.
        if (!orders.isEmpty()) {
            List<String[]> data = new ArrayList<>();
            // add header row
            data.add(new String[]{
                    resources.getString(R.string.lbInvoiceNum),
                    resources.getString(R.string.lbDate),
                    resources.getString(R.string.amount),
                    resources.getString(R.string.lbReason)});
            for (Order order : orders) {
                data.add(new String[]{order.getInvoiceNum(),
                        order.getEndTime(),
                        order.getAmount() + "",
                        order.getCancelPerson() + ", " + order.getCancelReason()});
            }
            try {
                // The file is named from the start date in the year_month_day pattern and written
                // to the app cache directory with a .csv extension.
                String fileName = "Void_Report_" + DateFormatter.format(startDate,
                        "yyyy_MM_dd");
                String filePath = activity.getCacheDir().getPath() + "/" + fileName
                        + ".csv";
                CsvWriter.write(filePath, null, data);
                // The file goes by email to the company address, with the company name and the
                // file name as the subject; an IOException is only logged, so no email is sent.
                ActivityNavigator.sendEmail(activity, filePath,
                        new String[]{company.getEmail()},
                        company.getName()+ " - " + fileName);
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        } else {
            Toast.makeText(activity, R.string.empty, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sort order list according to type,asc[0: by invoice, 1: by date, 2: by amount]
     *
     * @param type       sort type
     * @param isAsc sort order
     */
    public void sortOrders(int type, boolean isAsc) {
        // Type 0 sorts by invoice, 1 by date and 2 by amount; any other value keeps the current
        // order. adapter must already exist, which refreshSummary guarantees before it calls this.
        switch (type) {
            case 0:
                Collections.sort(orders, new InvoiceComparator(isAsc));
                break;
            case 1:
                Collections.sort(orders, new DateComparator(isAsc));
                break;
            case 2:
                Collections.sort(orders, new AmountComparator(isAsc));
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    private static class VoidReportAdapter extends BaseListAdapter {

        /**
         * Final and compared by reference in refreshSummary to decide whether a new adapter is
         * needed.
         */
        private final List<Order> orders;

        VoidReportAdapter(Context context, List<Order> orders) {
            super(context);
            this.orders = orders;
        }

        public int getCount() {
            return orders.size();
        }

        public Object getItem(int position) {
            return orders.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VoidViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_report_void, parent, false);
                holder = new VoidViewHolder();
                holder.invoiceText = (TextView) convertView.findViewById(R.id.tvInvoiceNum);
                holder.dateText = (TextView) convertView.findViewById(R.id.tvDate);
                holder.amountText = (TextView) convertView.findViewById(R.id.tvAmount);
                holder.reasonText = (TextView) convertView.findViewById(R.id.tvReason);
                convertView.setTag(holder);
            } else {
                holder = (VoidViewHolder) convertView.getTag();
            }
            Order order = (Order) getItem(position);
            holder.invoiceText.setText(order.getInvoiceNum());
            // The reason cell shows the cancelling person and the reason on two lines, and the
            // amount cell shows the order subtotal.
            holder.reasonText.setText(order.getCancelPerson() + "\n" + order.getCancelReason());
            holder.dateText.setText(DateFormatter.format(order.getEndTime(), dateFormat,
                    timeFormat));
            holder.amountText.setText(priceFormatter.format(order.getSubTotal()));
            return convertView;
        }

        private class VoidViewHolder {
            private TextView invoiceText;
            private TextView dateText;
            private TextView amountText;
            private TextView reasonText;
        }
    }

}
