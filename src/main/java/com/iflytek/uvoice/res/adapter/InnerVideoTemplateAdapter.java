/*
 * Lists video templates as cards with a 16:9 thumbnail, name, usage count, current price,
 * struck-through original price, duration, category and labels. Each card's width is derived from
 * the screen width. Labels fill the label slots already in the card layout and get backgrounds
 * from one GradientBackgroundFactory created in the constructor. Card taps, plus a one-time notice
 * after the first card is laid out, go to an optional OnTemplateClickListener.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.helper.GradientBackgroundFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频模板
 */
public class  InnerVideoTemplateAdapter extends RecyclerView.Adapter{

    private OnTemplateClickListener listener;
    private Context context;
    private List<VideoTemplate> templates;

    /**
     * Becomes true after the first card's layout callback has fired. It stops later binds of
     * position 0 from registering that callback again.
     */
    private boolean firstLayoutDone;

    /**
     * Shared by all rows and built once from the context.
     */
    private GradientBackgroundFactory labelBackgroundHelper;
    public InnerVideoTemplateAdapter(Context context, List<VideoTemplate> templates) {
        this.context = context;
        this.templates = templates;
        labelBackgroundHelper = new GradientBackgroundFactory(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public InnerVideoTemplateViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new InnerVideoTemplateViewHolder(View.inflate(context, R.layout.item_videotemplate_layout, null));
    }
    
    public List<VideoTemplate> getTemplates(){return templates;}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((InnerVideoTemplateViewHolder) holder,position);
    }
    
    public void bindItemViewHolder(InnerVideoTemplateViewHolder holder,final int position){
        if(holder == null){
            return;
        }
        // Sizing runs before the null check, so a null entry still keeps the card size.
        adjustItemSize(holder);
        //image load
        final VideoTemplate template = templates.get(position);
        if(template == null){
            return;
        }
        ImageLoader.loadImage(holder.thumbView, template.thumb_url);

        holder.nameView.setText(template.name);
        // The text is formatUsedTimes' output followed by the suffix "次制作".
        holder.countView.setText(String.format("%s次制作", template.formatUsedTimes()));
        holder.realPriceView.setText(template.price_desc);
        // The original price is shown only when a current price exists and differs from it.
        // Otherwise the field is cleared, so a recycled card does not keep another template's
        // price.
        if(StringUtils.isNotEmpty(template.price_desc) && !template.price_desc.equals(template.price_desc_prediscount)){
            holder.sourcePriceView.setText(template.price_desc_prediscount);
        }else {
            holder.sourcePriceView.setText("");
        }
        holder.durationView.setText(template.getDurationStr());
        // A non-empty category is wrapped in 【】 brackets; otherwise the field is cleared for the
        // same recycling reason.
        if(StringUtils.isNotEmpty(template.category_name)){
            holder.categoryView.setText("【"+template.category_name+"】");
        }else{
            holder.categoryView.setText("");
        }
        //监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onTemplateClick(template,position);
                }
            }
        });

        // Registers only for position 0 before the first layout. This callback removes itself
        // before notifying the listener.
        if(position == 0 && !firstLayoutDone){
            holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    firstLayoutDone = true;
                    if(Build.VERSION.SDK_INT>= 16){
                        holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }else {
                        holder.itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    if(listener != null){
                        listener.onFirstLayout(holder.itemView);
                    }
                }
            });
        }

        // With no labels, the whole label row is hidden and bindLabels is skipped.
        if(template.labelSize() > 0){
            holder.labelLayout.setVisibility(View.VISIBLE);
            bindLabels(template.labels,holder.labelLayout);
        }else{
            holder.labelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The card width is 12/25 of the screen width minus 36 dp, and the thumbnail height is 9/16 of
     * that width. For example, on 1080 px with 36 dp equal to 108 px, the card is 972*12/25 = 466
     * px wide and the thumbnail 466*9/16 = 262 px tall.
     */
    private void adjustItemSize(InnerVideoTemplateViewHolder holder) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int width = screenWidth - DensityUtils.dip2px(36.0F,context);
        int oneItemWidth = width * 12 / 25;
        ViewGroup.LayoutParams params1 = holder.container.getLayoutParams();
        params1.width = oneItemWidth;
        ViewGroup.LayoutParams params2 = holder.thumbLayout.getLayoutParams();
        params2.height = oneItemWidth * 9 / 16;
    }

    /**
     * Reuses the child views already in the label layout instead of adding new ones. Every child
     * is hidden first, then the first labels.size() children are filled in. Every child must be a
     * TextView. Labels beyond the child count are dropped: 5 labels with 3 slots show only the
     * first 3.
     */
    private void bindLabels(ArrayList<Label> labels,LinearLayout labelLayout){
        if(labels == null || labels.isEmpty()){
            return;
        }
        List<TextView> labelViews = new ArrayList<TextView>();
        for(int index = 0;index < labelLayout.getChildCount();index++){
            View temp = labelLayout.getChildAt(index);
            TextView tv = (TextView) temp;
            tv.setVisibility(View.GONE);
            labelViews.add(tv);
        }

        int realLabelSize = labels.size();
        for(int index = 0;index < realLabelSize;index++){
            if(index >= labelViews.size()){
                break;
            }
            Label label = labels.get(index);
            labelViews.get(index).setVisibility(View.VISIBLE);
            labelViews.get(index).setText(label.text);

            // setBackground requires API 16; older versions get the factory's default colour as a
            // flat background instead of a gradient.
            if(Build.VERSION.SDK_INT>=16){
                labelViews.get(index).setBackground(labelBackgroundHelper.createBackground(label.rgb));
            } else {
                labelViews.get(index).setBackgroundColor(Color.parseColor(labelBackgroundHelper.getDefaultColor()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return templates != null ? templates.size() : 0;
    }

    public interface OnTemplateClickListener {
        void onTemplateClick(VideoTemplate template, int pos);
        void onFirstLayout(View view);
    }

    public void setOnTemplateClickListener(OnTemplateClickListener listener){
        this.listener = listener;
    }

    public class InnerVideoTemplateViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView thumbView;
        private TextView nameView;
        private TextView realPriceView;
        private TextView sourcePriceView;
        private TextView countView;
        private TextView durationView;
        private LinearLayout labelLayout;
        private TextView categoryView;
        private final RelativeLayout container;
        private final RelativeLayout thumbLayout;
        public InnerVideoTemplateViewHolder(View v) {
            super(v);
            thumbView = (SimpleDraweeView) v.findViewById(R.id.sdv_img);
            nameView = (TextView) v.findViewById(R.id.tv_name);
            realPriceView = (TextView) v.findViewById(R.id.real_amount);
            sourcePriceView = (TextView) v.findViewById(R.id.source_amount);
            // Draws the original price with strike-through and anti-aliasing; this flag stays on
            // the recycled view.
            sourcePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            countView = (TextView) v.findViewById(R.id.tv_count);
            durationView = (TextView) v.findViewById(R.id.duration);
            labelLayout = (LinearLayout) v.findViewById(R.id.ll_label);
            categoryView = (TextView) v.findViewById(R.id.category);
            container = (RelativeLayout) v.findViewById(R.id.rl_container);
            thumbLayout = (RelativeLayout) v.findViewById(R.id.sdv_img_layout);
        }
    }
}
