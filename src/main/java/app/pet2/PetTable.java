/*
 * Holds pet definitions added through addEntry and one PetBounds set through setBounds. Pet builds
 * itself from a PetEntry and reads PetBounds values: minA for the starting behavior, and minC and
 * minD as heal thresholds. PetEntry's getters apply the same rule as Pet.loadStats: each table
 * value plus a script stat, capped at 255 but never below the table value.
 */
package app.pet2;

import java.util.Vector;

import app.renbetra.ScriptManager;

public class PetTable {
    /**
     * Null until setBounds is called.
     */
    public PetBounds bounds;
    /**
     * Entries are kept in the order they were added.
     */
    public Vector<PetEntry> entries = new Vector<>();

    /**
     * Creates a new object each time, so any existing reference to the previous bounds keeps the
     * old values.
     */
    public void setBounds(short a, short b, short c, short d) {
        bounds = new PetBounds(a, b, c, d);
    }

    public void addEntry(int i, short rank, String petName, short baseRank, short baseHp, short baseSp, short maxAtk, short maxHpGrowth, short maxDef, short maxFoodValue, short maxGrowth, short maxSpGrowth, short maxExtra, short maxExtra2) {
        PetEntry pi = new PetEntry(i, rank, petName, baseRank, baseHp, baseSp, maxAtk, maxHpGrowth, maxDef, maxFoodValue, maxGrowth, maxSpGrowth, maxExtra, maxExtra2);
        entries.add(pi);
    }

    /**
     * An inner, non-static class, so creating one requires a PetTable instance.
     */
    public class PetBounds {
        public short minA;
        public short minB;
        public short minC;
        public short minD;

        public PetBounds(short a, short b, short c, short d) {
            minA = a;
            minB = b;
            minC = c;
            minD = d;
        }

        // Returns true when any of the four values differs from other
        public Boolean differsFrom(PetBounds other) {
            if ((minA == other.minA) && (minB == other.minB) && (minC == other.minC) && (minD == other.minD)) {
                return false;
            }
            return true;
        }
    }

    public static class PetEntry {
        public int id;
        public short rank;
        public String name;
        public short baseRank;
        public short baseHp;
        public short baseSp;
        public short maxAtk;
        public short maxHpGrowth;
        public short maxDef;
        public short maxFoodValue;
        public short maxGrowth;
        public short maxSpGrowth;
        public short maxExtra;
        public short maxExtra2;

        /**
         * All values after the name are positional shorts in the order addEntry passes them, so
         * swapping two arguments still compiles.
         */
        public PetEntry(int i, short rank, String name2, short baseRank2, short baseHp2, short baseSp2, short maxAtk2, short maxHpGrowth2, short maxDef2, short maxFoodValue2, short maxGrowth2, short maxSpGrowth2, short maxExtra2, short maxExtra22) {
            id = i;
            this.rank = rank;
            name = name2;
            baseRank = baseRank2;
            baseHp = baseHp2;
            baseSp = baseSp2;
            maxAtk = maxAtk2;
            maxHpGrowth = maxHpGrowth2;
            maxDef = maxDef2;
            maxFoodValue = maxFoodValue2;
            maxGrowth = maxGrowth2;
            maxSpGrowth = maxSpGrowth2;
            maxExtra = maxExtra2;
            this.maxExtra2 = maxExtra22;
        }

        public int getMaxGrowth() {
            // Matches Pet's stats[3]. For example, maxGrowth 200 with script stat 122 at 80 gives
            // 280, which is capped to 255. maxGrowth 30 with -50 gives -20, which is raised to 30.
            int val = maxGrowth + ((short) ScriptManager.getInstance().getStatAt(122));
            if (val > 255) {
                val = 255;
            }
            if (val < maxGrowth) {
                val = maxGrowth;
            }
            return val;
        }

        public int getMaxFoodValue() {
            // Uses script stat 123, matching Pet's stats[4].
            int val = maxFoodValue + ((short) ScriptManager.getInstance().getStatAt(123));
            if (val > 255) {
                val = 255;
            }
            if (val < maxFoodValue) {
                val = maxFoodValue;
            }
            return val;
        }

        public int getMaxHpGrowth() {
            // Uses script stat 120, matching Pet's stats[1].
            int val = maxHpGrowth + ((short) ScriptManager.getInstance().getStatAt(120));
            if (val > 255) {
                val = 255;
            }
            if (val < maxHpGrowth) {
                val = maxHpGrowth;
            }
            return val;
        }

        public int getMaxSpGrowth() {
            // Uses script stat 124, matching Pet's stats[5].
            int val = maxSpGrowth + ((short) ScriptManager.getInstance().getStatAt(124));
            if (val > 255) {
                val = 255;
            }
            if (val < maxSpGrowth) {
                val = maxSpGrowth;
            }
            return val;
        }

        public int getBaseRank() {
            return baseRank;
        }

        public String getName() {
            return name;
        }

        public int getMaxAtk() {
            // Uses script stat 119, matching Pet's stats[0].
            int val = maxAtk + ((short) ScriptManager.getInstance().getStatAt(119));
            if (val > 255) {
                val = 255;
            }
            if (val < maxAtk) {
                val = maxAtk;
            }
            return val;
        }

        public int getId() {
            return id;
        }

        public int getMaxDef() {
            // Uses script stat 121, matching Pet's stats[2].
            int val = maxDef + ((short) ScriptManager.getInstance().getStatAt(121));
            if (val > 255) {
                val = 255;
            }
            if (val < maxDef) {
                val = maxDef;
            }
            return val;
        }
    }
}
