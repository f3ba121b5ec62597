/*
 * Works out the drawing area for a 480x320 design layout on the device screen. It covers the
 * physical size, the scale factors between design units and screen pixels, an optional letterbox
 * on narrow screens, and safe-area insets for display cutouts. The constructor fixes the physical
 * size and scales once. The logical size starts equal to the physical size and callers may
 * override and reset it. updateSafeArea may be called again to recompute the insets.
 */
package app.ui;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;

import app.ui2.FriendSettings;

public class ScreenLayout
{
    private final int physicalWidth;
    private int logicalWidth;
    private final int physicalHeight;
    private int logicalHeight;
    private final float widthScale;
    private final float heightScale;
    private final float inverseWidthScale;
    private final float inverseHeightScale;
    /**
     * Pixels cut from the height when the narrow-screen letterbox applies, otherwise 0.
     */
    private int blackBarOffset;
    private boolean narrowScreen;
    private int safeWidth;
    private int safeHeight;
    private float safeWidthRatio;
    private float safeHeightRatio;
    private Rect safeArea;

    public ScreenLayout( int width, int height )
    {
        this.blackBarOffset = 0;
        this.narrowScreen = false;
        this.safeWidth = 0;
        this.safeHeight = 0;
        this.safeWidthRatio = 0.0F;
        this.safeHeightRatio = 0.0F;
        this.safeArea = new Rect();

        // Runs before the physical fields are set because it decides the height they hold, and it
        // sets narrowScreen and blackBarOffset as it goes.
        int adjustedHeight = this.computeAdjustedHeight( width, height );

        this.physicalWidth = width;
        this.logicalWidth = width;
        this.physicalHeight = adjustedHeight;
        this.logicalHeight = this.physicalHeight;

        // Scales are screen pixels per design unit. A letterboxed 1024x768 screen becomes
        // 1024x640, which gives 2.133 across and 2.0 down.
        this.widthScale = this.physicalWidth / 480.0F;
        this.heightScale = this.physicalHeight / 320.0F;
        this.inverseWidthScale = 480.0F / this.physicalWidth;
        this.inverseHeightScale = 320.0F / this.physicalHeight;

        // The safe area is computed last because it reads the physical size.
        this.updateSafeArea( ISFramework.hasDisplayCutout() );
    }

    private int computeAdjustedHeight( int width, int height )
    {
        float aspectRatio = (float) width / height;
        // Screens narrower than 3:2 are flagged. Such a height is always more than width times
        // 0.625, so the letterbox always shrinks it.
        if ( aspectRatio < 1.5F ) {
            this.narrowScreen = true;

            SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences( "IRUNA_ALPHA", 0 );
            // A stored setting of 0, which is also the default when the setting is unset, turns
            // the letterbox on. Any other value keeps the full height.
            if ( prefs.getInt( FriendSettings.KEYS[20], 0 ) == 0 ) {
                // Apply 16:10 aspect ratio for narrow screens
                int newHeight = (int) ( width * 0.625F );
                // For 1024x768 the new height is 640 and 128 pixels go to the bars.
                this.blackBarOffset = height - newHeight;
                height = newHeight;
            }
        }

        return height;
    }

    public float getAspectRatio()
    {
        // Uses the adjusted height, so a letterboxed 1024x768 screen reports 1.6.
        return (float) this.physicalWidth / this.physicalHeight;
    }

    public float getHeightScale()
    {
        return this.heightScale;
    }

    public float getWidthScale()
    {
        return this.widthScale;
    }

    /**
     * The safe size over the design size: screen pixels per design unit inside the safe area.
     */
    public float getSafeHeightScale()
    {
        return this.safeHeight / 320.0F;
    }

    public float getSafeWidthScale()
    {
        return this.safeWidth / 480.0F;
    }

    public int getLogicalHeight()
    {
        return this.logicalHeight;
    }

    public int getBlackBarOffset()
    {
        return this.blackBarOffset;
    }

    public int getLogicalWidth()
    {
        return this.logicalWidth;
    }

    public int getPhysicalHeight()
    {
        return this.physicalHeight;
    }

    public int getPhysicalWidth()
    {
        return this.physicalWidth;
    }

    public int getSafeAreaBottom()
    {
        return this.safeArea.bottom;
    }

    public int getSafeAreaLeft()
    {
        return this.safeArea.left;
    }

    public int getSafeAreaRight()
    {
        return this.safeArea.right;
    }

