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

import com.b.a.a.a.b.c;
import com.b.a.b.a.g;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.calvevo.etcast.util2.ScreenUtil;
import com.calvevo.etcast.util2.ThreadPool;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.Vitamio;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EtcastApplication extends Application {
	public static d_2 imageLoader = d_2.a();
	public static c_2 avatarOptions, thumbnailOptions;
	public static com.b.a.b.f.a_2 fadeInListener = new FadeInDisplayListener();
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;
	public static ThreadPool taskExecutor;
	public static int screenWidth, screenHeight, statusBarHeight;
	public static float screenRatio;
	private static EtcastApplication instance;
	private static Context appContext;
	private Thread.UncaughtExceptionHandler defaultHandler;
	public final String logTag = "EtcastApplition";

	public EtcastApplication() {

	}

	public static String getLanguage() {
		if (appContext == null) {
			return "cn";
		} else {
			return appContext.getResources().getString(R.string.Language);
		}
	}

	public static void updateScreenMetrics() {
		DisplayMetrics metrics = ScreenUtil.getDisplayMetrics(appContext);
		if (metrics.widthPixels == 0) {
			WindowManager winMgr = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
			metrics = new DisplayMetrics();
			winMgr.getDefaultDisplay().getMetrics(metrics);
		}
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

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
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		Context mContext = getApplicationContext();
		e_2 config = new e_2.a_2(mContext).a().b()
				.a(new c()).a(g.b).c()
				 .d();
		// Initialize ImageLoader with configuration
		d_2.a().a(config);
		EtcastApplication.updateScreenMetrics();
		// Status bar height read from the internal dimen resource, 38 px if that fails
		int statusBarHeight = 38;
		try {
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimens = dimenClass.newInstance();
			Field field = dimenClass.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(dimens).toString());
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		EtcastApplication.statusBarHeight = statusBarHeight;

		prefs = getSharedPreferences("EtCast", MODE_PRIVATE);
		editor = prefs.edit();
		taskExecutor = new ThreadPool(20);
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); 
		
		avatarOptions = new c_2.a_2()
		.b().c().e().f().g()
		.a(Bitmap.Config.RGB_565)
		.a(new com.b.a.b.c.c(45))
		.h();
		
		thumbnailOptions = new c_2.a_2()
		.b().c().e().f().g()
		.a(Bitmap.Config.RGB_565)
		.a(new com.b.a.b.c.c(8))
		.h();
	}
	
	public Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(final Thread thread, final Throwable e) {
			 Log.e(logTag, "error : ", e);
		    Context context = getApplicationContext();
		    // 上传捕捉到的错误信息
		  
		    String errorMessage = "Catch Crash! " + e;
		    Log.e(logTag, errorMessage);
		    MobclickAgent.reportError(context, e.toString());
		   Log.e("HelloSignApp", "HelloSignApp-----------------------------重启。。。");
		   // The system's own handler then ends the process.
		   if (defaultHandler != null) {
			   defaultHandler.uncaughtException(thread, e);
		   }
			}
	};
	

	private static final class FadeInDisplayListener extends com.b.a.b.f.c {

		static final List<String> loadedImageUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void a(String imageUri, View view, Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedImageUrls.contains(imageUri);
				if (firstDisplay) {
					com.b.a.b.c.b.a(imageView, 500);
					loadedImageUrls.add(imageUri);
				}
			}
		}
	}
}
