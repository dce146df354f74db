/*
 * Renders today's questions in the same row layout as the collection list: typed and numbered
 * title, explanation, exam point, correct answer, the user's answer and a nested option list
 * marked from both answers. This variant labels the delete area 消除该题 and always shows the answer
 * block. It reports taps on the delete area through a RemoveQuestion callback with the row index.
 * Tapping the exam point opens a bottom popup over a dimmed Activity window, and setData replaces
 * the list and rebinds the visible rows.
 */
package com.melnono.think.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.control.RemoveQuestion;
import com.melnono.think.entity.QuestionBanksList;
import com.melnono.think.view.MyListView;

import java.util.List;

public class MyCollectionListTodayAdapter extends BaseAdapter {
    private Context context;
    private List<QuestionBanksList> questionBanksList;
    /**
     * Overwritten on every popup open; only the latest window is referenced.
     */
    private PopupWindow popupWindow;
    /**
     * Optional: while it is null, taps on the delete area do nothing.
     */
    private RemoveQuestion removeQuestion;

    public MyCollectionListTodayAdapter(Context context, List<QuestionBanksList> questionBanksList) {
        this.context = context;
        this.questionBanksList = questionBanksList;
    }

    /**
     * Stores the new reference as is; it must not be null because getCount and getView read it
     * directly.
     */
    public void setData(List<QuestionBanksList> questionBanksList) {
        this.questionBanksList = questionBanksList;
        notifyDataSetChanged();
    }

    public void setRemoveQuestion(RemoveQuestion removeQuestion) {
        this.removeQuestion = removeQuestion;
    }

    @Override
    public int getCount() {
        return questionBanksList.size();
    }

