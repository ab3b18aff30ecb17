/*
 * A queue screen that only sets its layout and the title "排队" (queue); it reads no Intent data and
 * sends no requests.
 */
package com.solreza.sunshinelife.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.util.BaseActivity;

public class QueueOrderActivity extends BaseActivity {

	private TextView titleName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queue_order);
		initView();
	}
	
	private void initView() {
		titleName = (TextView) findViewById(R.id.tv_title_name);
		titleName.setText("排队");
	}
}
