/*
 * Pages through question-bank entries that match a keyword from the launching Intent, fetching ten
 * at a time. onCreate loads the first page. The load-more listener set up in initView moves offset
 * forward by ten and calls searchEnter, whose success handler appends the returned rows to
 * questionBanksList. That list backs the adapter, supplies the tapped item and is measured by the
 * load-more check, so all three agree on positions. A tap opens QuestionInfoActivity with the
 * chosen entry.
 */
package com.melnono.think;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.melnono.think.adapter.SearchQuestionBanksAdapter;
import com.melnono.think.entity.SearchResult;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreQuestionListActivity extends Activity implements View.OnClickListener {


    /**
     * Keyword from the "kw" extra, reused unchanged by every later page request.
     */
    private String searchKw = "";

    private ListView moreListView;
    private ImageView backImg;

    private SearchQuestionBanksAdapter searchQuestionBanksAdapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * Start index of the latest page request, stepping 0, 10, 20. It goes up by ten on each
     * load-more and back by ten, never below 0, when a request fails.
     */
    private int offset = 0;
    /**
     * Rows shown by the adapter. The list is cleared only by a response to a start-0 request;
     * every other response appends, so list index and adapter position match.
     */
    private List<SearchResult.QuestionBanks> questionBanksList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_question_list);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        searchKw = getIntent().getStringExtra("kw");

        AppManager.getInstance().addActivity(this);

        initView();

        // offset is 0 on this first call, so the response fills the list from empty.
        searchEnter(searchKw, offset);
    }


    //初始化
    private void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        backImg = findViewById(R.id.backImg);
        backImg.setOnClickListener(this);
        moreListView = findViewById(R.id.moreListView);

        searchQuestionBanksAdapter = new SearchQuestionBanksAdapter(this, questionBanksList);
        moreListView.setAdapter(searchQuestionBanksAdapter);

        moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MoreQuestionListActivity.this, QuestionInfoActivity.class);
                // The tapped entry is sent whole under the "questionBanks" key; the cast picks the
                // Serializable overload of putExtra.
                intent.putExtra("questionBanks", (Serializable) questionBanksList.get(position));
                startActivity(intent);
            }
        });

        //滑动事件监听
        refreshLayout.setEnableRefresh(false);//是否开启下拉刷新
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // If the last response gave fewer rows than the offsets requested so far hold,
                // there is nothing more to fetch, so pulling up is disabled from here on.
                if (questionBanksList.size() < offset + 10) {
                    refreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
                    refreshLayout.finishLoadMore();
                } else {
                    // Worked example: with 10 rows after the first page, 10 is not below 0+10, so
                    // offset goes to 10 and the next page is requested. If that page brings 10
                    // more, size 20 passes again on the following pull and offset reaches 20.
                    offset = offset + 10;
                    searchEnter(searchKw, offset);
                }
            }
        });
    }

    /**
     * Formats the current moment as year-month-day and hours:minutes on a 24-hour clock, using the
     * Chinese locale for the formatter.
     */
    private String getTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date date = new Date();
        return df.format(date);
    }






    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImg:
                finish();
                break;
        }
    }


    //搜索
    private void searchEnter(String searchKw, int offset) {
        // Stores the keyword in the field, so the load-more listener repeats the keyword this call
        // sent.
        this.searchKw = searchKw;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("kw", searchKw);
            jsonObject.put("size", 10);
            jsonObject.put("start", offset);
            // The request goes to the same search URL as the knowledge list; here "type" is
            // "question", and the rows are read from getQuestionBanks.
            jsonObject.put("type", "question");
            // Falls back to "1" when the default MMKV store holds no userId.
            jsonObject.put("userId", MMKV.defaultMMKV().decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON string travels as the raw request body with the application/json media type.
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());

        EasyHttp
                .post(Url.searchQuestionAndknowledge)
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
                        // The pull ends and the offset goes back, so the next pull asks for the
                        // same page again.
                        refreshLayout.finishLoadMore();
                        // offset is the parameter here, so a failed request at start 30 sets the
                        // field to 20, and one at start 0 leaves it at 0.
                        MoreQuestionListActivity.this.offset = Math.max(0, offset - 10);
                    }

                    @Override
                    public void onSuccess(String response) {
                        Log.i("xxx", "搜索结果=" + response);
                        refreshLayout.finishRefresh(); //上拉刷新时,需要结束刷新后,才能结束下拉加载
                        refreshLayout.finishLoadMore();


                        // A null result changes neither the list nor the adapter.
                        SearchResult searchResult = JsonStatusUtils.string2Obj(response, SearchResult.class, MoreQuestionListActivity.this);
                        if (searchResult != null) {
                            // Compares the start of this request, not the field, so only a
                            // first-page response wipes the earlier rows.
                            if (offset == 0) {
                                questionBanksList.clear();
                            }
                            questionBanksList.addAll(searchResult.getQuestionBanks());
                            if (questionBanksList != null) {
                                // The adapter receives the same list object it was constructed
                                // with, now including the new rows.
                                searchQuestionBanksAdapter.setData(questionBanksList);

                            }
                        }

                    }
                });
    }

}
