package com.ixnenex.online.in;

/**
 * One search result: the video id that RecordKaraoke receives as "Tag", its title and the URL of
 * its default thumbnail.
 */
public class VideoItem {
	private String id;
	private String title;
	private String thumbnailURL;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}
}
