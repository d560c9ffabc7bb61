package com.dormevo.ixvovex;

import adapter.SplitAdapter;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.AmountCalculator;

import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderModifier;
import com.dormevo.ixvovex.server.R;

import presenters.OrderSplitPresenter;

import util.OrderCalculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Split-bill screen. The shown order is never edited here. Every split column and the remaining
 * order are clones of it, and only the clones are saved.
 */
public class OpOrderSplitActivity extends BaseRestActivity<OpOrderSplitActivity, OrderSplitPresenter> {

    private RecyclerView recyclerView;
    private SplitAdapter splitAdapter;
    private Order originalOrder;
    private Order remainingOrder;
    private List<Order> splitOrders;

    /**
     * The adapter holds this same list, so later changes to splitOrders need only a refresh to
     * show. The list starts with one column, the remaining order, which holds all items.
     */
    private void initRecyclerView() {
        splitOrders = new ArrayList<>();

        splitOrders.add(remainingOrder);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        splitAdapter = new SplitAdapter(this, splitOrders);
        recyclerView.setAdapter(splitAdapter);
    }

    /** One check's share of an amount split in n: the last check takes what the others leave. */
    private static double share(double whole, int n, boolean isLast) {
        double share = AmountCalculator.round(whole / n);
        return isLast ? AmountCalculator.subtract(whole, AmountCalculator.round(share * (n - 1))) : share;
    }

