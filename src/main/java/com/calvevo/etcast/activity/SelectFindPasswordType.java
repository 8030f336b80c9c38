/*
 * Lets the user choose how to recover a password. It opens FindPassWord with findType "2" for
 * email or "1" for phone, and the back button closes the screen.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calvevo.etcast.R;

public class SelectFindPasswordType extends Activity {


	/**
	 * Assigned in onCreate and used by the click handlers as the Intent's context.
	 */
	private Context context;


	public void FindPasswordByEmail(View view){
		Intent intent = new Intent();
		intent.setClass(context, FindPassWord.class);
		intent.putExtra("findType", "2");
		startActivity(intent);
	}
	public void FindPasswordByPhone(View view){
		Intent intent = new Intent();
		intent.setClass(context, FindPassWord.class);
		intent.putExtra("findType", "1");
		startActivity(intent);
	}

	public void SelectFindPasswordType_back(View view){
		finish();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_find_password_type);
		context = this;
	}

}
