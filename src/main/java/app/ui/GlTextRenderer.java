/*
 * Static OpenGL ES 1.x helper that holds the GL handle, the screen metrics and one shared text
 * Paint, and uses them to set up 2D and perspective projections, draw cached text textures through
 * NativeGraphics, and save screenshots. init must run first on the GL thread. It stores gl and the
 * context, builds ScreenLayout through setupGlState, and creates the Paint and the font and ascii
 * textures, and many other methods read those statics. Measuring and drawing share the one
 * textPaint, so size changes made by setFontSize, the fit-to-width helpers and the tag parser
 * carry into later calls until something restores them. The viewport methods rewrite
 * ScreenLayout's logical size, which drawText passes on as the target size, so the last projection
 * setup decides how later coordinates map to the screen.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_en.R;

import app.renbetra.ScreenFader;
import app.island.CameraControl;
import geometry.Geometry;
import app.config.CrashReporter;
import app.config.GameConfig;
import app.config.ReportConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.text.BreakIterator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class GlTextRenderer {
   /**
    * nearPlane and fieldOfView reach the cached frustum bounds only when updateFrustum or
    * setFieldOfView runs, while each glFrustumf call reads farPlane directly.
    */
   public static float nearPlane = 1.0F;
   public static float farPlane = 500.0F;
   public static float fieldOfView = 45.0F;
   private static Context context;
   /**
    * Built once by setupGlState from the display size, always in landscape. The viewport methods
    * rewrite its logical width and height, and drawText and the size getters read them.
    */
   private static ScreenLayout screenMetrics;
   /**
    * Frustum bounds at the near plane, cached between calls: updateFrustum derives them from
    * fieldOfView and the aspect ratio, and setupViewportRect derives them from its rect.
    */
   private static float frustumLeft;
   private static float frustumRight;
   private static float frustumBottom;
   private static float frustumTop;
   private static GL10 gl;
   /**
    * 512x64 ARGB_4444 scratch bitmap created in init; in this class only findCharIndexAtWidth
    * touches it, to clear it.
    */
   private static Bitmap textBitmap;
   private static Paint textPaint;
   /**
    * Current ARGB colour that drawText passes to NativeGraphics; each setter overwrites it and it
    * persists across calls.
    */
   private static int textColor;
   private static int fontTexture;
   private static int asciiTexture;
   /**
    * Set to false by init and only read back through getEnabledFlag here.
    */
   private static Boolean enabledFlag;
   /**
    * Maps "text $ size" keys to TextTexture, so the same string at two paint sizes gets two
    * textures; drawText clears it wholesale once it grows past GameConfig.textCacheLimit.
    */
   private static HashMap textCache = new HashMap();
   /**
    * setFontSize keeps fontSpacing at half of fontSize (32 gives 16), while setFontSizeWxH sets it
    * to the given width instead.
    */
   public static int fontSpacing = 16;
   public static int fontSize = 32;
   /**
    * Full path of the last JPEG written by saveJpegToFile, read back by the media-scan runnable
    * through getLastPath.
    */
   private static String lastSavedPath = "";

   /**
    * Picks one of three colours by sign and leaves textColor set to it afterwards. "%+d" always
    * prints a sign, so 5 draws "+5", -3 draws "-3" and 0 draws "+0".
    */
   public static void drawSignedNumber(int value, int x, int y) {
      if (value == 0) {
         setTextColor(-1);
      } else if (value > 0) {
         setTextColor(-10246974);
      } else {
         setTextColor(-65536);
      }

      drawText(String.format("%+d", Integer.valueOf(value)), x, y);
   }

   /**
    * Per-character advance widths measured at the paint size times GameConfig.textScale, as in
    * measureTextWidth; a null string yields a single zero entry rather than an empty array.
    */
   public static float[] measureCharWidths(String text) {
      if (text == null) {
         return new float[]{0.0F};
      } else {
         float scale = GameConfig.textScale;
         float savedSize;
         // A zero textScale means no scaling, and savedSize of 0 then tells the restore step below
         // to skip.
         if (scale != 0.0F) {
            savedSize = textPaint.getTextSize();
            textPaint.setTextSize(textPaint.getTextSize() * scale);
         } else {
            savedSize = 0.0F;
         }

         float[] widths = new float[text.length()];
         textPaint.getTextWidths(text, widths);
         if (savedSize != 0.0F) {
            textPaint.setTextSize(savedSize);
         }

         return widths;
      }
   }

   /**
    * Must run on the GL thread before any other drawing or setup method, because later code
    * dereferences gl, textPaint, screenMetrics and the textures set up here.
    */
   public static void init(GL10 glInstance, Context appContext) {
      gl = glInstance;
      context = appContext;
      // setupGlState sets the viewport and enables states, so gl has to be stored before this
      // call.
      setupGlState();
      // The paint must exist before setFontSize below, which writes its size.
      textPaint = new Paint();
      textPaint.setAntiAlias(true);
      textPaint.setColor(-1);
      textPaint.setTextSize(16.0F);
      textPaint.setTypeface(Typeface.MONOSPACE);
      enabledFlag = false;
      textBitmap = Bitmap.createBitmap(512, 64, Bitmap.Config.ARGB_4444);
      setFontSize(16);
      // Configures the font texture with clamp-to-edge wrapping, nearest filtering and the
      // GL_MODULATE texture environment (3553 is GL_TEXTURE_2D).
      fontTexture = TextureCache.getInstance().acquire();
      gl.glEnable(3553);
      gl.glBindTexture(3553, fontTexture);
      gl.glTexParameterf(3553, 10242, 33071.0F);
      gl.glTexParameterf(3553, 10243, 33071.0F);
      gl.glTexParameterf(3553, 10241, 9728.0F);
      gl.glTexParameterf(3553, 10240, 9728.0F);
      gl.glTexEnvf(8960, 8704, 8448.0F);
      // GL_TEXTURE_CROP_RECT_OES rectangle: starting at row 64 with height -64 selects the full
      // 512x64 area with its rows taken in reverse order.
      int[] cropRect = new int[]{0, 64, 512, -64};
      ((GL11)gl).glTexParameteriv(3553, 35741, cropRect, 0);
      // The ascii texture and the other subsystems are initialised only after the GL state above
      // exists.
      loadAsciiTexture();
      ScreenFade.init();
      ScreenFader.init();
      DamageTextManager.loadPrefs();
      TouchRingEffect.initialize();
   }

   /**
    * Draws text with inline FONT color/size, s and u tags. Each piece goes to drawText at x minus
    * the alignment shift plus the running cursorX, and the colour and paint size in effect on
    * entry are put back at the end.
    */
   private static void drawTaggedText(String text, int x, int y, int align) {
      if (text != null && text.length() != 0) {
         // The state records the entry colour and paint size so that </FONT> and the final restore
         // can return to them.
         GlTextRenderer.TextState state = new GlTextRenderer.TextState();
         state.resetState();
         // split before every '<' and after every '>' so each tag is its own segment
         String[] segments = text.split("((?=<)|(?<=>))");
         if (segments != null) {
            // Align 1 shifts left by the full tagged width, align 2 by half of it, and align 0
            // shifts by nothing. drawTaggedTextRight passes 1 and drawTaggedTextCenter passes 2.
            if (align == 1) {
               state.lineWidth = measureTaggedWidth(segments);
            } else if (align == 2) {
               state.lineWidth = measureTaggedWidth(segments) / 2.0F;
            }

            // With "a<u>b</u>c" the segments are "a", "<u>", "b", "</u>" and "c". Tags that a
            // handler accepts are skipped, and every other segment, including unrecognised or
            // malformed tags, is drawn as literal text.
            for(int index = 0; index < segments.length; ++index) {
               String segment = segments[index];
               if (segment.contains("<") && segment.contains(">")) {
                  GlTextRenderer.TagHandler handler;
                  if (segment.contains("FONT") && (segment.contains("color") || segment.contains("size")) || segment.contains("</FONT>")) {
                     handler = new GlTextRenderer.FontTagHandler();
                  } else if (segment.contains("<s>") || segment.contains("</s>")) {
                     handler = new GlTextRenderer.StrikeTagHandler();
                  } else if (segment.contains("<u>") || segment.contains("</u>")) {
                     handler = new GlTextRenderer.UnderlineTagHandler();
                  } else {
                     handler = null;
                  }

                  // A handler that returns false leaves the tag to be drawn as visible text below.
                  if (handler != null && handler.handleTag(segment, state)) {
                     continue;
                  }
               }

               int drawX;
               int drawY;
               int step;
               // Strike-through and underline are rows of "―" or "＿" glyphs. The count is the
               // segment width divided by one glyph's width, truncated, so a 50-pixel segment with
               // 16-pixel dashes gets 3 dashes covering 48 pixels.
               if (state.strikeThrough) {
                  float dashWidth = measureTextWidth("―");
                  int dashCount = (int)(measureTextWidth(segment) / dashWidth);

                  for(step = 0; step < dashCount; ++step) {
                     drawX = (int)((float)x - state.lineWidth + state.cursorX + (float)step * dashWidth);
                     drawY = (int)((float)y + state.cursorY);
                     drawText("―", drawX, drawY);
                  }
               }

               if (state.underline) {
                  float lineCharWidth = measureTextWidth("＿");
                  int lineCharCount = (int)(measureTextWidth(segment) / lineCharWidth);

                  for(step = 0; step < lineCharCount; ++step) {
                     drawX = (int)((float)x - state.lineWidth + state.cursorX + (float)step * lineCharWidth);
                     drawY = (int)((float)y + state.cursorY);
                     drawText("＿", drawX, drawY);
                  }
               }

               drawText(segment, (int)((float)x - state.lineWidth + state.cursorX), (int)((float)y + state.cursorY));
               // The advance is measured at the paint size set by any earlier FONT tag, so later
               // segments sit directly after this one.
               state.cursorX += measureTextWidth(segment);
            }

            // Restores the entry colour and size even when a FONT tag was never closed.
            setTextColor(state.savedColor);
            textPaint.setTextSize(state.savedTextSize);
         }
      }
   }

   /**
    * Releases every cached TextTexture before the map entries are dropped, so their textures are
    * not merely forgotten.
    */
   public static void clearTextCache() {
      Iterator keys = textCache.keySet().iterator();

      while(keys.hasNext()) {
         ((TextTexture)textCache.get((String)keys.next())).release();
      }

      textCache.clear();
   }

   /**
    * The half-height at the near plane is near*tan(fov/2), since fieldOfView*π/360 is half the
    * angle in radians. With near 1 and 45 degrees, top ≈ 0.4142, and with aspect ratio 2.0 left is
    * -0.8284 and right 0.8284.
    */
   public static void updateFrustum() {
      frustumTop = nearPlane * (float)Math.tan((double)fieldOfView * Math.PI / 360.0D);
      frustumLeft = frustumBottom = -frustumTop;
      frustumLeft *= screenMetrics.getAspectRatio();
      frustumRight = frustumTop * screenMetrics.getAspectRatio();
   }

   /**
    * Writes the bitmap as a JPEG at quality 80 into dirPath, which the caller passes ending in
    * "/". It then asks the media scanner on the UI thread to index the file and shows a toast.
    */
   private static void saveJpegToFile(String dirPath, String baseName, Bitmap bitmap) {
      OutputStream stream = null;
      try {
         File dir = new File(dirPath);
         if (!dir.exists()) {
            dir.mkdirs();
         }

         // on a name clash, retry with a single letter suffix starting at 'b'
         String suffix = "";
         // letter is incremented before it is used, so name clashes give name.jpg, then nameb.jpg,
         // then namec.jpg and so on.
         int letter = 'a';
         while(true) {
            File file = new File(dirPath, baseName + suffix + ".jpg");
            if (!file.exists()) {
               if (file.createNewFile()) {
                  stream = new FileOutputStream(file);
                  bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
               }

               // Set before the runnable is posted; the runnable reads it through getLastPath when
               // it actually runs, so it sees whatever value the field holds at that moment.
               lastSavedPath = dirPath + file.getName();
               ISFramework.getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     String[] mimeTypes = new String[]{"image/jpeg"};
                     String[] paths = new String[]{GlTextRenderer.getLastPath()};

                     try {
                        MediaScannerConnection.scanFile(ISFramework.getActivity().getApplicationContext(), paths, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
                           @Override
                           public void onScanCompleted(String path, Uri uri) {
                              if (ReportConfig.getReleaseMode() == 1) {
                                 Log.d("DEBUG", "-> path=" + path + " : -> uri=" + uri);
                              }

                           }
                        });
                     } catch (Exception e) {
                        e.printStackTrace();
                     }

                  }
               });
               ISFramework.showToast(ISFramework.getString("asgraphics_screenshot"));
               break;
            }

            ++letter;
            suffix = String.valueOf((char)letter);
         }
      } catch (IOException e) {
         // I/O failures are reported through CrashReporter instead of being thrown, and finally
         // closes the stream if one was opened.
         CrashReporter.report(e);
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (Throwable e) {
               CrashReporter.report(e);
            }
         }

      }

   }

   /**
    * Used on API 30 and above. It inserts a MediaStore row on the primary external volume with
    * only a display name, then streams the JPEG into the returned uri; failures show a toast only
    * when ReportConfig.getReleaseMode() is 1 and are otherwise silent.
    */
   private static void saveImageToMediaStore(String displayName, Bitmap bitmap) {
      ContentValues values = new ContentValues();
      values.put("_display_name", displayName);
      Uri contentUri = MediaStore.Images.Media.getContentUri("external_primary");
      Uri uri = ISFramework.getActivity().getContentResolver().insert(contentUri, values);
      OutputStream stream = null;

      try {
         stream = ISFramework.getActivity().getContentResolver().openOutputStream(uri);
         bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
      } catch (Exception e) {
         if (ReportConfig.getReleaseMode() == 1) {
            ISFramework.showLongToast("SaveImageQ error:" + e.toString());
         }
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (Exception ignored) {
            }
         }

      }

   }

   public static void takeScreenshot() {
      ISFramework.vibrate(100L);
      int[] pixels = NativeGraphics.ReadPixels(getScreenWidth(), getScreenHeight());
      int height = getScreenHeight();
      Bitmap copyright = BitmapFactory.decodeResource(ISFramework.getActivity().getApplicationContext().getResources(), R.drawable.copyright);
      int copyrightMode = GameConfig.showCopyright;
      // When showCopyright is 1, the bitmap is made taller by the drawable's height, and the
      // drawable is later drawn flush with the bottom edge.
      if (copyrightMode == 1) {
         height += copyright.getHeight();
      }

      Bitmap bitmap = Bitmap.createBitmap(getScreenWidth(), height, Bitmap.Config.ARGB_8888);
      // The stride equals the screen width and only getScreenHeight rows are copied, so the extra
      // strip stays transparent until the canvas draws into it.
      bitmap.setPixels(pixels, 0, getScreenWidth(), 0, 0, bitmap.getWidth(), getScreenHeight());
      Canvas canvas = new Canvas(bitmap);
      if (copyrightMode == 1) {
         canvas.drawBitmap(copyright, 0.0F, (float)(bitmap.getHeight() - copyright.getHeight()), (Paint)null);
      }

      String name = buildTimestampName();
      // API 30 and above goes through MediaStore; older versions write directly into a screenshot
      // folder on external storage.
      if (Build.VERSION.SDK_INT >= 30) {
         saveImageToMediaStore(name + ".jpg", bitmap);
      } else {
         saveJpegToFile(Environment.getExternalStorageDirectory().getPath() + "/IrunaSS/", name, bitmap);
      }

      // The chat message uses the bare timestamp name, without any letter suffix that
      // saveJpegToFile may have added.
      ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("screenshot_save"), name));
   }

   /**
    * Same computation as updateFrustum after the new angle is stored; screenMetrics must already
    * exist, which setupGlState ensures.
    */
   public static void setFieldOfView(float angle) {
      fieldOfView = angle;
      frustumTop = nearPlane * (float)Math.tan((double)angle * Math.PI / 360.0D);
      frustumLeft = frustumBottom = -frustumTop;
      frustumLeft *= screenMetrics.getAspectRatio();
      frustumRight = frustumTop * screenMetrics.getAspectRatio();
   }

   /**
    * Builds screenMetrics only on the first call, then recomputes the frustum, sets the viewport
    * and enables fixed state: dithering, back-face culling with counter-clockwise front faces,
    * smooth shading, GL_NORMALIZE and the fastest perspective-correction hint.
    */
   public static void setupGlState() {
      if (screenMetrics == null) {
         Point size = getDisplaySize();
         // always treat the display as landscape
         if (size.y > size.x) {
            // Swaps the two values without a temporary: 1080x2400 becomes x=3480, then y=1080,
            // then x=2400.
            size.x += size.y;
            size.y = size.x - size.y;
            size.x -= size.y;
         }

         screenMetrics = new ScreenLayout(size.x, size.y);
      }

      updateFrustum();
      gl.glViewport(0, 0, screenMetrics.getLogicalWidth(), screenMetrics.getLogicalHeight());
      gl.glEnable(3024);
      gl.glEnable(2884);
      gl.glFrontFace(2305);
      gl.glShadeModel(7424);
      gl.glEnable(2977);
      gl.glHint(3152, 4353);
   }

   /**
    * Splits text into pieces whose charUnitWidth totals stay at or below maxUnits. The character
    * that overflows starts the next piece, because index is stepped back and read again with units
    * reset. With maxUnits 4, "abあい" gives "abあ" (1+1+2) and "い".
    */
   public static String[] splitByWidth(String text, int maxUnits) {
      ArrayList parts = new ArrayList();
      int units = 0;
      int start = 0;

      int index;
      for(index = 0; index < text.length(); ++index) {
         units += charUnitWidth(text.charAt(index));
         if (maxUnits < units) {
            parts.add(text.substring(start, index));
            start = index;
            units = 0;
            --index;
         }
      }

      // Adds the trailing piece; an empty text yields an empty array.
      if (start < text.length()) {
         parts.add(text.substring(start));
      }

      String[] result = new String[parts.size()];

      for(index = 0; index < parts.size(); ++index) {
         result[index] = (String)parts.get(index);
      }

      return result;
   }

   /**
    * Loads R.drawable.ascii unscaled, since inScaled false keeps its pixel size on every screen
    * density, into a new texture with clamp-to-edge wrapping and nearest minification.
    */
   private static void loadAsciiTexture() {
      asciiTexture = TextureCache.getInstance().acquire();
      gl.glEnable(3553);
      gl.glBindTexture(3553, asciiTexture);
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inScaled = false;
      Bitmap bitmap = BitmapFactory.decodeResource(ISFramework.getActivity().getApplicationContext().getResources(), R.drawable.ascii, options);
      gl.glTexParameterf(3553, 10242, 33071.0F);
      gl.glTexParameterf(3553, 10243, 33071.0F);
      gl.glTexParameterf(3553, 10241, 9728.0F);
      GLUtils.texImage2D(3553, 0, bitmap, 0);
   }

   // half-width characters (ASCII, yen sign, overline, half-width katakana) count 1, the rest 2
   public static int charUnitWidth(char c) {
      return c > '~' && c != '\u00a5' && c != '\u203e' && (c < '\uff61' || c > '\uff9f') ? 2 : 1;
   }

   public static int getTextColor() {
      return textColor;
   }

   public static Context getContext() {
      return context;
   }

   /**
    * Returns ScreenLayout's aspect ratio, the same value the frustum calculation uses.
    */
   public static float getScreenScale() {
      return screenMetrics.getAspectRatio();
   }

   public static int getScreenHeight() {
      return screenMetrics.getLogicalHeight();
   }

   public static int getBaseHeight() {
      return screenMetrics.getBlackBarOffset();
   }

   /**
    * In immersive mode the full window bounds or the real display size are used, so system bars
    * are included; otherwise Display.getSize gives the area available to the app. Orientation is
    * not normalised here, because setupGlState does that.
    */
   public static Point getDisplaySize() {
      Point size = new Point();
      if (ISFramework.immersiveMode) {
         if (Build.VERSION.SDK_INT >= 30) {
            WindowMetrics metrics = ISFramework.getActivity().getWindowManager().getCurrentWindowMetrics();
            size.x = metrics.getBounds().right;
            size.y = metrics.getBounds().bottom;
         } else {
            Display display = ((WindowManager)ISFramework.getActivity().getSystemService("window")).getDefaultDisplay();
            Point realSize = new Point();
            display.getRealSize(realSize);
            size.x = realSize.x;
            size.y = realSize.y;
         }
      } else {
         Display display = ISFramework.getActivity().getWindowManager().getDefaultDisplay();
         Point displaySize = new Point();
         display.getSize(displaySize);
         size.x = displaySize.x;
         size.y = displaySize.y;
      }

      Log.d("myLog", "getDisplaySize: " + size);
      return size;
   }

   public static int getScreenWidth() {
      return screenMetrics.getLogicalWidth();
   }

   public static Boolean getEnabledFlag() {
      return enabledFlag;
   }

   public static int getFontSize() {
      return fontSize;
   }

   /**
    * Physical dimensions, which the viewport methods leave unchanged when they rewrite the logical
    * size.
    */
   public static int getTargetHeight() {
      return screenMetrics.getPhysicalHeight();
   }

   public static int getTargetWidth() {
      return screenMetrics.getPhysicalWidth();
   }

   public static GL10 getGl() {
      return gl;
   }

   /**
    * Counts grapheme boundaries, so "e" followed by a combining accent counts as 1, and so does a
    * surrogate pair, where String.length would give 2.
    */
   public static int countCharacters(String text) {
      BreakIterator iterator = BreakIterator.getCharacterInstance();
      iterator.setText(text);

      int count;
      for(count = 0; iterator.next() != -1; ++count) {
      }

      return count;
   }

   /**
    * Package-private so that the tag handlers and TextState can read and change the shared paint.
    */
   static Paint getTextPaint() {
      return textPaint;
   }

   static String getLastPath() {
      return lastSavedPath;
   }

   public static ScreenLayout getScreenInfo() {
      return screenMetrics;
   }

   // width of the visible text, applying FONT size changes and skipping tags
   private static float measureTaggedWidth(String[] segments) {
      if (segments != null && segments.length > 0) {
         // FONT sizes are applied to textPaint while the sum is built, so each segment is measured
         // at the size it will be drawn at, and baseSize is restored at the end. The parse mirrors
         // FontTagHandler: "12" on a 1280-wide screen gives 12*1280/640 = 24, and "+4" gives
         // baseSize + 8.
         float baseSize = textPaint.getTextSize();
         int width = 0;

         for(int index = 0; index < segments.length; ++index) {
            String segment = segments[index];
            if (segment.contains("<") && segment.contains(">")) {
               if (segment.contains("FONT")) {
                  if (!segment.contains("size=")) {
                     if (segment.contains("</FONT>")) {
                        textPaint.setTextSize(baseSize);
                     }
                     continue;
                  }

                  int quote = segment.indexOf("\"", segment.indexOf("size="));
                  int start = quote + 1;
                  if (start <= segment.length() && quote >= 0) {
                     int end = segment.indexOf("\"", start);
                     if (end >= 0 && end - start > 0) {
                        String sizeText = segment.substring(start, end);

                        try {
                           float size = Float.parseFloat(sizeText) * (float)getScreenWidth() / 640.0F;
                           if (!sizeText.contains("+") && !sizeText.contains("-")) {
                              textPaint.setTextSize(size);
                           } else {
                              textPaint.setTextSize(size + baseSize);
                           }
                           continue;
                        } catch (Exception ignored) {
                        }
                     }
                  }
               } else if (segment.contains("<s>") || segment.contains("</s>") || segment.contains("<u>") || segment.contains("</u>")) {
                  continue;
               }
            }

            // The running width is truncated to an int after each segment.
            width = (int)((float)width + measureTextWidth(segment));
         }

         textPaint.setTextSize(baseSize);
         return (float)width;
      } else {
         return 0.0F;
      }
   }

   public static int getViewportX() {
      return screenMetrics.getSafeAreaLeft();
   }

   public static void clearScreen() {
      // Clears the colour and depth buffers (16640 is both bits combined) to black; GL clamps the
      // alpha argument to 1.
      gl.glClearColor(0.0F, 0.0F, 0.0F, 255.0F);
      gl.glClear(16640);
   }

   public static int getViewportY() {
      return screenMetrics.getSafeAreaRight();
   }

   /**
    * Takes 0–255 components and shifts them into GL 16.16 fixed point, so 255 becomes 65280, about
    * 0.996, and 128 becomes exactly 0.5.
    */
   public static void clearScreenColor(int[] rgba) {
      gl.glClearColorx(rgba[0] << 8, rgba[1] << 8, rgba[2] << 8, rgba[3] << 8);
      gl.glClear(16640);
   }

   public static boolean isPortrait() {
      return screenMetrics.isNarrowScreen();
   }

   /**
    * Returns the index of the first character at which the running width, truncated to an int
    * after each addition, exceeds maxWidth, or text.length() when everything fits. Widths of 10.5
    * each with maxWidth 25 give totals 10, 20 and 30, so it returns 2. It also clears textBitmap.
    */
   private static int findCharIndexAtWidth(String text, int maxWidth) {
      textBitmap.eraseColor(0);
      float scale = GameConfig.textScale;
      float savedSize;
      if (scale != 0.0F) {
         savedSize = textPaint.getTextSize();
         textPaint.setTextSize(textPaint.getTextSize() * scale);
      } else {
         savedSize = 0.0F;
      }

      float[] widths = new float[text.length()];
      textPaint.getTextWidths(text, widths);
      int total = 0;

      int index;
      for(index = 0; index < text.length(); ++index) {
         total = (int)((float)total + widths[index]);
         if (maxWidth < total) {
            break;
         }
      }

      if (savedSize != 0.0F) {
         textPaint.setTextSize(savedSize);
      }

      return index;
   }

   /**
    * Leaves the font at size afterwards. Left 100, right 300 and an 80-pixel text give 100 + (200
    * - 80) / 2 = 160.
    */
   public static int centerTextX(int left, int right, int size, String text) {
      setFontSize(size);
      return left + (int)((float)(right - left) - measureTextWidth(text)) / 2;
   }

   /**
    * On cutout devices the viewport first shrinks to the safe area. It then loads identity texture
    * and modelview matrices with a -1..1 orthographic projection, and disables the depth test so
    * that later draws ignore depth.
    */
   public static void setupOrtho2D() {
      if (ISFramework.hasDisplayCutout()) {
         updateViewport();
      }

      gl.glMatrixMode(5890);
      gl.glLoadIdentity();
      gl.glMatrixMode(5889);
      gl.glLoadIdentity();
      gl.glOrthof(-1.0F, 1.0F, -1.0F, 1.0F, -1.0F, 1.0F);
      gl.glMatrixMode(5888);
      gl.glLoadIdentity();
      gl.glDisable(2929);
   }

   public static int getCacheSize() {
      return textCache.size();
   }

   /**
    * On cutout devices the viewport first returns to the full physical screen, unlike
    * setupOrtho2D. The view comes from CameraManager's primary rig when NativeConnection.H2() is
    * true, otherwise from CameraControl's current mode, and the texture environment switches to
    * GL_REPLACE.
    */
   public static void setupPerspective() {
      if (ISFramework.hasDisplayCutout()) {
         resetViewport();
      }

      gl.glMatrixMode(5890);
      gl.glLoadIdentity();
      gl.glMatrixMode(5889);
      gl.glLoadIdentity();
      gl.glFrustumf(frustumLeft, frustumRight, frustumBottom, frustumTop, nearPlane, farPlane);
      if (NativeConnection.H2()) {
         CameraManager.getPrimaryRig().applyView();
      } else {
         CameraControl.getMode().applyView();
      }

      Geometry.applyState();
      gl.glEnable(2929);
      gl.glEnable(2977);
      gl.glEnable(2884);
      gl.glFrontFace(2305);
      gl.glEnable(3024);
      gl.glTexEnvf(8960, 8704, 7681.0F);
   }

   /**
    * Sums the per-character advances at the paint size times GameConfig.textScale, then puts the
    * paint's size back before returning. With size 16 and scale 1.5 the text is measured at 24; a
    * null string measures 0.
    */
   public static float measureTextWidth(String text) {
      if (text == null) {
         return 0.0F;
      } else {
         float scale = GameConfig.textScale;
         float savedSize;
         if (scale != 0.0F) {
            savedSize = textPaint.getTextSize();
            textPaint.setTextSize(textPaint.getTextSize() * scale);
         } else {
            savedSize = 0.0F;
         }

         float[] widths = new float[text.length()];
         textPaint.getTextWidths(text, widths);
         float total = 0.0F;

         for(int index = 0; index < text.length(); ++index) {
            total += widths[index];
         }

         if (savedSize != 0.0F) {
            textPaint.setTextSize(savedSize);
         }

         return total;
      }
   }

   /**
    * Leaves the same state as setupPerspective, but the viewport, logical size and frustum come
    * from rect through setupViewportRect instead of the full screen.
    */
   public static void setupViewportPerspective(int[] rect) {
      setupViewportRect(rect);
      gl.glMatrixMode(5890);
      gl.glLoadIdentity();
      gl.glMatrixMode(5889);
      gl.glLoadIdentity();
      gl.glFrustumf(frustumLeft, frustumRight, frustumBottom, frustumTop, nearPlane, farPlane);
      if (NativeConnection.H2()) {
         CameraManager.getPrimaryRig().applyView();
      } else {
         CameraControl.getMode().applyView();
      }

      Geometry.applyState();
      gl.glEnable(2929);
      gl.glEnable(2977);
      gl.glEnable(2884);
      gl.glFrontFace(2305);
      gl.glEnable(3024);
      gl.glTexEnvf(8960, 8704, 7681.0F);
   }

   /**
    * Formats the current time with millisecond precision using SimpleDateFormat's default locale
    * and time zone.
    */
   private static String buildTimestampName() {
      long now = System.currentTimeMillis();
      Calendar.getInstance().setTimeInMillis(now);
      Date date = new Date(now);
      return (new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss.SSS")).format(date);
   }

   /**
    * Shrinks the paint one point at a time until the text fits within rect[2]-rect[0], draws it at
    * rect's left and top, then resets the size to size. The first width check uses the paint's
    * current size, and size is the value that is decremented and finally restored.
    */
   public static void drawFittedText(String text, int[] rect, int size) {
      for(int current = size; measureTextWidth(text) > (float)(rect[2] - rect[0]); setFontSize(current)) {
         --current;
      }

      drawText(text, rect[0], rect[1]);
      setFontSize(size);
   }

   /**
    * Returns the logical size to the physical size, uses the whole physical screen as the
    * viewport, and gives NativeUImanager the fixed 480 by 320 pair against the physical
    * resolution.
    */
   public static void resetViewport() {
      screenMetrics.resetLogicalSize();
      gl.glViewport(0, 0, screenMetrics.getPhysicalWidth(), screenMetrics.getPhysicalHeight());
      updateFrustum();
      NativeUImanager.setResolution(480, 320, screenMetrics.getPhysicalWidth(), screenMetrics.getPhysicalHeight());
   }

   /**
    * Same shrink loop as drawFittedText, but it draws at the given x and y; rect only supplies the
    * width limit.
    */
   public static void drawShrunkText(String text, int[] rect, int size, int x, int y) {
      int current = size;

      while(measureTextWidth(text) > (float)(rect[2] - rect[0])) {
         --current;
         setFontSize(current);
      }

      drawText(text, x, y);
      setFontSize(size);
   }

   /**
    * Shrinks the logical size to the safe area and offsets the viewport by the safe area's left
    * and bottom, then recomputes the frustum for the new aspect ratio.
    */
   public static void updateViewport() {
      screenMetrics.setLogicalWidth(screenMetrics.getSafeWidth());
      screenMetrics.setLogicalHeight(screenMetrics.getSafeHeight());
      gl.glViewport(screenMetrics.getSafeAreaLeft(), screenMetrics.getSafeAreaBottom(), screenMetrics.getLogicalWidth(), screenMetrics.getLogicalHeight());
      updateFrustum();
      NativeUImanager.setResolution(480, 320, screenMetrics.getLogicalWidth(), screenMetrics.getLogicalHeight());
   }

   /**
    * Shrinks the text the same way as drawFittedText, then right-aligns it at rect[2].
    */
   public static void drawFittedTextRight(String text, int[] rect, int size) {
      int current = size;

      while(measureTextWidth(text) > (float)(rect[2] - rect[0])) {
         --current;
         setFontSize(current);
      }

      drawTextRightAligned(text, rect[2], rect[1]);
      setFontSize(size);
   }

   /**
    * Chooses between the safe-area layout and the full-screen layout based on the cutout check,
    * without touching the projection matrices.
    */
   public static void refreshLayout() {
      if (ISFramework.hasDisplayCutout()) {
         ScreenLayout layout = screenMetrics;
         layout.setLogicalWidth(layout.getSafeWidth());
         layout = screenMetrics;
         layout.setLogicalHeight(layout.getSafeHeight());
         int left = screenMetrics.getSafeAreaLeft();
         int bottom = screenMetrics.getSafeAreaBottom();
         int width = screenMetrics.getLogicalWidth();
         int height = screenMetrics.getLogicalHeight();
         gl.glViewport(left, bottom, width, height);
      } else {
         screenMetrics.resetLogicalSize();
         gl.glViewport(0, 0, screenMetrics.getLogicalWidth(), screenMetrics.getLogicalHeight());
      }

      updateFrustum();
      NativeUImanager.setResolution(480, 320, getScreenWidth(), getScreenHeight());
   }

   /**
    * Like setupOrtho2D but without the cutout viewport change, and with the depth test enabled and
    * the GL_REPLACE texture environment.
    */
   public static void setupOrtho2DNoClear() {
      gl.glMatrixMode(5890);
      gl.glLoadIdentity();
      gl.glMatrixMode(5889);
      gl.glLoadIdentity();
      gl.glOrthof(-1.0F, 1.0F, -1.0F, 1.0F, -1.0F, 1.0F);
      gl.glMatrixMode(5888);
      gl.glLoadIdentity();
      gl.glEnable(2929);
      gl.glFrontFace(2305);
      gl.glEnable(3024);
      gl.glTexEnvf(8960, 8704, 7681.0F);
   }

   /**
    * Runs only below API 30, to re-scan the screenshot folder for the media library. The AsyncTask
    * is created and executed on the UI thread, which AsyncTask requires on older platform
    * versions.
    */
   public static void scanScreenshots() {
      if (Build.VERSION.SDK_INT >= 30) {
         return;
      }

      Runnable task = new Runnable() {
         @Override
         public void run() {
            try {
               (new GlTextRenderer.ScreenshotScanner()).execute(new Void[0]);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      };
      ISFramework.getActivity().runOnUiThread(task);
   }

   /**
    * Solid rectangle in screen pixels: all four corner colours are the same, and the width and
    * height come from the edges.
    */
   public static void drawColorRect(int left, int top, int right, int bottom, int color) {
      NativeGraphics.DrawColorPolygon(left, top, getScreenWidth(), getScreenHeight(), 0, color, color, color, color, right - left, bottom - top, false);
   }

   /**
    * Caps width so that width/height does not exceed GameConfig.alpha. With height 720 and 1.78,
    * any width above 1281 becomes (int)(720*1.78) = 1281.
    */
   public static int limitWidth(int width) {
      float height = (float)getScreenHeight();
      float maxRatio = GameConfig.alpha;
      if ((float)width / height > maxRatio) {
         width = (int)(height * maxRatio);
      }

      return width;
   }

   /**
    * Fills the rectangle NativeUImanager reports for the named part, read as left, top, right and
    * bottom.
    */
   public static void drawPartRect(String partsName, String partName, int color) {
      int[] rect = NativeUImanager.getPartsPosition(partsName, partName);
      NativeGraphics.DrawColorPolygon(rect[0], rect[1], getScreenWidth(), getScreenHeight(), 0, color, color, color, color, rect[2] - rect[0], rect[3] - rect[1], false);
   }

   /**
    * Keeps the low 24 colour bits and replaces the alpha byte, so alpha 128 on 0xFF112233 gives
    * 0x80112233.
    */
   public static void setAlpha(int alpha) {
      textColor = (textColor & 16777215) + (alpha << 24);
   }

   /**
    * Arrays shorter than four entries are ignored rather than indexed past their end.
    */
   public static void drawColorRectFromArray(int[] rect, int color) {
      if (rect.length < 4) {
         return;
      }

      NativeGraphics.DrawColorPolygon(rect[0], rect[1], getScreenWidth(), getScreenHeight(), 0, color, color, color, color, rect[2] - rect[0], rect[3] - rect[1], false);
   }

   // Other names the callers use for the members above.
   public static void setColor(int color) { setTextColor(color); }
   public static int getColor() { return getTextColor(); }
   public static void drawTextAt(String text, int x, int y) { drawText(text, x, y); }
   /**
    * The overload is chosen by the third argument's type: a String here draws centred text at the
    * part, while the int version above fills the part with colour.
    */
   public static void drawPartRect(String text, String partsName, String partName) { drawTextCenteredAtPart(text, partsName, partName); }
   public static int getFontHeight() { return getFontSize(); }
   public static ScreenLayout getDisplay() { return screenMetrics; }
   public static ScreenLayout getInstance() { return screenMetrics; }
   public static ScreenLayout getDisplayScale() { return screenMetrics; }
   public static ScreenLayout getViewport() { return screenMetrics; }
   public static ScreenLayout getScreen() { return screenMetrics; }
   public static int getScreenSize() { return getScreenWidth(); }
   public static void beginFrame() { setupOrtho2D(); }

   // Labels and sprites drawn over the world neither test nor write depth while bracketed.
   public static void beginSprites() {
      gl.glDisable(GL10.GL_DEPTH_TEST);
      gl.glDepthMask(false);
   }

   /**
    * Restores only depth writes; depth testing stays off until setupPerspective,
    * setupViewportPerspective or setupOrtho2DNoClear enables it.
    */
   public static void endSprites() {
      gl.glDepthMask(true);
   }


   public static void flush() {
      gl.glFlush();
   }

   public static void setTextColor(int color) {
      textColor = color;
   }

   /**
    * Draws the longest prefix that fits maxWidth, as found by findCharIndexAtWidth, and returns
    * the rest. When even the first character does not fit, nothing is drawn and "" is returned;
    * when all of the text fits, the remainder is also "".
    */
   public static String drawFirstLine(String text, int x, int y, int maxWidth) {
      if (text != null && text.length() != 0) {
         int splitIndex = findCharIndexAtWidth(text, maxWidth);
         if (splitIndex == 0) {
            return "";
         } else {
            String head = text.substring(0, splitIndex);
            String rest = text.substring(splitIndex);
            drawText(head, x, y);
            return rest;
         }
      } else {
         return "";
      }
   }

   /**
    * -16777216 is 0xFF000000, so the colour is fully opaque. The components are added without
    * masking, so each must be in 0–255.
    */
   public static void setColorRgb(int red, int green, int blue) {
      textColor = -16777216 + (red << 16) + (green << 8) + blue;
   }

   /**
    * Each distinct string and paint size is rasterised once into a TextTexture and then reused. On
    * a cache miss, the whole cache is first cleared if it holds more than
    * GameConfig.textCacheLimit entries. The sprite is drawn against the logical screen size, so
    * the current viewport setup decides how coordinates map.
    */
   public static void drawText(String text, int x, int y) {
      if (text != null && text.length() != 0) {
         String key = text + " $ " + textPaint.getTextSize();
         TextTexture texture = (TextTexture)textCache.get(key);
         if (texture == null) {
            if (GameConfig.textCacheLimit < getCacheSize()) {
               clearTextCache();
            }

            texture = new TextTexture();
            texture.render(text, measureTextWidth(text), textPaint);
            textCache.put(key, texture);
         }

         gl.glEnable(3553);
         gl.glBindTexture(3553, texture.getTextureId());
         NativeGraphics.DrawSprite2DTex(x, y, texture.getWidth(), texture.getHeight(), screenMetrics.getLogicalWidth(), screenMetrics.getLogicalHeight(), textColor, texture.getTextureId());
      }

   }

   /**
    * Packs the four values into ARGB order without masking, so each must be in 0–255.
    */
   public static void setColorArgb(int red, int green, int blue, int alpha) {
      textColor = (alpha << 24) + (red << 16) + (green << 8) + blue;
   }

   public static void drawTextAtPart(String text, String partsName, String partName) {
      int[] rect = NativeUImanager.getPartsPosition(partsName, partName);
      drawText(text, rect[0], rect[1]);
   }

   /**
    * The part's height becomes the font size; a height of 0 leaves the size unchanged, because
    * setFontSize ignores 0.
    */
   public static int getPartHeightAndSetFontSize(String partsName, String partName) {
      int[] rect = NativeUImanager.getPartsPosition(partsName, partName);
      int height = rect[3] - rect[1];
      setFontSize(height);
      return height;
   }

   public static void drawTextCentered(String text, int x, int y) {
      // The width is truncated before it is halved, so 45.6 becomes 45 and then 22.
      drawText(text, x - (int)measureTextWidth(text) / 2, y);
   }

   /**
    * Zero is rejected, with a toast only when the release mode is 1, so the previous size stays in
    * force.
    */
   public static void setFontSize(int size) {
      if (size == 0) {
         if (ReportConfig.getReleaseMode() == 1) {
            ISFramework.showToast("setFontSize size is zero");
         }

      } else {
         textPaint.setTextSize((float)size);
         fontSize = size;
         fontSpacing = size / 2;
      }
   }

   public static void drawTextCenteredAtPart(String text, String partsName, String partName) {
      int[] rect = NativeUImanager.getPartsPosition(partsName, partName);
      drawTextCentered(text, rect[0], rect[1]);
   }

   /**
    * Sets the paint size to height and fontSpacing to width; if either is zero, nothing changes.
    */
   public static void setFontSizeWxH(int width, int height) {
      if (width != 0 && height != 0) {
         textPaint.setTextSize((float)height);
         fontSize = height;
         fontSpacing = width;
      } else {
         if (ReportConfig.getReleaseMode() == 1) {
            ISFramework.showToast("setFontSize width or height is zero");
         }

      }
   }

   public static void drawTaggedTextLeft(String text, int x, int y) {
      drawTaggedText(text, x, y, 0);
   }

   /**
    * Makes rect (x, y, width, height) the viewport inside the safe area and sets the logical size
    * to its width and height. The frustum uses a fixed half-angle of π/8 radians, the same as the
    * default 45-degree fieldOfView, with rect's aspect ratio.
    */
   public static void setupViewportRect(int[] rect) {
      screenMetrics.setLogicalWidth(rect[2]);
      screenMetrics.setLogicalHeight(rect[3]);
      gl.glViewport(screenMetrics.getSafeAreaLeft() + rect[0], screenMetrics.getSafeAreaBottom() + rect[1], rect[2], rect[3]);
      frustumTop = nearPlane * (float)Math.tan(0.39269908169872414);
      frustumLeft = frustumBottom = -frustumTop;
      frustumLeft = frustumLeft * (float)rect[2] / (float)rect[3];
      frustumRight = frustumTop * (float)rect[2] / (float)rect[3];
      if (ISFramework.hasDisplayCutout()) {
         // The native UI resolution shrinks in proportion, so a 640-wide rect on a 1280 safe width
         // gives 640/1280*480 = 240.
         int uiWidth = (int)((float)getScreenWidth() / screenMetrics.getSafeWidth() * 480.0F);
         int uiHeight = (int)((float)getScreenHeight() / screenMetrics.getSafeHeight() * 320.0F);
         int screenWidth = getScreenWidth();
         int screenHeight = getScreenHeight();
         NativeUImanager.setResolution(uiWidth, uiHeight, screenWidth, screenHeight);
      } else {
         int uiWidth = (int)((float)getScreenWidth() / (float)screenMetrics.getPhysicalWidth() * 480.0F);
         int uiHeight = (int)((float)getScreenHeight() / (float)screenMetrics.getPhysicalHeight() * 320.0F);
         int screenWidth = getScreenWidth();
         int screenHeight = getScreenHeight();
         NativeUImanager.setResolution(uiWidth, uiHeight, screenWidth, screenHeight);
      }

   }

   public static void drawTaggedTextCenter(String text, int x, int y) {
      drawTaggedText(text, x, y, 2);
   }

   /**
    * Breaks each over-wide line at the grapheme where the summed per-character width first exceeds
    * maxWidth, preferring the point just after the last space seen before it. The tail is appended
    * and wrapped in a later pass of the same loop, because the loop bound re-reads lines.size().
    */
   public static List wrapText(String text, float maxWidth) {
      ArrayList lines = new ArrayList();
      lines.add(text);

      for(int index = 0; index < lines.size(); ++index) {
         String line = (String)lines.get(index);
         if (measureTextWidth(line) > maxWidth) {
            BreakIterator iterator = BreakIterator.getCharacterInstance();
            iterator.setText(line);
            float width = 0.0F;
            int start = 0;
            int afterSpace = -1;

            while(iterator.next() != -1) {
               String character = line.substring(start, iterator.current());
               if (character.equals(" ")) {
                  afterSpace = iterator.current();
               }

               width += measureTextWidth(character);
               if (width > maxWidth) {
                  // break at the last space if there was one, leaving the space out
                  int skip;
                  // afterSpace is the index just after a space, so it is at least 1 once set, and
                  // the space itself is dropped from the head. "ab cd" overflowing at 'd' gives
                  // "ab" and "cd", while "abcd" overflowing at 'd' gives "abc" and "d".
                  if (afterSpace > 0) {
                     skip = 1;
                     start = afterSpace;
                  } else {
                     skip = 0;
                  }

                  String head = line.substring(0, start - skip);
                  String tail = line.substring(start, line.length());
                  lines.set(index, head);
                  lines.add(tail);
                  break;
               }

               start = iterator.current();
            }
         }
      }

      return lines;
   }

   public static void drawTaggedTextRight(String text, int x, int y) {
      drawTaggedText(text, x, y, 1);
   }

   public static void drawTextRightAligned(String text, int x, int y) {
      drawText(text, x - (int)measureTextWidth(text), y);
   }

   public static void drawTextRightAtPart(String text, String partsName, String partName) {
      int[] rect = NativeUImanager.getPartsPosition(partsName, partName);
      drawTextRightAligned(text, rect[2], rect[1]);
   }

   /**
    * onPreExecute lists the .jpg files in the screenshot folder on the UI thread, doInBackground
    * passes their full paths to MediaScannerConnection, and onPostExecute logs completion.
    */
   public static class ScreenshotScanner extends AsyncTask {
      /**
       * Filled by onPreExecute and read by scanFiles; AsyncTask runs onPreExecute before the
       * background step, so the list is complete by then.
       */
      ArrayList fileNames = new ArrayList();

      protected Void scanFiles(Void... params) {
         try {
            String dir = Environment.getExternalStorageDirectory().getPath() + "/IrunaSS/";
            String[] mimeTypes = new String[this.fileNames.size()];
            int size = this.fileNames.size();
            String[] paths = new String[size];

            for(int index = 0; index < size; ++index) {
               paths[index] = dir + (String)this.fileNames.get(index);
               mimeTypes[index] = "image/jpeg";
               if (ReportConfig.getReleaseMode() == 1) {
                  Log.d("DEBUG", "file:" + paths[index]);
               }
            }

            MediaScannerConnection.scanFile(ISFramework.getActivity().getApplicationContext(), paths, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
               @Override
               public void onScanCompleted(String path, Uri uri) {
                  if (ReportConfig.getReleaseMode() == 1) {
                     Log.d("DEBUG", "-> path=" + path + " : -> uri=" + uri);
                  }

               }
            });
         } catch (Exception e) {
            e.printStackTrace();
         }

         return null;
      }

      protected void onScanFinished(Void result) {
         Log.i("DEBUG", "---- finish Scaning SS.");
      }

      @Override
      protected void onPostExecute(Object result) {
         this.onScanFinished((Void)result);
      }

      @Override
      protected void onPreExecute() {
         Log.i("DEBUG", "---- start Scaning SS.");

         try {
            String dir = Environment.getExternalStorageDirectory().getPath() + "/IrunaSS/";
            if ((new File(dir)).exists()) {
               File[] files = (new File(dir)).listFiles();

               for(int index = 0; index < files.length; ++index) {
                  if (files[index].isFile() && files[index].getName().endsWith(".jpg")) {
                     this.fileNames.add(files[index].getName());
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      protected Object doInBackground(Object[] params) {
         // The cast holds because scanScreenshots passes an actual Void[] through execute.
         return this.scanFiles((Void[])params);
      }
   }

   /**
    * Consumes exactly "<s>" and "</s>"; any other segment merely containing them returns false and
    * is drawn as text.
    */
   private static class StrikeTagHandler implements GlTextRenderer.TagHandler {
      @Override
      public boolean handleTag(String tag, GlTextRenderer.TextState state) {
         if (tag.equals("<s>")) {
            state.strikeThrough = true;
         } else {
            if (!tag.equals("</s>")) {
               return false;
            }

            state.strikeThrough = false;
         }

         return true;
      }
   }

   /**
    * Returning true means the tag was consumed and produces no output; returning false sends the
    * segment on to be drawn as text.
    */
   private interface TagHandler {
      boolean handleTag(String tag, GlTextRenderer.TextState state);
   }

   private static class UnderlineTagHandler implements GlTextRenderer.TagHandler {
      @Override
      public boolean handleTag(String tag, GlTextRenderer.TextState state) {
         if (tag.equals("<u>")) {
            state.underline = true;
         } else {
            if (!tag.equals("</u>")) {
               return false;
            }

            state.underline = false;
         }

         return true;
      }
   }

   /**
    * Per-call state for drawTaggedText: the colour and size to restore, the running x and y
    * offsets, and the flags for the current decorations.
    */
   private static class TextState {
      public int savedColor;
      public float savedTextSize;
      public float cursorX;
      /**
       * Vertical offset set by FontTagHandler when the size changes, and reset to 0 by </FONT>.
       */
      public float cursorY;
      /**
       * Holds the alignment shift subtracted from x, not the width of a drawn line: the full
       * tagged width for right alignment, half of it for centring, and 0 otherwise.
       */
      public float lineWidth;
      public boolean strikeThrough;
      public boolean underline;

      public TextState() {
         this.savedColor = 0;
         this.savedTextSize = 0.0F;
         this.cursorX = 0.0F;
         this.cursorY = 0.0F;
         this.lineWidth = 0.0F;
         this.strikeThrough = false;
         this.underline = false;
      }

      /**
       * Captures the current colour and paint size; drawTaggedText calls it before any tag is
       * handled.
       */
      public void resetState() {
         this.savedColor = GlTextRenderer.getTextColor();
         this.savedTextSize = GlTextRenderer.getTextPaint().getTextSize();
         this.cursorX = 0.0F;
         this.cursorY = 0.0F;
         this.lineWidth = 0.0F;
         this.strikeThrough = false;
         this.underline = false;
      }
   }

   private static class FontTagHandler implements GlTextRenderer.TagHandler {
      private final int smallSize = 8;
      private final int largeSize = 16;

      @Override
      public boolean handleTag(String tag, GlTextRenderer.TextState state) {
         // Closing restores the entry colour and size rather than any enclosing FONT tag's values,
         // so each </FONT> returns to the state at the start of the call.
         if (tag.equals("</FONT>")) {
            GlTextRenderer.setTextColor(state.savedColor);
            GlTextRenderer.getTextPaint().setTextSize(state.savedTextSize);
            state.cursorY = 0.0F;
         } else {
            if (tag.contains("color=")) {
               // eight hex digits (AARRGGBB) after '#'
               int hash = tag.indexOf('#');
               if (hash < 0) {
                  return false;
               }

               int length = tag.length();
               int start = hash + 1;
               int end = hash + 9;
               if (length < end) {
                  return false;
               }

               String hex = tag.substring(start, end);

               try {
                  // Parsed as a long because values with the top bit set, such as FFFF0000,
                  // overflow an int; the cast keeps the low 32 bits as the ARGB colour.
                  GlTextRenderer.setTextColor((int)Long.parseLong(hex, 16));
               } catch (Exception e) {
                  return false;
               }
            }

            // Uses the same scaling as measureTaggedWidth, so measured and drawn widths agree, and
            // a signed value is added to the entry size. cursorY then becomes minus the size
            // increase, so growing from 16 to 24 sets it to -8.
            if (tag.contains("size=")) {
               int quote = tag.indexOf("\"", tag.indexOf("size="));
               int start = quote + 1;
               if (start <= tag.length() && quote >= 0) {
                  int end = tag.indexOf("\"", start);
                  if (end >= 0 && end - start > 0) {
                     String sizeText = tag.substring(start, end);

                     try {
                        float size = Float.parseFloat(sizeText) * (float)GlTextRenderer.getScreenWidth() / 640.0F;
                        if (!sizeText.contains("+") && !sizeText.contains("-")) {
                           GlTextRenderer.getTextPaint().setTextSize(size);
                        } else {
                           GlTextRenderer.getTextPaint().setTextSize(state.savedTextSize + size);
                        }

                        state.cursorY = -(GlTextRenderer.getTextPaint().getTextSize() - state.savedTextSize);
                        return true;
                     } catch (Exception ignored) {
                     }
                  }
               }

               // A size attribute that cannot be parsed returns false, even if a colour was
               // already applied above.
               return false;
            }
         }

         // Reached for </FONT>, and for tags without size= once any colour has been set.
         return true;
      }
   }
}
