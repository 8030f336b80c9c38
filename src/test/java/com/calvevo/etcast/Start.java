package com.calvevo.etcast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: `mvn test -Dtest=Start`, optionally with -Detcast.account=NAME -Detcast.password=PWD.
 * Starts the backend stand-in, launches the app's launcher screen, lets it settle, prints the screen and its texts and
 * writes its picture to the file -Detcast.picture names (target/start.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppRunner.server();
		String account = System.getProperty("etcast.account", "");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (account.length() > 0) {
			launch.putExtra("GoOpenHome", "not");
		}
		Activity screen = AppRunner.start(AppRunner.screenOf(launch), launch);
		if (account.length() > 0) {
			((EditText) screen.findViewById(R.id.accountnum)).setText(account);
			((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("etcast.password", ""));
			AppRunner.press(screen, screen.getString(R.string.lay_log_in));
		}
		screen = AppRunner.settle(screen);
		File picture = new File(System.getProperty("etcast.picture", "target/start.png"));
		AppRunner.picture(screen, picture);
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Texts: " + AppRunner.texts(screen));
		System.out.println("Picture: " + picture.getAbsolutePath());
	}
}
