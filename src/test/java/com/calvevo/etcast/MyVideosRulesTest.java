/*
 * Robolectric tests that run the app's activities and upload service against a StubServer and
 * check the rules behind the my-videos lists and the upload jobs. Helpers imported from
 * MyVideosJobsTest log in, open menus, find views and rows and pull lists, while AppRunner starts
 * the server and activities and lets queued work run. The tests cover stored upload states,
 * retries on wifi events, cached paging, a store upgrade, the VIP picture screens and the template
 * sound window. Most tests start the server before logging in, and several stop it partway through
 * to drive the failure paths.
 */
package com.calvevo.etcast;

import static com.calvevo.etcast.MyVideosJobsTest.addPicture;
import static com.calvevo.etcast.MyVideosJobsTest.addToUploads;
import static com.calvevo.etcast.MyVideosJobsTest.click;
import static com.calvevo.etcast.MyVideosJobsTest.file;
import static com.calvevo.etcast.MyVideosJobsTest.inner;
import static com.calvevo.etcast.MyVideosJobsTest.login;
import static com.calvevo.etcast.MyVideosJobsTest.loginWithElevenClips;
import static com.calvevo.etcast.MyVideosJobsTest.menu;
import static com.calvevo.etcast.MyVideosJobsTest.mine;
import static com.calvevo.etcast.MyVideosJobsTest.names;
import static com.calvevo.etcast.MyVideosJobsTest.pick;
import static com.calvevo.etcast.MyVideosJobsTest.pull;
import static com.calvevo.etcast.MyVideosJobsTest.queued;
import static com.calvevo.etcast.MyVideosJobsTest.recorded;
import static com.calvevo.etcast.MyVideosJobsTest.row;
import static com.calvevo.etcast.MyVideosJobsTest.upload;
import static com.calvevo.etcast.MyVideosJobsTest.view;
import static com.calvevo.etcast.MyVideosJobsTest.wifi;
import static com.calvevo.etcast.MyVideosJobsTest.wifiReports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevo.etcast.activity.LocalVideoUploads;
import com.calvevo.etcast.activity.MultiScreen;
import com.calvevo.etcast.activity.NewsEditor;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.adapter.PictureGridAdapter;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.database.VideoInfoDao;
import com.calvevo.etcast.layout.LayMine;
import com.calvevo.etcast.layout.MineDianBoActivity;
import com.calvevo.etcast.layout.MineExhibitionActivity;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.model.VideoUploadInfo;
import com.calvevo.etcast.service.OnlineService;
import com.calvevo.etcast.stub.server.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the my-videos and upload jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosRulesTest {

	@Test
	public void theQueueScreensShowEachStoredUploadState() throws Exception {
		StubServer s = AppRunner.server();
		SelectCompany home = login("carl");
		// Sized six so that each file's index equals its stored state, from 1 to 5; slot 0 stays
		// unused.
		File[] files = new File[6];
		// Writes one stored upload per state, each with its own file, so every row can be told
		// apart by its name s1 to s5.
		for (int state = 1; state <= 5; state++) {
			VideoUploadInfo v = new VideoUploadInfo();
			v.setLpName("s" + state);
			v.setVideoPath((files[state] = file("Movies/s" + state + ".mp4")).getPath());
			v.setVideoType(state);
			OnlineService.uploadStore.insertVideo(v);
		}
		Activity uploads = menu(home, R.string.Upload);
		ListView list = inner(view(uploads, R.id.mineCollect_list));
		assertEquals(Arrays.asList("s1", "s2", "s4", "s5"), queued(list));
		// Each state gets its own button label, read back here from the rows for states 4 and 5.
		assertEquals("正在上传", ((TextView) view(row(list, "s4"), R.id.UploadLocalVideo)).getText());
		assertEquals("上传失败,继续", ((TextView) view(row(list, "s5"), R.id.UploadLocalVideo)).getText());
		wifi(true);
		// Even with wifi on, clicking the button on the state-4 row sends nothing to the server,
		// so the server's files directory stays empty.
		click(view(row(list, "s4"), R.id.UploadLocalVideo));
		assertEquals(0, new File(s.home(), "files").list().length);
		click(view(row(list, "s1"), R.id.DeleteLocalVideo));
		// Deleting asks for confirmation first, and only the positive button removes both the
		// local file and the stored row.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(files[1].exists());
		// The menu is opened again so the list is rebuilt from the store, which no longer holds
		// s1.
		assertEquals(Arrays.asList("s2", "s4", "s5"), queued(inner(view(menu(home, R.string.Upload), R.id.mineCollect_list))));
		ListView collected = inner(view(menu(home, R.string.Collect), R.id.mineCollect_list));
		assertEquals(Arrays.asList("s3"), queued(collected));
		// Rows on the Collect list carry no upload button at all.
		assertNull(view(collected, R.id.UploadLocalVideo));
	}

	@Test
	public void whenFtpFailsUploadsWaitForTheirRetry() throws Exception {
		AppRunner.server();
		SelectCompany home = login("carl");
		File local = file("Movies/local.mp4"), clip = file("RecordVideo/recording1.mp4");
		addToUploads(local, "local");
		wifi(true);
		// The server is stopped before any upload, so both the recorded clip and the queued file
		// fail.
		StubServer.stop();
		AppRunner.press(AppRunner.start(LocalVideoUploads.class, recorded(clip)), "Upload");
		// A failed upload from the recording screen keeps the clip on the device and leaves one
		// entry stored as type 1.
		assertTrue(clip.exists());
		assertEquals(1, OnlineService.uploadStore.getVideosByType(1).size());
		ListView list = inner(view(menu(home, R.string.Upload), R.id.mineCollect_list));
		click(view(row(list, "local"), R.id.UploadLocalVideo));
		// A failed manual upload moves the row to type 5 and its button to the same label the
		// state-5 row showed in the first test.
		assertEquals(1, OnlineService.uploadStore.getVideosByType(5).size());
		assertEquals("上传失败,继续", ((TextView) view(row(list, "local"), R.id.UploadLocalVideo)).getText());
		wifiReports(NetworkInfo.DetailedState.CONNECTED);
		// A wifi connected event while the server is still down leaves the type-1 entry waiting.
		assertEquals(1, OnlineService.uploadStore.getVideosByType(1).size());
		StubServer s = AppRunner.server();
		// With the server back, the next connected event uploads the type-1 clip and deletes it
		// locally. The type-5 row named local is not retried and stays in the queue.
		wifiReports(NetworkInfo.DetailedState.CONNECTED);
		assertFalse(clip.exists());
		assertEquals(1, new File(s.home(), "files").list().length);
		assertEquals(Arrays.asList("local"), queued(inner(view(menu(home, R.string.Upload), R.id.mineCollect_list))));
	}

	@Test
	public void aRecordedClipUploadedFromTheQueueLeavesTheDevice() throws Exception {
		StubServer s = AppRunner.server();
		SelectCompany home = login("carl");
		File clip = file("RecordVideo/recording1.mp4");
		AppRunner.press(AppRunner.start(LocalVideoUploads.class, recorded(clip)), "Upload");
		wifi(true);
		// Only one row is queued, so the first upload button found belongs to the recorded clip.
		click(view(inner(view(menu(home, R.string.Upload), R.id.mineCollect_list)), R.id.UploadLocalVideo));
		assertEquals(1, new File(s.home(), "files").list().length);
		// A successful upload from the queue deletes the recorded clip from the device.
		assertFalse(clip.exists());
	}

	@Test
	public void aShareScopeTheServerDidNotStoreIsNotShown() throws Exception {
		AppRunner.server();
		SelectCompany home = login("carl");
		upload("a");
		ListView list = mine(home);
		pull(list, true);
		// The server stops after the list has loaded, so the share scope change picked next cannot
		// be stored.
		StubServer.stop();
		click(view(row(list, "a"), R.id.VideoShareType));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppRunner.idle();
		// The label falls back to Public because the server never confirmed the new scope.
		assertEquals(home.getString(R.string.Public), ((TextView) view(row(list, "a"), R.id.VideoShareType)).getText());
	}

	@Test
	public void withoutWifiNothingGoesUpAndWithoutNetworkTheAlarmStartsNothing() throws Exception {
		StubServer s = AppRunner.server();
		login("carl");
		File clip = file("RecordVideo/recording1.mp4");
		AppRunner.press(AppRunner.start(LocalVideoUploads.class, recorded(clip)), "Upload");
		// A disconnected wifi report starts nothing: the clip stays, the server gets no file and
		// the entry remains type 1.
		wifiReports(NetworkInfo.DetailedState.DISCONNECTED);
		assertTrue(clip.exists());
		assertEquals(0, new File(s.home(), "files").list().length);
		assertEquals(1, OnlineService.uploadStore.getVideosByType(1).size());
		offline();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The test relies on an alarm having been scheduled by now; firing it with no active
		// network must start no service.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		AppRunner.idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void aDestroyedServiceNoLongerListensForWifi() {
		// Creating and then destroying the service must leave no receiver registered for wifi
		// network state changes.
		Robolectric.buildService(OnlineService.class).create().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)).isEmpty());
	}

	@Test
	public void anUpgradeOfAStoreThatHasVgTypeAddsTheChannelTable() {
		File path = RuntimeEnvironment.getApplication().getDatabasePath("etcast.db");
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		// Builds a version-4 store whose videoInfo table already has the vgType column.
		old.execSQL("CREATE TABLE videoInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid VARCHAR, fxRadio VARCHAR,"
				+ "userGroup VARCHAR, lpName TEXT,lpDescribe TEXT,isRec VARCHAR,VideoPath VARCHAR,VideoCreateTime VARCHAR,VideoType INTEGER,vgType VARCHAR)");
		old.setVersion(4);
		old.close();
		// Constructing the DAO opens the store, which upgrades it from version 4 to 5 and adds the
		// channel table.
		new VideoInfoDao(RuntimeEnvironment.getApplication());
		SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(5, upgraded.getVersion());
		assertEquals(1, DatabaseUtils.queryNumEntries(upgraded, "sqlite_master", "name = 'channel'"));
		upgraded.close();
	}

	@Test
	public void offlineMyVideosShowTheCachedFirstPageOnly() throws Exception {
		AppRunner.server();
		SelectCompany home = loginWithElevenClips();
		ListView list = mine(home);
		// The first refresh fills the cache with the first page of eleven clips; clip12 is
		// uploaded only after that.
		pull(list, true);
		upload("clip12");
		offline();
		pull(list, true);
		// Offline, the refresh shows the cached page, so clip11 is still first and clip12 is
		// absent.
		assertEquals("clip11", names(list).get(0));
		pull(list, false);
		// The next page is not cached, so pulling for more leaves the ten cached rows.
		assertEquals(10, names(list).size());
	}

	@Test
	public void aRefreshRightAfterTheNextPageStartsAgainAtTheFirstPage() throws Exception {
		AppRunner.server();
		SelectCompany home = loginWithElevenClips();
		ListView list = mine(home);
		pull(list, true);
		pull(list, false);
		assertEquals(11, names(list).size());
		int timeout = CacheKeys.requestTimeout;
		// The timeout is raised so the cached reply is still fresh when the refresh comes.
		// Restoring it in finally matters because the field is static and other tests read it.
		CacheKeys.requestTimeout = 60000; // the pull comes before the reply cached for the next page ages
		try {
			BrowsingJobsTest.pull(BrowsingJobsTest.tab(home, LayMine.class), R.id.MineListView, true);
		} finally {
			CacheKeys.requestTimeout = timeout;
		}
		// The refresh from the LayMine tab replaces both loaded pages with the first page of ten
		// rows.
		assertEquals(10, names(list).size());
		assertEquals("clip11", names(list).get(0));
	}

	@Test
	public void theOlderMyListsShowMyVideosAndTheirNextPageAndOpenTheAddedRows() throws Exception {
		AppRunner.server();
		SelectCompany home = loginWithElevenClips();
		AppRunner.later();
		ListView list = inner(view(AppRunner.hosted(home, MineDianBoActivity.class).get(), R.id.mineExhibition_list));
		assertEquals(10, names(list).size());
		pull(list, false);
		// Pages hold ten rows, so the eleventh and oldest clip, clip1, arrives at index 10 on the
		// next page.
		assertEquals("clip1", names(list).get(10));
		pick(list, 10);
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Picking an added row starts the player, with the chosen clip passed in the subChanelInfo
		// extra.
		assertEquals("clip1", ((SubChannelInfo) player.getSerializableExtra("subChanelInfo")).getName());
		Activity exhibitions = AppRunner.hosted(home, MineExhibitionActivity.class).get();
		list = inner(view(exhibitions, R.id.mineExhibition_list));
		assertEquals(10, names(list).size());
		BrowsingJobsTest.pull(exhibitions, R.id.mineExhibition_list, false); // while the first page is fresh in the cache
		// The next page is appended after the first one, so clip11 stays first and clip1 lands at
		// index 10.
		assertEquals(Arrays.asList("clip11", "clip1"), Arrays.asList(names(list).get(0), names(list).get(10)));
		assertEquals(11, names(list).size());
	}

	@Test
	public void aFirstLevelVipKeepsDefaultPicturesApartFromAdPictures() throws Exception {
		// Makes carl a VIP at level "1" before logging in; the DCIM picture gives addPicture
		// something to pick.
		AppRunner.server().makeVip("carl", "1");
		file("DCIM/ad.png");
		SelectCompany home = login("carl");
		Activity manager = menu(home, R.string.title_vip_manager);
		click(view(manager, R.id.VipUserDefault_Ad_Image_Upload));
		Activity defaults = AppRunner.next();
		addPicture(defaults);
		// After one picture is added, the grid on the default pictures screen holds two entries.
		assertEquals(2, ((AbsListView) view(defaults, R.id.AdsPicturesGridview)).getCount());
		AppRunner.press(manager, manager.getString(R.string.label_ad_images));
		// The ad pictures screen still shows one entry, so pictures added as defaults never reach
		// the ad list.
		assertEquals(1, ((AbsListView) view(AppRunner.next(), R.id.AdsPicturesGridview)).getCount());
	}

	@Test
	public void vipScreensLetGoOfTheirProgressWhenTheServerIsDown() throws Exception {
		AppRunner.server().makeVip("carl", "1");
		file("DCIM/ad.png");
		SelectCompany home = login("carl");
		Activity manager = menu(home, R.string.title_vip_manager);
		AppRunner.press(manager, manager.getString(R.string.label_ad_images));
		Activity pictures = AppRunner.next();
		// Pressing the settings label on home comes before the server stops; the picture screen
		// stays open behind it.
		AppRunner.press(home, home.getString(R.string.label_settings));
		StubServer.stop();
		addPicture(pictures);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After the failed upload, the progress dialog is closed and the static selection is
		// cleared, so the next screen starts with nothing picked.
		assertTrue(PictureGridAdapter.selectedPaths.isEmpty());
		click(view(home, R.id.VipUser));
		AppRunner.next();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The VipUser screen also closes its progress dialog and reports Data_access_failed when
		// the server is down.
		assertEquals(home.getString(R.string.Data_access_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsEditorAsksForATemplateRestartsTheSoundWindowWithANewOneAndSendsTheShareScopeChosen() throws Exception {
		AppRunner.server();
		BrowsingJobsTest.upload(1, "Carl clip", "1", "4");
		login("carl");
		NewsEditor editor = AppRunner.start(NewsEditor.class);
		Activity templates = AppRunner.next();
		// The editor opens the template list on start; finishing it without a pick leaves the
		// editor with no template.
		templates.finish();
		LiveJobsTest.deliver(editor, templates);
		editor.findViewById(R.id.ChangeSoundOutputWin).performClick();
		AppRunner.press(editor, editor.getString(R.string.label_compose));
		// Composing without a template is refused with the choose-template toast, and the editor
		// stays open.
		assertEquals(editor.getString(R.string.label_choose_template), ShadowToast.getTextOfLatestToast());
		ViewGroup windows = soundRestartsWithANewTemplate(editor);
		windows.getChildAt(0).performClick();
		Activity videos = AppRunner.next();
		// Clicking the first window opens the video list; the first video is picked, then
		// confirmed on the rotate screen.
		LiveJobsTest.pick(((PullToRefreshBase<?>) videos.findViewById(R.id.MineListView)).getRefreshableView(), 0);
		LiveJobsTest.deliver(editor, videos);
		Activity rotate = AppRunner.next();
		rotate.findViewById(R.id.RotaryButton).performClick();
		AppRunner.press(rotate, rotate.getString(R.string.OK));
		LiveJobsTest.deliver(editor, rotate);
		editor.findViewById(R.id.only_friends).performClick();
		AppRunner.press(editor, editor.getString(R.string.label_compose));
		assertTrue(editor.isFinishing());
		// The only_friends choice reaches the server as shareWay "2" on the newly composed video.
		assertEquals("2", LiveJobsTest.myVideos().getJSONObject(0).getString("shareWay"));
	}

	@Test
	public void multiScreenRestartsTheSoundWindowWithANewTemplate() throws Exception {
		AppRunner.server();
		login("carl");
		MultiScreen multi = AppRunner.start(MultiScreen.class);
		// MultiScreen also opens a screen on start, which is closed here before the template steps
		// run.
		AppRunner.next().finish();
		soundRestartsWithANewTemplate(multi);
	}

	/**
	 * On the editor or the multi-screen: with four windows the sound moves on twice, then a new
	 * template starts it again, so one move puts it on the second window. Returns the windows.
	 */
	private static ViewGroup soundRestartsWithANewTemplate(Activity screen) {
		// The windows are children of this layout; each window holds its sound icon as its second
		// child.
		ViewGroup windows = (ViewGroup) screen.findViewById(R.id.TemplateViewLay);
		// Template 1 gives four windows, as the next line checks.
		template(screen, 1);
		assertEquals(4, windows.getChildCount());
		screen.findViewById(R.id.ChangeSoundOutputWin).performClick();
		screen.findViewById(R.id.ChangeSoundOutputWin).performClick();
		template(screen, 0);
		screen.findViewById(R.id.ChangeSoundOutputWin).performClick();
		ImageView sound = (ImageView) ((ViewGroup) windows.getChildAt(1)).getChildAt(1);
		// The sound icon on the second window was created from icon_sound_on, showing the count
		// restarted after template 0 was picked.
		assertEquals(R.drawable.icon_sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
		return windows;
	}

	/** Opens the template list of the editor or the multi-screen and hands back the template at this position. */
	private static void template(Activity editor, int position) {
		AppRunner.press(editor, editor.getString(R.string.label_template));
		Activity templates = AppRunner.next();
		// The template list shows inside a pull-to-refresh view, so the pick goes to the list it
		// wraps.
		LiveJobsTest.pick(((PullToRefreshBase<?>) templates.findViewById(R.id.TemplateList)).getRefreshableView(), position);
		LiveJobsTest.deliver(editor, templates);
	}

	@Test
	public void aRefusedOrFailedVipApplicationClosesTheDialogAndSaysWhy() throws Exception {
		StubServer s = AppRunner.server();
		SelectCompany home = login("carl");
		// Sets carl's VIP level to "2" after login, so the application that follows is refused.
		s.makeVip("carl", "2");
		Activity menu = menu(home, 0);
		AppRunner.press(menu, menu.getString(R.string.label_apply_vip));
		// Both a refused and a failed application close the dialog; each gives its own toast, and
		// the menu stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(menu.getString(R.string.Data_back_to_fail), ShadowToast.getTextOfLatestToast());
		StubServer.stop();
		AppRunner.press(menu, menu.getString(R.string.label_apply_vip));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(menu.getString(R.string.Data_access_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means the ConnectivityManager reports no connection at all, not
		// only that wifi is off.
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
