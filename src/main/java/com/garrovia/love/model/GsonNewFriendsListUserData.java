/*
 * Gson reply wrapper whose content is one NewFriendsContentData object.
 */
package com.garrovia.love.model;

public class GsonNewFriendsListUserData extends BaseData {
	private NewFriendsContentData content;

	public NewFriendsContentData getContent() {
		return content;
	}

	public void setContent(NewFriendsContentData content) {
		this.content = content;
	}


}
