// Stand-in for the native renderer behind NativeGraphics: it draws nothing. A text sprite (a
// texture that GlTextRenderer made for a string) goes to the listing as its words at x,y, with its
// colour unless white; every other call answers its default through NativeCalls.
package standin;

import com.galnenia.iruna_alpha.Native.NativeGraphics;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.ui.GlTextRenderer;
import app.ui.TextTexture;

@Implements(NativeGraphics.class)
public class ShadowNativeGraphics {
    private static final Map<Integer, String> texts = new HashMap<>();

    @Implementation
    protected static synchronized void DrawSprite2DTex(int x, int y, int width, int height, int logicalWidth, int logicalHeight, int color, int texture) {
        // Texture ids are given back and taken again for other strings: the cache is read each time.
        readTextCache();
        String text = texts.get(texture);
        if (text != null) Listing.drawText(text, x, y, color);
    }

    /** GlTextRenderer keeps its text textures under "text $ size". */
    private static void readTextCache() {
        try {
            Field field = GlTextRenderer.class.getDeclaredField("textCache");
            field.setAccessible(true);
            Map<?, ?> cache = (Map<?, ?>) field.get(null);
            texts.clear();
            for (Map.Entry<?, ?> entry : cache.entrySet()) {
                String key = (String) entry.getKey();
                int cut = key.lastIndexOf(" $ ");
                texts.put(((TextTexture) entry.getValue()).getTextureId(), cut < 0 ? key : key.substring(0, cut));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
