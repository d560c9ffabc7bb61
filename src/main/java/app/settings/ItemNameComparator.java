/*
 * Compares names case-insensitively; String.valueOf turns a null name into the text null, so it
 * sorts like that word.
 */
package app.settings;

import com.dormevo.pos.bean.Item;

import java.util.Comparator;

/** Items by name, ignoring case. */
public class ItemNameComparator implements Comparator<Item> {

    @Override
    public int compare(Item a, Item b) {
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.getName()), String.valueOf(b.getName()));
    }
}
