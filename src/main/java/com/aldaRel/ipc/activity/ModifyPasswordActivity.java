/*
 * Lets a signed-in user change the password: three fields each have a clear button that appears
 * only while the field has text. modifyPass checks the inputs in a fixed order, stopping at the
 * first failure with a toast, and then sends userModifyPassword through the SDK session tagged
 * with MODIFY_PASS. The result arrives in onSuccess, onCommandExecFailure or onOtherFailure, each
 * hiding the progress bar; success clears notifications, finishes open activities and returns to
 * login. A session error listener registered in init shows offline messages and starts a re-login
 * when the token has expired.
 */
package com.aldaRel.ipc.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.Chuango;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.service.OffLine;
import com.aldaRel.ipc.utils.Constant;
import com.aldaRel.ipc.utils.LogUtil;
import com.aldaRel.ipc.utils.PatternMatchUtil;
import com.aldaRel.ipc.utils.ToastUtil;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener,platformResultHandler {

	private ProgressBar pro_find;
	private Button btn_modify_password_del; // 修改密码删除密码的按钮
	private Button btn_modify_confirm_password_del; // 修改新密码删除新确认密码的按钮
	private Button regist_message_ok;
	private Session session;
	private Button btn_back_find_pass;
	private EditText et_modify_password;
	private EditText et_modify_confirm_password;
	private EditText et_old_password;
	private Button btn_old_password_del;
	/**
	 * Request id sent with the modify call and matched in the callbacks so only this request's
	 * result triggers the success or failure handling.
	 */
	private final int MODIFY_PASS = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_account_manage);
		init();
	}
	private void init() {
		pro_find = (ProgressBar) findViewById(R.id.pro_find);
		btn_modify_password_del = (Button)findViewById(R.id.btn_modify_password_del);
		btn_modify_confirm_password_del = (Button)findViewById(R.id.btn_modify_confirm_password_del);
		regist_message_ok = (Button)findViewById(R.id.regist_message_ok);
		btn_back_find_pass = (Button)findViewById(R.id.btn_back_find_pass);
		btn_old_password_del = (Button) findViewById(R.id.btn_old_password_del);
		
		et_modify_password = (EditText)findViewById(R.id.et_modify_password);
		et_modify_confirm_password = (EditText)findViewById(R.id.et_modify_confirm_password);
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		
		et_modify_password.setTypeface(Typeface.SANS_SERIF);
		et_modify_confirm_password.setTypeface(Typeface.SANS_SERIF);
		et_old_password.setTypeface(Typeface.SANS_SERIF);
		
		btn_modify_password_del.setOnClickListener(this);
		btn_modify_confirm_password_del.setOnClickListener(this);
		regist_message_ok.setOnClickListener(this);
		btn_back_find_pass.setOnClickListener(this);
		btn_old_password_del.setOnClickListener(this);
		
		et_old_password.setOnFocusChangeListener(this);
		et_modify_password.setOnFocusChangeListener(this);
		et_modify_confirm_password.setOnFocusChangeListener(this);
		
		// The text watchers show a clear button whenever its field is non-empty, regardless of
		// focus; onFocusChange applies the stricter rule of non-empty and focused.
		et_old_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				boolean length_old_pass = TextUtils.isEmpty(et_old_password.getText().toString());
				boolean visibility_old_pass = length_old_pass == false ? true: false;
				if (visibility_old_pass == true) {
					btn_old_password_del.setVisibility(View.VISIBLE);
				} else {
					btn_old_password_del.setVisibility(View.GONE);
				}
			}
		});
		et_modify_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				boolean length_pass = TextUtils.isEmpty(et_modify_password.getText().toString());
				boolean visibility_pass = length_pass == false ? true: false;
				if (visibility_pass == true) {
					btn_modify_password_del.setVisibility(View.VISIBLE);
				} else {
					btn_modify_password_del.setVisibility(View.GONE);
				}
			}
		});
		et_modify_confirm_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				boolean length_re_pass = TextUtils.isEmpty(et_modify_confirm_password.getText().toString());
				boolean visibility_re_pass = length_re_pass == false ? true: false;
				if (visibility_re_pass == true) {
					btn_modify_confirm_password_del.setVisibility(View.VISIBLE);
				} else {
					btn_modify_confirm_password_del.setVisibility(View.GONE);
				}
			}
		});
		
		// The session may be null; then no error listener is registered and modifyPass never sends
		// a request.
		this.session = Velravik.getSession();
		if (session != null) {
			// The listener is also kept in sessionErrorListener.
			session.setOnSessionErrorListener(sessionErrorListener = new Session.OnSessionErrorStateListener() {
				
				@Override
				public void onSessionError(Session.OnSessionErrorStateListener.SessionErrorState state) {
					pro_find.setVisibility(View.INVISIBLE);
					// v stays 0 for a state not handled below, and that 0 is what forceOfflineShow
					// receives.
					int v = 0;
					if (state == Session.OnSessionErrorStateListener.SessionErrorState.forcedOff) {/**强制下线*/
						v =R.string.force_offline;
					} else if (state == Session.OnSessionErrorStateListener.SessionErrorState.expire) {/**token 过期*/
						v = R.string.force_offline_expire;
						// On expiry a re-login starts with callbacks that ignore every outcome,
						// while the expiry message is still shown.
						session.userReLogin(0, null, null, new platformResultHandler() {

							@Override
							public void onSuccess(PlatformResult result) {}

							@Override
							public void onOtherFailure(PlatformResult result,
									HttpException exception) {}

							@Override
							public void onCommandExecFailure(
									PlatformResult result, int code) {}
						});
					} else if (state == Session.OnSessionErrorStateListener.SessionErrorState.disconnect) {/**网络中断*/
						v = R.string.force_offline_off;
					}
					OffLine.forceOfflineShow(context, v);
				}
			});
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_find_pass:
			this.finish();
			break;
		case R.id.btn_old_password_del:
			et_old_password.setText("");
			break;
		case R.id.btn_modify_password_del:
			et_modify_password.setText("");
			break;
		case R.id.btn_modify_confirm_password_del:
			et_modify_confirm_password.setText("");
			break;
		case R.id.regist_message_ok:
			modifyPass();
			break;
		default:
			break;
		}
	}
	/**
	 *  修改用户密码
	 */
	private void modifyPass(){
		// With no session the username stays empty, so the name-equals-password check compares
		// against an empty string.
		String username = "";
		if (session != null) {
			username = session.getUsername();
		}
		
		String old_password = et_old_password.getText().toString();
		String password = et_modify_password.getText().toString();
		String confirm_password = et_modify_confirm_password.getText().toString();
		if (TextUtils.isEmpty(old_password)) {
			ToastUtil.showToast(R.string.modify_old_password);
		}else if (!old_password.equals(Constant.USER_PASSWORD)) {
			ToastUtil.showToast(R.string.modify_old_password_error);
		} else if (TextUtils.isEmpty(password)) {//判断用户设置的密码是否为空
			ToastUtil.showToast(R.string.find_input_new_pass);
		} else if (username.equals(password)) {//判断用户设置的用户名和密码是否相同
			ToastUtil.showToast(R.string.regist_name_equal_pass);
		} else if (password.length() <= 6 && !PatternMatchUtil.isPassword(password)) {//判断用户输入的密码是否符合要求
			ToastUtil.showToast(R.string.regist_pass_both);
		} else if (password.length() <= 6) {
			ToastUtil.showToast(R.string.regist_pass_both);
		} else if (!PatternMatchUtil.isPassword(password)) {
			ToastUtil.showToast(R.string.regist_pass_both);
		} else if (TextUtils.isEmpty(confirm_password)) {// 是否输入了确认密码
			ToastUtil.showToast(R.string.regist_confirm_password);
		} else if (!password.equals(confirm_password)) {// 两次输入的密码是否相同
			ToastUtil.showToast(R.string.regist_password_not_equal);
		} else {
			// If the session is null, input that passes every check does nothing: no request is
			// sent and no progress is shown.
			if (session != null) {
				pro_find.setVisibility(View.VISIBLE);
				 /** 修改用户密码   */
				 session.userModifyPassword(MODIFY_PASS, password, this);
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus hides the clear button even when the field still has text; it shows again
		// on focus or on the next edit.
		boolean visibility_old_pass = true;
		switch (v.getId()) {
		case R.id.et_old_password:
			boolean length_old_pass = TextUtils.isEmpty(et_old_password.getText().toString());
			visibility_old_pass = length_old_pass == false && hasFocus ? true: false;
			if (visibility_old_pass == true) {
				btn_old_password_del.setVisibility(View.VISIBLE);
			} else {
				btn_old_password_del.setVisibility(View.GONE);
			}
			break;
		case R.id.et_modify_password:
			boolean length_pass = TextUtils.isEmpty(et_modify_password.getText().toString());
			boolean visibility_pass = length_pass == false && hasFocus ? true: false;
			if (visibility_pass == true) {
				btn_modify_password_del.setVisibility(View.VISIBLE);
			} else {
				btn_modify_password_del.setVisibility(View.GONE);
			}
			break;
		case R.id.et_modify_confirm_password:
			boolean length_re_pass = TextUtils.isEmpty(et_modify_confirm_password.getText().toString());
			boolean visibility_re_pass = length_re_pass == false&& hasFocus ? true: false;
			if (visibility_re_pass == true) {
				btn_modify_confirm_password_del.setVisibility(View.VISIBLE);
			} else {
				btn_modify_confirm_password_del.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onSuccess(PlatformResult result) {
		// The progress bar is hidden for every success result, including ones that are not this
		// request's.
		pro_find.setVisibility(View.INVISIBLE);
		if(result.getRequestId() == MODIFY_PASS && result.getRequestCommand() == PlatformCmd.userModifyPassword){
			ToastUtil.showToast(R.string.operate_success);
			// Sets MODIFY_PASSWORD, then finishes all tracked activities before opening the login
			// screen, so login starts with no older screens behind it.
			Constant.MODIFY_PASSWORD = true;
			Chuango.getInstance().cancelAllNotification();
			Chuango.getInstance().finishActivity();
			startActivity(new Intent(this,LoginActivity.class));
			this.finish();
		}
		
	}
	@Override
	public void onCommandExecFailure(PlatformResult result, int code) {
		pro_find.setVisibility(View.INVISIBLE);
		// A code that forceOffline handles as an offline case gets its own message there; only
		// otherwise is the failure logged and, for the modify request, the failure toast shown.
		if(OffLine.forceOffline(context, code) == false){
			LogUtil.i("iii", "Modify_password_fail--->" + code);
			if(result.getRequestId() == MODIFY_PASS && result.getRequestCommand() == PlatformCmd.userModifyPassword){
				ToastUtil.showToast(R.string.modify_pass_fail);
			}
		}
		
	}
	@Override
	public void onOtherFailure(PlatformResult result, HttpException exception) {
		pro_find.setVisibility(View.INVISIBLE);
		// Shows a connection failure for any request, without checking the request id or command.
		ToastUtil.showToast(R.string.connect_fail);
	}
	
}
