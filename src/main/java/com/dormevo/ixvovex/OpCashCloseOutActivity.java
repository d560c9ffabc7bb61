/*
 * Runs a cash-drawer close-out screen. loadCloseOut takes a close-out record, sets its end to the
 * current date and time, and asks the presenter for the cash totals between start and end.
 * displayCashTotals then shows those totals with the expected cash, the counted end cash and the
 * over/short. Editing the end-cash or next-start field recomputes the balance on each change, and
 * picking a new end date or time reloads the totals. A confirmed close-out whose end is not before
 * its start is filled from the fields and app config, saved through the presenter, and the drawer
 * is opened.
 */
package com.dormevo.ixvovex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ixvovex.dialog.CalculatorDialog;

import com.dormevo.pos.bean.CashCloseOut;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.ixvovex.server.R;

import e2.CashCloseOutPresenter;

import dialog.ConfirmDialog;
import dialog.ItemPickListener;

import common.DatePickerHelper;
import util.NumberParser;
import common.TimePickerHelper;

import app.settings.AmountCalculator;

import w1.AsyncJob;

import common.DecimalInputFilter;

import dates.DateFormatter;
import datetime.DateUtil;

import z1.CashDrawerOpener;

public class OpCashCloseOutActivity extends BaseRestActivity<OpCashCloseOutActivity, CashCloseOutPresenter> {

    private TextView cashDrawerText;
    private TextView lastEndDateTimeText;

    private TextView paidInCashText;
    private TextView paidOutCashText;
    private TextView cashOrdersText;
    private TextView cashExpectedText;
    private TextView balanceTotalText;
    private TextView cashDepositText;

    private EditText endDateText;
    private EditText endTimeText;

    private TextView startCashNumText;
    private EditText endCashTotalText;
    private EditText nextCashTotalText;
    private EditText balanceNoteInput;

    /**
     * Null until loadCloseOut runs; the onClick cases, displayCashTotals and the save path all
     * dereference it.
     */
    private CashCloseOut closeOut;

    /**
     * Built as start date, a space and start time, the same shape as endDateTime, so the two can
     * be compared as strings.
     */
    private String startDateTime;
    private String endDateTime;
    /**
     * Only displayCashTotals sets these three totals, so a save uses the totals from the last
     * load.
     */
    private double inAmount;
    private double outAmount;
    private double cashSaleAmount;
    private double overShortAmount;
    private double expectedCash;

    /**
     * Read once in onCreate; both the totals query and the drawer opening use this instance.
     */
    private POSPrinterSetting printerSetting;
    /**
     * Stays null unless setOrderIds is called before saving; it is copied as-is into the
     * close-out.
     */
    private String orderIds;

    @Override
    protected CashCloseOutPresenter createPresenter() {
        return new CashCloseOutPresenter(this);
    }

    /**
     * Copies the last computed values onto closeOut and hands it to the presenter, then prints
     * once the close-out is saved, not on each load of the totals. Only
     * resetEndCashTotal sets expectedCash. overShortAmount comes from the last updateBalance or
     * resetEndCashTotal, so both reflect the latest totals load and field edits.
     */
    private void saveCloseOut() {
        closeOut.setCashSaleAmount(cashSaleAmount);
        closeOut.setInAmount(inAmount);
        closeOut.setOutAmount(outAmount);

        double nextStartAmount = NumberParser.parseDouble(nextCashTotalText.getText().toString());
        double endCashTotal = NumberParser.parseDouble(endCashTotalText.getText().toString());

        closeOut.setStartAmount(closeOut.getStartAmount());
        // The close-out's end amount is the cash left for the next session, taken from the
        // next-start field, not the counted total.
        closeOut.setEndAmount(nextStartAmount);
        closeOut.setCashExpected(expectedCash);
        closeOut.setOverShortAmount(overShortAmount);

        closeOut.setEndCashTotal(endCashTotal);

        closeOut.setNote(balanceNoteInput.getText().toString());

        closeOut.setOrderIds(orderIds);
        // Drawer id, drawer name and waiter come from the current app config at save time, not
        // from the loaded record.
        closeOut.setDrawerId(appConfig.getPrinterSetting().getId());
        closeOut.setDrawerName(appConfig.getPrinterSetting().getPrinterName());
        closeOut.setWaiterName(appConfig.getCurrentUser().getAccount());

        presenter.saveCloseOut(closeOut);
        // The drawer opens straight after the presenter call, without waiting on any result from
        // it.
        openCashDrawer();
    }

    public void loadCloseOut(CashCloseOut cashCloseOut) {
        // The start comes from the record itself; only the end is replaced below.
        startDateTime = cashCloseOut.getStartDate() + " " + cashCloseOut.getStartTime();

        // Each loaded close-out gets the current moment as its end, so the first totals query
        // covers start up to now.
        cashCloseOut.setEndDate(DateUtil.getCurrentDate());
        cashCloseOut.setEndTime(DateUtil.getCurrentTime());
        closeOut = cashCloseOut;

        refreshCashCloseOut();
    }

