/*
 * Runs the delivery order-taking screen on top of OpOrderBaseActivity. onCreate lays out the
 * shared screen, adds the delivery button row and then hides buttons by order state, printers,
 * settings and feature flags. The overflow popup inflates one of two menus by isOrdered and prunes
 * it with the same removeUnavailableMenuItems check the buttons use. Presenter callbacks replace
 * currentOrder and reload its items, while activity results either restart the screen with a
 * returned order or add a returned customer. A new arrival time is checked against the current
 * time before the order is saved through menuData.
 */
package com.dormevo.ixvovex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import app.ixvovex.dialog.TableSelectDialog;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.Table;
import com.dormevo.ixvovex.fragment.DateTimePickerFragment;
import com.dormevo.ixvovex.server.R;

import helper.ActivityNavigator;
import helper.DateRangeUtil;
import helper.FeatureFlags;
import util.MenuActionListener;
import util.SendClickListener;

import dialog.ItemPickListener;

import datetime.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * POS Take Order Delivery Screen.
 */
public class OpOrderTakeDeliveryActivity extends OpOrderBaseActivity {

    /**
     * onClick tells these buttons apart by identity, so they must be the instances that
     * initMenuButtons looks up.
     */
    private ImageButton personNumButton;
    private Button printReceiptButton;
    private Button payExactlyButton;

    /**
     * The date argument is a "date time" string that only presets the picker; the order changes
     * only when the user picks a time.
     */
    private void pickArrivedTime(String date) {

        DateTimePickerFragment.OnDateTimeSetListener listener = new DateTimePickerFragment.OnDateTimeSetListener() {

            @Override
            public void onDateTimeSet(String date, String time) {

                // Both moments go through the same DateRangeUtil parser, so they compare on one
                // format; a pick equal to the current minute is accepted because before() is false
                // for equal instants.
                Date d1 = DateRangeUtil.parseDateTime(date + " " + time);
                Date d2 = DateRangeUtil.parseDateTime(DateUtil.getCurrentDate() + " " + DateUtil.getCurrentTime());
                if (d1.before(d2)) {
                    Toast.makeText(OpOrderTakeDeliveryActivity.this,
                            R.string.errorTimeEarlier, Toast.LENGTH_LONG).show();
                } else {
                    currentOrder.setDeliveryArriveDate(date);
                    currentOrder.setDeliveryArriveTime(time);
                    // The order is saved straight after both fields change; a rejected earlier
                    // time leaves the order and its stored fields untouched.
                    menuData.saveOrder(currentOrder);
                }

            }
        };

        DateRangeUtil.pickDateTime(date, this, listener);
    }

    /**
     * refresh menu buttons.
     */
    private void refreshMenuButtons() {

        // A null menu limits this pass to button visibility; the menu removals run only from
        // showOverflowMenu.
        removeUnavailableMenuItems(null);

        // Visibility is only ever set to GONE in this class, never back to visible, so a button
        // hidden here stays hidden for the life of this layout.
        if (isOrdered) {
            dineInButton.setVisibility(View.GONE);
        } else {
            payExactlyButton.setVisibility(View.GONE);
            printReceiptButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        }

        updateOrderInfo();
    }

    /**
     * Serves both the button row (menu null) and the popup (menu given): the button rules always
     * run, the menu rules only with a menu, and every rule only hides or removes, never restores.
     */
    private void removeUnavailableMenuItems(Menu menu) {
        if (receiptPrinter == null
                || !receiptPrinter.isEnable()
                || !FeatureFlags.isEnabled(getCurrentOrderType(), 7)) {
            printReceiptButton.setVisibility(View.GONE);
        }

        if (kitchenPrinters == null || kitchenPrinters
                .isEmpty() || !FeatureFlags.isEnabled(getCurrentOrderType(), 8)) {
            if (menu != null) {
                menu.removeItem(R.id.menuPrintKitchen);
            }
        }

        // Void is dropped for an order that has no id yet (0) or already carries any payment.
        if (currentOrder.getId() == 0 || !currentOrder.getOrderPayments().isEmpty() ||
                !FeatureFlags.isEnabled(getCurrentOrderType(), 2)) {
            if (menu != null) {
                menu.removeItem(R.id.menuVoid);
            }
        }

        // Quick pay needs the setting, its feature flag, the permission and an ordered state; any
        // single failure hides the button.
        if (!settings.isQuickPay()
                || !FeatureFlags.isEnabled(getCurrentOrderType(), 12)
                || !posApp.hasPermission(1001, 8192) || !isOrdered) {
            payExactlyButton.setVisibility(View.GONE);
        }

        if (!FeatureFlags.isEnabled(currentOrder.getOrderType(), 18)) {
            if (menu != null) {
                menu.removeItem(R.id.menuFire);
            }
        }

        if (!FeatureFlags.isEnabled(getCurrentOrderType(), 20)) {
            if (menu != null) {
                menu.removeItem(R.id.menuNotifyPayment);
            }
        }

        if (!FeatureFlags.isEnabled(getCurrentOrderType(), 0)) {
            if (menu != null) {
                menu.removeItem(R.id.menuKdsTime);
            }
        }

        // Android's removeItem does nothing for an id that is absent, so removing menuKdsTime here
        // and again under flag 21 is harmless.
        if (!FeatureFlags.isEnabled(getCurrentOrderType(), 0)) {
            if (menu != null) {
                menu.removeItem(R.id.menuChangeArrivedTime);
                menu.removeItem(R.id.menuDineIn);
            }
        }

        if (!FeatureFlags.isEnabled(getCurrentOrderType(), 21)) {
            if (menu != null) {
                menu.removeItem(R.id.menuKdsTime);
            }
        }

        // menuDineIn is removed whenever a menu is passed, whatever the flags, so the popup never
        // offers it.
        if (menu != null) {
            menu.removeItem(R.id.menuDineIn);
        }
    }

