/*
 * Shows the current user's live templates in a pull-to-refresh grid and sends the chosen template
 * id to the server. onCreate starts a background load through loadTemplates, then binds the result
 * to the grid on the UI thread and closes the loading dialog. A grid tap or the cancel handler
 * calls setLiveTemplate, which posts the id off the UI thread. On success it queues a re-login
 * that stores the returned user object in shared preferences, then closes the activity.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.TemplateListAdapter;
import com.calvevo.etcast.api.LoginApi;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.ChannelSettings;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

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

public class ChooseLiveTemplate extends Activity {
	PullToRefreshGridView templateList;
	TemplateListAdapter adapter;
	Context context;
	ProgressDialog loadingDialog;
	private TextView emptyView;
	/**
	 * Grid data. It is replaced by the background load's result, and the item click reads it by
	 * position, so it must stay index-aligned with the adapter.
	 */
	ArrayList<ChannelSettings> templates;
	ChannelSettings selectedTemplate;
	/**
	 * Filled by loadTemplates; when parsing fails midway, it still holds the entries added before
	 * the exception.
	 */
	private ArrayList<ChannelSettings> loadedTemplates;

	/**
	 * Sends an empty template id through the same request a grid selection uses.
	 */
	public void CancelUseTemplate(View v) {
		setLiveTemplate("");
	}

	/**
	 * Runs on the shared executor, not the UI thread. It posts "uid" and "ltid" as a multipart
	 * form and reads only the first response line. If the body has no lines, readLine returns
	 * null, the indexOf call throws, and the outer catch logs it, so neither toast appears.
	 */
	final void setLiveTemplate(final String templateId) {
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					String userId = UserInfoUtil.getUserId();
					String url = ServerConfig.baseUrl
							+ "AndroidAction!setLiveTemplate.action";
					HttpPost httpUploadPost = new HttpPost(url);
					MultipartEntity multipartEntity = new MultipartEntity();
					multipartEntity.addPart("uid", new StringBody(userId));
					multipartEntity.addPart("ltid", new StringBody(templateId));
					HttpClient client = HttpUtils.createHttpClient();

					httpUploadPost.setEntity(multipartEntity);

					HttpResponse httpResponse = client.execute(httpUploadPost);
					httpResponse.getStatusLine().getStatusCode();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent(), "UTF-8"));
					String sResponse = reader.readLine();
					// A match at index 0 does not count: a line such as {"success":true} passes
					// because "true" appears after the first character.
					if (sResponse.indexOf("true") > 0) {
						SelectCompany
								.showToastResId(R.string.Template_Settings_success);
						// refresh the cached user info after the template change
						EtcastApplication.taskExecutor.execute(new Runnable() {
							public void run() {
								try {
									
									String userName = UserInfoUtil.getUserName();
									String password = UserInfoUtil.getPassword();
									String deviceId2 =  UserInfoUtil.getDeviceId(context);
									String loginReply = LoginApi.appLogin(userName,
											password, deviceId2);
									if(loginReply!=null){
										// The reply is accepted when "false" is absent (-1) or
										// sits at index 0.
										if(loginReply.indexOf("false")<=0){
								    		EtcastApplication.editor.putString("UserInfo", new JSONObject(loginReply).getString("user"));
								    		EtcastApplication.editor.commit();
								    	}
									}
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						// Called right after queuing the refresh, so the queued task can run after
						// the activity has closed. It still uses the context field.
						finish();
					} else {
						SelectCompany
								.showToastResId(R.string.Template_Settings_Failed);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	public void choose_live_template_back(View v) {
		System.gc();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_live_template);
		context = this;
		loadingDialog = UserInfoUtil.showProgressDialog(context,
				R.string.Strive_Loading);
		templateList = (PullToRefreshGridView) findViewById(R.id.ChooseTemplate_list);
		templateList.setMode(PullToRefreshBase.Mode.BOTH);
		templateList.setOnRefreshListener(refreshListener);
		emptyView = (TextView) findViewById(R.id.noTemplateData);
		templateList.setEmptyView(emptyView);
		templateList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// loadTemplates stores each template's server "id" in coverUrl, so that id is what
				// is sent as "ltid".
				selectedTemplate = templates.get(position);
				setLiveTemplate(selectedTemplate.getCoverUrl());
			}
		});

		templates = new ArrayList<ChannelSettings>();
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					templates = loadTemplates();
					// A null result means an empty reply or success=false; only the dialog is
					// closed, and the grid stays without an adapter.
					if (templates == null) {
						runOnUiThread(new Runnable() {
							public void run() {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}
						});

					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								adapter = new TemplateListAdapter(context,
										templates);
								templateList.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								templateList.onRefreshComplete();
								loadingDialog.cancel();
								loadingDialog.dismiss();
								
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Both pull directions only end the refresh animation; no request is repeated.
	 */
	PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh() {
			templateList.onRefreshComplete();
			
		}

		@Override
		public void onPullUpToRefresh() {
			templateList.onRefreshComplete();
		}
	};

	/**
	 * Blocking network call; onCreate runs it on the executor. The JSON fields are stored in
	 * unrelated ChannelSettings slots: id→coverUrl, createDate→title, userid→tag,
	 * templatePath→description, fileName→category.
	 */
	public final ArrayList<ChannelSettings> loadTemplates() {
		loadedTemplates = new ArrayList<ChannelSettings>();
		try {
			String userId = UserInfoUtil.getUserId();

			String url = ServerConfig.baseUrl
					+ "AndroidAction!getLiveTemplate.action";
			HttpPost httpUploadPost = new HttpPost(url);
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("uid", new StringBody(userId));
			HttpClient client = HttpUtils.createHttpClient();

			httpUploadPost.setEntity(multipartEntity);

			HttpResponse httpResponse = client.execute(httpUploadPost);
			httpResponse.getStatusLine().getStatusCode();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					httpResponse.getEntity().getContent(), "UTF-8"));
			String sResponse = reader.readLine();
			// An empty or missing first line ends the load with null after a failure toast.
			if (sResponse == null || sResponse.equals("")) {
				SelectCompany.showToastResId(R.string.Data_access_failed);
				return null;
			} else {
				JSONObject object = new JSONObject(sResponse);
				// The "success" value is compared as a string, so a JSON boolean false also
				// matches "false".
				if (object.getString("success").equals("false")) {
					SelectCompany.showToastResId(R.string.Data_back_to_fail);
					return null;
				} else {
					JSONArray list = new JSONArray(object.getString("list"));
					JSONObject info;
					for (int i = 0; i < list.length(); i++) {
						info = new JSONObject(list.getString(i));
						ChannelSettings template = new ChannelSettings();
						template.setCoverUrl(info.getString("id"));
						template.setTitle(info.getString("createDate"));
						template.setTag(info.getString("userid"));
						template.setDescription(info.getString("templatePath"));
						template.setCategory(info.getString("fileName"));
						loadedTemplates.add(template);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions fall through to return the list, so the caller gets a partial or empty
			// list rather than null.
			e.printStackTrace();
		}
		return loadedTemplates;
	}

}
