/*
 * Turns world x/z positions into terrain cell values and heights. Each reader maps a position
 * through origin and cellSize onto the main BitmapGrid. When the cell lies outside it and a
 * fallback id is set, the reader uses fallbackBitmap, indexed without the origin; otherwise it
 * yields 0. A pixel cache of per-cell values is checked before either bitmap unless a caller asks
 * to skip it; putCachedValue fills it, and reload or removeCache empties it. Raw values become
 * heights as (256 - value) * heightScale + heightOffset, so scale, offset and origin must be set
 * before heights are read.
 */
package terrain;

import app.config.CrashReporter;
import app.config.GameConfig;
import app.config2.FileSizeTable;
import app.field.MapManager;
import geometry.TouchPoint;
import geometry.Vector3;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class HeightField {
   private float heightOffset;
   private float heightScale;
   /**
    * Subtracted from world x (origin.x) and world z (origin.y) before dividing by cellSize; e.g.
    * origin (100, 50), cell size (2, 2) and world (110, 60) give cell (5, 5).
    */
   private TouchPoint origin = new TouchPoint(0.0F, 0.0F);
   private TouchPoint cellSize = new TouchPoint(1.0F, 1.0F);
   // both maps are keyed by gridX * 10000 + gridZ
   private final ConcurrentHashMap pixelCache = new ConcurrentHashMap();
   /**
    * Per-cell values set by putOverride or copied in by setOverrideMap, using the same key scheme
    * as pixelCache; the height readers never consult it, only getOverride and the map accessors
    * do.
    */
   private final ConcurrentHashMap overrideMap = new ConcurrentHashMap();
   private BitmapGrid mainBitmap = null;
   /**
    * Consulted only when the main bitmap does not cover a cell and its bitmap id is non-null; it
    * is indexed by position / cellSize without subtracting origin.
    */
   private BitmapGrid fallbackBitmap = null;

   public HeightField() {
      this.mainBitmap = new BitmapGrid();
      this.fallbackBitmap = new BitmapGrid();
   }

   /**
    * Walks one diamond ring of Manhattan distance radius, checking the upper point before the
    * lower one for each x offset, and returns the first point whose value exceeds 1, with its
    * height as y. For radius 2 at (10, 10) it tries (8, 10), (9, 11), (9, 9), (10, 12), (10, 8),
    * (11, 11) and (11, 9); the loop stops below +radius, so (12, 10) is not visited.
    */
   private Vector3 scanRing(float originX, float originZ, int radius) {
      for (int offset = -radius; offset < radius; offset++) {
         float sampleX = (float)offset + originX;
         // Samples with negative x are skipped; the lower z is skipped when negative, while the
         // upper z is never below originZ.
         if (!(sampleX < 0.0F)) {
            float topZ = (float)radius - Math.abs((float)offset) + originZ;
            if (this.getValueAt(sampleX, topZ) > 1) {
               return new Vector3(sampleX, this.getHeightAt(sampleX, topZ), topZ);
            }

            float bottomZ = originZ - ((float)radius - Math.abs((float)offset));
            if (!(bottomZ < 0.0F) && this.getValueAt(sampleX, bottomZ) > 1) {
               return new Vector3(sampleX, this.getHeightAt(sampleX, bottomZ), bottomZ);
            }
         }
      }

      return null;
   }

   /**
    * Takes grid coordinates directly, unlike getOverride which converts from a world position;
    * e.g. cell (12, 34) is stored under key 120034.
    */
   public void putOverride(int x, int z, int value) {
      int key = x * 10000 + z;
      this.overrideMap.put(key, value);
   }

   /**
    * Returns true as soon as any cached cell in the rectangle between the two corners holds a
    * value of 1 or less. The rectangle is widened by 2 before the lower corner and 2 past the
    * upper one, e.g. x from 5 to 8 scans 3..10. Uncached cells and bitmap values are never
    * consulted, so an empty cache gives false.
    */
   public boolean isAreaClear(int sx, int sz, int ex, int ez) {
      int offsetX = sx < ex ? sx - 2 : ex - 2;
      int offsetZ = sz < ez ? sz - 2 : ez - 2;
      int spanX = Math.abs(ex - sx) + 5;
      int spanZ = Math.abs(ez - sz) + 5;
      synchronized (this.pixelCache) {
         for (int i = 0; i < spanX; i++) {
            float worldX = (float)(offsetX + i);
            float normX = (worldX - this.origin.x) / this.cellSize.x;
            // Positions whose normalized coordinate is zero or negative are skipped on either
            // axis.
            if (normX > 0.0F) {
               for (int j = 0; j < spanZ; j++) {
                  float worldZ = (float)(offsetZ + j);
                  float normZ = (worldZ - this.origin.y) / this.cellSize.y;
                  if (normZ > 0.0F) {
                     int idx = (int)normX * 10000 + (int)normZ;
                     if (this.pixelCache.containsKey(idx) && (Integer)this.pixelCache.get(idx) <= 1) {
                        return true;
                     }
                  }
               }
            }
         }

         return false;
      }
   }

   public void setHeightScaleOffset(float scale, float offset) {
      this.heightScale = scale;
      this.heightOffset = offset;
   }

   public BitmapGrid getMainBitmap() {
      return this.mainBitmap;
   }

   public int getValueAt(float x, float z) {
      return this.readValue(x, z, false);
   }

   /**
    * Resolves a position to a cell value. It checks the cache first unless skipCache is set, then
    * the main bitmap, then the fallback, and returns 0 when none applies. skipCache lets
    * putCachedValue read the bitmap value lying under a cached entry.
    */
   public int readValue(float x, float z, boolean skipCache) {
      int gridX;
      int gridZ;
      // With coordMode 1 the world coordinate is truncated before the origin is subtracted: x =
      // 10.9, origin.x 0.5 and cell size 1 give 9.5 and cell 9, where the other mode gives 10.4
      // and cell 10.
      if (GameConfig.coordMode == 1) {
         gridX = (int)(((int)x - this.origin.x) / this.cellSize.x);
         gridZ = (int)(((int)z - this.origin.y) / this.cellSize.y);
      } else {
         gridX = (int)((x - this.origin.x) / this.cellSize.x);
         gridZ = (int)((z - this.origin.y) / this.cellSize.y);
      }

      // Each cell gets its own key only while gridZ stays within 0..9999; cell (3, 7) maps to
      // 30007.
      int cacheKey = gridX * 10000 + gridZ;
      synchronized (this.pixelCache) {
         if (!skipCache && this.pixelCache.containsKey(cacheKey)) {
            return (Integer)this.pixelCache.get(cacheKey);
         }
      }

      if (gridX >= 0 && gridX < this.mainBitmap.getWidth() && gridZ >= 0 && gridZ < this.mainBitmap.getHeight()) {
         return this.mainBitmap.getPix(gridX, gridZ);
      } else if (this.fallbackBitmap.getBitmapId() != null) {
         int fbX = (int)(x / this.cellSize.x);
         int fbZ = (int)(z / this.cellSize.y);
         return this.fallbackBitmap.getPix(fbX, fbZ);
      } else {
         return 0;
      }
   }

   /**
    * With a positive scale, larger raw values give lower ground; value 200 with scale 0.5 and
    * offset 1 gives 56 * 0.5 + 1 = 29.
    */
   public float getHeightAt(float x, float z) {
      int raw = this.getValueAt(x, z);
      return (256.0F - (float)raw) * this.heightScale + this.heightOffset;
   }

   /**
    * Same conversion as getHeightAt, but with skipCache true the bitmap value is used even where a
    * cached value exists.
    */
   public float getHeightForced(float x, float z, boolean skipCache) {
      int raw = this.readValue(x, z, skipCache);
      return (256.0F - (float)raw) * this.heightScale + this.heightOffset;
   }

   public int getMaxDimension() {
      return this.mainBitmap.getWidth() > this.mainBitmap.getHeight() ? this.mainBitmap.getWidth() : this.mainBitmap.getHeight();
   }

   /**
    * Returns a cached cell value unchanged. Otherwise nearestMode 1 reads a single pixel, and any
    * other mode asks for a radius-wide sample through getPixAround.
    */
   public float getSmoothHeight(float x, float z, float radius) {
      float normX = (x - this.origin.x) / this.cellSize.x;
      float normZ = (z - this.origin.y) / this.cellSize.y;
      int gridX = (int)normX;
      int gridZ = (int)normZ;
      int cacheKey = gridX * 10000 + gridZ;
      synchronized (this.pixelCache) {
         if (this.pixelCache.containsKey(cacheKey)) {
            return (256.0F - (float)(Integer)this.pixelCache.get(cacheKey)) * this.heightScale + this.heightOffset;
         }
      }

      int rawValue;
      if (GameConfig.nearestMode == 1) {
         if (gridX >= 0 && gridX < this.mainBitmap.getWidth() && gridZ >= 0 && gridZ < this.mainBitmap.getHeight()) {
            rawValue = this.mainBitmap.getPix(gridX, gridZ);
         } else if (this.fallbackBitmap.getBitmapId() != null) {
            normX = x / this.cellSize.x;
            normZ = z / this.cellSize.y;
            rawValue = this.fallbackBitmap.getPix((int)normX, (int)normZ);
         } else {
            rawValue = 0;
         }
      } else if (normX - radius < 0.0F || normX + radius >= (float)this.mainBitmap.getWidth() || normZ - radius < 0.0F || normZ + radius >= (float)this.mainBitmap.getHeight()) {
         // The radius window reaches past the main bitmap on some side, so the whole sample comes
         // from the fallback, or is 0, even when the centre cell is inside the main bitmap.
         if (this.fallbackBitmap.getBitmapId() != null) {
            normX = x / this.cellSize.x;
            normZ = z / this.cellSize.y;
            rawValue = this.fallbackBitmap.getPixAround(normX, normZ, radius);
         } else {
            rawValue = 0;
         }
      } else {
         rawValue = this.mainBitmap.getPixAround(normX, normZ, radius);
      }

      return (256.0F - (float)rawValue) * this.heightScale + this.heightOffset;
   }

   /**
    * Works like getSmoothHeight but adds a bias toward one horizontal and one vertical neighbour.
    * The first decimal digit of each normalized coordinate picks the side: below 5 takes the lower
    * neighbour with weight 5 - digit, above 5 the upper one with weight digit - 5, and exactly 5
    * takes none. Each neighbour above 1 adds (neighbour - base) * weight * 0.1 to bias, which is
    * then subtracted from 256 - base.
    */
   public float getBlendedHeight(float x, float z, float radius) {
      float normX = (x - this.origin.x) / this.cellSize.x;
      float normZ = (z - this.origin.y) / this.cellSize.y;
      int gridX = (int)normX;
      int gridZ = (int)normZ;
      int cacheKey = gridX * 10000 + gridZ;
      int baseValue;
      float bias = 0.0F;
      synchronized (this.pixelCache) {
         // A cached cell returns at once with bias still 0, so no neighbour blending happens.
         if (this.pixelCache.containsKey(cacheKey)) {
            baseValue = (Integer)this.pixelCache.get(cacheKey);
            return (256.0F - (float)baseValue - bias) * this.heightScale + this.heightOffset;
         }
      }

      if (GameConfig.nearestMode == 1) {
         if (!(normX < 0.0F) && !(normX >= (float)this.mainBitmap.getWidth()) && !(normZ < 0.0F) && !(normZ >= (float)this.mainBitmap.getHeight())) {
            baseValue = this.mainBitmap.getPix(gridX, gridZ);
            // Blending needs a base above 1 and neighbours on all four sides inside the main
            // bitmap; edge cells keep the plain pixel value.
            if (baseValue > 1) {
               int leftX = (int)(normX - 1.0F);
               if (leftX >= 0) {
                  int rightX = (int)(normX + 1.0F);
                  if (rightX < this.mainBitmap.getWidth()) {
                     int upZ = (int)(normZ - 1.0F);
                     if (upZ >= 0) {
                        int downZ = (int)(normZ + 1.0F);
                        if (downZ < this.mainBitmap.getHeight()) {
                           // first decimal of the position picks which neighbour to blend with
                           int subX = (int)(normX * 10.0F) % 10;
                           // Example: normX = 12.3 gives subX = 123 % 10 = 3, so left cell 11 is
                           // used with weight 2. With base 200 and neighbour 210, that term adds
                           // (210 - 200) * 2 * 0.1 = 2 to bias, taking 56 down to 54.
                           int subZ = (int)(normZ * 10.0F) % 10;
                           int neighborX;
                           float factorX;
                           int neighborZ;
                           float factorZ;
                           if (subX < 5) {
                              neighborX = leftX;
                              // A cached neighbour value takes precedence over its bitmap pixel,
                              // so runtime cache entries also shape the blend of adjacent cells.
                              cacheKey = neighborX * 10000 + gridZ;
                              synchronized (this.pixelCache) {
                                 if (this.pixelCache.containsKey(cacheKey)) {
                                    neighborX = (Integer)this.pixelCache.get(cacheKey);
                                 } else {
                                    neighborX = this.mainBitmap.getPix(gridX - 1, gridZ);
                                 }

                                 factorX = (float)(5 - subX);
                              }
                           } else if (subX > 5) {
                              neighborX = rightX;
                              cacheKey = neighborX * 10000 + gridZ;
                              synchronized (this.pixelCache) {
                                 if (this.pixelCache.containsKey(cacheKey)) {
                                    neighborX = (Integer)this.pixelCache.get(cacheKey);
                                 } else {
                                    neighborX = this.mainBitmap.getPix(gridX + 1, gridZ);
                                 }

                                 factorX = (float)(subX - 5);
                              }
                           } else {
                              neighborX = baseValue;
                              factorX = 0.0F;
                           }

                           if (subZ < 5) {
                              neighborZ = gridX * 10000 + upZ;
                              synchronized (this.pixelCache) {
                                 if (this.pixelCache.containsKey(neighborZ)) {
                                    neighborZ = (Integer)this.pixelCache.get(neighborZ);
                                 } else {
                                    neighborZ = this.mainBitmap.getPix(gridX, gridZ - 1);
                                 }

                                 factorZ = (float)(5 - subZ);
                              }
                           } else if (subZ > 5) {
                              neighborZ = gridX * 10000 + downZ;
                              synchronized (this.pixelCache) {
                                 if (this.pixelCache.containsKey(neighborZ)) {
                                    neighborZ = (Integer)this.pixelCache.get(neighborZ);
                                 } else {
                                    neighborZ = this.mainBitmap.getPix(gridX, gridZ + 1);
                                 }

                                 factorZ = (float)(subZ - 5);
                              }
                           } else {
                              neighborZ = baseValue;
                              factorZ = 0.0F;
                           }

                           // Neighbours with values of 1 or less contribute nothing to bias.
                           if (neighborZ > 1) {
                              bias += (float)(neighborZ - baseValue) * factorZ * 0.1F;
                           }

                           if (neighborX > 1) {
                              bias += (float)(neighborX - baseValue) * factorX * 0.1F;
                           }
                        }
                     }
                  }
               }
            }
         } else if (this.fallbackBitmap.getBitmapId() != null) {
            // Outside the main bitmap no blending is done; the fallback pixel, or 0, is the whole
            // result.
            normX = x / this.cellSize.x;
            normZ = z / this.cellSize.y;
            baseValue = this.fallbackBitmap.getPix((int)normX, (int)normZ);
         } else {
            baseValue = 0;
         }
      } else if (normX - radius < 0.0F || normX + radius >= (float)this.mainBitmap.getWidth() || normZ - radius < 0.0F || normZ + radius >= (float)this.mainBitmap.getHeight()) {
         if (this.fallbackBitmap.getBitmapId() != null) {
            normX = x / this.cellSize.x;
            normZ = z / this.cellSize.y;
            baseValue = this.fallbackBitmap.getPixAround(normX, normZ, radius);
         } else {
            baseValue = 0;
         }
      } else {
         // Away from the edges in non-nearest mode, base and neighbours are radius-wide samples at
         // positions shifted by one cell. Blending starts at any base above 0 rather than above 1.
         baseValue = this.mainBitmap.getPixAround(normX, normZ, radius);
         if (baseValue > 0) {
            float leftX = normX - 1.0F;
            if (leftX >= 0.0F) {
               float rightX = normX + 1.0F;
               if (rightX < (float)this.mainBitmap.getWidth()) {
                  float upZ = normZ - 1.0F;
                  if (upZ >= 0.0F) {
                     float downZ = normZ + 1.0F;
                     if (downZ < (float)this.mainBitmap.getHeight()) {
                        int subX = (int)(normX * 10.0F) % 10;
                        int subZ = (int)(normZ * 10.0F) % 10;
                        int neighborX;
                        float factorX;
                        int neighborZ;
                        float factorZ;
                        if (subX < 5) {
                           neighborX = (int)leftX * 10000 + gridZ;
                           synchronized (this.pixelCache) {
                              if (this.pixelCache.containsKey(neighborX)) {
                                 neighborX = (Integer)this.pixelCache.get(neighborX);
                              } else {
                                 neighborX = this.mainBitmap.getPixAround(leftX, normZ, radius);
                              }

                              factorX = (float)(5 - subX);
                           }
                        } else if (subX > 5) {
                           neighborX = (int)rightX * 10000 + gridZ;
                           synchronized (this.pixelCache) {
                              if (this.pixelCache.containsKey(neighborX)) {
                                 neighborX = (Integer)this.pixelCache.get(neighborX);
                              } else {
                                 neighborX = this.mainBitmap.getPixAround(rightX, normZ, radius);
                              }

                              factorX = (float)(subX - 5);
                           }
                        } else {
                           neighborX = baseValue;
                           factorX = 0.0F;
                        }

                        if (subZ < 5) {
                           neighborZ = gridX * 10000 + (int)upZ;
                           synchronized (this.pixelCache) {
                              if (this.pixelCache.containsKey(neighborZ)) {
                                 neighborZ = (Integer)this.pixelCache.get(neighborZ);
                              } else {
                                 neighborZ = this.mainBitmap.getPixAround(normX, upZ, radius);
                              }

                              factorZ = (float)(5 - subZ);
                           }
                        } else if (subZ > 5) {
                           neighborZ = gridX * 10000 + (int)downZ;
                           synchronized (this.pixelCache) {
                              if (this.pixelCache.containsKey(neighborZ)) {
                                 neighborZ = (Integer)this.pixelCache.get(neighborZ);
                              } else {
                                 neighborZ = this.mainBitmap.getPixAround(normX, downZ, radius);
                              }

                              factorZ = (float)(subZ - 5);
                           }
                        } else {
                           neighborZ = baseValue;
                           factorZ = 0.0F;
                        }

                        if (neighborZ > 1) {
                           bias += (float)(neighborZ - baseValue) * factorZ * 0.1F;
                        }

                        if (neighborX > 1) {
                           bias += (float)(neighborX - baseValue) * factorX * 0.1F;
                        }
                     }
                  }
               }
            }
         }
      }

      return (256.0F - (float)baseValue - bias) * this.heightScale + this.heightOffset;
   }

   /**
    * Searches ring by ring from radius 1 up to width - 1 for the nearest point whose value exceeds
    * 1. It returns that point with its height as y, or null when no ring has one.
    */
   public Vector3 findNearestFree(float originX, float originZ) {
      int max = this.mainBitmap.getWidth();
      // A main bitmap of width 0, as left by a failed BitmapGrid.load, is reported together with
      // the current area id and yields null without searching.
      if (max < 1) {
         CrashReporter.reportWithMessage(new Exception(), "revisedFalseBmp:" + MapManager.getInstance().getAreaId());
         return null;
      } else {
         int radius = 0;

         for (int ring = 1; ring < max; ring++) {
            radius++;
            Vector3 result = this.scanRing(originX, originZ, radius);
            if (result != null) {
               return result;
            }
         }

         return null;
      }
   }

   public float getHeightOffset() {
      return this.heightOffset;
   }

   public float getHeightScale() {
      return this.heightScale;
   }

   /**
    * Reads only the cache and returns -1 when the cell has no cached value; neither bitmap is
    * consulted.
    */
   public float getCachedHeight(float x, float z) {
      float normX = (x - this.origin.x) / this.cellSize.x;
      float normZ = (z - this.origin.y) / this.cellSize.y;
      int cacheKey = (int)normX * 10000 + (int)normZ;
      synchronized (this.pixelCache) {
         if (!this.pixelCache.containsKey(cacheKey)) {
            return -1;
         } else {
            int raw = (Integer)this.pixelCache.get(cacheKey);
            return (256.0F - (float)raw) * this.heightScale + this.heightOffset;
         }
      }
   }

   public ConcurrentHashMap getOverrideMap() {
      return this.overrideMap;
   }

   /**
    * Converts the world position to its cell like the height readers, then returns that cell's
    * override value, or 0 when the cell has none.
    */
   public float getOverride(float x, float z) {
      float normX = (x - this.origin.x) / this.cellSize.x;
      float normZ = (z - this.origin.y) / this.cellSize.y;
      int cacheKey = (int)normX * 10000 + (int)normZ;
      synchronized (this.overrideMap) {
         return this.overrideMap.containsKey(cacheKey) ? (float)(Integer)this.overrideMap.get(cacheKey) : 0.0F;
      }
   }

   public int getLargestSide() {
      return this.mainBitmap.getWidth() > this.mainBitmap.getHeight() ? this.mainBitmap.getWidth() : this.mainBitmap.getHeight();
   }

   /**
    * The cast truncates toward zero, so a normalized coordinate of -0.5 maps to cell 0 and counts
    * as inside.
    */
   public boolean isInBounds(float x, float z) {
      int gridX = (int)((x - this.origin.x) / this.cellSize.x);
      int gridZ = (int)((z - this.origin.y) / this.cellSize.y);
      return gridX >= 0 && gridX < this.mainBitmap.getWidth() && gridZ >= 0 && gridZ < this.mainBitmap.getHeight();
   }

   /**
    * Clearing the cache first stops values cached for the previous bitmap from answering lookups
    * on the new one; overrides and the fallback bitmap are left as they are.
    */
   public void reload(String directory, String file) {
      this.pixelCache.clear();
      this.mainBitmap.load(directory, file);
   }

   public void removeCache(int x, int z) {
      int cacheKey = x * 10000 + z;
      this.pixelCache.remove(cacheKey);
   }

   public void removeOverride(int x, int z) {
      int cacheKey = x * 10000 + z;
      this.overrideMap.remove(cacheKey);
   }

   public void setFallbackBitmap(BitmapGrid fallback) {
      this.fallbackBitmap = fallback;
   }

   /**
    * Stores a runtime value for grid cell (x, z), which then wins over the bitmaps in every lookup
    * that uses the cache.
    */
   public void putCachedValue(int x, int z, int value) {
      // In areas where FileSizeTable.inCheatRanges holds, a value other than 0 or 1 is dropped
      // when the height read for (x, z) with the cache skipped is 25.5 or more. Values 0 and 1 are
      // stored in every case.
      if (FileSizeTable.inCheatRanges(MapManager.getInstance().getAreaId())) {
         float cachedHeight = this.getHeightForced((float)x, (float)z, true);
         if (cachedHeight >= 25.5F && value != 0 && value != 1) {
            return;
         }
      }

      int cacheKey = x * 10000 + z;
      this.pixelCache.put(cacheKey, value);
   }

   public void setOrigin(TouchPoint newOrigin) {
      this.origin = newOrigin;
   }

   /**
    * Replaces the override map's contents with source's entries, or empties it for null. The map
    * object itself is kept, so references from getOverrideMap still see the new contents.
    */
   public void setOverrideMap(ConcurrentHashMap source) {
      if (source == null) {
         this.overrideMap.clear();
      } else {
         // Locks source first and then the own map around the clear-and-copy; other code that
         // synchronizes on either map waits until the copy is complete.
         synchronized (source) {
            synchronized (this.overrideMap) {
               this.overrideMap.clear();
               Iterator iterator = source.keySet().iterator();

               while (iterator.hasNext()) {
                  Integer key = (Integer)iterator.next();
                  Integer value = (Integer)source.get(key);
                  this.overrideMap.put(key, value);
               }
            }
         }
      }
   }

   public Vector3 findNearestPoint(float originX, float originZ) {
      return this.findNearestFree(originX, originZ);
   }

   /** The main bitmap, whose name carries the layer number. */
   public BitmapGrid getHeader() {
      return this.getMainBitmap();
   }

   public float getGroundHeight(float x, float z, boolean skipCache) {
      return this.getHeightForced(x, z, skipCache);
   }

   /** A copy of the placed-object heights, for putting back later with setObjectMap. */
   public ConcurrentHashMap copyObjectMap() {
      synchronized (this.overrideMap) {
         return new ConcurrentHashMap(this.overrideMap);
      }
   }

   public void setObjectMap(ConcurrentHashMap source) {
      this.setOverrideMap(source);
   }
}
