/*
 * Binds a single check box to the shared boolean preference "promptedNoise": the box starts from
 * the stored value, and every toggle writes the value straight back.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;

/**
 * Turns the prompt sound on or off; the choice is kept in the preference "promptedNoise".
 */
public class PromptedNoiseSetting extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.prompted_noise_setting);
		CheckBox noiseSwitch = (CheckBox) findViewById(R.id.PromptedNoiseSwitch);
		// When nothing has been stored yet, the prompt sound counts as on.
		noiseSwitch.setChecked(EtcastApplication.prefs.getBoolean("promptedNoise", true));
		noiseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so the value is saved before the screen can close.
				EtcastApplication.editor.putBoolean("promptedNoise", isChecked).commit();
			}
		});
	}

	public void PromptedNoiseSetting_back(View v) {
		finish();
	}
}
