/*
 * Robolectric tests of the Me tab's videos, the local upload queue, collected downloads,
 * background uploads by OnlineService and the VIP screens, each driven through the views a user
 * taps against the stub server from AppRunner.server(). What reached the server is checked through
 * the "files" folder under StubServer.home(), its recorded VIP applications and the app's own API
 * calls. The static helpers at the end are package-wide. They sign in, start requested services by
 * hand because Robolectric only records them, find shown views, scroll rows into view and play
 * pull gestures. Most actions end in AppRunner.idle(), so posted work and dialogs settle before
 * the asserts.
 */
package com.calvevo.etcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvevo.etcast.activity.ImageViewPagerActivity;
import com.calvevo.etcast.activity.LiveTvPlayerActivity;
import com.calvevo.etcast.activity.LocalVideoUploads;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.activity.VipAdsPicturesManage;
import com.calvevo.etcast.activity.VipPastActivity;
import com.calvevo.etcast.api.LoginApi;
import com.calvevo.etcast.api.MyVideoListRequest;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.model.VideoUploadInfo;
import com.calvevo.etcast.service.OnlineService;
import com.calvevo.etcast.stub.server.StubServer;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 33-36, 49-53 and 63-65 of ref/jobs.md, each from the screen a user starts it on. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosJobsTest {

	@Test
	public void myVideosComePageByPageAndRefreshAndOpenTheirPlayer() throws Exception {
		AppRunner.server();
		SelectCompany home = loginWithElevenClips();
		ListView list = mine(home);
		// Straight after sign-in the unread badge is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.mine_msg_unread_number).getVisibility());
		// A refresh shows one page of ten, newest first; pulling up appends the eleventh, clip1,
		// at index 10.
		pull(list, true);
		assertEquals(Arrays.asList("clip11", "clip10"), names(list).subList(0, 2));
		assertEquals(10, names(list).size());
		pull(list, false);
		assertEquals("clip1", names(list).get(10));
		pick(list, "clip11");
		Activity player = AppRunner.next();
		assertEquals(LiveTvPlayerActivity.class, player.getClass());
		// The player gets the tapped video and is told that the video is the user's own.
		assertEquals("clip11", ((SubChannelInfo) player.getIntent().getSerializableExtra("subChanelInfo")).getName());
		assertTrue(player.getIntent().getBooleanExtra("BelongToMe", false));
	}

	@Test
	public void renameShareScopeAndDeleteOneOfMyVideos() throws Exception {
		AppRunner.server();
		SelectCompany home = login("carl");
		upload("a");
		upload("b");
		upload("c");
		ListView list = mine(home);
		pull(list, true);
		// Tapping a file name opens a rename dialog; confirming shows the new name in the list.
		click(view(row(list, "a"), R.id.liveFileName));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.new_file_name)).setText("renamed");
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(texts(list).contains("renamed"));
		click(view(row(list, "b"), R.id.VideoShareType));
		// The second scope item is Only friends, and the row's label must show it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppRunner.idle();
		assertEquals(home.getString(R.string.Only_friends), ((TextView) view(row(list, "b"), R.id.VideoShareType)).getText());
		click(view(row(list, "c"), R.id.MoreOperation));
		// Opening the delete dialog must not leave the list and its adapter disagreeing on the
		// count.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		pull(list, true);
		// After the delete and a refresh, b and the renamed a are left, newest first. b now has
		// share way "2" and renamed keeps the "4" that upload() set.
		assertEquals(Arrays.asList("b", "renamed"), names(list));
		assertEquals("2", ((SubChannelInfo) list.getAdapter().getItem(0)).getShareWay());
		assertEquals("4", ((SubChannelInfo) list.getAdapter().getItem(1)).getShareWay());
	}

	@Test
	public void uploadALocalVideoChosenFromTheDevice() throws Exception {
		StubServer s = AppRunner.server();
		File clip = file("Movies/clip.mp4");
		SelectCompany home = login("carl");
		wifi(true);
		Activity queue = menu(home, R.string.Upload);
		AppRunner.press(queue, queue.getString(R.string.label_choose_video));
		Activity chooser = AppRunner.next();
		// The chooser starts as a grid. After menu item 2 and the back-folder button, it shows
		// lvFileDownloadChoser, where Movies is picked again and the clip's row carries a size
		// view.
		pick(view(chooser, R.id.gvFileChooser), "Movies");
		shadowOf(chooser).clickMenuItem(2);
		click(view(chooser, R.id.imgBackFolder));
		pick(view(chooser, R.id.lvFileDownloadChoser), "Movies");
		assertNotNull(view(row(view(chooser, R.id.lvFileDownloadChoser), "clip.mp4"), R.id.dowload_file_size));
		pick(view(chooser, R.id.lvFileDownloadChoser), "clip.mp4");
		Activity form = AppRunner.next();
		assertEquals(LocalVideoUploads.class, form.getClass());
		((EditText) form.findViewById(R.id.localVideoName)).setText("holiday");
		((EditText) form.findViewById(R.id.LocalVideoDescribe)).setText("at sea");
		// Only friends and group spinner position 1 must come back from the server as share way
		// "2" and vgId "2".
		click(form.findViewById(R.id.only_friends));
		((Spinner) form.findViewById(R.id.VideoGroupType)).setSelection(1);
		AppRunner.press(form, form.getString(R.string.label_add_to_uploads));
		assertTrue(form.isFinishing());
		// Adding to the uploads keeps the local file, and one file reaches the server's files
		// folder.
		assertTrue(clip.exists());
		assertEquals(1, new File(s.home(), "files").list().length);
		ListView list = mine(home);
		pull(list, true);
		SubChannelInfo video = (SubChannelInfo) list.getAdapter().getItem(0);
		assertEquals(Arrays.asList("holiday", "at sea", "2"), Arrays.asList(video.getName(), video.getDescribe(), video.getShareWay()));
		assertTrue(MyVideoListRequest.fetchMyVideoList(UserInfoUtil.getUserId(), 1).contains("\"vgId\":\"2\""));
	}

	@Test
	public void recordedClipIsUploadedThenDeleted() throws Exception {
		AppRunner.server();
		SelectCompany home = login("carl");
		wifi(true);
		File clip = file("RecordVideo/recording1.mp4");
		Activity form = AppRunner.start(LocalVideoUploads.class, recorded(clip));
		// For a recorded clip the collect option is hidden. Upload deletes the clip, and its title
		// defaults to the nickname plus the Video_files label.
		assertFalse(form.findViewById(R.id.CollectVideo).isShown());
		AppRunner.press(form, form.getString(R.string.Upload));
		assertFalse(clip.exists());
		ListView list = mine(home);
		pull(list, true);
		assertEquals(Arrays.asList(UserInfoUtil.getNickName() + form.getString(R.string.Video_files)), names(list));
	}

	@Test
	public void uploadQueueUploadsOnWifiOnlyDeletesAndPreviews() throws Exception {
		StubServer s = AppRunner.server();
		SelectCompany home = login("carl");
		File a = file("Movies/a.mp4"), b = file("Movies/b.mp4");
		addToUploads(a, "a");
		addToUploads(b, "b");
		assertEquals(0, new File(s.home(), "files").list().length);
		Activity queue = menu(home, R.string.Upload);
		ListView list = inner(view(queue, R.id.mineCollect_list));
		// The queue lists the last added first.
		assertEquals(Arrays.asList("b", "a"), queued(list));
		click(view(row(list, "a"), R.id.UploadLocalVideo));
		// Without Wi-Fi an upload is refused with a toast and nothing reaches the server; with
		// Wi-Fi the same tap sends the file.
		assertEquals(queue.getString(R.string.Please_connect_to_the_wifi_network), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(s.home(), "files").list().length);
		wifi(true);
		click(view(row(list, "a"), R.id.UploadLocalVideo));
		assertEquals(1, new File(s.home(), "files").list().length);
		// Play shows the row's video view in place.
		click(view(row(list, "b"), R.id.player_start));
		assertTrue(view(row(list, "b"), R.id.videoview).isShown());
		// Delete removes the entry from the queue but keeps the file on the device; the server
		// still holds only a.
		click(view(row(list, "b"), R.id.DeleteLocalVideo));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(b.exists());
		assertEquals(0, queued(inner(view(menu(home, R.string.Upload), R.id.mineCollect_list))).size());
		ListView mine = mine(home);
		pull(mine, true);
		assertEquals(Arrays.asList("a"), names(mine));
	}

	@Test
	public void collectedVideosListTheDownloads() throws Exception {
		AppRunner.server();
		SelectCompany home = login("carl");
		upload("clip");
		ListView list = mine(home);
		pull(list, true);
		pick(list, "clip");
		Activity player = AppRunner.next();
		// Collecting from the player downloads the video. The Collect screen then lists it as one
		// row with a non-empty file and the clip's title, and without an upload button.
		click(view(player, R.id.CollectToLocal));
		Activity collected = menu(home, R.string.Collect);
		ListView rows = inner(view(collected, R.id.mineCollect_list));
		assertEquals(1, rows.getAdapter().getCount());
		VideoUploadInfo video = (VideoUploadInfo) rows.getAdapter().getItem(0);
		assertTrue(new File(video.getVideoPath()).length() > 0);
		assertTrue(AppRunner.texts(collected).contains("clip"));
		assertNull(view(rows, R.id.UploadLocalVideo));
	}

	@Test
	public void queuedClipsGoUpWhenWifiComesAndTheAlarmStartsTheService() throws Exception {
		StubServer s = AppRunner.server();
		login("carl");
		File clip = file("RecordVideo/recording1.mp4");
		// The label is pressed by its literal text, and the recorded clip is stored as type 1 for
		// later upload.
		AppRunner.press(AppRunner.start(LocalVideoUploads.class, recorded(clip)), "Upload");
		assertEquals(1, OnlineService.uploadStore.getVideosByType(1).size());
		wifi(true);
		// A CONNECTING report must not start the upload. CONNECTED must send the clip, delete it
		// and empty the store.
		wifiReports(NetworkInfo.DetailedState.CONNECTING);
		assertTrue(clip.exists());
		wifiReports(NetworkInfo.DetailedState.CONNECTED);
		assertFalse(clip.exists());
		assertEquals(0, OnlineService.uploadStore.getAllVideos().size());
		assertEquals(1, new File(s.home(), "files").list().length);
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Firing the scheduled alarm must start OnlineService with CMD TICK, and the wake lock it
		// takes must be released afterwards.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		AppRunner.idle();
		assertEquals("TICK", services().getStringExtra("CMD"));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void applyingForVipRecordsTheApplicationAndMakesNobodyVip() throws Exception {
		StubServer s = AppRunner.server();
		SelectCompany home = login("carl");
		Activity menu = menu(home, 0);
		AppRunner.press(menu, menu.getString(R.string.label_apply_vip));
		// Applying shows the waiting toast, closes the menu and records one application, while a
		// new sign-in still reports userType "0".
		assertEquals(menu.getString(R.string.TheApplicationIsSuccessful_WaitingForVerification), ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());
		assertEquals(Arrays.asList(1), s.vipApplications());
		assertEquals("0", new JSONObject(LoginApi.appLogin("carl", "123456", "")).getJSONObject("user").getString("userType"));
	}

	@Test
	public void vipUploadsViewsAndDeletesItsAdPictures() throws Exception {
		AppRunner.server().makeVip("carl", "2");
		file("DCIM/ad.png");
		SelectCompany home = login("carl");
		Activity manager = menu(home, R.string.title_vip_manager);
		// The default ad upload view is not shown for this VIP.
		assertNull(view(manager, R.id.VipUserDefault_Ad_Image_Upload));
		AppRunner.press(manager, manager.getString(R.string.label_ad_images));
		VipAdsPicturesManage pictures = (VipAdsPicturesManage) AppRunner.next();
		AbsListView grid = (AbsListView) view(pictures, R.id.AdsPicturesGridview);
		// The grid starts with one cell, the one addPicture() uses to add a picture, so after one
		// upload it has two.
		assertEquals(1, grid.getCount());
		addPicture(pictures);
		assertEquals(2, grid.getCount());
		pick(grid, 0);
		assertEquals(ImageViewPagerActivity.class, AppRunner.next().getClass());
		// Deleting the first picture must hold on the server: a freshly started manager shows one
		// cell again.
		click(view(grid.getChildAt(0), R.id.delete_photo));
		assertEquals(1, ((AbsListView) view(AppRunner.start(VipAdsPicturesManage.class, pictures.getIntent()),
				R.id.AdsPicturesGridview)).getCount());
	}

	@Test
	public void pastVipsAreListedAndAVipCanBeMarkedPast() throws Exception {
		StubServer s = AppRunner.server();
		s.makeVip("carl", "1");
		s.makeVip("dan", "2");
		SelectCompany home = login("carl");
		AppRunner.press(home, home.getString(R.string.label_settings));
		click(view(home, R.id.VipUser));
		Activity past = AppRunner.next();
		assertEquals(VipPastActivity.class, past.getClass());
		ListView list = (ListView) view(past, R.id.Vip_list);
		// Marking Dan as past keeps both VIPs listed, and Dan's next sign-in reports userType "0".
		click(view(row(list, "Dan"), R.id.VipPast));
		assertEquals(2, list.getCount());
		assertEquals("0", new JSONObject(LoginApi.appLogin("dan", "123456", "")).getJSONObject("user").getString("userType"));
	}

	// ------------------------------------------------------------------ helpers

	/** Picks the first picture on the device through the grid's last cell and uploads it. */
	static void addPicture(Activity pictures) {
		// The last cell is the add cell, whatever the count.
		AbsListView grid = (AbsListView) view(pictures, R.id.AdsPicturesGridview);
		pick(grid, grid.getCount() - 1);
		Activity select = AppRunner.next();
		click(view(view(select, R.id.SelectImageGrid), R.id.id_item_image));
		AppRunner.press(select, select.getString(R.string.Select_image_commit));
		// Robolectric does not pass results between activities, so the picker's result code goes
		// back by hand with the intent it was started for and no data.
		shadowOf(pictures).receiveResult(shadowOf(pictures).getNextStartedActivityForResult().intent,
				shadowOf(select).getResultCode(), null);
		AppRunner.idle();
	}

	/** Signs in through the login form and starts the service the main screen starts, as Android would. */
	static SelectCompany login(String user) {
		// The GoOpenHome extra is set to "not"; settle() returns the screen the login leads to.
		// services() then runs whatever the login asked to start.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("GoOpenHome", "not");
		Activity login = AppRunner.start(LoginActivity.class, i);
		((EditText) login.findViewById(R.id.accountnum)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText("123456");
		AppRunner.press(login, login.getString(R.string.lay_log_in));
		SelectCompany home = (SelectCompany) AppRunner.settle(login);
		services();
		return home;
	}

	/** Starts the services the app asked for; returns the last intent, or null. */
	static Intent services() {
		Intent last = null;
		// Drains the started-service queue. Each intent gets a new OnlineService, created and
		// given startCommand with flags 0 and start id 1, so tests can check the last intent's
		// extras.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; last = i) {
			Robolectric.buildService(OnlineService.class, i).create().startCommand(0, 1);
		}
		return last;
	}

	static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected active network of type Wi-Fi when on, mobile when off.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Wi-Fi reports a state change, as OnlineService listens for. */
	static void wifiReports(NetworkInfo.DetailedState state) {
		// State.valueOf() takes the detailed state's name, so only names that exist in both enums,
		// such as CONNECTING and CONNECTED, can be reported; any other throws
		// IllegalArgumentException.
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.valueOf(state.name()));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
				WifiManager.EXTRA_NETWORK_INFO, info));
		AppRunner.idle();
	}

	/** A video file on the device's storage (the stand-in takes any bytes). */
	static File file(String path) throws Exception {
		// Parent folders are made as needed. The same fixed 12 bytes are written every time,
		// replacing any file already at that path.
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm' });
		out.close();
		return f;
	}

	/** One of my videos, uploaded through the app's own FTP upload and upLiveVideo. */
	/** Signs carl in, with eleven clips of his uploaded: one more than a page. */
	static SelectCompany loginWithElevenClips() throws Exception {
		SelectCompany home = login("carl");
		// A page holds ten, so eleven clips force a second page.
		for (int i = 1; i <= 11; i++) {
			upload("clip" + i);
		}
		return home;
	}

	static void upload(String title) throws Exception {
		VideoUploadInfo v = new VideoUploadInfo();
		v.setUid(UserInfoUtil.getUserId());
		// Share way "4" is what the list later reports for these videos, as the rename test
		// checks.
		v.setFxRadio("4");
		v.setVideoName("1");
		v.setLpName(title);
		v.setLpDescribe("");
		v.setIsRec("no");
		v.setVideoPath(file("Movies/" + title + ".mp4").getPath());
		// Keeps successive uploads 10 ms apart, so the newest-first order asserted in the list
		// tests is well defined.
		SystemClock.sleep(10);
		// Uploads through the service's own FTP path and fails the test at once if that returns
		// false.
		assertTrue(OnlineService.uploadViaFtp(v));
	}

	/** LocalVideoUploads as the file chooser starts it, filled and added to the uploads. */
	static void addToUploads(File f, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LocalVideoUploads.class).putExtra("VideoPath", f.getPath())
				.putExtra("isRec", "no");
		Activity form = AppRunner.start(LocalVideoUploads.class, i);
		((EditText) form.findViewById(R.id.localVideoName)).setText(name);
		AppRunner.press(form, form.getString(R.string.label_add_to_uploads));
	}

	/** LocalVideoUploads as the recorder starts it after a clip. */
	static Intent recorded(File clip) {
		return new Intent(RuntimeEnvironment.getApplication(), LocalVideoUploads.class).putExtra("VideoPath", clip.getPath())
				.putExtra("isRec", "rec");
	}

	/** The title bar's menu, from the Me tab; with a label, the screen that menu entry opens. */
	static Activity menu(SelectCompany home, int label) {
		click(view(view(home, R.id.MineListView).getRootView(), R.id.MoreOperation));
		Activity menu = AppRunner.next();
		// Label 0 stands for no entry: the menu itself is returned.
		if (label == 0) {
			return menu;
		}
		AppRunner.press(menu, menu.getString(label));
		return AppRunner.next();
	}

	/** The Me tab's list. */
	static ListView mine(SelectCompany home) {
		AppRunner.press(home, home.getString(R.string.label_mine));
		return inner(view(home, R.id.MineListView));
	}

	static ListView inner(View pullList) {
		return ((PullToRefreshListView) pullList).getRefreshableView();
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((SubChannelInfo) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	static List<String> queued(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((VideoUploadInfo) list.getAdapter().getItem(i)).getLpName());
		}
		return names;
	}

	/**
	 * Drags the list down far enough to refresh it, or up to load more, after the cached reply has aged as
	 * it would between two pulls.
	 */
	static void pull(ListView list, boolean down) {
		// First lets the cached reply age, then scrolls 50 screen heights to reach the top or the
		// bottom.
		AppRunner.later();
		for (int i = 0; i < 50; i++) {
			list.scrollListBy(down ? -list.getHeight() : list.getHeight());
		}
		AppRunner.idle();
		View frame = (View) list.getParent();
		// The drag starts mid-frame and moves by the frame height over 2.5. For an 800 px frame it
		// goes from 400 to 720 when pulling down, or to 80 when pulling up, sent as DOWN, two
		// MOVEs and UP at event times 0 to 3.
		float from = frame.getHeight() / 2f, to = from + (down ? 1 : -1) * frame.getHeight() / 2.5f;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(0, i, actions[i], 10, i == 0 ? from : to, 0);
			frame.dispatchTouchEvent(e);
			e.recycle();
		}
		AppRunner.idle();
	}

	static View view(Activity a, int id) {
		return view(a.getWindow().getDecorView(), id);
	}

	/** The first shown view with this id, looking into the hosted tabs too. */
	static View view(View v, int id) {
		// A hidden view and everything under it are skipped, so the search returns null for views
		// not shown, as the assertNull checks rely on; otherwise the first match, depth first,
		// wins.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = view(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The row of a list or grid that reads this text, scrolled into view. */
	static View row(View list, String text) {
		AbsListView l = (AbsListView) list;
		for (int at = 0; at < l.getCount(); at++) {
			// Each position is selected and laid out before its child is read, with the child
			// index offset by the first visible position; an AssertionError names the text when no
			// row has it.
			l.setSelection(at);
			AppRunner.idle();
			View row = l.getChildAt(at - l.getFirstVisiblePosition());
			if (row != null && texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row reads " + text);
	}

	static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		// Collects every TextView's text in the subtree, depth first, including views that are not
		// shown.
		if (v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return texts;
	}

	static void pick(View list, String text) {
		AbsListView l = (AbsListView) list;
		// The row is found by text first, so it is laid out before its position is taken.
		pick(l, l.getPositionForView(row(l, text)));
	}

	static void pick(AbsListView l, int at) {
		// The child is looked up relative to the first visible row; the click and anything it
		// posts settle before returning.
		l.performItemClick(l.getChildAt(at - l.getFirstVisiblePosition()), at, l.getItemIdAtPosition(at));
		AppRunner.idle();
	}

	static void click(View v) {
		v.performClick();
		AppRunner.idle();
	}
}
