/*
 * Lists a shop's table numbers with a check mark on the selected one. setCurrent records an entity
 * rather than a position, and getView compares each row to it by reference. If the list does not
 * contain that entity, the first row is checked instead.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.TableNumEntity;

import java.util.List;

/**
 * 桌号列表适配器，选中的一行打勾
 * 
 */
public class TableNumAdapter extends BaseAdapter {
	private List<TableNumEntity> lstTable;
	private Context mContext;
	/** 选中的桌；重新加载后（它已不在列表里）默认第一行 */
	private TableNumEntity current;

	public TableNumAdapter(List<TableNumEntity> lstTable, Context mContext) {
		super();
		this.lstTable = lstTable;
		this.mContext = mContext;
	}

	/**
	 * Does not refresh the list itself. The marks move only on the next getView pass.
	 */
	public void setCurrent(int position) {
		this.current = getItem(position);
	}

	@Override
	public int getCount() {
		return lstTable != null ? lstTable.size() : 0;
	}

	@Override
	public TableNumEntity getItem(int arg0) {
		return lstTable != null ? lstTable.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		if (arg1 == null) {
			arg1 = LayoutInflater.from(mContext).inflate(R.layout.item_table_num, null);
		}
		TextView tv_table_num = (TextView) arg1.findViewById(R.id.tv_table_num);
		ImageView iv_table_check = (ImageView) arg1.findViewById(R.id.iv_table_check);
		tv_table_num.setText(getItem(arg0).getTablenumname());
		// Example: current is row 2's entity and still in the list, so only row 2 shows the
		// selected icon. Before any setCurrent, current is null, contains reports it absent, and
		// row 0 gets the mark.
		if (lstTable.contains(current) ? getItem(arg0) == current : arg0 == 0) {
			iv_table_check.setImageResource(R.drawable.icon_right_selected);
		} else {
			iv_table_check.setImageResource(R.drawable.icon_right);
		}
		return arg1;
	}
}
