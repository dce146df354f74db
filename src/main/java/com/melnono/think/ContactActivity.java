/*
 * Lists the questions the user has asked, opens the conversation of a tapped question and sends
 * text replies into it. All three server calls go through post, which picks the body fields and
 * the success handling by comparing the URL with the three Url constants. A tap stores the
 * question's id in questionId, which the reply-list and reply calls both send, so it must be set
 * before either runs. After a reply succeeds, the input is cleared and the conversation is
 * reloaded, so the new message appears from the server's copy.
 */
package com.melnono.think;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.melnono.think.adapter.RecordListAdapter;
import com.melnono.think.adapter.ReplyListAdapter;
import com.melnono.think.entity.RecordList;
import com.melnono.think.entity.ReplyList;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.utils.ToastUtil;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系我们: 我的提问列表, 点一条看它的回复并可继续回复。
 */
public class ContactActivity extends Activity implements View.OnClickListener {
    private MMKV mmkv = MMKV.defaultMMKV();

    private ListView recordListView, replyListView;
    private View replyLin;
    private EditText replyEt;
    /**
     * This stays null until the first list arrives. The record list has no adapter before then, so
     * no tap can index into a null list.
     */
    private List<RecordList> records;
    private String questionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        AppManager.getInstance().addActivity(this);

        findViewById(R.id.backImg).setOnClickListener(this);
        findViewById(R.id.replySendBtn).setOnClickListener(this);
        replyLin = findViewById(R.id.replyLin);
        replyEt = findViewById(R.id.replyEt);
        replyListView = findViewById(R.id.replyListView);
        recordListView = findViewById(R.id.recordListView);
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tap index maps straight into records because the adapter is built on that
                // same list.
                questionId = records.get(i).getId();
                replyLin.setVisibility(View.VISIBLE);
                post(Url.questionReplyList, "");
            }
        });
        post(Url.questionRecordList, "");
    }

    /**
     * 三个接口共用: 提问列表只带 userId, 回复列表和回复再带 questionId, 回复带上内容 (文字, contextType "1")。
     */
    private void post(final String url, String context) {
        JSONObject pamas = new JSONObject();
        try {
            pamas.put("userId", mmkv.decodeString("userId", "1"));
            // If questionId is still null, put drops the key, so the body carries only userId and
            // any reply fields.
            if (!url.equals(Url.questionRecordList)) {
                pamas.put("questionId", questionId);
            }
            if (url.equals(Url.replyQuestion)) {
                pamas.put("contextType", "1");
                pamas.put("context", context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), pamas.toString());
        EasyHttp.post(url).requestBody(requestBody).execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(ApiException e) {
                // The same toast covers failures of all three calls, including a failed reply,
                // whose text then stays in the input.
                ToastUtil.showToast(ContactActivity.this, "网络请求失败");
            }

            @Override
            public void onSuccess(String s) {
                if (url.equals(Url.questionRecordList)) {
                    records = JsonStatusUtils.string2List(s, ContactActivity.this, RecordList.class);
                    if (records != null) {
                        // Each successful load builds a new adapter over the new list, which is
                        // also the list records now points to for tap lookups.
                        recordListView.setAdapter(new RecordListAdapter(ContactActivity.this, records));
                    }
                } else if (url.equals(Url.questionReplyList)) {
                    List<ReplyList> replyList = JsonStatusUtils.string2List(s, ContactActivity.this, ReplyList.class);
                    if (replyList != null) {
                        // The adapter also gets the current userId, read with the same "1"
                        // fallback as the request.
                        replyListView.setAdapter(new ReplyListAdapter(ContactActivity.this, replyList, mmkv.decodeString("userId", "1")));
                    }
                } else {
                    replyEt.setText("");
                    post(Url.questionReplyList, "");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImg:
                finish();
                break;
            case R.id.replySendBtn:
                // Trimming makes a whitespace-only entry such as "  " count as empty, so it shows
                // the prompt instead of sending a request.
                String context = replyEt.getText().toString().trim();
                if (context.isEmpty()) {
                    ToastUtil.showToast(this, "请输入回复内容");
                } else {
                    post(Url.replyQuestion, context);
                }
                break;
        }
    }
}
