/*
 * Callback for a SubContentRequest: onJsonResponse delivers the JSONObject response, and onRequest
 * delivers a PHError for that request.
 */
package listeners;

import org.json.JSONObject;

import app.subcontent.SubContentRequest;
import error.PHError;

public interface JsonListener {
    void onJsonResponse(SubContentRequest request, JSONObject response);

    void onRequest(SubContentRequest request, PHError error);
}
