/*
 * A dialog offering three ways to get text: sample, keyboard or clipboard. The constructor reads
 * the clipboard once, so the dialog shows and returns that snapshot even if the clipboard changes
 * while it is open. The clipboard row is made visible only when text was found. Each tap calls the
 * matching listener method, reports a tracking event and dismisses the dialog.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.ClipboardUtils;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.helper.EventTracker;

public class InputSelectDialog extends BaseDialog implements View.OnClickListener {

    public interface InputSelectListener {
        void onSampleSelected();

        void onKeyboardSelected();

        void onClipboardSelected(String clipText);
    }

    private InputSelectListener listener;

    private View sampleInputView, keyboardInputView, clipboardInputView;
    private String clipboardText;
    private boolean hasClipboard;

    public InputSelectDialog(Context context, InputSelectListener listener) {
        super(context);
        this.listener = listener;
        // Read in the constructor so clipboardText is fixed before onCreate builds the views. It
        // stays null when hasClipboard is false.
        hasClipboard = ClipboardUtils.hasClipboardText(context);
        if (hasClipboard) {
            clipboardText = ClipboardUtils.getClipboardText(context);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sampleInputView) {
            // The tracking event is reported only when a listener is set, but the dialog dismisses
            // in either case.
            if (listener != null) {
                listener.onSampleSelected();
                EventTracker.reportEvent(getContext(), "005019_01");
            }
            dismiss();
        } else if (v == keyboardInputView){
            if (listener != null) {
                listener.onKeyboardSelected();
                EventTracker.reportEvent(getContext(), "005020_01");
            }
            dismiss();
        } else if (v == clipboardInputView) {
            if (listener != null) {
                listener.onClipboardSelected(clipboardText);
                EventTracker.reportEvent(getContext(), "005021_01");
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_create_inputselect);

        sampleInputView = findViewById(R.id.rl_sample_input);
        keyboardInputView = findViewById(R.id.rl_keyboard_input);
        clipboardInputView = findViewById(R.id.rl_clipboard_input);
        // Without clipboard text, the row keeps whatever visibility the layout gives it and
        // tv_cliptext is left unfilled.
        if (hasClipboard) {
            clipboardInputView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(R.id.tv_cliptext);
            textView.setText(clipboardText);
        }

        sampleInputView.setOnClickListener(this);
        keyboardInputView.setOnClickListener(this);
        clipboardInputView.setOnClickListener(this);
    }
}
