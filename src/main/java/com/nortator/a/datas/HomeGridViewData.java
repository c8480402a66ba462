/*
 * Holds one grid-page response: a group count kept as text and the list of item entries. Either
 * constructor or the setters fill it, and getList hands back the stored list itself.
 */
package com.nortator.a.datas;

import java.util.ArrayList;

//首页的Grid
public class HomeGridViewData {

	private String count;            // 分组的总数


	private ArrayList<HomeGridViewItemData> list;

	
	public HomeGridViewData(){
		
		
	}
	
	public HomeGridViewData(String count, ArrayList<HomeGridViewItemData> list) {
		super();
		this.count = count;
		this.list = list;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public ArrayList<HomeGridViewItemData> getList() {
		return list;
	}

	public void setList(ArrayList<HomeGridViewItemData> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "HomeGridViewData [count=" + count + ", list=" + list + "]";
	}
	
}
