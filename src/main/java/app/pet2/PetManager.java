/*
 * Keeps the pet roster and the summoned pet in step with a native layer that reports progress
 * through numbered pet-state slots. update runs once per frame and polls these slots. A value of 2
 * means a result is ready: update reads it, applies it to pets, the chat log, effects and sound,
 * then writes the slot back to 3 or 0. A value of 1 means a request is in flight: a per-slot timer
 * adds frame delta until it passes 10000, then the slot is reset. switchTo, recallPet and the
 * staged instruction send requests only while their slot is idle. loadResources must run before
 * drawing, since drawPetList reads the gauge rectangles and text position it fills.
 */
package app.pet2;

import android.util.Log;

import app.renbetra.ScriptManager;
import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.pet.party.PartyStore;
import app.pet.party.PetSortManager;
import app.player.PlayerActor;
import app.skill.BattleState;
import app.skill.CharacterStats;
import app.skill.GuildInfo;
import app.skill.ItemCategory;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.DamageTextManager;
import app.ui.DrawQueue;
import app.ui.EffectManager;
import app.ui.GlTextRenderer;
import app.ui.NpcLogWindow;
import app.ui.RareTelopManager;
import app.ui2.MainMenu;
import audio.SePlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import game.battle.BattleCharacter;
import game.battle.MobCache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.Vector;

/**
 * Singleton that manages the pet system: tracks all pets, coordinates active pet
 * behavior, handles combat actions, manages SSA/texture resources, and applies
 * time-based state (hunger, cooldowns) each frame.
 */
public class PetManager {
    /**
     * Eager singleton built when the class loads; the constructor is private, so getInstance is
     * the only way in.
     */
    private static PetManager instance = new PetManager();
    /**
     * Replaced by the native table when slot 0 reports ready; its bounds field holds the committed
     * instruction that getInstruct returns and that update compares against the staged copy.
     */
    private PetTable petData;
    /**
     * Null while no pet is summoned. updateTimers, updateDefense and updateSpeed dereference it
     * without a check, so callers must only use them while a pet is out.
     */
    private Pet activePet = null;
    /**
     * Corners of the pm1_str part as {left, top, right, bottom}, read on frame 1 in loadResources;
     * the name text's font size is its height.
     */
    private int[] strPosition;
    private static final String[] ssaFiles = new String[]{"/ui/pet_list.dat"};
    /**
     * Index 0 is passed to loadSsaFileB as the parts file, index 1 is added as an extra bitmap
     * file for each SSA file.
     */
    private static final String[] partFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    /**
     * Five slots, but the constructor creates only indexes 0 (HP) and 1 (SP), and only those two
     * are used here.
     */
    private SmoothGauge[] gauges = new SmoothGauge[5];

    /**
     * Ids and timings handed to EffectManager and SePlayer while attack and heal results are
     * shown; effectDuration goes to the sound calls and effectDelay to the effect calls and the
     * hit sound.
     */
    private int normalEffectId = 101;
    private int effectDuration = 300;
    private int petEffectId = 101;
    private int effectDelay = 500;
    private int critEffectId = 102;
    /**
     * Indexed by pet-state slot number; only slots 1, 2, 4 and 6 use their entry, each reset to 0
     * when its slot settles or times out.
     */
    private double[] timers = new double[10]; // Per-state timeout accumulators

    /**
     * Scratch holders for one frame's attack and damage-taken results; update nulls each one again
     * after handling it.
     */
    private PetBattleResult attackResult;
    private PetBattleResult skillResult;
    private Vector statChanges;
    /**
     * Heal entries for the current frame, filled from slot 5 and cleared once shown.
     */
    private Vector heals;
    /**
     * The roster. Its order changes whenever the party store or sort manager is applied, so
     * indexes passed to getPet, switchTo or the power and speed getters refer to the order at that
     * moment.
     */
    private Vector pets;
    /**
     * Staged instruction edited by cycleInstruct. update sends it and moves it into petData.bounds
     * when slot 4 confirms, or drops it on timeout.
     */
    private PetTable.PetBounds pendingInstruct;
    /**
     * One polygon reused for every bar, so each bar must set its colour, position and size before
     * draw.
     */
    private ColorPolygon drawRect;
    /**
     * Five rows of {left, top, right, bottom}, one per gauge_str part; row 4 also serves as the HP
     * bar of a dead active pet.
     */
    private int[][] barRects; // Gauge part rectangles from SSA
    private PetSkillDb skillDb;
    /**
     * Counts frame delta only while a living pet is out; resetIdleTimer restarts it.
     */
    private double idleTimer; // Accumulates idle time; pet goes home after threshold

    /**
     * SmoothGauge: interpolates a display value toward a target each frame for
     * smooth gauge animation rather than snapping instantly.
     */
    private class SmoothGauge {
        /**
         * Value the gauge animates through; target is where it ends. drawPetList sizes bars from
         * the target.
         */
        private int current;
        private int target;

        public SmoothGauge() {
            this.current = 0;
            this.target = 0;
        }

        /** Snaps both current and target to the given value (no animation). */
        public void setCurrent(int v) {
            this.current = v;
            this.target = v;
        }

        /**
         * Steps current toward target by (maxValue / fps) per call.
         * If the per-frame step rounds to 0, force-steps by 1 so the gauge
         * never gets permanently stuck.
         */
        public void stepToward(int maxValue) {
            // At the target there is nothing to do, which also avoids calling getFps.
            if (this.target == this.current) {
                return;
            }
            int fps = FrameTimer.getFps();
            // Moving maxValue / fps per frame crosses the full range in about one second. Example:
            // max 1200 at 60 fps moves 20 a frame; max 30 at 60 fps gives 0, so the 1-step
            // fallback applies.
            int delta = maxValue / fps; // Scale speed based on actual frame rate
            // Target below current, so step downward.
            if (this.target - this.current < 0) {
                if (Math.abs(delta) < 1) {
                    this.current--;
                } else {
                    this.current -= delta;
                }
                // Clamp so a large step cannot pass the target: current 505, target 500, delta 16
                // gives 489, reset to 500.
                if (this.current < this.target) {
                    this.current = this.target;
                    return;
                }
                return;
            }
            if (Math.abs(delta) < 1) {
                this.current++;
            } else {
                this.current += delta;
            }
            // Same clamp for upward steps.
            if (this.current > this.target) {
                this.current = this.target;
            }
        }

