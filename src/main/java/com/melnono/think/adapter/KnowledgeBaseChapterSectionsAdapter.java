/*
 * Lists the sections of a chapter from an error report. Each row shows the section's name and how
 * many weak points it holds. The list is set once at construction, rows are recycled through a
 * holder kept in the view tag, and getItemId returns the position itself.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.entity.MyErrorReportChapter;

import java.util.List;

public class KnowledgeBaseChapterSectionsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference and read directly by getCount and getView, so it must not be null.
     */
    private List<MyErrorReportChapter.KnowledgeBaseChapterSections> knowList;

    public KnowledgeBaseChapterSectionsAdapter(Context context, List<MyErrorReportChapter.KnowledgeBaseChapterSections> knowList) {
        this.context = context;
        this.knowList = knowList;
    }

    @Override
    public int getCount() {
        return knowList.size();
    }

    @Override
    public Object getItem(int position) {
        return knowList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            // Inflated only when no recycled view is offered; the holder then rides in the tag for
            // later binds.
            convertView = LinearLayout.inflate(context, R.layout.item_knowledgebasechaptersection, null);
            hodler = new ViewHodler();
            hodler.titleNameTv = convertView.findViewById(R.id.titleNameTv);
            hodler.numsTv = convertView.findViewById(R.id.numsTv);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        hodler.titleNameTv.setText(knowList.get(position).getName());
        // The count is the size of the section's context list: a section with 3 contexts shows
        // 3个薄弱点. That list must not be null, or the bind fails.
        hodler.numsTv.setText(knowList.get(position).getKnowledgeBaseChapterSectionContexts().size()+"个薄弱点");
        return convertView;
    }

    class ViewHodler {
        TextView titleNameTv, numsTv;
    }
}
