// Stand-in for the Tencent open SDK's JSON helper.
package sdkutil;

import org.json.JSONException;
import org.json.JSONObject;

public final class OpenSdkJson {

    private OpenSdkJson() {
    }

    /** Parses a response body; an empty body gives an empty object. */
    public static JSONObject parse(String response) throws JSONException {
        if (response == null || response.trim().isEmpty()) {
            return new JSONObject();
        }
        return new JSONObject(response);
    }
}
