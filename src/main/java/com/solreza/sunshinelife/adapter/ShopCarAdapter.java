/*
 * Shows shopping-cart lines with plus and minus buttons and keeps the server cart in step with
 * them. Each press reads the count shown in the row, stores the new count on the entity, updates
 * the row, and posts the new total to the server: addShoppingcart for any total above zero,
 * removeShoppingcart when it reaches zero. Both requests show a shared progress dialog on start
 * and dismiss it on success or failure. After each press the row position is added to or removed
 * from set, and the handler given at construction gets an empty message.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.entity.AddCardListEntity;
import com.solreza.sunshinelife.entity.ResultListEntity;
import com.solreza.sunshinelife.entity.ShoppingCarEntity;
import com.solreza.sunshinelife.util.MyApplication;
import com.solreza.sunshinelife.view.MyProgressDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ShopCarAdapter extends BaseAdapter {

	private Context context;
	private List<ShoppingCarEntity> list;
	private Handler handler;
	/**
	 * Positions whose count was last left above zero by a button press; a decrement to zero
	 * removes the position.
	 */
	private Set<Integer> set;
	/**
	 * Created once per adapter and shared by every request, so overlapping requests show and
	 * dismiss the same dialog.
	 */
	protected MyProgressDialog mPro;
	
	public ShopCarAdapter(Context context, List<ShoppingCarEntity> list, Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.handler = handler;
		set = new HashSet<Integer>();
		mPro = new MyProgressDialog(context, "请稍后...");
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public ShoppingCarEntity getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_car, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.build(position);
		
		return convertView;
	}
	
	/**
	 * 加入购物车
	 */
	public void addShoppingcart(final int count,String productid,String producttypeid,String shopid,String tablenumid){
		final FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		
		params.put("actionname", "ShopCarAdd");
		params.put("shopid", shopid);
		params.put("productid", productid);
		// A missing product type or table number is sent as "0" rather than left out.
		if(!TextUtils.isEmpty(producttypeid)){
			params.put("producttypeid", producttypeid);
		}else{
			params.put("producttypeid", "0");
		}

		if(!TextUtils.isEmpty(tablenumid)){
			params.put("tablenumid", tablenumid);
		}else{
			params.put("tablenumid", "0");
		}
		params.put("count", String.valueOf(count));
		// Needs a logged-in user; getUserInfo() is called without a null check.
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		
		// Posts asynchronously; onStart shows the dialog and either outcome callback dismisses it.
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!ShopCarAdd.action", params, new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mPro.dismiss();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				mPro.show();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				mPro.dismiss();
				
				try {
					// The response body is parsed as JSON through toString; a parse error is
					// caught here and does not escape the callback.
					AddCardListEntity entity = new Gson().fromJson(t.toString(), AddCardListEntity.class);
					if(entity!= null && "200".equals(entity.getCode())){
						/**成功*/
						if(entity.getObj() != null){
							int result = entity.getObj().size();
							if(result == count){
								
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
		
	}
	
	/**
	 * Called only when a minus press takes the count to zero or below; the count argument is not
	 * sent to the server.
	 */
	public void removeShoppingcart(int count,String productid){
		final FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		
		params.put("actionname", "ShopCarRemove");
		params.put("productid", productid);
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!ShopCarRemove.action", params, new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mPro.dismiss();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				mPro.show();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				mPro.dismiss();
				
				try {
					ResultListEntity entity = new Gson().fromJson(t.toString(), ResultListEntity.class);
					if(entity!= null && "200".equals(entity.getCode())){
						/**成功*/
						if(entity.getObj() != null && entity.getObj().size()>0){
							// The removal counts as done when the code is "200" and the first
							// result is "1".
							if("1".equals(entity.getObj().get(0).getResult())){
								
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
		
	}
	
	class ViewHolder{
		
		ImageView iv_add;
		ImageView iv_reduce;
		TextView tv_product_name;
		TextView tv_product_price;
		TextView tv_count;
		
		ViewHolder(View view){
			iv_add = (ImageView) view.findViewById(R.id.iv_add);
			iv_reduce = (ImageView) view.findViewById(R.id.iv_reduce);
			tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
			tv_product_price = (TextView) view.findViewById(R.id.tv_product_price);
			tv_count = (TextView) view.findViewById(R.id.tv_count);
		}
		
		void build(final int position){
			final ShoppingCarEntity entity = getItem(position);
			if(entity != null){
				tv_product_name.setText(entity.getProductname());
				tv_product_price.setText("￥"+entity.getPrice());
				// An empty count shows "0", which the buttons' Integer.parseInt then reads as
				// zero.
				if(!TextUtils.isEmpty(entity.getCount())){
					tv_count.setText(entity.getCount());
				}else{
					tv_count.setText("0");
				}
				
				// Minus and count are made visible at every bind, even for a count of 0; only a
				// minus press hides them.
				iv_reduce.setVisibility(View.VISIBLE);
				tv_count.setVisibility(View.VISIBLE);
				
				iv_add.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The displayed text, not the entity field, is the source for the new
						// count: "2" becomes 3, which is sent, stored and shown.
						int count = Integer.parseInt(tv_count.getText().toString());
						entity.setCount(String.valueOf(count+1));
						
						addShoppingcart(count+1, entity.getProductid(), entity.getProducttypeid(), entity.getShopid(), entity.getTablenumid());
						iv_reduce.setVisibility(View.VISIBLE);
						tv_count.setVisibility(View.VISIBLE);
						tv_count.setText(String.valueOf(count+1));
						
						set.add(position);
						handler.sendEmptyMessage(0x110);
					}
				});
				iv_reduce.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// From "1" this gives 0, so the item is removed and the row hidden; from
						// "0" it gives -1, which Math.max stores as "0" before taking the removal
						// path.
						int count = Integer.parseInt(tv_count.getText().toString())-1;
						entity.setCount(String.valueOf(Math.max(count, 0)));
						
						if(count <= 0){
							/**等于1或者小于1，则直接设置为0，然后隐藏*/
							removeShoppingcart(count,entity.getProductid());
							tv_count.setText("0");
							iv_reduce.setVisibility(View.INVISIBLE);
							tv_count.setVisibility(View.INVISIBLE);
							set.remove(position);
						}else{
							/**大于1则数量减1*/
							addShoppingcart(count, entity.getProductid(), entity.getProducttypeid(), entity.getShopid(), entity.getTablenumid());
							iv_reduce.setVisibility(View.VISIBLE);
							tv_count.setVisibility(View.VISIBLE);
							tv_count.setText(String.valueOf(count));
							set.add(position);
						}
						
						handler.sendEmptyMessage(0x110);
					}
				});
			}
		}
	}
	
}
