/*
 * Gson reply wrapper whose content is one GalleryData.
 */
package com.garrovia.love.model;

public class GsonGalleryData extends BaseData{
	private GalleryData content;

	public GalleryData getContent() {
		return content;
	}

	public void setContent(GalleryData content) {
		this.content = content;
	}

}
