/*
 * Shows the signed-in user's pictures in a grid and lets them add more. loadPictures runs
 * fetchImageList on the shared task executor; that method posts the user id, parses one line of
 * JSON into ShareContent entries and appends an add tile. The result goes to a new
 * AlbumManageAdapter on the UI thread. Tapping the add tile opens SelectImageActivity, and when it
 * returns OK the paths in PictureGridAdapter.selectedPaths are uploaded and the grid is loaded
 * again. The "uploadDef" extra decides which JSON array is read.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.AlbumManageAdapter;
import com.calvevo.etcast.adapter.PictureGridAdapter;
import com.calvevo.etcast.api.VipUserImagesUploadApi;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.ShareContent;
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
import org.json.JSONObject;

public class VipAdsPicturesManage extends Activity {
	
	/** 图片管理 */
	
	Context context;
	private TextView emptyView;
	GridView picturesGrid;
	AlbumManageAdapter adapter;
	ArrayList<ShareContent> imageList;
	
	ProgressDialog progressDialog;
	
	/**
	 * Holds the same list object that fetchImageList returns as imageList, so the adapter and the
	 * click handler index one list.
	 */
	private ArrayList<ShareContent> loadedImages;
	
	/**
	 * Grows by ServerConfig.pageSize after each load that yields at least one entry.
	 */
	private int offset = 0;
	
	/**
	 * Taken from the "uploadDef" extra; a value ending in "-1" selects the "vipimg" or "admdef"
	 * array, and anything else selects "vipdef".
	 */
	private String uploadType = "";
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		
		super.onCreate(saveInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.vip_ads_pictures_manager);
		
		context = this;

		uploadType = getIntent().getStringExtra("uploadDef");
		
		picturesGrid 	    = (GridView)findViewById(R.id.AdsPicturesGridview);
		
		emptyView = (TextView)findViewById(R.id.noAdsPictruesData);
		picturesGrid.setEmptyView(emptyView);
		
		picturesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// fetchImageList always puts the add tile last, so the last position opens the
				// picker; request code 1 matches the case handled in onActivityResult. With three
				// server images the list holds four entries and position 3 is the tile.
				if(position==imageList.size()-1){
					Intent intent = new Intent(context, SelectImageActivity.class);
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(context,ImageViewPagerActivity.class);
					// The whole list, add tile included, goes to the pager together with the
					// tapped position.
					intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageList);
					intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
					context.startActivity(intent);
				}
			}
		});
		
		loadPictures();
	
	}

	private void loadPictures() {
		
		loadedImages = new ArrayList<ShareContent>();
		
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					// Each load waits one second before sending the request.
					Thread.sleep(1000);
					loadedImages = fetchImageList();
					
					// The list is empty only when the reply was null or empty; the grid and any
					// earlier adapter are then left as they were.
					if (loadedImages.size() > 0) {
						
						offset = offset + ServerConfig.pageSize;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The handler is passed in so the adapter can ask for a redraw
								// with message what 1.
								adapter = new AlbumManageAdapter(context, loadedImages, handler);
								picturesGrid.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/** 获取图片 */
	public synchronized ArrayList<ShareContent> fetchImageList() throws Exception {

		// Synchronized on the activity, so a reload started after an upload waits for any fetch
		// still running; imageList is replaced before the request.
		imageList = new ArrayList<ShareContent>();
		String userId = UserInfoUtil.getUserId() + "";
		String url = ServerConfig.baseUrl + "";
		HttpPost httppost = new HttpPost(url);
		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("uid", new StringBody(userId, Charset.forName("UTF-8")));
		HttpClient httpclient = HttpUtils.createHttpClient();
		httppost.setEntity(mpEntity);
		HttpResponse response = httpclient.execute(httppost);
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getEntity().getContent(), "UTF-8"));
		// Only the first line of the response body is parsed.
		String reply = reader.readLine();
		reader.close();
		if (reply != null && !reply.equals("")) {
				JSONObject jsonObject = new JSONObject(reply);
				
				String success = jsonObject.getString("success");
				// A "false" flag only shows a toast and parsing goes on; a missing array then
				// makes getString throw, which loadPictures catches.
				if (success.equals("false")) {
					// 获取数据失败
					SelectCompany.showToastResId(R.string.Data_back_to_fail);
				}
				
				JSONArray images = null;
				
				// Ad uploads ("-1") read "vipimg" for user type "2" and "admdef" for the others;
				// default uploads read "vipdef".
				if (uploadType.endsWith("-1")) {

					if (UserInfoUtil.getUserType().equals("2")) {
						images = new JSONArray(jsonObject.getString("vipimg"));
					} else {
						images = new JSONArray(jsonObject.getString("admdef"));
					}
					
				} else {
					images = new JSONArray(jsonObject.getString("vipdef"));
				}
				
				for (int i = 0; i < images.length(); i++) {
					ShareContent image = new ShareContent();
					JSONObject imageJson = new JSONObject(images.getString(i));
					
					// The title comes from the key named by the empty string, the url from
					// "imgFilePath" and the image url field from "userid".
					image.setTitle(imageJson.getString(""));
					image.setUrl(imageJson.getString("imgFilePath"));
					image.setImageUrl(imageJson.getString("userid"));
					
					imageList.add(image);
				}
				imageList.add(new ShareContent("-1",
						"drawable://" + R.drawable.add_picture, UserInfoUtil.getUserId()));
		} else {
			// 数据访问失败
			SelectCompany.showToastResId(R.string.Data_access_failed);
		}
		return imageList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 1 starts an upload; other results do nothing.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				progressDialog = ProgressDialog.show(
						context,
						context.getResources().getString(R.string.Tips),
						context.getResources().getString(R.string.Picture_upload));
				
				EtcastApplication.taskExecutor.execute(new Runnable() {
					public void run() {
						
						try {
							
							// Runs on the executor; the static selectedPaths list is what the
							// picker hands over.
							VipUserImagesUploadApi.vipUserUpImages(PictureGridAdapter.selectedPaths, 
									UserInfoUtil.getUserId()+"", uploadType);
							
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									progressDialog.cancel();
									// Cleared on both outcomes so the next picker session starts
									// empty.
									PictureGridAdapter.selectedPaths.clear();
									System.gc();
								}
							});
							// The grid is reloaded only after a successful upload; on failure it
							// keeps its old contents.
							loadPictures();
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									progressDialog.cancel();
									PictureGridAdapter.selectedPaths.clear();
								}
							});
						}
					}
				});
				break;
			}
			break;
		default:
			break;
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message what 1 redraws the current adapter; other codes are ignored.
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
}
