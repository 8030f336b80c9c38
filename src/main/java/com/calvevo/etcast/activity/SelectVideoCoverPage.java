/*
 * Shows every image found on external storage in one flat grid and treats a tap as the final
 * choice. The scan reuses SelectImageActivity.findImages on a background thread, joins each folder
 * and name into a full path, and hands the paths to the grid on the UI thread. onImageChosen is
 * the hook that subclasses replace to do something else with the chosen path.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.ListItemAdapter;
import com.calvevo.etcast.adapter.ListItemHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Picks one image file from the device's storage as the live cover. A copy is stored under the
 * preference CoverPageImagePath and returned as the extra coverImagePath with RESULT_OK.
 */
public class SelectVideoCoverPage extends Activity {
	Context context;
	GridView imageGrid;
	/**
	 * Filled once by the scan; grid positions index straight into it.
	 */
	ArrayList<String> imagePaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_image_file);
		context = this;
		imageGrid = (GridView) findViewById(R.id.SelectImageFileGrid);
		imageGrid.setEmptyView(findViewById(R.id.NoImageFileData));
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onImageChosen(imagePaths.get(position));
			}
		});

		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				LinkedHashMap<String, ArrayList<String>> found = new LinkedHashMap<String, ArrayList<String>>();
				SelectImageActivity.findImages(Environment.getExternalStorageDirectory(), found);
				final ArrayList<String> paths = new ArrayList<String>();
				for (Map.Entry<String, ArrayList<String>> folder : found.entrySet()) {
					for (String name : folder.getValue()) {
						// Rebuilds each full path: folder "/sdcard/DCIM" and name "a.jpg" give
						// "/sdcard/DCIM/a.jpg".
						paths.add(folder.getKey() + "/" + name);
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						imagePaths.addAll(paths);
						imageGrid.setAdapter(new ListItemAdapter<String>(context, imagePaths, R.layout.grid_item) {
							@Override
							public void bindView(ListItemHolder holder, String path) {
								// The selection mark is hidden, because a tap picks one image at
								// once.
								holder.findView(R.id.id_item_select).setVisibility(View.GONE);
								holder.loadImage(R.id.id_item_image, path);
							}
						});
					}
				});
			}
		});
	}

	public void SelectImageFile_back(View v) {
		finish();
	}

	/**
	 * The live-cover upload deletes the file it sends, so the cover is a copy of the chosen image.
	 */
	protected void onImageChosen(String path) {
		try {
			// The copy keeps the source's extension and is named by the current time in
			// milliseconds, so repeated picks do not overwrite each other; findImages lists only
			// names with a dot, so an extension is always there.
			File cover = new File(getCacheDir(), "cover" + System.currentTimeMillis() + path.substring(path.lastIndexOf(".")));
			InputStream in = new FileInputStream(path);
			OutputStream out = new FileOutputStream(cover);
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at the end of the file, which ends the copy.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			out.close();
			// The preference and the returned extra both hold the copy's path, not the original's.
			EtcastApplication.editor.putString("CoverPageImagePath", cover.getAbsolutePath()).commit();
			setResult(RESULT_OK, new Intent().putExtra("coverImagePath", cover.getAbsolutePath()));
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			// Any I/O failure keeps the screen open and shows a failure toast.
			Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
