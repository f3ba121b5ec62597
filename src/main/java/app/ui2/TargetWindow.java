/*
 * Draws the target window for the current action and the NPC message box. updateTarget reads the
 * shortcut slot and the effect target's mode to choose a window frame and label, and polls the
 * script message to show or hide the box. draw renders both from that state plus live actor data,
 * and handleTouch advances the script message when the box is tapped. reset must run first, since
 * it loads both layouts and clears the state.
 */
package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.renbetra.ScriptManager;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.VicinageManager;
import app.player.EffectTarget;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.skill.BattleState;
import app.skill.CharacterStats;
import app.ui.EffectRenderer;
import app.ui.GlTextRenderer;
import game.battle.BattleCharacter;
import game.battle.MobCache;

public class TargetWindow extends Screen {
    private static final String[] windowFiles = new String[] { "/ui/target_window.dat", "/ui/npc_window.dat" };
    private static final String[] partFiles = new String[] { "/ui/parts01.dat", "/ui/parts_icon01.dat" };

    /**
     * Static, so every instance shares whether the message box is shown: 1 means shown and 0
     * hidden, and the value is also used as the box's frame number.
     */
    private static int npcWindowVisible = 0;

    /**
     * 0 hides the target window, 2 shows a mob target and 3 a player target; the value is also the
     * frame passed to gotoFrame.
     */
    private int windowMode;
    private String targetName;
    private int targetId;
    private int targetType;

    /**
     * The last script message seen; it is compared on each update so the box frame only changes
     * when a new message arrives.
     */
    private String chatText;

    @Override
    public void onStop() {
        NativeUImanager.deleteSsaFile(windowFiles[0]);
    }

