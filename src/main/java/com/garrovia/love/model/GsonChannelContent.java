/*
 * Gson reply wrapper whose content field holds a list of ChannelItemData.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonChannelContent extends BaseData {
	private List<ChannelItemData> content;

	public List<ChannelItemData> getContent() {
		return content;
	}

	public void setContent(List<ChannelItemData> content) {
		this.content = content;
	}
	
}
