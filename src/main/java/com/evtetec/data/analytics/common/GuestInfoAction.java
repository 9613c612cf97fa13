/*
 * Four guest actions; each constant name equals a Value_Guest_* string in CTOConstants.
 */
package com.evtetec.data.analytics.common;

public enum GuestInfoAction {
	register, login, silent_login, logout;
}
