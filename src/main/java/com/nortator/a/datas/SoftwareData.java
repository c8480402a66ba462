/*
 * Describes one app entry in the software market list: ids, a title and an icon address, all
 * strings set through setters.
 */
package com.nortator.a.datas;

/**
 * 软件市场的一个应用
 */
public class SoftwareData {

	private String id;
	private String app_id;
	private String type_id;
	private String title;	// 应用名
	/**
	 * The field and its accessors are spelled pictrue, so any code that maps data onto this class
	 * by name must use that spelling.
	 */
	private String pictrue;	// 图标地址

	public SoftwareData() {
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPictrue() {
		return pictrue;
	}

	public void setPictrue(String pictrue) {
		this.pictrue = pictrue;
	}

	@Override
	public String toString() {
		return "SoftwareData [id=" + id + ", app_id=" + app_id + ", type_id=" + type_id
				+ ", title=" + title + ", pictrue=" + pictrue + "]";
	}
}
