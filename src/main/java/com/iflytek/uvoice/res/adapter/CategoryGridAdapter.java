/*
 * Fills a grid with category tiles, each showing an image and a name, and forwards tile taps to an
 * optional CategoryClickListener with the category and its position. Rows reuse recycled views
 * through a holder kept in the view tag. The category with id "1" gets a bundled fallback icon
 * when it has no image URL, while every other category loads its URL as given. A new list reaches
 * the grid through updateCategories, which rebinds the adapter.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Category;

import java.util.List;

public class CategoryGridAdapter extends BaseAdapter {

    private Context context;
    private List<Category> categories;
    private LayoutInflater inflater;
    private CategoryClickListener listener;

    public CategoryGridAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only a different list reference triggers a refresh, done by setting this adapter on the grid
     * again; passing the same list after changing its contents does nothing here.
     */
    public void updateCategories(List<Category> categories, GridView grid) {
        if (this.categories != categories) {
            this.categories = categories;
            grid.setAdapter(this);
        }
    }

    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubitemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_subitem_layout, null);
            holder = new SubitemHolder();
            holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (SubitemHolder) convertView.getTag();
        }
        final Category category = categories.get(position);
        // Category "1" falls back to the bundled drawable when img_url is empty; every other
        // category passes img_url to the loader unchecked.
        if ("1".equals(category.category_id)) {
            if (StringUtils.isNotEmpty(category.img_url)) {
                ImageLoader.loadImage(holder.iconView, category.img_url);
            } else {
                ImageLoader.loadImageRes(holder.iconView, R.drawable.category_more_nor);
            }
        } else {
            ImageLoader.loadImage(holder.iconView, category.img_url);
        }
        holder.nameText.setText(category.getCategory_name());
        // The click listener is set again on every bind because a recycled view would otherwise
        // report the row it showed before; listener is read at tap time, so setListener may be
        // called after rows are bound.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(category, position);
                }
            }
        });
        return convertView;
    }

    public interface CategoryClickListener {
        void onCategoryClick(Category category, int position);
    }

    private class SubitemHolder {
        public TextView nameText;
        public SimpleDraweeView iconView;
    }
}
