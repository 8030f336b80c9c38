/*
 * Shows the list of videos that MyVideoListRequest returns for the user id from UserInfoUtil, in a
 * pull-to-refresh list, and opens LiveTvPlayerActivity for a tapped row. loadData runs
 * fetchChannels on the shared executor, then returns to the main thread, where refreshAdapter
 * binds a new adapter over channels. Pull-down resets paging and repeats that load, while pull-up
 * fetches the next page and appends its rows to the existing adapter. fetchChannels reads either
 * the network or a single file-cache entry, and it advances the shared page counter after each
 * non-empty reply object. deleteHandler asks for confirmation before it sends a delete request for
 * the video id carried in its message.
 */
package com.calvevo.etcast.layout;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.calvevo.etcast.activity.LiveTvPlayerActivity;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.adapter.RealTimeListAdapter2;
import com.calvevo.etcast.api.DeleteLiveVideoApi;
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

public class MineDianBoActivity extends MyActivity{
	private PullToRefreshListView listView;
	Context context;
	private String userId;
	/**
	 * Replaced with a new list on each fetchChannels call, so the list a call returns is always
	 * that call's own instance.
	 */
	ArrayList<SubChannelInfo> fetchedChannels;
	private ProgressDialog progressDialog;
	public static boolean isLoaded = false;
	/**
	 * Backs the adapter built in refreshAdapter. loadData first swaps it for an empty list and
	 * then for the fetch result, so a fetch that throws leaves the list shown empty.
	 */
	private ArrayList<SubChannelInfo> channels;
	RealTimeListAdapter2 adapter;
	
