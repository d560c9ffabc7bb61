package dialog;

import android.content.Context;

import com.dormevo.pos.bean.OrderPayment;

import java.util.List;

import app.ixvovex.dialog.BaseSelectDialog;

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
        return payment.getPaymentMethodName() + "  " + payment.getAmount();
    }
}
