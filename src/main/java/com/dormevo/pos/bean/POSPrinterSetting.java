/*
 * Keeps one printer's whole configuration as mutable fields and passes it between Android
 * components through a hand-written Parcelable. The Parcel constructor must read values in exactly
 * the order and kind writeToParcel writes them: ints as ints, strings as strings, and booleans as
 * 0 or 1 ints. Field initializers give a new setting its defaults, a parceled copy takes every
 * value from the Parcel, and clone copies all fields at once. No setter validates its input, so
 * codes, sizes, addresses and command strings are stored exactly as given.
 */
package com.dormevo.pos.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One printer: its slot (id), role (printType: 1 receipt, 2 label, 3 report, 4 kitchen, 7 order,
 * 8 pickup, 9 wristband), connection (printerType: 10/20 LAN, 11/21 USB), paper, ESC/POS commands
 * (comma-separated hex bytes) and the fields its printouts show. Paper width and height are in mm.
 */
public class POSPrinterSetting implements Parcelable, Cloneable {
    private int id;
    private int printType;
    private int printerType;
    /**
     * Text fields start non-null, so string methods can be called on a fresh setting's values
     * without null checks; setters still accept null.
     */
    private String printerName = "";
    private String usbName = "";
    private String ip = "";
    /**
     * Paired with ip; any int is accepted, including values outside the TCP port range 0 to 65535.
     */
    private int port = 9100;
    /**
     * A String rather than an int, starting as "0"; compare it as text.
     */
    private String lang = "0";
    private int fontSize = 24;
    private int printNum = 1;
    private int marginTop;
    private int marginBottom;
    private int marginLeft;
    private int marginRight;
    /**
     * Free text with no length limit here; a long header or footer is stored and parceled whole.
     */
    private String header = "";
    private String footer = "";
    /**
     * Holds names only; this class keeps no image data.
     */
    private String logoName = "";
    private String bottomImageName = "";
    /**
     * Defaults to a 72 by 40 mm page; both are ints, so fractional millimetres cannot be stored.
     */
    private int paperWidth = 72;
    private int paperHeight = 40;
    /**
     * enable, enableBeep and enableDrawer start false, while rasterImage starts true.
     */
    private boolean enable;
    private boolean enableBeep;
    private boolean enableDrawer;
    private boolean rasterImage = true;
    private boolean labelFormat;
    private boolean allWifiEnable;
    /**
     * Kept as text in the comma-separated hex form these defaults use; nothing in this class
     * parses or checks the format, so a setter accepts any string.
     */
    private String commInitial = "1b,40";
    private String commCut = "1d,56,42,00";
    private String commDrawer = "1b,70,00,19,fa";
    private String commBeep = "1b,42,03,02";
    /**
     * Flags with an initializer start true on a new setting; those without one, such as
     * enableTipGuide, displayTaxNumber and displayBarCode, start false.
     */
    private boolean displayTableName = true;
    private boolean displayGuestNumber = true;
    private boolean displayOrderNumber = true;
    private boolean enableTipGuide;
    private boolean displayInvoiceNumber = true;
    private boolean displayStaffName = true;
    private boolean displayOrderTime = true;
    private boolean displayTaxNumber;
    private boolean displayCustomer = true;
    private boolean displayBarCode;
    private boolean displayItemZeroPrice = true;
    private boolean displayKitchenNote = true;
    private boolean displaySequence;
    private boolean displayItemQty = true;
    private boolean displayTotalQty = true;
    private boolean displaySinglePrice = true;
    private boolean displayQtyBeforeItem;
    private boolean displayCustomerName = true;
    private boolean displayCustomerDetail;
    private boolean displayKitchenAmount;
    private boolean displayBothNames;
    private boolean printSeparate;

    /**
     * Leaves every field at its initializer default.
     */
    public POSPrinterSetting() {
    }

