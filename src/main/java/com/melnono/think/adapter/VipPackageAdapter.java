/*
 * Shows VIP packages as list rows. Each row gets the day count with a 天 suffix, the current price
 * after a ￥ sign, the original price struck through, and a selected or unselected icon taken from
 * the item's isSelect flag. Child views are cached in a ViewHodler tag so recycled rows skip the
 * lookups. The highlight comes from the items, so the host changes isSelect and calls
 * notifyDataSetChanged to move it.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.entity.VipPackBySubject;

import java.util.List;

public class VipPackageAdapter extends BaseAdapter {

    private Context context;

    private List<VipPackBySubject> list;

    public VipPackageAdapter(Context context, List<VipPackBySubject> list) {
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
        // The position is the row id, so ids do not follow items when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler mHodler;
        // Inflate and look up the views only for a fresh row; recycled rows take their holder from
        // the tag.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.item_package_vip, null);
            mHodler = new ViewHodler();
            mHodler.typeTv = convertView.findViewById(R.id.typeTv);

            mHodler.daysTv = convertView.findViewById(R.id.daysTv);
            mHodler.presentPriceTv = convertView.findViewById(R.id.presentPriceTv);
            mHodler.originalPriceTv = convertView.findViewById(R.id.originalPriceTv);
            mHodler.vipImg = convertView.findViewById(R.id.vipImg);
            convertView.setTag(mHodler);
        } else {
            mHodler = (ViewHodler) convertView.getTag();
        }
        // For example, days 30 renders "30天" and presentPriced "68" renders "￥68"; the original
        // price is shown exactly as given, with no prefix.
        mHodler.daysTv.setText(list.get(position).getDays()+"天");
        mHodler.presentPriceTv.setText("￥"+list.get(position).getPresentPriced());
        mHodler.originalPriceTv.setText(list.get(position).getOriginalPriced());
        // setFlags replaces the paint's whole flag set with the strike-through flag alone instead
        // of adding to it; repeating it on every bind gives the same result.
        mHodler.originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // Both branches set the icon, so a recycled row never keeps the previous item's selection.
        if(list.get(position).isSelect()){
            mHodler.vipImg.setImageResource(R.mipmap.vip_select);
        }else{
            mHodler.vipImg.setImageResource(R.mipmap.vip_nor);
        }

        return convertView;
    }

    class ViewHodler {
        TextView typeTv,daysTv,presentPriceTv,originalPriceTv;
        ImageView vipImg;
    }

}
