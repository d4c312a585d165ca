/*
 * A drop-down popup that shows a grid of Prog items through ProgAdapter with one item preselected.
 * It reports the picked position and the dismissal to a ProgSelectListener. After the first
 * dismissal the popup reference is cleared, so showAt does nothing afterwards.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.The.voice.of.God.R;
import com.iflytek.domain.bean.Prog;
import com.iflytek.uvoice.res.adapter.ProgAdapter;

import java.util.List;

public class ProgSelectPopup implements AdapterView.OnItemClickListener {

    private Context context;
    private GridView gridView;
    private ProgSelectListener listener;
    private ProgAdapter adapter;
    private PopupWindow popup;

    public ProgSelectPopup(Context context, List<Prog> progList, int selIndex, ProgSelectListener listener) {
        this.context = context;
        this.listener = listener;

        View root = LayoutInflater.from(context).inflate(R.layout.progselect_popupwindow, null);

        gridView = (GridView) root.findViewById(R.id.gridview);
        popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, together with outside-touchable and focusable, lets a touch
        // outside the popup or the back key close it.
        popup.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.transparent_background));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        adapter = new ProgAdapter(this.context, progList, selIndex);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (ProgSelectPopup.this.listener != null) {
                    ProgSelectPopup.this.listener.onDismissed();
                }
            }
        });
        popup.setAnimationStyle(R.style.prog_sel_wind_anim);
    }

    public void dismiss() {
        // Clearing popup makes repeated dismiss calls harmless and disables any later showAt
        // calls.
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    public void showAt(View anchor) {
        if (popup != null) {
            // From Android N on, the height is set to the space below the anchor: a 1920-pixel
            // screen with the anchor's bottom at 300 gives 1620.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
                int height = screenHeight - rect.bottom;
                popup.setHeight(height);
            }
            popup.showAsDropDown(anchor);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing first also triggers onDismissed through the dismiss listener, before
        // onProgramSelected receives the grid position.
        dismiss();
        if (listener != null) {
            listener.onProgramSelected(position);
        }
    }

    public interface ProgSelectListener {
        void onProgramSelected(int position);

        void onDismissed();
    }
}
