/*
 * Binds a user's order records to list rows, showing the order date, a status label, the shop
 * image, the shop name and the paid total. Tapping a row opens a detail screen for that order. The
 * constructor configures the shared image loader and rounded-corner display options just as the
 * appointment list does. getView reuses rows through a holder whose build method fills them for
 * one position.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.activity.MyOrderInfoActivity;
import com.solreza.sunshinelife.entity.OrderEntity;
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

public class MyOrderItemAdapter extends BaseAdapter {
    private Context context;
    private List<OrderEntity> list;
    private ImageLoaderConfiguration config;
    private DisplayImageOptions options;

    public MyOrderItemAdapter(Context context, List<OrderEntity> orderList) {
        this.context = context;
        // The caller's list is held by reference, and getCount and getItem read it live.
        this.list = orderList;

        // Images are cached on disk in the app's own cache folder.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context
                .getApplicationContext(), "imageloader/Cache");
        // Same limits as the appointment list: a 2 MB memory cache, 50 MB and 50 files on disk,
        // three loader threads, LIFO order, and timeouts of 5 s to connect and 30 s to read.
        config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileCount(50).discCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .writeDebugLogs().build();
        // The loader is a process-wide singleton, so this call and the appointment adapter's call
        // configure the same instance.
        ImageLoader.getInstance().init(config);

        // Row image options: one default image for loading, empty URI and failure, memory and disk
        // caching, and 20-pixel rounded corners.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_image)//加载初始显示的Defaul_Res_Id
                .showImageForEmptyUri(R.drawable.default_image)//空白
                .showImageOnFail(R.drawable.default_image)//加载失败显示的Defaul_Res_Id
                .cacheInMemory(true)//设置加载图片在内存
                .cacheOnDisc(true)//设置加载图片在磁盘
                .resetViewBeforeLoading(true) //加载前重置视图
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(20))//圆角显示
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片的缩放方式
                .build();
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public OrderEntity getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myorder, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.build(position);
        // Set on every bind because the row may be recycled; the listener captures this position
        // and fetches the order when clicked. putExtra accepts the order object only because
        // OrderEntity is Serializable or Parcelable.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyOrderInfoActivity.class);
                intent.putExtra("order", getItem(position));
                context.startActivity(intent);
            }
        });
        return convertView;
    }


    class ViewHolder {
        private TextView tv_order_time,tv_order_status,tv_business_name,tv_order_sumprice;
        private ImageView business_img;
        ViewHolder (View convertView){
            tv_order_time= (TextView) convertView.findViewById(R.id.tv_order_time);
            tv_order_status= (TextView) convertView.findViewById(R.id.tv_order_status);
            business_img= (ImageView) convertView.findViewById(R.id.business_img);
            tv_business_name= (TextView) convertView.findViewById(R.id.tv_business_name);
            tv_order_sumprice= (TextView) convertView.findViewById(R.id.tv_order_sumprice);

        }
        /**
         * States 1 to 4 and 8 each get a label. Any other code clears the label, so a recycled row
         * does not keep the previous order's status.
         */
        public void build(int position) {
            OrderEntity order=getItem(position);
            if (order!=null){
                tv_order_time.setText(order.getOrderdate());
                if (order.getState()==1){
                    tv_order_status.setText("未 入座");
                }else if(order.getState()==2){
                    tv_order_status.setText("已入座");
                }else if(order.getState()==3){
                    tv_order_status.setText("已完成");
                }else if(order.getState()==4){
                    tv_order_status.setText("已结束");
                }else if(order.getState()==8){
                    tv_order_status.setText("已取消");
                }else{
                    tv_order_status.setText("");
                }
                // An empty image path shows the default image set in the options.
                ImageLoader.getInstance().displayImage(order.getImgpath(), business_img, options);
                tv_business_name.setText(order.getShopname());
                // The total is shown exactly as getSumprice returns it, after a paid-amount
                // prefix.
                tv_order_sumprice.setText("实付款："+order.getSumprice());
            }

        }
    }
}
