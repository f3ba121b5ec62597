/*
 * Lays out a grid of crysta shapes with names and a row of colour swatches with labels, fed by the
 * random table of a shop item. The constructor sizes one translucent panel from the screen info,
 * and that panel is reused as the background of every slot. load fills the parallel lists, draw
 * reads them each frame, and clear drops them. draw needs a successful load first, because it
 * reads the lists without checking for null.
 */
package app.relic;

import app.skill.ShopItem;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;

import java.util.ArrayList;
import java.util.List;

public class RelicMaterialList {
    /**
     * Filled together by parseRandomTable inside load; draw reads ids and names by the same slot
     * index.
     */
    private List ids;
    private List names;
    private List colors;
    private List counts;
    private ColorPolygon panel;

    public RelicMaterialList() {
        float scale = 50.0f;

        // Each dimension is multiplied by 50 as a float and only then cast to int, so a fractional
        // screen info value is kept.
        this.panel = new ColorPolygon(0, 0, 
            (int)(GlTextRenderer.getScreenInfo().getWidth()  * scale), 
            (int)(GlTextRenderer.getScreenInfo().getHeight() * scale));

        // ARGB with alpha 0xAA, so this is a translucent grey shared by every slot background.
        int panelColor = 0xAA888888;
        this.panel.setColors(panelColor, panelColor, panelColor, panelColor);
    }

    /**
     * Drops the panel and all lists, so another load is needed before draw can run again.
     */
    public void clear() {
        this.panel = null;
        this.colors = null;
        this.counts = null;
        this.ids = null;
        this.names = null;
    }

    public void draw() {
        GlTextRenderer.setTextColor(-65536);
        
        int i;
        for (i = 0; i < this.ids.size(); ++i) {
            Integer materialId = (Integer)this.ids.get(i);
            CrystaItem crysta = new CrystaItem();

            crysta.setMapId(materialId.shortValue());

            int width = this.panel.getWidth();
            int height = this.panel.getHeight();
            // The scale is fitted so that the shape for this map id and facing fits the panel's
            // width and height.
            int scale = RelicShapeLoader.getInstance().calcScale(
                crysta.getMapId(), 
                crysta.getFacing(), 
                width, 
                height);
            crysta.setCellSize(scale, scale);

            float widthf = (float)width;
            float heightf = (float)height;
            // The slot pitch is 1.2 times the panel size, so each panel has a 20% gap after it; a
            // 100-wide panel steps by 120.
            int slotXStart = (int)(widthf * 0.2f + widthf);
            int slotYStart = (int)(0.2f * heightf + heightf);

            // seven slots per row
            int column = i % 7;
            // For example, i = 9 gives column 2 and row 1, so with a 120 pitch posX is 240.
            int row = i / 7;
            int posX = slotXStart * column;
            int posY = slotYStart * row;
            // The whole grid is pushed down by 0.6 panel heights.
            posY += (int)(0.6f * heightf);

            this.panel.setPosition(posX, posY);
            this.panel.draw();

            crysta.drawCells(posX, posY);

            String materialName = String.valueOf(this.names.get(i));
            // The name sits a quarter panel height above the slot origin.
            GlTextRenderer.drawText(materialName, posX, posY - (int)(heightf * 0.25f));
        }

        int leftMargin = (int)(GlTextRenderer.getScreenInfo().getWidth() * 20.0f);
        int topRowY    = (int)(GlTextRenderer.getScreenInfo().getHeight() * 280.0f);
        // The swatch font size scales with the screen width, separate from the font size the
        // caller had set.
        int initialColorFont = (int)(GlTextRenderer.getScreenInfo().getWidth() * 30.0f);
        
        int originalFontSize = GlTextRenderer.getFontSize();

        GlTextRenderer.setFontSize(initialColorFont);

        String blockGlyph = "\u25A0";
        float advance = GlTextRenderer.measureTextWidth(blockGlyph);
        // Swatches step by twice the width of the block glyph at the swatch font size.
        int horizontalOffset = (int)(advance * 2.0f);

        int iterX = 0;
        for (int colorIndex = 0; colorIndex < this.colors.size(); colorIndex++) {
            Integer colorId = (Integer)this.colors.get(colorIndex);

            int argb = CrystaItem.colorForIndex(colorId);
            GlTextRenderer.setTextColor(argb);
            

            int textX = leftMargin + iterX;
            GlTextRenderer.drawText(blockGlyph, textX, topRowY);

            // Each label is drawn at the caller's font size, then the swatch size is restored for
            // the next block, so the two sizes alternate inside the loop.
            GlTextRenderer.setFontSize(originalFontSize);

            String colorLabel = String.valueOf(this.names.get(colorIndex));
            GlTextRenderer.drawText(colorLabel, textX, topRowY - (int)(initialColorFont * 0.3f));

            GlTextRenderer.setFontSize(initialColorFont);

            iterX += (int)horizontalOffset;
        }

        GlTextRenderer.setFontSize(originalFontSize);

        GlTextRenderer.setTextColor(-1);
    }

    /**
     * Only a crysta-category item replaces the lists; for null or any other item the old lists
     * stay and false is returned.
     */
    public boolean load(ShopItem item) {
        boolean success = false;
        if (item != null && item.isCrystaCategory()) {
            this.ids = new ArrayList();
            this.names = new ArrayList();
            this.colors = new ArrayList();
            this.counts = new ArrayList();

            RelicShapeLoader.getInstance().parseRandomTable(
                item.getItemId(), 
                this.ids, 
                this.names, 
                this.colors, 
                this.counts
            );

            success = true;
        }
        return success;
    }
}
