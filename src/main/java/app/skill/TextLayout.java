/*
 * Prepares multi-line text in which numeric tags such as <12> mark numbered spots. Each tag
 * becomes a full-width space, and its number and pixel position go into the nested Layout lists.
 * getIndices and getPosition read those lists back by the same index.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import app.ui.GlTextRenderer;
import app.ui.ItemListPanel;
import geometry.TouchPoint;

import java.util.Vector;

public class TextLayout {
    private String[] lines = {""};
    private Layout layout;

    public Vector getIndices() {
        return this.layout.indices;
    }

    public String[] getLines() {
        return this.lines;
    }

    // replaces each <number> tag with a full-width space and records the number and its position
    public void setText(String text) {
        this.lines = ISFramework.splitStrings(text);
        // The font size is set before measuring so that the widths match the list row height.
        GlTextRenderer.setFontSize(ItemListPanel.rowHeight);
        for (int i = 0; i < this.lines.length; i++) {
            String[] lineData = this.lines[i].split("[<>]", -1);
            // True when the line has at least one angle bracket.
            if (lineData.length / 2 != 0) {
                String[] hrefs = new String[lineData.length / 2];
                for (int k = 1, l = 0; (k < lineData.length) && (l < hrefs.length); k += 2, l++)
                    if (!lineData[k].matches("[^0-9]+")) {
                        hrefs[l] = lineData[k];
                    } else {
                        hrefs[l] = "";
                    }
                String[] texts = this.lines[i].split("<[0-9]+>", -1);
                int offset = 0;
                for (int j = 0; (j < hrefs.length) && (j < texts.length); j++) {
                    String digits = hrefs[j].replaceAll("[^0-9]", "");
                    if (!digits.equals("")) {
                        // For "ab<12>cd", texts is ["ab","cd"], so x is the width of "ab" and the
                        // recorded point is (x, line index). offset then moves past the space that
                        // replaces the tag.
                        int x = (int) (offset + GlTextRenderer.measureTextWidth(texts[j]));
                        this.layout.indices.add(Integer.valueOf(digits));
                        this.layout.positions.add(new TouchPoint(x, i));
                        offset = (int) (x + GlTextRenderer.measureTextWidth("　"));
                    }
                }
                this.lines[i] = this.lines[i].replaceAll("<[0-9]+>", "　");
            }
        }
    }

    /**
     * An index outside the list gives a new point at (0, 0).
     */
    public TouchPoint getPosition(int index) {
        if ((index >= 0) && (index < this.layout.positions.size())) {
            return (TouchPoint) this.layout.positions.get(index);
        }
        return new TouchPoint(0.0F, 0.0F);
    }

    public TextLayout() {
        this.lines[0] = "";
        this.layout = new Layout();
    }

    public class Layout {
        public Vector indices;
        public Vector positions;

        public Layout() {
            this.indices = new Vector();
            this.positions = new Vector();
        }
    }
}
