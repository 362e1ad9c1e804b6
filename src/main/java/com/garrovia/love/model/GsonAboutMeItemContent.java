/*
 * Gson reply wrapper whose content field holds a list of AboutMeData.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonAboutMeItemContent extends BaseData{
	private List<AboutMeData> content;

	public List<AboutMeData> getContent() {
		return content;
	}

	public void setContent(List<AboutMeData> content) {
		this.content = content;
	}
	
}
