/*
 * Loads past VIPs from the server on the shared task executor and lists them. The worker posts an
 * empty request and reads one line of JSON. It turns each element of the "vips" array into a
 * PeopleInfo appended to vipList, then posts to the UI thread to attach a VipListAdapter and close
 * the progress dialog. Failures show toasts through SelectCompany.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.VipListAdapter;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.PeopleInfo;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class VipPastActivity extends Activity {
	
	/** 往期VIP信息 */
	
	Context context;
	
	ListView listView;
	
	/**
	 * Reused as a holder, but every pass creates a new PeopleInfo before filling it, so the list
	 * elements stay distinct.
	 */
	PeopleInfo vip;
	
	ArrayList<PeopleInfo> vipList;
	
	VipListAdapter adapter;
	
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.vip_past);
		
		context = this;
		
		listView = (ListView)findViewById(R.id.Vip_list);
		
		// Created on the UI thread before the task starts and filled only by the worker; the
		// adapter receives it once filling is done.
		vipList = new ArrayList<PeopleInfo>();
		
		progressDialog = UserInfoUtil.showProgressDialog(context, R.string.Strive_Loading);
		
		EtcastApplication.taskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					// 查询往期中信息
					String url = ServerConfig.baseUrl + "";
					HttpClient client = HttpUtils.createHttpClient();
					HttpPost post = new HttpPost(url);
					HttpResponse response = client.execute(post);

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent(), "UTF-8"));

					String reply = reader.readLine();
					// A null or empty first line counts as an access failure.
					if (reply != null && reply.length() > 0) {
							JSONObject replyJson = new JSONObject(reply);
							
							// success must be the string "true"; any other value reaches the
							// Data_back_to_fail toast.
							if (replyJson.getString("success").equals("true")) {
								
								// getString returns the array's JSON text, which is then parsed
								// again into a JSONArray.
								JSONArray jsonArray = new JSONArray(replyJson.getString("vips"));
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObj = new JSONObject(jsonArray.getString(i));
									
									vip = new PeopleInfo();
									// The id is read as an int from the key named by the empty
									// string.
									vip.setId(jsonObj.getInt(""));
									vip.setName(jsonObj.getString("userName"));
									vip.setHeadImgUrl(jsonObj.getString("logoImgUrl"));
									vip.setNickName(jsonObj.getString("nickName"));
									vip.setIsLive(jsonObj.getString("isLive"));
									vip.setLiveImgUrl(jsonObj.getString("liveImgUrl"));
									vipList.add(vip);
								}
								
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										adapter = new VipListAdapter(context, vipList);
										listView.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										progressDialog.cancel();
										progressDialog.dismiss();
									}
								});
							} else {
								SelectCompany.showToastResId(R.string.Data_back_to_fail);
							}
					} else {
						SelectCompany.showToastResId(R.string.Data_access_failed);
					}
					
				} catch (Exception e) {
					// Any exception, including a missing key in a single entry, drops the whole
					// list and shows the access-failure toast.
					e.printStackTrace();
					SelectCompany.showToastResId(R.string.Data_access_failed);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							progressDialog.cancel();
						}
					});
				}
			}
		});
		
	}
	
	/*** 返回 */
	public void VipManager_back(View view) {
		
		System.gc();
		
		this.finish();
	}
	
}
