/*
 * Shows Examination entries as name chips whose look follows each item's own select flag. Selected
 * items get the filled background and white text, and unselected ones the select_8dp_shape
 * background and black text. The adapter only reads the flag and keeps no selection state of its
 * own, so which chip is highlighted depends entirely on the list passed to the constructor.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.entity.Examination;

import java.util.List;

/**
 * ProjectName: NurseThink
 * ClassName: ExaminationAdapter
 * Description: 考试adapter
 */
public class ExaminationAdapter extends BaseAdapter {

    private Context context;
    private List<Examination> list;

    public ExaminationAdapter(Context context, List<Examination> list) {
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

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodler viewHodler = null;
        if (view == null){
            // Inflating with a null parent means the parent's layout parameters are not applied to
            // the item root.
            view = LayoutInflater.from(context).inflate(R.layout.item_examination,null);
            viewHodler = new ViewHodler();
            viewHodler.nameTv  = view.findViewById(R.id.nameTv);
            viewHodler.nameLin = view.findViewById(R.id.nameLin);
            view.setTag(viewHodler);
        }else {
            viewHodler = (ViewHodler) view.getTag();
        }
        viewHodler.nameTv.setText(list.get(i).getName());
        // Both branches set the background and the text colour, so a recycled view never keeps the
        // previous item's selected look.
        if (list.get(i).isSelect()){
            viewHodler.nameLin.setBackgroundResource(R.drawable.examination_select_shape);
            viewHodler.nameTv.setTextColor(Color.parseColor("#ffffff"));
        }else{
            viewHodler.nameLin.setBackgroundResource(R.drawable.select_8dp_shape);
            viewHodler.nameTv.setTextColor(Color.parseColor("#FF000000"));
        }
        return view;
    }

    class ViewHodler{
        TextView nameTv;
        LinearLayout nameLin;
    }
}
