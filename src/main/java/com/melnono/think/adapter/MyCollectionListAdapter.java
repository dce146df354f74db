/*
 * Renders collected questions as rows with a typed, numbered title, the explanation, the exam
 * point, the correct answer, the user's answer and a nested option list. For single- and
 * multiple-choice questions, it marks the option objects as select or errorSelect by comparing the
 * two answers, then hands them to QuestionOptionsAdapter1. Tapping the exam point opens a bottom
 * popup that dims the Activity window. Tapping the delete area reports the row index through a
 * DeleteCollectionQuestion callback. setData replaces the question list and rebinds the visible
 * rows.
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
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.control.DeleteCollectionQuestion;
import com.melnono.think.entity.QuestionBanksList;
import com.melnono.think.view.MyListView;

import java.util.List;

public class MyCollectionListAdapter extends BaseAdapter {
    private Context context;
    private List<QuestionBanksList> questionBanksList;
    /**
     * Reassigned each time a popup opens, so it holds only the most recent window.
     */
    private PopupWindow popupWindow;
    /**
     * Optional: while it is null, delete taps are ignored.
     */
    private DeleteCollectionQuestion deleteCollectionQuestion;

    public MyCollectionListAdapter(Context context, List<QuestionBanksList> questionBanksList) {
        this.context = context;
        this.questionBanksList = questionBanksList;
    }

    /**
     * Keeps the given reference and rebinds the visible rows; the new list must not be null
     * because getCount reads it directly.
     */
    public void setData(List<QuestionBanksList> questionBanksList) {
        this.questionBanksList = questionBanksList;
        notifyDataSetChanged();
    }
    public void setDeleteCollectionQuestion(DeleteCollectionQuestion deleteCollectionQuestion){
        this.deleteCollectionQuestion = deleteCollectionQuestion;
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
            hodler.correctAnswerTv = convertView.findViewById(R.id.correctAnswerTv);
            hodler.myAnswerTv = convertView.findViewById(R.id.myAnswerTv);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // Plain name first. Types 1 and 2 overwrite it below with a tagged, numbered title; any
        // other type keeps this text.
        hodler.titleNameTv.setText(questionBanksList.get(position).getName());
        hodler.questionContentTv.setText(questionBanksList.get(position).getParsing());
        // Any exception while reading the exam point is only logged and the text goes back to the
        // bare label, so the rest of the row still renders and shows no earlier exam point.
        try {
            hodler.examinationTv.setText("对应考点：" + questionBanksList.get(position).getKnContext().getTitle());
        } catch (Exception e) {
            e.printStackTrace();
            hodler.examinationTv.setText("对应考点");
        }
        List<QuestionBanksList.Options> options = questionBanksList.get(position).getOptions();
        // The correct answer must not be null, since the type branches below call equals and
        // contains on it.
        String correctAnswer = questionBanksList.get(position).getCorrectAnswer();
        hodler.correctAnswerTv.setText(correctAnswer);
        String myAnswer = "";//我的答案
        // A missing answer record or answer text throws inside the try and leaves myAnswer empty,
        // so the matching below can flag only an option whose label is the empty string.
        try {
            myAnswer = questionBanksList.get(position).getAdailyQuestionBankVo().getAnswerContext();
            // Choices in the stored answer are separated by %, which is shown as commas: A%B
            // displays as A,B.
            hodler.myAnswerTv.setText(myAnswer.replaceAll("%", ","));
        } catch (Exception e) {
            e.printStackTrace();
            myAnswer = "";
            hodler.myAnswerTv.setText("");
        }
        //单选
        if (questionBanksList.get(position).getQuestionBankType().equals("1")) {//单选
            // Rows are numbered position + 1, so the first row reads 1. after the coloured [单选]
            // tag.
            hodler.titleNameTv.setText(Html.fromHtml("<font color=#21D2C8> [单选]</font>" + (position + 1) + "." + questionBanksList.get(position).getName()));
            // Both branches first flag the option whose label equals the correct answer as select.
            // A wrong answer additionally flags the chosen option as errorSelect. Flags are only
            // set here, never cleared, and they are stored on the option objects.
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
            // Only a correct answer listing more than one choice, that is, one containing a comma,
            // is marked; otherwise every option is left as it was.
            if (correctAnswer.contains(",")) {
                String[] correctAnswers = correctAnswer.split(",");
                for (int i = 0; i < options.size(); i++) {
                    for (int j = 0; j < correctAnswers.length; j++) {
                        if (options.get(i).getOptionsLabel().equals(correctAnswers[j])) {
                            options.get(i).setSelect(true);
                        }
                    }
                }
                // Each option named in the user's answer gets errorSelect, whether or not it is
                // also correct. For example, correct A,C with answer A%B flags A and C as select,
                // and A and B as errorSelect.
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
            // A fresh option adapter is built on each bind, so the nested list shows the flags
            // just set for this position.
            QuestionOptionsAdapter1 mOptionsAdapter = new QuestionOptionsAdapter1(context, options);
            hodler.optionListView.setAdapter(mOptionsAdapter);
        }
        // Both listeners are replaced on every bind because a recycled row may now stand for
        // another position.
        hodler.examinationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopwindow(position);
            }
        });
        hodler.deleteQuestionLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deleteCollectionQuestion!=null){
                    // The adapter never changes its own list here; it only passes the list index,
                    // for example 0 for the first row.
                    deleteCollectionQuestion.delete(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Shows the exam point title and text in a bottom popup. The window is dimmed to alpha 0.3 and
     * returns to 1 on dismiss. context must be an Activity. A row without a knowledge context
     * opens nothing.
     */
    private void openPopwindow(int position) {
        if (questionBanksList.get(position).getKnContext() == null) return;
        // Inflated without a parent. The popup spans the full width and wraps its content height.
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_examination, null);
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets the back key or a tap outside close the
        // popup, which runs the dismiss listener that restores the window alpha.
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

        // The text views belong to the content view already shown, so filling them after
        // showAtLocation updates the visible popup.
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
         * Looked up once per inflated row and kept in the view tag, so rebinding a recycled row
         * needs no findViewById.
         */
        TextView titleNameTv, questionContentTv, examinationTv, correctAnswerTv, myAnswerTv;//correctAnswer：正确答案 myAnswer：我的答案
        MyListView optionListView;
        LinearLayout deleteQuestionLin;
    }
}
