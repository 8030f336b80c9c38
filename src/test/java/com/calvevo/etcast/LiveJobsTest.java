/*
 * Robolectric tests that drive live broadcasting through the app's screens against the stub
 * server. Results are checked through the server's my-video list and the recorders' public fields.
 * Each test logs in through the login screen and opens the live screen with fake back and front
 * cameras and a timed microphone source. It then creates the preview surface by hand and pushes
 * frames into the camera's preview callback. The JpegEncoder shadow replaces YuvImage's JPEG
 * encoding so snapshot uploads work on the JVM. LiveActivity keeps static state, so fresh() runs
 * before and after every test, and work on the app's own threads is awaited with until().
 */
package com.calvevo.etcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.calvevo.etcast.activity.ExternalLiveActivity;
import com.calvevo.etcast.activity.FullLiveActivity;
import com.calvevo.etcast.activity.FunctionSetting;
import com.calvevo.etcast.activity.LiveActivity;
import com.calvevo.etcast.activity.LocalVideoUploads;
import com.calvevo.etcast.activity.MoreOperationRightBtn;
import com.calvevo.etcast.activity.MultiScreen;
import com.calvevo.etcast.activity.OpenHome;
import com.calvevo.etcast.activity.PromptedNoiseSetting;
import com.calvevo.etcast.activity.SearchAddFriend;
import com.calvevo.etcast.activity.SendAddFriendMsg;
import com.calvevo.etcast.activity.UserGroupSelectUser;
import com.calvevo.etcast.api.MyVideoListRequest;
import com.calvevo.etcast.api.UserGroupApi;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.layout.LaySettings;
import com.calvevo.etcast.recorder.LiveRecorder;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.googlecode.javacv.FFmpegFrameRecorder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Live broadcast jobs (jobs.md 38-48, 54) through the app's screens. The device is held in landscape: upright
 * frames are turned by the app's native TranferYUV library, and on the JVM its direct buffer has no array to give back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = LiveJobsTest.JpegEncoder.class)
public class LiveJobsTest {

	/**
	 * Query appended to the server's liveUrl to give the normal live screen's recorder target.
	 */
	private static final String STREAM_LOGIN = "?user=streamuser&pass=YOUR_STREAM_PASSWORD";
	/**
	 * The full-screen live's recorder targets the same liveUrl with this query instead.
	 */
	private static final String FULL_LOGIN = "?user=example_user&pass=YOUR_PASSWORD";

	/** A new process: the app's static state starts afresh; a live left running is left by its user. */
	@Before
	@After
	public void freshProcess() {
		fresh();
	}

	static void fresh() {
		// A live still on is ended through the screen's own back handler, so the app's stop path
		// runs before the static flags are cleared.
		if (LiveActivity.isLive) {
			LiveActivity.instance.activity_live_back(null);
		}
		LiveActivity.isLive = false;
		FullLiveActivity.live = false;
		ServerConfig.settingType = null;
	}

	@Test
	public void liveButtonStreamsToTheServersPathShowsTheLiveToOthersAndStops() throws Exception {
		AppRunner.server();
		LiveActivity live = goLive(login("carl"));
		// Read from the activity's private recorder field once the live button has acted.
		FFmpegFrameRecorder rec = recorder(live);
		JSONObject mine = myVideos().getJSONObject(0);
		// The target must be the newest video's liveUrl plus the stream query, and the server must
		// already mark it live.
		assertEquals(mine.getString("liveUrl") + STREAM_LOGIN, rec.filename);
		assertTrue(rec.started);
		assertEquals(1, mine.getInt("isLive"));
		// One preview frame pushed into the camera must give exactly one recorded frame.
		frame(live);
		assertEquals(1, rec.frameCount);
		// Audio arrives from the MIC on the recorder's thread and the cover snapshot is uploaded
		// off the main thread, so both are polled. The snapshot only encodes because of the
		// JpegEncoder shadow.
		until(new Check() {
			public boolean ok() throws Exception {
				return rec.sampleCount > 0 && myVideos().getJSONObject(0).getString("liveImgUrl").startsWith("http");
			}
		});
		// Another viewer's home must list the running live by its title.
		shows(openHome(), mine.getString("title"));
		// mine was read while the live ran. Stopping must stop and release the recorder and reset
		// isLive on the server.
		tap(live, R.id.live_or_stop);
		assertTrue(rec.stopped && rec.released);
		assertEquals(0, myVideos().getJSONObject(0).getInt("isLive"));
	}

