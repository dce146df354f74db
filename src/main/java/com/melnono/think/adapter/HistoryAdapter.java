/*
 * Binds a list of history strings to rows that each show the text and a delete icon. The owner
 * supplies the list at construction or later through setData. It also registers a
 * DeleteHistorySearchItem callback, which receives the row index when a delete icon is tapped.
 * Rows are recycled through a holder stored in the view tag, so inflation and lookups happen once
 * per row view.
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
import com.melnono.think.control.DeleteHistorySearchItem;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private Context context;
    private List<String> historylist;
    /**
     * Optional: while it is null, taps on the delete icon do nothing.
     */
    private DeleteHistorySearchItem deleteHistorySearchItem;

    public HistoryAdapter(Context context,List<String> historylist) {
        this.context = context;
        this.historylist = historylist;
    }

    /**
     * Swaps in the new list reference and asks the list view to rebind every visible row; the list
     * must not be null because getCount reads it directly.
     */
    public void setData(List<String> historylist) {
        this.historylist = historylist;
        notifyDataSetChanged();
    }

    public void setDeleteHistorySearchItem(DeleteHistorySearchItem deleteHistorySearchItem) {
        this.deleteHistorySearchItem = deleteHistorySearchItem;
    }

    @Override
    public int getCount() {
        return historylist.size();
    }

    @Override
    public Object getItem(int position) {
        return historylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            // Inflated without a parent; the holder is attached through setTag so later binds of
            // this view can skip findViewById.
            convertView = LinearLayout.inflate(context, R.layout.item_history, null);
            hodler = new ViewHodler();
            hodler.nameTv = convertView.findViewById(R.id.nameTv);
            hodler.deleteImg = convertView.findViewById(R.id.deleteImg);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        hodler.nameTv.setText(historylist.get(position));
        // A new listener is set on every bind because a recycled row may now stand for another
        // position. The callback gets the list index: tapping the third row passes 2.
        hodler.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteHistorySearchItem != null) {
                    deleteHistorySearchItem.deleteItem(position);
                }
            }
        });
        return convertView;
    }

    class ViewHodler {
        TextView nameTv;
        ImageView deleteImg;
    }
}
