/*
 * Keeps one shared Apostoria state for the player: six parameter levels with experience, typed
 * extra bonuses, an ignite charge meter, and a growing list of release sets of five position slots
 * each. The inner classes are non-static and belong to the singleton; IgniteState reaches sets and
 * extras through setsOf and extrasOf. reset() rebuilds empty state and, once isAboveLevelCap
 * holds, requests the native copies, which syncFromNative() then takes over, so anything fetched
 * through the getters must be fetched again afterward.
 */
package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.player.PlayerActor;
import app.skill.LevelTable;
import app.ui.ChatLogView;

import java.util.Iterator;
import java.util.Vector;

public class Apostoria
{
    /**
     * Indexes into ParamSet arrays: ordinal 0 is the none slot, the real parameters run from 1 up
     * to PARAM_MAX, and PARAM_MAX sizes the arrays at 7.
     */
    public static enum ParamType
    {
        PARMA_NONE,
        PARAM_STR,
        PARAM_INT,
        PARAM_VIT,
        PARAM_AGI,
        PARAM_DEX,
        PARAM_LUK,
        PARAM_MAX
    }

    /**
     * POS_NUM gives the slot count of a ReleaseSet, five.
     */
    public static enum PosType
    {
        POS_UP,
        POS_LEFT,
        POS_CENTER,
        POS_RIGHT,
        POS_DOWN,
        POS_NUM
    }

    /**
     * Ordinals serve as the type codes in ExtraEntry; reset() creates one entry for each ordinal
     * from 1 to 6.
     */
    public static enum ExtraType
    {
        NONE,
        EXPUP,
        IG_CHARGE,
        IG_TIME,
        ARU_RED,
        ARU_GREEN,
        ARU_BLUE,
        EXTRA_MAX
    }

    public class ParamSet
    {
        public short points;
        /**
         * Stored uncapped; only getLevel applies the power cap.
         */
        private final short levels[] = new short[ParamType.PARAM_MAX.ordinal()];
        public final int exp[] = new int[ParamType.PARAM_MAX.ordinal()];

        /**
         * Limits the level to half the player's power by integer division: power 41 gives a cap of
         * 20, so a stored 25 reads as 20. An index outside 0 to 6 yields 0.
         */
        public short getLevel(int index)
        {
            try
            {
                int cap = PlayerActor.getInstance2().getPower() / 2;
                return (short) Math.min(levels[index], cap);
            }
            catch (IndexOutOfBoundsException e)
            {
                return 0;
            }
        }

        /**
         * One point for every three capped levels above 1 on each real parameter: levels 1, 4 and
         * 10 give 0, 1 and 3.
         */
        public int getBonusPoints()
        {
            int count = 0;
            for (int i = ParamType.PARAM_STR.ordinal(); i < ParamType.PARAM_MAX.ordinal(); i++)
            {
                count += (getLevel(i) - 1) / 3;
            }
            return count;
        }

        /**
         * Sums the capped levels of the six real parameters, so a fresh set totals 6.
         */
        public int getTotalLevel()
        {
            int total = 0;
            for (int i = ParamType.PARAM_STR.ordinal(); i < ParamType.PARAM_MAX.ordinal(); i++)
            {
                total += getLevel(i);
            }
            return total;
        }

        /**
         * An out-of-range index is silently ignored.
         */
        public void setLevel(int index, short level)
        {
            try
            {
                levels[index] = level;
            }
            catch (IndexOutOfBoundsException e) {}
        }

