package com.velravik.video.sdk.platform.constant;

/**
 * sdk就支持的platform命令
 *
 */
public enum PlatformCmd {
	// 用户相关
	/** 请求注册 */
	userRegist,
	/** 请求验证注册码 */
	userRegistCheck,
	/** 忘记密码 */
	userForgetPassword,
	/** 忘记密码提交验证码 */
	userForgetPasswordCheck,
	/** 用户登录 */
	userLogin,
	/** 用户登出 */
	userLogout,
	/** 用户重新登录 */
	userReLogin,
	/** 修改密碼 */
	userModifyPassword,
	/** 设置昵称 */
	userSetLikeName,
	/** 设置签名 */
	userSetSign,
	/** 设置头像 */
	userSetPhoto,
	/** 获取用户信息 */
	userGetInfo,
	/** 设置分享 */
	userDeviceShare,
	/** 获取分享列表 */
	userDeviceShareList,
	/** 取消分享 */
	userDeviceShareDel,
	/** 设置关注 */
	userSetLike,
	/** DeiviceGetList */
	deviceGetList,
	/** 添加设备 */
	deviceAdd,
	/** 修改设备 */
	deviceEdit,
	/** 删除设备 */
	deviceDelete,
	/** 设备上线状态 */
	deviceGetState;
}
