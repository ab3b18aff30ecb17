/*
 * Hosts the main screen. On creation it adds the home fragment to the main container and a bottom
 * tab fragment to the tab container, then creates an HTTP client and a JSON parser. Tab changes
 * requested from elsewhere are passed to that bottom fragment. The back key is intercepted:
 * leaving takes two presses within two seconds, and a download flag blocks leaving entirely.
 */
package com.solreza.sunshinelife.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.fragment.FragmentFactory;
import com.solreza.sunshinelife.fragment.MainBottomFragment;
import com.solreza.sunshinelife.util.BaseFragmentActivity;
import com.solreza.sunshinelife.view.MyProgressDialog;

import net.tsz.afinal.FinalHttp;

/**
 * 主页面
 * 
 */
public class MainFragmentActivity extends BaseFragmentActivity{
	
	private Gson gson;
	private NotificationManager manager;
	private Notification notification;
	private RemoteViews contentView;
	/**
	 * Read by onKeyDown; while true, the back key only shows a wait message and never finishes the
	 * activity.
	 */
	private boolean isDownload = false;
	private MyProgressDialog mPro;
	private AlertDialog dialog;
	private FinalHttp http;
	private MainBottomFragment tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initFragment();
		http = new FinalHttp();
		gson = new Gson();
	}

	private void initFragment() {
		// 添加第一个Fragment
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// The home fragment comes from FragmentFactory and is added under the same tag "tag_home",
		// so the fragment manager holds it under that tag.
		mContent = FragmentFactory.getFragmentByTag("tag_home");
		fragmentTransaction.add(R.id.fragment_container, mContent, "tag_home").commit();

		// 添加第二个Fragment
		FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
		// Kept in tab so that onTabSelected can pass selections to it; it is added without a tag.
		tab = new MainBottomFragment();
		fragmentTransaction2.add(R.id.tabs_fragment, tab).commit();
	}

	public void initFragmentMy(String type){
	}
	
	public void onTabSelected(String  tag,boolean isFromHome)
	{
		// tab is assigned during onCreate through initFragment, so this must not be called before
		// onCreate has run.
		tab.OnTabSelected(tag,isFromHome);
	}
	
	/**
	 * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
	 * always show the hint, since the gap from 0 is far above two seconds.
	 */
	private long startTime = 0;

		@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isDownload) {
				showToast("应用正在下载中，请稍后退出!");
			} else {
				long now = System.currentTimeMillis();
				// 两秒内再次按返回键才退出
				if(now - startTime > 2000)
				{
					showToast("再按一次返回键退出！");
					startTime = System.currentTimeMillis();
				}
				else
				{
					finish();
				}
			}
			// The back key is consumed in every branch, so the default handling never also closes
			// the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
