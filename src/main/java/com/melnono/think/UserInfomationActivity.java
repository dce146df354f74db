/*
 * Collects a user's exam subject and profile choices, posts them to the server, and moves on to
 * the main screen. onCreate binds the views, fills the work-year and education spinners from local
 * string arrays and wires the listeners. It then starts four asynchronous loads whose callbacks
 * replace the subject, occupation, grade and specialty lists and attach adapters built from them.
 * Spinner listeners copy the chosen entry into string fields, while a grid tap writes the chosen
 * subject id and name straight into MMKV. The start button requires a stored subject id, opens
 * MainActivity, finishes this screen and sends an update built from those fields, the edit texts
 * and the stored "userinfo" JSON.
 */
package com.melnono.think;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.adapter.ExaminationAdapter;
import com.melnono.think.adapter.OccupationSpinnerAdapter;
import com.melnono.think.entity.Examination;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.utils.ToastUtil;
import com.melnono.think.view.CustomSpinner;
import com.melnono.think.view.MyGridView;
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

public class UserInfomationActivity extends Activity{
    private MyGridView examinationGridView;
    /**
     * The subject list is replaced wholesale by getSubjectList's callback. The grid click listener
     * reads this field on every tap, so it always works on the list loaded last.
     */
    private List<Examination> examinationList = new ArrayList<>();
    private ExaminationAdapter examinationAdapter;
    private ImageView occupationImg;
    private ImageView gradeImg;
    private ImageView majorImg;
    private ImageView workImg;
    private ImageView educationImg;
    private CustomSpinner occupationSpinner;
    private CustomSpinner gradeSpinner;
    private CustomSpinner majorSpinner;
    private CustomSpinner workSpinner;
    private CustomSpinner educationSpinner;

    private LinearLayout otherLin;
    private LinearLayout nursingLin;

    /**
     * getProfessionalList inserts a placeholder at index 0, so a spinner position maps straight to
     * a list index in the occupation listener.
     */
    private List<Examination> professionalList = new ArrayList<>();  //职业

    private List<Examination> gradeList = new ArrayList<>();  //职称
    private List<Examination> majorList = new ArrayList<>();  //专业
    private List<Examination> workList = new ArrayList<>();  //工作年限
    /**
     * Index 0 is the "请选择" placeholder. The selection listener keeps it as typed text, and
     * updateUserInfo turns it into "" before sending.
     */
    private String[] work = {"请选择","1~3年","3~5年","5~10年","10年以上"};
    private List<Examination> educationList = new ArrayList<>();   //学历
    private String[] education = {"请选择","中专","大专","本科","硕士","博士"};
    private TextView startTv;
    private ImageView backImg;
    private OccupationSpinnerAdapter occupationSpinnerAdapter;
    private OccupationSpinnerAdapter gradeAdapter;
    private OccupationSpinnerAdapter majorAdapter;
    private OccupationSpinnerAdapter workAdapter;
    private OccupationSpinnerAdapter educationAdapter;
    /**
     * Shared store for "subjectId" and "subjectName" written by grid taps, plus "userinfo" and
     * "userId" read when building the update request.
     */
    private MMKV mmkv = MMKV.defaultMMKV();

