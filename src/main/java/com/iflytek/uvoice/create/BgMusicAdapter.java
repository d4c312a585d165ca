/*
 * RecyclerView adapter for the background-music list. The entry whose music_id is "-1" is a "no
 * background music" row that shows an icon instead of a play button. Each row's action button
 * reads 使用 when the music is downloaded or is that special row, and 下载 otherwise. While the row at
 * downloadingPosition has downloadState 1, the button shows a percentage. Download state covers
 * one row at a time, and setDownloadState and setProgress refresh only that row. Selection and the
 * playing item are only stored, so the caller must refresh rows after changing them.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.SimpleMediaPlayer;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;

import java.util.ArrayList;

public class BgMusicAdapter extends RecyclerView.Adapter {
    public interface OnBgMusicClickListener {
        void onPlayClick(BgMusic music, int position);

        void onItemClick(BgMusic music, int position);

        void onSelectClick(BgMusic music, int position);
    }

    /**
     * -1 matches no row, so no play button shows loading or progress.
     */
    private int selectedPosition = -1;
    /**
     * Percentage shown on the downloading row while downloadState is 1.
     */
    private int progress;
    // 1 表示下载中
    private int downloadState = 0;
    /**
     * The single row whose download status is shown; -1 means none.
     */
    private int downloadingPosition = -1;
    private PlayableItem currentTrack;

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BgMusic> musicList;
    private OnBgMusicClickListener listener;

    /**
     * The context is used for colors, backgrounds and dp conversion, so it must not be null.
     */
    public BgMusicAdapter(Context context, ArrayList<BgMusic> musicList, OnBgMusicClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.musicList = musicList;
        this.listener = listener;
    }

    /**
     * Chooses between the white-on-filled 使用 style and the highlight-colored 下载 style, based on
     * the special id or on isDownload.
     */
    private void updateDownloadButton(TextView tv, BgMusic music) {
        if ("-1".equals(music.music_id) || music.isDownload()) {
            tv.setText("使用");
            tv.setTextColor(context.getResources().getColor(R.color.white));
            tv.setBackgroundResource(R.drawable.shape_bgmusic_use);
        } else {
            tv.setText("下载");
            tv.setTextColor(context.getResources().getColor(R.color.highlight_client_color));
            tv.setBackgroundResource(R.drawable.shape_bgmusic_download);
        }
    }

    /**
     * Same decision as the selected-row check elsewhere: loading for OPENING or PREPARE, progress
     * for PLAYING, otherwise the start icon. The result applies only when this row is selected and
     * the service's current item is currentTrack by reference.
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

    public BgMusicHolder createHolder(ViewGroup parent, int viewType) {
        return new BgMusicHolder(inflater.inflate(R.layout.bgmusic_item, parent, false));
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Refreshes only when the state or the position changes. For example, (1, 5) twice triggers
     * one refresh. A later (0, 5) rebinds row 5 back to 使用 or 下载.
     */
    public void setDownloadState(int state, int position) {
        if (state != downloadState || position != downloadingPosition) {
            downloadingPosition = position;
            downloadState = state;
            notifyItemChanged(position);
        }
    }

    /**
     * Only stores the item; the rows redraw when the caller notifies the adapter.
     */
    public void setPlayingItem(PlayableItem currentTrack) {
        this.currentTrack = currentTrack;
    }

    public void bindHolder(final BgMusicHolder holder, final int position) {
        if (holder != null) {
            final BgMusic music = musicList.get(position);

            // 设置文本
            holder.nameView.setText(music.music_name);
            // The play listener is cleared so a recycled holder cannot keep a previous row's play
            // handler.
            if ("-1".equals(music.music_id)) {
                // 不使用背景音乐
                holder.playButton.setVisibility(View.GONE);
                holder.noMusicIcon.setVisibility(View.VISIBLE);
                holder.playButton.setOnClickListener(null);
            } else {
                // 隐藏无背景音乐选项
                holder.noMusicIcon.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.VISIBLE);
                updatePlayButton(holder.playButton, position);
                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPlayClick(music, position);
                        }
                    }
                });
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(music, position);
                    }
                }
            });
            // 设置操作按钮
            holder.optView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelectClick(music, position);
                    }
                }
            });
            // For example, downloadingPosition 4, state 1 and progress 37 show "37%" in highlight
            // color with no background. Once the state is no longer 1, the row falls back to
            // updateDownloadButton.
            if (downloadingPosition == position) {
                if (downloadState == 1) {
                    holder.optView.setText(progress + "%");
                    holder.optView.setTextColor(context.getResources().getColor(R.color.highlight_client_color));
                    holder.optView.setBackgroundResource(0);
                } else {
                    updateDownloadButton(holder.optView, music);
                }
            } else {
                updateDownloadButton(holder.optView, music);
            }
        }
    }

    /**
     * Stores the percentage and redraws only the downloading row; the value shows only while
     * downloadState is 1.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        notifyItemChanged(downloadingPosition);
    }


    public class BgMusicHolder extends RecyclerView.ViewHolder {
        public PlayButton playButton;
        public TextView nameView;
        private final TextView optView;

        public ImageView noMusicIcon;

        public BgMusicHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.name);
            playButton = (PlayButton) view.findViewById(R.id.play);
            // The play button's drawn content is sized to 22dp, converted to pixels for this
            // context.
            playButton.setContentSize(DensityUtils.dp2px(22.0F, context));
            noMusicIcon = (ImageView) view.findViewById(R.id.nobgmusic_img);
            optView = (TextView) view.findViewById(R.id.tv_opt);
        }
    }


    /**
     * A null list is treated as empty.
     */
    @Override
    public int getItemCount() {
        return musicList != null ? musicList.size() : 0;
    }

    /**
     * The cast holds because onCreateViewHolder always builds a BgMusicHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BgMusicHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
