/*
 * Plain data holder for one video's id, title, size, duration and file path.
 */
package com.garrovia.love.domain;

public class VideoEntity {

	public int ID;
	public String title;
	public int size;
	public int duration;
	public String filePath;	// 视频路径
}
