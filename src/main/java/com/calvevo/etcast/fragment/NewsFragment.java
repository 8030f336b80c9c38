/*
 * Shows one channel's paged video list with pull-to-refresh in both directions, and opens a player
 * for a tapped item. onCreate queues InitialLoadRunnable on EtcastApplication.taskExecutor. A pull
 * down clears the list and queues RefreshItemsRunnable, and a pull up queues AppendItemsRunnable.
 * Each of these calls fetchVideoList, which takes the JSON from the server or the file cache,
 * parses it into SubChannelInfo items and advances page, then sends message 0. The handler then
 * builds an adapter if none exists, refreshes the list and ends the refresh. Worker threads write
 * items, adapter, page and fetchedItems, and the handler reads them on its own thread.
 */
package com.calvevo.etcast.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.RealTimeListAdapter2;
import com.calvevo.etcast.activity.LiveTvPlayerActivity;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.activity.TvPlayerActivity;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.util2.FileCacheUtil;
import com.calvevo.etcast.util2.NetworkUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public final class NewsFragment extends Fragment{
	
	/* 菜单标题名称 */  
    String title;  
    /* 菜单名称ID */  
    int channelId;
    
    /**
     * Set in onAttach, and used as the Context for intents, the network check and cache reads and
     * writes.
     */
    Activity activity;
	SubChannelInfo selectedItem;
	String itemType;
	Intent intent;
    
	/**
	 * Null means the next message 0 builds a new adapter over items; pull down,
	 * InitialLoadRunnable and onDestroyView all null it.
	 */
	RealTimeListAdapter2 adapter;

	/** items **/
	ArrayList<SubChannelInfo> items = new ArrayList<SubChannelInfo>();
	/**
	 * Replaced by a new list on each fetchVideoList call; AppendItemsRunnable reads it right after
	 * its own call.
	 */
	ArrayList<SubChannelInfo> fetchedItems;

	/** ListView **/
	PullToRefreshListView listView;
	
	ImageView loadingView;
	private RelativeLayout notifyView;
	private TextView notifyText;
	
	/**
	 * One-based page sent as "start"; raised after each non-empty JSON reply and reset to 1 by a
	 * pull down.
	 */
	private int page = 1;

	private Context context;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The header rows count in position, so with one header a tap on the first item
			// arrives as 1 and becomes index 0.
			position -= ((ListView) parent).getHeaderViewsCount();
			// Taps on headers, on footers, or while a pull down has set items to null are ignored.
			if(items == null || position < 0 || position >= items.size()){
				return;
			}
			selectedItem = items.get(position);
			itemType = selectedItem.getType();
			// A video with an empty play time opens nothing and only shows a toast; every other
			// type opens LiveTvPlayerActivity.
			if(itemType.equals(ServerConfig.exhibitionType)){
				if(selectedItem.getPlayTime().length()>0){
					intent = new Intent(activity, TvPlayerActivity.class);
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.Write_complete_video), Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				intent = new Intent(activity, LiveTvPlayerActivity.class);
			}
			// The player activity reads the item under "subChanelInfo" and the flag under
			// "BelongToMe".
			Bundle bundle = new Bundle();
			bundle.putSerializable("subChanelInfo", selectedItem);
			bundle.putBoolean("BelongToMe", true);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}	
	};

	PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh() {
			EtcastApplication.taskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// A null items makes setUserVisibleHint treat the page as empty, and a null
					// adapter makes message 0 wrap the list that RefreshItemsRunnable stores.
					items = null;
					adapter = null;
					// Back to page 1 so the fetch asks for the first page, which is also the only
					// page that may come from the cache.
					page = 1;
					EtcastApplication.taskExecutor
			                .execute(new RefreshItemsRunnable(NewsFragment.this));
				}
			});
		}

		@Override
		public void onPullUpToRefresh() {
			EtcastApplication.taskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Page is not reset, so the fetch requests whatever page the last successful
					// parse advanced to.
					EtcastApplication.taskExecutor
			                .execute(new AppendItemsRunnable(NewsFragment.this));
				}
			});
		}
	};

	/**
	 * Synchronized on the fragment, so only one fetch runs at a time and page and fetchedItems are
	 * not interleaved between loads. It throws on network, IO or JSON errors, leaving handling to
	 * the caller.
	 */
	public final synchronized ArrayList<SubChannelInfo> fetchVideoList()
			throws Exception {
		fetchedItems = new ArrayList<SubChannelInfo>();
		String result = null;
		// Goes to the server only when online and this channel's cache entry has expired;
		// otherwise it reads the cache. For channelId 3 the key is openHomeTabVideosCache + 3.
		if (NetworkUtil.isNetworkConnected(activity)
				&& FileCacheUtil.isCacheExpired(CacheKeys.openHomeTabVideosCache
						+ channelId, activity)) {
			String vgId = channelId + "";
			// The page number itself is sent as "start", with ServerConfig.pageSize as "limit".
			int start = page;
			String requestUrl = ServerConfig.baseUrl
					+ "AppMainAction!getVideoList.action";
			HttpPost request = new HttpPost(requestUrl);
			MultipartEntity mpEntity = new MultipartEntity();
			mpEntity.addPart("vgid", new StringBody(vgId));
			mpEntity.addPart("start", new StringBody(start + ""));
			mpEntity.addPart("limit", new StringBody(ServerConfig.pageSize+ ""));
			HttpClient httpClient = HttpUtils.createHttpClient(); // 创建HttpClient的接口
			request.setEntity(mpEntity);
			HttpResponse response = httpClient.execute(request);
			response.getStatusLine().getStatusCode();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			// Only the first line of the body is read, so the reply must be JSON on a single line.
			result = reader.readLine();
			if(channelId == 1){
				Log.e("NewsFragment", "---------所有数据街拍数据"+result);
			}
			// The key has no page in it and only the first page is read from the cache, so only
			// the first page is written to it.
			if (page == 1) {
				FileCacheUtil.writeSerializable(result,
						CacheKeys.openHomeTabVideosCache + channelId, activity);
			}
		} else {
			// 无网络或缓存未过期时，只有第一页读取缓存
			if (page != 1) {
				// With no network or a fresh cache, a pull up adds nothing and page stays where it
				// was.
				return fetchedItems;
			}
			result = (String) FileCacheUtil.readSerializable(
					CacheKeys.openHomeTabVideosCache + channelId, activity);
		}
		// With no data, a toast is shown through SelectCompany, the returned list is empty and
		// page is unchanged.
		if (null == result || result.equals("")) {
			SelectCompany.showToastResId(R.string.Data_access_failed);
		} else {
			JSONObject jsonObject = new JSONObject(result);
			// Any non-empty object advances page, even when "success" is not "true"; after a first
			// load, page goes from 1 to 2.
			if(jsonObject.length()>0){
				page++;
			}
			String status = jsonObject.getString("success");
			if (status.equals("true")) {
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				JSONObject itemObject;
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each list entry is read as text and parsed again, and a missing field in any
					// entry throws, which discards the whole page.
					itemObject = new JSONObject(jsonArray.getString(i));
					SubChannelInfo item = new SubChannelInfo();
					item.setId(itemObject.getInt("id"));
					item.setName(itemObject.getString("title"));
					item.setType(itemObject.getString("type"));
					// 获取直播时间
					String liveTime = itemObject.getString("liveTime");
					// "liveTime" holds JSON text of its own, and its "time" field becomes the
					// item's date.
					JSONObject time = new JSONObject(liveTime);
					item.setDate(time.getString("time"));
					// 获取视频时长
					item.setPlayTime(itemObject.getString("playTime"));
					item.setDescribe(itemObject.getString("describe"));
					item.setPlayCount(itemObject.getString("playCount"));
					item.setPraiseCount(itemObject.getString("praiseCount"));
					// An "isLive" of 1 marks the item checked, and any other value leaves it
					// unchecked.
					item.setChecked(itemObject.getInt("isLive") == 1 ? true
							: false);
					// The two live types take their stream from "liveUrl", and every other type
					// takes "videoUrl".
					if (item.getType().equals(ServerConfig.liveType)
							|| item.getType().equals(ServerConfig.otherLiveType)) {
						item.setZbFilePath(itemObject.getString("liveUrl"));
					} else
						item.setZbFilePath(itemObject.getString("videoUrl"));
					item.setScreenShotsImgUrl(itemObject
							.getString("liveImgUrl"));
					// Owner fields come from the nested "user" JSON text.
					JSONObject userJsonObject = new JSONObject(
							itemObject.getString("user"));
					item.setLogoImgUrl(userJsonObject.getString("logoImgUrl"));
					item.setOwnerNickName(userJsonObject.getString("nickName"));
					item.setOwnerName(userJsonObject.getString("userName"));
					fetchedItems.add(item);
				}
			} else
				SelectCompany.showToastResId(R.string.Data_back_to_fail);
		}
		return fetchedItems;
	}

	

	/**
	 * Created along with the fragment, so it runs on the looper of the thread that built it. Only
	 * message 0 is handled, and any other what value is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingView.setVisibility(View.GONE);
				if (adapter == null) {
					// The adapter wraps the items list object itself, so it shows the list stored
					// at the time it is built.
					adapter = new RealTimeListAdapter2(activity,items);
					listView.setAdapter(adapter);
				} 
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// Stored before super so that both fields are set from the first callback on.
		this.activity = activity;
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();  
        // Without arguments, the title is empty and the channel is 0.
        title = args != null ? args.getString("text") : "";    
        channelId = args != null ? args.getInt("id", 0) : 0; 
		// Starts before any view exists. A failed initial load posts message 0; a successful one
		// posts it if the page is shown by then, else setUserVisibleHint does when it is shown.
		EtcastApplication.taskExecutor
            .execute(new InitialLoadRunnable(this));
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.news_fragment, null);  
		listView = (PullToRefreshListView) view.findViewById(R.id.mListView);
		// BOTH turns on pull down and pull up, which reach refreshListener's two callbacks.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		
		TextView itemTextView = (TextView) view.findViewById(R.id.item_textview);
		loadingView = (ImageView) view.findViewById(R.id.detail_loading);
		notifyView = (RelativeLayout) view.findViewById(R.id.notify_view);
		notifyText = (TextView) view.findViewById(R.id.notify_view_text);
		itemTextView.setText(title);
        return view;  
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			if(items == null || items.size() == 0){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.obtainMessage(0).sendToTarget();
					}
				}).start();
		    } else{
		    	handler.obtainMessage(0).sendToTarget();
		    }
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("NewsFragment", "channel_id = " + channelId);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("onDestroyView", "channel_id = " + channelId);
		// Cleared so that message 0 after a new onCreateView builds an adapter for the new list
		// view.
		adapter = null;
	}
}
