/*
 * Lets the user pick a multi-screen layout template and returns it to the calling activity.
 * onCreate shows a loading dialog and starts a background task. That task calls fetchTemplates,
 * which posts the user id to the server and turns the JSON reply into ScreenLayout objects, each
 * holding its ScreenInfo windows. It then hops back to the UI thread, where refreshList binds the
 * list and the dialog closes. Tapping a row ends the activity with RESULT_OK. Pull gestures on the
 * list only end the refresh indicator.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.TemplateAdapter;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.ScreenInfo;
import com.calvevo.etcast.model.ScreenLayout;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class MultiScreenSelectTemplate extends Activity {

	private PullToRefreshListView listView;
	TemplateAdapter adapter;
	ArrayList<ScreenLayout> templateItems;
	ArrayList<ScreenLayout> templates;
	private int page = 1;

	private ScreenLayout selectedTemplate;
	private Context context;
	ProgressDialog loadingDialog;

	/**
	 * The tapped position is shifted past header rows before the lookup. With one header, position
	 * 3 picks templateItems index 2. Taps outside the list's range are ignored. A valid tap
	 * returns the layout under the extra key "TemplateInfo" and closes the picker.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows come after the list's header rows.
			position = position - listView.getRefreshableView().getHeaderViewsCount();
			if (templateItems != null && position >= 0 && templateItems.size() > position) {
				selectedTemplate = templateItems.get(position);
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("TemplateInfo", selectedTemplate);
				data.putExtras(bundle);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	};

	/**
	 * Synchronized on the activity, so overlapping callers run one after another. Each call starts
	 * a new list, so a failed reply returns an empty list rather than older results. An empty body
	 * or a success value other than "true" shows a toast instead of throwing. Missing JSON keys or
	 * network errors throw to the caller.
	 */
	public final synchronized ArrayList<ScreenLayout> fetchTemplates()
			throws Exception {
		templates = new ArrayList<ScreenLayout>();

		String uid = UserInfoUtil.getUserId();
		String url = ServerConfig.baseUrl + "AppMultiScreenAction!getTemplateList.action";
		HttpPost httpPost = new HttpPost(url);

		String jsonString;
		MultipartEntity reqEntity = new MultipartEntity();
		reqEntity.addPart("uid", new StringBody(uid));

		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(reqEntity);
		HttpResponse response = httpClient.execute(httpPost);

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getEntity().getContent(), "UTF-8"));
		// Only the first line of the body is parsed, so the reply is expected as one line of JSON.
		jsonString = reader.readLine();
		reader.close();
		if (jsonString != null && !jsonString.equals("")) {
			JSONObject resultObject = new JSONObject(jsonString);
			// page grows by one for any non-empty JSON object, even when success is not "true".
			if (resultObject.length() > 0) {
				this.page++;
			}
			String success = resultObject.getString("success");
			if (success.equals("true")) {
				JSONArray templatesJson = resultObject.getJSONArray("list");

				for (int i = 0; i < templatesJson.length(); i++) {
					JSONObject templateJson = templatesJson.getJSONObject(i);
					// The selectedTemplate field doubles as the object being built here. After a
					// fetch it holds the last parsed template until a row is tapped.
					selectedTemplate = new ScreenLayout();
					selectedTemplate.setId(templateJson.getInt("id"));
					selectedTemplate.setName(templateJson.getString("tName"));
					// The description slot receives the template's "thumbnail" value.
					selectedTemplate.setDescription(templateJson
							.getString("thumbnail"));

					JSONArray screenJsonItems = templateJson
							.getJSONArray("templateWin");
					ArrayList<ScreenInfo> screens = new ArrayList<ScreenInfo>();
					// Each templateWin entry becomes one window with its id, its x/y position and
					// its width/height.
					for (int j = 0; j < screenJsonItems.length(); j++) {
						JSONObject screenJson = screenJsonItems
								.getJSONObject(j);
						ScreenInfo screenInfo = new ScreenInfo();
						screenInfo
								.setWinId(screenJson.getInt("id"));
						screenInfo.setWinX(screenJson.getInt("winX"));
						screenInfo.setWinY(screenJson.getInt("winY"));
						screenInfo.setWinW(screenJson.getInt("winW"));
						screenInfo.setWinH(screenJson.getInt("winH"));
						screens.add(screenInfo);
					}
					selectedTemplate.setScreens(screens);
					templates.add(selectedTemplate);
				}
			} else {
				SelectCompany.showToastResId(R.string.Data_back_to_fail);
			}
		} else {
			SelectCompany.showToastResId(R.string.Data_access_failed);

		}
		return templates;
	}

	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	public void multiScreenSelectTemplateBack(View v) {
		System.gc();
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.multi_screen_select_template);

		context = this;
		loadingDialog = UserInfoUtil
				.showProgressDialog(context, R.string.Strive_Loading);

		listView = (PullToRefreshListView) findViewById(R.id.TemplateList);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(refreshListener);

		listView.setOnItemClickListener(itemClickListener);

		templateItems = new ArrayList<ScreenLayout>();
		// The network call runs on the executor to keep it off the UI thread. The finally block
		// posts the list update and closes the dialog whether the fetch succeeded or threw.
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					templateItems = fetchTemplates();
				} catch (Exception e) {
					// templateItems keeps its empty list, which the list below then shows.
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshList();
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
					});
				}
			}
		});
	}

	/**
	 * Neither gesture reloads data. Each passes through the executor and back to the UI thread,
	 * only to stop the spinner the gesture started.
	 */
	PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
		// 下拉刷新：只结束刷新状态
		@Override
		public void onPullDownToRefresh() {
			EtcastApplication.taskExecutor.execute(new Runnable() {
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					});
				}
			});
		}

		// 上拉加载：只结束刷新状态
		@Override
		public void onPullUpToRefresh() {
			EtcastApplication.taskExecutor.execute(new Runnable() {
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					});
				}
			});
		}
	};

	/**
	 * Must run on the UI thread. It builds a fresh adapter over whatever templateItems holds now,
	 * so a later replacement of that list needs another call.
	 */
	public final void refreshList() {
		adapter = new TemplateAdapter(context, templateItems);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}
}
