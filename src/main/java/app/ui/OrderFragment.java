/*
 * Shows the lines being ordered for the host activity's current order and lets the user edit them
 * through a per-line button panel, with a totals summary below. The host OpOrderBaseActivity owns
 * the line list: this fragment reads it through activity.getOrderItems(), builds a fresh list
 * adapter on each refresh, and calls back into the activity or the MenuData service to change,
 * send or pay for lines. Selecting a line swaps the order-detail area for a button panel whose
 * layout depends on the order type, and resetSelection swaps them back. handleServiceResponse
 * takes a status map, may replace the order, and then warns about recipe quantities or routes the
 * screen after sending. Lifecycle order matters: onAttach sets activity, onCreateView binds views
 * and the inflater, onActivityCreated loads the order and builds the buttons, and onResume fills
 * the list and summary.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.Discount;
import com.dormevo.pos.bean.InventoryDishRecipe;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderModifier;
import com.dormevo.pos.bean.Table;
import com.dormevo.ixvovex.OpOrderBaseActivity;
import com.dormevo.ixvovex.fragment.BaseOpOrderPaymentFragment;
import com.dormevo.ixvovex.server.R;

import app.ixvovex.dialog.BaseItemDialog;
import app.ixvovex.dialog.DiscountDialog;
import app.ixvovex.dialog.OptionDialog;
import app.ixvovex.dialog.PriceInputDialog;
import app.ixvovex.dialog.QuantityInputDialog;

import app.adapter.OrderItemAdapter3;
import data.MenuData;
import helper.ActivityNavigator;
import helper.FeatureFlags;
import app.settings.OrderTotals;
import util.SendClickListener;
import dialog.ErrorDialog;
import util.NumberFormatter;
import datetime.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderFragment extends BaseOpOrderPaymentFragment {


	/**
	 * Host activity, set in onAttach; line list, order and service lookups all go through it.
	 */
	private OpOrderBaseActivity activity;
	/**
	 * Loaded in onActivityCreated, and replaced by refreshOrder and by a status "1" reply in
	 * handleServiceResponse.
	 */
	private Order order;
	/**
	 * Taken from the host; used to place, submit and send orders and to fetch discounts.
	 */
	private MenuData orderService;

	private Button clearButton;
	private Button kitchenNoteButton;
	private Button qtyButton;
	private Button priceButton;
	private Button modifierButton;
	/**
	 * Assigned only when initButtons inflates the panel for order types 1 and 8, as is
	 * paymentButton, so later code checks both for null.
	 */
	private Button discountButton;
	/**
	 * Assigned only by the panel for other order types and checked for null before use.
	 */
	private Button sendButton;
	private Button paymentButton;
	private Button staffButton;
	private LinearLayout summaryLayout;
	private LinearLayout totalSummaryLayout;
	private ImageView hideInfoImage;

	private TextView emptyView;

	// order list
	private ExpandableListView expandableListView;
	/**
	 * Rebuilt by every refreshOrderList and null until the first one, which refreshOrder checks.
	 */
	private OrderItemAdapter3 adapter;

	// the selected order item
	private OrderItem selectedItem;
	private FrameLayout menuContainer;
	/**
	 * Button row from the panel last inflated by initButtons; it is replaced on every call and
	 * shown while a line is selected.
	 */
	private LinearLayout menuLayout;
	/**
	 * Shown in place of menuLayout when no line is selected.
	 */
	private LinearLayout orderDetailLayout;
	// group subtotal
	private TextView subTotalText;
	// group quantity
	private TextView quantityText;
	private TextView tableNumberText;

	private LayoutInflater inflater;

	/**
	 * Read once in onActivityCreated; it decides whether tax amounts alone make refreshSummary
	 * show the subtotal row.
	 */
	private boolean itemPriceIncludeTax;

	private LinearLayout discountLayout;
	private LinearLayout serviceLayout;
	private LinearLayout deliveryFeeLayout;
	private LinearLayout tax1Layout;
	private LinearLayout tax2Layout;
	private LinearLayout tax3Layout;
	private LinearLayout roundingLayout;
	private LinearLayout minimumChargeLayout;
	private LinearLayout subtotalLayout;
	private LinearLayout processFeeLayout;
	private LinearLayout cashDiscountLayout;

	// summary label view

	private TextView discountNameText;
	private TextView serviceNameText;
	private TextView tax1NameText;
	private TextView tax2NameText;
	private TextView tax3NameText;
	private TextView minimumChargeText;
	private TextView cashDiscountText;
	private TextView processFeeNameText;
	private TextView processFeeText;

	// summary value view
	private TextView discountText;
	private TextView serviceText;
	private TextView deliveryFeeText;
	private TextView tax1Text;
	private TextView tax2Text;
	private TextView tax3Text;
	private TextView roundingText;
	private TextView totalText;


	/**
	 * Builds a new adapter over the activity's current lines on every call instead of updating the
	 * old one.
	 */
	private void refreshOrderList() {
		if (activity.getOrderItems().size() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}


		expandableListView.setGroupIndicator(null);
		adapter = new OrderItemAdapter3(activity, this, activity.getOrderItems());

		expandableListView.setChildIndicator(null);
		expandableListView.setDividerHeight(0);
		expandableListView.setAdapter(adapter);

		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
												int groupPosition, long id) {
						// Returning true consumes group clicks, so a tap never collapses a group;
						// with the expand loop below, every group stays open.
						return true;
					}

				});

		//scroll to the last group
		expandableListView.setSelectedGroup(activity.getOrderItems().size()-1);

		// auto expand groups
		for (int i = 0; i < activity.getOrderItems().size(); i++) {
			expandableListView.expandGroup(i);
		}
	}


	/**
	 * show item price dialog
	 *
	 * @param orderItem order item
	 */
	private void showPriceDialog(final OrderItem orderItem) {
		PriceInputDialog msg = new PriceInputDialog(activity, orderItem);
		msg.setCallback(new BaseItemDialog.ItemResultCallback<Float>() {

			@Override
			public void onResult(Float price) {
				// A manual price clears the line's discount amount, percentage and name and sets
				// discount type 3 before storing the price, so no earlier discount stays on the
				// line; updateOrderItem then hands the changed line to the activity.
				orderItem.setDiscountType(3);
				orderItem.setDiscountAmt(0);
				orderItem.setDiscountPercentage(0);
				orderItem.setDiscountName("");
				orderItem.setPrice(price);
				activity.updateOrderItem(orderItem);
			}
		});

		msg.show();
	}


	/**
	 * show qty quantity dialog
	 */
	private void showQuantityDialog() {
		// Works on selectedItem, so a line must be selected; the qty button is only visible while
		// one is.
		QuantityInputDialog msg = new QuantityInputDialog(activity, selectedItem);
		msg.setResultCallback(new BaseItemDialog.ItemResultCallback<OrderItem>() {

			@Override
			public void onResult(OrderItem orderItem) {
				// A quantity of 0 removes the line from the activity's list instead of keeping a
				// zero line.
				if (orderItem.getQty() == 0) {
					activity.getOrderItems().remove(selectedItem);
				} else {
					// change qty of modifier of this orderItem
					if (orderItem.getOrderModifiers().size() > 0) {
						for (OrderModifier orderModifier : orderItem.getOrderModifiers()) {
							// Modifiers take the line's new quantity: a line changed from 1 to 3
							// sets each of its modifiers to 3.
							orderModifier.setQty(orderItem.getQty());
						}
					}
					// update order time
					orderItem.setOrderTime(DateUtil.now());
					// The line is restamped with the current time whenever its quantity changes to
					// a nonzero value.
					orderItem.setCurrentOrderTime(DateUtil.getCurrentTime());
				}
				// Selection is cleared before the activity is notified, so the panel returns to
				// the order-detail view.
				resetSelection();
				activity.notifyItemChanged(orderItem);
			}
		});

		msg.show();
	}

	/**
	 * init the button panel
	 */
	private void initButtons() {
		View v;

		// order types 1 and 8 get the panel with the payment button
		if (order.getOrderType() == 1
				|| order.getOrderType() == 8) {
			v = inflater.inflate(R.layout.menu_ordering_takeout_retail_button, menuContainer, false);
			menuLayout = v.findViewById(R.id.menuLayout);
			paymentButton = v.findViewById(R.id.btnPayment);
			paymentButton.setOnClickListener(this);
			discountButton = v.findViewById(R.id.menuDiscount);
			discountButton.setOnClickListener(this);
			priceButton = v.findViewById(R.id.menuItemPrice);
			staffButton = v.findViewById(R.id.menuStaff);
			if (!FeatureFlags.isEnabled(order.getOrderType(), 6)) {
				discountButton.setVisibility(View.GONE);
			}
		} else {
			// for other order, show other buttons
			v = inflater.inflate(R.layout.menu_ordering_button, menuContainer, false);
			menuLayout = v.findViewById(R.id.menuLayout);
			staffButton = v.findViewById(R.id.menuStaff);
			sendButton = v.findViewById(R.id.btnSend);
			// With no lines, only a toast appears and placeOrder is not called; when it is called,
			// its third argument is false.
			sendButton.setOnClickListener(new SendClickListener() {
				@Override
				public void onAction() {
					if (activity.getOrderItems().size() > 0) {
						orderService.placeOrder(order, activity.getOrderItems(), false);
					} else {
						Toast.makeText(activity, R.string.msgSendNoRecord, Toast.LENGTH_LONG).show();
					}
				}
			});

			priceButton = v.findViewById(R.id.menuItemPrice);
			// Price editing is hidden for these order types; the flag check at the end of this
			// method can only hide it further for types 1 and 8.
			priceButton.setVisibility(View.GONE);
		}

		// These buttons exist in both layouts and are bound after the branch has chosen v.
		clearButton = v.findViewById(R.id.menuClear);
		kitchenNoteButton = v.findViewById(R.id.menuKitchenNote);
		qtyButton = v.findViewById(R.id.menuItemQty);
		modifierButton = v.findViewById(R.id.menuModifier);
		clearButton.setOnClickListener(this);
		kitchenNoteButton.setOnClickListener(this);
		qtyButton.setOnClickListener(this);
		priceButton.setOnClickListener(this);
		staffButton.setOnClickListener(this);

		modifierButton.setOnClickListener(this);
		//hide staff button
		staffButton.setVisibility(View.GONE);

		// remove old buttons, and add new buttons in
		menuContainer.removeAllViewsInLayout();
		menuContainer.addView(v);

		// Checked after the panel is attached; it can only hide the price button, never show it
		// again.
		if(!FeatureFlags.isEnabled(order.getOrderType(),1)){
			priceButton.setVisibility(View.GONE);
		}
	}

	/**
	 * delete selected Item
	 */
	private void deleteSelectedItem() {
		// Removes whichever line the adapter marks as selected, recomputes the totals, then calls
		// updateOrderItem with null rather than the removed line.
		activity.getOrderItems().remove(adapter.getSelectedItem());
		refreshSummary();
		activity.updateOrderItem(null);
	}

	/**
	 * show discount dialog
	 *
	 * @param orderItem order item
	 */
	private void showDiscountDialog(OrderItem orderItem) {
		// Discounts are fetched from the service each time the dialog opens; the callback passes
		// the edited line to the activity.
		List<Discount> discounts = orderService.getDiscounts();
		DiscountDialog msg = new DiscountDialog(activity, discounts, orderItem);
		msg.setTitle(R.string.titleDiscount);
		msg.setCallback(new BaseItemDialog.ItemResultCallback<OrderItem>() {
			@Override
			public void onResult(OrderItem orderItem) {
				activity.updateOrderItem(orderItem);
			}
		});
		msg.show();
	}

	private void sendOrder() {
		// Routing after a send depends on the saved action setting unless the order type is 1: "0"
		// opens the table map and "2" opens the main menu. Any other value, or type 1, calls
		// sendOrder on the service with the order id. For example, setting "0" with type 0 goes to
		// the table map, while the same setting with type 1 sends.
		if ("0".equals(appSettings.getActionAfterSendOrder())
				&& order.getOrderType() != 1) {
			ActivityNavigator.navigateToTableMap(activity);
		} else if ("2".equals(appSettings.getActionAfterSendOrder())
				&& order.getOrderType() != 1) {
			ActivityNavigator.navigateToMainMenu(activity);
		} else {
			orderService.sendOrder(order.getId());
		}
	}

	/** show the quantity warning for the given recipes, then send the order on confirm. **/
	private void showRecipeWarning(Map<String, InventoryDishRecipe> listRecipe) {
		// Builds one text line per recipe as key(qty unit), with qty passed to NumberFormatter at
		// precision 2; the warning text is appended after all the lines.
		StringBuilder ss = new StringBuilder();
		for (Map.Entry<String, InventoryDishRecipe> entry : listRecipe.entrySet()) {
			ss.append(entry.getKey()).append("(")
					.append(NumberFormatter.format(entry.getValue().getQty(), 2)).append(" ")
					.append(entry.getValue().getUnit()).append(") \n");
		}
		ErrorDialog msg = new ErrorDialog(activity);
		// The dialog is not cancelable, and only its confirm listener goes on to sendOrder.
		msg.setCancelable(false);
		msg.setMessage(ss + activity.getString(R.string.msgWarnQty));
		msg.setConfirmListener(new ErrorDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				sendOrder();
			}
		});
		msg.show();
	}

	/**
	 * refresh the summary of current order
	 */
	private void refreshSummary() {
		// This recalculates every total on the order from its lines, those sent and those being
		// ordered. It must come first, because every getter read below depends on it.
		OrderTotals.calculate(order, activity.getCartItems());
		// show/hide order discount
		if (order.getDiscountAmt() != 0) {
			// The discount is formatted negated so it reads as a deduction; the cash discount
			// below gets a literal "-" prefix instead.
			discountText.setText(currencyFormatter.format(-order.getDiscountAmt()));
			// R.string.semicolon is used as a format string, with the reason as its argument.
			discountNameText.setText(String.format(activity.getString(R.string.semicolon) , order.getDiscountReason()));
			discountLayout.setVisibility(View.VISIBLE);
		} else {
			discountLayout.setVisibility(View.GONE);
		}

		//show delivery fee
		if (order.getDeliveryFee() != 0) {
			deliveryFeeText.setText(currencyFormatter.format(order.getDeliveryFee()));
			deliveryFeeLayout.setVisibility(View.VISIBLE);
		} else {
			deliveryFeeLayout.setVisibility(View.GONE);
		}

		// show/hide service fee
		if (order.getServiceAmt() != 0) {
			serviceLayout.setVisibility(View.VISIBLE);
			serviceText.setText(currencyFormatter.format(order.getServiceAmt()));
			// Falls back to the generic service fee label when the order has no service fee name.
			if (!TextUtils.isEmpty(order.getServiceFeeName())) {
				serviceNameText.setText(String.format(activity.getString(R.string.semicolon) , order.getServiceFeeName()));
			} else {
				serviceNameText.setText(activity.getString(R.string.lbServiceFeeM));
			}
		} else {
			serviceLayout.setVisibility(View.GONE);
		}

		// show/hide tax1
		if (order.getTax1Amt() != 0) {
			tax1Layout.setVisibility(View.VISIBLE);
			tax1NameText.setText(String.format(activity.getString(R.string.semicolon) , appConfig.getTax1Name()));
			tax1Text.setText(currencyFormatter.format(order.getTax1Amt()));
		} else {
			tax1Layout.setVisibility(View.GONE);
		}

		// show/hide tax2
		if (order.getTax2Amt() != 0) {
			tax2Layout.setVisibility(View.VISIBLE);
			tax2NameText.setText(String.format(activity.getString(R.string.semicolon) , appConfig.getTax2Name()));
			tax2Text.setText(currencyFormatter.format(order.getTax2Amt()));
		} else {
			tax2Layout.setVisibility(View.GONE);
		}

		// show/hide tax3
		if (order.getTax3Amt() != 0) {
			tax3Layout.setVisibility(View.VISIBLE);
			tax3NameText.setText(String.format(activity.getString(R.string.semicolon) , appConfig.getTax3Name()));
			tax3Text.setText(currencyFormatter.format(order.getTax3Amt()));
		} else {
			tax3Layout.setVisibility(View.GONE);
		}

		// show/hide process fee
		if (order.getProcessFee() != 0 && appSettings.isProcessFeeEnabled()) {
			// The process fee row needs both a nonzero fee and the setting enabled; a fee with the
			// setting off stays hidden.
			processFeeNameText.setText(String.format(activity.getString(R.string.semicolon) , appSettings.getProcessFeeName()));
			processFeeText.setText(currencyFormatter.format(order.getProcessFee()));
			processFeeLayout.setVisibility(View.VISIBLE);
		} else {
			processFeeLayout.setVisibility(View.GONE);
		}

		// show/hide cash discount
		if (order.getCashDiscount() != 0) {
			cashDiscountText.setText("-" + currencyFormatter.format(order.getCashDiscount()));
			cashDiscountLayout.setVisibility(View.VISIBLE);
		} else {
			cashDiscountLayout.setVisibility(View.GONE);
		}

		// show/hide rounding
		if (order.getRounding() != 0) {
			roundingText.setText(currencyFormatter.format(order.getRounding()));
			roundingLayout.setVisibility(View.VISIBLE);
		} else {
			roundingLayout.setVisibility(View.GONE);
		}

		// show/hide minimum charge
		if (order.getMinimumCharge() == 0) {
			minimumChargeLayout.setVisibility(View.GONE);
		} else {
			minimumChargeLayout.setVisibility(View.VISIBLE);
			minimumChargeText.setText(currencyFormatter.format(order.getMinimumCharge()));
		}

		// total qty of the items whose status is not 1
		double total = 0;
		// Lines with status 1 are left out, and only the activity's lines are counted, not
		// getCartItems. For example, quantities 2 (status 0), 1.5 (status 1) and 3 (status 2) give
		// 5.
		for (OrderItem item : activity.getOrderItems()) {
			if (item.getStatus() != 1) {
				total += item.getQty();
			}
		}
		quantityText.setText(NumberFormatter.format(total, 2));
		// show/hide sub total
		if (order.getDiscountAmt() != 0
				|| order.getServiceAmt() != 0 || order.getDeliveryFee() != 0
				|| order.getRounding() != 0 || order.getMinimumCharge() != 0
				|| (!itemPriceIncludeTax && (order.getTax1Amt() != 0
				|| order.getTax2Amt() != 0 || order.getTax3Amt() != 0))) {

			// The subtotal row appears only when something lies between it and the total:
			// discount, service, delivery, rounding, minimum charge, or taxes when item prices
			// exclude tax. With tax-inclusive prices and only tax1 nonzero, the row stays hidden.
			subtotalLayout.setVisibility(View.VISIBLE);
			subTotalText.setText(currencyFormatter.format(order.getSubTotal()));
		} else {
			subtotalLayout.setVisibility(View.GONE);
		}
		// The total is always shown, from the amount computed at the top of this method.
		totalText.setText(currencyFormatter.format(order.getAmount()));
		// Applied last, after every row has been filled.
		updateInfoVisibility();
	}

	private void showTableName(Order order) {
		String tableName = order.getTableName();
		if (!TextUtils.isEmpty(tableName)) {
			// Type 0 orders get the table label before the name, while other types show the name
			// alone; an empty name leaves the previous text untouched.
			if (order.getOrderType() == 0) {
				tableNumberText.setText(activity.getString(R.string.lbTableM) + " " + tableName);
			} else {
				tableNumberText.setText(tableName);
			}
		}
	}

	/**
	 * show or hide the summary layout according to the saved setting.
	 */
	private void updateInfoVisibility() {
		// The setting is read on each call, so the toggle in onClick takes effect at once; the
		// icon points down while the info is shown and up while it is hidden.
		boolean isHide = appSettings.isHideOrderInfo();
		if (!isHide) {
			hideInfoImage.setImageDrawable(resourceUtil.getDrawable(R.drawable.ic_order_down));
			summaryLayout.setVisibility(View.VISIBLE);
		} else {
			hideInfoImage.setImageDrawable(resourceUtil.getDrawable(R.drawable.ic_order_up));
			summaryLayout.setVisibility(View.GONE);
		}

		// The total summary follows flag 17 for the activity's order type, whatever the hide
		// setting says.
		if (!FeatureFlags.isEnabled(activity.getOrderType(), 17)) {
			totalSummaryLayout.setVisibility(View.GONE);
		} else {
			totalSummaryLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * submit the order items of current order
	 */
	private void submitItems() {
		// An empty list shows a toast and sends nothing to the service.
		if (activity.getOrderItems().size() == 0) {
			Toast.makeText(activity, R.string.empty, Toast.LENGTH_LONG).show();
		} else {
			orderService.submitItems(activity.getOrderItems());
		}
	}


	public void handleServiceResponse(Map<String, Object> map) {
		// The status is a String under "serviceStatus", and the type of the payload under
		// "serviceData" depends on that status.
		String serviceStatus = (String) map.get("serviceStatus");
		if ("1".equals(serviceStatus)) {
			//get order and check recipe warning
			order = (Order) map.get("serviceData");
			// The reply's order replaces the field; a non-empty recipe map brings up a confirm
			// dialog before sendOrder, otherwise sendOrder runs at once.
			Map<String, InventoryDishRecipe> warningRecipes = order.getInventoryDishRecipeMap();
			if (warningRecipes != null && !warningRecipes.isEmpty()) {
				showRecipeWarning(warningRecipes);
			} else {
				sendOrder();
			}

		} else if ("21".equals(serviceStatus)) {
			// Status "21" carries a map from order number to order id, whose keys and values go to
			// the option dialog as two lists.
			Map<String, String> orderResult = (Map<String, String>) map.get("serviceData");
			List<String> orderNumber = new ArrayList<>(orderResult.keySet());
			List<String> orderId = new ArrayList<>(orderResult.values());

			OptionDialog dialog = new OptionDialog(activity, orderNumber, orderId);
			dialog.show();
		} else if ("22".equals(serviceStatus)) {
			Toast.makeText(activity, R.string.msgErrorUpdateOrder, Toast.LENGTH_LONG).show();
		} else if ("10".equals(serviceStatus) ||
				"11".equals(serviceStatus)) {
			// Statuses "10" and "11" both leave for the main menu and ask the user to log in
			// again.
			ActivityNavigator.navigateToMainMenu(activity);
			Toast.makeText(activity, R.string.msgLoginAgain, Toast.LENGTH_LONG).show();
		} else if ("9".equals(serviceStatus)) {
			Toast.makeText(activity, R.string.errorServerException, Toast.LENGTH_LONG).show();
		} else {
			// Any status not listed above, including a missing one, gets the generic server error
			// toast.
			Toast.makeText(activity, R.string.errorServer, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * refresh order view
	 */
	public void refreshView() {
		// refreshOrderList must run first because it creates the adapter that resetSelection uses;
		// the summary is skipped while the activity is loading.
		refreshOrderList();
		resetSelection();
		if (!activity.isLoading()) {
			refreshSummary();
		}
	}

	/**
	 * when an order item is selected, show the buttons for that item.
	 */
	public void onItemSelected(OrderItem orderItem) {
		this.selectedItem = orderItem;
		// The panel is rebuilt for each selection, so buttons hidden for an earlier line (gift, no
		// modifiers) reappear before this line's rules apply.
		initButtons();

		// Gift lines cannot change quantity, price or discount from this panel.
		if (orderItem.isGift()) {
			qtyButton.setVisibility(View.GONE);
			priceButton.setVisibility(View.GONE);
			if (discountButton != null) {
				discountButton.setVisibility(View.GONE);
			}
		}

		// if no modifier, hide modifier button
		if (TextUtils.isEmpty(orderItem.getModifierGroupIds())) {
			modifierButton.setVisibility(View.GONE);
		}
		// Switches from order detail to the item panel and hides send and payment, which
		// resetSelection restores.
		menuLayout.setVisibility(View.VISIBLE);
		orderDetailLayout.setVisibility(View.GONE);
		if (sendButton != null) {
			sendButton.setVisibility(View.GONE);
		}
		if (paymentButton != null) {
			paymentButton.setVisibility(View.GONE);
		}
	}

	/**
	 * set table to current order
	 *
	 * @param table the table to be set
	 */
	public void setTable(Table table) {
		// Only updates the order in memory; nothing is refreshed or sent here.
		order.setTableId(table.getId());
		order.setTableName(table.getName());
	}

	/**
	 * set customer to current order
	 *
	 * @param customer     the customer to be set.
	 * @param customerId   customer ID
	 * @param customerName customer name
	 */
	public void setCustomer(Customer customer, long customerId, String customerName) {
		// As with setTable, this only stores the values on the order; the id and name are kept as
		// passed, alongside the customer object.
		order.setCustomer(customer);
		order.setCustomerId(customerId);
		order.setCustomerName(customerName);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onAttach and onCreateView, so activity, inflater and menuContainer are ready
		// for initButtons; the tax setting and the order are read here.
		orderService = activity.getMenuData();

		itemPriceIncludeTax = appConfig.isItemPriceIncludeTax();

		order = activity.getOrder();
		showTableName(order);
		initButtons();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an OpOrderBaseActivity, otherwise this cast throws ClassCastException.
		this.activity = (OpOrderBaseActivity) activity;
	}

	/** when a button(payment, clear...) is clicked **/
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == paymentButton) {
			// When canPay is false, the payment button submits the lines instead of opening
			// payment.
			if (activity.canPay()) {
				// The payment screen gets a copy holding the lines being ordered; the order itself
				// keeps its own lines, so coming back leaves the lines being ordered unsent.
				Order order = this.order.clone();
				order.setOrderItems(activity.getOrderItems());
				ActivityNavigator.navigateToPayment(activity, order);
			} else {
				submitItems();
			}
		} else if (v == kitchenNoteButton) {
			activity.showKitchenNote(selectedItem);
		} else if (v == modifierButton) {
			activity.showModifierDialog(selectedItem);
		} else if (v == discountButton) {
			showDiscountDialog(selectedItem);
		} else if (v == qtyButton) {
			showQuantityDialog();
		} else if (v == priceButton) {
			showPriceDialog(selectedItem);
		} else if (v == clearButton) {
			deleteSelectedItem();
		} else if (v == hideInfoImage) {
			// Flips the stored hide flag, then reapplies visibility from the new value.
			appSettings.putBoolean("prefIsHideOrderInfo", !appSettings.isHideOrderInfo());
			updateInfoVisibility();
		} else if (v == staffButton) {
			orderService.showStaffDialog(selectedItem);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated without attaching; the returned view is attached by the fragment's container.
		View v = inflater.inflate(R.layout.fragment_op_ordering, container, false);

		expandableListView = v.findViewById(R.id.expandableListView);
		emptyView = v.findViewById(R.id.emptyView);
		menuContainer = v.findViewById(R.id.itemMenu);

		discountLayout = v.findViewById(R.id.layoutDiscount);
		serviceLayout = v.findViewById(R.id.layoutService);
		deliveryFeeLayout = v.findViewById(R.id.layoutDeliveryFee);
		tax1Layout = v.findViewById(R.id.layoutTax1);
		tax2Layout = v.findViewById(R.id.layoutTax2);
		tax3Layout = v.findViewById(R.id.layoutTax3);
		roundingLayout = v.findViewById(R.id.layoutRounding);
		minimumChargeLayout = v.findViewById(R.id.layoutMinimumCharge);
		processFeeLayout = v.findViewById(R.id.layoutProcessFee);
		cashDiscountLayout = v.findViewById(R.id.layoutCashDiscount);

		subtotalLayout = v.findViewById(R.id.llSubtotal);
		orderDetailLayout = v.findViewById(R.id.ll_order_detail);
		subTotalText = v.findViewById(R.id.tvSubTotal);
		quantityText = v.findViewById(R.id.tvQuantity);
		tableNumberText = v.findViewById(R.id.tvTableNumber);

		discountNameText = v.findViewById(R.id.tvDiscountName);
		serviceNameText = v.findViewById(R.id.tvServiceName);
		tax1NameText = v.findViewById(R.id.tvTax1Name);
		tax2NameText = v.findViewById(R.id.tvTax2Name);
		tax3NameText = v.findViewById(R.id.tvTax3Name);
		minimumChargeText = v.findViewById(R.id.tvMinimumCharge);
		processFeeNameText = v.findViewById(R.id.tvProcessFeeName);
		processFeeText = v.findViewById(R.id.tvProcessFee);
		cashDiscountText = v.findViewById(R.id.tvCashDiscount);

		discountText = v.findViewById(R.id.tvDiscount);
		serviceText = v.findViewById(R.id.tvService);
		deliveryFeeText = v.findViewById(R.id.tvDeliveryFee);
		tax1Text = v.findViewById(R.id.tvTax1);
		tax2Text = v.findViewById(R.id.tvTax2);
		tax3Text = v.findViewById(R.id.tvTax3);
		roundingText = v.findViewById(R.id.tvRounding);
		totalText = v.findViewById(R.id.tvTotal);
		summaryLayout = v.findViewById(R.id.layoutSummary);
		totalSummaryLayout = v.findViewById(R.id.layoutTotalSummary);

		hideInfoImage = (ImageView) v.findViewById(R.id.imgBtHide);
		hideInfoImage.setOnClickListener(this);

		// With flag 17 off, both the summary and its hide toggle are hidden when the view is
		// created.
		if (!FeatureFlags.isEnabled(activity.getOrderType(), 17)) {
			summaryLayout.setVisibility(View.GONE);
			hideInfoImage.setVisibility(View.GONE);
		}
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume rebuilds the list, the selection and the summary from the activity's current
		// lines.
		refreshView();
	}

	public void saveOrder() {
		// Unlike the payment button, this sets the lines on the fragment's own order, not on a
		// copy.
		order.setOrderItems(activity.getOrderItems());
		ActivityNavigator.navigateToPayment(activity, order);
	}

	public void resetSelection() {
		selectedItem = null;
		// -1 clears the adapter's selected position, so an adapter must already exist.
		adapter.setSelectedPosition(-1);
		menuLayout.setVisibility(View.GONE);
		orderDetailLayout.setVisibility(View.VISIBLE);
		if (sendButton != null) {
			// The send button shows only when flag 0 is on for this order type.
			if (FeatureFlags.isEnabled(order.getOrderType(), 0)) {
				sendButton.setVisibility(View.VISIBLE);
			} else {
				sendButton.setVisibility(View.GONE);
			}
		}

		if (paymentButton != null) {
			// The payment button shows only when the permission check passes.
			if (permissionChecker.hasPermission(1003, 1)) {
				paymentButton.setVisibility(View.VISIBLE);
			} else {
				paymentButton.setVisibility(View.GONE);
			}
		}

	}

	public void refreshOrder() {
		// A null adapter means refreshOrderList has not run yet, so nothing is refreshed.
		if (adapter != null) {
			order = activity.getOrder();
			refreshOrderList();
			refreshSummary();
			// The buttons follow the order's type (quick service given a table becomes type 1).
			initButtons();
			// Runs after initButtons so that the new panel's send and payment buttons get their
			// visibility.
			resetSelection();
		}
	}
}
