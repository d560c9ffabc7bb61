package com.dormevo.pos.bean;

public class MemberType implements java.io.Serializable {

    private int id;
    private String name;
    private boolean isReward;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsReward() {
        return isReward;
    }

    public void setIsReward(boolean isReward) {
        this.isReward = isReward;
    }

    private boolean prepaid;

    public boolean getIsPrepaid() {
        return prepaid;
    }

    public void setIsPrepaid(boolean prepaid) {
        this.prepaid = prepaid;
    }
}
