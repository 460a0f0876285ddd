package com.m123.chat.android.library.http.saxHandler;

/**
 * Reads a single boolean answer: {@code <value>true</value>}.
 */
public class SaxBooleanHandler extends SaxHandler {

	/**
	 * false when the value is absent.
	 */
	public boolean isValue() {
		return Boolean.parseBoolean(getString("value"));
	}
}
