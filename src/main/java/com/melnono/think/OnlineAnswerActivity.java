/*
 * Lets the user submit a question with an optional title and a required body, then confirms the
 * submission in a popup. onClick checks that the body is not empty before questionCommit posts the
 * userId, title, body and an image field as JSON. On success, openPopwindow shows a centred popup
 * and dims the activity until the popup is dismissed. The popup either returns to MainActivity and
 * closes this screen, or simply closes.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.utils.ToastUtil;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAnswerActivity extends Activity implements View.OnClickListener{
    private MMKV mmkv = MMKV.defaultMMKV(); // 获取默认实例

    private ImageView backImg;
    private EditText questionKeyEt, questionContextEt;
    private Button questionCommitBtn;
    private LinearLayout loadingLin;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_answer);
        //修改状态栏颜色
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        // 修改状态以高亮显示
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        //将此activity添加到管理
        AppManager.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        backImg = findViewById(R.id.backImg);
        backImg.setOnClickListener(this);

        questionKeyEt = findViewById(R.id.questionKeyEt);
        questionContextEt = findViewById(R.id.questionContextEt);
        questionCommitBtn = findViewById(R.id.questionCommitBtn);
        questionCommitBtn.setOnClickListener(this);

        loadingLin = findViewById(R.id.loadingLin);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backImg :
                finish();
                break;

            case R.id.questionCommitBtn :
                String questionKey = questionKeyEt.getText().toString().trim();
                String questionContext = questionContextEt.getText().toString().trim();
                // Both values are trimmed, so a body of only spaces counts as empty; the title is
                // never checked and may be sent empty.
                if (questionContext.isEmpty()){
                    ToastUtil.showToast(this, "请输入问题的内容");
                } else {
                    questionCommit(questionKey, questionContext);
                }
                break;
        }
    }

    private void questionCommit(String questionKey, String questionContext) {
        // The loading panel is hidden in both onError and onSuccess; only success goes on to the
        // popup.
        loadingLin.setVisibility(View.VISIBLE);
        JSONObject pamas = new JSONObject();
        try {
            // Falls back to "1" when no userId is stored.
            pamas.put("userId", mmkv.decodeString("userId", "1"));
            pamas.put("contextImage", "");
            pamas.put("contextText", questionContext);
            pamas.put("title", questionKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // json 请求主体
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), pamas.toString());
        EasyHttp.post(Url.createQuestion).requestBody(requestBody).execute(new CallBack<String>() {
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
            public void onSuccess(String s) {
                loadingLin.setVisibility(View.GONE);
                // The popup appears only after the server accepts the request, so a failed
                // submission leaves the form filled in for another try.
                openPopwindow(questionKey, questionContext);
            }
        });
    }

    /**
     * Builds, shows and wires the confirmation popup. Making it focusable, giving it a background
     * drawable and making it outside-touchable lets a tap outside close it. Every way of closing
     * it, whether a button or an outside tap, runs the dismiss listener that undoes the dimming.
     */
    private void openPopwindow(String questionKey, String questionContext) {
        // 获取弹出窗的布局
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_online_answer_shape, null);
        // 获取宽高
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;

        boolean isFOcusable = true;
        // Kept in a field so the button listeners below can dismiss it.
        popupWindow = new PopupWindow(view, width, height);
        // 获取焦点
        // 获取弹出窗的焦点。如果非requestFocus，则弹出窗的焦点会给其下面第一个全屏的Activity，就会导致还能操作弹出窗下面的内容
        // 那么点击弹出窗外部后无法让弹出窗消失。
        popupWindow.setFocusable(isFOcusable);
        // 设为有背景颜色，点击外部会退出弹出窗
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //点击外部消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // Dismissing first lets the dismiss listener restore the window alpha before MainActivity
        // starts and this activity finishes.
        view.findViewById(R.id.backMainBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                startActivity(new Intent(OnlineAnswerActivity.this, MainActivity.class));
                finish();
            }
        });
        // Closing here keeps the user on this screen, with the form as it was.
        view.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Lowering the activity window's alpha to 0.3 makes the screen behind the popup show
        // through faintly, drawing attention to the popup.
        params.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        //设置弹出窗的显示位置
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // The listener is attached right after showing, before the user can dismiss the popup; it
        // sets alpha back to 1 so the activity is fully opaque again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }
}
