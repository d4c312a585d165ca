/*
 * Runs the settings list: createView reads the login state and builds SettingsItem rows, and
 * onItemClick maps their type codes to help, feedback, contact, about, cache clearing and logout.
 * Cache size is measured, and the cache cleared, in runnables handed to AppCache.post; their
 * results come back through uiHandler.postSafely, which updates cacheItem's desc and refreshes the
 * adapter. Feedback opens with request code 1, and a RESULT_OK reply schedules message 1510 to
 * show a success notice. Logout resets account and config state, cancels synthesis queries and
 * finishes the activity.
 */
package com.iflytek.uvoice.user.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.FileUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.commonbizhelper.cache.CacheHelper;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.UserManager;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.ConfigFlags;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.LoginPage;

import java.io.File;
import java.util.ArrayList;

/**
 * 设置界面
 * */
public class SettingsPage extends BaseUiController implements AdapterView.OnItemClickListener{
	/**
	 * The rows backing the adapter, in display order; onItemClick indexes this list with the
	 * clicked position.
	 */
	private ArrayList<SettingsItem> itemList;
	private ListView listView;
	private SettingsAdapter adapter;
	/**
	 * Kept so the cache work can update its desc in place, just as logoutItem is kept so the
	 * logout handler can remove that row.
	 */
	private SettingsItem cacheItem;
	private SettingsItem logoutItem;
	/**
	 * Set from UserManager in createView, before loadSettingsItems reads it to decide whether to
	 * append a logout row of type 5.
	 */
	private boolean loggedIn = false;
	public SettingsPage(Context context, Application app, AnimationActivity activity) {
		super(context, app, activity);
	}

	/**
	 * Builds the help (0), contact (2), version (3) and cache (4) rows, plus logout (5) when
	 * logged in, and binds a new adapter. listView must already be found, which is why createView
	 * calls this after findViewById.
	 */
	private void loadSettingsItems() {
		cacheItem = new SettingsItem(4,
				UVoiceApplication.getInstance()
						.getString(R.string.settings_clearcache));
		itemList = new ArrayList<SettingsItem>();
		itemList.add(new SettingsItem(0, UVoiceApplication
				.getInstance().getString(R.string.settings_help)));
		itemList.add(new SettingsItem(2, UVoiceApplication
				.getInstance().getString(R.string.settings_contactsus)));
		itemList.add(new SettingsItem(3, UVoiceApplication
				.getInstance().getString(R.string.settings_versioninfo)));
		itemList.add(cacheItem);
		if (loggedIn) {
			logoutItem = new SettingsItem(5,
					context.getString(R.string.settings_loginout));
			itemList.add(logoutItem);
		}

		adapter = new SettingsAdapter(itemList);
		listView.setAdapter(adapter);
	}



	private void showLogoutConfirm() {
		              ConfirmDialog customMsg = new ConfirmDialog(context, "确认退出登录？", "", false);
					customMsg.setListener(new ConfirmDialog.ConfirmListener() {

						@Override
					public void onConfirm() {
						// Logout saves an empty UserInfo, sets priceCents to -1, resets the ready
						// and paused flags and cancels pending synthesis queries before it closes
						// the screen.
						UserManager account = UserManager.getInstance();
						account.saveUserInfo(context, new UserInfo());
						account.priceCents = -1;
						ConfigFlags.getInstance().ready = false;
						ConfigFlags.getInstance().paused = false;
						UVoiceService.cancelAllSynthQueries(context);
						loggedIn = true;
						// Drops the logout row from the backing list; no notifyDataSetChanged
						// follows, because the activity finishes next.
						SettingsPage.this.itemList.remove(logoutItem);
						activity.finish();
					}

					@Override
					public void onCancel() {

					}
				});
			customMsg.show();
	}

	/**
	 * 打开帮助中心页面
	 * */
	private void openHelpPage() {
		AppBaseConfigResult appConfig = AppCache.getAppBaseConfig();
		String defHelpUrl = context.getString(R.string.help_url);
		// Uses the help URL from the cached base config when it is present and non-empty, and
		// otherwise the bundled help_url string; the contact URL below follows the same rule.
		String helpUrl = appConfig != null && StringUtils.isNotEmpty(appConfig.help_url) ?
				appConfig.help_url : defHelpUrl;
		Intent intent = new Intent(activity, CommonH5Activity.class);
		intent.putExtra("link_url", LoginPage.buildH5Url(helpUrl, context));
		intent.putExtra("title", context.getString(R.string.settings_help));
		activity.startWithAnim(intent);
	}

