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
import dates.DateFormatter;
import service.OrderReportService;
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

    /** The order's receipt as printed, marked as a reprint; Reprint sends it to the receipt printer. */
    private void showReceipt(Order order) {
        POSPrinterSetting setting = POSApp.getInstance().getPrinterSetting();
        Bitmap receipt = ReceiptRenderer.createReceiptBitmap(this, order,
                new OrderReportService(this).getItems(order.getId()), setting, true);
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
