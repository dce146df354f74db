/*
 * Lists papers, each with a name, an answered-over-total count and a progress bar built from the
 * same two counts. setData replaces the list and redraws. Each row is rebound in full on reuse
 * through a holder kept in its tag. Both counts arrive as strings and are parsed only to set the
 * bar.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.entity.PaperList;

import java.util.List;

public class PaperListAdapter extends BaseAdapter {
    private Context context;
    private List<PaperList> paperListLis;

    public PaperListAdapter(Context context, List<PaperList> paperListLis) {
        this.context = context;
        this.paperListLis = paperListLis;
    }

    public void setData(List<PaperList> paperListLis){
        this.paperListLis = paperListLis;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return paperListLis.size();
    }

    @Override
    public Object getItem(int position) {
        return paperListLis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler = null;
        if (convertView==null){
            viewHodler = new ViewHodler();
            convertView = LinearLayout.inflate(context, R.layout.item_topic,null);
            viewHodler.titleNameTv = convertView.findViewById(R.id.titleNameTv);
            viewHodler.nums = convertView.findViewById(R.id.nums);
            viewHodler.progress = convertView.findViewById(R.id.progress);
            convertView.setTag(viewHodler);

        }else {
            viewHodler = (ViewHodler)convertView.getTag();

        }
        viewHodler.titleNameTv.setText(paperListLis.get(position).getName());
        // Both counts must be non-null, since isEmpty is called on each below.
        String questionBankNum = paperListLis.get(position).getQuestionBankNum();
        String userQuestionBankNum = paperListLis.get(position).getUserQuestionBankNum();
        // With 12 answered of 40 the text reads 题量：12/40 and the bar gets max 40 and progress 12.
        viewHodler.nums.setText("题量："+userQuestionBankNum+"/"+questionBankNum);
        // Each count is parsed only when non-empty, because parseInt("") throws
        // NumberFormatException. Non-empty values must be decimal integers. An empty count leaves
        // the bar at its start (max 100, progress 0), not at the previous paper's.
        viewHodler.progress.setProgress(0);
        viewHodler.progress.setMax(100);
        if (!questionBankNum.isEmpty()){
            viewHodler.progress.setMax(Integer.parseInt(questionBankNum));
        }
        // Progress is set after the max so it is checked against this paper's total, not the
        // default 100; ProgressBar clamps it into that range, so 50 answered of 40 shows a full
        // bar.
        if (!userQuestionBankNum.isEmpty()){
            viewHodler.progress.setProgress(Integer.parseInt(userQuestionBankNum));
        }
        return convertView;
    }
    class ViewHodler {
        TextView titleNameTv;
        ProgressBar progress;
        TextView nums;
    }
}