        /**
         * Rolls experience over into as many levels as it covers, reading each threshold from
         * LevelTable for the level being left. With a threshold of T at every level, 2.5T gained
         * from zero raises two levels and leaves 0.5T.
         */
        public void addExp(short index, int delta)
        {
            if (index == ParamType.PARMA_NONE.ordinal())
            {
                return;
            }
            try
            {
                // Kept so the feedback below fires only when at least one level was gained.
                short oldLevel = levels[index];
                exp[index] += delta;
                int req = LevelTable.getThreshold(oldLevel);
                while (exp[index] >= req)
                {
                    levels[index]++;
                    exp[index] -= req;
                    req = LevelTable.getThreshold(levels[index]);
                }
                if (levels[index] > oldLevel)
                {
                    // Looked up at index minus one, so parameter 1 maps to the first name.
                    String paramNames[] = { "STR", "INT", "VIT", "AGI", "DEX", "CRT" };
                    PlayerActor.getInstance2().playLevelUpEffect();

                    String msg = String.format(ISFramework.getString("apostoria_release_level_up"), paramNames[index - 1], levels[index]);
                    ChatLogView.getInstance().addMessage(0, 0, msg);

                    // Uses the same power/2 cap as getLevel; levels gained past it are still
                    // stored.
                    int cap = PlayerActor.getInstance2().getPower();
                    if (levels[index] == cap / 2)
                    {
                        ChatLogView.getInstance().addMessage(0, 0, ISFramework.getString("apostoria_release_level_max"));
                    }
                }
            }
            catch (IndexOutOfBoundsException e) {}
        }

        public ParamSet()
        {
            reset();
        }

        /**
         * Every level, the none slot included, goes back to 1.
         */
        public void reset()
        {
            points = 0;
            for (int i = 0; i < ParamType.PARAM_MAX.ordinal(); i++)
            {
                levels[i] = 1;
                exp[i] = 0;
            }
        }
    }

    public class ExtraList
    {
        /**
         * Raw Vector of ExtraEntry; add2 never checks for an existing type, so find returns the
         * earliest entry of a type.
         */
        public final Vector entries = new Vector();

        public void clear()
        {
            entries.clear();
        }

        public void add2(short type, short value)
        {
            ExtraEntry e = new ExtraEntry();
            e.type = type;
            e.value = value;
            entries.add(e);
        }

        public int getTotal()
        {
            int total = 0;
            for (Iterator it = entries.iterator(); it.hasNext();)
            {
                total += ((ExtraEntry) it.next()).value;
            }
            return total;
        }

        /**
         * Matches on type code, not position; null when no entry has that type.
         */
        public ExtraEntry find(int index)
        {
            for (Iterator it = entries.iterator(); it.hasNext();)
            {
                ExtraEntry e = (ExtraEntry) it.next();
                if (e.type == index)
                {
                    return e;
                }
            }
            return null;
        }
    }

    public class ExtraEntry
    {
        public short type = 0;
        public short value = 0;
    }

    /**
     * Charge is kept scaled by rate, so charge divided by rate is the ratio that is shown and
     * tested; maxCharge and chargeCap use those ratio units.
     */
    public class IgniteState
    {
        public byte stage;
        public byte flag;
        public int exp;
        public int charge;
        public long lastTime;
        public long remainder;
        public int maxCharge;
        public int chargeCap;
        public int rate;
        public int tier;
        // The last page index: one release set (page) for each tier up to the current one.
        public int maxPage;

        public void reset()
        {
            stage = 0;
            flag = 0;
            exp = 0;
            charge = 0;
            lastTime = 0;
            maxCharge = 0;
            chargeCap = 0;
            rate = 0;
            remainder = 0;
            tier = 0;
            maxPage = 0;
        }

        public IgniteState()
        {
            reset();
        }

        /**
         * Adds one unit per whole elapsed second and carries leftover milliseconds: with remainder
         * 400 and 2700 ms since lastTime, dt is 3100, charge gains 3 and remainder becomes 100.
         * The total is clamped to rate times maxCharge.
         */
        public void updateCharge()
        {
            long now = System.currentTimeMillis();
            long dt = (remainder + now - lastTime);
            charge = (int) (charge + dt / 1000L);
            remainder = dt % 1000L;
            lastTime = now;
            if (charge > rate * maxCharge)
            {
                charge = rate * maxCharge;
            }
        }

        public int getChargeRatio()
        {
            // Avoids dividing by zero before refreshRate has set a rate.
            if (rate == 0)
                return 0;
            return charge / rate;
        }

