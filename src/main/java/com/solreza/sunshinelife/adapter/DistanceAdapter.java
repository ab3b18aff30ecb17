/*
 * Shows distance choices from DistanceEntity values, one text row each, labelling the value "0" as
 * 全部 and every other value as a number of kilometres.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.DistanceEntity;

import java.util.List;

/**
 * 距离的公共适配器
 * 
 */
public class DistanceAdapter extends BaseAdapter {
	private List<DistanceEntity> lstDis;
	private Context mContext;

	public DistanceAdapter(List<DistanceEntity> lstDis, Context mContext) {
		super();
		this.lstDis = lstDis;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return lstDis != null ? lstDis.size() : 0;
	}

	@Override
	public DistanceEntity getItem(int arg0) {
		return lstDis != null ? lstDis.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// A recycled row is reused as it is, and the TextView is looked up again on every call
		// because no holder is kept.
		if (arg1 == null) {
			arg1 = LayoutInflater.from(mContext).inflate(R.layout.item_distance, null);
		}
		TextView tv_distance = (TextView) arg1.findViewById(R.id.tv_distance);
		// The value is compared as a string, so only exactly "0" gets the 全部 label.
		if("0".equals(getItem(arg0).getDistance())){
			tv_distance.setText("全部");
		}else{
			// For example, "5" is shown as "5 km".
			tv_distance.setText(getItem(arg0).getDistance()+" km");
		}
		return arg1;
	}
}
