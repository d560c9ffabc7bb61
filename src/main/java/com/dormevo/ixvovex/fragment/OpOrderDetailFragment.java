/*
 * Shows one order as a receipt-style screen: a header with table, server, times and customer, item
 * rows with their modifiers and discounts, a totals block with discounts, taxes, fees and amount
 * due, and payment rows with gratuity and change. onCreate reads the order from the arguments
 * under "bundleOrder" and passes it to setOrder, which keeps a clone plus the payment list.
 * onCreateView inflates the layout and binds the view fields. onActivityCreated reads whether item
 * prices include tax and then calls renderAll. The render methods fill views from these fields, so
 * onCreateView must have run before any of them.
 */
package com.dormevo.ixvovex.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderModifier;
import com.dormevo.pos.bean.OrderPayment;
import com.dormevo.ixvovex.server.R;

import app.settings.AmountCalculator;
import app.settings.OrderItemUtil;
import app.settings.OrderTotals;
import util.NumberFormatter;
import dates.DateFormatter;

import java.util.List;

/**
 * Fragment used to display order details, including order items, modifiers,
 * totals, payments etc.
 *
 */
public class OpOrderDetailFragment extends BaseOpOrderPaymentFragment {

	/**
	 * Value views for the totals block; each sits in a row that renderOrderDetails shows only when
	 * the matching amount is nonzero.
	 */
	private TextView tvMinimumCharge;
	private TextView tvServiceFee;
	private TextView tvDeliveryFee;
	private TextView tvRounding;

	/**
	 * Processing-fee label and amount inside llProcessFee, which is shown only when the order has
	 * a fee and the setting enables it.
	 */
	private TextView tvProcessName;
	private TextView tvProcessFee;

	private TextView tvCashDiscountAmount;

	/**
	 * Name and amount views for taxes added on top of prices, then the "Exclude" pairs used for
	 * the single included-tax lines when the EU layout is off.
	 */
	private TextView tvTax1Name;
	private TextView tvTax2Name;
	private TextView tvTax3Name;
	private TextView tvTax1Amount;
	private TextView tvTax2Amount;
	private TextView tvTax3Amount;
	private TextView tvTax1ExcludeName;
	private TextView tvTax1ExcludeAmount;
	private TextView tvTax2ExcludeName;
	private TextView tvTax2ExcludeAmount;
	private TextView tvTax3ExcludeName;
	private TextView tvTax3ExcludeAmount;

	/**
	 * The four columns of the EU tax table row for tax 1: the tax name, the tax amount, the tax
	 * total minus the tax amount, and the tax total. Tax 2 and tax 3 use the same pattern.
	 */
	private TextView tvTax1RateExclude;
	private TextView tvTax1NetExclude;
	private TextView tvTax1ExclExclude;
	private TextView tvTax1TotalExclude;

	private TextView tvTax2RateExclude;
	private TextView tvTax2NetExclude;
	private TextView tvTax2ExclExclude;
	private TextView tvTax2TotalExclude;

	private TextView tvTax3RateExclude;
	private TextView tvTax3NetExclude;
	private TextView tvTax3ExclExclude;
	private TextView tvTax3TotalExclude;

	private TextView tvOrderNum;
	private TextView tvSubtotal;
	private TextView tvDiscount;
	private TextView tvDiscountReason;
	private TextView tvServiceName;
	private TextView tvTotal;
	private TextView tvNote;
	private TextView tvCustomer;
	private TextView tvItemQty;
	private TextView tvTaxNum;
	private TextView tvServer;
	private TextView tvOtherTable;
	private TextView tvTable;
	private TextView tvOrderTime;
	private TextView tvInvoiceNum;
	private TextView tvPhoneNumber;
	private TextView tvArriveTime;

	/**
	 * tvSplit is always hidden by renderOrderDetails; tvAmountDue shows the order total minus the
	 * sum already paid.
	 */
	private TextView tvSplit;
	private TextView tvAmountDue;

	private LinearLayout layoutTable;
	private LinearLayout layoutCustomer;
	private LinearLayout layoutAmountDue;
	private LinearLayout llPhoneNumber;
	private LinearLayout layoutItems;
	private LinearLayout layoutPayments;
	private LinearLayout llProcessFee;
	private LinearLayout llCashDiscount;

	/**
	 * tvStatus carries the reason line for orders in status 2, 4 and 7 and is hidden for all
	 * others.
	 */
	private TextView tvStatus;
	private TextView tvTotalBeforeTax;
	private TextView tvTotalBeforeTaxAmount;

	/**
	 * Set only through setOrder, which stores o.clone() here rather than o itself;
	 * renderOrderDetails also writes customer id and name into it.
	 */
	private Order order;
	/**
	 * Taken from the order passed to setOrder, not from its clone; renderPayments iterates it and
	 * renderOrderDetails sums it for the amount due.
	 */
	private List<OrderPayment> payments;

	/**
	 * Activity inflater captured in onCreate and used for every item, modifier, discount and
	 * payment row added at runtime.
	 */
	private LayoutInflater layoutInflater;

