/*
 * Lists search-result answer options, each with its label and text, and highlights every option
 * whose label appears in a result list passed through setResult. The options list is fixed at
 * construction, while setResult replaces the labels and redraws every row. Each row is reset to
 * the plain style before matching, so reused views never carry an earlier highlight.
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
import com.melnono.think.entity.SearchResult;

import java.util.List;

public class QuestionOptionsAdapter extends BaseAdapter {
    private Context context;
    private List<SearchResult.QuestionBanks.Options> list;
    /**
     * Stays null until setResult is called, and getView reads its size, so it must be set before
     * the list draws; an empty list highlights nothing.
     */
    private List<String> result;

    public QuestionOptionsAdapter(Context context, List<SearchResult.QuestionBanks.Options> list) {
        this.context = context;
        this.list = list;
    }

    public void setResult(List<String> result){
        this.result = result;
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
        // Label and text come from the option at this position; the options list must be non-null,
        // as getCount calls size on it.
        viewHodler.positionTv.setText(list.get(position).getOptionsLabel());
        viewHodler.optionsItemNameTv.setText(list.get(position).getOptionsContext());

        // A row matches when its label equals any entry of result. For example, result [B]
        // highlights only the B row; every other row, reused or not, gets the plain style.
        viewHodler.optionsLin.setBackgroundResource(R.drawable.question_options_bg_shape);
        viewHodler.optionsItemNameTv.setTextColor(Color.parseColor("#CC000000"));
        viewHodler.positionTv.setTextColor(Color.parseColor("#CC000000"));
        for (int i = 0;i<result.size();i++){
            // Labels are compared with equals, so case and spacing must match exactly; a label
            // listed twice just applies the same style twice.
            if(list.get(position).getOptionsLabel().equals(result.get(i))){

                viewHodler.optionsLin.setBackgroundResource(R.drawable.question_options_correct_shape);

                viewHodler.optionsItemNameTv.setTextColor(Color.parseColor("#FFFFFFFF"));
                viewHodler.positionTv.setTextColor(Color.parseColor("#FF21D2C8"));


            }
        }


        return convertView;
    }

    class ViewHodler {
        LinearLayout optionsLin;
        TextView optionsItemNameTv;
        TextView positionTv;
    }
}
