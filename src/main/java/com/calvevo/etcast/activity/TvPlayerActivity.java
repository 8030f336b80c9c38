/*
 * Plays a channel's video stream full-width and lets viewers read, post and reply to comments,
 * like, share, collect and report the channel. onCreate reads the SubChannelInfo extra, splits its
 * file path into a URL queue and builds the player inside an AbsoluteLayout frame via
 * updateLayout. Playback starts at once, or only after the right password is typed. Two Timer
 * tasks poll the player position to detect stalls and trigger resume(), reporting to the UI
 * through numbered Handler messages. Comment and network work runs on the shared executor, and
 * results return to the UI thread through runOnUiThread or the handler, while static commentMode
 * tells the commit button which of three submit paths to take.
 */
package com.calvevo.etcast.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.CommentListAdapter;
import com.calvevo.etcast.api.AddLiveCommentApi;
import com.calvevo.etcast.api.LiveCommentListApi;
import com.calvevo.etcast.api.SetLiveCommentReplyApi;
import com.calvevo.etcast.api.SetPlayCountApi;
import com.calvevo.etcast.api.SetPraiseCountApi;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.etplayer.CustomVideoView;
import com.calvevo.etcast.model.Comment;
import com.calvevo.etcast.model.ReplyInfo;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.service.OnlineService;
import com.calvevo.etcast.util2.KeyboardUtil;
import com.calvevo.etcast.util2.ListViewUtil;
import com.calvevo.etcast.util2.NetworkUtil;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.calvevo.etcast.utils.BitmapLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

//播放的Activity
public class TvPlayerActivity extends ShareActivity {
	/**
	 * Static so the static showCommentInput/hideCommentInput helpers can reach the views without
	 * an instance; every onCreate overwrites them with the newest activity's views.
	 */
	public static RelativeLayout commentPanel;
	public static EditText commentInput;
	/**
	 * Chosen before the panel opens and read later on the executor thread when the commit button
	 * is pressed: 1 posts a new comment, 2 replies to a comment (commentor fields), 3 replies to a
	 * reply (replyPeople fields).
	 */
	public static int commentMode = 0;///////////////mode:1,comment inputMode:2,reply inputMode:3
	private TextView commentCountText,channelNameText ;
	private TextView publisherNameText,publishedDateText;
	private EditText publisherSpeech;
	private ListView commentsList;
	private ImageView saySomethingButton;
	private ImageView reportButton,publisherHead;
	private Button shareOtherButton,collectButton;
	private RelativeLayout titleLayout, controlMenu;
	/**
	 * Filled once in onCreate from the comma-separated path and walked in order by playVideo using
	 * urlIndex.
	 */
	private ArrayList<String> videoUrls;//需要播放的url队列
	Context playerContext;
	FrameLayout videoContainer;
	Bitmap coverBitmap;
	private boolean belongsToMe;//是否属于自己的
	private FrameLayout totalLayout;
	private LinearLayout mainLayout;
	private CustomVideoView tvPlayerView;
	private MediaController mediaController;
	View loadingView;
	private ImageView loadingBackground;
	private Timer timer;
	/**
	 * Both tasks run on the same Timer thread and talk to each other through lastPosition,
	 * videoStuck and playerNeedReconnect.
	 */
	private CheckVideoPlayTimerTask checkPlayTask;///检查播放是否异常定时任务，用于检测是否播放卡住了
	private VideoPlayerResumeTimerTask resumeTask;
	
