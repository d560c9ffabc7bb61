/*
 * Sorts orders by amount using Double.compare. The flag given at construction fixes the direction
 * for the comparator's whole life. Descending swaps the two arguments, and equal amounts tie
 * either way.
 */
package helper;

import com.dormevo.pos.bean.Order;

import java.util.Comparator;

/** Orders by amount, ascending or descending. */
public class AmountComparator implements Comparator<Order> {

    private final boolean asc;

    public AmountComparator(boolean asc) {
        this.asc = asc;
    }

    @Override
    public int compare(Order a, Order b) {
        return asc ? Double.compare(a.getAmount(), b.getAmount()) : Double.compare(b.getAmount(), a.getAmount());
    }
}