        public int getTarget() {
            return this.target;
        }

        public void setTarget(int v) {
            this.target = v;
        }
    }

    /** Returns the singleton PetManager instance. */
    public static PetManager getInstance() {
        return instance;
    }

    private PetManager() {
        // Builds an int[5][4] by reflection, the same shape as new int[5][4]; loadResources later
        // replaces each row with the part rectangle from the SSA file.
        int[] dimensions = new int[2];
        dimensions[1] = 4;
        dimensions[0] = 5;
        barRects = (int[][]) Array.newInstance(Integer.TYPE, dimensions);
        skillDb = new PetSkillDb();
        idleTimer = 0.0d;
        // Only the HP and SP gauges are created; gauges 2 to 4 stay null.
        for (int i = 0; i < 2; i++) {
            gauges[i] = new SmoothGauge();
        }
        attackResult = null;
        skillResult = null;
        statChanges = new Vector();
        heals = new Vector();
        pets = new Vector();
        pendingInstruct = null;
        drawRect = new ColorPolygon(0, 0, 0, 0);
    }

    /**
     * Renders the pet list sidebar using frame 1 (HP/SP/timer gauge row for the active pet)
     * and frame 2 (death gauge row for each dead pet).
     */
    private void drawPetList() {
        // Reads row heights from two frames first: pm1_hit on frame 1 sets the active pet's row,
        // height_hit on frame 2 the dead pet's row, and half the latter is used as the gap between
        // rows.
        NativeUImanager.setPosition("/ui/pet_list.dat", 0, 0);
        NativeUImanager.gotoFrame("/ui/pet_list.dat", 1);
        int[] pmHitAry = NativeUImanager.getPartsPosition("/ui/pet_list.dat", "pm1_hit");
        int petSpriteH = pmHitAry[3] - pmHitAry[1];
        NativeUImanager.gotoFrame("/ui/pet_list.dat", 2);
        int[] heightHitAry = NativeUImanager.getPartsPosition("/ui/pet_list.dat", "height_hit");
        int spriteH = heightHitAry[3] - heightHitAry[1];
        int yOffset = spriteH / 2;
        int i = 0;
        int y = 0;
        while (true) {
            // y2 is the row's top in screen space; text and bars add it directly, while the SSA
            // frame is placed in a 320-high space, hence the rescale below. Example: target height
            // 640 and y2 100 place the frame at 50.
            int y2 = y;
            if (i >= pets.size()) {
                return;
            }
            // Pets are matched by map id. activePet must be non-null here, which drawIfAvailable
            // ensures.
            if (activePet.getMapId() == ((Pet) pets.get(i)).getMapId()) {
                NativeUImanager.gotoFrame("/ui/pet_list.dat", 1);
                NativeUImanager.setPosition("/ui/pet_list.dat", 0, (y2 * 320) / GlTextRenderer.getTargetHeight());
                NativeUImanager.drawSsaOne("/ui/pet_list.dat");
                GlTextRenderer.setFontSize(this.strPosition[3] - this.strPosition[1]);
                GlTextRenderer.setTextColor(-1);
                GlTextRenderer.drawText(activePet.getName4(), this.strPosition[0], this.strPosition[1] + y2);
                int hp = activePet.getHpValue();
                // A negative HP is drawn as max + hp, so a hp of -200 with max 1000 fills 80%
                // of the bar in the dead colour.
                if (hp < 0) {
                    // gauges[0] keeps the shifted value so the same ratio code below serves both
                    // living and dead states.
                    gauges[0].setTarget(activePet.getMaxHpValue() + hp);
                } else {
                    gauges[0].setTarget(hp);
                }
                gauges[1].setTarget(activePet.getSpValue());
                // Bars are sized from the gauge targets, not from the animated current values.
                float hpRatio = (float) gauges[0].getTarget() / activePet.getMaxHpValue();
                float spRatio = (float) gauges[1].getTarget() / activePet.getMaxSpValue();
                float timerBRatio = activePet.getTimerA() / activePet.getTimerB();
                float intimacyRatio = activePet.getTimerC() / activePet.getMaxTimer();
                // Part 0 is HP, 1 SP, 2 and 3 the two timer ratios; each sets drawRect up before
                // the shared draw call at the end of the loop body.
                for (int part = 0; part < 5; part++) {
                    if (part == 0) {
                        if (hp >= 0) {
                            applyGaugeColor(drawRect, (byte) 0);
                            drawRect.setPosition(barRects[part][0], barRects[part][1] + y2);
                            drawRect.setSize((int) ((barRects[part][2] - barRects[part][0]) * hpRatio), barRects[part][3] - barRects[part][1]);
                        } else {
                            // Negative HP switches to colour type 5 and to the rectangle of part
                            // 4.
                            applyGaugeColor(drawRect, (byte) 5);
                            drawRect.setPosition(barRects[4][0], barRects[4][1] + y2);
                            drawRect.setSize((int) ((barRects[4][2] - barRects[4][0]) * hpRatio), barRects[4][3] - barRects[4][1]);
                        }
                    } else if (part == 1) {
                        if (hp < 0) {
                            // A dead active pet gets no SP bar; continue also skips the draw call.
                            continue;
                        }
                        applyGaugeColor(drawRect, (byte) 1);
                        drawRect.setPosition(barRects[part][0], barRects[part][1] + y2);
                        drawRect.setSize((int) ((barRects[part][2] - barRects[part][0]) * spRatio), barRects[part][3] - barRects[part][1]);
                    } else if (part == 2) {
                        applyGaugeColor(drawRect, (byte) 2);
                        drawRect.setPosition(barRects[part][0], barRects[part][1] + y2);
                        drawRect.setSize((int) ((barRects[part][2] - barRects[part][0]) * timerBRatio), barRects[part][3] - barRects[part][1]);
                    } else if (part == 3) {
                        applyGaugeColor(drawRect, (byte) 3);
                        drawRect.setPosition(barRects[part][0], barRects[part][1] + y2);
                        drawRect.setSize((int) ((barRects[part][2] - barRects[part][0]) * intimacyRatio), barRects[part][3] - barRects[part][1]);
                    }
                    drawRect.draw();
                }
                // Example: pm1_hit 40 high and height_hit 20 high move the next row down by 40 +
                // 10.
                y = y2 + petSpriteH + yOffset;
            } else {
                // Non-active pets take a row only when dead; living ones are not listed and y
                // stays put.
                if (((Pet) pets.get(i)).isDeadFlag()) {
                    NativeUImanager.gotoFrame("/ui/pet_list.dat", 2);
                    NativeUImanager.setPosition("/ui/pet_list.dat", 0, (y2 * 320) / GlTextRenderer.getTargetHeight());
                    NativeUImanager.drawSsaOne("/ui/pet_list.dat");
                    int deadHp = ((Pet) pets.get(i)).getHpValue();
                    int maxHp = ((Pet) pets.get(i)).getMaxHpValue();
                    // HP of a dead pet is at or below zero here, so maxHp + hp gives the filled
                    // part, as for the active pet.
                    gauges[0].setTarget(deadHp + maxHp);
                    applyGaugeColor(drawRect, (byte) 5);
                    float deadHpRatio = (float) gauges[0].getTarget() / maxHp;
                    int[] deadGaugeRect = NativeUImanager.getPartsPosition("/ui/pet_list.dat", "gauge_dead");
                    drawRect.setPosition(deadGaugeRect[0], deadGaugeRect[1]);
                    drawRect.setSize((int) ((deadGaugeRect[2] - deadGaugeRect[0]) * deadHpRatio), deadGaugeRect[3] - deadGaugeRect[1]);
                    drawRect.draw();
                    y = y2 + spriteH + yOffset;
                } else {
                    y = y2;
                }
            }
            i++;
        }
    }

