/*
 * Shows an image and lets the user turn it in quarter steps, then returns the chosen angle and the
 * image URL to the caller as an activity result. The angle is kept in rotaryAngle and applied to
 * the view on each tap.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.base.RotateImageView;

/**
 * 功能描述：图片旋转页面
 * 
 */
public class RotaryImgActivity extends Activity {
	// 旋转图片角度
	private int rotaryAngle = 0;
	/**
	 * 旋转画面
	 */
	private RotateImageView rotateImageView;
	/**
	 * 图片旋转90度按钮
	 */
	private ImageView rotaryButton;
	/**
	 * 上下文
	 */
	/**
	 * 图片地址
	 */
	String imageUrl;
	/**
	 * 监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		/**
		 * 监听
		 * 
		 * @param v
		 *            View
		 * @return None
		 */
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			// 图片旋转事件
			case R.id.RotaryButton:
				// Angles cycle 0, 90, 270, then back to 0: from 90, adding 90 gives 180, which the
				// next check pushes to 270, and from 270 the value wraps to 0.
				if (rotaryAngle == 270) {
					rotaryAngle = 0;
				} else {
					rotaryAngle += 90;
				}
				// 跳过180度
				if (rotaryAngle == 180) {
					rotaryAngle += 90;
				}
				rotateImageView.rotateTo(rotaryAngle);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 返回事件
	 * 
	 * @param v
	 * @return None
	 */
	public void RotaryImageBack(View v) {
		System.gc();
		this.finish();
	}

	/**
	 * 确定事件 图片旋转-->编辑画面，返回当前旋转的角度及原图url
	 * 
	 * @param v
	 * @return None
	 */
	public void RotaryImgCommit(View v) {
		Intent intent = new Intent();
		// The angle is sent as a string, so the caller must parse it back to a number.
		intent.putExtra("ImageRotaryValue", String.valueOf(rotaryAngle));
		intent.putExtra("imageUrl", imageUrl);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * onCreate
	 * 
	 * @param savedInstanceState
	 * @return None
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置layout view
		setContentView(R.layout.rotary_img);
		// 设置上下文
		imageUrl = getIntent().getStringExtra("imageUrl");
		// 旋转画面
		rotateImageView = (RotateImageView) findViewById(R.id.ToRotaryImg);
		// 旋转画面者按键
		rotaryButton = (ImageView) findViewById(R.id.RotaryButton);

		rotaryButton.setOnClickListener(clickListener);
		// imageUrl comes from the launching intent's imageUrl extra and is trimmed before loading.
		EtcastApplication.imageLoader.displayImage(imageUrl.trim(),
				rotateImageView, EtcastApplication.thumbnailOptions,
				EtcastApplication.fadeInListener);
	}
}
