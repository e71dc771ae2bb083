/*
 * Holds a download's file size, completed amount and URL; the no-argument constructor leaves both
 * counts at zero and the URL null, and toString prints all three.
 */
package com.qualarel.smh.client.function.download;

public class LoadInfo {

	public int fileSize = 0;// 文件大小
	private int complete = 0;
	private String urlString;

	public LoadInfo(int fileSize, int complete, String urlString) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlString = urlString;
	}

	public LoadInfo() {
	}

	@Override
	public String toString() {
		return "LoadInfo [fileSize=" + fileSize + ", complete=" + complete + ", urlstring="
				+ urlString + "]";
	}
}
