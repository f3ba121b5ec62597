/*
 * Keeps the game's integer options in the private SharedPreferences file "IRUNA_ALPHA" and pushes
 * each one into the subsystem it controls. KEYS maps a numeric setting index (0 to 61) to its
 * preference key, so the position of every name in that array is part of the stored format.
 * applySavedSettings reads the stored values with their defaults, applies them and writes them
 * back; resetToDefaults writes and applies fixed defaults; setSetting persists one changed value,
 * while applySetting applies one value without storing it. Indices 28, 30 and 31 are stored per
 * job by appending the player's job id to the key, and many entries are only touched when the
 * matching GameConfig flag is 1. The tradeOrderLocked field, filled from index 34, decides whether
 * the two camera position strings are saved and restored.
 */
package app.ui2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.config.GameConfig;
import app.config2.FileSizeTable;
import app.config2.VicinageManager;
import app.field.MapManager;
import app.input.KeyInput;
import app.island.CameraControl;
import app.player.PlayerActor;
import app.skill.BattleState;
import app.skill.CharaNameCache;
import app.skill.OnlineStatusManager;
import app.ui.BuffDisplay;
import app.ui.CameraManager;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.DrawQueue;
import app.ui.GlTextRenderer;
import app.ui.TouchRingEffect;
import audio.BgmPlayer;
import audio.SePlayer;
import game.battle.MobCache;

public class SettingsManager {
   /**
    * Created eagerly when the class loads; the null check in getInstance only recreates it if this
    * field is ever cleared.
    */
   private static SettingsManager instance = new SettingsManager();
   /**
    * Copy of setting 34, filled by applySavedSettings, applySetting and resetToDefaults; when it
    * is 1 the four camera position load and save methods at the end do nothing. It stays 0 until
    * one of those three has run.
    */
   private int tradeOrderLocked = 0;
   /**
    * Index-to-key table. Every method addresses a setting by its position here, so entries must
    * not be reordered or removed, or stored values would be read under another meaning. Entries
    * 28, 30 and 31 are prefixes to which a job id is appended.
    */
   public static final String[] KEYS = {"V_FLAG", "BGM_VOLUME", "SE_VOLUME", "BUTTON_EFFECT_FLAG", "DAMAGE_DRAW_FLAG",
         "MAP_DRAW_FLAG", "DRAW_PARTY_ONLY", "PLAYER_DRAW_FLAG", "PLAYER_DRAW_TYPE", "PLAYER_DRAW_COUNT",
         "PLAYER_ISL_AVATER", "SHORTCUT", "SHORTCUT_EXTEND", "BUFF_DRAW_FLAG", "LOG_MOVE_FLAG", "LOG_LENGTH_GAUGE",
         "MAP_MISSION_ASSIST", "ABNORMAL", "DRAWTELL", "SPBUFF_DRAW", "RESOLUTION", "BACK_KEY", "BACK_DOWNLOAD",
         "BONE_EFFECT", "UV_ANIMATION", "REVERSE_WINDOW", "MONSTER_AB_TIME", "ACQUAINTANCE_ONLY_EFFECT",
         "AUTO_NORMAL_ATTACK", "BATTLE_ERROR_LOG_FILTER", "SETTING_BUFF_VIEW", "UNIT_TARGET_MENU",
         "CONTINUING_EFFECT_DISPLAY_SETTING", "AUTO_FOLLOW_CAMERA", "SAVE_CAMERA_POS", "CAMERA_POS",
         "ISLABD_CAMERA_POS", "STORAGE_MENU_UI", "SHORTCUT_TOUCH_COLLISION", "SHOW_CHARA_ID", "AUTO_ITEM_HP_LEFT",
         "AUTO_ITEM_HP_RIGHT", "AUTO_ITEM_MP_LEFT", "AUTO_ITEM_MP_RIGHT", "AUTO_ITEM_UNIT", "AUTO_ITEM_ACTIVE",
         "SET_TYPE_TRADE_ORDER_SLOT", "SET_TYPE_TRADE_ORDER_COLOR", "SET_TYPE_ONLINESTATUS_FRIEND",
         "SET_TYPE_ONLINESTATUS_GUILD", "SET_TYPE_ONLINESTATUS_TARGET", "SET_TYPE_CHANGEWHILEAWAYTIME",
         "SET_TYPE_ONLINESTATUS_FIELD", "SET_TYPE_TRADE_DESIRED_COLOR", "SET_TYPE_SORT_MODEL", "SET_TYPE_QUEST_MODE",
         "SET_TYPE_SHORTCUT_RESIZE", "SET_TYPE_DISPLAY_BLACKLIST_CHARA", "SET_TYPE_KICKS_BLACKLIST_PARTY_MEMBER",
         "SET_TYPE_KICKS_BLACKLIST_GROUP_MEMBER", "SET_TYPE_SETTING_SKIP_BUTTON", "SET_TYPE_SETTING_FULLSCREEN"};

   /**
    * Returns the shared instance, which holds tradeOrderLocked.
    */
   public static SettingsManager getInstance() {
      if (instance == null) {
         instance = new SettingsManager();
      }

      return instance;
   }

   /**
    * Default for setting 29 in both applySavedSettings and resetToDefaults: 1 when
    * GameConfig.altDefaultsFlag is 1, otherwise 0.
    */
   private int defaultFlagValue() {
      return GameConfig.altDefaultsFlag == 1 ? 1 : 0;
   }

   /**
    * Default for setting 37, the inverse of defaultFlagValue: 0 when altDefaultsFlag is 1,
    * otherwise 1.
    */
   private int defaultValue37() {
      return GameConfig.altDefaultsFlag == 1 ? 0 : 1;
   }

