/*
 * Shows the start-page layout and nothing else; this class defines no navigation, timing or other
 * behaviour.
 */
package com.solreza.sunshinelife.activity;

import android.os.Bundle;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.util.BaseActivity;

public class StartPageActivity extends BaseActivity{
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_page);
	}

	
}
