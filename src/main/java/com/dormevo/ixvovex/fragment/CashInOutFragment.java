/*
 * Cash drawer screen that sends the user's actions to the CashInOutPresenter owned by
 * OpCashInOutActivity and shows what the presenter returns through setCashCloseOuts,
 * setCashCloseOut, setCashIn and addCashInOut. The current period is kept in current; pay in and
 * pay out are refused while its id is 0, and each refresh empties the entry list before the
 * presenter adds entries again.
 */
package com.dormevo.ixvovex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevo.ixvovex.OpCashCloseOutActivity;
import com.dormevo.ixvovex.OpCashInOutActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.CashCloseOut;
import com.dormevo.pos.bean.CashInOut;

import java.util.ArrayList;
import java.util.List;

import dates.DateFormatter;
import e2.CashInOutPresenter;
import util.NumberParser;

/**
 * The drawer's current period (start cash) and last close-out, the pay in and pay out entries of
 * the current period, and the way to the close-out and its history.
 */
public class CashInOutFragment extends BaseFragment {

    private TextView currentText;
    private TextView lastText;
    private EditText startCashInput;
    private EditText amountInput;
    private EditText reasonInput;
    private ArrayAdapter<String> adapter;
    /**
     * The adapter is built over this list, so entries are changed here and then announced with
     * notifyDataSetChanged.
     */
    private final List<String> entries = new ArrayList<>();
    /**
     * The period that pay in and pay out are booked against; it is set by setCashCloseOut and read
     * by onClick.
     */
    private CashCloseOut current;

    private CashInOutPresenter presenter() {
        // The fragment must sit in an OpCashInOutActivity, otherwise the cast throws.
        return ((OpCashInOutActivity) getActivity()).getPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_in_out, container, false);
        currentText = view.findViewById(R.id.tvCurrentCloseOut);
        lastText = view.findViewById(R.id.tvLastCloseOut);
        startCashInput = view.findViewById(R.id.startCashNum);
        amountInput = view.findViewById(R.id.etAmount);
        reasonInput = view.findViewById(R.id.etReason);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, entries);
        ((ListView) view.findViewById(R.id.listView)).setAdapter(adapter);
        for (int id : new int[] {R.id.btnStartCash, R.id.btnPayIn, R.id.btnPayOut, R.id.btnHistory, R.id.btnCloseOut}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume brings back changes made elsewhere, such as a close-out done
        // in OpCashCloseOutActivity.
        refresh();
    }

    public void refresh() {
        presenter().loadCashInOut();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btnStartCash) {
            // The start cash field is parsed with NumberParser and passed straight to the
            // presenter.
            presenter().startCash(NumberParser.parseDouble(startCashInput.getText().toString()));
        } else if (id == R.id.btnPayIn || id == R.id.btnPayOut) {
            double amount = NumberParser.parseDouble(amountInput.getText().toString());
            // A period id of 0 means no start cash has been set yet, so the entry is refused with
            // a message rather than booked.
            if (current.getId() == 0) {
                Toast.makeText(getActivity(), R.string.msgExpenseStartCash, Toast.LENGTH_LONG).show();
            } else if (amount > 0) {
                presenter().addCashInOut(current.getId(), id == R.id.btnPayIn ? 1 : 2, amount,
                        reasonInput.getText().toString());
                amountInput.setText("");
                reasonInput.setText("");
            }
        } else if (id == R.id.btnHistory) {
            ((OpCashInOutActivity) getActivity()).showCashOrders();
        } else if (id == R.id.btnCloseOut) {
            // The close-out screen is a separate activity; the onResume refresh reloads this
            // screen when it comes back.
            startActivity(new Intent(getActivity(), OpCashCloseOutActivity.class));
        }
    }

    /** Shows the start cash just set. */
    public void setCashIn(CashInOut cashIn) {
        // Writes the amount in input form so it can be edited and sent again as start cash.
        startCashInput.setText(util.NumberFormatter.formatInput(cashIn.getAmount()));
    }

    public void setCashCloseOuts(CashCloseOut currentOut, CashCloseOut lastOut) {
        setCashCloseOut(currentOut);
        // With no last close-out the line is left empty; otherwise it shows the last period's end
        // date and time and its counted cash.
        lastText.setText(lastOut == null ? "" : getString(R.string.lbLastCloseOut,
                DateFormatter.format(lastOut.getEndDate() + " " + lastOut.getEndTime(), dateFormat, timeFormat),
                priceFormatter.format(lastOut.getEndCashTotal())));
        // The old entries are dropped, so whatever addCashInOut lists afterwards belongs to the
        // period just shown.
        entries.clear();
        adapter.notifyDataSetChanged();
    }

    /** Shows the current period: open since its start with its start cash, or not open yet. */
    public void setCashCloseOut(CashCloseOut currentOut) {
        current = currentOut;
        // Id 0 shows the message asking for start cash; otherwise the label is filled with the
        // period's start date and time and its start cash.
        currentText.setText(current.getId() == 0 ? getString(R.string.msgExpenseStartCash)
                : getString(R.string.lbCurrentCloseOut,
                        DateFormatter.format(current.getStartDate() + " " + current.getStartTime(), dateFormat, timeFormat),
                        priceFormatter.format(current.getStartAmount())));
        // The start cash input is filled from the period in both cases.
        startCashInput.setText(util.NumberFormatter.formatInput(current.getStartAmount()));
    }

    public void addCashInOut(CashInOut entry) {
        // Each row reads type label, amount, reason (empty when null) and time, separated by two
        // spaces; type 1 is labelled pay in and any other type pay out.
        entries.add(getString(entry.getType() == 1 ? R.string.lbPayIn : R.string.lbPayOut) + "  "
                + priceFormatter.format(entry.getAmount()) + "  " + (entry.getReason() == null ? "" : entry.getReason())
                + "  " + DateFormatter.format(entry.getTime(), dateFormat, timeFormat));
        adapter.notifyDataSetChanged();
    }
}
