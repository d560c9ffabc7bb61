/*
 * Gives the payment screens one place to ask about the session. Rights, printers, gateways and
 * table groups are passed straight through to the POSApp singleton. Payment methods are built from
 * a string array paired with METHOD_TYPES by position. Surcharges are read from the service_fee
 * table on each call. Nothing is cached, so each call reflects the session and database at that
 * moment.
 */
package app.settings;

import android.content.Context;
import android.database.Cursor;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.PaymentMethod;
import com.dormevo.pos.bean.ServiceFee;

import java.util.ArrayList;
import java.util.List;

/**
 * What the payment screens ask of the session: the user's role rights, the receipt printer, the
 * payment methods and the surcharges.
 */
public class PaymentPermissions {

    /** Types of the methods of R.array.paymentMethods: cash, card, gift card, other, prepaid. */
    private static final int[] METHOD_TYPES = {0, 1, 4, 3, 5};

    /**
     * Used only to read the R.array.paymentMethods strings in getPaymentMethods.
     */
    private final Context context;

    public PaymentPermissions(Context context) {
        this.context = context;
    }

    public boolean hasPermission(int module, int bit) {
        return POSApp.getInstance().hasPermission(module, bit);
    }

    /**
     * Gives the same answer as hasPermission for the same module and bit.
     */
    public boolean isEnabled(int module, int bit) {
        return hasPermission(module, bit);
    }

    /** A role right (function code) the user's role does not hold. */
    public boolean isFunctionDisabled(int code) {
        // Gives the same answer as isRestricted below for the same code.
        return POSApp.getInstance().isRestricted(code);
    }

    public POSPrinterSetting getPrinterSetting() {
        return POSApp.getInstance().getPrinterSetting();
    }

    public boolean isRestricted(int code) {
        return POSApp.getInstance().isRestricted(code);
    }

    public List<com.dormevo.pos.bean.PaymentGateway> getPaymentGateways() {
        return POSApp.getInstance().getPaymentGateways();
    }

    public com.dormevo.pos.bean.PaymentGateway getDefaultPaymentGateway() {
        return POSApp.getInstance().getDefaultPaymentGateway();
    }

    public List<com.dormevo.pos.bean.TableGroup> getTableGroups() {
        return POSApp.getInstance().getTableGroups();
    }

    public int getSelectedTableGroupIndex() {
        return POSApp.getInstance().getSelectedTableGroupIndex();
    }

    public void setSelectedTableGroupIndex(int index) {
        POSApp.getInstance().setSelectedTableGroupIndex(index);
    }

    /** The enabled kitchen printers. */
    public List<POSPrinterSetting> getPrinters() {
        return POSApp.getInstance().getPrinters();
    }

    /** The methods by name; cash is the default and opens the drawer. Gift cards pay their own way. */
    public List<PaymentMethod> getPaymentMethods() {
        // Entry i of this array is paired with METHOD_TYPES[i], so the array must not be longer
        // than METHOD_TYPES.
        String[] names = context.getResources().getStringArray(R.array.paymentMethods);
        List<PaymentMethod> methods = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Gift cards (type 4) are left out. Ids stay position plus one, so five names give ids
            // 1, 2, 4 and 5, and the gift card's id 3 is simply absent.
            if (METHOD_TYPES[i] != 4) {
                methods.add(new PaymentMethod(i + 1, names[i], METHOD_TYPES[i], i == 0, i == 0, true));
            }
        }
        return methods;
    }

    /** The surcharges of the service_fee table. */
    public List<ServiceFee> getServiceFees() {
        List<ServiceFee> fees = new ArrayList<>();
        // try-with-resources closes the cursor even if a row read throws. Rows come back in id
        // order, and an empty table gives an empty list.
        try (Cursor c = POSApp.getInstance().getDatabase().getReadableDatabase()
                .rawQuery("SELECT name, amount, percentage FROM service_fee ORDER BY id", null)) {
            while (c.moveToNext()) {
                ServiceFee fee = new ServiceFee(c.getString(0));
                fee.setAmount(c.getDouble(1));
                // The percentage column is read as an int; any nonzero value marks the fee as a
                // percentage.
                fee.setPercentage(c.getInt(2) != 0);
                fees.add(fee);
            }
        }
        return fees;
    }
}
