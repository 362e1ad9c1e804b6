/*
 * Gson reply wrapper whose content is a single ChannelItemData.
 */
package com.garrovia.love.model;

public class GsonChannelItemContent extends BaseData {
	private ChannelItemData content;

	public ChannelItemData getContent() {
		return content;
	}

	public void setContent(ChannelItemData content) {
		this.content = content;
	}
	
}
