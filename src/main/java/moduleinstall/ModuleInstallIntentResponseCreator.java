/*
 * Rebuilds a ModuleInstallIntentResponse from a tagged-field Parcel, taking only field 1 as a
 * PendingIntent through its CREATOR and skipping every other field id.
 */
package moduleinstall;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;

import parcel.ParcelReader;

public final class ModuleInstallIntentResponseCreator implements Parcelable.Creator<ModuleInstallIntentResponse> {
  @Override
  public final ModuleInstallIntentResponse createFromParcel(Parcel parcel) {
    int end = ParcelReader.validateObjectHeader(parcel);
    // Stays null when field 1 is absent, and the response is then built with a null intent.
    PendingIntent pendingIntent = null;
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);
      if (ParcelReader.getFieldId(header) != 1) {
        ParcelReader.skipUnknownField(parcel, header);
      } else {
        // If field 1 occurs more than once, the last copy wins, since each read overwrites the
        // variable.
        pendingIntent = (PendingIntent) ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
      }
    }
    ParcelReader.ensureAtEnd(parcel, end);
    return new ModuleInstallIntentResponse(pendingIntent);
  }

  @Override
  public final ModuleInstallIntentResponse[] newArray(int size) {
    return new ModuleInstallIntentResponse[size];
  }
}
