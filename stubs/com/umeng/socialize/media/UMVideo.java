// Stands in for the Umeng social share SDK's UMVideo (a video to share, by its page url).
package com.umeng.socialize.media;

public class UMVideo {

	public final String url;
	public String title;
	public String thumb;

	public UMVideo(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
