/*
 * Backs a ListView of chat-style replies. getView inflates item_replylist only for a fresh row,
 * caches its child views in a ViewHodler stored as the row's tag, and reuses that holder for
 * recycled rows. Each reply is shown in the myLin block when its user id equals the id given at
 * construction, and in the teacherLin block otherwise. Inside that block, contextType "1" shows
 * the context as text, and any other value loads the context through Glide as an image. The list
 * reference is stored as given, with no setData, so later changes to it show only after
 * notifyDataSetChanged is called on this adapter.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnono.think.R;
import com.melnono.think.entity.ReplyList;

import java.util.List;

public class ReplyListAdapter extends BaseAdapter {

    private Context context;

    private List<ReplyList> replyList;
    /**
     * Compared with each reply's user id to pick the side a row renders on; getView calls equals
     * on it, so it must not be null.
     */
    private String userId;


    public ReplyListAdapter(Context context, List<ReplyList> replyList, String userId) {
        this.context = context;
        this.replyList = replyList;
        this.userId = userId;
    }


    @Override
    public int getCount() {
        return replyList.size();
    }

    @Override
    public Object getItem(int position) {
        return replyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes order.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler mHodler;
        // findViewById runs only for a newly inflated row; a recycled row brings its holder back
        // through getTag.
        if (convertView == null) {
            mHodler = new ViewHodler();
            convertView = LinearLayout.inflate(context, R.layout.item_replylist, null);
            mHodler.teacherLin = convertView.findViewById(R.id.teacherLin);
            mHodler.myLin = convertView.findViewById(R.id.myLin);
            mHodler.teacherContextTv = convertView.findViewById(R.id.teacherContextTv);
            mHodler.stuIvImg = convertView.findViewById(R.id.stuIvImg);
            mHodler.stuContextTv = convertView.findViewById(R.id.stuContextTv);
            mHodler.stuImg = convertView.findViewById(R.id.stuImg);
            mHodler.teacherImg = convertView.findViewById(R.id.teacherImg);
            convertView.setTag(mHodler);
        } else {
            mHodler = (ViewHodler) convertView.getTag();
        }

        // Each branch sets the visibility of every block and content view it uses, because a
        // recycled row may still show the other side or the other content type.
        if (userId.equals(replyList.get(position).getUserId())) {
            mHodler.teacherLin.setVisibility(View.GONE);
            mHodler.myLin.setVisibility(View.VISIBLE);
            // Only the exact string "1" means text; any other value, including an unknown one, is
            // treated as an image source, and a null contextType throws here.
            if (replyList.get(position).getContextType().equals("1")) {
                mHodler.stuContextTv.setVisibility(View.VISIBLE);
                mHodler.stuImg.setVisibility(View.GONE);
                mHodler.stuContextTv.setText(replyList.get(position).getContext());
            }else{
                mHodler.stuContextTv.setVisibility(View.GONE);
                mHodler.stuImg.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(replyList.get(position).getContext())
                        .into(mHodler.stuImg);
            }
        } else {
            mHodler.teacherLin.setVisibility(View.VISIBLE);
            mHodler.myLin.setVisibility(View.GONE);
            if (replyList.get(position).getContextType().equals("1")) {
                mHodler.teacherContextTv.setVisibility(View.VISIBLE);
                mHodler.teacherImg.setVisibility(View.GONE);
                mHodler.teacherContextTv.setText(replyList.get(position).getContext());
            }else{
                mHodler.teacherContextTv.setVisibility(View.GONE);
                mHodler.teacherImg.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(replyList.get(position).getContext())
                        .into(mHodler.teacherImg);
            }
        }

        return convertView;
    }

    class ViewHodler {
        LinearLayout teacherLin,myLin;
        TextView teacherContextTv,stuContextTv;
        ImageView stuIvImg,stuImg,teacherImg;
    }


}
