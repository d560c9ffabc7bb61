/*
 * Settings live one row per printer slot in the printer table, keyed by slot id. getPrinter reads
 * a row or builds a default for the slot, savePrinter overwrites the whole row, and saveLayout
 * wraps savePrinter so the stored Enabled flag stays as it was. A print goes through render and
 * then print, which encodes on the caller's thread and queues the send on one shared background
 * thread. send chooses USB or a TCP socket from the printer type. A failed send lands on the app's
 * failed-jobs list, which getFailedJobs copies and retry drains.
 */
package service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dormevo.ixvovex.SettingPrinterActivity;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.PrintJob;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.print.receipt.KitchenReceipt;
import app.print.receipt.OrderItemReceipt;
import app.print.receipt.ReceiptRenderer;
import printer.EscPos;

/**
 * Keeps the printers' settings in the database and prints: a printout is rendered by the receipt
 * classes, turned into ESC/POS bytes and sent over the printer's connection, a socket to its
 * address and port for a LAN printer, the USB device it was attached as for a USB printer. Sending
 * runs off the main thread; its outcome is shown as a toast.
 */
public class PrinterService {

    /**
     * Static and single-threaded, so sends from every PrinterService run one after another in
     * queue order and two jobs never interleave on a printer.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    /**
     * Serves both as the socket connect timeout and as the timeout of each USB bulk-transfer
     * chunk.
     */
    private static final int TIMEOUT_MS = 5000;

    /** Columns of the printer table, one for each field of POSPrinterSetting. */
    public static final String COLUMNS = "id INTEGER PRIMARY KEY, printType INTEGER, printerType INTEGER, printerName TEXT, usbName TEXT, ip TEXT, port INTEGER, lang TEXT, fontSize INTEGER, printNum INTEGER, marginTop INTEGER, marginBottom INTEGER, marginLeft INTEGER, marginRight INTEGER, header TEXT, footer TEXT, logoName TEXT, bottomImageName TEXT, paperWidth INTEGER, paperHeight INTEGER, enable INTEGER, enableBeep INTEGER, enableDrawer INTEGER, rasterImage INTEGER, labelFormat INTEGER, allWifiEnable INTEGER, commInitial TEXT, commCut TEXT, commDrawer TEXT, commBeep TEXT, displayTableName INTEGER, displayGuestNumber INTEGER, displayOrderNumber INTEGER, enableTipGuide INTEGER, displayInvoiceNumber INTEGER, displayStaffName INTEGER, displayOrderTime INTEGER, displayTaxNumber INTEGER, displayCustomer INTEGER, displayBarCode INTEGER, displayItemZeroPrice INTEGER, displayKitchenNote INTEGER, displaySequence INTEGER, displayItemQty INTEGER, displayTotalQty INTEGER, displaySinglePrice INTEGER, displayQtyBeforeItem INTEGER, displayCustomerName INTEGER, displayCustomerDetail INTEGER, displayKitchenAmount INTEGER, displayBothNames INTEGER, printSeparate INTEGER";

    /**
     * Used for resources, the USB manager, toasts and the failure broadcast; print's queued work
     * keeps using it after print returns.
     */
    private final Context context;
    private final SQLiteDatabase db;

    public PrinterService(Context context) {
        this.context = context;
        db = PosDatabase.getInstance(context).getWritableDatabase();
    }

    /**
     * The printer in a slot; a slot never saved gives a new disabled printer of the given role,
     * on the LAN, with 72 mm paper.
     */
    public POSPrinterSetting getPrinter(int id, int printType) {
        // Asks for every column of the slot's row, which read picks by position;
        // try-with-resources closes the cursor on the early return too.
        try (Cursor c = db.query("printer", null, "id = ?", new String[] {String.valueOf(id)}, null, null, null)) {
            if (c.moveToFirst()) {
                return read(c);
            }
        }
        // No saved row: every field not set below keeps POSPrinterSetting's own default, and
        // nothing is written until savePrinter is called.
        POSPrinterSetting s = new POSPrinterSetting();
        s.setId(id);
        s.setPrintType(printType);
        // Role 4 gets printer type 20 and every other role gets 10; neither is one of send's USB
        // types, so a new printer sends over a socket.
        s.setPrinterType(printType == 4 ? 20 : 10);
        s.setPrinterName(defaultName(id, printType));
        return s;
    }