   /**
    * Default BGM volume in percent. Both the load and reset paths scale it by 0.01, so 70 reaches
    * BgmPlayer as 0.7 and 100 as 1.0.
    */
   private int defaultBgmVolume() {
      return GameConfig.altDefaultsFlag == 1 ? 70 : 100;
   }

   /**
    * Default chat log line count for setting 15, shared by the load and reset paths.
    */
   private int defaultLogLength() {
      return 4;
   }

   /**
    * Returns the stored value for an index, with the per-job lookup for 28, 30 and 31. The index
    * must lie inside KEYS, since it is not range-checked here. Unstored keys read as 0 (as 1 for 6
    * and 22), not as the defaults applySavedSettings uses. That method writes the values it
    * applies back, so after it has run both see the same number.
    */
   public int readSetting(int index) {
      Activity a = ISFramework.getActivity();
      SharedPreferences pref = a.getSharedPreferences("IRUNA_ALPHA", 0);
      String key = KEYS[index];
      int value;
      if (index == 28 || index == 30 || index == 31) {
         // per-job key; without a stored entry the id's tier offset is dropped
         value = PlayerActor.getInstance2().getJobId();
         // Example: job id 300000012 with no entry under the full id falls to the 300000000 tier
         // and reads the key suffixed 12. Ids below 100000000 are used unchanged. If neither key
         // exists, the read below yields its default.
         if (!pref.contains(key + value)) {
            int offset;
            if (value >= 500000000) {
               offset = 500000000;
            } else if (value >= 300000000) {
               offset = 300000000;
            } else if (value >= 100000000) {
               offset = 100000000;
            } else {
               offset = 0;
            }

            value -= offset;
         }

         key = key + value;
      }

      // The key is read once with default 0 and again with default 1 for indices 6 and 22. The
      // second read only differs when the key is absent.
      value = pref.getInt(key, 0);
      if (index == 6 || index == 22) {
         value = pref.getInt(key, 1);
      }

      // Negative stored values are reported as 0.
      return value < 0 ? 0 : value;
   }

   /**
    * Alias of readSetting.
    */
   public int getValue(int index) {
      return this.readSetting(index);
   }

   /**
    * Reads an arbitrary key directly, with no index table and default 0.
    */
   public int getSetting(String key) {
      return this.readIntPref(key);
   }

   // The skip button setting: 0, 1 or 2.
   public int getLevel() {
      return this.getKey60Value();
   }

   /**
    * Alias of saveInt for arbitrary keys.
    */
   public void setInt(String key, int value) {
      this.saveInt(key, value);
   }

   /**
    * Raw read of any key in the same preferences file, returning 0 when absent. Mode 0 is
    * Context.MODE_PRIVATE.
    */
   public int readIntPref(String key) {
      Activity a = ISFramework.getActivity();
      SharedPreferences pref = a.getSharedPreferences("IRUNA_ALPHA", 0);
      return pref.getInt(key, 0);
   }

   /**
    * Same as readIntPref, but an absent key reads as 1, for settings whose default is on.
    */
   public int readIntPrefDefault1(String key) {
      Activity a = ISFramework.getActivity();
      SharedPreferences pref = a.getSharedPreferences("IRUNA_ALPHA", 0);
      return pref.getInt(key, 1);
   }

