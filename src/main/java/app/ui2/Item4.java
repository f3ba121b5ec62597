/*
 * Shows a scrollable skill list of up to nine rows and a detail panel for the selected skill, laid
 * out by the "/ui/job.dat" layout whose part positions are read once in load.
 * GameConfig.passiveListMode picks the list source: merged effects when it is 1, otherwise
 * getEffects2. draw, update and handleInput each re-read that source on every call. handleInput
 * records the selection, the level and the drag scroll; update applies the scroll to the bar,
 * switches layout frames and polls a pending passive suspend request; draw renders text at the
 * stored positions. load must run before the others.
 */
package app.ui2;

import app.config.Application;
import app.config.GameConfig;
import app.config.SwingUtility;
import app.island2.IslandMainScreen;
import app.player.PlayerActor;
import app.skill.BattleState;
import app.skill.CharacterStats;
import app.skill.SkillManager;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.Vector;

public class Item4 extends Screen {
    private static final String[] PARTS_FILES = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    private static final String[] LABELS = new String[]{ISFramework.getString("back"), ISFramework.getString("job"), ISFramework.getString("passive")};
    /**
     * Set only by load when passiveListMode is 1, and read by draw only in that mode.
     */
    private int[] toggleLabelPos;
    private int fontSize;
    /**
     * Index into the whole skill list, not into the nine visible rows.
     */
    private int selectedIndex;
    /**
     * Index of the list entry shown in the first visible row.
     */
    private int scrollPos;
    /**
     * Written by drag handling; update copies it into scrollPos and moves the scroll bar to match.
     */
    private int scrollTarget;
    /**
     * Level shown in the detail panel; the minus and plus buttons keep it between 1 and the
     * selected skill's rarity.
     */
    private int selectedLevel;
    /**
     * Pixels the scroll bar moves per row of scrolling, computed in load from the list size.
     */
    private int scrollStep;
    /**
     * Vertical distance between the first and second rows, used as the drag distance for one row
     * of scrolling.
     */
    private int rowHeight;
    /**
     * Touch Y that drag distances are measured from; it advances by whole rows as scrolling is
     * consumed.
     */
    private int dragY;
    /**
     * Native flag for the selected first-group skill; it chooses the off or on label.
     */
    private boolean passiveInvalid;
    private final int commTimeout = 10000;
    // time spent waiting for the server's answer to a suspend request
    private int commElapsed = 0;
    // skill id of the pending suspend request, 0 when none is pending
    private int pendingSkillId = 0;
    /**
     * Nine x,y pairs for the detail panel parts, in the order of the part names read in load;
     * entry 0 holds a centre x instead of a left x.
     */
    private int[][] detailPos = new int[9][2];
    /**
     * Five parts per row for nine rows: row r, part p is at r*5+p, holding name, SLv label, level,
     * MP label and MP value.
     */
    private int[][] rowPos = new int[45][2];

    public Item4() {
    }

    /**
     * Always reads the merged list, whatever the mode, and updates the flag only for first-group
     * skills; for other skills it keeps its previous value.
     */
    private void refreshPassiveState() {
        Vector skills = BattleState.getInstance().getMergedEffects();
        if (skills.size() > this.selectedIndex) {
            CharacterStats skill = this.getSkill(skills, this.selectedIndex);
            if (skill.isFirstGroup()) {
                this.passiveInvalid = NativeConnection.isInvalidPassiveSkill(skill.getLimit());
            }
        }

    }

    private CharacterStats getSkill(Vector skills, int index) {
        // Returns null when the index is out of range, for example index 9 on a nine-entry list.
        return index < 0 || skills.size() <= index ? null : (CharacterStats)skills.get(index);
    }

    @Override
    public void onStop() {
        this.unload();
    }

    /**
     * Releases the layout that load opened; onStop calls it.
     */
    public void unload() {
        NativeUImanager.deleteSsaFile("/ui/job.dat");
    }

