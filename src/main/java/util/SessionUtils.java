package util;

import org.json.JSONObject;

/**
 * Helpers for the data that ad sessions publish.
 */
public class SessionUtils {

    /**
     * Two data are equal when both are null, or when they serialize to the same text.
     */
    public static boolean isEqual(JSONObject first, JSONObject second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.toString().equals(second.toString());
    }
}
