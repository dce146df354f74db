/*
 * Lists the user's error-report subjects and opens the chapter breakdown for the one tapped.
 * onCreate wires the views first, then errorQuestionsReportSubject posts the stored userId. On
 * success it replaces errorList with the parsed Examination rows and sets a new adapter over them.
 * The click handler reads errorList by position, so it relies on the adapter having been built
 * from that same list.
 */
package com.melnono.think;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.melnono.think.adapter.MyErrorReportAdapter;
import com.melnono.think.entity.Examination;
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

public class MyErrorReportActivity extends Activity implements View.OnClickListener {


    private ImageView backImg;

    private ListView myReportListView;
    /**
     * Replaced wholesale by each successful response rather than filled in place.
     */
    private List<Examination> errorList = new ArrayList<>();
    private MyErrorReportAdapter myErrorReportAdapter;

    /**
     * Default MMKV store, read for the userId sent with the request.
     */
    private MMKV mmkv = MMKV.defaultMMKV();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_error_report);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);



        AppManager.getInstance().addActivity(this);
        // initView runs first so that the list view exists by the time the response sets its
        // adapter.
        initView();
        errorQuestionsReportSubject();
    }

    private void errorQuestionsReportSubject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Falls back to "1" when no userId has been stored.
            jsonObject.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is posted as the raw body with the application/json media type.
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());

        EasyHttp
                .post(Url.errorQuestionsReportSubject)
                .requestBody(requestBody)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    // The adapter is only set on success, so after a failed request the list stays
                    // without one and shows nothing.
                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(String response) {

                        // When parsing yields null, no adapter is set.
                        errorList = JsonStatusUtils.string2List(response, MyErrorReportActivity.this, Examination.class);
                        if (errorList != null) {
                            myErrorReportAdapter = new MyErrorReportAdapter(MyErrorReportActivity.this, errorList);
                            myReportListView.setAdapter(myErrorReportAdapter);
                        }
                    }
                });
    }

    //初始化
    private void initView() {
        backImg = findViewById(R.id.backImg);
        backImg.setOnClickListener(this);

        myReportListView = findViewById(R.id.myReportListView);
        myReportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyErrorReportActivity.this, MyErrorReportChapterActivity.class);
                // The chapter screen reads both extras back with getStringExtra under the keys
                // "id" and "title".
                intent.putExtra("id", errorList.get(position).getId());
                intent.putExtra("title", errorList.get(position).getName());
                startActivity(intent);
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
