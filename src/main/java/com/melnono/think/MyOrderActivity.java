/*
 * Shows the signed-in user's VIP order records in a list. onCreate styles the status bar,
 * registers the screen with AppManager, binds the views in initView and then calls
 * getUserVipOrderRecord. That method posts the stored userId as a JSON body and, on success,
 * parses the reply into MyOrder items for a MyOrderAdapter. A loading panel is shown while the
 * request runs and is hidden on both success and error.
 */
package com.melnono.think;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnono.think.adapter.MyOrderAdapter;
import com.melnono.think.entity.MyOrder;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends Activity implements View.OnClickListener {
    /**
     * Shared key-value store; the userId read from it is the one PhoneBindingActivity saves after
     * a successful binding.
     */
    private MMKV mmkv = MMKV.defaultMMKV(); // 获取默认实例

    private ImageView backImg;
    private ListView orderLisrView;
    private LinearLayout loadingLin;
    private MyOrderAdapter myOrderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        //修改状态栏颜色
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        // 修改状态以高亮显示
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        //将此activity添加到管理
        AppManager.getInstance().addActivity(this);
        // initView must run before the request, because getUserVipOrderRecord and its callbacks
        // use loadingLin and orderLisrView.
        initView();
        getUserVipOrderRecord();
    }

    private void getUserVipOrderRecord() {
        loadingLin.setVisibility(View.VISIBLE);
        JSONObject pamas = new JSONObject();
        try {
            // If no userId has been stored yet, the string "1" is sent instead.
            pamas.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // json 请求主体
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), pamas.toString());
        EasyHttp.post(Url.getUserVipOrderRecord).requestBody(requestBody).execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(ApiException e) {
                loadingLin.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String s) {
                loadingLin.setVisibility(View.GONE);
                // string2List also receives the activity; a null result leaves the list without an
                // adapter, so the screen stays empty once the loading panel is hidden.
                List<MyOrder> myOrders = JsonStatusUtils.string2List(s, MyOrderActivity.this, MyOrder.class);
                if (myOrders != null){
                    // A new adapter is built on every successful reply, replacing whatever the
                    // list showed before.
                    myOrderAdapter = new MyOrderAdapter(MyOrderActivity.this, myOrders);
                    orderLisrView.setAdapter(myOrderAdapter);
                }
            }
        });
    }

    private void initView() {
        backImg = findViewById(R.id.backImg);
        backImg.setOnClickListener(this);
        orderLisrView = findViewById(R.id.orderLisrView);
        loadingLin = findViewById(R.id.loadingLin);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backImg :
                finish();
                break;
        }
    }
}
