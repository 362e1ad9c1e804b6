/*
 * Gson reply wrapper whose content field holds a list of GameData.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonGameList extends BaseData{
	private List<GameData> content;

	public List<GameData> getContent() {
		return content;
	}

	public void setContent(List<GameData> content) {
		this.content = content;
	}
	
}
