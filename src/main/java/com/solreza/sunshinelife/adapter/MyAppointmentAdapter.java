/*
 * Binds a user's booking records to list rows, showing each booking's status, shop image, party
 * size, arrival time, seat type and its paid and unpaid dish lists. Each row has two buttons: one
 * opens the ordering screen for that booking, and one cancels it. Cancelling either posts straight
 * to the server through cancelBooking or, when the booking has only paid dishes, first shows the
 * shared cancel popup, whose call button dials and then cancels. A successful reply removes the
 * booking from the caller's list and refreshes the rows.
 */
package com.solreza.sunshinelife.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.activity.MyAppointmentActivity;
import com.solreza.sunshinelife.activity.OrderingActivity;
import com.solreza.sunshinelife.entity.MyAppiontmentEntity;
import com.solreza.sunshinelife.entity.ResultListEntity;
import com.solreza.sunshinelife.popup.CancleAppointPopWin;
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

public class MyAppointmentAdapter extends BaseAdapter {
    private Context context;
    /**
     * The same list object the caller passed in; cancelBooking removes entries from it, so the
     * caller sees the removal too.
     */
    private List<MyAppiontmentEntity> list;
    private ImageLoaderConfiguration config;
    private DisplayImageOptions options;
    /**
     * Created once per adapter and shared by all rows; each cancel click overwrites its phone
     * number and booking id before showing it.
     */
    CancleAppointPopWin pop_cancle;//取消预约弹窗
    public MyAppointmentAdapter(Context context, List<MyAppiontmentEntity> list) {
        this.context = context;
        this.list = list;
        // onClickListener is a field initializer, which Java runs before this constructor body, so
        // the popup receives a non-null listener here.
        pop_cancle = new CancleAppointPopWin(context, onClickListener);

        File cacheDir = StorageUtils.getOwnCacheDirectory(context
                .getApplicationContext(), "imageloader/Cache");
        // Memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes and the disk cache at 50 MB
        // and 50 files. Downloads time out after 5,000 ms to connect and 30,000 ms to read. Three
        // threads run at priority NORM_PRIORITY - 2 = 3, and LIFO order loads the most recently
        // requested image first.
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
        // ImageLoader is a singleton, so this configuration is shared with every other caller of
        // ImageLoader.getInstance() in the process.
        ImageLoader.getInstance().init(config);

        // Options applied to each row image: one placeholder for loading, empty URI and failure;
        // caching in memory and on disk; decoding as RGB_565 at 2 bytes per pixel; and 20-pixel
        // rounded corners.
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
        // A null list counts as empty, so the list view shows no rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public MyAppiontmentEntity getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when cancelBooking removes a booking.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses a recycled row and its cached holder when one is passed in, and inflates the
        // layout only for new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myappointment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field and listener is rebound here because a recycled holder still carries the
        // previous booking's values.
        holder.build(position);
        return convertView;
    }

    class ViewHolder {
        private TextView tv_order_status;
        private TextView tv_order_time;
        private TextView tv_business_name;
        private TextView tv_business_count;
        private TextView tv_arrivetime;
        private TextView tv_table;
        private TextView tv_pay;
        private TextView tv_no_pay;
        private Button btn_ordering;
        private Button btn_cancle_queue;
        private ImageView iv_left;
        private MyListView listView;
        private MyListView mlv_pay;
        private View view_line_pay;
        private View view_line_no_pay;

        ViewHolder(View convertView){
            tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
            tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
            tv_business_name = (TextView) convertView.findViewById(R.id.tv_business_name);
            tv_business_count = (TextView) convertView.findViewById(R.id.tv_business_count);
            tv_arrivetime = (TextView) convertView.findViewById(R.id.tv_arrivetime);
            tv_table = (TextView) convertView.findViewById(R.id.tv_table);
            tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
            tv_no_pay = (TextView) convertView.findViewById(R.id.tv_no_pay);
            btn_ordering = (Button) convertView.findViewById(R.id.btn_ordering);
            btn_cancle_queue = (Button) convertView.findViewById(R.id.btn_cancle_queue);
            iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
            listView= (MyListView) convertView.findViewById(R.id.listView);
            mlv_pay=(MyListView)convertView.findViewById(R.id.mlv_pay);
            view_line_pay=(View)convertView.findViewById(R.id.view_line_pay);
            view_line_no_pay=(View)convertView.findViewById(R.id.view_line_no_pay);
        }

