/*
 * Shows the list of videos that MyVideoListRequest returns for the user id from UserInfoUtil, in a
 * pull-to-refresh list, and opens TvPlayerActivity for a tapped row. The flow matches
 * MineDianBoActivity: loadData fetches on the shared executor and rebuilds the adapter on the main
 * thread, pull-down resets paging and reloads, and pull-up appends the next page. Here
 * fetchChannels advances page before each request, so page holds the page last asked for. Only
 * page 1 is ever read from or written to the file cache.
 */
package com.calvevo.etcast.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.activity.TvPlayerActivity;
import com.calvevo.etcast.adapter.RealTimeListAdapter2;
import com.calvevo.etcast.api.MyVideoListRequest;
import com.calvevo.etcast.base.MyActivity;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.util2.FileCacheUtil;
import com.calvevo.etcast.util2.NetworkUtil;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineExhibitionActivity extends MyActivity {
	private PullToRefreshListView listView;
	Context context;
	private String userId;
	ArrayList<SubChannelInfo> fetchedChannels;
	private ProgressDialog progressDialog;
	public static boolean isLoaded = false;
	/**
	 * Backs the adapter built in refreshAdapter. loadData sets it to an empty list before the
	 * fetch, so a fetch that throws leaves the list shown empty.
	 */
	private ArrayList<SubChannelInfo> channels;

	RealTimeListAdapter2 adapter;

	/**
	 * Redraws the list for what 1; any other code only reaches the base Handler.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			default:

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.player_exhibition);
		context = this;
		progressDialog = UserInfoUtil.showProgressDialog(getParent(),
				R.string.Strive_Loading);
		userId = UserInfoUtil.getUserId();

		listView = (PullToRefreshListView) findViewById(R.id.mineExhibition_list);
		// BOTH enables pull-down and pull-up, which reach the two methods of refreshListener.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		loadData();

	}

	/** 加载后台数据 **/
	private void loadData() {
		channels = new ArrayList<SubChannelInfo>();

		EtcastApplication.taskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// With no user id the task ends here: nothing is fetched, the adapter is not built
				// and the progress dialog stays open.
				if (userId == null || userId.equals(""))
					return;

				try {
					channels = fetchChannels();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The list view and adapter are only touched on the main thread, hence this
				// hop back after the fetch, failed or not.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						refreshAdapter();
						progressDialog.dismiss();
						progressDialog.cancel();

					}
				});
			}

		});
	}

	public void refreshAdapter() {
		// Must run on the main thread. It binds a new adapter over channels, so rows appended by
		// earlier pull-ups are replaced.
		adapter = new RealTimeListAdapter2(context, channels);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();

	}

	/** 加载后台数据 **/
	public synchronized ArrayList<SubChannelInfo> fetchChannels()
			throws Exception {

		fetchedChannels = new ArrayList<SubChannelInfo>();
		// Advanced before any request. Starting from 0, the first call asks for page 1 and the
		// next pull-up asks for page 2.
		page++;
		String jsonStr = null;
		if(NetworkUtil.isNetworkConnected(context))
    	{
    		// The cache holds page 1 only: a later page or an expired cache triggers a request, and
    		// a non-empty page 1 reply overwrites the single cached entry. With a fresh cache, page
    		// 1 is served from the cache.
    		if(page!=1 || FileCacheUtil.isCacheExpired(CacheKeys.mineExhibitionCache, context))
    		{
    			jsonStr = MyVideoListRequest.fetchMyVideoList(userId,page);
    			if(page==1 && jsonStr != null && !jsonStr.equals(""))
    				FileCacheUtil.writeSerializable(jsonStr, CacheKeys.mineExhibitionCache, context);
    		}else{
    			jsonStr = (String) FileCacheUtil.readSerializable(CacheKeys.mineExhibitionCache,context);
    		}		
    	}else{
    		// With no network only page 1 is served, from the cache; a later page returns empty
    		// and is not counted as requested.
    		if(page!=1) {
    			page--;
    			return fetchedChannels;
    		}
    		jsonStr = (String) FileCacheUtil.readSerializable(CacheKeys.mineExhibitionCache,context);
    	}
		
		// Example: on first load page goes from 0 to 1 and a fresh cache serves page 1 from the
		// file. A pull-up then requests page 2 from the network even while the cache is fresh.
		// Page stays advanced even when the reply is empty or its success is not true.
		if (jsonStr != null && !jsonStr.equals("")) {
			JSONObject resultObj = new JSONObject(jsonStr);

			// A missing success or list key, or a missing field in any item, throws a
			// JSONException that the callers catch and print.
			if (resultObj.getString("success").equals("true")) {
				JSONArray listArray = new JSONArray(
						resultObj.getString("list"));
				for (int i = 0; i < listArray.length(); i++) {

					resultObj = new JSONObject(listArray.getString(i));
					SubChannelInfo channelInfo = new SubChannelInfo();
					channelInfo.setId(resultObj.getInt("id"));
					channelInfo.setLiveTemplatePath(resultObj
							.getString("liveTemplatePath"));
					channelInfo.setName(resultObj.getString("name"));
					channelInfo.setPassword(resultObj.getString("pwd"));
					channelInfo.setType(resultObj.getString("type"));
					channelInfo.setDate(resultObj.getString("date"));
					channelInfo.setLiveTime(resultObj.getString("liveTime"));
					channelInfo.setDescribe(resultObj.getString("describe"));
					channelInfo.setPlayCount(resultObj.getString("playCount"));
					channelInfo.setPraiseCount(resultObj
							.getString("praiseCount"));
					channelInfo.setZbFilePath(resultObj
							.getString("zbFilePath"));
					channelInfo.setLogoImgUrl(resultObj
							.getString("logoImgUrl"));
					channelInfo.setScreenShotsImgUrl(resultObj
							.getString("screenShotsImgUrl"));
					channelInfo
							.setOwnerNickName(resultObj.getString("nickName"));
					channelInfo.setCommentCount(resultObj
							.getString("commentCount"));
					channelInfo.setPlayTime(resultObj.getString("playTime"));
					channelInfo
							.setOwnerName(resultObj.getString("userName"));
					fetchedChannels.add(channelInfo);
				}
			} else {
				SelectCompany.showToastResId(R.string.Data_back_to_fail);
			}
		} else {
			SelectCompany.showToastResId(R.string.Data_access_failed);
		}

		return fetchedChannels;
	}

	/**
	 * Page last requested, with 0 meaning none yet. Pull-down resets it to 0 so that the next
	 * fetch asks for page 1.
	 */
	private int page = 0;
	PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
		public void onPullDownToRefresh() {

			EtcastApplication.taskExecutor.execute(new Runnable() {
				public void run() {
					// Runs on the executor and then calls loadData, which queues a further task to
					// fetch page 1 and rebuild the adapter.
					channels = null;
					page = 0;
					loadData();
				}
			});
		}

		public void onPullUpToRefresh() {
			EtcastApplication.taskExecutor.execute(new Runnable() {
				public void run() {
					try {
						final ArrayList<SubChannelInfo> loaded = fetchChannels();
						// New rows go to the adapter, which holds channels, on the main thread.
						runOnUiThread(new Runnable() {
							public void run() {
								if (loaded != null) {
									for (SubChannelInfo channel : loaded) {
										adapter.addItem(channel);
									}

								}
							}
						});
						// refreshHandler is a field declared below. It is read only when this task
						// runs, after construction, so it is already set by then.
						Message msg = refreshHandler.obtainMessage(2);
						msg.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
	};

	/**
	 * Created during construction on the main thread, so this message runs after the append posted
	 * just before it. Both codes redraw the list and end the pull indicator.
	 */
	Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				break;
			case 2:
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				break;
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// position counts the list's header rows; the row is read from the adapter the list
			// shows, which pull-up extends.
			position -= listView.getRefreshableView().getHeaderViewsCount();
			if (adapter == null || position < 0 || position >= adapter.getCount())
				return;
			SubChannelInfo channelInfo = (SubChannelInfo) adapter
					.getItem(position);
			Intent intent = new Intent(context, TvPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("subChanelInfo", channelInfo);
			bundle.putBoolean("BelongToMe", true);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};
	/**
	 * Starts the player with no extras, so no channel or ownership flag is passed.
	 */
	ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			Intent intent = new Intent(context, TvPlayerActivity.class);
			context.startActivity(intent);
			return true;
		}
	};
}
