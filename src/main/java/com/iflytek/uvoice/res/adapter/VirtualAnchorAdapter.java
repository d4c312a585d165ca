/*
 * Binds Speaker entries into RecyclerView rows from virtualanchor_item_layout, with
 * onCreateViewHolder and onBindViewHolder delegating to createHolder and bindItem, and also
 * supplies divider drawables to FlexibleDividerDecoration. Each row shows an avatar, the first
 * label as a badge, the name, the language with a play count, the specialty and, when enabled, a
 * play button. The play button's state comes from comparing an externally set selected position
 * and PlayableItem with the shared PlayerService. Taps on the row and the play button go to the
 * VirtualAnchorItemListener given at construction.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.NumberFormatUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.divider.FlexibleDividerDecoration;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.SimpleMediaPlayer;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.GradientBackgroundFactory;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;

import java.util.ArrayList;

/**
 * 虚拟主播列表适配器
 */
public class VirtualAnchorAdapter extends RecyclerView.Adapter implements FlexibleDividerDecoration.DrawableProvider {
    /**
     * Backing list, which may be null, in which case getItemCount reports zero.
     */
    private ArrayList<Speaker> speakers;
    private Context context;
    private VirtualAnchorItemListener listener;
    private LayoutInflater inflater;
    private GradientBackgroundFactory labelHelper;
    /**
     * Position whose play button may reflect the player state; the initial -1 matches no row.
     */
    private int selectedPosition = -1;
    /**
     * Item that must be the very object the player service currently holds (compared by reference)
     * for the selected row to show loading or progress.
     */
    private PlayableItem player;
    /**
     * Fixed at construction because there is no setter; when false, every play button is hidden.
     */
    private boolean showPlayButton = true;

    /**
     * A null context falls back to the application instance. The label factory is not built here
     * but lazily in bindItem.
     */
    public VirtualAnchorAdapter(Context context, ArrayList<Speaker> speakers, VirtualAnchorItemListener listener, boolean showPlayButton) {
        this.context = context;
        if (this.context == null) {
            this.context = UVoiceApplication.getInstance();
        }
        inflater = LayoutInflater.from(this.context);
        this.speakers = speakers;
        this.listener = listener;
        this.showPlayButton = showPlayButton;
    }


    /**
     * Shows loading while OPENING or PREPARE and progress while PLAYING, but only for the selected
     * row, with player set and identical to the service's current item. Every other case shows
     * this list's own start icon.
     */
    private void updatePlayButton(PlayButton playButton, int position) {
        if (playButton != null) {
            playButton.setPauseBgImg(R.drawable.list_play_pause);
            boolean playing = false, loading = false;
            if (position == selectedPosition && player != null) {
                PlayerService service = PlayerHelper.getPlayerService();
                if (service != null) {
                    PlayableItem curItem = service.getPlayableItem();
                    SimpleMediaPlayer.PlayState playState = service.getPlayState();
                    if (player == curItem) {
                        if (playState == SimpleMediaPlayer.PlayState.OPENING || playState == SimpleMediaPlayer.PlayState.PREPARE) {
                            loading = true;
                        } else if (playState == SimpleMediaPlayer.PlayState.PLAYING) {
                            playing = true;
                        }
                    }
                }
            }
            if (playing) {
                // The service is fetched again; this branch is reached only after the earlier
                // check found it non-null.
                playButton.showProgress(PlayerHelper.getPlayerService().getPlayProgress());
            } else if (loading) {
                playButton.showLoading();
            } else {
                playButton.setPlayStatusIcon(R.drawable.anchor_list_play_start);
            }
        }
    }