        /**
         * Maps the state code to a label and a set of buttons. State 1 shows cancel only. State 2
         * shows cancel, plus ordering when neither dish list has items. States 3 and 4 hide both
         * buttons. State 5 hides cancel and shows ordering under the same empty-list rule.
         */
        void build(final int position) {
            final MyAppiontmentEntity entity = getItem(position);
            if (entity != null) {
                ImageLoader.getInstance().displayImage(entity.getImgpath(), iv_left, options);
                if (entity.getState() == 1) {
                    tv_order_status.setText("预定中");
                    btn_ordering.setVisibility(View.GONE);
                    btn_cancle_queue.setClickable(true);
                    btn_cancle_queue.setVisibility(View.VISIBLE);
                } else if (entity.getState() == 2) {
                    tv_order_status.setText("预约成功");
                    btn_cancle_queue.setClickable(true);
                    btn_cancle_queue.setVisibility(View.VISIBLE);
                    // Any paid or unpaid dish means the booking already has an order, so ordering
                    // is hidden; for example, one unpaid item and no paid items hides it.
                    if((entity.getBatchnumlist()!=null&&entity.getBatchnumlist().size()>0)||(entity.getUnbatchnumlist()!=null&&entity.getUnbatchnumlist().size()>0)){
                        btn_ordering.setVisibility(View.GONE);
                    }else{
                        btn_ordering.setVisibility(View.VISIBLE);
                    }
                } else if (entity.getState() == 3) {
                    tv_order_status.setText("拒绝");
                    btn_ordering.setVisibility(View.GONE);
                    btn_cancle_queue.setClickable(false);
                    btn_cancle_queue.setVisibility(View.GONE);
                } else if (entity.getState() == 4) {
                    tv_order_status.setText("预约取消");
                    btn_ordering.setVisibility(View.GONE);
                    btn_cancle_queue.setClickable(false);
                    btn_cancle_queue.setVisibility(View.GONE);
                } else if(entity.getState() == 5){
                    tv_order_status.setText("预约完成");
                    btn_cancle_queue.setClickable(false);
                    btn_cancle_queue.setVisibility(View.GONE);
                    if((entity.getBatchnumlist()!=null&&entity.getBatchnumlist().size()>0)||(entity.getUnbatchnumlist()!=null&&entity.getUnbatchnumlist().size()>0)){
                        btn_ordering.setVisibility(View.GONE);
                    }else{
                        btn_ordering.setVisibility(View.VISIBLE);
                    }
                }
                tv_order_time.setText(entity.getOrderdate());
                tv_business_name.setText(entity.getShopname());
                tv_business_count.setText("用餐人数：" + entity.getPersoncount());
                tv_arrivetime.setText("用餐时间：" + entity.getArrivetime());
                // Only type 1 gets the first seat label; every other value, including 0, gets the
                // second.
                if (entity.getTabletype() == 1) {
                    tv_table.setText("座位类型:卡台");
                } else {
                    tv_table.setText("座位类型:包间");
                }
                // The paid list, its heading and its divider appear together only when
                // batchnumlist has items, and a new OrderItemAdapter is built on each bind.
                if(entity.getBatchnumlist()!=null&&entity.getBatchnumlist().size()>0){
                    OrderItemAdapter adapter = new OrderItemAdapter(context, entity.getBatchnumlist());
                    mlv_pay.setAdapter(adapter);
                    // recycled rows may have been hidden before
                    tv_pay.setVisibility(View.VISIBLE);
                    mlv_pay.setVisibility(View.VISIBLE);
                    view_line_pay.setVisibility(View.VISIBLE);
                }else{
                    tv_pay.setVisibility(View.GONE);
                    mlv_pay.setVisibility(View.GONE);
                    view_line_pay.setVisibility(View.GONE);
                }
                // The same rule applies to the unpaid list, which is shown in listView.
                if(entity.getUnbatchnumlist()!=null&&entity.getUnbatchnumlist().size()>0){
                    OrderItemAdapter adapter= new OrderItemAdapter(context, entity.getUnbatchnumlist());
                    listView.setAdapter(adapter);
                    tv_no_pay.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    view_line_no_pay.setVisibility(View.VISIBLE);
                }else{
                    tv_no_pay.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    view_line_no_pay.setVisibility(View.GONE);
                }

            }
            // Both listeners capture this bind's entity, so a click on a recycled row acts on the
            // booking the row currently shows.
            btn_cancle_queue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   if(entity.getState()==1){//预定中
                       cancelBooking(entity.getBookingid());
                   }else if((entity.getUnbatchnumlist()!=null&&entity.getUnbatchnumlist().size()!=0)||(entity.getBatchnumlist()!=null&&entity.getBatchnumlist().size()!=0)){//预订成功，已点单
                       if(entity.getUnbatchnumlist()!=null&&entity.getUnbatchnumlist().size()!=0){
                           cancelBooking(entity.getBookingid());
                       }else if(entity.getBatchnumlist()!=null&&entity.getBatchnumlist().size()!=0){
                           // The popup is shared, so its phone number and booking id are set
                           // before each showing; onClickListener later reads the id back.
                           pop_cancle.setPhoneNo(entity.getTel());
                           pop_cancle.setBookingId(entity.getBookingid());
                           // Skipped while the popup is already up, so a second tap does not show
                           // it twice.
                           if (!pop_cancle.isShowing()) {
                               // Requires context to be MyAppointmentActivity, whose R.id.main
                               // view anchors the popup at screen centre; any other context makes
                               // this cast throw ClassCastException.
                               pop_cancle.showAtLocation(((MyAppointmentActivity)context).findViewById(R.id.main), Gravity.CENTER, 0, 0);
                           }
                       }
                   }else{//预订成功，未点单
                       cancelBooking(entity.getBookingid());
                   }
                }
        });
            btn_ordering.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens ordering with type 2 and this row's booking id, shop id and shop name.
                    Intent intent = new Intent(context, OrderingActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("bookingid", entity.getBookingid());
                    intent.putExtra("shopid", entity.getShopid());
                    intent.putExtra("shopName", entity.getShopname());
                    context.startActivity(intent);
                }
            });
    }
    }

    /**
     * Handles clicks from the popup. Only the call-phone button acts: it dials through the popup,
     * then cancels the booking id stored by the last cancel click.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btn_call_phone){
                pop_cancle.callPhone();
                cancelBooking(pop_cancle.getBookingId());
            }
        }
    };
    /**
     * 客户预定取消接口
     * @param bookingid
     */
    private void cancelBooking(final String bookingid) {
        // Posts a utf-8 form holding the action name and the booking id; the reply arrives in the
        // callback below.
        FinalHttp fh = new FinalHttp();
        fh.configCharset("utf-8");
        AjaxParams ap = new AjaxParams();
        ap.put("actionname","BookingCancel");
        ap.put("bookingid", bookingid);
        fh.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!BookingCancel.action", ap, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A network failure only shows a retry message and leaves the list unchanged.
                Toast.makeText(context,"连接网络失败，请重试。",400).show();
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
                    // The reply is parsed from its string form; a code of "200" means success.
                    ResultListEntity entity = gson.fromJson(t.toString(), ResultListEntity.class);
                    if (entity != null && entity.getCode().equals("200")) {
                        // Removes only the first booking with a matching id, then refreshes the
                        // rows; for example, with ids A, B, C and B cancelled, the list becomes A,
                        // C.
                        for(int i=0;i<list.size();i++){
                            if(list.get(i).getBookingid().equals(bookingid)){
                                list.remove(i);
                                notifyDataSetChanged();
                                break;
                            }
                        }
                        Toast.makeText(context,"取消预约成功",400).show();
                    } else {
                        // A null parse result also lands here, and its getMessage call throws into
                        // the catch below.
                        Toast.makeText(context,entity.getMessage(),400).show();
                    }
                } catch (Exception e) {
                    // Any parse or access failure, including a null code, ends in this fixed
                    // error-code message.
                    Toast.makeText(context, "错误码：SYS0x10001", 400).show();
                }
            }
        });
    }
}