   /**
    * Loads the stored settings, pushes each into its subsystem and writes each value back with
    * saveInt, so keys absent until now are persisted with their defaults. The local volume holds
    * every setting in turn, not only volumes. Gated sections are skipped entirely when their
    * GameConfig flag is not 1, leaving those keys unstored.
    */
   public void applySavedSettings() {
      Activity a = ISFramework.getActivity();
      SharedPreferences pref = a.getSharedPreferences("IRUNA_ALPHA", 0);
      String[] keys = KEYS;
      // Setting 0 is inverted: a stored 0 turns vibration on, and anything else (default 1) turns
      // it off.
      int volume = pref.getInt(keys[0], 1);
      if (volume == 0) {
         ISFramework.setVibrateEnabled(true);
      } else {
         ISFramework.setVibrateEnabled(false);
      }

      this.saveInt(keys[0], volume);
      // Out-of-range volumes fall to 0, not to the default: a stored 150 becomes 0, while a stored
      // 70 reaches BgmPlayer as 0.7.
      volume = pref.getInt(keys[1], this.defaultBgmVolume());
      if (volume < 0 || volume > 100) {
         volume = 0;
      }

      float track = (float)volume * 0.01F;
      BgmPlayer.getInstance().setBgmVolume(track);
      this.saveInt(keys[1], volume);
      // The sound effect volume uses the same 0..100 clamp and scaling and passes one scaled value
      // as both arguments of setVolumes.
      volume = pref.getInt(keys[2], 100);
      if (volume < 0 || volume > 100) {
         volume = 0;
      }

      float se = (float)volume * 0.01F;
      SePlayer.getInstance().setVolumes(se, se);
      this.saveInt(keys[2], volume);
      // The touch ring effect is on only for exactly 1.
      volume = pref.getInt(keys[3], 0);
      if (volume == 1) {
         TouchRingEffect.setEffectEnabled(true);
      } else {
         TouchRingEffect.setEffectEnabled(false);
      }

      this.saveInt(keys[3], volume);
      volume = pref.getInt(keys[5], 1);
      if (volume == 1) {
         MapManager.setMapDrawFlag(true);
      } else {
         MapManager.setMapDrawFlag(false);
      }

      this.saveInt(keys[5], volume);
      // Marker mode is passed through without a range check. Its default is 2, the same value
      // resetMapMissionAssist restores.
      volume = pref.getInt(keys[16], 2);
      MapManager.getInstance().setMarkerMode(volume);
      this.saveInt(keys[16], volume);
      // Damage text mapping: 0 gives draw flag 15, 1 gives 2, and 2 (the default when unstored)
      // gives 1. Any other value falls back to 15, while that value itself stays stored.
      volume = pref.getInt(keys[4], 2);
      if (volume == 0) {
         DamageTextManager.setDrawFlag((byte)15);
      } else if (volume == 1) {
         DamageTextManager.setDrawFlag((byte)2);
      } else if (volume == 2) {
         DamageTextManager.setDrawFlag((byte)1);
      } else {
         DamageTextManager.setDrawFlag((byte)15);
      }

      this.saveInt(keys[4], volume);
      // Setting 6 is read and saved only once FileSizeTable reports ready. Before that, the
      // vicinity manager is forced active and the stored key is neither read nor written.
      if (FileSizeTable.getInstance().isReady()) {
         volume = pref.getInt(keys[6], 1);
         if (volume == 1) {
            VicinageManager.getInstance().setActive(true);
         } else {
            VicinageManager.getInstance().setActive(false);
         }

         this.saveInt(keys[6], volume);
      } else {
         VicinageManager.getInstance().setActive(true);
      }

      volume = pref.getInt(keys[7], 0);
      if (volume == 1) {
         VicinageManager.getInstance().setDrawFlag(true);
      } else {
         VicinageManager.getInstance().setDrawFlag(false);
      }

      this.saveInt(keys[7], volume);
      volume = pref.getInt(keys[8], 0);
      // The byte cast runs before the range check, so a stored 258 wraps to 2 and is applied as
      // mode 2, while 300 wraps to 44 and falls back to 0.
      byte byteVal = (byte)volume;
      // out-of-range modes fall back to 0; the stored value is kept as read
      byte mode = byteVal >= 0 && byteVal <= 2 ? byteVal : 0;
      VicinageManager.getInstance().setMode(mode);
      this.saveInt(keys[8], volume);
      // Max draw count accepts 0 to 5, with default 5. Anything outside becomes 0, and that 0 is
      // what gets stored.
      volume = pref.getInt(keys[9], 5);
      if (volume < 0 || volume > 5) {
         volume = 0;
      }

      VicinageManager.getInstance().setMaxDraw(volume);
      this.saveInt(keys[9], volume);
      volume = pref.getInt(keys[10], 0);
      VicinageManager.getInstance().setGroup(volume);
      this.saveInt(keys[10], volume);
      // Settings 11 and 12 flow the other way: the current ShortcutManager state is saved, rather
      // than a stored value being applied.
      volume = ShortcutManager.getInstance().getStage();
      this.saveInt(keys[11], volume);
      volume = ShortcutManager.getInstance().getSubMode();
      // With shortcutExtendFlag off, sub-mode 0 is saved as 1 and 1 as 0, and other values are
      // saved unchanged. applySetting case 12 undoes the same swap.
      if (GameConfig.shortcutExtendFlag == 1) {
         this.saveInt(keys[12], volume);
      } else {
         // stored inverted when the extend flag is off
         if (volume == 0) {
            volume = 1;
         } else if (volume == 1) {
            volume = 0;
         }

         this.saveInt(keys[12], volume);
      }

      volume = pref.getInt(keys[13], 0);
      StatusListPanel.setThreshold(volume);
      this.saveInt(keys[13], volume);
      volume = pref.getInt(keys[19], 0);
      StatusListPanel.setMode(volume);
      this.saveInt(keys[19], volume);
      // Setting 14 is inverted: 1 disables chat in ChatLogView, and anything else enables it.
      volume = pref.getInt(keys[14], 0);
      if (volume == 1) {
         ChatLogView.getInstance().setChatEnabled(false);
      } else {
         ChatLogView.getInstance().setChatEnabled(true);
      }

      this.saveInt(keys[14], volume);
      // The line count sets both the current and the default count of the chat log, with no range
      // check.
      volume = pref.getInt(keys[15], this.defaultLogLength());
      ChatLogView.getInstance().setLineCount(volume);
      ChatLogView.getInstance().setDefaultLineCount(volume);
      this.saveInt(keys[15], volume);
      volume = pref.getInt(keys[17], 0);
      this.saveInt(keys[17], volume);
      BuffDisplay.setDisplayMode(volume);
      volume = pref.getInt(keys[18], 0);
      this.saveInt(keys[18], volume);
      ChatPanel.setPanelState(volume);
      // Setting 20 is only persisted, and only in portrait mode; it is not pushed to any subsystem
      // here.
      if (GlTextRenderer.isPortrait()) {
         volume = pref.getInt(keys[20], 0);
         this.saveInt(keys[20], volume);
      }

      if (GameConfig.backKeySettingEnabled == 1) {
         volume = pref.getInt(keys[21], 0);
         KeyInput.setLockDepth(volume);
         this.saveInt(keys[21], volume);
      }

      if (GameConfig.backgroundDownloadEnabled == 1) {
         // Setting 22 is persisted with default 1 but not applied; readSetting also treats its
         // absence as 1.
         volume = pref.getInt(keys[22], 1);
         this.saveInt(keys[22], volume);
      }

      volume = pref.getInt(keys[23], 0);
      // Setting 23 is written straight into PlayerActor's nextTargetId field.
      PlayerActor.getInstance2().nextTargetId = volume;
      this.saveInt(keys[23], volume);
      if (GameConfig.equipUvAnimeLevel > 0) {
         volume = pref.getInt(keys[24], 0);
         PlayerActor.getInstance2().lastEventId = volume;
         this.saveInt(keys[24], volume);
      }

      if (GameConfig.reverseWindowEnabled == 1) {
         // Setting 25 is only persisted here. The requested orientation changes only through
         // applySetting or resetToDefaults.
         volume = pref.getInt(keys[25], 1);
         this.saveInt(keys[25], volume);
      }

      // Setting 26 is read unconditionally here, while resetToDefaults resets it only when
      // monsterAbnormalTimeEnabled is 1.
      volume = pref.getInt(keys[26], 0);
      MobCache.getInstance().setGroupCount(volume);
      this.saveInt(keys[26], volume);
      if (GameConfig.skillEffectSettingEnabled == 1) {
         volume = pref.getInt(keys[27], 0);
         BattleState.getInstance().setLevel(volume);
         this.saveInt(keys[27], volume);
      }

      // Per-job settings 28, 30 and 31 use the full job id as the key suffix, with no tier
      // fallback as in readSetting, and are written back under that same full key. Their defaults
      // are 0, 3 and 1.
      if (GameConfig.autoNormalAttackEnabled == 1) {
         volume = pref.getInt(keys[28] + PlayerActor.getInstance2().getJobId(), 0);
         PlayerActor.getInstance2().setMovable(volume);
         this.saveInt(keys[28] + PlayerActor.getInstance2().getJobId(), volume);
      }

      if (GameConfig.battleErrorLogFilterEnabled == 1) {
         volume = pref.getInt(keys[29], this.defaultFlagValue());
         PlayerActor.getInstance2().setShowErrors(volume);
         this.saveInt(keys[29], volume);
      }

      if (GameConfig.buffViewSettingEnabled == 1) {
         volume = pref.getInt(keys[30] + PlayerActor.getInstance2().getJobId(), 3);
         PlayerActor.getInstance2().setAttackMode(volume);
         this.saveInt(keys[30] + PlayerActor.getInstance2().getJobId(), volume);
      }

      if (GameConfig.unitTargetMenuEnabled == 1) {
         volume = pref.getInt(keys[31] + PlayerActor.getInstance2().getJobId(), 1);
         PlayerActor.getInstance2().setMoveMode(volume);
         this.saveInt(keys[31] + PlayerActor.getInstance2().getJobId(), volume);
      }

      if (GameConfig.continuingEffectSettingEnabled == 1) {
         volume = pref.getInt(keys[32], 0);
         StatusListPanel.setCompactMode(volume);
         this.saveInt(keys[32], volume);
      }

      if (GameConfig.cameraAutoFollowEnabled == 1) {
         volume = pref.getInt(keys[33], 1);
         CameraManager.getPrimaryRig().setMode(volume);
         this.saveInt(keys[33], volume);
      }

      if (GameConfig.saveCameraPosEnabled == 1) {
         // Setting 34 goes into tradeOrderLocked; a stored 1 turns the camera position load and
         // save methods into no-ops.
         this.tradeOrderLocked = volume = pref.getInt(keys[34], 0);
         this.saveInt(keys[34], volume);
      }

      if (GameConfig.storageIntegrationEnabled == 1) {
         volume = pref.getInt(keys[37], this.defaultValue37());
         PlayerActor.getInstance2().setSkillCounter(volume);
         this.saveInt(keys[37], volume);
      }

      // Setting 38 is inverted: a stored 1 (the default) disables shortcut dragging, and any other
      // value enables it.
      if (GameConfig.shortcutTouchCollisionEnabled == 1) {
         volume = pref.getInt(keys[38], 1);
         ShortcutManager.getInstance().setDragEnabled(volume != 1);
         this.saveInt(keys[38], volume);
      }

      if (GameConfig.showCharaIdEnabled == 1) {
         volume = pref.getInt(keys[39], 1);
         CharaNameCache.getInstance().setEnabled(volume);
         this.saveInt(keys[39], volume);
      }

      // Online status settings 48 to 52 are each applied and saved in index order, all defaulting
      // to 0.
      if (GameConfig.onlineStatusEnabled == 1) {
         volume = pref.getInt(keys[48], 0);
         OnlineStatusManager.getInstance().setListVisible(volume);
         this.saveInt(keys[48], volume);
         volume = pref.getInt(keys[49], 0);
         OnlineStatusManager.getInstance().setTextVisible(volume);
         this.saveInt(keys[49], volume);
         volume = pref.getInt(keys[50], 0);
         OnlineStatusManager.getInstance().setIconVisible(volume);
         this.saveInt(keys[50], volume);
         volume = pref.getInt(keys[51], 0);
         OnlineStatusManager.getInstance().setAwayTimeout(volume);
         this.saveInt(keys[51], volume);
         volume = pref.getInt(keys[52], 0);
         OnlineStatusManager.getInstance().setSelectionIndex(volume);
         this.saveInt(keys[52], volume);
      }

      if (GameConfig.sortModelFlag == 1) {
         // Only 0 turns DrawQueue deferring on; the default 1 keeps it off.
         volume = pref.getInt(keys[54], 1);
         DrawQueue.getInstance().setDeferring(volume == 0);
         this.saveInt(keys[54], volume);
      }

      if (GameConfig.shortcutResizeFlag == 1) {
         // Setting 56 is only persisted, with default 1.
         volume = pref.getInt(keys[56], 1);
         this.saveInt(keys[56], volume);
      }

      if (GameConfig.hideBlacklistCharaEnabled == 1) {
         volume = pref.getInt(keys[57], 1);
         this.saveInt(keys[57], volume);
         VicinageManager.getInstance().setGmHidden(volume);
      }

      if (GameConfig.kickBlacklistEnabled == 1) {
         // Settings 58 and 59 are only persisted here; isKey58Off and isKey59Off read them later
         // with the same default 1.
         volume = pref.getInt(keys[58], 1);
         this.saveInt(keys[58], volume);
         volume = pref.getInt(keys[59], 1);
         this.saveInt(keys[59], volume);
      }

      if (GameConfig.skipButtonSettingEnabled == 1) {
         // Default 2 matches the fallback in getKey60Value.
         volume = pref.getInt(keys[60], 2);
         this.saveInt(keys[60], volume);
      }

      // Setting 61 is skipped on API level 35 and above, where isBackKeyDisabled returns true
      // without reading it.
      if (GameConfig.fullscreenSettingEnabled == 1 && Build.VERSION.SDK_INT < 35) {
         volume = pref.getInt(keys[61], 1);
         this.saveInt(keys[61], volume);
      }

   }

