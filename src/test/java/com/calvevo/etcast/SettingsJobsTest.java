package com.calvevo.etcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvevo.etcast.activity.About_Etcast;
import com.calvevo.etcast.activity.AccountManage;
import com.calvevo.etcast.activity.ChooseBindMobilePhoneOrEmail;
import com.calvevo.etcast.activity.FriendsManage;
import com.calvevo.etcast.activity.FunctionSetting;
import com.calvevo.etcast.activity.MoreOperationRightBtn;
import com.calvevo.etcast.activity.ResetPassword;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.activity.SendAddFriendMsg;
import com.calvevo.etcast.activity.SystemDetect;
import com.calvevo.etcast.activity.VipPastActivity;
import com.calvevo.etcast.activity.WebViewActivity;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.stub.server.StubServer;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Test
	public void settingsBadgeCountsWaitingFriendRequestsAndExitSignsOut() throws Exception {
		StubServer s = AppRunner.server();
		JPushInterface.aliases.clear();
		s.makeVip("dan", "2");
		Activity settings = settings(login("dan"));
		assertEquals(View.GONE, settings.findViewById(R.id.friend_msg_unread_number).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.VipUser).getVisibility());
		Activity send = AppRunner.start(SendAddFriendMsg.class,
				new Intent(RuntimeEnvironment.getApplication(), SendAddFriendMsg.class).putExtra("friendID", 1));
		((EditText) send.findViewById(R.id.AddFriendMsg)).setText("hi carl");
		AppRunner.press(send, send.getString(R.string.Add_friend_send));
		AppRunner.press(settings, settings.getString(R.string.label_exit));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ShadowProcess.clearKilledProcesses();
		assertEquals("", EtcastApplication.prefs.getString("UserInfo", ""));
		assertEquals("", JPushInterface.aliases.get(JPushInterface.aliases.size() - 1));
		AppRunner.later();
		settings = settings(login("carl"));
		assertEquals(Arrays.asList("Settings", "Friends", "1", "My account", "Change password", "Function settings",
				"Server management", "Features", "About Etcast", "Exit"), AppRunner.texts(settings));
		AppRunner.press(settings, settings.getString(R.string.title_friends));
		assertEquals(FriendsManage.class, AppRunner.next().getClass());
		assertEquals(View.GONE, settings.findViewById(R.id.friend_msg_unread_number).getVisibility());
		JPushInterface.aliases.clear();
	}

	@Test
	public void everySettingsRowOpensItsScreen() throws Exception {
		StubServer s = AppRunner.server();
		s.makeVip("carl", "1");
		Activity settings = settings(login("carl"));
		TextView exit = (TextView) AppRunner.find(settings.getWindow().getDecorView(), settings.getString(R.string.label_exit));
		assertTrue(exit.getHeight() >= exit.getMinHeight());
		Object[][] rows = { { R.string.title_account_manage, AccountManage.class },
				{ R.string.title_change_password, ResetPassword.class },
				{ R.string.title_function_setting, FunctionSetting.class },
				{ R.string.title_vip_past, VipPastActivity.class }, { R.string.title_about, About_Etcast.class },
				{ R.string.label_function_introduce, WebViewActivity.class } };
		for (Object[] row : rows) {
			AppRunner.press(settings, settings.getString((Integer) row[0]));
			assertEquals(row[1], AppRunner.next().getClass());
		}
		AppRunner.press(settings, settings.getString(R.string.lay_server_manage));
		assertNull(AppRunner.next());
		AppRunner.press(settings, settings.getString(R.string.label_exit));
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("carl", com.calvevo.etcast.util2.UserInfoUtil.getUserName());
	}

	@Test
	public void aboutShowsTheVersionFindsNoUpdateAndOpensItsPages() throws Exception {
		AppRunner.server();
		Activity settings = settings(login("carl"));
		AppRunner.press(settings, settings.getString(R.string.title_about));
		Activity about = AppRunner.next();
		assertTrue(AppRunner.texts(about).contains("Version 1.0"));
		AppRunner.press(about, about.getString(R.string.label_check_the_new));
		assertEquals(about.getString(R.string.Currently_we_have_the_latest_version), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		int[][] pages = { { R.string.label_function_introduce, R.string.Features_url },
				{ R.string.label_privacy_policy, R.string.PrivacyUrl },
				{ R.string.label_terms_of_service, R.string.TermsOfServiceUrl } };
		for (int[] page : pages) {
			AppRunner.press(about, about.getString(page[0]));
			assertEquals(ServerConfig.serverUrl + about.getString(page[1]), loaded(AppRunner.next()));
		}
		AppRunner.press(about, about.getString(R.string.label_account_security));
		assertEquals(ChooseBindMobilePhoneOrEmail.class, AppRunner.next().getClass());
		AppRunner.press(about, about.getString(R.string.label_system_detect));
		assertEquals(SystemDetect.class, AppRunner.next().getClass());
		AppRunner.press(about, about.getString(R.string.back));
		assertTrue(about.isFinishing());
	}

	@Test
	public void webViewLoadsOnlyWebAddresses() {
		AppRunner.server();
		for (String url : new String[] { "file:///data/secret.html", "javascript:alert(1)" }) {
			Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("type", "WebUrl")
					.putExtra("urlTxt", url);
			assertNull(loaded(AppRunner.start(WebViewActivity.class, page)));
		}
		Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("type", "WebUrl")
				.putExtra("urlTxt", "https://example.org/a.html");
		Activity web = AppRunner.start(WebViewActivity.class, page);
		assertFalse(web.findViewById(R.id.shareButton).isShown() || web.findViewById(R.id.ding_commit).isShown());
		WebView view = (WebView) web.findViewById(R.id.webview_lay);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:123"));
		assertEquals("https://example.org/a.html", loaded(web));
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.org/b.html"));
		assertEquals("http://example.org/b.html", loaded(web));
		AppRunner.press(web, web.getString(R.string.back));
		assertTrue(web.isFinishing());
	}

	@Test
	public void systemDetectRefusesAWrongPasswordAndMovesTheAppsCalls() throws Exception {
		AppRunner.server();
		String before = ServerConfig.baseUrl;
		try {
			Activity settings = settings(login("carl"));
			AppRunner.press(settings, settings.getString(R.string.title_about));
			Activity about = AppRunner.next();
			AppRunner.press(about, about.getString(R.string.label_system_detect));
			Activity detect = AppRunner.next();
			changeServer(detect, "wrong", "127.0.0.254");
			assertEquals(detect.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, detect.findViewById(R.id.lay_server).getVisibility());
			changeServer(detect, "PASSWORD_PLACEHOLDER", "127.0.0.254");
			assertTrue(detect.isFinishing());
			AppRunner.later();
			Activity screen = AppRunner.settle(launch());
			assertEquals(LoginActivity.class, screen.getClass());
			assertEquals(screen.getString(R.string.Login_failed), ShadowToast.getTextOfLatestToast());
			changeServer(AppRunner.start(SystemDetect.class), "PASSWORD_PLACEHOLDER", ServerConfig.serverHost);
			assertEquals("http://" + ServerConfig.serverHost + ":8080/etcast/", ServerConfig.baseUrl);
			assertEquals(SelectCompany.class, AppRunner.settle(launch()).getClass());
		} finally {
			ServerConfig.baseUrl = before;
		}
	}

	@Test
	public void morePopupRowsDoWhatTheirHandlersDo() throws Exception {
		StubServer s = AppRunner.server();
		Activity home = AppRunner.settle(launch());
		home.findViewById(R.id.MoreOperation).performClick();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("not", login.getStringExtra("GoOpenHome"));
		Object[][] rows = { { R.string.label_add_friend, FriendsManage.class, null },
				{ R.string.External_Live_title, com.calvevo.etcast.activity.ExternalLiveActivity.class, null },
				{ R.string.label_multi_screen, com.calvevo.etcast.activity.MultiScreen.class, null },
				{ R.string.Collect, com.calvevo.etcast.layout.MineCollectActivity.class, "CollectFile" },
				{ R.string.Upload, com.calvevo.etcast.layout.MineCollectActivity.class, "UploadFile" },
				{ R.string.label_payments, null, null }, { R.string.label_help, null, null },
				{ R.string.label_group_chat, null, null } };
		for (Object[] row : rows) {
			Activity popup = AppRunner.start(MoreOperationRightBtn.class);
			AppRunner.press(popup, popup.getString((Integer) row[0]));
			assertTrue(popup.isFinishing());
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(row[1] == null ? null : ((Class<?>) row[1]).getName(),
					started == null ? null : started.getComponent().getClassName());
			assertEquals(row[2], started == null ? null : started.getStringExtra("ActivityType"));
		}
		Activity popup = AppRunner.start(MoreOperationRightBtn.class);
		AppRunner.press(popup, popup.getString(R.string.label_refresh));
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
		assertEquals("Refresh_Player", shadowOf(popup).getResultIntent().getStringExtra("clicknum"));
		popup = AppRunner.start(MoreOperationRightBtn.class);
		popup.findViewById(R.id.main_dialog_layout).performClick();
		assertFalse(popup.isFinishing());
		popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -20, -20, 0));
		assertTrue(popup.isFinishing());
		s.makeVip("carl", "1");
		login("carl");
		popup = AppRunner.start(MoreOperationRightBtn.class);
		assertEquals(View.GONE, popup.findViewById(R.id.VipApplying).getVisibility());
		AppRunner.press(popup, popup.getString(R.string.title_vip_manager));
		assertEquals(com.calvevo.etcast.activity.VipManagerActivity.class, AppRunner.next().getClass());
	}

	@Test
	public void pushAliasIsTheOpenIdAndIsAskedAgainAfterATimeout() throws Exception {
		AppRunner.server();
		JPushInterface.aliases.clear();
		JPushInterface.nextCode = 6002;
		Tencent.setIdentity("qq-open-7", "Qi", "");
		try {
			Activity login = AppRunner.start(LoginActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("GoOpenHome", "not"));
			login.findViewById(R.id.qq_login).performClick();
			AppRunner.idle();
			assertEquals(SelectCompany.class, AppRunner.settle(login).getClass());
			assertEquals(Arrays.asList("qq-open-7"), JPushInterface.aliases);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
			assertEquals(1, JPushInterface.aliases.size());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(Arrays.asList("qq-open-7", "qq-open-7"), JPushInterface.aliases);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
			assertEquals(2, JPushInterface.aliases.size());
		} finally {
			Tencent.setIdentity(null, null, null);
			JPushInterface.aliases.clear();
			JPushInterface.nextCode = 0;
		}
	}

	@Test
	public void crashesAreReportedAndAnalysedScreensKeepWorking() throws Exception {
		AppRunner.server();
		MobclickAgent.lastError = null;
		Thread crash = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("boom");
			}
		});
		crash.start();
		crash.join();
		assertEquals("java.lang.IllegalStateException: boom", MobclickAgent.lastError);
		Activity mine = tab(login("carl"), "B");
		mine.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ShadowProcess.clearKilledProcesses();
		MobclickAgent.lastError = null;
	}

	private static Activity launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return AppRunner.start(AppRunner.screenOf(launch), launch);
	}

	private static SelectCompany login(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("GoOpenHome", "not");
		Activity login = AppRunner.start(LoginActivity.class, intent);
		((EditText) login.findViewById(R.id.accountnum)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText("123456");
		AppRunner.press(login, login.getString(R.string.lay_log_in));
		return (SelectCompany) AppRunner.settle(login);
	}

	private static Activity tab(SelectCompany company, String id) {
		LocalActivityManager tabs = ReflectionHelpers.getField(company, "activityManager");
		return tabs.getActivity(id);
	}

	private static Activity settings(SelectCompany company) {
		company.findViewById(R.id.Layout_settings).performClick();
		AppRunner.idle();
		return tab(company, "D");
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppRunner.idle();
	}

	private static String loaded(Activity web) {
		return shadowOf((WebView) web.findViewById(R.id.webview_lay)).getLastLoadedUrl();
	}

	private static void changeServer(Activity detect, String password, String address) {
		((EditText) detect.findViewById(R.id.PassWord)).setText(password);
		detect.findViewById(R.id.password_submit).performClick();
		if (detect.findViewById(R.id.lay_server).getVisibility() == View.VISIBLE) {
			((EditText) detect.findViewById(R.id.ServerIP)).setText(address);
			detect.findViewById(R.id.server_submit).performClick();
		}
		AppRunner.idle();
	}
}