    /**
     * Slots 21 to 25 are numbered kitchen printers, so id 23 gives the kitchen name with 3. Slot
     * 26 is the bar printer, and 201 and 202 are wristband printers 1 and 2. Any other slot takes
     * the entry at index printType of printerRoleNames, or an empty name when the array is
     * shorter.
     */
    private String defaultName(int id, int printType) {
        if (id >= 21 && id <= 25) {
            return context.getString(R.string.printerNameKitchen, id - 20);
        } else if (id == 26) {
            return context.getString(R.string.printerNameBar);
        } else if (id == 201 || id == 202) {
            return context.getString(R.string.printerNameWristband, id - 200);
        }
        String[] names = context.getResources().getStringArray(R.array.printerRoleNames);
        return printType < names.length ? names[printType] : "";
    }

    /**
     * Stores a layout screen's edits. The Enabled switch keeps its stored value: only the connection
     * screen stores it, behind its add-on check.
     */
    public void saveLayout(POSPrinterSetting s) {
        // Holds the caller's value so it can be put back on the object after the save.
        boolean enable = s.isEnable();
        // Takes the stored flag, or the slot default's flag when nothing is saved yet.
        s.setEnable(getPrinter(s.getId(), s.getPrintType()).isEnable());
        savePrinter(s);
        // The screen's object again shows what the user set, while the row keeps the old value.
        s.setEnable(enable);
    }

