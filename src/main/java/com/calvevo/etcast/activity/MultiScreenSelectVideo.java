/*
 * Lets the user pick one of their own videos and returns it as a SubChannelInfo. onCreate keeps
 * the screen on, reads the user id and calls loadVideos, which runs fetchVideos in the background
 * and then, on the UI thread, binds a new adapter and closes the dialog. fetchVideos chooses
 * between the network and a file cache and advances the shared page counter. Pulling down resets
 * page and reloads. Pulling up fetches the next page, appends it to the adapter, then sends
 * message 1 to the handler. The handler refreshes the view and starts a delete request in the
 * background.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.RealTimeListAdapter2;
import com.calvevo.etcast.api.DeleteLiveVideoApi;
import com.calvevo.etcast.api.MyVideoListRequest;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.util2.FileCacheUtil;
import com.calvevo.etcast.util2.NetworkUtil;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiScreenSelectVideo extends Activity {

	private ArrayList<SubChannelInfo> videos;
	private Context context;
	private ProgressDialog loadingDialog;

	private PullToRefreshListView listView;
	ArrayList<SubChannelInfo> videoItems;
	private String uid;
	RealTimeListAdapter2 videoAdapter;
	private int page = 1;

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the main thread and may touch the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				videoAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				// The server call runs on the executor, away from the main thread. The message's
				// obj is what it sends.
				EtcastApplication.taskExecutor.execute(new Runnable() {
					final String data = (String) msg.obj;
					boolean finished = false;

					@Override
					public void run() {
						try {
							// Sent once: another answer than true is not asked again.
							if (!finished) {
								String resultJsonStr = DeleteLiveVideoApi
										.delMyLiveVideo(data);

								// "true" counts only after the first character, so a body like
								// {"success":true} sets finished.
								if (resultJsonStr != null
										&& resultJsonStr.indexOf("true") > 0) {
									finished = true;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Setting videos to a new empty list first means row taps find nothing until the fetch
	 * completes.
	 */
	private void loadVideos() {
		videos = new ArrayList<SubChannelInfo>();

		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// With no user id the task returns at once, before any UI work is posted.
				if (uid == null || uid.equals(""))
					return;
				try {
					videos = fetchVideos();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// A failed fetch also closes the dialog and builds the list, over what videos holds.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshAdapter();
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
					});
				}
			}
		});
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows come after the list's header rows.
			position = position - listView.getRefreshableView().getHeaderViewsCount();
			if (videos != null && position >= 0 && videos.size() > position) {
				SubChannelInfo subChannelInfo = videos.get(position);

				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("subChanelInfo", subChannelInfo);
				data.putExtras(bundle);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	};

	/**
	 * Finishes without setResult, so the caller receives RESULT_CANCELED.
	 */
	public void SelectVideoBack(View v) {
		System.gc();
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the display awake while this activity's window is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.multi_screen_select_video);

		context = this;
		loadingDialog = UserInfoUtil
				.showProgressDialog(context, R.string.Strive_Loading);

		// Read before loadVideos, because the background task checks uid before fetching.
		uid = UserInfoUtil.getUserId();

		listView = (PullToRefreshListView) findViewById(R.id.MineListView);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		loadVideos();

		// Turns off the analytics library's automatic activity timing. Sessions are reported from
		// onResume and onPause below.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(MultiScreenSelectVideo.this);

	}

	// 点击控制返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes only this picker; the caller gets RESULT_CANCELED.
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
		// 这里做下拉刷新
		@Override
		public void onPullDownToRefresh() {
			EtcastApplication.taskExecutor.execute(new Runnable() {
				public void run() {
					// page goes back to 1, so the next fetch asks for the first page and may fall
					// back to the cache.
					videos = null;
					page = 1;
					loadVideos();
				}
			});
		}

		// 这里做上拉加载，在已加载的列表后面加载下一页
		@Override
		public void onPullUpToRefresh() {
			EtcastApplication.taskExecutor.execute(new Runnable() {
				public void run() {
					// The inner task does the fetch. For example, after the first load page is 2,
					// so this call requests page 2, and page becomes 3 if the reply is a non-empty
					// object.
					EtcastApplication.taskExecutor.execute(new Runnable() {
						public void run() {
							try {
								videoItems = fetchVideos();
								final ArrayList<SubChannelInfo> items = videoItems;
								// The adapter's list changes on the UI thread, before message 1
								// refreshes the view.
								runOnUiThread(new Runnable() {
									public void run() {
										if (items != null) {
											for (SubChannelInfo subChannel : items) {
												videoAdapter.addItem(subChannel);
											}
										}
									}
								});
								handler.obtainMessage(1).sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
	};

	/**
	 * Replaces the adapter with one built over videos. Items that pull-up added to the previous
	 * adapter are dropped on the next call.
	 */
	public final void refreshAdapter() {
		videoAdapter = new RealTimeListAdapter2(context, videos);
		listView.setAdapter(videoAdapter);
		videoAdapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}

	/**
	 * Synchronized, so a pull-up fetch and a reload cannot change page or videoItems at the same
	 * time. The network is used only when it is connected and the cache has expired. Each network
	 * reply is written to the cache, so the cache holds the most recent page fetched. Otherwise,
	 * page 1 reads that cached JSON, and any later page returns an empty list with no toast.
	 */
	public final synchronized ArrayList<SubChannelInfo> fetchVideos()
			throws Exception {

		videoItems = new ArrayList<SubChannelInfo>();
		String jsonString;
		if (NetworkUtil.isNetworkConnected(context)
				&& FileCacheUtil.isCacheExpired(CacheKeys.mineDianBoCache,
						context)) {
			jsonString = MyVideoListRequest.fetchMyVideoList(uid, page);
			FileCacheUtil.writeSerializable(jsonString, CacheKeys.mineDianBoCache,
					context);
		} else {
			if (page == 1)
				jsonString = (String) FileCacheUtil.readSerializable(
						CacheKeys.mineDianBoCache, context);
			else {
				return videoItems;
			}
		}

		if (jsonString != null && !jsonString.equals("")) {

			JSONObject resultObject = new JSONObject(jsonString);

			// page grows for any non-empty object, even when success is not "true".
			if (resultObject.length() > 0) {
				this.page++;

			}
			String success = resultObject.getString("success");
			if (success.equals("true")) {
				JSONArray videosJson = new JSONArray(
						resultObject.getString("list"));

				for (int i = 0; i < videosJson.length(); i++) {
					JSONObject videoJson = new JSONObject(videosJson.getString(i));
					SubChannelInfo subChannelInfo = new SubChannelInfo();
					subChannelInfo.setId(videoJson.getInt("id"));
					subChannelInfo.setName(videoJson.getString("title"));
					subChannelInfo.setType(videoJson.getString("type"));
					// liveTime is a nested object; only its time field is kept as the date.
					subChannelInfo.setDate(new JSONObject(videoJson
							.getString("liveTime")).getString("time"));
					subChannelInfo.setPlayTime(videoJson.getString("playTime"));
					subChannelInfo.setDescribe(videoJson.getString("describe"));
					subChannelInfo.setPlayCount(videoJson.getString("playCount"));
					subChannelInfo.setPraiseCount(videoJson
							.getString("praiseCount"));

					// Entries of type liveType take their path from liveUrl, and all others from
					// videoUrl.
					if (subChannelInfo.getType().equals(ServerConfig.liveType))
						subChannelInfo
								.setZbFilePath(videoJson.getString("liveUrl"));
					else
						subChannelInfo.setZbFilePath(videoJson
								.getString("videoUrl"));

					subChannelInfo.setScreenShotsImgUrl(videoJson
							.getString("liveImgUrl"));

					// The owner's logo, nickname and user name come from the nested user object.
					JSONObject userJson = new JSONObject(videoJson.getString("user"));
					subChannelInfo
							.setLogoImgUrl(userJson.getString("logoImgUrl"));
					subChannelInfo.setOwnerNickName(userJson.getString("nickName"));
					subChannelInfo.setOwnerName(userJson.getString("userName"));
					videoItems.add(subChannelInfo);
				}

			} else {
				// Shows a toast and returns the empty list started at the top of this method.
				SelectCompany.showToastResId(R.string.Data_back_to_fail);
			}
		} else {
			SelectCompany.showToastResId(R.string.Data_access_failed);
		}
		return videoItems;
	}

	/**
	 * Reports the pause to the analytics library, pairing with the onResume call below.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}
}
