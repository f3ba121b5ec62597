/*
 * Rebuilds an ApiFeatureRequest from a parcel written in the header-and-field layout that
 * ParcelReader reads. It bounds the object by its header, reads each field by its id, and passes
 * the collected values to the constructor. newArray supplies the typed array that the
 * Parcelable.Creator contract needs.
 */
package app.feature;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.ArrayList;

import app.parcel.ParcelReader;

public final class ApiFeatureRequestCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // i is the end position of this object's data, and the loop stops there, so fields that
        // belong to whatever follows in the parcel are not consumed.
        int i = ParcelReader.beginHeader(parcel);
        String s = null;
        boolean flag = false;
        ArrayList arraylist = null;
        String s1 = null;
        while (parcel.dataPosition() < i) {
            int k = ParcelReader.readHeaderField(parcel);
            switch (ParcelReader.getFieldId(k)) {
            default:
                // Unknown ids are skipped using their header, so a parcel with extra fields still
                // reads; any field that is absent keeps its null or false default.
                ParcelReader.skipField(parcel, k);
                break;
            case 1:
                arraylist = ParcelReader.readTypedList(parcel, k, Feature.CREATOR);
                break;
            case 2:
                flag = ParcelReader.readBoolean(parcel, k);
                break;
            case 3:
                s1 = ParcelReader.readString(parcel, k);
                break;
            case 4:
                s = ParcelReader.readString(parcel, k);
                break;
            }
        }
        ParcelReader.finishHeader(parcel, i);
        // The constructor takes the list, then the flag, then field 3, then field 4, so the two
        // strings must not be swapped.
        return new ApiFeatureRequest(arraylist, flag, s1, s);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ApiFeatureRequest[i];
    }
}
