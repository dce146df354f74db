/*
 * Shows the analysis of a finished daily practice set and offers ways to leave it. onCreate reads
 * the subject, the region and a next-batch flag from MMKV, builds the views, and then posts those
 * values with a userId as JSON to the list endpoint. On success, the flag decides whether the
 * first ten items or the items from index ten onward go into the list the adapter shows. A
 * checkbox switches the adapter between that list and a copy filtered to wrong answers. The
 * buttons write the flag back to MMKV before leaving, and a later onCreate of this screen reads
 * that value.
 */
package com.melnono.think;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnono.think.adapter.QuestionAnalysisAdapter;
import com.melnono.think.entity.QuestionBanksList;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.utils.ToastUtil;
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

public class QuestionAnalysisActivity extends Activity implements View.OnClickListener {
    private LinearLayout siteLin;//再来一组
    private LinearLayout nextLin;//下一组
    private ListView questionAnswerListView;//答题列表
    private CheckBox checkboxErr;
    private TextView typeTv;
    private ImageView backImg;//返回
    private LinearLayout answerLin;//跳转到答题
    private QuestionAnalysisAdapter questionAnalysisAdapter;//问题列表适配器
    /**
     * Empty until onCreate loads the value stored under "subjectId"; it is sent with both
     * requests.
     */
    private String subjectId = "";
    /**
     * Starts as "1" and is replaced in onCreate by the stored "regionId", which also falls back to
     * "1".
     */
    private String regionId = "1";

    private MMKV mmkv = MMKV.defaultMMKV();
    /**
     * The batch on screen; the adapter is built on this same list object, and onSuccess appends to
     * it.
     */
    private List<QuestionBanksList> questionBanksList = new ArrayList<>();
    /**
     * The whole parsed response, replaced on each successful list request.
     */
    private List<QuestionBanksList> allQuestionBanksList = new ArrayList<>();
    /**
     * Rebuilt from questionBanksList each time the checkbox is checked, so it never holds items
     * from an earlier filter.
     */
    private List<QuestionBanksList> errorQuestionBanksList = new ArrayList<>();

    /**
     * Read once in onCreate; true selects the items from index ten onward, and false selects the
     * first ten.
     */
    private boolean everyDayNext10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_analysis);

        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);

        AppManager.getInstance().addActivity(this);
        subjectId = mmkv.decodeString("subjectId", "");
        regionId = mmkv.decodeString("regionId", "1");
        everyDayNext10 = mmkv.decodeBool("everyDayNext10");
        // initView must run before the request because onSuccess calls the adapter that initView
        // creates.
        initView();
        adailyPracticeList();
    }

    private void initView() {
        backImg = findViewById(R.id.backImg);
        backImg.setOnClickListener(this);
        siteLin = findViewById(R.id.siteLin);
        siteLin.setOnClickListener(this);
        nextLin = findViewById(R.id.nextLin);
        nextLin.setOnClickListener(this);
        questionAnswerListView = findViewById(R.id.questionAnswerListView);
        typeTv = findViewById(R.id.typeTv);
        typeTv.setText(mmkv.getString("subjectName", ""));
        checkboxErr = findViewById(R.id.checkboxErr);
        answerLin = findViewById(R.id.answerLin);
        answerLin.setOnClickListener(this);

        // Binds the adapter to the still-empty list; setData later supplies the items.
        questionAnalysisAdapter = new QuestionAnalysisAdapter(QuestionAnalysisActivity.this, questionBanksList);
        questionAnswerListView.setAdapter(questionAnalysisAdapter);

        checkboxErr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // With nothing loaded, checking the box changes nothing, and the adapter keeps
                    // its current data.
                    if (questionBanksList != null && questionBanksList.size() > 0) {
                        errorQuestionBanksList.clear();
                        for (int index = 0; index < questionBanksList.size(); index++) {
                            // An item counts as wrong only when its result is exactly "ERROR"; any
                            // other value leaves it out of the filtered list.
                            if (questionBanksList.get(index).getAdailyQuestionBankVo().getIsCorrect().equals("ERROR")) {
                                errorQuestionBanksList.add(questionBanksList.get(index));
                            }
                        }
                        questionAnalysisAdapter.setData(errorQuestionBanksList);
                        // Jumps back to the first row, because the list length changes when the
                        // data is swapped.
                        questionAnswerListView.setSelection(0);
                    }
                } else {

                    // Unchecking restores the full batch without re-filtering or reloading.
                    questionAnalysisAdapter.setData(questionBanksList);
                    questionAnswerListView.setSelection(0);
                }
            }
        });
    }

    /**
     * 每日10题列表
     */
    private void adailyPracticeList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("regionId", regionId);
            jsonObject.put("subjectId", subjectId);
            // The user id falls back to "1" when none is stored.
            jsonObject.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx", regionId + "subjectId=" + subjectId + "userId=1");
        // The JSON text is sent as the raw body with an application/json type, not as form fields.
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        EasyHttp.post(Url.adailyPracticeList).requestBody(requestBody)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtil.showToast(QuestionAnalysisActivity.this, "网络请求失败");
                    }

                    @Override
                    public void onSuccess(String s) {

                        // When string2List returns null, nothing is added, and the list stays as
                        // it was.
                        allQuestionBanksList = JsonStatusUtils.string2List(s, QuestionAnalysisActivity.this, QuestionBanksList.class);
                        if (allQuestionBanksList != null) {
                            // For example, with 25 items a true flag takes indices 10 to 24 (15
                            // items) and a false flag takes 0 to 9. With 7 items a true flag takes
                            // none and a false flag takes all 7.
                            if (everyDayNext10) {
                                for (int index = 10; index < allQuestionBanksList.size(); index++) {
                                    questionBanksList.add(allQuestionBanksList.get(index));
                                }
                            } else {
                                for (int index = 0; index < 10 && index < allQuestionBanksList.size(); index++) {
                                    questionBanksList.add(allQuestionBanksList.get(index));
                                }
                            }
                            // Refreshes the adapter with the filled list, which is the same object
                            // it was built on.
                            questionAnalysisAdapter.setData(questionBanksList);
                        }
                    }
                });
    }

    /**
     * 每日10题再一组
     */
    private void adailyPracticeAgain() {
        // Sends the same three fields as the list request, but to the repeat endpoint.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("regionId", regionId);
            jsonObject.put("subjectId", subjectId);
            jsonObject.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx", regionId + "subjectId=" + subjectId + "userId=1");
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        EasyHttp.post(Url.adailyPracticeAgain).requestBody(requestBody)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtil.showToast(QuestionAnalysisActivity.this, "网络请求失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        // Success alone triggers the move to the question screen; this screen then
                        // closes.
                        startActivity(new Intent(QuestionAnalysisActivity.this, EveryDayQuestionActivity.class));
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.backImg:
                finish();
                break;
            case R.id.siteLin://再来一组
                // Resets the flag before the request, so the stored value is false even if the
                // request fails.
                mmkv.encode("everyDayNext10", false);
                adailyPracticeAgain();
                break;
            case R.id.nextLin://下一组
                // When this screen showed the second batch, only a toast appears, and the screen
                // stays open.
                if (everyDayNext10){
                    ToastUtil.showToast(this,"今日目标已完成");
                    return;
                }
                // Marks the next batch as the second one, then replaces this screen with the
                // question screen.
                mmkv.encode("everyDayNext10", true);
                intent = new Intent(QuestionAnalysisActivity.this, EveryDayQuestionActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.answerLin:
                // 跳转到答题
                intent = new Intent(QuestionAnalysisActivity.this, OnlineAnswerActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
