/*
 * Shows the user's profile page: name, avatar, a line on whether the profile is complete, and
 * counters for queue, booking and collected items, with entries that open other screens.
 * onCreateView creates the shared helpers and calls initView, which binds views, wires click
 * handlers and configures the global ImageLoader and avatar options that onResume later uses. When
 * logged in, onResume fills the header and calls getCount, whose callback parses the reply and
 * hands the first count record to the handler to write the counters. Most entries send a guest to
 * LoginActivity, and the share entry opens a WeChat share board.
 */
package com.solreza.sunshinelife.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.activity.AboutAcitivity;
import com.solreza.sunshinelife.activity.AccountActivity;
import com.solreza.sunshinelife.activity.LoginActivity;
import com.solreza.sunshinelife.activity.MessageActivity;
import com.solreza.sunshinelife.activity.MyAppointmentActivity;
import com.solreza.sunshinelife.activity.MyCollectActivity;
import com.solreza.sunshinelife.activity.MyOrderActivity;
import com.solreza.sunshinelife.activity.MyQueueActivity;
import com.solreza.sunshinelife.entity.CountEntity;
import com.solreza.sunshinelife.entity.CountListEntity;
import com.solreza.sunshinelife.entity.UserInfo;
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
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyFragment extends BaseFragment {

	/**
	 * Header views: tv_name shows the nickname or a login prompt, and tv_name_content shows the
	 * profile-completeness or guest hint.
	 */
	TextView tv_name_content, tv_name;
	private TextView tv_appointment_count, tv_queue_count, tv_collect_count;
	private ImageView user_left;
	/**
	 * Avatar display options built at the end of initView; every avatar load in onResume passes
	 * them.
	 */
	private DisplayImageOptions options;
	/**
	 * Global ImageLoader setup, kept only so it can be passed to ImageLoader.getInstance().init.
	 */
	private ImageLoaderConfiguration config;
	/**
	 * Progress dialog shown while getCount's request is running and dismissed on success or
	 * failure.
	 */
	protected MyProgressDialog mPro;
	protected FinalHttp http;
	protected Gson gson;
	private UMShareAPI mShareAPI = null;
	private SHARE_MEDIA platform;

	/**
	 * Moves count results from the network callback onto the views, running on the looper of the
	 * thread that built the fragment.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// 291 is the decimal form of the 0x123 that getCount sends (1*256 + 2*16 + 3), so both
			// places must change together.
			if(msg.what==291){
				CountEntity entity=(CountEntity) msg.obj;
				if(entity!=null){
					tv_queue_count.setText(entity.getLineCount()+"");
					tv_appointment_count.setText(entity.getBookingCount()+"");
					tv_collect_count.setText(entity.getCollCount()+"");
				}
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();

		// Views are re-filled on every resume, so a login or logout made on another screen shows
		// up when the user comes back.
		if (MyApplication.getInstance().isLogin()) {
			tv_name.setText(MyApplication.getInstance().getUserInfo()
					.getNickname());
			
			UserInfo info=MyApplication.getInstance().getUserInfo();
			// The profile counts as complete only when avatar path, nickname, phone and sex are
			// all non-empty; a single null or empty field shows the "not yet complete" hint.
			if ((!TextUtils.isEmpty(info.getImgpath()))
					&& (!TextUtils.isEmpty(info.getNickname()))
					&&(!TextUtils.isEmpty(info.getPhone()))
					&&(!TextUtils.isEmpty(info.getSex()))) {
				tv_name_content.setText("您已经完善资料");
			} else {
				tv_name_content.setText("您还没有完善资料");
			}
			// An empty or null path, or a failed load, falls back to the tx drawable through the
			// stub, empty-URI and fail settings in options.
			ImageLoader.getInstance().displayImage(
					MyApplication.getInstance().getUserInfo().getImgpath(),
					user_left, options);
			// Counters are fetched only for a logged-in user, because the request needs the user
			// id.
			getCount();
		}else{
			// Guest state: login/register prompt, default tx avatar and a hint that logging in
			// gives more services; the counters keep whatever text they already had.
			tv_name.setText("登录/注册");
			user_left.setImageResource(R.drawable.tx);
			tv_name_content.setText("登录后可享受更多服务");
			}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These helpers must exist before onResume, since getCount uses http, gson and mPro.
		mPro = new MyProgressDialog(getActivity(), "请稍后...");
		http = new FinalHttp();
		gson = new Gson();
		mShareAPI = UMShareAPI.get(getActivity());
		platform = SHARE_MEDIA.WEIXIN;
		// Inflated with no parent and returned for the fragment manager to attach.
		View mainView = inflater.inflate(R.layout.fragment_my, null);
		initView(mainView);
		return mainView;
	}

	private void initView(View mainView) {
		tv_name_content = (TextView) mainView.findViewById(R.id.tv_name_content);
		tv_name = (TextView) mainView.findViewById(R.id.tv_name);
		tv_queue_count = (TextView) mainView.findViewById(R.id.tv_queue_count);
		tv_appointment_count = (TextView) mainView
				.findViewById(R.id.tv_appointment_count);
		user_left = (ImageView) mainView.findViewById(R.id.user_left);
		tv_collect_count = (TextView) mainView
				.findViewById(R.id.tv_collect_count);
		ImageView title_right = (ImageView) mainView
				.findViewById(R.id.title_right);

		RelativeLayout about_rel = (RelativeLayout) mainView
				.findViewById(R.id.about_rel);
		RelativeLayout invitation_rel = (RelativeLayout) mainView
				.findViewById(R.id.invitation_rel);

		title_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern as most entries below: a logged-in user goes to the target screen
				// and a guest goes to LoginActivity.
				if(MyApplication.getInstance().isLogin()){
					Intent intent = new Intent(getActivity(),
							MessageActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		RelativeLayout collect_rel = (RelativeLayout) mainView
				.findViewById(R.id.collect_rel);
		collect_rel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MyApplication.getInstance().isLogin()){
				Intent intent = new Intent(getActivity(),
						MyCollectActivity.class);
				startActivity(intent);}
				else{
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// About is the only entry here that opens without a login check.
		about_rel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutAcitivity.class);
				startActivity(intent);
			}
		});

		RelativeLayout order_rel = (RelativeLayout) mainView
				.findViewById(R.id.order_rel);
		order_rel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MyApplication.getInstance().isLogin()){
				Intent intent = new Intent(getActivity(),
						MyOrderActivity.class);
				startActivity(intent);}
				else{
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		RelativeLayout rel_queue = (RelativeLayout) mainView
				.findViewById(R.id.rel_queue);
		rel_queue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MyApplication.getInstance().isLogin()){
				Intent intent = new Intent(getActivity(),
						MyQueueActivity.class);
				startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
		RelativeLayout rel_appointment = (RelativeLayout) mainView
				.findViewById(R.id.rel_appointment);
		rel_appointment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MyApplication.getInstance().isLogin()){
				Intent intent = new Intent(getActivity(),
						MyAppointmentActivity.class);
				startActivity(intent);}
				else{
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		//分享
		invitation_rel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The board lists only WeChat and WeChat Moments; tapping one hands the choice to
				// listenen, which builds the actual share.
				new ShareAction(getActivity())
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
				.setCallback(umShareListener)
						.withText("来自阳光生活分享面板")
						.setShareboardclickCallback(listenen)
						.withMedia(
								new UMImage(getActivity(), BitmapFactory
										.decodeResource(getResources(),
												R.drawable.ic_launcher)))
						.open();

			}
		});

		RelativeLayout account_rel = (RelativeLayout) mainView
				.findViewById(R.id.account_rel);
		account_rel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MyApplication.getInstance().isLogin()){
				Intent intent = new Intent(getActivity(),
						AccountActivity.class);
				// Opened for a result with request code 0x101 (257), unlike the other entries.
				startActivityForResult(intent, 0x101);
				}else{
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		//ImageLoader
		File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(),
				"imageloader/Cache");
		// The cache folder is created up front so UnlimitedDiscCache has a directory to write
		// into.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// Thread priority is NORM_PRIORITY - 2, that is 5 - 2 = 3, so image loading runs below
		// normal UI work.
		config = new ImageLoaderConfiguration.Builder(getActivity())
				.memoryCacheExtraOptions(480, 800)// max width, max height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(3)// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You
																				// can
																				// pass
																				// your
																				// own
																				// memory
																				// cache
																				// implementation你可以通过自己的内存缓存实现
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				// 将保存的时候的URI名称用MD5加密
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(50) // 缓存的文件数量
				.discCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(getActivity(), 5 * 1000,
						30 * 1000)) // connectTimeout (5 s),
									// readTimeout
									// (30 s)超时时间
				.writeDebugLogs() // Remove for releaseapp
				.build();
		ImageLoader.getInstance().init(config);
		// Placeholder, empty-URI and failure images are all the tx drawable, and RGB_565 uses 2
		// bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()

				.showStubImage(R.drawable.tx).showImageForEmptyUri(R.drawable.tx)
				.showImageOnFail(R.drawable.tx).cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	}
	private void getCount() {
		// The reply is decoded as UTF-8 before gson parses it in onSuccess.
		http.configCharset("utf-8");
		AjaxParams params = new AjaxParams();
		params.put("actionname", "UserLineBookCollCount");
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		// Posts the user id, and afinal calls onStart before the request, then exactly one of
		// onSuccess or onFailure.
		http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!UserLineBookCollCount.action", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showToast("连接网络失败，请重试。");
						// The dialog is touched only while the fragment still has a live activity,
						// since the reply may arrive after the screen has closed.
						if (mPro != null && getActivity() != null
								&& !getActivity().isFinishing()) {
							mPro.dismiss();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						if (mPro != null && getActivity() != null
								&& !getActivity().isFinishing()) {
							mPro.show();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (mPro != null && getActivity() != null
								&& !getActivity().isFinishing()) {
							mPro.dismiss();
						}

						try {
							// The whole reply text is parsed into CountListEntity; a body that is
							// not valid JSON lands in the catch and shows the fixed error-code
							// toast.
							CountListEntity entity = gson.fromJson(t.toString(),CountListEntity.class);
							// The counters update only when code is "200" and obj has at least one
							// record; otherwise the server's message is shown as a toast.
							if (entity != null&&entity.getCode().equals("200")
									&& entity.getObj() != null&& entity.getObj().size()>0) {
								Message msg=Message.obtain();
								msg.what=0x123;
								// Only the first record is used, and it holds the three counts the
								// handler writes.
								msg.obj=entity.getObj().get(0);
								handler.sendMessage(msg);
							}else{
								showToast(entity.getMessage());
							}
						} catch (Exception e) {
							showToast("错误码：SYS0x10001");
						}

					}
				});
	}
	// 友盟
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {

			Toast.makeText(getActivity(),
					platform + " 分享成功啦", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(getActivity(),
					platform + " 分享失败啦", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(getActivity(),
					platform + " 分享取消了", Toast.LENGTH_SHORT)
					.show();
		}
	};
	
	/**
	 * Called when a platform is tapped on the board; it starts a direct share with the launcher
	 * icon, fixed promotional text and a fixed target link.
	 */
	public ShareBoardlistener listenen=new ShareBoardlistener() {		
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// Since the board offers only two platforms, anything other than WeChat here is WeChat
			// Moments.
			if(share_media.equals(SHARE_MEDIA.WEIXIN)){
				new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
				.setCallback(umShareListener)
				.withMedia(new UMImage(getActivity(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)))
				.withText("亲，免费wifi欢迎蹭~360度安全保障，保障上网安全。视频、图片、音乐想看就看，想听就听。各大公共场合均已覆盖，适合大部分智能手机")
				.withTargetUrl("http://www.share-target.example").share();
			}else{
				new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
				.setCallback(umShareListener)
				.withMedia(new UMImage(getActivity(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)))
				.withText("亲，免费wifi欢迎蹭~360度安全保障，保障上网安全。视频、图片、音乐想看就看，想听就听。各大公共场合均已覆盖，适合大部分智能手机")
				.withTargetUrl("http://www.share-target.example").share();	
			}
		}
	};
	
	/**
	 * Once this fragment is hidden, it removes itself, so showing it again needs a new instance
	 * and runs onCreateView and initView again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// 移除自己
		if (hidden)
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(this).commit();
	}

}
