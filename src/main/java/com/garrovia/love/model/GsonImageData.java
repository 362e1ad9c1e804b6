/*
 * Serializable reply holder outside the BaseData family, with three string fields, rtnMsg, rtnType
 * and result, that Gson fills from keys of the same names.
 */
package com.garrovia.love.model;

import java.io.Serializable;

public class GsonImageData implements Serializable {
	private String rtnMsg;
	private String rtnType;
	private String result;
	public String getRtnMsg() {
		return rtnMsg;
	}
	public void setRtnMsg(String rtnMsg) {
		this.rtnMsg = rtnMsg;
	}
	public String getRtnType() {
		return rtnType;
	}
	public void setRtnType(String rtnType) {
		this.rtnType = rtnType;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	
	
}
