/*
 * Plain holder for one search hit: book id, title, author, uploader, poster address and category,
 * all strings, filled through setters and printed whole by toString.
 */
package com.nortator.a.datas;

/**
 * 搜索结果的一项
 */
public class SearchDetailData {

	/**
	 * A string id; Dao's collect and listen tables key books by int, so it must parse as an
	 * integer before it reaches them.
	 */
	private String id;	// 书的id
	private String title;
	private String author;
	private String uploader;	// 上传者
	private String poster;	// 海报
	private String category;	// 分类

	public SearchDetailData() {
	}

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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public String toString() {
		return "SearchDetailData [id=" + id + ", title=" + title + ", author=" + author
				+ ", uploader=" + uploader + ", poster=" + poster
				+ ", category=" + category + "]";
	}
}
