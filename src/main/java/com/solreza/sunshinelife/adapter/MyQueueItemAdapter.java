/*
 * Shows the user's queue entries as list rows, each with shop name, time, queue number, wait text
 * and up to two nested order lists (batched and unbatched), each filled by its own
 * OrderItemAdapter. The constructor also configures the process-wide ImageLoader singleton and
 * rounded-corner display options. Each row's cancel button either posts a cancel request at once
 * or opens the CancleQueuePopWin with the shop phone and line-up id, depending on which order
 * lists are non-empty. A successful cancel sends an empty message to the Handler passed in by the
 * owner. The owner is expected to refresh the queue when that message arrives.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.activity.MyQueueActivity;
import com.solreza.sunshinelife.activity.OrderingActivity;
import com.solreza.sunshinelife.entity.MyAppiontmentEntity;
import com.solreza.sunshinelife.entity.ResultListEntity;
import com.solreza.sunshinelife.popup.CancleQueuePopWin;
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

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyQueueItemAdapter extends BaseAdapter {

	private Context context;

	private List<MyAppiontmentEntity> list;

	private CancleQueuePopWin pop_cancle;

	private Handler handler;

	public MyQueueItemAdapter(Context context, List<MyAppiontmentEntity> list,
			Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.handler = handler;
		// onClickListener is a field initializer, so it has already run by this point and the
		// popup receives a non-null listener.
		pop_cancle = new CancleQueuePopWin(context, onClickListener);
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				context.getApplicationContext(), "imageloader/Cache");

		// Caps decoded images at 480x800 in memory and uses a 2 MB frequency-limited memory cache.
		// Downloads use a 5 s connect and 30 s read timeout, and the LIFO order loads the most
		// recently requested images first.
		config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(50)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		// The default image is shown while loading, for an empty URI and on failure. RGB_565
		// halves bitmap memory compared with ARGB_8888, and the displayer rounds corners with a
		// radius of 20.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_image)
				// 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.default_image)
				// image连接地址为空时
				.showImageOnFail(R.drawable.default_image)
				// image加载失败
				.cacheInMemory(true)
				// 加载图片时会在内存中加载缓存
				.cacheOnDisc(true)
				// 加载图片时会在磁盘中加载缓存
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(20))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	}

	private ImageLoaderConfiguration config;

	private DisplayImageOptions options;

	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
		return list != null ? list.size() : 0;
	}

	@Override
	public MyAppiontmentEntity getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_myqueue, null);

			holder = new ViewHolder(convertView);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// Every field and visibility is set again on each bind because a recycled row still holds
		// the previous entry's state.
		holder.build(position);

		return convertView;
	}

	class ViewHolder {

		private TextView tv_business_name;

		private TextView tv_business_time;

		private TextView tv_queueNum;

		private TextView tv_wait_time;
		
		private TextView tv_eatimate;

		private LinearLayout line_batch;

		private LinearLayout line_unbatch;
		
		private MyListView mlv_batch;
		
		private MyListView mlv_unbatch;
		
		private Button btn_cancle_queue;
		
		private Button btn_ordering;
		
	

		ViewHolder(View convertView) {

			tv_business_name = (TextView) convertView
					.findViewById(R.id.tv_business_name);

			tv_business_time = (TextView) convertView
					.findViewById(R.id.tv_business_time);

			tv_queueNum = (TextView) convertView.findViewById(R.id.tv_queueNum);

			tv_wait_time = (TextView) convertView
					.findViewById(R.id.tv_wait_time);
			
			tv_eatimate = (TextView) convertView
					.findViewById(R.id.tv_eatimate);
			
			line_batch = (LinearLayout) convertView.findViewById(R.id.line_batch);
			
			line_unbatch = (LinearLayout) convertView.findViewById(R.id.line_unbatch);
			
			mlv_batch = (MyListView) convertView.findViewById(R.id.mlv_batch);
			
			mlv_unbatch = (MyListView) convertView.findViewById(R.id.mlv_unbatch);
			
			btn_cancle_queue =  (Button) convertView.findViewById(R.id.btn_cancle_queue);
			
			btn_ordering = (Button) convertView.findViewById(R.id.btn_ordering);
			

		}

		void build(final int position) {

			// The entity is final so that both click listeners below can capture it.
			final MyAppiontmentEntity entity = getItem(position);

			if (entity != null) {

				tv_business_name.setText(entity.getShopname());

				tv_business_time.setText(entity.getInserttime());

				tv_queueNum.setText(entity.getLineupnum());

				tv_wait_time.setText("已等待" + entity.getTime() + "分钟");

				tv_eatimate.setText("还需等待" + entity.getWaitcount()+"桌,预计等待<" + entity.getEstimate()+"分");
				
				// A null or empty list hides its section. Otherwise a new OrderItemAdapter is
				// attached on every bind, so the nested list always shows this entry's items.
				if(entity.getBatchnumlist()==null||entity.getBatchnumlist().size()<=0){
					line_batch.setVisibility(View.GONE);	
				}else{
					line_batch.setVisibility(View.VISIBLE);
					OrderItemAdapter adapter = new OrderItemAdapter(context, entity.getBatchnumlist());
					mlv_batch.setAdapter(adapter);
				}
				if(entity.getUnbatchnumlist()==null||entity.getUnbatchnumlist().size()<=0){
					line_unbatch.setVisibility(View.GONE);
				}else{
					line_unbatch.setVisibility(View.VISIBLE);
					OrderItemAdapter adapter = new OrderItemAdapter(context, entity.getUnbatchnumlist());
					mlv_unbatch.setAdapter(adapter);
				}
				
				// The ordering button is visible only when both order lists are null or empty. For
				// example, an empty batched list plus a null unbatched list gives VISIBLE, while a
				// single batched item hides it.
				if((entity.getBatchnumlist()!=null&&entity.getBatchnumlist().size()>0)||(entity.getUnbatchnumlist()!=null&&entity.getUnbatchnumlist().size()>0)){
					btn_ordering.setVisibility(View.GONE);
				}else{
					btn_ordering.setVisibility(View.VISIBLE);
				}
				

				// The listeners are replaced on each bind so that a recycled button acts on the
				// current entity, not the one it was first bound to.
				btn_ordering.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent=new Intent(context, OrderingActivity.class);
						
						// OrderingActivity receives type 1 along with the line-up id, shop id and
						// shop name of this row.
						intent.putExtra("type", 1);
						
						intent.putExtra("lineupid", entity.getLineupid());
						
						intent.putExtra("shopid", entity.getShopid());
						
						intent.putExtra("shopName", entity.getShopname());
						
						context.startActivity(intent);
						
					}
				});
				
				btn_cancle_queue.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// If there are unbatched orders, the entry is cancelled directly, even
						// when batched orders also exist. If only batched orders exist, the popup
						// is shown instead. If there are no orders, the entry is cancelled
						// directly.
						if((entity.getUnbatchnumlist()!=null&&entity.getUnbatchnumlist().size()!=0)||(entity.getBatchnumlist()!=null&&entity.getBatchnumlist().size()!=0)){
							
							if(entity.getUnbatchnumlist()!=null&&entity.getUnbatchnumlist().size()!=0){
								
								cancelLineUp(entity.getLineupid());
								
							}else if(entity.getBatchnumlist()!=null&&entity.getBatchnumlist().size()!=0){
								
								pop_cancle.setPhoneNo(entity.getTel());
								
								pop_cancle.setBookingId(entity.getLineupid());
								
								if(!pop_cancle.isShowing()){
									// The context is cast to MyQueueActivity and must be an
									// instance of it to supply the R.id.main anchor. The isShowing
									// check stops the popup from being shown a second time.
									pop_cancle.showAtLocation(((MyQueueActivity)context).findViewById(R.id.main),
											Gravity.CENTER, 0, 0);
								}
							}
						}else{
							cancelLineUp(entity.getLineupid());
						}
					}
				});
			}

		}

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the popup's call-phone button is handled, and clicks from any other view id are
			// ignored.
			if (v.getId() == R.id.btn_call_phone)
				pop_cancle.callPhone();
		}

	};

	/**
	 * Posts form fields actionname=LineUpCancel and the line-up id as UTF-8. The response is
	 * handled asynchronously in the callback below.
	 */
	private void cancelLineUp(String lineupid) {

		FinalHttp http = new FinalHttp();
		http.configCharset("utf-8");
		AjaxParams params = new AjaxParams();
		params.put("actionname", "LineUpCancel");
		params.put("lineupid", lineupid);
		
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!LineUpCancel.action", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,

					String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(context, "连接网络失败，请重试。", 400).show();

					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);

						Gson gson = new Gson();

						try {
							// The response is parsed as a ResultListEntity, and a code of "200"
							// counts as success. Success notifies the owner with message 2457,
							// which the owner's Handler must recognise.
							ResultListEntity entity = gson.fromJson(
									t.toString(), ResultListEntity.class);
						
							if(entity!=null&&entity.getCode().equals("200")){
								Toast.makeText(context, "取消订单成功",
										400).show();
								handler.sendEmptyMessage(2457);
							}else{
								// Any non-"200" code shows the server's message. A null entity or
								// a null code throws here, and the catch below reports it instead.
								Toast.makeText(context, entity.getMessage(),
										400).show();
							}

						} catch (Exception e) {
							
							// Any parse failure or null value while reading the result ends up
							// here with a fixed error-code toast.
							Toast.makeText(context, "错误码：SYS0x10001",
									400).show();

						}
						
					}

				});
	}
}
