/*
 * Displays a knowledge entry from a search result, passed as the serializable "knowledges" extra,
 * as a title and a plain-text body; the back button closes the screen. The extra is read in
 * onCreate before initView, which writes both texts straight from it.
 */
package com.melnono.think;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnono.think.entity.SearchResult;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.StyleSetting;

public class KnowledgesActivity extends Activity {

    private ImageView backImg;
    private TextView titleNameTv;
    private TextView contextTv;

    private SearchResult.Knowledges knowledges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledges);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);

        // Must be set before initView, which reads its title and context; a missing extra makes
        // initView throw NullPointerException.
        knowledges = (SearchResult.Knowledges) getIntent().getSerializableExtra("knowledges");

        AppManager.getInstance().addActivity(this);

        initView();

        setViewClicks();
    }

    private void setViewClicks() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        backImg = findViewById(R.id.backImg);
        titleNameTv = findViewById(R.id.titleNameTv);
        contextTv = findViewById(R.id.contextTv);

        titleNameTv.setText(knowledges.getTitle());
        // The context is set as a plain string, so any markup in it shows literally.
        contextTv.setText(knowledges.getContext());
    }
}
