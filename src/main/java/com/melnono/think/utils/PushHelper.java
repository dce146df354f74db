/*
 * Registers the device with the push service and, on success, stores the returned device token in
 * the default MMKV store under "deviceId"; a failure is only logged with its code and description.
 */
package com.melnono.think.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.mmkv.MMKV;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;

public class PushHelper {
    private static String TAG = "XXX";
    public static void init(Context context){
        PushAgent.getInstance(context).register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //deviceToken是推送消息的唯一标志
                Log.i(TAG, "注册成功 deviceToken:" + deviceToken);
                MMKV mmkv = MMKV.defaultMMKV();
                // Each successful registration overwrites the previously stored token.
                mmkv.encode("deviceId",deviceToken);
            }
            @Override
            public void onFailure(String errCode, String errDesc) {
                Log.e(TAG, "注册失败 code:" + errCode + ", desc:" + errDesc);
            }
        });
    }
}
