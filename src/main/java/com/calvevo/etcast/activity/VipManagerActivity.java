/*
 * Menu screen that opens VipAdsPicturesManage with the "uploadDef" extra set to "-1" for ad image
 * upload, or to "0" from the default-image row, which is shown only to user type "1".
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.calvevo.etcast.R;
import com.calvevo.etcast.util2.UserInfoUtil;

public class VipManagerActivity extends Activity {
	
	Context context;
	
	private RelativeLayout uploadLayout;
	
	/**
	 * Each click handler sets this before building its intent, so it holds the last value sent.
	 */
	String uploadDef = "-1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.vip_manager);
		
		context = this;
		
		// Only user type "1" gets the default-image row made visible and given a listener.
		if (UserInfoUtil.getUserType().equals("1")) {
			// 添加默认图片
			uploadLayout = (RelativeLayout) findViewById(R.id.VipUserDefault_Ad_Image_Upload);
			uploadLayout.setVisibility(View.VISIBLE);
			uploadLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					uploadDef = "0";
					
					Intent intent = new Intent(context, VipAdsPicturesManage.class);
					intent.putExtra("uploadDef", uploadDef);
					startActivity(intent);
				}
			});
		}
		
	}
	
	
	/*** 返回 */
	public void VipManager_back(View view) {
		
		System.gc();
		
		this.finish();
	}
	
	/*** 广告图片上传 */
	public void Ad_Image_Upload(View view) {
		
		// A value ending in "-1" makes the picture screen read the ad arrays.
		uploadDef = "-1";
		
		Intent intent = new Intent(context, VipAdsPicturesManage.class);
		intent.putExtra("uploadDef", uploadDef);
		startActivity(intent);
		
	}
	
}
