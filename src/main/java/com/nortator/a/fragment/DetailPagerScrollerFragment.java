/*
 * Book detail page shown as a fragment stacked over the home activity. On attach it reads bookid
 * and category from its arguments and appends itself to the application's shared FrgMag list. The
 * view then loads the book's JSON on a background thread, parses it into DetailData and hands it
 * to mHandler, which either fills the header and three tabs or shows a retry layout. The episode
 * tab calls back into play and download, and the related tab gets its arguments when first
 * selected. The page closes by its back button, the back key or a rightward swipe, and each path
 * keeps the FrgMag list and the static swipe flag in step.
 */
package com.nortator.a.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortator.a.R;
import com.nortator.a.activity.CommentsActivity;
import com.nortator.a.activity.DetailActivity;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.MusicMainActivity;
import com.nortator.a.activity.SettingActivity;
import com.nortator.a.adapter.ArrayListAdapter;
import com.nortator.a.adapter.StorytellingTabFragmentsAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.datas.FrgMag;
import com.nortator.a.datas.StorytellingTabData;
import com.nortator.a.db.Dao;
import com.nortator.a.service.DownloadService;
import com.nortator.a.util.Conn;
import com.nortator.a.util.DialogUtil;
import com.nortator.a.util.NetUtil;
import com.nortator.a.util.NetWorkUtil;
import com.nortator.a.weight.LeftSliderLayout;
import com.nortator.a.weight.LoadingDialog;
import com.nortator.a.weight.StorytellingTitleIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.xiaopan.android.imageloader.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专辑详情页：封面、书名、作者、主播，收藏、评论、播放，下面是简介、剧集、相关三个tab
 */
