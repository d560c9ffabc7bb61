/*
 * Shows a full-width form seeded with the customer's reward points at two decimals, next to an
 * empty reason field. Save checks that a reason was entered, parses the points text and hands both
 * to the listener. Cancel and a successful Save both dismiss the dialog.
 */
package app.ixvovex.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Customer;

import util.NumberFormatter;
import util.NumberParser;

/** Asks for a customer's new reward point total and the reason for the change. */
public class RewardAdjustDialog extends AppCompatDialog implements View.OnClickListener {

    public interface RewardAdjustListener {
        void onAdjusted(double newReward, String reason);
    }

    private final EditText rewardInput;
    private final EditText reasonInput;
    private RewardAdjustListener listener;

    public RewardAdjustDialog(Activity activity, Customer customer) {
        super(activity);
        setContentView(R.layout.dialog_reward_adjust);
        // The window is stretched to the screen's width, and its height follows the form.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rewardInput = findViewById(R.id.etReward);
        reasonInput = findViewById(R.id.etReason);
        rewardInput.setText(NumberFormatter.format(customer.getRewardPoint(), 2));
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    public void setRewardAdjustListener(RewardAdjustListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSave) {
            String reason = reasonInput.getText().toString().trim();
            // A blank reason, including one of spaces alone because the text is trimmed, marks the
            // field with an error and returns before dismiss, so the dialog stays open for
            // correction.
            if (TextUtils.isEmpty(reason)) {
                reasonInput.setError(getContext().getString(R.string.errorEmpty));
                return;
            }
            // With no listener set, Save still closes the dialog, but the new total goes nowhere.
            if (listener != null) {
                listener.onAdjusted(NumberParser.parseDouble(rewardInput.getText().toString()), reason);
            }
        }
        // Reached by Cancel and by a Save that passed the reason check.
        dismiss();
    }
}
