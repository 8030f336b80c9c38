/*
 * An Activity base class that gathers share content through its setters and then shows a share
 * dialog at the bottom of the screen. Each grid item sends that content to WeChat, QQ, Weibo,
 * mail, SMS or the clipboard. Subclasses set the title, description, link, image URL, bitmap and
 * lid before they call showShareDialog, which builds the dialog once and reuses it afterwards. If
 * the user has edited the title or description, a click first starts a background post of the new
 * text for the lid, without waiting for it, and then dispatches on the grid position. Weibo
 * replies arrive as intents and are handled in onCreate after the activity is recreated, and in
 * onNewIntent.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.SubActivity;
import com.calvevo.etcast.adapter.ShareGridAdapter;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.utils.QqConfig;
import com.calvevo.etcast.utils.QqShare;
import com.calvevo.etcast.utils.ToastUtil;
import com.calvevo.etcast.utils.WeChatShare;
import com.calvevo.etcast.utils.WeiboShare;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 *  分享功能 。
 */
public class ShareActivity extends SubActivity {
	
	/**
	 * Identifies the item whose title and remark the server update changes. It starts as an empty
	 * string, not null.
	 */
	String lid = "";
	String link;
	Bitmap bitmap;
	String title;
	String description;
	/**
	 * When false, both input boxes are disabled, so the share uses the title and description
	 * exactly as they were set.
	 */
	private boolean editable;
	String url;  //视频预览图   视频URL

	EditText titleInput;
	EditText descriptionInput;
	
	private String extraText = "";
	/**
	 * Guards one-time construction of the dialog. Later calls only show the existing dialog, so
	 * the input boxes keep the text they were given at the first build.
	 */
	private boolean dialogCreated = false;
	Dialog dialog;
	/**
	 * The host activity. The dialog attaches to it, and the QQ callbacks show their toasts on it.
	 */
	Activity context;
	
	OnShareListener shareListener;
	WeiboShare weiboHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtained before the saved-state check because onNewIntent also relies on this helper.
		weiboHelper = WeiboShare.getInstance(this);
		// The launch intent is treated as a Weibo reply only when the activity is being recreated.
		if(savedInstanceState != null){
			//微博回调数据
			weiboHelper.getShareApi().handleWeiboResponse(getIntent(), weiboHelper);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		weiboHelper.getShareApi().handleWeiboResponse(intent, weiboHelper);
	}

	public interface OnShareListener {
	}
	
	public final void setUrl(String url){
		this.url = url;
	}
	