        /**
         * Maps exp to a tier by fixed bands and grows the outer sets list to one ReleaseSet per
         * page from 0 to the tier: exp 4500 gives tier 3, maxPage 3 and at least four sets. Sets
         * are only added.
         */
        public void updateTier()
        {
            if (exp < 500)
                tier = 0;
            else if (exp < 2000)
                tier = 1;
            else if (exp < 4000)
                tier = 2;
            else if (exp < 6000)
                tier = 3;
            else if (exp < 8000)
                tier = 4;
            else if (exp < 9999)
                tier = 5;
            else
                tier = 6;

            maxPage = tier;
            int needed = tier + 1;
            for (int i = setsOf(Apostoria.this).size(); i < needed; i++)
                setsOf(Apostoria.this).add(new ReleaseSet());
        }

        /**
         * Picks a cap by 2000-exp band, adds half the exp past the band start, then clamps: exp
         * 2500 gives cap 600 and 300 + 250 = 550, while exp 1000 gives 560, clamped to 300.
         */
        public void updateCaps()
        {
            if (exp < 2000)
            {
                chargeCap = 300;
                maxCharge = 60 + (exp / 2);
            }
            else if (exp < 4000)
            {
                chargeCap = 600;
                maxCharge = 300 + ((exp - 2000) / 2);
            }
            else if (exp < 6000)
            {
                chargeCap = 900;
                maxCharge = 600 + ((exp - 4000) / 2);
            }
            else if (exp < 8000)
            {
                chargeCap = 1200;
                maxCharge = 900 + ((exp - 6000) / 2);
            }
            else
            {
                chargeCap = 1500;
                maxCharge = 1200 + ((exp - 8000) / 2);
            }

            if (maxCharge > chargeCap)
                maxCharge = chargeCap;
        }

        public void refreshRate()
        {
            // Base 180 lowered by the IG_CHARGE extra; the lookup relies on reset() having created
            // that entry.
            int newRate = 180 - extrasOf(Apostoria.getInstance()).find(ExtraType.IG_CHARGE.ordinal()).value;
            if (rate == 0)
            {
                rate = newRate;
                return;
            }
            if (rate != newRate)
            {
                // Keeps the ratio across a rate change: charge 3600 at rate 180 is ratio 20, which
                // becomes 3000 at rate 150. Dividing first drops any partial unit.
                charge = charge / rate * newRate;
                rate = newRate;
            }
        }

        /**
         * Does nothing while rate is 0; otherwise refreshes charge and needs a ratio of at least
         * 30, then asks the player actor before sending the native request.
         */
        public void tryIgnite()
        {
            if (rate != 0)
            {
                updateCharge();
                if (charge / rate < 30)
                {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_ignite_erro"));
                }
                else if (PlayerActor.getInstance2().tryUseIgnite())
                {
                    NativeConnection.requestActiveIgnite();
                }
            }
        }
    }

    public class PosEntry
    {
        public int value;
        public byte flag;

        public void reset()
        {
            value = 0;
            flag = 0;
        }

        public PosEntry()
        {
            reset();
        }
    }

    public class ReleaseSet
    {
        /**
         * Filled by the constructor, so no slot in range is null.
         */
        private PosEntry positions[] = new PosEntry[PosType.POS_NUM.ordinal()];

        /**
         * An exclude outside 0 to 4 checks all five slots. Fresh slots hold 0, so value 0 matches
         * any unset slot.
         */
        public boolean isDuplicate(int exclude, int value)
        {
            for (int i = 0; i < PosType.POS_NUM.ordinal(); i++)
            {
                if (i != exclude && positions[i].value == value)
                    return true;
            }
            return false;
        }

        /**
         * Null for an index outside the five slots.
         */
        public PosEntry getPosition(int index)
        {
            try
            {
                return positions[index];
            }
            catch (IndexOutOfBoundsException e)
            {
                return null;
            }
        }

        public void setPosition(int index, int value, byte flag)
        {
            try
            {
                PosEntry p = positions[index];
                p.value = value;
                p.flag = flag;
            }
            catch (IndexOutOfBoundsException e) {}
        }

        public ReleaseSet()
        {
            for (int i = 0; i < PosType.POS_NUM.ordinal(); i++)
            {
                positions[i] = new PosEntry();
            }
        }
    }

