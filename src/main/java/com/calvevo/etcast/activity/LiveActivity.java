/*
 * Runs a camera screen that either streams the preview live to an RTMP address through
 * FFmpegFrameRecorder or records a local MP4 clip with MediaRecorder, chosen by recordMode (1 or
 * -1). Button taps are debounced into messageHandler. For a live start it posts startLive.action
 * on the task executor, takes the stream path and live id from the reply, builds the recorder and
 * then starts streaming on the UI thread. Video frames arrive from CameraView's recordImage
 * callback and audio from AudioRecordThread, and both write to the shared recorder while the
 * static isLive flag is set. stopLive clears that flag, joins the audio thread, releases the
 * recorder, cancels comment polling and reports the stop to the server, while a running stream
 * fetches comments once and then every 8 seconds, starting from the last seen comment id.
 */
package com.calvevo.etcast.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.CommentListAdapter2;
import com.calvevo.etcast.api.AddLiveCommentApi;
import com.calvevo.etcast.api.upload.LiveImageUploader;
import com.calvevo.etcast.base.CameraView;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.base.MyActivity;
import com.calvevo.etcast.base.Switch;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.Comment;
import com.calvevo.etcast.model.ReplyInfo;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.util2.KeyboardUtil;
import com.calvevo.etcast.util2.NetworkUtil;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.calvevo.etcast.utils.TranferYUVUtil;
import com.calvevo.etcast.utils.ToastUtil;
import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LiveActivity extends MyActivity implements OnClickListener {
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set in onCreate to the newest instance; it is static and is not cleared in onDestroy.
	 */
	public static LiveActivity instance;
	/**
	 * Static flag that is true from a successful stream start or clip start until the matching
	 * stop. It gates frame and audio writes, tab switching and the start/stop toggle, and in clip
	 * mode it means a MediaRecorder clip is running.
	 */
	public static boolean isLive = false;
	Camera camera;
	SurfaceHolder surfaceHolder;
	private AudioRecord audioRecord;
	private AudioRecordThread audioRunnable;
	private Thread recordThread;
	private ImageView switchCameraButton;
	/**
	 * Stream target, set from the startLive reply's path, from a channel's first comma-separated
	 * file path, or from a broadcast extra. initRecorder appends query parameters to it, and the
	 * cover upload is keyed by it.
	 */
	String rtmpUrl = null;
	private TextView liveTypeTab;
	private TextView tapedTypeTab;
	private ImageView tabIndicator;
	private Switch videoTypeSwitch;
	private ImageView flashButton;
	/**
	 * Mirrors the torch state last written through setFlashlight, so the flash button knows which
	 * way to toggle.
	 */
	private boolean flashOn = false;
	private Chronometer timer;
	private LinearLayout blankPage;
	private int fullScreen;
	private RelativeLayout recordLayout;
	private int covertMode;
	/**
	 * Cached parameters shared by setFlashlight and the zoom listener; reset to null whenever
	 * CameraView hands over a newly opened camera.
	 */
	Camera.Parameters cameraParams;
	ViewGroup.LayoutParams layoutParams;
	private SeekBar zoomSeekBar;
	private ArrayList<SubChannelInfo> channels;
	private String channel;
	String shareType;
	String liveDescription;
	String liveName;
	String liveId;
	/**
	 * Microseconds since startMillis for the frame being written, passed to recorder.setTimestamp.
	 */
	protected long frameTimestamp;
	/**
	 * False until the first streamed frame of a session has been compressed to JPEG and handed to
	 * LiveImageUploader; the server-driven start resets it before each startLive.
	 */
	protected boolean coverSent;
	private String shareImage;
	private String userId;
	String serverAddress;
	private String profile;
	private int profileCode = 77;
	private long startTime;
	/**
	 * Wall-clock start of streaming: frame timestamps are measured from it, while the chronometer
	 * uses elapsedRealtime through startTime.
	 */
	long startMillis = 0;
	/**
	 * Shared by recorder.setSampleRate and the AudioRecord in AudioRecordThread, so the encoder
	 * rate and the capture rate agree.
	 */
	private int sampleRate = 44100;
	private int frameRate = 30;
	/**
	 * loadSettings overwrites this from the bitrate preference, with the same default of 358,400.
	 */
	private int videoBitrate = 350 * 1024; // 350K
	Context context;
	/**
	 * volatile because the audio thread loops on it while stopStreaming clears it from another
	 * thread. It must be false before recordThread.join, or the join would wait for a loop that
	 * never ends.
	 */
	volatile boolean audioRunning = true;
	/**
	 * Two-channel 8-bit image whose buffer receives each frame's bytes. surfaceChanged recreates
	 * it at the preview size, and initRecorder creates it only while it is still null.
	 */
	opencv_core.IplImage frameImage = null;
	/**
	 * Static and replaced in each onCreate; the back paths call releaseCamear on it before
	 * finishing.
	 */
	public static CameraView cameraView;
	/**
	 * volatile because the UI thread, the camera callback and the audio thread all read it. Null
	 * means no stream is prepared, and stopStreaming sets it back to null so that the next
	 * startStreaming builds a new one.
	 */
	volatile FFmpegFrameRecorder recorder;
	/**
	 * Only the value 1 routes frames to the stream; recordImage returns at once for any other
	 * value.
	 */
	int recordMode = 1;
	private Switch.SwitchListener switchListener = new Switch.SwitchListener() {
		@Override
		public void onStateChanged(boolean on) {
			// The live/record mode cannot change while a stream or a clip recording is running.
			if (isLive) {
				// recordMode (录像模式)
				// =1代表实时，=-1代表录像
				return;
			}
			// Mirrors the tab buttons: on shows the cover image and selects streaming, off hides
			// it and selects clip recording.
			if (on) {
				coverPageImage.setVisibility(View.VISIBLE);
				recordMode = 1;
			} else {
				coverPageImage.setVisibility(View.GONE);
				recordMode = -1;
			}
		}
	};
	/**
	 * Holds the first page of comments for a session. The adapter is built on it, so later polls
	 * add to the adapter instead of replacing this list.
	 */
	ArrayList<Comment> pendingComments = new ArrayList<Comment>();
	ListView commentList;
	/**
	 * Replaced by each loadComments call; the poll task reads it right after the call returns, on
	 * the same timer thread.
	 */
	ArrayList<Comment> comments;
	/**
	 * Sent as the start parameter of each comment request. It begins at "0" and moves to the last
	 * comment id of each non-empty page, so the next poll starts from there.
	 */
	private String lastCommentStart = "0";
	private final String tag = "LiveActivity";
	CommentListAdapter2 commentAdapter;
	/**
	 * Both fields are nulled by cancelTimers so that a later session makes new ones, since a
	 * cancelled Timer cannot schedule further tasks.
	 */
	Timer pollTimer = null;
	TimerTask pollTask = null;
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// Picks a channel's stream path and starts streaming unless a stream is already running.
		// For "a,b" rtmpUrl becomes "a"; a path that begins with a comma is used whole, because
		// indexOf must be above 0.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String urlString = channels.get(position).getZbFilePath();
			if (urlString.indexOf(",") > 0) {
				String[] urls = urlString.split(",");
				rtmpUrl = urls[0];
			} else {
				rtmpUrl = urlString;
			}
			if (!isLive) {
				startLive();
			} else {
				SelectCompany.showToastResId(R.string.Currently_being_broadcast_stop);
			}
		}
	};
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		// Long-pressing the template picker hides it. Returning false leaves the long click
		// unconsumed, so a normal click can still be delivered.
		@Override
		public boolean onLongClick(View view) {
			switch (view.getId()) {
			case R.id.covertModeImg:
				coverModeButton.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return false;
		}
	};
	/**
	 * Turns the torch on or off by writing the flash mode into the cached parameters and applying
	 * them to the camera; it does nothing before a camera has been handed over.
	 */
	private void setFlashlight(boolean open) {
		if (camera == null) {
			Log.e("--------LiveActivity", "camera ==null");
			return;
		}
		// The parameters are fetched once and reused. The zoom listener replaces them with fresh
		// ones on each change, and a newly opened camera drops them.
		if (cameraParams == null) {
			cameraParams = camera.getParameters();
		}
		if (open) {
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		} else {
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		camera.setParameters(cameraParams);
	}

	/**
	 * Static stream frame size used by initRecorder and by the first frameImage.
	 */
	public static int imageWidth = 300;
	public static int imageHeight = 520;

	public static String[] codecNames = { "NONE", "H263", "H264", "WMV3",
			"MP4ALS" };
	/**
	 * Called in onCreate and on the settings broadcast, before initRecorder builds a recorder with
	 * these values. Any size wider than it is tall falls back to 300x520: a saved 640x480 is
	 * replaced, while 480x640 is kept.
	 */
	private void loadSettings() {
		imageWidth = EtcastApplication.prefs.getInt("imageWidth", 300);
		imageHeight = EtcastApplication.prefs.getInt("imageHeight", 520);
		videoBitrate = EtcastApplication.prefs.getInt("bitrate", 350 * 1024);
		
		if (imageWidth > imageHeight) {
			imageWidth = 300;
			imageHeight = 520;
		}
	}
	/**
	 * Each field is checked for null, so calling this again after polling has already stopped does
	 * nothing.
	 */
	private void cancelTimers() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}
	}

	/**
	 * Builds a new FLV recorder for rtmpUrl with user and pass query parameters, plus a new audio
	 * thread that is not yet started. A Thread can be started only once, so every stream needs
	 * this call to get a fresh recordThread.
	 */
	final void initRecorder() {
		Log.w(tag, "initRecorder");
		// The image is created here only if surfaceChanged has not already sized it to the
		// preview.
		if (frameImage == null) {
			frameImage = opencv_core.IplImage.create(imageWidth, imageHeight, opencv_core.IPL_DEPTH_8U, 2);

			Log.v(tag, "IplImage.create");
		}
		profile = EtcastApplication.prefs.getString("profile", "Profile_Mine");
		recorder = new FFmpegFrameRecorder(rtmpUrl + "?" + "user=streamuser&"
				+ "pass=YOUR_STREAM_PASSWORD", imageWidth, imageHeight, 1);
		Log.v(tag, "FFmpegFrameRecorder: " + rtmpUrl + " imageWidth: "
				+ imageWidth + " imageHeight " + imageHeight + " VideoBitrate: " + videoBitrate);
		recorder.setFormat("flv");
		recorder.setSampleRate(sampleRate);
		recorder.setFrameRate(frameRate);
		recorder.setVideoBitrate(videoBitrate);
		// The x264 preset trades compression for encoding speed so that encoding keeps up with the
		// frames.
		recorder.setVideoOption("preset", "superfast");
		// H.264
		recorder.setVideoCodec(28);
		audioRunnable = new AudioRecordThread();
		recordThread = new Thread(audioRunnable);
	}

	/**
	 * Posts the live id and a "1" or "0" flag to the isLive action on the task executor. The first
	 * line of the reply is read and discarded, and any failure is only printed.
	 */
	private void reportLiveState(final String liveFlag) {
				EtcastApplication.taskExecutor.run(new Runnable() {
					@Override
					public void run() {
						try {
							String liveReportUrl = ServerConfig.baseUrl
									+ "AppLiveAction!isLive.action";
							HttpPost httpRequest = new HttpPost(liveReportUrl);
							MultipartEntity mpEntity = new MultipartEntity();
							mpEntity.addPart( "liveid", new StringBody(liveId, Charset.forName("UTF-8")));
							mpEntity.addPart("isLive", new StringBody(liveFlag));
							HttpClient httpClient = HttpUtils.createHttpClient();
							httpRequest.setEntity(mpEntity);
							HttpResponse httpResponse = httpClient.execute(httpRequest);
							String data = new BufferedReader(
									new InputStreamReader(httpResponse
											.getEntity().getContent(), "UTF-8")).readLine();
							// Consuming the entity lets the client free the connection.
							EntityUtils.consume(httpResponse.getEntity());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Shows the chronometer and starts streaming. It does not contact startLive.action; the
	 * live_or_stop path does that before calling this.
	 */
	final void startLive() {
		timer.setVisibility(View.VISIBLE);
		startStreaming();
		Log.e("LiveActivity", "Start Button Pushed");
	}
	/**
	 * Order matters: the sensor listener is dropped, the stream and the audio thread are stopped,
	 * and polling is cancelled before stopLive.action is posted in the background with liveId.
	 * Nothing here checks isLive, so the stop report is sent even when no stream was running.
	 */
	final void stopLive() {
		cameraView.cancleSensorListener();
		stopStreaming();
		cancelTimers();
				EtcastApplication.taskExecutor.run(new Runnable() {
					@Override
					public void run() {
						try {
							String stopLiveUrl = ServerConfig.baseUrl+ "AppLiveAction!stopLive.action";
							Log.e("StopLive", "------------------停止直播-------------"+ stopLiveUrl);
							HttpPost httpRequest = new HttpPost(stopLiveUrl);
							MultipartEntity mpEntity = new MultipartEntity();
							mpEntity.addPart("liveid", new StringBody(liveId));
							HttpClient httpClient = HttpUtils.createHttpClient();
							httpRequest.setEntity(mpEntity);
							HttpResponse httpResponse = httpClient.execute(httpRequest);
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
							String data = reader.readLine();
							reader.close();
						} catch (Exception e) {
							e.printStackTrace();
							}
						}
				});
		Log.e("LiveActivity", "Stop Button Pushed");
	}

	/**
	 * Prepares a recorder if needed, starts it, starts the chronometer and sets isLive before
	 * starting the audio thread, so the thread's first reads already pass the isLive check. If
	 * recorder.start throws, isLive stays false and a "0" state is reported.
	 */
	private void startStreaming() {
		try {
			if (recorder == null) {
				// initializeing recorder with new ffmpeg link
				initRecorder();
			}
			// A previous stopStreaming left this false; without the reset the new audio thread's
			// loop would end at once.
			audioRunning = true;

			recorder.start();
			startTime = android.os.SystemClock.elapsedRealtime();
			timer.start();
			timer.setTextColor(context.getResources().getColor(R.color.lawngreen));
			// Using the current elapsedRealtime as the base makes the chronometer count from zero.
			timer.setBase(startTime);
			startMillis = System.currentTimeMillis();
			isLive = true;
			recordThread.start();
			reportLiveState("1");
		} catch (FrameRecorder.Exception e) {
			Toast.makeText(context, R.string.Live_server_problems, Toast.LENGTH_SHORT).show();
			reportLiveState("0");
			e.printStackTrace();
		}
	}
	private void stopStreaming() {
		// Cleared first, even when not live, so any running audio loop ends. The rest runs only
		// when a recorder exists and isLive is set, which also makes a second call do nothing.
		audioRunning = false;

		if (recorder != null && isLive) {
			isLive = false;
			timer.stop();
			timer.setTextColor(context.getResources().getColor(R.color.red));
			try {
				// The audio thread ends its last write before the recorder is stopped under it.
				recordThread.join();
				recorder.stop();
				recorder.release();
			} catch (FrameRecorder.Exception e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Nulling the recorder forces startStreaming to build a new recorder and audio thread
			// next time.
			recorder = null;
		}
	}
	ImageView liveOrStopButton;
	private ImageView settingButton;
	private File recordFile = null;
	private RelativeLayout commentInputLayout;
	public static EditText commentInput;
	private MediaRecorder mediaRecorder;
	/**
	 * Starts a local clip. The camera is unlocked and lent to a new MediaRecorder, the output is a
	 * new temp file named recording*.mp4 under RecordVideo on external storage, and on success the
	 * stop icon, isLive and the chronometer are set. It returns false on an IllegalStateException
	 * or an IOException, and only the IOException path releases the recorder and relocks the
	 * camera.
	 */
	private boolean startRecordingFile() {
		boolean result = true;
		try {
			// / 创建 MediaRecorder 对象
			mediaRecorder = new MediaRecorder();
			if (mediaRecorder == null) {
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setOnErrorListener(recorderErrorListener);
			} else {
				mediaRecorder.reset();
			}
			
			if (camera != null) {
				// The preview is shown rotated 90 degrees, and the orientation hint tells players
				// to rotate the saved clip the same way.
				camera.setDisplayOrientation(90);
			}
			// unlock must come before setCamera so that MediaRecorder can use the device; the
			// live_or_stop handler relocks it after the clip stops.
			camera.unlock();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setOrientationHint(90);
			// 1.设置录制音视频源
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// 2.设置录像的输出格式
			// DEFAULT 默认格式；RAW_AMR 纯单声道AMR；
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			// 3.设置录像的最大持续时间
			mediaRecorder.setMaxDuration(maxDurationMs);
			File saveFile = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "RecordVideo/");
			if (!saveFile.exists()) {
				saveFile.mkdirs();
			}
			try {
				// createTempFile adds a unique part to the name, so clips do not overwrite each
				// other.
				recordFile = File.createTempFile("recording", ".mp4", saveFile);
				Log.d("Path:", recordFile.getAbsolutePath());
			} catch (IOException e) {
				throw e;
			}
			mediaRecorder.setOutputFile(recordFile.getPath());
			Log.e("---1---视频路径","path="+recordFile.getPath());
			// 6.指定一个预览对象

			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			// The 480P profile supplies the frame rate and a bit rate capped at 4*1024*1024: a
			// profile rate of 6,000,000 becomes 4,194,304, while 2,000,000 is kept. The frame size
			// stays fixed at 640x480 whatever the profile says.
			CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
			// 设置视频大小
			mediaRecorder.setVideoSize(640, 480);
			// 设置音频编码比特率
			mediaRecorder.setAudioEncodingBitRate(44100);

			if (camcorderProfile.videoBitRate > 4 * 1024 * 1024) {
				mediaRecorder.setVideoEncodingBitRate(4 * 1024 * 1024);
			} else {
				mediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
			}
			mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);

			// The encoders are set after the output format and before prepare, the order
			// MediaRecorder requires.
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// If prepare or start fails, control jumps to the catch blocks below, so isLive and
			// the chronometer stay unchanged.
			mediaRecorder.prepare();
			mediaRecorder.start();
			liveOrStopButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_live));
			isLive = true;
			startTime = android.os.SystemClock.elapsedRealtime();
			timer.setVisibility(View.VISIBLE);
			timer.start();
			timer.setTextColor(context.getResources().getColor(R.color.lawngreen));
			timer.setBase(startTime);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
			// The camera goes back from MediaRecorder when no clip can be written.
			mediaRecorder.release();
			camera.lock();
		}
		return result;
	}
	private int[] codecIds = {0, 5, 28, 73, 86062};
	private ImageView coverModeShowButton;
	private ImageView coverModeButton;
	/**
	 * Cover overlay: shown in live mode, hidden in clip mode, hidden once a stream starts, and
	 * hidden on resume when a cover path is saved.
	 */
	ImageView coverPageImage;

	/**
	 * Blocking network call, so it runs on executor or timer threads. It posts liveId and
	 * lastCommentStart, reads the one-line JSON reply and turns each element of its list into a
	 * Comment. It returns null on an empty reply or on success "false"; after any exception it
	 * returns the comments collected so far, which may be none.
	 */
	public final ArrayList<Comment> loadComments() {
		comments = new ArrayList<Comment>();
		try {
			String commentUrl = ServerConfig.baseUrl + "AppLiveAction!getLiveComment.action";
			Log.e("getCommentAndReply","--------------url"+commentUrl);
			HttpPost httpRequest = new HttpPost(commentUrl);
			MultipartEntity mpEntity = new MultipartEntity();
			mpEntity.addPart( "liveid", new StringBody( liveId + "" ));
			mpEntity.addPart( "start", new StringBody( lastCommentStart ));
				HttpClient httpClient = HttpUtils.createHttpClient();
				httpRequest.setEntity(mpEntity);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				String result = new BufferedReader(
						new InputStreamReader(
								httpResponse.getEntity()
										.getContent(), "UTF-8")).readLine();
				EntityUtils.consume(httpResponse.getEntity());
				if(result==null||result.equals("")){
					SelectCompany.showToastResId(R.string.Data_access_failed);
					return null;
				}
				JSONObject resultObj = new JSONObject(result);
				// 判断返回状态
				String success = resultObj.getString("success");
				if (success.equals("false")) {
					SelectCompany.showToastResId(R.string.Data_back_to_fail);
					return null;
				}
				// 获取返回数据列表
				String listData = resultObj.getString("list");
				JSONArray resultArray = new JSONArray(listData);

				// One empty reply list is shared by every Comment built in a single call.
				ArrayList<ReplyInfo> replies = new ArrayList<ReplyInfo>();
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject item = new JSONObject(resultArray.getString(i));
					// Integer.parseInt throws on a non-numeric liveId or id. The catch below then
					// ends the loop and keeps the comments already parsed.
					Comment comment = new Comment(Integer.parseInt(liveId),Integer.parseInt(item.getString("id")),
							item.getString("date"),item.getString("userImg"),
							item.getString("uName"),item.getString("content"),
							item.getString("uid"),replies);
					comments.add(comment);
				}
				// For example, ids 12, 15 and 19 on one page make the next start "19"; an empty
				// page keeps the previous value.
				if (comments != null && comments.size() > 0) {
					lastCommentStart = comments.get(comments.size() - 1).getCommentId()+ "";
				}
		//--------返回数据结束---------
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comments;

	}

	/**
	 * This path and the back key stop the stream and polling through stopLive, which also sends
	 * the server the stop report.
	 */
	public void activity_live_back(View view) {
		// cancelTimers runs again after stopLive has already cancelled polling; the second call
		// finds null fields.
		if (isLive) {
			stopLive();
			cancelTimers();
		}
		if (cameraView != null) {
			cameraView.releaseCamear();
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_live);
		instance = this;
		userId = UserInfoUtil.getUserId();
		context = this;
		/* storing network server ip to connect */
		EtcastApplication.taskExecutor.run(new Runnable() {
			@Override
			public void run() {
				serverAddress = EtcastApplication.prefs.getString("live_server_s", "");
				if ((serverAddress == null || serverAddress.length() <= 0) || serverAddress.equals("-1")) {
					try {
						String rtmpAddrUrl = ServerConfig.baseUrl
								+ "AppLiveAction!getRtmpAddr.action";
						HttpPost httpRequest = new HttpPost(rtmpAddrUrl);
						HttpClient httpClient = HttpUtils.createHttpClient();
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						String data = new BufferedReader(new InputStreamReader(
								httpResponse.getEntity().getContent(), "UTF-8"))
								.readLine();
						EntityUtils.consume(httpResponse.getEntity());
						if ((data != null && data.length() > 0)&& (data.indexOf("true") >= 0)) {

							JSONObject dataObj = new JSONObject(data);
							serverAddress = dataObj.getString("id");
						} else {
							serverAddress = "2";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Runs before any initRecorder call, so the stream size and bit rate come from
		// preferences.
		loadSettings();
		coverPageImage = (ImageView) this.findViewById(R.id.coverPageImg);
		recordLayout = (RelativeLayout) findViewById(R.id.record_layout);
		blankPage = (LinearLayout) findViewById(R.id.Blank_page);
		commentList = (ListView) findViewById(R.id.live_comment);
		zoomSeekBar = (SeekBar) findViewById(R.id.FocalLengthSeekbar);
		layoutParams = zoomSeekBar.getLayoutParams();
		// The zoom bar is two fifths of the longer screen side tall: a side of 1920 gives 768.
		if (EtcastApplication.screenWidth < EtcastApplication.screenHeight) {
			layoutParams.height = EtcastApplication.screenHeight * 2 / 5;
		} else {
			layoutParams.height = EtcastApplication.screenWidth * 2 / 5;
		}
		zoomSeekBar.setLayoutParams(layoutParams);
		zoomSeekBar.setOnSeekBarChangeListener(zoomChangeListener);
		// Anonymous CameraView whose overrides receive the opened camera, the surface holder, the
		// preview size and every preview frame.
		cameraView = new CameraView(this) {
			@Override
			public void getCamera(Camera openedCamera) {
				camera = openedCamera;
				// Dropping the cached parameters makes setFlashlight fetch them from the new
				// camera instead of writing stale ones into it.
				cameraParams = null;
			};

			@Override
			public void surfaceChanged(boolean isLandscape,final int previewHeight,final int previewWidth) {
				if (isLandscape == false) {
					// In portrait the image is created with the preview width and height swapped, so
					// that it matches the rotated frame buffer written in recordImage.
					frameImage = opencv_core.IplImage.create(previewHeight, previewWidth, opencv_core.IPL_DEPTH_8U, 2);
				} else {
					frameImage = opencv_core.IplImage.create(previewWidth, previewHeight, opencv_core.IPL_DEPTH_8U, 2);
				}
			}

			@Override
			public void getSurfaceHolder(SurfaceHolder holder) {
				surfaceHolder = holder;
			};

			@Override
			public void recordImage(byte[] data, boolean isLandscape, int currentCamera,int cameraWidth, int cameraHeight,final int previewWidth,final int previewHeight) {
				if (recordMode != 1) {
					return;
				}
				// Frames are dropped until a stream is running and frameImage exists.
				if (frameImage == null || !isLive || recorder == null) {
					return;
				}
				// A frame 2.5 s after startMillis gets 2,500,000 microseconds.
				frameTimestamp = 1000L  * (System.currentTimeMillis() - startMillis);
				byte[] result = null;
				// When isLandscape is false the NV21 frame is first rotated by 270 or 90 degrees,
				// depending on currentCamera, and the rotated bytes are what reach both the stream and
				// the cover JPEG.
				if (isLandscape) {
					frameImage.getByteBuffer().put(data);
					result = data;
				} else {
					if (currentCamera == CameraView.FRONT_CAMEAR) {
						result = TranferYUVUtil.getTranferYUVUtil(previewWidth, previewHeight).ratateYUVDegree270(data);
						frameImage.getByteBuffer().put(result);
					} else {
						result = TranferYUVUtil.getTranferYUVUtil(previewWidth, previewHeight).ratateYUVDegree90(data);
						frameImage.getByteBuffer().put(result);
					}
				}
				if (!coverSent) {
					// YuvImage gets previewHeight as width and previewWidth as height, the layout
					// of the rotated portrait frame, and is compressed at JPEG quality 40.
					YuvImage image = new YuvImage(result, ImageFormat.NV21,previewHeight, previewWidth, null);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					image.compressToJpeg(new Rect(0, 0, previewHeight, previewWidth), 40,baos);
					LiveImageUploader.saveCoverPage(LiveActivity.this,baos.toByteArray(), rtmpUrl);
					// Set right after the upload call, so each session sends the cover only once.
					coverSent = true;
				}
				try {
					recorder.setTimestamp(frameTimestamp);
					recorder.record(frameImage);

				} catch (FrameRecorder.Exception e) {
					/*
					 * 意外结束
					 */
					stopLive();
					initRecorder();
					startLive();
				}
			};
		};
		cameraView.setOnTouchListener(zoomTouchListener);
		cameraView.setCropAndPortant(true);
		// The blank page and camera view use the shorter screen side as width so they stay
		// portrait: a reported 1920x1080 becomes 1080x1920.
		layoutParams = blankPage.getLayoutParams();
		if (EtcastApplication.screenWidth < EtcastApplication.screenHeight) {
			layoutParams.width = EtcastApplication.screenWidth;
			layoutParams.height = EtcastApplication.screenHeight;
		} else {
			layoutParams.width = EtcastApplication.screenHeight;
			layoutParams.height = EtcastApplication.screenWidth;
		}
		blankPage.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams wrapLayoutParams;
		if (EtcastApplication.screenWidth < EtcastApplication.screenHeight) {
			wrapLayoutParams = new RelativeLayout.LayoutParams(EtcastApplication.screenWidth,EtcastApplication.screenHeight);
		} else {
			wrapLayoutParams = new RelativeLayout.LayoutParams(EtcastApplication.screenHeight,EtcastApplication.screenWidth);
		}		
		recordLayout.addView(cameraView,wrapLayoutParams);
		timer = (Chronometer) findViewById(R.id.recoder_timer);
		// When a template path is set, a template image is loaded over the camera view at the
		// blank page's size.
		if (UserInfoUtil.getTemplatePath().trim() != null && UserInfoUtil.getTemplatePath().length() > 0) {
			ImageView templatePageImg = new ImageView(context);
			templatePageImg.setScaleType(ImageView.ScaleType.FIT_XY);
			EtcastApplication.imageLoader.displayImage(UserInfoUtil.getTemplatePath().trim(),templatePageImg,
					EtcastApplication.thumbnailOptions, EtcastApplication.fadeInListener);
			recordLayout.addView(templatePageImg, layoutParams);
		}
		// Brings the chronometer above the camera view and any overlay added after it.
		recordLayout.bringChildToFront(timer);
		settingButton = (ImageView) findViewById(R.id.live_setting);
		liveOrStopButton = (ImageView) findViewById(R.id.live_or_stop);
		settingButton.setOnClickListener(clickListener);
		liveOrStopButton.setOnClickListener(clickListener);
		Button shareOtherBtn = (Button) findViewById(R.id.share_other_btn);
		shareOtherBtn.setOnClickListener(clickListener);
		switchCameraButton = (ImageView) findViewById(R.id.switch_camera);
		switchCameraButton.setOnClickListener(clickListener);
		ImageView changeOrient = (ImageView) findViewById(R.id.change_orient);
		changeOrient.setOnClickListener(clickListener);
		/**
		 * 聊天输入
		 */
		commentInputLayout = (RelativeLayout) findViewById(R.id.live_imput_lay);
		sendCommentButton = (TextView) findViewById(R.id.i_want_say_commit);
		commentInput = (EditText) findViewById(R.id.i_want_say);
		sendCommentButton.setOnClickListener(clickListener);
		/*
		 * 模板选择
		 */
		coverModeShowButton = (ImageView) findViewById(R.id.show_covertModeImg);
		coverModeShowButton.setOnClickListener(clickListener);
		coverModeButton = (ImageView) findViewById(R.id.covertModeImg);
		liveTypeTab = (TextView) findViewById(R.id.live_Type);
		tapedTypeTab = (TextView) findViewById(R.id.Taped_Type);
		tabIndicator = (ImageView) findViewById(R.id.img_tab_now);
		liveTypeTab.setOnClickListener(clickListener);
		tapedTypeTab.setOnClickListener(clickListener);
		videoTypeSwitch = (Switch) findViewById(R.id.VideoTypeSwitch);
		// Starts in live mode, matching recordMode's initial value of 1.
		videoTypeSwitch.setChecked(true);
		videoTypeSwitch.setListener(switchListener);
		flashButton = (ImageView) findViewById(R.id.flash);
		flashButton.setOnClickListener(clickListener);
		fullScreen = EtcastApplication.prefs.getInt("fullScreen", 0);
		covertMode = EtcastApplication.prefs.getInt("covertMode", 0);
		coverModeButton.setOnLongClickListener(longClickListener);
		covertMode = EtcastApplication.prefs.getInt("covertMode", 0);
		// The template picker button is shown only when the covertMode preference is 1.
		if (covertMode == 1) {
			coverModeShowButton.setVisibility(View.VISIBLE);
		} else {
			coverModeShowButton.setVisibility(View.GONE);
		}
	}
	private View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
		float startDistance;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.e("LiveActivity-----","--------------手指一动事件,多点触控-"+event.getPointerCount());
			// 获取点击的触点数
			int count = event.getPointerCount();
			if (count == 2) {
				// 两指操作
				float distance = (float) Math.sqrt((event.getX(0) - event
						.getX(1))
						* (event.getX(0) - event.getX(1))
						+ (event.getY(0) - event.getY(1))
						* (event.getY(0) - event.getY(1)));
				if (startDistance == 0) {
					startDistance = distance;
				} else {
					if (distance - startDistance >= 10||distance - startDistance <= -10) {
						Log.e("LiveActivity-----","--------------缩放参数"+distance/startDistance);
					}
				}
			}
			return false;
		}
	};
	//缩放滚动条
	SeekBar.OnSeekBarChangeListener zoomChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				cameraParams = camera.getParameters();
				int zoom = cameraParams.getMaxZoom() * progress / 100;
				cameraParams.setZoom(zoom);
				camera.setParameters(cameraParams);
		}
	};
	private String recordingState = "0";
	String videoGroupType;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		if (isLive) {
			stopLive();
		}
		cancelTimers();
		EtcastApplication.editor.remove("CoverPageImagePath");
		EtcastApplication.editor.commit();
		isLive = false;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLive) {
            	stopLive();
            	cancelTimers();
            }
            if(cameraView!=null){
            	cameraView.releaseCamear();
            }
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
	private final int startMenuId = Menu.FIRST;
	String userGroup;
	public TextView sendCommentButton;
	/**
	 * Created with the activity on the main thread, so its messages run there. A message with what
	 * 1 carries the clicked view id in obj, sent by clickListener.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				switch ((Integer) msg.obj) {
				case R.id.show_covertModeImg:// 显示template选择
					coverModeButton.setVisibility(View.VISIBLE);
					break;
				case R.id.i_want_say_commit:{// 发送评论
					// The comment text is read and sent on the executor thread; the input is
					// cleared on the UI thread only if sending does not throw.
					EtcastApplication.taskExecutor.run(new Runnable() {
						@Override
						public void run() {
							try {
								final String content = commentInput.getText().toString();
								final String lid =liveId+"";
								AddLiveCommentApi.addLiveComment(UserInfoUtil.getUserId(),lid , content);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										clearCommentInput();
										}
								});
								} catch (Exception e) {
									e.printStackTrace();
									}
								}
						});
					break;
				}
				case R.id.live_or_stop: {
					// In live mode this toggles the stream. A running stream stops at once;
					// otherwise, with a network, the title, description, channel and sharing
					// settings are read, the stop icon blinks and the server is asked to start a
					// live session.
					if(recordMode==1){
						if (isLive) {
							liveOrStopButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_bar_icon_live));
							stopLive();
						} else {	
							if (NetworkUtil.isNetworkConnected(context)) {
								liveName = EtcastApplication.prefs.getString("live_name_s",UserInfoUtil.getNickName()+context.getString(R.string.Live));
								liveDescription = EtcastApplication.prefs.getString("live_discribe_s", context.getString(R.string.I_am_live));
								channel = EtcastApplication.prefs.getString("live_channel_s", "");
								shareType = EtcastApplication.prefs.getString("shareType_s", "4");
								recordingState = EtcastApplication.prefs.getInt("recording", 0)+"";
								userGroup =  EtcastApplication.prefs.getString("user_group", "");
								
								videoGroupType = EtcastApplication.prefs.getString("VideoGroupType_s", "1");
								profile = EtcastApplication.prefs.getString("profile", "Profile_Mine");
								if (profile.endsWith("Profile_Mine")) {
									profileCode = 77;
								} else {
									profileCode = 66;
								}
								if (channel == null || channel.length() <= 0) {
									channel = "3";
								}
								
								liveOrStopButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_live));
								// writing context button flash effect animation
								if (liveOrStopButton != null) {
									// The icon fades between opaque and clear every 300 ms until
									// the server reply clears the animation.
									Animation anim = new AlphaAnimation(1.0f, 0.0f);
									anim.setDuration(300);
									anim.setInterpolator(new LinearInterpolator());
									anim.setRepeatCount(Animation.INFINITE);
									anim.setRepeatMode(Animation.REVERSE);
									liveOrStopButton.startAnimation(anim);
								}
								EtcastApplication.taskExecutor.run(new Runnable() {
									@Override
									public void run() {
										try {
											final String uid = UserInfoUtil
													.getUserId();
											final String vgId = videoGroupType;
											final String title = liveName;
											final String describe = liveDescription;
											final String lssId = serverAddress;
											final String shareWay = shareType;
											String startLiveUrl = ServerConfig.baseUrl+ "AppLiveAction!startLive.action";
											// This URL is only logged; the request itself posts
											// the real values as multipart fields to startLiveUrl.
											String url = startLiveUrl+ "?uid="
											+ uid+ "&liveVideoInfo.vgId="
											+ "1"+ "&liveVideoInfo.lssId="
											+ lssId+ "&liveVideoInfo.title="
											+ "title"+ "&liveVideoInfo.describe="
											+ "discribe"+ "&liveVideoInfo.shareWay="
											+ "4";
											Log.e("GetPublish", url);
											HttpPost httpRequest = new HttpPost(startLiveUrl);
											MultipartEntity mpEntity = new MultipartEntity();
											mpEntity.addPart("uid", new StringBody(uid));
											mpEntity.addPart("liveVideoInfo.vgId",new StringBody(vgId));
											mpEntity.addPart("liveVideoInfo.lssId",new StringBody(lssId));
											mpEntity.addPart("liveVideoInfo.title",new StringBody(title, Charset.forName("UTF-8")));
											mpEntity.addPart("liveVideoInfo.describe",new StringBody(describe, Charset.forName("UTF-8")));
											mpEntity.addPart("liveVideoInfo.shareWay",new StringBody(shareWay));
											HttpClient httpClient = HttpUtils.createHttpClient();
											httpRequest.setEntity(mpEntity);
											HttpResponse httpResponse = httpClient.execute(httpRequest);
											BufferedReader reader = new BufferedReader(new InputStreamReader(
															httpResponse.getEntity().getContent(), "UTF-8"));
											String data = reader.readLine();
											reader.close();
											Log.e("LiveServerParamSet","-----------result000000----" + data);
											// The reply counts as success when "true" appears
											// after its first character. Its path becomes rtmpUrl
											// and its id becomes liveId, and the recorder is built
											// here on the executor thread before startLive runs on
											// the UI thread.
											if (data.indexOf("true") > 0) {
												rtmpUrl = new JSONObject(data).getString("path");
												liveId = new JSONObject(data).getString("id");
												initRecorder();
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// Resetting coverSent makes the first frame of this
														// session the uploaded cover.
														coverSent = false;
														startLive();
														if (liveOrStopButton != null) {
															liveOrStopButton.clearAnimation();
														}
														coverPageImage.setVisibility(View.GONE);
																liveOrStopButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_live));
													}
												});

												EtcastApplication.taskExecutor.run(new Runnable() {
													@Override
													public void run() {
														// Comments load after the start is posted; a null
														// result skips both the list setup and the polling.
														pendingComments = LiveActivity.this.loadComments();
														if (pendingComments != null) {
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	commentAdapter = new CommentListAdapter2(context,pendingComments);
															commentList.setAdapter(commentAdapter);
															commentAdapter.notifyDataSetChanged();
															// set listview auto hit bottom
															commentList.setSelection(commentAdapter.getCount());
																}
															});
															// The timer and task are created once per session,
															// and the task runs at once and then every 8000 ms.
															if(pollTimer==null){
									   							pollTimer = new Timer();
									   						}
										   					if(pollTask==null){
										   						pollTask = new TimerTask(){
										   							@Override
										   							public void run() {
										   							// The task reads the comments field instead of the
										   							// return value, so after a call that returned null
										   							// it still sees the list that call built.
										   							loadComments();
																	final ArrayList<Comment> newComments = comments;
																	// Only non-empty pages are posted: each comment is
																	// appended and the list scrolls to its end.
																	if(newComments.size()>0){
																		// The adapter is made and changed on the UI thread
																		// only, after the runnable above that makes it.
																		runOnUiThread(new Runnable() {
																			@Override
																			public void run() {
																				for(Comment comment:newComments){
																					commentAdapter.addComment(comment);
																				}
																				commentAdapter.notifyDataSetChanged();
																				commentList.setSelection(commentAdapter.getCount());
																				}
																		});
																	}
																	return;
										   							}
										   						};
										   					}
										   					if(pollTimer!=null&&pollTask!=null){
									   							pollTimer.schedule(pollTask,0,8*1000);
									   							}
																return;
									}
							}
											});
										} else {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													ToastUtil.showToast(context.getString(R.string.Broadcast_address_acquisition_failure),context);
													if (liveOrStopButton != null) {
														liveOrStopButton.clearAnimation();
													}
												}
											});
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							} else {
								ToastUtil.showToast(context.getString(R.string.No_network_connection),LiveActivity.this);
							}
						}
					}else if(recordMode==-1){
						// Stopping a clip detaches the error listener and the preview before stop,
						// relocks the camera lent by startRecordingFile, and opens
						// LocalVideoUploads with the file path and isRec set to "rec".
						if (isLive) {
							liveOrStopButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_bar_icon_live));
							isLive = false;
							timer.stop();
							timer.setTextColor(context.getResources().getColor(R.color.red));
							mediaRecorder.setOnErrorListener(null);
							mediaRecorder.setPreviewDisplay(null);
							mediaRecorder.stop();
							camera.lock();
							Intent endRecordingIntent = new Intent();
							endRecordingIntent.setClass(context,LocalVideoUploads.class);
							endRecordingIntent.putExtra("VideoPath", recordFile.getPath());
							endRecordingIntent.putExtra("isRec", "rec");
							startActivity(endRecordingIntent);
						} else {
							startRecordingFile();
						}
					}
					
					
					break;
				}
				case R.id.share_other_btn:// 分享
					
					// Sharing needs live mode and a running stream. It takes
					// LiveImageUploader.uploadedImageUrl as the image and builds a play page link
					// from liveId and the user id.
					if(recordMode==-1){
						ToastUtil.showToast(context.getString(R.string.Taped_Complete_uploaded_to_the_server_before_To_share), LiveActivity.this);
						return;
					}
					if(!isLive){
						ToastUtil.showToast(context.getString(R.string.Please_turn_on_TV_and_then_To_share), LiveActivity.this);
						return;
					}
					shareImage = LiveImageUploader.uploadedImageUrl;
					setShareTitle(liveName);
					setEditable(false);
					setDescription(liveDescription);
					setUrl(shareImage);
					setLink(ServerConfig.serverUrl + "appWinxin/moLive/play.html?lid="+liveId+"&uid="+UserInfoUtil.getUserId());
					showShareDialog();
				break;
				case R.id.change_orient:
					// The camera is released, and the stream link and live state are put into the
					// intent before the stream here is stopped and FullLiveActivity starts.
					cameraView.releaseCamear();
					Intent intent = new Intent(LiveActivity.this,FullLiveActivity.class);
					intent.putExtra("live_is_start", isLive);
					intent.putExtra("ffmpeg_link", rtmpUrl);
					if(isLive){
						liveOrStopButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_bar_icon_live));
						stopLive();
					}
					startActivity(intent);
					break;
				case R.id.switch_camera:// change camera
					cameraView.changeCamear();
					break;
				case R.id.live_setting:// live setting
					// Opening settings always calls stopLive, so a stop report is posted even when
					// idle.
					liveOrStopButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_bar_icon_live));
					stopLive();
					ServerConfig.settingType = "liveSetting";
					startActivity(new Intent(LiveActivity.this,SetingActivity.class));
					break;
				case R.id.flash:{// turn on/off flash
					Log.e("TvPlayerActivity","------打开闪光灯");
					if(flashOn){
						setFlashlight(false);
						flashOn =false;
						flashButton.setBackgroundResource(R.drawable.stop_flash);
					}else{
						setFlashlight(true);
						flashOn =true;
						flashButton.setBackgroundResource(R.drawable.start_flash);
						}
					break;
					}
				case R.id.live_Type://live
					// The live tab is refused while isLive is set. The record tab is refused only
					// while a stream recorder also exists, so it can still be chosen during a
					// clip.
					if(isLive){
						return;
					}
					liveTypeTab.setBackground(getResources().getDrawable(R.drawable.tab_title_left_pressed));
					tapedTypeTab.setBackground(getResources().getDrawable(R.drawable.tab_title_right_normal));
					coverPageImage.setVisibility(View.VISIBLE);
					recordMode = 1;
					break;
				case R.id.Taped_Type:// recording
					if(recorder!=null&&isLive){
						return;
					}
					liveTypeTab.setBackground(getResources().getDrawable(R.drawable.tab_title_left_normal));
					tapedTypeTab.setBackground(getResources().getDrawable(R.drawable.tab_title_right_pressed));
					coverPageImage.setVisibility(View.GONE);
					recordMode = -1;
					break;
				}
			}
		}
	};
	OnClickListener clickListener = new OnClickListener(){

		@Override
		public void onClick(View view) {
			// Any pending click is dropped first, so in a burst of taps, even on different
			// buttons, only the last view id is handled.
			messageHandler.removeMessages(1);
			Message msg = Message.obtain();//创建消息
			msg.what =1;
			msg.obj = view.getId();
			messageHandler.sendMessageDelayed(msg, 800);// 延迟800毫秒处理，连续点击只处理最后一次
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		Log.w(tag, "Stop Button Pushed");
		// Released on pause and acquired again in onResume, so the bright wake lock is held only
		// while the activity is in the foreground.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu.FIRST stops a running stream and only logs when idle; Menu.FIRST + 1 opens function
		// settings.
		switch (item.getItemId()) {
		case startMenuId: {
			if (!isLive) {
				Log.e("LiveActivity", "Start Button Pushed");
			} else {
				stopLive();
				Log.e("LiveActivity", "Stop Button Pushed");
			}
			break;
		}
		case Menu.FIRST + 1:{
			ServerConfig.settingType = "functionSetting";
			startActivity(new Intent(LiveActivity.this,SetingActivity.class));
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A saved cover path hides the default cover image.
		if (EtcastApplication.prefs.getString("CoverPageImagePath", "").length() > 0) {
			coverPageImage.setVisibility(View.GONE);
		}
		if (wakeLock == null) {
			// keep screen on
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,tag);
			wakeLock.acquire();
		}
	}

	@Override
	public void onClick(View v) {
		// Toggles raw streaming without posting start or stop to the server.
		if (!isLive) {
			startStreaming();
			Log.w(tag, "Start Button Pushed");
		} else {
			stopStreaming();
			Log.w(tag, "Stop Button Pushed");
		}
	}
	public void show_Comment_EditText(View view){
		// The comment box opens only after a live id has come from the server.
		if(liveId!=null&&liveId.length()>0){
			commentInputLayout.setVisibility(View.VISIBLE);
		}else{
			SelectCompany.showToastResId(R.string.Please_begin_live);
		}
	}
	public final void clearCommentInput() {
		// Hides the input row, empties it and hides the keyboard; called on the UI thread after a
		// comment is sent.
		commentInputLayout.setVisibility(View.GONE);
		commentInput.setText("");
		KeyboardUtil.hideKeyboard(commentInput);	
	}
	/**
	 * 音频录制线程
	 */
	final class AudioRecordThread implements Runnable {
		@Override
		public void run() {
			// Captures mono 16-bit PCM at sampleRate and writes each read chunk to the shared
			// recorder while isLive is set and a recorder exists. It loops until audioRunning is
			// cleared, then stops and releases the AudioRecord.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			// Audio
			int bufferSize;
	        short[] audioData;
	        int bufferReadResult;
			bufferSize = AudioRecord.getMinBufferSize(sampleRate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,sampleRate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	        // getMinBufferSize counts bytes, but the array holds that many shorts, so one read can
	        // take up to twice the minimum buffer in bytes.
	        audioData = new short[bufferSize];
			Log.e(tag,"audioRecord.startRecording()");
			audioRecord.startRecording();
			/* ffmpeg_audio encoding loop */
			while (audioRunning) {
				bufferReadResult = audioRecord.read(audioData, 0, audioData.length);
				// Reads that return 0 or a negative error code are skipped, and the loop keeps
				// reading until audioRunning is false.
				if (bufferReadResult > 0 && isLive) {
					try {
						if(recorder!=null){
							// Only the filled part of the array is wrapped, so a short read sends
							// just the samples it returned.
							Buffer[] buffers = { ShortBuffer.wrap(audioData, 0, bufferReadResult)};
							recorder.record(buffers);
							}
						} catch (FrameRecorder.Exception e) {
							// A write failure is logged and the loop goes on with the next read.
							Log.v(tag,e.getMessage());
							e.printStackTrace();
					}
				}
			}
			Log.v(tag,"AudioThread Finished");
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
				Log.v(tag, "audioRecord released");
			}
		}
	}
	private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("com.etcast.live.broadCast")) {
				rtmpUrl = intent.getStringExtra("ffmpeg_link");
				if(rtmpUrl.equals("stop")){
					stopLive();
					Log.e("LiveActivity","Stop Button Pushed");
				}else{
					if (!isLive) {
						startLive();
					}else{
						SelectCompany.showToastResId(R.string.Currently_being_broadcast_stop);
					}
					Log.e("LiveActivity","Start Button Pushed");
				}
			}
			if (action.equals("com.etcastMobile.live.livePlay.Set")) {
				loadSettings();
				initRecorder();
			}
		}
	};
	/**
	 * The 300,000 ms limit passed to setMaxDuration in startRecordingFile.
	 */
	private final int maxDurationMs = 300000;// maximum duration of the
												// recording
	private final long maxFileSize = 500000;// maximum size of the video
											// file
	
	private final int retryLimit = 20;
	MediaRecorder.OnErrorListener recorderErrorListener = new MediaRecorder.OnErrorListener() {
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			if (mr != null) {
				try {
					mr.reset();
				} catch (IllegalStateException e) {
					Log.w("Yixia", "stopRecord", e);
				} catch (Exception e) {
					Log.w("Yixia", "stopRecord", e);
				}
			}
		}
	};
}
