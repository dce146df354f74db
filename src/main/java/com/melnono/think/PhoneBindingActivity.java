/*
 * Binds a phone number to a social-login profile that is already stored locally, then completes
 * the login. The user enters a number and taps to request a verification code, which starts a
 * 60-second countdown on the button and calls verificationCode; the user then enters the code and
 * taps next. bindweChatPhone combines the code and number with the stored profile (photo,
 * nickname, openid) and the device id. On success it saves the userId and token, passes the token
 * to the HTTP setup and opens UserInfomationActivity. onDestroy cancels the countdown.
 */
package com.melnono.think;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnono.think.entity.UserInfo;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.utils.ToastUtil;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindingActivity extends Activity implements View.OnClickListener{
    private MMKV mmkv = MMKV.defaultMMKV(); // 获取默认实例

    private TextView nextTv; // 下一步
    private TextView verificationCodeTv; // 获取验证码
    private EditText phoneNumberEt; // 手机号码
    private TextView phoneCodeTv; // 验证码
    /**
     * Counts down from 60000 ms in 1000 ms steps, rewriting the code button on each tick; with
     * 45300 ms left it shows "45S后重新发送". onFinish restores the "获取验证码" label that onClick compares
     * against, which is what allows another request.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            verificationCodeTv.setText(millisUntilFinished / 1000 + "S后重新发送");
            verificationCodeTv.setTextColor(Color.parseColor("#66000000"));
        }

        @Override
        public void onFinish() {
            verificationCodeTv.setText("获取验证码");
            verificationCodeTv.setTextColor(Color.parseColor("#FF763EE7"));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer touch verificationCodeTv after the screen
        // is gone.
        timer.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_binding);
        //修改状态栏颜色
        StyleSetting.setStatusBarColor(this, Color.parseColor("#FFFFFF"));
        // 修改状态以高亮显示
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        //将此activity添加到管理
        AppManager.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        nextTv = findViewById(R.id.nextTv);
        nextTv.setOnClickListener(this);
        verificationCodeTv = findViewById(R.id.verificationCodeTv);
        verificationCodeTv.setOnClickListener(this);
        phoneNumberEt = findViewById(R.id.phoneNumberEt);
        phoneCodeTv = findViewById(R.id.phoneCodeTv);
        findViewById(R.id.backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The number is read and trimmed once for both buttons; each branch then checks that it is
        // non-empty and passes StyleSetting.isMobileNO before doing anything else.
        String phoneNumber = phoneNumberEt.getText().toString().trim();
        switch (view.getId()) {

            case R.id.nextTv : // 下一步
                if (phoneNumber.isEmpty()){
                    ToastUtil.showToast(this, "请输入手机号码");
                } else if (!StyleSetting.isMobileNO(phoneNumber)){
                    ToastUtil.showToast(this, "请输入有效的手机号码");
                } else {
                    String phoneCode = phoneCodeTv.getText().toString().trim();
                    if (phoneCode.isEmpty()){
                        ToastUtil.showToast(this, "请输入验证码");
                    } else if (phoneCode.length() < 6){
                        ToastUtil.showToast(this, "请输入完整的验证码");
                    } else {
                        bindweChatPhone(phoneNumber, phoneCode);
                    }
                }
                break;

            case R.id.verificationCodeTv : // 点击获取验证码
                if (phoneNumber.isEmpty()){
                    ToastUtil.showToast(this, "请输入手机号码");
                } else if (!StyleSetting.isMobileNO(phoneNumber)){
                    ToastUtil.showToast(this, "请输入有效的手机号码");
                } else {
                    // While the countdown runs, the label holds the remaining seconds, so taps
                    // fall through and no second code is requested until onFinish resets the text.
                    String label = verificationCodeTv.getText().toString();
                    if (label.equals("获取验证码")){
                        // The countdown starts before the request and is not tied to its result,
                        // because the callbacks below are empty.
                        timer.start();
                        verificationCode(phoneNumber);
                    }
                }
                break;
        }
    }

    private void verificationCode(String phoneNumber) {
        // 请求对象
        JSONObject pamas = new JSONObject();
        try {
            pamas.put("userPhone", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // json 请求主体
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), pamas.toString());
        // The reply is ignored on both success and error; the countdown is the only feedback the
        // user sees.
        EasyHttp.post(Url.verificationCode).requestBody(requestBody).execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(String s) {

            }

        });
    }

    private void bindweChatPhone(String phoneNumber, String phoneCode) {
        // 读取本地保存的用户信息
        String userInfo = mmkv.decodeString("userinfo");
        Log.i("xxx", "登录--userInfo" + (userInfo.toString().isEmpty() ? "" : ""));
        // 获取用户信息data 中的数据
        JSONObject data = new JSONObject();
        try {
            data = new JSONObject(userInfo).getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 请求对象
        JSONObject pamas = new JSONObject();
        // Fields are added in order inside one try block, so a missing profile field stops at that
        // point: code and deviceId are still in the body, but loginIp and userPhone, which come
        // later, are left out.
        try {
            pamas.put("code", phoneCode);
            pamas.put("deviceId", mmkv.decodeString("deviceId"));
            pamas.put("headimgurl", data.getString("photo"));
            pamas.put("nickname", data.getString("nickname"));
            pamas.put("openid", data.getString("openid"));
            pamas.put("platform", "and");
            String ip = StyleSetting.getIPAddress(this);
            pamas.put("loginIp", ip);
            pamas.put("userPhone", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx","登录--code");
        // json 请求主体
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), pamas.toString());
        EasyHttp.post(Url.bindweChatPhone).requestBody(requestBody).execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(String response) {
                Log.i("xxx", "登录结果--" + (response.toString().isEmpty() ? "" : ""));
                // 保存用户的信息
                UserInfo userInfo = JsonStatusUtils.string2Obj(response, UserInfo.class, PhoneBindingActivity.this);
                if (userInfo == null){
                    ToastUtil.showToast(PhoneBindingActivity.this, "登录信息获取失败");
                } else {
                    // These are the keys other screens read; for example, the order and question
                    // requests send this userId.
                    mmkv.encode("userId", userInfo.getId());// 保存用户的userid
                    mmkv.encode("token", userInfo.getToken());// 保存用户的token
                    // The token is handed to the HTTP setup before leaving, so requests from the
                    // next screen carry it.
                    MyApplication.getInstance().initHttp(userInfo.getToken()); // 获取token后设置到网络请求中
                    Intent intent = new Intent(PhoneBindingActivity.this, UserInfomationActivity.class);
                    startActivity(intent);
                    // Finishing removes the binding screen, so pressing back does not return to
                    // it.
                    finish();
                }
            }

        });
    }
}