    /**
     * The selection fields start as "" so that a request sent before a spinner reports a choice
     * carries empty strings rather than null.
     */
    private String educationName = "";
    private String gradeId = "";
    private String professionalId = "";
    private String specialtyId = "";
    private String workDepartment = "";
    private String workUnits = "";
    private String workYear = "";
    private EditText schoolNameEt;
    private EditText workDepartmentEt;
    private EditText workUnitsEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData and viewClicls, because both dereference the view
        // fields it assigns. The network loads come last, and their callbacks also touch those
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_infomation);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this,true);
        AppManager.getInstance().addActivity(this);
        initView();
        initData();
        viewClicls();
        getSubjectList();
        getProfessionalList();
        getGradeList();
        getSpecialtyList();
    }

    private void initData() {
        // Each label becomes an Examination with only its name set. Only names are read back from
        // workList and educationList, never ids.
        for (int i = 0; i < work.length;i++){
            Examination examination = new Examination();
            examination.setName(work[i]);
            workList.add(examination);
        }
        workAdapter = new OccupationSpinnerAdapter(UserInfomationActivity.this,workList);
        workSpinner.setAdapter(workAdapter);

        for (int i = 0; i < education.length;i++){
            Examination examination = new Examination();
            examination.setName(education[i]);
            educationList.add(examination);
        }
        educationAdapter = new OccupationSpinnerAdapter(UserInfomationActivity.this,educationList);
        educationSpinner.setAdapter(educationAdapter);


    }

    private void viewClicls() {
        // A tap toggles the tapped item and clears every other one, so at most one subject is
        // selected. For example, tapping position 2 while it is unselected selects it and stores
        // its id and name. Tapping it again deselects it and stores "" for both, which makes the
        // start button show its toast.
        examinationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0 ; i < examinationList.size();i++){
                    if (position == i){
                        if (examinationList.get(i).isSelect()){
                            examinationList.get(i).setSelect(false);
                            mmkv.encode("subjectId","");
                            mmkv.encode("subjectName","");
                        }else {
                            examinationList.get(i).setSelect(true);
                            mmkv.encode("subjectId",examinationList.get(i).getId());
                            mmkv.encode("subjectName",examinationList.get(i).getName());
                        }

                    }else {
                        examinationList.get(i).setSelect(false);
                    }
                }
                // The adapter is told to redraw so the new selection flags show in the grid.
                examinationAdapter.notifyDataSetChanged();
            }
        });

        // The arrow sits at 0 degrees while the dropdown is open and at 90 when it is closed,
        // which matches the 90 that initView sets at startup. The four listeners that follow
        // repeat this for their own arrows.
        occupationSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened() {
                occupationImg.setRotation(0);
            }

            @Override
            public void onSpinnerClosed() {
                occupationImg.setRotation(90);
            }
        });

        gradeSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened() {
                gradeImg.setRotation(0);
            }

            @Override
            public void onSpinnerClosed() {
                gradeImg.setRotation(90);
            }
        });

        majorSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened() {
                majorImg.setRotation(0);
            }

            @Override
            public void onSpinnerClosed() {
                majorImg.setRotation(90);
            }
        });

        workSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened() {
                workImg.setRotation(0);
            }

            @Override
            public void onSpinnerClosed() {
                workImg.setRotation(90);
            }
        });

        educationSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened() {
                educationImg.setRotation(0);
            }

            @Override
            public void onSpinnerClosed() {
                educationImg.setRotation(90);
            }
        });
        // This listener can only fire once getProfessionalList has set an adapter, because until
        // then the spinner has no items.
        occupationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes professionalList directly, because the adapter was built
                // from that same list. The placeholder at index 0 has no id set by this code.
                professionalId = professionalList.get(position).getId();
                // nursingLin is shown only for the "护生" entry. Every other entry, including the
                // placeholder, shows otherLin instead, so only one of the two layouts is visible
                // at a time.
                if (professionalList.get(position).getName().equals("护生") && !professionalList.get(position).getName().equals("请选择")) {
                    nursingLin.setVisibility(View.VISIBLE);
                    otherLin.setVisibility(View.GONE);
                } else {
                    otherLin.setVisibility(View.VISIBLE);
                    nursingLin.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        educationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Education is kept by name rather than id. The placeholder name is swapped for ""
                // later, in updateUserInfo.
                educationName = educationList.get(position).getName();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        gradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // gradeList is rebuilt by getGradeList with a placeholder at 0, so the position
                // lines up with the list.
                gradeId = gradeList.get(position).getId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        majorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The specialty spinner writes specialtyId, which is sent under that key, and
                // reads it from majorList.
                specialtyId = majorList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        workSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Work years are stored by name, like education, and "请选择" is sent as "".
                workYear = workList.get(position).getName();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back closes the screen without sending anything, and it keeps any subject
                // already written to MMKV by a grid tap.
                finish();
            }
        });

        startTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject is the only required choice. Spinners left at the placeholder and
                // empty text fields are sent as empty strings.
                if (mmkv.decodeString("subjectId", "").isEmpty()){
                    ToastUtil.showToast(UserInfomationActivity.this,"请选择备考类别");
                }else{
                    // MainActivity is started and this screen finished before updateUserInfo
                    // builds and posts the request. The user moves on without waiting for the
                    // server.
                    Intent intent = new Intent(UserInfomationActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    updateUserInfo();
                }


            }
        });

    }

    private void updateUserInfo() {
        // If "userinfo" does not parse as JSON holding a "data" object, the exception is printed
        // and data stays an empty object.
        String userinfoStr = mmkv.decodeString("userinfo");
        JSONObject data = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(userinfoStr);
            data = jsonObject.getJSONObject("data");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keys match the server's field names. The Id fields carry values from the spinner lists,
        // and the text fields are trimmed.
        JSONObject jsonObject = new JSONObject();
        try {
            // The fields are put in this order inside a single try. A missing "photo" or
            // "nickname" is left out of the request, and the form fields are still sent.
            jsonObject.put("avatar",data.opt("photo"));// 用户头像
            jsonObject.put("username",data.opt("nickname"));// 用户昵称
            // A value still equal to the placeholder becomes "", so the server never receives the
            // prompt text.
            jsonObject.put("education",educationName.equals("请选择") ? "" :educationName);//教育程度
            jsonObject.put("gradeId",gradeId);//	职称Id
            jsonObject.put("professionalId",professionalId);//	职业Id
            jsonObject.put("schoolName",schoolNameEt.getText().toString().trim());//	学校名称
            jsonObject.put("specialtyId",specialtyId);//	专业Id
            jsonObject.put("subjectId",mmkv.decodeString("subjectId", ""));//	考试科目Id
            // When no "userId" has been stored, "1" is sent in its place.
            jsonObject.put("userId",mmkv.decodeString("userId", "1"));//	用户Id
            jsonObject.put("workDepartment",workDepartmentEt.getText().toString().trim());//工作部门
            jsonObject.put("workUnits",workUnitsEt.getText().toString().trim());// 工作单位
            jsonObject.put("workYear",workYear.equals("请选择") ? "" : workYear);//工作年限
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // FormBody.create resolves to the inherited RequestBody.create, so the body is the raw
        // JSON text with media type application/json, not form-encoded fields.
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        EasyHttp.post(Url.updateUserInfo)
                .requestBody(requestBody)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(ApiException e) {
                        // Only a failure is reported to the user. The success body is ignored, and
                        // the user has already been moved to MainActivity.
                        ToastUtil.showToast(UserInfomationActivity.this, "网络请求失败");
                    }

                    @Override
                    public void onSuccess(String s) {

                    }
                });
    }

    private void initView() {
        examinationGridView = findViewById(R.id.examinationGridView);
        occupationSpinner = findViewById(R.id.occupationSpinner);
        gradeSpinner = findViewById(R.id.gradeSpinner);
        majorSpinner = findViewById(R.id.majorSpinner);
        workSpinner = findViewById(R.id.workSpinner);
        educationSpinner = findViewById(R.id.educationSpinner);

        occupationImg = findViewById(R.id.occupationImg);
        // Every arrow starts at 90 degrees, the closed state that the spinner listeners restore
        // when a dropdown closes.
        occupationImg.setRotation(90);
        gradeImg = findViewById(R.id.gradeImg);
        gradeImg.setRotation(90);
        majorImg = findViewById(R.id.majorImg);
        majorImg.setRotation(90);
        workImg = findViewById(R.id.workImg);
        workImg.setRotation(90);
        educationImg = findViewById(R.id.educationImg);
        educationImg.setRotation(90);

        // Only one of these two layouts is shown at a time; the occupation listener toggles them.
        otherLin = findViewById(R.id.otherLin);
        nursingLin = findViewById(R.id.nursingLin);

        startTv = findViewById(R.id.startTv);
        backImg = findViewById(R.id.backImg);

        schoolNameEt = findViewById(R.id.schoolNameEt);
        workDepartmentEt = findViewById(R.id.workDepartmentEt);
        workUnitsEt = findViewById(R.id.workUnitsEt);
    }
    /**
     * 考试科目list
     */
    private void getSubjectList() {
        // The post is sent without a body. If it fails, the grid never gets an adapter, no subject
        // can be picked, and the start button keeps showing its toast.
        EasyHttp.post(Url.getSubjectList)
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
                        // If parsing returns null, no adapter is set, so the grid has no items and
                        // its click listener never runs over a null list.
                        examinationList = JsonStatusUtils.string2List(s, UserInfomationActivity.this, Examination.class);
                        if (examinationList != null) {
                            examinationAdapter = new ExaminationAdapter(UserInfomationActivity.this, examinationList);
                            examinationGridView.setAdapter(examinationAdapter);

                        }
                    }
                });
    }

    private void getProfessionalList(){
        EasyHttp.post(Url.getProfessionalList)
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
                        // A null result becomes an empty list, so the placeholder insert below
                        // cannot fail.
                        professionalList = JsonStatusUtils.string2List(s, UserInfomationActivity.this, Examination.class);
                        if (professionalList == null){
                            professionalList = new ArrayList<>();
                        }
                        Examination examination = new Examination();
                        examination.setName("请选择");
                        // The placeholder goes in at index 0, so the list size is at least 1 and
                        // the adapter is always set. An empty response leaves the spinner showing
                        // only "请选择".
                        professionalList.add(0,examination);
                        if (professionalList != null && professionalList.size() > 0){
                            occupationSpinnerAdapter = new OccupationSpinnerAdapter(UserInfomationActivity.this,professionalList);
                            occupationSpinner.setAdapter(occupationSpinnerAdapter);
                        }

                    }
                });
    }

    private void getGradeList(){
        EasyHttp.post(Url.getGradeList)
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
                        // This uses the same null guard and placeholder as the occupation load.
                        // The grade listener depends on that index-0 entry to keep positions
                        // aligned.
                        gradeList = JsonStatusUtils.string2List(s, UserInfomationActivity.this, Examination.class);
                        if (gradeList == null){
                            gradeList = new ArrayList<>();
                        }
                        Examination examination = new Examination();
                        examination.setName("请选择");
                        gradeList.add(0,examination);
                        if (gradeList != null && gradeList.size() > 0){
                            gradeAdapter = new OccupationSpinnerAdapter(UserInfomationActivity.this,gradeList);
                            gradeSpinner.setAdapter(gradeAdapter);
                        }

                    }
                });
    }

    private void getSpecialtyList(){
        EasyHttp.post(Url.getSpecialtyList)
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
                        // The specialty list follows the same pattern. Its spinner's listener
                        // turns the chosen position into specialtyId.
                        majorList = JsonStatusUtils.string2List(s, UserInfomationActivity.this, Examination.class);
                        if (majorList == null){
                            majorList = new ArrayList<>();
                        }
                        Examination examination = new Examination();
                        examination.setName("请选择");
                        majorList.add(0,examination);
                        if (majorList != null && majorList.size() > 0){
                            majorAdapter = new OccupationSpinnerAdapter(UserInfomationActivity.this,majorList);
                            majorSpinner.setAdapter(majorAdapter);
                        }

                    }
                });    }
}
