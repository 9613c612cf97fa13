/*
 * Public-field record pairing a URL with a sample count, byte count, operation time and start and
 * end times; toString prints every field on one line.
 */
package com.obmelia.drmagent.v2.internal.bandwidth;

import java.net.URL;

public final class BandwidthMonitorStatistics {
	public URL url;
	public int samplesCount;
	public long byteCount;
	public long operationTime;
	public long startTime;
	public long endTime;
	
	@Override
	public String toString() {
		return "BandwidthMonitorStatistics{" +
				"URL=" + url +
				", _samplesCount=" + samplesCount +
				", byteCount=" + byteCount +
				", operationTime=" + operationTime +
				", startTime=" + startTime +
				", endTime=" + endTime +
				'}';
	}
}
