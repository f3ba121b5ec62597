/*
 * Draws text at screen positions of named UI parts and caches each position after the first
 * lookup. Each draw method calls getPartsPosition, which asks NativeUImanager only on a cache
 * miss; clearCache makes the next lookups query it again.
 */
package app.ui;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.HashMap;

public class PartsPositionCache {
  private HashMap cache = new HashMap<>();
  
  public void clearCache() {
    this.cache.clear();
  }
  
  public void applyPosition(String text, String parts, String part) {
    int[] position = getPartsPosition(parts, part);
    GlTextRenderer.drawText(text, position[0], position[1]);
  }
  
  public void applyScale(String text, String parts, String part) {
    int[] position = getPartsPosition(parts, part);
    GlTextRenderer.drawTextCentered(text, position[0], position[1]);
  }
  
  public void applyOffset(String text, String parts, String part) {
    int[] position = getPartsPosition(parts, part);
    // Right-aligned text uses the third array element as x, not the first, with the same y as the
    // other draw methods.
    GlTextRenderer.drawTextRightAligned(text, position[2], position[1]);
  }
  
  /**
   * The key is parts followed by part, so a second call with the same pair returns the same int[]
   * object from the map without querying NativeUImanager.
   */
  public int[] getPartsPosition(String parts, String part) {
    String key = parts + part;
    if (this.cache.containsKey(key))
      return (int[])this.cache.get(key); 
    int[] position = NativeUImanager.getPartsPosition(parts, part);
    this.cache.put(key, position);
    return position;
  }
}
