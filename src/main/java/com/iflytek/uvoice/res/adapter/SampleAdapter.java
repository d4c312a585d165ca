/*
 * Binds a list of Works into RecyclerView rows built from sample_item_layout, with
 * onCreateViewHolder and onBindViewHolder delegating to createHolder and bindItem. Each row shows
 * a category, a name, labels filled into the label views the layout already holds, a use count and
 * a header image whose shape and fallback depend on works_type. A selected position and a
 * PlayableItem, both set from outside, are compared against the shared PlayerService so that only
 * the matching row's play button shows loading or progress. Taps on the row, the play button and
 * the category are forwarded to a SampleItemListener, and the first row reports its first layout
 * through the same listener.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.NumberFormatUtils;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.SimpleMediaPlayer;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.GradientBackgroundFactory;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品示例列表适配器
 */
public class SampleAdapter extends RecyclerView.Adapter {
    /**
     * Backing list, which may be null, in which case getItemCount reports zero; it is replaced
     * only through setWorks.
     */
    private ArrayList<Works> works;
    private Context context;
    private LayoutInflater inflater;
    private GradientBackgroundFactory labelHelper;
    /**
     * Adapter position whose play button may reflect the player state; the initial -1 matches no
     * row.
     */
    private int selectedPosition = -1;
    /**
     * Set once the first row has had its first global layout, so the one-shot layout listener is
     * not attached on later binds of position 0.
     */
    private boolean layoutDone;
    private SampleItemListener listener;
    /**
     * When true, names are forced onto one line and the last row hides its divider line.
     */
    private boolean singleLine;
    /**
     * Divider width in pixels, computed once as screen width minus 86dp; for example, a 1080px
     * screen at density 3 gives 1080 - 258 = 822.
     */
    private int itemWidth;
    /**
     * Item that must be the very object the player service is currently playing (compared by
     * reference) for the selected row to show loading or progress.
     */
    private PlayableItem playerItem;

    /**
     * A null context falls back to the application instance, so the inflater, label factory and
     * width calculation still have a context.
     */
    public SampleAdapter(Context context, ArrayList<Works> works) {
        this.context = context;
        if (context == null) {
            this.context = UVoiceApplication.getInstance();
        }
        inflater = LayoutInflater.from(this.context);
        this.works = works;
        labelHelper = new GradientBackgroundFactory(this.context);
        itemWidth = ScreenUtils.getScreenWidth(this.context) - DensityUtils.dpToPx(86.0F, this.context);
    }


    /**
     * Picks one of three looks: loading while OPENING or PREPARE, progress while PLAYING, and the
     * start icon otherwise. The first two need this row to be the selected one, playerItem to be
     * set, and that item to be the service's current item. The pause background is set on every
     * call because holders are reused across rows.
     */
    private void updatePlayButton(PlayButton playButton, int position) {
        if (playButton != null) {
            playButton.setPauseBgImg(R.drawable.list_play_pause);
            boolean playing = false, loading = false;
            if (position == selectedPosition && playerItem != null) {
                PlayerService service = PlayerHelper.getPlayerService();
                if (service != null) {
                    PlayableItem curItem = service.getPlayableItem();
                    SimpleMediaPlayer.PlayState playState = service.getPlayState();
                    if (playerItem == curItem) {
                        if (playState == SimpleMediaPlayer.PlayState.OPENING || playState == SimpleMediaPlayer.PlayState.PREPARE) {
                            loading = true;
                        } else if (playState == SimpleMediaPlayer.PlayState.PLAYING) {
                            playing = true;
                        }
                    }
                }
            }
            if (playing) {
                // The service is fetched again here; this branch is reached only after the check
                // above found a non-null service.
                playButton.showProgress(PlayerHelper.getPlayerService().getPlayProgress());
            } else if (loading) {
                playButton.showLoading();
            } else {
                playButton.setPlayStatusIcon(R.drawable.list_play_start);
            }
        }
    }

