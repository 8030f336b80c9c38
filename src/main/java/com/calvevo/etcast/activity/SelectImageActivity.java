/*
 * Lets the user pick several images from external storage, grouped by folder. A background scan
 * fills an ordered map from folder path to file names, then the UI thread shows the first folder;
 * tapping the folder label lists every folder with its count. Selections live in
 * PictureGridAdapter's static selectedPaths, so they survive folder switches. Commit returns
 * RESULT_OK, and with no caller awaiting a result it also uploads the selection.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.PictureGridAdapter;
import com.calvevo.etcast.api.VipUserImagesUploadApi;
import com.calvevo.etcast.util2.ThumbnailUtil;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Picks images from the folders on the device's storage. The selection is kept in
 * PictureGridAdapter.selectedPaths, and confirming returns RESULT_OK; opened from the album, with
 * no result asked for, confirming uploads them to it.
 */
public class SelectImageActivity extends Activity {
	Context context;
	GridView imageGrid;
	TextView folderView;
	TextView countView;
	/** folder path → names of the image files in it */
	LinkedHashMap<String, ArrayList<String>> folders = new LinkedHashMap<String, ArrayList<String>>();

	/**
	 * Collects the image files under dir, skipping hidden files and folders.
	 */
	static void findImages(File dir, Map<String, ArrayList<String>> found) {
		File[] files = dir.listFiles();
		// listFiles returns null for unreadable paths or non-directories, which ends that branch
		// of the walk.
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			// Names starting with a dot are skipped, so hidden folders are never descended into.
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				findImages(file, found);
			} else if (name.lastIndexOf(".") > 0 && ThumbnailUtil.imageExtensions.contains(name.substring(name.lastIndexOf(".")))) {
				// Images are keyed by their own folder's absolute path; with the LinkedHashMap the
				// callers pass, folders keep the order in which the walk first met them.
				if (!found.containsKey(dir.getAbsolutePath())) {
					found.put(dir.getAbsolutePath(), new ArrayList<String>());
				}
				found.get(dir.getAbsolutePath()).add(name);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_image_activity);
		context = this;
		imageGrid = (GridView) findViewById(R.id.SelectImageGrid);
		imageGrid.setEmptyView(findViewById(R.id.NoImageData));
		countView = (TextView) findViewById(R.id.SelectImageCount);
		folderView = (TextView) findViewById(R.id.SelectImageFolder);
		folderView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The keys are copied into an array so that the dialog's index maps back to a
				// path.
				final String[] paths = folders.keySet().toArray(new String[0]);
				String[] names = new String[paths.length];
				for (int i = 0; i < paths.length; i++) {
					// Each entry reads like "Camera (12)": the folder's last name and its image
					// count.
					names[i] = new File(paths[i]).getName() + " (" + folders.get(paths[i]).size() + ")";
				}
				new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showFolder(paths[which]);
					}
				}).show();
			}
		});
		// a new pick starts with an empty selection
		PictureGridAdapter.selectedPaths.clear();
		countView.setText(PictureGridAdapter.selectedPaths.size() + "张");

		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				final LinkedHashMap<String, ArrayList<String>> found = new LinkedHashMap<String, ArrayList<String>>();
				findImages(Environment.getExternalStorageDirectory(), found);
				runOnUiThread(new Runnable() {
					public void run() {
						// The whole map is swapped on the UI thread, so the folder dialog lists
						// nothing until the scan ends.
						folders = found;
						if (folders.size() > 0) {
							showFolder(folders.keySet().iterator().next());
						}
					}
				});
			}
		});
	}

	final void showFolder(String folder) {
		folderView.setText(new File(folder).getName());
		// Each folder gets a fresh adapter, while the static selection and the passed-in countView
		// carry across folders.
		imageGrid.setAdapter(new PictureGridAdapter(context, folders.get(folder), folder, countView));
	}

	public void SelectImage_back(View v) {
		finish();
	}

	public void SelectImage_commit(View v) {
		// getCallingActivity is null when this screen was started without asking for a result.
		if (getCallingActivity() == null) {
			// opened from my album (AccountManage), which waits for no result: the photos go to it
			final ArrayList<String> paths = new ArrayList<String>(PictureGridAdapter.selectedPaths);
			EtcastApplication.taskExecutor.execute(new Runnable() {
				public void run() {
					try {
						VipUserImagesUploadApi.vipUserUpImages(paths, UserInfoUtil.getUserId(), "-1");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		setResult(RESULT_OK);
		finish();
	}
}
