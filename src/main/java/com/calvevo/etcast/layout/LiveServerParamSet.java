/*
 * Builds the form for a live broadcast and saves its settings. ServerConfig.settingType picks
 * which field groups are shown. The constructor reads stored values from EtcastApplication.prefs
 * and sets the widgets from them. It then starts four background loads for channels, servers,
 * video types and user groups; each fills its spinner on the UI thread. Listeners copy each change
 * into fields, and tapping start writes those fields back to prefs under the same keys. The
 * context, user group spinner, adapter and list are static, so refreshUserGroups can run without
 * an instance, but only after the user group load has set them.
 */
package com.calvevo.etcast.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.activity.SelectVideoCoverPage;
import com.calvevo.etcast.activity.UserGroupSelectUser;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.api.UserGroupApi;
import com.calvevo.etcast.api.VideoGroupListApi;
import com.calvevo.etcast.util2.FileCacheUtil;
import com.calvevo.etcast.util2.NetworkUtil;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A LinearLayout that inflates live_server_setparam into itself. Only the two-argument constructor
 * inflates the form and wires its listeners.
 */
public class LiveServerParamSet extends LinearLayout{
	
	/**
	 * Set by setSaveListener. When it is null, a successful save finishes the hosting Activity
	 * instead.
	 */
	private SaveListener saveListener;
	
	/**
	 * Each constructor overwrites this with the newest instance's context. The background loads
	 * and the save path cast it to Activity, so the view must be created from an Activity context.
	 */
	public static Context context;

	//mobile quality images size 
	int[][] imageSizes = {{144,176},{380, 520},{420, 624},{600, 800}};
	
	/**
	 * bitrate starts from the stored value, like the resolution it belongs to, and resolutionListener
	 * changes it with the resolution button on this screen.
	 */
	private int bitrate,//network bit rate
	imageWidth = imageSizes[1][0],//Images width
	imageHeight = imageSizes[1][1];//Images height
	/**
	 * Kept as 0 or 1 so it can go straight into prefs through putInt. recordingBox updates it.
	 */
	private int recording = 0; //Whether to record, and the default value is not to record (0: do not record  1: Recording)
	private int covertMode = 0; //Whether to open covert - mode, the default value is not open (0: do not open 1: open)
	private int fullScreen = 0; //game play display size (0: not full screen 1: full screen)
	
	/**
	 * Ids come from the server lists as strings. An empty value means nothing is stored, and the
	 * load that fills the list then picks a default.
	 */
	private String channelId;
	private String videoType;
	private String serverId;
	String liveName,liveDescribe;
	/**
	 * The codes are set by shareTypeListener: "1" only mine, "2" friends, "3" user group, "4"
	 * public. The stored default is "4".
	 */
	private String shareType; //Sharing settings share Type
	/**
	 * Holds either "Profile_Mine" or "Profile_BaseLine", as set by profileListener.
	 */
	private String profile;
	private String userGroupId; //User group id
	
	private Spinner channelSpinner,serverSpinner,videoTypeSpinner;
	/**
	 * Static so refreshUserGroups can reach it. It is replaced by each instance the full
	 * constructor builds.
	 */
	public static Spinner userGroupSpinner;
	static SimpleAdapter userGroupAdapter;
	private ImageView coverImage;
	private EditText liveNameEdit,liveDescribeEdit;
	/**
	 * Each entry has the keys "id" and "name". A background thread replaces the list and it is
	 * then given to its spinner's adapter, so spinner positions index straight into it.
	 */
	ArrayList<HashMap<String,String>> channelList;
	private ArrayList<HashMap<String,String>> serverList,videoTypeList;
	/**
	 * After a successful load, the last entry is always the synthetic "new" group with id "new".
	 */
	public static ArrayList<HashMap<String,String>> userGroups;
	
	private RadioGroup resolutionGroup,profileGroup,shareTypeGroup;
	private RadioButton resolutionButton0,resolutionButton1,resolutionButton2,resolutionButton3,onlyMineButton,onlyFriendsButton,publicButton,userGroupButton;
	private RadioButton profileMainButton,profileBaseLineButton;
	private TextView startLiveView;
	private CheckBox recordingBox,covertBox,fullScreenBox;
	
