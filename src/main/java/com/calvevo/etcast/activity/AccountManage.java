/*
 * Shows and edits the signed-in user's profile. onCreate fills the text fields from the cached
 * user JSON and starts three background tasks, one per image strip. Each task parses a server
 * list, appends an add-picture cell and sets the strip's adapter back on the UI thread. Committing
 * sends the nickname, then logs in again and rewrites the cached "UserInfo" record. onResume runs
 * the same re-login when the static needRefresh flag is set, then reloads the head image.
 * headImageUrl is shared by loadLogo, goto_bighead and upload_head, so the latter two pass
 * whatever loadLogo last stored.
 */
package com.calvevo.etcast.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.SubActivity;
import com.calvevo.etcast.adapter.ImageStripAdapter;
import com.calvevo.etcast.api.AccreditLoginApi;
import com.calvevo.etcast.api.LoginApi;
import com.calvevo.etcast.api.UserPhotosApi;
import com.calvevo.etcast.api.UserSpaceRequest;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen: the cached user fields, the head image and three image strips (own photos, exhibitionType
 * resources, dianboType resources). Each strip's list ends with one extra entry, and the click
 * listeners treat the last position as that extra cell.
 */
public class AccountManage extends SubActivity {
	private EditText accountInput;
	private EditText nickNameInput;
	private EditText phoneInput;
	private EditText mailInput;
	private EditText addressInput;
	private EditText remarkInput;
	private ImageView headImage;
	
	GridView photoGrid;
	GridView exhibitionGrid;
	GridView dianBoGrid; 
	
	Context context;
	
	ArrayList<String> photoPaths;
	ArrayList exhibitionUrls;
	ArrayList dianBoUrls;
	
	/**
	 * Static flag read in onResume: when it is true, the next resume fetches the user record again
	 * and redraws the head image. It is cleared only after a non-empty login reply has been
	 * stored.
	 */
	public static boolean needRefresh = false;
	
	/**
	 * Reads logoImgUrl from the cached user JSON, stores it in headImageUrl and shows it trimmed.
	 * If the JSON lacks the key or fails to parse, the exception is printed and headImageUrl keeps
	 * its previous value.
	 */
	private void loadLogo() {
		try
		{
			JSONObject  userInfo = new JSONObject(UserInfoUtil.getUserInfoJson());
			headImageUrl = userInfo.getString("logoImgUrl");
			EtcastApplication.imageLoader.displayImage(headImageUrl.trim(), headImage,
					EtcastApplication.thumbnailOptions,
					EtcastApplication.fadeInListener);
		  
		}
		catch (JSONException e) {
		    
		    e.printStackTrace();
	    }
	}
	
	
	/**
	 * Runs the photo request on the caller's thread, so it is called from a background task;
	 * synchronized serializes calls on this activity. It returns up to two imgPath values followed
	 * by the add-picture drawable URI. For example, a list of 5 photos gives 3 entries, one photo
	 * gives 2, and an empty list gives only the add cell. A null or empty reply shows a toast and
	 * returns an empty list with no add cell.
	 */
	public final synchronized ArrayList<String> loadPhotoList(String uid) throws Exception {
		
		photoPaths = new ArrayList<String>();
		
		String result = UserPhotosApi.getUserPhotos(uid);
 	
		if(result != null && !result.equals(""))
		{
			
			JSONObject jsObj = new JSONObject(result);
			
			// A "false" success value only shows a toast; the list below is still parsed.
			if(jsObj.getString("success").equals("false"))
			{
				SelectCompany.showToastResId(R.string.Data_back_to_fail);
			}
			
			// The list field holds a JSON array whose items are each parsed again as a JSON object
			// from their string form.
			JSONArray jsArr = new JSONArray(jsObj.getString("list"));
			
			int length = 2;
			// 目前最多显示两张照片，加上一个 add按钮，总共3个格子
			if(jsArr.length() < 2) {
				length = jsArr.length();
			}

			for (int i = 0; i < length; i++) {

				JSONObject photo = new JSONObject(jsArr.getString(i));
				
				photoPaths.add(photo.getString("imgPath"));
			}
			
			photoPaths.add("drawable://" + R.drawable.add_picture);
			
		}else {
			SelectCompany.showToastResId(R.string.Data_access_failed);
		}

		return photoPaths;
	}

