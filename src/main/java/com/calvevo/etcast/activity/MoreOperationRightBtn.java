/*
 * Popup menu shown over the player. Each entry either starts another activity and finishes,
 * finishes at once, or returns a result to the caller. onCreate shows the VIP management row to
 * user types "1" and "2" and the VIP application row to everyone else, and both rows share
 * clickListener. Applying for VIP posts the user id on taskExecutor and reports the outcome on the
 * UI thread. Touches that no child view consumes close the popup.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.layout.MineCollectActivity;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

//播放器右上角按钮弹出窗口
public class MoreOperationRightBtn extends Activity
{
	private Context context;
	private LinearLayout mainDialogLayout;
	private LinearLayout vipApplyingLayout;
	private LinearLayout vipManagerLayout;
	Intent intent;  
	ProgressDialog progressDialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_operation_right_btn);
		context = this;
		
		mainDialogLayout = (LinearLayout)this.findViewById(R.id.main_dialog_layout);
		// The click listener makes the dialog body consume its own touches, so tapping inside
		// shows a hint instead of reaching onTouchEvent and closing the popup.
		mainDialogLayout.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
						Toast.LENGTH_SHORT).show();
			}
			
		});
		vipApplyingLayout = (LinearLayout)this.findViewById(R.id.VipApplying);
		vipManagerLayout = (LinearLayout)this.findViewById(R.id.VipManager);
		vipApplyingLayout.setOnClickListener(clickListener);
		vipManagerLayout.setOnClickListener(clickListener);
		//vp（1级,2级）用户显示开通管理
		if(UserInfoUtil.getUserType().equals("1")){
			vipApplyingLayout.setVisibility(View.GONE);
			vipManagerLayout.setVisibility(View.VISIBLE);
		}else if(UserInfoUtil.getUserType().equals("2")){
			vipApplyingLayout.setVisibility(View.GONE);
			vipManagerLayout.setVisibility(View.VISIBLE);
		}else{
			vipApplyingLayout.setVisibility(View.VISIBLE);
			vipManagerLayout.setVisibility(View.GONE);
		}
	}

	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// 按钮监听
			switch (v.getId()) {
			case R.id.VipApplying:
				 // The dialog is shown on the UI thread before the request is queued, and each
				 // outcome below dismisses it.
				 progressDialog  = UserInfoUtil.showProgressDialog(context, R.string.CurrentlyApplying);
				 EtcastApplication.taskExecutor.execute(new Runnable() {
		            	public void run() {
		            			try {
			            			 String userId = UserInfoUtil.getUserId();
			            			 // The request is a multipart POST to ServerConfig.baseUrl
			            			 // plus "AppUserAction!regVip.action", carrying a single "uid"
			            			 // part encoded as UTF-8.
			            			 String regVipUrl = ServerConfig.baseUrl + "AppUserAction!regVip.action";
			        				 HttpPost httpPost = new HttpPost(regVipUrl);
			         				 MultipartEntity reqEntity = new MultipartEntity();
			         				 
			         				 reqEntity.addPart("uid", new StringBody(userId, Charset.forName(HTTP.UTF_8)));
			         				 HttpClient httpClient = HttpUtils.createHttpClient();
			         				 httpPost.setEntity(reqEntity);
			         				 HttpResponse response = httpClient.execute(httpPost);
			         				 response.getStatusLine().getStatusCode();
			         				 BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
			         				 // Only the first line of the body is parsed as the JSON
			         				 // object. A missing "success" key makes getBoolean throw,
			         				 // which lands in the catch branch.
			         				 String json = reader.readLine();
			         				 reader.close();
			         				 JSONObject obj = new JSONObject(json);
			         				 // The popup closes only when "success" is true. Any other
			         				 // answer, or a failed request, closes the dialog and says so.
			         				 if(obj.getBoolean("success"))
			         				 {
			        					 MoreOperationRightBtn.this.runOnUiThread(new Runnable() {    
			        	                     public void run() {
			        	                    	 progressDialog.dismiss();
		        									progressDialog.cancel();
		        									SelectCompany.showToastResId(R.string.TheApplicationIsSuccessful_WaitingForVerification); 
		        									// Finishing happens only on this branch.
		        									finish();
			        	                     }
			        	                  });
			        					 
			         				 } else {
			        					 MoreOperationRightBtn.this.runOnUiThread(new Runnable() {
			        	                     public void run() {
			        	                    	 progressDialog.dismiss();
		        									SelectCompany.showToastResId(R.string.Data_back_to_fail);
			        	                     }
			        	                  });
			         				 }
		            			} catch (Exception e) {
		            				e.printStackTrace();
		            				// Network errors and JSON errors both end here; the popup
		            				// stays open so the user can try again.
		            				MoreOperationRightBtn.this.runOnUiThread(new Runnable() {
		            					public void run() {
		            						progressDialog.dismiss();
		            						SelectCompany.showToastResId(R.string.Data_access_failed);
		            					}
		            				});
		            			}
		            	}
		            });
				
				break;
			case R.id.VipManager:
				// Opens VipManagerActivity and closes the popup so it does not stay behind it.
				intent = new Intent(context, VipManagerActivity.class);
				context.startActivity(intent); 
				finish();
				break;

			}
		}
	};
	
	// 增加好友
	public void AddFriends(View v) {
		intent = new Intent(context, FriendsManage.class);
		context.startActivity(intent); 
		finish();
	}

	public void ExternalLive(View v) {
		intent = new Intent(this, ExternalLiveActivity.class);  
		startActivity(intent); 
		finish();
	}

	// 多屏互动
	public void MultiScreenPlayback(View v) {
		intent = new Intent(context, MultiScreen.class);
		context.startActivity(intent); 
		finish();
	}

	// 重新刷新播放器
	public void Refresh_Player(View v) {
		// No activity is started here. The Intent only carries "clicknum" set to "Refresh_Player"
		// back to the caller with RESULT_OK, which takes effect only if the caller started this
		// popup for a result.
		intent = new Intent(this, MoreOperationRightBtn.class);  
		Bundle bundle = new Bundle();
    	bundle.putString("clicknum","Refresh_Player");  
		intent.putExtras(bundle);  
		setResult(RESULT_OK,intent);  
		finish();
	}

	// 收藏与支付
	public void CollectionsAndPaymentsS(View v) {
		// Closes the popup with no other action; HelpAndFeedback and AddGroupChat behave the same
		// way.
		finish();
	}

	// 文件收藏点击事件,跳转到文件收藏界面 
	public void CollectFile(View v) {
		// The "ActivityType" extra tells MineCollectActivity which mode to open in; here it is
		// "CollectFile", while UploadFile passes "UploadFile".
		intent = new Intent(context, MineCollectActivity.class);
		intent.putExtra("ActivityType", "CollectFile");  
		context.startActivity(intent); 
		finish();
	}

	// 建议与帮助
	public void HelpAndFeedback(View v) {
		finish();
	}

	// 回话管理 ->加聊天群
	public void AddGroupChat(View v) {
		finish();
	}

	// 文件管理 ->上传文件
	public void UploadFile(View v) {
		intent = new Intent(context, MineCollectActivity.class);
		intent.putExtra("ActivityType", "UploadFile");  
		context.startActivity(intent); 
		finish();
	}

	// 点击空白区域finish
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches that no child view consumed, which means outside the dialog
		// body. Returning true marks the event as handled.
		finish();
		return true;
	}
}
