/*
 * Binds a list of CollectEntity shop records into rows that show the shop name, average spend per
 * person, type with distance, a remote image and a star rating. The constructor configures and
 * initialises the shared ImageLoader singleton with memory and disc caches, then builds the
 * display options that every row uses. getView inflates or recycles a row and hands the position
 * to a ViewHolder, whose build reads the entity through getItem and fills the views.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.CollectEntity;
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

/**
 * 本端商家的列表适配器
 *
 */
public class BusinessListAdapter extends BaseAdapter{

	/**
	 * Loader configuration, built once per adapter and passed to the global ImageLoader in the
	 * constructor.
	 */
	private ImageLoaderConfiguration config;
	/**
	 * Per-image options: a placeholder while loading, for an empty URI and on failure; caching in
	 * memory and on disc; RGB_565 decoding; and 20-pixel rounded corners.
	 */
	private DisplayImageOptions options;
	/**
	 * May be null, in which case getCount reports zero rows and getItem returns null.
	 */
	private List<CollectEntity> lst;
	private Context mContext;
	public BusinessListAdapter(Context context,List<CollectEntity> list){
		super();
		mContext = context;
		lst = list;
		// The disc cache lives in an imageloader/Cache folder taken from the app's own cache
		// directory.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context.getApplicationContext(), "imageloader/Cache");
		// 可以通过自己的ImageLoaderConfiguration来创建ImageLoader
		config = new ImageLoaderConfiguration.Builder(context)
				// 内存缓存图片的最大宽高 (单位为像素)
				.memoryCacheExtraOptions(480, 800)
				// 线程池内加载的数量
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 当同一个Uri获取不同大小的图片缓存到内存时,只缓存一个
				.denyCacheImageMultipleSizesInMemory()
				// 设置缓存的详细信息
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(50)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(context,
								5 * 1000, 30 * 1000)).writeDebugLogs().build();

		// ImageLoader is a process-wide singleton, so this configuration affects every other
		// caller of ImageLoader.getInstance().
		ImageLoader.getInstance().init(config);
		
		// 配置options
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_image)
		.showImageForEmptyUri(R.drawable.default_image)
		.showImageOnFail(R.drawable.default_image)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.resetViewBeforeLoading(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(20))
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
	}
	
	@Override
	public int getCount() {
		return lst!=null?lst.size():0;
	}

	@Override
	public CollectEntity getItem(int arg0) {
		return lst!=null?lst.get(arg0):null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// A recycled row reuses the holder stored in its tag, so only a fresh row is inflated and
		// searched with findViewById.
		ViewHolder holder = null;
		if(arg1 == null){
			arg1 = LayoutInflater.from(mContext).inflate(R.layout.item_business, null);
			holder = new ViewHolder(arg1);
			arg1.setTag(holder);
		}else{
			holder = (ViewHolder) arg1.getTag();
		}
		holder.build(arg0);
		return arg1;
	}
	
	class ViewHolder{
		
		TextView business_name_tv,business_xf_tv,business_info_tv;
		ImageView business_img;
		RatingBar business_star_rb;
		
		ViewHolder(View view){
			business_img = (ImageView) view.findViewById(R.id.business_img);
			business_name_tv = (TextView) view.findViewById(R.id.business_name_tv);
			business_xf_tv = (TextView) view.findViewById(R.id.business_xf_tv);
			business_info_tv = (TextView) view.findViewById(R.id.business_info_tv);
			business_star_rb = (RatingBar) view.findViewById(R.id.business_star_rb);
		}
		
		void build(int position){
			CollectEntity cEntity = getItem(position);
			if(cEntity != null){
				business_name_tv.setText(cEntity.getShop());
				business_xf_tv.setText("￥"+cEntity.getPersonaverage()+"/人");
				// An empty or null distance shows only the type name.
				if(TextUtils.isEmpty(cEntity.getJuli())){
					business_info_tv.setText(cEntity.getTypename());
				}else{
					// Distance is metres held as a string. Up to 1000 it is shown as given with an
					// m suffix. Above that it is divided by 1000 and truncated to whole
					// kilometres, so "2500" becomes 2 and is shown as "2km".
					if(Double.parseDouble(cEntity.getJuli())<=1000){
						business_info_tv.setText(cEntity.getTypename()+"  "+cEntity.getJuli()+"m");
					}else{
						int juli = (int) (Double.parseDouble(cEntity.getJuli())/1000);
						business_info_tv.setText(cEntity.getTypename()+"  "+juli+"km");
					}
					
					
				}
				
				// The options reset the view before loading, so a recycled row shows the
				// placeholder rather than the previous shop's image until this URL loads.
				ImageLoader.getInstance().displayImage(cEntity.getImg(), business_img, options);
				try {
					business_star_rb.setProgress(Integer.parseInt(cEntity.getStar()));
				} catch (Exception e) {
					// 星级无法解析时显示 0
					business_star_rb.setProgress(0);
				}
				
			}
		}
	}

}
