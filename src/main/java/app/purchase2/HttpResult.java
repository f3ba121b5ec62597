/*
 * Holds an HTTP status code and a response body, defaulting to 0 and an empty string; HttpClient2
 * sets the body to null for replies other than 200.
 */
package app.purchase2;

public class HttpResult
{
    private int responseCode = 0;
    private String body = "";

    public int getResponseCode() {
        return responseCode;
    }

    public String getBody() {
        return body;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
