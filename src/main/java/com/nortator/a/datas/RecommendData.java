/*
 * Pairs a length value kept as text with a list of RecommendListViewData entries; count is not
 * derived from the list, so the two can differ unless whoever fills it keeps them in step.
 */
package com.nortator.a.datas;

import java.util.ArrayList;

public class RecommendData {

	private String count;          //长度    

	private ArrayList<RecommendListViewData> list;
	
	public RecommendData(){
		
	}

	
	public RecommendData(String count, ArrayList<RecommendListViewData> list) {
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


	public ArrayList<RecommendListViewData> getList() {
		return list;
	}


	public void setList(ArrayList<RecommendListViewData> list) {
		this.list = list;
	}
	
}
