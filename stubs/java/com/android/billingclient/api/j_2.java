// Stand-in for the Play billing library (com.android.billingclient.api), which no registry this
// build reaches serves; the member names are the ones the billing code calls.
package com.android.billingclient.api;

/**
 * Connection listener: a() on disconnect, b() once setup has finished.
 */
public interface j_2 {
    void a();

    void b(m_2 result);
}
