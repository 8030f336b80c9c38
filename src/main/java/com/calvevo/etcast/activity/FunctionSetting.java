/*
 * Menu screen with no title bar whose handlers, bound by name from the layout, open the live
 * settings, live template and noise prompt screens or close the menu.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calvevo.etcast.R;
import com.calvevo.etcast.config.ServerConfig;

public class FunctionSetting extends Activity {
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.function_setting);

	}

	public void functionSetting_back(View view) {
		System.gc();
		finish();
	}

	public void FunctionSetting_liveSetting(View view) {
		// Records in shared ServerConfig which screen opened the settings before starting it.
		ServerConfig.settingType = "functionSetting";
		intent = new Intent(FunctionSetting.this, SetingActivity.class);
		startActivity(intent);
	}

	public void LiveTemplateSetting(View view) {
		intent = new Intent(FunctionSetting.this, ChooseLiveTemplate.class);
		startActivity(intent);
	}

	public void PromptedNoiseSetting(View view) {
		intent = new Intent(FunctionSetting.this, PromptedNoiseSetting.class);
		startActivity(intent);
	}
}
