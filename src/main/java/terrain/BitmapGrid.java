package terrain;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Wraps a bitmap held on the native side under bitmapId; Java keeps only its id and dimensions,
 * and pixel reads go through NativeGraphics.
 */
public class BitmapGrid {
   private int width;
   private int height;
   private String bitmapId = null;

   public String getBitmapId() {
      return this.bitmapId;
   }

   public int getHeight() {
      return this.height;
   }

   public int getPix(int x, int z) {
      // A cell before the bitmap, or one past its edge, reads the nearest edge cell.
      return x <= this.width && z <= this.height ? NativeGraphics.getPix(this.bitmapId, Math.max(0, Math.min(x, this.width - 1)), Math.max(0, Math.min(z, this.height - 1))) : 0;
   }

   public int getPixAround(float x, float z, float radius) {
      return x < 0.0F || z < 0.0F || (float)this.width <= x || (float)this.height <= z ? 0 : NativeGraphics.getPixAround(this.bitmapId, x, z, radius);
   }

   public int getWidth() {
      return this.width;
   }

   /**
    * Frees the previously loaded native bitmap before replacing the id. Width and height are the
    * first two ints of the loaded data. On any failure both become 0, so bounds checks in
    * HeightField reject every cell, but bitmapId still holds the new id.
    */
   public void load(String directory, String bmpId) {
      try {
         if (this.bitmapId != null) {
            NativeGraphics.finalizeBMP(this.bitmapId);
         }

         this.bitmapId = bmpId;
         byte[] rawData = NativeGraphics.BitmapLoadZip(directory, bmpId);
         ByteArrayInputStream baInputStream = new ByteArrayInputStream(rawData);
         DataInputStream stream = new DataInputStream(baInputStream);
         this.width = NativeConnection.readInt(stream);
         this.height = NativeConnection.readInt(stream);
      } catch (Exception e) {
         this.width = 0;
         this.height = 0;
      }
   }

   /** The bitmap id is the path it was loaded from inside its archive. */
   public String getPath() {
      return this.bitmapId;
   }

   public String getBitmap() {
      return this.bitmapId;
   }

   public String getName() {
      return this.bitmapId;
   }

   /** Side length of the (square) grid: the larger of width and height. */
   public int getSize() {
      return Math.max(this.width, this.height);
   }
}
