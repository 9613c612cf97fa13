/*
 * Holds one measurement's counters; byte count and operation time start at -1, and reset()
 * restores every initial value.
 */
package com.obmelia.drmagent.v2.internal.bandwidth;

public final class BandwidthMonitor {
	int samplesCount = 0;
	long byteCount = -1;
	long operationTime = -1;
	long startTime = 0;
	long endTime = 0;
	
	public final void reset() {
		this.samplesCount = 0;
		this.byteCount = -1;
		this.operationTime = -1;
		this.startTime = 0;
		this.endTime = 0;
	}
}
