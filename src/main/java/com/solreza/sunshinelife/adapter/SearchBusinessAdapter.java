/*
 * Backs a list of search results, one row per SearchEntity, each showing shop name, spend per
 * person, type with distance, queue count and a rounded image loaded through Universal Image
 * Loader. The constructor configures the shared ImageLoader singleton and builds the display
 * options every row reuses. getView inflates or recycles a row and hands it to ViewHolder.build,
 * which fills the fields and wires the queue and appointment buttons. The row click itself opens
 * shop details only while flag is true, and the type given at construction decides whether a row
 * also gets a dish list.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.activity.AppointmentActivity;
import com.solreza.sunshinelife.activity.BusinessInfoActivity;
import com.solreza.sunshinelife.activity.LoginActivity;
import com.solreza.sunshinelife.activity.QueueActivity;
import com.solreza.sunshinelife.entity.SearchEntity;
import com.solreza.sunshinelife.util.MyApplication;
import com.solreza.sunshinelife.view.MyListView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.List;

public class SearchBusinessAdapter extends BaseAdapter {

	/**为true时点击条目跳转到商家详情*/
	private boolean flag = false;
	
	private List<SearchEntity> lst;
	private Context mContext;
	private DisplayImageOptions options;
	private ImageLoaderConfiguration config;
	/**
	 * When 0, build also fills the nested dish list of each row; other values leave that list as
	 * it is.
	 */
	private int type;
	
	public SearchBusinessAdapter(Context mContext, List<SearchEntity> lst, int type, boolean flag) {
		super();
		this.mContext = mContext;
		this.lst = lst;
		this.type = type;
		this.flag = flag;
		
		// The disk cache directory lives under the app's own cache area and backs the
		// UnlimitedDiscCache set below.
		File cacheDir = StorageUtils.getOwnCacheDirectory(mContext.getApplicationContext(), "imageloader/Cache");
		config = new ImageLoaderConfiguration.Builder(mContext)
		.memoryCacheExtraOptions(480, 800) // max width, max height
		.threadPoolSize(3)//线程池内线程的数量
		.threadPriority(Thread.NORM_PRIORITY - 2) // 当前线程的优先级
		.denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2*1024 * 1024)) // You can pass your own memory cache implementation你可以通过自己的内存缓存实现
		.memoryCacheSize(2 * 1024 * 1024) // 内存缓存的最大值
		.discCacheSize(50 * 1024 * 1024) // SD卡缓存的最大值
		.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)// 将保存的时候的URI名称用MD5加密
		.discCacheFileCount(50) // 缓存的文件数量
		.discCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.imageDownloader(new BaseImageDownloader(mContext, 5 * 1000, 30 * 1000)) // connectTimeout(5 s), readTimeout(30 s)
		.writeDebugLogs() // Remove for release app
		.build();
		
		// The loader is a process-wide singleton, so this configuration applies to every
		// ImageLoader user, not just this adapter.
		ImageLoader.getInstance().init(config);
		
		// Every image state (loading, empty URI, failure) shows the same default drawable; RGB_565
		// uses half the per-pixel memory of ARGB_8888, and the displayer rounds corners with a 20
		// pixel radius.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_image)
		.showImageForEmptyUri(R.drawable.default_image)
		.showImageOnFail(R.drawable.default_image)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.resetViewBeforeLoading(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(20))
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}
	
	public boolean isFlag() {
		return flag;
	}


	public void setFlag(boolean flag) {
		this.flag = flag;
	}


	@Override
	public int getCount() {
		// A null list behaves as empty, so the list view shows no rows instead of failing.
		return lst != null ? lst.size() : 0;
	}

	@Override
	public SearchEntity getItem(int position) {
		return lst != null ? lst.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A recycled row already carries its ViewHolder in its tag, so view lookups happen once
		// per inflated row.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_business, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Fields and button listeners are rebound on every call because a recycled row still holds
		// the previous position's data.
		holder.build(position);
		final SearchEntity entity = getItem(position);
		
		// entity is final so the click listener can capture the item bound at this position.
		if(flag){
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, BusinessInfoActivity.class);
					intent.putExtra("shopid", entity.getShopid());
					mContext.startActivity(intent);
				}
			});
		}else{
			// An empty listener replaces any shop-details listener left on a recycled row from
			// when flag was true, so the row click does nothing.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		return convertView;
	}


	/**
	 * Caches a row's child views; build reads the adapter's list, mContext, options and type
	 * through the enclosing instance.
	 */
	class ViewHolder{
		ImageView business_img;		//商家图片
		TextView business_name_tv;	//商家名称
		TextView business_xf_tv;	//人均消费
		TextView business_info_tv;	//商家类型和距离
		TextView tv_paidui_count;	//排队人数
		Button btn_queue;			//排队按钮
		Button btn_appointment;		//预约按钮
		MyListView myListView;		//菜品列表
		
		ViewHolder(View view){
			business_img = (ImageView) view.findViewById(R.id.business_img);
			business_name_tv = (TextView) view.findViewById(R.id.business_name_tv);
			business_xf_tv = (TextView) view.findViewById(R.id.business_xf_tv);
			business_info_tv = (TextView) view.findViewById(R.id.business_info_tv);
			tv_paidui_count = (TextView) view.findViewById(R.id.tv_paidui_count);
			myListView = (MyListView) view.findViewById(R.id.myListView);
			btn_queue = (Button) view.findViewById(R.id.btn_queue);
			btn_appointment = (Button) view.findViewById(R.id.btn_appointment);
		}
		
		/**
		 * Fills a recycled row from the item at position; an empty value clears its field, and
		 * the queue count shows "0".
		 */
		void build(int position){
			final SearchEntity entity = getItem(position);
			if(entity !=null){
				business_name_tv.setText(entity.getShop());
				/**人均消费*/
				if(!TextUtils.isEmpty(entity.getPersonaverage())){
					business_xf_tv.setText("￥"+entity.getPersonaverage()+"/人");
				}else{
					business_xf_tv.setText("");
				}
				/**距离 + 类型*/
				if(TextUtils.isEmpty(entity.getJuli())){
					business_info_tv.setText(entity.getTypename());
				}else{
					// Distance is read as metres: "850" shows as "Type  850m", while "2500" gives
					// 2500/1000 = 2.5, which the int cast truncates to "2km".
					if(Double.parseDouble(entity.getJuli())<=1000){
						business_info_tv.setText(entity.getTypename()+"  "+entity.getJuli()+"m");
					}else{
						int km = (int) (Double.parseDouble(entity.getJuli())/1000);
						business_info_tv.setText(entity.getTypename()+"  "+km+"km");
					}
				}
				// Loads asynchronously; with resetViewBeforeLoading the recycled image view is
				// cleared first so the previous shop's picture does not linger.
				ImageLoader.getInstance().displayImage(entity.getImg(), business_img, options);
				if(!TextUtils.isEmpty(entity.getTablenum())){
					tv_paidui_count.setText(entity.getTablenum());
				}else{
					tv_paidui_count.setText("0");
				}
				// Clearing the adapter when a shop has no dishes stops a recycled row from showing
				// another shop's menu.
				if(type == 0){
					if(entity.getVegetablemenu() != null && entity.getVegetablemenu().size()>0){
						FoodAdapter adapter = new FoodAdapter(mContext, entity.getVegetablemenu());
						myListView.setAdapter(adapter);
					}else{
						myListView.setAdapter(null);
					}
				}
			}
			// The listener captures this position's entity and passes its id and name to the queue
			// screen.
			btn_queue.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					/**排队*/
					Intent intent = new Intent(mContext, QueueActivity.class);
					intent.putExtra("shopid", entity.getShopid());
					intent.putExtra("shopname", entity.getShop());
					mContext.startActivity(intent);
				}
			});
			btn_appointment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					/**预约*/
					if (MyApplication.getInstance().isLogin()) {
						Intent intent = new Intent(mContext, AppointmentActivity.class);
						intent.putExtra("shopid", entity.getShopid());
						intent.putExtra("shopname", entity.getShop());
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);
					}
				}
			});
		}
	}
}
