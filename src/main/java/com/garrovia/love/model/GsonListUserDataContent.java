/*
 * Gson reply wrapper whose content is one GsonListUserDataItem object.
 */
package com.garrovia.love.model;

public class GsonListUserDataContent extends BaseData  {
	private GsonListUserDataItem content;

	public GsonListUserDataItem getContent() {
		return content;
	}

	public void setContent(GsonListUserDataItem content) {
		this.content = content;
	}
	
}
