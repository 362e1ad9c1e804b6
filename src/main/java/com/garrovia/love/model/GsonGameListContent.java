/*
 * Gson reply wrapper whose content field holds the list of GsonGameListItem entries.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonGameListContent extends BaseData {
	private List<GsonGameListItem> content;

	public List<GsonGameListItem> getContent() {
		return content;
	}

	public void setContent(List<GsonGameListItem> content) {
		this.content = content;
	}
	public GsonGameListItem get(int position) {
		return null;
	}
}