	/**
	 * Read from appConfig in onActivityCreated before rendering; it decides whether taxes appear
	 * as added lines or as included-tax lines.
	 */
	private boolean itemPriceIncludeTax;

	/**
	 * Inflated layout root, kept so the render methods can look up by id the row containers that
	 * have no field of their own.
	 */
	private View rootView;

	/**
	 * Gives callers the customer row container, which renderOrderDetails shows only when the order
	 * has a customer name.
	 */
	public LinearLayout getCustomerLayout() {
		return layoutCustomer;
	}

	public TextView getTvCustomer() {
		return tvCustomer;
	}

	/**
	 * Stores a clone of o but takes payments from o itself. When the combine-receipt-item setting
	 * is on, it replaces the clone's item list with the result of OrderItemUtil.combineItems, so
	 * item rows and the quantity sum use the combined list. Calling this again does not redraw
	 * anything, so renderAll has to follow.
	 */
	public void setOrder(Order o) {
		this.order = o.clone();
		this.payments = o.getOrderPayments();
		if (appSettings.isCombineReceiptItem()) {
			order.setOrderItems(OrderItemUtil.combineItems(order.getOrderItems()));
		}
	}

	/**
	 * Render order items.
	 */
	public void renderItems() {
		// Cleared first so a second render rebuilds the rows instead of appending duplicates.
		layoutItems.removeAllViews();
		List<OrderItem> items = order.getOrderItems();
		for (OrderItem item : items) {
			// Inflated with attachToRoot false so layout params come from layoutItems; the row is
			// added at the end of the loop, once all its child views are filled.
			View inflate = layoutInflater.inflate(R.layout.adapter_dialog_receipt_item, layoutItems, false);
			TextView name = inflate.findViewById(R.id.valName);
			TextView quantity = inflate.findViewById(R.id.valNum);
			TextView price = inflate.findViewById(R.id.valPrice);
			TextView tvRemark = inflate.findViewById(R.id.valRemark);
			LinearLayout modifierLayout = inflate.findViewById(R.id.layoutModifier);
			String nameString, priceString;
			name.setSingleLine(false);
			double qty = item.getQty();
			// Status 1 rows show "- " as price and put the cancel reason, when present, on a
			// second name line. They also skip the reward remark, the item discount and the priced
			// modifiers below.
			if (item.getStatus() == 1) {
				priceString = "- ";
				if (TextUtils.isEmpty(item.getCancelReason())) {
					nameString = item.getItemName();
				} else {
					nameString = item.getItemName() + "\n" + item.getCancelReason();
				}
			} else if (item.getStatus() == 5) {
				nameString = item.getItemName() + "(" + getString(R.string.lbRefund) + ")";
				priceString = "-" + currencyFormatter.format(item.getPrice());
			} else {
				nameString = item.getItemName();
				if (!TextUtils.isEmpty(item.getDiscountableName())) {
					nameString = nameString + "\n" + item.getDiscountableName();
				}
				priceString = currencyFormatter.format(item.getPrice() * qty);
			}

			// A nonzero item discount replaces the price text with AmountCalculator.subtract
			// applied to price times qty and the discount, e.g. subtract(9.00, 1.00) for 4.50 × 2
			// with 1.00 off. Status 5 keeps its leading minus and status 1 keeps its dash.
			double itemDiscount = item.getDiscountAmt();
			if (itemDiscount != 0 && item.getStatus() != 1) {
				double itemTotal = item.getPrice() * item.getQty();
				double p = AmountCalculator.subtract(itemTotal, itemDiscount);
				priceString = (item.getStatus() == 5 ? "-" : "") + currencyFormatter.format(p);
			}
			quantity.setText(NumberFormatter.formatQty(qty));
			name.setText(nameString);
			price.setText(priceString);

			// Gift items not in status 1 show the reward label with the points spent, gift points
			// times qty, e.g. 10 points × qty 3 passes 30 to formatInput inside "(-…)". An empty
			// string hides the remark view.
			String rewardString = "";
			if (item.isGift() && item.getStatus() != 1) {
				rewardString = getString(R.string.lbReward) + "(-" + NumberFormatter.formatInput(item.getGiftRewardPoint() * qty) + ")";
			}
			if (!TextUtils.isEmpty(rewardString)) {
				tvRemark.setText(rewardString);
				tvRemark.setVisibility(View.VISIBLE);
			} else {
				tvRemark.setVisibility(View.GONE);
			}
			// add modifier row
			List<OrderModifier> modifiers = item.getOrderModifiers();
			// Each modifier becomes a row under the item. Status 1 items show "-" as its price;
			// others show price times qty, with a leading minus for type 2 modifiers whose price
			// is nonzero, so a free type 2 modifier shows no sign.
			if (modifiers != null && !modifiers.isEmpty()) {
				for (OrderModifier modifier : modifiers) {
					View modifierView = layoutInflater.inflate(R.layout.adapter_dialog_receipt_modifier, modifierLayout, false);
					TextView modifierName = modifierView.findViewById(R.id.valName);
					TextView modifierPrice = modifierView.findViewById(R.id.valPrice);
					String modifierPriceString;
					if (item.getStatus() == 1) {
						modifierPriceString = "-";
					} else {
						modifierPriceString = currencyFormatter.format(modifier.getPrice() * modifier.getQty());
						if (modifier.getType() == 2 && modifier.getPrice() != 0) {
							modifierPriceString = "-" + modifierPriceString;
						}
					}
					modifierName.setText("--> " + modifier.getModifierName());
					modifierPrice.setText(modifierPriceString);
					modifierLayout.addView(modifierView);
				}
			}

			// add discount row
			if (item.getDiscountAmt() != 0 && item.getStatus() != 1) {
				View discountView = layoutInflater.inflate(R.layout.adapter_dialog_receipt_modifier, modifierLayout, false);
				TextView tvName = discountView.findViewById(R.id.valName);
				double discountAmt = item.getDiscountAmt();
				tvName.setText(item.getDiscountName() + "(-" + currencyFormatter.format(discountAmt) + ")");
				modifierLayout.addView(discountView);
			}

			layoutItems.addView(inflate);
		}
	}

