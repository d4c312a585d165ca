/*
 * Shows a work's text portions as rows in a vertical list, scrolls the list in step with playback
 * and highlights the portion being spoken. bindWorks hands the portions and speaker group to a
 * MultiAnchorPlayAdapter set on the list, so createView must run first. updateProgress then
 * scrolls by an estimated total text height, computed once and cached in textHeight, and picks the
 * highlighted row from the portions' audio_duration values. reset and stop scroll back to the top
 * and clear the highlight.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.The.voice.of.God.R;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.uvoice.res.adapter.MultiAnchorPlayAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * 多主播的文本视图
 * 
 */
public class MultiAnchorTextView extends WorksPlayerView {

	private XRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private MultiAnchorPlayAdapter adapter;
	/**
	 * Estimated height of all rows in pixels; it stays 0 until computeTextHeight finds a laid-out
	 * first row, so the estimate is retried on later scroll steps.
	 */
	private int textHeight;
	/**
	 * Counts progress calls so the list scrolls only on every tenth one; the highlight still
	 * updates on every call.
	 */
	private int refreshCounter;

	public MultiAnchorTextView(Context context) {
		super(context);
	}

	/**
	 * Estimates the full text height from the first row only: with a first row of 100 px and text
	 * lengths 50, 100 and 25, the result is 100 + 200 + 50 = 350. It returns 0 when there is no
	 * adapter, no rows or no attached child.
	 */
	private int computeTextHeight() {
		int itemHeight = 0;
		if (adapter != null && adapter.getItemCount() > 0) {
			View view = recyclerView.getChildAt(0);
			if (view != null) {
				view.measure(0, 0); // 测量第一项的高度
				Rect outRect = new Rect();
				view.getDrawingRect(outRect);
				itemHeight = outRect.bottom - outRect.top;
			}

			int textItemHeight = itemHeight;
			if (itemHeight > 0 && works.textPortionSize() > 0) {
				// 计算第一段文本的文字长度
				int firstLength = works.getTextPortion().get(0).textLength();
				int size = works.textPortionSize();
				for (int i = 1; i < size; i++) {
					// 根据每段文本的长度和第一段文本的长度百分比算出文本的整体高度
					int length = works.getTextPortion().get(i).textLength();
					// The float product is narrowed back to int on each step, so any fractional
					// pixels are dropped per portion.
					textItemHeight += ((float) length / firstLength)
							* itemHeight;
				}
			}
			itemHeight = textItemHeight;
		}

		return itemHeight;

	}

	@Override
	public View createView() {
		View root = LayoutInflater.from(context).inflate(
				R.layout.multianchor_text_layout, null);
		recyclerView = (XRecyclerView) root.findViewById(R.id.recyclerview);
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(layoutManager);
		return root;
	}

	@Override
	public void updateProgress(int position, int total) {
		if (total > 0) {
			refreshCounter++;
			if(refreshCounter >= 10) {
				refreshCounter = 0;
				// 计算滚屏位置，
				float progressRate = (float) position / total;
				if(textHeight <= 0) {
					textHeight = computeTextHeight();
				}
				// Shifts the first row up by 80% of the progress share of the height: at 30000 of
				// 60000 with a 1000 px height, the offset is -400.
				layoutManager.scrollToPositionWithOffset(0, -(int) (progressRate * textHeight * 0.8));
			}
			
			if(works.textPortionSize() > 0) {
				// 根据当前时间高亮当前文本段
				int index = 0;
				int size = works.textPortionSize();
				// Each portion covers the range from the previous portion's audio_duration to its
				// own, with both ends inclusive. With values 3000 and 7000, position 5000 selects
				// index 1 and 3000 selects index 0. When no range matches, index 0 stays selected.
				for (int i = 0; i < size; i++) {
					long starttime = 0;
					if (i != 0) {
						starttime = works.getTextPortion().get(i - 1).audio_duration;
					}
					long finishtime = works.getTextPortion().get(i).audio_duration;
					if (position >= starttime && position <= finishtime) {
						index = i;
						break;
					}
				}
				// The adapter exists here because bindWorks creates it whenever the bound works
				// has portions.
				adapter.setSelectedPosition(index);
			}
		}
	}

	@Override
	public void bindWorks(BaseWorks works) {
		this.works = works;
		if (this.works != null && this.works.textPortionSize() > 0) {
			if (adapter == null) {
				adapter = new MultiAnchorPlayAdapter(context,
						this.works.getTextPortion(),
						this.works.getSpeaker_group());
				recyclerView.setAdapter(adapter);
			} else {
				adapter.setData(this.works.getTextPortion(),
						this.works.getSpeaker_group());
			}
		}
	}

	@Override
	public void start() {
		return;
	}

	@Override
	public void reset() {
		layoutManager.scrollToPositionWithOffset(0, 0);
		if (adapter != null) {
			// -1 selects no row.
			adapter.setSelectedPosition(-1);
		}
	}

	@Override
	public void stop() {
		layoutManager.scrollToPositionWithOffset(0, 0);
		if (adapter != null) {
			adapter.setSelectedPosition(-1);
		}
	}
}