	/**
	 * 返回键事件: 果断销毁当前Activity
	 * 
	 * @param view
	 */
	public void accountManage_back(View view) {

		System.gc();
		this.finish();
	}

	/**
	 * 提交修改后的个人信息到服务器
	 * 
	 * @param view
	 */
	public void change_info_commit(View view) {
		
		// The whole commit runs on the shared task executor, off the UI thread, so the network
		// calls and re-login don't block it.
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					
					String userName = accountInput.getText().toString();
					String nickName = nickNameInput.getText().toString();
					String mail = mailInput.getText().toString();
					String phone = phoneInput.getText().toString();
					String address = addressInput.getText().toString();
					String remark = remarkInput.getText().toString();
					String uid = UserInfoUtil.getUserId();
					
					String url = ServerConfig.baseUrl + "AppUserAction!modifyUserNick.action";
					HttpPost httpPost = new HttpPost(url);
					MultipartEntity reqEntity = new MultipartEntity();
					// Only uid and nick are sent as multipart parts, and nick is given an explicit
					// UTF-8 charset.
					reqEntity.addPart("uid", new StringBody(uid));
					reqEntity.addPart("nick", new StringBody(nickName, Charset.forName("UTF-8")));
			        HttpClient httpClient = HttpUtils.createHttpClient();
			        httpPost.setEntity(reqEntity);
			        HttpResponse httpResponse = httpClient.execute(httpPost);
			        httpResponse.getStatusLine().getStatusCode();
			        
			        BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
					
			        // Only the first line of the response body is read and used as the reply.
			        String reply = reader.readLine();
			        reader.close();
			        
					// Success is tested by finding "true" at an index above 0. A reply such as
					// {"success":true} passes because "true" sits past the start; a match at index
					// 0 does not count.
					if(reply.indexOf("true") > 0) {
						SelectCompany.showToastResId(R.string.Modify_the_information_Complete);
						
						String userLoginRep = "";
						// After a change, the cached user record is refreshed by logging in again.
						// With a stored user name and password it uses the account login;
						// otherwise it uses the open-id login with the cached nickname and logo
						// URL.
						if(UserInfoUtil.getPassword().length() > 0 && UserInfoUtil.getUserName().length() > 0) {
							userLoginRep = LoginApi
									.appLogin(UserInfoUtil.getUserName(),
											UserInfoUtil.getPassword(),
											UserInfoUtil
													.getDeviceId(context));
						} else {
							userLoginRep = AccreditLoginApi
									.accreditLogin(UserInfoUtil.getOpenId(),
											UserInfoUtil.getNickName(),
											UserInfoUtil.getLogoImgUrl(),
											UserInfoUtil
													.getDeviceId(context));
						}
						
						// Only a non-empty login reply replaces the "UserInfo" preference, and
						// what is stored is the string of its nested "user" object, not the whole
						// reply.
						if (userLoginRep != null
								&& !(userLoginRep.equals(""))) {
							JSONObject regRoot = new JSONObject(userLoginRep);
							EtcastApplication.editor.putString("UserInfo", regRoot.getString("user"));
							EtcastApplication.editor.commit();
						}        
						
					} else {
						// A reply without "true" is parsed as a JSON object and its msg field is
						// shown to the user. Anything else throws and is only printed.
						JSONObject resultObj = new JSONObject(reply);
						
						SelectCompany.showToast(resultObj.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}


	/**
	 * Default head image URL, replaced by loadLogo once the cached user JSON provides logoImgUrl.
	 */
	String headImageUrl = "http://pica.nipic.com/2007-12-23/200712231523651_2.jpg";
	
	
	/**
	 * 跳转到查看用户大头像界面
	 * @param view
	 */
	public void goto_bighead(View view) {
		
		// Passes the current headImageUrl under "imgpath" to Look_Big_head.
		Intent intent = new Intent();
		intent.putExtra("imgpath", headImageUrl);
		intent.setClass(context, Look_Big_head.class);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_manage);
		
		// Captured so the listeners and background tasks can start activities and build adapters
		// with this activity.
		context = this;
		
		accountInput = (EditText) findViewById(R.id.account_manage_account);
		nickNameInput = (EditText) findViewById(R.id.account_manage_NickName);
		mailInput = (EditText) findViewById(R.id.account_manage_mail);
		phoneInput = (EditText) findViewById(R.id.account_manage_phone);
		addressInput = (EditText) findViewById(R.id.account_manage_address);
		remarkInput = (EditText) findViewById(R.id.account_manage_remark);
		headImage = (ImageView) findViewById(R.id.account_manage_headImg);
		
		photoGrid = (GridView) findViewById(R.id.MyPhotosAndAddPhodo); 
		exhibitionGrid = (GridView) findViewById(R.id.MyExhibitionResource); 
		dianBoGrid = (GridView) findViewById(R.id.MyDianBoResource); 
		
		// Listeners are attached before any adapter exists, so each strip has no items to click
		// until its task sets the adapter.
		photoGrid.setOnItemClickListener(photoClickListener);
		exhibitionGrid.setOnItemClickListener(exhibitionClickListener);
		dianBoGrid.setOnItemClickListener(dianBoClickListener);
		
		try {
			
			// The three fetches run independently on the executor, so the strips can fill in any
			// order. Each adapter is set through runOnUiThread because views may only be touched
			// on the UI thread.
			EtcastApplication.taskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						
						// Unlike the photo strip, this list is not capped here: every returned
						// entry's screenShotsImgUrl is shown, followed by the add cell.
						String resultJson = UserSpaceRequest.fetchUserSpaceList(UserInfoUtil.getUserId(), ServerConfig.exhibitionType, "1", 0, 2);
						if(resultJson != null && !resultJson.equals("")) {
							
							JSONObject jsonObject = new JSONObject(resultJson);
							if(jsonObject.getString("success").equals("false")) {
								SelectCompany.showToastResId(R.string.Data_back_to_fail);
							}
							JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
							
							// Created only after a parsed reply, so exhibitionUrls stays null
							// until this task gets that far.
							exhibitionUrls = new ArrayList();
							
							for (int i = 0; i < jsonArray.length(); i++) {
								
								JSONObject resource = new JSONObject(jsonArray.getString(i));
								
								exhibitionUrls.add(resource.getString("screenShotsImgUrl"));
							}
							
							exhibitionUrls.add("drawable://" + R.drawable.add_picture);
							
							runOnUiThread(new Runnable() {
								public void run() {
									exhibitionGrid.setAdapter(new ImageStripAdapter(context,exhibitionUrls));
								}
							});
							
						} else {
							SelectCompany.showToastResId(R.string.Data_access_failed);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
			
			EtcastApplication.taskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						
						// Same request as the exhibitionType strip above; only the type differs.
						String resultJson = UserSpaceRequest.fetchUserSpaceList(UserInfoUtil.getUserId(), ServerConfig.dianboType, "1", 0, 2);
						
						if(resultJson != null && !resultJson.equals("")) {
							
							JSONObject jsonObject = new JSONObject(resultJson);
							if(jsonObject.getString("success").equals("false")) {
								SelectCompany.showToastResId(R.string.Data_back_to_fail);
							}
							JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
							
							dianBoUrls = new ArrayList();
							
							for (int i = 0; i < jsonArray.length(); i++) {
								
								JSONObject resource = new JSONObject(jsonArray.getString(i));
								
								dianBoUrls.add(resource.getString("screenShotsImgUrl"));
							}
							
							dianBoUrls.add("drawable://" + R.drawable.add_picture);
							
							runOnUiThread(new Runnable() {
								public void run() {
									dianBoGrid.setAdapter(new ImageStripAdapter(context,dianBoUrls));
								}
							});
							
						} else {
							SelectCompany.showToastResId(R.string.Data_access_failed);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
			
			// Starts empty so photoUrls is non-null before the background task replaces it with
			// loadPhotoList's result.
			photoUrls = new ArrayList<String>();
			
			EtcastApplication.taskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						
						photoUrls = loadPhotoList(UserInfoUtil.getUserId());
						
						runOnUiThread(new Runnable() {
							public void run() {
								photoGrid.setAdapter(new ImageStripAdapter(context,photoUrls));
							}
						});
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
			
			
			
			// Runs after the tasks are queued. A missing key throws JSONException and skips the
			// remaining setText calls, but loadLogo below still runs because it comes after the
			// catch.
			JSONObject  userInfo = new JSONObject(UserInfoUtil.getUserInfoJson());
			 
			accountInput.setText(userInfo.getString("userName"));
			nickNameInput.setText(userInfo.getString("nickName"));
			mailInput.setText(userInfo.getString("email"));
			phoneInput.setText(userInfo.getString("phone"));
			addressInput.setText(userInfo.getString("address"));
			remarkInput.setText(userInfo.getString("remark1"));
			
		
		} catch (JSONException e) {
	    
	    e.printStackTrace();
		} 
		
		loadLogo();
	}
	
	
	
	ArrayList<String> photoUrls;
	
	AdapterView.OnItemClickListener photoClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent();
			// The last position is the add-picture cell and opens SelectImageActivity; any real
			// photo opens AlbumManager. For example, with two photos, positions 0 and 1 open the
			// album and position 2 opens the picker.
			if(position == photoUrls.size() - 1 ) {
				intent.setClass(context, SelectImageActivity.class);
			} else {
				intent.setClass(context, AlbumManager.class);
			}
			startActivity(intent);
		};
	};
	
	AdapterView.OnItemClickListener exhibitionClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent();
			intent.setClass(context, SelectResourceOpen.class);
			intent.putExtra("type", ServerConfig.exhibitionType);
			// IsOpen is "0" for the trailing add cell and "1" for a real resource. Both cases open
			// SelectResourceOpen with this strip's type.
			if(position == exhibitionUrls.size() - 1 ) {
				intent.putExtra("IsOpen", "0");
			} else {
				intent.putExtra("IsOpen", "1");
			}
			startActivity(intent);
		};
	};
	
	AdapterView.OnItemClickListener dianBoClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent();
			intent.setClass(context, SelectResourceOpen.class);
			intent.putExtra("type", ServerConfig.dianboType);
			// Same rule as the exhibition strip, with dianboType passed as the type.
			if(position == dianBoUrls.size() - 1 ) {
				intent.putExtra("IsOpen", "0");
			} else {
				intent.putExtra("IsOpen", "1");
			}
			startActivity(intent);
		};
	};
	
	
	@Override
	protected void onResume() {
		
		if (needRefresh == true) {
			EtcastApplication.taskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						
						String userLoginRep = "";
						// Same re-login as after a successful commit, chosen by whether a user
						// name and password are cached.
						if(UserInfoUtil.getPassword().length() > 0 && UserInfoUtil.getUserName().length() > 0) {
							userLoginRep = LoginApi
									.appLogin(UserInfoUtil.getUserName(),
											UserInfoUtil.getPassword(),
											UserInfoUtil
													.getDeviceId(context));
						} else {
							userLoginRep = AccreditLoginApi
									.accreditLogin(UserInfoUtil.getOpenId(),
											UserInfoUtil.getNickName(),
											UserInfoUtil.getLogoImgUrl(),
											UserInfoUtil
													.getDeviceId(context));
						}
						 
						if (userLoginRep != null
								&& !(userLoginRep.equals(""))) {
							JSONObject regRoot = new JSONObject(userLoginRep);
							EtcastApplication.editor.putString("UserInfo", regRoot.getString("user"));
							EtcastApplication.editor.commit();
						
							// loadLogo touches the ImageView, so it and the flag reset run on the
							// UI thread. needRefresh stays true if the reply was empty or an
							// exception was thrown, so the next resume tries again.
							runOnUiThread(new Runnable() {
								public void run() {
									loadLogo();
									needRefresh = false;
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// Called after queuing the task, which returns at once; the refresh finishes later.
		super.onResume();
	}
	
	

	/**
	 * 转到拍照或选择图片界面
	 * @param view
	 */
	public void upload_head(View view) {
		// Sends the current headImageUrl under "imgpath" to Photo_or_choose_picture.
		Intent it = new Intent();
		it.putExtra("imgpath", headImageUrl);
		it.setClass(context, Photo_or_choose_picture.class);
		startActivity(it);

	}
}
