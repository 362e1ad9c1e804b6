package com.garrovia.love.model;

public class GsonBeautyState extends BaseData {
    private boolean flag;
    private BeautyData beauty;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public BeautyData getBeauty() {
        return beauty;
    }

    public void setBeauty(BeautyData beauty) {
        this.beauty = beauty;
    }
}
