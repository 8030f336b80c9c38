/*
 * Captures camera preview frames and microphone audio and pushes both to a LiveRecorder while
 * showing a full-screen camera with a control bar. The CameraView callback copies each frame into
 * the shared frameImage buffer, rotating it first in portrait. It uploads one JPEG cover the first
 * time a frame is recorded, then records the frame with a timestamp taken from startTime. A
 * separate audio thread reads PCM samples and records them while holding the activity's lock,
 * which stopLive also takes before it releases the recorder. startLive starts the recorder and
 * audio thread, stopLive tears them down, restartLive chains them after a record failure, and
 * uiHandler's numbered messages drive the popup, control bar and toasts.
 */
package com.calvevo.etcast.activity;

import static com.googlecode.javacv.cpp.opencv_core.IPL_DEPTH_8U;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.api.StartLiveApi;
import com.calvevo.etcast.api.upload.LiveImageUploader;
import com.calvevo.etcast.base.CameraView;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.recorder.LiveRecorder;
import com.calvevo.etcast.layout.LiveServerParamSet;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.calvevo.etcast.utils.TranferYUVUtil;
import com.calvevo.etcast.utils.ToastUtil;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core.IplImage;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class FullLiveActivity extends Activity {

	/**
	 * Screen-bright wake lock taken in onResume and released in onPause; null while released,
	 * which is how onResume knows to create a new one.
	 */
	private PowerManager.WakeLock wakeLock;

	private Context context;
	private FrameLayout cameraContainer;
	private LinearLayout controlWindow;
	ImageButton startButton;
	private Button micButton;
	private Button settingButton;
	private Button switchButton;
	private Button flashButton;
	private CameraView cameraView;
	private View settingView;
	private Chronometer recordTimer;
	/**
	 * Runs the delayed tasks from onTouchEvent that hide the control bar again.
	 */
	private Timer timer;
	private LayoutInflater inflater;
	PopupWindow settingPopup;
	/**
	 * Top offset in pixels for the settings popup, set each time message 0 is handled.
	 */
	private int popupOffset;

	private AudioCaptureTask audioTask;
	private AudioRecord audioRecord;
	private Thread recordThread;
	/**
	 * Read by the audio loop, which drops samples while it is true, and passed to recordFrame with
	 * each video frame.
	 */
	boolean audioMuted;
	private int sampleRate = 44100; // 44.1kHz
	/**
	 * Volatile because the UI thread replaces or nulls it while the camera callback and the audio
	 * thread read it.
	 */
	volatile LiveRecorder recorder;
	/**
	 * Loop flag for the audio thread; stopLive clears it so the thread ends and releases the
	 * microphone.
	 */
	private boolean running;
	private int frameRate = 30;// 计算帧率的；
	int videoBitrate = 512 * 1024;// h264比特率
	int frameWidth = 675, frameHeight = 450;
	IplImage frameImage; // 所要视频输出一帧的数据

	/**
	 * Elapsed-realtime mark of the last start, used as the chronometer base and to add each
	 * session's length to liveDuration.
	 */
	private long startElapsed;
	Camera camera;
	/**
	 * startTime is wall-clock milliseconds at start; timestamp is microseconds since then, so a
	 * frame arriving 40 ms after start gets 40000.
	 */
	long startTime, timestamp;
	private long liveDuration;
	/**
	 * Static, so its value outlives an instance; the frame callback and the audio loop record only
	 * while it is true.
	 */
	public static boolean live = false; // true：直播中；false：直播关闭
	/**
	 * Set after the first cover upload and never cleared here, so each instance uploads at most
	 * one cover.
	 */
	boolean coverSent;

	String liveName = null, liveDescription = null, channel = null,
			server = null, shareType = null, userGroup = null;
	String recordingMode = null, linkUrl = null;

	/**
	 * Posts message 1 with no delay instead of touching the view directly, so callers off the UI
	 * thread can use it too.
	 */
	final void showControls() {
		uiHandler.sendEmptyMessageDelayed(1, 0);

	}

	/**
	 * Builds the camera view with its callbacks, routes every button to one listener, and starts
	 * streaming at once when the launching intent marks streaming as already on, using the test
	 * URL if no link was passed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		setContentView(R.layout.activity_fullscreen);
		context = this;

		cameraContainer = (FrameLayout) findViewById(R.id.full_camera);
		controlWindow = (LinearLayout) findViewById(R.id.controll_window);
		startButton = (ImageButton) findViewById(R.id.start_recoder);
		micButton = (Button) findViewById(R.id.close_audio);
		TextView exitButton = (TextView) findViewById(R.id.exit_full);
		settingButton = (Button) findViewById(R.id.set_recoder);
		switchButton = (Button) findViewById(R.id.switch_camear);
		flashButton = (Button) findViewById(R.id.flash_open);
		cameraView=new CameraView(FullLiveActivity.this, uiHandler){

			// Kept for the flash toggle and for reconnect in onResume.
			@Override
			public void getCamera(Camera camera) {
				FullLiveActivity.this.camera = camera;
			}

			@Override
			public void getSurfaceHolder(SurfaceHolder holder) {
				
			}

			// Runs once per preview frame and returns early until a frame buffer exists, streaming
			// is on and a recorder exists.
			@Override
			public void recordImage(byte[] data,boolean isLandscape,int currentCamera,int cameraWidth,int cameraHeight, int previewWidth,int previewHeight) {
			
				if (frameImage == null || !live || recorder == null) {
					return;
				}
				timestamp = 1000 * (System.currentTimeMillis() - startTime);
			
				// 视频原始数据，回调函数会根据不同的视频格式得到不同的视频数据data
				ByteArrayOutputStream baos = null;
				// Only portrait frames are rotated, by 270 degrees for the front camera and by 90
				// otherwise.
				if (isLandscape) {
					frameImage.getByteBuffer().put(data);
				} else {
				   if(currentCamera==CameraView.FRONT_CAMEAR){
					   data=TranferYUVUtil.getTranferYUVUtil(previewWidth, previewHeight).ratateYUVDegree270(data);
					   frameImage.getByteBuffer().put(data);
				   }else{
					   data=TranferYUVUtil.getTranferYUVUtil(previewWidth, previewHeight).ratateYUVDegree90(data);
					   frameImage.getByteBuffer().put(data);
				   }
				}
				// The cover is built from the rotated data, so previewHeight is passed as the
				// width and previewWidth as the height, with JPEG quality 40.
				if (!coverSent) {
					YuvImage newImage = new YuvImage(data, ImageFormat.NV21, previewHeight,previewWidth, null);
					baos = new ByteArrayOutputStream();
					newImage.compressToJpeg(new Rect(0, 0, previewHeight, previewWidth), 40, baos);
					LiveImageUploader.saveCoverPage(FullLiveActivity.this,baos.toByteArray(), linkUrl);
					coverSent = true;
				}
				// Any failure to record replaces the recorder through restartLive.
				try {
					recorder.setTimestamp(timestamp);
					recorder.recordFrame(frameImage, audioMuted);
				} catch (FrameRecorder.Exception e) {
					restartLive();
				}
			}

			// Reallocates the two-channel 8-bit buffer on every surface change so its size matches
			// the frames put into it; in portrait the dimensions are swapped to fit the rotated
			// frames.
			@Override
			public void surfaceChanged(boolean isLandscape, int previewHeight,int previewWidth) {
				if (!isLandscape) {
					frameImage = IplImage.create(previewHeight, previewWidth,IPL_DEPTH_8U, 2);
				} else {
					frameImage = IplImage.create(previewWidth, previewHeight,IPL_DEPTH_8U, 2);
				}
			}
			};
		// Inserted at index 0 so the camera view sits beneath the controls in the same container.
		FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cameraContainer.addView(cameraView,0,layoutParams);
		timer = new Timer();
		startButton.setOnClickListener(clickListener);
		micButton.setOnClickListener(clickListener);
		settingButton.setOnClickListener(clickListener);
		switchButton.setOnClickListener(clickListener);
		flashButton.setOnClickListener(clickListener);
		exitButton.setOnClickListener(clickListener);

		recordTimer = (Chronometer) findViewById(R.id.recoder_timer);
		Intent intent = getIntent();

		live = intent.getBooleanExtra("live_is_start", false);
		Log.e("MainActivity", "直播状态：" + live);
		if (live) {
			linkUrl = intent.getStringExtra("ffmpeg_link");
			if (linkUrl == null) {
				linkUrl = ServerConfig.testRtmpUrl;
			}
			startLive();
		}
		// Restores streaming after recreation when onSaveInstanceState stored live as true.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("ffmpeg_record_status")) {
				startLive();
			}

		}
	}

	/**
	 * Sets running and live before the recorder starts so the audio loop and the frame callback
	 * accept data. The start time is taken just before the audio thread starts, and the
	 * chronometer base equals startElapsed so it counts from this start.
	 */
	final void startLive() {
		running = true;
		live = true;
		try {
			// stopLive nulls the recorder, so a later start builds a fresh recorder and a fresh
			// audio thread, since a Thread object can be started only once.
			if (recorder == null) {
				initRecorder();
			}
			recorder.start();
			recordTimer.start();
			switchButton.setVisibility(View.GONE);
			startTime = System.currentTimeMillis();
			startElapsed = SystemClock.elapsedRealtime();
			recordTimer.setBase(startElapsed);
			recordThread.start();
			uiHandler.sendEmptyMessage(6);// 直播已开启
		} catch (Exception e) {
			// Any failure here, including a second start of the same thread, stops the stream
			// once; it is not retried.
			stopLive();
			e.printStackTrace();
		}
	}

	/**
	 * Clears running first so the audio loop exits. The rest of the teardown runs only while a
	 * recorder exists and live is true, so a repeated call just unbinds the sensor and clears
	 * running.
	 */
	private void stopLive() {
		cameraView.cancleSensorListener();//解绑传感器监听器
		running = false;
		if (recorder != null) {
			if (live) {
				live = false;
				recordTimer.stop();
				switchButton.setVisibility(View.VISIBLE);
				// Adds this session's milliseconds, so liveDuration sums every session of this
				// instance.
				liveDuration += SystemClock.elapsedRealtime() - startElapsed;
				// Held by the audio thread while it records, so it never records on a released
				// recorder.
				synchronized (this) {
					try {
						recorder.stop();
						recorder.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
					recorder = null;
				}
				uiHandler.sendEmptyMessage(7);// 直播已关闭
			}
		}
	}

	/**
	 * Called on the UI thread, from the camera callback and (posted) from the audio thread. The
	 * failed recorder is stopped and released before a new one is built.
	 */
	final void restartLive() {
		// Because stopLive leaves the recorder null, initRecorder builds the replacement here and
		// startLive then skips its own init.
		stopLive();
		initRecorder();
		startLive();
	}

	/**
	 * Creates a default-sized frame buffer only when no surface callback has made one, then a new
	 * flv recorder at 44.1 kHz and 30 fps for linkUrl with query parameters appended. A new audio
	 * task and thread are made on each call because startLive starts that thread.
	 */
	private void initRecorder() {
		if (frameImage == null) {
			frameImage = IplImage.create(frameWidth, frameHeight, IPL_DEPTH_8U,
					2);
		}
		recorder = new LiveRecorder(linkUrl + "?user=example_user&pass=YOUR_PASSWORD",
				frameWidth, frameHeight);
		recorder.setFormat("flv");
		recorder.setSampleRate(sampleRate);
		recorder.setFrameRate(frameRate);
		// Resets the bitrate to 524288 on every init, so the value read from preferences on a
		// start click is not what the recorder gets.
		videoBitrate = 512 * 1024;// h264比特率
		recorder.setVideoBitrate(videoBitrate);
		recorder.setVideoCodec(28); // H.264

		audioTask = new AudioCaptureTask();
		recordThread = new Thread(audioTask);
	}

	/**
	 * Runs on the thread made by initRecorder until running is cleared or a record call fails, and
	 * owns audioRecord for that time.
	 */
	final class AudioCaptureTask implements Runnable {
		@Override
		public void run() {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO); // 设置Android系统的线程优先级

			int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT); // 创建主要用于录制音频的
															// AudioRecord 也就是从手机麦克风输入
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			// getMinBufferSize returns bytes while this array counts shorts, so each read asks for
			// bufferSize samples.
			short[] audioData = new short[bufferSize];

			 audioRecord.startRecording();

			  while (running) {
			            int bufferReadResult = audioRecord.read(audioData, 0, bufferSize);
			 // Samples read while muted or before streaming is on are dropped, as are negative
			 // read results, which signal errors.
			 if (!audioMuted && bufferReadResult > 0 && live) {

			 try {
				// Same lock as stopLive, so the recorder is never stopped in the middle of a
				// record call; the null check sits inside because stopLive nulls the recorder
				// while holding it.
				synchronized (FullLiveActivity.this) {
				if (recorder != null) {		// ShortBuffer会实时记录  audioData
					 // Only the samples actually read are wrapped, so a read returning 1024 of
					 // 2048 records 1024.
					 Buffer[] buffer = {ShortBuffer.wrap(audioData, 0,bufferReadResult)};
					 recorder.record(buffer);
				 } 
				}
			 } catch (FrameRecorder.Exception e) {
					// The restart touches views and starts a new audio thread, so it runs on the
					// UI thread and this loop ends.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							restartLive();
						}
					});
					break;
			 }
	          }
			     
			  }
			  // Cleanup runs on this thread once stopLive clears running or a record call fails.
			  if (audioRecord != null) {
					audioRecord.stop();
					audioRecord.release();
					audioRecord = null;
				  }
		}
	}

	/**
	 * One listener for every button, dispatching on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.start_recoder:
				// Hides the control bar 3 seconds after the start button is pressed, whether it
				// starts or stops streaming.
				uiHandler.sendEmptyMessageDelayed(2, 3000);
				// When idle, reloads the stream settings from preferences and asks the server to
				// start a session on the background executor; when streaming, stops instead.
				if (!live) {
					liveName = EtcastApplication.prefs.getString("live_name_s", UserInfoUtil
							.getNickName() + "的直播");
					liveDescription = EtcastApplication.prefs.getString("live_discribe_s",
							"我在直播啦");
					channel = EtcastApplication.prefs.getString("live_channel_s", "");
					server = EtcastApplication.prefs.getString("live_server_s", "");
					shareType = EtcastApplication.prefs.getString("shareType_s", "2");
					recordingMode = EtcastApplication.prefs.getInt("recording", 0) + "";// 视频的清晰度。0：标清。1：高清
					frameWidth = EtcastApplication.prefs.getInt("imageWidth", 675);
					frameHeight = EtcastApplication.prefs.getInt("imageHeight", 450);
					videoBitrate = EtcastApplication.prefs.getInt("bitrate", 1258291);
					userGroup = EtcastApplication.prefs.getString("user_group", "");
					// A channel and a server must both be non-empty before the request is sent;
					// otherwise a toast asks the user to pick one.
					if (channel != null && channel.length() > 0) {
						if (server != null && server.length() > 0) {

							// Stays disabled until the background task's reply is back on the UI
							// thread.
							startButton.setClickable(false);
							EtcastApplication.taskExecutor.execute(new Runnable() {

								@Override
								public void run() {
									try {
										String result = StartLiveApi.startLive(UserInfoUtil.getUserId(), EtcastApplication.prefs.getString("VideoGroupType_s", "1"), server, liveName, liveDescription, shareType);
										Log.e("LiveServerParamSet", "-----------result" + result);
										// Success is judged by "true" occurring after the first
										// character of the reply; the JSON "path" field then
										// becomes the stream URL used by initRecorder.
										if (result.indexOf("true") > 0) {
											linkUrl = new JSONObject(result)
													.getString("path");
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													startButton
															.setClickable(true);
													startLive();
												}
											});
										}

									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										// A refused or failed request leaves the button usable too.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												startButton.setClickable(true);
											}
										});
									}
								}
							});
						} else {
							SelectCompany.showToast("请到设置里面选择服务器..");
						}
					} else {
						SelectCompany.showToast("请到设置里面选择频道..");
					}
				} else {
					stopLive();
					uiHandler.sendEmptyMessage(7);
				}

				break;
			case R.id.close_audio:
				// Only flips the flag, which the audio loop and recordFrame read on their next
				// pass.
				audioMuted = !audioMuted;
				if (audioMuted) {
					micButton.setBackgroundResource(R.drawable.ic_microphone_off);
				} else {
					micButton.setBackgroundResource(R.drawable.ic_microphone_on);
				}
				break;
			case R.id.set_recoder:
				// Message 0 stops streaming and opens the settings popup.
				uiHandler.sendEmptyMessage(0);

				break;

			case R.id.exit_full:
				// Stops streaming before message 5 finishes the activity.
				stopLive();
				uiHandler.sendEmptyMessage(5);
				break;
			case R.id.switch_camear:
				cameraView.changeCamear();

				break;
			case R.id.flash_open:
				// A null flash mode means the device has no flash; otherwise off switches to torch
				// and any other mode switches to off.
				Camera.Parameters parameters = camera.getParameters();
				String flashMode = parameters.getFlashMode();
				if (flashMode == null) {
					ToastUtil.showToast(context
							.getString(R.string.Device_does_not_support_flash),
							FullLiveActivity.this);
					break;
				}
				if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					flashButton.setBackgroundResource(R.drawable.ic_camera_flash);
				} else {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					flashButton.setBackgroundResource(R.drawable.ic_camera_flash_off);
				}
				camera.setParameters(parameters);
				break;
			}
		}
	};

	/**
	 * Handles messages in dispatchMessage: 0 opens settings, 1 and 2 show and hide the control
	 * bar, 3 and 4 report camera problems, 5 finishes, 6 and 7 report streaming started and
	 * stopped.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				startButton.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_SOFT_LEFT));
				stopLive();
				// Converts 100 by screen density, rounded; with density 2.0, 100 / 2 + 0.5 = 50.5
				// gives 50 pixels.
				popupOffset = (int) (100 / getResources().getDisplayMetrics().density + 0.5f);
				// The popup is built once, so its size is fixed by the orientation at first
				// opening; later turns are handled in onConfigurationChanged.
				if (settingPopup == null) {
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					settingView = inflater.inflate(R.layout.live_setting, null);
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						// Portrait width is the container minus the control bar; landscape height
						// is the container minus the start button and two offsets, so 1080 - 150 -
						// 2 * 50 gives 830.
						int controlWidth = controlWindow.getWidth();
						int containerWidth = cameraContainer.getWidth();
						settingPopup = new PopupWindow(settingView, containerWidth - controlWidth,
								LayoutParams.WRAP_CONTENT, true);
					} else {
						int buttonHeight = startButton.getHeight();
						int containerHeight = cameraContainer.getHeight();
						settingPopup = new PopupWindow(settingView,
								LayoutParams.WRAP_CONTENT, containerHeight - buttonHeight - popupOffset
										* 2, true);

					}
					((LiveServerParamSet) settingView
							.findViewById(R.id.paramSet))
							.setSaveListener(new LiveServerParamSet.SaveListener() {
								@Override
								public void onSaved() {
									// After saving, the settings are re-read and the same start
									// request as the start button is sent, then the popup closes.
									liveName = EtcastApplication.prefs.getString("live_name_s",
											UserInfoUtil.getNickName() + "的直播");
									liveDescription = EtcastApplication.prefs.getString(
											"live_discribe_s", "我在直播啦");
									channel = EtcastApplication.prefs.getString(
											"live_channel_s", "");
									server = EtcastApplication.prefs.getString("live_server_s","");
									shareType = EtcastApplication.prefs.getString("shareType_s","2");
									recordingMode = EtcastApplication.prefs.getInt("recording", 0) + "";// 视频的清晰度。0：标清。1：高清
									frameWidth = EtcastApplication.prefs.getInt("imageWidth", 675);
									frameHeight = EtcastApplication.prefs.getInt("imageHeight",450);
									videoBitrate = EtcastApplication.prefs.getInt("bitrate",1258291);
									userGroup = EtcastApplication.prefs.getString("user_group","");
									if (channel != null && channel.length() > 0) {
										if (server != null&& server.length() > 0) {

											startButton.setClickable(false);
											EtcastApplication.taskExecutor.execute(new Runnable() {

												@Override
												public void run() {
													try {
														String result = StartLiveApi.startLive(UserInfoUtil.getUserId(), EtcastApplication.prefs.getString("VideoGroupType_s", "1"), server, liveName, liveDescription, shareType);
														Log.e("LiveServerParamSet", "-----------result" + result);
														if (result
																.indexOf("true") > 0) {
															linkUrl = new JSONObject(
																	result)
																	.getString("path");
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	startButton
																			.setClickable(true);
																	startLive();
																}
															});
														}

													} catch (Exception e) {
														e.printStackTrace();
													} finally {
														// A refused or failed request leaves the button usable too.
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																startButton.setClickable(true);
															}
														});
													}
												}
											});
										} else {
											SelectCompany.showToast("请到设置里面选择服务器..");
										}
									} else {
										SelectCompany.showToast("请到设置里面选择频道..");
									}

									settingPopup.dismiss();

								}
							});
					settingPopup.setFocusable(true);
					settingPopup
							.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									// The control bar comes back after closing only when nothing
									// is streaming.
									if (!live) {
										showControls();
									}
								}
							});
					settingPopup.setBackgroundDrawable(new BitmapDrawable());
				}
				// Hides the control bar while the popup is open.
				uiHandler.sendEmptyMessageDelayed(2, 0);

				settingPopup.showAtLocation(cameraContainer,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
						popupOffset);
				break;
			case 1:
				controlWindow.setVisibility(View.VISIBLE);
				controlWindow.requestLayout();
				break;
			case 2:
				controlWindow.setVisibility(View.INVISIBLE);
				controlWindow.requestLayout();
				break;

			case 3:
				ToastUtil.showToast("打开摄像头失败，请检查当前设备是否有摄像头",
						FullLiveActivity.this);

				break;
			case 4:
				ToastUtil.showToast("当前设备不支持前置摄像头", FullLiveActivity.this);
				break;
			case 5:
				FullLiveActivity.this.finish();
				break;

			case 6:// 直播已开启
				ToastUtil.showToast("直播已开启", FullLiveActivity.this);
				startButton.setBackgroundResource(R.drawable.ic_live_stop);
				break;
			case 7:// 直播已关闭
				ToastUtil.showToast("直播已关闭", FullLiveActivity.this);
				startButton.setBackgroundResource(R.drawable.ic_live_start);
				break;
			}

		}
	};



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops streaming and finishes, consuming the key.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			stopLive();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			cameraView.releaseCamear();
		}
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	protected void onResume() {
		// The wake lock is recreated here because onPause releases and nulls it.
		if (wakeLock == null) {
			createWakeLock();
			wakeLock.acquire(); // 亮屏常驻
		}
		try {
			if (null != camera)
				camera.reconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to restart streaming after recreation.
		outState.putBoolean("ffmpeg_record_status", live);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When idle with the bar hidden, a touch only shows it; otherwise it shows the bar and
		// schedules a hide after 3 seconds. The task runs on the Timer thread, so it posts message
		// 2 instead of changing the view.
		if (!live && !controlWindow.isShown()) {
			showControls();
		} else if (live || !controlWindow.isShown()) {
			TimerTask task = new TimerTask() {
				public void run() {
					if (controlWindow.isShown()) {
						uiHandler.sendEmptyMessageDelayed(2, 0);
						this.cancel();
					}
				}
			};
			showControls();
			timer.schedule(task, 3000);
		}
		return true;
	}

	private void createWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on at full brightness while held.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"MainActivity");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the height is adjusted, and only when the camera view reports a landscape screen.
		if (settingPopup != null && settingPopup.isShowing()) {
			// The new height is the full display height minus the start button, so a 720-pixel
			// screen with a 150-pixel button gives 570.
			int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
			boolean isLandscape = cameraView.screenOrient();
			if (isLandscape) {
				Log.e("MainActivity", "准备修改窗口");
				int buttonHeight = startButton.getHeight();
				settingPopup.update(settingPopup.getWidth(), screenHeight - buttonHeight);
			}
		}
	}
}
