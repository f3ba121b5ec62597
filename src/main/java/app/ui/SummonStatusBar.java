/*
 * Draws the player's status bar and the summon unit buttons over a native UI animation, and
 * handles touches on them. init() must run first: loadResources loads the files and reads every
 * part rectangle that the other methods use to place text and test touches. Each frame,
 * updateStatusBar reads player and battle state, rescales the native HP, MP, op and shin bars,
 * sizes the exp gauge, hands buff icon ids to the buff list and caches the shown HP and MP for
 * draw. checkSummonButtons toggles showChat, which drawSummonButtons reads to decide whether the
 * per-slot buttons appear.
 */
package app.ui;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TouchInput;
import app.player.EffectTarget;
import app.player.FamiliarAi;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.skill.BattleState;
import app.skill.CharacterStats;
import app.skill.FriendRoster;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.skill.ItemInventory;
import app.skill.LevelTable;
import app.ui2.Apostoria;
import app.ui2.MainMenu;
import app.ui2.ShortcutManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.renbetra.ScriptManager;
import geometry.TouchPoint;
import app.config2.VicinageManager;

import java.util.List;
import java.util.Vector;

public class SummonStatusBar {
   private final int indexA;
   private final int indexB;
   private final int indexC;
   private final int indexD;
   /**
    * loadResources copies the top-left corners of these parts into partPositions in this order.
    * draw uses index 0 for the Lv. label, 1 for HP and 2 for MP, and fontSize is index 0's height.
    */
   private static final String[] partNames = new String[]{"lv_icon_str", "sb_hp_str", "sb_mp_str"};
   private int hpValue;
   private int hpMax;
   private int mpValue;
   private int mpMax;
   private int fontSize;
   private boolean showChat;
   private final Sprite expGauge;
   private final BuffDisplay buffList;
   /**
    * Index 0 opens /ui/statusbar.dat at scale 5.0; indexes 1 to 3 are added to it as bitmaps.
    */
   private static final String[] barFiles = new String[]{"/ui/parts01.dat", "/ui/base_black.dat", "/ui/parts_icon01.dat", "/ui/parts_icon_test.dat"};
   /**
    * Loaded only when summonEnabled is 1: the first entry opens /ui/summon_unit_button.dat and
    * each later entry is added to it as a bitmap.
    */
   private static final String[] chatFiles = new String[]{"/ui/parts03.dat", "/ui/parts_icon01.dat"};
   private final int[][] partPositions;
   /**
    * Part rectangles read in loadResources: [0] and [1] are left and top, [2] and [3] are right
    * and bottom, as draw, updateStatusBar and onTouch use them.
    */
   private int[] expPosition;
   private int[] namePosition;
   private int[] levelPosition;
   private int[] mpPosition;
   private int[] hpPosition;

   /**
    * Only allocates; no native file is touched until init(), and the empty four-element rectangles
    * remain until loadResources replaces them.
    */
   public SummonStatusBar() {
      this.indexA = 0;
      this.indexB = 1;
      this.indexC = 2;
      this.indexD = 3;
      this.showChat = false;
      this.expGauge = new Sprite();
      this.buffList = new BuffDisplay();
      this.partPositions = new int[partNames.length][2];
      this.expPosition = new int[4];
      this.namePosition = new int[4];
      this.levelPosition = new int[4];
      this.mpPosition = new int[4];
      this.hpPosition = new int[4];
   }

