/*
 * Shows the inventory menu as a plain list and reports the tapped row to the host activity as a
 * menu number.
 */
package com.dormevo.ixvovex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dormevo.ixvovex.InventorySimpleMainActivity;
import com.dormevo.ixvovex.server.R;

/** The inventory hub's menu: the nine inventory screens, in the hub's order from 1. */
public class InventoryLeftFragment extends InventoryMainFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_list, container, false);
        ListView listView = view.findViewById(R.id.listView);
        // The rows follow the order of the inventoryMenu string array.
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.inventoryMenu)));
        listView.setOnItemClickListener((parent, row, position, id) ->
                ((InventorySimpleMainActivity) requireActivity()).onMenuSelected(position + 1));
        return view;
    }
}
