/*
 * Holds a camera Device together with the names it is shared with, for grouped display; the child
 * count and child lookup treat a missing list as empty.
 */
package com.aldaRel.ipc.bean;

import com.velravik.video.sdk.platform.entity.Device;

import java.util.List;

public class  ShareGroup {

	private Device Camera ;
	private List<String> shareName;


	/**
	 * Leaves shareName null, so remove throws until setShareName provides a list.
	 */
	public ShareGroup(Device Camera) {
		this.Camera = Camera;
	}
	public ShareGroup(Device Camera , List<String> shareName) {
		this.Camera = Camera;
		this.shareName = shareName;
	}

	public Device getDevice() {
		return Camera;
	}
	public List<String> getShareName() {
		return shareName;
	}
	public void setShareName(List<String> shareName) {
		this.shareName = shareName;
	}


	public void remove(int position) {
		shareName.remove(position);
	}


	public int getChildSize(){
		return (shareName != null)? shareName.size():0;
	}


	public String getChild(int position) {
		// Returns an empty string rather than null when there is no list.
		return  (shareName != null)? shareName.get(position):"";
	}


	public String getCameraName() {
		return Camera.getLikeName();
	}
	

}