    /**
     * Reuses the TextViews already inside labelsLayout instead of creating new ones. It hides
     * every child, then shows and fills the first min(label count, child count); for example, 5
     * labels and 3 children show labels 0 to 2. Null or empty labels return early and leave the
     * children untouched, and each child is cast to TextView.
     */
    public static void bindLabels(ArrayList<Label> labels, LinearLayout labelsLayout,
                                  GradientBackgroundFactory labelHelper) {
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
            // On API 16 and above the background is a gradient built from the label's rgb; older
            // versions get the factory's default color as a plain color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                weakHolder.get(i).setBackground(labelHelper.createBackground(label.rgb));
            } else {
                weakHolder.get(i).setBackgroundColor(Color.parseColor(labelHelper.getDefaultColor()));
            }
        }
    }

    /**
     * Inflates against the parent so the row gets the parent's layout params, but does not attach
     * it, because RecyclerView adds rows itself.
     */
    public SampleHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.sample_item_layout, parent, false);

        return new SampleHolder(itemView, context);
    }


    public List<Works> getWorks() {
        return works;
    }


    /**
     * Rebinds every row so that both the previously selected row and the newly selected one redraw
     * their play buttons.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setPlayerItem(PlayableItem item) {
        playerItem = item;
    }

    /**
     * A null work skips content and click binding but still runs the divider and first-layout
     * steps, so those views stay as they were last bound.
     */
    public void bindItem(final SampleHolder holder, final int position) {
        if (holder == null) return;
        final Works work = works.get(position);
        if (work != null) {
            if (StringUtils.isNotEmpty(work.category_name)) {
                holder.industry.setText(work.category_name);
                holder.industry.setVisibility(View.VISIBLE);
                holder.industryIcon.setVisibility(View.VISIBLE);
            } else {
                holder.industry.setVisibility(View.GONE);
                holder.industryIcon.setVisibility(View.GONE);
            }

            // Only applies single-line mode; when the flag is false nothing resets it here.
            if (singleLine) {
                holder.name.setSingleLine();
            }
            holder.name.setText(work.works_name);
            // A positive label count shows the container and fills it; otherwise the whole
            // container is hidden.
            if (work.labelSize() > 0) {
                holder.labelLayout.setVisibility(View.VISIBLE);
                bindLabels(work.labels, holder.labelLayout, labelHelper);
            } else {
                holder.labelLayout.setVisibility(View.GONE);
            }
            // The rounding params are read here, changed per works_type, and written back after
            // the branch so the new shape takes effect.
            RoundingParams roundingParams = holder.headerImg.getHierarchy().getRoundingParams();
            // works_type "2" gets a square image from img_url with the sample placeholder and a
            // transparent background. Any other value, including null (the literal-first equals
            // handles null), gets a circular speaker image from speaker_img_url with the author
            // placeholder and background.
            if ("2".equals(work.works_type)) {
                holder.useTimes.setText(NumberFormatUtils.formatIntCount(work.used_times_int) + "次采用");
                roundingParams.setRoundAsCircle(false);
                holder.headerImg.getHierarchy().setPlaceholderImage(R.drawable.sample_item_placeholder_icon);

                if (StringUtils.isNotEmpty(work.img_url)) {
                    ImageLoader.loadImage(holder.headerImg, work.img_url);
                } else {
                    holder.headerImg.setImageDrawable(context.getResources().getDrawable(R.drawable.sample_item_placeholder_icon));
                }
                holder.headerImg.setBackgroundResource(R.drawable.transparent_background);
            } else {
                holder.useTimes.setText(NumberFormatUtils.formatIntCount(work.used_times_int) + "次采用");
                roundingParams.setRoundAsCircle(true);
                holder.headerImg.getHierarchy().setPlaceholderImage(R.drawable.auther_img);

                if (StringUtils.isNotEmpty(work.speaker_img_url)) {
                    ImageLoader.loadImage(holder.headerImg, work.speaker_img_url);
                } else {
                    holder.headerImg.setImageDrawable(context.getResources().getDrawable(R.drawable.auther_img));
                }
                holder.headerImg.setBackgroundResource(R.drawable.author_head_bg);
            }
            holder.headerImg.getHierarchy().setRoundingParams(roundingParams);

            // Play-button state is refreshed on every bind, since a recycled holder may carry
            // another row's state.
            updatePlayButton(holder.playButton, position);

            // Listeners are recreated on each bind so the captured work and position match the row
            // currently shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(work, position);
                    }
                }
            });
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlayClick(work, position);
                    }
                }
            });
            holder.industry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Builds a Category from the work's own category name and id for the
                        // listener.
                        Category category = new Category();
                        category.category_name = work.category_name;
                        category.category_id = work.category_id;
                        listener.onCategoryClick(work, category, position);
                    }
                }
            });
        }

        // In single-line mode the last row hides its divider; for example, with 10 works position
        // 9 hides it. Every other row gets its divider width set to itemWidth and made visible
        // again.
        if (singleLine && position == works.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
            params.width = itemWidth;
            holder.line.setLayoutParams(params);
            holder.line.setVisibility(View.VISIBLE);
        }

        // Attaches a self-removing global layout listener to the first row; it sets layoutDone and
        // hands the row view to onFirstLayout.
        if (position == 0 && !layoutDone) {
            holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutDone = true;
                    // removeOnGlobalLayoutListener exists only from API 16, so the deprecated
                    // method is used on older versions.
                    if (android.os.Build.VERSION.SDK_INT > 16) {
                        holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        holder.itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    if (listener != null)
                        listener.onFirstLayout(holder.itemView);
                }
            });
        }
    }


    public void setListener(SampleItemListener listener) {
        this.listener = listener;
    }

    /**
     * Passing the list that is already held does nothing, so in-place changes to that list need
     * their own notify call.
     */
    public void setWorks(ArrayList<Works> works) {
        if (this.works != works) {
            this.works = works;
            notifyDataSetChanged();
        }
    }

    public void setSingleLine(boolean single) {
        singleLine = single;
    }

    @Override
    public int getItemCount() {
        return works != null ? works.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SampleHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Looks up the row views once; the play button's content size is set to 40dp converted to
     * pixels.
     */
    public static class SampleHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView headerImg;
        public TextView name, useTimes;
        public PlayButton playButton;
        public LinearLayout labelLayout;
        public View infoLayout;
        public View line;
        public TextView industry;//所属行业
        View industryIcon;

        public SampleHolder(View itemView, Context context) {
            super(itemView);
            headerImg = (SimpleDraweeView) itemView.findViewById(R.id.header_img);
            infoLayout = itemView.findViewById(R.id.info_layout);
            name = (TextView) itemView.findViewById(R.id.name);
            useTimes = (TextView) itemView.findViewById(R.id.usetimes);
            playButton = (PlayButton) itemView.findViewById(R.id.play);
            playButton.setContentSize(DensityUtils.dpToPx(40.0F, context));

            labelLayout = (LinearLayout) itemView.findViewById(R.id.label_layout);
            line = itemView.findViewById(R.id.line);
            industry = (TextView) itemView.findViewById(R.id.industry);
            industryIcon = itemView.findViewById(R.id.iv_industry);
        }
    }

    /**
     * Row callbacks; onFirstLayout receives the first row's view after its first layout pass.
     */
    public interface SampleItemListener {
        void onItemClick(Works work, int position);

        void onFirstLayout(View view);

        void onCategoryClick(Works work, Category category, int position);

        void onPlayClick(Works work, int position);
    }
}