    /**
     * Recomputes the balance from both editable fields. Over/short is counted end cash minus
     * expected cash: if expected is 500.00 and 510.00 is counted, it shows 10.00. The deposit
     * comes from the end cash and the next-start amount. The expected value is recomputed here but
     * not stored in expectedCash.
     */
    private void updateBalance() {
        double endCashTotal = NumberParser.parseDouble(endCashTotalText.getText().toString());
        double nextStartAmount = NumberParser.parseDouble(nextCashTotalText.getText().toString());

        double cashExpected =
                AmountCalculator.calculateExpectedCash(closeOut.getStartAmount(), inAmount, outAmount, cashSaleAmount);
        double cashDeposit = AmountCalculator.calculateOverShort(endCashTotal, nextStartAmount);
        double overShort = endCashTotal - cashExpected;

        balanceTotalText.setText(currencyFormatter.format(overShort));
        cashDepositText.setText(currencyFormatter.format(cashDeposit));

        overShortAmount = overShort;
    }

    /**
     * Pre-fills the counted field with the expected cash, so a fresh load starts at zero
     * over/short. setText on the end-cash field fires its watcher, which runs updateBalance first.
     * The last two lines then force the shown and stored over/short back to zero.
     */
    private void resetEndCashTotal() {
        double cashExpected =
                AmountCalculator.calculateExpectedCash(closeOut.getStartAmount(), inAmount, outAmount, cashSaleAmount);
        expectedCash = cashExpected;
        cashExpectedText.setText(currencyFormatter.format(cashExpected));
        // Two fixed decimals: an expected value of 500 is written as 500.00.
        endCashTotalText.setText(util.NumberFormatter.formatFixed(expectedCash, 2));
        // Puts the caret after the new text so further typing appends.
        endCashTotalText.setSelection(util.NumberFormatter.formatFixed(expectedCash, 2).length());
        balanceTotalText.setText(currencyFormatter.format(0));
        overShortAmount = 0;
    }

    /**
     * Shows a calculator dialog and puts its result into the field chosen by target
     */
    private void showCalculator(final int target) {
        CalculatorDialog calcDialog = new CalculatorDialog(OpCashCloseOutActivity.this);
        calcDialog.setTitle(R.string.titleCalculator);
        calcDialog.setCallback(new ItemPickListener.CalculatorCallback<Double>() {
            @Override
            public void onCalculatorValue(Double value) {
                // Target 1 is the start-cash label, 2 the counted end cash, 3 the next-start
                // amount. Target 1 rewrites only the label; resetEndCashTotal still reads the
                // start amount from closeOut.
                if (target == 1) {
                    startCashNumText.setText(util.NumberFormatter.formatInput(value));
                    resetEndCashTotal();
                    updateBalance();
                } else if (target == 2) {
                    endCashTotalText.setText(util.NumberFormatter.formatInput(value));
                    endCashTotalText.setSelection(util.NumberFormatter.formatInput(value).length());
                    updateBalance();
                } else if (target == 3) {
                    nextCashTotalText.setText(util.NumberFormatter.formatInput(value));
                    updateBalance();
                }
            }

        });
        calcDialog.show();
    }

