/*
 * Shows a list of orders through a PayLaterFragment and forwards calls to reload, add or replace
 * orders to that fragment. onCreate hides the soft keyboard and places a new fragment in the
 * fragment_receipt container. The fragment field is set only there, so the forwarding methods need
 * onCreate to have run. The options menu's export item is hidden when
 * permissionManager.isEnabled(1012, 64) is false, and choosing it asks the fragment to export its
 * orders.
 */
package com.dormevo.ixvovex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.dormevo.pos.bean.Order;
import com.dormevo.ixvovex.fragment.PayLaterFragment;
import com.dormevo.ixvovex.server.R;

import presenter.PayLaterPresenter;

import java.util.List;

public class OpOrderPayLaterActivity extends BaseRestActivity<OpOrderPayLaterActivity,
        PayLaterPresenter> {

    private PayLaterFragment fragment;

    @Override
    protected PayLaterPresenter createPresenter() {
        return new PayLaterPresenter(this);
    }

    /**
     * Reloads the fragment's data first and then refreshes its view.
     */
    public void refreshOrders() {
        fragment.reload();
        fragment.refresh();
    }

    public void addOrder(Order o) {
        fragment.addOrder(o);
    }

    public void setOrders(List<Order> orders) {
        fragment.setOrderList(orders);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_order_paylater);
        setTitle(R.string.titlePayLater);

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Each create makes a new fragment that replaces whatever the container held.
        fragment = new PayLaterFragment();
        ft.replace(R.id.fragment_receipt, fragment);
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pay_later, menu);

        if (!permissionManager.isEnabled(1012, 64)) {
            menu.findItem(R.id.menu_export).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_export:
                fragment.exportOrders();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
