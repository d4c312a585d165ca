/*
 * Two-button confirmation dialog that inflates a layout, fills in the title and message, hides
 * either one when it is empty, and reports which button closed it through a listener. Both
 * constructors set up the window and the centered flag before calling initViews, which reads that
 * flag. A click on either button dismisses the dialog first and then calls the matching listener
 * method. showSingleButton and setTitleGravity act on views that initViews has already looked up.
 */
package com.iflytek.controlview.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.controlview.ResourceIds;

/**
 * 确定提示对话框
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    protected TextView okButton;

    protected TextView cancelButton;

    private TextView titleView, contentView;

    protected Context context;

    /**
     * Optional: when no listener is set, a click only dismisses the dialog.
     */
    protected ConfirmListener listener;

    private int okTextColor;

    private View separatorLine;

    public interface ConfirmListener {
        public void onConfirm();

        public void onCancel();
    }

    /**
     * initViews reads this to decide the title gravity, so it must be assigned before initViews is
     * called.
     */
    private boolean centered = false;

    public ConfirmDialog(Context context, String title, CharSequence content, String ok,
            String cancel, boolean titleCentered, boolean contentCentered) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A color drawable with value 0 is fully transparent, so only the inflated layout's own
        // background shows.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.context = context;
        this.centered = titleCentered;
        initViews(title, content, ok, cancel, contentCentered);
    }

    public ConfirmDialog(Context context, String title, CharSequence content, boolean contentCenterd) {
        // Passes the single flag as both the title and content centering, and passes null button
        // texts so the layout's default labels stay.
        this(context, title, content, null, null, contentCenterd, contentCenterd);
    }

    public ConfirmDialog(Context context, String title, String content, String ok, String cancel,
            boolean centered) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.context = context;
        this.centered = centered;
        initViews(title, content, ok, cancel, centered);
    }

    @SuppressLint("InflateParams")
    private void initViews(String title, CharSequence content, String ok, String cancel, boolean contentCentered) {
        // Tapping outside the dialog closes it without calling either listener method.
        setCanceledOnTouchOutside(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(ResourceIds.Layout.ask_dlg, null);
        titleView = (TextView) rootView.findViewById(ResourceIds.Id.title);
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the title view
        // entirely.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        separatorLine = rootView.findViewById(ResourceIds.Id.ver_sep_line);

        contentView = (TextView) rootView.findViewById(ResourceIds.Id.content);
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
        }

        if (contentCentered) {
            if (!centered) {
                titleView.setGravity(Gravity.CENTER);
            }
        } else {
            if (!centered) {
                titleView.setGravity(Gravity.CENTER);
            }
            contentView.setGravity(Gravity.CENTER);
        }

        okButton = (TextView) rootView.findViewById(ResourceIds.Id.dlg_ok);
        if (okTextColor > 0) {
            okButton.setTextColor(okTextColor);
        }
        // A null or empty label keeps the text defined in the layout.
        if (!TextUtils.isEmpty(ok)) {
            okButton.setText(ok);
        }
        okButton.setOnClickListener(this);
        cancelButton = (TextView) rootView.findViewById(ResourceIds.Id.dlg_cancel);
        if (!TextUtils.isEmpty(cancel)) {
            cancelButton.setText(cancel);
        }
        cancelButton.setOnClickListener(this);
        // Both buttons are wired to this dialog itself, and onClick tells them apart by identity.
        setContentView(rootView);
    }

    public void showSingleButton() {
        // Hides the cancel button and its divider, and gives the OK button a background drawable
        // in their place.
        cancelButton.setVisibility(View.GONE);
        separatorLine.setVisibility(View.GONE);
        okButton.setBackgroundResource(ResourceIds.Drawable2.dialog_bottom_bg);
    }

    public void setTitleGravity(int gravity) {
        if (titleView != null) {
            titleView.setGravity(gravity);
        }
    }

    public void setListener(ConfirmListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        // A click from any other view does nothing.
        if (v == okButton) {
            dismiss();
            if (this.listener != null) {
                this.listener.onConfirm();
            }
        } else if (v == cancelButton) {
            dismiss();
            if (this.listener != null) {
                this.listener.onCancel();
            }
        }
    }

}
