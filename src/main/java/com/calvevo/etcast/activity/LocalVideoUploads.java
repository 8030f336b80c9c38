/*
 * Plays a local video in a looping VideoView and collects what is needed to upload or collect it:
 * name, description, share type, user group and video group. onCreate reads the path and record
 * flag from the launching Intent, wires the views and restores the last share type and group ids
 * from EtcastApplication.prefs. It then starts two tasks on taskExecutor that fill the video-group
 * and user-group spinners, each posting its adapter back to the UI thread. The listeners keep
 * shareType, userGroupId and videoGroupId current, and submitVideo packs them with the text fields
 * into a VideoUploadInfo for OnlineService before the screen finishes.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.VideoView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.api.UserGroupApi;
import com.calvevo.etcast.api.VideoGroupListApi;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.database.VideoInfoDao;
import com.calvevo.etcast.model.VideoUploadInfo;
import com.calvevo.etcast.service.OnlineService;
import com.calvevo.etcast.util2.FileCacheUtil;
import com.calvevo.etcast.util2.NetworkUtil;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalVideoUploads extends Activity {

	Context context;
	VideoView videoView;
	private Uri videoUri;
	private Button uploadButton;
	private Button collectButton;
	private RadioGroup shareTypeGroup;
	private RadioButton onlyMineRadio;
	private RadioButton onlyFriendsRadio;
	private RadioButton publicShowRadio;
	private RadioButton userGroupShowRadio;
	private LinearLayout userGroupLayout;
	private EditText nameEdit;
	private EditText describeEdit;
	
	Spinner videoGroupSpinner;
	/**
	 * Rows for the video-group spinner, each a map with "id" and "name" keys; the spinner position
	 * is used directly as the index into this list.
	 */
	ArrayList<HashMap<String,String>> videoGroups;

	String videoPath;
	
	String userGroupId;
	String videoGroupId;

	public Spinner userGroupSpinner;
	/**
	 * Static, so it is shared by every instance of this activity and replaced by each new
	 * user-group load. Rows 0 and 1 are the fixed "null" and "new" entries, and server groups
	 * start at index 2.
	 */
	public static ArrayList<HashMap<String,String>> userGroups;
	private ProgressDialog progressDialog;
	
	private VideoInfoDao uploadHelper; 
	/**
	 * Replaced in onCreate by the "isRec" extra. The value "rec" shows the upload button and any
	 * other value shows the collect button; the value is also sent on as setIsRec.
	 */
	private String recordFlag = "no";
	private String videoName;
	private String videoDescription = "";
	/**
	 * Share code sent with the upload: "1" for only_mine, "2" for only_friends, "3" for
	 * userGroup_show and "4" for public_show; it starts from prefs key "shareType_s" with a
	 * default of "4".
	 */
	private String shareType;
	
	public void LocalViewoUpload_back(View v) {
		
		System.gc();
		this.finish();

	}

	/**
	 * Both buttons share this listener and are told apart by view id. Upload sends videoType 1 and
	 * collect sends videoType 2.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) { // 根据查看按钮的id判断单击的是哪个按钮
			case R.id.UploadVideo:
				submitVideo(1);
				break;
			case R.id.CollectVideo:
				submitVideo(2);				
				break;
			default:
				break;
			}
		}
	};
	private RadioGroup.OnCheckedChangeListener shareTypeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId == onlyMineRadio.getId()){
				shareType = "1";
			}else if (checkedId == onlyFriendsRadio.getId()) {
				shareType = "2";
			} else if (checkedId == publicShowRadio.getId()) {
				shareType = "4";
			}else if (checkedId == userGroupShowRadio.getId()) {
				shareType = "3";
			}
			// Only code "3" needs a group choice, so only then is the user-group row shown;
			// choosing public_show, for example, sets "4" and hides it.
			if(shareType.equals("3")){
				userGroupLayout.setVisibility(View.VISIBLE);
			}else{
				userGroupLayout.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * The text fields are read at submit time, so edits made just before the tap are included. The
	 * chosen video group id goes through setVideoName and the typed name through setLpName. The
	 * dialog is dismissed as soon as OnlineService.uploadRecord returns, and the activity then
	 * finishes.
	 */
	public final void submitVideo(int videoType) {
		progressDialog  = UserInfoUtil.showProgressDialog(context, R.string.Strive_Loading);
		//提交到线上服务器		
		videoDescription = describeEdit.getText().toString();
		videoName = nameEdit.getText().toString();
		
		VideoUploadInfo videoInfo = new VideoUploadInfo();
		videoInfo.setUid(UserInfoUtil.getUserId());
		videoInfo.setFxRadio(shareType);
		videoInfo.setUserGroup(userGroupId);
		videoInfo.setLpName(videoName);
		videoInfo.setVideoName(videoGroupId);
		videoInfo.setLpDescribe(videoDescription);
		videoInfo.setIsRec(recordFlag);
		videoInfo.setVideoPath(videoPath);
		videoInfo.setVideoType(videoType);
		videoInfo.setVideoCreateTime(UserInfoUtil.getCurrentDateTime());
		OnlineService.uploadRecord(videoInfo);
		progressDialog.dismiss();
		progressDialog.cancel();

		System.gc();
		LocalVideoUploads.this.finish();
	}

	/**
	 * Restarting on completion makes the preview loop for as long as the screen is open.
	 */
	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {

			videoView.start();

		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局文件
		setContentView(R.layout.local_video_upload);
		context = this;
		//判断是否是录制完成跳转过来，如果是要显示上传按钮 
		recordFlag = this.getIntent().getStringExtra("isRec");
		
		uploadHelper = new VideoInfoDao(context);
		
		videoPath = this.getIntent().getStringExtra("VideoPath");
		// The "VideoPath" extra is parsed as a Uri, so a plain file path or a content Uri string
		// both reach setVideoURI unchanged.
		videoUri = Uri.parse(videoPath);
		videoView = (VideoView) this.findViewById(R.id.videoview);
		videoView.setVideoURI(videoUri);
		// 播放
		videoView.start();
		// 播放完成
		videoView.setOnCompletionListener(completionListener);

		super.onStart();
		
		
		uploadButton = (Button) this.findViewById(R.id.UploadVideo);
		collectButton = (Button) this.findViewById(R.id.CollectVideo);

		//判断是否是录制完成跳转过来，如果是要显示上传按钮 
		
		if(recordFlag.equals("rec")){
			uploadButton.setVisibility(View.VISIBLE);
		}else{
			collectButton.setVisibility(View.VISIBLE);
		}

		// Both listeners are set even though only one button is made visible; the hidden one
		// cannot be tapped.
		uploadButton.setOnClickListener(buttonClickListener);
		collectButton.setOnClickListener(buttonClickListener);
		
		nameEdit = (EditText)this.findViewById(R.id.localVideoName);
		describeEdit = (EditText)this.findViewById(R.id.LocalVideoDescribe);
		shareTypeGroup = (RadioGroup)this.findViewById(R.id.LocalVideoshareTypeGroup);
		onlyMineRadio = (RadioButton)this.findViewById(R.id.only_mine);
		onlyFriendsRadio = (RadioButton)this.findViewById(R.id.only_friends);
		publicShowRadio = (RadioButton)this.findViewById(R.id.public_show);
		userGroupShowRadio = (RadioButton)this.findViewById(R.id.userGroup_show);
		shareTypeGroup.setOnCheckedChangeListener(shareTypeListener);		
		userGroupSpinner = (Spinner)this.findViewById(R.id.user_group);
		userGroupLayout = (LinearLayout)this.findViewById(R.id.userGroupLay);
		videoGroupSpinner = (Spinner)this.findViewById(R.id.VideoGroupType);
		
		//初始化视频组别
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					String videoGroupListString  = "";
					videoGroups =  new ArrayList<HashMap<String,String>>();
					// The server list is fetched only when the network is up and the
					// CacheKeys.openHomeTabCache entry has expired, and the fresh string is
					// written back to that cache. Otherwise the cached string is used, which may
					// be stale or absent.
					if(NetworkUtil.isNetworkConnected(context)&&
							FileCacheUtil.isCacheExpired(CacheKeys.openHomeTabCache, context)){
						videoGroupListString =  VideoGroupListApi.getVideoGroupList();
						FileCacheUtil.writeSerializable(videoGroupListString, CacheKeys.openHomeTabCache, context);
					}else{
						videoGroupListString = (String)FileCacheUtil.
						readSerializable(CacheKeys.openHomeTabCache, context);
					}
					
					 // A null or empty string skips the spinner setup entirely.
					 if(videoGroupListString != null&&videoGroupListString.length() > 0)
					 {
						 JSONObject videoGroupObject = new JSONObject(videoGroupListString);    
						 // The response is expected as a JSON object whose "success" string is
						 // "true" and whose "list" holds the JSON array text. Each item supplies
						 // "id" and either "grName" or "grEnName".
						 if(videoGroupObject.getString("success").equals("true")){
							 JSONArray videoGroupArray = new JSONArray(videoGroupObject.getString("list"));
							 if(videoGroupArray.length() > 0)
							 {
								 for(int i=0;i<videoGroupArray.length();i++){
									 JSONObject videoGroupItem = videoGroupArray.getJSONObject(i);								
									 HashMap<String,String> map = new HashMap<String,String>();
									 map.put("id", videoGroupItem.getString("id"));
									 // Only the language code "cn" selects grName; every other
									 // language uses grEnName.
									 if(EtcastApplication.getLanguage().equals("cn")){
										 map.put("name", videoGroupItem.getString("grName"));
									 }else{
										 map.put("name", videoGroupItem.getString("grEnName"));
									 }
									 videoGroups.add(map);
								 }
							 }else{
								 // An empty list returns before anything is posted, so the spinner
								 // keeps no adapter.
								 return;
							 }	
							 ((Activity)context).runOnUiThread(new Runnable() { 
		                         public void run() {	
		                        	 
		                        	 // The adapter binds each row's "name" value to
		                        	 // R.id.spinner_name in spinner_item.
		                        	 SimpleAdapter selectVideoGroupAdapter = new SimpleAdapter(context,
		             						videoGroups, R.layout.spinner_item, new String[]{"name"}, new int[]{R.id.spinner_name });
		                        	 videoGroupSpinner.setAdapter(selectVideoGroupAdapter);
		             				
		             				// The posted runnable runs only after onCreate has returned,
		             				// so videoGroupId already holds the prefs value (default "1").
		             				// A saved "1" that matches a row's id selects that row. If no
		             				// row matches, the spinner stays on its first row.
		             				if(videoGroupId != null&&videoGroupId.length() >0){
		             					for(int i = 0;i<videoGroups.size();i++){
			             					if(videoGroups.get(i).get("id").equals(videoGroupId)){
			                        			videoGroupSpinner.setSelection(i);
			                        			return;
			                        		}
			             				}
		             				}else{
		             					videoGroupId = videoGroups.get(0).get("id");
		             				}
			             				
		                         }
		                     });
						 }
						 
					 }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		videoGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// The position maps straight into videoGroups, so this relies on the adapter being
				// built from that same list.
				videoGroupId = videoGroups.get(position).get("id");
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		

		nameEdit.setText(UserInfoUtil.getNickName()+context.getString(R.string.Video_files));
		describeEdit.setHint(R.string.I_want_to_say);
		
		// The saved choices are restored after both loads have been queued; the UI-thread parts of
		// those loads read these values later. The defaults are an empty user group, share type
		// "4" and video group "1".
		userGroupId = EtcastApplication.prefs.getString("user_group", "");
		shareType = EtcastApplication.prefs.getString("shareType_s", "4");
		videoGroupId = EtcastApplication.prefs.getString("VideoGroupType_s", "1");
		// Checking a radio button also fires shareTypeListener. For example, a saved "3" checks
		// userGroupShowRadio and shows userGroupLayout.
		if(shareType.equals("1")){
			onlyMineRadio.setChecked(true);
		}else if(shareType.equals("2")){
			onlyFriendsRadio.setChecked(true);
		}else if(shareType.equals("3")){
			userGroupShowRadio.setChecked(true);
			userGroupLayout.setVisibility(View.VISIBLE);
		}else if(shareType.equals("4")){
			publicShowRadio.setChecked(true);
		}
		
		//初始化用户组列表
		EtcastApplication.taskExecutor.execute(new Runnable() { 
            public void run() {            			
            				
            				try {
            					LocalVideoUploads.userGroups = new ArrayList<HashMap<String,String>>();
            					String userGroupInfo = UserGroupApi.getUserGroup(UserInfoUtil.getUserId());
            					JSONObject obj = new JSONObject(userGroupInfo);
            					// On success two placeholder rows are put first: id "null",
            					// labelled Groups, and id "new", labelled New_Group.
            					if(obj.getString("success").equals("true"))
            					{
            						HashMap<String,String> noGroup = new HashMap<String,String>();
            						noGroup.put("id", "null");
            						noGroup.put("name", context.getString(R.string.Groups));
            						LocalVideoUploads.userGroups.add(noGroup);
            						
            						HashMap<String,String> newGroup = new HashMap<String,String>();
            						newGroup.put("id", "new");
            						newGroup.put("name", context.getString(R.string.New_Group));
            						LocalVideoUploads.userGroups.add(newGroup);
            						
            						JSONArray list = new JSONArray(obj.getString("list"));
            						for(int i=0;i<list.length();i++)
            						{
            					        HashMap<String,String> map = new HashMap<String,String>();
            							// Each list entry is read as a string and parsed again
            							// into its own JSONObject before "id" and "name" are
            							// taken.
            							JSONObject item = new JSONObject(list.getString(i));
        			        			map.put("id", item.getString("id"));
        			        			map.put("name", item.getString("name"));
        			        			LocalVideoUploads.userGroups.add(map);
            						}
                					((Activity)context).runOnUiThread(new Runnable() { 
	                                 public void run() {
                                     
	                                	 SimpleAdapter userGroupAdapter = new SimpleAdapter(context,
	                     						userGroups, R.layout.spinner_item, new String[]{"name"}, new int[]{R.id.spinner_name });
	                                	 userGroupSpinner.setAdapter(userGroupAdapter);
	                                	 // Row 0 is selected first so there is a defined start
	                                	 // before the saved group is restored below.
	                                	 userGroupSpinner.setSelection(0,true);
	                     				 userGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

	                     					public void onItemSelected(AdapterView<?>adapterView,
	                     							View view, int position,long id) {
	                     						// Choosing the "new" row opens UserGroupSelectUser.
	                     						// userGroupId stays "new" until another row is
	                     						// picked.
	                     						userGroupId = userGroups.get(position).get("id");
	                     						 if(userGroupId.equals("new"))
	                     						 {
		                                		   	Intent intent = new Intent();   
		                                		   	intent.setClass(context, UserGroupSelectUser.class); 
		                                		  	context.startActivity(intent); 
	                     						 }
	                     					}
	                     					public void onNothingSelected(AdapterView<?> parent) {
	                     						
	                     					}
	                     					
	                     				});
	                     				
	                     				
	                     				// A saved id selects its matching row. With no saved id
	                     				// and at least one real group, the first real group at
	                     				// index 2 is taken; for example, three server groups make
	                     				// five rows and select index 2.
	                     				if(userGroupId != null&&userGroupId.length() >0){
	                     					for(int i = 0;i<userGroups.size();i++){
	                     						if(userGroups.get(i).get("id").equals(userGroupId)){
	                                    			userGroupSpinner.setSelection(i);
	                                    			return;
	                                    		}
	                     					}
	                     				}else{
	                     					if(userGroups.size() > 2){
	                     						userGroupId = userGroups.get(2).get("id");
	                     						userGroupSpinner.setSelection(2);
	                     					}
	                     				
	                     				}
                                    }
	                    		});
            					}else{
            						// When success is not "true", the server's "msg" is shown
            						// instead and the spinner keeps no adapter.
            						SelectCompany.showToast(obj.getString("msg"));
            					}
            				} catch (Exception e) {
            				}
            			}
		});
	}

	protected void onDestroy() {
		// Closes the VideoInfoDao opened in onCreate.
		uploadHelper.close();
		System.gc();
		super.onDestroy();
	}

}