    public void draw() {
        GlTextRenderer.setupOrtho2D();
        GlTextRenderer.setFontSize(this.fontSize);
        Vector skills = null;
        if (GameConfig.passiveListMode == 1) {
            skills = BattleState.getInstance().getMergedEffects();
        } else {
            skills = BattleState.getInstance().getEffects2();
        }

        GlTextRenderer.setTextColor(-1);
        String actionName = PlayerActor.getInstance2().getActionName();
        String text = LABELS[1];
        GlTextRenderer.drawText(text, this.detailPos[7][0], this.detailPos[7][1]);
        String backLabel = LABELS[0];
        GlTextRenderer.drawText(backLabel, this.detailPos[8][0], this.detailPos[8][1]);
        // Centres the action name by shifting it left by half its character count times the font
        // size. For example, 6 characters at size 20 shift it 60 pixels left of the centre x set
        // in load.
        GlTextRenderer.drawText(PlayerActor.getInstance2().getActionName(), this.detailPos[0][0] - actionName.length() * this.fontSize / 2, this.detailPos[0][1]);
        if (skills.size() > 0) {
            if (this.selectedIndex >= 0 && this.selectedIndex < skills.size()) {
                CharacterStats selected = this.getSkill(skills, this.selectedIndex);
                // The bonus is added both to the shown level and to the level used for the MP
                // amount.
                int bonus = PlayerActor.getInstance2().getSkillDelay(selected.getLimit());
                GlTextRenderer.drawText(selected.getName(), this.detailPos[1][0], this.detailPos[1][1]);
                if (selected.isOtherGroup()) {
                    GlTextRenderer.drawText("MP", this.detailPos[4][0], this.detailPos[4][1]);
                    // MP amount for the level chosen with the buttons, plus the bonus, clamped by
                    // clampToMax.
                    text = Integer.toString(BattleState.getInstance().calcEffectAmount(selected.getLimit(), CharacterStats.clampToMax(this.selectedLevel + bonus), true));
                    GlTextRenderer.drawText(text, this.detailPos[5][0], this.detailPos[5][1]);
                } else {
                    text = LABELS[2];
                    GlTextRenderer.drawText(text, this.detailPos[4][0], this.detailPos[4][1]);
                }

                // The description uses '@' as a line break; each piece is drawn one font height
                // below the previous one.
                String[] lines = selected.getLabel().split("@");

                for(int line = 0; line < lines.length; ++line) {
                    GlTextRenderer.drawText(lines[line], this.detailPos[6][0], this.detailPos[6][1] + this.fontSize * line);
                }

                // The on/off toggle label appears only for first-group skills in merged mode,
                // drawn grey when the skill is not learned.
                if (selected.isFirstGroup() && GameConfig.passiveListMode == 1) {
                    if (SkillManager.getInstance().isLearned(selected.getLimit())) {
                        GlTextRenderer.setTextColor(-1);
                    } else {
                        GlTextRenderer.setTextColor(-7829368);
                    }

                    if (this.passiveInvalid) {
                        text = ISFramework.getString("log_off");
                    } else {
                        text = ISFramework.getString("log_on");
                    }

                    GlTextRenderer.drawTextCentered(text, this.toggleLabelPos[0], this.toggleLabelPos[1]);
                }

                // This colour applies only to the SLv label and value drawn after it.
                if (bonus > 0) {
                    GlTextRenderer.setTextColor(-3966);
                }

                GlTextRenderer.drawText("SLv", this.detailPos[2][0], this.detailPos[2][1]);
                text = CharacterStats.toClampedString(this.selectedLevel + bonus);
                GlTextRenderer.drawText(text, this.detailPos[3][0], this.detailPos[3][1]);
            }

            // Draws at most nine rows starting at scrollPos; rows use each skill's own rarity
            // rather than selectedLevel.
            for(int row = 0; row < this.detailPos.length && row < skills.size(); ++row) {
                CharacterStats skill = this.getSkill(skills, this.scrollPos + row);
                int bonus = PlayerActor.getInstance2().getSkillDelay(skill.getLimit());
                // Colours come from the skill weight, with a separate variant for the selected
                // row.
                if (this.scrollPos + row == this.selectedIndex) {
                    GlTextRenderer.setTextColor(BattleState.getInstance().getColorFor(skill.getWeight(), true));
                } else {
                    GlTextRenderer.setTextColor(BattleState.getInstance().getColorFor(skill.getWeight(), false));
                }

                GlTextRenderer.drawText(skill.getName(), this.rowPos[row * 5][0], this.rowPos[row * 5][1]);
                if (skill.isOtherGroup()) {
                    GlTextRenderer.drawText("MP", this.rowPos[row * 5 + 3][0], this.rowPos[row * 5 + 3][1]);
                    text = Integer.toString(BattleState.getInstance().calcEffectAmount(skill.getLimit(), CharacterStats.clampToMax(skill.getRarity() + bonus), true));
                    GlTextRenderer.drawText(text, this.rowPos[row * 5 + 4][0], this.rowPos[row * 5 + 4][1]);
                } else {
                    text = LABELS[2];
                    GlTextRenderer.drawText(text, this.rowPos[row * 5 + 3][0], this.rowPos[row * 5 + 3][1]);
                }

                // A bonus recolours the level text, using a brighter colour on the selected row.
                if (bonus > 0) {
                    if (this.scrollPos + row == this.selectedIndex) {
                        GlTextRenderer.setTextColor(-3966);
                    } else {
                        GlTextRenderer.setTextColor(-5592576);
                    }
                }

                GlTextRenderer.drawText("SLv", this.rowPos[row * 5 + 1][0], this.rowPos[row * 5 + 1][1]);
                text = CharacterStats.toClampedString(skill.getRarity() + bonus);
                GlTextRenderer.drawText(text, this.rowPos[row * 5 + 2][0], this.rowPos[row * 5 + 2][1]);
            }
        } else if (GameConfig.noSkillNotice == 1) {
            GlTextRenderer.setTextColor(-7829368);
            String notice = ISFramework.getString("do_not_remember_the_skills");
            GlTextRenderer.drawText(notice, this.rowPos[0][0], this.rowPos[0][1]);
            notice = ISFramework.getString("do_not_remember_the_skills");
            GlTextRenderer.drawText(notice, this.detailPos[1][0], this.detailPos[1][1]);
            notice = ISFramework.getString("empty");
            GlTextRenderer.drawText(notice, this.detailPos[2][0], this.detailPos[2][1]);
            notice = ISFramework.getString("empty");
            GlTextRenderer.drawText(notice, this.detailPos[4][0], this.detailPos[4][1]);
            notice = ISFramework.getString("empty");
            GlTextRenderer.drawText(notice, this.detailPos[6][0], this.detailPos[6][1]);
        }

    }

