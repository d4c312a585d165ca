package com.iflytek.controlview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 由Adapter提供子项、可选中一项的列表控件基类
 */
public abstract class SelectableListView<T extends Adapter> extends ViewGroup {

    /** 点选某一项 */
    public interface OnItemPickListener {
        void onItemPick(SelectableListView<?> parent, View view, int position, long id);
    }

    /** 选中项变化 */
    public interface OnItemClickListener {
        void onItemSelected(SelectableListView<?> parent, View view, int position, long id);

        void onNothingSelected(SelectableListView<?> parent);
    }

    /** 滑动停止 */
    public interface OnScrollFinishedListener {
        void onScrollFinished(int position);
    }

    protected T adapter;

    protected int selectedPosition = -1;

    /**
     * Last position sent to onItemSelected, or -1. setSelection skips a repeat of it.
     */
    private int reportedPosition = -1;

    private OnItemPickListener itemPickListener;

    private OnItemClickListener itemSelectedListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public SelectableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the observer to the new adapter and selects 0 when it has items. The listener hears
     * nothing until setSelection.
     */
    public void setAdapter(T adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        selectedPosition = -1;
        reportedPosition = -1;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            if (adapter.getCount() > 0) {
                selectedPosition = 0;
            }
        }
        onDataChanged();
    }

    public void setOnItemClickListener(OnItemPickListener listener) {
        itemPickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemClickListener listener) {
        itemSelectedListener = listener;
    }

    /**
     * Out-of-range positions are ignored, and so is the position last reported. A repeated call
     * therefore does not notify the listener again.
     */
    public void setSelection(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount() || position == reportedPosition) {
            return;
        }
        selectedPosition = position;
        reportedPosition = position;
        requestLayout();
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(this, viewAt(position), position, adapter.getItemId(position));
        }
    }

    /**
     * Returns whether a pick listener took the event. position must lie within the adapter's
     * range.
     */
    protected boolean performItemPick(View view, int position) {
        if (itemPickListener == null) {
            return false;
        }
        itemPickListener.onItemPick(this, view, position, adapter.getItemId(position));
        return true;
    }

    /**
     * When the list shrinks, the selection is clamped to the last item. An emptied list leaves -1
     * and fires onNothingSelected. reportedPosition is cleared so the clamped position can be
     * reported.
     */
    protected void onDataChanged() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (reportedPosition >= count) {
            reportedPosition = -1;
        }
        if (selectedPosition >= count) {
            selectedPosition = count - 1;
            if (count == 0 && itemSelectedListener != null) {
                itemSelectedListener.onNothingSelected(this);
            }
        }
        requestLayout();
    }

    /**
     * View showing the given adapter position, or null.
     */
    protected abstract View viewAt(int position);
}
