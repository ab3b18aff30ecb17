/*
 * Shows a shop's title and address from Intent extras and passes the address to a maps app when
 * openMap is called.
 */
package com.solreza.sunshinelife.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.util.BaseActivity;

/**
 * 商家位置：显示地址，交给手机上的地图应用定位
 */
public class MapActivity extends BaseActivity {
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		address = getIntent().getStringExtra("address");
		((TextView) findViewById(R.id.tv_title_name)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tv_map_address)).setText(address);
	}

	/** 用地图应用打开地址 */
	public void openMap(View view) {
		// geo:0,0 with q= makes the maps app search for the text. Uri.encode escapes spaces and
		// Chinese characters so the whole address stays one query value.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
		startActivity(intent);
	}
}
