/*
 * Gson reply wrapper whose raw Map content keeps JSON keys untyped.
 */
package com.garrovia.love.model;

import java.util.Map;

public class GsonConfigContent extends BaseData {
	private Map content;

	public Map getContent() {
		return content;
	}

	public void setContent(Map content) {
		this.content = content;
	}
	
}
