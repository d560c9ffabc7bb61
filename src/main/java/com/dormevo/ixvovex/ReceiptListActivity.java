package com.dormevo.ixvovex;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.ArrayList;
import java.util.List;

import app.print.receipt.ReceiptRenderer;
import data.MenuData;
import dates.DateFormatter;
import service.PrinterService;

/** The sales receipts of a period: its paid orders; tapping one shows its receipt to reprint. */
public class ReceiptListActivity extends BasePeriodActivity {

    private List<Order> orders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.titleReceiptList);
        listView.setOnItemClickListener((parent, view, position, id) -> showReceipt(orders.get(position)));
    }

    @Override
    protected void showOrders(List<Order> orders) {
        this.orders = orders;
        List<String> rows = new ArrayList<>();
        for (Order o : orders) {
            rows.add((o.getInvoiceNum() == null ? "" : o.getInvoiceNum()) + "   "
                    + DateFormatter.format(o.getEndTime(), dateFormat, timeFormat) + "   " + priceFormatter.format(o.getAmount()));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * The order's receipt as the payment printed it, marked as a reprint: the order as the order
     * screens load it, with its customer and the payments and tax names of the list; Reprint sends
     * it to the receipt printer.
     */
    private void showReceipt(Order listed) {
        POSPrinterSetting setting = POSApp.getInstance().getPrinterSetting();
        Order order = new MenuData(this).loadOrder(listed.getId());
        order.setOrderPayments(listed.getOrderPayments());
        order.setTax1Name(listed.getTax1Name());
        order.setTax2Name(listed.getTax2Name());
        order.setTax3Name(listed.getTax3Name());
        Bitmap receipt = ReceiptRenderer.createReceiptBitmap(this, order, order.getOrderItems(), setting, true);
        ImageView image = new ImageView(this);
        image.setId(R.id.ivReceipt);
        image.setAdjustViewBounds(true);
        image.setImageBitmap(receipt);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(image);
        new AlertDialog.Builder(this).setView(scroll)
                .setPositiveButton(R.string.btnReprint, (d, w) -> new PrinterService(this).print(setting, receipt))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