	/**
	 * Render order details.
	 */
	public void renderOrderDetails() {
		// Copies the attached customer's id and name onto the order, so the customer row below
		// reads getCustomerName whether the name came from a Customer or was stored on the order
		// directly.
		Customer customer = order.getCustomer();
		if (customer != null) {
			order.setCustomerId(customer.getId());
			order.setCustomerName(customer.getName());
		}
		String other;
		// Type 0 shows the table row as table name plus person count and hides the alternate line.
		// Types 1, 2, 3 and 7 hide the table row and put the table name on the alternate line,
		// where a type 1 order in status 4 shows the refund label instead. Other types leave both
		// views as the layout has them.
		switch (order.getOrderType()) {
		case 0:
			// Appending "" turns the table name into text even when it is null, giving "null"
			// rather than throwing.
			String tableName = order.getTableName() + "";
			other = ", " + order.getPersonNum() + " " + getString(R.string.lbPersonNum);
			tableName = tableName + other;
			tvTable.setText(tableName);
			tvOtherTable.setVisibility(View.GONE);
			break;
		case 1:
			layoutTable.setVisibility(View.GONE);
			tvOtherTable.setVisibility(View.VISIBLE);
			tvOtherTable.setText(order.getTableName());
			if (order.getStatus() == 4) {
				tvOtherTable.setText(getString(R.string.lbRefund));
			}
			break;
		case 2:
		case 3:
		case 7:
			layoutTable.setVisibility(View.GONE);
			tvOtherTable.setVisibility(View.VISIBLE);
			tvOtherTable.setText(order.getTableName());
			break;
		default:
			break;
		}
		// Empty invoice or order numbers hide their rows; the else branches set only the text and
		// leave the row visibility as it was.
		if (TextUtils.isEmpty(order.getInvoiceNum())) {
			rootView.findViewById(R.id.llInvoiceNum).setVisibility(View.GONE);
		} else {
			tvInvoiceNum.setText(order.getInvoiceNum());
		}
		if (TextUtils.isEmpty(order.getOrderNum())) {
			rootView.findViewById(R.id.llOrderNum).setVisibility(View.GONE);
		} else {
			tvOrderNum.setText(order.getOrderNum());
		}
		tvServer.setText(order.getWaiterName());
		// The end time is formatted with the date and time formats held by the base class.
		tvOrderTime.setText(DateFormatter.format(order.getEndTime(), dateFormat, timeFormat));
		// The tax number row needs both a nonempty number and tax enabled in the config.
		if (!TextUtils.isEmpty(appConfig.getTaxNumber()) && appConfig.isTaxEnable()) {
			rootView.findViewById(R.id.layoutTaxNum).setVisibility(View.VISIBLE);
			tvTaxNum.setText(appConfig.getTaxNumber());
		} else {
			rootView.findViewById(R.id.layoutTaxNum).setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(order.getCustomerName())) {
			layoutCustomer.setVisibility(View.VISIBLE);
			tvCustomer.setText(order.getCustomerName());
		} else {
			layoutCustomer.setVisibility(View.GONE);
		}

		// Phone Number
		boolean isMobile = order.getOrderType() == 2;
		// The phone number appears only for type 2 orders that have a phone. Types 2 and 7 always
		// show an arrive-time line.
		if (!TextUtils.isEmpty(order.getCustomerPhone()) && isMobile) {
			llPhoneNumber.setVisibility(View.VISIBLE);
			tvPhoneNumber.setText(order.getCustomerPhone());
		} else {
			llPhoneNumber.setVisibility(View.GONE);
		}
		if (order.getOrderType() == 2 || order.getOrderType() == 7) {
			String time;
			// With no stored arrive time the "now" label is shown. Otherwise the weekday of the
			// arrive date comes first, then the date and time strings joined with no separator and
			// formatted together.
			if (TextUtils.isEmpty(order.getDeliveryArriveTime())) {
				time = getString(R.string.lbNow);
			} else {
				time = DateFormatter.formatWeekday(order.getDeliveryArriveDate()) + " " +
                   DateFormatter.format(order.getDeliveryArriveDate() + "" +
                                   order.getDeliveryArriveTime(), dateFormat, timeFormat);
			}
			tvArriveTime.setVisibility(View.VISIBLE);
			tvArriveTime.setText(time);
		} else {
			tvArriveTime.setVisibility(View.GONE);
		}

		// Order Note
		if (!TextUtils.isEmpty(order.getReceiptNote())) {
			rootView.findViewById(R.id.layoutNote).setVisibility(View.VISIBLE);
			tvNote.setText(order.getReceiptNote());
		} else {
			rootView.findViewById(R.id.layoutNote).setVisibility(View.GONE);
		}

		// Total Item Quantity
		String itemQty = getString(R.string.lbPrinterItemQty) + " " +
				NumberFormatter.format(OrderItemUtil.sumQty(order.getOrderItems()), 2);
		// The label is followed by OrderItemUtil.sumQty of the items formatted to 2 places; this
		// line is hidden again below for status 2 orders.
		tvItemQty.setText(itemQty);

		if (order.getStatus() == 2) {
			tvItemQty.setVisibility(View.GONE);
		}

		// Sub total
		rootView.findViewById(R.id.layoutSubTotal).setVisibility(View.VISIBLE);
		// The subtotal row is always visible, and its amount comes from the order rather than
		// being recomputed from the item rows.
		tvSubtotal.setText(currencyFormatter.format(order.getSubTotal()));

		// Discount
		if (order.getDiscountAmt() != 0) {
			// The order discount is shown negated, so 5.00 is formatted from -5.00. Without a
			// reason, the generic discount label is used instead.
			rootView.findViewById(R.id.layoutDiscount).setVisibility(View.VISIBLE);
			tvDiscount.setText(currencyFormatter.format(-order.getDiscountAmt()));
			if (!TextUtils.isEmpty(order.getDiscountReason())) {
				String reason = String.format(getString(R.string.semicolon),
						order.getDiscountReason());
				tvDiscountReason.setText(reason);
			} else {
				tvDiscountReason.setText(getString(R.string.lbDiscountM));
			}
		} else {
			rootView.findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
		}

		// Tax 1
		if (!itemPriceIncludeTax && order.getTax1Amt() != 0) {
			// Taxes appear here as separate lines only when item prices exclude tax, and each line
			// also needs a nonzero amount; tax 2 and tax 3 below follow the same rule.
			rootView.findViewById(R.id.layoutTax1).setVisibility(View.VISIBLE);
			String tax1Name = String.format(getString(R.string.semicolon), order.getTax1Name());
			tvTax1Name.setText(tax1Name);
			tvTax1Amount.setText(currencyFormatter.format(order.getTax1Amt()));
		} else {
			rootView.findViewById(R.id.layoutTax1).setVisibility(View.GONE);
		}

		// Tax 2
		if (!itemPriceIncludeTax && order.getTax2Amt() != 0) {
			rootView.findViewById(R.id.layoutTax2).setVisibility(View.VISIBLE);
			String tax2Name = String.format(getString(R.string.semicolon), order.getTax2Name());
			tvTax2Name.setText(tax2Name);
			tvTax2Amount.setText(currencyFormatter.format(order.getTax2Amt()));
		} else {
			rootView.findViewById(R.id.layoutTax2).setVisibility(View.GONE);
		}

		// Tax 3
		if (!itemPriceIncludeTax && order.getTax3Amt() != 0) {
			rootView.findViewById(R.id.layoutTax3).setVisibility(View.VISIBLE);
			String tax3Name = String.format(getString(R.string.semicolon), order.getTax3Name());
			tvTax3Name.setText(tax3Name);
			tvTax3Amount.setText(currencyFormatter.format(order.getTax3Amt()));
		} else {
			rootView.findViewById(R.id.layoutTax3).setVisibility(View.GONE);
		}

		// Service fee
		if (order.getServiceAmt() != 0) {
			// The service fee uses its own name when one is set, otherwise the default service fee
			// label.
			rootView.findViewById(R.id.layoutServiceFee).setVisibility(View.VISIBLE);
			tvServiceFee.setText(currencyFormatter.format(order.getServiceAmt()));
			if (!TextUtils.isEmpty(order.getServiceFeeName())) {
				String name = String.format(getString(R.string.semicolon),
						order.getServiceFeeName());
				tvServiceName.setText(name);
			} else {
				tvServiceName.setText(getString(R.string.lbServiceFeeM));
			}
		} else {
			rootView.findViewById(R.id.layoutServiceFee).setVisibility(View.GONE);
		}

		// Delivery fee
		if (order.getDeliveryFee() != 0) {
			rootView.findViewById(R.id.layoutDeliveryFee).setVisibility(View.VISIBLE);
			tvDeliveryFee.setText(currencyFormatter.format(order.getDeliveryFee()));
		} else {
			rootView.findViewById(R.id.layoutDeliveryFee).setVisibility(View.GONE);
		}

		// Included taxes have two displays. With the EU layout off there is one included line per
		// nonzero tax; with it on there is a table with a header and one row per nonzero tax. Each
		// branch first hides the other branch's rows, so only one style is visible.
		if (!appSettings.isEuTaxLayout()) {
			rootView.findViewById(R.id.layoutTaxHeaderExclude).setVisibility(View.GONE);
			rootView.findViewById(R.id.layoutTax1ExcludeEU).setVisibility(View.GONE);
			rootView.findViewById(R.id.layoutTax2ExcludeEU).setVisibility(View.GONE);
			rootView.findViewById(R.id.layoutTax3ExcludeEU).setVisibility(View.GONE);

			// Tax 1
			if (itemPriceIncludeTax && order.getTax1Amt() != 0) {
				rootView.findViewById(R.id.layoutTax1Exclude).setVisibility(View.VISIBLE);
				// The name goes through two formats: msgReceiptTaxInclude around the tax name,
				// then the semicolon format around that result.
				String tax1Name = String.format(getString(R.string.msgReceiptTaxInclude), order.getTax1Name());
				tvTax1ExcludeName.setText(String.format(getString(R.string.semicolon), tax1Name));
				tvTax1ExcludeAmount.setText(currencyFormatter.format(order.getTax1Amt()));
			} else {
				rootView.findViewById(R.id.layoutTax1Exclude).setVisibility(View.GONE);
			}

			// Tax 2
			if (itemPriceIncludeTax && order.getTax2Amt() != 0) {
				rootView.findViewById(R.id.layoutTax2Exclude).setVisibility(View.VISIBLE);
				String tax2Name = String.format(getString(R.string.msgReceiptTaxInclude), order.getTax2Name());
				tvTax2ExcludeName.setText(String.format(getString(R.string.semicolon), tax2Name));
				tvTax2ExcludeAmount.setText(currencyFormatter.format(order.getTax2Amt()));
			} else {
				rootView.findViewById(R.id.layoutTax2Exclude).setVisibility(View.GONE);
			}

			// Tax 3
			if (itemPriceIncludeTax && order.getTax3Amt() != 0) {
				rootView.findViewById(R.id.layoutTax3Exclude).setVisibility(View.VISIBLE);
				String tax3Name = String.format(getString(R.string.msgReceiptTaxInclude), order.getTax3Name());
				tvTax3ExcludeName.setText(String.format(getString(R.string.semicolon), tax3Name));
				tvTax3ExcludeAmount.setText(currencyFormatter.format(order.getTax3Amt()));
			} else {
				rootView.findViewById(R.id.layoutTax3Exclude).setVisibility(View.GONE);
			}
		} else {
			rootView.findViewById(R.id.layoutTax1Exclude).setVisibility(View.GONE);
			rootView.findViewById(R.id.layoutTax2Exclude).setVisibility(View.GONE);
			rootView.findViewById(R.id.layoutTax3Exclude).setVisibility(View.GONE);

			// The table header appears when any of the three taxes is nonzero, so a single tax row
			// still gets its header.
			if (itemPriceIncludeTax && (order.getTax1Amt() != 0 || order.getTax2Amt() != 0 || order.getTax3Amt() != 0)) {
				rootView.findViewById(R.id.layoutTaxHeaderExclude).setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.layoutTaxHeaderExclude).setVisibility(View.GONE);
			}

			// For example, a tax total of 110.00 with a tax amount of 10.00 puts 10.00 in the
			// second column, subtract(110.00, 10.00) in the third and 110.00 in the fourth.
			if (itemPriceIncludeTax && order.getTax1Amt() != 0) {
				rootView.findViewById(R.id.layoutTax1ExcludeEU).setVisibility(View.VISIBLE);
				tvTax1RateExclude.setText(order.getTax1Name());
				tvTax1NetExclude.setText(currencyFormatter.format(order.getTax1Amt()));
				tvTax1ExclExclude.setText(
						currencyFormatter.format(AmountCalculator.subtract(order.getTax1TotalAmt(), order.getTax1Amt())));
				tvTax1TotalExclude.setText(currencyFormatter.format(order.getTax1TotalAmt()));
			} else {
				rootView.findViewById(R.id.layoutTax1ExcludeEU).setVisibility(View.GONE);
			}

			if (itemPriceIncludeTax && order.getTax2Amt() != 0) {
				rootView.findViewById(R.id.layoutTax2ExcludeEU).setVisibility(View.VISIBLE);
				tvTax2RateExclude.setText(order.getTax2Name());
				tvTax2NetExclude.setText(currencyFormatter.format(order.getTax2Amt()));
				tvTax2ExclExclude.setText(
						currencyFormatter.format(AmountCalculator.subtract(order.getTax2TotalAmt(), order.getTax2Amt())));
				tvTax2TotalExclude.setText(currencyFormatter.format(order.getTax2TotalAmt()));
			} else {
				rootView.findViewById(R.id.layoutTax2ExcludeEU).setVisibility(View.GONE);
			}

			if (itemPriceIncludeTax && order.getTax3Amt() != 0) {
				rootView.findViewById(R.id.layoutTax3ExcludeEU).setVisibility(View.VISIBLE);
				tvTax3RateExclude.setText(order.getTax3Name());
				tvTax3NetExclude.setText(currencyFormatter.format(order.getTax3Amt()));
				tvTax3ExclExclude.setText(
						currencyFormatter.format(AmountCalculator.subtract(order.getTax3TotalAmt(), order.getTax3Amt())));
				tvTax3TotalExclude.setText(currencyFormatter.format(order.getTax3TotalAmt()));
			} else {
				rootView.findViewById(R.id.layoutTax3ExcludeEU).setVisibility(View.GONE);
			}
		}

