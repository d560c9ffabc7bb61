/*
 * Builds a daily tax report: search() asks the presenter for orders in the chosen date range and
 * order type, and onOrdersLoaded passes them to showOrders, which calls calculateReport to fold
 * them into one summary Order per day and show them with report totals. The field orders is shared
 * by calculateReport, OrderAdapter and exportCsv, and after a report it holds those daily rows,
 * not raw orders. The raw list is kept in orderList so that changing taxRate in the dialog can
 * recompute the report without a new load. Amounts and per-day tax values are multiplied through
 * AmountCalculator.applyRate with taxRate in list rows, CSV rows and the total amount.
 */
package com.dormevo.ixvovex;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dialog.BaseDialog;
import app.ixvovex.dialog.TaxRateDialog;

import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderPayment;
import com.dormevo.ixvovex.server.R;

import presenter.ReportTaxPresenter;

import helper.ActivityNavigator;
import helper.DateRangeUtil;
import helper.PaymentMethodUtil;

import adapter.BaseListAdapter;

import util.CsvWriter;
import common.DatePickerHelper;
import util.NumberParser;
import util.TimeRangeUtil;

import app.settings.AmountCalculator;

import dates.DateFormatter;
import common.ErrorLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to the order-type spinner itself; clicks on the date fields and buttons reach onClick
 * through the base class, since initViews registers this activity as their listener.
 */
public class ReportTaxActivity extends BaseRestActivity<ReportTaxActivity, ReportTaxPresenter> implements AdapterView.OnItemSelectedListener {

    private ListView listView;
    private Button searchButton, hideButton;
    private EditText startDateEdit, endDateEdit;
    private TextView emptyText, tax1Text, tax2Text, tax3Text, hintText;
    private TextView totalAmountText, totalTax1Text, totalTax2Text, totalTax3Text;
    private LinearLayout totalLayout, headerLayout;

    /**
     * Rate given to AmountCalculator.applyRate for shown and exported values; read from
     * runtimeConfig in onCreate and replaced, then saved, from the tax rate dialog.
     */
    private float taxRate;

    /**
     * Report totals rebuilt from zero by each calculateReport: totalAmount sums daily amounts and
     * totalTaxNAmt sums each day's AmountCalculator.calculateTax result.
     */
    private double totalAmount, totalTax1Amt, totalTax2Amt, totalTax3Amt;
    /**
     * Sums of the raw per-order tax totals, kept apart from the calculated tax sums above.
     */
    private double totalTax1TotalAmt, totalTax2TotalAmt, totalTax3TotalAmt;
    /**
     * startDate and endDate are date strings given to DateFormatter and TimeRangeUtil; timeIn and
     * timeOut are operation hours joined to them to form the query bounds in search.
     */
    private String startDate, endDate, timeIn, timeOut;
    /**
     * orders holds the daily rows bound to the adapter, filteredOrders is scratch space for
     * calculateReport, and orderList is the last raw list from the presenter.
     */
    private List<Order> orders, filteredOrders, orderList;
    private String[] paymentMethodNames;
    /**
     * Spinner labels at positions 0 to 4; selectedOrderType holds the chosen label, which search
     * compares by text.
     */
    private List<String> orderTypes;
    private String selectedOrderType;
    private Spinner orderTypeSpinner;
    private boolean itemPriceIncludeTax;
    /**
     * Created on the first report and bound to the orders list instance, so later reports refill
     * that same list and only notify.
     */
    private OrderAdapter adapter;

