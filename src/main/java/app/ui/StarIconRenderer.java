/*
 * Draws a five-point icon and its connecting lines into an offscreen bitmap on each render call,
 * uploads the bitmap as a GL texture and passes it to the native sprite drawer. Callers set a
 * level per point with setLevel and the highlighted point with changeMode. render turns each level
 * into a one-bit value, colours each of eight connections by OR-ing the values at its two ends,
 * and pulses shades from a timer-driven offset table. hasCombination runs the same pair table
 * without drawing, and the GL handle is taken once, when the object is built.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import app.config.FrameTimer;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class StarIconRenderer
{
  /**
   * Sums frame deltas; once the total passes 100 the offsets take one step and the total starts
   * again from zero.
   */
  private double advance;
  private final float mScale = 1.8F;
  private int mode;
  /**
   * Parallel six-entry tables: each offset moves by its step, and the step flips sign when the
   * offset reaches 10 or -20, so a positive offset peaks at 10 and yields a shade of at most 15*10
   * = 150.
   */
  private int[] offsets = { 10, 2, -6, 6, -2, -10 };
  private int[] offsetSteps = { -1, 1, 1, 1, 1, 1 };
  /**
   * RGB of the thin outline and of the middle-sized diamond at each point.
   */
  private int pointA = 82;
  private int pointB = 68;
  private int pointC = 60;
  private Paint paint;
  private GL10 gl = GlTextRenderer.getGl();
  /**
   * Grows in powers of two and is kept between calls, so the texture never shrinks.
   */
  private int textureWidth = 2;
  private int textureHeight = 2;
  /**
   * One level per point, indexed 0 to 4, written by setLevel and read by render and
   * hasCombination.
   */
  private int[] levels = new int[5];

  public StarIconRenderer()
  {
    this.paint = new Paint(); this.paint.setAntiAlias(true);
    for (int i = 0; i < this.levels.length; i++)
      this.levels[i] = 0;
  }

  /**
   * Index 0, 1 and 2 draw progressively larger diamonds, each nudged vertically by its own small
   * amount; any other index draws nothing.
   */
  private void drawMarker(Canvas canvas, float f, float f2, int i)
  {
    if (i == 0) {
      drawDiamond(canvas, f, f2 + 0.8F, 6.0F, 6.0F);
      return;
    }
    if (i == 1) {
      drawDiamond(canvas, f, f2 - 0.6F, 8.0F, 8.0F);
      return;
    }
    if (i == 2) {
      drawDiamond(canvas, f, f2 - 1.4F, 9.0F, 9.0F);
      return;
    }
  }

  /**
   * Coordinates are in icon units; scaling by 1.8 times the screen scale gives bitmap pixels, so
   * with scale 1 the centre size/1.8 lands at size pixels.
   */
  private void drawScaledLine(Canvas canvas, float f, float f2, float f3, float f4)
  {
    float f5 = 1.8F * GlTextRenderer.getScreenInfo().getScaleX();
    float f6 = 1.8F * GlTextRenderer.getScreenInfo().getScaleY();
    canvas.drawLine(f * f5, f2 * f6, f3 * f5, f4 * f6, this.paint);
  }

  /**
   * Applies the same unit-to-pixel scaling as drawScaledLine.
   */
  private void drawSlantLine(Canvas canvas, float f, float f2, float f3, float f4, float f5)
  {
    float f6 = 1.8F * GlTextRenderer.getScreenInfo().getScaleX();
    float f7 = 1.8F * GlTextRenderer.getScreenInfo().getScaleY();
    canvas.drawLine(f * f6, f2 * f7, f3 * f6, f4 * f7, this.paint);
  }

  private void drawDiamond(Canvas canvas, float f, float f2, float f3, float f4)
  {
    this.paint.setStyle(Paint.Style.FILL);
    float f5 = 1.8F * GlTextRenderer.getScreenInfo().getScaleX();
    float f6 = 1.8F * GlTextRenderer.getScreenInfo().getScaleY();
    float f7 = f * f5;
    float f8 = f2 * f6;
    // The side length comes from f4, scaled by the Y factor.
    float f9 = f4 * f6;
    // a square rotated by 45 degrees around its corner
    canvas.translate(f7, f8);
    canvas.rotate(45.0F);
    // Because the canvas is rotated about the translated origin, the square hangs from its top
    // corner at the given point.
    canvas.drawRect(0.0F, 0.0F, f9, f9, this.paint);
    // Undoes the rotation and then the translation in reverse order, so the canvas matrix is back
    // to normal for later draws.
    canvas.rotate(-45.0F);
    canvas.translate(-f7, -f8);
  }

  public void render(int x, int y, int minWidth, int minHeight, float size)
  {
    // For example, minWidth 100 doubles 2 up to 128; a later, smaller request still uses 128.
    while (this.textureWidth < minWidth)
      this.textureWidth *= 2;
    while (this.textureHeight < minHeight)
      this.textureHeight *= 2;
    Bitmap bitmap = Bitmap.createBitmap(this.textureWidth, this.textureHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // Clears the bitmap to transparent so only the drawn shapes show in the sprite.
    bitmap.eraseColor(0);

    // Icon centre in unscaled units; the helpers multiply by 1.8 again, which places it at size
    // pixels.
    float f5 = size / 1.8F;

    int[] markerValues = new int[5];
    // Levels 1, 2 and 3 become 1, 2 and 4, so OR-ing two ends shows which levels meet; for
    // example, levels 1 and 3 give 1|4 = 5.
    for (int i = 0; i < 5; i++) markerValues[i] = 1 << (this.levels[i]-1);

    this.advance += FrameTimer.getFrameDelta();
    // Stepping depends on accumulated time rather than on a frame count, so the pulse speed
    // follows elapsed delta.
    if (this.advance > 100.0D)
    {
      for (int i = 0; i < 6; i++)
      {
        int[] offsetArr = this.offsets;
        offsetArr[i] += this.offsetSteps[i];
        // The bounds are checked after the step, so an offset that reaches 10 reverses on that
        // same step.
        if ((this.offsets[i] >= 10) || (this.offsets[i] <= -20))
        {
          offsetArr = this.offsetSteps;
          offsetArr[i] *= -1;
        }
      }
      this.advance = 0.0D;
    }
    // The thin outline pass draws a line on each side of every connection; the thicker coloured
    // pass below covers the gap between them.
    this.paint.setStrokeWidth(2.0F);
    this.paint.setARGB(255, this.pointA, this.pointB, this.pointC);

    drawSlantLine(canvas, f5 - 3.0F, f5 - 29.5F, f5 - 28.5F, f5 - 1.0F, size);
    drawSlantLine(canvas, f5 - 1.0F, f5 - 28.5F, f5 - 26.5F, f5, size);
    drawScaledLine(canvas, f5 - 1.0F, f5 - 28.0F, f5 - 1.0F, f5 - 3.0F);
    drawScaledLine(canvas, 1.0F + f5, f5 - 28.0F, 1.0F + f5, f5 - 3.0F);
    drawSlantLine(canvas, f5 + 3.0F, f5 - 29.5F, f5 + 28.5F, f5 - 1.0F, size);
    drawSlantLine(canvas, f5 + 1.0F, f5 - 28.5F, f5 + 26.5F, f5, size);
    drawScaledLine(canvas, f5 - 28.0F, f5 - 0.9F, f5 - 3.0F, f5 - 0.9F);
    drawScaledLine(canvas, f5 - 28.0F, f5 + 1.1F, f5 - 3.0F, f5 + 1.1F);
    drawScaledLine(canvas, f5 + 3.0F, f5 - 0.9F, f5 + 28.0F, f5 - 0.9F);
    drawScaledLine(canvas, f5 + 3.0F, f5 + 1.1F, f5 + 28.0F, f5 + 1.1F);
    drawSlantLine(canvas, f5 - 1.0F, f5 + 28.5F, f5 - 27.0F, f5 - 1.0F, size);
    drawSlantLine(canvas, f5 - 2.0F, f5 + 30.8F, f5 - 29.0F, f5 + 0.8F, size);
    drawScaledLine(canvas, f5 - 1.0F, f5 + 3.0F, f5 - 1.0F, f5 + 28.0F);
    drawScaledLine(canvas, 1.0F + f5, f5 + 3.0F, 1.0F + f5, f5 + 28.0F);
    drawSlantLine(canvas, f5 + 1.0F, f5 + 28.5F, f5 + 27.0F, f5 - 1.0F, size);
    drawSlantLine(canvas, f5 + 2.0F, f5 + 30.8F, f5 + 29.0F, f5 + 0.8F, size);

    this.paint.setStrokeWidth(4.0F);
    for (int i = 0; i < 8; i++)
    {
      int markerMode = 0;
      // Connection i joins points (0,1), (0,2), (0,3), (1,2), (2,3), (1,4), (2,4) and (3,4);
      // hasCombination repeats this table, so the two must change together.
      switch (i)
      {
      case 0:
        if ((markerValues[0] != 0) && (markerValues[1] != 0))
          markerMode = markerValues[0] | markerValues[1];
        break;
      case 1:
        if ((markerValues[0] != 0) && (markerValues[2] != 0))
          markerMode = markerValues[0] | markerValues[2];
        break;
      case 2:
        if ((markerValues[0] != 0) && (markerValues[3] != 0))
          markerMode = markerValues[0] | markerValues[3];
        break;
      case 3:
        if ((markerValues[1] != 0) && (markerValues[2] != 0))
          markerMode = markerValues[1] | markerValues[2];
        break;
      case 4:
        if ((markerValues[2] != 0) && (markerValues[3] != 0))
          markerMode = markerValues[2] | markerValues[3];
        break;
      case 5:
        if ((markerValues[1] != 0) && (markerValues[4] != 0))
          markerMode = markerValues[1] | markerValues[4];
        break;
      case 6:
        if ((markerValues[2] != 0) && (markerValues[4] != 0))
          markerMode = markerValues[2] | markerValues[4];
        break;
      case 7:
        if ((markerValues[3] != 0) && (markerValues[4] != 0)) {
          markerMode = markerValues[3] | markerValues[4];
        }
      }
      // Each combined value picks a hue whose brightness follows one offset; for example, mode 3
      // with offsets[3] = 4 gives shade 60 and colour (160,160,32), and any unlisted value gives
      // black.
      switch (markerMode)
      {
      case 1:
        int shade = this.offsets[0] > 0 ? 15 * this.offsets[0] : 0;
        this.paint.setARGB(255, shade + 100, 32, 32);
        break;
      case 2:
        shade = this.offsets[1] > 0 ? 15 * this.offsets[1] : 0;
        this.paint.setARGB(255, 32, shade + 100, 32);
        break;
      case 3:
        shade = this.offsets[3] > 0 ? 15 * this.offsets[3] : 0;
        this.paint.setARGB(255, shade + 100, shade + 100, 32);
        break;
      case 4:
        shade = this.offsets[2] > 0 ? 15 * this.offsets[2] : 0;
        this.paint.setARGB(255, 32, 32, shade + 100);
        break;
      case 5:
        shade = this.offsets[5] > 0 ? 15 * this.offsets[5] : 0;
        this.paint.setARGB(255, shade + 100, 32, shade + 100);
        break;
      case 6:
        shade = this.offsets[4] > 0 ? 15 * this.offsets[4] : 0;
        this.paint.setARGB(255, 32, shade + 100, shade + 100);
        break;
      default:
        this.paint.setARGB(255, 0, 0, 0);
      }
      // The geometry for each connection must follow the same order as the pair table above.
      switch (i)
      {
      case 0:
        drawSlantLine(canvas, f5 - 2.0F, f5 - 29.0F, f5 - 28.0F, f5, size);
        break;
      case 1:
        drawScaledLine(canvas, f5, f5 - 28.0F, f5, f5 - 5.0F);
        break;
      case 2:
        drawSlantLine(canvas, f5 + 2.0F, f5 - 29.0F, f5 + 28.0F, f5, size);
        break;
      case 3:
        drawScaledLine(canvas, f5 - 28.0F, f5 + 0.1F, f5 - 3.0F, f5 + 0.1F);
        break;
      case 4:
        drawScaledLine(canvas, f5 + 3.0F, f5 + 0.1F, f5 + 28.0F, f5 + 0.1F);
        break;
      case 5:
        drawSlantLine(canvas, f5 - 2.0F, f5 + 29.0F, f5 - 28.0F, f5, size);
        break;
      case 6:
        drawScaledLine(canvas, f5, f5 + 5.0F, f5, f5 + 28.0F);
        break;
      case 7:
        drawSlantLine(canvas, f5 + 2.0F, f5 + 29.0F, f5 + 28.0F, f5, size);
      }
    }

    // The selection marker is white or gray, depending on the native flag.
    if (NativeConnection.H2())
      this.paint.setColor(-1);
    else {
      this.paint.setColor(-7829368);
    }
    // A mode from 0 to 4 puts the largest diamond on that point; -1 from reset, or any other
    // value, draws no selection.
    switch (this.mode)
    {
    case 0:
      drawMarker(canvas, f5, f5 - 36.0F, 2);
      break;
    case 1:
      drawMarker(canvas, f5 - 28.0F, f5 - 5.0F, 2);
      break;
    case 2:
      drawMarker(canvas, f5, f5 - 5.0F, 2);
      break;
    case 3:
      drawMarker(canvas, f5 + 28.0F, f5 - 5.0F, 2);
      break;
    case 4:
      drawMarker(canvas, f5, 26.0F + f5, 2);
    }

    // Diamonds are drawn from largest to smallest, so a ring of each layer stays visible around
    // the next.
    this.paint.setARGB(255, this.pointA, this.pointB, this.pointC);

    drawMarker(canvas, f5, f5 - 36.0F, 1);
    drawMarker(canvas, f5 - 28.0F, f5 - 5.0F, 1);
    drawMarker(canvas, f5, f5 - 5.0F, 1);
    drawMarker(canvas, f5 + 28.0F, f5 - 5.0F, 1);
    drawMarker(canvas, f5, 26.0F + f5, 1);

    for (int i = 0; i < 5; i++)
    {
      // Only the values 1, 2 and 4 get a colour; for example, offsets[0] = 10 lightens value 1 to
      // (255,182,182), and anything else is black.
      switch (markerValues[i])
      {
      case 1:
        int shade = this.offsets[0] > 0 ? 15 * this.offsets[0] : 0;
        this.paint.setARGB(255, 255, shade + 32, shade + 32);
        break;
      case 2:
        shade = this.offsets[1] > 0 ? 15 * this.offsets[1] : 0;
        this.paint.setARGB(255, shade + 32, 255, shade + 32);
        break;
      case 4:
        shade = this.offsets[2] > 0 ? 15 * this.offsets[2] : 0;
        this.paint.setARGB(255, shade + 32, shade + 32, 255);
        break;
      default:
        this.paint.setARGB(255, 0, 0, 0);
      }

      switch (i)
      {
      case 0:
        drawMarker(canvas, f5, f5 - 36.0F, 0);
        break;
      case 1:
        drawMarker(canvas, f5 - 28.0F, f5 - 5.0F, 0);
        break;
      case 2:
        drawMarker(canvas, f5, f5 - 5.0F, 0);
        break;
      case 3:
        drawMarker(canvas, f5 + 28.0F, f5 - 5.0F, 0);
        break;
      case 4:
        drawMarker(canvas, f5, 26.0F + f5, 0);
      }
    }

    // Sets nearest-neighbour filtering and clamp-to-edge wrapping on the texture.
    this.gl.glEnable(3553);
    // The texture name is borrowed from the shared cache and handed back once the sprite is drawn.
    int texture = TextureCache.getInstance().acquire();
    this.gl.glBindTexture(3553, texture);
    this.gl.glTexParameterf(3553, 10241, 9728.0F);
    this.gl.glTexParameterf(3553, 10240, 9728.0F);
    this.gl.glTexEnvf(8960, 8704, 8448.0F);

    this.gl.glTexParameterf(3553, 10242, 33071.0F);
    this.gl.glTexParameterf(3553, 10243, 33071.0F);

    // crop rectangle with negative height flips the texture vertically
    int[] cropRect = { 0, this.textureHeight, this.textureWidth, -this.textureHeight };

    GL11 gl11 = (GL11)this.gl;
    gl11.glTexParameteriv(3553, 35741, cropRect, 0);

    // The upload copies the pixels into GL, so the bitmap can be recycled right after.
    GLUtils.texImage2D(3553, 0, bitmap, 0);
    bitmap.recycle();
    this.gl.glEnable(3553);
    this.gl.glBindTexture(3553, texture);

    // Draws the sprite at x and y, using the full power-of-two texture size.
    NativeGraphics.DrawSprite2DTex(x, y, this.textureWidth, this.textureHeight, GlTextRenderer.getTargetWidth(), GlTextRenderer.getTargetHeight(), Color.argb(255, 255, 255, 255), texture);

    TextureCache.getInstance().release(texture);
  }

  public void reset()
  {
    // Clears the selection and restarts the pulse timer; the offsets keep their current values.
    this.mode = -1;
    this.advance = 0.0D;
  }

  /**
   * Returns true when any connection's OR-ed value equals flag; for example, levels 1 and 2 on
   * points 0 and 1 match flag 3.
   */
  public boolean hasCombination(int flag)
  {
    int[] markerValues = new int[5];
    for (int i = 0; i < 5; i++) markerValues[i] = 1 << (this.levels[i]-1);

    for (int i = 0; i < 8; i++)
    {
      int markerMode = 0;
      switch (i)
      {
      case 0:
        if ((markerValues[0] != 0) && (markerValues[1] != 0))
          markerMode = markerValues[0] | markerValues[1];
        break;
      case 1:
        if ((markerValues[0] != 0) && (markerValues[2] != 0))
          markerMode = markerValues[0] | markerValues[2];
        break;
      case 2:
        if ((markerValues[0] != 0) && (markerValues[3] != 0))
          markerMode = markerValues[0] | markerValues[3];
        break;
      case 3:
        if ((markerValues[1] != 0) && (markerValues[2] != 0))
          markerMode = markerValues[1] | markerValues[2];
        break;
      case 4:
        if ((markerValues[2] != 0) && (markerValues[3] != 0))
          markerMode = markerValues[2] | markerValues[3];
        break;
      case 5:
        if ((markerValues[1] != 0) && (markerValues[4] != 0))
          markerMode = markerValues[1] | markerValues[4];
        break;
      case 6:
        if ((markerValues[2] != 0) && (markerValues[4] != 0))
          markerMode = markerValues[2] | markerValues[4];
        break;
      case 7:
        if ((markerValues[3] != 0) && (markerValues[4] != 0)) {
          markerMode = markerValues[3] | markerValues[4];
        }
      }
      if (flag == markerMode)
        return true;
    }
    return false;
  }

  public int getMode() {
    return this.mode;
  }

  /**
   * An index outside 0 to 4 is silently ignored.
   */
  public void setLevel(int starIndex, int level)
  {
    try
    {
      this.levels[starIndex] = level;
    }
    catch (IndexOutOfBoundsException e) {
    }
  }

  /**
   * Returns true only when the stored mode actually changes.
   */
  public boolean changeMode(int level) {
    if (this.mode != level) {
      this.mode = level;
      return true;
    }

    return false;
  }
}
