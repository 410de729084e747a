/*
 * Wraps a user's login with the video platform. Static methods cover calls that need no login:
 * login, registration, password reset and user lookup. Instance methods send requests carrying the
 * stored session key. Each call checks its arguments and returns false without sending anything if
 * they fail; otherwise it posts an entity through HttpAsyncExecutor and reports through
 * platformResultHandler as onSuccess, onCommandExecFailure with a nonzero code, or onOtherFailure
 * with the HttpException. A successful login publishes the session through Velravik.setSession,
 * starts VelravikService and initialises Connection. releaseResource undoes these and nulls the
 * key, so instance calls return false until userReLogin succeeds.
 */
package com.velravik.video.sdk.platform.entity;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.http.VelravikHttpClient;
import com.velravik.video.sdk.http.async.HttpAsyncExecutor;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.http.request.Request;
import com.velravik.video.sdk.http.request.param.HttpMethod;
import com.velravik.video.sdk.http.response.Response;
import com.velravik.video.sdk.http.response.handler.HttpModelHandler;
import com.velravik.video.sdk.platform.constant.AddType;
import com.velravik.video.sdk.platform.constant.AppType;
import com.velravik.video.sdk.platform.constant.CollectionType;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.constant.UserType;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.request.DeviceCheckIsAddedRequest;
import com.velravik.video.sdk.platform.request.UserAuthRequest;
import com.velravik.video.sdk.platform.request.UserDeviceAddRequest;
import com.velravik.video.sdk.platform.request.UserDeviceDelRequest;
import com.velravik.video.sdk.platform.request.UserDeviceEditRequest;
import com.velravik.video.sdk.platform.request.UserDeviceListRequest;
import com.velravik.video.sdk.platform.request.UserDeviceShareDelRequest;
import com.velravik.video.sdk.platform.request.UserDeviceShareListRequest;
import com.velravik.video.sdk.platform.request.UserDeviceShareRequest;
import com.velravik.video.sdk.platform.request.UserEditRequest;
import com.velravik.video.sdk.platform.request.UserForgetPwdCheckRequest;
import com.velravik.video.sdk.platform.request.UserForgetPwdRequest;
import com.velravik.video.sdk.platform.request.UserInfoRequest;
import com.velravik.video.sdk.platform.request.UserLogoutRequest;
import com.velravik.video.sdk.platform.request.UserRegCheckRequest;
import com.velravik.video.sdk.platform.request.UserRegRequest;
import com.velravik.video.sdk.platform.request.UserSetLikeNameRequest;
import com.velravik.video.sdk.platform.request.UserSetLikeRequest;
import com.velravik.video.sdk.platform.request.UserSetPhotoRequest;
import com.velravik.video.sdk.platform.request.UserSetSignRequest;
import com.velravik.video.sdk.platform.response.BaseResponse;
import com.velravik.video.sdk.platform.response.DeviceCheckIsAddedResponse;
import com.velravik.video.sdk.platform.response.UserAuthResponse;
import com.velravik.video.sdk.platform.response.UserDeviceListResponse;
import com.velravik.video.sdk.platform.response.UserDeviceShareListResponse;
import com.velravik.video.sdk.platform.response.UserInfoResponse;
import com.velravik.video.sdk.platform.result.DeviceAddResult;
import com.velravik.video.sdk.platform.result.DeviceDeleteResult;
import com.velravik.video.sdk.platform.result.DeviceEditResult;
import com.velravik.video.sdk.platform.result.DeviceGetListResult;
import com.velravik.video.sdk.platform.result.DeviceGetStateResult;
import com.velravik.video.sdk.platform.result.UserDeviceShareDelResult;
import com.velravik.video.sdk.platform.result.UserDeviceShareListResult;
import com.velravik.video.sdk.platform.result.UserDeviceShareResult;
import com.velravik.video.sdk.platform.result.UserForgetPasswordCheckResult;
import com.velravik.video.sdk.platform.result.UserForgetPasswordResult;
import com.velravik.video.sdk.platform.result.UserGetInfoResult;
import com.velravik.video.sdk.platform.result.UserLoginResult;
import com.velravik.video.sdk.platform.result.UserLogoutResult;
import com.velravik.video.sdk.platform.result.UserModifyPasswordResult;
import com.velravik.video.sdk.platform.result.UserReLoginResult;
import com.velravik.video.sdk.platform.result.UserRegistCheckResult;
import com.velravik.video.sdk.platform.result.UserRegistResult;
import com.velravik.video.sdk.platform.result.UserSetLikeNameResult;
import com.velravik.video.sdk.platform.result.UserSetLikeResult;
import com.velravik.video.sdk.platform.result.UserSetPhotoResult;
import com.velravik.video.sdk.platform.result.UserSetSignResult;
import com.velravik.video.sdk.service.VelravikService;
import com.velravik.video.sdk.utils.DanaLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 代表用户登录会话，所有需要登录的接口都是这个简单 创建会话实例后才能调用这个类中的接口，接口的返回值及事件见内部说明。
 */
