/*
 * Gson reply wrapper whose content field holds a list of ChannelData.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonChannelsContent extends BaseData{
	private List<ChannelData> content;

	public List<ChannelData> getContent() {
		return content;
	}

	public void setContent(List<ChannelData> content) {
		this.content = content;
	}

}
