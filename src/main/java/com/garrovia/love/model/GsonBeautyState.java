/*
 * Parsed only, since neither field has a setter; a missing beauty is null and a missing flag
 * false.
 */
package com.garrovia.love.model;

public class GsonBeautyState extends BaseData {
    private boolean flag;
    private BeautyData beauty;

    public boolean isFlag() {
        return flag;
    }

    public BeautyData getBeauty() {
        return beauty;
    }
}
