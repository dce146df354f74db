/*
 * Shows one Knowledge item handed over as the serializable "knowledge" extra. It displays the
 * item's title, a read counter and its HTML body rendered as styled text, with a back button that
 * closes the screen.
 */
package com.melnono.think;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnono.think.entity.Knowledge;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.StyleSetting;

public class KnowledgeInfoActivity extends Activity {

    private ImageView backImg;
    private TextView titleTv, readNums, contextTv;

    private Knowledge knowledge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_info);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);

        AppManager.getInstance().addActivity(this);

        // The extra must be present; initData dereferences it without a null check.
        knowledge = (Knowledge) getIntent().getSerializableExtra("knowledge");

        // initView must run first because initData writes into the views it binds.
        initView();

        initData();
    }

    private void initData() {
        titleTv.setText(knowledge.getBookTitle());
        readNums.setText("阅读：" + knowledge.getReadNum());
        // Html.fromHtml turns the stored HTML markup into styled text for the TextView.
        contextTv.setText(Html.fromHtml(knowledge.getBookContext()));
    }

    private void initView() {
        backImg = findViewById(R.id.backImg);
        titleTv = findViewById(R.id.titleTv);
        readNums = findViewById(R.id.readNums);
        contextTv = findViewById(R.id.contextTv);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
