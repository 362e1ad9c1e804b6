/*
 * Gson reply wrapper whose content is one VersionData.
 */
package com.garrovia.love.model;

public class GsonVersionData extends BaseData {
	private VersionData content;

	public VersionData getContent() {
		return content;
	}

	public void setContent(VersionData content) {
		this.content = content;
	}
	
}
