/*
 * Lets the user choose a party size, then a table type, then a specific table number for one shop,
 * and passes that choice to the ordering screen. The two popups report back through the handler:
 * message 291 carries the person count and resets the type and table, and 292 carries the chosen
 * table type and starts getData. getData fills the shared tableList shown by the adapter and
 * preselects its first entry. A row click can replace that choice, and submitTable proceeds only
 * once tableId is set.
 */
package com.solreza.sunshinelife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.adapter.TableNumAdapter;
import com.solreza.sunshinelife.entity.TableEntity;
import com.solreza.sunshinelife.entity.TableNumEntity;
import com.solreza.sunshinelife.entity.TableNumListEntity;
import com.solreza.sunshinelife.popup.SetPersonCountPopWin;
import com.solreza.sunshinelife.popup.SetTableTypePopWin;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SureTableActivity extends BaseActivity{

	private MyListView mlv_table;
	private TableNumAdapter adapter;
	private TextView tv_person_count,tv_table_type,tv_content;
	private TableEntity table;
	private String shopid,tableName,tableId;
	private String shopName = "";
	SetPersonCountPopWin personPop;
	SetTableTypePopWin tablePop;
	private List<TableNumEntity> tableList = new ArrayList<TableNumEntity>();
	private Handler handler  =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// 291: person count chosen, 292: table type chosen
			if (msg.what == 291) {
				// The count is shown here and handed to the table-type popup, so later type
				// choices are made for this party size.
				tv_person_count.setText(String.valueOf(msg.obj));
				tablePop.getData((Integer)msg.obj);
				// Any earlier type and table choice is dropped, and tableId becomes null, so
				// submitTable refuses until a new table is picked.
				tv_table_type.setText("请选择");
				tableName = "";
				table = null;
				tableId = null;
				tv_content.setText(" ,"+tv_person_count.getText()+"人");
				tableList.clear();
				adapter.notifyDataSetChanged();
			} else if(msg.what == 292){
				table = (TableEntity)msg.obj;
				// The type name is preferred, and the plain name is used only when the type name
				// is empty.
				if (TextUtils.isEmpty(table.getTypename())) {
					tv_table_type.setText(table.getName());
					tableName = table.getName();
				}else{
					tv_table_type.setText(table.getTypename());
					tableName = table.getTypename();
				}
				tv_content.setText(tableName+","+tv_person_count.getText()+"人");
				// Cleared before the fetch, so a submit made while the request is pending is
				// refused.
				tableId = null;
				getData();
			}
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {

		}
	};
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_table);
        shopid = getIntent().getStringExtra("shopid");
       	shopName = getIntent().getStringExtra("shopName");
        initView();
    }
	private void initView() {
		((TextView)findViewById(R.id.tv_title_name)).setText("确认桌号");
		personPop = new SetPersonCountPopWin(this, onClickListener,shopid,handler);
		tablePop = new SetTableTypePopWin(this, onClickListener,shopid,handler,1);
		tv_person_count = (TextView)findViewById(R.id.tv_person_count);
		tv_table_type = (TextView)findViewById(R.id.tv_table_type);
		tv_content = (TextView)findViewById(R.id.tv_content);
		mlv_table = (MyListView)findViewById(R.id.mlv_table);
		adapter = new TableNumAdapter(tableList, this);
		mlv_table.setAdapter(adapter);
		mlv_table.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the clicked row as the current one, then the summary text and tableId
				// follow that row.
				adapter.setCurrent(position);
				adapter.notifyDataSetChanged();
				tv_content.setText(tableList.get(position).getTablenumname()+","+tv_person_count.getText()+"人");
				tableId = tableList.get(position).getTablenumid();
			}} );
	}
	public void personCount(View view){
		personPop.showAtLocation(findViewById(R.id.main), Gravity.CENTER, 0, 0);
	}
	public void tableType(View view){
		// The label still holding its placeholder text means no count was chosen, so the type
		// popup stays closed.
		if("请选择".equals(tv_person_count.getText().toString())){
			showToast("请选择人数");
		}else{
			tablePop.showAtLocation(findViewById(R.id.main), Gravity.CENTER, 0, 0);
		}
		
	}
	public void getData(){
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("actionname", "ShopTableNum");
		params.put("shopid", shopid);
		// Table numbers are requested for the chosen type, so table must already be set by message
		// 292.
		params.put("tableid", table.getTableid());
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!ShopTableNum.action", params,
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							TableNumListEntity entity = new Gson().fromJson(t.toString(), TableNumListEntity.class);
							// The list is cleared before the code check, so a response without
							// code 200 leaves the list empty.
							tableList.clear();
							if (entity != null && entity.getCode().equals("200")) {
								tableList.addAll(entity.getObj());
								adapter.notifyDataSetChanged();
								// If the response lists, for example, three tables, the first
								// one's id and name become the default selection.
								if (tableList.size()>0) {
									tableId = tableList.get(0).getTablenumid();
									tv_content.setText(tableList.get(0).getTablenumname()+","+tv_person_count.getText()+"人");
								}
								
							}else{
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							// Parse or handling failures end here with a generic error toast.
							showToast("错误码：SYS0x10001");
						}

					}

				});
	}
	public void submitTable(View view){
		// Null or empty tableId means no table number is selected.
		if (TextUtils.isEmpty(tableId)) {
			showToast("请选择座位");
		}else{
			Intent intent = new Intent(this, OrderingActivity.class);
			intent.putExtra("tableId", tableId);
			intent.putExtra("tableName", tableName);
			intent.putExtra("type", 3);
			intent.putExtra("shopid", shopid);
			intent.putExtra("shopName", shopName);
			// The person count is passed as the label's text.
			intent.putExtra("personcount", tv_person_count.getText().toString());
			startActivity(intent);
		}
	}
}
