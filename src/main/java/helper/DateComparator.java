/*
 * Sorts orders by their end time compared as text, so ascending or descending order is fixed at
 * construction.
 */
package helper;

import com.dormevo.pos.bean.Order;

import java.util.Comparator;

/** Orders by EndTime, ascending or descending. */
public class DateComparator implements Comparator<Order> {

    private final boolean asc;

    public DateComparator(boolean asc) {
        this.asc = asc;
    }

    @Override
    public int compare(Order a, Order b) {
        // A null end time becomes the empty string. It therefore sorts first when ascending and
        // last when descending. Text order matches time order only while all values share one
        // fixed-width layout.
        String x = a.getEndTime() == null ? "" : a.getEndTime();
        String y = b.getEndTime() == null ? "" : b.getEndTime();
        return asc ? x.compareTo(y) : y.compareTo(x);
    }
}
