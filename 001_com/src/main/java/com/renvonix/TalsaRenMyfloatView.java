/*
 * Shows a draggable floating handle in its own window through the WindowManager; tapping it
 * toggles a popup menu of web entries beside it. The constructor fills dataList with menu entries,
 * then builds the handle and the popup from it, so it must finish before show() adds the handle to
 * the window. Touch handling moves the handle, snaps it to the left or right edge on release and
 * saves the spot, which the next instance reads back to pick its side. Tapping a menu entry closes
 * the menu and opens a TalsaRenFloatWebview on a URL built when tapped. removeView() tears the
 * windows down, and this instance cannot be shown again afterwards.
 */
package com.renvonix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.sqlite.TalsaRenSharedPreferencesUtil;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//Create myfloatview
@SuppressLint({ "NewApi", "ViewConstructor" })
public class TalsaRenMyfloatView extends LinearLayout {
	private static final String TAG = "TalsaRenMyfloatView";

	private Context mContext;
	private String serverId;

	//用于记录开始位置，移动时的位置及移动后的位置
	private float mTouchX;
	private float mTouchY;
	// Raw screen coordinates of the latest touch, with y reduced by the status bar height; onTouch
	// writes them and updateViewPosition reads them. mTouchX and mTouchY hold the finger's offset
	// inside the handle and are zeroed on release.
	private float x;
	private float y;
	
	//图标View及悬浮的菜单布局
	private View mView;
	// mView is the container added to the WindowManager, while mHandleView is the ImageView inside
	// it that takes clicks and touches and whose icon changes with menu state.
	private View mHandleView;
	// Replaced by each addMenuLayout call, so it ends up pointing at the last menu entry built.
	private LinearLayout mMenuLayout;
	private PopupWindow popupWindow;
	// Decides which side the popup opens on and which focus icon the handle shows.
	private Position mPosition;
	private LinearLayout popupWindowLinearLayout;
	
	private enum Position {
		Left, Right
	}
	// isMove marks a drag in progress, so release snaps and saves. isMoveFlag is what onTouch
	// returns: true consumes the event so the click listener does not fire.
	private boolean isMove = false;
	private boolean isMoveFlag = false;
	private float startX = 0;
	private float lastX = 0;
	
	// Measured once in createPopupView and used to place the popup to the left of a right-side
	// handle.
	private int popupWidth = 0;  //float菜单的宽度
	
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
	
	// Keys into dataList, and the ids callers pass in idArrayList to choose and order the menu
	// entries.
	private static final int KEY_USER_CENTER = 0;
	private static final int KEY_FORUM = 1;
	private static final int KEY_QUESTION_ASK = 2; 
	private static final int KEY_FACEBOOK = 3;
	private static final int KEY_HOME = 4;
	
	HashMap<Integer, TalsaRenMenuData> dataList;
	ArrayList<Integer> idList;

