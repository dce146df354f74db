/*
 * Lets the user search question banks and knowledge points by keyword, shows their past searches,
 * and opens detail or "more" screens from the results. onCreate sets up the views and listeners,
 * then loads the history from the server. A search posts the keyword; on success it reloads the
 * history and swaps in new result lists and adapters. Deleting a history entry posts that keyword
 * to a clear endpoint and reloads the history only when the reply code is "200". The last keyword
 * searched is kept in searchKw for the "more" screens.
 */
package com.melnono.think;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.adapter.HistoryAdapter;
import com.melnono.think.adapter.SearchKnowledgesAdapter;
import com.melnono.think.adapter.SearchQuestionBanksAdapter;
import com.melnono.think.control.DeleteHistorySearchItem;
import com.melnono.think.entity.SearchResult;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.utils.ToastUtil;
import com.melnono.think.view.MyGridView;
import com.melnono.think.view.MyListView;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */
public class SearchActivity extends Activity implements View.OnClickListener, DeleteHistorySearchItem {
    private ImageView backImg;
    private EditText searchEt;
    private MyGridView historyGridView;//搜索历史
    /**
     * Same list instance that initView hands to HistoryAdapter; getHistoryList clears and refills
     * it in place, and grid taps and deleteItem read it by position.
     */
    private List<String> historylist = new ArrayList<>();
    private HistoryAdapter historyAdapter;
    private LinearLayout knowledgeOpenLin, questionOpenLin, loadingLin;//点击更多展示更多的查找结果点击
    private ImageView knowledgeImg, questionImg;
    private MyListView knowledgeListView, questionsListView;//分别是知识点和题库列表
    private SearchQuestionBanksAdapter searchQuestionBanksAdapter;
    private List<SearchResult.QuestionBanks> questionBanksList = new ArrayList<>();
    private List<SearchResult.Knowledges> knowledgesList = new ArrayList<>();
    private SearchKnowledgesAdapter searchKnowledgesAdapter;
    /**
     * Set by searchEnter before its request is sent; stays empty until the first search, so a
     * "more" screen opened earlier receives "".
     */
    private String searchKw = "";
    /**
     * Read for "userId" by every request here, with "1" used when no value is stored.
     */
    private MMKV mmkv = MMKV.defaultMMKV();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        //设置状态栏
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        //“白天模式”设置状态栏为黑色字体。
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        //添加Activity
        AppManager.getInstance().addActivity(this);
        // initView must run first: setViewOnclicks and getHistoryList both use views and
        // historyAdapter that only initView assigns.
        initView();
        setViewOnclicks();
        getHistoryList();
    }

    /**
     * 获取历史列表
     */
    private void getHistoryList() {
        // The body holds only the user id; put fails only on invalid values, so the catch just
        // logs and sends what was built.
        JSONObject object = new JSONObject();
        try {
            object.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        EasyHttp.post(Url.userSearchHistoryList)
                .requestBody(body)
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
                    public void onSuccess(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // Any reply whose code is not "200", and any reply with no code or
                            // data field, empties the grid rather than keeping old entries; for
                            // example {"code":"500"} leaves the history blank.
                            if (object.getString("code").equals("200")) {
                                historylist.clear();
                                JSONArray jsonArray = object.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each array element is read as a string, so a history entry
                                    // is just the keyword text later sent back as "kw".
                                    historylist.add(jsonArray.getString(i));
                                }
                                historyAdapter.setData(historylist);
                            } else {
                                historylist.clear();
                                historyAdapter.setData(historylist);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            historylist.clear();
                            historyAdapter.setData(historylist);
                        }
                    }
                });
    }

    private void setViewOnclicks() {
        backImg.setOnClickListener(this);
        knowledgeOpenLin.setOnClickListener(this);
        questionOpenLin.setOnClickListener(this);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed; other actions return
                // false so default handling still runs. Blank or whitespace-only text shows a
                // toast, and otherwise the trimmed text is searched.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!v.getText().toString().trim().isEmpty()) {
                        searchEnter(v.getText().toString().trim());
                    } else {
                        ToastUtil.showToast(SearchActivity.this, "请输入搜索内容");
                    }
                    return true;
                }
                return false;
            }
        });
        historyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Puts the tapped keyword in the box so it matches the results about to be shown.
                searchEt.setText(historylist.get(i));
                searchEnter(historylist.get(i));
            }
        });
        questionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SearchActivity.this, QuestionInfoActivity.class);
                // The cast picks the Serializable putExtra overload; index i is valid only because
                // the list field and the adapter are replaced together in searchEnter.
                intent.putExtra("questionBanks", (Serializable) questionBanksList.get(i));
                startActivity(intent);
            }
        });
        knowledgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SearchActivity.this, KnowledgesActivity.class);
                intent.putExtra("knowledges", (Serializable) knowledgesList.get(i));
                startActivity(intent);
            }
        });
    }

    /**
     * 对输入框输入内容的进行搜索
     */
    private void searchEnter(String keyword) {
        // The loading overlay is hidden again in both onError and onSuccess.
        loadingLin.setVisibility(View.VISIBLE);
        StyleSetting.hideKeyBoard(SearchActivity.this, searchEt);
        searchKw = keyword;
        JSONObject object = new JSONObject();
        try {
            object.put("kw", keyword);
            // Always asks for the first page, start 0 with size 20; further results come from the
            // "more" screens, which use searchKw.
            object.put("size", 20);
            object.put("start", 0);
            object.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        EasyHttp.post(Url.searchQuestionAndknowledge)
                .requestBody(body)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(ApiException e) {
                        loadingLin.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String s) {
                        loadingLin.setVisibility(View.GONE);
                        // History is reloaded after every successful search so the grid reflects
                        // the server's list.
                        getHistoryList();
                        Log.i("xxx", "搜索结果=" + s);
                        SearchResult searchResult =
                                JsonStatusUtils.string2Obj(s, SearchResult.class, SearchActivity.this);
                        // If the reply cannot be parsed into SearchResult, the earlier results and
                        // their lists are left as they were.
                        if (searchResult != null) {
                            // The list fields are replaced by the response's lists, so item clicks
                            // index into the same list the new adapter shows. If a list is null,
                            // that view shows no rows.
                            questionBanksList = searchResult.getQuestionBanks();
                            if (questionBanksList != null) {
                                searchQuestionBanksAdapter = new SearchQuestionBanksAdapter(SearchActivity.this, questionBanksList);
                                questionsListView.setAdapter(searchQuestionBanksAdapter);
                            } else {
                                questionsListView.setAdapter(null);
                            }
                            knowledgesList = searchResult.getKnowledges();
                            if (knowledgesList != null) {
                                searchKnowledgesAdapter = new SearchKnowledgesAdapter(SearchActivity.this, knowledgesList);
                                knowledgeListView.setAdapter(searchKnowledgesAdapter);
                            } else {
                                knowledgeListView.setAdapter(null);
                            }
                        }
                    }
                });
    }

    private void initView() {
        backImg = findViewById(R.id.backImg);
        searchEt = findViewById(R.id.searchEt);
        historyGridView = findViewById(R.id.historyGridView);
        // Built on the shared historylist, so later refills reach the grid through setData.
        historyAdapter = new HistoryAdapter(SearchActivity.this, historylist);
        // Registers this activity as the delete callback, which routes adapter delete taps into
        // deleteItem.
        historyAdapter.setDeleteHistorySearchItem(SearchActivity.this);
        historyGridView.setAdapter(historyAdapter);
        knowledgeOpenLin = findViewById(R.id.knowledgeOpenLin);
        knowledgeImg = findViewById(R.id.knowledgeImg);
        knowledgeListView = findViewById(R.id.knowledgeListView);
        questionOpenLin = findViewById(R.id.questionOpenLin);
        questionImg = findViewById(R.id.questionImg);
        questionsListView = findViewById(R.id.questionsListView);
        loadingLin = findViewById(R.id.loadingLin);
    }

    @Override
    public void onClick(View view) {
        // Only the three views given this listener in setViewOnclicks reach this switch.
        switch (view.getId()) {
            case R.id.backImg://返回
                finish();
                break;
            case R.id.knowledgeOpenLin://展开知识点
                Intent knowledgeIntent = new Intent(SearchActivity.this, MoreKnowledgesListActivity.class);
                // Passes searchKw rather than the box text, so the "more" screen matches the
                // results shown even if the box was edited afterwards.
                knowledgeIntent.putExtra("kw", searchKw);
                startActivity(knowledgeIntent);
                break;
            case R.id.questionOpenLin://展开题库
                Intent questionIntent = new Intent(SearchActivity.this, MoreQuestionListActivity.class);
                questionIntent.putExtra("kw", searchKw);
                startActivity(questionIntent);
                break;
        }
    }

    /**
     * The position from HistoryAdapter is turned into its keyword here, so the server is told
     * which entry to remove by text, not by index.
     */
    @Override
    public void deleteItem(int position) {
        //点击删除某一条历史搜索记录
        userSearchHistoryClear(historylist.get(position));
    }

    /**
     * 删除单条历史搜索记录
     */
    private void userSearchHistoryClear(String kw) {
        // Shown during the request and hidden in both outcomes.
        loadingLin.setVisibility(View.VISIBLE);
        JSONObject object = new JSONObject();
        try {
            object.put("kw", kw);
            object.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        EasyHttp.post(Url.userSearchHistoryClear)
                .requestBody(body)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(ApiException e) {
                        loadingLin.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String s) {
                        loadingLin.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The grid is not edited locally; it changes only through the reload,
                            // and only when the code is "200". Any other code leaves the entry
                            // visible with no message.
                            if (jsonObject.getString("code").equals("200")) {
                                ToastUtil.showToast(SearchActivity.this, "删除成功");
                                getHistoryList();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
