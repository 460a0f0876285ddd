package com.m123.chat.android.library.utils.result;

/**
 * Result of a request which has not been sent (no session, no network)
 *
 * @param <T> type of the value of a success
 */
public final class Ignored<T> extends ChatResult<T> {

    /**
     * The single instance, raw so that it stands for a result of any type
     */
    @SuppressWarnings("rawtypes")
    public static final Ignored instance = new Ignored();

    private Ignored() {
    }
}
