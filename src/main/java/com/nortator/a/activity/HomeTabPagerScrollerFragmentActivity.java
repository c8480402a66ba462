/*
 * Runs the app's home screen: a two-page ViewPager (recommend and classify) driven by a tab
 * indicator, a radio group that stacks download, collect and listen-history pages over it in the
 * container, and a mini player bar. The mini player is first filled from the "musicInfo"
 * preferences and then kept current by broadcasts from the playback side. Back presses close the
 * stacked pages, trimming the application-wide FrgMag list as they go; with nothing stacked, exit
 * needs two presses within 2 seconds. onCreate must run iniView, which creates the two tab
 * fragments, before initView builds the adapter, and must run getShareData before setPlayer so the
 * restored item can be shown.
 */
package com.nortator.a.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.nortator.a.R;
import com.nortator.a.adapter.HomeTabFragmentsAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.FrgMag;
import com.nortator.a.datas.HomeTabData;
import com.nortator.a.fragment.ClassifyFragment;
import com.nortator.a.fragment.DetailPagerScrollerFragment;
import com.nortator.a.fragment.DownLoadPagerScrollerFragment;
import com.nortator.a.fragment.MyCollectFragment;
import com.nortator.a.fragment.MyListenHistory;
import com.nortator.a.fragment.RecommendFragment;
import com.nortator.a.fragment.SearchFragment;
import com.nortator.a.service.MediaService;
import com.nortator.a.service.SuspendService;
import com.nortator.a.util.BitmapUtil;
import com.nortator.a.util.Constants;
import com.nortator.a.util.DialogUtil;
import com.nortator.a.util.FormatUtil;
import com.nortator.a.util.NetUtil;
import com.nortator.a.util.NetWorkUtil;
import com.nortator.a.util.Utils;
import com.nortator.a.weight.HomeTabTitleIndicator;
import com.nortator.a.weight.LeftSliderLayout;
import com.nortator.a.weight.MarqueeTextView;
import com.nortator.a.weight.RoundImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

/**
 * Page changes drive the tab indicator, radio checks open the stacked pages, and clicks handle
 * settings, search and the mini player disc.
 */
