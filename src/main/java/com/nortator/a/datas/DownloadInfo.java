/*
 * Carries one download task between the database layer and the download code: its identity (book
 * id plus episode url), progress counters, status, and the poster, author and category shown in
 * download lists. Dao's insertDownload writes every field, while updateDownload rewrites only the
 * progress group (position, size, percent, status, local path). Two instances count as the same
 * task when book id and url match, so a copy read back from the database equals the one held in
 * memory.
 */
package com.nortator.a.datas;

/**
 * 一个下载任务（download_info的一行）：threadId为书的id，url为一集的网络地址
 */
public class DownloadInfo {

	/** 下载状态 */
	public static final int STATUS_WAITING = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_PAUSE = 2;
	/**
	 * The only status Dao filters on: getFinishedTasks selects rows equal to it, while
	 * getUnfinishedTasks and updateAllDownloadStatus2Pause select rows not equal to it, so
	 * waiting, downloading and paused all count as unfinished.
	 */
	public static final int STATUS_FINISHED = 3;

	private int threadId;	// 书的id
	private String title;	// 这一集的标题
	private long currentPosition;	// 已下载的字节数
	/**
	 * Kept as a double and read back with getDouble, so whole byte counts round-trip exactly up to
	 * 2^53.
	 */
	private double totalSize;	// 文件总字节数
	private int percent;	// 下载百分比
	private String url;	// 网络地址
	private String localUrl;	// 下载完成后的本地路径
	private String picWebUrl;	// 海报
	private String picLocalUrl;	// 海报的本地路径
	private String picWebUrlSmall;	// 小海报
	/**
	 * Written only by insertDownload; updateDownload never touches it, so the stored value stays
	 * as first inserted.
	 */
	private int downloadSpeed;
	private int status;	// STATUS_*
	private String author;	// 作者
	private int category;	// 分类

	public DownloadInfo() {
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(long currentPosition) {
		this.currentPosition = currentPosition;
	}

	public double getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(double totalSize) {
		this.totalSize = totalSize;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getPicWebUrl() {
		return picWebUrl;
	}

	public void setPicWebUrl(String picWebUrl) {
		this.picWebUrl = picWebUrl;
	}

	public String getPicLocalUrl() {
		return picLocalUrl;
	}

	public void setPicLocalUrl(String picLocalUrl) {
		this.picLocalUrl = picLocalUrl;
	}

	public String getPicWebUrlSmall() {
		return picWebUrlSmall;
	}

	public void setPicWebUrlSmall(String picWebUrlSmall) {
		this.picWebUrlSmall = picWebUrlSmall;
	}

	public int getDownloadSpeed() {
		return downloadSpeed;
	}

	public void setDownloadSpeed(int downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	@Override
	public String toString() {
		return "DownloadInfo [threadId=" + threadId + ", title=" + title
				+ ", currentPosition=" + currentPosition + ", totalSize=" + totalSize
				+ ", percent=" + percent + ", url=" + url + ", localUrl=" + localUrl
				+ ", picWebUrl=" + picWebUrl + ", picLocalUrl=" + picLocalUrl
				+ ", picWebUrlSmall=" + picWebUrlSmall + ", downloadSpeed=" + downloadSpeed
				+ ", status=" + status + ", author=" + author + ", category=" + category + "]";
	}

	/** 按书的id和下载地址判断是否同一个下载任务 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DownloadInfo)) {
			return false;
		}
		DownloadInfo other = (DownloadInfo) o;
		// Title, progress and status are ignored; the urls count as equal when both are null or
		// when the strings match.
		return threadId == other.threadId
				&& (url == null ? other.url == null : url.equals(other.url));
	}

	@Override
	public int hashCode() {
		// Built from the same two fields that equals compares, so equal tasks get equal hashes;
		// e.g. threadId 5 with a null url gives 31*5+0 = 155.
		return 31 * threadId + (url == null ? 0 : url.hashCode());
	}
}