   // Tapping the already targeted summon applies a transform shortcut to it; otherwise it becomes the target.
   private void summonClick(FieldCharacter character) {
      if (character.getCharId() == EffectTarget.getInstance3().getTargetId() && EffectTarget.getInstance3().isActive()) {
         // Types 1 and 2 return before targeting is cleared, so the summon stays targeted whether
         // or not the transform ran; no slot, or any other type, falls through and deactivates
         // targeting.
         ShortcutManager.ShortcutRow.ShortcutSlot slot = ShortcutManager.getInstance().getCurrentSlot();
         if (slot != null) {
            switch(slot.type) {
            case 1:
            case 2:
               if (slot.id != 0) {
                  CharacterStats stats = NativeConnection.getCharacterStats(slot.id);
                  // The transform runs only when the slot id has stats and their state is 13.
                  if (stats != null && stats.getState() == 13) {
                     PlayerActor.getInstance2().changeTransform(slot.id, slot.count);
                  }
               }
               return;
            }
         }

         EffectTarget.getInstance3().setActive(false);
      } else {
         // Summons are targeted with type 3; onTouch targets the player with type 10.
         EffectTarget.getInstance3().setTarget(character.getCharId(), 3);
         EffectTarget.getInstance3().setActive(true);
      }

   }

   public void release() {
      this.releaseResources();
      this.expGauge.release();
   }

   public void releaseResources() {
      NativeUImanager.deleteSsaFile("/ui/statusbar.dat");
   }

   /**
    * Each label is drawn twice: a shadow pass one pixel right and down in one fixed colour, then
    * the real pass at the exact spot in a colour picked from battle state, giving a drop shadow.
    */
   public void draw() {
      this.expGauge.draw();
      GlTextRenderer.setTextColor(-16777216);
      GlTextRenderer.setFontSize(this.fontSize);
      GlTextRenderer.drawText("HP", this.partPositions[1][0] + 1, this.partPositions[1][1] + 1);
      GlTextRenderer.drawText("MP", this.partPositions[2][0] + 1, this.partPositions[2][1] + 1);
      // Numbers use a font 10/9 of the HP rectangle height, e.g. a rectangle 18 pixels high gives
      // size 20.
      GlTextRenderer.setFontSize((this.hpPosition[3] - this.hpPosition[1]) * 10 / 9);
      GlTextRenderer.drawTextRightAligned(String.valueOf(this.hpValue), this.hpPosition[2] + 1, this.hpPosition[1] + 1);
      GlTextRenderer.drawTextRightAligned(String.valueOf(this.mpValue), this.mpPosition[2] + 1, this.mpPosition[1] + 1);
      Apostoria.ParamSet params = Apostoria.getInstance().getParams();
      boolean highlightLevel = false;
      // The first true check wins, so this order sets the priority when several states hold at
      // once; the GM colour applies only when no battle state matches.
      if (BattleState.getInstance().isActive()) {
         GlTextRenderer.setTextColor(-1022846);
      } else if (BattleState.getInstance().isBlocked()) {
         GlTextRenderer.setTextColor(-987036);
      } else if (BattleState.getInstance().canUseItem()) {
         GlTextRenderer.setTextColor(-24576);
      } else if (BattleState.getInstance().hasSkillFlagOff()) {
         GlTextRenderer.setTextColor(-12829636);
      } else if (BattleState.getInstance().isEnabledFlag()) {
         GlTextRenderer.setTextColor(-52686);
      } else if (BattleState.getInstance().hasPremiumEffect()) {
         GlTextRenderer.setTextColor(-16728321);
      } else if (BattleState.getInstance().hasSkillFlag257Off()) {
         GlTextRenderer.setTextColor(-16765893);
      } else if (BattleState.getInstance().hasSkillFlag258Off()) {
         GlTextRenderer.setTextColor(-7412994);
      } else if (BattleState.getInstance().isSkillHeavy()) {
         GlTextRenderer.setTextColor(-7405568);
      } else if (BattleState.getInstance().canUseSkill()) {
         GlTextRenderer.setTextColor(-8388480);
      } else if (VicinageManager.getInstance().isGm(PlayerActor.getInstance2().getName())) {
         GlTextRenderer.setTextColor(-256);
      } else {
         // The level highlight is possible only on this last branch, so any battle state or the GM
         // colour overrides it.
         highlightLevel = params.points > 0;
         GlTextRenderer.setTextColor(-1);
      }

      GlTextRenderer.setFontSize(this.fontSize);
      GlTextRenderer.drawText("HP", this.partPositions[1][0], this.partPositions[1][1]);
      GlTextRenderer.drawText("MP", this.partPositions[2][0], this.partPositions[2][1]);
      GlTextRenderer.setFontSize((this.hpPosition[3] - this.hpPosition[1]) * 10 / 9);
      GlTextRenderer.drawTextRightAligned(String.valueOf(this.hpValue), this.hpPosition[2], this.hpPosition[1]);
      GlTextRenderer.drawTextRightAligned(String.valueOf(this.mpValue), this.mpPosition[2], this.mpPosition[1]);
      String text;
      if (GameConfig.playerNameMode == 1) {
         // Anonymous mode: show the player's position in the roster instead of the name.
         int playerNumber = 1;
         FriendRoster roster = GuildInfo.getInstance().getInviteList();
         int index = 0;

         // Counts roster members before the first whose id equals the player's job id: a match at
         // index 2 shows PLAYER3, and no match shows the roster size plus one.
         while(true) {
            if (index < roster.getMembers().size()) {
               if (PlayerActor.getInstance2().getJobId() != ((GuildMember)roster.getMembers().get(index)).getId()) {
                  ++playerNumber;
                  ++index;
                  continue;
               }
            }

            text = "PLAYER" + playerNumber;
            GlTextRenderer.drawText(text, this.namePosition[0], this.namePosition[1]);
            break;
         }
      } else {
         text = PlayerActor.getInstance2().getName3();
         GlTextRenderer.drawText(text, this.namePosition[0], this.namePosition[1]);
      }

      // Recolours only what follows, the level and Lv. texts; the name and the numbers keep the
      // plain colour.
      if (highlightLevel) {
         GlTextRenderer.setTextColor(-3276851);
      }

      // When points are above zero, the level computed from params is shown; otherwise getPower's
      // value is shown.
      if (params.points > 0) {
         text = String.valueOf(params.getLevel(params.points));
         GlTextRenderer.drawText(text, this.levelPosition[0], this.levelPosition[1]);
      } else {
         text = String.valueOf(PlayerActor.getInstance2().getPower());
         GlTextRenderer.drawText(text, this.levelPosition[0], this.levelPosition[1]);
      }

      // Lv. is drawn once, without a shadow pass, in whatever colour the level used.
      GlTextRenderer.drawText("Lv.", this.partPositions[0][0], this.partPositions[0][1]);
   }

