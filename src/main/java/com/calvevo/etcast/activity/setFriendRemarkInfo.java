/*
 * Edits the remark name shown for a friend. The PeopleInfo from the "peopleInfo" extra pre-fills
 * the input. Pressing submit posts the friend's id and the new name on the shared executor, and
 * the screen closes when the reply looks successful.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.PeopleInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class setFriendRemarkInfo extends Activity {
	
	private PeopleInfo peopleInfo;
	String remarkName;
	
	private EditText remarkInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.setfriend_remark_info);
		
		peopleInfo = (PeopleInfo) getIntent().getSerializableExtra("peopleInfo"); 
		
		remarkInput = (EditText)findViewById(R.id.remark_name);
		// An empty stored remark falls back to the nickname.
		if (peopleInfo.getRemarkName().equals("")) {
			remarkInput.setText(peopleInfo.getNickName());
		} else {
			remarkInput.setText(peopleInfo.getRemarkName());
		}
		
	}
	
	/*** 设置好友备注名 */
	public void set_FriendRemarkName(View v) {
		
		remarkName = remarkInput.getText().toString();
		
		// An empty input sends nothing and gives no feedback.
		if (!remarkName.equals("")) {
			EtcastApplication.taskExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						String friendId = peopleInfo.getId()+"";
						String url = ServerConfig.baseUrl + "";
						HttpPost post = new HttpPost(url);
						MultipartEntity mpEntity = new MultipartEntity();
						// The friend's id, not the current user's, goes in the "uid" part; the
						// name is sent UTF-8 encoded.
						mpEntity.addPart("uid", new StringBody(friendId));
						mpEntity.addPart("remark_name", new StringBody(remarkName,Charset.forName("UTF-8")));
						HttpClient client = HttpUtils.createHttpClient();
						post.setEntity(mpEntity);
						HttpResponse response = client.execute(post);
						BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
						String reply = reader.readLine();
						reader.close();
						// Success needs "true" after the first character: {"success":"true"} has
						// it at index 12 and passes, while a bare reply of "true" gives 0 and is
						// treated as failure.
						if (reply.indexOf("true")>0) {
							SelectCompany.showToastResId(R.string.Modify_remarks_success);
							System.gc();
							setFriendRemarkInfo.this.finish();
						} else {
							SelectCompany.showToastResId(R.string.Modification_fails_resubmit);
						}
						
					} catch (Exception e) {
						// Network or parse errors are only printed; the screen stays open and no
						// toast is shown.
						e.printStackTrace();
					}
				}
			});
		}
	}
}
