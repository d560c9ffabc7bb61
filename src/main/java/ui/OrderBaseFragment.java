package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.OpOrderPaymentActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderPayment;

/** The order beside the pay keypad: its lines, total and payments, read from the host. */
public class OrderBaseFragment extends Fragment {

    private TextView text;
    private common.PriceFormatter formatter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        text = new TextView(inflater.getContext());
        text.setTextSize(18);
        text.setTextColor(0xFF000000);
        com.dormevo.pos.bean.Company company = com.dormevo.ixvovex.POSApp.getInstance().getCompany();
        formatter = new common.PriceFormatter(company.getCurrencySign(), company.getCurrencyPosition(),
                company.getDecimalPlace());
        text.setPadding(24, 24, 24, 24);
        reloadOrder();
        return text;
    }

    public void reloadOrder() {
        if (text == null) {
            return;
        }
        Order order = ((OpOrderPaymentActivity) requireActivity()).getOrder();
        StringBuilder s = new StringBuilder();
        for (OrderItem item : order.getOrderItems()) {
            s.append(item.getQty()).append("  ").append(item.getItemName()).append("  ")
                    .append(formatter.format(item.getPrice() * item.getQty())).append('\n');
        }
        s.append('\n').append(getString(R.string.lbTotal)).append("  ").append(formatter.format(order.getAmount())).append('\n');
        for (OrderPayment payment : order.getOrderPayments()) {
            s.append(payment.getPaymentMethodName()).append("  ").append(formatter.format(payment.getAmount())).append('\n');
        }
        text.setText(s);
    }

    public void refreshTotals() {
        reloadOrder();
    }

    public void refreshPayments() {
        reloadOrder();
    }
}
