/*
 * Drives the drawer's cash screen through CashService: each method reads or writes a period or an
 * entry and then updates the activity. The drawer is always the app's current printer setting, and
 * entries belong to a period by its id.
 */
package e2;

import com.dormevo.ixvovex.OpCashInOutActivity;
import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.CashCloseOut;
import com.dormevo.pos.bean.CashInOut;
import com.dormevo.pos.bean.POSPrinterSetting;

import datetime.DateUtil;
import service.CashService;

/** The drawer's current and past periods, its start cash and its pay in and pay out entries. */
public class CashInOutPresenter {

    private final OpCashInOutActivity view;
    private final CashService cashService;

    public CashInOutPresenter(OpCashInOutActivity view) {
        this.view = view;
        cashService = new CashService(view);
    }

    private POSPrinterSetting drawer() {
        return POSApp.getInstance().getPrinterSetting();
    }

    /** Shows the current and last periods, then each entry of the current one. */
    public void loadCashInOut() {
        CashCloseOut current = cashService.getCurrent(drawer());
        view.refreshCashCloseOuts(current, cashService.getLast(drawer().getId()));
        // Entries are added one at a time after the periods are refreshed.
        for (CashInOut entry : cashService.getCashInOuts(current.getId())) {
            view.addCashInOut(entry);
        }
    }

    /** Sets the start cash of the current period, opening it now if none is open. */
    public void startCash(double amount) {
        CashCloseOut current = cashService.getCurrent(drawer());
        // Id 0 marks a period not yet stored; only then are its start date and time set to now, so
        // an open period keeps its first start.
        if (current.getId() == 0) {
            current.setStartDate(DateUtil.getCurrentDate());
            current.setStartTime(DateUtil.getCurrentTime());
        }
        current.setStartAmount(amount);
        // The entry below takes the period's id after this save.
        cashService.save(current);
        // This entry carries only the period id and the amount, and it is built for the view
        // alone.
        CashInOut entry = new CashInOut();
        entry.setCloseOutId(current.getId());
        entry.setAmount(amount);
        view.updateCashInOut(current);
        view.refreshCashIn(entry);
    }

    /** Records cash paid in (type 1) or out (type 2) of the open period. */
    public void addCashInOut(long closeOutId, int type, double amount, String reason) {
        CashInOut entry = new CashInOut();
        entry.setCloseOutId(closeOutId);
        entry.setType(type);
        entry.setAmount(amount);
        entry.setReason(reason);
        // The time and the current user's account are stamped here, so callers give only the
        // period, type, amount and reason.
        entry.setTime(DateUtil.now());
        entry.setAccount(POSApp.getInstance().getCurrentUser().getAccount());
        cashService.addCashInOut(entry);
        view.addCashInOut(entry);
    }

    /**
     * Closed periods of the current drawer, for the history list.
     */
    public void loadCloseOuts() {
        view.showCashList(cashService.getClosed(drawer().getId()));
    }
}
