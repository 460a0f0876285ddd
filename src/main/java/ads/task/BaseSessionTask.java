package ads.task;

import android.os.AsyncTask;

import java.util.HashSet;

import org.json.JSONObject;

import state.AdRequestData;

/**
 * The base of the session publish tasks: it holds the ad request the data comes from, the ids of
 * the ad sessions to publish to, the data and its time.
 */
public abstract class BaseSessionTask extends AsyncTask<Object, Void, String> {

    protected final AdRequestData adRequestData;
    protected final HashSet<String> sessionIds;
    protected final JSONObject data;
    protected final long timestamp;

    public BaseSessionTask(AdRequestData sourceAdRequest,
                           HashSet<String> sessionsIds, JSONObject data, long timeEpoch) {

        this.adRequestData = sourceAdRequest;
        this.sessionIds = sessionsIds;
        this.data = data;
        this.timestamp = timeEpoch;
    }
}
