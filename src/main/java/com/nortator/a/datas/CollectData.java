/*
 * Plain holder for a collected book: an int id and a title, with getters, setters and a toString
 * listing both.
 */
package com.nortator.a.datas;

/**
 * 收藏的一本书（collect_info的一行）
 */
public class CollectData {

	private int id;	// 书的id
	private String title;	// 书名

	public CollectData() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "CollectData [id=" + id + ", title=" + title + "]";
	}
}
