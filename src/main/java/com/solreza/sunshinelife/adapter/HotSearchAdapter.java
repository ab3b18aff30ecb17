/*
 * Fills a grid with hot search terms, one text cell per HotEntity showing its name. A null list
 * gives an empty grid.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.HotEntity;

import java.util.List;

/**
 * 热门搜索词的网格适配器
 * 
 */
public class HotSearchAdapter extends BaseAdapter {
	private List<HotEntity> lst;
	private Context mContext;

	public HotSearchAdapter(Context mContext, List<HotEntity> lst) {
		super();
		this.mContext = mContext;
		this.lst = lst;
	}

	@Override
	public int getCount() {
		return lst != null ? lst.size() : 0;
	}

	@Override
	public HotEntity getItem(int arg0) {
		// With a null list, getCount is 0, so getView never asks for a row and this null branch
		// never reaches the getName call.
		return lst != null ? lst.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		if (arg1 == null) {
			arg1 = LayoutInflater.from(mContext).inflate(R.layout.item_hot_search, null);
		}
		TextView tv_hot_name = (TextView) arg1.findViewById(R.id.tv_hot_name);
		// The name is read from the entity on each bind, because recycled cells keep the previous
		// text until then.
		tv_hot_name.setText(getItem(arg0).getName());
		return arg1;
	}
}
