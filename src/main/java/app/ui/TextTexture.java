/*
 * Rasterises a string into an ALPHA_8 bitmap and uploads it to a texture id taken from
 * TextureCache, keeping the power-of-two size it used. GameConfig.textScale and GlTextRenderer's
 * enabled flag choose between a rescaled draw, a run-by-run draw that switches typeface at
 * private-use characters, and a plain draw. After upload only the id, width and height remain;
 * release gives the id back.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import app.config.GameConfig;

/**
 * Renders a string into an ALPHA_8 bitmap and uploads it as a power-of-two GL texture taken from
 * TextureCache.
 */
public class TextTexture {
	/**
	 * Start at 2 and only ever double, so repeated render calls on one instance never shrink the
	 * size.
	 */
	private int textureWidth;
	private int textureHeight;
	private int textureId;
	private float textSize;

	public TextTexture() {
		textureWidth = 2;
		textureHeight = 2;
		textureId = 0;
	}

	/**
	 * Private use area characters are drawn from the Font.ttf asset and all others in MONOSPACE;
	 * each time the kind changes, the pending run is drawn and x advances by its measured width.
	 * The typeface stays set on the caller's Paint afterwards.
	 */
	private void drawMixedFonts(Canvas c, String s, Paint p) {
		StringBuffer sb = new StringBuffer();
		Boolean mixed = false;
		String code = s;
		char[] code_array = code.toCharArray();
		float xpos = 0;
		for (char chara : code_array) {
			if (Character.UnicodeBlock.of(chara) != Character.UnicodeBlock.PRIVATE_USE_AREA) {
				if (mixed == true) {
					p.setTypeface(Typeface.createFromAsset(GlTextRenderer.getContext().getAssets(), "Font.ttf"));
					
					c.drawText(sb.toString(), xpos, /*y*/ textSize*0.85f, p);
					xpos += GlTextRenderer.measureTextWidth(sb.toString());
					
					sb.setLength(0);
					mixed = false;
					sb.append(chara);
				} else {
					sb.append(chara);
				}
			} else {
				if (mixed == false) {
					p.setTypeface(Typeface.MONOSPACE);
					
					c.drawText(sb.toString(), xpos, /*y*/ textSize*0.85f, p);
					xpos += GlTextRenderer.measureTextWidth(sb.toString());
					
					sb.setLength(0);
					mixed = true;
					sb.append(chara);
				} else {
					sb.append(chara);
				}
			}
		}
		// The loop never draws the last run, so it is flushed here with the typeface for its kind.
		if (sb.length() > 0) {
			if (mixed == false) {
				p.setTypeface(Typeface.MONOSPACE);
				
				c.drawText(sb.toString(), xpos, /*y*/ textSize*0.85f, p);
			} else {
				p.setTypeface(Typeface.createFromAsset(GlTextRenderer.getContext().getAssets(), "Font.ttf"));
				
				c.drawText(sb.toString(), xpos, /*y*/ textSize*0.85f, p);
			}
		}
	}

	public void release() {
		if (textureId != 0) {
			TextureCache.getInstance().release(textureId);
		}
	}

	/**
	 * テクスチャーにテキストを書き込みます。
	 * 
	 * @param text
	 *            テキスト
	 * @param textWidth
	 *            テキストの幅
	 * @param p
	 *            Paint
	 */
	public void render(String text, float textWidth, Paint p) {
		textSize = p.getTextSize();
		
		// Example: a width of 100 doubles 2 up to 128, and a text size of 24 gives height 32.
		while (textureWidth < textWidth) {
			textureWidth *= 2;
		}
		while (textureHeight < textSize) {
			textureHeight *= 2;
		}
		
		
		float percent = GameConfig.textScale;

		if (percent != 0) {
			// With scaling on, the width doubles again if less than a fifth is spare: text 110
			// wide gives 128, under 132, so 256.
			if (textureWidth < textWidth * 6.0f / 5.0f) {
				textureWidth *= 2;
			}
		}

		GL10 gl = GlTextRenderer.getGl();

		// Creates String Image
		Bitmap bmp = Bitmap.createBitmap(textureWidth, textureHeight,
				Bitmap.Config.ALPHA_8);
		Canvas c = new Canvas(bmp);
		bmp.eraseColor(0);

		if (percent != 0) {
			p.setTextSize(textSize * percent);
			c.drawText(text, 0, /*y*/ textSize*0.75f, p);
		} else {
			if(GlTextRenderer.getEnabledFlag()){
				drawMixedFonts(c, text, p);
			} else {
				c.drawText(text, 0, /*y*/ textSize*0.85f, p);
			}
		}
		// Puts back the size changed in the scaled branch.
		p.setTextSize(textSize);
		

		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		// A new id is acquired on every call; release returns only the one stored last.
		textureId = TextureCache.getInstance().acquire();
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_NEAREST);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);
		((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
				GL11Ext.GL_TEXTURE_CROP_RECT_OES, new int[] { 0, textureHeight,
						textureWidth, -textureHeight }, 0);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		// texImage2D has copied the pixels into GL, so the bitmap can be freed.
		bmp.recycle();
	}

	public int getHeight() {
		return textureHeight;
	}

	public int getWidth() {
		return textureWidth;
	}

	public int getTextureId() {
		return textureId;
	}
}
