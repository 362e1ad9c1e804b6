/*
 * Gson reply wrapper whose content is a single GsonRedBagItem.
 */
package com.garrovia.love.model;

public class GsonRedBagItemContent extends BaseData {
	private GsonRedBagItem content;

	public GsonRedBagItem getContent() {
		return content;
	}

	public void setContent(GsonRedBagItem content) {
		this.content = content;
	}
	
}
