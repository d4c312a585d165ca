/*
 * Shows a list of Category items as single text rows, each inflated from a layout and labeled with
 * the category name. Row views are recycled through a holder kept in the view tag, so findViewById
 * runs only when a new row is inflated.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.domain.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this empty list with the one passed in, which may be null; getCount
     * treats null as zero rows.
     */
    private List<Category> categories = new ArrayList<>();

    public CategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // attached; otherwise the holder saved in the tag is reused.
        CategoryHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_category_layout, null);
            holder = new CategoryHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }
        Category category = categories.get(position);
        holder.nameText.setText(category.category_name);
        return convertView;
    }

    public class CategoryHolder {
        public TextView nameText;
    }
}
