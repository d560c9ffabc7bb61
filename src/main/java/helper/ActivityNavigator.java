/*
 * Static helpers that start the app's screens. Most build an Intent carrying an Order under
 * "bundleOrder", and screens that report back are started with request code 7. An add-on feature
 * is checked by asking the PackageManager for a package of that name; when it is missing, its
 * store page opens. Besides navigation, the class prints order lines on printer slots and records
 * handed-over lines in the kds_item table, which the print step reads back to skip lines already
 * there. It also lists stored batch closes from payment_settlement.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.LoginActivity;
import com.dormevo.ixvovex.OpOrderTakeActivity;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.List;

import app.settings.SettingsStore;
import datetime.DateUtil;
import service.PrinterService;

import androidx.core.content.FileProvider;

import java.io.File;

/** Starts screens and add-on checks. */
public class ActivityNavigator {

    /**
     * Whether the add-on that opens a feature is installed: its package must be on the device.
     * A feature without an add-on (null) is always there.
     */
    public static boolean isFeatureInstalled(String feature, Activity activity, Object extra) {
        // The feature string is used as a package name.
        if (feature == null) {
            return true;
        }
        try {
            // Throws NameNotFoundException when no such package is installed, which becomes false.
            activity.getPackageManager().getPackageInfo(feature, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Offers the add-on's page in the app store. */
    public static void promptInstall(Activity activity, String feature) {
        try {
            // The store app's scheme is tried first; when no app on the device handles it, the
            // same page opens over the web instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + feature)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + feature)));
        }
    }

    /** Offers the full version of the app in the app store. */
    public static void openFullVersion(Activity activity) {
        // The app's own package name selects its store page.
        promptInstall(activity, activity.getPackageName());
    }

    /** Opens a screen of an add-on when its package is installed; otherwise offers the add-on. */
    public static void openFeature(String feature, Class<?> screen, Activity activity) {
        // A null feature passes the check, so a screen without an add-on opens directly.
        if (isFeatureInstalled(feature, activity, null)) {
            activity.startActivity(new Intent(activity, screen));
        } else {
            promptInstall(activity, feature);
        }
    }

    /** The same for a screen named by its class name. */
    public static void openFeature(String feature, String screen, Activity activity) {
        if (isFeatureInstalled(feature, activity, null)) {
            // setClassName lets the screen be given as a string, so its class need not be
            // referenced here.
            activity.startActivity(new Intent().setClassName(activity, screen));
        } else {
            promptInstall(activity, feature);
        }
    }

    /** Whether the add-on of a feature is installed (the product key names it in the store). */
    public static boolean checkAccess(String feature, Context context, String productKey) {
        try {
            // Same package test as isFeatureInstalled, but for any Context and without the null
            // shortcut.
            context.getPackageManager().getPackageInfo(feature, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Offers the add-on of a feature. */
    public static void navigateToUpgrade(Context context, String feature) {
        // The context must be an Activity; any other Context fails this cast.
        promptInstall((Activity) context, feature);
    }

    /** Opens an e-mail to the given addresses with a file of the cache folder attached. */
    public static void sendEmail(Context context, String filePath, String[] to, String subject) {
        // The authority is the package name plus ".fileprovider" and must match the app's declared
        // FileProvider, and the file must lie in a folder that provider shares, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen mail app read the attachment through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, subject));
    }

    /** Back to the login screen, the screens above closed. */
    public static void navigateToLogin(Activity activity) {
        // CLEAR_TASK with NEW_TASK empties the task, so Back cannot return to the screens left
        // behind.
        activity.startActivity(new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens the order-taking screen on the order; ordered: the order was already placed. */
    public static void startOrderActivity(Activity activity, Order order, boolean ordered) {
        activity.startActivity(new Intent(activity, OpOrderTakeActivity.class)
                .putExtra("bundleOrder", (android.os.Parcelable) order).putExtra("isOrdered", ordered));
    }

    /** Opens a new order at the same table, of the same type, as the given one, on the same order screen. */
    public static void startNewOrderActivity(Activity activity, Order order, SettingsStore settings) {
        // The new Order gets only the type, table id and table name of the old one, plus the
        // settings' default person count.
        Order next = new Order();
        next.setOrderType(order.getOrderType());
        next.setTableId(order.getTableId());
        next.setTableName(order.getTableName());
        next.setPersonNum(settings.getTableDefaultPersonNumber());
        // activity.getClass() opens another instance of whichever order screen called this.
        activity.startActivity(new Intent(activity, activity.getClass()).putExtra("bundleOrder", (android.os.Parcelable) next));
    }

    /** Leaves the order-taking screen. */
    public static void exitOrder(Activity activity) {
        activity.finish();
    }

    /**
     * Prints the lines on each enabled kitchen printer (type 4): held lines stay back, and a line
     * the kitchen already has (handed to the kitchen displays) is not printed again unless it is
     * fired or released from hold. The lines printed are the kitchen's from then on.
     */
    public static void printOrderItems(Context context, Order order, List<OrderItem> lines, int printType, boolean isFire) {
        // kds_item is read to learn which lines the displays already hold.
        SQLiteDatabase db = PosDatabase.getInstance(context).getReadableDatabase();
        List<OrderItem> items = new java.util.ArrayList<>();
        List<OrderItem> handed = new java.util.ArrayList<>();
        for (OrderItem item : lines) {
            // Lines at status 0 or 1 are skipped when kds_item holds a row for that line with the
            // same status. For example, a line at status 1 stored at status 1 is skipped, while
            // one stored at status 0 is printed and handed over again. Lines at status 2 are never
            // printed. Any other status prints but is not handed over.
            if (item.getStatus() == 0 || item.getStatus() == 1) {
                try (android.database.Cursor c = db.rawQuery("SELECT 1 FROM kds_item WHERE order_item_id = ? AND status = ?",
                        new String[] {String.valueOf(item.getId()), String.valueOf(item.getStatus())})) {
                    if (c.moveToFirst()) {
                        continue;
                    }
                }
                handed.add(item);
            } else if (item.getStatus() == 2) {
                continue;
            }
            items.add(item);
        }
        // With nothing selected, neither printing nor handing over happens.
        if (items.isEmpty()) {
            return;
        }
        PrinterService printers = new PrinterService(context);
        // Slots 21 through 26 are each looked up with the given print type; every enabled one
        // prints the same ticket of the selected lines.
        for (int slot = 21; slot <= 26; slot++) {
            POSPrinterSetting printer = printers.getPrinter(slot, printType);
            if (printer.isEnable()) {
                printers.print(printer, PrinterService.render(context, printer, order, items));
            }
        }
        // Runs after printing, and only for the status 0 and 1 lines that were selected.
        syncOrderItems(context, handed);
    }

    /** The kitchen gets the order screen's lines it does not have yet: their tickets print, then they are handed over. */
    public static void printOrderItems(com.dormevo.ixvovex.OpOrderBaseActivity activity, List<OrderItem> items) {
        // Prints with type 4 and isFire false, then hands over every given line, including those
        // the print step skipped, so their kds_item rows are rewritten with the current time.
        printOrderItems(activity, activity.getOrder(), items, 4, false);
        syncOrderItems(activity, items);
    }

    /** Hands the lines to the kitchen displays: each line's row is stored afresh. */
    public static void syncOrderItems(Context context, List<OrderItem> items) {
        SQLiteDatabase db = PosDatabase.getInstance(context).getWritableDatabase();
        for (OrderItem item : items) {
            // Delete then insert keeps one row per line, with the latest status and time replacing
            // the old ones.
            db.delete("kds_item", "order_item_id = ?", new String[] {String.valueOf(item.getId())});
            ContentValues v = new ContentValues();
            v.put("order_item_id", item.getId());
            v.put("order_id", item.getOrderId());
            v.put("item_name", item.getItemName());
            v.put("qty", item.getQty());
            v.put("status", item.getStatus());
            v.put("time", DateUtil.now());
            db.insert("kds_item", null, v);
        }
    }

    /** After an order is sent: back to the table map the order screen was opened from. */
    public static void navigateToTableMap(Activity activity) {
        // Finishing the order screen returns to whatever lies below it in the task.
        exitOrder(activity);
    }

    /** After an order is sent: the main menu. */
    public static void navigateToMainMenu(Activity activity) {
        // CLEAR_TOP closes the screens above an existing main menu instead of stacking a new one;
        // the calling screen is then finished too.
        activity.startActivity(new Intent(activity, com.dormevo.ixvovex.MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        exitOrder(activity);
    }

    /** Opens the payment of the order ("bundleOrder"); the payment screen returns it with request code 7. The take-order screens pay on their own payment screen. */
    public static void navigateToPayment(Activity activity, Order order) {
        // BaseOrderActivity screens pay in PaymentActivity and all others in
        // OpOrderPaymentActivity; both are named by string.
        String screen = activity instanceof com.dormevo.ixvovex.BaseOrderActivity ? "com.dormevo.ixvovex.PaymentActivity"
                : "com.dormevo.ixvovex.OpOrderPaymentActivity";
        activity.startActivityForResult(new Intent().setClassName(activity, screen)
                .putExtra("bundleOrder", (android.os.Parcelable) order), 7);
    }

    /** An order left without lines: its screen is left. */
    public static void closeIfEmpty(Activity activity) {
        exitOrder(activity);
    }

    /** Opens the split screen on the order; its result (request 7) carries the order back. */
    public static void startSplitOrder(Activity activity, Order order) {
        activity.startActivityForResult(new Intent(activity, com.dormevo.ixvovex.OpOrderSplitActivity.class)
                .putExtra("bundleOrder", (android.os.Parcelable) order), 7);
    }

    /** The main menu of the start, over the screens left behind. */
    public static void startMainActivity(Activity activity) {
        // Like navigateToMainMenu, but the caller is not finished.
        activity.startActivity(new Intent(activity, com.dormevo.ixvovex.MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /** The paid orders (receipts). */
    public static void startOrderListActivity(Activity activity) {
        activity.startActivity(new Intent(activity, com.dormevo.ixvovex.ReceiptListActivity.class));
    }

    /** A new order on the order screen of the given type. */
    public static void startOrderActivity(Activity activity, int orderType) {
        Order order = new Order();
        order.setOrderType(orderType);
        // The order carries only its type and is marked as not yet placed.
        startOrderActivity(activity, order, false);
    }

    /** After payment: the table map, a new takeout or tab order, the receipts (refund) or the pre-orders. */
    public static void startTableActivity(Activity activity) {
        // CLEAR_TOP returns to a table list already in the stack rather than opening a second one.
        activity.startActivity(new Intent(activity, com.dormevo.ixvovex.TableListActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public static void startTakeOutActivity(Activity activity) {
        openTakeout(activity, null);
    }

    public static void startTabActivity(Activity activity) {
        openTab(activity, null);
    }

    public static void startRefundActivity(Activity activity) {
        startOrderListActivity(activity);
    }

    public static void startPreOrderActivity(Activity activity) {
        activity.startActivity(new Intent(activity, com.dormevo.ixvovex.CustomerAppPreOrderActivity.class));
    }

    /** Opens the payment screen on the order; back returns the order (request 7). */
    public static void openPayment(Activity activity, Order order) {
        activity.startActivityForResult(new Intent(activity, com.dormevo.ixvovex.OpOrderPaymentActivity.class)
                .putExtra("bundleOrder", (android.os.Parcelable) order), 7);
    }

    /** Whether the add-on of a feature is installed. */
    public static boolean isFeatureEnabled(String feature, Activity activity, Object extra) {
        return isFeatureInstalled(feature, activity, extra);
    }

    /** Offers the add-on of a feature that is not installed. */
    public static void showFeatureUpgrade(Activity activity, String feature) {
        promptInstall(activity, feature);
    }

    /** Back to the main menu: the one below is brought to the front, or a new one opens. */
    public static void navigateBack(Activity activity) {
        activity.startActivity(new Intent(activity, com.dormevo.ixvovex.MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /** Starts the app afresh from its launcher screen. */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // NEW_TASK with CLEAR_TASK starts the launcher screen in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // Closes the caller and the screens below it that share its affinity.
        activity.finishAffinity();
    }

    public static void openSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, com.dormevo.ixvovex.SettingActivity.class), requestCode);
    }

    /** Opens an order screen by its class name with a new order of the given type. */
    public static void openNewOrder(Activity activity, String screen, int orderType, String scanValue) {
        Order order = new Order();
        order.setOrderType(orderType);
        // The scan value travels inside the Order; takeout passes the shared text here, the tab
        // helpers pass null.
        order.setScanValue(scanValue);
        activity.startActivity(new Intent().setClassName(activity, screen)
                .putExtra("bundleOrder", (android.os.Parcelable) order));
    }

    /** A delivery or pickup order starts with its customer. */
    public static void openDelivery(Activity activity) {
        activity.startActivity(new Intent(activity, com.dormevo.ixvovex.OpOrderDeliveryCustomerActivity.class));
    }

    /** A new takeout order (type 1); the text's "<qty>x<name>" lines are added as items. */
    public static void openTakeout(Activity activity, String text) {
        openNewOrder(activity, "com.dormevo.ixvovex.OpOrderTakeoutActivity", 1, text);
    }

    /** A new bar tab order (type 3) on the order screen. */
    public static void openTab(Activity activity, String tabName) {
        openNewOrder(activity, "com.dormevo.ixvovex.OpOrderTakeActivity", 3, null);
    }

    /** From the table map: a new tab order (type 3) on the take-order screen. */
    public static void startTab(Activity activity, String tabName) {
        openNewOrder(activity, "com.dormevo.ixvovex.TakeOrderActivity", 3, null);
    }

    /** From the table map: a new takeout order (type 1) at the quick-service counter; a shared text's lines become items. */
    public static void startTakeOut(Activity activity, String text) {
        openNewOrder(activity, "com.dormevo.ixvovex.TakeOrderQuickServiceActivity", 1, text);
    }

    /** From the table map: a new delivery order (type 2), named Delivery as the delivery customer screen names one, on the delivery take-order screen. */
    public static void startDelivery(Activity activity) {
        Order order = new Order();
        order.setOrderType(2);
        // The table name is the Delivery label from the app's strings.
        order.setTableName(activity.getString(com.dormevo.ixvovex.server.R.string.lbDelivery));
        activity.startActivity(new Intent().setClassName(activity, "com.dormevo.ixvovex.TakeOrderDeliveryActivity")
                .putExtra("bundleOrder", (android.os.Parcelable) order));
    }

    /** After payment (9): a new takeout order at the quick-service counter, as from the table map. */
    public static void startBrowseActivity(Activity activity) {
        startTakeOut(activity, null);
    }

    /** After payment (4, retail orders): the take-order screen on a new order. */
    public static void startTakeOrderActivity(Activity activity) {
        // A blank Order with no type set, marked as not yet placed.
        startTakeOrder(activity, new Order(), false);
    }

    /** After payment (3): the paid orders. */
    public static void startHistoryActivity(Activity activity) {
        startOrderListActivity(activity);
    }

    /** After payment, with login after payment on. */
    public static void startLoginActivity(Activity activity) {
        openLogin(activity);
    }

    /** After payment (5): a new order at the quick-service counter. */
    public static void startQuickServiceActivity(Activity activity) {
        startTakeOut(activity, null);
    }

    /** The take-order screen on the order (again, as it came back from payment or split). */
    public static void startTakeOrder(Activity activity, Order order, boolean ordered) {
        // Named by string, with the same "bundleOrder" and "isOrdered" extras as
        // startOrderActivity.
        activity.startActivity(new Intent().setClassName(activity, "com.dormevo.ixvovex.TakeOrderActivity")
                .putExtra("bundleOrder", (android.os.Parcelable) order).putExtra("isOrdered", ordered));
    }

    /** The delivery take-order screen on the order; it may come back with the order (7). */
    public static void openOrderDetail(Activity activity, Order order, boolean ordered) {
        activity.startActivityForResult(new Intent().setClassName(activity, "com.dormevo.ixvovex.TakeOrderDeliveryActivity")
                .putExtra("bundleOrder", (android.os.Parcelable) order).putExtra("isOrdered", ordered), 7);
    }

    /** The open orders, one opened from the list. */
    public static void openOrder(Activity activity) {
        activity.startActivity(new Intent(activity, com.dormevo.ixvovex.OpOrderUnpaidActivity.class));
    }

    /** Refunds are made from the receipts. */
    public static void openRefund(Activity activity, String title) {
        activity.startActivity(new Intent(activity, com.dormevo.ixvovex.ReceiptListActivity.class));
    }

    public static void openCustomer(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "com.dormevo.ixvovex.OpCustomerDetailActivity"));
    }

    public static void openTaxReport(Activity activity) {
        activity.startActivity(new Intent(activity, com.dormevo.ixvovex.ReportTaxActivity.class));
    }

    public static void openVoidReport(Activity activity) {
        activity.startActivity(new Intent(activity, com.dormevo.ixvovex.ReportVoidActivity.class));
    }

    /** The database (backup) settings. */
    public static void openDatabase(Activity activity) {
        activity.startActivity(new Intent(activity, com.dormevo.ixvovex.SettingActivity.class));
    }

    /** Lists the stored terminal batch closes. */
    public static void openSettlementHistory(Activity activity) {
        // Newest batch first, by descending id. Each row reads as the time, "#" and batch number,
        // then the total, two spaces apart; for example, batch 12 totalling 250.5 shows as "<time>
        // #12  250.5".
        List<String> rows = new java.util.ArrayList<>();
        try (android.database.Cursor c = PosDatabase.getInstance(activity).getReadableDatabase().rawQuery(
                "SELECT settlement_time, batch_num, total_amt FROM payment_settlement ORDER BY id DESC", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "  #" + c.getString(1) + "  " + c.getDouble(2));
            }
        }
        // A null item listener makes the rows display-only; an empty table gives a dialog with
        // only the OK button.
        new androidx.appcompat.app.AlertDialog.Builder(activity).setItems(rows.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** The session is over: the login screen shows. */
    public static void openLogin(Activity activity) {
        // Same flags as navigateToLogin, so Back cannot return to the ended session.
        activity.startActivity(new Intent(activity, com.dormevo.ixvovex.LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static void startTaxReport(Activity activity) {
        activity.startActivity(new Intent(activity, com.dormevo.ixvovex.ReportTaxActivity.class));
    }

    /** The settings; the screen comes back with the request code. */
    public static void startSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, com.dormevo.ixvovex.SettingActivity.class), requestCode);
    }

    /** Opens the delivery or pickup order screen on the order; it may come back with the order (7). */
    public static void startOrder(Activity activity, Order order, boolean ordered) {
        // The result comes back with request code 7, as the payment and split screens' results do.
        activity.startActivityForResult(new Intent(activity, com.dormevo.ixvovex.OpOrderTakeDeliveryActivity.class)
                .putExtra("bundleOrder", (android.os.Parcelable) order).putExtra("isOrdered", ordered), 7);
    }

}
