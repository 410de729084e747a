/*
 * Pairs a time label with the recording files taken under it, for grouped lists; the child count
 * and child lookup treat a null list as empty.
 */
package com.aldaRel.ipc.bean;

import java.util.LinkedList;
import java.util.List;

public class PRGroup {
	
	private String time;
	private List<RecodeFile> fileList = new LinkedList<RecodeFile>();
	
	public PRGroup(String time,List<RecodeFile> fileList) {
		this.time = time;
		this.fileList = fileList;
	}
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Raw List types here let callers pass or read any element type.
	 */
	public List getFileList() {
		return fileList;
	}

	public void setFileList(List file) {
		this.fileList = file;
	}


	public int getChildSize(){
		return (fileList != null)? fileList.size():0;
	}


	/**
	 * Returns the same value as getTime.
	 */
	public String getTimeTitle(){
		return time;
	}


	/**
	 * A null list gives null, and an index out of range throws from the list.
	 */
	public RecodeFile getChild(int position) {
		return  (fileList != null)? fileList.get(position):null;
	}
	
}
