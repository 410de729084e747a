package com.velravik.video.sdk.platform.constant;

/**
 * 应答码
 *
 */
public enum ResponseCode {
	/**
	 * 无错误
	 */
	CODE_0(0),
	/**
	 * 系统错误
	 */
	CODE_1(1),
	/**
	 * 参数错误
	 */
	CODE_100(100),
	/**
	 * 无权限
	 */
	CODE_101(101),
	/**
	 * 离线投递发送数量超过最大限制
	 */
	CODE_102(102),
	/**
	 * 资源不存在
	 */
	CODE_103(103),
	/**
	 * JSON格式错误
	 */
	CODE_104(104),
	/**
	 * 不支持的新协议
	 */
	CODE_105(105),
	/**
	 * 用户存在
	 */
	CODE_201(201),
	/**
	 * 注册参数校验失败
	 */
	CODE_202(202),
	/**
	 * 发送激活邮件失败
	 */
	CODE_203(203),
	/**
	 * 不存在的用户
	 */
	CODE_204(204),
	/**
	 * 密码错误
	 */
	CODE_205(205),
	/**
	 * 这是一个禁止登录用户请联系管理员
	 */
	CODE_206(206),
	/**
	 * 不存在此session key值
	 */
	CODE_207(207),
	/**
	 * 原始密码错误
	 */
	CODE_208(208),
	/**
	 * 新密码错误
	 */
	CODE_209(209),
	/**
	 * 邮箱格式邮箱错误
	 */
	CODE_210(210),
	/**
	 * 更新邮箱失败
	 */
	CODE_211(211),
	/**
	 * 添加邮箱队列错误
	 */
	CODE_212(212),
	/**
	 * 该设备已被用户添加
	 */
	CODE_213(213),
	/**
	 * 设备不存在
	 */
	CODE_214(214),
	/**
	 * 用户密码错误
	 */
	CODE_215(215),
	/**
	 * 未登录，暂不能进行操作
	 */
	CODE_216(216),
	/**
	 * 用户名错误
	 */
	CODE_217(217),
	/**
	 * 用户token值错误
	 */
	CODE_218(218),
	/**
	 * 不存在此邮箱
	 */
	CODE_219(219),
	/**
	 * 不存在此手机
	 */
	CODE_220(220),
	/**
	 * 发送密码验证码失败
	 */
	CODE_221(221),
	/**
	 * 该用户已有两台设备登录于此账户
	 */
	CODE_222(222),
	/**
	 * 注册信息录入redis或memcached错误
	 */
	CODE_223(223),
	/**
	 * 注册码错误
	 */
	CODE_224(224),
	/**
	 * 不能关注自己的设备
	 */
	CODE_225(225),
	/**
	 * nvr不存在
	 */
	CODE_300(300),
	/**
	 * nvr已存在
	 */
	CODE_301(301),
	/**
	 * nvr不在线
	 */
	CODE_302(302),
	/**
	 * 无权限访问该nvr
	 */
	CODE_303(303),
	/**
	 * nvr参数有误
	 */
	CODE_304(304),
	/**
	 * 添加的nvr,deviceId为空或者不合法
	 */
	CODE_305(305),
	/**
	 * nvr与deviceId对应不上
	 */
	CODE_306(306),
	/**
	 * 无效的设备ID
	 */
	CODE_307(307),
	/**
	 * 不是有效的NVR
	 */
	CODE_308(308),
	/**
	 * NVR不支持KV 接口
	 */
	CODE_309(309),
	/**
	 * 非法的NVR KEY
	 */
	CODE_310(310),
	/**
	 * NVR添加跨域
	 */
	CODE_311(311),
	/**
	 * 不同的nvr或者nvr已经添加过此deviceId
	 */
	CODE_312(312),
	/**
	 * NVR通道上线子设备失败
	 */
	CODE_313(313),
    /**
     * NVR通道下线子设备失败
     */
    CODE_314(314),
    /**
     * 子设备设置dev type失败
     */
    CODE_315(315),
    /**
     * 子设备设置厂商信息失败
     */
    CODE_316(316),
    /**
     * 子设备查询dev type失败
     */
    CODE_317(317),
    /**
     * 子设备上下线或设备类型内容不正确
     */
    CODE_318(318),
    /**
     * NVR不存在对应子设备
     */
    CODE_319(319),
    /**
     * 子设备开启转发失败
     */
    CODE_320(320),
    /**
     * 子设备停止转发失败
     */
    CODE_321(321),
    /**
     * 设置设备转发码错误
     */
    CODE_322(322),
    /**
     * 子设备ID为空
     */
    CODE_323(323),
    /**
     * 转发码为空
     */
    CODE_324(324),
    /**
     * NVR无在线小视频通道
     */
    CODE_325(325),
	/**
	 * 微信移动应用登录失败
	 */
	CODE_1000(1000),
	/**
	 * 用户不存在
	 */
	CODE_1001(1001),
	/**
	 * 认证服务失败
	 */
	CODE_1002(1002),
	/**
	 * 不合法的APPID
	 */
	CODE_1101(1101),
	/**
	 * 不合法的APPSECRET
	 */
	CODE_1102(1102),
	/**
	 * AUTHORIZATION CODE错误或者过期
	 */
	CODE_1103(1103),
	/**
	 * REFRESH TOKEN错误
	 */
	CODE_1104(1104),
	/**
	 * REFRESH TOKEN超时
	 */
	CODE_1201(1201),
	/**
	 * 不知道的APP ID
	 */
	CODE_1202(1202),
	/**
	 * 无效的APP SECRET
	 */
	CODE_1203(1203),
	/**
	 * 需要授权
	 */
	CODE_1204(1204),
	/**
	 * 无效的OUTPUT的值
	 */
	CODE_1205(1205),
	/**
	 * 错误的ACCESS TOKEN
	 */
	CODE_1206(1206),
	/**
	 * 错误的REFRESH TOKEN
	 */
	CODE_1207(1207),
	/**
	 * 错误的imei ,openid
	 */
	CODE_1208(1208),
	/**
	 * 错误的APPID/TOKEN
	 */
	CODE_1209(1209),
	/**
	 * 数据库不匹配
	 */
	CODE_1210(1210),
	/**
	 * 无效的SHORTID
	 */
	CODE_1211(1211),
	/**
	 * 无效的DevId/IMEI
	 */
	CODE_1212(1212),
	/**
	 * 无效的PAGE
	 */
	CODE_1213(1213),
	/**
	 * 调用次数超限
	 */
	CODE_1214(1214),
	/**
	 * 相关联的VSTARCODE已经转入数据库
	 */
	CODE_1215(1215),
	/**
	 * IOT设备没有权限评论
	 */
	CODE_1300(1300),
	/**
	 * IOT设备评论影片不存在
	 */
	CODE_1301(1301),
	/**
	 * IOT设备评论内容为空
	 */
	CODE_1302(1302),
	/**
	 * IOT评论内容超过最大长度限制
	 */
	CODE_1303(1303),
	/**
	 * IOT设备评论找不到可以回复的评论ID
	 */
	CODE_1304(1304),
	/**
	 * IOT设备找不到可以删除的评论
	 */
	CODE_1305(1305),
	/**
	 * 提交评论失败
	 */
	CODE_1306(1306),
	/**
	 * 回复评论失败
	 */
	CODE_1307(1307),
	/**
	 * 跳转错误
	 */
	CODE_1308(1308),
	/**
	 * 此IOT上传CER文件已经导入
	 */
	CODE_1309(1309),
	/**
	 * PUSH服务请求参数错误
	 */
	CODE_1401(1401),
	/**
	 * PUSH服务读取DB错误
	 */
	CODE_1402(1402),
	/**
	 * PUSH服务写入DB错误
	 */
	CODE_1403(1403),
	/**
	 * PUSH服务参数错误
	 */
	CODE_1404(1404),
	/**
	 * PUSH SERVICE未知错误
	 */
	CODE_1405(1405),
	/**
	 * PUSH SERVICE广播失败
	 */
	CODE_1406(1406);
	
	/**
	 * Codes group by range: 0 means success, 1 and 100-105 are general errors, 201-225 concern
	 * users and accounts, 300-325 concern NVRs and their sub-devices, 1000-1215 concern login and
	 * token authorization, 1300-1309 IOT comments and 1401-1406 the push service.
	 */
	private int code;

	/**
	 * Each constant's name ends in the number it stores, so CODE_213 holds 213; keep the two in
	 * step when adding codes.
	 */
	ResponseCode(int code) {
		this.code = code;
	}

	/**
	 * Use this rather than ordinal(), which stops matching after the first two constants: CODE_100
	 * has ordinal 2 but code 100. No lookup from int back to a constant is defined here.
	 */
	public int getCode() {
		return code;
	}
}
