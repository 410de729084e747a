/*
 * Runs a two-step password reset: the user first requests a verification code for an email
 * address, then submits that code with a new password. getVertifyCode keeps a per-address history
 * in GlobalPrefs: a comma-joined address list, a request timestamp and a sent-successfully flag.
 * It uses that history to refuse a repeat request within 30 minutes of a successful send. Both
 * requests go through Session with this activity as the handler. The three callbacks tell the
 * replies apart by request id plus command. Focus and text listeners show each field's delete
 * button only while that field has text.
 */
package com.aldaRel.ipc.activity;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldaRel.ipc.BaseActivity;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.preference.GlobalPrefs;
import com.aldaRel.ipc.service.OffLine;
import com.aldaRel.ipc.utils.Constant;
import com.aldaRel.ipc.utils.LogUtil;
import com.aldaRel.ipc.utils.PatternMatchUtil;
import com.aldaRel.ipc.utils.ToastUtil;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

public class FindPassActivity extends BaseActivity implements
		OnClickListener, OnFocusChangeListener, platformResultHandler {
	private Button btn_back_find;
	private EditText et_find_email;
	private EditText et_find_code_input;
	private EditText et_find_reset_password;
	private EditText et_find_reset_confirm_password;
	private Button btn_find_email_del;
	private Button btn_find_code_del;

	private Button btn_find_email_next;
	private Button btn_find_password_del;
	private Button btn_find_reset_confirm_password_del;
	private TextView btn_find_send_code;
	private ProgressBar propro_find;

	/**
	 * Request ids that come back in PlatformResult; the callbacks match on the id together with
	 * the PlatformCmd command.
	 */
	private final int FINDID = 1;
	private final int FIND_EMAIL_ID = 2;
	/**
	 * Set true when the server confirms a code was sent, and cleared on every failure path.
	 */
	private boolean send_success;
	/** The address the last code request went to. */
	private String send_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pass);
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Written on every pause into the static Constant field; the back button and back key
		// write 4500 instead.
		Constant.LEAVE_DURATIME_TIME = 12000000L;
	}

	@SuppressWarnings("deprecation")
	private void init() {
		et_find_email = (EditText) findViewById(R.id.et_find_email);
		et_find_code_input = (EditText) findViewById(R.id.et_find_code_input);
		btn_find_email_del = (Button) findViewById(R.id.btn_find_email_del);
		btn_find_email_next = (Button) findViewById(R.id.btn_find_email_next);
		btn_find_code_del = (Button) findViewById(R.id.btn_find_code_del);

		btn_find_send_code = (TextView) findViewById(R.id.btn_find_send_code);
		// Underlines the send-code label by setting its paint flags to UNDERLINE_TEXT_FLAG.
		btn_find_send_code.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_back_find = (Button) findViewById(R.id.btn_back_find);
		et_find_reset_password = (EditText) findViewById(R.id.et_find_reset_password);
		et_find_reset_confirm_password = (EditText) findViewById(R.id.et_find_reset_confirm_password);

		et_find_reset_password.setTypeface(Typeface.SANS_SERIF);
		et_find_reset_confirm_password.setTypeface(Typeface.SANS_SERIF);

		btn_find_password_del = (Button) findViewById(R.id.btn_find_password_del);
		btn_find_reset_confirm_password_del = (Button) findViewById(R.id.btn_find_reset_confirm_password_del);
		propro_find = (ProgressBar) findViewById(R.id.propro_find);

		// All fields and buttons share this activity as listener; onClick and onFocusChange
		// dispatch by comparing view references.
		et_find_reset_password.setOnFocusChangeListener(this);
		et_find_reset_confirm_password.setOnFocusChangeListener(this);
		btn_find_password_del.setOnClickListener(this);
		btn_find_reset_confirm_password_del.setOnClickListener(this);

		et_find_email.setOnFocusChangeListener(this);
		et_find_code_input.setOnFocusChangeListener(this);
		btn_find_email_del.setOnClickListener(this);
		btn_find_email_next.setOnClickListener(this);
		btn_find_code_del.setOnClickListener(this);
		btn_find_send_code.setOnClickListener(this);
		btn_back_find.setOnClickListener(this);

		et_find_email.addTextChangedListener(new TextWatcher() {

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
				// Hiding the code field's delete button here keeps at most one of the email and
				// code delete buttons visible while typing.
				int visibility = s.length() > 0 ? View.VISIBLE : View.GONE;
				btn_find_email_del.setVisibility(visibility);
				btn_find_code_del.setVisibility(View.GONE);
			}
		});
		et_find_code_input.addTextChangedListener(new TextWatcher() {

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
				int visibility = s.length() > 0 ? View.VISIBLE : View.GONE;
				btn_find_code_del.setVisibility(visibility);
				btn_find_email_del.setVisibility(View.GONE);
			}
		});

		et_find_reset_password.addTextChangedListener(new TextWatcher() {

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
				// Reads the field's own text, which holds the same content as s.
				boolean visibility = !TextUtils
						.isEmpty(et_find_reset_password.getText().toString());
				if (visibility) {
					btn_find_password_del.setVisibility(View.VISIBLE);
				} else {
					btn_find_password_del.setVisibility(View.GONE);
				}
			}
		});
		et_find_reset_confirm_password
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						boolean visibility = !TextUtils
								.isEmpty(et_find_reset_confirm_password
										.getText().toString());
						if (visibility) {
							btn_find_reset_confirm_password_del
									.setVisibility(View.VISIBLE);
						} else {
							btn_find_reset_confirm_password_del
									.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == btn_find_email_del) {
			et_find_email.setText("");
		} else if (v == btn_find_email_next) {
			resetPassOK();
		} else if (v == btn_find_code_del) {
			et_find_code_input.setText("");
		} else if (v == btn_find_send_code) {
			getVertifyCode();
		} else if (v == btn_back_find) {
			// Same value the hardware back key stores in onKeyDown before the default handling.
			Constant.LEAVE_DURATIME_TIME = 4500L;
			finish();
		}
		else if (v == btn_find_password_del) {
			et_find_reset_password.setText("");
		} else if (v == btn_find_reset_confirm_password_del) {
			et_find_reset_confirm_password.setText("");
		}
	}

	/**
	 * Requests a verification code for the entered address, unless one was
	 * sent successfully to it within the last 30 minutes.
	 */
	private void getVertifyCode() {
		String email_address = et_find_email.getText().toString();
		if (TextUtils.isEmpty(email_address)) {
			ToastUtil.showToast(R.string.regist_username);
			return;
		}
		// The history is one string of addresses, each followed by a comma, newest first.
		String namehistory = GlobalPrefs.getPreferences(FindPassActivity.this)
				.getAllFindRnterEmail();
		if (!TextUtils.isEmpty(namehistory)) {
			// This is a plain substring test over the joined list, not a match on each entry.
			if (namehistory.contains(email_address)) {
				String entered_time = GlobalPrefs.getPreferences(
						FindPassActivity.this).getFindRnterEmailTime(
						email_address);
				// With no stored time the method skips the 30-minute check and the flag reset, and
				// goes straight to a fresh request.
				if (!TextUtils.isEmpty(entered_time)) {
					long time = Long.parseLong(entered_time);
					long now = System.currentTimeMillis();
					// The window is 30*60*1000 = 1,800,000 ms. A send 600,000 ms ago with the flag
					// true shows the already-sent toast and returns without a request. A send
					// 2,400,000 ms ago falls through.
					if (now - time < 30 * 60 * 1000) {
						boolean result = GlobalPrefs.getPreferences(
								FindPassActivity.this).getFindSendResult(
								email_address);
						if (result) {
							ToastUtil
									.showToast(R.string.regist_vertifycode_send_send_success);
							return;
						}
					}
					// Reached when the window has expired or the last send did not succeed; the
					// flag is cleared before the new request.
					GlobalPrefs.getPreferences(FindPassActivity.this)
							.putFindSendResult(email_address, false);
				}
			} else {
				StringBuilder sb = new StringBuilder(namehistory);
				sb.insert(0, email_address + ",");
				GlobalPrefs.getPreferences(FindPassActivity.this)
						.putAllFindRnterEmail(sb.toString());
			}
		} else {
			StringBuilder sb = new StringBuilder();
			sb.insert(0, email_address + ",");
			GlobalPrefs.getPreferences(FindPassActivity.this)
					.putAllFindRnterEmail(sb.toString());
		}
		// The timestamp is stored before the request is sent, whatever its outcome; the 30-minute
		// check relies on it together with the success flag.
		GlobalPrefs.getPreferences(FindPassActivity.this)
				.putFindRnterEmailTime(email_address,
						String.valueOf(System.currentTimeMillis()));

		propro_find.setVisibility(View.VISIBLE);
		// Captured so onSuccess stores the sent flag under the address the request used.
		send_address = email_address;
		Session.userForgetPassword(FINDID, email_address, this);
	}

	private void resetPassOK() {
		String password = et_find_reset_password.getText().toString();
		String confirm_password = et_find_reset_confirm_password.getText()
				.toString();
		String email_address = et_find_email.getText().toString();
		String email_code = et_find_code_input.getText().toString();
		// Checks run in this order and only the first failing one shows its toast. Nothing is sent
		// unless every check passes.
		if (TextUtils.isEmpty(email_address)) {
			ToastUtil.showToast(R.string.regist_username);
		} else if (!PatternMatchUtil.isEmailAddress(email_address)) {
			ToastUtil.showToast(R.string.regist_name_unpattern);
		} else if (TextUtils.isEmpty(email_code)) {
			ToastUtil.showToast(R.string.regist_enter_code_alert);
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.showToast(R.string.login_password);
		} else if (email_address.equals(password)) {
			ToastUtil.showToast(R.string.regist_name_equal_pass);
		}
		else if (password.length() <= 6 && !PatternMatchUtil.isPassword(password)){
			ToastUtil.showToast(R.string.regist_pass_both);
		}else if(password.length()<=6){
			ToastUtil.showToast(R.string.regist_pass_both);	
		}else if(!PatternMatchUtil.isPassword(password)){

			ToastUtil.showToast(R.string.regist_pass_both);	
		}
		else if (TextUtils.isEmpty(confirm_password)) {
			ToastUtil.showToast(R.string.regist_confirm_password);
		} else if (!password.equals(confirm_password)) {
			ToastUtil.showToast(R.string.regist_password_not_equal);
		} else {
			propro_find.setVisibility(View.VISIBLE);
			// The server checks the code and sets the new password; its reply arrives under
			// FIND_EMAIL_ID.
			Session.userForgetPasswordCheck(FIND_EMAIL_ID, email_address,
					password, email_code, this);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A delete button is visible only while its field both has focus and is non-empty. The
		// email and code buttons hide each other when shown.
		if (v == et_find_email) {
			boolean visibility = !TextUtils.isEmpty(et_find_email.getText()
					.toString()) && hasFocus;
			if (visibility) {
				btn_find_email_del.setVisibility(View.VISIBLE);
				btn_find_code_del.setVisibility(View.GONE);
			} else {
				btn_find_email_del.setVisibility(View.GONE);
			}
		} else if (v == et_find_code_input) {
			boolean visibility = !TextUtils.isEmpty(et_find_code_input
					.getText().toString()) && hasFocus;
			if (visibility) {
				btn_find_code_del.setVisibility(View.VISIBLE);
				btn_find_email_del.setVisibility(View.GONE);
			} else {
				btn_find_code_del.setVisibility(View.GONE);
			}
		} else if (v == et_find_reset_password) {
			boolean visibility = !TextUtils.isEmpty(et_find_reset_password
					.getText().toString()) && hasFocus;
			if (visibility) {
				btn_find_password_del.setVisibility(View.VISIBLE);
			} else {
				btn_find_password_del.setVisibility(View.GONE);
			}
		} else if (v == et_find_reset_confirm_password) {
			boolean visibility = !TextUtils
					.isEmpty(et_find_reset_confirm_password.getText()
							.toString()) && hasFocus;
			if (visibility) {
				btn_find_reset_confirm_password_del
						.setVisibility(View.VISIBLE);
			} else {
				btn_find_reset_confirm_password_del.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onSuccess(PlatformResult result) {
		// The progress bar is hidden on every reply, whichever request it answers.
		propro_find.setVisibility(View.INVISIBLE);
		if (result.getRequestId() == FINDID
				&& result.getRequestCommand() == PlatformCmd.userForgetPassword) {
			ToastUtil.showToast(R.string.regist_vertifycode_send_send_success);
			send_success = true;
			// The flag is stored under the address the code was sent to, even if the field has
			// been edited since.
			GlobalPrefs.getPreferences(FindPassActivity.this)
					.putFindSendResult(send_address, true);
		} else if (result.getRequestId() == FIND_EMAIL_ID
				&& result.getRequestCommand() == PlatformCmd.userForgetPasswordCheck) {
			ToastUtil.showToast(R.string.operate_success);
			String user_name = et_find_email.getText().toString();
			String password = et_find_reset_password.getText().toString();
			// Stores the entered name and new password under fixed cache keys, then returns result
			// code 3 to the caller.
			chuango.putCache("find_success_name", user_name);
			chuango.putCache("find_success_pass", password);
			setResult(3);
			finish();
		} else {
			ToastUtil.showToast(R.string.request_fail);
			send_success = false;
		}
	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int errorCode) {
		propro_find.setVisibility(View.INVISIBLE);
		send_success = false;
		// When forceOffline returns true the method stops here, with no toast and no change to the
		// stored send flag.
		if(OffLine.forceOffline(context, errorCode)) return;
		if (result.getRequestId() == FINDID
				&& result.getRequestCommand() == PlatformCmd.userForgetPassword) {
			// The false flag is stored under the field's current text, which onSuccess does not
			// use.
			String username = et_find_email.getText().toString();
			GlobalPrefs.getPreferences(FindPassActivity.this)
					.putFindSendResult(username, false);
			switch (errorCode) {
			// Error codes 301 and 1301 show user_not_exist; any other code shows request_fail.
			case 301:
			case 1301:
				ToastUtil.showToast(R.string.user_not_exist);
				break;
			default:
				ToastUtil.showToast(R.string.request_fail);
				break;
			}
		} else if (result.getRequestId() == FIND_EMAIL_ID
				&& result.getRequestCommand() == PlatformCmd.userForgetPasswordCheck) {
			LogUtil.i("iii", "find_password_code---->" + errorCode);
			switch (errorCode) {
			// Error code 317 shows regist_vertifycode_error; any other code shows operate_failed.
			case 317:
				ToastUtil.showToast(R.string.regist_vertifycode_error);
				break;
			default:
				ToastUtil.showToast(R.string.operate_failed);
				break;
			}
		}
	}

	@Override
	public void onOtherFailure(PlatformResult result, HttpException exception) {
		// Runs the same way for both requests, since no request id is checked here.
		send_success = false;
		propro_find.setVisibility(View.INVISIBLE);
		ToastUtil.showToast(R.string.connect_fail);
		String username = et_find_email.getText().toString();
		GlobalPrefs.getPreferences(FindPassActivity.this).putFindSendResult(
				username, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Constant.LEAVE_DURATIME_TIME = 4500L;
		}
		return super.onKeyDown(keyCode, event);
	}

}
