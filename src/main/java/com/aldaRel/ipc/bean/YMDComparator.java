/*
 * Orders grid items newest first by comparing their time strings lexically in reverse.
 */
package com.aldaRel.ipc.bean;

import java.util.Comparator;

public class YMDComparator implements Comparator<PRGridItem> {

	public int compare(PRGridItem p1, PRGridItem p2) {
		return p2.getTime().compareTo(p1.getTime());
	}
	
}
