/*
 * Starts the app as the home-screen launcher does, with nobody signed in, and checks that it lands
 * on the guest home, OpenHome, listing a video group.
 */
package com.calvevo.etcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calvevo.etcast.activity.OpenHome;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherWithNobodySignedInShowsTheGuestHomeWithTheVideoGroups() {
		AppRunner.server();
		// The launch intent comes from the package manager, so whatever activity the manifest
		// marks as launcher is started; settle then follows it to the screen it ends on.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = AppRunner.settle(AppRunner.start(AppRunner.screenOf(launch), launch));
		assertEquals(OpenHome.class, screen.getClass());
		List<String> texts = AppRunner.texts(screen);
		assertTrue(texts.toString(), texts.contains("Street"));
	}
}
