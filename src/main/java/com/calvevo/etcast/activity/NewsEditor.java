/*
 * Lets the user build a multi-window video: pick a layout template, fill each window with a video
 * and a rotation angle, choose which window supplies sound, then send it all to the server for
 * compositing. onCreate restores saved sharing and group choices from prefs, starts two background
 * loads that fill the video group and user group spinners, and opens the template picker at once.
 * Replies come back through onActivityResult. A template builds one framed preview per window, and
 * a window click leads to the video picker and then the rotation screen, which write into the
 * shared windows list. SynthesisVideo reads that list, the sound index and the form fields on a
 * worker thread and posts the request.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.api.UserGroupApi;
import com.calvevo.etcast.api.VideoGroupListApi;
import com.calvevo.etcast.api.upload.MultiScreenRequest;
import com.calvevo.etcast.base.RotateImageView;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.model.ScreenInfo;
import com.calvevo.etcast.model.ScreenLayout;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.util2.FileCacheUtil;
import com.calvevo.etcast.util2.NetworkUtil;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsEditor extends Activity {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell the
	 * template, video and rotation replies apart.
	 */
	private static final int selectTemplate = 1;
	private static final int selectVideoFile = 2;
	private static final int changeToRotaryImg = 3;
	private String videoDescription = "";
	/**
	 * Window descriptions of the current template. The view arrays below are built with the same
	 * length, so index i in each refers to the same window. Video URL and angle are written into
	 * these entries and read back when composing.
	 */
	ArrayList<ScreenInfo> windows;
	/**
	 * Index of the window last clicked, taken from its view tag. The video reply and the rotation
	 * reply both write into this window, so it must not change between the two.
	 */
	private int selectedWindow;
	private int selectedSound;
	private double scaleFactor;
	private double widthRatio;
	private double heightRatio;
	RelativeLayout[] windowLayouts;
	RotateImageView[] windowImages;
	/**
	 * Starts empty so the sound button can be pressed before any template exists; the wrap check
	 * then resets the index to 0 and the redraw loop does nothing.
	 */
	ImageView[] soundIcons = new ImageView[0];

	//合成类型	
	private String shareType;
	//合成视频名
	private String videoName;
	private EditText videoNameInput;
	private EditText descriptionInput;
	private RadioGroup shareTypeGroup;
	private RadioButton onlyMineButton;
	private RadioButton onlyFriendsButton;
	private RadioButton publicButton;
	private RadioButton userGroupButton;
	private LinearLayout userGroupLayout;
	public Spinner userGroupSpinner;
	//视频分组	
	String videoGroupId;
	/**
	 * Video group entries with keys id and name, in spinner order, so a spinner position indexes
	 * this list directly.
	 */
	ArrayList<HashMap<String, String>> videoGroups;
	Spinner videoGroupSpinner;

	ScreenLayout template;
	/**
	 * Static, so one list is shared by every instance of this activity. Positions 0 and 1 hold
	 * fixed entries and server groups start at 2.
	 */
	public static ArrayList<HashMap<String, String>> groupList;
	String userGroupId;
	/**
	 * Index of the window whose audio is used; it is sent as the first field of the compose info.
	 */
	private int activeSoundIndex = 0;
	Context context;
	private AbsoluteLayout templateLayout;
	private ImageView soundOutputButton;

	public void ChooseA_Template(View v) {
		Intent templateIntent = new Intent(context, MultiScreenSelectTemplate.class);
		startActivityForResult(templateIntent, selectTemplate);
	}

	public void MultiScreenBack(View v) {
		finish();
	}


	/**
	 * A template is required first, because the window list and the template id come from it. The
	 * upload call blocks, so it runs on the shared executor; the name and description fields are
	 * read there at send time.
	 */
	public void SynthesisVideo(View v) {
		if (template == null) {
			Toast.makeText(context, R.string.label_choose_template, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			EtcastApplication.taskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					videoName = videoNameInput.getText().toString();
					videoDescription = descriptionInput.getText().toString();
					StringBuffer multiVideoInfo = new StringBuffer();
					// Builds soundIndex;url|angle;url|angle with a ';' after every window, then
					// drops the last character. For example, sound index 1 and two windows give
					// 1;a.mp4|0;b.mp4|90. With no windows, the string 1; becomes 1.
					multiVideoInfo.append(activeSoundIndex + ";");
					for (int i = 0; i < windows.size(); i++) {
						multiVideoInfo.append(windows.get(i).getVideoUrl() + "|" + windows.get(i).getZIndex() + ";");
					}
					multiVideoInfo.deleteCharAt(multiVideoInfo.length() - 1);
					Log.e("MultiScreen----", "窗口合成信息----" + multiVideoInfo.toString());
					//TemplateId,用户id,多媒体窗口信息：视频文件|角度，声音索引,视频分组,是否公开,视频名字,视频描述
					String result = MultiScreenRequest.setMultiScreen(template.getId() + "", UserInfoUtil.getUserId(), multiVideoInfo.toString(), videoGroupId, shareType, videoName, videoDescription);
					// A reply containing true shows the toast and closes the editor; any other
					// reply leaves the screen as it is, with no message.
					if (result.indexOf("true") >= 0) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(context, R.string.The_server_is_composite_video, Toast.LENGTH_SHORT).show();
							}
						});
						finish();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case selectTemplate:
				    
					// Replaces any earlier template: the old window views are removed, and all
					// arrays and the sound index are rebuilt below.
					template = (ScreenLayout) data.getSerializableExtra("TemplateInfo");
					windows = template.getScreens();
					templateLayout.removeAllViewsInLayout();
					double templateWidth = template.getWidth();
					double templateHeight = template.getHeight();
					int templateViewWidth = EtcastApplication.screenWidth;
					int templateViewHeight = EtcastApplication.screenHeight;
					// The template is scaled by screen width over template width, halved for a
					// portrait template and capped at 0.5. For a 1920-wide landscape template on a
					// 1080-wide screen, 0.5625 is capped to 0.5. For a 1080x1920 portrait
					// template, 1.0 is halved to 0.5.
					widthRatio = (double) templateViewWidth / templateWidth;
					heightRatio = (double) templateViewHeight / templateHeight;
					scaleFactor = 1;
					//当模板的高大于宽时显示区域缩小为原来的1/2
					if (templateHeight > templateWidth) {
						widthRatio *= 0.5;
						scaleFactor = 0.4;
					}
					if(widthRatio > 0.5 ){
					    widthRatio = 0.5;
					}
					windows = template.getScreens();
					activeSoundIndex = 0;
					windowLayouts = new RelativeLayout[windows.size()];
					windowImages = new RotateImageView[windows.size()];
					soundIcons = new ImageView[windows.size()];
					LinearLayout.LayoutParams windowImgParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					LinearLayout.LayoutParams soundIconParam = new LinearLayout.LayoutParams(30, 30);
					for (int i = 0; i < windows.size(); i++) {
						ScreenInfo tempWindow = windows.get(i);
						windowLayouts[i] = new RelativeLayout(context);
						AbsoluteLayout.LayoutParams tempLayoutParam = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);

						windowLayouts[i].setLayoutParams(tempLayoutParam);
						AbsoluteLayout.LayoutParams windowParam = (AbsoluteLayout.LayoutParams) windowLayouts[i].getLayoutParams();

						// All four values use widthRatio, so the windows keep the template's
						// proportions.
						int x = (int) (tempWindow.getWinX() * widthRatio);
						int y = (int) (tempWindow.getWinY() * widthRatio);
						int width = (int) (tempWindow.getWinW() * widthRatio);
						int height = (int) (tempWindow.getWinH() * widthRatio);
						
						// The three checks run in order, which lifts short windows to a usable
						// height. 50 becomes 150, 70 becomes 150 and 90 becomes 150; 10 becomes
						// 110 and then passes the later checks. Heights of 100 or more are left as
						// they are.
						if(height<60){ height = height+100; }
						if(height<80){ height = height+80; }
						if(height<100){ height = height+60; }
						windowParam.x = x;
						windowParam.y = y ;
						windowParam.height = height;
						windowParam.width = width - 30;
						
						windowLayouts[i].setLayoutParams(windowParam);
						windowLayouts[i].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.login_edit_normal));
						windowImages[i] = new RotateImageView(context);
						windowImages[i].setLayoutParams(windowImgParam);
						windowImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
						windowLayouts[i].addView(windowImages[i]);
						soundIcons[i] = new ImageView(context);
						soundIcons[i].setLayoutParams(soundIconParam);
						// Window 0 starts as the sound window, matching activeSoundIndex, which
						// is reset to 0 above.
						if (i == 0) {
							soundIcons[i].setImageResource(R.drawable.icon_sound_on);
						} else {
							soundIcons[i].setImageResource(R.drawable.icon_sound_off);
						}

						windowLayouts[i].addView(soundIcons[i]);
						templateLayout.addView(windowLayouts[i]);
					}
					// Click handlers are bound after the loop, because they use every entry of the
					// window and sound icon arrays.
					bindWindowClicks();
					break;
				case selectVideoFile:
					// The video picker reply only stores the file path and passes the screenshot
					// URL to the rotation screen; the preview is drawn once the angle comes back.
					SubChannelInfo subChannelInfo = (SubChannelInfo) data.getSerializableExtra("subChanelInfo");
					windows.get(selectedWindow).setVideoUrl(subChannelInfo.getZbFilePath());
					Intent intent = new Intent(context,RotaryImgActivity.class);
					intent.putExtra("imageUrl", subChannelInfo.getScreenShotsImgUrl());
					startActivityForResult(intent, changeToRotaryImg);
					break;
				case changeToRotaryImg:
					// The angle arrives as a string and is parsed as an int. The same value is
					// stored as the window's ZIndex, which SynthesisVideo sends after the '|'.
					String imgAngle = data.getStringExtra("ImageRotaryValue");
					int angle = Integer.parseInt(imgAngle);
					String imgUrl = data.getStringExtra("imageUrl");
					EtcastApplication.imageLoader.displayImage(imgUrl.trim(), windowImages[selectedWindow], EtcastApplication.thumbnailOptions,
							EtcastApplication.fadeInListener);
					windows.get(selectedWindow).setZIndex(angle);
					windowImages[selectedWindow].rotateTo(angle);
					break;
			}
		}
	}

	/**
	 * Each window layout and each sound icon carries its index as a tag, so one listener body
	 * finds its window from the clicked view instead of a loop variable.
	 */
	private void bindWindowClicks() {
		for (int i = 0; i < windowLayouts.length; i++) {
			windowLayouts[i].setTag(i);
			windowLayouts[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedWindow = (Integer) v.getTag();
					Intent multiScreenIntent = new Intent(context, MultiScreenSelectVideo.class);
					startActivityForResult(multiScreenIntent, selectVideoFile);
				}
			});
			
			for (int j = 0; j < soundIcons.length; j++) {
				soundIcons[j].setTag(j);
				soundIcons[j].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a window's icon makes that window the sound window and shows its
						// icon as on.
						selectedSound = (Integer) v.getTag();
						soundIcons[selectedSound].setImageResource(R.drawable.icon_sound_on);
						activeSoundIndex = selectedSound;
					}
				});
			}
		}
	}
	/**
	 * Keeps shareType in step with the checked button. The user group row is shown only for "3".
	 */
	private RadioGroup.OnCheckedChangeListener shareTypeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Codes are 1 only mine, 2 friends, 3 user group and 4 public; an id that matches none
			// of the buttons keeps the previous code.
			if (checkedId == onlyMineButton.getId()) {
				shareType = "1";
			} else if (checkedId == onlyFriendsButton.getId()) {
				shareType = "2";
			} else if (checkedId == publicButton.getId()) {
				shareType = "4";
			} else if (checkedId == userGroupButton.getId()) {
				shareType = "3";
			}
			userGroupLayout.setVisibility(shareType.equals("3") ? View.VISIBLE : View.GONE);
		}
	};
	/**
	 * Moves the sound window to the next one in order and redraws every icon, so only the active
	 * one shows as on. With three windows, index 2 moves to 3, which wraps to 0.
	 */
	private View.OnClickListener soundClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			activeSoundIndex += 1;
			if (activeSoundIndex >= soundIcons.length)
				activeSoundIndex = 0;
			for (int i = 0; i < soundIcons.length; i++) {
				if (i == activeSoundIndex) {
					soundIcons[i].setImageResource(R.drawable.icon_sound_on);
				} else {
					soundIcons[i].setImageResource(R.drawable.icon_sound_off);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_editor);
		templateLayout = (AbsoluteLayout) this.findViewById(R.id.TemplateViewLay);
		context = this;
		// Defaults when nothing is saved: no user group, public sharing and video group 1.
		userGroupId = EtcastApplication.prefs.getString("user_group", "");
		shareType = EtcastApplication.prefs.getString("shareType_s", "4");
		videoGroupId = EtcastApplication.prefs.getString("VideoGroupType_s", "1");
		soundOutputButton = (ImageView) findViewById(R.id.ChangeSoundOutputWin);
		soundOutputButton.setOnClickListener(soundClickListener);
		videoNameInput = (EditText) findViewById(R.id.MultiScreenVideoName);
		descriptionInput = (EditText) findViewById(R.id.MultiScreenVideoDescribe);
		shareTypeGroup = (RadioGroup) findViewById(R.id.MultiScreenshareTypeGroup);
		onlyMineButton = (RadioButton) findViewById(R.id.only_mine);  
		onlyFriendsButton = (RadioButton) findViewById(R.id.only_friends);
		publicButton = (RadioButton) findViewById(R.id.public_show);
		userGroupButton = (RadioButton) findViewById(R.id.userGroup_show);  
		userGroupLayout = (LinearLayout) findViewById(R.id.userGroupLay);
		userGroupSpinner = (Spinner) findViewById(R.id.user_group);
		//视频分组	
		videoGroupSpinner = (Spinner) findViewById(R.id.VideoGroupType);
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					videoGroups = new ArrayList<HashMap<String, String>>();
					String data = null;
					// The list is fetched only when the device is online and the cache has
					// expired, and the fresh reply is written to the cache. Otherwise the cached
					// copy is read instead.
					if (NetworkUtil.isNetworkConnected(context) && FileCacheUtil.isCacheExpired(CacheKeys.openHomeTabCache, context)) {
						data = VideoGroupListApi.getVideoGroupList();
						FileCacheUtil.writeSerializable(data, CacheKeys.openHomeTabCache, context);
					} else {
						data = (String) FileCacheUtil.readSerializable(CacheKeys.openHomeTabCache, context);
					}
					// Each early return leaves the spinner without an adapter, so no groups are
					// listed and videoGroupId keeps its saved value.
					if (data == null || data.length() <= 0) {
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					String isSuccess = jsonObject.getString("success");
					if (!isSuccess.equals("true")) {
						return;
					}
					String dataResult = jsonObject.getString("list");
					JSONArray jsonArray = new JSONArray(dataResult);
					if (jsonArray.length() <= 0) {
						return;
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject group = jsonArray.getJSONObject(i);
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("id", group.getString("id"));
						// The name comes from grName when the language is cn and from grEnName for
						// any other language.
						if (EtcastApplication.getLanguage().equals("cn")) {
							item.put("name", group.getString("grName"));
						} else {
							item.put("name", group.getString("grEnName"));
						}
						videoGroups.add(item);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SimpleAdapter simpleAdapter = new SimpleAdapter(context, videoGroups, R.layout.spinner_item, new String[] { "name" },
									new int[] { R.id.spinner_name });
							videoGroupSpinner.setAdapter(simpleAdapter);
							// An empty saved id falls back to the first group's id. Otherwise the
							// spinner moves to the entry whose id matches the saved one, if there
							// is such an entry.
							if (videoGroupId == null || videoGroupId.length() <= 0) {
								videoGroupId = videoGroups.get(0).get("id");
							} else {
								for (int i = 0; i < videoGroups.size(); i++) {
									String id = videoGroups.get(i).get("id");
									if (id.equals(videoGroupId)) {
										videoGroupSpinner.setSelection(i);
										break;
									}
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		videoGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes videoGroups because the adapter was built from that same
				// list.
				videoGroupId = videoGroups.get(position).get("id");
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
            }
		});
		
		videoNameInput.setText(UserInfoUtil.getNickName() + this.getString(R.string.Video_files));
		descriptionInput.setHint(R.string.I_want_to_say);
		// Restores the saved sharing choice before the listener is attached, so for code 3 the
		// user group row is shown here directly.
		if (shareType.equals("1")) {
			onlyMineButton.setChecked(true);
		} else if (shareType.equals("2")) {
			onlyFriendsButton.setChecked(true);
		} else if (shareType.equals("3")) {
			userGroupButton.setChecked(true);
			userGroupLayout.setVisibility(View.VISIBLE);
		} else if (shareType.equals("4")) {
			publicButton.setChecked(true);
		}
		shareTypeGroup.setOnCheckedChangeListener(shareTypeListener);
		
		//加载用户组
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					groupList = new ArrayList<HashMap<String, String>>();
					String data = UserGroupApi.getUserGroup(UserInfoUtil.getUserId());
					JSONObject jsonObject = new JSONObject(data);
					String isSuccess = jsonObject.getString("success");
					if (isSuccess.equals("true")) {
						//获取用户分组
						HashMap<String, String> allGroupsItem = new HashMap<String, String>();
						// Two fixed entries come first: an all-groups entry whose id is the text
						// null and a new-group entry whose id is new. Server groups follow from
						// position 2.
						allGroupsItem.put("id", "null");
						allGroupsItem.put("name", context.getString(R.string.Groups));
						groupList.add(allGroupsItem);
						//添加一个新建分组
						HashMap<String, String> newGroupItem = new HashMap<String, String>();
						newGroupItem.put("id", "new");
						newGroupItem.put("name", context.getString(R.string.New_Group));
						groupList.add(newGroupItem);
						
						
						JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> groupItem = new HashMap<String, String>();
							JSONObject group = new JSONObject(jsonArray.getString(i));
							groupItem.put("id", group.getString("id"));
							groupItem.put("name", group.getString("name"));
							groupList.add(groupItem);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SimpleAdapter simpleAdapter = new SimpleAdapter(context, groupList, R.layout.spinner_item, new String[] { "name" },
										new int[] { R.id.spinner_name });
								userGroupSpinner.setAdapter(simpleAdapter);
								userGroupSpinner.setSelection(0, true);
								userGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				                    @Override

				                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				                    	// Picking the new entry opens the screen for creating a
				                    	// group, and userGroupId stays set to new.
				                    	userGroupId = groupList.get(position).get("id");
				                    	if (userGroupId.equals("new")) {
											Intent intent = new Intent();
											intent.setClass(context, UserGroupSelectUser.class);
											context.startActivity(intent);
										}
				                    }
				                    @Override
				                    public void onNothingSelected(AdapterView<?> parent) {
				                    }
								});
								// With no saved id, the first server group at position 2 is chosen
								// if one exists; otherwise the spinner stays on the fixed first
								// entry. A saved id selects its matching row.
								if (userGroupId == null || userGroupId.length() <= 0) {
									if (groupList.size() > 2) {
										userGroupId = groupList.get(2).get("id");
										userGroupSpinner.setSelection(2);
										
									}
								} else {
									for (int i = 0; i < groupList.size(); i++) {
										String id = groupList.get(i).get("id");
										if (id.equals(userGroupId)) {
											userGroupSpinner.setSelection(i);
											break;
										}
									}
								}
							}
						});
					} else {
						// On a failed reply the server's msg text is shown through SelectCompany.
						SelectCompany.showToast(jsonObject.getString("msg"));
					}
				} catch (Exception e) {
				}
			}
		});
		
		// The template picker opens right away on entry. Until a template comes back, template,
		// windows and the window views are still null, and there are no sound icons.
		Intent multiScreenIntent = new Intent(context, MultiScreenSelectTemplate.class);
		startActivityForResult(multiScreenIntent, selectTemplate);
	}
}
