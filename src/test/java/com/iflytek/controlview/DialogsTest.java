package com.iflytek.controlview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit builds a new test instance per test, so each test has its own activity and call log.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final List<String> calls = new ArrayList<String>();

    private ConfirmDialog showConfirm() {
        // The cancel text is null; the dialog falls back to its default, which is checked as 取消
        // below.
        ConfirmDialog dialog = new ConfirmDialog(activity, "提示", "确定删除该作品吗？", "删除", null, true);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                calls.add("ok");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        dialog.show();
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmDialogShowsItsTextsAndCallsBackOnOk() {
        ConfirmDialog dialog = showConfirm();
        assertEquals("提示", text(dialog, ResourceIds.Id.title));
        assertEquals("确定删除该作品吗？", text(dialog, ResourceIds.Id.content));
        // The confirm button shows the text passed in.
        assertEquals("删除", text(dialog, ResourceIds.Id.dlg_ok));
        assertEquals("取消", text(dialog, ResourceIds.Id.dlg_cancel));

        dialog.findViewById(ResourceIds.Id.dlg_ok).performClick();
        assertEquals("[ok]", calls.toString());
        // Clicking the button runs its callback once and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmDialogCallsBackOnCancel() {
        ConfirmDialog dialog = showConfirm();
        dialog.findViewById(ResourceIds.Id.dlg_cancel).performClick();
        assertEquals("[cancel]", calls.toString());
        // Cancel likewise runs only its own callback and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogShowsItsTextAndTimesOut() {
        // Timeout of 5000 ms, counted on the main looper's clock.
        LoadingDialog dialog = new LoadingDialog(activity, 5000);
        dialog.setRequestCode(7);
        dialog.setListener(new LoadingDialog.TimeoutListener() {
            @Override
            public void onTimeout(LoadingDialog dlg, int requestCode) {
                calls.add("timeout " + requestCode);
            }
        });
        dialog.show();
        // The dialog must contain exactly one loading text, checked by the text search below.
        assertTrue(dialog.findViewById(ResourceIds.Id.loadingview) instanceof LoadingView);
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, "正在加载…", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());

        // After 4 s of the 5 s timeout, the dialog is still showing.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());
        // The fifth second reaches the timeout, which dismisses the dialog and calls back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
        // The listener receives the request code set above.
        assertEquals("[timeout 7]", calls.toString());
    }
}
