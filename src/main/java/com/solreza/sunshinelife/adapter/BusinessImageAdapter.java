/*
 * Pages through a shop's pictures in a ViewPager, creating one inflated view per BannerEntity and
 * loading its image by URL. A null list gives zero pages.
 */
package com.solreza.sunshinelife.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.activity.BusinessInfoActivity;
import com.solreza.sunshinelife.entity.BannerEntity;
import com.solreza.sunshinelife.util.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商家详情页顶部的图片轮播
 */
public class BusinessImageAdapter extends PagerAdapter {
	private List<BannerEntity> mList;
	private BusinessInfoActivity mContext;

	public BusinessImageAdapter(BusinessInfoActivity context, List<BannerEntity> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.gallery_image_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.gallery_image_item_image);
		ImageLoader.getInstance().displayImage(mList.get(position).getImg(), imageView,
				MyApplication.getInstance().getOptions());
		// The view is added to the container here because ViewPager only receives the returned
		// key.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removal is the only cleanup. A page is inflated again when it comes back into range.
		container.removeView((View) object);
	}
}
