/*
 * Hosts the background music picker: its controller is built from the "prog" and "category" intent
 * extras, and when a fragment starts a download it reports its index here so the controller pauses
 * the other fragments.
 */
package com.iflytek.uvoice.create;

import com.The.voice.of.God.R;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.Prog;

public class BgMusicSelectActivity extends BaseTitleActivity implements
		BgMusicFragment.SelectionListener {

	private BgMusicSelectViewEntity viewEntity;

	@Override
	protected BaseUiController createController() {
		setLeftIcon(R.drawable.sel_cross_back);
		viewEntity = new BgMusicSelectViewEntity(BgMusicSelectActivity.this,
				getApplication(), this, (Prog) getIntent()
				.getSerializableExtra("prog"), (Category) getIntent()
				.getSerializableExtra("category"));
		return viewEntity;
	}

	@Override
	protected int getContentLayoutId() {
		return 0;
	}

	@Override
	protected void onRightNavClick() {
	}

	@Override
	public void select(int index) {
		// viewEntity is set in createController; the check skips a select that arrives before
		// then.
		if (viewEntity != null) {
			viewEntity.pauseOtherFragments(index);
		}
	}

}
