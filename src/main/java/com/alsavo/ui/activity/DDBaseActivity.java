/*
 * Base activity that builds an action bar, a main-thread Handler and an open cache database in
 * onCreate, and closes the database in onDestroy. setContentView wraps the inflated layout with
 * the action bar, either stacked above the content or floating over it. Subclasses must call
 * super.onCreate before they use db, mHandler or actionBar.
 */
package com.alsavo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.ui.R;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.view.DDActionBar;

/**
 * 页面基类：自带导航栏 actionBar、主线程 mHandler 与缓存库 db
 */
public class DDBaseActivity extends Activity {
	protected Context mContext;
	protected Activity mActivity;
	protected Handler mHandler;
	protected SQLiteDatabase db;
	protected DDActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		mHandler = new Handler(Looper.getMainLooper());
		// The database is opened per activity, and the cache table is created if absent, so
		// DDCacheUtils can read and write it straight away.
		db = openOrCreateDatabase("dd_cache.db", MODE_PRIVATE, null);
		db.execSQL(DDCacheUtils.CREATE_TABLE);
		actionBar = new DDActionBar(this);
		// Runs inside onCreate after the bar exists, so an override can call super and then add a
		// title or menus.
		initActionBar();
	}

	/** 设置导航栏，在 onCreate 里、子类用到 actionBar 之前调用 */
	protected void initActionBar() {
		actionBar.setBackgroundColor(getResources().getColor(R.color.seekhelp2_theme));
		actionBar.setActionView(getActionView(R.drawable.seekhelp2_navbar_back_nor));
	}

	/** 导航栏菜单的点击 */
	public void onMenuClick(int mid, View v) {
	}

	public View getActionView(int drawable) {
		ImageView view = new ImageView(this);
		view.setImageResource(drawable);
		view.setScaleType(ImageView.ScaleType.CENTER);
		return view;
	}

	/** 内容在导航栏下面 */
	@Override
	public void setContentView(int layoutResID) {
		setContentView(layoutResID, true);
	}

	/** below 为 false 时导航栏浮在内容上面 */
	public void setContentView(int layoutResID, boolean below) {
		View content = getLayoutInflater().inflate(layoutResID, null);
		// The bar height is 48 dp converted to pixels, e.g. 96 px at density 2.
		int barHeight = DDScreenUtils.toDip(48);
		if (below) {
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			root.addView(actionBar, LinearLayout.LayoutParams.MATCH_PARENT, barHeight);
			// A height of 0 with weight 1 gives the content all the space left under the bar.
			root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			super.setContentView(root);
		} else {
			FrameLayout root = new FrameLayout(this);
			root.addView(content, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// Added after the content so that the bar is drawn on top of it.
			root.addView(actionBar, FrameLayout.LayoutParams.MATCH_PARENT, barHeight);
			super.setContentView(root);
		}
	}

	/** 页面已关闭或正在关闭 */
	public boolean activityIsNULL() {
		return isFinishing() || isDestroyed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; db must not be used once the activity is destroyed.
		db.close();
	}
}
