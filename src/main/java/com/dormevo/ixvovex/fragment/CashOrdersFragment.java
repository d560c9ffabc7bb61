/*
 * Lists the drawer's close-outs that OpCashInOutActivity's presenter loads on every resume and
 * hands back through setCashList. Each row shows the period's start and end, the drawer name and
 * counted cash, and a tap passes the close-out at that position back to the activity.
 */
package com.dormevo.ixvovex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dormevo.ixvovex.OpCashInOutActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.CashCloseOut;

import java.util.ArrayList;
import java.util.List;

import dates.DateFormatter;

/** The drawer's past close-outs, the latest first; tapping one opens it. */
public class CashOrdersFragment extends BaseFragment {

    private ListView listView;
    /**
     * Replaced, not copied, by setCashList so that a tapped row position indexes the same
     * close-out that built the row.
     */
    private List<CashCloseOut> closeOuts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_orders, container, false);
        listView = view.findViewById(R.id.listView);
        listView.setEmptyView(view.findViewById(R.id.emptyView));
        listView.setOnItemClickListener((parent, v, position, id) ->
                ((OpCashInOutActivity) getActivity()).showCashCloseOut(closeOuts.get(position)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    /**
     * The fragment must sit in an OpCashInOutActivity; the presenter's result arrives later
     * through setCashList.
     */
    public void reload() {
        ((OpCashInOutActivity) getActivity()).getPresenter().loadCloseOuts();
    }

    public void setCashList(List<CashCloseOut> list) {
        closeOuts = list;
        List<String> rows = new ArrayList<>();
        for (CashCloseOut c : list) {
            rows.add(DateFormatter.format(c.getStartDate() + " " + c.getStartTime(), dateFormat, timeFormat) + " - "
                    + DateFormatter.format(c.getEndDate() + " " + c.getEndTime(), dateFormat, timeFormat) + "\n"
                    + c.getDrawerName() + "  " + priceFormatter.format(c.getEndCashTotal()));
        }
        // A new adapter is set on each call, so the list always shows exactly the rows built here.
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
    }
}
