/*
 * One listening-history row in the exact shape Dao reads and writes: which book and episode was
 * playing, how far in, what comes next, and the poster and author for display. Dao keeps one row
 * per book id, so saving a ListenData replaces any earlier row for that book and moves it to the
 * front.
 */
package com.nortator.a.datas;

/**
 * 收听历史的一行（listen_info）
 */
public class ListenData {

	/**
	 * Used by Dao as the row key: saveListenData deletes rows with this id before inserting the
	 * new one.
	 */
	private int id;	// 书的id
	private String title;	// 书名
	private String author;	// 作者
	/**
	 * Stored and read back as text; nothing here derives it from currentPosition and mp3Duration.
	 */
	private String percent;	// 收听进度，如"35%"
	private String source_url;	// 所听一集的地址
	private int hasNext;	// 7表示听完的是最后一集
	private String nextUrl;	// 下一集的地址
	private String type;	// 播放类型
	private int numOfSeries;	// 第几集
	private String poster_400_400;	// 海报
	private String webPicSmall;	// 小海报
	private long currentPosition;	// 播放位置 ms
	/**
	 * An int of milliseconds reaches about 24.8 days before overflowing, while the position beside
	 * it is a long.
	 */
	private int mp3Duration;	// 时长 ms
	private int category;	// 分类

	public ListenData() {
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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getSource_url() {
		return source_url;
	}

	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}

	public int getHasNext() {
		return hasNext;
	}

	public void setHasNext(int hasNext) {
		this.hasNext = hasNext;
	}

	public String getNextUrl() {
		return nextUrl;
	}

	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getNumOfSeries() {
		return numOfSeries;
	}

	public void setNumOfSeries(int numOfSeries) {
		this.numOfSeries = numOfSeries;
	}

	public String getPoster_400_400() {
		return poster_400_400;
	}

	public void setPoster_400_400(String poster_400_400) {
		this.poster_400_400 = poster_400_400;
	}

	public String getWebPicSmall() {
		return webPicSmall;
	}

	public void setWebPicSmall(String webPicSmall) {
		this.webPicSmall = webPicSmall;
	}

	public long getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(long currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int getMp3Duration() {
		return mp3Duration;
	}

	public void setMp3Duration(int mp3Duration) {
		this.mp3Duration = mp3Duration;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	@Override
	public String toString() {
		return "ListenData [id=" + id + ", title=" + title + ", author=" + author
				+ ", percent=" + percent + ", source_url=" + source_url + ", hasNext=" + hasNext
				+ ", nextUrl=" + nextUrl + ", type=" + type + ", numOfSeries=" + numOfSeries
				+ ", poster_400_400=" + poster_400_400 + ", webPicSmall=" + webPicSmall
				+ ", currentPosition=" + currentPosition + ", mp3Duration=" + mp3Duration
				+ ", category=" + category + "]";
	}
}