   /**
    * Writes fixed defaults for most settings and applies them at once. Keys 20, 22, 56 and 58 to
    * 60 are only written, and keys 35, 36, 40 to 47, 53, 55 and 61 are not touched. Reset values
    * equal the defaults applySavedSettings uses for absent keys, except setting 4: it is reset to
    * 1 (draw flag 2) here but read with default 2 there. Unlike the load path, this also clears
    * native party-only drawing.
    */
   public void resetToDefaults() {
      // Turning vibration off together with a stored 1 keeps the inverted meaning of setting 0.
      ISFramework.setVibrateEnabled(false);
      String[] keys = KEYS;
      this.saveInt(keys[0], 1);
      // The int default is widened to float once: 100 becomes volume 1.0 and is cast back to 100
      // for storage.
      float track = (float)this.defaultBgmVolume();
      BgmPlayer.getInstance().setBgmVolume(track * 0.01F);
      this.saveInt(keys[1], (int)track);
      SePlayer.getInstance().setVolumes(1.0F, 1.0F);
      this.saveInt(keys[2], 100);
      TouchRingEffect.setEffectEnabled(false);
      this.saveInt(keys[3], 0);
      // Value 1 maps to draw flag 2, as in applySetting case 4.
      DamageTextManager.setDrawFlag((byte)2);
      this.saveInt(keys[4], 1);
      MapManager.setMapDrawFlag(true);
      this.saveInt(keys[5], 1);
      MapManager.getInstance().setMarkerMode(2);
      this.saveInt(keys[16], 2);
      NativeConnection.setDrawPartyOnly(0);
      VicinageManager.getInstance().setActive(true);
      this.saveInt(keys[6], 1);
      VicinageManager.getInstance().setDrawFlag(false);
      this.saveInt(keys[7], 0);
      VicinageManager.getInstance().setMaxDraw(5);
      this.saveInt(keys[9], 5);
      VicinageManager.getInstance().setMode((byte)0);
      this.saveInt(keys[8], 0);
      Activity a = ISFramework.getActivity();
      SharedPreferences pref = a.getSharedPreferences("IRUNA_ALPHA", 0);
      // The old setting 10 must be read before it is overwritten below. A stored 1 corresponds to
      // DisplayIslandEquip(false) in setSetting, so resetting it to 0 re-enables the display;
      // nothing is called when it was already 0.
      int isDisplay = pref.getInt(keys[10], 0);
      if (isDisplay == 1) {
         NativeConnection.DisplayIslandEquip(true);
      }

      VicinageManager.getInstance().setGroup(0);
      this.saveInt(keys[10], 0);
      ShortcutManager.getInstance().setStage(0);
      this.saveInt(keys[11], 0);
      ShortcutManager.getInstance().setSubMode(0);
      // The stored setting 12 must encode sub-mode 0: 0 with the extend flag on and 1 with it off,
      // matching the swap in applySetting.
      if (GameConfig.shortcutExtendFlag == 1) {
         this.saveInt(keys[12], 0);
      } else {
         this.saveInt(keys[12], 1);
      }

      // The same save request and processPendingUpdates pair that applySetting issues after
      // changing the stage or sub-mode.
      ShortcutManager.getInstance().setSaveRequested(1);
      ShortcutManager.getInstance().processPendingUpdates();
      StatusListPanel.setThreshold(0);
      this.saveInt(keys[13], 0);
      StatusListPanel.setMode(0);
      this.saveInt(keys[19], 0);
      ChatLogView.getInstance().setChatEnabled(true);
      this.saveInt(keys[14], 0);
      int length = this.defaultLogLength();
      ChatLogView.getInstance().setLineCount(length);
      ChatLogView.getInstance().setDefaultLineCount(length);
      this.saveInt(keys[15], length);
      this.saveInt(keys[17], 0);
      BuffDisplay.setDisplayMode(0);
      this.saveInt(keys[18], 0);
      ChatPanel.setPanelState(0);
      if (GlTextRenderer.isPortrait()) {
         this.saveInt(keys[20], 0);
      }

      if (GameConfig.backKeySettingEnabled == 1) {
         KeyInput.setLockDepth(0);
         this.saveInt(keys[21], 0);
      }

      if (GameConfig.backgroundDownloadEnabled == 1) {
         this.saveInt(keys[22], 1);
      }

      this.saveInt(keys[23], 0);
      PlayerActor.getInstance2().nextTargetId = 0;
      if (GameConfig.equipUvAnimeLevel > 0) {
         this.saveInt(keys[24], 0);
         PlayerActor.getInstance2().lastEventId = 0;
      }

      // Orientation is reset only when both flags are 1. Value 0 is
      // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, the same value applySetting case 25 uses for a
      // stored 1.
      if (GameConfig.orientationResetFlag == 1 && GameConfig.reverseWindowEnabled == 1) {
         this.saveInt(keys[25], 1);
         ISFramework.getActivity().setRequestedOrientation(0);
      }

      if (GameConfig.monsterAbnormalTimeEnabled == 1) {
         this.saveInt(keys[26], 0);
         MobCache.getInstance().setGroupCount(0);
      }

      if (GameConfig.skillEffectSettingEnabled == 1) {
         this.saveInt(keys[27], 0);
         BattleState.getInstance().setLevel(0);
      }

      // Per-job keys reset only the current job's entry, under the full job id; other jobs' stored
      // values stay.
      if (GameConfig.autoNormalAttackEnabled == 1) {
         this.saveInt(keys[28] + PlayerActor.getInstance2().getJobId(), 0);
         PlayerActor.getInstance2().setMovable(0);
      }

      if (GameConfig.battleErrorLogFilterEnabled == 1) {
         int errorLogFilter = this.defaultFlagValue();
         this.saveInt(keys[29], errorLogFilter);
         PlayerActor.getInstance2().setShowErrors(errorLogFilter);
      }

      if (GameConfig.buffViewSettingEnabled == 1) {
         this.saveInt(keys[30] + PlayerActor.getInstance2().getJobId(), 3);
         PlayerActor.getInstance2().setAttackMode(3);
      }

      if (GameConfig.unitTargetMenuEnabled == 1) {
         this.saveInt(keys[31] + PlayerActor.getInstance2().getJobId(), 1);
         PlayerActor.getInstance2().setMoveMode(1);
      }

      if (GameConfig.continuingEffectSettingEnabled == 1) {
         this.saveInt(keys[32], 0);
         StatusListPanel.setCompactMode(0);
      }

      if (GameConfig.cameraAutoFollowEnabled == 1) {
         this.saveInt(keys[33], 1);
         CameraManager.getPrimaryRig().setMode(1);
      }

      if (GameConfig.saveCameraPosEnabled == 1) {
         this.saveInt(keys[34], 0);
         this.tradeOrderLocked = 0;
      }

      if (GameConfig.storageIntegrationEnabled == 1) {
         int slots = this.defaultValue37();
         this.saveInt(keys[37], slots);
         PlayerActor.getInstance2().setSkillCounter(slots);
      }

      if (GameConfig.shortcutTouchCollisionEnabled == 1) {
         this.saveInt(keys[38], 1);
         ShortcutManager.getInstance().setDragEnabled(false);
      }

      if (GameConfig.showCharaIdEnabled == 1) {
         this.saveInt(keys[39], 1);
         CharaNameCache.getInstance().setEnabled(1);
      }

      if (GameConfig.onlineStatusEnabled == 1) {
         this.saveInt(keys[48], 0);
         OnlineStatusManager.getInstance().setListVisible(0);
         this.saveInt(keys[49], 0);
         OnlineStatusManager.getInstance().setTextVisible(0);
         this.saveInt(keys[50], 0);
         OnlineStatusManager.getInstance().setIconVisible(0);
         // timeOut is 0 whichever way the check goes, so settings 51 and 52 are both reset to 0.
         int timeOut = 0;
         int stored = pref.getInt(keys[51], 0);
         if (stored == 0) {
            timeOut = stored;
         }

         this.saveInt(keys[51], timeOut);
         OnlineStatusManager.getInstance().setAwayTimeout(timeOut);
         this.saveInt(keys[52], timeOut);
         OnlineStatusManager.getInstance().setSelectionIndex(timeOut);
      }

      if (GameConfig.sortModelFlag == 1) {
         // A stored 1 with deferring off matches the mapping in applySavedSettings, where only 0
         // turns deferring on.
         this.saveInt(keys[54], 1);
         DrawQueue.getInstance().setDeferring(false);
      }

      if (GameConfig.shortcutResizeFlag == 1) {
         this.saveInt(keys[56], 1);
      }

      if (GameConfig.hideBlacklistCharaEnabled == 1) {
         this.saveInt(keys[57], 1);
         VicinageManager.getInstance().setGmHidden(1);
      }

      if (GameConfig.kickBlacklistEnabled == 1) {
         this.saveInt(keys[58], 1);
         this.saveInt(keys[59], 1);
      }

      if (GameConfig.skipButtonSettingEnabled == 1) {
         this.saveInt(keys[60], 2);
      }

   }

