/*
 * Wraps the app's shared preferences in typed getters and setters. Each one reads a fixed key and
 * falls back to a default until that key is first written. Writes go through apply, so a new value
 * is visible to later getters at once while the disk write finishes in the background.
 * getExportableSettings and saveSettings form an export and import pair: export turns the listed
 * settings and license values into text, and import turns text back into booleans, ints, floats or
 * strings so each getter finds the type it asks for. License values leave with an export but are
 * never written by an import.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import common.BasePreferences;
import util.NumberParser;
import util.ValueTypes;

public class SettingsStore extends BasePreferences {

    /**
     * Keys that getExportableSettings copies out. The list is mutable and getPrefKeys hands out
     * this same instance, so a caller that changes it changes what later exports include. Keys not
     * listed here, such as backup_model, prefKiosk or prefTakeoutName, are never exported.
     */
    private final List<String> prefKeys;
    /**
     * License keys are exported with the settings but skipped by saveSettings, so an imported map
     * never replaces the license values already stored.
     */
    private final List<String> licenseKeys;
    /**
     * Used for the default shared preferences read by the export and for the string resources that
     * supply the default tab and takeout labels.
     */
    private final Context context;

    public SettingsStore(Context context) {
        super(context);
        this.context = context;
        // Wrapped in an ArrayList because Arrays.asList alone gives a fixed-size list. The list is
        // only searched with contains, so the order of its names has no effect on the export.
        prefKeys = new ArrayList<>(Arrays.asList("prefTakeOut", "prefTakeOutRequireName", "prefTakeoutAfterCloseOrder", "prefTabRequireName",
                "prefReservation", "prefUseCashInOutPrint", "prefUseExpensePrint", "prefQuickPay", "prefItemUseBarcode", "prefBarcodeScanner",
                "prefPrintReceiptOptionRetail", "prefAutoPrintOrder", "prefKitchenFutureOrder", "prefKitchenPrintFooter", "prefPrintVoidOrderItem",
                "prefConfirmPay", "prefPartialPayPrint", "prefShowVoidOrderItem", "prefCombineReceiptItem", "prefCombineKitchenItem",
                "prefReceiptItemSort", "prefKitchenItemSort", "prefKitchenItemSortCategory", "prefOrderModifierSort", "prefKDSOrderSort", "prefKitchenItemSortLine",
                "prefTimeFormat", "prefDateFormat", "prefTableDefaultPersonNumber", "prefReservationTime", "prefSeparateItem", "prefShowItemDiscount", "prefShowSinglePrice",
                "prefIsOpenPunch", "prefUseCashInOutPrint", "prefUseHoldReason", "prefUseDeliveryCallId", "prefUseEndOfDayReport", "prefUseAutoResetOrderNum", "prefReportTaxRate",
                "prefOrderNum", "prefInvoiceNumPrefix", "prefInvoiceNumInitial", "prefInvoiceNumSuffix", "prefInvoiceNum", "prefOrderNumInitial", "showDefaultAccount",
                "prefMinimumCharge", "prefMinimumChargeType", "prefTableDefaultPersonNumber", "prefTableMaxPersonNumber", "prefChooseStaff",
                "prefCourse", "prefHold", "prefIsAutoMinimumCharge", "prefTabName", "serverMailSmtpServer", "serverMailSmtpPort", "serverMailAccount", "serverMailPassword",
                "autoMailRecipient", "autoMailEnable", "prefDelivery", "prefDeliverySearchName", "prefDeliveryDefaultName", "prefDeliveryDefaultPickup",
                "prefBarTab", "prefTabRequireName", "prefPrintReceiptOption", "prefRememberPassword", "customerAccount", "customerPassword", "isBindCustomerApp",
                "prefCombineReceiptItem", "prefUseVoidReason", "prefUseStaffSalary", "prefAutoClockOut", "prefPrintHoldItem", "prefUseInventoryMinus", "prefInventoryManageModule",
                "prefPrintReceiptOptionRetail", "prefShowKDSHistory", "prefEmailReceipt", "prefPrintCreditCardReceiptNum", "prefUseCashInOutPrint", "prefUseExpensePrint",
                "prefUseInventoryPrint", "prefTakeOutPrintSeparate"));

        // Also only searched with contains: by the export, to include these keys, and by
        // saveSettings, to skip them.
        licenseKeys = new ArrayList<>(Arrays.asList("licenseActivationKey", "licenseDeviceId", "licenseLicenseId",
                "licenseCompanyName", "licenseRemoveCount", "licenseDeviceModel", "licenseDeviceLocale", "licenseFirstInstallDate",
                "licensePeriod", "licensePaymentType", "licenseFunctionType", "licenseDbFavor", "licenseAppVersion",
                "licenseMajorVersion", "appInfo", "licenseSignedData"));
    }

    public String getCustomerDisplayIp() {
        // An empty string means no address has been stored.
        return preferences.getString("customerDisplayIp", "");
    }

    public boolean isUseCashInOutPrint() {
        return preferences.getBoolean("prefUseCashInOutPrint", true);
    }

    public String getInvoiceNumInitial() {
        // Kept as text so leading zeros survive. prefInvoiceNumInitial is on saveSettings' string
        // list, so an imported "00001" skips the number branches and stays "00001".
        return preferences.getString("prefInvoiceNumInitial", "00001");
    }

    public boolean isUseClockPrint() {
        return preferences.getBoolean("prefUseClockPrint", true);
    }

    public String getOrderNumInitial() {
        // Same handling as getInvoiceNumInitial: read as text, and kept as text on import through
        // saveSettings' string list.
        return preferences.getString("prefOrderNumInitial", "00001");
    }

    public boolean isUseDeliveryCallId() {
        return preferences.getBoolean("prefUseDeliveryCallId", false);
    }

    public int getInventoryManageModule() {
        // Stored as a string, which saveSettings keeps through its string list, and converted here
        // by NumberParser. The default text is "0".
        return NumberParser.parseInt(preferences.getString("prefInventoryManageModule", "0"));
    }

    public boolean isUseEndOfDayReport() {
        return preferences.getBoolean("prefUseEndOfDayReport", false);
    }

    public String getInvoiceNum() {
        // Empty until setInvoiceNum stores a number. clearInvoiceNum writes the empty string back,
        // so a cleared number and a never-set number read the same.
        return preferences.getString("prefInvoiceNum", "");
    }

    public boolean isUseExpensePrint() {
        return preferences.getBoolean("prefUseExpensePrint", true);
    }

    public int getItemFontSize() {
        return preferences.getInt("prefItemFontSize", 14);
    }

    public boolean isUseHoldReason() {
        return preferences.getBoolean("prefUseHoldReason", true);
    }

    public int getBackupKeepDay() {
        // Paired with setBackupKeepDay; 1 until written.
        return preferences.getInt("backupKeepDay", 1);
    }

    public boolean isUseInventoryPrint() {
        return preferences.getBoolean("prefUseInventoryPrint", false);
    }

    public float getMinimumCharge() {
        // Read with getFloat, which throws ClassCastException if the key holds an int. That is why
        // saveSettings keeps prefMinimumCharge out of its int branch.
        return preferences.getFloat("prefMinimumCharge", 0);
    }

    public boolean isUseStaffSalary() {
        return preferences.getBoolean("prefUseStaffSalary", true);
    }

    public int getMinimumChargeType() {
        // prefMinimumChargeType is on saveSettings' int list, so an imported "2" is stored with
        // putInt and read back here as 2.
        return preferences.getInt("prefMinimumChargeType", 1);
    }

    public boolean isUseVoidReason() {
        return preferences.getBoolean("prefUseVoidReason", true);
    }

    public String getOrderNum() {
        return preferences.getString("prefOrderNum", "");
    }

    public int getNumOfWifi() {
        return preferences.getInt("NumOfWifi", 0);
    }

    public boolean isKiosk() {
        return preferences.getBoolean("prefKiosk", false);
    }

    public boolean isPrintVoidOrderItem() {
        return preferences.getBoolean("prefPrintVoidOrderItem", true);
    }

    public boolean isKitchenItemSort() {
        return preferences.getBoolean("prefKitchenItemSort", false);
    }

    /**
     * Printer1 to Printer7 are seven separate int keys, each 0 until written, and none of them is
     * in the export list.
     */
    public int getPrinter1() {
        return preferences.getInt("Printer1", 0);
    }

    public boolean isKitchenItemSortCategory() {
        return preferences.getBoolean("prefKitchenItemSortCategory", false);
    }

    public int getPrinter2() {
        return preferences.getInt("Printer2", 0);
    }

    public boolean isOrderModifierSort() {
        return preferences.getBoolean("prefOrderModifierSort", true);
    }

    public int getPrinter3() {
        return preferences.getInt("Printer3", 0);
    }

    public boolean isReservation() {
        return preferences.getBoolean("prefReservation", true);
    }

    public int getPrinter4() {
        return preferences.getInt("Printer4", 0);
    }

    public int getReservationTime() {
        // On saveSettings' int list, so an imported "45" is stored as the int 45. The default is
        // 30.
        return preferences.getInt("prefReservationTime", 30);
    }

    public int getPrinter5() {
        return preferences.getInt("Printer5", 0);
    }

    public boolean isTabRequireName() {
        return preferences.getBoolean("prefTabRequireName", true);
    }

    public int getPrinter6() {
        return preferences.getInt("Printer6", 0);
    }

    public boolean isTakeOut() {
        return preferences.getBoolean("prefTakeOut", true);
    }

    public int getPrinter7() {
        return preferences.getInt("Printer7", 0);
    }

    public boolean isTakeOutPrintSeparate() {
        return preferences.getBoolean("prefTakeOutPrintSeparate", false);
    }

    public boolean isConfirmPay() {
        return preferences.getBoolean("prefConfirmPay", false);
    }

    public String getRawValue(String key) {
        // getAll returns the value whatever its stored type, and string concatenation turns it
        // into text. A stored boolean gives "true", a float 2.5 gives "2.5", and a missing key
        // gives the four-letter text "null" rather than a null reference.
        return preferences.getAll().get(key) + "";
    }

    public void clearInvoiceNum() {
        // Writes the empty string rather than removing the key. Since getInvoiceNum's default is
        // also empty, callers cannot tell the two states apart.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefInvoiceNum", "");
        editor.apply();
    }

    public String getInvoiceNumPrefix() {
        return preferences.getString("prefInvoiceNumPrefix", "");
    }

    public void clearOrderNum() {
        // Same as clearInvoiceNum for the order number; getOrderNum then returns "".
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prefOrderNum", "");
        editor.apply();
    }

    public String getUserPassword() {
        // Returns the fixed default text until a password has been stored under
        // pref_user_password.
        return preferences.getString("pref_user_password", "000000");
    }

    public void setAppInfo(String raw) {
        // appInfo is on the license list, so it is exported, but saveSettings never imports it.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("appInfo", raw);
        editor.apply();
    }

    public float getReportTaxRate() {
        // Read with getFloat; prefReportTaxRate is on saveSettings' float list, so an imported
        // whole number is not stored as an int.
        return preferences.getFloat("prefReportTaxRate", 100f);
    }

    public void setBackupLatestTime(String latestTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("backupLatestTime", latestTime);
        editor.apply();
    }

    public String getServerIp() {
        return preferences.getString("serverIp", "");
    }

    public void setBackupModel(int model) {
        // Stored with putInt to match getBackupModel. backup_model is also on saveSettings' int
        // list.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("backup_model", model);
        editor.apply();
    }

    public int getSessionPeriod() {
        // The value is stored as text, which saveSettings keeps through its string list, and
        // parsed here. Integer.parseInt throws NumberFormatException if the stored text is not a
        // whole number, such as "300.0". The default text is "300".
        return Integer.parseInt(preferences.getString("prefSessionAutoLogout", "300"));
    }

    public void setBackupNextTime(String nextTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("backupNextTime", nextTime);
        editor.apply();
    }

    public String getInvoiceNumSuffix() {
        return preferences.getString("prefInvoiceNumSuffix", "");
    }

    public void setBackupTimePeriod(int period) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("backupTime_period", period);
        editor.apply();
    }

    public int getTableDefaultPersonNumber() {
        return preferences.getInt("prefTableDefaultPersonNumber", 0);
    }

    public void setBackupTimeClock(String clock) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("backupTime_clock", clock);
        editor.apply();
    }

    public String getShortTimeFormat() {
        // The stored flag picks the pattern. With true, the default, the 24-hour "HH:mm" prints
        // 14:05 as 14:05. With false, the 12-hour "hh:mm a" prints it as 02:05 PM in an English
        // locale.
        if (preferences.getBoolean("prefTimeFormat", true)) {
            return "HH:mm";
        }
        return "hh:mm a";
    }

    public void setAutoClockOut(float value) {
        // getAutoClockOut reads this key with getFloat, and saveSettings lists prefAutoClockOut
        // among its float keys, so imports keep the same type.
        saveFloat("prefAutoClockOut", value);
    }

    public String getLongTimeFormat() {
        // Uses the same flag as getShortTimeFormat, so the two patterns always switch together;
        // this one adds seconds.
        if (preferences.getBoolean("prefTimeFormat", true)) {
            return "HH:mm:ss";
        }
        return "hh:mm:ss a";
    }

    public void setKdsServerStart(boolean value) {
        preferences.edit().putBoolean("prefKDSServerStart", value).apply();
    }

    // Collects the exportable settings and the license values from the default preferences as strings.
    public Map<String, String> getExportableSettings() {
        // Walks a single getAll result from the context's default shared preferences twice, so
        // both passes see the same set of keys.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, String> exportedMap = new HashMap<>();
        Map<String, ?> pairs = sharedPrefs.getAll();
        for (Map.Entry<String, ?> pair : pairs.entrySet()) {
            String key = pair.getKey();
            // Only listed keys pass. Keys never written are absent from getAll, so a setting still
            // at its default is not exported and the importing device keeps its own default.
            if (prefKeys.contains(key)) {
                // Every type becomes text: true gives "true", the int 30 gives "30" and the float
                // 100.0 gives "100.0". saveSettings later decides the type again from this text.
                exportedMap.put(key, pair.getValue() + "");
            }
        }
        // The license pass writes into the same map. The two lists share no key, so neither pass
        // overwrites the other's entries.
        for (Map.Entry<String, ?> pair : pairs.entrySet()) {
            String key = pair.getKey();
            if (licenseKeys.contains(key)) {
                exportedMap.put(key, pair.getValue() + "");
            }
        }
        return exportedMap;
    }

    public void setBackupKeepDay(int day) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("backupKeepDay", day);
        editor.apply();
    }

    public boolean isAutoPrintOrder() {
        return preferences.getBoolean("prefAutoPrintOrder", true);
    }

    public void setMinimumCharge(float charge) {
        SharedPreferences.Editor edit = preferences.edit();
        // putFloat matches getMinimumCharge's getFloat and the float list in saveSettings.
        edit.putFloat("prefMinimumCharge", charge);
        edit.apply();
    }

    public boolean isBindCustomerApp() {
        return preferences.getBoolean("isBindCustomerApp", false);
    }

    public void setPort(String port) {
        preferences.edit().putString("prefPort", port).apply();
    }

    public boolean isFlagSet(String key) {
        // Reads any boolean key, with false as the default. getBoolean throws ClassCastException
        // if the key holds a value of another type.
        return preferences.getBoolean(key, false);
    }

    public void setServerIp(String serverIp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("serverIp", serverIp);
        editor.apply();
    }

    public boolean isCustomerDisplayEnabled() {
        return preferences.getBoolean("enableCustomerDisplay", false);
    }

    public boolean isShowDefaultAccount() {
        return preferences.getBoolean("showDefaultAccount", true);
    }

    public String getActionAfterSendOrder() {
        return preferences.getString("prefActionAfterSendOrder", "0");
    }

    /** Whether a process fee is charged on orders, under its name. */
    public boolean isProcessFeeEnabled() {
        return preferences.getBoolean("prefProcessFee", false);
    }

    public String getProcessFeeName() {
        return preferences.getString("prefProcessFeeName", "");
    }

    public boolean isHideOrderInfo() {
        return preferences.getBoolean("prefIsHideOrderInfo", true);
    }

    public boolean isShowOrderItemTime() {
        return preferences.getBoolean("prefShowOrderItemTime", false);
    }

    public boolean isUseInventoryMinus() {
        return preferences.getBoolean("prefUseInventoryMinus", true);
    }

    public boolean isKitchenPrintFooter() {
        return preferences.getBoolean("prefKitchenPrintFooter", false);
    }

    public boolean isReceiptAdvertise() {
        return preferences.getBoolean("prefReceiptAdvertise", true);
    }

    public String getPrintReceiptOption() {
        // Read as text. prefPrintReceiptOption is on saveSettings' string list, so an imported "0"
        // stays a string rather than becoming an int.
        return preferences.getString("prefPrintReceiptOption", "0");
    }

    public boolean isActionAfterPayment() {
        return preferences.getBoolean("prefActionAfterPayment", false);
    }

    public boolean isShowVoidOrderItem() {
        return preferences.getBoolean("prefShowVoidOrderItem", false);
    }

    public boolean isCombineKitchenItem() {
        return preferences.getBoolean("prefCombineKitchenItem", false);
    }

    public boolean isMonitorCourse() {
        return preferences.getBoolean("prefMonitorCourse", false);
    }

    public boolean isReceiptItemSort() {
        return preferences.getBoolean("prefReceiptItemSort", true);
    }

    public boolean isCombineReceiptItem() {
        return preferences.getBoolean("prefCombineReceiptItem", true);
    }

    /** Taxes included in the prices shown as a table of rate, net, tax and gross. */
    public boolean isEuTaxLayout() {
        return preferences.getBoolean("prefEuTaxLayout", false);
    }

    public boolean isPrintHoldItem() {
        return preferences.getBoolean("prefPrintHoldItem", true);
    }

    // Stores imported settings, choosing the value type from its text; license keys are never overwritten.
    public void saveSettings(Map<String, String> settings) {
        // All puts go into one editor, which is applied once after the loop, so the imported
        // values are committed together.
        SharedPreferences.Editor editor = preferences.edit();
        // These getters call getString, so these keys skip both number branches on import. For
        // example, "00001" for prefOrderNumInitial and "300" for prefSessionAutoLogout are stored
        // as strings, not ints.
        List<String> stringKeys = new ArrayList<>();
        stringKeys.add("prefPrintReceiptOption");
        stringKeys.add("prefInvoiceNumPrefix");
        stringKeys.add("prefInvoiceNumInitial");
        stringKeys.add("prefInvoiceNumSuffix");
        stringKeys.add("prefInvoiceNum");
        stringKeys.add("prefOrderNum");
        stringKeys.add("prefOrderNumInitial");
        stringKeys.add("prefSessionAutoLogout");
        stringKeys.add("prefInventoryManageModule");
        stringKeys.add("prefTabName");
        stringKeys.add("serverMailSmtpServer");
        stringKeys.add("serverMailSmtpPort");
        stringKeys.add("serverMailAccount");
        stringKeys.add("serverMailPassword");

        // These keys are read with getInt. They are excluded from the float branch, so a value
        // here is never stored with putFloat.
        List<String> intKeys = new ArrayList<>();
        intKeys.add("prefReservationTime");
        intKeys.add("prefTableDefaultPersonNumber");
        intKeys.add("backupTime_period");
        intKeys.add("backup_model");
        intKeys.add("prefMinimumChargeType");

        // These keys are read with getFloat. They skip the int branch, so a whole value such as
        // "5" for prefMinimumCharge is not stored with putInt, which would make getFloat throw
        // ClassCastException.
        List<String> floatKeys = new ArrayList<>();
        floatKeys.add("prefAutoClockOut");
        floatKeys.add("prefMinimumCharge");
        floatKeys.add("prefReportTaxRate");

        for (Map.Entry<String, String> entry : settings.entrySet()) {
            String value = entry.getValue();
            String key = entry.getKey();
            // License keys are skipped before any type test, so an imported entry for one of them
            // leaves the stored value untouched.
            if (licenseKeys.contains(key)) {
                continue;
            }
            // Branch order decides the type, and booleans are tested first. Boolean.parseBoolean
            // gives true only for the text "true", ignoring case.
            if (ValueTypes.isBoolean(value)) {
                editor.putBoolean(key, Boolean.parseBoolean(value));
            } else if (ValueTypes.isInteger(value) && !stringKeys.contains(key) && !floatKeys.contains(key)) {
                editor.putInt(key, Integer.parseInt(value));
            } else if (ValueTypes.isFloat(value) && !stringKeys.contains(key) && !intKeys.contains(key)) {
                editor.putFloat(key, Float.parseFloat(value));
            } else {
                // Whatever the branches above did not take is stored as a string, including every
                // value under a string-list key that is not boolean text.
                editor.putString(key, value);
            }
        }
        // apply updates the in-memory values at once and writes to disk afterwards, reporting no
        // result to the caller.
        editor.apply();
    }

    public boolean isDeliverySearchName() {
        return preferences.getBoolean("prefDeliverySearchName", false);
    }

    public boolean isPartialPayPrint() {
        return preferences.getBoolean("prefPartialPayPrint", false);
    }

    public boolean isBarcodeScanner() {
        return preferences.getBoolean("prefBarcodeScanner", false);
    }

    public boolean isDelivery() {
        return preferences.getBoolean("prefDelivery", true);
    }

    public boolean isRememberPassword() {
        return preferences.getBoolean("prefRememberPassword", false);
    }

    public boolean isCourse() {
        return preferences.getBoolean("prefCourse", false);
    }

    public boolean isDeliveryDefaultName() {
        return preferences.getBoolean("prefDeliveryDefaultName", false);
    }

    public boolean isOpenPunch() {
        return preferences.getBoolean("prefIsOpenPunch", false);
    }

    public boolean isHold() {
        return preferences.getBoolean("prefHold", false);
    }

    public boolean isDeliveryDefaultPickup() {
        return preferences.getBoolean("prefDeliveryDefaultPickup", false);
    }

    public boolean isKitchenFutureOrder() {
        return preferences.getBoolean("prefKitchenFutureOrder", true);
    }

    public boolean isItemUseBarcode() {
        return preferences.getBoolean("prefItemUseBarcode", true);
    }

    public int getBackupModel() {
        // Defaults to 3 until setBackupModel runs. backup_model is on saveSettings' int list but
        // not in prefKeys, so exports never carry it, while an import that includes it still
        // stores an int.
        return preferences.getInt("backup_model", 3);
    }

    public boolean isEnableServer() {
        return preferences.getBoolean("enableServer", false);
    }

    public boolean isSeparateItem() {
        return preferences.getBoolean("prefSeparateItem", true);
    }

    public String getBackupLatestTime() {
        return preferences.getString("backupLatestTime", "");
    }

    public boolean isServerConnect() {
        return preferences.getBoolean("prefServerConnect", false);
    }

    public String getBackupNextTime() {
        return preferences.getString("backupNextTime", "");
    }

    public boolean isShowItemDiscount() {
        return preferences.getBoolean("prefShowItemDiscount", true);
    }

    public String getAutoBackupPath() {
        return preferences.getString("autoBackupPath", "");
    }

    public boolean isQuickPay() {
        return preferences.getBoolean("prefQuickPay", false);
    }

    public int getBackupTimePeriod() {
        // Defaults to 48. Like backup_model, backupTime_period is typed as an int on import but is
        // never exported.
        return preferences.getInt("backupTime_period", 48);
    }

    public boolean isShowSinglePrice() {
        return preferences.getBoolean("prefShowSinglePrice", false);
    }

    public String getBackupTimeClock() {
        // Stored as clock text; "02:00" until setBackupTimeClock writes another value.
        return preferences.getString("backupTime_clock", "02:00");
    }

    public boolean isTakeoutAfterCloseOrder() {
        return preferences.getBoolean("prefTakeoutAfterCloseOrder", true);
    }

    public float getAutoClockOut() {
        return preferences.getFloat("prefAutoClockOut", 0);
    }

    public boolean isTakeOutRequireName() {
        return preferences.getBoolean("prefTakeOutRequireName", false);
    }

    public List<String> getPrefKeys() {
        // Returns the live list, not a copy, so a caller's changes affect later exports.
        return prefKeys;
    }

    public boolean isKdsOrderSort() {
        return preferences.getBoolean("prefKDSOrderSort", true);
    }

    public float getCreditCardCharge() {
        return preferences.getFloat("prefCreditCardCharge", 3.837f);
    }

    public boolean isUseAutoResetOrderNum() {
        return preferences.getBoolean("prefUseAutoResetOrderNum", false);
    }

    public String getDateFormat() {
        // The pattern text is stored as is. The default orders year, month and day, separated by
        // dashes.
        return preferences.getString("prefDateFormat", "yyyy-MM-dd");
    }

    /** Columns of the table list; 0 is as many as fit the screen width. */
    public int getTableColumns() {
        return preferences.getInt("prefDisplayTableColumns", 0);
    }

    /** Columns of the item list; 0 is as many as fit the screen width. */
    public int getItemColumns() {
        return preferences.getInt("prefDisplayItemColumns", 0);
    }

    public int getTakeOrderLeftWeight() {
        return preferences.getInt("prefDisplayTakeOrderLeftWeight", 1);
    }

    public int getTakeOrderRightWeight() {
        return preferences.getInt("prefDisplayTakeOrderRightWeight", 1);
    }

    public int getPaymentLeftWeight() {
        return preferences.getInt("prefDisplayPaymentLeftWeight", 1);
    }

    public int getPaymentRightWeight() {
        return preferences.getInt("prefDisplayPaymentRightWeight", 1);
    }

    public String getInvoicePath() {
        return preferences.getString("prefInvoicePath", "");
    }

    public void setInvoicePath(String path) {
        preferences.edit().putString("prefInvoicePath", path).apply();
    }

    /** The folder chosen for exports (a document tree Uri). */
    public String getExportFolder() {
        return preferences.getString("prefExportFolder", "");
    }

    public void setExportFolder(String folder) {
        preferences.edit().putString("prefExportFolder", folder).apply();
    }

    /** The night mode of AppCompatDelegate; the app's theme is light unless set otherwise. */
    public int getTheme() {
        return preferences.getInt("prefTheme", AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** The app's language code; the device's language until one is chosen. */
    public String getLanguage() {
        // Locale.getDefault is read on every call, so until prefLang is stored the code, such as
        // "en", follows the device language at the moment of the call.
        return preferences.getString("prefLang", Locale.getDefault().getLanguage());
    }

    /** Kitchen tickets of dine-in orders list the items course by course. */
    public boolean isGroupByCourse() {
        return preferences.getBoolean("prefGroupByCourse", false);
    }

    /** Kitchen tickets print a heading for each course. */
    public boolean isPrintCourseName() {
        return preferences.getBoolean("prefPrintCourseName", true);
    }

    /** Receipts of tax-inclusive prices print a VAT table instead of one line per tax. */
    public boolean isVatSummary() {
        return preferences.getBoolean("prefVatSummary", false);
    }

    public int getCategoryFontSize() {
        return preferences.getInt("prefCategoryFontSize", 14);
    }

    public boolean isCourseEnable() {
        // Reads the same key with the same default as isCourse, so the two always agree.
        return preferences.getBoolean("prefCourse", false);
    }

    public boolean isSimpleInventory() {
        return preferences.getBoolean("prefSimpleInventory", false);
    }

    public boolean isBarCodeEnable() {
        return preferences.getBoolean("prefItemUseBarcode", false);
    }

    /** The item list offers the choice of barcode search when items use barcodes. */
    public boolean isNameSearchEnabled() {
        // Delegates to isBarCodeEnable, so it follows prefItemUseBarcode with a default of false.
        return isBarCodeEnable();
    }

    /** Whether the item list searches by barcode (checked) rather than by name. */
    public boolean isSearchByName() {
        return preferences.getBoolean("prefMgrItemSearchName", false);
    }

    public void put(String key, boolean value) {
        // Writes a boolean under any key; isFlagSet reads such keys back with false as the
        // default.
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Whether keeping an order asks first. */
    public boolean isKeepOrderConfirm() {
        return preferences.getBoolean("prefKeepOrderConfirm", false);
    }

    /** Whether a new bar tab order (type 3) asks for its customer on opening. */
    public boolean isAskCustomer() {
        return preferences.getBoolean("prefAskCustomer", false);
    }

    /** Categories as a grid rather than a list. */
    public boolean isCategoryGridLayout() {
        return preferences.getBoolean("prefCategoryGrid", true);
    }

    /** Share of the screen width of the order lines (the order screen ratio's right side). */
    public float getOrderTakeWidth() {
        // Returns the take-order right weight as a float. With left and right weights of 1 and 2,
        // the right side gets two thirds of their sum.
        return getTakeOrderRightWeight();
    }

    public float getCheckoutWidth() {
        // Mirror of getOrderTakeWidth for the left take-order weight. Both weights default to 1,
        // an even split.
        return getTakeOrderLeftWeight();
    }

    /** Columns of the category and item grids; 0 fits them to the width. */
    public int getGridColumns() {
        return preferences.getInt("prefGridColumns", 0);
    }

    /** The category last chosen on the order screens. */
    public int getCategoryIndex() {
        return preferences.getInt("prefCategoryIndex", 0);
    }

    public void setCategoryIndex(int index) {
        // Goes through the base class's putInt; getCategoryIndex reads the same key with getInt
        // and a default of 0.
        putInt("prefCategoryIndex", index);
    }

    public void setOrderNum(String orderNum) {
        // Stores the order number as text, matching getOrderNum and saveSettings' string list;
        // clearOrderNum resets it to empty.
        preferences.edit().putString("prefOrderNum", orderNum).apply();
    }

    public void setInvoiceNum(String invoiceNum) {
        preferences.edit().putString("prefInvoiceNum", invoiceNum).apply();
    }

    public boolean isSortOrderItems() {
        return preferences.getBoolean("prefSortOrderItems", false);
    }

    public float getRightPaneWeight() {
        // The payment screen's right weight widened to a float; getLeftPaneWeight gives the left
        // one, and both are 1 until set.
        return getPaymentRightWeight();
    }

    public float getLeftPaneWeight() {
        return getPaymentLeftWeight();
    }

    public boolean isEmailEnabled() {
        return preferences.getBoolean("prefEmailReceipt", true);
    }

    public boolean isMemberPriceEnabled() {
        return preferences.getBoolean("prefMemberPrice", true);
    }

    public boolean isGoMainAfterPay() {
        return preferences.getBoolean("prefGoMainAfterPay", false);
    }

    public boolean isGoOrderAfterPay() {
        return preferences.getBoolean("prefGoOrderAfterPay", false);
    }

    public int getOrderActivityType() {
        return preferences.getInt("prefOrderActivityType", 0);
    }

    public boolean isPayEnabled() {
        return preferences.getBoolean("prefPayEnabled", true);
    }

    public boolean isConfirmPayEnabled() {
        // Delegates to isConfirmPay, so both read prefConfirmPay with a default of false.
        return isConfirmPay();
    }

    /** Label of the tab button of the table screen. */
    public String getTabName() {
        // The default label is read from the app's string resources on every call, so it follows
        // the current locale until a custom name is stored. saveSettings keeps prefTabName as
        // text, so a numeric name such as "7" stays a string.
        return preferences.getString("prefTabName", context.getString(com.dormevo.ixvovex.server.R.string.lbTab));
    }

    /** Label of the takeout button of the table screen. */
    public String getTakeoutName() {
        // Works like getTabName with its own key. prefTakeoutName is not in the export list, so a
        // custom takeout label stays on this device.
        return preferences.getString("prefTakeoutName", context.getString(com.dormevo.ixvovex.server.R.string.lbTakeout));
    }

    public boolean isTabEnabled() {
        // Reads prefBarTab, which is in the export list, with a default of true.
        return preferences.getBoolean("prefBarTab", true);
    }

    /** Whether the web console link shows in the table screen's menu. */
    public boolean isKooxlEnabled() {
        return preferences.getBoolean("prefKooxl", false);
    }

    /** Whether a terminal batch close also closes the day. */
    public boolean isAutoCloseEnabled() {
        // Off by default; prefAutoClose is not in prefKeys, so exports leave it out.
        return preferences.getBoolean("prefAutoClose", false);
    }
}
