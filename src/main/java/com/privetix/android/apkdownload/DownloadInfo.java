/*
 * Serializable so it can travel as the "info" intent extra. The constructor takes the table's
 * columns; only downloadedSize, state and fileLength can change afterwards, and fileLength is not
 * one of the table's columns.
 */
package com.privetix.android.apkdownload;

import java.io.Serializable;

/**
 * One APK download task, as stored in the download_info table. state is APK_DOWNLOAD_CONTINUE,
 * APK_DOWNLOAD_PAUSE or APK_DOWNLOAD_FINISHED.
 */
public class DownloadInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private String name;
	/**
	 * Size as read from the table, kept apart from fileLength.
	 */
	private long size;
	private long downloadedSize;
	private String packageName;
	private String state;
	private int notifyId;
	private long fileLength;

	public DownloadInfo(String url, String name, long size, long downloadedSize, String packageName, String state, int notifyId) {
		this.url = url;
		this.name = name;
		this.size = size;
		this.downloadedSize = downloadedSize;
		this.packageName = packageName;
		this.state = state;
		this.notifyId = notifyId;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getNotifyId() {
		return notifyId;
	}

	/** Length of the whole file as the server reports it; 0 until the first request. */
	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	@Override
	public String toString() {
		return "DownloadInfo [url=" + url + ", name=" + name + ", size=" + size + ", downloadedSize=" + downloadedSize
				+ ", packageName=" + packageName + ", state=" + state + ", notifyId=" + notifyId + ", fileLength=" + fileLength + "]";
	}
}
