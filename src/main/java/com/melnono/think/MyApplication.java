/*
 * Starts the application. It creates and registers the WeChat API handle, initialises MMKV storage
 * and the EasyHttp client with its base URL, and pre-initialises Umeng. The full Umeng and push
 * set-up runs only when the stored "userUmConfig" flag is true. The static instance and mApi
 * fields let other code reach these objects without a Context, and initHttp adds a token header to
 * later requests.
 */
package com.melnono.think;

import android.app.Application;

import com.melnono.think.http.Url;
import com.melnono.think.utils.PushHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.model.HttpHeaders;

public class MyApplication extends Application{
    public static MyApplication instance;
    public static IWXAPI mApi;
    public static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";


    public static String weixinAppCode = "";
    //友盟的appkey
    public static String UMappkey = "UMENG_APPKEY_PLACEHOLDER";

    @Override
    public void onCreate() {
        super.onCreate();
        mApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        mApi.registerApp(APP_ID);
        // MMKV has to be initialised before the defaultMMKV() read further down in this method.
        MMKV.initialize(this);
        EasyHttp.init(this);
        // instance is assigned before um() can run, because um() and initUmengSDK pass it to the
        // Umeng and push calls.
        instance = this;
        EasyHttp.getInstance().setBaseUrl(Url.AllUrl);

        //友盟预初始化
        UMConfigure.preInit(this, UMappkey, "1");

        // decodeBool defaults to false, so when nothing has been stored only the
        // pre-initialisation above takes effect.
        if (MMKV.defaultMMKV().decodeBool("userUmConfig", false)) {
            um();
        }
    }

    //初始化友盟sdk
    public static void initUmengSDK() {
        UMConfigure.setLogEnabled(true);
        //判断是否是主进程
        if (UMUtils.isMainProgress(instance)) {
            // On the main process, push set-up runs on a new background thread; other processes
            // run it on the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //主进程初始化push
                    PushHelper.init(instance);
                }
            }).start();
        } else {  //如果非主进程，直接调用初始化方法
            PushHelper.init(instance);
        }
    }


    public static void um() {
        //第三个参数是渠道信息，最后一个是推送secret秘钥
        UMConfigure.init(instance, UMappkey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        initUmengSDK();
    }


    public static IWXAPI getApi() {
        return mApi;
    }

    public static MyApplication getInstance() {
        return instance;
    }



    public void initHttp(String token) {
        HttpHeaders headers = new HttpHeaders();
        //添加公共的头
        headers.put("token", token);
        // Added to EasyHttp's common headers, so the token goes out on every request made after
        // this call.
        EasyHttp.getInstance().addCommonHeaders(headers);
    }



}
