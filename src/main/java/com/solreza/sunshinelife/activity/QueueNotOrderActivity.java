/*
 * Shows the ticket a user got after joining a queue and offers to start ordering. The shop name,
 * shop id, lineupid and a serialized QueueEntity are read from the Intent. The entity fills the
 * labels, and the button carries the shop data on to OrderingActivity.
 */
package com.solreza.sunshinelife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.QueueEntity;
import com.solreza.sunshinelife.util.BaseActivity;

public class QueueNotOrderActivity extends BaseActivity {
	
	private TextView titleName;
	private TextView tv_queue_id;
	private TextView tv_order_time;
	private TextView tv_info;
	private QueueEntity entity;
	private Button button1;//不现在点菜
	private String shopname;
	private String shopid;
	private String lineupid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queue_notorder);
		shopname=getIntent().getStringExtra("shopName");
		shopid=getIntent().getStringExtra("shopid");
		lineupid=getIntent().getStringExtra("lineupid");
		initView();
	}
	
	private void initView() {
		titleName = (TextView) findViewById(R.id.tv_title_name);
		tv_queue_id=(TextView) findViewById(R.id.tv_queue_id);
		tv_order_time=(TextView) findViewById(R.id.tv_order_time);
		tv_info=(TextView) findViewById(R.id.tv_info);
		// The "entity" extra must be present; its queue number, insert time, wait count and
		// estimate fill the labels.
		entity=(QueueEntity) getIntent().getSerializableExtra("entity");
		tv_queue_id.setText(entity.getLineupnum());
		tv_order_time.setText(entity.getInserttime());
		// For example, waitcount 3 and estimate 15 show "还需等待3桌，预计等待<15分钟" (wait 3 more tables,
		// estimated under 15 minutes).
		tv_info.setText("还需等待"+entity.getWaitcount()+"桌，预计等待<"+entity.getEstimate()+"分钟");
		button1=(Button) findViewById(R.id.button1);
		titleName.setText("排队");
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(QueueNotOrderActivity.this,OrderingActivity.class);
				intent.putExtra("shopName", shopname);
				intent.putExtra("shopid", shopid);
				// type 1 goes with the lineupid to OrderingActivity.
				intent.putExtra("type", 1);
				intent.putExtra("lineupid", lineupid);
				startActivity(intent);
				// finish() removes this screen, so Back from the ordering screen skips it.
				finish();
				
			}
		});
	}
}
