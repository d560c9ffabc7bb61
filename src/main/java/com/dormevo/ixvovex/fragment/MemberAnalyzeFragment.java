/*
 * Shows the rows of one member analysis in a plain list. It asks the host's presenter to load the
 * analysis type given in the arguments under "bundleCustomerAnalyzeType", and the presenter
 * returns the rows through setData.
 */
package com.dormevo.ixvovex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.MemberAnalyzeActivity;
import com.dormevo.ixvovex.server.R;

import java.util.List;

/** The rows of the member analysis of the type in the arguments. */
public class MemberAnalyzeFragment extends Fragment {

    private ListView listView;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_list, container, false);
        listView = view.findViewById(R.id.listView);
        // Shown by setData when there are no rows.
        emptyView = view.findViewById(R.id.emptyView);
        return view;
    }

    /**
     * The analysis type must be in the arguments; requireArguments throws when there are none.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment restored with its screen gives way to the screen's new one, which loads.
        if (savedInstanceState == null) {
            ((MemberAnalyzeActivity) requireActivity()).getPresenter()
                    .loadAnalysis(requireArguments().getInt("bundleCustomerAnalyzeType"));
        }
    }

    public void setData(List<Object> rows) {
        // Each row is shown as its toString text, and a new adapter replaces the old list.
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