	/**
	 * 将Bitmap 转换byte[];
	 */
	private static byte[] compressBitmap(Bitmap bitmap) {
		  // Encodes the bitmap as a JPEG at quality 20 and returns every byte that was written.
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  //质量范围0-100
		  bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
		  byte[] bitmapByte = baos.toByteArray();
		  try {
			  baos.close();
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
		  return bitmapByte;
	}
	
	/**
	 * 获取分享缩略图数据;
	 */
	private byte[] getThumbBytes(){
		byte[] thumbData = null;
		// Order of choice: a non-empty preset thumbData comes first, then a freshly compressed
		// bitmap, and null when neither is available.
		if (this.thumbData != null && this.thumbData.length > 0) {
			thumbData = this.thumbData;
		}else if (bitmap != null) {
			thumbData = compressBitmap(bitmap);
		}
		return thumbData;
	}
	
	private byte[] thumbData;
	
	public final void setBitmap(Bitmap picture) {
		bitmap = picture;
	}
	
	public final void setLid(String lid) {
		this.lid = lid;
	}

	public final void setEditable(boolean editable) {
		this.editable = editable;
	}

	public final void setLink(String link) {
		this.link = link;
	}
	
	public final void setShareTitle(String title) {
		this.title = title;
	}

	public final void setDescription(String notice) {
		this.description = notice;
	}

	protected final void showShareDialog() {
		
		if (!dialogCreated) {
			dialogCreated = true;
			// getParent is non-null when this activity is embedded in another one; the dialog then
			// attaches to that outer activity.
			context = getParent();
			if (null==context) {
				context = this;
			}
			dialog = new Dialog(context, R.style.share_ui_dialog);
			
			View dialogView = LayoutInflater.from(this).inflate(R.layout.share_ui_dialog, null);
			titleInput = (EditText) dialogView.findViewById(R.id.ContentTitle);
			descriptionInput = (EditText) dialogView.findViewById(R.id.ContentDescribe);
			
			titleInput.setText(this.title);
			descriptionInput.setText(this.description);
			
			if(!editable){
				titleInput.setEnabled(false);
				descriptionInput.setEnabled(false);
			}
			
			GridView shareGridView = (GridView) dialogView.findViewById(R.id.share_ui_grid);
			// Grid positions are read as fixed slots 0 to 7 in the switch below, so reordering the
			// grid means changing those cases.
			shareGridView.setAdapter(new ShareGridAdapter(this));
			shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public final void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
					//标题或描述被修改后，同步到服务器
					if (!title.equals(titleInput.getText().toString())
							|| !description.equals(descriptionInput.getText().toString())) {
						title = titleInput.getText().toString();
						description = descriptionInput.getText().toString();
						// The copies are taken before the prefix is added below, so the server
						// receives the unprefixed text, and the runnable never reads fields that
						// later clicks may change.
						final String newTitle = title, newRemark = description;
						// The request runs on the shared executor, off the UI thread. Failures are
						// only printed, and the share goes ahead without waiting for the request.
						EtcastApplication.taskExecutor.execute(new Runnable() {
							@Override
							public final void run() {
								try {
									String url = ServerConfig.baseUrl+"AppLiveAction!setTitleOrRemark.action";
									Log.e("ShareActivity", url+"lid="+lid+"---title="+newTitle+"--remark="+newRemark);
									HttpPost post = new HttpPost(url);
									MultipartEntity reqEntity = new MultipartEntity();
									reqEntity.addPart("lid", new StringBody(lid));
									// Title and remark are sent as UTF-8 so that non-ASCII text
									// arrives intact.
									reqEntity.addPart("title", new StringBody(newTitle, Charset.forName("UTF-8")));
									reqEntity.addPart("remark", new StringBody(newRemark, Charset.forName("UTF-8")));
									HttpClient client = HttpUtils.createHttpClient();
									post.setEntity(reqEntity);
									HttpResponse response = client.execute(post);
									// Only the first line of the reply is read, and it is
									// discarded.
									BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
									reader.readLine();
									reader.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
					// Every target below receives the prefixed title; for example, prefix "A" and
					// title "Live" give "A|Live". The box still holds the unprefixed text, so on a
					// later click the title no longer matches the box: it is reloaded from the box
					// and posted again before being prefixed.
					title = UserInfoUtil.getTitlePrefix()+"|"+title;
					switch (position) {
					case 0:{ //微信朋友
						// If WeChat is not installed, a toast is shown and nothing is sent.
						if (!WeChatShare.getInstance(ShareActivity.this).isWxInstalled()) {
							Toast.makeText(ShareActivity.this, getString(R.string.wxapp_uninstall), Toast.LENGTH_SHORT).show();
						}else {
							WeChatShare.getInstance(ShareActivity.this).shareWebpage(title, description, getThumbBytes(), link, false);
						}	
						break;
					}
					case 1:{//微信朋友圈
						if (!WeChatShare.getInstance(ShareActivity.this).isWxInstalled()) {
							Toast.makeText(ShareActivity.this, getString(R.string.wxapp_uninstall), Toast.LENGTH_SHORT).show();
						}else {
							// Cases 0 and 1 differ only in the final boolean passed to
							// shareWebpage.
							WeChatShare.getInstance(ShareActivity.this).shareWebpage(title, description, getThumbBytes(), link, true);
						}
						break;
					}
					case 2:{
						QqShare tencentHelper = QqShare.getInstance(context, QqConfig.qqAppId);//qq;
						QqShare.WebpageParams params = tencentHelper.new WebpageParams();
						params.setTitle(title);
						// The url field serves as the preview image for the QQ webpage share.
						params.setImageUrl(url);
						params.setTargetUrl(link);
						
						
						
						try {
							// The callbacks only show toasts. Exceptions thrown while starting the
							// share are caught and printed.
							tencentHelper.shareWebpage(params, new QqShare.ShareCallback (){
								@Override
								public void onCancel() {
									ToastUtil.showToast(R.string.Cancel_To_share, context);
								}
								@Override
								public void onError(UiError arg0) {
									ToastUtil.showToast(R.string.To_share_Error, context);
								}
								@Override
								public void onComplete(Object response) {
									ToastUtil.showToast(R.string.To_share_Success, context);
								}
							} );
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					case 3:{ //新浪微博
						//分享多媒体数据   视频  url;
						weiboHelper.shareMultiMessage(new WeiboShare.WeiboMultiMessageBuilder(){
							@Override
							public void populateMessage(WeiboMultiMessage message) {
								TextObject textObject = new TextObject();
								textObject.text = description;
								message.textObject = textObject;
								
								VideoObject videoObject = new VideoObject();
								videoObject.title = title;
								videoObject.actionUrl = link;
								// Compresses the bitmap directly instead of calling getThumbBytes,
								// so a preset thumbData is not used for Weibo.
								videoObject.thumbData = compressBitmap(bitmap);
								videoObject.dataUrl = url;
								videoObject.defaultText = "Vedio 默认文案";
								
								message.mediaObject = videoObject;
							}});
						break;
					}
					case 4:{ //邮箱
						try {
							Intent mailIntent=new Intent(); 
							mailIntent.setAction(Intent.ACTION_SENDTO);
							// The bare mailto: URI limits the chooser to mail apps and leaves the
							// recipient to the user; the body carries only the link.
							mailIntent.setData(Uri.parse("mailto:"));
							mailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
							mailIntent.putExtra(Intent.EXTRA_TEXT, link);
							ShareActivity.this.startActivity(mailIntent); 
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					case 5:{ // QQ好友
						
						QqShare tencentHelper = QqShare.getInstance(context, QqConfig.qqAppId);//qq;
						
						QqShare.ImageTextParams params = tencentHelper.new ImageTextParams();
						params.setTitle(title);
						
						ArrayList<String> list=new ArrayList<String>();
						// A one-entry list holding the url field.
						list.add(url);
						
						params.setImageUrls(list);
						params.setTargetUrl(link);
						
						
						try {
							tencentHelper.shareImageText(params, new IUiListener (){
								@Override
								public void onCancel() {
									ToastUtil.showToast(R.string.Cancel_To_share, context);
								}
								@Override
								public void onError(UiError arg0) {
									ToastUtil.showToast(R.string.To_share_Error, context);
								}
								@Override
								public void onComplete(Object response) {
									ToastUtil.showToast(R.string.To_share_Success, context);
								}
							} );
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						break;
					}
					case 6:{ //短信
						Intent intent = new Intent();      
						intent.setAction(Intent.ACTION_VIEW);      
						// This type addresses the messaging app. Only the description is sent, and
						// a failure to start it shows a toast instead.
						intent.setType("vnd.android-dir/mms-sms");      
						intent.putExtra("sms_body", description);      
						try {   
						   startActivity(intent);     
						} catch (Exception e) {     
							ToastUtil.showToast("当前设备不支持短信分享功能", ShareActivity.this);
						}     
				        break;  
					}
					case 7:{ //复制链接
				        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
				        // Copies only the link.
				        clip.setText(link); // 复制  
				        Toast.makeText(ShareActivity.this, getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
						break;
					}
					default: break;
					}
					// Runs after every position, unknown ones included, so the dialog always
					// closes after a tap.
					dialog.dismiss();
				}
			});

			dialog.setContentView(dialogView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
				}
			});
			final Window win = dialog.getWindow();
			win.setWindowAnimations(R.style.share_animstyle);
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.x = 0;
			// The y offset is set to the full display height and the width fills the screen;
			// onWindowAttributesChanged applies these values.
			lp.y = getWindowManager().getDefaultDisplay().getHeight();
			lp.width =  WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			dialog.onWindowAttributesChanged(lp);
			
			// A tap outside cancels the dialog. The cancel listener does nothing, so the built
			// dialog stays ready for reuse.
			dialog.setCanceledOnTouchOutside(true);
		}
		// Runs on every call, whether the dialog was just built or is being reused.
		dialog.show();
	}
}
