/*
 * Reuses the cover picker's image grid but replaces its choice handler. The chosen file is
 * uploaded as the user's head image on a background thread while a progress dialog shows, and the
 * result is reported on the UI thread.
 */
package com.calvevo.etcast.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.api.upload.LogoUploader;
import com.calvevo.etcast.util2.UserInfoUtil;

/**
 * Picks an image file as the new head image and uploads it. On success AccountManage reloads the
 * user info when it shows again.
 */
public class Photo_or_choose_picture extends SelectVideoCoverPage {
	ProgressDialog progressDialog;

	@Override
	protected void onImageChosen(final String path) {
		progressDialog = UserInfoUtil.showProgressDialog(context, R.string.Picture_upload);
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				final String result = LogoUploader.uploadLogo(path, UserInfoUtil.getUserId());
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						// Success needs "true" after the first character of the reply; a null
						// reply or any other reply keeps this screen open and shows a failure
						// toast.
						if (result != null && result.indexOf("true") > 0) {
							AccountManage.needRefresh = true;
							Toast.makeText(context, R.string.Head_upload_success, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}
}
