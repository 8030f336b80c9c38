/*
 * Shows FileInfo entries as file_listview_item rows with name, URL, size and a checkbox. Folders
 * get a folder drawable and hide the size. Other files show the size, with a video thumbnail from
 * the FileLoader, an image thumbnail from the shared image loader, or an unknown-file drawable.
 * Clicking the checkbox flips the checked flag on the FileInfo in the shared list, and each
 * constructor call replaces the static checkedStates map.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.model.FileInfo;
import com.calvevo.etcast.util.FileLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FileChooserListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<FileInfo> items;
	private LayoutInflater inflater = null;
	private FileLoader fileLoader;
	/**
	 * Static, so all instances share one map, and each constructor call replaces it with a new
	 * empty one.
	 */
	public static Map<Integer, Boolean> checkedStates;
	
	
	public FileChooserListAdapter(Context context, ArrayList<FileInfo> items,
			FileLoader fileLoader) {
		this.context = context;
		this.items = items;
		this.fileLoader = fileLoader;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkedStates = new HashMap<Integer, Boolean>();
	}

	public final FileInfo getItemAt(int position) {
		return this.items.get(position);
	}

	public final int getCount() {
		return this.items.size();
	}

	public final Object getItem(int position) {
		return this.getItemAt(position);
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		FileListViewHolder holder = null;
		
		// Only views without a holder tag are inflated; tagged ones reuse their cached children.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.file_listview_item, null);
			holder = new FileListViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FileListViewHolder) convertView.getTag();
		}
	
		final FileInfo current = getItemAt(position);

		holder.nameText.setText(current.getFileName());
		// The view named for time shows getFileUrl(), not a time.
		holder.timeText.setText(current.getFileUrl());
		// Size gets a KB suffix, e.g. a size of 120 shows as "120KB".
		holder.sizeText.setText(current.getFileSize() + "KB");
		// Reset on each bind so a recycled row does not keep the previous entry's check.
		holder.checkBox.setChecked(current.isChecked());
		
		Log.e("FileChooserListAdapter5", "执行getView()................");
		

		
		if (current.isDirectory()) {
			holder.icon.setImageResource(R.drawable.ic_folder);
			holder.nameText.setTextColor(Color.GRAY);
			holder.checkBox.setVisibility(View.GONE);
			holder.sizeText.setVisibility(View.GONE);
		} else {
			// Made visible again for files because a recycled row may come from a folder row that
			// hid it.
			holder.sizeText.setVisibility(View.VISIBLE);
			if (current.isVideo()) {
				fileLoader.loadThumbnail(this.items.get(position).getFilePath(),
						holder.icon, "video");
				holder.checkBox.setVisibility(View.GONE);
			} else if (current.isImage()) {
				holder.nameText.setTextColor(Color.GRAY);
				holder.checkBox.setVisibility(View.GONE);
				    EtcastApplication.imageLoader.displayImage("file://" + this.items.get(position).getFilePath(),
							holder.icon,EtcastApplication.thumbnailOptions,
				EtcastApplication.fadeInListener);
			} else {
				holder.icon.setImageResource(R.drawable.ic_file_unknown);
				holder.checkBox.setVisibility(View.GONE);
			}
		}
		
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("复选框按钮被点击事件----"
						+ items.get(position).getFilePath());
				FileInfo current = items.get(position);
				// The toggle changes the object held in items, so the next bind reads the new
				// state through isChecked().
				current.setChecked(!current.isChecked());
				items.set(position, current);
			}
		});

		return convertView;
	}

	/**
	 * Caches the five child views of a row once per inflation.
	 */
	final class FileListViewHolder {
		private ImageView icon;
		private TextView nameText;
		private TextView timeText;
		private TextView sizeText;
		private CheckBox checkBox;

		public FileListViewHolder(View view) {
			this.icon = (ImageView) view.findViewById(R.id.file_icon);
			this.nameText = (TextView) view.findViewById(R.id.dowload_file_name);
			this.timeText = (TextView) view.findViewById(R.id.dowload_file_time);
			this.sizeText = (TextView) view.findViewById(R.id.dowload_file_size);
			this.checkBox = (CheckBox) view.findViewById(R.id.download_file_checkbox);
		}	
	}
}
