/*
 * Robolectric tests of browsing and playback. Each test starts the StubServer and seeds it through
 * the app's own API classes and upload path (upload, startLive, openInSpace). It then signs in or
 * launches as a guest and drives the screens with the helpers at the end of the file. The tap
 * helpers click, idle and return AppRunner.next(), so each call opens exactly one new screen.
 * video reads the server's current record, which tests compare with URLs and counts on screen. The
 * share SDK classes keep their last request in static fields, cleared after each test; waitUntil
 * and pull add real sleeps for work the app does on its own threads.
 */
package com.calvevo.etcast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.activity.*;
import com.calvevo.etcast.api.*;
import com.calvevo.etcast.api.upload.LiveImageUploader;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.layout.*;
import com.calvevo.etcast.model.VideoUploadInfo;
import com.calvevo.etcast.service.OnlineService;
import com.calvevo.etcast.stub.server.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.share.*;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import io.vov.vitamio.widget.VideoView;

import java.io.*;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Browsing and watching: home lists, search, a user's space and the players, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingJobsTest {

	@After
	public void resetSdkHooks() {
		// These static fields hold the last request each share SDK received; clearing them keeps
		// one test's share from satisfying another test's assert, and the cached WeChatShare
		// instance goes too.
		WXAPIFactory.lastRequest = null;
		WeiboShareSDK.lastRequest = null;
		Tencent.lastQqShare = null;
		Tencent.lastQzoneShare = null;
		com.calvevo.etcast.utils.WeChatShare.instance = null;
	}

	@Test
	public void guestHomeListsEachGroupsPublicVideosAndATapOpensThePlayer() throws Exception {
		AppRunner.server();
		// Arguments are owner id, title, group (setVideoName) and share way (setFxRadio). Only the
		// share-way-4 uploads appear on the guest home, and the group picks the pager page, so the
		// group-2 upload waits for page 1.
		upload(2, "Dan street", "1", "4");
		upload(3, "Erin secret", "1", "1");
		upload(1, "Carl news", "2", "4");
		final Activity home = launch();
		assertEquals(OpenHome.class, home.getClass());
		// The home lists load on the app's threads, so this polls until the row appears.
		waitUntil(() -> AppRunner.texts(home).contains("Dan street"));
		List<String> street = AppRunner.texts(home);
		assertTrue(street.toString(), street.contains("Dan street"));
		assertFalse(street.contains("Erin secret") || street.contains("Carl news"));
		((ViewPager) home.findViewById(R.id.OpenHomePager)).setCurrentItem(1);
		waitUntil(() -> AppRunner.texts(home).contains("Carl news"));
		Activity player = tapRow(home, "Carl news");
		assertEquals(LiveTvPlayerActivity.class, player.getClass());
		assertTrue(shows(player, "Carl news"));
		// The player plays exactly the videoUrl of the server's record.
		assertEquals(video(1, "Carl news").getString("videoUrl"), screenVideo(player).getVideoURI().toString());
	}

	@Test
	public void homeTabShowsTheGridsRefreshesOnHomeAndMoreOpensTheFullList() throws Exception {
		AppRunner.server();
		startLive(1, "Carl live");
		upload(2, "Dan clip", "2", "4");
		Activity main = signIn("erin");
		Activity home = tab(main, LayHome.class);
		// One live and one public upload give 2 in each of the three video grids; the users grid
		// lists the three users the tests use as ids 1 to 3.
		assertEquals(2, grid(home, R.id.gridview_channel).getCount());
		assertEquals(2, grid(home, R.id.gridview_exhibition).getCount());
		assertEquals(2, grid(home, R.id.gridview_dianbo).getCount());
		assertEquals(3, grid(home, R.id.gridview_friends).getCount());
		View user = grid(home, R.id.gridview_friends).getChildAt(0);
		// The first user cell must fit within the grid's height rather than be clipped.
		assertTrue(user.getBottom() <= grid(home, R.id.gridview_friends).getHeight());
		// An upload made after the tab loaded shows only once the Home button is pressed again,
		// which reloads the grids: 2 becomes 3.
		upload(3, "Erin clip", "3", "4");
		main.findViewById(R.id.Layout_home).performClick();
		AppRunner.idle();
		assertEquals(3, grid(home, R.id.gridview_dianbo).getCount());
		// The first exhibition cell is the newest upload, which TvPlayerActivity plays.
		Activity player = tap(grid(home, R.id.gridview_exhibition), 0);
		assertEquals(TvPlayerActivity.class, player.getClass());
		assertTrue(shows(player, "Erin clip"));
		home.findViewById(R.id.more_exhibition).performClick();
		AppRunner.idle();
		Activity more = AppRunner.next();
		assertEquals(MoreRecommen.class, more.getClass());
		AdapterView<?> list = rows(more, R.id.more_content_list);
		assertEquals("the replays, not the live on air", 2, list.getCount());
		assertTrue(shows(tap(list, 0), "Erin clip"));
	}

	@Test
	public void searchUsersFromHomeOpensTheirSpaceAndCloseHidesTheResults() throws Exception {
		AppRunner.server();
		Activity home = tab(signIn("dan"), LayHome.class);
		((EditText) home.findViewById(R.id.search_param)).setText("erin");
		AppRunner.press(home, home.getString(R.string.label_search));
		assertTrue(shows(home, "13900000003"));
		assertFalse(shows(home, "Carl"));
		Activity space = tapRow(home, "Erin");
		assertEquals(CompanyActivity.class, space.getClass());
		assertEquals("Erin", ((TextView) space.findViewById(R.id.friend_name)).getText().toString());
		// Close hides the results, and the all-users label shows again.
		AppRunner.press(home, home.getString(R.string.lay_close));
		assertFalse(shows(home, "13900000003"));
		assertTrue(shows(home, home.getString(R.string.lay_all_users)));
	}

	@Test
	public void searchFindsPublicVideosByNameAndInMyTabMyOwn() throws Exception {
		AppRunner.server();
		// Of the two "beach" titles only user 2's is public, so a guest search finds one; user 1's
		// share-way-1 upload is found only from that user's own Mine tab.
		upload(2, "Dan beach", "1", "4");
		upload(1, "Carl beach", "1", "1");
		upload(1, "Carl city", "1", "4");
		upload(1, "Carl 海滩", "1", "4");
		Activity guest = launch();
		assertEquals(1, search(guest, "beach").getCount());
		assertEquals(LiveTvPlayerActivity.class, tapRow(guest, "Dan beach").getClass());
		Activity mine = tab(signIn("carl"), LayMine.class);
		// The Mine tab searches only the signed-in user's uploads, including private ones; titles
		// in other scripts match as well.
		assertEquals(1, search(mine, "海滩").getCount());
		AdapterView<?> found = search(mine, "beach");
		assertEquals(1, found.getCount());
		assertTrue(shows(tap(found, 0), "Carl beach"));
	}

	@Test
	public void aUsersSpaceShowsTheCountsAndTabsAndItsItemsOpenThePlayers() throws Exception {
		AppRunner.server();
		startLive(1, "Carl live");
		upload(1, "Carl clip", "2", "4");
		// Marks all of user 1's videos as shown in that user's space, before the counts below are
		// read.
		openInSpace(1);
		// Cell 0 of the users grid is user 1; spaceList relies on the same order.
		Activity space = tap(grid(tab(signIn("dan"), LayHome.class), R.id.gridview_friends), 0);
		assertEquals(CompanyActivity.class, space.getClass());
		// One live, one clip, nothing in exhibition.
		assertEquals("1", text(space, R.id.liveResourceCount));
		assertEquals("1", text(space, R.id.DianBoResourceCount));
		assertEquals("0", text(space, R.id.exhibitionResourceCount));
		// A live opened from a user's space plays in TvPlayerActivity, while the same kind opened
		// from the home channel grid uses LiveTvPlayerActivity.
		Activity live = tap(rows(space, R.id._realtime_Open), 0);
		assertEquals(TvPlayerActivity.class, live.getClass());
		assertTrue(shows(live, "Carl live"));
		space.findViewById(R.id.text_DianBo).performClick();
		Activity clip = tap(rows(space, R.id._dianbo_Open), 0);
		assertEquals(LiveTvPlayerActivity.class, clip.getClass());
		assertTrue(shows(clip, "Carl clip"));
	}

	@Test
	public void thePlayersShowTheVideoPlayItsPathAndCountThePlay() throws Exception {
		AppRunner.server();
		startLive(3, "Erin live");
		upload(3, "Erin dance", "3", "4");
		// The comment is added straight through the API, so it must come back from the server when
		// the player loads.
		AddLiveCommentApi.addLiveComment("1", video(3, "Erin dance").getString("id"), "Great moves");
		Activity main = signIn("dan");
		Activity home = tab(main, LayHome.class);
		Activity live = tap(grid(home, R.id.gridview_channel), 1);
		assertEquals(LiveTvPlayerActivity.class, live.getClass());
		assertTrue(AppRunner.texts(live).containsAll(Arrays.asList("Erin live", "Erin")));
		// The published time is shown as yyyy-MM-dd HH:mm:ss.
		assertTrue(text(live, R.id.Channel_Published).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(video(3, "Erin live").getString("liveUrl"), screenVideo(live).getVideoURI().toString());
		Activity clip = tap(grid(home, R.id.gridview_exhibition), 0);
		assertEquals(TvPlayerActivity.class, clip.getClass());
		assertTrue(AppRunner.texts(clip).containsAll(Arrays.asList("Erin dance", "Erin", "Great moves", "1 comments")));
		// The play is not counted on the screen that opened it; after Home reloads the grid, the
		// next open shows 1.
		assertEquals("0", text(clip, R.id.seen_sum));
		assertEquals(video(3, "Erin dance").getString("videoUrl"), screenVideo(clip).getVideoURI().toString());
		main.findViewById(R.id.Layout_home).performClick();
		AppRunner.idle();
		assertEquals("1", text(tap(grid(home, R.id.gridview_exhibition), 0), R.id.seen_sum));
	}

	@Test
	public void aVideoWithAPasswordPlaysOnlyAfterTheRightOne() throws Exception {
		StubServer server = AppRunner.server();
		// The server keeps the password against the upload's numeric id.
		server.setPlayPassword(Integer.parseInt(uploaded(3, "Erin secret")), "7788");
		openInSpace(3);
		Activity player = tap(spaceList(signIn("dan"), 3, R.id.text_DianBo, R.id._dianbo_Open), 0);
		// A null URI means nothing is playing until the password is answered.
		assertNull(screenVideo(player).getVideoURI());
		answerPassword("7788", AlertDialog.BUTTON_POSITIVE);
		assertEquals(video(3, "Erin secret").getString("videoUrl"), screenVideo(player).getVideoURI().toString());
		assertFalse(player.isFinishing());
	}

	@Test
	public void aLikeCountsOnceAndASecondIsRefused() throws Exception {
		AppRunner.server();
		upload(3, "Erin dance", "3", "4");
		Activity main = signIn("dan");
		Activity home = tab(main, LayHome.class);
		Activity player = tap(grid(home, R.id.gridview_exhibition), 0);
		// The first like raises the count to 1 on screen.
		like(player);
		assertEquals("1", text(player, R.id.praise_sum));
		like(player);
		// The second like is refused with Like_you_have_had; the count stays 1 both on screen and
		// in the server's praiseCount.
		assertEquals(player.getString(R.string.Like_you_have_had), ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(player, R.id.praise_sum));
		assertEquals("1", video(3, "Erin dance").getString("praiseCount"));
	}

	@Test
	public void aCommentAndAReplyShowAndComeBackFromTheServer() throws Exception {
		AppRunner.server();
		String id = uploaded(3, "Erin dance");
		AddLiveCommentApi.addLiveComment("1", id, "Great moves");
		Activity home = tab(signIn("dan"), LayHome.class);
		Activity player = tap(grid(home, R.id.gridview_exhibition), 0);
		// The new comment shows at once, before any reload.
		say(player, player.findViewById(R.id.i_have_something_to_say), "Nice dance");
		assertTrue(shows(player, "Nice dance"));
		// Reopening the player reloads the comments from the server, so both the API comment and
		// the typed one must be there.
		player = tap(grid(home, R.id.gridview_exhibition), 0);
		assertTrue(AppRunner.texts(player).containsAll(Arrays.asList("Great moves", "Nice dance")));
		say(player, player.findViewById(R.id.reply_click), "Thanks Carl");
		assertTrue(shows(player, "Thanks Carl"));
		List<String> again = AppRunner.texts(tap(grid(home, R.id.gridview_exhibition), 0));
		// After a reply, reopening shows the reply together with the names of both users.
		assertTrue(again.toString(), again.containsAll(Arrays.asList("Great moves", "Dan", "Carl", "Thanks Carl")));
	}

	@Test
	public void shareSendsToEachTargetAndTheOwnersEditsReachTheServer() throws Exception {
		AppRunner.server();
		String id = startLive(1, "Carl live");
		upload(2, "Dan clip", "3", "4");
		// An 8x8 PNG cover is uploaded for the live before the player opens it.
		File cover = File.createTempFile("cover", ".png");
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(cover));
		LiveImageUploader.upLiveImg(cover, id, "1", "");
		Activity main = signIn("carl");
		// Row 0 of the Mine list is the live user 1 just started.
		Activity player = tap(rows(tab(main, LayMine.class), R.id.MineListView), 0);
		// Share grid positions, as the asserts after each call show: 0 WeChat chat, 1 WeChat
		// timeline, 2 QQ, 3 Weibo, 4 mail.
		share(player, 0, "My live", "Come and see");
		SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
		// Edits made in the dialog reach both the share and the server: the title follows a "|" in
		// the WeChat title, and the description is saved on the live's record.
		assertTrue(wx.message.title.endsWith("|My live"));
		assertEquals("Come and see", wx.message.description);
		assertEquals("Come and see", video(1, "My live").getString("describe"));
		// A null title leaves the dialog unedited, so the later shares carry the title and text
		// saved by the first.
		share(player, 1, null, null);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastRequest).scene);
		share(player, 2, null, null);
		assertTrue(Tencent.lastQqShare.getString("title").endsWith("My live"));
		share(player, 3, null, null);
		assertEquals("Come and see", ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage.textObject.text);
		share(player, 4, null, null);
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		// The mail text carries the live's id as its lid parameter.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("lid=" + id));
		// Sharing an upload to Weibo sends a VideoObject whose thumbnail holds bytes.
		share(tap(grid(tab(main, LayHome.class), R.id.gridview_exhibition), 0), 3, null, null);
		VideoObject upload = (VideoObject) ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage.mediaObject;
		assertTrue(upload.title.endsWith("Dan clip") && upload.thumbData.length > 0);
	}

	@Test
	public void collectDownloadsTheVideoAndItShowsAmongCollectedVideos() throws Exception {
		AppRunner.server();
		upload(3, "Erin dance", "3", "4");
		Activity main = signIn("dan");
		// Sign-in starts OnlineService, but Robolectric only records started services, so the test
		// runs its create and start command by hand.
		Robolectric.buildService(OnlineService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		Activity player = tap(grid(tab(main, LayHome.class), R.id.gridview_exhibition), 0);
		AppRunner.press(player, player.getString(R.string.Collect));
		String url = video(3, "Erin dance").getString("videoUrl");
		// The download is saved under CollectVideo on external storage, named after the last path
		// segment of the URL.
		final File saved = new File(Environment.getExternalStorageDirectory(), "CollectVideo/" + url.substring(url.lastIndexOf('/') + 1));
		// The download runs on another thread, so the test waits for the file; its bytes are what
		// upload wrote.
		waitUntil(() -> saved.isFile());
		assertEquals("clip Erin dance", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		// MoreOperation opens a menu screen, whose Collect entry lists the collected videos by
		// their description.
		tab(main, LayMine.class).findViewById(R.id.MoreOperation).performClick();
		Activity menu = AppRunner.next();
		AppRunner.press(menu, menu.getString(R.string.Collect));
		assertTrue(shows(AppRunner.next(), "Erin dance described"));
	}

	@Test
	public void reportAndTheOtherWebPagesOpenTheirUrls() throws Exception {
		AppRunner.server();
		upload(3, "Erin dance", "3", "4");
		Activity main = signIn("dan");
		Activity player = tap(grid(tab(main, LayHome.class), R.id.gridview_exhibition), 0);
		player.findViewById(R.id.ReportBtn).performClick();
		// The web pages are paths under serverUrl.
		assertEquals(ServerConfig.serverUrl + "app/report.html", page(AppRunner.next()));
		main.findViewById(R.id.Layout_settings).performClick();
		AppRunner.idle();
		Activity settings = tab(main, LaySettings.class);
		AppRunner.press(settings, settings.getString(R.string.label_function_introduce));
		assertEquals(ServerConfig.serverUrl + "app/features.html", page(AppRunner.next()));
		AppRunner.press(settings, settings.getString(R.string.title_about));
		Activity about = AppRunner.next();
		AppRunner.press(about, about.getString(R.string.label_privacy_policy));
		assertEquals(ServerConfig.serverUrl + "app/privacy.html", page(AppRunner.next()));
		AppRunner.press(about, about.getString(R.string.label_terms_of_service));
		assertEquals(ServerConfig.serverUrl + "app/terms.html", page(AppRunner.next()));
	}

	@Test
	public void theControlsShowOnATouchAndPauseAndPlayThePlayer() throws Exception {
		AppRunner.server();
		upload(3, "Erin dance", "3", "4");
		Activity player = tap(grid(tab(signIn("dan"), LayHome.class), R.id.gridview_dianbo), 0);
		Thread.sleep(700); // the player's first stall check has re-opened the stream
		AppRunner.idle();
		VideoView video = screenVideo(player);
		// The controls stay hidden until the video is touched.
		assertFalse(shows(player, player.getString(R.string.lay_pause)));
		long t = SystemClock.uptimeMillis();
		// A down event on the video shows the controls; the pause button then toggles between
		// pause and play.
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AppRunner.press(player, player.getString(R.string.lay_pause));
		assertTrue(video.isPaused());
		AppRunner.press(player, player.getString(R.string.lay_pause));
		assertTrue(video.isPlaying());
	}

	/** A video uploaded as the app uploads one: the file over FTP, then the upLiveVideo record. */
	static void upload(int uid, String title, String group, String shareWay) throws Exception {
		File file = File.createTempFile("clip", ".mp4");
		// The file holds "clip " plus the title; the collect test reads these bytes back from the
		// downloaded copy.
		Files.write(file.toPath(), ("clip " + title).getBytes("UTF-8"));
		VideoUploadInfo video = new VideoUploadInfo();
		video.setUid(uid + "");
		video.setVideoName(group);
		video.setFxRadio(shareWay);
		video.setLpName(title);
		video.setLpDescribe(title + " described");
		video.setIsRec("no");
		video.setVideoPath(file.getPath());
		// the FTP file is named after SystemClock.elapsedRealtime(), which moves with the looper here
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		// uploadViaFtp reports success as a boolean, so a failed upload stops the test here rather
		// than at a later missing video.
		assertTrue(OnlineService.uploadViaFtp(video));
	}

	/** A public upload in group 3; returns its id. */
	static String uploaded(int uid, String title) throws Exception {
		upload(uid, title, "3", "4");
		return video(uid, title).getString("id");
	}

	/** A public live started with the request LiveActivity's live button sends; returns the live's id. */
	static String startLive(int uid, String title) throws Exception {
		HttpPost post = new HttpPost(ServerConfig.baseUrl + "AppLiveAction!startLive.action");
		MultipartEntity entity = new MultipartEntity();
		// The entries alternate name and value. uid is sent under its bare name, every other name
		// gets the prefix "liveVideoInfo." (for i = 2: liveVideoInfo.vgId = 1).
		String[] parts = { "uid", uid + "", "vgId", "1", "lssId", "1", "title", title, "describe", title, "shareWay", "4" };
		for (int i = 0; i < parts.length; i += 2) {
			entity.addPart((i == 0 ? "" : "liveVideoInfo.") + parts[i], new StringBody(parts[i + 1], Charset.forName("UTF-8")));
		}
		post.setEntity(entity);
		// Only the reply's first line is parsed as JSON, and its id is returned.
		InputStreamReader reply = new InputStreamReader(HttpUtils.createHttpClient().execute(post).getEntity().getContent(), "UTF-8");
		return new JSONObject(new BufferedReader(reply).readLine()).getString("id");
	}

	/** Opens all of a user's videos in the user's space, one by one as the app's space list does. */
	static void openInSpace(int uid) throws Exception {
		// Goes through pages from 1 until the server returns an empty list.
		for (int page = 1;; page++) {
			JSONArray list = new JSONObject(MyVideoListRequest.fetchMyVideoList(uid + "", page)).getJSONArray("list");
			if (list.length() == 0) {
				return;
			}
			for (int i = 0; i < list.length(); i++) {
				// The owner's id is passed as both user arguments.
				SetUserSpaceApi.setUserSpace(list.getJSONObject(i).getString("id"), "1", uid + "", uid + "");
			}
		}
	}

	/** The owner's video of this title as the server lists it now (AppMyAction!getMyVideoList). */
	static JSONObject video(int uid, String title) throws Exception {
		for (int page = 1;; page++) {
			JSONArray list = new JSONObject(MyVideoListRequest.fetchMyVideoList(uid + "", page)).getJSONArray("list");
			// An empty page means the title was never found; the assert fails rather than loop
			// forever.
			assertTrue("no video " + title, list.length() > 0);
			for (int i = 0; i < list.length(); i++) {
				// The first video with exactly this title in list order wins, so a duplicate title
				// returns the one listed first.
				if (list.getJSONObject(i).getString("title").equals(title)) {
					return list.getJSONObject(i);
				}
			}
		}
	}

	/** The app as a user opens it, followed to where it settles. */
	static Activity launch() {
		// The launch intent comes from the app's manifest, as a launcher would fetch it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return AppRunner.settle(AppRunner.start(AppRunner.screenOf(launch), launch));
	}

	/** Logs in with the login form; returns the main screen. */
	static Activity signIn(String name) {
		return LiveJobsTest.login(name);
	}

	/** The tab screen of this class among the main screen's pages. */
	static <T extends Activity> T tab(Activity main, Class<T> screen) {
		// Each pager page hosts an activity's window, and the first child of its content view has
		// that tab activity as its context.
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.tabpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View content = ((ViewGroup) pager.getChildAt(i).findViewById(android.R.id.content)).getChildAt(0);
			if (screen.isInstance(content.getContext())) {
				return screen.cast(content.getContext());
			}
		}
		throw new AssertionError("no " + screen.getSimpleName() + " page");
	}

	/** A list of the space of the user with this id, reached from the home tab's users grid. */
	static AdapterView<?> spaceList(Activity main, int uid, int tabId, int listId) {
		// uid - 1 relies on the users grid listing users in id order from 1.
		Activity space = tap(grid(tab(main, LayHome.class), R.id.gridview_friends), uid - 1);
		space.findViewById(tabId).performClick();
		return ((PullToRefreshListView) space.findViewById(listId)).getRefreshableView();
	}

	static AdapterView<?> rows(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	static AdapterView<?> grid(Activity screen, int id) {
		return (AdapterView<?>) screen.findViewById(id);
	}

	static boolean shows(Activity screen, String text) {
		return AppRunner.texts(screen).contains(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the row at this position and returns the screen it opens. */
	static Activity tap(AdapterView<?> list, int position) {
		// getChildAt counts only the laid-out children, hence the offset; position 5 with first
		// visible 3 is child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		AppRunner.idle();
		return AppRunner.next();
	}

	/** Taps the list row that shows this text and returns the screen it opens. */
	static Activity tapRow(Activity screen, String text) {
		// Climbs from the TextView to the row that is a direct child of an AdapterView, whose
		// position is then tapped.
		View view = find(screen.getWindow().getDecorView(),
				v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) view.getParent();
		return tap(list, list.getPositionForView(view));
	}

	static View find(View view, Predicate<View> wanted) {
		// Unlike AppRunner.find, the children of an invisible view are still searched.
		if (view.getVisibility() == View.VISIBLE && wanted.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), wanted);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Searches videos with the title bar's search; returns the result list. */
	static AdapterView<?> search(Activity screen, String key) {
		// Opens the search bar only when it is hidden.
		if (screen.findViewById(R.id.searchLayout).getVisibility() != View.VISIBLE) {
			screen.findViewById(R.id.ShowSearchLayBtn).performClick();
		}
		((EditText) screen.findViewById(R.id.search_param)).setText(key);
		screen.findViewById(R.id.search_btn).performClick();
		AppRunner.idle();
		return rows(screen, R.id.SearchResult);
	}

	static VideoView screenVideo(Activity player) {
		return (VideoView) find(player.getWindow().getDecorView(), v -> v instanceof VideoView);
	}

	/** Taps the star beside the like count. */
	static void like(Activity player) {
		((ViewGroup) player.findViewById(R.id.praise_sum).getParent()).getChildAt(0).performClick();
		AppRunner.idle();
	}

	/** Presses the button that opens the input (say something, or a reply), writes and sends. */
	static void say(Activity player, View button, String words) {
		button.performClick();
		AppRunner.idle();
		((EditText) player.findViewById(R.id.i_want_say)).setText(words);
		AppRunner.press(player, player.getString(R.string.send));
	}

	/** Types into the playback-password dialog and presses one of its buttons. */
	static void answerPassword(String password, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.new_file_name)).setText(password);
		dialog.getButton(button).performClick();
		AppRunner.idle();
	}

	/** Opens the share dialog, edits its title and text where given, and taps the target at this position. */
	static void share(Activity player, int target, String title, String text) {
		player.findViewById(R.id.share_other_btn).performClick();
		AppRunner.idle();
		// The share dialog is taken as the last dialog shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (title != null) {
			((EditText) dialog.findViewById(R.id.ContentTitle)).setText(title);
			((EditText) dialog.findViewById(R.id.ContentDescribe)).setText(text);
		}
		AdapterView<?> grid = (AdapterView<?>) dialog.findViewById(R.id.share_ui_grid);
		// The position doubles as the item id.
		grid.performItemClick(grid.getChildAt(target), target, target);
		AppRunner.idle();
	}

	static String page(Activity web) {
		return shadowOf((WebView) web.findViewById(R.id.webview_lay)).getLastLoadedUrl();
	}

	/** Runs the app until this holds (work on the app's own threads), at most 10 s. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// Fails with "timed out" after 10 s; each round sleeps, then idles, so that both the
			// app's threads and the main looper make progress.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			AppRunner.idle();
		}
	}

	/** A finger's drag on the list past its end (up) or its top (down). */
	static void pull(Activity screen, int id, boolean down) throws Exception {
		PullToRefreshListView view = (PullToRefreshListView) screen.findViewById(id);
		AdapterView<?> rows = view.getRefreshableView();
		// Selecting the first or last row and laying out at once puts that end of the list on
		// screen before the drag.
		rows.setSelection(down ? 0 : rows.getCount() - 1);
		// lay the list out at once rather than wait for a frame
		rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
		rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
		if (!down) {
			// Up to 20 scrolls of one list height, until the last row's bottom fits; a 1000 px
			// list whose last row ends at 2500 needs two.
			for (int i = 0; i < 20 && rows.getChildCount() > 0 && rows.getChildAt(rows.getChildCount() - 1).getBottom() > rows.getHeight(); i++) {
				((android.widget.ListView) rows).scrollListBy(rows.getHeight());
				AppRunner.idle();
			}
		}
		// The drag starts mid-view and moves 200 px: for a 600 px view, a pull down goes from 300
		// through 400 to 500.
		float y = view.getHeight() / 2f, to = down ? y + 200 : y - 200;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] at = { y, (y + to) / 2, to, to };
		for (int i = 0; i < actions.length; i++) {
			// Down, two moves, then up, with event times 10 ms apart.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 10, at[i], 0));
		}
		AppRunner.idle();
		Thread.sleep(600); // NewsFragment shows a page from a thread of its own after 500 ms
		AppRunner.idle();
	}
}
