/*
 * Lets the user pay for the membership package passed in the launching intent under the "order"
 * extra. It shows the package name and price and records which of the two payment rows was tapped.
 * When the pay button is pressed, it posts an order request and hands the reply string to the
 * WeChat or Alipay branch according to that choice. The Alipay branch runs the SDK's blocking
 * payV2 call on a new thread and returns its result map through mHandler, which finishes the
 * screen on a success status. The WeChat branch builds a PayReq from the parsed reply and sends it
 * through MyApplication.getApi(). payType is state shared by all of these: onClick sets it,
 * createVipOrder sends it in the body, and onSuccess reads it again to pick the branch.
 */
package com.melnono.think;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.melnono.think.entity.VipPackBySubject;
import com.melnono.think.entity.WeiChat;
import com.melnono.think.http.Url;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.PayResult;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通套餐
 */
public class VipOrderActivity extends Activity implements View.OnClickListener {

    private TextView orderNameTv, priceTv, payTv;
    private LinearLayout wechatLin, alipayLin, loadingLin;
    private ImageView wechatImg, alipayImg;
    private VipPackBySubject vipPackBySubject;
    // 1微信 2支付宝
    private int payType = 0;
    /**
     * Default MMKV store; createVipOrder reads "userId" from it and falls back to "1" when nothing
     * is stored.
     */
    private MMKV mmkv = MMKV.defaultMMKV();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_order);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(VipOrderActivity.this, true);

        // initView reads this object's name and price straight away, so the launching intent must
        // carry a VipPackBySubject under "order".
        vipPackBySubject = (VipPackBySubject) getIntent().getSerializableExtra("order");
        // Must be set before finishA is called; each onCreate overwrites it, so the static field
        // always points at the most recently created instance.
        context = this;
        initView();
    }


    /**
     * Static so that finishA, which has no instance, can still reach the screen stored by the
     * latest onCreate.
     */
    private static Context context;

    /**
     * Finishes whichever instance onCreate stored last; it relies on onCreate having run at least
     * once before the call.
     */
    public static void finishA() {
        ((Activity)context).finish();
    }


    /**
     * Binds the views and fills name and price from the package. The two payment rows and the pay
     * button all route their taps to onClick, while loadingLin is only toggled later around the
     * order request.
     */
    private void initView() {
        orderNameTv = findViewById(R.id.orderNameTv);
        orderNameTv.setText(vipPackBySubject.getName());

        priceTv = findViewById(R.id.priceTv);
        priceTv.setText("￥" + vipPackBySubject.getPresentPriced());

        wechatLin = findViewById(R.id.wechatLin);
        wechatLin.setOnClickListener(this);

        wechatImg = findViewById(R.id.wechatImg);

        alipayLin = findViewById(R.id.alipayLin);
        alipayLin.setOnClickListener(this);

        alipayImg = findViewById(R.id.alipayImg);

        payTv = findViewById(R.id.payTv);
        payTv.setOnClickListener(this);

        loadingLin = findViewById(R.id.loadingLin);
    }

    @Override
    public void onClick(View view) {
        // Each payment row sets its own icon to the selected image and the other to the normal
        // one, so only one method ever appears chosen and payType matches it.
        switch (view.getId()) {
            case R.id.wechatLin:
                // 微信
                wechatImg.setImageResource(R.mipmap.vip_select);
                alipayImg.setImageResource(R.mipmap.vip_nor);
                payType = 1;
                break;
            case R.id.alipayLin:
                // 支付宝
                alipayImg.setImageResource(R.mipmap.vip_select);
                wechatImg.setImageResource(R.mipmap.vip_nor);
                payType = 2;
                break;
            case R.id.payTv:
                // payType stays 0 until a row is tapped, so pressing pay without a choice only
                // shows a toast and sends no request.
                if (payType == 0) {
                    ToastUtil.showToast(VipOrderActivity.this, "请选择支付方式");
                } else {
                    createVipOrder();
                }
                break;
        }
    }

    /**
     * 针对某一个专业下的套餐
     */
    private void createVipOrder() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vipPackId", vipPackBySubject.getId());
            jsonObject.put("payType", payType);
            // The user id is sent as a string, and "1" is used when no id has been stored.
            String userId = mmkv.decodeString("userId","1");
            jsonObject.put("userId", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is sent as the request body. The loading overlay is shown here and hidden
        // again in both onError and onSuccess, so it never stays up after a reply.
        RequestBody body = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        loadingLin.setVisibility(View.VISIBLE);
        EasyHttp.post(Url.createVipOrder)
                .requestBody(body)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(ApiException e) {
                        // A failed request only hides the overlay; no message is shown and no
                        // payment is started.
                        loadingLin.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String s) {
                        // payType is read when the reply arrives, not when the request was sent,
                        // so the branch follows whichever row is selected at that moment.
                        loadingLin.setVisibility(View.GONE);
                        Log.i("xxx", "套餐=" + s);
                        // 解析数据
                        if (payType == 1){
                            // 去微信支付
                            weichat(s);
                        }else {
                            // 去支付宝支付
                            alipay(s);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * 分割线
     * =========================================
     * 支付宝
     */
    String orderInfo = "";
    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there even though the message comes from payThread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only the status from the SDK's result map is acted on.
            PayResult payResult = new PayResult((java.util.Map<String, String>) msg.obj);
            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // Any other status leaves the screen open and shows nothing.
                VipOrderActivity.this.finish();
            }
        }
    };

    /**
     * Expects a JSON reply whose "code" is "200" and whose "data" string is the order string for
     * the SDK. Any other code shows a toast, and a parse failure returns with only a stack trace,
     * in both cases before any thread is started.
     */
    private void alipay(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String code = jsonObject.getString("code");
            if (code.equals("200")) {
                // Kept in the orderInfo field so that the payment runnable can read it from the
                // other thread.
                orderInfo = jsonObject.getString("data");
                Log.i("xxx", orderInfo);
            } else {
                ToastUtil.showToast(VipOrderActivity.this, "支付信息获取失败!");
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // 在子线程中调起支付
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 waits until the payment flow ends, which is why it runs on payThread
                // rather than on the main thread.
                PayTask alipay = new PayTask(VipOrderActivity.this);
                java.util.Map<String, String> result = alipay.payV2(orderInfo, true);

                // The handler ignores what and casts obj straight back to the result map.
                android.os.Message msg = new android.os.Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 分割线
     * =========================================
     * 微信
     */
    private void weichat(String s) {
        // JsonStatusUtils turns the reply into a WeiChat; a null result shows the failure toast
        // and sends nothing.
        WeiChat weiChat = (WeiChat) JsonStatusUtils.string2Obj(s, WeiChat.class, this);
        if (weiChat != null) {
            PayReq request = new PayReq();
            request.appId = weiChat.getAppid();
            request.partnerId = weiChat.getMch_id();
            request.prepayId = weiChat.getPrepay_id();
            request.packageValue = "Sign=WXPay";
            request.nonceStr = weiChat.getNonce_str();
            // The timestamp is in whole seconds from the device clock, e.g. 1700000000123 ms
            // becomes "1700000000".
            request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            request.sign = "MD5";
            /**请求微信*/
            MyApplication.getApi().sendReq(request);
        } else {
            ToastUtil.showToast(this, "支付信息获取失败!");
        }
    }


}
