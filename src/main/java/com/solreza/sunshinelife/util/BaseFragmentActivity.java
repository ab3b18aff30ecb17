/*
 * Main-screen base that keeps one visible tab Fragment in fragment_container and swaps tabs by
 * hiding and showing, not replacing.
 */
package com.solreza.sunshinelife.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.fragment.FragmentFactory;

/**
 * 主页面的基类：在 fragment_container 里切换各个标签的 Fragment。
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * The visible tab; a subclass must set it before the first switchContent, which dereferences
	 * it.
	 */
	protected Fragment mContent;

	/**
	 * 隐藏当前 Fragment，显示 tag 对应的 Fragment（没有就新建并添加）
	 */
	public void switchContent(String tag) {
		// Same tag as the visible tab: nothing to do.
		if (tag.equals(mContent.getTag())) {
			return;
		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Hidden, not removed, so the old tab keeps its views and state for a later switch back.
		transaction.hide(mContent);
		Fragment to = manager.findFragmentByTag(tag);
		if (to == null) {
			to = FragmentFactory.getFragmentByTag(tag);
			transaction.add(R.id.fragment_container, to, tag);
		} else {
			transaction.show(to);
		}
		transaction.commit();
		// Updated at once even though commit runs later, so a second switch in a row hides the
		// right fragment.
		mContent = to;
	}

	/**
	 * 提示
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
