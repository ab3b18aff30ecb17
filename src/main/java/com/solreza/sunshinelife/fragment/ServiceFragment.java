/*
 * Loads a list of service shops from a remote endpoint, shows one shop in a main panel, and lets
 * the user switch between shops and start an ordering, phone-payment or service-call flow.
 * onCreateView runs initView, which builds the image loader, views and button listeners, and then
 * getData, which posts the request. The success callback passes the shop list through the Handler,
 * which fills the four side tabs and draws index 0 with setValue. sList and current are the state
 * all of these share: each action button reads sList.get(current) and posts a follow-up request
 * whose success opens another activity.
 */
package com.solreza.sunshinelife.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.activity.CallActivity;
import com.solreza.sunshinelife.activity.LoginActivity;
import com.solreza.sunshinelife.activity.MyOrderInfoActivity;
import com.solreza.sunshinelife.activity.SureTableActivity;
import com.solreza.sunshinelife.entity.OrderInfoEntity;
import com.solreza.sunshinelife.entity.OrderInfoListEntity;
import com.solreza.sunshinelife.entity.ServiceEntity;
import com.solreza.sunshinelife.entity.ServiceListEntity;
import com.solreza.sunshinelife.util.BaseFragment;
import com.solreza.sunshinelife.util.MyApplication;
import com.solreza.sunshinelife.view.MyProgressDialog;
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

public class ServiceFragment extends BaseFragment{
	

	private ImageView business_img,business_wifi;
	private TextView tv_business_name,tv_personaverage,
	tv_business_info,tv_shop_4,tv_shop_3,tv_shop_2,tv_shop_1;
	private RatingBar rb_star;
	
