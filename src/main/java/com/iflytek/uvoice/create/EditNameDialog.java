/*
 * A dialog for editing a name. The EditText starts with initialName, and typed input goes through
 * one TextLengthFilter with a character pattern. Pressing OK passes the text to NameListener.
 * onCreate must run before any click, because onClick compares the clicked view with the views
 * that onCreate looks up. Cancel only dismisses, and the clear view empties the field.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.TextLengthFilter;
import com.iflytek.controlview.dialog.BaseDialog;

public class EditNameDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Receives the text the user confirmed; submitName only calls it with non-empty text.
     */
    public interface NameListener {
        void onNameSubmitted(String name);
    }

    private EditText nameEdit;

    private View clearButton;

    private View okButton;

    private View cancelButton;

    private String initialName;

    private NameListener listener;

    private Context context;

    public EditNameDialog(Context context, String initialName, NameListener listener) {
        super(context);
        this.context = context;
        this.initialName = initialName;
        this.listener = listener;
    }

    /**
     * Reads the current text. Empty text shows a long toast instead of calling the listener. With
     * a null listener, a non-empty name is dropped without notice.
     */
    private void submitName() {
        String name = nameEdit.getText().toString();
        if (StringUtils.isEmpty(name)) {
            Toast.makeText(context, "需要取个名字哦~", Toast.LENGTH_LONG).show();
        } else if (listener != null) {
            listener.onNameSubmitted(name);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            dismiss();
            submitName();
        } else if (v == cancelButton) {
            dismiss();
        } else if (v == clearButton) {
            nameEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creatework_editname_dialog);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        TextLengthFilter chinese4Filter = new TextLengthFilter(nameEdit, getContext(), 3, 25);
        chinese4Filter.setEnabled(false);
        chinese4Filter.setPattern("[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9],.-_!@#$%&*《》()（）]");
        // setFilters replaces any filters the layout gave the field, so this filter is the only
        // one applied to typed or pasted text.
        nameEdit.setFilters(new InputFilter[] { chinese4Filter });
        clearButton = findViewById(R.id.clear);
        okButton = findViewById(R.id.dlg_ok);
        cancelButton = findViewById(R.id.dlg_cancel);
        clearButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // initialName must not be null, because length() is called on it. The cursor goes after
        // the last character; for example, "Song" puts it at index 4.
        nameEdit.setText(initialName);
        nameEdit.setSelection(initialName.length());
    }

}
