/*
 * Shows one customer: the record passed in the launching intent under "bundleCustomer" opens in an
 * edit fragment, and the order history can replace it on the back stack. The presenter loads the
 * full customer list on every create and returns it through setCustomers. Results for member
 * types, orders and users are forwarded to the fragment instances held here. After a recreate,
 * onAttachFragment points those fields at the restored fragments.
 */
package com.dormevo.ixvovex;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.MemberType;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.User;
import com.dormevo.ixvovex.fragment.CustomerHistoryFragment;
import com.dormevo.ixvovex.server.R;

import app.ui.CustomerEditFragment;

import e2.CustomerController;

import java.util.List;

/**
 * Activity to display Customer detail information and order history
 */
public class OpCustomerDetailActivity extends BaseRestActivity<OpCustomerDetailActivity, CustomerController> {

    private FragmentManager fragmentManager;
    private CustomerEditFragment customerInfoFragment;
    /**
     * Null until setCustomers is called, and getCustomers returns that null too.
     */
    private List<Customer> customers;

    private Customer customer;
    /**
     * Created only by showOrderFragment or restored on recreate; the order and user calls throw
     * until then.
     */
    private CustomerHistoryFragment customerHistoryFragment;

    @Override
    protected CustomerController createPresenter() {
        return new CustomerController(this);
    }

    private void showDetailFragment() {
        // Begin the transaction
        FragmentTransaction ft = fragmentManager.beginTransaction();
        customerInfoFragment = new CustomerEditFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundleCustomer", customer);
        customerInfoFragment.setArguments(bundle);
        ft.replace(R.id.contentFragment, customerInfoFragment);
        ft.commit();
    }

    public void showOrders(List<Order> orders) {
        customerHistoryFragment.setOrders(orders);
    }

    public void setMemberTypes(List<MemberType> memberTypes) {
        customerInfoFragment.populateMemberTypes(memberTypes);
    }

    public void showOrder(Order order) {
        customerHistoryFragment.showOrder(order);
    }

    public void showUsers(List<User> users) {
        customerHistoryFragment.setUsers(users);
    }

    public void dismissDetail() {
        // The bound customer is cleared before finishing the activity.
        customerInfoFragment.bindCustomer(null);
        finish();
    }

    public List<Customer> getCustomers() {
        return this.customers;
    }

    public void showOrderFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();

        customerHistoryFragment = new CustomerHistoryFragment();
        ft.replace(R.id.contentFragment, customerHistoryFragment);
        Bundle bundle = new Bundle();
        // Only the customer's id goes to the history fragment, as a long, not the whole record.
        bundle.putLong("bundleCustomerId", customer.getId());
        customerHistoryFragment.setArguments(bundle);

        // Add the transaction to the back stack and commit it
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.prefCustomerTitle);
        setContentView(R.layout.activity_fragment);
        fragmentManager = getSupportFragmentManager();
        // Read before the fragment is built, because showDetailFragment passes this record on as
        // its argument.
        customer = this.getIntent().getParcelableExtra("bundleCustomer");
        presenter.loadCustomers();
        // On a recreate the fragment manager brings back the fragments, so a new detail fragment
        // is added only on first create.
        if (savedInstanceState == null) {
            showDetailFragment();
        }
    }

    /** After a recreate the restored fragments are the ones the calls go to. */
    @Override
    public void onAttachFragment(androidx.fragment.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof CustomerEditFragment) {
            customerInfoFragment = (CustomerEditFragment) fragment;
        } else if (fragment instanceof CustomerHistoryFragment) {
            customerHistoryFragment = (CustomerHistoryFragment) fragment;
        }
    }

    public void setCustomers(List<Customer> customers) {
        this.customers = customers;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            // Pops the history screen if it is on the stack; otherwise Up falls through to the
            // default handling.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                return true;
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

}
