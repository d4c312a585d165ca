/*
 * Lists speakers as cards with an avatar, a name and a style line, giving each card a fixed
 * fraction of the screen width. Card taps are passed with their position to an optional
 * OnSpeakerClickListener. The list is held by reference and exposed through getSpeakers; nothing
 * shown here replaces it after construction.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;

import java.util.List;

/**
 * 发音人
 */
public class InnerSpeakerAdapter extends RecyclerView.Adapter {

    private OnSpeakerClickListener listener;
    private Context context;
    private List<Speaker> speakers;

    public InnerSpeakerAdapter(Context context, List<Speaker> speakers) {
        this.context = context;
        this.speakers = speakers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public InnerSpeakerViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        return new InnerSpeakerViewHolder(View.inflate(context, R.layout.item_speaker_layout, null));
    }
    
    public List<Speaker> getSpeakers(){return speakers;}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((InnerSpeakerViewHolder)holder,position);
    }
    
    public void bindItemViewHolder(InnerSpeakerViewHolder holder, final int position){
        if(holder == null){
            return;
        }
        // Width is applied before the null check, so a null entry still keeps the card width.
        adjustItemSize(holder);
        final Speaker speaker = speakers.get(position);
        if(speaker == null){
            return;
        }
        ImageLoader.loadImage(holder.avatarView, speaker.img_url);
        holder.nameView.setText(speaker.speaker_name);
        holder.styleView.setText(speaker.speaker_style);
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onSpeakerClick(speaker,position);
                }
            }
        });
    }

    /**
     * The card width is 4/11 of the screen width minus 36 dp. For example, with 1080 px and 36 dp
     * equal to 108 px, the width is (1080-108)*4/11 = 3888/11 = 353 px. The height is left to the
     * layout.
     */
    private void adjustItemSize(InnerSpeakerViewHolder holder) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int width = screenWidth - DensityUtils.dip2px(36.0F,context);
        int oneItemWidth = width * 4 / 11;
        ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
        layoutParams.width = oneItemWidth;
    }

    @Override
    public int getItemCount() {
        return speakers != null ? speakers.size() : 0;
    }

    public interface OnSpeakerClickListener{
        void onSpeakerClick(Speaker speaker, int pos);
    }

    /**
     * Can be called at any time, because each click handler reads the field when the click
     * happens.
     */
    public void setOnSpeakerClickListener(OnSpeakerClickListener listener){
        this.listener = listener;
    }
    
    /**
     * This is an inner class, and the adapter reads its private views directly while binding.
     */
    public class InnerSpeakerViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout container;
        private final SimpleDraweeView avatarView;
        private final TextView nameView;
        private final TextView styleView;

        public InnerSpeakerViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_header);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            styleView = (TextView) itemView.findViewById(R.id.tv_style);
        }
    }
}
