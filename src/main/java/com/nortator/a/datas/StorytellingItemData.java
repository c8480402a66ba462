/*
 * One book in a book list, carrying the text a list row shows (title, author, reader, intro) and
 * three poster sizes. It also carries the id and category, which is what the detail page takes as
 * arguments to open a book.
 */
package com.nortator.a.datas;

/**
 * 书目列表的一本书（最新列表、相关列表）
 */
public class StorytellingItemData {

	private String id;	// 书的id
	private String title;
	private String author;	// 作者
	private String reader;	// 主播
	private String intro;	// 简介
	/**
	 * A String here, while ListenData and DownloadInfo keep category as an int.
	 */
	private String category;	// 分类
	/**
	 * Three sizes of one poster (source, 180x260, 400x400), named the same way as in
	 * RecommendGvData and the detail data, so display code can pick a size the same way for both.
	 */
	private String poster_source;
	private String poster_180_260;
	private String poster_400_400;

	public StorytellingItemData() {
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

	public String getReader() {
		return reader;
	}

	public void setReader(String reader) {
		this.reader = reader;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPoster_source() {
		return poster_source;
	}

	public void setPoster_source(String poster_source) {
		this.poster_source = poster_source;
	}

	public String getPoster_180_260() {
		return poster_180_260;
	}

	public void setPoster_180_260(String poster_180_260) {
		this.poster_180_260 = poster_180_260;
	}

	public String getPoster_400_400() {
		return poster_400_400;
	}

	public void setPoster_400_400(String poster_400_400) {
		this.poster_400_400 = poster_400_400;
	}

	@Override
	public String toString() {
		return "StorytellingItemData [id=" + id + ", title=" + title + ", author=" + author
				+ ", reader=" + reader + ", intro=" + intro + ", category=" + category
				+ ", poster_source=" + poster_source + ", poster_180_260=" + poster_180_260
				+ ", poster_400_400=" + poster_400_400 + "]";
	}
}