    public void draw() {
        GlTextRenderer.setTextColor(-1);

        if (npcWindowVisible == 1) {
            NativeUImanager.drawSsaOne(windowFiles[1]);

            int[] pos = NativeUImanager.getPartsPosition(windowFiles[1], "text_center0");

            GlTextRenderer.drawTextCentered(chatText, pos[0], pos[1]);
        }

        if (windowMode != 0) {
            NativeUImanager.drawSsaOne(windowFiles[0]);

            int[] rect = NativeUImanager.getPartsPosition(windowFiles[0], "text_str0");

            // Centres the text within the part: with bounds 100..300 and a text width of 80, x
            // becomes 160.
            rect[0] = (int) (rect[0] +
                    (rect[2] - rect[0] - GlTextRenderer.measureTextWidth("" + targetName)) / 2.0F);

            // While the effect renderer is active the label is drawn in another colour, which is
            // reset right after.
            if (EffectRenderer.isActive()) {
                GlTextRenderer.setTextColor(-6515564);
            }

            GlTextRenderer.drawText("" + targetName, rect[0], rect[1]);
            GlTextRenderer.setTextColor(-1);

            // This local shadows the field, so the window describes EffectTarget's current target
            // rather than the id stored by updateTarget.
            int targetId = EffectTarget.getInstance3().getTargetId();

            if (windowMode == 3) {
                PlayerActor player = PlayerActor.getInstance2();

                // When the target is the local player, the bar comes from the player's own values;
                // otherwise the nearby player is looked up, and nothing more is drawn if that
                // lookup fails.
                if (player.getJobId() == targetId) {
                    String name = "";

                    // Name display mode 1 blanks names here and mob levels below.
                    if (GameConfig.nameDisplayMode != 1) {
                        name = player.getName();
                    }

                    int[] textRect = NativeUImanager.getPartsPosition(windowFiles[0], "text_str1");

                    textRect[0] = (int) (textRect[0] +
                            (textRect[2] - textRect[0] - GlTextRenderer.measureTextWidth(name)) / 2.0F);
                    GlTextRenderer.drawText(name, textRect[0], textRect[1]);

                    // The ratio is capped at 1 and scaled by 1.6 for a full bar, so 50 of 100
                    // gives 0.8.
                    float hp = Math.min(1.0F,
                            player.getMp() / (float) player.getComboLevel());

                    NativeUImanager.changeScale(windowFiles[0], "hp_ber", hp * 1.6F, 1.0F);
                } else {
                    FieldCharacter character = VicinageManager.getInstance().getPlayer(targetId);

                    if (character != null) {
                        String name = "";

                        if (GameConfig.nameDisplayMode != 1) {
                            name = character.getName();
                        }

                        int[] textRect = NativeUImanager.getPartsPosition(windowFiles[0], "text_str1");
                        textRect[0] = (int) (textRect[0] +
                                (textRect[2] - textRect[0] - GlTextRenderer.measureTextWidth(name)) / 2.0F);
                        GlTextRenderer.drawText(name, textRect[0], textRect[1]);

                        // A value of 255 maps to the full scale of 1.6, the same as the local
                        // player's bar, and 128 gives about 0.8.
                        float alphaValue = character.getKnockX() * 1.6F / 255.0F;

                        NativeUImanager.changeScale(windowFiles[0], "hp_ber", alphaValue, 1.0F);
                    }
                }
            } else if (windowMode == 2) {
                BattleCharacter mob = MobCache.getInstance().lookupMob(targetId);

                if (mob != null) {
                    // Flags are tested in order and the first match sets the text colour; if none
                    // is set, the colour stays as it was set after the label.
                    if (mob.hasFlagG()) {
                        GlTextRenderer.setTextColor(-1022846);
                    } else if (mob.hasFlagX()) {
                        GlTextRenderer.setTextColor(-12829636);
                    } else if (mob.hasFlagH()) {
                        GlTextRenderer.setTextColor(-24576);
                    } else if (mob.hasFlagF()) {
                        GlTextRenderer.setTextColor(-987036);
                    } else if (mob.hasFlagC()) {
                        GlTextRenderer.setTextColor(-16728321);
                    } else if (mob.hasFlagZ()) {
                        GlTextRenderer.setTextColor(-4960036);
                    } else if (mob.hasFlagD()) {
                        GlTextRenderer.setTextColor(-52686);
                    } else if (mob.hasFlagB()) {
                        GlTextRenderer.setTextColor(-16765893);
                    } else if (mob.hasFlagY()) {
                        GlTextRenderer.setTextColor(-7412994);
                    } else if (mob.hasFlagEx()) {
                        GlTextRenderer.setTextColor(-7405568);
                    } else if (mob.hasFlagJ()) {
                        GlTextRenderer.setTextColor(-8388480);
                    }

                    int[] textRect = NativeUImanager.getPartsPosition(windowFiles[0], "lv_str1");
                    String label = "Lv";

                    textRect[0] = (int) (textRect[0] +
                            (textRect[2] - textRect[0] - GlTextRenderer.measureTextWidth(label)) / 2.0F);
                    GlTextRenderer.drawText(label, textRect[0], textRect[1]);

                    String lvl = "";

                    if (GameConfig.nameDisplayMode != 1) {
                        lvl = Integer.toString(mob.getHitCount());
                    }

                    textRect = NativeUImanager.getPartsPosition(windowFiles[0], "lv_str2");
                    textRect[0] = (int) (textRect[0] +
                            (textRect[2] - textRect[0] - GlTextRenderer.measureTextWidth(lvl)) / 2.0F);
                    GlTextRenderer.drawText(lvl, textRect[0], textRect[1]);

                    String name = mob.getName();

                    // The mob name is drawn from the part's left edge, unlike the centred labels.
                    textRect = NativeUImanager.getPartsPosition(windowFiles[0], "text_str1");
                    GlTextRenderer.drawText(name, textRect[0], textRect[1]);

                    float alpha = mob.getAlpha2() * 1.6F / 255.0F;

                    NativeUImanager.changeScale(windowFiles[0], "hp_ber", alpha, 1.0F);
                }
            }
        }
    }

