/*
 * Stand-in for the Google Play services Tasks API (failure listener), which cannot run here.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
