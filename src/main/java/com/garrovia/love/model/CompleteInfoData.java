/*
 * Pairs a name with a header string next to BaseData's fields; nothing here derives the header
 * from the name.
 */
package com.garrovia.love.model;

public class CompleteInfoData extends BaseData {
    private String name;
    private String header;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
