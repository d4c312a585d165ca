/*
 * Shows a work's text portions as a dialogue, alternating left and right layouts by position, each
 * row with its speaker's avatar and name. Speakers are matched to portions by speaker_no through a
 * linear search. The row at selectedPosition is drawn in a highlight colour. setData replaces both
 * lists together, setSelectedPosition moves the highlight, and each is followed by a full refresh.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.SpeakerSimple;
import com.iflytek.domain.bean.WorksTextPortion;
import com.iflytek.uvoice.UVoiceApplication;

import java.util.List;

/**
 * 多人配音的作品播放adapter
 */
public class MultiAnchorPlayAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private Context context;
    private List<WorksTextPortion> portions;
    private List<SpeakerSimple> speakers;

    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    //左右发音人
    private int TYPE_LEFTANCHOR = 1;
    /**
     * These values must match the case labels in createItemViewHolder: 1 is the left layout and 2
     * the right.
     */
    private int TYPE_RIGHTANCHOR = 2;

    public MultiAnchorPlayAdapter(Context context,List<WorksTextPortion> portions,List<SpeakerSimple> speakers) {
        this.context = context;
        this.portions = portions;
        this.speakers = speakers;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemViewType(int position) {
        // The side depends only on position parity, not on the speaker: positions 0, 2, 4 use the
        // left layout and 1, 3, 5 the right.
        if(position % 2 == 0){
            return TYPE_LEFTANCHOR;
        }else{
            return TYPE_RIGHTANCHOR;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public AnchorHolder createItemViewHolder(ViewGroup parent, int viewType){
        View ll_item;
        switch (viewType){
            case 1:
                // Inflating with the parent and false takes layout params from the RecyclerView
                // without attaching the view; the RecyclerView attaches it itself.
                ll_item = inflater.inflate(R.layout.works_play_leftanchor, parent, false);
                break;
            case 2:
                ll_item = inflater.inflate(R.layout.works_play_rightanchor, parent, false);
                break;
            // Any other type falls back to the left layout.
            default:
                ll_item = inflater.inflate(R.layout.works_play_leftanchor, parent, false);
                break;
        }
        AnchorHolder holder = new AnchorHolder(ll_item);
        return holder;
    }

    /**
     * Returns the first speaker whose speaker_no equals the portion's. It returns null when the
     * speaker list or the portion is null, when the portion has no speaker_no, or when no speaker
     * matches.
     */
    private SpeakerSimple findSpeaker(WorksTextPortion portion){
        if(speakers == null || portion == null){
            return null;
        }
        if(!StringUtils.isNotEmpty(portion.speaker_no)){
            return null;
        }
        for (SpeakerSimple anchor : speakers) {
            if(portion.speaker_no.equals(anchor.speaker_no)){
                return anchor;
            }
        }
        return null;
    }

    public void setSelectedPosition(int pPosition){
        // Skips the full rebind when the highlight does not move.
        if(pPosition != selectedPosition){
            selectedPosition = pPosition;
            notifyDataSetChanged();
        }
    }

    public void bindItemViewHolder(AnchorHolder holder, int position){
        WorksTextPortion portion = portions.get(position);
        if(portion != null){
            holder.textView.setText(portion.getDisplayText_content());
            SpeakerSimple anchor = findSpeaker(portion);
            if(anchor != null){
                // A speaker without an image URL gets the bundled author drawable instead.
                if(StringUtils.isNotEmpty(anchor.img_url)){
                    ImageLoader.loadImage(holder.avatarView,anchor.img_url);
                }else {
                    holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.auther_img));
                }
                holder.nameView.setText(anchor.speaker_name);
            }
        }
        // The colour is set for every row, even when the portion is null, so a recycled holder
        // never keeps a stale highlight.
        if(selectedPosition == position){
            holder.textView.setTextColor(UVoiceApplication.getInstance().getResources().getColor(R.color.pay_tips_color));
        }else {
            holder.textView.setTextColor(UVoiceApplication.getInstance().getResources().getColor(R.color.client_title_color));
        }
    }

    /**
     * Either list may be null: null portions give zero rows, and null speakers make findSpeaker
     * return null for every row.
     */
    public void setData(List<WorksTextPortion> pPortions,List<SpeakerSimple> pAnchors){
        this.portions = pPortions;
        this.speakers = pAnchors;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return portions != null ? portions.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((AnchorHolder) holder,position);
    }

    public class AnchorHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView textView;
        public AnchorHolder(View pView) {
            super(pView);
            avatarView = (SimpleDraweeView) pView.findViewById(R.id.anchor_header);
            nameView = (TextView) pView.findViewById(R.id.anchor_name);
            textView = (TextView) pView.findViewById(R.id.text);

        }
    }

}
