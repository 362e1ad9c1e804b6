/*
 * Gson reply wrapper whose content is one GsonCategoryListItem object.
 */
package com.garrovia.love.model;

public class GsonCategoryListItemContent extends BaseData {
	private GsonCategoryListItem content;

	public GsonCategoryListItem getContent() {
		return content;
	}

	public void setContent(GsonCategoryListItem content) {
		this.content = content;
	}
	
}
