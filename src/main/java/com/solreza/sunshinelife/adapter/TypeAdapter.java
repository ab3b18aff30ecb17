/*
 * Lists TypeEntity names as plain text rows in the item_distance layout, one row per entry.
 */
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

public class TypeAdapter extends BaseAdapter {
	private List<TypeEntity> lstType = null;
	private Context mContext;

	public TypeAdapter(List<TypeEntity> lstType, Context mContext) {
		super();
		this.lstType = lstType;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return lstType != null ? lstType.size() : 0;
	}

	@Override
	public TypeEntity getItem(int position) {
		// A null list makes getCount 0, so the list asks for no rows and this null is not reached
		// through it.
		return lstType != null ? lstType.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no row is recycled; the text view is looked up on every call since no
		// holder is cached.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_distance, null);
		}

		TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
		tv_distance.setText(getItem(position).getName());
		
		return convertView;
	}

}
