/*
 * Shows a paged list of nearby businesses, with two drop-down popups that filter it by distance
 * and by business type. On creation it sends three POST requests through FinalHttp. Each callback
 * parses the JSON with Gson and, when the code is "200", passes the payload to the handler under
 * its own message code: 293 for distances, 294 for types, 292 for businesses. The handler then
 * fills the lists on the handler's thread. Choosing a filter stores it in distance or typeid,
 * resets pageNo to 1 and queries again. While a popup is open the result list is dimmed, disabled
 * and the adapter flag is false, and every dismiss path restores them.
 */
package com.solreza.sunshinelife.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.activity.SearchActivity;
import com.solreza.sunshinelife.adapter.DistanceAdapter;
import com.solreza.sunshinelife.adapter.SearchBusinessAdapter;
import com.solreza.sunshinelife.adapter.TypeAdapter;
import com.solreza.sunshinelife.entity.DistanceEntity;
import com.solreza.sunshinelife.entity.DistanceListEntity;
import com.solreza.sunshinelife.entity.SearchEntity;
import com.solreza.sunshinelife.entity.SearchListEntity;
import com.solreza.sunshinelife.entity.TypeEntity;
import com.solreza.sunshinelife.entity.TypeListEntity;
import com.solreza.sunshinelife.util.BaseFragment;
import com.solreza.sunshinelife.util.MyApplication;
import com.solreza.sunshinelife.view.MyProgressDialog;
import com.typc.wgs.maxwin.view.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 附近界面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NearFragment extends BaseFragment {
    protected MyProgressDialog mPro;
    protected FinalHttp http;
    protected Gson gson;
    private XListView listView1;
    private SearchBusinessAdapter adapter;
    /**
     * Backing list shared with the adapter. It is changed in place and followed by
     * notifyDataSetChanged, so the adapter sees the same instance.
     */
    private List<SearchEntity> lst = new ArrayList<SearchEntity>();
    /**
     * Page index sent as "pageindex". When it is 1, the handler clears lst before adding results,
     * so a filter change replaces the list instead of appending to it.
     */
    private int pageNo = 1;
    private TextView titleName;
    private LinearLayout line_near, line_category;
    private ListView nearListView, foodListView;
    private PopupWindow nearPopup, foodPopup;
    private Button category, near;
    /**
     * "0" stands for all types and is left out of the search request. It is also the id of the
     * first entry the handler inserts into the type list.
     */
    private String typeid = "0";
    /**
     * Zero means no distance limit, and the parameter is then omitted. Any other value is sent as
     * a decimal string, for example 3.0.
     */
    private double distance;
    /**
     * Set by the handler after each page: false when fewer than 10 results arrive, true otherwise.
     */
    public boolean ifLoad = true;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Every adapter and list update from the network callbacks goes through here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == 292) {

                List<SearchEntity> list = (List<SearchEntity>) msg.obj;
                // For example, a page of 7 entries sets ifLoad false. A null list takes the else
                // branch and leaves ifLoad true.
                if (list != null && list.size() < 10) {
                    ifLoad = false;
                    listView1.setPullLoadEnable(false);
                } else {
                    ifLoad = true;
                    listView1.setPullLoadEnable(false);
                }
                // On page 1 the old rows are dropped first; on later pages the new rows are
                // appended after the existing ones.
                if (pageNo == 1) {
                    lst.clear();
                }
                if (list != null) {
                    lst.addAll(list);
                }
                adapter.notifyDataSetChanged();
            } else if (msg.what == 293) {
                List<DistanceEntity> lstDist = (List<DistanceEntity>) msg.obj;
                List<DistanceEntity> lstNewDist = new ArrayList<DistanceEntity>();
                // Inserts a leading entry with distance "0" at position 0. The distance item click
                // treats position 0 as "all" and sets distance to 0, which removes the limit.
                DistanceEntity entity = new DistanceEntity();
                entity.setDistance("0");
                lstNewDist.add(entity);
                lstNewDist.addAll(lstDist);
                // If the server list is empty, no adapter is set, and the popup keeps whatever
                // adapter it had before.
                if (lstDist.size() > 0) {
                    DistanceAdapter distanceAdapter = new DistanceAdapter(lstNewDist, getActivity());
                    nearListView.setAdapter(distanceAdapter);
                }
            } else if (msg.what == 294) {
                List<TypeEntity> lstType = (List<TypeEntity>) msg.obj;
                List<TypeEntity> lstNewType = new ArrayList<TypeEntity>();
                // Inserts a leading "全部" entry with id "0" at position 0. getSearchBusiness treats
                // that id as no type filter.
                TypeEntity type = new TypeEntity();
                type.setId("0");
                type.setName("全部");
                lstNewType.add(type);
                lstNewType.addAll(lstType);

                if (lstType.size() > 0) {
                    TypeAdapter typeAdapter = new TypeAdapter(lstNewType, getActivity());
                    foodListView.setAdapter(typeAdapter);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The progress dialog, FinalHttp and Gson are created before initData because all three
        // requests use them. initView runs first because the callbacks and the handler touch
        // listView1, adapter and the popup lists.
        View mainView = inflater.inflate(R.layout.fragment_near, null);
        mPro = new MyProgressDialog(getActivity(), "请稍后...");
        http = new FinalHttp();
        gson = new Gson();
        initView(mainView);
        initData();
        return mainView;
    }

    /**
     * The three requests run at once and share mPro. Each onStart shows the dialog, and whichever
     * callback finishes first dismisses it.
     */
    private void initData() {
        getDistance();
        getType();
        getSearchBusiness();
    }

    private void initView(View mainView) {
        ImageView title_left = (ImageView) mainView.findViewById(R.id.title_left);
        TextView title_name = (TextView) mainView.findViewById(R.id.tv_title_name);
        title_name.setText("附近商家");
        title_left.setVisibility(View.INVISIBLE);
        listView1 = (XListView) mainView.findViewById(R.id.listView1);
        // With both pull gestures off, the business list reloads only when a filter is picked.
        listView1.setPullLoadEnable(false);// 禁用上拉加载
        listView1.setPullRefreshEnable(false);// 禁用下拉刷新

        ImageView title_right = (ImageView) mainView.findViewById(R.id.title_right);

        title_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        // The adapter is given lst itself, so the handler's clear and addAll are what it displays.
        adapter = new SearchBusinessAdapter(getActivity(), lst, 1, true);
        listView1.setAdapter(adapter);

        // 附近商家
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_search, null);
        line_near = (LinearLayout) header.findViewById(R.id.line_near);
        line_category = (LinearLayout) header.findViewById(R.id.line_category);
        // The header carries the two filter buttons and scrolls with the results as the list's
        // first row.
        listView1.addHeaderView(header);
        category = (Button) header.findViewById(R.id.category);
        near = (Button) header.findViewById(R.id.near);

        // 附近
        View nearView = LayoutInflater.from(getActivity()).inflate(R.layout.popu_near, null);
        nearListView = (ListView) nearView.findViewById(R.id.listView1);
        nearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listView1.setEnabled(true);
                // Position 0 is the sentinel added by the handler. Other rows parse their distance
                // string: "3" becomes 3.0 and the button shows "3.0 km".
                if (position == 0) {
                    distance = 0;
                    near.setText("全部");
                } else {
                    distance = Double.parseDouble(((DistanceAdapter) nearListView.getAdapter()).getItem(position).getDistance());
                    near.setText(distance + " km");
                }
                // Resetting to page 1 makes the handler replace the current rows with the filtered
                // results.
                pageNo = 1;
                getSearchBusiness();
                // Dismissing also fires the popup's dismiss listener, which repeats the same
                // restoring of alpha, enabled state and adapter flag.
                if (nearPopup.isShowing()) {
                    nearPopup.dismiss();
                    listView1.setAlpha((float) 1);
                    listView1.setEnabled(true);
                    adapter.setFlag(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Tapping the popup_bottom area closes the popup without changing the filter.
        LinearLayout popup_bottom = (LinearLayout) nearView.findViewById(R.id.popup_bottom);
        popup_bottom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (nearPopup.isShowing()) {
                    nearPopup.dismiss();
                    listView1.setAlpha((float) 1);
                    listView1.setEnabled(true);
                    adapter.setFlag(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Focusable, outside-touchable and a non-null background together let a touch outside the
        // popup, or the Back key, close it. The height is a fixed 800 pixels and the width fills
        // the parent.
        nearPopup = new PopupWindow(getActivity());
        nearPopup.setOutsideTouchable(true);
        nearPopup.setHeight(800);
        nearPopup.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        nearPopup.setFocusable(true);
        nearPopup.setBackgroundDrawable(new BitmapDrawable());
        nearPopup.setContentView(nearView);
        // Covers every way the popup can close, including outside touches, so the list is never
        // left dimmed or disabled.
        nearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                listView1.setAlpha((float) 1);
                listView1.setEnabled(true);
                adapter.setFlag(true);
                adapter.notifyDataSetChanged();
            }
        });

        // 分类
        View foodView = LayoutInflater.from(getActivity()).inflate(R.layout.popu_food, null);
        foodListView = (ListView) foodView.findViewById(R.id.listView1);
        foodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 yields id "0" and the name "全部", which removes the type filter in the
                // next request.
                typeid = ((TypeAdapter) foodListView.getAdapter()).getItem(position).getId();
                category.setText(((TypeAdapter) foodListView.getAdapter()).getItem(position).getName());
                pageNo = 1;
                getSearchBusiness();
                if (foodPopup.isShowing()) {
                    foodPopup.dismiss();
                    listView1.setAlpha((float) 1);
                    listView1.setEnabled(true);
                    adapter.setFlag(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The same close-only behaviour as the distance popup's popup_bottom area.
        LinearLayout popup_bottom_food = (LinearLayout) foodView.findViewById(R.id.popup_bottom);
        popup_bottom_food.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (foodPopup.isShowing()) {
                    foodPopup.dismiss();
                    listView1.setAlpha((float) 1);
                    listView1.setEnabled(true);
                    adapter.setFlag(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Set up like nearPopup but with a fixed height of 500 pixels.
        foodPopup = new PopupWindow(getActivity());
        foodPopup.setOutsideTouchable(true);
        foodPopup.setHeight(500);
        foodPopup.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        foodPopup.setFocusable(true);
        foodPopup.setBackgroundDrawable(new BitmapDrawable());
        foodPopup.setContentView(foodView);
        foodPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                listView1.setAlpha((float) 1);
                listView1.setEnabled(true);
                adapter.setFlag(true);
                adapter.notifyDataSetChanged();
            }
        });

        // Opening one popup closes the other, so at most one is shown. The list is then dimmed to
        // half opacity, disabled, and the adapter flag is cleared until a dismiss restores them.
        line_near.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                nearPopup.showAsDropDown(view, 0, 0);
                foodPopup.dismiss();

                listView1.setAlpha((float) 0.5);
                listView1.setEnabled(false);
                adapter.setFlag(false);
                adapter.notifyDataSetChanged();
            }
        });
        // The mirror of the distance header: it shows the type popup and closes the distance
        // popup.
        line_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                foodPopup.showAsDropDown(view, 0, 0);
                nearPopup.dismiss();

                listView1.setAlpha((float) 0.5);
                listView1.setEnabled(false);
                adapter.setFlag(false);
                adapter.notifyDataSetChanged();
            }
        });

        // Sets the search listener on title_right again, replacing the earlier one with the same
        // behaviour.
        mainView.findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    // 获取距离
    private void getDistance() {
        // Loads the distance options. On code "200" the list goes to the handler as message 293.
        // Any other code shows the server's message, and a parse exception shows the fixed error
        // toast.
        http.configCharset("utf-8");
        AjaxParams params = new AjaxParams();
        params.put("actionname", "GetDistance");
        http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!GetDistance.action", params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showToast("连接网络失败，请重试。");
                if (null != mPro && null != getActivity() && !getActivity().isFinishing())
                    mPro.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (null != mPro && null != getActivity() && !getActivity().isFinishing())
                    mPro.show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                System.out.println("-----获取距离接口--->>" + t);
                if (null != mPro && null != getActivity() && !getActivity().isFinishing())
                    mPro.dismiss();
                try {
                    DistanceListEntity entity = gson.fromJson(t.toString(), DistanceListEntity.class);
                    if (entity != null && entity.getCode().equals("200")) {
                        Message msg = Message.obtain();
                        msg.what = 293;
                        msg.obj = entity.getObj();
                        handler.sendMessage(msg);
                    } else {
                        showToast(entity.getMessage());
                    }
                } catch (Exception e) {
                    showToast("错误码：SYS0x10001");
                }
            }

        });
    }

    // 获取类型
    private void getType() {
        // Loads the business types. The "typeid" sent here is always "0", regardless of the
        // current typeid field. Results go to the handler as message 294.
        http.configCharset("utf-8");
        AjaxParams params = new AjaxParams();
        params.put("actionname", "ShopTypeThree");
        params.put("typeid", "0");
        http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!ShopTypeHandler.action", params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showToast("连接网络失败，请重试。");
                if (null != mPro && null != getActivity() && !getActivity().isFinishing())
                    mPro.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (null != mPro && null != getActivity() && !getActivity().isFinishing())
                    mPro.show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                System.out.println("-----获取类型接口--->>" + t);
                if (null != mPro && null != getActivity() && !getActivity().isFinishing())
                    mPro.dismiss();
                try {
                    TypeListEntity entity = gson.fromJson(t.toString(), TypeListEntity.class);
                    if (entity != null && entity.getCode().equals("200")) {
                        Message msg = Message.obtain();
                        msg.what = 294;
                        msg.obj = entity.getObj();
                        handler.sendMessage(msg);
                    } else {
                        showToast(entity.getMessage());
                    }
                } catch (Exception e) {
                    showToast("错误码：SYS0x10001");
                }
            }

        });
    }

    /**
     * Builds the query from the current filter state (pageNo, typeid, distance) and the location
     * held by MyApplication, then posts it. A "200" result goes to the handler as message 292.
     */
    private void getSearchBusiness() {
        http.configCharset("utf-8");
        AjaxParams params = new AjaxParams();
        params.put("actionname", "SearchPosition");
        params.put("pageindex", String.valueOf(pageNo));
        // For example, typeid "0" sends no "typeid" parameter, while "5" sends typeid=5.
        if (!"0".equals(typeid)) {
            params.put("typeid", typeid);
        }

        if (distance != 0) {
            params.put("distance", String.valueOf(distance));
        }

        // When no current location is available, "0" is sent for both lng and lat.
        if (MyApplication.getInstance().getCurLL() != null) {
            params.put("lng", String.valueOf(MyApplication.getInstance().getCurLL().longitude));
            params.put("lat", String.valueOf(MyApplication.getInstance().getCurLL().latitude));
        } else {
            params.put("lng", "0");
            params.put("lat", "0");
        }
        http.post("http://203.0.113.21:8080/SunnyLifeInterface/personHandler!SearchPosition.action", params, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showToast("连接网络失败，请重试。");
                // Stops the XListView header and footer indicators, so a failed request does not
                // leave them spinning.
                listView1.stopRefresh();
                listView1.stopLoadMore();
                if (null != mPro && null != getActivity() && !getActivity().isFinishing())
                    mPro.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (null != mPro && null != getActivity() && !getActivity().isFinishing())
                    mPro.show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);

                // Ends the refresh and load-more states before the result is processed, whether or
                // not parsing succeeds.
                listView1.stopRefresh();
                listView1.stopLoadMore();

                if (null != mPro && null != getActivity() && !getActivity().isFinishing())
                    mPro.dismiss();
                try {
                    SearchListEntity entity = gson.fromJson(t.toString(), SearchListEntity.class);
                    if (entity != null && entity.getCode().equals("200")) {
                        Message msg = Message.obtain();
                        msg.what = 292;
                        msg.obj = entity.getObj();
                        handler.sendMessage(msg);
                    } else {
                        // On a non-200 code the current results are cleared and the adapter is set
                        // again, so the list shows empty alongside the server's message.
                        lst.clear();
                        adapter.notifyDataSetChanged();
                        listView1.setAdapter(adapter);
                        showToast(entity.getMessage());
                    }
                } catch (Exception e) {
                    showToast("错误码：SYS0x10001");
                }
            }

        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            // 如果popuwindow出现要第一时间关闭
            if (nearPopup != null && nearPopup.isShowing()) {
                nearPopup.dismiss();
            }
            if (foodPopup != null && foodPopup.isShowing()) {
                foodPopup.dismiss();
            }

            getActivity().getSupportFragmentManager().beginTransaction().remove(NearFragment.this).commit();
        }

    }

    /**
     * Closes both popups and restores the list's opacity and enabled state. The adapter flag is
     * reset by the popups' dismiss listeners. Both popups must already exist, so this must only be
     * called after onCreateView has run.
     */
    public void canGoBack() {
        if (nearPopup.isShowing()) {
            nearPopup.dismiss();
        }

        if (foodPopup.isShowing()) {
            foodPopup.dismiss();
        }

        if (listView1 != null) {
            listView1.setAlpha((float) 1);
            listView1.setEnabled(true);
        }
    }

}
