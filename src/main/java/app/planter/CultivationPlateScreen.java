/*
 * Runs the cultivation plate overlay in three phases: phase 1 drives the CultivationSelectScreen
 * panel, phase 2 the CultivationMenu panel, and phase 0 neither. A phase is requested by writing
 * the static sharedState. transitionTo then unloads the old panel, switches the plate frame and
 * adopts the new phase. refresh applies changes around each panel's frame work, handleTick updates
 * the active panel and reports completion once the manager's mode is 0, and updateState draws the
 * plate, the panel and the return label.
 */
package app.planter;

import app.config.ResourcePaths;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.island.CameraControl;
import app.player.PlayerActor;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;

public class CultivationPlateScreen {
      /**
       * Requested phase, written by setSharedState, refresh and loadResources; transitionTo acts
       * whenever it differs from phase.
       */
      private static int sharedState;
      private static final String[] assetPaths = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
      private int phase;
      private CultivationSelectScreen planterPanel;
      private CultivationMenu harvestPanel;
      /**
       * Row 0 holds the str_center0 part position and row 1 holds menu_str; the return label is
       * drawn at row 1's first two values.
       */
      private int[][] partPositions = new int[2][4];
      /**
       * Frame number passed to gotoFrame; updateState draws the plate only while it is 1.
       */
      private int visible;

      /**
       * Turns off camera auto-rotation and targets the player's current x and y.
       */
      public CultivationPlateScreen() {
            CameraControl.getMode().setAutoRotate(false);
            CameraControl.getMode().setTargetX(PlayerActor.getInstance2().getPosition().x);
            CameraControl.getMode().setTargetY(PlayerActor.getInstance2().getPosition().y);
      }

      /**
       * Walks the touch results two entries at a time and returns true on the first DOWN event on
       * menu_hit. moveToPart gets that pair's index only while the manager's mode is above 0.
       */
      public static boolean hasMenuHit() {
            int count = NativeUImanager.updateTouchParts("/ui/island/island_cultivation_plate.dat");
            int i = 0;

            // touchNames holds pairs of part name and touch event
            while (i < count) {
                  if (NativeUImanager.touchNames[i + 1].equals("DOWN") && NativeUImanager.touchNames[i].equals("menu_hit")) {
                        if (CultivationManager.getInstance().getMode() > 0) {
                              ISFramework.moveToPart(i);
                        }

                        return true;
                  }

                  i += 2;
            }
            return false;
      }

      public static void setSharedState(int state) {
            sharedState = state;
      }

      /**
       * In phase 1 the return label is drawn unless the select panel's state is 1 or 5 to 9; in
       * phase 2 it is drawn only when the menu panel's state is 0.
       */
      public void updateState() {
            if (this.visible == 1) {
                  NativeUImanager.drawSsaOne("/ui/island/island_cultivation_plate.dat");
            }

            switch(this.phase) {
                  case 1:
                        this.planterPanel.draw();
                        int state = this.planterPanel.getCurrentState();
                        switch(state) {
                              default:
                                    GlTextRenderer.setTextColor(-1);
                                    // Font size is the menu_str part's fourth value minus its
                                    // second.
                                    GlTextRenderer.setFontSize(this.partPositions[1][3] - this.partPositions[1][1]);
                                    GlTextRenderer.drawText(ISFramework.getString("cultivation_main_return"), this.partPositions[1][0], this.partPositions[1][1]);
                                    return;
                              case 1:
                              case 5:
                              case 6:
                              case 7:
                              case 8:
                              case 9:
                        }
                        break;
                  case 2:
                        this.harvestPanel.draw();
                        if (this.harvestPanel.getState() == 0) {
                              GlTextRenderer.setTextColor(-1);
                              GlTextRenderer.setFontSize(this.partPositions[1][3] - this.partPositions[1][1]);
                              GlTextRenderer.drawText(ISFramework.getString("cultivation_main_return"), this.partPositions[1][0], this.partPositions[1][1]);
                              return;
                        }
                        break;
                  case 0:
            }

      }

      /**
       * Loads the plate layout with its parts and icon bitmaps, caches two part positions and
       * builds both panels. It then resets sharedState and phase to 0 and visible to 1, which
       * transitionTo also relies on when it returns to phase 0.
       */
      public void loadResources() {
            NativeUImanager.loadSsaFileB(ResourcePaths.basePath, "/ui/island/island_cultivation_plate.dat", assetPaths[0], 1.0F);
            NativeUImanager.AddBmpFile(ResourcePaths.basePath, "/ui/island/island_cultivation_plate.dat", assetPaths[1]);
            NativeUImanager.gotoFrame("/ui/island/island_cultivation_plate.dat", 1);
            this.partPositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_plate.dat", "str_center0");
            this.partPositions[1] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_plate.dat", "menu_str");
            this.planterPanel = new CultivationSelectScreen();
            this.planterPanel.load();
            this.harvestPanel = new CultivationMenu();
            this.harvestPanel.init();
            sharedState = 0;
            this.phase = 0;
            this.visible = 1;
      }

      /**
       * Returns true once the manager's mode is 0; otherwise it updates the active panel and
       * returns false. A menu hit resets the planter list unless the select panel's state is 1, 5,
       * 6, 8 or 9, and closes the menu panel only when its state is 0 or 12.
       */
      public boolean handleTick() {
            if (CultivationManager.getInstance().getMode() == 0) {
                  return true;
            } else {
                  int state;
                  switch(this.phase) {
                        case 1:
                              this.planterPanel.update();
                              state = this.planterPanel.getCurrentState();
                              switch(state) {
                                    case 1:
                                    case 5:
                                    case 6:
                                    case 8:
                                    case 9:
                                          break;
                                    default:
                                          if (hasMenuHit()) {
                                                this.planterPanel.resetList();
                                          }
                              }
                              break;
                        case 2:
                              this.harvestPanel.update();
                              if (this.harvestPanel.getState() == 12 || this.harvestPanel.getState() == 0) {
                                    if (hasMenuHit()) {
                                          this.harvestPanel.close();
                                    }
                              }
                              break;
                  }
                  return false;
            }
      }

      /**
       * Applies any pending phase change, runs the active panel, then applies any change the panel
       * requested during the same call. When runFrame returns false, phase 0 is requested and
       * planter_info_none is posted to the chat log before the switch happens.
       */
      public void refresh() {
            this.transitionTo();
            switch(this.phase) {
                  case 1:
                        this.planterPanel.updateState();
                        this.transitionTo();
                  case 0:
                  default:
                        break;
                  case 2:
                        if (!this.harvestPanel.runFrame()) {
                              sharedState = 0;
                              ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("planter_info_none"));
                        }
                        this.transitionTo();
            }

      }

      /**
       * For phase 0, visible is set to 0 but loadResources then rebuilds both panels and sets it
       * back to 1, so gotoFrame gets 1. A requested phase other than 0, 1 or 2 keeps the previous
       * visible value.
       */
      public void transitionTo() {
            if (sharedState != this.phase) {
                  switch(this.phase) {
                        case 1:
                              this.planterPanel.unload();
                              break;
                        case 2:
                              this.harvestPanel.unload();
                  }

                  switch(sharedState) {
                        case 0:
                              this.visible = 0;
                              CultivationManager.getInstance().setMode(0);
                              this.loadResources();
                              break;
                        case 1:
                              this.visible = 1;
                              break;
                        case 2:
                              this.visible = 1;
                  }

                  NativeUImanager.gotoFrame("/ui/island/island_cultivation_plate.dat", this.visible);
                  this.phase = sharedState;
            }

      }
}
