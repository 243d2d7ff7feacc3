// Stand-in for the Facebook SDK's Graph response (the SDK can't be had here): a() is the error or
// null, b() the object that the Graph returned or null.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final FacebookRequestError error;
    private final JSONObject object;

    GraphResponse(FacebookRequestError error, JSONObject object) {
        this.error = error;
        this.object = object;
    }

    public FacebookRequestError a() {
        return error;
    }

    public JSONObject b() {
        return object;
    }
}
