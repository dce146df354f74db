/*
 * Receives WeChat Pay results through the SDK handler, both on creation and on new intents. A
 * successful pay response calls VipOrderActivity.finishA(), and a failed or cancelled one shows a
 * toast. onResp finishes the activity in every case.
 */
package com.melnono.think.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnono.think.MyApplication;
import com.melnono.think.VipOrderActivity;
import com.melnono.think.utils.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付回调: 支付成功关闭开通套餐页 (同支付宝 9000), 否则提示未支付。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        MyApplication.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are acted on; responses of any other type go straight to finish()
        // without a message.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                VipOrderActivity.finishA();
            } else {
                // A cancel and an error get the same toast; errCode is not told apart further.
                ToastUtil.showToast(this, "支付未完成");
            }
        }
        finish();
    }
}
