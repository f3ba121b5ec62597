/*
 * Holds the client's cultivation state in one eagerly created singleton: planter entries in a
 * list, crop records in an insertion-ordered map keyed by slot, and harvest items split into
 * stacks of at most 99. startCultivation clears the lists, queues action 7 and sets its native net
 * state. sendAction issues the request that mode selects and then polls applyNetState, which acts
 * only once the native state for the pending action reads 2. Completing action 7 reloads planters
 * and harvest items and sets loaded. markSelectedDone, finishHarvest and updateWatering edit the
 * record whose slot equals selectedPlanter and then refresh PlantManager and the island view.
 */
package app.planter;

import app.config.CrashReporter;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.island.IslandManager2;
import app.island.PlantManager;
import app.island2.IslandMainMenu2;
import app.player.PlayerActor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class CultivationManager {
      private static CultivationManager instance;
      /**
       * Island object id sent with the watering, harvest and destruction requests; that object is
       * set back to state 0 whenever a crop record is cleared.
       */
      private int cropIndex = 0;
      /**
       * Crop records keyed by their boxed short slot; LinkedHashMap keeps insertion order, and
       * each put replaces the earlier record for that slot, so a slot has at most one record.
       */
      private HashMap objects;
      /**
       * Action whose native net state applyNetState polls: 7 is the initial load, 3, 4 and 5 are
       * set by sendAction, 0 reloads crop records and 1 only resets its state.
       */
      private short pendingAction;
      /**
       * When true and the player's scene is ready, loadInitData raises subPhase 0 to 1 and 2 to 3,
       * and updateWatering leaves the selected record untouched.
       */
      public boolean hasPermission = false;
      private Vector harvestItems;
      private boolean loaded;
      /**
       * 0 makes CultivationPlateScreen.handleTick report completion; 2, 3 and 4 choose the request
       * sendAction sends, after which mode becomes 1.
       */
      public int mode;
      private Vector planterList;
      private int selectedPlanter;

      static {
            instance = new CultivationManager();
      }

      private CultivationManager() {
            this.planterList = new Vector();
            this.objects = new LinkedHashMap();
            this.harvestItems = new Vector();
      }

      /**
       * Does nothing until the native state for pendingAction equals 2; it then runs that action's
       * follow-up and resets the state to 0. Codes with no case here, such as 2 or 6, stay at
       * state 2 unchanged.
       */
      private void applyNetState() {
            if (NativeConnection.getCultivationNetState(this.pendingAction) == 2) {
                  switch (this.pendingAction) {
                        case 0:
                              this.loadInitData();
                              PlantManager.getInstance().reload();
                              NativeConnection.setCultivationNetState(0, this.pendingAction);
                              break;
                        case 1:
                              NativeConnection.setCultivationNetState(0, this.pendingAction);
                              break;
                        case 3:
                              NativeConnection.setCultivationNetState(0, this.pendingAction);
                              break;
                        case 4:
                              NativeConnection.setCultivationNetState(0, this.pendingAction);
                              break;
                        case 5:
                              NativeConnection.setCultivationNetState(0, this.pendingAction);
                              break;
                        case 7:
                              // Both lists are filled before loaded is set, so isLoaded turns true
                              // only after the load. Clearing pendingAction afterwards makes later
                              // polls check action 0 instead of 7.
                              this.loadPlanters();
                              this.loadHarvestItems();
                              NativeConnection.requestCultivationData();
                              this.loaded = true;
                              NativeConnection.setCultivationNetState(0, this.pendingAction);
                              getInstance().setPendingAction((short) 0);
                  }
            }

      }

      public static CultivationManager getInstance() {
            return instance;
      }

      public void setCropIndex(int nCropIndex) {
            this.cropIndex = nCropIndex;
      }

      public void setMode(int nMode) {
            this.mode = nMode;
      }

      /**
       * Gives the first record whose slot matches subPhase 1 and phase -1, and also sets its timer
       * to -1 when it was 0 or 1. PlantManager then reloads, and the island object at cropIndex
       * returns to state 0.
       */
      public void markSelectedDone() {
            Iterator iterator = this.objects.values().iterator();

            while (iterator.hasNext()) {
                  PlanterObject planter = (PlanterObject) iterator.next();
                  if (planter != null && planter.getSlot() == this.selectedPlanter) {
                        if (planter.getTimer() != 0 && planter.getTimer() != 1) {
                              planter.setSubPhase((byte) 1);
                              planter.setPhase((byte) -1);
                        } else {
                              planter.setTimer((short) -1);
                              planter.setSubPhase((byte) 1);
                              planter.setPhase((byte) -1);
                        }
                        break;
                  }
            }

            PlantManager.getInstance().reload();
            IslandManager2.getInstance().getObjectById(this.cropIndex).setState(0);
            IslandManager2.getInstance().showCultivationState();
      }

      /**
       * Empties all three collections, resets the pending action and clears PlantManager; mode,
       * loaded and the selection keep their values.
       */
      public void clearCache() {
            if (this.planterList != null) {
                  this.planterList.clear();
            }

            if (this.objects != null) {
                  this.objects.clear();
            }

            if (this.harvestItems != null) {
                  this.harvestItems.clear();
            }

            this.pendingAction = 0;
            PlantManager.getInstance().clear();
      }

      public void notifyBoardChanged() {
            PlantManager.getInstance().drawAll();
      }

      public boolean isLoaded() {
            return this.loaded;
      }

      /** The planters can be worked once their data is loaded. */
      public boolean isOpen() {
            return this.loaded;
      }

      /**
       * Lowers the selected record's subPhase by 2 (2 to 0, 3 to 1), then clears the record: timer
       * 0 with any status but 202 gives timer and phase -1 and island state 0, and timer 1 does
       * the same for kinds 107 to 109. Other kinds with timer 1 drop to timer 0; for example kind
       * 105 with timer 1 ends at timer 0 and keeps its phase.
       */
      public void finishHarvest() {
            Iterator iterator = this.objects.values().iterator();

            while (iterator.hasNext()) {
                  PlanterObject planter = (PlanterObject) iterator.next();
                  if (planter != null && planter.getSlot() == this.selectedPlanter) {
                        if (planter.getSubPhase() == 2) {
                              planter.setSubPhase((byte) 0);
                        } else if (planter.getSubPhase() == 3) {
                              planter.setSubPhase((byte) 1);
                        }

                        if (planter.getTimer() == 0 && planter.getStatus() != 202) {
                              planter.setTimer((short) -1);
                              planter.setPhase((byte) -1);
                              IslandManager2.getInstance().getObjectById(this.cropIndex).setState(0);
                        } else if (planter.getTimer() == 1) {
                              if (planter.getKind() != 107 && planter.getKind() != 108 && planter.getKind() != 109) {
                                    planter.setTimer((short) 0);
                              } else {
                                    planter.setTimer((short) -1);
                                    planter.setPhase((byte) -1);
                                    IslandManager2.getInstance().getObjectById(this.cropIndex).setState(0);
                              }
                        }
                  }
            }

            PlantManager.getInstance().reload();
            IslandManager2.getInstance().showCultivationState();
      }

      /**
       * Resets mode and both lists, clears loaded and queues action 7. Native state 1 is set only
       * when the connection state is 1. Any other connection state sets 2 at once, which the next
       * applyNetState treats as complete.
       */
      public void startCultivation() {
            this.mode = 0;
            this.planterList.clear();
            this.harvestItems.clear();
            this.loaded = false;
            getInstance().setPendingAction((short) 7);
            if (NativeConnection.getConnectionState() == 1) {
                  NativeConnection.setCultivationNetState(1, 7);
            } else {
                  NativeConnection.setCultivationNetState(2, 7);
            }

      }

      /**
       * Raises the flag of every planter entry with this slot from 0 to 1 or from 2 to 3; flags 1
       * and 3 are left as they are.
       */
      public void markWateringNeeded(int slot) {
            int nCount = this.planterList.size();

            for (int i = 0; i < nCount; ++i) {
                  if (((PlanterObject) this.planterList.get(i)).getSlot() == slot) {
                        if (((PlanterObject) this.planterList.get(i)).getFlag() == 0) {
                              ((PlanterObject) this.planterList.get(i)).setFlag((byte) 1);
                        } else if (((PlanterObject) this.planterList.get(i)).getFlag() == 2) {
                              ((PlanterObject) this.planterList.get(i)).setFlag((byte) 3);
                        }
                  }
            }

      }

      /**
       * Reverses markWateringNeeded for every entry with this slot: flag 1 becomes 0 and 3 becomes
       * 2.
       */
      public void markHarvestReady(int slot) {
            int nCount = this.planterList.size();

            for (int i = 0; i < nCount; ++i) {
                  if (((PlanterObject) this.planterList.get(i)).getSlot() == slot) {
                        if (((PlanterObject) this.planterList.get(i)).getFlag() == 1) {
                              ((PlanterObject) this.planterList.get(i)).setFlag((byte) 0);
                        } else if (((PlanterObject) this.planterList.get(i)).getFlag() == 3) {
                              ((PlanterObject) this.planterList.get(i)).setFlag((byte) 2);
                        }
                  }
            }

      }

      /**
       * Reads a single record (int id, short slot, short growth, short kind, then two bytes for
       * phase and subPhase) and stores it under its slot with level 0. advancePhase is not called
       * here, so timer, status and result code stay zero.
       */
      public void loadPlanterObject() {
            try {
                  byte[] data = NativeConnection.getCultivationData();
                  ByteArrayInputStream bais = new ByteArrayInputStream(data);
                  DataInputStream dis = new DataInputStream(bais);
                  int plantId = NativeConnection.readInt(dis);
                  short nSlot = NativeConnection.readShort(dis);
                  short nTimer = NativeConnection.readShort(dis);
                  short kind = NativeConnection.readShort(dis);
                  byte phase = NativeConnection.readByte(dis);
                  byte phaseC = NativeConnection.readByte(dis);
                  PlanterObject object = new PlanterObject(plantId, nSlot, nTimer, kind, (short) 0, phase, phaseC);
                  this.objects.put(nSlot, object);
            } catch (IOException ex) {
                  CrashReporter.report(ex);
            }

      }

      /**
       * Reads a count, then that many records of an int, four shorts and two bytes. An IOException
       * ends the loop, keeps every record already stored and is passed to CrashReporter.
       */
      public void loadInitData() {
            try {
                  byte[] data = NativeConnection.getCultivationInitDataList();
                  ByteArrayInputStream bais = new ByteArrayInputStream(data);
                  DataInputStream dis = new DataInputStream(bais);
                  int nCount = NativeConnection.readInt(dis);

                  for (int i = 0; i < nCount; ++i) {
                        int plantId = NativeConnection.readInt(dis);
                        short nSlot = NativeConnection.readShort(dis);
                        short nTimer = NativeConnection.readShort(dis);
                        short kind = NativeConnection.readShort(dis);
                        short level = NativeConnection.readShort(dis);
                        byte phase = NativeConnection.readByte(dis);
                        byte phaseC = NativeConnection.readByte(dis);
                        PlanterObject spObject = (PlanterObject) this.objects.get(nSlot);
                        // The incoming record wins only when its growth is not lower than the
                        // stored one's: stored 20 against incoming 20 is replaced, while stored 30
                        // against incoming 20 is skipped.
                        if (spObject == null || spObject.getGrowth() <= nTimer) {
                              // Keeps a locally set subPhase 1 when the incoming value is 0.
                              if (spObject != null && phaseC == 0 && spObject.getSubPhase() == 1) {
                                    phaseC = 1;
                              }

                              // With permission and a ready scene, 0 becomes 1 and 2 becomes 3;
                              // values 1 and 3 pass through unchanged.
                              if (this.hasPermission && PlayerActor.getInstance2().isSceneReady()) {
                                    switch (phaseC) {
                                          case 0:
                                                phaseC = 1;
                                                break;
                                          case 2:
                                                phaseC = 3;
                                    }
                              }

                              PlanterObject oObject = new PlanterObject(plantId, nSlot, nTimer, kind, level, phase, phaseC);
                              oObject.advancePhase();
                              this.objects.put(nSlot, oObject);
                        }
                  }
            } catch (IOException ex) {
                  CrashReporter.report(ex);
            }

      }

      /**
       * Does nothing when the UI version is 82. Otherwise modes 2, 3 and 4 each send one request
       * and set the matching pendingAction. Every call then polls applyNetState and updates
       * PlantManager, even when no request was sent.
       */
      public void sendAction() {
            if (IslandMainMenu2.getUiVersion() != 82) {
                  switch (this.mode) {
                        case 2:
                              NativeConnection.CultivationWatering(this.getCropIndex());
                              this.pendingAction = 3;
                              // Mode 1 has no case, so the next call only polls and does not
                              // resend.
                              this.mode = 1;
                              break;
                        case 3:
                              NativeConnection.CultivationHarvest(this.cropIndex);
                              this.pendingAction = 4;
                              this.mode = 1;
                              break;
                        case 4:
                              NativeConnection.CultivationDestruction(this.cropIndex);
                              this.pendingAction = 5;
                              this.mode = 1;
                  }

                  this.applyNetState();
                  PlantManager.getInstance().update();
            }
      }

      /**
       * Lowers the selected record's subPhase by 1 (1 to 0, 3 to 2). When permission and a ready
       * scene both hold, the loop stops without making a change.
       */
      public void updateWatering() {
            Iterator iterator = this.objects.values().iterator();

            while (iterator.hasNext()) {
                  PlanterObject planter = (PlanterObject) iterator.next();
                  if (planter != null && planter.getSlot() == this.selectedPlanter) {
                        if (this.hasPermission && PlayerActor.getInstance2().isSceneReady()) {
                              break;
                        }

                        if (planter.getSubPhase() == 1) {
                              planter.setSubPhase((byte) 0);
                        } else if (planter.getSubPhase() == 3) {
                              planter.setSubPhase((byte) 2);
                        }
                  }
            }

      }

      public short getPendingAction() {
            return this.pendingAction;
      }

      /**
       * Returns the first record, in insertion order, whose slot equals the argument, or null.
       */
      public PlanterObject findObjectByKind(int targetKind) {
            Iterator iterator = this.objects.keySet().iterator();

            while (iterator.hasNext()) {
                  Object key = iterator.next();
                  PlanterObject planter = (PlanterObject) this.objects.get(key);
                  if (planter != null && planter.getSlot() == targetKind) {
                        return planter;
                  }
            }

            return null;
      }

      public Vector getHarvestItems() {
            return this.harvestItems;
      }

      /**
       * Reads a count, then for each entry an int stored as count and a short quantity; zero or
       * negative quantities are skipped. Items are appended, so the list keeps its old contents
       * unless startCultivation or clearCache emptied it.
       */
      public void loadHarvestItems() {
            try {
                  byte[] data = NativeConnection.getCultivationHarvestItemData();
                  ByteArrayInputStream bais = new ByteArrayInputStream(data);
                  DataInputStream dis = new DataInputStream(bais);
                  int nCount = NativeConnection.readInt(dis);

                  for (int i = 0; i < nCount; ++i) {
                        int nCount2 = NativeConnection.readInt(dis);
                        int nNum = NativeConnection.readShort(dis);
                        if (nNum > 0) {
                              // Split quantities above 99 into separate entries of 99
                              while (nNum > 99) {
                                    PlanterObject item = new PlanterObject();
                                    item.setCount(nCount2);
                                    item.setQuantity((short) 99);
                                    this.harvestItems.add(item);
                                    nNum = (short) (nNum - 99);
                              }

                              // The remainder, 1 to 99, becomes the last stack: 250 gives 99, 99
                              // and 52, while 198 gives 99 and 99.
                              PlanterObject item = new PlanterObject();
                              item.setCount(nCount2);
                              item.setQuantity((short) nNum);
                              this.harvestItems.add(item);
                        }
                  }
            } catch (IOException ex) {
                  CrashReporter.report(ex);
            }

      }

      public Vector getPlanterList() {
            return this.planterList;
      }

      /**
       * Returns the first planter entry whose slot equals the argument, or null.
       */
      public PlanterObject findPlanterById(int slot) {
            int nCount = this.planterList.size();

            for (int i = 0; i < nCount; ++i) {
                  if (((PlanterObject) this.planterList.get(i)).getSlot() == slot) {
                        return (PlanterObject) this.planterList.get(i);
                  }
            }

            return null;
      }

      public void loadPlanters() {
            this.planterList.clear();
            int[] iItems = NativeConnection.getPlanterObjDataList();
            int nCount = iItems[0];
            int nIdx = 0;

            // After the leading count, each entry is three ints: slot, planter id, flag
            for (int i = 0; i < nCount; ++i) {
                  PlanterObject object = new PlanterObject();
                  // Pre-incrementing nIdx from 0 reads indices 1 to 3 for the first entry and 4 to
                  // 6 for the second, so the array must hold 1 + 3 × count ints.
                  object.setSlot((short) iItems[++nIdx]);
                  object.setPlanterId(iItems[++nIdx]);
                  object.setFlag((byte) iItems[++nIdx]);
                  // The label is the name from the object data of this planter id.
                  object.setLabel(NativeConnection.getObjectData(object.getPlanterId()).name);
                  this.planterList.add(object);
            }

      }

      public int getSelectedPlanter() {
            return this.selectedPlanter;
      }

      public int getCropIndex() {
            return this.cropIndex;
      }

      public int getMode() {
            return this.mode;
      }

      public void setPendingAction(short nAction) {
            this.pendingAction = nAction;
      }

      public void setSelectedPlanter(int selectedPlanter) {
            this.selectedPlanter = selectedPlanter;
      }
}