    /**
     * Writes every field under its column name, booleans as 1 or 0. CONFLICT_REPLACE removes any
     * row with the same id before inserting, so each save is a full overwrite. A new field needs a
     * put here, a column in COLUMNS and a read in read, or it is never stored.
     */
    public void savePrinter(POSPrinterSetting s) {
        ContentValues v = new ContentValues();
        v.put("id", s.getId());
        v.put("printType", s.getPrintType());
        v.put("printerType", s.getPrinterType());
        v.put("printerName", s.getPrinterName());
        v.put("usbName", s.getUsbName());
        v.put("ip", s.getIp());
        v.put("port", s.getPort());
        v.put("lang", s.getLang());
        v.put("fontSize", s.getFontSize());
        v.put("printNum", s.getPrintNum());
        v.put("marginTop", s.getMarginTop());
        v.put("marginBottom", s.getMarginBottom());
        v.put("marginLeft", s.getMarginLeft());
        v.put("marginRight", s.getMarginRight());
        v.put("header", s.getHeader());
        v.put("footer", s.getFooter());
        v.put("logoName", s.getLogoName());
        v.put("bottomImageName", s.getBottomImageName());
        v.put("paperWidth", s.getPaperWidth());
        v.put("paperHeight", s.getPaperHeight());
        v.put("enable", s.isEnable() ? 1 : 0);
        v.put("enableBeep", s.isEnableBeep() ? 1 : 0);
        v.put("enableDrawer", s.isEnableDrawer() ? 1 : 0);
        v.put("rasterImage", s.isRasterImage() ? 1 : 0);
        v.put("labelFormat", s.isLabelFormat() ? 1 : 0);
        v.put("allWifiEnable", s.isAllWifiEnable() ? 1 : 0);
        v.put("commInitial", s.getCommInitial());
        v.put("commCut", s.getCommCut());
        v.put("commDrawer", s.getCommDrawer());
        v.put("commBeep", s.getCommBeep());
        v.put("displayTableName", s.isDisplayTableName() ? 1 : 0);
        v.put("displayGuestNumber", s.isDisplayGuestNumber() ? 1 : 0);
        v.put("displayOrderNumber", s.isDisplayOrderNumber() ? 1 : 0);
        v.put("enableTipGuide", s.isEnableTipGuide() ? 1 : 0);
        v.put("displayInvoiceNumber", s.isDisplayInvoiceNumber() ? 1 : 0);
        v.put("displayStaffName", s.isDisplayStaffName() ? 1 : 0);
        v.put("displayOrderTime", s.isDisplayOrderTime() ? 1 : 0);
        v.put("displayTaxNumber", s.isDisplayTaxNumber() ? 1 : 0);
        v.put("displayCustomer", s.isDisplayCustomer() ? 1 : 0);
        v.put("displayBarCode", s.isDisplayBarCode() ? 1 : 0);
        v.put("displayItemZeroPrice", s.isDisplayItemZeroPrice() ? 1 : 0);
        v.put("displayKitchenNote", s.isDisplayKitchenNote() ? 1 : 0);
        v.put("displaySequence", s.isDisplaySequence() ? 1 : 0);
        v.put("displayItemQty", s.isDisplayItemQty() ? 1 : 0);
        v.put("displayTotalQty", s.isDisplayTotalQty() ? 1 : 0);
        v.put("displaySinglePrice", s.isDisplaySinglePrice() ? 1 : 0);
        v.put("displayQtyBeforeItem", s.isDisplayQtyBeforeItem() ? 1 : 0);
        v.put("displayCustomerName", s.isDisplayCustomerName() ? 1 : 0);
        v.put("displayCustomerDetail", s.isDisplayCustomerDetail() ? 1 : 0);
        v.put("displayKitchenAmount", s.isDisplayKitchenAmount() ? 1 : 0);
        v.put("displayBothNames", s.isDisplayBothNames() ? 1 : 0);
        v.put("printSeparate", s.isPrintSeparate() ? 1 : 0);
        db.insertWithOnConflict("printer", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Reads columns by position 0 to 51, the order of COLUMNS, so the query must return all
     * columns in table order, as getPrinter's null projection does; any non-zero integer becomes
     * true.
     */
    private static POSPrinterSetting read(Cursor c) {
        POSPrinterSetting s = new POSPrinterSetting();
        s.setId(c.getInt(0));
        s.setPrintType(c.getInt(1));
        s.setPrinterType(c.getInt(2));
        s.setPrinterName(c.getString(3));
        s.setUsbName(c.getString(4));
        s.setIp(c.getString(5));
        s.setPort(c.getInt(6));
        s.setLang(c.getString(7));
        s.setFontSize(c.getInt(8));
        s.setPrintNum(c.getInt(9));
        s.setMarginTop(c.getInt(10));
        s.setMarginBottom(c.getInt(11));
        s.setMarginLeft(c.getInt(12));
        s.setMarginRight(c.getInt(13));
        s.setHeader(c.getString(14));
        s.setFooter(c.getString(15));
        s.setLogoName(c.getString(16));
        s.setBottomImageName(c.getString(17));
        s.setPaperWidth(c.getInt(18));
        s.setPaperHeight(c.getInt(19));
        s.setEnable(c.getInt(20) != 0);
        s.setEnableBeep(c.getInt(21) != 0);
        s.setEnableDrawer(c.getInt(22) != 0);
        s.setRasterImage(c.getInt(23) != 0);
        s.setLabelFormat(c.getInt(24) != 0);
        s.setAllWifiEnable(c.getInt(25) != 0);
        s.setCommInitial(c.getString(26));
        s.setCommCut(c.getString(27));
        s.setCommDrawer(c.getString(28));
        s.setCommBeep(c.getString(29));
        s.setDisplayTableName(c.getInt(30) != 0);
        s.setDisplayGuestNumber(c.getInt(31) != 0);
        s.setDisplayOrderNumber(c.getInt(32) != 0);
        s.setEnableTipGuide(c.getInt(33) != 0);
        s.setDisplayInvoiceNumber(c.getInt(34) != 0);
        s.setDisplayStaffName(c.getInt(35) != 0);
        s.setDisplayOrderTime(c.getInt(36) != 0);
        s.setDisplayTaxNumber(c.getInt(37) != 0);
        s.setDisplayCustomer(c.getInt(38) != 0);
        s.setDisplayBarCode(c.getInt(39) != 0);
        s.setDisplayItemZeroPrice(c.getInt(40) != 0);
        s.setDisplayKitchenNote(c.getInt(41) != 0);
        s.setDisplaySequence(c.getInt(42) != 0);
        s.setDisplayItemQty(c.getInt(43) != 0);
        s.setDisplayTotalQty(c.getInt(44) != 0);
        s.setDisplaySinglePrice(c.getInt(45) != 0);
        s.setDisplayQtyBeforeItem(c.getInt(46) != 0);
        s.setDisplayCustomerName(c.getInt(47) != 0);
        s.setDisplayCustomerDetail(c.getInt(48) != 0);
        s.setDisplayKitchenAmount(c.getInt(49) != 0);
        s.setDisplayBothNames(c.getInt(50) != 0);
        s.setPrintSeparate(c.getInt(51) != 0);
        return s;
    }

    /** Prints the order on the printer as it is set up on its settings screen. */
    public void testPrint(SettingPrinterActivity activity, POSPrinterSetting setting, Order order, List<OrderItem> items) {
        // Renders with the setting exactly as passed, not as stored, and sends through the same
        // queue as every print, so the outcome also appears as a toast.
        print(setting, render(activity, setting, order, items));
    }

    /**
     * The printout of an order for a printer's role: a label for the label printer (2), a kitchen
     * ticket for the kitchen, order, pickup and wristband printers (4, 7, 8, 9), else the receipt.
     */
    public static Bitmap render(Context context, POSPrinterSetting setting, Order order, List<OrderItem> items) {
        switch (setting.getPrintType()) {
            case 2:
                // A label printer renders only the first item, passing 1 and the item count along,
                // so the list must hold at least one item or get(0) throws.
                return OrderItemReceipt.render(context, order, items.get(0), setting, 1, items.size());
            case 4:
            case 7:
            case 8:
            case 9:
                return KitchenReceipt.render(context, order, items, setting);
            default:
                return ReceiptRenderer.createReceiptBitmap(context, order, items, setting, false);
        }
    }

    /** Sends the image, as many copies as the printer is set to print. */
    public void print(POSPrinterSetting setting, Bitmap image) {
        // Encoded once; the same bytes serve every copy and the failed job.
        byte[] bytes = EscPos.encode(setting, image);
        // Toasts have to be shown on the main thread, so the result is posted to a handler on the
        // main looper.
        Handler main = new Handler(Looper.getMainLooper());
        SENDER.execute(() -> {
            int message = R.string.msgPrintSent;
            try {
                // Prints at least one copy: a count of 0 or less still prints once, and a count of
                // 3 prints three times. Each copy opens its own connection through send.
                for (int i = 0; i < Math.max(1, setting.getPrintNum()); i++) {
                    send(setting, bytes);
                }
            } catch (IOException e) {
                message = R.string.msgPrintFailed;
                // Labels the job with the printer name and the exception text so a list of failed
                // jobs can show where and why.
                com.dormevo.ixvovex.POSApp.getInstance().getFailedPrintJobs().add(new PrintJob(setting, bytes, setting.getPrinterName() + ": " + e.getMessage()));
                // The broadcast is limited to this app's package.
                context.sendBroadcast(new android.content.Intent("broadcastPrinterFail").setPackage(context.getPackageName()));
            }
            // message is reassigned in the catch, and a lambda can capture only an effectively
            // final variable, hence the copy.
            int shown = message;
            main.post(() -> Toast.makeText(context, shown, Toast.LENGTH_LONG).show());
        });
    }

    public static List<PrintJob> getFailedJobs() {
        // Returns a copy, so a caller can walk it while print adds jobs to the app's list and
        // retry removes them.
        return new java.util.ArrayList<>(com.dormevo.ixvovex.POSApp.getInstance().getFailedPrintJobs());
    }

    /** Sends a failed print again; it leaves the list once its printer took it. */
    public void retry(PrintJob job) throws IOException {
        // Runs on the caller's thread and blocks for the connection or transfer; when it throws,
        // the job stays on the list for another try.
        send(job.getPrinter(), job.getData());
        com.dormevo.ixvovex.POSApp.getInstance().getFailedPrintJobs().remove(job);
    }

    public void send(POSPrinterSetting setting, byte[] bytes) throws IOException {
        // Types 11, 21 and 51 are USB printers found by device name; every other type is reached
        // at ip and port.
        int type = setting.getPrinterType();
        if (type == 11 || type == 21 || type == 51) {
            sendUsb(setting.getUsbName(), bytes);
            return;
        }
        // The socket is closed after the flush, and also when connect or write throws; connect
        // waits at most TIMEOUT_MS.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(setting.getIp(), setting.getPort()), TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            out.write(bytes);
            out.flush();
        }
    }

    private void sendUsb(String deviceName, byte[] bytes) throws IOException {
        // Finds the device by the name stored in usbName; without a granted permission it fails
        // the same way as when the device is unplugged.
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = manager.getDeviceList().get(deviceName);
        if (device == null || !manager.hasPermission(device)) {
            throw new IOException("USB printer not attached: " + deviceName);
        }
        // Uses the first bulk OUT endpoint found, scanning interfaces and then their endpoints in
        // order; the device is opened only once such an endpoint turns up.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    UsbDeviceConnection connection = manager.openDevice(device);
                    if (connection == null) {
                        throw new IOException("USB printer cannot be opened: " + deviceName);
                    }
                    try {
                        // force true takes the interface from a kernel driver bound to it.
                        connection.claimInterface(usbInterface, true);
                        // Sends in chunks of at most 16384 bytes, so 40000 bytes go as 16384,
                        // 16384 and 7232. Empty data sends nothing and counts as success.
                        for (int offset = 0; offset < bytes.length; offset += 16384) {
                            int length = Math.min(16384, bytes.length - offset);
                            // A negative return aborts the remaining chunks, and the finally block
                            // still closes the connection.
                            if (connection.bulkTransfer(endpoint, bytes, offset, length, TIMEOUT_MS) < 0) {
                                throw new IOException("USB transfer failed");
                            }
                        }
                    } finally {
                        connection.close();
                    }
                    return;
                }
            }
        }
        throw new IOException("USB device has no bulk output: " + deviceName);
    }
}
