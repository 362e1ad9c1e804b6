/*
 * Game with a name and start and end strings. start and end have getters only and are not parsed
 * as dates here.
 */
package com.garrovia.love.model;

public class GameData extends BaseData {
    private String name;
    private String start;
    private String end;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