    /**
     * initial Buttons
     */
    private void initMenuButtons() {
        LinearLayout layout = findViewById(R.id.layoutMenu);
        LayoutInflater inflater = LayoutInflater.from(this);
        // attachToRoot true puts the delivery buttons inside layoutMenu; the findViewById calls
        // below find them only after this.
        inflater.inflate(R.layout.inc_menu_take_order_delivery, layout, true);

        personNumButton = findViewById(R.id.menu_personNum);
        personNumButton.setOnClickListener(this);

        printReceiptButton = findViewById(R.id.menu_print_receipt);
        printReceiptButton.setOnClickListener(this);

        // sendButton is declared outside this class; it is assigned here, so refreshMenuButtons
        // must not run before this method.
        sendButton = findViewById(R.id.menu_send);
        sendButton.setOnClickListener(this);

        payExactlyButton = findViewById(R.id.menu_pay_exactly);
        // An empty order shows a message instead of calling payExactly.
        payExactlyButton.setOnClickListener(new SendClickListener() {
            @Override
            public void onAction() {
                if (getAllItems().size() == 0) {
                    showMessage(R.string.msgOrderEmpty);
                } else {
                    orderHelper.payExactly(currentOrder);
                }
            }
        });

        initBottomMenu();
    }

    /**
     * Callback after the tables are loaded.
     *
     * @param output the output data from the presenter.
     */
    @Override
    public void onTableListLoaded(Map<String, Object> output) {
        // A missing or null "serviceData" reaches showTransferTables as null, which asks menuData
        // to load the tables instead of opening the dialog.
        List<Table> tables = (List<Table>) output.get("serviceData");
        showTransferTables(tables);
    }

