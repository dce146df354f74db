/*
 * Shows the daily practice quiz: it loads the day's questions from the server, builds one
 * ViewPager page per question, and posts each answer and each favourite toggle back to the server.
 * onCreate reads the region, subject and user ids and the everyDayNext10 flag from MMKV, then
 * adailyPracticeList fetches the list and builds every page with its option list, favourite button
 * and, for multi-choice questions, a submit button. The page-change listener keeps selectPosition
 * and finalPosition equal to the shown page. The option tap handler and the answerQuestions
 * callbacks use those two fields to find the current question. A stored answer advances the pager,
 * and on the last page it opens EveryDayQuestionCompleteActivity.
 */
package com.melnono.think;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.melnono.think.adapter.AdapterViewpager;
import com.melnono.think.adapter.EveryDayQuestionAdapter;
import com.melnono.think.adapter.QuestionOptionsAdapter1;
import com.melnono.think.control.OptionsSelectItem;
import com.melnono.think.entity.QuestionBanksList;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.utils.ToastUtil;
import com.melnono.think.view.HorizontalListView;
import com.melnono.think.view.MyListView;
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

//每日一练
public class EveryDayQuestionActivity extends Activity implements OptionsSelectItem {
    private HorizontalListView everyDayListView;
    private ViewPager everyDayViewPage;
    /**
     * Default MMKV store, read for subjectId, regionId, userId and everyDayNext10, and never
     * written here.
     */
    private MMKV mmkv = MMKV.defaultMMKV();
    /**
     * The initial values are replaced in onCreate by the stored ones, which fall back to "" and
     * "1".
     */
    private String subjectId = "", regionId = "1";
    private EveryDayQuestionAdapter everyDayQuestionAdapter;
    private ProgressBar progress;
    private TextView progressNumsTv;
    private LinearLayout loadingLin;
    /**
     * Holds the whole parsed response, from which questionBanksList takes its ten-item slice.
     */
    private List<QuestionBanksList> allQuestionBanksList = new ArrayList<>();
    /**
     * The questions actually shown; index i here is page i in mViewList and in the ViewPager.
     */
    private List<QuestionBanksList> questionBanksList = new ArrayList<>();
    private View pagerView;
    private AdapterViewpager adapterViewpager;
    /**
     * The inflated page views in question order, handed to AdapterViewpager and later searched by
     * index in answerQuestions' error path.
     */
    private List<View> mViewList = new ArrayList<>();
    /**
     * Chooses which slice of the server list is shown: items from index 10 on when true, else the
     * first ten.
     */
    private boolean everyDayNext10;
    /**
     * answerPosition is the page opened first; selectPosition is the shown page, used when an
     * answer call returns; listSize is the page count for the progress bar.
     */
    private int answerPosition = 0, selectPosition = 0, listSize;
    /**
     * True only while the user is dragging the pager; it lets a drag past the last page count as
     * finishing.
     */
    private boolean isPress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_every_day_question);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        AppManager.getInstance().addActivity(this);
        everyDayListView = findViewById(R.id.everyDayListView);
        everyDayViewPage = findViewById(R.id.everyDayViewPage);
        subjectId = mmkv.decodeString("subjectId", "");
        regionId = mmkv.decodeString("regionId", "1");
        progress = findViewById(R.id.progress);
        progressNumsTv = findViewById(R.id.progressNumsTv);
        // decodeBool with no default gives false when the key is absent, so the first ten
        // questions are shown.
        everyDayNext10 = mmkv.decodeBool("everyDayNext10");
        loadingLin = findViewById(R.id.loadingLin);

        // The views are found before setViewOnClicks and the request, because the listeners and
        // the response handler use those fields.
        addView();
        setViewOnClicks();
        adailyPracticeList();

    }

    private void addView() {
        // The page view made here is never added to mViewList; each question's page is inflated
        // again in the response handler.
        pagerView = LinearLayout.inflate(this, R.layout.every_day_viewpage_item, null);

    }

    //每日一练列表
    private void adailyPracticeList() {
        // The loading overlay stays visible until onError or onSuccess hides it.
        loadingLin.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("regionId", regionId);
            jsonObject.put("subjectId", subjectId);
            // When no user id is stored, the request sends "1".
            jsonObject.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx", regionId + "subjectId=" + subjectId + "userId=" + "1");
        // jsonObject为JSONObject对象，将其转换为String
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        EasyHttp.post(Url.adailyPracticeList)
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
                        loadingLin.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String response) {
                        Log.i("xxx", response);
                        loadingLin.setVisibility(View.GONE);
                        // string2List may return null, in which case nothing below runs and no
                        // pages are built.
                        allQuestionBanksList = JsonStatusUtils.string2List(response, EveryDayQuestionActivity.this, QuestionBanksList.class);
                        if (allQuestionBanksList != null) {
                            if (allQuestionBanksList.size() > 0) {
                                // With everyDayNext10 set, pages are the items from index 10
                                // onward; otherwise they are items 0 to 9, or as many as came.
                                if (everyDayNext10) {
                                    // Example: with 25 items and the flag set, pages come from
                                    // indexes 10 to 24, giving 15 pages; with 6 items and the flag
                                    // set, no page is built.
                                    for (int i = 10; i < allQuestionBanksList.size(); i++) {
                                        questionBanksList.add(allQuestionBanksList.get(i));
                                    }
                                } else {
                                    for (int i = 0; i < 10 && i < allQuestionBanksList.size(); i++) {
                                        questionBanksList.add(allQuestionBanksList.get(i));
                                    }
                                }
                                // listSize is set once here; the progress text in onPageScrolled
                                // divides by it.
                                listSize = questionBanksList.size();
                                progress.setMax(listSize);
                                progressNumsTv.setText("题量：" + "0/" + listSize);
                                // The bar starts at 1 while the text says 0; onPageScrolled later
                                // rewrites both to position + 1.
                                progress.setProgress(1);

                                //为每道题创建一个页面
                                for (int i = 0; i < listSize; i++) {
                                    // A fresh page per question; pagerView only holds the latest
                                    // one while its listeners are wired.
                                    pagerView = LinearLayout.inflate(EveryDayQuestionActivity.this, R.layout.every_day_viewpage_item, null);
                                    // 通过id找到对应的控件
                                    TextView titleTv = pagerView.findViewById(R.id.titleNameTv);
                                    LinearLayout collectionLin = pagerView.findViewById(R.id.collectionLin);
                                    MyListView answerListView = pagerView.findViewById(R.id.answerListView);
                                    //收藏
                                    ImageView collectionImg = pagerView.findViewById(R.id.collectionImg);
                                    TextView collectionTv = pagerView.findViewById(R.id.collectionTv);
                                    TextView answerCommitTv = pagerView.findViewById(R.id.answerCommintTv);
                                    //题干内部图片
                                    ImageView questionImg = pagerView.findViewById(R.id.questionImg);
                                    // The question image is shown only for a non-null, non-empty
                                    // URL; otherwise its space is removed with GONE.
                                    if (questionBanksList.get(i).getNameImage() != null && !questionBanksList.get(i).getNameImage().isEmpty()) {
                                        questionImg.setVisibility(View.VISIBLE);
                                        Glide.with(EveryDayQuestionActivity.this).load(questionBanksList.get(i).getNameImage()).into(questionImg);
                                    } else {
                                        questionImg.setVisibility(View.GONE);
                                    }
                                    final int finalPosition = i;
                                    final List<QuestionBanksList.Options> list = questionBanksList.get(i).getOptions();
                                    // The favourite flag is a string and only "true" counts as
                                    // favourited; any other value shows the grey star.
                                    if (questionBanksList.get(i).getEnshrined().equals("true")) {
                                        collectionTv.setText("移除收藏");
                                        collectionImg.setImageResource(R.mipmap.icon_star_yellow);
                                    } else {
                                        collectionTv.setText("收藏该题");
                                        collectionImg.setImageResource(R.mipmap.icon_star_gary);
                                    }
                                    // Type "1" is single choice and answers on tap, so the submit
                                    // button is hidden; type "2" needs the submit button; any
                                    // other type changes neither title nor button.
                                    if (questionBanksList.get(i).getQuestionBankType().equals("1")) {
                                        //1单选2多选
                                        answerCommitTv.setVisibility(View.GONE);
                                        titleTv.setText(Html.fromHtml("<font color=#763EE7> [单选]</font>" + questionBanksList.get(i).getName()));
                                    } else if (questionBanksList.get(i).getQuestionBankType().equals("2")) {
                                        titleTv.setText(Html.fromHtml("<font color=#763EE7> [多选]</font>" + questionBanksList.get(i).getName()));
                                        answerCommitTv.setVisibility(View.VISIBLE);
                                    }
                                    if (list != null) {
                                        if (questionBanksList.get(i).getAdailyQuestionBankVo() != null) {
                                            String answerContext = questionBanksList.get(i).getAdailyQuestionBankVo().getAnswerContext();
                                            Log.i("xxx", answerContext + "---" + i);
                                            // A question counts as answered unless its stored
                                            // answer is "" or "none"; the loop keeps the last such
                                            // index, so the pager opens on the last answered
                                            // question.
                                            if (!answerContext.equals("") && !answerContext.equals("none")) {
                                                answerPosition = i;
                                            }
                                            if (questionBanksList.get(i).getQuestionBankType().equals("1")) {
                                                for (int j = 0; j < list.size(); j++) {
                                                    if (list.get(j).getOptionsLabel().equals(answerContext)) {
                                                        list.get(j).setSelect(true);
                                                    }
                                                }
                                            } else if (questionBanksList.get(i).getQuestionBankType().equals("2")) {
                                                // Multi-choice answers are stored as option labels
                                                // joined with "%", the same format the submit button
                                                // builds.
                                                String[] split = answerContext.split("%");
                                                for (int j = 0; j < list.size(); j++) {
                                                    for (int k = 0; k < split.length; k++) {
                                                        if (list.get(j).getOptionsLabel().equals(split[k])) {
                                                            list.get(j).setSelect(true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The adapter is given the question's own option list, so
                                        // flipping isSelect on that list and calling
                                        // notifyDataSetChanged redraws the marks.
                                        QuestionOptionsAdapter1 questionOptionsAdapter = new QuestionOptionsAdapter1(EveryDayQuestionActivity.this, list);
                                        answerListView.setAdapter(questionOptionsAdapter);
                                        // The handler reads the activity field finalPosition, the
                                        // shown page, and not the local copy of i; the question
                                        // type and the id it sends come from whichever page is on
                                        // screen when the tap happens.
                                        answerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                //按当前显示页的题目判断题型
                                                if (questionBanksList.get(EveryDayQuestionActivity.this.finalPosition).getQuestionBankType().equals("1")) {
                                                    //单选
                                                    for (int i = 0; i < list.size(); i++) {
                                                        if (i == position) {
                                                            // A single-choice tap sends an answer only when the
                                                            // tapped option was not already selected; tapping
                                                            // the marked option again does nothing and it stays
                                                            // marked.
                                                            if (!list.get(i).isSelect()) {
                                                                list.get(i).setSelect(true);
                                                                //请求接口
                                                                answerQuestions(questionBanksList.get(EveryDayQuestionActivity.this.finalPosition).getId(), list.get(i).getOptionsLabel());
                                                            }
                                                        } else {
                                                            list.get(i).setSelect(false);
                                                        }
                                                    }

                                                } else if (questionBanksList.get(EveryDayQuestionActivity.this.finalPosition).getQuestionBankType().equals("2")) {
                                                    //多选
                                                    if (list.get(position).isSelect()) {
                                                        // Both calls toggle the same option: one through the
                                                        // captured list and one through the question at the
                                                        // current page, so the two stay in step when that
                                                        // page is this list's question.
                                                        list.get(position).setSelect(false);
                                                        questionBanksList.get(EveryDayQuestionActivity.this.finalPosition).getOptions().get(position).setSelect(false);
                                                    } else {
                                                        list.get(position).setSelect(true);
                                                        questionBanksList.get(EveryDayQuestionActivity.this.finalPosition).getOptions().get(position).setSelect(true);
                                                    }
                                                }
                                                //通知适配器更新
                                                questionOptionsAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }


                                    //收藏该题
                                    collectionLin.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //请求收藏接口
                                            if (questionBanksList.get(finalPosition).getEnshrined().equals("true")) {
                                                // "CAN" removes the favourite and "ADD" sets it; the
                                                // local finalPosition here is this page's index, so
                                                // the button always acts on its own question.
                                                enshrined(questionBanksList.get(finalPosition).getId(), "CAN", finalPosition, collectionImg, collectionTv);
                                            } else {
                                                enshrined(questionBanksList.get(finalPosition).getId(), "ADD", finalPosition, collectionImg, collectionTv);
                                            }
                                        }
                                    });
                                    //多选题作答按钮
                                    answerCommitTv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            List<QuestionBanksList.Options> list = questionBanksList.get(finalPosition).getOptions();
                                            // Labels are joined in option order with "%" after
                                            // each, e.g. A and C selected gives "A%C%", which is
                                            // then trimmed to "A%C".
                                            String answer = "";
                                            for (int i = 0; i < list.size(); i++) {
                                                if (list.get(i).isSelect()) {
                                                    //拼接选择结果
                                                    answer = answer + list.get(i).getOptionsLabel() + "%";
                                                }
                                            }
                                            if (answer.isEmpty()) {
                                                ToastUtil.showToast(EveryDayQuestionActivity.this, "请选择选项");
                                            } else {
                                                //去除最后一个%符号
                                                answer = answer.substring(0, answer.length() - 1);
                                                // After trimming, a "%" means at least two options
                                                // were chosen, e.g. a lone "A" has none and gets the
                                                // toast instead of a request.
                                                if (answer.contains("%")) {
                                                    //请求答题接口
                                                    answerQuestions(questionBanksList.get(finalPosition).getId(), answer);
                                                } else {
                                                    ToastUtil.showToast(EveryDayQuestionActivity.this, "请至少选择两个选项");
                                                }
                                            }
                                        }
                                    });
                                    // 把布局添加到ViewPager的数据源里
                                    mViewList.add(pagerView);
                                }
                                adapterViewpager = new AdapterViewpager(mViewList);
                                everyDayViewPage.setAdapter(adapterViewpager);
                                everyDayViewPage.setCurrentItem(answerPosition);

                            }
                        }
                    }
                });
    }

    //作答（单选题自动作答，多选题点击作答按钮作答）
    private void answerQuestions(String id, String answer) {
        // The answer is stored as a daily-practice answer (type "DAY") with outlineId "0", along
        // with the question id and the answer string built by the caller.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("outlineId", "0");
            jsonObject.put("questionBankId", id);
            jsonObject.put("questionsContent", answer);
            jsonObject.put("type", "DAY");
            jsonObject.put("regionId", regionId);
            jsonObject.put("subjectId", subjectId);
            jsonObject.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx", regionId + "subjectId=" + subjectId + "questionsContent=" + answer + "questionBankId=" + id);
        // jsonObject为JSONObject对象，将其转换为String
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        EasyHttp.post(Url.answerQuestions)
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
                        // A single choice that was not stored is unselected again, so tapping it
                        // sends it once more.
                        ToastUtil.showToast(EveryDayQuestionActivity.this, "提交失败");
                        // The rollback acts on the question at selectPosition, the page shown when
                        // the call fails, and unselects only an option whose label equals the
                        // whole answer string.
                        for (QuestionBanksList.Options option : questionBanksList.get(selectPosition).getOptions()) {
                            if (option.getOptionsLabel().equals(answer)) {
                                option.setSelect(false);
                            }
                        }
                        ((BaseAdapter) ((MyListView) mViewList.get(selectPosition).findViewById(R.id.answerListView)).getAdapter()).notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The result is not parsed; any success reply counts as stored and moves
                        // the user on.
                        Log.i("xxx", "答题结果" + response);
                        //如果最后一道题直接跳转到完成页面
                        if (selectPosition == questionBanksList.size() - 1) {
                            //跳转到完成页面
                            Intent intent = new Intent(EveryDayQuestionActivity.this, EveryDayQuestionCompleteActivity.class);
                            // The completion screen gets its title through the "title" extra, and
                            // finish() removes this quiz from the back stack.
                            intent.putExtra("title","每日一练");
                            startActivity(intent);
                            finish();
                        } else {
                            // Not on the last page, so moving to selectPosition + 1 advances to
                            // the next question; onPageScrolled then updates the progress for the
                            // new page.
                            if (selectPosition < questionBanksList.size() - 1) {
                                selectPosition = selectPosition + 1;
                                everyDayViewPage.setCurrentItem(selectPosition);
                            }
                        }
                    }
                });
    }


    /**
     * Wires the back button and the pager listener that keeps the page-index fields and the
     * progress display in step with the shown page.
     */
    private void setViewOnClicks() {
        //返回
        findViewById(R.id.backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //viewpager滑动监听
        everyDayViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * 当页面正在滑动的时候回调的方法
             * position:页面的位置，以0开始
             * positionOffset:滑动页面的百分比
             * positionOffsetPixels:滑动页面像素个数
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Progress shows position + 1, e.g. the third of ten pages reads 3/10 and sets the
                // bar to 3.
                progressNumsTv.setText("题量：" + (position + 1) + "/" + listSize);
                progress.setProgress(position + 1);
                selectPosition = position;
                // Both index fields are set from the shown page here, and onPageScrolled is the
                // only place that sets finalPosition.
                finalPosition = position;
                //判断是否是最后一个item
                if (position == questionBanksList.size() - 1 && isPress && positionOffsetPixels == 0) {
                    // This runs when the pager rests on the last page (zero pixel offset) while a
                    // drag is active, which is a swipe past the final question. isPress is cleared
                    // first so that later scroll callbacks in the same drag do not start the
                    // completion screen again.
                    isPress = false;
                    //跳转到完成页面
                    Intent intent = new Intent(EveryDayQuestionActivity.this, EveryDayQuestionCompleteActivity.class);
                    intent.putExtra("title","每日一练");
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onPageSelected(int position) { // 页面选择响应函数
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                /*
                state==1：正在拖动
				state==2：松手后自动滑动中
				state==0：什么都没做。就是停在那
				 */
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Only the dragging state sets the flag; settling or idle clears it, so the
                    // last-page check in onPageScrolled only fires during a user drag.
                    isPress = true;
                } else isPress = false;
            }
        });
    }

    //当前显示页的位置
    int finalPosition;

    //收藏该题
    private void enshrined(String id, final String type, final int position, final ImageView collectionImg, final TextView collectionTv) {
        // Sends only the question id, the ADD or CAN action and the user id; region and subject
        // are not part of this request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("questionBankId", id);
            jsonObject.put("type", type);
            jsonObject.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jsonObject为JSONObject对象，将其转换为String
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

                    }

                    @Override
                    public void onSuccess(String response) {
                        // The local flag and the star are changed only after the server accepts;
                        // on error nothing changes, so the button still shows the old state.
                        if (type.equals("ADD")) {
                            ToastUtil.showToast(EveryDayQuestionActivity.this, "添加收藏成功");
                            //更新数据
                            questionBanksList.get(position).setEnshrined("true");
                            collectionTv.setText("移除收藏");
                            collectionImg.setImageResource(R.mipmap.icon_star_yellow);
                        } else {
                            ToastUtil.showToast(EveryDayQuestionActivity.this, "移除收藏成功");
                            //更新数据
                            questionBanksList.get(position).setEnshrined("false");
                            collectionTv.setText("收藏该题");
                            collectionImg.setImageResource(R.mipmap.icon_star_gary);
                        }
                    }
                });
    }

    //选项选中状态回调，修改数据
    @Override
    public void selectItem(int i, int postion, boolean isSelector) {
        // Sets one option's selected state, addressed by question index i and option index
        // postion.
        questionBanksList.get(i).getOptions().get(postion).setSelect(isSelector);
    }
}
