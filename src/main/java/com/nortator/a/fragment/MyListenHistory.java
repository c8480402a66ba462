/*
 * Shows the listening history kept by Dao in a list inside a sliding panel, with a label that
 * appears only when the history is empty. Rows are loaded from Dao when the view is built and
 * again whenever a CHANGE_LISTEN_HISTORY broadcast arrives. The delete icon asks for confirmation,
 * then empties both the in-memory list and the stored records. Closing the panel, either by
 * sliding it or by tapping back, pops the fragment back stack after a 300 ms delay and tells the
 * host activity to update its buttons.
 */
package com.nortator.a.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.R;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.adapter.MyListenAdapter;
import com.nortator.a.datas.ListenData;
import com.nortator.a.db.Dao;
import com.nortator.a.util.Constants;
import com.nortator.a.weight.LeftSliderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyListenHistory extends Fragment implements
		LeftSliderLayout.OnLeftSliderLayoutStateListener, View.OnClickListener {

	private LeftSliderLayout leftSliderLayout;
	private ImageView iv_delete;
	private ImageView img_back;
	private TextView tv_no_listen;
	private ListView lv;

	private MyListenAdapter adapter;
	/**
	 * The adapter holds this same object, so clearing it in place is visible to the adapter; the
	 * receiver instead replaces it with a fresh list from Dao and passes that to the adapter
	 * again.
	 */
	private ArrayList<ListenData> mListenDataList;

	private Dao dao;
	private FragmentActivity mContext;
	private HomeTabPagerScrollerFragmentActivity mActivity;

	/**
	 * The host must be a HomeTabPagerScrollerFragmentActivity, otherwise the cast throws
	 * ClassCastException; mActivity is later used for the adapter and buttonChanged.
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		mContext = getActivity();
		mActivity = (HomeTabPagerScrollerFragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Must run before setList and checkListenEmpty below, which both read mListenDataList.
		getData();
		View view = inflater.inflate(R.layout.fragment_listen_history,
				container, false);
		leftSliderLayout = (LeftSliderLayout) view
				.findViewById(R.id.main_slider_layout);
		iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		img_back = (ImageView) view.findViewById(R.id.img_back);
		lv = (ListView) view.findViewById(R.id.h_listView);
		tv_no_listen = (TextView) view.findViewById(R.id.tv_no_listen);

		adapter = new MyListenAdapter(mActivity);

		// The receiver is registered on the activity, and onDestroyView unregisters it from the
		// activity again.
		mChangeListenHistoryBroadcastReceiver = new ChangeListenHistoryBroadcastReceiver();
		IntentFilter mChangeListenHistoryFilter = new IntentFilter(
				"com.nortator.broadcast.CHANGE_LISTEN_HISTORY");
		getActivity().registerReceiver(mChangeListenHistoryBroadcastReceiver,
				mChangeListenHistoryFilter);

		img_back.setOnClickListener(this);
		leftSliderLayout.setOnLeftSliderLayoutListener(this);
		adapter.setList(mListenDataList);
		lv.setAdapter(adapter);
		checkListenEmpty();

		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				new AlertDialog.Builder(getActivity())
						.setTitle("删除收听记录").setMessage("确认删除所有记录?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// In-memory rows are cleared and redrawn first, then the stored
								// records are removed, then the empty label is shown because size
								// is now 0.
								mListenDataList.clear();
								adapter.notifyDataSetChanged();
								dao.ClearListenData();
								checkListenEmpty();
							}
						}).setNegativeButton("取消", null)
						.show();
			}
		});
		return view;
	}

	/**
	 * INVISIBLE keeps the label's layout space when there are rows, whereas GONE would not.
	 */
	private void checkListenEmpty() {

		if (mListenDataList.size() == 0) {
			tv_no_listen.setVisibility(View.VISIBLE);
		} else {
			tv_no_listen.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Also sets dao, which the delete dialog later relies on.
	 */
	private void getData() {

		dao = Dao.getInstance(getActivity());
		mListenDataList = dao.getListenList();
	}

	/**
	 * bIsOpen is not read, so any state change pops the back stack 300 ms later and calls
	 * buttonChanged at once.
	 */
	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
        final FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
		System.out.println("myListen---2>"+mFragmentManager.getBackStackEntryCount());
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
						mFragmentManager.popBackStack();
                    }
                },
                300);
		
		mActivity.buttonChanged();
	}

	/**
	 * Always true, so the slider handles every touch event offered to it.
	 */
	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
		return true;
	}

	/**
	 * Back removes this fragment with a right-slide animation, pops the back stack 300 ms later,
	 * and updates the host buttons right away.
	 */
	@Override
	public void onClick(View v) {

		Log.d(Constants.TAG, "onClick");
		switch (v.getId()) {
		case R.id.img_back:
			mContext.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
					.remove(this)
					.commit();
			  new Handler().postDelayed(
			            new Runnable() {
			                @Override
			                public void run() {
			                	mContext.getSupportFragmentManager()
								.popBackStack();
			                }
			            },
			            300);
			 
			mActivity.buttonChanged();
			break;
		}
	}

	// 接收收听记录变化的广播
	private ChangeListenHistoryBroadcastReceiver mChangeListenHistoryBroadcastReceiver;

	/**
	 * The action is checked against the same string the IntentFilter uses, so only that broadcast
	 * reloads the list and the empty label.
	 */
	public class ChangeListenHistoryBroadcastReceiver extends BroadcastReceiver {

		String CHANGE_LISTEN_HISTORY = "com.nortator.broadcast.CHANGE_LISTEN_HISTORY";

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(CHANGE_LISTEN_HISTORY)) {
				getData();
				adapter.setList(mListenDataList);
				checkListenEmpty();
			}
		}
	}

	@Override
	public void onDestroyView() {

		// Pairs with the registration in onCreateView; both use the activity, so the receiver
		// lives only as long as this view.
		getActivity().unregisterReceiver(mChangeListenHistoryBroadcastReceiver);
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name so the visit is timed.
        MobclickAgent.onPageStart("ListenHistory"); //统计页面
    }

	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ListenHistory");
    }
	
}
