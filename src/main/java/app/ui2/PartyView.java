/*
 * Party list overlay that shows up to three party members other than the player's own avatar,
 * taken from the guild invite roster. Each row has a name colored by the member's flags, HP and MP
 * bars, and a status gauge. load() loads the partylist frame, reads the row positions and gauge
 * origins, and shows the StatusPanel and PmPanel singletons. update() shows or hides the overlay
 * from the roster size, scales the bars, feeds flag-derived ids to the gauges and advances the
 * gauges on a timer. draw() renders the rows, and handleTouch() maps row hits to selectMember().
 * All four methods count rows the same way, skipping null members and the own avatar.
 */
package app.ui2;

import app.renbetra.ScriptManager;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.VicinageManager;
import app.field.MapManager;
import app.player.EffectTarget;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.skill.FriendRoster;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.ui.BuffDisplay;
import app.ui.GlTextRenderer;
import app.ui.PmPanel;
import app.ui.StatusPanel;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.Vector;

public class PartyView extends BaseView {
    private static final String[] partFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    /**
     * Static and shared by all instances; load() assigns both panels.
     */
    private static StatusPanel statusPanel = null;
    private static PmPanel pmPanel = null;
    private int barHeight;
    private boolean visible;
    /**
     * Adds up frame deltas between gauge advances, and update() resets it once it passes 1000.
     */
    private double elapsed;
    /**
     * Per-row text origins taken from the pm1_str to pm3_str parts; the row count also caps how
     * many members are shown.
     */
    private int[][] hpBarPos = new int[][]{new int[2], new int[2], new int[2]};
    private BuffDisplay[] gauges = new BuffDisplay[3];

    /**
     * targetIndex counts only non-null members other than the own avatar, so it matches the row
     * numbering in draw(). It returns false when the roster or list is missing or no member has
     * that index. Tapping the member that is already the active target applies a pending item of
     * type 1 or 2 through changeTransform() when its id is non-zero, and otherwise turns the
     * target off. Tapping any other member makes it the target with mode 2 and the selected id.
     */
    private boolean selectMember(int targetIndex) {
        FriendRoster roster = GuildInfo.getInstance().getInviteList();
        if (roster == null) {
            return false;
        }
        Vector members = roster.getList();
        if (members == null) {
            return false;
        }
        int ownUuid = NativeConnection.getAvatarUUID();
        int seen = 0;
        for (int i = 0; i < members.size(); i++) {
            GuildMember member = (GuildMember) members.get(i);
            if (member == null || member.getId() == ownUuid) continue;
            if (targetIndex == seen) {
                if (member.getId() == EffectTarget.getInstance3().getTargetId() && EffectTarget.getInstance3().isActive()) {
                    ChatCommandSender.ItemEntry pending = ChatCommandSender.getInstance().getCurrentItem();
                    if (pending != null && (pending.type == 1 || pending.type == 2)) {
                        if (pending.id != 0) {
                            PlayerActor.getInstance2().changeTransform(pending.id, pending.count);
                        }
                        return true;
                    }
                    EffectTarget.getInstance3().setActive(false);
                    return true;
                }
                EffectTarget.getInstance3().setTarget(member.getId(), 2);
                VicinageManager.getInstance().setSelectedId(member.getId());
                return true;
            }
            ++seen;
        }
        return false;
    }

    private void gotoFrame(int frame) {
        NativeUImanager.gotoFrame("/ui/partylist.dat", frame);
    }

    @Override
    public void onStart() {
        // Starting deletes the frame file, the same as stopping, and update() uses this to hide
        // the list.
        this.onStop();
    }

    @Override
    public void onStop() {
        NativeUImanager.deleteSsaFile("/ui/partylist.dat");
    }

