/*
 * Lets a signed-in user bind a phone number or email address to their account in two server round
 * trips. The bindType extra read in onCreate ("1" for phone, anything else for email) picks which
 * inputs are shown and which endpoints the click listener posts to. Tapping the code button checks
 * the input, starts a 60-second countdown and requests a verification code on the shared task
 * executor, and a success reply leaves a marker in shared preferences. Tapping next requires that
 * marker and posts the typed code with the value to bind. It then shows either a success alert
 * that closes the screen or the server's message. Fields such as phone, email, verCode and
 * progressDialog are shared between the UI thread and the worker runnables, and all dialog and
 * toast work is sent back to the UI thread through runOnUiThread.
 */
package com.calvevo.etcast.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.SubActivity;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class BindMobilePhoneOrEmail extends SubActivity {

	private Button nextButton;
	private TextView countdownButton;
	private EditText verCodeEdit;
	private EditText mobileNumberEdit;
	private EditText emailEdit;
	private TextView describeTextView;
	private LinearLayout mobileInputLayout;
	private RelativeLayout emailInputLayout;
	private Spinner areaCodeSpinner;
	TextView areaCodeTextView ;
	/**
	 * Dialing prefix put in front of the phone number, but only in the code request; onCreate
	 * starts it at "+86" and the spinner listener replaces it with the selected entry's value.
	 */
	String areaCode  ;
	
	/**
	 * "1" selects the phone flow; every other value, including "2" from the chooser screen,
	 * selects the email flow.
	 */
	String bindType;
	String bindTip;
	Context context ;
	
	/**
	 * Seconds left before the code button can be tapped again. Each request sets it to 60, the
	 * handler decrements it on the UI thread, and countdownTask's loop reads it from a worker
	 * thread.
	 */
	private int countdown ;
	String phone;
	String email;
	/**
	 * Value sent to the bind endpoint, copied from phone or email when next is tapped so the
	 * worker reads a fixed value.
	 */
	String boundValue;
	String verCode ;
	String phoneCodeResponse;
	String emailCodeResponse;
	String successMessage;
	ProgressDialog progressDialog;
	/**
	 * A single listener serves both buttons and switches on the view id; network work runs on
	 * EtcastApplication.taskExecutor and never on the UI thread.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.VerCode_Button:
				if (bindType.equals("1")) {
					phone = mobileNumberEdit.getText().toString();
					// Only a blank number is rejected here; the number's format is left for the
					// server to judge.
					if (phone.trim().length() == 0) {
						Toast.makeText(context, R.string.Please_enter_the_phone_number, Toast.LENGTH_SHORT).show();
						break;
					}
					progressDialog = UserInfoUtil.showProgressDialog(context,R.string.get_verification_code );
					// The counter is reset before the countdown task starts, so the task's loop
					// condition sees 60 at once.
					countdown = 60;
					EtcastApplication.taskExecutor.execute(countdownTask);
					EtcastApplication.taskExecutor.execute(new Runnable() {
						public void run() {
							try {
								String uidValue = UserInfoUtil.getUserId();
								// For example, area code "+86" and a typed "13800000000" are sent
								// as "+8613800000000".
								String phoneValue = areaCode +  phone ;
								String url = ServerConfig.baseUrl+"AppUserAction!getValidateCode.action";
								HttpPost httpPost = new HttpPost(url);
								MultipartEntity reqEntity = new MultipartEntity();
								StringBody uid = new StringBody(uidValue, Charset
										.forName("UTF-8"));

								StringBody bPhone = new StringBody(
										phoneValue);

								reqEntity.addPart("uid", uid);
								reqEntity.addPart("phone", bPhone);

								HttpClient httpclient = HttpUtils.createHttpClient();

								httpPost.setEntity(reqEntity);
								HttpResponse response = httpclient
										.execute(httpPost);
								response.getStatusLine().getStatusCode();

								BufferedReader reader = new BufferedReader(
										new InputStreamReader(response
												.getEntity().getContent(),
												"UTF-8"));
								// Only the first line of the response body is read, so the JSON
								// reply is expected on one line.
								phoneCodeResponse = reader.readLine();
								if (phoneCodeResponse != null&&phoneCodeResponse.length()>0) {
									JSONObject jsonObject = new JSONObject(phoneCodeResponse);
									// The server keeps the code and checks it on binding; only
									// that a code was sent is noted here.
									if (jsonObject.getBoolean("success")) {
										// The requested phone value is stored under "verCode" as a
										// non-empty marker that a code was sent; the next button
										// checks only that the marker is non-empty.
										EtcastApplication.editor.putString("verCode", phoneValue);
										EtcastApplication.editor.commit();
									}
								}else{
									
									// An empty or missing reply line counts as a failed request,
									// and the dialog is closed with a toast; return skips the
									// plain cancel below.
									runOnUiThread(new Runnable() {
										
											@Override
											public void run() {
												progressDialog.cancel();
												Toast.makeText(context, R.string.Get_the_code_fails, Toast.LENGTH_SHORT).show();
												
											}
										});
									return;
								}
								
							} catch (Exception ex) {
								// A network or JSON error is only logged, and control falls
								// through to the cancel below, so the user sees the dialog close
								// without a toast.
								ex.printStackTrace();
							}
							
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									progressDialog.cancel();

								}
							});
						}
					});

				} else {
					email = emailEdit.getText().toString();
					String emailFormat = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
					Pattern pattern = Pattern.compile(emailFormat);
					boolean invalidEmail = true;
					// An empty field counts as invalid without running the matcher.
					if (email == null || "".equals(email)) {
						invalidEmail = true;
					} else {
						Matcher matcher = pattern.matcher(email);
						invalidEmail = !matcher.matches();
					}
					if (invalidEmail) {
						Toast.makeText(context, R.string.Please_input_the_correct_email_address, Toast.LENGTH_SHORT).show();
						break;
					}
					progressDialog = UserInfoUtil.showProgressDialog(context,R.string.get_verification_code );
					countdown = 60;
					EtcastApplication.taskExecutor.execute(countdownTask);
					EtcastApplication.taskExecutor.execute(new Runnable() {

						public void run() {
							try {
								String uidValue = UserInfoUtil.getUserId();
								String emailValue = email;
								String url = ServerConfig.baseUrl
										+ "AppUserAction!sendEmailValidateCode.action";
								HttpPost httpPost = new HttpPost(url);
								MultipartEntity reqEntity = new MultipartEntity();
								StringBody uid = new StringBody(uidValue, Charset
										.forName("UTF-8"));

								StringBody bEmail = new StringBody(emailValue);

								reqEntity.addPart("uid", uid);
								reqEntity.addPart("email", bEmail);

								HttpClient httpclient = HttpUtils.createHttpClient();

								httpPost.setEntity(reqEntity);
								HttpResponse response = httpclient
										.execute(httpPost);
								response.getStatusLine().getStatusCode();

								BufferedReader reader = new BufferedReader(
										new InputStreamReader(response
												.getEntity().getContent(),
												"UTF-8"));
								emailCodeResponse = reader.readLine();
								if (emailCodeResponse != null&&emailCodeResponse.length()>0) {
									JSONObject jsonObject = new JSONObject(emailCodeResponse);
									// The server keeps the code and checks it on binding; only
									// that a code was sent is noted here.
									if (jsonObject.getBoolean("success")) {
										EtcastApplication.editor.putString("verCode", emailValue);
										EtcastApplication.editor.commit();
									}
								}else{
									
									runOnUiThread(new Runnable() {
										
											@Override
											public void run() {
												progressDialog.cancel();
												Toast.makeText(context, R.string.Get_the_code_fails, Toast.LENGTH_SHORT).show();
												
											}
										});
									return;
								}
								
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									progressDialog.cancel();

								}
							});
						}
					});

				}

				break;

			case R.id.NextOpeRate:
				verCode = verCodeEdit.getText().toString();
				// Only the exact empty string is rejected; a code made only of spaces is still
				// sent.
				if (verCode.equals("")) {
					Toast.makeText(context, R.string.please_enter_verification_code, Toast.LENGTH_SHORT).show();
				} else {
					// The typed code goes to the server, which checks it.
					if(EtcastApplication.prefs.getString("verCode", "").length()>0)
					{
					// The "verCode" marker must have been written by an earlier successful code
					// request, or the else branch asks the user to get a code first.
					progressDialog = UserInfoUtil.showProgressDialog(context,R.string.Bindings );
					if (bindType.equals("1")) {
						// The bind request sends the phone as typed, without areaCode, while the
						// code request sent areaCode + phone.
						boundValue = phone;
						// The success text is built on the UI thread here, because the worker only
						// reads the finished string later.
						successMessage = context.getResources().getString(R.string.Bound_phone_success)+boundValue+context.getResources().getString(R.string.Please_keep_in_mind);
					} else {
						boundValue = email;
						successMessage = context.getResources().getString(R.string.Bindings_Mailbox_success)+boundValue+context.getResources().getString(R.string.Please_keep_in_mind);
					}
					EtcastApplication.taskExecutor.execute(new Runnable() {

						public void run() {
							try {
								HttpResponse response;
								// Both branches differ only in endpoint and field name ("phone" or
								// "email"); each posts uid, the bound value and the typed code as
								// multipart parts.
								if (bindType.equals("1")) {
									String uidValue = UserInfoUtil.getUserId();
									String phoneNo = boundValue;
									String code = verCode;
									String url = ServerConfig.baseUrl
											+ "AppUserAction!boundPhone.action";
									HttpPost httpPost = new HttpPost(url);
									MultipartEntity reqEntity = new MultipartEntity();
									StringBody uid = new StringBody(uidValue,
											Charset.forName("UTF-8"));

									StringBody bPhone = new StringBody(phoneNo);
									StringBody bCode = new StringBody(code);

									reqEntity.addPart("uid", uid);
									reqEntity.addPart("phone", bPhone);
									reqEntity.addPart("code", bCode);

									HttpClient httpclient = HttpUtils.createHttpClient();

									httpPost.setEntity(reqEntity);
									response = httpclient.execute(httpPost);
									response.getStatusLine().getStatusCode();

								} else {
									String uidValue = UserInfoUtil.getUserId();
									String email = boundValue;
									String code = verCode;
									String url = ServerConfig.baseUrl
											+ "AppUserAction!boundEmail.action";
									HttpPost httpPost = new HttpPost(url);
									MultipartEntity reqEntity = new MultipartEntity();
									StringBody uid = new StringBody(uidValue,
											Charset.forName("UTF-8"));

									StringBody bEmail = new StringBody(email);
									StringBody bCode = new StringBody(code);

									reqEntity.addPart("uid", uid);
									reqEntity.addPart("email", bEmail);
									reqEntity.addPart("code", bCode);

									HttpClient httpclient = HttpUtils.createHttpClient();

									httpPost.setEntity(reqEntity);
									response = httpclient.execute(httpPost);
									response.getStatusLine().getStatusCode();

								}
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(response
												.getEntity().getContent(),
												"UTF-8"));
								String etCastResponse = reader.readLine();
								// Success means the text "true" occurs after the first character
								// of the reply line. For example, {"success":true} has it at index
								// 11, so the success alert is shown.
								if (etCastResponse.indexOf("true") > 0) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											progressDialog.cancel();
											showAlert(successMessage);
										}
									});
								} else {
									// A final copy of the line is made so the UI runnable can
									// parse it; the reply's "msg" field becomes the toast text.
									final String body = etCastResponse;
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											progressDialog.cancel();
											try {
												JSONObject jsonObject = new JSONObject(
														body);
												String msg = jsonObject
														.getString("msg");
												Toast.makeText(context,
														msg, Toast.LENGTH_SHORT).show();
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									});
								}
							} catch (Exception ex) {
								// This catches network failures and a null reply line, because
								// indexOf on null throws; the user then gets the generic
								// binding-failure toast.
								ex.printStackTrace();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										progressDialog.cancel();
										Toast.makeText(context,R.string.Bindings_abnormal, Toast.LENGTH_SHORT).show();

									}
								});
							}

						}
					});
				} else {
					Toast.makeText(context,R.string.Please_first_to_get_a_verification_code, Toast.LENGTH_SHORT).show();
				}
			}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be turned off before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_mobile_or_email);
		context = this;
		Intent intent = getIntent();
		bindType = intent.getStringExtra("bindType");
		mobileInputLayout = (LinearLayout)findViewById(R.id.mobileInputLay);
		emailInputLayout = (RelativeLayout)findViewById(R.id.emailInputLay);
		// A null bindType extra makes this call throw, so callers must always supply it.
		if(bindType.equals("1"))
		{
			bindTip = context.getResources().getString(R.string.You_are_bound_phone_number);
			mobileInputLayout.setVisibility(View.VISIBLE);
			emailInputLayout.setVisibility(View.GONE);
		}else
		{
			bindTip = context.getResources().getString(R.string.Is_bound_Mailbox);
			mobileInputLayout.setVisibility(View.GONE);
			emailInputLayout.setVisibility(View.VISIBLE);
		}
		describeTextView = (TextView)findViewById(R.id.DescribeTextView);
		describeTextView.setText(bindTip);
		mobileNumberEdit = (EditText) findViewById(R.id.MobileNumber);
		verCodeEdit = (EditText) findViewById(R.id.VerCode_Edit);
		emailEdit = (EditText) findViewById(R.id.email_editText);
		emailEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		nextButton = (Button) findViewById(R.id.NextOpeRate);
		nextButton.setOnClickListener(clickListener);
		countdownButton = (TextView) findViewById(R.id.VerCode_Button);
		countdownButton.setOnClickListener(clickListener);
		
		areaCodeSpinner = (Spinner) findViewById(R.id.AreaCode);
		areaCodeTextView =(TextView) findViewById(R.id.areaCodeTextView);
		// This default stays in use until the spinner reports a selection; that usually happens as
		// soon as the adapter is set and selects position 0.
		areaCode =  "+86" ;
		try {
			InputStream is ;
			if((this.getString(R.string.Language)).equals("cn"))
				is= this.getAssets().open("area_code_cn.txt");
			else
				is= this.getAssets().open("area_code_en.txt");
            
			//构建一个长度
            int length=is.available();
            //创建一个字节数组
            byte[] buffer=new byte[length];
            //将数据读取到数组中
            is.read(buffer);
            //关闭数据流
            is.close();
            // The asset is a JSON array, and each element is itself a two-item array of display
            // name and dialing value.
            String json = new String(buffer, "UTF-8");
            Log.e("RegisterActivity----", "--"+json );
            JSONArray areaCodeArray = new JSONArray(json );
            for (int i = 0; i < areaCodeArray.length(); i++) {
            	HashMap<String, String> map = new HashMap<String, String>();
            	// getString followed by re-parsing turns each inner array into a JSONArray; item 0
            	// is shown in the spinner and item 1 becomes areaCode.
            	JSONArray subArray = new JSONArray(areaCodeArray.getString(i));
            	String name = subArray.getString(0);
            	String value = subArray.getString(1);
            	map.put("name", name);
            	map.put("value", value);
        		areaCodes.add(map);
			}
            Log.e("RegisterActivity", "所有的大小"+areaCodes.size() );
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		
		// The adapter maps each row's "name" key to the spinner_name view; the "value" key is read
		// only in the selection listener.
		SimpleAdapter adapter = new SimpleAdapter(context,
				areaCodes, R.layout.spinner_item,
				new String[] { "name" }, new int[] { R.id.spinner_name});
		areaCodeSpinner.setAdapter(adapter);
		areaCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes areaCodes directly, since the adapter was built from the
				// same list in the same order.
				areaCode = areaCodes.get(position).get("value");
				areaCodeTextView.setText(areaCode);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}
	/**
	 * Declared below onCreate, but field initializers run at construction, so the list exists
	 * before onCreate fills it.
	 */
	ArrayList<HashMap<String, String>> areaCodes = new ArrayList<HashMap<String,String>>();
	

	/**
	 * Runs on the main thread, so the button text and clickability change on the UI thread even
	 * though the ticks come from countdownTask.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Example: the counter starts at 60, so the first tick shows 59 and the 59th tick
				// brings it to 0 and restores the button.
				countdown--;

				if (countdown > 0) {
					countdownButton
							.setText(countdown
									+ context.getResources()
											.getString(R.string.after_late_Reacquire_verification_code));
				} else {
					countdownButton.setText(R.string.get_verification_code );
					// The button is made clickable again here, which undoes the
					// setClickable(false) in countdownTask.
					countdownButton.setClickable(true);
				}
				break;
			case 2:
				progressDialog = UserInfoUtil.showProgressDialog(context,R.string.Logging_in );
				break;
			}
			super.handleMessage(msg);
		}
	};

	// Posts one countdown tick per second to the handler until the countdown runs out
	Runnable countdownTask = new Runnable() {
		public void run() {
			// Disables the code button so no second request can start while the countdown runs.
			countdownButton.setClickable(false);
			// The loop only reads countdown; it ends once the handler has taken the counter to -1,
			// one tick after the button was restored.
			while (countdown >= 0) {
				Message msg = null;
				try {
					 msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					// The one-second sleep between messages sets the pace of the visible
					// countdown.
					Thread.sleep(1000);
				} catch (Exception e) {

				}
			}
		}
	};

	/**
	 * Takes a View so it can serve as a click handler for a view in the layout; it only closes
	 * this screen.
	 */
	public void back_Find_Password(View v) {
		System.gc();
		finish();
	}

	/**
	 * Shown only after a successful bind; its single button is the way the user leaves the screen.
	 */
	protected final void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(message);
		builder.setTitle(R.string.Tips);
		builder.setNegativeButton(R.string.OK,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						// Confirming the alert finishes the activity, so a successful bind returns
						// the user to the screen that opened this one.
						finish();
						dialog.dismiss();
					}
				});
		builder.create().show();

	}
}
