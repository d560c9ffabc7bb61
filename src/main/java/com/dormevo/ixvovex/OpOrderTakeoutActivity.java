/*
 * Runs the takeout order screen on top of OpOrderBaseActivity, with an overflow menu to keep,
 * retrieve or clear the order, pick a customer, or move the order to a dine-in table. Moving to a
 * table goes through checkAndSubmitOrder, which asks menuData to load all tables.
 * onTableListLoaded reads a service map and, on status "1", shows a table picker. Picking a table
 * rewrites the current order and calls transferTable. onOrderTableTransferred then replaces
 * currentOrder with the returned order, retitles the screen, reloads items and prints them.
 */
package com.dormevo.ixvovex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import app.ixvovex.dialog.TableSelectDialog;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.Table;
import com.dormevo.ixvovex.server.R;

import data.MenuData;

import helper.ActivityNavigator;
import util.MenuActionListener;

import java.util.List;
import java.util.Map;

import dialog.ItemPickListener;

public class OpOrderTakeoutActivity extends OpOrderBaseActivity {
    /**
     * Only forwards to checkAndSubmitOrder for the Dine In menu item.
     */
    static void submitOrderFromMenu(OpOrderTakeoutActivity opOrderTakeoutActivity) {
        opOrderTakeoutActivity.checkAndSubmitOrder();
    }

    private void refreshViews() {
        updateOrderInfo();
    }

    /**
     * Dine In is removed when the 1003/4 permission is missing, so the table transfer cannot start
     * from the menu.
     */
    private void configureMenu(Menu menu) {
        if (!posApp.hasPermission(1003, 4)) {
            menu.removeItem(R.id.menuDineIn);
        }
    }

    /**
     * Inflates the takeout menu bar into layoutMenu, attached to that container, before
     * initBottomMenu wires the bottom menu.
     */
    private void initMenuLayout() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutMenu);
        LayoutInflater.from(this).inflate(R.layout.inc_menu_takeout_order, layout, true);
        initBottomMenu();
    }

    private void checkAndSubmitOrder() {
        // An empty order shows a toast and never requests tables; with one or more items, menuData
        // loads all tables.
        if (getOrderItems().size() == 0) {
            Toast.makeText(this, R.string.empty, Toast.LENGTH_LONG).show();
        } else {
            this.menuData.loadAllTables();
        }
    }

    @Override
    protected void showOverflowMenu(ImageButton imageButton) {
        PopupMenu popupMenu = new PopupMenu(this, imageButton);
        popupMenu.setOnMenuItemClickListener(new MenuActionListener(this.resources) {
            @Override
            protected void onMenuItemSelected(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                // Home acts as back here. Keep and retrieve return at once, and an unmatched id
                // does nothing.
                if (itemId == android.R.id.home) {
                    OpOrderTakeoutActivity.this.onBackPressed();
                    return;
                }
                if (itemId == R.id.menuKeep) {
                    OpOrderTakeoutActivity.this.keepOrder();
                    return;
                }
                if (itemId == R.id.menuRetrieve) {
                    OpOrderTakeoutActivity.this.menuData.retrieveOrders();
                    return;
                }
                if (itemId == R.id.menuClear) {
                    // Clears the live item list before notifying the base class that the order was
                    // cleared.
                    OpOrderTakeoutActivity.this.getOrderItems().clear();
                    OpOrderTakeoutActivity.this.onOrderingCleared();
                } else if (itemId == R.id.menuDineIn) {
                    OpOrderTakeoutActivity.submitOrderFromMenu(OpOrderTakeoutActivity.this);
                } else if (itemId == R.id.menuCustomer) {
                    if (OpOrderTakeoutActivity.this.canChooseCustomer()) {
                        OpOrderTakeoutActivity.this.menuData.chooseCustomer();
                    } else {
                        Toast.makeText(OpOrderTakeoutActivity.this, R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        popupMenu.getMenuInflater().inflate(R.menu.menu_btn_takeout_order, popupMenu.getMenu());
        configureMenu(popupMenu.getMenu());
        popupMenu.show();
    }

    @Override
    public void onTableListLoaded(Map<String, Object> map) {
        // Status is compared as a string. "1" opens the table picker with the list in
        // "serviceData", "10" or "11" sends the user to login with a toast, "9" shows the
        // server-exception toast, and any other value, including a missing one, shows the generic
        // server error.
        String str = (String) map.get("serviceStatus");
        if ("1".equals(str)) {
            List list = (List) map.get("serviceData");
            TableSelectDialog tableSelectDialog = new TableSelectDialog(this, list, false);
            tableSelectDialog.setTitle(R.string.titleSelectTransferTable);
            tableSelectDialog.setOnPickListener(new ItemPickListener.PickCallback<Table>() {
                @Override
                public void onPick(Table table) {
                    // The picked table's id and name are written into the current order and its
                    // order type is set to 0 before the order and its items are passed to
                    // transferTable with true. menuData is cast to MenuData for this call, so it
                    // must be that type at runtime.
                    OpOrderTakeoutActivity.this.currentOrder.setTableId(table.getId());
                    OpOrderTakeoutActivity.this.currentOrder.setOrderType(0);
                    OpOrderTakeoutActivity.this.currentOrder.setTableName(table.getName());
                    OpOrderTakeoutActivity opOrderTakeoutActivity = OpOrderTakeoutActivity.this;
                    ((MenuData) opOrderTakeoutActivity.menuData).transferTable(opOrderTakeoutActivity.currentOrder, OpOrderTakeoutActivity.this.getOrderItems(), true);
                }
            });
            tableSelectDialog.show();
        } else if ("10".equals(str) || "11".equals(str)) {
            ActivityNavigator.openLogin(this);
            Toast.makeText(this, R.string.msgLoginAgain, Toast.LENGTH_LONG).show();
        } else if ("9".equals(str)) {
            Toast.makeText(this, R.string.errorServerException, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.errorServer, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onOrderTableTransferred(Map<String, Object> map) {
        // The returned order replaces currentOrder before the title, item reload and printing read
        // it, so all three see the transferred order.
        this.currentOrder = (Order) map.get("serviceData");
        Toast.makeText(this, R.string.msgTransferOrderSuccess, Toast.LENGTH_LONG).show();
        setTitle(this.currentOrder.getTableName());
        reloadOrderItems();
        ActivityNavigator.printOrderItems(this, this.currentOrder.getOrderItems());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Unlike the retail screen, super always runs first, so the base class also sees the
        // customer result.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == -1 && requestCode == 6) {
            // Requires extras holding "bundleCustomer" on a successful code 6; the customer is
            // appended and made current.
            Customer customer = (Customer) intent.getExtras().getParcelable("bundleCustomer");
            this.customers.add(customer);
            setCustomer(this.customers, customer);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.setupContentView(bundle, R.layout.activity_op_order_take);
        // A new order (status 0) of type 1 opens customer selection at once when the
        // take-out-requires-name setting is on. This runs after setupContentView so that
        // currentOrder and menuData are set up.
        if (this.currentOrder.getOrderType() == 1 && settings.isTakeOutRequireName() && this.currentOrder.getStatus() == 0) {
            this.menuData.chooseCustomer();
        }
        initMenuLayout();
        refreshViews();
    }
}
