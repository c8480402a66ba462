/*
 * Shows the comment list for the audio item named by the intent extras "id" and "category", and
 * lets a user with a stored name and id post a new comment. Loading goes through
 * CommentsWorkerTask for the page in url_page. Each non-empty page is appended to
 * commentsDataLists, which backs the adapter, and advances the page; a page of fewer than 10
 * entries marks the list as full. Posting runs mRunnable on its own thread, and the server code
 * comes back to mHandler; code 200 restarts from page 1 and reloads. The loading dialog shown in
 * getIntentData is dismissed by whichever path ends a load.
 */
package com.nortator.a.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nortator.a.R;
import com.nortator.a.adapter.CommentsLvAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.CommentsData;
import com.nortator.a.swipeback.SwipeBackActivity;
import com.nortator.a.util.Conn;
import com.nortator.a.util.Constants;
import com.nortator.a.util.JsonUtils;
import com.nortator.a.util.NetUtil;
import com.nortator.a.weight.LoadingDialog;
import com.nortator.a.weight.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends SwipeBackActivity implements View.OnClickListener {

	private ImageView img_back_btn;
	private PullToRefreshListView lv_comment;
	private CommentsLvAdapter mCommentsLvAdapter;
	private LoadingDialog mLoadingDialog;
	private Activity mContext;
	private LinearLayout loading_fail_layout; // 网络不通时的布局
	private LinearLayout loading_conn_nocomments_layout; // 网络通,无评论内容布局
	private JSONObject js;
	/**
	 * Holds only the latest page returned by the task; commentsDataLists is the running total the
	 * adapter shows.
	 */
	private ArrayList<CommentsData> commentsDataList = new ArrayList<CommentsData>();
	/**
	 * Given to the adapter in initView and then only cleared or appended to in place, so
	 * notifyDataSetChanged shows its current contents.
	 */
	private ArrayList<CommentsData> commentsDataLists = new ArrayList<CommentsData>();
	private String audio_id;
	private String category;
	/**
	 * The next page to request: it starts at 1, rises by one after each non-empty page and goes
	 * back to 1 after a successful post.
	 */
	private int url_page = 1;
	/**
	 * Set once a short or empty page arrives; the offline path in mHandler uses it to choose which
	 * load-more completion to call.
	 */
	private boolean isloadfull;
	/**
	 * These private message codes sit in the same handler as the server results 200 and 404, so
	 * they must not equal either.
	 */
	private final int REQUEST_DATA_NOURL = 104;
	private final int REQUEST_DATA_NO = 103;
	private Button bt_comment_pull;
	private EditText edit_comments;
	private int use_id;
	private String use_name;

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
		setContentView(R.layout.activity_comments);
		mContext = this;
		mLoadingDialog = new LoadingDialog(mContext);
		getIntentData();
		initView();
		LoadData();

	}

	/**
	 * Also caches the stored name and id into use_name and use_id, which publishComments sends, so
	 * it must run before a post; onClick calls it just before starting mRunnable. A stored id of
	 * -1 (nothing saved) counts as not registered.
	 */
	private boolean isRegister() {
		SharedPreferences share = getSharedPreferences("nameAndAvatar", MODE_PRIVATE);
		use_name = share.getString("name", "");
		use_id = share.getInt("id", -1);
		if (use_name == null || use_id == -1) {
			return false;
		}
		return true;
	}

	private void getIntentData() {
		audio_id = getIntent().getStringExtra("id");
		category = getIntent().getStringExtra("category");
		// Shown here, before initView and LoadData run in onCreate, so the first load always has
		// an open dialog to dismiss.
		mLoadingDialog.show();
	}

	/**
	 * Serves the first load, load-more and the retry tap alike, always asking for url_page; for
	 * example, after two full pages it requests page "3".
	 */
	private void LoadData() {
		if (NetUtil.isConnnected(this)) {
			new CommentsWorkerTask().execute(new String[] { audio_id, Integer.toString(url_page) });
		} else {
			mHandler.sendEmptyMessage(REQUEST_DATA_NOURL);
		}
	}

	private void initView() {
		img_back_btn = (ImageView) findViewById(R.id.img_back_btn);
		lv_comment = (PullToRefreshListView) findViewById(R.id.lv_comment);
		loading_fail_layout = (LinearLayout) findViewById(R.id.loading_fail_layout);
		loading_conn_nocomments_layout = (LinearLayout) findViewById(R.id.loading_conn_nocomments_layout);
		bt_comment_pull = (Button) findViewById(R.id.bt_comment_pull);
		edit_comments = (EditText) findViewById(R.id.edit_comments);

		mCommentsLvAdapter = new CommentsLvAdapter(this);
		mCommentsLvAdapter.setList(commentsDataLists);
		lv_comment.setAdapter(mCommentsLvAdapter);

		img_back_btn.setOnClickListener(this);
		bt_comment_pull.setOnClickListener(this);
		loading_fail_layout.setOnClickListener(this);
		// Both stay hidden until the first result decides what to show.
		lv_comment.setVisibility(View.GONE);
		loading_fail_layout.setVisibility(View.GONE);

		edit_comments.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press, a user who is not registered is sent to SettingNameActivity and the
				// field is made non-focusable so the keyboard does not open; once registered, the
				// next press makes it focusable again. Returning false leaves normal touch
				// handling to the EditText.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!isRegister()) {
						startActivity(new Intent(CommentsActivity.this, SettingNameActivity.class));
						edit_comments.setFocusable(false); 
						edit_comments.setFocusableInTouchMode(false); 
					} else {
						edit_comments.setFocusable(true); 
						edit_comments.setFocusableInTouchMode(true); 
					}
				}
				return false;
			}
		});

		/**
		 * 加载更多
		 */
		lv_comment.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Log.d(Constants.TAG, "loadmore");
				LoadData();
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_btn:
			finish();
			break;
		case R.id.bt_comment_pull:
			// Only checked here for emptiness; mRunnable reads and trims the text again on its own
			// thread before encoding it.
			String content = edit_comments.getText().toString().trim();
			if (isRegister()) {
				if ("".equals(content) || content.isEmpty()) {
					Toast.makeText(this, "请输入要评论的内容...", Toast.LENGTH_SHORT).show();
					return;
				}
				mLoadingDialog.show();
				// The post runs off the main thread and reports its result only through mHandler.
				new Thread(mRunnable).start();
			} else {
				startActivity(new Intent(this, SettingNameActivity.class));
			}
			break;
		case R.id.loading_fail_layout:
			LoadData();
			break;
		}
	}

	/**
	 * 异步提交评论到服务器
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Message msg = mHandler.obtainMessage();
				// Runs on the worker thread. msg.what carries the server code: 200 and 404 are
				// handled, and any other code matches no case and is ignored. If the JSON cannot
				// be read, 404 is sent.
				msg.what = publishComments(URLEncoder.encode(edit_comments.getText().toString().trim()));
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(404);
			}
		}
	};

	/**
	 * Created as a field of the activity, so its messages run on the main thread and may touch
	 * views; it handles both list-loading codes and post results.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_DATA_NO:
				lv_comment.setVisibility(View.GONE);
				break;
			case REQUEST_DATA_NOURL:
				Toast.makeText(CommentsActivity.this, "暂无网络，请稍后再试...", Toast.LENGTH_SHORT).show();
				if (isloadfull) {
					lv_comment.onLoadMoreComplete_full();
				} else {
					lv_comment.onLoadMoreComplete();
				}
				// The retry layout appears only if nothing has loaded yet; going offline during a
				// load-more over 20 shown comments keeps the list visible.
				loading_fail_layout.setVisibility(commentsDataLists.size() == 0 ? View.VISIBLE : View.GONE);
				mLoadingDialog.dismiss();
				break;
			case 200: // 提交成功
				System.out.println("------");
				// After a successful post the list restarts from page one. The dialog opened in
				// onClick stays up until onPostExecute dismisses it.
				url_page = 1;
				commentsDataLists.clear();
				loading_fail_layout.setVisibility(View.GONE);
				new CommentsWorkerTask().execute(new String[] { audio_id, Integer.toString(url_page) });
				Toast.makeText(CommentsActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				edit_comments.setText("");
				break;
			case 404: // 提交失败
				mLoadingDialog.dismiss();
				Toast.makeText(CommentsActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * 提交评论
	 * 
	 * @throws JSONException
	 */
	private int publishComments(String commentstr) throws JSONException {
		// Runs on the worker thread started from onClick. When offline it returns 404 without
		// sending anything; otherwise it returns the code parsed from the server's answer.
		int i;
		if (!NetUtil.isConnnected(this)) {
			// 此方法在子线程中执行，Toast 需在主线程显示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CommentsActivity.this, "没有网络", Toast.LENGTH_SHORT).show();
				}
			});
			i = 404;
		} else {
			// use_name and use_id hold the values from the last isRegister call, and commentstr is
			// already URL-encoded by mRunnable.
			JSONObject s = Conn.publishComment(use_name, use_id, audio_id, commentstr, category);
			System.out.println("------" + s);
			Log.d(Constants.TAG, "s-->" + s);
			i = JsonPublishData(s);
		}
		return i;
	}

	/**
	 * 
	 * @param s
	 * @return 服务器返回的提交结果状态码
	 * @throws JSONException
	 */
	private int JsonPublishData(JSONObject s) throws JSONException {
		// getInt throws JSONException when "code" is absent; mRunnable catches it. No answer
		// (null) is a failed post.
		return s == null ? 404 : s.getInt("code");
	}

	/**
	 * AsyncTask异步请求评论列表数据
	 */
	private class CommentsWorkerTask extends AsyncTask<String, Void, ArrayList<CommentsData>> {

		@Override
		protected ArrayList<CommentsData> doInBackground(String... params) {
			try {
				js = Conn.getCommentList(params[0], params[1]);
				commentsDataList = JsonUtils.JsonCommentData(js);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return commentsDataList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<CommentsData> result) {
			super.onPostExecute(result);
			// Null means the request failed or the response could not be parsed: the load ends and,
			// with nothing loaded, the failure layout offers a retry.
			if (result == null) {
				// 请求数据失败的处理
				mHandler.sendEmptyMessage(REQUEST_DATA_NO);
				lv_comment.onLoadMoreComplete();
				loading_fail_layout.setVisibility(commentsDataLists.size() == 0 ? View.VISIBLE : View.GONE);
				mLoadingDialog.dismiss();
			} else {
				// A non-empty page is appended and advances url_page. For example, a page of 10
				// keeps load-more open, while a page of 7 marks the list full.
				if ((result != null) && (result.size() != 0)) {
					lv_comment.setVisibility(View.VISIBLE);
					commentsDataLists.addAll(result);
					// 请求数据成功
					loading_fail_layout.setVisibility(View.GONE);
					loading_conn_nocomments_layout.setVisibility(View.GONE);
					mCommentsLvAdapter.notifyDataSetChanged();
					url_page++;
					if (result.size() < 10) {
						isloadfull = true;
						lv_comment.onLoadMoreComplete_full();
					} else {
						lv_comment.onLoadMoreComplete();
					}

				} else {
					// 判断请求评论数据的条数是否为空
					if (url_page == 1) {
						mHandler.sendEmptyMessage(REQUEST_DATA_NO);
					} else {
						isloadfull = true;
						lv_comment.onLoadMoreComplete_full();
					}

					if (commentsDataLists.size() == 0) {
						lv_comment.setVisibility(View.GONE);
					}
					lv_comment.onLoadMoreComplete_full();
					// With nothing loaded, connectivity is checked again to choose between the
					// retry layout when offline and the no-comments layout when online.
					loading_fail_layout.setVisibility((commentsDataLists.size() == 0 && !NetUtil.isConnnected(CommentsActivity.this)) ? View.VISIBLE : View.GONE);
					loading_conn_nocomments_layout.setVisibility((commentsDataLists.size() == 0 && NetUtil.isConnnected(CommentsActivity.this)) ? View.VISIBLE : View.GONE); // 无评论内容
				}
				// The dialog may already be closed, since it is opened only for the first load and
				// for a post.
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
		}
	}
}
