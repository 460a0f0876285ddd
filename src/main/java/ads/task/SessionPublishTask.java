package ads.task;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

import state.AdRequestData;
import session.AdSessionManager;
import com.iab.omid.library.madvertise.adsession.a_2;

/**
 * A task that publishes its data to every registered ad session whose id is in the task's
 * session id set.
 */
public class SessionPublishTask extends BaseSessionTask {

    public SessionPublishTask(AdRequestData sourceAdRequest,
                                   HashSet<String> sessionsIds, JSONObject data,
                                   long timeEpoch) {

        super(sourceAdRequest, sessionsIds, data, timeEpoch);
    }

    @Override
    protected String doInBackground(Object... params) {

        // The whole data is serialized on every run, with no comparison against earlier data.
        return  data.toString();
    }

    @Override
    protected void onPostExecute(final String message) {

        // Sessions receive the message before the base class's post-execute step runs.
        publishToSessions(message);
        super.onPostExecute(message);
    }

    /**
     * publishes to all the predefined list of {@link a_2}
     *
     * @param message the message to be published
     */
    private void publishToSessions(String message) {

        AdSessionManager adSessionManager = AdSessionManager.getInstance();

        // With no manager instance, nothing is published and no error is raised.
        if (adSessionManager != null) {

            Collection<a_2> sessions = adSessionManager.getAdSessions();
            for (a_2 adSession : sessions) {
                // An empty id set matches no session.
                if (sessionIds.contains(adSession.getAdSessionId())) {

                    adSession.getAdSessionStatePublisher().
                            a(message, timestamp);
                }
            }
        }
    }
}
