package app.ui2;

import android.os.Build;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TouchInput;
import app.island2.IslandMainScreen;
import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import geometry.TouchPoint;

import app.config2.FileSizeTable;
import app.config2.SyncIntList;
import app.config2.VicinageManager;

public class SystemOptionScreen extends Screen {
   private DialogWidget dialog;
   /**
    * Result of the last page hit test; element 0 equal to -1 means no option item took the touch,
    * and only then are the layout's buttons and scroll area checked.
    */
   private int[] touchResult;
   /**
    * Five part rectangles from the layout: rows 0 and 1 sit under the back and initialize labels,
    * rows 2 to 4 under the three tab labels, matching mainMenuLabels indexes; draw uses elements 0
    * and 1 of a row as the label anchor.
    */
   private int[][] buttonCenters;
   /**
    * Public items from here to tellSetting are built on every load, except the shortcut and extend
    * pairs noted below, so the code uses them without null checks.
    */
   public OptionPanel.ValueOptionItem bgmSetting;
   public OptionPanel.ValueOptionItem seSetting;
   public OptionPanel.PlayerLimitOptionItem drawSetting;
   public OptionPanel.ChoiceOptionItem damageSetting;
   public OptionPanel.TwoChoiceOptionItem mapSetting;
   /** 任務アシスト表示設定 */
   public OptionPanel.ChoiceOptionItem missionAssistSetting;
   public OptionPanel.TwoChoiceOptionItem partyOnlySetting;
   public OptionPanel.TwoChoiceOptionItem effectSetting;
   public OptionPanel.TwoChoiceOptionItem islavaterSetting;
   public OptionPanel.TwoChoiceOptionItem vibratorSetting;
   /**
    * Exactly one of shortCutSetting and shortCutLinesSetting is built, and likewise one of
    * exscExtendSetting2 and exscExtendSetting, chosen by GameConfig.shortcutSliderEnabled; load
    * tests the same flag again when loading and adding them, so any change to one branch must be
    * made in all three places or a null item gets used.
    */
   public OptionPanel.ValueOptionItem shortCutSetting;
   public OptionPanel.TwoChoiceOptionItem shortCutLinesSetting;
   public OptionPanel.TwoChoiceOptionItem exscExtendSetting;
   public OptionPanel.ValueOptionItem exscExtendSetting2;
   public OptionPanel.ValueOptionItem buffDrawTimeSetting;
   public OptionPanel.TwoChoiceOptionItem spbuffSetting;
   public OptionPanel.SystemOptionItem logSetting;
   public OptionPanel.TwoChoiceOptionItem abnormalSetting;
   public OptionPanel.TwoChoiceOptionItem tellSetting;
   /**
    * The private items start null and are built only when their GameConfig flag or device check
    * passes; load loads and adds each of them only when it is non-null.
    */
   private OptionPanel.TwoChoiceOptionItem resolutionSetting = null;
   private OptionPanel.TwoChoiceOptionItem backKeySetting = null;
   private OptionPanel.TwoChoiceOptionItem backgroundDownloadSetting = null;
   private OptionPanel.TwoChoiceOptionItem equipEffectSetting = null;
   private OptionPanel.TwoChoiceOptionItem equipUvAnimeSetting = null;
   private OptionPanel.TwoChoiceOptionItem reverseWindowSetting = null;
   /**
    * Built only when GameConfig.monsterAbnormalTimeEnabled is 1, otherwise stays null.
    */
   public OptionPanel.ValueOptionItem abnormalTimeSetting;
   private OptionPanel.CheckboxOptionItem skillEffectSetting = null;
   private OptionPanel.TwoChoiceOptionItem autoNormalAttackSetting = null;
   private OptionPanel.TwoChoiceOptionItem battleErrorLogSetting = null;
   private OptionPanel.ValueOptionItem buffViewSetting = null;
   private OptionPanel.TwoChoiceOptionItem unitTargetMenuSetting = null;
   private OptionPanel.TwoChoiceOptionItem continuingEffectSetting = null;
   private OptionPanel.TwoChoiceOptionItem cameraFollowSetting = null;
   private OptionPanel.TwoChoiceOptionItem saveCameraPosSetting = null;
   private OptionPanel.TwoChoiceOptionItem storageIntegrationSetting = null;
   private OptionPanel.TwoChoiceOptionItem shortcutTouchSetting = null;
   private OptionPanel.TwoChoiceOptionItem showCharaIdSetting = null;
   private OptionPanel.TwoChoiceOptionItem onlineFriendSetting = null;
   private OptionPanel.TwoChoiceOptionItem onlineGuildSetting = null;
   private OptionPanel.TwoChoiceOptionItem onlineTargetSetting = null;
   private OptionPanel.ValueOptionItem awayTimeSetting = null;
   private OptionPanel.ChoiceOptionItem onlineStatusSetting = null;
   /** 半透過改善 ON/OFF選択オプション */
   private OptionPanel.TwoChoiceOptionItem translucencySetting = null;
   /** ショートカットのリサイズ ON/OFF選択オプション */
   private OptionPanel.TwoChoiceOptionItem shortcutResizeSetting = null;
   private OptionPanel.TwoChoiceOptionItem blacklistCharaSetting = null;
   private OptionPanel.TwoChoiceOptionItem kickBlacklistPartySetting = null;
   private OptionPanel.TwoChoiceOptionItem kickBlacklistGroupSetting = null;
   private OptionPanel.ChoiceOptionItem skipButtonSetting = null;

   /**
    * Its toggled flag is polled by update to open the restart prompt.
    */
   private OptionPanel.ToggleOptionItem fullscreenSetting = null;

