/*
 * Gson reply wrapper whose content field holds an ArrayList of UserData.
 */
package com.garrovia.love.model;

import java.util.ArrayList;

public class GsonListUserData extends BaseData{
    public ArrayList<UserData> content;

	public ArrayList<UserData> getContent() {
		return content;
	}

	public void setContent(ArrayList<UserData> content) {
		this.content = content;
	}

}
