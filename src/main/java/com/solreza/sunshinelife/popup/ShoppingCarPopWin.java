/*
 * Shows the logged-in user's cart from the server with its total price and lets the cart adapter
 * change quantities. The first load runs from the constructor. Each later load runs when the
 * adapter's progress dialog is dismissed, and only those later loads send 2457 to the caller's
 * Handler. The submit button passes its click to the caller and then closes the popup.
 */
package com.solreza.sunshinelife.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.adapter.ShopCarAdapter;
import com.solreza.sunshinelife.entity.ShoppingCarEntity;
import com.solreza.sunshinelife.entity.ShoppingCarListEntity;
import com.solreza.sunshinelife.util.MyApplication;
import com.solreza.sunshinelife.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 购物车弹窗：列出购物车里的菜和总价，可加减；submit 交给调用者
 */
public class ShoppingCarPopWin extends PopupWindow {

	private Activity context;
	/**
	 * Same Handler the adapter receives; getData posts 2457 to it only after a reload caused by a
	 * change.
	 */
	private Handler parentHandler;
	private TextView tv_sumprice;
	/**
	 * Cart rows shared with ShopCarAdapter and refilled in place on every load.
	 */
	private List<ShoppingCarEntity> list = new ArrayList<ShoppingCarEntity>();
	private ShopCarAdapter adapter;

	public ShoppingCarPopWin(Activity context, final OnClickListener itemsOnClick, String shopid, Handler handler) {
		super(context);
		this.context = context;
		this.parentHandler = handler;
		View view = LayoutInflater.from(context).inflate(R.layout.popup_shopping_car, null);
		tv_sumprice = (TextView) view.findViewById(R.id.tv_sumprice);
		ListView listView = (ListView) view.findViewById(R.id.lv_shop_car);
		// ShopCarAdapter 在点 +/- 时就发 0x110，那时请求还没有回来；它在请求回来时关掉 mPro，
		// 所以在这里重新加载，并通知点菜页面(2457)刷新底栏。0x110 交给调用者的 Handler，它不处理。
		adapter = new ShopCarAdapter(context, list, handler) {
			{
				// An instance initializer runs after ShopCarAdapter's constructor, so this dialog
				// replaces the adapter's mPro and every dismiss of it calls getData(true).
				mPro = new MyProgressDialog(ShoppingCarPopWin.this.context, "请稍后...") {
					@Override
					public void dismiss() {
						super.dismiss();
						getData(true);
					}
				};
			}
		};
		listView.setAdapter(adapter);
		view.findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's listener runs before the popup closes.
				itemsOnClick.onClick(v);
				dismiss();
			}
		});
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		// The first load passes false, so merely opening the popup sends no 2457.
		getData(false);
	}

	/**
	 * @param changed 购物车刚改过：加载完通知点菜页面
	 */
	private void getData(final boolean changed) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("actionname", "ShopCarList");
		// The cart is looked up by the user id saved in preferences at login.
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!ShopCarList.action", params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(context, "连接网络失败，请重试。", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							ShoppingCarListEntity entity = new Gson().fromJson(t, ShoppingCarListEntity.class);
							if (entity != null && entity.getCode().equals("200")) {
								list.clear();
								// clear followed by addAll keeps the same list object the adapter
								// holds.
								list.addAll(entity.getObj());
								adapter.notifyDataSetChanged();
								// The total gets a yuan sign in front, for example sumprice 36.5
								// shows as ￥36.5.
								tv_sumprice.setText("￥" + entity.getSumprice());
								if (changed) {
									parentHandler.sendEmptyMessage(2457);
								}
							} else {
								Toast.makeText(context, entity.getMessage(), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(context, "错误码：SYS0x10001", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
