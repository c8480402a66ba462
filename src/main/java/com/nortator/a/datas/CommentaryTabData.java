package com.nortator.a.datas;

/**
 * 评论页的标签数据（StorytellingPagerScrollerFragment只声明了它的列表）
 */
public class CommentaryTabData {
}
