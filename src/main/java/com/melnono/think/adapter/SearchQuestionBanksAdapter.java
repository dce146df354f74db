/*
 * Feeds a ListView of question-bank search results, showing each entry's name as the title and its
 * parsing text as the body. It uses the same item_search_questionbanks layout as the knowledge
 * results. Rows are recycled through a ViewHodler in the view's tag, and setData swaps the list
 * and redraws.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.entity.SearchResult;

import java.util.List;

public class SearchQuestionBanksAdapter extends BaseAdapter {

    private Context context;

    private List<SearchResult.QuestionBanks> questionBanksList;

    public SearchQuestionBanksAdapter(Context context, List<SearchResult.QuestionBanks> questionBanksList) {
        this.context = context;
        this.questionBanksList = questionBanksList;
    }

    /**
     * Replaces the list reference rather than copying; notifyDataSetChanged makes the ListView
     * query count and rows again.
     */
    public void setData(List<SearchResult.QuestionBanks> questionBanksList){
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
        // The id is the position, so it does not stay with an item across list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler mHodler;
        // Inflate and look up the views only for a new row; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.item_search_questionbanks, null);
            mHodler = new ViewHodler();
            mHodler.titleTv=convertView.findViewById(R.id.titleTv);
            mHodler.contextTv=convertView.findViewById(R.id.contextTv);
            convertView.setTag(mHodler);
        } else {
            mHodler = (ViewHodler) convertView.getTag();
        }

        // Both fields are set on every call, so a recycled row never keeps the previous entry's
        // text.
        mHodler.titleTv.setText(questionBanksList.get(position).getName());
        mHodler.contextTv.setText(questionBanksList.get(position).getParsing());

        return convertView;
    }

    class ViewHodler {
        TextView titleTv,contextTv;
    }

}
