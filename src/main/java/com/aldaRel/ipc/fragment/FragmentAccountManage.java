/*
 * Validates a new password and its confirmation locally, then sends the change through the shared
 * platform session and reports the result with toasts. Each field's clear button follows its
 * field's text and focus. A progress bar is shown when the request is sent and hidden by whichever
 * callback answers. Session errors registered in init map the error state to an offline message,
 * and an expired session also triggers a re-login.
 */
package com.aldaRel.ipc.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.aldaRel.ipc.BaseFragment;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.service.OffLine;
import com.aldaRel.ipc.utils.LogUtil;
import com.aldaRel.ipc.utils.PatternMatchUtil;
import com.aldaRel.ipc.utils.ToastUtil;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

/**
 * Screen for changing the signed-in user's password. Both fields are validated locally, the change
 * is sent through the Velravik session, and this class receives the result as its own
 * platformResultHandler.
 */
public class FragmentAccountManage extends BaseFragment implements View.OnClickListener,View.OnFocusChangeListener,platformResultHandler {
	/**
	 * Request id sent with the password change; the callbacks check it together with the command
	 * so they react only to this request's replies.
	 */
	private final int MODIFY_PASS = 1;
	private Button btn_modify_password_del,btn_modify_confirm_password_del,regist_message_ok;
	private EditText et_modify_password,et_modify_confirm_password;
	private ProgressBar pro_find;
	/**
	 * Read once in init; while it is null, modifyPass validates input but sends nothing and shows
	 * no spinner.
	 */
	private Session session;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_manage, container, false);
		init(view);
		return view;
	}

	private void init(View view) {
		pro_find = (ProgressBar) view.findViewById(R.id.pro_find);
		btn_modify_password_del =(Button) view.findViewById(R.id.btn_modify_password_del);
		btn_modify_confirm_password_del =(Button) view.findViewById(R.id.btn_modify_confirm_password_del);
		regist_message_ok = (Button) view.findViewById(R.id.regist_message_ok);

		et_modify_password =(EditText) view.findViewById(R.id.et_modify_password);
		et_modify_confirm_password = (EditText) view.findViewById(R.id.et_modify_confirm_password);

		btn_modify_password_del.setOnClickListener(this);
		btn_modify_confirm_password_del.setOnClickListener(this);
		regist_message_ok.setOnClickListener(this);

		et_modify_password.setOnFocusChangeListener(this);
		et_modify_confirm_password.setOnFocusChangeListener(this);

		et_modify_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean visibility_pass = false;
				// The clear button is shown whenever the field has text and hidden once it is
				// empty; focus is not checked here, so typing shows the button again after
				// onFocusChange hid it.
				boolean length_pass = TextUtils.isEmpty(et_modify_password.getText().toString());
				if(!length_pass){
					visibility_pass = true;
				}
				if(visibility_pass){
					btn_modify_password_del.setVisibility(View.VISIBLE);
				}else{
					btn_modify_password_del.setVisibility(View.GONE);
				}
			}
		});

		et_modify_confirm_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean length_re_pass = false;
				boolean visibility_re_pass = false;
				// Same rule as the password field: non-empty text shows this field's clear button,
				// empty text hides it.
				length_re_pass = TextUtils.isEmpty(et_modify_confirm_password.getText().toString());
				if(!length_re_pass){
					visibility_re_pass = true;
				}
				if(visibility_re_pass){
					btn_modify_confirm_password_del.setVisibility(View.VISIBLE);
				}else {
					btn_modify_confirm_password_del.setVisibility(View.GONE);
				}

			}
		});

		session = Velravik.getSession();

		if(session != null){
			session.setOnSessionErrorListener(new Session.OnSessionErrorStateListener() {
				@Override
				public void onSessionError(Session.OnSessionErrorStateListener.SessionErrorState state) {
					pro_find.setVisibility(View.INVISIBLE);
					// Stays 0 when the state is none of the three handled ones, and that 0 is then
					// passed to OffLine.forceOfflineShow.
					int code = 0;
					if(state == Session.OnSessionErrorStateListener.SessionErrorState.forcedOff){
						code = R.string.force_offline;
					}else if(state == Session.OnSessionErrorStateListener.SessionErrorState.expire){
						code = R.string.force_offline_expire;
						// On expiry a re-login is requested with id 0 and null arguments; every
						// callback of its handler is empty, so its outcome is ignored here.
						session.userReLogin(0, null, null, new platformResultHandler() {

							@Override
							public void onSuccess(PlatformResult result) {

							}

							@Override
							public void onOtherFailure(PlatformResult result,
								HttpException err) {
							}

							@Override
							public void onCommandExecFailure(
								PlatformResult result, int errcode) {

							}
						});
					}else if(state == Session.OnSessionErrorStateListener.SessionErrorState.disconnect){
						code = R.string.force_offline_off;
					}
					OffLine.forceOfflineShow(context, code);

				}			
			});
		}


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_modify_password_del:
			// Emptying the field fires afterTextChanged, which hides this clear button.
			et_modify_password.setText("");
			break;
		case R.id.btn_modify_confirm_password_del:
			et_modify_confirm_password.setText("");
			break;
		case R.id.regist_message_ok:
			modifyPass();
			break;
		}
	}

	/**
	 * modify password
	 */
	private void modifyPass() {
		// Starts as an empty string so the equals check below has a non-null receiver without a
		// session; an empty password is rejected first, so this default never matches.
		String username = "";
		if(session != null){
			username = session.getUsername();
		}
		String password = et_modify_password.getText().toString();
		String confirm_password = et_modify_confirm_password.getText().toString();
		// Checks run in order and the first failure shows its toast and stops. Taken together, the
		// new password must be non-empty, differ from the username, be longer than 6 characters
		// and pass PatternMatchUtil.isPassword. For example "abc123" (6 characters) gets
		// regist_pass_both, while a 7-character password moves on to the isPassword check and then
		// to the confirmation checks.
		if (TextUtils.isEmpty(password)) {
			ToastUtil.showToast(R.string.find_input_new_pass);
		} else if(username.equals(password)){
			ToastUtil.showToast(R.string.regist_name_equal_pass);
		}else if(password.length() <= 6 && !PatternMatchUtil.isPassword(password)){
			ToastUtil.showToast(R.string.regist_pass_both);
		}else if(password.length() <= 6){
			ToastUtil.showToast(R.string.regist_pass_both);
		}else if(!PatternMatchUtil.isPassword(password)){
			ToastUtil.showToast(R.string.regist_pass_both);
		}else if (TextUtils.isEmpty(confirm_password)) {
			ToastUtil.showToast(R.string.regist_confirm_password);
		} else if (!password.equals(confirm_password)) {
			ToastUtil.showToast(R.string.regist_password_not_equal);
		} else if(session != null){
			// Shown before the request; onSuccess, onCommandExecFailure and onOtherFailure each
			// hide it.
			pro_find.setVisibility(View.VISIBLE);
			session.userModifyPassword(MODIFY_PASS, password, FragmentAccountManage.this);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On focus change a clear button is shown only when its field both has focus and holds
		// text, so leaving a filled field hides its button.
		boolean length_pass = false;
		boolean length_re_pass = false;
		switch (v.getId()) {
		case R.id.et_modify_password:
			boolean visibility_pass = false;
			length_pass = TextUtils.isEmpty(et_modify_password.getText().toString());
			if(!length_pass&&hasFocus){
				visibility_pass = true;
			}
			if(visibility_pass){
				btn_modify_password_del.setVisibility(View.VISIBLE);
			}else{
				btn_modify_password_del.setVisibility(View.GONE);
			}
			break;
		case R.id.et_modify_confirm_password:
			boolean visibility_re_pass = false;
			length_re_pass = TextUtils.isEmpty(et_modify_confirm_password.getText().toString());
			if(!length_re_pass&&hasFocus){
				visibility_re_pass = true;
			}
			if(visibility_re_pass){
				btn_modify_confirm_password_del.setVisibility(View.VISIBLE);
			}else{
				btn_modify_confirm_password_del.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onSuccess(PlatformResult result) {
		pro_find.setVisibility(View.INVISIBLE);
		// The spinner is hidden for any success, but the success toast appears only for the
		// password-change request.
		if(result.getRequestId() == MODIFY_PASS	&& result.getRequestCommand() == PlatformCmd.userModifyPassword){			
			ToastUtil.showToast(R.string.operate_success);
		}		
	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int errcode) {
		pro_find.setVisibility(View.INVISIBLE);
		// When OffLine.forceOffline returns true for this error code, the method stops before
		// logging or showing the failure toast.
		if(OffLine.forceOffline(context, errcode)){
			return;
		}
		LogUtil.i("iii", "Modify_password_fail--->"+errcode);
		// Only a failure of the password-change request produces the modify_pass_fail toast.
		if(result.getRequestId() == MODIFY_PASS
				&& result.getRequestCommand() == PlatformCmd.userModifyPassword){			
			ToastUtil.showToast(R.string.modify_pass_fail);
		}		
	}

	@Override
	public void onOtherFailure(PlatformResult result, HttpException err) {
		// Failures outside command execution show connect_fail whatever request they belong to.
		pro_find.setVisibility(View.INVISIBLE);
		ToastUtil.showToast(R.string.connect_fail);
	}
}
