/*
 * Renders review rows for answered questions: the stem with an optional image, the analysis text,
 * the related exam point, the user's answer, the correct answer, and the options in a nested list.
 * For single-choice and multiple-choice questions, getView sets select and errorSelect flags on
 * the option objects themselves. A new QuestionOptionsAdapter1 built on that list then reads the
 * flags to style each option. Tapping the exam point calls openPopwindow, which shows the
 * knowledge title and content in a popup, and tapping the error area opens a CorrectionPopWindow.
 * setData swaps the list and redraws.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnono.think.R;
import com.melnono.think.entity.QuestionBanksList;
import com.melnono.think.view.CorrectionPopWindow;
import com.melnono.think.view.MyListView;

import java.util.List;

public class QuestionAnalysisAdapter extends BaseAdapter {
    private Context context;
    private List<QuestionBanksList> questionBanksList;
    /**
     * Holds the most recent popup; each openPopwindow call replaces it with a new one.
     */
    private PopupWindow popupWindow;

    public QuestionAnalysisAdapter(Context context, List<QuestionBanksList> questionBanksList) {
        this.context = context;
        this.questionBanksList = questionBanksList;
    }

    public void setData(List<QuestionBanksList> questionBanksList){
        this.questionBanksList = questionBanksList;
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHodler viewHodler;
        if(convertView == null){
            convertView = LinearLayout.inflate(context, R.layout.item_question_analysis,null);
            viewHodler = new ViewHodler();
            viewHodler.questionNameTv = convertView.findViewById(R.id.questionNameTv);
            viewHodler.questionContentTv = convertView.findViewById(R.id.questionContentTv);
            viewHodler.examinationTv = convertView.findViewById(R.id.examinationTv);
            viewHodler.optionListView = convertView.findViewById(R.id.optionListView);
            viewHodler.errorQuestionLin = convertView.findViewById(R.id.errorQuestionLin);
            viewHodler.myAnswerTv = convertView.findViewById(R.id.myAnswerTv);
            viewHodler.correctAnswerTv = convertView.findViewById(R.id.correctAnswerTv);
            viewHodler.questionImg = convertView.findViewById(R.id.questionImg);
            convertView.setTag(viewHodler);
        }else {
            viewHodler = (ViewHodler)convertView.getTag();
        }

        viewHodler.questionNameTv.setText(questionBanksList.get(position).getName());
        // The image is shown only for a non-null, non-empty address and is loaded by Glide;
        // otherwise it is hidden, so a recycled row does not keep the last question's picture.
        if (questionBanksList.get(position).getNameImage()!=null && !questionBanksList.get(position).getNameImage().isEmpty()){
            viewHodler.questionImg.setVisibility(View.VISIBLE);
            Glide.with(this.context).load(questionBanksList.get(position).getNameImage()).into(viewHodler.questionImg);
        }else {
            viewHodler.questionImg.setVisibility(View.GONE);
        }

        viewHodler.questionContentTv.setText(questionBanksList.get(position).getParsing());

        // Any exception here, such as a null knowledge context, is printed and the text goes back
        // to the bare label, so a recycled row shows no earlier exam point.
        try {
            viewHodler.examinationTv.setText("对应考点："+questionBanksList.get(position).getKnContext().getTitle());
        }catch (Exception e){
            e.printStackTrace();
            viewHodler.examinationTv.setText("对应考点");
        }

        List<QuestionBanksList.Options> options = questionBanksList.get(position).getOptions();

        String correctAnswer = questionBanksList.get(position).getCorrectAnswer();
        // getAdailyQuestionBankVo must be non-null here, and so must its isAnswer value, since
        // equals is called on it.
        String answerContext = questionBanksList.get(position).getAdailyQuestionBankVo().getAnswerContext();
        viewHodler.correctAnswerTv.setText(correctAnswer);
        // The user's answer is shown only when isAnswer equals yes. Multiple stored answers are
        // joined by %, so A%C is shown as A,C. Any other value clears the text on a reused row.
        if(questionBanksList.get(position).getAdailyQuestionBankVo().getIsAnswer().equals("yes")){
            viewHodler.myAnswerTv.setText(answerContext.replaceAll("%",","));
        }else {
            viewHodler.myAnswerTv.setText("");
        }

        // Each tap builds a new CorrectionPopWindow and opens it with this adapter's context.
        viewHodler.errorQuestionLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CorrectionPopWindow correctionPopWindow = new CorrectionPopWindow();
                correctionPopWindow.openPopWindow(context);
            }
        });


        // Type 1 and type 2 replace the name set above with a labelled, 1-based title, so the row
        // at position 0 reads [单选]1. followed by the name. Other types keep the plain name and
        // leave the option flags untouched.
        if (questionBanksList.get(position).getQuestionBankType().equals("1")){
            viewHodler.questionNameTv.setText(Html.fromHtml("<font color=#21D2C8> [单选]</font>"+(position+1)+"."+questionBanksList.get(position).getName()));
            // When the answer matches, only the correct option gets select, so it is the one
            // highlighted.
            if (correctAnswer.equals(answerContext)){
                for (int i = 0;i<options.size();i++){

                    if(options.get(i).getOptionsLabel().equals(correctAnswer)){
                        options.get(i).setSelect(true);
                    }

                }
            }else {
                // On a wrong single answer, the correct label is flagged select and the chosen
                // label errorSelect: with correct answer B and user answer D, B shows as correct
                // and D as wrong in the option list.
                for (int i = 0;i<options.size();i++){

                    if(options.get(i).getOptionsLabel().equals(correctAnswer)){
                        options.get(i).setSelect(true);
                    }

                }
                for (int i = 0;i<options.size();i++){

                    if(options.get(i).getOptionsLabel().equals(answerContext)){
                        options.get(i).setErrorSelect(true);
                    }

                }

            }
        }else if (questionBanksList.get(position).getQuestionBankType().equals("2")){
            viewHodler.questionNameTv.setText(Html.fromHtml("<font color=#21D2C8> [多选]</font>"+(position+1)+"."+questionBanksList.get(position).getName()));
            // Only a correct answer containing a comma is treated as multi-label; a
            // multiple-choice question whose correct answer has no comma sets no flags.
            if (correctAnswer.contains(",")){
                String lable[] = correctAnswer.split(",");
                for (int i = 0;i<options.size();i++){
                    for (int j = 0;j<lable.length;j++){
                        if(options.get(i).getOptionsLabel().equals(lable[j])){
                            options.get(i).setSelect(true);
                        }
                    }

                }

                // Every chosen label gets errorSelect, including correct ones.
                // QuestionOptionsAdapter1 checks select first, so with correct A,C and answer A%B,
                // A and C show as correct and only B shows as wrong.
                String ansewr[] = answerContext.split("%");
                for (int k = 0;k<options.size();k++){
                    for (int l = 0;l<ansewr.length;l++){
                        if(options.get(k).getOptionsLabel().equals(ansewr[l])){
                            options.get(k).setErrorSelect(true);
                        }
                    }

                }

            }
        }

        if (options!=null){
            // A new options adapter is built on every bind, so the nested list redraws from the
            // flags just set.
            QuestionOptionsAdapter1 adapter = new QuestionOptionsAdapter1(context,options);
            viewHodler.optionListView.setAdapter(adapter);

        }

        // The position is captured for the popup, and the listener is replaced on each bind, so a
        // reused row opens the popup for the question it now shows.
        viewHodler.examinationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopwindow(position);
            }
        });


        return convertView;
    }

    /**
     * Shows a bottom popup with the knowledge title and content, dimming the window to alpha 0.3
     * until it is dismissed. A question without a knowledge context opens nothing. The context
     * must be an Activity, or the casts throw ClassCastException.
     */
    private void openPopwindow(int position) {
        if (questionBanksList.get(position).getKnContext()==null) return;

        View view = LayoutInflater.from(context).inflate(R.layout.pop_examination,null);

        //创建并显示popWindow
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, a background drawable and outside touch let a back press or a tap outside close
        // the popup, which runs the dismiss listener below to undo the dimming.
        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        //控制popupwindow弹出时，屏幕背景变暗
        WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();

        lp.alpha = 0.3f; //设置透明度


        ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        ((Activity)context).getWindow().setAttributes(lp);
        //设置动画效果
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The popup is shown before its text views are filled; they belong to the same inflated
        // view, so the text appears in the popup already on screen.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        TextView tltleNameTv = view.findViewById(R.id.tltleNameTv);
        tltleNameTv.setText(questionBanksList.get(position).getKnContext().getTitle());

        TextView contextTv = view.findViewById(R.id.contextTv);
        contextTv.setText(questionBanksList.get(position).getKnContext().getContext());



        //弹窗关闭时恢复背景透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reads the window's current attributes again and sets alpha back to 1, ending the
                // dimming set when the popup opened.
                WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();

                lp.alpha = 1f; //设置透明度

                ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                ((Activity)context).getWindow().setAttributes(lp);
            }
        });

    }

    class ViewHodler {
        private TextView questionNameTv;
        private TextView questionContentTv;//题目解析内容
        private TextView examinationTv;
        private MyListView optionListView;
        private LinearLayout errorQuestionLin;
        private TextView myAnswerTv;//我的答案
        private TextView correctAnswerTv;//正确答案
        ImageView questionImg;
    }
}
