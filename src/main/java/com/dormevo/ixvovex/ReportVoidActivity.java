/*
 * Hosts a VoidReportFragment that shows voided orders; onCreate creates and attaches the fragment,
 * setOrders passes loaded orders to it, and the options menu forwards export and sort requests to
 * it. Each sort key keeps its own direction flag, flipped on every tap.
 */
package com.dormevo.ixvovex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.dormevo.pos.bean.Order;
import com.dormevo.ixvovex.fragment.VoidReportFragment;
import com.dormevo.ixvovex.server.R;

import presenter.ReportVoidPresenter;

import java.util.List;

public class ReportVoidActivity extends BaseRestActivity<ReportVoidActivity, ReportVoidPresenter> {

    /**
     * All start true, so the first tap on a sort item sorts in the false direction.
     */
    private boolean orderTimeAsc = true;
    private boolean amountAsc = true;
    private boolean orderNumAsc = true;

    /**
     * Sort codes sent to the fragment: 0 order number, 1 order time, 2 amount.
     */
    public int sortType = 0;
    private VoidReportFragment reportFragment;

    @Override
    protected ReportVoidPresenter createPresenter() {
        return new ReportVoidPresenter(this);
    }

    /**
     * Needs onCreate to have run, since reportFragment is set there.
     */
    public void setOrders(List<Order> orders) {
        reportFragment.setOrders(orders);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setTitle(R.string.titleReportVoid);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        reportFragment = new VoidReportFragment();
        ft.replace(R.id.contentFragment, reportFragment);
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.void_report, menu);
        // The export item is hidden unless appConfig.hasPermission(1012, 64) passes.
        if (!appConfig.hasPermission(1012, 64)) {
            menu.findItem(R.id.menu_export).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_export) {
            reportFragment.exportCsv();
        } else if (item.getItemId() == R.id.menu_sort_by_order_time) {
            sortType = 1;
            // The flag flips before sorting, so repeated taps on the same item switch direction.
            orderTimeAsc = !orderTimeAsc;
            reportFragment.sortOrders(sortType, orderTimeAsc);
        } else if (item.getItemId() == R.id.menu_sort_by_order_num) {
            sortType = 0;
            orderNumAsc = !orderNumAsc;
            reportFragment.sortOrders(sortType, orderNumAsc);
        } else if (item.getItemId() == R.id.menu_sort_by_amount) {
            sortType = 2;
            amountAsc = !amountAsc;
            reportFragment.sortOrders(sortType, amountAsc);
        }
        return super.onOptionsItemSelected(item);
    }
}