    @Override
    public Object getItem(int position) {
        return questionBanksList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = LinearLayout.inflate(context, R.layout.item_my_collection, null);
            hodler.titleNameTv = convertView.findViewById(R.id.titleNameTv);
            hodler.deleteQuestionLin = convertView.findViewById(R.id.deleteQuestionLin);
            hodler.optionListView = convertView.findViewById(R.id.optionListView);
            hodler.questionContentTv = convertView.findViewById(R.id.questionContentTv);
            hodler.examinationTv = convertView.findViewById(R.id.examinationTv);
            hodler.deleteTv = convertView.findViewById(R.id.deleteTv);
            hodler.correctAnswerTv = convertView.findViewById(R.id.correctAnswerTv);
            hodler.myAnswerTv = convertView.findViewById(R.id.myAnswerTv);
            hodler.myanswerRel = convertView.findViewById(R.id.myanswerRel);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // Set on every bind, so the shared row layout always reads 消除该题 in this list.
        hodler.deleteTv.setText("消除该题");
        // Plain name first. Question types 1 and 2 replace it below with a tagged, numbered title.
        hodler.titleNameTv.setText(questionBanksList.get(position).getName());
        hodler.questionContentTv.setText(questionBanksList.get(position).getParsing());
        // A question without a knowledge context shows the bare label.
        hodler.examinationTv.setText(questionBanksList.get(position).getKnContext() == null ? "对应考点" : "对应考点：" + questionBanksList.get(position).getKnContext().getTitle());
        List<QuestionBanksList.Options> options = questionBanksList.get(position).getOptions();
        // Must not be null: the single- and multiple-choice branches call equals and contains on
        // it.
        String correctAnswer = questionBanksList.get(position).getCorrectAnswer();
        hodler.correctAnswerTv.setText(correctAnswer);
        String myAnswer = "";//我的答案
        // If the answer record or its text is missing, the exception is logged and myAnswer stays
        // empty. Matching then flags at most an option whose label is the empty string.
        try {
            myAnswer = questionBanksList.get(position).getAdailyQuestionBankVo().getAnswerContext();
            // Stored choices are %-separated and shown with commas, for example A%C becomes A,C.
            hodler.myAnswerTv.setText(myAnswer.replaceAll("%", ","));
        } catch (Exception e) {
            e.printStackTrace();
            myAnswer = "";
            hodler.myAnswerTv.setText("");
        }
        // Forced visible on each bind so every row, recycled or new, shows the user's answer
        // block.
        hodler.myanswerRel.setVisibility(View.VISIBLE);
        //单选
        if (questionBanksList.get(position).getQuestionBankType().equals("1")) {//单选
            // The number shown is position + 1: the fifth row reads 5. after the coloured [单选]
            // tag.
            hodler.titleNameTv.setText(Html.fromHtml("<font color=#21D2C8> [单选]</font>" + (position + 1) + "." + questionBanksList.get(position).getName()));
            // The correct option is flagged select in both branches. When the answers differ, the
            // user's chosen option is also flagged errorSelect. Nothing here clears a flag, and
            // the flags live on the option objects themselves.
            if (correctAnswer.equals(myAnswer)) {
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).getOptionsLabel().equals(correctAnswer)) {
                        options.get(i).setSelect(true);
                    }
                }
            } else {
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).getOptionsLabel().equals(correctAnswer)) {
                        options.get(i).setSelect(true);
                    }
                }
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).getOptionsLabel().equals(myAnswer)) {
                        options.get(i).setErrorSelect(true);
                    }
                }
            }
        } else if (questionBanksList.get(position).getQuestionBankType().equals("2")) {//多选
            hodler.titleNameTv.setText(Html.fromHtml("<font color=#21D2C8> [多选]</font>" + (position + 1) + "." + questionBanksList.get(position).getName()));
            // Marking happens only when the correct answer lists several choices separated by
            // commas; with a single choice the options stay as they were.
            if (correctAnswer.contains(",")) {
                String[] correctAnswers = correctAnswer.split(",");
                for (int i = 0; i < options.size(); i++) {
                    for (int j = 0; j < correctAnswers.length; j++) {
                        if (options.get(i).getOptionsLabel().equals(correctAnswers[j])) {
                            options.get(i).setSelect(true);
                        }
                    }
                }
                // Each label in the user's answer gets errorSelect, even if it is also correct.
                // For example, correct B,D with answer B%C flags B and D as select, and B and C as
                // errorSelect.
                String[] myAnswers = myAnswer.split("%");
                for (int i = 0; i < options.size(); i++) {
                    for (int j = 0; j < myAnswers.length; j++) {
                        if (options.get(i).getOptionsLabel().equals(myAnswers[j])) {
                            options.get(i).setErrorSelect(true);
                        }
                    }
                }
            }
        }
        if (options != null) {
            // Rebuilt per bind so the nested list reflects the option flags set above.
            QuestionOptionsAdapter1 mOptionsAdapter = new QuestionOptionsAdapter1(context, options);
            hodler.optionListView.setAdapter(mOptionsAdapter);
        }
        // Listeners are reassigned on each bind because the row view may now stand for a different
        // position.
        hodler.examinationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopwindow(position);
            }
        });
        hodler.deleteQuestionLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeQuestion != null) {
                    // Passes the list index, for example 2 for the third row. The adapter does not
                    // change its list here.
                    removeQuestion.remove(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Opens a bottom popup with the exam point title and text, dimming the Activity window to
     * alpha 0.3 until dismissal restores 1. context must be an Activity. A row without a
     * knowledge context opens nothing.
     */
    private void openPopwindow(int position) {
        if (questionBanksList.get(position).getKnContext() == null) return;
        // Inflated without a parent. The popup takes the full width and its content's height.
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_examination, null);
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable lets the back key or an outside tap close the
        // popup, which runs the listener that resets the window alpha.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = 0.3f;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(params);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

        // Filled after showAtLocation; the views are part of the shown content, so the popup
        // updates in place.
        TextView tltleNameTv = contentView.findViewById(R.id.tltleNameTv);
        tltleNameTv.setText(questionBanksList.get(position).getKnContext().getTitle());
        TextView contextTv = contentView.findViewById(R.id.contextTv);
        contextTv.setText(questionBanksList.get(position).getKnContext().getContext());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                ((Activity) context).getWindow().setAttributes(params);
            }
        });
    }

    class ViewHodler {
        /**
         * Found once per inflated row and stored in the view tag, so recycled rows rebind without
         * findViewById.
         */
        TextView titleNameTv, questionContentTv, examinationTv, correctAnswerTv, myAnswerTv, deleteTv;//correctAnswer：正确答案 myAnswer：我的答案
        MyListView optionListView;
        LinearLayout deleteQuestionLin;
        RelativeLayout myanswerRel;
    }
}
