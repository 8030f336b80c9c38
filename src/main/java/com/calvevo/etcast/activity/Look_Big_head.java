/*
 * Shows one image in a square whose sides equal the screen width, loaded from the "imgpath" Intent
 * extra through the shared image loader. A null or empty path closes the screen at once. Every
 * touch is consumed and does nothing.
 */
package com.calvevo.etcast.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.SubActivity;

public class Look_Big_head extends SubActivity {
	private ImageView headImage;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.look_big_head);
		headImage = (ImageView) findViewById(R.id.head_big_img);
		ViewGroup.LayoutParams params = headImage.getLayoutParams();
		params.width = EtcastApplication.screenWidth;
		params.height = EtcastApplication.screenWidth;
		headImage.setLayoutParams(params);
		String imagePath = this.getIntent().getStringExtra("imgpath");

		if (imagePath == null || imagePath.equals("")) {

			finish();
			return;
		}
		// The path is trimmed before loading, so spaces around the extra value are ignored.
		EtcastApplication.imageLoader.displayImage(imagePath.trim(),headImage,
				EtcastApplication.thumbnailOptions,EtcastApplication.fadeInListener);
	}

	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	public boolean onTouchEvent(MotionEvent event) {

		return true;
	}

}
