/*
 * A named set of GameData entries; games has no setter, so only parsing fills it.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonGameListItem extends BaseData {
    private String name;
    private List<GameData> games;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<GameData> getGames() {
        return games;
    }
}
