/*
 * Lists product categories and highlights the single row whose position equals current. That row
 * gets a white background, a visible marker line and orange text, and all other rows get a light
 * gray background, a hidden line and dark gray text. setCurrent only stores the index, so the
 * caller must call notifyDataSetChanged before the highlight moves on screen.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.ProductTypeEntity;

import java.util.List;

public class OrderingCategoryAdapter extends BaseAdapter{

	private List<ProductTypeEntity> lst;
	
	private Context mContext;

	/**
	 * Defaults to 0, so the first category is highlighted until setCurrent is called.
	 */
	private int current;


	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public OrderingCategoryAdapter(Context mContext,List<ProductTypeEntity> lst) {
		super();
		this.mContext = mContext;
		this.lst = lst;
	}

	@Override
	public int getCount() {
		return lst!=null?lst.size():0;
	}

	@Override
	public ProductTypeEntity getItem(int position) {
		return lst!=null?lst.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_ordering_category,
					null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.build(position);
		return convertView;
	}
	
	class ViewHolder {
		LinearLayout lin_bg;
		
		View viewLine;
		
		TextView content;
		
		ViewHolder(View convertView){
			
			lin_bg=(LinearLayout)convertView.findViewById(R.id.lin_bg);
			
			viewLine= convertView.findViewById(R.id.viewLine);
			
			content=(TextView)convertView.findViewById(R.id.content);
			
		}
		
		void build(int position){
			
			ProductTypeEntity entity=getItem(position);
			
			if(entity!=null){
				
				// Both branches set the background, line and colour, so a recycled row never keeps
				// a stale highlight. The line uses INVISIBLE rather than GONE, so every row keeps
				// the same layout space.
				if(position==current){
					
					lin_bg.setBackgroundResource(R.color.white);
					
					viewLine.setVisibility(View.VISIBLE);
					
					content.setTextColor(0xFFFF6600);
				}else{
					
					lin_bg.setBackgroundResource(R.color.gray_light);
					
					viewLine.setVisibility(View.INVISIBLE);
					
					content.setTextColor(0xFF333333);
				}
				
				content.setText(entity.getTypename());
			}
		}

	}
}
