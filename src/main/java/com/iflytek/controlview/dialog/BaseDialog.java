/*
 * Dialog base that applies a shared custom style, removes the title bar and makes the decor
 * background transparent. It also gives subclasses a hook that is called when the back key is
 * pressed.
 */
package com.iflytek.controlview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.Window;

import com.iflytek.controlview.ResourceIds;

public class BaseDialog extends Dialog
{

    public BaseDialog(Context context)
    {
        super(context, ResourceIds.Style.custom_base_dlg);
        // requestWindowFeature has to run before any content is set, so it is done here in the
        // constructor, ahead of a subclass's onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    protected void onBackKeyDown()
    {
        // Override to react to the back key. By default it does nothing.
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The hook fires only on the key press, and the default Dialog back handling still
            // runs after it.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                onBackKeyDown();
            }

            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }
}
