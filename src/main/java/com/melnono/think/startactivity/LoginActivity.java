/*
 * Login screen that gates WeChat sign-in behind a terms checkbox and, on first run, behind a
 * consent panel. The panel's state lives in the default MMKV under "agreeServer". Agreeing writes
 * "1" and hides the panel on later launches. Refusing exits the app without storing anything, so
 * the panel shows again next time. With the box ticked, tapping the WeChat row sends an
 * authorization request through the SDK object held by MyApplication. A static reference to the
 * newest instance lets other code close this screen through finishA().
 */
package com.melnono.think.startactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.MyApplication;
import com.melnono.think.R;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mmkv.MMKV;

public class LoginActivity extends Activity implements View.OnClickListener {
    private LinearLayout userSureLin, mustLin;
    private CheckBox checkboxErr;
    private TextView userXYTv, userYSTv, weChatLoginTv, othetTv;
    private Button agreeBtn, refuseBtn;
    /**
     * Set in every onCreate, so it points at the newest LoginActivity and keeps that instance
     * referenced even after it finishes.
     */
    private static Context context;
    private MMKV mmkv = MMKV.defaultMMKV();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StyleSetting.setStatusBarColorNor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        context = this;
        initView();
    }

    /**
     * Precondition: onCreate must have run at least once in this process. Otherwise context is
     * null and the finish call throws NullPointerException.
     */
    public static void finishA() {
        Activity activity = (Activity) context;
        activity.finish();
    }

    private void initView() {
        userSureLin = findViewById(R.id.userSureLin);
        userSureLin.setOnClickListener(this);
        checkboxErr = findViewById(R.id.checkboxErr);
        userXYTv = findViewById(R.id.userXYTv);
        userXYTv.setOnClickListener(this);
        userYSTv = findViewById(R.id.userYSTv);
        userYSTv.setOnClickListener(this);
        weChatLoginTv = findViewById(R.id.weChatLoginTv);
        weChatLoginTv.setOnClickListener(this);

        mustLin = findViewById(R.id.mustLin);
        othetTv = findViewById(R.id.othetTv);
        agreeBtn = findViewById(R.id.agreeBtn);
        refuseBtn = findViewById(R.id.refuseBtn);
        // Only the exact string "1" counts as agreed. When the key is absent the default ""
        // applies, so the panel shows. setClickable makes the panel consume touches that land on
        // it.
        if (mmkv.getString("agreeServer", "").equals("1")) {
            mustLin.setVisibility(View.GONE);
        } else {
            mustLin.setVisibility(View.VISIBLE);
            mustLin.setClickable(true);
            mustLin.setEnabled(true);
            setText();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The whole row toggles the checkbox, so the user does not have to hit the small box
            // itself.
            case R.id.userSureLin:
                if (checkboxErr.isChecked()) {
                    checkboxErr.setChecked(false);
                } else {
                    checkboxErr.setChecked(true);
                }
                break;
            case R.id.userXYTv:
                intent = new Intent(LoginActivity.this, UserXYActivity.class);
                intent.putExtra("title", "用户协议");
                startActivity(intent);
                break;
            case R.id.userYSTv:
                intent = new Intent(LoginActivity.this, UserXYActivity.class);
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
                break;
            case R.id.weChatLoginTv:
                // Nothing is sent until the box is ticked; the toast is the only response.
                if (!checkboxErr.isChecked()) {
                    ToastUtil.showToast(LoginActivity.this, "请阅读用户协议和隐私政策");
                } else {
                    // "userUmConfig" is stored and MyApplication.um() is called before the install
                    // check, so both happen even when WeChat is not installed.
                    mmkv.encode("userUmConfig", true);
                    MyApplication.um();
                    if (MyApplication.getApi().isWXAppInstalled()) {
                        SendAuth.Req req = new SendAuth.Req();
                        // Requests the user-info scope of WeChat's OAuth rather than the base
                        // scope.
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo_test";
                        MyApplication.getApi().sendReq(req);
                    } else {
                        ToastUtil.showToast(LoginActivity.this, "请先安装微信客户端");
                    }
                }
                break;
        }
    }

    /**
     * Builds the consent text with two tappable links. Both open UserXYActivity and differ only in
     * the "title" extra, which matches what the plain userXYTv and userYSTv rows send.
     */
    private void setText() {
        SpannableStringBuilder spanString = new SpannableStringBuilder("       您可阅读");
        SpannableString agreementString = new SpannableString("《用户协议》");
        agreementString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(LoginActivity.this, UserXYActivity.class).putExtra("title", "用户协议"));
            }
        }, 0, agreementString.length(), 0);
        // Layered over the ClickableSpan to set the link colour and drop the underline the link
        // would otherwise draw.
        agreementString.setSpan(new NoUnderlineSpan(), 0, agreementString.length(), 0);//去掉下划线
        spanString.append(agreementString);
        spanString.append("和");
        SpannableString privacyString = new SpannableString("《隐私政策》");
        privacyString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(LoginActivity.this, UserXYActivity.class).putExtra("title", "隐私政策"));
            }
        }, 0, privacyString.length(), 0);
        privacyString.setSpan(new NoUnderlineSpan(), 0, privacyString.length(), 10);//去掉下划线
        spanString.append(privacyString);
        spanString.append(new SpannableString("了解详细信息。如果您同意,请点击下方按钮开始接受我们的服务。"));
        othetTv.setText(spanString);
        // Without LinkMovementMethod the ClickableSpans are drawn but taps on them are ignored.
        othetTv.setMovementMethod(LinkMovementMethod.getInstance());
        //设置高亮背景透明
        othetTv.setHighlightColor(Color.parseColor("#00000000"));
        // These button listeners are attached only on the path that shows the panel; when consent
        // is already stored they are never set.
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mustLin.setVisibility(View.GONE);
                mmkv.encode("agreeServer", "1");
            }
        });
        refuseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mustLin.setVisibility(View.GONE);
                // The panel is hidden before the exit call, so nothing of it stays on screen while
                // the app closes.
                AppManager.getInstance().appExit();
            }
        });
    }

    /**
     * Although it extends UnderlineSpan, it turns the underline off and applies a fixed link
     * colour. Only the draw state is changed.
     */
    public class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setColor(Color.parseColor("#763EE7"));
            tp.setUnderlineText(false);       //设置是否有下划线
        }
    }
}
