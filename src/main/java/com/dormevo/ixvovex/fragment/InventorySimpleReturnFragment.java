package com.dormevo.ixvovex.fragment;

/** The item entry form of the return screen. */
public class InventorySimpleReturnFragment extends InventoryEntryFragment {
}