public class Session implements Serializable {
	/**session被异常终止监听**/
	public interface OnSessionErrorStateListener {
		
		/**
		 * Kinds of abnormal session end. catchSessionErrorState picks one from a platform code:
		 * 331 gives forcedOff, Integer.MAX_VALUE gives disconnect, and 201 or 307 give expire.
		 */
		public enum SessionErrorState {
			expire, //过期
			forcedOff,//强制下线
			disconnect
		}
		
		/**
		 * Called from catchSessionErrorState before the session's resources are released, so the
		 * session key is still set while this runs.
		 */
		public void onSessionError(SessionErrorState errorState);
	}
	private static final long serialVersionUID = -1422725072618167632L;
	
	/**
	 * Error listener used by catchSessionErrorState. When it is null, matching error codes still
	 * release resources, but no one is told.
	 */
	private OnSessionErrorStateListener listener;
	private String username;
	/**
	 * Kept so userReLogin can authenticate again without asking the caller. It is also passed to
	 * Connection.init after each successful login.
	 */
	private String password;
	/**
	 * Sent with every instance request; when it is null or empty, those methods return false. It
	 * is set by the constructor and by userReLogin, and cleared by releaseResource.
	 */
	private String sessionKey;
	/**
	 * Passed with the password to Connection.init, and cleared together with sessionKey in
	 * releaseResource.
	 */
	private String userId;
	/**
	 * Device objects keyed by device id, filled by deviceGetList so that repeated listings return
	 * the same instances. releaseResource destroys each entry's connection before clearing the
	 * map.
	 */
	private Map<String, Device> deviceMap;
	private String userLikeName;

	/**
	 * Private, and within this class called only by userLogin after the server accepted the
	 * credentials, so the key and user id come straight from the auth response.
	 */
	private Session(String username, String password, String sessionKey, String userId) {
		DanaLog.d("new Session Instance:" + username + " " + userId);
		this.username = username;
		this.password = password;
		this.sessionKey = sessionKey;
		this.userId = userId;

		deviceMap = new HashMap<String, Device>();
	}

	public String getUsername() {
		return username;
	}

	/**
	 * 登录
	 * @param username 用户名
	 * @param password 密码
	 * @param pushId push使用，没有可用随机数代替
	 * @param location 用户所在位置
	 * @param loginHandler 登录结果监听
	 * @return 是否成功发出登录请求
	 */
	public static boolean userLogin(final int requestId, final String username, final String password,
			final String pushId, final String location, final platformResultHandler loginHandler) {
		// Returns false with no network activity when the handler is missing or either credential
		// is empty. pushId and location are not checked and go into the request as given.
		if (loginHandler == null || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			return false;
		}
		
		DanaLog.d("login:" + username + " " + pushId + " " + location);

		// The language tag is built as language_country. A default locale with language "en" and
		// country "US" gives "en_US"; a locale with no country gives "en_".
		Locale locale = Locale.getDefault();
		String app_lang = locale.getLanguage() + "_" + locale.getCountry();

		UserAuthRequest request = new UserAuthRequest(requestId, username, password, pushId, AppType.ANDROID,
				app_lang, location);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		// Login uses the shared client obtained from the application context, while the
		// session-bound calls further down use HttpAsyncExecutor.newInstance() with no client
		// argument.
		VelravikHttpClient client = VelravikHttpClient.getInstance(Velravik.getContext());
		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(client);
		// The request runs asynchronously, so the true returned below only means it was handed to
		// the executor. The outcome arrives later through loginHandler.
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse result, Response res) {
				// Code 0 is the only success. Any other code goes to onCommandExecFailure with
				// that code, and no session is created or published.
				if (result.code == 0) {
					DanaLog.w("UserAuth success");

					// UserAuthResponse supplies the session key and user id that the new Session
					// stores and that the service and Connection receive below.
					UserAuthResponse data = result.getCodeMsg(UserAuthResponse.class);
					Context context = Velravik.getContext();
					// 一、自动创建一个会话
					Session session = new Session(username, password, data.session_key, data.user_id);
					// 二、把它放在全局变量供其他地方随时获取
					Velravik.setSession(session);
					// 三、启动消息下推服务
					Intent is = new Intent(context, VelravikService.class);
					// VelravikService gets the new key under the "session_key" extra; without it the
					// started service would not receive the current session key.
					is.putExtra("session_key", data.session_key);
					context.startService(is);
					// 四、连接初始化
					Connection.init(data.user_id, password);

					// The handler is called last, after the session has been published through
					// Velravik.setSession, the push service started with the new key and Connection
					// initialised, so the handler can use all of them at once.
					loginHandler.onSuccess(new UserLoginResult(requestId, session));
				} else {
					DanaLog.w("UserAuth fail:" + result.code);
					// The failure result carries only the request id, with no session attached.
					loginHandler.onCommandExecFailure(new UserLoginResult(requestId), result.code);
				}

			};