		// Minimum charge
		if (order.getMinimumCharge() != 0) {
			// Minimum charge and rounding follow the same rule as the fees: their rows are shown
			// only when the amount is nonzero.
			rootView.findViewById(R.id.layoutMinimumCharge).setVisibility(View.VISIBLE);
			tvMinimumCharge.setText(currencyFormatter.format(order.getMinimumCharge()));
		} else {
			rootView.findViewById(R.id.layoutMinimumCharge).setVisibility(View.GONE);
		}

		// Rounding
		if (order.getRounding() != 0) {
			rootView.findViewById(R.id.layoutRounding).setVisibility(View.VISIBLE);
			tvRounding.setText(currencyFormatter.format(order.getRounding()));
		} else {
			rootView.findViewById(R.id.layoutRounding).setVisibility(View.GONE);
		}

		// Payment Processing Fee
		if (order.getProcessFee() == 0 || !appSettings.isProcessFeeEnabled()) {
			// Hidden when the fee is zero or the processing-fee setting is off; the label text
			// comes from the setting, not from the order.
			llProcessFee.setVisibility(View.GONE);
		} else {
			String processName = String.format(getString(R.string.semicolon),
					appSettings.getProcessFeeName());
			tvProcessName.setText(processName);
			tvProcessFee.setText(currencyFormatter.format(order.getProcessFee()));
			llProcessFee.setVisibility(View.VISIBLE);
		}

