/*
 * Shows the text of one section of a book chapter and reports how many whole minutes the user
 * spends on it. On create, the ids from the launching Intent are stored in fields and
 * getbbkdContextList fetches the content. Its HTML is rewritten so red spans become font tags,
 * then Html.fromHtml renders it into contextTv. The two tabs re-render the same cached
 * bookContext: readTv shows the marked words in red, reciteTv gives them the purple #763EE7 as
 * both span background and font colour. inTime is shared by onCreate, onResume and onPause, and
 * onPause sends the elapsed minutes through addCumulativeDurations.
 */
package com.melnono.think;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnono.think.entity.BookContext;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.DetailImageGetter;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BookInfoActivity extends Activity implements View.OnClickListener{
    private MMKV mmkv;
    private ImageView backImg;
    private TextView titleTv;
    private TextView readTv;
    private TextView reciteTv;
    private TextView contextTv;
    private String id;
    private String bbkdSectionId;
    private String bbkdSubjectId;
    private String bbkdBookId;
    private BookContext bookContext;
    /**
     * Wall-clock start of the current visit in milliseconds; set on create and on each resume,
     * read on pause.
     */
    private long inTime;
    /**
     * MMKV.defaultMMKV() needs MMKV to have been initialized earlier in the process, because the
     * store is opened when the activity object is built, before onCreate runs.
     */
    public BookInfoActivity(){
    mmkv = MMKV.defaultMMKV();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(BookInfoActivity.this,true);
        AppManager.getInstance().addActivity(this);
        // These four ids come from the launching Intent and are sent unchanged in both requests; a
        // missing extra stays null, and JSONObject.put with a null value leaves that key out of
        // the body.
        id = getIntent().getStringExtra("id");
        bbkdSubjectId = getIntent().getStringExtra("bbkdSubjectId");
        bbkdBookId = getIntent().getStringExtra("bbkdBookId");
        bbkdSectionId = getIntent().getStringExtra("bbkdSectionId");
        inTime = System.currentTimeMillis();
        // Views must be bound before the request starts, since its callback writes into contextTv.
        initView();
        setOnClicks();
        getbbkdContextList();
    }
    /**
     * Posts the section ids and user id and, on success, caches the parsed BookContext and renders
     * it in the read style; onError does nothing, so a failed request leaves the text view
     * unchanged.
     */
    private void getbbkdContextList(){
        JSONObject object = new JSONObject();
        try {
            object.put("bbkdChapterId",id);
            object.put("bbkdBookId",bbkdBookId);
            object.put("bbkdSubjectId",bbkdSubjectId);
            object.put("bbkdSectionId",bbkdSectionId);
            // Falls back to user id "1" when no userId has been stored in MMKV.
            object.put("userId", mmkv.decodeString("userId","1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx",object.toString());
        // The JSON string is sent as a raw request body with an application/json media type, not
        // as form fields.
        RequestBody body = FormBody.create(MediaType.parse("application/json"),object.toString());
        EasyHttp.post(Url.getbbkdContextList)
                .requestBody(body)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.i("xxx","内容"+s);
                        bookContext = JsonStatusUtils.string2Obj(s,BookContext.class,BookInfoActivity.this);
                        // A null result from string2Obj leaves bookContext null, so both tabs
                        // later render an empty string.
                        if (bookContext != null){
                            String text = bookContext.getContext();
                            //字体颜色
                            if (text.contains("<span style=\"color: rgb(230, 0, 0);\">") ||
                                    text.contains("<span style=\"color: rgb(240, 0, 0);\">") ||
                                    text.contains("<span style=\"color: rgb(250, 0, 0);\">") ||
                                    text.contains("<span style=\"color: rgb(255, 0, 0);\">")){
                                // Each of the four red shades becomes a plain span wrapping a font
                                // tag whose color attribute Html.fromHtml renders; for example
                                // <span style="color: rgb(255, 0, 0);">A</span> ends up as
                                // <span><font color='red'>A</font></span> after the next step.
                                text = text.replace("<span style=\"color: rgb(230, 0, 0);\">","" +
                                        "<span><font color='red'>")
                                        .replace("<span style=\"color: rgb(240, 0, 0);\">","" +
                                                "<span><font color='red'>")
                                        .replace("<span style=\"color: rgb(250, 0, 0);\">","" +
                                                "<span><font color='red'>")
                                        .replace("<span style=\"color: rgb(255, 0, 0);\">","" +
                                                "<span><font color='red'>");
                            }
                            // Every closing span gains a closing font so the font tags opened
                            // above are closed inside their spans.
                            if (text.contains("</span>")){
                                text = text.replace("</span>","</font></span>");
                            }
                            Log.i("xxx","内容text"+text);
                            // DetailImageGetter is handed the target view so it can supply images
                            // for img tags; no tag handler is passed.
                            contextTv.setText(Html.fromHtml(text,new DetailImageGetter(BookInfoActivity.this, contextTv), null));
                        }
                    }
                });
    }
    private void setOnClicks(){
        backImg.setOnClickListener(this);
        readTv.setOnClickListener(this);
        reciteTv.setOnClickListener(this);
    }

    private void initView() {
        backImg = findViewById(R.id.backImg);
        titleTv = findViewById(R.id.titleTv);
        titleTv.setText(getIntent().getStringExtra("title"));
        readTv = findViewById(R.id.readTv);
        reciteTv = findViewById(R.id.reciteTv);
        contextTv = findViewById(R.id.contextTv);
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; both tab handlers start again from the raw bookContext text, so
        // switching tabs never stacks one set of replacements on another.
        switch (v.getId()){
            case R.id.backImg:
                finish();
                break;
            case R.id.readTv:
                readTv.setBackgroundResource(R.drawable.examination_select_shape);
                readTv.setTextColor(Color.parseColor("#ffffff"));
                reciteTv.setTextColor(Color.parseColor("#CC000000"));
                reciteTv.setBackgroundResource(0);
                // Uses an empty string when the content has not arrived yet, so tapping a tab
                // before the response clears the view instead of failing.
                String text = bookContext == null ?"":bookContext.getContext();
                //字体颜色
                if (text.contains("<span style=\"color: rgb(230, 0, 0);\">") ||
                        text.contains("<span style=\"color: rgb(240, 0, 0);\">") ||
                        text.contains("<span style=\"color: rgb(250, 0, 0);\">") ||
                        text.contains("<span style=\"color: rgb(255, 0, 0);\">")){
                    text = text.replace("<span style=\"color: rgb(230, 0, 0);\">","" +
                            "<span><font color='red'>")
                            .replace("<span style=\"color: rgb(240, 0, 0);\">","" +
                                    "<span><font color='red'>")
                            .replace("<span style=\"color: rgb(250, 0, 0);\">","" +
                                    "<span><font color='red'>")
                            .replace("<span style=\"color: rgb(255, 0, 0);\">","" +
                                    "<span><font color='red'>");
                }
                if (text.contains("</span>")){
                    text = text.replace("</span>","</font></span>");
                }
                contextTv.setText(Html.fromHtml(text,new DetailImageGetter(BookInfoActivity.this, contextTv), null));
                break;
            case R.id.reciteTv:
                reciteTv.setBackgroundResource(R.drawable.examination_select_shape);
                reciteTv.setTextColor(Color.parseColor("#ffffff"));
                readTv.setTextColor(Color.parseColor("#CC000000"));
                readTv.setBackgroundResource(0);

                String reciteText = bookContext == null ?"":bookContext.getContext();
                //字体颜色
                if (reciteText.contains("<span style=\"color: rgb(230, 0, 0);\">") ||
                        reciteText.contains("<span style=\"color: rgb(240, 0, 0);\">") ||
                        reciteText.contains("<span style=\"color: rgb(250, 0, 0);\">") ||
                        reciteText.contains("<span style=\"color: rgb(255, 0, 0);\">")){
                    // Recite mode writes #763EE7 as both the span background and the font colour,
                    // so in the markup the marked words get the same colour as their background.
                    reciteText = reciteText.replace("<span style=\"color: rgb(230, 0, 0);\">","" +
                            "<span style=\"background:#763EE7;\"><font color='#763EE7'>")
                            .replace("<span style=\"color: rgb(240, 0, 0);\">","" +
                                    "<span style=\"background:#763EE7;\"><font color='#763EE7'>")
                            .replace("<span style=\"color: rgb(250, 0, 0);\">","" +
                                    "<span style=\"background:#763EE7;\"><font color='#763EE7'>")
                            .replace("<span style=\"color: rgb(255, 0, 0);\">","" +
                                    "<span style=\"background:#763EE7;\"><font color='#763EE7'>");
                }
                if (reciteText.contains("</span>")){
                    reciteText = reciteText.replace("</span>","</font></span>");
                }
                // Same image getter as the read tab; only the colours in the markup differ.
                contextTv.setText(Html.fromHtml(reciteText,new DetailImageGetter(BookInfoActivity.this, contextTv), null));
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each pause reports the time since the last resume, so a visit is not counted twice.
        inTime = System.currentTimeMillis();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Measured in onPause, so a visit is reported whenever the activity leaves the foreground.
        long stopTime = System.currentTimeMillis();
        // Integer division keeps whole minutes only: 150,000 ms gives 150 s and then 2 minutes,
        // while 59,000 ms gives 0.
        long times = (stopTime - inTime)/1000/60;
        // Visits shorter than one minute send nothing, and because onResume resets inTime, their
        // seconds are dropped rather than carried into the next visit.
        if (times >= 1){
            addCumulativeDurations(times);
        }
    }
    /**
     * Sends the minutes just measured with the same ids as the content request; the server
     * response and any error are ignored.
     */
    private void addCumulativeDurations(long cumulativeDuration){
        JSONObject object = new JSONObject();
        try {
            object.put("bbkdChapterId",id);
            object.put("bbkdBookId",bbkdBookId);
            object.put("bbkdSubjectId",bbkdSubjectId);
            object.put("bbkdSectionId",bbkdSectionId);
            // A long count of whole minutes, not milliseconds.
            object.put("cumulativeDuration",cumulativeDuration);
            object.put("userId", mmkv.decodeString("userId","1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx",object.toString());
        RequestBody body = FormBody.create(MediaType.parse("application/json"),object.toString());
        EasyHttp.post(Url.addCumulativeDuration)
                .requestBody(body)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(String s) {

                    }
                });
    }
}
