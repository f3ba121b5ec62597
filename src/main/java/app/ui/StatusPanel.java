/*
 * Drives three threat bars for the other party members against the enemy being attacked.
 * refreshBars fits the bars to the member list. Each update, updateHateBars reads every member's
 * threat from AggroTable for currentTarget, switches target when the effect target in mode 1 is a
 * new attacking mob, and colours the bars by threat margin or by highlight. updateHighlight then
 * picks the highlighted bar, which the next update reads. Slots go out in list order, skipping
 * null members and the own avatar, so a member keeps the same slot across both passes while the
 * list is unchanged. Both passes do nothing unless setting 7276 is non-zero.
 */
package app.ui;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.GameConfig;
import app.skill.BattleState;
import app.skill.GuildMember;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import app.player.EffectTarget;

import java.util.Vector;

public class StatusPanel {

    /**
     * Always the three HateBars the constructor adds, indexed by slot, so at most three members
     * get a bar.
     */
    public Vector bars;
    /**
     * Id of the mob whose threat is shown; 0 or less means none and clears the bars.
     */
    public int currentTarget = 0;
    /**
     * Slot chosen by updateHighlight, or -1 for none; the next update reads it when picking fade
     * colours.
     */
    public int highlightIndex = -1;
    private String[] partPaths = new String[] {
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat"
    };
    /**
     * The layout file the bar positions are read from.
     */
    private String layoutPath = "/ui/partylist.dat";
    private static StatusPanel instance;

    /**
     * The layout is moved to frame 2 before the three bar positions are read.
     */
    private StatusPanel() {
        bars = new Vector();
        NativeUImanager.gotoFrame(layoutPath, 2);
        int[] pos = NativeUImanager.getPartsPosition(layoutPath,
                "hate_ber0");
        bars.add(new HateBar(pos, 65535, 0));
        int[] pos2 = NativeUImanager.getPartsPosition(layoutPath,
                "hate_ber1");
        bars.add(new HateBar(pos2, 65535, 1));
        int[] pos3 = NativeUImanager.getPartsPosition(layoutPath,
                "hate_ber2");
        bars.add(new HateBar(pos3, 65535, 2));
    }

    public static StatusPanel getInstance() {
        // Created on first use, and the layout is read at that point.
        if (instance == null)
            instance = new StatusPanel();
        return instance;
    }

    /**
     * Bars are filled in list order, skipping null members and the own avatar, with at most one
     * per bar. A member without extra still uses up a bar slot.
     */
    public void refreshBars(Vector entities) {
        // With no list or with the setting off, the bars keep their current state.
        if (entities != null &&
            BattleState.getInstance().getSettingValue(7276) != 0) {
            int ownId = NativeConnection.getAvatarUUID();
            int barIndex = 0;
            for (int i = 0; i < entities.size(); i++) {
                GuildMember member = (GuildMember) entities.get(i);
                if (member != null &&
                    member.getId() != ownId &&
                    barIndex < bars.size()) {
                    ((HateBar) bars.get(barIndex)).clear();
                    if (member.hasExtra()) {
                        ((HateBar) bars.get(barIndex)).show();
                    }
                    barIndex++;
                }
            }
        }
    }

    // The names PartyView uses: the panel comes up with every bar empty, its members are shown
    // with the list and updated with it.
    public void show() {
        clearBars();
    }

    public void setMembers(Vector members) {
        refreshBars(members);
    }

    public void updateMembers(Vector members) {
        updateHateBars(members);
    }

    /**
     * Hides every bar; used when the target changes or is lost.
     */
    public void clearBars() {
        for (int i = 0; i < bars.size(); i++) {
            ((HateBar) bars.get(i)).hide();
        }
    }

