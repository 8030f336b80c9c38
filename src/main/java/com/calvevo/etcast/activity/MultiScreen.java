/*
 * Lets the user build a multi-window video and send it to the server for merging. A chosen
 * template splits the preview into windows, each window gets a video and a rotation, and one
 * window supplies the sound. onCreate fills the sharing form, starts two background loads that
 * fill the video group and user group spinners on the UI thread, and opens the template chooser.
 * onActivityResult handles request codes 1 (template), 2 (video for the tapped window) and 3
 * (rotation), writing into windowList and the per-window view arrays. SynthesisVideo reads
 * windowList, soundIndex and the form fields, so it needs a template first.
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiScreen extends Activity {
	private String description = "";
	/**
	 * Scale factors from template units to screen pixels; window positions and sizes are computed
	 * with widthScale.
	 */
	private double widthScale, heightScale, layoutScale;
	private AbsoluteLayout templateLayout;
	private String videoName, shareType;
	String userGroup, videoGroupType;
	/**
	 * Shared with the user group loader thread; entries 0 and 1 are the "null" and "new"
	 * placeholders, and real groups start at index 2.
	 */
	public static ArrayList<HashMap<String, String>> userGroups;
	public Spinner userGroupSpinner;
	Spinner videoGroupSpinner;
	ArrayList<HashMap<String, String>> videoGroupList;
	private EditText describeEdit, videoNameEdit;
	private RadioGroup shareTypeGroup;
	private RadioButton onlyMineButton, onlyFriendsButton, publicShowButton,
			userGroupShowButton;
	private LinearLayout userGroupLayout;
	ScreenLayout templateInfo;
	ArrayList<ScreenInfo> windowList;
	/**
	 * The three view arrays are parallel to windowList, one slot per template window, and are
	 * rebuilt on each template result.
	 */
	RelativeLayout[] windowLayouts;
	RotateImageView[] windowImages;
	ImageView soundIcons[] = new ImageView[0];
	/**
	 * selectedWindow is the index of the window that the pending request 2 and request 3 results
	 * apply to.
	 */
	private int selectedWindow, selectedSound;
	private ImageView soundOutputButton;
	/**
	 * Index of the window whose audio is used; it is sent first in the merge message.
	 */
	private int soundIndex = 0;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.multi_screen);
		templateLayout = (AbsoluteLayout) findViewById(R.id.TemplateViewLay);
		context = this;

		// Saved preferences give the starting form values, defaulting to no group, public sharing
		// ("4") and video group "1" when nothing is stored.
		userGroup = EtcastApplication.prefs.getString("user_group", "");
		shareType = EtcastApplication.prefs.getString("shareType_s", "4");
		videoGroupType = EtcastApplication.prefs.getString("VideoGroupType_s",
				"1");

		// 切换输出声音
		soundOutputButton = (ImageView) findViewById(R.id.ChangeSoundOutputWin);
		soundOutputButton.setOnClickListener(soundClickListener);

		videoNameEdit = (EditText) findViewById(R.id.MultiScreenVideoName);
		describeEdit = (EditText) findViewById(R.id.MultiScreenVideoDescribe);

		shareTypeGroup = (RadioGroup) findViewById(R.id.MultiScreenshareTypeGroup);
		onlyMineButton = (RadioButton) findViewById(R.id.only_mine);
		onlyFriendsButton = (RadioButton) findViewById(R.id.only_friends);
		publicShowButton = (RadioButton) findViewById(R.id.public_show);
		userGroupShowButton = (RadioButton) findViewById(R.id.userGroup_show);
		userGroupLayout = (LinearLayout) findViewById(R.id.userGroupLay);
		userGroupSpinner = (Spinner) findViewById(R.id.user_group);
		videoGroupSpinner = (Spinner) findViewById(R.id.VideoGroupType);

		// Runs off the UI thread because it may hit the network; the spinner is filled later
		// through runOnUiThread.
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					videoGroupList = new ArrayList<HashMap<String, String>>();
					String videoGroupListStr = null;
					// Fetches fresh data only when online and the cache is stale, then rewrites
					// the cache; otherwise it reads the cached string, and a null or empty string
					// leaves the spinner unfilled.
					if (NetworkUtil.isNetworkConnected(context)
							&& FileCacheUtil.isCacheExpired(
									CacheKeys.openHomeTabCache, context)) {
						videoGroupListStr = VideoGroupListApi
								.getVideoGroupList();
						FileCacheUtil.writeSerializable(videoGroupListStr,
								CacheKeys.openHomeTabCache, context);
					} else {
						videoGroupListStr = (String) FileCacheUtil
								.readSerializable(CacheKeys.openHomeTabCache,
										context);
					}
					if (videoGroupListStr != null
							&& videoGroupListStr.length() > 0) {
						JSONObject obj = new JSONObject(videoGroupListStr);
						// A reply whose success is not "true", or an empty list, leaves the
						// spinner without an adapter.
						if (obj.getString("success").equals("true")) {
							JSONArray list = new JSONArray(
									obj.getString("list"));
							HashMap<String, String> videoGroup;
							JSONObject groupObj;
							if (list.length() > 0) {
								for (int i = 0; i < list.length(); i++) {
									groupObj = list.getJSONObject(i);
									videoGroup = new HashMap<String, String>();
									videoGroup.put("id", groupObj.getString("id"));
									String language = EtcastApplication
											.getLanguage();
									// Labels follow the app language: Chinese names for "cn",
									// English names for anything else.
									if (language.equals("cn")) {
										videoGroup.put("name",
												groupObj.getString("grName"));
									} else {
										videoGroup.put("name",
												groupObj.getString("grEnName"));
									}
									videoGroupList.add(videoGroup);
								}
								((Activity) context).runOnUiThread(new Runnable() {

									public void run() {
										SimpleAdapter adapter = new SimpleAdapter(
												context,
												videoGroupList,
												R.layout.spinner_item,
												new String[] { "name" },
												new int[] { R.id.spinner_name });
										videoGroupSpinner.setAdapter(adapter);
										// 设置默认选择值
										if (videoGroupType != null
												&& videoGroupType.length() > 0) {

											// Restores the saved group by matching its id; if no
											// id matches, the spinner stays on its first item
											// while videoGroupType keeps the saved value.
											for (int i = 0; i < videoGroupList
													.size(); i++) {
												if (videoGroupList.get(i)
														.get("id")
														.equals(videoGroupType)) {
													// 设置选择默认值
													videoGroupSpinner
															.setSelection(i);
													break;
												}
											}
										} else {
											// Only reached when the saved type is empty; the first
											// group's id becomes the default.
											videoGroupType = videoGroupList
													.get(0).get("id");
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

		videoGroupSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Keeps videoGroupType in step with the spinner, since SynthesisVideo
						// sends this value.
						videoGroupType = videoGroupList.get(position).get("id");
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// The default title is the user's nickname followed by the localized video-file suffix.
		videoNameEdit.setText(UserInfoUtil.getNickName()
				+ context.getString(R.string.Video_files));
		describeEdit.setHint(R.string.I_want_to_say);
		// Checks the radio button for the saved share code; an unknown code leaves none checked.
		if (shareType.equals("1")) {
			onlyMineButton.setChecked(true);
		} else if (shareType.equals("2")) {
			onlyFriendsButton.setChecked(true);
		} else if (shareType.equals("3")) {
			userGroupShowButton.setChecked(true);
			userGroupLayout.setVisibility(View.VISIBLE);
		} else if (shareType.equals("4")) {
			publicShowButton.setChecked(true);
		}
		shareTypeGroup.setOnCheckedChangeListener(shareTypeListener);

		// Loads the user's groups in the background; any exception is caught with no message,
		// leaving the spinner empty.
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					userGroups = new ArrayList<HashMap<String, String>>();
					String userGroupJson = UserGroupApi.getUserGroup(UserInfoUtil
							.getUserId());
					JSONObject obj = new JSONObject(userGroupJson);
					if (obj.getString("success").equals("true")) {
						// Two fixed entries come before the server groups: a "null" id labelled as
						// the group prompt and a "new" id that opens group creation.
						HashMap<String, String> userGroupMap = new HashMap<String, String>();
						userGroupMap.put("id", "null");
						userGroupMap.put("name", context.getString(R.string.Groups));
						userGroups.add(userGroupMap);
						userGroupMap = new HashMap<String, String>();
						userGroupMap.put("id", "new");
						userGroupMap.put("name",context.getString(R.string.New_Group));
						userGroups.add(userGroupMap);
						JSONArray list = new JSONArray(obj.getString("list"));
						for (int i = 0; i < list.length(); i++) {
							userGroupMap = new HashMap<String, String>();
							JSONObject groupObj = new JSONObject(list.getString(i));
							userGroupMap.put("id", groupObj.getString("id"));
							userGroupMap.put("name", groupObj.getString("name"));
							userGroups.add(userGroupMap);
						}
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								SimpleAdapter adapter = new SimpleAdapter(
										context, userGroups, R.layout.spinner_item,
										new String[] { "name" },
										new int[] { R.id.spinner_name });
								userGroupSpinner.setAdapter(adapter);
								// 默认选中第一项
								userGroupSpinner.setSelection(0, true);
								// The listener is attached after the initial setSelection(0,
								// true), so later selections are what set userGroup.
								userGroupSpinner
										.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											public void onItemSelected(
													AdapterView<?> parent,
													View view, int position, long id) {
												userGroup = userGroups.get(position)
														.get("id");
												// Choosing the "new" entry opens the screen for
												// picking users for a new group.
												if (userGroup.equals("new")) {
													Intent intent = new Intent();
													intent.setClass(context,UserGroupSelectUser.class);
													context.startActivity(intent);// 跳转到添加联系人页面
												}
											}
											public void onNothingSelected(
													AdapterView<?> parent) {
											}
										});
								// 设置默认选择值
								if (userGroup != null && userGroup.length() > 0) {
									for (int i = 0; i < userGroups.size(); i++) {
										if (userGroups.get(i).get("id").equals(userGroup)) {
											// 设置选择默认值
											userGroupSpinner.setSelection(i);
											break;
										}
									}

								} else {
									// With no saved group, the first real group (index 2) is
									// preselected; for example, a list of prompt, new and Family
									// selects Family. With no real groups, userGroup stays empty.
									if (userGroups.size() > 2) {
										userGroup = userGroups.get(2).get("id");
										userGroupSpinner.setSelection(2);
									}
								}
							}
						});
					} else {
						// Shows the server's msg text when success is not "true".
						SelectCompany.showToast(obj.getString("msg"));
					}
				} catch (Exception e) {
				}
			}

		});
		Intent intent = new Intent(this, MultiScreenSelectTemplate.class);
		// The template chooser opens at once. The window and image arrays stay unset, and the sound
		// array empty, until request 1 returns RESULT_OK.
		startActivityForResult(intent, 1);// 跳转到模版选择
	}

	// 每个窗口的点击函数
	private void bindWindowClicks() {
		// Each window's tag is its index, so one listener shape can tell which window was tapped.
		for (int i = 0; i < windowLayouts.length; i++) {
			// 每个窗口需要指定属性
			windowLayouts[i].setTag(i);
			// 窗口点击添加反应
			windowLayouts[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 选择当前窗口
					selectedWindow = (Integer) v.getTag();
					Intent intent = new Intent(context,
							MultiScreenSelectVideo.class);
					startActivityForResult(intent, 2);
				}
			});

			// 声音图标添加点击事件
			for (int j = 0; j < soundIcons.length; j++) {
				// 设置声音选择tag
				soundIcons[j].setTag(j);
				// 选择一个声音图标
				soundIcons[j].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						selectedSound = (Integer) v.getTag();
						//选择当前声音，其余关闭
						for (int n = 0; n < soundIcons.length; n++) {
							soundIcons[n].setImageResource(n == selectedSound
									? R.drawable.icon_sound_on
									: R.drawable.icon_sound_off);
						}
						//设置索引
						soundIndex = selectedSound;
					}
				});
			}
		}
	}

	// 绑定声音点击的事件
	private View.OnClickListener soundClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Cycles the sound source through the windows. With three windows, soundIndex 2
			// becomes 3 and wraps to 0, and then only icon 0 shows as on.
			soundIndex = soundIndex + 1;
			// 循环整个数组
			if (soundIndex >= soundIcons.length) {
				soundIndex = 0;
			}
			for (int i = 0; i < soundIcons.length; i++) {
				if (i == soundIndex) {
					soundIcons[i].setImageResource(R.drawable.icon_sound_on);
				} else {
					soundIcons[i].setImageResource(R.drawable.icon_sound_off);
				}
			}
		}
	};

	// The share codes: only mine "1", friends "2", user group "3", public "4". Only "3" shows the
	// user group chooser.
	private RadioGroup.OnCheckedChangeListener shareTypeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the checked button to its share code before the user group row is shown or
			// hidden.
			if (checkedId == onlyMineButton.getId()) {
				shareType = "1";
			} else if (checkedId == onlyFriendsButton.getId()) {
				shareType = "2";
			} else if (checkedId == userGroupShowButton.getId()) {
				shareType = "3";
			} else if (checkedId == publicShowButton.getId()) {
				shareType = "4";
			}
			userGroupLayout.setVisibility(shareType.equals("3") ? View.VISIBLE : View.GONE);
		}
	};

	// 选择模版
	public void ChooseA_Template(View v) {
		// Picking a template again replaces windowList with the new template's windows and
		// rebuilds the preview, so earlier video and rotation picks no longer apply.
		Intent intent = new Intent(this, MultiScreenSelectTemplate.class);
		startActivityForResult(intent, 1);
	}

	public void MultiScreenBack(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, leaving the current state unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// 获得模版
				templateInfo = (ScreenLayout) data.getSerializableExtra("TemplateInfo");
				windowList = templateInfo.getScreens();
				// 先删除界面视图
				templateLayout.removeAllViewsInLayout();
				// 获得模版宽高
				double width = templateInfo.getWidth();
				double height = templateInfo.getHeight();
				int screenWidth = EtcastApplication.screenWidth;
				int screenHeight = EtcastApplication.screenHeight;
				// 窗口显示的缩放比例
				widthScale = screenWidth / width;
				heightScale = screenHeight / height;
				layoutScale = 1;

				// Portrait templates, taller than wide, halve the width scale.
				if (height > width) {
					layoutScale = 0.4;
					widthScale = widthScale * 0.5;
				}
				// The cap keeps the preview at no more than half the template size.
				if (widthScale > 0.5) {
					widthScale = 0.5;
				}

				windowList = templateInfo.getScreens();
				soundIndex = 0;
				// soundIndex resets to 0 so the first window is the sound source again, and the
				// arrays are sized to the window count.
				windowLayouts = new RelativeLayout[windowList.size()];
				windowImages = new RotateImageView[windowList.size()];
				soundIcons = new ImageView[windowList.size()];
				// 设置窗口图片和声音
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				LinearLayout.LayoutParams soundParams = new LinearLayout.LayoutParams(
						30, 30);
				for (int k = 0; k < windowList.size(); k++) {
					ScreenInfo window = windowList.get(k);

					windowLayouts[k] = new RelativeLayout(context);
					// The params start with zero size and position and are filled in once attached
					// to the view.
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
							0, 0, 0, 0);

					windowLayouts[k].setLayoutParams(params);
					
					params = (AbsoluteLayout.LayoutParams) windowLayouts[k].getLayoutParams();
					// Both axes use widthScale. With 0.5, a window at (400, 200) sized 960x540
					// lands at (200, 100) and is 270 high and 450 wide after the 30 px trim.
					int x = (int) (window.getWinX() * widthScale);
					int y = (int) (window.getWinY() * widthScale);
					int windowHeight = (int) (window.getWinH() * widthScale);
					int windowWidth = (int) (window.getWinW() * widthScale);

					// 窗口过矮时逐级加高
					if (windowHeight < 60) {
						windowHeight = windowHeight + 100;
					}
					if (windowHeight < 80) {
						windowHeight = windowHeight + 80;
					}
					if (windowHeight < 100) {
						windowHeight = windowHeight + 60;
					}
					params.x = x;
					params.y = y;
					params.height = windowHeight;
					params.width = windowWidth - 30;
					// 窗口展示视图座标属性
					windowLayouts[k].setLayoutParams(params);
					windowLayouts[k].setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.login_edit_normal));

					windowImages[k] = new RotateImageView(context);
					windowImages[k].setLayoutParams(imageParams);
					windowImages[k].setScaleType(ImageView.ScaleType.FIT_XY);

					// The image fills the window and the sound icon is added after it, so the icon
					// draws on top inside the RelativeLayout.
					windowLayouts[k].addView(windowImages[k]);

					soundIcons[k] = new ImageView(context);
					soundIcons[k].setLayoutParams(soundParams);
					// The first window starts with sound on, matching soundIndex, which is reset to 0
					// above.
					if (k == 0) {
						soundIcons[k].setImageResource(R.drawable.icon_sound_on);
					} else {
						soundIcons[k].setImageResource(R.drawable.icon_sound_off);
					}
					windowLayouts[k].addView(soundIcons[k]);
					// 添加进模版视图
					templateLayout.addView(windowLayouts[k]);
				}
				// Listeners are bound only after all arrays are filled, because the sound icon
				// handlers index across the whole array.
				bindWindowClicks();
				break;
			case 2:
				// Stores the chosen clip's file path on the selected window, then asks for a
				// rotation of its screenshot.
				SubChannelInfo channel = (SubChannelInfo) data
						.getSerializableExtra("subChanelInfo");
				windowList.get(selectedWindow).setVideoUrl(
						channel.getZbFilePath());
				Intent intent = new Intent(context, RotaryImgActivity.class);
				intent.putExtra("imageUrl", channel.getScreenShotsImgUrl());
				startActivityForResult(intent, 3);// 跳转到选择画面缩放转换
				break;
			case 3:
				String degrees = data.getStringExtra("ImageRotaryValue");
				// The rotation comes back as a string and must parse as an integer, or parseInt
				// throws.
				int degree = Integer.parseInt(degrees);
				String imgurl = data.getStringExtra("imageUrl");
				EtcastApplication.imageLoader.displayImage(imgurl.trim(),
						windowImages[selectedWindow],
						EtcastApplication.thumbnailOptions,
						EtcastApplication.fadeInListener);
				// The degree is stored as the window's z-index, which is the value the merge
				// message sends after the "|".
				windowList.get(selectedWindow).setZIndex(degree);

				windowImages[selectedWindow].rotateTo(degree);
				break;
			}

		}

	};

	public void SynthesisVideo(View v) {
		// Until a template is chosen, templateInfo and windowList are null and there is nothing to
		// merge.
		if (templateInfo == null) {
			return;
		}

		try {
			// The merge runs on the executor, and the EditText contents are read inside that
			// background task.
			EtcastApplication.taskExecutor.execute(new Runnable() {
				public void run() {
					videoName = videoNameEdit.getText().toString();
					description = describeEdit.getText().toString();

					StringBuffer msg = new StringBuffer();
					// 首先添加音源文件
					msg.append(soundIndex + ";");

					for (int j = 0; j < windowList.size(); j++) {
						msg.append(windowList.get(j).getVideoUrl() + "|" + windowList.get(j).getZIndex() + ";");
					}
					// Removes the trailing ";"; with no windows, "0;" becomes "0".
					msg.deleteCharAt(msg.length() - 1);
					Log.e("MultiScreen----", "窗口合成信息----" + msg.toString());
					// 调用接口进行合成
					String result = MultiScreenRequest.setMultiScreen(templateInfo.getId()+"",
							UserInfoUtil.getUserId(), msg.toString(), videoGroupType,
							shareType, videoName, description);
					// Any reply containing "true" counts as success: the toast is posted to the UI
					// thread and the screen closes. Any other reply shows nothing.
					if (result.indexOf("true") >= 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, R.string.The_server_is_composite_video,Toast.LENGTH_SHORT).show();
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
}