		// Cash Discount
		if (order.getCashDiscount() == 0) {
			// The stored amount is shown after a "-" prefix, so a stored 2.00 reads as "-"
			// followed by its formatted text.
			llCashDiscount.setVisibility(View.GONE);
		} else {
			tvCashDiscountAmount.setText(
					"-" + currencyFormatter.format(order.getCashDiscount()));
			llCashDiscount.setVisibility(View.VISIBLE);
		}

		// Total
		tvTotal.setText(currencyFormatter.format(order.getAmount()));

		// Amount due is hidden for status 1 and 4 orders and when there are no payments. Otherwise
		// it is the total minus OrderTotals.sumPaid, e.g. a 50.00 total with 30.00 paid shows
		// subtract(50.00, 30.00).
		if (order.getStatus() == 1 || order.getStatus() == 4 || payments.isEmpty()) {
			layoutAmountDue.setVisibility(View.GONE);
		} else {
			layoutAmountDue.setVisibility(View.VISIBLE);
			double paidAmt = OrderTotals.sumPaid(payments);
			double amountDue = AmountCalculator.subtract(order.getAmount(), paidAmt);
			tvAmountDue.setText(currencyFormatter.format(amountDue));
		}
		// The split line is never shown on this screen.
		tvSplit.setVisibility(View.GONE);

