/*
 * Runs one practice session over a paged list of questions chosen by the outline, paper type and
 * paper ids passed in the intent. onCreate restores the last saved page index from MMKV under the
 * session title, fetches the user's exam list for the VIP checks and asks the server for the first
 * page of questions. Each page that arrives is appended to allList and turned into one inflated
 * view per question in mViewList, so both lists share indices with the ViewPager. The page-scroll
 * listener keeps finalPosition, the progress bar, the VIP prompts and the next-page request in
 * step with the visible question. A single-choice tap or a multiple-choice submit goes to
 * answerQuestions, whose success moves to the next question or, after the last one, opens the
 * completion screen and clears the saved index; leaving early stores the current index instead.
 */
package com.melnono.think;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.melnono.think.adapter.AdapterViewpager;
import com.melnono.think.adapter.QuestionOptionsAdapter1;
import com.melnono.think.adapter.VipPackageAdapter;
import com.melnono.think.entity.CollectionData;
import com.melnono.think.entity.Examination;
import com.melnono.think.entity.QuestionBanksList;
import com.melnono.think.entity.VipPackBySubject;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.utils.ToastUtil;
import com.melnono.think.view.CorrectionPopWindow;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 练习
 */
public class QuestionListActivity extends Activity implements View.OnClickListener {

    private ImageView backImg;
    /**
     * progressNumsTv shows "进度：current/total", where total is allQuestionNums; progress uses the
     * same numbers, and its max is set to the total once a page arrives.
     */
    private TextView titleTv,progressNumsTv;
    private ProgressBar progress;
    private View pagerView;

