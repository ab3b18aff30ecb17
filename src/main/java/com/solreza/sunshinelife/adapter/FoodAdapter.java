/*
 * Lists dishes with picture, name and price. getView inflates a row once, keeps its child views in
 * a ViewHolder stored as the view's tag, and build fills them from getItem on every bind. A null
 * list shows no rows.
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
import com.solreza.sunshinelife.entity.ProductEntity;
import com.solreza.sunshinelife.util.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 搜索结果中商家的菜品列表
 * 
 */
public class FoodAdapter extends BaseAdapter {
	private List<ProductEntity> lst;
	private Context mContext;

	public FoodAdapter(Context mContext, List<ProductEntity> lst) {
		super();
		this.mContext = mContext;
		this.lst = lst;
	}

	@Override
	public int getCount() {
		return lst != null ? lst.size() : 0;
	}

	@Override
	public ProductEntity getItem(int arg0) {
		// Returns null only when the list itself is null. An out-of-range position still goes to
		// List.get.
		return lst != null ? lst.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder holder;
		if (arg1 == null) {
			arg1 = LayoutInflater.from(mContext).inflate(R.layout.item_food, null);
			holder = new ViewHolder(arg1);
			// Every row created here carries a holder, which is what makes the cast in the else
			// branch hold and lets recycled rows skip findViewById.
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		holder.build(arg0);
		return arg1;
	}

	class ViewHolder {
		ImageView iv_food_img;
		TextView tv_food_name, tv_food_price;

		ViewHolder(View view) {
			iv_food_img = (ImageView) view.findViewById(R.id.iv_food_img);
			tv_food_name = (TextView) view.findViewById(R.id.tv_food_name);
			tv_food_price = (TextView) view.findViewById(R.id.tv_food_price);
		}

		void build(int position) {
			ProductEntity product = getItem(position);
			if (product != null) {
				tv_food_name.setText(product.getProductname());
				// The price string is shown as stored, so "12.5" becomes "￥12.5", with no
				// formatting or rounding.
				tv_food_price.setText("￥" + product.getPrice());
				ImageLoader.getInstance().displayImage(product.getImgpath(), iv_food_img,
						MyApplication.getInstance().getOptions());
			}
		}
	}
}