	private LinearLayout qualityLayout,advancedLayout,liveNameLayout,describeLayout,channelLayout,serverLayout,videoTypeLayout,shareLayout,recordLayout,fullScreenLayout,covertLayout,coverLayout;
	private LinearLayout userGroupLayout;
	
	/**
	 * Inflates the form, sets field visibility by mode, and restores the stored values into the
	 * widgets. It then starts the four network loads and attaches listeners. The listeners for
	 * resolution, profile and share type are attached only after their widgets are restored.
	 */
	public LiveServerParamSet(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		LiveServerParamSet.context = ctx;
		
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.live_server_setparam, this);
        
        // The mode is read once, so changing ServerConfig.settingType later does not change this
        // instance.
        String mode = ServerConfig.settingType;
        
        qualityLayout = (LinearLayout)findViewById(R.id.QingxiDu);
        advancedLayout = (LinearLayout)findViewById(R.id.GaoJi);
        liveNameLayout = (LinearLayout)findViewById(R.id.ZhiBoName);
        describeLayout = (LinearLayout)findViewById(R.id.MiaoShu);
        channelLayout = (LinearLayout)findViewById(R.id.PingDao);
        serverLayout = (LinearLayout)findViewById(R.id.FuWuQi);
        videoTypeLayout = (LinearLayout)findViewById(R.id.VideoTypeLay);
        shareLayout = (LinearLayout)findViewById(R.id.FenXiang);
        recordLayout = (LinearLayout)findViewById(R.id.LuZhi);
        fullScreenLayout = (LinearLayout)findViewById(R.id.QuanPin); 
        covertLayout = (LinearLayout)findViewById(R.id.YingBi); 
        coverLayout = (LinearLayout)findViewById(R.id.CoverPageLay); 
        
        // The mode comes from ServerConfig.settingType. Any value other than these two leaves
        // the visibility set in the layout file.
        if("liveSetting".equals(mode)) { //Live mode
        	
        	liveNameLayout.setVisibility(View.VISIBLE);
        	describeLayout.setVisibility(View.VISIBLE);
        	shareLayout.setVisibility(View.VISIBLE);
        	videoTypeLayout.setVisibility(View.VISIBLE);
        	coverLayout.setVisibility(View.VISIBLE);
        	
        	qualityLayout.setVisibility(View.GONE);
        	advancedLayout.setVisibility(View.GONE);
        	serverLayout.setVisibility(View.GONE);
        	recordLayout.setVisibility(View.GONE);
        	fullScreenLayout.setVisibility(View.GONE);
        	covertLayout.setVisibility(View.GONE);
        	
        }else if("functionSetting".equals(mode)) { //Function settings mode
        	
        	liveNameLayout.setVisibility(View.GONE);
        	describeLayout.setVisibility(View.GONE);
        	shareLayout.setVisibility(View.GONE);
        	videoTypeLayout.setVisibility(View.GONE);
        	coverLayout.setVisibility(View.GONE);
        	
        	qualityLayout.setVisibility(View.VISIBLE);
        	advancedLayout.setVisibility(View.VISIBLE);
        	serverLayout.setVisibility(View.VISIBLE);
        	recordLayout.setVisibility(View.VISIBLE);
        	fullScreenLayout.setVisibility(View.VISIBLE);
        	covertLayout.setVisibility(View.VISIBLE);
        }
        
		// The default name is the user's nickname followed by the Live_name_suffix string.
		liveName = EtcastApplication.prefs.getString("live_name_s", UserInfoUtil.getNickName()+getResources().getString(R.string.Live_name_suffix));
		liveDescribe = EtcastApplication.prefs.getString("live_discribe_s", LiveServerParamSet.context.getString(R.string.I_am_live));
		channelId = EtcastApplication.prefs.getString("live_channel_s", "");
		serverId = EtcastApplication.prefs.getString("live_server_s", "");
		// The stored video type defaults to "1" and the share type to "4", which is public.
		videoType = EtcastApplication.prefs.getString("VideoGroupType_s", "1");
		userGroupId = EtcastApplication.prefs.getString("user_group","");
		shareType = EtcastApplication.prefs.getString("shareType_s", "4");
		recording = EtcastApplication.prefs.getInt("recording", 0);
		fullScreen = EtcastApplication.prefs.getInt("fullScreen", 0);
		covertMode = EtcastApplication.prefs.getInt("covertMode", 0);
		// The defaults match resolution button 1: 380x520 at 350*1024 = 358400 bits per second.
		imageWidth = EtcastApplication.prefs.getInt("imageWidth", imageSizes[1][0]);
		imageHeight = EtcastApplication.prefs.getInt("imageHeight", imageSizes[1][1]);
		bitrate = EtcastApplication.prefs.getInt("bitrate", 350*1024);
		profile = EtcastApplication.prefs.getString("profile", "Profile_Mine");
		
