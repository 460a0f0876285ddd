package state;

import org.json.JSONObject;

/**
 * The state of an ad request: the last data that was published for it.
 */
public class AdRequestData {

    private JSONObject lastData;

    public JSONObject getLastData() {
        return lastData;
    }

    public void setLastData(JSONObject lastData) {
        this.lastData = lastData;
    }
}
