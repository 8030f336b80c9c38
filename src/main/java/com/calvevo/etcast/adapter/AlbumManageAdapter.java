/*
 * Shows an album's photos, each with a progress bar while it loads and a delete button unless its
 * title is "-1". The title carries the picture's server id. A delete tap removes the photo from
 * the list and redraws at once. Then, on the shared executor, it sends what = 1 to the owner's
 * handler and posts the id to delVipUserImgs. The adapter holds the caller's own list object, so
 * the caller sees the removal too.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.ShareContent;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class AlbumManageAdapter extends BaseAdapter {

	/**
	 * Kept in the row's tag, so recycled rows skip the view lookups.
	 */
	final class AlbumViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
		ImageView deleteButton;
	}

	private Context context;
	private ArrayList<ShareContent> photos;
	private LayoutInflater inflater = null;
	Handler handler;

	public AlbumManageAdapter(Context context, ArrayList<ShareContent> photos, Handler aHandler) {
		this.context = context;
		this.photos = photos;
		this.handler = aHandler;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		AlbumViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.album_manage_item, parent, false);
			holder = new AlbumViewHolder();
			assert convertView != null;
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_photo);
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}
		// A final copy for the listeners; a recycled row that loads a new URL reuses the same
		// holder.
		final AlbumViewHolder currentHolder = holder;
		EtcastApplication.imageLoader.displayImage(photos.get(position).getUrl(), holder.imageView, EtcastApplication.thumbnailOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						currentHolder.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						currentHolder.progressBar.setProgress(0);
						currentHolder.progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						currentHolder.progressBar.setVisibility(View.GONE);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						// Percent of bytes read: 512 of 2048 gives 25.
						currentHolder.progressBar.setProgress(Math.round(100.0f * current / total));
					}
				});
		// A title of "-1" hides the delete button, so that item cannot be removed here.
		if (photos.get(position).getTitle().equals("-1")) {
			holder.deleteButton.setVisibility(View.GONE);
		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind, so the captured position matches the row's current
		// data.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the picture leaves the list on the UI thread; the server is asked once, on the executor
				final String imageId = new StringBuilder(String.valueOf(photos.get(position).getTitle())).toString();
				// The id was read first because the entry at this position is gone after removal.
				// remove(Object) drops the first equal element.
				photos.remove(photos.get(position));
				// Redraws every row, which rebinds the delete listeners with the shifted
				// positions.
				notifyDataSetChanged();
				EtcastApplication.taskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							Log.e("---------------------MineRealTimeListAdapter", "当前点击的ID=");
							Message message = new Message();
							// The owner gets what = 1 before the request goes out, whatever the
							// request's outcome.
							message.what = 1;
							handler.sendMessage(message);
							String urlPost = new StringBuilder(String.valueOf(ServerConfig.baseUrl))
									.append("AppUserAction!delVipUserImgs.action").toString();
							HttpPost httpPost = new HttpPost(urlPost);
							MultipartEntity reqEntity = new MultipartEntity();
							reqEntity.addPart("imgid", new StringBody(imageId, Charset.forName("UTF-8")));
							HttpClient httpClient = HttpUtils.createHttpClient();
							httpPost.setEntity(reqEntity);
							HttpResponse response = httpClient.execute(httpPost);
							// The status and the first reply line are read but not acted on.
							// Failures only print a stack trace, and the photo stays out of the
							// list either way.
							response.getStatusLine().getStatusCode();
							BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity()
									.getContent(), "UTF-8"));
							reader.readLine();
							reader.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}
		});

		return convertView;
	}
}
