/*
 * A title bar that inflates title_lay and wires up a search box, a search result list, a login
 * area and a menu button. Pressing search captures the keyword, resets page and resultItems, and
 * calls fetchResults on the task executor. fetchResults posts a multipart request to the user's
 * own video list in layMine mode or to the general search otherwise, and parses the JSON reply
 * into SubChannelInfo items. Handler message 1 then rebuilds the list adapter and closes the
 * progress dialog. Pull-up fetches the next page for the same keyword and appends its rows, while
 * pull-down only ends the refresh. layoutMode, fixed at construction, decides which controls show
 * and which endpoint searches use, and tapping a result opens a player activity picked by the
 * item's type.
 */
package com.calvevo.etcast.layout;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.LoginActivity;
import com.calvevo.etcast.R;
import com.calvevo.etcast.activity.LiveTvPlayerActivity;
import com.calvevo.etcast.activity.MoreOperationRightBtn;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.activity.TvPlayerActivity;
import com.calvevo.etcast.adapter.RealTimeListAdapter2;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

@SuppressLint("ServiceCast")
public class TitleLay extends LinearLayout {
	/**
	 * Compared against "OpenHomeLay", "layFriends" and "layMine"; null matches none of them.
	 */
	private String layoutMode;
	private Context context;

	private LinearLayout searchLayout;
	private Button searchButton;
	private EditText searchInput;

	private ImageView showSearchButton;
	private ImageView moreButton;
	private LinearLayout loginLayout;
	private LinearLayout userLayout;
	private TextView userNameView;
	private PullToRefreshListView resultList;
	/**
	 * Replaced by showResults on each new search; pull-up appends rows to whichever adapter is
	 * current.
	 */
	RealTimeListAdapter2  resultAdapter;
	/**
	 * Holds the last intent built by itemClickListener.
	 */
	Intent searchIntent;
	
	/**
	 * Only stores the context: nothing is inflated and no view fields or listeners are set, so the
	 * other methods need the two-argument constructor.
	 */
	public TitleLay(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
	}
	
	public TitleLay(Context context,String layoutMode){
		super(context);
		
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.title_lay, this);
		
		this.context = context;
		this.layoutMode = layoutMode;
		searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		showSearchButton = (ImageView) findViewById(R.id.ShowSearchLayBtn);
		searchButton = (Button) findViewById(R.id.search_btn);
		searchInput = (EditText) findViewById(R.id.search_param);
		// Field initializers such as clickListener, handler and resultItems run right after
		// super(context), before this body, so they are already non-null here.
		searchButton.setOnClickListener(clickListener);
		resultList = (PullToRefreshListView) findViewById(R.id.SearchResult);
		resultList.setMode(PullToRefreshBase.Mode.BOTH);
		resultList.setOnRefreshListener(refreshListener);
		resultList.setOnItemClickListener(itemClickListener);
		resultAdapter = new RealTimeListAdapter2(context, resultItems);
		resultList.setAdapter(resultAdapter);
		showSearchButton.setOnClickListener(clickListener);
		
		moreButton = (ImageView) findViewById(R.id.MoreOperation);
		moreButton.setOnClickListener(clickListener);
		
		loginLayout = (LinearLayout) findViewById(R.id.LoginOrRegisterLay);
		loginLayout.setOnClickListener(clickListener);
		
		userLayout = (LinearLayout) findViewById(R.id.UserLay);
		userNameView = (TextView) findViewById(R.id.UserName);
		
