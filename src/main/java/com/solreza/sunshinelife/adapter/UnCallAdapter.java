/*
 * A CallAdapter subclass that overrides only getView and works over the same NoPayEntity list.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.NoPayEntity;

import java.util.List;

/**
 * 未付款的呼叫服务列表适配器：与 CallAdapter 相同，只是金额一行显示小计而不是付款时间
 */
public class UnCallAdapter extends CallAdapter {

	public UnCallAdapter(Context context, List<NoPayEntity> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// The parent binds the whole row first, so the text set next replaces its value: bsumprice
		// "25" shows 小计:￥25.
		View view = super.getView(arg0, arg1, arg2);
		((TextView) view.findViewById(R.id.tv_call_time_price)).setText("小计:￥" + getItem(arg0).getBsumprice());
		return view;
	}
}
