/*
 * Renders the daily-practice list. Each row shows the numbered question, a favourite toggle and a
 * nested option list. Option taps change the select flags stored on the question's Options objects
 * and report each change to the tapped option through optionsSelectItem. Single-choice questions
 * (type "1") clear every other option on a tap, while multiple-choice questions (type "2") toggle
 * only the tapped one and show the submit text. The favourite toggle posts to Url.enshrined and,
 * on success, flips the question's enshrined flag and redraws the list.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.control.OptionsSelectItem;
import com.melnono.think.entity.QuestionBanksList;
import com.melnono.think.http.Url;
import com.melnono.think.utils.ToastUtil;
import com.melnono.think.view.MyListView;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日一练适配器
 */
public class EveryDayQuestionAdapter extends BaseAdapter {

    private Context context;
    private List<QuestionBanksList> questionBanksList;
    /**
     * Optional listener; every call through it is guarded by a null check.
     */
    private OptionsSelectItem optionsSelectItem;

    public EveryDayQuestionAdapter(Context context, List<QuestionBanksList> questionBanksList) {
        this.context = context;
        this.questionBanksList = questionBanksList;
    }

    /**
     * Only taps made after this is set are reported; earlier taps still change the selection
     * flags.
     */
    public void setOptionsSelectItem(OptionsSelectItem optionsSelectItem) {
        this.optionsSelectItem = optionsSelectItem;
    }

    @Override
    public int getCount() {
        return questionBanksList.size();
    }

    @Override
    public Object getItem(int i) {
        return questionBanksList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodler viewHodler;
        if (view == null) {
            view = LinearLayout.inflate(context, R.layout.item_everyday_question, null);
            viewHodler = new ViewHodler();
            viewHodler.titleNameTv = view.findViewById(R.id.titleNameTv);
            viewHodler.collectionLin = view.findViewById(R.id.collectionLin);
            viewHodler.answerListView = view.findViewById(R.id.answerListView);
            viewHodler.collectionImg = view.findViewById(R.id.collectionImg);
            viewHodler.collectionTv = view.findViewById(R.id.collectionTv);
            viewHodler.answerCommintTv = view.findViewById(R.id.answerCommintTv);
            view.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) view.getTag();
        }
        // The question number is position plus one, so row 0 shows "1.".
        viewHodler.titleNameTv.setText((i + 1) + "." + questionBanksList.get(i).getName());
        List<QuestionBanksList.Options> list = questionBanksList.get(i).getOptions();

        //是否收藏 true 收藏了 false 没收藏
        if (questionBanksList.get(i).getEnshrined().equals("true")) {
            viewHodler.collectionTv.setText("移除收藏");
            viewHodler.collectionImg.setImageResource(R.mipmap.icon_star_yellow);
        } else {
            viewHodler.collectionTv.setText("收藏该题");
            viewHodler.collectionImg.setImageResource(R.mipmap.icon_star_gary);
        }

        //1 单选 2多选
        if (questionBanksList.get(i).getQuestionBankType().equals("1")) {
            // 单选
            viewHodler.answerCommintTv.setVisibility(View.GONE);
        } else if (questionBanksList.get(i).getQuestionBankType().equals("2")) {
            //多选
            viewHodler.answerCommintTv.setVisibility(View.VISIBLE);
        }

        // A new options adapter and click listener are built on every getView, bound to this row's
        // Options list and index i, so a recycled view does not keep the previous question's
        // options. Selection survives scrolling because it is stored on the Options objects, not
        // in the views.
        if (list != null) {
            QuestionOptionsAdapter1 questionOptionsAdapter1 = new QuestionOptionsAdapter1(context, list);

            viewHodler.answerListView.setAdapter(questionOptionsAdapter1);
            viewHodler.answerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    //1 单选 2多选
                    if (questionBanksList.get(i).getQuestionBankType().equals("1")) {
                        // 单选
                        for (int i1 = 0; i1 < list.size(); i1++) {
                            // The loop visits every option, so one tap toggles the tapped option
                            // and clears all the others. Example: with B selected among A, B and
                            // C, tapping C sets B false and C true and calls selectItem(i, 2,
                            // true). Tapping C again leaves nothing selected and calls
                            // selectItem(i, 2, false).
                            if (i1 == position) {
                                if (list.get(i1).isSelect()) {
                                    list.get(i1).setSelect(false);
                                    //回调选择的答案及类型
                                    if (optionsSelectItem != null)
                                        optionsSelectItem.selectItem(i, i1, false);
                                } else {
                                    list.get(i1).setSelect(true);
                                    //回调选择的答案及类型
                                    if (optionsSelectItem != null)
                                        optionsSelectItem.selectItem(i, i1, true);
                                }
                            } else {
                                // Options cleared this way trigger no callback; only the tapped
                                // option's change is reported.
                                list.get(i1).setSelect(false);
                            }
                        }
                    } else if (questionBanksList.get(i).getQuestionBankType().equals("2")) {
                        //多选
                        if (list.get(position).isSelect()) {
                            //已选取消选择
                            list.get(position).setSelect(false);
                            //回调选择的答案及类型
                            if (optionsSelectItem != null)
                                optionsSelectItem.selectItem(i, position, false);
                        } else {
                            //未选-》已选
                            list.get(position).setSelect(true);
                            //回调选择的答案及类型
                            if (optionsSelectItem != null)
                                optionsSelectItem.selectItem(i, position, true);
                        }
                    }
                    // The nested list is redrawn only after all the flags have changed, so it
                    // shows the final selection.
                    questionOptionsAdapter1.notifyDataSetChanged();
                }
            });
        }

        // 收藏/移除收藏
        viewHodler.collectionLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ADD or CAN is chosen from the flag at click time, so the action follows what the
                // row currently shows.
                if (questionBanksList.get(i).getEnshrined().equals("true")) {
                    // 收藏了则移除
                    enshrined(questionBanksList.get(i).getId(), "CAN", i);
                } else {
                    // 没收藏 则添加
                    enshrined(questionBanksList.get(i).getId(), "ADD", i);

                }
            }
        });
        return view;
    }

    class ViewHodler {
        LinearLayout collectionLin;
        MyListView answerListView;
        TextView titleNameTv,
                collectionTv,
                answerCommintTv;
        ImageView collectionImg;
    }

    /**
     * 添加或移除收藏
     *
     * @param questionBankId 题库id
     * @param type           ADD添加 CAN移除
     */
    private void enshrined(String questionBankId, String type, int position) {
        // Posts the question id, the action and the stored user id ("1" if none) as JSON. position
        // is the index in questionBanksList whose enshrined flag is flipped when the request
        // succeeds.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("questionBankId", questionBankId);
            jsonObject.put("type", type);
            String userId = MMKV.defaultMMKV().decodeString("userId", "1");
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = FormBody.create(MediaType.parse("application/json"), jsonObject.toString());
        EasyHttp.post(Url.enshrined)
                .requestBody(body)
                .execute(new CallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    // On failure the flag and the row stay unchanged and no message is shown.
                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        // Any type other than "ADD" is treated as a removal. The response body is
                        // not read, so reaching onSuccess alone counts as success.
                        if (type.equals("ADD")) {
                            ToastUtil.showToast(context, "添加收藏成功");
                            questionBanksList.get(position).setEnshrined("true");
                        } else {
                            ToastUtil.showToast(context, "移除收藏成功");
                            questionBanksList.get(position).setEnshrined("false");
                        }
                        // Redraws every row, so the star and label of the changed question reflect
                        // the new flag.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }


}
