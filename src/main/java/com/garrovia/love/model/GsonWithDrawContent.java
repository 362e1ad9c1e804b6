/*
 * Gson reply wrapper whose content field holds a list of GsonWithDraw.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonWithDrawContent extends BaseData{
	private List<GsonWithDraw> content;

	public List<GsonWithDraw> getContent() {
		return content;
	}

	public void setContent(List<GsonWithDraw> content) {
		this.content = content;
	}
	
}
