/*
 * Shows the questions of one paper in review mode: each question becomes one ViewPager page with
 * its options locked, the correct answer, the user's answer, the explanation and an optional
 * knowledge-point link. Questions are requested from the server in pages of pagesize, and each
 * successful response is appended to allList and to mViewList in the same order. Scrolling near
 * the end of the loaded pages requests the next page, with start holding the last page number
 * asked for. The collect star, the redo button and the answer-sheet button each send their own
 * request or open another screen, and the answer sheet returns a position that moves the pager.
 * User, region and subject ids come from the default MMKV store, and the paper ids come from the
 * launching intent.
 */
package com.melnono.think;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.melnono.think.adapter.AdapterViewpager;
import com.melnono.think.adapter.QuestionOptionsAdapter1;
import com.melnono.think.entity.CollectionData;
import com.melnono.think.entity.QuestionBanksList;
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

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/*
题目解析页面
 */
public class QuestionAnswerAnalysisActivity extends Activity implements View.OnClickListener {
    private ImageView backImg;
    private TextView titleTv;
    private ProgressBar progress;
    private TextView progressNumsTv;
    private LinearLayout lookAnswerLin;
    private LinearLayout repeatLin;
    /**
     * Pager whose pages are the views in mViewList, one per loaded question, in the same order as
     * allList.
     */
    private ViewPager questionViewPage;
    private LinearLayout loadingLin;
    /**
     * Number of the last page of questions requested. It starts at 1, grows as the user scrolls
     * near the end, and steps back when a request cannot be made or fails, so the same trigger can
     * fire again.
     */
    private int start = 1;
    /**
     * Questions per request. It is also used to number questions and to find the trigger position,
     * e.g. with start 2 the next load fires at position 198.
     */
    private int pagesize = 100;
    /**
     * Total question count as text from the latest response, parsed wherever it is compared.
     * Before the first response it is "0", so the paging check in the scroll listener cannot pass.
     */
    private String allQuestionNums = "0";
    /**
     * Questions from the most recent response only; replaced on every load.
     */
    private List<QuestionBanksList> list = new ArrayList<>();
    private MMKV mmkv;
    private String outlineId = "";
    private String paperTypeId = "";
    private String paperId = "";
    private String title = "";
    private AdapterViewpager adapterViewpager;
    /**
     * Pages handed to the pager adapter, one view appended per loaded question.
     */
    private List<View> mViewList = new ArrayList<>();
    /**
     * Every question loaded so far, in pager order, so an index here is also a pager position.
     */
    private List<QuestionBanksList> allList = new ArrayList<>();
    private View pagerView;
    private PopupWindow popupWindow;
    /**
     * Position last reported by onPageScrolled; the collect button reads it to decide which
     * question to toggle.
     */
    private int finalPosition = 0;
    /**
     * Completed-question count from the launching intent. Each successful load parses it as an
     * integer for the progress bar.
     */
    private String progressNums="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_answer_analysis);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        // Default MMKV store supplying regionId, subjectId and userId for every request body.
        mmkv = MMKV.defaultMMKV();
        // Registers this screen with the app-wide activity manager.
        AppManager.getInstance().addActivity(QuestionAnswerAnalysisActivity.this);
        // Ids and title from the intent; getStringExtra gives null for an absent key, and these
        // values go straight into request bodies.
        outlineId = getIntent().getStringExtra("outlineId");
        paperTypeId = getIntent().getStringExtra("paperTypeId");
        paperId = getIntent().getStringExtra("paperId");
        title = getIntent().getStringExtra("title");
        progressNums = getIntent().getStringExtra("progress");
        initView();
        // First load asks for page 1 of 100 questions; later pages are requested by the scroll
        // listener.
        getQuestionList(start,pagesize);
    }
    private void initView(){
        backImg = findViewById(R.id.backImg);
        backImg.setOnClickListener(this);
        titleTv = findViewById(R.id.titleTv);
        progress = findViewById(R.id.progress);
        progressNumsTv = findViewById(R.id.progressNumsTv);
        lookAnswerLin = findViewById(R.id.lookAnswerLin);
        lookAnswerLin.setOnClickListener(this);
        repeatLin = findViewById(R.id.repeatLin);
        repeatLin.setOnClickListener(this);
        questionViewPage = findViewById(R.id.questionViewPage);
        // The adapter is built over mViewList; pages appended later are pushed with setData after
        // each load.
        adapterViewpager = new AdapterViewpager(mViewList);
        questionViewPage.setAdapter(adapterViewpager);
        titleTv.setText(title);
        loadingLin = findViewById(R.id.loadingLin);
        questionViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires many times during a drag; position is the leftmost visible
                // page, which is the current page once scrolling stops.
                finalPosition = position;
                // load the next page shortly before reaching the end of the loaded questions
                if(allList.size()<Integer.parseInt(allQuestionNums)){
                    // Triggers two pages before the end of the last requested batch: with start 1
                    // and pagesize 100 that is position 98. start is bumped before the request, so
                    // further callbacks at 98 no longer match.
                    if(position==((start*pagesize)-2)){
                        start++;
                        getQuestionList(start,pagesize);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backImg:
                finish();
                break;
            case R.id.lookAnswerLin://查看答题卡
                // Opens the answer sheet with every loaded question; type "1" is passed through,
                // and request code 1000 lets onActivityResult jump to the question picked there.
                Intent intent = new Intent(QuestionAnswerAnalysisActivity.this,AnswerSheetActivity.class);
                intent.putExtra("title",titleTv.getText().toString());
                intent.putExtra("paperTypeId",paperTypeId);
                intent.putExtra("paperId",paperId);
                intent.putExtra("outlineId",outlineId);
                // allList is an ArrayList, so the cast to Serializable succeeds; questions on
                // pages not yet loaded are not included.
                intent.putExtra("allList", (Serializable) allList);
                intent.putExtra("type","1");
                startActivityForResult(intent,1000);
                break;
            case R.id.repeatLin:
                again();
                break;
        }
    }
    /*
   重做
    */
    private void again(){
        // The connectivity check only runs on Lollipop and later; on older versions the request is
        // sent without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(!StyleSetting.isNetworkConnected(QuestionAnswerAnalysisActivity.this)){
                ToastUtil.showToast(QuestionAnswerAnalysisActivity.this,"当前网络未连接！");
                return;
            }
        }
        // The body names the same paper as the page loads, with a fixed size of 10 and start 1. A
        // JSON error is only logged, keeping whatever fields were put before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("outlineId",outlineId);
            jsonObject.put("paperTypeId",paperTypeId);
            jsonObject.put("paperId",paperId);
            jsonObject.put("regionId",mmkv.decodeString("regionId",""));
            jsonObject.put("subjectId",mmkv.decodeString("subjectId",""));
            jsonObject.put("userId",mmkv.decodeString("userId","1"));
            jsonObject.put("size",10);
            jsonObject.put("start",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // FormBody.create is the inherited RequestBody.create, so the body is the raw JSON text
        // tagged application/json.
        RequestBody body = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        EasyHttp.post(Url.again)
                .requestBody(body)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Network or API failures are ignored: no toast is shown and the screen stays
                    // as it is.
                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only code "200" counts as success; any other code shows the failure
                            // toast, and a body that is not JSON is only logged.
                            if(jsonObject.getString("code").equals("200")){
                                // Opens the question list for the same paper, then finishes this
                                // screen so it is replaced by the list.
                                Intent intent = new Intent(QuestionAnswerAnalysisActivity.this,QuestionListActivity.class);
                                intent.putExtra("outlineId",outlineId);
                                intent.putExtra("paperTypeId",paperTypeId);
                                intent.putExtra("paperId",paperId);
                                intent.putExtra("title",title);
                                startActivityForResult(intent,1000);
                                finish();
                            }else {
                                ToastUtil.showToast(QuestionAnswerAnalysisActivity.this,"重做失败!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /*
  请求试卷内容
   */
    private void getQuestionList(int startPage, int pageSize) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(!StyleSetting.isNetworkConnected(QuestionAnswerAnalysisActivity.this)){
                ToastUtil.showToast(QuestionAnswerAnalysisActivity.this,"当前网络未连接！");
                // Undoes the increment made by the scroll listener, so the same trigger position
                // requests this page again; for the first page Math.max keeps start at 1.
                start = Math.max(1, startPage - 1);
                return;
            }
        }
        // Loading overlay stays visible until onError or onSuccess hides it.
        loadingLin.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("outlineId",outlineId);
            jsonObject.put("paperTypeId",paperTypeId);
            jsonObject.put("paperId",paperId);
            jsonObject.put("regionId",mmkv.decodeString("regionId",""));
            jsonObject.put("subjectId",mmkv.decodeString("subjectId",""));
            jsonObject.put("userId",mmkv.decodeString("userId","1"));
            jsonObject.put("size",pageSize);
            // start is a page number, not an offset; question numbering below assumes every
            // earlier page held exactly pagesize questions.
            jsonObject.put("start",startPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx","pagesize"+pagesize+"startPage"+startPage);
        RequestBody body = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        EasyHttp.post(Url.getQuestionList)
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
                        // A later page that failed is asked for again at the same trigger position.
                        start = Math.max(1, startPage - 1);
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.i("xxx","试卷内容"+s);
                        loadingLin.setVisibility(View.GONE);
                        // string2Obj also receives the activity. A null result skips every UI
                        // update, leaving the pager and progress unchanged.
                        CollectionData collectionData =
                                JsonStatusUtils.string2Obj(s, CollectionData.class,QuestionAnswerAnalysisActivity.this);
                        if(collectionData!=null){
                            // count and the progress extra are parsed as integers for the bar's
                            // maximum and value, e.g. 37 done out of 120 shows 完成度：37/120; they
                            // are rewritten on every page load.
                            allQuestionNums = collectionData.getCount();
                            progress.setMax(Integer.parseInt(allQuestionNums));
                            progress.setProgress(Integer.parseInt(progressNums));
                            progressNumsTv.setText("完成度："+Integer.parseInt(progressNums)+"/"+allQuestionNums);
                            // This batch replaces list and is appended to allList before any page
                            // is built, so inside the loop allList.size() already counts this
                            // batch.
                            list = collectionData.getData();
                            if(list!=null){
                                allList.addAll(list);
                            }
                            // An empty or missing batch adds no pages and skips setData.
                            if(list!=null&&list.size()>0){
                                for (int i=0;i<list.size();i++){
                                    // Each question gets a freshly inflated page; pagerView only
                                    // holds the page being built.
                                    pagerView = LinearLayout.inflate(QuestionAnswerAnalysisActivity.this, R.layout.question_list_viewpage_item, null);
                                    TextView nameTv = pagerView.findViewById(R.id.titleNameTv);
                                    LinearLayout collectionLin = pagerView.findViewById(R.id.collectionLin);
                                    MyListView answerListView = pagerView.findViewById(R.id.answerListView);
                                    ImageView collectionStarImg = pagerView.findViewById(R.id.collectionImg);
                                    TextView collectionTv = pagerView.findViewById(R.id.collectionTv);
                                    TextView answerCommitTv = pagerView.findViewById(R.id.answerCommintTv);
                                    TextView lookParsingTv = pagerView.findViewById(R.id.lookParsingTv);
                                    LinearLayout questionContentLin = pagerView.findViewById(R.id.questionContentLin);
                                    TextView questionContentTv = pagerView.findViewById(R.id.questionContentTv);
                                    LinearLayout myAnswerLin = pagerView.findViewById(R.id.myAnswerLin);
                                    TextView correctAnswerTv = pagerView.findViewById(R.id.correctAnswerTv);
                                    TextView myAnswerTv = pagerView.findViewById(R.id.myAnswerTv);
                                    LinearLayout errorQuestionLin = pagerView.findViewById(R.id.errorQuestionLin);
                                    TextView kaodianTv = pagerView.findViewById(R.id.kaodianTv);
                                    ImageView questionImg = pagerView.findViewById(R.id.questionImg);
                                    // The image view is shown and filled by Glide only for a
                                    // non-empty URL, otherwise hidden so it takes no space.
                                    if(list.get(i).getNameImage()!=null&&!list.get(i).getNameImage().isEmpty()){
                                        questionImg.setVisibility(View.VISIBLE);
                                        Glide.with(QuestionAnswerAnalysisActivity.this).load(list.get(i).getNameImage()).into(questionImg);
                                    }else {
                                        questionImg.setVisibility(View.GONE);
                                    }
                                    // The report-error link opens the correction popup for this
                                    // screen; nothing about the question is passed to it.
                                    errorQuestionLin.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CorrectionPopWindow correctionPopWindow = new CorrectionPopWindow();
                                            correctionPopWindow.openPopWindow(QuestionAnswerAnalysisActivity.this);
                                        }
                                    });
                                    // The explanation is shown directly below, so the
                                    // view-explanation button is hidden.
                                    lookParsingTv.setVisibility(View.GONE);
                                    // The collected flag is text; only the exact string "true"
                                    // counts as collected.
                                    if(list.get(i).getEnshrined().equals("true")){
                                        collectionTv.setText("移除收藏");
                                        collectionStarImg.setImageResource(R.mipmap.icon_star_yellow);
                                    }else {
                                        collectionTv.setText("收藏该题");
                                        collectionStarImg.setImageResource(R.mipmap.icon_star_gary);
                                    }
                                    // Type "1" is single choice and "2" multiple choice; other
                                    // types keep the layout's title and submit button as they are.
                                    // Numbers continue across pages: page 2, i 0 gives
                                    // (2-1)*100+0+1 = 101.
                                    if(list.get(i).getQuestionBankType().equals("1")){//单选
                                        answerCommitTv.setVisibility(View.GONE);
                                        nameTv.setText(Html.fromHtml("<font color=#763EE7> [单选]</font>"
                                                +((startPage-1)*pagesize+i+1)+"."+list.get(i).getName()));
                                    }else if(list.get(i).getQuestionBankType().equals("2")){//多选
                                        nameTv.setText(Html.fromHtml("<font color=#763EE7> [多选]</font>"
                                                +((startPage-1)*pagesize+i+1)+"."+list.get(i).getName()));
                                        answerCommitTv.setVisibility(View.GONE);
                                    }
                                    // With null options no answer display is set up, and the
                                    // answer and explanation areas keep their layout visibility.
                                    List<QuestionBanksList.Options> options = list.get(i).getOptions();
                                    if(options!=null){
                                        QuestionOptionsAdapter1 adapter = new QuestionOptionsAdapter1(QuestionAnswerAnalysisActivity.this,options);
                                        answerListView.setAdapter(adapter);
                                        myAnswerLin.setVisibility(View.VISIBLE);
                                        questionContentLin.setVisibility(View.VISIBLE);
                                        answerCommitTv.setVisibility(View.GONE);
                                        // The option list is disabled so answers cannot be changed
                                        // while reviewing.
                                        answerListView.setEnabled(false);
                                        answerListView.setClickable(false);
                                        questionContentTv.setText(list.get(i).getParsing());
                                        String correctAnswer = list.get(i).getCorrectAnswer();
                                        String selectAnswer = list.get(i).getSelectAnswer();
                                        try{
                                            // When the question's own selectAnswer is empty, the
                                            // answerContext from getAdailyQuestionBankVo() is used
                                            // instead; any exception here is logged and the
                                            // original value kept.
                                            if(list.get(i).getAdailyQuestionBankVo()!=null){
                                                if(selectAnswer.isEmpty()){
                                                    selectAnswer = list.get(i).getAdailyQuestionBankVo().getAnswerContext();
                                                }
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        // Multiple answers are stored with % between labels and
                                        // shown with commas, e.g. A%C becomes A,C.
                                        myAnswerTv.setText(selectAnswer.replace("%",","));
                                        correctAnswerTv.setText(correctAnswer);
                                        if(list.get(i).getQuestionBankType().equals("1")){//单选
                                            // Correct answer: only the first option whose label
                                            // matches is flagged selected; other options keep the
                                            // flags they came with.
                                            if(correctAnswer.equals(selectAnswer)){//答案正确
                                                for (int j=0;j<options.size();j++){
                                                    if(options.get(j).getOptionsLabel().equals(correctAnswer)){
                                                        options.get(j).setSelect(true);
                                                        break;
                                                    }
                                                }
                                            }else {//答案错误
                                                // Wrong answer: every option's select flag is reset
                                                // so only the correct label stays set, then
                                                // errorSelect marks only the user's label; e.g.
                                                // correct B and chosen D marks B selected and D
                                                // errorSelect.
                                                for (int j=0;j<options.size();j++){
                                                    if(options.get(j).getOptionsLabel().equals(correctAnswer)){
                                                        options.get(j).setSelect(true);
                                                    }else {
                                                        options.get(j).setSelect(false);
                                                    }
                                                }
                                                for (int j=0;j<options.size();j++){
                                                    if(options.get(j).getOptionsLabel().equals(selectAnswer)){
                                                        options.get(j).setErrorSelect(true);
                                                    }else {
                                                        options.get(j).setErrorSelect(false);
                                                    }
                                                }
                                            }
                                        }else if(list.get(i).getQuestionBankType().equals("2")){//多选
                                            // Marking only happens when the correct answer lists
                                            // several labels; otherwise the options keep the flags
                                            // they came with.
                                            if(correctAnswer.contains(",")){
                                                // Correct labels are separated by commas, while the
                                                // user's labels are separated by %.
                                                String[] correctArray = correctAnswer.split(",");
                                                for (int j1=0;j1<options.size();j1++){
                                                    options.get(j1).setSelect(false);
                                                    for (int j=0;j<correctArray.length;j++){
                                                        if(options.get(j1).getOptionsLabel().equals(correctArray[j])){
                                                            options.get(j1).setSelect(true);
                                                        }
                                                    }
                                                }
                                                // errorSelect is set on every option the user
                                                // picked, correct or not, and never cleared here;
                                                // e.g. correct A,C and chosen A%B gives select on A
                                                // and C and errorSelect on A and B.
                                                String[] errorArray = selectAnswer.split("%");
                                                for (int j1=0;j1<options.size();j1++){
                                                    for (int j=0;j<errorArray.length;j++){
                                                        if(options.get(j1).getOptionsLabel().equals(errorArray[j])){
                                                            options.get(j1).setErrorSelect(true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Hands the marked options back to the adapter so the list
                                        // redraws with the new flags.
                                        adapter.setData(options);
                                    }
                                    ImageView finalCollectionStarImg = collectionStarImg;
                                    collectionLin.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Uses finalPosition rather than this page's own
                                            // index, so it relies on the tapped button being on
                                            // the page currently shown. The current flag in
                                            // allList chooses CAN to remove or ADD to collect.
                                            if(allList.get(finalPosition).getEnshrined().equals("true")){
                                                enshrined(allList.get(finalPosition).getId(),"CAN",
                                                        finalPosition, finalCollectionStarImg,collectionTv);
                                            }else {
                                                enshrined(allList.get(finalPosition).getId(),"ADD",
                                                        finalPosition, finalCollectionStarImg,collectionTv);
                                            }
                                        }
                                    });
                                    try{
                                        // The knowledge-point label is shown only when a knowledge
                                        // point exists; if this lookup throws, the label is
                                        // hidden.
                                        if(list.get(i).getKnContext()!=null){
                                            kaodianTv.setVisibility(View.VISIBLE);
                                            kaodianTv.setText("对应考点:"+list.get(i).getKnContext().getTitle());
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        kaodianTv.setVisibility(View.GONE);
                                    }
                                    // The index into allList, since list is replaced when the next page loads.
                                    int allListIndex = allList.size() - list.size() + i;
                                    kaodianTv.setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The knowledge point is read from allList when the
                                                    // label is tapped, not when the page is built.
                                                    openPopwindow(allList.get(allListIndex).getKnContext());
                                                }
                                            }
                                    );
                                    mViewList.add(pagerView);
                                }
                                // Passes the grown page list to the adapter so the new pages
                                // become reachable.
                                adapterViewpager.setData(mViewList);
                            }
                        }
                    }
                });
    }
    /**
     * Shows the knowledge point's title and text in a popup at the bottom, dimming the activity
     * window while it is open.
     */
    private void openPopwindow(QuestionBanksList.KnContext knContext){
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_examination, null);
        popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A background drawable together with setOutsideTouchable lets a tap outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // 设置背景色
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Window alpha 0.3 dims the activity behind the popup; the dismiss listener sets it back
        // to 1.
        lp.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The popup is anchored to its own content view at the bottom of the screen, before its
        // text views are filled.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        TextView tltleNameTv = contentView.findViewById(R.id.tltleNameTv);
        tltleNameTv.setText(knContext.getTitle());
        TextView contextTv = contentView.findViewById(R.id.contextTv);
        contextTv.setText(knContext.getContext());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {//监听弹窗关闭事件，主要是为了实现背景的恢复
            @Override
            public void onDismiss() {
                //此处设置背景显示
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }
    /**
     * 添加收藏取消收藏 -->新增试题收藏
     */
    private void enshrined(String questionBankId, String type, int position,
                           ImageView collectionStarImg, TextView collectionTv) {
        // position indexes allList, and the two views are the page's star and label; all three are
        // updated only after the request succeeds.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("questionBankId",questionBankId);
            // The type string is sent as given; this screen passes only ADD or CAN.
            jsonObject.put("type",type);//ADD 添加收藏 CAN 取消收藏
            jsonObject.put("userId",mmkv.decodeString("userId","1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx","收藏id"+questionBankId);
        RequestBody body = FormBody.create(MediaType.parse("application/json"),jsonObject.toString());
        EasyHttp.post(Url.enshrined)
                .requestBody(body)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Failures change nothing, so the star keeps showing the old state.
                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        // The new state follows the requested type, not the response body: ADD
                        // marks the question collected, and anything else marks it removed.
                        if(type.equals("ADD")){
                            ToastUtil.showToast(QuestionAnswerAnalysisActivity.this,"添加收藏成功");
                            allList.get(position).setEnshrined("true");
                            collectionTv.setText("移除收藏");
                            collectionStarImg.setImageResource(R.mipmap.icon_star_yellow);
                        }else {
                            ToastUtil.showToast(QuestionAnswerAnalysisActivity.this,"移除收藏成功");
                            allList.get(position).setEnshrined("false");
                            collectionTv.setText("收藏该题");
                            collectionStarImg.setImageResource(R.mipmap.icon_star_gary);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying data for request code 1000 move the pager; a missing position goes
        // to the first question.
        if(data!=null){
            if(requestCode==1000){
                int position = data.getIntExtra("position",0);
                // The returned position indexes allList, which matches pager order.
                questionViewPage.setCurrentItem(position);
            }
        }

    }
}
