/*
 * A plain record used in three ways: as planter entries (slot, planter id, flag, label) built by
 * loadPlanters, as crop records (growth, kind, level, phase, subPhase) read from network data, and
 * as harvest stacks (count, quantity). For crop records, advancePhase turns phase and kind into
 * timer, status and result code through three status tables and one result table.
 * CultivationManager then changes timer, phase and subPhase directly through the setters.
 */
package app.planter;

public class PlanterObject {
      private int count;
      /**
       * Stored as an int but set only through a byte setter; CultivationManager's mark methods
       * move it between 0 and 1 or between 2 and 3.
       */
      private int flag;
      private String label;
      private byte phase;
      private short quantity;
      /**
       * Set only by resolveResultCode and phase 5; a new object keeps 0.
       */
      private short resultCode;
      private short slot;
      /**
       * Filled in by advancePhase's tables; CultivationManager.finishHarvest skips its timer-0
       * clearing for status 202.
       */
      private short status;
      /**
       * Values 0 to 3: updateWatering lowers it by 1, finishHarvest lowers it by 2, and
       * resolveResultCode acts only on 2 and 3.
       */
      private byte subPhase;

      public int getCount() {
            return this.count;
      }

      public short getQuantity() {
            return this.quantity;
      }

      public int getSlot() {
            return this.slot;
      }

      public void setCount(int count) {
            this.count = count;
      }

      public void setQuantity(short quantity) {
            this.quantity = quantity;
      }

      public void setSlot(short slot) {
            this.slot = slot;
      }

      /**
       * -1, 0 or 1 as set by advancePhase and the manager; this is separate from growth, which
       * keeps the timer value read from data.
       */
      private short timer;
      private short growth;
      private short kind;
      private short level;
      private int planterId;

      public PlanterObject()
      {
      }

      /**
       * The timer argument is stored as growth, and the timer field stays 0 until advancePhase or
       * setTimer changes it. Flag, label, count and quantity keep their defaults.
       */
      public PlanterObject(int nPlantId, short nSlot, short timer, short kind, short level, byte phase, byte subPhase) {
            this.planterId = nPlantId;
            this.slot = nSlot;
            this.growth = timer;
            this.kind = kind;
            this.level = level;
            this.phase = phase;
            this.subPhase = subPhase;
      }

      /**
       * Acts only for subPhase 2 or 3 and maps kind to a code. Kinds 51 to 61 map to 501 to 511,
       * so 55 gives 505; any unlisted kind leaves resultCode unchanged.
       */
      private void resolveResultCode() {
            if (this.subPhase != 2 && this.subPhase != 3) {
                  return;
            } else {
                  switch (this.kind) {
                        case 104:
                              this.resultCode = (short) 701;
                              return;
                        case 106:
                              this.resultCode = (short) 306;
                              return;
                        case 107:
                              this.resultCode = (short) 307;
                              return;
                        case 108:
                              this.resultCode = (short) 308;
                              return;
                        case 109:
                              this.resultCode = (short) 309;
                              return;
                        case 152:
                              this.resultCode = (short) 601;
                              return;
                        case 154:
                              this.resultCode = (short) 311;
                              return;
                        default:
                              switch (this.kind) {
                                    case 51:
                                          this.resultCode = (short) 501;
                                          return;
                                    case 52:
                                          this.resultCode = (short) 502;
                                          return;
                                    case 53:
                                          this.resultCode = (short) 503;
                                          return;
                                    case 54:
                                          this.resultCode = (short) 504;
                                          return;
                                    case 55:
                                          this.resultCode = (short) 505;
                                          return;
                                    case 56:
                                          this.resultCode = (short) 506;
                                          return;
                                    case 57:
                                          this.resultCode = (short) 507;
                                          return;
                                    case 58:
                                          this.resultCode = (short) 508;
                                          return;
                                    case 59:
                                          this.resultCode = (short) 509;
                                          return;
                                    case 60:
                                          this.resultCode = (short) 510;
                                          return;
                                    case 61:
                                          this.resultCode = (short) 511;
                                          return;
                                    default:
                                          return;
                              }
                  }
            }
      }

