/*
 * Turns org.json responses from the content server into the app's data objects. Each method walks
 * the array under "data" or a nested key and copies the keys one by one into a new item. Items are
 * added to an ArrayList in response order.
 */
package com.nortator.a.util;

import com.nortator.a.datas.CommentsData;
import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.datas.HomeGridViewData;
import com.nortator.a.datas.HomeGridViewItemData;
import com.nortator.a.datas.QueryHotWordData;
import com.nortator.a.datas.SearchDetailData;
import com.nortator.a.datas.StorytellingItemData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析内容服务器的应答。每个方法在应答为null时返回null，缺少"data"时抛出JSONException；
 * 各项中缺少的键取空串。
 */
public class JsonUtils {

	/**
	 * 分类列表：{"data":{"count","list":[{id, category_name, category_poster, hot_tag}]}}
	 */
	public static HomeGridViewData JsonData(JSONObject js) throws JSONException {
		if (js == null) {
			return null;
		}
		// getJSONObject and getJSONArray throw when "data" or "list" is missing or of another
		// type, so a malformed page fails as a whole instead of yielding a partial list.
		JSONObject data = js.getJSONObject("data");
		ArrayList<HomeGridViewItemData> list = new ArrayList<HomeGridViewItemData>();
		JSONArray array = data.getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			// An element that is not an object also throws here.
			JSONObject o = array.getJSONObject(i);
			HomeGridViewItemData item = new HomeGridViewItemData();
			item.setId(o.optString("id"));
			item.setCategory_name(o.optString("category_name"));
			item.setCategory_poster(o.optString("category_poster"));
			item.setHot_tag(o.optString("hot_tag"));
			list.add(item);
		}
		// count falls back to the number of parsed items, as a string; three items and no "count"
		// give "3".
		return new HomeGridViewData(data.optString("count", list.size() + ""), list);
	}

	/**
	 * 书目列表：{"data":[{id, title, author, reader, intro, category,
	 * poster:{poster_source, poster_180_260, poster_400_400}}]}
	 */
	public static ArrayList<StorytellingItemData> JsonStorytellData(JSONObject js) throws JSONException {
		if (js == null) {
			return null;
		}
		// Here "data" is itself the array, unlike the category response, where it wraps an object.
		JSONArray array = js.getJSONArray("data");
		ArrayList<StorytellingItemData> list = new ArrayList<StorytellingItemData>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			StorytellingItemData item = new StorytellingItemData();
			item.setId(o.optString("id"));
			item.setTitle(o.optString("title"));
			item.setAuthor(o.optString("author"));
			item.setReader(o.optString("reader"));
			item.setIntro(o.optString("intro"));
			item.setCategory(o.optString("category"));
			// Without a poster object, the three poster setters are never called.
			JSONObject poster = o.optJSONObject("poster");
			if (poster != null) {
				item.setPoster_source(poster.optString("poster_source"));
				item.setPoster_180_260(poster.optString("poster_180_260"));
				item.setPoster_400_400(poster.optString("poster_400_400"));
			}
			list.add(item);
		}
		return list;
	}

	/**
	 * 评论列表：{"data":[{content, nickname, create_time, avatar_url}]}
	 */
	public static ArrayList<CommentsData> JsonCommentData(JSONObject js) throws JSONException {
		if (js == null) {
			return null;
		}
		JSONArray array = js.getJSONArray("data");
		ArrayList<CommentsData> list = new ArrayList<CommentsData>();
		// An empty array gives an empty list, not null, so callers can tell an empty page from a
		// null response.
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			CommentsData item = new CommentsData();
			item.setContent(o.optString("content"));
			item.setNickname(o.optString("nickname"));
			item.setCreate_time(o.optString("create_time"));
			item.setAvatar_url(o.optString("avatar_url"));
			list.add(item);
		}
		return list;
	}

	/**
	 * 搜索结果：{"data":[{id, title, author, uploader, poster, category}]}
	 */
	public static ArrayList<SearchDetailData> JsonFromSearch(JSONObject js) throws JSONException {
		if (js == null) {
			return null;
		}
		// Search items carry poster as one string, not the nested poster object of the book list.
		JSONArray array = js.getJSONArray("data");
		ArrayList<SearchDetailData> list = new ArrayList<SearchDetailData>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			SearchDetailData item = new SearchDetailData();
			item.setId(o.optString("id"));
			item.setTitle(o.optString("title"));
			item.setAuthor(o.optString("author"));
			item.setUploader(o.optString("uploader"));
			item.setPoster(o.optString("poster"));
			item.setCategory(o.optString("category"));
			list.add(item);
		}
		return list;
	}

	/**
	 * 搜索热词：{"data":[{word}]}
	 */
	public static ArrayList<QueryHotWordData> jsonFromQueryHotWordDatas(JSONObject js) throws JSONException {
		if (js == null) {
			return null;
		}
		JSONArray array = js.getJSONArray("data");
		ArrayList<QueryHotWordData> list = new ArrayList<QueryHotWordData>();
		for (int i = 0; i < array.length(); i++) {
			QueryHotWordData item = new QueryHotWordData();
			// Each element must be an object, and only its "word" key is read.
			item.setWord(array.getJSONObject(i).optString("word"));
			list.add(item);
		}
		return list;
	}

	/**
	 * 一本书及其各集（Conn.get_audio_info）：{"data":{id, title, author, reader, uploader, category,
	 * duration, source_path, last, intro, duration_format, play, comment, praise,
	 * poster_path:{poster_source, poster_180_260, poster_400_400}, episode:[{title, source_file}]}}
	 */
	public static DetailData JsonDetailData(JSONObject js) throws JSONException {
		if (js == null) {
			return null;
		}
		JSONObject o = js.getJSONObject("data");
		ArrayList<DetailEpisode> episodes = new ArrayList<DetailEpisode>();
		// optJSONArray makes episodes optional: a missing or non-array value leaves the list
		// empty.
		JSONArray array = o.optJSONArray("episode");
		// The null check sits in the loop condition, so the loop runs zero times when array is
		// null.
		for (int i = 0; array != null && i < array.length(); i++) {
			DetailEpisode item = new DetailEpisode();
			item.setTitle(array.getJSONObject(i).optString("title"));
			item.setSource_file(array.getJSONObject(i).optString("source_file"));
			episodes.add(item);
		}
		JSONObject poster = o.optJSONObject("poster_path");
		if (poster == null) {
			// An empty object lets the three poster fields come out as empty strings without a
			// null check below.
			poster = new JSONObject();
		}
		// The arguments are positional strings, so their order must match the DetailData
		// constructor exactly; a swap still compiles but puts values in the wrong fields.
		return new DetailData(o.optString("category"), o.optString("title"), o.optString("id"),
				o.optString("author"), o.optString("reader"), o.optString("uploader"),
				o.optString("duration"), o.optString("source_path"), poster.optString("poster_source"),
				poster.optString("poster_180_260"), poster.optString("poster_400_400"), o.optString("last"),
				episodes, o.optString("intro"), o.optString("duration_format"), o.optString("play"),
				o.optString("comment"), o.optString("praise"));
	}
}
