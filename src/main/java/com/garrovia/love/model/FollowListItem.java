/*
 * Extends UserData with two account strings, attentiveAccount and userAccount, which Gson fills by
 * field name.
 */
package com.garrovia.love.model;

public class FollowListItem extends UserData {
	private String attentiveAccount;
	private String userAccount;

	public String getAttentiveAccount() {
		return attentiveAccount;
	}

	public void setAttentiveAccount(String attentiveAccount) {
		this.attentiveAccount = attentiveAccount;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
}
