/*
 * Public-field record of a real average, an effective average and a byte count, with toString
 * listing all three.
 */
package com.obmelia.drmagent.v2.internal.bandwidth;

public final class BandwidthSegmentAverage {
	public long realAverage;
	public long effectiveAverage;
	public long byteCount;
	
	@Override
	public String toString() {
		return "BandwidthSegmentAverage{" +
				"_realAverage=" + realAverage +
				", _effectiveAverage=" + effectiveAverage +
				", _byteCount=" + byteCount +
				'}';
	}
}
