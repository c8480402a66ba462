/*
 * Holds one static, mutable episode list shared by every class in the process.
 */
package com.nortator.a.list;

import com.nortator.a.datas.DetailEpisode;

import java.util.ArrayList;

/**
 * 播放列表
 */
public class MusicList {
	public static ArrayList<DetailEpisode> list = new ArrayList<DetailEpisode>();
}
