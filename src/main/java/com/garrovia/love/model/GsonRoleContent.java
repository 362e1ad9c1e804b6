/*
 * Gson reply wrapper whose content field holds a list of RoleData.
 */
package com.garrovia.love.model;

import java.util.List;

public class GsonRoleContent extends BaseData{
	private List<RoleData> content;

	public List<RoleData> getContent() {
		return content;
	}

	public void setContent(List<RoleData> content) {
		this.content = content;
	}
	
}
