/*
 * Robolectric tests for startup and sign-in. The splash screen leads to the ad page, and a
 * countdown or skip then opens login or main depending on whether a user exists. Other tests cover
 * the agreement dialog and its checkbox, WeChat sign-in into phone binding, the verification code,
 * profile setup, and how JsonStatusUtils reads status codes. The app and the tests share state
 * through the default MMKV store, mainly the keys userinfo, userId, token, subjectId and
 * subjectName. keepUserinfo(...) fakes the stored sign-in answer so that the later screens can be
 * started directly.
 */
package com.melnono.think;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnono.think.entity.Examination;
import com.melnono.think.entity.UserInfo;
import com.melnono.think.startactivity.LoginActivity;
import com.melnono.think.startactivity.StartAdvActivity;
import com.melnono.think.startactivity.StartPageActivity;
import com.melnono.think.startactivity.UserXYActivity;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.wxapi.WXEntryActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

public class LoginFlowTest extends AppTestBase {
    /**
     * This is the same default MMKV store the app reads and writes.
     */
    private final MMKV mmkv = MMKV.defaultMMKV();

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static JSONObject userInfo(String id) {
        return (JSONObject) post("user/userInfo", "{\"userId\":\"" + id + "\"}");
    }

    /** Keeps a sign-in answer under "userinfo" as WXEntryActivity does. */
    private JSONObject keepUserinfo(JSONObject data) {
        // The data is wrapped as {code:200, data} and returned, so callers can keep the stored
        // object and use it in one step.
        mmkv.encode("userinfo", new JSONObject().fluentPut("code", 200).fluentPut("data", data).toJSONString());
        return data;
    }

    private static StartAdvActivity adPage() {
        // The splash screen starts the ad page and finishes itself; adPage() returns once the
        // countdown shows 3, 2 or 1.
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        StartAdvActivity ad = next(start, StartAdvActivity.class);
        assertTrue(start.isFinishing());
        TextView time = ad.findViewById(R.id.timeTv);
        waitFor(() -> time.getText().toString().matches("跳过 [123]"));
        return ad;
    }