    /**
     * Builds the CSV as four title rows, a blank row, a header, one row per daily summary in
     * orders and a totals footer, then writes it to the cache directory and opens an email with
     * it. Each tax with a non-empty name adds two columns, the scaled calculated tax and the raw
     * tax total; for example with tax 1 and tax 2 named and two payment methods the header is
     * Date, Amount, Tax1, Total, Tax2, Total, then both method names, eight columns.
     */
    private void exportCsv() {
        // With no daily rows, a toast is shown instead of a file.
        if (orders.size() > 0) {
            boolean isTax1Exist = !TextUtils.isEmpty(appSettings.getTax1Name());
            boolean isTax2Exist = !TextUtils.isEmpty(appSettings.getTax2Name());
            boolean isTax3Exist = !TextUtils.isEmpty(appSettings.getTax3Name());
            List<String[]> data = new ArrayList<>();
            data.add(new String[]{getString(R.string.pmTaxReport)});
            data.add(new String[]{getString(R.string.rpFrom) + DateFormatter.format(startDate, dateFormat)});
            data.add(new String[]{getString(R.string.rpTo) + DateFormatter.format(endDate, dateFormat)});
            data.add(new String[]{String.format(getString(R.string.semicolon), getString(R.string.lbOperationHour)) + timeIn + " - " + timeOut});
            data.add(new String[]{"", "", "", "", ""});

            List<String> headerList = new ArrayList<>();
            headerList.add(getString(R.string.lbDate));
            headerList.add(getString(R.string.amount));
            if (isTax1Exist) {
                headerList.add(appSettings.getTax1Name());
                headerList.add(getString(R.string.lbTotal));
            }
            if (isTax2Exist) {
                headerList.add(appSettings.getTax2Name());
                headerList.add(getString(R.string.lbTotal));
            }
            if (isTax3Exist) {
                headerList.add(appSettings.getTax3Name());
                headerList.add(getString(R.string.lbTotal));
            }
            // One column per payment method name, in paymentMethodNames order.
            for (String name : paymentMethodNames) {
                headerList.add(name);
            }
            data.add(headerList.toArray(new String[0]));
            Map<String, OrderPayment> paymentMap = new HashMap<>();
            // These are the daily rows from calculateReport, so getEndTime holds the day's date.
            for (Order o : orders) {
                String amountStr = "" + AmountCalculator.applyRate(o.getAmount(), taxRate);
                String tax1AmtStr = "" + AmountCalculator.applyRate(o.getTax1Amt(), taxRate);
                String tax2AmtStr = "" + AmountCalculator.applyRate(o.getTax2Amt(), taxRate);
                String tax3AmtStr = "" + AmountCalculator.applyRate(o.getTax3Amt(), taxRate);

                List<String> orderList = new ArrayList<>();
                orderList.add(DateFormatter.format(o.getEndTime(), dateFormat));
                orderList.add(amountStr);
                if (isTax1Exist) {
                    orderList.add(tax1AmtStr);
                    orderList.add("" + o.getTax1TotalAmt());
                }
                if (isTax2Exist) {
                    orderList.add(tax2AmtStr);
                    orderList.add("" + o.getTax2TotalAmt());
                }
                if (isTax3Exist) {
                    orderList.add(tax3AmtStr);
                    orderList.add("" + o.getTax3TotalAmt());
                }
                // calculateReport builds each kept row's payment list with one entry per payment
                // method in paymentMethodNames order, so these cells line up with the header;
                // paymentMap also sums them by name across days for the footer.
                for (OrderPayment op : o.getOrderPayments()) {
                    orderList.add("" + op.getAmount());

                    OrderPayment payment = paymentMap.get(op.getPaymentMethodName());
                    if (payment == null) {
                        payment = new OrderPayment();
                        payment.setPaymentMethodName(op.getPaymentMethodName());
                        paymentMap.put(op.getPaymentMethodName(), payment);
                    }
                    payment.setAmount(payment.getAmount() + op.getAmount());
                }
                data.add(orderList.toArray(new String[0]));
            }
            List<String> footList = new ArrayList<>();
            footList.add(getString(R.string.lbTotal));
            // Footer values follow the row columns: amount and calculated taxes scaled by taxRate,
            // raw tax totals unscaled.
            footList.add("" + AmountCalculator.applyRate(totalAmount, taxRate));
            if (isTax1Exist) {
                footList.add("" + AmountCalculator.applyRate(totalTax1Amt, taxRate));
                footList.add("" + totalTax1TotalAmt);
            }
            if (isTax2Exist) {
                footList.add("" + AmountCalculator.applyRate(totalTax2Amt, taxRate));
                footList.add("" + totalTax2TotalAmt);
            }
            if (isTax3Exist) {
                footList.add("" + AmountCalculator.applyRate(totalTax3Amt, taxRate));
                footList.add("" + totalTax3TotalAmt);
            }
            // Per-method footer cells come from the sums collected while writing the rows.
            for (String name : paymentMethodNames) {
                OrderPayment op = paymentMap.get(name);
                footList.add("" + op.getAmount());
            }
            data.add(footList.toArray(new String[0]));
            try {
                // The file name carries only the start date, so a later export with the same start
                // date writes to the same path.
                String path = getCacheDir().getPath() + "/Report_Tax_" + DateFormatter.format(startDate, "yyyy_MM_dd") + ".csv";
                CsvWriter.write(path, null, data);
                // Sent to the configured email address with a subject of the shop name, report
                // title and start date.
                ActivityNavigator.sendEmail(
                        this,
                        path, new String[]{appSettings.getEmail()},
                        appSettings.getName() + " - " + getString(R.string.titleReportTax) + "_"
                                + DateFormatter.format(startDate, "yyyy_MM_dd")
                );
            } catch (IOException e) {
                // A write failure is only logged; the user gets no message.
                ErrorLogger.log(e);
            }
        } else {
            Toast.makeText(this, R.string.empty, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The chosen end date is checked against startDate by DateRangeUtil.checkEndDate; endDate
     * changes only when the range is valid, and an invalid choice reopens this picker.
     */
    private void showEndDatePicker() {
        DatePickerHelper.show(ReportTaxActivity.this, endDate, new DatePickerHelper.DateSelectListener() {
            @Override
            public void onDateSelected(final String selectedDate) {
                DateRangeUtil.checkEndDate(selectedDate, startDate, ReportTaxActivity.this, new DateRangeUtil.RangeCallback() {
                    @Override
                    public void onValidRange() {
                        endDate = selectedDate;
                        endDateEdit.setText(DateFormatter.format(endDate, dateFormat));
                    }

                    @Override
                    public void onInvalidRange() {
                        showEndDatePicker();
                    }
                });
            }
        });
    }

    /**
     * Inflates the same layout used for list rows so header columns line up with them, and hides
     * each tax column, plus its total view, when that tax has no name. It uses totalTaxNText views
     * set by initViews, so it must run after it; clearing the layout first keeps repeated calls
     * from stacking headers.
     */
    private void initHeader() {
        headerLayout.removeAllViews();

        View view =
                LayoutInflater.from(this).inflate(R.layout.adapter_report_tax, headerLayout, false);

        tax1Text = view.findViewById(R.id.tvTax1);
        tax2Text = view.findViewById(R.id.tvTax2);
        tax3Text = view.findViewById(R.id.tvTax3);

        tax1Text.setText(appSettings.getTax1Name());
        tax2Text.setText(appSettings.getTax2Name());
        tax3Text.setText(appSettings.getTax3Name());

        if (appSettings.getTax1Name() == null || appSettings.getTax1Name().isEmpty()) {
            tax1Text.setVisibility(View.GONE);
            totalTax1Text.setVisibility(View.GONE);
        }
        if (appSettings.getTax2Name() == null || appSettings.getTax2Name().isEmpty()) {
            tax2Text.setVisibility(View.GONE);
            totalTax2Text.setVisibility(View.GONE);
        }
        if (appSettings.getTax3Name() == null || appSettings.getTax3Name().isEmpty()) {
            tax3Text.setVisibility(View.GONE);
            totalTax3Text.setVisibility(View.GONE);
        }
        headerLayout.addView(view);
    }

    private void initViews() {
        headerLayout = findViewById(R.id.layoutHeader);
        listView = findViewById(R.id.listView);

        startDateEdit = findViewById(R.id.startDateTime);
        endDateEdit = findViewById(R.id.endDateTime);
        searchButton = findViewById(R.id.btnSearch);
        hideButton = findViewById(R.id.btnHide);
        emptyText = findViewById(R.id.emptyView);


        // The tax rate button is made transparent; it still opens the tax rate dialog from
        // onClick.
        hideButton.setBackgroundColor(Color.TRANSPARENT);
        startDateEdit.setOnClickListener(this);
        endDateEdit.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);

        totalAmountText = findViewById(R.id.tvTotalAmount);
        totalTax1Text = findViewById(R.id.tvTotalTax1Amt);
        totalTax2Text = findViewById(R.id.tvTotalTax2Amt);
        totalTax3Text = findViewById(R.id.tvTotalTax3Amt);
        totalLayout = findViewById(R.id.linearTotal);
        hintText = findViewById(R.id.hintTaxReport);


        orderTypeSpinner = findViewById(R.id.spOrderType);
        // Starts on the label that search treats as no order-type filter, matching spinner
        // position 0.
        selectedOrderType = getString(R.string.all);
        orderTypeSpinner.setOnItemSelectedListener(this);
        orderTypes = new ArrayList<>();
        // Labels are compared by text in search, so they must match the strings used there.
        orderTypes.add(0, getString(R.string.all));
        orderTypes.add(1, getString(R.string.lbDineIn));
        orderTypes.add(2, getString(R.string.lbDelivery));
        orderTypes.add(3, getString(R.string.lbTakeout));
        orderTypes.add(4, getString(R.string.lbBarTab));
        orderTypeSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.adapter_spinner_array, orderTypes));

    }

