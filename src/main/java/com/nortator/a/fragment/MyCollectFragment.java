/*
 * Shows the user's collected books, read from the Dao, inside a LeftSliderLayout panel. The back
 * button and any slider state change both pop the fragment back stack after a 300 ms delay and
 * call the activity's buttonChanged. Tapping a book while a network is available opens
 * DetailPagerScrollerFragment with the book id under "bookid". A CHANGE_COLLECT broadcast,
 * registered in onCreateView and unregistered in onDestroyView, rechecks the empty-list
 * placeholder. Page start and end are reported to MobclickAgent in onResume and onPause.
 */
package com.nortator.a.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nortator.a.R;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.adapter.MyCollectAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.CollectData;
import com.nortator.a.datas.FrgMag;
import com.nortator.a.db.Dao;
import com.nortator.a.util.NetUtil;
import com.nortator.a.weight.LeftSliderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyCollectFragment extends Fragment implements LeftSliderLayout.OnLeftSliderLayoutStateListener {

	private LeftSliderLayout leftSliderLayout;
	private ImageView list_back;
	private ListView lv;
	private MyCollectAdapter adapter;
	private FragmentManager mFragmentManager;
	private HomeTabPagerScrollerFragmentActivity mActivity;
	/**
	 * Taken from the application when the fragment is built; addFragment drops its last entry
	 * whenever it pops the top of the back stack.
	 */
	private ArrayList<FrgMag> fragments = NortatorAudioApplication.getFragMags();
	private ArrayList<CollectData> datas;
	private Dao dao;
	private FragmentActivity mContext;
	private ImageView iv_no_collect;
	private ChangeCollectBroadcastReceiver mChangeCollectBroadcastReceiver;

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mChangeCollectBroadcastReceiver);
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = (HomeTabPagerScrollerFragmentActivity) activity;
		mContext = getActivity();
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getData runs before inflation, so datas is set by the time checkCollectEmpty and the
		// adapter read it below.
		getData();
		View view = inflater.inflate(R.layout.fragment_mycollect, container,
				false);
		leftSliderLayout = (LeftSliderLayout) view
				.findViewById(R.id.main_slider_layout);
		leftSliderLayout.setOnLeftSliderLayoutListener(this);
		list_back = (ImageView) view.findViewById(R.id.list_back);
		iv_no_collect = (ImageView) view.findViewById(R.id.iv_no_collect);
		
		// 刷新收藏广播
		mChangeCollectBroadcastReceiver = new ChangeCollectBroadcastReceiver();
		IntentFilter mChangeProgressFilter = new IntentFilter(
				"com.nortator.broadcast.CHANGE_COLLECT");
		getActivity().registerReceiver(mChangeCollectBroadcastReceiver, mChangeProgressFilter);

		list_back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This fragment is removed right away with the slide-out animation; the
						// back-stack pop is posted to run 300 ms later.
						mContext.getSupportFragmentManager()
								.beginTransaction()
								.setCustomAnimations(R.anim.push_right_in,
										R.anim.push_right_out).remove(MyCollectFragment.this).commit();
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mContext.getSupportFragmentManager().popBackStack();
								
							}
						}, 300);
						mActivity.buttonChanged();
					}
				});
		
		checkCollectEmpty();
		lv = (ListView) view.findViewById(R.id.collect_lv);
		adapter = new MyCollectAdapter(getActivity());
		adapter.setList(datas);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With no network the tap only shows a toast and opens nothing.
				if (!NetUtil.isConnnected(mContext)) {
					Toast.makeText(mContext, "亲，暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				Bundle mB = new Bundle();
				// The numeric id is converted to a string for the "bookid" argument.
				mB.putString("bookid",
						String.valueOf(datas.get(position).getId()));
				DetailPagerScrollerFragment mFragment = new DetailPagerScrollerFragment();
				mFragment.setArguments(mB);
				addFragment(mFragment);
			}
		});

		return view;
	}

	private void checkCollectEmpty() {
		// Uses the current datas, so the image shows for an empty list and is hidden, keeping its
		// space, otherwise.
		if (datas.size() == 0) {
			iv_no_collect.setVisibility(View.VISIBLE);
		}else {
			iv_no_collect.setVisibility(View.INVISIBLE);
		}
	}

	private void getData() {
		dao = Dao.getInstance(getActivity());
		datas = dao.getCollectList();
	}

	private void addFragment(Fragment fragment) {
		// The manager is fetched once, on first use, and reused after that.
		if (mFragmentManager == null) {
			mFragmentManager = mContext.getSupportFragmentManager();
		}
		// When the storytelling page is hidden or the detail page is showing, the top entry is
		// popped and the last FrgMag record is dropped. The size check keeps an empty list from
		// throwing; for example, 3 records become 2.
		if (!StorytellingPagerScrollerFragment.isVisible
				|| DetailPagerScrollerFragment.isVisible) {
			mFragmentManager.popBackStack();
			if (fragments.size() > 0) {
				fragments.remove(fragments.size() - 1);
			}
		}
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_right_in,
				R.anim.push_right_out);
		// popBackStack is asynchronous, so the pops queued here run after this transaction is set
		// up.
		mFragmentManager.popBackStack();
		fragmentTransaction.add(R.id.container, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		mActivity.buttonChanged();
	}

	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
		final FragmentManager mFragmentManager = mContext
				.getSupportFragmentManager();
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mFragmentManager.popBackStack();
			}
		}, 300);
		mActivity.buttonChanged();
	}

	/**
	 * Always true, whatever the event.
	 */
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CollectFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CollectFragment");
	}

	public class ChangeCollectBroadcastReceiver extends BroadcastReceiver {
		String CHANGE_COLLECT = "com.nortator.broadcast.CHANGE_COLLECT";
		

		@Override
		public void onReceive(Context context, Intent intent) {
			// Updates only the placeholder image, from the datas list held since onCreateView.
			if (intent.getAction().equals(CHANGE_COLLECT)) {
				checkCollectEmpty();
			}
		}
	}
}
