/*
 * Mutable sale-item record that can cross Android component boundaries as a Parcelable and can be
 * copied with clone. The Parcel constructor and writeToParcel move the same fields in one fixed
 * order, because a Parcel stores bare values with no names, so the two must always change
 * together. equals compares every parcelled field, while hashCode mixes only id and name; this
 * keeps the hash contract because equal items share both. modifierGroupMinQtys and orderQty are
 * neither parcelled nor compared, so a parcelled copy comes back with an empty string and 0.0
 * there.
 */
package com.dormevo.pos.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.Arrays;
import java.util.Objects;

/** An item for sale: its category, prices, taxes, printers, barcodes, colours and picture. */
public class Item implements Parcelable, Cloneable {

    /**
     * Both ids are longs and travel with writeLong and readLong, while the other references below
     * are ints.
     */
    private long id;
    private long categoryId;
    /**
     * String fields start non-null, so a fresh Item's getters return a string before any setter
     * runs. Setters accept null, and a Parcel carries null through because writeString and
     * readString preserve it.
     */
    private String name = "";
    private String background = "";
    private String fontColor = "";
    private String description = "";
    private String kitchenItemName = "";
    private String barCode1 = "";
    private String barCode2 = "";
    private String barCode3 = "";
    /**
     * Id lists are kept as single strings; this class neither splits them nor checks that the ids
     * exist.
     */
    private String printerIds = "";
    private String kitchenDisplayIds = "";
    private String kitchenNoteGroupIds = "";
    private String modifierGroupIds = "";
    private String unit = "";
    /**
     * Prices, cost and quantities are doubles, 0.0 by default. equals compares them with
     * Double.compare, so NaN matches NaN while 0.0 and -0.0 count as different.
     */
    private double price;
    private double memberPrice1;
    private double memberPrice2;
    private double memberPrice3;
    private double cost;
    private double qty;
    private double warnQty;
    private double takeOutPrice;
    private double deliveryPrice;
    /**
     * Tax, course, department, location and sequence values are ints, 0 by default, stored and
     * compared as given with no lookup.
     */
    private int tax1Id;
    private int tax2Id;
    private int tax3Id;
    private int takeoutTax1Id;
    private int takeoutTax2Id;
    private int takeoutTax3Id;
    private int courseId;
    private int departmentId;
    private int locationId;
    private int sequence;
    /**
     * Flags default to false and are parcelled as ints, 1 for true and 0 for false.
     */
    private boolean askPrice;
    private boolean askQuantity;
    private boolean scale;
    private boolean kitchenNoteMust;
    private boolean modifierPopup;
    private boolean discountable;
    private boolean hideInfo;
    private boolean displayItemNumber;
    private boolean displayPicture;
    private boolean customerApp;
    private boolean localPrinter;
    private boolean enable;
    private boolean priceEmbed;
    private boolean stopSale;
    /**
     * Picture bytes, null until set. clone gives the copy its own array and equals compares
     * contents, yet the getter and setter share the array with the caller.
     */
    private byte[] image;
    /**
     * Not compared by equals and not parcelled, so a copy made through a Parcel holds an empty
     * string here.
     */
    private String modifierGroupMinQtys = "";
    /**
     * Not compared by equals and not parcelled; a parcelled copy reads 0.0, while clone keeps the
     * value.
     */
    private double orderQty;

    /**
     * Lets plain code build an empty item and fill it through setters; Parcel reading goes through
     * the Parcel constructor instead.
     */
    public Item() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKitchenItemName() {
        return kitchenItemName;
    }

    public void setKitchenItemName(String kitchenItemName) {
        this.kitchenItemName = kitchenItemName;
    }

    public String getBarCode1() {
        return barCode1;
    }

    public void setBarCode1(String barCode1) {
        this.barCode1 = barCode1;
    }

    public String getBarCode2() {
        return barCode2;
    }

    public void setBarCode2(String barCode2) {
        this.barCode2 = barCode2;
    }

    public String getBarCode3() {
        return barCode3;
    }

    public void setBarCode3(String barCode3) {
        this.barCode3 = barCode3;
    }

    public String getPrinterIds() {
        return printerIds;
    }

    public void setPrinterIds(String printerIds) {
        this.printerIds = printerIds;
    }

    public String getKitchenDisplayIds() {
        return kitchenDisplayIds;
    }

    public void setKitchenDisplayIds(String kitchenDisplayIds) {
        this.kitchenDisplayIds = kitchenDisplayIds;
    }

    public String getKitchenNoteGroupIds() {
        return kitchenNoteGroupIds;
    }

    public void setKitchenNoteGroupIds(String kitchenNoteGroupIds) {
        this.kitchenNoteGroupIds = kitchenNoteGroupIds;
    }

