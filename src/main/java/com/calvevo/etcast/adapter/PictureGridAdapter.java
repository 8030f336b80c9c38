/*
 * Shows the image files of one folder in a grid and lets the user toggle each one. A choice is
 * kept as the full path folder + "/" + name in the static selectedPaths, so it outlives the
 * adapter and spans every folder. The count label shows the list's size followed by "张".
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.R;

import java.util.LinkedList;
import java.util.List;

public final class PictureGridAdapter extends ListItemAdapter<String> {
	public static List<String> selectedPaths = new LinkedList<String>();
	TextView countView;
	String folder;

	public PictureGridAdapter(Context context, List<String> list, String aFolder, TextView aCountView) {
		super(context, list, R.layout.grid_item);
		this.folder = aFolder;
		this.countView = aCountView;
	}

	@Override
	public void bindView(final ListItemHolder holder, final String name) {
		// Every bind starts from the unselected look because grid cells are reused. The check at
		// the end applies the tint and icon again for paths that are chosen.
		holder.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		holder.setImageResource(R.id.id_item_select, R.drawable.picture_unselected);
		holder.loadImage(R.id.id_item_image, folder + "/" + name);
		final ImageView image = holder.findView(R.id.id_item_image);
		final ImageView selectIcon = holder.findView(R.id.id_item_select);
		image.setColorFilter(null);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: folder /sdcard/DCIM and name a.jpg give /sdcard/DCIM/a.jpg. Tapping
				// that image again removes the entry and clears the tint.
				if (selectedPaths.contains(folder + "/" + name)) {
					selectedPaths.remove(folder + "/" + name);
					selectIcon.setImageResource(R.drawable.picture_unselected);
					image.setColorFilter(null);
				} else {
					selectedPaths.add(folder + "/" + name);
					selectIcon.setImageResource(R.drawable.pictures_selected);
					image.setColorFilter(Color.parseColor("#77000000"));
				}
				countView.setText(selectedPaths.size() + "张");
			}
		});
		if (selectedPaths.contains(folder + "/" + name)) {
			selectIcon.setImageResource(R.drawable.pictures_selected);
			image.setColorFilter(Color.parseColor("#77000000"));
		}
	}
}