    public void draw() {
        if (!this.visible) {
            return;
        }
        // Drawing is skipped only while a script is busy and the current map is a private field.
        if (!(!ScriptManager.getInstance().isBusy() || !MapManager.getInstance().isPrivateField())) {
            return;
        }
        NativeUImanager.drawSsaOne("/ui/partylist.dat");
        GlTextRenderer.setFontSize(this.barHeight);
        GlTextRenderer.setTextColor(-1);
        FriendRoster roster = GuildInfo.getInstance().getInviteList();
        if (roster == null) {
            return;
        }
        Vector members = roster.getList();
        if (members == null) {
            return;
        }
        int ownUuid = NativeConnection.getAvatarUUID();
        int row = 0;
        for (int i = 0; i < members.size() && row < this.hpBarPos.length; ++i) {
            GuildMember member = (GuildMember) members.get(i);
            if (member == null || member.getId() == ownUuid) continue;
            // Members without extra data get one fixed color; otherwise the first set flag in this
            // order picks the color, and -1 is the fallback.
            if (!member.hasExtra()) {
                GlTextRenderer.setTextColor(-6515564);
            } else if (member.isFlagBit1()) {
                GlTextRenderer.setTextColor(-1022846);
            } else if (member.isFlagBit2()) {
                GlTextRenderer.setTextColor(-987036);
            } else if (member.isFlagBit3()) {
                GlTextRenderer.setTextColor(-24576);
            } else if (member.isFlagBit4()) {
                GlTextRenderer.setTextColor(-12829636);
            } else if (member.isOnline()) {
                GlTextRenderer.setTextColor(-65536);
            } else if (member.isFlagBit8()) {
                GlTextRenderer.setTextColor(-52686);
            } else if (member.isFlagBit9()) {
                GlTextRenderer.setTextColor(-16728321);
            } else if (member.isFlagBit12()) {
                GlTextRenderer.setTextColor(-16765893);
            } else if (member.isFlagBit13()) {
                GlTextRenderer.setTextColor(-7412994);
            } else if (member.isFlagBit14()) {
                GlTextRenderer.setTextColor(-7405568);
            } else if (member.isFlagBit15()) {
                GlTextRenderer.setTextColor(-8388480);
            } else {
                GlTextRenderer.setTextColor(-1);
            }
            if (GameConfig.nameMode == 1) {
                // The label uses the list index rather than the row, so if the own avatar is at
                // index 0 and the first other member is at index 1, the first row reads "PLAYER2".
                String label = "PLAYER" + (i + 1);
                GlTextRenderer.drawText(label, this.hpBarPos[row][0], this.hpBarPos[row][1]);
            } else {
                String label = ((GuildMember) members.get(i)).getName();
                GlTextRenderer.drawText(label, this.hpBarPos[row][0], this.hpBarPos[row][1]);
            }
            // Gauges are rendered only for members with extra data.
            if (member.hasExtra()) {
                this.gauges[row].setTargetId(member.getId());
                this.gauges[row].render();
            }
            ++row;
        }
        if (GameConfig.showStatusPanel != 0) {
            statusPanel.setMembers(members);
        }
    }

    public void load() {
        String dir = ReportConfig.reportDir;
        String label = "/ui/partylist.dat";
        NativeUImanager.loadSsaFileB(dir, label, partFiles[0], 2.1f);
        NativeUImanager.AddBmpFile(dir, label, partFiles[1]);
        // Row and gauge positions are read while frame 2 is shown, and the list then returns to
        // frame 0.
        this.gotoFrame(2);
        int[][] parray = new int[][]{NativeUImanager.getPartsPosition("/ui/partylist.dat", "pm1_str"), NativeUImanager.getPartsPosition("/ui/partylist.dat", "pm2_str"), NativeUImanager.getPartsPosition("/ui/partylist.dat", "pm3_str")};
        for (int i = 0; i < this.hpBarPos.length; ++i) {
            this.hpBarPos[i][0] = parray[i][0];
            this.hpBarPos[i][1] = parray[i][1];
            // The gauge origins come from the parts abnormal_start0 to abnormal_start2, one per
            // row.
            int[] pv = NativeUImanager.getPartsPosition("/ui/partylist.dat", "abnormal_start" + i);
            this.gauges[i].setOrigin(pv, 2);
        }
        this.gotoFrame(0);
        // The height of the first name part becomes the font size used by draw().
        this.barHeight = parray[0][3] - parray[0][1];
        this.visible = true;
        // All three HP and MP bars start at zero width, because the x scale is set to 0.
        for (int i = 0; i < 3; ++i) {
            NativeUImanager.changeScale("/ui/partylist.dat", "hp_ber" + i, 0.0f, 1.0f);
            NativeUImanager.changeScale("/ui/partylist.dat", "mp_ber" + i, 0.0f, 1.0f);
        }
        this.elapsed = 0.0;
        statusPanel = StatusPanel.getInstance();
        pmPanel = PmPanel.getInstance();
        statusPanel.show();
        pmPanel.show();
    }

