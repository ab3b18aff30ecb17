/*
 * Shows product categories as group rows and their products as child rows, so the user can raise
 * or lower how many of each product to order. Each child row takes its starting count from the
 * shared cart list (shopCarList) by product id. The plus and minus images change that list, the
 * map field and the row's text, then post the new state to the server through ShopCarAdd or
 * ShopCarRemove. Each click also sends the supplied handler a message with what 292 carrying a ±1
 * item delta and a ±price delta. The constructor also sets up the global ImageLoader that child
 * rows use for product pictures.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.entity.ProductEntity;
import com.solreza.sunshinelife.entity.ProductTypeEntity;
import com.solreza.sunshinelife.entity.ResultListEntity;
import com.solreza.sunshinelife.entity.ShoppingCarEntity;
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
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class OrderingExpandAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<ProductTypeEntity> lst;
	private String shopid;
	private String tablenumid;
	private int count;
	private String currentProId;
	/**
	 * Maps product id to the count a row shows. build writes it when the count is non-zero and
	 * removes it at zero, and the click handlers keep it in step.
	 */
	HashMap<String, Integer> map = new HashMap<String, Integer>();
	/**
	 * Passed in by the caller and edited in place by the click handlers, so whoever holds the same
	 * list sees each added, changed or removed entry. Counts are kept as strings.
	 */
	private List<ShoppingCarEntity> shopCarList;
	/**
	 * Receives one message per plus or minus click. The bundle's sign, not the what value, tells
	 * an increase from a decrease.
	 */
	private Handler handler;
	/**
	 * Shared by both request methods: shown in onStart and dismissed on success or failure.
	 */
	protected MyProgressDialog mPro;

	public List<ShoppingCarEntity> getShopCarList() {
		return shopCarList;
	}

	public void setShopCarList(List<ShoppingCarEntity> shopCarList) {
		this.shopCarList = shopCarList;
	}

	public String getCurrentProId() {
		return currentProId;
	}

	public void setCurrentProId(String currentProId) {
		this.currentProId = currentProId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	private ImageLoaderConfiguration config;
	private DisplayImageOptions options;

	public OrderingExpandAdapter(Context mContext,
			List<ProductTypeEntity> lst, String shopid, String tablenumid,
			Handler handler, List<ShoppingCarEntity> shopCarList) {
		super();
		this.mContext = mContext;
		this.lst = lst;
		this.shopid = shopid;
		this.tablenumid = tablenumid;
		this.handler = handler;
		this.shopCarList = shopCarList;
		mPro = new MyProgressDialog(mContext, "请稍后...");
		// Disc cache files go in a subfolder of the app's own cache directory, so they share its
		// storage rather than a public location.
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				mContext.getApplicationContext(), "imageloader/Cache");
		// Memory cache is capped at 2 MB with frequency-based eviction. LIFO processing loads the
		// most recently requested images first, such as rows just scrolled into view. Downloads
		// give up after 5 s to connect or 30 s to read.
		config = new ImageLoaderConfiguration.Builder(mContext)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024) // 2 Mb
				)
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(50)
				// 缓存的文件数量
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(mContext, 5 * 1000, 30 * 1000)
				// connectTimeout (5 s), readTimeout (30 s）超时时间
				).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		// One default drawable covers loading, empty URI and failure. RGB_565 uses 2 bytes per
		// pixel instead of 4, and corners are rounded with a 20 px radius.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true).cacheOnDisc(true)
				// 新图片加载时，图片重置，不出现一开始的是图片而后显示预加载图片
				.resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(20))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	@Override
	public int getGroupCount() {
		// A null list yields zero groups, so the view stays empty instead of throwing.
		return lst != null ? lst.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null list, group or product list gives zero children. A group index outside the list
		// still throws from List.get.
		return lst != null && lst.get(groupPosition) != null
				&& lst.get(groupPosition).getProductList() != null ? lst.get(
				groupPosition).getProductList().size() : 0;
	}

	@Override
	public ProductTypeEntity getGroup(int groupPosition) {
		return lst != null ? lst.get(groupPosition) : null;
	}

	@Override
	public ProductEntity getChild(int groupPosition, int childPosition) {
		return lst != null && lst.get(groupPosition) != null
				&& lst.get(groupPosition).getProductList() != null ? lst.get(
				groupPosition).getProductList().get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart in every group: the first product of group 0 and of group 1 both get
		// id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new header view is built on each call and convertView is not reused. getGroup must
		// return a non-null category here.
		TextView textView = new TextView(mContext);
		textView.setText(getGroup(groupPosition).getTypename());
		textView.setPadding(15, 15, 15, 15);
		textView.setGravity(Gravity.LEFT);
		textView.setTextSize(20);
		textView.setTextColor(0xff333333);
		textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		textView.setBackgroundResource(R.color.gray_eee);
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row, then the holder binds it to the product at this
		// position.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_business_food, null);
		ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);
		holder.build(groupPosition, childPosition);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows cannot be selected; all interaction goes through the plus and minus images.
		return false;
	}

	/**
	 * Holds one row's views. build's click listeners close over these views and the bound product,
	 * so each row acts only on its own product.
	 */
	class ViewHolder {

		ImageView iv_add, iv_reduce, iv_business_img;
		TextView tv_count, tv_product_price, tv_business_monthcount,
				tv_business_name;

		ViewHolder(View convertView) {
			iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			iv_reduce = (ImageView) convertView.findViewById(R.id.iv_reduce);
			iv_business_img = (ImageView) convertView
					.findViewById(R.id.iv_business_img);
			tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			tv_product_price = (TextView) convertView
					.findViewById(R.id.tv_product_price);
			tv_business_monthcount = (TextView) convertView
					.findViewById(R.id.tv_business_monthcount);
			tv_business_name = (TextView) convertView
					.findViewById(R.id.tv_business_name);

		}

		void build(final int groupPosition, final int childPosition) {
			final ProductEntity entity = getGroup(groupPosition)
					.getProductList().get(childPosition);
			if (entity != null) {
				tv_business_name.setText(entity.getProductname());
				// An empty monthly count still fills the label, with 0 in place of the number.
				if (!TextUtils.isEmpty(entity.getMounthcount())) {
					tv_business_monthcount
							.setText("月销" + entity.getMounthcount() + "份");
				} else {
					tv_business_monthcount.setText("月销0份");
				}
				tv_product_price.setText("￥" + entity.getPrice() + "元");
				// The cart count string must be a decimal integer or parseInt throws. For example,
				// a cart entry of "3" shows 3, makes minus visible and stores 3 in map. "0" hides
				// minus and drops the map entry.
				String str_count = getCount(groupPosition, childPosition);
				tv_count.setText(str_count);
				if (!str_count.equals("0")) {
					iv_reduce.setVisibility(View.VISIBLE);
					tv_count.setVisibility(View.VISIBLE);
					map.put(entity.getProductid(),
							Integer.parseInt(str_count));
				} else {
					iv_reduce.setVisibility(View.INVISIBLE);
					map.remove(entity.getProductid());
				}

				iv_add.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The displayed text is the source of the current count: a row showing "2"
						// becomes 3.
						int count = Integer.parseInt(tv_count.getText()
								.toString()) + 1;
						tv_count.setText(String.valueOf(count));
						map.put(entity.getProductid(), count);
						// shopCarhas counts the entries checked before a match. It reaches the
						// list size only when the loop ends without break, so a cart of 2 entries
						// lacking this product gives 2 and a new entry is appended.
						int shopCarhas = 0;
						for (int i = 0; i < shopCarList.size(); i++) {
							if (entity.getProductid().equals(
									shopCarList.get(i).getProductid())) {
								shopCarList.get(i).setCount(
										String.valueOf(count));
								break;
							}
							shopCarhas++;
						}
						if (shopCarhas == shopCarList.size()) {
							ShoppingCarEntity shop = new ShoppingCarEntity();
							shop.setCount(String.valueOf(count));
							shop.setProductid(entity.getProductid());
							shopCarList.add(shop);
						}
						iv_reduce.setVisibility(View.VISIBLE);
						tv_count.setVisibility(View.VISIBLE);

						// The server receives the new absolute count, not a delta. The minus image
						// is passed so the callback can enable it again.
						addShoppingcart(
								count,
								entity.getProductid(),
								getGroup(groupPosition).getTypeid(),
								iv_reduce);

						// 传bundle
						Bundle bundle = new Bundle();
						// The bundle carries deltas, not totals: one more item, and the price
						// parsed as a double, so "12.5" adds 12.5.
						bundle.putInt("cart_count", 1);
						bundle.putDouble("order_money",
								Double.parseDouble(entity.getPrice()));

						Message msg = Message.obtain();
						msg.what = 292;
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				});
				iv_reduce.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int count = Integer.parseInt(tv_count.getText()
								.toString()) - 1;
						// Going from 1 to 0 resets the row to 0 and hides the count and minus
						// image. It also removes the product from map and the cart, then calls
						// ShopCarRemove instead of ShopCarAdd.
						if (count <= 0) {
							tv_count.setText("0");
							iv_reduce.setVisibility(View.INVISIBLE);
							tv_count.setVisibility(View.INVISIBLE);
							map.remove(entity.getProductid());
							for (int i = 0; i < shopCarList.size(); i++) {
								if (entity.getProductid().equals(
										shopCarList.get(i).getProductid())) {
									shopCarList.remove(i);
									break;
								}
							}

							removeShoppingcart(count, entity.getProductid());

						} else {
							tv_count.setText(String.valueOf(count));
							// re-enabled once the server answers
							iv_reduce.setEnabled(false);
							map.put(entity.getProductid(), count);
							// If the product is not already in the cart, only the row and map
							// change. Unlike the plus path, nothing is appended.
							for (int i = 0; i < shopCarList.size(); i++) {
								if (entity.getProductid().equals(
										shopCarList.get(i).getProductid())) {
									shopCarList.get(i).setCount(
											String.valueOf(count));
									break;
								}
							}

							addShoppingcart(
									count,
									entity.getProductid(),
									getGroup(groupPosition).getTypeid(),
									iv_reduce);
						}

						// Both minus branches send the same negative deltas: one fewer item and
						// minus the unit price.
						Bundle bundle = new Bundle();
						bundle.putInt("cart_count", -1);
						bundle.putDouble("order_money",
								-Double.parseDouble(entity.getPrice()));

						Message msg = Message.obtain();
						msg.what = 292;
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				});
				// Loading is asynchronous through the global loader, which the constructor set up
				// with config.
				ImageLoader.getInstance().displayImage(entity.getImgpath(),
						iv_business_img, options);
			}
		}
	}

	/**
	 * Posts the product's new count for this shop and table. An empty type id or table id is sent
	 * as "0". The response body is not read; success and failure both close the dialog and enable
	 * iv_reduce again.
	 */
	public void addShoppingcart(int count, String productid,
			String producttypeid,final ImageView iv_reduce) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("actionname", "ShopCarAdd");
		params.put("shopid", shopid);
		params.put("productid", productid);
		if (!TextUtils.isEmpty(producttypeid)) {
			params.put("producttypeid", producttypeid);
		} else {
			params.put("producttypeid", "0");
		}
		if (!TextUtils.isEmpty(tablenumid)) {
			params.put("tablenumid", tablenumid);
		} else {
			params.put("tablenumid", "0");
		}
		params.put("count", String.valueOf(count));
		// Reads the id from the application singleton's user info, so a user must be set before
		// any click reaches here.
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!ShopCarAdd.action", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						mPro.dismiss();
						iv_reduce.setEnabled(true);
					}

					@Override
					public void onStart() {
						super.onStart();
						mPro.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						mPro.dismiss();
						iv_reduce.setEnabled(true);
					}
				});
	}

	/**
	 * Posts ShopCarRemove with only the product id and user id. The progress dialog follows the
	 * same show and dismiss pattern as addShoppingcart.
	 */
	public void removeShoppingcart(int count, String productid) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("actionname", "ShopCarRemove");
		params.put("productid", productid);
		params.put("userid", MyApplication.getInstance().getUserInfo().getId());
		http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!ShopCarRemove.action",
				params, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						mPro.dismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
						mPro.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						mPro.dismiss();
						// Any exception from parsing the body or reading its result is caught here
						// and goes no further than this callback.
						try {
							ResultListEntity entity = new Gson().fromJson(
									t.toString(), ResultListEntity.class);
							if (entity != null && "200".equals(entity.getCode())
									&& entity.getObj() != null
									&& entity.getObj().size() > 0) {

								if ("1".equals(entity.getObj().get(0).getResult())) {

								}
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Scans the cart in order and returns the count string of the first entry whose product id
	 * matches. It returns "0" when the cart is null, empty or has no match. This overloads the
	 * no-argument getCount, which returns the unrelated count field.
	 */
	public String getCount(int groupPosition, int childPosition) {
		ProductEntity entity = getGroup(groupPosition)
				.getProductList().get(childPosition);
		if (shopCarList != null && shopCarList.size() > 0) {
			for (int i = 0; i < shopCarList.size(); i++) {
				if (entity.getProductid().equals(
						shopCarList.get(i).getProductid())) {
					return shopCarList.get(i).getCount();
				}
			}
		}
		return "0";
	}

}
