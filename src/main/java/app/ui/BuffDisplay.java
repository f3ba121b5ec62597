/*
 * Draws a row of status-effect icons starting at an origin point, each scaled to a 16-unit square
 * times the display scale, with optional numbers drawn over them. render chooses one of three
 * paths. In display mode 1 it draws every id in idList. With alignment 2 it draws only the itemIds
 * entry at the cursor, which advanceCursor steps through. Otherwise it draws every itemIds entry.
 * updateIds merges an incoming id list into itemIds while keeping the existing order. renderLabel
 * draws the online-status icon and name, and raises showLabel so the next render shifts the icons
 * past it; it also restores the font size that render saved.
 */
package app.ui;

import app.config.GameConfig;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.skill.BattleState;
import app.skill.IconCache;
import app.skill.OnlineStatusManager;
import app.renbetra.ScriptManager;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import app.config2.VicinageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class BuffDisplay {
    private int targetId = 0; // 目标ID，默认为0
    /**
     * Set by renderLabel and cleared by the next render once that render has shifted the icons, so
     * the shift happens once per label draw.
     */
    private boolean showLabel = false;
    /**
     * Icon width and height in pixels, 16 times the display scale on each axis; it is also the
     * step between icons.
     */
    private int[] offset = new int[2];
    /**
     * 0 lays icons out to the right, 1 to the left, and 2 shows a single cycling icon; any other
     * value stacks the icons in place.
     */
    private int alignment;
    private int cursor;
    private final Vector itemIds;
    private final List idList;
    /**
     * Static, so every instance shares it, and each new instance resets it to 0.
     */
    private static int displayMode;
    /**
     * Font size captured by render, which renderLabel later restores; it only holds a real value
     * after render has run with the status label enabled.
     */
    private int savedValue;
    /**
     * Holds the caller's array itself rather than a copy, so later writes to that array move the
     * display.
     */
    private int[] origin;

    public BuffDisplay()
    {
        offset[0] = (int)(GlTextRenderer.getDisplayScale().getScaleX() * 16);
        offset[1] = (int)(GlTextRenderer.getDisplayScale().getScaleY()  * 16);
        itemIds = new Vector();
        idList = new ArrayList();
        displayMode = 0;
        origin = new int[2];
    }

    /**
     * Finds the target in order: the player (when the player's job id equals targetId), then the
     * mob cache, then nearby characters. It reads raw value v and draws v / 1000 only when the
     * group count is positive and group count × 10 ≥ v / 1000. A group count of exactly 4 is
     * replaced by v itself. Example: with v = 25000 and group count 3, 25 ≤ 30, so "25" is drawn.
     * A zero v or a target found nowhere draws nothing.
     */
    private void drawValue(int id, int x, int y) {
        if (targetId != 0) {
            // 查找目标对象：先判断是否为玩家自身，其次在怪物缓存中查找，最后查找周边角色
            int groupCount = MobCache.getInstance().getGroupCount();
            int v = 0;
            if (PlayerActor.getInstance2().getJobId() == targetId) {
                v = readPlayerFlag(id);
                if(groupCount == 4) groupCount = v;
            } else {
                BattleCharacter r = MobCache.getInstance().lookupMob(targetId);
                if (r != null) {
                    v = readFlagValue(r, id);
                    if(groupCount == 4) groupCount = v;
                } else {
                    FieldCharacter m = VicinageManager.getInstance().getPlayer(targetId);
                    if (m != null) {
                        v = readStoredFlag(m, id);
                        if(groupCount == 4) groupCount = v;
                    }
                }
            }
            // 数值满足阈值时显示描边数字
            if (v != 0) {
                int newV = v / 1000;
                if(groupCount > 0){
                    if(groupCount * 10 >= newV) {
                        drawOutlinedNumber(x, y, newV);
                    }
                }
            }
        }
    }

    /**
     * pos is the running pen position shared across calls. Each drawn icon advances pos[0] by one
     * icon width in the alignment's direction. A null sprite draws nothing and leaves pos
     * unchanged, so no gap appears.
     */
    private void drawItem(Sprite sprite, int pos[], int id1 ,int id2)
    {
        if(sprite != null) {
            int originalWidth = sprite.getWidth();
            int originalHeight = sprite.getHeight();
            sprite.setSize(offset[0], offset[1]);
            sprite.setOffset(pos[0], pos[1]);
            sprite.draw();
            // 显示目标身上对应效果的数值
            if(GameConfig.showBuffValues == 1) {
                drawValue(id1, pos[0], pos[1]);
            }
            // -1 from lookupValue means the id has no counter to show.
            if (id2 != -1) {
                drawOutlinedNumber(pos[0], pos[1], id2);
            }
            if(alignment == 0)
                pos[0] += offset[0];
            else
            if(alignment == 1)
                pos[0] -= offset[0];
            // Puts back the sprite's own size, since the same sprite object comes from the icon
            // cache on every frame.
            sprite.setSize(originalWidth, originalHeight);
        }
    }



    /**
     * Same as drawItem, except the counter's fill colour is given instead of white.
     */
    private void drawItemColored(Sprite sprite, int pos[], int id1 ,int id2,int color)
    {
        if(sprite != null) {
            int originalWidth = sprite.getWidth();
            int originalHeight = sprite.getHeight();
            sprite.setSize(offset[0], offset[1]);
            sprite.setOffset(pos[0], pos[1]);
            sprite.draw();
            // 显示目标身上对应效果的数值
            if(GameConfig.showBuffValues == 1) {
                drawValue(id1, pos[0], pos[1]);
            }
            if (id2 != -1) {
                drawOutlinedNumberColored(pos[0], pos[1], id2,color);
            }
            if(alignment == 0)
                pos[0] += offset[0];
            else
            if(alignment == 1)
                pos[0] -= offset[0];
            sprite.setSize(originalWidth, originalHeight);
        }
    }

    private void drawLabelIcon(Sprite sprite, int pos[])
    {
        // Draws at three quarters of the icon size, 10 pixels lower. Example: a 32-pixel offset
        // gives 32 − 8 = 24, and pos[0] then advances by 24.
        sprite.setSize(offset[0] - offset[0] / 4, offset[1] - offset[1] / 4);
        sprite.setOffset(pos[0], pos[1] + 10);
        sprite.draw();
        pos[0] += offset[0] - offset[0] / 4;
    }

    /**
     * Draws the number in black, shifted one pixel in each of four directions, then in white on
     * top, which gives a one-pixel outline. With scale 2 the font is 16 and the text sits at x +
     * 16, y − 10. The renderer's previous size and colour are restored afterwards.
     */
    private void drawOutlinedNumber(int x, int y, int number) {
        int oldSize = GlTextRenderer.getFontSize();
        int oldColor = GlTextRenderer.getColor();

        int newSize = (int)(GlTextRenderer.getDisplayScale().getScaleX() * 8);
        String numStr = String.valueOf(number);

        int offsetX = (int)(x + GlTextRenderer.getDisplayScale().getScaleX() * 8);
        int offsetY = (int)(y - GlTextRenderer.getDisplayScale().getScaleY() * 5);

        int outlineColor = 0xFF000000;
        GlTextRenderer.setColor(outlineColor);
        GlTextRenderer.setFontSize(newSize);
        GlTextRenderer.drawText(numStr, offsetX - 1, offsetY);
        GlTextRenderer.drawText(numStr, offsetX + 1, offsetY);
        GlTextRenderer.drawText(numStr, offsetX, offsetY - 1);
        GlTextRenderer.drawText(numStr, offsetX, offsetY + 1);

        int mainColor = 0xFFFFFFFF;
        GlTextRenderer.setColor(mainColor);
        GlTextRenderer.setFontSize(newSize);
        GlTextRenderer.drawText(numStr, offsetX, offsetY);

        GlTextRenderer.setFontSize(oldSize);
        GlTextRenderer.setColor(oldColor);
    }


    private void drawOutlinedNumberColored(int x, int y, int number, int mainColor) {
        int oldSize = GlTextRenderer.getFontSize();
        int oldColor = GlTextRenderer.getColor();

        int newSize = (int)(GlTextRenderer.getDisplayScale().getScaleX() * 8);
        String numStr = String.valueOf(number);

        int offsetX = (int)(x + GlTextRenderer.getDisplayScale().getScaleX() * 8);
        int offsetY = (int)(y - GlTextRenderer.getDisplayScale().getScaleY() * 5);

        int outlineColor = 0xFF000000;
        GlTextRenderer.setColor(outlineColor);
        GlTextRenderer.setFontSize(newSize);
        GlTextRenderer.drawText(numStr, offsetX - 1, offsetY);
        GlTextRenderer.drawText(numStr, offsetX + 1, offsetY);
        GlTextRenderer.drawText(numStr, offsetX, offsetY - 1);
        GlTextRenderer.drawText(numStr, offsetX, offsetY + 1);

        GlTextRenderer.setColor(mainColor);
        GlTextRenderer.setFontSize(newSize);
        GlTextRenderer.drawText(numStr, offsetX, offsetY);

        GlTextRenderer.setFontSize(oldSize);
        GlTextRenderer.setColor(oldColor);
    }

    /**
     * Maps display ids 1–11 onto the effect keys passed to getEffectValue; the keys are not in id
     * order (id 3 uses 16, ids 4 and 5 use 4 and 8). Only battle characters have id 12, read from
     * getTimerK. Any other id gives 0, which drawValue skips.
     */
    private int readFlagValue(BattleCharacter r,int id) {
        return switch(id) {
            case 1 -> r.getEffectValue(1);
            case 2 -> r.getEffectValue(2);
            case 3 -> r.getEffectValue(16);
            case 4 -> r.getEffectValue(4);
            case 5 -> r.getEffectValue(8);
            case 6 -> r.getEffectValue(32);
            case 7 -> r.getEffectValue(64);
            case 8 -> r.getEffectValue(4096);
            case 9 -> r.getEffectValue(8192);
            case 10 -> r.getEffectValue(16384);
            case 11 -> r.getEffectValue(32768);
            case 12 -> r.getTimerK();
            default-> 0;
        };
    }

    /**
     * Uses the same id-to-key table as readFlagValue, but reads from the player, and has no case
     * 12.
     */
    private int readPlayerFlag(int id) {
        return switch(id) {
            case 1 -> PlayerActor.getInstance2().getSkillLevel(1);
            case 2 -> PlayerActor.getInstance2().getSkillLevel(2);
            case 3 -> PlayerActor.getInstance2().getSkillLevel(16);
            case 4 -> PlayerActor.getInstance2().getSkillLevel(4);
            case 5 -> PlayerActor.getInstance2().getSkillLevel(8);
            case 6 -> PlayerActor.getInstance2().getSkillLevel(32);
            case 7 -> PlayerActor.getInstance2().getSkillLevel(64);
            case 8 -> PlayerActor.getInstance2().getSkillLevel(4096);
            case 9 -> PlayerActor.getInstance2().getSkillLevel(8192);
            case 10 -> PlayerActor.getInstance2().getSkillLevel(16384);
            case 11 -> PlayerActor.getInstance2().getSkillLevel(32768);
            default-> 0;
        };
    }

    /**
     * Gives the counter for script-driven icons. The listed ids return -1 to suppress the number.
     * Unlisted ids return 0, which drawItem still draws, because only -1 is skipped.
     */
    private int lookupValue(int id) {
        return switch(id) {
            case 1002, 2002, 3002, 4002,7265,7345 -> -1;
            case 7072 -> ScriptManager.getInstance().getState().getChargeCount();
            case 20011 -> BattleState.getInstance().getTotal();
            case 20012 -> BattleState.getInstance().getLevel2();
            case 7133 -> ScriptManager.getInstance().getState().getStackCount();
            case 7132,7134,7431,7432 -> -1;
            case 7434 -> BattleState.getInstance().getLastAction();
            case 7423 -> BattleState.getInstance().getPenalty();
            case 7318 -> ScriptManager.getInstance().getState().getRemainCount();
            case 7487 -> BattleState.getInstance().getBurstLimit();
            case 7507 -> BattleState.getInstance().getCooldown();
            case 7508 -> BattleState.getInstance().getCount3();
            default-> 0;
        };
    }

    private int readStoredFlag(FieldCharacter m,int id) {
        return switch(id) {
            case 1 -> m.getStatusTimer(1);
            case 2 -> m.getStatusTimer(2);
            case 3 -> m.getStatusTimer(16);
            case 4 -> m.getStatusTimer(4);
            case 5 -> m.getStatusTimer(8);
            case 6 -> m.getStatusTimer(32);
            case 7 -> m.getStatusTimer(64);
            case 8 -> m.getStatusTimer(4096);
            case 9 -> m.getStatusTimer(8192);
            case 10 -> m.getStatusTimer(16384);
            case 11 -> m.getStatusTimer(32768);
            default -> 0;
        };
    }

    public static void setDisplayMode(int mode)
    {
        displayMode = mode;
    }

    // 按显示模式绘制 Buff 图标
    public void render()
   {
       // Works on a copy of the origin, so the shifts from the label and from each icon never
       // change origin.
       int[] localPos = new int[2];
       localPos[0] = origin[0];
       localPos[1] = origin[1];
       if(GameConfig.showStatusLabel == 1) {
           if(OnlineStatusManager.getInstance().getCurrentIndex() != 0 && showLabel) {
               localPos[0] += offset[0] + OnlineStatusManager.getInstance().getCurrentWidth();
               showLabel = false;
           }
           // Saved here for renderLabel, which changes the font size and restores it from this
           // value.
           savedValue = GlTextRenderer.getFontSize();
       }
        if(displayMode == 1)
        {
            for(Iterator iterator = idList.iterator(); iterator.hasNext(); )
            {
                int id = (Integer)iterator.next();
                Sprite sprite = IconCache.getInstance().getIconById(id);
                int abnormalVal = lookupValue(id);
                drawItem(sprite ,localPos,id, abnormalVal);
            }

        } else
        if(alignment == 2)
        {
            // When the cursor has fallen past the end, for example after updateIds shrank the
            // list, this frame draws nothing and the cursor restarts at 0.
            if(itemIds.size() > cursor) {
                Integer id = (Integer)itemIds.get(cursor);
                ConcurrentHashMap Map = IconCache.getInstance().getAbnormalIcons();
                synchronized(Map){
                if(Map.containsKey(id)) {
                    Sprite sprite = (Sprite)Map.get(id);
                    sprite.setSize(offset[0], offset[1]);
                    sprite.setOffset(localPos[0], localPos[1]);
                    sprite.draw();
                    // 显示目标身上对应效果的数值
                    if(GameConfig.showBuffValues == 1) {
                        drawValue(id, localPos[0], localPos[1]);
                    }
                }            }
            } else {
                cursor = 0;
            }
        } else
        {
            for(Iterator iterator = itemIds.iterator(); iterator.hasNext(); )
            {
                int id1 = (Integer)iterator.next();
                Sprite sprite = null, sprite1 = null;
                // Stays -1 for ids found in the abnormal-icon map, so those icons get no counter;
                // only ids resolved through getIconById read a value.
                int abnormalVal = -1;
                ConcurrentHashMap Map = IconCache.getInstance().getAbnormalIcons();
                synchronized(Map)
                {
                    if(Map.containsKey(id1))
                    {
                        sprite = (Sprite)Map.get(id1);
                    } else
                    {
                        sprite1 = IconCache.getInstance().getIconById(id1);
                        abnormalVal = lookupValue(id1);
                    }
                }
                // For id 7133, a counter above 3 is drawn in green instead of white.
                if(id1 == 7133 && abnormalVal > 3) {
                    drawItemColored(sprite == null ? sprite1 : sprite,localPos,id1,abnormalVal,0xFF00FF00);
                }
                else if(id1 == 7507){
                    // Picks a per-value icon whose id is the base id × 10 plus the counter; for
                    // example, a counter of 2 selects icon 75072.
                    drawItem(IconCache.getInstance().getIconById(id1 * 10 + abnormalVal), localPos, id1, abnormalVal);
                }
                else {
                    drawItem(sprite == null ? sprite1 : sprite,localPos,id1,abnormalVal);
                }
            }

        }
    }

    /**
     * Skipped while the NPC log window is visible or a script is running or waiting, so the icon
     * shift in render also does not happen then.
     */
    public void renderLabel()
    {
        int[] localPos = new int[2];
        localPos[0] = origin[0];
        localPos[1] = origin[1];
        if(GameConfig.showStatusLabel == 1) {
            if(OnlineStatusManager.getInstance().getCurrentIndex() != 0) {
                if(!NpcLogWindow.getInstance().isVisible()) {
                    if(ScriptManager.getInstance().isRunning()) return;
                    if(ScriptManager.getInstance().isWaiting()) return;
                    this.drawLabelIcon(OnlineStatusManager.getInstance().getCurrentIcon(), localPos);
                    // The label text height is one thirty-second of the screen height.
                    int v = GlTextRenderer.getScreenHeight() / 32;
                    GlTextRenderer.setColor(0xFFFFFFFF);
                    GlTextRenderer.setFontSizeWxH(v,v);
                    GlTextRenderer.drawText(":" + OnlineStatusManager.getInstance().getCurrentName(), localPos[0], localPos[1] + 10);
                    GlTextRenderer.setFontSizeWxH(savedValue,savedValue);
                    showLabel = true;
                }
            }
        }
    }


    public void setOrigin(int pos[], int alignment)
    {
        origin = pos;
        this.alignment = alignment;
        cursor = 0;
    }

    // 保留两边都有的ID，移除新列表中没有的ID，再追加剩余的新ID
    public void updateIds(Vector newIds)
    {
        // In display mode 1 the call does nothing and newIds is left untouched.
        if(displayMode != 1)
        {
            // Each surviving id consumes its match from newIds, which changes the caller's vector.
            // An unmatched id is removed and i is stepped back, so the element that shifts into
            // its slot is still checked. Example: itemIds [5,7,9] with newIds [9,3,5] gives [5,9],
            // leaving [3] to append, so the result is [5,9,3]. With duplicate ids, each one pairs
            // with one copy.
            for(int i = 0; i < itemIds.size(); i++)
            {
                int j = 0;
                while(j < newIds.size() && !Objects.equals(itemIds.get(i), newIds.get(j)))
                    j++;
                if(j < newIds.size())
                {
                    newIds.remove(j);
                }
                else
                {
                    itemIds.remove(i);
                    i--;
                }

            }

            for(int i = 0; i < newIds.size(); i++)
                itemIds.add((Integer)newIds.get(i));

        }
    }

    public void advanceCursor()
    {
        // Wraps to 0 at the end of the list, and also when the list is empty.
        if(displayMode != 1)
        {
            cursor++;
            if(cursor >= itemIds.size())
                cursor = 0;
        }
    }

    /**
     * Returns the live list, which this class only reads, so whoever calls this fills the list
     * used in display mode 1.
     */
    public List getIdList()
    {
        return idList;
    }
    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

}
