/*
 * Binds a list of chapters to rows that each show a name, an arrow and a nested section list. A
 * chapter whose open flag is set gets its nested list filled by a fresh
 * KnowledgeBaseChapterSectionsAdapter, and its arrow is turned 90 degrees. A closed chapter hides
 * the list and sets the arrow back to 0. Tapping a section starts MyErrorReportChapterInfoActivity
 * with the adapter's title, that section's name and its content list. The adapter reads each
 * chapter's open flag but never changes it.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.MyErrorReportChapterInfoActivity;
import com.melnono.think.R;
import com.melnono.think.entity.MyErrorReportChapter;
import com.melnono.think.view.MyListView;

import java.io.Serializable;
import java.util.List;

public class MyErrorReportChapterAdapter extends BaseAdapter {
    private Context context;
    private List<MyErrorReportChapter> list;
    /**
     * Passed unchanged as the "title" extra to every activity started from any row.
     */
    private String title;

    public MyErrorReportChapterAdapter(Context context, List<MyErrorReportChapter> list,String title) {
        this.context = context;
        this.list = list;
        this.title = title;
    }

    /**
     * Swaps in a new list and redraws; the list must be non-null, as getCount calls size on it.
     */
    public void setData(List<MyErrorReportChapter> list){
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler = null;
        if (convertView==null){
            viewHodler = new ViewHodler();
            convertView = LinearLayout.inflate(context, R.layout.item_myerror_report_chapter,null);
            viewHodler.titleNameTv = convertView.findViewById(R.id.titleNameTv);
            viewHodler.iconRightImg = convertView.findViewById(R.id.iconRightImg);
            viewHodler.myItemListView = convertView.findViewById(R.id.myItemListView);
            convertView.setTag(viewHodler);

        }else {
            viewHodler = (ViewHodler)convertView.getTag();

        }

        viewHodler.titleNameTv.setText(list.get(position).getName());
        // Both branches set visibility and rotation, so a recycled row never keeps another
        // chapter's open or closed look.
        if (list.get(position).isOpen()){
            viewHodler.myItemListView.setVisibility(View.VISIBLE);
            // Final so the click listener below can read it; a null section list skips setting an
            // adapter.
            final List<MyErrorReportChapter.KnowledgeBaseChapterSections> knowList = list.get(position).getKnowledgeBaseChapterSections();
            if (knowList!=null){
                final KnowledgeBaseChapterSectionsAdapter adapter = new KnowledgeBaseChapterSectionsAdapter(context,knowList);
                viewHodler.myItemListView.setAdapter(adapter);
            }

            viewHodler.iconRightImg.setRotation(90f);
            viewHodler.myItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, MyErrorReportChapterInfoActivity.class);
                    intent.putExtra("title",title);
                    intent.putExtra("knowList",(Serializable)knowList.get(position).getKnowledgeBaseChapterSectionContexts());
                    intent.putExtra("titleName", knowList.get(position).getName());
                    context.startActivity(intent);
                }
            });
        }else {
            viewHodler.iconRightImg.setRotation(0f);
            viewHodler.myItemListView.setVisibility(View.GONE);
        }


        return convertView;
    }
    class ViewHodler {
        TextView titleNameTv;
        ImageView iconRightImg;
        MyListView myItemListView;
    }
}
