/*
 * Shows the chapters of one error-report subject, whose id and title arrive as Intent extras, and
 * lets each chapter be expanded or collapsed by tapping. errorQuestionsReportChapter posts the
 * stored userId with the id as knowledgeBaseId. It parses the response into MyErrorReportChapter
 * rows and builds an adapter over that list and the title. The click handler flips the open flag
 * on a row of the same list and hands the list back to the adapter to redraw.
 */
package com.melnono.think;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnono.think.adapter.MyErrorReportChapterAdapter;
import com.melnono.think.entity.MyErrorReportChapter;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MyErrorReportChapterActivity extends Activity implements View.OnClickListener {


    private ImageView backImg;
    private TextView titleTv;

    private ListView listView;
    /**
     * Subject id and name from the launching screen. id is sent as knowledgeBaseId, and title is
     * shown in the header and passed to the adapter.
     */
    private String id, title;
    private MMKV mmkv = MMKV.defaultMMKV();
    /**
     * Replaced by the parsed response; between taps each row keeps its open flag here.
     */
    private List<MyErrorReportChapter> list = new ArrayList<>();
    private MyErrorReportChapterAdapter myErrorReportChapterAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_error_report_chapter);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);

        AppManager.getInstance().addActivity(this);
        // Both extras are read before initView, which puts title into the header, and before the
        // request, which sends id.
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");

        initView();

        errorQuestionsReportChapter();
    }

    private void errorQuestionsReportChapter() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Falls back to "1" when no userId has been stored.
            jsonObject.put("userId", mmkv.decodeString("userId", "1"));
            jsonObject.put("knowledgeBaseId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());

        EasyHttp
                .post(Url.errorQuestionsReportChapter)
                .requestBody(requestBody)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(String response) {
                        Log.i("xxx", "我的错题报告-章=" + response);

                        // When parsing yields null, no adapter is set on the list view.
                        list = JsonStatusUtils.string2List(response, MyErrorReportChapterActivity.this, MyErrorReportChapter.class);
                        if (list != null) {
                            // Besides the chapter rows, the adapter receives the subject title.
                            myErrorReportChapterAdapter = new MyErrorReportChapterAdapter(MyErrorReportChapterActivity.this, list, title);
                            listView.setAdapter(myErrorReportChapterAdapter);
                        }
                    }
                });
    }


    //初始化
    private void initView() {
        backImg = findViewById(R.id.backImg);
        backImg.setOnClickListener(this);


        titleTv=findViewById(R.id.titleTv);
        titleTv.setText(title);



        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("xxx", "open" + list.get(position).isOpen());
                // Flips the tapped chapter's open flag, so a closed row becomes open and an open
                // one closes; the list keeps its order and size.
                if (list.get(position).isOpen()) {
                    list.get(position).setOpen(false);
                } else {
                    list.get(position).setOpen(true);
                }
                // setData gets the list the adapter was built with, now holding the flipped flag,
                // so the rows redraw.
                myErrorReportChapterAdapter.setData(list);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImg:
                finish();
                break;
        }
    }
}