    public void load() {
        String path = "/ui/job.dat";
        NativeUImanager.loadSsaFile(SwingUtility.MIDGET_GAME_CODE, path, PARTS_FILES[0], 2.0F);
        NativeUImanager.AddBmpFile(SwingUtility.MIDGET_GAME_CODE, path, PARTS_FILES[1]);
        NativeUImanager.AddBmpFile(SwingUtility.MIDGET_GAME_CODE, path, PARTS_FILES[2]);
        // Each part position is four ints; only the first two are kept as the drawing x,y.
        int[][] parts = new int[9][4];
        parts[0] = NativeUImanager.getPartsPosition(path, "job_str");
        parts[1] = NativeUImanager.getPartsPosition(path, "sdw_skill_str");
        parts[2] = NativeUImanager.getPartsPosition(path, "sdw_slv_str");
        parts[3] = NativeUImanager.getPartsPosition(path, "sdw_lv_str");
        parts[4] = NativeUImanager.getPartsPosition(path, "sdw_smp_str");
        parts[5] = NativeUImanager.getPartsPosition(path, "sdw_mp_str");
        parts[6] = NativeUImanager.getPartsPosition(path, "sdw_desc_str");
        parts[7] = NativeUImanager.getPartsPosition(path, "job_name_str");
        parts[8] = NativeUImanager.getPartsPosition(path, "left_str");

        int index;
        int[] target;
        int[] source;
        for(index = 0; index < 9; ++index) {
            target = this.detailPos[index];
            source = parts[index];
            target[0] = source[0];
            target[1] = source[1];
        }

        // Font size is the fourth value minus the second value of the job_str part.
        this.fontSize = parts[0][3] - parts[0][1];
        // Overwrites the stored x with the midpoint of the first and third values, so draw can
        // centre the action name.
        this.detailPos[0][0] = (parts[0][0] + parts[0][2]) / 2;
        parts = new int[45][4];

        // Part names run sw1 to sw9, and each row's five parts land at index*5 in the order rowPos
        // expects.
        for(index = 0; index < 9; ++index) {
            parts[index * 5] = NativeUImanager.getPartsPosition(path, "sw" + (index + 1) + "_name_str");
            parts[index * 5 + 1] = NativeUImanager.getPartsPosition(path, "sw" + (index + 1) + "_slv_str");
            parts[index * 5 + 2] = NativeUImanager.getPartsPosition(path, "sw" + (index + 1) + "_lv_str");
            parts[index * 5 + 3] = NativeUImanager.getPartsPosition(path, "sw" + (index + 1) + "_smp_str");
            parts[index * 5 + 4] = NativeUImanager.getPartsPosition(path, "sw" + (index + 1) + "_mp_str");
        }

        // Distance between the name parts of row 1 and row 2, so one row of drag equals one list
        // row.
        this.rowHeight = Math.abs(parts[5][1] - parts[0][1]);

        for(index = 0; index < 45; ++index) {
            target = this.rowPos[index];
            source = parts[index];
            target[0] = source[0];
            target[1] = source[1];
        }

        // Each load restarts at the top of the list with the first skill selected.
        this.scrollTarget = 0;
        this.scrollPos = 0;
        this.selectedIndex = 0;
        Vector skills = null;
        if (GameConfig.passiveListMode == 1) {
            skills = BattleState.getInstance().getMergedEffects();
        } else {
            skills = BattleState.getInstance().getEffects2();
        }

        // The starting level is the first skill's rarity; with an empty list selectedLevel keeps
        // its old value.
        if (skills.size() > this.selectedIndex) {
            this.selectedLevel = this.getSkill(skills, this.selectedIndex).getRarity();
        }

        // The bar scale stays 0 with nine or fewer skills. Otherwise it is 90 / size in integer
        // arithmetic: with 30 skills it is 3.
        float barScale = 0.0F;
        if (skills.size() > 9) {
            barScale = 90 / skills.size();
        }

        NativeUImanager.changeScale(path, "scroll_bar", 1.0F, barScale);
        // Spreads the bar's remaining travel over the rows beyond nine. With 30 skills this gives
        // (210 - 3*21) / 21 = 7 pixels per row.
        this.scrollStep = (int)((210.0F - barScale * 21.0F) / (skills.size() - 9));
        this.pendingSkillId = 0;
        // The toggle position exists on frame 2, so that frame is shown briefly to read it before
        // returning to frame 0.
        if (GameConfig.passiveListMode == 1) {
            NativeUImanager.gotoFrame(path, 2);
            this.toggleLabelPos = NativeUImanager.getPartsPosition(path, "right_center");
            this.refreshPassiveState();
        }

        NativeUImanager.gotoFrame(path, 0);
    }

