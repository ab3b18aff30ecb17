/*
 * Feeds a grid from the fixed static names array. Each cell shows one label, and item ids are
 * simply positions.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavel.sunnylife.R;

/**
 * 首页分类网格：0-6 格对应分类 id 2-8，第 7 格为全部
 * 
 */
public class CatgoryAdapter extends BaseAdapter {
	public static String[] names = { "美食", "火锅", "快餐", "甜点", "咖啡", "烧烤", "自助", "全部" };
	private Context mContext;

	public CatgoryAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public String getItem(int arg0) {
		return names[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		if (arg1 == null) {
			// Inflated without a parent, so root layout params in item_catgory are not applied. A
			// recycled view is reused and only its text is reset.
			arg1 = LayoutInflater.from(mContext).inflate(R.layout.item_catgory, null);
		}
		TextView tv_catgory_name = (TextView) arg1.findViewById(R.id.tv_catgory_name);
		tv_catgory_name.setText(getItem(arg0));
		return arg1;
	}
}
