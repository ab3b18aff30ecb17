package com.solreza.sunshinelife.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.adapter.DistanceAdapter;
import com.solreza.sunshinelife.adapter.SearchBusinessAdapter;
import com.solreza.sunshinelife.adapter.TypeAdapter;
import com.solreza.sunshinelife.entity.DistanceEntity;
import com.solreza.sunshinelife.entity.DistanceListEntity;
import com.solreza.sunshinelife.entity.SearchEntity;
import com.solreza.sunshinelife.entity.SearchListEntity;
import com.solreza.sunshinelife.entity.TypeEntity;
import com.solreza.sunshinelife.entity.TypeListEntity;
import com.solreza.sunshinelife.util.BaseActivity;
import com.typc.wgs.maxwin.view.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CategoryListActivity extends BaseActivity implements XListView.IXListViewListener{
    private List<SearchEntity> lst = new ArrayList<SearchEntity>();
    private LinearLayout line_near,line_category;
    private SearchBusinessAdapter adapter;
    private int pageNo = 1;
    private String typeid = "0";

    public boolean ifLoad = true;
    private Button near,category;
    private XListView listView1;
    private PopupWindow nearPopup,foodPopup;
    private ListView nearListView,foodListView;
    private double distance; //距离
    private TextView titleName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initView();
        initData();

    }
    /**
     * The three requests run in parallel and share one progress dialog, which the first of them to
     * finish dismisses.
     */
    private void initData() {
        getDistance();
        getType();
        getSearchBusiness();
    }

    private void initView() {
        titleName = (TextView) findViewById(R.id.tv_title_name);

        listView1 = (XListView) findViewById(R.id.listView1);
        adapter = new SearchBusinessAdapter(this,lst,0,true);
        listView1.setXListViewListener(this,0);
        listView1.setAdapter(adapter);
        String title = getIntent().getStringExtra("titleName");
        // The extra is read as an int and sent to the server as a string. A missing extra gives
        // "0", the same id as the "全部" category row.
        typeid = String.valueOf(getIntent().getIntExtra("categoryId",0));
        titleName.setText(title);

        // The filter buttons live in a list header, so they scroll with the results and sit at
        // list position 0.
        header = LayoutInflater.from(this).inflate(R.layout.header_search, null);
        listView1.addHeaderView(header);



        line_near = (LinearLayout) header.findViewById(R.id.line_near);
        line_category = (LinearLayout) header.findViewById(R.id.line_category);
        category = (Button)header.findViewById(R.id.category);
        near = (Button)header.findViewById(R.id.near);



        View nearView = LayoutInflater.from(this).inflate(R.layout.popu_near, null);
        nearListView = (ListView) nearView.findViewById(R.id.listView1);

        nearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder row added when message 293 is handled. It resets
                // distance to 0, which makes getSearchBusiness leave the distance parameter
                // out.
                if (position == 0) {
                    distance = 0;
                    near.setText("全部");
                } else {
                    // Other rows carry the distance as a string. A value that does not parse as a
                    // double throws NumberFormatException here, before the search is sent.
                    distance = Double.parseDouble(((DistanceAdapter) nearListView.getAdapter()).getItem(position).getDistance());
                    near.setText(distance + " km");
                }
                // Any filter change restarts paging. When page 1 arrives, the handler clears lst
                // before adding rows.
                pageNo = 1;
                getSearchBusiness();
                // Showing a popup dims and disables the result list, so closing it must restore
                // alpha, enabled state and the adapter flag. The dismiss listener does the same
                // again.
                if (nearPopup.isShowing()) {
                    nearPopup.dismiss();
                    listView1.setAlpha(1);
                    listView1.setEnabled(true);
                    adapter.setFlag(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });


        LinearLayout popup_bottom = (LinearLayout)nearView.findViewById(R.id.popup_bottom);

        popup_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nearPopup.isShowing()) {
                    nearPopup.dismiss();
                    listView1.setAlpha(1);
                    listView1.setEnabled(true);
                    adapter.setFlag(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });


        nearPopup = new PopupWindow(CategoryListActivity.this);

        // Fixed height in pixels, not dp, so the visible share of the screen varies between
        // devices.
        nearPopup.setHeight(800);
        nearPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        nearPopup.setOutsideTouchable(true);
        nearPopup.setFocusable(true);
        // A non-null background drawable is set on both popups; the outside-touch and back-key
        // dismissal set up alongside it rely on the popup having one.
        nearPopup.setBackgroundDrawable(new BitmapDrawable());
        nearPopup.setContentView(nearView);

        // Every way of closing the popup, including an outside touch, goes through here and undoes
        // the dimming done when it was opened.
        nearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listView1.setAlpha(1);
                listView1.setEnabled(true);
                adapter.setFlag(true);
                adapter.notifyDataSetChanged();
            }
        });


        View foodView = LayoutInflater.from(this).inflate(R.layout.popu_food, null);
        foodListView = (ListView) foodView.findViewById(R.id.listView1);

        foodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // typeid is replaced by the chosen category, overriding the categoryId the
                // activity was opened with.
                typeid = ((TypeAdapter)foodListView.getAdapter()).getItem(position).getId();
                category.setText(((TypeAdapter)foodListView.getAdapter()).getItem(position).getName());
                pageNo = 1;
                getSearchBusiness();
                if (foodPopup.isShowing()) {
                    foodPopup.dismiss();
                    listView1.setAlpha(1);
                    listView1.setEnabled(true);
                    adapter.setFlag(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });


        LinearLayout popup_bottom_food = (LinearLayout)foodView.findViewById(R.id.popup_bottom);

        popup_bottom_food.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foodPopup.isShowing()) {
                    foodPopup.dismiss();
                    listView1.setAlpha(1);
                    listView1.setEnabled(true);
                    adapter.setFlag(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });


        foodPopup = new PopupWindow(CategoryListActivity.this);

        foodPopup.setHeight(500);
        foodPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        foodPopup.setOutsideTouchable(true);
        foodPopup.setFocusable(true);
        foodPopup.setBackgroundDrawable(new BitmapDrawable());
        foodPopup.setContentView(foodView);

        foodPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listView1.setAlpha(1);
                listView1.setEnabled(true);
                adapter.setFlag(true);
                adapter.notifyDataSetChanged();
            }
        });


        // Only one popup is open at a time: opening one dismisses the other. The list is dimmed to
        // 0.5 and disabled while a popup is up.
        line_near.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nearPopup.showAsDropDown(v, 0, 0);
                foodPopup.dismiss();
                listView1.setAlpha((float) 0.5);
                listView1.setEnabled(false);
                adapter.setFlag(false);
                adapter.notifyDataSetChanged();
            }
        });


        line_category.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                foodPopup.showAsDropDown(v, 0, 0);
                nearPopup.dismiss();
                listView1.setAlpha((float) 0.5);
                listView1.setEnabled(false);
                adapter.setFlag(false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    View header ;


    private void getDistance() {
        http.configCharset("utf-8");
        AjaxParams params = new AjaxParams();
        params.put("actionname", "GetDistance");
        http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!GetDistance.action", params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showToast("连接网络失败，请重试。");
                // Each callback checks that the activity is not finishing before touching the
                // progress dialog, since the reply can arrive after the activity is closed.
                if (mPro != null && CategoryListActivity.this != null && !CategoryListActivity.this.isFinishing()) mPro.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (mPro != null && CategoryListActivity.this != null && !CategoryListActivity.this.isFinishing()) mPro.show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                System.out.println("-----获取距离接口--->>" + t);
                if (mPro != null && CategoryListActivity.this != null && !CategoryListActivity.this.isFinishing()) mPro.dismiss();
                try {
                    DistanceListEntity tt = gson.fromJson(t.toString(), DistanceListEntity.class);
                    // Only code "200" counts as success, and the distance list is handed to the
                    // handler as message 293. A null tt falls to the else branch and throws there,
                    // ending in the catch.
                    if (tt != null && tt.getCode().equals("200")) {
                        Message msg = Message.obtain();
                        msg.what = 293;
                        msg.obj = tt.getObj();
                        handler.sendMessage(msg);
                    } else
                        showToast(tt.getMessage());
                } catch (Exception e) {
                    showToast("错误码：SYS0x10001");
                }
            }
        });
    }

    private void getType() {
        http.configCharset("utf-8");
        AjaxParams params = new AjaxParams();
        params.put("actionname", "ShopTypeThree");
        params.put("typeid","0");
        http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!ShopTypeHandler.action", params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showToast("连接网络失败，请重试。");
                if (mPro != null && CategoryListActivity.this != null && !CategoryListActivity.this.isFinishing()) mPro.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (mPro != null && CategoryListActivity.this != null && !CategoryListActivity.this.isFinishing()) mPro.show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                System.out.println("-----获取类型接口--->>" + t);
                if (mPro != null && CategoryListActivity.this != null && !CategoryListActivity.this.isFinishing()) mPro.dismiss();
                try {
                    TypeListEntity tt = gson.fromJson(t.toString(), TypeListEntity.class);
                    if (tt != null && tt.getCode().equals("200")) {
                        Message msg = Message.obtain();
                        msg.what = 294;
                        msg.obj = tt.getObj();
                        handler.sendMessage(msg);
                    } else
                        showToast(tt.getMessage());
                } catch (Exception e) {
                    showToast("错误码：SYS0x10001");
                }
            }
        });
    }

    /**
     * All three requests post their parsed lists here, and the what codes 292, 293 and 294 select
     * the branch, so those codes must stay in step with the senders.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Message 292 carries one page of search results. A page with fewer than 10 rows is
            // taken as the last one, so pull-to-load is switched off and onLoadMore stops
            // advancing pageNo. A full page of 10 leaves it on, so one extra request may come back
            // short or empty.
            if (msg.what == 292) {
                List<SearchEntity> list = (List<SearchEntity>) msg.obj;
                if (list == null || list.size() < 10) {
                    ifLoad = false;
                    listView1.setPullLoadEnable(false);
                } else {
                    ifLoad = true;
                    listView1.setPullLoadEnable(true);
                }
                // Page 1 replaces the list and later pages append. A null list counts as an
                // empty last page.
                if(pageNo == 1)
                    lst.clear();
                if (list != null)
                    lst.addAll(list);
                adapter.notifyDataSetChanged();
            } else if (msg.what == 293) {
                List<DistanceEntity> lstDist = (List<DistanceEntity>) msg.obj;
                List<DistanceEntity> lstNewDist = new ArrayList<DistanceEntity>();
                DistanceEntity entity = new DistanceEntity();
                entity.setDistance("0");
                lstNewDist.add(entity);
                lstNewDist.addAll(lstDist);
                // The adapter is only set when the server returned at least one distance, so an
                // empty reply leaves the popup without rows rather than showing the lone
                // placeholder.
                if (lstDist.size() > 0) {
                    DistanceAdapter distanceAdapter = new DistanceAdapter(lstNewDist, CategoryListActivity.this);
                    nearListView.setAdapter(distanceAdapter);
                }
            } else if (msg.what == 294) {
                List<TypeEntity> lstType = (List<TypeEntity>) msg.obj;
                List<TypeEntity> lstNewType = new ArrayList<TypeEntity>();
                TypeEntity type = new TypeEntity();
                type.setId("0");
                type.setName("全部");
                lstNewType.add(type);
                lstNewType.addAll(lstType);
                // As with distances, an empty type list leaves the previous adapter, or none, in
                // place.
                if (lstType.size() > 0) {
                    TypeAdapter typeAdapter = new TypeAdapter(lstNewType, CategoryListActivity.this);
                    foodListView.setAdapter(typeAdapter);
                }
            }
        }
    };

    private void getSearchBusiness() {
        http.configCharset("utf-8");
        AjaxParams params = new AjaxParams();
        params.put("actionname", "SearchType");
        params.put("pageindex", String.valueOf(pageNo));
        params.put("typeid", typeid);
        // A distance of 0 means no limit, so the parameter is left out entirely instead of being
        // sent as "0.0".
        if(distance != 0){
            params.put("distance", String.valueOf(distance));
        }
        // The position sent is always these fixed coordinates, not the device location.
        params.put("lng","54.372");
        params.put("lat","43.2321");
        // The search result is passed through the handler as message 292 rather than applied
        // here.
        http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!SearchType.action", params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showToast("连接网络失败，请重试。");
                if (pageNo > 1) pageNo--;
                // Both stopRefresh and stopLoadMore are called on failure as well as on success,
                // so the list header and footer never stay stuck in the loading state.
                listView1.stopRefresh();
                listView1.stopLoadMore();
                if (mPro != null && CategoryListActivity.this != null && !CategoryListActivity.this.isFinishing())  mPro.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (mPro != null && CategoryListActivity.this != null && !CategoryListActivity.this.isFinishing())  mPro.show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                listView1.stopRefresh();
                listView1.stopLoadMore();
                if (mPro != null && CategoryListActivity.this != null && !CategoryListActivity.this.isFinishing())  mPro.dismiss();
                try {
                    SearchListEntity tt = gson.fromJson(t.toString(), SearchListEntity.class);
                    if (tt != null && tt.getCode().equals("200")) {
                        Message msg = Message.obtain();
                        msg.what = 292;
                        msg.obj = tt.getObj();
                        handler.sendMessage(msg);
                    } else{
                        lst.clear();
                        adapter.notifyDataSetChanged();
                        listView1.setAdapter(adapter);
                        showToast(tt.getMessage());
                    }
                } catch (Exception e) {
                    showToast("错误码：SYS0x10001");
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back first closes whichever popup is open and consumes the key. It only reaches the
        // default handling, which finishes the activity, when no popup is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (nearPopup.isShowing()) {
                nearPopup.dismiss();


                // This resets window alpha, while opening a popup dims listView1 instead. Undoing
                // that dimming is left to the popup's dismiss listener.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

                nearPopup.dismiss();
                return result;
            }
            if (foodPopup.isShowing()) {

                foodPopup.dismiss();

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                foodPopup.dismiss();
                return result;
            }
        }
        result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void onRefresh(int id) {
        // A refresh starts again from page 1 and re-enables paging before requesting.
        listView1.setRefreshTime();
        ifLoad = true;
        lst.clear();
        adapter.notifyDataSetChanged();
        pageNo = 1;
        getSearchBusiness();

    }

    @Override
    public void onLoadMore(int id) {
        // When the last page came back short, ifLoad is false and pageNo is not advanced, so
        // further pull-ups send no request.
        if(ifLoad){
            pageNo++;
            getSearchBusiness();
        }
    }
}
