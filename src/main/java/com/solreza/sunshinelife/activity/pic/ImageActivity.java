/*
 * Lets the user pick one image from the device's media store and returns its path as the activity
 * result. loadBuckets runs once in onCreate and fills buckets, grouped by folder. The list view
 * shows those buckets, and the grid shows images, a second list that a bucket click refills from
 * that bucket. The click handlers and back switch which of the two views is visible, and back
 * finishes the activity only when the grid is hidden. A grid click ends the activity with
 * RESULT_OK.
 */
package com.solreza.sunshinelife.activity.pic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册选图：先按文件夹列出手机里的图片，点文件夹看其中的图片，
 * 点一张图片返回 extra "path"（图片文件的绝对路径）
 */
public class ImageActivity extends BaseActivity {
	private TextView titleName;
	private ListView lv_bucket;
	private GridView gv_image;
	/**
	 * Filled only by loadBuckets. Folders appear in the order in which each folder's newest image
	 * was met.
	 */
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * The grid adapter reads this list directly, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<ImageItem> images = new ArrayList<ImageItem>();
	private BaseAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		titleName = (TextView) findViewById(R.id.tv_title_name);
		lv_bucket = (ListView) findViewById(R.id.lv_bucket);
		gv_image = (GridView) findViewById(R.id.gv_image);
		titleName.setText("相册");
		// Runs before the adapters are attached and before the empty check below, both of which
		// read buckets.
		loadBuckets();
		imageAdapter = new ImageAdapter();
		gv_image.setAdapter(imageAdapter);
		lv_bucket.setAdapter(new BucketAdapter());
		lv_bucket.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageBucket bucket = buckets.get(position);
				images.clear();
				images.addAll(bucket.imageList);
				// Notified only after images holds the new bucket, so the grid's row count matches
				// the list.
				imageAdapter.notifyDataSetChanged();
				titleName.setText(bucket.bucketName);
				lv_bucket.setVisibility(View.GONE);
				gv_image.setVisibility(View.VISIBLE);
			}
		});
		gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("path", images.get(position).imagePath);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Also true when the query returned a null cursor, since loadBuckets then adds nothing.
		if (buckets.size() == 0) {
			showToast("没有找到图片");
		}
	}

	/** 从媒体库读出全部图片，按文件夹分组 */
	private void loadBuckets() {
		// Sorting newest-modified first makes each bucket's first image, used as its cover, its
		// most recent one. It also orders the buckets by their newest image.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		// LinkedHashMap keeps folders in first-seen order. A null folder name is a valid key, so
		// images without one form a single bucket.
		LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = cursor.getString(1);
			String name = cursor.getString(2);
			ImageBucket bucket = map.get(name);
			// A bucket is only created just before an item is added to it, so every bucket holds
			// at least one image, which the cover in BucketAdapter relies on.
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				map.put(name, bucket);
			}
			bucket.imageList.add(item);
			// Incremented only alongside the add, so count always equals imageList.size().
			bucket.count++;
		}
		cursor.close();
		buckets.addAll(map.values());
	}

	/** 在图片里时返回文件夹列表，否则关闭 */
	@Override
	public void back(View view) {
		if (gv_image.getVisibility() == View.VISIBLE) {
			gv_image.setVisibility(View.GONE);
			lv_bucket.setVisibility(View.VISIBLE);
			titleName.setText("相册");
		} else {
			finish();
		}
	}

	class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public ImageBucket getItem(int arg0) {
			return buckets.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			if (arg1 == null) {
				arg1 = LayoutInflater.from(ImageActivity.this).inflate(R.layout.item_image_bucket, null);
			}
			ImageView iv_bucket_image = (ImageView) arg1.findViewById(R.id.iv_bucket_image);
			TextView tv_bucket_name = (TextView) arg1.findViewById(R.id.tv_bucket_name);
			ImageBucket bucket = getItem(arg0);
			tv_bucket_name.setText(bucket.bucketName + "（" + bucket.count + "）");
			ImageLoader.getInstance().displayImage("file://" + bucket.imageList.get(0).imagePath,
					iv_bucket_image, MyApplication.getInstance().getOptions());
			return arg1;
		}
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public ImageItem getItem(int arg0) {
			return images.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			if (arg1 == null) {
				// Inflating against the grid with attachToRoot false keeps the item layout's root
				// layout params while leaving adding the view to the GridView.
				arg1 = LayoutInflater.from(ImageActivity.this).inflate(R.layout.item_image, arg2, false);
			}
			ImageView iv_image = (ImageView) arg1.findViewById(R.id.iv_image);
			ImageLoader.getInstance().displayImage("file://" + getItem(arg0).imagePath, iv_image,
					MyApplication.getInstance().getOptions());
			return arg1;
		}
	}
}
