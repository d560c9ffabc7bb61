package com.dormevo.ixvovex.fragment;

/** The item entry form of the purchase screen. */
public class InventorySimplePurchaseFragment extends InventoryEntryFragment {
}
