/*
 * Holds the order and its lines until run, which renders them with the app-wide receipt printer
 * setting and sends the result through a new PrinterService.
 */
package printjob;

import android.content.Context;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.List;

import service.PrinterService;

/** Prints the order's receipt (the bill) on the receipt printer. */
public class ReceiptJob {

    private final Context context;
    private final Order order;
    private final List<OrderItem> items;

    public ReceiptJob(Context context, Order order, List<OrderItem> items, int copies, boolean reprint) {
        this.context = context;
        this.order = order;
        this.items = items;
    }

    public void run() {
        // The printer setting is read when run is called, so a setting changed after construction
        // is the one used.
        POSPrinterSetting printer = POSApp.getInstance().getPrinterSetting();
        PrinterService printers = new PrinterService(context);
        printers.print(printer, PrinterService.render(context, printer, order, items));
    }
}
