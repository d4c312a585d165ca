/*
 * Shows the user's video works in a RecyclerView and routes taps on each row to an
 * OnWorkActionListener. Binding reads a work's synthesis state to enable or grey out the share and
 * output buttons and to show a loading overlay with a status text. editMode, toggled by
 * setEditMode, switches the rows into selection: a check icon appears, and a tap on the row or on
 * either button calls onSelect instead of onItemClick, onShare or onOutput. Click listeners are
 * recreated on every bind, so a recycled holder always acts on the work and the mode it currently
 * shows.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DateUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.LoadingView;
import com.iflytek.domain.bean.VideoWorks;

import java.util.ArrayList;
import java.util.List;

public class VideoWorksAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference. setWorks swaps it and may set it to null.
     */
    private List<VideoWorks> works;

    private Context context;

    private OnWorkActionListener listener;

    /**
     * false by default, so rows start in normal mode with the selection icon hidden.
     */
    private boolean editMode;


    public VideoWorksAdapter(Context context, List<VideoWorks> works, OnWorkActionListener listener) {
        this.context = context;
        this.works = works;
        this.listener = listener;
    }

    /**
     * Caches the row's views, found once in the constructor, for reuse each time the holder is
     * rebound.
     */
    public class VideoWorksViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView thumbView;

        private final View loadingLayout;

        private final TextView statusView;

        private final LoadingView loadingView;

        private final TextView nameView;

        private final TextView dateView;

        private final ImageView selectIcon;

        public View outputLayout;

        public View shareLayout;

        public TextView outputView;

        public TextView shareView;


        public VideoWorksViewHolder(View view) {
            super(view);
            // thumbView and loadingLayout are looked up on view and the rest on itemView. Both
            // name the same row root passed to super.
            thumbView=(SimpleDraweeView)view.findViewById(R.id.sdv_img);
            loadingLayout = view.findViewById(R.id.rl_loading);
            statusView = (TextView) itemView.findViewById(R.id.tv_statu);
            loadingView = (LoadingView) itemView.findViewById(R.id.loadingview);

            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);

            selectIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
            outputLayout = itemView.findViewById(R.id.rl_output);
            shareLayout = itemView.findViewById(R.id.rl_share);
            outputView = (TextView) itemView.findViewById(R.id.tv_output);
            shareView = (TextView) itemView.findViewById(R.id.tv_share);
        }
    }

    public VideoWorksViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_videoworks_layout, null);
        VideoWorksViewHolder viewHolder = new VideoWorksViewHolder(view);
        return viewHolder;
    }

    public void bindViewHolder(VideoWorksViewHolder holder, int position) {
        if(holder != null) {
            // The work is final so the click listeners created below can capture it.
            final VideoWorks work = works.get(position);
            if (work != null) {
                holder.nameView.setText(work.name);
                holder.dateView.setText(DateUtils.format("yyyy-MM-dd HH:mm", work.created_at));
                // Thumbnail loading is handed to ImageLoader with the work's thumb_url.
                ImageLoader.display(holder.thumbView,work.thumb_url);

                // A finished work enables both buttons in the client color and hides the overlay.
                // Any other state disables them and greys their text, then picks the overlay
                // content from the specific state.
                if (work.isSynthSuccess()) {
                    holder.shareLayout.setEnabled(true);
                    holder.outputLayout.setEnabled(true);
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.client_color));
                    holder.outputView.setTextColor(context.getResources().getColor(R.color.client_color));
                    holder.loadingLayout.setVisibility(View.GONE);
                } else {
                    holder.shareLayout.setEnabled(false);
                    holder.outputLayout.setEnabled(false);
                    holder.shareView.setTextColor(context.getResources().getColor(R.color.works_unable_color));
                    holder.outputView.setTextColor(context.getResources().getColor(R.color.works_unable_color));

                    if (work.isSynthError()) {
                        // A failed synthesis shows the overlay with its text but no spinner.
                        holder.loadingLayout.setVisibility(View.VISIBLE);
                        holder.loadingView.setVisibility(View.GONE);
                        holder.statusView.setText("合成失败");
                    } else if (work.isSynthNoStart()) {
                        // Not started and in progress both show the spinner. They differ only in
                        // the status text.
                        holder.loadingLayout.setVisibility(View.VISIBLE);
                        holder.loadingView.setVisibility(View.VISIBLE);
                        holder.statusView.setText("未开始合成");
                    } else if (work.isSynthing()) {
                        holder.loadingLayout.setVisibility(View.VISIBLE);
                        holder.loadingView.setVisibility(View.VISIBLE);
                        holder.statusView.setText(context.getResources().getString(R.string.video_work_syning));
                    }
                }

                // In edit mode the icon follows mSelectDelete, showing the selected or unselected
                // image, and all three click targets report onSelect with this work.
                if (editMode) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    if (work.mSelectDelete) {
                        holder.selectIcon.setImageResource(R.drawable.pay_platform_sel);
                    } else {
                        holder.selectIcon.setImageResource(R.drawable.pay_platform_unsel);
                    }
                    holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onSelect(work);
                        }
                    });
                    holder.outputLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onSelect(work);
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            if(listener!=null) {
                                listener.onSelect(work);
                            }
                        }
                    });
                } else {
                    // Normal mode hides the selection icon and gives each target its own callback,
                    // each guarded against a null listener.
                    holder.selectIcon.setVisibility(View.GONE);
                    holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onShare(work);
                            }
                        }
                    });
                    holder.outputLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onOutput(work);
                            }
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            if(listener!=null) {
                                listener.onItemClick(work);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Refreshes every row after swapping the list. This setter takes an ArrayList, while the
     * constructor accepts any List.
     */
    public void setWorks(ArrayList<VideoWorks> works) {
        this.works = works;
        notifyDataSetChanged();
    }

    /**
     * Only a real change of mode triggers a full rebind, which both toggles the icons and rewires
     * every click listener.
     */
    public void setEditMode(boolean editable) {
        if (editable != editMode) {
            editMode = editable;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give zero rows.
        return works == null || works.isEmpty() ? 0 : works.size();
    }

    /**
     * Callbacks for row actions, each receiving the work bound to the tapped row. onItemClick is
     * for a tap on the row in normal mode, onShare and onOutput are for the two buttons, and
     * onSelect is for any tap while editMode is on.
     */
    public interface OnWorkActionListener {
        public void onItemClick(VideoWorks work);

        public void onSelect(VideoWorks work);

        public void onOutput(VideoWorks work);

        public void onShare(VideoWorks work);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        // The cast holds because createItemHolder builds only VideoWorksViewHolder instances.
        bindViewHolder((VideoWorksViewHolder) viewholder, i);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }
}
