/*
 * Runs a touch-driven editor for familiar AI rules. The main view lists units and the rule slots
 * of the selected unit. A second tap on the selected unit opens its skill text, and a second tap
 * on the selected rule opens an edit/delete dialog. Edit fills a four-field panel from the stored
 * rule; each field is picked from a scrollable list and written back through FamiliarAiStore. The
 * store is saved after every confirm, swap or delete. The int field state picks what draw,
 * updateItemCounts and handleTouch do, and loadResources must run first because it builds the
 * controllers, lists, dialog and overlay those calls read.
 */
package app.ui2;

import app.skill.AiConstants;
import app.skill.AiConstants.AiAction;
import app.skill.AiConstants.AiAllyTargetType;
import app.skill.AiConstants.AiCondition;
import app.skill.AiConstants.AiRule;
import app.skill.AiConstants.AiTargetType;
import app.skill.BattleState;
import app.skill.CharacterStats;
import app.skill.FamiliarAiStore;
import app.skill.SkillManager;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.island2.IslandMainMenu;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TextInput;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Keeps a single mode in state, from 1 to 10 as in the stateN constants, and every per-frame
 * method branches on it with a switch using the same literal numbers.
 */
public class FamiliarAiEditorScreen extends Screen {

    // ── State constants ─────────────────────────────────────────────────
    private final int state1 = 1;   // Main list
    private final int state2 = 2;   // Edit panel (before editing)
    private final int state3 = 3;   // Ally-target choice list
    private final int state4 = 4;   // Condition choice list
    private final int state5 = 5;   // Target-type choice list
    private final int state6 = 6;   // Action choice list
    private final int state7 = 7;   // Rule-name text input
    private final int state8 = 8;   // Skill-detail viewer
    private final int state9 = 9;   // Edit / delete choice dialog
    private final int state10 = 10; // Deletion confirmation

    /**
     * Index 0 is the main layout used by every panel and every touch check, index 1 is the row
     * template drawn once per list row, and index 2 is the skill-detail window.
     */
    private static final String[] screenFiles = new String[]{
            "/ui/summon_order.dat",
            "/ui/wind_ark_sub.dat",
            "/ui/summon_unit_info.dat"
    };

    /**
     * loadResources loads all three into each layout in screenFiles: the first as the base sheet,
     * the other two as added bitmaps.
     */
    private static final String[] partFiles = new String[]{
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat",
            "/ui/parts02.dat"
    };

    /**
     * Converts layout units to screen pixels for scrolled rows. For example, a target height of 640
     * gives 0.5, so a row at 100 units is drawn 50 pixels down.
     */
    private final float scale = 320.0f / GlTextRenderer.getTargetHeight();

    /**
     * Besides choosing the branch, draw passes this value as the frame number of the main layout,
     * so each mode shows its own frame.
     */
    private int state;
    private final int rulesPerSkillRow = 6;
    private final int rulesPerEntityRow = 5;
    /**
     * Visible line count of the skill viewer; it sizes skillList and bounds the lines drawn per
     * frame.
     */
    private final int numLinesOnSkill = 13;

    /**
     * Scroll controller for unit names; a second tap on the selected row is how the skill viewer
     * is opened.
     */
    private SkillData unitList;
    /**
     * Scroll controller for the selected unit's rule names, one row per slot.
     */
    private SkillData rowList;
    /**
     * One controller shared by the four choice panels (states 3 to 6); updateItemCounts gives it
     * the size of whichever list is open each frame.
     */
    private SkillData choiceList;
    /**
     * Scroll controller for the skill-detail lines shown in state 8.
     */
    private SkillData skillList;

    /**
     * unitIds and unitNames are filled together in loadResources, so the same index gives a unit's
     * id and its display name.
     */
    private List unitIds;
    private List unitNames;
    /**
     * Names of the rules of the unit at unitIndex, in slot order, rebuilt by refreshSkillNames.
     */
    private List ruleNames;

    /**
     * The id/label pairs below are parallel lists built by initLists; each label is looked up from
     * the id's ordinal.
     */
    private List conditionIds;
    private List conditionLabels;
    private List actionIds;
    private List actionLabels;
    private List targetTypeIds;
    private List targetTypeLabels;
    /**
     * Holds AiAllyTargetType values and their names, the list shown in state 3.
     */
    private List skillIds;
    private List skillLabels;
    /**
     * Stays -1 until a unit row is tapped; the rule, edit and swap paths all index unitIds with
     * it.
     */
    private int unitIndex = -1;
    /**
     * Selected rule slot; it is also the slot number given to a new AiRule and the number appended
     * to a default rule name.
     */
    private int rowIndex = -1;
    /**
     * Highlighted row of the open choice list; it is not reset when a different field's list is
     * opened.
     */
    private int choiceIndex = -1;

    /**
     * One widget reused for name input (7), edit/delete choice (9) and delete confirmation (10);
     * each reuse calls reset and loadResources before its setup call.
     */
    private DialogWidget dialog = null;