    /** Builds the localized level-up message of the active pet for the given stat index. */
    private String getInstructName(int index) {
        // Indexes 0 to 5 map to STR, INT, VIT, AGI, DEX and CRT; any other index leaves stat empty
        // and the message still formats.
        String stat = "";
        switch (index) {
            case 0:
                stat = ISFramework.getString("island_pet_STR");
                break;
            case 1:
                stat = ISFramework.getString("island_pet_INT");
                break;
            case 2:
                stat = ISFramework.getString("island_pet_VIT");
                break;
            case 3:
                stat = ISFramework.getString("island_pet_AGI");
                break;
            case 4:
                stat = ISFramework.getString("island_pet_DEX");
                break;
            case 5:
                stat = ISFramework.getString("island_pet_CRT");
                break;
        }
        // The pet name fills the first placeholder and the stat label the second.
        return String.format(ISFramework.getString("island_pet_lvup_battle"), activePet.getName4(), stat);
    }

    /**
     * Toggles pet summoning:
     * - If no active pet: summons the first pet (if not in a chain).
     * - If active pet exists: recalls it home.
     * Shows a warning instead when summoning is not allowed.
     */
    public void summonPet() {
        if (activePet == null) {
            // Pending guild invites block summoning, with a chat warning.
            if (GuildInfo.getInstance().hasInvites()) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("pet_cant_summon"));
                return;
            } else if (!BattleState.getInstance().hasChainUnit() && pets.size() > 0) {
                switchTo(0);
                return;
            } else {
                return;
            }
        }
        // With a pet out the same call recalls it, subject to the chain guard in recallPet.
        returnPet();
    }

    /** Syncs non-active pets' hunger timers to match the active pet's hunger state. */
    public void updateTimers() {
        // Pets are told apart by map id, so the active pet itself is left untouched.
        float fullness = activePet.getFeedTimer();
        for (int i = 0; i < pets.size(); i++) {
            if (activePet.getMapId() != ((Pet) pets.get(i)).getMapId()) {
                ((Pet) pets.get(i)).setFeedTimer(fullness);
            }
        }
    }

    /** Sets the 4 vertex colors of a ColorPolygon based on gauge type (0-6). */
    public void applyGaugeColor(ColorPolygon cPol, byte type) {
        // Type 0 is used for HP, 1 for SP, 2 and 3 for the timer bars and 5 for dead HP; types 4
        // and 6 are not used in this class. Unknown types leave the polygon's colours unchanged.
        switch (type) {
            case 0:
                cPol.setTopRightColor(255, 197, 93, 66);
                cPol.setTopLeftColor(255, 197, 93, 66);
                cPol.setBottomRightColor(255, 197, 93, 66);
                cPol.setBottomLeftColor(255, 197, 93, 66);
                return;
            case 1:
                cPol.setTopRightColor(255, 41, 130, 181);
                cPol.setTopLeftColor(255, 41, 130, 181);
                cPol.setBottomRightColor(255, 41, 130, 181);
                cPol.setBottomLeftColor(255, 41, 130, 181);
                return;
            case 2:
                cPol.setTopRightColor(255, 255, 240, 130);
                cPol.setTopLeftColor(255, 255, 240, 130);
                cPol.setBottomRightColor(255, 255, 240, 130);
                cPol.setBottomLeftColor(255, 255, 240, 130);
                return;
            case 3:
                cPol.setTopRightColor(255, 0, 247, 58);
                cPol.setTopLeftColor(255, 0, 247, 58);
                cPol.setBottomRightColor(255, 0, 247, 58);
                cPol.setBottomLeftColor(255, 0, 247, 58);
                return;
            case 4:
                // Type 4 is the only gradient: left vertices take one colour, right vertices
                // another.
                cPol.setTopRightColor(255, 0, 140, 160);
                cPol.setTopLeftColor(255, 0, 160, 180);
                cPol.setBottomRightColor(255, 0, 140, 160);
                cPol.setBottomLeftColor(255, 0, 160, 180);
                return;
            case 5:
                cPol.setTopRightColor(255, 0, 255, 255);
                cPol.setTopLeftColor(255, 0, 255, 255);
                cPol.setBottomRightColor(255, 0, 255, 255);
                cPol.setBottomLeftColor(255, 0, 255, 255);
                return;
            case 6:
                cPol.setTopRightColor(255, 150, 0, 24);
                cPol.setTopLeftColor(255, 150, 0, 24);
                cPol.setBottomRightColor(255, 150, 0, 24);
                cPol.setBottomLeftColor(255, 150, 0, 24);
                return;
            default:
                return;
        }
    }

    /** Syncs non-active pets' attack cooldown timers to match the active pet. */
    public void updateDefense() {
        // Matching is by map id, as in updateTimers; activePet must be non-null.
        float attackCooltime = activePet.getAttackCooldown();
        for (int i = 0; i < pets.size(); i++) {
            if (activePet.getMapId() != ((Pet) pets.get(i)).getMapId()) {
                ((Pet) pets.get(i)).setAttackCooldown(attackCooltime);
            }
        }
    }

    /** Copies the active pet's cast cooldown to the non-active pets through setAttackCooldown. */
    public void updateSpeed() {
        float castCooltime = activePet.getCastCooldown();
        for (int i = 0; i < pets.size(); i++) {
            if (activePet.getMapId() != ((Pet) pets.get(i)).getMapId()) {
                ((Pet) pets.get(i)).setAttackCooldown(castCooltime);
            }
        }
    }

    /**
     * Sorts the pet list using the configured sort mode:
     * - Party mode (mode 1 in GameConfig): uses PartyStore
     * - Normal mode: uses PetSortManager.
     */
    public void saveParty() {
        // The choice mirrors the one in findPetById, switchTo and switchNext, but here it runs
        // whatever petSortEnabled is.
        if (GameConfig.partyMode == 1) {
            PartyStore.getInstance().sortEntries(pets);
        } else {
            PetSortManager.getInstance().sortPets(pets);
        }
    }

    /**
     * Checks for pet drop items from the native layer. When state is 2 (new drop available),
     * reads drop data via DataInputStream, resolves the item name and shows a chat message.
     * Drops with a negative id also get star marks and a rare telop.
     */
    public void checkDropItems() {
        ByteArrayInputStream bis_item = null;
        DataInputStream data_in = null;
        boolean isStarOver2 = false;
        int dropItem = 0;
        int stargrades = 0;
        int isNegative = 0;
        byte[] petDropData = null;
        if (activePet != null) {
            // Slot 8 set to 2 means a drop record is ready to read.
            if (NativeConnection.getPetState(8) == 2) {
                try {
                    petDropData = NativeConnection.getPetDropItem2();
                    bis_item = new ByteArrayInputStream(petDropData);
                    data_in = new DataInputStream(bis_item);
                    // Record layout read in order: int item id, short star count, int flag,
                    // nonzero meaning the extra star mark.
                    dropItem = NativeConnection.readInt(data_in);
                    stargrades = NativeConnection.readShort(data_in);
                    isStarOver2 = NativeConnection.readInt(data_in) != 0;
                } catch (Exception e) {
                    // Read errors are only logged; the locals keep their defaults, so a failed
                    // read goes on with item id 0 and no stars.
                    if (ReportConfig.getReleaseMode() == 1) {
                        Log.i("PetManager", "err CheckDropItem, " + e);
                    }
                } finally {
                    if (data_in != null) {
                        try {
                            data_in.close();
                        } catch (IOException e2) {
                        }
                    }
                    if (bis_item != null) {
                        try {
                            bis_item.close();
                        } catch (IOException e3) {
                        }
                    }
                }
                // The id's sign marks a rare drop and its absolute value is the item: id -57 looks
                // up item 57 and gets the rare treatment.
                if (dropItem < 0) {
                    isNegative = 1;
                }
                // The slot is marked handled before the lookup, so the record is processed only
                // once even when no item is found.
                NativeConnection.setPetState(8, 3);
                ItemCategory item = NativeConnection.getItem(Math.abs(dropItem));
                if (item != null) {
                    String name = item.name;
                    if (isNegative != 0) {
                        // One diamond per star grade, then a star when the flag is set: grade 3
                        // with the flag gives three diamonds and one star.
                        for (int i = 0; i < stargrades; i++) {
                            name = name + "\u25c7";
                        }
                        if (isStarOver2) {
                            name = name + "\u2606";
                        }
                        RareTelopManager.getInstance().addTelop(name);
                    }
                    // Rare or not, every found item gets a chat line naming the pet and the item.
                    ChatLogView.getInstance().addMessage(11, 0, String.format(ISFramework.getString("pet_drop"), activePet.getName4(), name, Integer.valueOf(200)));
                }
            }
        }
    }

    /** Clears all pets, resets the active pet, and deletes the pet SSA files. */
    public void reset() {
        // Native pet state is reset before the Java side, then each pet is released before the
        // roster is emptied.
        NativeConnection.initializePet();
        deleteSsaFiles();
        Iterator it = this.pets.iterator();
        while (it.hasNext()) {
            Pet pet = (Pet) it.next();
            if (pet != null) {
                pet.release();
            }
        }
        this.pets.clear();
        // With no active pet, drawing and most of update's pet handling stop until a new switch
        // completes.
        this.activePet = null;
    }

    /** Deletes all pet SSA resources (pet_list.dat). */
    public void deleteSsaFiles() {
        for (String file : ssaFiles) {
            NativeUImanager.deleteSsaFile(file);
        }
    }

    /** Draws the pet list sidebar when a pet is active and no log window or script is shown. */
    public void drawIfAvailable() {
        // Also skips frames where slot 6 holds a ready return result, before update has cleared
        // the active pet.
        if (!NpcLogWindow.getInstance().isVisible() && !ScriptManager.getInstance().isRunning() && activePet != null && NativeConnection.getPetState(6) != 2) {
            drawPetList();
        }
    }

    /**
     * Hands the active pet to the draw queue when deferred rendering is on, otherwise
     * calls checkFullness on it (skipped while a log window or script is active).
     */
    public void attackAction() {
        if (!NpcLogWindow.getInstance().isVisible() && !ScriptManager.getInstance().isRunning()) {
            if (activePet != null) {
                // With deferred rendering on, the pet goes to the draw queue and checkFullness is
                // not called here.
                if (GameConfig.deferRender == 1) {
                    DrawQueue.getInstance().draw(activePet);
                } else {
                    activePet.checkFullness();
                }
            }
        }
    }

    /**
     * Loads all pet UI resources:
     * - SSA file and bitmap parts for pet_list.dat.
     * - 5 gauge part rects from frame 1.
     * - Parses bin/petSkillDB.bin from the zip archive via PetSkillDb.
     */
    public void loadResources() {
        for (String file : ssaFiles) {
            // Each SSA file is loaded at scale 2.0 from the report directory with the parts file,
            // then gets the icon bitmap added.
            NativeUImanager.loadSsaFileB(ReportConfig.reportDir, file, partFiles[0], 2.0f);
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, file, partFiles[1]);
        }
        NativeUImanager.gotoFrame("/ui/pet_list.dat", 1);
        // Part rectangles are read on frame 1, where the active-pet row lives; the view is left on
        // frame 0 afterwards.
        this.strPosition = NativeUImanager.getPartsPosition("/ui/pet_list.dat", "pm1_str");
        for (int i = 0; i < 5; i++) {
            // Parts are named gauge_str0 to gauge_str4 and fill barRects rows 0 to 4.
            this.barRects[i] = NativeUImanager.getPartsPosition("/ui/pet_list.dat", "gauge_str" + i);
        }
        NativeUImanager.gotoFrame("/ui/pet_list.dat", 0);
        this.attackResult = null;
        this.skillResult = null;
        this.statChanges.clear();
        this.heals.clear();
        // The roster is emptied here and refilled only when slot 0 reports the native pet table in
        // update.
        this.pets.clear();
        this.petData = null;
        this.petData = new PetTable();
        // Zeroes every slot timer so no stale timeout fires after a reload.
        for (int i2 = 0; i2 < this.timers.length; i2++) {
            this.timers[i2] = 0.0d;
        }
        this.skillDb.reset();
        byte[] data = NativeUnzip.getZipedFile("bin.zip", "bin/petSkillDB.bin");
        // A failed skill database parse is sent to the crash reporter and loading goes on with the
        // database just reset.
        try {
            skillDb.load(data);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "petSkillDB");
        }
    }

    /** Reloads the stats of every pet. */
    public void onBattleEnd() {
        // Each pet reloads its stats; pets must be non-null here, unlike in reset.
        Iterator it = this.pets.iterator();
        while (it.hasNext()) {
            ((Pet) it.next()).loadStats();
        }
    }

    /**
     * Main per-frame update (skipped while a log window or script is active):
     * - Checks idle timer of a living active pet; calls recallPet if it exceeds the threshold.
     * - Loads pet list when state == 2.
     * - Handles pet switch timeout/success (changes activePet, copies gauges).
     * - Handles pet instruction (action mode) sending and feedback.
     * - Updates pet fullness; returns early when the active pet is dismissed.
     * - Processes combat results: attack damage/miss, damage taken, heal effects, level-up stats.
     * - Applies stat changes, steps all pets and the HP/SP gauges.
     */
    public void update() {
        // The whole frame's pet processing is skipped while a log window or script is up, so slot
        // timers and the idle counter pause too.
        if (!NpcLogWindow.getInstance().isVisible() && !ScriptManager.getInstance().isRunning()) {
            Pet pet;

            // Only a living summoned pet counts idle time; 300000 is in the units of
            // getFrameDelta.
            if (activePet != null && !activePet.isDeadFlag()) {
                idleTimer += FrameTimer.getFrameDelta();
                if (idleTimer > 300000) { // Idle threshold before the pet goes home
                    idleTimer = 0.0d;
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("pet_go_home"), activePet.getName4()));
                    // force = true lets the idle recall go through even during a chain.
                    recallPet(true);
                }
            }

            // Slot 0 ready: a Pet is built per table entry and appended; the roster is not cleared
            // here, loadResources and reset do that.
            if (NativeConnection.getPetState(0) == 2) {
                this.petData = NativeConnection.getPetTable();
                NativeConnection.setPetState(0, 3);
                Iterator it = this.petData.entries.iterator();
                while (it.hasNext()) {
                    Pet petActor = new Pet((PetTable.PetEntry) it.next());
                    this.pets.add(petActor);
                }
            }
            // Slot 1 tracks a pet switch: 1 means waiting for the answer, 2 means the native side
            // chose the pet.
            switch (NativeConnection.getPetState(1)) {
                case 1:
                    // Times out after 10000 units of waiting, with a chat notice, and frees the
                    // slot for a new request.
                    this.timers[1] = this.timers[1] + ((double) FrameTimer.getFrameDelta());
                    if (this.timers[1] > 10000.0d) { // Timeout for pet switch
                        this.timers[1] = 0.0d;
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
                        NativeConnection.setPetState(1, 0);
                        break;
                    }
                    break;
                case 2:
                    this.timers[1] = 0.0d;
                    int accompanyPet = NativeConnection.getAccompanyPet();
                    // The old pet's getTargetId is carried over to the new pet's cooldown timer;
                    // -1 when no pet was out.
                    int cooltime = this.activePet != null ? this.activePet.getTargetId() : -1;
                    Pet newPet = findPetById(accompanyPet);
                    // A switch to an id not in the roster leaves no pet active.
                    this.activePet = newPet;
                    if (newPet != null) {
                        this.activePet.reset();
                        // setCurrent snaps both gauges so the bars do not animate from the
                        // previous pet's values.
                        gauges[0].setCurrent(this.activePet.getHpValue());
                        gauges[1].setCurrent(this.activePet.getSpValue());
                        this.activePet.setCooldownTimer(cooltime);
                        NativeUImanager.gotoFrame("/ui/pet_list.dat", 1);
                    }
                    // Back to 0 so switchTo and summonPet can send again.
                    NativeConnection.setPetState(1, 0);
                    break;
            }
            int petState = NativeConnection.getPetState(4);
            if (this.pendingInstruct != null) {
                // The pending instruction is sent only while it differs from the committed bounds
                // and slot 4 is idle; menu 36 blocks the send.
                if (this.petData.bounds != null && this.petData.bounds.differsFrom(this.pendingInstruct) && petState == 0 && MainMenu.getCurrentMenu() != 36) {
                    NativeConnection.updatePetInstruct(this.pendingInstruct.minA, this.pendingInstruct.minB, this.pendingInstruct.minC, this.pendingInstruct.minD);
                }
                // Slot 4 at 1 means the instruction is in flight and times out after 10000; at 2
                // the native side confirmed and the staged bounds become the committed ones.
                if (petState != 1) {
                    if (petState == 2) {
                        this.timers[4] = 0.0d;
                        // The pet's behaviour mode changes only when the action field actually
                        // changed.
                        if (this.petData.bounds != null && this.petData.bounds.minA != this.pendingInstruct.minA && (pet = this.activePet) != null) {
                            pet.setBehaviorMode(this.pendingInstruct.minA);
                        }
                        this.petData.bounds = this.pendingInstruct;
                        this.pendingInstruct = null;
                        NativeConnection.setPetState(4, 0);
                    }
                } else {
                    this.timers[4] = this.timers[4] + ((double) FrameTimer.getFrameDelta());
                    if (this.timers[4] > 10000.0d) {
                        this.timers[4] = 0.0d;
                        this.pendingInstruct = null;
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
                        NativeConnection.setPetState(4, 0);
                    }
                }
            }
            // Slot 6 follows the recall request sent by recallPet.
            if (this.activePet != null) {
                int petState_ = NativeConnection.getPetState(6);
                if (petState_ != 1) {
                    if (petState_ == 2) {
                        this.timers[6] = 0.0d;
                        // A confirmed return with fullness 0 dismisses the pet and ends the frame
                        // early, so stat changes, stopBehavior and tick wait until the next frame.
                        if (this.activePet.getFullness() == 0) {
                            this.activePet = null;
                            NativeConnection.setPetState(6, 0);
                            return;
                        }
                        // A confirmed return with fullness left only decays fullness.
                        this.activePet.decayFullness();
                    }
                } else {
                    this.timers[6] = this.timers[6] + ((double) FrameTimer.getFrameDelta());
                    if (this.timers[6] > 10000.0d) {
                        this.timers[6] = 0.0d;
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
                        NativeConnection.setPetState(6, 0);
                    }
                }
                int attackState = NativeConnection.getPetState(2);
                switch (attackState) {
                    case 0:
                        // Slot 2 keeps its own timeout count in timers[2], apart from the slot 6
                        // timeout.
                        this.timers[2] = 0.0d;
                        break;
                    default:
                        // Any nonzero state, including 2 this frame, adds to the timeout; past
                        // 10000 the slot is forced back to 0.
                        this.timers[2] = this.timers[2] + ((double) FrameTimer.getFrameDelta());
                        if (this.timers[2] > 10000.0d) {
                            NativeConnection.setPetState(2, 0);
                            this.timers[2] = 0.0d;
                            break;
                        }
                        break;
                }
                if (attackState == 2) {
                    // Marked 3 once read, so the same result is not shown twice.
                    this.attackResult = NativeConnection.getPetAttackResult();
                    NativeConnection.setPetState(2, 3);
                    if (this.attackResult != null) {
                        // For attack results attackValue holds the target mob's id; effects and
                        // text are shown only if that mob is cached and attacking.
                        BattleCharacter mobSkillManager = MobCache.getInstance().getMobById(this.attackResult.attackValue);
                        if (!(mobSkillManager == null || !mobSkillManager.isAttacking() || this.attackResult == null)) {
                            // Bit 1 of flags sets paused; this method never clears it, and while
                            // it holds the effect comes from character stats entry 7501 instead of
                            // petEffectId.
                            if (this.attackResult.isHit().booleanValue()) {
                                this.activePet.setPaused(true);
                            }
                            if (this.activePet.getPaused()) {
                                CharacterStats stat = NativeConnection.getCharacterStats(7501);
                                if (stat != null) {
                                    EffectManager.getInstance().addLayeredEffect(stat.getRange(), 2, 2, this.activePet.getPosition(), mobSkillManager.getGraphics(), this.effectDelay);
                                    SePlayer.getInstance().playItem(stat, this.effectDuration);
                                }
                            } else {
                                EffectManager.getInstance().addLayeredEffect(this.petEffectId, 2, 2, this.activePet.getPosition(), mobSkillManager.getGraphics(), this.effectDelay);
                                SePlayer.getInstance().enqueue(this.normalEffectId, this.effectDuration);
                            }
                            // The chat line appears only with bit 4 set; bit 2 picks the critical
                            // wording. Flags 6 give the critical message, flags 5 the normal one,
                            // flags 1 none.
                            if (this.attackResult.isEvaded().booleanValue()) {
                                if (!this.attackResult.isCritical().booleanValue()) {
                                    ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("pet_attack_damage"), this.activePet.getName4(), mobSkillManager.getName(), Integer.valueOf(this.attackResult.damage)));
                                } else {
                                    ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("pet_attack_crytical_damage"), this.activePet.getName4(), mobSkillManager.getName(), Integer.valueOf(this.attackResult.damage)));
                                }
                            }
                            // Zero damage shows a MISS label; any other amount plays the hit sound
                            // and shows the number over the mob.
                            if (this.attackResult.damage == 0) {
                                DamageTextManager.addStaticText(mobSkillManager.getGraphics(), -1, "MISS", (byte) 1);
                            } else {
                                SePlayer.getInstance().enqueue(this.critEffectId, this.effectDelay);
                                DamageTextManager.addText(mobSkillManager.getGraphics(), -1, this.attackResult.damage, (byte) 1);
                            }
                        }
                    }
                    this.attackResult = null;
                }
                if (NativeConnection.getPetState(3) == 2) {
                    // Damage taken by a pet, shown only when attackValue equals the active pet's
                    // map id.
                    this.skillResult = NativeConnection.getPetDamageResult();
                    NativeConnection.setPetState(3, 0);
                    if (this.skillResult != null && this.skillResult.attackValue == this.activePet.getMapId()) {
                        // Here flags is a kind, not a bit set: 0 normal damage, 1 critical, 2 the
                        // devotion message and effect; other values get no chat line.
                        switch (this.skillResult.flags) {
                            case 0:
                                ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("pet_attack_get_damage"), this.activePet.getName4(), Integer.valueOf(this.skillResult.damage)));
                                break;
                            case 1:
                                ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("pet_attack_get_crytical_damage"), this.activePet.getName4(), Integer.valueOf(this.skillResult.damage)));
                                break;
                            case 2:
                                CharacterStats effet = NativeConnection.getCharacterStats(9003);
                                ChatLogView.getInstance().addMessage(10, 0, NativeConnection.getCharacterStats(7041).getName() + ISFramework.getString("skill_bikkuri"));
                                ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("pet_devotion"), this.activePet.getName4()));
                                if (effet != null) {
                                    EffectManager.getInstance().addEffectFromDataAtLevel(effet, this.activePet.getPosition(), this.activePet.getPosition(), PlayerActor.getInstance2().getJobId(), 0.0f);
                                    SePlayer.getInstance().playItem(effet, 0);
                                }
                                break;
                        }
                        // The number is shown for every kind; -65536 is 0xFFFF0000.
                        DamageTextManager.addText(this.activePet.getPosition(), -65536, this.skillResult.damage, (byte) 1);
                    }
                    this.skillResult = null;
                }
                if (NativeConnection.getPetState(5) == 2) {
                    // Slot 5 delivers one heal per ready signal; the vector is emptied after
                    // showing it.
                    this.heals.add(NativeConnection.getPetHeal());
                    NativeConnection.setPetState(5, 0);
                    Iterator it2 = this.heals.iterator();
                    while (it2.hasNext()) {
                        PetHealEntry entry = (PetHealEntry) it2.next();
                        // Kind 1 heals the pet itself; kind 2 heals the player and also shows the
                        // amount over the player, -16711936 being 0xFF00FF00. Other kinds are
                        // ignored.
                        switch (entry.kind) {
                            case 1:
                                ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("pet_heal"), this.activePet.getName4(), this.activePet.getName4(), Integer.valueOf(entry.amount)));
                                CharacterStats effect = NativeConnection.getCharacterStats(5002);
                                if (effect != null) {
                                    EffectManager.getInstance().addLayeredEffect(effect.getRange(), 2, 2, this.activePet.getPosition(), this.activePet.getPosition(), this.effectDelay);
                                    SePlayer.getInstance().enqueue(42, this.effectDuration);
                                    break;
                                } else {
                                    break;
                                }
                            case 2:
                                ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("pet_heal"), this.activePet.getName4(), PlayerActor.getInstance2().getName(), Integer.valueOf(entry.amount)));
                                CharacterStats effect2 = NativeConnection.getCharacterStats(5002);
                                if (effect2 != null) {
                                    EffectManager.getInstance().addLayeredEffect(effect2.getRange(), 2, 2, PlayerActor.getInstance2().getGraphics(), PlayerActor.getInstance2().getGraphics(), this.effectDelay);
                                    SePlayer.getInstance().enqueue(42, this.effectDuration);
                                }
                                DamageTextManager.addText(PlayerActor.getInstance2().getGraphics(), -16711936, entry.amount, (byte) 1);
                                break;
                        }
                    }
                    this.heals.clear();
                }
                if (NativeConnection.getPetState(9) == 2) {
                    // The level-up record is wrapped in a temporary Pet so its six stats can be
                    // compared with the active pet's.
                    Pet petMem = new Pet(NativeConnection.getPetLevelUpData());
                    NativeConnection.setPetState(9, 0);
                    int level = 0;
                    // Each raised stat gets its own chat line: STR 10 to 11 and DEX 8 to 9 give
                    // two messages.
                    for (int i = 0; i < 6; i++) {
                        if (petMem.getStat(i) > this.activePet.getStat(i)) {
                            String message = getInstructName(i);
                            ChatLogView.getInstance().addMessage(7, 0, message);
                            level = 1;
                        }
                    }
                    if (level != 0) {
                        // Stats are copied only if something rose, onto the roster entry whose map
                        // id matches the record.
                        findPetById(petMem.getMapId()).copyStatsFrom(petMem);
                    }
                }
            }
            // Stat changes apply to any pet in the roster, even with no pet summoned; value sets
            // HP and flag sets SP.
            if (NativeConnection.getPetState(7) == 2) {
                this.statChanges = NativeConnection.getPetStatChanges();
                NativeConnection.setPetState(7, 0);
                Iterator it3 = this.statChanges.iterator();
                while (true) {
                    if (!it3.hasNext()) {
                        break;
                    }
                    PetStatEntry stat2 = (PetStatEntry) it3.next();
                    Pet pet2 = findPetById(stat2.petId);
                    // Ids not found in the roster are skipped.
                    if (pet2 != null) {
                        pet2.setHp(stat2.value);
                        pet2.setSp(stat2.flag);
                    }
                }
                this.statChanges.clear();
            }
            // Every pet stops its behaviour each frame before only the active pet ticks.
            for (int i2 = 0; i2 < this.pets.size(); i2++) {
                ((Pet) this.pets.get(i2)).stopBehavior();
            }
            Pet pet3 = this.activePet;
            if (pet3 != null) {
                pet3.tick();
                // Gauge speed scales with the maximum, so HP and SP bars both take about a second
                // to cross their full range.
                this.gauges[0].stepToward(this.activePet.getMaxHpValue());
                this.gauges[1].stepToward(this.activePet.getMaxSpValue());
            }
        }
    }

    /** Returns the list index of the active pet, or -1 if none is active or not found. */
    public int indexOfActive() {
        if (this.activePet == null) {
            return -1;
        }
        // No sort happens here, so the index is in the roster's current order.
        for (int i = 0; i < this.pets.size(); i++) {
            if (this.activePet.getMapId() == ((Pet) this.pets.get(i)).getMapId()) {
                return i;
            }
        }
        return -1;
    }

    /** Returns the map ID of the active pet, or -1 if no pet is active. */
    public int activePetId() {
        if (this.activePet == null) {
            return -1;
        }
        return this.activePet.getMapId();
    }

    /**
     * Returns the pending (staged) instruction bounds. Lazily initializes it as a
     * copy of the current committed bounds; returns null when there are none.
     */
    public PetTable.PetBounds getPendingInstruct() {
        if (pendingInstruct == null) {
            // petData must already exist, which loadResources or the slot 0 handler in update
            // ensures.
            if (this.petData.bounds == null) {
                return null;
            }
            // A throwaway PetTable serves as the outer instance for the inner PetBounds; the four
            // fields are copied so edits to the staged copy leave the committed bounds alone until
            // update commits them.
            PetTable table = new PetTable();
            PetTable.PetBounds bounds = this.petData.bounds;
            PetTable petTable = table;
            PetTable.PetBounds bounds2 = petTable.new PetBounds(bounds.minA, bounds.minB, bounds.minC, bounds.minD);
            pendingInstruct = bounds2;
        }
        return pendingInstruct;
    }

    /** Returns the pet at the given index in the pets list. */
    public Pet getPet(int i) {
        // The index follows the current roster order, which findPetById, switchTo and switchNext
        // may reorder.
        return (Pet) pets.get(i);
    }

    /** Returns a score for the pet at the given index from the player's power and the pet's getX value. */
    public int getPetPower(int index) {
        Pet pet = (Pet) pets.get(index);
        // Example: power 12 and getBaseHp 30 give 12*10 + 30/2 = 135.
        return ((PlayerActor.getInstance2().getPower() * 10) + (pet.getBaseHp() / 2));
    }

    /**
     * Reorders the roster when sorting is enabled, then searches linearly by map id; null when no
     * pet has that id. Callers holding indexes should re-read them after this call.
     */
    public Pet findPetById(int petId) {
        if (GameConfig.petSortEnabled == 1) {
            if (GameConfig.partyMode == 1) {
                PartyStore.getInstance().sortEntries(pets);
            } else {
                PetSortManager.getInstance().sortPets(pets);
            }
        }
        for (int i = 0; i < pets.size(); i++) {
            if (((Pet) pets.get(i)).getMapId() == petId) {
                return (Pet) this.pets.get(i);
            }
        }
        return null;
    }

    /**
     * The committed instruction; null until the native table supplies it.
     */
    public PetTable.PetBounds getInstruct() {
        return petData.bounds;
    }

    public int getPetSpeed(int index) {
        Pet pet = (Pet) pets.get(index);
        // Stat index 2 is VIT; e.g. VIT 20, getBaseRank 7 and bonus 4 give 300 + 17 + 4 = 321, as 35/2
        // rounds down.
        int vit = pet.getStat(2);
        int petX = pet.getBaseRank();
        // The cast to short keeps the low 16 bits: 70000 becomes 4464.
        int passiveBonus = (short) ScriptManager.getInstance().getStatValue(116);
        return (((vit * 15) + ((petX * 5) / 2)) + passiveBonus);
    }

    public PetTable getPetData() {
        return petData;
    }

    /**
     * Called to restart the countdown that update uses for the idle recall.
     */
    public void resetIdleTimer() {
        idleTimer = 0.0d;
    }

    /**
     * Sorts the pet list then sends a pet swap to the native layer
     * (only when the index differs from the active pet and no swap is pending).
     */
    public void switchTo(int index) {
        // Slot 1 must be idle, so only one switch is in flight; the answer comes back through slot
        // 1 in update.
        if (indexOfActive() != index && NativeConnection.getPetState(1) == 0) {
            if (GameConfig.petSortEnabled == 1) {
                if (GameConfig.partyMode == 1) {
                    PartyStore.getInstance().sortEntries(pets);
                } else {
                    PetSortManager.getInstance().sortPets(pets);
                }
            }
            NativeConnection.PetAccompany(((Pet) pets.get(index)).getMapId());
        }
    }

    /**
     * Cycles the pending instruction mode (0 -> 1 -> 2 -> wrap to 0) and
     * displays a chat message describing the selected action mode.
     */
    public void cycleInstruct() {
        // Only the staged copy changes here; update sends it and commits it once slot 4 confirms.
        PetTable.PetBounds bounds = PetManager.getInstance().getPendingInstruct();
        if (bounds != null) {
            // The action field cycles 0, 1, 2: from 2 it goes to 3 and wraps to 0, giving the
            // attack message.
            bounds.minA++;
            if (bounds.minA > 2) {
                bounds.minA = 0;
            }
            switch (bounds.minA) {
                case 0:
                    ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("shortcut_pet_instruct_info"), ISFramework.getString("pet_action_attack")));
                    return;
                case 1:
                    ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("shortcut_pet_instruct_info"), ISFramework.getString("pet_action_cover")));
                    return;
                case 2:
                    ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("shortcut_pet_instruct_info"), ISFramework.getString("pet_action_heal")));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Switches to the next alive pet in the sorted list, wrapping around.
     * Blocked during chains. Shows an error if no pet is currently summoned.
     */
    public void switchNext() {
        if (activePet == null) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("shortcut_pet_dont_summon"));
        } else if (!BattleState.getInstance().hasChainUnit()) {
            int activeIndex = indexOfActive();
            if (GameConfig.petSortEnabled == 1) {
                if (GameConfig.partyMode == 1) {
                    PartyStore.getInstance().sortEntries(pets);
                } else {
                    PetSortManager.getInstance().sortPets(pets);
                }
            }
            int petCount = pets.size();
            // Tries every other slot once, wrapping past the end: with 4 pets and the active one
            // at 2 it checks 3, 0, then 1.
            for (int i = 1; i < petCount; i++) {
                int index = activeIndex + i;
                if (index >= petCount) {
                    index -= petCount;
                }
                if (activeIndex == index) {
                    return;
                }
                // Dead pets are skipped; if every other pet is dead nothing is sent.
                if (!((Pet) pets.get(index)).isDeadFlag()) {
                    switchTo(index);
                    return;
                }
            }
        }
    }

    /** Recalls the active pet home (safe mode: blocked during chains). */
    public void returnPet() {
        // Uses the chain guard, unlike the idle recall in update.
        recallPet(false);
    }

    /**
     * Sends a pet return signal to the native layer.
     * @param force if true, skips the chain-unit guard (used for idle timeout recall).
     */
    public void recallPet(boolean force) {
        // Slot 6 must be idle, so only one return request is in flight; update handles the answer.
        if (activePet != null && NativeConnection.getPetState(6) == 0 && (force || !BattleState.getInstance().hasChainUnit())) {
            NativeConnection.PetReturn();
        }
    }

    /**
     * Filled by the native layer. flags is a bit set for attacks (1 hit, 2 critical, 4 evaded) but
     * a 0, 1 or 2 kind for damage taken; attackValue is a mob id for attacks and a pet map id for
     * damage taken.
     */
    public class PetBattleResult {
        public int attackValue = 0;
        public int damage = 0;
        public int elementType = 0;
        public short flags = 0;

        public Boolean isCritical() {
            if ((this.flags & 2) != 0) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }

        public Boolean isEvaded() {
            if ((this.flags & 4) != 0) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }

        public Boolean isHit() {
            if ((this.flags & 1) != 0) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
    }

    /**
     * kind 1 is a heal on the pet itself and kind 2 a heal on the player; amount is the healed
     * value shown in chat.
     */
    public class PetHealEntry {
        public int amount = 0;
        public int kind = 0;
    }

    /**
     * petId is matched against map ids; value is applied as HP and flag as SP.
     */
    public class PetStatEntry {
        public int petId = 0;
        public int value = 0;
        public int flag = 0;
    }
}
