/*
 * Shows the total of a placed order, lets the user choose Alipay or WeChat payment, then asks the
 * server for payment data for orderid and hands it to the matching payment path. The field type
 * holds the choice: it is read when building the request and again when the reply arrives to pick
 * the parser. The pay button is disabled while the request runs and re-enabled on every failure,
 * and the activity finishes once a payment call has been made.
 */
package com.solreza.sunshinelife.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.entity.AliPayEntity;
import com.solreza.sunshinelife.entity.WXPayEntity;
import com.solreza.sunshinelife.entity.WXPayOneEntity;
import com.solreza.sunshinelife.util.BaseActivity;
import com.solreza.sunshinelife.util.MyApplication;
import com.solreza.sunshinelife.util.PayUtils;
import com.tencent.mm.sdk.modelpay.PayReq;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 支付页面
 */
public class PayforActivity extends BaseActivity {

    private RelativeLayout alipay_rel, weixin_rel;
    private TextView tv_title_name, activity;
    private ImageView iv_weixin_right, iv_zhifubao_right;
    private Button button1;
    /**
     * Defaults to 0, so Alipay is used if the user never taps a row.
     */
    int type = 0;// 0-支付宝  1-微信
    private String ordertype;
    private PayUtils payUtils;
    /**
     * A fixed value copied into PayUtils before the Alipay call.
     */
    private int orderType = 3;
    private String orderid;
    /**
     * An empty handler, used only as the PayUtils constructor argument.
     */
    private Handler handler = new Handler() {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payfor);

        orderid = getIntent().getStringExtra("orderid");
        ordertype = getIntent().getStringExtra("ordertype");

        initView();
    }

    private void initView() {
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        activity = (TextView) findViewById(R.id.activity);
        button1 = (Button) findViewById(R.id.button1);
        // The total is read as a String extra and shown as given.
        String order_money = getIntent().getStringExtra("order_money");
        activity.setText("恭喜您成功下单！订单总价￥" + order_money);
        iv_weixin_right = (ImageView) findViewById(R.id.iv_weixin_right);
        iv_zhifubao_right = (ImageView) findViewById(R.id.iv_zhifubao_right);
        payUtils = PayUtils.getNewInstance(this, handler);
        alipay_rel = (RelativeLayout) findViewById(R.id.alipay_rel);
        weixin_rel = (RelativeLayout) findViewById(R.id.weixin_rel);
        alipay_rel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each row sets type and swaps the two check icons, so only one shows as selected.
                type = 0;
                iv_zhifubao_right.setImageResource(R.drawable.icon_right_selected);
                iv_weixin_right.setImageResource(R.drawable.icon_right);
            }
        });
        weixin_rel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                type = 1;
                iv_weixin_right.setImageResource(R.drawable.icon_right_selected);
                iv_zhifubao_right.setImageResource(R.drawable.icon_right);
            }
        });
        tv_title_name.setText("在线支付");
    }

    /**
     * Blocks repeat taps; the callbacks re-enable the button only when payment cannot go ahead.
     */
    public void payFor(View view) {
        button1.setClickable(false);
        getAliPay();

    }

    public void getAliPay() {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("actionname", "getPay");
        params.put("ordertype", ordertype);
        params.put("orderid", orderid);
        // Maps type 0 to paytype "1" and any other value to "2".
        if (type == 0) {// 支付宝
            params.put("paytype", "1");
        } else {// 微信
            params.put("paytype", "2");
        }

        // Timeout of 1000 * 5 ms, that is 5 seconds.
        http.configTimeout(1000 * 5);
        http.post("http://203.0.113.10:8080/SunnyLifeInterface/personHandler!getPay.action", params,new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(PayforActivity.this, "连接网络失败，请重试。", Toast.LENGTH_SHORT).show();
                button1.setClickable(true);
                if(mPro!=null&&PayforActivity.this!=null&&!PayforActivity.this.isFinishing()){
                    mPro.dismiss();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if(mPro!=null&&PayforActivity.this!=null&&!PayforActivity.this.isFinishing()){
                    mPro.show();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if(mPro!=null&&PayforActivity.this!=null&&!PayforActivity.this.isFinishing()){
                    mPro.dismiss();
                }
                try {
                    if(type == 1){// 微信支付
                        WXPayOneEntity entity = gson.fromJson(t, WXPayOneEntity.class);
                        // Only stateCode "0000" counts as success; the server's fields are copied
                        // one-to-one into the WeChat PayReq, and extData carries orderid along
                        // with the request.
                        if(entity != null && "0000".equals(entity.getStateCode())){
                            WXPayEntity payEntity = entity.getDatas();
                            PayReq request = new PayReq();
                            request.appId = payEntity.getAppid();
                            request.partnerId = payEntity.getPartnerid();
                            request.prepayId= payEntity.getPrepayid();
                            request.packageValue = payEntity.getPackages();
                            request.nonceStr= payEntity.getNoncestr();
                            request.timeStamp= payEntity.getTimestamp();
                            request.sign= payEntity.getSign();
                            request.extData = orderid;
                            MyApplication.getInstance().msgApi.sendReq(request);
                            // Finishes right after sending, without waiting for the payment result
                            // here.
                            PayforActivity.this.finish();
                        }else{
                            showToast("获取订单失败");
                            button1.setClickable(true);
                        }
                    }else if(type == 0){// 支付宝支付
                        AliPayEntity aliPay = gson.fromJson(t, AliPayEntity.class);
                        // If parsing returns null, this call throws and the catch shows the same
                        // failure toast.
                        if ("0000".equals(aliPay.getStateCode())) {
                            payUtils.order_sn = orderid;
                            payUtils.orderType = orderType;
                            payUtils.orderInfo = aliPay.getDatas();
                            // PayUtils gets the order id, orderType and the server's order string
                            // before aliPay is called, and the activity then finishes.
                            payUtils.aliPay();
                            PayforActivity.this.finish();
                        }else{
                            showToast("获取订单失败");
                            button1.setClickable(true);
                        }
                    }
                } catch (Exception e) {
                    showToast("获取订单失败");
                    button1.setClickable(true);
                }
            }
        });
    }

}
