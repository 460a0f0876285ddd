package com.m123.chat.android.library.http.saxHandler;

import com.m123.chat.android.library.bean.User;

/**
 * Reads the answer to a sent message: {@code <messageId>id</messageId>} and one
 * {@code <user/>}.
 */
public class SaxSendMessageHandler extends SaxUsersHandler {

	/**
	 * 0 when absent.
	 */
	public long getMessageId() {
		try {
			return Long.parseLong(getString("messageId").trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * null when the answer holds no user.
	 */
	public User getUser() {
		return getUsers().isEmpty() ? null : getUsers().get(0);
	}
}
