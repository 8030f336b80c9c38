/*
 * Shows FileInfo entries in a file chooser grid. getView picks an icon by kind: a folder drawable,
 * a video thumbnail through the FileLoader passed in, an image thumbnail through the shared image
 * loader, or an unknown-file drawable. The checkbox mirrors each entry's checked flag, and its
 * click handler flips that flag in the same list the adapter reads from.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.graphics.Color;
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

public final class FileChooserGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FileInfo> items;
	private LayoutInflater inflater = null;
	FileLoader fileLoader;

	public FileChooserGridAdapter(Context context, ArrayList<FileInfo> items,
			FileLoader fileLoader) {
		this.context = context;
		this.items = items;
		this.fileLoader = fileLoader;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Typed access used by getItem and getView; an out-of-range position throws from
	 * ArrayList.get.
	 */
	public final FileInfo getItemAt(int position) {
		return this.items.get(position);
	}

	public final int getCount() {
		return this.items.size();
	}

	public final Object getItem(int position) {
		return getItemAt(position);
	}

	public final long getItemId(int position) {
		return 0L;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		GridItemViewHolder holder = null;
		// Views without a holder tag are inflated anew; tagged ones are reused with their cached
		// children.
		if ((convertView == null) || (convertView.getTag() == null)) {
			convertView = inflater.inflate(R.layout.filechooser_gridview_item,
					null);
			holder = new GridItemViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GridItemViewHolder) convertView.getTag();
		}
		final FileInfo current = getItemAt(position);
		holder.nameText.setText(current.getFileName());
		// Set on every bind because a recycled cell still shows the state of the entry it held
		// before.
		holder.checkBox.setChecked(current.isChecked());

		if (current.isDirectory()) {
			holder.icon.setImageResource(R.drawable.ic_folder);
			holder.nameText.setTextColor(Color.GRAY);
			// Each of the four branches below hides the checkbox.
			holder.checkBox.setVisibility(View.GONE);
		} else {
			// Video thumbnails are loaded through fileLoader; images go through the shared image
			// loader.
			if (current.isVideo()) {
				fileLoader.loadThumbnail(this.items.get(position).getFilePath(),
						holder.icon, "video");
				holder.checkBox.setVisibility(View.GONE);
			} else if (current.isImage()) {
				holder.nameText.setTextColor(Color.GRAY);
				holder.checkBox.setVisibility(View.GONE);
				EtcastApplication.imageLoader.displayImage("file://"
						+ items.get(position).getFilePath(), holder.icon,
						EtcastApplication.thumbnailOptions,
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
				// The flag is flipped on the FileInfo object itself; writing it back at the same
				// position keeps the list slot pointing at that object.
				current.setChecked(!current.isChecked());
				items.set(position, current);
			}
		});
		return convertView;
	}

	/**
	 * Caches the cell's three child views so lookups happen once per inflated cell.
	 */
	static final class GridItemViewHolder {
		ImageView icon;
		TextView nameText;
		CheckBox checkBox;

		public GridItemViewHolder(View view) {
			this.icon = ((ImageView) view.findViewById(R.id.imgFileIcon));
			this.nameText = ((TextView) view.findViewById(R.id.tvFileName));
			this.checkBox = ((CheckBox) view.findViewById(R.id.checkbox));
		}
	}
}
