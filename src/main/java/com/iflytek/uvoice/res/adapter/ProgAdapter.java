/*
 * Lists Prog entries as centered single-line TextViews built in code rather than inflated from a
 * layout. The entry at selectedIndex gets white text and the selected background, and every other
 * entry gets gray text and the normal background.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.domain.bean.Prog;

import java.util.List;

public class ProgAdapter extends BaseAdapter {

    private List<Prog> progs;
    /**
     * Set only in the constructor, so the highlighted row changes only by building a new adapter.
     */
    private int selectedIndex = 0;
    private Context context;
    private int verticalPadding, horizontalPadding;

    public ProgAdapter(Context context, List<Prog> progs, int selectedIndex) {
        this.context = context;
        this.progs = progs;
        this.selectedIndex = selectedIndex;
        // Both paddings are converted from 6 and 10 dp to pixels once here, so getView reuses them
        // for every new row.
        verticalPadding = DensityUtils.dip2px(6, this.context);
        horizontalPadding = DensityUtils.dip2px(10, this.context);
    }

    @Override
    public int getCount() {
        return progs != null ? progs.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // A recycled view is cast to TextView, which holds because this adapter creates no other
        // view type.
        if (convertView == null) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setSingleLine();
            view = textView;
        } else {
            view = convertView;
        }
        ((TextView) view).setText(progs.get(position).getProg_name());
        // Color and background are set in both branches because a recycled view may still carry
        // the selected style of another row.
        if (selectedIndex == position) {
            ((TextView) view).setTextColor(context.getResources().getColor(R.color.white));
            view.setBackgroundResource(R.drawable.progsel_wind_text_sel);
        } else {
            ((TextView) view).setTextColor(context.getResources().getColor(R.color.sgray));
            view.setBackgroundResource(R.drawable.progsel_wind_text_nor);
        }
        return view;
    }
}
