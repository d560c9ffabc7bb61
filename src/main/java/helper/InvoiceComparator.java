/*
 * Sorts orders by invoice number compared as text, so "10" comes before "9" unless the numbers
 * share a width. The direction is fixed at construction.
 */
package helper;

import com.dormevo.pos.bean.Order;

import java.util.Comparator;

/** Orders by InvoiceNum, ascending or descending. */
public class InvoiceComparator implements Comparator<Order> {

    private final boolean asc;

    public InvoiceComparator(boolean asc) {
        this.asc = asc;
    }

    @Override
    public int compare(Order a, Order b) {
        // A null invoice number counts as empty, so it sorts first when ascending and last when
        // descending.
        String x = a.getInvoiceNum() == null ? "" : a.getInvoiceNum();
        String y = b.getInvoiceNum() == null ? "" : b.getInvoiceNum();
        return asc ? x.compareTo(y) : y.compareTo(x);
    }
}
