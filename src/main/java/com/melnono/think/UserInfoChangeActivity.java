/*
 * Lets the user edit profile fields and send them to the server as JSON. onCreate takes a UserInfo
 * from the "userInfo" intent extra, binds views, attaches spinner listeners, fills the two
 * fixed-label spinners and presets ids from the profile, then starts three independent POST
 * requests whose responses fill the professional, grade and specialty spinners. Each selection
 * listener copies the chosen entry's id or name into a string field. updateUserInfo later reads
 * those fields, the text inputs and the MMKV values "subjectId" and "userId" to build the request.
 * initData runs before the fetches so the preset ids are in place when each response is matched
 * against them.
 */
package com.melnono.think;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnono.think.adapter.ExaminationAdapter;
import com.melnono.think.adapter.OccupationSpinnerAdapter;
import com.melnono.think.entity.Examination;
import com.melnono.think.entity.UserInfo;
import com.melnono.think.http.Url;
import com.melnono.think.utils.AppManager;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.utils.StyleSetting;
import com.melnono.think.view.CustomSpinner;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoChangeActivity extends Activity implements View.OnClickListener {
    private ImageView backImg, userImg;
    private TextView saveTv;
    /**
     * Each spinner pairs with the arrow image of the same prefix below. Its event listener turns
     * that arrow.
     */
    private CustomSpinner occupationSpinner, gradeSpinner, majorSpinner, workSpinner,educationSpinner;
    private LinearLayout loadingLin, nursingLin,otherLin;
    private ImageView occupationImg, gradeImg, majorImg, workImg,educationImg;
    private OccupationSpinnerAdapter occupationSpinnerAdapter, gradeAdapter, majorAdapter, workAdapter,educationAdapter;
    private ExaminationAdapter examinationAdapter;
    private UserInfo userInfo;
    private EditText userNameTv,schoolNameEt, workDepartmentEt, workUnitsEt;
    private List<Examination> examinationList = new ArrayList<>();
    /**
     * Each of these three lists is replaced wholesale by its server response. Index 0 is then
     * always the inserted placeholder entry, so list positions line up with spinner rows.
     */
    private List<Examination> professionalList = new ArrayList<>();
    private List<Examination> gradeList = new ArrayList<>();
    private List<Examination> majorList = new ArrayList<>();
    private List<Examination> workList = new ArrayList<>();
    /**
     * The order here is the row order of the work spinner. initData restores the stored work year
     * by exact string match with indexOf, so these labels must equal the stored values.
     */
    private String[] work = new String[]{"请选择", "1~3年", "3~5年", "5~10年", "10年以上"};
    private List<Examination> educationList = new ArrayList<>();
    private String[] education = new String[]{"请选择", "中专", "大专", "本科", "硕士","博士"};
    private MMKV mmkv = MMKV.defaultMMKV();
    /**
     * These hold the current choices, start as empty strings, and are sent as they stand on save.
     * For example, if the grade list never loads, gradeId keeps the profile's value and is sent
     * unchanged.
     */
    private String educationName = "",gradeId = "", professionalId = "", specialtyId = "", workDepartment = "", workUnits = "", workYear = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_change);
        StyleSetting.setStatusBarColor(this, Color.parseColor("#F1ECFD"));
        StyleSetting.setAndroidNativeLightStatusBar(this, true);
        AppManager.getInstance().addActivity(this);
        // This is null when the extra is absent. initData and updateUserInfo both check for that
        // case.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        // Views must be bound before viewClicls attaches listeners to them. initData must set the
        // preset ids before the three fetches can match them.
        initView();
        viewClicls();
        initData();
        getProfessionalList();
        getGradeList();
        getSpecialtyList();
    }

    private void initView() {
        backImg = findViewById(R.id.backImg);
        backImg.setOnClickListener(this);

        userNameTv = findViewById(R.id.userNameTv);

        saveTv = findViewById(R.id.saveTv);
        saveTv.setOnClickListener(this);

        userImg = findViewById(R.id.userImg);

        occupationSpinner = findViewById(R.id.occupationSpinner);
        gradeSpinner = findViewById(R.id.gradeSpinner);
        majorSpinner = findViewById(R.id.majorSpinner);
        workSpinner = findViewById(R.id.workSpinner);
        educationSpinner = findViewById(R.id.educationSpinner);

        loadingLin = findViewById(R.id.loadingLin);

        occupationImg = findViewById(R.id.occupationImg);
        // Every arrow starts at 90 degrees for the closed state. The spinner listeners set 0 on
        // open and 90 again on close.
        occupationImg.setRotation(90);
        gradeImg = findViewById(R.id.gradeImg);
        gradeImg.setRotation(90);
        majorImg = findViewById(R.id.majorImg);
        majorImg.setRotation(90);
        workImg = findViewById(R.id.workImg);
        workImg.setRotation(90);
        educationImg = findViewById(R.id.educationImg);
        educationImg.setRotation(90);

        otherLin = findViewById(R.id.otherLin);
        nursingLin = findViewById(R.id.nursingLin);
        schoolNameEt = findViewById(R.id.schoolNameEt);
        workDepartmentEt = findViewById(R.id.workDepartmentEt);
        workUnitsEt = findViewById(R.id.workUnitsEt);

    }

    private void viewClicls() {

        // The five event listeners only turn arrows. Selection state is handled by the
        // item-selected listeners further down.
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

        occupationSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // The position indexes professionalList, which is the same list the adapter was
                // built from. For example, row 2 stores the id of the second server entry, because
                // the placeholder occupies row 0.
                professionalId = professionalList.get(position).getId();
                // Nursing students get the school fields, everyone else the work fields
                if (professionalList.get(position).getName().equals("护生") && !professionalList.get(position).getName().equals("请选择")) {
                    // Exactly one of the two groups is visible at a time. The hidden group's text
                    // fields are still read and sent on save.
                    nursingLin.setVisibility(View.VISIBLE);
                    otherLin.setVisibility(View.GONE);
                } else {
                    otherLin.setVisibility(View.VISIBLE);
                    nursingLin.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        educationSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // This stores the label rather than an id. updateUserInfo sends the placeholder
                // label as an empty string.
                educationName = educationList.get(position).getName();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        gradeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // Picking the placeholder row stores whatever id that blank entry carries,
                // replacing the preset id.
                gradeId = gradeList.get(position).getId();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        majorSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // This follows the same rule as the grade spinner, indexing majorList.
                specialtyId = majorList.get(position).getId();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        workSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // This also stores the label text, including the index-0 entry. The "请选择" label
                // is turned into "" when saving.
                workYear = workList.get(position).getName();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
    }

    private void initData() {

        // workList is built from work in the same order, so spinner position i shows work[i].
        for (int i = 0; i < work.length; i++) {
            Examination examination = new Examination();
            examination.setName(work[i]);
            workList.add(examination);
        }
        workAdapter = new OccupationSpinnerAdapter(this, workList);
        workSpinner.setAdapter(workAdapter);

        for (int i = 0; i < education.length; i++) {
            Examination examination = new Examination();
            examination.setName(education[i]);
            educationList.add(examination);
        }
        educationAdapter = new OccupationSpinnerAdapter(this, educationList);
        educationSpinner.setAdapter(educationAdapter);

        // The grade, professional and specialty ids are preset here and picked when their lists
        // arrive. The education and work-year spinners start at the stored label, or at index 0.
        if (userInfo != null) {
            // Glide loads the avatar asynchronously into userImg. The avatar is only shown here
            // and is not edited on this screen.
            Glide.with(this).load(userInfo.getAvatar()).into(userImg);
            userNameTv.setText(userInfo.getUsername());
            gradeId = userInfo.getGradeId();
            professionalId = userInfo.getProfessionalId();
            specialtyId = userInfo.getSpecialtyId();
            schoolNameEt.setText(userInfo.getSchoolName());
            workDepartmentEt.setText(userInfo.getWorkDepartment());
            workUnitsEt.setText(userInfo.getWorkUnits());
            // For example, a stored "3~5年" gives indexOf 2 and selects row 2. An unknown or null
            // value gives -1, which is clamped to row 0, the placeholder. The education spinner
            // below follows the same rule.
            workSpinner.setSelection(Math.max(0, Arrays.asList(work).indexOf(userInfo.getWorkYear())));
            educationSpinner.setSelection(Math.max(0, Arrays.asList(education).indexOf(userInfo.getEducation())));
        }
    }

    private void getProfessionalList() {
        EasyHttp.post(Url.getProfessionalList)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String s) {
                        // A null parse result is replaced by an empty list so the placeholder can
                        // still be inserted. The spinner then shows only that row.
                        professionalList = JsonStatusUtils.string2List(s, UserInfoChangeActivity.this, Examination.class);
                        if (professionalList == null) {
                            professionalList = new ArrayList<>();
                        }
                        Examination examination = new Examination();
                        examination.setName("请选择");
                        // Inserting at 0 shifts the server entries to start at index 1. This
                        // matches the positions the selection listener reads.
                        professionalList.add(0, examination);
                        if (professionalList != null && professionalList.size() > 0) {
                            occupationSpinnerAdapter = new OccupationSpinnerAdapter(UserInfoChangeActivity.this, professionalList);
                            occupationSpinner.setAdapter(occupationSpinnerAdapter);
                            // This selects the row whose id equals the preset professionalId. With
                            // no match the spinner stays on row 0, and with duplicate ids the last
                            // match wins because the loop does not stop.
                            for (int i = 0; i < professionalList.size(); i++) {
                                if (professionalId.equals(professionalList.get(i).getId())) {
                                    occupationSpinner.setSelection(i);
                                }
                            }
                        }
                    }

                    // On failure the spinner gets no adapter, and the preset professionalId stays
                    // as it is for saving.
                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    private void getGradeList() {
        EasyHttp.post(Url.getGradeList)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String s) {
                        // This follows the same flow as getProfessionalList: parse, default to an
                        // empty list, insert the placeholder, then select the row matching
                        // gradeId.
                        gradeList = JsonStatusUtils.string2List(s, UserInfoChangeActivity.this, Examination.class);
                        if (gradeList == null) {
                            gradeList = new ArrayList<>();
                        }
                        Examination examination = new Examination();
                        examination.setName("请选择");
                        gradeList.add(0, examination);
                        if (gradeList != null && gradeList.size() > 0) {
                            gradeAdapter = new OccupationSpinnerAdapter(UserInfoChangeActivity.this, gradeList);
                            gradeSpinner.setAdapter(gradeAdapter);
                            for (int i = 0; i < gradeList.size(); i++) {
                                if (gradeId.equals(gradeList.get(i).getId())) {
                                    gradeSpinner.setSelection(i);
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    private void getSpecialtyList() {
        EasyHttp.post(Url.getSpecialtyList)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String s) {
                        // This follows the same flow again, selecting the row matching
                        // specialtyId.
                        majorList = JsonStatusUtils.string2List(s, UserInfoChangeActivity.this, Examination.class);
                        if (majorList == null) {
                            majorList = new ArrayList<>();
                        }
                        Examination examination = new Examination();
                        examination.setName("请选择");
                        majorList.add(0, examination);
                        if (majorList != null && majorList.size() > 0) {
                            majorAdapter = new OccupationSpinnerAdapter(UserInfoChangeActivity.this, majorList);
                            majorSpinner.setAdapter(majorAdapter);
                            for (int i = 0; i < majorList.size(); i++) {
                                if (specialtyId.equals(majorList.get(i).getId())) {
                                    majorSpinner.setSelection(i);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back image and the save text register this listener in initView.
        switch (v.getId()) {
            case R.id.backImg:
                finish();
                break;
            case R.id.saveTv:
                updateUserInfo();
                break;
        }
    }

    private void updateUserInfo() {
        // The loading overlay stays visible until the request finishes. It is hidden again in both
        // onSuccess and onError.
        loadingLin.setVisibility(View.VISIBLE);
        JSONObject json = new JSONObject();
        try {
            // The avatar is sent only when a profile was passed in, and it is the unchanged
            // profile value.
            if (userInfo != null) {
                json.put("avatar", userInfo.getAvatar());
            }
            json.put("username", userNameTv.getText().toString().trim());
            // The placeholder label becomes an empty string. workYear below follows the same rule.
            json.put("education", educationName.equals("请选择") ? "" : educationName);
            json.put("gradeId", gradeId);
            json.put("professionalId", professionalId);
            json.put("schoolName", schoolNameEt.getText().toString().trim());
            json.put("specialtyId", specialtyId);
            // Both values come from the default MMKV store. A missing subjectId becomes "" and a
            // missing userId becomes "1".
            json.put("subjectId", mmkv.decodeString("subjectId", ""));
            json.put("userId", mmkv.decodeString("userId", "1"));
            json.put("workDepartment", workDepartmentEt.getText().toString().trim());
            json.put("workUnits", workUnitsEt.getText().toString().trim());
            json.put("workYear", workYear.equals("请选择") ? "" : workYear);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx", json.toString());

        MediaType type = MediaType.parse("application/json");
        // FormBody.create resolves to RequestBody's static create, so the body is the raw JSON
        // text with the application/json content type, not form fields.
        RequestBody requestBody = FormBody.create(type, json.toString());

        EasyHttp.post(Url.updateUserInfo)
                .requestBody(requestBody)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String s) {
                        // The screen closes only on success. On error it stays open with the
                        // inputs intact, so tapping save again resends them.
                        loadingLin.setVisibility(View.GONE);
                        finish();
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Only the overlay is hidden, and no message is shown to the user.
                        loadingLin.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted() {

                    }
                });

    }
}