   // The names GameScene drives the bar by.
   public void init() {
      this.loadResources();
   }

   public void update() {
      this.updateStatusBar();
   }

   public boolean handleTouch(int pointerIndex) {
      return this.onTouch(pointerIndex);
   }

   public void drawIcons() {
      this.refreshAbnormal();
   }

   public void drawHint() {
      this.drawSummonButtons();
   }

   /**
    * Draws the buff icons, then their labels, from the ids that updateStatusBar last set.
    */
   public void refreshAbnormal() {
      this.buffList.render();
      this.buffList.renderLabel();
   }

   public void updateStatusBar() {
      // The HP bar takes getMp and getComboLevel, and the MP bar takes getHp and getTargetCount; a
      // positive status index replaces both limits, with itself and getTargetId.
      int hp = PlayerActor.getInstance2().getMp();
      int hpLimit = PlayerActor.getInstance2().getComboLevel();
      int mp = PlayerActor.getInstance2().getHp();
      int mpLimit = PlayerActor.getInstance2().getTargetCount();
      if (PlayerActor.getInstance2().getStatusIndex() > 0) {
         hpLimit = PlayerActor.getInstance2().getStatusIndex();
         mpLimit = PlayerActor.getInstance2().getTargetId();
      }

      // Each value is capped at its limit and then raised to zero if negative, so the shown
      // numbers stay within 0..limit when the limit is non-negative.
      if (hp > hpLimit) {
         hp = hpLimit;
      }

      if (mp > mpLimit) {
         mp = mpLimit;
      }

      if (hp < 0) {
         hp = 0;
      }

      // The native bar is rescaled only when the value differs from the cached hpValue or the
      // limit differs from hpMax. For example, 150 of 200 scales sb_hpber to 0.75 wide, and min
      // keeps the scale at most 1.
      if (hp != this.hpValue || hpLimit != this.hpMax) {
         float hpScale = (float)hp / (float)hpLimit;
         hpScale = Math.min(hpScale, 1.0F);
         NativeUImanager.changeScale("/ui/statusbar.dat", "sb_hpber", hpScale, 1.0F);
         this.hpValue = hp;
      }

      if (mp < 0) {
         mp = 0;
      }

      if (mp != this.mpValue || mpLimit != this.mpMax) {
         // MP has no min cap; the clamp above already holds mp at or below mpLimit.
         NativeUImanager.changeScale("/ui/statusbar.dat", "sb_mpber", (float)mp / (float)mpLimit, 1.0F);
         this.mpValue = mp;
      }

      int opValue = PlayerActor.getInstance2().getAttackCount();
      int opMax = PlayerActor.getInstance2().getOpMax();
      int shinValue = PlayerActor.getInstance2().getActionCounter();
      int shinMax = PlayerActor.getInstance2().getDoubleComboLevel();
      // At most one extra bar shows: the op bar when opMax is positive, otherwise the shin bar
      // when shinValue is positive. The other bar, or both, is scaled to zero.
      if (opMax > 0) {
         NativeUImanager.changeScale("/ui/statusbar.dat", "sb_opber", (float)opValue / (float)opMax, 1.0F);
         NativeUImanager.changeScale("/ui/statusbar.dat", "sb_shinbar", 0.0F, 1.0F);
      } else if (shinValue > 0) {
         NativeUImanager.changeScale("/ui/statusbar.dat", "sb_opber", 0.0F, 1.0F);
         NativeUImanager.changeScale("/ui/statusbar.dat", "sb_shinbar", (float)shinValue / (float)shinMax, 1.0F);
      } else {
         NativeUImanager.changeScale("/ui/statusbar.dat", "sb_opber", 0.0F, 1.0F);
         NativeUImanager.changeScale("/ui/statusbar.dat", "sb_shinbar", 0.0F, 1.0F);
      }

      Apostoria.ParamSet params = Apostoria.getInstance().getParams();
      double expRatio;
      // With points, the ratio is the exp at that index over the threshold for its level;
      // otherwise it is bodyType over getAdjustedSpeed.
      if (params.points > 0) {
         expRatio = (double)params.exp[params.points] / (double)LevelTable.getThreshold(params.getLevel(params.points));
      } else {
         expRatio = (double)PlayerActor.getInstance2().bodyType / (double)PlayerActor.getInstance2().getAdjustedSpeed();
      }

      // Capped at 1 so the gauge never outgrows exp_hit; e.g. 0.5 on a 200-wide exp_hit makes it
      // 100 wide, always at full height.
      if (expRatio > 1.0D) {
         expRatio = 1.0D;
      }

      this.expGauge.setSize((int)(expRatio * (double)(this.expPosition[2] - this.expPosition[0])), this.expPosition[3] - this.expPosition[1]);
      // Battle flags add fixed ids 1 to 11 (4 is never added) in a fixed order, and the extra
      // checks below append after them. updateIds receives the whole vector once all checks have
      // run.
      Vector icons = new Vector();
      if (BattleState.getInstance().isActive()) {
         icons.add(Integer.valueOf(1));
      }

      if (BattleState.getInstance().isBlocked()) {
         icons.add(Integer.valueOf(2));
      }

      if (BattleState.getInstance().hasSkillFlagOff()) {
         icons.add(Integer.valueOf(3));
      }

      if (BattleState.getInstance().canUseItem()) {
         icons.add(Integer.valueOf(5));
      }

      if (BattleState.getInstance().isEnabledFlag()) {
         icons.add(Integer.valueOf(6));
      }

      if (BattleState.getInstance().hasPremiumEffect()) {
         icons.add(Integer.valueOf(7));
      }

      if (BattleState.getInstance().hasSkillFlag257Off()) {
         icons.add(Integer.valueOf(8));
      }

      if (BattleState.getInstance().hasSkillFlag258Off()) {
         icons.add(Integer.valueOf(9));
      }

      if (BattleState.getInstance().isSkillHeavy()) {
         icons.add(Integer.valueOf(10));
      }

      if (BattleState.getInstance().canUseSkill()) {
         icons.add(Integer.valueOf(11));
      }

      if (GameConfig.extraListEnabled == 1) {
         // The list from getIdList is cleared on each pass and gets exactly the extra ids appended
         // to icons below, in the same order.
         List ids = this.buffList.getIdList();
         ids.clear();
         if (ScriptManager.getInstance().getState().getCountA() > 0) {
            ids.add(Integer.valueOf(7133));
            icons.add(Integer.valueOf(7133));
         }

         if (ScriptManager.getInstance().getState().getCountB() > 0) {
            ids.add(Integer.valueOf(7072));
            icons.add(Integer.valueOf(7072));
         }

         if (ScriptManager.getInstance().getState().getCountC() > 0) {
            ids.add(Integer.valueOf(7318));
            icons.add(Integer.valueOf(7318));
         }

         // Combo count and, further down, max SP add their own value as the id rather than a fixed
         // one; combo also needs comboIconEnabled.
         if (GameConfig.comboIconEnabled == 1 && PlayerActor.getInstance2().comboCount != 0) {
            ids.add(Integer.valueOf(PlayerActor.getInstance2().comboCount));
            icons.add(Integer.valueOf(PlayerActor.getInstance2().comboCount));
         }

         if (BattleState.getInstance().getTotal() > 0) {
            ids.add(Integer.valueOf(20011));
            icons.add(Integer.valueOf(20011));
         }

         if (BattleState.getInstance().getPenalty() > 0) {
            ids.add(Integer.valueOf(7423));
            icons.add(Integer.valueOf(7423));
         }

         if (BattleState.getInstance().getLastAction() > 0) {
            ids.add(Integer.valueOf(7434));
            icons.add(Integer.valueOf(7434));
         }

         if (BattleState.getInstance().getMaxSp() != 0) {
            ids.add(Integer.valueOf(BattleState.getInstance().getMaxSp()));
            icons.add(Integer.valueOf(BattleState.getInstance().getMaxSp()));
         }

         if (BattleState.getInstance().getBurstLimit() > 0) {
            ids.add(Integer.valueOf(7487));
            icons.add(Integer.valueOf(7487));
         }

         if (BattleState.getInstance().getCooldown() > 0) {
            ids.add(Integer.valueOf(7507));
            icons.add(Integer.valueOf(7507));
         }

         if (BattleState.getInstance().getCount3() > 0) {
            ids.add(Integer.valueOf(7508));
            icons.add(Integer.valueOf(7508));
         }
      }

      // When summonSelectEnabled is 1, the buff list is pointed at the player's job id before the
      // ids are handed over.
      if (GameConfig.summonSelectEnabled == 1) {
         this.buffList.setTargetId(PlayerActor.getInstance2().getJobId());
      }

      this.buffList.updateIds(icons);
   }