      /**
       * Kind 3 gives status 105; every other kind gives 101.
       */
      private void resolveSimpleStatus() {
            if (this.kind != 3) {
                  this.status = (short) 101;
            } else {
                  this.status = (short) 105;
            }
      }

      /**
       * Unlisted kinds get status 201 and timer 1, which replaces the timer 0 that advancePhase
       * set just before. For example phase 2 with kind 104 ends at status 201 and timer 1, and
       * with subPhase 3 also at result code 701.
       */
      private void resolveStatusByKind() {
            switch (this.kind) {
                  case 1:
                        this.status = (short) 102;
                        return;
                  case 2:
                        this.status = (short) 104;
                        return;
                  case 3:
                        this.status = (short) 106;
                        return;
                  case 101:
                        this.status = (short) 301;
                        return;
                  case 102:
                        this.status = (short) 302;
                        return;
                  case 103:
                        this.status = (short) 303;
                        return;
                  case 105:
                        this.status = (short) 305;
                        return;
                  case 151:
                        this.status = (short) 401;
                        return;
                  case 153:
                        this.status = (short) 402;
                        return;
                  default:
                        this.status = (short) 201;
                        this.setTimer((short) 1);
                        return;
            }
      }

      /**
       * Ten kinds share status 103, kind 108 gets 310, kind 3 gets 107 and every other kind 202.
       * For example kind 104 in phase 3 ends at timer 0 and status 202, which finishHarvest's
       * timer-0 branch does not clear.
       */
      private void resolveStatusExtra() {
            switch (this.kind) {
                  case 1:
                  case 2:
                  case 101:
                  case 102:
                  case 103:
                  case 105:
                  case 107:
                  case 109:
                  case 151:
                  case 153:
                        this.status = (short) 103;
                        return;
                  case 108:
                        this.status = (short) 310;
                        return;
                  default:
                        if (this.kind == 3) {
                              this.status = (short) 107;
                        } else {
                              this.status = (short) 202;
                        }
                        return;
            }
      }

      /**
       * Starts from timer -1. Phases 1 to 4 then set timer 0 and apply one status table, while
       * phase 5 fixes status 201, timer 1 and result 311. Any other phase, including the -1 the
       * manager writes, leaves timer at -1 and keeps status and result code as they were.
       */
      public void advancePhase() {
            this.setTimer((short) -1);
            switch (this.phase) {
                  case 1:
                        this.setTimer((short) 0);
                        this.resolveSimpleStatus();
                        return;
                  case 2:
                        this.setTimer((short) 0);
                        this.resolveStatusByKind();
                        this.resolveResultCode();
                        return;
                  case 3:
                  case 4:
                        this.setTimer((short) 0);
                        this.resolveStatusExtra();
                        return;
                  case 5:
                        this.status = (short) 201;
                        this.setTimer((short) 1);
                        this.resultCode = (short) 311;
                        return;
                  default:
                        return;
            }
      }

      public byte getSubPhase() {
            return this.subPhase;
      }

      public void setSubPhase(byte subPhase) {
            this.subPhase = subPhase;
      }

      public short getStatus() {
            return this.status;
      }

      public short getResultCode() {
            return this.resultCode;
      }

      public short getGrowth() {
            return this.growth;
      }

      public short getKind() {
            return this.kind;
      }

      public short getLevel() {
            return this.level;
      }

      public short getTimer() {
            return this.timer;
      }

      public void setTimer(short timer) {
            this.timer = timer;
      }

      public byte getPhase() {
            return this.phase;
      }

      public String getLabel() {
            return this.label;
      }

      public void setPhase(byte phase) {
            this.phase = phase;
      }

      public void setLabel(String label) {
            this.label = label;
      }

      public void setFlag(byte flag) {
            this.flag = flag;
      }

      public int getFlag() {
            return this.flag;
      }

      public int getPlanterId() {
            return this.planterId;
      }

      public void setPlanterId(int planterId) {
            this.planterId = planterId;
      }
}
