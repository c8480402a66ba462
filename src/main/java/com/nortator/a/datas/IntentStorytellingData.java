/*
 * Serializable bundle of category names handed to a category screen: the selected name, the full
 * list of names, and a list of single-entry maps from name to id.
 */
package com.nortator.a.datas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 打开分类页时传递的数据：当前分类名，所有分类名，以及每个分类名到其id的映射
 */
public class IntentStorytellingData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;	// 当前分类名
	private ArrayList<String> titles;	// 所有分类名
	/**
	 * For the whole object to serialize, every element must be Serializable; ArrayList is, but the
	 * Map implementation inside is whatever the caller put there.
	 */
	private ArrayList<Map<String, String>> titles_ids;	// 每项一个 分类名->id

	public IntentStorytellingData() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<String> getTitles() {
		return titles;
	}

	public void setTitles(ArrayList<String> titles) {
		this.titles = titles;
	}

	public ArrayList<Map<String, String>> getTitles_ids() {
		return titles_ids;
	}

	public void setTitles_ids(ArrayList<Map<String, String>> titles_ids) {
		this.titles_ids = titles_ids;
	}

	@Override
	public String toString() {
		return "IntentStorytellingData [title=" + title + ", titles=" + titles
				+ ", titles_ids=" + titles_ids + "]";
	}
}