    /**
     * Created at class load; the private constructor leaves this as the only instance.
     */
    private static final Apostoria instance = new Apostoria();

    public boolean ready;
    /**
     * Page index into sets; not checked against the list size.
     */
    private short selectedIndex;
    private Vector sets;
    private ParamSet params;
    private ExtraList extras;
    private IgniteState ignite;

    private Apostoria()
    {
        ready = false;
        selectedIndex = 0;
        sets = new Vector();
        params = new ParamSet();
        extras = new ExtraList();
        ignite = new IgniteState();
    }

    public static Apostoria getInstance()
    {
        return instance;
    }

    /**
     * Extras are rebuilt with one zero entry per type 1 to 6 so find calls such as refreshRate's
     * get a non-null entry.
     */
    public void reset()
    {
        sets.clear();
        extras.clear();
        for (int i = 1; i < ExtraType.EXTRA_MAX.ordinal(); i++)
        {
            extras.add2((short) i, (short) 0);
        }
        ignite.reset();
        params.reset();
        if (isAboveLevelCap())
        {
            NativeConnection.requestReleaseStatus();
            NativeConnection.requestExtraStatus();
            NativeConnection.requestIgnite();
            NativeConnection.requestArucristaStatus();
        }
    }

    // State 2 means data has arrived; it is taken over and the state set to 3.
    public void syncFromNative()
    {
        // Blocks 5, 10 and 0 replace params, ignite and sets outright rather than updating them.
        if (NativeConnection.getApostoriaState(5) == 2)
        {
            params = NativeConnection.takeParamSet();
            NativeConnection.setApostoriaState(5, 3);
        }
        if (NativeConnection.getApostoriaState(7) == 2)
        {
            NativeConnection.applyApostoriaUpdate();
            NativeConnection.setApostoriaState(7, 3);
        }
        if (NativeConnection.getApostoriaState(8) == 2)
        {
            // Merged by type: only types already present locally take the new value, and other
            // incoming types are dropped.
            for (Iterator it = NativeConnection.takeExtraList().entries.iterator(); it.hasNext();)
            {
                ExtraEntry e = (ExtraEntry) it.next();
                if (extras.find(e.type) != null)
                {
                    extras.find(e.type).value = e.value;
                }
            }
            NativeConnection.setApostoriaState(8, 3);
        }
        if (NativeConnection.getApostoriaState(10) == 2)
        {
            ignite = NativeConnection.takeIgniteState();
            NativeConnection.setApostoriaState(10, 3);
        }
        if (NativeConnection.getApostoriaState(0) == 2)
        {
            sets = NativeConnection.takeReleaseSets();
            NativeConnection.setApostoriaState(0, 3);
        }
    }

    /**
     * Low 15 bits are compared with 101 and bit 15 is a flag: 102 passes, 101 passes only with the
     * flag (32869), plain 101 fails.
     */
    public boolean isAboveLevelCap()
    {
        int questId = GuildQuestMenu.getInstance().getQuestId();
        int cleared = questId & 32767;
        boolean isCleared = (questId & 32768) != 0;
        if (cleared > 101 || cleared == 101 && isCleared)
            return true;
        return false;
    }

    /**
     * Null when selectedIndex is past the end, for example right after reset() empties sets.
     */
    public ReleaseSet currentSet()
    {
        try
        {
            return (ReleaseSet) sets.get(selectedIndex);
        }
        catch (IndexOutOfBoundsException e)
        {
            return null;
        }
    }

    public ExtraList getExtras()
    {
        return extras;
    }

    public IgniteState getIgnite()
    {
        return ignite;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public ParamSet getParams()
    {
        return params;
    }

    public void setSelectedIndex(short index)
    {
        selectedIndex = index;
    }

    /**
     * Package-visible access to the sets list, used by IgniteState.updateTier.
     */
    static Vector setsOf(Apostoria a)
    {
        return a.sets;
    }

    /**
     * Package-visible access to the extras, used by IgniteState.refreshRate on the singleton.
     */
    static ExtraList extrasOf(Apostoria a)
    {
        return a.extras;
    }
}
