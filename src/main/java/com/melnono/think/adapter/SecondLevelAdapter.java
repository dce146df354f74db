/*
 * Lists the outline sections of a question bank. Each row shows the section name, a done/total
 * counter with a matching ProgressBar, and a VIP badge, a trial label, or both, chosen from the
 * user's vip flag. Tapping the trial label sends a GET to the contact endpoint through EasyHttp;
 * when the JSON code is "200", the image at data.url is shown in a full-screen PopupWindow that
 * dims the host window until it is dismissed. The popup code casts the context to Activity, so the
 * adapter must be built with an Activity context.
 */
package com.melnono.think.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnono.think.R;
import com.melnono.think.entity.OutlineList;
import com.melnono.think.http.Url;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondLevelAdapter extends BaseAdapter {

    private Context context;

    private List<OutlineList.QuestionBankOutline> questionBankOutlineList;

    public SecondLevelAdapter(Context context, List<OutlineList.QuestionBankOutline> questionBankOutlineList) {
        this.context = context;
        this.questionBankOutlineList = questionBankOutlineList;
    }


    @Override
    public int getCount() {
        return questionBankOutlineList.size();
    }

    @Override
    public Object getItem(int position) {
        return questionBankOutlineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler mHodler;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_second_level, null);
            mHodler = new ViewHodler();
            mHodler.vipImg = convertView.findViewById(R.id.vipImg);
            mHodler.titleTv = convertView.findViewById(R.id.titleTv);
            mHodler.trialTv = convertView.findViewById(R.id.trialTv);
            mHodler.progressTv = convertView.findViewById(R.id.progressTv);
            mHodler.progress = convertView.findViewById(R.id.progress);
            convertView.setTag(mHodler);
        } else {
            mHodler = (ViewHodler) convertView.getTag();
        }

        // Rows are filled in place on recycled views, so every field below is set on every call.
        mHodler.titleTv.setText(questionBankOutlineList.get(position).getOutlineName());

        // For example, userProblemNum "3" and probleCount "10" render "3/10".
        mHodler.progressTv.setText(questionBankOutlineList.get(position).getUserProblemNum()+"/"+questionBankOutlineList.get(position).getProbleCount());

        // The max is set before the progress because ProgressBar clamps progress to the current
        // max; this way a recycled bar with a smaller old max cannot cut the new value. Both
        // strings must parse as ints, or parseInt throws NumberFormatException and the row fails.
        mHodler.progress.setMax(Integer.parseInt(questionBankOutlineList.get(position).getProbleCount()));
        mHodler.progress.setProgress(Integer.parseInt(questionBankOutlineList.get(position).getUserProblemNum()));

        // userVip "1" shows only the badge, "2" shows both the badge and the trial label, and any
        // other value shows only the trial label; a null userVip throws.
        if(questionBankOutlineList.get(position).getUserVip().equals("1")){
            mHodler.vipImg.setVisibility(View.VISIBLE);
            mHodler.trialTv.setVisibility(View.GONE);
        }else if(questionBankOutlineList.get(position).getUserVip().equals("2")){
            mHodler.vipImg.setVisibility(View.VISIBLE);
            mHodler.trialTv.setVisibility(View.VISIBLE);
        }else{
            mHodler.vipImg.setVisibility(View.GONE);
            mHodler.trialTv.setVisibility(View.VISIBLE);
        }

        // A new listener replaces the one a recycled row carried. It ignores position, so every
        // row's label starts the same request.
        mHodler.trialTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryContactCustomerService();
            }
        });


        return convertView;
    }


    class ViewHodler {
        ImageView vipImg;
        TextView titleTv, trialTv, progressTv;
        ProgressBar progress;
    }

    /**
     * Kept between taps so vipPopwindow can tell whether a popup is already showing.
     */
    private PopupWindow vipPopWindow;

    //联系客服
    private void tryContactCustomerService() {
        // The body must be JSON with a string "code" and, when that is "200", a "data" object with
        // a "url". The empty callbacks mean start, completion and errors have no effect, other
        // codes are ignored, and a parse failure is only printed.
        EasyHttp.get(Url.tryContactCustomerService)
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
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getString("code").equals("200")) {
                                JSONObject dataJson = jsonObject.getJSONObject("data");
                                vipPopwindow(dataJson.getString("url"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    //联系客服
    private void vipPopwindow(String url) {

        // While an earlier popup is still on screen, a new tap returns here, so windows do not
        // stack.
        if (vipPopWindow != null && vipPopWindow.isShowing()) return;

        View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_trial, null);
        // MATCH_PARENT in both directions makes the popup cover the screen, so any tap lands on
        // contentView and reaches the click listener below.
        vipPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vipPopWindow.setFocusable(true);
        // A non-null background, together with setOutsideTouchable, lets PopupWindow close on
        // outside touches on older platform versions.
        vipPopWindow.setBackgroundDrawable(new BitmapDrawable());

        vipPopWindow.setOutsideTouchable(true);
        vipPopWindow.setTouchable(true);
        //调暗弹窗背后的界面
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        // Alpha 0.3 fades the whole Activity window behind the popup; onDismiss sets it back to
        // 1.0.
        params.alpha = 0.3f;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(params);
        vipPopWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        //设置PopUpWindow的显示位置。
        vipPopWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);

        vipPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs however the popup closes (content tap, outside touch or back key) and
                // restores full window opacity.
                WindowManager.LayoutParams attributes = ((Activity) context).getWindow().getAttributes();
                attributes.alpha = 1.0f;
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                ((Activity) context).getWindow().setAttributes(attributes);
            }
        });

        // Any tap on the full-screen content dismisses the popup, which fires the listener above.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipPopWindow.dismiss();
            }
        });

        // The image request starts after the window is shown, so the picture appears once Glide
        // finishes loading.
        Glide.with(context).load(url).into((ImageView) contentView.findViewById(R.id.vipImg));
    }

}
