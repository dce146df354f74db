/*
 * Lists question options and styles each row from two flags on the option: select gives the
 * correct style, errorSelect the wrong style, and neither gives the plain style. The flags are set
 * by whoever builds the list, such as QuestionAnalysisAdapter before it creates this adapter; this
 * adapter only reads them. setData replaces the list and redraws.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.entity.QuestionBanksList;

import java.util.List;

public class QuestionOptionsAdapter1 extends BaseAdapter {
    private Context context;
    private List<QuestionBanksList.Options> list;

    public QuestionOptionsAdapter1(Context context, List<QuestionBanksList.Options> list) {
        this.context = context;
        this.list = list;
    }
    public void setData(List<QuestionBanksList.Options> list){
        this.list = list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        // New rows inflate the layout and cache the label, text and container views in the tag;
        // reused rows read them back.
        if(null == convertView){
            convertView = LinearLayout.inflate(context, R.layout.item_question_options,null);
            viewHodler = new ViewHodler();
            viewHodler.positionTv = convertView.findViewById(R.id.positionTv);
            viewHodler.optionsItemNameTv = convertView.findViewById(R.id.optionsItemNameTv);
            viewHodler.optionsLin = convertView.findViewById(R.id.optionsLin);
            convertView.setTag(viewHodler);

        }else {
            viewHodler = (ViewHodler)convertView.getTag();
        }
        viewHodler.positionTv.setText(list.get(position).getOptionsLabel());
        viewHodler.optionsItemNameTv.setText(list.get(position).getOptionsContext());
        // select is tested first, so an option flagged both ways, such as a correct label the user
        // also chose, shows as correct.
        if (list.get(position).isSelect()){
            viewHodler.optionsLin.setBackgroundResource(R.drawable.question_options_correct_shape);

            viewHodler.optionsItemNameTv.setTextColor(Color.parseColor("#FFFFFFFF"));
            viewHodler.positionTv.setTextColor(Color.parseColor("#FF21D2C8"));
            viewHodler.positionTv.setBackgroundResource(R.drawable.fff_90dp_shape);
        }else if (list.get(position).isErrorSelect()){
            viewHodler.optionsLin.setBackgroundResource(R.drawable.question_options_err_shape);

            viewHodler.optionsItemNameTv.setTextColor(Color.parseColor("#FFFF1A1A"));
            viewHodler.positionTv.setTextColor(Color.parseColor("#ffffff"));
            viewHodler.positionTv.setBackgroundResource(R.drawable.question_options_err_id_shape);
        }else {
            viewHodler.optionsLin.setBackgroundResource(R.drawable.question_options_bg_shape);
            viewHodler.optionsItemNameTv.setTextColor(Color.parseColor("#CC000000"));
            viewHodler.positionTv.setTextColor(Color.parseColor("#CC000000"));
            viewHodler.positionTv.setBackgroundResource(R.drawable.fff_90dp_shape);
        }

        return convertView;
    }

    class ViewHodler {
        LinearLayout optionsLin;
        TextView optionsItemNameTv;
        TextView positionTv;
    }
}
