/*
 * Uploads and downloads videos in the background. An upload sends the file by FTP and then posts
 * its record through LiveVideoUploader, and videos that cannot go out yet are kept as records in a
 * VideoInfoDao queue. onCreate must run before the static methods use appContext and uploadStore;
 * it also starts a repeating alarm that comes back through TickAlarmReceiver as a TICK command,
 * and it registers the Wi-Fi receiver. uploadRecord sends at once on Wi-Fi and queues otherwise.
 * Each Wi-Fi connect drains the queue through uploadPendingVideos on the shared executor.
 */
package com.calvevo.etcast.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.calvevo.download.FileDownloader;
import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.api.upload.FtpUploader;
import com.calvevo.etcast.api.upload.LiveVideoUploader;
import com.calvevo.etcast.database.VideoInfoDao;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.model.VideoUploadInfo;
import com.calvevo.etcast.receiver.TickAlarmReceiver;
import com.calvevo.etcast.util2.NetworkUtil;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 放在后台运行的服务
 *
 */
public class OnlineService extends Service{
	/** 闹钟触发器 */
	protected PendingIntent tickIntent;
	/** 闹钟接收器 */
	protected TickAlarmReceiver tickReceiver = new TickAlarmReceiver();
	/** cpu唤醒锁 */
    PowerManager.WakeLock wakeLock;  
    
	/**
	 * Static so that the static upload and download methods can reach the store; it is null until
	 * onCreate runs.
	 */
	public static VideoInfoDao uploadStore; // provides access to the data items	
	public static ArrayList<VideoUploadInfo> pendingUploads;
	static Context appContext;
	
