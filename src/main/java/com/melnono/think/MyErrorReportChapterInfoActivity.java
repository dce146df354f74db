/*
 * Shows a list handed over by the launching screen. The "knowList" extra holds the rows, and
 * "title" and "titleName" fill the two header texts. No request is made here; everything shown
 * comes from the Intent.
 */
package com.melnono.think;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnono.think.adapter.MyErrorReportChapterInfoAdapter;
import com.melnono.think.entity.KnowledgeBaseChapterSectionContexts;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.StyleSetting;

import java.util.List;

public class MyErrorReportChapterInfoActivity extends Activity {

    private List<KnowledgeBaseChapterSectionContexts> list;

    private String title, titleName;
    private TextView titleTv;
    private ListView listView;
    private TextView titleNameTv;

    private MyErrorReportChapterInfoAdapter myErrorReportChapterInfoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_error_report_chapter_info);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        AppManager.getInstance().addActivity(this);


        title = getIntent().getStringExtra("title");
        // Unchecked cast of the serialized extra. getSerializableExtra gives null when "knowList"
        // is missing, and then no adapter is set below.
        list = (List<KnowledgeBaseChapterSectionContexts>) getIntent().getSerializableExtra("knowList");
        titleName = getIntent().getStringExtra("titleName");

        initView();
    }

    private void initView() {
        listView = findViewById(R.id.listView);

        // The back icon is wired inline and only closes the screen.
        findViewById(R.id.backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleNameTv = findViewById(R.id.titleNameTv);
        titleTv = findViewById(R.id.titleTv);
        titleTv.setText(title);

        titleNameTv.setText(titleName);

        // Without a list, the view gets no adapter and stays empty.
        if (list != null) {
            myErrorReportChapterInfoAdapter = new MyErrorReportChapterInfoAdapter(this, list);
            listView.setAdapter(myErrorReportChapterInfoAdapter);
        }
    }
}
