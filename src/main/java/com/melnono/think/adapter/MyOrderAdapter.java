/*
 * Fills one row per order with its number, subject name, price, quantity and creation time, plus a
 * fixed status label. Rows reuse inflated views through a holder kept in the view's tag. The order
 * list is set only in the constructor, so the adapter always shows the list it was built with.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.entity.MyOrder;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
    private Context context;
    private List<MyOrder> myOrderList;

    public MyOrderAdapter(Context context, List<MyOrder> myOrderList) {
        this.context = context;
        this.myOrderList = myOrderList;
    }

    @Override
    public int getCount() {
        return myOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return myOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler = null;
        // A new row inflates the layout once and caches its six text views in the tag; a reused
        // row takes them back from the tag, so every field is set again below.
        if (convertView==null){
            convertView = LinearLayout.inflate(context, R.layout.item_my_order,null);
            viewHodler = new ViewHodler();
            viewHodler.orderNumberTv = convertView.findViewById(R.id.orderNumberTv);
            viewHodler.titleTv = convertView.findViewById(R.id.titleTv);
            viewHodler.typeTv = convertView.findViewById(R.id.typeTv);
            viewHodler.priceTv = convertView.findViewById(R.id.priceTv);
            viewHodler.numsTv = convertView.findViewById(R.id.numsTv);
            viewHodler.timesTv = convertView.findViewById(R.id.timesTv);
            convertView.setTag(viewHodler);

        }else {
            viewHodler = (ViewHodler)convertView.getTag();
        }

        viewHodler.orderNumberTv.setText(myOrderList.get(position).getOrderNum());
        viewHodler.titleTv.setText(myOrderList.get(position).getSubjectName());
        // The status text is the same literal for every order, whatever the order holds.
        viewHodler.typeTv.setText("已付款");
        viewHodler.priceTv.setText("￥"+myOrderList.get(position).getAmountd());
        // Quantity gets an X prefix, so an amount of 2 shows X2; the price line above uses
        // getAmountd with a yuan sign instead.
        viewHodler.numsTv.setText("X"+myOrderList.get(position).getAmount());
        viewHodler.timesTv.setText(myOrderList.get(position).getCreateTime());


        return convertView;
    }



    class ViewHodler {
        TextView orderNumberTv;
        TextView titleTv;
        TextView typeTv;
        TextView numsTv;
        TextView priceTv;
        TextView timesTv;
    }
}
