/*
 * Runs a registration screen: three text fields are checked locally when they lose focus, and the
 * email and nickname are also checked against a remote user-check endpoint, whose replies fill
 * per-field error labels. Tapping the register button calls checkInput, which treats any non-empty
 * error label as a blocking error. Only if every check passes does register send a signup request
 * carrying a hashed password and a key from getKey. On success the activity returns the email and
 * password to its caller and finishes.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.EmailUtils;
import com.privetix.android.tools.JumpControl;
import com.privetix.android.tools.MD5;
import com.privetix.android.tools.SoftKeyBoardUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the register button, the terms link and the action-bar
 * back button, all dispatched by view id in onClick.
 */
public class RegisterActivity extends BaseSherlockActivity implements View.OnClickListener {

	private static final String TAG = "RegisterActivity";

	private EditText etEmail;//邮箱
	private EditText etPassWord;//密码
	private EditText etNickName;//昵称

	/**
	 * The text in these labels doubles as validation state: checkInput blocks registration while
	 * any of them is non-empty, and gaining focus on the matching field clears it.
	 */
	private TextView tvEmailError;//email不正确提示
	private TextView tvPassWordError;//密码不正确提示
	private TextView tvNickNameError;//昵称不正确提示

	private Button btnRegister;//注册按钮
	private CheckBox cbAggree;//同意用户协议
	private ImageButton ibtnBack;//返回按钮

