/*
 * Shows a settings screen with two on/off switches whose states persist in the default MMKV store
 * under the keys "everyDayMessage" and "umMessage", plus two text links and a back button.
 * onCreate reads both flags before initView, so the switch images match the stored values. Each
 * tap in onClick flips the field, swaps the image and writes the new value back at once. Both
 * links open UserXYActivity and differ only in the "title" extra.
 */
package com.melnono.think;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnono.think.startactivity.UserXYActivity;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.StyleSetting;
import com.tencent.mmkv.MMKV;

public class SettingActivity extends Activity implements View.OnClickListener {

    private ImageView backImg,everyDayImg,messageImg;
    private MMKV mmkv = MMKV.defaultMMKV();
    /**
     * The initial true values are overwritten in onCreate. Each flag is kept in step with its
     * switch image.
     */
    private boolean everyDayMessage =true,umMessage=true;
    private TextView xyTv,yinsizhengce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        AppManager.getInstance().addActivity(this);
        // This must run before initView, which picks the switch images from these fields. A
        // missing key reads as true, so the first launch shows both switches on.
        everyDayMessage = mmkv.decodeBool("everyDayMessage",true);
        umMessage = mmkv.decodeBool("umMessage",true);
        initView();
    }

    private void initView() {
        everyDayImg = findViewById(R.id.everyDayImg);
        everyDayImg.setOnClickListener(this);
        messageImg = findViewById(R.id.messageImg);
        messageImg.setOnClickListener(this);

        backImg = findViewById(R.id.backImg);
        backImg.setOnClickListener(this);
        xyTv = findViewById(R.id.yonghuxieyi);
        xyTv.setOnClickListener(this);
        yinsizhengce = findViewById(R.id.yinsizhengce);
        yinsizhengce.setOnClickListener(this);

        if (everyDayMessage){
            everyDayImg.setImageResource(R.mipmap.switch_on);
        }else {
            everyDayImg.setImageResource(R.mipmap.switch_off);
        }
        if (umMessage){
            messageImg.setImageResource(R.mipmap.switch_on);
        }else {
            messageImg.setImageResource(R.mipmap.switch_off);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the five views registered in initView reach here. Any other id falls through with
        // no effect.
        switch (v.getId()){
            case R.id.everyDayImg:
                if (everyDayMessage){
                    everyDayMessage = false;
                    everyDayImg.setImageResource(R.mipmap.switch_off);
                }else {
                    everyDayMessage = true;
                    everyDayImg.setImageResource(R.mipmap.switch_on);
                }
                // The value is written on every tap, so the stored value always matches the last
                // shown state and no separate save step is needed.
                mmkv.encode("everyDayMessage",everyDayMessage);
                break;
            case R.id.messageImg:
                if (umMessage){
                    umMessage = false;
                    messageImg.setImageResource(R.mipmap.switch_off);
                }else {
                    umMessage = true;
                    messageImg.setImageResource(R.mipmap.switch_on);
                }
                mmkv.encode("umMessage",umMessage);
                break;
            case R.id.yonghuxieyi:
                // The two link cases build the same intent and differ only in the title string
                // passed as an extra.
                Intent intent = new Intent(this, UserXYActivity.class);
                intent.putExtra("title","用户协议");
                startActivity(intent);
                break;
            case R.id.yinsizhengce:
                Intent privacyIntent = new Intent(this, UserXYActivity.class);
                privacyIntent.putExtra("title","隐私政策");
                startActivity(privacyIntent);
                break;
            case R.id.backImg:
                // Closing needs no saving, since both flags were already persisted when tapped.
                finish();
                break;
        }
    }
}
