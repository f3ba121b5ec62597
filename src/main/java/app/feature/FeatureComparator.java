/*
 * Orders Feature objects by name, then by version; it holds no state, so the single shared
 * INSTANCE serves every caller.
 */
package app.feature;

import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.Comparator;

public final class FeatureComparator
        implements Comparator {
    public static final FeatureComparator INSTANCE = new FeatureComparator();

    private FeatureComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj1) {
        Feature feature = (Feature) obj;
        Feature feature1 = (Feature) obj1;
        Parcelable.Creator<ApiFeatureRequest> creator = ApiFeatureRequest.CREATOR;
        // The name decides first, so "a" sorts before "b" whatever their versions are; only equal
        // names fall through to the version check.
        if (!feature.getName().equals(feature1.getName())) {
            return feature.getName().compareTo(feature1.getName());
        }
        long l1 = feature.getVersion();
        long l2 = feature1.getVersion();
        // Versions are compared with < and == rather than by subtraction, so large long values
        // cannot flip the sign; versions 3 and 5 give -1.
        if (l1 < l2) {
            return -1;
        }
        return l1 == l2 ? 0 : 1;
    }
}
