/*
 * Gson reply wrapper whose content is one GsonBeautyState.
 */
package com.garrovia.love.model;

public class GsonBeautyStateContent extends BaseData{
	private GsonBeautyState content;

	public GsonBeautyState getContent() {
		return content;
	}

	public void setContent(GsonBeautyState content) {
		this.content = content;
	}
	
}
