/*
 * Shows one shop's detail page. On creation it reads the "shopid" extra and posts a ShopInfo
 * request with the user id and current coordinates. The first returned CollectEntity goes through
 * a Handler to the UI thread, which fills the name, rating, categories, distance, phone, address,
 * hours, banner pager and collect checkbox. That stored entity is shared state: sharing, queueing
 * and appointment return early until it is set. Toggling the collect checkbox posts an add or
 * remove request once the initial state has been shown, and sends logged-out users to login
 * instead.
 */
package com.solreza.sunshinelife.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.adapter.BusinessImageAdapter;
import com.solreza.sunshinelife.entity.CollectEntity;
import com.solreza.sunshinelife.entity.CollectListEntity;
import com.solreza.sunshinelife.entity.ResultListEntity;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;
import com.solreza.sunshinelife.view.MyProgressDialog;
import com.typc.wgs.widgets.viewpagerindicator.CirclePageIndicator;
import com.typc.wgs.widgets.viewpagerindicator.LoopViewPager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BusinessInfoActivity extends BaseActivity {
	private LoopViewPager image_pager;
	private CirclePageIndicator indicator;
	private RelativeLayout map_rel;
	private TextView tv_address, tel_tv, tv_business_name, tv_personaverage, tv_business_info;
	private String shopid;
	private FinalHttp http;
	private Gson gson;
	private MyProgressDialog mPro;
	private CheckBox cb_collect_right;
	private TextView tv_open_time;
	private UMShareAPI mShareAPI = null;
	private ImageView iv_wifi;
	private SHARE_MEDIA platform;
	private RatingBar rb_star;
	// Skips the first check change caused by showing the stored collect state
	private boolean initialStateShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same UMShareAPI instance receives activity results in onActivityResult, so it must
		// exist before any share starts.
		mShareAPI = UMShareAPI.get(BusinessInfoActivity.this);
		platform = SHARE_MEDIA.WEIXIN;
		setContentView(R.layout.activity_business_info);
		// initView must run before getData because the request callbacks use http, gson and mPro,
		// which initView creates.
		initView();
		shopid = getIntent().getStringExtra("shopid");
		getData();
	}

	private void initView() {
		image_pager = (LoopViewPager) findViewById(R.id.image_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		map_rel = (RelativeLayout) findViewById(R.id.map_rel);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tel_tv = (TextView) findViewById(R.id.tel_tv);
		tv_business_name = (TextView) findViewById(R.id.tv_business_name);
		tv_personaverage = (TextView) findViewById(R.id.tv_personaverage);
		tv_business_info = (TextView) findViewById(R.id.tv_business_info);
		cb_collect_right = (CheckBox) findViewById(R.id.cb_collect_right);
		tv_open_time = (TextView) findViewById(R.id.tv_open_time);
		iv_wifi = (ImageView) findViewById(R.id.iv_wifi);
		rb_star = (RatingBar) findViewById(R.id.rb_star);
		http = new FinalHttp();
		gson = new Gson();
		mPro = new MyProgressDialog(BusinessInfoActivity.this, "请稍后...");

		map_rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty address shows a toast instead of opening the map; the address text is
				// passed as both the address and the title extras.
				if (!TextUtils.isEmpty(tv_address.getText())) {
					Intent intent = new Intent(BusinessInfoActivity.this, MapActivity.class);
					intent.putExtra("address", tv_address.getText().toString());
					intent.putExtra("title", tv_address.getText().toString());
					startActivity(intent);
				} else {
					showToast("无地址，不能定位");
				}

			}
		});

		cb_collect_right.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A logged-out user's toggle is reverted at once and login is opened, so the box
				// keeps the state last shown from the server.
				if (!myApplication.isLogin()) {
					buttonView.setChecked(!isChecked);
					Intent intent = new Intent(BusinessInfoActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					// When the server reports collection "1", the handler's setChecked(true) fires
					// this listener; that first call only sets the flag, so no add request is sent
					// for a state that already exists. Later toggles call collect.
					if (!initialStateShown) {
						initialStateShown = true;
					} else {
						collect(isChecked);
					}

				}
			}
		});

	}

	public void callTel(View view) {
		// ACTION_CALL places the call directly with the phone text shown in tel_tv, which Android
		// allows only with the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel_tv.getText()));
		startActivity(intent);
	}

	/**
	 * Set by the handler on the first successful load; null until then, which is what the share,
	 * queue and appointment guards test.
	 */
	private CollectEntity entity;

	private void getData() {
		AjaxParams params = new AjaxParams();
		params.put("actionname", "ShopInfo");
		params.put("shopid", shopid);
		// Logged-out requests send "0" as the user id; missing coordinates are likewise sent as
		// "0".
		if (myApplication.isLogin()) {
			params.put("userid", myApplication.getUserInfo().getId());
		} else {
			params.put("userid", "0");
		}
		if (myApplication.getCurLL() != null) {
			params.put("lng", String.valueOf(myApplication.getCurLL().longitude));
			params.put("lat", String.valueOf(myApplication.getCurLL().latitude));
		} else {
			params.put("lng", "0");
			params.put("lat", "0");
		}
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!ShopHandler.action", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(BusinessInfoActivity.this, "连接网络失败，请重试。", Toast.LENGTH_SHORT).show();
						// Show and dismiss are skipped once the activity is finishing, so the
						// dialog is not touched after the window is going away.
						if (mPro != null && BusinessInfoActivity.this != null && !BusinessInfoActivity.this.isFinishing()) {
							mPro.dismiss();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						if (mPro != null && BusinessInfoActivity.this != null && !BusinessInfoActivity.this.isFinishing()) {
							mPro.show();
						}
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (mPro != null && BusinessInfoActivity.this != null && !BusinessInfoActivity.this.isFinishing()) {
							mPro.dismiss();
						}
						try {
							CollectListEntity entity = gson.fromJson(t.toString(), CollectListEntity.class);
							// Only a "200" code with a non-empty obj list counts as success, and
							// only its first element is used.
							if (entity != null && entity.getCode().equals("200") && entity.getObj() != null
									&& entity.getObj().size() > 0) {
								Message msg = Message.obtain();
								// This value only has to match the check in handleMessage.
								msg.what = 291;
								msg.obj = entity.getObj().get(0);
								handler.sendMessage(msg);
							} else {
								// If parsing yields null, this call throws and the catch shows the
								// error-code toast instead.
								Toast.makeText(BusinessInfoActivity.this, entity.getMessage(), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(BusinessInfoActivity.this, "错误码：SYS0x10001", Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 291) {
				entity = (CollectEntity) msg.obj;
				if (entity != null) {
					tv_business_name.setText(entity.getShop());
					// The wifi icon is shown for any value other than empty or "0".
					if (!TextUtils.isEmpty(entity.getIswifi()) && !"0".equals(entity.getIswifi())) {
						iv_wifi.setVisibility(View.VISIBLE);
					} else {
						iv_wifi.setVisibility(View.INVISIBLE);
					}
					// The star value must be an integer string; it is passed as the bar's raw
					// progress.
					rb_star.setProgress(Integer.parseInt(entity.getStar()));
					tv_personaverage.setText("￥" + entity.getPersonaverage() + "/人");
					StringBuffer sTypes = new StringBuffer();
					if (entity.getTypelist() != null && entity.getTypelist().size() > 0) {
						for (int i = 0; i < entity.getTypelist().size(); i++) {
							sTypes.append(entity.getTypelist().get(i).getTypename());
							// Separators go between names only, e.g. types "A" and "B" give "A/B".
							if (!(i == entity.getTypelist().size() - 1)) {
								sTypes.append("/");
							}
						}
					}
					if (!TextUtils.isEmpty(entity.getJuli())) {
						// Distances up to 1000 are shown in metres as sent, e.g. "850" gives "
						// 850m". Larger ones are divided by 1000 and truncated, e.g. "2500" gives
						// 2.5, cast to 2, so "  2km".
						if (Double.parseDouble(entity.getJuli()) <= 1000) {
							sTypes.append("  ");
							sTypes.append(entity.getJuli());
							sTypes.append("m");
						} else {
							int juli = (int) (Double.parseDouble(entity.getJuli()) / 1000);
							sTypes.append("  ");
							sTypes.append(juli);
							sTypes.append("km");
						}
					}
					tv_business_info.setText(sTypes);
					tel_tv.setText(entity.getPhone());
					tv_address.setText(entity.getAddress());
					tv_open_time.setText("营业时间：" + entity.getOpentime() + " - " + entity.getClosetime());
					// The pager gets an adapter only when banners exist; otherwise it keeps
					// whatever adapter it had.
					if (entity.getBannerlist() != null && entity.getBannerlist().size() > 0) {
						image_pager.setAdapter(new BusinessImageAdapter(BusinessInfoActivity.this, entity.getBannerlist()));
						image_pager.setBoundaryCaching(true);
					}
					if ("1".equals(entity.getCollection())) {
						cb_collect_right.setChecked(true);
					} else {
						// Unchecking an already unchecked box fires no change event, so the flag
						// is set here directly; the next user toggle then reaches collect.
						cb_collect_right.setChecked(false);
						initialStateShown = true;
					}
					// The indicator is attached only when there are at least two pages.
					if (image_pager.getAdapter() != null && image_pager.getAdapter().getCount() > 1) {
						indicator.setViewPager(image_pager);
					}

				}
			}
		};
	};

	/**
	 * Each outcome toasts with the platform's name prepended.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(BusinessInfoActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(BusinessInfoActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(BusinessInfoActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	public ShareBoardlistener listenen = new ShareBoardlistener() {

		@Override
		public void onclick(final SnsPlatform snsPlatform, final SHARE_MEDIA shareMedia) {
			// Board clicks before the shop data loads do nothing, since the text needs the shop
			// name and address.
			if (entity == null) {
				return;
			}
			// The board lists only WEIXIN and WEIXIN_CIRCLE, so any choice other than WEIXIN
			// shares to the circle. Both branches send the launcher icon, "shop--address" text and
			// the same target URL.
			if (shareMedia.equals(SHARE_MEDIA.WEIXIN)) {
				new ShareAction(BusinessInfoActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
						.withMedia(new UMImage(BusinessInfoActivity.this, BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_launcher))).withText(entity.getShop() + "--" + entity.getAddress())
						.withTargetUrl("http://www.shop-share.example").share();
			} else {
				new ShareAction(BusinessInfoActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
						.withMedia(new UMImage(BusinessInfoActivity.this, BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_launcher))).withText(entity.getShop() + "--" + entity.getAddress())
						.withTargetUrl("http://www.shop-share.example").share();
			}
		}
	};

	public void share(View view) {
		// Opening the board does not share by itself; the actual share is built in listenen once a
		// platform is picked.
		new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
				.withText("来自阳光生活分享面板").setShareboardclickCallback(listenen)
				.withMedia(new UMImage(BusinessInfoActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)))
				.open();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding lets the share SDK receive the result returned by the platform's own
		// activity.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * flag true adds the shop to the user's collection and false removes it; each uses its own URL
	 * and action name.
	 */
	private void collect(boolean flag) {
		http.configCharset("utf-8");
		AjaxParams params = new AjaxParams();
		String url = "";
		if (flag) {
			url = "http://203.0.113.10:8080/SunnyLifeInterface/personHandler!UserCollectionAdd.action";
			params.put("actionname", "UserCollectionAdd");
		} else {
			url = "http://203.0.113.10:8080/SunnyLifeInterface/personHandler!UserCollectionRemove.action";
			params.put("actionname", "UserCollectionRemove");
		}
		// The user id comes from the application singleton; the checkbox listener only calls this
		// method while logged in.
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		params.put("shopid", shopid);
		http.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast("连接网络失败，请重试。");
				if (mPro != null && BusinessInfoActivity.this != null && !BusinessInfoActivity.this.isFinishing()) {
					mPro.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (mPro != null && BusinessInfoActivity.this != null && !BusinessInfoActivity.this.isFinishing()) {
					mPro.show();
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (mPro != null && BusinessInfoActivity.this != null && !BusinessInfoActivity.this.isFinishing()) {
					mPro.dismiss();
				}
				try {
					ResultListEntity entity = gson.fromJson(t.toString(), ResultListEntity.class);
					if (entity != null && entity.getCode().equals("200") && entity.getObj() != null
							&& entity.getObj().size() > 0) {
						// Only a result of "1" produces a confirmation toast; any other result
						// inside a "200" reply shows nothing.
						if ("1".equals(entity.getObj().get(0).getResult())) {
							if (flag) {
								showToast("收藏商家成功");
							} else {
								showToast("取消收藏成功");
							}
						}
					} else {
						showToast(entity.getMessage());
					}
				} catch (Exception e) {
					showToast("错误码：SYS0x10001");
				}
			}
		});
	}

	public void queue(View view) {
		// Logged-out users go to login first; logged-in users can open the queue only after the
		// shop entity has loaded, since its name is passed along.
		if (MyApplication.getInstance().isLogin()) {
			if (entity == null) {
				return;
			}
			Intent intent = new Intent(this, QueueActivity.class);
			intent.putExtra("shopid", shopid);
			intent.putExtra("shopname", entity.getShop());
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

	}

	public void appointment(View view) {
		// Same guards as queue: login first, then a loaded entity whose shop name is passed to the
		// appointment screen.
		if (MyApplication.getInstance().isLogin()) {
			if (entity == null) {
				return;
			}
			Intent intent = new Intent(this, AppointmentActivity.class);
			intent.putExtra("shopid", shopid);
			intent.putExtra("shopname", entity.getShop());
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

}
