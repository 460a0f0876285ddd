/*
 * Stand-in for the Airship SDK's channel, which cannot run here.
 */
package com.urbanairship.channel;

public class AirshipChannel {

    private final String id;

    /** Made by the UAirship stand-in with the install's channel id. */
    public AirshipChannel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