    @Test
    public void splashShowsAdThenLoginOrMain() {
        StartAdvActivity ad = adPage();
        TextView time = ad.findViewById(R.id.timeTv);
        // With no user stored, the countdown ends on "跳过 1" and opens login without showing a
        // further value.
        waitFor(() -> time.getText().toString().equals("跳过 1"));
        next(ad, LoginActivity.class);
        assertTrue(ad.isFinishing());
        assertEquals("跳过 1", time.getText().toString());

        // Once a user exists, tapping the countdown skips straight to main.
        newUser();
        ad = adPage();
        ad.findViewById(R.id.timeTv).performClick();
        next(ad, MainActivity.class);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void splashFailureOpensLoginOrMain() {
        // With startFigure unreachable, the splash screen still opens login, and after newUser it
        // opens main.
        unreachable(() -> {
            next(Robolectric.buildActivity(StartPageActivity.class).setup().get(), LoginActivity.class);
            newUser();
            next(Robolectric.buildActivity(StartPageActivity.class).setup().get(), MainActivity.class);
        }, "startFigure");
    }

    @Test
    public void adPageLeftWithBackOpensNothing() throws InterruptedException {
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        // A one-element array lets the lambda hand back the intent it caught.
        android.content.Intent[] ad = new android.content.Intent[1];
        waitFor(() -> (ad[0] = shadowOf(start).getNextStartedActivity()) != null);
        ActivityController<StartAdvActivity> controller = Robolectric.buildActivity(StartAdvActivity.class, ad[0]).setup();
        controller.get().onBackPressed();
        // After back and a full teardown, the test sleeps 4 s, longer than a 3-second countdown,
        // then drains the main looper; nothing may start after the page has been left.
        controller.pause().stop().destroy();
        Thread.sleep(4000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void loginAgreementPagesAndCheckbox() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(texts(login.findViewById(R.id.mustLin)).contains("用户协议和隐私政策"));
        // Refusing the agreement hides the dialog and kills the process.
        login.findViewById(R.id.refuseBtn).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.mustLin).getVisibility());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // A refusal is not remembered, so the next login screen shows the dialog again.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.mustLin).getVisibility());
        login.findViewById(R.id.agreeBtn).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.mustLin).getVisibility());
        // Agreeing hides the dialog, but the WeChat button also needs the userSureLin checkbox, so
        // the login is refused.
        login.findViewById(R.id.weChatLoginTv).performClick();
        assertEquals("请阅读用户协议和隐私政策", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        int[] links = {R.id.userXYTv, R.id.userYSTv};
        String[] titles = {"用户协议", "隐私政策"}, pages = {"userxy", "userys"};
        // Each link opens UserXYActivity with its title and loads the matching local asset page.
        for (int i = 0; i < 2; i++) {
            login.findViewById(links[i]).performClick();
            UserXYActivity xy = next(login, UserXYActivity.class);
            assertEquals(titles[i], ((TextView) xy.findViewById(R.id.titleTv)).getText().toString());
            assertEquals("file:///android_asset/" + pages[i] + ".html", shadowOf((android.webkit.WebView) xy.findViewById(R.id.webView)).getLastLoadedUrl());
        }

        // An earlier agreement is remembered, so a new login screen no longer shows the dialog.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.mustLin).getVisibility());
    }

    @Test
    public void weChatSignInKeepsUserinfoAndOpensPhoneBinding() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.agreeBtn).performClick();
        // Ticking userSureLin lets WeChat sign-in run; its entry activity opens phone binding, and
        // both earlier screens finish.
        login.findViewById(R.id.userSureLin).performClick();
        login.findViewById(R.id.weChatLoginTv).performClick();
        WXEntryActivity wx = next(login, WXEntryActivity.class);
        next(wx, PhoneBindingActivity.class);
        assertTrue(login.isFinishing() && wx.isFinishing());
        JSONObject data = JSON.parseObject(mmkv.decodeString("userinfo")).getJSONObject("data");
        assertTrue(data.getString("openid").startsWith("o"));
        // The openid kept under userinfo matches the server's record for the same user id.
        assertEquals(data.getString("openid"), userInfo(data.getString("id")).getString("openid"));
    }

    @Test
    public void phoneBindingStoresUserAndOpensProfile() {
        // A random code signs in a fresh WeChat user, whose answer is stored as userinfo.
        JSONObject wx = keepUserinfo((JSONObject) post("user/weChatLogin", "{\"code\":\"" + UUID.randomUUID() + "\"}"));
        PhoneBindingActivity binding = Robolectric.buildActivity(PhoneBindingActivity.class).setup().get();
        // 10000000 plus up to 89999998 always gives eight digits, so the number is 11 digits
        // starting with 137.
        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        ((EditText) binding.findViewById(R.id.phoneNumberEt)).setText(phone);
        binding.findViewById(R.id.verificationCodeTv).performClick();
        waitFor(() -> server.lastCode(phone) != null);
        // After sending, the button turns into a countdown ending with "S后重新发送".
        assertTrue(((TextView) binding.findViewById(R.id.verificationCodeTv)).getText().toString().endsWith("S后重新发送"));
        ((EditText) binding.findViewById(R.id.phoneCodeTv)).setText(server.lastCode(phone));
        binding.findViewById(R.id.nextTv).performClick();
        next(binding, UserInfomationActivity.class);
        // Binding stores the WeChat user's id under userId and the server's token under token.
        JSONObject user = userInfo(mmkv.decodeString("userId"));
        assertEquals(wx.getString("id"), user.getString("id"));
        assertEquals(phone, user.getString("userPhone"));
        assertEquals(user.getString("token"), mmkv.decodeString("token"));
    }

    @Test
    public void profileSetupSavesProfileAndOpensMain() {
        String id = newUser();
        keepUserinfo(userInfo(id).fluentRemove("photo")); // a sign-in answer without a photo
        // A blank subjectId leaves no test category chosen, so the first start is refused.
        mmkv.encode("subjectId", "");
        Activity profile = Robolectric.buildActivity(UserInfomationActivity.class).setup().get();
        Spinner occupation = profile.findViewById(R.id.occupationSpinner), grade = profile.findViewById(R.id.gradeSpinner),
                work = profile.findViewById(R.id.workSpinner), education = profile.findViewById(R.id.educationSpinner);
        android.widget.GridView grid = profile.findViewById(R.id.examinationGridView);
        waitFor(() -> grid.getAdapter() != null && occupation.getAdapter() != null && grade.getAdapter() != null
                && profile.<Spinner>findViewById(R.id.majorSpinner).getAdapter() != null);
        profile.findViewById(R.id.startTv).performClick();
        assertEquals("请选择备考类别", toast());
        assertEquals("药学", ((Examination) grid.getItemAtPosition(1)).getName());
        // Grid position 1 is 药学; choosing it stores subjectName at once and later saves subjectId
        // "2".
        grid.performItemClick(null, 1, 1);
        assertEquals("药学", mmkv.decodeString("subjectName"));
        occupation.setSelection(2);
        grade.setSelection(2);
        work.setSelection(3);
        education.setSelection(3);
        // otherLin, which holds the work-unit field, must be visible before text is entered.
        waitFor(() -> profile.findViewById(R.id.otherLin).getVisibility() == View.VISIBLE);
        ((EditText) profile.findViewById(R.id.workUnitsEt)).setText("市第二医院");
        profile.findViewById(R.id.startTv).performClick();
        next(profile, MainActivity.class);
        waitFor(() -> "2".equals(userInfo(id).getString("subjectId")));
        String[] keys = {"professionalId", "gradeId", "workYear", "education", "workUnits"};
        // Spinner positions 2, 2, 3 and 3 are saved as professionalId 2, gradeId 2, workYear
        // "5~10年" and education "本科".
        assertEquals("[2, 2, 5~10年, 本科, 市第二医院]", java.util.Arrays.stream(keys).map(userInfo(id)::getString).collect(java.util.stream.Collectors.toList()).toString());
    }

    @Test
    public void jsonStatusCodes() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // Codes 200 and 0 both count as success for a single object; 400 gives null and toasts
        // msg; text that is not JSON, or empty, gives null.
        assertEquals("5", JsonStatusUtils.string2Obj("{\"code\":200,\"data\":{\"id\":\"5\"}}", UserInfo.class, c).getId());
        assertEquals("6", JsonStatusUtils.string2Obj("{\"code\":0,\"data\":{\"id\":\"6\"}}", UserInfo.class, c).getId());
        assertNull(JsonStatusUtils.string2Obj("{\"code\":400,\"msg\":\"验证码错误\",\"data\":{\"id\":\"7\"}}", UserInfo.class, c));
        assertEquals("验证码错误", toast());
        assertNull(JsonStatusUtils.string2Obj("not json", UserInfo.class, c));
        assertNull(JsonStatusUtils.string2Obj("", UserInfo.class, c));

        String list = "{\"code\":%d,\"msg\":\"出错了%d\",\"data\":[{\"id\":\"1\",\"name\":\"护理学\"}]}";
        // For lists, 200 parses the data; 100 and 1001 give null; 500 and 0 give an empty list and
        // toast msg; a bare code 100 or an empty string gives an empty list.
        assertEquals("护理学", JsonStatusUtils.string2List(String.format(list, 200, 200), c, Examination.class).get(0).getName());
        assertNull(JsonStatusUtils.string2List(String.format(list, 100, 100), c, Examination.class));
        assertNull(JsonStatusUtils.string2List(String.format(list, 1001, 1001), c, Examination.class));
        assertTrue(JsonStatusUtils.string2List(String.format(list, 500, 500), c, Examination.class).isEmpty());
        assertEquals("出错了500", toast());
        assertTrue(JsonStatusUtils.string2List(String.format(list, 0, 0), c, Examination.class).isEmpty());
        assertEquals("出错了0", toast());
        assertTrue(JsonStatusUtils.string2List("{\"code\":100}", c, Examination.class).isEmpty());
        assertTrue(JsonStatusUtils.string2List("", c, Examination.class).isEmpty());
    }

    @Test
    public void phoneBindingRefusesBadNumbersAndShortCodes() {
        PhoneBindingActivity binding = Robolectric.buildActivity(PhoneBindingActivity.class).setup().get();
        EditText phone = binding.findViewById(R.id.phoneNumberEt), code = binding.findViewById(R.id.phoneCodeTv);
        TextView send = binding.findViewById(R.id.verificationCodeTv);
        // Each case holds the phone text, the code text and the toast expected from the next
        // button.
        String[][] cases = {{"", "123456", "请输入手机号码"}, {"12345678901", "123456", "请输入有效的手机号码"},
                {"13712345678", "", "请输入验证码"}, {"13712345678", "12345", "请输入完整的验证码"}};
        for (String[] c : cases) {
            phone.setText(c[0]);
            code.setText(c[1]);
            binding.findViewById(R.id.nextTv).performClick();
            assertEquals(c[2], toast());
            // Cases with a six-digit code also press send; the bad or missing phone gives the same
            // toast, the label stays "获取验证码", and the server issues no code.
            if (c[1].length() == 6) {
                send.performClick();
                assertEquals(c[2], toast());
                assertEquals("获取验证码", send.getText().toString());
                assertNull(server.lastCode(c[0]));
            }
        }
        // After the looper is drained, no screen may have started and no userId may be stored.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(binding).getNextStartedActivity());
        assertNull(mmkv.decodeString("userId"));
    }
}