    public void update() {
        String message = null;
        // The bar sits scrollPos * scrollStep pixels down, so scrolling by 3 rows with a step of 7
        // moves it to 21.
        if (this.scrollPos != this.scrollTarget) {
            this.scrollPos = this.scrollTarget;
            NativeUImanager.changePosition("/ui/job.dat", "scroll_bar", 0, this.scrollPos * this.scrollStep);
        }

        Vector skills = null;
        if (GameConfig.passiveListMode == 1) {
            skills = BattleState.getInstance().getMergedEffects();
        } else {
            skills = BattleState.getInstance().getEffects2();
        }

        CharacterStats skill;
        // Frame 0 is used for other-group skills, frame 2 for the rest in merged mode, and frame 1
        // otherwise.
        if (this.selectedIndex >= 0 && this.selectedIndex < skills.size()) {
            skill = this.getSkill(skills, this.selectedIndex);
            if (skill.isOtherGroup()) {
                NativeUImanager.gotoFrame("/ui/job.dat", 0);
            } else if (GameConfig.passiveListMode == 1) {
                NativeUImanager.gotoFrame("/ui/job.dat", 2);
            } else {
                NativeUImanager.gotoFrame("/ui/job.dat", 1);
            }
        }

        // While a request is pending, state 0 finishes it, state 1 keeps waiting and state 2
        // reports failure; each ending path clears pendingSkillId so a new request can start.
        if (this.pendingSkillId != 0) {
            switch(NativeConnection.getSuspensionPassiveSkillComState()) {
            case 0:
                // Re-reads the flag so the chat message reports the state after the server's
                // change.
                this.refreshPassiveState();
                skill = this.getSkill(skills, this.selectedIndex);
                if (this.passiveInvalid) {
                    message = ISFramework.getString("log_off");
                    // Only for the skill whose limit is 7500, turning it off also calls
                    // playEffect(false).
                    if (skill.getLimit() == 7500) {
                        PlayerActor.getInstance2().playEffect(false);
                    }
                } else {
                    message = ISFramework.getString("log_on");
                }

                ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("change_passive_skill"), skill.getName(), message));
                this.pendingSkillId = 0;
                break;
            case 1:
                // Adds each frame's delta; once the total passes 10000, the same failure message
                // as state 2 is logged and the request is dropped.
                this.commElapsed = (int)(this.commElapsed + Application.getFrameDelta());
                if (this.commElapsed > 10000) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("island_miss_com"));
                    this.pendingSkillId = 0;
                }
                break;
            case 2:
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("island_miss_com"));
                this.pendingSkillId = 0;
            }
        }

    }

    public void handleInput() {
        Vector skills = null;
        if (GameConfig.passiveListMode == 1) {
            skills = BattleState.getInstance().getMergedEffects();
        } else {
            skills = BattleState.getInstance().getEffects2();
        }

        CharacterStats skill = null;
        String part = null;
        int row = 0;
        // touchNames holds pairs of part name and event, so count covers both and the loop steps
        // by 2.
        int count = NativeUImanager.updateTouchParts("/ui/job.dat");

        for(int index = 0; index < count; index += 2) {
            part = NativeUImanager.touchNames[index];
            if (NativeUImanager.touchNames[index + 1].equals("DOWN")) {
                // The left button changes the chat sender and banner modes instead of handling
                // anything on this screen.
                if (part.equals("mw_left_hit")) {
                    ISFramework.moveToPart(index);
                    ChatSender.setMode(3);
                    IslandMainScreen.setBannerMode(4);
                } else if (part.equals("lv_minus_hit")) {
                    ISFramework.moveToPart(index);
                    // Level never goes below 1.
                    if (this.selectedLevel > 1) {
                        --this.selectedLevel;
                    }
                } else if (part.equals("lv_plus_hit")) {
                    ISFramework.moveToPart(index);
                    skill = this.getSkill(skills, this.selectedIndex);
                    // Level never goes above the selected skill's rarity.
                    if (skill != null && skill.getRarity() > this.selectedLevel) {
                        ++this.selectedLevel;
                    }
                } else if (part.equals("slw_scrollarea_hit")) {
                    // A press in the scroll area only sets the anchor; scrolling happens on MOVE.
                    this.dragY = NativeUImanager.touchPositions[index + 1];
                } else if (part.equals("mw_right_hit")) {
                    // Only one suspend request may be pending, and only for a learned skill. The
                    // timer is reset before the native call.
                    if (GameConfig.passiveListMode == 1 && this.pendingSkillId == 0) {
                        skill = this.getSkill(skills, this.selectedIndex);
                        if (SkillManager.getInstance().isLearned(skill.getLimit())) {
                            ISFramework.moveToPart(index);
                            this.pendingSkillId = skill.getLimit();
                            this.commElapsed = 0;
                            NativeConnection.suspensionPassiveSkill(this.pendingSkillId);
                        }
                    }
                } else {
                    // A row hit selects list entry scrollPos + row. Empty rows are ignored, but
                    // the search still stops at the matching name.
                    for(row = 0; row < 9; ++row) {
                        if (part.equals("sw" + (row + 1) + "_hit")) {
                            skill = this.getSkill(skills, this.scrollPos + row);
                            if (skill != null) {
                                ISFramework.moveToPart(index);
                                this.selectedIndex = this.scrollPos + row;
                                this.selectedLevel = skill.getRarity();
                                this.refreshPassiveState();
                            }
                            break;
                        }
                    }
                }
            } else if (NativeUImanager.touchNames[index + 1].equals("MOVE") && part.equals("slw_scrollarea_hit")) {
                // A positive delta means the finger moved up. Integer division truncates toward
                // zero, and the anchor moves only by whole rows, so the remainder carries over.
                // For example, with rowHeight 40, dragY 300 and touch 210, delta is 90, steps is 2
                // and dragY becomes 220.
                int delta = this.dragY - NativeUImanager.touchPositions[index + 1];
                int steps = delta / this.rowHeight;
                if (steps != 0) {
                    this.dragY -= steps * this.rowHeight;
                    int target = this.scrollPos + steps;
                    // The target is clamped to between 0 and size - 9. With 5 skills the upper
                    // bound is -4, and max brings it back to 0.
                    int clamped = Math.min(target, skills.size() - 9);
                    clamped = Math.max(clamped, 0);
                    // Only the target is set here; update moves scrollPos and the bar on its next
                    // call.
                    if (this.scrollPos != clamped) {
                        this.scrollTarget = clamped;
                    }
                }
            }
        }

    }
}
