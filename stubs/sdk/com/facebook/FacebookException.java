/*
 * Stand-in for the Facebook SDK's error, which cannot run here.
 * The stand-ins never fail, so none is ever made by them.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
