/*
 * Wraps a recording file with a creation time parsed from the timestamp inside its name, and makes
 * such files sort newest first.
 */
package com.aldaRel.ipc.bean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecodeFile  implements Comparable<RecodeFile> {
	
	
	private long mCreateTime; 
	private File mFile;

	/**
	 * Leaves the file null and the time at 0.
	 */
	public RecodeFile() {
	}

	//创建RecodeFile对象时，需要将该文件作为参数，创建改对象时，需要设定相应的时间，以便于排序
	public RecodeFile(File file) {
		mFile = file;
		mCreateTime = getDateTime(file);
	}
	
	
	public void setFile(File file) {
		mFile = file;
	}
	
	public File getFile() {
		return mFile;
	}
	
	public void setCreateTime(long createTime) {
		mCreateTime = createTime;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	@Override
	public int compareTo(RecodeFile another) {
		// The other file's time is parsed again from its name rather than read from its stored
		// field. Comparing the other's time against this one makes later times sort first.
		return (Long.valueOf(getDateTime(another.getFile()))).compareTo(mCreateTime);
	}


	//从文件名括号中的时间解析，格式yyyyMMddHHmmss
	private long getDateTime(File file){
		
		Date date = null;
		String finalString = file.getName();
		// Takes the text between the first "(" and the first ")". A name without a ")" makes
		// substring throw here, outside the try block.
		int start = finalString.indexOf("(");
		int end = finalString.indexOf(")");
		// For example, "cam(yyyy_MM_dd HH:mm:ss).mp4" becomes "yyyyMMddHHmmss" before parsing.
		finalString = finalString.substring(start+1, end)
				.replace("_", "").replace(" ", "").replace(":", "");
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
		try {
			date = simpleDateFormat.parse(finalString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A time that does not parse sorts the file as the oldest.
		return date != null ? date.getTime() : 0;
	}
}
