/*
 * Shows the dialogs of the working-hours screen and passes the user's choice to the activity's
 * presenter.
 */
package helper;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.WorkTimeActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.User;

import java.util.List;

/** The dialogs of the working-hours screen. */
public class WorkTimeDialogHelper {

    private final WorkTimeActivity activity;

    public WorkTimeDialogHelper(WorkTimeActivity activity) {
        this.activity = activity;
    }

    /** Asks which user clocks in or out, then clocks that user. */
    public void showClockDialog(List<User> users) {
        // Accounts are listed in the users' order, so the tapped index picks the same user back
        // out of the list.
        String[] accounts = new String[users.size()];
        for (int i = 0; i < accounts.length; i++) {
            accounts[i] = users.get(i).getAccount();
        }
        // Cancel only closes the dialog; the presenter's clock is called only when an account is
        // tapped.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.btnClock)
                .setItems(accounts, (d, which) -> activity.getPresenter().clock(users.get(which)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
