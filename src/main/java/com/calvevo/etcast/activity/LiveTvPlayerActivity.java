/*
 * Plays the channel passed in the launching intent and shows its details, comments, like count and
 * play count. The viewer can comment, reply, like, share, collect and report. onCreate reads the
 * channel, builds the video area with updateVideoLayout, may ask for a password, and then starts
 * the play list with startPlayback. Meanwhile, executor tasks load comments and report a play.
 * Executor and Timer threads reach the views only through handler messages or runOnUiThread. A
 * stall check every 4 s and a resume task every 12 s share lastPosition and videoStuck; every
 * layout rebuild cancels them, so they must be scheduled again afterwards.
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveTvPlayerActivity extends ShareActivity {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView channelNameText;
    private TextView publisherNameText;
    private EditText publisherSpeech;
    private TextView publishedText;
    private TextView commentsCountText;
    private ImageView reportButton;
    private ImageView publisherHeadImg;
    private Button shareOtherButton;
    private Button collectButton;
    private ImageView haveSomethingButton;
    private RelativeLayout playerMenu;
    /**
     * Filled in onCreate from the channel's comma-separated file path and never empty after that;
     * startPlayback walks it through playIndex.
     */
    private ArrayList<String> playPaths;
    Context playerContext;
    FrameLayout videoContainer;
    Bitmap coverBitmap;
    /**
     * Taken from the "BelongToMe" intent extra, default false, and passed to setEditable each time
     * the share dialog is prepared.
     */
    private boolean belongsToMe;
    private FrameLayout totalLayout;
    private LinearLayout mainLayout;
    private final String logTag = "TvPlayerActivity";
    ListView commentsList;
    private CustomVideoView videoView;
    private MediaController mediaController;
    /**
     * Gates the automatic resume in VideoResumeTask; it starts true and nothing in this class
     * clears it.
     */
    private boolean playerNeedReconnect = true;
    View loadingView;
    private ImageView loadingImage;
    /**
     * Owns both periodic tasks. updateVideoLayout and onDestroy cancel and null the timer and both
     * tasks; onConfigurationChanged builds new ones whenever timer is null.
     */
    private Timer timer;
    private CheckVideoPlayTask videoCheckTask;
    private VideoResumeTask videoResumeTask;
    String password;
    private SeekBar volumeSeekBar;
    /**
     * Music-stream volume read back after the seek bar sets it, so it holds what the stream
     * actually accepted.
     */
    private int currentVolume;
    public TextView commitButton;
    TextView praiseCountText;
    TextView seenCountText;
    DisplayImageOptions displayOptions;
    AbsoluteLayout channelFrame;
    public String commentorName;
    public String commentorId;
    public String replyPeopleId;
    public String replyPeopleName;
    public int commentId;
    /**
     * Chosen just before the reply box opens: 1 by the compose button, 2 and 3 by handler messages
     * 12 and 13. The commit handler reads it on an executor thread to pick the API call and the
     * local update.
     */
    public static int commentMode = 0; // 定义变量，当前评论状态分为，评论，回复评论，回复评论的回复

    CommentListAdapter commentAdapter;
    SubChannelInfo channelInfo;
    /**
     * Static so the static showReplyBox and hideReplyBox can reach it; each onCreate overwrites it
     * and replyInput with the views of the newest instance.
     */
    public static RelativeLayout replyLayout;
    public static EditText replyInput;
    public AudioManager audioManager;
    /**
     * Runs on the main thread, so executor and timer code send codes here instead of touching
     * views. 1 applies the share cover, 2 and 4 show the loading overlay, 5 and 6 hide it, 7 hides
     * the control menu, and 11 marks a new source. For 12 and 13, nothing in this class sends
     * them; the handler is handed to CommentListAdapter in setupCommentList.
     */
    public final Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The share click fetches the cover in the background and calls
                    // showShareDialog at once, so the cover reaches setBitmap after the dialog is
                    // already up.
                    setBitmap(coverBitmap);
                    return;

                case 2: // '\002'
                    // VideoResumeTask sets loadingShown and sends this when the video is stalled
                    // and offline. The overlay shows, and the posted runnable hides it
                    // unconditionally 5000 ms later.
                    if (loadingShown) {
                        loadingView.setVisibility(View.VISIBLE);
                        Runnable hideTask = new Runnable() {
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                                // Null-checked because the overlay image may not have been looked
                                // up; the hide itself does not depend on it.
                                if (loadingImage != null) {
                                    loadingImage.setBackgroundResource(0);
                                }
                            }
                        };
                        postDelayed(hideTask, 5000L);
                        return;
                    }
                    break;

                case 4: // '\004'
                    // Sent by CheckVideoPlayTask on a stall. Only a connected stall shows the
                    // overlay here; an offline stall is left to message 2.
                    if (loadingShown && NetworkUtil.isNetworkConnected(playerContext)) {
                        loadingView.setVisibility(View.VISIBLE);
                        return;
                    }
                    break;

                // 5 arrives when the play position moved since the last check, and 6 from the
                // player's error listener; both only hide the overlay.
                case 5: // '\005'
                    loadingView.setVisibility(View.GONE);
                    return;

                // Same hide as 5, kept as a separate code for the error path.
                case 6: // '\006'
                    loadingView.setVisibility(View.GONE);
                    return;

                case 7: // '\007'
                    handler.post(hideMenuTask);
                    return;

                // Sent by startPlayback for every new source. It closes the control menu, drops
                // its pending auto-hide (message 7), and shows the loading overlay only while
                // loadingShown is set.
                case 11: // '\013'

                    if (playerMenu.isShown()) {
                        playerMenu.setVisibility(View.GONE);
                        handler.removeMessages(7);
                    }
                    if (loadingShown) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Reply to a comment. The comment author's id and name go to
                // SetLiveCommentReplyApi, and commentId picks which local comment addReply
                // updates.
                case 12: // 评论回复状态
                    commentMode = 2;
                    commentorName = msg.getData().getString("commentor");
                    commentorId = msg.getData().getString("commentorID");
                    commentId = msg.getData().getInt("commentID");
                    replyInput.setHint("回复" + commentorName);
                    showReplyBox();
                    break;
                // Reply to a reply. commentId still names the parent comment, but replyPeopleId
                // and replyPeopleName become the addressee in the API call and in addReply.
                case 13: // 回复评论的回复
                    commentMode = 3;
                    replyPeopleId = msg.getData().getString("replyPeopleID");
                    replyPeopleName = msg.getData().getString("replyPeopleName");
                    commentId = msg.getData().getInt("commentID");
                    replyInput.setHint("回复" + replyPeopleName);
                    showReplyBox();
                    break;
            }
        }
    };
    /**
     * Single click handler for share, commit, background taps, compose, collect and report,
     * dispatched on the view id.
     */
    View.OnClickListener controlClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            switch (v.getId()) {
                case 1:
                    setBitmap(coverBitmap);
                    return;
                case R.id.share_other_btn:
                    // Playback is paused before the share fields are filled and the dialog is
                    // shown.
                    videoView.pause();
                    setDescription(publisherSpeech.getText().toString());
                    // The link format depends on whether the channel type equals
                    // ServerConfig.otherLiveType. Both forms carry the channel id, and the server
                    // form also carries the current user id.
                    if (channelInfo.getType().equals(ServerConfig.otherLiveType)) {
                        setLink("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=http%3A%2F%2Fwww.video.example%2Fapp%2FAppLiveAction%21getWeiXinOauth.action%3Flid%3D" + channelInfo.getId() + "&response_type=code&scope=snsapi_userinfo&state=STATE#wechat_redirect");
                    } else {
                        setLink(ServerConfig.serverUrl + "appWinxin/moLive/play.html?lid=" + channelInfo.getId() + "&uid=" + UserInfoUtil.getUserId());
                    }
                    setShareTitle(channelInfo.getName());
                    setEditable(belongsToMe);
                    setLid(channelInfo.getId() + "");
                    setUrl(channelInfo.getScreenShotsImgUrl());
                    // The cover download runs on the shared executor and returns through message
                    // 1, while showShareDialog below runs immediately. A failed download only
                    // prints the stack trace.
                    EtcastApplication.taskExecutor.execute(new Runnable() {
                        public final void run() {
                            try {
                                coverBitmap = BitmapLoader.fetchBitmap(channelInfo.getScreenShotsImgUrl());
                                handler.sendEmptyMessage(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    showShareDialog();
                    return;

                case R.id.i_want_say_commit:
                    // Read before hideReplyBox, because hideReplyBox clears the input field.
                    final String commentContent = replyInput.getText().toString();
                    hideReplyBox();
                    EtcastApplication.taskExecutor.execute(new Runnable() {
                        public final void run() {
                            try {
                                // A new top-level comment. The response is only searched for
                                // "true", never parsed.
                                if (commentMode == 1) { // 评论信息提交
                                    String result = AddLiveCommentApi.addLiveComment(UserInfoUtil.getUserId(), channelInfo.getId() + "", commentContent);
                                    Log.e("LiveTvPlayer", "---------观看直播评论结果" + result);
                                    if (result.indexOf("true") >= 0) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // The local copy gets comment id 0, the current
                                                // time, the user's avatar and nickname, and an empty
                                                // reply list.
                                                comments.add(new Comment(channelInfo.getId(), 0, UserInfoUtil.getCurrentDateTime(), UserInfoUtil.getLogoImgUrl(), UserInfoUtil.getNickName(), commentContent,
                                                        UserInfoUtil.getUserId(), new ArrayList<ReplyInfo>()));
                                                Log.e("TvPlayerActivity", "评论数据----------" + comments.toString());
                                                // setupCommentList wraps the same comments list, so
                                                // the entry just added is already included when the
                                                // adapter is created.
                                                if (commentAdapter == null) {// 首次加载评论失败时还没有adapter
                                                    setupCommentList();
                                                }
                                                commentAdapter.notifyDataSetChanged();
                                                // Selecting the last position scrolls the list to
                                                // the newest comment.
                                                commentsList.setSelection(commentAdapter.getCount());
                                                SelectCompany.showToastResId(R.string.Success_comment);
                                            }
                                        });
                                    } else {
                                        SelectCompany.showToastResId(R.string.Reviews_failure);
                                    }
                                } else if (commentMode == 2) { // 如果是回复别人的评论
                                    String result = SetLiveCommentReplyApi.setLiveCommentReply(UserInfoUtil.getUserId(), UserInfoUtil.getNickName(), commentContent,
                                            commentorId, commentorName, commentId + "");
                                    if (result != null && result.indexOf("true") > 0) {
                                        addReply(commentId, commentorName, commentContent);
                                    } else {
                                        SelectCompany.showToastResId(R.string.Reply_failure);
                                    }
                                } else if (commentMode == 3) {// 回复评论的回复
                                    String result = SetLiveCommentReplyApi.setLiveCommentReply(UserInfoUtil.getUserId(), UserInfoUtil.getNickName(), commentContent, replyPeopleId, replyPeopleName,
                                            commentId + "");
                                    if (result != null && result.indexOf("true") > 0) {
                                        addReply(commentId, replyPeopleName, commentContent);
                                    } else {
                                        SelectCompany.showToastResId(R.string.Reply_failure);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });

                    return;

                // Tapping either background layer closes the reply box and discards its draft.
                case R.id.total_lay:
                case R.id.main_lay:
                    hideReplyBox();
                    return;
                // Opens the box for a new top-level comment, mode 1.
                case R.id.i_have_something_to_say:
                    replyInput.setHint(R.string.I_want_to_say);
                    commentMode = 1;
                    showReplyBox();
                    return;
                // Collecting is one-shot: the button shows the collected image and stops taking
                // clicks before OnlineService.downloadVideo is called with the channel.
                case R.id.CollectToLocal:
                    collectButton.setBackground(LiveTvPlayerActivity.this.playerContext.getResources().getDrawable(R.drawable.icon_video_collect_after));
                    collectButton.setClickable(false);
                    OnlineService.downloadVideo(channelInfo);
                    return;
                // Opens WebViewActivity with type "WebUrl" on the report page under
                // ServerConfig.serverUrl.
                case R.id.ReportBtn:
                    Intent reportIntent = new Intent();
                    reportIntent.setClass(playerContext, WebViewActivity.class);
                    reportIntent.putExtra("type", "WebUrl");
                    reportIntent.putExtra("urlTxt", ServerConfig.serverUrl + LiveTvPlayerActivity.this.playerContext.getString(R.string.Report_url));

                    startActivity(reportIntent);
                    return;

            }

        }
    };
    /**
     * Parsed from the channel's praise count inside praist_commit; after a successful like, the
     * shown count is this plus one.
     */
    int praiseCount = 0;

    /**
     * Index of the next path startPlayback will play, not the one playing now.
     */
    int playIndex = 0;

    // 视频(是否)播放激活
    int playerActive = 1; // true is active,not 0 is true

    /**
     * Only logs, and only while playerActive is nonzero.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public final void onPrepared(MediaPlayer mp) {
            Log.e(logTag, "mPreparedListenerPlayNormally.onPrepared()");
            try {
                if (playerActive != 0) {
                    Log.e(logTag, "m = " + mp);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Backs CommentListAdapter directly. The initial load fills it on an executor thread, and
     * commits append to it on the main thread.
     */
    ArrayList<Comment> comments = new ArrayList<Comment>();

    /**
     * One shared fade-in listener, used for the publisher head image.
     */
    private ImageLoadingListener imageLoadingListener = new FadeInImageListener();
    /**
     * Pixel height of the control bar; updateVideoLayout puts the bar's top this far above the
     * bottom of the video container.
     */
    private int controlBarHeight = 130;
    /**
     * Gates the loading overlay in handler cases 2, 4 and 11. setupCommentList and VideoResumeTask
     * set it; touches on the video and player errors clear it.
     */
    boolean loadingShown = false;
    /**
     * Written by CheckVideoPlayTask every 4 s and read by VideoResumeTask every 12 s, both on the
     * timer thread.
     */
    private boolean videoStuck = false;
    /**
     * Play position seen by the previous stall check, in the units getCurrentPosition returns.
     */
    private int lastPosition = 0;
    /**
     * Starts as Configuration.ORIENTATION_PORTRAIT, and only onConfigurationChanged changes it.
     */
    private int orientation = 1;
    /**
     * onCreate sets 16:9 for channel type "2" and 4:3 otherwise; only the landscape layout uses
     * these values.
     */
    private int aspectWidth = 4;
    private int aspectHeight = 3;
    /**
     * Pixel allowance for the top bar, subtracted from the video height in both orientations.
     */
    private int topBarHeight = 40;
    SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // The progress value is applied directly as the music-stream volume index. The level
            // the stream kept is then read back and shown, so the bar follows the real volume.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeSeekBar.setProgress(currentVolume);
        }
    }; // seek用于调节音量
    /**
     * Tracks the play/pause toggle only; it starts true because playback is started from onCreate.
     */
    private boolean playing = true;
    /**
     * Flips between pause and start on each tap of the menu's play/pause button.
     */
    View.OnClickListener playPauseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vc_play_pause:
                    if (playing) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                    playing = !playing;
                    break;
            }
        }
    };

    /**
     * Rebuilds the player area for the current orientation. It detaches all children, cancels the
     * timer and both tasks, sizes channelFrame and videoContainer, then stacks the video, a new
     * loading overlay, an optional template image and the control menu. Finally it attaches a new
     * MediaController. Callers must reschedule the timer tasks afterwards.
     */
    private void updateVideoLayout() {
        // Detaching first is required: videoView, videoContainer and playerMenu are added again
        // below, and adding a view that still has a parent throws IllegalStateException.
        if (this.videoContainer.getChildCount() > 0) {
            this.videoContainer.removeAllViews();
        }
        if (channelFrame.getChildCount() > 0) {
            channelFrame.removeAllViews();
        }
        // The tasks are stopped here because they read videoView and post overlay messages while
        // the views are being replaced.
        if (videoCheckTask != null) {
            videoCheckTask.cancel();
            videoCheckTask = null;
        }
        if (videoResumeTask != null) {
            videoResumeTask.cancel();
            videoResumeTask = null;
        }

        FrameLayout.LayoutParams videoLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        videoLayout.gravity = Gravity.CENTER;
        videoView.setLayoutParams(videoLayout);

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        // Both start at zero size and position; the orientation branch fills them in.
        AbsoluteLayout.LayoutParams videoContainerLp = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
        RelativeLayout.LayoutParams channelFrameLp = new RelativeLayout.LayoutParams(0, 0);

        // In portrait, the shorter screen side is the width in either case. For example, 1080×1920
        // with a 60 px status bar gives a 1080×1920 frame and a container of 1080×(1920−40−60−90)
        // = 1080×1730.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (EtcastApplication.screenWidth < EtcastApplication.screenHeight) {
                channelFrameLp.width = EtcastApplication.screenWidth;
                channelFrameLp.height = EtcastApplication.screenHeight;
                videoContainerLp.width = EtcastApplication.screenWidth;
                videoContainerLp.height = EtcastApplication.screenHeight - topBarHeight - EtcastApplication.statusBarHeight - 90;
            } else {
                channelFrameLp.width = EtcastApplication.screenHeight;
                channelFrameLp.height = EtcastApplication.screenWidth;
                videoContainerLp.width = EtcastApplication.screenHeight;
                videoContainerLp.height = EtcastApplication.screenWidth - topBarHeight - EtcastApplication.statusBarHeight - 90;
            }
            videoContainerLp.x = 0;
            videoContainerLp.y = 0;
        } else {
            // In landscape, the height is the shorter side minus the top and status bars, and the
            // width follows the aspect ratio with integer division first. With 1080×1920, a 60 px
            // status bar and 4:3: height 980, width 980/3*4 = 326*4 = 1304. With 16:9, the width
            // is 108*16 = 1728.
            videoContainerLp.y = 0;
            if (EtcastApplication.screenWidth < EtcastApplication.screenHeight) {
                videoContainerLp.height = EtcastApplication.screenWidth - topBarHeight - EtcastApplication.statusBarHeight;
                videoContainerLp.width = (videoContainerLp.height / this.aspectHeight * this.aspectWidth);
                // Shift binds looser than minus, so this centres the video: (1920−1304)>>1 = 308
                // for 4:3, or 96 for 16:9.
                videoContainerLp.x = (EtcastApplication.screenHeight - videoContainerLp.width >> 1);
                channelFrameLp.width = EtcastApplication.screenHeight;
                // The frame is always 4:3 of the longer side: 1920*3>>2 = 1440.
                channelFrameLp.height = channelFrameLp.width * 3 >> 2;
            } else {
                videoContainerLp.height = EtcastApplication.screenHeight - topBarHeight - EtcastApplication.statusBarHeight;
                videoContainerLp.width = (videoContainerLp.height / this.aspectHeight * this.aspectWidth);
                videoContainerLp.x = (EtcastApplication.screenWidth - videoContainerLp.width >> 1);
                channelFrameLp.width = EtcastApplication.screenWidth;
                channelFrameLp.height = channelFrameLp.width * 3 >> 2;
            }
        }

        channelFrame.setLayoutParams(channelFrameLp);
        this.videoContainer.setLayoutParams(videoContainerLp);

        AbsoluteLayout.LayoutParams onPlayControlBarParams = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
        onPlayControlBarParams.x = videoContainerLp.x;
        // The bar sits at the bottom of the video container: 1730−130 = 1600 in the portrait
        // example, 980−130 = 850 in the landscape one.
        onPlayControlBarParams.y = videoContainerLp.height - this.controlBarHeight;
        Log.e("TvPlayerActivity", "OnlineVideoPlayer  机器高度" + EtcastApplication.screenHeight + "--控制条的y=" + onPlayControlBarParams.y + "状态栏高度=" + EtcastApplication.statusBarHeight);
        onPlayControlBarParams.width = videoContainerLp.width;
        onPlayControlBarParams.height = this.controlBarHeight;
        playerMenu.setLayoutParams(onPlayControlBarParams);
        playerMenu.setGravity(Gravity.BOTTOM);

        // A new overlay is inflated on every rebuild, so loadingView always points at the overlay
        // in the current container, which the handler and the completion listener use.
        loadingView = LayoutInflater.from(this).inflate(R.layout.loading_progress, null);
        loadingView.bringToFront();
        // Children added later draw above earlier ones, which puts the overlay over the video.
        this.videoContainer.addView(this.videoView);
        this.videoContainer.addView(loadingView);
        this.videoContainer.bringChildToFront(loadingView);
        channelFrame.addView(this.videoContainer);

        // When the channel has a template path, a full-frame image is loaded over the video from
        // the trimmed path.
        if ((channelInfo.getLiveTemplatePath() != null) && (channelInfo.getLiveTemplatePath().length() > 0)) {
            ImageView previewView = new ImageView(playerContext);
            previewView.setLayoutParams(channelFrameLp);
            EtcastApplication.imageLoader.displayImage(channelInfo.getLiveTemplatePath().trim(), previewView,
                    EtcastApplication.thumbnailOptions, EtcastApplication.fadeInListener);
            channelFrame.addView(previewView);
        }

        // Added last so the control menu stays above the video and any template image.
        channelFrame.addView(playerMenu);
        // Built with the frame and the bar's position, then hidden; the touch listener shows and
        // hides playerMenu itself.
        mediaController = new MediaController(this, true, channelFrame, onPlayControlBarParams);
        videoView.setMediaController(mediaController);
        mediaController.setVisibility(View.GONE);
        mediaController.bringToFront();

    }

    public void Channel_pause(View v) {
        Toast.makeText(this, "暂停", Toast.LENGTH_SHORT).show();
    }

    public void Channel_play(View v) {
        Toast.makeText(this, "播放", Toast.LENGTH_SHORT).show();
    }

    public void Channel_stop(View v) {
        Toast.makeText(this, "停止", Toast.LENGTH_SHORT).show();
    }

    public void Tv_Player_back(View v) {
        System.gc();
        this.finish();
    }

    // 添加回复业务方法

    public final void addReply(final int currentCommentId,
                               final String replyComentorName, // 属被评论者名
                               final String replyInfo) {
        // Called from executor threads after a successful reply. Every comment whose id matches
        // gets a new ReplyInfo, and each match posts its own refresh and toast to the main thread.
        for (int i = 0; i < this.comments.size(); i++) {
            if (comments.get(i).getCommentId() == currentCommentId) {
                ReplyInfo reply = new ReplyInfo();
                reply.setCommentId(currentCommentId);
                reply.setReplyContent(replyInfo);
                reply.setReplyPeople(UserInfoUtil.getNickName());
                // parseInt throws for a user id that is not numeric; the caller's catch swallows
                // the error and the reply is not added.
                reply.setReplierId(Integer.parseInt(UserInfoUtil.getUserId()));
                reply.setReplyHeadImg(UserInfoUtil.getLogoImgUrl());
                reply.setReplyWho(replyComentorName);
                reply.setReplyTime(UserInfoUtil.getCurrentDateTime());
                comments.get(i).getReplies().add(reply);
                // The adapter can only be notified on the main thread, so the refresh is posted
                // there.
                runOnUiThread(new Runnable() {
                    public void run() {
                        commentAdapter.notifyDataSetChanged();
                        SelectCompany.showToastResId(R.string.Reply_Complete);
                    }
                });
            }
        }

    }

    /**
     * Sets the source to playPaths[playIndex], wrapping to 0 past the end, then advances the index
     * and sends message 11. With paths [a, b], the first call plays a and leaves playIndex 1; the
     * completion listener then plays b, leaving 2.
     */
    public final void startPlayback() {
        try {
            // An empty list plays nothing and leaves playIndex unchanged.
            if (playPaths.size() == 0) {
                return;
            }
            if (playIndex >= playPaths.size()) {
                playIndex = 0;
            }
            // A view created here is not placed in any container; this branch is reached only if
            // videoView was nulled.
            if (this.videoView == null) {
                Log.d("TvPlayerActivity", "VideoView 创建异常");
                videoView = new CustomVideoView(playerContext);
                if (videoView == null) {
                    Log.d("TvPlayerActivity", "VideoView 创建异常");
                    return;
                }
            }
            videoView.setVideoURI(Uri.parse(playPaths.get(playIndex)));
            playIndex++;
            handler.obtainMessage(11).sendToTarget();
            Log.d(logTag, "onlineVideoPlayer first start()...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades each image in over 500 ms only the first time its URI loads.
     */
    private static final class FadeInImageListener extends SimpleImageLoadingListener {
        /**
         * Static and never trimmed, so the record is shared by every instance and a URI fades at
         * most once per process.
         */
        static final List<String> displayedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public final void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                if (!displayedUris.contains(imageUri)) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedUris.add(imageUri);
                }
            }
        }
    }

    // 加载评论
    public final void setupCommentList() {
        // Passing handler lets adapter rows send codes 12 and 13 to open the reply box. Each call
        // replaces the adapter over the same comments list and also sets loadingShown.
        commentAdapter = new CommentListAdapter(playerContext, comments, handler);
        loadingShown = true;
        // The count is the list size followed by a suffix string; it is set only here, so later
        // commits do not change it.
        commentsCountText.setText(comments.size() + playerContext.getString(R.string.personal_comments));
        commentsList.setAdapter(commentAdapter);
        commentsList.setDivider(null);
        commentAdapter.notifyDataSetChanged();
        commentsList.setSelection(commentAdapter.getCount());

    }

    /**
     * Runs on the timer thread every 4000 ms after a 500 ms delay. The same position on two runs
     * counts as a stall, so paused playback also reads as stalled. For example, 12000 then 12000
     * sends 4, and 12000 then 16000 sends 5.
     */
    private final class CheckVideoPlayTask extends TimerTask {
        public final void run() {
            try {

                Log.e(logTag, "CheckVideoPlayTimerTask : run() " + Thread.currentThread().getId());
                int videoCurrentPosition = (int) videoView.getCurrentPosition();
                Log.d(logTag, "videoOldPosition = " + LiveTvPlayerActivity.this.lastPosition);
                Log.d(logTag, "videoCurrentPosition = " + videoCurrentPosition);
                if (LiveTvPlayerActivity.this.lastPosition == videoCurrentPosition) {
                    LiveTvPlayerActivity.this.videoStuck = true;
                    LiveTvPlayerActivity.this.handler.obtainMessage(4).sendToTarget();
                } else {
                    LiveTvPlayerActivity.this.videoStuck = false;
                    LiveTvPlayerActivity.this.handler.obtainMessage(5).sendToTarget();
                }
                // Stored after the comparison, so the next run compares against this reading.
                LiveTvPlayerActivity.this.lastPosition = videoCurrentPosition;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs every 12000 ms after a 500 ms delay and uses the stall flag from CheckVideoPlayTask.
     * Two checks are made independently on each run.
     */
    private final class VideoResumeTask extends TimerTask {
        public final void run() {
            try {

                Log.e(logTag, "VideoPlayerResumeTimerTask : run() " + Thread.currentThread().getId());
                Log.e(logTag, "VideoPlayerResumeTimerTask : mPlayerNeedReconnect = " + LiveTvPlayerActivity.this.playerNeedReconnect);
                Log.e(logTag, "VideoPlayerResumeTimerTask : videoPlayerStuck = " + LiveTvPlayerActivity.this.videoStuck);
                Log.e(logTag, "VideoPlayerResumeTimerTask : onlineVideoPlayer.isPlaying() = " + LiveTvPlayerActivity.this.videoView.isPlaying());
                // Offline stall: allow the overlay and show it for 5 s through message 2.
                if ((LiveTvPlayerActivity.this.videoStuck) && (!NetworkUtil.isNetworkConnected(LiveTvPlayerActivity.this.playerContext))) {
                    LiveTvPlayerActivity.this.loadingShown = true;
                    LiveTvPlayerActivity.this.handler.obtainMessage(2).sendToTarget();
                }

                // The player is resumed only when it is stalled and a connection exists; the
                // offline case is left to the branch above.
                if ((LiveTvPlayerActivity.this.playerNeedReconnect) && (NetworkUtil.isNetworkConnected(LiveTvPlayerActivity.this.playerContext)) && (LiveTvPlayerActivity.this.videoStuck)) {
                    Log.e(logTag, "VideoPlayerResumeTimerTask : onlineVideoPlayer.resume()");
                    LiveTvPlayerActivity.this.videoView.resume();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 隐藏菜单
    private Runnable hideMenuTask = new Runnable() {
        // Run through message 7, which the touch listener schedules 8000 ms ahead and message 11
        // cancels.
        public void run() {
            try {
                Log.d(logTag, "Player menu colse by handler.postDelayed()");
                playerMenu.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnTouchListener videoTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            Log.e(logTag, "OnlineVideoPlayer : event onTouch()");
            // Any touch stops the overlay from coming back until setupCommentList or
            // VideoResumeTask sets loadingShown again.
            loadingShown = false;
            if (playerMenu.isShown()) {
                Log.d(logTag, "OnlineVideoPlayer is isShown, hide it...");
                playerMenu.setVisibility(View.GONE);
                // Removing before sending keeps at most one pending auto-hide.
                handler.removeMessages(7);
                handler.sendMessageDelayed(handler.obtainMessage(7), 8000L);
            } else {
                playerMenu.setVisibility(View.VISIBLE);
                playerMenu.requestFocusFromTouch();
                Log.d(logTag, "OnlineVideoPlayer : setSelection(videoPlayerMenuCurrentPos)");
                handler.removeMessages(7);
                handler.sendMessageDelayed(handler.obtainMessage(7), 8000L);
            }
            // Returning false leaves the touch unconsumed, so the view's own handling still runs.
            return false;
        }
    };

    /**
     * Runs on the executor. A like counts as already given once the shown text differs from the
     * channel's original count, which happens after a success. For example, original "5" and shown
     * "5" sends the request; success shows "6" in red, and the next tap gets the already-liked
     * toast.
     */
    public void praist_commit(View view) {
        EtcastApplication.taskExecutor.execute(new Runnable() {
            public void run() {
                try {
                    if (!channelInfo.getPraiseCount().equals("")) {
                        praiseCount = Integer.parseInt(channelInfo.getPraiseCount());
                    }
                    if (!channelInfo.getPraiseCount().equals("") && !(praiseCountText.getText().toString().equals(channelInfo.getPraiseCount()))) {
                        SelectCompany.showToastResId(R.string.Like_you_have_had);
                    } else {
                        String channelId = channelInfo.getId() + "";
                        String result = SetPraiseCountApi.setPraiseCount(channelId);
                        if (result.indexOf("true") > 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Evaluated left to right, so the sum is formed before
                                    // becoming text: 5 + 1 gives "6".
                                    praiseCountText.setText(praiseCount + 1 + "");
                                    praiseCountText.setTextColor(getResources().getColor(R.color.red));
                                }
                            });
                        } else {
                            SelectCompany.showToastResId(R.string.Request_failed);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.live_tv_player);
        playerContext = this;
        // Rounded, memory- and disk-cached options used for the publisher head image.
        this.displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(50)).build();

        channelNameText = ((TextView) findViewById(R.id.channelName));
        publisherNameText = ((TextView) findViewById(R.id.Channel_PublisherName));
        publisherSpeech = ((EditText) findViewById(R.id.Channel_PublisherSpeech));
        publishedText = ((TextView) findViewById(R.id.Channel_Published));
        commentsCountText = ((TextView) findViewById(R.id.Channel_Comments));
        reportButton = (ImageView) findViewById(R.id.ReportBtn);
        reportButton.setOnClickListener(controlClickListener);
        publisherHeadImg = ((ImageView) findViewById(R.id.Channel_publisherHeadImg));
        // The channel is required: the rest of onCreate dereferences it without a null check.
        channelInfo = (SubChannelInfo) getIntent().getSerializableExtra("subChanelInfo");
        belongsToMe = getIntent().getBooleanExtra("BelongToMe", false);
        channelFrame = (AbsoluteLayout) findViewById(R.id.channel_frame_lay);

        // Type "2" selects a 16:9 landscape width; every other type uses 4:3.
        if (channelInfo.getType().equals("2")) {
            aspectWidth = 16;
            aspectHeight = 9;
        } else {
            aspectWidth = 4;
            aspectHeight = 3;
        }
        playPaths = new ArrayList<String>();
        // Splits only when a comma appears after the first character: "a,b" becomes [a, b]. A
        // single path, or one starting with a comma, is kept as one entry.
        if (channelInfo.getZbFilePath().indexOf(",") > 0) {
            String[] paths = channelInfo.getZbFilePath().split(",");
            for (int i = 0; i < paths.length; i++) {
                playPaths.add(paths[i]);
            }
        } else {
            playPaths.add(channelInfo.getZbFilePath());
        }

        // Index 0 always exists, because both branches add at least one entry.
        Log.e(logTag, "---------- 第一个播路径----------" + playPaths.get(0));
        commentsList = (ListView) findViewById(R.id.commentsList);
        this.praiseCountText = (TextView) findViewById(R.id.praise_sum);//点赞数
        this.seenCountText = (TextView) findViewById(R.id.seen_sum);// 播放数

        this.replyLayout = (RelativeLayout) findViewById(R.id.i_want_say_lay); // 评论弹出输入框
        this.totalLayout = (FrameLayout) findViewById(R.id.total_lay);
        this.mainLayout = (LinearLayout) findViewById(R.id.main_lay);
        this.commitButton = (TextView) findViewById(R.id.i_want_say_commit); // 评论提交按键
        this.replyInput = (EditText) findViewById(R.id.i_want_say); // 评论输入框

        this.commitButton.setOnClickListener(controlClickListener);
        this.totalLayout.setOnClickListener(controlClickListener);
        this.mainLayout.setOnClickListener(controlClickListener);

        this.haveSomethingButton = ((ImageView) findViewById(R.id.i_have_something_to_say));
        this.haveSomethingButton.setOnClickListener(controlClickListener);

        this.shareOtherButton = ((Button) findViewById(R.id.share_other_btn));
        this.shareOtherButton.setOnClickListener(controlClickListener);

        this.collectButton = ((Button) findViewById(R.id.CollectToLocal));
        this.collectButton.setOnClickListener(controlClickListener);

        this.channelNameText.setText(channelInfo.getName());
        this.publisherNameText.setText(channelInfo.getOwnerNickName());
        this.publisherSpeech.setText(channelInfo.getDescribe());
        if (!(channelInfo.getLiveTime() == null) && !(channelInfo.getLiveTime().equals(""))) {
            this.publishedText.setText(channelInfo.getLiveTime());
        } else {
            this.publishedText.setText(channelInfo.getDate());
        }
        // A missing or empty count shows "0" likes; a missing play count below shows "1".
        if (!(channelInfo.getPraiseCount() == null) && !(channelInfo.getPraiseCount().equals(""))) {
            this.praiseCountText.setText(channelInfo.getPraiseCount());
        } else {
            this.praiseCountText.setText("0");
        }
        if (!(channelInfo.getPlayCount() == null) && !(channelInfo.getPlayCount().equals(""))) {
            this.seenCountText.setText(channelInfo.getPlayCount());
        } else {
            this.seenCountText.setText("1");
        }
        this.imageLoader.displayImage(channelInfo.getLogoImgUrl().trim(), this.publisherHeadImg, this.displayOptions, imageLoadingListener);
        // 视频
        this.videoView = new CustomVideoView(playerContext);
        videoView.setBufferSize(262144);
        this.videoContainer = new FrameLayout(playerContext);
        this.playerMenu = new RelativeLayout(playerContext);
        // Runs before playerMenu gets its inflated controls and before any timer exists, so its
        // cancel steps do nothing on this first call.
        this.updateVideoLayout();
        RelativeLayout controlMenuView;
        controlMenuView = (RelativeLayout) LayoutInflater.from(playerContext).inflate(R.layout.player_control_menu, null);
        playerMenu.addView(controlMenuView);
        controlMenuView.findViewById(R.id.vc_play_pause).setOnClickListener(playPauseListener);
        // With a password set, playback waits for the dialog; the entry must exactly match the
        // channel's password and be non-empty. A wrong entry or Cancel closes the activity.
        if (channelInfo.getPassword() != null && !channelInfo.getPassword().equals("")) {
            LayoutInflater factory = LayoutInflater.from(playerContext);
            final View textEntryView = factory.inflate(R.layout.dialog_edittext, null);
            final EditText text = (EditText) textEntryView.findViewById(R.id.new_file_name);
            new AlertDialog.Builder(playerContext).setTitle("输入视屏播放口令：").setView(textEntryView) // 这地方做了一个弹出输入框的小功能
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            password = text.getText() + "";
                            if (password.equals(channelInfo.getPassword()) && password.length() > 0) {
                                startPlayback();
                            } else {
                                Toast.makeText(playerContext, "口令输入错误！", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            }).create().show();

        } else {
            startPlayback();
        }


        // Plays the remaining paths once in order; after the last one, the overlay is removed
        // instead of wrapping to the first path.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playIndex < playPaths.size()) {
                    startPlayback();//播放队列中的下一个地址
                } else {
                    videoContainer.removeView(loadingView);
                }

            }
        });


        // The first scheduling of the stall check and the resume task; onConfigurationChanged
        // repeats this after each rebuild.
        timer = new Timer();
        videoCheckTask = new CheckVideoPlayTask();
        timer.schedule(videoCheckTask, 500L, 4000L);
        videoResumeTask = new VideoResumeTask();
        timer.schedule(videoResumeTask, 500L, 12000L);
        // Clears loadingShown so stalls stop reopening the overlay, then hides it through message
        // 6. Returning true reports the error as handled.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w("TvPlayerActivity", "Player Get an Error = " + what);
                Log.d(logTag, "sendMessage : HANDLER_MSG_VIDEO_PLAY_ERROR");
                LiveTvPlayerActivity.this.loadingShown = false;
                LiveTvPlayerActivity.this.handler.obtainMessage(6).sendToTarget();
                return true;
            }
        });
        this.videoView.setOnTouchListener(this.videoTouchListener);

        // 获取当前视频评论内容

        EtcastApplication.taskExecutor.execute(new Runnable() {
            public void run() {
                try {
                    // Expects an object with "success" and a "list" array. Each entry needs id,
                    // date, userImg, uName, content and uid; a missing field throws and ends the
                    // loop in the catch.
                    String result = LiveCommentListApi.getLiveComment(channelInfo.getId() + "");
                    if (result == null || result.equals("")) {
                        SelectCompany.showToastResId(R.string.Data_access_failed);
                        return;
                    } else {
                        JSONObject resultObj = new JSONObject(result);
                        // Any "success" value other than "false" is treated as success.
                        if (!(resultObj.getString("success").equals("false"))) {
                            JSONArray list = new JSONArray(resultObj.getString("list"));
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject info = new JSONObject(list.getString(i));
                                ArrayList<ReplyInfo> replyInfos = Comment.readReplies(info);
                                Comment comment = new Comment(channelInfo.getId(), Integer.parseInt(info.getString("id")), info.getString("date"), info.getString("userImg"), info.getString("uName"), info
                                        .getString("content"), info.getString("uid"), replyInfos);
                                comments.add(comment);
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    setupCommentList();
                                }
                            });
                        } else {
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Reports one play to the server each time the activity is created.
        EtcastApplication.taskExecutor.execute(new Runnable() {
            public void run() {
                try {
                    if (!(channelInfo.getPlayCount() == null) && !channelInfo.getPlayCount().equals("")) {
                        int playCountInt = Integer.parseInt(channelInfo.getPlayCount()) + 1;
                        String playCount = playCountInt + "";
                    }
                    String channelId = channelInfo.getId() + "";
                    String result = SetPlayCountApi.setPlayCount(channelId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
    }

    /**
     * Stops the timer tasks so they stop polling the player after the activity is gone.
     */
    protected void onDestroy() {
        this.videoView = null;
        if (timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (videoCheckTask != null) {
            videoCheckTask.cancel();
            videoCheckTask = null;
        }
        if (videoResumeTask != null) {
            videoResumeTask.cancel();
            videoResumeTask = null;
        }
        this.finish();
        System.gc();
        super.onDestroy();
    }

    /**
     * playerActive is 0 while paused or stopped and 1 while started or resumed; only the prepared
     * listener reads it.
     */
    protected void onPause() {
        playerActive = 0;
        super.onPause();
    }

    @Override
    protected void onResume() {
        playerActive = 1;
        super.onResume();

    }

    protected void onStart() {
        playerActive = 1;
        super.onStart();
    }

    protected void onStop() {
        playerActive = 0;
        super.onStop();
    }

    /**
     * Uses the static views from the most recently created instance.
     */
    public static void showReplyBox() {
        replyLayout.setVisibility(View.VISIBLE);
        KeyboardUtil.showKeyboard(replyInput);
    }

    /**
     * Clearing the text here is why the commit handler copies the input before calling this.
     */
    public static void hideReplyBox() {
        replyLayout.setVisibility(View.GONE);
        replyInput.setText("");
        KeyboardUtil.hideKeyboard(replyInput);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait trigger a rebuild; any other orientation value leaves the
        // layout and the old timer alone.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.orientation = Configuration.ORIENTATION_LANDSCAPE;
            this.updateVideoLayout();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.orientation = Configuration.ORIENTATION_PORTRAIT;
            this.updateVideoLayout();
        }
        // updateVideoLayout cancels the stall check and the resume task: they start again here.
        if (timer == null) {
            timer = new Timer();
            videoCheckTask = new CheckVideoPlayTask();
            timer.schedule(videoCheckTask, 500L, 4000L);
            videoResumeTask = new VideoResumeTask();
            timer.schedule(videoResumeTask, 500L, 12000L);
        }

    }

}
