/*
 * Draws the four-tab bottom bar for home, service, nearby and mine. Tapping a tab's layout calls
 * OnTabSelected with the matching FragmentFactory tag. That method asks the host
 * MainFragmentActivity to switchContent, then restyles all four tabs so only the chosen one has
 * its selected icon, orange label and visible background. initBottomBar sets the starting state
 * with home selected, and change marks the nearby tab without switching content. The host must be
 * a MainFragmentActivity, because onCreateView casts getActivity to it.
 */
package com.solreza.sunshinelife.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.activity.MainFragmentActivity;
import com.solreza.sunshinelife.util.BaseFragment;

import net.tsz.afinal.FinalHttp;

public class MainBottomFragment extends BaseFragment{
	/**
	 * Each tab has a clickable layout, an icon button, a background image and a label; init fills
	 * all four groups.
	 */
	RelativeLayout  mRLTabOneLayout,mRLTabTwoLayout, mRLTabThreeLayout, mRLTabFourLayout;
    ImageButton tab_one,tab_two,tab_three,tag_my;
    private MainFragmentActivity mActivity;
    ImageView tab_onebg,tab_twobg,tab_threebg,tab_fourbg;
    TextView tab_tv_one,tab_tv_two,tab_tv_three,tab_tv_four;

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private FinalHttp http;
	private Gson gson;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast throws ClassCastException under any other activity; the reference is kept for
		// the content switches in OnTabSelected.
		mActivity = ((MainFragmentActivity)getActivity());
		// Inflated with attachToRoot false, so the container's layout params apply and the
		// fragment manager adds the view itself.
		View mainView = inflater.inflate(R.layout.fragment_main_bottom, container, false);
		init(mainView);
		// Opens the private userInfo preferences with an editor; the HTTP client and parser are
		// created here as well.
		shared = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		http = new FinalHttp();
		gson = new Gson();
		return mainView;
	}

	@TargetApi(11)
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The instance is kept across configuration changes, but onCreateView still runs again and
		// reassigns mActivity and every view field.
		setRetainInstance(true);
	}

    /**
     * Binds each tab's views and click listener, sets the four labels, then applies the starting
     * selection. The views must be bound before initBottomBar touches them.
     */
    void init(View mainView) {
		// tab one
		mRLTabOneLayout = (RelativeLayout) mainView.findViewById(R.id.rl_tabone_layout);
		tab_one = (ImageButton) mainView.findViewById(R.id.toolbar_tabone);
		tab_tv_one = (TextView) mainView.findViewById(R.id.toolbar_tv_tabone);
		tab_onebg=(ImageView)mainView.findViewById(R.id.toolbar_tabonebg);
		mRLTabOneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnTabSelected(FragmentFactory.TAG_HOME,true);
			}
		});
		// tab two
		mRLTabTwoLayout = (RelativeLayout) mainView.findViewById(R.id.rl_tabtwo_layout);
		tab_two = (ImageButton) mainView.findViewById(R.id.toolbar_tabtwo);
		tab_tv_two=(TextView) mainView.findViewById(R.id.toolbar_tv_tabtwo);
		tab_twobg=(ImageView)mainView.findViewById(R.id.toolbar_tabtwobg);
		mRLTabTwoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnTabSelected(FragmentFactory.TAG_SERVICE, true);
			}
		});
		// tab three
		mRLTabThreeLayout = (RelativeLayout) mainView.findViewById(R.id.rl_tabthree_layout);
		tab_three = (ImageButton) mainView.findViewById(R.id.toolbar_tabthree);
		tab_tv_three=(TextView) mainView.findViewById(R.id.toolbar_tv_tabthree);
		tab_threebg=(ImageView)mainView.findViewById(R.id.toolbar_tabthreebg);
		mRLTabThreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnTabSelected(FragmentFactory.TAG_NEAR, true);
			}
		});
		// tab four
		mRLTabFourLayout = (RelativeLayout) mainView.findViewById(R.id.rl_tabfour_layout);
		tag_my = (ImageButton) mainView.findViewById(R.id.toolbar_tabfour);
		tab_tv_four = (TextView) mainView.findViewById(R.id.toolbar_tv_tabfour);
		tab_fourbg=(ImageView)mainView.findViewById(R.id.toolbar_tabfourbg);
		mRLTabFourLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnTabSelected(FragmentFactory.TAG_MY, true);
			}
		});
		tab_tv_one.setText("首页");
		tab_tv_two.setText("服务");
		tab_tv_three.setText("附近");
		tab_tv_four.setText("我的");
		initBottomBar();
    }
    
    /**
     * Starting look with home selected, the same as the home branch of OnTabSelected but without
     * calling switchContent.
     */
    private void initBottomBar(){
    	tab_one.setImageResource(R.drawable.icon_1_selected);
		tab_two.setImageResource(R.drawable.icon_2);
		tab_three.setImageResource(R.drawable.icon_3);
		tag_my.setImageResource(R.drawable.icon_4);
		// Selected labels use opaque orange 0xffff6600 and unselected ones opaque grey 0xff999999;
		// the leading ff byte is full alpha.
		tab_tv_one.setTextColor(0xffff6600);
		tab_tv_two.setTextColor(0xff999999);
		tab_tv_three.setTextColor(0xff999999);
		tab_tv_four.setTextColor(0xff999999);
		tab_onebg.setVisibility(View.VISIBLE);
		tab_twobg.setVisibility(View.INVISIBLE);
		tab_threebg.setVisibility(View.INVISIBLE);
		tab_fourbg.setVisibility(View.INVISIBLE);
    }
    
    @SuppressLint("NewApi")
	public void OnTabSelected(String tabName,boolean isShow) {
        if (tabName.equals(FragmentFactory.TAG_HOME)) {
        	// Each branch switches content and sets all twelve icon, background and label
        	// properties, so after a call exactly one tab appears selected.
        	mActivity.switchContent(tabName);
			tab_one.setImageResource(R.drawable.icon_1_selected);
			tab_two.setImageResource(R.drawable.icon_2);
			tab_three.setImageResource(R.drawable.icon_3);
			tag_my.setImageResource(R.drawable.icon_4);
			tab_onebg.setVisibility(View.VISIBLE);
			tab_twobg.setVisibility(View.INVISIBLE);
			tab_threebg.setVisibility(View.INVISIBLE);
			tab_fourbg.setVisibility(View.INVISIBLE);
			tab_tv_one.setTextColor(0xffff6600);
			tab_tv_two.setTextColor(0xff999999);
			tab_tv_three.setTextColor(0xff999999);
			tab_tv_four.setTextColor(0xff999999);
        	
        } else if(tabName.equals(FragmentFactory.TAG_SERVICE)) {
        	tab_one.setImageResource(R.drawable.icon_1);
			tab_two.setImageResource(R.drawable.icon_2_selected);
			tab_three.setImageResource(R.drawable.icon_3);
			tag_my.setImageResource(R.drawable.icon_4);
			tab_onebg.setVisibility(View.INVISIBLE);
			tab_twobg.setVisibility(View.VISIBLE);
			tab_threebg.setVisibility(View.INVISIBLE);
			tab_fourbg.setVisibility(View.INVISIBLE);
        	// For the service tab the content switch comes after the icons change rather than
        	// before; the end state is the same.
        	mActivity.switchContent(FragmentFactory.TAG_SERVICE);
        	tab_tv_one.setTextColor(0xff999999);
			tab_tv_two.setTextColor(0xffff6600);
			tab_tv_three.setTextColor(0xff999999);
			tab_tv_four.setTextColor(0xff999999);
        } else if(tabName.equals(FragmentFactory.TAG_NEAR)) {//附近
        	mActivity.switchContent(tabName);
			tab_one.setImageResource(R.drawable.icon_1);
			tab_two.setImageResource(R.drawable.icon_2);
			tab_three.setImageResource(R.drawable.icon_3_selected);
			tag_my.setImageResource(R.drawable.icon_4);
			tab_onebg.setVisibility(View.INVISIBLE);
			tab_twobg.setVisibility(View.INVISIBLE);
			tab_threebg.setVisibility(View.VISIBLE);
			tab_fourbg.setVisibility(View.INVISIBLE);
			tab_tv_one.setTextColor(0xff999999);
			tab_tv_two.setTextColor(0xff999999);
			tab_tv_three.setTextColor(0xffff6600);
			tab_tv_four.setTextColor(0xff999999);
        	
        } else if(tabName.equals(FragmentFactory.TAG_MY)) {//我的
        	mActivity.switchContent(tabName);
			tab_one.setImageResource(R.drawable.icon_1);
			tab_two.setImageResource(R.drawable.icon_2);
			tab_three.setImageResource(R.drawable.icon_3);
			tag_my.setImageResource(R.drawable.icon_4_selected);
			tab_tv_one.setTextColor(0xff999999);
			tab_tv_two.setTextColor(0xff999999);
			tab_tv_three.setTextColor(0xff999999);
			tab_tv_four.setTextColor(0xffff6600);
			tab_onebg.setVisibility(View.INVISIBLE);
			tab_twobg.setVisibility(View.INVISIBLE);
			tab_threebg.setVisibility(View.INVISIBLE);
			tab_fourbg.setVisibility(View.VISIBLE);
			
        }

    }
    
    /**
     * Marks the nearby tab as selected without calling switchContent, so only the bar changes.
     * Unlike in OnTabSelected, the unselected labels turn black 0xff000000 instead of grey.
     */
    public void change(){
    	tab_one.setImageResource(R.drawable.icon_1);
		tab_two.setImageResource(R.drawable.icon_2);
		tab_three.setImageResource(R.drawable.icon_3_selected);
		tag_my.setImageResource(R.drawable.icon_4);
		tab_tv_one.setTextColor(0xff000000);
		tab_tv_two.setTextColor(0xff000000);
		tab_tv_three.setTextColor(0xffff6600);
		tab_tv_four.setTextColor(0xff000000);
		tab_onebg.setVisibility(View.INVISIBLE);
		tab_twobg.setVisibility(View.INVISIBLE);
		tab_threebg.setVisibility(View.VISIBLE);
		tab_fourbg.setVisibility(View.INVISIBLE);
    }


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to the superclass; no result is handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onResume() {
		// Nothing is refreshed on resume, so the tab styling stays as it was last set.
		super.onResume();
	}

}
