/*
 * Holds two kinds of helpers: converting a printer setting's ten kitchen-ticket display flags to
 * and from a string-keyed map, and turning id lists into comma-separated strings, back into lists,
 * or into joined display names. toMap and save must use the same keys, so a layout screen can edit
 * the map and write it back.
 */
package app.settings;

import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.NumberParser;

/** A printer's kitchen-ticket toggles as a map by key, for the layout screens to edit. */
public class IdListSerializer {

    /** Ids as one comma-separated string, for an Intent extra. */
    public static Map<String, Boolean> toMap(POSPrinterSetting s) {
        // The keys keep their own spelling: displayBothName feeds setDisplayBothNames and
        // displayPrintSeparate feeds setPrintSeparate.
        Map<String, Boolean> map = new HashMap<>();
        map.put("displayTableName", s.isDisplayTableName());
        map.put("displayGuestNumber", s.isDisplayGuestNumber());
        map.put("displayOrderNumber", s.isDisplayOrderNumber());
        map.put("displayCustomerName", s.isDisplayCustomerName());
        map.put("displayCustomerDetail", s.isDisplayCustomerDetail());
        map.put("displayStaffName", s.isDisplayStaffName());
        map.put("displayOrderTime", s.isDisplayOrderTime());
        map.put("displayKitchenAmount", s.isDisplayKitchenAmount());
        map.put("displayBothName", s.isDisplayBothNames());
        map.put("displayPrintSeparate", s.isPrintSeparate());
        return map;
    }

    /**
     * Reads each key back without a default, so the map should hold every key that toMap writes.
     */
    public static void save(Map<String, Boolean> map, POSPrinterSetting s) {
        s.setDisplayTableName(map.get("displayTableName"));
        s.setDisplayGuestNumber(map.get("displayGuestNumber"));
        s.setDisplayOrderNumber(map.get("displayOrderNumber"));
        s.setDisplayCustomerName(map.get("displayCustomerName"));
        s.setDisplayCustomerDetail(map.get("displayCustomerDetail"));
        s.setDisplayStaffName(map.get("displayStaffName"));
        s.setDisplayOrderTime(map.get("displayOrderTime"));
        s.setDisplayKitchenAmount(map.get("displayKitchenAmount"));
        s.setDisplayBothNames(map.get("displayBothName"));
        s.setPrintSeparate(map.get("displayPrintSeparate"));
    }

    /** The names of the ids in an id list ("1,3"), joined with ", "; unknown ids are left out. */
    public static String toNames(String ids, Map<Integer, String> names) {
        // For "1,3" with names 1 Bar and 3 Grill this gives "Bar, Grill"; the separator is written
        // only between two found names.
        StringBuilder text = new StringBuilder();
        for (String id : ids.split(",")) {
            String name = names.get(NumberParser.parseInt(id));
            if (name != null) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(name);
            }
        }
        return text.toString();
    }

    /** Ids as "1,2". */
    public static String serialize(List<Long> ids) {
        // [4, 7] gives "4,7"; an empty list gives an empty string, which deserialize turns back
        // into an empty list.
        StringBuilder text = new StringBuilder();
        for (Long id : ids) {
            if (text.length() > 0) {
                text.append(",");
            }
            text.append(id);
        }
        return text.toString();
    }

    public static List<Long> deserialize(String text) {
        List<Long> ids = new ArrayList<>();
        if (text != null && !text.isEmpty()) {
            for (String id : text.split(",")) {
                // Spaces around an id are trimmed, so "4, 7" also works; a part that is not a
                // number makes parseLong throw NumberFormatException.
                ids.add(Long.parseLong(id.trim()));
            }
        }
        return ids;
    }

    /** The names of the items, joined with ", "; unknown ids are left out. */
    public static String getItemNames(List<Long> ids, Map<Long, String> names) {
        // Names follow the order of the ids, not of the map.
        StringBuilder text = new StringBuilder();
        for (Long id : ids) {
            String name = names.get(id);
            if (name != null) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(name);
            }
        }
        return text.toString();
    }
}
