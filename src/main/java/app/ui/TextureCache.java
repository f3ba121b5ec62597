/*
 * Keeps one shared map from GL texture names to an in-use flag. Callers acquire a name, draw with
 * it and release it, so later calls can reuse the name instead of generating another.
 */
package app.ui;

import android.util.SparseBooleanArray;

public class TextureCache
{
  private static TextureCache instance = new TextureCache();
  private SparseBooleanArray textureSlots;

  private TextureCache()
  {
    this.textureSlots = new SparseBooleanArray();
  }

  public static TextureCache getInstance() {
    return instance;
  }

  public void releaseAll() {
    int size = this.textureSlots.size();
    for (int i = 0; i < size; i++)
    {
      int texture = this.textureSlots.keyAt(i);
      if (texture > 0)
      {
        if (!this.textureSlots.get(texture))
          continue;
        GlTextRenderer.getGl().glDeleteTextures(1, new int[] { texture }, 0);
      }
    }

    this.textureSlots.clear();
  }

  /**
   * Hands out the first name marked free, or generates one and marks it in use.
   */
  public int acquire()
  {
    // reuse a free texture name before generating a new one
    int slotIndex = this.textureSlots.indexOfValue(false);
    if (slotIndex >= 0)
    {
      int key = this.textureSlots.keyAt(slotIndex);
      this.textureSlots.put(key, true);
      return key;
    }

    int[] newTexture = new int[1];
    GlTextRenderer.getGl().glGenTextures(1, newTexture, 0);
    this.textureSlots.put(newTexture[0], true);
    return newTexture[0];
  }

  /**
   * Marks a known, positive name as free; unknown names are left unrecorded.
   */
  public void release(int textureId)
  {
    if (textureId > 0)
    {
      int slotIndex = this.textureSlots.indexOfKey(textureId);
      if (slotIndex >= 0)
      {
        this.textureSlots.put(textureId, false);
      }
    }
  }
}
