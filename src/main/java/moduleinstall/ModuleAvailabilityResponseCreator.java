/*
 * Rebuilds a ModuleAvailabilityResponse from a Parcel laid out as a length-prefixed object of
 * tagged fields. Field 1 is read as the availability boolean and field 2 as an int status. Any
 * other id is skipped, so fields may arrive in any order.
 */
package moduleinstall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;

import parcel.ParcelReader;

public final class ModuleAvailabilityResponseCreator implements Parcelable.Creator<ModuleAvailabilityResponse> {
  @Override
  public final ModuleAvailabilityResponse createFromParcel(Parcel parcel) {
    int end = ParcelReader.validateObjectHeader(parcel);
    boolean modulesAvailable = false;
    // A field absent from the parcel keeps its default, false or 0, when the constructor is
    // called.
    int availabilityStatus = 0;
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);
      int fieldId = ParcelReader.getFieldId(header);
      if (fieldId != 1) {
        if (fieldId != 2) {
          ParcelReader.skipUnknownField(parcel, header);
        } else {
          availabilityStatus = ParcelReader.readInt(parcel, header);
        }
      } else {
        modulesAvailable = ParcelReader.readBoolean(parcel, header);
      }
    }
    // Checks that reading stopped exactly at the end offset returned by validateObjectHeader.
    ParcelReader.ensureAtEnd(parcel, end);
    return new ModuleAvailabilityResponse(modulesAvailable, availabilityStatus);
  }

  @Override
  public final ModuleAvailabilityResponse[] newArray(int size) {
    return new ModuleAvailabilityResponse[size];
  }
}
