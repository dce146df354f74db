/*
 * Lists book sections showing name, reading status and an optional VIP icon. A readFlag of "false"
 * shows 未读 in red; any other value shows the accumulated reading time, formatted by getMin, in
 * grey. Only a vip value of "true" shows the icon, and every other value hides it. setData swaps
 * in a new list and redraws the rows.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnono.think.R;
import com.melnono.think.entity.BookSectionList;

import java.util.List;

/**
 * ProjectName: NurseThink
 * ClassName: BookSectionAdapter
 * Description: 课本adapter
 */
public class BookSectionAdapter extends BaseAdapter {

    private Context context;
    private List<BookSectionList> bookSectionListList;

    public BookSectionAdapter(Context context, List<BookSectionList> bookSectionListList) {
        this.context = context;
        this.bookSectionListList = bookSectionListList;
    }

    /**
     * Replaces the list reference, not its contents, and notifyDataSetChanged makes the view
     * re-query the count and rows from the new list.
     */
    public void setData(List<BookSectionList> bookSectionListList){
        this.bookSectionListList = bookSectionListList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bookSectionListList.size();
    }

    @Override
    public Object getItem(int i) {
        return bookSectionListList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodler viewHodler;
        if (view == null){
            viewHodler = new ViewHodler();
            view = LinearLayout.inflate(context, R.layout.item_book_section,null);
            viewHodler.nameTv = view.findViewById(R.id.nameTv);
            viewHodler.readStatuTv = view.findViewById(R.id.readStatuTv);
            viewHodler.vipImg = view.findViewById(R.id.vipImg);
            view.setTag(viewHodler);
        }else {
            viewHodler = (ViewHodler) view.getTag();
        }
        viewHodler.nameTv.setText(bookSectionListList.get(i).getName());
        //阅读状态 false 代表未读
        if (bookSectionListList.get(i).getReadFlag().equals("false")){
            viewHodler.readStatuTv.setText("未读");
            viewHodler.readStatuTv.setTextColor(Color.parseColor("#FFFF1A1A"));
        }else {
            // cumulativeDuration is treated as a whole number of minutes.
            viewHodler.readStatuTv.setText("累计阅读："+getMin(bookSectionListList.get(i).getCumulativeDuration()));
            viewHodler.readStatuTv.setTextColor(Color.parseColor("#66000000"));
        }
        // vip 标识
        if (bookSectionListList.get(i).getVip().equals("true")){
            //vip
            viewHodler.vipImg.setVisibility(View.VISIBLE);
        }else {
            viewHodler.vipImg.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Splits a minute count into hours and remaining minutes, e.g. "135" gives 2小时15分 and "45"
     * gives 0小时45分. A non-numeric string makes Integer.parseInt throw NumberFormatException.
     */
    private String getMin(String cumulativeDuration){
        // 分钟
        int minutes = Integer.parseInt(cumulativeDuration);
        int h = minutes/60;
        // For a non-negative input this equals minutes % 60.
        int m = minutes-(h*60);
        String minStr = h+"小时"+m+"分";
        return minStr;
    }

    class ViewHodler{
        TextView nameTv,readStatuTv;
        ImageView vipImg;
    }
}