		coverImage = (ImageView)findViewById(R.id.CoverPageImage);
		liveNameEdit = (EditText)this.findViewById(R.id.live_name);
		liveDescribeEdit = (EditText)this.findViewById(R.id.live_describe);
		channelSpinner = (Spinner)this.findViewById(R.id.live_channel);
		serverSpinner = (Spinner)this.findViewById(R.id.live_server);
		videoTypeSpinner = (Spinner)this.findViewById(R.id.VideoGroupType);
		userGroupSpinner = (Spinner)this.findViewById(R.id.user_group);
		shareTypeGroup = (RadioGroup)this.findViewById(R.id.shareTypeGroup);
		onlyMineButton = (RadioButton)this.findViewById(R.id.only_mine);
		onlyFriendsButton = (RadioButton)this.findViewById(R.id.only_friends);
		publicButton = (RadioButton)this.findViewById(R.id.public_show);
		userGroupButton = (RadioButton)this.findViewById(R.id.userGroup_show);
		startLiveView = (TextView)this.findViewById(R.id.start_live);
		recordingBox = (CheckBox)this.findViewById(R.id.Recording);
		covertBox = (CheckBox)this.findViewById(R.id.CovertMode);
		fullScreenBox = (CheckBox)this.findViewById(R.id.FullScreen); 
		resolutionGroup = (RadioGroup) this.findViewById(R.id.radiogroup);
		resolutionButton0 = (RadioButton) this.findViewById(R.id.radiobutton0);
		resolutionButton1 = (RadioButton) this.findViewById(R.id.radiobutton1);
		resolutionButton2 = (RadioButton) this.findViewById(R.id.radiobutton2);
		resolutionButton3= (RadioButton) this.findViewById(R.id.radiobutton3);
		profileGroup = (RadioGroup) this.findViewById(R.id.Profile_radiogroup);
		profileMainButton = (RadioButton)findViewById(R.id.Profile_Main);
		profileBaseLineButton = (RadioButton)findViewById(R.id.Profile_BaseLine);
		
		userGroupLayout = (LinearLayout)findViewById(R.id.userGroupLay);
		
		// The match is by suffix, so any stored value ending in "Profile_Mine" checks Main and
		// anything else checks BaseLine.
		if (profile.endsWith("Profile_Mine")) {
			profileMainButton.setChecked(true);
		}else{
			profileBaseLineButton.setChecked(true);
		}
		recordingBox.setChecked(recording == 1);
		fullScreenBox.setChecked(fullScreen == 1);
		covertBox.setChecked(covertMode == 1);
		// The match uses only the width against the table. A width of 380, or one not in the
		// table, changes no button, so the layout's checked state stays. This runs before
		// resolutionListener is attached, so restoring a check keeps the stored bitrate rather
		// than the listener's fixed value.
		if (imageWidth == imageSizes[0][0]) {
			resolutionButton0.setChecked(true);
			resolutionButton1.setChecked(false);
		}else if(imageWidth == imageSizes[2][0]){
			resolutionButton2.setChecked(true);
			resolutionButton1.setChecked(false);}
		else if(imageWidth == imageSizes[3][0]){
			resolutionButton3.setChecked(true);
			resolutionButton1.setChecked(false);
		}
		liveNameEdit.setText(liveName);
		liveDescribeEdit.setText(liveDescribe);
			
		//Resolution Listener
		resolutionGroup.setOnCheckedChangeListener(resolutionListener);
		
		// shareTypeListener is not attached yet, so the "3" branch must show userGroupLayout
		// itself. An unknown code checks no button.
		if(shareType.equals("1"))
			onlyMineButton.setChecked(true);
		else if(shareType.equals("2"))
			onlyFriendsButton.setChecked(true);
		else if(shareType.equals("3")) {
			userGroupButton.setChecked(true);
			userGroupLayout.setVisibility(View.VISIBLE);
		}
		else if(shareType.equals("4"))
			publicButton.setChecked(true);
		
