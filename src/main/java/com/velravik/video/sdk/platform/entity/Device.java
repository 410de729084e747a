/*
 * Holds one entry of a device list: its identifiers, display text, owner names and decoded status
 * enums. Each status field has two setters. The int setter decodes a raw code through its enum's
 * static lookup, and the enum setter stores the value directly. The two decoders differ on unknown
 * codes: some return null and others return a default. getConnection creates the Connection lazily
 * from deviceId, so deviceId should be set before its first call.
 */
package com.velravik.video.sdk.platform.entity;

import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.platform.constant.CollectionType;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.constant.ShareType;

import java.io.Serializable;

/**
 * 用户拥有的设备
 */
public class Device implements Serializable {

	private static final long serialVersionUID = -1932260257671013184L;
	private String sn;
	private String deviceId;
	private String likeName;
	private DeviceType deviceType;
	private int channelNum;
	private String location;
	private String ipAddress;
	private CollectionType collectionType;
	private ShareType shareType;
	private String ownerName;// 这里的三个是查询别人分享给你设备是的数据
	private String ownerLikeName;
	private GetType getType;
	private OnlineType online;
    /**
     * Created on the first getConnection call and reused after that. A later setDeviceId does not
     * rebuild it.
     */
    private Connection connection;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getLikeName() {
		return likeName;
	}

	public void setLikeName(String likeName) {
		this.likeName = likeName;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * An unknown code becomes IPC through DeviceType's fallback, so deviceType is never null after
	 * this call.
	 */
	public void setDeviceType(int deviceType) {
		this.deviceType = DeviceType.getDeviceType(deviceType);
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerLikeName() {
		return ownerLikeName;
	}

	public void setOwnerLikeName(String ownerLikeName) {
		this.ownerLikeName = ownerLikeName;
	}

	public GetType getGetType() {
		return getType;
	}

	/**
	 * A code outside 1 to 5 leaves getType null.
	 */
	public void setGetType(int get_type) {
		getType = GetType.getGetType(get_type);
	}

	public void setGetType(GetType getType) {
		this.getType = getType;
	}

	public OnlineType getOnline() {
		return online;
	}

	/**
	 * Any value other than 1 or 2 stores OTHER, so this setter never stores null.
	 */
	public void setOnline(int online) {
		this.online = OnlineType.getOnlineType(online);
	}

	public void setOnline(OnlineType online) {
		this.online = online;
	}

	public CollectionType getCollectionType() {
		return collectionType;
	}

	/**
	 * A code other than 0 or 1 sets collectionType to null.
	 */
	public void setCollectionType(int collection_type) {
		collectionType = CollectionType.getCollectionType(collection_type);
	}

    public void setCollectionType(CollectionType collectionType) {
        this.collectionType = collectionType;
    }

	public ShareType getShareType() {
		return shareType;
	}

	/**
	 * A code outside 0 to 2 sets shareType to null.
	 */
	public void setShareType(int share_type) {
		shareType = ShareType.getShareType(share_type);
	}

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }

    /**
     * If deviceId is still null on the first call, the Connection is built with null and kept for
     * this instance.
     */
    public Connection getConnection() {
        if (connection == null) {
            connection = new Connection(deviceId);
        }
        return connection;
    }

}
