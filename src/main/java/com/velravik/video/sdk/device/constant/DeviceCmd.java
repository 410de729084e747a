package com.velravik.video.sdk.device.constant;

/**
 * sdk支持的设备命令 (the Connection call a DeviceResult answers)
 *
 */
public enum DeviceCmd {
	/** 搜索局域网设备 */
	searchLanDevice,
	/** 连接设备 */
	connect,
	/** 断开连接 */
	destroy,
	/** 开始实时视频 */
	startLiveVideo,
	/** 停止实时视频 */
	stopLiveVideo,
	/** 设置通道 */
	setChannel,
	/** 开始实时音频 */
	startLiveAudio,
	/** 停止实时音频 */
	stopLiveAudio,
	/** 云台控制 */
	ptzCtrl,
	/** 开始对讲 */
	startTalkBack,
	/** 停止对讲 */
	stopTalkBack,
	/** 获取设备信息 */
	getDeviceDetails,
	/** 设置视频质量 */
	setVideoQuality,
	/** 获取画面方向 */
	getOrientation,
	/** 设置画面方向 */
	setOrientation;
}
