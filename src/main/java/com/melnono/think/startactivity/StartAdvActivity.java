/*
 * Splash advertisement shown before the login or main screen. It takes a list of TypeId items from
 * the "data" extra and uses only the first. An empty picture skips straight ahead; otherwise the
 * image is shown and a countdown runs for its residence time. A java.util.Timer ticks once a
 * second off the main thread and posts message 1 to a main-thread Handler, which updates the skip
 * label and navigates when time is up. The destination is LoginActivity when no user id is stored,
 * else MainActivity. A non-empty stored token is handed to initHttp first.
 */
package com.melnono.think.startactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnono.think.MainActivity;
import com.melnono.think.MyApplication;
import com.melnono.think.R;
import com.melnono.think.entity.TypeId;
import com.melnono.think.utils.StyleSetting;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StartAdvActivity extends Activity {
    private List<TypeId> typeIdList = new ArrayList<>();
    private ImageView imageView;
    private TextView timeTv;
    private CountDownTimer countDownTimer;
    private Timer timer;
    /**
     * Display time in milliseconds, replaced by the ad's residence time. jTime counts elapsed
     * ticks in the same unit.
     */
    private long Alltime = 2000;
    private long jTime = 0;
    private MMKV mmkv = MMKV.defaultMMKV();
    private String userid = "";
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_adv);
        StyleSetting.setStatusBarColorNor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        imageView = findViewById(R.id.imageView);
        timeTv = findViewById(R.id.timeTv);
        userid = mmkv.decodeString("userId", "");
        token = mmkv.decodeString("token", "");
        if (!token.isEmpty()) {
            MyApplication.getInstance().initHttp(token);
        }
        // Precondition: the extra must hold at least one item, since advSet reads index 0.
        typeIdList = (List<TypeId>) getIntent().getSerializableExtra("data");
        advSet();
        timeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                }
                // Cancelling the timer and dropping queued ticks keeps the handler from starting a
                // second navigation after this one.
                handler.removeMessages(1);
                if (userid.isEmpty()) {
                    startActivity(new Intent(StartAdvActivity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(StartAdvActivity.this, MainActivity.class));
                }
                finish();
            }
        });
    }

    private void advSet() {
        String pic = typeIdList.get(0).getPic();
        // On the empty-picture path no timer starts, so Alltime and the skip label are never used.
        if (pic.isEmpty()) {
            finish();
            if (userid.isEmpty()) {
                startActivity(new Intent(StartAdvActivity.this, LoginActivity.class));
            } else {
                startActivity(new Intent(StartAdvActivity.this, MainActivity.class));
            }
        } else {
            Glide.with(this).load(pic).into(imageView);
            // Must parse as a long, otherwise a NumberFormatException ends onCreate.
            Alltime = Long.parseLong(typeIdList.get(0).getResidenceTime());
            timerTask();
        }
    }

    private void timerTask() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = handler.obtainMessage(1);
                handler.sendMessage(message);
            }
        };
        // The first tick fires at once, then one fires every 1000 ms.
        timer.schedule(task, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        handler.removeMessages(1);
    }

    /**
     * Created during construction on the main thread, so it runs on the main looper and may touch
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Worked example with Alltime 3000: ticks at 0, 1 and 2 seconds show 3, 2 and 1,
                // and the third tick brings jTime to 3000 and navigates. Integer division floors
                // the label, so 2500 shows 2, 1 and then 0.
                timeTv.setText("跳过 " + (Alltime - jTime) / 1000);
                jTime = jTime + 1000;
                if (jTime >= Alltime) {
                    timer.cancel();
                    finish();
                    if (userid.isEmpty()) {
                        startActivity(new Intent(StartAdvActivity.this, LoginActivity.class));
                    } else {
                        startActivity(new Intent(StartAdvActivity.this, MainActivity.class));
                    }
                }
            }
        }
    };
}
