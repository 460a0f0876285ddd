/*
 * Stand-in for the Google Play services Tasks API (success listener), which cannot run here.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
