/*
 * Static helpers that build parameters for the app's web APIs, send them through BaseConn and wrap
 * the reply. Most methods send the parameters with BaseConn.get or BaseConn.post. They return the
 * body parsed as a JSONObject, or null when BaseConn returns null. A body that is not valid JSON
 * text throws JSONException to the caller. requestAdVartLog only builds a query URL string and
 * sends no request. Device values such as version code, API version and MAC come from static
 * fields on NortatorAudioApplication.
 */
package com.nortator.a.util;

import com.nortator.a.application.NortatorAudioApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络连接类
 */
public class Conn {
		//广告
		public static JSONObject getAdRead() throws JSONException {
			// Requests the first page of up to 10 banner ads for Android.
			List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
			postparameters.add(new BasicNameValuePair("page","1"));
			postparameters.add(new BasicNameValuePair("limit","10"));
			postparameters.add(new BasicNameValuePair("platform","Android"));
			postparameters.add(new BasicNameValuePair("type", "banner"));
			// A null reply is passed back unchanged; a non-null reply must be a JSON object or the
			// next step throws.
			String result = BaseConn.get(Constants.AD_URL, postparameters);
			if (result == null) {
				return null;
			} else {
				return new JSONObject(result);
			}
		}
		
		/**
		 * Builds the URL by joining name=value pairs in list order, e.g.
		 * AD_LOG?ad_id=5&app_id=3&app_version=…; a null argument appears as the text "null"
		 * through string concatenation.
		 */
		public static String requestAdVartLog(String ad_id,String app_id,String type_id) throws JSONException {
			List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
			postparameters.add(new BasicNameValuePair("ad_id",ad_id));
			postparameters.add(new BasicNameValuePair("app_id",app_id));
			postparameters.add(new BasicNameValuePair("app_version",NortatorAudioApplication.VersionCode));
			postparameters.add(new BasicNameValuePair("type_id",type_id));
			postparameters.add(new BasicNameValuePair("platform",NortatorAudioApplication.CurrentapiVersion));
			postparameters.add(new BasicNameValuePair("mac",NortatorAudioApplication.AppMac));
			String url = Constants.AD_LOG+"?";
			for (int i = 0; i < postparameters.size(); i++) {
				url+=postparameters.get(i).getName()+"="+postparameters.get(i).getValue();
				// The separator is added after every pair except the last, so the URL never ends
				// in "&".
				if(i != postparameters.size()-1){
					url += "&";
				}
			}
			return url;
		}
		
		//软件市场
		public static JSONObject getSoftwareMarket() throws JSONException {
			// Fixed app and type ids, first page of up to 9 entries.
			List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
			postparameters.add(new BasicNameValuePair("app_id","3"));
			postparameters.add(new BasicNameValuePair("type_id","2"));
			postparameters.add(new BasicNameValuePair("page","1"));
			postparameters.add(new BasicNameValuePair("limit","9"));
			postparameters.add(new BasicNameValuePair("platform","android"));
			String result = BaseConn.get(Constants.SOFTMARKET, postparameters);
			if (result == null) {
				return null;
			} else {
				return new JSONObject(result);
			}
		}
		
		// 发表评论
		public static JSONObject publishComment(String use_name, int use_id,
			String id, String commentstr, String category) throws JSONException {
			
			List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
			postparameters.add(new BasicNameValuePair("nickname", use_name));
			// The integer id is sent as its decimal text, e.g. 7 → "7".
			postparameters.add(new BasicNameValuePair("avatar_id", use_id + ""));
			postparameters.add(new BasicNameValuePair("audio_id", id));
			postparameters.add(new BasicNameValuePair("content", commentstr));
			postparameters.add(new BasicNameValuePair("mac", NortatorAudioApplication.AppMac));
			// App type is always "1"; every other value comes from the caller or the application
			// fields.
			postparameters.add(new BasicNameValuePair("app_type", "1"));
			postparameters.add(new BasicNameValuePair("book_category", category));
			String result = BaseConn.get(
					"http://a.storyapp.example/api/comment/addnew", postparameters);
			if (result == null) {
				return null;
			} else {
				return new JSONObject(result);
			}
		}

		// 评论列表
		public static JSONObject getCommentList(String audio_id, String page)
				throws JSONException {
			List<NameValuePair> postparametersList = new ArrayList<NameValuePair>();
			postparametersList.add(new BasicNameValuePair("audio_id", audio_id));
			// Page size is fixed at 10 while the page number comes from the caller as text.
			postparametersList.add(new BasicNameValuePair("limit", "10"));
			postparametersList.add(new BasicNameValuePair("page", page));
			String result = BaseConn.get(Constants.GET_COMMENT_LIST,
					postparametersList);
			if (result == null) {
				return null;
			} else {
				return new JSONObject(result);
			}
		}
 
		//搜索接口
		public static JSONObject searchResult(String query, String page,String limit) throws JSONException {
			// Query, page and limit are passed through exactly as the caller gives them.
			List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
			postparameters.add(new BasicNameValuePair("query", query));
			postparameters.add(new BasicNameValuePair("page", page));
			postparameters.add(new BasicNameValuePair("limit", limit));		
			String result = BaseConn.get(Constants.SEARCHURL, postparameters);
			if (result == null) {
				return null;
			} else {
				return new JSONObject(result);
			}
		}
		
		//最热词接口
		public static JSONObject getQueryHotWord() throws JSONException {
			// No parameter list is given; the endpoint alone defines the request.
			String result = BaseConn.post(Constants.GET_QUERY_HOT_WORD, null);
			if (result == null) {
				return null;
			} else {
				return new JSONObject(result);
			}
		}

		// 最新专辑列表
		public static JSONObject get_lastest_book_list(String category,String show_epsiode,
				String page, String limit) throws JSONException {
			List<NameValuePair> postparametersList = new ArrayList<NameValuePair>();
			postparametersList.add(new BasicNameValuePair("category", category));		
			// Unlike get_audio_info, the caller chooses the show_epsiode value here.
			postparametersList.add(new BasicNameValuePair("show_epsiode",show_epsiode));
			postparametersList.add(new BasicNameValuePair("page", page));
			postparametersList.add(new BasicNameValuePair("limit", limit));
			String result = BaseConn.get(Constants.GET_LASTEST_BOOK_LIST, postparametersList);
			if (result == null) {
				return null;
			} else {
				return new JSONObject(result);
			}
		}
		
		// 分类列表
		public static JSONObject get_category_list() throws JSONException {
			// With a null parameter list, the version value is carried inside the URL itself.
			String result = BaseConn.post(Constants.GET_CATEGORY_LIST+"?version=1.1", null);
			if (result == null) {
				return null;
			} else {
				return new JSONObject(result);
			}
		}
		
		// 获取专辑信息接口
		public static JSONObject  get_audio_info(String audio_id) throws JSONException {
			List<NameValuePair> posNameValuePairs = new ArrayList<NameValuePair>();
			posNameValuePairs.add(new BasicNameValuePair("audio_id",audio_id));
			// Always sent as "yes" for this call.
			posNameValuePairs.add(new BasicNameValuePair("show_epsiode","yes"));
			String result = BaseConn.get(Constants.GET_AUDIO_INFO, posNameValuePairs);
			if (result == null) {
				return null;
			} else {
				return new JSONObject(result);
			}
		}
	}
