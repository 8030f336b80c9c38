/*
 * Robolectric tests of login, registration and password recovery against the StubServer. Each test
 * starts the server with fresh state and drives the real screens through AppRunner and the helpers
 * at the end. It then checks the toast, which screen the app settles on, and what UserInfoUtil and
 * the login cache file hold. tryLogin empties the shared preferences and deletes the cache file
 * before the form is built, so every attempt starts from nothing. Tests that want a cached reply
 * or a stored user build that state themselves, in the order they need. The Tencent identity is
 * static and is cleared after every test.
 */
package com.calvevo.etcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevo.etcast.activity.FindPassWord;
import com.calvevo.etcast.activity.RegisterActivity;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.activity.SelectResourceOpen;
import com.calvevo.etcast.api.DeleteLiveVideoApi;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.util2.FileCacheUtil;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.tencent.tauth.Tencent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the account jobs rest on: login replies, the login cache, the stored user, refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@After
	public void resetHooks() {
		// Tencent.setIdentity is called on the class, so an identity set by one test would
		// otherwise answer the next test's QQ login.
		Tencent.setIdentity(null, null, null);
	}

	@Test
	public void aResourceTheServerNoLongerHasIsAskedForOnce() throws Exception {
		// Each test starts with fresh server data; MyVideosJobsTest's helpers log in and upload
		// the resource the list below shows in its first row.
		AppRunner.server();
		MyVideosJobsTest.login("carl");
		MyVideosJobsTest.upload("gone");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectResourceOpen.class)
				.putExtra("type", ServerConfig.dianboType).putExtra("IsOpen", "0");
		ListView list = (ListView) AppRunner.start(SelectResourceOpen.class, intent).findViewById(R.id.ResourceList);
		// Deletes the resource on the server while its row is still on screen, so the next press
		// on its switch asks for an id the server no longer has.
		DeleteLiveVideoApi.delMyLiveVideo(((SubChannelInfo) list.getAdapter().getItem(0)).getId() + "");
		list.getChildAt(0).findViewById(R.id.setResourcesOpen).performClick();
		AppRunner.idle();
		// After idle nothing may still be running in the pool; a request that kept retrying the
		// missing resource would leave an active task here.
		assertEquals(0, EtcastApplication.taskExecutor.getActiveCount());
		// The row is dropped from the adapter rather than left with a switch that cannot apply.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aFailedLoginShowsWhyAndStoresNothing() {
		AppRunner.server();
		String base = ServerConfig.baseUrl;
		// Points the app at another port on the server's host; the test expects the Login_failed
		// toast here, not a reply from the server.
		ServerConfig.baseUrl = "http://" + ServerConfig.serverHost + ":9/newetcast/";
		try {
			Activity form = tryLogin("carl", "123456");
			assertEquals(form.getString(R.string.Login_failed), ShadowToast.getTextOfLatestToast());
			assertFalse(form.isFinishing());
		} finally {
			// baseUrl is static and shared by every test, so it is put back in finally even when
			// an assert above fails.
			ServerConfig.baseUrl = base;
		}
		Activity form = tryLogin("carl", "wrong");
		// A refusal from the server shows the server's own text, not the app's generic failure
		// string.
		assertEquals("wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// No screen was started and no user JSON was kept; getUserInfoJson gives an empty string
		// when nothing is stored.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("", UserInfoUtil.getUserInfoJson());
		// retyped at once, while the refused reply is still cached
		AppRunner.press(type(form, "carl", "123456"), form.getString(R.string.lay_log_in));
		// The cached refusal does not answer a retry with a different password; the second attempt
		// goes to the server and reaches SelectCompany.
		assertEquals(SelectCompany.class, AppRunner.settle(form).getClass());
	}

	@Test
	public void withoutNetworkTheCachedLoginReplyLogsInUntilLogOutEmptiesIt() {
		AppRunner.server();
		// A first login while online stores the user and fills the login cache that the offline
		// start below relies on.
		assertEquals(SelectCompany.class, AppRunner.settle(tryLogin("carl", "123456")).getClass());
		// With no active network info, the app sees no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// Ages every cache file past requestTimeout, so the reply that answers the next start is
		// both stale and offline.
		AppRunner.later();
		// A bare start with a stored user logs in from the cached reply alone and settles on
		// SelectCompany.
		assertEquals(SelectCompany.class, AppRunner.settle(AppRunner.start(LoginActivity.class)).getClass());
		// Empty preferences plus an empty serializable in the cache file is what log-out leaves;
		// with no network the form's login then fails with Data_access_failed.
		EtcastApplication.editor.clear().commit();
		FileCacheUtil.writeSerializable("", CacheKeys.loginCache, RuntimeEnvironment.getApplication());
		Activity form = type(formScreen(), "carl", "123456");
		AppRunner.press(form, form.getString(R.string.lay_log_in));
		assertEquals(form.getString(R.string.Data_access_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void aStoredThirdPartyUserLogsInAgainByOpenId() {
		AppRunner.server();
		// The QQ login reads this open id, nickname and picture from the Tencent hook.
		Tencent.setIdentity("qq-7", "Qiu", "http://a/qq.png");
		Activity form = formScreen();
		form.findViewById(R.id.qq_login).performClick();
		assertEquals(SelectCompany.class, AppRunner.settle(form).getClass());
		String id = UserInfoUtil.getUserId();
		// A third-party user is stored with an empty password.
		assertEquals("", UserInfoUtil.getPassword());
		// Only the cache file goes; the stored user stays, so the next start must log in again
		// from the stored open id.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), CacheKeys.loginCache).delete();
		assertEquals(SelectCompany.class, AppRunner.settle(AppRunner.start(LoginActivity.class)).getClass());
		assertEquals(id, UserInfoUtil.getUserId());
		assertEquals("qq-7", UserInfoUtil.getOpenId());
	}

	@Test
	public void registerAndFindPasswordRefuseWithTheServersReason() {
		AppRunner.server();
		Activity register = AppRunner.start(RegisterActivity.class);
		((EditText) register.findViewById(R.id.user_phoneNum)).setText("13900000002");
		// Asking for a verification code for a number the server already has is refused with the
		// server's text.
		register.findViewById(R.id.VerCode_Button).performClick();
		AppRunner.idle();
		assertEquals("this phone number is already registered", ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.Password_one)).setText("a");
		((EditText) register.findViewById(R.id.Password_two)).setText("b");
		// Mismatched passwords are caught on the form, and the message shows in the
		// Password_verified field.
		register.findViewById(R.id.register_button).performClick();
		AppRunner.idle();
		assertEquals(register.getString(R.string.Passwords_do_not_match),
				((TextView) register.findViewById(R.id.Password_verified)).getText().toString());
		// findType "2" opens recovery by mailbox, which the email field below belongs to.
		Intent byMail = new Intent(RuntimeEnvironment.getApplication(), FindPassWord.class).putExtra("findType", "2");
		Activity find = AppRunner.start(FindPassWord.class, byMail);
		((EditText) find.findViewById(R.id.email_editText)).setText("nobody@example.com");
		find.findViewById(R.id.NextOpeRate).performClick();
		AppRunner.idle();
		assertEquals("no account has this mailbox", ShadowToast.getTextOfLatestToast());
		// A refused lookup keeps the recovery screen open.
		assertFalse(find.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	private static Activity formScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// Forms the tests type into are started with GoOpenHome set to "not", unlike the bare
		// starts that tests hand to settle.
		return AppRunner.start(LoginActivity.class, intent.putExtra("GoOpenHome", "not"));
	}

	private static Activity type(Activity form, String account, String password) {
		((EditText) form.findViewById(R.id.accountnum)).setText(account);
		((EditText) form.findViewById(R.id.password)).setText(password);
		return form;
	}

	/** The login form with nobody stored and no cached reply: types, presses Log in, waits for the answer. */
	private static Activity tryLogin(String account, String password) {
		// Both the preferences and the cache file must be gone before the form is created, since a
		// start with stored data can log in on its own.
		EtcastApplication.editor.clear().commit();
		new File(RuntimeEnvironment.getApplication().getFilesDir(), CacheKeys.loginCache).delete();
		Activity form = type(formScreen(), account, password);
		AppRunner.press(form, form.getString(R.string.lay_log_in));
		return form;
	}
}
