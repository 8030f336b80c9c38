/*
 * Builds the guest home screen: a title bar whose mode comes from the "type" extra, and a
 * ViewPager with one tab per video group. A background task gets the group list from the server
 * when online and the cache has expired, or from the file cache otherwise. It then fills two
 * parallel lists of ids and names. Only after that does the UI thread attach GroupPagerAdapter,
 * which reads those lists to build NewsFragment pages and tab titles.
 */
package com.calvevo.etcast.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.api.VideoGroupListApi;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.fragment.NewsFragment;
import com.calvevo.etcast.layout.TitleLay;
import com.calvevo.etcast.util2.FileCacheUtil;
import com.calvevo.etcast.util2.NetworkUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home for guests: the title bar in the mode given by the "type" extra, and one NewsFragment page
 * per video group.
 */
public class OpenHome extends FragmentActivity {
	Context context;
	ViewPager pager;
	/**
	 * Parallel to groupNames: index i in both lists describes the same group, and both are filled
	 * on the worker thread before the adapter is set.
	 */
	ArrayList<Integer> groupIds = new ArrayList<Integer>();
	ArrayList<String> groupNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.open_home);
		context = this;
		((LinearLayout) findViewById(R.id.TitleLay)).addView(new TitleLay(context, getIntent().getStringExtra("type")));
		pager = (ViewPager) findViewById(R.id.OpenHomePager);

		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					String groupListJson;
					// fetch a fresh list when online and the cache is stale, otherwise use the cache
					if (NetworkUtil.isNetworkConnected(context) && FileCacheUtil.isCacheExpired(CacheKeys.openHomeTabCache, context)) {
						// A fresh download is written back to the cache so that a later offline
						// start can reuse it.
						groupListJson = VideoGroupListApi.getVideoGroupList();
						FileCacheUtil.writeSerializable(groupListJson, CacheKeys.openHomeTabCache, context);
					} else {
						// When offline or when the cache is still fresh, the cached JSON is used;
						// the checks below reject a null or empty value.
						groupListJson = (String) FileCacheUtil.readSerializable(CacheKeys.openHomeTabCache, context);
					}
					// The reply must carry "success" equal to the string "true"; a missing key
					// throws and lands in the catch below, with no toast.
					if (groupListJson != null && groupListJson.length() > 0
							&& new JSONObject(groupListJson).getString("success").equals("true")) {
						JSONArray list = new JSONObject(groupListJson).getJSONArray("list");
						for (int i = 0; i < list.length(); i++) {
							JSONObject info = list.getJSONObject(i);
							groupIds.add(info.getInt("id"));
							// Tab titles use grName when the app language is "cn", and grEnName
							// otherwise.
							groupNames.add(info.getString(EtcastApplication.getLanguage().equals("cn") ? "grName" : "grEnName"));
						}
						// The adapter is created only once both lists are complete, because
						// getCount and getItem read them directly.
						runOnUiThread(new Runnable() {
							public void run() {
								pager.setAdapter(new GroupPagerAdapter(getSupportFragmentManager()));
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, R.string.Data_access_failed, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					// JSON errors only print the stack trace, and the pager is left with no
					// adapter.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * One NewsFragment per video group, with the group id and name as its "id" and "text".
	 */
	final class GroupPagerAdapter extends FragmentPagerAdapter {

		public GroupPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			args.putInt("id", groupIds.get(position));
			args.putString("text", groupNames.get(position));
			NewsFragment fragment = new NewsFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return groupIds.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return groupNames.get(position);
		}
	}
}
