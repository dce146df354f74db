/*
 * Shows the signed-in user's profile header and a set of menu rows that open other screens. The
 * profile is fetched by userInfo(), which runs from three places: view creation when the page is
 * already visible, setUserVisibleHint when the page becomes visible after its view exists, and
 * onActivityResult after returning from the edit screen. The last parsed UserInfo is kept in a
 * field so the profile row can hand it to the edit screen. The avatar URL is also written to the
 * default MMKV store under "userPhoto".
 */
package com.melnono.think.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.melnono.think.AboutActivity;
import com.melnono.think.ContactActivity;
import com.melnono.think.MyOrderActivity;
import com.melnono.think.R;
import com.melnono.think.SettingActivity;
import com.melnono.think.UserInfoChangeActivity;
import com.melnono.think.entity.UserInfo;
import com.melnono.think.http.Url;
import com.melnono.think.utils.JsonStatusUtils;
import com.melnono.think.view.CircleImageView;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment implements View.OnClickListener {
    /**
     * Bound once in initView; loadingLin also serves as the marker that the view has been built.
     */
    private LinearLayout contactLin, aboutLin, loadingLin, userLin, myOrderLin, settingLin;
    private CircleImageView userImg;
    private TextView userNameTv, questionNumsTv;
    /**
     * Default MMKV instance, shared by key with any other code that uses the default instance.
     */
    private MMKV mmkv = MMKV.defaultMMKV();
    /**
     * Last profile that parsed successfully. It stays null until the first reply parses, and while
     * it is null the profile row does nothing.
     */
    private UserInfo userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        initView(view);
        // A fragment the pager marked visible before its view existed loads now.
        if (getUserVisibleHint()) {
            userInfo();
        }
        return view;
    }

    /**
     * Posts the stored user id as a JSON body and fills the header from the reply. The loading
     * layer is shown first and hidden on both success and error, so callers must only run this
     * once the view is built. If no id is stored, the request is sent with "1".
     */
    private void userInfo() {
        loadingLin.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", mmkv.decodeString("userId", "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("xxx", jsonObject.toString());
        // FormBody.create is the inherited RequestBody factory, so the body is the raw JSON text,
        // for example {"userId":"42"}, and not form fields.
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());

        EasyHttp.post(Url.userInfo)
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
                        loadingLin.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String result) {
                        loadingLin.setVisibility(View.GONE);
                        Log.i("xxx", "信息" + result);
                        // Once the user has left the screen the fragment is detached and has no
                        // activity to show the reply in.
                        if (getActivity() == null) {
                            return;
                        }
                        // Parsing goes through the shared status helper with the activity as
                        // context. A null result leaves the previous profile and the header fields
                        // untouched.
                        userInfo = JsonStatusUtils.string2Obj(result, UserInfo.class, getActivity());
                        if (userInfo != null) {
                            // The avatar URL is cached before the image loads, so it is stored
                            // even if the load fails.
                            mmkv.encode("userPhoto", userInfo.getAvatar());
                            Glide.with(getActivity()).load(userInfo.getAvatar()).into(userImg);
                            userNameTv.setText(userInfo.getUsername());
                            questionNumsTv.setText(userInfo.getEnshrinedQuestionNum());
                        }
                    }
                });
    }

    /**
     * Pager callback. loadingLin is null until onCreateView has run, so a visible hint that
     * arrives earlier is left to onCreateView's own check instead of touching unbuilt views. Each
     * later switch to this page reloads the profile.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && loadingLin != null) {
            //加载方法或刷新数据等
            userInfo();
        }
    }

    /**
     * Looks up all views from fragment_user. Clicks on the five menu rows all route to onClick
     * below.
     */
    private void initView(View view) {
        contactLin = view.findViewById(R.id.contactLin);
        contactLin.setOnClickListener(this);
        aboutLin = view.findViewById(R.id.aboutLin);
        aboutLin.setOnClickListener(this);

        loadingLin = view.findViewById(R.id.loadingLin);
        userImg = view.findViewById(R.id.userImg);
        userNameTv = view.findViewById(R.id.userNameTv);
        questionNumsTv = view.findViewById(R.id.questionNumsTv);
        userLin = view.findViewById(R.id.userLin);
        userLin.setOnClickListener(this);
        myOrderLin = view.findViewById(R.id.myOrderLin);
        myOrderLin.setOnClickListener(this);

        settingLin = view.findViewById(R.id.settingLin);
        settingLin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.contactLin:
                intent = new Intent(getActivity(), ContactActivity.class);
                startActivity(intent);
                break;
            case R.id.aboutLin:
                intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.settingLin:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            // Opens the edit screen only once a profile has loaded. It passes the object as the
            // "userInfo" extra and waits for a result under request code 1001.
            case R.id.userLin:
                if (userInfo != null) {
                    intent = new Intent(getActivity(), UserInfoChangeActivity.class);
                    intent.putExtra("userInfo", userInfo);
                    startActivityForResult(intent, 1001);
                }
                break;
            case R.id.myOrderLin:
                intent = new Intent(getActivity(), MyOrderActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 1001 matches the edit-screen request. The profile is re-fetched whatever resultCode is, so a
     * cancelled edit also triggers a reload. Other request codes only reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                userInfo();
                break;
        }
    }
}