			protected void onFailure(HttpException e, Response res) {
				DanaLog.e("UserAuth fail:" + e);
				// Transport errors reach onOtherFailure with the exception, and nothing global is
				// changed.
				loginHandler.onOtherFailure(new UserLoginResult(requestId), e);
			};

		});
		return true;
	}
	
	/**
	 * 重新登录
	 * @param pushId
	 * @param location
	 * @param reLoginHandler
	 * @return
	 */
	public boolean userReLogin(final int requestId, final String pushId, final String location,
			final platformResultHandler reLoginHandler) {
		// Only the handler is checked, because the username and password stored in this object are
		// reused. The request is sent even when the session key was already cleared by an earlier
		// release.
		if(reLoginHandler == null){
			return false;
		}
		DanaLog.d("reLogin:" + username + " " + pushId + " " + location);
		
		Locale locale = Locale.getDefault();
		String app_lang = locale.getLanguage() + "_" + locale.getCountry();

		// Same authentication request as userLogin, built from the credentials kept in this object
		// rather than from the caller.
		UserAuthRequest request = new UserAuthRequest(requestId, username, password, pushId, AppType.ANDROID,
				app_lang, location);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		VelravikHttpClient client = VelravikHttpClient.getInstance(Velravik.getContext());
		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(client);
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse result, Response res) {
				if (result.code == 0) {
					DanaLog.w("UserAuth success");
					
					// Old resources go first. releaseResource stops the service, destroys every
					// cached device connection, uninitialises Connection and nulls the key, so the
					// new key assigned below is not wiped. It also sleeps 400 ms on this
					// callback's thread.
					releaseResource();

					UserAuthResponse data = result.getCodeMsg(UserAuthResponse.class);
					Context context = Velravik.getContext();
					// 一、保存新的session key
					Session.this.sessionKey = data.session_key;
					Session.this.userId = data.user_id;
					// 清除deviceMap
					deviceMap.clear();
					// 二、放在全局变量供其他地方随时获取
					Velravik.setSession(Session.this);
					// 三、启动消息下推服务
					Intent is = new Intent(context, VelravikService.class);
					is.putExtra("session_key", data.session_key);
					context.startService(is);
					// 四、连接初始化
					Connection.init(data.user_id, password);
					
					// The result carries no session, since the caller already holds this one.
					reLoginHandler.onSuccess(new UserReLoginResult(requestId));
				} else {
					DanaLog.w("UserAuth fail:" + result.code);
					// On a nonzero code nothing is released or changed, so the old key and cached
					// devices remain as they were.
					reLoginHandler.onCommandExecFailure(new UserReLoginResult(requestId), result.code);
				}

			};

			protected void onFailure(HttpException e, Response res) {
				DanaLog.e("UserAuth fail:" + e);
				reLoginHandler.onOtherFailure(new UserReLoginResult(requestId), e);
			};

		});
		return true;
	}

	/**
	 * 登出
	 * 
	 * @return 参数不合法返回false
	 */
	public boolean userLogout(final int requestId, final platformResultHandler handler) {
		// Checks the key for null only, while most other instance methods also reject an empty
		// key.
		if (handler == null || sessionKey == null) {
			return false;
		}

		// The entity captures the key before releaseResource nulls it below. Swapping these two
		// steps would put a null key into the logout request.
		UserLogoutRequest request = new UserLogoutRequest(requestId, sessionKey);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		// Local cleanup happens at once, before the server answers, so the session is unusable
		// whichever way the request ends. This call also blocks the calling thread for 400 ms.
		releaseResource();

		// As with the other session-bound calls, the executor is created without the shared client
		// that the static calls pass in.
		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance();
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				// 成功不判断返回结果
				handler.onSuccess(new UserLogoutResult(requestId));
			};

			protected void onFailure(HttpException e, Response res) {
				// 失败不判断异常
				handler.onSuccess(new UserLogoutResult(requestId));

				DanaLog.d(e.toString());

			};
		});

		return true;
	}

	// 清除相关资源
	private void releaseResource() {
		// 一、停止消息下推服务
		Context context = Velravik.getContext();
		Intent is = new Intent(context, VelravikService.class);
		// Stops the service through an Intent for the same VelravikService class that login and
		// re-login start.
		context.stopService(is);

		// 二、清除deviceMap
		Set<Map.Entry<String, Device>> set = deviceMap.entrySet();
		// Each cached device's connection is destroyed with arguments 0 and null before the map is
		// emptied. A Device whose getConnection returned null would throw here.
		for (Map.Entry<String, Device> entry : set) {
			Device device = entry.getValue();
			device.getConnection().destroy(0,null);
		}
		deviceMap.clear();

		// 三、关闭心跳连接
		Connection.uninit();

		// Nulling the key makes every instance method that checks sessionKey return false until
		// userReLogin stores a new one.
		sessionKey = null;
		userId = null;

		// 等待强引用回收
		SystemClock.sleep(400);
		// System.gc only requests a collection. The 400 ms sleep above blocks whichever thread
		// called, including the HTTP callbacks of userReLogin and catchSessionErrorState.
		System.gc();
	}

	/**
	 * 注册用户
	 * 
	 * @param userName
	 *            用户名,必填项
	 * @param password
	 *            密码,必填项
	 * @param userType
	 *            用户类型,必填项
	 * @param manufacturerCode
	 *            厂商码,必填项由管理平台提供
	 * @param handler
	 *            注册结果监听
	 * @return 返回false，用户名，密码，用户类型或厂商码为空
	 */
	public static boolean userRegist(final int requestId, String userName, final String password,
			final UserType userType, final String manufacturerCode, final platformResultHandler handler) {
		// Only the four registration fields are checked; the handler is used as given. Being
		// static, this needs no session key.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || userType == null
				|| TextUtils.isEmpty(manufacturerCode)) {
			return false;
		}

		UserRegRequest request = new UserRegRequest(requestId, userName, password, userType, manufacturerCode);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		VelravikHttpClient client = VelravikHttpClient.getInstance(Velravik.getContext());
		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(client);
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				// Same outcome mapping as the other calls: code 0 means success, and any other
				// code is passed on unchanged to onCommandExecFailure.
				if (data.code == 0) {
					handler.onSuccess(new UserRegistResult(requestId));
				} else {
					handler.onCommandExecFailure(new UserRegistResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new UserRegistResult(requestId), e);
			};
		});

		return true;
	}

	/**
	 * 验证用户注册
	 * 
	 * @param userName
	 *            用户名,必填项
	 * @param activeCode
	 *            验证码,必填项
	 * @param handler
	 *            验证结果监听
	 * @return 返回false，用户名或验证码为空
	 */
	public static boolean userRegistCheck(final int requestId, String userName, final String activeCode,
			final platformResultHandler handler) {
		// The user name and activation code must both be non-empty. The handler is not checked
		// here.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(activeCode)) {
			return false;
		}

		UserRegCheckRequest request = new UserRegCheckRequest(requestId, userName, activeCode);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		VelravikHttpClient client = VelravikHttpClient.getInstance(Velravik.getContext());
		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(client);
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					handler.onSuccess(new UserRegistCheckResult(requestId));
				} else {
					handler.onCommandExecFailure(new UserRegistCheckResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new UserRegistCheckResult(requestId), e);
			};
		});

		return true;
	}

	/**
	 * Forget Password 第一步
	 * @param userName 用户名,必填项
	 * @param handler 操作结果器监听，不能为空
	 * @return
	 */
	public static boolean userForgetPassword(final int requestId, String userName, final platformResultHandler handler) {
		// First step of the reset: only the account name is sent, and success means the server
		// accepted it.
		if (TextUtils.isEmpty(userName) || handler == null) {
			return false;
		}

		UserForgetPwdRequest request = new UserForgetPwdRequest(requestId, userName);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		VelravikHttpClient client = VelravikHttpClient.getInstance(Velravik.getContext());
		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(client);
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					handler.onSuccess(new UserForgetPasswordResult(requestId));
				} else {
					handler.onCommandExecFailure(new UserForgetPasswordResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new UserForgetPasswordResult(requestId), e);
			};
		});

		return true;
	}

	/**
	 * Forget Password 第二步
	 * @param userName
	 * @param newPass
	 * @param checkCode
	 * @param handler
	 * @return
	 */
	public static boolean userForgetPasswordCheck(final int requestId, String userName, String newPass,
			String checkCode, final platformResultHandler handler) {
		// Only userName and handler are checked; newPass and checkCode go into the request as
		// given, so null or empty values are sent.
		if (TextUtils.isEmpty(userName) || handler == null) {
			return false;
		}

		// The request constructor takes the check code before the new password, the reverse of
		// this method's parameter order.
		UserForgetPwdCheckRequest request = new UserForgetPwdCheckRequest(requestId, userName, checkCode, newPass);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		VelravikHttpClient client = VelravikHttpClient.getInstance(Velravik.getContext());
		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(client);
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					handler.onSuccess(new UserForgetPasswordCheckResult(requestId));
				} else {
					handler.onCommandExecFailure(new UserForgetPasswordCheckResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new UserForgetPasswordCheckResult(requestId), e);
			};
		});

		return true;
	}

	/**
	 * 用户修改密码
	 * @param newPass 新密码，必填项
	 * @param handler 操作结果监听
	 * @return 
	 */
	public boolean userModifyPassword(final int requestId, final String newPass, final platformResultHandler handler) {
		// Uses the stored session key, so this returns false straight away after logout or a
		// session error has cleared it.
		if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(newPass) || handler == null) {
			return false;
		}

		// Only the new password is sent with the key. The old password is not asked for or
		// checked.
		UserEditRequest request = new UserEditRequest(requestId, sessionKey, newPass);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);
		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance();
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					handler.onSuccess(new UserModifyPasswordResult(requestId));
				} else {
					handler.onCommandExecFailure(new UserModifyPasswordResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new UserModifyPasswordResult(requestId), e);
			};
		});

		return true;
	}

	/**
	 * 用户修改昵称
	 * @param newName 用户昵称
	 * @param handler 操作结果监听
	 * @return 
	 */
	public boolean userSetLikeName(final int requestId, final String newName, final platformResultHandler handler) {
		// Needs a live session key and a non-empty name; the server alone decides whether the name
		// is accepted.
		if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(newName) || handler == null) {
			return false;
		}

		UserSetLikeNameRequest request = new UserSetLikeNameRequest(requestId, sessionKey, newName);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance();
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					handler.onSuccess(new UserSetLikeNameResult(requestId));
				} else {
					handler.onCommandExecFailure(new UserSetLikeNameResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new UserSetLikeNameResult(requestId), e);
			};
		});

		return true;
	}

	/**
	 * 用户修改个性签名
	 * 
	 * @param newSign
	 *            新个性签名，必填项
	 * @param handler
	 *            结果监听
	 * @return 消息发出
	 */
	public boolean userSetSign(final int requestId, final String newSign, final platformResultHandler handler) {
		// Same checks as userSetLikeName: key, new signature and handler must all be present.
		if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(newSign) || handler == null) {
			return false;
		}

		UserSetSignRequest request = new UserSetSignRequest(requestId, sessionKey, newSign);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance();
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					handler.onSuccess(new UserSetSignResult(requestId));
				} else {
					handler.onCommandExecFailure(new UserSetSignResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new UserSetSignResult(requestId), e);
			};
		});

		return true;
	}

	/**
	 * 用户上传图像
	 * @param photoBase64 图像文件数据经base64编码之后的数据
	 * @param handler 结果监听
	 * @return 消息已发出
	 */
	public boolean userSetPhoto(final int requestId, final String photoBase64, final platformResultHandler handler) {
		// photoBase64 is sent exactly as passed, so it must already be Base64 text. An empty
		// string returns false.
		if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(photoBase64) || handler == null) {
			return false;
		}

		UserSetPhotoRequest request = new UserSetPhotoRequest(requestId, sessionKey, photoBase64);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance();
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					handler.onSuccess(new UserSetPhotoResult(requestId));
				} else {
					handler.onCommandExecFailure(new UserSetPhotoResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new UserSetPhotoResult(requestId), e);
			};
		});

		return true;
	}

	/**
	 * 获取另一个用户的信息
	 * @param userName 用户要获取的目的用户的账号
	 * @param handler 结果监听
	 * @return 消息已发出
	 */
	public static boolean userGetInfo(final int requestId, String userName, final platformResultHandler handler) {
		// Static, so no session key is needed; the target account name alone identifies the user.
		if (TextUtils.isEmpty(userName) || handler == null) {
			return false;
		}

		UserInfoRequest request = new UserInfoRequest(requestId, userName);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		VelravikHttpClient client = VelravikHttpClient.getInstance(Velravik.getContext());
		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(client);
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					UserInfoResponse info = data.getCodeMsg(UserInfoResponse.class);
					// Four response fields are copied into UserInfo: user name, like name, sign
					// text and photo url.
					UserInfo userInfo = new UserInfo(info.user_name, info.like_name, info.sign_text, info.photo_url);
					handler.onSuccess(new UserGetInfoResult(requestId ,userInfo));
				} else {
					handler.onCommandExecFailure(new UserGetInfoResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new UserGetInfoResult(requestId), e);
			};
		});

		return true;
	}

	/**
	 * 用户操作设备分享
	 * @param deviceId 设备id
	 * @param type 分享操作是新增分享，还是删除分享
	 * @param userName 要分享/取消分享的目标用户
	 * @param handler 操作结果监听
	 * @return 消息已发出
	 */
	public boolean userDeviceShare(final int requestId, String deviceId, ShareActionType type, String userName,
			final platformResultHandler handler) {
		// userName must be non-empty even for the public share actions, whose name is replaced
		// just below.
		if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(userName) || type == null
				|| handler == null) {
			return false;
		}
		// 公开分享按私有分享发送，目标用户用占位名
		if (type == ShareActionType.SET_PUBLIC_SHARE) {
			// For example, SET_PUBLIC_SHARE becomes ADD_PRIVATE_SHARE and CANCEL_PUBLIC_SHARE
			// becomes CANCEL_SHARE. In both cases the caller's userName is replaced.
			type = ShareActionType.ADD_PRIVATE_SHARE;
			userName = "xxxx";
		} else if (type == ShareActionType.CANCEL_PUBLIC_SHARE) {
			type = ShareActionType.CANCEL_SHARE;
			userName = "xxxx";
		}

		// type.getNum() is the value sent. Action types other than the two public ones pass
		// through with the caller's userName.
		UserDeviceShareRequest request = new UserDeviceShareRequest(requestId, sessionKey, deviceId, userName, type.getNum());
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance();
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					handler.onSuccess(new UserDeviceShareResult(requestId));
				} else {
					handler.onCommandExecFailure(new UserDeviceShareResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new UserDeviceShareResult(requestId), e);
			};
		});

		return true;
	}

	/**
	 * 获取设备的分享用户列表
	 * @param deviceId
	 * @param page 页码，从1开始
	 * @param pageSize 分页大小，不能小于1
	 * @param handler
	 * @return 消息已发出
	 */
	public boolean userDeviceShareList(final int requestId, final String deviceId, final int page, final int pageSize,
			final platformResultHandler handler) {
		// page and pageSize below 1 are rejected; for example page 0 returns false before anything
		// is sent.
		if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(deviceId) || handler == null || page < 1
				|| pageSize < 1) {
			return false;
		}

		UserDeviceShareListRequest req_entity = new UserDeviceShareListRequest(requestId, sessionKey, deviceId,
				page, pageSize);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(req_entity);

		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance();
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {

			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					// The body is read with getBodyAsList here, whereas deviceGetList reads with
					// getCodeMsgAsList.
					List<UserDeviceShareListResponse> result = data.getBodyAsList(UserDeviceShareListResponse.class);

					List<String> list = new ArrayList<String>();
					// Only the first element's share_users is read. A null or empty body, or null
					// share_users, gives an empty list, so on code 0 the handler always gets a
					// non-null list.
					if (result != null && !result.isEmpty()) {
						String[] shareUsers = result.get(0).share_users;
						if (shareUsers != null) {
							for (String user : shareUsers) {
								list.add(user);
							}
						}
					}

					// deviceId is carried in the result on success, command failure and transport
					// failure alike.
					handler.onSuccess(new UserDeviceShareListResult(requestId, deviceId, list));
				} else {
					handler.onCommandExecFailure(new UserDeviceShareListResult(requestId, deviceId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new UserDeviceShareListResult(requestId, deviceId), e);
			};
		});

		return true;
	}

	/**
	 * 获取分享者拒绝分享
	 * @param deviceId
	 * @param handler
	 * @return 消息已发出
	 */
	public boolean userDeviceShareDel(final int requestId, final String deviceId, final platformResultHandler handler) {
		// Sends only the key and device id; no target user is named, unlike userDeviceShare.
		if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(deviceId) || handler == null) {
			return false;
		}

		UserDeviceShareDelRequest request = new UserDeviceShareDelRequest(requestId, sessionKey, deviceId);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance();
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					handler.onSuccess(new UserDeviceShareDelResult(requestId));
				} else {
					handler.onCommandExecFailure(new UserDeviceShareDelResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new UserDeviceShareDelResult(requestId), e);
			};
		});

		return true;
	}

	/**
	 * 收藏
	 * @param deviceId
	 * @param type
	 * @param handler
	 * @return
	 */
	public boolean userSetLike(final int requestId, final String deviceId, final CollectionType type,
			final platformResultHandler handler) {
		if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(deviceId) || handler == null || type == null) {
			return false;
		}

		// type.getNum() is sent as the collection flag; a null type returns false above.
		UserSetLikeRequest request = new UserSetLikeRequest(requestId, sessionKey, deviceId, type.getNum());
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance();
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					handler.onSuccess(new UserSetLikeResult(requestId));
				} else {
					handler.onCommandExecFailure(new UserSetLikeResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new UserSetLikeResult(requestId), e);
			};
		});

		return true;
	}

	/**
	 * 获取设备列表
	 * @param getType 所要获取设备的分类
	 * @param page 要获取第几页设备列表的内容，从1开始
	 * @param pageSize 每页设备的数量
	 * @param handler 结果监听
	 * @return 消息已发出
	 */
	public boolean deviceGetList(final int requestId, final GetType getType, final int page, final int pageSize,
			final platformResultHandler handler) {
		// Validation matches the other paged calls: page and pageSize must be at least 1.
		if (getType == null || page < 1 || pageSize < 1 || handler == null || TextUtils.isEmpty(sessionKey)) {
			return false;
		}

		UserDeviceListRequest request = new UserDeviceListRequest(requestId, sessionKey, getType, page, pageSize);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);
		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance();
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse result, Response res) {
				if (result.code == 0) {
					DanaLog.d("UserDeviceList success");
					// The list is iterated directly, so a null list from getCodeMsgAsList would
					// throw inside this callback.
					List<UserDeviceListResponse> data = result.getCodeMsgAsList(UserDeviceListResponse.class);

					List<Device> list = new ArrayList<Device>();
					for (UserDeviceListResponse dev : data) {
						// Devices already in the cache are reused and updated in place, so a
						// Device returned by an earlier call changes when a later listing reports
						// new values. Devices missing from this page stay cached.
						Device device = deviceMap.get(dev.device_id);
						if (device == null) {
							device = new Device();
							deviceMap.put(dev.device_id, device); // 保存相应设备，供后续调用。
						}
						// Every field is overwritten from the response, including the id, so a
						// cached object mirrors the latest listing that contained it.
						device.setDeviceId(dev.device_id);
						device.setLikeName(dev.like_name);
						device.setSn(dev.sn);
						device.setDeviceType(dev.device_type);
						device.setChannelNum(dev.channel_num);
						device.setLocation(dev.location);
						device.setIpAddress(dev.ipaddr);
						device.setOwnerName(dev.owner_name);
						device.setOwnerLikeName(dev.owner_like_name);
						device.setGetType(dev.get_type);
						device.setOnline(dev.online);
						device.setCollectionType(dev.is_like);
						device.setShareType(dev.share_type);
						
						list.add(device);
					}

					// The list keeps the server's order and holds the same objects that are stored
					// in deviceMap.
					handler.onSuccess(new DeviceGetListResult(requestId, list));

				} else {
					DanaLog.w("UserDeviceList fail:" + result.code);
					// A failed listing is first checked for session error codes. If one matches,
					// the listener is told and resources are released before onCommandExecFailure
					// runs.
					catchSessionErrorState(result.code);
					handler.onCommandExecFailure(new DeviceGetListResult(requestId), result.code);
				}

			};

			protected void onFailure(HttpException e, Response res) {
				DanaLog.e("UserDeviceList fail:" + e);
				// Transport failures are not passed to catchSessionErrorState, so they never
				// release the session.
				handler.onOtherFailure(new DeviceGetListResult(requestId), e);
			};

		});

		return true;
	}

	/**
	 * 添加设备
	 * @param deviceId 设备id
	 * @param likeName 设备昵称
	 * @param handler 结果监听
	 * @return 消息已发出
	 */
	public boolean deviceAdd(final int requestId, final String deviceId, final String likeName,
			final platformResultHandler handler) {
		// likeName is not checked and may be null or empty; only the device id is required.
		if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(deviceId) || handler == null) {
			return false;
		}

		UserDeviceAddRequest request = new UserDeviceAddRequest(requestId, sessionKey, deviceId, likeName);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance();
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					handler.onSuccess(new DeviceAddResult(requestId));
				} else {
					handler.onCommandExecFailure(new DeviceAddResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new DeviceAddResult(requestId), e);
			};
		});

		return true;
	}

	/**
	 * 更改设备名称
	 * @param deviceId 设备id
	 * @param likeName 新名称
	 * @param handler 结果监听
	 * @return 消息已发出
	 */
	public boolean deviceEdit(final int requestId, final String deviceId, final String likeName,
			final platformResultHandler handler) {
		// As in deviceAdd, only the device id is required, and likeName is sent as given.
		if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(deviceId) || handler == null) {
			return false;
		}

		UserDeviceEditRequest request = new UserDeviceEditRequest(requestId, sessionKey, deviceId, likeName);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance();
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					handler.onSuccess(new DeviceEditResult(requestId));
				} else {
					handler.onCommandExecFailure(new DeviceEditResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new DeviceEditResult(requestId), e);
			};
		});

		return true;
	}

	/**
	 * 删除设备
	 * @param deviceId 设备id
	 * @param handler 结果监听
	 * @return 消息已发出
	 */
	public boolean deviceDelete(final int requestId, final String deviceId, final platformResultHandler handler) {
		if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(deviceId) || handler == null) {
			return false;
		}

		// The cached Device in deviceMap is left as it is; the server's list is the only thing
		// changed here.
		UserDeviceDelRequest request = new UserDeviceDelRequest(requestId, sessionKey, deviceId);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance();
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					handler.onSuccess(new DeviceDeleteResult(requestId));
				} else {
					handler.onCommandExecFailure(new DeviceDeleteResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new DeviceDeleteResult(requestId), e);
			};
		});

		return true;
	}

	/**
	 * 获取设备信息
	 * 
	 * @param deviceIds
	 *            设备id列表
	 * @param handler
	 *            结果监听
	 * @return 消息已发出
	 */
	public boolean deviceGetState(final int requestId, List<String> deviceIds, final int page, final int pageSize,
			final platformResultHandler handler) {
		// A null or empty id list returns false, as do a page or pageSize below 1.
		if (TextUtils.isEmpty(sessionKey) || deviceIds == null || deviceIds.isEmpty() || page < 1 || pageSize < 1
				|| handler == null) {
			return false;
		}

		DeviceCheckIsAddedRequest request = new DeviceCheckIsAddedRequest(requestId, sessionKey, deviceIds, page, pageSize);
		Request req = new Request();
		req.setMethod(HttpMethod.Post);
		req.addEntity(request);

		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance();
		asyncExcutor.execute(req, new HttpModelHandler<BaseResponse>() {
			protected void onSuccess(BaseResponse data, Response res) {
				if (data.code == 0) {
					// The result is logged and iterated directly, so a null list would throw
					// inside this callback.
					List<DeviceCheckIsAddedResponse> list = data.getBodyAsList(DeviceCheckIsAddedResponse.class);
					DanaLog.d(list.toString());
					List<DeviceState> stateList = new ArrayList<DeviceState>();
					for (DeviceCheckIsAddedResponse r : list) {
						DeviceState state = new DeviceState();
						state.setDeviceId(r.device_id);
						// AddType.getAddType converts the numeric is_added flag from the response.
						state.setAddType(AddType.getAddType(r.is_added));
						// For a device this user added, the owner name comes from this session's
						// username rather than the response. The like name comes from the response
						// in both branches.
						if (state.getAddType() == AddType.ADDED_BY_ME) {
							state.setOwnerName(username);
							state.setOwnerLikeName(r.owner_like_name);
						} else {
							state.setOwnerName(r.owner_name);
							state.setOwnerLikeName(r.owner_like_name);
						}
						// OnlineType.getOnlineType converts the numeric online flag. The result
						// keeps the server's order, one state per response element.
						state.setOnlineType(OnlineType.getOnlineType(r.online));
						stateList.add(state);
					}
					handler.onSuccess(new DeviceGetStateResult(requestId, stateList));
				} else {
					handler.onCommandExecFailure(new DeviceGetStateResult(requestId), data.code);
				}
			};

			protected void onFailure(HttpException e, Response res) {
				handler.onOtherFailure(new DeviceGetStateResult(requestId), e);
			};
		});

		return true;
	}
	
	/**
	 * 设置session异常终止监听
	 * @param errorListener
	 */
	public void setOnSessionErrorListener(OnSessionErrorStateListener errorListener){
		// Replaces any earlier listener. Passing null turns notification off, while
		// catchSessionErrorState still releases resources.
		listener = errorListener;
	}

	/**
	 * The listener set last, or null.
	 */
	public OnSessionErrorStateListener getOnSessionErrorListener(){
		return listener;
	}
	
	/**
	 * 监听session是否因过期，异地登录或网络引起中断
	 * @param platformCode
	 */
	public void catchSessionErrorState(int platformCode){
		// 判断session是否被异常终止
		if (platformCode == 201 || platformCode == 307 || platformCode == 331
				|| platformCode == Integer.MAX_VALUE) {
			if (listener != null) {
				// For example, code 331 reports forcedOff, Integer.MAX_VALUE reports disconnect,
				// and 201 or 307 fall through to expire.
				if (platformCode == 331) {
					listener.onSessionError(OnSessionErrorStateListener.SessionErrorState.forcedOff);
				} else if(platformCode == Integer.MAX_VALUE){
					listener.onSessionError(OnSessionErrorStateListener.SessionErrorState.disconnect);
				}else {
					listener.onSessionError(OnSessionErrorStateListener.SessionErrorState.expire);
				}
			}
			// Resources are released whether or not a listener is set, and only after it returns.
			// Afterwards instance methods return false until userReLogin succeeds.
			releaseResource();
		}
	}
}
