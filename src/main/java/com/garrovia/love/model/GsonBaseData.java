/*
 * Envelope for calls whose whole payload is one string; each caller reads content and interprets
 * it itself.
 */
package com.garrovia.love.model;

public class GsonBaseData extends BaseData {
    // Plain string whose meaning depends on the call: an id, a balance, a url, an order string.
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