	@SuppressLint("UseSparseArrays")
	public TalsaRenMyfloatView(Context context, String serverId, ArrayList<Integer> idArrayList) {
		super(context);
		
		Log.i(TAG, "创建一个浮动按钮");

		mContext = context;

		this.serverId = serverId;
		this.isMove = false;
		
		// The saved X is 0 after a left snap and the screen width after a right snap, so 0 means
		// left and any other value means right.
		int menuPosition = TalsaRenSharedPreferencesUtil.getFloatPoisitionX(mContext);
		if (menuPosition == 0) {
			mPosition = Position.Left;
		} else {
			mPosition = Position.Right;
		}

		// May be null or empty, in which case createPopupView shows every entry in dataList.
		this.idList = idArrayList;

		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		
		//添加多语言资源
		TalsaRenRescourceManage.addRescourceByLanguage(context);

		
		String userCenterUrl = TalsaRenURLMessage.WEB_USERCENTER_URL;
		String forumUrl = TalsaRenURLMessage.WEB_FORUM_URL;
		String questionAskUrl = TalsaRenURLMessage.WEB_QUESTION_ASK_URL;
		String facebookUrl = TalsaRenAdstrack.game_facebook_url;
		String homeUrl = TalsaRenAdstrack.game_home_url;

		String userCenterText = TalsaRenLemonLanguageManage.TalsaRenLanguageManageFloatUserCenter(mContext);
		String questionAskText = TalsaRenLemonLanguageManage.TalsaRenLanguageManageFloatAskQuestion(mContext);
		String facebookText = TalsaRenLemonLanguageManage.TalsaRenLanguageManageFloatFaceBook(mContext);
		String homeText = TalsaRenLemonLanguageManage.TalsaRenLanguageManageFloatHome(context);
		
		// User center and question ask are always added; the facebook and home entries only when
		// their URL is non-empty, and the home entry uses the forum icon resource.
		dataList = new HashMap<Integer, TalsaRenMenuData>();
		dataList.put(KEY_USER_CENTER, addMenuData(KEY_USER_CENTER, TalsaRenRescourceManage.userCenterResource, userCenterUrl, userCenterText));
		dataList.put(KEY_QUESTION_ASK, addMenuData(KEY_QUESTION_ASK, TalsaRenRescourceManage.customServiceAskQuestionResource, questionAskUrl, questionAskText));
		if (TalsaRenAdstrack.game_facebook_url != null && !TalsaRenAdstrack.game_facebook_url.equals("")) {
			dataList.put(KEY_FACEBOOK, addMenuData(KEY_FACEBOOK, TalsaRenRescourceManage.customServiceFaceBook, facebookUrl, facebookText));
		}
		if (TalsaRenAdstrack.game_home_url != null && !TalsaRenAdstrack.game_home_url.equals("")) {
			dataList.put(KEY_HOME, addMenuData(KEY_HOME, TalsaRenRescourceManage.forumResource, homeUrl, homeText));
		}
		
		// Order matters: dataList must be filled before createPopupView reads it, and
		// createHandleView sets mHandleView.
		mView = createHandleView();
		createPopupView(idList);
	}
	
	//悬浮按钮显示
	public void show(Context context) {
		windowManagerParams.type = -1;
		windowManagerParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so key input and touches outside the handle still
		// reach the activity beneath.
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;

		// Restores the position saved by the last drag release.
		windowManagerParams.x = TalsaRenSharedPreferencesUtil.getFloatPoisitionX(mContext);
		windowManagerParams.y = TalsaRenSharedPreferencesUtil.getFloatPoisitionY(mContext);

		windowManagerParams.width = LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = LayoutParams.WRAP_CONTENT;

		// The context is cast to Activity, and the handle is not added while that activity is
		// finishing.
		if (context != null && !((Activity) context).isFinishing()) {
			windowManager.addView(mView, windowManagerParams);
		}
	}

	//悬浮按钮移除
	public void removeView() {
		// Clears this layout's own children; the windows are handled below: the popup is dismissed
		// first, then the handle is removed from the WindowManager.
		removeAllViews();
		if (popupWindow != null && popupWindow.isShowing()) {
			TalsaRenLogUtil.i(TAG, "设置floatView_popupwindow为dismiss.");
			popupWindow.dismiss();
		}
		if (popupWindow != null) {
			TalsaRenLogUtil.i(TAG, "设置floatView_popupwindow为null.");
			popupWindow = null;
			popupWindowLinearLayout = null;
		}
		if (mView != null) {
			Log.i(TAG, "removeWindowView");
			windowManager.removeView(mView);
			mHandleView = null;
			mView = null;
		}
	}
	
	private TalsaRenMenuData addMenuData (int key, int res, String url, String text) {
		TalsaRenMenuData data = new TalsaRenMenuData();
		data.setKey(key);
		data.setResourceId(res);
		data.setUrl(url);
		data.setText(text);

		return data;
	}
	
	//监听悬浮按钮移动事件
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Rect outRect = new Rect();
			TalsaRenMyfloatView.this.getWindowVisibleDisplayFrame(outRect);
			// The top of the visible frame is the status bar height, subtracted so y matches
			// window coordinates under TOP gravity.
			int mStatusBarHeight = outRect.top;
			
			x = event.getRawX();
            y = event.getRawY() - mStatusBarHeight;
            
            int mScreenWidth = TalsaRenMyfloatView.this.getContext().getResources().getDisplayMetrics().widthPixels;
            
