/*
 * Shows a bottom popup where the user types a correction, then sends it as a JSON POST to
 * Url.createQuestion through EasyHttp. Empty input is rejected with a toast before any request is
 * made. The popup closes only when the request succeeds. The context must be an Activity, because
 * its decor view anchors the popup.
 */
package com.melnono.think.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melnono.think.R;
import com.melnono.think.http.Url;
import com.melnono.think.utils.ToastUtil;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试题纠错弹窗: 写下的内容按在线提问 (createQuestion) 提交, 会出现在"我的提问"里。
 */
public class CorrectionPopWindow {

    public void openPopWindow(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_correction, null);
        // The popup is as wide as the screen and as tall as its content.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // The background drawable, together with setOutsideTouchable, lets a tap outside dismiss
        // the popup. setFocusable lets the EditText take keyboard input.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Casting context to Activity throws ClassCastException for any other kind of Context.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        final EditText correctionEt = view.findViewById(R.id.correctionEt);
        view.findViewById(R.id.correctionCommitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String correction = correctionEt.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty and
                // sends nothing.
                if (correction.isEmpty()) {
                    ToastUtil.showToast(context, "请输入纠错内容");
                    return;
                }
                // 与 OnlineAnswerActivity 提问的请求体相同
                JSONObject pamas = new JSONObject();
                try {
                    // The userId comes from MMKV, with "1" used when none is stored.
                    pamas.put("userId", MMKV.defaultMMKV().decodeString("userId", "1"));
                    pamas.put("contextImage", "");
                    pamas.put("contextText", correction);
                    pamas.put("title", "试题纠错");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), pamas.toString());
                EasyHttp.post(Url.createQuestion).requestBody(requestBody).execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(ApiException e) {
                        // On failure the popup stays open and keeps the text, so the user can
                        // press commit again.
                        ToastUtil.showToast(context, "提交失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        ToastUtil.showToast(context, "提交成功");
                        popupWindow.dismiss();
                    }
                });
            }
        });
    }
}
