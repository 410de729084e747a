/*
 * Mutable holder whose fields are set one by one through setters, with no checks and nothing
 * derived, so the units and consistency of the values rest on whoever sets them.
 */
package com.velravik.video.sdk.device.entity;

/**
 * State of the link to a camera: whether it is up, since when (ms since the epoch), the bytes
 * received and their average rate (bytes per second), and the link's ttl.
 */
public class ConnectionInfo {

	private boolean connected;
	private int avgFlowSize;
	private long startTime;
	/**
	 * A long, so byte counts past 2^31 - 1 fit.
	 */
	private long totalSize;
	private int ttl;

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setAvgFlowSize(int avgFlowSize) {
		this.avgFlowSize = avgFlowSize;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}
}