    public void updateHateBars(Vector entities) {
        if (entities != null &&
            BattleState.getInstance().getSettingValue(7276) != 0) {
            // Mode 1 of the effect target is the only mode that can switch currentTarget.
            int effectTargetMode = EffectTarget.getInstance3().getMode();
            GuildMember topThreatMember = null;
            int maxThreat = 0;
            int secondThreat = 0;
            int ownId = NativeConnection.getAvatarUUID();
            // The top two threats are tracked only with more than one member, and a tie with the
            // top goes to second. For example, 50, 80 and 30 give max 80 and second 50. The top
            // member's color gets its lead of 30, and the others get their gap below 80.
            if (entities.size() > 1) {
                for (int i = 0; i < entities.size(); i++) {
                    GuildMember member = (GuildMember) entities.get(i);
                    if (member == null)
                        continue;
                    // Threat is read against currentTarget before any switch below, and the own
                    // avatar is included, so after a switch the max and second values still belong
                    // to the old target.
                    int threat = AggroTable.getInstance()
                            .getValue(currentTarget, member.getId());
                    if (threat > maxThreat) {
                        secondThreat = maxThreat;
                        topThreatMember = member;
                        maxThreat = threat;
                    } else if (threat > secondThreat) {
                        secondThreat = threat;
                    }
                }
            }
            // A new attacking target in mode 1 resets the bars and the hold timer, then returns
            // without recomputing the highlight.
            if (effectTargetMode == 1) {
                int newTargetId = EffectTarget.getInstance3().getTargetId();
                BattleCharacter target = MobCache.getInstance()
                        .getMobById(newTargetId);
                // A switch needs a different id that MobCache knows and whose mob is attacking;
                // otherwise control falls through to the regular pass on the old target.
                if (currentTarget != newTargetId &&
                    target != null &&
                    target.isAttacking()) {
                    clearBars();
                    currentTarget = newTargetId;
                    ChatLogView.getInstance()
                            .startHoldTimer(currentTarget);
                    int barIndex = 0;
                    for (int i = 0; i < entities.size(); i++) {
                        GuildMember member = (GuildMember) entities.get(i);
                        if (member != null &&
                            member.getId() != ownId &&
                            barIndex < bars.size()) {
                            if (member.hasExtra()) {
                                int threat = AggroTable.getInstance()
                                        .getValue(currentTarget, member.getId());
                                ((HateBar) bars.get(barIndex)).setTarget(threat);
                                ((HateBar) bars.get(barIndex)).setValue(threat);
                                ((HateBar) bars.get(barIndex)).update();
                                // highlightIndex still holds the value from the previous
                                // updateHighlight call.
                                boolean isHighlighted = highlightIndex == barIndex;
                                // Display mode 1 colours by margin: the top member by its lead
                                // over the second, the others by their negative gap below the top.
                                // Other modes use the fade colour, highlighted or not.
                                if (GameConfig.hateDisplayMode == 1) {
                                    if (topThreatMember != member) {
                                        ((HateBar) bars.get(barIndex)).setColor(
                                                ChatLogView.getInstance()
                                                        .getDamageColor(
                                                                target.isSkillTarget(member.getId()),
                                                                threat - maxThreat));
                                    } else {
                                        ((HateBar) bars.get(barIndex)).setColor(
                                                ChatLogView.getInstance()
                                                        .getDamageColor(
                                                                target.isSkillTarget(member.getId()),
                                                                threat - secondThreat));
                                    }
                                } else {
                                    ((HateBar) bars.get(barIndex)).setColor(
                                            ChatLogView.getInstance()
                                                    .getFadeColor(isHighlighted));
                                }
                            }
                            barIndex++;
                        }
                    }
                    return;
                }
            }
            // A missing, dead, or non-attacking target clears the bars and resets the target to 0.
            if (currentTarget <= 0) {
                clearBars();
                currentTarget = 0;
                return;
            }
            BattleCharacter target = MobCache.getInstance()
                    .getMobById(currentTarget);
            if (target == null) {
                clearBars();
                currentTarget = 0;
                return;
            }
            if (!target.isAttacking()) {
                clearBars();
                currentTarget = 0;
                return;
            }
            // Regular pass, in the same slot order as refreshBars, with one bar per other member.
            int barIndex = 0;
            for (int i = 0; i < entities.size(); i++) {
                GuildMember member = (GuildMember) entities.get(i);
                if (member != null &&
                    member.getId() != ownId &&
                    barIndex < bars.size()) {
                    if (member.hasExtra()) {
                        BattleCharacter ch = MobCache.getInstance()
                                .getMobById(currentTarget);
                        int threat = AggroTable.getInstance()
                                .getValue(currentTarget, member.getId());
                        // A missing threat value hides the bar and is treated as 0 for the rest of
                        // this pass.
                        if (ch == null || threat == -1) {
                            ((HateBar) bars.get(barIndex)).hide();
                            threat = 0;
                        }
                        ((HateBar) bars.get(barIndex)).setTarget(threat);
                        ((HateBar) bars.get(barIndex)).update();
                        // Still the highlight from the previous update, because updateHighlight
                        // runs after this loop.
                        boolean isHighlighted = highlightIndex == barIndex;
                        if (GameConfig.hateDisplayMode == 1) {
                            if (topThreatMember != member) {
                                ((HateBar) bars.get(barIndex)).setColor(
                                        ChatLogView.getInstance()
                                                .getDamageColor(
                                                        ch.isSkillTarget(member.getId()),
                                                        threat - maxThreat));
                            } else {
                                ((HateBar) bars.get(barIndex)).setColor(
                                        ChatLogView.getInstance()
                                                .getDamageColor(
                                                        ch.isSkillTarget(member.getId()),
                                                        threat - secondThreat));
                            }
                        } else {
                            ((HateBar) bars.get(barIndex)).setColor(
                                    ChatLogView.getInstance()
                                            .getFadeColor(isHighlighted));
                        }
                    }
                    barIndex++;
                }
            }
            // Runs only on this path and after every bar is updated; a target switch or loss
            // leaves highlightIndex as it was.
            updateHighlight();
        }
    }

    /**
     * The last bar whose value / 257 exceeds the fade wins, e.g. a value of 25700 compares as 100.
     * The result is -1 when none does.
     */
    public void updateHighlight() {
        // hateFade is read on every call, so a change to it takes effect on the next update.
        int fade = ChatLogView.getInstance().hateFade;
        int best = -1;
        for (int i = 0; i < bars.size(); i++) {
            // Integer division, so with a fade of 100 a bar needs a value of at least 25957 (257 *
            // 101).
            if (fade < ((HateBar) bars.get(i)).getValue() / 257) {
                best = i;
            }
        }
        highlightIndex = best;
    }
}