    /**
     * Opens the drawer if the printer setting is enabled. The job runs on the shared thread pool, off
     * the UI thread.
     */
    private void openCashDrawer() {
        // When the setting is disabled, nothing happens and no job is created.
        if (printerSetting.isEnable()) {
            CashDrawerOpener drawerOpener = new CashDrawerOpener(this, printerSetting);
            AsyncJob action = new AsyncJob(drawerOpener, this);
            // The job receives null as its parameter array.
            action.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, null);
        }
    }

    private void refreshCashCloseOut() {
        // Joined the same way as startDateTime; the query uses this window, the close-out id and
        // the drawer id.
        endDateTime = closeOut.getEndDate() + " " + closeOut.getEndTime();
        presenter.loadCashTotals(startDateTime, endDateTime, closeOut.getId(), printerSetting.getId());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.endDate:
            // The picker opens on the current end date; a pick stores it on the record and reloads
            // totals for the new window.
            DatePickerHelper.show(this, closeOut.getEndDate(), new DatePickerHelper.DateSelectListener() {
                @Override
                public void onDateSelected(String date) {
                    closeOut.setEndDate(date);
                    refreshCashCloseOut();
                }
            });
            break;
        case R.id.endTime:
            TimePickerHelper.showTimePicker(this, closeOut.getEndTime(), new TimePickerHelper.TimeSelectListener() {
                @Override
                public void onTimeSelected(String time) {
                    closeOut.setEndTime(time);
                    refreshCashCloseOut();
                }
            });
            break;
        case R.id.btnCloseOut:
            ConfirmDialog confirmDialog = new ConfirmDialog(OpCashCloseOutActivity.this);
            confirmDialog.setMessage(R.string.msgConfirmCashCloseOut);
            confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Rebuilt here because the pickers change the record's end date and time after
                    // the last refresh.
                    endDateTime = closeOut.getEndDate() + " " + closeOut.getEndTime();
                    // The comparison is on strings, so it orders correctly only when the stored
                    // date and time formats sort as text. An end equal to the start is accepted.
                    if (endDateTime.compareTo(startDateTime) >= 0) {
                        saveCloseOut();

                    } else {
                        Toast toast = Toast.makeText(OpCashCloseOutActivity.this, R.string.msgEndBeforeStart, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });
            confirmDialog.show();
            break;

        case R.id.endCashTotalImage:
            showCalculator(2);
            break;
        case R.id.nextCashTotalImage:
            showCalculator(3);
            break;
        default:
            break;
        }

    }

    /**
     * The totals are unboxed into double fields, so a null argument throws before any view is
     * updated.
     */
    public void displayCashTotals(Double in, Double out, Double cash) {
        inAmount = in;
        outAmount = out;
        cashSaleAmount = cash;

        cashDrawerText.setText(closeOut.getDrawerName());
        lastEndDateTimeText.setText(
                DateFormatter.format(closeOut.getStartDate(), dateFormat) + " " + DateFormatter.format(closeOut
                        .getStartTime(), timeFormat));

        endDateText.setText(DateFormatter.format(closeOut.getEndDate(), dateFormat));
        endTimeText.setText(DateFormatter.format(closeOut.getEndTime(), timeFormat));
        startCashNumText.setText(currencyFormatter.format(closeOut.getStartAmount()));

        paidInCashText.setText(currencyFormatter.format(in));
        paidOutCashText.setText(currencyFormatter.format(out));
        cashOrdersText.setText(currencyFormatter.format(cash));
        // The deposit is shown as zero first; updateBalance below replaces it with the value from
        // the fields.
        cashDepositText.setText(currencyFormatter.format(0));

        // The reset runs first so the expected cash and the pre-filled end cash match the new
        // totals before the balance is recomputed.
        resetEndCashTotal();
        updateBalance();
    }

    /**
     * Runs updateBalance on every character change in the end-cash or next-start field, including
     * text set in code.
     */
    private class AmountTextWatcher implements TextWatcher {
        private final EditText editText;

        AmountTextWatcher(EditText view) {
            editText = view;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Dispatch uses the id of the view this watcher was built for, not the view that has
            // focus.
            switch (editText.getId()) {
            case R.id.endCashTotal:
                updateBalance();
                break;
            case R.id.nextCashTotal:
                updateBalance();
                break;
            }
        }
    }

    private void bindViews() {
        cashDrawerText = (TextView) findViewById(R.id.tvCashDrawer);
        lastEndDateTimeText = (TextView) findViewById(R.id.lastEndDateTime);

        paidInCashText = (TextView) findViewById(R.id.paidInCash);
        paidOutCashText = (TextView) findViewById(R.id.paidOutCash);
        cashOrdersText = (TextView) findViewById(R.id.cashOrders);

        cashExpectedText = (TextView) findViewById(R.id.cashExpected);
        balanceTotalText = (TextView) findViewById(R.id.balanceTotal);
        cashDepositText = (TextView) findViewById(R.id.cashDeposit);

        endDateText = (EditText) findViewById(R.id.endDate);
        endTimeText = (EditText) findViewById(R.id.endTime);

        startCashNumText = (TextView) findViewById(R.id.startCashNum);
        endCashTotalText = (EditText) findViewById(R.id.endCashTotal);
        balanceNoteInput = (EditText) findViewById(R.id.balanceNote);

        nextCashTotalText = (EditText) findViewById(R.id.nextCashTotal);

        Button btnCloseOut = (Button) findViewById(R.id.btnCloseOut);
        ImageView endCashTotalImage = (ImageView) findViewById(R.id.endCashTotalImage);
        ImageView nextCashTotalImage = (ImageView) findViewById(R.id.nextCashTotalImage);

        // These two EditTexts act as buttons: onClick opens the date and time pickers for them.
        endDateText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);

        endCashTotalText.addTextChangedListener(new AmountTextWatcher(endCashTotalText));
        nextCashTotalText.addTextChangedListener(new AmountTextWatcher(nextCashTotalText));

        // Both amount fields are capped at 13 characters, and decimals are limited by
        // mDecimalPlace.
        endCashTotalText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13),
                new DecimalInputFilter(mDecimalPlace) });
        nextCashTotalText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13),
                new DecimalInputFilter(mDecimalPlace) });
        endCashTotalImage.setOnClickListener(this);
        nextCashTotalImage.setOnClickListener(this);
        btnCloseOut.setOnClickListener(this);
    }

    public void setOrderIds(String orderIds) {
        this.orderIds = orderIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_cash_close_out);
        setTitle(R.string.titleCloseOut);
        printerSetting = appConfig.getPrinterSetting();
        bindViews();
        // The drawer is looked up by the configured printer's id.
        presenter.loadDrawer(appConfig.getPrinterSetting().getId());

    }
}
