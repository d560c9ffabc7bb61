/*
 * Scans the items in list order and returns the first one whose first, second or third barcode
 * equals the given text exactly.
 */
package helper;

import com.dormevo.pos.bean.Item;

import java.util.List;

/** Looks items up by barcode. */
public class ItemFinder {

    /** The item with the barcode in its first, second or third barcode; null when none has it. */
    public static Item findByBarcode(List<Item> items, String barcode) {
        // Calling equals on the argument lets null item barcodes simply fail to match. A null
        // barcode throws as soon as the list holds an item.
        for (Item item : items) {
            if (barcode.equals(item.getBarCode1()) || barcode.equals(item.getBarCode2())
                    || barcode.equals(item.getBarCode3())) {
                return item;
            }
        }
        return null;
    }
}
