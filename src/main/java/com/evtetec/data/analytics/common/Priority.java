/*
 * Three priority levels; getValue returns each one's fixed int, smallest for HIGH.
 */
package com.evtetec.data.analytics.common;

public enum Priority {
	HIGH(11), MEDIUM(33), LOW(55);
	private int value;

	Priority(int i) {
		this.value = i;
	}

	public int getValue() {
		return this.value;
	}
}
