/*
 * Builds an about screen that shows the installed version name and sends user taps either to other
 * screens or to an update check. Each public method that takes a View has the signature of a
 * layout onClick handler. Most of them start another activity, and three open WebViewActivity with
 * a URL made of ServerConfig.serverUrl plus a path from string resources. The update check shows a
 * progress dialog, configures the update agent, registers a listener and then starts the check.
 * The listener closes the dialog whatever status comes back.
 */
package com.calvevo.etcast.activity;

import com.calvevo.etcast.config.ServerConfig;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.etcast.R;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class About_Etcast extends Activity {

	private TextView versionView;
	/**
	 * Set to this activity in onCreate and read by the other methods, so they depend on onCreate
	 * having run first.
	 */
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置不显示标题
		context = this;
		setContentView(R.layout.about_etcast);

		versionView = (TextView) findViewById(R.id.version_num);

		versionView.setText(getVersionText());

	}

	/**
	 * 获取当前版本号或者默认值
	 */
	private String getVersionText() {
		// Joins the localized prefix and versionName: a prefix of "V" and a versionName of "1.2"
		// give "V1.2". Any exception, such as the package lookup failing, falls back to the
		// unknown-version string.
		String versionText;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			String version = packageInfo.versionName;
			versionText = new StringBuilder().append(
					context.getResources().getString(R.string.Versions))
					.append(version).toString();

		} catch (Exception e) {

			e.printStackTrace();
			versionText = context.getResources().getString(
					R.string.Unknown_Versions);

		}
		return versionText;
	}

	/**
	 * 检查新版本时显示的进度框
	 */
	ProgressDialog progressDialog;

	/**
	 * The settings and the listener are applied before update() is called, so the check runs with
	 * Wi-Fi only, no automatic popup, and the callback below in place.
	 */
	public void check_the_new(View view) {

		// 显示进度条
		progressDialog = UserInfoUtil.showProgressDialog(context,
				R.string.Check_for_new_version);
		// 设置只在WIFI网络下更新
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		// 关闭自动弹出的更新提示
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// 设置新版本更新回调函数
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					final UpdateResponse updateInfo) {

				// 如果有新更新
				if (updateStatus == 0 && updateInfo != null) {

					// Status 0 with a response builds a custom dialog in place of the agent's own
					// popup, which was switched off above.
					AlertDialog.Builder upgradeDialogBuilder = new AlertDialog.Builder(
							About_Etcast.this);
					upgradeDialogBuilder.setTitle(R.string.app_name);

					// Copied into a final local so the anonymous click listener can read it later.
					final String path = updateInfo.path;
					upgradeDialogBuilder.setNegativeButton(R.string.OK,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
									try {
										// Opens the update path with ACTION_VIEW. Any exception,
										// such as no app being able to handle the URI, is
										// swallowed, so the dialog just closes.
										About_Etcast.this.startActivity(new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(path)));

									} catch (Exception e) {
									}

								}
							}).setPositiveButton(R.string.Cancel, null);
					// Showing a dialog on an activity that is finishing would fail with a window
					// token error.
					if (!isFinishing()) {
						upgradeDialogBuilder.show();

					}

				} else if (updateStatus == 1) {

					Toast.makeText(
							context,
							R.string.Currently_we_have_the_latest_version,
							Toast.LENGTH_SHORT).show();

				}
				// Runs for every status, including values other than 0 and 1, which show nothing
				// else.
				progressDialog.dismiss();
				progressDialog.cancel();
			}

		});

		// 启动更新
		UmengUpdateAgent.update(About_Etcast.this);

	}

	// 账户安全
	public void Account_Security(View view) {

		Intent intent = new Intent();
		intent.setClass(context, ChooseBindMobilePhoneOrEmail.class);
		startActivity(intent);

	}

	// 隐私协议
	public void PrivacyPolicy(View view) {

		Intent intent = new Intent();
		intent.setClass(context, WebViewActivity.class);
		intent.putExtra("type", "WebUrl");
		intent.putExtra("urlTxt",
				ServerConfig.serverUrl + context.getString(R.string.PrivacyUrl));
		startActivity(intent);

	}

	// 系统检测
	public void SystemDetect(View view) {
		Intent intent = new Intent();
		intent.setClass(this, SystemDetect.class);
		startActivity(intent);

	}

	// 使用条款
	public void TermsOfService(View view) {
		Intent intent = new Intent();
		intent.setClass(context, WebViewActivity.class);
		intent.putExtra("type", "WebUrl");
		intent.putExtra("urlTxt",
				ServerConfig.serverUrl + context.getString(R.string.TermsOfServiceUrl));
		startActivity(intent);

	}

	// 功能介绍
	public void function_introduce(View view) {
		Intent intent = new Intent();
		intent.setClass(context, WebViewActivity.class);
		intent.putExtra("type", "WebUrl");
		intent.putExtra("urlTxt", ServerConfig.serverUrl + context.getString(R.string.Features_url));
		startActivity(intent);

	}

	// 关闭
	public void about_Etcast_back(View view) {
		finish();
		System.gc();

	}

	// 联系我们
	public void concact_us(View view) {

	}

	// 前往ETcast
	public void goto_Etcast(View view) {

	}

}
