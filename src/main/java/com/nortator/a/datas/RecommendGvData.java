/*
 * One cell of a recommendation row, used for both books and advertisements, with is_ad telling
 * which group of fields applies. Book cells fill book, alias, intro and the three poster sizes; ad
 * cells fill name, img_url and jump_url, and id and category may instead name the book an ad
 * points to. All values are strings except is_ad, filled through setters.
 */
package com.nortator.a.datas;

/**
 * 推荐页横向列表的一项：书（book为书的id）或广告（is_ad为真时打开jump_url）
 */
public class RecommendGvData {

	/**
	 * A String; the detail page, which takes a book id as a string, turns it into an int with
	 * Integer.parseInt before using the database.
	 */
	private String id;	// 广告id或广告指向的书的id
	private String app_id;
	private String type_id;
	private String name;	// 广告名
	private String jump_url;	// 广告链接
	private String img_url;	// 广告图片
	private String category;	// 广告指向的书的分类
	private String tag;	// 标签图片
	private boolean is_ad;	// 是否外部广告
	private String alias;	// 显示的书名
	private String book;	// 书的id
	private String intro;	// 简介
	/**
	 * Three sizes of the same poster under the same names the detail data uses; the detail page
	 * shows the 180x260 one, and listen history keeps a 400x400 one.
	 */
	private String poster_source;
	private String poster_180_260;
	private String poster_400_400;

	public RecommendGvData() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJump_url() {
		return jump_url;
	}

	public void setJump_url(String jump_url) {
		this.jump_url = jump_url;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isIs_ad() {
		return is_ad;
	}

	public void setIs_ad(boolean is_ad) {
		this.is_ad = is_ad;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getBook() {
		return book;
	}

	public void setBook(String book) {
		this.book = book;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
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

	/**
	 * Prints all fifteen fields, both the ad group and the book group, whichever one is in use.
	 */
	@Override
	public String toString() {
		return "RecommendGvData [id=" + id + ", app_id=" + app_id + ", type_id=" + type_id
				+ ", name=" + name + ", jump_url=" + jump_url + ", img_url=" + img_url
				+ ", category=" + category + ", tag=" + tag + ", is_ad=" + is_ad
				+ ", alias=" + alias + ", book=" + book + ", intro=" + intro
				+ ", poster_source=" + poster_source + ", poster_180_260=" + poster_180_260
				+ ", poster_400_400=" + poster_400_400 + "]";
	}
}
