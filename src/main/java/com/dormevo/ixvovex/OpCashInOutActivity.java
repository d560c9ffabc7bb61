/*
 * Hosts the pay-in/out screens as fragments in one container. Each show method builds a new
 * fragment, replaces the container's content with it and puts the change on the back stack,
 * starting with the pay-in/out list. The presenter's results are forwarded to whichever fragment
 * instance is held for that screen. After a recreate, onAttachFragment points those fields at the
 * restored fragments. Back and Up pop the stack, and when only the first screen remains they close
 * the activity instead.
 */
package com.dormevo.ixvovex;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dormevo.pos.bean.CashCloseOut;
import com.dormevo.pos.bean.CashInOut;
import com.dormevo.ixvovex.fragment.CashCloseOutFragment;
import com.dormevo.ixvovex.fragment.CashInOutFragment;
import com.dormevo.ixvovex.fragment.CashOrdersFragment;
import com.dormevo.ixvovex.server.R;

import e2.CashInOutPresenter;

import java.util.List;

public class OpCashInOutActivity extends BaseRestActivity<OpCashInOutActivity, CashInOutPresenter> {

    /**
     * Each field holds the last instance created or restored; forwarding to a screen that was
     * never shown throws a NullPointerException.
     */
    private CashInOutFragment cashInOutFragment;
    private CashCloseOutFragment cashCloseOutFragment;
    private CashOrdersFragment cashOrdersFragment;
    private FragmentManager fragmentManager;

    private void showInitialFragment() {

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        cashInOutFragment = new CashInOutFragment();
        ft.replace(R.id.contentFragment, cashInOutFragment);
        // The first screen is on the back stack too, so a count of one means only it is showing.
        ft.addToBackStack(null);
        ft.commit();
    }

    public void refreshCashIn(CashInOut cashInOut) {

        cashInOutFragment.setCashIn(cashInOut);

    }

    public void refreshCashCloseOuts(CashCloseOut currentOut, CashCloseOut lastOut) {
        cashInOutFragment.setCashCloseOuts(currentOut, lastOut);
    }

    @Override
    protected CashInOutPresenter createPresenter() {
        return new CashInOutPresenter(this);
    }

    public void reloadCashList() {
        cashOrdersFragment.reload();
    }

    public void refreshCashCloseOut() {
        cashCloseOutFragment.refresh();
    }

    public void refreshCashInOut() {
        cashInOutFragment.refresh();
    }

    public void updateCashInOut(CashCloseOut currentCashCloseOut) {
        cashInOutFragment.setCashCloseOut(currentCashCloseOut);
    }

    public void showCashList(List<CashCloseOut> cashCloseOut) {
        cashOrdersFragment.setCashList(cashCloseOut);
    }

    public void showCashCloseOut(CashCloseOut cashCloseOut) {
        // Begin the transaction
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        cashCloseOutFragment = new CashCloseOutFragment();
        Bundle bundle = new Bundle();
        // The close-out is passed as a parcelable under the key "closeOut" for the fragment to
        // read.
        bundle.putParcelable("closeOut", cashCloseOut);
        cashCloseOutFragment.setArguments(bundle);

        ft.replace(R.id.contentFragment, cashCloseOutFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void showCashOrders() {

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Replace whatever is in the contentFragment view with this fragment,
        // and add the transaction to the back stack
        cashOrdersFragment = new CashOrdersFragment();
        ft.replace(R.id.contentFragment, cashOrdersFragment);

        // Commit the transaction
        ft.addToBackStack(null);
        ft.commit();
    }

    public void addCashInOut(CashInOut cashInOut) {
        cashInOutFragment.addCashInOut(cashInOut);
    }

    @Override
    public void onBackPressed() {
        // With one entry left, finishing avoids popping the first screen and leaving the container
        // empty. With no entries, nothing happens and the default back handling is skipped.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            finish();
        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.titlePayInOut);
        setContentView(R.layout.activity_fragment);
        // After a recreate the fragment manager brings back the fragments and their back stack.
        if (savedInstanceState == null) {
            showInitialFragment();
        } else {
            // The manager is still needed here, because back handling reads it even when no
            // fragment was added in this call.
            fragmentManager = getSupportFragmentManager();
        }
    }

    /** The fragments brought back after a recreate are the ones the callbacks go to. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof CashInOutFragment) {
            cashInOutFragment = (CashInOutFragment) fragment;
        } else if (fragment instanceof CashOrdersFragment) {
            cashOrdersFragment = (CashOrdersFragment) fragment;
        } else if (fragment instanceof CashCloseOutFragment) {
            cashCloseOutFragment = (CashCloseOutFragment) fragment;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            // With one entry, the activity finishes and the item still falls through to the
            // default handling below; popping a deeper entry consumes the item.
            if (fragmentManager.getBackStackEntryCount() == 1) {
                finish();
            } else if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                return true;
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

}