    /**
     * Loads both layouts, sets both to frame 0 so both windows are hidden, and clears the target
     * and message state.
     */
    public void reset() {
        String base = ReportConfig.reportDir;

        NativeUImanager.loadSsaFileB(base, windowFiles[0], partFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(base, windowFiles[0], partFiles[1]);

        NativeUImanager.loadSsaFileB(base, windowFiles[1], partFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(base, windowFiles[1], partFiles[1]);

        windowMode = 0;

        NativeUImanager.gotoFrame(windowFiles[0], 0);

        npcWindowVisible = 0;

        NativeUImanager.gotoFrame(windowFiles[1], 0);

        chatText = "";

        targetName = "";
        targetType = 0;
        targetId = 0;
    }

    public void updateTarget() {
        if (EffectTarget.getInstance3().isActive()) {
            ShortcutManager.ShortcutRow.ShortcutSlot slot = ShortcutManager.getInstance().getCurrentSlot();
            if (slot != null) {
                int type = slot.type;
                int id = slot.id;
                int categoryId = slot.count;

                CharacterStats buff = null;

                // Slot types 3 and 4 get no buff lookup; other types try the active buffs first,
                // then the general lookup.
                if ((type != 3) && (type != 4)) {
                    buff = BattleState.getInstance().findActiveBuff(id);

                    if (buff == null) {
                        buff = BattleState.getInstance().findBuff(id);
                    }
                }

                if (buff != null) {
                    int targetFlags = EffectTarget.getInstance3().getMode();

                    // Mode 1 selects the mob window, and modes 2, 3 and 10 select the player
                    // window; any other mode leaves windowMode as it was.
                    switch (targetFlags) {
                        case 1:

                            windowMode = 2;

                            break;

                        case 2:

                        case 3:

                        case 10:

                            windowMode = 3;

                            break;
                    }

                    targetName = buff.getName();
                    targetType = id;
                    targetId = categoryId;

                    NativeUImanager.gotoFrame(windowFiles[0], windowMode);
                } else if (id == 1) {
                    int targetFlags = EffectTarget.getInstance3().getMode();

                    switch (targetFlags) {
                        case 1:

                            windowMode = 2;

                            break;

                        case 2:

                        case 3:

                        case 10:

                            windowMode = 3;
                    }

                    targetName = ISFramework.getString("attack");
                    targetType = id;
                    targetId = 0;

                    NativeUImanager.gotoFrame(windowFiles[0], windowMode);
                } else {
                    targetName = "";
                    targetType = 0;
                    targetId = 0;
                    windowMode = 0;
                    NativeUImanager.gotoFrame(windowFiles[0], 0);
                }
            }
        } else if (targetName.length() > 0) {
            targetName = "";
            targetType = 0;
            targetId = 0;
            windowMode = 0;

            NativeUImanager.gotoFrame(windowFiles[0], 0);
        }

        // Visibility follows whether the message is non-empty; the text must not be null, because
        // equals is called on it.
        String text = ScriptManager.getInstance().getMessage();

        if (!text.equals(chatText)) {
            chatText = text;

            if (text.length() > 0) {
                npcWindowVisible = 1;
            } else {
                npcWindowVisible = 0;
            }

            NativeUImanager.gotoFrame(windowFiles[1], npcWindowVisible);
        }
    }

    /**
     * Uses only the message box layout; every DOWN on text_hit0 while the box is visible advances
     * the script by one message.
     */
    public void handleTouch() {
        int count = NativeUImanager.updateTouchParts(windowFiles[1]);

        for (int i = 0; i < count; i += 2) {
            String id = NativeUImanager.touchNames[i];

            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if ((npcWindowVisible == 1) && (id.equals("text_hit0"))) {
                    ScriptManager.getInstance().advanceMessage();
                }
            }
        }
    }
}