   /**
    * Scroll area as x, y, width, height, with y measured from the other screen edge by subtracting
    * from the screen height; draw passes it to setupViewportRect.
    */
   private int[] scrollBarRect;
   /**
    * Raw rectangle of the scroll_hit part as returned by the layout, passed to every page hit
    * test.
    */
   private int[] scrollHitRect;
   /**
    * Only index 1 is used: the last y position seen during a scroll drag, used to get the movement
    * since the previous frame.
    */
   private int[] scrollTouchPos;
   /**
    * Single offset shared by all tabs when perTabScrollEnabled is not 1; update keeps it between
    * -scrollMaxOffset and 0.
    */
   private int scrollOffset;
   /**
    * How far the current tab may scroll: the page's extent minus half the target height, or 0 for
    * the sound tab, which fixes its offset at 0.
    */
   private int scrollMaxOffset;
   /**
    * Added to the offset on every update and moved one step toward zero each time, which produces
    * the coasting after a drag.
    */
   private int scrollVelocity;
   /**
    * One offset per tab, indexed by currentTab, used when perTabScrollEnabled is 1 so each tab
    * keeps its own scroll position.
    */
   private int[] scrollOffsets;
   /**
    * Index into NativeUImanager.touchNames of the DOWN entry that began a scroll drag, or -1 when
    * no drag is active; it holds Java's default 0 until the first handleTouch pass that reaches
    * the reset at its end.
    */
   private int scrollTouchId;
   /**
    * Target height divided by 320, set in load; at a target height of 640 it is 2.0, and update
    * multiplies scrollMaxOffset by it to compare against layout pixel heights.
    */
   private static float screenScale;
   /**
    * Index 0 to 2 of the page shown, picking the page, the highlighted tab label and the
    * scrollOffsets slot.
    */
   private int currentTab = 0;
   /**
    * Tab chosen by the last tab button touch; update copies it into currentTab, at the start of
    * the frame in per-tab mode and at the end otherwise.
    */
   private int pendingTab = 0;
   /**
    * 1 while the dialog is the fullscreen restart prompt, 0 while it is the initialize prompt;
    * update uses it to decide what the dialog result does.
    */
   private int restartPending = 0;
   /**
    * Index 0 is given to loadSsaFileB and indexes 1 and 2 are added as bitmap files for the main
    * layout.
    */
   static final String[] uiPartFiles;
   StackLayout pageA;
   StackLayout pageB;
   StackLayout pageC;
   /**
    * Four colour ints per slider style, handed to the value, limit and log items.
    */
   private static final int[] sliderColorsGreen;
   private static final int[] sliderColorsOrange;
   private static final int[] sliderColorsYellow;
   /**
    * Labels for back, initialize and the three tabs, in the same order as the buttonCenters rows.
    */
   private static final String[] mainMenuLabels;
   /**
    * Title of the damage option followed by its three choice labels.
    */
   private static final String[] damageSettingLabels;
   /**
    * Title of the player draw option followed by its six choice labels.
    */
   private static final String[] drawSettingLabels;

   /**
    * Run when the initialize prompt returns result 0: restores the settings manager defaults,
    * calls start on all three pages, then resets the map mission assist setting, in that order.
    */
   private void unloadPages() {
      SettingsManager.getInstance().resetToDefaults();
      this.pageA.start();
      this.pageB.start();
      this.pageC.start();
      SettingsManager.getInstance().resetMapMissionAssist();
   }

   @Override
   public void onStart() {
      // onStop runs first so the main layout is deleted before the pages are reset; before load
      // has run the page fields are null and the checks skip them.
      this.onStop();
      if (this.pageA != null) {
         this.pageA.reset();
      }

      if (this.pageB != null) {
         this.pageB.reset();
      }

      if (this.pageC != null) {
         this.pageC.reset();
      }
   }

   @Override
   public void onStop() {
      NativeUImanager.deleteSsaFile("/ui/systemoption_main.dat");
      NativeUImanager.deleteSsaFile("/ui/systemoption_main.dat");
   }

   /**
    * Expects load to have filled buttonCenters, scrollBarRect, the pages and the dialog.
    */
   public void draw() {
      // Row 0's element 3 minus element 1 gives the button height used as font size; items later
      // get 70% of it, for example 40 becomes 28.
      int buttonHeight = this.buttonCenters[0][3] - this.buttonCenters[0][1];
      GlTextRenderer.setFontSize(buttonHeight);
      // Frame 1 is selected before drawing, the same frame load read the part positions from.
      NativeUImanager.gotoFrame("/ui/systemoption_main.dat", 1);
      NativeUImanager.drawSsaOne("/ui/systemoption_main.dat");
      // The background menu layout drawn under the screen depends on whether the native side
      // reports the second menu version.
      if (!NativeConnection.isMenuVer2()) {
         NativeUImanager.drawSsaOne("/ui/island/island_mainmenu3.dat");
      } else {
         NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");
      }

      GlTextRenderer.setTextColor(-1);
      // 戻る・初期化ボタンの描画
      GlTextRenderer.drawTextCentered(mainMenuLabels[0], this.buttonCenters[0][0], this.buttonCenters[0][1]);
      GlTextRenderer.drawTextCentered(mainMenuLabels[1], this.buttonCenters[1][0], this.buttonCenters[1][1]);
      // All three tab labels are drawn first in the dimmer colour, then the current tab's label is
      // drawn again over its own in the -1 colour used for the back and initialize labels, so only
      // it stands out.
      GlTextRenderer.setTextColor(-8947849);

      // タブボタンの描画
      for(int i = 2; i < 5; ++i) {
         GlTextRenderer.drawTextCentered(mainMenuLabels[i], this.buttonCenters[i][0], this.buttonCenters[i][1]);
      }

      GlTextRenderer.setTextColor(-1);
      GlTextRenderer.drawTextCentered(mainMenuLabels[this.currentTab + 2], this.buttonCenters[this.currentTab + 2][0], this.buttonCenters[this.currentTab + 2][1]);
      // From here the scroll area rectangle is set as the viewport before the current page is
      // called, with the smaller item font.
      GlTextRenderer.setupViewportRect(this.scrollBarRect);
      GlTextRenderer.setFontSize((int)(buttonHeight * 0.7D));
      // Only the page of the current tab has stop called; a currentTab outside 0 to 2 matches no
      // case.
      switch(this.currentTab) {
      case 0:
         this.pageA.stop();
         break;
      case 1:
         this.pageB.stop();
         break;
      case 2:
         this.pageC.stop();
      }

      // The dialog is drawn last, after the layout refresh, so it sits above the pages.
      GlTextRenderer.refreshLayout();
      this.dialog.draw();
   }

