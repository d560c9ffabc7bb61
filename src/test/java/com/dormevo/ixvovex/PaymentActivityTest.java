package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.POSPrinterSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import service.PrinterService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp")
public class PaymentActivityTest extends ScreenTestBase {

    private Process printer;

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.destroy();
        }
    }

    @Test
    public void cashPaymentWithChangeStoresOrderPaidAndPrintsReceipt() throws Exception {
        File folder = Files.createTempDirectory("printer").toFile();
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        POSPrinterSetting setting = new PrinterService(POSApp.getInstance()).getPrinter(1, 1);
        setting.setIp("127.0.0.1");
        setting.setPort(Integer.parseInt(line.replace("listening ", "")));
        setting.setEnable(true);
        new PrinterService(POSApp.getInstance()).savePrinter(setting);

        Order order = OpOrderPaymentActivityTest.storedOrder();
        Intent intent = new Intent(POSApp.getInstance(), PaymentActivity.class).putExtra("bundleOrder", (Parcelable) order);
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().visible().get();
        idle();
        assertEquals("$7.00", text(activity.getWindow().getDecorView(), R.id.tvTotal));

        ViewGroup methods = activity.findViewById(R.id.paymentMethodLayout);
        for (int i = 0; i < methods.getChildCount(); i++) {
            TextView view = methods.getChildAt(i).findViewById(R.id.btnPaymentMethod);
            if (view.getText().toString().equals("Cash")) {
                view.performClick();
            }
        }
        for (int id : new int[] {R.id.number1, R.id.number0}) {
            activity.findViewById(id).performClick();
        }
        idle();
        assertEquals("$3.00", text(activity.getWindow().getDecorView(), R.id.tvChange));
        activity.findViewById(R.id.btnPay).performClick();
        idle();

        String id = " FROM orders WHERE id = " + order.getId();
        assertEquals(1, (int) number("SELECT status" + id));
        assertEquals(1, (int) number("SELECT end_time IS NOT NULL" + id));
        assertEquals(3, number("SELECT change_amt FROM order_payment WHERE payment_name = 'Cash'"), 0.001);
        assertEquals(1, OpOrderPaymentActivityTest.prints(folder, 1));
        assertTrue(activity.isFinishing());
    }
}
