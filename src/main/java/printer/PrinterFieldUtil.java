/*
 * Copies seventeen display flags of a printer setting into a new map keyed by field name, so a
 * layout screen can handle them by key instead of through separate getters.
 */
package printer;

import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.HashMap;
import java.util.Map;

/** The receipt's display fields of a printer, by key, as the receipt layout screen edits them. */
public class PrinterFieldUtil {

    public static Map<String, Boolean> getDisplayFields(POSPrinterSetting s) {
        // A new map on every call, holding boxed copies of the flags, so changing it does not
        // alter the setting.
        Map<String, Boolean> map = new HashMap<>();
        map.put("displayCustomer", s.isDisplayCustomer());
        map.put("displayTableName", s.isDisplayTableName());
        map.put("displayGuestNumber", s.isDisplayGuestNumber());
        map.put("displayInvoiceNumber", s.isDisplayInvoiceNumber());
        map.put("displayOrderNumber", s.isDisplayOrderNumber());
        map.put("displayStaffName", s.isDisplayStaffName());
        map.put("displayOrderTime", s.isDisplayOrderTime());
        map.put("displayTaxNumber", s.isDisplayTaxNumber());
        // The key is displaySequenceOrder while the getter is isDisplaySequence; readers must use
        // the key as written.
        map.put("displaySequenceOrder", s.isDisplaySequence());
        map.put("displayItemZeroPrice", s.isDisplayItemZeroPrice());
        map.put("displaySinglePrice", s.isDisplaySinglePrice());
        map.put("displayItemQty", s.isDisplayItemQty());
        map.put("displayQtyBeforeItem", s.isDisplayQtyBeforeItem());
        map.put("displayKitchenNote", s.isDisplayKitchenNote());
        map.put("displayTotalQty", s.isDisplayTotalQty());
        // This key is filled from isEnableTipGuide rather than from a display getter.
        map.put("displayTipGuide", s.isEnableTipGuide());
        map.put("displayBarcode", s.isDisplayBarCode());
        return map;
    }
}