   public void load() {
      // Saved settings are applied before any item is created.
      SettingsManager.getInstance().applySavedSettings();
      screenScale = (float)GlTextRenderer.getTargetHeight() / 320.0F;
      this.pageA = new StackLayout();
      this.pageB = new StackLayout();
      this.pageC = new StackLayout();
      this.pageA.initialize();
      this.pageB.initialize();
      this.pageC.initialize();
      this.scrollTouchPos = new int[2];
      // optPanel serves only as the enclosing instance that every inner-class option item below is
      // created from.
      OptionPanel optPanel = new OptionPanel();
      String resourceDir = ReportConfig.reportDir;
      String[] partFiles = uiPartFiles;
      // Main layout loaded at scale 0.8 with the first part file, then the two remaining files
      // added as bitmaps.
      NativeUImanager.loadSsaFileB(resourceDir, "/ui/systemoption_main.dat", partFiles[0], 0.8F);
      NativeUImanager.AddBmpFile(resourceDir, "/ui/systemoption_main.dat", partFiles[1]);
      NativeUImanager.AddBmpFile(resourceDir, "/ui/systemoption_main.dat", partFiles[2]);
      // Each item gets its own leading number; the shortcut variants share 11 and the extend
      // variants share 12 because only one of each pair is ever built.
      this.bgmSetting = optPanel.new ValueOptionItem(1, ISFramework.getString("bgm_setting"), "%", sliderColorsGreen, 100, 1);
      this.seSetting = optPanel.new ValueOptionItem(2, ISFramework.getString("se_setting"), "%", sliderColorsOrange, 100, 1);
      this.effectSetting = optPanel.new TwoChoiceOptionItem(3, ISFramework.getString("effect_setting"), "ON", "OFF");
      this.damageSetting = optPanel.new ChoiceOptionItem(4, damageSettingLabels[0], damageSettingLabels[1], damageSettingLabels[2], damageSettingLabels[3]);
      this.mapSetting = optPanel.new TwoChoiceOptionItem(5, ISFramework.getString("map_setting"), "ON", "OFF");
      this.missionAssistSetting = optPanel.new ChoiceOptionItem(16, ISFramework.getString("system_setting_draw_mission_assist"), ISFramework.getString("system_setting_draw_mission_assist_off"), ISFramework.getString("system_setting_draw_mission_assist_always_on"), ISFramework.getString("system_setting_draw_mission_assist_blink"));
      this.partyOnlySetting = optPanel.new TwoChoiceOptionItem(6, ISFramework.getString("party_only_setting"), "ON", "OFF");
      this.drawSetting = optPanel.new PlayerLimitOptionItem(7, drawSettingLabels[0], drawSettingLabels[1], drawSettingLabels[2], drawSettingLabels[3], drawSettingLabels[4], drawSettingLabels[5], drawSettingLabels[6], sliderColorsYellow);
      this.islavaterSetting = optPanel.new TwoChoiceOptionItem(10, ISFramework.getString("system_islavater"), "ON", "OFF");
      this.vibratorSetting = optPanel.new TwoChoiceOptionItem(0, ISFramework.getString("vibrator_setting"), "ON", "OFF");
      // With the slider enabled the shortcut item is built with 3, and built again with 4 in its
      // place when four lines are also enabled, the first object being discarded.
      if (GameConfig.shortcutSliderEnabled == 1) {
         this.shortCutSetting = optPanel.new ValueOptionItem(11, ISFramework.getString("short_cut"), ISFramework.getString("option_lines"), sliderColorsYellow, 3, 2);
         if (GameConfig.shortcutFourLinesEnabled == 1) {
            this.shortCutSetting = optPanel.new ValueOptionItem(11, ISFramework.getString("short_cut"), ISFramework.getString("option_lines"), sliderColorsYellow, 4, 2);
         }
      } else {
         // Without the slider, the option_lines text is used as a format string with 1 and 2 to
         // make the two choice labels.
         this.shortCutLinesSetting = optPanel.new TwoChoiceOptionItem(11, ISFramework.getString("short_cut"), String.format(ISFramework.getString("option_lines"), 1), String.format(ISFramework.getString("option_lines"), 2));
      }

      if (GameConfig.shortcutSliderEnabled == 1) {
         this.exscExtendSetting2 = optPanel.new ValueOptionItem(12, ISFramework.getString("exsc_extend_shortcut"), " ", sliderColorsYellow, 2, 4);
      } else {
         this.exscExtendSetting = optPanel.new TwoChoiceOptionItem(12, ISFramework.getString("exsc_extend_shortcut"), "ON", "OFF");
      }

      this.buffDrawTimeSetting = optPanel.new ValueOptionItem(13, ISFramework.getString("buff_draw_time"), ISFramework.getString("buff_draw_time_second"), sliderColorsYellow, 60, 0);
      this.spbuffSetting = optPanel.new TwoChoiceOptionItem(19, ISFramework.getString("systemset_spbuff_draw"), ISFramework.getString("systemset_spbuff_always"), ISFramework.getString("systemset_spbuff_menuonly"));
      this.logSetting = optPanel.new SystemOptionItem(14, 15, ISFramework.getString("log_setting"), ISFramework.getString("log_on"), ISFramework.getString("log_off"), sliderColorsYellow);
      this.abnormalSetting = optPanel.new TwoChoiceOptionItem(17, ISFramework.getString("setting_abnormal"), "ON", "OFF");
      this.tellSetting = optPanel.new TwoChoiceOptionItem(18, ISFramework.getString("setting_tell"), "ON", "OFF");
      // 解像度 ON/OFF
      if (GlTextRenderer.isPortrait()) {
         this.resolutionSetting = optPanel.new TwoChoiceOptionItem(20, ISFramework.getString("setting_resolution"), "ON", "OFF");
      }
      // バックキー ON/OFF
      if (GameConfig.backKeySettingEnabled == 1) {
         this.backKeySetting = optPanel.new TwoChoiceOptionItem(21, ISFramework.getString("setting_back_key"), "ON", "OFF");
      }
      // バックグラウンドでのリソースダウンロード
      if (GameConfig.backgroundDownloadEnabled == 1) {
         this.backgroundDownloadSetting = optPanel.new TwoChoiceOptionItem(22, ISFramework.getString("back_ground_resources_download_button"), "ON", "OFF");
      }
      // 装備エフェクト
      this.equipEffectSetting = optPanel.new TwoChoiceOptionItem(23, ISFramework.getString("equip_effect"), "ON", "OFF");
      if (GameConfig.equipUvAnimeLevel > 0){
         // 装備UVアニメ
         this.equipUvAnimeSetting = optPanel.new TwoChoiceOptionItem(24, ISFramework.getString("equip_uv_anime"), "ON", "OFF");
      }
      if (GameConfig.reverseWindowEnabled == 1){
         // 画面反転
         this.reverseWindowSetting = optPanel.new TwoChoiceOptionItem(25, ISFramework.getString("system_reversewindow"), "ON", "OFF");
      }
      if (GameConfig.monsterAbnormalTimeEnabled == 1) {
         this.abnormalTimeSetting = optPanel.new ValueOptionItem(26, ISFramework.getString("show_monster_abnormal_time_title"), ISFramework.getString("buff_draw_time_second"), sliderColorsYellow, 4, 5);
      }
      if (GameConfig.skillEffectSettingEnabled == 1) {
         // スキル演出表示設定
         this.skillEffectSetting = optPanel.new CheckboxOptionItem(27, ISFramework.getString("skill_effect_display_settings"), ISFramework.getString("displayswitch_other"), ISFramework.getString("displayswitch_acquaintance"), ISFramework.getString("displayswitch_autoskill"));
      }
      if (GameConfig.autoNormalAttackEnabled == 1) {
         // 通常攻撃自動化
         this.autoNormalAttackSetting = optPanel.new TwoChoiceOptionItem(28, ISFramework.getString("auto_normal_attack"), "ON", "OFF");
      }
      if (GameConfig.battleErrorLogFilterEnabled == 1) {
         this.battleErrorLogSetting = optPanel.new TwoChoiceOptionItem(29, ISFramework.getString("battle_error_log_filter"), "ON", "OFF");
      }
      // バフ表示数
      if (GameConfig.buffViewSettingEnabled == 1) {
         this.buffViewSetting = optPanel.new ValueOptionItem(30, ISFramework.getString("setting_buff_view"), ISFramework.getString("sendmes_quantity"), sliderColorsYellow, 7, 0);
      }

      if (GameConfig.unitTargetMenuEnabled == 1) {
         this.unitTargetMenuSetting = optPanel.new TwoChoiceOptionItem(31, ISFramework.getString("unit_target_menu"), "ON", "OFF");
      }
      if (GameConfig.continuingEffectSettingEnabled == 1) {
         this.continuingEffectSetting = optPanel.new TwoChoiceOptionItem(32, ISFramework.getString("continuing_effect_display_setting"), ISFramework.getString("display_setting_vertical"), ISFramework.getString("display_setting_side"));
      }
      if (GameConfig.cameraAutoFollowEnabled == 1) {
         this.cameraFollowSetting = optPanel.new TwoChoiceOptionItem(33, ISFramework.getString("camera_auto_follow_setting"), "ON", "OFF");
      }
      // アイテム倉庫移行 オンオフ設定
      if (GameConfig.storageIntegrationEnabled == 1 && SyncIntList.getInstance().contains(2) == true) {
         this.storageIntegrationSetting = optPanel.new TwoChoiceOptionItem(37, ISFramework.getString("storage_integration_setting"), ISFramework.getString("storage_integration_new"), ISFramework.getString("storage_integration_old"));
      } else {
         this.storageIntegrationSetting = null;
      }
      if (GameConfig.saveCameraPosEnabled == 1) {
         this.saveCameraPosSetting = optPanel.new TwoChoiceOptionItem(34, ISFramework.getString("save_camera_pos"), "ON", "OFF");
      }
      if (GameConfig.shortcutTouchCollisionEnabled == 1) {
         this.shortcutTouchSetting = optPanel.new TwoChoiceOptionItem(38, ISFramework.getString("shortcut_touch_collision"), ISFramework.getString("shortcut_touch_collision_new"), ISFramework.getString("shortcut_touch_collision_old"));
      }
      if (GameConfig.showCharaIdEnabled == 1) {
         this.showCharaIdSetting = optPanel.new TwoChoiceOptionItem(39, ISFramework.getString("show_chara_id"), "ON", "OFF");
      }
      // オンラインステータス設定
      if (GameConfig.onlineStatusEnabled == 1) {
         this.onlineFriendSetting = optPanel.new TwoChoiceOptionItem(48, ISFramework.getString("setting_onlinestatus_friend"), "ON", "OFF");
         this.onlineGuildSetting = optPanel.new TwoChoiceOptionItem(49, ISFramework.getString("setting_onlinestatus_guild"), "ON", "OFF");
         this.onlineTargetSetting = optPanel.new TwoChoiceOptionItem(50, ISFramework.getString("setting_onlinestatus_target"), "ON", "OFF");
         this.awayTimeSetting = optPanel.new ValueOptionItem(51, ISFramework.getString("changewhileaway_time"), ISFramework.getString("changewhileaway_time_minute"), sliderColorsYellow, 5, 6);
         this.onlineStatusSetting = optPanel.new ChoiceOptionItem(52, ISFramework.getString("setting_onlinestatus_field"), ISFramework.getString("setting_onlinestatus_system_icon_font"), ISFramework.getString("setting_onlinestatus_system_icon"), "OFF");
      }

      // 半透過改善
      if (GameConfig.sortModelFlag == 1) {
         this.translucencySetting = optPanel.new TwoChoiceOptionItem(54, ISFramework.getString("translucency_improvement"), "ON", "OFF");
      }

      if (GameConfig.hideBlacklistCharaEnabled == 1) {
         this.blacklistCharaSetting = optPanel.new TwoChoiceOptionItem(57, ISFramework.getString("not_display_blacklist_chara"), "ON", "OFF");
      }
      if (GameConfig.kickBlacklistEnabled == 1) {
         this.kickBlacklistPartySetting = optPanel.new TwoChoiceOptionItem(58, ISFramework.getString("kick_blacklist_party_member"), "ON", "OFF");
         this.kickBlacklistGroupSetting = optPanel.new TwoChoiceOptionItem(59, ISFramework.getString("kick_blacklist_group_member"), "ON", "OFF");
      }
      if (GameConfig.skipButtonSettingEnabled == 1) {
         this.skipButtonSetting = optPanel.new ChoiceOptionItem(60, ISFramework.getString("setting_skip_button"), ISFramework.getString("setting_skip_button_up_left"), ISFramework.getString("mascot_set_position_up_both"), ISFramework.getString("setting_skip_button_up_right"));
      }
      // Offered only below SDK level 35 and only when the device has a display cutout or a
      // navigation bar with nonzero width.
      if (GameConfig.fullscreenSettingEnabled == 1 && Build.VERSION.SDK_INT < 35) {
         // ディスプレイカットアウトかナビゲーションバーがある場合のみ
         if (ISFramework.hasDisplayCutout() || ISFramework.getNavigationBarSize().x > 0) {
            this.fullscreenSetting = optPanel.new ToggleOptionItem(61, ISFramework.getString("system_fullscreen"), "ON", "OFF");
         }
      }

      // ５列ショートカットの幅を測る
      String shortcutSsaFile = ShortcutManager.getSsaFileName(0);
      // The shortcut layout is loaded at scale 2.0 and moved to frame 1 so the sc5_hit part can be
      // measured.
      NativeUImanager.loadSsaFile(resourceDir, shortcutSsaFile, "/ui/parts01.dat", 2.0F);
      NativeUImanager.gotoFrame(shortcutSsaFile, 1);
      int[] shortcutRect = NativeUImanager.getPartsPosition(shortcutSsaFile, "sc5_hit");
      int shortcutWidth = shortcutRect[2] - shortcutRect[0];

      // ショートカットが画面に収まらない場合のみリサイズ設定を出す
      if (GameConfig.shortcutResizeEnabled == 1 && (40 < GlTextRenderer.getScreenWidth() / 40 || shortcutWidth > GlTextRenderer.getScreenHeight() / 10)) {
         this.shortcutResizeSetting = optPanel.new TwoChoiceOptionItem(56, ISFramework.getString("system_shortcut_resize"), "ON", "OFF");
      }

      // touchResult starts as zeros, so the first handleTouch without a hit takes the else branch
      // and only sets it to -1, -1; buttonCenters rows are replaced by part positions further
      // down.
      this.touchResult = new int[2];
      this.buttonCenters = new int[5][4];
      // The always-built items are loaded unconditionally; from here the rest follow the same null
      // checks as their construction.
      this.bgmSetting.loadResources();
      this.seSetting.loadResources();
      this.drawSetting.loadResources();
      this.damageSetting.loadResources();
      this.mapSetting.loadResources();
      this.missionAssistSetting.loadResources();
      this.partyOnlySetting.loadResources();
      this.effectSetting.loadResources();
      this.islavaterSetting.loadResources();
      this.vibratorSetting.loadResources();
      // Same flag as construction, so only the built member of each pair is loaded.
      if (GameConfig.shortcutSliderEnabled == 1) {
         this.shortCutSetting.loadResources();
         this.exscExtendSetting2.loadResources();
      } else {
         this.shortCutLinesSetting.loadResources();
         this.exscExtendSetting.loadResources();
      }

      this.buffDrawTimeSetting.loadResources();
      this.logSetting.loadResources();
      this.abnormalSetting.loadResources();
      this.tellSetting.loadResources();
      this.spbuffSetting.loadResources();
      if (this.resolutionSetting != null) {
         this.resolutionSetting.loadResources();
      }
      if(this.backKeySetting != null) {
         this.backKeySetting.loadResources();
      }
      if(this.backgroundDownloadSetting != null) {
         this.backgroundDownloadSetting.loadResources();
      }
      if(this.equipEffectSetting != null) {
         this.equipEffectSetting.loadResources();
      }
      if(this.equipUvAnimeSetting != null) {
         this.equipUvAnimeSetting.loadResources();
      }
      if(this.reverseWindowSetting != null) {
         this.reverseWindowSetting.loadResources();
      }
      if(this.abnormalTimeSetting != null) {
         this.abnormalTimeSetting.loadResources();
      }

      if (this.skillEffectSetting != null) {
         this.skillEffectSetting.loadResources();
      }

      if(this.autoNormalAttackSetting != null) {
         this.autoNormalAttackSetting.loadResources();
      }

      if(this.battleErrorLogSetting != null) {
         this.battleErrorLogSetting.loadResources();
      }

      if(this.buffViewSetting != null) {
         this.buffViewSetting.loadResources();
      }

      if (this.unitTargetMenuSetting != null) {
         this.unitTargetMenuSetting.loadResources();
      }

      if (this.continuingEffectSetting != null) {
         this.continuingEffectSetting.loadResources();
      }

      if (this.cameraFollowSetting != null) {
         this.cameraFollowSetting.loadResources();
      }

      if (this.saveCameraPosSetting != null) {
         this.saveCameraPosSetting.loadResources();
      }

      if (this.storageIntegrationSetting != null) {
         this.storageIntegrationSetting.loadResources();
      }

      if (this.shortcutTouchSetting != null) {
         this.shortcutTouchSetting.loadResources();
      }

      if (this.showCharaIdSetting != null) {
         this.showCharaIdSetting.loadResources();
      }

      if (this.onlineFriendSetting != null) {
         this.onlineFriendSetting.loadResources();
      }

      if (this.onlineGuildSetting != null) {
         this.onlineGuildSetting.loadResources();
      }

      if (this.onlineTargetSetting != null) {
         this.onlineTargetSetting.loadResources();
      }

      if (this.awayTimeSetting != null) {
         this.awayTimeSetting.loadResources();
      }

      if (this.onlineStatusSetting != null) {
         this.onlineStatusSetting.loadResources();
      }

      if (this.translucencySetting != null) {
         this.translucencySetting.loadResources();
      }

      if (this.shortcutResizeSetting != null) {
         this.shortcutResizeSetting.loadResources();
      }

      if (this.blacklistCharaSetting != null) {
         this.blacklistCharaSetting.loadResources();
      }

      if (this.kickBlacklistPartySetting != null) {
         this.kickBlacklistPartySetting.loadResources();
      }

      if (this.kickBlacklistGroupSetting != null) {
         this.kickBlacklistGroupSetting.loadResources();
      }

      if (this.skipButtonSetting != null) {
         this.skipButtonSetting.loadResources();
      }

      if (this.fullscreenSetting != null) {
         this.fullscreenSetting.loadResources();
      }

      // ページAに各項目を登録
      this.pageA.addChild(this.mapSetting);
      this.pageA.addChild(this.missionAssistSetting);
      this.pageA.addChild(this.drawSetting);

      // The party-only item is shown only once FileSizeTable is ready; otherwise it is left off
      // and VicinageManager is set active instead.
      if (FileSizeTable.getInstance().isReady()) {
         this.pageA.addChild(this.partyOnlySetting);
      } else {
         VicinageManager.getInstance().setActive(true);
      }
      this.pageA.addChild(this.damageSetting);
      if (this.skillEffectSetting != null) {
         this.pageA.addChild(this.skillEffectSetting);
      }
      if(this.equipEffectSetting != null){
         this.pageA.addChild(this.equipEffectSetting);
      }
      if(this.equipUvAnimeSetting != null){
         this.pageA.addChild(this.equipUvAnimeSetting);
      }
      this.pageA.addChild(this.buffDrawTimeSetting);
      if (this.buffViewSetting != null) {
         this.pageA.addChild(this.buffViewSetting);
      }
      if (this.continuingEffectSetting != null) {
         this.pageA.addChild(this.continuingEffectSetting);
      }
      // spbuffSetting is always built and loaded but only added when GameConfig.spBuffDrawMode is
      // nonzero.
      if (GameConfig.spBuffDrawMode != 0) {
         this.pageA.addChild(this.spbuffSetting);
      }
      this.pageA.addChild(this.logSetting);
      this.pageA.addChild(this.abnormalSetting);
      this.pageA.addChild(this.tellSetting);
      // The sound tab holds only the BGM and SE sliders, which is why selecting it sets
      // scrollMaxOffset to 0.
      this.pageB.addChild(this.bgmSetting);
      this.pageB.addChild(this.seSetting);
      this.pageC.addChild(this.effectSetting);
      this.pageC.addChild(this.vibratorSetting);
      // Same flag as construction and loading, so a null member of the pair is never added.
      if (GameConfig.shortcutSliderEnabled == 1) {
         this.pageC.addChild(this.shortCutSetting);
         this.pageC.addChild(this.exscExtendSetting2);
      } else {
         this.pageC.addChild(this.shortCutLinesSetting);
         this.pageC.addChild(this.exscExtendSetting);
      }
      if (this.resolutionSetting != null) {
         this.pageC.addChild(this.resolutionSetting);
      }
      if (this.backKeySetting != null) {
         this.pageC.addChild(this.backKeySetting);
      }
      if(this.backgroundDownloadSetting != null) {
         this.pageC.addChild(this.backgroundDownloadSetting);
      }
      if(this.reverseWindowSetting != null){
         this.pageC.addChild(this.reverseWindowSetting);
      }
      // The remaining optional items go to fixed pages that alternate between pageA and pageC
      // rather than following declaration order.
      if(this.abnormalTimeSetting != null) {
         this.pageA.addChild(this.abnormalTimeSetting);
      }
      if(this.autoNormalAttackSetting != null) {
         this.pageC.addChild(this.autoNormalAttackSetting);
      }

      if(this.battleErrorLogSetting != null) {
         this.pageA.addChild(this.battleErrorLogSetting);
      }

      if (this.unitTargetMenuSetting != null) {
         this.pageA.addChild(this.unitTargetMenuSetting);
      }

      if (this.cameraFollowSetting != null) {
         this.pageA.addChild(this.cameraFollowSetting);
      }

      if (this.storageIntegrationSetting != null) {
         this.pageC.addChild(this.storageIntegrationSetting);
      }

      if (this.saveCameraPosSetting != null) {
         this.pageA.addChild(this.saveCameraPosSetting);
      }

      if (this.shortcutTouchSetting != null) {
         this.pageC.addChild(this.shortcutTouchSetting);
      }

      if (this.showCharaIdSetting != null) {
         this.pageA.addChild(this.showCharaIdSetting);
      }

      if (this.onlineFriendSetting != null) {
         this.pageA.addChild(this.onlineFriendSetting);
      }

      if (this.onlineGuildSetting != null) {
         this.pageA.addChild(this.onlineGuildSetting);
      }

      if (this.onlineTargetSetting != null) {
         this.pageA.addChild(this.onlineTargetSetting);
      }

      if (this.awayTimeSetting != null) {
         this.pageA.addChild(this.awayTimeSetting);
      }

      if (this.onlineStatusSetting != null) {
         this.pageA.addChild(this.onlineStatusSetting);
      }

      if (this.translucencySetting != null) {
         this.pageA.addChild(this.translucencySetting);
      }

      if (this.shortcutResizeSetting != null) {
         this.pageA.addChild(this.shortcutResizeSetting);
      }

      if (this.blacklistCharaSetting != null) {
         this.pageA.addChild(this.blacklistCharaSetting);
      }

      if (this.kickBlacklistPartySetting != null) {
         this.pageC.addChild(this.kickBlacklistPartySetting);
      }

      if (this.kickBlacklistGroupSetting != null) {
         this.pageC.addChild(this.kickBlacklistGroupSetting);
      }

      if (this.skipButtonSetting != null) {
         this.pageA.addChild(this.skipButtonSetting);
      }

      if (this.fullscreenSetting != null) {
         this.pageC.addChild(this.fullscreenSetting);
      }

      // Computed for tab 0 once every item has been added; with an extent of 900 and a target
      // height of 640 it is 900 - 320 = 580, so offsets run from -580 to 0.
      this.scrollMaxOffset = this.pageA.extent - GlTextRenderer.getTargetHeight() / 2;
      this.pendingTab = 0;
      this.currentTab = 0;
      // Frame 1 must be current before reading part positions, matching what draw shows.
      NativeUImanager.gotoFrame("/ui/systemoption_main.dat", 1);
      this.scrollBarRect = new int[4];
      this.scrollHitRect = NativeUImanager.getPartsPosition("/ui/systemoption_main.dat", "scroll_hit");
      // Converts scroll_hit to x, y, width, height; with scroll_hit = [100, 50, 500, 600] and
      // screen height 720 it becomes [100, 120, 400, 550].
      this.scrollBarRect[0] = this.scrollHitRect[0];
      this.scrollBarRect[1] = GlTextRenderer.getScreenHeight() - this.scrollHitRect[3];
      this.scrollBarRect[2] = this.scrollHitRect[2] - this.scrollBarRect[0];
      this.scrollBarRect[3] = GlTextRenderer.getScreenHeight() - this.scrollHitRect[1] - this.scrollBarRect[1];

      // Rows 0 and 1 come from button_center0 and button_center1, rows 2 to 4 from
      // c_button_center0 to c_button_center2.
      for(int i = 0; i < 2; ++i) {
         this.buttonCenters[i] = NativeUImanager.getPartsPosition("/ui/systemoption_main.dat", "button_center" + i);
      }

      for(int i = 2; i < 5; ++i) {
         this.buttonCenters[i] = NativeUImanager.getPartsPosition("/ui/systemoption_main.dat", "c_button_center" + (i - 2));
      }

      // The dialog is reset and loaded, no prompt is pending, and all scroll state restarts at
      // zero, including a fresh per-tab array.
      this.dialog = new DialogWidget();
      this.dialog.reset();
      this.dialog.loadResources();
      this.restartPending = 0;
      this.scrollOffset = 0;
      this.scrollVelocity = 0;
      this.scrollOffsets = new int[3];
   }