            switch (event.getAction()) {
			//按下
			case MotionEvent.ACTION_DOWN:
				//获取相对view的坐标
				mTouchX = event.getX();
				mTouchY = event.getY();
				// startX is kept to tell a tap from a drag on release.
				startX = event.getRawX();
				isMove = false;
				Log.i(TAG, "startX:" + mTouchX + "====startY:" + mTouchY);
				break;
				
			//移动
			case MotionEvent.ACTION_MOVE:
				// While the menu is open, dragging is ignored, and returning false lets the click
				// reach the handle to close the menu.
				if (hasMenuShow()) {
					isMove = false;
					isMoveFlag = false;
					return false;
				} else if (x <= 35F || mScreenWidth - x <= 35F) {
					isMoveFlag = false;
				} else {
					isMove = true;
					isMoveFlag = true;
					((ImageView)mHandleView).setImageResource(TalsaRenRescourceManage.defaultResource);
					updateViewPosition();
				}
				break;
				
			//抬起
			case MotionEvent.ACTION_UP:
				lastX = event.getRawX();
				
				if (isMove) {
					isMove = false;
					
					// Example: screen width 1080 and release at x=700 > 540 snaps to x=1080
					// (Right); release at x=300 snaps to 0 (Left).
					int rightThreshold = mScreenWidth / 2;
					
					((ImageView)mHandleView).setImageResource(TalsaRenRescourceManage.defaultResource);
					
					if (x <= rightThreshold) {
						x = 0;
						mPosition = Position.Left;
					} else {
						Log.i(TAG, "up:positionRight RightResource");
						x = mScreenWidth;
						mPosition = Position.Right;
					}
					
					updateViewPosition();

					// The saved X is the snapped edge, 0 or the screen width, not the window's x,
					// which is what the constructor's side test expects.
					int fx = (int)x;
					int fy = (int)(y - mTouchY);
					
					TalsaRenSharedPreferencesUtil.setFloatPositonX(mContext, fx);
					TalsaRenSharedPreferencesUtil.setFloatPositonY(mContext, fy);
				}

				//如果滑动点在10内不做处理，不触发移动动作
				mTouchY = 0;
				mTouchX = 0;
				if (Math.abs(startX - lastX) < 10) {
					isMoveFlag = false;
				} else {
					isMoveFlag = true;
				}
				
				break;

			default:
				break;
			}
            
