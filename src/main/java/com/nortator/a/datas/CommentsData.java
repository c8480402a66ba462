/*
 * Plain holder for one comment: content, nickname, creation time and avatar URL, all kept as
 * strings with getters and setters, and a toString listing every field. create_time is stored as
 * given text; nothing here parses it.
 */
package com.nortator.a.datas;

/**
 * 一条评论
 */
public class CommentsData {

	private String content;	// 内容
	private String nickname;	// 昵称
	private String create_time;	// 发表时间
	private String avatar_url;	// 头像地址

	public CommentsData() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	@Override
	public String toString() {
		return "CommentsData [content=" + content + ", nickname=" + nickname
				+ ", create_time=" + create_time + ", avatar_url=" + avatar_url + "]";
	}
}