	/**
	 * Handles only what 1, whose obj must be the video id as a String; any other object type fails
	 * the cast.
	 */
	Handler deleteHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				final String videoId = (String) msg.obj;
				// Built on the parent activity, the same context onCreate uses for the progress
				// dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setMessage(R.string.Are_you_sure_you_want_to_delete_this);
				builder.setTitle(R.string.Tips);
				builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int which)
					{
						dialog.dismiss();
						// Redraws the list before the request is sent; the rows are not changed
						// here, and the delete itself runs off the main thread on the shared
						// executor.
						adapter.notifyDataSetChanged();
						EtcastApplication.taskExecutor.execute(new Runnable()
						{
							boolean done = false;
							public void run()
							{
								try
								{
									// the delete is sent once, whatever the server answers
									if(!done)
									{
										String jsonStr = DeleteLiveVideoApi.delMyLiveVideo(videoId);
										// A reply counts as confirmed only when "true" occurs
										// after its first character. A null reply or any other
										// body leaves it unconfirmed, as does an exception.
										if((jsonStr!=null)&&(jsonStr.indexOf("true")>0))
										{
											done = true;
										}
									}
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						});
					}
				});
				builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int which)
					{
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Created during construction on the main thread, so its messages run there, after any
	 * runOnUiThread posts queued before them. Both codes redraw the list and end the pull
	 * indicator.
	 */
	Handler refreshHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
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

	private View.OnClickListener viewClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
			default:
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player_exhibition);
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

	/**
	 * Builds the adapter on channels, binds it, redraws and ends any pull indicator. It must run on
	 * the main thread.
	 */
	public  void refreshAdapter() {
		adapter = new RealTimeListAdapter2(context, channels);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();

	}
	
	/** 加载后台数据 **/
	public  synchronized ArrayList<SubChannelInfo> fetchChannels()
			 throws Exception
	{
	
		// Each call starts with a new list. The early returns below hand it back empty, and so
		// does a reply whose success is not true.
		fetchedChannels = new ArrayList<SubChannelInfo>();
		String jsonStr = null;
		if(NetworkUtil.isNetworkConnected(context))
    	{
			// Only an expired cache triggers a request, and a non-empty page 1 reply overwrites the
			// single cached entry. With a fresh cache or no network, only page 1 is served from the
			// cache and later pages return empty.
			if(FileCacheUtil.isCacheExpired(CacheKeys.mineDianBoCache, context))
			{
				jsonStr = MyVideoListRequest.fetchMyVideoList(userId,page);
				if(page==1 && jsonStr != null && !jsonStr.equals(""))
					FileCacheUtil.writeSerializable(jsonStr, CacheKeys.mineDianBoCache, context);
			}else{
				if(page!=1)
					return fetchedChannels;
				jsonStr = (String) FileCacheUtil.readSerializable(CacheKeys.mineDianBoCache, context);
			}
    	}else{
			if(page!=1)
				return fetchedChannels;
    		jsonStr = (String) FileCacheUtil.readSerializable(CacheKeys.mineDianBoCache, context);
    	}
		
		// Example: with page 1, a reply holding success true and a three-item list moves page to 2
		// and returns three rows. Page advances for any reply object with at least one key, even
		// when success is not true.
		if (jsonStr != null && !jsonStr.equals("")) {
			JSONObject resultObj = new JSONObject(jsonStr);
			if(resultObj.length()>0)
				page++;
			// A missing success or list key, or a missing field in any item, throws a
			// JSONException that the callers catch and print.
			if (resultObj.getString("success").equals("true")) {
				JSONArray listArray = new JSONArray(resultObj.getString("list"));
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
					channelInfo
							.setPraiseCount(resultObj.getString("praiseCount"));
					channelInfo.setZbFilePath(resultObj.getString("playWebPath"));
					channelInfo
							.setLogoImgUrl(resultObj.getString("logoImgUrl"));
					channelInfo.setScreenShotsImgUrl(resultObj
							.getString("screenShotsImgUrl"));
					channelInfo
							.setOwnerNickName(resultObj.getString("nickName"));
					channelInfo.setCommentCount(resultObj.getString("commentCount"));
					channelInfo.setPlayTime(resultObj.getString("playTime"));
					channelInfo
							.setOwnerName(resultObj.getString("userName"));
					fetchedChannels.add(channelInfo);
				}
			} else {
				// A parsed reply whose success is not "true" shows a toast and returns the empty
				// list.
				SelectCompany.showToastResId(R.string.Data_back_to_fail);
			}
		} else {
			SelectCompany.showToastResId(R.string.Data_access_failed);
		}

		return fetchedChannels;
	}
	
	/**
	 * Next page to request. It starts at 1 and is advanced only inside the synchronized
	 * fetchChannels; pull-down resets it to 1.
	 */
	private int page = 1;
	PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2()
	{
		public void onPullDownToRefresh()
		{

			// Runs on the executor and then calls loadData, which queues a further task. loadData
			// rebuilds the adapter, so rows appended by earlier pull-ups are dropped.
			EtcastApplication.taskExecutor.execute(new Runnable()
			{
				public void run()
				{
					channels = null;
					page = 1;
					loadData();
				}
			});
		}

		public void onPullUpToRefresh()
		{
			EtcastApplication.taskExecutor.execute(new Runnable()
			{
				public void run()
				{
					try
					{
						// Reads the list this call just returned. New rows go to the adapter,
						// which holds channels, on the main thread.
						final ArrayList<SubChannelInfo> loaded = fetchChannels();
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								if (loaded != null)
								{
									for (SubChannelInfo channel : loaded)
									{
										adapter.addItem(channel);
									}

								}
							}
						});
						// Sent to refreshHandler on the main looper after the append above was
						// posted, so the redraw and the end of the pull indicator come after the
						// new rows.
						Message msg = refreshHandler.obtainMessage(2);
						msg.sendToTarget();
					} catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			});
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent,View view,
				int position,long id)
		{
			// position counts the list's header rows; the row is read from the adapter the list
			// shows. The bundle keys must match those LiveTvPlayerActivity reads.
			position -= listView.getRefreshableView().getHeaderViewsCount();
			if (adapter != null && position >= 0 && position < adapter.getCount())
			{
				SubChannelInfo channelInfo = (SubChannelInfo) adapter.getItem(position);
				Intent intent = new Intent(context, LiveTvPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("subChanelInfo", channelInfo);
				bundle.putBoolean("BelongToMe", true);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}

		}
	};
	/**
	 * Starts the player with no extras, so no channel or ownership flag is passed.
	 */
	ExpandableListView.OnChildClickListener childClickListener = 
			new ExpandableListView.OnChildClickListener()
	{
		public boolean onChildClick(ExpandableListView parent,View v,
				int groupPosition,int childPosition,long id)
		{

			Intent intent = new Intent(context, LiveTvPlayerActivity.class);
			context.startActivity(intent);
			return true;
		}
	};
}
