package com.calvevo.etcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;

import com.calvevo.etcast.activity.CompanyActivity;
import com.calvevo.etcast.activity.FriendsManage;
import com.calvevo.etcast.activity.SearchAddFriend;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.stub.server.StubServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the friends jobs rest on: request states and refusals. */
@RunWith(RobolectricTestRunner.class)
public class FriendsRulesTest {

	@Test
	public void requestStatesAndRefusals() throws Exception {
		AppRunner.server();
		SelectCompany main = FriendsJobsTest.logIn("dan", "123456");
		SearchAddFriend search = AppRunner.start(SearchAddFriend.class);
		AppRunner.press(search, search.getString(R.string.label_search));
		assertEquals(search.getString(R.string.Please_enter_your_search_criteria), ShadowToast.getTextOfLatestToast());
		FriendsJobsTest.type(search, R.id.address_search_content, "nobody");
		AppRunner.press(search, search.getString(R.string.label_search));
		assertEquals(search.getString(R.string.Not_Search_the_data), ShadowToast.getTextOfLatestToast());
		FriendsJobsTest.ask("carl", "from Dan");
		// a second request while one waits is refused and the message page stays
		refused(FriendsJobsTest.page(1, "Carl"));
		FriendsJobsTest.logOut(main);

		FriendsJobsTest.logIn("carl", "123456");
		FriendsJobsTest.ask("erin", "hi Erin");
		// requests to me come first and can be accepted; mine wait
		SearchAddFriend requests = AppRunner.start(SearchAddFriend.class);
		assertEquals(Arrays.asList("Dan", "from Dan", "Accept", "Erin", "hi Erin", "Awaiting verification"),
				AppRunner.texts(requests).subList(3, 9));
		// the row that showed Dan's request, bound again for mine as the list recycles it, accepts nobody
		ListView rows = (ListView) requests.findViewById(R.id.Searched_list);
		rows.getAdapter().getView(1, rows.getChildAt(0), rows).findViewById(R.id.pass_or_notPass).performClick();
		AppRunner.idle();
		requests = AppRunner.start(SearchAddFriend.class);
		assertEquals(Arrays.asList("Dan", "from Dan", "Accept"), AppRunner.texts(requests).subList(3, 6));
		AppRunner.press(requests, "Accept");
		FriendsJobsTest.type(requests, R.id.address_search_content, "dan");
		AppRunner.press(requests, requests.getString(R.string.label_search));
		assertEquals(requests.getString(R.string.Not_Search_the_data), ShadowToast.getTextOfLatestToast());
		refused(FriendsJobsTest.page(2, "Dan"));

		// the badge counts requests to me only; a page left open after the friend is removed fails politely
		FriendsManage friends = AppRunner.start(FriendsManage.class);
		assertEquals(Arrays.asList("Back", "Friends", "Add friend", "Dan"), AppRunner.texts(friends));
		ListView list = (ListView) friends.findViewById(R.id.friends_list);
		FriendsJobsTest.click(list, 0);
		Activity first = AppRunner.next();
		FriendsJobsTest.click(list, 0);
		Activity stale = AppRunner.next();
		AppRunner.press(first, first.getString(R.string.label_delete_friend));
		AppRunner.press(stale, stale.getString(R.string.label_delete_friend));
		assertEquals(stale.getString(R.string.Delete_Friend_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(stale.isFinishing());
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

	/** From this user's page, add_newFriend's request is refused: operation_failed, and the page stays. */
	private static void refused(android.content.Intent userPage) {
		CompanyActivity page = AppRunner.start(CompanyActivity.class, userPage);
		page.findViewById(R.id.img_addNewFriend).performClick();
		Activity send = AppRunner.next();
		AppRunner.press(send, send.getString(R.string.Add_friend_send));
		assertEquals(send.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
	}
}
