package com.m123.chat.android.library.utils.result;

/**
 * Failed result carrying the error code of the request
 *
 * @param <T> type of the value of a success
 */
public class Error<T> extends ChatResult<T> {

    private final int errorCode;

    public Error(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
