/*
 * Shows a shop's products as cart rows with plus and minus buttons and keeps each change in step
 * with the server. A click reads the current quantity from the row's count text and writes the new
 * value into the ShoppingCarEntity. It then posts either an add request carrying the new total or
 * a remove request, records the row position in a shared set and sends message 272 to the owning
 * Handler. Both requests share one progress dialog, shown when a request starts and dismissed on
 * success or failure.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * 商家商城的对应listview 适配器
 */
public class CallSeviceAdapter extends BaseAdapter {
	private Context context;
	private List<ShoppingCarEntity> list;
	/**
	 * Sent as shopid with every add request.
	 */
	private String shopid;
	/** 保存已添加数量的商品位置 */
	private Set<Integer> set;
	/**
	 * Receives an empty message 272 after every quantity change, so the owner can react to the
	 * cart's new state.
	 */
	private Handler handler;
	/**
	 * One dialog shared by the add and remove requests.
	 */
	protected MyProgressDialog mPro;

	public CallSeviceAdapter(Context context, List<ShoppingCarEntity> list,
			Handler handler, String shopid) {
		super();
		this.context = context;
		this.list = list;
		this.shopid = shopid;
		this.handler = handler;
		set = new HashSet<Integer>();
		mPro = new MyProgressDialog(context, "请稍后...");
	}

	/**
	 * Holds the positions whose last click left a quantity above zero.
	 */
	public Set<Integer> getSet() {
		return set;
	}

	/**
	 * The click listeners read the set field at click time, so a replacement set receives all
	 * later changes.
	 */
	public void setSet(Set<Integer> set) {
		this.set = set;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public ShoppingCarEntity getItem(int arg0) {
		return list != null ? list.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int arg0, View arg1, ViewGroup arg2) {
		ViewHolder vh;
		if (arg1 == null) {
			arg1 = LayoutInflater.from(context).inflate(
					R.layout.item_shop_car, null);
			vh = new ViewHolder(arg1);
			arg1.setTag(vh);
		} else {
			vh = (ViewHolder) arg1.getTag();
		}
		vh.build(arg0);
		return arg1;
	}

	/** 商家购物车条目 */
	class ViewHolder {

		/** tv_product_name 商品名称 tv_product_price 商品价格 tv_count 商品数量 */
		TextView tv_product_name, tv_product_price, tv_count;
		ImageView iv_add, iv_reduce;// 都是商品个数的添加与减少

		ViewHolder(View view) {

			iv_add = (ImageView) view.findViewById(R.id.iv_add);
			iv_reduce = (ImageView) view.findViewById(R.id.iv_reduce);
			tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
			tv_product_price = (TextView) view
					.findViewById(R.id.tv_product_price);
			tv_count = (TextView) view.findViewById(R.id.tv_count);

		}

		void build(final int position) {
			final ShoppingCarEntity shopCar = getItem(position);
			if (shopCar != null) {
				tv_product_name.setText(shopCar.getProductname());
				tv_product_price.setText("￥" + shopCar.getPrice());
				// A missing count is shown as 0, which the click handlers then parse as their
				// starting value.
				if (!TextUtils.isEmpty(shopCar.getCount())) {
					tv_count.setText(shopCar.getCount());
				} else {
					tv_count.setText("0");
				}

				// The minus button and the count are made visible on every bind, including for
				// zero quantities.
				iv_reduce.setVisibility(View.VISIBLE);
				tv_count.setVisibility(View.VISIBLE);
				// 添加数量
				iv_add.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The displayed text is the source of the current quantity, so "3" becomes
						// 4 here.
						int count = Integer.parseInt(tv_count.getText()
								.toString()) + 1;
						shopCar.setCount(String.valueOf(count));

						// The request carries the new total, not the increment.
						addShoppingcart(count, shopCar.getProductid());
						iv_reduce.setVisibility(View.VISIBLE);
						tv_count.setVisibility(View.VISIBLE);
						tv_count.setText(String.valueOf(count));
						// The set is a HashSet, so clicking the same row again adds no duplicate.
						set.add(position);
						handler.sendEmptyMessage(272);
					}
				});
				// 减少数量,减到0时从购物车删除
				iv_reduce.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int count = Integer.parseInt(tv_count.getText()
								.toString()) - 1;
						// The entity never stores a negative count. From "0" the result is -1,
						// which is stored as "0", and the item is removed again.
						shopCar.setCount(String.valueOf(Math.max(count, 0)));
						// Reaching zero removes the product on the server; any other value is sent
						// as a new total through the add request.
						if (count <= 0) {
							removeShoppingcart(count, shopCar.getProductid());
							tv_count.setText("0");
							set.remove(position);
						} else {
							addShoppingcart(count, shopCar.getProductid());
							tv_count.setText(String.valueOf(count));
							set.add(position);
						}

						handler.sendEmptyMessage(272);
					}
				});
			}
		}

	}

	/** 加入购物车 */
	public void addShoppingcart(int count, String id) {
		FinalHttp fi = new FinalHttp();
		AjaxParams ap = new AjaxParams();
		ap.put("actionname", "ShopCarAdd");
		ap.put("shopid", shopid);
		ap.put("productid", id);
		// The product type and table number are always sent as 0, and the user id comes from the
		// logged-in user held by MyApplication.
		ap.put("producttypeid", "0");
		ap.put("tablenumid", "0");
		ap.put("count", String.valueOf(count));
		ap.put("userid", MyApplication.getInstance().getUserInfo().getId());
		fi.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!ShopCarAdd.action", ap, new AjaxCallBack<Object>() {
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
				// Any error while parsing the response is caught and ignored, so a bad reply
				// leaves the row as it was already updated.
				try {
					AddCardListEntity entity = new Gson().fromJson(t.toString(),
							AddCardListEntity.class);
					if (entity != null && "200".equals(entity.getCode())
							&& entity.getObj() != null) {
						entity.getObj().size();
					}
				} catch (Exception e) {
				}
			}
		});

	}

	/** 删除购物车 */
	public void removeShoppingcart(int count, String id) {
		FinalHttp fi = new FinalHttp();
		AjaxParams ap = new AjaxParams();
		ap.put("actionname", "ShopCarRemove");
		// Only the product and the user identify the removal; the count argument is not sent.
		ap.put("productid", id);
		ap.put("userid", MyApplication.getInstance().getUserInfo().getId());
		fi.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!ShopCarRemove.action", ap, new AjaxCallBack<Object>() {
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
					ResultListEntity entity = new Gson().fromJson(t.toString(),
							ResultListEntity.class);
					if (entity != null && "200".equals(entity.getCode())
							&& entity.getObj() != null
							&& entity.getObj().size() > 0) {
						"1".equals(entity.getObj().get(0).getResult());
					}
				} catch (Exception e) {
				}
			}
		});

	}

}
