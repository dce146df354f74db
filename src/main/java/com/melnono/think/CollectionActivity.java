/*
 * Shows the user's saved questions and two lists of wrong answers, "today" and "history", as three
 * pages of a ViewPager that are switched by swiping or by the three header tabs. Each page has its
 * own page counter and data list, and each is loaded by a JSON POST through EasyHttp with the user
 * id read from MMKV. The adapters call back into delete() or remove() when a row is removed; the
 * item is taken out of the local list only after the server confirms, and an emptied list is
 * fetched again from its first page. All three pages share one empty-state view, wucuotiLin.
 */
package com.melnono.think;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melnono.think.adapter.AdapterViewpager;
import com.melnono.think.adapter.MyCollectionListAdapter;
import com.melnono.think.adapter.MyCollectionListTodayAdapter;
import com.melnono.think.control.DeleteCollectionQuestion;
import com.melnono.think.control.RemoveQuestion;
import com.melnono.think.entity.CollectionData;
import com.melnono.think.entity.QuestionBanksList;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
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

/**
 * 我的收藏
 */

public class CollectionActivity extends Activity implements View.OnClickListener, DeleteCollectionQuestion,
        RemoveQuestion {
    //标题
    private LinearLayout questionCollectionLin;//全部收藏
    private LinearLayout questionCollectionTodayLin;//今日
    private LinearLayout questionCollectionHistoryLin;//历史
    private TextView errorReportTv;//纠错记录
    private ImageView backImg;//返回
    /**
     * One empty view serves all three pages, so every load result sets its visibility, and a page
     * change hides it until the new page's request answers.
     */
    private LinearLayout wucuotiLin;//无数据错误
    private SmartRefreshLayout refreshLayout;//全部收藏
    private ListView moreListView;//全部收藏
    private SmartRefreshLayout refreshLayout1;//今日错题
    private ListView moreListView1;//今日错题
    private SmartRefreshLayout refreshLayout2;//历史错题
    private ListView moreListView2;//历史错题

    //ViewPager
    private ViewPager collectionViewpage;
    /**
     * Holds viewList in insertion order, so pager positions 0, 1 and 2 are the collection, today
     * and history pages; onPageSelected and onClick rely on that order.
     */
    private AdapterViewpager adapterViewpager;

    //下拉刷新上拉加载
    private int pages = 0;
    /**
     * The error tabs count pages from 1, while the collection counter pages starts at 0. Each
     * counter is sent as "start" with a size of 10 and is reset to its base on refresh or tab
     * change.
     */
    private int pages1 = 1;
    private int pages2 = 1;
    //全部收藏
    private List<QuestionBanksList> myCollectionList = new ArrayList<>();
    /**
     * Calls delete(position) on this activity through DeleteCollectionQuestion when a saved
     * question is removed from a row.
     */
    private MyCollectionListAdapter myCollectionListAdapter;
    //今日错题
    private List<QuestionBanksList> myCollectionTodayList = new ArrayList<>();
    private MyCollectionListTodayAdapter myCollectionListTodayAdapter;
    //历史错题
    private List<QuestionBanksList> myCollectionHistoryList = new ArrayList<>();
    /**
     * The history list uses the same adapter class as the today list, so rows in both call the
     * same remove(position) callback.
     */
    private MyCollectionListTodayAdapter myCollectionListHistoryAdapter;

    //ViewPager的view
    private List<View> viewList = new ArrayList<>();
    /**
     * Set by errorQuestionsList to the type it last requested. remove() uses it to pick which
     * error list a tapped position indexes, so it follows the most recently loaded error tab.
     */
    private String deleteType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        AppManager.getInstance().addActivity(this);
        initView();
        setViewClicks();
        // The pager opens on position 0 and onPageSelected fires only on a change, so the
        // collection's first page is requested here directly.
        enshrinedList(pages);
    }

    /**
     * Wires pull-to-refresh and load-more on each page, plus the pager listener that highlights
     * the matching tab and reloads that page from its start.
     */
    private void setViewClicks() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pages = 0;
                enshrinedList(pages);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more on the collection stops when fewer than 10 items are listed in total.
                // With 7 items it just ends the spinner; with 20 items pages goes from 1 to 2 and
                // start=2 is requested.
                if (myCollectionList.size() < 10) {
                    refreshLayout.finishLoadMore();
                } else {
                    pages++;
                    enshrinedList(pages);
                }

            }
        });

        refreshLayout1.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts at page 1, and the success callback clears the today list for
                // that page before appending.
                pages1 = 1;
                errorQuestionsList(pages1, "today");
            }
        });
        refreshLayout1.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Unlike the collection page, this always asks for the next page. An empty reply
                // appends nothing and only ends the spinner.
                pages1++;
                errorQuestionsList(pages1, "today");
            }
        });

        refreshLayout2.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pages2 = 1;
                errorQuestionsList(pages2, "history");
            }
        });
        refreshLayout2.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pages2++;
                errorQuestionsList(pages2, "history");
            }
        });

        // Swiping and tab clicks both end here, because setCurrentItem in onClick triggers
        // onPageSelected when the page changes.
        collectionViewpage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hidden first so a stale empty view from the previous page is not shown while the
                // new page's request is pending.
                wucuotiLin.setVisibility(View.GONE);
                // Each branch clears all tab backgrounds, highlights one tab and reloads that page
                // from its base counter, discarding any pages loaded earlier.
                if (position == 0) {
                    clearLinStyle();
                    questionCollectionLin.setBackgroundResource(R.drawable.adv_4dp_shape);
                    pages = 0;
                    enshrinedList(pages);
                } else if (position == 1) {
                    clearLinStyle();
                    questionCollectionTodayLin.setBackgroundResource(R.drawable.adv_4dp_shape);
                    pages1 = 1;
                    errorQuestionsList(pages1, "today");
                } else if (position == 2) {
                    clearLinStyle();
                    questionCollectionHistoryLin.setBackgroundResource(R.drawable.adv_4dp_shape);
                    pages2 = 1;
                    errorQuestionsList(pages2, "history");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 我的收藏列表
     */
    private void enshrinedList(int page) {
        // Fetches one page of saved questions and merges it into myCollectionList. Page 0 replaces
        // the list and any later page is appended, while both callbacks end the refresh and
        // load-more spinners.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("size", 10);
            jsonObject.put("start", page);
            jsonObject.put("userId", MMKV.defaultMMKV().decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON object is sent as the raw body with an application/json media type rather than
        // as form fields.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        EasyHttp.post(Url.enshrinedList)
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
                        // The pull ends, the page counter goes back to the page that loaded last,
                        // and the empty view shows only when nothing is listed.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Rolls the counter back so the next load-more asks for the failed page
                        // again. A failed page 3 leaves pages at 2, and a failed page 0 stays at 0
                        // through Math.max.
                        pages = Math.max(0, page - 1);
                        if (myCollectionList.size() <= 0) {
                            wucuotiLin.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.i("xxx", "我的收藏" + s);
                        // Only the first page replaces the list. Later pages are appended after
                        // the items already shown, which is what load-more needs.
                        if (page == 0) {
                            myCollectionList.clear();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // string2List is given this activity along with the reply and the item
                        // class, and whatever it returns is appended to the shared list.
                        myCollectionList.addAll(JsonStatusUtils.string2List(s, CollectionActivity.this, QuestionBanksList.class));
                        if (myCollectionList != null) {
                            if (myCollectionList.size() <= 0) {
                                wucuotiLin.setVisibility(View.VISIBLE);
                            } else {
                                wucuotiLin.setVisibility(View.GONE);
                                // The adapter is given the same list instance every time, so the
                                // adapter and this activity share one list of saved questions.
                                myCollectionListAdapter.setData(myCollectionList);
                            }
                        } else {
                            wucuotiLin.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * The three pages are inflated from the same layout, so their refresh layouts and list views
     * share ids and must be looked up inside each page view, not on the activity.
     */
    private void initView() {
        questionCollectionLin = findViewById(R.id.questionCollectionLin);
        questionCollectionLin.setOnClickListener(this);
        questionCollectionTodayLin = findViewById(R.id.questionCollectionTodayLin);
        questionCollectionTodayLin.setOnClickListener(this);
        questionCollectionHistoryLin = findViewById(R.id.questionCollectionHistoryLin);
        questionCollectionHistoryLin.setOnClickListener(this);
        errorReportTv = findViewById(R.id.errorReportTv);
        errorReportTv.setOnClickListener(this);
        backImg = findViewById(R.id.backImg);
        backImg.setOnClickListener(this);
        wucuotiLin = findViewById(R.id.wucuotiLin);

        collectionViewpage = findViewById(R.id.collectionViewpage);
        // Inflated with a null parent, so the ViewPager adapter attaches each view when its page
        // is shown.
        View view1 = LinearLayout.inflate(this, R.layout.collection_page_item, null);
        View view2 = LinearLayout.inflate(this, R.layout.collection_page_item, null);
        View view3 = LinearLayout.inflate(this, R.layout.collection_page_item, null);
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        adapterViewpager = new AdapterViewpager(viewList);
        collectionViewpage.setAdapter(adapterViewpager);

        //全部收藏
        refreshLayout = view1.findViewById(R.id.refreshLayout);
        moreListView = view1.findViewById(R.id.moreListView);
        //今日的错题
        refreshLayout1 = view2.findViewById(R.id.refreshLayout);
        moreListView1 = view2.findViewById(R.id.moreListView);
        //历史的错题
        refreshLayout2 = view3.findViewById(R.id.refreshLayout);
        moreListView2 = view3.findViewById(R.id.moreListView);

        //设置适配器
        myCollectionListAdapter = new MyCollectionListAdapter(this, myCollectionList);
        // The collection adapter reports removals through delete(), while the two error adapters
        // below report through remove().
        myCollectionListAdapter.setDeleteCollectionQuestion(this);
        moreListView.setAdapter(myCollectionListAdapter);

        myCollectionListTodayAdapter = new MyCollectionListTodayAdapter(this, myCollectionTodayList);
        myCollectionListTodayAdapter.setRemoveQuestion(this);
        moreListView1.setAdapter(myCollectionListTodayAdapter);

        myCollectionListHistoryAdapter = new MyCollectionListTodayAdapter(this, myCollectionHistoryList);
        myCollectionListHistoryAdapter.setRemoveQuestion(this);
        moreListView2.setAdapter(myCollectionListHistoryAdapter);
    }

    @Override
    public void onClick(View v) {
        // The three tabs only move the pager; loading and highlighting happen in onPageSelected.
        // The report entry opens another activity, and back closes this one.
        switch (v.getId()) {
            case R.id.questionCollectionLin:    //全部收藏
                collectionViewpage.setCurrentItem(0);
                break;
            case R.id.questionCollectionTodayLin: //今日错题
                collectionViewpage.setCurrentItem(1);
                break;
            case R.id.questionCollectionHistoryLin: //历史错题
                collectionViewpage.setCurrentItem(2);
                break;

            case R.id.errorReportTv: //纠错记录
                startActivity(new Intent(this, MyErrorReportActivity.class));
                break;
            case R.id.backImg:
                finish();
                break;
        }
    }

    /**
     * A resource id of 0 removes the background, so only the tab set after this call stays
     * highlighted.
     */
    private void clearLinStyle() {
        questionCollectionLin.setBackgroundResource(0);
        questionCollectionTodayLin.setBackgroundResource(0);
        questionCollectionHistoryLin.setBackgroundResource(0);
    }

    @Override
    public void delete(int position) {
        enshrined(position);
    }

    /**
     * 取消收藏
     */
    private void enshrined(int position) {
        // The tapped object is captured before the request so that removal goes by that object
        // rather than by an index that may have shifted by the time the server answers.
        QuestionBanksList item = myCollectionList.get(position);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("questionBankId", myCollectionList.get(position).getId());
            jsonObject.put("type", "CAN");
            jsonObject.put("userId", MMKV.defaultMMKV().decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the question id, a type value and the user id are sent; the reply body is not
        // parsed and only the success path changes local state.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        EasyHttp.post(Url.enshrined)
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
                        ToastUtil.showToast(CollectionActivity.this, "网络请求失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        ToastUtil.showToast(CollectionActivity.this, "移除收藏成功");
                        // The tapped item is removed only after the server succeeds. On error
                        // the list and the adapter stay unchanged.
                        myCollectionList.remove(item);
                        myCollectionListAdapter.setData(myCollectionList);
                        // Once the last shown item is removed, page 0 is fetched again, so
                        // remaining server items appear or the empty view shows.
                        if (myCollectionList.size() <= 0) {
                            pages = 0;
                            enshrinedList(pages);
                        }
                    }
                });
    }

    /**
     * 错题
     */
    private void errorQuestionsList(int page, String type) {
        // Recorded before the request is sent, so remove() follows the tab most recently requested
        // even if its answer has not arrived yet.
        this.deleteType = type;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("size", 10);
            jsonObject.put("start", page);
            jsonObject.put("userId", MMKV.defaultMMKV().decodeString("userId", "1"));
            // The same endpoint serves both error tabs; only this type value tells the server
            // which list to return.
            jsonObject.put("type", type);
            Log.i("xxx", page + "--");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        EasyHttp.post(Url.errorQuestionsList)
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
                        // As for the collection list: the pull ends and the tab's counter goes
                        // back, so the next load asks for the same page again.
                        if (type.equals("today")) {
                            refreshLayout1.finishRefresh();
                            refreshLayout1.finishLoadMore();
                            // Error pages start at 1, so the floor is 1: a failed page 1 stays at
                            // 1 and a failed page 4 leaves the counter at 3.
                            pages1 = Math.max(1, page - 1);
                        } else {
                            refreshLayout2.finishRefresh();
                            refreshLayout2.finishLoadMore();
                            pages2 = Math.max(1, page - 1);
                        }
                        // The empty view shows only if the list of the tab that failed is empty,
                        // so rows that are already loaded stay visible.
                        if ((type.equals("today") ? myCollectionTodayList : myCollectionHistoryList).size() <= 0) {
                            wucuotiLin.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        // A null result from string2Obj shows the empty view and leaves both lists
                        // as they were.
                        CollectionData collectionData = JsonStatusUtils.string2Obj(s, CollectionData.class, CollectionActivity.this);
                        if (collectionData != null) {
                            if (type.equals("today")) {
                                refreshLayout1.finishRefresh();
                                refreshLayout1.finishLoadMore();
                                // Page 1 replaces the today list; higher pages are appended to it,
                                // the same rule as page 0 for the collection.
                                if (page == 1) {
                                    myCollectionTodayList.clear();
                                }
                                myCollectionTodayList.addAll(collectionData.getData());
                                // The list field is always initialised, so the size check alone
                                // chooses between the list and the empty view.
                                if (myCollectionTodayList != null && myCollectionTodayList.size() > 0) {
                                    wucuotiLin.setVisibility(View.GONE);
                                    myCollectionListTodayAdapter.setData(myCollectionTodayList);
                                } else {
                                    wucuotiLin.setVisibility(View.VISIBLE);
                                }
                            }else {
                                refreshLayout2.finishRefresh();
                                refreshLayout2.finishLoadMore();
                                if (page == 1) {
                                    myCollectionHistoryList.clear();
                                }
                                myCollectionHistoryList.addAll(collectionData.getData());
                                // Same handling as the today branch, applied to the history list
                                // and its own adapter.
                                if (myCollectionHistoryList != null && myCollectionHistoryList.size() > 0) {
                                    wucuotiLin.setVisibility(View.GONE);
                                    myCollectionListHistoryAdapter.setData(myCollectionHistoryList);
                                } else {
                                    wucuotiLin.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            wucuotiLin.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void remove(int position) {
        if (deleteType.equals("today")) {
            RemoveErrorQuestions(myCollectionTodayList.get(position).getId(), position);
        } else {
            RemoveErrorQuestions(myCollectionHistoryList.get(position).getId(), position);
        }
    }

    /**
     * 移除错题
     */
    private void RemoveErrorQuestions(String questionBankId, int position) {
        // Copied so the success callback works on the list that was active when the request was
        // sent.
        String type = deleteType;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("questionBankId", questionBankId);
            jsonObject.put("userId", MMKV.defaultMMKV().decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        // The position is kept as an index and used to remove from the list when the server
        // answers.
        EasyHttp.post(Url.removeErrorQuestions)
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
                        ToastUtil.showToast(CollectionActivity.this, "网络请求失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        ToastUtil.showToast(CollectionActivity.this, "移除错题完成");
                        // The list is chosen from deleteType as it was when the request was sent,
                        // so switching tabs before the answer comes keeps the tapped list.
                        if (type.equals("today")) {
                            myCollectionTodayList.remove(position);
                            myCollectionListTodayAdapter.setData(myCollectionTodayList);
                            // When the last row of a tab is removed, that tab is fetched again
                            // from page 1 so more rows load or the empty view shows.
                            if (myCollectionTodayList.size() <= 0) {
                                pages1 = 1;
                                errorQuestionsList(pages1, "today");
                            }
                        } else {
                            myCollectionHistoryList.remove(position);
                            myCollectionListHistoryAdapter.setData(myCollectionHistoryList);
                            if (myCollectionHistoryList.size() <= 0) {
                                // Mirrors the today branch: reset the history counter to 1 and
                                // request the history list again.
                                pages2 = 1;
                                errorQuestionsList(pages2, "history");
                            }
                        }
                    }
                });
    }
}
