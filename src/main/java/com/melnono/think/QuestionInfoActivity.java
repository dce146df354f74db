/*
 * Shows one question that arrives in the Intent as a serialized SearchResult.QuestionBanks: its
 * text, its explanation, its options and, when present, a linked exam-point title. The
 * correct-answer string is split on commas and passed to the options adapter so it can mark those
 * options. Tapping the exam-point text opens a bottom popup with that point's title and content.
 * The window is dimmed while the popup shows and is restored when it closes. Two other views open
 * OnlineAnswerActivity.
 */
package com.melnono.think;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnono.think.adapter.QuestionOptionsAdapter;
import com.melnono.think.entity.SearchResult;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class QuestionInfoActivity extends Activity implements View.OnClickListener {
    private ImageView backImg;
    private TextView titleTv;
    private TextView questionNameTv;
    private MyListView optionListView;
    private LinearLayout errorQuestionLin;
    private TextView questionContentTv;
    private TextView examinationTv;
    private LinearLayout answerLin;
    /**
     * Null when the extra is missing; setData and the exam-point click both check for that.
     */
    private SearchResult.QuestionBanks questionBanks;
    private List<SearchResult.QuestionBanks.Options> list;
    private QuestionOptionsAdapter questionOptionsAdapter;
    /**
     * A new PopupWindow is created on every open and replaces the previous reference.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_info);

        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);

        AppManager.getInstance().addActivity(this);
        // Reads the object stored under the "questionBanks" extra; the cast needs the sender to
        // have put that type.
        questionBanks = (SearchResult.QuestionBanks) getIntent().getSerializableExtra("questionBanks");
        // initView must come first because setData writes into the views it finds, and the
        // listeners are attached last.
        initView();
        setData();
        setOnViewClicks();

    }

    private void setData() {
        if (questionBanks != null) {
            questionNameTv.setText(questionBanks.getName());
            questionContentTv.setText(questionBanks.getParsing());
            list = questionBanks.getOptions();
            if (list != null) {
                questionOptionsAdapter = new QuestionOptionsAdapter(QuestionInfoActivity.this, list);
                optionListView.setAdapter(questionOptionsAdapter);
                // For example, "A,C" becomes ["A","C"], and a single "B" becomes ["B"].
                String correctAnswers = questionBanks.getCorrectAnswer();
                //判断正确答案是否为空
                if (!correctAnswers.isEmpty()) {
                    //多个正确答案以逗号分隔
                    String[] correctAnswersArray = correctAnswers.split(",");
                    List<String> correctAnswersList = new ArrayList<>();
                    for (int index = 0; index < correctAnswersArray.length; index++) {
                        correctAnswersList.add(correctAnswersArray[index]);
                    }
                    // The adapter gets the marked answers only after it is set on the list view,
                    // and only when options exist.
                    questionOptionsAdapter.setResult(correctAnswersList);
                }
            }
            // Without an exam point the label keeps its layout text, and tapping it does nothing
            // because of the check in onClick.
            if (questionBanks.getKnContext() != null) {
                examinationTv.setText("对应考点：" + questionBanks.getKnContext().getTitle());
            }
        }
    }

    private void setOnViewClicks() {
        backImg.setOnClickListener(this);
        errorQuestionLin.setOnClickListener(this);
        examinationTv.setOnClickListener(this);
        answerLin.setOnClickListener(this);
    }

    private void initView() {
        backImg = findViewById(R.id.backImg);
        titleTv = findViewById(R.id.titleTv);
        questionNameTv = findViewById(R.id.questionNameTv);
        optionListView = findViewById(R.id.optionListView);
        errorQuestionLin = findViewById(R.id.errorQuestionLin);
        questionContentTv = findViewById(R.id.questionContentTv);
        examinationTv = findViewById(R.id.examinationTv);
        answerLin = findViewById(R.id.answerLin);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.backImg:
                finish();
                break;
            case R.id.errorQuestionLin:
            // Both views share one branch and open the same answer screen.
            case R.id.answerLin:
                intent = new Intent(QuestionInfoActivity.this, OnlineAnswerActivity.class);
                startActivity(intent);
                break;
            case R.id.examinationTv:
                // Repeats the setData checks, because openPopwindow reads the exam point without
                // guarding it.
                if (questionBanks != null && questionBanks.getKnContext() != null) {
                    openPopwindow();
                }
                break;
            default:
                break;
        }
    }

    //弹窗
    private void openPopwindow() {
        View view = LayoutInflater.from(QuestionInfoActivity.this).inflate(R.layout.pop_examination, null);
        // The popup spans the full width, and its height follows its content.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow其他属性
        // 设置可以获取焦点
        popupWindow.setFocusable(true);
        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击PopupWindow外侧消失该PopupWindow
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Alpha 0.3 on the activity window fades it behind the popup until onDismiss sets it back
        // to 1.
        layoutParams.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(layoutParams);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Anchored to the bottom edge with no offset, and animated by the custom style set above.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        // The text is filled after showAtLocation; the views belong to the shown popup, so the
        // content appears in it.
        TextView tltleNameTv = view.findViewById(R.id.tltleNameTv);
        tltleNameTv.setText(questionBanks.getKnContext().getTitle());
        TextView contextTv = view.findViewById(R.id.contextTv);
        contextTv.setText(questionBanks.getKnContext().getContext());
        //点击关闭popupWindow恢复透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on any dismissal, whether from an outside touch or another cause, so the
                // window alpha is always restored.
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(layoutParams);
            }
        });
    }
}
