/*
 * Shows one friend's videos in a pull-to-refresh list and opens a player for the tapped row.
 * onCreate reads the friend from the launching intent and calls loadVideos, which fetches the
 * first page on EtcastApplication.taskExecutor and binds a new adapter on the UI thread. Pulling
 * down resets page to 1 and reloads. Pulling up calls loadMoreVideos, which appends the next page
 * to the adapter and then sends message 2 so handler redraws the list and ends the pull.
 * fetchVideoList is the single network path and advances the shared page counter after each reply
 * object that has any keys.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.RealTimeListAdapter2;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.PeopleInfo;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.util2.UserInfoUtil;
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

public class FriendsVideoList extends Activity
{
	private Context context;
	/**
	 * Rebuilt by each fetchVideoList call and returned from it, so it holds only the latest page.
	 */
	ArrayList<SubChannelInfo> fetchedVideos;
	/**
	 * 视频列表加载动画弹出框
	 */
	private ProgressDialog loadingDialog;

	Intent intent;
	/**
	 * The list handed to the adapter built by bindAdapter and read by the click listener; it is
	 * null only between a pull-down reset and the next loadVideos assignment.
	 */
	private ArrayList<SubChannelInfo> videos;
	RealTimeListAdapter2 adapter;

	private PullToRefreshListView listView;

	/**
	 * 消息处理器
	 */
	Handler handler = new Handler()
	{
		@Override
		public final void handleMessage(Message msg)
		{
			// 更新列表
			switch (msg.what)
			{
				// Message 2 is the only one handled: loadMoreVideos sends it after both success
				// and failure, so it redraws rows already added to the adapter and stops the
				// pull-up indicator.
				case 2:
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 数据分页加载显示当前页数
	 */
	private int page = 1;
	/**
	 * 刷新加载更多
	 */
	PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2()
	{

		public void onPullDownToRefresh()
		{
			// 重置当前页面，加载数据
			EtcastApplication.taskExecutor.execute(new Runnable()
			{
				public final void run()
				{
					// The reset runs on the executor; loadVideos then puts a fresh empty list in
					// videos before queuing the fetch, so the reload sends start as 1.
					videos = null;
					page = 1;
					loadVideos();
				}
			});
		}

		public void onPullUpToRefresh()
		{
			// 加载数据
			EtcastApplication.taskExecutor.execute(new Runnable()
			{
				public final void run()
				{
					// loadMoreVideos queues its own task, so this outer task only hands the work
					// on.
					loadMoreVideos();
				}
			});
		}
	};
	/**
	 * list点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		public final void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{

			// The position counts the list's header rows too; a row outside videos (e.g. just
			// after a refresh emptied it) opens nothing.
			position -= listView.getRefreshableView().getHeaderViewsCount();
			if (videos == null || position < 0 || position >= videos.size())
			{
				return;
			}
			SubChannelInfo info = videos.get(position);
			videoType = info.getType();
			// A type equal to exhibitionType opens TvPlayerActivity; every other type, including liveType,
			// opens LiveTvPlayerActivity.
			if(videoType.equals(ServerConfig.exhibitionType)){
				intent = new Intent(context, TvPlayerActivity.class);
			}else{
				intent = new Intent(context, LiveTvPlayerActivity.class);
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("subChanelInfo", info);
			bundle.putBoolean("BelongToMe", true);
			
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};
	private String friendId;
	private TextView friendNameView;
	String videoType;
	private PeopleInfo peopleInfo;

	/**
	 * 加载视频列表
	 */
	private void loadVideos()
	{
		// A fresh empty list is set before the fetch, so a thrown fetchVideoList leaves videos
		// empty instead of holding the previous rows.
		videos = new ArrayList<SubChannelInfo>();

		EtcastApplication.taskExecutor.execute(new Runnable()
		{

			@Override
			public void run()
			{
				if (friendId != null && !friendId.equals(""))
				{
					try
					{
						videos = fetchVideoList();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// The adapter and views are touched only on the UI thread; a failed fetch
					// binds the empty list and closes the dialog too.
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							bindAdapter();
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
					});
				}

			}
		});
	}

	/**
	 * 加载下一页并追加到列表
	 */
	private void loadMoreVideos()
	{
		EtcastApplication.taskExecutor.execute(new Runnable()
		{
			public final void run()
			{
				try
				{
					// fetchVideoList sends the current page and then advances it, so each pull-up
					// asks for the next page; for example, after the first load moved page to 2,
					// this call sends start=2 and leaves page at 3.
					final ArrayList<SubChannelInfo> fetched = fetchVideoList();

					// The items are appended on the UI thread, before message 2 refreshes the list
					// there.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							if (fetched != null)
							{
								for (SubChannelInfo item : fetched)
								{
									adapter.addItem(item);
								}
							}
						}
					});
					handler.obtainMessage(2).sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// A failed page still ends the pull.
					handler.obtainMessage(2).sendToTarget();
				}
			}
		});
	}

	/**
	 * 返回
	 */
	public void FriendVideoList_back(View v)
	{
		System.gc();
		finish();
	}

	/**
	 * 视频列表适配器
	 */
	public final void bindAdapter()
	{

		// A new adapter is built over videos on each call, so a pull-down reload drops every row
		// that earlier pull-ups added to the old adapter; onRefreshComplete ends the pull-down
		// indicator.
		adapter = new RealTimeListAdapter2(context, videos);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}

	/**
	 * 获取好友视频列表
	 */
	public final synchronized ArrayList<SubChannelInfo> fetchVideoList() throws Exception
	{
		// The method is synchronized on the activity, so overlapping pull-down and pull-up tasks
		// read and bump page and rebuild fetchedVideos one at a time.
		fetchedVideos = new ArrayList<SubChannelInfo>();

		String userId = friendId;
		// The request sends fid, start and limit as multipart text parts; start carries the page
		// counter and limit carries ServerConfig.pageSize.
		int start = page;
		int limit = ServerConfig.pageSize;

		String uri = ServerConfig.baseUrl + "AppFriendAction!getFriendVideoList.action";
		HttpPost post = new HttpPost(uri);

		// 添加请求参数
		MultipartEntity reqEntity = new MultipartEntity();
		StringBody fidBody = new StringBody(userId);
		reqEntity.addPart("fid", fidBody);

		StringBody startBody = new StringBody(start + "");
		reqEntity.addPart("start", startBody);

		StringBody limitBody = new StringBody(limit + "");
		reqEntity.addPart("limit", limitBody);

		HttpClient client = HttpUtils.createHttpClient();
		post.setEntity(reqEntity);
		HttpResponse response = client.execute(post); // 执行请求

		// 请求响应码
		response.getStatusLine().getStatusCode();
		// 读取请求响应内容

		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response
				.getEntity().getContent(), "UTF-8"));
		// Only the first line of the body is parsed, so the reply must be one line of JSON; a
		// missing or empty line shows Data_access_failed and returns an empty list.
		String jsonDataString = bufferedReader.readLine();

		if (jsonDataString != null && !jsonDataString.equals(""))
		{
			JSONObject jsonData = new JSONObject(jsonDataString);

			// 返回数据不为空时页数加一，下次加载下一页
			if (jsonData.length() > 0)
			{
				// Any reply object with at least one key advances page, including one whose
				// success is not "true".
				page++;
			}
			if (jsonData.getString("success").equals("true"))
			{
				// videoList认为是JSONArray
				JSONArray videoList = new JSONArray(jsonData.getString("list"));
				for (int i = 0; i < videoList.length(); i++)
				{
					// Each entry and its nested liveTime and user values are parsed again from
					// their string form; any missing key throws JSONException out of the method,
					// dropping the whole page, including rows already parsed.
					JSONObject item = new JSONObject(videoList.getString(i));

					SubChannelInfo video = new SubChannelInfo();

					video.setId(item.getInt("id"));
					video.setName(item.getString("title"));
					video.setType(item.getString("type"));

					JSONObject liveTimeObj = new JSONObject(item.getString("liveTime"));
					String liveTime = liveTimeObj.getString("time");
					video.setLiveTime(liveTime);
					video.setPlayTime(item.getString("playTime"));
					video.setDescribe(item.getString("describe"));
					video.setPlayCount(item.getString("playCount"));
					video.setPraiseCount(item.getString("praiseCount"));

					// Live items take their play path from liveUrl and every other type from
					// videoUrl; both are stored through setZbFilePath.
					if (video.getType().equals(ServerConfig.liveType))
					{
						video.setZbFilePath(item.getString("liveUrl"));
					}
					else
					{
						video.setZbFilePath(item.getString("videoUrl"));
					}
					video.setScreenShotsImgUrl(item.getString("liveImgUrl"));

					JSONObject userJsonObj = new JSONObject(item.getString("user"));
					video.setLogoImgUrl(userJsonObj.getString("logoImgUrl"));
					video.setOwnerNickName(userJsonObj.getString("nickName"));
					video.setOwnerName(userJsonObj.getString("userName"));
					fetchedVideos.add(video);

				}
			}
			else
			{
				// A reply whose success is not "true" shows Data_back_to_fail and returns an empty
				// list, even though page may already have advanced.
				SelectCompany.showToastResId(R.string.Data_back_to_fail);
			}
		}
		else
		{
			SelectCompany.showToastResId(R.string.Data_access_failed);
		}

		return fetchedVideos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_video_list);
		context = this;

		// The dialog opened here is closed only by the UI task in loadVideos.
		this.loadingDialog = UserInfoUtil.showProgressDialog(this.context,
				R.string.Strive_Loading);
		Intent intent = getIntent();
		peopleInfo = (PeopleInfo) intent.getSerializableExtra("peopleInfo");
		// The launching intent must carry a PeopleInfo under the key peopleInfo; its id, turned
		// into text, becomes friendId.
		friendId = peopleInfo.getId() + "";

		friendNameView = (TextView) this.findViewById(R.id.friend_name);
		friendNameView.setText(peopleInfo.getNickName());

		// 列表定义
		listView = (PullToRefreshListView) this.findViewById(R.id.FriendVideoListView);
		// Mode BOTH enables both pull directions: refreshListener maps pull-down to a full reload
		// and pull-up to loading the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		loadVideos();

	}
}
