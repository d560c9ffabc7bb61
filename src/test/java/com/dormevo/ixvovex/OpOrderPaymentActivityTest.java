package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.POSPrinterSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import service.PrinterService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp")
public class OpOrderPaymentActivityTest extends ScreenTestBase {

    private Process printer;

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.destroy();
        }
    }

    /** The receipt printer is a LAN printer stand-in; returns the folder it keeps prints in. */
    private File startPrinter() throws Exception {
        File folder = Files.createTempDirectory("printer").toFile();
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        POSPrinterSetting setting = new PrinterService(POSApp.getInstance()).getPrinter(1, 1);
        setting.setIp("127.0.0.1");
        setting.setPort(Integer.parseInt(line.replace("listening ", "")));
        setting.setEnable(true);
        new PrinterService(POSApp.getInstance()).savePrinter(setting);
        return folder;
    }

    /** A dine-in order of Cola 2 x 2.50 and Tea 2.00, stored as the order screen stores it. */
    static Order storedOrder() {
        Order order = new Order();
        order.setOrderType(0);
        order.setTableName("T1");
        order.setPersonNum(2);
        order.setId(insert("orders", "order_type", 0, "status", 0, "table_name", "T1", "person_num", 2,
                "invoice_num", "0001", "sub_total", 7.0, "amount", 7.0));
        line(order, "Cola", 2, 2.5);
        line(order, "Tea", 1, 2.0);
        order.setSubTotal(7);
        order.setAmount(7);
        return order;
    }

    static void line(Order order, String name, double qty, double price) {
        OrderItem item = new OrderItem();
        item.setItemName(name);
        item.setQty(qty);
        item.setPrice(price);
        item.setOrderId(order.getId());
        item.setId(insert("order_item", "order_id", order.getId(), "item_name", name, "qty", qty, "price", price,
                "status", 0));
        order.getOrderItems().add(item);
    }

    static ActivityController<OpOrderPaymentActivity> controller(Order order) {
        Intent intent = new Intent(POSApp.getInstance(), OpOrderPaymentActivity.class)
                .putExtra("bundleOrder", (Parcelable) order);
        ActivityController<OpOrderPaymentActivity> controller =
                Robolectric.buildActivity(OpOrderPaymentActivity.class, intent).setup().visible();
        idle();
        return controller;
    }

    static void press(OpOrderPaymentActivity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    static void method(OpOrderPaymentActivity activity, String name) {
        ViewGroup methods = activity.findViewById(R.id.paymentMethodLayout);
        for (int i = 0; i < methods.getChildCount(); i++) {
            TextView view = methods.getChildAt(i).findViewById(R.id.btnPaymentMethod);
            if (view.getText().toString().equals(name)) {
                view.performClick();
                idle();
            }
        }
    }

    @Test
    public void payByCardThenCashWithChangeStoresPaidAndPrints() throws Exception {
        File folder = startPrinter();
        Order order = storedOrder();
        OpOrderPaymentActivity activity = controller(order).get();
        assertEquals("$7.00", text(activity.getWindow().getDecorView(), R.id.tvTotal));

        press(activity, R.id.number0, R.id.btnPay);
        assertEquals(activity.getString(R.string.errorZero), ShadowToast.getTextOfLatestToast());

        method(activity, "Card");
        press(activity, R.id.number3, R.id.btnPay);
        assertEquals("$3.00", text(activity.getWindow().getDecorView(), R.id.tvPaid));
        assertEquals(0, (int) number("SELECT status FROM orders WHERE id = " + order.getId()));

        method(activity, "Cash");
        press(activity, R.id.number1, R.id.number0);
        assertEquals("$6.00", text(activity.getWindow().getDecorView(), R.id.tvChange));
        press(activity, R.id.btnPay);

        String id = " FROM orders WHERE id = " + order.getId();
        assertEquals(1, (int) number("SELECT status" + id));
        assertEquals(1, (int) number("SELECT end_time IS NOT NULL" + id));
        assertEquals(3, number("SELECT amount FROM order_payment WHERE payment_name = 'Card'"), 0.001);
        assertEquals(4, number("SELECT amount FROM order_payment WHERE payment_name = 'Cash'"), 0.001);
        assertEquals(6, number("SELECT change_amt FROM order_payment WHERE payment_name = 'Cash'"), 0.001);
        File png = new File(folder, "print-1.png");
        for (int i = 0; i < 200 && !png.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(png.exists());
        assertTrue(activity.isFinishing());
    }
}
