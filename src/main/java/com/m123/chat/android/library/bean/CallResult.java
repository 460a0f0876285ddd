package com.m123.chat.android.library.bean;

/**
 * Result of a sign in call : nothing done (empty), aborted, or a response code (0 = success)
 */
public class CallResult {

    private static final int STATUS_EMPTY = 0;
    private static final int STATUS_RESULT = 1;
    private static final int STATUS_ABORT = 2;

    private final int status;
    private final int responseCode;

    private CallResult(int status, int responseCode) {
        this.status = status;
        this.responseCode = responseCode;
    }

    /**
     * @return a result for nothing done : neither success nor abort, code 0
     */
    public static CallResult empty() {
        return new CallResult(STATUS_EMPTY, 0);
    }

    /**
     * @return a successful result (code 0)
     */
    public static CallResult success() {
        return withResult(0);
    }

    /**
     * @param code response code, 0 for success
     * @return a result with the given response code
     */
    public static CallResult withResult(int code) {
        return new CallResult(STATUS_RESULT, code);
    }

    /**
     * @return an aborted result
     */
    public static CallResult abort() {
        return new CallResult(STATUS_ABORT, 0);
    }

    public boolean isSuccess() {
        return is(0);
    }

    public boolean isAbort() {
        return status == STATUS_ABORT;
    }

    /**
     * @param code response code
     * @return true if the result carries the given response code
     */
    public boolean is(int code) {
        return status == STATUS_RESULT && responseCode == code;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
