/*
 * Collects the settings for an external RTMP live stream and posts them to the server. The fields
 * are stream URL, title, description, cover image, share mode and video group. The cover comes
 * back from SelectVideoCoverPage through onActivityResult under request code 0. The radio group
 * maps the share choice to the shareWay code. A background task loads the video groups from the
 * network or a file cache, then fills the spinner on the UI thread; the spinner's selection
 * updates groupId. The start button validates the inputs, then uploads a multipart form on the
 * shared executor and closes the activity when the reply reports success.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.api.VideoGroupListApi;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.util2.FileCacheUtil;
import com.calvevo.etcast.util2.NetworkUtil;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExternalLiveActivity extends Activity {
	private TextView startButton;
	private ImageView coverImageView;
	private EditText rtmpUrlInput, nameInput, descriptionInput;
	Context context;
	/**
	 * Sent as "liveVideoInfo.vgId". onCreate overwrites it from the "VideoGroupType_s" preference,
	 * which also defaults to "1".
	 */
	String groupId = "1";
	private RadioGroup shareTypeGroup;
	private RadioButton onlyMineButton, onlyFriendsButton, publicButton,
			userGroupButton;
	Spinner groupSpinner; // 分组dropdownlist
	ArrayList<HashMap<String, String>> groupList;
	String liveTitle, liveDescription;

	public void AddingAnExternalLiveBack(View view) {
		System.gc();
		finish();
	}

	/**
	 * Seeded in onCreate from UserInfoUtil.getEqLiveUrl() and shown as the input hint, so leaving
	 * the field empty submits that stored URL.
	 */
	String rtmpUrl = "";
	/**
	 * Set only by onActivityResult; while it stays empty, submission is blocked.
	 */
	String coverImagePath = "";

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.CoverPageImage:
				intent = new Intent();
				intent.setClass(context, SelectVideoCoverPage.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.StartExternalLive:
				// Typed text replaces the stored URL only when non-empty.
				if (rtmpUrlInput.getText().toString().length() > 0) {
					if (!rtmpUrlInput.getText().toString().equals(rtmpUrl))
						rtmpUrl = rtmpUrlInput.getText().toString();
				}
				if (nameInput.getText().toString().length() > 0) {
					liveTitle = nameInput.getText().toString();
				} else {
					// Same value onCreate shows as the name hint, so the default title matches
					// what the user saw.
					liveTitle = UserInfoUtil.getNickName()
							+ getResources().getString(
									R.string.External_Live);
				}
				liveDescription = descriptionInput.getText().toString();
				if (rtmpUrl.length() <= 0) {
					Toast.makeText(context, "请输入Rtmp地址", Toast.LENGTH_SHORT).show();
				} else if (rtmpUrl.indexOf("rtmp") < 0) {
					Toast.makeText(context, "请输入一个正确的rtmp地址", Toast.LENGTH_SHORT).show();
				} else if (coverImagePath.length() <= 0) {
					Toast.makeText(context, "请选择一个封页.", Toast.LENGTH_SHORT).show();
				}
				 else {
					// The task reads the fields when it runs, on the executor, so it takes
					// whatever values they hold at that moment.
					EtcastApplication.taskExecutor.execute(new Runnable() {
						public void run() {
							try {
								String uid = UserInfoUtil.getUserId();
								String liveUrl = rtmpUrl;
								String vgId = groupId;
								String title = liveTitle;
								String describe = liveDescription;
								String shareWay = ExternalLiveActivity.this.shareWay;
								String coverImagePath = ExternalLiveActivity.this.coverImagePath;
								String url = ServerConfig.baseUrl
										+ "AppLiveAction!setExternalLive.action";
								HttpPost httpUploadPost = new HttpPost(url);
								MultipartEntity multipartEntity = new MultipartEntity();
								multipartEntity
										.addPart("uid", new StringBody(uid));
								multipartEntity
										.addPart("liveVideoInfo.liveUrl",
												new StringBody(liveUrl));
								multipartEntity.addPart("liveVideoInfo.vgId",
										new StringBody(vgId));
								// Only title and description are sent with an explicit UTF-8
								// charset, since they hold free user text. The other parts use
								// StringBody's default.
								multipartEntity.addPart("liveVideoInfo.title",
										new StringBody(title, Charset
												.forName("UTF-8")));
								multipartEntity.addPart(
										"liveVideoInfo.describe", new StringBody(
												describe, Charset
														.forName("UTF-8")));
								multipartEntity.addPart(
										"liveVideoInfo.shareWay", new StringBody(
												shareWay));
								// The cover file is attached under "myUpload" as a file part.
								if (!coverImagePath.equals("")) {
									FileBody file = new FileBody(new File(
											coverImagePath));
									multipartEntity.addPart("myUpload", file);
								}

								HttpClient client = HttpUtils.createHttpClient();
								httpUploadPost.setEntity(multipartEntity);
								HttpResponse httpResponse = client
										.execute(httpUploadPost);
								httpResponse.getStatusLine()
										.getStatusCode();
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(
												httpResponse.getEntity()
														.getContent(), "UTF-8"));
								String sResponse = reader.readLine();
								// Success needs "true" after the first character of the first
								// line; any other reply is only logged, and the screen stays open.
								if (sResponse.indexOf("true") > 0) {
									finish();
								} else {
									Log.e("ExternalLive", sResponse);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				break;
			}
		}
	};

	/**
	 * Default "4" is the same code the public radio button sets.
	 */
	String shareWay = "4";

	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Codes by button: only mine "1", friends "2", user group "3", public "4". An unknown
			// id leaves the previous code.
			if (checkedId == onlyMineButton.getId()) {
				shareWay = "1";
			} else if (checkedId == onlyFriendsButton.getId()) {
				shareWay = "2";
			} else if (checkedId == publicButton.getId()) {
				shareWay = "4";
			} else if (checkedId == userGroupButton.getId()) {
				shareWay = "3";
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// Request code 0 is the one the cover-image click uses.
			case 0:
				try {
					// Any exception here, such as a null data intent, is swallowed, leaving the
					// previous cover path and image.
					coverImagePath = data.getStringExtra("coverImagePath");
					EtcastApplication.imageLoader.displayImage("file:///"
							+ coverImagePath, coverImageView,
							EtcastApplication.thumbnailOptions,
							EtcastApplication.fadeInListener);
				} catch (Exception e) {
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.external_live);
		this.context = this;
		// The saved group is read before the spinner is filled, so the UI task below can preselect
		// it.
		groupId = EtcastApplication.prefs.getString("VideoGroupType_s", "1");
		rtmpUrl = UserInfoUtil.getEqLiveUrl();

		rtmpUrlInput = (EditText) this.findViewById(R.id.Rtmp_Url);
		rtmpUrlInput.setHint(rtmpUrl);
		nameInput = (EditText) this.findViewById(R.id.ExternalLive_name);
		descriptionInput = (EditText) this
				.findViewById(R.id.External_live_describe);
		coverImageView = (ImageView) this.findViewById(R.id.CoverPageImage);
		startButton = (TextView) this.findViewById(R.id.StartExternalLive);
		groupSpinner = (Spinner) this.findViewById(R.id.VideoGroupType);

		nameInput.setHint(UserInfoUtil.getNickName()
				+ getResources().getString(R.string.External_Live));
		shareTypeGroup = (RadioGroup) findViewById(R.id.shareTypeGroup);
		onlyMineButton = (RadioButton) findViewById(R.id.only_mine);
		onlyFriendsButton = (RadioButton) findViewById(R.id.only_friends);
		publicButton = (RadioButton) findViewById(R.id.public_show);
		userGroupButton = (RadioButton) findViewById(R.id.userGroup_show);
		shareTypeGroup.setOnCheckedChangeListener(checkedChangeListener);

		coverImageView.setOnClickListener(clickListener);
		startButton.setOnClickListener(clickListener);
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					groupList = new ArrayList<HashMap<String, String>>();
					
					String groupListJson = "";
					// fetch a fresh list when online and the cache is stale, otherwise use the cache
					if(NetworkUtil.isNetworkConnected(context)&&FileCacheUtil.isCacheExpired(CacheKeys.openHomeTabCache, context)){
						groupListJson = VideoGroupListApi.getVideoGroupList();
						FileCacheUtil.writeSerializable(groupListJson, CacheKeys.openHomeTabCache,context);
					}else{
						groupListJson = (String) FileCacheUtil.readSerializable(CacheKeys.openHomeTabCache, context);
					}
					
					// The cache read can yield null or empty, and then the spinner stays unfilled.
					if (groupListJson!=null&&groupListJson.length()>0) {
						JSONObject jsonObject = new JSONObject(
								groupListJson);
						if (jsonObject.getString("success").equals("true")) {
							JSONArray list = new JSONArray(
									jsonObject.getString("list"));
							JSONObject info;
							if (list.length() > 0) {

								for (int i = 0; i < list.length(); i++) {
									info = list.getJSONObject(i);
									HashMap<String, String> listItem = new HashMap<String, String>();
									listItem.put("id", info.getString("id"));
									// With language "cn" the name comes from grName; otherwise
									// grEnName is used.
									if(EtcastApplication.getLanguage().equals("cn"))
										listItem.put("name",
											info.getString("grName"));
									else
									listItem.put("name",
											info.getString("grEnName"));
									groupList.add(listItem);
								}
								// groupList is built on the executor thread, and only the adapter
								// binding runs on the UI thread.
								runOnUiThread(new Runnable() {
											public void run() {
												SimpleAdapter listItemAdapter = new SimpleAdapter(context,
														groupList,
														R.layout.spinner_item,
														new String[] { "name" },
														new int[] {
																R.id.spinner_name,
																});
												groupSpinner
														.setAdapter(listItemAdapter);
												
												// Selects the first entry whose id equals the saved
												// groupId; with no match, the spinner keeps its
												// default position.
												if(groupId!=null&&groupId.length()>0){
													for(int j=0;j<groupList.size();j++){
														if(groupList.get(j).get("id").equals(groupId)){
															groupSpinner.setSelection(j);
															break;
														}
													}
												}else{
													// Only when no group id was saved, the first loaded
													// group becomes the default.
													groupId = groupList.get(0).get("id");
												}

											}
										});

							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		groupSpinner
		.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes groupList directly, relying on the adapter being built from that same
				// list in the same order.
				groupId = groupList.get(position).get("id");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

	}

}
