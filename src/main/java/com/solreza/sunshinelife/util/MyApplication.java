/*
 * Process-wide state reached through getInstance(): onCreate registers the WeChat API, sets
 * image-loader defaults and starts location tracking. The last known fix and later updates go
 * through setLocation, which stores the coordinates and, when geocoding succeeds, the city. The
 * logged-in user lives in the "userInfo" preferences file, written by setUser, rebuilt by
 * getUserInfo and wiped by clearUserInfo. The order fields are held only in memory.
 */
package com.solreza.sunshinelife.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.bradavel.sunnylife.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solreza.sunshinelife.entity.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.List;

/**
 * 应用全局：登录用户（存于 "userInfo" 偏好）、当前位置与城市、微信接口、图片加载配置和当前订单。
 */
public class MyApplication extends Application {

	private static final String APP_ID = "wx0000000000000000";// 微信开放平台 AppID

	/**
	 * Set in onCreate; getInstance returns null before that runs.
	 */
	private static MyApplication instance;

	public String device_token;
	/**
	 * Null until the first fix with a geocoded locality; later fixes overwrite it only with a
	 * non-empty name.
	 */
	public String city;
	public IWXAPI msgApi;

	private DisplayImageOptions options;
	private LatLng curLL;
	private Geocoder geocoder;
	private String orderid, ordertype, shopid;

	/**
	 * 经纬度
	 */
	public static class LatLng {
		public double latitude, longitude;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		msgApi = WXAPIFactory.createWXAPI(this, APP_ID);
		msgApi.registerApp(APP_ID);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// The guard skips a second init when ImageLoader was already set up in this process.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}

		// Created before initLocation, because setLocation may run right away from it with the
		// last known fix and needs the geocoder.
		geocoder = new Geocoder(this);
		initLocation();
	}

	/**
	 * 取最近一次定位，并监听之后的定位（GPS 和网络）
	 */
	private void initLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				setLocation(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// Newest last-known fix across both providers. Example: a GPS fix at time 1000 and a
		// network fix at 2000 leave the network fix, since only a strictly later time replaces the
		// current pick.
		Location last = null;
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			// Each provider has its own try, so a missing permission or an absent provider skips
			// only that provider, not the rest of the loop.
			try {
				if (manager.isProviderEnabled(provider)) {
					Location location = manager.getLastKnownLocation(provider);
					if (location != null && (last == null || location.getTime() > last.getTime())) {
						last = location;
					}
				}
				// Asks for updates at most every 60 seconds and 100 metres, delivered on the main
				// looper; this call sits outside the isProviderEnabled check, so it is made for a
				// disabled provider too.
				manager.requestLocationUpdates(provider, 60 * 1000, 100, listener, Looper.getMainLooper());
			} catch (SecurityException e) {
				// 没有定位权限
			} catch (IllegalArgumentException e) {
				// 设备没有这个定位源
			}
		}
		if (last != null) {
			setLocation(last);
		}
	}

	/**
	 * 记下位置，并由地理编码得到所在城市
	 */
	private void setLocation(Location location) {
		LatLng ll = new LatLng();
		ll.latitude = location.getLatitude();
		ll.longitude = location.getLongitude();
		// A new LatLng is assigned instead of changing the old one, so a caller holding the
		// previous object never sees a half-updated pair.
		curLL = ll;
		try {
			// Asks for one address; a null or empty list, or an empty locality, leaves city as it
			// was.
			List<Address> list = geocoder.getFromLocation(ll.latitude, ll.longitude, 1);
			if (list != null && list.size() > 0) {
				String name = list.get(0).getLocality();
				if (!TextUtils.isEmpty(name)) {
					city = name;
				}
			}
		} catch (IOException e) {
			// 没有地理编码服务，城市保持不变
		}
	}

	/**
	 * 当前位置，尚未定位时为 null
	 */
	public LatLng getCurLL() {
		return curLL;
	}

	public SharedPreferences getSf() {
		// MODE_PRIVATE file named "userInfo", looked up again on every call.
		return getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/**
	 * 保存登录用户
	 */
	public void setUser(UserInfo user) {
		// commit writes synchronously, so a getUserInfo call right after sees the new values.
		getSf().edit()
				.putString("id", user.getId())
				.putString("nickname", user.getNickname())
				.putString("phone", user.getPhone())
				.putString("sex", user.getSex())
				.putString("imgpath", user.getImgpath())
				.commit();
	}

	/**
	 * 每次都从偏好里重建登录用户，未登录时为 null
	 */
	public UserInfo getUserInfo() {
		// Builds a fresh object on every call, so editing it changes nothing stored; setUser must
		// be called to save.
		SharedPreferences sf = getSf();
		String id = sf.getString("id", null);
		// A missing or empty id means logged out, whatever the other keys hold.
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		UserInfo user = new UserInfo();
		user.setId(id);
		user.setNickname(sf.getString("nickname", null));
		user.setPhone(sf.getString("phone", null));
		user.setSex(sf.getString("sex", null));
		user.setImgpath(sf.getString("imgpath", null));
		return user;
	}

	public boolean isLogin() {
		// Reads preferences every time, so it reflects clearUserInfo immediately.
		return getUserInfo() != null;
	}

	public void clearUserInfo() {
		// Removes every key in the file, not only the user fields.
		getSf().edit().clear().commit();
	}

	public DisplayImageOptions getOptions() {
		return options;
	}

	/**
	 * Order id, order type and shopid are plain fields and are lost when the process ends.
	 */
	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
}
