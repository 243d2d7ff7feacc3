// Stand-in for the Facebook SDK's Graph response (the SDK can't be had here): the error or null,
// and the object that the Graph returned or null.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final FacebookRequestError error;
    private final JSONObject object;

    GraphResponse(FacebookRequestError error, JSONObject object) {
        this.error = error;
        this.object = object;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return object;
    }
}