   /**
    * Each call fetches the preferences and commits synchronously on the calling thread, so a full
    * applySavedSettings or resetToDefaults performs one disk write per setting.
    */
   public void saveInt(String key, int value) {
      Activity a = ISFramework.getActivity();
      SharedPreferences pref = a.getSharedPreferences("IRUNA_ALPHA", 0);
      Editor editor = pref.edit();
      editor.putInt(key, value);
      editor.commit();
   }

   /**
    * String counterpart of saveInt, used for the serialized camera positions.
    */
   public void saveString(String key, String value) {
      Activity a = ISFramework.getActivity();
      SharedPreferences pref = a.getSharedPreferences("IRUNA_ALPHA", 0);
      Editor editor = pref.edit();
      editor.putString(key, value);
      editor.commit();
   }

   /**
    * Persists one setting only if it differs from what readSetting returns; applying it to a
    * subsystem is left to applySetting. Indices outside 0..61 and index 55 are ignored. For 28, 30
    * and 31 the write goes under the full job id, so for a tiered id the first change creates its
    * own key instead of changing the shared fallback entry.
    */
   public void setSetting(int index, int value) {
      if (index >= 0 && KEYS.length > index) {
         String key = KEYS[index];
         if (index != 28 && index != 30 && index != 31) {
            if (index == 55) {
               return;
            }
         } else {
            key = key + PlayerActor.getInstance2().getJobId();
         }

         // The comparison goes through readSetting, so a negative stored value compares as 0 and
         // an absent key as its read default.
         int old = this.readSetting(index);
         if (old != value) {
            this.saveInt(key, value);
            // Setting 10 has a native side effect only when it changes: 0 turns island equipment
            // display on and 1 turns it off. Other values are stored without a native call.
            if (index == 10) {
               if (value == 0) {
                  NativeConnection.DisplayIslandEquip(true);
               } else if (value == 1) {
                  NativeConnection.DisplayIslandEquip(false);
               }
            }

         }
      }
   }

