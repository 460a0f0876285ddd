package com.m123.chat.android.library.utils.result;

/**
 * Successful result carrying its value
 *
 * @param <T> type of the value
 */
public class Success<T> extends ChatResult<T> {

    private final T value;

    public Success(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
