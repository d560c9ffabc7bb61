/*
 * Feeds the cash close-out screen. It loads the drawer's current period and totals the pay-ins,
 * the pay-outs and the cash sales of a time window. Saving writes two records: the closed period,
 * and a new one that starts where it ended with the end cash as its start cash. It then finishes
 * the activity.
 */
package e2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.OpCashCloseOutActivity;
import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.CashCloseOut;

import service.CashService;

/** Totals of a drawer's period and its close-out, which opens the next period with the cash kept. */
public class CashCloseOutPresenter {

    private final OpCashCloseOutActivity view;
    private final CashService cashService;
    private final SQLiteDatabase db;

    public CashCloseOutPresenter(OpCashCloseOutActivity view) {
        this.view = view;
        cashService = new CashService(view);
        // The readable database is used only for the cash sales query below.
        db = PosDatabase.getInstance(view).getReadableDatabase();
    }

    public void loadDrawer(int drawerId) {
        // The current period is looked up by the app's printer setting.
        view.loadCloseOut(cashService.getCurrent(POSApp.getInstance().getPrinterSetting()));
    }

    /**
     * Paid in and out of the period, and its cash sales: the cash payments of the paid orders
     * (status 1) that ended in the window.
     */
    public void loadCashTotals(String startDateTime, String endDateTime, long closeOutId, int drawerId) {
        // Types 1 and 2 are the pay-in and pay-out kinds recorded on the cash screen, summed for
        // this period.
        double in = cashService.sumCashInOut(closeOutId, 1);
        double out = cashService.sumCashInOut(closeOutId, 2);
        double cash = 0;
        StringBuilder ids = new StringBuilder();
        // Cash sales are matched by payment name, taking the first configured payment method as
        // cash.
        String cashName = POSApp.getInstance().getPaymentMethods().get(0);
        // TOTAL gives 0.0 rather than null, and the grouping gives one row per order, so an order
        // with several cash payments is counted once with their sum; both window ends are
        // inclusive.
        try (Cursor c = db.rawQuery("SELECT o.id, TOTAL(p.amount) FROM orders o JOIN order_payment p ON p.order_id = o.id"
                + " WHERE o.status = 1 AND o.end_time >= ? AND o.end_time <= ? AND p.payment_name = ?"
                + " GROUP BY o.id ORDER BY o.id", new String[] {startDateTime, endDateTime, cashName})) {
            while (c.moveToNext()) {
                // Builds a comma list without a leading comma, e.g. orders 3 and 7 give "3,7"; no
                // rows give an empty string.
                ids.append(ids.length() == 0 ? "" : ",").append(c.getLong(0));
                cash += c.getDouble(1);
            }
        }
        view.setOrderIds(ids.toString());
        view.displayCashTotals(in, out, cash);
    }

    /** Stores the close-out, opens the next period with the cash kept, and closes the screen. */
    public void saveCloseOut(CashCloseOut closeOut) {
        cashService.save(closeOut);
        // The next period keeps the drawer and starts at the closed period's end date and time
        // with its end amount, e.g. ending with 200 in the drawer starts the next at 200.
        CashCloseOut next = new CashCloseOut();
        next.setDrawerId(closeOut.getDrawerId());
        next.setDrawerName(closeOut.getDrawerName());
        next.setStartDate(closeOut.getEndDate());
        next.setStartTime(closeOut.getEndTime());
        next.setStartAmount(closeOut.getEndAmount());
        cashService.save(next);
        view.finish();
    }
}
