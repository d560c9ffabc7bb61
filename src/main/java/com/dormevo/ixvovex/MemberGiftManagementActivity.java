package com.dormevo.ixvovex;

import presenter.MemberGiftManagementPresenter;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dormevo.pos.bean.MemberGift;
import com.dormevo.ixvovex.server.R;

import java.util.List;

import fragments.MemberGiftFragment;
import fragments.MemberGiftListFragment;

public class MemberGiftManagementActivity extends BaseActivity<MemberGiftManagementActivity, MemberGiftManagementPresenter> {

    private boolean twoPane;
    private FragmentManager fragmentManager;
    private MemberGiftFragment leftFragment;
    private MemberGiftListFragment rightFragment;
    private List<MemberGift> gifts;

    /**
     * rightFragment stays null in single-pane mode until showGiftDetail runs.
     */
    private void setupFragments() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        leftFragment = new MemberGiftFragment();
        ft.replace(R.id.leftFragment, leftFragment, "list");
        if (twoPane) {
            rightFragment = new MemberGiftListFragment();
            ft.replace(R.id.rightFragment, rightFragment, "gift");
        }
        ft.commit();
    }

    @Override
    protected MemberGiftManagementPresenter createPresenter() {
        return new MemberGiftManagementPresenter(this);
    }

    public void setGifts(List<MemberGift> gifts) {
        leftFragment.setGifts(gifts);
    }

    /**
     * A null gift yields a detail fragment with no arguments.
     */
    public void showGiftDetail(MemberGift gift) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        rightFragment = new MemberGiftListFragment();
        if (gift != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("bundleGift", gift);
            rightFragment.setArguments(bundle);
        }
        // In single-pane mode the detail goes into the left container in place of the list. The
        // home handling below acts only in that mode, using the back stack.
        if (twoPane) {
            ft.replace(R.id.rightFragment, rightFragment, "gift");
        } else {
            ft.replace(R.id.leftFragment, rightFragment, "gift");
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    public boolean isTwoPane() {
        return twoPane;
    }

    public void updateGifts(List<MemberGift> gifts) {
        // Under the gift in one pane the list has no view; it loads afresh when it shows again.
        if (leftFragment.getView() != null) {
            leftFragment.updateGifts(gifts);
        }
    }

    public void setGiftList(List<MemberGift> gifts) {
        this.gifts = gifts;
    }

    /**
     * rightFragment must exist. In single-pane mode that holds only after showGiftDetail.
     */
    public void refreshGiftDetail(List<MemberGift> gifts) {
        this.gifts = gifts;
        rightFragment.refreshGifts(gifts);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.giftManagement);
        setContentView(R.layout.activity_fragment_left);
        // setContentView must come first. twoPane is true only when the layout has
        // R.id.rightFragment and that view is visible.
        View rightLayout = findViewById(R.id.rightFragment);
        twoPane = (rightLayout != null && (rightLayout.getVisibility() == View.VISIBLE));
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            setupFragments();
        } else {
            // The restored list (on the back stack while one pane shows a gift) and gift stay.
            leftFragment = (MemberGiftFragment) fragmentManager.findFragmentByTag("list");
            rightFragment = (MemberGiftListFragment) fragmentManager.findFragmentByTag("gift");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed here only in single-pane mode with a non-empty back stack. Otherwise the
        // superclass handles it.
        if (item.getItemId() == android.R.id.home) {
            if (!twoPane) {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                    return true;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
