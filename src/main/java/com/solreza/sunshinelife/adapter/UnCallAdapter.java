package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.NoPayEntity;
import com.solreza.sunshinelife.view.MyListView;

import java.util.List;

/**
 * 未付款的呼叫服务列表适配器（CallAdapter 的未付款版）
 * 
 */
public class UnCallAdapter extends BaseAdapter {
	private List<NoPayEntity> mList;
	private Context context;

	public UnCallAdapter(Context context, List<NoPayEntity> mList) {
		super();
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public NoPayEntity getItem(int arg0) {
		return mList != null ? mList.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder vh;
		if (arg1 == null) {
			arg1 = LayoutInflater.from(context).inflate(R.layout.item_call, null);
			vh = new ViewHolder(arg1);
			arg1.setTag(vh);
		} else {
			vh = (ViewHolder) arg1.getTag();
		}
		vh.build(arg0);
		return arg1;
	}

	class ViewHolder {
		TextView tv_call_time, tv_call_time_price, tv_call_remarks;
		MyListView mlv_call;

		ViewHolder(View view) {
			tv_call_time = (TextView) view.findViewById(R.id.tv_call_time);
			tv_call_remarks = (TextView) view.findViewById(R.id.tv_call_remarks);
			tv_call_time_price = (TextView) view.findViewById(R.id.tv_call_time_price);
			mlv_call = (MyListView) view.findViewById(R.id.mlv_call);
		}

		void build(int position) {
			NoPayEntity mEntity = getItem(position);
			if (mEntity != null) {
				tv_call_time.setText(mEntity.getInserttime() + "  呼叫服务");
				tv_call_time_price.setText("小计:￥" + mEntity.getBsumprice());
				if (!TextUtils.isEmpty(mEntity.getContent())) {
					tv_call_remarks.setVisibility(View.VISIBLE);
					tv_call_remarks.setText("备注:" + mEntity.getContent());
				} else {
					tv_call_remarks.setVisibility(View.GONE);
				}
				mlv_call.setAdapter(new OrderItemAdapter(context, mEntity.getProductlist()));
			}
		}
	}
}