    public float getLogicalHeightScale()
    {
        // Design units per logical pixel, following any override of the logical height.
        return 320.0F / this.logicalHeight;
    }

    public float getInverseHeightScale()
    {
        return this.inverseHeightScale;
    }

    public float getInverseWidthScale()
    {
        return this.inverseWidthScale;
    }

    public float getInverseSafeHeightScale()
    {
        // The safe inverse scales divide by the safe size, so a safe size of 0 gives float
        // infinity.
        return 320.0F / this.safeHeight;
    }

    public float getInverseSafeWidthScale()
    {
        return 480.0F / this.safeWidth;
    }

    public int getSafeHeight()
    {
        return this.safeHeight;
    }

    public int getSafeWidth()
    {
        return this.safeWidth;
    }

    public boolean isNarrowScreen()
    {
        return this.narrowScreen;
    }

    public void resetLogicalSize()
    {
        // Drops any logical override back to the physical size.
        this.logicalWidth = this.physicalWidth;
        this.logicalHeight = this.physicalHeight;
    }

    public void setLogicalHeight( int height )
    {
        this.logicalHeight = height;
    }

    public void setLogicalWidth( int width )
    {
        this.logicalWidth = width;
    }

    public void updateSafeArea( boolean hasNotch )
    {
        // Insets apply only when there is a cutout and immersive mode is on. The larger of the
        // left and right cutout insets is used on both sides, so the safe area stays centred.
        if ( hasNotch && ISFramework.immersiveMode ) {
            Rect cutout = ISFramework.cutoutInsets;
            if ( cutout.left > cutout.right ) {
                this.safeArea.left = cutout.left;
                this.safeArea.right = cutout.left;
                this.safeArea.bottom = cutout.bottom;
            } else {
                this.safeArea.left = cutout.right;
                this.safeArea.right = cutout.right;
                this.safeArea.bottom = cutout.bottom;
            }
        } else {
            this.safeArea.left = 0;
            this.safeArea.right = 0;
            this.safeArea.bottom = 0;
        }

        // For 2400x1080 with a 100-pixel left cutout and no bottom inset, the safe size is
        // 2200x1080 and the width ratio is about 0.917.
        this.safeWidth = this.physicalWidth - ( this.safeArea.right + this.safeArea.left );
        this.safeHeight = this.physicalHeight - this.safeArea.bottom;
        this.safeWidthRatio = (float) this.safeWidth / this.physicalWidth;
        this.safeHeightRatio = (float) this.safeHeight / this.physicalHeight;

        Log.d( "myLog", "setSafeAreaInfo: " + this.physicalWidth + " " + this.physicalHeight + " " + this.safeWidth + " " + this.safeHeight );
    }

    // Other names the callers use for the design-to-screen scales (screen pixels per 480x320 unit).
    public float getScaleX() { return this.widthScale; }
    public float getXScale() { return this.widthScale; }
    public float getXScaleAlt() { return this.widthScale; }
    public float getPartsScaleX() { return this.widthScale; }
    public float getDrawScaleX() { return this.widthScale; }
    public float getBaseScaleX() { return this.widthScale; }
    public float getLayoutScaleX() { return this.widthScale; }
    public float getUnitX() { return this.widthScale; }
    public float getUnitWidth() { return this.widthScale; }
    public float getWidth() { return this.widthScale; }
    public float getMarginX() { return this.widthScale; }
    public float getRatioX() { return this.widthScale; }
    public float getScaleY() { return this.heightScale; }
    public float getYScale() { return this.heightScale; }
    public float getPartsScaleY() { return this.heightScale; }
    public float getDrawScaleY() { return this.heightScale; }
    public float getBaseScaleY() { return this.heightScale; }
    public float getLayoutScaleY() { return this.heightScale; }
    public float getFrameScaleY() { return this.heightScale; }
    public float getUnitY() { return this.heightScale; }
    public float getUnitHeight() { return this.heightScale; }
    public float getHeight() { return this.heightScale; }
    public float getMarginY() { return this.heightScale; }
    public float getScale() { return this.heightScale; }
    public float getRowScale() { return this.heightScale; }
    public float getDensity() { return this.heightScale; }
    public float getFontHeight() { return this.heightScale; }
    public float getRatioY() { return this.heightScale; }

    // Screen pixels back to 480x320 units, as NativeUImanager.setPosition takes them.
    public float getOffsetScaleX() { return this.inverseWidthScale; }
    public float getOffsetScaleY() { return this.inverseHeightScale; }
    public float getOffsetRatio() { return this.inverseWidthScale; }
}
