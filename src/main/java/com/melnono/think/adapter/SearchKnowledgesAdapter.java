/*
 * Feeds a ListView of knowledge search results, putting each entry's title and context into the
 * two TextViews of item_search_questionbanks. Rows are recycled through a ViewHodler kept in the
 * view's tag, and setData swaps the list and asks the view to redraw.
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

public class SearchKnowledgesAdapter extends BaseAdapter {

    private Context context;

    private List<SearchResult.Knowledges> knowledgesList;

    public SearchKnowledgesAdapter(Context context, List<SearchResult.Knowledges> knowledgesList) {
        this.context = context;
        this.knowledgesList = knowledgesList;
    }

    /**
     * Replaces the list reference instead of copying into it; after the notify, the ListView
     * queries getCount and getView again.
     */
    public void setData(List<SearchResult.Knowledges> knowledgesList){
        this.knowledgesList = knowledgesList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return knowledgesList.size();
    }

    @Override
    public Object getItem(int position) {
        return knowledgesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an item when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler mHodler;
        // Only a new row is inflated and searched; a recycled row reuses its tagged holder, and
        // both text fields are overwritten below, so no stale text remains.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.item_search_questionbanks, null);
            mHodler = new ViewHodler();
            mHodler.titleTv=convertView.findViewById(R.id.titleTv);
            mHodler.contextTv=convertView.findViewById(R.id.contextTv);
            convertView.setTag(mHodler);
        } else {
            mHodler = (ViewHodler) convertView.getTag();
        }

        mHodler.titleTv.setText(knowledgesList.get(position).getTitle());
        mHodler.contextTv.setText(knowledgesList.get(position).getContext());

        return convertView;
    }

    class ViewHodler {
        TextView titleTv,contextTv;
    }

}
