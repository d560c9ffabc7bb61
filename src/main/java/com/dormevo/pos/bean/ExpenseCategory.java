/*
 * Holds an expense category; toString returns its name so list adapters and spinners show it, and
 * a new instance has a null name.
 */
package com.dormevo.pos.bean;

public class ExpenseCategory {
    private long id;
    private String categoryName;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }

    @Override
    public String toString() {
        return categoryName;
    }
}
