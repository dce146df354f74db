/*
 * Drives the question-bank tab: on creation it requests the region list, keeps the region named
 * 题库, then loads the subjects into a spinner, and each spinner selection starts the outline and
 * book requests. The outline response starts a purchase-state request, whose result labels every
 * outline row before the rows are bound. The requests are chained only through success callbacks,
 * so an error or an empty response stops every step below it. Callbacks share state through fields
 * and through the MMKV keys regionId, subjectId, subjectName and userId. The saved subjectId
 * restores the earlier spinner choice on the first selection event, and returning from an outline
 * screen reloads the outline.
 */
package com.melnono.think.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.melnono.WebViewKnowledgeActivity;
import com.melnono.think.CollectionActivity;
import com.melnono.think.EveryDayQuestionActivity;
import com.melnono.think.KnowledgeInfoActivity;
import com.melnono.think.R;
import com.melnono.think.SearchActivity;
import com.melnono.think.SecondLevelListActivity;
import com.melnono.think.adapter.KnowledgeAdapter;
import com.melnono.think.adapter.SecondLevelAdapter;
import com.melnono.think.adapter.SpinnerAdapter;
import com.melnono.think.entity.Examination;
import com.melnono.think.entity.Knowledge;
import com.melnono.think.entity.OutlineList;
import com.melnono.think.http.Url;
import com.melnono.think.utils.DisplayUtil;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.LinayoutViewRoundUtils;
import com.melnono.think.utils.ToastUtil;
import com.melnono.think.view.CustomSpinner;
import com.melnono.think.view.MyListView;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionBank extends Fragment implements View.OnClickListener{
    /**
     * Subjects shown in the spinner; the position passed to onItemSelected indexes straight into
     * this list.
     */
    private List<Examination> examinationList=new ArrayList<>();
    /**
     * Outline rows of the current subject, filled by getOutlineList and then flagged in place by
     * setUserVip before being bound to the list view.
     */
    private List<OutlineList.QuestionBankOutline> questionBankOutlineList=new ArrayList<>();
    private List<Examination> regionList=new ArrayList<>();
    private List<Knowledge> knowledgeList=new ArrayList<>();
    /**
     * Set from the 题库 region before the subject list is requested, so every outline request
     * started by a spinner selection carries it.
     */
    private String regionId="";
    /**
     * Restored from MMKV when the view is created, then overwritten by each selection handled in
     * the else branch of onItemSelected.
     */
    private String subjectId="";
    private CustomSpinner spinner;
    private ImageView spinnerImg;
    private RelativeLayout titleLin;
    private LinearLayout magnifierLin;
    private SecondLevelAdapter secondLevelAdapter;
    private MyListView secondLevelListView;
    private MyListView knowledgeListView;
    private KnowledgeAdapter knowledgeAdapter;
    private OutlineList outlineList;
    private TextView insistTextView;     //已坚持学习时间
    private TextView questionDayTv;      //所做试题数
    private TextView accuracyTv;         //正确率
    private LinearLayout bookshelfLin;
    private LinearLayout earphoneLin;
    private TextView everyDayPracticeTv;
    private MMKV mmkv = MMKV.defaultMMKV();
    /**
     * Stays empty until the first selection event is handled; that empty state is what routes the
     * first event to the restore branch.
     */
    private String firstIn="";
    /**
     * Purchase entries from getbbkdList, matched against the saved subject name rather than the
     * subject id.
     */
    private List<Examination> examList=new ArrayList<>();  //题库
    /**
     * Kept in a field so a second tap while the popup is showing returns early instead of stacking
     * another window.
     */
    private PopupWindow vipPopWindow;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_bank,container,false);
        initView(view);
        initData();
        onViewClicks();
        // Read before the region request starts; the first spinner selection only comes after the
        // subject response, so it always sees this value.
        subjectId= mmkv.decodeString("subjectId","");
        getRegionList();
        return view;
    }

    /**
     * First link of the request chain; nothing else on the tab loads unless this succeeds and a 题库
     * region exists.
     */
    private void getRegionList() {
        EasyHttp.post(Url.getRegionList).execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ApiException e) {
                // The request chain stops here and the tab stays empty, so the failure is shown.
                if(getActivity()!=null){
                    ToastUtil.showToast(getActivity(),"网络请求失败");
                }
            }

            @Override
            public void onSuccess(String s) {
                regionList= JsonStatusUtils.string2List(s,getActivity(),Examination.class);
                if(regionList!=null&&regionList.size()>0){
                    // Only the first region with that name is used, because the loop breaks right
                    // after starting the subject request.
                    for (int i=0;i<regionList.size();i++){
                        if(regionList.get(i).getName().equals("题库")){         //只要题库的
                            regionId=regionList.get(i).getId();
                            mmkv.encode("regionId",regionId);
                            getSubjectList();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    private void onViewClicks() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // With a saved subjectId, the first event restores it: if the saved id is at index
                // 2 and the event arrives with i=0, setSelection(2) is called and the outline and
                // books for that id load. If no subject matches, nothing loads on this event. With
                // no saved id, even the first event falls through to the else branch and uses
                // position i.
                if(firstIn.isEmpty()&&!subjectId.isEmpty()){
                    firstIn="1"; // before setSelection, whose event may come at once
                    for (int j=0;j<examinationList.size();j++){
                        if(subjectId.equals(examinationList.get(j).getId())){
                            spinner.setSelection(j);
                            getOutlineList();
                            getbooks();
                            break;
                        }
                    }
                }else {
                    // The subject name is saved as well, because getbbkdList finds the purchase
                    // entry by name.
                    subjectId=examinationList.get(i).getId();
                    mmkv.encode("subjectId",subjectId);
                    mmkv.encode("subjectName",examinationList.get(i).getName());
                    getOutlineList();
                    getbooks();
                }
                // Set again here so the else branch, and a restore that found no match, also leave
                // the flag set.
                firstIn="1";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Rotates the arrow image while the dropdown is open and resets it when the dropdown
        // closes.
        spinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened() {
                spinnerImg.setRotation(-90);
            }

            @Override
            public void onSpinnerClosed() {
                spinnerImg.setRotation(0);
            }
        });
        knowledgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A bookType of "1" opens the native detail screen; any other value opens the web
                // view screen. Both pass the whole Knowledge object under "knowledge", which
                // relies on it being Serializable.
                if(knowledgeList.get(i).getBookType().equals("1")){
                    Intent intent = new Intent(getActivity(), KnowledgeInfoActivity.class);
                    intent.putExtra("knowledge", (Serializable) knowledgeList.get(i));
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getActivity(), WebViewKnowledgeActivity.class);
                    intent.putExtra("knowledge", (Serializable) knowledgeList.get(i));
                    startActivity(intent);
                }
            }
        });
        secondLevelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Read from the adapter, since questionBankOutlineList may already hold the next
                // subject's outline while the rows shown wait for its purchase state.
                OutlineList.QuestionBankOutline outline=(OutlineList.QuestionBankOutline)adapterView.getItemAtPosition(i);
                Intent intent = new Intent(getActivity(),SecondLevelListActivity.class);
                intent.putExtra("title",outline.getOutlineName());
                intent.putExtra("outlineId",outline.getOutlineId());
                // Request code 1000 is what onActivityResult checks before reloading the outline.
                startActivityForResult(intent,1000);
            }
        });
        magnifierLin.setOnClickListener(this);
        everyDayPracticeTv.setOnClickListener(this);
        bookshelfLin.setOnClickListener(this);
        earphoneLin.setOnClickListener(this);
    }

    /**
     * Rounds the corners of the every_day bitmap with a 30 px radius and uses the result as the
     * title row background.
     */
    private void setTitleBackground(){
        int radius = 30; // 圆角半径值
        BitmapDrawable drawable = (BitmapDrawable)getResources().getDrawable(R.mipmap.every_day);
        Bitmap bitmap = drawable.getBitmap();

        // bitmap 需要处理的图片
        // radius 圆角半径
        BitmapDrawable bd = new BitmapDrawable(LinayoutViewRoundUtils.toRoundCorner(bitmap, radius));
        titleLin.setBackground(bd);
    }

    private void initView(View view){
        spinner=view.findViewById(R.id.spinner);
        spinnerImg=view.findViewById(R.id.spinnerImg);
        titleLin=view.findViewById(R.id.titleLin);
        magnifierLin=view.findViewById(R.id.magnifierLin);
        everyDayPracticeTv=view.findViewById(R.id.everyDayPracticeTv);
        // Placed after titleLin is found, since setTitleBackground sets its background.
        setTitleBackground();
        secondLevelListView=view.findViewById(R.id.secondLevelListView);
        knowledgeListView=view.findViewById(R.id.knowledgeListView);
        insistTextView=view.findViewById(R.id.insistTextView);
        questionDayTv=view.findViewById(R.id.questionDayTv);
        accuracyTv=view.findViewById(R.id.accuracyTv);
        bookshelfLin=view.findViewById(R.id.bookshelfLin);
        earphoneLin=view.findViewById(R.id.earphoneLin);
    }

    private void initData() {

    }
    /**
     * The spinner reports a selection once it gets an adapter, and that event starts the outline
     * and book loads. An error or empty response leaves the spinner without items, so neither load
     * happens.
     */
    private void getSubjectList() {
        EasyHttp.post(Url.getSubjectList).execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(String s) {
                examinationList=JsonStatusUtils.string2List(s,getActivity(),Examination.class);
                if(examinationList!=null&&examinationList.size()>0){
                    spinner.setAdapter(new SpinnerAdapter(getActivity(),examinationList));

                }
            }

            @Override
            public void onCompleted() {

            }
        });
    }
    private void getOutlineList() {
        // The userId falls back to "1" when none is stored, the same as in getbooks and
        // getbbkdList.
        JSONObject obj = new JSONObject();
        try {
            obj.put("regionId", regionId);
            obj.put("subjectId", subjectId);
            obj.put("userId", mmkv.decodeString("userId","1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx",regionId+"subjectId="+subjectId+"userId=1");
        // The JSON object is sent as a raw application/json body instead of form fields.
        @SuppressLint("WrongConstant") RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), obj.toString());
        PostRequest postRequest = EasyHttp.post(Url.getOutlineList).requestBody(requestBody);
        postRequest.execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(String s) {
                Log.i("xxx", "大纲信息" + s);
                // Once the user has left the screen the fragment is detached and has no
                // activity to size the texts with.
                if(getActivity()==null){
                    return;
                }
                outlineList=JsonStatusUtils.string2Obj(s, OutlineList.class,getActivity());
                if(outlineList!=null){
                    // Each statistic shows its number at 22sp and its unit at 12sp: for 12 days
                    // the text is "12天", the unit index is 2, so characters 0–2 get 22sp and 2–3
                    // get 12sp.
                    String days=outlineList.getAdailyPractice().getDays()+"天";
                    int daysUnitIndex=days.indexOf("天");
                    int daysLength=days.length();
                    SpannableString daysText=new SpannableString(days);
                    daysText.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(getActivity(),22)), 0, daysUnitIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    daysText.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(getActivity(),12)), daysUnitIndex, daysLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    insistTextView.setText(daysText);

                    String problemNumber=outlineList.getAdailyPractice().getProblemNumber()+"题";
                    int problemUnitIndex=problemNumber.indexOf("题");
                    int problemLength=problemNumber.length();
                    SpannableString problemText=new SpannableString(problemNumber);
                    problemText.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(getActivity(),22)), 0, problemUnitIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    problemText.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(getActivity(),12)), problemUnitIndex, problemLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    questionDayTv.setText(problemText);

                    String correctNumber=outlineList.getAdailyPractice().getCorrectNumber();            //正确率
                    String problemCount=outlineList.getAdailyPractice().getProblemNumber();
                    int accuracyPercent=0;
                    // Accuracy is the correct count over the problem count, times 100, truncated
                    // by the int cast: 7 correct of 9 gives 77.7…, shown as "77%". If either
                    // string is empty the rate stays 0%.
                    if(!correctNumber.isEmpty()&&!problemCount.isEmpty()){
                        accuracyPercent=(int)((Double.parseDouble(correctNumber)/Double.parseDouble(problemCount))*100);
                    }
                    String accuracyRate=accuracyPercent+"%";
                    int accuracyUnitIndex=accuracyRate.indexOf("%");
                    int accuracyLength=accuracyRate.length();
                    SpannableString accuracyText=new SpannableString(accuracyRate);
                    accuracyText.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(getActivity(),22)), 0, accuracyUnitIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    accuracyText.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(getActivity(),12)), accuracyUnitIndex, accuracyLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    accuracyTv.setText(accuracyText);

                    questionBankOutlineList=outlineList.getQuestionBankOutline();
                    // A non-empty outline is bound later by setUserVip, once the purchase state is
                    // known. An empty one is bound at once as an empty adapter, so rows of the
                    // previous subject disappear.
                    if(questionBankOutlineList!=null&&questionBankOutlineList.size()>0){
                        getbbkdList();
                    }else {
                        questionBankOutlineList=new ArrayList<>();
                        secondLevelAdapter=new SecondLevelAdapter(getActivity(),questionBankOutlineList);
                        secondLevelListView.setAdapter(secondLevelAdapter);
                    }
                }

            }

            @Override
            public void onCompleted() {

            }
        });
    }
    /**
     * Loads the books of the current subject; the request keys the subject as bbkdSubjectId and
     * sends no region.
     */
    private void getbooks() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("bbkdSubjectId", subjectId);
            obj.put("userId", mmkv.decodeString("userId","1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx",regionId+"subjectId="+subjectId+"userId=1");
        @SuppressLint("WrongConstant") RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), obj.toString());
        PostRequest postRequest = EasyHttp.post(Url.getbooks).requestBody(requestBody);
        postRequest.execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(String s) {
                Log.i("xxx", "知识点 =" + s);
                knowledgeList=JsonStatusUtils.string2List(s,getActivity(), Knowledge.class);
                // An empty or null book list is replaced by an empty adapter, so no books of the
                // previous subject remain.
                if(knowledgeList!=null&&knowledgeList.size()>0){
                    knowledgeAdapter=new KnowledgeAdapter(getActivity(),knowledgeList);
                    knowledgeListView.setAdapter(knowledgeAdapter);
                }else {
                    knowledgeList=new ArrayList<>();
                    knowledgeAdapter=new KnowledgeAdapter(getActivity(),knowledgeList);
                    knowledgeListView.setAdapter(knowledgeAdapter);
                }
            }

            @Override
            public void onCompleted() {

            }
        });
    }
    @Override
    public void onClick(View view) {
        // Each case opens a separate screen, except the earphone row, which shows the contact
        // popup over this one.
        Intent intent=null;
        switch (view.getId()){
            case R.id.magnifierLin:     // 搜索
                intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.everyDayPracticeTv: // 每日一练
                intent = new Intent(getActivity(), EveryDayQuestionActivity.class);
                startActivity(intent);
                break;
            case R.id.bookshelfLin:     // 收藏
                intent = new Intent(getActivity(), CollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.earphoneLin:      //客服
                vipPopwindow("");
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any result code for this request, so the statistics and purchase labels
        // refresh after every return from the outline screen.
        if(requestCode==1000){
            getOutlineList();
        }
    }
    /**
     * Called only from getOutlineList after a non-empty outline arrives, since setUserVip writes
     * into questionBankOutlineList.
     */
    private void getbbkdList() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", mmkv.decodeString("userId","1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        @SuppressLint("WrongConstant") RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), obj.toString());
        PostRequest postRequest = (PostRequest) EasyHttp.post(Url.getbbkdList).requestBody(requestBody);
        postRequest.execute(new CallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(String s) {
                examList=JsonStatusUtils.string2List(s,getActivity(),Examination.class);
                if(examList!=null&&examList.size()>0){
                    // The loop does not break, so each entry whose name matches calls setUserVip
                    // and the last match wins. A purchase of "1" or "2" is passed on unchanged,
                    // and any other value becomes "3". If no entry matches, the outline rows are
                    // not rebound.
                    for (int i=0;i<examList.size();i++){
                        if(examList.get(i).getName().equals(mmkv.decodeString("subjectName"))){ //找到科目的所在
                            if(examList.get(i).getPurchase().equals("1")){
                                setUserVip("1");
                            }else if(examList.get(i).getPurchase().equals("2")){
                                setUserVip("2");
                            }else{
                                setUserVip("3");
                            }
                        }
                    }
                }else{
                    // A null or empty purchase list marks every outline row with "3".
                    setUserVip("3");
                }


            }

            @Override
            public void onCompleted() {

            }
        });
    }
    /**
     * Writes the same flag into every row of the shared outline list, then binds a new adapter so
     * the list view shows the flagged rows.
     */
    private void setUserVip(String userVip){
        for (int i=0;i<questionBankOutlineList.size();i++){
            questionBankOutlineList.get(i).setUserVip(userVip);
        }
        secondLevelAdapter=new SecondLevelAdapter(getActivity(),questionBankOutlineList);
        secondLevelListView.setAdapter(secondLevelAdapter);
    }
    /**
     * Shows a full-screen contact popup with an image, dims the activity window while it is up,
     * and restores the window when it is dismissed.
     */
    private void vipPopwindow(String punish) {
        if (vipPopWindow != null && vipPopWindow.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_trial, null);
        // The content fills the screen, so a tap anywhere lands on the root view, whose click
        // listener dismisses the popup.
        vipPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vipPopWindow.setFocusable(true);
        vipPopWindow.setBackgroundDrawable(new BitmapDrawable());
        vipPopWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸定位窗口，父窗口不可以触摸直接关闭PopupWindow
        vipPopWindow.setTouchable(true); // 设置PopupWindow可触摸
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // The whole activity window is set to 30% alpha with FLAG_DIM_BEHIND; the dismiss listener
        // sets it back to full opacity and clears the flag.
        lp.alpha = 0.3f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
        vipPopWindow.setAnimationStyle(R.style.mypopwindow_anim_style);// 设置动画 ；设置动画效果：必须放在showAtLocation()函数前面
        //居中
        vipPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        vipPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs on every dismissal, whether from a tap on the root view or from a
                // touch outside the window.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(lp);
            }
        });
        //单击弹出popwindow窗口以外的区域使popwindow窗口消失
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipPopWindow.dismiss();
            }
        });
        ImageView vipImg = view.findViewById(R.id.vipImg);
        // Loads the image after the popup is shown; Glide binds the load to the host activity.
        Glide.with(getActivity()).load(R.mipmap.zxdyweixin).into(vipImg);
    }
}