		// Status
		if (order.getStatus() == 2 || order.getStatus() == 4
                                               || order.getStatus() == 7) {
			// Status 2 shows the void label and cancel reason, status 4 only the refund reason,
			// and status 7 the combined label followed by the remark.
			if (order.getStatus() == 2) {
				String statusString = String.format(getString(R.string.semicolon), getString(R.string.lbVoid)) + " " + order.getCancelReason();
				tvStatus.setText(statusString);
			} else if (order.getStatus() == 4) {
				tvStatus.setText(order.getRefundReason());
			} else {
				tvStatus.setText(String.format(getString(R.string.semicolon), getString(R.string.lbCombined)) + order.getRemark());
			}
			tvStatus.setVisibility(View.VISIBLE);
		} else {
			tvStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * Render order payments.
	 */
	public void renderPayments() {
		// Cleared first so repeated renders rebuild the list. Each payment gets one row, and one
		// extra row follows for an order-level gratuity.
		layoutPayments.removeAllViews();
		for (OrderPayment orderPay : payments) {
			View paymentView = layoutInflater.inflate(R.layout.inflate_receipt_payment, layoutPayments, false);
			TextView method = paymentView.findViewById(R.id.valName);
			TextView amount = paymentView.findViewById(R.id.valAmount);
			TextView changeName = paymentView.findViewById(R.id.valChangeName);
			TextView changeAmount = paymentView.findViewById(R.id.valChangeAmount);
			LinearLayout changeLayout = paymentView.findViewById(R.id.layoutChange);

			TextView tvGratuityName = paymentView.findViewById(R.id.tvGratuityName);
			TextView tvGratuity = paymentView.findViewById(R.id.tvGratuity);
			TextView tvGratuityNote = paymentView.findViewById(R.id.tvGratuityNote);

			method.setText(String.format(getString(R.string.semicolon), orderPay.getPaymentMethodName()));
			// The amount column includes the gratuity, e.g. 20.00 paid with a 3.00 gratuity shows
			// the formatted 23.00, while the gratuity is also listed on its own line.
			amount.setText(currencyFormatter
					.format(orderPay.getPaidAmt() + orderPay.getGratuityAmount()));

			// A zero gratuity hides both the gratuity row and its note. Otherwise the payment's
			// own gratuity name or the default label is used, and the note shows only when set.
			if (orderPay.getGratuityAmount() != 0) {
				paymentView.findViewById(R.id.layoutGratuity).setVisibility(View.VISIBLE);
				tvGratuity.setText(currencyFormatter.format(orderPay.getGratuityAmount()));
				if (!TextUtils.isEmpty(orderPay.getGratuityName())) {
					String gratuityName = String.format(getString(R.string.semicolon),
							orderPay.getGratuityName());
					tvGratuityName.setText(gratuityName);
				} else {
					tvGratuityName.setText(getString(R.string.lbGratuityM));
				}
				if (!TextUtils.isEmpty(orderPay.getGratuityNote())) {
					tvGratuityNote.setVisibility(View.VISIBLE);
					tvGratuityNote.setText(orderPay.getGratuityNote());
				} else {
					tvGratuityNote.setVisibility(View.GONE);
				}
			} else {
				paymentView.findViewById(R.id.layoutGratuity).setVisibility(View.GONE);
				tvGratuityNote.setVisibility(View.GONE);
			}

			// The change line appears only for a nonzero change amount.
			if (orderPay.getChangeAmt() != 0) {
				changeLayout.setVisibility(View.VISIBLE);
				changeName.setText(getString(R.string.lbChangeM));
				changeAmount.setText(
						currencyFormatter.format(orderPay.getChangeAmt()));
			} else {
				changeLayout.setVisibility(View.GONE);
			}

			layoutPayments.addView(paymentView);
		}

		// An order-level gratuity reuses the payment row layout with the method name, amount and
		// change views hidden, leaving only the gratuity name, amount and note. It is added after
		// all payment rows.
		if (order.getGratuityAmount() != 0) {
			View inflate = layoutInflater.inflate(R.layout.inflate_receipt_payment, layoutPayments, false);
			inflate.findViewById(R.id.valName).setVisibility(View.GONE);
			inflate.findViewById(R.id.valAmount).setVisibility(View.GONE);
			inflate.findViewById(R.id.layoutChange).setVisibility(View.GONE);

			TextView tvGratuityName = inflate.findViewById(R.id.tvGratuityName);
			TextView tvGratuity = inflate.findViewById(R.id.tvGratuity);
			TextView tvGratuityNote = inflate.findViewById(R.id.tvGratuityNote);

			inflate.findViewById(R.id.layoutGratuity).setVisibility(View.VISIBLE);
			tvGratuity.setText(currencyFormatter.format(order.getGratuityAmount()));
			if (!TextUtils.isEmpty(order.getGratuityName())) {
				String gratuityName = String.format(getString(R.string.semicolon),
						order.getGratuityName());
				tvGratuityName.setText(gratuityName);
			} else {
				tvGratuityName.setText(getString(R.string.lbGratuityM));
			}
			if (!TextUtils.isEmpty(order.getGratuityNote())) {
				tvGratuityNote.setVisibility(View.VISIBLE);
				tvGratuityNote.setText(order.getGratuityNote());
			} else {
				tvGratuityNote.setVisibility(View.GONE);
			}

			layoutPayments.addView(inflate);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        // Reads the tax flag before rendering because the tax branches in renderOrderDetails
        // depend on it; the null check skips rendering when no order was set.
        super.onActivityCreated(savedInstanceState);
	    itemPriceIncludeTax = appConfig.isItemPriceIncludeTax();
        if (order != null) {
		    renderAll();
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflater and order are set here, before onCreateView, so the render methods have
		// both by the time onActivityCreated runs; requireArguments throws when the fragment has
		// no arguments.
		layoutInflater = requireActivity().getLayoutInflater();
		setOrder(requireArguments().getParcelable("bundleOrder"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Binds every view field each time the view is created; the render methods rely on these
		// referring to the current view hierarchy.
		rootView = inflater.inflate(R.layout.fragment_op_order_detail, container, false);
		layoutTable = rootView.findViewById(R.id.layoutTable);
		tvTable = rootView.findViewById(R.id.tvTable);
		tvServer = rootView.findViewById(R.id.tvServer);
		tvOrderNum = rootView.findViewById(R.id.tvOrderNum);
		tvInvoiceNum = rootView.findViewById(R.id.tvInvoiceNum);
		tvOrderTime = rootView.findViewById(R.id.tvOrderTime);
		tvNote = rootView.findViewById(R.id.tvNote);
		tvCustomer = rootView.findViewById(R.id.tvCustomer);

		tvPhoneNumber = rootView.findViewById(R.id.tv_phone_number);
		tvArriveTime = rootView.findViewById(R.id.tv_arrive_time);
		layoutCustomer = rootView.findViewById(R.id.layoutCustomer);
		llPhoneNumber = rootView.findViewById(R.id.ll_phone_number);
		tvTaxNum = rootView.findViewById(R.id.tvTaxNum);
		tvOtherTable = rootView.findViewById(R.id.tvOtherTable);
		tvMinimumCharge = rootView.findViewById(R.id.tvMinimumCharge);
		tvSubtotal = rootView.findViewById(R.id.tvSubTotal);

		tvTax1Name = rootView.findViewById(R.id.tvTax1Name);
		tvTax2Name = rootView.findViewById(R.id.tvTax2Name);
		tvTax3Name = rootView.findViewById(R.id.tvTax3Name);
		tvTax1Amount = rootView.findViewById(R.id.tvTax1Amount);
		tvTax2Amount = rootView.findViewById(R.id.tvTax2Amount);
		tvTax3Amount = rootView.findViewById(R.id.tvTax3Amount);

		tvServiceFee = rootView.findViewById(R.id.tvServiceFee);
		tvDeliveryFee = rootView.findViewById(R.id.tvDeliveryFee);
		tvRounding = rootView.findViewById(R.id.tvRounding);
		tvDiscount = rootView.findViewById(R.id.tvDiscount);
		tvDiscountReason = rootView.findViewById(R.id.tvDiscountReason);
		tvServiceName = rootView.findViewById(R.id.tvServiceFeeName);
		tvTotal = rootView.findViewById(R.id.tvTotal);
		tvItemQty = rootView.findViewById(R.id.tvItemQty);

		tvTax1RateExclude = rootView.findViewById(R.id.tvTax1RateExclude);
		tvTax1NetExclude = rootView.findViewById(R.id.tvTax1NetExclude);
		tvTax1ExclExclude = rootView.findViewById(R.id.tvTax1ExclExclude);
		tvTax1TotalExclude = rootView.findViewById(R.id.tvTax1TotalExclude);

		tvTax2RateExclude = rootView.findViewById(R.id.tvTax2RateExclude);
		tvTax2NetExclude = rootView.findViewById(R.id.tvTax2NetExclude);
		tvTax2ExclExclude = rootView.findViewById(R.id.tvTax2ExclExclude);
		tvTax2TotalExclude = rootView.findViewById(R.id.tvTax2TotalExclude);

		tvTax3RateExclude = rootView.findViewById(R.id.tvTax3RateExclude);
		tvTax3NetExclude = rootView.findViewById(R.id.tvTax3NetExclude);
		tvTax3ExclExclude = rootView.findViewById(R.id.tvTax3ExclExclude);
		tvTax3TotalExclude = rootView.findViewById(R.id.tvTax3TotalExclude);

		tvTax1ExcludeName = rootView.findViewById(R.id.tvTax1ExcludeName);
		tvTax1ExcludeAmount = rootView.findViewById(R.id.tvTax1ExcludeAmount);
		tvTax2ExcludeName = rootView.findViewById(R.id.tvTax2ExcludeName);
		tvTax2ExcludeAmount = rootView.findViewById(R.id.tvTax2ExcludeAmount);
		tvTax3ExcludeName = rootView.findViewById(R.id.tvTax3ExcludeName);
		tvTax3ExcludeAmount = rootView.findViewById(R.id.tvTax3ExcludeAmount);

		tvSplit = rootView.findViewById(R.id.tvSplit);
		layoutAmountDue = rootView.findViewById(R.id.layoutAmountDue);
		tvAmountDue = rootView.findViewById(R.id.tvAmountDue);
		layoutItems = rootView.findViewById(R.id.layoutItems);
		layoutPayments = rootView.findViewById(R.id.layoutPayments);
		llProcessFee = rootView.findViewById(R.id.ll_process_fee);
		tvProcessName = rootView.findViewById(R.id.tv_process_name);
		tvProcessFee = rootView.findViewById(R.id.tv_process_fee);
		llCashDiscount = rootView.findViewById(R.id.ll_cash_discount);
		tvCashDiscountAmount = rootView.findViewById(R.id.tv_cash_discount_amount);

		tvStatus = rootView.findViewById(R.id.tvStatus);
		tvTotalBeforeTax = rootView.findViewById(R.id.tvTotalBeforeTax);
		tvTotalBeforeTaxAmount = rootView.findViewById(R.id.tvTotalBeforeTaxAmount);
		return rootView;
	}

	/**
	 * Fills the header and totals, then the payment rows, then the item rows. Each part writes
	 * only to its own views, so the parts can also be called alone after setOrder.
	 */
	public void renderAll() {
		renderOrderDetails();
		renderPayments();
		renderItems();
	}
}
