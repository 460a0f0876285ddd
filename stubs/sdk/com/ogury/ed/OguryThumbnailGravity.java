/*
 * Stand-in for the Ogury thumbnail ad's screen corner, which cannot run here.
 */
package com.ogury.ed;

public enum OguryThumbnailGravity {
    TOP_RIGHT
}
