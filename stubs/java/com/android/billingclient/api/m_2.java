// Stand-in for the Play billing library (com.android.billingclient.api), which no registry this
// build reaches serves; the member names are the ones the billing code calls.
package com.android.billingclient.api;

/**
 * Result of a billing call: b() is the response code (0 success, 1 cancelled by the user), a() a
 * message.
 */
public class m_2 {
    private final int code;
    private final String message;

    public m_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int b() {
        return code;
    }

    public String a() {
        return message;
    }
}
