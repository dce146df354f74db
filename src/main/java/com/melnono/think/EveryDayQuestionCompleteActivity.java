/*
 * Shows the result screen after a practice round and reports the round's end to the server.
 * onCreate reads subjectId and regionId from MMKV and the title from the intent. The title decides
 * the mode: the daily title posts with type DAY, and any other title first copies the outline ids
 * from the intent and posts with type OUTLINE. On success the callback fills the answer count, the
 * correct rate (also drawn on the circular ring), the study days and the total solved. The bottom
 * button then opens the matching analysis screen.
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
import android.widget.TextView;

import com.melnono.think.entity.QuestionBanksList;
import com.melnono.think.entity.QuestionComplete;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.view.CircularProgressView;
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

public class EveryDayQuestionCompleteActivity extends Activity implements View.OnClickListener {

    /**
     * Both defaults are replaced in onCreate by the MMKV values, which fall back to the same ""
     * and "1".
     */
    private String subjectId = "";
    private String regionId = "1";
    private ImageView backImg;
    private TextView everyDayPracticeTv, questionNumsTv, progressTv, daysTv, titleTv;
    //圆形进度条
    private CircularProgressView progress;
    /**
     * The three ids stay "" in DAY mode, so that request sends them as empty strings; outline mode
     * fills them from the intent first.
     */
    private String title = "", outlineId = "", paperId = "", paperTypeId = "";
    /**
     * Shared default MMKV store; this screen reads the keys subjectId, regionId and userId from
     * it.
     */
    private MMKV mmkv = MMKV.defaultMMKV();
    private List<QuestionBanksList> allList = new ArrayList<>();

    /**
     * Null until a request succeeds and parses; onClick depends on it in outline mode.
     */
    private QuestionComplete questionComplete;
    /**
     * Loading overlay, hidden once the request ends in either the error or the success callback.
     */
    private LinearLayout loadingLin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_every_day_question_complete);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);

        AppManager.getInstance().addActivity(this);

        subjectId = mmkv.decodeString("subjectId", "");
        regionId = mmkv.decodeString("regionId", "1");
        // The intent must carry "title": it is compared with equals here and in onClick, so a
        // missing extra throws NullPointerException.
        title = getIntent().getStringExtra("title");

        // Views are bound before the request starts so the callbacks can write into them, and
        // after title is read so titleTv receives it.
        initView();

        // This exact title selects daily mode (DAY); any other title is treated as an outline or
        // paper practice.
        if (title.equals("每日一练")) {
            adailyPracticeEnd("DAY");
        } else {
            outlinePracticeEnd();
        }

    }

    /**
     * Copies the outline ids and the question list from the intent into fields before posting, so
     * the request body built next carries them.
     */
    private void outlinePracticeEnd() {
        outlineId = getIntent().getStringExtra("outlineId");
        paperId = getIntent().getStringExtra("paperId");
        paperTypeId = getIntent().getStringExtra("paperTypeId");
        // Unchecked cast of a Serializable extra; the field becomes null if the extra is absent.
        allList = (List<QuestionBanksList>) getIntent().getSerializableExtra("allList");
        adailyPracticeEnd("OUTLINE");
    }

    /**
     * Builds a JSON object of the three ids, the type (DAY or OUTLINE), region, subject and the
     * stored userId (default "1"), and posts it as the raw body to the practice-end endpoint;
     * results arrive on the callback.
     */
    private void adailyPracticeEnd(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("outlineId", outlineId);
            jsonObject.put("paperId", paperId);
            jsonObject.put("paperTypeId", paperTypeId);
            jsonObject.put("type", type);
            jsonObject.put("regionId", regionId);
            jsonObject.put("subjectId", subjectId);
            jsonObject.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx", regionId + "subjectId=" + subjectId+"userId=" + mmkv.decodeString("userId", "1"));
        // FormBody.create is the static RequestBody factory, so the body is the JSON text with an
        // application/json type, not form-encoded fields.
        RequestBody body = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        EasyHttp.post(Url.adailyPracticeEnd)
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
                        // On failure only the loading overlay is removed; the result views keep
                        // their layout contents.
                        loadingLin.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.i("xxx", s);
                        // A null result means the response could not be turned into a
                        // QuestionComplete, and the views are left unchanged.
                        questionComplete = JsonStatusUtils.string2Obj(s, QuestionComplete.class, EveryDayQuestionCompleteActivity.this);
                        if (questionComplete != null) {
                            questionNumsTv.setText("作答" + questionComplete.getAnswerCount() + "道题，再接再厉，加油！！！");
                            String correct = questionComplete.getCorrect();
                            progressTv.setText("" + correct);
                            // The ring only moves for a percent string: "85%" becomes "85", is
                            // parsed to 85 and set as progress. The remainder must be a plain
                            // integer for parseInt; a value without % is shown as text only.
                            if (correct.contains("%")) {
                                String percent = correct.replace("%", "");
                                progress.setProgress(Integer.parseInt(percent));
                            }
                            daysTv.setText("今天是你努力学习的第" + questionComplete.getDays() + "天，已累计做完" + questionComplete.getProblemNumber() + "题，继续坚持，考试必过！");
                        }
                        // Runs whether or not parsing gave a result.
                        loadingLin.setVisibility(View.GONE);
                    }
                });
    }

    private void initView() {
        progress = findViewById(R.id.progress);
        questionNumsTv = findViewById(R.id.questionNumsTv);
        progressTv = findViewById(R.id.progressTv);
        daysTv = findViewById(R.id.daysTv);
        backImg = findViewById(R.id.backImg);
        // Both clickable views share this activity's onClick, which tells them apart by id.
        backImg.setOnClickListener(this);
        everyDayPracticeTv = findViewById(R.id.everyDayPracticeTv);
        everyDayPracticeTv.setOnClickListener(this);
        titleTv = findViewById(R.id.titleTv);
        titleTv.setText(title);
        loadingLin = findViewById(R.id.loadingLin);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImg:
                finish();
                break;
            // DAY mode opens the analysis screen with no extras. Outline mode passes the ids and
            // the answer count as "progress", which needs questionComplete from a successful
            // request; until then the tap does nothing. Both paths close this screen.
            case R.id.everyDayPracticeTv:
                if (title.equals("每日一练")) {
                    startActivity(new Intent(this, QuestionAnalysisActivity.class));
                } else {
                    if (questionComplete == null) {
                        break;
                    }
                    //解析
                    Intent intent = new Intent(this, QuestionAnswerAnalysisActivity.class);
                    intent.putExtra("title", titleTv.getText().toString());
                    intent.putExtra("paperTypeId", paperTypeId);
                    intent.putExtra("paperId", paperId);
                    intent.putExtra("outlineId", outlineId);
                    intent.putExtra("progress", questionComplete.getAnswerCount());
                    startActivity(intent);
                }
                finish();
                break;
        }
    }
}