    private ViewPager questionViewPage;
    /**
     * Wraps mViewList; after each page is built, the whole list is handed to it again through
     * setData.
     */
    private AdapterViewpager adapterViewpager;
    /**
     * Holds one inflated question view per entry of allList, in the same order, so a pager index,
     * an allList index and a mViewList index all name the same question; the error path of
     * answerQuestions relies on that to reach the option list of the current page.
     */
    private List<View> mViewList = new ArrayList<>();
    /**
     * loadingLin is shown when a page request starts; the handler hides it on success and the
     * error callback hides it directly.
     */
    private LinearLayout lookAnswerLin,nextLin,loadingLin;
    /**
     * Holds only the questions of the most recent page and is used while building their views;
     * allList keeps every page loaded so far.
     */
    private List<QuestionBanksList> list = new ArrayList<>();
    /**
     * Every loaded question in pager order; it carries the user's selections and favourite flags
     * and is passed whole, as a Serializable, to the answer sheet and completion screens.
     */
    private List<QuestionBanksList> allList = new ArrayList<>();
    /**
     * Read from the intent in onCreate and sent with every question and answer request; title also
     * serves as the MMKV key for the saved page index.
     */
    private String outlineId = "",paperTypeId="",paperId="",title="";
    /**
     * Total question count as the server reports it, kept as text and parsed with Integer.parseInt
     * wherever it is compared; it stays "0" until the first page arrives.
     */
    private String allQuestionNums = "0";
    /**
     * Kept as fields so that vipPopwindow and vipBuyPopwindow can return early while their window
     * is still showing; popupWindow is simply replaced on each opening.
     */
    private PopupWindow popupWindow,vipPopWindow,vipBuyPopwindow;
    /**
     * isPress is true while a finger drags the pager. commitQuestionList becomes true once a
     * completion path has stored 0 as the saved index, so onDestroy does not overwrite it with the
     * current page.
     */
    private boolean isPress,commitQuestionList;
    /**
     * Default MMKV instance, used for the saved page index and for the userId, regionId, subjectId
     * and subjectName values that the requests and VIP checks read.
     */
    private MMKV mmkv = MMKV.defaultMMKV();
    /**
     * finalPosition is the question the click handlers act on; onPageScrolled sets it and a
     * successful answer advances it. exitPosition is the index restored in onCreate.
     */
    private int finalPosition = 0,exitPosition = 0;
    /**
     * Page size, sent as "size"; together with start it fixes both the number shown before each
     * question and the pager index that triggers the next request.
     */
    private int pagesize = 100;
    /**
     * One-based number of the last requested page; it grows in onPageScrolled and steps back by
     * one when that request fails.
     */
    private int start = 1;
    /**
     * vipItem is the index of the package chosen in the purchase window, or -1 while none is
     * chosen; firstIn rises to 2 after the saved index has been restored once.
     */
    private int firstIn = 1,vipItem= -1;//判断是否是第一次进入界面
    /**
     * Replaced by each successful getbbkdList response; the VIP checks look in it for the entry
     * whose name equals subjectName and read its purchase state.
     */
    private List<Examination> examList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_list);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        AppManager.getInstance().addActivity(this);
        outlineId = getIntent().getStringExtra("outlineId");
        paperTypeId = getIntent().getStringExtra("paperTypeId");
        paperId = getIntent().getStringExtra("paperId");
        title = getIntent().getStringExtra("title");
        exitPosition = mmkv.decodeInt(title,0);//退出时最后一题的位置
        // initView must run before setViewClicks and getQuestionList, because both use the views
        // it looks up, such as loadingLin and the pager.
        initView();
        setViewClicks();
        getbbkdList();
        // Both branches make the same call, so the first page is requested with start 1 and
        // pagesize 100 whatever index was saved.
        if (exitPosition>10){
            getQuestionList(start,pagesize);
        }else {
            getQuestionList(start,pagesize);
        }

    }
    //获取已有题库
    private void getbbkdList() {
        JSONObject json = new JSONObject();
        try {
            // With no stored userId the request goes out with "1"; the same default appears in
            // every request body of this class.
            json.put("userId", mmkv.decodeString("userId","1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType JSON = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(JSON, json.toString());
        // Only onSuccess does anything. After a failed request examList keeps its previous value,
        // at first an empty list, and the VIP checks then find no matching subject.
        EasyHttp.post(Url.getbbkdList).requestBody(requestBody).execute(new CallBack<String>() {
            @Override
            public void onSuccess(String s) {
                examList = JsonStatusUtils.string2List(s,QuestionListActivity.this,Examination.class);

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onStart() {

            }
        });

    }

    private void setViewClicks() {

        backImg.setOnClickListener(this);
        lookAnswerLin.setOnClickListener(this);
        nextLin.setOnClickListener(this);
        // The logic sits in onPageScrolled rather than onPageSelected, so it runs many times per
        // swipe. That is why vipPopwindow returns early while its window is showing, and why the
        // pagination trigger compares against one exact index.
        questionViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // During a swipe the reported position is the leftmost visible page, so the
                // counter shows that page plus one; on the first question, for example, it reads 1
                // out of the total.
                progressNumsTv.setText("进度："+(position+1)+"/"+allQuestionNums);
                progress.setProgress(position+1);

                // A question marked "2" prompts for membership when examList holds an entry for
                // the current subject whose purchase state is "3"; with an empty exam list no
                // prompt appears.
                if (allList.get(position).getVip().equals("2")){
                    if (examList!=null && examList.size()>0){
                        for (int i=0;i<examList.size();i++){
                            if (examList.get(i).getName().equals(mmkv.decodeString("subjectName",""))){
                                if (examList.get(i).getPurchase().equals("3")){
                                    vipPopwindow();//非VIP时提示开通
                                }
                            }

                        }
                    }

                }
                // The click handlers on every page read this index, so they act on whatever page
                // the pager last reported, not on the page whose view they were attached to.
                finalPosition = position;
                //滑动到数据最后一条时分页加载数据
                if (allList.size()<Integer.parseInt(allQuestionNums)){
                    // A request fires only while fewer questions are loaded than the server's
                    // count. With start 1 and pagesize 100 it fires at position 98, two before the
                    // end of the first page, and start becomes 2; the next trigger is then 198.
                    if (position==(start*pagesize-2)){
                        start++;
                        getQuestionList(start,pagesize);
                    }
                }

                // On the last question a drag can't move the pager any further, so
                // positionOffsetPixels stays 0 while isPress is true; that combination is read as
                // a push past the end and opens the completion screen.
                if (position == Integer.parseInt(allQuestionNums)-1) {
                    if (isPress) {
                        if (positionOffsetPixels == 0) {
                            isPress = false;
                            Intent intent = new Intent(QuestionListActivity.this,EveryDayQuestionCompleteActivity.class);
                            intent.putExtra("title",titleTv.getText().toString());
                            intent.putExtra("paperTypeId",paperTypeId);
                            intent.putExtra("paperId",paperId);
                            intent.putExtra("outlineId",outlineId);
                            // The whole list travels as one Serializable extra, together with the
                            // user's selections.
                            intent.putExtra("allList", (Serializable) allList);
                            startActivity(intent);
                            Log.i("xxx","最后一题");
                            commitQuestionList = true;
                            // The key is the title text, which initView set to the intent's title,
                            // so it is the same key onCreate read; storing 0 makes the next visit
                            // begin at the first question.
                            mmkv.encode(titleTv.getText().toString(),0);
                            finish();
                        }
                    }

                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // isPress is true only while a finger is dragging, and the end-of-list check above
                // depends on that.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isPress = true;
                } else {
                    isPress = false;
                }
            }
        });


    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Looks up the views and attaches the pager adapter to mViewList, which is still empty
        // here; pages are added as the responses arrive.
        backImg = findViewById(R.id.backImg);
        titleTv = findViewById(R.id.titleTv);
        titleTv.setText(title);
        progress = findViewById(R.id.progress);
        progressNumsTv = findViewById(R.id.progressNumsTv);
        questionViewPage = findViewById(R.id.questionViewPage);
        adapterViewpager = new AdapterViewpager(mViewList);


        questionViewPage.setAdapter(adapterViewpager);

        lookAnswerLin = findViewById(R.id.lookAnswerLin);
        nextLin = findViewById(R.id.nextLin);
        loadingLin = findViewById(R.id.loadingLin);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backImg:
                // Saves the current pager index under the title before closing, so reopening the
                // same title returns to this question; onDestroy then stores the same index again.
                mmkv.encode(titleTv.getText().toString(),questionViewPage.getCurrentItem());
                finish();
                break;
                //查看答题卡
            case R.id.lookAnswerLin:
                // Opens the answer sheet with the full list and type "0". onActivityResult handles
                // its result: a returned position jumps the pager, and 1000 closes this screen.
                Intent intent = new Intent(QuestionListActivity.this,AnswerSheetActivity.class);
                intent.putExtra("title",titleTv.getText().toString());
                intent.putExtra("paperTypeId",paperTypeId);
                intent.putExtra("paperId",paperId);
                intent.putExtra("outlineId",outlineId);
                intent.putExtra("allList", (Serializable) allList);
                intent.putExtra("type","0");
                startActivityForResult(intent,1000);
                break;
            case R.id.nextLin:
                // Before the first page has loaded there is no entry at finalPosition to look up,
                // so the tap is ignored.
                if (allList==null || allList.size() == 0){
                    return;
                }
                //判断是否包含vip专属题
                if (allList.get(finalPosition).getVip().equals("2")) {
                    //判断是否VIP
                    if (examList != null && examList.size()>0) {
                        // For a VIP question, the completion screen opens only if the exam entry
                        // matching subjectName has a purchase state other than "3". If examList is
                        // non-empty but no entry's name matches, neither branch runs and the tap
                        // does nothing; if several entries match, each one acts.
                        for (int i = 0; i < examList.size(); i++) {
                            if (examList.get(i).getName().equals(mmkv.decodeString("subjectName", ""))) {
                                if (examList.get(i).getPurchase().equals("3")) {
                                    vipPopwindow();//非VIP时提示开通
                                } else {
                                    startActivitys();
                                }
                            }
                        }
                    }else {
                        // An empty or missing exam list lets the user through without any VIP
                        // check.
                        startActivitys();
                    }
                }else {
                    startActivitys();
                }
                break;
        }
    }

    /**
     * Shared exit path: opens the completion screen with the same extras as the scroll and answer
     * paths, marks the session committed and resets the saved index to 0 before finishing.
     */
    public void startActivitys(){
        Intent intent = new Intent(QuestionListActivity.this,EveryDayQuestionCompleteActivity.class);
        intent.putExtra("title",titleTv.getText().toString());
        intent.putExtra("paperTypeId",paperTypeId);
        intent.putExtra("paperId",paperId);
        intent.putExtra("outlineId",outlineId);
        intent.putExtra("allList", (Serializable) allList);
        startActivity(intent);
        commitQuestionList = true;
        mmkv.encode(titleTv.getText().toString(),0);
        finish();
    }

    /**
     * The start and pagesize parameters shadow the fields, so the callbacks below number the
     * questions and roll back by the page that was actually requested, even if the field has moved
     * on since.
     */
    private void getQuestionList(final int start, final int pagesize){
        // Stays visible for the life of the request.
        loadingLin.setVisibility(View.VISIBLE);
        JSONObject json = new JSONObject();
        try {
            json.put("outlineId", outlineId);
            json.put("paperTypeId", paperTypeId);
            json.put("paperId", paperId);
            json.put("regionId", mmkv.decodeString("regionId", ""));
            json.put("subjectId", mmkv.decodeString("subjectId", ""));
            json.put("userId", mmkv.decodeString("userId","1"));
            json.put("size", pagesize);
            // The server receives the one-based page number in "start" and the page length in
            // "size".
            json.put("start", start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx","pagesize"+pagesize+"startPage"+start);
        MediaType JSON = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(JSON, json.toString());
        EasyHttp.post(Url.getQuestionList).requestBody(requestBody).execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(ApiException e) {
                loadingLin.setVisibility(View.GONE);
                // A later page that failed is asked for again at the same trigger position.
                QuestionListActivity.this.start = Math.max(1, start - 1);
            }

            @Override
            public void onSuccess(String s) {
                Log.i("xxx","试卷内容"+s);
                // The loading cover is hidden through the handler before the body is parsed, so it
                // also goes away when parsing yields no data.
                handler.sendEmptyMessage(1);
                CollectionData data = JsonStatusUtils.string2Obj(s,CollectionData.class,QuestionListActivity.this);
                if (data!=null){
                    // The count is read again from every page, so the progress max and the end
                    // checks follow the latest figure.
                    allQuestionNums = data.getCount();
                    progress.setMax(Integer.parseInt(allQuestionNums));
                    list = data.getData();
                    // New questions go after the earlier pages, matching the page views appended
                    // to mViewList in the loop below.
                    allList.addAll(list);

                    if (list!=null && list.size()>0) {
                        for (int i = 0; i < list.size(); i++) {
                            // Each question gets a fresh view. The local variables below are
                            // captured by that page's listeners, so each listener changes only its
                            // own page's widgets.
                            pagerView = LinearLayout.inflate(QuestionListActivity.this, R.layout.question_list_viewpage_item, null);
                            TextView titleNameTv = pagerView.findViewById(R.id.titleNameTv);
                            LinearLayout collectionLin = pagerView.findViewById(R.id.collectionLin);
                            MyListView answerListView = pagerView.findViewById(R.id.answerListView);
                            ImageView collectionImg  = pagerView.findViewById(R.id.collectionImg);
                            TextView collectionTv = pagerView.findViewById(R.id.collectionTv);
                            TextView answerCommintTv = pagerView.findViewById(R.id.answerCommintTv);
                            TextView lookParsingTv = pagerView.findViewById(R.id.lookParsingTv);
                            LinearLayout questionContentLin = pagerView.findViewById(R.id.questionContentLin);
                            TextView questionContentTv = pagerView.findViewById(R.id.questionContentTv);
                            LinearLayout myAnswerLin = pagerView.findViewById(R.id.myAnswerLin);
                            TextView correctAnswerTv = pagerView.findViewById(R.id.correctAnswerTv);
                            TextView myAnswerTv = pagerView.findViewById(R.id.myAnswerTv);
                            TextView kaodianTv  = pagerView.findViewById(R.id.kaodianTv);
                            ImageView questionImg  = pagerView.findViewById(R.id.questionImg);
                            // The question image is loaded with Glide only when the entry has a
                            // non-empty image address; otherwise the view is removed from the
                            // layout.
                            if (list.get(i).getNameImage()!=null && !list.get(i).getNameImage().isEmpty()){
                                questionImg.setVisibility(View.VISIBLE);
                                Glide.with(QuestionListActivity.this).load(list.get(i).getNameImage()).into(questionImg);
                            }else {
                                questionImg.setVisibility(View.GONE);
                            }
                            LinearLayout errorQuestionLin = pagerView.findViewById(R.id.errorQuestionLin);
                            errorQuestionLin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new CorrectionPopWindow().openPopWindow(QuestionListActivity.this);
                                }
                            });
                            // The favourite state comes from the server as the text "true"; any
                            // other value shows the grey star and the add label.
                            if (list.get(i).getEnshrined().equals("true")) {
                                collectionTv.setText("移除收藏");
                                collectionImg.setImageResource(R.mipmap.icon_star_yellow);
                            } else {
                                collectionTv.setText("收藏该题");
                                collectionImg.setImageResource(R.mipmap.icon_star_gary);
                            }

                            // Type "1" is labelled single choice and hides the submit button,
                            // because a tap submits at once; type "2" is labelled multiple choice
                            // and shows the button. Any other type keeps the layout defaults and
                            // gets no title.
                            if (list.get(i).getQuestionBankType().equals("1")) {
                                answerCommintTv.setVisibility(View.GONE);
                                // The number runs across pages: on page 2 with pagesize 100, the
                                // first question (i = 0) is shown as 101.
                                titleNameTv.setText(Html.fromHtml("<font color=#763EE7>"+" [单选]"+"</font>"+((start-1)*pagesize+i+1)+"."+list.get(i).getName()));
                            } else if (list.get(i).getQuestionBankType().equals("2")) {
                                titleNameTv.setText(Html.fromHtml("<font color=#763EE7>"+" [多选]"+"</font>"+((start-1)*pagesize+i+1)+"."+list.get(i).getName()));
                                answerCommintTv.setVisibility(View.VISIBLE);
                            }
                            final List<QuestionBanksList.Options> options = list.get(i).getOptions();
                            if (options != null) {
                                // Each page gets its own adapter, built from this question's
                                // options; setData is called after the flags change to redraw it.
                                final QuestionOptionsAdapter1 questionOptionsAdapter = new QuestionOptionsAdapter1(QuestionListActivity.this, options);
                                answerListView.setAdapter(questionOptionsAdapter);
                                answerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Guards against an index past the loaded questions, for
                                        // example right after a successful answer has moved
                                        // finalPosition beyond the last loaded page.
                                        if (finalPosition >= allList.size()) {
                                            return;
                                        }

                                        List<QuestionBanksList.Options> optionsList = allList.get(finalPosition).getOptions();

                                        // Single choice: tapping the option that is already
                                        // selected skips it, so the same answer is not sent twice.
                                        // Tapping another option selects it, clears all the
                                        // others, stores its label as the answer and submits it at
                                        // once.
                                        if (allList.get(finalPosition).getQuestionBankType().equals("1")) {
                                            for (int j = 0; j < optionsList.size(); j++) {
                                                if (j == position) {
                                                    if (optionsList.get(j).isSelect()) {
                                                        continue;
                                                    } else {
                                                        optionsList.get(j).setSelect(true);
                                                        allList.get(finalPosition).setSelectAnswer(optionsList.get(j).getOptionsLabel());
                                                        answerQuestions(allList.get(finalPosition).getId(), optionsList.get(j).getOptionsLabel());
                                                    }
                                                } else {
                                                    optionsList.get(j).setSelect(false);
                                                }
                                            }
                                        } else if (allList.get(finalPosition).getQuestionBankType().equals("2")) {
                                            // Multiple choice only toggles the tapped option here;
                                            // nothing is sent until the submit button is pressed.
                                            if (optionsList.get(position).isSelect()) {
                                                optionsList.get(position).setSelect(false);
                                                allList.get(finalPosition).getOptions().get(position).setSelect(false);
                                            } else {
                                                optionsList.get(position).setSelect(true);
                                                allList.get(finalPosition).getOptions().get(position).setSelect(true);
                                            }
                                        }
                                        // Rebuilds the stored answer from all selected labels
                                        // joined by "%". With A and C selected the text is "A%C%",
                                        // trimmed to "A%C"; with only B it becomes "B"; with none
                                        // it stays empty.
                                        String select = "";
                                        for (int i = 0; i < optionsList.size(); i++) {
                                            if (optionsList.get(i).isSelect()) {
                                                select = select + optionsList.get(i).getOptionsLabel() + "%";
                                            }
                                        }
                                        if (!select.isEmpty() && select.contains("%")) {
                                            String answers = select.substring(0, select.length() - 1);
                                            allList.get(finalPosition).setSelectAnswer(answers);
                                        } else {
                                            allList.get(finalPosition).setSelectAnswer(select);
                                        }
                                        questionOptionsAdapter.setData(optionsList);

                                    }
                                });
                                // The first tap shows the knowledge point, the user's answer, the
                                // correct answer and the explanation, and disables further option
                                // taps; later taps return at once because the explanation block is
                                // already visible.
                                lookParsingTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (questionContentLin.getVisibility() == View.VISIBLE) {
                                            return;
                                        }
                                        try {
                                            // A failure while reading the knowledge point hides
                                            // its label instead of ending the click.
                                            if (allList.get(finalPosition).getKnContext()!=null){
                                                kaodianTv.setVisibility(View.VISIBLE);
                                                kaodianTv.setText("对应考点:"+allList.get(finalPosition).getKnContext().getTitle());
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            kaodianTv.setVisibility(View.GONE);
                                        }
                                        myAnswerLin.setVisibility(View.VISIBLE);
                                        questionContentLin.setVisibility(View.VISIBLE);
                                        answerCommintTv.setVisibility(View.GONE);
                                        answerListView.setEnabled(false);
                                        answerListView.setClickable(false);
                                        questionContentTv.setText(allList.get(finalPosition).getParsing());
                                        List<QuestionBanksList.Options> optionsList = allList.get(finalPosition).getOptions();
                                        String correctAnswer = allList.get(finalPosition).getCorrectAnswer();
                                        // If nothing was chosen in this session, the answer saved
                                        // on the server for this question is shown and compared
                                        // instead.
                                        String selectAnswer = allList.get(finalPosition).getSelectAnswer();
                                        try {
                                            if (allList.get(finalPosition).getAdailyQuestionBankVo()!=null){
                                                if (selectAnswer.isEmpty() && allList.get(finalPosition).getAdailyQuestionBankVo()!=null){
                                                    selectAnswer = allList.get(finalPosition).getAdailyQuestionBankVo().getAnswerContext();
                                                }
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        //显示时把%转换为逗号
                                        myAnswerTv.setText(selectAnswer.replace("%", ","));
                                        // The correct answer is shown as the server sent it; for
                                        // multiple choice its labels are expected to be separated
                                        // by ",", as the split below shows.
                                        correctAnswerTv.setText(correctAnswer);

                                            if (allList.get(finalPosition).getQuestionBankType().equals("1")) {
                                                // A right single-choice answer only selects the
                                                // option that matches the correct label.
                                                if (correctAnswer.equals(selectAnswer)) {
                                                    for (int z = 0; z < optionsList.size(); z++) {
                                                        if (optionsList.get(z).getOptionsLabel().equals(correctAnswer)) {
                                                            optionsList.get(z).setSelect(true);
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    // A wrong single-choice answer selects only the
                                                    // correct option, sets errorSelect on the option
                                                    // whose label equals the user's answer and clears
                                                    // errorSelect on every other option.
                                                    for (int z = 0; z < optionsList.size(); z++) {
                                                        if (optionsList.get(z).getOptionsLabel().equals(correctAnswer)) {
                                                            optionsList.get(z).setSelect(true);
                                                        } else {
                                                            optionsList.get(z).setSelect(false);
                                                        }
                                                    }
                                                    for (int z = 0; z < optionsList.size(); z++) {
                                                        if (optionsList.get(z).getOptionsLabel().equals(selectAnswer)) {
                                                            optionsList.get(z).setErrorSelect(true);
                                                        } else {
                                                            optionsList.get(z).setErrorSelect(false);
                                                        }
                                                    }
                                                }

                                            } else if (allList.get(finalPosition).getQuestionBankType().equals("2")) {
                                                // Multiple choice is marked only when the correct
                                                // answer lists more than one label. The select flags
                                                // are reset to exactly the correct labels, so "A,C"
                                                // selects A and C; then each label in the user's
                                                // "%"-separated answer gets errorSelect, whether or
                                                // not it is also correct.
                                                if (correctAnswer.contains(",")) {
                                                    String[] answer = correctAnswer.split(",");
                                                    for (int a = 0; a < optionsList.size(); a++) {
                                                        optionsList.get(a).setSelect(false);
                                                        for (int b = 0; b < answer.length; b++) {
                                                            if (optionsList.get(a).getOptionsLabel().equals(answer[b])) {
                                                                optionsList.get(a).setSelect(true);
                                                            }
                                                        }
                                                    }
                                                    String[] selectAnswers = selectAnswer.split("%");
                                                    for (int a = 0; a < optionsList.size(); a++) {
                                                        for (int b = 0; b < selectAnswers.length; b++) {
                                                            if (optionsList.get(a).getOptionsLabel().equals(selectAnswers[b])) {
                                                                optionsList.get(a).setErrorSelect(true);
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                            // Redraws with the new flags; answerListView stays
                                            // disabled, so this result view stays fixed.
                                            questionOptionsAdapter.setData(optionsList);
                                        }
                                });
                                //获取本地存的题库我的答案
                                try {
                                    // Pre-selects the answer saved on the server for this
                                    // question, if there is one, splitting several labels on "%".
                                    // Any exception here is printed, and the page is still built
                                    // and added.
                                    QuestionBanksList.AdailyQuestionBankVo adailyQuestionBankVo = list.get(i).getAdailyQuestionBankVo();
                                    if (adailyQuestionBankVo!=null){
                                        String answers = adailyQuestionBankVo.getAnswerContext();
                                        // Single choice selects only the first option whose label
                                        // equals the saved text.
                                        if (list.get(i).getQuestionBankType().equals("1")) {
                                            for (int c =0;c<options.size();c++){
                                                if (options.get(c).getOptionsLabel().equals(answers)){
                                                    options.get(c).setSelect(true);
                                                    break;
                                                }
                                            }
                                        }else if (list.get(i).getQuestionBankType().equals("2")){
                                            String[] result = answers.split("%");
                                            for (int a = 0;a<options.size();a++){
                                                for (int b=0;b<result.length;b++){
                                                    if (options.get(a).getOptionsLabel().equals(result[b])){
                                                        options.get(a).setSelect(true);
                                                    }
                                                }
                                            }
                                        }
                                        // These selections go only into the option flags and
                                        // setSelectAnswer is not called, which is why the
                                        // explanation handler falls back to
                                        // getAdailyQuestionBankVo.
                                        questionOptionsAdapter.setData(options);
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }

                            // Sends "CAN" when the question at finalPosition is already a
                            // favourite and "ADD" otherwise, together with that index and this
                            // page's icon and label.
                            collectionLin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (allList.get(finalPosition).getEnshrined().equals("true")) {
                                        enshrined(allList.get(finalPosition).getId(), "CAN",finalPosition,collectionImg,collectionTv);
                                    } else {
                                        enshrined(allList.get(finalPosition).getId(), "ADD",finalPosition,collectionImg,collectionTv);
                                    }

                                }
                            });
                            //点击答案提交
                            answerCommintTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Collects the selected labels in option order, joined by "%".
                                    // With nothing selected, a prompt asks the user to choose. A
                                    // single selection such as "B%" trims to "B", which has no
                                    // "%", so a prompt asks for at least two. Two or more
                                    // selections are sent, for example "A%C".
                                    List<QuestionBanksList.Options> optionsList = allList.get(finalPosition).getOptions();
                                    String select = "";
                                    for (int i = 0; i < optionsList.size(); i++) {
                                        if(optionsList.get(i).isSelect()){
                                            select = select+optionsList.get(i).getOptionsLabel()+"%";
                                        }
                                    }
                                    if (select.isEmpty()){
                                        ToastUtil.showToast(QuestionListActivity.this,"请选择选项");
                                    }else {
                                        String answers = select.substring(0,select.length()-1);
                                        if (answers.contains("%")) {
                                            answerQuestions(allList.get(finalPosition).getId(),answers);
                                        }else {
                                            ToastUtil.showToast(QuestionListActivity.this,"请至少选择两个选项");
                                        }

                                    }
                                }
                            });
                            // The knowledge point is captured per page, so its popup shows this
                            // page's point even though the other handlers read finalPosition.
                            final QuestionBanksList.KnContext knContext = list.get(i).getKnContext();
                            kaodianTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openPopwindow(knContext);
                                }
                            });
                            // Appended in the same order as allList.addAll above.
                            mViewList.add(pagerView);
                        }
                        // Gives the adapter the full view list once the whole page is built, so
                        // all the new pages become swipeable together.
                        adapterViewpager.setData(mViewList);
                        // Restores the saved index only after the first page that brings views;
                        // firstIn then stops later pages from moving the pager again. An index of
                        // 0 needs no jump.
                        if (exitPosition>0 && firstIn==1){
                            firstIn++;
                            questionViewPage.setCurrentItem(exitPosition);
                            ToastUtil.showToast(QuestionListActivity.this,"已回到上次答题位置");
                        }
                    }
                }
            }
        });


    }
    /**
     * The only message this class sends is 1, from the success callback of getQuestionList, and it
     * hides the loading cover; any other value would show it.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                loadingLin.setVisibility(View.GONE);
            }else {
                loadingLin.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Shows the title and text of one knowledge point in a bottom popup and dims the activity
     * window to alpha 0.3 while it is open.
     */
    private void openPopwindow(QuestionBanksList.KnContext knContext) {

        View view = LayoutInflater.from(this).inflate(R.layout.pop_examination, null);
        popupWindow =
                new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        //设置弹出窗体显示时的动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation(view, Gravity.BOTTOM,0,0);

        TextView tltleNameTv = view.findViewById(R.id.tltleNameTv);
        TextView contextTv = view.findViewById(R.id.contextTv);
        tltleNameTv.setText(knContext.getTitle());
        contextTv.setText(knContext.getContext());
        // On dismiss the window alpha goes back to 1.0; both VIP popups repeat the same restore.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * Sends one answer, with its labels joined by "%", tagged "OUTLINE" and carrying the session
     * ids. Success advances the pager by one question; failure leaves the pager where it is.
     */
    private void answerQuestions(String quesId,String selectAnswer){
        JSONObject object = new JSONObject();
        try {
            object.put("outlineId",outlineId);
            object.put("questionBankId",quesId);
            object.put("questionsContent",selectAnswer);
            object.put("type", "OUTLINE");
            object.put("paperTypeId", paperTypeId);
            object.put("paperId", paperId);
            object.put("regionId", mmkv.decodeString("regionId",""));
            object.put("subjectId", mmkv.decodeString("subjectId",""));
            object.put("userId", mmkv.decodeString("userId","1"));
        }catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx", object.toString());
        MediaType JSON = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(JSON, object.toString());
        EasyHttp.post(Url.answerQuestions).requestBody(requestBody).execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(ApiException e) {
                // A single choice that was not stored is unselected again, so tapping it sends it
                // once more.
                ToastUtil.showToast(QuestionListActivity.this, "提交失败");
                // Only an option whose label equals the whole sent text is cleared. A
                // single-choice "B" is unselected, while a multiple-choice "A%C" matches no label
                // and keeps its ticks.
                for (QuestionBanksList.Options option : allList.get(finalPosition).getOptions()) {
                    if (option.getOptionsLabel().equals(selectAnswer)) {
                        option.setSelect(false);
                    }
                }
                ((BaseAdapter) ((MyListView) mViewList.get(finalPosition).findViewById(R.id.answerListView)).getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String s) {
                Log.i("xxx", "答题结果" + s);
                // Moves to the next question; finalPosition is set here directly as well as by the
                // scroll listener.
                finalPosition++;
                questionViewPage.setCurrentItem(finalPosition);

                // The completion screen opens once the index reaches the total: with 50 questions,
                // answering index 49 makes finalPosition 50 and ends the session.
                if (finalPosition == Integer.parseInt(allQuestionNums)) {
                    Intent intent = new Intent(QuestionListActivity.this, EveryDayQuestionCompleteActivity.class);
                    intent.putExtra("title", titleTv.getText().toString());
                    intent.putExtra("paperTypeId", paperTypeId);
                    intent.putExtra("paperId", paperId);
                    intent.putExtra("outlineId", outlineId);
                    intent.putExtra("allList", (Serializable) allList);
                    startActivity(intent);
                    commitQuestionList = true;
                    mmkv.encode(titleTv.getText().toString(),0);
                    finish();
                }


            }
        });

    }

    /*根据type添加(ADD)或取消(CAN)收藏，
    * 成功后只刷新当前item的收藏状态*/
    private void enshrined(String id, final String type, final int position, final ImageView collectionImg, final TextView collectionTv){
        // On success, any type other than "ADD" is treated as a removal.
        JSONObject object = new JSONObject();
        try {
            object.put("questionBankId",id);
            object.put("type",type);
            object.put("userId", mmkv.decodeString("userId","1"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.i("xxx","收藏id"+id);
        MediaType JSON = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(JSON, object.toString());
        EasyHttp.post(Url.enshrined).requestBody(requestBody).execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            // A failed request changes neither allList nor the icon.
            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(String s) {

                // Updates allList at the index passed in, not at the current finalPosition, so a
                // swipe during the request still marks the right question.
                if (type.equals("ADD")){
                    ToastUtil.showToast(QuestionListActivity.this,"添加收藏成功");
                    allList.get(position).setEnshrined("true");
                    collectionTv.setText("移除收藏");
                    collectionImg.setImageResource(R.mipmap.icon_star_yellow);
                }else {
                    ToastUtil.showToast(QuestionListActivity.this,"移除收藏成功");
                    allList.get(position).setEnshrined("false");
                    collectionTv.setText("收藏该题");
                    collectionImg.setImageResource(R.mipmap.icon_star_gary);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unless a completion path has already stored 0, the current pager index is saved under
        // the title, so a close by any route other than the back button also keeps the place.
        if (!commitQuestionList){
            mmkv.encode(titleTv.getText().toString(),questionViewPage.getCurrentItem());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used for the VIP order screen; on return the exam list is
        // fetched again, so the VIP checks see a new purchase.
        if (requestCode == 1002) {
            getbbkdList();//关闭支付界面刷新数据
        }else {
            if (data != null) {
                int position = data.getIntExtra("position", 0);
                // Any other request code that returns data is treated as the answer sheet's
                // result. Position 1000 closes this screen, and any other value jumps the pager to
                // that index; a missing extra gives 0.
                if (position == 1000) {
                    finish();
                } else {
                    questionViewPage.setCurrentItem(position);
                }
            }
        }
    }
    //VIP弹窗
    private void vipPopwindow() {

        // Returns while the prompt is already up, because onPageScrolled can call this many times
        // during one swipe over a VIP question.
        if (vipPopWindow != null && vipPopWindow.isShowing()) {
            return;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_vip_open, null);
        // The popup fills the screen, so its whole root view can receive the dismiss tap set
        // below.
        vipPopWindow =
                new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        vipPopWindow.setFocusable(true);
        vipPopWindow.setBackgroundDrawable(new BitmapDrawable());
        vipPopWindow.setOutsideTouchable(true);
        vipPopWindow.setTouchable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        //设置弹出窗体显示时的动画
        vipPopWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        vipPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        vipPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });

        // Tapping anywhere on the popup's root view closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vipPopWindow.dismiss();
            }
        });
        TextView typeTv = view.findViewById(R.id.typeTv);
        typeTv.setText("        开通护理智库VIP会员，可练习所有"+mmkv.decodeString("subjectName","")+"会员专属试题");
        View vipPurchaseTv = view.findViewById(R.id.vipPurchaseTv);
        // The purchase button closes the prompt and then asks the server for packages; the
        // purchase window opens only if that request returns a non-empty list.
        vipPurchaseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vipPopWindow.dismiss();
                getVipPackBySubject();//获取VIP套餐并弹出购买窗口

            }
        });
    }
    //获取VIP套餐列表
    private void getVipPackBySubject() {
        JSONObject json = new JSONObject();
        try {
            json.put("subjectId",mmkv.decodeString("subjectId",""));
            json.put("userId", mmkv.decodeString("userId","1"));
        }catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType JSON = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(JSON, json.toString());
        // A null list shows a failure toast and an empty list shows a no-packages toast; network
        // errors are ignored without any message.
        EasyHttp.post(Url.getVipPackBySubject).requestBody(requestBody).execute(new CallBack<String>() {
            @Override
            public void onSuccess(String s) {

                Log.i("xxx",s);
                List<VipPackBySubject> vipList = JsonStatusUtils.string2List(s,QuestionListActivity.this,VipPackBySubject.class);
                if (vipList !=null){
                    if (vipList.size()>0){
                        Log.i("xxx","获取vip="+vipList.size());

                        vipBuyPopwindow(vipList);
                    }else {
                        ToastUtil.showToast(QuestionListActivity.this,"暂无VIP套餐信息");
                    }

                }else {
                    ToastUtil.showToast(QuestionListActivity.this,"VIP套餐获取失败");
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onStart() {

            }
        });

    }

    /**
     * Lists the packages for the current subject and lets the user pick one before the order
     * screen opens with request code 1002.
     */
    private void vipBuyPopwindow(final List<VipPackBySubject> list) {
        // Reset first, so buyVipTv refuses to proceed until a package has been tapped.
        vipItem = -1;
        if (vipBuyPopwindow != null && vipBuyPopwindow.isShowing()) {
            return;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_vip_package, null);
        vipBuyPopwindow =
                new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        vipBuyPopwindow.setFocusable(true);
        vipBuyPopwindow.setBackgroundDrawable(new BitmapDrawable());
        vipBuyPopwindow.setOutsideTouchable(true);
        vipBuyPopwindow.setTouchable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        //设置弹出窗体显示时的动画
        vipBuyPopwindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        vipBuyPopwindow.showAtLocation(view, Gravity.BOTTOM,0,0);

        vipBuyPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vipBuyPopwindow.dismiss();
            }
        });
        TextView titleNameTv = view.findViewById(R.id.typeTv);
        titleNameTv.setText(mmkv.decodeString("subjectName",""));

        ListView vipPackageListView = view.findViewById(R.id.vipPackageListView);
        final VipPackageAdapter vipPackageAdapter = new VipPackageAdapter(QuestionListActivity.this,list);
        vipPackageListView.setAdapter(vipPackageAdapter);

        view.findViewById(R.id.buyVipTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen package object is passed as a Serializable extra and the popup
                // closes; onActivityResult then refreshes the exam list.
                if (vipItem >= 0) {
                    Intent intent = new Intent(QuestionListActivity.this, VipOrderActivity.class);
                    intent.putExtra("order", (Serializable) list.get(vipItem));
                    startActivityForResult(intent,1002);
                    vipBuyPopwindow.dismiss();
                } else {
                    ToastUtil.showToast(QuestionListActivity.this, "请选择需要购买的套餐");
                }
            }
        });

        vipPackageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works like a radio group: the tapped package becomes selected and is recorded in
                // vipItem, and every other package is cleared; tapping the package that is already
                // selected changes nothing.
                for (int i = 0; i < list.size(); i++) {
                    if (i == position){
                        if (list.get(i).isSelect()){
                        }else {
                            list.get(i).setSelect(true);
                            vipItem = i;
                        }
                    }else {
                        list.get(i).setSelect(false);
                    }
                }
                // Redraws the package list from the updated select flags.
                vipPackageAdapter.notifyDataSetChanged();
            }
        });

    }
}