    /**
     * The four picks of the rule being edited; null means not chosen yet, which shows a
     * placeholder title and greys the confirm label.
     */
    private AiAllyTargetType selectedAllyTarget = null;
    private AiCondition selectedCondition = null;
    private AiTargetType selectedTarget = null;
    private AiAction selectedAction = null;
    private String selectedName = "";

    /**
     * Null until a unit is selected; then the text lines for that unit's familiars, read by the
     * comment area and the skill viewer.
     */
    private List skillDetailLines = null;

    /**
     * Full-screen polygon drawn behind the skill window; its colors are set in loadResources.
     */
    private ColorPolygon overlay = null;
    /**
     * Index 0 to 5 of the slot number tapped first for a swap, or -1 when no swap is pending.
     */
    private int selectedUnit = -1;

    // ── Constructor ─────────────────────────────────────────────────────
    public FamiliarAiEditorScreen() {
    }

    // ── Drawing helpers ─────────────────────────────────────────────────
    private void drawSlotNumbers() {
        // Color priority per number: a pending swap slot first, then the selected row, else grey.
        // For example, with selectedUnit 2 and rowIndex 2, number 3 takes the -65536 color because
        // the first branch wins.
        for (int i = 0; i < 6; i++) {
            if (selectedUnit == i) {
                GlTextRenderer.setTextColor(-65536);
            } else if (rowIndex == i) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-7829368);
            }
            GlTextRenderer.drawTextCenteredAtPart(String.valueOf(i + 1), screenFiles[0], "ai_number_center" + i);
        }
        // Restores -1 so text drawn after this is not tinted by the last slot's color.
        GlTextRenderer.setTextColor(-1);
    }

    /**
     * Each field's text is the localized name found by the chosen value's ordinal in an
     * AiConstants name table, so those tables must follow enum order; unset fields show their
     * placeholder title instead. splitStrings output decides between the two-line parts and the
     * single centered part.
     */
    private void drawEditPanel() {
        String allyName = selectedAllyTarget != null
                ? ISFramework.getString(AiConstants.targetNamesSelf[selectedAllyTarget.ordinal()])
                : ISFramework.getString("condition_target");
        String[] allyLines = ISFramework.splitStrings(allyName);

        String condName = selectedCondition != null
                ? ISFramework.getString(AiConstants.conditionNames[selectedCondition.ordinal()])
                : ISFramework.getString("condition");
        String[] condLines = ISFramework.splitStrings(condName);

        String targetName = selectedTarget != null
                ? ISFramework.getString(AiConstants.targetNamesAll[selectedTarget.ordinal()])
                : ISFramework.getString("action_target");
        String[] targetLines = ISFramework.splitStrings(targetName);

        String actionName = selectedAction != null
                ? ISFramework.getString(AiConstants.actionNames[selectedAction.ordinal()])
                : ISFramework.getString("action");
        String[] actionLines = ISFramework.splitStrings(actionName);

        // Current state highlight — white lead label
        if (state == state3) {
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("condition_target"), screenFiles[0], "title_center");
        } else {
            GlTextRenderer.setTextColor(-7829368);
        }
        // Exactly two pieces go to the upper and lower parts; any other count draws only the first
        // piece, so a three-piece name shows its first piece alone.
        if (allyLines.length == 2) {
            GlTextRenderer.drawTextCenteredAtPart(allyLines[0], screenFiles[0], "choice_list_center00");
            GlTextRenderer.drawTextCenteredAtPart(allyLines[1], screenFiles[0], "choice_list_center01");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(allyLines[0], screenFiles[0], "choice_list_center0");
        }
        GlTextRenderer.drawTextCenteredAtPart(String.valueOf(1), screenFiles[0], "choice_number_center0");

        if (state == state4) {
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("condition"), screenFiles[0], "title_center");
        } else {
            GlTextRenderer.setTextColor(-7829368);
        }
        if (condLines.length == 2) {
            GlTextRenderer.drawTextCenteredAtPart(condLines[0], screenFiles[0], "choice_list_center10");
            GlTextRenderer.drawTextCenteredAtPart(condLines[1], screenFiles[0], "choice_list_center11");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(condLines[0], screenFiles[0], "choice_list_center1");
        }
        GlTextRenderer.drawTextCenteredAtPart(String.valueOf(2), screenFiles[0], "choice_number_center1");

        if (state == state5) {
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("action_target"), screenFiles[0], "title_center");
        } else {
            GlTextRenderer.setTextColor(-7829368);
        }
        if (targetLines.length == 2) {
            GlTextRenderer.drawTextCenteredAtPart(targetLines[0], screenFiles[0], "choice_list_center20");
            GlTextRenderer.drawTextCenteredAtPart(targetLines[1], screenFiles[0], "choice_list_center21");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(targetLines[0], screenFiles[0], "choice_list_center2");
        }
        GlTextRenderer.drawTextCenteredAtPart(String.valueOf(3), screenFiles[0], "choice_number_center2");

        if (state == state6) {
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("action"), screenFiles[0], "title_center");
        } else {
            GlTextRenderer.setTextColor(-7829368);
        }
        if (actionLines.length == 2) {
            GlTextRenderer.drawTextCenteredAtPart(actionLines[0], screenFiles[0], "choice_list_center30");
            GlTextRenderer.drawTextCenteredAtPart(actionLines[1], screenFiles[0], "choice_list_center31");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(actionLines[0], screenFiles[0], "choice_list_center3");
        }
        GlTextRenderer.drawTextCenteredAtPart(String.valueOf(4), screenFiles[0], "choice_number_center3");

        GlTextRenderer.setTextColor(-1);
        // Reached only through the edit dialog, after a unit and a row have been selected, so
        // unitIndex is valid here.
        GlTextRenderer.drawTextCenteredAtPart((String) unitNames.get(unitIndex), screenFiles[0], "unit_name_center");
        GlTextRenderer.drawTextCenteredAtPart(selectedName, screenFiles[0], "ai_name_center");

        // Only dims the label; saving is still gated by isValidRule in handleChoiceTouch.
        if (selectedAction == null || selectedTarget == null || selectedCondition == null || selectedAllyTarget == null) {
            GlTextRenderer.setTextColor(-7829368);
        }
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("determined"), screenFiles[0], "rename_button_center");
        GlTextRenderer.setTextColor(-1);
    }

    /**
     * Does nothing until skill lines exist; otherwise dims the screen with the overlay, draws the
     * window and title, then only the lines inside the scrolled view.
     */
    private void drawSkillList() {
        if (skillDetailLines == null) return;
        overlay.draw();
        NativeUImanager.drawSsaOne(screenFiles[2]);
        GlTextRenderer.drawTextCenteredAtPart((String) unitNames.get(unitIndex), screenFiles[2], "title_center");
        int[] rect = skillList.getViewBounds();
        int lineHeight = skillList.getItemSize();
        int totalLines = skillDetailLines.size();
        int scrollOffset = skillList.getScrollOffset();
        int startLine = skillList.getScrollIndex();
        int endLine = Math.min(startLine + numLinesOnSkill + 1, totalLines);
        GlTextRenderer.setTextColor(-1);
        // Clips drawing to the list's view rectangle so rows scrolled partly out are cut off.
        GlTextRenderer.setupViewportRect(rect);
        // Row origin read before any shift; each line's text is placed at the text_str part
        // position minus this origin.
        int[] origin = NativeUImanager.getPartsPosition(screenFiles[2], "scroll_singlesize");
        for (int i = startLine; i < endLine; i++) {
            int drawY = (int) ((i * lineHeight - scrollOffset) * scale);
            // Shifts the whole window layout down by drawY so its text_str part lines up with this
            // row.
            NativeUImanager.setPosition(screenFiles[2], 0, drawY);
            String line = (String) skillDetailLines.get(i);
            int[] pos = NativeUImanager.getPartsPosition(screenFiles[2], "text_str");
            GlTextRenderer.drawText(line, pos[0] - origin[0], pos[1] - origin[1]);
            GlTextRenderer.setTextColor(-1);
        }
        // Puts the layout back at 0,0 so later draws of this window are not left shifted.
        NativeUImanager.setPosition(screenFiles[2], 0, 0);
        GlTextRenderer.refreshLayout();
    }

    private void drawComment() {
        if (skillDetailLines != null) {
            GlTextRenderer.setTextColor(-1);
            int i = 0;
            Iterator iter = skillDetailLines.iterator();

            while (iter.hasNext()) {
                String str = (String) iter.next();
                GlTextRenderer.drawTextAtPart(str, screenFiles[0], "comment_str" + i);
                ++i;
                if (i >= 4) {
                    return;
                }
            }
        } else {
            // No unit selected — show a hint when the hint flag is set
            if (GameConfig.hintFlag == 1) {
                // The hint uses its own color, and -1 is restored afterwards.
                GlTextRenderer.setTextColor(-6515564);
                GlTextRenderer.drawTextAtPart(ISFramework.getString("unit_is_not_selected"), screenFiles[0], "comment_str0");
                GlTextRenderer.setTextColor(-1);
            }
        }
    }

    /**
     * Draws visibleCount + 1 row backgrounds from the scroll index, writes text on rows that have
     * items, and can show emptyMsg in row 0 when the list is empty. For example, visibleCount 6,
     * startIdx 2 and 5 items draw backgrounds for rows 2 to 8 and text on rows 2 to 4.
     */
    private void drawChoiceList(SkillData listRegion, List items, int currentIndex, String emptyMsg) {
        int[] rect = listRegion.getViewBounds();
        int lineHeight = listRegion.getItemSize();
        int count = items.size();
        int scrollOffset = listRegion.getScrollOffset();
        int startIdx = listRegion.getScrollIndex();
        // Caps the text rows at the item count, so rows past the end get only a background.
        int endIdx = Math.min(listRegion.getVisibleCount() + startIdx + 1, count);
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.setupViewportRect(rect);
        // Row template frame 1 is the plain row used for every entry.
        NativeUImanager.gotoFrame(screenFiles[1], 1);
        int i = startIdx;
        do {
            // The loop ends after visibleCount + 1 rows and resets the row layout position before
            // returning.
            if (i >= listRegion.getVisibleCount() + startIdx + 1) {
                NativeUImanager.setPosition(screenFiles[1], 0, 0);
                GlTextRenderer.refreshLayout();
                return;
            }
            int drawY = (int) ((i * lineHeight - scrollOffset) * scale);
            NativeUImanager.setPosition(screenFiles[1], 0, drawY);
            NativeUImanager.drawSsaOne(screenFiles[1]);
            if (i < endIdx) {
                // Rows other than currentIndex are grey; the reset to -1 at the end of each pass
                // makes the next row start white.
                if (currentIndex != i) {
                    GlTextRenderer.setTextColor(-7829368);
                }
                // A label that splits in two uses the two stacked button parts; any other count
                // draws only its first piece centered.
                String[] lines = ISFramework.splitStrings((String) items.get(i));
                int[] pos;
                if (lines.length == 2) {
                    pos = NativeUImanager.getPartsPosition(screenFiles[1], "button_center1");
                    GlTextRenderer.drawTextCentered(lines[0], pos[0], pos[1]);
                    pos = NativeUImanager.getPartsPosition(screenFiles[1], "button_center2");
                    GlTextRenderer.drawTextCentered(lines[1], pos[0], pos[1]);
                } else {
                    pos = NativeUImanager.getPartsPosition(screenFiles[1], "button_center");
                    GlTextRenderer.drawTextCentered(lines[0], pos[0], pos[1]);
                }
            } else {
                // Empty list — show the hint in the first row when the hint flag is set
                if (i == 0 && GameConfig.hintFlag == 1) {
                    GlTextRenderer.setTextColor(-7829368);
                    int[] pos = NativeUImanager.getPartsPosition(screenFiles[1], "button_center");
                    GlTextRenderer.drawTextCentered(emptyMsg, pos[0], pos[1]);
                }
            }
            GlTextRenderer.setTextColor(-1);
            ++i;
        } while (true);
    }

    // ── Touch handling helpers ──────────────────────────────────────────
    private void handleChoiceTouch() {
        // touchNames holds pairs of part name and action, so i steps by 2 over count entries. Only
        // DOWN events act, and the first matching part handles the touch and returns.
        int count = NativeUImanager.updateTouchParts(screenFiles[0]);
        for (int i = 0; i < count; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            if (!action.equals("DOWN")) continue;

            // The four field hits open their lists (states 3 to 6), all drawn with the shared
            // choiceList.
            if (partName.equals("choice_list_hit0")) {
                state = state3;
                ISFramework.moveToPart(i);
                return;
            }
            if (partName.equals("choice_list_hit1")) {
                state = state4;
                ISFramework.moveToPart(i);
                return;
            }
            if (partName.equals("choice_list_hit2")) {
                state = state5;
                ISFramework.moveToPart(i);
                return;
            }
            if (partName.equals("choice_list_hit3")) {
                state = state6;
                ISFramework.moveToPart(i);
                return;
            }
            if (partName.equals("rename_button_hit")) {
                // An unnamed rule gets the localized "ai" text plus the slot number, so rowIndex 2
                // gets that text followed by 3.
                if (selectedName.equals(FamiliarAiStore.getUnregisteredName())) {
                    selectedName = ISFramework.getString("ai") + (rowIndex + 1);
                }
                // When isValidRule rejects the rule nothing is stored and the panel stays open,
                // but the default name set above is kept.
                AiRule newRule = new AiRule(rowIndex, selectedName, selectedAllyTarget, selectedCondition, selectedTarget, selectedAction);
                if (!FamiliarAiStore.isValidRule(newRule)) return;
                state = state1;
                // The new rule goes into slot rowIndex of the array getRules returns; the store is
                // then saved and the names reread so the main list shows the new name.
                FamiliarAiStore.getInstance().getRules((Integer) unitIds.get(unitIndex), true)[rowIndex] = newRule;
                FamiliarAiStore.getInstance().saveToFile();
                refreshSkillNames();
                ISFramework.moveToPart(i);
                return;
            }
            // Leaves without storing anything; the current picks are only written by the confirm
            // button.
            if (partName.equals("back_button_hit")) {
                state = state1;
                ISFramework.moveToPart(i);
                return;
            }
            if (partName.equals("ai_name_hit")) {
                state = state7;
                dialog.reset();
                dialog.loadResources();
                // The last argument to setupTextDialog is 8 normally and 16 when isDebugMode
                // returns nonzero.
                if (ReportConfig.isDebugMode() == 0) {
                    dialog.setupTextDialog(selectedName,
                            ISFramework.getString("ok"),
                            ISFramework.getString("cancel"),
                            8);
                } else {
                    dialog.setupTextDialog(selectedName,
                            ISFramework.getString("ok"),
                            ISFramework.getString("cancel"),
                            16);
                }
                ISFramework.moveToPart(i);
                return;
            }
        }
    }

    // ── List initialization ─────────────────────────────────────────────
    private void initLists(int rank) {
        conditionIds = new ArrayList();
        conditionLabels = new ArrayList();
        actionIds = new ArrayList();
        actionLabels = new ArrayList();
        skillIds = new ArrayList();
        skillLabels = new ArrayList();
        targetTypeIds = new ArrayList();
        targetTypeLabels = new ArrayList();

        AiCondition[] conditions = AiCondition.values();
        for (AiCondition c : conditions) {
            conditionIds.add(c);
        }
        for (AiCondition c : (List<AiCondition>) conditionIds) {
            conditionLabels.add(ISFramework.getString(AiConstants.conditionNames[c.ordinal()]));
        }

        for (AiAction action : AiAction.values()) {
            if (action == AiAction.ACTION_USE_SKILL_4 && rank <= 3) continue;
            actionIds.add(action);
        }
        for (AiAction c : (List<AiAction>) actionIds) {
            actionLabels.add(ISFramework.getString(AiConstants.actionNames[c.ordinal()]));
        }

        // These ally-target types fill the list shown in state 3.
        for (AiAllyTargetType t : AiAllyTargetType.values()) {
            skillIds.add(t);
        }
        for (AiAllyTargetType c : (List<AiAllyTargetType>) skillIds) {
            skillLabels.add(ISFramework.getString(AiConstants.targetNamesSelf[c.ordinal()]));
        }

        AiTargetType[] targetTypes = AiTargetType.values();
        for (AiTargetType t : targetTypes) {
            targetTypeIds.add(t);
        }
        for (AiTargetType c : (List<AiTargetType>) targetTypeIds) {
            targetTypeLabels.add(ISFramework.getString(AiConstants.targetNamesAll[c.ordinal()]));
        }
    }

    /**
     * Rereads the unit's rule names in array order, so row i of rowList is slot i; unitIndex must
     * already point at the wanted unit.
     */
    private void refreshSkillNames() {
        AiRule[] rules = FamiliarAiStore.getInstance().getRules((Integer) unitIds.get(unitIndex), true);
        ruleNames.clear();
        for (AiRule r : rules) {
            ruleNames.add(r.getName());
        }
    }

    // ── Selection handlers ──────────────────────────────────────────────
    private void onScrollChanged(int maxEntries) {
        choiceList.handleTouchFull(maxEntries);
        if (maxEntries > 0 && choiceList.isChanged()) {
            if (choiceIndex != choiceList.getSelectedIndex()) {
                choiceIndex = choiceList.getSelectedIndex();
            } else {
                // The case numbers match state3 to state6. Lists 3 to 5 hold every enum value in
                // declaration order, so the row index is the ordinal.
                switch (state) {
                    case 3:
                        selectedAllyTarget = AiAllyTargetType.values()[choiceIndex];
                        break;
                    case 4:
                        selectedCondition = AiCondition.values()[choiceIndex];
                        break;
                    case 5:
                        selectedTarget = AiTargetType.values()[choiceIndex];
                        break;
                    case 6:
                        // The fourth skill action is not listed for low-rank units
                        if (AiConstants.AiAction.values()[choiceIndex] == AiAction.ACTION_USE_SKILL_4
                                && AiConstants.getSkillSlotRank((Integer) unitIds.get(unitIndex)) <= 3) {
                            // When the row's index equals the ordinal of ACTION_USE_SKILL_4 and
                            // the unit's rank is 3 or less, the index is increased by one, which
                            // also moves the highlight.
                            ++choiceIndex;
                        }
                        selectedAction = AiConstants.AiAction.values()[choiceIndex];
                }
            }
        }
        handleChoiceTouch();
    }

    /**
     * Handles the delete confirmation. Result 0 puts a rule with the unregistered name and four
     * null fields in the slot, then saves and rereads names. Every finished result returns to the
     * main list, and while the dialog is open the back button also returns to it.
     */
    private void handleDialogResetResult() {
        dialog.processTouch();
        if (dialog.isFinished()) {
            if (dialog.getResult() == 0) {
                AiRule[] familiarRules = FamiliarAiStore.getInstance().getRules((Integer) unitIds.get(unitIndex), true);
                familiarRules[rowIndex] = new AiRule(rowIndex, FamiliarAiStore.getUnregisteredName(), null, null, null, null);
                FamiliarAiStore.getInstance().saveToFile();
                refreshSkillNames();
            }
            state = state1;
        } else {
            int touches = NativeUImanager.updateTouchParts(screenFiles[0]);
            for (int i = 0; i < touches; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                String action = NativeUImanager.touchNames[i + 1];
                if (action.equals("DOWN") && partName.equals("back_button_hit")) {
                    state = state1;
                    ISFramework.moveToPart(i);
                }
            }
        }
    }

    /**
     * Both list controllers take touches every frame, sized by their current item counts. A new
     * unit tap selects that unit, loads its rule names and skill text, and clears the row and swap
     * picks; tapping the selected unit again opens the skill viewer. Rows work the same way: a
     * first tap selects, a repeat tap opens the edit/delete dialog.
     */
    private void handleMainTouch() {
        unitList.handleTouchFull(unitNames.size());
        rowList.handleTouchFull(ruleNames.size());

        if (unitList.isChanged()) {
            if (unitIndex != unitList.getSelectedIndex()) {
                unitIndex = unitList.getSelectedIndex();
                // These reads use the new unitIndex, so the assignment must come first.
                refreshSkillNames();
                loadRulesFor(unitIndex);
                // Slot and row picks belonged to the previous unit, so both are cleared.
                selectedUnit = -1;
                rowIndex = -1;
            } else {
                state = state8;
            }
        }

        if (rowList.isChanged()) {
            int clicked = rowList.getSelectedIndex();
            if (rowIndex != clicked) {
                rowIndex = clicked;
            } else {
                state = state9;
                dialog.reset();
                dialog.loadResources();
                String[] options = ISFramework.getStringArray("familiar_ai_action_dialog");
                dialog.setupInputDialog(options,
                        ISFramework.getString("edit"),
                        ISFramework.getString("delete"));
            }
        }

        // After the lists, plain part touches on the main layout are handled.
        int touches = NativeUImanager.updateTouchParts(screenFiles[0]);
        for (int i = 0; i < touches; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            if (!action.equals("DOWN")) continue;

            // Back is checked before the unit check below, so it works even when no unit is
            // selected.
            if (partName.equals("back_button_hit")) {
                // Back goes to the menu list 3 on the field, and to the island menu otherwise.
                if (NativeConnection.isFieldMode()) {
                    ChatSender.changeState(3);
                } else {
                    IslandMainMenu.setBannerMode(4);
                }
                ISFramework.moveToPart(i);
                return;
            }

            // Slot swaps need a unit, since they index unitIds with unitIndex.
            if (unitIndex == -1) continue;

            // Tapping two slot numbers swaps the rules in those slots
            for (int k = 0; k < 6; k++) {
                if (partName.equals("ai_number_hit" + k)) {
                    // For example, tapping numbers 2 then 5 calls swapRules with slots 1 and 4,
                    // saves, rereads names and clears the pending slot; tapping the same number
                    // twice cancels the swap.
                    if (selectedUnit == -1) {
                        selectedUnit = k;
                    } else if (selectedUnit == k) {
                        selectedUnit = -1;
                    } else {
                        FamiliarAiStore.getInstance().swapRules((Integer) unitIds.get(unitIndex), selectedUnit, k);
                        FamiliarAiStore.getInstance().saveToFile();
                        refreshSkillNames();
                        selectedUnit = -1;
                    }
                    ISFramework.moveToPart(i);
                    return;
                }
            }
        }
    }

    /**
     * State 8 is only reached by tapping the unit whose lines were already built, so
     * skillDetailLines is not null here. Back returns to the main list.
     */
    private void handleSkillListTouch() {
        skillList.handleTouchFull(skillDetailLines.size());
        int touches = NativeUImanager.updateTouchParts(screenFiles[0]);
        for (int i = 0; i < touches; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            if (action.equals("DOWN") && partName.equals("back_button_hit")) {
                state = state1;
                ISFramework.moveToPart(i);
                return;
            }
        }
    }

    /**
     * Result 0 (edit) copies the stored rule's fields into the four picks and builds the choice
     * lists for the unit's rank before the edit panel shows. Result 1 reuses the dialog for the
     * delete confirmation. While the dialog is open, back returns to the main list.
     */
    private void handleActionDialog() {
        dialog.processTouch();
        if (dialog.isFinished()) {
            if (dialog.getResult() == 0) {
                state = state2;
                AiRule existing = FamiliarAiStore.getInstance().getRules((Integer) unitIds.get(unitIndex), true)[rowIndex];
                selectedName = existing.getName();
                // AiRule's getters are crossed: getTargetType holds the ally target.
                selectedAllyTarget = existing.getTargetType();
                selectedCondition = existing.getCondition();
                selectedTarget = existing.getAllyTargetType();
                selectedAction = existing.getAction();
                // The choice lists are only built here, and the rank decides whether the fourth
                // skill action is listed.
                initLists(AiConstants.getSkillSlotRank((Integer) unitIds.get(unitIndex)));
            } else if (dialog.getResult() == 1) {
                state = state10;
                dialog.reset();
                dialog.loadResources();
                String[] options = ISFramework.getStringArray("familiar_ai_delete_dialog");
                dialog.setupInputDialog(options,
                        ISFramework.getString("yes"),
                        ISFramework.getString("no"));
            }
        } else {
            int touches = NativeUImanager.updateTouchParts(screenFiles[0]);
            for (int i = 0; i < touches; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                String action = NativeUImanager.touchNames[i + 1];
                if (action.equals("DOWN") && partName.equals("back_button_hit")) {
                    state = state1;
                    ISFramework.moveToPart(i);
                }
            }
        }
    }

    // ── Data loading ────────────────────────────────────────────────────
    private void loadRulesFor(int unitPos) {
        int entityId = (Integer) unitIds.get(unitPos);
        List familiarIds = SkillManager.getInstance().getFamiliars(entityId);

        // The existing list is cleared rather than replaced.
        if (skillDetailLines == null) {
            skillDetailLines = new ArrayList();
        } else {
            skillDetailLines.clear();
        }

        for (int i = 0; i < familiarIds.size(); ++i) {
            if (i != 4 || AiConstants.getSkillSlotRank(entityId) > 3) {
                String[] lines = ISFramework.getStringArray((String) familiarIds.get(i));
                for (String line : lines) {
                    skillDetailLines.add(line);
                }
            }
        }
    }

    // ── Lifecycle ───────────────────────────────────────────────────────
    @Override
    public void onStart() {
        if (conditionIds != null) {
            conditionIds.clear();
            conditionIds = null;
        }
        if (actionIds != null) {
            actionIds.clear();
            actionIds = null;
        }
        if (skillIds != null) {
            skillIds.clear();
            skillIds = null;
        }
        if (targetTypeIds != null) {
            targetTypeIds.clear();
            targetTypeIds = null;
        }
        if (unitNames != null) {
            unitNames.clear();
            unitNames = null;
        }
        if (ruleNames != null) {
            ruleNames.clear();
            ruleNames = null;
        }
        if (dialog != null) {
            dialog = null;
        }
        onStop();
    }

    @Override
    public void onStop() {
        // Deletes the main and row layouts loaded by loadResources.
        NativeUImanager.deleteSsaFile(screenFiles[0]);
        NativeUImanager.deleteSsaFile(screenFiles[1]);
    }

    /**
     * Draws the frame of the main layout matching state, then that state's widgets on top; the
     * back label is drawn in every state.
     */
    public void draw() {
        NativeUImanager.gotoFrame(screenFiles[0], state);
        NativeUImanager.drawSsaOne(screenFiles[0]);
        GlTextRenderer.setTextColor(-1);
        switch (state) {
            case 1:
                drawSlotNumbers();
                drawComment();
                // Unit list first, then the rule list, each with its own empty-list hint.
                drawChoiceList(unitList, unitNames, unitIndex,
                        ISFramework.getString("no_unit_instructed"));
                drawChoiceList(rowList, ruleNames, rowIndex,
                        ISFramework.getString("unit_is_not_selected"));
                break;
            case 2:
                drawEditPanel();
                break;
            case 3:
                drawEditPanel();
                // States 3 to 6 draw the edit panel with the shared choice list over it and no
                // empty message.
                drawChoiceList(choiceList, skillLabels, choiceIndex, "");
                break;
            case 4:
                drawEditPanel();
                drawChoiceList(choiceList, conditionLabels, choiceIndex, "");
                break;
            case 5:
                drawEditPanel();
                drawChoiceList(choiceList, targetTypeLabels, choiceIndex, "");
                break;
            case 6:
                drawEditPanel();
                drawChoiceList(choiceList, actionLabels, choiceIndex, "");
                break;
            case 7:
                drawEditPanel();
                dialog.draw();
                break;
            // The skill viewer draws the main lists underneath, without slot numbers, and its own
            // window last so the overlay dims them.
            case 8:
                drawComment();
                drawChoiceList(unitList, unitNames, unitIndex,
                        ISFramework.getString("no_unit_instructed"));
                drawChoiceList(rowList, ruleNames, rowIndex,
                        ISFramework.getString("unit_is_not_selected"));
                drawSkillList();
                break;
            // Both dialog states draw the full main view and then the dialog on top.
            case 9:
            case 10:
                drawSlotNumbers();
                drawComment();
                drawChoiceList(unitList, unitNames, unitIndex,
                        ISFramework.getString("no_unit_instructed"));
                drawChoiceList(rowList, ruleNames, rowIndex,
                        ISFramework.getString("unit_is_not_selected"));
                dialog.draw();
        }
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), screenFiles[0], "back_button_center");
    }

    /**
     * Loads the three layouts with the same part files and sets each to frame 1, then builds the
     * scroll controllers, the unit lists, the dialog and the overlay.
     */
    public void loadResources() {
        String reportPath = ReportConfig.reportDir;
        NativeUImanager.loadSsaFileB(reportPath, screenFiles[0], partFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(reportPath, screenFiles[0], partFiles[1]);
        NativeUImanager.AddBmpFile(reportPath, screenFiles[0], partFiles[2]);
        NativeUImanager.loadSsaFileB(reportPath, screenFiles[1], partFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(reportPath, screenFiles[1], partFiles[1]);
        NativeUImanager.AddBmpFile(reportPath, screenFiles[1], partFiles[2]);
        NativeUImanager.loadSsaFileB(reportPath, screenFiles[2], partFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(reportPath, screenFiles[2], partFiles[1]);
        NativeUImanager.AddBmpFile(reportPath, screenFiles[2], partFiles[2]);
        NativeUImanager.gotoFrame(screenFiles[0], 1);
        NativeUImanager.gotoFrame(screenFiles[1], 1);
        NativeUImanager.gotoFrame(screenFiles[2], 1);

        // Initialize scroll-data controllers
        SkillData.TouchMode scrollMode = SkillData.TouchMode.TOUCH_UP;
        unitList = new SkillData();
        unitList.setParts(screenFiles[0], "name_window_scroll_hit", "name_window_viewport",
                "name_window_singlesize", "name_window_scroll_bar", "name_window_scroll_holder", "name_window_scroll_bar_hit");
        unitList.setup(6, scrollMode);
        rowList = new SkillData();
        rowList.setParts(screenFiles[0], "order_window_scroll_hit", "order_window_viewport",
                "order_window_singlesize", "order_window_scroll_bar", "order_window_scroll_holder", "order_window_scroll_bar_hit");
        rowList.setup(6, scrollMode);
        // The choice controller's parts are looked up while frame 2 of the main layout is current;
        // frame 1 is restored before skillList is set up.
        NativeUImanager.gotoFrame(screenFiles[0], 2);
        choiceList = new SkillData();
        choiceList.setParts(screenFiles[0], "order_window_scroll_hit", "order_window_viewport",
                "order_window_singlesize", "order_window_scroll_bar", "order_window_scroll_holder", "order_window_scroll_bar_hit");
        // Five visible rows here, against six in the main lists.
        choiceList.setup(5, scrollMode);
        NativeUImanager.gotoFrame(screenFiles[0], 1);
        skillList = new SkillData();
        skillList.setParts(screenFiles[2], "scroll_hit", "scroll_viewport",
                "scroll_singlesize", "scroll_bar", "scroll_holder", "scroll_holder_hit");
        skillList.setup(numLinesOnSkill, scrollMode);

        unitIds = new ArrayList();
        unitNames = new ArrayList();

        // A unit is listed when its getLimit value appears in AiConstants.skillIds and
        // getCharacterStats returns data for it; break stops at the first match, so each effect
        // adds at most one unit.
        Vector entities = BattleState.getInstance().getMergedEffects();
        for (Object effectObj : entities) {
            CharacterStats stats = (CharacterStats) effectObj;
            for (int id : AiConstants.skillIds) {
                if (id == stats.getLimit()) {
                    CharacterStats data = NativeConnection.getCharacterStats(id);
                    if (data != null) {
                        unitIds.add(id);
                        unitNames.add(data.getName());
                        break;
                    }
                }
            }
        }

        // Starts on the main list with no skill text, so the comment area shows the hint until a
        // unit is picked.
        ruleNames = new ArrayList();
        state = 1;
        dialog = new DialogWidget();
        skillDetailLines = null;
        // The overlay covers the whole screen and is drawn in drawSkillList.
        overlay = new ColorPolygon(0, 0,
                GlTextRenderer.getScreenWidth(),
                GlTextRenderer.getScreenHeight());
        overlay.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
    }

    /**
     * Gives each active controller its current item count every frame. States 2 and 7 pass 0 to
     * choiceList so no choice rows are active, and the dialog states also advance the dialog.
     */
    public void updateItemCounts() {
        switch (state) {
            case 1:
                unitList.onItemCountChanged(unitNames.size());
                rowList.onItemCountChanged(ruleNames.size());
                break;
            case 2:
                choiceList.onItemCountChanged(0);
                break;
            case 3:
                choiceList.onItemCountChanged(skillIds.size());
                break;
            case 4:
                choiceList.onItemCountChanged(conditionIds.size());
                break;
            case 5:
                choiceList.onItemCountChanged(targetTypeIds.size());
                break;
            case 6:
                choiceList.onItemCountChanged(actionIds.size());
                break;
            case 7:
                choiceList.onItemCountChanged(0);
                dialog.update();
                break;
            case 8:
                // State 8 is only entered after skill lines were built, so the list is not null
                // here.
                skillList.onItemCountChanged(skillDetailLines.size());
                break;
            case 9:
            case 10:
                unitList.onItemCountChanged(unitNames.size());
                rowList.onItemCountChanged(ruleNames.size());
                dialog.update();
                break;
        }
    }

    /**
     * Routes touches by state. State 2 calls onScrollChanged with 0, so only field and button
     * touches act.
     */
    public void handleTouch() {
        switch (state) {
            case 1:
                handleMainTouch();
                break;
            case 2:
                onScrollChanged(0);
                break;
            case 3:
                onScrollChanged(skillIds.size());
                break;
            case 4:
                onScrollChanged(conditionIds.size());
                break;
            case 5:
                onScrollChanged(targetTypeIds.size());
                break;
            case 6:
                onScrollChanged(actionIds.size());
                break;
            case 7:
                dialog.processTouch();
                // In state 7, result 0 takes the typed text as the rule name; any finished result
                // returns to the edit panel.
                if (dialog.isFinished()) {
                    if (dialog.getResult() == 0) {
                        selectedName = TextInput.getText();
                    }
                    state = state2;
                }
                break;
            case 8:
                handleSkillListTouch();
                break;
            case 9:
                handleActionDialog();
                break;
            case 10:
                handleDialogResetResult();
                break;
        }
    }
}
