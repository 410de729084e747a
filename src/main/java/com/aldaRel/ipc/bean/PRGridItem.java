/*
 * Holds one screenshot or recording: its file path, its day as text, and a header id that groups
 * the items of one day. compareTo sorts by day, newest first, and then by path in ascending order;
 * a null day or path sorts before any other value.
 */
package com.aldaRel.ipc.bean;

/**
 * 文件夹中的一张截图或一段录像
 * Natural order: newest day first, then by path.
 */
public class PRGridItem implements Comparable<PRGridItem> {

	private String path;
	/** Day of the file, yyyyMMdd. */
	private String time;
	/** Items of the same day share one header id. */
	private int headerId;

	public PRGridItem(String path, String time) {
		this.path = path;
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public String getTime() {
		return time;
	}

	public int getHeaderId() {
		return headerId;
	}

	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}

	@Override
	public int compareTo(PRGridItem another) {
		int day = compare(time, another.time);
		if (day != 0) {
			// Negated so that a later day sorts first.
			return -day;
		}
		// Within the same day, paths sort in ascending order, so the order is stable for equal
		// days.
		return compare(path, another.path);
	}

	/** A null text sorts before any other. */
	private static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		if (b == null) {
			return 1;
		}
		return a.compareTo(b);
	}
}
