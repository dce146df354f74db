/*
 * RecyclerView version of the reply list. onCreateViewHolder inflates item_replylist into a VH
 * that looks up every child view once, and onBindViewHolder fills that holder for a position. A
 * reply whose user id equals the id given at construction goes in the myLin block with its avatar
 * in stuIvImg; any other reply goes in teacherLin with its avatar in teacherAvatarImg. In either
 * block, contextType "1" shows the context as text and any other value loads it as an image with
 * Glide. setData swaps the list and rebinds all rows.
 */
package com.melnono.think.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnono.think.R;
import com.melnono.think.entity.ReplyList;

import java.util.List;

public class ReplyRecycleViewAdapter extends RecyclerView.Adapter<ReplyRecycleViewAdapter.VH> {

    private Context context;

    private List<ReplyList> replyList;
    /**
     * Compared with each reply's user id on every bind, so it must not be null.
     */
    private String userId;


    public ReplyRecycleViewAdapter(Context context, List<ReplyList> replyList, String userId) {
        this.context = context;
        this.replyList = replyList;
        this.userId = userId;
    }

    /**
     * Replaces the list reference rather than copying items; notifyDataSetChanged then rebinds
     * every visible row without item animations. A null list would make getItemCount throw.
     */
    public void setData(List<ReplyList> replyList) {
        this.replyList = replyList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the root layout params from
        // item_replylist while leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_replylist, parent, false);
        VH vh = new VH(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull VH viewHodler, int position) {
        // Visibility is set explicitly for every view a branch touches, since a recycled holder
        // may last have shown the other side or the other content type.
        if (userId.equals(replyList.get(position).getUserId())) {
            viewHodler.teacherLin.setVisibility(View.GONE);
            viewHodler.myLin.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(replyList.get(position).getAvatar())
                    .into(viewHodler.stuIvImg);
            // Only "1" means text; any other value is loaded as an image, and a null contextType
            // throws.
            if (replyList.get(position).getContextType().equals("1")) {
                viewHodler.stuContextTv.setVisibility(View.VISIBLE);
                viewHodler.stuImg.setVisibility(View.GONE);
                viewHodler.stuContextTv.setText(replyList.get(position).getContext());
            }else{
                viewHodler.stuContextTv.setVisibility(View.GONE);
                viewHodler.stuImg.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(replyList.get(position).getContext())
                        .into(viewHodler.stuImg);
            }
        } else {
            // Replies from any other user id take this left-hand branch, and their avatar goes
            // into teacherAvatarImg.
            viewHodler.teacherLin.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(replyList.get(position).getAvatar())
                    .into(viewHodler.teacherAvatarImg);
            viewHodler.myLin.setVisibility(View.GONE);
            if (replyList.get(position).getContextType().equals("1")) {
                viewHodler.teacherContextTv.setVisibility(View.VISIBLE);
                viewHodler.teacherImg.setVisibility(View.GONE);
                viewHodler.teacherContextTv.setText(replyList.get(position).getContext());
            }else{
                viewHodler.teacherContextTv.setVisibility(View.GONE);
                viewHodler.teacherImg.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(replyList.get(position).getContext())
                        .into(viewHodler.teacherImg);
            }
        }
    }


    @Override
    public int getItemCount() {
        return replyList.size();
    }

    /**
     * Holds the child views found once at creation, so binding does no lookups. findViewById gives
     * null for an id missing from item_replylist, which would fail only when that field is used.
     */
    public class VH extends RecyclerView.ViewHolder {
        LinearLayout teacherLin,myLin;
        TextView teacherContextTv,stuContextTv;
        ImageView stuIvImg,stuImg,teacherImg,teacherAvatarImg;
        public VH(@NonNull View convertView) {
            super(convertView);
            teacherLin = convertView.findViewById(R.id.teacherLin);
            myLin = convertView.findViewById(R.id.myLin);
            teacherContextTv = convertView.findViewById(R.id.teacherContextTv);
            stuIvImg = convertView.findViewById(R.id.stuIvImg);
            stuContextTv = convertView.findViewById(R.id.stuContextTv);
            stuImg = convertView.findViewById(R.id.stuImg);
            teacherImg = convertView.findViewById(R.id.teacherImg);
            teacherAvatarImg = convertView.findViewById(R.id.teacherAvatarImg);
        }
    }


}