	private TextView tvServiceProtocol;//服务条款
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment=false;
		mPageName=TAG;
		// The inflated layout is attached to the container from the base layout before initView
		// runs, so the findViewById calls there can reach the form's views.
		View view=View.inflate(this, R.layout.activity_register, null);
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.root_activity_view_container);
		rl.addView(view);

		// initView must run before setUpListener, because the listeners are attached to the fields
		// that initView assigns.
		initView();
		setUpListener();
		initActionBar();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initActionBar() {
		View customView=LayoutInflater.from(this).inflate(R.layout.actionbar_customview_register, null);
		// The back button is found in the custom action-bar view, not in the form layout, so it is
		// assigned here rather than in initView.
		ibtnBack=(ImageButton)customView.findViewById(R.id.ibtn_back);
		TextView tvTitle=(TextView)customView.findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.register_activity_actionbar_title));
		ibtnBack.setOnClickListener(this);
		ActionBar actionBar=getSupportActionBar();
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the custom view has
		// to provide both the title and the back button.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);
	}

	private void initView() {
		etEmail=(EditText)findViewById(R.id.et_email);
		etPassWord=(EditText)findViewById(R.id.et_password);
		etNickName=(EditText)findViewById(R.id.et_nickname);
		tvEmailError=(TextView)findViewById(R.id.tv_email_error);
		tvPassWordError=(TextView)findViewById(R.id.tv_password_error);
		tvNickNameError=(TextView)findViewById(R.id.tv_nickname_error);
		btnRegister=(Button)findViewById(R.id.btn_register);
		cbAggree=(CheckBox)findViewById(R.id.cb_aggree);
		tvServiceProtocol=(TextView)findViewById(R.id.tv_privetix_service_protocol);
	}

	private void setUpListener() {
		btnRegister.setOnClickListener(this);
		tvServiceProtocol.setOnClickListener(this);
		etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					String email=etEmail.getText().toString().trim();
					// An empty field is not flagged on blur; checkInput reports it when the user
					// tries to register.
					if(!TextUtils.isEmpty(email)){
						if(!EmailUtils.isEmail(email)){
							etEmail.setBackgroundResource(R.drawable.register_error_edittext_shape);
							tvEmailError.setText(getString(R.string.register_activity_wrong_email_format));
							tvEmailError.setVisibility(View.VISIBLE);
						}
						else{
							// The format is checked locally first, so the remote "already
							// registered" lookup only runs for well-formed addresses.
							checkEmailRegister(email);
						}
					}
				}
				else{
					etEmail.setBackgroundResource(R.drawable.register_normal_edittext_shape);
					tvEmailError.setText("");
					tvEmailError.setVisibility(View.GONE);
				}
			}
		});

		etPassWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					String passWord=etPassWord.getText().toString().trim();
					if(!TextUtils.isEmpty(passWord)){
						// The allowed length is 6 to 32 characters inclusive, after trimming:
						// "abc12" (5) is flagged, "abc123" (6) passes.
						if(passWord.length()<6||passWord.length()>32){
							etPassWord.setBackgroundResource(R.drawable.register_error_edittext_shape);
							tvPassWordError.setText(getString(R.string.register_activity_wrong_password_length));
							tvPassWordError.setVisibility(View.VISIBLE);
						}
					}
				}
				else{
					etPassWord.setBackgroundResource(R.drawable.register_normal_edittext_shape);
					tvPassWordError.setText("");
					tvPassWordError.setVisibility(View.GONE);
				}
			}
		});

		etNickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					String nickName=etNickName.getText().toString().trim();
					if(!TextUtils.isEmpty(nickName)){
						// Nine or more characters are flagged here. checkInput does not check the
						// nickname length again; it relies on this label's text.
						if(nickName.length()>8){
							etNickName.setBackgroundResource(R.drawable.register_error_edittext_shape);
							tvNickNameError.setText(getString(R.string.register_activity_wrong_nickname_length));
							tvNickNameError.setVisibility(View.VISIBLE);
						}
						else{
							checkNickName(nickName);
						}
					}
				}
				else{
					etNickName.setBackgroundResource(R.drawable.register_normal_edittext_shape);
					tvNickNameError.setText("");
					tvNickNameError.setVisibility(View.GONE);
				}
			}
		});

	}

	protected void checkNickName(final String nickName) {
		// JSONObject.quote escapes the nickname into a JSON string literal, so quotes or
		// backslashes in the input still produce valid JSON.
		String metadata="{\"nickname\":"+JSONObject.quote(nickName)+"}";
		// The single-argument URLEncoder.encode uses the platform default charset.
		String url="http://www.videoshare.example/bus/urs/usercheck.php?metadata="+URLEncoder.encode(metadata);
		Logger.i(TAG, url);
		AsyncNetClient.get(url, null, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				// Only onSuccess is overridden, so a failed request leaves the field with no error
				// shown.
				if(!TextUtils.isEmpty(content)){
					JSONObject obj;
					try {
						obj = new JSONObject(content);
						// A reply without a code defaults to 0, which matches neither value, so
						// the field is left as it is.
						int code=obj.optInt("code", 0);
						String msg=obj.optString("msg");
						// For these two codes the server's own msg text is shown instead of a
						// local string resource.
						if(code==6014||code==6011){
							etNickName.setBackgroundResource(R.drawable.register_error_edittext_shape);
							tvNickNameError.setText(msg);
							tvNickNameError.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	protected void checkEmailRegister(final String email) {
		String metadata="{\"email\":"+JSONObject.quote(email)+"}";
		String url="http://www.videoshare.example/bus/urs/usercheck.php?metadata="+URLEncoder.encode(metadata);
		Logger.i(TAG, url);
		AsyncNetClient.get(url, null, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				if(!TextUtils.isEmpty(content)){
					JSONObject obj;
					try {
						obj = new JSONObject(content);
						int code=obj.optInt("code",0);
						if(code==6002){//帐号已被注册
							etEmail.setBackgroundResource(R.drawable.register_error_edittext_shape);
							tvEmailError.setText(getString(R.string.register_activity_email_already_register));
							tvEmailError.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.btn_register://注册
			register();
			break;
		case R.id.tv_privetix_service_protocol://服务条款
			JumpControl.openLinkInBrowser(this, "http://www.videoshare.example/about/srv.html");
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the keyboard, validates the form and, if that passes, sends the signup request, whose
	 * reply decides whether the screen closes.
	 */
	private void register() {
		SoftKeyBoardUtils.hideSoftKeyBoard(this);
		boolean result=checkInput();
		if(result){
			final String email=etEmail.getText().toString().trim();
			final String passWord=etPassWord.getText().toString().trim();
			String nickName=etNickName.getText().toString().trim();
			JSONObject metadata=new JSONObject();
			try {
				// The "10" here is the same value getKey appends as passWordKey.
				metadata.put("type", "10");
				metadata.put("nickname",nickName );
				// The digest is taken over the trimmed password's bytes in the platform default
				// charset.
				metadata.put("password", MD5.getMD5(passWord.getBytes()));
				metadata.put("login",email);

				//key的生成规则：md5(邮箱+盐)+type，交换其中三对字符后再做一次md5
				metadata.put("key", getKey(email));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The whole metadata object is sent as one query parameter named "metadata".
			RequestParams params=new RequestParams("metadata", metadata.toString());
			Logger.i(TAG, AsyncNetClient.getUrlWithQueryString("https://www.videoshare.example/api/mobile.php?action=signup", params));
			AsyncNetClient.get("https://www.videoshare.example/api/mobile.php?action=signup", params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					if(!TextUtils.isEmpty(content)){
						JSONObject obj;
						try {
							obj = new JSONObject(content);
							// A reply without a code defaults to -1, so it cannot be mistaken for
							// the success code 0.
							int code=obj.optInt("code",-1);
							if(code==0){
								Toast.makeText(RegisterActivity.this,getString(R.string.register_activity_register_success), Toast.LENGTH_SHORT).show();
								//返回注册的邮箱和密码
								final Intent data=new Intent();
								data.putExtra("email", email);
								data.putExtra("passWord", passWord);
								// The caller receives the registered email and the plain password
								// under result code 103.
								setResult(103, data);
								finish();
							}
							else if(code==6002){
								Toast.makeText(RegisterActivity.this,getString(R.string.register_activity_account_already_used), Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(RegisterActivity.this,getString(R.string.register_activity_register_fail), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(RegisterActivity.this,getString(R.string.register_activity_register_fail), Toast.LENGTH_SHORT).show();
						}
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					// Only the superclass handler runs on failure, so no toast is shown.
					super.onFailure(error, content);
				}
			});
		}
	}

	/**
	 * Builds the request key: the digest of email plus salt, with "10" appended, three character
	 * pairs swapped, then digested again.
	 */
	private String getKey(final String email){
		String ret=null;
		String passWordKey="10";//类型
		StringBuilder passWordKeyBuilder=new StringBuilder(email);//注册时用的是邮箱
		passWordKeyBuilder.append("<KEY_SALT>");
		String md5Str=MD5.getMD5(passWordKeyBuilder.toString().getBytes());
		StringBuilder md5SecondBuilder=new StringBuilder(md5Str);
		md5SecondBuilder.append(passWordKey);
		// The swaps read index 30, so the array needs at least 31 characters. If getMD5 returns 32
		// characters, appending "10" gives 34 and every swapped index falls inside the digest
		// part.
		char[] charArray=md5SecondBuilder.toString().toCharArray();
		// Swaps positions 1 and 5, then 2 and 30, then 15 and 3. For example, if the string starts
		// "abcdef", swapping 1 and 5 gives "afcdeb".
		char temp=charArray[1];
		charArray[1]=charArray[5];
		charArray[5]=temp;

		temp=charArray[2];
		charArray[2]=charArray[30];
		charArray[30]=temp;

		temp=charArray[15];
		charArray[15]=charArray[3];
		charArray[3]=temp;
		ret=new String(charArray);
		// The final digest is taken over the swapped string, so the key depends on both the email
		// and the fixed swap pattern.
		ret=MD5.getMD5(ret.getBytes());
		return ret;
	}

	/**
	 * Checks are made in a fixed order and only the first failure is shown as a toast. Empty
	 * fields and password length come first, then the error labels from the focus checks, and the
	 * agreement checkbox last.
	 */
	private boolean checkInput() {
		boolean result=false;
		String email=etEmail.getText().toString().trim();
		String passWord=etPassWord.getText().toString().trim();
		String nickName=etNickName.getText().toString().trim();

		// These labels may still be empty when register is tapped if an asynchronous email or
		// nickname check has not replied yet.
		String emailErrorHint=tvEmailError.getText().toString();
		String passWordErrorHint=tvPassWordError.getText().toString();
		String nickNameErrorHint=tvNickNameError.getText().toString();

		if(TextUtils.isEmpty(email)){
			Toast.makeText(this,getString(R.string.register_activity_please_input_email), Toast.LENGTH_SHORT).show();
		}
		else if(TextUtils.isEmpty(passWord)){
			Toast.makeText(this,getString(R.string.register_activity_please_input_password), Toast.LENGTH_SHORT).show();
		}
		else if(passWord.length()<6||passWord.length()>32){
			Toast.makeText(this,getString(R.string.register_activity_wrong_password_length), Toast.LENGTH_SHORT).show();
		}
		else if(TextUtils.isEmpty(nickName)){
			Toast.makeText(this,getString(R.string.register_activity_please_input_nickname), Toast.LENGTH_SHORT).show();
		}
		else if(!TextUtils.isEmpty(emailErrorHint)){
			Toast.makeText(this,emailErrorHint, Toast.LENGTH_SHORT).show();
		}
		else if(!TextUtils.isEmpty(passWordErrorHint)){
			Toast.makeText(this,passWordErrorHint, Toast.LENGTH_SHORT).show();
		}
		else if(!TextUtils.isEmpty(nickNameErrorHint)){
			Toast.makeText(this,nickNameErrorHint, Toast.LENGTH_SHORT).show();
		}
		else if(!cbAggree.isChecked()){
			Toast.makeText(this,getString(R.string.register_activity_aggree), Toast.LENGTH_SHORT).show();
		}
		else{
			result=true;
		}
		return result;
	}


}
