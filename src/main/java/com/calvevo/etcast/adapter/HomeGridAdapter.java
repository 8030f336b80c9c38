/*
 * Fills a grid with the screenshot image of each SubChannelInfo, loaded through the shared image
 * loader with thumbnail options and a fade-in. The title view exists in each cell but is hidden on
 * every bind. A null list counts as zero cells, and each cell's id is its position.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.model.SubChannelInfo;

import java.util.ArrayList;

/**
 * 首页的Grid adapter
 */
public final class HomeGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<SubChannelInfo> items ;
	
	public HomeGridAdapter(final ArrayList<SubChannelInfo> subChannel,Context context) {
		inflater = LayoutInflater.from(context);
		items = subChannel;
	}

	public final int getCount() {
		// A null list reports 0 cells instead of throwing.
		return items != null?items.size():0;
	}

	public final Object getItem(final int position) {
		return items.get(position);
	}

	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		HomeGridHolder holder;
		// Reuse depends only on convertView being non-null, since every inflated cell gets a
		// holder tag right away.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_gridview_item, null);
			holder = new HomeGridHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (HomeGridHolder) convertView.getTag();
		}
		// Hidden on every bind, so recycled cells keep it hidden.
		holder.title.setVisibility(View.GONE);
		// getScreenShotsImgUrl must not return null, since it is trimmed before use.
		EtcastApplication.imageLoader.displayImage(items.get(position).getScreenShotsImgUrl().trim(), holder.image,EtcastApplication.thumbnailOptions,EtcastApplication.fadeInListener);
		return convertView;
	}

	/**
	 * Holds the title and image views of one grid cell.
	 */
	class HomeGridHolder {
		public TextView title;
		public ImageView image;
	}

}
