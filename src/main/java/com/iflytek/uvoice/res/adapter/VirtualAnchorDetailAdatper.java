/*
 * Renders the detail screen of one speaker as a RecyclerView of sectioned rows: a header with a
 * gallery of all speakers, a titled intro, optional price rows, and work rows. getItemCount and
 * getItemViewType derive the layout from speaker_type and the size of the matching price list, and
 * bindPrice and bindItem subtract the same offsets to map a position back to a price or a work.
 * Picking a speaker in the gallery goes through selectSpeaker, which clears works and notifies the
 * listener after a short delay. Play-button state compares playingPosition and playingTrack with
 * what the PlayerService is playing.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.NumberFormatUtils;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.MyGallery;
import com.iflytek.controlview.SelectableListView;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.SimpleMediaPlayer;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.GradientBackgroundFactory;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.EventTracker;

import java.util.ArrayList;

public class VirtualAnchorDetailAdatper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index into speakers of the speaker shown; changed by selectSpeaker and used to seed the
     * gallery's selection.
     */
    private int selectedIndex;
    private ArrayList<Speaker> speakers;
    private Context context;
    /**
     * The speaker whose details fill every row; getItemCount and getItemViewType read speaker_type
     * from it directly, so it must be set before the list is laid out.
     */
    private Speaker speaker;
    /**
     * Works of the current speaker; while null, no work rows are counted and bindItem binds
     * nothing.
     */
    private ArrayList<Works> works;
    private LayoutInflater inflater;
    private GalleryAdapter galleryAdapter;
    private GradientBackgroundFactory labelRenderer;
    private SpeakerWorkActionListener listener;
    /**
     * Adapter position of the row whose play button may show progress; -1 matches no row since
     * positions start at 0.
     */
    private int playingPosition = -1;
    /**
     * Compared by reference with the player's current item, so only this exact object counts as
     * playing.
     */
    private PlayableItem playingTrack;
    private MyGallery gallery;
    /**
     * Message 0x0c, posted by selectSpeaker, moves the gallery highlight to selectedIndex and
     * reports the speaker through onSpeakerClick; both fields are read when the message runs, not
     * when it was posted.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x0c: {
                    galleryAdapter.setSelectedPosition(selectedIndex);
                    if (listener != null) {
                        listener.onSpeakerClick(speaker, selectedIndex);
                    }
                    break;
                }
            }
        };
    };

    public VirtualAnchorDetailAdatper(Context context, ArrayList<Speaker> speakers,
                                      ArrayList<Works> works, int position, Speaker speaker,
                                      SpeakerWorkActionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.speakers = speakers;
        this.works = works;
        this.selectedIndex = position;
        this.speaker = speaker;
        this.listener = listener;
        labelRenderer = new GradientBackgroundFactory(this.context);
    }

    /**
     * Three checks must all pass: this row is playingPosition, playingTrack is set, and the
     * service's current item is that same object. Then OPENING or PREPARE shows loading and
     * PLAYING shows progress; any other state, or a failed check, shows the start icon.
     */
    private void updatePlayButton(PlayButton playButton, final int position) {
        if (playButton != null) {
            playButton.setPauseBgImg(R.drawable.list_play_pause);
            boolean playing = false;
            boolean loading = false;
            if (position == playingPosition && playingTrack != null) {
                PlayerService playerService = PlayerHelper.getPlayerService();
                if (playerService != null) {
                    PlayableItem item = playerService.getCurrentItem();
                    SimpleMediaPlayer.PlayState state = playerService.getPlayState();
                    if (playingTrack == item) {
                        if (state == SimpleMediaPlayer.PlayState.OPENING
                                || state == SimpleMediaPlayer.PlayState.PREPARE) {
                            loading = true;
                        } else if (state == SimpleMediaPlayer.PlayState.PLAYING) {
                            playing = true;
                        }
                    }
                }
            }

            if (playing) {
                playButton.showProgress(PlayerHelper.getPlayerService().getPlayProgress());
            } else if (loading) {
                playButton.showLoading();
            } else {
                playButton.setPlayStatusIcon(R.drawable.anchor_list_play_start);
            }
        }
    }

    /**
     * The work rows follow the header, two titles, the intro, the price rows and the works title,
     * so the price count plus 5 is subtracted; for speaker_type 1 with two prices, position 7
     * gives 7 - (2 + 5) = 0, the first work. Other speaker types have no price rows, and their
     * works start at 4.
     */
    private void bindItem(SampleAdapter.SampleHolder holder, final int position) {
        if (speaker != null && works != null) {
            // The image is hidden and the info block's left margin cleared so the text starts at
            // the row's edge.
            holder.headerImg.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params
                    = (RelativeLayout.LayoutParams) holder.infoLayout.getLayoutParams();
            params.leftMargin = 0;
            holder.infoLayout.setLayoutParams(params);
            int workPosition = position;
            if (speaker.speaker_type == 1) {
                workPosition -= (speaker.realPriceSize() + 5);
            } else if (speaker.speaker_type == 2) {
                workPosition -= (speaker.realAnchorPriceSize() + 5);
            } else {
                workPosition -= 4;
            }
            // A position outside the works list leaves the recycled row's old contents in place.
            if (workPosition >= 0 && workPosition < works.size()) {
                final Works work = works.get(workPosition);
                if (work != null) {
                    if (StringUtils.isNotEmpty(work.category_name)) {
                        holder.industry.setText(work.category_name);
                        holder.industry.setVisibility(View.VISIBLE);
                        holder.industryIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.industry.setVisibility(View.GONE);
                        holder.industryIcon.setVisibility(View.GONE);
                    }
                    holder.name.setText(work.works_name);
                    //类型为2的主播不展示标签和使用次数
                    if (speaker.speaker_type == 2){
                        holder.labelLayout.setVisibility(View.GONE);
                        holder.useTimes.setVisibility(View.GONE);
                    }else{
                        if (work.labelSize() > 0) {
                            holder.labelLayout.setVisibility(View.VISIBLE);
                            SampleAdapter.bindLabels(work.labels, holder.labelLayout, labelRenderer);
                        } else {
                            holder.labelLayout.setVisibility(View.GONE);
                        }
                        if (work.used_times_int > 0) {
                            holder.useTimes.setText(NumberFormatUtils.formatCount(work.used_times_int) + "次使用");
                            holder.useTimes.setVisibility(View.VISIBLE);
                        } else {
                            holder.useTimes.setVisibility(View.GONE);
                        }
                    }
                    if (StringUtils.isNotEmpty(work.img_url)) {
                        ImageLoader.loadImage(holder.headerImg, work.img_url);
                    }

                    // The adapter position is passed, not workPosition, so playingPosition must
                    // also be an adapter position.
                    updatePlayButton(holder.playButton, position);

                    // Listeners are reassigned on every bind so a recycled row reports the work it
                    // now shows; tapping the row and tapping the play button call different
                    // listener methods.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onWorkPlayClick(work, position);
                            }
                        }
                    });
                    holder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onWorkClick(work, position);
                            }
                        }
                    });
                    // The Category handed to the listener is built from the work's own category
                    // name and id.
                    holder.industry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                Category category = new Category();
                                category.category_name = work.category_name;
                                category.category_id = work.category_id;
                                listener.onWorkCategoryClick(work, category, position);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The gallery is wired only on the first bind, while galleryAdapter is still null; later binds
     * refresh only the speaker text, label and play button.
     */
    private void bindHeader(final HeaderHolder holder, final int position) {
        if (galleryAdapter == null) {
            gallery = holder.gallery;

            holder.gallery.setOnMyGalleryScrollFinishedListener(new SelectableListView
                    .OnScrollFinishedListener() {
                @Override
                public void onScrollFinished(int position) {
                    // The event reported depends on speaker_type; other types report nothing.
                    if (speaker != null){
                        if (2 == speaker.speaker_type) {
                            EventTracker.reportEvent(context, "0704007_02");
                        }else if (1 == speaker.speaker_type) {
                            EventTracker.reportEvent(context, "0703007_02");
                        }
                    }
                }
            });

            galleryAdapter = new GalleryAdapter(context, speakers, selectedIndex);
            holder.gallery.setAdapter(galleryAdapter);
            holder.gallery.setOnItemClickListener(new ItemClickListener());
            holder.gallery.setOnItemSelectedListener(new ItemSelectedListener());
            holder.gallery.setSelection(selectedIndex);
            // Spacing centers one selected item and one normal item across the screen, then draws
            // items closer by a fifth of the normal width; for example screen 1080, big 300, small
            // 200 gives (1080 - 300 - 200) / 2 = 290, minus 40, so 250.
            int selectedWidth = galleryAdapter.getBigSize();
            int normalWidth = galleryAdapter.getSmallSize();
            int screenWidth = ScreenUtils.getScreenWidth(context);
            int spacing = (screenWidth - selectedWidth - normalWidth) / 2;
            int baseSpace = normalWidth / 5;
            holder.gallery.setSpacing(spacing - baseSpace);
        }

        holder.nameText.setText(speaker.speaker_name);
        if (speaker.labels != null && speaker.labels.size() > 0) {
            holder.labelText.setVisibility(View.VISIBLE);
            // Only the speaker's first label is shown in the header.
            VirtualAnchorAdapter.bindLabel(labelRenderer, speaker.labels.get(0), holder.labelText);
        } else {
            holder.labelText.setVisibility(View.GONE);
        }
        holder.languageText.setText(speaker.speaker_language);
        holder.descText.setText(speaker.speaker_specialty);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSpeakerPlayClick(speaker, position);
                }
            }
        });
        // The header is checked against playingPosition like any work row, so position 0 marks the
        // speaker's own sample.
        updatePlayButton(holder.playButton, position);
    }

    /**
     * A null speaker leaves the recycled row's intro text as it was.
     */
    private void bindIntro(IntroHolder holder, final int position) {
        if (speaker != null) {
            holder.introText.setText(speaker.speaker_desc);
        }
    }

    /**
     * Price rows start right after the price title at 3, so position - 4 indexes the price list.
     * The realPrices branch binds only for speaker_type 1, while the realAnchorPrices branch runs
     * only when realPriceSize is 0 and binds only for speaker_type 2.
     */
    private void bindPrice(PriceHolder holder, final int position) {
        if (speaker != null && speaker.realPriceSize() > 0) {
            int priceIndex = position - 4;
            if (speaker.speaker_type == 1 && priceIndex >= 0 && priceIndex < speaker.realPriceSize()) {
                SpeakerPrice sprice = speaker.realPrices.get(priceIndex);
                holder.descText.setText(sprice.desc_info);
                holder.priceText.setText(String.format("%s声币", sprice.getReal_amount()));
                // For example a real amount of 8 against a source of 10 shows the 10 beside it,
                // struck through by the flag set in PriceHolder; equal or unparseable amounts hide
                // it.
                if (NumberUtils.parseNumber(sprice.real_amount) < NumberUtils.parseNumber(sprice.source_amount)) {
                    holder.sourcePriceText.setVisibility(View.VISIBLE);
                    holder.sourcePriceText.setText(String.format("%s声币", sprice.getSource_amount()));
                } else {
                    holder.sourcePriceText.setVisibility(View.GONE);
                }
            }
        } else if (speaker != null && speaker.realAnchorPriceSize() > 0) {
            int priceIndex = position - 4;
            if (speaker.speaker_type == 2 && priceIndex >= 0 && priceIndex < speaker.realAnchorPriceSize()) {
                SpeakerPrice sprice = speaker.realAnchorPrices.get(priceIndex);
                holder.descText.setText(sprice.desc_info);
                holder.priceText.setText(String.format("%s元", sprice.getReal_amount()));
            }
            // Anchor prices never show a source amount, even when priceIndex is out of range.
            holder.sourcePriceText.setVisibility(View.GONE);
        }
    }

    /**
     * Titles sit at 1 and 3; any other title position is the works title just above the work rows.
     */
    private void bindTitle(TitleHolder holder, int position) {
        String titleSource = "";
        if (position == 1) {
            titleSource = "主播介绍";
            holder.labelText.setVisibility(View.GONE);
        } else if (position == 3) {
            // The first speaker label appears beside the price title only for free type 1 speakers
            // that have labels; the title text is the same in all three branches.
            if (speaker.speaker_type == 1 && speaker.virSpeakerFree()) {
                if (speaker.labels != null && speaker.labels.size() > 0) {
                    holder.labelText.setVisibility(View.VISIBLE);
                    VirtualAnchorAdapter.bindLabel(labelRenderer, speaker.labels.get(0), holder.labelText);
                    titleSource = "配音价格";
                } else {
                    holder.labelText.setVisibility(View.GONE);
                    titleSource = "配音价格";
                }
            } else {
                holder.labelText.setVisibility(View.GONE);
                titleSource = "配音价格";
            }
        } else {
            titleSource = "作品详情";
            holder.labelText.setVisibility(View.GONE);
        }
        holder.titleText.setText(titleSource);
    }


    /**
     * The new speaker shows at once, and clearing works shrinks the list to its fixed rows.
     * Removing the pending message before posting a new one means rapid picks end in a single
     * onSpeakerClick with the last index.
     */
    private void selectSpeaker(final int position) {
        selectedIndex = position;
        speaker = speakers.get(selectedIndex);
        works = null;
        this.notifyDataSetChanged();
        //延迟100毫秒更新画廊选中项并通知选中的主播
        handler.removeMessages(0x0c);
        handler.sendEmptyMessageDelayed(0x0c, 100);
    }

    /**
     * Takes effect when the row is next bound; nothing is refreshed here.
     */
    public void setPlayingPosition(int position) {
        this.playingPosition = position;
    }

    /**
     * Refreshes the gallery as well, so its items redraw for the new speaker.
     */
    public void setSpeaker(Speaker speaker) {
        this.speaker = speaker;
        this.notifyDataSetChanged();
        if (galleryAdapter != null) {
            galleryAdapter.notifyDataSetChanged();
        }
    }

    public void setPlayingTrack(PlayableItem track) {
        this.playingTrack = track;
    }

    /**
     * Work rows are appended after the fixed rows on the next layout.
     */
    public void setWorks(ArrayList<Works> newWorks) {
        works = newWorks;
        this.notifyDataSetChanged();
    }

    /**
     * Types 1 and 2 get header, two titles, intro and works title (5) plus their price rows; for
     * example type 2 with 3 anchor prices and 4 works gives 3 + 5 + 4 = 12. Other types get only
     * the 4 fixed rows plus the works.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (speaker.speaker_type == 1) {
            itemCount = speaker.realPriceSize() + 5;
            if (works != null) {
                itemCount += works.size();
            }
        } else if (speaker.speaker_type == 2) {
            itemCount = speaker.realAnchorPriceSize() + 5;
            if (works != null) {
                itemCount += works.size();
            }
        } else {
            itemCount = 4;
            if (works != null) {
                itemCount += works.size();
            }
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        //0头部，1标题，2介绍，3价格，4作品
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else if (position == 2) {
            return 2;
        } else if (position == 3) {
            return 1;
        } else if (speaker.speaker_type == 1) {
            int priceSize = speaker.realPriceSize();
            if (position > 3 && position <= (3 + priceSize)) {
                return 3;
            } else if (position == (4 + priceSize)) {
                return 1;
            }
        } else if (speaker.speaker_type == 2) {
            int priceSize = speaker.realAnchorPriceSize();
            if (position > 3 && position <= (3 + priceSize)) {
                return 3;
            } else if (position == (4 + priceSize)) {
                return 1;
            }
        }
        return 4;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0: {
                bindHeader((HeaderHolder) holder, position);
                break;
            }

            case 1: {
                bindTitle((TitleHolder) holder, position);
                break;
            }

            case 2: {
                bindIntro((IntroHolder) holder, position);
                break;
            }

            case 3: {
                bindPrice((PriceHolder) holder, position);
                break;
            }

            case 4: {
                bindItem((SampleAdapter.SampleHolder) holder, position);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0: {
                holder = new HeaderHolder(inflater.inflate(R.layout.virtualanchor_detail_header_layout,
                        parent, false), context);
                break;
            }

            case 1: {
                holder = new TitleHolder(inflater.inflate(R.layout.virtualanchor_detail_title_layout,
                        parent, false));
                break;
            }

            case 2: {
                holder = new IntroHolder(inflater.inflate(R.layout.virtualanchor_detail_intro_layout,
                        parent, false));
                break;
            }

            case 3: {
                holder = new PriceHolder(inflater.inflate(R.layout.virtualanchor_detail_price_layout,
                        parent, false));
                break;
            }

            case 4: {
                holder = new SampleAdapter.SampleHolder(inflater.inflate(R.layout.sample_item_layout,
                        parent, false), context);
                break;
            }

            // getItemViewType returns only 0 to 4, so this branch is a fallback that still yields
            // a valid holder.
            default: {
                holder = new TitleHolder(inflater.inflate(R.layout.virtualanchor_detail_title_layout,
                        parent, false));
            }
        }
        return holder;
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public MyGallery gallery;
        public TextView nameText;
        public TextView labelText;
        public TextView languageText;
        public TextView descText;
        public PlayButton playButton;

        public HeaderHolder(View itemView, Context context) {
            super(itemView);
            gallery = (MyGallery) itemView.findViewById(R.id.gallery);
            nameText = (TextView) itemView.findViewById(R.id.name);
            languageText = (TextView) itemView.findViewById(R.id.language);
            descText = (TextView) itemView.findViewById(R.id.desc);
            playButton = (PlayButton) itemView.findViewById(R.id.play);
            playButton.setContentSize(DensityUtils.dip2px(53, context));
            labelText = (TextView) itemView.findViewById(R.id.label);
        }
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView labelText;

        public TitleHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
            labelText = (TextView) itemView.findViewById(R.id.label);
        }
    }

    public static class IntroHolder extends RecyclerView.ViewHolder {
        public TextView introText;

        public IntroHolder(View itemView) {
            super(itemView);
            introText = (TextView) itemView.findViewById(R.id.intro);
        }
    }

    public static class PriceHolder extends RecyclerView.ViewHolder {
        public TextView priceText;
        public TextView descText;
        public TextView sourcePriceText;

        public PriceHolder(View itemView) {
            super(itemView);
            descText = (TextView) itemView.findViewById(R.id.number);
            priceText = (TextView) itemView.findViewById(R.id.price);
            sourcePriceText = (TextView) itemView.findViewById(R.id.source_amount);
            // setFlags replaces the paint's existing flags with strike-through and anti-aliasing,
            // marking the original price as crossed out.
            sourcePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }

    /**
     * Every call site in this adapter checks listener for null before calling.
     */
    public interface SpeakerWorkActionListener {
        void onSpeakerClick(Speaker speaker, int position);

        void onSpeakerPlayClick(Speaker speaker, int position);

        void onWorkClick(Works works, int position);

        void onWorkPlayClick(Works works, int position);

        void onWorkCategoryClick(Works works, Category category, int position);
    }

    /**
     * A pick switches speaker and sets the gallery selection directly; the delayed message later
     * moves the gallery adapter's highlight.
     */
    private class ItemClickListener implements SelectableListView.OnItemPickListener {

        @Override
        public void onItemPick(SelectableListView<?> parent, View view,
                               int position, long id) {
            selectSpeaker(position);
            if (gallery != null) {
                gallery.setSelection(position);
            }
        }
    }

    /**
     * Selection changes go through the same selectSpeaker path as picks; clearing the selection
     * does nothing.
     */
    private class ItemSelectedListener implements SelectableListView.OnItemClickListener {

        @Override
        public void onNothingSelected(SelectableListView<?> parent) {
        }

        @Override
        public void onItemSelected(SelectableListView<?> parent, View view,
                                   int position, long id) {
            selectSpeaker(position);
        }
    }

}
