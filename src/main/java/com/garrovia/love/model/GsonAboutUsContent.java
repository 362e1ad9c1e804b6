/*
 * Gson reply wrapper whose content is one GsonAboutUs object.
 */
package com.garrovia.love.model;

public class GsonAboutUsContent extends BaseData{
	private GsonAboutUs content;

	public GsonAboutUs getContent() {
		return content;
	}

	public void setContent(GsonAboutUs content) {
		this.content = content;
	}

}
