/*
 * Shows the live_setting layout with no title bar; all loading, saving and closing happen in the
 * views that layout contains.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.calvevo.etcast.R;

/**
 * Live or function settings, as ServerConfig.settingType says. The LiveServerParamSet in
 * live_setting loads and saves them, and its save button, with no SaveListener set, finishes this
 * screen.
 */
public class SetingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout's views find their own settings type, so no extra is read here.
		setContentView(R.layout.live_setting);
	}
}
