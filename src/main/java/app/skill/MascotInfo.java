/*
 * Holds one mascot's id, screen position, name and level. Name, level and description come from
 * the record that NativeConnection.getFishItem returns for the id, and the description is split
 * into six display lines.
 */
package app.skill;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import game.FishItem;

public class MascotInfo {
    private String name;
    private int level;
    private String[] lines;
    private int id;
    private int x;
    private int y;

    public MascotInfo(int mascotId, int x, int y) {
        this.id = mascotId;
        this.x = x;
        this.y = y;
        FishItem record = NativeConnection.getFishItem(mascotId);
        this.name = record.name;
        this.level = record.rarity;
        parseMessage(record.description);
    }

    public int getY() {
        return this.y;
    }

    public int getX() {
        return this.x;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Resets the six lines and swaps the ideographic space for an ASCII space and the ideographic
     * comma for its halfwidth form. An empty text falls back to the name, which the constructor
     * sets before calling this.
     */
    public void parseMessage(String rawMessage) {
        lines = new String[]{"", "", "", "", "", ""};
        String normalized = rawMessage.replace("\u3000", " ")
                .replace("\u3001", "\uFF64");
        int length = normalized.length();
        if (length == 0) {
            this.lines[0] = name;
            return;
        }
        // A leading '@' separates segments, each placed on every other line
        if (normalized.charAt(0) == '@') {
            String[] segments = normalized.substring(1).split("@");
            for (int index = 0; index < segments.length; index++) {
                int targetIndex = index * 2;
                if (targetIndex >= this.lines.length) {
                    break;
                }
                this.lines[targetIndex] = segments[index];
            }
        } else {
            this.lines[0] = normalized;
        }
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setX(int x) {
        this.x = x;
    }
}
