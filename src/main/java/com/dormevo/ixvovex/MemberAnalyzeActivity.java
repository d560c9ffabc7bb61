/*
 * Shows one member analysis fragment whose type comes from the launching intent. onCreate reads
 * the type, passes it to a new fragment as an argument and places the fragment in the content
 * container. updateData and refreshEmptyData then push lists into that fragment. Back and home
 * both walk the back stack the same way and finish only when it is empty.
 */
package com.dormevo.ixvovex;

import presenter.MemberAnalyzePresenter;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dormevo.ixvovex.fragment.MemberAnalyzeFragment;
import com.dormevo.ixvovex.server.R;

import java.util.ArrayList;
import java.util.List;

public class MemberAnalyzeActivity extends BaseActivity<MemberAnalyzeActivity, MemberAnalyzePresenter> {

    private FragmentManager fragmentManager;
    private MemberAnalyzeFragment analyzeFragment;
    /**
     * Read from the intent extra "bundleCustomerAnalyzeType", or 0 if it is absent, and passed to
     * the fragment under the same key.
     */
    private int analyzeType;


    private void showAnalyzeFragment() {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // create analyze fragment
        analyzeFragment = new MemberAnalyzeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("bundleCustomerAnalyzeType", analyzeType);
        analyzeFragment.setArguments(bundle);
        transaction.replace(R.id.contentFragment, analyzeFragment);
        transaction.commit();
    }

    /**
     * Sends a new empty list, which clears the fragment's data without passing null.
     */
    public void refreshEmptyData() {
        List<Object> list = new ArrayList<>();
        analyzeFragment.setData(list);
    }

    public void updateData(List<Object> objList) {
        analyzeFragment.setData(objList);
    }

    @Override
    protected MemberAnalyzePresenter createPresenter() {
        return new MemberAnalyzePresenter(this);
    }

    /**
     * By back stack size: 0 finishes, 1 pops it and restores the screen title, and anything
     * higher only pops it.
     */
    @Override
    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() == 0) {
            finish();
        } else if (fragmentManager.getBackStackEntryCount() == 1) {
            fragmentManager.popBackStack();
            setTitle(R.string.memberAnalyze);
        } else {
            fragmentManager.popBackStack();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        analyzeType = getIntent().getIntExtra("bundleCustomerAnalyzeType", 0);
        fragmentManager = getSupportFragmentManager();
        // Runs on each creation, including a recreate, so any restored fragment is replaced by a
        // new one of the same type.
        showAnalyzeFragment();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the back stack the same way as onBackPressed, but returns true so the home item
        // counts as consumed. Other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (fragmentManager.getBackStackEntryCount() == 0) {
                finish();
            } else if (fragmentManager.getBackStackEntryCount() == 1) {
                fragmentManager.popBackStack();
                setTitle(R.string.memberAnalyze);
            } else {
                fragmentManager.popBackStack();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
