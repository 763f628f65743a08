/*
 * Stand-in for the Facebook SDK's GraphRequest (see FacebookSdk). It answers /me/invitable_friends
 * with the friends of its setting; any other path gets an empty data list.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    /**
     * Returns nothing, where the SDK returns a GraphRequestAsyncTask; the token and method are
     * ignored.
     */
    public void executeAsync() {
        final JSONObject body = new JSONObject();
        try {
            JSONArray data = new JSONArray();
            if ("/me/invitable_friends".equals(graphPath)) {
                int limit = parameters == null ? Integer.MAX_VALUE : parameters.getInt("limit", Integer.MAX_VALUE);
                for (String id : FacebookSdk.friends().split(",")) {
                    if (!id.isEmpty() && data.length() < limit)
                        data.put(new JSONObject().put("id", id).put("name", "Friend " + id));
                }
            }
            body.put("data", data);
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        FacebookSdk.post(() -> callback.onCompleted(new GraphResponse(body.toString())));
    }
}
