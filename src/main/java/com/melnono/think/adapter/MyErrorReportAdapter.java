/*
 * Shows Examination entries as rows that carry only their name. setData swaps the backing list and
 * rebinds the visible rows. Rows reuse one TextView held in the view tag, and the row id is the
 * position.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.entity.Examination;

import java.util.List;

public class MyErrorReportAdapter extends BaseAdapter {
    private Context context;
    private List<Examination> errorList;

    public MyErrorReportAdapter(Context context, List<Examination> errorList) {
        this.context = context;
        this.errorList = errorList;
    }

    /**
     * Keeps the given reference; a null list would fail on the next getCount.
     */
    public void setData(List<Examination> errorList) {
        this.errorList = errorList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return errorList.size();
    }

    @Override
    public Object getItem(int position) {
        return errorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            // Inflated only when no recycled view is offered; the holder then stays in the tag.
            convertView = LinearLayout.inflate(context, R.layout.item_my_error_report, null);
            hodler = new ViewHodler();
            hodler.nameTv = convertView.findViewById(R.id.nameTv);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // Rewritten on every bind, so a recycled row never keeps the previous entry's name.
        hodler.nameTv.setText(errorList.get(position).getName());
        return convertView;
    }

    class ViewHodler {
        TextView nameTv;
    }
}
