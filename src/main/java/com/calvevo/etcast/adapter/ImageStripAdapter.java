/*
 * Shows a strip of image paths as square ImageViews built in code, each a fifth of the screen
 * width, with centre-crop scaling and 1px padding. Each path is trimmed and loaded through the
 * shared image loader with thumbnail options.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvevo.etcast.EtcastApplication;

import java.util.ArrayList;

public final class ImageStripAdapter extends BaseAdapter {

	ArrayList<String> imagePaths;
    private Context context;
	
	public ImageStripAdapter(Context context,ArrayList<String> imagePaths){
		this.context = context;
		this.imagePaths = imagePaths;
	}
	
	public int getCount() {
		return imagePaths.size();
	}

	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// Integer division sets the side length; for example, screenWidth 1082 gives 1082/5 =
			// 216 px.
			imageView.setLayoutParams(new AbsListView.LayoutParams(EtcastApplication.screenWidth/5,EtcastApplication.screenWidth/5));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setAdjustViewBounds(true);
			imageView.setPadding(1, 1, 1, 1);
		} else {
			// A recycled view keeps the size and scale set when it was created. Only its image is
			// replaced.
			imageView = (ImageView) convertView;
		}
		// Paths are trimmed, so the list must not contain null entries.
		EtcastApplication.imageLoader.displayImage(imagePaths.get(position).trim(), imageView,EtcastApplication.thumbnailOptions,EtcastApplication.fadeInListener);
		return imageView;
	}

}