   /**
    * Restores the map mission assist marker mode to 2, both live and in storage, without touching
    * other settings.
    */
   public void resetMapMissionAssist() {
      MapManager.getInstance().setMarkerMode(2);
      this.saveInt(KEYS[16], 2);
   }

   /**
    * Applies one value to its subsystem without storing it. Indices 21, 54 and 57 are tested
    * before the switch. Indices 20, 22, 35, 36, 40 to 47, 53, 55, 56 and 58 to 61 fall through
    * every nested default and have no effect.
    */
   public void applySetting(int index, int value) {
      if (index != 21) {
         if (index != 54) {
            if (index != 57) {
               float tr;
               switch(index) {
               case 0:
                  if (value == 0) {
                     ISFramework.setVibrateEnabled(true);
                  } else {
                     ISFramework.setVibrateEnabled(false);
                  }

                  return;
               case 1:
                  tr = (float)value * 0.01F;
                  BgmPlayer.getInstance().setBgmVolume(tr);
                  return;
               case 2:
                  tr = (float)value * 0.01F;
                  SePlayer.getInstance().setVolumes(tr, tr);
                  return;
               case 3:
                  if (value == 1) {
                     TouchRingEffect.setEffectEnabled(true);
                  } else {
                     TouchRingEffect.setEffectEnabled(false);
                  }

                  return;
               case 4:
                  // Unlike applySavedSettings, a value outside 0..2 leaves the current draw flag
                  // unchanged here.
                  if (value == 0) {
                     DamageTextManager.setDrawFlag((byte)15);
                  } else if (value == 1) {
                     DamageTextManager.setDrawFlag((byte)2);
                  } else if (value == 2) {
                     DamageTextManager.setDrawFlag((byte)1);
                  }
                  break;
               case 5:
                  if (value == 1) {
                     MapManager.setMapDrawFlag(true);
                  } else {
                     MapManager.setMapDrawFlag(false);
                  }

                  return;
               case 6:
                  // Before FileSizeTable is ready the value is ignored and the vicinity manager
                  // stays active. Afterwards, value 1 clears native party-only drawing and
                  // anything else sets it.
                  if (FileSizeTable.getInstance().isReady()) {
                     if (value == 1) {
                        NativeConnection.setDrawPartyOnly(0);
                        VicinageManager.getInstance().setActive(true);
                     } else {
                        NativeConnection.setDrawPartyOnly(1);
                        VicinageManager.getInstance().setActive(false);
                     }

                     return;
                  }

                  VicinageManager.getInstance().setActive(true);
                  return;
               case 7:
                  if (value == 1) {
                     VicinageManager.getInstance().setDrawFlag(true);
                  } else {
                     VicinageManager.getInstance().setDrawFlag(false);
                  }

                  return;
               case 8:
                  // No range check here: the value is truncated to a byte, unlike the 0..2 clamp
                  // in applySavedSettings.
                  VicinageManager.getInstance().setMode((byte)value);
                  return;
               case 9:
                  // No 0..5 clamp here, unlike applySavedSettings.
                  VicinageManager.getInstance().setMaxDraw(value);
                  return;
               case 10:
                  VicinageManager.getInstance().setGroup(value);
                  return;
               case 11:
                  ShortcutManager.getInstance().setStage(value);
                  // Stage changes, like sub-mode changes, are followed by a save request and
                  // processPendingUpdates.
                  ShortcutManager.getInstance().setSaveRequested(1);
                  ShortcutManager.getInstance().processPendingUpdates();
                  return;
               case 12:
                  if (GameConfig.shortcutExtendFlag == 1) {
                     ShortcutManager.getInstance().setSubMode(value);
                  } else {
                     // stored value is inverted when the extend flag is off
                     if (value == 0) {
                        value = 1;
                     } else if (value == 1) {
                        value = 0;
                     }

                     ShortcutManager.getInstance().setSubMode(value);
                  }

                  ShortcutManager.getInstance().setSaveRequested(1);
                  ShortcutManager.getInstance().processPendingUpdates();
                  return;
               case 13:
                  StatusListPanel.setThreshold(value);
                  return;
               case 14:
                  if (value == 1) {
                     ChatLogView.getInstance().setChatEnabled(false);
                  } else {
                     ChatLogView.getInstance().setChatEnabled(true);
                  }

                  return;
               case 15:
                  ChatLogView.getInstance().setLineCount(value);
                  ChatLogView.getInstance().setDefaultLineCount(value);
                  return;
               case 16:
                  MapManager.getInstance().setMarkerMode(value);
                  return;
               case 17:
                  BuffDisplay.setDisplayMode(value);
                  return;
               case 18:
                  ChatPanel.setPanelState(value);
                  return;
               case 19:
                  StatusListPanel.setMode(value);
                  return;
               default:
                  switch(index) {
                  case 23:
                     PlayerActor.getInstance2().nextTargetId = value;
                     return;
                  case 24:
                     PlayerActor.getInstance2().lastEventId = value;
                     return;
                  case 25:
                     // 8 is ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE and 0 is
                     // SCREEN_ORIENTATION_LANDSCAPE; other values leave the orientation as it is.
                     if (value == 0) {
                        ISFramework.getActivity().setRequestedOrientation(8);
                     } else if (value == 1) {
                        ISFramework.getActivity().setRequestedOrientation(0);
                     }

                     return;
                  case 26:
                     MobCache.getInstance().setGroupCount(value);
                     return;
                  case 27:
                     BattleState.getInstance().setLevel(value);
                     return;
                  case 28:
                     PlayerActor.getInstance2().setMovable(value);
                     return;
                  case 29:
                     PlayerActor.getInstance2().setShowErrors(value);
                     return;
                  case 30:
                     PlayerActor.getInstance2().setAttackMode(value);
                     return;
                  case 31:
                     PlayerActor.getInstance2().setMoveMode(value);
                     return;
                  case 32:
                     StatusListPanel.setCompactMode(value);
                     return;
                  case 33:
                     CameraManager.getPrimaryRig().setMode(value);
                     return;
                  case 34:
                     // Updates the camera position gate at once, so the four camera position
                     // methods see the new value immediately.
                     this.tradeOrderLocked = value;
                     return;
                  default:
                     switch(index) {
                     case 37:
                        PlayerActor.getInstance2().setSkillCounter(value);
                        return;
                     case 38:
                        // Inverted: 1 disables dragging.
                        ShortcutManager.getInstance().setDragEnabled(value != 1);
                        return;
                     case 39:
                        CharaNameCache.getInstance().setEnabled(value);
                        return;
                     default:
                        switch(index) {
                        case 48:
                           OnlineStatusManager.getInstance().setListVisible(value);
                           return;
                        case 49:
                           OnlineStatusManager.getInstance().setTextVisible(value);
                           return;
                        case 50:
                           OnlineStatusManager.getInstance().setIconVisible(value);
                           return;
                        case 51:
                           OnlineStatusManager.getInstance().revertStatus();
                           OnlineStatusManager.getInstance().setAwayTimeout(value);
                           return;
                        case 52:
                           OnlineStatusManager.getInstance().setSelectionIndex(value);
                           return;
                        }
                     }
                  }
               }

            } else {
               VicinageManager.getInstance().setGmHidden(value);
            }
         } else {
            // 0 turns deferring on, matching applySavedSettings.
            DrawQueue.getInstance().setDeferring(value == 0);
         }
      } else {
         KeyInput.setLockDepth(value);
      }
   }

