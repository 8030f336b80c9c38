/*
 * Drives the app under Robolectric as a user would. Most tests start from a cleared login form,
 * press buttons by label or id, and let AppRunner settle on whichever screen the app opened. Each
 * then checks what UserInfoUtil, the preferences, the file cache and the server hold afterwards.
 * The helpers share an order: loginForm wipes stored state, login types and presses, and settle
 * follows the app. Work on the app's own threads is awaited with waitFor, which pumps the main
 * looper until a condition holds or twenty seconds pass.
 */
package com.calvevo.etcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvevo.etcast.activity.AccountManage;
import com.calvevo.etcast.activity.CompanyActivity;
import com.calvevo.etcast.activity.OpenHome;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.activity.SelectImageActivity;
import com.calvevo.etcast.api.LoginApi;
import com.calvevo.etcast.api.UserPhotosApi;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.model.PeopleInfo;
import com.calvevo.etcast.model.VideoUploadInfo;
import com.calvevo.etcast.service.OnlineService;
import com.calvevo.etcast.stub.server.StubServer;
import com.calvevo.etcast.util2.FileCacheUtil;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs (jobs.md 1, 3-16), each started from its screen as a user would, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Runs after every test. It clears the identities given to Tencent, WXAPIFactory and
	 * SsoHandler and the kept WeChatShare instance, so one test's sign-in cannot carry into the
	 * next.
	 */
	@After
	public void resetHooks() {
		Tencent.setIdentity(null, null, null);
		WXAPIFactory.setIdentity(null, null, null);
		SsoHandler.setIdentity(null, null, null);
		WXAPIFactory.lastRequest = null;
		com.calvevo.etcast.utils.WeChatShare.instance = null;
	}

	@Test
	public void autoLoginWithAStoredUserOpensSelectCompany() {
		AppRunner.server();
		// The first login stores the user and the cached reply. A later LoginActivity start must
		// find them and go past the form on its own.
		login("carl", "123456");
		AppRunner.later();
		Activity screen = AppRunner.settle(AppRunner.start(LoginActivity.class));
		assertEquals(SelectCompany.class, screen.getClass());
		// The server's account for this login carries id "1".
		assertEquals("1", UserInfoUtil.getUserId());
	}

	@Test
	public void logInWithAccountAndPasswordStoresTheUser() {
		AppRunner.server();
		Activity screen = login("carl", "123456");
		assertEquals(SelectCompany.class, screen.getClass());
		assertEquals("carl", UserInfoUtil.getUserName());
		assertEquals("Carl", UserInfoUtil.getNickName());
		// The typed password is kept under "myPwd", apart from the user JSON.
		assertEquals("123456", EtcastApplication.prefs.getString("myPwd", ""));
	}

	@Test
	public void signInWithQqWeChatOrWeiboLogsInThroughAccreditLogin() {
		AppRunner.server();
		Tencent.setIdentity("qq-1", "Qiu", "http://a/qq.png");
		// Each provider is tried from a fresh form with text left in the account field. The
		// third-party path must still win.
		assertSignedIn(R.id.qq_login, "qq-1", "Qiu");
		WXAPIFactory.setIdentity("wx-1", "Wei", "http://a/wx.png");
		assertSignedIn(R.id.wx_login, "wx-1", "Wei");
		SsoHandler.setIdentity("wb-1", "Bo", "http://a/wb.png");
		assertSignedIn(R.id.wb_login, "wb-1", "Bo");
		resetHooks();
		// With the identities cleared, no provider returns a user. The form stays open and not
		// finishing, and nothing is stored.
		for (int button : new int[] { R.id.qq_login, R.id.wx_login, R.id.wb_login }) {
			Activity form = loginForm();
			form.findViewById(button).performClick();
			assertFalse(AppRunner.settle(form) instanceof SelectCompany);
			assertFalse(form.isFinishing());
			assertEquals("", UserInfoUtil.getUserInfoJson());
		}
	}

	@Test
	public void registerWithAnSmsCodeMakesAnAccountThatLogsIn() throws Exception {
		final StubServer server = AppRunner.server();
		Activity form = loginForm();
		AppRunner.press(form, form.getString(R.string.title_register));
		Activity register = AppRunner.next();
		((Spinner) register.findViewById(R.id.AreaCode)).setSelection(4);
		// idle lets the spinner's listener update the area-code label. Entry 4 is "+1", which is
		// then put before the typed number when the code is sent.
		AppRunner.idle();
		assertEquals("+1", ((TextView) register.findViewById(R.id.areaCodeTextView)).getText().toString());
		type(register, R.id.user_phoneNum, "5550100");
		AppRunner.press(register, register.getString(R.string.get_verification_code));
		// The SMS goes out on an app thread, so the test waits until the server has recorded a
		// code for the prefixed number.
		waitFor(() -> server.lastCodeTo("+15550100") != null);
		type(register, R.id.VerCode_Edit, server.lastCodeTo("+15550100"));
		AppRunner.press(register, register.getString(R.string.next));
		// A correct code hides the verification block and moves on to the password fields.
		assertEquals(View.GONE, register.findViewById(R.id.VerCode_lay).getVisibility());
		type(register, R.id.Password_one, "pw-1");
		type(register, R.id.Password_two, "pw-1");
		type(register, R.id.EmailAddressEdit, "new@example.com");
		register.findViewById(R.id.register_button).performClick();
		AppRunner.idle();
		assertEquals(register.getString(R.string.registration_success), ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());
		// The new account logs in with the number as typed, without the area code, and lands on
		// SelectCompany.
		assertEquals(SelectCompany.class, login("5550100", "pw-1").getClass());
		// The email typed while registering comes back in the stored user JSON.
		assertEquals("new@example.com", new JSONObject(UserInfoUtil.getUserInfoJson()).getString("email"));
	}

	@Test
	public void findALostPasswordByPhone() {
		StubServer server = AppRunner.server();
		Activity form = loginForm();
		AppRunner.press(form, form.getString(R.string.lay_forgot_password));
		Activity choose = AppRunner.next();
		AppRunner.press(choose, choose.getString(R.string.Find_password_by_phone));
		Activity find = AppRunner.next();
		type(find, R.id.MobileNumber, "13900000001");
		find.findViewById(R.id.NextOpeRate).performClick();
		AppRunner.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(find.getString(R.string.Password_has_been_sent_to_your_phone), shadowOf(dialog).getMessage());
		// The server received the password for the number as typed, with no area code added.
		assertEquals("123456", server.lastCodeTo("13900000001"));
		// The dialog's negative button closes the find-password screen.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRunner.idle();
		assertTrue(find.isFinishing());
	}

	@Test
	public void changePasswordFromSettings() {
		AppRunner.server();
		Activity home = login("carl", "123456");
		home.findViewById(R.id.Layout_settings).performClick();
		AppRunner.idle();
		AppRunner.press(home, home.getString(R.string.title_change_password));
		Activity reset = AppRunner.next();
		// The reset screen shows the account's nickname and phone.
		assertTrue(AppRunner.texts(reset).containsAll(Arrays.asList("Carl", "13900000001")));
		type(reset, R.id.change_password_oldpass, "123456");
		type(reset, R.id.change_password_newpass, "654321");
		AppRunner.press(reset, reset.getString(R.string.submit));
		// The second new-password field is still empty, so the first submit is a mismatch.
		assertEquals(reset.getString(R.string.Passwords_do_not_match), ShadowToast.getTextOfLatestToast());
		// With both new fields empty they match, so the blank check answers on the next submit.
		type(reset, R.id.change_password_newpass, "");
		AppRunner.press(reset, reset.getString(R.string.submit));
		assertEquals(reset.getString(R.string.password_can_not_be_blank), ShadowToast.getTextOfLatestToast());
		type(reset, R.id.change_password_newpass, "654321");
		type(reset, R.id.change_password_newpass2, "654321");
		AppRunner.press(reset, reset.getString(R.string.submit));
		assertEquals(reset.getString(R.string.Password_changed_successfully), ShadowToast.getTextOfLatestToast());
		// After the change the old password leaves the app on the login form.
		assertEquals(LoginActivity.class, login("carl", "123456").getClass());
		assertEquals(SelectCompany.class, login("carl", "654321").getClass());
	}

	@Test
	public void editNicknameViewAndChangeTheAvatar() throws Exception {
		StubServer server = AppRunner.server();
		File picture = picture("DCIM/me.png");
		// My account is held as a controller so its lifecycle can be driven by hand.
		ActivityController<AccountManage> manage = accountManage(login("carl", "123456"));
		AccountManage screen = manage.get();
		type(screen, R.id.account_manage_NickName, "Carlo");
		AppRunner.press(screen, screen.getString(R.string.save));
		assertEquals("Carlo", UserInfoUtil.getNickName());
		AppRunner.press(screen, screen.getString(R.string.label_change_avatar));
		// My account is stopped while the picker covers it and restarted after it, as on a device.
		// The upload is checked only once it has resumed.
		manage.pause().stop();
		Activity pick = AppRunner.next();
		// The first file of the picker's grid is the picture written above.
		shadowOf((GridView) pick.findViewById(R.id.SelectImageFileGrid)).performItemClick(0);
		AppRunner.idle();
		assertTrue(pick.isFinishing());
		manage.restart().start().resume();
		AppRunner.idle();
		String logo = UserInfoUtil.getLogoImgUrl();
		assertTrue(logo, logo.startsWith(server.baseUrl()));
		// The avatar URL serves exactly the bytes of the chosen file.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), new URL(logo).openStream().readAllBytes());
		screen.findViewById(R.id.account_manage_headImg).performClick();
		Activity big = AppRunner.next();
		// Tapping the head image opens the large view with the avatar URL as its "imgpath" extra.
		assertEquals(logo, big.getIntent().getStringExtra("imgpath"));
		assertFalse(big.isFinishing());
	}

	@Test
	public void manageMyAlbum() throws Exception {
		AppRunner.server();
		Activity home = login("carl", "123456");
		picture("DCIM/a.png");
		picture("DCIM/b.png");
		picture("DCIM/c.png");
		GridView strip = (GridView) accountManage(home).get().findViewById(R.id.MyPhotosAndAddPhodo);
		// Before any upload the strip holds a single cell.
		assertEquals(1, strip.getAdapter().getCount());
		// the add cell picks images on the device, and they go to the album
		shadowOf(strip).performItemClick(0);
		Activity picker = AppRunner.next();
		GridView images = (GridView) picker.findViewById(R.id.SelectImageGrid);
		// layout gives the grid a size, so its child views exist for getChildAt.
		images.layout(0, 0, 480, 800);
		for (int i = 0; i < 3; i++) {
			images.getChildAt(i).findViewById(R.id.id_item_image).performClick();
		}
		AppRunner.press(picker, picker.getString(R.string.Select_image_commit));
		// A fresh My account is opened so the strip is rebuilt from the new album.
		strip = (GridView) accountManage(home).get().findViewById(R.id.MyPhotosAndAddPhodo);
		assertEquals(3, strip.getAdapter().getCount());
		shadowOf(strip).performItemClick(0);
		Activity album = AppRunner.next();
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		grid.getChildAt(0).findViewById(R.id.delete_photo).performClick();
		AppRunner.idle();
		assertEquals(2, grid.getAdapter().getCount());
		// The server's list agrees with the grid after the delete.
		assertEquals(2, new JSONObject(UserPhotosApi.getUserPhotos(UserInfoUtil.getUserId())).getJSONArray("list").length());
	}

	@Test
	public void openAndCloseMyResourcesInMySpace() throws Exception {
		AppRunner.server();
		Activity home = login("carl", "123456");
		// an on-demand video of mine, through the app's upload (FTP, then upLiveVideo)
		VideoUploadInfo clip = new VideoUploadInfo();
		// picture writes PNG bytes whatever the name, so this file is only something to upload.
		clip.setVideoPath(picture("clip.mp4").getPath());
		clip.setUid(UserInfoUtil.getUserId());
		clip.setVideoName("1");
		clip.setFxRadio("4");
		clip.setLpName("Harbour walk");
		clip.setLpDescribe("");
		clip.setIsRec("no");
		// The upload itself must succeed before the open and closed states are checked.
		assertTrue(OnlineService.uploadViaFtp(clip));
		// A new upload starts closed, so it does not appear in my space as others see it.
		assertFalse(mySpace().contains("Harbour walk"));
		setResourceOpen(home, 0);
		assertTrue(mySpace().contains("Harbour walk"));
		setResourceOpen(home, 1);
		assertFalse(mySpace().contains("Harbour walk"));
	}

	@Test
	public void bindAPhoneWithTheCodeSentToIt() throws Exception {
		final StubServer server = AppRunner.server();
		Activity home = login("carl", "123456");
		home.findViewById(R.id.Layout_settings).performClick();
		AppRunner.idle();
		AppRunner.press(home, home.getString(R.string.title_about));
		Activity about = AppRunner.next();
		AppRunner.press(about, about.getString(R.string.label_account_security));
		Activity choose = AppRunner.next();
		AppRunner.press(choose, choose.getString(R.string.label_bind_phone));
		Activity bind = AppRunner.next();
		// a United States number has ten digits
		LiveJobsTest.select(bind, R.id.AreaCode, 4);
		type(bind, R.id.MobileNumber, "5550100123");
		// the 60 s countdown then holds the app's thread pool: wait for the code itself
		bind.findViewById(R.id.VerCode_Button).performClick();
		// Waits for "verCode" to become non-empty as the sign that the request has finished. The
		// stored value is then checked not to be the code itself.
		waitFor(() -> EtcastApplication.prefs.getString("verCode", "").length() > 0);
		String code = server.lastCodeTo("+15550100123");
		// the code reaches the phone only; the server checks it
		assertFalse(EtcastApplication.prefs.getAll().containsValue(code));
		// A wrong guess is picked between two values, so it can never equal the real code.
		type(bind, R.id.VerCode_Edit, code.equals("000000") ? "111111" : "000000");
		bind.findViewById(R.id.NextOpeRate).performClick();
		// The toast is raised from an app thread, so the test waits for it instead of checking at
		// once.
		waitFor(() -> "verification code is wrong".equals(ShadowToast.getTextOfLatestToast()));
		type(bind, R.id.VerCode_Edit, code);
		bind.findViewById(R.id.NextOpeRate).performClick();
		// The progress dialog gives way to the result dialog, which names the bound number.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("5550100123"));
		// The bound number now logs in with the account's password. The check passes when "true"
		// appears in the reply after its first character.
		assertTrue(LoginApi.appLogin("5550100123", "123456", "").indexOf("true") > 0);
	}

	@Test
	public void logOutClearsTheStoredUserAndTheNextStartIsAGuestStart() {
		AppRunner.server();
		Activity home = login("carl", "123456");
		home.findViewById(R.id.Layout_settings).performClick();
		AppRunner.idle();
		AppRunner.press(home, home.getString(R.string.label_exit));
		// The positive button confirms the exit.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		assertEquals("", UserInfoUtil.getUserInfoJson());
		assertEquals("", UserInfoUtil.getPassword());
		// The cached login reply now reads back as "" rather than null, so the file still exists
		// and holds an empty string.
		assertEquals("", FileCacheUtil.readSerializable(CacheKeys.loginCache, home));
		Intent launch = home.getPackageManager().getLaunchIntentForPackage(home.getPackageName());
		// The launch intent now settles on OpenHome, the start of a user who is not logged in.
		assertEquals(OpenHome.class, AppRunner.settle(AppRunner.start(AppRunner.screenOf(launch), launch)).getClass());
	}

	// ------------------------------------------------------------------ helpers

	/** Opens Settings, then My account, as a controller so the test can take it through pause and resume. */
	private static ActivityController<AccountManage> accountManage(Activity home) {
		home.findViewById(R.id.Layout_settings).performClick();
		AppRunner.idle();
		AppRunner.press(home, home.getString(R.string.title_account_manage));
		// The press only records the intent. buildActivity runs it under a controller instead of
		// AppRunner.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<AccountManage> manage = Robolectric.buildActivity(AccountManage.class, intent).setup();
		AppRunner.idle();
		return manage;
	}

	/** My account's on-demand strip: its first cell (open = 1: what is open) or its add cell (0: what is closed); the one row listed is switched. */
	private static void setResourceOpen(Activity home, int isOpen) {
		GridView strip = (GridView) accountManage(home).get().findViewById(R.id.MyDianBoResource);
		// isOpen 1 taps the first cell, which lists what is open; 0 taps the last cell, the add
		// cell, which lists what is closed.
		shadowOf(strip).performItemClick(isOpen == 1 ? 0 : strip.getAdapter().getCount() - 1);
		Activity select = AppRunner.next();
		// The list screen gets the state as the string extra "IsOpen".
		assertEquals("" + isOpen, select.getIntent().getStringExtra("IsOpen"));
		ListView list = (ListView) select.findViewById(R.id.ResourceList);
		assertEquals(1, list.getAdapter().getCount());
		// The button pressed is the opposite of the row's current state, so the row switches.
		list.getChildAt(0).findViewById(isOpen == 1 ? R.id.setResourcesNotOpen : R.id.setResourcesOpen).performClick();
		AppRunner.idle();
		// A switched row no longer matches the list's state, so the list becomes empty.
		assertEquals(0, list.getAdapter().getCount());
	}

	/** The on-demand tab of my space as others see it (CompanyActivity, opened with my user as LayHome's grid does). */
	private static List<String> mySpace() {
		// Only the id and nickname are set on the PeopleInfo passed as "PeoPleInfo".
		PeopleInfo me = new PeopleInfo();
		me.setId(Integer.parseInt(UserInfoUtil.getUserId()));
		me.setNickName(UserInfoUtil.getNickName());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyActivity.class).putExtra("PeoPleInfo", me);
		Activity space = AppRunner.start(CompanyActivity.class, intent);
		// The on-demand tab is chosen before the screen's texts are read.
		space.findViewById(R.id.text_DianBo).performClick();
		AppRunner.idle();
		return AppRunner.texts(space);
	}

	/** A small file of PNG bytes under the device's storage, where the app's pickers look. */
	private static File picture(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		// An 8×8 bitmap keeps the file small.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Appending the name makes each picture's bytes differ, so an upload can be matched to its
		// own file.
		out.write(name.getBytes());
		out.close();
		return file;
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private void assertSignedIn(int button, String openId, String nickName) {
		Activity form = loginForm();
		((EditText) form.findViewById(R.id.accountnum)).setText("carl"); // a name left in the account field
		form.findViewById(button).performClick();
		// The sign-in must end on SelectCompany with the provider's open id and nickname stored.
		assertEquals(SelectCompany.class, AppRunner.settle(form).getClass());
		assertEquals(openId, UserInfoUtil.getOpenId());
		assertEquals(nickName, UserInfoUtil.getNickName());
	}

	/** The login form as a fresh start shows it to one who asked to log in: nobody stored, no cached reply. */
	private static Activity loginForm() {
		// Clears every app preference, so no user, password or earlier flag survives from the last
		// test.
		EtcastApplication.editor.clear().commit();
		// Deleting the cached login reply leaves the start nothing to log in with on its own.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), CacheKeys.loginCache).delete();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		return AppRunner.start(LoginActivity.class, intent.putExtra("GoOpenHome", "not"));
	}

	/** Types the account and password into the login form, presses Log in and follows the app. */
	private static Activity login(String account, String password) {
		Activity form = loginForm();
		((EditText) form.findViewById(R.id.accountnum)).setText(account);
		((EditText) form.findViewById(R.id.password)).setText(password);
		AppRunner.press(form, form.getString(R.string.lay_log_in));
		return AppRunner.settle(form);
	}

	/** Runs the main looper until the condition holds (work on the app's own threads). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Twenty seconds at most, after which the test fails with "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling the main looper runs callbacks that app threads posted to it.
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives the app's own threads time to make progress between checks.
			Thread.sleep(50);
		}
	}
}

