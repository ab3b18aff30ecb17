/*
 * Shows one shop's menu as a category list beside a product list whose groups are always expanded,
 * keeps a cart item count and money total in two labels, and opens ConfirmOrderActivity when the
 * total is above zero. onCreate reads the intent extras, binds the views, then getData loads the
 * menu; its reply reaches the handler as message 291, which builds both adapters from the same
 * list. getShoppingCar replaces the cart totals from the server on every onResume, on message 2457
 * and when the cart popup closes, while message 292 applies a local change. The money label holds
 * the running total: its text after the first character is parsed for updates and for the submit
 * check, so every value written to it keeps a one-character currency prefix.
 */
package com.solreza.sunshinelife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.google.gson.Gson;
import com.solreza.sunshinelife.adapter.OrderingCategoryAdapter;
import com.solreza.sunshinelife.adapter.OrderingExpandAdapter;
import com.solreza.sunshinelife.entity.ProductTypeEntity;
import com.solreza.sunshinelife.entity.ProductTypeListEntity;
import com.solreza.sunshinelife.entity.ShoppingCarEntity;
import com.solreza.sunshinelife.entity.ShoppingCarListEntity;
import com.solreza.sunshinelife.popup.ShoppingCarPopWin;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 点菜页面
 *
 */
public class OrderingActivity extends BaseActivity {
    private TextView tv_ordering_money, tv_cart_count, submit;
    private ListView ordering_category;
    private ExpandableListView ordering_content;
    private OrderingCategoryAdapter adapter;
    private OrderingExpandAdapter foodAdapter;
    private int cart_count = 0;
    /**
     * Refreshed from the money label just before each navigation, so it is only current at that
     * moment.
     */
    private double order_money = 0;
    private ShoppingCarPopWin shopCarPop;
    private String shopName, tableName;
    private String orderid;
    private String personcount, lineupid;
    private String bookingid;
    private int type;
    /**
     * Created once in onCreate and handed to OrderingExpandAdapter by reference; getShoppingCar
     * clears and refills this same list, so the adapter sees every refresh.
     */
    private List<ShoppingCarEntity> shopCarList;

    private String shopid;
    private String tablenumId;


