/*
 * Stand-in for the Google Play services Tasks API (completion listener), which cannot run here.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
