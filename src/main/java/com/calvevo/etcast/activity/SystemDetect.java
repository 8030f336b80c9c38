/*
 * A settings screen in two steps. The password panel comes first; when the entered text equals a
 * fixed string, it is swapped for the server panel. A non-empty host typed there replaces
 * ServerConfig.baseUrl, is stored through the application's preference editor, and closes the
 * screen.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.config.ServerConfig;

/**
 * <p>
 *	连接远程服务器IP地址 。
 *<p>
 *
 */
public class SystemDetect extends Activity{
	
	private EditText serverIpInput;//服务器  地址
	private EditText passwordInput;//密码输入框
	private TextView serverSubmit, passwordSubmit;
	private LinearLayout serverLayout, passwordLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_detect);
		
		serverLayout = (LinearLayout) findViewById(R.id.lay_server);
		passwordLayout = (LinearLayout) findViewById(R.id.lay_password);
		
		serverIpInput = (EditText) findViewById(R.id.ServerIP);
		passwordInput = (EditText) findViewById(R.id.PassWord);
		
		serverSubmit = (TextView) findViewById(R.id.server_submit);
		passwordSubmit = (TextView) findViewById(R.id.password_submit);
		
		serverSubmit.setOnClickListener(clickListener);
		passwordSubmit.setOnClickListener(clickListener);
		
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.server_submit:
				String serverIp = serverIpInput.getText().toString();
				if (serverIp.length() > 0) {
					/**
					 * 用户输入新的服务器地址后，将新的服务器地址保存在SharedPreference本地文件中;
					 * */
					ServerConfig.baseUrl = "http://"+serverIp+":8080/etcast/";
					EtcastApplication.editor.putString("", ServerConfig.baseUrl);
					// commit writes synchronously, so the new address is stored before the screen
					// finishes.
					EtcastApplication.editor.commit();
					finish();
				}
				break;
			case R.id.password_submit:
				String password = passwordInput.getText().toString();
				Log.e("----------------", "----------------");
				// A wrong password shows a toast and leaves the server panel hidden.
				if (password.equals("PASSWORD_PLACEHOLDER")) {
					serverLayout.setVisibility(View.VISIBLE);
					passwordLayout.setVisibility(View.GONE);
				}else {
					Toast.makeText(SystemDetect.this, R.string.incorrect_password, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * <p>
	 *	 返回。
	 *<p>
	 *
	 */
	public void system_detect_back(View view) {
		// Closes the screen without saving anything.
		System.gc();
		SystemDetect.this.finish();
	}

}
