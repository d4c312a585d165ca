/*
 * Shows the background music of one category in a paged list, lets the user preview a track
 * through the shared player service, and returns the chosen track to the hosting activity once its
 * audio is in the download directory. The first time the fragment becomes visible it reads any
 * cached result inside a Runnable given to AppCache.post, then sends WHAT_LOAD_NET_MUSIC to the
 * handler, which shows that data and fetches page 0; scrolling fetches later pages. Both requests
 * report to onHttpResult, which routes each response by comparing its request with listRequest and
 * moreRequest. Selecting a track either finishes at once from an existing file or starts one
 * download whose callbacks, run with runOnUiThread, finish the activity on success.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.iflytek.common.util.GlobalConfig;
import com.iflytek.common.util.NetworkChecker;
import com.iflytek.common.util.HashUtil;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseListener;
import com.iflytek.commonbizhelper.download.DownloadCallback;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadProgressInfo;
import com.iflytek.commonbizhelper.download.DownloadRequest;
import com.iflytek.commonbizhelper.download.DownloadTask;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Category;
import com.iflytek.musicplayer.NormalMusicItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.SimpleMediaPlayer.PlayState;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.http.request.BgmusicsQryByCategoryRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.res.BaseBusinessFragment;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;

public class BgMusicFragment extends BaseBusinessFragment implements
		View.OnClickListener, HttpResponseListener, DownloadCallback,
		BgMusicAdapter.OnBgMusicClickListener {

	/**
	 * Both come from the fragment arguments; category stays null without a bundle, and then
	 * requestList and requestMore send nothing.
	 */
	private Category category;
	/**
	 * Passed to the host's select when a download starts.
	 */
	private int index;

	private ViewStub emptyViewStub;
	private View emptyView;
	private TextView emptyTextView;
	private XRecyclerView bgMusicList;
	private RecyclerView.LayoutManager layoutManager;

	/**
	 * Null or empty until cached or server data arrives; hasData checks it to decide whether a
	 * response may replace what is shown.
	 */
	private Bgmusics_qry_by_categResult bgMusicResult;
	private BgMusicAdapter adapter;
	private SelectionListener listener;

	/**
	 * The only active download; onDownloadFinished acts only while it is non-null, so clearing it
	 * is how a cancel stops the activity from finishing.
	 */
	private DownloadTask downloadTask;

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.bgmusic_fragment_layout, null);
		initViews(view);

		Bundle bundle = getArguments();
		if (bundle != null) {
			category = (Category) bundle.getSerializable("category");
			index = bundle.getInt("index", 0);
		}

		return view;
	}

	@Override
	protected void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case WHAT_LOAD_NET_MUSIC:
			// Category "-1" never queries the server: when nothing is cached it gets one entry
			// with music_id "-1", which onSelectClick returns at once without downloading.
			if (category != null && "-1".equals(category.category_id)) {
				if (bgMusicResult == null || bgMusicResult.size() <= 0) {
					bgMusicResult = new Bgmusics_qry_by_categResult();
					bgMusicResult.status = "0";
					BgMusic bg = new BgMusic();
					bg.music_id = "-1";
					bg.music_name = "无音乐";
					bgMusicResult.add(bg);
					// Cached so later visits find the entry without building it again.
					AppCache.saveBgmusicResult(bgMusicResult,
							category.category_id);
				}
				showMusicList(bgMusicResult.bgmusics);
			} else {
				// Cached data is shown at once and then refreshed; because handleListResult
				// replaces the list only when nothing is shown, a fresh result here is just saved
				// to the cache for the next visit.
				if (bgMusicResult != null && bgMusicResult.size() > 0) {
					showMusicList(bgMusicResult.bgmusics);
				}
				requestList();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化列表
	 */
	private void initViews(View view) {
		emptyViewStub = (ViewStub) view.findViewById(R.id.emptyview_stub);
		bgMusicList = (XRecyclerView) view.findViewById(R.id.bgmusic_xrv);
		layoutManager = new LinearLayoutManager(activity,
				LinearLayoutManager.VERTICAL, false);
		bgMusicList.setLayoutManager(layoutManager);
		bgMusicList.setHasFixedSize(true);
		bgMusicList.setLoadingMoreEnabled(true);

		bgMusicList.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void n_() {
				// requestMore returns false when there is no category, no data yet or no further
				// page; bgMusicList.b() is then called straight away since no response will
				// follow.
				if (!requestMore()) {
					bgMusicList.b();
				}
			}
		});
	}

	/**
	 * Hashes title plus URL, so prepareMusic and startPlayback resolve the same track to the same
	 * file in the download directory.
	 */
	public static String buildFileName(String title, String url) {
		return HashUtil.hash(title + url);
	}

	/**
	 * 关闭页面并传回选中的背景音乐
	 */
	private void finishWithResult(BgMusic bgMusic) {
		// Hands back the track and the category with RESULT_OK; for downloaded tracks mFilePath is
		// set before this is called.
		Intent intent = new Intent();
		intent.putExtra("bgmusic", bgMusic);
		intent.putExtra("category", category);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/**
	 * 显示MusicList
	 */
	private void showMusicList(ArrayList<BgMusic> bgMusics) {
		// A new adapter is built for each list shown, so playing and download state held by the
		// old adapter is not carried over.
		adapter = new BgMusicAdapter(activity, bgMusics, this);

		bgMusicList.setAdapter(adapter);
	}

	/**
	 * 显示空视图
	 */
	private void showEmptyState(boolean show, boolean isNetError) {

		// With show true the list is swapped for the empty view, whose text depends on isNetError;
		// if the stub gave no view nothing changes. With show false the list comes back.
		if (show) {
			ensureEmptyView();
			if (emptyTextView != null && emptyView != null) {
				if (isNetError) {
					emptyTextView.setText(activity
							.getString(R.string.net_fail_tip));
				} else {
					emptyTextView
							.setText(activity
									.getString(R.string.no_resource_try_click_again));
				}
				bgMusicList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			bgMusicList.setVisibility(View.VISIBLE);
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 首次需要时加载空视图
	 */
	private void ensureEmptyView() {
		// A ViewStub can be inflated only once, so the stub reference is cleared after the first
		// inflate; clicks on the empty view retry requestList through onClick.
		if (emptyView == null && emptyViewStub != null) {
			emptyView = emptyViewStub.inflate();
			emptyTextView = (TextView) emptyView.findViewById(R.id.empty_image);
			emptyView.setOnClickListener(this);
			emptyViewStub = null;
		}
	}

	/**
	 * 加载各种音乐下的列表的请求数据的回调
	 */
	private void handleListResult(HttpResponse2 response, int errorType) {
		// Always dismissed, since requestList may have shown the loading dialog.
		dismissLoadingDialog();

		// Error types 1 and 2 both show the network error text, and only when nothing is shown; a
		// displayed list is left as it is.
		if (errorType == 1) {
			if (!hasData()) {
				showEmptyState(true, true);
			}
		} else if (errorType == 2) {
			if (!hasData()) {
				showEmptyState(true, true);
			}
		} else {
			// Any other errorType is treated as a response carrying data.
			Bgmusics_qry_by_categResult result = (Bgmusics_qry_by_categResult) response;
			if (result.requestSuccess()) {
				if (result.size() > 0) {
					if (!hasData()) {
						showEmptyState(false, false);
						bgMusicList.a();
						bgMusicResult = result;
						showMusicList(bgMusicResult.bgmusics);
					}
				} else {
					if (!hasData()) {
						showEmptyState(true, false);
					}
				}

				// Every successful response is cached, even an empty one or one that was not
				// displayed.
				AppCache.saveBgmusicResult(result, category.category_id);
			} else {
				if (!hasData()) {
					showEmptyState(true, false);
				}
			}
		}
	}

	/**
	 * 加载更多的数据的请求的回调
	 */
	private void handleMoreResult(HttpResponse2 response, int errorType) {
		if (response.getHttpRequest() == moreRequest) {
			if (errorType == 1) {

				showToast(R.string.network_exception_retry_later);
				bgMusicList.a(-1);
			} else if (errorType == 2) {
				showToast(R.string.network_timeout);
				bgMusicList.a(-1);
			} else {
				Bgmusics_qry_by_categResult result = (Bgmusics_qry_by_categResult) response;
				if (result.requestSuccess()) {
					if (result.size() > 0) {
						bgMusicResult.addList(result.bgmusics);
						// Records the page just loaded so the next requestMore asks for the one
						// after it; e.g. if moreRequest.pageIndex is 1, mCurIndex becomes 1 and
						// the next request is for page 2.
						bgMusicResult.mCurIndex = (moreRequest != null ? moreRequest.pageIndex
								: 0);
						adapter.notifyDataSetChanged();
						if (!bgMusicResult.hasMore()) {
							bgMusicList.b();
						} else {
							bgMusicList.a(1);
						}
					} else {
						bgMusicList.b();
					}
				} else {
					showToast(result.getMessage());
					// A failed page keeps the rows already loaded; only a toast is shown.
					bgMusicList.a(0);
				}
			}

		}
	}

	/**
	 * 取消当前下载
	 */
	private void cancelDownload() {

		if (downloadTask != null) {
			// Clearing downloadTask afterwards makes a late onDownloadFinished do nothing.
			DownloadManager downloadManager = DownloadManager.getInstance();
			downloadManager.cancel(downloadTask);
			downloadTask = null;
		}
	}

	@Override
	public void onHttpResult(HttpResponse2 response, int errorType) {
		// Responses from a cancelled or replaced request match neither field and are dropped.
		if (response.getHttpRequest() == listRequest) {
			handleListResult(response, errorType);
		} else if (response.getHttpRequest() == moreRequest) {
			handleMoreResult(response, errorType);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == emptyView) {
			requestList();
		}
	}

	/**
	 * 更新数据
	 */
	private void requestList() {

		if (category != null) {
			// Cancelling first means only the newest list request can match listRequest in
			// onHttpResult.
			cancelListRequest();

			// 发请求
			listRequest = new BgmusicsQryByCategoryRequest(this,
					category.category_id, 0, 20,
					true);
			listRequest.postRequest(activity);
			// The dialog appears only when nothing is shown and the fragment is visible;
			// cancelling it cancels listRequest through onCancel.
			if (!hasData() && isVisible()) {
				showLoadingDialog(true, -1, 0);
			}
		}
	}

	private boolean hasData() {
		return bgMusicResult != null && bgMusicResult.size() > 0;
	}

	private void cancelListRequest() {
		if (listRequest != null) {
			listRequest.cancel();
			listRequest = null;
		}
	}

	/**
	 * 请求更多
	 */
	private boolean requestMore() {
		boolean requesting = false;
		// Needs loaded data, because the next page index comes from bgMusicResult.mCurIndex; pages
		// hold 20 items like page 0.
		if (category != null && bgMusicResult != null
				&& bgMusicResult.hasMore()) {
			cancelMoreRequest();
			// 发请求
			moreRequest = new BgmusicsQryByCategoryRequest(this,
					category.category_id, bgMusicResult.mCurIndex + 1,
					20, false);
			moreRequest.postRequest(activity);
			requesting = true;
		}
		return requesting;
	}

	private void cancelMoreRequest() {
		if (moreRequest != null) {
			moreRequest.cancel();
			moreRequest = null;
		}
	}

	@Override
	protected void onFirstVisible() {
		// Runs only when nothing is held, so a reattached fragment with data does not reload; the
		// handler message brings the work back to handleCustomMessage.
		if (bgMusicResult == null || bgMusicResult.size() <= 0) {
			AppCache.post(new Runnable() {
				@Override
				public void run() {
					if (category != null) {
						bgMusicResult = AppCache.getBgmusicResult(category.category_id);
					}

					handler.sendEmptyMessage(WHAT_LOAD_NET_MUSIC);
				}
			});
		}
	}

	/**
	 * Told the fragment's index when a download starts.
	 */
	public interface SelectionListener {

		public void select(int index);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set only when the host implements the interface; otherwise select is never called.
		if (activity instanceof SelectionListener) {
			listener = (SelectionListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only the LDRC_BGMUSIC request code (0) cancels the list request.
		switch (((LoadingDialog) dialog).getRequestCode()) {
		case LDRC_BGMUSIC:
			cancelListRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDownloadFailed(DownloadRequest request, int errorCode,
			DownloadProgressInfo progressInfo) {
		// Each download callback posts its work with runOnUiThread and does nothing when activity
		// is null.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					downloadTask = null;
					if (adapter != null) {
						// Resets the row at selectedPosition to state 0, the value also used when
						// a download is cancelled.
						adapter.setDownloadState(0, selectedPosition);
						showToast("下载失败");
					}
				}
			});

		}
	}

	/**
	 * Returns 1 when playback starts, 0 when it pauses and -1 when the item is null or there is no
	 * player service. A non-empty downloaded file is preferred over streaming audio_url.
	 */
	private int startPlayback(BgMusic item, int position, int playSource) {

		int result = -1;
		if (item == null) {
			return result;
		}
		PlayerService player = PlayerHelper.getPlayerService();
		if (player != null) {
			PlayState state = player.getPlayState();
			// A different player item, play source or row starts a fresh play; the player item is
			// compared with currentMedia by reference.
			if (player.getCurrentItem() != currentMedia || playSource != this.playSource
					|| position != this.playIndex) {
				String fileName = buildFileName(item.music_name,
						item.audio_url);
				String path = GlobalConfig.getInstance().getDownloadDir() + fileName;
				File f = new File(path);
				if (f.exists() && f.length() > 0) {
					currentMedia = new NormalMusicItem(path);
				} else {
					currentMedia = new NormalMusicItem(item.audio_url);
				}
				player.play(currentMedia);
				playIndex = position;
				this.playSource = playSource;
				result = 1;
			} else {
				// Tapping the current row while opening, preparing or playing pauses it; in any
				// other state the same track is played again.
				if (state == PlayState.OPENING || state == PlayState.PREPARE
						|| state == PlayState.PLAYING) {
					player.pause();
					result = 0;
				} else {
					String fileName = buildFileName(item.music_name,
							item.audio_url);
					String path = GlobalConfig.getInstance().getDownloadDir() + fileName;
					File f = new File(path);
					if (f.exists() && f.length() > 0) {
						currentMedia = new NormalMusicItem(path);
					} else {
						currentMedia = new NormalMusicItem(item.audio_url);
					}
					player.play(currentMedia);
					result = 1;
				}

			}
		}

		return result;
	}

	@Override
	public void onDownloadProgress(final DownloadRequest request, final long currentBytes, final long totalBytes,
			DownloadProgressInfo progressInfo) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (adapter != null) {
						// Computed in long before the cast, so large files do not overflow; e.g.
						// 512 of 2048 bytes gives 25.
						adapter.setProgress((int) (currentBytes * 100 / totalBytes));
					}
				}
			});

		}
	}

	private BgMusic selectedMusic;
	/**
	 * Row of the track being downloaded; the callbacks update that row, and -1 means none has been
	 * chosen.
	 */
	private int selectedPosition = -1;

	/**
	 * Does nothing when audio_url is empty. An existing non-empty file finishes at once with its
	 * path; without network only a toast is shown; otherwise any running download is replaced by
	 * one for this track.
	 */
	private void prepareMusic(BgMusic bgMusic, int position) {
		if (bgMusic != null && StringUtils.isNotEmpty(bgMusic.audio_url)) {
			selectedPosition = position;
			selectedMusic = bgMusic;
			String fileName = buildFileName(bgMusic.music_name,
					bgMusic.audio_url);
			String saveDirectory = GlobalConfig.getInstance().getDownloadDir();
			File f = new File(saveDirectory + fileName);
			if (f.exists() && f.length() > 0) {
				selectedMusic.mFilePath = saveDirectory + fileName;
				finishWithResult(selectedMusic);
			} else {
				if (!NetworkChecker.isNetworkAvailable(activity)) {
					showToast(R.string.network_exception_retry_later);
				} else {
					showToast("正在下载，请稍等...");
					if (downloadTask != null) {
						cancelDownload();
					}
					downloadTask = new DownloadTask(bgMusic.getMusicId(),
							bgMusic.audio_url, fileName, saveDirectory);
					DownloadManager downloadManager = DownloadManager.getInstance();
					downloadManager.start(activity, downloadTask, this, null);
					// The host uses the index to pause its other fragments.
					if (listener != null) {
						listener.select(index);
					}
				}
			}
		}
	}

	@Override
	public void onDownloadFinished(DownloadRequest request, DownloadProgressInfo progressInfo) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A null downloadTask means the download was cancelled, so the activity is not
					// finished.
					if (adapter != null && downloadTask != null) {
						adapter.setDownloadState(2, selectedPosition);
						selectedMusic.mFilePath = downloadTask.getFilePath();
						finishWithResult(selectedMusic);
					}
				}
			});
		}
	}

	@Override
	public void onPlayClick(final BgMusic bgMusic, final int position) {
		if (bgMusic != null && StringUtils.isNotEmpty(bgMusic.audio_url)) {
			// The category id parsed as an int is the play source, so the same row in another
			// category counts as a different track.
			int res = startPlayback(bgMusic, position, NumberUtils.toInt(category.category_id));
			if (res == 1 && adapter != null) {
				adapter.setSelectedPosition(position);
				adapter.setPlayingItem(currentMedia);
			}
		}

	}

	@Override
	public void onDownloadStarted(DownloadRequest request, DownloadProgressInfo progressInfo) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (adapter != null) {
						adapter.setDownloadState(1, selectedPosition);
						adapter.setProgress(0);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(BgMusic bgMusic, int position) {
		onPlayClick(bgMusic, position);
	}

	@Override
	public void onSelectClick(final BgMusic bgMusic, final int position) {
		if (bgMusic != null) {
			// The "-1" entry has no audio and is returned without downloading.
			if ("-1".equals(bgMusic.music_id)) {
				finishWithResult(bgMusic);
			} else {
				// While this fragment's download runs, choosing the same track again is ignored; a
				// different track replaces the download in prepareMusic.
				if (DownloadManager.getInstance().isDownloading() && downloadTask != null) { // 当前有下载的任务
					if (!bgMusic.music_id.equals(downloadTask.getId())) {
						prepareMusic(bgMusic, position);
					}

				} else {
					prepareMusic(bgMusic, position);
				}
			}

		}
	}

	/**
	 * Returns true only when a download was cancelled, after resetting its row to state 0.
	 */
	public boolean cancelDownloadIfRunning() {
		boolean res = false;
		if (downloadTask != null) {
			cancelDownload();
			if (adapter != null) {
				adapter.setDownloadState(0, selectedPosition);
			}
			res = true;
		}
		return res;
	}

	/**
	 * These player callbacks redraw the whole list so each row's play indicator follows the
	 * player; on error the playing item is also cleared.
	 */
	@Override
	protected void onPlaying() {
		super.onPlaying();
		if (adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlayOpening() {
		super.onPlayOpening();
		if (adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlayPaused() {
		super.onPlayPaused();
		if (adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}
	
	@Override
    protected void onPlaybackComplete() {
		super.onPlaybackComplete();
		if (adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlaybackError() {
		super.onPlaybackError();
		if (adapter != null) {
			this.adapter.notifyDataSetChanged();
			adapter.setPlayingItem(null);
		}
	}

	private static final int LDRC_BGMUSIC = 0;

	/**
	 * Handled by handleCustomMessage, which loads either the local entry or the server list.
	 */
	private static final int WHAT_LOAD_NET_MUSIC = 100011;

	/** 背景音乐列表请求 */
	private BgmusicsQryByCategoryRequest listRequest;
	private BgmusicsQryByCategoryRequest moreRequest;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here clears downloadTask, so a download that ends after destruction does not
		// finish the activity.
		cancelDownload();
	}
}
