/*
 * Robolectric tests that hold the paging, playback password, like and comment rules of the
 * browsing and watching screens, each against a server started by AppRunner.server(). Each test
 * first builds server state through helpers statically imported from BrowsingJobsTest (upload,
 * uploaded, startLive, openInSpace), then drives screens with signIn, tab, tap, pull and search.
 * It then checks row counts, view visibility, the latest toast or the player's video URI.
 * StubServer.stop() followed by AppRunner.server() makes requests fail and later succeed within
 * one test.
 */
package com.calvevo.etcast;

import static com.calvevo.etcast.BrowsingJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.calvevo.etcast.activity.LiveTvPlayerActivity;
import com.calvevo.etcast.activity.TvPlayerActivity;
import com.calvevo.etcast.api.*;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.layout.LayHome;
import com.calvevo.etcast.layout.LayMine;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.stub.server.StubServer;
import com.calvevo.etcast.util2.FileCacheUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules the browsing and watching jobs rest on: paging, the playback password, likes, comments and replies. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingRulesTest {

	/**
	 * pull(..., false) appends the next page and pull(..., true) returns a list to its first page,
	 * which is what the row counts below check.
	 */
	@Test
	public void theListsFetchTheNextPageOnAPullPastTheirEndAndItsRowsOpen() throws Exception {
		AppRunner.server();
		// Eleven clips with ten rows per page: the first page holds ten and a pull up adds the
		// eleventh.
		for (int i = 1; i <= 11; i++) {
			upload(1, "Clip " + i, "1", "4");
		}
		openInSpace(1);
		Activity guest = launch();
		AdapterView<?> found = search(guest, "Clip");
		assertEquals(10, found.getCount());
		pull(guest, R.id.SearchResult, false);
		assertEquals(11, found.getCount());
		assertEquals(10, rows(guest, R.id.mListView).getCount());
		AppRunner.later(); // the feed reads its cache for 3 s after a fetch, and the cache only for page 1
		pull(guest, R.id.mListView, false);
		// Rows come newest first, so page one holds Clip 11 down to Clip 2 and row index 10, the
		// eleventh row, is Clip 1.
		assertTrue(shows(tap(rows(guest, R.id.mListView), 10), "Clip 1"));
		pull(guest, R.id.mListView, false); // a third page, empty
		pull(guest, R.id.mListView, true); // at once, while the feed reads its cache
		// The refresh drops the appended pages, leaving ten rows even though the feed had loaded
		// eleven.
		assertEquals(10, rows(guest, R.id.mListView).getCount());

		Activity home = tab(signIn("dan"), LayHome.class);
		home.findViewById(R.id.more_exhibition).performClick();
		AppRunner.idle();
		Activity more = AppRunner.next();
		pull(more, R.id.more_content_list, false);
		assertEquals(11, rows(more, R.id.more_content_list).getCount());
		assertTrue(shows(tap(rows(more, R.id.more_content_list), 10), "Clip 1"));
		pull(more, R.id.more_content_list, true);
		assertEquals(10, rows(more, R.id.more_content_list).getCount());

		// The first friend's space opens from the home grid, and text_DianBo switches it to its
		// on-demand list before that list is paged.
		Activity space = tap(grid(home, R.id.gridview_friends), 0);
		space.findViewById(R.id.text_DianBo).performClick();
		assertEquals(10, rows(space, R.id._dianbo_Open).getCount());
		pull(space, R.id._dianbo_Open, false);
		assertTrue(shows(tap(rows(space, R.id._dianbo_Open), 10), "Clip 1"));

		// With the server stopped, the refresh has to fail and still end, so no ProgressBar stays
		// inside the list.
		StubServer.stop();
		AppRunner.later();
		pull(guest, R.id.mListView, true);
		assertNull(find(guest.findViewById(R.id.mListView), v -> v instanceof ProgressBar));
	}

	/**
	 * The group list is written to the home tab cache first, so only the page requests meet the
	 * blocked server.
	 */
	@Test
	public void aFirstPageSlowerThanTheHomesHalfSecondWaitStillShows() throws Exception {
		StubServer server = AppRunner.server();
		upload(2, "Dan street", "1", "4");
		LiveJobsTest.openHome();
		AppRunner.later();
		FileCacheUtil.writeSerializable(VideoGroupListApi.getVideoGroupList(), CacheKeys.openHomeTabCache,
				RuntimeEnvironment.getApplication()); // only the pages are fetched again
		// A thread holds the monitor of the server's backend field for three seconds, so requests
		// stall until it releases it.
		Object backend = ReflectionHelpers.getField(server, "backend");
		Thread busy = new Thread(() -> {
			synchronized (backend) { // the stand-in answers nothing meanwhile
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
			}
		});
		busy.start();
		// The home opens only once the thread is asleep inside the lock, so its first page is sure
		// to arrive late; waitUntil then polls until the clip is shown.
		while (busy.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(10);
		}
		Activity home = LiveJobsTest.openHome();
		waitUntil(() -> shows(home, "Dan street"));
	}

	/**
	 * The refresh made while the server is stopped must end; otherwise the second pull, made after
	 * the server returns, would not fetch again and "Clip again" would not be shown.
	 */
	@Test
	public void aFailedRefreshOfTheMoreListEndsSoTheNextPullRefreshesIt() throws Exception {
		AppRunner.server();
		upload(3, "Clip", "3", "4");
		openInSpace(3);
		Activity home = tab(signIn("dan"), LayHome.class);
		home.findViewById(R.id.more_exhibition).performClick();
		AppRunner.idle();
		Activity more = AppRunner.next();
		StubServer.stop();
		pull(more, R.id.more_content_list, true);
		AppRunner.server();
		upload(3, "Clip again", "3", "4");
		openInSpace(3);
		pull(more, R.id.more_content_list, true);
		assertTrue(shows(more, "Clip again"));
	}

	/**
	 * The search runs with the server stopped: it shows no rows and toasts Data_access_failed.
	 */
	@Test
	public void aSearchTheServerFailsToAnswerSaysSoAndAMoreListThatFailedToLoadAppendsNothingOnAPullUp() throws Exception {
		AppRunner.server();
		Activity main = signIn("dan"), home = tab(main, LayHome.class);
		StubServer.stop();
		assertEquals(0, search(tab(main, LayMine.class), "Clip").getCount());
		assertEquals(home.getString(R.string.Data_access_failed), ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.more_exhibition).performClick();
		AppRunner.idle();
		Activity more = AppRunner.next();
		AppRunner.server();
		for (int i = 1; i <= 11; i++) {
			upload(3, "Clip " + i, "3", "4");
		}
		openInSpace(3);
		// The more list never loaded its first page, so the pull up must not append; the refresh
		// then shows ten of the eleven clips.
		pull(more, R.id.more_content_list, false);
		pull(more, R.id.more_content_list, true);
		assertEquals(10, rows(more, R.id.more_content_list).getCount());
	}

	@Test
	public void aTurnedLivePlayerStillReopensAStalledStream() throws Exception {
		AppRunner.server();
		startLive(3, "Erin live");
		upload(3, "Erin dance", "3", "4");
		// Index 1 of the channel grid opens the live player for Erin's stream.
		Activity live = tap(grid(tab(signIn("dan"), LayHome.class), R.id.gridview_channel), 1);
		assertEquals(LiveTvPlayerActivity.class, live.getClass());
		// The landscape qualifier plus a direct onConfigurationChanged call turns the player
		// without recreating it, so the loadingView read next belongs to the same instance.
		RuntimeEnvironment.setQualifiers("+land");
		live.onConfigurationChanged(live.getResources().getConfiguration());
		View loading = ReflectionHelpers.getField(live, "loadingView");
		assertNotNull(loading.getParent());
		// Seven hundred milliseconds of real time let the stall check run before idle() drains the
		// main looper, after which the loading view must be detached.
		Thread.sleep(700); // the stall check finds the stream still and the resume task opens it again
		AppRunner.idle();
		assertNull(loading.getParent());
	}

	/**
	 * With no clips, the on-demand section is GONE; after an upload, clicking the home tab
	 * refreshes it to VISIBLE and its first cell opens the clip.
	 */
	@Test
	public void aHomeSectionEmptyAtFirstShowsWhenTheHomeRefreshes() throws Exception {
		AppRunner.server();
		Activity main = signIn("dan");
		Activity home = tab(main, LayHome.class);
		assertEquals(View.GONE, home.findViewById(R.id.dianbo_lay).getVisibility());
		upload(3, "Erin clip", "3", "4");
		main.findViewById(R.id.Layout_home).performClick();
		AppRunner.idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.dianbo_lay).getVisibility());
		assertTrue(shows(tap(grid(home, R.id.gridview_dianbo), 0), "Erin clip"));
	}

	@Test
	public void aClosedHomeNoLongerTakesTheRefreshBroadcast() {
		AppRunner.server();
		ActivityController<LayHome> home = AppRunner.hosted(signIn("dan"), LayHome.class);
		home.destroy();
		// After destroy, the receiver held in updateReceiver must no longer be registered for the
		// LayHome.UpdateView action.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.etcast.activity.LayHome.UpdateView")).contains(home.get().updateReceiver));
	}

	@Test
	public void aWrongEmptyOrCancelledPasswordClosesEitherPlayerUnplayed() throws Exception {
		StubServer server = AppRunner.server();
		// Both the live stream and the clip get the password 7788, so every player opened below
		// asks for it.
		server.setPlayPassword(Integer.parseInt(startLive(3, "Erin live")), "7788");
		server.setPlayPassword(Integer.parseInt(uploaded(3, "Erin secret")), "7788");
		openInSpace(3);
		Activity main = signIn("dan");
		Activity tv = tap(spaceList(main, 3, R.id.text_Realtime, R.id._realtime_Open), 0);
		// A wrong password closes the player before any URI is set and shows the error toast.
		answerPassword("7789", AlertDialog.BUTTON_POSITIVE);
		assertTrue(tv.isFinishing());
		assertNull(screenVideo(tv).getVideoURI());
		assertEquals("口令输入错误！", ShadowToast.getTextOfLatestToast());
		tv = tap(spaceList(main, 3, R.id.text_Realtime, R.id._realtime_Open), 0);
		// Cancelling the dialog closes the player even with the right password typed.
		answerPassword("7788", AlertDialog.BUTTON_NEGATIVE);
		assertTrue(tv.isFinishing());
		Activity live = tap(spaceList(main, 3, R.id.text_DianBo, R.id._dianbo_Open), 0);
		// An empty password closes the on-demand player unplayed.
		answerPassword("", AlertDialog.BUTTON_POSITIVE);
		assertTrue(live.isFinishing());
		assertNull(screenVideo(live).getVideoURI());
		tv = tap(spaceList(main, 3, R.id.text_Realtime, R.id._realtime_Open), 0);
		// Only the right password with the positive button leaves the player open with a URI set.
		answerPassword("7788", AlertDialog.BUTTON_POSITIVE);
		assertFalse(tv.isFinishing());
		assertNotNull(screenVideo(tv).getVideoURI());
	}

	@Test
	public void aLikeIsRefusedOnlyOnTheScreenThatSentItAndFailsForAVideoGone() throws Exception {
		AppRunner.server();
		String id = uploaded(3, "Erin dance");
		Activity main = signIn("dan");
		Activity home = tab(main, LayHome.class);
		// The first like comes from one player screen; the home is then refreshed so the reopened
		// player reads the count of 1 from the server.
		like(tap(grid(home, R.id.gridview_exhibition), 0));
		main.findViewById(R.id.Layout_home).performClick();
		AppRunner.idle();
		Activity again = tap(grid(home, R.id.gridview_exhibition), 0);
		assertEquals("1", text(again, R.id.praise_sum));
		like(again);
		assertEquals("2", text(again, R.id.praise_sum));
		Activity player = tap(grid(home, R.id.gridview_dianbo), 0);
		// Deleting the clip after the player opened makes the next like fail with Request_failed,
		// and the shown count stays at 1.
		DeleteLiveVideoApi.delMyLiveVideo(id);
		like(player);
		assertEquals(player.getString(R.string.Request_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(player, R.id.praise_sum));
	}

	@Test
	public void aCommentOnAVideoThatIsGoneFails() throws Exception {
		AppRunner.server();
		String id = uploaded(3, "Erin dance");
		Activity player = tap(grid(tab(signIn("dan"), LayHome.class), R.id.gridview_exhibition), 0);
		DeleteLiveVideoApi.delMyLiveVideo(id);
		// A comment on the deleted clip gives the Reviews_failure toast and is not added to the
		// list.
		say(player, player.findViewById(R.id.i_have_something_to_say), "Anyone?");
		assertEquals(player.getString(R.string.Reviews_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(shows(player, "Anyone?"));
	}

	@Test
	public void eitherPlayerPlaysEachPartOfItsAddressAndTakesACommentWhenItsCommentsFailedToLoad() throws Exception {
		AppRunner.server();
		String id = uploaded(3, "Erin dance");
		Activity opened = tap(grid(tab(signIn("dan"), LayHome.class), R.id.gridview_exhibition), 0);
		SubChannelInfo clip = (SubChannelInfo) opened.getIntent().getSerializableExtra("subChanelInfo");
		String part = clip.getZbFilePath();
		// The address becomes two comma-separated parts; each player must start on the second,
		// "?part=2" part.
		clip.setZbFilePath(part + "," + part + "?part=2");
		for (Class<? extends Activity> kind : Arrays.asList(TvPlayerActivity.class, LiveTvPlayerActivity.class)) {
			// The server is stopped before each player starts, so its comments fail to load.
			StubServer.stop();
			Activity player = AppRunner.start(kind, new Intent(opened.getIntent()).putExtra("subChanelInfo", clip));
			assertEquals(part + "?part=2", screenVideo(player).getVideoURI().toString());
			AppRunner.server();
			// After the restart, re-uploading Erin dance yields the same id, so a comment on the
			// open player reaches an existing video and must still be shown.
			assertEquals(id, uploaded(3, "Erin dance"));
			say(player, player.findViewById(R.id.i_have_something_to_say), "First!");
			assertTrue(shows(player, "First!"));
		}
	}
}