		profileGroup.setOnCheckedChangeListener(profileListener);

		
		// Posts gid "u_" + userId as a multipart field to live!list.action. The first line of the
		// reply is parsed as JSON. On success, channelList is filled and the spinner update is
		// posted to the UI thread. Any exception, from the network or the JSON, is printed and
		// leaves the spinner without an adapter.
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					channelList = new ArrayList<HashMap<String,String>>();
					String userId = UserInfoUtil.getUserId();
					String serverUrl = ServerConfig.baseUrl+"live!list.action";
					HttpPost httpRequest = new HttpPost(serverUrl);
					MultipartEntity multipartEntity = new MultipartEntity();
					StringBody gid = new StringBody("u_"+userId);
					multipartEntity.addPart("gid",gid);

					HttpClient httpclient = HttpUtils.createHttpClient();
					httpRequest.setEntity(multipartEntity); 
					HttpResponse httpResponse = httpclient.execute(httpRequest); 
					
					httpResponse.getStatusLine().getStatusCode();
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
					// Only the first line is read, so the reply must hold its whole JSON object on
					// one line.
					String line = reader.readLine();
					Log.e("LiveServerParamSet","频道=------------"+line);
					JSONObject resultObject = new JSONObject(line);
					// "success" is compared as a string, and "list" is read as a string and parsed
					// again as a JSON array.
					if(resultObject.getString("success").equals("true")) {
						JSONArray jsonArray = new JSONArray(resultObject.getString("list"));
						for(int i=0;i<jsonArray.length();i++) {
							JSONObject channelJson = new JSONObject(jsonArray.getString(i));
							HashMap<String,String> channel = new HashMap<String,String>();
							channel.put("id", channelJson.getString("id"));
							channel.put("name", channelJson.getString("name"));
							channelList.add(channel);
						}
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								// The "name" key of each map is shown in the spinner_name text
								// view of spinner_item.
								SimpleAdapter adapter = new SimpleAdapter(context,channelList,R.layout.spinner_item,new String[]{"name"},new int[]{R.id.spinner_name});
								channelSpinner.setAdapter(adapter);
								// With no stored id, the first entry's id is taken, if there is one.
								// The spinner already shows position 0, so no setSelection is needed.
								if(channelId == null || channelId.length() <=0) {
									if(channelList.size() > 0)
										channelId = channelList.get(0).get("id");
									return;
								}
								// setSelection moves the spinner to the stored id. The spinner's
								// item listener then keeps channelId in step with what is shown.
								for(int i=0;i<channelList.size();i++) {
									if(channelList.get(i).get("id").equals(channelId)) {
										channelSpinner.setSelection(i);
										break;
									}
								}
							}});
					}else {
						SelectCompany.showToast(resultObject.getString("msg"));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		
		//Server selection
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					serverList = new ArrayList<HashMap<String,String>>();
					String userId = UserInfoUtil.getUserId();
					String serverUrl = ServerConfig.baseUrl+"AppLiveAction!getLiveServerList.action";
					HttpPost httpRequest = new HttpPost(serverUrl);
					MultipartEntity multipartEntity = new MultipartEntity();
					StringBody uid = new StringBody(userId);
					multipartEntity.addPart("uid",uid);

					HttpClient httpclient = HttpUtils.createHttpClient();
					httpRequest.setEntity(multipartEntity); 
					HttpResponse httpResponse = httpclient.execute(httpRequest); 
					
					httpResponse.getStatusLine().getStatusCode();
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
					String line = reader.readLine();
					Log.e("LiveServerParamSet","服务器=------------"+line);
					JSONObject resultObject = new JSONObject(line);
					if(resultObject.getString("success").equals("true")) {
						JSONArray jsonArray = new JSONArray(resultObject.getString("list"));
						// This entry comes before the server entries, so after a successful load
						// the list is never empty and position 0 is this entry.
						HashMap<String,String> auto = new HashMap<String,String>();
						auto.put("id", "-1");//-1代表自动获取
						auto.put("name", context.getString(R.string.Automatic_acquisition));
						serverList.add(auto);
						
						for(int i=0;i<jsonArray.length();i++) {
							JSONObject serverJson = new JSONObject(jsonArray.getString(i));
							HashMap<String,String> server = new HashMap<String,String>();
							server.put("id", serverJson.getString("id"));
							server.put("name", serverJson.getString("serverName"));
							serverList.add(server);
						}
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								SimpleAdapter adapter = new SimpleAdapter(context,serverList,R.layout.spinner_item,new String[]{"name"},new int[]{R.id.spinner_name});
								serverSpinner.setAdapter(adapter);
								// An empty stored id becomes the id of the first entry, which is
								// "-1".
								if(serverId == null || serverId.length() <=0) {
									serverId = serverList.get(0).get("id");
									return;
								}
								for(int i=0;i<serverList.size();i++) {
									if(serverList.get(i).get("id").equals(serverId)) {
										serverSpinner.setSelection(i);
										break;
									}
								}
							}});
					}else {
						SelectCompany.showToast(resultObject.getString("msg"));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		
		//视频分类
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					videoTypeList = new ArrayList<HashMap<String,String>>();
					String jsonStr = "";
					if (NetworkUtil.isNetworkConnected(context)&& FileCacheUtil.isCacheExpired(CacheKeys.openHomeTabCache,context)) {
						jsonStr = VideoGroupListApi.getVideoGroupList();
						FileCacheUtil.writeSerializable(jsonStr, CacheKeys.openHomeTabCache, context);
					}else{
						jsonStr = (String)FileCacheUtil.readSerializable(CacheKeys.openHomeTabCache, context);
					}

					// A missing or empty string ends the task, and the spinner is left without an
					// adapter.
					if(jsonStr == null || jsonStr.length() <= 0){
						return;
					}

					JSONObject resultObject = new JSONObject(jsonStr);
					if(resultObject.getString("success").equals("true")) {
						JSONArray jsonArray = new JSONArray( resultObject.getString("list"));
						if(jsonArray.length()>0){
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject groupJson = jsonArray.getJSONObject(i);
								HashMap<String,String> videoGroup = new HashMap<String,String>();
								videoGroup.put("id", groupJson.getString("id"));
								// The display name is grName when the app language is "cn", and
								// grEnName for any other language.
								if(EtcastApplication.getLanguage().equals("cn")){
									videoGroup.put("name", groupJson.getString("grName"));
								}else {
									videoGroup.put("name", groupJson.getString("grEnName"));
								}
								videoTypeList.add(videoGroup);
							}
						}else return;
						
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								SimpleAdapter adapter = new SimpleAdapter(context,videoTypeList,R.layout.spinner_item,new String[]{"name"},new int[]{R.id.spinner_name});
								videoTypeSpinner.setAdapter(adapter);
									if(videoType == null || videoType.length() <=0) {
										videoType = videoTypeList.get(0).get("id");
										return;
									}
									for(int i=0;i<videoTypeList.size();i++) {
										if(videoTypeList.get(i).get("id").equals(videoType)) {
											videoTypeSpinner.setSelection(i);
											break;
										}
									}
							}});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		
		//User group
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					userGroups = new ArrayList<HashMap<String,String>>();
					String result =  UserGroupApi.getUserGroup(UserInfoUtil.getUserId());
					JSONObject resultObject = new JSONObject(result);
					if(resultObject.getString("success").equals("true")) {
						JSONArray jArray = new JSONArray(resultObject.getString("list"));
						for(int i=0;i<jArray.length();i++) {
							HashMap<String,String> group = new HashMap<String,String>();
							JSONObject groupJson = new JSONObject(jArray.getString(i));
							group.put("id", groupJson.getString("id"));
							group.put("name", groupJson.getString("name"));
							userGroups.add(group);
						}
						HashMap<String,String> newGroup = new HashMap<String,String>();
						newGroup.put("id", "new");
						newGroup.put("name", context.getString(R.string.New_Group));
						userGroups.add(newGroup);
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								userGroupAdapter = new SimpleAdapter(context,userGroups,R.layout.spinner_item,new String[]{"name"},new int[]{R.id.spinner_name});
								userGroupSpinner.setAdapter(userGroupAdapter);
								// Position 0 is selected before the item listener is attached
								// below.
								userGroupSpinner.setSelection(0, true);
								userGroupSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
									
									public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
										// Picking the "new" entry sets userGroupId to "new" and
										// opens UserGroupSelectUser.
										userGroupId = userGroups.get(position).get("id");
										if(userGroupId.equals("new")){
											Intent intent = new Intent();
											intent.setClass(context, UserGroupSelectUser.class);
											context.startActivity(intent);
										}
									}
									public void onNothingSelected(AdapterView<?> parent) {
									}
								});
								if(userGroupId == null || userGroupId.length() <= 0){
									// Used only when no group was stored and the list has more
									// than two groups besides the "new" entry. Otherwise
									// userGroupId stays empty.
									if(userGroups.size() > 3){  // Default to the group at index 2
										// For example, groups A, B and C plus "new" give a size of
										// 4, so C at index 2 is chosen.
										userGroupId = userGroups.get(2).get("id");
										userGroupSpinner.setSelection(2);
									}
								}else {
									// A stored id not in the list leaves the selection at position
									// 0.
									for (int i = 0; i < userGroups.size(); i++) {
										if(userGroups.get(i).get("id").equals(userGroupId)){
											userGroupSpinner.setSelection(i);
											break;
										}
									}
								}
							}
						});
					}else {
						SelectCompany.showToast(resultObject.getString("msg"));
					}
				} catch (Exception e) {
				}
			}});
		
		//Whether to allow recording to change
		recordingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			// These flags change only the fields. Nothing is stored until start is tapped.
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked)
					recording = 1;
				else
					recording = 0;
			}
		});
		
		//Whether to open a covert - mode
		covertBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked)
					covertMode = 1;
				else
					covertMode = 0;
			}
		});
		
		//Game play display size (0: non full screen 1: full screen)
		fullScreenBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked)
					fullScreen = 1;
				else
					fullScreen = 0;
			}
		});
		
		// The position indexes channelList, the same list given to the adapter. This only fires
		// once the load has set an adapter.
		channelSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				channelId = channelList.get(position).get("id");
				Log.e("LiveServerParamSet","选择的频道为："+channelId);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Picking the automatic entry sets serverId to "-1".
		serverSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				serverId = serverList.get(position).get("id");
				Log.e("LiveServerParamSet","选择的服务器为："+serverId);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Sets videoType to the id of the picked video group.
		videoTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				videoType = videoTypeList.get(position).get("id");
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Attached after the restore above, so restoring the check did not run this listener.
		shareTypeGroup.setOnCheckedChangeListener(shareTypeListener);

		// One listener serves both views and tells them apart by view id.
		startLiveView.setOnClickListener(onClickListener);
		coverImage.setOnClickListener(onClickListener);
	}
	
	/**
	 * Sets only the static context. No layout is inflated and no widget fields are set, so the
	 * form's behaviour needs the other constructor.
	 */
	public LiveServerParamSet(Context context) {
		super(context);
		LiveServerParamSet.context = context;
	}	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.CoverPageImage:
					Intent intent = new Intent();
					// Opens the cover picker. No result is read back here.
					intent.setClass(context, SelectVideoCoverPage.class);
					context.startActivity(intent);
					break;
				case R.id.start_live:
					//Save the live settings
					liveName = liveNameEdit.getText().toString();
					liveDescribe = liveDescribeEdit.getText().toString();
					// Only an empty name is refused, with a toast and nothing saved. A name of
					// spaces passes.
					if(liveName.equals("") )
						SelectCompany.showToastResId(R.string.Please_enter_name_Live);
					else {
						// The keys are the ones the constructor reads, so the next instance
						// restores these values. An id stays empty if its list never loaded.
						EtcastApplication.editor.putString("live_channel_s", channelId);
						EtcastApplication.editor.putString("live_name_s", liveName);
						EtcastApplication.editor.putString("live_discribe_s", liveDescribe);
						EtcastApplication.editor.putString("live_server_s", serverId);
						EtcastApplication.editor.putString("VideoGroupType_s", videoType);
						EtcastApplication.editor.putString("shareType_s", shareType);
						EtcastApplication.editor.putString("user_group", userGroupId);
						EtcastApplication.editor.putInt("imageWidth", imageWidth);
						EtcastApplication.editor.putInt("imageHeight", imageHeight);
						EtcastApplication.editor.putInt("bitrate", bitrate);
						EtcastApplication.editor.putInt("recording", recording);
						EtcastApplication.editor.putInt("fullScreen", fullScreen);
						EtcastApplication.editor.putInt("covertMode", covertMode);
						EtcastApplication.editor.putString("profile", profile);
						// commit writes the prefs synchronously before the listener is called or
						// the Activity finishes.
						EtcastApplication.editor.commit();
						
						// The listener replaces the default finish, so the host decides what
						// happens after a save.
						if (saveListener != null) {
							saveListener.onSaved();
						} else {
							((Activity) context).finish();
						}
					}
					break;
			}
			}};
			//Encoding profile selection listener
			RadioGroup.OnCheckedChangeListener profileListener = new RadioGroup.OnCheckedChangeListener() {
			// Any checked id other than the Main button gives "Profile_BaseLine".
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == profileMainButton.getId()){
					profile = "Profile_Mine";
				}else {
					profile = "Profile_BaseLine";
				}
			}};		
		//Resolution selection listener
		RadioGroup.OnCheckedChangeListener resolutionListener = new RadioGroup.OnCheckedChangeListener() {
			// Each button sets its size from imageSizes and a fixed bitrate: 144x176 at 204800,
			// 380x520 at 358400, 420x624 at 819200, and 600x800 at (int)(1.2*1024*1024) = 1258291.
			// An id not matched leaves all three values unchanged.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
		        if (checkedId == resolutionButton0.getId()) {
		        	imageWidth= imageSizes[0][0];
		        	imageHeight = imageSizes[0][1];
		        	bitrate = 200*1024;
		        }else if(checkedId == resolutionButton1.getId()) {
		        	imageWidth= imageSizes[1][0];
		        	imageHeight = imageSizes[1][1];
		        	bitrate = 350*1024;
		        	} else if (checkedId == resolutionButton2.getId()){
		        		imageWidth= imageSizes[2][0];
		        		imageHeight = imageSizes[2][1];
		        		bitrate = 800*1024;
		        	}else if (checkedId == resolutionButton3.getId()){
		        		imageWidth= imageSizes[3][0];
		        		imageHeight = imageSizes[3][1];
		        		bitrate = (int) (1.2*1024*1024);
		        	}
		        // Logs the chosen size next to the screen ratio and size from EtcastApplication.
		        Log.e("---------------LiveServer Parms","imageWidth="+imageWidth+"--imageHeight="+imageHeight+"--ratio="+EtcastApplication.screenRatio
		        		+"原Width="+EtcastApplication.screenWidth+"--原Height="+EtcastApplication.screenHeight);
			}};	
		//Sharing settings Listener
			private RadioGroup.OnCheckedChangeListener shareTypeListener = new RadioGroup.OnCheckedChangeListener() {
			// An id not matched keeps the previous code, and the visibility check below still runs
			// on it.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
		        if (checkedId == onlyMineButton.getId()) {
		        	shareType = "1";
		        }else if (checkedId == onlyFriendsButton.getId()){
		        	shareType = "2";
		        }else if(checkedId == publicButton.getId()){
		        	shareType = "4";
		        }else if(checkedId == userGroupButton.getId()){
		        	shareType = "3";
		        }
		        // The user group picker is shown only for user group sharing
		        if(shareType.equals("3"))
		        	userGroupLayout.setVisibility(View.VISIBLE);
		        else userGroupLayout.setVisibility(View.GONE);
			}};
			
			//更新User组后刷新Spinner
			public static void refreshUserGroups(){
				// Must be called only after the user group load has set userGroupAdapter,
				// userGroups and userGroupSpinner. It selects the entry just before the trailing
				// "new" entry; for example, groups A and B plus "new" give a size of 3, so B at
				// index 1 is selected.
				userGroupAdapter.notifyDataSetChanged();
				userGroupSpinner.setSelection(userGroups.size()-2);
			}
			
			/**
			 * Must be set before start is tapped to take the place of finishing the Activity.
			 */
			public final void setSaveListener(SaveListener listener) {
				saveListener = listener;
			}
			
			/**
			 * Called once after a successful save, after the prefs are committed.
			 */
			public interface SaveListener {
				void onSaved();
			}
}