	/**
	 * 打开反馈页面
	 * */
	private void openFeedbackPage() {
		Intent intent = new Intent(activity, FeedbackActivity.class);
		// onActivityResult2 checks for request code 1 to recognise a returning feedback screen.
		activity.startWithAnim(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * 打开联系我们页面
	 * */
	private void openContactPage() {
		AppBaseConfigResult appConfig = AppCache.getAppBaseConfig();
		String defContactUrl = context.getString(R.string.contactsus_url);
		String contactUrl = appConfig != null && StringUtils.isNotEmpty(appConfig.contact_url) ?
				appConfig.contact_url : defContactUrl;
		Intent intent = new Intent(activity, CommonH5Activity.class);
		intent.putExtra("link_url", LoginPage.buildH5Url(contactUrl, context));
		intent.putExtra("title", context.getString(R.string.settings_contactsus));
		activity.startWithAnim(intent);
	}

	/**
	 * 打开当前版本界面
	 * */
	private void openAboutPage() {
		Intent intent = new Intent(activity, AboutActivity.class);
		activity.startWithAnim(intent);
	}

	/**
	 * 清除缓存
	 * */
	private void clearCache() {
				ConfirmDialog customMsg = new ConfirmDialog(context, "确认清除？", null, false);
					customMsg.setListener(new ConfirmDialog.ConfirmListener() {
	
						@Override
						public void onConfirm() {
							// Deleting runs in a runnable given to AppCache.post, while the toast
							// and the row update go back through uiHandler.postSafely.
							AppCache.post(new Runnable() {
								
								@Override
								public void run() {
									// Clears the helper cache, the image and media directories and
									// the data cache directory, the same four sources that
									// refreshCacheSize adds up.
									CacheHelper.clearCache();
									GlobalConfig config = GlobalConfig.getInstance();
									config.deleteFile(new File(config.getImageCachePath()));
									config.deleteFile(new File(config.getMediaCachePath()));
									FileUtils.deleteDirectory(config.getDataCachePath(context));
									uiHandler.postSafely(new Runnable() {
										
										@Override
										public void run() {
											showToast(R.string.clear_cache_complete, "");
											if (cacheItem != null) {
												// After clearing, the row shows the empty text
												// directly instead of measuring the size again.
												cacheItem.desc = context.getString(R.string.clear_cache_empty_format);
												adapter.notifyDataSetChanged();
											}
										}
									});
								}
							});
						}
	
						@Override
						public void onCancel() {
	
						}
					});
				customMsg.show();
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// Message 1510 is sent with a delay of 200 and is matched in onTimerMessage, which
			// shows the feedback success notice.
			uiHandler.sendEmptyMessageDelayed(1510, 200);
		}
	}

	@Override
	protected void onTimerMessage(Message msg) {
		switch (msg.what) {
			case 1510:
				notifyActivityMessage("反馈成功");
				break;
			default:
				break;
		}
	}


	/**
	 * 刷新缓存大小
	 * */
	private void refreshCacheSize() {
		AppCache.post(new Runnable() {

			@Override
			public void run() {
				GlobalConfig config = GlobalConfig.getInstance();
				// Sums the image and media directory sizes, the helper cache size and the data
				// cache directory, then converts the total to float for display.
				long imgCacheSize =
						config.getFileSize(new File(config.getImageCachePath()))
								+ config.getFileSize(new File(config.getMediaCachePath()));
				long memCacheSize = CacheHelper.getCacheSize();

				final float cacheSize = (float) (imgCacheSize + memCacheSize
						+ config.getFileSize(new File(config
						.getDataCachePath(context))));
				uiHandler.postSafely(new Runnable() {

					@Override
					public void run() {
						String desc;
						// Below 100 bytes the row reads as empty; below 1 MiB it shows KB,
						// otherwise MB. For example, 51,200 gives kb = 50 and 2,621,440 gives mb =
						// 2.5.
						if (cacheSize < 100) {
							desc = context.getString(R.string.clear_cache_empty_format);
						} else {
							if (cacheSize < 1024 * 1024) {
								float kb = (float) cacheSize / 1024;
								desc = context.getString(R.string.clear_cache_in_k_format, kb);
							} else {
								float mb = (float) cacheSize / (1024 * 1024);
								desc = context.getString(R.string.clear_cache_in_m_format, mb);
							}

						}

						// Guards against cacheItem not yet being built by loadSettingsItems.
						if (cacheItem != null) {
							cacheItem.desc = desc;
							adapter.notifyDataSetChanged();
						}
					}

				});
			}
		});
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestCode) {
	}

	@Override
	protected void onDelayedInit() {
		super.onDelayedInit();
		// The size is measured after the base delayed init rather than in createView, so the cache
		// row first appears without a description.
		refreshCacheSize();
	}

	@Override
	protected View createView() {
		View rootView = LayoutInflater.from(UVoiceApplication.getInstance()).inflate(R.layout.settings_layout, null);
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);

		UserManager account = UserManager.getInstance();
		// Must be set before loadSettingsItems, which reads it to add the logout row.
		loggedIn  = account.isLoggedIn() ? true : false;
		loadSettingsItems();
		return rootView;
	}
	
	

	@Override
	public CharSequence getLoadingText() {
		return UVoiceApplication.getInstance().getString(R.string.minetab_about);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores any position outside the backing list.
		if (position < 0 || position >= itemList.size()) {
			return;
		}

		// Dispatches on the row's type code: code 1 opens feedback, and unknown codes do nothing.
		switch (itemList.get(position).type) {
			case 0:
				openHelpPage();
				break;
			case 1:
				openFeedbackPage();
				break;
			case 2:
				openContactPage();
				break;
			case 3:
				openAboutPage();
				break;
			case 4:
				clearCache();
				break;
			case 5:
				showLogoutConfirm();
				break;
			default:
				break;
		}
	}
}