    /**
     * split equally to guest
     */
    private void splitEqually() {

        // check guest number
        int personNum = originalOrder.getPersonNum();

        if (personNum > 1) {

            // Any earlier split is discarded. Afterwards the list holds exactly personNum
            // per-guest orders, and the remaining order is not among them.
            splitOrders.clear();

            remainingOrder = originalOrder.clone();

            for (int i = 0; i < personNum; i++) {

                // Each guest order keeps the original order's header values but starts with no
                // items and one guest.
                Order o = originalOrder.clone();
                o.getOrderItems().clear();
                o.setPersonNum(1);

                // calculate per person
                List<OrderItem> items = new ArrayList<>();

                // according to original order, split to every order equally
                // original order don't change until user save the order
                List<OrderItem> originalItems = remainingOrder.getOrderItems();
                for (int j = 0; j < originalItems.size(); j++) {
                    OrderItem oItem = originalItems.get(j).clone();
                    // qty split to every split order
                    oItem.setQty(oItem.getQty() / (personNum * 1.0));
                    oItem.setDiscountAmt(oItem.getDiscountAmt() / (personNum * 1.0));
                    items.add(oItem);

                    // Modifier quantities follow the item's share.
                    for (OrderModifier modifier : oItem.getOrderModifiers()) {
                        modifier.setQty(oItem.getQty());
                    }
                }

                o.setOrderItems(items);

                splitOrders.add(o);
            }

            // reflesh view
            splitAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, R.string.errorOneGuest, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected OrderSplitPresenter createPresenter() {

        return new OrderSplitPresenter(this);
    }

    /**
     * split item among
     *
     * @param personNum      the number of person
     * @param splitOrder     the order the item is split from
     * @param splitOrderItem the item to split among the order
     */
    public void splitItemAmong(int personNum, Order splitOrder, OrderItem splitOrderItem) {

        // Splitting among fewer than two people is refused with a toast.
        if (personNum > 1) {

            // add the last split order
            if (personNum > splitOrders.size()) {

                // Empty one-guest orders are appended until there are at least personNum columns,
                // so enough other orders always exist to take the shares below. Each added order
                // lowers the remaining order's guest count, but never below 1.
                for (int i = splitOrders.size(); i < personNum; i++) {

                    Order o = originalOrder.clone();
                    o.getOrderItems().clear();
                    o.setPersonNum(1);

                    // remove split number from remaining split order
                    if (remainingOrder.getPersonNum() > 1) {
                        remainingOrder.setPersonNum(remainingOrder.getPersonNum() - 1);
                    }

                    splitOrders.add(o);
                }
            }

            // The item is changed in place, so the order it came from keeps one share. For
            // example, qty 3 among 3 people leaves 1 there.
            splitOrderItem.setQty(splitOrderItem.getQty() / (personNum * 1.0));

            for (OrderModifier modifier : splitOrderItem.getOrderModifiers()) {
                modifier.setQty(splitOrderItem.getQty());
            }

            // when split, add to assign order, according persons,filter out the current
            // split order
            int personAdd = 0;
            // Clones go to the first personNum - 1 orders in list order, skipping splitOrder.
            // Later orders get nothing.
            for (int i = 0; i < splitOrders.size(); i++) {
                if (personAdd == (personNum - 1)) {
                    break;
                }
                Order orderAdd = splitOrders.get(i);
                if (orderAdd != splitOrder) {
                    orderAdd.getOrderItems().add(splitOrderItem.clone());
                    personAdd++;
                }
            }

            splitAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, R.string.errorOneGuest, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_order_split);

        // action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.dlgSplitBill);

        // The intent must carry the order under "bundleOrder". This must run before
        // initRecyclerView, which adds remainingOrder to the list.
        originalOrder = (Order) getIntent().getExtras().get("bundleOrder");

        remainingOrder = originalOrder.clone();

        initRecyclerView();
        if (savedInstanceState != null) {
            // The checks made so far come back after a rotation; the remaining order is one of them or none.
            splitOrders.clear();
            splitOrders.addAll((List<Order>) savedInstanceState.getSerializable("splitOrders"));
            int remaining = savedInstanceState.getInt("remainingOrder");
            remainingOrder = remaining < 0 ? originalOrder.clone() : splitOrders.get(remaining);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("splitOrders", new ArrayList<>(splitOrders));
        outState.putInt("remainingOrder", splitOrders.indexOf(remainingOrder));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.split_order_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_save_split:

                boolean isEmpty = false;

                // With several columns, saving is refused if any of them has no items.
                if (splitOrders.size() > 1) {

                    for (Order o : splitOrders) {
                        if (o.getOrderItems().isEmpty()) {
                            isEmpty = true;
                            break;
                        }
                    }
                    if (isEmpty) {
                        Toast.makeText(this, R.string.errorSplitOrderEmpty, Toast.LENGTH_LONG).show();
                        // This break leaves the switch, not a loop, so nothing is saved.
                        break;
                    }
                }

                // A single column means nothing was split.
                if (splitOrders.size() == 1) {
                    Toast.makeText(this, R.string.errorOrderEmpty, Toast.LENGTH_LONG).show();
                    break;
                }

                // The checks add up to the order: the cents left by rounding each check on its own go to the last.
                double rest = originalOrder.getAmount();
                for (Order o : splitOrders) {

                    // Only fixed amounts are shared out. A discount of 10.00 over 3 orders becomes
                    // 3.33 each. Percentage-based amounts are left for the recalculation below.
                    if (o.getDiscountAmt() != 0 && o.getDiscountPercentage() == 0) {
                        o.setDiscountAmt(AmountCalculator.round(o.getDiscountAmt() / splitOrders.size()));
                    }
                    if (o.getServiceAmt() != 0 && o.getServicePercentage() == 0) {
                        o.setServiceAmt(AmountCalculator.round(o.getServiceAmt() / splitOrders.size()));
                    }
                    // A gratuity, minimum charge or delivery fee set before the split is shared out the same way: each
                    // check keeps its share as its own gratuity, minimum charge and fee, no longer worked out from the setting.
                    // The last check takes what is left of each, so that the checks' shares add up to the order's.
                    boolean isLast = o == splitOrders.get(splitOrders.size() - 1);
                    o.setGratuityAmount(share(originalOrder.getGratuityAmount(), splitOrders.size(), isLast));
                    o.setMinimumChargeSet(0);
                    o.setMinimumCharge(share(originalOrder.getMinimumCharge(), splitOrders.size(), isLast));
                    o.setDeliveryFee(share(originalOrder.getDeliveryFee(), splitOrders.size(), isLast));
                    o.setRounding(0);
                    OrderCalculator.calculate(o, o.getOrderItems());
                    rest = AmountCalculator.subtract(rest, o.getAmount());
                }
                Order last = splitOrders.get(splitOrders.size() - 1);
                last.setRounding(rest);
                OrderCalculator.calculate(last, last.getOrderItems());

                presenter.saveSplitOrders(splitOrders);

                break;
            case R.id.menu_clean_split:
                // This resets to the state right after onCreate: one fresh clone of the original.
                splitOrders.clear();
                remainingOrder = originalOrder.clone();
                splitOrders.add(remainingOrder);
                splitAdapter.notifyDataSetChanged();
                break;
            case R.id.menu_add_split:
                Order order = originalOrder.clone();
                order.getOrderItems().clear();
                order.setPersonNum(1);

                // remove split number from remaining split order
                if (remainingOrder.getPersonNum() > 1) {
                    remainingOrder.setPersonNum(remainingOrder.getPersonNum() - 1);
                }

                splitOrders.add(order);
                splitAdapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(splitOrders.size() - 1);
                break;
            case R.id.menu_split_equal:
                splitEqually();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // This is reached for every item, including after the save checks break out.
        return super.onOptionsItemSelected(item);
    }
}
