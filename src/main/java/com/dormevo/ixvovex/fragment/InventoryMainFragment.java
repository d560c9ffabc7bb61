package com.dormevo.ixvovex.fragment;

import androidx.fragment.app.Fragment;

/** Base of the inventory hub's fragments. */
public abstract class InventoryMainFragment extends Fragment {
}
