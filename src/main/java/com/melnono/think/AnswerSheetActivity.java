/*
 * Fetches one paper's answer sheet from the server, shows it as a grid, and reports the user's
 * choice back to the launching screen as a result. onCreate wires the views and hands
 * answerSheetList to the adapter before getAnswerSheet posts the request. The success callback
 * appends into that same list and refreshes the grid. A tapped cell returns its grid index, while
 * the commit button, shown only for type "0", opens the completion screen with every extra of this
 * Intent and returns 1000.
 */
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

/**
 * 答题卡, 从服务器加载. type "0" (做题) 显示已答/未答并可交卷, type "1" (解析) 显示对错。
 * 返回 int "position": 点中的题号, 1000 = 交卷 (QuestionListActivity 随即关闭)。
 */
public class AnswerSheetActivity extends Activity implements View.OnClickListener {

    /**
     * The adapter and the request callback share this list, so it must be filled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<AnswerSheet> answerSheetList = new ArrayList<>();
    private AnswerSheetAdapter answerSheetAdapter;
    private MMKV mmkv = MMKV.defaultMMKV();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_sheet);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        AppManager.getInstance().addActivity(this);

        String type = getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.titleTv)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.backImg).setOnClickListener(this);
        TextView commitTv = findViewById(R.id.commitTv);
        commitTv.setOnClickListener(this);
        // The "type" extra must be present; "0" shows the commit button and any other value, such
        // as "1", hides it.
        commitTv.setVisibility(type.equals("0") ? View.VISIBLE : View.GONE);
        GridView answerGridView = findViewById(R.id.answerGridView);
        answerSheetAdapter = new AnswerSheetAdapter(this, answerSheetList);
        answerGridView.setAdapter(answerSheetAdapter);
        answerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid index goes back unchanged, so tapping the third cell returns 2.
                back(i);
            }
        });
        // The adapter is set before the request starts, because its callback fills it.
        getAnswerSheet(type);
    }

    //答题卡: 服务器记下的已答/未答 (type "0") 或对错 (type "1")
    private void getAnswerSheet(String type) {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null, so a missing Intent
            // extra is left out of the body rather than sent as null.
            json.put("outlineId", getIntent().getStringExtra("outlineId"));
            json.put("paperTypeId", getIntent().getStringExtra("paperTypeId"));
            json.put("paperId", getIntent().getStringExtra("paperId"));
            json.put("type", type);
            // Without a stored userId the request goes out as user "1".
            json.put("userId", mmkv.decodeString("userId","1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType JSON = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(JSON, json.toString());
        EasyHttp.post(Url.answerSheet).requestBody(requestBody).execute(new CallBack<String>() {
            @Override
            public void onSuccess(String s) {
                List<AnswerSheet> list = JsonStatusUtils.string2List(s,AnswerSheetActivity.this,AnswerSheet.class);
                // A null parse result adds nothing, and onError is empty too, so a failed request
                // leaves the grid blank without any message.
                if (list != null) {
                    answerSheetList.addAll(list);
                    answerSheetAdapter.notifyDataSetChanged();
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

    private void back(int position) {
        // The result is set before finish, so the caller gets "position" together with RESULT_OK.
        setResult(RESULT_OK, new Intent().putExtra("position", position));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImg:
                // Finishing without setResult gives the caller RESULT_CANCELED and no "position".
                finish();
                break;
            case R.id.commitTv:
                // 交卷: 结果页带着本卡的 title, paperTypeId, paperId, outlineId, allList 提交本卷
                // (practiceEnd OUTLINE), 做题页收到 1000 后关闭
                startActivity(new Intent(AnswerSheetActivity.this,EveryDayQuestionCompleteActivity.class).putExtras(getIntent()));
                // The completion screen is started before back(1000) finishes this activity, so
                // the launch comes from a still-running activity.
                back(1000);
                break;
        }
    }
}
