/*
 * Shows one row per record with its creation time, title, text and a status icon chosen from the
 * record's status code. setData replaces the list and redraws. Rows are reused through a holder
 * kept in the view's tag, and every field is set again on each bind.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.entity.RecordList;

import java.util.List;

public class RecordListAdapter extends BaseAdapter {
    private Context context;
    private List<RecordList> list;

    public RecordListAdapter(Context context, List<RecordList> list) {
        this.context = context;
        this.list = list;
    }
    /**
     * The list must be non-null, since getCount calls size on it.
     */
    public void setData(List<RecordList> list){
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
        ViewHodler viewHodler = null;
        // Inflates the layout only for a new row and stores its four views in the tag.
        if (convertView==null){
            viewHodler = new ViewHodler();
            convertView = LinearLayout.inflate(context, R.layout.item_record_list,null);
            viewHodler.timeTv = convertView.findViewById(R.id.timeTv);
            viewHodler.titleTv = convertView.findViewById(R.id.titleTv);
            viewHodler.contextTv = convertView.findViewById(R.id.contextTv);
            viewHodler.recordStatusImg = convertView.findViewById(R.id.recordStatusImg);
            convertView.setTag(viewHodler);

        }else {
            viewHodler = (ViewHodler)convertView.getTag();
        }
        viewHodler.timeTv.setText(list.get(position).getCreateTime());
        viewHodler.titleTv.setText(list.get(position).getTitle());
        viewHodler.contextTv.setText(list.get(position).getContextText());

        // Status must be non-null. 0 picks icon_dhf and 1 picks icon_yhf. Any other value sets
        // resource 0, which clears the image so a reused row does not keep the last record's icon.
        if (list.get(position).getStatus().equals("0")){
            viewHodler.recordStatusImg.setImageResource(R.mipmap.icon_dhf);
        }else if (list.get(position).getStatus().equals("1")){
            viewHodler.recordStatusImg.setImageResource(R.mipmap.icon_yhf);
        }else {
            viewHodler.recordStatusImg.setImageResource(0);
        }

        return convertView;
    }
    class ViewHodler {
        TextView timeTv;
        TextView titleTv;
        TextView contextTv;
        ImageView recordStatusImg;
    }
}
