// Stand-in for the Play billing library (com.android.billingclient.api), which no registry this
// build reaches serves; the member names are the ones the billing code calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Product details query: the product ids (null for none) and their type.
 */
public class v_2 {
    final List ids;
    final String type;

    private v_2(List ids, String type) {
        this.ids = ids == null ? new ArrayList() : ids;
        this.type = type;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private List ids;
        private String type;

        public a_2 b(List ids) {
            this.ids = ids;
            return this;
        }

        public a_2 c(String type) {
            this.type = type;
            return this;
        }

        public v_2 a() {
            return new v_2(ids, type);
        }
    }
}
