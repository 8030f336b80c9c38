/*
 * Sets up process-wide state when the app starts and hands it out through static fields that
 * screens and adapters read directly: the image loader with two rounded display options and a
 * fade-in listener, the "EtCast" preferences and their editor, a ThreadPool built with 20, screen
 * size, aspect ratio and status bar height. onCreate must run before any of these are used,
 * because they stay null or zero until it fills them. A crash handler logs and reports uncaught
 * exceptions, then passes them on to the handler that was in place before.
 */
package com.calvevo.etcast;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.calvevo.etcast.util2.ScreenUtil;
import com.calvevo.etcast.util2.ThreadPool;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.Vitamio;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EtcastApplication extends Application {
	/**
	 * Library singleton; onCreate configures it with init, which has to happen before any
	 * displayImage call.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public static DisplayImageOptions avatarOptions, thumbnailOptions;
	/**
	 * One listener shared by every list, so its record of already-shown URLs covers all of them.
	 */
	public static ImageLoadingListener fadeInListener = new FadeInDisplayListener();
	/**
	 * Both are filled in onCreate. The editor is shared, so values put by one caller are saved by
	 * whichever caller commits next.
	 */
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;
	public static ThreadPool taskExecutor;
	public static int screenWidth, screenHeight, statusBarHeight;
	/**
	 * Long side divided by short side, so it is at least 1 in either orientation.
	 */
	public static float screenRatio;
	private static EtcastApplication instance;
	private static Context appContext;
	/**
	 * The handler that was installed before crashHandler, kept so that crashes still reach it.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	public final String logTag = "EtcastApplition";

	public EtcastApplication() {

	}

	/**
	 * Returns "cn" when called before onCreate has stored the context; after that the Language
	 * string resource decides.
	 */
	public static String getLanguage() {
		if (appContext == null) {
			return "cn";
		} else {
			return appContext.getResources().getString(R.string.Language);
		}
	}

	/**
	 * Reads appContext, so it works only after onCreate has stored it.
	 */
	public static void updateScreenMetrics() {
		DisplayMetrics metrics = ScreenUtil.getDisplayMetrics(appContext);
		// A zero width is taken as a failed read, and the metrics are fetched again from the
		// default display.
		if (metrics.widthPixels == 0) {
			WindowManager winMgr = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
			metrics = new DisplayMetrics();
			winMgr.getDefaultDisplay().getMetrics(metrics);
		}
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// Example: 1080 x 1920 gives 1920 / 1080 ≈ 1.78, and so does 1920 x 1080.
		if (screenWidth > screenHeight) {
			screenRatio = (float) screenWidth / (float) screenHeight;
		} else {
			screenRatio = (float) screenHeight / (float) screenWidth;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		EtcastApplication.appContext = getApplicationContext();
		EtcastApplication.instance = this;
		Vitamio.isInitialized(EtcastApplication.appContext);
		// The old default is saved before it is replaced, so crashHandler can chain to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		Context mContext = getApplicationContext();
		// Lowered priority keeps decoding behind UI work. LIFO serves the newest requests first,
		// only one decoded size per URI stays in memory, and disk files are named by the MD5 of
		// the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration
		ImageLoader.getInstance().init(config);
		EtcastApplication.updateScreenMetrics();
		// Status bar height read from the internal dimen resource, 38 px if that fails
		int statusBarHeight = 38;
		// Reads the internal status_bar_height field by reflection. Its value is a resource id,
		// which is then converted to pixels for this device. Any failure keeps the fallback.
		try {
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimens = dimenClass.newInstance();
			Field field = dimenClass.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(dimens).toString());
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The local variable shadows the static field, so this line copies the result out.
		EtcastApplication.statusBarHeight = statusBarHeight;

		prefs = getSharedPreferences("EtCast", MODE_PRIVATE);
		editor = prefs.edit();
		taskExecutor = new ThreadPool(20);
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); 
		
		// RGB_565 uses 2 bytes per pixel instead of 4. Both option sets cache in memory and on
		// disk and honour EXIF rotation. Avatars get 45 px corners and thumbnails 8 px.
		avatarOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(45))
		.build();
		
		thumbnailOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(8))
		.build();
	}
	
	/**
	 * Created together with the instance, but it reads defaultHandler only when a crash happens,
	 * so it sees the value saved in onCreate.
	 */
	public Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(final Thread thread, final Throwable e) {
			 Log.e(logTag, "error : ", e);
		    Context context = getApplicationContext();
		    // 上传捕捉到的错误信息
		  
		    String errorMessage = "Catch Crash! " + e;
		    Log.e(logTag, errorMessage);
		    // Reports the throwable's string form, not its stack trace.
		    MobclickAgent.reportError(context, e.toString());
		   Log.e("HelloSignApp", "HelloSignApp-----------------------------重启。。。");
		   // The system's own handler then ends the process.
		   if (defaultHandler != null) {
			   defaultHandler.uncaughtException(thread, e);
		   }
			}
	};
	

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading in this process.
	 * Later loads of the same URI, such as a recycled row being rebound, show the image at once.
	 */
	private static final class FadeInDisplayListener extends SimpleImageLoadingListener {

		static final List<String> loadedImageUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			// A null bitmap gets neither animation nor a record. The view must be an ImageView for
			// the cast below.
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedImageUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedImageUrls.add(imageUri);
				}
			}
		}
	}
}
