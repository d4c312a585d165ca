/*
 * Lists works as square cards with an image, a use count, a name and a play button, and reports
 * taps to one OnBrandActionListener. The play button's state comes from comparing this adapter's
 * selectedPosition and currentMusic with what the shared PlayerService holds, so callers set
 * currentMusic first and then rely on setSelectedPosition's full refresh to redraw the buttons.
 * The first card also reports itself once after it has been laid out.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.NumberFormatUtils;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.SimpleMediaPlayer;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;

import java.util.List;

/**
 * 作品
 */
public class InnerBrandAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Works> works;
    /**
     * Becomes true once the first card's global-layout callback has run. After that, later binds
     * of position 0 no longer register the callback.
     */
    private boolean firstLayoutDone;


    public InnerBrandAdapter(Context context, List<Works> works) {
        this.context = context;
        this.works = works;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public InnerBrandViewHolder createItemViewHolder(ViewGroup parent,int viewType){
        return new InnerBrandViewHolder(View.inflate(context, R.layout.item_brandsample_layout, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((InnerBrandViewHolder) holder,position);
    }


    /**
     * Adapter position of the work whose button may show playback state; -1 means no work is
     * selected.
     */
    private int selectedPosition = -1;

    public List<Works> getWorks(){return works;}
    
    /**
     * Redraws every row, because the previously selected row's button has to be reset as well.
     */
    public void setSelectedPosition(int pos){
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    private PlayableItem currentMusic;

    /**
     * Does not refresh any rows. The new value takes effect on the next bind, for example the one
     * that setSelectedPosition triggers.
     */
    public void setCurrentMusic(PlayableItem music){
        this.currentMusic = music;
    }

    public void bindItemViewHolder(InnerBrandViewHolder holder,final int position){
        if(holder == null){
            return;
        }
        // Sizing runs before the null check, so a null entry still keeps the card dimensions.
        adjustItemSize(holder);
        final Works work = works.get(position);
        if(work == null){
            return;
        }
        ImageLoader.loadImage(holder.imageView, work.img_url);
        holder.usedTimesView.setText(NumberFormatUtils.formatCount(work.used_times_int));
        holder.nameView.setText(work.works_name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onBrandClick(work,position);
                }
            }
        });
        updatePlayButton(holder.playButton,position);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onBrandPlayClick(work,position);
                }
            }
        });
        // Only position 0 registers this callback, and only until firstLayoutDone becomes true.
        if(position == 0 && !firstLayoutDone){
            holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    firstLayoutDone = true;
                    if(listener != null){
                        listener.onFirstLayout(holder.itemView);
                    }
                    // removeOnGlobalLayoutListener exists from API 16 on; older versions use
                    // removeGlobalOnLayoutListener. Removing the callback here makes it fire only
                    // once.
                    if(Build.VERSION.SDK_INT>= 16){
                        holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }else {
                        holder.itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * The card side is 8/25 of the screen width minus 46 dp, and the card is square. For example,
     * on a 1080 px screen where 46 dp is 138 px, the side is (1080-138)*8/25 = 7536/25 = 301 px
     * after integer division.
     */
    private void adjustItemSize(InnerBrandViewHolder holder) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int width = screenWidth - DensityUtils.dip2px(46.0F,context);
        int oneItemWidth = width * 8 / 25;
        ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
        layoutParams.width = oneItemWidth;
        layoutParams.height = oneItemWidth;
        // The name label is given the same width as the card.
        ViewGroup.LayoutParams temp = holder.nameView.getLayoutParams();
        temp.width = oneItemWidth;
    }

    /**
     * Chooses one of three looks. It shows progress when this row is selected and currentMusic is
     * the service's current item in PLAYING, a loading state while that item is OPENING or
     * PREPARE, and the start icon in every other case.
     */
    private  void updatePlayButton(final PlayButton tv_play, int position) {
        boolean isBuffering = false;
        boolean isCurrent = false;
        if(tv_play == null){
            return;
        }
        tv_play.setPauseBgImg(R.drawable.icon_play_pause);
        if(position == selectedPosition && currentMusic != null){
            PlayerService playerService = PlayerHelper.getPlayerService();
            if (playerService == null){
                isCurrent = false;
            }else {
                PlayableItem playable = playerService.getCurrentItem();
                SimpleMediaPlayer.PlayState playState = playerService.getPlayState();
                // This is a reference comparison: currentMusic must be the very object the service
                // holds, not an equal copy.
                if (currentMusic == playable) {
                    isCurrent = true;
                    if (playState == SimpleMediaPlayer.PlayState.OPENING || playState == SimpleMediaPlayer.PlayState.PREPARE) {
                        isCurrent = false;
                        isBuffering = true;
                    }else if(playState == SimpleMediaPlayer.PlayState.PLAYING){
                        isCurrent = true;
                    }else {
                        isCurrent = false;
                    }
                } else {
                    isCurrent = false;
                }
            }
        }else{
            isCurrent = false;
        }
        if (isCurrent) {
            // isCurrent is only true when the service lookup above was non-null, so the second
            // getPlayerService call here has a service to use.
            tv_play.showProgress(PlayerHelper.getPlayerService().getProgress());
        } else if(isBuffering){
            tv_play.showLoading();
        } else {
            tv_play.setPlayStatusIcon(R.drawable.brandsample_play_start);
        }
    }

    @Override
    public int getItemCount() {
        return works != null ? works.size() : 0;
    }

    public interface OnBrandActionListener{
        void onFirstLayout(View view);
        void onBrandClick(Works work,int pos);
        void onBrandPlayClick(Works work,int pos);
    }

    private OnBrandActionListener listener;

    public void setOnBrandActionListener(OnBrandActionListener listener){
        this.listener = listener;
    }

    /**
     * This is an inner class so that it can read the adapter's context for the loading drawable.
     */
    public class InnerBrandViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout container;
        private final SimpleDraweeView imageView;
        private final TextView usedTimesView;
        private final TextView nameView;
        private final PlayButton playButton;
        public InnerBrandViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_img);
            usedTimesView = (TextView) itemView.findViewById(R.id.tv_used_times);
            nameView = (TextView) itemView.findViewById(R.id.tv_audiosample_name);
            playButton = (PlayButton) itemView.findViewById(R.id.playbtn);
            playButton.setLoadingStatusDrawable(context.getResources().getDrawable(R.drawable.play_progress_white_bar));
            playButton.setCircleProgressColor(Color.WHITE);
        }

    }

}
