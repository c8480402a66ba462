/*
 * Holds one category entry for a grid: a string id and name, a poster image, and an optional
 * hot-tag image, all set through setters and printed whole by toString.
 */
package com.nortator.a.datas;

/**
 * 分类列表的一项
 */
public class HomeGridViewItemData {

	/**
	 * A String here, while ListenData and DownloadInfo keep category as an int, so values moving
	 * between them need converting.
	 */
	private String id;	// 分类id
	private String category_name;	// 分类名
	private String category_poster;	// 分类图片
	private String hot_tag;	// 热门标签图片，没有时为空

	public HomeGridViewItemData() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getCategory_poster() {
		return category_poster;
	}

	public void setCategory_poster(String category_poster) {
		this.category_poster = category_poster;
	}

	public String getHot_tag() {
		return hot_tag;
	}

	public void setHot_tag(String hot_tag) {
		this.hot_tag = hot_tag;
	}

	@Override
	public String toString() {
		return "HomeGridViewItemData [id=" + id + ", category_name=" + category_name
				+ ", category_poster=" + category_poster + ", hot_tag=" + hot_tag + "]";
	}
}
