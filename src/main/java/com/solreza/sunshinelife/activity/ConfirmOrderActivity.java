/*
 * Shows the user's cart for one shop and submits it as an order of the kind given by the int extra
 * "type". onCreate reads the intent extras and builds the views. It then starts two independent
 * POSTs. getData fills the shared list and the total. getOrderId looks for an existing order of
 * the matching kind at this shop. sendOrder posts to one of three endpoints chosen by type. On
 * success it opens PayforActivity with the server's amount, an order id and an ordertype string
 * ("2" for type 1, "3" for type 2, "1" for type 3), then finishes. orderid stays null until
 * getOrderId's response arrives, so a submit made before then falls back to the id from the
 * intent.
 */
package com.solreza.sunshinelife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.adapter.OrderItemAdapter;
import com.solreza.sunshinelife.entity.OrderInfoEntity;
import com.solreza.sunshinelife.entity.OrderInfoListEntity;
import com.solreza.sunshinelife.entity.ProductEntity;
import com.solreza.sunshinelife.entity.SeatOrderEntity;
import com.solreza.sunshinelife.entity.SeatOrderListEntity;
import com.solreza.sunshinelife.entity.ShoppingCarEntity;
import com.solreza.sunshinelife.entity.ShoppingCarListEntity;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ConfirmOrderActivity extends BaseActivity {

	private ListView listView;
	private TextView tv_title_name, submit, tv_table_name, tv_business_name;
	/**
	 * initView hands this exact list instance to the adapter. getData clears and refills it in
	 * place, so reassigning the field would leave the adapter showing the old list.
	 */
	private List<ProductEntity> shopCarList;
	private OrderItemAdapter adapter;
	private TextView tv_order_money;
	// type为1代表排队点餐，type为2代表预定点餐，type为3代表选座；orderid为该商家已有订单的编号
	private String shopid, tablenumid, personcount, lineupid, bookingid, orderid;
	private int type;
	/**
	 * Only used for display. The amount passed on to payment comes from the order response, not
	 * from this value.
	 */
	private String order_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);

		// With no "type" extra this is 0. Then no branch in getOrderId or sendOrder matches,
		// orderid is never set and the request url stays empty.
		type = getIntent().getIntExtra("type", 0);
		shopid = getIntent().getStringExtra("shopid");
		tablenumid = getIntent().getStringExtra("tablenumid");
		personcount = getIntent().getStringExtra("personcount");
		lineupid = getIntent().getStringExtra("lineupid");
		bookingid = getIntent().getStringExtra("bookingid");
		// Must come before getData, whose callback writes into shopCarList, adapter and
		// tv_order_money, which are all created here.
		initView();
		getData();
		getOrderId();
	}

	private void initView() {
		String shopName = getIntent().getStringExtra("shopName");
		String tableName = getIntent().getStringExtra("tableName");
		listView = (ListView) findViewById(R.id.listView);
		submit = (TextView) findViewById(R.id.submit);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_table_name = (TextView) findViewById(R.id.tv_table_name);
		tv_business_name = (TextView) findViewById(R.id.tv_business_name);
		tv_title_name.setText("确认订单");
		// The table row is hidden when the "tableName" extra is missing or empty.
		if (!TextUtils.isEmpty(tableName)) {
			tv_table_name.setText("桌号：" + tableName);
			tv_table_name.setVisibility(View.VISIBLE);
		} else {
			tv_table_name.setVisibility(View.GONE);
		}
		tv_business_name.setText(shopName);
		tv_order_money = (TextView) findViewById(R.id.content);
		shopCarList = new ArrayList<ProductEntity>();
		adapter = new OrderItemAdapter(this, shopCarList);
		listView.setAdapter(adapter);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendOrder();

			}

		});

	}

	/**
	 * Posts the user id and scans the returned orders for the first one whose shopid equals this
	 * shop and whose ordertype fits the current type. For example, with type 1 and orders [{shop
	 * A, ordertype "3"}, {shop A, ordertype "2", orderid X}], orderid becomes X. Type 3 never sets
	 * it.
	 */
	private void getOrderId() {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("actionname", "UserOrder");
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());

		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!UserOrder.action", params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ConfirmOrderActivity.this, "连接网络失败，请重试。", Toast.LENGTH_SHORT).show();
				// mPro is the progress dialog inherited from BaseActivity. It is shown in onStart
				// and dismissed on every outcome, but only while the activity is not finishing.
				if (mPro != null && ConfirmOrderActivity.this != null && !isFinishing())
					mPro.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				if (mPro != null && ConfirmOrderActivity.this != null && !isFinishing())
					mPro.show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (mPro != null && ConfirmOrderActivity.this != null && !isFinishing())
					mPro.dismiss();
				// Any exception here, including a null shopid reaching equals, is silently
				// swallowed. orderid then stays null and sendOrder uses lineupid or bookingid
				// instead.
				try {
					OrderInfoListEntity entity = new Gson().fromJson(t.toString(), OrderInfoListEntity.class);
					if (entity != null && entity.getCode().equals("200") && entity.getObj() != null && entity.getObj().size() > 0) {
						for (int i = 0; i < entity.getObj().size(); i++) {
							OrderInfoEntity info = entity.getObj().get(i);
							if (type == 1) {
								// Queue ordering (type 1) pairs with ordertype "2", the same value
								// sendOrder later passes to PayforActivity for this type.
								if (shopid.equals(info.getShopid()) && "2".equals(info.getOrdertype())) {
									orderid = info.getOrderid();
									break;
								}
							} else if (type == 2) {
								if (shopid.equals(info.getShopid()) && "3".equals(info.getOrdertype())) {
									orderid = info.getOrderid();
									break;
								}
							}

						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Fetches the cart and copies count, price, name and product id into fresh ProductEntity
	 * objects for the adapter.
	 */
	private void getData() {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("actionname", "ShopCarList");
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());

		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!ShopCarList.action", params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ConfirmOrderActivity.this, "连接网络失败，请重试。", Toast.LENGTH_SHORT).show();
				if (mPro != null && ConfirmOrderActivity.this != null && !isFinishing())
					mPro.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				if (mPro != null && ConfirmOrderActivity.this != null && !isFinishing())
					mPro.show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (mPro != null && ConfirmOrderActivity.this != null && !isFinishing())
					mPro.dismiss();
				try {
					ShoppingCarListEntity entity = new Gson().fromJson(t.toString(), ShoppingCarListEntity.class);
					// Cleared before the code check, so a non-200 or empty response shows an empty
					// list and a total of 0.
					shopCarList.clear();
					if (entity != null && entity.getCode().equals("200") && entity.getObj() != null && entity.getObj().size() > 0) {
						for (int i = 0; i < entity.getObj().size(); i++) {
							ProductEntity product = new ProductEntity();
							product.setCount(entity.getObj().get(i).getCount());
							product.setPrice(entity.getObj().get(i).getPrice());
							product.setProductname(entity.getObj().get(i).getProductname());
							product.setProductid(entity.getObj().get(i).getProductid());
							shopCarList.add(product);
						}
						// The total is the server's sumprice string and is not summed from the
						// items locally.
						order_money = entity.getSumprice();
						tv_order_money.setText("总计 ￥" + order_money);
					} else {
						tv_order_money.setText("总计 ￥" + 0);
					}
					// Runs on both branches, so the list refreshes even when it was only cleared.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					showToast("错误码：SYS0x10001");
				}

			}
		});

	}

	/**
	 * Builds the request for the current type. submit is disabled first to block repeat taps. It
	 * is re-enabled on every failure path and left disabled on success, because the activity
	 * finishes.
	 */
	public void sendOrder() {
		submit.setClickable(false);
		FinalHttp http = new FinalHttp();
		String url = "";
		AjaxParams params = new AjaxParams();
		if (type == 1) {
			url = "http://203.0.113.10:8080/SunnyLifeInterface/personHandler!OrderLineUpMeal.action";
			params.put("actionname", "OrderLineUpMeal");
			params.put("shopid", shopid);
			// Prefers the id found by getOrderId. When none was found, the queue id from the
			// intent is sent as the order id.
			if (!TextUtils.isEmpty(orderid)) {
				params.put("orderid", orderid);
			} else {
				params.put("orderid", lineupid);
			}

		} else if (type == 2) {
			url = "http://203.0.113.10:8080/SunnyLifeInterface/personHandler!OrderBookingMeal.action";
			params.put("actionname", "OrderBookingMeal");
			if (!TextUtils.isEmpty(orderid)) {
				params.put("orderid", orderid);
			} else {
				params.put("orderid", bookingid);
			}
			params.put("shopid", shopid);
		} else if (type == 3) {
			// The seat request carries no order id. The server's response supplies one, which the
			// success branch reads.
			url = "http://203.0.113.10:8080/SunnyLifeInterface/personHandler!OrderSeatAdd.action";
			params.put("personcount", personcount);
			params.put("tablenumid", tablenumid);
			params.put("shopid", shopid);
			params.put("actionname", "OrderSeatAdd");
		}
		// The user id is added for every type, after the type-specific fields.
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		http.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ConfirmOrderActivity.this, "连接网络失败，请重试。", Toast.LENGTH_SHORT).show();
				submit.setClickable(true);
				if (mPro != null && ConfirmOrderActivity.this != null && !isFinishing())
					mPro.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				if (mPro != null && ConfirmOrderActivity.this != null && !isFinishing())
					mPro.show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (mPro != null && ConfirmOrderActivity.this != null && !isFinishing())
					mPro.dismiss();
				try {
					// Every branch parses the reply as SeatOrderListEntity and takes the payment
					// amount from the first element's sumprice.
					if (type == 1) {
						SeatOrderListEntity entity = gson.fromJson(t, SeatOrderListEntity.class);
						if (entity != null && entity.getObj() != null && entity.getObj().size() > 0) {
							Intent intent = new Intent(ConfirmOrderActivity.this, PayforActivity.class);
							intent.putExtra("order_money", entity.getObj().get(0).getSumprice());
							// Repeats the request's id choice so PayforActivity receives the same
							// id that was sent.
							if (!TextUtils.isEmpty(orderid))
								intent.putExtra("orderid", orderid);
								else
								intent.putExtra("orderid",lineupid);
							intent.putExtra("ordertype", "2");
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(ConfirmOrderActivity.this, entity.getMessage(), 400).show();
							submit.setClickable(true);
						}
					} else if (type == 2) {
						SeatOrderListEntity entity = gson.fromJson(t, SeatOrderListEntity.class);
						if (entity != null && entity.getObj() != null && entity.getObj().size() > 0) {
							Intent intent = new Intent(ConfirmOrderActivity.this, PayforActivity.class);
							intent.putExtra("order_money", entity.getObj().get(0).getSumprice());
							if (!TextUtils.isEmpty(orderid))
								intent.putExtra("orderid", orderid);
							else
								intent.putExtra("orderid",bookingid);
							intent.putExtra("ordertype", "3");
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(ConfirmOrderActivity.this, entity.getMessage(), 400).show();
							submit.setClickable(true);
						}
					} else if (type == 3) {
						SeatOrderListEntity entity = gson.fromJson(t, SeatOrderListEntity.class);
						if (entity != null && entity.getObj() != null && entity.getObj().size() > 0) {
							// Only the seat branch records the returned order id and this shop on
							// the application object. It also uses the server-issued id rather
							// than one from the intent.
							myApplication.setOrderid(entity.getObj().get(0).getOrderid());
							myApplication.setShopid(shopid);
							showToast("恭喜您，下单成功");
							Intent intent = new Intent(ConfirmOrderActivity.this, PayforActivity.class);
							intent.putExtra("order_money", entity.getObj().get(0).getSumprice());
							intent.putExtra("orderid", entity.getObj().get(0).getOrderid());
							intent.putExtra("ordertype", "1");
							startActivity(intent);
							finish();
						} else {
							submit.setClickable(true);
							Toast.makeText(ConfirmOrderActivity.this, entity.getMessage(), 400).show();
						}
					}

				} catch (Exception e) {
					// Any exception while handling the reply shows an error code and re-enables
					// submit so the user can retry.
					showToast("错误码：SYS0x10001");
					submit.setClickable(true);
				}
			}
		});
	}

}