public class HomeTabPagerScrollerFragmentActivity extends BaseaActivity
		implements ViewPager.OnPageChangeListener,RadioGroup.OnCheckedChangeListener,View.OnClickListener {
	/**
	 * Index into detailData's episode list for the current item; -1 means no valid position was
	 * stored or broadcast.
	 */
	public int musicPosition =0 ;
	/**
	 * Display width in pixels, set in iniView from the window's DisplayMetrics.
	 */
	public static int WIDTH;
	/**
	 * Screen height and width are static so other classes can read them; onCreate fills them from
	 * the default display.
	 */
	public static int screenHeight;
	public static int screenWidth;
	/**
	 * Reloaded on every onResume with a linear interpolator; nothing in this class starts it.
	 */
	public Animation operatingAnim ;
	/**
	 * Keys passed to addFragment(String); the stored playback type is also compared with the
	 * literal "download".
	 */
	public static String DOWNLOAD = "download";
	public static String COLLECT = "collect";
	public static String LISTENHIS = "listenhis";
	/**
	 * Visibility snapshot taken at the start of onKeyDown, before any page is removed.
	 */
	private boolean isCollectVisible;
	private boolean isListenHistoryVisible;
	private boolean isDownloadVisible;
	private boolean isDetailVisible;
	/**
	 * Playback source type read from preferences; "download" lets the disc start playback without
	 * a network check.
	 */
	public static String type = "";
	/**
	 * Called on back only when DetailPagerScrollerFragment reports itself visible.
	 */
	private onBackListener mListener;
	/**
	 * Set true by startPlay just before MusicMainActivity opens.
	 */
	public static boolean isCircle = false ;
	/**
	 * Disk-cached small poster, held only while setPlayer runs and cleared at its end.
	 */
	private Bitmap mCatchBitmap;
	/**
	 * Time of the last back press that only showed the exit toast; it starts at 0, so the first
	 * press is always far more than 2000 ms later.
	 */
	private long startTime;
	private RadioGroup radioderGroup;
	public static RadioButton collectManager;
	public static RadioButton listenManager;
	public static RadioButton downManager;
	private ImageView iv_play_pause;
	/**
	 * Hidden radio button checked by buttonChanged so that none of the three page buttons stays
	 * checked, and tapping the same one again fires onCheckedChanged.
	 */
	private RadioButton goneManager;
	/**
	 * Created and registered once in onResume, then unregistered in onDestroy.
	 */
	private RotateBroadcastReceiver mRotateReceiver;
	private RequestQueue mQueue ;
	private TextView  text_song_time;
	private MarqueeTextView text_song_name;
	private RoundImageView play_btn;
	private DetailData detailData;
	/**
	 * Source file of the stored episode; empty or null means there is nothing to play.
	 */
	private String mp3Path,timeLeft;
	/**
	 * Read only by initView during onCreate and must lie in [0, tabs.size()), or initView throws.
	 */
	private int defaultTab = 0;
	protected ArrayList<HomeTabData> tabs;
	protected HomeTabFragmentsAdapter adapter;
	private HomeTabTitleIndicator title;
	private ViewPager viewPager;
	private FragmentManager mFragmentManager;
	private DisplayMetrics dm;
	private RecommendFragment mRecommendFragment;
	private ClassifyFragment mClassifyFragment;
	private MyCollectFragment myCollectFragment;
	private DownLoadPagerScrollerFragment downLoadPagerScrollerFragment;
	private MyListenHistory myListenHistory;
	private Intent onHomeIntent;
	/**
	 * Stays true until the classify page is first selected, so its LoadData runs only once.
	 */
	private boolean thrIsActive = true ;
	private ImageView home_btn_search,home_btn_settings;
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");	
	/**
	 * Application-wide list of stacked pages shared with the fragments; the isLeft flag of the
	 * entry below the top one decides whether LeftSliderLayout is enabled after a pop.
	 */
	private ArrayList<FrgMag> fragments = NortatorAudioApplication.getFragMags();;
	
	public onBackListener getmListener() {
		return mListener;
	}
	public void setmListener(onBackListener mListener) {
		this.mListener = mListener;
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application, which Utils.exitApp can later act on.
		NortatorAudioApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tab);
		  WindowManager wm = (WindowManager) this.getContext() .getSystemService(Context.WINDOW_SERVICE);
		screenHeight = wm.getDefaultDisplay().getHeight();
		screenWidth = wm.getDefaultDisplay().getWidth();

		// The Volley queue feeds the ImageLoader that setPlayer uses when no disk-cached poster
		// exists.
		mQueue = Volley.newRequestQueue(this);  
		mFragmentManager = getSupportFragmentManager();
		// The three stacked pages are created before iniView, so addFragment and onKeyDown never
		// see them as null.
		myListenHistory = new MyListenHistory();
		myCollectFragment = new MyCollectFragment();
		downLoadPagerScrollerFragment = new DownLoadPagerScrollerFragment();		
		iniView();
		// Exceptions are printed and startup goes on; for example, a stored position past the
		// episode list throws from getShareData.
		try {
			getShareData()	;		
			} catch (Exception e) {
			e.printStackTrace();
		}
		// A non-empty path means the detail was decoded and musicPosition is above -1, so the
		// episode lookup below can be made.
		if (!TextUtils.isEmpty(mp3Path)) {
			setPlayer(detailData.getPoster_180_260(), detailData.getId(),
					detailData.getEpisode().get(musicPosition).getTitle(),
					detailData.getAuthor());
			// The remaining time is shown with a leading minus, e.g. "-" plus the formatted time
			// of the remaining duration.
			text_song_time.setText("-" + timeLeft);
		} else {
			// With nothing stored, the bar shows the default disc and hides the pause overlay.
			play_btn.setImageResource(R.drawable.cd_small);
			iv_play_pause.setVisibility(View.GONE);
		}
 		// A launch intent carrying "bookid" opens the detail page at once, passing both category
 		// and bookid as arguments.
 		Intent intent = getIntent();
		if (intent != null && intent.getStringExtra("bookid")!=null) {	
			Bundle mBundle = new Bundle();
			mBundle.putString("category",intent.getStringExtra("category"));
			mBundle.putString("bookid", intent.getStringExtra("bookid"));
			DetailPagerScrollerFragment fragment = new DetailPagerScrollerFragment();	
			fragment.setArguments(mBundle);	
			addFragment(fragment);
		} 
		// Home-key receiver; it stays registered until onDestroy.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

	}    
		

	// Fragment适配
	private void addFragment(Fragment fragment) {
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_right_in,
				R.anim.push_right_out, 
				R.anim.push_right_in, R.anim.push_right_out);
		fragmentTransaction.replace(R.id.container, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 只注册一次：暂停时（如播放页在前）也要更新迷你播放器，onDestroy注销
		if (mRotateReceiver == null) {
			mRotateReceiver = new RotateBroadcastReceiver();
			IntentFilter mRotateFilter = new IntentFilter();
			mRotateFilter.addAction("com.nortator.broadcast.BEGIN_PLAY");
			mRotateFilter.addAction("com.nortator.broadcast.BEGIN_PAUSE");
			mRotateFilter.addAction("nortator.action.close");
			mRotateFilter.addAction("com.nortator.broadcast.SET_PLAYER");
			mRotateFilter.addAction("com.nortator.broadcast.PLAY_TIME");
			registerReceiver(mRotateReceiver, mRotateFilter);       
		}
		// The animation is rebuilt on each resume with a linear interpolator, so it turns at a
		// constant speed.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);  
		   LinearInterpolator lin = new LinearInterpolator();  
		   operatingAnim.setInterpolator(lin);  
	}
	/**
	 * The two tab fragments must exist before initView, because setTabsAndAdapter puts them into
	 * the tab list.
	 */
	@Override
	void iniView() {
		mContext = this;
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WIDTH = dm.widthPixels;
		mRecommendFragment = new RecommendFragment();
		mClassifyFragment = new ClassifyFragment();
		initView();
	}
	
	/**
	 * Adds the chosen page on top of the pager with add rather than replace, inside a transaction
	 * already placed on the back stack. If none of the three stacked pages is visible, the page is
	 * simply added. Otherwise the visible one is popped first and a new instance is added; for
	 * example, with collect showing and download tapped, the collect entry is popped and a fresh
	 * download page is added.
	 */
	private void addFragment(String categoty_str) {
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_right_in,
				R.anim.push_left_out, 
				R.anim.push_right_in, R.anim.push_left_out);
		fragmentTransaction.addToBackStack(null);
		Log.d(Constants.TAG, "dgetFragments-->"+mFragmentManager.getFragments().toString());
		// Size taken before any removal below; it picks the entry that becomes the new top.
		int frgnum = fragments.size();
		if (categoty_str.equals(DOWNLOAD)) {	
			
			if(!myCollectFragment.isVisible() && !myListenHistory.isVisible() && !downLoadPagerScrollerFragment.isVisible()){
				// a new page each time: a removed one keeps its old child FragmentManager (support-v4 19.1)
				downLoadPagerScrollerFragment = new DownLoadPagerScrollerFragment();
				fragmentTransaction.add(R.id.container, downLoadPagerScrollerFragment).commit();				
			}else{
				mFragmentManager.popBackStack();
				downLoadPagerScrollerFragment = new DownLoadPagerScrollerFragment() ;
			  	fragmentTransaction.add(R.id.container, downLoadPagerScrollerFragment).commit();
			}
			
		} else if (categoty_str.equals(COLLECT)) {
			if(!myCollectFragment.isVisible() && !myListenHistory.isVisible()&& !downLoadPagerScrollerFragment.isVisible()){
				fragmentTransaction.add(R.id.container, myCollectFragment).commit();
			}else{
				if(downLoadPagerScrollerFragment.isVisible()){
					// One or zero entries are cleared outright, so remove is never called with
					// index -1.
					if (fragments.size() <= 1) {
						fragments.clear();
					} else {
						fragments.remove(fragments.size() - 1);
					}	
					// Example: with 3 entries, frgnum is 3, one entry is removed, and index 1 (now
					// the last) sets the slider state; with 1 entry the list is cleared and the
					// slider is left alone.
					if (frgnum > 1) {
						LeftSliderLayout.setEnable(fragments.get(frgnum - 2)
								.isLeft());
					} 
				}				
				// A fresh collect page is added in place of the one being popped.
				myCollectFragment = new MyCollectFragment();
				mFragmentManager.popBackStack();
				fragmentTransaction.add(R.id.container, myCollectFragment).commit();
			}
			
		} else if (categoty_str.equals(LISTENHIS)) {
			if(!myCollectFragment.isVisible() && !myListenHistory.isVisible()&& !downLoadPagerScrollerFragment.isVisible()){
				fragmentTransaction.add(R.id.container, myListenHistory).commit();
			}else{
				
				// Same FrgMag trim as the collect branch when leaving the download page.
				if(downLoadPagerScrollerFragment.isVisible()){
					if (fragments.size() <= 1) {
						fragments.clear();
					} else {
						fragments.remove(fragments.size() - 1);
					}						
					if (frgnum > 1) {
						LeftSliderLayout.setEnable(fragments.get(frgnum - 2).isLeft());
					} 
				}
				    
				mFragmentManager.popBackStack();
		      	myListenHistory = new MyListenHistory();
				fragmentTransaction.add(R.id.container, myListenHistory).commit();
			}
			
		}
	}
	
	/**
	 * Finds the views and wires the listeners. The pager keeps two offscreen pages, so both tabs
	 * stay alive. The indicator is then set to defaultTab.
	 */
	private void initView() throws IndexOutOfBoundsException, NullPointerException{
			
			setTabsAndAdapter();
			goneManager = (RadioButton)findViewById(R.id.radio_button);
			radioderGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
			downManager = (RadioButton) findViewById(R.id.radio_button0);
			collectManager = (RadioButton) findViewById(R.id.radio_button1);
			listenManager = (RadioButton)findViewById(R.id.radio_button2);
			
			play_btn = (RoundImageView)findViewById(R.id.round_img);
			text_song_name = (MarqueeTextView)findViewById(R.id.text_song_name);
			text_song_time = (TextView)findViewById(R.id.text_song_time);
			home_btn_settings = (ImageView)findViewById(R.id.home_btn_settings);
			home_btn_search = (ImageView)findViewById(R.id.home_btn_search);
			viewPager = (ViewPager) findViewById(R.id.vPager);	
			iv_play_pause =  (ImageView)findViewById(R.id.iv_play_pause);
			
			play_btn.setOnClickListener(this);
			home_btn_settings.setOnClickListener(this);
			home_btn_search.setOnClickListener(this);
			radioderGroup.setOnCheckedChangeListener(this);
		
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(this);
			viewPager.setOffscreenPageLimit(2);
			
			title = (HomeTabTitleIndicator) findViewById(R.id.title);
			title.init(tabs, viewPager);		
				// An out-of-range default tab throws here, which aborts onCreate because iniView
				// does not catch it.
				if (defaultTab < 0 || defaultTab >= tabs.size()) {
					throw new IndexOutOfBoundsException();
				}else{	
					try {
						title.setDefaultTab(defaultTab);
						viewPager.setCurrentItem(defaultTab);
					} catch (NullPointerException e) {
						throw e;
					}
						
					
				}	
				
		}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Converts the page position into a pixel offset for the indicator; e.g. width 1080,
		// margin 0, position 1 and offset 200 give 1280.
		title.onScroll((viewPager.getWidth() + viewPager.getPageMargin())
				* position + positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		title.setCurrentTab(position);
		// The classify page loads its data the first time page 1 is selected; later selections
		// keep the loaded data.
		if(position == 1 && thrIsActive){
			thrIsActive = false ;
			if(mClassifyFragment !=null){
				mClassifyFragment.LoadData();
			}
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	// 设置默认首页被激活状态如:setDefaultTab(1)
	public void setDefaultTab(int index) {
		this.defaultTab = index;
	}
	/**
	 * Builds exactly two tabs, indices 0 and 1, for the recommend and classify fragments.
	 */
	protected void setTabsAndAdapter() {
	
			tabs = new ArrayList<HomeTabData>();
			tabs.add(new HomeTabData(0, "推荐", mRecommendFragment));
			tabs.add(new HomeTabData(1, "分类", mClassifyFragment));
			adapter = new HomeTabFragmentsAdapter(this,getSupportFragmentManager(), tabs);

	}
	/**
	 * Handles only first back presses, not key repeats. When a stacked page is open or FrgMag
	 * entries remain, the first added page of collect, history and download is removed with an
	 * animation and the back stack is popped 200 ms later. The radio group is then reset and the
	 * key is consumed. With nothing stacked, a non-empty back stack gets default handling;
	 * otherwise the double-press exit check runs.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){		
		isCollectVisible = myCollectFragment!=null ?myCollectFragment.isVisible():false ;
		isListenHistoryVisible = myListenHistory!=null? myListenHistory.isVisible():false;
		isDownloadVisible = downLoadPagerScrollerFragment !=null? downLoadPagerScrollerFragment.isVisible():false;
		isDetailVisible = DetailPagerScrollerFragment.getIsVisible();
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			System.out.println("KEYCODE_BACK");
			if (isCollectVisible|| isListenHistoryVisible || isDownloadVisible || fragments.size() > 0) {
				if (mFragmentManager == null) {
					mFragmentManager = getSupportFragmentManager();
				}
				if(myCollectFragment!=null && myCollectFragment.isAdded()){
					mFragmentManager.beginTransaction()
					.setCustomAnimations(R.anim.push_right_in,
							R.anim.push_right_out, 
							R.anim.push_right_in, R.anim.push_right_out).remove(myCollectFragment).commit();
				}else if( myListenHistory!=null && myListenHistory.isAdded()){
					mFragmentManager.beginTransaction()
					.setCustomAnimations(R.anim.push_right_in,
							R.anim.push_right_out, 
							R.anim.push_right_in, R.anim.push_right_out).remove(myListenHistory).commit();
				}else if( downLoadPagerScrollerFragment!=null && downLoadPagerScrollerFragment.isAdded()){
					// Closing the download page also drops the top FrgMag entry.
					fragments.remove(fragments.size() - 1);
					mFragmentManager.beginTransaction()
					.setCustomAnimations(R.anim.push_right_in,
							R.anim.push_right_out, 
							R.anim.push_right_in, R.anim.push_right_out).remove(downLoadPagerScrollerFragment).commit();
				}
				// Uses the snapshot taken before the removals; a plain pushed page such as detail
				// gets its listener called and its FrgMag entry dropped.
				if (fragments.size() > 0 && !isCollectVisible && !isListenHistoryVisible && !isDownloadVisible) {
				if(isDetailVisible){
					mListener.onkeybackDetail();
				}
					fragments.remove(fragments.size() - 1);
				}
				// The pop is posted 200 ms later, after the remove transactions above have been
				// committed.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mFragmentManager.popBackStack();
					}
				}, 200);
				// Clears the checked page button so the next tap on it registers as a change.
				buttonChanged();
			} else {
				// Handles pages on the back stack that no FrgMag entry or stacked page covers,
				// such as the search page.
				if (mFragmentManager.getBackStackEntryCount() >= 1) {		
					return super.onKeyDown(keyCode, event);
				} else {
					exitApp();
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	/**
	 * Exits only if this press comes less than 2000 ms after the recorded one; e.g. presses at t
	 * and t+1500 exit, while t+2500 shows the toast again and becomes the new reference. On exit,
	 * the timer, media and suspend services are stopped, the "isTIME" setting is cleared and
	 * MusicMainActivity.startPlay is reset.
	 */
	private void exitApp() {
		Intent playIntent = new Intent (getApplicationContext() , MediaService.class);	
		Intent intent=new Intent(getApplicationContext(),SuspendService.class);
		long stopTime = System.currentTimeMillis();
		long totalTime = stopTime - startTime;
		// 两次返回键间隔不足2秒时退出
		if (totalTime < 2000) {
			stopServ();
		    finish();
		    stopService(playIntent);	
		    stopService(intent);	
		    SharedPreferences sp = this.getSharedPreferences("settingdata", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isTIME", false);
			editor.commit();
			MusicMainActivity.startPlay = false ;
			Utils.exitApp(this);
		} else {
			startTime = stopTime;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each page button opens its page and then marks itself checked and selected;
		// buttonChanged later moves the check to the hidden button.
		switch (checkedId) {
		case R.id.radio_button0:		
			addFragment(DOWNLOAD);
			downManager.setChecked(true);
			downManager.setSelected(true);
			break;
		case R.id.radio_button1:
			addFragment(COLLECT);
			collectManager.setChecked(true);
			collectManager.setSelected(true);
			break;
		case R.id.radio_button2:
			addFragment(LISTENHIS);
			listenManager.setChecked(true);
			listenManager.setSelected(true);
			break;
	
		default:
			break;
		}
		
	}
	public void buttonChanged(){
		goneManager.setChecked(true);
		goneManager.setSelected(true);
	}
	@Override
	public void onClick(View v) {
		// Every branch ignores clicks that Utils.isFastDoubleClick flags as repeats.
		switch (v.getId()) {		
		case R.id.home_btn_settings:
			if(!Utils.isFastDoubleClick()){
				Intent intent_settings = new Intent(this,SettingActivity.class);
				startActivity(intent_settings);
			}
			break;
		case R.id.home_btn_search:
			if(!Utils.isFastDoubleClick()){
				if (mFragmentManager == null) {
					mFragmentManager = getSupportFragmentManager();
				}
				SearchFragment searchFragment = new SearchFragment();
				FragmentTransaction fragmentTransaction = mFragmentManager
						.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.push_right_in,
						R.anim.push_right_out, R.anim.push_right_in,
						R.anim.push_right_out);
				fragmentTransaction.addToBackStack(null);
				// Search is added over the current content and can be removed with back.
				fragmentTransaction.add(R.id.container, searchFragment);
				fragmentTransaction.commit();
			}
			break;
		
		case R.id.round_img:
			if(!Utils.isFastDoubleClick()){
			try {
				// Preferences are reread on each tap so the disc plays the latest stored item.
				getShareData()	;
			
				} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(mp3Path)) {
				// Downloaded items play with no network check.
				if (type.equals("download")) {
					startPlay();
					return;
				}
				if (!NetUtil.isConnnected(mContext)) {
					Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
					return;
				}
				// Mobile data is used only when SettingActivity.is3G is set; otherwise Wi-Fi is
				// required, and the confirm dialog is shown instead.
				if(SettingActivity.is3G){
					startPlay();
				}else if(NetWorkUtil.isWifiNetwork(this)){
					startPlay();
				}else{	
					DialogUtil.showConformDialog(this, "温馨提示", "当前网络为3G状态,是否继续收听?",
							"继续播放", "设置wifi", "取消"
							, onOkListener, onCancelListener,
							onNeutralListener);
				}
			} else {
				Toast.makeText(this, "当前没有播放的节目...", Toast.LENGTH_SHORT).show();
				}
			}
			break;


		default:
			break;
		}
	}
	private void startPlay() {
		isCircle = true ;
		Intent intent_music = new Intent(this,MusicMainActivity.class);
		this.startActivity(intent_music);
	}
	/**
	 * Restores the mini player state from "musicInfo": the type, the position (default -1) and the
	 * left duration (default 0, formatted into timeLeft). The detail is stored as Base64 of a
	 * serialized DetailData. mp3Path changes only when a detail string exists, so without one it
	 * keeps its earlier value. Stream and class errors are printed, while an out-of-range position
	 * throws to the caller. detailData starts as an empty DetailData, so it is never null after
	 * this call.
	 */
	@SuppressLint("NewApi")
	public void getShareData() {
		detailData = new DetailData();
		SharedPreferences sp = getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
		if (sp != null) {
			type = sp.getString("type", "");
			musicPosition = sp.getInt("position", -1);
			int leftDuration = sp.getInt("leftDuration", 0);
			timeLeft = FormatUtil.formatTime(leftDuration);
			ByteArrayInputStream bais = null;
			ObjectInputStream ois = null;
			try {
				// 读取字符串,使用Base64解码为字节数组
				String detailBase64 = sp.getString("detail", null);			
				if (detailBase64 != null) {
					byte[] base64Bytes = Base64.decode(detailBase64, Base64.DEFAULT);
					bais = new ByteArrayInputStream(base64Bytes);
					ois = new ObjectInputStream(bais);
					// 反序列化得到的对象
					detailData = (DetailData) ois.readObject();
					// A position of -1 means none was stored, so the path is set empty and the
					// disc reports nothing to play.
					if(musicPosition>-1){
					mp3Path = detailData.getEpisode().get(musicPosition).getSource_file();
					}else{
						mp3Path="";	
					}
				}
			} catch (StreamCorruptedException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			}finally{
				try {
					if(ois != null)
					{
						ois.close();
					}
					if(bais != null)
					{
						bais.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			mp3Path = "";
		}
	}
	/**
	 * The title reads "book-author" when the author is non-empty and just the book name otherwise.
	 * The disc image comes first from the disk cache under "<id>_small" and otherwise from
	 * poster_path through Volley, with cd_1 shown while loading and on error.
	 */
	public void setPlayer(String poster_path,String picName, String bookName ,String author) {
		RoundImageView.isNew = true ;
		if(!"".equals(author) && author !=null){
		text_song_name.setText(bookName+"-"+author);
		}else{
		text_song_name.setText(bookName);	
		}
		String bitName = picName+"_small";
		mCatchBitmap = BitmapUtil.getDiskBitmap(bitName);
		if (mCatchBitmap != null) {
			play_btn.setImageBitmap(mCatchBitmap);
		} else if(poster_path !="") {
			// This image cache stores nothing and never returns a hit, so each call fetches over
			// the network.
			ImageLoader imageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
				public void putBitmap(String key, Bitmap bitmap) {
				}
	        public Bitmap getBitmap(String key) {
	            return null;
	        }

	    });

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(play_btn,
				R.drawable.cd_1, R.drawable.cd_1);
			imageLoader.get(poster_path, listener);
		} else {
			play_btn.setImageDrawable(null);
		}
		// The reference is dropped once the view holds the bitmap.
		mCatchBitmap = null;
	}
	
	DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			// Choosing to continue also sets is3G, so later taps on the disc skip this dialog.
			SettingActivity.is3G = true ;
			startPlay();
		}

	};

	DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			// The second button opens the system network settings.
			NetWorkUtil.startNetworkSettingActivity(HomeTabPagerScrollerFragmentActivity.this);
		}

	};
	DialogInterface.OnClickListener onNeutralListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}

	};
	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is kept in onHomeIntent; getIntent still returns the launch intent, since
		// setIntent is not called.
		onHomeIntent = intent ;
		super.onNewIntent(intent);
	}
	
	/**
	 * Reacts to ACTION_CLOSE_SYSTEM_DIALOGS; a short Home press broadcasts to the service action
	 * with "activity" set to 258, and a "recentapps" reason does nothing.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {  
	    String SYSTEM_REASON = "reason";  
	    String SYSTEM_HOME_KEY = "homekey";// home key   
	    String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key   
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        String action = intent.getAction();  
	        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) { 
	            String reason  = intent.getStringExtra(SYSTEM_REASON);  
	            if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {  
	                // 短按Home键   
	            	Log.d(Constants.TAG, "Home--home");
	            	Intent intent1 = new Intent("com.nortator.a.action.service");
				 	intent1.putExtra("activity", 258);
	    		  	sendBroadcast(intent1);
	            }else if(TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)){   
	            	
	            }
	    	}
	    }  
	  
	};  

	/**
	 * Each action is checked on its own and updates the mini player even while the activity is
	 * paused. SET_PLAYER accepts only a DetailData with a position inside its episode list; e.g.
	 * position 3 with 3 episodes fails the bound and shows the placeholder text and default disc.
	 */
	public class RotateBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.nortator.broadcast.BEGIN_PLAY")) {
				// The playing flag is set and a redraw is requested, and the pause overlay is
				// hidden while playback runs.
				play_btn.isPlaying = true;
				play_btn.invalidate();
				iv_play_pause.setVisibility(View.GONE);				
			}
			if (intent.getAction().equals("com.nortator.broadcast.BEGIN_PAUSE")) {
				play_btn.isPlaying = false;
				play_btn.invalidate();
				iv_play_pause.setVisibility(View.VISIBLE);
			}
			if (intent.getAction().equals("com.nortator.broadcast.SET_PLAYER")) {
				 Object detail = intent.getSerializableExtra("detail");
				 detailData = detail instanceof DetailData ? (DetailData) detail : null;
				 musicPosition = intent.getIntExtra("position",-1);
				 if(detailData != null && detailData.getEpisode() != null
						 && musicPosition>-1 && musicPosition < detailData.getEpisode().size()){
					 setPlayer(detailData.getPoster_180_260(),detailData.getId(), 
							 detailData.getEpisode().get(musicPosition).getTitle(),detailData.getAuthor());
				 }else{
					 setPlayer("","","当前没有正在播放的节目...","");
					 play_btn.setImageResource(R.drawable.cd_small);
					 iv_play_pause.setVisibility(View.GONE);

				 }
				
			}
			if (intent.getAction().equals("com.nortator.broadcast.PLAY_TIME")) {
				// Remaining time arrives in the "timeLeft" extra, defaults to 0 and is shown with
				// a leading minus.
				int leftDuration = intent.getIntExtra("timeLeft", 0);
				timeLeft = FormatUtil.formatTime(leftDuration);
				text_song_time.setText("-"+timeLeft);			
			}					
			if (intent.getAction().equals("nortator.action.close")) { 
				// 关闭广播：如同刚按过一次返回键，直接退出
				startTime = System.currentTimeMillis();
				exitApp();
			}
		}    	
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes both receivers and runs the application-wide exit.
		unregisterReceiver(mRotateReceiver);	
		unregisterReceiver(mHomeKeyEventReceiver);	
		Utils.exitApp(this);
	}
	 /**
	  * Implemented by the detail page so that back can close it.
	  */
	 public interface onBackListener 
	{
	    	public void onkeybackDetail();
	 } 
	private void stopServ(){
	   	// Stops the timer service by action name, limited to this app's package.
	   	Intent mIntent = new Intent("com.nortator.a.service.TimerService").setPackage(getPackageName()); 
	  	stopService(mIntent);  	
	  }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the Umeng SSO handler registered for this request code, if there is
		// one.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
