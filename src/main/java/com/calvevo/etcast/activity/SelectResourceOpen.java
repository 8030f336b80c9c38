/*
 * Pages through the signed-in user's resources of one type and one open state, taken from the
 * "type" and "IsOpen" extras, in a list whose adapter can open or close each item. Each page is
 * fetched on a background thread, parsed into SubChannelInfo rows and appended on the UI thread.
 * Scrolling to the last row asks for the next page, while the loading and hasMore flags prevent
 * overlapping or pointless requests. Both the adapter and the page loader refresh the list through
 * the shared handler.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.MineRealTimeListAdapter;
import com.calvevo.etcast.api.UserSpaceRequest;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists my resources of the "type" extra that are open ("IsOpen" "1") or not ("0"), and lets
 * each be closed or opened in the user space.
 */
public class SelectResourceOpen extends Activity {
	Context context;
	String type;
	String isOpen;
	ListView resourceList;
	MineRealTimeListAdapter adapter;
	ArrayList<SubChannelInfo> items = new ArrayList<SubChannelInfo>();
	ProgressDialog loadingDialog;
	/**
	 * True from the moment a request starts until its rows are appended, so the scroll listener
	 * cannot start a second request.
	 */
	boolean loading = false;
	/**
	 * Cleared once a page comes back shorter than ServerConfig.pageSize.
	 */
	boolean hasMore = true;

	/**
	 * What 1 comes from the adapter after it removed a row, what 2 after a page was added.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both message codes only refresh the list; the rows in items have already changed.
			adapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_resource_open);
		context = this;
		type = getIntent().getStringExtra("type");
		isOpen = getIntent().getStringExtra("IsOpen");

		resourceList = (ListView) findViewById(R.id.ResourceList);
		resourceList.setEmptyView(findViewById(R.id.NoResourceData));
		// the last argument is sent as setUserSpace's type
		adapter = new MineRealTimeListAdapter(context, items, handler, isOpen, type);
		resourceList.setAdapter(adapter);
		resourceList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// the next page loads when the last row comes into view
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMore && !loading) {
					loadPage();
				}
			}
		});
		// The dialog is dismissed when the first page returns, whether or not it loaded.
		loadingDialog = UserInfoUtil.showProgressDialog(context, R.string.Strive_Loading);
		loadPage();
	}

	public void SelectResourceOpen_back(View v) {
		finish();
	}

	private void loadPage() {
		loading = true;
		// rows opened or closed here have left the server's list too, so the shown count is the offset
		final int offset = items.size();
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				final ArrayList<SubChannelInfo> page = new ArrayList<SubChannelInfo>();
				try {
					// The offset is passed straight to the server, so it counts rows, not pages.
					String result = UserSpaceRequest.fetchUserSpaceList(UserInfoUtil.getUserId(), type, isOpen, offset,
							ServerConfig.pageSize);
					if (result != null && result.length() > 0) {
						// Reading "list" as a string and parsing it again accepts it either as a
						// nested array or as JSON text.
						JSONArray list = new JSONArray(new JSONObject(result).getString("list"));
						for (int i = 0; i < list.length(); i++) {
							JSONObject subject = new JSONObject(list.getString(i));
							SubChannelInfo info = new SubChannelInfo();
							info.setId(subject.getInt("id"));
							info.setLiveTemplatePath(subject.getString("liveTemplatePath"));
							info.setType(subject.getString("type"));
							info.setName(subject.getString("name"));
							info.setPassword(subject.getString("pwd"));
							info.setDate(subject.getString("date"));
							info.setLiveTime(subject.getString("liveTime"));
							info.setDescribe(subject.getString("describe"));
							info.setPlayCount(subject.getString("playCount"));
							info.setPraiseCount(subject.getString("praiseCount"));
							// on-demand items play from playWebPath, the others from zbFilePath
							info.setZbFilePath(subject.getString(type.equals(ServerConfig.dianboType) ? "playWebPath" : "zbFilePath"));
							info.setLogoImgUrl(subject.getString("logoImgUrl"));
							info.setScreenShotsImgUrl(subject.getString("screenShotsImgUrl"));
							info.setOwnerNickName(subject.getString("nickName"));
							info.setCommentCount(subject.getString("commentCount"));
							info.setPlayTime(subject.getString("playTime"));
							info.setOwnerName(subject.getString("userName"));
							page.add(info);
						}
					} else {
						// An empty reply leaves the page empty, and that also ends paging below.
						SelectCompany.showToastResId(R.string.Data_access_failed);
					}
				} catch (Exception e) {
					// A parse error keeps the rows parsed before it, and those rows are still
					// appended.
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						items.addAll(page);
						// With a page size of 10, a full page of 10 rows keeps paging on, while 7
						// rows or a failed request stop it.
						hasMore = page.size() >= ServerConfig.pageSize;
						loading = false;
						// Message 2 makes the handler refresh the adapter.
						handler.sendEmptyMessage(2);
						loadingDialog.dismiss();
					}
				});
			}
		});
	}
}
