/*
 * Hosts a category screen made of a title bar, a drop-down grid of sub-category titles and a child
 * StorytellingTitleFragment that lists the items for the chosen sub-category id. onAttach reads
 * the IntentStorytellingData passed under "data" and pushes a FrgMag for this fragment onto the
 * application-wide list. That entry is popped again, together with the activity back stack, when
 * the user slides the screen away or taps back. onCreateView builds the grid and selects the entry
 * whose title matches the passed title. Every selection replaces the child fragment through
 * addFragment. The grid opens and closes with a vertical slide whose distance comes from the
 * number of titles.
 */
package com.nortator.a.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortator.a.R;
import com.nortator.a.adapter.StorytellingPopuLvAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.CommentaryTabData;
import com.nortator.a.datas.FrgMag;
import com.nortator.a.datas.IntentStorytellingData;
import com.nortator.a.util.Constants;
import com.nortator.a.util.Utils;
import com.nortator.a.weight.LeftSliderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 分类 fragment
 * 
 */
public class StorytellingPagerScrollerFragment extends Fragment implements
		LeftSliderLayout.OnLeftSliderLayoutStateListener, View.OnClickListener {

	private IntentStorytellingData intentStorytellingData = new IntentStorytellingData();
	private String title_intent;
	/**
	 * Each entry maps one title to its sub-category id and is read by the same index as titles, so
	 * entry i must hold titles.get(i) as its key.
	 */
	private ArrayList<Map<String, String>> titles_ids = new ArrayList<Map<String, String>>();
	private ArrayList<String> titles = new ArrayList<String>();
	private StorytellingTitleFragment storytellingTitleFragment;
	private FragmentTransaction fragmentTransaction;
	private TextView title_name;
	private ImageView home_btn_search;
	private ImageView img_comment_back, imgdot;
	private String id;

	protected ArrayList<CommentaryTabData> tabs;
	/**
	 * Static flag, true from onAttach until onDestroyView, readable without a reference to the
	 * instance.
	 */
	public static boolean isVisible;
	private RelativeLayout popu_img, back_rele;
	private GridView gv_popu;

	private TranslateAnimation animation;
	private boolean mDragOut;
	private StorytellingPopuLvAdapter storytellingPopuLvAdapter;
	/**
	 * Index of the grid entry currently marked as chosen; -1 means none is marked yet.
	 */
	private int mLastItem = -1; //list中最后一个被点击的项
	/**
	 * Slide distance in pixels for the drop-down grid, computed in onCreateView; it stays 0 when
	 * there are no titles.
	 */
	private int height_ll = 0;
	private int touchposition;
	private TranslateAnimation reverse_animation;

	private LeftSliderLayout leftSliderLayout;
	private float currentDownX;
	private FragmentManager mFragmentManager;
	/**
	 * Application-wide list used as a stack that mirrors the activity back stack; its top entry's
	 * isLeft decides whether the left slider is enabled.
	 */
	private ArrayList<FrgMag> fragments = NortatorAudioApplication
			.getFragMags();
	private FrgMag mFrgMag;

	private FragmentActivity mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		StorytellingPagerScrollerFragment.isVisible = true;

		// Only the first attach reads the arguments and registers this fragment, so a re-attach
		// does not push a second FrgMag.
		if (mContext == null) {
			mContext = getActivity();
			intentStorytellingData = (IntentStorytellingData) this
					.getArguments().getSerializable("data");
			title_intent = intentStorytellingData.getTitle();
			titles_ids = intentStorytellingData.getTitles_ids();

			titles = intentStorytellingData.getTitles();
			Log.d(Constants.TAG, "IntentStorytellingData-->"
					+ intentStorytellingData.toString());
			mFrgMag = new FrgMag();
			mFrgMag.setFragment(this);
			mFrgMag.setLeft(true);
			fragments.add(mFrgMag);

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDragOut = false;
		View view = inflater.inflate(R.layout.fragment_comment, container,
				false);
		leftSliderLayout = (LeftSliderLayout) view
				.findViewById(R.id.main_slider_layout);
		title_name = (TextView) view.findViewById(R.id.text_title);
		popu_img = (RelativeLayout) view.findViewById(R.id.rele_title);
		img_comment_back = (ImageView) view
				.findViewById(R.id.img_comment_back);
		home_btn_search = (ImageView) view.findViewById(R.id.home_btn_search);
		gv_popu = (GridView) view.findViewById(R.id.gv_popu);
		imgdot = (ImageView) view.findViewById(R.id.imgdot);
		back_rele = (RelativeLayout) view.findViewById(R.id.back_rele);

		leftSliderLayout.setOnLeftSliderLayoutListener(this);
		popu_img.setOnClickListener(this);
		home_btn_search.setOnClickListener(this);
		img_comment_back.setOnClickListener(this);
// adapter暂用单选
		storytellingPopuLvAdapter = getRadioButtonAdapter(
				R.drawable.trans_img, titles);
		gv_popu.setAdapter(storytellingPopuLvAdapter);
		gv_popu.requestFocus();
		gv_popu.setSelector(new ColorDrawable(Color.TRANSPARENT));// 选择gridview条目之后不产生背景
		// Both ChangeRadioImg calls below reach addFragment, and each call replaces the previous
		// child fragment, so the last call, for the newly chosen position, decides what is shown.
		gv_popu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(Constants.TAG, "position-->" + position);
				Log.d(Constants.TAG, "titles-->" + titles);
				Log.d(Constants.TAG, "IntentStorytellingData-->"
						+ intentStorytellingData.toString());
				title_name.setText(titles.get(position));
				if (mLastItem != position) {
					if (mLastItem >= 0) {
						ChangeRadioImg(storytellingPopuLvAdapter, mLastItem,
								false);// 将之前被点击的状态改回之前
					}
					mLastItem = position;
					ChangeRadioImg(storytellingPopuLvAdapter, position, true);

				}
			}
		});

		back_rele.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the grid is open, any touch on the area behind it closes the grid and is
				// consumed; otherwise the touch passes through.
				if (mDragOut) {
					playanimation();
					return true;
				} else {
					return false;
				}
			}
		});
		if (titles != null && titles.size() != 0) {
			// Rows of three titles, 41 dp each: 6 titles give 2 rows, or 82 dp, while 7 titles
			// round up to 3 rows, or 123 dp, before conversion to pixels.
			if (titles.size() % 3 == 0) {
				height_ll = Utils.Dp2Px(mContext,
						(titles.size() / 3) * 41);
			} else {
				height_ll = Utils.Dp2Px(mContext,
						(titles.size() / 3 + 1) * 41);
			}

		}

		// setpopuTitle already adds the child fragment and sets touchposition. The ChangeRadioImg
		// call then marks that entry and adds the fragment again. If no title matched,
		// touchposition is still 0 and the first entry is marked.
		setpopuTitle(title_intent);
		setDragListener();
		System.out.println("id--->" + touchposition);
		ChangeRadioImg(storytellingPopuLvAdapter, touchposition, true);

		mLastItem = touchposition;
		return view;
	}

	/**
	 * 上菜单拖动效果
	 */
	private void setDragListener() {

		// Replaces the fragment-level click listener set earlier on popu_img, so taps on the title
		// bar only toggle the drop-down.
		popu_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playanimation();
			}
		});

	}

	private void playanimation() {
		// mDragOut flips as soon as an animation starts, so a second tap during the 300 ms slide
		// plays the opposite animation from the grid's current position.
		gv_popu.clearAnimation();

		if (!mDragOut) {
			animation = new TranslateAnimation(0.0f,
					0.0f, -height_ll,
					0.0f);
			// Fill-after keeps the grid at its final position once the slide-in ends; the
			// slide-out instead hides the grid when its animation finishes.
			animation.setFillAfter(true);
			animation.setDuration(300);
			imgdot.setImageResource(R.drawable.popup_ico_top);
			gv_popu.setVisibility(View.VISIBLE);
			gv_popu.setAnimation(animation);
			mDragOut = true;
		} else {

			reverse_animation = new TranslateAnimation(
					0.0f, 0.0f, 0.0f,
					-height_ll);
			reverse_animation.setDuration(300);
			imgdot.setImageResource(R.drawable.popup_ico);
			gv_popu.setAnimation(reverse_animation);
			reverse_animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					gv_popu.setVisibility(View.GONE);
				}
			});

			mDragOut = false;
		}

	}

	/**
	 * 装载菜单项动态内容时调用 使用radioImage作为菜单单选图标
	 * 
	 * @param radioImage
	 * @param titles
	 * @return
	 */
	private StorytellingPopuLvAdapter getRadioButtonAdapter(int radioImage,
			ArrayList<String> titles) {
		// 装载菜单项数据
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		// 固定选项写法
		for (int i = 0; i < titles.size(); i++) {
			// 每个Map作为一个列表项装入List
			HashMap<String, String> map = new HashMap<String, String>();
			// Images are stored as resource ids converted to strings; ChangeRadioImg swaps this
			// value between the chosen and normal images.
			map.put("itemRadioImg", String.valueOf(radioImage));
			map.put("itemRadioText", titles.get(i));
			data.add(map);
		}
		// 构建菜单适配器
		return new StorytellingPopuLvAdapter(mContext, data);
	}

	/**
	 * 切换GridView对应项Item中的RadioButton
	 * 
	 * @param adapter
	 * @param selectedItem
	 *            按下后要高亮的项下标
	 * @param on
	 *            为true打开按下项的高亮按钮
	 */
	private void ChangeRadioImg(StorytellingPopuLvAdapter adapter,
			int selectedItem, boolean on) {
		// 取得对应项的数据
		HashMap<String, String> map = adapter.getItem(selectedItem);
		
		if (on) {
			// 设置为选中状态
			System.out.println("map--->"+map);
			// Updates the map that adapter.getItem returns, then notifyDataSetChanged makes the
			// grid rebind its rows.
			map.put("itemRadioImg", String.valueOf(R.drawable.popup_item_chosen));
		} else {
			map.put("itemRadioImg", String.valueOf(R.drawable.popup_item_normal));
		}

		adapter.notifyDataSetChanged();
		
		// 加载对应项的fragment
		addFragment(titles_ids.get(selectedItem).get(titles.get(selectedItem)));
	}

	// 标题显示设置
	private void setpopuTitle(String title) {

		// Each map is checked for the title as a key; if several match, each match adds a fragment
		// and the last one sets touchposition and id.
		for (int i = 0; i < titles_ids.size(); i++) {
			if (titles_ids.get(i).containsKey(title)) {
				title_name.setText(title);
				touchposition = i;
				id = titles_ids.get(i).get(title);
				addFragment(id);
			}
		}

	}

	// 加载相应fragment
	private void addFragment(String id) {
		// Runs on the child fragment manager, so the sub-list lives inside R.id.comment_contain
		// and is removed before its replacement is added, in one transaction.
		fragmentTransaction = getChildFragmentManager().beginTransaction();
		Bundle args = new Bundle();
		args.putString("id", id);
		if (storytellingTitleFragment != null) {
			fragmentTransaction.remove(storytellingTitleFragment);
		}
		storytellingTitleFragment = new StorytellingTitleFragment();
		storytellingTitleFragment.setArguments(args);
		fragmentTransaction.add(R.id.comment_contain,
				storytellingTitleFragment).commit();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
		// bIsOpen is not read; every state change pops one activity back-stack entry along with
		// the top FrgMag, then the left slider is enabled according to the new top entry.
		FragmentManager mFragmentManager = mContext.getSupportFragmentManager();

		if (fragments.size() <= 1) {
			fragments.clear();
		} else {
			fragments.remove((fragments.size() - 1));
		}
		mFragmentManager.popBackStack();
		if (fragments.size() > 0) {
			LeftSliderLayout
					.setEnable(fragments.get(fragments.size() - 1).isLeft());
		}
	}

	/**
	 * 解决滑动更多item时与左侧滑动事件冲突
	 */
	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currentDownX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float currentX = ev.getX();
			// A leftward drag returns false so the slider does not take it; a rightward or
			// non-moving gesture lets the slider intercept.
			if ((currentX - currentDownX) < 0) {
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.home_btn_search:
			if (mFragmentManager == null) {
				mFragmentManager = mContext
						.getSupportFragmentManager();
			}
			SearchFragment searchFragment = new SearchFragment();
			FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			// 设置动画
			fragmentTransaction.setCustomAnimations(R.anim.push_right_in,
					R.anim.push_right_out, R.anim.push_right_in,
					R.anim.push_right_out);
			// Added to the activity back stack so that going back returns from the search screen
			// to this one.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.add(R.id.container, searchFragment);
			fragmentTransaction.commit();

			break;
		case R.id.img_comment_back:
			if (mFragmentManager == null) {
				mFragmentManager = mContext
						.getSupportFragmentManager();
			}
			// The removal is committed at once with its slide-out animation, while the back-stack
			// pop waits 300 ms.
			mFragmentManager.beginTransaction().setCustomAnimations(R.anim.push_right_in,
					R.anim.push_right_out).remove(this).commit();
			if (fragments.size() <= 1) {
				fragments.clear();
			} else {
				fragments.remove((fragments.size() - 1));
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mContext.getSupportFragmentManager()
							.popBackStack();
				}
			}, 300);

			break;
		}

	}

	/**
	 * The bundle must hold a serializable IntentStorytellingData under "data", because onAttach
	 * reads it without a null check.
	 */
	public static StorytellingPagerScrollerFragment getInstance(Bundle bundle) {

		StorytellingPagerScrollerFragment story = new StorytellingPagerScrollerFragment();
		story.setArguments(bundle);

		return story;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause, so analytics count the time this screen is in the
		// foreground.
		MobclickAgent.onPageStart("StorytellingPagerScrollerFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("StorytellingPagerScrollerFragment");
		
	}
	
	@Override
	public void onDestroyView() {
		StorytellingPagerScrollerFragment.isVisible = false;
		super.onDestroyView();
	}
}
