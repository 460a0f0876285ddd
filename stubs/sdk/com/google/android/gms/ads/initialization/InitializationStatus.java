/*
 * Stand-in for the Google Mobile Ads SDK (initialization status), which cannot run here.
 * The app only receives it; it carries nothing.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
