/*
 * Displays a pager of images, one ImageView per page, built from a list of ShareContent passed in
 * the launching Intent. The adapter creates each page on demand, loads its url through the shared
 * application image loader, and removes the view when the pager discards it. A second extra sets
 * the first page shown.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.model.ShareContent;

import java.util.ArrayList;

/**
 * Shows the images of the IMAGES extra (their urls) one per page, starting at IMAGE_POSITION.
 */
public class ImageViewPagerActivity extends Activity {
	ArrayList<ShareContent> images;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_view_pager);
		// The cast is unchecked, and this extra is a precondition: getCount reads images.size()
		// with no null check.
		images = (ArrayList<ShareContent>) getIntent().getSerializableExtra("com.nostra13.example.universalimageloader.IMAGES");
		ViewPager pager = (ViewPager) findViewById(R.id.ImageViewPager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key is its ImageView itself, as instantiateItem returns the view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImageViewPagerActivity.this);
				EtcastApplication.imageLoader.displayImage(images.get(position).getUrl(), image, EtcastApplication.thumbnailOptions,
						EtcastApplication.fadeInListener);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// With no position given, the pager starts on the first page.
		pager.setCurrentItem(getIntent().getIntExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0));
	}
}