public class DetailPagerScrollerFragment extends Fragment implements
		LeftSliderLayout.OnLeftSliderLayoutStateListener, View.OnClickListener,
		ViewPager.OnPageChangeListener, HomeTabPagerScrollerFragmentActivity.onBackListener {
	/**
	 * Static, so it reflects the most recent onCreateView or onDestroyView of any instance, not of
	 * this one alone.
	 */
	public static boolean isVisible = false;

	private String bookid;
	private String category;
	private DetailData mDetailData;
	/**
	 * Episode index saved by play, so startPlay can still send it after the network dialog
	 * returns.
	 */
	private int mPosition;
	/**
	 * True after showData until the related tab is first selected; it stops arguments being sent
	 * to detailThrFragment more than once per showData.
	 */
	private boolean thrIsActive;
	/**
	 * X of the last ACTION_DOWN, used to tell a leftward drag from a rightward one.
	 */
	private float currentDownX;

	private View detail_layout;
	private LinearLayout loading_fail_layout;
	private ImageView iv_book, iv_collect;
	private TextView text_title, tv_detail_title, tv_detail_author, tv_detail_player, tv_content;
	private ViewPager viewPager;
	private StorytellingTitleIndicator title;
	private DetailThrFragment detailThrFragment;
	private ArrayList<StorytellingTabData> tabs;
	private LoadingDialog mLoadingDialog;

	/**
	 * The application's shared list of stacked pages: this page appends its entry on attach and
	 * removes the last entry when it closes.
	 */
	private ArrayList<FrgMag> fragments = NortatorAudioApplication.getFragMags();
	private FrgMag mFrgMag;
	private FragmentActivity mContext;

	public static boolean getIsVisible() {
		return isVisible;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs again whenever the fragment is reattached; the null check keeps the FrgMag
		// from being added twice and the arguments from being reread.
		if (mContext == null) {
			mContext = getActivity();
			// Must be a decimal integer string, because showCollect and the collect click pass it
			// to Integer.parseInt.
			bookid = getArguments().getString("bookid");
			category = getArguments().getString("category");
			mLoadingDialog = new LoadingDialog(mContext);
			mFrgMag = new FrgMag();
			mFrgMag.setFragment(this);
			// Starts true because tab 0 is shown first; onPageSelected then keeps it equal to
			// position == 0.
			mFrgMag.setLeft(true);
			fragments.add(mFrgMag);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DetailPagerScrollerFragment.isVisible = true;
		// Only the home activity gets this page as its back-key listener; under any other host,
		// onkeybackDetail is never called.
		if (mContext instanceof HomeTabPagerScrollerFragmentActivity) {
			((HomeTabPagerScrollerFragmentActivity) mContext).setmListener(this);
		}
		View view = inflater.inflate(R.layout.fragment_detail, container, false);
		((LeftSliderLayout) view.findViewById(R.id.main_slider_layout)).setOnLeftSliderLayoutListener(this);
		detail_layout = view.findViewById(R.id.detail_layout);
		loading_fail_layout = (LinearLayout) view.findViewById(R.id.loading_fail_layout);
		text_title = (TextView) view.findViewById(R.id.text_title);
		iv_book = (ImageView) view.findViewById(R.id.iv_book);
		iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
		tv_detail_title = (TextView) view.findViewById(R.id.tv_detail_title);
		tv_detail_author = (TextView) view.findViewById(R.id.tv_detail_author);
		tv_detail_player = (TextView) view.findViewById(R.id.tv_detail_player);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		viewPager = (ViewPager) view.findViewById(R.id.vPager);
		title = (StorytellingTitleIndicator) view.findViewById(R.id.title);
		// All seven views share onClick, which dispatches on the view id.
		int[] clickable = { R.id.iv_back, R.id.loading_fail_layout, R.id.iv_book, R.id.tv_content,
				R.id.iv_collect, R.id.tv_comment, R.id.tv_play };
		for (int id : clickable) {
			view.findViewById(id).setOnClickListener(this);
		}
		// mDetailData lives on with the fragment instance while its view is torn down and rebuilt
		// from the back stack, so a new view reuses it instead of fetching again.
		if (mDetailData == null) {
			loadData();
		} else {
			showData();
		}
		return view;
	}

	// 加载专辑信息，无网络或失败时显示可点击重试的失败布局
	private void loadData() {
		// Hides the failure layout left by an earlier attempt, so a retry starts clean.
		loading_fail_layout.setVisibility(View.GONE);
		mLoadingDialog.show();
		// Network and parsing run off the UI thread and the result returns through mHandler: what
		// 1 carries a DetailData, and what 2 covers no connection, a null response or any
		// exception.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DetailData data = null;
				try {
					if (NetUtil.isConnnected(mContext)) {
						JSONObject js = Conn.get_audio_info(bookid);
						if (js != null) {
							data = parseData(js.getJSONObject("data"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// One message is sent per load in both outcomes, so handleMessage always gets the
				// chance to dismiss the dialog.
				mHandler.obtainMessage(data == null ? 2 : 1, data).sendToTarget();
			}
		}).start();
	}

	/**
	 * Builds the episode list first, then the DetailData. getString on title, id, author, reader,
	 * intro, the poster fields and each episode throws if a field is missing, which sends the load
	 * to the failure branch. The optString fields default to an empty string, and category falls
	 * back to the argument value.
	 */
	private DetailData parseData(JSONObject js) throws Exception {
		ArrayList<DetailEpisode> episodes = new ArrayList<DetailEpisode>();
		JSONArray arr = js.getJSONArray("episode");
		for (int i = 0; i < arr.length(); i++) {
			DetailEpisode episode = new DetailEpisode();
			episode.setTitle(arr.getJSONObject(i).getString("title"));
			episode.setSource_file(arr.getJSONObject(i).getString("source_file"));
			episodes.add(episode);
		}
		JSONObject poster = js.getJSONObject("poster_path");
		return new DetailData(js.optString("category", category), js.getString("title"),
				js.getString("id"), js.getString("author"), js.getString("reader"),
				js.optString("uploader"), js.optString("duration"), js.optString("source_path"),
				poster.getString("poster_source"), poster.getString("poster_180_260"),
				poster.getString("poster_400_400"), js.optString("last"), episodes,
				js.getString("intro"), js.optString("duration_format"), js.optString("play"),
				js.optString("comment"), js.optString("praise"));
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built the fragment, where it may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			// The dialog is dismissed before this check, so it closes even when the view was
			// destroyed during the load; in that case the result is dropped without being stored.
			if (getView() == null) {
				return;
			}
			if (msg.what == 1) {
				mDetailData = (DetailData) msg.obj;
				showData();
			} else {
				loading_fail_layout.setVisibility(View.VISIBLE);
			}
		}
	};

	private void showData() {
		loading_fail_layout.setVisibility(View.GONE);
		detail_layout.setVisibility(View.VISIBLE);
		text_title.setText(mDetailData.getTitle());
		tv_detail_title.setText(mDetailData.getTitle());
		tv_detail_author.setText("作者：" + mDetailData.getAuthor());
		tv_detail_player.setText("播主：" + mDetailData.getReader());
		tv_content.setText(mDetailData.getIntro());
		ImageLoader.getInstance(mContext).display(mDetailData.getPoster_180_260(), iv_book,
				NortatorAudioApplication.mDisplayOptions);
		showCollect();

		// 页面出栈后重建视图时，tab的fragment仍在子FragmentManager中，沿用它们
		if (tabs == null) {
			// The intro and reader go to the first tab; the related tab starts with an empty
			// Bundle and gets the real id and category in onPageSelected.
			Bundle one = new Bundle();
			one.putString("NAME", mDetailData.getIntro());
			one.putString("PLAYER", mDetailData.getReader());
			detailThrFragment = DetailThrFragment.getInstance(new Bundle());
			tabs = new ArrayList<StorytellingTabData>(3);
			tabs.add(new StorytellingTabData(0, "简介", DetailOneFragment.getInstance(one)));
			tabs.add(new StorytellingTabData(1, "剧集", new EpisodeFragment()));
			tabs.add(new StorytellingTabData(2, "相关", detailThrFragment));
		}
		// Reset every time the tabs are bound, so the related tab is fed again after the view is
		// rebuilt.
		thrIsActive = true;
		// The child fragment manager owns the tab fragments, which is why the kept tabs list can
		// be bound again to a rebuilt view.
		viewPager.setAdapter(new StorytellingTabFragmentsAdapter(mContext, getChildFragmentManager(), tabs));
		// A limit of 2 with three tabs keeps every tab alive whichever one is selected, so
		// switching does not recreate them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(this);
		title.init(tabs, viewPager);
		title.setDefaultTab(0);
		viewPager.setCurrentItem(0);
	}

	private void showCollect() {
		// Queries the collect table on each call, so the icon follows the stored state rather than
		// a cached flag.
		iv_collect.setImageResource(Dao.getInstance(mContext).isCollected(Integer.parseInt(bookid))
				? R.drawable.bg_like_btn_on : android.R.drawable.btn_star_big_off);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Removes this fragment with a slide-out animation, then pops the back stack on a new
			// Handler after a 300 ms delay.
			mContext.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
					.remove(this).commit();
			// The FrgMag entry is dropped at once, before the delayed pop runs.
			removeFrgMag();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mContext.getSupportFragmentManager().popBackStack();
				}
			}, 300);
			break;
		case R.id.loading_fail_layout:
			loadData();
			break;
		case R.id.iv_book:
		case R.id.tv_content:
			startActivity(new Intent(mContext, DetailActivity.class).putExtra("id", bookid));
			break;
		case R.id.iv_collect:
			// Toggles the state: deletes the row when the book is collected, otherwise inserts it
			// with the loaded title, then refreshes the icon from the table.
			Dao dao = Dao.getInstance(mContext);
			int id = Integer.parseInt(bookid);
			if (dao.isCollected(id)) {
				dao.DelCollectData(id);
			} else {
				dao.insertCollectData(id, mDetailData.getTitle());
			}
			showCollect();
			// Sent after every toggle, so receivers of this action can refresh their collect
			// lists.
			mContext.sendBroadcast(new Intent("com.nortator.broadcast.CHANGE_COLLECT"));
			break;
		case R.id.tv_comment:
			startActivity(new Intent(mContext, CommentsActivity.class).putExtra("id", bookid)
					.putExtra("category", mDetailData.getCategory()));
			break;
		case R.id.tv_play:
			// The play button always starts from episode 0.
			play(0);
			break;
		}
	}

	// 播放第position集，非wifi时先询问（同首页）
	void play(int position) {
		// Saved before the checks, so the dialog's continue button starts the same episode.
		mPosition = position;
		if (!NetUtil.isConnnected(mContext)) {
			Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
		} else if (SettingActivity.is3G || NetWorkUtil.isWifiNetwork(mContext)) {
			startPlay();
		} else {
			DialogUtil.showConformDialog(mContext, "温馨提示", "当前网络为3G状态,是否继续收听?",
					"继续播放", "设置wifi", "取消", onOkListener, onCancelListener,
					onNeutralListener);
		}
	}

	private void startPlay() {
		Intent intent = new Intent(mContext, MusicMainActivity.class);
		// The whole DetailData travels in the Intent, along with the episode index, the online
		// type and the page it came from.
		intent.putExtra("detail", mDetailData);
		intent.putExtra("position", mPosition);
		intent.putExtra("type", "online");
		intent.putExtra("page", "detail");
		startActivity(intent);
	}

	void download(int position) {
		// The service gets the full detail and the episode index in one Intent.
		mContext.startService(new Intent(mContext, DownloadService.class)
				.putExtra("detail", mDetailData).putExtra("position", position));
	}

	DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The choice is kept in the static flag, so later calls to play go straight to
			// startPlay while the flag stays true.
			SettingActivity.is3G = true;
			startPlay();
		}
	};

	DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The second choice skips playback and opens the system network settings.
			NetWorkUtil.startNetworkSettingActivity(mContext);
		}
	};

	DialogInterface.OnClickListener onNeutralListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Turns a page index plus a pixel offset into an absolute scroll x for the indicator; e.g.
		// width 1080, margin 0, position 1 and offset 540 give 1080*1+540 = 1620.
		title.onScroll((viewPager.getWidth() + viewPager.getPageMargin()) * position
				+ positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		title.setCurrentTab(position);
		// The related tab gets its arguments on first selection only, not when the tabs are built,
		// so its loading waits until the user opens it.
		if (position == 2 && thrIsActive) {
			thrIsActive = false;
			Bundle mB = new Bundle();
			mB.putString("id", bookid);
			mB.putString("category", mDetailData.getCategory());
			detailThrFragment.setUIArguments(mB);
		}
		// 第一个tab时才可右滑关闭页面
		mFrgMag.setLeft(position == 0);
		// The enable flag is static and applies to every slider layout, which is why onDestroyView
		// sets it back to true.
		LeftSliderLayout.setEnable(position == 0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Removes the top entry, since this page is taken to be the last one pushed; with one entry or
	 * none the list is simply cleared.
	 */
	private void removeFrgMag() {
		if (fragments.size() <= 1) {
			fragments.clear();
		} else {
			fragments.remove(fragments.size() - 1);
		}
	}

	/**
	 * 右滑关闭
	 */
	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
		// Called when a swipe completes; after the pop, the swipe flag follows the new top page's
		// left value, so a page below that sits on a non-first tab keeps swiping off.
		removeFrgMag();
		mContext.getSupportFragmentManager().popBackStack();
		if (fragments.size() > 0) {
			LeftSliderLayout.setEnable(fragments.get(fragments.size() - 1).isLeft());
		}
	}

	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
		// Returns false only while the pointer is left of where it went down; e.g. down at x 300,
		// a move at 250 gives false and a move at 320 gives true.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currentDownX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if ((ev.getX() - currentDownX) < 0) {
				return false;
			}
			break;
		}
		return true;
	}

	/**
	 * 返回键：首页已去掉本页的FrgMag并随后出栈，这里移除本页
	 */
	@Override
	public void onkeybackDetail() {
		// The FrgMag entry and the back-stack pop are handled by the home activity, so this only
		// removes the fragment with the slide-out animation.
		mContext.getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
				.remove(this).commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics start on resume and end on pause under the same page name, so the two calls
		// pair up.
		MobclickAgent.onPageStart("DetailPagerScrollerFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DetailPagerScrollerFragment");
	}

	@Override
	public void onDestroyView() {
		// Clears the visible flag and turns swiping back on, since onPageSelected may have turned
		// it off for every slider.
		DetailPagerScrollerFragment.isVisible = false;
		LeftSliderLayout.setEnable(true);
		super.onDestroyView();
	}

	/**
	 * 剧集tab：点一集播放，点“下载”加入下载
	 */
	public static class EpisodeFragment extends ListFragment {
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// The adapter reads page.mDetailData directly; that is set because tabs are only built
			// in showData, after the data has loaded.
			super.onActivityCreated(savedInstanceState);
			final DetailPagerScrollerFragment page = (DetailPagerScrollerFragment) getParentFragment();
			ArrayListAdapter<DetailEpisode> adapter = new ArrayListAdapter<DetailEpisode>(getActivity()) {
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					// convertView is reused, but the download listener is set again on every call,
					// so it captures the current position.
					View v = convertView != null ? convertView
							: mContext.getLayoutInflater().inflate(R.layout.item_detail_episode, parent, false);
					((TextView) v.findViewById(R.id.tv_episode_title)).setText(getItem(position).getTitle());
					v.findViewById(R.id.tv_download).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							page.download(position);
						}
					});
					return v;
				}
			};
			adapter.setList(page.mDetailData.getEpisode());
			setListAdapter(adapter);
		}

		/**
		 * Tapping a row goes through the parent's play, so network checks and the mobile-data
		 * dialog apply here too.
		 */
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			((DetailPagerScrollerFragment) getParentFragment()).play(position);
		}
	}
}