    /**
     * Calculate tax report.
     *
     * @param orders list of order
     */
    private void calculateReport(List<Order> orders) {
        // Totals are reset so that recomputing after a tax rate change does not add onto the
        // previous report.
        totalAmount = 0;
        totalTax1Amt = 0;
        totalTax2Amt = 0;
        totalTax3Amt = 0;

        totalTax1TotalAmt = 0;
        totalTax2TotalAmt = 0;
        totalTax3TotalAmt = 0;

        double amount = 0;


        double tax1Amt = 0;
        double tax2Amt = 0;
        double tax3Amt = 0;

        String sDate = startDate;
        String eDate = endDate;

        // getDayRange gives the start and end time of the first day; both move forward one day per
        // loop pass.
        String[] dateTime = DateRangeUtil.getDayRange(sDate);
        String startTime = dateTime[0];
        String endTime = dateTime[1];


        filteredOrders.clear();
        // One pass per day from startDate through endDate; the test comes at the end, so the first
        // day is always processed. Example: start on the 1st and end on the 3rd gives passes for
        // the 1st, 2nd and 3rd, then sDate becomes the 4th, which is not on or before the 3rd, and
        // the loop stops.
        while (true) {
            Order order = new Order();
            Map<String, OrderPayment> orderPaymentMap = new HashMap<>();
            amount = 0;

            tax1Amt = 0;
            tax2Amt = 0;
            tax3Amt = 0;


            // Every order is checked against each day's window, so the work grows with days times
            // orders.
            for (Order oInfo : orders) {
                if (TimeRangeUtil.isBetween(
                        startTime, endTime, oInfo.getEndTime())) {
                    amount += oInfo.getAmount();
                    // Raw tax totals are summed here; the calculated tax for the day is derived
                    // from these sums after the scan.
                    tax1Amt += oInfo.getTax1TotalAmt();
                    tax2Amt += oInfo.getTax2TotalAmt();
                    tax3Amt += oInfo.getTax3TotalAmt();

                    // For each payment method, this order's payments with that exact name are
                    // added up; payments under other names are not counted in any column.
                    for (int i = 0; i < paymentMethodNames.length; i++) {
                        double amountTotal = 0;
                        String name = paymentMethodNames[i];
                        for (OrderPayment op : oInfo.getOrderPayments()) {
                            if (name.equals(op.getPaymentMethodName())) {
                                amountTotal += op.getAmount();
                            }
                        }
                        // The entry is created on the first matching order of the day, even when
                        // that order paid nothing by this method, so every method has an entry
                        // once any order matches.
                        OrderPayment orderPayment = orderPaymentMap.get(name);
                        if (orderPayment == null) {
                            orderPayment = new OrderPayment();
                            orderPayment.setPaymentMethodName(name);
                            orderPaymentMap.put(name, orderPayment);
                        }
                        orderPayment.setAmount(orderPayment.getAmount() + amountTotal);
                    }
                }
            }
            // Each day's calculated tax comes from that day's summed raw tax with the configured
            // tax setting and the include-tax flag.
            double tax1Total = AmountCalculator.calculateTax(tax1Amt, appSettings.getTax1(), appSettings.isItemPriceIncludeTax());
            double tax2Total = AmountCalculator.calculateTax(tax2Amt, appSettings.getTax2(), appSettings.isItemPriceIncludeTax());
            double tax3Total = AmountCalculator.calculateTax(tax3Amt, appSettings.getTax3(), appSettings.isItemPriceIncludeTax());

            totalAmount += amount;
            totalTax1Amt += tax1Total;
            totalTax2Amt += tax2Total;
            totalTax3Amt += tax3Total;

            totalTax1TotalAmt += tax1Amt;
            totalTax2TotalAmt += tax2Amt;
            totalTax3TotalAmt += tax3Amt;

            order.setAmount(amount);
            order.setTax1Amt(tax1Total);
            order.setTax2Amt(tax2Total);
            order.setTax3Amt(tax3Total);

            order.setTax1TotalAmt(tax1Amt);
            order.setTax2TotalAmt(tax2Amt);
            order.setTax3TotalAmt(tax3Amt);

            // The date column of a daily row reads endTime, so the day's date is stored there.
            order.setEndTime(sDate);
            List<OrderPayment> orderPaymentList = new ArrayList<>();
            // A kept row has a nonzero amount, which needs at least one matching order, so it has
            // an entry for every method name.
            for (String name : paymentMethodNames) {
                orderPaymentList.add(orderPaymentMap.get(name));
            }
            order.setOrderPayments(orderPaymentList);

            // Days whose amounts sum to zero are left out, including days whose orders cancel to
            // zero.
            if (order.getAmount() != 0) {
                filteredOrders.add(order);
            }

            startTime = TimeRangeUtil.nextDayTime(startTime);
            endTime = TimeRangeUtil.nextDayTime(endTime);
            sDate = TimeRangeUtil.nextDay(sDate);

            if (!TimeRangeUtil.isOnOrBefore(sDate, eDate)) {
                break;
            }
        }
        // The adapter holds this list instance, so it is refilled in place rather than replaced.
        this.orders.clear();
        this.orders.addAll(filteredOrders);
        if (adapter == null) {
            adapter = new OrderAdapter(this, this.orders);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The total amount is scaled by taxRate; each tax total shows the calculated sum above the
        // raw sum, both unscaled.
        totalAmountText.setText(currencyFormatter.format(AmountCalculator.applyRate(totalAmount, taxRate)));
        String totalTax1AmtString = currencyFormatter.format(totalTax1Amt) + "\n" +
                currencyFormatter.format(totalTax1TotalAmt);
        totalTax1Text.setText(totalTax1AmtString);
        String totalTax2AmtString = currencyFormatter.format(totalTax2Amt) + "\n" +
                currencyFormatter.format(totalTax2TotalAmt);
        totalTax2Text.setText(totalTax2AmtString);
        String totalTax3AmtString = currencyFormatter.format(totalTax3Amt) + "\n" +
                currencyFormatter.format(totalTax3TotalAmt);
        totalTax3Text.setText(totalTax3AmtString);
    }

    /**
     * show dialog for tax rate.
     */
    private void showTaxRateDialog() {
        TaxRateDialog taxRateDialog = new TaxRateDialog(this, taxRate);
        taxRateDialog.setTitle(R.string.dlgTitleTaxRate);
        taxRateDialog.setResultCallback(new BaseDialog.ItemResultCallback<String>() {
            @Override
            public void onResult(String r) {
                // The parsed rate is saved under prefReportTaxRate and the report is rebuilt from
                // the last loaded raw orders without a new query.
                taxRate = NumberParser.parseFloat(r);
                runtimeConfig.saveFloat("prefReportTaxRate", taxRate);
                showOrders(orderList);
            }
        });

        taxRateDialog.show();
    }

    /**
     * Maps the selected label to the numeric type sent to the presenter: all is -1, dine-in 0,
     * takeout 1, delivery 2, bar tab 3. The bounds join each date with the operation hours, as
     * startDate + " " + timeIn.
     */
    private void search() {
        int type = -1;
        if (!selectedOrderType.equals(getString(R.string.all))) {
            if (selectedOrderType.equals(getString(R.string.lbDineIn))) {
                type = 0;
            } else if (selectedOrderType.equals(getString(R.string.lbDelivery))) {
                type = 2;
            } else if (selectedOrderType.equals(getString(R.string.lbTakeout))) {
                type = 1;
            } else if (selectedOrderType.equals(getString(R.string.lbBarTab))) {
                type = 3;
            }
        }

        presenter.loadOrders(
                startDate + " " + timeIn, endDate + " " + timeOut, type);
    }

    /**
     * Non-empty input shows the list and totals and computes the daily rows; empty input shows the
     * empty view and hides both.
     */
    private void showOrders(List<Order> orders) {
        if (orders.size() > 0) {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            totalLayout.setVisibility(View.VISIBLE);
            calculateReport(orders);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            totalLayout.setVisibility(View.GONE);
            // The daily rows of an earlier search are dropped, so an export finds none.
            this.orders.clear();
        }
    }

    @Override
    protected ReportTaxPresenter createPresenter() {
        return new ReportTaxPresenter(this);
    }

    /**
     * Called by the presenter with raw orders; they are kept so a tax rate change can recompute
     * them.
     */
    public void onOrdersLoaded(List<Order> orders) {
        orderList = orders;
        showOrders(orders);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.startDateTime:
                // The start date is taken without a range check against endDate, unlike the end
                // date picker.
                DatePickerHelper.show(ReportTaxActivity.this, startDate, new DatePickerHelper.DateSelectListener() {

                    @Override
                    public void onDateSelected(String selectedDate) {
                        startDate = selectedDate;
                        startDateEdit.setText(DateFormatter.format(startDate, dateFormat));
                    }
                });
                break;

            case R.id.endDateTime:
                showEndDatePicker();
                break;

            case R.id.btnSearch:
                search();
                break;
            case R.id.btnHide:
                showTaxRateDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // orders and filteredOrders must exist before search, and initViews must run before
        // initHeader and before the labels are set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_tax_list);
        String[] startEndDate;
        setTitle(R.string.titleReportTax);
        orders = new ArrayList<>();
        filteredOrders = new ArrayList<>();
        taxRate = runtimeConfig.getReportTaxRate();

        // The default range comes from TimeRangeUtil.getDateRange with 2.
        startEndDate = TimeRangeUtil.getDateRange(2);
        startDate = startEndDate[0];
        endDate = startEndDate[1];

        initViews();
        initHeader();

        timeIn = appSettings.getTimeIn();
        timeOut = appSettings.getTimeOut();
        itemPriceIncludeTax = appSettings.isItemPriceIncludeTax();

        // When the operation hours cross midnight, endDate is moved forward a day so the closing
        // time falls on the following date.
        if (TimeRangeUtil.isOvernight(timeIn, timeOut)) {
            endDate = TimeRangeUtil.nextDay(endDate);
        }

        startDateEdit.setText(DateFormatter.format(startDate, dateFormat));
        endDateEdit.setText(DateFormatter.format(endDate, dateFormat));
        String s = String.format(getString(R.string.hintTaxReport), timeIn, timeOut);
        hintText.setText(s);
        // Payment method names must be set before search, since calculateReport and exportCsv
        // build columns from them.
        paymentMethodNames = PaymentMethodUtil.getNames(this, appConfig.getPaymentMethods());
        search();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_tax, menu);
        // Print and email items are removed, leaving export from this menu.
        menu.removeItem(R.id.menu_print);
        menu.removeItem(R.id.menu_email);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_export) {
            exportCsv();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the label is stored; a new load needs the search button.
        selectedOrderType = orderTypes.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * adapter for tax report.
     */
    class OrderAdapter extends BaseListAdapter {
        private final List<Order> items;


        OrderAdapter(Context context, List<Order> items) {
            super(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row views are reused through ViewHolder; tax column visibility is set once at inflation,
         * the same way initHeader sets the header.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_report_tax, parent, false);
                holder = new ViewHolder();
                holder.dateTimeView = convertView.findViewById(R.id.tvDateTime);
                holder.amountView = convertView.findViewById(R.id.tvAmount);
                holder.tax1View = convertView.findViewById(R.id.tvTax1);
                holder.tax2View = convertView.findViewById(R.id.tvTax2);
                holder.tax3View = convertView.findViewById(R.id.tvTax3);
                if (appSettings.getTax1Name() == null || appSettings.getTax1Name().isEmpty()) {
                    holder.tax1View.setVisibility(View.GONE);
                }
                if (appSettings.getTax2Name() == null || appSettings.getTax2Name().isEmpty()) {
                    holder.tax2View.setVisibility(View.GONE);
                }
                if (appSettings.getTax3Name() == null || appSettings.getTax3Name().isEmpty()) {
                    holder.tax3View.setVisibility(View.GONE);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            Order oInfo = (Order) getItem(position);

            holder.dateTimeView.setText(DateFormatter.format(oInfo.getEndTime(), dateFormat));
            // The amount and calculated taxes are scaled by taxRate; the raw tax total on the
            // second line of each tax cell is not.
            double am = AmountCalculator.applyRate(oInfo.getAmount(), taxRate);
            double tax1Amt = AmountCalculator.applyRate(oInfo.getTax1Amt(), taxRate);
            double tax2Amt = AmountCalculator.applyRate(oInfo.getTax2Amt(), taxRate);
            double tax3Amt = AmountCalculator.applyRate(oInfo.getTax3Amt(), taxRate);

            holder.amountView.setText(currencyFormatter.format(am));
            String tax1AmtText = currencyFormatter.format(tax1Amt) + "\n" +
                    currencyFormatter.format(oInfo.getTax1TotalAmt());
            holder.tax1View.setText(tax1AmtText);
            String tax2AmtText = currencyFormatter.format(tax2Amt) + "\n" +
                    currencyFormatter.format(oInfo.getTax2TotalAmt());
            holder.tax2View.setText(tax2AmtText);
            String tax3AmtText = currencyFormatter.format(tax3Amt) + "\n" +
                    currencyFormatter.format(oInfo.getTax3TotalAmt());
            holder.tax3View.setText(tax3AmtText);

            return convertView;
        }

        private class ViewHolder {
            TextView dateTimeView;
            TextView amountView;
            TextView tax1View;
            TextView tax2View;
            TextView tax3View;
        }
    }
}
