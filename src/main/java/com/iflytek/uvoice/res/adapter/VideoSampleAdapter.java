/*
 * Binds VideoTemplate entries into RecyclerView rows inflated from item_video_layout, with
 * onCreateViewHolder and onBindViewHolder delegating to createHolder and bindItem. Each row shows
 * a thumbnail, name, use count, the current price and a struck-through original price, an m:ss
 * duration, a bracketed category and labels. It shows the left or the right divider depending on
 * whether the position is odd or even. Row taps go to the VideoSampleItemListener passed to the
 * constructor.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.helper.GradientBackgroundFactory;

import java.util.ArrayList;
import java.util.List;

public class VideoSampleAdapter extends RecyclerView.Adapter {


    /**
     * Backing list, which may be null or empty; getItemCount then reports zero.
     */
    private List<VideoTemplate> videos;

    private VideoSampleItemListener listener;
    private Context context;
    private GradientBackgroundFactory labelHelper;

    public VideoSampleAdapter(Context context, List<VideoTemplate> videos, VideoSampleItemListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
        labelHelper = new GradientBackgroundFactory(this.context);
    }

    /**
     * Treats duration as milliseconds, truncates it to whole seconds, and pads only the seconds to
     * two digits. For example, 125400 gives 125 s, hence 2 minutes and 5 seconds, shown as "2:05";
     * 3600000 gives "60:00".
     */
    private String formatDuration(long duration) {
        int totalSeconds = (int) (duration / 1000);
        int minute = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String minStr = minute > 9 ? String.valueOf(minute) : "" + minute;
        String secondStr = seconds > 9 ? String.valueOf(seconds) : "0" + seconds;
        return minStr + ":" + secondStr;
    }

    /**
     * Fills the layout's existing TextViews in order: all are hidden, then the first min(label
     * count, child count) are shown with text and a background. Null or empty labels return early
     * without touching the children.
     */
    private void bindLabels(ArrayList<Label> labels, LinearLayout labelsLayout) {
        if (labels == null || labels.isEmpty()) {
            return;
        }

        List<TextView> weakHolder = new ArrayList<>();
        for (int i = 0; i < labelsLayout.getChildCount(); i++) {
            TextView view = (TextView) labelsLayout.getChildAt(i);
            view.setVisibility(View.GONE);
            weakHolder.add(view);
        }
        int size = labels.size();
        for (int i = 0; i < size && i < weakHolder.size(); i++) {
            Label label = labels.get(i);
            weakHolder.get(i).setVisibility(View.VISIBLE);
            weakHolder.get(i).setText(label.text);
            // On API 16 and above the background is a gradient from the label's rgb; older
            // versions get the factory's default color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                weakHolder.get(i).setBackground(labelHelper.createBackground(label.rgb));
            } else {
                weakHolder.get(i).setBackgroundColor(Color.parseColor(labelHelper.getDefaultColor()));
            }
        }
    }

    public VideoSampleViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates with no parent, so the root's layout params are not taken from the RecyclerView
        // at inflate time.
        View view = View.inflate(context, R.layout.item_video_layout, null);
        return new VideoSampleViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VideoSampleViewHolder) holder, position);
    }

    public void bindItem(final VideoSampleViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }
        final VideoTemplate video = videos.get(position);
        if (video != null) {
            // Even positions hide the left divider and show the right one, and odd positions do
            // the reverse; for example, position 0 shows only the right divider and position 1
            // only the left.
            if (position % 2 == 0) {
                holder.leftDivider.setVisibility(View.GONE);
                holder.rightDivider.setVisibility(View.VISIBLE);
            } else {
                holder.leftDivider.setVisibility(View.VISIBLE);
                holder.rightDivider.setVisibility(View.GONE);
            }
            ImageLoader.loadImage(holder.thumb, video.thumb_url);
            holder.name.setText(video.name);
            holder.useCount.setText(String.format("%s次制作", video.formatUsedTimes()));
            holder.realAmount.setText(video.price_desc);
            // The original price is shown only when a current price exists and differs from the
            // pre-discount price, for example "9.9" against "19.9". Otherwise the text is cleared
            // so a recycled row does not keep an old price.
            if (StringUtils.isNotEmpty(video.price_desc) && !video.price_desc.equals(video.price_desc_prediscount)) {
                holder.sourceAmount.setText(video.price_desc_prediscount);
            } else {
                holder.sourceAmount.setText("");
            }

            holder.duration.setText(formatDuration(video.video_duration));
            // A non-empty category is wrapped in 【】 brackets; otherwise the text is cleared for
            // the same reuse reason.
            if (StringUtils.isNotEmpty(video.category_name)) {
                holder.category.setText("【" + video.category_name + "】");
            } else {
                holder.category.setText("");
            }
            // The listener is recreated on each bind so the captured video and position match the
            // row currently shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(video, position);
                    }
                }
            });

            // A positive label count shows and fills the label container; otherwise the container
            // is hidden.
            if (video.labelSize() > 0) {
                holder.labelLayout.setVisibility(View.VISIBLE);
                bindLabels(video.labels, holder.labelLayout);
            } else {
                holder.labelLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the list even when it is the same reference, and always refreshes every row.
     */
    public void setVideos(ArrayList<VideoTemplate> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return videos != null && !videos.isEmpty() ? videos.size() : 0;
    }


    /**
     * Receives the tapped template together with its adapter position.
     */
    public interface VideoSampleItemListener {
        void onItemClick(VideoTemplate video, int position);
    }

    /**
     * Looks up the row views once. As an inner class of the adapter, its private fields are read
     * directly by bindItem.
     */
    public class VideoSampleViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView thumb;
        private TextView name;
        private TextView useCount;
        private TextView duration;
        private LinearLayout labelLayout;
        private TextView category;
        private View rightDivider, leftDivider;
        private TextView realAmount, sourceAmount;

        public VideoSampleViewHolder(View itemView) {
            super(itemView);
            thumb = (SimpleDraweeView) itemView.findViewById(R.id.sdv_img);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            realAmount = (TextView) itemView.findViewById(R.id.real_amount);
            sourceAmount = (TextView) itemView.findViewById(R.id.source_amount);
            // 原价加删除线
            sourceAmount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            useCount = (TextView) itemView.findViewById(R.id.tv_count);
            duration = (TextView) itemView.findViewById(R.id.duration);
            labelLayout = (LinearLayout) itemView.findViewById(R.id.ll_label);
            leftDivider = itemView.findViewById(R.id.left_divider);
            rightDivider = itemView.findViewById(R.id.right_divider);
            category = (TextView) itemView.findViewById(R.id.category);
        }
    }
}
