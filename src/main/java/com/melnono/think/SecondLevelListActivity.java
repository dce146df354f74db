/*
 * Shows the papers under one outline, grouped by paper type, with a banner slot above them.
 * onCreate reads the "title" and "outlineId" extras, then requests the paper types and the banner
 * separately. The types become tabs unless the first one is named "无", in which case its papers
 * load at once with no tabs. Selecting a tab calls getPaperList, which records the type in typeId
 * and shows the matching reply. Tapping a paper opens an analysis or answering screen for a
 * result, and on return the papers for typeId are reloaded.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.melnono.WebViewKnowledgeActivity;
import com.melnono.think.adapter.PaperListAdapter;
import com.melnono.think.entity.Examination;
import com.melnono.think.entity.PaperList;
import com.melnono.think.entity.TypeId;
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

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondLevelListActivity extends Activity implements View.OnClickListener {
    //第二层级的卷子列表
    private String title = "";
    private TextView titleNameTv, advNameTv;
    private ImageView backImg, advImage;
    /**
     * typeId holds the paper type of the latest getPaperList call; stale replies are dropped
     * against it, it is passed to child screens, and it is reloaded on return.
     */
    private String outlineId = "", typeId = "", paperTypeId = "";
    private ListView listView;
    /**
     * Paper types from getPaperTypeList; tab position i maps to list.get(i) because tabs are added
     * in list order.
     */
    private List<Examination> list = new ArrayList<>();//试卷状态列表
    /**
     * Filled only by byTypeId.
     */
    private List<TypeId> typeIdList = new ArrayList<>();//运营位专用类

    private TabLayout tabLayout;
    private LinearLayout advLin;

    /**
     * Null until operatingTypeList gets a reply that parses, and replaced on each later success.
     */
    private TypeId banner;
    private MMKV mmkv = MMKV.defaultMMKV();
    /**
     * Starts as the adapter's own list; each accepted reply replaces it together with the adapter
     * data, so row taps index the rows shown.
     */
    private List<PaperList> paperListLis = new ArrayList<>();
    private PaperListAdapter paperListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_level_list);
        //设置状态栏
        StyleSetting.setStatusBarColor(SecondLevelListActivity.this, Color.parseColor("#F1ECFD"));
        //“白天模式”设置状态栏为黑色字体。
        StyleSetting.setAndroidNativeLightStatusBar(SecondLevelListActivity.this, true);
        //添加Activity
        AppManager.getInstance().addActivity(SecondLevelListActivity.this);
        // Must be read before initView, which puts title into the header; a missing extra gives
        // null.
        title = getIntent().getStringExtra("title");
        outlineId = getIntent().getStringExtra("outlineId");
        initView();
        setOnclicks();
        getPaperTypeList();
        // The two requests are independent, and their replies may arrive in either order.
        operatingTypeList();
    }

    /**
     * 获取运营位
     */
    private void operatingTypeList() {
        // The subject id is appended to the URL; with none stored, the empty default adds nothing.
        EasyHttp.get(Url.smallhorn + mmkv.decodeString("subjectId", ""))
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
                        Log.i("xxx", "运营位=" + s);
                        // A reply that does not parse hides the banner slot.
                        banner = JsonStatusUtils.string2Obj(s, TypeId.class, SecondLevelListActivity.this);
                        if (banner != null) {
                            advLin.setVisibility(View.VISIBLE);
                            advNameTv.setText(banner.getName());
                        } else {
                            advLin.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 根据类型id获取运营位信息
     */
    private void byTypeId(String id) {
        // Posts with the id appended to the URL and no body. It writes the same banner views as
        // operatingTypeList, so whichever reply arrives last decides what is shown.
        EasyHttp.post(Url.byTypeId + id)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(ApiException e) {
                        Log.i("xxx", "运营位信息=" + e.getMessage());
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.i("xxx", "运营位信息=" + s);
                        typeIdList = JsonStatusUtils.string2List(s, SecondLevelListActivity.this, TypeId.class);
                        // Only the first entry's nameDes is shown; an empty or unparsed list hides
                        // the slot.
                        if (typeIdList != null && typeIdList.size() > 0) {
                            advLin.setVisibility(View.VISIBLE);
                            advNameTv.setText(typeIdList.get(0).getNameDes());
                        } else {
                            advLin.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 获取试卷状态列表
     */
    private void getPaperTypeList() {
        JSONObject object = new JSONObject();
        try {
            object.put("outlineId", outlineId);
            object.put("regionId", mmkv.decodeString("regionId", ""));
            object.put("subjectId", mmkv.decodeString("subjectId", ""));
            object.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        EasyHttp.post(Url.getPaperTypeList)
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
                        list = JsonStatusUtils.string2List(s, SecondLevelListActivity.this, Examination.class);
                        if (list != null && list.size() > 0) {
                            // Types [A, B] give two tabs. A list whose first name is "无" gives no
                            // tabs and loads that type's papers directly. An empty or unparsed
                            // list changes nothing.
                            if (!list.get(0).getName().equals("无")) {
                                tabLayout.setVisibility(View.VISIBLE);
                                for (int i = 0; i < list.size(); i++) {
                                    TabLayout.Tab tab = tabLayout.newTab();
                                    tab.setCustomView(R.layout.tab_item);
                                    // The custom view is set before addTab because adding the
                                    // first tab to an empty TabLayout selects it, which calls
                                    // onTabSelected; that listener reads tab_text and loads that
                                    // tab's papers. This works because setOnclicks registers the
                                    // listener before this request is made.
                                    tabLayout.addTab(tab);
                                    TextView tabTextView = tab.getCustomView().findViewById(R.id.tab_text);
                                    tabTextView.setText(list.get(i).getName());
                                }
                                try {
                                    // Selecting the already selected first tab reaches only the
                                    // empty onTabReselected, so the highlight is applied here
                                    // directly; the catch covers a missing tab or custom view.
                                    tabLayout.getTabAt(0).select();
                                    TextView tabTextView = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_text);
                                    tabTextView.setBackgroundResource(R.mipmap.tab_select);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //无
                                tabLayout.setVisibility(View.GONE);
                                getPaperList(list.get(0).getId());
                            }
                        }
                    }
                });
    }

    /**
     * 获取试卷列表
     */
    private void getPaperList(String id) {
        // Recorded before the request, so a later call replaces it and the earlier reply is then
        // discarded in onSuccess.
        typeId = id;
        JSONObject object = new JSONObject();
        try {
            object.put("outlineId", outlineId);
            object.put("regionId", mmkv.decodeString("regionId", ""));
            object.put("subjectId", mmkv.decodeString("subjectId", ""));
            object.put("userId", mmkv.decodeString("userId", "1"));
            // Same body as getPaperTypeList, plus the paper type.
            object.put("paperTypeId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx", "试卷状态" + id);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        EasyHttp.post(Url.getPaperList)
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
                        Log.i("xxx", "试卷列表" + s);
                        List<PaperList> papers = JsonStatusUtils.string2List(s, SecondLevelListActivity.this, PaperList.class);
                        // A null parse result keeps the rows already shown, and the list the taps
                        // read; a reply for a type that is no longer selected is dropped.
                        if (papers != null && id.equals(typeId)) {
                            paperListLis = papers;
                            paperListAdapter.setData(paperListLis);
                        }
                    }
                });
    }

    private void setOnclicks() {
        backImg.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tabTextView = tab.getCustomView().findViewById(R.id.tab_text);
                tabTextView.setBackgroundResource(R.mipmap.tab_select);
                // Each selection posts a new request; the position indexes list, which the tabs
                // mirror.
                getPaperList(list.get(tab.getPosition()).getId());
                Log.i("xxx", "tab选择" + tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabTextView = tab.getCustomView().findViewById(R.id.tab_text);
                // Together with onTabSelected, this keeps the tab_select background on the
                // selected tab only.
                tabTextView.setBackgroundResource(R.mipmap.tab_no);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Compares against the string "true"; any other value opens the answering screen.
                if (paperListLis.get(i).getCommitPaper().equals("true")) {
                    //查看解析
                    Intent intent = new Intent(SecondLevelListActivity.this, QuestionAnswerAnalysisActivity.class);
                    intent.putExtra("outlineId", outlineId);
                    // The type whose papers are shown, not the type a pending request may be about
                    // to replace.
                    intent.putExtra("paperTypeId", typeId);
                    intent.putExtra("paperId", paperListLis.get(i).getId());
                    intent.putExtra("title", paperListLis.get(i).getName());
                    intent.putExtra("progress", paperListLis.get(i).getUserQuestionBankNum());
                    // Request code 1000 is not checked in onActivityResult, which reloads for any
                    // returning child.
                    startActivityForResult(intent, 1000);
                } else {
                    //开始答题
                    Intent intent = new Intent(SecondLevelListActivity.this, QuestionListActivity.class);
                    intent.putExtra("outlineId", outlineId);
                    intent.putExtra("paperTypeId", typeId);
                    intent.putExtra("paperId", paperListLis.get(i).getId());
                    intent.putExtra("title", paperListLis.get(i).getName());
                    startActivityForResult(intent, 1000);
                }
            }
        });
    }

    private void initView() {
        tabLayout = findViewById(R.id.tabLayout);
        backImg = findViewById(R.id.backImg);
        titleNameTv = findViewById(R.id.titleNameTv);
        titleNameTv.setText(title);
        listView = findViewById(R.id.listView);
        advNameTv = findViewById(R.id.advNameTv);
        advNameTv.setOnClickListener(this);
        // Shares paperListLis so the list starts empty and later replies arrive through setData.
        paperListAdapter = new PaperListAdapter(SecondLevelListActivity.this, paperListLis);
        listView.setAdapter(paperListAdapter);
        advLin = findViewById(R.id.advLin);
        advImage = findViewById(R.id.advImage);
        // The image and the name route to the same click case.
        advImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImg:
                finish();
                break;
            case R.id.advImage:
            case R.id.advNameTv:
                //跳转到H5的activity
                if (!banner.getLinks().isEmpty()) {
                    Intent intent = new Intent(SecondLevelListActivity.this, WebViewKnowledgeActivity.class);
                    intent.putExtra("list", banner);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the current type after any child screen closes, whatever its result, so the rows
        // show the server's latest state; with typeId still "" the request carries an empty
        // paperTypeId.
        getPaperList(typeId);
    }
}
