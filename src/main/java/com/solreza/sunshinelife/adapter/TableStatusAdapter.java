/*
 * Lists each table type of a shop with how many parties are queued for it. A null list gives no
 * rows.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.TableStatusEntity;

import java.util.List;

/**
 * 商家各桌型的排队情况
 * 
 */
public class TableStatusAdapter extends BaseAdapter {
	private List<TableStatusEntity> lst;
	private Context mContext;

	public TableStatusAdapter(Context mContext, List<TableStatusEntity> lst) {
		super();
		this.mContext = mContext;
		this.lst = lst;
	}

	@Override
	public int getCount() {
		return lst != null ? lst.size() : 0;
	}

	@Override
	public TableStatusEntity getItem(int arg0) {
		return lst != null ? lst.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		if (arg1 == null) {
			// Rows are inflated only when no recycled view is given. Since no holder is kept, both
			// text views are looked up again on every call.
			arg1 = LayoutInflater.from(mContext).inflate(R.layout.item_table_status, null);
		}
		TextView tv_table_type = (TextView) arg1.findViewById(R.id.tv_table_type);
		TextView tv_wait_count = (TextView) arg1.findViewById(R.id.tv_wait_count);
		tv_table_type.setText(getItem(arg0).getTypename());
		// waitcount is a string inserted as is: "3" yields 排队3桌.
		tv_wait_count.setText("排队" + getItem(arg0).getWaitcount() + "桌");
		return arg1;
	}
}