    /**
     * Field initializers run before this body, then each value is overwritten from the Parcel in
     * writeToParcel's order. One mismatch, such as a string read where an int was written, makes
     * that read and every later one land in the wrong field or fail. The constructor is protected,
     * so code outside the package and subclasses reaches it through CREATOR.
     */
    protected POSPrinterSetting(Parcel in) {
        id = in.readInt();
        // printType and printerType are adjacent ints; swapping them here or in writeToParcel
        // would not fail but would give each field the other's value.
        printType = in.readInt();
        printerType = in.readInt();
        // readString returns null when null was written, so a null stored through a setter comes
        // back as null rather than as its default.
        printerName = in.readString();
        usbName = in.readString();
        ip = in.readString();
        port = in.readInt();
        lang = in.readString();
        fontSize = in.readInt();
        printNum = in.readInt();
        marginTop = in.readInt();
        marginBottom = in.readInt();
        marginLeft = in.readInt();
        marginRight = in.readInt();
        // header, footer, logoName and bottomImageName are read as four strings in a row, so
        // reordering them swaps text silently instead of failing.
        header = in.readString();
        footer = in.readString();
        logoName = in.readString();
        bottomImageName = in.readString();
        paperWidth = in.readInt();
        paperHeight = in.readInt();
        // Booleans come back from ints, and any non-zero value reads as true. writeToParcel writes
        // 1 for true and 0 for false, so true goes out as 1 and returns as true.
        enable = in.readInt() != 0;
        enableBeep = in.readInt() != 0;
        enableDrawer = in.readInt() != 0;
        rasterImage = in.readInt() != 0;
        labelFormat = in.readInt() != 0;
        allWifiEnable = in.readInt() != 0;
        commInitial = in.readString();
        commCut = in.readString();
        commDrawer = in.readString();
        commBeep = in.readString();
        // The display flags follow, one int each, ending with printSeparate as the last value in
        // the parcel.
        displayTableName = in.readInt() != 0;
        displayGuestNumber = in.readInt() != 0;
        displayOrderNumber = in.readInt() != 0;
        enableTipGuide = in.readInt() != 0;
        displayInvoiceNumber = in.readInt() != 0;
        displayStaffName = in.readInt() != 0;
        displayOrderTime = in.readInt() != 0;
        displayTaxNumber = in.readInt() != 0;
        displayCustomer = in.readInt() != 0;
        displayBarCode = in.readInt() != 0;
        displayItemZeroPrice = in.readInt() != 0;
        displayKitchenNote = in.readInt() != 0;
        displaySequence = in.readInt() != 0;
        displayItemQty = in.readInt() != 0;
        displayTotalQty = in.readInt() != 0;
        displaySinglePrice = in.readInt() != 0;
        displayQtyBeforeItem = in.readInt() != 0;
        displayCustomerName = in.readInt() != 0;
        displayCustomerDetail = in.readInt() != 0;
        displayKitchenAmount = in.readInt() != 0;
        displayBothNames = in.readInt() != 0;
        printSeparate = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(printType);
        dest.writeInt(printerType);
        dest.writeString(printerName);
        dest.writeString(usbName);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeString(lang);
        dest.writeInt(fontSize);
        dest.writeInt(printNum);
        dest.writeInt(marginTop);
        dest.writeInt(marginBottom);
        dest.writeInt(marginLeft);
        dest.writeInt(marginRight);
        dest.writeString(header);
        dest.writeString(footer);
        dest.writeString(logoName);
        dest.writeString(bottomImageName);
        dest.writeInt(paperWidth);
        dest.writeInt(paperHeight);
        // Each boolean becomes 1 or 0, matching the != 0 test on read.
        dest.writeInt(enable ? 1 : 0);
        dest.writeInt(enableBeep ? 1 : 0);
        dest.writeInt(enableDrawer ? 1 : 0);
        dest.writeInt(rasterImage ? 1 : 0);
        dest.writeInt(labelFormat ? 1 : 0);
        dest.writeInt(allWifiEnable ? 1 : 0);
        // The command strings sit between the two boolean groups, so the constructor must read
        // strings at this point too.
        dest.writeString(commInitial);
        dest.writeString(commCut);
        dest.writeString(commDrawer);
        dest.writeString(commBeep);
        dest.writeInt(displayTableName ? 1 : 0);
        dest.writeInt(displayGuestNumber ? 1 : 0);
        dest.writeInt(displayOrderNumber ? 1 : 0);
        dest.writeInt(enableTipGuide ? 1 : 0);
        dest.writeInt(displayInvoiceNumber ? 1 : 0);
        dest.writeInt(displayStaffName ? 1 : 0);
        dest.writeInt(displayOrderTime ? 1 : 0);
        dest.writeInt(displayTaxNumber ? 1 : 0);
        dest.writeInt(displayCustomer ? 1 : 0);
        dest.writeInt(displayBarCode ? 1 : 0);
        dest.writeInt(displayItemZeroPrice ? 1 : 0);
        dest.writeInt(displayKitchenNote ? 1 : 0);
        dest.writeInt(displaySequence ? 1 : 0);
        dest.writeInt(displayItemQty ? 1 : 0);
        dest.writeInt(displayTotalQty ? 1 : 0);
        dest.writeInt(displaySinglePrice ? 1 : 0);
        dest.writeInt(displayQtyBeforeItem ? 1 : 0);
        dest.writeInt(displayCustomerName ? 1 : 0);
        dest.writeInt(displayCustomerDetail ? 1 : 0);
        dest.writeInt(displayKitchenAmount ? 1 : 0);
        dest.writeInt(displayBothNames ? 1 : 0);
        // This is the last value written; a new field must be appended in both methods at the same
        // position.
        dest.writeInt(printSeparate ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android locates this field by the name CREATOR; it delegates to the protected constructor,
     * so reading a parcel always goes through the same field order.
     */
    public static final Creator<POSPrinterSetting> CREATOR = new Creator<POSPrinterSetting>() {
        @Override
        public POSPrinterSetting createFromParcel(Parcel in) {
            // Each call builds a new object, so the receiver's changes never reach the sender's
            // setting.
            return new POSPrinterSetting(in);
        }

        @Override
        public POSPrinterSetting[] newArray(int size) {
            // Returns an array of nulls for Parcel to fill.
            return new POSPrinterSetting[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPrintType() {
        return printType;
    }

    /**
     * Accepts any int; the role codes in the class comment are not enforced.
     */
    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public int getPrinterType() {
        return printerType;
    }

    /**
     * Any int is stored; codes outside those listed are kept as given.
     */
    public void setPrinterType(int printerType) {
        this.printerType = printerType;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String getUsbName() {
        return usbName;
    }

    public void setUsbName(String usbName) {
        this.usbName = usbName;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Stored as given; no address format is checked.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Stored as a String; nothing ties it to a fixed set of values.
     */
    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * No range check; zero or negative sizes are stored.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getPrintNum() {
        return printNum;
    }

    /**
     * No check; 0 or a negative count is stored as given.
     */
    public void setPrintNum(int printNum) {
        this.printNum = printNum;
    }

    public int getMarginTop() {
        return marginTop;
    }

    /**
     * Margins start at 0 and accept any int, negative values included.
     */
    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getLogoName() {
        return logoName;
    }

    public void setLogoName(String logoName) {
        this.logoName = logoName;
    }

    public String getBottomImageName() {
        return bottomImageName;
    }

    public void setBottomImageName(String bottomImageName) {
        this.bottomImageName = bottomImageName;
    }

    public int getPaperWidth() {
        return paperWidth;
    }

    /**
     * No range check; a width of 0 or less is stored as given.
     */
    public void setPaperWidth(int paperWidth) {
        this.paperWidth = paperWidth;
    }

    public int getPaperHeight() {
        return paperHeight;
    }

    public void setPaperHeight(int paperHeight) {
        this.paperHeight = paperHeight;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * enable starts false, so a new setting is off until this is called with true.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnableBeep() {
        return enableBeep;
    }

    public void setEnableBeep(boolean enableBeep) {
        this.enableBeep = enableBeep;
    }

    public boolean isEnableDrawer() {
        return enableDrawer;
    }

    public void setEnableDrawer(boolean enableDrawer) {
        this.enableDrawer = enableDrawer;
    }

    public boolean isRasterImage() {
        return rasterImage;
    }

    public void setRasterImage(boolean rasterImage) {
        this.rasterImage = rasterImage;
    }

    public boolean isLabelFormat() {
        return labelFormat;
    }

    /**
     * Independent of printType; setting a label role does not switch this flag on.
     */
    public void setLabelFormat(boolean labelFormat) {
        this.labelFormat = labelFormat;
    }

    public boolean isAllWifiEnable() {
        return allWifiEnable;
    }

    public void setAllWifiEnable(boolean allWifiEnable) {
        this.allWifiEnable = allWifiEnable;
    }

    public String getCommInitial() {
        return commInitial;
    }

    /**
     * Any string is accepted, null included; it is written with writeString and read back
     * unchanged.
     */
    public void setCommInitial(String commInitial) {
        this.commInitial = commInitial;
    }

    public String getCommCut() {
        return commCut;
    }

    public void setCommCut(String commCut) {
        this.commCut = commCut;
    }

    public String getCommDrawer() {
        return commDrawer;
    }

    public void setCommDrawer(String commDrawer) {
        this.commDrawer = commDrawer;
    }

    public String getCommBeep() {
        return commBeep;
    }

    public void setCommBeep(String commBeep) {
        this.commBeep = commBeep;
    }

    public boolean isDisplayTableName() {
        return displayTableName;
    }

    public void setDisplayTableName(boolean displayTableName) {
        this.displayTableName = displayTableName;
    }

    public boolean isDisplayGuestNumber() {
        return displayGuestNumber;
    }

    public void setDisplayGuestNumber(boolean displayGuestNumber) {
        this.displayGuestNumber = displayGuestNumber;
    }

    public boolean isDisplayOrderNumber() {
        return displayOrderNumber;
    }

    public void setDisplayOrderNumber(boolean displayOrderNumber) {
        this.displayOrderNumber = displayOrderNumber;
    }

    public boolean isEnableTipGuide() {
        return enableTipGuide;
    }

    public void setEnableTipGuide(boolean enableTipGuide) {
        this.enableTipGuide = enableTipGuide;
    }

    public boolean isDisplayInvoiceNumber() {
        return displayInvoiceNumber;
    }

    public void setDisplayInvoiceNumber(boolean displayInvoiceNumber) {
        this.displayInvoiceNumber = displayInvoiceNumber;
    }

    public boolean isDisplayStaffName() {
        return displayStaffName;
    }

    public void setDisplayStaffName(boolean displayStaffName) {
        this.displayStaffName = displayStaffName;
    }

    public boolean isDisplayOrderTime() {
        return displayOrderTime;
    }

    public void setDisplayOrderTime(boolean displayOrderTime) {
        this.displayOrderTime = displayOrderTime;
    }

    public boolean isDisplayTaxNumber() {
        return displayTaxNumber;
    }

    public void setDisplayTaxNumber(boolean displayTaxNumber) {
        this.displayTaxNumber = displayTaxNumber;
    }

    public boolean isDisplayCustomer() {
        return displayCustomer;
    }

    public void setDisplayCustomer(boolean displayCustomer) {
        this.displayCustomer = displayCustomer;
    }

    public boolean isDisplayBarCode() {
        return displayBarCode;
    }

    public void setDisplayBarCode(boolean displayBarCode) {
        this.displayBarCode = displayBarCode;
    }

    public boolean isDisplayItemZeroPrice() {
        return displayItemZeroPrice;
    }

    public void setDisplayItemZeroPrice(boolean displayItemZeroPrice) {
        this.displayItemZeroPrice = displayItemZeroPrice;
    }

    public boolean isDisplayKitchenNote() {
        return displayKitchenNote;
    }

    public void setDisplayKitchenNote(boolean displayKitchenNote) {
        this.displayKitchenNote = displayKitchenNote;
    }

    public boolean isDisplaySequence() {
        return displaySequence;
    }

    public void setDisplaySequence(boolean displaySequence) {
        this.displaySequence = displaySequence;
    }

    public boolean isDisplayItemQty() {
        return displayItemQty;
    }

    public void setDisplayItemQty(boolean displayItemQty) {
        this.displayItemQty = displayItemQty;
    }

    public boolean isDisplayTotalQty() {
        return displayTotalQty;
    }

    public void setDisplayTotalQty(boolean displayTotalQty) {
        this.displayTotalQty = displayTotalQty;
    }

    public boolean isDisplaySinglePrice() {
        return displaySinglePrice;
    }

    public void setDisplaySinglePrice(boolean displaySinglePrice) {
        this.displaySinglePrice = displaySinglePrice;
    }

    public boolean isDisplayQtyBeforeItem() {
        return displayQtyBeforeItem;
    }

    public void setDisplayQtyBeforeItem(boolean displayQtyBeforeItem) {
        this.displayQtyBeforeItem = displayQtyBeforeItem;
    }

    public boolean isDisplayCustomerName() {
        return displayCustomerName;
    }

    public void setDisplayCustomerName(boolean displayCustomerName) {
        this.displayCustomerName = displayCustomerName;
    }

    public boolean isDisplayCustomerDetail() {
        return displayCustomerDetail;
    }

    public void setDisplayCustomerDetail(boolean displayCustomerDetail) {
        this.displayCustomerDetail = displayCustomerDetail;
    }

    public boolean isDisplayKitchenAmount() {
        return displayKitchenAmount;
    }

    public void setDisplayKitchenAmount(boolean displayKitchenAmount) {
        this.displayKitchenAmount = displayKitchenAmount;
    }

    public boolean isDisplayBothNames() {
        return displayBothNames;
    }

    public void setDisplayBothNames(boolean displayBothNames) {
        this.displayBothNames = displayBothNames;
    }

    public boolean isPrintSeparate() {
        return printSeparate;
    }

    public void setPrintSeparate(boolean printSeparate) {
        this.printSeparate = printSeparate;
    }

    /** A copy that can be changed alone. */
    @Override
    public POSPrinterSetting clone() {
        // super.clone copies every field, and all of them are primitives or immutable Strings, so
        // changes to the copy's fields never reach the original.
        try {
            return (POSPrinterSetting) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone cannot throw here.
            throw new AssertionError(e);
        }
    }
}
