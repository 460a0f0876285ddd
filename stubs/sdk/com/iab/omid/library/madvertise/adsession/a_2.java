/*
 * Stand-in for the OMID SDK's ad session class (obfuscated name a_2), which no registry serves.
 * It keeps its id and a state publisher that keeps what it is given to publish.
 */
package com.iab.omid.library.madvertise.adsession;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final String adSessionId;
    private final StatePublisher statePublisher = new StatePublisher();

    public a_2(String adSessionId) {
        this.adSessionId = adSessionId;
    }

    public String getAdSessionId() {
        return adSessionId;
    }

    public StatePublisher getAdSessionStatePublisher() {
        return statePublisher;
    }

    /** Keeps each message that is published, with its kind ("a" or "b") and time. */
    public static class StatePublisher {

        public final List<String> published = new ArrayList<String>();

        public void a(String message, long timestamp) {
            published.add("a:" + timestamp + ":" + message);
        }

        public void b(String message, long timestamp) {
            published.add("b:" + timestamp + ":" + message);
        }
    }
}
