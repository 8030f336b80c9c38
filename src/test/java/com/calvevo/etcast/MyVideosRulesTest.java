package com.calvevo.etcast;

import static com.calvevo.etcast.MyVideosJobsTest.addPicture;
import static com.calvevo.etcast.MyVideosJobsTest.addToUploads;
import static com.calvevo.etcast.MyVideosJobsTest.click;
import static com.calvevo.etcast.MyVideosJobsTest.file;
import static com.calvevo.etcast.MyVideosJobsTest.inner;
import static com.calvevo.etcast.MyVideosJobsTest.login;
import static com.calvevo.etcast.MyVideosJobsTest.menu;
import static com.calvevo.etcast.MyVideosJobsTest.mine;
import static com.calvevo.etcast.MyVideosJobsTest.names;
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
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevo.etcast.activity.LocalVideoUploads;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.database.VideoInfoDao;
import com.calvevo.etcast.model.VideoUploadInfo;
import com.calvevo.etcast.service.OnlineService;
import com.calvevo.etcast.stub.server.StubServer;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules and error paths the my-videos and upload jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosRulesTest {

	@Test
	public void theQueueScreensShowEachStoredUploadState() throws Exception {
		StubServer s = AppRunner.server();
		SelectCompany home = login("carl");
		File[] files = new File[6];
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
		assertEquals("正在上传", ((TextView) view(row(list, "s4"), R.id.UploadLocalVideo)).getText());
		assertEquals("上传失败,继续", ((TextView) view(row(list, "s5"), R.id.UploadLocalVideo)).getText());
		wifi(true);
		click(view(row(list, "s4"), R.id.UploadLocalVideo));
		assertEquals(0, new File(s.home(), "files").list().length);
		click(view(row(list, "s1"), R.id.DeleteLocalVideo));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(files[1].exists());
		assertEquals(Arrays.asList("s2", "s4", "s5"), queued(inner(view(menu(home, R.string.Upload), R.id.mineCollect_list))));
		ListView collected = inner(view(menu(home, R.string.Collect), R.id.mineCollect_list));
		assertEquals(Arrays.asList("s3"), queued(collected));
		assertNull(view(collected, R.id.UploadLocalVideo));
	}

	@Test
	public void whenFtpFailsUploadsWaitForTheirRetry() throws Exception {
		AppRunner.server();
		SelectCompany home = login("carl");
		File local = file("Movies/local.mp4"), clip = file("RecordVideo/recording1.mp4");
		addToUploads(local, "local");
		wifi(true);
		StubServer.stop();
		AppRunner.press(AppRunner.start(LocalVideoUploads.class, recorded(clip)), "Upload");
		assertTrue(clip.exists());
		assertEquals(1, OnlineService.uploadStore.getVideosByType(1).size());
		ListView list = inner(view(menu(home, R.string.Upload), R.id.mineCollect_list));
		click(view(row(list, "local"), R.id.UploadLocalVideo));
		assertEquals(1, OnlineService.uploadStore.getVideosByType(5).size());
		wifiReports(NetworkInfo.DetailedState.CONNECTED);
		assertEquals(1, OnlineService.uploadStore.getVideosByType(1).size());
		StubServer s = AppRunner.server();
		wifiReports(NetworkInfo.DetailedState.CONNECTED);
		assertFalse(clip.exists());
		assertEquals(1, new File(s.home(), "files").list().length);
		assertEquals(Arrays.asList("local"), queued(inner(view(menu(home, R.string.Upload), R.id.mineCollect_list))));
	}

	@Test
	public void withoutWifiNothingGoesUpAndWithoutNetworkTheAlarmStartsNothing() throws Exception {
		StubServer s = AppRunner.server();
		login("carl");
		File clip = file("RecordVideo/recording1.mp4");
		AppRunner.press(AppRunner.start(LocalVideoUploads.class, recorded(clip)), "Upload");
		wifiReports(NetworkInfo.DetailedState.DISCONNECTED);
		assertTrue(clip.exists());
		assertEquals(0, new File(s.home(), "files").list().length);
		assertEquals(1, OnlineService.uploadStore.getVideosByType(1).size());
		offline();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		AppRunner.idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void aDestroyedServiceNoLongerListensForWifi() {
		Robolectric.buildService(OnlineService.class).create().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)).isEmpty());
	}

	@Test
	public void anUpgradeOfAStoreThatHasVgTypeAddsTheChannelTable() {
		File path = RuntimeEnvironment.getApplication().getDatabasePath("etcast.db");
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("CREATE TABLE videoInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid VARCHAR, fxRadio VARCHAR,"
				+ "userGroup VARCHAR, lpName TEXT,lpDescribe TEXT,isRec VARCHAR,VideoPath VARCHAR,VideoCreateTime VARCHAR,VideoType INTEGER,vgType VARCHAR)");
		old.setVersion(4);
		old.close();
		new VideoInfoDao(RuntimeEnvironment.getApplication());
		SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(5, upgraded.getVersion());
		assertEquals(1, DatabaseUtils.queryNumEntries(upgraded, "sqlite_master", "name = 'channel'"));
		upgraded.close();
	}

	@Test
	public void offlineMyVideosShowTheCachedFirstPageOnly() throws Exception {
		AppRunner.server();
		SelectCompany home = login("carl");
		for (int i = 1; i <= 11; i++) {
			upload("clip" + i);
		}
		ListView list = mine(home);
		pull(list, true);
		upload("clip12");
		offline();
		pull(list, true);
		assertEquals("clip11", names(list).get(0));
		pull(list, false);
		assertEquals(10, names(list).size());
	}

	@Test
	public void aFirstLevelVipKeepsDefaultPicturesApartFromAdPictures() throws Exception {
		AppRunner.server().makeVip("carl", "1");
		file("DCIM/ad.png");
		SelectCompany home = login("carl");
		Activity manager = menu(home, R.string.title_vip_manager);
		click(view(manager, R.id.VipUserDefault_Ad_Image_Upload));
		Activity defaults = AppRunner.next();
		addPicture(defaults);
		assertEquals(2, ((AbsListView) view(defaults, R.id.AdsPicturesGridview)).getCount());
		AppRunner.press(manager, manager.getString(R.string.label_ad_images));
		assertEquals(1, ((AbsListView) view(AppRunner.next(), R.id.AdsPicturesGridview)).getCount());
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
