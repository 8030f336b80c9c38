/*
 * Shows the signed-in user's own videos in a pull-to-refresh list inside an activity group.
 * Loading runs on a shared background executor, and the list rows are built on the UI thread.
 * startLoad resets the list and calls loadVideos. When offline or while the file cache is fresh,
 * loadVideos reads page 1 from that cache; otherwise it fetches the current page from the server,
 * then parses the JSON into SubChannelInfo rows and advances pageIndex. Pull-down resets the page
 * to 1 and reloads, while pull-up appends the next page to the adapter. The adapter is given
 * messageHandler: message 1 asks the user to confirm deleting a video, and message 3 redraws the
 * list and ends the refresh.
 */
package com.calvevo.etcast.layout;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.RealTimeListAdapter2;
import com.calvevo.etcast.activity.LiveTvPlayerActivity;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.activity.TvPlayerActivity;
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

public class LayMine extends ActivityGroup {
	private Context context;
	private PullToRefreshListView listView;
	RealTimeListAdapter2 adapter;
	Intent intent;
	String selectedType;

	private ProgressDialog loadingDialog;
	private LinearLayout titleLayout;
	private String userId;

	/**
	 * Created on the main thread along with the activity, so every message it handles runs on the
	 * UI thread, including messages sent from executor threads, where list and dialog work is
	 * allowed.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				break;
			case 1:
				// Message 1 must carry the video id as a String in obj; any other type fails this
				// cast.
				final String videoId = (String) msg.obj;
				// The confirmation dialog is built on the parent activity that hosts this group,
				// not on this embedded activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setMessage(R.string.Are_you_sure_you_want_to_delete_this);
				builder.setTitle(R.string.Tips);
				builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						adapter.notifyDataSetChanged();
						// The delete request is network work, so it runs on the executor, off the
						// UI thread.
						EtcastApplication.taskExecutor.execute(new Runnable() {
							private boolean status = false;

							@Override
							public final void run() {
								try {
									// The delete is sent once, whatever the server answers
									if (!status) {
										String resultTxt = DeleteLiveVideoApi.delMyLiveVideo(videoId);
										// A reply counts as success only if it contains "true"
										// after its first character.
										if (resultTxt != null && resultTxt.indexOf("true") > 0) {
											status = true;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
				builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Rows handed to each new adapter by refreshAdapter; startLoad replaces the list, and so does
	 * each completed first-page load.
	 */
	private ArrayList<SubChannelInfo> videoList;
	/**
	 * Next page to request. loadVideos raises it after each non-empty JSON reply, and pull-down
	 * resets it to 1. Example: after page 1 loads it becomes 2, so the next pull-up asks for page
	 * 2.
	 */
	private int pageIndex = 1;
	PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public final void onPullDownToRefresh() {
			EtcastApplication.taskExecutor.execute(new Runnable() {
				public final void run() {
					// Clearing the list and the page lets startLoad begin again from page 1;
					// startLoad then sets a new empty list before its load finishes.
					videoList = null;
					pageIndex = 1;
					startLoad();
				}
			});
		}

