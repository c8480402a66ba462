/*
 * Fetches one audio item's details with a Volley POST to Constants.GET_AUDIO_INFO, using the
 * intent extra "id", and shows them. The success listener parses the response's "data" object into
 * string fields and then sends an empty message to mHandler. mHandler copies those fields into the
 * text views and loads the 180x260 poster into the cover. The loading dialog opened in onCreate is
 * cancelled by the handler, by a parse failure or by the Volley error listener.
 */
package com.nortator.a.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nortator.a.R;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.swipeback.SwipeBackActivity;
import com.nortator.a.util.Constants;
import com.nortator.a.volley.CommonVolley;
import com.nortator.a.volley.CommonVolleyErrorHelper;
import com.nortator.a.weight.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import me.xiaopan.android.imageloader.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends SwipeBackActivity implements View.OnClickListener {

	private ImageView iv_back;// 返回按钮
	private ImageView iv_book;// 封面
	private ImageView book_aframe; // 封面的外框架
	private TextView tv_detail_title;// 标题
	private TextView tv_detail_uploader;// 上传者
	private TextView tv_detail_player;// 播主
	private TextView tv_detail_author;// 作者
	private TextView tv_play;// 播放次数
	private TextView tv_parise;// 赞的次数
	private TextView tv_comment;// 评论次数
	private TextView tv_brief;// 简介三个字
	private TextView tv_content;// 简介的内容
	private DetailActivity mContext;

	/**
	 * Read from the intent in onCreate before getContent builds the request URL from it.
	 */
	private String id;// 音频id
	/**
	 * This and the string fields below are filled by parseContentJson from the response's data
	 * object; mHandler reads them when it refreshes the view.
	 */
	private String title_string;
	private String author_string;
	private String reader_string;
	private String duration_string;
	private String source_path_string;
	private String last_string;
	private String intro_string;
	private String duration_format_string;
	private String play_string;
	private String comment_string;
	private String praise_string;
	private String poster_source_string;
	private String poster_180_260_string;
	private String poster_400_400_string;
	private String id_string;

	/**
	 * The shared queue from CommonVolley, set in initView before getContent adds a request to it.
	 */
	private RequestQueue mRequestQueue;
	String mSendFeedbackUrl;

	private LoadingDialog mLoadingDialog; // 加载对话框

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NortatorAudioApplication.getInstance().addActivity(this);
		id = getIntent().getStringExtra("id");
		mLoadingDialog = new LoadingDialog(this);
		setContentView(R.layout.activity_detail);
		// initView must run before getContent, since it sets mRequestQueue and the views that
		// mHandler writes to.
		initView();
		mLoadingDialog.show();
		getContent();
	}

	private void initView() {
		mContext = this;

		mRequestQueue = CommonVolley.getRequestQueue();

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_book = (ImageView) findViewById(R.id.iv_book);
		book_aframe = (ImageView) findViewById(R.id.book_aframe);
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_detail_uploader = (TextView) findViewById(R.id.tv_detail_uploader);
		tv_detail_player = (TextView) findViewById(R.id.tv_detail_player);
		tv_detail_author = (TextView) findViewById(R.id.tv_detail_author);
		tv_play = (TextView) findViewById(R.id.tv_play);
		tv_parise = (TextView) findViewById(R.id.tv_parise);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_brief = (TextView) findViewById(R.id.tv_brief);
		tv_content = (TextView) findViewById(R.id.tv_content);

	}

	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			tv_detail_title.setText(title_string);
			tv_detail_uploader.setText("上传者：" + reader_string);
			tv_detail_player.setText("播主：" + reader_string);
			tv_detail_author.setText("作者：" + author_string);
			tv_play.setText("播放：" + play_string);
			tv_parise.setText("赞：" + praise_string);
			tv_comment.setText("评论:" + comment_string);
			tv_brief.setText("内容简介：");
			tv_content.setText("　　" + intro_string.trim());
			ImageLoader.getInstance(mContext).display(poster_180_260_string, iv_book, NortatorAudioApplication.mDisplayOptions);
			book_aframe.setImageResource(R.drawable.book_aframe);
			mLoadingDialog.cancel();
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	public void getContent() {

		// The audio id travels as a query parameter while the method is POST with no body; for id
		// "42" the URL is GET_AUDIO_INFO + "?audio_id=42".
		JsonObjectRequest getContentRequest = new JsonObjectRequest(Request.Method.POST, Constants.GET_AUDIO_INFO + "?audio_id=" + id, (JSONObject) null, contentSuccessListener(), responseErrorListener());

		// 将JsonObjectRequest加入到RequestQueue中
		mRequestQueue.add(getContentRequest);
	}

	/**
	 * Each call builds a new listener; getContent calls it once per request.
	 */
	private Response.Listener<JSONObject> contentSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					parseContentJson(response);
					// The UI is refreshed only after every field parsed; on JSONException nothing
					// is shown and the loading dialog closes.
					mHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
					mLoadingDialog.cancel();
				}

			}
		};
	}

	@SuppressLint("ShowToast")
	private void parseContentJson(JSONObject response) throws JSONException {
		// response返回的JSONObject里面有一个名为data的JSONObject
		JSONObject js = response.getJSONObject("data");
		Log.d(Constants.TAG, js.toString());
		id_string = js.getString("id");
		title_string = js.getString("title");
		author_string = js.getString("author");
		reader_string = js.getString("reader");
		duration_string = js.getString("duration");
		source_path_string = js.getString("source_path");
		last_string = js.getString("last");
		intro_string = js.getString("intro");
		duration_format_string = js.getString("duration_format");
		play_string = js.getString("play");
		comment_string = js.getString("comment");
		praise_string = js.getString("praise");

		JSONObject poster = js.getJSONObject("poster_path");

		poster_source_string = poster.getString("poster_source");
		poster_180_260_string = poster.getString("poster_180_260");
		poster_400_400_string = poster.getString("poster_400_400");
		Log.d(Constants.TAG, title_string);
		Log.d(Constants.TAG, author_string);
	}

	/**
	 * Each call builds a new error listener, used once per request in getContent.
	 */
	private Response.ErrorListener responseErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The error path closes the loading dialog and shows a toast with the message built
				// from the Volley error.
				mLoadingDialog.cancel();
				String errorMsg = CommonVolleyErrorHelper.getExceptionInfo(error, mContext);
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();

			}
		};
	}
}