	/**
	 * 实时视频上传
	 *
	 * @param videoUpload
	 */
	public static void uploadRecord(final VideoUploadInfo videoUpload) {
		Log.e("OnlineService----", "收到上传视频的消息" + videoUpload.getVideoPath());
		// Only Wi-Fi triggers an immediate upload; any other connection, or none, puts the record
		// in the queue for the next Wi-Fi connect.
		if (NetworkUtil.isWifiConnected(appContext)) {
			EtcastApplication.taskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					Log.e("OnlineService----", "立即上传视频" + videoUpload.getVideoPath());
					// The upload runs on the executor, so the caller returns before it ends; a
					// failed upload queues the record instead of dropping it.
					if (uploadViaFtp(videoUpload)) {
						if (videoUpload.getVideoType() == 1) {// 类型为1的视频上传成功后删除文件
							new File(videoUpload.getVideoPath()).delete();
						}
					} else {
						uploadStore.insertVideo(videoUpload);
					}
				}
			});
		} else {
			uploadStore.insertVideo(videoUpload);
		}
	}

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
				// 忽略信号强度变化
			} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {//网络状况发生改变
				System.out.println("网络状态改变");
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					System.out.println("wifi网络连接断开");
				} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					System.out.println("连接到网络 " + wifiInfo.getSSID());
					//当有网时，就上传视频队列中的所有视频
					EtcastApplication.taskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							uploadPendingVideos();
						}
					});
				}
			} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {//wifi打开与关闭
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
				if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
					System.out.println("系统关闭wifi");
				} else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
					System.out.println("系统开启wifi");
				}
			}
		}
	};



	/**
	 * 上传视频队列中的所有视频
	 */
	private synchronized void uploadPendingVideos() {
		// Synchronized on the service instance, so passes started by close Wi-Fi connects run one
		// after another over the same records.
		pendingUploads = uploadStore.getAllVideos();
		System.out.println("---要上传的视频数量=" + pendingUploads.size());
		if (pendingUploads.size() > 0) {
			// 遍历副本，以便在循环中从队列移除已上传的记录
			for (VideoUploadInfo video : new ArrayList<VideoUploadInfo>(pendingUploads)) {
				File uploadFile=new File(video.getVideoPath());
				// A record is skipped and stays in the store when its file is gone or its stored
				// type is not 1. That includes a record marked 4 by a running pass and a type-3
				// download record.
				if (uploadFile.exists() && uploadStore.getVideoTypeById(video) == 1) {//当文件存在，且记录处于可上传状态
					// Marking 4 before the upload keeps the record from being picked again while
					// its transfer runs; a failure sets it back to 1 for the next pass.
					uploadStore.updateVideoType(video, 4);//将记录执行状态改为立即上传
					if (uploadViaFtp(video)) {
						Log.e("OnlineServerice", "----------------上传完成");
						// On success the record leaves both the in-memory list and the store, and
						// the local file is deleted whatever its type.
						pendingUploads.remove(video);
						uploadStore.deleteVideo(video);
						uploadFile.delete();
					} else {
						Log.e("OnlineServerice", "----------------上传失败");
						uploadStore.updateVideoType(video, 1);//将记录执行状态改为等待上传

					}
				}
			}
		}
	}

	/**
	 * 通过ftp上传视频文件
	 *
	 * @param videoUpload
	 * @return
	 */
	public synchronized static boolean uploadViaFtp(VideoUploadInfo videoUpload) {
		boolean result = false;
		String filePath = videoUpload.getVideoPath();
		// The suffix keeps the dot: "/sdcard/a.mp4" gives ".mp4", so the remote name looks like
		// "ftp123456.mp4". A path with no dot makes lastIndexOf return -1, and substring then
		// throws.
		String suffix = filePath.substring(filePath.lastIndexOf("."));//获取后缀（含点）
		String fileName = "ftp" + SystemClock.elapsedRealtime() + suffix;//生成时间戳文件名
		Log.e("OnlineServer_uploadFtp", "--------filePath=" + filePath + "--fileName=" + fileName);
		String ftpResult = new FtpUploader().uploadFile(filePath, fileName);//上传视频
		// Only the exact reply "1" from FtpUploader counts as an upload. After that, any
		// LiveVideoUploader reply containing "true" makes the result true, and every other case
		// returns false.
		if (ftpResult.equals("1")) {
			String liveVideoResult = LiveVideoUploader.upLiveVideo(videoUpload, fileName);//上传视频上传记录
			if (liveVideoResult.indexOf("true") >= 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 下载指定视频
	 * @param subChannelInfo
	 */
	public static void downloadVideo(final SubChannelInfo subChannelInfo){
		EtcastApplication.taskExecutor.execute(new Runnable(){

			@Override
			public void run() {
				String pathParts[] = subChannelInfo.getZbFilePath().split("\\/");
				final String fileName =  pathParts[pathParts.length - 1];
				File videoSaveDir = new File(Environment.getExternalStorageDirectory()+ File.separator+ "CollectVideo/");
				if(!videoSaveDir.exists()){
					videoSaveDir .mkdirs();
				}
				String videoSavePath = videoSaveDir.getPath() + File.separator;
				try {
					File fileSaved = new File(videoSavePath + fileName);
					File tmpSaved = new File(videoSavePath + fileName + ".tmp");
					String address=subChannelInfo.getZbFilePath();
					FileDownloader.download(
							fileSaved, 
							tmpSaved, 
							address);
					
					VideoUploadInfo videoUpload = new VideoUploadInfo();
					videoUpload.setUid(UserInfoUtil.getUserId());
					videoUpload.setFxRadio("");
					videoUpload.setUserGroup("");
					videoUpload.setLpName(subChannelInfo.getName());
					videoUpload.setLpDescribe(subChannelInfo.getDescribe());
					videoUpload.setIsRec("");
					videoUpload.setVideoPath(videoSavePath + fileName);
					// Type 3 marks a downloaded file; uploadPendingVideos only sends records whose
					// stored type is 1, so that pass does not upload this one.
					videoUpload.setVideoType(3);
					videoUpload.setVideoCreateTime(UserInfoUtil.getCurrentDateTime());

					uploadStore.insertVideo(videoUpload);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 创建
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		tickIntent = PendingIntent.getBroadcast(this, 0, new Intent(this,TickAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP with the current time fires at once and then every 1000*60*5 = 300000 ms,
		// waking the device for each tick.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * 5, tickIntent);//设置定时服务，每5分钟触发一次
		
		// uploadRecord and downloadVideo depend on this context and the store built below, so they
		// need this method to have run.
		appContext = getApplicationContext();
		Log.e("OnlineServer", "------------------------OnlineService onCreate");

		// CPU保持活动状态
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OnlineService");
		/**
		 * PARTIAL_WAKE_LOCK: Ensures that the CPU is running; the screen and
		 * keyboard backlight will be allowed to go off. SCREEN_DIM_WAKE_LOCK:
		 * Ensures that the CPU is running and the screen is turned on but the
		 * keyboard backlight will be allowed to go off. SCREEN_BRIGHT_WAKE_LOCK:
		 * Ensures that the CPU is running and the screen and keyboard backlight
		 * are turned on. FULL_WAKE_LOCK: Ensures that the CPU is running and the
		 * screen and keyboard backlight are turned on.
		 */
		uploadStore = new VideoInfoDao(appContext);

		/* 添加接收网络变化的Receiver */
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// CONNECTIVITY_ACTION matches no branch in networkReceiver, so those broadcasts have no
		// effect; RSSI changes are not in this filter at all.
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver,filter);
	}

	/**
	 * 销毁
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.e("OnlineServer", "------------------------OnlineService onDestory");
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 消除notify栏
		nm.cancel(0);
		unregisterReceiver(networkReceiver);
		// CPU解锁
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * 到时执行任务
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system may pass a null intent when it restarts a sticky service, so commands are
		// read only when an intent is present.
		if (intent != null) {
			String cmd = intent.getStringExtra("CMD");
			if (cmd == null) {
				cmd = "";
			}
			// TICK and RESET acquire the wake lock; it is released once the command is handled, or
			// in onDestroy.
			if (cmd.equals("TICK")) {
				// 获取CPU活动状态
				if (wakeLock != null && !wakeLock.isHeld()) {
					wakeLock.acquire();
				}
				
			}
			if (cmd.equals("RESET")) {

				// 获取CPU活动状态
				if (wakeLock != null && !wakeLock.isHeld()) {
					wakeLock.acquire();
				}
			}
			if (cmd.equals("TOAST")) {
				String text = intent.getStringExtra("TEXT");
				if (text != null) {
					if (text.trim().length() != 0) {
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					}
				}
			}
			// CPU解锁
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
		// When the system recreates the service, onCreate runs again, which resets the alarm and
		// registers the receiver anew.
		return START_STICKY; // 运行中被杀掉，自动重启
	}
}