    public String getModifierGroupIds() {
        return modifierGroupIds;
    }

    public void setModifierGroupIds(String modifierGroupIds) {
        this.modifierGroupIds = modifierGroupIds;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getMemberPrice1() {
        return memberPrice1;
    }

    public void setMemberPrice1(double memberPrice1) {
        this.memberPrice1 = memberPrice1;
    }

    public double getMemberPrice2() {
        return memberPrice2;
    }

    public void setMemberPrice2(double memberPrice2) {
        this.memberPrice2 = memberPrice2;
    }

    public double getMemberPrice3() {
        return memberPrice3;
    }

    public void setMemberPrice3(double memberPrice3) {
        this.memberPrice3 = memberPrice3;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getWarnQty() {
        return warnQty;
    }

    public void setWarnQty(double warnQty) {
        this.warnQty = warnQty;
    }

    public double getTakeOutPrice() {
        return takeOutPrice;
    }

    public void setTakeOutPrice(double takeOutPrice) {
        this.takeOutPrice = takeOutPrice;
    }

    public double getDeliveryPrice() {
        return deliveryPrice;
    }

    public void setDeliveryPrice(double deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public int getTax1Id() {
        return tax1Id;
    }

    public void setTax1Id(int tax1Id) {
        this.tax1Id = tax1Id;
    }

    public int getTax2Id() {
        return tax2Id;
    }

    public void setTax2Id(int tax2Id) {
        this.tax2Id = tax2Id;
    }

    public int getTax3Id() {
        return tax3Id;
    }

    public void setTax3Id(int tax3Id) {
        this.tax3Id = tax3Id;
    }

    public int getTakeoutTax1Id() {
        return takeoutTax1Id;
    }

    public void setTakeoutTax1Id(int takeoutTax1Id) {
        this.takeoutTax1Id = takeoutTax1Id;
    }

    public int getTakeoutTax2Id() {
        return takeoutTax2Id;
    }

    public void setTakeoutTax2Id(int takeoutTax2Id) {
        this.takeoutTax2Id = takeoutTax2Id;
    }

    public int getTakeoutTax3Id() {
        return takeoutTax3Id;
    }

    public void setTakeoutTax3Id(int takeoutTax3Id) {
        this.takeoutTax3Id = takeoutTax3Id;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isAskPrice() {
        return askPrice;
    }

    public void setAskPrice(boolean askPrice) {
        this.askPrice = askPrice;
    }

    public boolean isAskQuantity() {
        return askQuantity;
    }

    public void setAskQuantity(boolean askQuantity) {
        this.askQuantity = askQuantity;
    }

    public boolean isScale() {
        return scale;
    }

    public void setScale(boolean scale) {
        this.scale = scale;
    }

    public boolean isKitchenNoteMust() {
        return kitchenNoteMust;
    }

    public void setKitchenNoteMust(boolean kitchenNoteMust) {
        this.kitchenNoteMust = kitchenNoteMust;
    }

    public boolean isModifierPopup() {
        return modifierPopup;
    }

    public void setModifierPopup(boolean modifierPopup) {
        this.modifierPopup = modifierPopup;
    }

    public boolean isDiscountable() {
        return discountable;
    }

    public void setDiscountable(boolean discountable) {
        this.discountable = discountable;
    }

    public boolean isHideInfo() {
        return hideInfo;
    }

    public void setHideInfo(boolean hideInfo) {
        this.hideInfo = hideInfo;
    }

    public boolean isDisplayItemNumber() {
        return displayItemNumber;
    }

    public void setDisplayItemNumber(boolean displayItemNumber) {
        this.displayItemNumber = displayItemNumber;
    }

    public boolean isDisplayPicture() {
        return displayPicture;
    }

    public void setDisplayPicture(boolean displayPicture) {
        this.displayPicture = displayPicture;
    }

    public boolean isCustomerApp() {
        return customerApp;
    }

    public void setCustomerApp(boolean customerApp) {
        this.customerApp = customerApp;
    }

    public boolean isLocalPrinter() {
        return localPrinter;
    }

    public void setLocalPrinter(boolean localPrinter) {
        this.localPrinter = localPrinter;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isPriceEmbed() {
        return priceEmbed;
    }

    public void setPriceEmbed(boolean priceEmbed) {
        this.priceEmbed = priceEmbed;
    }

    public boolean getStopSale() {
        return stopSale;
    }

    public void setStopSale(boolean stopSale) {
        this.stopSale = stopSale;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this item and its
     * equals result.
     */
    public byte[] getImage() {
        return image;
    }

    /**
     * Keeps the caller's array, so later writes to it by the caller show up in this item.
     */
    public void setImage(byte[] image) {
        this.image = image;
    }


    /** The least number of modifiers to pick from each of the item's modifier groups, comma separated. */
    public String getModifierGroupMinQtys() {
        return modifierGroupMinQtys;
    }

    public void setModifierGroupMinQtys(String modifierGroupMinQtys) {
        this.modifierGroupMinQtys = modifierGroupMinQtys;
    }

    /** How many of the item the order being taken holds. */
    public double getOrderQty() {
        return orderQty;
    }

    public void setOrderQty(double orderQty) {
        this.orderQty = orderQty;
    }

    /**
     * Copies all fields at once through Object.clone, then gives the copy its own image array so
     * that changing one item's picture bytes leaves the other's alone. Strings need no copy
     * because they cannot change.
     */
    @Override
    public Item clone() {
        try {
            // Succeeds because Item implements Cloneable. Primitives are copied by value, and
            // references, strings included, point at the same objects.
            Item copy = (Item) super.clone();
            // A null picture stays null; otherwise the copy gets a new array with equal bytes, so
            // copy.equals(this) is true.
            copy.image = image == null ? null : image.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while Item implements Cloneable, so the checked exception becomes an
            // error instead of widening clone's signature.
            throw new AssertionError(e);
        }
    }

    /**
     * Compares every parcelled field one by one and stops at the first mismatch; the instanceof
     * test lets a subclass instance equal an Item.
     */
    @Override
    public boolean equals(Object other) {
        // Also returns false for null, since instanceof is false for null.
        if (!(other instanceof Item)) {
            return false;
        }
        Item o = (Item) other;
        // Strings use Objects.equals, so two nulls match. Doubles use Double.compare, so prices of
        // 2.5 and 2.5 match but 0.0 and -0.0 do not. The picture compares bytes with
        // Arrays.equals, so two separate arrays holding the same bytes match.
        return id == o.id
                && categoryId == o.categoryId
                && Objects.equals(name, o.name)
                && Objects.equals(background, o.background)
                && Objects.equals(fontColor, o.fontColor)
                && Objects.equals(description, o.description)
                && Objects.equals(kitchenItemName, o.kitchenItemName)
                && Objects.equals(barCode1, o.barCode1)
                && Objects.equals(barCode2, o.barCode2)
                && Objects.equals(barCode3, o.barCode3)
                && Objects.equals(printerIds, o.printerIds)
                && Objects.equals(kitchenDisplayIds, o.kitchenDisplayIds)
                && Objects.equals(kitchenNoteGroupIds, o.kitchenNoteGroupIds)
                && Objects.equals(modifierGroupIds, o.modifierGroupIds)
                && Objects.equals(unit, o.unit)
                && Double.compare(price, o.price) == 0
                && Double.compare(memberPrice1, o.memberPrice1) == 0
                && Double.compare(memberPrice2, o.memberPrice2) == 0
                && Double.compare(memberPrice3, o.memberPrice3) == 0
                && Double.compare(cost, o.cost) == 0
                && Double.compare(qty, o.qty) == 0
                && Double.compare(warnQty, o.warnQty) == 0
                && Double.compare(takeOutPrice, o.takeOutPrice) == 0
                && Double.compare(deliveryPrice, o.deliveryPrice) == 0
                && tax1Id == o.tax1Id
                && tax2Id == o.tax2Id
                && tax3Id == o.tax3Id
                && takeoutTax1Id == o.takeoutTax1Id
                && takeoutTax2Id == o.takeoutTax2Id
                && takeoutTax3Id == o.takeoutTax3Id
                && courseId == o.courseId
                && departmentId == o.departmentId
                && locationId == o.locationId
                && sequence == o.sequence
                && askPrice == o.askPrice
                && askQuantity == o.askQuantity
                && scale == o.scale
                && kitchenNoteMust == o.kitchenNoteMust
                && modifierPopup == o.modifierPopup
                && discountable == o.discountable
                && hideInfo == o.hideInfo
                && displayItemNumber == o.displayItemNumber
                && displayPicture == o.displayPicture
                && customerApp == o.customerApp
                && localPrinter == o.localPrinter
                && enable == o.enable
                && priceEmbed == o.priceEmbed
                && stopSale == o.stopSale
                && Arrays.equals(image, o.image);
    }

    /**
     * Mixes only id and name, both compared in equals, so equal items always hash alike; items
     * that share id and name but differ elsewhere simply collide. Changing the id or name of an
     * item held in a HashSet, or used as a HashMap key, leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    /**
     * Rebuilds an item by reading values in exactly the order writeToParcel wrote them. Moving,
     * adding or dropping one read without the matching write shifts every later value into the
     * wrong field. Field initializers run first, so fields not read here keep their declared
     * defaults.
     */
    protected Item(Parcel in) {
        id = in.readLong();
        categoryId = in.readLong();
        name = in.readString();
        background = in.readString();
        fontColor = in.readString();
        description = in.readString();
        kitchenItemName = in.readString();
        barCode1 = in.readString();
        barCode2 = in.readString();
        barCode3 = in.readString();
        printerIds = in.readString();
        kitchenDisplayIds = in.readString();
        kitchenNoteGroupIds = in.readString();
        modifierGroupIds = in.readString();
        unit = in.readString();
        // Doubles start here: the fifteen values above were two longs and thirteen strings,
        // matching the write side one for one.
        price = in.readDouble();
        memberPrice1 = in.readDouble();
        memberPrice2 = in.readDouble();
        memberPrice3 = in.readDouble();
        cost = in.readDouble();
        qty = in.readDouble();
        warnQty = in.readDouble();
        takeOutPrice = in.readDouble();
        deliveryPrice = in.readDouble();
        // Ten ints follow, then fourteen flags read as ints.
        tax1Id = in.readInt();
        tax2Id = in.readInt();
        tax3Id = in.readInt();
        takeoutTax1Id = in.readInt();
        takeoutTax2Id = in.readInt();
        takeoutTax3Id = in.readInt();
        courseId = in.readInt();
        departmentId = in.readInt();
        locationId = in.readInt();
        sequence = in.readInt();
        // Any non-zero int reads as true, so a written 1 comes back true.
        askPrice = in.readInt() != 0;
        askQuantity = in.readInt() != 0;
        scale = in.readInt() != 0;
        kitchenNoteMust = in.readInt() != 0;
        modifierPopup = in.readInt() != 0;
        discountable = in.readInt() != 0;
        hideInfo = in.readInt() != 0;
        displayItemNumber = in.readInt() != 0;
        displayPicture = in.readInt() != 0;
        customerApp = in.readInt() != 0;
        localPrinter = in.readInt() != 0;
        enable = in.readInt() != 0;
        priceEmbed = in.readInt() != 0;
        stopSale = in.readInt() != 0;
        // Read last to match the write order; a null array written on the other side comes back as
        // null.
        image = in.createByteArray();
    }

    /**
     * Writes the parcelled fields in the fixed order the Parcel constructor reads them: two longs,
     * thirteen strings, nine doubles, ten ints, fourteen flags and the picture. The flags argument
     * is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(categoryId);
        dest.writeString(name);
        dest.writeString(background);
        dest.writeString(fontColor);
        dest.writeString(description);
        dest.writeString(kitchenItemName);
        dest.writeString(barCode1);
        dest.writeString(barCode2);
        dest.writeString(barCode3);
        dest.writeString(printerIds);
        dest.writeString(kitchenDisplayIds);
        dest.writeString(kitchenNoteGroupIds);
        dest.writeString(modifierGroupIds);
        dest.writeString(unit);
        dest.writeDouble(price);
        dest.writeDouble(memberPrice1);
        dest.writeDouble(memberPrice2);
        dest.writeDouble(memberPrice3);
        dest.writeDouble(cost);
        dest.writeDouble(qty);
        dest.writeDouble(warnQty);
        dest.writeDouble(takeOutPrice);
        dest.writeDouble(deliveryPrice);
        dest.writeInt(tax1Id);
        dest.writeInt(tax2Id);
        dest.writeInt(tax3Id);
        dest.writeInt(takeoutTax1Id);
        dest.writeInt(takeoutTax2Id);
        dest.writeInt(takeoutTax3Id);
        dest.writeInt(courseId);
        dest.writeInt(departmentId);
        dest.writeInt(locationId);
        dest.writeInt(sequence);
        // Booleans become 1 for true and 0 for false.
        dest.writeInt(askPrice ? 1 : 0);
        dest.writeInt(askQuantity ? 1 : 0);
        dest.writeInt(scale ? 1 : 0);
        dest.writeInt(kitchenNoteMust ? 1 : 0);
        dest.writeInt(modifierPopup ? 1 : 0);
        dest.writeInt(discountable ? 1 : 0);
        dest.writeInt(hideInfo ? 1 : 0);
        dest.writeInt(displayItemNumber ? 1 : 0);
        dest.writeInt(displayPicture ? 1 : 0);
        dest.writeInt(customerApp ? 1 : 0);
        dest.writeInt(localPrinter ? 1 : 0);
        dest.writeInt(enable ? 1 : 0);
        dest.writeInt(priceEmbed ? 1 : 0);
        dest.writeInt(stopSale ? 1 : 0);
        // Written as a length and the bytes, or as a null marker when image is null, which
        // createByteArray turns back into null.
        dest.writeByteArray(image);
    }

    /**
     * Returns 0 because nothing written is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when reading an Item from a Parcel; it hands
     * each read to the Parcel constructor.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

}
