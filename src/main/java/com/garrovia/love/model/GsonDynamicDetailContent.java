/*
 * Gson reply wrapper whose content is a single DynamicListItem.
 */
package com.garrovia.love.model;

public class GsonDynamicDetailContent extends BaseData{
	private DynamicListItem content;

	public DynamicListItem getContent() {
		return content;
	}

	public void setContent(DynamicListItem content) {
		this.content = content;
	}
	
}
