/*
 * Lists the sections of one chapter and opens the chosen one in BookInfoActivity, holding back
 * sections flagged as members-only behind a VIP purchase. Two requests run on create: getbbkdList
 * loads the user's examinations with their purchase state into examList, and getbbkdSectionList
 * fills bookSectionListList, which the adapter and the item click handler share by position. A
 * members-only section whose matching examination has purchase "3" shows a VIP prompt. Its buy
 * button fetches packages for a second popup where one package is picked and passed to
 * VipOrderActivity. Returning from the reader reloads the sections, and returning from the order
 * screen reloads examList.
 */
package com.melnono.think;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnono.think.adapter.BookSectionAdapter;
import com.melnono.think.adapter.VipPackageAdapter;
import com.melnono.think.entity.BookSectionList;
import com.melnono.think.entity.Examination;
import com.melnono.think.entity.VipPackBySubject;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.utils.ToastUtil;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSectionListActivity extends Activity implements View.OnClickListener{
    private MMKV mmkv;
    private ImageView backImg;
    private TextView titleTv;
    private ListView listView;
    private BookSectionAdapter bookSectionAdapter;
    /**
     * Replaced by each successful section request; the item click handler indexes it by list
     * position, so it has to hold the same rows the adapter shows.
     */
    private List<BookSectionList> bookSectionListList;
    private String id;
    private String bbkdSubjectId;
    private String bbkdBookId;
    private LinearLayout loadingLin;
    /**
     * Examinations with their purchase state, matched against the stored subjectName when a
     * members-only section is tapped; starts empty and becomes whatever string2List returns.
     */
    private List<Examination> examList;
    private PopupWindow vipPopWindow;
    private PopupWindow vipBuyPopwindow;
    /**
     * Index of the chosen package in the purchase popup, or -1 while none is chosen.
     */
    private int vipItem;
    public BookSectionListActivity(){
        mmkv = MMKV.defaultMMKV();
        bookSectionListList = new ArrayList<>();
        examList = new ArrayList<>();
        vipItem = -1;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_section_list);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(BookSectionListActivity.this,true);
        AppManager.getInstance().addActivity(this);
        id = getIntent().getStringExtra("id");
        bbkdSubjectId = getIntent().getStringExtra("bbkdSubjectId");
        bbkdBookId = getIntent().getStringExtra("bbkdBookId");
        // initView must run first: getbbkdList shows loadingLin and the section callback writes
        // into bookSectionAdapter.
        initView();
        // Until this response arrives examList is still the empty list from the constructor, and
        // the click handler then opens members-only sections directly.
        getbbkdList();
        setViewOnClicks();
        getbbkdSectionList();
    }
    /**
     * Posts the chapter, book, subject and user ids and hands the parsed sections to the adapter;
     * a network error shows a toast and keeps the current rows.
     */
    private void getbbkdSectionList(){
        JSONObject object = new JSONObject();
        try {
            object.put("bbkdChapterId",id);
            object.put("bbkdBookId",bbkdBookId);
            object.put("bbkdSubjectId",bbkdSubjectId);
            object.put("userId", mmkv.decodeString("userId","1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx",object.toString());
        RequestBody body = FormBody.create(MediaType.parse("application/json"),object.toString());
        EasyHttp.post(Url.getbbkdSectionList)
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
                        ToastUtil.showToast(BookSectionListActivity.this, "网络请求失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.i("xxx","节="+s);
                        bookSectionListList = JsonStatusUtils.string2List(s,BookSectionListActivity.this,BookSectionList.class);
                        // Only a non-null list reaches the adapter.
                        if (bookSectionListList != null){

                            bookSectionAdapter.setData(bookSectionListList);
                        }
                    }
                });
    }
    private void setViewOnClicks(){
        backImg.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getVip() is compared with the string "true"; sections with any other value open
                // at once.
                if (bookSectionListList.get(position).getVip().equals("true")){
                    // With a null or empty examList the section opens directly; otherwise only
                    // examinations whose name equals the stored subjectName decide. Purchase "3"
                    // shows the VIP prompt, any other value opens the section, and when no
                    // examination matches nothing happens. Example: exams [A purchase "1", B
                    // purchase "3"] with subjectName B show the prompt, while subjectName C makes
                    // the tap do nothing.
                    if(examList != null && examList.size() >0){
                        // The loop does not stop at a match, so duplicate names act once per
                        // match.
                        for (int i=0;i<examList.size();i++){
                            if (examList.get(i).getName().equals(mmkv.decodeString("subjectName",""))){
                                if (examList.get(i).getPurchase().equals("3")){
                                    vipPopwindow();
                                }else{
                                    startActivitys(position);
                                }
                            }
                        }
                    }else{
                        startActivitys(position);
                    }
                }else{
                    startActivitys(position);
                }
            }
        });
    }
    /**
     * Passes the extras BookInfoActivity reads: the chapter, subject and book ids are forwarded,
     * and the tapped row supplies the title and section id. Request code 1000 makes
     * onActivityResult reload the sections on return.
     */
    private void startActivitys(int position){
        Intent intent = new Intent(BookSectionListActivity.this,BookInfoActivity.class);
        intent.putExtra("title",bookSectionListList.get(position).getName());
        intent.putExtra("bbkdSectionId",bookSectionListList.get(position).getId());
        intent.putExtra("id",id);
        intent.putExtra("bbkdSubjectId",bbkdSubjectId);
        intent.putExtra("bbkdBookId",bbkdBookId);
        startActivityForResult(intent,1000);
    }
    private void initView() {
        backImg = findViewById(R.id.backImg);
        titleTv = findViewById(R.id.titleTv);
        titleTv.setText(getIntent().getStringExtra("title"));
        listView = findViewById(R.id.listView);
        bookSectionAdapter = new BookSectionAdapter(this,bookSectionListList);
        listView.setAdapter(bookSectionAdapter);

        loadingLin = findViewById(R.id.loadingLin);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backImg:
                finish();
                break;
        }
    }
    /**
     * Full-screen VIP prompt; the early return keeps a second tap from stacking another popup
     * while one is showing.
     */
    private void vipPopwindow(){
        if (vipPopWindow != null && vipPopWindow.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(BookSectionListActivity.this).inflate(R.layout.popwindow_vip_open, null);
        vipPopWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        vipPopWindow.setFocusable(true);
        // On older Android versions a PopupWindow closes on outside touches and the back key only
        // when it has a background drawable, hence the empty BitmapDrawable.
        vipPopWindow.setBackgroundDrawable(new BitmapDrawable());
        vipPopWindow.setOutsideTouchable(true);
        vipPopWindow.setTouchable(true);
        //设置屏幕透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 30% alpha while the popup shows; the dismiss listener puts
        // it back to 1.
        lp.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        vipPopWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        vipPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        vipPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        // The inflated root fills the screen, so a tap anywhere on it that no child view handles
        // closes the prompt.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipPopWindow.dismiss();
            }
        });

        TextView typeTv = (TextView) view.findViewById(R.id.typeTv);
        String txt = "        开通护理智库VIP会员，可练习所有"+mmkv.decodeString("subjectName","")+"会员专属试题";
        typeTv.setText(txt);

        view.findViewById(R.id.vipPurchaseTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs the dismiss listener and restores the window alpha; the
                // package popup dims it again once the packages arrive.
                vipPopWindow.dismiss();
                getVipPackBySubject();
            }
        });
    }
    /**
     * Fetches the VIP packages for the subject id stored in MMKV, using an empty string when none
     * is stored. A null parse means failure and an empty list means no packages, and each case
     * shows a toast; only a non-empty list opens the purchase popup. Network errors are ignored.
     */
    private void getVipPackBySubject(){
        JSONObject object = new JSONObject();
        try {
            object.put("subjectId",mmkv.decodeString("subjectId",""));
            object.put("userId", mmkv.decodeString("userId","1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = FormBody.create(MediaType.parse("application/json"),object.toString());
        EasyHttp.post(Url.getVipPackBySubject)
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
                        Log.i("xxx",s);
                        List<VipPackBySubject> vip = JsonStatusUtils.string2List(s,BookSectionListActivity.this,VipPackBySubject.class);
                        if (vip != null){
                            if (vip.size()>0){
                                Log.i("xxx","获取vip="+vip.size());
                                vipBuyPopwindow(vip);
                            }else{
                                ToastUtil.showToast(BookSectionListActivity.this,"暂无VIP套餐信息");
                            }
                        }else{
                            ToastUtil.showToast(BookSectionListActivity.this,"VIP套餐获取失败");
                        }
                    }
                });
    }
    /**
     * Bottom-anchored package picker. vipItem is cleared on every call so a choice from an earlier
     * list never indexes into a new one.
     */
    private void vipBuyPopwindow(List<VipPackBySubject> vipPackBySubjectList){
        vipItem = -1;
        if (vipBuyPopwindow != null && vipBuyPopwindow.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(BookSectionListActivity.this).inflate(R.layout.popwindow_vip_package, null);
        vipBuyPopwindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        vipBuyPopwindow.setFocusable(true);
        vipBuyPopwindow.setBackgroundDrawable(new BitmapDrawable());
        vipBuyPopwindow.setOutsideTouchable(true);
        vipBuyPopwindow.setTouchable(true);
        //设置屏幕透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        vipBuyPopwindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        vipBuyPopwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        vipBuyPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipBuyPopwindow.dismiss();
            }
        });

        TextView typeTv = (TextView) view.findViewById(R.id.typeTv);
        typeTv.setText(mmkv.decodeString("subjectName",""));

        // The adapter draws from the same list objects whose select flags the item click handler
        // below changes.
        ListView vipPackageListView = (ListView) view.findViewById(R.id.vipPackageListView);
        VipPackageAdapter vipPackageAdapter = new VipPackageAdapter(BookSectionListActivity.this,vipPackBySubjectList);
        vipPackageListView.setAdapter(vipPackageAdapter);


        view.findViewById(R.id.buyVipTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buying needs a chosen package; while vipItem is still -1 a toast asks the user
                // to pick one.
                if (vipItem >= 0){
                    Intent intent = new Intent(BookSectionListActivity.this,VipOrderActivity.class);
                    // The cast requires VipPackBySubject to implement Serializable, otherwise it
                    // throws ClassCastException at runtime. Request code 1002 makes
                    // onActivityResult reload examList.
                    intent.putExtra("order",(Serializable) vipPackBySubjectList.get(vipItem));
                    startActivityForResult(intent,1002);
                    vipBuyPopwindow.dismiss();
                }else{
                    ToastUtil.showToast(BookSectionListActivity.this,"请选择需要购买的套餐");
                }
            }
        });
        vipPackageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice: the tapped row is marked and all others are cleared, and tapping
                // the row that is already chosen changes nothing. Example: with rows 0 to 2 and
                // row 1 chosen, tapping row 2 clears row 1, sets row 2 and makes vipItem 2.
                for (int i=0;i<vipPackBySubjectList.size();i++){
                    if (i == position){
                        if (vipPackBySubjectList.get(i).isSelect()){

                        }else{
                            vipPackBySubjectList.get(i).setSelect(true);
                            vipItem = i;
                        }
                    }else{
                        vipPackBySubjectList.get(i).setSelect(false);
                    }
                }
                // Redraws the rows so the new select flags show.
                vipPackageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not checked, so any return from these screens triggers the
        // reload.
        if (requestCode == 1000){
            getbbkdSectionList();
        }else if(requestCode == 1002){
            // Reloads examList so the next members-only tap is checked against the purchase state
            // the server now returns.
            getbbkdList();
        }
    }
    /**
     * Shows the loading view, posts only the user id and replaces examList with the parsed result.
     * The loading view is hidden on both success and error, and on error examList keeps its old
     * value.
     */
    private void getbbkdList(){
        loadingLin.setVisibility(View.VISIBLE);
        JSONObject object = new JSONObject();
        try {
            object.put("userId",mmkv.decodeString("userId","1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = FormBody.create(MediaType.parse("application/json"),object.toString());
        EasyHttp.post(Url.getbbkdList)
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
                        loadingLin.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String s) {
                        loadingLin.setVisibility(View.GONE);
                        examList = JsonStatusUtils.string2List(s,BookSectionListActivity.this,Examination.class);
                    }
                });
    }
}
