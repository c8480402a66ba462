/*
 * Shows a draggable floating play/pause button in a system overlay window while the service runs.
 * onCreate inflates the layout, registers a receiver for play and pause broadcasts, and adds the
 * window; onDestroy unregisters the receiver and removes the window. Touches on the icon drag the
 * window using raw screen coordinates. On release the window snaps to the left or right edge, and
 * a release within 5 px of the press counts as a click. The click sends a play broadcast and picks
 * the icon image from MediaService.isPlaying. The static isSuspendViewShow flag tells other code
 * whether the overlay exists.
 */
package com.nortator.a.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortator.a.R;

public class SuspendService extends Service implements OnClickListener {
	private WindowManager windowManager = null;  
    private WindowManager.LayoutParams windowManagerParams = null;  
    WindowManager mWindowManager;  
    LinearLayout mFloatLayout;  
    Button mFloatView;  
    WindowManager.LayoutParams wmParams;  
    //表示是否显示悬浮窗
    public static boolean isSuspendViewShow = false;
    /**
     * Offset of the finger inside the icon at press time; subtracting it from the raw touch point
     * gives the window's top-left corner.
     */
    private float mTouchX, mTouchY;  
    /**
     * Latest touch point in screen pixels, with y reduced by the status bar height.
     */
    private float x, y;  
    /**
     * Touch point at press time, compared on release to tell a tap from a drag.
     */
    private float mStartX, mStartY; 
    private ImageView icon;
    /**
     * Icon width in pixels, used to place the window flush against the right screen edge.
     */
    private int iconWidth;
    private boolean isPlaying = true;
    private View view;
    private SuspendReceiver mSuspendReceiver;
    @Override
	public void onCreate() {
		 super.onCreate();
		 view = LayoutInflater.from(this).inflate(
			R.layout.service_suspend, null);
		 icon = (ImageView) view.findViewById(R.id.icon);
		 // 60 dp converted for this screen, e.g. 120 px at density 2.0.
		 iconWidth = Dp2Px(this, 60);
		 mSuspendReceiver = new SuspendReceiver();
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction("com.nortator.broadcast.BEGIN_PLAY");
		 intentFilter.addAction("com.nortator.broadcast.BEGIN_PAUSE");
		 // Registered for both broadcasts before the window exists; onDestroy must unregister it.
		 registerReceiver(mSuspendReceiver, intentFilter);
		 createView();
		 isSuspendViewShow = true;
	}
     
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	private void createView(){
		 windowManager = (WindowManager) getApplicationContext().getSystemService(  
	                Context.WINDOW_SERVICE);  
	         windowManagerParams = new WindowManager.LayoutParams();  
	        // 设置window type  
	        windowManagerParams.type = LayoutParams.TYPE_SYSTEM_ALERT;   
	        // 设置图片格式，效果为背景透明  
	        windowManagerParams.format = PixelFormat.RGBA_8888;  
	        // Not touch-modal, so touches outside the small window reach the apps below; not
	        // focusable, so key input stays with the underlying app.
	        windowManagerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL  
	                | LayoutParams.FLAG_NOT_FOCUSABLE;  
	        // 调整悬浮窗显示的停靠位置为左侧置顶  
	        Display display = windowManager.getDefaultDisplay(); 
	        int screenWith = display.getWidth();
	        // Left x that puts the window flush right, e.g. 1080 − 120 = 960.
	        final int withoutIconWitdth = screenWith - iconWidth;
	        int screenHeight = display.getHeight();
	        System.out.println("screenWith="+screenWith+",screenHeight="+screenHeight);
	        windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP; 
	        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity  
	        //悬浮窗显示在屏幕高度7/12的位置
	        windowManagerParams.x = withoutIconWitdth;  
	        // Integer math multiplies first, so a 1920 px tall screen gives 1120 rather than
	        // losing precision to early division.
	        windowManagerParams.y = screenHeight*7 /12;  

        // 设置悬浮窗口长宽数据      
        windowManagerParams.width = LayoutParams.WRAP_CONTENT;  
        windowManagerParams.height =  LayoutParams.WRAP_CONTENT;

        icon.setOnTouchListener(new View.OnTouchListener() {  
  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
            	// 获取相对屏幕的坐标，即以屏幕左上角为原点  
            	Rect frame = new Rect(); 
        		icon.getWindowVisibleDisplayFrame(frame); 
        		// Top of the visible frame is taken as the status bar height, e.g. raw y 500 with
        		// a 50 px bar gives y = 450.
        		int statusBarHeight = frame.top; 
        		x = event.getRawX();
                y = event.getRawY() - statusBarHeight;               
                switch (event.getAction()) {  
                case MotionEvent.ACTION_DOWN:  
                    // 获取相对View的坐标，即以此View左上角为原点  
                	mTouchX =  event.getX();
                    mTouchY =  event.getY();           
                    mStartX = x;  
                    mStartY = y;  
                    break;  
  
                case MotionEvent.ACTION_MOVE:  
                    // Moves the window so the finger keeps the same offset inside the icon.
                    updateViewPosition();  
                    break;  
  
                case MotionEvent.ACTION_UP:  
                	 // 松手后停靠到屏幕左侧或右侧
                	 float left = x -mTouchX;
                 	 if(left <= screenWith/2){
                 	    x = mTouchX;
                 	 }else{
                 		x = withoutIconWitdth + mTouchX;
                 	 }
                 	updateViewPosition();                                	
                 	// Offsets are cleared only after the snap has used them; the next press sets
                 	// them again.
                 	mTouchY = mTouchX = 0;                 
                    // 移动距离很小时视为点击
                    if (Math.abs(x - mStartX) < 5 && Math.abs(y - mStartY) < 5) {  
                    	   onClick(v);
                    }  

                    break;  
                }  
                // The whole gesture is consumed, so onClick is reached only through the call
                // above.
                return true;  
            }
          
        });  
        windowManager.addView(view, windowManagerParams);
	}

	    // 更新悬浮窗显示的位置  
	    private void updateViewPosition() {  
	        // 更新浮动窗口位置参数     
	        windowManagerParams.x = (int) (x - mTouchX);
	        // Window origin = touch point minus finger offset, e.g. y 450 − mTouchY 20 = 430.
	        windowManagerParams.y = (int) (y - mTouchY);
	        windowManager.updateViewLayout(view,
	                windowManagerParams);
	    }  

	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)  
	    public static int Dp2Px(Context context, float dpValue) {  
	        final float scale = context.getResources().getDisplayMetrics().density;  
	        // Adding 0.5 before truncation rounds positive results to nearest, e.g. 33 dp × 1.5 =
	        // 49.5 → 50 px.
	        return (int) (dpValue * scale + 0.5f);  
	    }  
	  
	    // 根据手机的分辨率从 px(像素) 的单位 转成为 dp  
	    public static int Px2Dp(Context context, float pxValue) {  
	        final float scale = context.getResources().getDisplayMetrics().density;  
	        // Same rounding in reverse, e.g. 120 px at density 2.0 → 60 dp.
	        return (int) (pxValue / scale + 0.5f);  
	    }

	@Override
	public void onClick(View v) {
		 // Only the icon's id is handled; any other view falls to default and does nothing.
		 switch (v.getId()) {  
	        case R.id.icon:  

			    // Both branches send the same play action; only the icon image differs, chosen
			    // from the player state at click time.
			    if(MediaService.isPlaying){
			    	icon.setImageResource(R.drawable.suspend_stop);
				   //点击控制时播放/暂停	
					Intent beginIntent = new Intent("nortator.action.play");
				    sendBroadcast(beginIntent);
			    }else{
			    	icon.setImageResource(R.drawable.suspend_play);
					Intent beginIntent = new Intent("nortator.action.play");
				    sendBroadcast(beginIntent);
			    }
			    if(isPlaying){
			    	isPlaying = false;
			    }else{
			    	isPlaying = true;
			    }
			    // Re-applies the layout after the image change.
			    windowManager.updateViewLayout(view, windowManagerParams);
	            break;  
	        default:  
	            break;  
	        }  
		
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		isSuspendViewShow = false;
		// Must match the registration in onCreate.
		unregisterReceiver(mSuspendReceiver);
		if (view != null) {
			 // The window manager keeps the overlay until removed, so it has to be detached here.
			 windowManager.removeView(view);  
		} 
    
	}
	private class SuspendReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				// Image choice mirrors onClick: the stop image while playing and the play image
				// while paused.
				if("com.nortator.broadcast.BEGIN_PLAY".equals(intent.getAction())){
					icon.setImageResource(R.drawable.suspend_stop);
					
				}
				if("com.nortator.broadcast.BEGIN_PAUSE".equals(intent.getAction())){
					icon.setImageResource(R.drawable.suspend_play);
				}
				// Runs for any non-null intent, even one whose action matches neither check.
				windowManager.updateViewLayout(view, windowManagerParams);
			}
			
		}
		
	}
}
