/*
 * Opens the works playback page for a works object passed in the intent or, failing that, a works
 * id read from the launch URI. It also turns the right title-bar button into a share action.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.The.voice.of.God.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.UVoiceApplication;

public class WorksPlayActivity extends BaseTitleActivity{

    /**
     * Sharing is on only when the support_share string resource is exactly "1", and this also
     * picks content layout id 1 rather than 0.
     */
    public static boolean isShareSupported(Context context) {
        String supportShare = context.getString(R.string.support_share);
        return "1".equals(supportShare);
    }

	private WorksPlayPage worksPage;
	
	@Override
	protected int getContentLayoutId() {
		return isShareSupported(this) ? 1 : 0;
	}

	@Override
	protected BaseUiController createController() {
		BaseWorks	works = (BaseWorks) getIntent().getSerializableExtra("works");
		Prog prog = (Prog) getIntent().getSerializableExtra("prog");
				
		if (works == null) {
			String workId = null;
			Uri uri = getIntent().getData();
			if (uri != null) {
				workId = uri.getQueryParameter("id");
				if (workId == null){
					String scheme = uri.getScheme() + "://";
					String s = "query?" + uri.toString().substring(scheme.length());
					uri = Uri.parse(scheme + s);
					workId = uri.getQueryParameter("id");
				}
			}
			Log.e("devlog", "workId:" + workId);
			if (StringUtils.isNotEmpty(workId)) {
				// A works built from the id alone has mHasInfo set to false, unlike one passed in
				// full through the extras.
				works = new Works();
				((Works) works).works_id = workId;
				works.mHasInfo = false;
			}
			if (works == null) {
				return null;
			}
		}

		worksPage = new WorksPlayPage(this, UVoiceApplication.getInstance(),this, works,prog);
		return worksPage;
	}

	@Override
	protected void onRightNavClick() {
		worksPage.shareWorks();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share icon replaces the right-nav image after super.onCreate, and taps on it reach
        // onRightNavClick and worksPage.shareWorks.
        rightNavIcon.setImageResource(R.drawable.share_work);
    }
}
