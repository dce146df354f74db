/*
 * Adapts a list of AnswerSheet entries into numbered answer-card cells whose background shows each
 * question's state. Type "0" entries are coloured only by whether they were answered, and type "1"
 * entries by whether the answer was correct. Inflated views are reused through a ViewHodler kept
 * in the view tag.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.entity.AnswerSheet;

import java.util.List;

/**
 * 做题答题卡adapter
 */
public class AnswerSheetAdapter extends BaseAdapter {

    private Context context;
    private List<AnswerSheet> answerSheetList;
    public AnswerSheetAdapter(Context context,
                              List<AnswerSheet> answerSheetList) {
        this.context = context;
        this.answerSheetList = answerSheetList;
    }

    @Override
    public int getCount() {
        // The count is the list size, so the list passed to the constructor must not be null.
        return answerSheetList.size();
    }

    @Override
    public Object getItem(int i) {
        return answerSheetList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodler viewHodler;
        if (view == null){
            viewHodler = new ViewHodler();
            view = LinearLayout.inflate(context, R.layout.item_answer_sheet,null);
            viewHodler.answerTypeTv = view.findViewById(R.id.answerTypeTv);
            viewHodler.questionIdTv = view.findViewById(R.id.questionIdTv);
            view.setTag(viewHodler);
        }else {
            viewHodler = (ViewHodler) view.getTag();
        }
        // Numbers start at 1, so position 0 shows "1".
        viewHodler.questionIdTv.setText((i+1)+"");
        // Only types "0" and "1" set a background; for any other type, a recycled view keeps the
        // background of the item it showed before.
        if (answerSheetList.get(i).getType().equals("0")){
            if (answerSheetList.get(i).getIsAnswer().equals("yes")){
                viewHodler.answerTypeTv.setBackgroundResource(R.drawable.answer_yes_shape);
            }else {
                viewHodler.answerTypeTv.setBackgroundResource(R.drawable.f5_90dp_shape);
            }
        }else if (answerSheetList.get(i).getType().equals("1")){
            // Any isCorrect value other than ERROR or ALLRIGHT falls through to the neutral shape
            // used for unanswered questions.
            if (answerSheetList.get(i).getIsCorrect().equals("ERROR")){
                // 答错
                viewHodler.answerTypeTv.setBackgroundResource(R.drawable.question_options_err_id_shape);
            }else if (answerSheetList.get(i).getIsCorrect().equals("ALLRIGHT")){
                // 全对
                viewHodler.answerTypeTv.setBackgroundResource(R.drawable.question_options_correct_shape);
            }else {
                // 初始化没答
                viewHodler.answerTypeTv.setBackgroundResource(R.drawable.f5_90dp_shape);
            }
        }
        return view;
    }

    class ViewHodler{
        TextView questionIdTv,answerTypeTv;
    }
}
