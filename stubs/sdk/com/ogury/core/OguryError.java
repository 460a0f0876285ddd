/*
 * Stand-in for the Ogury SDK's error (core), which cannot run here.
 * The stand-ins never fail, so none is ever made by them.
 */
package com.ogury.core;

public class OguryError extends Exception {

    private final int errorCode;

    public OguryError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
