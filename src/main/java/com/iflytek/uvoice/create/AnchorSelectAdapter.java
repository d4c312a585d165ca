/*
 * RecyclerView adapter that lists Speaker entries, each showing an avatar, name, optional style,
 * first label, price block and play button. Taps are forwarded to an OnAnchorClickListener: the
 * play button calls onPlayClick, the row calls onItemClick and the avatar calls onSelectClick. The
 * caller supplies the selected row and the current PlayableItem. A row's play button shows loading
 * or progress only when that row is selected and the player service is handling that exact item.
 * The setters do not notify the RecyclerView, so the caller must refresh rows to see changes.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.SimpleMediaPlayer;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.GradientBackgroundFactory;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;

import java.util.ArrayList;

public class AnchorSelectAdapter extends RecyclerView.Adapter {

    /**
     * Each callback receives the Speaker and the adapter position captured when the row was last
     * bound.
     */
    public interface OnAnchorClickListener {
        void onPlayClick(Speaker speaker, int position);

        void onItemClick(Speaker speaker, int position);

        void onSelectClick(Speaker speaker, int position);
    }

    /**
     * -1 matches no row, so every play button shows the start icon.
     */
    private int selectedPosition = -1;
    /**
     * Compared by reference with the player service's current item to decide whether the selected
     * row is the one playing.
     */
    private PlayableItem currentTrack;

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Speaker> speakers;
    private OnAnchorClickListener listener;
    private GradientBackgroundFactory labelHelper;

    /**
     * A null context falls back to the application instance, which then supplies the inflater and
     * the resources.
     */
    public AnchorSelectAdapter(Context context, ArrayList<Speaker> speakers, OnAnchorClickListener listener) {
        this.context = context;
        if (this.context == null) {
            this.context = UVoiceApplication.getInstance();
        }
        inflater = LayoutInflater.from(this.context);
        this.speakers = speakers;
        this.listener = listener;
    }

    /**
     * For example, with selectedPosition 3 and currentTrack T, row 3 shows loading if the
     * service's current item is T and its state is OPENING or PREPARE. It shows progress if the
     * state is PLAYING. Any other row, item or state shows the start icon.
     */
    private void updatePlayButton(PlayButton playButton, int position) {
        if (playButton != null) {
            // 设置 icon
            playButton.setPauseBgImg(R.drawable.list_play_pause);
            // 更新列表 item 的播放状态
            boolean showProgress = false;
            boolean showLoading = false;
            if (position == selectedPosition && currentTrack != null) {
                // 如果是当前选中项，再判断播放器状态
                PlayerService service = PlayerHelper.getPlayerService();
                if (service != null) {
                    PlayableItem item = service.getCurrentItem();
                    SimpleMediaPlayer.PlayState state = service.getPlayState();
                    // Identity check: a different object with the same content does not count as
                    // playing.
                    if (currentTrack == item) {
                        if (state == SimpleMediaPlayer.PlayState.OPENING || state == SimpleMediaPlayer.PlayState.PREPARE) {
                            showLoading = true;
                        } else if (state == SimpleMediaPlayer.PlayState.PLAYING) {
                            showProgress = true;
                        }
                    }
                }
            }
            // The service is fetched again here; showProgress is true only when the earlier fetch
            // returned a non-null service.
            if (showProgress) {
                // 根据播放进度显示播放器状态
                playButton.showProgress(PlayerHelper.getPlayerService().getProgress());
            } else if (showLoading) {
                playButton.showLoading();
            } else {
                playButton.setPlayStatusIcon(R.drawable.list_play_start);
            }
        }
    }

    public AnchorSelectHolder createHolder(ViewGroup parent, int itemType) {
        View view = inflater.inflate(R.layout.anchor_select_item, parent, false);
        AnchorSelectHolder holder = new AnchorSelectHolder(view);
        return holder;
    }

    /**
     * Only stores the value; the affected rows redraw when the caller notifies the adapter.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setCurrentMedia(PlayableItem currentTrack) {
        this.currentTrack = currentTrack;
    }

    /**
     * Fills a recycled holder from speakers[position] and replaces all three click listeners, so a
     * holder never keeps a previous row's handlers.
     */
    public void bindHolder(AnchorSelectHolder holder, final int position) {
        if (holder != null) {
            final Speaker speaker = speakers.get(position);
            holder.nameView.setText(speaker.speaker_name);
            if (StringUtils.isNotEmpty(speaker.speaker_style)) {
                holder.styleView.setText(speaker.speaker_style);
                holder.styleView.setVisibility(View.VISIBLE);
            } else {
                holder.styleView.setVisibility(View.GONE);
            }
            // 显示价格
            if (StringUtils.isNotEmpty(speaker.calc_real_amount)) {
                // For example, real "10" and source "20" show "10声币" and a struck-through "20声币".
                // A source of "0" or "10", or an empty source, leaves the struck-through text
                // blank.
                holder.realAmountView.setText(String.format("%s声币", speaker.getCalc_real_amount()));
                if (StringUtils.isNotEmpty(speaker.getCalc_source_amount())
                        && !speaker.getCalc_source_amount().equals("0")
                        && !speaker.getCalc_source_amount().equals(speaker.getCalc_real_amount())) {
                    holder.sourceAmountView.setText(String.format("%s声币", speaker.getCalc_source_amount()));
                } else {
                    holder.sourceAmountView.setText("");
                }
                // number_desc_info is wrapped in parentheses as given; the number row is inside
                // feeLayout and hidden with it when there is no real amount.
                holder.numberView.setText(String.format("(%s)", speaker.number_desc_info));
                holder.feeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.feeLayout.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(speaker.img_url)) {
                ImageLoader.display(holder.avatar, speaker.img_url);
            }
            // 设置标签
            if (speaker.labels != null && speaker.labels.size() > 0) {
                holder.labelView.setVisibility(View.VISIBLE);
                if (labelHelper == null) {
                    labelHelper = new GradientBackgroundFactory(context);
                }
                VirtualAnchorAdapter.bindLabel(labelHelper, speaker.labels.get(0), holder.labelView);
            } else {
                holder.labelView.setVisibility(View.GONE);
            }
            updatePlayButton(holder.playButton, position);
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlayClick(speaker, position);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(speaker, position);
                    }
                }
            });
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelectClick(speaker, position);
                    }
                }
            });
        }
    }


    /**
     * Looks up all child views once per inflated row so binding does not search the layout again.
     */
    public class AnchorSelectHolder extends RecyclerView.ViewHolder {
        private PlayButton playButton;
        private SimpleDraweeView avatar;
        private TextView labelView;
        private TextView nameView;
        private TextView styleView;
        private TextView realAmountView;
        private TextView sourceAmountView;
        private TextView numberView;
        private View feeLayout;

        public AnchorSelectHolder(View view) {
            super(view);

            avatar = (SimpleDraweeView) view.findViewById(R.id.anchor);
            playButton = (PlayButton) view.findViewById(R.id.play);
            // The play button's drawn content is sized to 40dp, converted to pixels for this
            // context.
            playButton.setContentSize(DensityUtils.dp2px(40.0F, context));
            nameView = (TextView) view.findViewById(R.id.name);
            realAmountView = (TextView) view.findViewById(R.id.real_amount);
            sourceAmountView = (TextView) view.findViewById(R.id.source_amount);
            // setFlags replaces the paint's flags, so anti-aliasing is set together with
            // strike-through.
            sourceAmountView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                    | Paint.ANTI_ALIAS_FLAG);
            feeLayout = view.findViewById(R.id.fee_layout);
            labelView = (TextView) view.findViewById(R.id.header_label);
            styleView = (TextView) view.findViewById(R.id.style);
            numberView = (TextView) view.findViewById(R.id.text_number);
        }
    }


    /**
     * A null list is treated as empty.
     */
    @Override
    public int getItemCount() {
        return speakers != null ? speakers.size() : 0;
    }

    /**
     * The cast holds because onCreateViewHolder always builds an AnchorSelectHolder; the view type
     * is ignored.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AnchorSelectHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
