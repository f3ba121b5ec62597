// Stand-in for the Play billing library (com.android.billingclient.api), which no registry this
// build reaches serves; the member names are the ones the billing code calls.
package com.android.billingclient.api;

/**
 * Consume listener: the result and the consumed token.
 */
public interface o_2 {
    void a(m_2 result, String token);
}
