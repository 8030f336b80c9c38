/*
 * Shows one user's profile page. onCreate reads a PeopleInfo extra, fills the header from a
 * user-count request run on the background executor, and queues first-page loads for the
 * real-time, exhibition and dianbo tabs. Each tab has its own list, adapter and offset: a
 * first-page load replaces the list and adapter, a pull-up appends a page to the current adapter,
 * and a pull-down resets the offset to 0 and reloads. Every load goes through fetchList, which is
 * synchronized on the activity, so background fetches run one at a time. Worker threads set fields
 * and hand all view changes to runOnUiThread.
 */
package com.calvevo.etcast.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.LoginActivity;
import com.calvevo.etcast.R;
import com.calvevo.etcast.SubActivity;
import com.calvevo.etcast.adapter.LiveListAdapter;
import com.calvevo.etcast.adapter.RealTimeListAdapter;
import com.calvevo.etcast.api.UserInfoCountApi;
import com.calvevo.etcast.api.UserSpaceRequest;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.PeopleInfo;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class CompanyActivity extends SubActivity {

	/**
	 * Shows friendName as set in onCreate.
	 */
	private TextView friendNameView;
	/**
	 * Set to the nick name if it is non-empty, otherwise the plain name; if both are null or empty
	 * it stays null.
	 */
	private String friendName;
	/**
	 * Its click listener indexes selectedItems, not any of the three tab lists.
	 */
	private ListView companyDataList;

	/**
	 * Filled from the user_logo URL once the user-info request returns.
	 */
	ImageView userIconView;
	/** 用户说说 */
	TextView userRemarkView;
	/** 直播 数量 */
	TextView liveCountView;
	/** 展览 数量 */
	TextView exhibitionCountView;
	/** 点播 数量 */
	TextView dianboCountView;
	/** 好友 数量 */
	TextView friendCountView;
	/** 相册 数量 */
	TextView photoCountView;
	/** 用户 等级 */
	TextView levelView;
	/** 用户 积分 */
	TextView integralView;
	/** 该用户 昵称 */
	TextView nickNameView;
	/** 该用户 所在地 */
	TextView addressView;

	/**
	 * Parsed on the worker thread, then read by the UI runnable that the same task posts, so it is
	 * set before that runnable uses it.
	 */
	JSONObject userInfo;

	/** 当前查看的用户ID */
	public static int userId;

	/** 编辑个人信息 图标 */
	private ImageView editInfoIcon;
	/** 加为好友 图标 */
	private ImageView addFriendIcon;

	/**
	 * The activity itself, assigned in onCreate; used to build adapters, intents and dialogs.
	 */
	Context context;

	private PullToRefreshListView realTimeListView;
	public DisplayImageOptions imageOptions;
	private PullToRefreshListView exhibitionListView;
	private PullToRefreshListView dianboListView;

	/** 各标签页内容的容器 */
	private FrameLayout tabContentLayout;
	/**
	 * Exactly one of these four layouts is VISIBLE at a time, switched by the four tab methods
	 * below.
	 */
	private LinearLayout realTimeLayout;
	private LinearLayout exhibitionLayout;
	private LinearLayout dianboLayout;
	private LinearLayout photoLayout;

	/**
	 * The selected tab's text is mediumorchid and the other three are white.
	 */
	private TextView realTimeTab;
	private TextView exhibitionTab;
	private TextView dianboTab;
	private TextView photoTab;
	/**
	 * Registered in onCreate as the empty views of the three pull-to-refresh lists.
	 */
	private TextView noRealTimeDataView;
	private TextView noExhibitionDataView;
	private TextView noDianboDataView;

	/**
	 * fetchList overwrites this on every call and returns the same reference, so callers keep that
	 * reference rather than reading the field later.
	 */
	ArrayList<SubChannelInfo> resultList;
	/**
	 * Replaced by each loadRealTime run; it can be null after a fetch that got an empty response.
	 * The real-time click handler indexes this list.
	 */
	ArrayList<SubChannelInfo> realTimeList;
	private LiveListAdapter realTimeAdapter;
	ArrayList<SubChannelInfo> exhibitionList;
	private RealTimeListAdapter exhibitionAdapter;
	ArrayList<SubChannelInfo> dianboList;
	private RealTimeListAdapter dianboAdapter;
	/**
	 * Shared by all three pull-up listeners; each task copies its page into a final local before
	 * posting, so a later pull-up that reassigns the field cannot change what an earlier task
	 * appends.
	 */
	ArrayList<SubChannelInfo> pendingList;
	private ArrayList<SubChannelInfo> selectedItems;

	/**
	 * Shown in onCreate and closed only by loadRealTime, on its empty, non-empty and failed paths.
	 */
	private ProgressDialog loadingDialog;

	/**
	 * Default image path passed to the large-head view; replaced with user_logo when user info
	 * arrives.
	 */
	String photoUrl = "http://pica.nipic.com/2007-12-23/200712231523651_2.jpg";

	// 实时offset = 0；展览offset = 0；点播offset = 0
	int realTimeOffset = 0;
	/**
	 * Each offset is the start index of the next page to request. It goes up by pageSize only
	 * after a non-empty page, and a pull-down resets it to 0.
	 */
	int exhibitionOffset = 0;
	int dianboOffset = 0;

	// 点播 加载更多 和下拉刷新 事件-----------------------------------------
	PullToRefreshBase.OnRefreshListener2 dianboRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

		// Pull-down: empties the current list (null after a failed or empty first load), returns
		// to offset 0 and reloads page one, which replaces both the list and its adapter.
		@Override
		public void onPullDownToRefresh() {
			if (dianboList != null) {
				dianboList.clear();
			}
			dianboOffset = 0;
			loadDianbo();
		}

		// Load more for dianbo. The type, adapter, list view and offset are captured before the
		// task starts, so the request uses the offset as it was at the moment of the pull. The
		// offset advances by pageSize only when a non-empty page arrives. An empty or null page
		// leaves it unchanged, so the next pull asks for the same start again. type is fixed to
		// dianboType, so only the dianboOffset branch below can run.
		@Override
		public void onPullUpToRefresh() {
			final String type = ServerConfig.dianboType;
			final RealTimeListAdapter adapter = dianboAdapter;
			final PullToRefreshListView listView = dianboListView;
			final int offset = dianboOffset;
			// Reset before the task starts; the task then overwrites it with the fetch result.
			pendingList = new ArrayList<SubChannelInfo>();
			EtcastApplication.taskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						// Every load in this class passes status "1"; fetchList ignores status for
						// realTimeType.
						pendingList = fetchList(type, "1", offset);
						// A null adapter means no first page has been shown yet, so the fetched
						// page is dropped and the offset stays where it was.
						if (pendingList != null && pendingList.size() > 0 && null != adapter) {
							// The copy is needed because pendingList may be reassigned by another
							// pull-up before the posted runnable runs.
							final ArrayList<SubChannelInfo> fetched = pendingList;
							// Appended on the UI thread, before the update posted below.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									for (SubChannelInfo channel : fetched) {
										adapter.addItem(channel);
									}
								}
							});
							if (type.equals(ServerConfig.exhibitionType)) {
								exhibitionOffset += ServerConfig.pageSize;
							} else if (type.equals(ServerConfig.dianboType)) {
								dianboOffset += ServerConfig.pageSize;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs for empty and null pages and after an exception too, so the list
					// view is updated and the pull ends every time.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (null != adapter) {
								adapter.notifyDataSetChanged();
							}
							listView.onRefreshComplete();
						}
					});
				}
			});

		}
	};

	// 展览 加载更多 和下拉刷新 事件-----------------------------------------

	PullToRefreshBase.OnRefreshListener2 exhibitionRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

		// Same reset-and-reload as the dianbo pull-down, for the exhibition list and offset.
		@Override
		public void onPullDownToRefresh() {
			if (exhibitionList != null) {
				exhibitionList.clear();
			}
			exhibitionOffset = 0;
			loadExhibition();
		}

		// Same as the dianbo load-more, but with exhibitionType, so only the exhibitionOffset branch can
		// run.
		@Override
		public void onPullUpToRefresh() {
			final String type = ServerConfig.exhibitionType;
			final RealTimeListAdapter adapter = exhibitionAdapter;
			final PullToRefreshListView listView = exhibitionListView;
			final int offset = exhibitionOffset;
			pendingList = new ArrayList<SubChannelInfo>();
			EtcastApplication.taskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						pendingList = fetchList(type, "1", offset);
						if (pendingList != null && pendingList.size() > 0 && null != adapter) {
							final ArrayList<SubChannelInfo> fetched = pendingList;
							// Appended on the UI thread, before the update posted below.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									for (SubChannelInfo channel : fetched) {
										adapter.addItem(channel);
									}
								}
							});
							if (type.equals(ServerConfig.exhibitionType)) {
								exhibitionOffset += ServerConfig.pageSize;
							} else if (type.equals(ServerConfig.dianboType)) {
								dianboOffset += ServerConfig.pageSize;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (null != adapter) {
								adapter.notifyDataSetChanged();
							}
							listView.onRefreshComplete();
						}
					});
				}
			});
		}
	};

	// 实时 加载更多 和下拉刷新 事件-----------------------------------------
	PullToRefreshBase.OnRefreshListener2 realTimeRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

		// loadRealTime also cancels and dismisses loadingDialog on every reload, although the
		// dialog was already closed after the first load.
		@Override
		public void onPullDownToRefresh() {
			if (realTimeList != null) {
				realTimeList.clear();
			}
			realTimeOffset = 0;
			loadRealTime();
		}

		// Same pattern for real-time with realTimeType; here the offset advances without a type check.
		@Override
		public void onPullUpToRefresh() {
			final String type = ServerConfig.realTimeType;
			final LiveListAdapter adapter = realTimeAdapter;
			final PullToRefreshListView listView = realTimeListView;
			final int offset = realTimeOffset;
			pendingList = new ArrayList<SubChannelInfo>();
			EtcastApplication.taskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						pendingList = fetchList(type, "1", offset);
						if (pendingList != null && pendingList.size() > 0 && null != adapter) {
							final ArrayList<SubChannelInfo> fetched = pendingList;
							// Appended on the UI thread, before the update posted below.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									for (SubChannelInfo channel : fetched) {
										adapter.addItem(channel);
									}
								}
							});
							realTimeOffset += ServerConfig.pageSize;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (null != adapter) {
								adapter.notifyDataSetChanged();
							}
							listView.onRefreshComplete();
						}
					});
				}
			});
		}
	};

	// ListView 的 ItemClick事件
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SubChannelInfo item = selectedItems.get(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_content);
		context = this;

		Intent intent = getIntent();
		// The extra must be present: peopleInfo is used without a null check, so a missing extra
		// throws here.
		PeopleInfo peopleInfo = (PeopleInfo) intent.getSerializableExtra("PeoPleInfo");
		// Example: nick name "" and name "Li" give friendName "Li"; a null or empty nick name
		// falls through to the name.
		if (null != peopleInfo.getNickName() && peopleInfo.getNickName().length() > 0) {
			friendName = peopleInfo.getNickName();
		} else if (null != peopleInfo.getName() && peopleInfo.getName().length() > 0) {
			friendName = peopleInfo.getName();
		}
		// userId is static, so every instance of this activity shares it; fetchList and the click
		// handlers read its current value when they run.
		userId = peopleInfo.getId();
		// Shown before any load starts so the first real-time load has a dialog to close.
		loadingDialog = UserInfoUtil.showProgressDialog(context, R.string.Strive_Loading);
		friendNameView = (TextView) findViewById(R.id.friend_name);
		friendNameView.setText(friendName);
		companyDataList = (ListView) findViewById(R.id.company_data_list);
		companyDataList.setOnItemClickListener(itemClickListener);

		userIconView = (ImageView) findViewById(R.id.user_icon);
		userRemarkView = (TextView) findViewById(R.id.user_remark);
		liveCountView = (TextView) findViewById(R.id.liveResourceCount);
		exhibitionCountView = (TextView) findViewById(R.id.exhibitionResourceCount);
		dianboCountView = (TextView) findViewById(R.id.DianBoResourceCount);
		friendCountView = (TextView) findViewById(R.id.friendS_Count);
		nickNameView = (TextView) findViewById(R.id.user_nickName);
		addressView = (TextView) findViewById(R.id.user_address);
		photoCountView = (TextView) findViewById(R.id.user_PhotosResourceCount);

		realTimeListView = (PullToRefreshListView) findViewById(R.id._realtime_Open);
		exhibitionListView = (PullToRefreshListView) findViewById(R.id._exhibition_Open);
		dianboListView = (PullToRefreshListView) findViewById(R.id._dianbo_Open);
		noRealTimeDataView = (TextView) findViewById(R.id.noOpenRealTimeData);
		noExhibitionDataView = (TextView) findViewById(R.id.noOpenExhibitionData);
		noDianboDataView = (TextView) findViewById(R.id.noOpenDianBoData);
		levelView = (TextView) findViewById(R.id.level);
		integralView = (TextView)findViewById(R.id.integral);
		// 无数据时显示的视图

		realTimeListView.setEmptyView(noRealTimeDataView);
		exhibitionListView.setEmptyView(noExhibitionDataView);
		dianboListView.setEmptyView(noDianboDataView);

		// 编辑个人信息 和 加好友
		editInfoIcon = (ImageView) findViewById(R.id.img_editMyInfo);
		addFriendIcon = (ImageView) findViewById(R.id.img_addNewFriend);
		// Owner check: an empty logged-in id counts as viewing someone else, and a non-numeric id
		// makes parseInt throw. Example: logged-in id "42" with userId 42 shows the edit icon and
		// hides add-friend.
		if (UserInfoUtil.getUserId().length() > 0 && userId == Integer.parseInt(UserInfoUtil.getUserId())) {
			editInfoIcon.setVisibility(View.VISIBLE);
			addFriendIcon.setVisibility(View.GONE);
		} else {
			editInfoIcon.setVisibility(View.GONE);
			addFriendIcon.setVisibility(View.VISIBLE);
		}

		// 实时 展览 点播 相册
		tabContentLayout = (FrameLayout) findViewById(R.id.tabcontent_lay);
		realTimeLayout = (LinearLayout) findViewById(R.id.view1);
		exhibitionLayout = (LinearLayout) findViewById(R.id.view2);
		dianboLayout = (LinearLayout) findViewById(R.id.view3);
		photoLayout = (LinearLayout) findViewById(R.id.view4);
		realTimeTab = (TextView) findViewById(R.id.text_Realtime);
		exhibitionTab = (TextView) findViewById(R.id.text_Exhibition);
		dianboTab = (TextView) findViewById(R.id.text_DianBo);
		photoTab = (TextView) findViewById(R.id.text_Photo);

		// 实时 展览 点播 相册 ListView 里ItemClick新事件-----------------------------------------
		// 实时 ItemClick
		realTimeListView.setOnRefreshListener(realTimeRefreshListener);
		realTimeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position counts the list's header rows too; a row outside the list (e.g. while
				// a pull-down reloads it) opens nothing.
				position -= realTimeListView.getRefreshableView().getHeaderViewsCount();
				if (realTimeList == null || position < 0 || position >= realTimeList.size()) {
					return;
				}
				SubChannelInfo subChannelInfo = realTimeList.get(position);
				// classType is fixed per tab, so the real-time and exhibition tabs always open
				// TvPlayerActivity. Dianbo opens LiveTvPlayerActivity unless dianboType equals exhibitionType,
				// realTimeType or typeF.
				String classType = ServerConfig.realTimeType;
				Intent intent;
				if (classType.equals(ServerConfig.exhibitionType) || classType.equals(ServerConfig.realTimeType) || classType.equals(ServerConfig.typeF)) {
					intent = new Intent(context, TvPlayerActivity.class);
				} else {// 直播
					intent = new Intent(context, LiveTvPlayerActivity.class);
				}
				Bundle extras = new Bundle();
				extras.putSerializable("subChanelInfo", subChannelInfo);
				// Same owner check as for the header icons; the player gets BelongToMe true only
				// on the user's own page.
				if (UserInfoUtil.getUserId().length() > 0 && userId == Integer.parseInt(UserInfoUtil.getUserId())) {
					extras.putBoolean("BelongToMe", true);
				} else {
					extras.putBoolean("BelongToMe", false);
				}
				intent.putExtras(extras);

				// Uses the activity context, so no new-task flag is needed.
				context.startActivity(intent);
			}
		});
		// 展览 ItemClick
		exhibitionListView.setOnRefreshListener(exhibitionRefreshListener);
		exhibitionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position counts the list's header rows too; a row outside the list (e.g. while
				// a pull-down reloads it) opens nothing.
				position -= exhibitionListView.getRefreshableView().getHeaderViewsCount();
				if (exhibitionList == null || position < 0 || position >= exhibitionList.size()) {
					return;
				}
				SubChannelInfo subChannelInfo = exhibitionList.get(position);
				String classType = ServerConfig.exhibitionType;
				Intent intent;
				if (classType.equals(ServerConfig.exhibitionType) || classType.equals(ServerConfig.realTimeType) || classType.equals(ServerConfig.typeF)) {
					intent = new Intent(context, TvPlayerActivity.class);
				} else {
					intent = new Intent(context, LiveTvPlayerActivity.class);
				}
				Bundle extras = new Bundle();
				extras.putSerializable("subChanelInfo", subChannelInfo);
				if (UserInfoUtil.getUserId().length() > 0 && userId == Integer.parseInt(UserInfoUtil.getUserId())) {
					extras.putBoolean("BelongToMe", true);
				} else {
					extras.putBoolean("BelongToMe", false);
				}
				intent.putExtras(extras);

				context.startActivity(intent);
			}
		});
		// 点播 ItemClick
		dianboListView.setOnRefreshListener(dianboRefreshListener);
		dianboListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position counts the list's header rows too; a row outside the list (e.g. while
				// a pull-down reloads it) opens nothing.
				position -= dianboListView.getRefreshableView().getHeaderViewsCount();
				if (dianboList == null || position < 0 || position >= dianboList.size()) {
					return;
				}
				SubChannelInfo subChannelInfo = dianboList.get(position);
				String classType = ServerConfig.dianboType;
				Intent intent;
				if (classType.equals(ServerConfig.exhibitionType) || classType.equals(ServerConfig.realTimeType) || classType.equals(ServerConfig.typeF)) {
					intent = new Intent(context, TvPlayerActivity.class);
				} else {
					intent = new Intent(context, LiveTvPlayerActivity.class);
				}
				Bundle extras = new Bundle();
				extras.putSerializable("subChanelInfo", subChannelInfo);
				if (UserInfoUtil.getUserId().length() > 0 && userId == Integer.parseInt(UserInfoUtil.getUserId())) {
					extras.putBoolean("BelongToMe", true);
				} else {
					extras.putBoolean("BelongToMe", false);
				}
				intent.putExtras(extras);

				context.startActivity(intent);
			}
		});

		// 从服务器获取用户个人详细资料
		EtcastApplication.taskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Any exception in the request or the parse is swallowed here, leaving the header
				// as laid out and photoUrl at its default.
				try {
					String userInfoStr = UserInfoCountApi.getUserInfoCount(userId);
					// A response containing "false" anywhere after its first character ends the
					// task with no header update; an occurrence at index 0 does not match.
					if (userInfoStr.indexOf("false") > 0) {
						return;
					}
					// photoUrl is set on the worker thread; goToBigHead reads whatever value it
					// holds when tapped.
					userInfo = new JSONObject(userInfoStr);
					photoUrl = userInfo.getString("user_logo");

					// All setters share one try, so the first missing key throws JSONException and
					// the views after it keep their layout text.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								// The URL is trimmed before loading; imageOptions is already
								// built, because this runnable is posted to the main thread and
								// runs only after onCreate returns.
								EtcastApplication.imageLoader.displayImage(userInfo.getString("user_logo").trim(), userIconView, imageOptions, EtcastApplication.fadeInListener);
								userRemarkView.setText(userInfo.getString("user_remark"));
								liveCountView.setText(userInfo.getString("user_live"));
								exhibitionCountView.setText(userInfo.getString("user_zb"));
								dianboCountView.setText(userInfo.getString("user_db"));
								friendCountView.setText(userInfo.getString("user_friends"));
								photoCountView.setText(userInfo.getString("user_photo"));
								nickNameView.setText(userInfo.getString("user_NickName"));
								addressView.setText(userInfo.getString("user_Address"));
								levelView.setText(userInfo.getString("level"));
								integralView.setText(userInfo.getString("integral"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});

				} catch (Exception e) {
				}
			}
		});

		// 加载实时，展览，点播 数据项；
		loadRealTime();
		// The three loads are queued back to back; their fetchList calls serialize on the activity
		// lock, and the order they run in depends on the executor.
		loadExhibition();
		loadDianbo();

		// Rounded corners of radius 75, memory and disk caching, EXIF orientation and RGB_565
		// bitmaps for the header icon.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(75)).build();
	}

	/**
	 * 获取用户空间资源列表
	 * 
	 * @param type
	 * @param status
	 * @param offset
	 * @return
	 * @throws Exception
	 */
	public final synchronized ArrayList<SubChannelInfo> fetchList(String type, String status, int offset) throws Exception {
		// Assigned inside the synchronized method, so one call cannot replace this list while
		// another is filling it.
		resultList = new ArrayList<SubChannelInfo>();
		String result = "";
		// realTimeType posts uid, start and limit directly and ignores status; other types go through
		// UserSpaceRequest with status. Example: if pageSize were 10, the third page would ask for
		// start=20, limit=10.
		if (type.equals(ServerConfig.realTimeType)) {
			String url = ServerConfig.baseUrl + "AndroidAction!getUserSpaceLists.action";
			HttpPost httpRequest = new HttpPost(url);
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("uid", new StringBody(userId + ""));
			multipartEntity.addPart("start", new StringBody(offset + ""));
			multipartEntity.addPart("limit", new StringBody(ServerConfig.pageSize + ""));

			HttpClient httpClient = HttpUtils.createHttpClient();

			httpRequest.setEntity(multipartEntity);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			httpResponse.getStatusLine().getStatusCode();
			// Only the first line of the body is read, so the JSON reply must arrive on a single
			// line.
			result = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8")).readLine();
		} else {
			result = UserSpaceRequest.fetchUserSpaceList(String.valueOf(userId), type, status, offset, ServerConfig.pageSize);
		}
		// A null or empty reply shows a toast and returns null; callers treat null like an empty
		// page.
		if (null != result && !result.equals("")) {
			JSONObject jObject = new JSONObject(result);
			// A success of "false" only shows a toast; parsing goes on, and a missing list key
			// then throws to the caller.
			if (jObject.getString("success").equals("false")) {
				SelectCompany.showToastResId(R.string.Data_back_to_fail);
			}
			// getString gives the JSON text of the value, so this works whether list holds an
			// array or a string containing one.
			JSONArray list = new JSONArray(jObject.getString("list"));

			for (int i = 0; i < list.length(); i++) {
				JSONObject item = new JSONObject(list.getString(i));
				SubChannelInfo channelInfo = new SubChannelInfo();
				// Every key read below is required; one missing key throws JSONException, and the
				// caller gets no part of the page.
				channelInfo.setId(item.getInt("id"));
				channelInfo.setLiveTemplatePath(item.getString("liveTemplatePath"));
				channelInfo.setType(item.getString("type"));
				channelInfo.setName(item.getString("name"));
				channelInfo.setPassword(item.getString("pwd"));
				// An item whose own type is "1" takes its channel name from chName; every other
				// item reuses its name.
				if (channelInfo.getType().equals("1")) {
					channelInfo.setChannelName(item.getString("chName"));
				} else {
					channelInfo.setChannelName(item.getString("name"));
				}

				channelInfo.setDate(item.getString("date"));
				channelInfo.setLiveTime(item.getString("liveTime"));
				channelInfo.setDescribe(item.getString("describe"));
				channelInfo.setPlayCount(item.getString("playCount"));
				channelInfo.setPraiseCount(item.getString("praiseCount"));
				// The play path key depends on the requested tab type, not the item's own type:
				// dianboType reads playWebPath, the rest read zbFilePath.
				if (type.equals(ServerConfig.dianboType)) {
					channelInfo.setZbFilePath(item.getString("playWebPath"));
				} else {
					channelInfo.setZbFilePath(item.getString("zbFilePath"));
				}
				channelInfo.setLogoImgUrl(item.getString("logoImgUrl"));
				channelInfo.setScreenShotsImgUrl(item.getString("screenShotsImgUrl"));
				channelInfo.setOwnerNickName(item.getString("nickName"));
				channelInfo.setCommentCount(item.getString("commentCount"));
				channelInfo.setPlayTime(item.getString("playTime"));
				channelInfo.setOwnerName(item.getString("userName"));
				channelInfo.setChannelImgUrl(item.getString("chImg"));

				resultList.add(channelInfo);
			}
			// Returned even when empty; every caller checks size before using it.
			return resultList;
		} else {
			SelectCompany.showToastResId(R.string.Data_access_failed);
		}
		return null;
	}

	/**
	 * First page of the real-time tab. Replaces realTimeList with the fetched page, which may be
	 * null, and builds a new adapter over it; the item click handler indexes this same list. This
	 * is the only load that closes the loading dialog shown in onCreate, on the empty, the
	 * non-empty and the failed path.
	 */
	private void loadRealTime() {
		// The empty placeholder is visible to the click handler until the worker replaces it. If
		// fetchList throws, the placeholder stays.
		realTimeList = new ArrayList<SubChannelInfo>();
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					realTimeList = fetchList(ServerConfig.realTimeType, "1", realTimeOffset);
					if (realTimeList == null || realTimeList.size() <= 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								realTimeListView.onRefreshComplete();
								// Both cancel and dismiss are called on each path that closes the
								// dialog.
								loadingDialog.cancel();
								loadingDialog.dismiss();
							}
						});
					} else {
						// The offset moves on the worker thread before the UI update is posted, so
						// a pull-up that starts afterwards asks for the next page.
						realTimeOffset = realTimeOffset + ServerConfig.pageSize;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A new adapter on every first-page load; a pull-up only captures
								// it after this has run, and earlier pulls see a null adapter.
								realTimeAdapter = new LiveListAdapter(context, realTimeList);
								realTimeListView.setAdapter(realTimeAdapter);
								realTimeAdapter.notifyDataSetChanged();
								realTimeListView.onRefreshComplete();
								loadingDialog.cancel();
								loadingDialog.dismiss();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							realTimeListView.onRefreshComplete();
							loadingDialog.cancel();
							loadingDialog.dismiss();
						}
					});
				}
			}
		});
	}

	/**
	 * First page of the exhibition tab. Same flow as loadRealTime, but it never touches
	 * loadingDialog, and an empty, null or failed page only ends the refresh.
	 */
	private void loadExhibition() {
		exhibitionList = new ArrayList<SubChannelInfo>();
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					exhibitionList = fetchList(ServerConfig.exhibitionType, "1", exhibitionOffset);
					if (exhibitionList != null && exhibitionList.size() > 0) {
						exhibitionOffset = exhibitionOffset + ServerConfig.pageSize;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								exhibitionAdapter = new RealTimeListAdapter(context, exhibitionList);
								exhibitionListView.setAdapter(exhibitionAdapter);
								exhibitionAdapter.notifyDataSetChanged();
								exhibitionListView.onRefreshComplete();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								exhibitionListView.onRefreshComplete();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							exhibitionListView.onRefreshComplete();
						}
					});
				}
			}
		});
	}

	/**
	 * First page of the dianbo tab, with the same flow as loadExhibition; for this type fetchList
	 * reads each item's play path from playWebPath.
	 */
	public final void loadDianbo() {
		dianboList = new ArrayList<SubChannelInfo>();
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					dianboList = fetchList(ServerConfig.dianboType, "1", dianboOffset);
					if (dianboList != null && dianboList.size() > 0) {
						dianboOffset = dianboOffset + ServerConfig.pageSize;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dianboAdapter = new RealTimeListAdapter(context, dianboList);
								dianboListView.setAdapter(dianboAdapter);
								dianboAdapter.notifyDataSetChanged();
								dianboListView.onRefreshComplete();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dianboListView.onRefreshComplete();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dianboListView.onRefreshComplete();
						}
					});
				}
			}
		});
	}

	public void add_newFriend(View view) {
		// A non-empty logged-in id opens the add-friend screen with this page's userId; otherwise
		// a dialog offers login.
		if (null != UserInfoUtil.getUserId() && UserInfoUtil.getUserId().length() > 0) {
			Intent intent = new Intent(context, SendAddFriendMsg.class);
			intent.putExtra("friendID", userId);
			context.startActivity(intent);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.please_log_in_first);
			builder.setTitle(R.string.Tips);
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					// The login screen receives GoOpenHome set to "not".
					intent.putExtra("GoOpenHome", "not");
					startActivity(intent);
					System.gc();
					// This page finishes after the login screen starts, so backing out of login
					// does not return here.
					finish();
				}
			});

			builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void Company_back(View view) {
		// System.gc is only a request to the runtime; finish closes the page.
		System.gc();
		finish();
	}

	/**
	 * 展开 列表
	 * 
	 * @param view
	 */
	public void Show_RealTime_lay(View view) {
		// Each of the four tab methods shows one layout, hides the other three and recolors all
		// four tabs, so a new tab has to be added to every one of them.
		realTimeLayout.setVisibility(View.VISIBLE);
		exhibitionLayout.setVisibility(View.GONE);
		dianboLayout.setVisibility(View.GONE);
		photoLayout.setVisibility(View.GONE);
		realTimeTab.setTextColor(context.getResources().getColor(R.color.mediumorchid));
		exhibitionTab.setTextColor(context.getResources().getColor(R.color.white));
		dianboTab.setTextColor(context.getResources().getColor(R.color.white));
		photoTab.setTextColor(context.getResources().getColor(R.color.white));
	}

	/**
	 * 展开 列表
	 * 
	 * @param view
	 */
	public void Show_Exhibition_lay(View view) {
		realTimeLayout.setVisibility(View.GONE);
		exhibitionLayout.setVisibility(View.VISIBLE);
		dianboLayout.setVisibility(View.GONE);
		photoLayout.setVisibility(View.GONE);
		realTimeTab.setTextColor(context.getResources().getColor(R.color.white));
		exhibitionTab.setTextColor(context.getResources().getColor(R.color.mediumorchid));
		dianboTab.setTextColor(context.getResources().getColor(R.color.white));
		photoTab.setTextColor(context.getResources().getColor(R.color.white));
	}

	/**
	 * 展开 列表
	 * 
	 * @param view
	 */
	public void Show_Dianbo_lay(View view) {
		realTimeLayout.setVisibility(View.GONE);
		exhibitionLayout.setVisibility(View.GONE);
		dianboLayout.setVisibility(View.VISIBLE);
		photoLayout.setVisibility(View.GONE);
		realTimeTab.setTextColor(context.getResources().getColor(R.color.white));
		exhibitionTab.setTextColor(context.getResources().getColor(R.color.white));
		dianboTab.setTextColor(context.getResources().getColor(R.color.mediumorchid));
		photoTab.setTextColor(context.getResources().getColor(R.color.white));
	}

	/**
	 * The photo tab only switches visibility; this class loads no photo data.
	 */
	public void show_Photo_lay(View view) {
		realTimeLayout.setVisibility(View.GONE);
		exhibitionLayout.setVisibility(View.GONE);
		dianboLayout.setVisibility(View.GONE);
		photoLayout.setVisibility(View.VISIBLE);
		realTimeTab.setTextColor(context.getResources().getColor(R.color.white));
		exhibitionTab.setTextColor(context.getResources().getColor(R.color.white));
		dianboTab.setTextColor(context.getResources().getColor(R.color.white));
		photoTab.setTextColor(context.getResources().getColor(R.color.mediumorchid));
	}

	/**
	 * 编辑个人信息
	 * 
	 * @param view
	 */
	public void EditMyInfo(View view) {
		// Reached from the edit icon, which onCreate shows only when the page belongs to the
		// logged-in user.
		startActivity(new Intent(context, AccountManage.class));
	}

	public void goToBigHead(View view) {
		Intent intent = new Intent();
		// Still the default path if user info has not arrived yet or its request failed.
		intent.putExtra("imgpath", photoUrl);
		intent.setClass(context, Look_Big_head.class);
		startActivity(intent);
	}

}
