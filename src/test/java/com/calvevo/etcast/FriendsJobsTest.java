/*
 * Robolectric tests of the friends screens: sending, accepting and listing friend requests, friend
 * details, removal and remark names, all against AppRunner.server(). Accounts come from the
 * helpers at the end, which act as a user would: register through RegisterActivity, logIn with a
 * phone or the fixed carl and dan accounts, logInWithQq as Amy. A request has to be sent with ask
 * under the sender's login, followed by logOut, before accept runs under the receiver's login. Tab
 * screens are read from SelectCompany's LocalActivityManager, with "C" as the friends tab and "D"
 * as settings.
 */
package com.calvevo.etcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calvevo.etcast.activity.CompanyActivity;
import com.calvevo.etcast.activity.FriendsManage;
import com.calvevo.etcast.activity.FriendsVideoList;
import com.calvevo.etcast.activity.LiveTvPlayerActivity;
import com.calvevo.etcast.activity.Look_Big_head;
import com.calvevo.etcast.activity.RegisterActivity;
import com.calvevo.etcast.activity.SearchAddFriend;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.model.PeopleInfo;
import com.calvevo.etcast.stub.server.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.vov.vitamio.widget.VideoView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The friends jobs (jobs.md 56-62), each from its own screen, with accounts made through the app. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

	/**
	 * The two phone accounts are registered only inside a test, so each test that uses them calls
	 * register first.
	 */
	static final String PHONE = "13811112222";
	static final String PHONE2 = "13811113333";
	/**
	 * Used both when registering and when logging in to the phone accounts.
	 */
	static final String PWD = "pw2468";

	@After
	public void resetHooks() {
		// Clears the QQ identity that logInWithQq sets, so it cannot carry into the next test.
		com.tencent.tauth.Tencent.setIdentity(null, null, null);
	}

	@Test
	public void friendsTabListsFriendsByLetterFiltersAndOpensAFriendsVideos() throws Exception {
		// Carl receives requests from PHONE, from Amy over QQ and from PHONE2, then accepts all
		// three.
		StubServer server = AppRunner.server();
		register(server, PHONE);
		SelectCompany main = logIn(PHONE, PWD);
		ask("carl", "hi");
		logOut(main);
		main = logInWithQq(server);
		ask("carl", "hello");
		// Amy goes live before logging out, so her video list later shows a live entry whose
		// player plays an rtmp address.
		LiveJobsTest.tap(LiveJobsTest.goLive(main), R.id.live_or_stop);
		logOut(main);
		register(server, PHONE2);
		main = logIn(PHONE2, PWD);
		ask("carl", "hey");
		logOut(main);
		main = logIn("carl", "123456");
		accept(3);
		logOut(main);

		main = logIn("carl", "123456");
		main.findViewById(R.id.Layout_friends).performClick();
		Activity friends = tab(main, "C");
		// Friends are grouped by initial: Amy under "A" and the two phone numbers under "#".
		assertEquals(Arrays.asList("Carl", "A", "Amy", "#", PHONE, PHONE2), AppRunner.texts(friends));
		type(friends, R.id.FriendsFilter, "am");
		AppRunner.idle();
		// The filter "am" leaves only Amy's group, and the typed text itself appears among the
		// texts.
		assertEquals(Arrays.asList("Carl", "am", "A", "Amy"), AppRunner.texts(friends));
		click((ListView) friends.findViewById(R.id.FriendsList), 0);
		Activity videos = AppRunner.next();
		assertEquals(FriendsVideoList.class, videos.getClass());
		assertTrue(AppRunner.texts(videos).contains("Amy" + videos.getString(R.string.Live)));
		click(((PullToRefreshListView) videos.findViewById(R.id.FriendVideoListView)).getRefreshableView(), 0);
		Activity player = AppRunner.next();
		assertEquals(LiveTvPlayerActivity.class, player.getClass());
		VideoView video = ReflectionHelpers.getField(player, "videoView");
		assertTrue(String.valueOf(video.getVideoURI()), video.getVideoURI().toString().startsWith("rtmp://"));
	}

	@Test
	public void friendsPageListsFriendsAndCountsWaitingRequests() throws Exception {
		// Carl and then Dan ask PHONE, and PHONE accepts once; the remaining request is what the
		// settings tab counts as "1".
		StubServer server = AppRunner.server();
		register(server, PHONE);
		SelectCompany main = logIn("carl", "123456");
		ask(PHONE, "from Carl");
		logOut(main);
		main = logIn("dan", "123456");
		ask(PHONE, "from Dan");
		logOut(main);
		main = logIn(PHONE, PWD);
		accept(1);
		logOut(main);

		main = logIn(PHONE, PWD);
		Activity settings = tab(main, "D");
		assertTrue(AppRunner.texts(settings).contains("1"));
		AppRunner.press(settings, settings.getString(R.string.title_friends));
		List<String> texts = AppRunner.texts(AppRunner.next());
		// The friends page shows the waiting count and Carl as the one friend, so the accepted
		// request was Carl's.
		assertEquals(Arrays.asList("Back", "Friends", "Add friend", "1", "Carl"), texts);
	}

	@Test
	public void askForFriendshipFromTheSearchAndFromAUserPage() throws Exception {
		StubServer server = AppRunner.server();
		// A guest with no login opens Carl's user page; confirming the add dialog must start
		// LoginActivity with GoOpenHome set to "not".
		CompanyActivity guestView = AppRunner.start(CompanyActivity.class, page(1, "Carl"));
		guestView.findViewById(R.id.img_addNewFriend).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		Intent login = Shadows.shadowOf(guestView).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("not", login.getStringExtra("GoOpenHome"));

		register(server, PHONE);
		logIn(PHONE, PWD);
		ask("carl", "hi Carl");
		SearchAddFriend search = AppRunner.start(SearchAddFriend.class);
		type(search, R.id.address_search_content, "dan");
		AppRunner.press(search, search.getString(R.string.label_search));
		click((ListView) search.findViewById(R.id.Searched_list), 0);
		// The second request goes through Dan's user page, opened from the search results, instead
		// of the add button in the results.
		AppRunner.next().findViewById(R.id.img_addNewFriend).performClick();
		send(AppRunner.next(), "hi Dan");

		// A fresh SearchAddFriend lists both sent requests with their messages as awaiting
		// verification.
		assertEquals(Arrays.asList("Back", "Add friend", "Search", "Carl", "hi Carl", "Awaiting verification", "Dan",
				"hi Dan", "Awaiting verification"), AppRunner.texts(AppRunner.start(SearchAddFriend.class)));
	}

	@Test
	public void acceptARequestAndBothListEachOther() throws Exception {
		StubServer server = AppRunner.server();
		register(server, PHONE);
		SelectCompany main = logIn(PHONE, PWD);
		ask("carl", "hi Carl");
		logOut(main);

		main = logIn("carl", "123456");
		SearchAddFriend requests = AppRunner.start(SearchAddFriend.class);
		// Carl's request list shows the sender's phone, the message and an Accept button; pressing
		// it turns the label to Accepted.
		assertEquals(Arrays.asList("Back", "Add friend", "Search", PHONE, "hi Carl", "Accept"), AppRunner.texts(requests));
		AppRunner.press(requests, "Accept");
		assertTrue(AppRunner.texts(requests).contains("Accepted"));
		assertTrue(AppRunner.texts(AppRunner.start(FriendsManage.class)).contains(PHONE));
		logOut(main);

		logIn(PHONE, PWD);
		assertTrue(AppRunner.texts(AppRunner.start(FriendsManage.class)).contains("Carl"));
	}

	@Test
	public void friendDetailsShowCountsAndAvatarAndRemovingEndsTheFriendshipOnBothSides() throws Exception {
		StubServer server = AppRunner.server();
		// Amy signs in over QQ and asks Carl; Carl accepts, so Carl's first listed friend is Amy.
		SelectCompany main = logInWithQq(server);
		ask("carl", "hello");
		logOut(main);
		main = logIn("carl", "123456");
		accept(1);

		Activity info = firstFriend();
		List<String> texts = AppRunner.texts(info);
		// The first text is skipped; the next ten are the names and then each count before its
		// label, with one friend.
		assertEquals(Arrays.asList("Amy", "Amy", "0", "Live", "0", "Exhibition", "0", "On demand", "1", "Friends"),
				texts.subList(1, 11));
		info.findViewById(R.id.user_icon).performClick();
		Activity big = AppRunner.next();
		assertEquals(Look_Big_head.class, big.getClass());
		// The enlarged avatar shows the picture address given to the QQ identity.
		assertEquals(server.baseUrl() + "tpl/live1.png", big.getIntent().getStringExtra("imgpath"));
		AppRunner.press(info, info.getString(R.string.label_delete_friend));
		assertEquals(info.getString(R.string.Remove_Friend_success), ShadowToast.getTextOfLatestToast());
		// Removal is checked on both sides: Amy is gone from Carl's list, and after Amy logs in
		// again Carl is gone from hers.
		assertFalse(AppRunner.texts(AppRunner.start(FriendsManage.class)).contains("Amy"));
		logOut(main);
		logInWithQq(server);
		assertFalse(AppRunner.texts(AppRunner.start(FriendsManage.class)).contains("Carl"));
	}

	@Test
	public void remarkNameShowsWhereTheFriendIsListed() throws Exception {
		StubServer server = AppRunner.server();
		register(server, PHONE);
		SelectCompany main = logIn(PHONE, PWD);
		ask("carl", "hi");
		logOut(main);
		logIn("carl", "123456");
		accept(1);

		Activity info = firstFriend();
		AppRunner.press(info, info.getString(R.string.label_modify_remarks));
		Activity remark = AppRunner.next();
		type(remark, R.id.remark_name, "Robin");
		AppRunner.press(remark, remark.getString(R.string.save));
		assertEquals(remark.getString(R.string.Modify_remarks_success), ShadowToast.getTextOfLatestToast());
		List<String> texts = AppRunner.texts(AppRunner.start(FriendsManage.class));
		// Once a remark is saved, the list shows Robin in place of the friend's phone number.
		assertTrue(texts.toString(), texts.contains("Robin") && !texts.contains(PHONE));
	}

	// ------------------------------------------------------------------ the app's own paths, as a user takes them

	static Intent page(int id, String nick) {
		// Builds the intent for a user page; the PeopleInfo extra carries only the id, nickname
		// and an empty avatar address.
		PeopleInfo p = new PeopleInfo();
		p.setId(id);
		p.setNickName(nick);
		p.setHeadImgUrl("");
		return new Intent(RuntimeEnvironment.getApplication(), CompanyActivity.class).putExtra("PeoPleInfo", p);
	}

	/** Registers a phone account in RegisterActivity with the SMS code the stand-in sent. */
	static void register(StubServer server, String phone) {
		// Pressing VerCode_Button and idling lets the code request finish before server.lastCode()
		// reads it.
		RegisterActivity screen = AppRunner.start(RegisterActivity.class);
		type(screen, R.id.user_phoneNum, phone);
		screen.findViewById(R.id.VerCode_Button).performClick();
		AppRunner.idle();
		type(screen, R.id.VerCode_Edit, server.lastCode());
		type(screen, R.id.Password_one, PWD);
		type(screen, R.id.Password_two, PWD);
		screen.findViewById(R.id.register_button).performClick();
		AppRunner.idle();
		// The latest toast is the failure message, so a rejected registration says why.
		assertTrue(ShadowToast.getTextOfLatestToast(), screen.isFinishing());
	}

	static SelectCompany logIn(String account, String password) {
		// logIn opens LoginActivity with the same intent as the QQ path; settle returns the screen
		// the login ends on, and the cast fails if that is not SelectCompany.
		LoginActivity screen = AppRunner.start(LoginActivity.class, loginIntent());
		type(screen, R.id.accountnum, account);
		type(screen, R.id.password, password);
		AppRunner.press(screen, screen.getString(R.string.lay_log_in));
		return (SelectCompany) AppRunner.settle(screen);
	}

	/** Signs in with QQ as Amy, whose avatar is a picture the stand-in serves. */
	static SelectCompany logInWithQq(StubServer server) {
		// The identity must be set before the QQ button is clicked, since the login reads it then.
		com.tencent.tauth.Tencent.setIdentity("qq-amy", "Amy", server.baseUrl() + "tpl/live1.png");
		LoginActivity screen = AppRunner.start(LoginActivity.class, loginIntent());
		screen.findViewById(R.id.qq_login).performClick();
		return (SelectCompany) AppRunner.settle(screen);
	}

	private static Intent loginIntent() {
		// GoOpenHome is "not" on every login these tests start, the same extra a guest's add
		// attempt sends.
		return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("GoOpenHome", "not");
	}

	/** Exits through Settings; the next login comes later (the login cache is written empty on exit). */
	static void logOut(SelectCompany main) {
		// Tab "D" is settings, where the exit entry opens a dialog that must be confirmed.
		Activity settings = tab(main, "D");
		AppRunner.press(settings, settings.getString(R.string.label_exit));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		AppRunner.later();
	}

	static Activity tab(SelectCompany main, String id) {
		// Idling first lets the tab host start its tabs; getActivity returns null for a tab not
		// yet started.
		AppRunner.idle();
		return ((LocalActivityManager) ReflectionHelpers.getField(main, "activityManager")).getActivity(id);
	}

	/** From SearchAddFriend: searches the key, presses the first result's add button and sends the message. */
	static void ask(String key, String msg) {
		SearchAddFriend search = AppRunner.start(SearchAddFriend.class);
		type(search, R.id.address_search_content, key);
		AppRunner.press(search, search.getString(R.string.label_search));
		((ListView) search.findViewById(R.id.Searched_list)).getChildAt(0).findViewById(R.id.add_friend).performClick();
		send(AppRunner.next(), msg);
	}

	static void send(Activity sendScreen, String msg) {
		type(sendScreen, R.id.AddFriendMsg, msg);
		// Each send must show Friend_request_sent and close the send screen, else the caller's
		// next step would run on the wrong screen.
		AppRunner.press(sendScreen, sendScreen.getString(R.string.Add_friend_send));
		assertEquals(sendScreen.getString(R.string.Friend_request_sent), ShadowToast.getTextOfLatestToast());
		assertTrue(sendScreen.isFinishing());
	}

	/** Accepts the first `count` waiting requests in SearchAddFriend. */
	static void accept(int count) {
		SearchAddFriend requests = AppRunner.start(SearchAddFriend.class);
		// Each press hits the Validated label once, so count must not exceed the waiting requests.
		for (int i = 0; i < count; i++) {
			AppRunner.press(requests, requests.getString(R.string.Validated));
		}
	}

	/** FriendInfo of the first friend FriendsManage lists. */
	static Activity firstFriend() {
		// Opens FriendsManage and taps its first row, which starts the friend's details screen
		// returned by next().
		click((ListView) AppRunner.start(FriendsManage.class).findViewById(R.id.friends_list), 0);
		return AppRunner.next();
	}

	static void click(ListView list, int position) {
		// getChildAt counts only attached rows, so position matches the adapter only while the
		// list is scrolled to its top.
		list.performItemClick(list.getChildAt(position), position, 0);
		AppRunner.idle();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