	@Test
	public void commentsFromTheLiveScreenAndAViewersPlayerShowOnTheLiveScreen() throws Exception {
		AppRunner.server();
		final LiveActivity live = goLive(login("carl"));
		// The studio comment is posted before switching users; a second account then opens the
		// broadcaster's live from the home list.
		AppRunner.press(live, live.getString(R.string.label_comment));
		((EditText) live.findViewById(R.id.i_want_say)).setText("hello from the studio");
		tap(live, R.id.i_want_say_commit);
		logout();
		login("dan");
		Activity home = openHome();
		// Reads the list of user id 1, the broadcaster, since the signed-in user is now the
		// viewer.
		String title = myVideos("1").getJSONObject(0).getString("title");
		shows(home, title);
		pick(home, title);
		Activity player = AppRunner.next();
		player.findViewById(R.id.i_have_something_to_say).performClick();
		((EditText) player.findViewById(R.id.i_want_say)).setText("hello from a viewer");
		player.findViewById(R.id.i_want_say_commit).performClick();
		AppRunner.idle();
		shows(live, "hello from a viewer");
		// Exactly one copy: the studio comment must not be shown again when the viewer's comment
		// arrives.
		assertEquals(1, Collections.frequency(AppRunner.texts(live), "hello from the studio"));
	}

	@Test
	public void shareOfTheRunningLiveSendsItsPlayPage() throws Exception {
		AppRunner.server();
		LiveActivity live = goLive(login("carl"));
		tap(live, R.id.share_other_btn);
		AdapterView<?> grid = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.share_ui_grid);
		// Grid entry 4 must start an ACTION_SENDTO intent whose text is the play page with the
		// running live's id and uid 1.
		pick(grid, 4);
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(ServerConfig.serverUrl + "appWinxin/moLive/play.html?lid=" + myVideos().getJSONObject(0).getString("id")
				+ "&uid=1", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void recordModeHandsTheClipToLocalVideoUploads() throws Exception {
		AppRunner.server();
		// A 480P camcorder profile is registered for camera 0, the back camera, before the live
		// screen opens.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
				ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
		LiveActivity live = openLive(login("carl"));
		// Switch to record mode, start, switch back to live mode, then press the button again;
		// this hands the clip to LocalVideoUploads.
		tap(live, R.id.Taped_Type);
		tap(live, R.id.live_or_stop);
		tap(live, R.id.live_Type);
		tap(live, R.id.live_or_stop);
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LocalVideoUploads.class.getName(), upload.getComponent().getClassName());
		assertEquals("rec", upload.getStringExtra("isRec"));
		// The VideoPath extra must name a file that exists.
		assertTrue(upload.getStringExtra("VideoPath"), new File(upload.getStringExtra("VideoPath")).isFile());
		// A recording must register nothing in the server's video list.
		assertEquals(0, myVideos().length());
	}