	private DisplayImageOptions options;
	private MyProgressDialog mPro;
	Gson gson=new Gson();
	FinalHttp http=new FinalHttp();
	private ImageLoaderConfiguration config;
	private String orderid;
	/**
	 * Shop list from the latest ServiceIndex response. It is null until the first handler message
	 * arrives and is replaced on every later one, so each reader checks it for null and for size
	 * against current.
	 */
	private List<ServiceEntity> sList;
	/**
	 * Index in sList of the shop drawn in the main panel. It starts at 0 and only the tab click
	 * listeners change it.
	 */
	private int current=0;
	/**
	 * The Handler is created as a field, so it binds to the thread that constructs the fragment,
	 * and the view updates run there rather than inside the HTTP callback.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Only message code 291 is handled, and getData sends exactly that code with the shop
			// list as obj.
			if (msg.what==291) {
				 sList=(List<ServiceEntity>)msg.obj;
				 if (sList!=null&&sList.size()>0) {
					 // Tab 4 shows sList[4], tab 3 shows sList[3], and so on down to tab 1, which
					 // shows sList[1]; index 0 belongs to the main panel. A tab whose index is
					 // past the list end gets placeholder text and no new listener. For example, a
					 // list of 3 shops fills tabs 1 and 2, and tabs 3 and 4 get the placeholder.
					 if (sList.size()>=5) {
						 tv_shop_4.setText(sList.get(4).getShop());
						 tv_shop_4.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// A click swaps the tab with the main panel. It finds the first
								// index i whose shop name equals the tab's text, writes the shown
								// shop's name into the tab, makes i current and redraws. For
								// example, with current 0 and tab 1 showing sList[1], the tab then
								// shows sList[0] and current becomes 1. Matching is by name, so
								// when names repeat the lowest matching index wins.
								for (int i = 0; i < sList.size(); i++) {
									if (tv_shop_4.getText().equals(sList.get(i).getShop())) {
										tv_shop_4.setText(sList.get(current).getShop());
										current=i;
										setValue(current);
										break;
									}
								}
							}
						});
					 } else {
						 tv_shop_4.setText("附近没有商铺");
					}
					 if (sList.size()>=4) {
						 tv_shop_3.setText(sList.get(3).getShop());
						 tv_shop_3.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									for (int i = 0; i < sList.size(); i++) {
										if (tv_shop_3.getText().equals(sList.get(i).getShop())) {
											tv_shop_3.setText(sList.get(current).getShop());
											current=i;
											setValue(current);
											break;
										}
									}
								}
							});
					} else {
						 tv_shop_3.setText("附近没有商铺");
					}
					 if (sList.size()>=3) {
						 tv_shop_2.setText(sList.get(2).getShop());
						 tv_shop_2.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									for (int i = 0; i < sList.size(); i++) {
										if (tv_shop_2.getText().equals(sList.get(i).getShop())) {
											tv_shop_2.setText(sList.get(current).getShop());
											current=i;
											setValue(current);
											break;
										}
									}
								}
							});
					} else {
						 tv_shop_2.setText("附近没有商铺");
					}
					 if (sList.size()>=2) {
						 tv_shop_1.setText(sList.get(1).getShop());
						 tv_shop_1.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									for (int i = 0; i < sList.size(); i++) {
										if (tv_shop_1.getText().equals(sList.get(i).getShop())) {
											tv_shop_1.setText(sList.get(current).getShop());
											current=i;
											setValue(current);
											break;
										}
									}
								}
							});
					} else {
						 tv_shop_1.setText("附近没有商铺");
					}
					
				}
					// This runs even when the list is null or empty; setValue's own guard then
					// leaves the panel unchanged.
					setValue(0);
			}
		};
	}; 
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView=inflater.inflate(R.layout.fragment_service, null);
		// initView must run before getData so that the views and the image options exist before
		// any response can reach the Handler.
		initView(mainView);
		getData();
		return mainView;
	}
	/**
	 * 给控件赋值
	 * @param position
	 */
	private void setValue(int position){
		// Does nothing when the list is missing or position is past its end.
		if (sList!=null&&position<sList.size()) {
			ImageLoader.getInstance().displayImage(sList.get(position).getImg(),business_img,options);
			tv_business_name.setText(sList.get(position).getShop());
			// Integer.parseInt has no fallback here, so the star field must be an integer string;
			// the parsed value sets the bar's progress directly.
			rb_star.setProgress(Integer.parseInt(sList.get(position).getStar()));
			tv_personaverage.setText("￥"+sList.get(position).getPersonaverage()+"元");
			
			// An empty distance shows only the type name. A distance up to 1000 is appended as its
			// raw string with "m", for example "800" gives "800m". A larger one is divided by 1000
			// and cut to a whole number of km, for example "1500" gives 1.5 and then "1km".
			if (TextUtils.isEmpty(sList.get(position).getJuli())) {
				tv_business_info.setText(sList.get(position).getTypename());
			} else {
				if(Double.parseDouble(sList.get(position).getJuli())<=1000){
					tv_business_info.setText(sList.get(position).getTypename()+"  "+sList.get(position).getJuli()+"m");
					
				}else{
					int juli=(int) (Double.parseDouble(sList.get(position).getJuli())/1000.0);
					
					tv_business_info.setText(sList.get(position).getTypename()+"  "+juli+"km");
				}	
			}
			// Only the exact string "1" shows the wifi icon. Null or any other value hides it.
			if("1".equals(sList.get(position).getIswifi())){
				business_wifi.setVisibility(View.VISIBLE);
			}else{
				business_wifi.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Configures the shared ImageLoader singleton and the display options, binds the views, and
	 * attaches the three action buttons.
	 */
	private void initView(View mainView){
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getActivity().getApplicationContext(), "imageloader/Cache");
		// Sets a 2 MB frequency-limited memory cache and an unlimited disc cache under the app's
		// own cache directory with MD5 file names. LIFO order makes the most recently requested
		// image load first. The downloader uses a 5 s connect timeout and a 30 s read timeout.
		config = new ImageLoaderConfiguration.Builder(getActivity())
				.memoryCacheExtraOptions(480, 800).threadPoolSize(3)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(50).discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(getActivity(), 5 * 1000, 30 * 1000))
				.writeDebugLogs().build();

		ImageLoader.getInstance().init(config);
		 // default_image stands in while an image loads, for an empty URI and on failure. RGB_565
		 // uses 2 bytes per pixel instead of 4, and images get rounded corners of radius 20.
		 options=new DisplayImageOptions.Builder()
       	.showStubImage(R.drawable.default_image)
       	.showImageForEmptyUri(R.drawable.default_image)
       	.showImageOnFail(R.drawable.default_image) //设置图片加载/解码过程中错误时候显示的图片
       	.cacheInMemory(true)//设置下载的图片是否缓存在内存中
       	.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
       	.resetViewBeforeLoading(true)
       	.bitmapConfig(Bitmap.Config.RGB_565) 
       	.displayer(new RoundedBitmapDisplayer(20))//圆角显示图片
       	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
       	.build(); 
		
		mPro=new MyProgressDialog(getActivity(), "请稍后...");
		business_img=(ImageView)mainView.findViewById(R.id.business_img);
		business_wifi=(ImageView)mainView.findViewById(R.id.business_wifi);
		rb_star=(RatingBar)mainView.findViewById(R.id.rb_star);
		Button btn_ordering=(Button)mainView.findViewById(R.id.btn_ordering);
		tv_business_name=(TextView)mainView.findViewById(R.id.tv_business_name);
		tv_personaverage=(TextView)mainView.findViewById(R.id.tv_personaverage);
		tv_business_info=(TextView)mainView.findViewById(R.id.tv_business_info);
		tv_shop_4=(TextView)mainView.findViewById(R.id.tv_shop_4);
		tv_shop_3=(TextView)mainView.findViewById(R.id.tv_shop_3);
		tv_shop_2=(TextView)mainView.findViewById(R.id.tv_shop_2);
		tv_shop_1=(TextView)mainView.findViewById(R.id.tv_shop_1);
		Button btn_phone_pay=(Button)mainView.findViewById(R.id.btn_phone_pay);
		Button btn_call_service=(Button)mainView.findViewById(R.id.btn_call_service);
		
		// All three buttons follow one pattern. A logged-out user is sent to LoginActivity; a
		// logged-in user with a valid current shop starts a request. Ordering calls
		// getSeatOrderId, phone pay calls getOrderId(1) and call service calls getOrderId(2).
		btn_ordering.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (MyApplication.getInstance().isLogin()) {
					if (sList!=null&&sList.size()>current) {
						getSeatOrderId();
					}
                 } else {
           			Intent mIntent = new Intent(getActivity(),
           					LoginActivity.class);
           			startActivity(mIntent);
            	}
			}
		});
		btn_phone_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (MyApplication.getInstance().isLogin()) {
				if (sList!=null&&sList.size()>current) {
					getOrderId(1);
				}
				} else {
           			Intent mIntent = new Intent(getActivity(),
           					LoginActivity.class);
           			startActivity(mIntent);
            	}
			}
		});
		btn_call_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (MyApplication.getInstance().isLogin()) {
				if (sList!=null&&sList.size()>current) {
					getOrderId(2);
				}
				} else {
           			Intent mIntent = new Intent(getActivity(),
           					LoginActivity.class);
           			startActivity(mIntent);
            	}
			}
		});
	}
	
	/**
	 * Posts the ServiceIndex action with fixed lng and lat strings. The progress dialog is shown
	 * in onStart and dismissed on success or failure.
	 */
	private void getData(){
		AjaxParams params=new AjaxParams();
		params.put("actionname", "ServiceIndex");
		params.put("lng", "54.372");
		params.put("lat", "43.2321");
		
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!ServiceIndex.action", params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Each callback touches the dialog or shows a toast only while the activity is
				// still attached and not finishing.
				if (mPro != null && getActivity() != null && !getActivity().isFinishing()) {
				
					Toast.makeText(getActivity(), "连接网络失败，请重试。", Toast.LENGTH_SHORT).show();
					mPro.dismiss();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				if (mPro != null && getActivity() != null && !getActivity().isFinishing()) {
			
					mPro.show();
				}
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (mPro != null && getActivity() != null && !getActivity().isFinishing()) {
					
					mPro.dismiss();
				}
				try {
					// Code "200" forwards the list to the Handler, and any other code shows the
					// server message. A parse error, a null entity or a null code throws into the
					// catch, which shows the generic error text.
					ServiceListEntity serviceEntity=gson.fromJson(t.toString(), ServiceListEntity.class);
					if (serviceEntity != null&&serviceEntity.getCode().equals("200")) {
						Message msg=Message.obtain();
						msg.what=291;
						msg.obj=serviceEntity.getObj();
						handler.sendMessage(msg);
					} else {
						showToast(serviceEntity.getMessage());
					}
				} catch (Exception e) {
					showToast("错误码：SYS0x10001");
				}
				
			};
		});
	}
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// Hiding removes this fragment from the manager, so showing it again needs a new
			// instance, which repeats the fetch.
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();	
		}
	}
	/**
	 * 获取订单ID
	 */
	private void getOrderId(final int flag){
		// This local client shadows the field, so each call uses its own FinalHttp.
		FinalHttp http=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("actionname", "UserUnFinishOrder");
		if (sList!=null&&sList.size()>current) {
			params.put("shopid",sList.get(current).getShopid());
			String type="";
			if (flag == 1) {
				type="1";
			} else {
				type="2";
			}
			if (MyApplication.getInstance().getUserInfo()!=null) {
				params.put("userid", MyApplication.getInstance().getUserInfo().getId());
				params.put("type",type);
				http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!UserUnFinishOrder.action", params, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (mPro != null && getActivity() != null && !getActivity().isFinishing()) {
						
							Toast.makeText(getActivity(), "连接网络失败，请重试。", Toast.LENGTH_SHORT).show();
							mPro.dismiss();
						}
					}
					
					@Override
					public void onStart() {
						super.onStart();
						if (mPro != null && getActivity() != null && !getActivity().isFinishing()) {
						
							mPro.show();
						}
					}
					
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (mPro != null && getActivity() != null && !getActivity().isFinishing()) {
						
							mPro.dismiss();
						}
						try {
							OrderInfoListEntity entity=new Gson().fromJson(t.toString(), OrderInfoListEntity.class);
							if (entity!=null&&entity.getCode().equals("200")&&entity.getObj()!=null&&entity.getObj().size()>0) {
								// Only the first unfinished order is used. Its id is kept in the
								// orderid field, and the id and the order type are stored in the
								// application singleton so later screens can read them.
								OrderInfoEntity info=entity.getObj().get(0);
								orderid=info.getOrderid();
								MyApplication.getInstance().setOrderid(orderid);
								MyApplication.getInstance().setOrdertype(info.getOrdertype());
								if (flag == 1) {
									Intent intent =new Intent(getActivity(),MyOrderInfoActivity.class);
									intent.putExtra("shopid", sList.get(current).getShopid());
									// Only the order screen gets the type extra, fixed at 1; both
									// screens get the shop id and name of the current shop.
									intent.putExtra("type", 1);
									intent.putExtra("shopName", sList.get(current).getShop());
									startActivity(intent);
								}else if (flag == 2) {
									Intent intent =new Intent(getActivity(),CallActivity.class);
									intent.putExtra("shopid", sList.get(current).getShopid());
									intent.putExtra("shopName", sList.get(current).getShop());
									startActivity(intent);
								}
							} else {
								// A non-200 code or an empty list shows the server message.
								showToast(entity.getMessage());
							}
						} catch (Exception e) {
							showToast("错误码：SYS0x10001");
						}
					};
				});
			}
		}
		
	}
	/**
	 * 查看坐席订单次数
	 */
	private void getSeatOrderId(){
		FinalHttp http=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("actionname", "UserSeatOrderCount");
		params.put("shopid",sList.get(current).getShopid());
			
			if (MyApplication.getInstance().getUserInfo()!=null) {
				params.put("userid", MyApplication.getInstance().getUserInfo().getId());
				http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!UserSeatOrderCount.action", params, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (mPro != null && getActivity() != null && !getActivity().isFinishing()) {
						
							Toast.makeText(getActivity(), "连接网络失败，请重试。", Toast.LENGTH_SHORT).show();
							mPro.dismiss();
						}
					}
					
					@Override
					public void onStart() {
						super.onStart();
						if (mPro != null && getActivity() != null && !getActivity().isFinishing()) {
						
							mPro.show();
						}
					}
					
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (mPro != null && getActivity() != null && !getActivity().isFinishing()) {
						
							mPro.dismiss();
						}
						try {
							OrderInfoListEntity entity=new Gson().fromJson(t.toString(), OrderInfoListEntity.class);
							// Only whether the list is non-empty matters: its entries are not
							// read, and success opens SureTableActivity for the current shop.
							if (entity!=null&&entity.getCode().equals("200")&&entity.getObj()!=null&&entity.getObj().size()>0) {
								Intent intent =new Intent(getActivity(),SureTableActivity.class);
								intent.putExtra("shopid", sList.get(current).getShopid());
								intent.putExtra("shopName", sList.get(current).getShop());
								startActivity(intent);
							} else {
								// A non-200 code or an empty list shows the server message; a null
								// entity throws into the catch below.
								showToast(entity.getMessage());
							}
						} catch (Exception e) {
							showToast("错误码：SYS0x10001");
						}
					};
				});
			}
		
	}
}
