package session;

import com.iab.omid.library.madvertise.adsession.a_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Holds the ad sessions that are registered, in the order they were added.
 */
public class AdSessionManager {

    private static final AdSessionManager INSTANCE = new AdSessionManager();

    private final ArrayList<a_2> adSessions = new ArrayList<a_2>();

    public static AdSessionManager getInstance() {
        return INSTANCE;
    }

    public void addAdSession(a_2 adSession) {
        adSessions.add(adSession);
    }

    public Collection<a_2> getAdSessions() {
        return Collections.unmodifiableCollection(adSessions);
    }
}
