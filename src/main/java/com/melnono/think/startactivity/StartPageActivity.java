package com.melnono.think.startactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.melnono.think.MainActivity;
import com.melnono.think.R;
import com.melnono.think.entity.TypeId;
import com.melnono.think.http.Url;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Splash screen: fetches the splash images, then opens the ad page, login or main screen, and
 * always finishes itself once the request ends.
 */
public class StartPageActivity extends Activity {
    private List<TypeId> typeIdList = new ArrayList<>();
    private MMKV mmkv = MMKV.defaultMMKV();
    private String userid = mmkv.decodeString("userId", "");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        StyleSetting.setStatusBarColorNor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        startFigure();
    }
    //启动页几张图
    private void startFigure() {
        EasyHttp.post(Url.startFigure).execute(new CallBack<String>() {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onCompleted()
            {
            }

            @Override
            public void onError(ApiException e)
            {
                startActivity(new Intent(StartPageActivity.this, userid.isEmpty() ? LoginActivity.class : MainActivity.class));
                finish();
            }

            @Override
            public void onSuccess(String s)
            {

                // string2List returns null only for response codes whose text starts with "1".
                // Parse errors and other non-200 codes give an empty list; with no image to show,
                // it routes like null rather than to the ad page.
                typeIdList = JsonStatusUtils.string2List(s,StartPageActivity.this,TypeId.class);
                if (typeIdList == null || typeIdList.isEmpty()){
                    if (userid.isEmpty()){
                        startActivity(new Intent(StartPageActivity.this, LoginActivity.class));
                    }else{
                        startActivity(new Intent(StartPageActivity.this, MainActivity.class));
                    }

                }else{
                    Intent intent = new Intent(StartPageActivity.this, com.melnono.think.startactivity.StartAdvActivity.class);
                    // The cast to Serializable requires the list parsed from the response, and its
                    // TypeId items, to be serializable.
                    intent.putExtra("data", (Serializable) typeIdList);
                    startActivity(intent);
                }
                // Finishing here keeps Back from returning to the splash screen.
                finish();
            }
        });
    }
}
