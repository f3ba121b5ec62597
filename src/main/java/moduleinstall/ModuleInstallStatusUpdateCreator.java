/*
 * Rebuilds a ModuleInstallStatusUpdate from a tagged-field Parcel with five known fields: 1
 * session id, 2 install state, 3 and 4 the downloaded and total byte counts, and 5 an error code.
 * Other ids are skipped.
 */
package moduleinstall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;

import parcel.ParcelReader;

public final class ModuleInstallStatusUpdateCreator implements Parcelable.Creator<ModuleInstallStatusUpdate> {
  @Override
  public final ModuleInstallStatusUpdate createFromParcel(Parcel parcel) {
    int end = ParcelReader.validateObjectHeader(parcel);
    int sessionId = 0;
    int installState = 0;
    int errorCode = 0;
    // Boxed Longs let an absent byte-count field stay null instead of becoming 0.
    Long bytesDownloaded = null;
    Long totalBytesToDownload = null;
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);
      int fieldId = ParcelReader.getFieldId(header);
      if (fieldId == 1) {
        sessionId = ParcelReader.readInt(parcel, header);
      } else if (fieldId == 2) {
        installState = ParcelReader.readInt(parcel, header);
      } else if (fieldId == 3) {
        bytesDownloaded = ParcelReader.readLongObject(parcel, header);
      } else if (fieldId == 4) {
        totalBytesToDownload = ParcelReader.readLongObject(parcel, header);
      } else if (fieldId != 5) {
        ParcelReader.skipUnknownField(parcel, header);
      } else {
        errorCode = ParcelReader.readInt(parcel, header);
      }
    }
    ParcelReader.ensureAtEnd(parcel, end);
    return new ModuleInstallStatusUpdate(sessionId, installState, bytesDownloaded, totalBytesToDownload, errorCode);
  }

  @Override
  public final ModuleInstallStatusUpdate[] newArray(int size) {
    return new ModuleInstallStatusUpdate[size];
  }
}
