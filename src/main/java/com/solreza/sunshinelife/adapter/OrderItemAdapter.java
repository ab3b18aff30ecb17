/*
 * Lists an order's dishes as rows of name, quantity and unit price. It binds through a ViewHolder
 * stored in each row's tag. A null list gives no rows.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.ProductEntity;

import java.util.List;

/**
 * 订单菜品列表适配器：菜名、数量、单价
 * 
 */
public class OrderItemAdapter extends BaseAdapter {
	private List<ProductEntity> mList;
	private Context context;

	public OrderItemAdapter(Context context, List<ProductEntity> mList) {
		super();
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public ProductEntity getItem(int arg0) {
		// The null check matches getCount, which reports 0 for a null list.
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
			arg1 = LayoutInflater.from(context).inflate(R.layout.item_order_item, null);
			// The holder is created once per inflated row and is found again through the tag when
			// that row is recycled.
			vh = new ViewHolder(arg1);
			arg1.setTag(vh);
		} else {
			vh = (ViewHolder) arg1.getTag();
		}
		vh.build(arg0);
		return arg1;
	}

	class ViewHolder {
		TextView tv_product_name, tv_product_count, tv_product_price;

		ViewHolder(View view) {
			tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
			tv_product_count = (TextView) view.findViewById(R.id.tv_product_count);
			tv_product_price = (TextView) view.findViewById(R.id.tv_product_price);
		}

		void build(int position) {
			ProductEntity product = getItem(position);
			if (product != null) {
				tv_product_name.setText(product.getProductname());
				// Count and price are strings printed as they are: count "3" and price "12" show
				// as "x3" and "￥12", with no line total computed.
				tv_product_count.setText("x" + product.getCount());
				tv_product_price.setText("￥" + product.getPrice());
			}
		}
	}
}
