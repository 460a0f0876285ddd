package com.m123.chat.android.library.utils.result;

/**
 * Result of a request : {@link Success}, {@link Error} or {@link Ignored} (request not sent)
 *
 * @param <T> type of the value of a success
 */
public abstract class ChatResult<T> {
}
