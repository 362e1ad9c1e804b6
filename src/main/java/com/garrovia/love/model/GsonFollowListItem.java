/*
 * Gson wrapper read from a list key rather than content, holding FollowListItem entries.
 */
package com.garrovia.love.model;

import java.util.ArrayList;

public class GsonFollowListItem extends BaseData {
	private ArrayList<FollowListItem> list;

	public ArrayList<FollowListItem> getList() {
		return list;
	}

	public void setList(ArrayList<FollowListItem> list) {
		this.list = list;
	}

}
