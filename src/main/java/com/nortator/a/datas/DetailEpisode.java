/*
 * Holds one episode of a book as a title and an audio source; it is Serializable, so it can be
 * written along with any serializable object that holds it.
 */
package com.nortator.a.datas;

import java.io.Serializable;

/**
 * 书的一集：标题和音频地址（下载的集为本地文件路径）
 */
public class DetailEpisode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;	// 标题
	/**
	 * Set from the JSON field source_file when the detail page parses a book's episode array.
	 */
	private String source_file;	// 音频地址

	public DetailEpisode() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource_file() {
		return source_file;
	}

	public void setSource_file(String source_file) {
		this.source_file = source_file;
	}

	@Override
	public String toString() {
		return "DetailEpisode [title=" + title + ", source_file=" + source_file + "]";
	}
}
