package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.TypeEntity;

import java.util.List;

/**
 * Plain list adapter that shows each TypeEntity's name in a single text view.
 */
public class TypeAdapter extends BaseAdapter {
	private List<TypeEntity> lstDis = null;
	private Context mContext;

	public TypeAdapter(List<TypeEntity> lstDis, Context mContext) {
		super();
		this.lstDis = lstDis;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return lstDis != null ? lstDis.size() : 0;
	}

	@Override
	public TypeEntity getItem(int position) {
		return lstDis != null ? lstDis.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_distance, null);
		}

		// The view is looked up on every call because no holder is kept; a null list would throw
		// here.
		TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
		tv_distance.setText(getItem(position).getName());
		
		return convertView;
	}

}
