/*
 * Gson reply wrapper whose content field holds a list of BannerData.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonBanner extends BaseData {
    private List<BannerData> content;

    public List<BannerData> getContent() {
        return content;
    }

    public void setContent(List<BannerData> content) {
        this.content = content;
    }
}