	@Test
	public void cameraControlsSwitchLightZoomCoverAndGoBack() throws Exception {
		AppRunner.server();
		Activity home = login("carl");
		Activity settings = functionSettings(home);
		((CheckBox) settings.findViewById(R.id.CovertMode)).setChecked(true);
		settings.findViewById(R.id.start_live).performClick();
		LiveActivity live = openLive(home);
		// Camera id 1 is the front camera registered in openLive.
		tap(live, R.id.switch_camera);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		tap(live, R.id.flash);
		Camera camera = camera();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		Camera.Parameters lens = camera.getParameters();
		// max-zoom 30 gives the seek bar a range to map onto; progress 50 must land on zoom 15.
		lens.set("max-zoom", 30);
		camera.setParameters(lens);
		((SeekBar) live.findViewById(R.id.FocalLengthSeekbar)).setProgress(50);
		assertEquals(15, camera.getParameters().getZoom());
		// Switching back and toggling the flash again must leave the newly opened camera at zoom
		// 0; camera() is read again because a switch opens a new Camera.
		tap(live, R.id.switch_camera);
		tap(live, R.id.flash);
		assertEquals(0, camera().getParameters().getZoom());
		// Kept so the release check at the end looks at the camera that is open when back is
		// pressed.
		camera = camera();
		View cover = live.findViewById(R.id.covertModeImg);
		tap(live, R.id.show_covertModeImg);
		assertEquals(View.VISIBLE, cover.getVisibility());
		// A long press on the cover image must hide it again.
		cover.performLongClick();
		assertEquals(View.GONE, cover.getVisibility());
		AppRunner.press(live, live.getString(R.string.back));
		assertTrue(live.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void fullScreenTakesTheStreamOverAndHasItsOwnControls() throws Exception {
		AppRunner.server();
		LiveActivity live = goLive(login("carl"));
		// The running live's path, which the full-screen recorder must reuse with its own query.
		String path = myVideos().getJSONObject(0).getString("liveUrl");
		tap(live, R.id.change_orient);
		FullLiveActivity full = (FullLiveActivity) AppRunner.next();
		assertTrue(full.getActionBar() == null && (full.getWindow().getAttributes().flags & FLAG_FULLSCREEN) != 0);
		LiveRecorder handedOver = fullRecorder(full);
		assertEquals(path + FULL_LOGIN, handedOver.filename);
		// The full-screen activity has its own camera view, so its surface is created by hand like
		// the live screen's.
		surface(ReflectionHelpers.<View>getField(full, "cameraView"));
		frame(full);
		assertEquals(1, handedOver.frameCount);
		// set_recoder must stop the handed-over recorder. The settings popup, read from the
		// private settingPopup field, then starts a new live with a new liveUrl.
		full.findViewById(R.id.set_recoder).performClick();
		AppRunner.idle();
		assertTrue(handedOver.stopped);
		((PopupWindow) ReflectionHelpers.getField(full, "settingPopup")).getContentView().findViewById(R.id.start_live).performClick();
		AppRunner.idle();
		assertEquals(myVideos().getJSONObject(0).getString("liveUrl") + FULL_LOGIN, fullRecorder(full).filename);
		full.findViewById(R.id.close_audio).performClick();
		frame(full);
		// At least 44100 / 30 = 1470 samples must be recorded with the frame, a thirtieth of a
		// second at the MIC's 44.1 kHz.
		assertTrue(fullRecorder(full).frameCount == 1 && fullRecorder(full).sampleCount >= 44100 / 30);
		full.findViewById(R.id.flash_open).performClick();
		// Two taps must end with the torch on.
		full.findViewById(R.id.flash_open).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(full).getParameters().getFlashMode());
		// Start, switch to the front camera, press again. A third video must then exist (the
		// handed-over live, the popup's and this one), and the latest must be the newest entry.
		full.findViewById(R.id.start_recoder).performClick();
		full.findViewById(R.id.switch_camear).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		full.findViewById(R.id.start_recoder).performClick();
		AppRunner.idle();
		LiveRecorder own = fullRecorder(full);
		assertEquals(3, myVideos().length());
		assertEquals(myVideos().getJSONObject(0).getString("liveUrl") + FULL_LOGIN, own.filename);
		// Leaving full screen must finish the activity and stop the recorder it made last.
		full.findViewById(R.id.exit_full).performClick();
		AppRunner.idle();
		assertTrue(full.isFinishing() && own.stopped);
	}

	@Test
	public void savedLiveAndFunctionSettingsAreWhatTheNextLiveUses() throws Exception {
		AppRunner.server();
		Activity home = login("carl");
		Activity fn = functionSettings(home);
		// The defaults shown before any change.
		assertTrue(AppRunner.texts(fn).containsAll(Arrays.asList("Channel 1", "Automatic")));
		// Server entry 2 and the second radio button are saved by start_live; they decide the
		// liveUrl path and the recorder's width and bitrate checked below.
		select(fn, R.id.live_server, 2);
		fn.findViewById(R.id.radiobutton2).performClick();
		fn.findViewById(R.id.start_live).performClick();
		LiveActivity live = openLive(home);
		tap(live, R.id.live_setting);
		Activity set = AppRunner.next();
		((EditText) set.findViewById(R.id.live_name)).setText("Morning show");
		// Group entry 2 must be saved as vgId 3, and only_friends as shareWay 2.
		select(set, R.id.VideoGroupType, 2);
		set.findViewById(R.id.only_friends).performClick();
		set.findViewById(R.id.start_live).performClick();
		assertTrue(set.isFinishing());
		tap(live, R.id.live_or_stop);
		JSONObject mine = myVideos().getJSONObject(0);
		assertEquals("Morning show", mine.getString("title"));
		assertEquals("3", mine.getString("vgId"));
		assertEquals("2", mine.getString("shareWay"));
		assertTrue(mine.getString("liveUrl"), mine.getString("liveUrl").contains("/live2/"));
		assertEquals(420, recorder(live).imageWidth);
		// 800 * 1024 = 819200 bits per second, and the same value must stay in the app's prefs.
		assertEquals(800 * 1024, recorder(live).videoBitrate);
		assertEquals("the live settings keep the bitrate", 800 * 1024, EtcastApplication.prefs.getInt("bitrate", 0));
	}

	@Test
	public void aUserGroupOfFriendsShowsInTheGroupSpinner() throws Exception {
		AppRunner.server();
		login("dan");
		// The second account asks to befriend user id 1, and the first account validates the
		// request, so the first account has one friend to put in a group.
		Activity ask = AppRunner.start(SendAddFriendMsg.class,
				new Intent(RuntimeEnvironment.getApplication(), SendAddFriendMsg.class).putExtra("friendID", 1));
		AppRunner.press(ask, ask.getString(R.string.Add_friend_send));
		logout();
		Activity home = login("carl");
		Activity requests = AppRunner.start(SearchAddFriend.class);
		AppRunner.press(requests, requests.getString(R.string.Validated));
		Activity set = liveSettings(home);
		set.findViewById(R.id.userGroup_show).performClick();
		// Entry 0 of the user-group spinner must open the friend picker instead of choosing a
		// group.
		select(set, R.id.user_group, 0);
		Activity pick = AppRunner.next();
		assertEquals(UserGroupSelectUser.class, pick.getClass());
		pick.findViewById(R.id.select_friend).performClick();
		AppRunner.press(pick, pick.getString(R.string.done));
		assertTrue(pick.isFinishing());
		// Advances the main looper 100 ms so work posted as the picker closes runs before the
		// settings texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(AppRunner.texts(set).toString(), AppRunner.texts(set).contains("Dan、"));
		// The group as the server stores it: the friend's nickname with a separator as its name,
		// and the friend's id, 2, as its member.
		JSONObject group = new JSONObject(UserGroupApi.getUserGroup("1")).getJSONArray("list").getJSONObject(0);
		assertEquals("Dan、", group.getString("name"));
		assertEquals("[2]", group.getString("members"));
	}

	@Test
	public void aChosenTemplateIsOverlaidOnTheLiveAndCancelClearsIt() throws Exception {
		AppRunner.server();
		Activity home = login("carl");
		Activity fn = AppRunner.start(FunctionSetting.class);
		AppRunner.press(fn, fn.getString(R.string.label_live_template));
		Activity choose = AppRunner.next();
		AbsListView grid = ((PullToRefreshBase<?>) choose.findViewById(R.id.ChooseTemplate_list)).getRefreshableView();
		assertEquals(3, grid.getAdapter().getCount());
		// Template 1 must be saved as a path ending in live2.png, and the template screen must
		// close.
		pick(grid, 1);
		assertTrue(choose.isFinishing());
		assertTrue(UserInfoUtil.getTemplatePath(), UserInfoUtil.getTemplatePath().endsWith("live2.png"));
		LiveActivity live = openLive(home);
		ViewGroup preview = (ViewGroup) live.findViewById(R.id.record_layout);
		// Child count with the overlay, compared once the template is cancelled.
		int withTemplate = preview.getChildCount();
		// The same function settings screen is reused to reach the cancel button.
		AppRunner.press(fn, fn.getString(R.string.label_live_template));
		choose = AppRunner.next();
		AppRunner.press(choose, choose.getString(R.string.label_cancel_template));
		assertEquals("", UserInfoUtil.getTemplatePath());
		live = openLive(home);
		// One child fewer: with no template saved, the overlay view is not added.
		assertEquals(withTemplate - 1, ((ViewGroup) live.findViewById(R.id.record_layout)).getChildCount());
	}

	@Test
	public void promptSoundSettingOpensFromFunctionSettings() {
		AppRunner.server();
		login("carl");
		Activity fn = AppRunner.start(FunctionSetting.class);
		AppRunner.press(fn, fn.getString(R.string.label_noise_prompt));
		Activity noise = AppRunner.next();
		assertEquals(PromptedNoiseSetting.class, noise.getClass());
		noise.findViewById(R.id.PromptedNoiseSwitch).performClick();
		// The preference defaults to true here, so false shows that the switch wrote it.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("EtCast", 0).getBoolean("promptedNoise", true));
	}

	@Test
	public void externalLiveWithACoverShowsInMyVideos() throws Exception {
		AppRunner.server();
		login("carl");
		// Puts a picture on storage so the cover picker's grid has an entry at position 0.
		photo();
		Activity more = AppRunner.start(MoreOperationRightBtn.class);
		AppRunner.press(more, more.getString(R.string.External_Live_title));
		ExternalLiveActivity ext = (ExternalLiveActivity) AppRunner.next();
		((EditText) ext.findViewById(R.id.Rtmp_Url)).setText("rtmp://cam.example/live/door");
		((EditText) ext.findViewById(R.id.ExternalLive_name)).setText("Door camera");
		// only_mine must be saved as shareWay 1, and the chosen cover must be uploaded to an http
		// URL.
		ext.findViewById(R.id.only_mine).performClick();
		chooseCover(ext);
		ext.findViewById(R.id.StartExternalLive).performClick();
		AppRunner.idle();
		assertTrue(ext.isFinishing());
		JSONObject mine = myVideos().getJSONObject(0);
		assertEquals("Door camera", mine.getString("title"));
		assertEquals("rtmp://cam.example/live/door", mine.getString("liveUrl"));
		assertEquals("1", mine.getString("shareWay"));
		assertTrue(mine.getString("liveImgUrl").startsWith("http"));
	}

	@Test
	public void multiScreenComposesMyVideosIntoOneThatShowsInMyVideos() throws Exception {
		AppRunner.server();
		Activity home = login("carl");
		LiveActivity live = goLive(home);
		tap(live, R.id.live_or_stop);
		// A live is made and stopped first so the my-video list offers a source for the
		// composition.
		AppRunner.later();
		String source = myVideos().getJSONObject(0).getString("liveUrl");
		Activity more = AppRunner.start(MoreOperationRightBtn.class);
		AppRunner.press(more, more.getString(R.string.label_multi_screen));
		// The multi-screen activity starts the template list on its own right away, so two
		// activities are taken in order.
		MultiScreen multi = (MultiScreen) AppRunner.next();
		Activity templates = AppRunner.next();
		pick(((PullToRefreshBase<?>) templates.findViewById(R.id.TemplateList)).getRefreshableView(), 0);
		// Each chooser's result is handed back with deliver, because the shadow activity does not
		// return results by itself.
		deliver(multi, templates);
		ViewGroup windows = (ViewGroup) multi.findViewById(R.id.TemplateViewLay);
		// Template 0 must lay out two windows.
		assertEquals(2, windows.getChildCount());
		// Tapping the first window opens the my-video list; entry 0 is the live just stopped.
		windows.getChildAt(0).performClick();
		Activity videos = AppRunner.next();
		pick(((PullToRefreshBase<?>) videos.findViewById(R.id.MineListView)).getRefreshableView(), 0);
		deliver(multi, videos);
		// A rotate screen follows the video choice, and its OK result is delivered too.
		Activity rotate = AppRunner.next();
		rotate.findViewById(R.id.RotaryButton).performClick();
		AppRunner.press(rotate, rotate.getString(R.string.OK));
		deliver(multi, rotate);
		multi.findViewById(R.id.ChangeSoundOutputWin).performClick();
		multi.findViewById(R.id.only_mine).performClick();
		AppRunner.press(multi, multi.getString(R.string.label_compose));
		assertTrue(multi.isFinishing());
		JSONObject made = myVideos().getJSONObject(0);
		// The composed video must be type 2 with the source liveUrl as its videoUrl.
		assertEquals("2", made.getString("type"));
		assertEquals(source, made.getString("videoUrl"));
		assertEquals("1", made.getString("shareWay"));
	}

	// ------------------------------------------------------------------ helpers

	/** The phone's JPEG encoder for camera frames, which Robolectric lacks: the frame's luma as a grey JPEG. */
	@Implements(YuvImage.class)
	public static class JpegEncoder {
		/**
		 * The YuvImage this shadow belongs to, injected by Robolectric.
		 */
		@RealObject
		YuvImage image;

		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream out) throws IOException {
			// Only luma is read, and quality is ignored. Each output row copies rect.width() bytes
			// starting at (rect.top + row) * image width + rect.left; for a 640-wide frame and a
			// rect at (0, 0), row 2 starts at byte 1280.
			BufferedImage grey = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_BYTE_GRAY);
			for (int row = 0; row < rect.height(); row++) {
				int from = (rect.top + row) * image.getWidth() + rect.left;
				grey.getRaster().setDataElements(0, row, rect.width(), 1, Arrays.copyOfRange(image.getYuvData(), from, from + rect.width()));
			}
			// Returns ImageIO's result, false if no JPEG writer is found.
			return ImageIO.write(grey, "jpg", out);
		}
	}

	/** A microphone hands over a buffer once it has filled at 44.1 kHz. */
	static final ShadowAudioRecord.AudioRecordSource MIC = new ShadowAudioRecord.AudioRecordSource() {
		public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
			// Blocks as long as the samples would take to record: 4410 shorts park for 100 ms. It
			// then reports the whole buffer filled and leaves its contents as they are.
			java.util.concurrent.locks.LockSupport.parkNanos(size * 1000000000L / 44100);
			return size;
		}
	};

	interface Check {
		/**
		 * Polled by until(); an exception it throws ends the wait.
		 */
		boolean ok() throws Exception;
	}

	/** Waits (running the main looper) up to 15 s for what the app does on its own threads. */
	static void until(Check check) throws Exception {
		// A 15 s real-time deadline. Each pass advances the main looper's clock 100 ms, runs
		// AppRunner's idle step and sleeps 100 ms so the app's background threads progress.
		long end = System.currentTimeMillis() + 15000;
		while (!check.ok()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			AppRunner.idle();
			Thread.sleep(100);
		}
	}

	/** Settings' exit: the user signs out (the app's login cache is emptied; a new login comes later). */
	static void logout() {
		Activity settings = AppRunner.start(LaySettings.class);
		AppRunner.press(settings, settings.getString(R.string.label_exit));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		AppRunner.later();
	}

	/** Waits for the screen to show this text. */
	static void shows(final Activity a, final String text) throws Exception {
		until(new Check() {
			public boolean ok() {
				return AppRunner.texts(a).contains(text);
			}
		});
	}

	/** The home as others see it: a page of public videos per video group. */
	static Activity openHome() {
		// The type extra selects the guest layout of OpenHome.
		return AppRunner.start(OpenHome.class,
				new Intent(RuntimeEnvironment.getApplication(), OpenHome.class).putExtra("type", "OpenHomeLay"));
	}

	static Activity login(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("GoOpenHome", "not");
		Activity login = AppRunner.start(LoginActivity.class, intent);
		((EditText) login.findViewById(R.id.accountnum)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText("123456");
		AppRunner.press(login, login.getString(R.string.lay_log_in));
		// settle returns the screen the login ends on, which callers use as the home.
		return AppRunner.settle(login);
	}

	/** The live button of the main screen, with a phone that has a back and a front camera and a microphone. */
	static LiveActivity openLive(Activity home) {
		// The MIC source and both cameras are registered before the screen opens, so the live
		// screen finds them when it starts.
		ShadowAudioRecord.setSource(MIC);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		home.findViewById(R.id.Layout_mine_live).performClick();
		LiveActivity live = (LiveActivity) AppRunner.next();
		// The preview surface of LiveActivity's static camera view must exist before frames can be
		// pushed.
		surface(LiveActivity.cameraView);
		return live;
	}

	static LiveActivity goLive(Activity home) {
		LiveActivity live = openLive(home);
		// One debounced tap on the live button starts the stream.
		tap(live, R.id.live_or_stop);
		return live;
	}

	static Activity functionSettings(Activity home) {
		Activity fn = AppRunner.start(FunctionSetting.class);
		AppRunner.press(fn, fn.getString(R.string.label_live_setting));
		// The live-setting entry opens a new screen, returned as the next started activity.
		return AppRunner.next();
	}

	static Activity liveSettings(Activity home) {
		tap(openLive(home), R.id.live_setting);
		return AppRunner.next();
	}

	/** The host makes the preview surface. */
	static void surface(View cameraView) {
		SurfaceHolder holder = ((android.view.SurfaceView) cameraView).getHolder();
		// Every callback the view registered gets created and then changed to 640 × 480, the frame
		// size that frame() fills.
		for (SurfaceHolder.Callback c : shadowOf((android.view.SurfaceView) cameraView).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 17, 640, 480);
		}
		AppRunner.idle();
	}

	static Camera camera() {
		// Read each time: after a camera switch, the static cameraView's private camera field
		// holds a new Camera.
		return ReflectionHelpers.getField(LiveActivity.cameraView, "camera");
	}

	static Camera camera(FullLiveActivity full) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(full, "cameraView"), "camera");
	}

	/** The camera delivers a preview frame. */
	static void frame(Activity a) {
		Camera camera = a instanceof FullLiveActivity ? camera((FullLiveActivity) a) : camera();
		// 640 × 480 × 3 / 2 = 460800 bytes, one frame at the surface size set in surface().
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
	}

	/** A tap on a debounced LiveActivity button: it acts 800 ms later. */
	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Advancing the looper clock 800 ms lets the delayed action run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		AppRunner.idle();
	}

	static void pick(AdapterView<?> list, int position) {
		// A fresh row view from the adapter, with no recycled view; the position is also passed as
		// the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppRunner.idle();
	}

	/** Taps the list row that shows this text. */
	static void pick(Activity a, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Throws if no view on the screen shows the text.
		View view = found.get(0);
		// Climbs to the direct child of the nearest AdapterView; with none, the cast fails at the
		// window root.
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) view.getParent();
		int position = list.getPositionForView(view);
		list.performItemClick(view, position, position);
		AppRunner.idle();
	}

	static void select(Activity a, int spinner, int position) {
		((AdapterView<?>) a.findViewById(spinner)).setSelection(position);
		AppRunner.idle();
	}

	/** Hands a finished screen's result back to the screen that asked for it. */
	static void deliver(Activity caller, Activity callee) {
		// The callee's own starting intent, result code and result data go back to the caller.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		AppRunner.idle();
	}

	/** A picture on the phone's storage. */
	static void photo() throws Exception {
		// A small file named door.jpg in external storage, for the image pickers to list.
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "door.jpg"));
		out.write(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		out.close();
	}

	static void chooseCover(Activity screen) {
		screen.findViewById(R.id.CoverPageImage).performClick();
		Activity covers = AppRunner.next();
		// The first image in the grid becomes the cover.
		pick((AdapterView<?>) covers.findViewById(R.id.SelectImageFileGrid), 0);
		deliver(screen, covers);
	}

	static FFmpegFrameRecorder recorder(LiveActivity live) {
		return ReflectionHelpers.getField(live, "recorder");
	}

	static LiveRecorder fullRecorder(FullLiveActivity full) {
		return ReflectionHelpers.getField(full, "recorder");
	}

	static JSONArray myVideos() throws Exception {
		// The signed-in user's videos.
		return myVideos(UserInfoUtil.getUserId());
	}

	static JSONArray myVideos(String uid) throws Exception {
		// Only page 1 is read; the tests take element 0 as the most recent video.
		return new JSONObject(MyVideoListRequest.fetchMyVideoList(uid, 1)).getJSONArray("list");
	}
}


