/*
 * Shows one cash close-out as a block of labelled lines: the record comes from the "closeOut"
 * argument, each figure is formatted with the inherited money, date and time formats, and all
 * lines are joined into the one TextView.
 */
package com.dormevo.ixvovex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.CashCloseOut;

import dates.DateFormatter;

/** One close-out's figures, from the argument "closeOut". */
public class CashCloseOutFragment extends BaseFragment {

    private TextView detailText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_close_out, container, false);
        // Every figure goes into this single text view, one line per label.
        detailText = view.findViewById(R.id.tvNote);
        refresh();
        return view;
    }

    public void refresh() {
        // requireArguments throws if the fragment was created without arguments.
        CashCloseOut c = requireArguments().getParcelable("closeOut");
        // Each row pairs a label with its value; dates join the stored date and time with a space
        // before formatting, so a start of "2024-01-02" and "09:30" is passed as "2024-01-02
        // 09:30".
        String[][] rows = {
                {getString(R.string.lbCashDrawer), c.getDrawerName()},
                {getString(R.string.rpFrom), DateFormatter.format(c.getStartDate() + " " + c.getStartTime(), dateFormat, timeFormat)},
                {getString(R.string.rpTo), DateFormatter.format(c.getEndDate() + " " + c.getEndTime(), dateFormat, timeFormat)},
                {getString(R.string.lbStartCash), priceFormatter.format(c.getStartAmount())},
                {getString(R.string.lbPaidIn), priceFormatter.format(c.getInAmount())},
                {getString(R.string.lbPaidOut), priceFormatter.format(c.getOutAmount())},
                {getString(R.string.lbCashSales), priceFormatter.format(c.getCashSaleAmount())},
                {getString(R.string.lbCashExpected), priceFormatter.format(c.getCashExpected())},
                {getString(R.string.lbCountedCash), priceFormatter.format(c.getEndCashTotal())},
                {getString(R.string.lbOverShort), priceFormatter.format(c.getOverShortAmount())},
                {getString(R.string.lbNextStartCash), priceFormatter.format(c.getEndAmount())},
                {getString(R.string.lbStaff), c.getWaiterName()},
                {getString(R.string.lbNote), c.getNote()}};
        StringBuilder text = new StringBuilder();
        for (String[] row : rows) {
            // A null value, such as an absent note or staff name, is written as nothing after the
            // label instead of the word "null".
            text.append(row[0]).append(" ").append(row[1] == null ? "" : row[1]).append('\n');
        }
        // trim drops the newline after the last row.
        detailText.setText(text.toString().trim());
    }
}
