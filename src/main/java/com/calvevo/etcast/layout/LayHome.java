/*
 * Shows a home screen with three recommendation grids (live channels, exhibitions, on-demand), a
 * friends grid, and a user search that swaps the main panel for a results list. onCreate binds the
 * views and listeners, shows a loading dialog, and queues background tasks on
 * EtcastApplication.taskExecutor. Each task reads from the network when connected and its cache
 * key has expired, or from the file cache otherwise, and parses the JSON off the UI thread. It
 * then posts to runOnUiThread to set adapters and section visibility. Click listeners index the
 * same list fields by position. An UpdateView broadcast runs refreshHomeData, which refetches all
 * sections.
 */
package com.calvevo.etcast.layout;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.FriendsListAdapter;
import com.calvevo.etcast.adapter.HomeGridAdapter;
import com.calvevo.etcast.activity.CompanyActivity;
import com.calvevo.etcast.activity.LiveTvPlayerActivity;
import com.calvevo.etcast.activity.MoreRecommen;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.activity.TvPlayerActivity;
import com.calvevo.etcast.model.PeopleInfo;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.base.MyActivity;
import com.calvevo.etcast.api.AllUsersApi;
import com.calvevo.etcast.api.QueryFriendsApi;
import com.calvevo.etcast.api.recommend.RecommendRequest;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.util2.FileCacheUtil;
import com.calvevo.etcast.util2.NetworkUtil;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LayHome extends MyActivity {

	/**
	 * Replaced with a fresh list at the start of each search, then filled by the search task;
	 * searchClickListener reads it by position, matching the adapter built from the same list.
	 */
	ArrayList<PeopleInfo> searchResults;
	/**
	 * In onCreate's task this is assigned on the worker thread, while refreshHomeData assigns it
	 * on the UI thread; a null value hides the section, so its grid gets no clicks.
	 */
	ArrayList<SubChannelInfo> channelList;
	ArrayList<SubChannelInfo> dianboList;
	ArrayList<SubChannelInfo> exhibitionList;

	/**
	 * Used as the JSON key for the nested record object and its id in parseChannelList, and for
	 * the id in Search_user.
	 */
	private final String placeholder = "";// 占位参数

	/**
	 * Each type is passed to RecommendRequest.fetchRecommend to select that grid's data and to
	 * parseChannelList, where matching dianboType picks the path field.
	 */
	String channelType = "";// 直播
	String dianboType = "";// 点播
	String exhibitionType = "";// 展览展会

	/**
	 * Used only by loadFriends: page 1 asks for "0" to 1*80 = "80"; a page of 2 would ask for
	 * 2*80+1 = "161" to 3*80 = "240".
	 */
	private int pageIndex = 1;
	private int pageSize = 80;

	/**
	 * Built in the constructor so it already exists when onCreate registers it and onDestroy
	 * unregisters it.
	 */
	public BroadcastReceiver updateReceiver;// 广播接收器
	Context context;

	private EditText searchInput;// 搜索内容

	LinearLayout mainLayout;// 首页主面板
	LinearLayout searchResultLayout;// 搜索结果面板
	RelativeLayout channelLayout;// 直播面板
	RelativeLayout dianboLayout;// 点播面板
	RelativeLayout exhibitionLayout;// 展览展会面板

	GridView channelGrid;// 直播表格
	HomeGridAdapter channelAdapter;// 直播列表适配器
	GridView dianboGrid;// 点播表格
	HomeGridAdapter dianboAdapter;// 点播列表适配器
	GridView exhibitionGrid;// 展览展会表格
	HomeGridAdapter exhibitionAdapter;// 展览展会适配器
	GridView friendsGrid;// 好友表格
	FriendAdapter friendAdapter;// 好友列表
	FriendsListAdapter searchAdapter;// 搜索结果列表适配器

	PeopleInfo currentFriend;
	PeopleInfo currentUser;

	ListView searchResultList;// 搜索结果列表
	/**
	 * Opens CompanyActivity for the tapped search result, passing the whole PeopleInfo plus a
	 * display name.
	 */
	AdapterView.OnItemClickListener searchClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PeopleInfo people = searchResults.get(position);
			Intent intent = new Intent(context, CompanyActivity.class);
			intent.putExtra("PeoPleInfo", people);
			// The null test runs first so equals is never called on a null nickname; a null or
			// empty nickname falls back to the account name.
			if (people.getNickName() == null || people.getNickName().equals("")) {
				intent.putExtra("uName", people.getName());
			} else {
				intent.putExtra("uName", people.getNickName());
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	};

	private TextView moreChannelView;// 更多直播
	private TextView moreExhibitionView;// 更多展览展会
	private TextView moreDianboView;// 更多点播

	public LayHome() {
		updateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Must match the action string added to the IntentFilter in onCreate; changing one
				// without the other stops refreshes.
				if (intent.getAction().equals("com.etcast.activity.LayHome.UpdateView"))
					refreshHomeData();

			}

		};
	}

	/**
	 * Created in onCreate and closed by whichever task first reaches dismissLoading.
	 */
	private ProgressDialog loadingDialog;

	// 解析直播、点播、展览展会列表
	final ArrayList<SubChannelInfo> parseChannelList(String result, String recomType) {
		// Returns null, never an empty list, for empty input, a success value other than "true",
		// or any JSON error. Callers treat null like empty and hide the section. Every key read
		// below must exist, because getString throws, and one bad record turns the whole result
		// into null.
		ArrayList<SubChannelInfo> tempChannelList = new ArrayList<SubChannelInfo>();
		try {
			if (result == null || result.equals("")) {
				SelectCompany.showToastResId(R.string.Data_access_failed);
				return null;
			}
			JSONObject jsonObj = new JSONObject(result);
			// getString coerces a JSON boolean true to "true", so both a boolean and a string
			// success value pass this test.
			boolean success = jsonObj.getString("success").equals("true");
			if (success) {
				JSONArray array = new JSONArray(jsonObj.getString("list"));
				for (int i = 0; i < array.length(); i++) {
					// Each list entry is itself a JSON string whose nested object holds the
					// fields.
					JSONObject json = new JSONObject(array.getString(i));
					JSONObject data = new JSONObject(json.getString(placeholder));
					SubChannelInfo channel = new SubChannelInfo();
					channel.setId(data.getInt(placeholder));
					channel.setLiveTemplatePath(data.getString("liveTemplatePath"));
					channel.setName(data.getString("name"));
					channel.setType(data.getString("type"));
					channel.setDate(data.getString("date"));
					channel.setLiveTime(data.getString("liveTime"));
					channel.setDescribe(data.getString("describe"));
					channel.setPlayCount(data.getString("playCount"));
					channel.setPraiseCount(data.getString("praiseCount"));
					// On-demand records take their play path from playWebPath; the other types
					// take it from zbFilePath.
					if (recomType.equals(dianboType)) {
						channel.setZbFilePath(data.getString("playWebPath"));
					} else
						channel.setZbFilePath(data.getString("zbFilePath"));
					channel.setLogoImgUrl(data.getString("logoImgUrl"));
					channel.setScreenShotsImgUrl(data.getString("screenShotsImgUrl"));
					channel.setOwnerNickName(data.getString("nickName"));
					channel.setCommentCount(data.getString("commentCount"));
					channel.setPlayTime(data.getString("playTime"));
					channel.setOwnerName(data.getString("userName"));
					tempChannelList.add(channel);
				}
			} else {
				SelectCompany.showToastResId(R.string.Data_back_to_fail);
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return tempChannelList;
	}

	// 隐藏加载中的提示框
	final void dismissLoading() {
		// The isShowing check makes repeated calls harmless, since up to four tasks call this
		// after the first has closed the dialog.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog.cancel();
		}
	}

	// 加载好友
	private void loadFriends() {
		// Page 1 goes through the file cache; later pages always go to the network and are not
		// cached.
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {

					final ArrayList<PeopleInfo> friends = new ArrayList<PeopleInfo>();
					String data = "";
					if (pageIndex == 1) {
						// The network is read only when connected and the cache has expired;
						// otherwise the stored string is used, and a null or empty one hits the
						// check below.
						if (NetworkUtil.isNetworkConnected(context)
								&& FileCacheUtil.isCacheExpired(
										CacheKeys.allUserCache, context)) {// 网络必须是已连接状况并且缓存已过期
							data = AllUsersApi.getAllUser("0", pageIndex
									* pageSize + "");
							// Only a non-empty response is written, so a failed fetch leaves the
							// previous cache in place.
							if (data != null && !data.equals(""))
								FileCacheUtil.writeSerializable(data,
										CacheKeys.allUserCache, context);// 写入缓存
						} else {
							data = (String) FileCacheUtil.readSerializable(
									CacheKeys.allUserCache, context);
						}
					} else if (pageIndex > 1) {
						data = AllUsersApi.getAllUser(pageIndex * pageSize + 1
								+ "", (pageIndex + 1) * pageSize + "");
					}

					if (data == null || data.equals("")) {
						SelectCompany.showToastResId(R.string.Data_access_failed);
						return;
					}
					// The response is parsed the same way whether it came from the network or from
					// the cache.
					JSONObject jsonObj = new JSONObject(data);
					boolean success = jsonObj.getString("success").equals(
							"true");
					if (success) {
						JSONArray array = new JSONArray(jsonObj
								.getString("list"));
						for (int i = 0; i < array.length(); i++) {
							currentFriend = new PeopleInfo();
							// Each friend is a positional array: index 0 is the id parsed to int,
							// then name, head image URL, nickname, signature and extra info.
							JSONArray jsonUser = new JSONArray(array
									.getString(i));
							currentFriend.setId(Integer.parseInt(jsonUser
									.getString(0)));
							currentFriend.setName(jsonUser.getString(1));
							currentFriend.setHeadImgUrl(jsonUser.getString(2));
							currentFriend.setNickName(jsonUser.getString(3));
							currentFriend.setSignature(jsonUser.getString(4));
							currentFriend.setExtraInfo(jsonUser.getString(5));
							friends.add(currentFriend);
						}
						// friendList and its adapter are swapped together on the UI thread, so the
						// friends click listener always indexes the list the grid shows.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								friendList = friends;
								friendAdapter = new FriendAdapter(friendList,
										context);
								friendsGrid.setAdapter(friendAdapter);
								friendAdapter.notifyDataSetChanged();
								dismissLoading();
							}
						});
					} else {
						SelectCompany.showToastResId(R.string.Data_back_to_fail);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// The finally block dismisses the loading dialog on every exit, including the
					// early return for empty data and any exception.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissLoading();
						}
					});
				}
			}
		});
	}

	// 搜索中的提示框
	private ProgressDialog searchDialog;

	// 搜索用户
	public void Search_user(View sender) {
		// The dialog opens before the keyword is checked, so the empty-keyword branch must dismiss
		// it itself.
		searchDialog = UserInfoUtil.showProgressDialog(context,
				R.string.Searching);
		final String keyword = searchInput.getText().toString();
		if (keyword.equals("")) {
			SelectCompany.showToastResId(R.string.Please_enter_your_search_criteria);
			searchDialog.dismiss();
			return;
		}
		// This is assigned before the task starts, so the worker adds into the list the UI later
		// reads.
		searchResults = new ArrayList<PeopleInfo>();// 搜索结果初始化

		EtcastApplication.taskExecutor.execute(new Runnable() {

			@Override
			public void run() {

				try {

					String data = QueryFriendsApi.getQueryFriendsByParm(keyword);

					JSONObject jsonObj = new JSONObject(data);

					if (jsonObj.equals("")) {
						SelectCompany.showToastResId(R.string.Data_access_failed);
						return;
					}
					if (jsonObj.getString("success").equals("true")) {
						JSONArray userArray = new JSONArray(jsonObj
								.getString("list"));
						// With no results, the loop below adds nothing and the UI block skips the
						// panel switch, leaving the main panel shown.
						if (userArray.length() == 0) {
							SelectCompany.showToastResId(R.string.Not_Search_the_data);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									searchDialog.dismiss();
								}
							});
						}
						for (int u = 0; u < userArray.length(); u++) {
							JSONObject json = new JSONObject(
									userArray.getString(u));
							currentUser = new PeopleInfo();
							// Search records use different keys from the friends feed: logoImgUrl
							// fills the head image and remark1 fills the signature.
							currentUser.setId(json.getInt(placeholder));
							currentUser.setName(json.getString("userName"));
							currentUser.setPhone(json.getString("phone"));
							currentUser.setHeadImgUrl(json.getString("logoImgUrl"));
							currentUser.setSignature(json.getString("remark1"));
							currentUser.setNickName(json.getString("nickName"));
							currentUser.setRemark2(json.getString("remark2"));
							searchResults.add(currentUser);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The panels switch only when there is at least one result.
								if (searchResults != null
										&& searchResults.size() > 0) {
									searchAdapter = new FriendsListAdapter(
											context, searchResults);
									searchResultList.setAdapter(searchAdapter);
									searchAdapter.notifyDataSetChanged();
									mainLayout.setVisibility(View.GONE);
									searchResultLayout.setVisibility(View.VISIBLE);
								}
							}
						});
					} else {
						SelectCompany.showToastResId(R.string.Access_buddy_list_failed);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// This dismissal follows the try/catch, so it also runs after a parse exception.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						searchDialog.dismiss();
					}
				});
			}
		});
	}

	// 首页数据更新
	public final void refreshHomeData() {
		// Unlike onCreate's tasks, this fetches all three sections directly from the network with
		// no cache check or write, one after another in a single task.
		Log.e("", "首页数据更新开始");
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String channelJson = RecommendRequest
							.fetchRecommend(channelType);
					// A null result here hides that section in the UI block below.
					final ArrayList<SubChannelInfo> channels = parseChannelList(channelJson, channelType);
					String exhibitionJson = RecommendRequest
							.fetchRecommend(exhibitionType);
					final ArrayList<SubChannelInfo> exhibitions = parseChannelList(exhibitionJson,
							exhibitionType);
					String dianboJson = RecommendRequest
							.fetchRecommend(dianboType);
					final ArrayList<SubChannelInfo> dianbos = parseChannelList(dianboJson, dianboType);

					// The lists the clicks read change with the grids, on the UI thread, and a
					// section shows only while its list has items, as at the first load.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							channelList = channels;
							exhibitionList = exhibitions;
							dianboList = dianbos;
							// Fresh adapters are built for the new lists instead of updating the
							// old ones.
							channelGrid.setAdapter(channelAdapter = new HomeGridAdapter(channelList, context));
							exhibitionGrid.setAdapter(exhibitionAdapter = new HomeGridAdapter(exhibitionList, context));
							dianboGrid.setAdapter(dianboAdapter = new HomeGridAdapter(dianboList, context));
							channelLayout.setVisibility(channelList != null && channelList.size() > 0 ? View.VISIBLE : View.GONE);
							exhibitionLayout.setVisibility(exhibitionList != null && exhibitionList.size() > 0 ? View.VISIBLE : View.GONE);
							dianboLayout.setVisibility(dianboList != null && dianboList.size() > 0 ? View.VISIBLE : View.GONE);
						}
					});

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// Friends still follow loadFriends' cache rules, so a refresh within the cache period
		// shows cached friends.
		loadFriends();
		// This logs as soon as the tasks are queued, before any of them has finished.
		Log.e("", "首页数据更新完成");
	}

	public void close_search_result(View sender) {
		// Only the panels are switched back; searchResults and its adapter stay until the next
		// search.
		mainLayout.setVisibility(View.VISIBLE);
		searchResultLayout.setVisibility(View.GONE);
	}

	// 监听点击更多事件
	View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Each "more" view opens MoreRecommen, which receives only a title string taken from
			// resources.
			switch (v.getId()) {
			case R.id.more_channel:// 更多频道
				intent = new Intent(context, MoreRecommen.class);
				intent.putExtra("title",
						context.getString(R.string.Live));
				startActivity(intent);
				break;
			case R.id.more_exhibition:// 更多展览展会
				intent = new Intent(context, MoreRecommen.class);
				intent.putExtra("title",
						context.getString(R.string.Exhibition));
				startActivity(intent);
				break;
			case R.id.more_dianbo:// 更多点播
				intent = new Intent(context, MoreRecommen.class);
				intent.putExtra("title",
						context.getString(R.string.Demand));
				startActivity(intent);
				break;
			}
		}
	};
	/**
	 * Set only on the UI thread by loadFriends, and read by position in the friends grid click.
	 */
	private ArrayList<PeopleInfo> friendList;

	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
		setContentView(R.layout.lay_home);
		// Set before any task starts, since every background task and listener uses it.
		context = this;
		friendsGrid = (GridView) this.findViewById(R.id.gridview_friends);
		channelGrid = (GridView) this.findViewById(R.id.gridview_channel);
		exhibitionGrid = (GridView) this.findViewById(R.id.gridview_exhibition);
		dianboGrid = (GridView) this.findViewById(R.id.gridview_dianbo);
		searchInput = (EditText) findViewById(R.id.search_param);// 搜索的内容
		mainLayout = (LinearLayout) findViewById(R.id.main_lay);
		searchResultLayout = (LinearLayout) findViewById(R.id.search_user_result_lay);
		searchResultList = (ListView) findViewById(R.id.search_user_result_list);
		searchResultList.setOnItemClickListener(searchClickListener);

		moreChannelView = (TextView) findViewById(R.id.more_channel);// 更多频道
		moreExhibitionView = (TextView) findViewById(R.id.more_exhibition);// 更多展览展会
		moreDianboView = (TextView) findViewById(R.id.more_dianbo);// 更多点播
		moreChannelView.setOnClickListener(moreClickListener);
		moreExhibitionView.setOnClickListener(moreClickListener);
		moreDianboView.setOnClickListener(moreClickListener);
		channelLayout = (RelativeLayout) findViewById(R.id.channel_lay);
		exhibitionLayout = (RelativeLayout) findViewById(R.id.exhibition_lay);
		dianboLayout = (RelativeLayout) findViewById(R.id.dianbo_lay);

		// getParent() returns the enclosing activity when this one is embedded as a child, and the
		// dialog is built on it.
		loadingDialog = UserInfoUtil
				.showProgressDialog(this.getParent(), R.string.Strive_Loading);
		// Friends load first; the dialog closes when the first section with data, or the friends
		// task's finally block, calls dismissLoading.
		loadFriends();
		friendsGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				currentFriend = friendList.get(position);
				Intent intent = new Intent(context, CompanyActivity.class);
				intent.putExtra("PeoPleInfo", currentFriend);
				if (currentFriend.getNickName() == null
						|| currentFriend.getNickName().equals("")) {
					intent.putExtra("uName", currentFriend.getName());
				} else {
					intent.putExtra("uName", currentFriend.getNickName());
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		// 加载直播列表
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Same cache rule as the first friends page, using this section's own cache
					// key.
					String result = "";
					if (NetworkUtil.isNetworkConnected(context)
							&& FileCacheUtil.isCacheExpired(
									CacheKeys.todayLiveCache, context)) {// 网络必须是已连接状况并且缓存已过期
						result = RecommendRequest.fetchRecommend(channelType);
						if (result != null && !result.equals(""))
							FileCacheUtil.writeSerializable(result,
									CacheKeys.todayLiveCache, context);
					} else {
						result = (String) FileCacheUtil.readSerializable(
								CacheKeys.todayLiveCache, context);
					}

					// Assigned on the worker thread before the UI block reads it.
					channelList = parseChannelList(result, channelType);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (channelList != null && channelList.size() > 0) {
								channelLayout.setVisibility(View.VISIBLE);
								// The dialog is closed only when this section has data; an empty
								// section leaves closing to the other tasks.
								dismissLoading();
								channelAdapter = new HomeGridAdapter(
										channelList, context);
								channelGrid.setAdapter(channelAdapter);
								channelAdapter.notifyDataSetChanged();
							} else {
								channelLayout.setVisibility(View.GONE);
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// 加载展览展会列表
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = "";
					if (NetworkUtil.isNetworkConnected(context)
							&& FileCacheUtil.isCacheExpired(
									CacheKeys.todayExhibitionCache, context)) {// 网络必须是已连接状况并且缓存已过期
						result = RecommendRequest
								.fetchRecommend(exhibitionType);
						if (result != null && !result.equals(""))
							FileCacheUtil.writeSerializable(result,
									CacheKeys.todayExhibitionCache, context);
					} else {
						result = (String) FileCacheUtil.readSerializable(
								CacheKeys.todayExhibitionCache, context);
					}

					// Same cache-then-parse flow as the channel task, under the exhibition key.
					exhibitionList = parseChannelList(result, exhibitionType);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (exhibitionList != null
									&& exhibitionList.size() > 0) {
								exhibitionLayout.setVisibility(View.VISIBLE);
								dismissLoading();
								exhibitionAdapter = new HomeGridAdapter(
										exhibitionList, context);
								exhibitionGrid.setAdapter(exhibitionAdapter);
								exhibitionAdapter.notifyDataSetChanged();
							} else {
								exhibitionLayout.setVisibility(View.GONE);
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// 加载点播列表
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = "";

					if (NetworkUtil.isNetworkConnected(context)
							&& FileCacheUtil.isCacheExpired(
									CacheKeys.todayDianBoCache, context)) {// 网络必须是已连接状况并且缓存已过期

						result = RecommendRequest.fetchRecommend(dianboType);
						if (result != null && !result.equals(""))
							FileCacheUtil.writeSerializable(result,
									CacheKeys.todayDianBoCache, context);
					} else {
						result = (String) FileCacheUtil.readSerializable(
								CacheKeys.todayDianBoCache, context);
					}

					// Same flow again under the on-demand key; the type decides which path field
					// parseChannelList reads.
					dianboList = parseChannelList(result, dianboType);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dianboList != null && dianboList.size() > 0) {
								dianboLayout.setVisibility(View.VISIBLE);
								dismissLoading();
								dianboAdapter = new HomeGridAdapter(
										dianboList, context);
								dianboGrid.setAdapter(dianboAdapter);
								dianboAdapter.notifyDataSetChanged();
							} else {
								dianboLayout.setVisibility(View.GONE);
							}
						}
					});

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		channelGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// position indexes channelList, the list that backs this grid's adapter.
				SubChannelInfo info = channelList.get(position);
				Intent intent;
				if (ServerConfig.realTimeType.equals(ServerConfig.exhibitionType)) {
					intent = new Intent(context, TvPlayerActivity.class);
				} else {
					intent = new Intent(context, LiveTvPlayerActivity.class);
				}
				// The receiving player reads these exact keys, including the spelling
				// subChanelInfo.
				Bundle bundle = new Bundle();
				bundle.putSerializable("subChanelInfo", info);
				bundle.putBoolean("BelongToMe", false);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		exhibitionGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Indexes exhibitionList, which backs the exhibition grid.
				SubChannelInfo info = exhibitionList.get(position);
				Intent intent;
				if (ServerConfig.exhibitionType.equals(ServerConfig.exhibitionType)) {
					intent = new Intent(context, TvPlayerActivity.class);
				} else {
					intent = new Intent(context, LiveTvPlayerActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("subChanelInfo", info);
				bundle.putBoolean("BelongToMe", false);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		dianboGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Indexes dianboList, which backs the on-demand grid.
				SubChannelInfo info = dianboList.get(position);
				Intent intent;
				if (ServerConfig.dianboType.equals(ServerConfig.exhibitionType)) {
					intent = new Intent(context, TvPlayerActivity.class);
				} else {
					intent = new Intent(context, LiveTvPlayerActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("subChanelInfo", info);
				bundle.putBoolean("BelongToMe", false);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		// 注册更新UI广播
		IntentFilter filter = new IntentFilter();
		// Must match the action string tested in updateReceiver's onReceive.
		filter.addAction("com.etcast.activity.LayHome.UpdateView");
		registerReceiver(updateReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call at the end of onCreate.
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	// 好友适配器
	final class FriendAdapter extends BaseAdapter {
		/**
		 * Backs the friends grid with a list it holds by reference, so a new list needs a new
		 * adapter, as loadFriends does.
		 */
		private LayoutInflater inflater;
		private ArrayList<PeopleInfo> items = new ArrayList<PeopleInfo>();

		public FriendAdapter(ArrayList<PeopleInfo> list, Context context) {
			inflater = LayoutInflater.from(context);
			items = list;
		}

		@Override
		public int getCount() {
			// A null list reports zero items instead of throwing.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the position, so ids change when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates the layout and caches its two views in a ViewHolder tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.home_gridv_picture_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Same display-name rule as the click handlers: nickname when non-empty, else account
			// name.
			if (items.get(position).getNickName() != null
					&& items.get(position).getNickName().length() > 0) {
				holder.titleView.setText(items.get(position).getNickName());
			} else {
				holder.titleView.setText(items.get(position).getName());
			}
			// trim() needs a non-null head image URL; the image loads through the shared loader
			// with the avatar options and fade-in listener.
			EtcastApplication.imageLoader.displayImage(items.get(position).getHeadImgUrl().trim(),
					holder.imageView, EtcastApplication.avatarOptions,
					EtcastApplication.fadeInListener);
			return convertView;
		}

	}

	/**
	 * Holds a row's views so getView skips findViewById on recycled rows.
	 */
	final class ViewHolder {
		public ImageView imageView;
		public TextView titleView;
	}
}
