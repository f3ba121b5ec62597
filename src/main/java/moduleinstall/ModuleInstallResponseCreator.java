/*
 * Rebuilds a ModuleInstallResponse from a tagged-field Parcel, reading until the end offset given
 * by validateObjectHeader. Field 1 gives the session id, field 2 the already-installed flag, and
 * unknown ids are skipped.
 */
package moduleinstall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;

import parcel.ParcelReader;

public final class ModuleInstallResponseCreator implements Parcelable.Creator<ModuleInstallResponse> {
  @Override
  public final ModuleInstallResponse createFromParcel(Parcel parcel) {
    int end = ParcelReader.validateObjectHeader(parcel);
    // Missing fields leave sessionId at 0 and alreadyInstalled false.
    int sessionId = 0;
    boolean alreadyInstalled = false;
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);
      int fieldId = ParcelReader.getFieldId(header);
      // The outer else reads field 1 and the inner else reads field 2; the constructor below takes
      // the session id first.
      if (fieldId != 1) {
        if (fieldId != 2) {
          ParcelReader.skipUnknownField(parcel, header);
        } else {
          alreadyInstalled = ParcelReader.readBoolean(parcel, header);
        }
      } else {
        sessionId = ParcelReader.readInt(parcel, header);
      }
    }
    ParcelReader.ensureAtEnd(parcel, end);
    return new ModuleInstallResponse(sessionId, alreadyInstalled);
  }

  @Override
  public final ModuleInstallResponse[] newArray(int size) {
    return new ModuleInstallResponse[size];
  }
}
