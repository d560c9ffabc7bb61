/*
 * Lists payments for the user to pick, each labelled by its method name and formatted amount; the
 * chosen payment goes to the listener given to setCallback.
 */
package dialog;

import android.content.Context;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.OrderPayment;

import java.util.List;

import app.ixvovex.dialog.BaseSelectDialog;
import common.PriceFormatter;

/** Picks one of the order's payments. */
public class OrderPaymentListDialog extends BaseSelectDialog<OrderPayment> {

    public OrderPaymentListDialog(Context context, List<OrderPayment> payments) {
        super(context, payments);
    }

    public void setCallback(OnSelectListener<OrderPayment> callback) {
        setOnItemSelectListener(callback);
    }

    @Override
    protected String getLabel(OrderPayment payment) {
        // Currency sign, position and decimal places are read from the company for each label, so
        // they follow its current settings; a label is the method name, two spaces, then the
        // formatted amount.
        Company company = POSApp.getInstance().getCompany();
        return payment.getPaymentMethodName() + "  " + new PriceFormatter(company.getCurrencySign(),
                company.getCurrencyPosition(), company.getDecimalPlace()).format(payment.getAmount());
    }
}
