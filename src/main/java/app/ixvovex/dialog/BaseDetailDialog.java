/*
 * Holds the shared state of the detail dialogs and, for order lines, runs a tick list. The layout
 * constructor fills the app, formatter and date and time format fields for subclasses and makes
 * the window fill the screen. The lines constructor only keeps the lines and a checked array of
 * the same length. show() chooses its path by whether lines is null: either the plain dialog, or
 * an AlertDialog whose ticks are written into checked, with OK passing getResult() to the select
 * listener.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.OrderItem;

import app.settings.SettingsStore;
import common.PriceFormatter;

import java.util.List;

/**
 * Base of the detail dialogs. Made with a layout, it shows one record from that layout with the
 * app (posApp, for the user's rights), the currency and the user's date and time formats. Made with order
 * lines, it ticks lines and OK hands the result to the listener.
 */
public class BaseDetailDialog<T> extends AppCompatDialog implements View.OnClickListener {

    /** Gets the value a dialog produced. */
    public interface OnResultListener<T> {
        void onResult(T value);
    }

    /**
     * Receives what getResult() builds when OK is pressed in the tick list; with no listener set,
     * OK only closes the list.
     */
    public interface OnSelectListener<T> {
        void onSelect(T result);
    }

    protected final Context context;
    protected Resources resources;
    protected POSApp posApp;
    protected PriceFormatter currencyFormat;
    protected String dateFormat;
    protected String timeFormat;
    protected List<OrderItem> lines;
    /**
     * One flag per entry of lines, at the same index. Subclasses may preset it in their
     * constructor and read it in getResult().
     */
    protected boolean[] checked;
    private OnSelectListener<T> listener;

    public BaseDetailDialog(Context context, int layoutRes) {
        super(context);
        this.context = context;
        resources = context.getResources();
        posApp = POSApp.getInstance();
        Company company = posApp.getCompany();
        currencyFormat = new PriceFormatter(company.getCurrencySign(), company.getCurrencyPosition(), company.getDecimalPlace());
        SettingsStore settings = new SettingsStore(context);
        dateFormat = settings.getDateFormat();
        timeFormat = settings.getShortTimeFormat();
        setContentView(layoutRes);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Leaves resources, posApp, the formatter and both formats null, so subclasses made this way
     * can't use them. lines must not be null, because its size sets the length of checked.
     */
    protected BaseDetailDialog(Context context, List<OrderItem> lines) {
        super(context);
        this.context = context;
        this.lines = lines;
        checked = new boolean[lines.size()];
    }

    /** The title of the line ticking. */
    protected int getTitle() {
        // Subclasses that use the tick list override this with their own title resource.
        return 0;
    }

    /** The result of the ticks. */
    protected T getResult() {
        return null;
    }

    public void setOnSelectListener(OnSelectListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void show() {
        // Without lines the dialog shows its own content view; the tick list is used only with the
        // lines constructor.
        if (lines == null) {
            super.show();
            return;
        }
        String[] labels = new String[lines.size()];
        for (int i = 0; i < labels.length; i++) {
            OrderItem line = lines.get(i);
            labels[i] = util.NumberFormatter.format(line.getQty(), 0) + " x " + line.getItemName();
        }
        // The checked array both presets the ticks and, through the lambda, records each change,
        // so getResult() reads what the user left. Cancel keeps the changed flags but calls no
        // listener.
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
