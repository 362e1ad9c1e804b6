/*
 * Gson reply wrapper whose content is one GsonDynamicListItem object.
 */
package com.garrovia.love.model;

public class GsonDynamicListItemContent extends BaseData{
	private GsonDynamicListItem content;

	public GsonDynamicListItem getContent() {
		return content;
	}

	public void setContent(GsonDynamicListItem content) {
		this.content = content;
	}
	
}