	String password;
	private SeekBar volumeBar;
	/**
	 * Holds the stream volume read back after each seek bar change, so the bar shows what
	 * AudioManager actually applied.
	 */
	private int currentVolume;
	public TextView commitButton;//////////////////提交button/////////
	TextView praiseCountText,seenCountText;
	/**图片加载参数**/
	DisplayImageOptions displayOptions;
	private final String TAG = "TvPlayerActivity";
	/**
	 * commentor, commentorId and commentId are filled by handler message 12; replyPeopleId and
	 * replyPeopleName by message 13. The commit path reads them, so they must be set before the
	 * panel is submitted.
	 */
	public String commentor;
	public String commentorId;
	public String replyPeopleId;
	public String replyPeopleName;
	public int commentId;
	CommentListAdapter commentAdapter;
	SubChannelInfo channelInfo;
	/**
	 * 1 for portrait, 2 for landscape; onConfigurationChanged sets it before calling updateLayout.
	 */
	private int screenMode = 1;
	/**
	 * Default 4:3 frame for the video container; onCreate switches to 16:9 when the channel type
	 * is "2".
	 */
	private int aspectWidth = 4;
	private int aspectHeight = 3;
	
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tv_player);
		playerContext=this;
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(50))
				.build();			
		titleLayout = (RelativeLayout) findViewById(R.id.TvPlayerTitle);
		channelNameText = (TextView) findViewById(R.id.channelName);
		publisherNameText = (TextView) this.findViewById(R.id.Channel_PublisherName);
		publisherSpeech = (EditText) this.findViewById(R.id.Channel_PublisherSpeech);
		publishedDateText = (TextView) this.findViewById(R.id.Channel_Published);
		commentCountText = (TextView) this.findViewById(R.id.Channel_Comments);
		//////////////举报///////////////////
		reportButton=(ImageView) findViewById(R.id.ReportBtn);
		reportButton.setOnClickListener(clickListener);
		/////////////avatar/////////////
		publisherHead=(ImageView) findViewById(R.id.Channel_publisherHeadImg);		
		// The activity requires this extra; a missing one makes the getType() call below throw and
		// end onCreate.
		channelInfo = (SubChannelInfo) getIntent().getSerializableExtra("subChanelInfo");
		belongsToMe=getIntent().getBooleanExtra("BelongToMe", false);
		// Must be assigned before updateLayout, which clears and refills this frame.
		channelFrame = (AbsoluteLayout) findViewById(R.id.channel_frame_lay);
		/////////////type=2时按16:9播放，否则按4:3///////////
		if(channelInfo.getType().equals("2")){
			aspectWidth=16;
			aspectHeight=9;
		}else{
			aspectWidth=4;
			aspectHeight=3;			
		}

		videoUrls = new ArrayList<String>();

		// Only a comma after the first character splits the path; for "a.m3u8,b.m3u8" the queue
		// holds two URLs, while a path starting with a comma stays a single entry.
		if (channelInfo.getZbFilePath().indexOf(",") > 0) {
			String[] list = channelInfo.getZbFilePath().split(",");
			for (int i = 0; i < list.length; i++) {
				videoUrls.add(list[i]);
			}
		} else {
			videoUrls.add(channelInfo.getZbFilePath());
		}
		/////////////评论情况////////////
		commentsList = (ListView) findViewById(R.id.commentsList);
		praiseCountText = (TextView) findViewById(R.id.praise_sum);
		seenCountText = (TextView) findViewById(R.id.seen_sum);

		//////////////我要说//////////
		commentPanel = (RelativeLayout) findViewById(R.id.i_want_say_lay);
		totalLayout = (FrameLayout) findViewById(R.id.total_lay);
		mainLayout = (LinearLayout) findViewById(R.id.main_lay);
		commitButton = (TextView) findViewById(R.id.i_want_say_commit);
		commentInput = (EditText) findViewById(R.id.i_want_say);
		commitButton.setOnClickListener(clickListener);
		totalLayout.setOnClickListener(clickListener);/////////////这里是总的布局//////////////
		mainLayout.setOnClickListener(clickListener);
		
		saySomethingButton = (ImageView) findViewById(R.id.i_have_something_to_say);
		saySomethingButton.setOnClickListener(clickListener);
		/////////////分享////////////////////
		shareOtherButton=(Button) this.findViewById(R.id.share_other_btn);
		shareOtherButton.setOnClickListener(clickListener);
		/////////////收藏////////////////////
		collectButton=(Button) this.findViewById(R.id.CollectToLocal);
		collectButton.setOnClickListener(clickListener);
		
		tvPlayerView = new CustomVideoView(playerContext);
		// 256*1024 = 262144 bytes of buffer for the custom view.
		tvPlayerView.setBufferSize(256*1024);//修改缓冲区字节数
		
		videoContainer = new FrameLayout(playerContext);
		controlMenu = new RelativeLayout(playerContext);		
		// Called only after the player, container and controlMenu exist, because updateLayout adds
		// all three to channelFrame.
		updateLayout();
		RelativeLayout controlMenuView = (RelativeLayout) LayoutInflater.from(playerContext).inflate(R.layout.player_control_menu, null);
		controlMenu.addView(controlMenuView);
		controlMenuView.findViewById(R.id.vc_play_pause).setOnClickListener(playPauseListener);
		
		// A non-empty channel password delays playback until the dialog is confirmed; without one
		// playback starts right away.
		if(channelInfo.getPassword()!=null && !channelInfo.getPassword().equals("")){
			final View view = LayoutInflater.from(playerContext).inflate(R.layout.dialog_edittext, null);
			final EditText text = (EditText) view.findViewById(R.id.new_file_name);
			new AlertDialog.Builder(playerContext).setTitle("输入视屏播放口令：").setView(view).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					password=text.getText().toString();	
					// A wrong or empty entry shows a toast and closes the activity, so the video
					// never starts.
					if (!password.equals(channelInfo.getPassword()) || password.length()<=0) {
						Toast.makeText(playerContext, "口令输入错误！", Toast.LENGTH_SHORT).show();
						finish();									
					}						
					else
						playVideo();
				}
			}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();										
				}
			}).create().show();
		}else{
			playVideo();
		}			
		// urlIndex has already moved past the finished URL, so a smaller index means more entries
		// remain. After the last entry the loading overlay is removed and playback stops, with no
		// wrap-around.
		tvPlayerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mediaplayer) {
				if (urlIndex < videoUrls.size()) {
					playVideo();//播放队列中的下一个地址
				} else {
					videoContainer.removeView(loadingView);
				}
			}
		});	

		// First run after 500 ms, then every 4000 ms for the stall check and every 12000 ms for
		// the resume check, all on the Timer's background thread.
		timer = new Timer();
		checkPlayTask = new CheckVideoPlayTimerTask();
		timer.schedule(checkPlayTask, 500, 4000);
		resumeTask = new VideoPlayerResumeTimerTask();
		timer.schedule(resumeTask, 500, 12000);	/////////检测播放情况
		// Turning showLoading off before message 6 keeps later stall messages (4, 11) from showing
		// the overlay again until refreshComments or the resume task sets it back. Returning true
		// marks the error as handled.
		tvPlayerView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.w("TvPlayerActivity", "Player Get an Error = " + what);
				Log.d("TvPlayerActivity", "sendMessage : HANDLER_MSG_VIDEO_PLAY_ERROR");
				showLoading = false; 
				handler.obtainMessage(6).sendToTarget();
				return true;
			}
		});
		tvPlayerView.setOnTouchListener(touchListener);
		
		channelNameText.setText(channelInfo.getName());
		
		publisherNameText.setText(channelInfo.getOwnerNickName());
		publisherSpeech.setText(channelInfo.getDescribe());
		publishedDateText.setText("");
		// An empty praise count is shown as "0" and an empty play count as "1"; any other value is
		// shown as it is.
		if(channelInfo.getPraiseCount()!=null && channelInfo.getPraiseCount().equals("")){
			praiseCountText.setText("0");
		}else{
			praiseCountText.setText(channelInfo.getPraiseCount());
		}	
		if(channelInfo.getPlayCount()!=null && channelInfo.getPlayCount().equals("")){
			seenCountText.setText("1");
		}else{
			seenCountText.setText(channelInfo.getPlayCount());
		}	
		
		//////////加载头像////////////////
		imageLoader.displayImage(channelInfo.getLogoImgUrl().trim(),								
				publisherHead, displayOptions, fadeListener);	
		
		////////线程显示评论情况///////////////////
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					// The list is downloaded and parsed on the executor thread. Each element of
					// the "list" field is parsed again as its own JSON object, and its "id" must
					// parse as an int, or the whole load stops in the catch.
					String commentsReply = LiveCommentListApi.getLiveComment(channelInfo.getId()+"");
					if(commentsReply!=null && !commentsReply.equals("")){
						JSONObject replyJson = new JSONObject(commentsReply);					
						if (!replyJson.getString("success").equals("false")) {
							JSONArray commentsJson= new JSONArray(replyJson.getString("list"));	
							//////////////////评论list/////////////////
							for (int i = 0; i < commentsJson.length(); i++) {
								JSONObject commentJson = new JSONObject(
										commentsJson.getString(i));
								ArrayList<ReplyInfo> replies = Comment.readReplies(commentJson);
								//////////评论对象////////						
								Comment comment = new Comment(channelInfo.getId(),
										Integer.parseInt(commentJson.getString("id")),										
										commentJson.getString("date"), commentJson
												.getString("userImg"),
										commentJson.getString("uName"),
										commentJson.getString("content"), 
										commentJson.getString("uid"), replies);
								// Comments are collected here off the UI thread and handed to the
								// adapter only after the loop, inside refreshComments.
								comments.add(comment);
							}
							///////////修改UI方式
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refreshComments();
								}
							});
						}
					}else{
						//////提示获取数据失败
						SelectCompany.showToastResId(R.string.Data_access_failed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        ///////////访问次数///////////////
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				if(channelInfo.getPlayCount()!=null && !channelInfo.getPlayCount().equals("")){
					int seecount= Integer.parseInt(channelInfo.getPlayCount())+1;
				}
				try {
					// Reports one more play of this channel to the server; failures are only
					// logged.
					SetPlayCountApi.setPlayCount(channelInfo.getId()+"");								
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Turns off Umeng's automatic activity duration tracking and asks it to refresh its online
		// settings.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
	}
	//我要说
	public static void showCommentInput() {	
		// Uses the static views, so it acts on whichever activity ran onCreate last.
		commentPanel.setVisibility(View.VISIBLE);
		KeyboardUtil.showKeyboard(commentInput);
	}

	public static void hideCommentInput() {		
		commentPanel.setVisibility(View.GONE);
		// Clears the text so the next comment or reply starts empty; the commit path reads the
		// text before calling this.
		commentInput.setText("");
		KeyboardUtil.hideKeyboard(commentInput);	
	}	

	/**
	 * Rebuilds the whole player area for the current screenMode. It empties both containers, sizes
	 * channelFrame and videoContainer, places controlMenu over the bottom edge of the video,
	 * inflates a fresh loading view and creates a new MediaController. Repeated calls on rotation
	 * therefore never add children twice.
	 */
	private void updateLayout() {
		if (videoContainer.getChildCount() > 0) {
			videoContainer.removeAllViews();
		}
		if (channelFrame.getChildCount() > 0) {
			channelFrame.removeAllViews();
		}

		FrameLayout.LayoutParams playerParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);			
		playerParams.gravity = Gravity.CENTER;
		tvPlayerView.setLayoutParams(playerParams);
		
		// Cancelling the shared Timer also stops both tasks scheduled on it. On the first call
		// from onCreate the timer is still null, so nothing happens.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		AbsoluteLayout.LayoutParams containerParams = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
		RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(0, 0);
		if (screenMode == 1) {//////竖屏播放
			titleLayout.setVisibility(View.VISIBLE);////////显示标题与主播信息
			// Uses the shorter screen side as the width whatever the stored orientation. For a
			// 720x1280 screen the frame is 720 wide and 720*3>>2 = 540 high.
			if (EtcastApplication.screenWidth < EtcastApplication.screenHeight) {
				frameParams.width = EtcastApplication.screenWidth;/////////width
				frameParams.height=frameParams.width * 3 >> 2;
				containerParams.width = EtcastApplication.screenWidth;/////////width
				// Divides before multiplying, so the height is truncated. At width 720, 16:9 gives
				// 720/16*9 = 405 and 4:3 gives 540. At width 1080, 16:9 gives 67*9 = 603.
				containerParams.height=containerParams.width/aspectWidth*aspectHeight;				
			} else {
				frameParams.width = EtcastApplication.screenHeight;
				frameParams.height=frameParams.width * 3 >> 2;
				containerParams.width = EtcastApplication.screenHeight;/////////width
				containerParams.height=containerParams.width/aspectWidth*aspectHeight;
			}
			containerParams.x =0;
			// Centers the video vertically in the 4:3 frame. For 720 wide at 16:9 that is y =
			// (540-405)>>1 = 67; for 4:3 it is 0.
			containerParams.y = (frameParams.height - containerParams.height) >> 1;
		} else {			
			containerParams.y = 0;
			titleLayout.setVisibility(View.GONE);
			if (EtcastApplication.screenWidth < EtcastApplication.screenHeight) {
				// Full-screen height is the short side minus the status bar. With 720x1280 and a
				// 50 px bar: height 670, width 670/9*16 = 74*16 = 1184, x = (1280-1184)>>1 = 48,
				// frame 1280x960.
				containerParams.height = EtcastApplication.screenWidth
						- EtcastApplication.statusBarHeight;
				containerParams.width=containerParams.height/aspectHeight*aspectWidth;
				containerParams.x = (EtcastApplication.screenHeight - containerParams.width) >> 1;
				frameParams.width=EtcastApplication.screenHeight;
				frameParams.height=EtcastApplication.screenHeight*3>>2;
				} else {
				containerParams.height = EtcastApplication.screenHeight - EtcastApplication.statusBarHeight;
				containerParams.width=containerParams.height/aspectHeight*aspectWidth;
				containerParams.x = (EtcastApplication.screenWidth - containerParams.width) >> 1;
				frameParams.width=EtcastApplication.screenWidth;				
				frameParams.height=EtcastApplication.screenWidth*3>>2;
			}
		}
		channelFrame.setLayoutParams(frameParams);
		videoContainer.setLayoutParams(containerParams);

		AbsoluteLayout.LayoutParams menuParams = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
		menuParams.x = containerParams.x;
		// Pins the menu strip inside the bottom bottomBarHeight (100) pixels of the video. With y
		// 67 and height 405 it starts at 372.
		menuParams.y = containerParams.y + containerParams.height - bottomBarHeight;
		menuParams.width = containerParams.width;
		menuParams.height = bottomBarHeight;
		controlMenu.setLayoutParams(menuParams);
		controlMenu.setGravity(Gravity.BOTTOM);/////////////控制menu到底部

		// A new loading view is inflated on each layout pass, so handler messages always refer to
		// the one currently attached.
		loadingView = LayoutInflater.from(this).inflate(R.layout.loading_progress, null);
		loadingBackground = (ImageView) loadingView.findViewById(R.id.loading_bg);
		
		EtcastApplication.imageLoader.displayImage(channelInfo.getScreenShotsImgUrl().trim(),								
				loadingBackground, EtcastApplication.thumbnailOptions, fadeListener);
							
		// Hidden at start; handler messages 2, 4 and 11 show it, and 5, 6 and the delayed task in
		// 2 hide it.
		loadingView.setVisibility(View.GONE);////////////////////启动的时候不显示
		// Order sets the stacking: the video first, the loading overlay above it, then any
		// template image and the control menu on top.
		videoContainer.addView(tvPlayerView);
		videoContainer.addView(loadingView);		
		channelFrame.addView(videoContainer);//////videoContainer添加到channelFrame中去//////////
		
		//////////叠加图片
		if(channelInfo.getLiveTemplatePath()!=null  && channelInfo.getLiveTemplatePath().length()>0){
			ImageView overlayImage=new ImageView(playerContext);
			overlayImage.setLayoutParams(frameParams);
			EtcastApplication.imageLoader.displayImage(channelInfo.getLiveTemplatePath().trim(),								
					overlayImage, EtcastApplication.thumbnailOptions, EtcastApplication.fadeInListener);	
			channelFrame.addView(overlayImage);//////overlayImage添加到channelFrame中去//////////
		}
		channelFrame.addView(controlMenu);
		// The Vitamio controller is tied to the player but kept hidden; the custom controlMenu is
		// what the user sees.
		mediaController = new MediaController(this,true,channelFrame,menuParams);
		tvPlayerView.setMediaController(mediaController);
		mediaController.setVisibility(View.GONE);/////不显示////////////////
	}
	
	public void Channel_pause(View view) {
		Toast.makeText(this, "暂停", Toast.LENGTH_SHORT).show();
	}

	public void Channel_play(View view) {
		Toast.makeText(this, "播放", Toast.LENGTH_SHORT).show();
	}
	public void Channel_stop(View view) {
		Toast.makeText(this, "停止", Toast.LENGTH_SHORT).show();
	}
	///////////返回////////////
	public void Tv_Player_back(View view) {
		// Asks for a garbage collection before finishing; the JVM is free to ignore the request.
		System.gc();
		finish();
	}
	//////////监听///////////////
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			// Id 1 applies the cover bitmap, the same work handler message 1 does.
			case 1:
				setBitmap(coverBitmap);				
				break;
			case R.id.i_have_something_to_say://////////this is comment
				commentInput.setHint(R.string.I_want_to_say);
				// Put in comment mode before the panel opens so the commit branch posts a new
				// comment instead of a reply.
				commentMode=1;
				showCommentInput();   
				break;	
			case R.id.CollectToLocal:
				// The button is disabled after one tap, so each activity starts at most one
				// download.
				collectButton.setBackground(playerContext.getResources().getDrawable(
						R.drawable.icon_video_collect_after));
				collectButton.setClickable(false);				
				OnlineService.downloadVideo(channelInfo);
				break;
			case R.id.share_other_btn:///////////////////////分享//////////////////////
				// Pauses playback while the share dialog is open and fills the share data:
				// description, a link chosen by channel type, title, edit flag, id and screenshot
				// URL.
				tvPlayerView.pause();
				setDescription(publisherSpeech.getText().toString());
				if(channelInfo.getType().equals(ServerConfig.otherLiveType)){
					setLink("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=http%3A%2F%2Fwww.videoapp.example%2Fnewapp%2FAppLiveAction%21getWeiXinOauth.action%3Flid%3D"+channelInfo.getId()+"&response_type=code&scope=snsapi_userinfo&state=STATE#wechat_redirect");
				}else{
					setLink(ServerConfig.serverUrl+"appWinxin/moLive/play.html?lid="+channelInfo.getId()+"&uid="+UserInfoUtil.getUserId());
				}
				setShareTitle(channelInfo.getName());
				setEditable(belongsToMe);//是否编辑
				setLid(channelInfo.getId()+"");
				setUrl(channelInfo.getScreenShotsImgUrl());
				// The screenshot is downloaded on a plain thread, and message 1 hands it to
				// setBitmap on the UI thread. The dialog is shown right away, so the bitmap may
				// arrive after it opens.
				new Thread() {
					public void run() {
						try {
							coverBitmap = BitmapLoader.fetchBitmap(channelInfo.getScreenShotsImgUrl());
							handler.sendEmptyMessage(1);							
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();			
				showShareDialog();
				break;
			case R.id.i_want_say_commit:///////这里是提交评论////////////////
				// The text is read before hideCommentInput clears the field; after that order swap
				// the submitted content would always be empty.
				final String commentContent=commentInput.getText().toString();	
				hideCommentInput();//////隐藏
				///////////提交评论/////////
				EtcastApplication.taskExecutor.execute(new Runnable() {
					public void run() {
					try {
						// commentMode is read on the executor thread when the task runs, not when
						// the button was pressed.
						if(commentMode==1){
							String isOK = AddLiveCommentApi.addLiveComment(UserInfoUtil.getUserId(), channelInfo.getId()+"", commentContent);
							// Success only when "true" appears after the first character of the
							// reply; a null reply throws and lands in the catch.
							if(isOK.indexOf("true")>0){
								runOnUiThread(new Runnable() {
									public void run() {								
										// The local copy has comment id 0, since the server's id
										// is not read from the reply.
										comments.add(new Comment(channelInfo.getId(), 0, UserInfoUtil.getCurrentDateTime(), 
												UserInfoUtil.getLogoImgUrl(), UserInfoUtil.getNickName(),commentContent, UserInfoUtil.getUserId(),
												new ArrayList<ReplyInfo>()));
										// If the first load failed there is no adapter yet;
										// refreshComments builds one over the same list, which
										// already holds the new comment.
										if(commentAdapter==null){//首次加载评论失败时还没有adapter
											refreshComments();
										}
										commentAdapter.notifyDataSetChanged();	
										ListViewUtil.setListViewHeightBasedOnChildren(commentsList);
										SelectCompany.showToastResId(R.string.Success_comment);
									}
								});									
							}else{
								SelectCompany.showToastResId(R.string.Reviews_failure);
							}												
						}else {
							if(commentMode==2){	
								String isOK = SetLiveCommentReplyApi.setLiveCommentReply(UserInfoUtil.getUserId(),
										UserInfoUtil.getNickName(),commentContent,commentorId,
										commentor,commentId+"");										
								if(isOK!=null && isOK.indexOf("true")>0){
									// addReply is called on this executor thread; it changes the
									// list here and only posts the adapter refresh to the UI
									// thread.
									addReply(commentId,commentor,commentContent);
								}else{
									SelectCompany.showToastResId(R.string.Reply_failure);
								}
								//////////回复///////////		
							}else if(commentMode==3){
								String isOK = SetLiveCommentReplyApi.setLiveCommentReply(UserInfoUtil.getUserId(),
										UserInfoUtil.getNickName(),commentContent,replyPeopleId,
										replyPeopleName,commentId+"");										
								if(isOK!=null && isOK.indexOf("true")>0){
									addReply(commentId,replyPeopleName,commentContent);
								}else{
									SelectCompany.showToastResId(R.string.Reply_failure);
								}
							}					
						}
					} catch ( Exception e ) {
						e.printStackTrace();
					}
				}
			});
				break;
			// Taps on empty space in either outer layout close the input panel and keyboard.
			case R.id.total_lay:
				//////空白处用于隐藏键盘/////
				hideCommentInput();
				break;
			case R.id.main_lay:
				//////空白处用于隐藏键盘/////
				hideCommentInput();
				break;
			case R.id.ReportBtn:				
				// Opens the in-app web view on the server's report page, built from
				// ServerConfig.serverUrl and a string resource.
				Intent reportIntent = new Intent();
				reportIntent.setClass(playerContext, WebViewActivity.class);
				reportIntent.putExtra("type",	"WebUrl");
				reportIntent.putExtra("urlTxt", ServerConfig.serverUrl + playerContext
						.getString(R.string.Report_url));
				startActivity(reportIntent);
				break;
			default:
				break;
			}
		}
	};

	//////////////////加入回复///////////////////
	public final void  addReply(int commentID,String reReplyPeopleName,String replyContent){
		// Looks for the comment by id and adds a reply credited to the current user. The loop does
		// not stop at the first match, so each comment sharing that id, including locally added
		// ones with id 0, gets its own copy and its own toast.
		for(int k=0;k<comments.size();k++){
			if(comments.get(k).getCommentId()==commentID){
				ReplyInfo reply=new ReplyInfo();
				reply.setCommentId(commentID);
				reply.setReplyContent(replyContent);
				reply.setReplyPeople(UserInfoUtil.getNickName());
				// The stored user id must parse as an int, or a NumberFormatException ends the
				// loop.
				reply.setReplierId(Integer.parseInt(UserInfoUtil.getUserId()));
				reply.setReplyHeadImg(UserInfoUtil.getLogoImgUrl());
				reply.setReplyWho(reReplyPeopleName);
				reply.setReplyTime(UserInfoUtil.getCurrentDateTime());
				comments.get(k).getReplies().add(reply);
				runOnUiThread(new Runnable() {
					public void run() {								
						commentAdapter.notifyDataSetChanged();	
						ListViewUtil.setListViewHeightBasedOnChildren(commentsList);
						SelectCompany.showToastResId(R.string.Reply_Complete);
					}
				});
			}
		}
	}
	///////ListView///////
	
	ArrayList<Comment> comments =new ArrayList<Comment>();
	
	/**
	 * Runs on the main thread and carries messages from the Timer tasks, the error listener, the
	 * share thread and, through the handler passed to it, the comment adapter.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setBitmap(coverBitmap);				
				break;	
			case 7:
				// Message 7 is the delayed auto-hide of the control menu, sent 8000 ms after each
				// touch.
				handler.post(hideMenuTask);
				break;
			// Sent by playVideo after a new URL is set: hides the menu, cancels its pending
			// auto-hide and shows the loading overlay when showLoading is on.
			case 11:
				if (controlMenu.isShown()) {/////////如果是显示则隐藏
					controlMenu.setVisibility(View.GONE);
					handler.removeMessages(7);
				}					
				if (showLoading) {
					loadingView.setVisibility(View.VISIBLE);
				}
				break;							
			// Sent by the resume task when the video is stuck and the network is down: the overlay
			// shows for 5000 ms, then both it and its background image are cleared.
			case 2:
				if (showLoading) {
					loadingView.setVisibility(View.VISIBLE);
					postDelayed(new Runnable() {
						@Override
						public void run() {
							loadingView.setVisibility(View.GONE);
							loadingBackground.setBackgroundResource(0);
						}
					}, 5000);
				}
				break;
			// Stall reported by the 4-second check: the overlay shows only with showLoading on and
			// a connected network.
			case 4:
				if (showLoading && NetworkUtil.isNetworkConnected(playerContext)) {
					loadingView.setVisibility(View.VISIBLE);
				}
				break;
			// 5 means the position moved again and 6 means a player error; both hide the overlay.
			case 5:
				loadingView.setVisibility(View.GONE);
				break;
			case 6:
				loadingView.setVisibility(View.GONE);
				break;
			// Message 12 needs Bundle keys "commentor", "commentorID" and "commentID"; message 13
			// needs "replyPeopleID", "replyPeopleName" and "commentID". Each sets its mode before
			// the panel opens.
			case 12:////////这里是回复评论
				commentMode=2;
				commentor=msg.getData().getString("commentor");
				commentorId=msg.getData().getString("commentorID");
				commentId=msg.getData().getInt("commentID");
				commentInput.setHint(playerContext.getString(R.string.Reply)+commentor);
				showCommentInput();
				
				break;
			case 13://////////这里是回复/////////
				commentMode=3;
				replyPeopleId=msg.getData().getString("replyPeopleID");
				replyPeopleName=msg.getData().getString("replyPeopleName");
				commentId=msg.getData().getInt("commentID");				
				commentInput.setHint(playerContext.getString(R.string.Reply)+replyPeopleName);
				showCommentInput();
				
				
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The server praise count parsed as an int; the new value shown on screen is this plus one.
	 */
	int praiseNum=0;
	//////////////赞////////////
	public void praist_commit(View view) {
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
			try {
					// A null praise count throws here and is caught below, so nothing is sent.
					if(!channelInfo.getPraiseCount().equals("")){
						praiseNum=Integer.parseInt(channelInfo.getPraiseCount());
					}	
					if(channelInfo.getPraiseCount().equals("") || praiseCountText.getText().toString().equals(channelInfo.getPraiseCount())){						
						String isOK = SetPraiseCountApi.setPraiseCount(channelInfo.getId()+"");							
						////------返回中含有true表示赞成功，否则失败-----
						if(isOK.indexOf("true")>0){
							runOnUiThread(new Runnable() {
								public void run() {								
									///////修改UI界面//////////////////
									praiseCountText.setText((praiseNum+1)+"");	
									praiseCountText.setTextColor(getResources().getColor(R.color.red));
								}
							});							
						}else{
							SelectCompany.showToastResId(R.string.Request_failed);
						}
					}else{
					////////您已点过赞
						SelectCompany.showToastResId(R.string.Like_you_have_had);		 							
					}		
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	});	
		
	}
	///////////////线程修改评论//////////////
	public final void refreshComments() {
	    commentAdapter=new CommentListAdapter(playerContext,comments,handler);
		showLoading=true;
		commentCountText.setText(comments.size()+playerContext.getString(R.string.personal_comments));//评论数
		commentsList.setAdapter(commentAdapter);
		commentsList.setDivider(null);////设置无分割线
		commentAdapter.notifyDataSetChanged();	
		// Resizes the ListView to fit every row, since it sits inside a scrolling page.
		ListViewUtil.setListViewHeightBasedOnChildren(commentsList);//级联
		
	}

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only landscape and portrait change the layout; any other orientation keeps the current
		// mode and layout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenMode = 2;/////////横屏
			updateLayout();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenMode = 1;///////////竖屏
			updateLayout();
		}
	}
    /**
    * 播放检测任务，发现4秒内视频位置不变化，则显示loading界面
    */
	private final class CheckVideoPlayTimerTask extends TimerTask  {
		@Override
		public void run() {
			try {
				Log.e("TvPlayerActivity", "CheckVideoPlayTimerTask : run() " + Thread.currentThread().getId());
				// Once onDestroy sets the view to null this throws, and the catch only logs it.
				int videoCurrentPosition = (int) tvPlayerView.getCurrentPosition();
				Log.d("TvPlayerActivity", "videoOldPosition = " + lastPosition);
				Log.d("TvPlayerActivity", "videoCurrentPosition = " + videoCurrentPosition);
				/**
				 * 如果前一个位置和当前位置一样则判断是否是loading了？？
				 */
				if (lastPosition == videoCurrentPosition) {
					videoStuck = true;
					handler.obtainMessage(4).sendToTarget();
				} else {
					videoStuck = false;
					handler.obtainMessage(5).sendToTarget();	
				}
				lastPosition = videoCurrentPosition;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
   /**
    * 每12秒检测下播放状态，如果卡住且网络可用，则恢复播放
    */
	private final class VideoPlayerResumeTimerTask extends TimerTask {
		/**
		 * Runs every 12000 ms. Offline and stuck, it forces the loading overlay on with message 2;
		 * online and stuck, with reconnect allowed, it calls resume() on the player. It depends on
		 * the videoStuck flag set by the 4-second task.
		 */
		@Override
		public void run() {
			try {
				Log.e("TvPlayerActivity", "VideoPlayerResumeTimerTask : run() " + Thread.currentThread().getId());
				Log.e("TvPlayerActivity", "VideoPlayerResumeTimerTask : mPlayerNeedReconnect = " + playerNeedReconnect);
				Log.e("TvPlayerActivity", "VideoPlayerResumeTimerTask : videoPlayerStuck = " + videoStuck);
				Log.e("TvPlayerActivity", "VideoPlayerResumeTimerTask : onlineVideoPlayer.isPlaying() = " + tvPlayerView.isPlaying());
				if (videoStuck && !NetworkUtil.isNetworkConnected(playerContext)) {
					showLoading = true;
					handler.obtainMessage(2).sendToTarget();/////////一直显示loading
				}
				/**
				 * 如果播放中断了，且在允许重连的情况下，会进入重连处理
				 */
				if (playerNeedReconnect && NetworkUtil.isNetworkConnected(playerContext)&&videoStuck) {
					Log.e("TvPlayerActivity", "VideoPlayerResumeTimerTask : onlineVideoPlayer.resume()");
					tvPlayerView.resume();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
	@Override
	protected void onDestroy() {		
		// Clearing the view, then cancelling the Timer and both tasks, so the Timer thread stops
		// reading the player after the activity ends.
		tvPlayerView = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (checkPlayTask != null) {
			checkPlayTask.cancel();
			checkPlayTask = null;
		}

		if (resumeTask != null) {
			resumeTask.cancel();
			resumeTask = null;
		}		
		finish();
		System.gc();
		super.onDestroy();
		
	}
	
	@Override
	protected void onPause() {
		// isActive is only read in the prepared listener; onPause/onStop set it to 0 and
		// onStart/onResume set it to 1.
		isActive = 0;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isActive = 1;
		super.onResume();
	}

	@Override
	protected void onStart() {
		isActive = 1;
		super.onStart();
	}

	@Override
	protected void onStop() {
		isActive = 0;
		super.onStop();
	}
	/**
	 * Index of the next URL to play; playVideo reads and then increments it, so after the last
	 * entry it equals the queue size.
	 */
	private int urlIndex = 0;

	private int isActive = 1;

	//开始播放视屏
	public final void playVideo() {
		try {
			if(videoUrls.size()==0){
				return ;				
			}
			if (urlIndex >= videoUrls.size()) {
				urlIndex = 0;
			} 						
				if (tvPlayerView == null) {
					Log.d("TvPlayerActivity","VideoView 创建异常");
					// The replacement player is never added to videoContainer here; only
					// updateLayout attaches the player view.
					tvPlayerView = new CustomVideoView(playerContext);
					if (tvPlayerView == null) {
						Log.d("TvPlayerActivity","VideoView 创建异常");
						return;
					}
				} 
			Log.e("TvPlayerActivity", "onlineVideoPlayer first 播放地址==" +videoUrls.get(urlIndex));
			tvPlayerView.setVideoURI(Uri.parse(videoUrls.get(urlIndex)));
			urlIndex++;//下一个播放地址的index
			// Message 11 hides the menu and may show the loading overlay while the new URL loads.
			handler.obtainMessage(11).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Allows the resume task to call resume(); nothing in this class sets it to false.
	 */
	private boolean playerNeedReconnect = true;
    /**
     * Only logs when the activity is active.
     */
    private MediaPlayer.OnPreparedListener mPreparedListenerPlayNormally = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.e("TvPlayerActivity", "mPreparedListenerPlayNormally.onPrepared()");
			try {				
				if (isActive != 0) {
					Log.e("TvPlayerActivity", "m = " + mp);
				} 
			} catch (Exception e) {
				e. printStackTrace();
			}

		}
	};

	private int lastPosition = 0;
	private boolean videoStuck = false;
    /**
     * Off after a touch or a player error, on again after refreshComments or when the resume task
     * finds the network down; it gates every loading overlay message except 5 and 6.
     */
    boolean showLoading = false;
    /**
     * Height in pixels of the control menu strip at the bottom of the video.
     */
    private int bottomBarHeight = 100;
	
	public AudioManager audioManager;
	
	AbsoluteLayout channelFrame;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance(); 
	private ImageLoadingListener fadeListener = new FadeInDisplayListener();
	/**
	 * The URL list is static and synchronized, so each image fades in only the first time its URI
	 * loads in the process; later loads of the same URI appear without animation.
	 */
	private static final class FadeInDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedUrls = Collections.synchronizedList(new LinkedList<String>());

		private FadeInDisplayListener() {
		}

		@Override
		public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);//////动态效果
					displayedUrls.add(imageUri);
				}
			}
		}
	}
	//////////////调整音量////////////////////////
	 SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	audioManager.setStreamVolume(
				    	AudioManager.STREAM_MUSIC,
				    	progress, 0);
		    	currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		    	volumeBar.setProgress(currentVolume);
		    }

		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {}
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {}
		};
	
	
	
	/**
	 * Starts true because playback begins on its own; each tap of the play/pause button pauses or
	 * starts the player and flips the flag.
	 */
	private boolean playing = true;
		View.OnClickListener playPauseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vc_play_pause:		
				if (playing) {
					tvPlayerView.pause();
				} else {/////播放
					tvPlayerView.start();
				}
				playing = !playing;
				break;


			default:
				break;
			}
		}
	};
	 
	/**
	 * Every touch on the player toggles the control menu and restarts one 8000 ms auto-hide
	 * (message 7), removing any earlier one. It also stops the loading overlay from showing on
	 * stall messages.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.e("TvPlayerActivity", "OnlineVideoPlayer : event onTouch()");
			showLoading = false;
			if (controlMenu.isShown()) {
				Log.d("TvPlayerActivity","OnlineVideoPlayer is isShown, hide it...");
				controlMenu.setVisibility(View.GONE);/////////再次隐藏
				handler.removeMessages(7);////先移除hide消息，再加入新的8S后hide消息
				handler.sendMessageDelayed(handler.obtainMessage(7), 8000);
			} else {
			    controlMenu.setVisibility(View.VISIBLE);////////显示menu
			    controlMenu.requestFocusFromTouch();               //请求焦点
			    Log.d("TvPlayerActivity","OnlineVideoPlayer : setSelection(videoPlayerMenuCurrentPos)");
				handler.removeMessages(7);
				handler.sendMessageDelayed(handler.obtainMessage(7), 8000);
			}
			// Returning false leaves the touch unconsumed, so the video view still handles it.
			return false;
		}
	};
	
	/**
	 * Posted through handler message 7 so the menu is hidden on the main thread; failures are only
	 * logged.
	 */
	private Runnable hideMenuTask = new Runnable() {
		@Override
		public void run() {
			try {
				Log.d("TvPlayerActivity", "Player menu colse by handler.postDelayed()");
				controlMenu.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
