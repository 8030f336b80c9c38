/*
 * Lists all of the user's photos in a grid. onCreate waits one second on a background task, then
 * loads the photo list through loadPhotos. Only if the list is non-empty does it advance
 * pageOffset and set an AlbumManageAdapter on the UI thread; otherwise the grid shows its empty
 * view. The adapter receives handler, whose message 1 refreshes the grid. Tapping a cell passes
 * the loaded list and the tapped position to ImageViewPagerActivity.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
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
import com.calvevo.etcast.api.UserPhotosApi;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.ShareContent;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumManager extends Activity {
	GridView gridView;
	AlbumManageAdapter adapter;
	Context context;
	
	private TextView emptyView;
	
	ArrayList<ShareContent> photos;
	
	/**
	 * Maps each entry's id to title, imgPath to url and userid to imageUrl in a ShareContent.
	 * Unlike the profile strip, there is no cap and no add cell. A null or empty reply shows a
	 * toast and returns an empty list.
	 */
	public final synchronized ArrayList<ShareContent> loadPhotos() throws Exception {

		photos = new ArrayList<ShareContent>();
 	
		String result = UserPhotosApi.getUserPhotos(UserInfoUtil.getUserId() + "");
 	
		if(result != null && !result.equals(""))
		{
			
			JSONObject jsObj = new JSONObject(result);
			
			if(jsObj.getString("success").equals("false"))
			{
				SelectCompany.showToastResId(R.string.Data_back_to_fail);
			}
			
			JSONArray jsArr = new JSONArray(jsObj.getString("list"));
			
			for (int i = 0; i < jsArr.length(); i++) {
				
				ShareContent shareContent = new ShareContent();

				JSONObject photo = new JSONObject(jsArr.getString(i));
				
				shareContent.setTitle(photo.getString("id"));
				shareContent.setUrl(photo.getString("imgPath"));
				shareContent.setImageUrl(photo.getString("userid"));

				photos.add(shareContent);
			}
		}else {
			SelectCompany.showToastResId(R.string.Data_access_failed);
		}

		return photos;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_manager);

		context = this;
		
		gridView = (GridView) findViewById(R.id.gridview);
		
		emptyView = (TextView) findViewById(R.id.noOpenPhotoData);
		// While no adapter is set, as when the loaded list is empty, the grid displays the
		// noOpenPhotoData text instead.
		gridView.setEmptyView(emptyView);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context,ImageViewPagerActivity.class);
			
				// The extras carry photos, the list filled by loadPhotos, together with the tapped
				// position as the starting index.
				intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", photos);
				intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
				context.startActivity(intent);
			};
		});
		
		loadedPhotos = new ArrayList<ShareContent>();
		
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					
					loadedPhotos = loadPhotos();
					
					if(loadedPhotos.size() > 0) {
						// pageOffset advances by one page size for each non-empty load.
						pageOffset += ServerConfig.pageSize;
					
						runOnUiThread(new Runnable() {
							public void run() {

								adapter = new AlbumManageAdapter(context,loadedPhotos,handler);
								gridView.setAdapter(adapter);
								adapter.notifyDataSetChanged();

							}
						});
					}
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 redraws the grid from the adapter's current data; other codes only
				// reach the default handling.
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	ArrayList<ShareContent> loadedPhotos;
	int pageOffset = 0;
	
}
