/*
 * Binds locally recorded videos, each a VideoUploadInfo, to list rows that show the signed-in
 * user's avatar and nickname, a cover frame taken from the video file, the video's name,
 * description and creation time, and upload, delete and play controls. getView reuses a
 * VideoHolder kept as the row's tag and attaches new listeners to that row on every bind. Upload
 * and delete work runs on EtcastApplication.taskExecutor, changes OnlineService.uploadStore and
 * the shared videos list, and sends message what=1 to the supplied handler. Play toggles the row's
 * VideoView over its cover through PlayToggleListener.
 */
package com.calvevo.etcast.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.model.VideoUploadInfo;
import com.calvevo.etcast.service.OnlineService;
import com.calvevo.etcast.util2.NetworkUtil;
import com.calvevo.etcast.util2.ThumbnailUtil;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.io.File;
import java.util.ArrayList;

/** 
 * 直播缓存适配器
 */
public final class CollectListAdapter extends BaseAdapter {

	private Context context ;
	private LayoutInflater inflater;
	/**
	 * Held by reference, so removing an item here also removes it from the caller's list.
	 * Background upload tasks read from it by position.
	 */
	ArrayList<VideoUploadInfo> videos;
	/**
	 * Every upload state change and every delete in this adapter sends what=1 through this
	 * handler.
	 */
	Handler handler;
	/**
	 * Overwritten on each getView call. The upload and delete listeners read the video again by
	 * position and do not use this field.
	 */
	private VideoUploadInfo currentVideo;
	