		@Override
		public final void onPullUpToRefresh() {
			EtcastApplication.taskExecutor.execute(new Runnable() {
				public final void run() {
					// Loading the next page is queued as a separate task
					EtcastApplication.taskExecutor.execute(new Runnable() {
						public final void run() {
							try {
								// Rows are read from the list that loadVideos has just returned.
								// Offline, or while the cache is valid, that list is empty past
								// page 1. They join the adapter on the UI thread.
								final ArrayList<SubChannelInfo> loaded = loadVideos();
								// This runnable and the message 3 below are queued on the main
								// thread in that order, so the rows are added before the list is
								// redrawn and the refresh indicator stops.
								runOnUiThread(new Runnable() {
									public void run() {
										if (loaded != null) {
											for (SubChannelInfo info : loaded) {
												adapter.addItem(info);
											}
										}
									}
								});
								messageHandler.obtainMessage(3).sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int itemIndex, long id) {
			// The row is read from the adapter the list shows, past the list's header rows.
			itemIndex -= listView.getRefreshableView().getHeaderViewsCount();
			// Taps on header rows, or beyond the adapter's rows, fall outside this range and are
			// ignored.
			if (adapter != null && itemIndex >= 0 && itemIndex < adapter.getCount()) {
				SubChannelInfo info = (SubChannelInfo) adapter.getItem(itemIndex);
				selectedType = info.getType();
				// exhibitionType entries need a non-empty play time before the player opens. Other types
				// go to the live player without that check.
				if (selectedType.equals(ServerConfig.exhibitionType)) {
					intent = new Intent(context, TvPlayerActivity.class);
					if (info.getPlayTime().length() <= 0) {
						Toast.makeText(context, context.getResources().getString(R.string.Write_complete_video), Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					intent = new Intent(context, LiveTvPlayerActivity.class);
				}
				// The player receives the row itself and a flag marking it as one of this user's
				// own videos.
				Bundle bundle = new Bundle();
				bundle.putSerializable("subChanelInfo", info);
				bundle.putBoolean("BelongToMe", true);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.lay_mine);
		context = this;
		titleLayout = (LinearLayout) findViewById(R.id.TitleLay);
		titleLayout.addView(new TitleLay(context, "layMine"));

		// The loading dialog is created before startLoad, because the load's UI step dismisses it;
		// it is attached to the parent activity.
		loadingDialog = UserInfoUtil.showProgressDialog(getParent(), R.string.Strive_Loading);
		userId = UserInfoUtil.getUserId();
		listView = (PullToRefreshListView) findViewById(R.id.MineListView);
		// BOTH mode enables pull-down and pull-up, and both are routed to refreshListener.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);

		// startLoad needs listView and loadingDialog to be set already, as its completion step
		// uses both.
		startLoad();
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
	}

	/**
	 * Runs loadVideos on the executor for the current pageIndex, then builds a fresh adapter on
	 * the UI thread. A new empty list is set first, so refreshAdapter still has rows if the load
	 * throws. With a null or empty user id no load runs, and the loading dialog stays up.
	 */
	private void startLoad() {
		videoList = new ArrayList<SubChannelInfo>();
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public final void run() {
				if (userId != null && !userId.equals("")) {
					try {
						videoList = loadVideos();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A failed load builds the list and closes the dialog too.
					runOnUiThread(new Runnable() {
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

	/**
	 * Replaces the adapter rather than updating it, so the list shows exactly videoList, and any
	 * rows added by pull-ups are dropped. Must run on the UI thread.
	 */
	public final void refreshAdapter() {
		adapter = new RealTimeListAdapter2(context, videoList, messageHandler);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}

	/**
	 * Working list of the latest loadVideos call; each call replaces it, and callers use the
	 * returned reference.
	 */
	ArrayList<SubChannelInfo> videos;

	/**
	 * Synchronized so that overlapping loads from pull-down and pull-up cannot interleave their
	 * use of pageIndex and videos. Past page 1, when offline or while the cache is fresh, it
	 * returns an empty list. It asks SelectCompany to show a toast when the data is empty or
	 * reports failure.
	 */
	public synchronized final ArrayList<SubChannelInfo> loadVideos() throws Exception {
		videos = new ArrayList<SubChannelInfo>();
		String cacheData;
		// Offline or cache still valid: only the first page is served from the cache
		if (!NetworkUtil.isNetworkConnected(context) || !FileCacheUtil.isCacheExpired(CacheKeys.mineDianBoCache, context)) {
			if (pageIndex == 1) {
				cacheData = (String) FileCacheUtil.readSerializable(CacheKeys.mineDianBoCache, context);
			} else {
				return videos;
			}
		} else {
			cacheData = MyVideoListRequest.fetchMyVideoList(userId, pageIndex);
			// Only page 1 is cached, as only page 1 is read from the cache, and no failed fetch.
			if (pageIndex == 1 && cacheData != null && !cacheData.equals("")) {
				FileCacheUtil.writeSerializable(cacheData, CacheKeys.mineDianBoCache, context);
			}
		}

		if (cacheData != null && !cacheData.equals("")) {
			JSONObject resultObject = new JSONObject(cacheData);
			// Any reply with at least one key moves to the next page, even one whose success is
			// not "true".
			if (resultObject.length() > 0) {
				pageIndex++;
			}
			// getString and getInt throw if success or any read field is missing; the load then
			// ends with an exception, which both callers catch and log.
			if (resultObject.getString("success").equals("true")) {
				JSONArray videoArray = new JSONArray(resultObject.getString("list"));
				for (int i = 0; i < videoArray.length(); i++) {
					JSONObject videoJson = new JSONObject(videoArray.getString(i));
					SubChannelInfo info = new SubChannelInfo();
					info.setId(videoJson.getInt("id"));
					info.setName(videoJson.getString("title"));
					info.setType(videoJson.getString("type"));
					// liveTime is itself a JSON object string; only its time field becomes the
					// date.
					info.setDate(new JSONObject(videoJson.getString("liveTime")).getString("time"));
					info.setPlayTime(videoJson.getString("playTime"));
					info.setShareWay(videoJson.getString("shareWay"));
					info.setDescribe(videoJson.getString("describe"));
					info.setPlayCount(videoJson.getString("playCount"));
					info.setPraiseCount(videoJson.getString("praiseCount"));
					// liveType and otherLiveType take their file path from liveUrl. All other types take it
					// from videoUrl.
					if (info.getType().equals(ServerConfig.liveType) || info.getType().equals(ServerConfig.otherLiveType)) {
						info.setZbFilePath(videoJson.getString("liveUrl"));
					} else {
						info.setZbFilePath(videoJson.getString("videoUrl"));
					}
					info.setScreenShotsImgUrl(videoJson.getString("liveImgUrl"));

					// user is a nested JSON object string holding the owner's logo, nickname and
					// user name.
					JSONObject userObject = new JSONObject(videoJson.getString("user"));
					info.setLogoImgUrl(userObject.getString("logoImgUrl"));
					info.setOwnerNickName(userObject.getString("nickName"));
					info.setOwnerName(userObject.getString("userName"));
					videos.add(info);
				}
			} else {
				SelectCompany.showToastResId(R.string.Data_back_to_fail);
			}
		} else {
			SelectCompany.showToastResId(R.string.Data_access_failed);
		}
		return videos;
	}

	/**
	 * Back reports to the analytics agent and then kills the whole process, so the parent call
	 * below only matters for other keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MobclickAgent.onKillProcess(context);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pause and resume are each passed to the analytics agent after the platform call, as a
	 * matching pair.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
