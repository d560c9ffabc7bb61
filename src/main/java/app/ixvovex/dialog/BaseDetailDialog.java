package app.ixvovex.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.pos.bean.OrderItem;

import java.util.List;

/** Base of the dialogs that tick order lines; OK hands the result to the listener. */
public abstract class BaseDetailDialog<T> {

    /** Gets the value a dialog produced. */
    public interface OnResultListener<T> {
        void onResult(T value);
    }

    public interface OnSelectListener<T> {
        void onSelect(T result);
    }

    protected final Context context;
    protected final List<OrderItem> lines;
    protected final boolean[] checked;
    private OnSelectListener<T> listener;

    protected BaseDetailDialog(Context context, List<OrderItem> lines) {
        this.context = context;
        this.lines = lines;
        checked = new boolean[lines.size()];
    }

    protected abstract int getTitle();

    /** The result of the ticks. */
    protected abstract T getResult();

    public void setOnSelectListener(OnSelectListener<T> listener) {
        this.listener = listener;
    }

    public void show() {
        String[] labels = new String[lines.size()];
        for (int i = 0; i < labels.length; i++) {
            OrderItem line = lines.get(i);
            labels[i] = util.NumberFormatter.format(line.getQty(), 0) + " x " + line.getItemName();
        }
        new AlertDialog.Builder(context).setTitle(getTitle())
                .setMultiChoiceItems(labels, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (listener != null) {
                        listener.onSelect(getResult());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
