/*
 * Hands i's JSONObject to the listener's c and h's error to the listener's b, skipping each when
 * no listener was given. l continues to super.l only when c(context) is neither JSONObject.NULL
 * nor empty, and url is a plain field with accessors.
 */
package app.subcontent;

import android.content.Context;

import org.json.JSONObject;

public class SubContentRequest extends n3.a_2 {
    private l3.b_2 listener;
    private String url;

    public SubContentRequest(l3.b_2 jsonListener) {
        this.listener = jsonListener;
    }

    @Override
    public String g(Context context) {
        // Stores the first non-null c(context) result in h and reuses it on later calls.
        if (this.h == null) {
            this.h = c(context);
        }
        return this.h;
    }

    @Override
    public void h(m3.a_2 error) {
        l3.b_2 jsonListener = this.listener;
        if (jsonListener != null) {
            jsonListener.b(this, error);
        }
    }

    @Override
    public void i(JSONObject response) {
        l3.b_2 jsonListener = this.listener;
        if (jsonListener != null) {
            jsonListener.c(this, response);
        }
    }

    @Override
    public void l(Context context) {
        // When the check fails, this logs through u3.b_2.d and never calls super.l.
        if (JSONObject.NULL.equals(c(context)) || c(context).length() <= 0) {
            u3.b_2.d("No URL set for PHSubContentRequest");
        } else {
            super.l(context);
        }
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
