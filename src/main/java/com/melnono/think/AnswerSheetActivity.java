package com.melnono.think;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.melnono.think.adapter.AnswerSheetAdapter;
import com.melnono.think.entity.AnswerSheet;
import com.melnono.think.entity.QuestionBanksList;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.StyleSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡. type "0" (做题) 显示已答/未答并可交卷, type "1" (解析) 显示对错。
 * 返回 int "position": 点中的题号, 1000 = 交卷 (QuestionListActivity 随即关闭)。
 */
public class AnswerSheetActivity extends Activity implements View.OnClickListener {

    private List<AnswerSheet> answerSheetList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_sheet);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        AppManager.getInstance().addActivity(this);

        String type = getIntent().getStringExtra("type");
        // 用已加载的题目生成答题卡: 本次选过或服务器记为已答的算已答, 对错取服务器的判定
        for (QuestionBanksList question : (List<QuestionBanksList>) getIntent().getSerializableExtra("allList")) {
            QuestionBanksList.AdailyQuestionBankVo vo = question.getAdailyQuestionBankVo();
            AnswerSheet answerSheet = new AnswerSheet();
            answerSheet.setType(type);
            answerSheet.setQuestionBankId(question.getId());
            answerSheet.setIsAnswer(!question.getSelectAnswer().isEmpty() || (vo != null && vo.getIsAnswer().equals("yes")) ? "yes" : "no");
            answerSheet.setIsCorrect(vo == null ? "" : vo.getIsCorrect());
            answerSheetList.add(answerSheet);
        }

        ((TextView) findViewById(R.id.titleTv)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.backImg).setOnClickListener(this);
        TextView commitTv = findViewById(R.id.commitTv);
        commitTv.setOnClickListener(this);
        commitTv.setVisibility(type.equals("0") ? View.VISIBLE : View.GONE);
        GridView answerGridView = findViewById(R.id.answerGridView);
        answerGridView.setAdapter(new AnswerSheetAdapter(this, answerSheetList));
        answerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                back(i);
            }
        });
    }

    private void back(int position) {
        setResult(RESULT_OK, new Intent().putExtra("position", position));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImg:
                finish();
                break;
            case R.id.commitTv:
                // 交卷: 做题页收到 1000 后关闭
                back(1000);
                break;
        }
    }
}
