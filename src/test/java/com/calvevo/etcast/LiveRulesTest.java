/*
 * Robolectric tests that drive the live-streaming screens against the stub server started by
 * AppRunner.server(). They check what the screens refuse (an empty name, share or chat before a
 * live, a non-rtmp address, a missing cover) and how streaming recovers when its recorder fails.
 * LiveJobsTest helpers sign in, open screens and push camera frames. LiveJobsTest.myVideos() reads
 * back what the server holds for the signed-in user, newest entry at index 0. The nested shadow
 * classes make FFmpegFrameRecorder fail to start, or fail a set number of writes, for the tests
 * that name them in @Config.
 */
package com.calvevo.etcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.activity.ExternalLiveActivity;
import com.calvevo.etcast.activity.FullLiveActivity;
import com.calvevo.etcast.activity.LiveActivity;
import com.calvevo.etcast.activity.MoreOperationRightBtn;
import com.calvevo.etcast.activity.MultiScreen;
import com.calvevo.etcast.api.upload.LiveImageUploader;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.recorder.LiveRecorder;
import com.calvevo.etcast.stub.server.StubServer;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.calvevo.etcast.utils.TranferYUVUtil;
import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core.IplImage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules the live jobs rest on: what the live, settings, full-screen and external-live screens refuse or pick. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = LiveJobsTest.JpegEncoder.class)
public class LiveRulesTest {

	/**
	 * One method carries both annotations, so LiveJobsTest.fresh() runs before every test and
	 * again after it; static flags such as LiveActivity.isLive and FullLiveActivity.live are
	 * asserted here and live for the whole process.
	 */
	@Before
	@After
	public void freshProcess() {
		LiveJobsTest.fresh();
	}

