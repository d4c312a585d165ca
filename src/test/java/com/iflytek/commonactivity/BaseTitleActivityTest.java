package com.iflytek.commonactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.common.util.LibraryInitializer;
import com.iflytek.controlview.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseTitleActivityTest {

    /**
     * Minimal screen: its controller's view is a single text, and its loading text is expected to
     * appear as the title.
     */
    public static class TitledActivity extends BaseTitleActivity {
        @Override
        protected int getContentLayoutId() {
            return 2;
        }

        @Override
        protected BaseUiController createController() {
            return new BaseUiController(this, getApplication(), this) {
                @Override
                protected View createView() {
                    TextView view = new TextView(TitledActivity.this);
                    view.setText("正文");
                    return view;
                }

                @Override
                public CharSequence getLoadingText() {
                    // The first assertion in the test reads this text back from the title view.
                    return "我的作品";
                }

                @Override
                public void onActivityResult2(int requestCode, int resultCode, Intent data) {
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                }

                @Override
                public void onTimeout(LoadingDialog dlg, int requestCode) {
                }
            };
        }

        @Override
        protected void onRightNavClick() {
        }
    }

    @Test
    public void titleLayoutShowsTitleAndContentBelowLineAndBackFinishes() {
        // Initialized before the activity is built, so the activity starts with the library set
        // up.
        LibraryInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        TitledActivity activity = Robolectric.buildActivity(TitledActivity.class).setup().get();

        assertEquals("我的作品", ((TextView) activity.findViewById(R.Id.title_tv)).getText().toString());
        // The right navigation shows as a text label, and its icon stays gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.Id.right_nav_label).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.Id.right_nav_icon).getVisibility());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.contentView.getLayoutParams();
        // The content is placed below the divider line and sits directly inside the root layout.
        assertEquals(R.Id.line, lp.getRules()[RelativeLayout.BELOW]);
        assertTrue(activity.contentView.getParent() == activity.findViewById(R.Id.root_layout));

        // The left navigation acts as back: clicking it must finish the activity.
        activity.findViewById(R.Id.left_nav).performClick();
        assertTrue(activity.isFinishing());
    }
}
