/*
 * Handles account login and exit from the app. onCreate loads the native libraries, initializes
 * the SDK, starts the service, fills the fields from stored preferences and sets up username
 * autocompletion from the login history. login() validates the fields and sends Session.userLogin
 * with LOGINID. One of three platformResultHandler callbacks then dismisses the progress dialog
 * and either stores the session, saves the credentials and opens MainActivity, or shows a toast
 * chosen by the error. The back key and the back button both run onFinish, which saves, stops the
 * service, logs out and ends the process.
 */
package com.aldaRel.ipc.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.TorraVia.TorraVia_JNI;
import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.Chuango;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.preference.GlobalPrefs;
import com.aldaRel.ipc.service.OffLine;
import com.aldaRel.ipc.utils.Constant;
import com.aldaRel.ipc.utils.LogUtil;
import com.aldaRel.ipc.utils.ToastUtil;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;
import com.velravik.video.sdk.platform.result.UserLoginResult;
import com.velravik.video.sdk.platform.result.UserLogoutResult;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, platformResultHandler{
	private Button btn_back_login;
	private Button btn_login_username_del;
	private Button btn_login_password_del;
	private Button btn_login;
	private Button btn_login_forget_pass;
	private Button btn_login_regist;
	private View ly_remeber_pass;
	private EditText et_password;
	private AutoCompleteTextView et_username;
	private CheckBox cb_login_remember;
	private String user_history;
	private String[] hisArrays;
	private ProgressDialog mProgressDialog;
	/**
	 * Request id sent with userLogin; the callbacks compare the reply against it before treating
	 * it as a login reply.
	 */
	private int LOGINID = 1;
	private Session session;
	
	/**
	 * Kept so that onFinish stops the same service intent that onCreate started.
	 */
	public Intent intent_session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Both libraries are loaded before TorraVia_JNI.JAL_Init runs at the end of onCreate.
		System.loadLibrary("JSocket");
		System.loadLibrary("TorraVia");
		Velravik.initialize(getApplicationContext());
		// Implicit intent for the action "velravikService", limited to this app's package by
		// setPackage.
		intent_session = new Intent("velravikService").setPackage(getPackageName());
		startService(intent_session);
		
		// init must come first because checkSave and initAutoComplete use the views it binds;
		// checkSave's setText also fires the username watcher.
		init();
		checkSave();
		initAutoComplete();
		TorraVia_JNI.JAL_Init();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(chuango != null ){
			String regist_user = (String) chuango.getCache("regist_user_name", true);
			String regist_pass = (String) chuango.getCache("regist_password", true);
			// The registration values replace the fields only when both are non-empty; if either
			// is empty, the fields are left unchanged.
			if(!TextUtils.isEmpty(regist_user) && !TextUtils.isEmpty(regist_pass)){
				et_username.setText(regist_user);
				et_password.setText(regist_pass);
			}
		}
		
		// Empties the password once and resets the flag, so later resumes keep whatever the user
		// has typed.
		if(Constant.MODIFY_PASSWORD){
			et_password.setText("");
			Constant.MODIFY_PASSWORD = false;
		}
		
	}
	
	private void init() {
		et_username = (AutoCompleteTextView) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		ly_remeber_pass = findViewById(R.id.ly_remeber_pass);
		cb_login_remember = (CheckBox) findViewById(R.id.cb_login_remember);
		btn_login_username_del = (Button) findViewById(R.id.btn_login_username_del);
		btn_login_password_del = (Button) findViewById(R.id.btn_login_password_del);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login_forget_pass = (Button) findViewById(R.id.btn_login_forget_pass);
		btn_login_regist = (Button) findViewById(R.id.btn_login_regist);
		btn_back_login = (Button) findViewById(R.id.btn_back_login);
		
		et_password.setTypeface(Typeface.SANS_SERIF);
		et_username.setOnFocusChangeListener(this);
		et_password.setOnFocusChangeListener(this);
		btn_login_username_del.setOnClickListener(this);
		btn_login_password_del.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_login_forget_pass.setOnClickListener(this);
		btn_login_regist.setOnClickListener(this);
		ly_remeber_pass.setOnClickListener(this);
		
		btn_login.requestFocus();
		
		
		et_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Showing the username clear button always hides the password one, so at most one
				// clear button is visible at a time.
				int visibility = s.length()>0 ? View.VISIBLE : View.GONE;
				btn_login_username_del.setVisibility(visibility);
				btn_login_password_del.setVisibility(View.GONE);
				
				String username = et_username.getText().toString();
				// Every username edit looks up a stored password for exactly that name. For
				// example, typing a saved name letter by letter keeps the password empty and
				// remember unticked until the full name matches.
				String userpass = GlobalPrefs.getPreferences(LoginActivity.this).getAccountPwd(username);
				if(TextUtils.isEmpty(username) || TextUtils.isEmpty(userpass)){
					et_password.setText("");
					cb_login_remember.setChecked(false);
				}else{
					et_password.setText(userpass);
					cb_login_remember.setChecked(true);
				}
			}
		});

		et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty password text shows its clear button; either way the username clear
				// button is hidden.
				int visibility = s.length()>0 ? View.VISIBLE : View.GONE;
				if(visibility == View.VISIBLE){
					btn_login_password_del.setVisibility(View.VISIBLE);
				}else{
					btn_login_password_del.setVisibility(View.GONE); 
				}
				btn_login_username_del.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_login:
			onFinish();
			break;

		case R.id.btn_login_username_del:
			et_username.setText("");
			break;
		case R.id.btn_login_password_del:
			et_password.setText("");
			break;
		case R.id.ly_remeber_pass:
			btn_login_username_del.setVisibility(View.INVISIBLE);
			btn_login_password_del.setVisibility(View.INVISIBLE);
			// Only toggles the box; the stored password changes later, in saveLoginInfo after a
			// successful login.
			cb_login_remember.setChecked(!cb_login_remember.isChecked());
			break;
		case R.id.btn_login:
			btn_login_username_del.setVisibility(View.INVISIBLE);
			btn_login_password_del.setVisibility(View.INVISIBLE);
			login();
			break;
		case R.id.btn_login_forget_pass:
			btn_login_username_del.setVisibility(View.INVISIBLE);
			btn_login_password_del.setVisibility(View.INVISIBLE);
			// Started with request code 1, but onActivityResult reacts only to result code 3,
			// whatever the request code.
			startActivityForResult(new Intent(this, FindPassActivity.class), 1);
			break;
		case R.id.btn_login_regist:
			btn_login_username_del.setVisibility(View.INVISIBLE);
			btn_login_password_del.setVisibility(View.INVISIBLE);
			startActivity(new Intent(this, RegistActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 puts the cached name into the username field and clears the password.
		if(resultCode == 3){
			String name = (String) chuango.getCache("find_success_name", true);
			String cache = (String) chuango.getCache("find_success_pass", true);
			et_username.setText(name);
			et_password.setText("");
		}
	}

	private void login() {
		
		// The name is sent lower-cased, while saveLoginInfo stores the field text as typed, so
		// "Bob" logs in as "bob" but is saved as "Bob".
		String username = et_username.getText().toString().toLowerCase();
		String password = et_password.getText().toString();

		if ( TextUtils.isEmpty(username) ) {
			ToastUtil.showToast(R.string.login_username_null);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtil.showToast(R.string.login_password_null);
			return;
		}
		// The dialog cannot be cancelled, so each of the three callbacks dismisses it first.
		dialogShow(R.string.logining);
		Session.userLogin(LOGINID, username, password, null, null, this);
		
	}

	@Override
	public void onSuccess(PlatformResult result) {
		if(mProgressDialog!=null){
    		mProgressDialog.dismiss();
    	}
		// Replies with another id or command only dismiss the dialog here.
		if(result.getRequestId() == LOGINID && result.getRequestCommand() == PlatformCmd.userLogin){
			UserLoginResult ret = (UserLoginResult)result;	
			session = ret.getSession();
			Velravik.setSession(session);
			// saveLoginInfo runs only after a successful login, so failed attempts leave the
			// stored password and history unchanged.
			saveLoginInfo();
			GlobalPrefs.getPreferences(this).removeCachedPrefs();
			
			Constant.START_FROM_LOGIN = true;
			
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}

	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int stateCode) {
		if(mProgressDialog!=null){
    		mProgressDialog.dismiss();
    	}
		LogUtil.i("iii", "login---onCommandExecFailure---->" + stateCode);
		// When OffLine.forceOffline returns true, it handles the code and no toast is shown here.
		if(OffLine.forceOffline(context, stateCode)){
			return;	
		}

		if(result.getRequestId() == LOGINID && result.getRequestCommand() == PlatformCmd.userLogin){
			// Codes 313, 301 and 1301 share one message; 1305 and any code not listed fall back to
			// the generic login failure.
			switch(stateCode){
				case 313:
					ToastUtil.showToast(R.string.user_not_exist);
					break;
				case 301:
					ToastUtil.showToast(R.string.user_not_exist);
					break;
				case 1301:
					ToastUtil.showToast(R.string.user_not_exist);
					break;
				case 303:
					ToastUtil.showToast(R.string.login_user_not_match_pass);
					break;
				case 314:
					LogUtil.i("iii", "login---onCommandExecFailure---switch->" + stateCode);
					ToastUtil.showToast(R.string.login_pass_error);
					break;
				case 1305:
					ToastUtil.showToast(R.string.login_fail);
					break;
				default:
					ToastUtil.showToast(R.string.login_fail);
					break;			
			}			
		}else{
			ToastUtil.showToast(R.string.login_fail);
		}		
	}

	@Override
	public void onOtherFailure(PlatformResult result, HttpException exception) {
		if(mProgressDialog!=null){
    		mProgressDialog.dismiss();
    	}
		LogUtil.i("iii", "login---onOtherFailure---->" + result);
		// Net, server and client failures all show connect_fail; any other type only dismisses the
		// dialog.
		HttpException.ExceptionType type = exception.getType();
		if(type == HttpException.ExceptionType.net){
			ToastUtil.showToast(R.string.connect_fail);
		}else if(type == HttpException.ExceptionType.server){
			ToastUtil.showToast(R.string.connect_fail);
		}else if(type == HttpException.ExceptionType.client){
			ToastUtil.showToast(R.string.connect_fail);
		}		
	}
	
	private void checkSave() {
		// Restores the last account; the remember box is ticked only when a password is stored for
		// that name.
		String username = GlobalPrefs.getPreferences(this).getLastLoginAccountName();
		if(!TextUtils.isEmpty(username)){
			et_username.setText(username);
			String password = GlobalPrefs.getPreferences(this).getAccountPwd(username);
			et_password.setText(password);
			if(!TextUtils.isEmpty(password)){
				cb_login_remember.setChecked(true);
			}else{
				cb_login_remember.setChecked(false);
			}
		}
	}
	

	private void initAutoComplete() {
		user_history = GlobalPrefs.getPreferences(this).getHistoryAccountName();		
		// History is one comma-separated string, newest first; for example, "amy,bob," splits into
		// ["amy", "bob"] because split drops trailing empty strings.
		hisArrays = user_history.split(","); 
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, hisArrays);
		// Only the first seven entries, which are the seven most recently added names, are offered
		// as suggestions.
		if(hisArrays.length>7){
			String[] newArrays = new String[7];
			System.arraycopy(hisArrays, 0, newArrays, 0, 7);
			adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, newArrays);
		}
		et_username.setAdapter(adapter);
		et_username.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		et_username.setDropDownVerticalOffset(0);
		// A threshold of 1 shows suggestions from the first typed character.
		et_username.setThreshold(1);
	}
	
	private void saveLoginInfo() {
		String username = et_username.getText().toString();
		String password = et_password.getText().toString();
		// The password is kept in Constant.USER_PASSWORD whether or not remember is ticked; the
		// box only decides whether it is stored per account.
		Constant.USER_PASSWORD = password;
		if (cb_login_remember.isChecked()) {
			GlobalPrefs.getPreferences(this).putAccountPwd(username, password);
		} else {
			GlobalPrefs.getPreferences(this).removeAccountPwd(username);
		}
		String longhistory = GlobalPrefs.getPreferences(this).getHistoryAccountName();
		// The leading comma makes each entry match as a whole name. With history "amy,bob," and
		// user "bob", ",amy,bob," contains ",bob,", so nothing is added; "bo" does not match and
		// is prepended as "bo,". An empty history gets "bob,".
		if (!("," + longhistory).contains("," + username + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, username+",");
			GlobalPrefs.getPreferences(this).putHistoryAccountName(sb.toString());
		}
		GlobalPrefs.getPreferences(this).putLastLoginAccountName(username);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A field's clear button shows only when that field is focused and non-empty, and showing
		// it hides the other field's button.
		switch (v.getId()) {
		case R.id.et_username:
			boolean length_username = TextUtils.isEmpty(et_username.getText().toString());
			boolean visibility_username = !length_username && hasFocus;
			if( visibility_username ){
				btn_login_username_del.setVisibility(View.VISIBLE);
				btn_login_password_del.setVisibility(View.GONE);
			}else{
				btn_login_username_del.setVisibility(View.GONE);
			}
			break;
		case R.id.et_password:
			boolean length_password = TextUtils.isEmpty(et_password.getText().toString());
			boolean visibility_password = !length_password && hasFocus;
			if( visibility_password ){
				btn_login_password_del.setVisibility(View.VISIBLE);
				btn_login_username_del.setVisibility(View.GONE);
			}else{
				btn_login_password_del.setVisibility(View.GONE);
			}
			
			break;
		default:
			break;
		}
	}
	
	private void dialogShow(int message){
    	// Each call creates a new dialog and overwrites the field, so a dismiss only reaches the
    	// most recent one.
    	mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(this.getResources().getString(message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
    	 
    }
	
	private void logout(){
		Session session = Velravik.getSession();
		if(session != null){
			// Sends the logout with request id 0 only when a session exists; a network-level
			// failure shows connect_fail.
			session.userLogout(0, new platformResultHandler(){
				@Override
				public void onSuccess(PlatformResult result) {
					UserLogoutResult result_logout = (UserLogoutResult)result;
				}
				@Override
				public void onOtherFailure(PlatformResult result,
						HttpException exception) {
					ToastUtil.showToast(R.string.connect_fail);
				}
				@Override
				public void onCommandExecFailure(PlatformResult result,
						int stateCode) {
				}
			});	
		}
	}
	
	private void onFinish(){
		// The native layer is shut down on the UI thread before the background cleanup starts.
		TorraVia_JNI.JAL_UnInit();
		new AsyncTask<Void, Void, Void>(){
    		 
    		@Override
    		protected void onPreExecute() {
    			dialogShow(R.string.login_wait);
    		}
    			
    		@Override
    		protected Void doInBackground(Void... params) {
    			
    			// Runs off the main thread: it saves the fields, stops the service, cancels
    			// notifications, logs out and exits the SDK. Then onPostExecute dismisses the
    			// dialog and ends the process with System.exit(0).
    			saveLoginInfo();
    			stopService(intent_session);
    			Chuango.getInstance().cancelAllNotification();
    			logout();
    			Velravik.exit();
    			return null;
    		}
    		
    		@Override
    		protected void onPostExecute(Void result) {
    			mProgressDialog.dismiss();
    			System.exit(0);
    			super.onPostExecute(result);
    		}
    	}.execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		 if (keyCode == KeyEvent.KEYCODE_BACK) {	
			 // Clears the in-memory password, then takes the same exit path as btn_back_login.
			 Constant.USER_PASSWORD = "";
		     onFinish();
			 
			 return true;
		 
		 } else {
			 return super.onKeyDown(keyCode, event);	
		 }
	}

}
