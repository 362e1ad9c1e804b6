/*
 * Gson reply wrapper whose content field holds a list of DealListItem.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonDealListItemContent extends BaseData {
	private List<DealListItem> content;

	public List<DealListItem> getContent() {
		return content;
	}

	public void setContent(List<DealListItem> content) {
		this.content = content;
	}
	
}
