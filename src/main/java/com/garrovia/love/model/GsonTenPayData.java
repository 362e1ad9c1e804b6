/*
 * Gson reply wrapper whose content is one TenPayEntity.
 */
package com.garrovia.love.model;

public class GsonTenPayData extends BaseData {
	private TenPayEntity content;

	public TenPayEntity getContent() {
		return content;
	}

	public void setContent(TenPayEntity content) {
		this.content = content;
	}
	

}
