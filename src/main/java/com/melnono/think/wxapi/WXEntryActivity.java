/*
 * Receives WeChat SDK results through MyApplication.getApi().handleIntent, both when the activity
 * is created and when it gets a new intent. For a successful authorization, onResp posts the code
 * to Url.weChatLogin. A reply with code 200 is stored whole in MMKV under "userinfo", after which
 * PhoneBindingActivity is started and LoginActivity.finishA() is called. Every path through onResp
 * ends in finish().
 */
package com.melnono.think.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnono.think.MyApplication;
import com.melnono.think.PhoneBindingActivity;
import com.melnono.think.http.Url;
import com.melnono.think.startactivity.LoginActivity;
import com.melnono.think.utils.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录回调: 用授权 code 调 weChatLogin, 整个回复存到 MMKV "userinfo"
 * (PhoneBindingActivity 读其 data.photo / nickname / openid), 再去绑定手机号。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private MMKV mmkv = MMKV.defaultMMKV();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent when this activity instance
        // is reused.
        setIntent(intent);
        MyApplication.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any error code, and any response that is not a login response, takes this branch. The
        // instanceof test guards the cast to SendAuth.Resp below.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            ToastUtil.showToast(this, "微信登录失败");
            finish();
            return;
        }
        JSONObject pamas = new JSONObject();
        try {
            pamas.put("code", ((SendAuth.Resp) resp).code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON body is only {"code": ...}; if put failed, the body is just {}.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), pamas.toString());
        EasyHttp.post(Url.weChatLogin).requestBody(requestBody).execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(ApiException e) {
                // On a network or server error no user info is stored; the activity closes after
                // the toast.
                ToastUtil.showToast(WXEntryActivity.this, "登录信息获取失败");
                finish();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getInt throws JSONException if "code" is missing or not numeric. The catch
                    // only logs it, and finish() below still runs.
                    if (jsonObject.getInt("code") == 200) {
                        // The whole raw reply string is stored, not only its data part.
                        mmkv.encode("userinfo", s);
                        startActivity(new Intent(WXEntryActivity.this, PhoneBindingActivity.class));
                        LoginActivity.finishA();
                    } else {
                        // For any other code, the server's msg is shown and nothing is stored.
                        ToastUtil.showToast(WXEntryActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }
}
