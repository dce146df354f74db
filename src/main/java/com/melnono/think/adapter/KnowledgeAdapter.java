/*
 * Shows Knowledge entries in rows with a label, a title and a read count. The list is fixed at
 * construction and there is no setter, so only changes made to that same list object can appear.
 * Rows are recycled through a holder kept in the view tag, and the row id is the position.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.entity.Knowledge;

import java.util.List;

public class KnowledgeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read directly by getCount and getView, so it must not be null.
     */
    private List<Knowledge> list;

    public KnowledgeAdapter(Context context, List<Knowledge> list) {
        this.context = context;
        this.list = list;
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
        ViewHodler hodler;
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.item_professional, null);
            hodler = new ViewHodler();
            hodler.KnowledgeTv = convertView.findViewById(R.id.KnowledgeTv);
            hodler.knowledgeNameTv = convertView.findViewById(R.id.knowledgeNameTv);
            hodler.readNums = convertView.findViewById(R.id.readNums);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // All three text fields are rewritten on every bind, so a recycled row keeps nothing from
        // the entry it showed before.
        hodler.KnowledgeTv.setText(list.get(position).getBookLabel());
        hodler.knowledgeNameTv.setText(list.get(position).getBookTitle());
        // The read count is joined to the label as a string, so a count of 12 shows as 阅读：12.
        hodler.readNums.setText("阅读："+list.get(position).getReadNum());
        return convertView;
    }

    class ViewHodler {
        TextView KnowledgeTv, knowledgeNameTv,readNums;
    }
}
