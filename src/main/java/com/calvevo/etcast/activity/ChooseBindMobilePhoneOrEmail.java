/*
 * Lets the user choose what to bind and opens BindMobilePhoneOrEmail with bindType "2" for email
 * or "1" for phone, which that screen uses to pick its inputs and endpoints.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calvevo.etcast.R;

public class ChooseBindMobilePhoneOrEmail extends Activity {


	private Context context;


	public void BindEmail(View view){
		Intent intent = new Intent();
		intent.setClass(context, BindMobilePhoneOrEmail.class);
		intent.putExtra("bindType", "2");
		startActivity(intent);
	}
	public void BindMobilePhone(View view){
		Intent intent = new Intent();
		intent.setClass(context, BindMobilePhoneOrEmail.class);
		intent.putExtra("bindType", "1");
		startActivity(intent);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_bind_mobile_or_email);
		// The click handlers build their intents from this context, so they work only after
		// onCreate has run.
		context = this;
	}

}
