package com.melnono.think;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnono.think.http.Url;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import backend.BackendServer;

/**
 * Starts the backend replacement of stubs/server on the address that Url.AllUrl reads (the
 * think.backend property that surefire sets), and lets the app's answers arrive on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        if (server == null) {
            String url = System.getProperty("think.backend");
            server = BackendServer.start(Integer.parseInt(url.replaceAll(".*:(\\d+)/?$", "$1")));
        }
    }

    /** Runs the main looper until the condition holds (the server's answers come on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the step while the app's requests to these Url fields can't reach the server (a closed port). */
    protected static void unreachable(Runnable step, String... urls) {
        Map<String, String> kept = new HashMap<>();
        for (String url : urls) {
            kept.put(url, ReflectionHelpers.getStaticField(Url.class, url));
            ReflectionHelpers.setStaticField(Url.class, url, "http://127.0.0.1:1/");
        }
        try {
            step.run();
        } finally {
            kept.forEach((url, value) -> ReflectionHelpers.setStaticField(Url.class, url, value));
        }
    }

    /** Waits for the activity to start another one, and starts that one as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        org.junit.Assert.assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Every text the view tree shows. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Asks the backend replacement directly, as the app would: the "data" of its answer. */
    protected static Object post(String path, String json) {
        Request request = new Request.Builder().url(System.getProperty("think.backend") + "dev-api/api/v1/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try {
            return JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string()).get("data");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A new user signed in through WeChat and a bound phone, kept in MMKV as the app keeps it; returns its id. */
    protected static String newUser() {
        JSONObject wx = (JSONObject) post("user/weChatLogin", JSON.toJSONString(java.util.Map.of("code", UUID.randomUUID().toString())));
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        post("base/verificationCode", "{\"userPhone\":\"" + phone + "\"}");
        JSONObject user = (JSONObject) post("user/bindweChatPhone", new JSONObject().fluentPut("code", server.lastCode(phone))
                .fluentPut("openid", wx.getString("openid")).fluentPut("nickname", wx.getString("nickname"))
                .fluentPut("headimgurl", wx.getString("photo")).fluentPut("userPhone", phone).toJSONString());
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.encode("userId", user.getString("id"));
        mmkv.encode("token", user.getString("token"));
        mmkv.encode("regionId", "1");
        mmkv.encode("subjectId", "1");
        mmkv.encode("subjectName", "护理学");
        return user.getString("id");
    }
}
