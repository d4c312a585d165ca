/*
 * Lists the user's audio works in a RecyclerView. Each row shows the name, the anchor and size,
 * the creation time and an action area that depends on the synthesis state. A failed work and an
 * unfinished work show a status text in outputButton and hide the output, share and download
 * areas. A successful work shows those three areas instead. In select mode, switched through
 * setSelectMode, a tap on the row or any area calls onDelete and a checkbox icon reflects
 * mSelectDelete. Otherwise, a row tap calls onItemClick and, for successful works only, the areas
 * call onOutput, onShare and onDownload.
 */
package com.iflytek.uvoice.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.DateUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.uvoice.UVoiceApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyWorksAdapter extends RecyclerView.Adapter {

    /**
     * Callbacks receive the work and the position captured when the row was bound.
     */
    public interface WorkActionListener {
        void onItemClick(UserWorks work, int position); //点击事件

        void onOutput(UserWorks work, int position);

        void onShare(UserWorks work);

        void onDownload(UserWorks work);

        void onDelete(UserWorks work, int position);
    }

    private ArrayList<UserWorks> works;
    /**
     * Several click paths check for null before calling it.
     */
    private WorkActionListener listener;
    /**
     * Changed only through setSelectMode, which redraws all rows.
     */
    private boolean selectMode;
    private LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());

    public MyWorksAdapter(ArrayList<UserWorks> works, WorkActionListener l) {
        this.works = works;
        this.listener = l;
    }
    /**
     * Labels a size as K or M with one decimal. For example, 2048 gives "2.0M", 1024 stays "1024K"
     * because the test is strictly greater, and 0 or a negative value gives an empty string.
     */
    private String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.0");
        String sizeText = "";
        if (size > 0) {
            if (size > 1024) {
                sizeText = df.format(size / 1024f) + "M";
            }
            else {
                sizeText = size + "K";
            }
        }
        return sizeText;
    }

    public WorksHolder createHolder(ViewGroup parent, int type) {
        // Inflated without a parent, so the root's layout params from the item XML are not
        // applied.
        View v = inflater.inflate(R.layout.myworks_item_layout, null);
        WorksHolder holder = new WorksHolder(v);
        return holder;
    }

    public void bindHolder(WorksHolder holder, final int position) {
        final UserWorks work = works.get(position);
        holder.nameText.setText(work.works_name);
        String anchorName = String.format("配音主播：%s", work.getAnchorName());
        String audioSize = formatSize(work.audio_size);
        // An empty size leaves only the anchor text, with no trailing " | " separator.
        if (StringUtils.isNotEmpty(audioSize)) {
            holder.anchorSizeText.setText(anchorName + " | " + audioSize);
        }
        else {
            holder.anchorSizeText.setText(anchorName);
        }
        holder.createTimeText.setText(DateUtils.format("yyyy-MM-dd HH:mm", work.create_at));
        // synthError is tested before synthSuccess, and any other state counts as in progress. For
        // example, percent 40 shows "已合成40%，待导出".
        if (work.synthError()) { //合成失败
            holder.outputButton.setVisibility(View.VISIBLE);
            // Resource 0 clears the button background, leaving plain 12sp status text.
            holder.outputButton.setBackgroundResource(0);
            holder.outputButton.setText("合成失败");
            holder.outputButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // INVISIBLE keeps the areas' space, so rows keep the same height in every state.
            holder.outputLayout.setVisibility(View.INVISIBLE);
            holder.shareLayout.setVisibility(View.INVISIBLE);
            holder.downloadLayout.setVisibility(View.INVISIBLE);
        }
        else if (work.synthSuccess()) { //合成成功
            holder.outputButton.setVisibility(View.GONE);
            holder.outputLayout.setVisibility(View.VISIBLE);
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.shareLayout.setVisibility(View.VISIBLE);
        }
        else {
            holder.outputButton.setVisibility(View.VISIBLE);
            holder.outputButton.setBackgroundResource(0);
            holder.outputButton.setText("已合成"+work.percent+"%，待导出");
            holder.outputButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.outputLayout.setVisibility(View.INVISIBLE);
            holder.shareLayout.setVisibility(View.INVISIBLE);
            holder.downloadLayout.setVisibility(View.INVISIBLE);
        }
        // Every clickable part of the row, including the item view, is routed to onDelete with
        // this work and position.
        if (selectMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDelete(work, position);
                    }
                }
            });
            // The adapter only reads mSelectDelete; changing the flag and rebinding are left to
            // the listener.
            if (work.mSelectDelete) {
                holder.deleteIcon.setImageResource(R.drawable.pay_platform_sel);
            }
            else {
                holder.deleteIcon.setImageResource(R.drawable.pay_platform_unsel);
            }
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDelete(work, position);
                }
            });
            holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDelete(work, position);
                }
            });
            holder.outputLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDelete(work, position);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDelete(work, position);
                    }
                }
            });
        }
        else {
            holder.deleteIcon.setVisibility(View.GONE);
            // Outside select mode, the row tap goes to onItemClick and the delete icon is removed
            // from layout.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(work, position);
                    }
                }
            });
            // Area listeners are bound only for successfully synthesized works, whose areas are
            // visible.
            if (work.synthSuccess()) {
                holder.outputLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onOutput(work, position);
                        }
                    }
                });
                holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onShare(work);
                        }
                    }
                });
                holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onDownload(work);
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces the list reference and redraws all rows; null is accepted and shows nothing.
     */
    public void setWorks(ArrayList<UserWorks> works) {
        this.works = works;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean isSelectMode) {
        // A full redraw happens only when the mode actually changes; repeated calls with the same
        // value do nothing.
        if (isSelectMode != selectMode) {
            selectMode = isSelectMode;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return works != null ? works.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates WorksHolder instances.
        bindHolder((WorksHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Looks up the row's child views once; the icon and text fields inside each area are found but
     * not used by bindHolder.
     */
    public class WorksHolder extends RecyclerView.ViewHolder {

        public TextView outputButton;
        public ImageView deleteIcon;
        public TextView nameText;
        public TextView anchorSizeText;
        public TextView createTimeText;

        public View outputLayout;
        public TextView outputText;
        public ImageView outputIcon;
        public View shareLayout;
        public ImageView shareIcon;
        public TextView shareText;
        public View downloadLayout;
        public ImageView downloadIcon;
        public TextView downloadText;

        public WorksHolder(View v) {
            super(v);
            outputButton = (TextView) v.findViewById(R.id.outputbtn);
            deleteIcon = (ImageView) v.findViewById(R.id.delete);
            nameText = (TextView) v.findViewById(R.id.name);
            anchorSizeText = (TextView) v.findViewById(R.id.anchor_size);
            createTimeText = (TextView) v.findViewById(R.id.createtime);
            outputLayout = v.findViewById(R.id.rl_output);
            shareLayout = v.findViewById(R.id.rl_share);
            downloadLayout = v.findViewById(R.id.rl_download);
            outputText = (TextView) v.findViewById(R.id.tv_output);
            outputIcon = (ImageView) v.findViewById(R.id.iv_outout);
            downloadText = (TextView) v.findViewById(R.id.tv_download);
            downloadIcon = (ImageView) v.findViewById(R.id.iv_download);
            shareText = (TextView) v.findViewById(R.id.tv_share);
            shareIcon = (ImageView) v.findViewById(R.id.iv_share);
        }
    }
}
