/*
 * Shows a list of diner counts fetched for one shop and reports the tapped count to the caller's
 * Handler. The constructor builds an empty list bound to counts and starts the request at once.
 * When the reply arrives, counts is refilled in place and the adapter redraws. A tap dismisses the
 * popup and sends what=291 with the label parsed to an Integer.
 */
package com.solreza.sunshinelife.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.entity.ShopPersonCountListEntity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 选择用餐人数弹窗：人数选项由商家决定，选中后发 what=291, obj=Integer 人数
 */
public class SetPersonCountPopWin extends PopupWindow {

	private Activity context;
	private Handler handler;
	/**
	 * Backing list of the adapter; it is changed in place and never replaced, so the adapter keeps
	 * seeing the current options.
	 */
	private List<String> counts = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	// itemsOnClick: 调用者的监听，这里没有要交给它的点击
	public SetPersonCountPopWin(Activity context, OnClickListener itemsOnClick, String shopid, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		View view = LayoutInflater.from(context).inflate(R.layout.popup_set_person_count, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_person_count);
		// Rows reuse the item_distance layout and show each string in its tv_distance view.
		adapter = new ArrayAdapter<String>(context, R.layout.item_distance, R.id.tv_distance, counts);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				Message msg = Message.obtain();
				msg.what = 291;
				// The row position indexes counts directly because the adapter shows exactly that
				// list; a label "4" becomes Integer 4.
				msg.obj = Integer.valueOf(counts.get(position));
				SetPersonCountPopWin.this.handler.sendMessage(msg);
			}
		});
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Runs last, after the view and adapter exist, because the reply callback writes into
		// counts and adapter.
		getData(shopid);
	}

	private void getData(String shopid) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("actionname", "ShopPersonCount");
		params.put("shopid", shopid);
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!ShopPersonCount.action", params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(context, "连接网络失败，请重试。", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// Any exception while parsing or reading the reply ends in the fixed
						// error-code toast instead of leaving the callback.
						try {
							ShopPersonCountListEntity entity = new Gson().fromJson(t, ShopPersonCountListEntity.class);
							// Only code "200" replaces the options; any other code keeps the old
							// ones and shows the server's message.
							if (entity != null && entity.getCode().equals("200")) {
								// Cleared before refilling so a repeated load does not duplicate
								// options.
								counts.clear();
								for (int i = 0; i < entity.getObj().size(); i++) {
									counts.add(entity.getObj().get(i).getPersoncount());
								}
								adapter.notifyDataSetChanged();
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