	public CollectListAdapter(Context context,ArrayList<VideoUploadInfo> videoInfoList,Handler handler) {
		super();
		this.videos = videoInfoList;
		this.handler = handler;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VideoHolder videoViewHolder;
		// A recycled row is reused only when its tag is not the empty string. Otherwise a fresh
		// row is inflated and given a new holder.
		if (convertView != null && !convertView.getTag().equals("")) {
			videoViewHolder = (VideoHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.mine_collect_list_item, null);
			videoViewHolder = new VideoHolder(convertView);
			convertView.setTag(videoViewHolder);
		}
		currentVideo = videos.get(position);
		// Avatar and nickname come from UserInfoUtil, not from the video, so every row shows the
		// same user.
		EtcastApplication.imageLoader.displayImage(UserInfoUtil.getLogoImgUrl(),videoViewHolder.avatar,EtcastApplication.avatarOptions,EtcastApplication.fadeInListener);
		// The cover is rebuilt by ThumbnailUtil from the video's file path each time the row is
		// bound.
		videoViewHolder.cover.setImageBitmap(ThumbnailUtil.getVideoFrame(currentVideo.getVideoPath()));
		videoViewHolder.nickName.setText(UserInfoUtil.getNickName());
		videoViewHolder.videoName.setText(currentVideo.getLpName());
		videoViewHolder.description.setText(currentVideo.getLpDescribe());
		videoViewHolder.createTime.setText(currentVideo.getVideoCreateTime());
		// Type 3 hides the upload button. Type 4 shows it as in progress and not clickable. Type 5
		// shows it as a retry. Types 1 and 2 show it as Upload.
		if(currentVideo.getVideoType() == 3){
			videoViewHolder.uploadButton.setVisibility(View.GONE);
		}else if(currentVideo.getVideoType() == 4){
			videoViewHolder.uploadButton.setVisibility(View.VISIBLE);
			videoViewHolder.uploadButton.setText("正在上传");
			videoViewHolder.uploadButton.setClickable(false);
		}else if(currentVideo.getVideoType() == 5){
			videoViewHolder.uploadButton.setVisibility(View.VISIBLE);
			videoViewHolder.uploadButton.setText("上传失败,继续");
		}else{
			videoViewHolder.uploadButton.setText(R.string.Upload);
		}
		// The listener captures position, and the background task reads videos.get(position) again
		// when it runs.
		videoViewHolder.uploadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// 判断网络是否处于wifi连接状态，如果是，继续，如果不是，提示用户连接
				if (!NetworkUtil.isWifiConnected(context)) {
					Toast.makeText(context,R.string.Please_connect_to_the_wifi_network, Toast.LENGTH_SHORT).show();
					return;
				} else {
					EtcastApplication.taskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							VideoUploadInfo video = videos.get(position);
							// The previous type is read from the store, not from the in-memory
							// object. Trace for type 1: mark 4, upload; on success delete the
							// record and the file, on failure restore 1. For type 2 or 5: mark 4,
							// upload; on success delete the record and keep the file, on failure
							// store 5.
							int previousType = OnlineService.uploadStore.getVideoTypeById(video);
							// The store already says 4, so no second upload starts. Only the
							// in-memory type is synced and the list is told to refresh.
							if (previousType == 4) {
								// 如果正在上传，则中断
								video.setVideoType(4);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							} else {
								// 否则，说明可以继续上传
								// 标记为正在上传并保存
								OnlineService.uploadStore.updateVideoType(video, 4);
								video.setVideoType(4);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
								if (new File(video.getVideoPath()).exists()) {
									if (OnlineService.uploadViaFtp(video)) {
										OnlineService.uploadStore.deleteVideo(video);
										if (previousType == 1)
											new File(video.getVideoPath()).delete();
									} else {
										if(previousType == 1)
										   OnlineService.uploadStore.updateVideoType(video, previousType);
										else
										   OnlineService.uploadStore.updateVideoType(video, 5);
										// Mirrors the store update just above. For example,
										// previousType 1 gives 1, and previousType 2 gives 5.
										video.setVideoType(previousType == 1 ? previousType : 5);
										handler.sendEmptyMessage(1);
									}
								}
							}
						}
					});
				}
			}
		});
		videoViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final VideoUploadInfo video = videos.get(position);
				// The dialog is built on the static SelectCompany.instance, not on the adapter's
				// context.
				AlertDialog.Builder builder = new AlertDialog.Builder(SelectCompany.instance);
				builder.setMessage(R.string.Are_you_sure_you_want_to_delete_this);
				builder.setTitle(R.string.Tips);
				builder.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						// Removal is by object, not position, so the right entry goes even
						// if the list shifted after the dialog opened. It happens here, on the UI
						// thread, before the list is redrawn.
						videos.remove(video);
						notifyDataSetChanged();
						// 在单独的线程里进行删除操作
						EtcastApplication.taskExecutor.execute(new Runnable() {
							@Override
							public void run() {
								// The handler is notified before the store record and the file are
								// removed.
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
								OnlineService.uploadStore.deleteVideo(video);
								if (new File(video.getVideoPath()).exists()) {
									// Uses the in-memory type. Only type 1 videos lose their file
									// on disk; for the others, only the store record is deleted.
									if(video.getVideoType() == 1){
										new File(video.getVideoPath()).delete();
									}
								}
							}
						});
					}
				});
				builder.setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		// The path is captured at bind time, and each bind replaces the listener with one for the
		// current video.
		videoViewHolder.playerStart.setOnClickListener(new PlayToggleListener(currentVideo.getVideoPath(),videoViewHolder.videoView,videoViewHolder.cover));
		return convertView;
	}
	

	/**
	 * Caches the row's child views, found once when the row is inflated, so rebinding skips
	 * findViewById.
	 */
	public final class VideoHolder {
		private ImageView avatar,cover;
		private TextView nickName,videoName,description,createTime,uploadButton,deleteButton;
		private VideoView videoView;
		private ImageView playerStart;

		public VideoHolder(View convertView) {
			cover = (ImageView) convertView.findViewById(R.id.VideoImage);
			avatar = (ImageView) convertView.findViewById(R.id.UserImage);
			nickName = (TextView) convertView.findViewById(R.id.user_nickName);
			videoName = (TextView) convertView.findViewById(R.id.VideoName);
			description = (TextView) convertView.findViewById(R.id.Description);
			createTime = (TextView) convertView.findViewById(R.id.VideoCreateTime);
			uploadButton = (TextView) convertView.findViewById(R.id.UploadLocalVideo);
			deleteButton = (TextView) convertView.findViewById(R.id.DeleteLocalVideo);
			
			videoView = (VideoView) convertView.findViewById(R.id.videoview);
			playerStart = (ImageView)convertView.findViewById(R.id.player_start);
		}
	}
	
	/**
	 * Toggles playback for one row. Starting shows the VideoView and sets the cover's alpha to 0;
	 * stopping hides the view and restores alpha 255.
	 */
	private final class PlayToggleListener implements View.OnClickListener {
		private VideoView videoView;
		private ImageView cover;
		private String path;

		public PlayToggleListener(String path, VideoView videoView,ImageView cover) {
			this.videoView = videoView;
			this.cover = cover;
			this.path = path;
		}

		@Override
		public void onClick(View v) {
			// A playing video is stopped. Otherwise playback starts only if the file still exists,
			// and a toast is shown if it does not.
			if (videoView.isPlaying()) {
				videoView.setVisibility(View.GONE);
				videoView.stopPlayback();
				cover.setAlpha(255);
			} else {
				if (new File(path).exists()) {
					videoView.setVisibility(View.VISIBLE);
					Uri uri = Uri.parse(path);
					videoView.setVideoURI(uri);
					videoView.start();
					cover.setAlpha(0);
				} else {
					Toast.makeText(context, R.string.File_is_damaged,Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
