/*
 * Lists service-call records, one NoPayEntity per row, showing the call time, payment time with
 * total price, an optional remark and the record's products in a nested list. getView recycles
 * rows through a tagged ViewHolder whose build fills the views for the given position.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.NoPayEntity;
import com.solreza.sunshinelife.view.MyListView;

import java.util.List;

/**
 * 呼叫服务记录的列表适配器
 * 
 */
public class CallAdapter extends BaseAdapter {
	/**
	 * May be null, in which case the list shows no rows.
	 */
	private List<NoPayEntity> mList;
	private Context context;
	
	public CallAdapter(Context context,List<NoPayEntity> mList) {
		super();
		this.context=context;
		this.mList=mList;
	}
	
	
	@Override
	public int getCount() {
		return mList!=null?mList.size():0;
	}
	
	@Override
	public NoPayEntity getItem(int arg0) {
		return mList!=null?mList.get(arg0):null;
	}
	
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(final int arg0, View arg1, ViewGroup arg2) {
		ViewHolder vh;
		if(arg1==null){
			arg1 = LayoutInflater.from(context).inflate(R.layout.item_call, null);
			vh = new ViewHolder(arg1);
			arg1.setTag(vh);
		}else {
			vh= (ViewHolder) arg1.getTag();
		}
		vh.build(arg0);
		return arg1;
	}

	public class ViewHolder{
		
		TextView tv_call_time,tv_call_time_price,tv_call_remarks;
		LinearLayout line_call;
		MyListView mlv_call;
		
		public ViewHolder(View view) {
			tv_call_time=(TextView) view.findViewById(R.id.tv_call_time);
			tv_call_remarks=(TextView) view.findViewById(R.id.tv_call_remarks);
			tv_call_time_price=(TextView) view.findViewById(R.id.tv_call_time_price);
			line_call=(LinearLayout) view.findViewById(R.id.line_call);
			mlv_call=(MyListView) view.findViewById(R.id.mlv_call);
		}
		
		public void build(int position){
			final NoPayEntity mEntity=getItem(position);
			if(mEntity!=null){
				// Inserttime is shown as given, followed by a fixed label.
				tv_call_time.setText(mEntity.getInserttime()+"  呼叫服务");
				// A new OrderItemAdapter is created on every bind, so the nested list always
				// reflects this row's products and not those of a recycled row.
				OrderItemAdapter mAdapter=new OrderItemAdapter(context, mEntity.getProductlist());
				tv_call_time_price.setText(mEntity.getPaytime()+"已付款"+mEntity.getBsumprice());
				// Visibility is set in both branches so a recycled row does not keep the remark of
				// the record it showed before.
				if(!TextUtils.isEmpty(mEntity.getContent())){
					tv_call_remarks.setVisibility(View.VISIBLE);
					tv_call_remarks.setText("备注:"+mEntity.getContent());
				}else {
					tv_call_remarks.setVisibility(View.GONE);
				}
				mlv_call.setAdapter(mAdapter);
			}
		}
		
	}
	
	
}