   /**
    * Per-frame logic: tab switch, scroll coasting and clamping, scroll bar layout, and dialog
    * resolution, in that order.
    */
   public void update() {
      // In per-tab mode the tab switch happens first, so the new tab's own offset is clamped and
      // published in this frame.
      if (GameConfig.perTabScrollEnabled == 1 && this.currentTab != this.pendingTab) {
         this.currentTab = this.pendingTab;
      }

      // スクロール慣性を0に近づける
      if (this.scrollVelocity < 0) {
         this.scrollVelocity = this.scrollVelocity + 1;
         if (this.scrollVelocity > 0) {
            this.scrollVelocity = 0;
         }
      } else {
         this.scrollVelocity = this.scrollVelocity - 1;
         if (this.scrollVelocity < 0) {
            this.scrollVelocity = 0;
         }
      }

      if (GameConfig.perTabScrollEnabled == 1) {
         // Offsets are kept between -scrollMaxOffset and 0, since the drag in handleTouch adds to
         // them without clamping.
         this.scrollOffsets[this.currentTab] += this.scrollVelocity;
         if (this.scrollOffsets[this.currentTab] > 0) {
            this.scrollOffsets[this.currentTab] = 0;
         }

         if (this.scrollOffsets[this.currentTab] < -this.scrollMaxOffset) {
            this.scrollOffsets[this.currentTab] = -this.scrollMaxOffset;
         }

         // The clamped offset is published through the static OptionPanel.scrollOffset, shared
         // with the option items.
         OptionPanel.scrollOffset = this.scrollOffsets[this.currentTab];
      } else {
         this.scrollOffset += this.scrollVelocity;
         if (this.scrollOffset > 0) {
            this.scrollOffset = 0;
         }

         if (this.scrollOffset < -this.scrollMaxOffset) {
            this.scrollOffset = -this.scrollMaxOffset;
         }

         OptionPanel.scrollOffset = this.scrollOffset;
      }

      // dispose is called on all three pages every frame, not only on the current tab's page.
      this.pageA.dispose();
      this.pageB.dispose();
      this.pageC.dispose();

      int[] backRect = NativeUImanager.getPartsPosition("/ui/systemoption_main.dat", "iw_scroll_back");
      int backHeight = backRect[3] - backRect[1];
      // Ratio of the track height to the scaled scroll range, capped at 1; with a track of 200,
      // scrollMaxOffset 580 and screenScale 2 it is 200 / 1160 ≈ 0.172, and for the sound tab the
      // float division by zero gives infinity, which the cap turns into 1.
      float barRatio = (float)backHeight / (float)(this.scrollMaxOffset * screenScale);
      if (barRatio > 1.0F) {
         barRatio = 1.0F;
      }

      // The ratio times 14.3 becomes the bar's vertical scale, about 2.47 in the example above.
      float barScale = 14.3F * barRatio;
      NativeUImanager.changeScale("/ui/systemoption_main.dat", "iw_scroll_ber", 1.0F, barScale);

      // スクロールバーの位置を更新
      int[] barRect = NativeUImanager.getPartsPosition("/ui/systemoption_main.dat", "iw_scroll_ber");
      if (GameConfig.perTabScrollEnabled == 1) {
         NativeUImanager.changePosition("/ui/systemoption_main.dat", "iw_scroll_ber", 0,
            (int)((float)(-this.scrollOffsets[this.currentTab])
               * ((float)(backRect[3] - backRect[1] - (barRect[3] - barRect[1]))
               / (float)(this.scrollMaxOffset * screenScale))));
      } else {
         NativeUImanager.changePosition("/ui/systemoption_main.dat", "iw_scroll_ber", 0,
            (int)((float)(-this.scrollOffset)
               * ((float)(backRect[3] - backRect[1] - (barRect[3] - barRect[1]))
               / (float)(this.scrollMaxOffset * screenScale))));
      }

      // In shared mode the switch happens only after this frame's scrolling used the previous tab,
      // and the single offset carries over to the new tab.
      if (GameConfig.perTabScrollEnabled != 1 && this.currentTab != this.pendingTab) {
         this.currentTab = this.pendingTab;
      }

      // フルスクリーン切替時は再起動の確認を出す
      if (this.fullscreenSetting != null && this.fullscreenSetting.toggled) {
         this.dialog.setFlags(0);
         this.dialog.setupInputDialog(new String[]{ISFramework.getString("system_restart"), ISFramework.getString("confirm")}, ISFramework.getString("yes"), ISFramework.getString("no"));
         this.restartPending = 1;
         this.fullscreenSetting.toggled = false;
      }

      this.dialog.update();
      // Result 0 runs the action of the current prompt; any other result only matters for the
      // restart prompt, where the fullscreen item's toggle is called.
      if (this.dialog.isFinished()) {
         if (this.dialog.getResult() == 0) {
            if (this.restartPending == 0) {
               this.unloadPages();
            } else {
               // fullscreenSetting is non-null here because restartPending only becomes 1 inside
               // the null check above, and the initialize button sets it back to 0.
               this.fullscreenSetting.confirmAndLeaveGroup();
            }
         } else {
            if (this.restartPending == 1) {
               this.fullscreenSetting.toggle();
            }
         }

         // The dialog is reset after handling either result.
         this.dialog.reset();
      }
   }

