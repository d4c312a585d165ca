/*
 * Backs a one-column list of text templates and keeps each row's selection and expansion state in
 * flags on the TextTemplate objects of the list it was given. Tapping a row or its arrow runs
 * toggleOpen, and tapping the select label runs selectTemplate. Each of these rewrites the flags
 * across the whole list and then redraws every row, so after any tap at most one template is open
 * and at most one is selected. Selection changes go out through OnTemplateSelectedListener.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.domain.bean.TextTemplate;

import java.util.ArrayList;
import java.util.List;

public class TextSampleAdapter extends RecyclerView.Adapter {

	private Context 							context;
	/**
	 * The list is held by reference, not copied. Flags set here are seen by any other holder of
	 * the same list, and setTemplates replaces the whole list.
	 */
	private List<TextTemplate>					templates;
	private OnTemplateSelectedListener 			listener;
	
	public TextSampleAdapter(Context context, List<TextTemplate> templates, OnTemplateSelectedListener listener) {
		this.context = context;
		this.templates = templates;
		this.listener = listener;
	}
	
	/**
	 * Walks the whole list. Tapping the selected item deselects it and reports (null, -1). Tapping
	 * any other item selects it, reports it with its position and clears every other item. For
	 * example, with item 1 selected, selectTemplate(3) clears 1, sets 3 and reports (item 3, 3).
	 */
	private void selectTemplate(int position) {
		TextTemplate temp = null;
		int count = getItemCount();
		for(int k = 0; k < count; k++) {
			temp = templates.get(k);
			if(k == position) {
				if(temp.isSelect) {
					temp.isSelect = false;
					if(listener != null) {
						listener.onTemplateSelected(null, -1);
					}
				} else {
					temp.isSelect = true;
					if(listener != null) {
						listener.onTemplateSelected(temp, position);
					}
				}
			} else {
				if(temp.isSelect) {
					temp.isSelect = false;
				}
			}
		}
		// A full refresh is needed because rows other than position may have changed.
		notifyDataSetChanged();
	}
	
	/**
	 * Uses the same single-choice pattern as selectTemplate, but for isOpen and with no listener
	 * call. Tapping the open row collapses it, and tapping another row opens it and collapses the
	 * rest.
	 */
	private void toggleOpen(int position) {
		TextTemplate temp = null;
		int count = getItemCount();
		for(int k = 0; k < count; k++) {
			temp = templates.get(k);
			if(k == position) {
				if(temp.isOpen) {
					temp.isOpen = false;
				} else {
					temp.isOpen = true;
				}
			} else {
				if(temp.isOpen) {
					temp.isOpen = false;
				}
			}
		}
		notifyDataSetChanged();
	}
	
	public TextSampleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(context, R.layout.item_textsample_layout, null);
        TextSampleViewHolder holder = new TextSampleViewHolder(v);
        return holder;
    }

	public void bindViewHolder(TextSampleViewHolder holder, final int position) {
		if(holder != null) {
			TextTemplate template = templates.get(position);
			if(template != null) {
				holder.titleView.setText(template.name);
				holder.contentView.setText(template.text);
				// The selected row gets the selected label and the textsample_sel background, and
				// other rows get the plain label and white.
				if(template.isSelect) {
					holder.selectView.setText("已选择");
					holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.textsample_sel));
				} else {
					holder.selectView.setText("选择");
					holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
				}
				
				// Collapsed rows show the content on a single line with the open icon, and
				// expanded rows show every line with the close icon.
				if(template.isOpen) {
					holder.contentView.setSingleLine(false);
					holder.openView.setImageResource(R.drawable.textsample_close);
				} else {
					holder.contentView.setSingleLine(true);
					holder.openView.setImageResource(R.drawable.textsample_open);
				}
				
				// The whole row and the arrow both toggle expansion, and only the select label
				// changes the selection.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						toggleOpen(position);
					}
				});
				holder.openView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						toggleOpen(position);
					}
				});
				holder.selectView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						selectTemplate(position);
					}
				});
			}
		}
	}
	
	public void setTemplates(ArrayList<TextTemplate> templates) {
		this.templates = templates;
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		// A null list counts as empty, so the loops in selectTemplate and toggleOpen do nothing.
		return templates != null ? templates.size() : 0;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((TextSampleViewHolder)holder, position);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}
	
	public class TextSampleViewHolder extends RecyclerView.ViewHolder {
		private TextView						selectView;
		private TextView						titleView;
		private TextView						contentView;
		private ImageView						openView;
		
		public TextSampleViewHolder(View itemView) {
            super(itemView);
            selectView = (TextView)itemView.findViewById(R.id.tv_select);
            titleView = (TextView)itemView.findViewById(R.id.tv_title);
            contentView = (TextView)itemView.findViewById(R.id.tv_content);
            openView = (ImageView)itemView.findViewById(R.id.iv_openclose);
        }
	}
	
	/**
	 * A null template with position -1 means the current selection was just cleared.
	 */
	public static interface OnTemplateSelectedListener {
		public void onTemplateSelected(TextTemplate template, int position);
	}
}
