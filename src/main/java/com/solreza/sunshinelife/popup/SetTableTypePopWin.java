/*
 * Shows the seating types a shop offers for a party size and reports the tapped one to the
 * caller's Handler as what=292 with its TableEntity. The constructor loads nothing: the caller
 * must call getData with the chosen count, and may call it again when the count changes. tables
 * and names are parallel lists, label i describing entity i, so a tapped row position picks the
 * entity straight from tables.
 */
package com.solreza.sunshinelife.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.solreza.sunshinelife.entity.TableEntity;
import com.solreza.sunshinelife.entity.TableListEntity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 选择座位类型弹窗：getData(人数) 加载能坐下的类型，选中后发 what=292, obj=TableEntity
 */
public class SetTableTypePopWin extends PopupWindow {

	private Activity context;
	private Handler handler;
	private String shopid;
	private int mode;// 0 显示 typename, 1 显示 name(没有则 typename)
	/**
	 * Entities in row order; rebuilt together with names so both have the same length after each
	 * successful reply.
	 */
	private List<TableEntity> tables = new ArrayList<TableEntity>();
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	// itemsOnClick: 调用者的监听，这里没有要交给它的点击
	public SetTableTypePopWin(Activity context, OnClickListener itemsOnClick, String shopid, Handler handler, int mode) {
		super(context);
		this.context = context;
		this.shopid = shopid;
		this.handler = handler;
		this.mode = mode;
		View view = LayoutInflater.from(context).inflate(R.layout.popup_set_table_type, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_table_type);
		// The adapter shows names rather than tables, so the row label can depend on mode.
		adapter = new ArrayAdapter<String>(context, R.layout.item_distance, R.id.tv_distance, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				Message msg = Message.obtain();
				msg.what = 292;
				// Indexes tables by the row position, which relies on names and tables being
				// filled in step.
				msg.obj = tables.get(position);
				SetTableTypePopWin.this.handler.sendMessage(msg);
			}
		});
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * 按人数加载座位类型
	 */
	public void getData(int personCount) {
		// 旧人数的类型不再可选
		tables.clear();
		names.clear();
		// Redrawing now shows an empty list while the request runs, so no row from the previous
		// count can be tapped.
		adapter.notifyDataSetChanged();
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("actionname", "ShopTableType");
		params.put("shopid", shopid);
		// The count goes out as a decimal string, for example 6 becomes "6".
		params.put("personcount", String.valueOf(personCount));
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!ShopTableType.action", params,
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
							TableListEntity entity = new Gson().fromJson(t, TableListEntity.class);
							// If two requests overlap, whichever reply arrives last decides the
							// list, since each success clears and rebuilds both lists.
							if (entity != null && entity.getCode().equals("200")) {
								tables.clear();
								names.clear();
								for (TableEntity table : entity.getObj()) {
									tables.add(table);
									// Example: in mode 1 a table named "A3" is listed as "A3" and
									// one with an empty name falls back to its typename; in mode 0
									// every row shows typename.
									if (mode == 1 && !TextUtils.isEmpty(table.getName())) {
										names.add(table.getName());
									} else {
										names.add(table.getTypename());
									}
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
