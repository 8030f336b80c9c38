/*
 * Lists the signed-in user's own live channels as a pull-to-refresh list of categories. onCreate
 * shows a progress dialog and runs loadChannelGroups on the shared task executor.
 * loadChannelGroups fetches JSON from the server when online and the cache has expired, writing it
 * back to the cache, or otherwise reads the cached string, then parses it into ChannelCategory
 * objects that hold SubChannelInfo entries. The list is handed to a new ChannelListAdapter on the
 * UI thread, and a pull-down reloads it the same way from page 1. Tapping a row or an expandable
 * child opens TvPlayerActivity for the chosen sub-channel, so channelGroups, results and page are
 * shared between the worker thread and the UI callbacks.
 */
package com.calvevo.etcast.layout;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.activity.TvPlayerActivity;
import com.calvevo.etcast.adapter.ChannelListAdapter;
import com.calvevo.etcast.api.MyVideoListRequest;
import com.calvevo.etcast.base.MyActivity;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.model.ChannelCategory;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.util2.FileCacheUtil;
import com.calvevo.etcast.util2.NetworkUtil;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineRealTimeActivity extends MyActivity {
	Context context;
	ExpandableListView expandableList;
	PullToRefreshListView listView;

	/**
	 * Adapter that listView currently shows; each load replaces it, and itemClickListener reads
	 * categories from it.
	 */
	ChannelListAdapter channelAdapter ;
	/**
	 * Latest list returned by loadChannelGroups, written on the worker thread; childClickListener
	 * indexes into it directly, and a pull-down sets it to null until the reload returns.
	 */
	ArrayList<ChannelCategory> channelGroups;
	/**
	 * Rebuilt as a new empty list on every loadChannelGroups call and returned as its result, so
	 * on an exception it holds the categories parsed so far.
	 */
	ArrayList<ChannelCategory> results;
	ChannelListAdapter adapter;


	/**
	 * Created in onCreate on the parent activity; the load callbacks dismiss it, and a pull-down
	 * dismisses it again.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player_real_time);

		context = this;
		expandableList = (ExpandableListView) findViewById(R.id.list);
		expandableList.setOnChildClickListener(childClickListener);
		listView = (PullToRefreshListView) findViewById(R.id.channelList);
		// BOTH enables pull-down and pull-up gestures; only pull-down reloads, pull-up just ends
		// the gesture.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		// The dialog is attached to the parent activity. It is closed by the UI callback below, or
		// inside loadChannelGroups when no data arrives.
		progressDialog = UserInfoUtil.showProgressDialog(this.getParent(),R.string.Strive_Loading); 
		
		// loadChannelGroups may do network and file I/O, so it runs off the main thread. Views may
		// only be touched on the UI thread, so adapter work goes through runOnUiThread.
		EtcastApplication.taskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Assigned on the worker thread before the UI runnable is posted, so the runnable
				// sees the loaded list.
				channelGroups = loadChannelGroups();
				runOnUiThread(new Runnable() {
					public void run() {
						// A new adapter is built over each loaded list instead of updating the old
						// one.
						channelAdapter = new ChannelListAdapter(context,channelGroups);
						listView.setAdapter(channelAdapter);
						channelAdapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						progressDialog.dismiss();
						progressDialog.cancel();
					}
				});
			}
		});
	}
	/**
	 * Runs on a worker thread and never returns null. When the parsed list has any entries, page
	 * moves on by one, e.g. from 1 to 2 after a first load with three categories. A null or empty
	 * response closes the dialog and shows a toast instead.
	 */
	@SuppressWarnings("unchecked")
	final ArrayList<ChannelCategory> loadChannelGroups() {
		results = new ArrayList<ChannelCategory>();
		try {
			String liveList;
			// load from the server when online and the cache is due, otherwise use the cache
			if (NetworkUtil.isNetworkConnected(context) &&
					FileCacheUtil.isCacheExpired(CacheKeys.mineLiveCache, context)) {
				// Only a non-empty response overwrites the cache, so an empty reply keeps the old
				// cached copy but still falls through to the failure branch below.
				liveList = MyVideoListRequest.fetchMyVideoList(UserInfoUtil.getUserId(),page);
				if (liveList != null && !liveList.equals(""))
					FileCacheUtil.writeSerializable(liveList, CacheKeys.mineLiveCache, context);
			} else {
				// The cache holds the String written by writeSerializable above, hence the cast.
				liveList = (String) FileCacheUtil.readSerializable(CacheKeys.mineLiveCache, context);
			}
			
			if (liveList != null && !liveList.equals("")) {

			JSONObject jsonIn = new JSONObject(liveList);
			JSONArray array = new JSONArray(jsonIn.getString("list"));
			// The page advances on the cached path as well as on the network path, whenever the
			// list is non-empty.
			if(array.length() > 0){
				page += 1;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = new JSONObject(array.getString(i));
				// The id arrives as a string and is parsed; a non-numeric value throws, and the
				// catch below returns the categories parsed up to that point.
				int categoryId = Integer.parseInt(object.getString("mine_channels_id"));
				
				// mine_channels is read as a string and parsed again into an array.
				JSONArray list = new JSONArray(object.getString("mine_channels"));
				ArrayList<SubChannelInfo> channels = new ArrayList<SubChannelInfo>();
				for (int j = 0; j < list.length(); j++) {
				JSONObject json = new JSONObject(list.getString(j));
				SubChannelInfo subChannelInfo = new SubChannelInfo();
				subChannelInfo.setId(json.getInt("id"));
				subChannelInfo.setLiveTemplatePath(json.getString("liveTemplatePath"));
				subChannelInfo.setName(json.getString("name"));
				subChannelInfo.setPassword(json.getString("pwd"));
				subChannelInfo.setType(json.getString("type"));
				subChannelInfo.setDate(json.getString("date"));
				subChannelInfo.setLiveTime(json.getString("liveTime"));
				subChannelInfo.setDescribe(json.getString("describe"));
				subChannelInfo.setPlayCount(json.getString("playCount"));
				subChannelInfo.setPraiseCount(json.getString("praiseCount"));
				// Category -1 takes its play path from playWebPath; every other category uses
				// zbFilePath.
				if(categoryId == -1){
					subChannelInfo.setZbFilePath(json.getString("playWebPath"));
				}else{
					subChannelInfo.setZbFilePath(json.getString("zbFilePath"));
				}
				subChannelInfo.setLogoImgUrl(json.getString("logoImgUrl"));
				subChannelInfo.setScreenShotsImgUrl(json.getString("screenShotsImgUrl"));
				subChannelInfo.setOwnerNickName(json.getString("nickName"));
				subChannelInfo.setCommentCount(json.getString("commentCount"));
	     		subChannelInfo.setPlayTime(json.getString("playTime"));
				subChannelInfo.setOwnerName(json.getString("userName"));
				channels.add(subChannelInfo);
				}
				ChannelCategory channel = new ChannelCategory();
				channel.setId(categoryId);
				channel.setName(object.getString("mine_channels_TypeName"));
				channel.setDescribe(object.getString("mine_head_img"));
				channel.setSubChannels(channels);
				results.add(channel);
			}
			}else{
				// This method runs off the UI thread, so closing the dialog is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						progressDialog.cancel();
					}
				});
				
				SelectCompany.showToastResId(R.string.Data_access_failed);
			}
		} catch (Exception e) {
			// Network, cache and JSON errors all end up here; the partly filled results list is
			// still returned, and the caller's UI runnable still closes the dialog.
			e.printStackTrace();
		}
		return results;
	}
	 /**
	  * On message 1 notifies adapter of changed data; other message codes are ignored.
	  */
	 Handler refreshHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		 };
		 
	 /**
	  * OnRefreshListener2 gives separate callbacks for pulling down and pulling up.
	  */
	 PullToRefreshBase.OnRefreshListener2 refreshListener = 
				new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
				EtcastApplication.taskExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						// The list is cleared and page reset on the worker thread before
						// reloading.
						channelGroups = null;
						// page is reset before loadChannelGroups so the request asks for the first
						// page. loadChannelGroups then advances it.
						page = 1;
						channelGroups = loadChannelGroups();
						runOnUiThread(new Runnable() {
							public void run() {
								// Same UI handoff as in onCreate, including closing the progress
								// dialog opened there.
								channelAdapter = new ChannelListAdapter(context,channelGroups);
								listView.setAdapter(channelAdapter);
								channelAdapter.notifyDataSetChanged();
								listView.onRefreshComplete();
								progressDialog.dismiss();
								progressDialog.cancel();
							}
						});
					}
				});
				
			}

			@Override
			public void onPullUpToRefresh() {
				// Pull-up loads nothing; ending the refresh here stops the indicator from
				// spinning.
				listView.onRefreshComplete();
				
			}
		};
		
		ArrayList<ChannelCategory> cachedGroups = new ArrayList<ChannelCategory>();
		private View.OnClickListener clickListener = new View.OnClickListener(){
			public void onClick(View view) {
				switch (view.getId()) {
				default:
					break;
				}
			}};
			
		/**
		 * Shows a confirmation dialog on the parent activity; returning true consumes the long
		 * press so no item click follows it.
		 */
		AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				new AlertDialog.Builder(getParent())
				.setTitle(R.string.Tips)
				.setIcon(R.drawable.ic_launcher).setMessage(R.string.Confirm_delete_it)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
				return true;
			}
		};
		
		

		
		/**
		 * Tapping a category opens its first sub-channel. Categories with a null or empty
		 * sub-channel list ignore the tap. position, less the list's header rows, indexes the
		 * categories of the adapter the list shows.
		 */
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With one header row, for example, tapped position 1 maps to category 0.
				ChannelCategory group = (ChannelCategory) channelAdapter.getItem(position - listView.getRefreshableView().getHeaderViewsCount());
				if((group.getSubChannels() != null) && (group.getSubChannels().size() > 0)){
					SubChannelInfo subChannelInfo = group.getSubChannels().get(0);
					Intent videoPlayerIntent = new Intent(context, TvPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("subChanelInfo", subChannelInfo);
					// The same two extras are put by childClickListener below and by TitleLay's
					// item click.
					bundle.putBoolean("BelongToMe", true);
					videoPlayerIntent
					.putExtras(bundle);
					context.startActivity(videoPlayerIntent);
				}
			}
		};
		
		/**
		 * groupPosition is the group index and childPosition the child index, both into
		 * channelGroups. Returning true marks the click as handled.
		 */
		ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				// Indexes channelGroups itself rather than the adapter.
				SubChannelInfo subChannelInfo = channelGroups.get(groupPosition).getSubChannels().get(childPosition);
				Log.e("MineRealTime-------------", "-----------------"+subChannelInfo.getZbFilePath());
				Intent videoPlayerIntent = new Intent(MineRealTimeActivity.this.context, TvPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("subChanelInfo", subChannelInfo);
				bundle.putBoolean("BelongToMe", true);
				videoPlayerIntent
				.putExtras(bundle);
				MineRealTimeActivity.this.context.startActivity(videoPlayerIntent);
				
				return true;
			}
		};
		
		/**
		 * Page number sent to fetchMyVideoList. It starts at 1, onPullDownToRefresh() resets it, and loadChannelGroups
		 * advances it.
		 */
		private int page = 1;
}