	@Test
	public void liveSettingsRefuseAnEmptyNameAndTheChosenPictureIsTheLiveCover() throws Exception {
		AppRunner.server();
		Activity home = LiveJobsTest.login("carl");
		LiveJobsTest.photo();
		Activity set = LiveJobsTest.liveSettings(home);
		((EditText) set.findViewById(R.id.live_name)).setText("");
		set.findViewById(R.id.start_live).performClick();
		assertEquals(set.getString(R.string.Please_enter_name_Live), ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
		assertNull(prefs().getString("live_name_s", null));
		// Tapping the group toggle shows the group layout.
		set.findViewById(R.id.userGroup_show).performClick();
		assertEquals(View.VISIBLE, set.findViewById(R.id.userGroupLay).getVisibility());
		// The cover picker opens on tapping the cover and closes itself once its first picture is
		// picked; that picture is checked below against door.jpg byte for byte.
		set.findViewById(R.id.CoverPageImage).performClick();
		Activity covers = AppRunner.next();
		LiveJobsTest.pick((android.widget.AdapterView<?>) covers.findViewById(R.id.SelectImageFileGrid), 0);
		assertTrue(covers.isFinishing());
		LiveActivity live = LiveJobsTest.goLive(home);
		// Once the live runs, the cover image on the live screen is hidden.
		assertEquals(View.GONE, live.findViewById(R.id.coverPageImg).getVisibility());
		LiveJobsTest.frame(live);
		// The cover goes up in the background, so this polls the server until the newest video has
		// an http liveImgUrl.
		LiveJobsTest.until(new LiveJobsTest.Check() {
			public boolean ok() throws Exception {
				return LiveJobsTest.myVideos().getJSONObject(0).getString("liveImgUrl").startsWith("http");
			}
		});
		// The served cover must be exactly the picked file, not a frame from the camera.
		InputStream cover = new URL(LiveJobsTest.myVideos().getJSONObject(0).getString("liveImgUrl")).openStream();
		assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "door.jpg").toPath()),
				cover.readAllBytes());
		cover.close();
		// the next live of the same screen sends its first frame as its cover
		LiveJobsTest.tap(live, R.id.live_or_stop);
		// The first tap stops the running live and the second starts a new one on the same screen.
		LiveJobsTest.tap(live, R.id.live_or_stop);
		LiveJobsTest.frame(live);
		// Done only when a second video exists and the newest one has an http cover made from its
		// first frame.
		LiveJobsTest.until(new LiveJobsTest.Check() {
			public boolean ok() throws Exception {
				return LiveJobsTest.myVideos().length() == 2
						&& LiveJobsTest.myVideos().getJSONObject(0).getString("liveImgUrl").startsWith("http");
			}
		});
	}

	@Test
	public void aCoverTheServerRefusesGivesNoPictureAddress() throws Exception {
		AppRunner.server();
		LiveJobsTest.login("carl");
		LiveJobsTest.photo();
		// For live id "999" the server refuses the cover, and upLiveImg returns an empty string
		// instead of an address.
		assertEquals("", LiveImageUploader.upLiveImg(new File(Environment.getExternalStorageDirectory(), "door.jpg"), "999",
				UserInfoUtil.getUserId(), ""));
	}

	@Test
	public void withTwoUserGroupsAndNoneChosenSharingWithAGroupOpensNoNewGroupScreen() throws Exception {
		AppRunner.server();
		Activity home = LiveJobsTest.login("carl");
		for (String name : new String[] { "Family", "Work" }) {
			// Both groups are made straight through the server's addGroup action with multipart
			// uid and ug.name fields; the reply body is only closed.
			HttpPost post = new HttpPost(ServerConfig.baseUrl + "userGroup!addGroup.action");
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("uid", new StringBody(UserInfoUtil.getUserId()));
			entity.addPart("ug.name", new StringBody(name));
			post.setEntity(entity);
			HttpUtils.createHttpClient().execute(post).getEntity().getContent().close();
		}
		Activity set = LiveJobsTest.liveSettings(home);
		set.findViewById(R.id.userGroup_show).performClick();
		AppRunner.idle();
		// With groups present but none chosen, the toggle opens no screen at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void liveScreenRefusesShareAndChatBeforeALiveActsOnceOnQuickTapsAndKeepsItsModeWhileLive() throws Exception {
		AppRunner.server();
		LiveActivity live = LiveJobsTest.openLive(LiveJobsTest.login("carl"));
		// Before any live, share and comment are each refused with their own toast, and the chat
		// input stays hidden.
		LiveJobsTest.tap(live, R.id.share_other_btn);
		assertEquals(live.getString(R.string.Please_turn_on_TV_and_then_To_share), ShadowToast.getTextOfLatestToast());
		AppRunner.press(live, live.getString(R.string.label_comment));
		assertEquals(live.getString(R.string.Please_begin_live), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, live.findViewById(R.id.live_imput_lay).getVisibility());
		// In taped mode, share is refused with a different message until the clip is on the
		// server.
		LiveJobsTest.tap(live, R.id.Taped_Type);
		LiveJobsTest.tap(live, R.id.share_other_btn);
		assertEquals(live.getString(R.string.Taped_Complete_uploaded_to_the_server_before_To_share), ShadowToast.getTextOfLatestToast());
		LiveJobsTest.tap(live, R.id.live_Type);
		// A plain performClick with no idle, then a tap, acts as two quick taps; only one live may
		// start, so the server holds exactly one video.
		live.findViewById(R.id.live_or_stop).performClick();
		LiveJobsTest.tap(live, R.id.live_or_stop);
		assertTrue(LiveActivity.isLive);
		assertEquals(1, LiveJobsTest.myVideos().length());
		// Switching to taped mode while live changes nothing: the stop tap ends the live, opens no
		// recording screen and the server shows isLive 0.
		LiveJobsTest.tap(live, R.id.Taped_Type);
		LiveJobsTest.tap(live, R.id.live_or_stop);
		assertFalse(LiveActivity.isLive);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(0, LiveJobsTest.myVideos().getJSONObject(0).getInt("isLive"));
		LiveJobsTest.tap(live, R.id.change_orient);
		// change_orient opens the full screen, whose start button refuses with a toast and makes
		// no recorder when no channel was chosen.
		FullLiveActivity full = (FullLiveActivity) AppRunner.next();
		full.findViewById(R.id.start_recoder).performClick();
		AppRunner.idle();
		assertEquals("请到设置里面选择频道..", ShadowToast.getTextOfLatestToast());
		assertNull(LiveJobsTest.fullRecorder(full));
	}

	@Test
	public void aFailedFrameWriteStartsTheStreamAfresh() throws Exception {
		AppRunner.server();
		LiveActivity live = LiveJobsTest.goLive(LiveJobsTest.login("carl"));
		Thread audio = ReflectionHelpers.getField(live, "recordThread");
		FFmpegFrameRecorder rec = LiveJobsTest.recorder(live);
		// A recorder with the same target and size whose every frame write throws; it replaces the
		// live screen's recorder by reflection.
		FFmpegFrameRecorder broken = new FFmpegFrameRecorder(rec.filename, rec.imageWidth, rec.imageHeight, 1) {
			@Override
			public void record(IplImage image) throws FrameRecorder.Exception {
				throw new FrameRecorder.Exception("connection reset");
			}
		};
		ReflectionHelpers.setField(live, "recorder", broken);
		LiveJobsTest.frame(live);
		// After one failed frame the broken recorder must be stopped and released and the audio
		// thread read beforehand must have ended. A new recorder must already be started.
		assertTrue(broken.stopped && broken.released);
		assertFalse(audio.isAlive());
		assertTrue(LiveJobsTest.recorder(live).started);
	}

	@Test
	public void backWhileLiveTellsTheServerTheLiveHasStopped() throws Exception {
		AppRunner.server();
		LiveActivity live = LiveJobsTest.goLive(LiveJobsTest.login("carl"));
		assertEquals(1, LiveJobsTest.myVideos().getJSONObject(0).getInt("isLive"));
		// Back while live must finish the screen and tell the server, so isLive goes from 1 to 0.
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRunner.idle();
		assertTrue(live.isFinishing());
		assertEquals(0, LiveJobsTest.myVideos().getJSONObject(0).getInt("isLive"));
	}

	@Test
	public void aClipWithNoFolderToGoToIsNotRecorded() throws Exception {
		AppRunner.server();
		LiveActivity live = LiveJobsTest.openLive(LiveJobsTest.login("carl"));
		// A plain file named RecordVideo sits where the clip folder would go, so the folder cannot
		// be made and record in taped mode leaves isLive false.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "RecordVideo").createNewFile());
		LiveJobsTest.tap(live, R.id.Taped_Type);
		LiveJobsTest.tap(live, R.id.live_or_stop);
		assertFalse(LiveActivity.isLive);
	}

	@Test
	public void multiScreenWithoutATemplateAndItsPickersOnBackOrAFailedFetch() throws Exception {
		AppRunner.server();
		LiveJobsTest.login("carl");
		Activity more = AppRunner.start(MoreOperationRightBtn.class);
		AppRunner.press(more, more.getString(R.string.label_multi_screen));
		// Opening multi-screen also opens a template picker straight away; backing out of it and
		// handing its result over must leave the screen usable.
		MultiScreen multi = (MultiScreen) AppRunner.next();
		Activity templates = AppRunner.next();
		templates.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		LiveJobsTest.deliver(multi, templates);
		multi.findViewById(R.id.ChangeSoundOutputWin).performClick();
		AppRunner.press(multi, multi.getString(R.string.label_template));
		templates = AppRunner.next();
		// The first template is picked and delivered, which fills TemplateViewLay with cells.
		LiveJobsTest.pick(((PullToRefreshBase<?>) templates.findViewById(R.id.TemplateList)).getRefreshableView(), 0);
		LiveJobsTest.deliver(multi, templates);
		((ViewGroup) multi.findViewById(R.id.TemplateViewLay)).getChildAt(0).performClick();
		Activity videos = AppRunner.next();
		videos.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(videos.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(videos).getResultCode());
		// With the stub server down, neither picker may leave a loading dialog showing after its
		// fetch fails.
		StubServer.stop();
		AppRunner.press(multi, multi.getString(R.string.label_template));
		AppRunner.next();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Lets time pass before the second fetch, as pull() in MyVideosJobsTest does between two
		// pulls.
		AppRunner.later();
		((ViewGroup) multi.findViewById(R.id.TemplateViewLay)).getChildAt(0).performClick();
		AppRunner.next();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theFullScreenStartButtonWorksAgainAfterTheServerFailedToAnswer() throws Exception {
		AppRunner.server();
		FullLiveActivity full = fullScreen();
		String base = ServerConfig.baseUrl;
		// Requests go to the same host on another port and are expected to fail; the finally block
		// puts the stub server back even if the click throws.
		ServerConfig.baseUrl = "http://" + ServerConfig.serverHost + ":9/newetcast/";
		try {
			full.findViewById(R.id.start_recoder).performClick();
			AppRunner.idle();
		} finally {
			ServerConfig.baseUrl = base;
		}
		// After the failed answer the screen is not live and the start button can be pressed
		// again.
		assertFalse(FullLiveActivity.live);
		assertTrue(full.findViewById(R.id.start_recoder).isClickable());
	}

	/**
	 * javacv must be instrumented for the shadow to take effect; UnreachableRecorder makes start()
	 * throw.
	 */
	@Test
	@Config(instrumentedPackages = "com.googlecode.javacv", shadows = UnreachableRecorder.class)
	public void fullScreenStopsOnceWhenItsRecorderCannotStart() throws Exception {
		AppRunner.server();
		FullLiveActivity full = fullScreen();
		full.findViewById(R.id.start_recoder).performClick();
		AppRunner.idle();
		// A recorder that cannot start must stop the live only once: the flag is cleared, no
		// recorder is kept and one closing toast shows.
		assertFalse(FullLiveActivity.live);
		assertNull(LiveJobsTest.fullRecorder(full));
		assertEquals("直播已关闭", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(instrumentedPackages = "com.googlecode.javacv", shadows = { BrokenPipeRecorder.class, LiveJobsTest.JpegEncoder.class })
	public void aRecorderThatFailsMidStreamIsReleasedAndOneAudioThreadGoesOn() throws Exception {
		AppRunner.server();
		// A microphone source and a back camera let the full screen capture both sound and frames.
		ShadowAudioRecord.setSource(LiveJobsTest.MIC);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		FullLiveActivity full = fullScreen();
		LiveJobsTest.surface(ReflectionHelpers.<View>getField(full, "cameraView"));
		full.findViewById(R.id.start_recoder).performClick();
		AppRunner.idle();
		// Final so the anonymous Check below can read it.
		final LiveRecorder first = LiveJobsTest.fullRecorder(full);
		// Exactly one audio sample write will fail. The wait ends when the first recorder is
		// released and exactly one audio capture thread is left.
		BrokenPipeRecorder.sampleFailures = 1;
		LiveJobsTest.until(new LiveJobsTest.Check() {
			public boolean ok() {
				return first.released && audioThreads() == 1;
			}
		});
		LiveRecorder second = LiveJobsTest.fullRecorder(full);
		assertTrue(first.stopped && second != first && second.started);
		// Then exactly one frame write fails, and the second recorder must be replaced the same
		// way.
		BrokenPipeRecorder.frameFailures = 1;
		LiveJobsTest.frame(full);
		assertTrue(second.stopped && second.released && LiveJobsTest.fullRecorder(full).started);
		// Leaving the full screen ends the live before the next test.
		full.findViewById(R.id.exit_full).performClick();
		AppRunner.idle();
	}

	@Test
	public void externalLiveRefusesANonRtmpAddressAndAMissingCoverAndElseTakesTheAccountsAddress() throws Exception {
		AppRunner.server();
		LiveJobsTest.login("carl");
		LiveJobsTest.photo();
		Activity more = AppRunner.start(MoreOperationRightBtn.class);
		AppRunner.press(more, more.getString(R.string.External_Live_title));
		ExternalLiveActivity ext = (ExternalLiveActivity) AppRunner.next();
		EditText url = (EditText) ext.findViewById(R.id.Rtmp_Url);
		url.setText("http://cam.example/door");
		ext.findViewById(R.id.StartExternalLive).performClick();
		// A non-rtmp address is refused with a toast. An rtmp one with no cover chosen is refused
		// with another, and no video reaches the server.
		assertEquals("请输入一个正确的rtmp地址", ShadowToast.getTextOfLatestToast());
		url.setText("rtmp://cam.example/door");
		ext.findViewById(R.id.StartExternalLive).performClick();
		assertEquals("请选择一个封页.", ShadowToast.getTextOfLatestToast());
		AppRunner.idle();
		assertEquals(0, LiveJobsTest.myVideos().length());
		// A fresh screen with a cover chosen makes the live, and it must carry the account's own
		// eqLive address and the nickname plus the External_Live label as title.
		ext = AppRunner.start(ExternalLiveActivity.class);
		LiveJobsTest.chooseCover(ext);
		ext.findViewById(R.id.StartExternalLive).performClick();
		AppRunner.idle();
		JSONObject made = LiveJobsTest.myVideos().getJSONObject(0);
		assertEquals(UserInfoUtil.getEqLiveUrl(), made.getString("liveUrl"));
		assertEquals(UserInfoUtil.getNickName() + ext.getString(R.string.External_Live), made.getString("title"));
	}

	@Test
	public void aPhoneWithOnlyAFrontCameraOpensTheLiveScreen() throws Exception {
		AppRunner.server();
		Activity home = LiveJobsTest.login("carl");
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// The only camera faces front; the live screen must still open and stay open once its
		// surface exists.
		ShadowCamera.addCameraInfo(0, front);
		home.findViewById(R.id.Layout_mine_live).performClick();
		LiveActivity live = (LiveActivity) AppRunner.next();
		LiveJobsTest.surface(LiveActivity.cameraView);
		assertFalse(live.isFinishing());
	}

	@Test
	public void theNativeLibraryTurnsAnUprightFrameClockwiseBy90And270() throws Exception {
		// The private method is reached by reflection and works in place on a direct buffer that
		// is 4 wide and 2 high.
		Method turn = TranferYUVUtil.class.getDeclaredMethod("tranferYUV", Object.class, int.class, int.class, int.class);
		turn.setAccessible(true);
		// Luma rows 0 1 2 3 and 4 5 6 7 turned 90 degrees become rows 4 0, 5 1, 6 2, 7 3, and the
		// VU pairs stay as they were. Turned 270 degrees they become 3 7, 2 6, 1 5, 0 4, and the
		// two VU pairs swap places.
		for (int degree : new int[] { 90, 270 }) {
			// 4 x 2 luma, then one row of two VU pairs
			ByteBuffer yuv = ByteBuffer.allocateDirect(12).put(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13 });
			turn.invoke(TranferYUVUtil.getTranferYUVUtil(4, 2), yuv, 4, 2, degree);
			byte[] turned = new byte[12];
			// put() left the position at 12, so the buffer is rewound before it is read back.
			yuv.rewind();
			yuv.get(turned);
			assertArrayEquals(degree == 90 ? new byte[] { 4, 0, 5, 1, 6, 2, 7, 3, 10, 11, 12, 13 }
					: new byte[] { 3, 7, 2, 6, 1, 5, 0, 4, 12, 13, 10, 11 }, turned);
		}
		// and as the live screens call it
		ReflectionHelpers.setStaticField(TranferYUVUtil.class, "tranferYUVUitl", null);
		assertArrayEquals(new byte[] { 4, 0, 5, 1, 6, 2, 7, 3, 10, 11, 12, 13 }, TranferYUVUtil.getTranferYUVUtil(4, 2)
				.ratateYUVDegree90(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13 }));
	}

	/** The full-screen live opened on its own, with the live settings saved as they first show. */
	private static FullLiveActivity fullScreen() {
		// The settings screen's start button saves its settings as shown, and the full screen is
		// then started on its own.
		LiveJobsTest.functionSettings(LiveJobsTest.login("carl")).findViewById(R.id.start_live).performClick();
		return AppRunner.start(FullLiveActivity.class);
	}

	/**
	 * Counts threads whose current stack has a FullLiveActivity$AudioCaptureTask frame. The break
	 * counts each thread once however many such frames it has, so the result is the number of
	 * audio capture loops alive right now.
	 */
	private static int audioThreads() {
		int count = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().endsWith("FullLiveActivity$AudioCaptureTask")) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	/** A stream server that cannot be reached: the recorder fails to start. */
	@Implements(FFmpegFrameRecorder.class)
	public static class UnreachableRecorder {
		@Implementation
		protected void start() throws FrameRecorder.Exception {
			throw new FrameRecorder.Exception("could not connect");
		}
	}

	/** A connection that breaks while streaming: the next frame or samples fail, as many times as set. */
	@Implements(FFmpegFrameRecorder.class)
	public static class BrokenPipeRecorder {
		/**
		 * Set by the test thread and read on capture threads, hence volatile. Each call that finds
		 * a count above zero lowers it by one before throwing, so exactly that many writes fail.
		 * At zero a write does nothing.
		 */
		static volatile int frameFailures, sampleFailures;

		@Implementation
		protected void record(IplImage image) throws FrameRecorder.Exception {
			if (frameFailures > 0) {
				frameFailures--;
				throw new FrameRecorder.Exception("broken pipe");
			}
		}

		@Implementation
		protected void record(Buffer[] samples) throws FrameRecorder.Exception {
			if (sampleFailures > 0) {
				sampleFailures--;
				throw new FrameRecorder.Exception("broken pipe");
			}
		}
	}

	/**
	 * The app's EtCast preferences, opened in mode 0, private to the app.
	 */
	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("EtCast", 0);
	}
}
