/*
 * Fills a form from the given discount, checks the input on Save, and passes the result to the
 * item-select listener, or reports Delete to the confirm-delete callback. onCreate reads the
 * delete flag once, so enableDelete must come before the dialog is first shown. The listener
 * behind each button must be set beforehand, since the click paths call it directly.
 */
package y1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Discount;

import k1.DialogCallbacks;
import n1.NumberUtils2;

/**
 * Edits a discount's reason, amount and percentage flag. A null discount makes Save create a new
 * one; Delete is shown only after enableDelete.
 */
public class DiscountEditDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * Save edits this object in place and hands it back, so the caller's reference sees the
     * change.
     */
    private final Discount discount;
    private boolean deleteEnabled;
    private DialogCallbacks.ItemSelectListener itemSelectListener;
    private DialogCallbacks.ConfirmDeleteCallback confirmDeleteCallback;
    private EditText reasonInput;
    private EditText amountInput;
    private CheckBox percentageBox;

    public DiscountEditDialog(Context context, Discount discount) {
        super(context);
        this.discount = discount;
    }

    public void enableDelete() {
        deleteEnabled = true;
    }

    public void setItemSelectListener(DialogCallbacks.ItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public void setConfirmDeleteCallback(DialogCallbacks.ConfirmDeleteCallback callback) {
        this.confirmDeleteCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_discount_edit);
        // The window is stretched to full width after setContentView has placed the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        reasonInput = findViewById(R.id.etReason);
        amountInput = findViewById(R.id.etAmount);
        percentageBox = findViewById(R.id.cbPercentage);
        View deleteButton = findViewById(R.id.btnDelete);
        deleteButton.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        // A new discount leaves the fields blank and the box unchecked.
        if (discount != null) {
            reasonInput.setText(discount.getReason());
            amountInput.setText(NumberUtils2.formatNumber(discount.getAmount()));
            percentageBox.setChecked(discount.isPercentage());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSave) {
            save();
        } else if (id == R.id.btnDelete) {
            // The dialog closes before the callback runs, so anything the callback shows does not
            // sit beneath it.
            dismiss();
            confirmDeleteCallback.onDelete();
        } else {
            // Any other clicked view, that is Cancel, closes the dialog without calling a
            // listener.
            dismiss();
        }
    }

    private void save() {
        String reason = reasonInput.getText().toString().trim();
        // Each failed check marks its field and returns, leaving the dialog open. Checks run in
        // order: reason, then amount, then percentage range.
        if (reason.isEmpty()) {
            reasonInput.setError(getContext().getString(R.string.errorEmpty));
            return;
        }
        double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Blank or malformed text becomes 0, which the next check rejects.
            amount = 0;
        }
        if (amount <= 0) {
            amountInput.setError(getContext().getString(R.string.errorZero));
            return;
        }
        // A percentage may be at most 100, while an amount has no upper bound: 150 fails when
        // checked and saves when unchecked.
        if (percentageBox.isChecked() && amount > 100) {
            amountInput.setError(getContext().getString(R.string.errPercentage));
            return;
        }
        // Fields are written only after every check passes, so a rejected save leaves the discount
        // unchanged.
        Discount result = discount == null ? new Discount() : discount;
        result.setReason(reason);
        result.setAmount(amount);
        result.setPercentage(percentageBox.isChecked());
        dismiss();
        itemSelectListener.onItemSelected(result);
    }
}
