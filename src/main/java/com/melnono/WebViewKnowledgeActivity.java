/*
 * Displays a knowledge article or a linked web page in one WebView, and picks the source from the
 * launching Intent. onCreate checks the "knowledge" extra first and renders its HTML body
 * directly. Only when that extra is absent does it read the "list" extra and load the URL it
 * carries, so a caller must supply one of the two.
 */
package com.melnono;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.entity.Knowledge;
import com.melnono.think.entity.TypeId;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.StyleSetting;

/**
 * 网页显示: extra "knowledge" (Knowledge, 内容是 HTML) 或 extra "list" (TypeId 公告, 打开它的链接)。
 */
public class WebViewKnowledgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_knowledge);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        AppManager.getInstance().addActivity(this);

        findViewById(R.id.backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = findViewById(R.id.titleTv);
        WebView webView = findViewById(R.id.webView);
        // 链接在本页打开, 不跳外部浏览器
        webView.setWebViewClient(new WebViewClient());
        Knowledge knowledge = (Knowledge) getIntent().getSerializableExtra("knowledge");
        if (knowledge != null) {
            titleTv.setText(knowledge.getBookTitle());
            // A null base URL makes the page count as about:blank, so relative links or image
            // paths inside the stored HTML have nothing to resolve against; absolute ones still
            // load.
            webView.loadDataWithBaseURL(null, knowledge.getBookContext(), "text/html", "utf-8", null);
        } else {
            TypeId typeId = (TypeId) getIntent().getSerializableExtra("list");
            titleTv.setText(typeId.getName());
            webView.loadUrl(typeId.getLinks());
        }
    }
}
