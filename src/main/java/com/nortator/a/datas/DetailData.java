/*
 * A serializable holder for one item's detail record: category, title, id, credits, duration,
 * media and poster paths, a last flag, an episode list, intro, formatted duration, and play,
 * comment and praise counts. Every value except the episode list is a String, so whoever uses
 * counts and durations must parse them. The object is filled either through the all-argument
 * constructor or through the no-argument constructor followed by setters. No method checks or
 * converts any value.
 */
package com.nortator.a.datas;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailData implements Serializable{

	/**
	 * Fixed at 1, so serialized copies stay readable for as long as the field set stays
	 * compatible; change it when the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	
	private String category;   //分类
	
	private String  title;	   //title  标题
	
	private String  id;         //id    分类id 服务端用的视频id
	
	private String  author;     //作者
	
	private String  reader;     //主播
	
	private String  uploader;   //上传者
	
	private String  duration;   //播放时长
	
	private String  source_path;   //片源路径
	
	private String  poster_source;  // 海报图  小视频下海报路径
	
	private String  poster_180_260;  // 海报图  小视频下海报路径
	
	private String  poster_400_400;  // 海报图  大图 系列的下海报路径
	
	/**
	 * Kept as raw text; nothing in this class interprets it, so callers compare it against
	 * whatever values the source sends.
	 */
	private String  last;          //是否最后
	
	/**
	 * Held by reference: getEpisode returns this same list and setEpisode stores the caller's
	 * list, so changes on either side are shared. It stays null until set.
	 */
	private ArrayList<DetailEpisode>  episode;   // 系列
	
	private String intro;     //内容简介
	
	private String duration_format;  //时长的格式
	
	/**
	 * play, comment and praise are counts held as text; parse them before doing arithmetic.
	 */
	private String play;   //播放次数
	
	private String comment;   //评论数
	
	private String praise;  //赞

	/** 
	 * getter method 
	 * @return the intro 
	 */
	public String getIntro() {
		return intro;
	}

	/** 
	 * setter method 
	 * @param intro the intro to set 
	 */
	public void setIntro(String intro) {
		this.intro = intro;
	}

	/** 
	 * getter method 
	 * @return the duration_format 
	 */
	public String getDuration_format() {
		return duration_format;
	}

	/** 
	 * setter method 
	 * @param duration_format the duration_format to set 
	 */
	public void setDuration_format(String duration_format) {
		this.duration_format = duration_format;
	}

	/** 
	 * getter method 
	 * @return the play 
	 */
	public String getPlay() {
		return play;
	}

	/** 
	 * setter method 
	 * @param play the play to set 
	 */
	public void setPlay(String play) {
		this.play = play;
	}

	/** 
	 * getter method 
	 * @return the comment 
	 */
	public String getComment() {
		return comment;
	}

	/** 
	 * setter method 
	 * @param comment the comment to set 
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Leaves every field null, for callers that fill the object through setters.
	 */
	public DetailData(){
		
	}
	
	
	/**
	 * Takes the eighteen values in field-declaration order and stores each as given, with no null
	 * checks; the episode list is kept by reference, not copied.
	 */
	public DetailData(String category, String title, String id, String author,
			String reader, String uploader, String duration,
			String source_path, String poster_source, String poster_180_260,
			String poster_400_400, String last,
			ArrayList<DetailEpisode> episode, String intro,
			String duration_format, String play, String comment, String praise) {
		super();
		this.category = category;
		this.title = title;
		this.id = id;
		this.author = author;
		this.reader = reader;
		this.uploader = uploader;
		this.duration = duration;
		this.source_path = source_path;
		this.poster_source = poster_source;
		this.poster_180_260 = poster_180_260;
		this.poster_400_400 = poster_400_400;
		this.last = last;
		this.episode = episode;
		this.intro = intro;
		this.duration_format = duration_format;
		this.play = play;
		this.comment = comment;
		this.praise = praise;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getReader() {
		return reader;
	}
	public void setReader(String reader) {
		this.reader = reader;
	}
	public String getDuration() {
		return duration;
	}
	
	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getSource_path() {
		return source_path;
	}
	public void setSource_path(String source_path) {
		this.source_path = source_path;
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
	public String getLast() {
		return last;
	}
	public void setLast(String last) {
		this.last = last;
	}
	public ArrayList<DetailEpisode> getEpisode() {
		return episode;
	}
	public void setEpisode(ArrayList<DetailEpisode> episode) {
		this.episode = episode;
	}
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/** 
	 * getter method 
	 * @return the praise 
	 */
	public String getPraise() {
		return praise;
	}

	/** 
	 * setter method 
	 * @param praise the praise to set 
	 */
	public void setPraise(String praise) {
		this.praise = praise;
	}

	/**
	 * Lists every field by name. The episode list prints through ArrayList.toString, which calls
	 * each DetailEpisode's toString, and null fields print as null.
	 */
	@Override
	public String toString() {
		return "DetailData [category=" + category + ", title=" + title
				+ ", id=" + id + ", author=" + author + ", reader=" + reader
				+ ", uploader=" + uploader + ", duration=" + duration
				+ ", source_path=" + source_path + ", poster_source="
				+ poster_source + ", poster_180_260=" + poster_180_260
				+ ", poster_400_400=" + poster_400_400 + ", last=" + last
				+ ", episode=" + episode + ", intro=" + intro
				+ ", duration_format=" + duration_format + ", play=" + play
				+ ", comment=" + comment + ", praise=" + praise + "]";
	}

	
	
}
