/*
 * Robolectric tests for the friend-request rules, driven through the app's screens against the
 * stub server. Each test calls AppRunner.server() first and logs a user in through
 * FriendsJobsTest. It then opens screens with AppRunner.start or takes the next started one with
 * AppRunner.next, and checks the latest toast, dialog state and on-screen texts. The static
 * helpers build the PeopleInfo extra, play a finger drag on a pull-to-refresh list and read its
 * private refreshing flag, and send a friend request that must fail. Tests share only the stub
 * server and the app's static state; the second test swaps ServerConfig.baseUrl and restores it.
 */
package com.calvevo.etcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.calvevo.etcast.activity.CompanyActivity;
import com.calvevo.etcast.activity.FriendInfo;
import com.calvevo.etcast.activity.FriendsManage;
import com.calvevo.etcast.activity.FriendsVideoList;
import com.calvevo.etcast.activity.SearchAddFriend;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.api.StartLiveApi;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.PeopleInfo;
import com.calvevo.etcast.stub.server.StubServer;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules the friends jobs rest on: request states and refusals. */
@RunWith(RobolectricTestRunner.class)
public class FriendsRulesTest {

	@Test
	public void requestStatesAndRefusals() throws Exception {
		// Started before login, because login and every screen below read from this server.
		AppRunner.server();
		SelectCompany main = FriendsJobsTest.logIn("dan", "123456");
		SearchAddFriend search = AppRunner.start(SearchAddFriend.class);
		// Searching with the field untouched must give the enter-criteria prompt instead of a
		// search.
		AppRunner.press(search, search.getString(R.string.label_search));
		assertEquals(search.getString(R.string.Please_enter_your_search_criteria), ShadowToast.getTextOfLatestToast());
		FriendsJobsTest.type(search, R.id.address_search_content, "nobody");
		AppRunner.press(search, search.getString(R.string.label_search));
		assertEquals(search.getString(R.string.Not_Search_the_data), ShadowToast.getTextOfLatestToast());
		// Leaves one request pending toward the account whose page has id 1; refused() opens that
		// same page, so the second request meets the pending one.
		FriendsJobsTest.ask("carl", "from Dan");
		// a second request while one waits is refused and the message page stays
		refused(FriendsJobsTest.page(1, "Carl"));
		// Logging out lets the second half run as the account that received that request.
		FriendsJobsTest.logOut(main);

		// Signed in as the recipient, who sends a request of its own, so the list holds one
		// request in each direction.
		FriendsJobsTest.logIn("carl", "123456");
		FriendsJobsTest.ask("erin", "hi Erin");
		// requests to me come first and can be accepted; mine wait
		SearchAddFriend requests = AppRunner.start(SearchAddFriend.class);
		// Texts 3 to 8 are two rows of three (name, message, status): the incoming request with
		// its Accept control, then the outgoing one still waiting.
		assertEquals(Arrays.asList("Dan", "from Dan", "Accept", "Erin", "hi Erin", "Awaiting verification"),
				AppRunner.texts(requests).subList(3, 9));
		// the row that showed Dan's request, bound again for mine as the list recycles it, accepts nobody
		ListView rows = (ListView) requests.findViewById(R.id.Searched_list);
		// getView(1, child 0) rebinds the view that shows position 0 so that it holds position 1.
		// The click then lands on a row that now carries the outgoing request, so nothing may be
		// accepted.
		rows.getAdapter().getView(1, rows.getChildAt(0), rows).findViewById(R.id.pass_or_notPass).performClick();
		AppRunner.idle();
		// Reopened so the check reads fresh server state rather than the rebound row; the incoming
		// request must still offer Accept.
		requests = AppRunner.start(SearchAddFriend.class);
		assertEquals(Arrays.asList("Dan", "from Dan", "Accept"), AppRunner.texts(requests).subList(3, 6));
		// The real accept. Afterwards a search for the new friend finds no data, and a request
		// from the page of account id 2 is refused.
		AppRunner.press(requests, "Accept");
		FriendsJobsTest.type(requests, R.id.address_search_content, "dan");
		AppRunner.press(requests, requests.getString(R.string.label_search));
		assertEquals(requests.getString(R.string.Not_Search_the_data), ShadowToast.getTextOfLatestToast());
		refused(FriendsJobsTest.page(2, "Dan"));

		// the badge counts requests to me only; a page left open after the friend is removed fails politely
		FriendsManage friends = AppRunner.start(FriendsManage.class);
		// An exact list, so any count text on the requests entry would fail it: the incoming
		// request is gone, and the waiting outgoing one must not be counted.
		assertEquals(Arrays.asList("Back", "Friends", "Add friend", "Dan"), AppRunner.texts(friends));
		ListView list = (ListView) friends.findViewById(R.id.friends_list);
		FriendsJobsTest.click(list, 0);
		// Both info pages come from the same row before either acts, so the second holds data that
		// the first page's delete makes stale.
		Activity first = AppRunner.next();
		FriendsJobsTest.click(list, 0);
		Activity stale = AppRunner.next();
		AppRunner.press(first, first.getString(R.string.label_delete_friend));
		AppRunner.press(stale, stale.getString(R.string.label_delete_friend));
		// The stale delete must report failure with a toast and keep its page open instead of
		// finishing.
		assertEquals(stale.getString(R.string.Delete_Friend_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(stale.isFinishing());
		// The stale page's remark editor also fails to save, shows the resubmit toast and stays
		// open.
		AppRunner.press(stale, stale.getString(R.string.label_modify_remarks));
		Activity remark = AppRunner.next();
		AppRunner.press(remark, remark.getString(R.string.save));
		assertEquals(remark.getString(R.string.Modification_fails_resubmit), ShadowToast.getTextOfLatestToast());
		assertFalse(remark.isFinishing());

		// a search the server cannot answer ends its progress and says so
		StubServer.stop();
		FriendsJobsTest.type(requests, R.id.address_search_content, "erin");
		AppRunner.press(requests, requests.getString(R.string.label_search));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(requests.getString(R.string.Data_access_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedLoadsCloseTheLoadingDialogAndEndThePull() throws Exception {
		AppRunner.server();
		FriendsJobsTest.logIn("carl", "123456");
		// a friend the server no longer knows: the count reply says false
		AppRunner.start(FriendInfo.class, new Intent(RuntimeEnvironment.getApplication(), FriendInfo.class)
				.putExtra("peopleInfo", person(99, "Gone")));
		// The loading dialog must be closed even though the server's reply for the unknown id 99
		// is negative.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Saved first so the finally block can put it back for the tests that run after this one.
		String base = ServerConfig.baseUrl;
		// Same host on another port, so every load in the try block fails.
		ServerConfig.baseUrl = "http://" + ServerConfig.serverHost + ":9/newetcast/";
		try {
			AppRunner.start(FriendsManage.class);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			CompanyActivity page = AppRunner.start(CompanyActivity.class, FriendsJobsTest.page(1, "Carl"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// A pull down on the company page must end its refreshing state once the failed load
			// returns.
			assertFalse(pulled((PullToRefreshListView) page.findViewById(R.id._realtime_Open), true));
			FriendsVideoList videos = AppRunner.start(FriendsVideoList.class, videosOf(1, "Carl"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// The video list is pulled upward, the load-more direction, and must end its pull the
			// same way.
			assertFalse(pulled((PullToRefreshListView) videos.findViewById(R.id.FriendVideoListView), false));
		} finally {
			ServerConfig.baseUrl = base;
		}
	}

	@Test
	public void aTapOnAFriendsVideoWhileTheListRefreshesOpensNothing() throws Exception {
		AppRunner.server();
		FriendsJobsTest.logIn("carl", "123456");
		// Starts one live for the signed-in user, id 1, so the friend video list for id 1 has
		// exactly one row.
		StartLiveApi.startLive(UserInfoUtil.getUserId(), "1", "1", "Morning", "", "4");
		FriendsVideoList videos = AppRunner.start(FriendsVideoList.class, videosOf(1, "Carl"));
		PullToRefreshListView view = (PullToRefreshListView) videos.findViewById(R.id.FriendVideoListView);
		ListView rows = view.getRefreshableView();
		assertEquals(1, rows.getAdapter().getCount());
		// the refresh's request waits, as on a slow network, while the user taps the row still shown
		synchronized (videos) {
			drag(view, true);
			long end = System.currentTimeMillis() + 5000;
			// Polls every 20 ms for up to 5 s until the private videos field is an empty list.
			// ArrayList.equals matches any empty List, while a null field keeps the loop waiting.
			while (!new ArrayList<Object>().equals(ReflectionHelpers.getField(videos, "videos"))) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
			// A tap on the row still on screen, while its backing list is empty, must start no
			// activity.
			rows.performItemClick(rows.getChildAt(0), 0, 0);
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
		// Releasing the monitor and idling lets the refresh finish; the list must come back with
		// its single row.
		AppRunner.idle();
		assertEquals(1, rows.getAdapter().getCount());
	}

	/**
	 * Only the id, nickname and head image URL are set; FriendInfo and FriendsVideoList take this
	 * object as their peopleInfo extra.
	 */
	static PeopleInfo person(int id, String nick) {
		PeopleInfo p = new PeopleInfo();
		p.setId(id);
		p.setNickName(nick);
		p.setHeadImgUrl("");
		return p;
	}

	static Intent videosOf(int id, String nick) {
		return new Intent(RuntimeEnvironment.getApplication(), FriendsVideoList.class).putExtra("peopleInfo", person(id, nick));
	}

	/** Whether the list still shows its pull as running after a drag down (refresh) or up (load more). */
	static boolean pulled(PullToRefreshListView view, boolean down) {
		// Idling lets the failed request's callback run before the view's private refreshing field
		// is read; true means the pull never ended.
		drag(view, down);
		AppRunner.idle();
		return ReflectionHelpers.<Boolean>getField(view, "refreshing");
	}

	/** A finger's 300-pixel drag over the list, enough to refresh or load more; the list is empty or shows its top. */
	static void drag(PullToRefreshListView view, boolean down) {
		// Starts at y 400 and ends at 700 for a pull down or at 100 for a pull up; x stays at 10.
		float from = 400, to = from + (down ? 300 : -300);
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Event times run from 0 to 3 ms. Only the first event is at the start point; both
			// moves and the lift are at the end point.
			MotionEvent e = MotionEvent.obtain(0, i, actions[i], 10, i == 0 ? from : to, 0);
			view.dispatchTouchEvent(e);
			// Each event goes back to MotionEvent's pool once dispatched, since obtain made a new
			// one for each step.
			e.recycle();
		}
	}

	/** From this user's page, add_newFriend's request is refused: operation_failed, and the page stays. */
	private static void refused(android.content.Intent userPage) {
		// The page's add button opens the send screen, which is taken as the next started
		// activity. After sending, the failure toast must be the latest toast and the send screen
		// must not have finished.
		CompanyActivity page = AppRunner.start(CompanyActivity.class, userPage);
		page.findViewById(R.id.img_addNewFriend).performClick();
		Activity send = AppRunner.next();
		AppRunner.press(send, send.getString(R.string.Add_friend_send));
		assertEquals(send.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
	}
}
