/*
 * Draws a panel of text lines with item icons that floats above a point in the world. setModel
 * measures the lines, sizes the background and gathers one icon per index. followAnchor sets the
 * world point, and draw projects that point each frame and lays out the text and icons from it.
 */
package app.ui;

import java.util.Vector;

import app.skill.MascotManager2;
import app.skill.TextLayout;
import geometry.Geometry;
import geometry.Vector3;

public class ItemListPanel
{
    /**
     * One text row and the icon size, a twenty-fourth of the screen height: 30 pixels on a
     * 720-pixel screen.
     */
    public static int rowHeight = GlTextRenderer.getScreenHeight() / 24;

    private TextLayout model;
    private int panelX;
    private int panelY;
    private int contentWidth;
    private int contentHeight;
    private Sprite background;
    private Vector3 anchor;
    private Vector items;
    private float offsetY;

    public ItemListPanel( int resId )
    {
        // Raises the anchor 3 units above the followed point on the y axis.
        this.offsetY = 3.0F;
        this.background = new Sprite();
        this.background.loadResource( resId );
        this.background.setMirrored( true );
        this.model = new TextLayout();
        this.anchor = new Vector3();
        this.items = new Vector();
        this.background.setMirrored( true );
    }

    public void draw()
    {
        if ( this.model == null )
            return;

        Vector3 screenPos = Geometry.project( this.anchor );
        screenPos.y = GlTextRenderer.getScreenHeight() - screenPos.y;
        // Text starts one row in from the left and half a row below the top of a box centred on
        // the projected point. For example, 260 by 150 content at (400, 300) puts the text at
        // (300, 240).
        this.panelX = (int) ( screenPos.x - ( contentWidth / 2 - rowHeight ) );
        this.panelY = (int) ( screenPos.y - ( contentHeight - rowHeight ) / 2 );

        // The panel is drawn only when the projected depth lies strictly between 0 and 1.
        if ( !( 0.0F < screenPos.z && screenPos.z < 1.0F ) )
            return;

        // Draw background
        this.background.setOffset( (int) screenPos.x, (int) screenPos.y );
        this.background.draw();

        // Draw text lines
        GlTextRenderer.setFontSize( rowHeight );
        GlTextRenderer.setTextColor( 0xFF000000 );

        for (int lineIdx = 0; lineIdx < model.getLines().length; ++lineIdx) {
            GlTextRenderer.drawText(
                model.getLines()[lineIdx],
                panelX,
                panelY + rowHeight * lineIdx
            );
        }

        // Draw item icons
        for (int itemIdx = 0; itemIdx < items.size(); ++itemIdx) {
            ( (Sprite) items.get( itemIdx ) ).setOffset(
                (int) ( panelX + model.getPosition( itemIdx ).x ),
                (int) ( panelY + rowHeight * model.getPosition( itemIdx ).y )
            );
            ( (Sprite) items.get( itemIdx ) ).draw();
        }

        // Restores white so that later text is not drawn in this panel's black.
        GlTextRenderer.setTextColor( 0xFFFFFFFF );
    }

    public float getAnchorProgress()
    {
        return this.anchor.z;
    }

    // the depth MascotManager orders its pending panels by
    public float getKey()
    {
        return this.getAnchorProgress();
    }

    public void setModel( TextLayout model )
    {
        this.items.clear();
        this.model = model;
        // The font size is set first because the measured widths depend on it.
        GlTextRenderer.setFontSize( rowHeight );

        int maxWidth = 1;
        for (int lineIdx = 0; lineIdx < model.getLines().length; ++lineIdx) {
            int lineWidth = (int) GlTextRenderer.measureTextWidth( model.getLines()[lineIdx] );
            maxWidth = Math.max( maxWidth, lineWidth );
        }

        // A row of padding is added on each side and above and below. Lines up to 200 pixels wide
        // in 3 rows at rowHeight 30 give 260 by 150.
        contentWidth = maxWidth + rowHeight * 2;
        contentHeight = rowHeight * ( model.getLines().length + 2 );
        background.setSize( contentWidth, contentHeight );

        Vector<Integer> indices = model.getIndices();
        for (int i = 0; i < indices.size(); ++i) {
            Sprite itemIcon = MascotManager2.getInstance().getIcon( (Integer) indices.get( i ) );
            itemIcon.setSize( rowHeight, rowHeight );
            this.items.add( itemIcon );
        }
    }

    public void followAnchor( Vector3 target )
    {
        if ( this.model == null )
            return;
        this.anchor.x = target.x;
        this.anchor.y = target.y + this.offsetY;
        this.anchor.z = target.z;
    }
}
