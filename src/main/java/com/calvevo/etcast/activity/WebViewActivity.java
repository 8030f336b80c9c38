/*
 * Shows a web page inside the app and lets the user share it or vote on it. The "type" extra
 * chooses the source: "WebUrl" loads the "urlTxt" extra directly, and any other value reads a
 * serialized LiveStats from "NewsInfo", shows its name as the title and loads its cover URL. Only
 * http and https URLs are loaded, both at start and for links followed inside the page. The share
 * button fills the share fields inherited from MyActivity. The praise and dislike buttons raise
 * the shown count by one, post the vote on the executor and then disable themselves.
 */
package com.calvevo.etcast.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.base.MyActivity;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.LiveStats;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class WebViewActivity extends MyActivity {

	private WebView		   webView;
	
	private Context        context;
	
	private String         newsUrl;
	
	private TextView   	   titleView;
	
	private TextView   	   praiseCount;
	private TextView       dislikeCount;

	/**
	 * Set only when the page comes from the "NewsInfo" extra; all three buttons read it.
	 */
	LiveStats newsInfo;
	
	private ImageView  shareButton;
	private ImageView   praiseButton;
	private ImageView  dislikeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		context = this;
		
		/*** title 分享按钮 */
		shareButton    = (ImageView)findViewById(R.id.shareButton);
		
		/*** 顶 /赞  按钮 */
		 praiseButton = (ImageView)findViewById(R.id.ding_commit);
		 
		/*** 踩 按钮 */
		dislikeButton = (ImageView)findViewById(R.id.cai_commit); 
		
		/*** 按钮 点击操作处理 */
		shareButton.   setOnClickListener(clickListener);
		praiseButton.   setOnClickListener(clickListener);
		dislikeButton.  setOnClickListener(clickListener);
		
		titleView     = (TextView) findViewById(R.id.WebTitle);
		praiseCount    = (TextView)findViewById(R.id.ding_count);
		dislikeCount   = (TextView)findViewById(R.id.cai_count);
		webView   = (WebView) findViewById(R.id.webview_lay);
		WebSettings webSettings = webView.getSettings();
		
		
		// Script, pop-up windows and plugins are enabled for the loaded page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);
		
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
		// Single-column layout together with wide viewport and overview mode fits the page to the
		// screen width.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setSupportZoom(true);// 设置是否支持变焦
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		
 		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
 		
	
		
		/*** html5 中缓存应用程序支持 */
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		/*** html5中应用程序本地存储 */
		webView.getSettings().setDomStorageEnabled(true); 
		webView.getSettings().setDatabaseEnabled(true);
		
		/*** Html5设置 */
		String filePath = getFilesDir().getAbsolutePath() + "/cache";
		webView.getSettings().setDatabasePath(filePath);
		webView.getSettings().setAppCachePath(filePath);
		webView.getSettings().setAppCacheEnabled(true);
		
		/*** 透明背景 */
		webView.setBackgroundColor(0);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				/** 禁止webview跳转外部浏览器 */
				if (isWebUrl(url)) {
					view.loadUrl(url);
				}
				return true;
			}
			
		});
		webView.setWebChromeClient(new WebChromeClient());
		
		
		/*** 直接加载 资讯 url */
		if (getIntent().getStringExtra("type").equals("WebUrl")) {
			String urlTxt = getIntent().getStringExtra("urlTxt");//资讯 url地址
			if (isWebUrl(urlTxt)) {
				webView.loadUrl(urlTxt);
			}
		} else {
			newsInfo = (LiveStats)getIntent().getSerializableExtra("NewsInfo");
			
			titleView.setText(newsInfo.getName());
			// The cover URL serves as the page source here and as the image in the share dialog.
			if (isWebUrl(newsInfo.getCoverUrl())) {
				webView.loadUrl(newsInfo.getCoverUrl());
			}
		
		}
	}
	
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	/*** 按钮实现监听 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
				case R.id.shareButton:
					
					// The share link is getUrl, while the page shown came from getCoverUrl; the
					// description is the date.
					newsUrl = newsInfo.getUrl();
					setShareTitle(newsInfo.getName());
					setEditable(true);
					setDescription(newsInfo.getDate());
					setLink(newsUrl);
					setUrl(newsInfo.getCoverUrl());
					showShareDialog();
					
					break;
				case R.id.ding_commit:
				    // The count changes at once: a likeCount of 12 shows "13", whatever the server
				    // later replies.
				    praiseCount.setText(((newsInfo.getLikeCount())+1)+"");
					
				    EtcastApplication.taskExecutor.execute(new Runnable() {
						

						@Override
						public void run() {
							try {
								 // The vote is keyed by getViewCount(), sent in the part with the
								 // empty name beside type "praise".
								 String article = newsInfo.getViewCount()+"";
						         String type = "praise";

						         String url = ServerConfig.baseUrl + "";
								 Log.e("WebViewActivity", article+"type="+type);

								 HttpPost httppost = new HttpPost(url);
							     MultipartEntity mpEntity = new MultipartEntity();
							     mpEntity.addPart("", new StringBody(article)); 
							     mpEntity.addPart("type", new StringBody(type,Charset.forName("UTF-8")));  
								 HttpClient httpclient = HttpUtils.createHttpClient();
							     httppost.setEntity(mpEntity);
							     HttpResponse response = httpclient.execute(httppost);
								 BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
							     String reply = reader.readLine();
							     reader.close();
							     // The reply is only logged; a failed request leaves the raised
							     // count on screen.
							     Log.e("WebViewActivity", "----------------"+reply);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					// After one tap the button ignores further clicks for the life of this screen.
					praiseButton.setClickable(false);
					break;
				case R.id.cai_commit:
					// The dislike count shown is getCommentCount() plus one.
					dislikeCount.setText(((newsInfo.getCommentCount())+1)+"");
					EtcastApplication.taskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							
							try {
								 String article = newsInfo.getViewCount()+"";
						         String type = "dislike";
						         String url = ServerConfig.baseUrl + "";
								 Log.e("WebViewActivity", article+"type="+type);

								 HttpPost httppost = new HttpPost(url);
							     MultipartEntity mpEntity = new MultipartEntity();
							     // Same request as for praise, but with type "dislike".
							     mpEntity.addPart("", new StringBody(article)); 
							     mpEntity.addPart("type", new StringBody(type,Charset.forName("UTF-8")));  
								 HttpClient httpclient = HttpUtils.createHttpClient();
							     httppost.setEntity(mpEntity);
							     HttpResponse response = httpclient.execute(httppost);
								 BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
							     String reply = reader.readLine();
							     reader.close();
							     Log.e("WebViewActivity", "----------------"+reply);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					dislikeButton.setClickable(false);
					break;
				default:
				break;
			}
		}
	};
	
	/*** 返回 */
	public void web_view_back(View view) {
		
		System.gc();
		
		WebViewActivity.this.finish();
	}
	
}
