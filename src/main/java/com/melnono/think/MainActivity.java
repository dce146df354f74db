/*
 * Hosts a three-page home screen in which a ViewPager shows the question bank, book and user
 * fragments and the bottom tab rows switch pages. Each page change restyles the tabs through
 * clearViewStyle plus the selected tab's highlight. When the everyDayMessage flag in MMKV is true,
 * getPopup posts the user and subject to the server and fills a daily overlay with the exam
 * countdown, the day's target, a progress bar and participant avatars. Tapping the overlay closes
 * it, and its button opens the daily question screen. The back key ends all activities through
 * AppManager.
 */
package com.melnono.think;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.melnono.think.adapter.TabFragmentPagerAdapter;
import com.melnono.think.entity.EveryDayPop;
import com.melnono.think.fragment.BookFragment;
import com.melnono.think.fragment.QuestionBank;
import com.melnono.think.fragment.UserFragment;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.DisplayUtil;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.view.CircleImageView;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Pager holding the three tab fragments; page index 0, 1, 2 matches the order they are added
     * in initData.
     */
    private ViewPager myViewPager;
    //题库
    private LinearLayout lightLin;
    private ImageView lightImg;
    private TextView lightText;

    //书
    private LinearLayout bookLin;
    private ImageView bookImg;
    private TextView bookText;

    //个人
    private LinearLayout userLin;
    private ImageView userImg;
    private TextView userText;

    //数据
    private List<Fragment> list;
    private TabFragmentPagerAdapter adapter;

    private MMKV mmkv = MMKV.defaultMMKV();
    /**
     * Daily overlay: made visible only after a successful popup request, and hidden again by
     * either tap in onClick.
     */
    private LinearLayout everyDayLin;
    private TextView remainingDayTv, remainingYearTv, dayTargetTv, remainingQuestionTv, recipientsNumsTv;
    private TextView everyDayTv;
    private ProgressBar progress;
    /**
     * imageLin receives one avatar view per entry at runtime; dayLin is the countdown row, hidden
     * when the day count is negative.
     */
    private LinearLayout imageLin, dayLin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StyleSetting.setStatusBarColorNor(this, Color.parseColor("#FFF5F5F5"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);


        // Views are bound first, then pages attached, then listeners. Because the page-change
        // listener is added after setCurrentItem(0), the first page never passes through
        // onPageSelected and the first tab keeps the look its layout gives it.
        initView();

        initData();

        onViewClicks();

        // The flag defaults to true, so the popup is requested unless false has been stored under
        // everyDayMessage.
        if (mmkv.decodeBool("everyDayMessage", true)) {
            getPopup();
        }

        // With three pages a limit of 3 covers every other page, so all fragments stay alive
        // instead of being rebuilt when the user switches tabs.
        myViewPager.setOffscreenPageLimit(3);
    }

    /**
     * Posts the stored subjectId and userId as a JSON body to the popup endpoint; the overlay is
     * only filled and shown from onSuccess.
     */
    private void getPopup() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("subjectId", mmkv.decodeString("subjectId", ""));
            jsonObject.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        EasyHttp.post(Url.getPopup)
                .requestBody(body)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    // A failed request does nothing, so the overlay is not shown.
                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        // Null means the response did not parse into EveryDayPop; then nothing is
                        // shown.
                        EveryDayPop everyDayPop = JsonStatusUtils.string2Obj(result, EveryDayPop.class, MainActivity.this);
                        if (everyDayPop != null) {
                            everyDayLin.setVisibility(View.VISIBLE);
                            // The day count must be an integer string: "-3" hides the countdown
                            // row, while "12" shows it with the exam date and 12.
                            int days = Integer.parseInt(everyDayPop.getDays());
                            if (days < 0) {
                                dayLin.setVisibility(View.GONE);
                            } else {
                                dayLin.setVisibility(View.VISIBLE);
                                remainingYearTv.setText("距离" + everyDayPop.getTestTime() + "考试，还有");
                                remainingDayTv.setText(everyDayPop.getDays());
                            }
                            // The target is parsed once and used both in the goal text and as the
                            // bar's maximum.
                            int target = Integer.parseInt(everyDayPop.getTargetTopicNumber());
                            dayTargetTv.setText("今日目标：" + target + "题，正确率达" + everyDayPop.getTargetTopicCorrect());
                            recipientsNumsTv.setText("今日领取人数：" + everyDayPop.getParticipation() + "人");
                            //设置进度条
                            progress.setMax(target);
                            // remaining is target minus answered. Target 30 with 12 answered gives
                            // 18, so the bar shows the 12 answered of 30 and the text "18". With 35
                            // answered, remaining is -5, so the bar is set full (30) and the text
                            // shows 0.
                            int remaining = target - Integer.parseInt(everyDayPop.getNumberQuestionsAnswered());
                            if (remaining <= 0) {
                                progress.setProgress(target);
                                remainingQuestionTv.setText("剩余0题");
                            } else {
                                progress.setProgress(target - remaining);
                                remainingQuestionTv.setText("剩余" + remaining + "题");
                            }

                            //设置头像数据
                            List<EveryDayPop.Avatars> avatars = everyDayPop.getAvatars();
                            // Clearing first keeps a repeated request from stacking a second row
                            // of avatars.
                            if (avatars != null) {
                                imageLin.removeAllViews();
                                for (int i = 0; i < avatars.size(); i++) {
                                    CircleImageView imageView = new CircleImageView(MainActivity.this);
                                    LinearLayout.LayoutParams params =
                                            new LinearLayout.LayoutParams(DisplayUtil.dp2px(MainActivity.this, 20), DisplayUtil.dp2px(MainActivity.this, 20));
                                    if (i > 0) {
                                        // Every avatar after the first gets a left margin of -10
                                        // pixels (setMargins takes pixels, not dp), so it overlaps
                                        // the previous one.
                                        params.setMargins(-10, 0, 0, 0);
                                    }
                                    imageView.setLayoutParams(params);
                                    // Glide loads the image from getAvatar() in the background and
                                    // sets it on the view when ready.
                                    Glide.with(MainActivity.this).load(avatars.get(i).getAvatar()).into(imageView);
                                    imageLin.addView(imageView);
                                }
                            }
                        }
                    }
                });
    }

    private void onViewClicks() {
        lightLin.setOnClickListener(this);
        bookLin.setOnClickListener(this);
        userLin.setOnClickListener(this);
        everyDayLin.setOnClickListener(this);
        everyDayTv.setOnClickListener(this);
        //切换页面Viewpage
        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                myViewPager.setCurrentItem(position);
                switch (position) {
                    case 0:
                        // clearViewStyle runs first so only the chosen tab stays highlighted.
                        clearViewStyle();
                        lightImg.setImageResource(R.mipmap.icon_light_sel);
                        lightText.setTextColor(Color.parseColor("#FF763EE7"));
                        lightLin.setBackgroundResource(R.mipmap.main_menu_selet);
                        break;
                    case 1:
                        clearViewStyle();
                        bookImg.setImageResource(R.mipmap.icon_book_sel);
                        bookText.setTextColor(Color.parseColor("#FF763EE7"));
                        bookLin.setBackgroundResource(R.mipmap.main_menu_selet);
                        break;
                    case 2:
                        clearViewStyle();
                        userImg.setImageResource(R.mipmap.icon_user_sel);
                        userText.setTextColor(Color.parseColor("#FF763EE7"));
                        userLin.setBackgroundResource(R.mipmap.main_menu_selet);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The add order fixes the page index (question bank 0, book 1, user 2), as used by onClick and
     * onPageSelected.
     */
    private void initData() {
        //首页题库
        list = new ArrayList<>();
        list.add(new QuestionBank());
        //书籍知识图谱
        list.add(new BookFragment());
        //个人中心
        list.add(new UserFragment());

        // The support fragment manager is used because the pages are androidx fragments.
        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), list);
        myViewPager.setAdapter(adapter);
        myViewPager.setCurrentItem(0);
    }

    private void initView() {
        myViewPager = findViewById(R.id.myViewPager);
        lightLin = findViewById(R.id.lightLin);
        lightImg = findViewById(R.id.lightImg);
        lightText = findViewById(R.id.lightText);
        bookLin = findViewById(R.id.bookLin);
        bookImg = findViewById(R.id.bookImg);
        bookText = findViewById(R.id.bookText);
        userLin = findViewById(R.id.userLin);
        userImg = findViewById(R.id.userImg);
        userText = findViewById(R.id.userText);
        everyDayLin = findViewById(R.id.everyDayLin);
        remainingDayTv = findViewById(R.id.remainingDayTv);
        remainingYearTv = findViewById(R.id.remainingYearTv);
        imageLin = findViewById(R.id.imageLin);
        dayTargetTv = findViewById(R.id.dayTargetTv);
        progress = findViewById(R.id.progress);
        remainingQuestionTv = findViewById(R.id.remainingQuestionTv);
        recipientsNumsTv = findViewById(R.id.recipientsNumsTv);
        everyDayTv = findViewById(R.id.everyDayTv);
        dayLin = findViewById(R.id.dayLin);
    }

    /**
     * Tab taps only change the page; the highlight is applied by onPageSelected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lightLin:
                myViewPager.setCurrentItem(0);
                break;
            case R.id.bookLin:
                myViewPager.setCurrentItem(1);
                break;
            case R.id.userLin:
                myViewPager.setCurrentItem(2);
                break;
            // Tapping the overlay background dismisses it, and it also stops being clickable and
            // focusable.
            case R.id.everyDayLin:
                everyDayLin.setVisibility(View.GONE);
                everyDayLin.setClickable(false);
                everyDayLin.setFocusable(false);
                break;
            // Opening the daily questions also hides the overlay; the everyDayMessage flag is not
            // changed here.
            case R.id.everyDayTv:
                startActivity(new Intent(this, EveryDayQuestionActivity.class));
                everyDayLin.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Puts all three tabs in the unselected look: normal icon, dark grey text and the plain
     * background.
     */
    private void clearViewStyle() {
        lightImg.setImageResource(R.mipmap.icon_light_nor);
        lightText.setTextColor(Color.parseColor("#CC000000"));
        lightLin.setBackgroundResource(R.mipmap.main_menu_no);
        bookImg.setImageResource(R.mipmap.icon_book_nor);
        bookText.setTextColor(Color.parseColor("#CC000000"));
        bookLin.setBackgroundResource(R.mipmap.main_menu_no);
        userImg.setImageResource(R.mipmap.icon_user_nor);
        userText.setTextColor(Color.parseColor("#CC000000"));
        userLin.setBackgroundResource(R.mipmap.main_menu_no);
    }

    /**
     * -----------------监听返回键------------------
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes every activity registered with AppManager and then calls its exit routine,
        // while the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getInstance().finishAllActivity();//finish掉所有activity
            AppManager.getInstance().appExit();//退出应用
        }
        return super.onKeyDown(keyCode, event);
    }
}
