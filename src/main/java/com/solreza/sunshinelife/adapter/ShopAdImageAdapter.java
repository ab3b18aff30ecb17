/*
 * Pages a banner carousel, one page per BannerEntity, each an inflated image view whose picture is
 * loaded with the application's shared display options. Tapping a banner whose type is "2" opens
 * its URL in a web view, any other non-null type opens the shop details for its shop id, and a
 * null type does nothing. Created pages are kept in mAdView alongside the container and dropped
 * when the pager destroys them.
 */
package com.solreza.sunshinelife.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.activity.BusinessInfoActivity;
import com.solreza.sunshinelife.activity.WebViewActivity;
import com.solreza.sunshinelife.entity.BannerEntity;
import com.solreza.sunshinelife.util.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopAdImageAdapter extends PagerAdapter {
	private List<BannerEntity> mAdList = new ArrayList<BannerEntity>();
	private ArrayList<View> mAdView = new ArrayList<View>();
	private Activity mContext;

	public ShopAdImageAdapter(Activity context, List<BannerEntity> adList) {
		mContext = context;
		mAdList = adList;
		
	}

	public int getCount() {
		return (mAdList == null) ? 0 : mAdList.size();
	}

	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself as the key, so identity comparison is
		// enough.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		final BannerEntity entity = mAdList.get(position);
		String imageurl = entity.getImg();
		
		View adimageLinearLayout = LayoutInflater.from(mContext).inflate(
				R.layout.gallery_image_item, null);
		ImageView imageView = (ImageView) adimageLinearLayout
				.findViewById(R.id.gallery_image_item_image);
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**不是2的话，就是商家*/
				if(entity != null && entity.getType() != null && !"2".equals(entity.getType())){
					Intent intent = new Intent(mContext, BusinessInfoActivity.class);
					intent.putExtra("shopid", entity.getShopid());
					mContext.startActivity(intent);
				}else if(entity != null &&entity.getType() != null && "2".equals(entity.getType())){
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra("url", entity.getUrl());
					mContext.startActivity(intent);
				}
			}
		});

		ImageLoader.getInstance().displayImage(imageurl, imageView,
				MyApplication.getInstance().getOptions());
		

		// Every created page is kept in mAdView until the pager lets it go.
		mAdView.add(adimageLinearLayout);
		container.addView(adimageLinearLayout);
		return adimageLinearLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page from both the container and mAdView, undoing what instantiateItem
		// added.
		container.removeView((View) object);
		mAdView.remove(object);
	}

}
