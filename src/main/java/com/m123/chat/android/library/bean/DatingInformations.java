package com.m123.chat.android.library.bean;

/**
 * What a user is looking for
 */
public class DatingInformations {

    /**
     * Sought sex : 1 men / 2 women / 3 men & women, null if not given
     */
    private Integer sex;
    /**
     * Dating type : 1 fun / 2 serious / 3 all
     */
    private int type;

    public DatingInformations() {
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