   /**
    * Returns true on API level 35 and above without consulting settings. Below that, it is true
    * only when the fullscreen feature flag is 1 and setting 61 is stored as 0; an absent key reads
    * as 1, giving false.
    */
   public boolean isBackKeyDisabled() {
      if (Build.VERSION.SDK_INT >= 35) {
         return true;
      } else if (GameConfig.fullscreenSettingEnabled == 1) {
         Activity a = ISFramework.getActivity();
         SharedPreferences pref = a.getSharedPreferences("IRUNA_ALPHA", 0);
         return pref.getInt(KEYS[61], 1) == 0;
      } else {
         return false;
      }
   }

   /**
    * True only when kickBlacklistEnabled is 1 and setting 59 is stored as 0. Absent keys read as
    * 1, so the default is false.
    */
   public boolean isKey59Off() {
      if (GameConfig.kickBlacklistEnabled == 1) {
         Activity a = ISFramework.getActivity();
         SharedPreferences pref = a.getSharedPreferences("IRUNA_ALPHA", 0);
         return pref.getInt(KEYS[59], 1) == 0;
      } else {
         return false;
      }
   }

   /**
    * Same rule as isKey59Off, applied to setting 58.
    */
   public boolean isKey58Off() {
      if (GameConfig.kickBlacklistEnabled == 1) {
         Activity a = ISFramework.getActivity();
         SharedPreferences pref = a.getSharedPreferences("IRUNA_ALPHA", 0);
         return pref.getInt(KEYS[58], 1) == 0;
      } else {
         return false;
      }
   }