   public void handleTouch() {
      // While the dialog is shown it receives all touches and the pages and buttons get none.
      if (this.dialog.isShown()) {
         this.dialog.processTouch();
      } else {
         // All 15 touch slots are checked; DOWN uses the first-hit test and MOVE the all-hit test
         // on the current page, each replacing touchResult, so a later slot overrides an earlier
         // one in the same frame.
         for(int i = 0; i < 15; ++i) {
            TouchPoint point = TouchInput.getTouchPoint(i);
            if (TouchInput.getTouchAction(i) == TouchInput.TouchAction.DOWN) {
               if (this.currentTab == 0) {
                  this.touchResult = this.pageA.hitTestFirst(point, this.scrollHitRect);
               }

               if (this.currentTab == 1) {
                  this.touchResult = this.pageB.hitTestFirst(point, this.scrollHitRect);
               }

               if (this.currentTab == 2) {
                  this.touchResult = this.pageC.hitTestFirst(point, this.scrollHitRect);
               }
            } else if (TouchInput.getTouchAction(i) == TouchInput.TouchAction.MOVE) {
               if (this.currentTab == 0) {
                  this.touchResult = this.pageA.hitTestAll(point, this.scrollHitRect);
               }

               if (this.currentTab == 1) {
                  this.touchResult = this.pageB.hitTestAll(point, this.scrollHitRect);
               }

               if (this.currentTab == 2) {
                  this.touchResult = this.pageC.hitTestAll(point, this.scrollHitRect);
               }
            } else if (TouchInput.getTouchAction(i) == TouchInput.TouchAction.UP) {
               // Any UP refreshes all three pages, whichever tab is shown.
               this.pageA.refresh();
               this.pageB.refresh();
               this.pageC.refresh();
            }
         }

         // Only when no option item took the touch are the layout's parts checked, so items win
         // over buttons that overlap them.
         if (this.touchResult[0] == -1) {
            // touchNames holds name and action pairs, so the loop steps by 2 up to the returned
            // count.
            int partCount = NativeUImanager.updateTouchParts("/ui/systemoption_main.dat");

            for(int i = 0; i < partCount; i += 2) {
               String partName = NativeUImanager.touchNames[i];
               if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                  // The initialize button sets up the confirmation prompt with restartPending 0,
                  // so its result 0 runs unloadPages.
                  if (partName.equals("button_hit1")) {
                     ISFramework.moveToPart(i);
                     this.restartPending = 0;
                     this.dialog.setFlags(0);
                     this.dialog.setupInputDialog(new String[]{ISFramework.getString("initialize_all"), ISFramework.getString("confirm")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                  } else if (partName.equals("button_hit0")) {
                     ISFramework.moveToPart(i);
                     ChatCommandSender.send(5);
                     IslandMainScreen.setBannerMode(8);
                  } else if (partName.equals("c_button_hit0")) {
                     ISFramework.moveToPart(i);
                     this.pendingTab = 0;
                     this.scrollMaxOffset = this.pageA.extent - GlTextRenderer.getTargetHeight() / 2;
                     if (GameConfig.perTabScrollEnabled == 1) {
                        this.scrollVelocity = 0;
                     }
                  } else if (partName.equals("c_button_hit1")) {
                     ISFramework.moveToPart(i);
                     this.pendingTab = 1;
                     this.scrollMaxOffset = 0;
                     if (GameConfig.perTabScrollEnabled == 1) {
                        this.scrollVelocity = 0;
                     }
                  } else if (partName.equals("c_button_hit2")) {
                     ISFramework.moveToPart(i);
                     this.pendingTab = 2;
                     this.scrollMaxOffset = this.pageC.extent - GlTextRenderer.getTargetHeight() / 2;
                     if (GameConfig.perTabScrollEnabled == 1) {
                        this.scrollVelocity = 0;
                     }
                  } else if (partName.equals("scroll_hit0")
                     && this.scrollTouchId == -1) {
                     this.scrollTouchPos[1] = NativeUImanager.touchPositions[1];
                     this.scrollTouchId = i;
                     return;
                  }
               } else if (NativeUImanager.touchNames[i + 1].equals("MOVE") && i == this.scrollTouchId) {
                  int touchY = NativeUImanager.touchPositions[1];
                  if (touchY - this.scrollTouchPos[1] > 0 || touchY - this.scrollTouchPos[1] < 0) {
                     this.scrollVelocity = (touchY - this.scrollTouchPos[1]) / 2;
                  }

                  if (GameConfig.perTabScrollEnabled == 1) {
                     this.scrollOffsets[this.currentTab] += this.scrollVelocity;
                  } else {
                     this.scrollOffset += this.scrollVelocity;
                  }

                  this.scrollTouchPos[1] = touchY;
                  return;
               }
            }
         } else {
            // An item took the touch, so the result is cleared to -1, -1 for the next frame.
            this.touchResult[1] = -1;
            this.touchResult[0] = -1;
         }

         // Any pass that does not return early ends the drag and resyncs the stored y, so a drag
         // continues only while each frame reports a MOVE at its index.
         this.scrollTouchId = -1;
         this.scrollTouchPos[1] = NativeUImanager.touchPositions[1];
      }
   }

   static {
      // All labels are fetched through ISFramework.getString when the class is first initialized,
      // so they keep the strings found at that moment.
      uiPartFiles = new String[]{"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
      sliderColorsGreen = new int[]{-16760832, -16760832, -10420384, -10420384};
      sliderColorsOrange = new int[]{-12582912, -12582912, -40864, -40864};
      sliderColorsYellow = new int[]{-12566528, -12566528, -160, -160};
      mainMenuLabels = new String[]{ISFramework.getString("back"), ISFramework.getString("initialize"), ISFramework.getString("system_draw_attribute"), ISFramework.getString(GameConfig.useSoundLabel == 1 ? "system_sound" : "system_bgm"), ISFramework.getString("system_others")};
      damageSettingLabels = new String[]{ISFramework.getString("damage_setting"), ISFramework.getString("all_setting"), ISFramework.getString("ptonly_setting"), "OFF"};
      drawSettingLabels = new String[]{ISFramework.getString("player_draw_setting"), ISFramework.getString("system_controllable"), ISFramework.getString("system_fixed"), ISFramework.getString("system_no_draw"), ISFramework.getString("system_name_only"), ISFramework.getString("system_chara_only"), ISFramework.getString("system_player")};
   }
}
