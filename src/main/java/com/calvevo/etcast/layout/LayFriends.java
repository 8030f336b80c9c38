/*
 * Friends tab that fetches my friend list on a background thread, gives each friend a sort letter,
 * sorts them, and shows them through ContactListAdapter. The full list lives in friends and the
 * displayed subset in shownFriends. Every edit to the search box rebuilds shownFriends from
 * friends and refreshes the adapter. Tapping a row opens FriendsVideoList with that friend's
 * PeopleInfo.
 */
package com.calvevo.etcast.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.SubActivity;
import com.calvevo.etcast.activity.FriendsVideoList;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.api.MyFriendListApi;
import com.calvevo.etcast.contacts_sort.ClearEditText;
import com.calvevo.etcast.contacts_sort.ContactComparator;
import com.calvevo.etcast.contacts_sort.ContactListAdapter;
import com.calvevo.etcast.model.PeopleInfo;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Friends tab: my friends sorted by the first letter of their nickname, filtered by the text typed
 * into the search box. A tap opens the friend's videos.
 */
public class LayFriends extends SubActivity {
	Context context;
	ListView friendsList;
	ClearEditText filterInput;
	ContactListAdapter friendsAdapter;
	/**
	 * The full sorted list, written only by the loading task before it posts to the UI thread.
	 */
	ArrayList<PeopleInfo> friends = new ArrayList<PeopleInfo>();
	/**
	 * This is the adapter's own list, so it must be changed in place and followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<PeopleInfo> shownFriends = new ArrayList<PeopleInfo>();
	ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lay_friends);
		context = this;
		((LinearLayout) findViewById(R.id.TitleLay)).addView(new TitleLay(context, "layFriends"));

		friendsList = (ListView) findViewById(R.id.FriendsList);
		friendsAdapter = new ContactListAdapter(context, shownFriends);
		friendsList.setAdapter(friendsAdapter);
		friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, FriendsVideoList.class);
				// Positions refer to the filtered list, not to friends.
				intent.putExtra("peopleInfo", shownFriends.get(position));
				startActivity(intent);
			}
		});
		filterInput = (ClearEditText) findViewById(R.id.FriendsFilter);
		filterInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Every change to the text refilters at once, with no delay.
				showFriends(s.toString());
			}
		});

		// The dialog is attached to the parent activity that embeds this screen.
		loadingDialog = UserInfoUtil.showProgressDialog(getParent(), R.string.Strive_Loading);
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					String result = MyFriendListApi.getMyFriendList(UserInfoUtil.getUserId());
					if (result != null && result.length() > 0) {
						JSONObject returnResult = new JSONObject(result);
						// A reply whose "success" is not "true" shows an error toast and leaves
						// the list empty.
						if (returnResult.getString("success").equals("true")) {
							JSONArray jsonArray = new JSONArray(returnResult.getString("list"));
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject friendJson = new JSONObject(jsonArray.getString(i));
								PeopleInfo friend = new PeopleInfo();
								friend.setId(friendJson.getInt("id"));
								friend.setName(friendJson.getString("userName"));
								friend.setHeadImgUrl(friendJson.getString("logoImgUrl"));
								friend.setNickName(friendJson.getString("nickName"));
								friend.setIsLive(friendJson.getString("isLive"));
								friend.setLiveImgUrl(friendJson.getString("liveImgUrl"));
								// the sort letter is read by the comparator and the adapter
								String letter = friend.getNickName().length() > 0 ? friend.getNickName().substring(0, 1).toUpperCase() : "#";
								// Initials that are not Latin capitals group under "#": "alice"
								// gives "A", "9lives" gives "#", and an empty nickname also gives
								// "#".
								friend.setSortLetter(letter.matches("[A-Z]") ? letter : "#");
								friends.add(friend);
							}
							// Sorting happens on the worker thread, before the list is handed to
							// the UI thread.
							Collections.sort(friends, new ContactComparator());
							runOnUiThread(new Runnable() {
								public void run() {
									// Applies whatever the user already typed during loading.
									showFriends(filterInput.getText().toString());
								}
							});
						} else {
							SelectCompany.showToastResId(R.string.Data_back_to_fail);
						}
					} else {
						SelectCompany.showToastResId(R.string.Data_access_failed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on every outcome, so the dialog also closes after a failure.
				runOnUiThread(new Runnable() {
					public void run() {
						loadingDialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Shows the friends whose nickname or user name contains the filter text, ignoring case.
	 */
	final void showFriends(String filter) {
		// An empty or blank filter becomes "", which every name contains, so all friends show.
		String key = filter.trim().toLowerCase();
		shownFriends.clear();
		for (PeopleInfo friend : friends) {
			// Matches by nickname or user name, so "ali" finds the nickname "Alice".
			if (friend.getNickName().toLowerCase().contains(key) || friend.getName().toLowerCase().contains(key)) {
				shownFriends.add(friend);
			}
		}
		friendsAdapter.notifyDataSetChanged();
	}
}
