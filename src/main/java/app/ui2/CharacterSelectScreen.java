/*
 * Runs the change-character screen. open loads the two SSA layouts, builds the scroll list, hands
 * the character list to NativeConnection, marks the row whose id matches the player and asks for
 * the job catalog. Each frame, update keeps applying job overrides until NativeConnection returns
 * them, syncs the scroll item count and processes the confirm dialog. draw renders the layout,
 * info text, visible rows and dialog. onSelect turns taps into a selection, and an accepted
 * confirmation outside combat saves the chosen character and moves to ServerSelectScene. open must
 * run before update, draw or onSelect, because scrollView is only created there.
 */
package app.ui2;

import android.content.SharedPreferences;
import android.graphics.Color;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.player.PlayerActor;
import app.scene.ServerSelectScene;
import app.skill.OnlineStatusManager;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import game.battle.MobCache;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CharacterSelectScreen {
  private static final String[] assetPaths = { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat" };
  /**
   * State codes. The state field starts at 0, which equals STATE_PENDING, so update polls for job
   * overrides until applyJobs succeeds.
   */
  private static int STATE_PENDING = 0;
  private static int STATE_READY = 1;
  private ScrollPanel scrollView;
  private int frameIndex = 0;
  /**
   * Row tapped once; -1 means none, so the first tap can never open the dialog.
   */
  private int selectedIndex = -1;
  /**
   * Row of the character matching the player, set by findCurrentCharacter; it stays 0 when nothing
   * matches.
   */
  private int currentIndex;
  private PopupDialog dialog = new PopupDialog(); private List characters = new ArrayList();private int state;

  public CharacterSelectScreen() {
    frameIndex = 2;
  }

  private void deleteResources() {
    NativeUImanager.deleteSsaFile("/ui/change_character.dat");
    NativeUImanager.deleteSsaFile("/ui/change_character_scroll.dat");
  }

  private void drawList() {
    int[] viewBounds = scrollView.getViewBounds();
    int itemSize = scrollView.getItemSize();
    int itemCount = scrollView.getItemCount();
    int scrollOffset = scrollView.getScrollOffset();
    int index = scrollView.getScrollIndex();
    int visibleCount = scrollView.getVisibleCount();
    // One extra row is drawn so a partly scrolled row at the bottom still appears; scroll index 2,
    // 3 visible and 4 items give min(6, 4) = 4, drawing rows 2 and 3.
    int endIndex = Math.min(index + visibleCount + 1, itemCount);

    GlTextRenderer.setupViewportRect(viewBounds);
    NativeUImanager.gotoFrame("/ui/change_character_scroll.dat", frameIndex);

    for(int i = index; i < endIndex; i++) {
      // The row offset is in scroll pixels and is divided by the screen scale: row 2 with item
      // size 100 and offset 150 sits at 50, or at 25 with scale 2.0.
      NativeUImanager.setPosition("/ui/change_character_scroll.dat", 0, (int)((i * itemSize - scrollOffset) / GlTextRenderer.getScreenInfo().getScale()));
      NativeUImanager.drawSsaOne("/ui/change_character_scroll.dat");

      // The current character's colour wins over the selection colour, so the current row stays
      // red even after it is tapped.
      if (i == currentIndex) {
        GlTextRenderer.setTextColor(Color.RED);
      } else if (i == selectedIndex) {
        GlTextRenderer.setTextColor(-10246974);
      } else {
        GlTextRenderer.setTextColor(Color.WHITE);
      }

      GlTextRenderer.drawTextAtPart(String.format(ISFramework.getString("change_character_lv"), new Object[] { Integer.valueOf(((NativeConnection.CharacterEntry)characters.get(i)).character.getLevel()) }), "/ui/change_character_scroll.dat", "button_str");
      GlTextRenderer.drawTextAtPart(((NativeConnection.CharacterEntry)characters.get(i)).character.getName(), "/ui/change_character_scroll.dat", "button_name");

      // Unknown job indices fall back to the first entry
      int jobIndex = ((NativeConnection.CharacterEntry)characters.get(i)).jobIndex;
      // A negative job index draws no job text at all.
      if (jobIndex >= 0) {
        GlTextRenderer.drawTextAtPart(FileSizeTable.jobKeys[FileSizeTable.jobKeys.length <= jobIndex ? 0 : jobIndex], "/ui/change_character_scroll.dat", "button_job");
      }
    }

    // Every row shares this part position, so it is put back to 0,0 before later draws of the
    // scroll layout.
    NativeUImanager.setPosition("/ui/change_character_scroll.dat", 0, 0);
    GlTextRenderer.refreshLayout();
    // Restores white so that later text isn't tinted by the last row's colour.
    GlTextRenderer.setTextColor(Color.WHITE);
  }

  private void drawInfo() {
    GlTextRenderer.setTextColor(Color.WHITE);
    GlTextRenderer.drawTextAtPart(ISFramework.getString("change_character_select"), "/ui/change_character.dat", "text_str0");
    String[] infoStrings = ISFramework.getStringArray("change_character_info");

    // Only two text parts exist on the layout
    for (int i = 0; i < infoStrings.length; i++) {
      if (i < 2) {
        String partName = "dialogtext_str" + i;
        GlTextRenderer.drawTextAtPart( infoStrings[i], "/ui/change_character.dat", partName);
      } else if (ReportConfig.getReleaseMode() == 1) {
        ISFramework.showToast("erro:92");
      }
    }
  }

  /**
   * Stores the chosen character's id in preferences and restarts through ServerSelectScene with
   * the saved world and server; when no server was saved, the index passed is -1.
   */
  private void switchAvatar() {
    SharedPreferences prefs = ISFramework.getActivity()
      .getSharedPreferences("IRUNA_ALPHA", 0);
    int serverWorld = prefs.getInt("PREV_LOGIN_WORLD", 0);
    int serverIndex = prefs.getInt("PREV_LOGIN_SERVER", -1);
    int index = ((NativeConnection.CharacterEntry)characters.get(selectedIndex)).character
      .getId();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("PREV_LOGIN_AVATAR_UUID", index);
    editor.putBoolean("IS_PREV_LOGIN_ISLAND", false);
    // commit writes synchronously, so the saved id and island flag are stored before the scene
    // changes.
    editor.commit();
    if (GameConfig.onlineStatusEnabled == 1) {
      OnlineStatusManager.getInstance().setFirstLaunch(true);
    }
    SceneManager.getInstance().changeScene(new ServerSelectScene(serverWorld, 
      serverIndex, index, true));
  }

  private void sendCharacters() {
    NativeConnection.sendCharacterList(characters);
  }

  private void requestJobCatalog()
  {
    NativeConnection.sendRequestJobCatalog();
    // Marks the screen as waiting; update then calls applyJobs every frame until overrides are
    // available.
    state = STATE_PENDING;
  }

  private void loadAssets() {
    String reportDir = ReportConfig.reportDir;    
    // Both layouts take their base image from the first asset path at scale 2.0, and the remaining
    // paths are attached to each as extra bitmaps.
    NativeUImanager.loadSsaFileB(reportDir, "/ui/change_character.dat", assetPaths[0], 2.0F);
    NativeUImanager.loadSsaFileB(reportDir, "/ui/change_character_scroll.dat", assetPaths[0], 2.0F);
    for (int i = 1; i < assetPaths.length; i++) {
      NativeUImanager.AddBmpFile(reportDir, "/ui/change_character.dat", assetPaths[i]);
      NativeUImanager.AddBmpFile(reportDir, "/ui/change_character_scroll.dat", assetPaths[i]);
    }
    NativeUImanager.gotoFrame("/ui/change_character.dat", 6);
  }

  private void setupScroll() {
    scrollView = new ScrollPanel();
    // These parts belong to change_character.dat, so loadAssets has to run before this.
    scrollView.setParts("/ui/change_character.dat", "sc_hit", "sc_viewport", "sc_singlesize", "sc_bar", "sc_bar_holder", "sc_bar_hit");
    scrollView.setup(3, ScrollPanel.TouchMode.TOUCH_UP);
  }

  /**
   * Every entry is scanned, so if several ids match the value from getJobId, the last one wins.
   */
  private void findCurrentCharacter() {
    NativeConnection.CharacterEntry entry;
    for (int i = 0; i < characters.size(); i++) {
      entry = (NativeConnection.CharacterEntry)characters.get(i);
      if (entry.character.getId() == PlayerActor.getInstance2().getJobId())
        currentIndex = i;
    }
  }

  private void applyJobs() {
    HashMap jobOverrides = NativeConnection.getJobOverrides();
    // Without overrides the state stays pending, and the whole pass is retried on the next update.
    if (jobOverrides == null) {
      return;
    }
    NativeConnection.CharacterEntry entry;
    Iterator it = characters.iterator();
    while (it.hasNext()) {
      entry = (NativeConnection.CharacterEntry)it.next();
      // The entry matching the player takes its job from getActionType instead of from the
      // override map.
      if (entry.character.getId() == PlayerActor.getInstance2().getJobId()) {
        entry.jobIndex = PlayerActor.getInstance2().getActionType();
      } else if (jobOverrides.containsKey(Integer.valueOf(entry.character.getId()))) {
        // Map values are cast to Short; a value of any other type would throw ClassCastException.
        entry.jobIndex = ((Short)jobOverrides.get(Integer.valueOf(entry.character.getId()))).shortValue();
      }
    }
    state = STATE_READY;
  }

  private void handleDialog() {
    dialog.update();
    // Any confirmed result resets the dialog. Only selection 0 acts, and it is refused with a chat
    // message while MobCache reports an active mob.
    if (dialog.isConfirmed()) {
      if (dialog.getSelection() == 0) {
        if (MobCache.getInstance().hasActiveMob()) {
          ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));

        }
        else
        {
          switchAvatar();
        }

      }

      dialog.reset();
    }
  }

  public void close()
  {
    deleteResources();

    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public void draw()
  {
    NativeUImanager.drawSsaOne("/ui/change_character.dat");
    drawInfo();
    drawList();
    dialog.drawWithInput();
  }

  /**
   * The order matters: the layouts are loaded before the scroll parts, and the list is handed to
   * sendCharacterList before it is scanned for the current character.
   */
  public void open() {
    loadAssets();
    setupScroll();
    sendCharacters();
    findCurrentCharacter();
    dialog.loadResources();
    requestJobCatalog();
  }

  public void update() {
    if (state == STATE_PENDING) {
      applyJobs();
    }

    // The item count is pushed every frame, so changes to the list show up without reopening the
    // screen.
    scrollView.onItemCountChanged(characters.size());

    handleDialog();
  }

  public void onSelect(){
    if (dialog.isShowing()) {
      dialog.handleTouch();
    }
    else {
      scrollView.handleTouchFull(characters.size());

      if (scrollView.isChanged()) {
        int newIndex = scrollView.getSelectedIndex();

        if (newIndex == selectedIndex && newIndex != currentIndex) {
          // A second tap on the same non-current entry asks for confirmation
          dialog.reset();

          String[] stringArray = { String.format(
            ISFramework.getString("change_character_confirm"), 
            new Object[] { ((NativeConnection.CharacterEntry)characters.get(selectedIndex)).character
            .getName() }) };
          dialog.showInputsWithLabels(stringArray, 
            ISFramework.getString("ok"), 
            ISFramework.getString("cancel"));
        } else {
          // Any other tap only moves the selection. Tapping the current row twice never asks for
          // confirmation and leaves selectedIndex on that row.
          selectedIndex = newIndex;
        }
      }
    }
  }




}
