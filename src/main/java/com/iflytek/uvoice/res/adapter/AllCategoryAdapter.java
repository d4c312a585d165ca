/*
 * Shows one RecyclerView row per category group, each row holding a title and a GridView of that
 * group's categories. The constructor and updateCategories copy the map's keys into categoryNames,
 * which fixes both the row count and the row order; binding then looks each name back up in the
 * map. Each bind sizes the grid to its row count, builds a CategoryGridAdapter for the group, and
 * routes taps from the grid to the single OnCategoryClickListener together with the tapped item's
 * index within its own group.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.domain.bean.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 全部分类 适配器
 */
public class AllCategoryAdapter extends RecyclerView.Adapter {


    private AllCategoryAdapter.OnCategoryClickListener listener;
    private Context context;
    /**
     * Group name to its categories. It is replaced as a whole by updateCategories and is never
     * edited in place here.
     */
    private Map<String,List<Category>> categoryMap = new HashMap<>();
    /**
     * Keys of categoryMap in the map's own iteration order. Entry n is the title of adapter
     * position n, so this list must be rebuilt whenever categoryMap is replaced.
     */
    private List<String> categoryNames = new ArrayList<String>();

    public AllCategoryAdapter(Context context, Map<String,List<Category>> categories,OnCategoryClickListener listener) {
        this.context = context;
        this.categoryMap = categories;
        this.listener = listener;
        updateCategoryNames();
    }

    /**
     * Clears first so that a second call does not append the new names after the old ones.
     */
    private void updateCategoryNames(){
        categoryNames.clear();
        Set<String> set = categoryMap.keySet();
        for (String str : set) {
            categoryNames.add(str);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public AllCategoryViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        return new AllCategoryViewHolder(View.inflate(context, R.layout.item_allcategory_layout, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((AllCategoryViewHolder) holder,position);
    }

    public void bindItemViewHolder(AllCategoryViewHolder holder, final int position){
        if(holder == null){
            return;
        }
        String catName = categoryNames.get(position);
        holder.titleView.setText(catName);
        final List<Category> categories = categoryMap.get(catName);
        // Grid rows needed at four categories per row. For example, 9 categories give ceil(9/4) =
        // 3; an empty list gives 0, which the next line raises to 1 so the grid keeps a minimum
        // height.
        int catCount = (int) Math.ceil(categories.size() / (double)4);
        catCount = catCount < 1 ? 1 : catCount;
        ViewGroup.LayoutParams params = holder.gridView.getLayoutParams();
        // Height in dp before conversion to pixels: 3 rows give 3*20 + 2*26 + 19 = 131, and a
        // single row gives 20 + 0 + 19 = 39.
        int height = catCount * 20 + (catCount - 1) * 26 + 19;
        params.height = DensityUtils.dip2px(height,context);
        params.width = ScreenUtils.getScreenWidth(context);
        CategoryGridAdapter adapter = new CategoryGridAdapter(context,categories);
        adapter.setListener(new CategoryGridAdapter.CategoryClickListener() {
            @Override
            public void onCategoryClick(Category category, int position) {
                listener.onCategoryClick(category, position);
            }
        });
        holder.gridView.setAdapter(adapter);
        // Taps on a grid item report the category at that grid index, which is independent of the
        // row's adapter position.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener != null){
                    listener.onCategoryClick(categories.get(position),position);
                }
            }
        });
        // Only the last row hides its divider. Every other row sets it visible again explicitly,
        // because recycled holders may still carry the hidden state.
        if(position == getItemCount() - 1){
            holder.dividerView.setVisibility(View.GONE);
        }else{
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty input is ignored, and the current rows stay as they are.
     */
    public void updateCategories(Map<String, List<Category>> datas){
        if(datas == null || datas.isEmpty()){
            return;
        }
        this.categoryMap = datas;
        updateCategoryNames();
        notifyDataSetChanged();
    }


    public interface OnCategoryClickListener{
        void onCategoryClick(Category category, int pos);
    }

    public class AllCategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final GridView gridView;
        private final View dividerView;

        public AllCategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_progname);
            gridView = (GridView) itemView.findViewById(R.id.gridview);
            dividerView = itemView.findViewById(R.id.view_devider);
        }

    }

    @Override
    public int getItemCount() {
        return categoryNames != null ? categoryNames.size() : 0;
    }

}