    public void update() {
        FriendRoster roster = GuildInfo.getInstance().getInviteList();
        // As in draw(), nothing is updated while the roster or the list is missing.
        if (roster == null) {
            return;
        }
        Vector members = roster.getList();
        if (members == null) {
            return;
        }
        int size = members.size();
        // size includes the own avatar, so 2 means one other member and selects frame 0, and 4
        // selects frame 2. When the roster drops below 2, the frame file is deleted and the list
        // is hidden; when it grows back, load() runs again, which also shows the panels again.
        if (size < 2) {
            if (this.visible) {
                this.visible = false;
                this.onStart();
            }
        } else {
            if (!this.visible) {
                this.visible = true;
                this.load();
            }
            this.gotoFrame(size - 2);
        }
        int ownUuid = NativeConnection.getAvatarUUID();
        int row = 0;
        for (int i = 0; i < size && row < this.hpBarPos.length; ++i) {
            GuildMember member = (GuildMember) members.get(i);
            if (member == null || member.getId() == ownUuid) continue;
            if (member.hasExtra()) {
                FieldCharacter fc = VicinageManager.getInstance().getPlayer(member.getId());
                // A member with extra data who is not found nearby still uses up a row, and that
                // row's bars keep their previous scale.
                if (fc == null) {
                    ++row;
                    continue;
                }
                // A raw value of 128 gives a ratio of about 0.502, so the bar is drawn at roughly
                // half width.
                float hpRatio = (float) fc.getKnockX() / 255.0f;
                float mpRatio = (float) fc.getKnockY() / 255.0f;
                NativeUImanager.changeScale("/ui/partylist.dat", "hp_ber" + row, hpRatio, 1.0f);
                NativeUImanager.changeScale("/ui/partylist.dat", "mp_ber" + row, mpRatio, 1.0f);
                // Flags become gauge ids by a separate mapping (bit 3 to 5, bit 4 to 3) that does
                // not follow the color priority order in draw().
                Vector activeIds = new Vector();
                if (member.isFlagBit1()) {
                    activeIds.add(1);
                }
                if (member.isFlagBit2()) {
                    activeIds.add(2);
                }
                if (member.isFlagBit3()) {
                    activeIds.add(5);
                }
                if (member.isFlagBit4()) {
                    activeIds.add(3);
                }
                if (member.isFlagBit8()) {
                    activeIds.add(6);
                }
                if (member.isFlagBit9()) {
                    activeIds.add(7);
                }
                if (member.isFlagBit12()) {
                    activeIds.add(8);
                }
                if (member.isFlagBit13()) {
                    activeIds.add(9);
                }
                if (member.isFlagBit14()) {
                    activeIds.add(10);
                }
                if (member.isFlagBit15()) {
                    activeIds.add(11);
                }
                // Without showIds == 1 the gauge keeps whatever target id it had before, for
                // example the one set in draw().
                if (GameConfig.showIds == 1) {
                    this.gauges[row].setTargetId(member.getId());
                }
                this.gauges[row].updateIds(activeIds);
            } else {
                // Rows of members without extra data get empty bars.
                NativeUImanager.changeScale("/ui/partylist.dat", "hp_ber" + row, 0.0f, 1.0f);
                NativeUImanager.changeScale("/ui/partylist.dat", "mp_ber" + row, 0.0f, 1.0f);
            }
            ++row;
        }
        if (GameConfig.showStatusPanel != 0 && statusPanel != null) {
            statusPanel.updateMembers(members);
        }
        if (size > 0) {
            this.elapsed += (double) FrameTimer.getFrameDelta();
            // With deltas of 16, the 63rd frame brings the total to 1008, every gauge advances
            // once and the leftover is dropped.
            if (this.elapsed > 1000.0) {
                for (int i = 0; i < this.gauges.length; ++i) {
                    this.gauges[i].advanceCursor();
                }
                this.elapsed = 0.0;
            }
        } else {
            this.elapsed = 0.0;
        }
    }

    public boolean handleTouch() {
        if (!this.visible) {
            return false;
        }
        int length = NativeUImanager.updateTouchParts("/ui/partylist.dat");
        // Any event on a row hit part counts, not only UP, and the first matching pair decides the
        // result.
        for (int i = 0; i < length; i += 2) {
            String touchPart = NativeUImanager.touchNames[i];
            if ("pm1_hit".equals(touchPart)) {
                ISFramework.moveToPart(i);
                return this.selectMember(0);
            }
            if ("pm2_hit".equals(touchPart)) {
                ISFramework.moveToPart(i);
                return this.selectMember(1);
            }
            if ("pm3_hit".equals(touchPart)) {
                ISFramework.moveToPart(i);
                return this.selectMember(2);
            }
        }
        return false;
    }

    /**
     * The gauges must exist before load() calls setOrigin on them.
     */
    public PartyView() {
        for (int i = 0; i < this.gauges.length; ++i) {
            this.gauges[i] = new BuffDisplay();
        }
    }
}