    /**
     * Created with the activity on the main thread, so view updates are done here; it is also
     * passed to the product adapter and the cart popup, which send it codes 292 and 2457.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 291) {
                List<ProductTypeEntity> lst = (List<ProductTypeEntity>) msg.obj;
                // Both adapters get the same lst, so a category position equals a group position
                // in the expandable list.
                foodAdapter = new OrderingExpandAdapter(OrderingActivity.this, lst, shopid, tablenumId, handler,shopCarList);

                ordering_content.setAdapter(foodAdapter);
                adapter = new OrderingCategoryAdapter(OrderingActivity.this, lst);
                ordering_category.setAdapter(adapter);

                // Every group is expanded so all products show at once.
                for (int i = 0; i < lst.size(); i++) {
                    ordering_content.expandGroup(i);
                }
                // Returning true consumes group clicks, so the user cannot collapse a group.
                ordering_content.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        return true;
                    }
                });
            } else if (msg.what == 292) {

                // The bundle carries changes, not totals, for example cart_count 1 and order_money
                // 12.5 when one item priced 12.5 is added.
                Bundle bundle = msg.getData();
                int cart_count = bundle.getInt("cart_count");
                double order_money = bundle.getDouble("order_money");


                // substring(1) drops the currency sign, so "￥25.00" plus 12.5 gives 37.5.
                double order_mon_now = Double.parseDouble(tv_ordering_money.getText().toString().substring(1)) + order_money;
                // Forces two decimals with at least one integer digit: 37.5 becomes "37.50" and 0
                // becomes "0.00".
                DecimalFormat df = new DecimalFormat("######0.00");
                // Clamped so removing more than is shown never displays a negative total.
                if (order_mon_now < 0) {
                    order_mon_now = 0;
                }
                // The count is clamped the same way: "1" plus -2 shows "0".
                if (Integer.parseInt(tv_cart_count.getText().toString()) + cart_count < 0) {
                    tv_cart_count.setText("0");
                } else {
                    tv_cart_count.setText(String.valueOf(Integer.parseInt(tv_cart_count.getText().toString()) + cart_count));
                }
                tv_ordering_money.setText("￥" + df.format(order_mon_now));

            } else if (msg.what == 2457) {//重新加载
                // Reload the cart from the server instead of applying a local change.
                getShoppingCar();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordering);
        // Defaults to 0 when the extra is absent; it is passed on unchanged to
        // ConfirmOrderActivity.
        type = getIntent().getIntExtra("type", 0);
        shopName = getIntent().getStringExtra("shopName");
        shopid = getIntent().getStringExtra("shopid");
        personcount = getIntent().getStringExtra("personcount");
        tablenumId = getIntent().getStringExtra("tableId");
        tableName = getIntent().getStringExtra("tableName");


        lineupid = getIntent().getStringExtra("lineupid");
        bookingid = getIntent().getStringExtra("bookingid");
        // Must exist before getData, because message 291 passes it into the adapter constructor.
        shopCarList = new ArrayList<ShoppingCarEntity>();
        // initView must come first: the 291 branch uses the list views that it binds.
        initView();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first start and again on each return, so the labels match the server after
        // ConfirmOrderActivity or any other screen.
        getShoppingCar();
    }

    /**
     * Posts ShopCarList with the logged-in user's id and replaces the labels with the server's
     * totals. A failed request changes nothing.
     */
    private void getShoppingCar() {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("actionname", "ShopCarList");
        params.put("userid", MyApplication.getInstance().getUserInfo().getId());
        http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!ShopCarList.action", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    ShoppingCarListEntity entity = new Gson().fromJson(t.toString(), ShoppingCarListEntity.class);
                    // Cleared before the code check, so a non-200 or empty reply also empties the
                    // local cart list.
                    shopCarList.clear();
                    if (entity != null && entity.getCode().equals("200") && entity.getObj() != null && entity.getObj().size() > 0) {
                        shopCarList.addAll(entity.getObj());
                        int count = 0;
                        for (int i = 0; i < entity.getObj().size(); i++) {
                            // Each count arrives as a string and is summed, so counts "2" and "3"
                            // show 5. A non-numeric count throws into the empty catch, and the
                            // labels keep their old values.
                            int cc = Integer.parseInt(entity.getObj().get(i).getCount());
                            count += cc;

                        }
                        // The server's sumprice is shown after the sign, and later parsing of this
                        // label depends on that prefix.
                        tv_ordering_money.setText("￥" + entity.getSumprice());
                        tv_cart_count.setText(String.valueOf(count));
                        foodAdapter.setShopCarList(shopCarList);
                        foodAdapter.notifyDataSetChanged();
                    } else {
                        tv_cart_count.setText("0");
                        // "￥" + 0 gives "￥0", which still parses to 0 and blocks submit.
                        tv_ordering_money.setText("￥" + 0);
                    }
                    // Notified in both branches, so the product list also redraws after the cart
                    // is emptied.
                    foodAdapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        });
    }


    private void initView() {
        ((TextView) findViewById(R.id.tv_title_name)).setText(getIntent().getStringExtra("shopName"));
        ordering_category = (ListView) findViewById(R.id.ordering_category);
        ordering_content = (ExpandableListView) findViewById(R.id.ordering_content);
        submit = (TextView) findViewById(R.id.submit);
        tv_ordering_money = (TextView) findViewById(R.id.tv_ordering_money);
        tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        ordering_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped category and scrolls the product list to the group with
                // the same position.
                adapter.setCurrent(position);
                adapter.notifyDataSetChanged();
                ordering_content.setSelectedGroup(position);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total is read from the label rather than from the field, so it reflects both
                // server refreshes and message 292 changes.
                order_money = Double.parseDouble(tv_ordering_money.getText().toString().substring(1));
                if (order_money <= 0) {
                    showToast("请选择菜品");
                } else {
                    Intent intent = new Intent(OrderingActivity.this, ConfirmOrderActivity.class);
                    intent.putExtra("shopName", shopName);
                    intent.putExtra("tableName", tableName);
                    intent.putExtra("personcount", personcount);
                    intent.putExtra("order_money", order_money);
                    intent.putExtra("tablenumid", tablenumId);
                    intent.putExtra("lineupid", lineupid);
                    intent.putExtra("bookingid", bookingid);
                    intent.putExtra("orderid", orderid);
                    intent.putExtra("type", type);
                    intent.putExtra("shopid", shopid);
                    startActivity(intent);
                }


            }
        });
    }

    /**
     * Loads the categories and products for shopid; the progress dialog is shown on start and
     * dismissed on success or failure, only while the activity is not finishing.
     */
    private void getData() {

        // Decodes the menu reply as UTF-8.
        http.configCharset("utf-8");

        AjaxParams params = new AjaxParams();
        params.put("actionname", "ShopTypeProduct");
        params.put("shopid", shopid);
        http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!ShopTypeProduct.action", params,new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showToast("连接网络失败，请重试。");
                if(mPro!=null&&OrderingActivity.this!=null&&!OrderingActivity.this.isFinishing()){
                    mPro.dismiss();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if(mPro!=null&&OrderingActivity.this!=null&&!OrderingActivity.this.isFinishing()){
                    mPro.show();
                }
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if(mPro!=null&&OrderingActivity.this!=null&&!OrderingActivity.this.isFinishing()){
                    mPro.dismiss();
                }
                try {
                    ProductTypeListEntity entity = gson.fromJson(t.toString(), ProductTypeListEntity.class);
                    // On code "200" the list goes to the handler as message 291; otherwise the
                    // server's message is shown. Any parse exception shows a fixed error-code
                    // toast.
                    if (entity != null && entity.getCode().equals("200")) {
                        Message msg = Message.obtain();
                        msg.what = 291;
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
     * 购物车
     *
     * @param view
     */
    public void shopCart(View view) {
        // The popup gets shopid and the handler so it can send codes 292 and 2457. Its listener
        // acts only on a view with the submit id and repeats the same zero-total check as the main
        // submit button.
        shopCarPop = new ShoppingCarPopWin(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.submit) {
                    order_money = Double.parseDouble(tv_ordering_money.getText().toString().substring(1));
                    if (order_money <= 0) {
                        showToast("请选择菜品");
                    } else {
                        Intent intent = new Intent(OrderingActivity.this, ConfirmOrderActivity.class);
                        intent.putExtra("shopName", shopName);
                        intent.putExtra("tableName", tableName);
                        intent.putExtra("personcount", personcount);
                        intent.putExtra("order_money", order_money);
                        intent.putExtra("tablenumid", tablenumId);
                        intent.putExtra("lineupid", lineupid);
                        intent.putExtra("bookingid", bookingid);
                        intent.putExtra("type", type);
                        intent.putExtra("shopid", shopid);
                        startActivity(intent);
                    }
                }
            }
        }, shopid, handler);
        // Refetching on dismiss makes the labels reflect any edits made inside the popup.
        shopCarPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getShoppingCar();
            }
        });
        // The popup is shown centred over the view with id main.
        shopCarPop.showAtLocation(findViewById(R.id.main), Gravity.CENTER, 0, 0);
    }

}
