/*
 * Runs an android.hardware.Camera preview on this surface and passes each preview frame, with the
 * current orientation and frame size, to the abstract recordImage. The surface callbacks drive the
 * lifecycle: surfaceCreated opens the camera chosen by cameraPosition, surfaceChanged reads the
 * preview size and sets the display rotation, and surfaceDestroyed releases the camera.
 * switchCamera and changeCamear reopen another camera, reattach the callback and holder, and rerun
 * surfaceChanged so sizes are recomputed. When no camera can be opened, codes go to the optional
 * Handler. Accelerometer events trigger an autofocus when the device moves past a threshold.
 */
package com.calvevo.etcast.base;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.activity.LiveActivity;

import java.io.IOException;
import java.lang.reflect.Method;

public abstract class CameraView extends SurfaceView implements SurfaceHolder.Callback,
		Camera.PreviewCallback, SensorEventListener {
	private static final String TAG = "CameraView";

	private SurfaceHolder holder;
	private Camera camera;
	private Handler mHandler;
	private Activity mActivity;
	private int previewHeight;
	private int previewWidth;
	/**
	 * Public preview size in pixels, filled by surfaceChanged from the camera parameters and
	 * passed to every recordImage call.
	 */
	public int camearWidth;
	public int camearHeight;
	public float CameraRatio;
	/**
	 * Output frame size handed to recordImage. surfaceChanged sets it equal to the preview size.
	 */
	private int newImgHeight;
	private int newImgWith;
	/**
	 * FRONT_CAMEAR and BACK_CAMEAR select a camera facing, while the two codes below are sent as
	 * Handler messages when opening fails.
	 */
	public static final int FRONT_CAMEAR = 0;
	public static final int BACK_CAMEAR = 1;
	public static final int NOT_HAVA_CAMEAR = 3;
	public static final int NOT_HAVA_FRONT_CAMEAR = 4;
	/**
	 * Stays -1 until openCamera first runs. After that it holds the requested facing, even when
	 * that open returned null.
	 */
	private int currentCamear = -1;
	/**
	 * True when the display is wider than it is tall, as set by screenOrient during
	 * surfaceChanged.
	 */
	private boolean isLandSpace;
	private boolean cropAndPortant;
	// 摄像头数量
	int cameraCount = 0;
	public boolean isCameraBack = true;
	/**
	 * 1表示后置摄像机 0表示前置摄像机
	 */
	private int cameraPosition = BACK_CAMEAR;

	/**
	 * Without a Handler, the no-camera codes are not reported to anyone.
	 */
	public CameraView(Activity mActivity) {
		this(mActivity, null);
	}

	/**
	 * Registering this view as the holder callback ties the camera's open and release to the
	 * surface's lifetime.
	 */
	public CameraView(Activity mActivity, Handler mHandler) {
		super(mActivity);
		this.mActivity = mActivity;
		this.mHandler = mHandler;
		holder = this.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Called by openCamera after every open attempt. The camera passed in is null when the
	 * requested facing does not exist.
	 */
	public abstract void getCamera(Camera mCamera);

	public abstract void getSurfaceHolder(SurfaceHolder holder);

	/**
	 * data is the raw frame from onPreviewFrame. Its layout follows the camera's preview format.
	 */
	public abstract void recordImage(final byte[] data, boolean isLandSpace,
			int currentCamear, int camearWidth, int camearHeight,
			int newImgWidth, int newImgHeight);

	/**
	 * Called at the end of surfaceChanged. Note that height comes before width here.
	 */
	public abstract void surfaceChanged(boolean isLandSpace, int newImgHeight,
			int newImgWidth);

	/**
	 * PreviewCallback回调，每一帧预览调用一次该函数，byte[]为摄像头流数据
	 */
	public void onPreviewFrame(final byte[] data, Camera camera) {

		// Passes whatever state the last surfaceChanged left behind. Before the first one runs,
		// the sizes are 0 and currentCamear may still be -1.
		recordImage(data, isLandSpace, currentCamear, camearWidth, camearHeight,
				newImgWith, newImgHeight);

	}

	/**
	 * 打开摄像头
	 * 
	 * @param requestedCamera 1为后置摄像头，0为前置摄像头
	 * @return 打开的摄像头，没有对应摄像头时为null
	 */
	private Camera openCamera(int requestedCamera) {
		int mNumCameras = Camera.getNumberOfCameras();
		int mCameraBackId = -1;
		int mCameraFrontId = -1;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Scans all cameras and keeps the last index seen for each facing. With two back cameras,
		// the higher index is the one used.
		for (int i = 0; i < mNumCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				mCameraBackId = i;
			}
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				mCameraFrontId = i;
			}
		}
		// Recorded before the open so frames report the requested facing. Example: on a device
		// with no front camera, openCamera(FRONT_CAMEAR) leaves this at 0 and returns null.
		this.currentCamear = requestedCamera;

		Camera mCamera = null;
		// Any requested value other than 0 or 1, or a facing the device lacks, leaves mCamera
		// null.
		if (requestedCamera == BACK_CAMEAR
				&& mCameraBackId != -1)
			mCamera = Camera.open(mCameraBackId);
		if (requestedCamera == FRONT_CAMEAR
				&& mCameraFrontId != -1)
			mCamera = Camera.open(mCameraFrontId);

		getCamera(mCamera);
		getSurfaceHolder(holder);
		return mCamera;
	}

	/**
	 * 释放Camera
	 */
	public void releaseCamear() {
		if (camera != null) {
			// The preview callback is cleared first, so no frame reaches recordImage while the
			// camera is being stopped and released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Nulling the field makes surfaceChanged and the release itself no-ops until the next
			// open.
			camera = null;
		}
	}

	/**
	 * Does nothing without an open camera. The width and height arguments are not used; sizes come
	 * from the camera preview size, and the output frame keeps that size (no crop).
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (camera == null) {
			return;
		}
		// 获取设置中的摄像头配置
		Camera.Parameters parameters = camera.getParameters();
		// 获取SurfaceView的宽高
		this.previewHeight = getHeight();
		this.previewWidth = getWidth();
		// 获取摄像头的宽高
		this.camearWidth = parameters.getPreviewSize().width;
		this.camearHeight = parameters.getPreviewSize().height;
		// 设置需要裁切的视频帧宽高
		this.newImgHeight = camearHeight;
		this.newImgWith = camearWidth;
		// 获取屏幕的显示位置
		this.isLandSpace = screenOrient();
		int mRotate = 0;
		// Portrait screens rotate the preview by 90 degrees, landscape screens by 0.
		if (!this.isLandSpace) {
			// 竖屏
			mRotate = 90;
		} else {
			// 横屏
			mRotate = 0;
		}

		Log.e("CameraView_surfaceChanged", "--------cameraWidth=" + camearWidth
				+ "--cameraHeight=" + camearHeight + "--手机Wdith="
				+ EtcastApplication.screenWidth + "--手机Height="
				+ EtcastApplication.screenHeight + "--previewHeight="
				+ previewHeight + "--previewWidth=" + previewWidth);

		// From FROYO on, the display orientation is set by reflection through
		// setDisplayOrientation. Older versions only set Parameters.setRotation, which applies to
		// captured pictures.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			setDisplayOrientation(camera, mRotate);
		} else {
			parameters.setRotation(mRotate);
		}
		camera.setParameters(parameters);

		// 回调函数
		surfaceChanged(this.isLandSpace, this.newImgHeight, this.newImgWith);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If no camera opens, autofocus is skipped and NOT_HAVA_CAMEAR has already been sent.
		startCamear();
		if (camera == null) {
			return;
		}
		// Focuses once. Only on success does initCamera switch to continuous-picture focus and
		// restart the preview.
		camera.autoFocus(new Camera.AutoFocusCallback() {
			public void onAutoFocus(boolean success, Camera camera) {
				if (success) {
					initCamera();// 实现相机的参数初始化
					camera.cancelAutoFocus();// 只有加上了这一句，才会自动对焦。
				}
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Because the camera is released here, the next surfaceCreated opens it again.
		releaseCamear();
	}

	/**
	 * 切换前后摄像头
	 */
	public void switchCamera() {
		/**
		 * 判断是否有两个摄像头
		 */
		cameraCount = Camera.getNumberOfCameras();
		if (isCameraBack) {
			isCameraBack = false;
		} else {
			isCameraBack = true;
		}
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// cameraPosition decides which facing to look for: from the back camera it searches for
		// the first front camera, otherwise for the first back camera. break stops at the first
		// match. When nothing matches, the camera and cameraPosition stay unchanged. An open
		// camera is required, because stopPreview is called on it.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraPosition == BACK_CAMEAR) {
				try {
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						camera.stopPreview();// 关闭预览
						camera.release();// 释放资源
						camera = null;// 取消原来的摄像头
						// The freshly opened camera needs its own preview callback and display,
						// since both belonged to the released one.
						camera = Camera.open(i);// 打开当前的摄像头
						camera.setPreviewCallback(CameraView.this);
						camera.setPreviewDisplay(holder);// 通过surfaceview显示
						param = camera.getParameters();

						param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
						/** 开启预览效果。 */
						camera.startPreview();
						// Reruns the sizing and rotation logic for the new camera. The size
						// arguments are ignored by that method.
						surfaceChanged(holder, param.getPreviewFormat(), param
								.getPreviewSize().width, param
								.getPreviewSize().height);
						// Both fields are updated so that the next switch goes the other way and
						// frames report the new facing.
						cameraPosition = FRONT_CAMEAR;
						currentCamear = FRONT_CAMEAR;
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						camera.stopPreview();// 关闭预览 处理数据
						camera.release();// 释放资源
						camera = null;// 取消原来摄像头
						camera = Camera.open(i);// 打开当前选中的摄像头
						camera.setPreviewCallback(CameraView.this);
						camera.setPreviewDisplay(holder);// 通过surfaceview显示取景画面
						param = camera.getParameters();
						/** 开启预览效果。 */
						camera.startPreview();
						param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
						surfaceChanged(holder, param.getPreviewFormat(), param
								.getPreviewSize().width, param
								.getPreviewSize().height);
						cameraPosition = BACK_CAMEAR;
						currentCamear = BACK_CAMEAR;
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 访问摄像头
	 */
	public void startCamear() {
		camera = openCamera(cameraPosition);
		if (camera == null) {
			if (mHandler != null)
				mHandler.sendEmptyMessage(NOT_HAVA_CAMEAR);
		} else {
			try {
				// The callback and display are attached before startPreview so that the first
				// frames already reach onPreviewFrame.
				camera.setPreviewCallback(this);
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 切换摄像头
	 */
	public void changeCamear() {
		releaseCamear();
		try {
			// Tries the facing opposite currentCamear. Example: 0 (front) tries back, while 1 or
			// -1 tries front. cameraPosition is not changed here, so a later surfaceCreated opens
			// the facing that cameraPosition names.
			camera = openCamera(currentCamear == FRONT_CAMEAR ? BACK_CAMEAR : FRONT_CAMEAR);

			// With no front camera, NOT_HAVA_FRONT_CAMEAR is sent and the back camera is opened
			// instead. That open also sets currentCamear to BACK_CAMEAR.
			if (camera == null) {
				if (mHandler != null)
					mHandler.sendEmptyMessage(NOT_HAVA_FRONT_CAMEAR);
				camera = openCamera(BACK_CAMEAR);
			}

			if (camera == null) {
				if (mHandler != null)
					mHandler.sendEmptyMessage(NOT_HAVA_CAMEAR);
			}

			else {
				holder = this.getHolder();
				holder.addCallback(this);
				camera.setPreviewDisplay(holder);
				camera.setPreviewCallback(CameraView.this);
				Camera.Parameters parameters = camera.getParameters();
				camera.startPreview();
				surfaceChanged(holder, parameters.getPreviewFormat(),
						parameters.getPreviewSize().width,
						parameters.getPreviewSize().height);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断屏幕的方向
	 * 
	 * @return 横屏时为true
	 */
	public boolean screenOrient() {
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		// A square display counts as portrait.
		return display.getWidth() > display.getHeight();
	}

	/**
	 * 是否要裁切
	 */
	public void setCropAndPortant(boolean cropAndPortant) {
		this.cropAndPortant = cropAndPortant;
	}

	/**
	 * Sets LiveActivity.imageWidth from the picture aspect ratio at the current imageHeight. The
	 * result is rounded up to an even number, e.g. 1920x1080 at height 480 gives 853.3, which
	 * becomes 854; 640x480 at height 480 stays 640.
	 */
	public void getCameraRatio() {
		// Needs an open camera. It reads the picture size, not the preview size.
		param = camera.getParameters();
		Camera.Size size = param.getPictureSize();
		float height = LiveActivity.imageHeight;
		// 按图片宽高比计算宽度，并取偶数
		LiveActivity.imageWidth = ((int) ((float) size.width / size.height * height) + 1) & ~1;
	}

	/**
	 * Shared Parameters object. switchCamera, getCameraRatio and initCamera each overwrite it with
	 * a fresh getParameters result.
	 */
	Camera.Parameters param;

	/**
	 * Called from the autofocus success callback. It applies continuous-picture focus, restarts
	 * the preview and cancels the one-shot autofocus.
	 */
	private void initCamera() {
		param = camera.getParameters();

		// 参数的初始化，增加自动对焦功能。记住某些模拟器是不支持自动对焦的。

		param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

		camera.setParameters(param);

		camera.startPreview();

		camera.cancelAutoFocus();
		// 只有加上了这一句，才会自动对焦。
	}

	/**
	 * Looks the method up at runtime. getMethod throws rather than returning null when the method
	 * is missing, and any exception is printed while the orientation is left as it was.
	 */
	protected void setDisplayOrientation(Camera camera, int degree) {
		Method setDisplayOrientationMethod;
		try {
			setDisplayOrientationMethod = camera.getClass().getMethod(
					"setDisplayOrientation", new Class[] { int.class });
			if (setDisplayOrientationMethod != null)
				setDisplayOrientationMethod.invoke(camera, new Object[] { degree });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set when an accelerometer delta passes the threshold, then cleared before autoFocus is
	 * called.
	 */
	private boolean autoFouce = false;

	/**
	 * Start at 0, so the first accelerometer event is measured against zero.
	 */
	private float lastX;
	private float lastY;
	private float lastZ;
	private SensorManager sm;

	/**
	 * Does nothing while sm is null.
	 */
	public void cancleSensorListener() {
		if (sm != null) {
			sm.unregisterListener(CameraView.this);
		}
	}

	/**
	 * 重力感应器。
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		sensorChanged(event);
	}

	/**
	 * On a successful focus it clears autoFouce, and in every case it cancels the autofocus
	 * afterwards.
	 */
	private Camera.AutoFocusCallback myCallBack = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Log.e(TAG, "进入自动聚焦");
			if (success) {
				autoFouce = false;

			}
			camera.cancelAutoFocus();
		};
	};

	private void sensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		// Threshold in m/s² per axis between consecutive events. Example: x going from 0.2 to 1.3
		// gives a delta of 1.1, which triggers a focus.
		double SENSOR_SHAKE = 0.92511;
		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:
			// 传感器信息改变时执行该方法
			float[] values = event.values;
			float x = values[0]; // x轴方向的重力加速度，向右为正
			float y = values[1]; // y轴方向的重力加速度，向前为正
			float z = values[2]; // z轴方向的重力加速度，向上为正

			float deltaX = Math.abs(lastX - x);
			float deltaY = Math.abs(lastY - y);
			float deltaZ = Math.abs(lastZ - z);
			// 对于加速度传感器，数值的变化超过阈值即认为是运动了
			lastX = x;
			lastY = y;
			lastZ = z;

			if (deltaX > SENSOR_SHAKE) {
				autoFouce = true;
			}
			if (deltaY > SENSOR_SHAKE) {
				autoFouce = true;
			}
			if (deltaZ > SENSOR_SHAKE) {
				autoFouce = true;
			}

			// A move past the threshold on any axis starts a single autofocus with no callback.
			// This needs an open camera.
			if (autoFouce) {

				autoFouce = false;
				camera.autoFocus(null);
			}
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

}
