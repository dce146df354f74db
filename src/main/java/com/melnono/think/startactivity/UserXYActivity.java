/*
 * Shows one of two bundled HTML documents in a WebView, titled by the "title" string passed in the
 * launching intent. The same string both labels the header and picks the page, and the back image
 * just finishes the activity.
 */
package com.melnono.think.startactivity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.utils.StyleSetting;

public class UserXYActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_xyactivity);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        initView();
    }

    private void initView() {
        findViewById(R.id.backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String name = getIntent().getStringExtra("title");
        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText(name);
        WebView webView = findViewById(R.id.webView);
        // Only the exact title "用户协议" loads userxy.html; every other title, including any variant
        // spelling, falls through to userys.html.
        if (name.equals("用户协议")){
            webView.loadUrl("file:///android_asset/userxy.html");
        }else{
            webView.loadUrl("file:///android_asset/userys.html");
        }
    }
}