   public void drawSummonButtons() {
      // Three entries, one per summon_unit_button_hit1..3 part, each marked true when
      // findPlayerByIds finds a familiar for the player's job id at that slot.
      boolean[] occupied = new boolean[]{false, false, false};
      int slotCount = PlayerActor.getInstance2().getAttackRange();

      int index;
      for(index = 0; index < slotCount; ++index) {
         if (VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), index) != null) {
            occupied[index] = true;
         }
      }

      GlTextRenderer.setTextColor(-1);
      NativeUImanager.gotoFrame("/ui/summon_unit_button.dat", 1);
      int[] buttonPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "summon_unit_button_hit0");
      // Part positions are divided by the screen scale before setPosition, e.g. x 300 at scale 1.5
      // becomes 200.
      NativeUImanager.setPosition("/ui/summon_unit_button.dat", (int)((float)buttonPosition[0] / GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)buttonPosition[1] / GlTextRenderer.getScreenInfo().getScaleY()));
      NativeUImanager.drawSsaOne("/ui/summon_unit_button.dat");
      GlTextRenderer.drawTextAtPart(ISFramework.getString("unit"), "/ui/summon_unit_button.dat", "chat_str");
      // The per-slot buttons appear only while showChat is on; occupied slots label in one colour
      // and empty slots in another.
      if (this.showChat) {
         for(index = 0; index < slotCount; ++index) {
            if (occupied[index]) {
               GlTextRenderer.setTextColor(-1);
            } else {
               GlTextRenderer.setTextColor(-7829368);
            }

            int[] slotPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "summon_unit_button_hit" + (index + 1));
            NativeUImanager.setPosition("/ui/summon_unit_button.dat", (int)((float)slotPosition[0] / GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)slotPosition[1] / GlTextRenderer.getScreenInfo().getScaleY()));
            NativeUImanager.drawSsaOne("/ui/summon_unit_button.dat");
            GlTextRenderer.drawTextAtPart(String.format(ISFramework.getString("unit_format"), index + 1), "/ui/summon_unit_button.dat", "chat_str");
            // When the scene is ready, an occupied slot's label is redrawn with the familiar's
            // rule name appended.
            if (PlayerActor.getInstance2().isSceneReady() && occupied[index]) {
               FamiliarAi familiar = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), index);
               String debugText = String.format(ISFramework.getString("unit_format") + "  DEBUG【" + familiar.getRuleName() + "】", index + 1);
               GlTextRenderer.drawTextAtPart(debugText, "/ui/summon_unit_button.dat", "chat_str");
            }
         }
      }

      GlTextRenderer.setTextColor(-16777216);
      // Resetting to the origin keeps the shared button file from carrying the last slot's
      // position into other drawing.
      NativeUImanager.setPosition("/ui/summon_unit_button.dat", 0, 0);
   }

   /**
    * Must run before draw, update and touch handling, which all read the rectangles set here.
    */
   public void loadResources() {
      this.expGauge.loadFromZip("ui.zip", "ui/exp_bar.dat");
      NativeUImanager.loadSsaFile(ReportConfig.reportDir, "/ui/statusbar.dat", barFiles[0], 5.0F);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/statusbar.dat", barFiles[1]);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/statusbar.dat", barFiles[2]);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/statusbar.dat", barFiles[3]);
      // Frame 2 is selected before any part is read, so every rectangle comes from that frame.
      NativeUImanager.gotoFrame("/ui/statusbar.dat", 2);
      this.hpPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "hp_str");
      this.mpPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "mp_str");
      this.levelPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "lv_str");
      this.namePosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "name_str");
      this.expPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "exp_hit");
      this.expGauge.setOffset(this.expPosition[0], this.expPosition[1]);
      int[] abnormalPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "abnormal_start");
      this.buffList.setOrigin(abnormalPosition, 0);
      int[] labelPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", partNames[0]);
      // This label's height sets the font size for the HP, MP and Lv. captions.
      this.fontSize = labelPosition[3] - labelPosition[1];

      for(int index = 0; index < partNames.length; ++index) {
         int[] partPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", partNames[index]);
         this.partPositions[index][0] = partPosition[0];
         this.partPositions[index][1] = partPosition[1];
      }

      if (GameConfig.summonEnabled == 1) {
         NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/summon_unit_button.dat", chatFiles[0], 0.0F);

         for(int index = 1; index < chatFiles.length; ++index) {
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/summon_unit_button.dat", chatFiles[index]);
         }

         NativeUImanager.gotoFrame("/ui/summon_unit_button.dat", 1);
      }

      // Zeroing the caches makes the next update rescale the bars unless both value and limit are
      // also zero; with showChat false, the slot buttons start hidden.
      this.hpValue = 0;
      this.hpMax = 0;
      this.mpValue = 0;
      this.mpMax = 0;
      this.showChat = false;
   }

   public boolean onTouch(int pointerIndex) {
      TouchPoint point = TouchInput.getTouchPoint(pointerIndex);
      // The hit area is the top band, screen width / 15 tall (64 pixels on a 960-wide screen),
      // strictly between the name rectangle's left and right edges; any touch there is consumed.
      if (point.y >= 0.0F && point.y < (float)(GlTextRenderer.getScreenWidth() / 15) && (float)this.namePosition[0] < point.x && point.x < (float)this.namePosition[2]) {
         // Tapping the name while the player is the active target applies the current shortcut to
         // the player and then ends targeting; with no slot, the touch is still consumed and
         // targeting stays on.
         if (EffectTarget.getInstance3().getTargetId() == PlayerActor.getInstance2().getJobId() && EffectTarget.getInstance3().isActive()) {
            ShortcutManager.ShortcutRow.ShortcutSlot slot = ShortcutManager.getInstance().getCurrentSlot();
            if (slot == null) {
               return true;
            }

            int id = slot.id;
            int count = slot.count;
            switch(slot.type) {
            case 1:
            case 2:
               PlayerActor.getInstance2().changeTransform(id, count);
               break;
            // Types 3 and 4 use an item by id, 5 equips it and 6 uses a skill; any other type does
            // nothing before targeting ends.
            case 3:
            case 4:
               ItemInventory.getInstance().useItem(id);
               break;
            case 5:
               PlayerActor.getInstance2().equipItem(id);
               break;
            case 6:
               PlayerActor.getInstance2().useSkill(id, true, true);
            }

            EffectTarget.getInstance3().setActive(false);
         } else {
            // Otherwise the player is set as the target with type 10.
            EffectTarget.getInstance3().setTarget(PlayerActor.getInstance2().getJobId(), 10);
         }

         return true;
      } else {
         // Touches elsewhere reach the summon buttons only when summons are enabled, the skill
         // slot is 0, the connection is up and menu 1 is current. The && operator stops at the
         // first false check, so updateTouchParts runs only when all of these hold.
         return GameConfig.summonEnabled == 1 && PlayerActor.getInstance2().getSkillSlot() == 0 && NativeConnection.isConnected() && MainMenu.getCurrentMenu() == 1 && this.checkSummonButtons();
      }
   }

   boolean checkSummonButtons() {
      // updateTouchParts returns how many touchNames entries are filled; only DOWN entries act,
      // and the first part handled returns true.
      int count = NativeUImanager.updateTouchParts("/ui/statusbar.dat");

      // touchNames holds pairs of part name and touch state.
      for(int index = 0; index < count; index += 2) {
         String partName = NativeUImanager.touchNames[index];
         if (NativeUImanager.touchNames[index + 1].equals("DOWN")) {
            // hit0 toggles the slot buttons even while they are hidden.
            if (partName.equals("summon_unit_button_hit0")) {
               this.showChat = !this.showChat;
               ISFramework.moveToPart(index);
               return true;
            }

            // hit1 to hit3 map to familiar slots 0 to 2 and act only while the buttons are shown
            // and a familiar exists there; an empty slot lets the scan go on.
            if (this.showChat) {
               FamiliarAi familiar;
               if (partName.equals("summon_unit_button_hit1")) {
                  familiar = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), 0);
                  if (familiar != null) {
                     this.summonClick(familiar);
                     ISFramework.moveToPart(index);
                     return true;
                  }
               }

               if (partName.equals("summon_unit_button_hit2")) {
                  familiar = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), 1);
                  if (familiar != null) {
                     this.summonClick(familiar);
                     ISFramework.moveToPart(index);
                     return true;
                  }
               }

               if (partName.equals("summon_unit_button_hit3")) {
                  familiar = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), 2);
                  if (familiar != null) {
                     this.summonClick(familiar);
                     ISFramework.moveToPart(index);
                     return true;
                  }
               }
            }
         }
      }

      // No DOWN entry matched a handled part, so the touch passes on.
      return false;
   }
}
