/*
 * Displays each ShareContent's URL as a grid thumbnail with a progress bar on the cell. The image
 * loader's callbacks drive the bar: it resets to 0 and shows when loading starts, tracks the
 * percentage as data arrives, and hides on completion or failure. getItem returns null, so callers
 * must read items by position themselves.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.model.ShareContent;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/** 
 * 图片适配器
 */
public class ImageGridAdapter extends BaseAdapter {
	
	private ArrayList<ShareContent> items;
	private LayoutInflater inflater = null;
	private Context context;

	public ImageGridAdapter(Context context,ArrayList<ShareContent> items) {
		super();
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so clicks and selections cannot obtain the ShareContent through the
		// adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageGridHolder holder;
		if (convertView == null) {
			// Passing parent with false applies the parent's layout params without attaching the
			// view. The list view adds it itself.
			convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
			holder = new ImageGridHolder();
			assert convertView != null;
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			convertView.setTag(holder);
		} else {
			holder = (ImageGridHolder) convertView.getTag();
		}
		// The anonymous callbacks below act on whichever row currently owns this recycled view.
		EtcastApplication.imageLoader.displayImage(items.get(position).getUrl(), holder.image, EtcastApplication.thumbnailOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.progressBar.setProgress(0);
						holder.progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						holder.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.progressBar.setVisibility(View.GONE);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						// Turns bytes into a percentage; for example, current 300 of total 1200
						// gives round(25.0) = 25.
						holder.progressBar.setProgress(Math.round(100.0f * current / total));
					}
				});

		return convertView;
	}

	/**
	 * Holds the image and progress bar views of one grid cell.
	 */
	class ImageGridHolder {
		ImageView image;
		ProgressBar progressBar;
	}
}