    /**
     * show transfer table.
     *
     * @param tables tables
     */
    private void showTransferTables(List<Table> tables) {
        // data is not loaded
        if (tables == null) {
            menuData.loadAllTables();
        } else if (tables.size() == 0) {
            Toast.makeText(this, R.string.msgEmptyTable, Toast.LENGTH_LONG).show();
        } else {
            TableSelectDialog dialog = new TableSelectDialog(this, tables, true);
            dialog.setTitle(R.string.titleSelectTransferTable);
            dialog.setOnPickListener(new ItemPickListener.PickCallback<Table>() {


                @Override
                public void onPick(Table item) {
                    // The picked table's id and name and order type 0 are written to currentOrder
                    // before orderHelper.transferToTable receives the table.
                    currentOrder.setTableId(item.getId());
                    currentOrder.setTableName(item.getName());
                    currentOrder.setOrderType(0);
                    // transfer a table to another table
                    orderHelper.transferToTable(item);
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void showOverflowMenu(ImageButton btn) {
        // A fresh popup is built on every tap, so the pruning below always starts from the full
        // inflated menu.
        PopupMenu popupMenu = new PopupMenu(this, btn);

        popupMenu.setOnMenuItemClickListener(new MenuActionListener(resources) {

            @Override
            protected void onMenuItemSelected(MenuItem item) {
                if (item.getItemId() == android.R.id.home) {
                    onHomeSelected();
                } else if (item.getItemId() == R.id.menuCustomer) {
                    if (canChooseCustomer()) {
                        menuData.chooseCustomer();
                    } else {
                        Toast.makeText(OpOrderTakeDeliveryActivity.this, R.string.msgIsChooseCustomer,
                                Toast.LENGTH_LONG).show();
                    }
                } else if (item.getItemId() == R.id.menuFire) {
                    fireOrder();
                } else if (item.getItemId() == R.id.menuClear) {
                    // The ordering list is emptied first, then onOrderingCleared lets the base
                    // class react to the empty list.
                    getOrderingItems().clear();
                    onOrderingCleared();
                } else if (item.getItemId() == R.id.menuVoid) {
                    voidOrder();
                } else if (item.getItemId() == R.id.menuPrintKitchen) {
                    printKitchen(false);
                } else if (item.getItemId() == R.id.menuChangeArrivedTime) {
                    // Only the time is tested for null; when it is set, the stored date and time
                    // preset the picker, otherwise the current date and time do.
                    if (currentOrder.getDeliveryArriveTime() != null) {
                        pickArrivedTime(currentOrder.getDeliveryArriveDate() + " " + currentOrder.getDeliveryArriveTime());
                    } else {
                        pickArrivedTime(DateUtil.getCurrentDate() + " " + DateUtil.getCurrentTime());
                    }
                } else if (item.getItemId() == R.id.menuKdsTime) {
                    menuData.updateKdsTime(currentOrder);
                }

            }
        });

        MenuInflater inflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        // The ordered and ordering states use different menu resources, picked by isOrdered.
        if (isOrdered) {
            inflater.inflate(R.menu.menu_btn_take_ordered_delivery, menu);
            // For order type 7 the arrived-time entry is relabelled with the pickup-time string;
            // findItem is used unchecked, so the ordered menu must contain menuChangeArrivedTime.
            if (currentOrder.getOrderType() == 7) {
                MenuItem item = menu.findItem(R.id.menuChangeArrivedTime);
                item.setTitle(R.string.lbPickupTime);
            }
        } else {
            inflater.inflate(R.menu.menu_btn_take_ordering_delivery, menu);
        }

        // Pruning runs after inflation and before show, so removed entries never appear.
        removeUnavailableMenuItems(popupMenu.getMenu());

        popupMenu.show();
    }

    /**
     * refresh view.
     *
     * @param output the output data from the presenter.
     */
    @Override
    public void onOrderRefreshed(Map<String, Object> output) {
        // The returned order replaces currentOrder entirely before the info and item list are
        // redrawn from it.
        currentOrder = (Order) output.get("serviceData");
        updateOrderInfo();
        reloadOrderItems();
    }

    @Override
    public void onOrderChanged(Map<String, Object> output) {
        // After a change the reloaded items are also synced through ActivityNavigator with the new
        // order's items.
        currentOrder = (Order) output.get("serviceData");
        Toast.makeText(this, getString(R.string.msgChangeSuccess), Toast.LENGTH_LONG)
                .show();
        reloadOrderItems();
        ActivityNavigator.syncOrderItems(this, currentOrder.getOrderItems());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSubmitOrder() {
        // if print kitchen then print to kitchen
        if (settings.isAutoPrintOrder() && !kitchenPrinters.isEmpty()) {
            // Only the ordered lines the kitchen lacks print: held, voided and served lines are
            // not printed again.
            ActivityNavigator.printOrderItems(this, currentOrder, getNewItems(), 4, false);
        }

        // Syncing and leaving happen whether or not anything was printed.
        ActivityNavigator.syncOrderItems(this, getAllItems());

        ActivityNavigator.exitOrder(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            // For request code 7 the screen finishes and starts again with the returned order and
            // the same isOrdered; finish() does not end this method, so startOrder still runs.
            if (requestCode == 7) {
                Bundle bundle = intent.getExtras();
                currentOrder = bundle
                        .getParcelable("bundleOrder");
                finish();
                ActivityNavigator.startOrder(this, currentOrder, isOrdered);
            } else if (requestCode == 6) {
                // get add or edit object
                Bundle bundle = intent.getExtras();
                // The returned customer is appended to customers and then made the order's
                // customer through setCustomer.
                Customer customer = bundle.getParcelable("bundleCustomer");
                customers.add(customer);
                setCustomer(customers, customer);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first; only the person-number and receipt buttons
        // are handled here.
        super.onClick(v);
        if (v == personNumButton) {
            showPersonNumDialog();
        } else if (v == printReceiptButton) {
            printReceipt();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initMenuButtons must run before refreshMenuButtons, which uses the button fields and
        // would meet null references otherwise.
        super.setupContentView(savedInstanceState, R.layout.activity_op_order_take);

        initMenuButtons();

        refreshMenuButtons();
    }
}
