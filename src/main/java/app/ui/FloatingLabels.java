/*
 * Collects character name labels in a map keyed by depth and draws them in one pass each frame.
 * Labels are drawn in ascending key order and the map is emptied afterwards, so labels must be
 * placed again before every draw. All labels share the same two bar polygons and the same size
 * constants, which are fixed from the target height when the class is first loaded.
 */
package app.ui;

import com.galnenia.iruna_alpha.ISFramework;

import app.config.GameConfig;
import app.skill.OnlineStatusManager;
import app.config2.VicinageManager;

import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class FloatingLabels
{
    /**
     * Keys are Float depths, which the TreeMap iterates in ascending order. A second label stored
     * under the same key replaces the first.
     */
    public static SortedMap labels = new TreeMap();
    /**
     * For a target height of 640 this is about 106.7 pixels, the full width of the gauge bar.
     */
    private static float lineHeight = GlTextRenderer.getTargetHeight() * 4 / 24.0F;
    /**
     * For a target height of 640 this is 4, the gauge bar's height before highlighting doubles it.
     */
    private static float topPadding = GlTextRenderer.getTargetHeight() * 2 / 320.0F;
    /**
     * For a target height of 640 this is 6, the gap between the text and the gauge bar.
     */
    private static float iconWidth = GlTextRenderer.getTargetHeight() * 3 / 320.0F;
    private static ColorPolygon highlightBar = new ColorPolygon( 0, 0, 0, 0 );
    private static ColorPolygon shadowBar = new ColorPolygon( 0, 0, 0, 0 );

    static float getIconWidth()
    {
        return iconWidth;
    }

    static ColorPolygon getHighlightBar()
    {
        return highlightBar;
    }

    static ColorPolygon getShadowBar()
    {
        return shadowBar;
    }

    static float getTopPadding()
    {
        return topPadding;
    }

    static float getLineHeight()
    {
        return lineHeight;
    }

    // GameScene's calls: the characters place their labels each frame and draw shows and drops
    // them, so there is nothing to advance in update.
    public static void update()
    {
    }

    public static void draw()
    {
        clearLabels();
    }

    public static void clearLabels()
    {
        for (Float depth : (Set<Float>) labels.keySet()) {
            Label label = (Label) labels.get( depth );
            label.draw();
        }
        labels.clear();
    }

    public static class Label
    {
        String text;
        String charaId = "";
        int x;
        int y;
        float width;
        int fontSize;
        int color;
        boolean outlined;
        int alpha;
        boolean showIcon;
        boolean highlighted;
        short style;

        public void draw()
        {
            GlTextRenderer.setFontSize( this.fontSize );

            // Text that VicinageManager flags as GM skips the outline and uses a fixed colour.
            if ( VicinageManager.getInstance().isGm( this.text ) ) {
                // GM text displayed in yellow
                GlTextRenderer.setTextColor( 0xFFFFFF00 );
                GlTextRenderer.drawText( this.text, this.x, this.y );
            } else if ( this.outlined ) {
                GlTextRenderer.setTextColor( this.color );
                // Outlined text is drawn twice in its colour, once offset down-right and once
                // up-left, as an outline under white text. Opaque black instead gets one drop
                // shadow two pixels down.
                if ( this.color != 0xFF000000 ) {
                    GlTextRenderer.drawText( this.text, this.x + 1, this.y + 1 );
                    GlTextRenderer.drawText( this.text, this.x - 1, this.y - 1 );
                } else {
                    GlTextRenderer.drawText( this.text, this.x + 1, this.y + 2 );
                }
                GlTextRenderer.setTextColor( 0xFFFFFFFF );
                GlTextRenderer.drawText( this.text, this.x, this.y );
            } else {
                GlTextRenderer.setTextColor( this.color );
                GlTextRenderer.drawText( this.text, this.x, this.y );
            }

            // Gauge bar
            if ( this.showIcon ) {
                // The bar is as tall as the top padding, or twice that when highlighted. The fill
                // width follows alpha: with lineHeight 106.7 and alpha 128, 106.7*128/255 gives 53
                // pixels of a 106-pixel background bar.
                int barHeight = (int) FloatingLabels.getTopPadding();
                if ( this.highlighted ) {
                    barHeight *= 2;
                }
                int fillWidth = (int) ( FloatingLabels.getLineHeight() * this.alpha / 255.0F );
                FloatingLabels.getShadowBar().setSize( (int) FloatingLabels.getLineHeight(), barHeight );
                FloatingLabels.getShadowBar().setPosition(
                    this.x + (int) ( this.width / 2.0F ) - FloatingLabels.getShadowBar().getWidth() / 2,
                    (int) ( this.y + this.fontSize + FloatingLabels.getIconWidth() )
                );
                FloatingLabels.getShadowBar().draw();
                FloatingLabels.getHighlightBar().setSize( fillWidth, barHeight );
                // The fill bar takes its left edge from the background bar's width, so both bars
                // start at the same x, centred on the label width, and the fill grows rightward.
                FloatingLabels.getHighlightBar().setPosition(
                    this.x + (int) ( this.width / 2.0F ) - FloatingLabels.getShadowBar().getWidth() / 2,
                    (int) ( this.y + this.fontSize + FloatingLabels.getIconWidth() )
                );
                FloatingLabels.getHighlightBar().draw();
            }

            // Character ID line
            if ( this.charaId != null && this.charaId.length() > 0 ) {
                // Masking keeps only the alpha byte. The ID is drawn in white one pixel right and
                // two down, then in black with the same alpha on top, one font line above the
                // name.
                int textColor = this.color & ~0xFFFFFF;
                int bgColor = ( textColor | 0xFFFFFF );
                String idText = String.format(
                    ISFramework.getString( "chara_id_format" ),
                    this.charaId
                );
                GlTextRenderer.setTextColor( bgColor );
                GlTextRenderer.drawText( idText, this.x + 1, this.y - this.fontSize + 2 );
                GlTextRenderer.setTextColor( bgColor & ~0xFFFFFF );
                GlTextRenderer.drawText( idText, this.x, this.y - this.fontSize );
            }

            // Online status icon
            if ( GameConfig.statusIconMode == 1 && OnlineStatusManager.getInstance().getSelectionIndex() <= 1 ) {
                int statusY = this.y - this.fontSize;
                if ( this.charaId != null && this.charaId.length() > 0 ) {
                    statusY = this.y - this.fontSize * 2;
                }
                OnlineStatusManager.getInstance().drawPanel(
                    this.x + this.fontSize,
                    statusY,
                    this.fontSize,
                    this.fontSize,
                    this.style,
                    true
                );
                // The status icon itself is drawn only for selection index 0 and a style other
                // than the one mapped to NONE.
                if ( OnlineStatusManager.getInstance().getSelectionIndex() == 0
                    && this.style != OnlineStatusManager.getInstance().statusToId( OnlineStatusManager.OnlineStatus.NONE ) )
                {
                    OnlineStatusManager.getInstance().drawStatusIcon(
                        this.x + this.fontSize * 2,
                        statusY,
                        this.color,
                        this.style
                    );
                }
            }
        }

        public void setCharaId( String charaId )
        {
            this.charaId = charaId;
        }

        public void highlight()
        {
            this.highlighted = true;
        }

        public void setLabel(
            String text, int x, int y, int width, int fontSize,
            int color, boolean outlined, int alpha, boolean showIcon )
        {
            this.text = text;
            this.x = x;
            this.y = y;
            this.width = width;
            this.fontSize = fontSize;
            this.color = color;
            this.outlined = outlined;
            this.alpha = alpha;
            this.showIcon = showIcon;
            // The bar polygons are shared by all labels, so each call sets their colours again.
            // highlighted is reset here, so highlight() must come after this call to take effect.
            // style keeps whatever value it had before.
            FloatingLabels.getHighlightBar().setColors( -40864, -12582912, -40864, -12582912 );
            FloatingLabels.getShadowBar().setColors( -16777216, -16777216, -16777216, -16777216 );
            this.highlighted = false;
        }

        public void setLabelWithStyle(
            String text, int x, int y, int width, int fontSize,
            int color, boolean outlined, int alpha, boolean showIcon, short style )
        {
            this.text = text;
            this.x = x;
            this.y = y;
            this.width = width;
            this.fontSize = fontSize;
            this.color = color;
            this.outlined = outlined;
            this.alpha = alpha;
            this.showIcon = showIcon;
            FloatingLabels.getHighlightBar().setColors( -40864, -12582912, -40864, -12582912 );
            FloatingLabels.getShadowBar().setColors( -16777216, -16777216, -16777216, -16777216 );
            // The same as setLabel, but it also stores the style used by the online status panel
            // and icon.
            this.style = style;
            this.highlighted = false;
        }
    }
}