		// OpenHomeLay shows the login area; every other mode shows the user area with the
		// nickname, and layFriends also hides the search toggle.
		if(layoutMode != null && layoutMode.equals("OpenHomeLay")){
			loginLayout.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.GONE);
		}else{
			if(layoutMode != null && layoutMode.equals("layFriends")){
				showSearchButton.setVisibility(View.GONE);
			}
			loginLayout.setVisibility(View.GONE);
			userLayout.setVisibility(View.VISIBLE);
			userNameView.setText(UserInfoUtil.getNickName());
		}
	}
	
	/**
	 * Created with no Looper argument, it binds to the thread that builds the view, so work sent
	 * from executor threads runs there. Message 1 ends a new search and message 2 ends a refresh.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showResults();
				// progressDialog is created by the search click, the only path that sends message
				// 1.
				progressDialog.dismiss();
				progressDialog.cancel();
				break;
			case 2:
				resultAdapter.notifyDataSetChanged();
				resultList.onRefreshComplete();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	 };

	 /**
	  * Builds a new adapter over resultItems instead of updating the current one, then ends any
	  * refresh in progress.
	  */
	 public final void showResults(){
		 Log.e("TitleLay", "搜索到的数据List"+resultItems.toString());
		 resultAdapter = new RealTimeListAdapter2(context, resultItems);
		 resultList.setAdapter(resultAdapter);
		 resultAdapter.notifyDataSetChanged();
		 resultList.onRefreshComplete();
	 }
	 
	/**
	 * A new dialog is created on every search click.
	 */
	private ProgressDialog progressDialog;
	
	 /**
	  * Synchronized on this view, so a search and a pull-up fetch never run at the same time over
	  * page and searchResults. Network and JSON errors are thrown to the callers, which catch
	  * them. A missing or empty reply shows a toast and returns an empty list.
	  */
	 public final synchronized ArrayList<SubChannelInfo> fetchResults() throws Exception {
	        	String result ;
	        	// A new list is made on every call, so the result holds only the page just
	        	// fetched.
	        	searchResults = new ArrayList<SubChannelInfo>() ;
	        	// layMine asks for the user's own videos and sends uid; every other mode uses the
	        	// general search without it.
	        	if(layoutMode != null && layoutMode.equals("layMine")){
	        		String userId = UserInfoUtil.getUserId();
	        		String url = ServerConfig.serverUrl + "AppMyAction!getMyVideoList.action";
	        		HttpPost post = new HttpPost(url);
	        		MultipartEntity entity = new MultipartEntity();
	        		entity.addPart("uid", new StringBody(userId));
	        		entity.addPart("key", new StringBody(keyword, Charset.forName("UTF-8")));
	        		// start carries the page number, not an item offset; limit is the configured
	        		// page size.
	        		entity.addPart("start", new StringBody(String.valueOf(page)));
	        		entity.addPart("limit", new StringBody(String.valueOf(ServerConfig.pageSize)));
	        		HttpClient client = HttpUtils.createHttpClient();
	        		post.setEntity(entity);
	        		HttpResponse response = client.execute(post);
	        		response.getStatusLine().getStatusCode();
	        		// the server answers with a single line of JSON
	        		result = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8")).readLine();
	        	}else{
	        		String url = ServerConfig.serverUrl + "AppMainAction!searchVideoList.action";
	        		HttpPost post = new HttpPost(url);
	        		MultipartEntity entity = new MultipartEntity();
	        		entity.addPart("key", new StringBody(keyword, Charset.forName("UTF-8")));
	        		entity.addPart("start", new StringBody(String.valueOf(page)));
	        		entity.addPart("limit", new StringBody(String.valueOf(ServerConfig.pageSize)));
	        		HttpClient client = HttpUtils.createHttpClient();
	        		post.setEntity(entity);
	        		HttpResponse response = client.execute(post);
	        		response.getStatusLine().getStatusCode();
	        		result = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8")).readLine();
	        	}
		Log.e("TitleLay", "搜多参数="+keyword+"---搜索结果="+result);
	        	if(result != null && !result.equals("")){
	        		JSONObject jsonIn = new JSONObject(result);
	        		// The page advances whenever the reply object has any key at all, so
	        		// {"success":"false"} still moves page from 1 to 2.
	        		if(jsonIn.length() > 0){
	        			page+=1;
	        		}
	        		// getString turns a JSON boolean into its text, so both true and "true" pass
	        		// this check.
	        		String success = jsonIn.getString("success");
	        		if(success.equals("true")){
		        		JSONArray array = new JSONArray(jsonIn.getString("list"));
		        		for (int i = 0; i < array.length(); i++) {
		        			JSONObject json = new JSONObject(array.getString(i));
		        				SubChannelInfo subChannelInfo = new SubChannelInfo();
		        				subChannelInfo.setId(json.getInt("id"));
		        				subChannelInfo.setName(json.getString("title"));
		        				subChannelInfo.setType(json.getString("type"));
		        				// liveTime is a nested object, and its time field becomes the
		        				// item's date.
		        				JSONObject jsonTime  = new JSONObject(json.getString("liveTime"));
		        				subChannelInfo.setDate(jsonTime.getString("time"));
		        				subChannelInfo.setPlayTime(json.getString("playTime"));
		        				subChannelInfo.setDescribe(json.getString("describe"));
		        				subChannelInfo.setPlayCount(json.getString("playCount"));
		        				subChannelInfo.setPraiseCount(json.getString("praiseCount"));
		        				
		        				// liveType items play from liveUrl; all other types play from
		        				// videoUrl.
		        				if(subChannelInfo.getType().equals(ServerConfig.liveType)){
		        					subChannelInfo.setZbFilePath(json.getString("liveUrl"));
		        				}else{
		        					subChannelInfo.setZbFilePath(json.getString("videoUrl"));
		        				}
		        				subChannelInfo.setScreenShotsImgUrl(json.getString("liveImgUrl"));
		        				
		        				// Owner logo, nickname and user name come from the nested user
		        				// object.
		        				JSONObject jsonUser = new JSONObject(json.getString("user"));
		        				subChannelInfo.setLogoImgUrl(jsonUser.getString("logoImgUrl"));
		        				subChannelInfo.setOwnerNickName(jsonUser.getString("nickName"));
		        				subChannelInfo.setOwnerName(jsonUser.getString("userName"));
		        				searchResults.add(subChannelInfo);
		        			}	
	        		}else{
	        			SelectCompany.showToastResId(R.string.Data_back_to_fail);
	        		}
	        	}else{
	        		SelectCompany.showToastResId(R.string.Data_access_failed);
	        	}
	            return searchResults;
	    }
	
	 PullToRefreshBase.OnRefreshListener2 refreshListener = 
				new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
			    EtcastApplication.taskExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						// Pull-down reloads nothing: message 2 only notifies the adapter and ends
						// the refresh.
						handler.obtainMessage(2).sendToTarget();
					}
				});	
			}

			@Override
			public void onPullUpToRefresh() {

			    EtcastApplication.taskExecutor.execute(new Runnable() {
						
						@Override
						public void run() {
							 // The outer task only hands the fetch to the executor again; the
							 // fetch itself runs in this inner task.
							 EtcastApplication.taskExecutor.execute(new Runnable() {
									
									@Override
									public void run() {
										try {
											// Reuses the last keyword and the already advanced
											// page. After a search that returned rows, page is 2,
											// so this requests start=2.
											final ArrayList<SubChannelInfo> loaded = fetchResults() ;
											// the rows join the adapter on the UI thread
											handler.post(new Runnable() {
												public void run() {
													if(loaded != null){
														for(SubChannelInfo item : loaded){
															resultAdapter.addItem(item);
														}
													}
												}
											});
											 // Sent after the post to the same handler, whose
											 // queue runs in order, so the rows are added before
											 // notifyDataSetChanged runs.
											 handler.obtainMessage(2).sendToTarget();
						                } catch (Exception e) {
						                    e.printStackTrace();
						                    // On failure the toast is shown and the refresh is
						                    // still ended, so the indicator stops.
						                    handler.post(accessFailedToast);
						                    handler.obtainMessage(2).sendToTarget();
						                }
									}
								});
						}
					});	
			}
		};

	 /** Posted when a search fails to reach the server; it uses this view's context, as a guest has no SelectCompany. */
	 final Runnable accessFailedToast = new Runnable() {
		 public void run() {
			 Toast.makeText(context, R.string.Data_access_failed, Toast.LENGTH_SHORT).show();
		 }
	 };

	 /**
	  * Dispatches on the id of the clicked view; ids not listed are ignored.
	  */
	 View.OnClickListener clickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            switch (v.getId()) {
	            case R.id.search_btn:
	            	// The keyword is trimmed, and an empty keyword is still searched.
	            	keyword = searchInput.getText().toString().trim();
	            	progressDialog = UserInfoUtil.showProgressDialog(context,R.string.Strive_Loading);
	            	// Page and resultItems are reset so a new search starts from page 1 with an
	            	// empty list; taps during the fetch find no items.
	            	page = 1 ;
	            	resultItems = new ArrayList<SubChannelInfo>() ;
		            EtcastApplication.taskExecutor.execute(new Runnable() {
						
						@Override
						public void run() {
							try {
								// Assigned on the worker thread; message 1 then rebuilds the
								// adapter from it on the handler's thread.
								resultItems = fetchResults() ;
								handler.obtainMessage(1).sendToTarget();
			                } catch (Exception e) {
			                    e.printStackTrace();
			                    handler.post(accessFailedToast);
			                    // Message 1 is sent on failure too, so the dialog closes and the
			                    // empty list from the reset above is shown.
			                    handler.obtainMessage(1).sendToTarget();
			                }
						}
					});
	                break;
	            case R.id.ShowSearchLayBtn:
	            	// Only GONE counts as hidden; VISIBLE or INVISIBLE both switch to GONE.
	            	if(searchLayout.getVisibility()==View.GONE){
	            		searchLayout.setVisibility(View.VISIBLE);
	            	}else{
	            		searchLayout.setVisibility(View.GONE);
	            	}
	                break;
	            case R.id.LoginOrRegisterLay:
	    			Intent loginIntent = new Intent();
	    			loginIntent.setClass(context, LoginActivity.class);
	    			loginIntent.putExtra("GoOpenHome", "not");
	    			context.startActivity(loginIntent);
	    			System.gc();
	                break;	         
	            case R.id.MoreOperation:
	        		// A non-empty user id opens the menu; otherwise the same login screen as the
	        		// login area is started.
	        		if(UserInfoUtil.getUserId() != null && UserInfoUtil.getUserId().length()>0){
	        			Intent moreOperationIntent = new Intent(context, MoreOperationRightBtn.class);
	        			context.startActivity(moreOperationIntent);
	        		}else{
	        			Intent loginIntent1 = new Intent();
	        			loginIntent1.setClass(context, LoginActivity.class);
	        			loginIntent1.putExtra("GoOpenHome", "not");
	        			context.startActivity(loginIntent1);
	        			System.gc();
	        		}
	                break;   
	            default:
	                break;
	            }
	        }
	    };

		/**
		 * exhibitionType items open TvPlayerActivity; every other type opens LiveTvPlayerActivity. position, less
		 * the list's header rows, is used as an index into resultItems.
		 */
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on header rows give a negative index and fail the bounds check below; with
				// one header, position 0 becomes -1 and is ignored.
				position -= resultList.getRefreshableView().getHeaderViewsCount();
				if(resultItems != null && position >= 0 && position < resultItems.size()){
					SubChannelInfo subChanelInfo = resultItems.get(position);
		    		String type = subChanelInfo.getType();
		    		if(type.equals(ServerConfig.exhibitionType)){
		    			 searchIntent = new Intent(context, TvPlayerActivity.class);
		    		}else{
		    			 searchIntent = new Intent(context, LiveTvPlayerActivity.class);
		    		}
					Bundle bundle = new Bundle();
					bundle.putSerializable("subChanelInfo", subChanelInfo);
					bundle.putBoolean("BelongToMe", true);
					searchIntent
					.putExtras(bundle);
					context.startActivity(searchIntent);
	
				}
			}
		};
	    
	    /**
	     * Next page number sent as start; reset to 1 by the search click and advanced inside
	     * fetchResults.
	     */
	    private int page = 1;
		/**
		 * Set by the search click and reused by pull-up fetches.
		 */
		private String keyword;
		
		/**
		 * List built by the most recent fetchResults call.
		 */
		ArrayList<SubChannelInfo> searchResults ;
		/**
		 * Results of the last search, used by showResults and by itemClickListener; starts empty
		 * so the constructor can build the first adapter over it.
		 */
		ArrayList<SubChannelInfo> resultItems = new ArrayList<SubChannelInfo>() ;
			                                                                                                                                                                  
}
