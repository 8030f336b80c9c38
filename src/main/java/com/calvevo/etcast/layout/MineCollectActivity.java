/*
 * Lists local videos from the upload store in a pull-to-refresh list, showing either uploads or
 * collected items depending on the ActivityType extra. loadCollection gathers the rows on the
 * executor into the static collectList, then builds a new adapter on the UI thread. Pull-down
 * reloads the list, while pull-up only ends the refresh. In upload mode a button opens a file
 * chooser for adding a local video.
 */
package com.calvevo.etcast.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.activity.FileChooserActivity;
import com.calvevo.etcast.adapter.CollectListAdapter;
import com.calvevo.etcast.base.MyActivity;
import com.calvevo.etcast.model.VideoUploadInfo;
import com.calvevo.etcast.service.OnlineService;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MineCollectActivity extends MyActivity {
	private Context context;
	private ProgressDialog progressDialog;
	private PullToRefreshListView listView;
	/**
	 * Static, so it is shared by every instance; code reading it sees the latest list, including
	 * the null that pull-down sets briefly.
	 */
	public static ArrayList<VideoUploadInfo> collectList;
	CollectListAdapter adapter;
	Intent intent;
	private TextView titleView;
	private Button selectButton;
	String activityType;

	/**
	 * Message 1 redraws the current adapter; refreshAdapter hands this handler to each new
	 * adapter.
	 */
	Handler messageHandler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public final void onClick(View view) {
			switch (view.getId()) {
			// Only the SelectLocalVideo id opens the chooser, marked with the UploadFile type; any
			// other id returns at once.
			default:
				return;
			case R.id.SelectLocalVideo:
				intent = new Intent(context, FileChooserActivity.class);
				intent.putExtra("ActivityType", "UploadFile");
				context.startActivity(intent);
			}
		}
	};

	PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
		public final void onPullDownToRefresh() {
			EtcastApplication.taskExecutor.execute(new Runnable() {
				public final void run() {
					collectList = null;
					loadCollection();
				}
			});

		}

		public final void onPullUpToRefresh() {
			// Pull-up loads nothing here; it only stops the refresh indicator.
			listView.onRefreshComplete();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_collect_activity);

		this.context = this;
		progressDialog = UserInfoUtil.showProgressDialog(context, R.string.Strive_Loading);

		// ActivityType must be present in the starting intent, since it is compared with equals
		// here and again in loadCollection.
		activityType = getIntent().getStringExtra("ActivityType");
		listView = ((PullToRefreshListView) findViewById(R.id.mineCollect_list));
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(refreshListener);
		titleView = (TextView) findViewById(R.id.ActivityTitle);

		selectButton = (Button) findViewById(R.id.SelectLocalVideo);
		selectButton.setOnClickListener(clickListener);
		if (activityType.equals("UploadFile")) {
			selectButton.setVisibility(View.VISIBLE);
			titleView.setText(context.getResources().getString(R.string.Upload));
		} else {
			selectButton.setVisibility(View.GONE);
			titleView.setText(context.getResources().getString(R.string.Collect));
		}

		// Called only after the list and dialog exist, as the load's UI step uses both.
		loadCollection();

	}


	private void loadCollection() {
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public final void run() {
				// Upload mode joins store states 1, 2, 4 and 5, in that order, into a fresh list;
				// otherwise the store's state-3 list is used as returned.
				collectList = new ArrayList<VideoUploadInfo>();
				// Uploads list every unfinished state; the collection lists state 3
				if (activityType.equals("UploadFile")) {
					collectList.addAll(OnlineService.uploadStore.getVideosByType(1));
					collectList.addAll(OnlineService.uploadStore.getVideosByType(2));
					collectList.addAll(OnlineService.uploadStore.getVideosByType(4));
					collectList.addAll(OnlineService.uploadStore.getVideosByType(5));
				} else {
					collectList = OnlineService.uploadStore.getVideosByType(3);
				}

				// Only the collection branch can leave null here; in that case no adapter is built
				// and the loading dialog stays open.
				if (collectList != null) {
					runOnUiThread(new Runnable() {
						public final void run() {
							refreshAdapter();
							progressDialog.dismiss();
							progressDialog.cancel();
						}
					});
				}
			}
		});
	}

	/**
	 * Opens the file chooser without the UploadFile extra that the select button sends.
	 */
	public void ChooseALocalFile(View view) {
		Intent chooserIntent = new Intent(this.context, FileChooserActivity.class);
		this.context.startActivity(chooserIntent);
	}

	/**
	 * Builds a new adapter over collectList each time and ends any pull-down in progress; must run
	 * on the UI thread.
	 */
	public final void refreshAdapter() {
		adapter = new CollectListAdapter(context, collectList, messageHandler);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}
}
