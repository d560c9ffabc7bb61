/*
 * Holds a category's display data and its items, with no logic beyond toString.
 */
package com.dormevo.pos.bean;

import java.util.ArrayList;
import java.util.List;

/** A category of items, with its colours or picture and the items it holds. */
public class Category {

    private long id;
    private String name;
    private String backgroundColor;
    private String fontColor;
    /**
     * Kept as the given array reference, since the setter makes no copy.
     */
    private byte[] image;
    /**
     * Starts as an empty list, so getItemList is non-null unless setItemList is given null; the
     * getter returns this live list, so changes made through it change the category.
     */
    private List<Item> itemList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
    }

    /**
     * Returns the name so that list adapters and spinners show it directly.
     */
    @Override
    public String toString() {
        return name;
    }
}