    /**
     * Sets the background first, then the text only when it is non-empty. With empty text, a
     * reused view keeps whatever text it showed before.
     */
    public static void bindLabel(GradientBackgroundFactory labelHelper, Label label, TextView tvLabel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tvLabel.setBackground(labelHelper.createBackground(label.rgb));
        } else {
            tvLabel.setBackgroundColor(Color.parseColor(labelHelper.getDefaultColor()));
        }
        if (StringUtils.isNotEmpty(label.text)) {
            tvLabel.setText(label.text);
        }
    }

    /**
     * Every row except the last gets editor_list_divider, and the last gets def_list_divider; for
     * example, with 5 speakers positions 0 to 3 get the first and position 4 the second.
     */
    @Override
    public Drawable getDividerDrawable(int position, RecyclerView parent) {
        if (position < getItemCount() - 1) {
            return context.getResources().getDrawable(R.drawable.editor_list_divider);
        } else {
            return context.getResources().getDrawable(R.drawable.def_list_divider);
        }
    }

    /**
     * Inflates against the parent for its layout params without attaching, because RecyclerView
     * adds rows itself.
     */
    public VirtualAnchorHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.virtualanchor_item_layout, parent, false);

        return new VirtualAnchorHolder(itemView, context);
    }

    /**
     * Stores the position without notifying, so rows show the change only when they are next
     * rebound.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setPlayer(PlayableItem playItem) {
        this.player = playItem;
    }

    public void bindItem(final VirtualAnchorHolder holder, final int position) {
        if (holder == null) return;
        // A null speaker skips all binding, so the holder keeps its previous content and
        // listeners.
        final Speaker speaker = speakers.get(position);
        if (speaker != null) {
            if (StringUtils.isNotEmpty(speaker.img_url)) {
                ImageLoader.loadImage(holder.headerImg, speaker.img_url);
            } else {
                holder.headerImg.setImageDrawable(context.getResources().getDrawable(R.drawable.auther_img));
            }

            // Only the first label is shown, as a badge, and the gradient factory is created the
            // first time one is needed.
            if (speaker.labels != null && speaker.labels.size() > 0) {
                holder.headerLabel.setVisibility(View.VISIBLE);
                if (labelHelper == null) labelHelper = new GradientBackgroundFactory(context);
                bindLabel(labelHelper, speaker.labels.get(0), holder.headerLabel);
            } else {
                holder.headerLabel.setVisibility(View.GONE);
            }
            holder.name.setText(speaker.speaker_name);
            // With a language the text reads as the language, a " | " separator and the formatted
            // play count; without one, only the play count is shown.
            if (StringUtils.isNotEmpty(speaker.speaker_language)) {
                holder.useTimes.setText(String.format("%1$s | 点播%2$s次", speaker.speaker_language, NumberFormatUtils.formatCount(speaker.used_times)));
            } else {
                holder.useTimes.setText(String.format("点播%s次", NumberFormatUtils.formatCount(speaker.used_times)));
            }
            if (StringUtils.isNotEmpty(speaker.speaker_specialty)) {
                holder.desc.setVisibility(View.VISIBLE);
                holder.desc.setText(speaker.speaker_specialty);
            } else {
                holder.desc.setVisibility(View.GONE);
            }
            // When the play button is shown, its state is refreshed and its click listener rebound
            // with this row's speaker and position.
            if (showPlayButton) {
                updatePlayButton(holder.playButton, position);
                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPlayClick(speaker, position);
                        }
                    }
                });
            } else {
                // Because showPlayButton never changes after construction, this hidden button
                // never needs to be made visible again.
                holder.playButton.setVisibility(View.GONE);
            }
            // Recreated on each bind so the captured speaker and position match the row currently
            // shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(speaker, position);
                    }
                }
            });
        }
    }


    /**
     * Replaces the list and refreshes every row, even when the same reference is passed.
     */
    public void setSpeakers(ArrayList<Speaker> speakers) {
        this.speakers = speakers;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return speakers != null ? speakers.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VirtualAnchorHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Looks up the row views once and sets the play button's content size to 40dp converted to
     * pixels.
     */
    public class VirtualAnchorHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView headerImg;
        public TextView headerLabel;
        public TextView name, useTimes, desc;
        public PlayButton playButton;
        public View line;

        public VirtualAnchorHolder(View itemView, Context context) {
            super(itemView);
            line = itemView.findViewById(R.id.line);
            headerImg = (SimpleDraweeView) itemView.findViewById(R.id.header_img);
            headerLabel = (TextView) itemView.findViewById(R.id.header_label);
            name = (TextView) itemView.findViewById(R.id.name);
            useTimes = (TextView) itemView.findViewById(R.id.usetimes);
            desc = (TextView) itemView.findViewById(R.id.desc);
            playButton = (PlayButton) itemView.findViewById(R.id.play);
            playButton.setContentSize(DensityUtils.dpToPx(40.0F, context));
        }
    }

    /**
     * Row callbacks, each receiving the speaker and its adapter position.
     */
    public interface VirtualAnchorItemListener {
        void onItemClick(Speaker speaker, int position);

        void onPlayClick(Speaker speaker, int position);
    }
}
