/*
 * Adapter for spinners that turns each Examination in the list into one row showing its name.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.entity.Examination;

import java.util.List;

/**
 * Shows each entry's name, in the spinner and in its drop-down. Being a BaseAdapter, it is an
 * android.widget.SpinnerAdapter.
 */
public class SpinnerAdapter extends BaseAdapter {
    private Context context;
    private List<Examination> list;

    public SpinnerAdapter(Context context, List<Examination> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * BaseAdapter's getDropDownView calls this method, so the open drop-down uses the same
     * item_spinner row as the closed spinner.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Passing the parent with attachToRoot false keeps the row's XML layout parameters
            // without adding it to the parent, which the spinner does itself.
            view = LayoutInflater.from(context).inflate(R.layout.item_spinner, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.nameTv)).setText(list.get(i).getName());
        return view;
    }
}
