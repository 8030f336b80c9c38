/*
 * Settings screen linking to the account, password, friend, feature and about screens, with a VIP
 * entry shown for one user type and a badge for pending friend requests. onCreate starts a
 * background request for the waiting-friend list, and when its totalSize is positive it shows the
 * count on the UI thread. Opening friend management hides that badge. Exiting, after confirmation,
 * clears stored login data and kills the process.
 */
package com.calvevo.etcast.layout;

import com.calvevo.etcast.config.ServerConfig;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.activity.About_Etcast;
import com.calvevo.etcast.activity.AccountManage;
import com.calvevo.etcast.activity.FriendsManage;
import com.calvevo.etcast.activity.FunctionSetting;
import com.calvevo.etcast.activity.ResetPassword;
import com.calvevo.etcast.activity.VipPastActivity;
import com.calvevo.etcast.activity.WebViewActivity;
import com.calvevo.etcast.api.WaitFriendListApi;
import com.calvevo.etcast.base.MyActivity;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.util2.FileCacheUtil;
import com.calvevo.etcast.util2.UserInfoUtil;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

public class LaySettings extends MyActivity {
	private Intent intent;
	Context context;
	private LinearLayout vipLayout;
	TextView unreadView;

	/**
	 * Only the VIP entry uses this listener; any other id falls through and does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.VipUser:
				intent = new Intent(context, VipPastActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lay_settings);
		context = this;
		vipLayout = (LinearLayout) findViewById(R.id.VipUser);
		// A user type of "1" shows the VIP entry, and every other value hides it; getUserType must
		// not return null here, as equals is called on it.
		if (UserInfoUtil.getUserType().equals("1")) {
			vipLayout.setVisibility(View.VISIBLE);
		} else {
			vipLayout.setVisibility(View.GONE);
		}
		vipLayout.setOnClickListener(clickListener);
		unreadView = (TextView) findViewById(R.id.friend_msg_unread_number);
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The request runs on the executor, off the UI thread; its reply counts only
					// if it contains "true" after its first character.
					String resultTxt = WaitFriendListApi.getWaitFriendList(UserInfoUtil.getUserId());
					if (resultTxt != null && resultTxt.length() > 0 && resultTxt.indexOf("true") > 0) {
						JSONObject object = new JSONObject(resultTxt);
						// getInt throws if totalSize is absent, and the catch below logs that; a
						// count of zero or less leaves the badge as laid out. Example: totalSize 3
						// shows "3".
						final int totalSize = object.getInt("totalSize");
						if (totalSize > 0) {
							runOnUiThread(new Runnable() {
								public void run() {
									unreadView.setVisibility(View.VISIBLE);
									// Appending "" turns the count into text, since setText given
									// a bare int would treat it as a resource id.
									unreadView.setText(totalSize + "");
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void friends_manage(View view) {
		// The badge is hidden before the friend screen opens; only the fetch in onCreate can show
		// it again.
		unreadView.setVisibility(View.GONE);
		intent = new Intent(context, FriendsManage.class);
		startActivity(intent);
	}
	public void server_manage(View view) {
	}

	public void function_introduce(View view) {
		intent = new Intent();
		intent.setClass(context, WebViewActivity.class);
		intent.putExtra("type", "WebUrl");
		// The page address is the server base URL followed by a path taken from string resources.
		intent.putExtra("urlTxt", ServerConfig.serverUrl + context.getString(R.string.Features_url));
		startActivity(intent);
	}

	public void about_etcast(View view) {
		intent = new Intent(context, About_Etcast.class);
		startActivity(intent);
	}

	public void function_setting(View view) {
		intent = new Intent(context, FunctionSetting.class);
		startActivity(intent);
	}

	public void account_manage(View view) {
		intent = new Intent(context, AccountManage.class);
		startActivity(intent);
	}

	public void change_password(View view) {
		intent = new Intent(context, ResetPassword.class);
		startActivity(intent);
	}

	/**
	 * Asks for confirmation before logging out; Cancel only closes the dialog.
	 */
	public void exit_system(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.You_sure_you_want_to_quit);
		builder.setTitle(R.string.Tips);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Push registration gets a blank alias and no tags, then the application editor is
				// cleared and committed and the login cache is overwritten, all before the process
				// is killed, so the commit completes first.
				JPushInterface.setAliasAndTags(getApplicationContext(), "", null, null);
				EtcastApplication.editor.clear();
				EtcastApplication.editor.commit();
				FileCacheUtil.writeSerializable("", CacheKeys.loginCache, context);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
