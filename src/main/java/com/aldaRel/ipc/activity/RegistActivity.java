/*
 * Runs the e-mail registration screen: the user enters an address, a password twice and a
 * verification code, and the screen drives the Velravik platform session in two steps. Tapping the
 * send-code link validates the fields, records the address and send time in GlobalPrefs, and
 * issues userRegist with request id CODE_ID. Tapping OK re-validates, checks the code field and
 * issues userRegistCheck with REGIST_ID. Results come back through this activity's
 * platformResultHandler methods, which tell the steps apart by request id and command and keep a
 * per-address send flag that holds off repeat sends for 30 minutes.
 */
package com.aldaRel.ipc.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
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
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.UserType;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

public class RegistActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener, platformResultHandler {
	/**
	 * Input fields; each has a matching clear button whose visibility tracks the field's text and
	 * focus.
	 */
	private EditText et_regist_username, et_regist_password,
			et_regist_confirm_password, et_regist_code_input;
	private Button regist_message_ok, btn_back_regist,
			btn_regist_confirm_password_del, btn_regist_username_del,
			btn_regist_code_del, btn_regist_password_del;
	/**
	 * Spinner shown while a platform request is in flight; every result, failure and session-error
	 * path hides it again.
	 */
	private ProgressBar propro_re;
	private TextView ib_send_code;
	/**
	 * Shared platform session, read once in init; it may be null, in which case no session-error
	 * listener is installed.
	 */
	private Session session;
	/**
	 * Request ids echoed back in PlatformResult.getRequestId(), so the callbacks can tell a code
	 * send (0) from a registration check (1).
	 */
	private final int CODE_ID = 0;
	private final int REGIST_ID = 1;
	/** The name the last code request went to. */
	private String send_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_activity);
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sets the shared static to 12,000,000 (12 * 1000 * 1000) each time this screen pauses.
		Constant.LEAVE_DURATIME_TIME = 12 * 1000 * 1000;
	}

	/**
	 * Binds views and wires listeners; must run after setContentView, since every findViewById
	 * here reads the regist_activity layout.
	 */
	private void init() {
		propro_re = (ProgressBar) findViewById(R.id.propro_re);
		et_regist_username = (EditText) findViewById(R.id.et_regist_username);
		et_regist_password = (EditText) findViewById(R.id.et_regist_password);
		et_regist_confirm_password = (EditText) findViewById(R.id.et_regist_confirm_password);
		et_regist_code_input = (EditText) findViewById(R.id.et_regist_code_input);
		ib_send_code = (TextView) findViewById(R.id.ib_send_code);
		// Underlines the send-code text so it reads as a link.
		ib_send_code.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		et_regist_password.setTypeface(Typeface.SANS_SERIF);
		et_regist_confirm_password.setTypeface(Typeface.SANS_SERIF);
		et_regist_username.setOnFocusChangeListener(this);
		et_regist_password.setOnFocusChangeListener(this);
		et_regist_confirm_password.setOnFocusChangeListener(this);
		et_regist_code_input.setOnFocusChangeListener(this);
		btn_regist_username_del = (Button) findViewById(R.id.btn_regist_username_del);
		btn_regist_password_del = (Button) findViewById(R.id.btn_regist_password_del);
		btn_regist_confirm_password_del = (Button) findViewById(R.id.btn_regist_confirm_password_del);
		btn_regist_code_del = (Button) findViewById(R.id.btn_regist_code_del);
		regist_message_ok = (Button) findViewById(R.id.regist_message_ok);
		btn_back_regist = (Button) findViewById(R.id.btn_back_regist);
		btn_regist_username_del.setOnClickListener(this);
		btn_regist_password_del.setOnClickListener(this);
		btn_regist_confirm_password_del.setOnClickListener(this);
		btn_regist_code_del.setOnClickListener(this);
		ib_send_code.setOnClickListener(this);
		regist_message_ok.setOnClickListener(this);
		btn_back_regist.setOnClickListener(this);
		// Each watcher shows its clear button as soon as the field has text and hides it when
		// emptied, whatever the focus.
		et_regist_username.addTextChangedListener(new TextWatcher() {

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
				boolean visibility_username = TextUtils
						.isEmpty(et_regist_username.getText().toString()) ? false
						: true;
				if (visibility_username) {
					btn_regist_username_del.setVisibility(View.VISIBLE);
				} else {
					btn_regist_username_del.setVisibility(View.GONE);
				}
			}

		});
		et_regist_password.addTextChangedListener(new TextWatcher() {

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
				boolean visibility_password = TextUtils
						.isEmpty(et_regist_password.getText().toString()) ? false
						: true;
				if (visibility_password) {
					btn_regist_password_del.setVisibility(View.VISIBLE);
				} else {
					btn_regist_password_del.setVisibility(View.GONE);
				}
			}

		});
		et_regist_confirm_password.addTextChangedListener(new TextWatcher() {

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
				boolean visibility_confirm = TextUtils
						.isEmpty(et_regist_confirm_password.getText()
								.toString()) ? false : true;
				if (visibility_confirm) {
					btn_regist_confirm_password_del.setVisibility(View.VISIBLE);
				} else {
					btn_regist_confirm_password_del.setVisibility(View.GONE);
				}
			}

		});
		
		et_regist_code_input.addTextChangedListener(new TextWatcher() {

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
				boolean visibility_code = TextUtils
						.isEmpty(et_regist_code_input.getText().toString()) ? false
						: true;
				if (visibility_code) {
					btn_regist_code_del.setVisibility(View.VISIBLE);
				} else {
					btn_regist_code_del.setVisibility(View.GONE);
				}
			}
		});
		session = Velravik.getSession();
		if(session != null){
			// The listener is also kept in sessionErrorListener; it hides the spinner and picks a
			// message for the offline notice.
			session.setOnSessionErrorListener(sessionErrorListener = new Session.OnSessionErrorStateListener() {
				
				@Override
				public void onSessionError(Session.OnSessionErrorStateListener.SessionErrorState value) {
					propro_re.setVisibility(View.INVISIBLE);
					// Stays 0 for any error state other than the three checked below, and 0 is
					// then passed on to forceOfflineShow.
					int messageId = 0;
					if(value == Session.OnSessionErrorStateListener.SessionErrorState.forcedOff){
						messageId = R.string.force_offline;
					}else if(value == Session.OnSessionErrorStateListener.SessionErrorState.expire){
						messageId = R.string.force_offline_expire;
						// On expiry a re-login is started with a handler that ignores every
						// outcome; the notice is shown either way.
						session.userReLogin(0, null, null, new platformResultHandler() {
							
							@Override
							public void onSuccess(PlatformResult platformResult) {
							}
							
							@Override
							public void onOtherFailure(PlatformResult platformResult,
									HttpException exception) {
								
							}
							
							@Override
							public void onCommandExecFailure(
									PlatformResult platformResult, int errorcode) {
								
							}
						});
					}else if(value == Session.OnSessionErrorStateListener.SessionErrorState.disconnect){
						messageId = R.string.force_offline_off;
					}
					OffLine.forceOfflineShow(context, messageId);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; any id not listed is ignored.
		switch (v.getId()) {
		case R.id.regist_message_ok:
			registRequest();
			break;
		case R.id.btn_back_regist:
			// Back via the on-screen button sets the shared static to 4500 before closing, as the
			// hardware back key does.
			Constant.LEAVE_DURATIME_TIME = 4500L;
			finish();
			break;
		case R.id.btn_regist_username_del:
			et_regist_username.setText("");
			break;
		case R.id.btn_regist_password_del:
			et_regist_password.setText("");
			break;
		case R.id.btn_regist_confirm_password_del:
			et_regist_confirm_password.setText("");
			break;
		case R.id.ib_send_code:
			getCodeRequest();
			break;
		case R.id.btn_regist_code_del:
			et_regist_code_input.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a verification code only when sendCodeEmpty passes, and skips the request if one
	 * already succeeded for this address less than 30 minutes ago.
	 */
	private void getCodeRequest() {
		if (sendCodeEmpty()) {
			String username = et_regist_username.getText().toString();
			String password = et_regist_password.getText().toString();
			String namehistory = GlobalPrefs.getPreferences(this)
					.getAllRegistRnterEmail();
			if (!TextUtils.isEmpty(namehistory)) {
				if (namehistory.contains(username)) {
					String entered_time = GlobalPrefs.getPreferences(this)
							.getRegistRnterEmailTime(username);
					if (!TextUtils.isEmpty(entered_time)) {
						// 1000 * 60 * 30 = 1,800,000 ms. Example: a send succeeded at time T; a
						// retry at T + 10 min with the flag true toasts success and returns
						// without a request, while a retry at T + 31 min clears the flag and sends
						// again.
						if (System.currentTimeMillis()
								- Long.parseLong(entered_time) < 1000 * 60 * 30
								&& GlobalPrefs.getPreferences(this)
										.getRegistSendResult(username)) {
							ToastUtil
									.showToast(R.string.regist_vertifycode_send_send_success);
							return;
						} else {
							// The window has passed or the last send failed, so the flag is
							// cleared before a fresh send.
							GlobalPrefs.getPreferences(this)
									.putRegistSendResult(username, false);
						}
					}
				} else {
					// A new address is put at the front of the history, with a trailing comma.
					StringBuilder sb = new StringBuilder(namehistory);
					sb.insert(0, username + ",");
					String nameHistory = sb.toString();
					GlobalPrefs.getPreferences(this).putAllRegistRnterEmail(
							nameHistory);
				}
			} else {
				StringBuilder sb = new StringBuilder();
				sb.insert(0, username + ",");
				String nameHistory = sb.toString();
				GlobalPrefs.getPreferences(this).putAllRegistRnterEmail(
						nameHistory);
			}
			// The send time is stamped before the request, so it is updated even if the request
			// later fails; only the flag records success.
			GlobalPrefs.getPreferences(this)
					.putRegistRnterEmailTime(username,
							String.valueOf(System.currentTimeMillis()));
			propro_re.setVisibility(View.VISIBLE);
			// Remembered so onSuccess sets the flag for the address actually sent, even if the
			// field is edited before the reply.
			send_name = username;
			Session.userRegist(CODE_ID, username, password, UserType.EMAIL,
					"8A001401", this);
		}
	}
	/**
	 * Runs the full field validation again plus the code check, then asks the platform to confirm
	 * the code for the entered address.
	 */
	private void registRequest() {
		if (registEmpty()) {
			String username = et_regist_username.getText().toString();
			String code = et_regist_code_input.getText().toString();
			// Resets the send-code link text and makes sure it is enabled before the check goes
			// out.
			ib_send_code.setText(R.string.regist_get_code);
			ib_send_code.setEnabled(true);
			propro_re.setVisibility(View.VISIBLE);
			Session.userRegistCheck(REGIST_ID, username, code, RegistActivity.this);
		}
	}

	/**
	 * Returns true when the fields are valid, despite the name. Checks run in order and the first
	 * failure shows its toast: address present and an e-mail address, password present and not
	 * equal to the address, longer than 6 characters and accepted by isPassword, then confirmation
	 * present and equal. A 6-character password fails; 7 can pass.
	 */
	private boolean sendCodeEmpty() {
		boolean valid = false;
		String username = et_regist_username.getText().toString();
		String password = et_regist_password.getText().toString();
		String confirm_password = et_regist_confirm_password.getText()
				.toString();
		if (TextUtils.isEmpty(username)) {
			ToastUtil.showToast(R.string.regist_username);
		} else if (!(PatternMatchUtil.isEmailAddress(username))) {
			ToastUtil.showToast(R.string.regist_name_unpattern);
		}
		else if (TextUtils.isEmpty(password)) {
			ToastUtil.showToast(R.string.login_password);
		} else if (username.equals(password)) {
			ToastUtil.showToast(R.string.regist_name_equal_pass);
		} else if (!(password.length() > 6)
				&& !(PatternMatchUtil.isPassword(password))) {
			ToastUtil.showToast(R.string.regist_pass_both);
		} else if (!(password.length() > 6)) {
			ToastUtil.showToast(R.string.regist_pass_both);
		} else if (!(PatternMatchUtil.isPassword(password))) {
			ToastUtil.showToast(R.string.regist_pass_both);
		} else if (TextUtils.isEmpty(confirm_password)) {
			ToastUtil.showToast(R.string.regist_confirm_password);
		} else if (!(password.equals(confirm_password))) {
			ToastUtil.showToast(R.string.regist_password_not_equal);
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Adds one rule to sendCodeEmpty: the code field must not be empty. Any failure shows only the
	 * first toast hit.
	 */
	private boolean registEmpty() {
		boolean valid = false;
		if (sendCodeEmpty()) {
			String code = et_regist_code_input.getText().toString();
			if (TextUtils.isEmpty(code)) {
				ToastUtil.showToast(R.string.regist_enter_code_alert);
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Handles success for both steps; a result whose request id or command does not match is
	 * ignored apart from hiding the spinner.
	 */
	@Override
	public void onSuccess(PlatformResult platformResult) {
		propro_re.setVisibility(View.INVISIBLE);
		LogUtil.i("iii", "regist---code-onSuccess-0000->");
		if (platformResult.getRequestId() == CODE_ID) {
			if (platformResult.getRequestCommand() == PlatformCmd.userRegist) {
				ToastUtil.showToast(R.string.regist_vertifycode_send_send_success);
				// The flag is keyed by the name that was sent, not by the field's text at callback
				// time.
				GlobalPrefs.getPreferences(this).putRegistSendResult(send_name,
						true);
			}
		} else if (platformResult.getRequestId() == REGIST_ID) {
			if (platformResult.getRequestCommand() == PlatformCmd.userRegistCheck) {
				ToastUtil.showToast(R.string.regist_success);
				// Reads the fields at callback time and caches them under two keys before opening
				// LoginActivity and closing this screen.
				String username = et_regist_username.getText().toString();
				String password = et_regist_password.getText().toString();
				chuango.putCache("regist_user_name", username);
				chuango.putCache("regist_password", password);
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}
		}
	}

	/**
	 * Server-side rejections. When OffLine.forceOffline returns true the session case has been
	 * handled there and nothing else runs.
	 */
	@Override
	public void onCommandExecFailure(PlatformResult result, int code) {
		propro_re.setVisibility(View.INVISIBLE);
		if(!OffLine.forceOffline(context, code)){
			LogUtil.i("iii", "regist---code-onCommandExecFailure-->" + code);
			if (result.getRequestId() == CODE_ID
					&& result.getRequestCommand() == PlatformCmd.userRegist) {
				// Here the flag is cleared for the address currently in the field, not for
				// send_name.
				String username = et_regist_username.getText().toString();
				GlobalPrefs.getPreferences(this).putRegistSendResult(username,
						false);
				// Codes 311 and 318 both show the repeat-user message; any other code gets the
				// generic send-error toast.
				switch (code) {
				// 该用户名已经注册过，不能重复注册
				case 311:
					ToastUtil.showToast(R.string.regist_user_repeat);
					break;
				case 318:
					ToastUtil.showToast(R.string.regist_user_repeat);
					break;
				default:
					ToastUtil.showToast(R.string.regist_vertifycode_send_error);
					break;
				}
			} else if (result.getRequestId() == REGIST_ID
					&& result.getRequestCommand() == PlatformCmd.userRegistCheck) {
				switch (code) {
				// 验证码错误
				case 317:
					ToastUtil.showToast(R.string.regist_vertifycode_error);
					break;
				default:
					ToastUtil.showToast(R.string.regist_fail);
					break;
				}
			}
		}
	}

	/**
	 * Transport-level failure for either request: shows a connection error and clears the send
	 * flag for the address now in the field.
	 */
	@Override
	public void onOtherFailure(PlatformResult result, HttpException exception) {
		propro_re.setVisibility(View.INVISIBLE);
		ToastUtil.showToast(R.string.connect_fail);
		String username = et_regist_username.getText().toString();
		GlobalPrefs.getPreferences(this).putRegistSendResult(username, false);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_regist_username:
			boolean length_username = TextUtils
					.isEmpty(et_regist_username.getText().toString());
			// On focus change a clear button is shown only while its field is focused and
			// non-empty; losing focus always hides it.
			boolean visibility_username = (length_username || (!hasFocus)) ? false
					: true;
			if (visibility_username) {
				btn_regist_username_del.setVisibility(View.VISIBLE);
			} else {
				btn_regist_username_del.setVisibility(View.GONE);
			}
			break;
		case R.id.et_regist_password:
			boolean length_password = TextUtils
					.isEmpty(et_regist_password.getText().toString());
			boolean visibility_password = (length_password || (!hasFocus)) ? false
					: true;
			if (visibility_password) {
				btn_regist_password_del.setVisibility(View.VISIBLE);
			} else {
				btn_regist_password_del.setVisibility(View.GONE);
			}
			break;
		case R.id.et_regist_confirm_password:
			boolean length_confirm = TextUtils
					.isEmpty(et_regist_confirm_password.getText().toString());
			boolean visibility_confirm = (length_confirm || (!hasFocus)) ? false
					: true;
			if (visibility_confirm) {
				btn_regist_confirm_password_del.setVisibility(View.VISIBLE);
			} else {
				btn_regist_confirm_password_del.setVisibility(View.GONE);
			}
			break;
		case R.id.et_regist_code_input:
			boolean length_code = TextUtils
					.isEmpty(et_regist_code_input.getText().toString());
			boolean visibility_code = (length_code || (!hasFocus)) ? false
					: true;
			if (visibility_code) {
				btn_regist_code_del.setVisibility(View.VISIBLE);
			} else {
				btn_regist_code_del.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 监听返回键
		// The hardware back key sets the shared static to 4500 and then lets the default handling
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Constant.LEAVE_DURATIME_TIME = 4500L;
		}
		return super.onKeyDown(keyCode, event);
	}
}
