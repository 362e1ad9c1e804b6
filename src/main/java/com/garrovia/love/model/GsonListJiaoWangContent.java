/*
 * Gson reply wrapper whose content field holds a list of GsonListJiaoWang.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonListJiaoWangContent extends BaseData {
	private List<GsonListJiaoWang> content;

	public List<GsonListJiaoWang> getContent() {
		return content;
	}

	public void setContent(List<GsonListJiaoWang> content) {
		this.content = content;
	}
	
}
