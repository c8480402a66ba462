/*
 * One row of the recommendation list: a category header with its horizontal list of
 * RecommendGvData, plus the scroll state of that horizontal list. The scroll state lets a recycled
 * row be put back where the user left it.
 */
package com.nortator.a.datas;

import java.util.ArrayList;

/**
 * 推荐页的一行：一个分类及其书；index和offSet记住横向列表滚动到的位置
 */
public class RecommendListViewData {

	private String title;	// 分类名，广告行为"广告"
	private String category;	// 分类
	private String id;
	/**
	 * Held by reference, not copied, in both the constructor and the setter, so changes made
	 * through getBook_list are seen by every holder.
	 */
	private ArrayList<RecommendGvData> book_list;	// 这一行的书
	private String tag;
	/**
	 * Both index and offSet default to 0 with the no-arg constructor, meaning the row starts at
	 * its first item with no shift.
	 */
	private int index;	// 第一个可见项
	private int offSet;	// 第一个可见项的左边位置

	public RecommendListViewData() {
	}

	public RecommendListViewData(String title, String category, String id, ArrayList<RecommendGvData> book_list, String tag, int index, int offSet) {
		this.title = title;
		this.category = category;
		this.id = id;
		this.book_list = book_list;
		this.tag = tag;
		this.index = index;
		this.offSet = offSet;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<RecommendGvData> getBook_list() {
		return book_list;
	}

	public void setBook_list(ArrayList<RecommendGvData> book_list) {
		this.book_list = book_list;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getOffSet() {
		return offSet;
	}

	public void setOffSet(int offSet) {
		this.offSet = offSet;
	}

	@Override
	public String toString() {
		return "RecommendListViewData [title=" + title + ", category=" + category
				+ ", id=" + id + ", book_list=" + book_list + ", tag=" + tag + ", index=" + index
				+ ", offSet=" + offSet + "]";
	}
}
