/*
 * Gson reply wrapper whose content field holds an ArrayList of FollowListItem entries.
 */
package com.garrovia.love.model;

import java.util.ArrayList;

public class GsonFollowListItemContent extends BaseData {
	private ArrayList<FollowListItem> content;

	public ArrayList<FollowListItem> getContent() {
		return content;
	}

	public void setContent(ArrayList<FollowListItem> content) {
		this.content = content;
	}

}
