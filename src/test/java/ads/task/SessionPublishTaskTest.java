/*
 * Runs SessionPublishTask and GuardedSessionPublishTask against sessions registered in the
 * AdSessionManager singleton. Each test then compares the strings recorded by every session's
 * state publisher.
 */
package ads.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iab.omid.library.madvertise.adsession.a_2;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import session.AdSessionManager;
import state.AdRequestData;

@RunWith(RobolectricTestRunner.class)
public class SessionPublishTaskTest {

    /**
     * The singleton registry is never emptied, so sessions from earlier tests remain registered.
     * Each test therefore uses its own ids.
     */
    private static a_2 register(String id) {
        a_2 session = new a_2(id);
        AdSessionManager.getInstance().addAdSession(session);
        return session;
    }

    private static void run(BaseSessionTask task) throws Exception {
        // Blocks until the background work is done, then idles the main looper so work posted
        // there runs before the assertions.
        task.execute().get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void publishesToEachSessionInItsSetAndNoOther() throws Exception {
        a_2 first = register("s1");
        a_2 second = register("s2");
        a_2 other = register("s3");
        JSONObject data = new JSONObject().put("state", "visible");

        run(new SessionPublishTask(new AdRequestData(),
                new HashSet<String>(Arrays.asList("s1", "s2")), data, 42L));

        assertEquals(Arrays.asList("a:42:" + data), first.getAdSessionStatePublisher().published);
        assertEquals(Arrays.asList("a:42:" + data), second.getAdSessionStatePublisher().published);
        // Session s3 is registered but absent from the task's id set, so nothing is published to
        // it.
        assertTrue(other.getAdSessionStatePublisher().published.isEmpty());
    }

    @Test
    public void guardedTaskPublishesNewDataOnceAndSkipsAnUnchangedRepeat() throws Exception {
        a_2 session = register("g1");
        AdRequestData request = new AdRequestData();
        HashSet<String> ids = new HashSet<String>(Arrays.asList("g1"));

        // All three runs share one AdRequestData. The second run's data serializes to the same
        // text as the first, so only runs 1 and 3 are expected to publish.
        run(new GuardedSessionPublishTask(request, ids, new JSONObject().put("v", 1), 1L));
        run(new GuardedSessionPublishTask(request, ids, new JSONObject().put("v", 1), 2L));
        run(new GuardedSessionPublishTask(request, ids, new JSONObject().put("v", 2), 3L));

        assertEquals(Arrays.asList("b:1:{\"v\":1}", "b:3:{\"v\":2}"),
                session.getAdSessionStatePublisher().published);
    }
}
