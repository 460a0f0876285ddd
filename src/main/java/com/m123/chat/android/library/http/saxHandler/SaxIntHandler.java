package com.m123.chat.android.library.http.saxHandler;

/**
 * Reads a single integer answer: {@code <value>12</value>}.
 */
public class SaxIntHandler extends SaxHandler {

	/**
	 * null when the value is absent or not a number.
	 */
	public Integer getValue() {
		try {
			return Integer.valueOf(getString("value").trim());
		} catch (Exception e) {
			return null;
		}
	}
}
