/*
 * Shows a paged list of knowledge entries that match a keyword passed in the launching Intent, ten
 * rows per request. onCreate reads the keyword, builds the views and fetches the first page. Each
 * pull-up in the load-more listener set in initView moves offset forward by ten and calls
 * searchEnter again. The success callback of searchEnter appends the rows to knowledgesList. The
 * adapter, the item-click handler and the load-more check all read that one list, so positions and
 * offset arithmetic stay in step, and tapping a row opens KnowledgesActivity with that entry.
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

import com.melnono.think.adapter.SearchKnowledgesAdapter;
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
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreKnowledgesListActivity extends Activity implements View.OnClickListener {

    /**
     * Keyword read from the "kw" extra; every page request reuses it.
     */
    private String searchKw = "";

    private ListView moreListView;
    private ImageView backImg;

    private SearchKnowledgesAdapter searchKnowledgesAdapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * Start index sent with the most recent page request: 0, then 10, 20 and so on. Load-more
     * raises it by ten, and a failed request lowers it by ten but never below 0.
     */
    private int offset = 0;
    /**
     * Backing rows for the adapter. The list is cleared only when a start-0 response arrives and
     * otherwise only grows, so index i here is adapter position i.
     */
    private List<SearchResult.Knowledges> knowledgesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_knowledges_list);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);

        searchKw = getIntent().getStringExtra("kw");

        AppManager.getInstance().addActivity(this);

        initView();

        // First page: offset is still 0 here, so its response replaces rows rather than appending
        // to them.
        searchEnter(searchKw, offset);
    }


    //初始化
    private void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        backImg = findViewById(R.id.backImg);
        backImg.setOnClickListener(this);
        moreListView = findViewById(R.id.moreListView);



        searchKnowledgesAdapter = new SearchKnowledgesAdapter(this, knowledgesList);
        moreListView.setAdapter(searchKnowledgesAdapter);

        moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MoreKnowledgesListActivity.this, KnowledgesActivity.class);
                // The tapped row is passed whole under the "knowledges" key; the cast selects the
                // Serializable overload of putExtra.
                intent.putExtra("knowledges", (Serializable) knowledgesList.get(position));
                startActivity(intent);
            }
        });

        //滑动事件监听
        refreshLayout.setEnableRefresh(false);//是否开启下拉刷新
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Fewer rows than the offsets requested so far hold means the last request came
                // back short and everything is loaded, so load-more is switched off for the rest
                // of this screen.
                if (knowledgesList.size() < offset + 10) {
                    refreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
                    refreshLayout.finishLoadMore();
                } else {
                    // Worked example: the first page returns 10 rows, and size 10 is not below
                    // 0+10, so offset becomes 10 and the next page is fetched. If that page
                    // returns 4 rows, size 14 is below 10+10 on the next pull, so loading stops.
                    offset = offset + 10;
                    searchEnter(searchKw, offset);
                }
            }
        });
    }

    //搜索
    private void searchEnter(String searchKw, int offset) {
        // Writes the keyword back into the field, so a later load-more repeats the keyword this
        // call used.
        this.searchKw = searchKw;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("kw", searchKw);
            jsonObject.put("size", 10);
            jsonObject.put("start", offset);
            jsonObject.put("type", "knowledge");
            // userId is read from the default MMKV store and falls back to "1" when none has been
            // saved.
            jsonObject.put("userId", MMKV.defaultMMKV().decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is sent as the raw body under the application/json media type, not as form
        // fields.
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
                        // Here offset is the parameter, the start of the failed request. A failure
                        // at start 20 puts the field back to 10, and a failure at start 0 keeps it
                        // at 0.
                        MoreKnowledgesListActivity.this.offset = Math.max(0, offset - 10);
                    }

                    @Override
                    public void onSuccess(String response) {
                        Log.i("xxx", "搜索结果=" + response);
                        refreshLayout.finishRefresh(); //上拉刷新时,需要结束刷新后,才能结束下拉加载
                        refreshLayout.finishLoadMore();


                        // A null result leaves both the list and the adapter untouched.
                        SearchResult searchResult = JsonStatusUtils.string2Obj(response, SearchResult.class, MoreKnowledgesListActivity.this);
                        if (searchResult != null) {
                            // Tests the start of this request rather than the field, so only a
                            // first-page response clears earlier rows.
                            if (offset == 0) {
                                knowledgesList.clear();
                            }
                            knowledgesList.addAll(searchResult.getKnowledges());
                            if (knowledgesList != null) {
                                // The adapter is handed the same list object it was built with,
                                // now holding the appended rows.
                                searchKnowledgesAdapter.setData(knowledgesList);

                            }
                        }

                    }
                });
    }


    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener; tapping it closes the screen.
        switch (v.getId()) {
            case R.id.backImg:
                finish();
                break;
        }
    }
}
