package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 控件库的ViewPager，布局中以 com.iflytek.controlview.ViewPager 引用
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor is needed for inflation from layout XML.
     */
    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
