package ads.task;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

import state.AdRequestData;
import session.AdSessionManager;
import com.iab.omid.library.madvertise.adsession.a_2;
import util.SessionUtils;

/**
 * A task that publishes its data to the matching ad sessions only when the data differs from
 * the last data stored in the {@link AdRequestData}.
 */
public class GuardedSessionPublishTask extends  BaseSessionTask {

    public GuardedSessionPublishTask(AdRequestData sourceAdRequest,
                              HashSet<String> sessionsIds, JSONObject data, long timeEpoch) {

        super(sourceAdRequest, sessionsIds, data, timeEpoch);
    }

    @Override
    protected String doInBackground(Object... params) {

        // Equal data returns null and leaves the stored last data untouched, so an unchanged
        // repeat is never published.
        if (SessionUtils.isEqual(data,
                adRequestData.getLastData()) == true) {
            //The data is the same as the last stored data, nothing to publish
            return null;
        }

        //Store the new data and return the message
        adRequestData.setLastData(data);
        return data.toString();
    }

    @Override
    protected void onPostExecute(final String message) {

        // A null message, from unchanged data, skips publishing, but the base post-execute step
        // still runs.
        if (TextUtils.isEmpty(message) == false) {
            publishToSessions(message);
        }

        super.onPostExecute(message);
    }

    /**
     * publishes to all the predefined list of {@link a_2}
     *
     * @param message the message to be published
     */
    private void publishToSessions(String message) {

        AdSessionManager adSessionManager = AdSessionManager.getInstance();

        // The last data is already stored by now, so without a manager this data is skipped and an
        // identical repeat is not published later.
        if (adSessionManager != null) {

            Collection<a_2> sessions = adSessionManager.getAdSessions();
            for (a_2 adSession : sessions) {
                if (sessionIds.contains(adSession.getAdSessionId())) {

                    adSession.getAdSessionStatePublisher().
                            b(message, timestamp);
                }
            }
        }
    }

}
