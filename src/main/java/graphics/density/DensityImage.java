/*
 * Stores Base64 image strings keyed by screen density and decodes them into Bitmaps on demand,
 * with 160 as the starting density. putData records strings. getBitmap sets the density, and
 * loadBitmap returns the cached bitmap for it or decodes the stored density closest to it and
 * caches the result.
 */
package graphics.density;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.Hashtable;
import java.util.Set;

public abstract class DensityImage {
    /**
     * Keyed by the requested density, not the source density. Requests for 240 and 320 that both
     * fall back to 320 data each decode once.
     */
    private Hashtable bitmapCache = new Hashtable();
    private Hashtable dataByDensity = new Hashtable();
    protected int density;

    public DensityImage() {
        this.density = 160;
    }

    // Decodes the stored image whose density is closest to the requested one
    private Bitmap findNearestBitmap(int requestedDensity) {
        if (this.dataByDensity.size() == 0) {
            return null;
        }
        // Any non-empty map replaces this default on the first pass, since every delta is below
        // MAX_VALUE. On a tie, such as stored 120 and 200 for a request of 160, the first key in
        // Hashtable iteration order wins.
        int nearestDensity = 160;
        int nearestDelta = Integer.MAX_VALUE;
        for (Integer availableDensity : (Set<Integer>) this.dataByDensity.keySet()) {
            int densityDelta = Math.abs(availableDensity.intValue() - requestedDensity);
            if (densityDelta < nearestDelta) {
                nearestDensity = availableDensity.intValue();
                nearestDelta = densityDelta;
            }
        }
        byte[] nearestData = getDataForDensity(nearestDensity);
        if (nearestData == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(nearestData, 0, nearestData.length);
        if (bitmap != null) {
            bitmap.setDensity(nearestDensity);
        }
        return bitmap;
    }

    private Bitmap loadBitmap() {
        Bitmap bitmap = (Bitmap) this.bitmapCache.get(new Integer(this.density));
        if (bitmap == null) {
            Bitmap bitmap2 = findNearestBitmap(this.density);
            if (bitmap2 == null) {
                // Thrown both when no data is stored and when decoding fails.
                throw new ArrayIndexOutOfBoundsException("You have not specified image data for the requested density or the image data is invalid");
            }
            this.bitmapCache.put(new Integer(this.density), bitmap2);
            return bitmap2;
        }
        return bitmap;
    }

    public byte[] getDataForDensity(int i) {
        String str = (String) this.dataByDensity.get(new Integer(i));
        if (str == null) {
            return null;
        }
        return Base64.decode(str.getBytes(), 1);
    }

    public Bitmap getBitmap(int i) {
        this.density = i;
        return loadBitmap();
    }

    /**
     * Null strings are ignored. A new string for an existing density replaces the old data, but a
     * bitmap already cached for that density stays in use.
     */
    public void putData(int i, String str) {
        if (str != null) {
            this.dataByDensity.put(new Integer(i), str);
        }
    }
}
