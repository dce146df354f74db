/*
 * Binds a list of chapter-section entries to rows with a title and a text, and reuses recycled
 * rows through a holder kept in each view's tag.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.entity.KnowledgeBaseChapterSectionContexts;

import java.util.List;

/**
 * One row per weak point of a chapter section: its title and its text.
 */
public class MyErrorReportChapterInfoAdapter extends BaseAdapter {
    private Context context;
    private List<KnowledgeBaseChapterSectionContexts> list;

    public MyErrorReportChapterInfoAdapter(Context context, List<KnowledgeBaseChapterSectionContexts> list) {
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
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            // Inflated with no parent, so layout_* attributes on the row layout's root are ignored
            // and the list supplies default layout parameters; the layout must define titleTv and
            // contextTv.
            convertView = LinearLayout.inflate(context, R.layout.item_search_questionbanks, null);
            hodler = new ViewHodler();
            hodler.titleTv = convertView.findViewById(R.id.titleTv);
            hodler.contextTv = convertView.findViewById(R.id.contextTv);
            // Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        hodler.titleTv.setText(list.get(position).getTitle());
        hodler.contextTv.setText(list.get(position).getContext());
        return convertView;
    }

    class ViewHodler {
        TextView titleTv, contextTv;
    }
}