            return isMoveFlag;
		}
	};
	
	//更新悬浮按钮坐标
	private void updateViewPosition() {
		// The window's top-left is the touch point minus the finger's offset inside the handle, so
		// the handle stays under the finger. Example: raw (500, 800), status bar 60, offset (20,
		// 30) gives (480, 710).
		windowManagerParams.x = (int) (x - mTouchX);
		windowManagerParams.y = (int) (y - mTouchY);
		
		windowManager.updateViewLayout(mView, windowManagerParams);
	}
	
	//创建悬浮按钮
	private View createHandleView () {
		// The same LayoutParams instance is shared by the container and the ImageView.
		LayoutParams lpContentView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpContentView.gravity = Gravity.CENTER_VERTICAL;
		
		LinearLayout mContentView = new LinearLayout(getContext());
		mContentView.setLayoutParams(lpContentView);
		mContentView.setOrientation(HORIZONTAL);
		
		mHandleView = new ImageView(getContext());
		mHandleView.setLayoutParams(lpContentView);
		((ImageView)mHandleView).setImageResource(TalsaRenRescourceManage.defaultResource);
		
		// A tap toggles the menu on the current side; onTouch decides whether the tap reaches this
		// listener.
		mHandleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "mHandleView onclick come in");
				
				if (hasMenuShow()) {
					closeMenu(mPosition);
				} else {
					showMenu(mPosition);
				}
			}
		});
		
		mHandleView.setOnTouchListener(touchListener);
		
		mContentView.addView(mHandleView);

		return mContentView;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private View createPopupView (ArrayList<Integer> idList) {
		LayoutParams lpContentView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpContentView.gravity = Gravity.CENTER;
		
		popupWindowLinearLayout = new LinearLayout(getContext());
		popupWindowLinearLayout.setLayoutParams(lpContentView);
		popupWindowLinearLayout.setOrientation(HORIZONTAL);
		popupWindowLinearLayout.setPadding(0, 0, 0, 0);
		
		// Entries follow idList order; ids with no entry in dataList, such as facebook without a
		// URL, are skipped. Otherwise the order is whatever HashMap iteration gives.
		if (idList != null && idList.size() != 0) {
			for (int i = 0; i < idList.size(); i++) {
				int key = idList.get(i);
				TalsaRenMenuData data = dataList.get(key);
					if (data != null) {
						addMenuLayout(data);
					}
			}
		} else {
			Iterator iter = dataList.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				TalsaRenMenuData data = (TalsaRenMenuData) entry.getValue();
				if (data != null) {
					addMenuLayout(data);
				}
			}
		}
		
		popupWindowLinearLayout.setBackgroundResource(TalsaRenRescourceManage.rightMenuResource);
		popupWindow = new PopupWindow(popupWindowLinearLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// Do not take the focus
		popupWindow.setFocusable(false);
		// Create an empty background for clickable
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		//Calculate popupWindow width
		popupWindow.getContentView().measure(0, 0);
		// measure(0, 0) passes UNSPECIFIED specs, so this is the natural width of all entries
		// together.
		popupWidth = popupWindow.getContentView().getMeasuredWidth();
		Log.i(TAG, "popupMenu width=" + popupWidth);
		
		return popupWindowLinearLayout;
	}
	
	// Builds one vertical icon-over-text entry and appends it to the popup row.
	private void addMenuLayout(final TalsaRenMenuData data) {
		LayoutParams lpMenuLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpMenuLayout.gravity = Gravity.CENTER;
		
		mMenuLayout = new LinearLayout(getContext());
		mMenuLayout.setLayoutParams(lpMenuLayout);
		mMenuLayout.setOrientation(LinearLayout.VERTICAL);
		mMenuLayout.setPadding(15, 5, 15, 2);
		
		View mMenuView = new ImageView(getContext());
		mMenuView.setLayoutParams(lpMenuLayout);
		((ImageView)mMenuView).setImageResource(data.getResourceId());
		
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(lpMenuLayout);
		tv.setTextSize(12);
		tv.setTextColor(Color.WHITE);
		tv.setText(data.getText());
		
		mMenuLayout.addView(mMenuView);
		mMenuLayout.addView(tv);
		
		mMenuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The menu is closed before the webview opens, so the handle icon returns to
				// default; mContext must be an Activity for the cast.
				Log.i(TAG, "mMenuView onClick,urlList.get(index)=" + data.getUrl());
				
				if (hasMenuShow()) {
					closeMenu(mPosition);
				}
				
				String url = getWebviewUrl(data);
				
				new TalsaRenFloatWebview((Activity)mContext, url).show();
			}
		});
		
		popupWindowLinearLayout.addView(mMenuLayout);
	}
	
	//获取对应的Url
	private String getWebviewUrl(TalsaRenMenuData data) {
		// Facebook and home entries keep their stored URL. User center and question ask rebuild it
		// from the base URL plus an encoded query of session fields, read at tap time so the
		// current login token is used.
		String url = data.getUrl();
		switch (data.getKey()) {
		case KEY_USER_CENTER:
			Bundle params0 = new Bundle();
			params0.putString("user_lang", TalsaRen.USER_LANG);
			params0.putString("pid", TalsaRen.GAME_ID);
			params0.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
			params0.putString("udid2", TalsaRen.LMGooggleID);
			params0.putString("serverId", this.serverId);
			params0.putString("token", TalsaRen.LOGIN_AUTH_TOKEN);
			params0.putString("clientVersion", TalsaRen.ClientVersion);
			params0.putString("SDKVersion", "Android2.0.0");
			params0.putString("product_id", TalsaRen.GAME_ID);
			// Only the user center URL carries this jumpto parameter.
			params0.putString("jumpto", "/user/email");
			url = TalsaRenURLMessage.WEB_USERCENTER_URL + "?"
					+ TalsaRenUtil.encodeUrl(params0);
			Log.i(TAG, "usercenter url=" + TalsaRenURLMessage.WEB_USERCENTER_URL);
			break;
		case KEY_FORUM:
			Log.i(TAG, "usercenter forum url=" + url);
			break;
		case KEY_QUESTION_ASK:
			Bundle params = new Bundle();
			params.putString("user_lang", TalsaRen.USER_LANG);
			params.putString("pid", TalsaRen.GAME_ID);
			params.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
			params.putString("udid2", TalsaRen.LMGooggleID);
			params.putString("serverId", this.serverId);
			params.putString("token", TalsaRen.LOGIN_AUTH_TOKEN);
			params.putString("clientVersion", TalsaRen.ClientVersion);
			params.putString("SDKVersion", "Android2.0.0");
			params.putString("product_id", TalsaRen.GAME_ID);
			url = TalsaRenURLMessage.WEB_QUESTION_ASK_URL + "?"
					+ TalsaRenUtil.encodeUrl(params);
			Log.i(TAG, "usercenter ask question url=" + TalsaRenURLMessage.WEB_QUESTION_ASK_URL);
			break;
		}

		return url;
	}
	
	//判断handleView是否显示
	public Boolean hasHandleViewShow() {
		// isShown is true only while the view is attached and it and all its ancestors are
		// visible.
		if (mView != null && mView.isShown()) {
			return true;
		}
		return false;
	}
	
	//显示popupwindow
	private void showPopupWindow (Position position) {
		Log.e(TAG, "show popupwindow come in");
		
		int[] location = new int[2];

		// Screen position of the handle container; only the x value is used for placement.
		mView.getLocationOnScreen(location);

		int popupX = 0;
		
		// Gravity LEFT combined with CENTER puts the popup at the given x and vertically centered
		// on the screen, since the y offset is 0.
		if (position == Position.Left) {
			Log.i(TAG, "Position left width="+location[0]+",location height="+location[1]);
			// The left-side popup starts at the handle's right edge; example: handle at x=0, width
			// 120 gives popupX 120.
			popupX = location[0] + mView.getWidth();
			
			popupWindowLinearLayout.setBackgroundResource(TalsaRenRescourceManage.leftMenuResource);
			popupWindow.showAtLocation(mView, Gravity.LEFT | Gravity.CENTER,popupX, 0); 
		} else if (position == Position.Right) {
			Log.i(TAG, "Position right location width="+location[0]+",location height="+location[1]);
			
			// Example: handle at x=960 and popupWidth 400 places the popup at x=560. Each side
			// also sets its own background.
			popupWindowLinearLayout.setBackgroundResource(TalsaRenRescourceManage.rightMenuResource);
			// On the right side, the menu ends at the handle's left edge, shifted left by its
			// measured width so it sits beside the handle.
			popupWindow.showAtLocation(mView, Gravity.LEFT | Gravity.CENTER, location[0] - popupWidth, 0);
		}
	}
	
	//显示菜单
	private void showMenu(Position position) {
		showPopupWindow(position);
		
		// The handle icon switches to the focus icon for the side the menu opens on.
		if (position == Position.Left) {
			((ImageView)mHandleView).setImageResource(TalsaRenRescourceManage.focusLeftResource);
		} else if (position == Position.Right) {
			((ImageView)mHandleView).setImageResource(TalsaRenRescourceManage.focusRightResource);
		}
	}
	
	//关闭菜单
	private void closeMenu(Position position) {
		// The position argument is not used; the handle always returns to the default icon.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		
		((ImageView)mHandleView).setImageResource(TalsaRenRescourceManage.defaultResource);
	}
	
	//判断菜单是否显示
	private boolean hasMenuShow() {
		// popupWindow is null after removeView, so this reports false then.
		if (popupWindow != null && popupWindow.isShowing()) {
			return true;
		}
		return false;
	}
	
	private int calculateDpToPx(int padding_in_dp)  {
        final float scale = getResources().getDisplayMetrics().density;
        // Multiplies by display density and adds 0.5 so the cast rounds; example: 10 dp at density
        // 2.625 gives 26.75, cast to 26.
        return (int) (padding_in_dp * scale + 0.5f);
    }
}