   /**
    * Returns the stored skip button setting, default 2. When the feature flag is off, the stored
    * value is ignored and 2 is returned.
    */
   public int getKey60Value() {
      if (GameConfig.skipButtonSettingEnabled == 1) {
         Activity a = ISFramework.getActivity();
         SharedPreferences pref = a.getSharedPreferences("IRUNA_ALPHA", 0);
         return pref.getInt(KEYS[60], 2);
      } else {
         return 2;
      }
   }

   /**
    * Restores the primary camera rig from the string under key 35 unless tradeOrderLocked is 1. An
    * absent key passes an empty string.
    */
   public void loadTradeOrderSetting() {
      if (this.tradeOrderLocked != 1) {
         Activity a = ISFramework.getActivity();
         SharedPreferences pref = a.getSharedPreferences("IRUNA_ALPHA", 0);
         CameraManager.getPrimaryRig().restorePosition(pref.getString(KEYS[35], ""));
      }

   }

   /**
    * Same as loadTradeOrderSetting, for the CameraControl mode position under key 36.
    */
   public void loadGuildStatusSetting() {
      if (this.tradeOrderLocked != 1) {
         Activity a = ISFramework.getActivity();
         SharedPreferences pref = a.getSharedPreferences("IRUNA_ALPHA", 0);
         CameraControl.getMode().restorePosition(pref.getString(KEYS[36], ""));
      }

   }

   /**
    * Stores the primary rig's serialized position under key 35. The write is skipped when
    * tradeOrderLocked is 1, so the stored string keeps its last value while locked.
    */
   public void saveTradeOrderSetting() {
      if (this.tradeOrderLocked != 1) {
         this.saveString(KEYS[35], CameraManager.getPrimaryRig().serializePosition());
      }

   }

   /**
    * Key 36 counterpart of saveTradeOrderSetting, for the CameraControl mode position.
    */
   public void saveGuildStatusSetting() {
      if (this.tradeOrderLocked != 1) {
         this.saveString(KEYS[36], CameraControl.getMode().serializePosition());
      }

   }
}
