/*
 * Runs a search screen with three lists in one layout: hot words fetched from the network, the
 * search history kept through Dao, and paged results. Only one list is shown at a time, and
 * changeLvThroughType and intentToResult switch between them by visibility. A chosen word goes
 * through intentToResult, which stores it in history, resets paging and starts SearchAsyncTask.
 * Later pages come from the pull-to-refresh load-more callback, using the same word and the
 * url_page counter. Background tasks report back through onPostExecute and mhandler, which close
 * the loading dialog and set the list and footer state, and clicking a result adds a detail
 * fragment on top of this one.
 */
package com.nortator.a.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nortator.a.R;
import com.nortator.a.adapter.SearchDetailAdapter;
import com.nortator.a.adapter.SearchHisAdapter;
import com.nortator.a.adapter.SearchRecAdapter;
import com.nortator.a.datas.QueryHotWordData;
import com.nortator.a.datas.SearchDetailData;
import com.nortator.a.db.Dao;
import com.nortator.a.util.Conn;
import com.nortator.a.util.JsonUtils;
import com.nortator.a.util.NetUtil;
import com.nortator.a.util.Utils;
import com.nortator.a.weight.LeftSliderLayout;
import com.nortator.a.weight.LoadingDialog;
import com.nortator.a.weight.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements LeftSliderLayout.OnLeftSliderLayoutStateListener, View.OnClickListener ,AdapterView.OnItemClickListener{
	private String TAG = "SearchFragment";
	private LeftSliderLayout leftSliderLayout;
	private LoadingDialog mLoadingDialog;
	/**
	 * Set once a result page comes back shorter than 9 items, or empty after the first page; it
	 * decides which footer state a no-network load-more ends in.
	 */
	private boolean isloadfull;
	private EditText et_search;
	private ImageView img_search_btn;
	private ListView lv_search_rec;
	private ListView lv_search_his;
	private RelativeLayout bottow_rela;
	private JSONObject js_query_hotword;
	private JSONObject js_query_result;
	/**
	 * History words shown by mSearchHisAdapter; replaced by the Dao list on each switch to the
	 * history view, and emptied in place by the clear bar.
	 */
	private ArrayList<String> mQueryHisList = new ArrayList<String>();
	private ArrayList<QueryHotWordData> mQueryHotWordDatas = new ArrayList<QueryHotWordData>();
	private ImageView list_back;
	private PullToRefreshListView lv_search_result;
	private SearchDetailAdapter mSearchDetailAdapter;
	private ArrayList<SearchDetailData> mSearchList = new ArrayList<SearchDetailData>();
	private SearchRecAdapter mSearchRecAdapter;
	private SearchHisAdapter mSearchHisAdapter;
	private Dao dao;
	private FragmentManager mFragmentManager;
	/**
	 * Message codes handled by mhandler: no data hides the results, no network shows a toast and
	 * ends load-more.
	 */
	private final int REQUEST_DATA_NO = 103;
	private final int REQUEST_DATA_NOURL = 104;
	private final int QUERY_HOT_WORD = 1;
	private final int QUERY_HIS_WORD = 2;
	private final int QUERY_RES_WORD = 3;
	/**
	 * One-based number of the next result page to request; reset to 1 for each new word and
	 * advanced only after a non-empty page arrives.
	 */
	private int url_page = 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mLoadingDialog = new LoadingDialog(getActivity());
		dao = Dao.getInstance(getActivity());
		mFragmentManager = getActivity().getSupportFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_result, container,
				false);
		InitView(v);
		return v;
	}

	/**
	 * Wires the three lists to adapters that share this fragment's lists through setData. It then
	 * shows the loading dialog and asks for hot words 400 ms later through mhandler, so
	 * onDestroyView can still cancel that request.
	 */
	private void InitView(View v) {
		leftSliderLayout = (LeftSliderLayout) v
				.findViewById(R.id.main_slider_layout);
		et_search = (EditText) v.findViewById(R.id.et_search);
		img_search_btn = (ImageView) v.findViewById(R.id.img_search_btn);
		list_back = (ImageView) v.findViewById(R.id.list_back);
		lv_search_result = (PullToRefreshListView) v
				.findViewById(R.id.lv_search_result);
		lv_search_rec = (ListView) v.findViewById(R.id.lv_search);
		lv_search_his = (ListView) v.findViewById(R.id.lv_search_his);
		bottow_rela = (RelativeLayout) v.findViewById(R.id.bottow_rela);
		mSearchDetailAdapter = new SearchDetailAdapter(getActivity());
		mSearchRecAdapter = new SearchRecAdapter(getActivity());
		mSearchHisAdapter = new SearchHisAdapter(getActivity());
		leftSliderLayout.setOnLeftSliderLayoutListener(this);
		img_search_btn.setOnClickListener(this);
		bottow_rela.setOnClickListener(this);
		list_back.setOnClickListener(this);
		et_search.setOnTouchListener(txtSearch_OnTouch);
		mSearchDetailAdapter.setData(mSearchList);
		mSearchRecAdapter.setData(mQueryHotWordDatas);
		mSearchHisAdapter.setData(mQueryHisList);
		lv_search_result.setAdapter(mSearchDetailAdapter);
		lv_search_rec.setAdapter(mSearchRecAdapter);
		lv_search_his.setAdapter(mSearchHisAdapter);
		lv_search_result.setOnItemClickListener(this);
		//默认的隐藏，判断是确定点击行为后显示;
		lv_search_result.setVisibility(View.INVISIBLE);
		lv_search_result
				.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						Log.i(TAG, "url_page----->" + url_page);
						// Load-more repeats the word now in the search box with the next page;
						// without a network only the toast and footer reset happen.
						if (NetUtil.isConnnected(getActivity())) {
							new SearchAsyncTask().execute(et_search.getText().toString(), Integer.toString(url_page), "9");
						} else {
							mhandler.sendEmptyMessage(REQUEST_DATA_NOURL);
						}
					}
				});
		lv_search_rec.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picks the word of the tapped hot-word entry by its row index in the adapter's
				// list.
				intentToResult(mSearchRecAdapter.getList().get(position)
						.getWord());
			}
		});
		lv_search_his.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intentToResult(mSearchHisAdapter.getList().get(position));
			}
		});
		
		if (null != mLoadingDialog) {
			mLoadingDialog.show();
		}
		mhandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				changeLvThroughType(QUERY_HOT_WORD);
			}
		}, 400);
	}

	@Override
	public void onDestroyView() {
		// Left within the 400 ms: the hot words are not asked for, and their wait ends.
		mhandler.removeCallbacksAndMessages(null);
		mLoadingDialog.dismiss();
		super.onDestroyView();
	}

	/**
	 * Switches the visible list by mode. Hot words are fetched from the network, history is
	 * reloaded from Dao along with the clear bar, and a result search first checks that the box is
	 * not blank before handing the word to intentToResult.
	 */
	private void changeLvThroughType(int word) {
		switch (word) {
		case QUERY_HOT_WORD:
			System.out.println("hotword------->dddddd");
			lv_search_result.setVisibility(View.GONE);
			lv_search_rec.setVisibility(View.VISIBLE);
			lv_search_his.setVisibility(View.GONE);
			bottow_rela.setVisibility(View.GONE);
			/* 启动一个另的线程获取到select网络数据 */
			if (!NetUtil.isConnnected(getActivity())) {
				// With no network the dialog opened by InitView is closed here, since no task will
				// run to close it.
				mLoadingDialog.dismiss();
				return;
			}
			new SearchHotWordAsyncTask().execute();
			break;

		case QUERY_HIS_WORD:
			//重新获取数据库中的搜索历史
			System.out.println("hotword------->his");
			lv_search_rec.setVisibility(View.GONE);
			lv_search_result.setVisibility(View.GONE);
			bottow_rela.setVisibility(View.VISIBLE);
			lv_search_his.setVisibility(View.VISIBLE);
			// Dao returns a list that both the field and the adapter then point at; the clear bar
			// later empties this same list.
			mQueryHisList = dao.getQueryHisList();
			System.out.println("hotword------->" + mQueryHisList);
			mSearchHisAdapter.setData(mQueryHisList);
			break;
		/* 具体查询返回的数据 */
		case QUERY_RES_WORD:
			// A blank or whitespace-only box shows a toast and starts no search.
			if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
				Toast.makeText(getActivity(), "不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			intentToResult(et_search.getText().toString()); 
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_back:
			Utils.hideInputMethod(getActivity());
			mFragmentManager.popBackStack();
			break;
		case R.id.img_search_btn:
			changeLvThroughType(QUERY_RES_WORD);
			break;
		case R.id.bottow_rela:
			// Stored history is cleared first, then the shared list is emptied in place so the
			// adapter shows no entries.
			dao.ClearQueryHisData();
			mQueryHisList.clear();
			mSearchHisAdapter.setData(mQueryHisList);
			break;
		default:break;
		}
	}

	/**
	 * Fetches and parses hot words off the main thread, replacing mQueryHotWordDatas. On a
	 * JSONException the field keeps its earlier list, which starts empty, so the result is still
	 * not null and only the dialog is closed.
	 */
	private class SearchHotWordAsyncTask extends AsyncTask<String, Void, ArrayList<QueryHotWordData>> {
		@Override
		protected ArrayList<QueryHotWordData> doInBackground(String... params) {
			try {
				System.out.println("hotword------->doinback");
				js_query_hotword = Conn.getQueryHotWord();
				mQueryHotWordDatas = JsonUtils.jsonFromQueryHotWordDatas(js_query_hotword);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return mQueryHotWordDatas;
		}
		@Override
		protected void onPostExecute(ArrayList<QueryHotWordData> result) {
			super.onPostExecute(result);
			System.out.println("hotword------->" + result);
			// A null list hides the results and closes the dialog through mhandler; a non-empty
			// list is appended to the hot-word adapter.
			if (result == null) {
				mhandler.sendEmptyMessage(REQUEST_DATA_NO);
			} else {
				System.out.println("hotword------->pppp");
				if (result.size() != 0) {
					mSearchRecAdapter.addData(mQueryHotWordDatas);
				}
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
		}
	}
	/**
	 * 点击确定行为后隐藏历史词条界面；
	 * @param word
	 */
	private void intentToResult(String word) {
		lv_search_rec.setVisibility(View.GONE);
		bottow_rela.setVisibility(View.GONE);
		lv_search_his.setVisibility(View.GONE);
		et_search.setText(word);
		/* 开启新一轮搜索词条刷新新数据 */
		url_page = 1;
		// Old results are cleared and paging restarts at 1, so a new word's pages never mix with
		// an earlier word's.
		mSearchDetailAdapter.clearData();
		if (null != mLoadingDialog) {
			lv_search_result.setVisibility(View.GONE);//默认的隐藏
			mLoadingDialog.show();
		}
		// The word is saved to history before the request; a blank word here only shows a toast,
		// and the search still starts.
		instertHisData(et_search.getText().toString());
		/* 启动一个另的线程获取到select网络数据 */
		new SearchAsyncTask().execute(word, Integer.toString(url_page), "9");
	}
	
	/**
	 * Arguments are the word, the page number and the page size, all as strings; a JSONException
	 * yields null.
	 */
	private class SearchAsyncTask extends
			AsyncTask<String, Void, ArrayList<SearchDetailData>> {
		@Override
		protected ArrayList<SearchDetailData> doInBackground(String... params) {
			try {
				js_query_result = Conn.searchResult(params[0], params[1], params[2]);
				System.out.println("hotword------->" + String.valueOf(js_query_result));
				mSearchList = JsonUtils.JsonFromSearch(js_query_result);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return mSearchList;
		}

		@Override
		protected void onPostExecute(ArrayList<SearchDetailData> result) {
			super.onPostExecute(result);
				if (result == null) {
					mhandler.sendEmptyMessage(REQUEST_DATA_NO);
				} else {
					System.out.println("hotword------->" + result);
					// Example with page size 9: a first page of 9 items makes url_page 2 and
					// leaves load-more open; a second page of 4 makes it 3 and marks the list
					// full.
					if (result.size() != 0) {
						mSearchDetailAdapter.addData(result);
						// 成功页数加1，用作重新加载的条件(因为这里只有在成功加载后页数才自加)
						url_page++;
						if (result.size() < 9) {
							isloadfull = true;
							lv_search_result.onLoadMoreComplete_full();
						} else {
							lv_search_result.onLoadMoreComplete();
						}
					} else {
						if (url_page == 1) {
							mhandler.sendEmptyMessage(REQUEST_DATA_NO);
						} else {
							isloadfull = true;
							lv_search_result.onLoadMoreComplete_full();
						}
					}

					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
					// The list is shown here even for an empty first page; the REQUEST_DATA_NO
					// message posted above is handled afterwards and hides it again.
					lv_search_result.setVisibility(View.VISIBLE);
				}
			}
		}
	
	 /**
	  * On each finger lift the history view is shown and the box emptied. Returning false lets the
	  * EditText also handle the touch itself.
	  */
	 private View.OnTouchListener txtSearch_OnTouch=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
					changeLvThroughType(QUERY_HIS_WORD);
					et_search.setText("");
					// 临时屏蔽输入类型，使触摸只定位光标而不弹出键盘
					int inputType = et_search.getInputType();
					et_search.setInputType(InputType.TYPE_NULL);
					et_search.onTouchEvent(event);
					et_search.setInputType(inputType);
				break;

			default:
				break;
			}
			return false;
		}
	};
	
	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
		return true;
	}

	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
		Utils.hideInputMethod(getActivity());
		mFragmentManager.popBackStack();
	}

	/**
	 * Bound to the looper of the thread that constructs this fragment, so its messages run after
	 * the current callback returns.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_DATA_NO:
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				lv_search_result.setVisibility(View.GONE);
				break;

		/* 没有网络 */
			case REQUEST_DATA_NOURL:
				 Toast.makeText(getActivity(), "暂无网络，请稍后再试...", Toast.LENGTH_SHORT).show();
				  if(isloadfull){
					  lv_search_result.onLoadMoreComplete_full();
				  }else{
					  lv_search_result.onLoadMoreComplete();
				  }
				break;
			}
		}
	};

	/**
	 * 插入数据库搜索历史记录功能
	 * @param word
	 */
	private void instertHisData(String word) {
		// Only non-blank words are stored, and a word already in history is not inserted again.
		if (TextUtils.isEmpty(word.trim())) {
			Toast.makeText(getActivity(), "不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if(!dao.isHadQueryHisValue(word)){
				dao.insertQueryHisData(word);
			}
		}
	}

	//弹出明细故事内容页面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position is shifted down by one before indexing the adapter data, so row 1
		// opens entry 0; its category and id go to the detail fragment.
		Bundle mB = new Bundle();
		mB.putString("category", mSearchDetailAdapter.getListData().get(position-1).getCategory());
		mB.putString("bookid", mSearchDetailAdapter.getListData().get(position-1).getId());
		DetailPagerScrollerFragment fragment = new DetailPagerScrollerFragment();
		fragment.setArguments(mB);
		addFragment(fragment);
	}
	/**
	 * Adds rather than replaces, so this fragment and its results stay under the detail page; the
	 * back stack entry lets popBackStack return here.
	 */
	private void addFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.add(R.id.container, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
}
