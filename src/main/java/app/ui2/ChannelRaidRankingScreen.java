/*
 * Shows a channel raid ranking as a scrollable list. A state machine in screenState drives it:
 * tick advances the state, and draw and handleInput read it. open loads the layouts and crown
 * icons and starts a fetch. tick then polls NativeConnection for the reply, sends the request
 * again after a timeout (at most three requests), parses the bytes into RankingEntry lists sorted
 * by rank and caches them. If the fetch fails, it opens an error dialog that returns to the main
 * menu. When GameConfig.targetAreaMode is 1, the screen first fetches a job list per target area
 * and adds target and job pulldowns; their values and the tab together key the cache.
 */
package app.ui2;

import android.content.SharedPreferences;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.player.PlayerActor;
import app.skill.CharaNameCache;
import app.skill.GuildInfo;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

public class ChannelRaidRankingScreen extends Screen {
    /**
     * Index 0 is the main layout that every part position is read from; index 1 is a single row
     * template that draw repositions and draws once per visible row.
     */
    private static final String[] ssaFiles = new String[]{"/ui/raid_ranking.dat", "/ui/ranking_scroll_parts.dat"};
    /**
     * Entry 0 is the parts file each layout is loaded with; entry 1 is added to both layouts,
     * entry 2 only to the main one.
     */
    private static final String[] partsFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    /**
     * partPositions[i] holds the first two position values of partNames[i], and draw refers to
     * them by index (8 for the title, 15 for the loading text, 3, 5 and 17 for tab labels), so
     * reordering this array shifts what is drawn where.
     */
    private static final String[] partNames = new String[]{"ranking_button_str0", "ranking_button_center0", "topranking_button_str", "topranking_button_center", "myranking_button_str", "myranking_button_center", "close_button_str", "ranking_title_str", "ranking_title_center", "ranking_rank_str", "ranking_rank_center", "ranking_name_str", "ranking_name_center", "ranking_point_str", "ranking_point_center", "nowloading_center", "guild_button_str", "guild_button_center", "pulldown1", "pulldown2", "damage_str", "damage_center", "target_title_str", "target_title_center"};
    /**
     * Loaded into columnPositions in the same order; draw only reads the odd indices 1, 3, 5 and 7
     * as the rank, name, point and damage column anchors.
     */
    private static final String[] subPartNames = new String[]{"rank_str", "rank_center", "name_str", "name_center", "point_str", "point_center", "damage_str", "damage_center"};
    /**
     * Matched against touch names from updateTouchParts; handleInput reacts to entries 1, 2 and 6
     * only.
     */
    private static final String[] hitNames = new String[]{"ranking_button_hit0", "topranking_button_hit", "myranking_button_hit", "close_button_hit", "scroll_hit", "scroll_bar_hit", "guild_button_hit"};
    /**
     * The non-target title formats typeLabels[raidId] into its text, so raidId must stay below the
     * length of this array.
     */
    private static final String[] typeLabels = new String[]{ISFramework.getString("ranking_type_all"), ISFramework.getString("ranking_type_heal"), ISFramework.getString("ranking_type_resurrection")};
    /**
     * Resolved once when the class is initialized; the first label has the number 30 formatted
     * into it.
     */
    private static final String[] tabLabels = new String[]{String.format(ISFramework.getString("ranking_disp_top"), new Object[]{Integer.valueOf(30)}), ISFramework.getString("ranking_disp_my"), ISFramework.getString("ranking_disp_guild")};
    /**
     * Loaded into rankIcons at the same index, so getIconIndex results index this array too.
     */
    private static final String[] crownFiles = new String[]{"ui/icon/raid_ranking_crown_1_default.dat", "ui/icon/raid_ranking_crown_2_gold.dat", "ui/icon/raid_ranking_crown_3_silver.dat", "ui/icon/raid_ranking_crown_4_bronze.dat", "ui/icon/raid_ranking_crown_5_black.dat", "ui/icon/raid_ranking_crown_6_white.dat", "ui/icon/raid_ranking_crown_7_rainbow.dat"};
    /**
     * Paired by position with targetAreaIds through setItemValues, so both arrays need the same
     * length and order.
     */
    public static final String[] targetLabels = new String[]{ISFramework.getString("ranking_disp_raton"), ISFramework.getString("ranking_disp_sianas"), ISFramework.getString("ranking_disp_ouvel")};
    /**
     * These are the values targetPanel.getSelectedValue returns; they are sent in requests and
     * become part of the job and ranking cache keys.
     */
    public static final int[] targetAreaIds = new int[]{101990, 106390, 109690};
    /**
     * Display order of job ids for the job pulldown; open indexes it at every position below
     * FileSizeTable.jobKeys.length, so it needs at least that many entries.
     */
    private static final int[] jobOrder = new int[]{21, 22, 23, 24, 25, 26, 27, 28, 36, 37, 38, 39, 29, 30, 31, 40, 9, 10, 11, 12, 3, 4, 0, 13, 14, 15, 16, 17, 18, 19, 20, 32, 33, 34, 35, 5, 6, 7, 8, 1, 2};
    /**
     * Job ids from the most recently parsed job list, also stored in jobCache under the target id.
     */
    private Vector jobIds;
    /**
     * The player's own job for the current target as read from the job list, or -1 when none is
     * known; a negative value disables the own-ranking tab in target-area mode and reduces the
     * type-1 job pulldown to the all-jobs entry.
     */
    private int selectedJob;
    /**
     * Set to 0 by open; it is part of every request and cache key and indexes typeLabels for the
     * title.
     */
    private int raidId;
    /**
     * Current tab: 0 top ranking, 1 own ranking, 2 guild ranking (handled only in target-area
     * mode); sent to the server cast to char.
     */
    private int rankingType;
    private String worldSuffix;
    // 0: list shown, 1: loading ranking, 2: ranking error, 3: detail popup, 4: loading job list, 5: job list error
    private int screenState;
    /**
     * List currently drawn; state 0 reads its size every tick and frame, so it must be non-null
     * whenever screenState is 0.
     */
    Vector rankingList;
    /**
     * updateRankingData treats 1 as waiting, 2 as a reply ready to parse and 3 as failure; 3 is
     * also what the request helpers return once tries run out, and refreshRankingConnection stops
     * overwriting it after that.
     */
    private int rankingState;
    /**
     * Elapsed time accumulated since the last ranking request; passing 10000 triggers a resend.
     */
    private int rankingTimer;
    /**
     * Ranking requests sent since the last resetState; the fourth attempt yields state 3 instead
     * of a request.
     */
    private int retryCount;
    /**
     * Created only by open in target-area mode, as is jobPanel; every access to either sits behind
     * a targetAreaMode check.
     */
    private PulldownMenu targetPanel;
    private PulldownMenu jobPanel;
    /**
     * Non-null only while screenState is 3 and the detail popup is showing; tick clears it when
     * the popup finishes.
     */
    private ButtonBar detailPopup;
    /**
     * Set by open from the guild applicant list; gates the guild tab touch and picks its label
     * color.
     */
    private boolean hasGuild;
    /**
     * After loadResources this is a row rectangle at the origin as x, y, width, height; draw
     * offsets it per row for the own-row highlight.
     */
    private int[] scrollBounds;
    /**
     * Same meanings as rankingState, but for the job list fetch polled by updateJobList.
     */
    private int jobState;
    private int jobTimer;
    private int jobRetry;
    /**
     * One x and y pair per partNames entry, filled in loadResources.
     */
    private int[][] partPositions;
    /**
     * One x and y pair per subPartNames entry, measured in the row template layout.
     */
    private int[][] columnPositions;
    private ScrollPanel[] scrollViews;
    private DialogWidget dialog;
    /**
     * Non-target-mode lists keyed by cacheKey(raidId, type); cleared on every open.
     */
    HashMap rankingCache;
    /**
     * Target-area lists keyed by longCacheKey, so each target, tab and job combination is fetched
     * once per open.
     */
    private HashMap targetCache;
    /**
     * Target id to Vector of job ids; a missing key tells handleInput the job list for that target
     * still has to be fetched.
     */
    private HashMap jobCache;
    /**
     * Target id to the own job read with that target's job list, used to restore selectedJob when
     * the target changes.
     */
    private HashMap jobIndexCache;
    /**
     * Index 0 is the height of part 6 and is used as the body font size and the row shift; index 1
     * is the height of part 7 and is the title font size.
     */
    private int[] titleHeights;
    /**
     * Chooses the crown mapping in getIconIndex; the constructor sets 1 and no shown code changes
     * it.
     */
    private int dataMode;
    private Sprite[] rankIcons;

    /**
     * Only allocates containers and empty sprites; layouts, icons and pulldowns are loaded later
     * by open.
     */
    public ChannelRaidRankingScreen() {
        int[] iArr = new int[2];
        iArr[1] = 2;
        iArr[0] = 24;
        // Array.newInstance with dimensions {24, 2} yields an int[24][2], one row per partNames
        // entry.
        this.partPositions = (int[][]) Array.newInstance(Integer.TYPE, iArr);
        this.columnPositions = (int[][]) Array.newInstance(Integer.TYPE, 8, 2);
        this.scrollViews = new ScrollPanel[1];
        this.scrollViews[0] = new ScrollPanel();
        this.dialog = new DialogWidget();
        this.rankingCache = new HashMap();
        this.targetCache = new HashMap();
        this.jobCache = new HashMap();
        this.jobIndexCache = new HashMap();
        this.titleHeights = new int[2];
        this.dataMode = 1;
        this.rankIcons = new Sprite[7];
        for (int i = 0; i < 7; i++) {
            this.rankIcons[i] = new Sprite();
        }
    }

    /**
     * Called each tick while screenState is 4; it polls the job list fetch the same way
     * updateRankingData polls the ranking fetch.
     */
    private void updateJobList() {
        refreshJobListState();
        switch (this.jobState) {
            case 1:
                // The timer grows by the frame's elapsed time; for example, 9990 plus 20 gives
                // 10010, which exceeds 10000 and resends the request.
                int i = this.jobTimer + FrameTimer.getElapsedTime();
                this.jobTimer = i;
                if (i > 10000) {
                    this.jobTimer = 0;
                    // A resend past the third try returns 3, which the next tick turns into the
                    // error state.
                    this.jobState = requestJobList(this.targetPanel.getSelectedValue());
                    return;
                }
                return;
            case 2:
                this.jobTimer = 0;
                // A null result means a missing reply or one for another target, and is handled
                // like a connection failure.
                this.jobIds = loadJobList(this.targetPanel.getSelectedValue());
                if (this.jobIds == null) {
                    this.jobState = 3;
                    return;
                }
                this.jobCache.put(new Integer(this.targetPanel.getSelectedValue()), this.jobIds);
                // The own-ranking tab cannot be shown without an own job, so a pending type 1
                // falls back to the top ranking before the pulldown is rebuilt.
                if (this.selectedJob == -1 && this.rankingType == 1) {
                    this.rankingType = 0;
                }
                updateJobPanel(this.rankingType);
                // Goes straight on to fetch the ranking: leaving state 4 hides the loading
                // indicator, and entering state 1 shows it again and resets both retry counters.
                setRankingType(1);
                return;
            case 3:
                setRankingType(5);
                return;
            default:
                return;
        }
    }

    /**
     * A failure state is sticky so the native connection state cannot hide it before updateJobList
     * reports it.
     */
    private void refreshJobListState() {
        if (this.jobState == 3) {
            return;
        }
        this.jobState = NativeConnection.getChannelRaidRankingJobListConnectState();
    }

    /**
     * Rebuilds the job pulldown for the given tab: the full job list for type 0, all jobs plus the
     * own job for type 1, and only all jobs for type 2.
     */
    private void updateJobPanel(int type) {
        switch (type) {
            case 0:
                fillJobPanel(this.targetPanel.getSelectedValue());
                return;
            case 1:
                // Read before clearing so the own job stays selected only if it was already the
                // selection; for example, with selectedJob 12 and a previous value of 12 the index
                // becomes 1, otherwise 0 (all jobs).
                int selectedValue = this.jobPanel.getSelectedValue();
                this.jobPanel.clearItems();
                this.jobPanel.addItem(ISFramework.getString("ranking_disp_all_jobs"), -100000);
                if (this.selectedJob < 0) {
                    this.jobPanel.setSelectedIndex(0);
                    return;
                }
                // FileSizeTable.jobKeys is indexed by job id here and in fillJobPanel.
                this.jobPanel.addItem(FileSizeTable.jobKeys[this.selectedJob], this.selectedJob);
                if (selectedValue != this.selectedJob) {
                    this.jobPanel.setSelectedIndex(0);
                    return;
                } else {
                    this.jobPanel.setSelectedIndex(1);
                    return;
                }
            case 2:
                this.jobPanel.clearItems();
                this.jobPanel.addItem(ISFramework.getString("ranking_disp_all_jobs"), -100000);
                this.jobPanel.setSelectedIndex(0);
                return;
            default:
                return;
        }
    }

    /**
     * Lists only the jobs cached for the target, in jobOrder order rather than server order, and
     * keeps the previous selection when that job is still listed.
     */
    private void fillJobPanel(int targetId) {
        int selectedValue = this.jobPanel.getSelectedValue();
        this.jobPanel.clearItems();
        this.jobPanel.addItem(ISFramework.getString("ranking_disp_all_jobs"), -100000);
        // Falls back to all jobs; when the target has no cached list, that is the only entry.
        this.jobPanel.setSelectedIndex(0);
        if (!this.jobCache.containsKey(new Integer(targetId))) {
            return;
        }
        Vector vector = (Vector) this.jobCache.get(new Integer(targetId));
        int itemIndex = 0;
        // add the available jobs in display order
        for (int i = 0; i < jobOrder.length; i++) {
            // The inner loop only tests membership: ids absent from jobOrder are never listed, and
            // the break adds a repeated id only once.
            for (Object job : vector) {
                int jobId = ((Integer) job).intValue();
                if (jobOrder[i] != jobId) {
                    continue;
                }
                this.jobPanel.addItem(FileSizeTable.jobKeys[jobOrder[i]], jobOrder[i]);
                // Item indices start at 1 because index 0 holds the all-jobs entry; for example,
                // the third matching job becomes index 3.
                itemIndex++;
                if (jobId == selectedValue) {
                    this.jobPanel.setSelectedIndex(itemIndex);
                }
                break;
            }
        }
    }

    /**
     * Changes screenState with exit and entry actions; asking for the current state does nothing,
     * so a state is never entered twice in a row.
     */
    private void setRankingType(int state) {
        if (state == this.screenState) {
            return;
        }
        // Leaving first hides a loading indicator from the old state before the new state may show
        // its own; screenState is updated only afterward.
        leaveState();
        enterState(state);
        this.screenState = state;
    }

    private void enterState(int state) {
        switch (state) {
            case 1:
                ISFramework.showLoading();
                // Clears both retry counters so every fresh fetch gets up to three requests.
                resetState();
                if (GameConfig.targetAreaMode == 1) {
                    // Target-area requests also carry the selected target and job, and the reply
                    // is checked against the same values in loadTargetRanking.
                    this.rankingState = requestTargetRanking(this.raidId, this.targetPanel.getSelectedValue(), (char) this.rankingType, this.jobPanel.getSelectedValue());
                    return;
                } else {
                    this.rankingState = requestRanking(this.raidId, this.rankingType);
                    return;
                }
            case 2:
                // Error dialog; tick waits for it to finish and then leaves to the main menu.
                String[] strArr = {ISFramework.getString("ranking_connection_err")};
                this.dialog.setupMessage(strArr, ISFramework.getString("close"));
                return;
            case 4:
                ISFramework.showLoading();
                resetState();
                this.jobState = requestJobList(this.targetPanel.getSelectedValue());
                return;
            case 5:
                String[] strArr2 = {ISFramework.getString("ranking_connection_err")};
                this.dialog.setupMessage(strArr2, ISFramework.getString("close"));
                return;
            default:
                return;
        }
    }

    /**
     * Only states 1 and 4 show the loading indicator, so only they hide it on exit.
     */
    private void leaveState() {
        switch (this.screenState) {
            case 1:
                ISFramework.hideLoading();
                return;
            case 4:
                ISFramework.hideLoading();
                return;
            default:
                return;
        }
    }

    /**
     * Maps a rank to a rankIcons index or -1 for no crown; in mode 1, rank 2 gives icon 2 and rank
     * 4 gives -1, so only the number is drawn.
     */
    private int getIconIndex(int rank) {
        switch (this.dataMode) {
            case 0:
                switch (rank) {
                    case 1:
                        return 0;
                    default:
                        return -1;
                }
            case 1:
                switch (rank) {
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    case 3:
                        return 3;
                    default:
                        return -1;
                }
            default:
                return -1;
        }
    }

    /**
     * Returns null for a missing reply or one whose raid id and type differ from the request;
     * updateRankingData treats null as a failure.
     */
    private Vector loadRankingData(int raidId, int type) {
        Vector vector = new Vector();
        try {
            if (GameConfig.uuidMode == 1) {
                byte[] channelRaidRankingDataWithUuid = NativeConnection.getChannelRaidRankingDataWithUuid();
                if (channelRaidRankingDataWithUuid == null) {
                    return null;
                }
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(channelRaidRankingDataWithUuid));
                // Wire layout: raid id, type, count, then per entry either player id, rank, point
                // and name (UUID mode) or rank, point and name.
                int readRaidId = NativeConnection.readInt(dataInputStream);
                int readType = NativeConnection.readInt(dataInputStream);
                if (readRaidId != raidId || readType != type) {
                    return null;
                }
                int count = NativeConnection.readInt(dataInputStream);
                for (int i = 0; i < count; i++) {
                    vector.add(new RankingEntry(NativeConnection.readInt(dataInputStream), NativeConnection.readInt(dataInputStream), NativeConnection.readInt(dataInputStream), NativeConnection.readString(dataInputStream)));
                }
            } else {
                byte[] channelRaidRankingData = NativeConnection.getChannelRaidRankingData();
                if (channelRaidRankingData == null) {
                    return null;
                }
                DataInputStream dataInputStream2 = new DataInputStream(new ByteArrayInputStream(channelRaidRankingData));
                int readRaidId = NativeConnection.readInt(dataInputStream2);
                int readType = NativeConnection.readInt(dataInputStream2);
                if (readRaidId != raidId || readType != type) {
                    return null;
                }
                int count = NativeConnection.readInt(dataInputStream2);
                for (int i = 0; i < count; i++) {
                    vector.add(new RankingEntry(NativeConnection.readInt(dataInputStream2), NativeConnection.readInt(dataInputStream2), NativeConnection.readString(dataInputStream2)));
                }
            }
        } catch (Exception e) {
        }
        // Sorted by ascending rank through RankingEntry.compareTo.
        Collections.sort(vector);
        return vector;
    }

    /**
     * Parses the job list reply: target id, own job, count, then that many job ids; a different
     * target id gives null.
     */
    private Vector loadJobList(int targetId) {
        Vector vector = new Vector();
        try {
            byte[] channelRaidRankingJobList = NativeConnection.getChannelRaidRankingJobList();
            if (channelRaidRankingJobList == null) {
                return null;
            }
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(channelRaidRankingJobList));
            int readTargetId = NativeConnection.readInt(dataInputStream);
            if (readTargetId != targetId) {
                return null;
            }
            // Side effect: the own job becomes selectedJob and is remembered per target, so
            // switching targets later can restore it without a new fetch.
            this.selectedJob = NativeConnection.readInt(dataInputStream);
            this.jobIndexCache.put(new Integer(readTargetId), new Integer(this.selectedJob));
            int count = NativeConnection.readInt(dataInputStream);
            for (int i = 0; i < count; i++) {
                vector.add(new Integer(NativeConnection.readInt(dataInputStream)));
            }
            // A read error returns the ids read so far instead of null, so a short list counts as
            // success.
            return vector;
        } catch (Exception e) {
            return vector;
        }
    }

    /**
     * Parses a target-area ranking reply; the header holds target id, raid id, a one-byte type and
     * a job id, all checked against the request.
     */
    private Vector loadTargetRanking(int targetId, int raidId, int type, int jobId) {
        Vector vector = new Vector();
        try {
            byte[] channelRaidRankingDataTargetArea = NativeConnection.getChannelRaidRankingDataTargetArea();
            if (channelRaidRankingDataTargetArea == null) {
                return null;
            }
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(channelRaidRankingDataTargetArea));
            int readTargetId = NativeConnection.readInt(dataInputStream);
            int readRaidId = NativeConnection.readInt(dataInputStream);
            int readType = NativeConnection.readByte(dataInputStream);
            int readJobId = NativeConnection.readInt(dataInputStream);
            if (readTargetId != targetId || readRaidId != raidId || readType != type) {
                return null;
            }
            // With the all-jobs value the reply's job id is not checked; any other job must match
            // exactly.
            if (jobId != -100000 && readJobId != jobId) {
                return null;
            }
            int count = NativeConnection.readInt(dataInputStream);
            // Own-ranking and guild replies, and any reply for all jobs, keep the ranks sent by
            // the server.
            if (type != 0 || jobId == -100000) {
                for (int i = 0; i < count; i++) {
                    vector.add(new RankingEntry(NativeConnection.readInt(dataInputStream), NativeConnection.readInt(dataInputStream), NativeConnection.readInt(dataInputStream), NativeConnection.readString(dataInputStream), NativeConnection.readInt(dataInputStream), NativeConnection.readInt(dataInputStream)));
                }
            } else {
                // top ranking of a single job: the sent rank is skipped and the position is used instead
                for (int i = 0; i < count; i++) {
                    int playerId = NativeConnection.readInt(dataInputStream);
                    NativeConnection.readInt(dataInputStream);
                    // Position plus one becomes the rank, so the third entry read gets rank 3
                    // whatever rank was sent.
                    vector.add(new RankingEntry(playerId, i + 1, NativeConnection.readInt(dataInputStream), NativeConnection.readString(dataInputStream), NativeConnection.readInt(dataInputStream), NativeConnection.readInt(dataInputStream)));
                }
            }
        } catch (Exception e) {
        }
        // Sorting keeps the read order in the renumbered case because the ranks already ascend.
        Collections.sort(vector);
        return vector;
    }

    /**
     * One ranking row; compareTo orders by ascending rank, e.g. rank 2 against rank 5 gives -3.
     */
    public class RankingEntry implements Comparable {
        /**
         * Stays 0 for entries built with the three-argument constructor used by the non-UUID
         * format.
         */
        private int playerId = 0;
        private int rank;
        private String name;
        private int point;
        private int damage;
        private int maxDamage;

        /**
         * Used by the non-UUID format, which carries no player id; damage values are 0.
         */
        public RankingEntry(int rank, int point, String name) {
            this.rank = rank;
            this.name = name;
            this.point = point;
            this.damage = 0;
            this.maxDamage = 0;
        }

        public int getPlayerId() {
            return this.playerId;
        }

        public int getMaxDamage() {
            return this.maxDamage;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public int compareTo(Object obj) {
            return this.rank - ((RankingEntry) obj).getRank();
        }

        public int getPoint() {
            return this.point;
        }

        public int getRank() {
            return this.rank;
        }

        /**
         * Used by the UUID format; damage values are 0, so the damage column shows 0.
         */
        public RankingEntry(int playerId, int rank, int point, String name) {
            this.playerId = playerId;
            this.rank = rank;
            this.name = name;
            this.point = point;
            this.damage = 0;
            this.maxDamage = 0;
        }

        /**
         * Used by target-area replies, the only format that carries damage values.
         */
        public RankingEntry(int playerId, int rank, int point, String name, int damage, int maxDamage) {
            this.playerId = playerId;
            this.rank = rank;
            this.name = name;
            this.point = point;
            this.damage = damage;
            this.maxDamage = maxDamage;
        }
    }

    /**
     * For example, raid 0 with type 1 gives 1, and raid 1 with type 0 gives 10.
     */
    private int cacheKey(int raidId, int type) {
        return (raidId * 10) + type;
    }

    // packs raid, target, ranking type and job into one cache key
    private long longCacheKey(int raidId, int targetId, int type, int jobId) {
        // For example, raid 0, target 101990, type 1 and job 5 give 100 + 50000 + 1019900000000 =
        // 1019900050100; the all-jobs value -100000 adds -1000000000 instead.
        return (((long) raidId) + (((long) type) * 100) + (((long) jobId) * 10000) + (((long) targetId) * 10000000));
    }

    /**
     * Called when entering states 1 and 4; it resets both fetches, so the job fetch counters
     * restart even when only the ranking is requested.
     */
    private void resetState() {
        this.rankingState = 0;
        this.rankingTimer = 0;
        this.retryCount = 0;
        this.jobState = 0;
        this.jobTimer = 0;
        this.jobRetry = 0;
    }

    /**
     * Loads both layouts, picks the animation frame for the active mode, and measures part
     * positions; everything later in the class depends on these measurements.
     */
    private void loadResources() {
        String str = ReportConfig.reportDir;
        NativeUImanager.loadSsaFileB(str, ssaFiles[0], partsFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(str, ssaFiles[0], partsFiles[1]);
        NativeUImanager.AddBmpFile(str, ssaFiles[0], partsFiles[2]);
        // Frame 5, 4 or 1 of the main layout, and 4, 3 or 1 of the row layout, match target-area,
        // UUID and plain mode in that order.
        if (GameConfig.targetAreaMode == 1) {
            NativeUImanager.gotoFrame(ssaFiles[0], 5);
        } else if (GameConfig.uuidMode == 1) {
            NativeUImanager.gotoFrame(ssaFiles[0], 4);
        } else {
            NativeUImanager.gotoFrame(ssaFiles[0], 1);
        }
        NativeUImanager.loadSsaFileB(str, ssaFiles[1], partsFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(str, ssaFiles[1], partsFiles[1]);
        if (GameConfig.targetAreaMode == 1) {
            NativeUImanager.gotoFrame(ssaFiles[1], 4);
        } else if (GameConfig.uuidMode == 1) {
            NativeUImanager.gotoFrame(ssaFiles[1], 3);
        } else {
            NativeUImanager.gotoFrame(ssaFiles[1], 1);
        }
        // 24 and 8 are the lengths of partNames and subPartNames.
        for (int i = 0; i < 24; i++) {
            int[] partsPosition = NativeUImanager.getPartsPosition(ssaFiles[0], partNames[i]);
            this.partPositions[i][0] = partsPosition[0];
            this.partPositions[i][1] = partsPosition[1];
        }
        for (int i2 = 0; i2 < 8; i2++) {
            int[] partsPosition2 = NativeUImanager.getPartsPosition(ssaFiles[1], subPartNames[i2]);
            this.columnPositions[i2][0] = partsPosition2[0];
            this.columnPositions[i2][1] = partsPosition2[1];
        }
        // The first four values are treated as left, top, right and bottom; subtracting turns them
        // into a width and height at (0, 0).
        this.scrollBounds = NativeUImanager.getPartsPosition(ssaFiles[0], "scroll_singlesize");
        this.scrollBounds[2] = this.scrollBounds[2] - this.scrollBounds[0];
        this.scrollBounds[3] = this.scrollBounds[3] - this.scrollBounds[1];
        this.scrollBounds[0] = 0;
        this.scrollBounds[1] = 0;
        // Part heights become font sizes: for example, a part spanning y 100 to 124 gives 24.
        int[] partsPosition3 = NativeUImanager.getPartsPosition(ssaFiles[0], partNames[6]);
        this.titleHeights[0] = partsPosition3[3] - partsPosition3[1];
        int[] partsPosition4 = NativeUImanager.getPartsPosition(ssaFiles[0], partNames[7]);
        this.titleHeights[1] = partsPosition4[3] - partsPosition4[1];
    }

    private boolean containsCache(int raidId, int type) {
        return this.rankingCache.containsKey(new Integer(cacheKey(raidId, type)));
    }

    private boolean containsLongCache(int raidId, int targetId, int type, int jobId) {
        return this.targetCache.containsKey(new Long(longCacheKey(raidId, targetId, type, jobId)));
    }

    /**
     * Returns 1 after sending or 3 on the fourth and later calls since resetState, so at most
     * three requests go out.
     */
    private int requestRanking(int raidId, int type) {
        this.retryCount++;
        if (this.retryCount > 3) {
            return 3;
        }
        if (GameConfig.uuidMode == 1) {
            // The UUID request must be paired with the UUID branch of loadRankingData; both branch
            // on GameConfig.uuidMode.
            NativeConnection.requestChannelRaidRankingWithUuid(raidId, (char) type);
        } else {
            NativeConnection.requestChannelRaidRanking(raidId, (char) type);
        }
        return 1;
    }

    /**
     * Same limit as requestRanking, counted separately in jobRetry.
     */
    private int requestJobList(int targetId) {
        this.jobRetry++;
        if (this.jobRetry > 3) {
            return 3;
        }
        NativeConnection.requestChannelRaidRankingJobList(targetId);
        return 1;
    }

    private int requestTargetRanking(int raidId, int targetId, char type, int jobId) {
        this.retryCount++;
        if (this.retryCount > 3) {
            return 3;
        }
        NativeConnection.requestTargetAreaChannelRaidRanking(raidId, targetId, type, jobId);
        return 1;
    }

    /**
     * Called each tick while screenState is 1; it resends on timeout, parses and caches a reply,
     * or moves to the error state.
     */
    private void updateRankingData() {
        refreshRankingConnection();
        switch (this.rankingState) {
            case 1:
                int i = this.rankingTimer + FrameTimer.getElapsedTime();
                this.rankingTimer = i;
                // After 10000 units of elapsed time without a reply, the same request is sent
                // again with the current pulldown values.
                if (i > 10000) {
                    this.rankingTimer = 0;
                    if (GameConfig.targetAreaMode == 1) {
                        this.rankingState = requestTargetRanking(this.raidId, this.targetPanel.getSelectedValue(), (char) this.rankingType, this.jobPanel.getSelectedValue());
                        return;
                    } else {
                        this.rankingState = requestRanking(this.raidId, this.rankingType);
                        return;
                    }
                } else {
                    return;
                }
            case 2:
                if (GameConfig.targetAreaMode == 1) {
                    // The pulldown values read here must not change during loading; handleInput
                    // ignores touches outside states 0 and 3.
                    this.rankingList = loadTargetRanking(this.targetPanel.getSelectedValue(), this.raidId, this.rankingType, this.jobPanel.getSelectedValue());
                } else {
                    this.rankingList = loadRankingData(this.raidId, this.rankingType);
                }
                if (this.rankingList == null) {
                    this.rankingState = 3;
                    return;
                }
                if (GameConfig.targetAreaMode == 1) {
                    this.targetCache.put(new Long(longCacheKey(this.raidId, this.targetPanel.getSelectedValue(), this.rankingType, this.jobPanel.getSelectedValue())), this.rankingList);
                    // Rebuilding the job pulldown after a load lets a type 1 list show the own job
                    // entry once it is known.
                    updateJobPanel(this.rankingType);
                } else {
                    this.rankingCache.put(new Integer(cacheKey(this.raidId, this.rankingType)), this.rankingList);
                }
                // Back to the list state, which also hides the loading indicator.
                setRankingType(0);
                return;
            case 3:
                setRankingType(2);
                return;
            default:
                return;
        }
    }

    /**
     * Keeps a failure sticky, as refreshJobListState does for the job fetch.
     */
    private void refreshRankingConnection() {
        if (this.rankingState == 3) {
            return;
        }
        this.rankingState = NativeConnection.getChannelRaidRankingConnectionState();
    }

    /**
     * Routes touches by priority: the dialog first, then the detail popup, then pulldowns, the
     * list and the tab hit areas.
     */
    public void handleInput() {
        if (this.dialog.isShown()) {
            this.dialog.processTouch();
        } else if (this.screenState != 3 || this.detailPopup == null) {
            // Loading and error states take no list or tab input; state 3 with no popup behaves
            // like state 0.
            if (this.screenState != 0 && this.screenState != 3) {
                return;
            }
            if (GameConfig.targetAreaMode == 1) {
                if (this.targetPanel.isOpen()) {
                    // Acts only when the touch chose an item and closed the pulldown.
                    if (this.targetPanel.handleTouch(0) && !this.targetPanel.isOpen()) {
                        if (this.jobCache.get(new Integer(this.targetPanel.getSelectedValue())) == null) {
                            // No job list yet for this target, so it is fetched first;
                            // updateJobList then loads the ranking.
                            setRankingType(4);
                            return;
                        }
                        if (this.jobIndexCache.get(new Integer(this.targetPanel.getSelectedValue())) != null) {
                            // Restores the own job remembered for this target, or -1 if none was
                            // stored.
                            this.selectedJob = ((Integer) this.jobIndexCache.get(new Integer(this.targetPanel.getSelectedValue()))).intValue();
                        } else {
                            this.selectedJob = -1;
                        }
                        if (this.selectedJob == -1 && this.rankingType == 1) {
                            this.rankingType = 0;
                        }
                        updateJobPanel(this.rankingType);
                        // A cached list is swapped in without a state change; otherwise loading
                        // starts with the new target and job.
                        if (containsLongCache(this.raidId, this.targetPanel.getSelectedValue(), this.rankingType, this.jobPanel.getSelectedValue())) {
                            this.rankingList = (Vector) this.targetCache.get(new Long(longCacheKey(this.raidId, this.targetPanel.getSelectedValue(), this.rankingType, this.jobPanel.getSelectedValue())));
                            return;
                        } else {
                            setRankingType(1);
                            return;
                        }
                    }
                    return;
                } else if (this.jobPanel.isOpen()) {
                    if (!this.jobPanel.handleTouch(0) || this.jobPanel.isOpen()) {
                        return;
                    }
                    // The job pulldown only changes the job, so the same cache check and fetch
                    // apply.
                    if (containsLongCache(this.raidId, this.targetPanel.getSelectedValue(), this.rankingType, this.jobPanel.getSelectedValue())) {
                        this.rankingList = (Vector) this.targetCache.get(new Long(longCacheKey(this.raidId, this.targetPanel.getSelectedValue(), this.rankingType, this.jobPanel.getSelectedValue())));
                        return;
                    } else {
                        setRankingType(1);
                        return;
                    }
                } else if (this.targetPanel.handleTouch(0)) {
                    return;
                } else {
                    if (this.jobPanel.handleTouch(0)) {
                        return;
                    }
                    this.scrollViews[0].handleTouchFull(this.rankingList.size());
                    ScrollPanel scrollPanel = this.scrollViews[0];
                    // A changed selection counts as a row tap only when GameConfig.touchEnabled is
                    // 1.
                    if (scrollPanel.isChanged() && GameConfig.touchEnabled == 1) {
                        scrollPanel.getDownOffset();
                        Vector vector = this.rankingList;
                        int selectedIndex = scrollPanel.getSelectedIndex();
                        if (vector.get(selectedIndex) != null) {
                            int playerId = ((RankingEntry) vector.get(selectedIndex)).getPlayerId();
                            // The popup is built from the row's player id and is skipped when that
                            // id equals PlayerActor.getInstance2().getJobId().
                            if (playerId != PlayerActor.getInstance2().getJobId()) {
                                this.detailPopup = new ButtonBar(playerId);
                                this.detailPopup.show();
                                // Set directly instead of through setRankingType; tick returns to
                                // 0 the same way once the popup finishes.
                                this.screenState = 3;
                            }
                        }
                    }
                }
            } else {
                // Outside target-area mode the list only scrolls; rows cannot be tapped.
                this.scrollViews[0].handleTouchFull(this.rankingList.size());
            }
            // touchNames holds name and event pairs, so the count is stepped by two and entry i +
            // 1 is the event for name i.
            int updateTouchParts = NativeUImanager.updateTouchParts(ssaFiles[0]);
            for (int i = 0; i < updateTouchParts; i += 2) {
                String str = NativeUImanager.touchNames[i];
                if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                    // Top-ranking tab: switching to type 0 reuses a cached list or starts loading.
                    if (str.equals(hitNames[1])) {
                        ISFramework.moveToPart(i);
                        if (this.rankingType != 0) {
                            this.rankingType = 0;
                            if (GameConfig.targetAreaMode == 1) {
                                updateJobPanel(this.rankingType);
                                if (containsLongCache(this.raidId, this.targetPanel.getSelectedValue(), this.rankingType, this.jobPanel.getSelectedValue())) {
                                    this.rankingList = (Vector) this.targetCache.get(new Long(longCacheKey(this.raidId, this.targetPanel.getSelectedValue(), this.rankingType, this.jobPanel.getSelectedValue())));
                                } else {
                                    setRankingType(1);
                                }
                            } else if (containsCache(this.raidId, this.rankingType)) {
                                this.rankingList = getCachedRanking(this.raidId, this.rankingType);
                            } else {
                                setRankingType(1);
                            }
                        }
                    } else if (str.equals(hitNames[2])) {
                        // In target-area mode the own-ranking tab reacts only when the player has
                        // an own job for the current target.
                        if (this.selectedJob >= 0 || GameConfig.targetAreaMode != 1) {
                            ISFramework.moveToPart(i);
                            if (this.rankingType != 1) {
                                this.rankingType = 1;
                                if (GameConfig.targetAreaMode == 1) {
                                    updateJobPanel(this.rankingType);
                                    if (containsLongCache(this.raidId, this.targetPanel.getSelectedValue(), this.rankingType, this.jobPanel.getSelectedValue())) {
                                        this.rankingList = (Vector) this.targetCache.get(new Long(longCacheKey(this.raidId, this.targetPanel.getSelectedValue(), this.rankingType, this.jobPanel.getSelectedValue())));
                                    } else {
                                        setRankingType(1);
                                    }
                                } else if (containsCache(this.raidId, this.rankingType)) {
                                    this.rankingList = getCachedRanking(this.raidId, this.rankingType);
                                } else {
                                    setRankingType(1);
                                }
                            }
                        }
                    } else if (str.equals(hitNames[6]) && this.hasGuild && GameConfig.targetAreaMode == 1) {
                        ISFramework.moveToPart(i);
                        if (this.rankingType != 2) {
                            this.rankingType = 2;
                            if (GameConfig.targetAreaMode == 1) {
                                updateJobPanel(this.rankingType);
                                if (containsLongCache(this.raidId, this.targetPanel.getSelectedValue(), this.rankingType, this.jobPanel.getSelectedValue())) {
                                    this.rankingList = (Vector) this.targetCache.get(new Long(longCacheKey(this.raidId, this.targetPanel.getSelectedValue(), this.rankingType, this.jobPanel.getSelectedValue())));
                                } else {
                                    setRankingType(1);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            this.detailPopup.handleInput();
        }
    }

    @Override
    public void onStart() {
        if (ISFramework.isLoadingVisible()) {
            ISFramework.hideLoading();
        }
        if (this.dialog != null) {
            this.dialog.onStart();
        }
        if (this.rankIcons != null) {
            for (int i = 0; i < 7; i++) {
                if (this.rankIcons[i] != null) {
                    this.rankIcons[i].release();
                }
            }
        }
        onStop();
    }

    @Override
    public void onStop() {
        for (int i = 0; i < ssaFiles.length; i++) {
            NativeUImanager.deleteSsaFile(ssaFiles[i]);
        }
    }

    /**
     * Draws layouts, labels and visible rows for the active mode; the dialog is drawn last in both
     * modes so it covers everything.
     */
    public void draw() {
        if (GameConfig.targetAreaMode == 1) {
            NativeUImanager.drawSsaOne(ssaFiles[0]);
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.setFontSize(this.titleHeights[1]);
            // The title combines the selected target and job labels.
            String format = String.format(ISFramework.getString("ranking_disp_title"), new Object[]{this.targetPanel.getSelectedText(), this.jobPanel.getSelectedText()});
            GlTextRenderer.drawTextCentered(format, this.partPositions[8][0], this.partPositions[8][1]);
            GlTextRenderer.setFontSize(this.titleHeights[0]);
            format = ISFramework.getString("ranking_disp_target");
            GlTextRenderer.drawTextCentered(format, this.partPositions[23][0], this.partPositions[23][1]);
            // The active tab gets its own color; the own and guild tabs use the color of the
            // empty-list row when they are unavailable.
            if (this.rankingType == 0) {
                GlTextRenderer.setTextColor(-16711681);
            } else {
                GlTextRenderer.setTextColor(-1);
            }
            format = tabLabels[0];
            GlTextRenderer.drawTextCentered(format, this.partPositions[3][0], this.partPositions[3][1]);
            if (this.rankingType == 1) {
                GlTextRenderer.setTextColor(-16711681);
            } else if (this.selectedJob >= 0) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-6515564);
            }
            format = tabLabels[1];
            GlTextRenderer.drawTextCentered(format, this.partPositions[5][0], this.partPositions[5][1]);
            if (this.rankingType == 2) {
                GlTextRenderer.setTextColor(-16711681);
            } else if (this.hasGuild) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-6515564);
            }
            format = tabLabels[2];
            GlTextRenderer.drawTextCentered(format, this.partPositions[17][0], this.partPositions[17][1]);
            GlTextRenderer.setTextColor(-1);
            format = ISFramework.getString("ranking_column_rank");
            GlTextRenderer.drawTextCentered(format, this.partPositions[10][0], this.partPositions[10][1]);
            format = ISFramework.getString("ranking_column_account");
            GlTextRenderer.drawTextCentered(format, this.partPositions[12][0], this.partPositions[12][1]);
            format = ISFramework.getString("ranking_column_point");
            GlTextRenderer.drawTextCentered(format, this.partPositions[14][0], this.partPositions[14][1]);
            format = ISFramework.getString("ranking_column_maxdamage");
            GlTextRenderer.drawTextCentered(format, this.partPositions[21][0], this.partPositions[21][1]);
            switch (this.screenState) {
                case 0:
                    ScrollPanel scrollPanel = this.scrollViews[0];
                    int[] viewBounds = scrollPanel.getViewBounds();
                    int itemSize = scrollPanel.getItemSize();
                    int scrollOffset = scrollPanel.getScrollOffset();
                    Vector vector = this.rankingList;
                    int size = vector.size();
                    int index = scrollPanel.getScrollIndex();
                    // At most six rows are drawn from the scroll index; for example, index 10 with
                    // 12 entries draws rows 10 and 11.
                    int end = Math.min(index + 6, size);
                    GlTextRenderer.setupViewportRect(viewBounds);
                    int[] rankColumn = this.columnPositions[1];
                    int[] nameColumn = this.columnPositions[3];
                    int[] pointColumn = this.columnPositions[5];
                    int[] damageColumn = this.columnPositions[7];
                    // Rows are shifted down by half the body font height plus one; with
                    // titleHeights[0] of 20 that is 11, turning a scroll offset of 0 into -11.
                    int halfHeight = (this.titleHeights[0] / 2) + 1;
                    scrollOffset += -1 * halfHeight;
                    if (size == 0) {
                        if (GameConfig.showEmptyMessage == 1) {
                            GlTextRenderer.setTextColor(-6515564);
                            int rowY = rankColumn[1] - scrollOffset;
                            GlTextRenderer.drawTextCentered(ISFramework.getString("empty"), rankColumn[0], rowY);
                            GlTextRenderer.drawTextCentered(ISFramework.getString("no_ranking_data"), nameColumn[0], rowY);
                            GlTextRenderer.drawTextCentered(ISFramework.getString("empty"), pointColumn[0], rowY);
                            GlTextRenderer.drawTextCentered(ISFramework.getString("empty"), damageColumn[0], rowY);
                        }
                    } else {
                        for (; index < end; index++) {
                            RankingEntry rankingEntry = (RankingEntry) vector.get(index);
                            int iconIndex = getIconIndex(rankingEntry.getRank());
                            int rankX = rankColumn[0];
                            int rowOffset = itemSize * index;
                            // For example, a column y of 200, itemSize 40, row 2 and an offset of
                            // -11 give 200 + 80 + 11 = 291.
                            int rowY = rankColumn[1] + rowOffset - scrollOffset;
                            if (iconIndex < 0 || iconIndex >= 7) {
                                GlTextRenderer.drawTextCentered(String.valueOf(rankingEntry.getRank()), rankX, rowY);
                            } else {
                                Sprite sprite = this.rankIcons[iconIndex];
                                // In target-area mode the crown sits left of the rank number, its
                                // right edge at the column anchor.
                                sprite.setOffset(rankX - sprite.getWidth(), rowY);
                                sprite.draw();
                                GlTextRenderer.drawTextCentered(String.valueOf(rankingEntry.getRank()), rankX, rowY);
                            }
                            GlTextRenderer.drawTextCentered(rankingEntry.getName(), nameColumn[0], rowY);
                            GlTextRenderer.drawTextCentered(String.valueOf(rankingEntry.getPoint()), pointColumn[0], rowY);
                            GlTextRenderer.drawTextCentered(String.valueOf(rankingEntry.getMaxDamage()), damageColumn[0], rowY);
                            // The row template is moved by the row's offset scaled to screen
                            // pixels before each draw, so one layout serves every row.
                            int[] rowPosition = new int[]{0, rowOffset - scrollOffset};
                            NativeUImanager.setPosition(ssaFiles[1], (int) (((float) rowPosition[0]) * GlTextRenderer.getScreenInfo().getScaleX()), (int) (((float) rowPosition[1]) * GlTextRenderer.getScreenInfo().getScaleY()));
                            NativeUImanager.drawSsaOne(ssaFiles[1]);
                            // highlight the own row
                            if (rankingEntry.getPlayerId() == PlayerActor.getInstance2().getJobId()) {
                                // The highlight uses the scroll panel's unshifted offset, because
                                // the half-height shift applies only to text anchors.
                                ColorPolygon colorPolygon = new ColorPolygon(this.scrollBounds[0], (this.scrollBounds[1] + rowOffset) - scrollPanel.getScrollOffset(), this.scrollBounds[2], this.scrollBounds[3]);
                                colorPolygon.setAllColors(872415076);
                                colorPolygon.draw();
                            }
                        }
                    }
                    GlTextRenderer.refreshLayout();
                    break;
                case 1:
                // Both fetch states show the same loading text.
                case 4:
                    format = ISFramework.getString("ranking_loading");
                    GlTextRenderer.drawTextCentered(format, this.partPositions[15][0], this.partPositions[15][1]);
                    break;
            }
            // The open pulldown is drawn last so its list covers the closed one.
            if (this.jobPanel.isOpen()) {
                this.targetPanel.draw();
                this.jobPanel.draw();
            } else {
                this.jobPanel.draw();
                this.targetPanel.draw();
            }
            // The popup comes after the pulldowns so it sits above them.
            if (this.screenState == 3 && this.detailPopup != null) {
                this.detailPopup.draw();
            }
        } else {
            NativeUImanager.drawSsaOne(ssaFiles[0]);
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.setFontSize(this.titleHeights[1]);
            // The world suffix from open is appended to the formatted title.
            String string = String.format(ISFramework.getString("channelraid_ranking_title"), new Object[]{typeLabels[this.raidId]}) + this.worldSuffix;
            GlTextRenderer.drawTextCentered(string, this.partPositions[8][0], this.partPositions[8][1]);
            GlTextRenderer.setFontSize(this.titleHeights[0]);
            string = typeLabels[0];
            GlTextRenderer.drawTextCentered(string, this.partPositions[1][0], this.partPositions[1][1]);
            // Only the two tabs are drawn here; the active one gets the first color.
            if (this.rankingType == 0) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-6515564);
            }
            string = tabLabels[0];
            GlTextRenderer.drawTextCentered(string, this.partPositions[3][0], this.partPositions[3][1]);
            if (this.rankingType == 1) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-6515564);
            }
            string = tabLabels[1];
            GlTextRenderer.drawTextCentered(string, this.partPositions[5][0], this.partPositions[5][1]);
            GlTextRenderer.setTextColor(-1);
            string = ISFramework.getString("ranking_column_rank");
            GlTextRenderer.drawTextCentered(string, this.partPositions[10][0], this.partPositions[10][1]);
            string = ISFramework.getString("ranking_column_account");
            GlTextRenderer.drawTextCentered(string, this.partPositions[12][0], this.partPositions[12][1]);
            string = ISFramework.getString("ranking_column_point");
            GlTextRenderer.drawTextCentered(string, this.partPositions[14][0], this.partPositions[14][1]);
            switch (this.screenState) {
                case 0:
                    ScrollPanel scrollPanel = this.scrollViews[0];
                    int[] viewBounds2 = scrollPanel.getViewBounds();
                    int itemSize = scrollPanel.getItemSize();
                    int scrollOffset = scrollPanel.getScrollOffset();
                    Vector vector = this.rankingList;
                    int size = vector.size();
                    int index = scrollPanel.getScrollIndex();
                    int end = Math.min(index + 6, size);
                    GlTextRenderer.setupViewportRect(viewBounds2);
                    int[] rankColumn = this.columnPositions[1];
                    int[] nameColumn = this.columnPositions[3];
                    int[] pointColumn = this.columnPositions[5];
                    int halfHeight = (this.titleHeights[0] / 2) + 1;
                    scrollOffset += -1 * halfHeight;
                    // With no entries, a single placeholder row is drawn only when
                    // GameConfig.showEmptyMessage is 1.
                    if (size == 0) {
                        if (GameConfig.showEmptyMessage == 1) {
                            GlTextRenderer.setTextColor(-6515564);
                            int rowY = rankColumn[1] - scrollOffset;
                            GlTextRenderer.drawTextCentered(ISFramework.getString("empty"), rankColumn[0], rowY);
                            GlTextRenderer.drawTextCentered(ISFramework.getString("no_ranking_data"), nameColumn[0], rowY);
                            GlTextRenderer.drawTextCentered(ISFramework.getString("empty"), pointColumn[0], rowY);
                        }
                    } else {
                        for (; index < end; index++) {
                            String appendCharaNameIfEnabled;
                            RankingEntry rankingEntry2 = (RankingEntry) vector.get(index);
                            int rowOffset = itemSize * index;
                            int rowY = rankColumn[1] + rowOffset - scrollOffset;
                            GlTextRenderer.drawTextCentered(String.valueOf(rankingEntry2.getRank()), rankColumn[0], rowY);
                            int nameX = nameColumn[0];
                            String name = rankingEntry2.getName();
                            if (GameConfig.uuidMode == 1) {
                                // In UUID mode the name can be extended by CharaNameCache, and the
                                // crown position below uses the extended text width.
                                appendCharaNameIfEnabled = CharaNameCache.getInstance().appendCharaNameIfEnabled(name, rankingEntry2.getPlayerId());
                                GlTextRenderer.drawTextCentered(appendCharaNameIfEnabled, nameX, rowY);
                            } else {
                                appendCharaNameIfEnabled = name;
                                GlTextRenderer.drawTextCentered(name, nameX, rowY);
                            }
                            GlTextRenderer.drawTextCentered(String.valueOf(rankingEntry2.getPoint()), pointColumn[0], rowY);
                            int[] rowPosition = new int[]{0, rowOffset - scrollOffset};
                            NativeUImanager.setPosition(ssaFiles[1], (int) (((float) rowPosition[0]) * GlTextRenderer.getScreenInfo().getScaleX()), (int) (((float) rowPosition[1]) * GlTextRenderer.getScreenInfo().getScaleY()));
                            NativeUImanager.drawSsaOne(ssaFiles[1]);
                            int iconIndex = getIconIndex(rankingEntry2.getRank());
                            if (iconIndex >= 0 && iconIndex < 7) {
                                // crown is placed right of the name
                                Sprite sprite2 = this.rankIcons[iconIndex];
                                // For example, name x 300, text width 80, sprite width 24 and font
                                // height 20 give 300 + 40 + 12 + 10 = 362.
                                sprite2.setOffset(((((int) (((double) nameColumn[0]) + (((double) GlTextRenderer.measureTextWidth(appendCharaNameIfEnabled)) / 2.0d))) + (sprite2.getWidth() / 2)) + (this.titleHeights[0] / 2)), (nameColumn[1] + rowOffset) - scrollOffset);
                                sprite2.draw();
                            }
                        }
                    }
                    GlTextRenderer.refreshLayout();
                    break;
                case 1:
                    string = ISFramework.getString("ranking_loading");
                    GlTextRenderer.drawTextCentered(string, this.partPositions[15][0], this.partPositions[15][1]);
                    break;
            }
        }
        this.dialog.draw();
    }

    /**
     * Returns the stored list or null; callers check containsCache first.
     */
    Vector getCachedRanking(int raidId, int type) {
        return (Vector) this.rankingCache.get(new Integer(cacheKey(raidId, type)));
    }

    /**
     * Resets the screen and starts the first fetch; it must run before draw, tick or handleInput
     * use the layouts and pulldowns.
     */
    public void open() {
        loadResources();
        this.raidId = 0;
        this.rankingType = 0;
        SharedPreferences sharedPreferences = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        // A world number of 0 or GameConfig.hideWorldSuffix of 1 leaves the suffix empty;
        // otherwise the world name is wrapped in parentheses.
        int i = sharedPreferences.getInt("WORLD_NUMBER", 0);
        String str = "";
        if (!(i == 0 || GameConfig.hideWorldSuffix == 1)) {
            str = "(" + ISFramework.getString("world_name" + i) + ")";
        }
        this.worldSuffix = str;
        this.dialog.reset();
        this.dialog.loadResources();
        // The scroll panel reads its hit, viewport, row size and bar parts from the main layout.
        this.scrollViews[0].setParts(ssaFiles[0], "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_bar", "scroll_barholder", "scroll_bar_hit");
        this.scrollViews[0].setup(5, ScrollPanel.TouchMode.TOUCH_UP);
        // Setting 0 before the first setRankingType lets the change to state 1 or 4 always run its
        // entry actions.
        this.screenState = 0;
        this.rankingCache.clear();
        for (int i2 = 0; i2 < 7; i2++) {
            this.rankIcons[i2].loadFromZip("ui.zip", crownFiles[i2]);
            // Each crown is scaled to a tenth of its size times the screen scale and drawn
            // mirrored.
            this.rankIcons[i2].setSize((int) (((float) this.rankIcons[i2].getWidth()) * GlTextRenderer.getScreenInfo().getScale() * 0.1f), (int) (((float) this.rankIcons[i2].getHeight()) * GlTextRenderer.getScreenInfo().getScale() * 0.1f));
            this.rankIcons[i2].setMirrored(true);
        }
        this.selectedJob = -1;
        if (GameConfig.targetAreaMode == 1) {
            this.jobCache.clear();
            this.targetCache.clear();
            this.jobIndexCache.clear();
            // hasGuild is true when GuildInfo's applicant list is not empty.
            if (GuildInfo.getInstance().getMemberList().getApplicantList().size() > 0) {
                this.hasGuild = true;
            } else {
                this.hasGuild = false;
            }
            NativeUImanager.gotoFrame(ssaFiles[0], 5);
            NativeUImanager.gotoFrame(ssaFiles[1], 4);
            this.targetPanel = new PulldownMenu((String[]) targetLabels.clone());
            this.targetPanel.setItemValues(targetAreaIds);
            int[] partsPosition = NativeUImanager.getPartsPosition(ssaFiles[0], partNames[18]);
            this.targetPanel.setPosition(partsPosition[0], partsPosition[1]);
            this.targetPanel.setSize((partsPosition[2] - partsPosition[0]) + 10, (partsPosition[3] - partsPosition[1]) + 10);
            this.targetPanel.setScrollSpeed(2.0f);
            this.targetPanel.setVisibleCount(8);
            // The job pulldown starts with all jobs plus every job in jobOrder order;
            // updateJobPanel narrows it once a job list arrives.
            String[] strArr = new String[(FileSizeTable.jobKeys.length + 1)];
            int[] iArr = new int[(FileSizeTable.jobKeys.length + 1)];
            strArr[0] = ISFramework.getString("ranking_disp_all_jobs");
            iArr[0] = -100000;
            for (int i3 = 0; i3 < FileSizeTable.jobKeys.length; i3++) {
                strArr[i3 + 1] = FileSizeTable.jobKeys[jobOrder[i3]];
                iArr[i3 + 1] = jobOrder[i3];
            }
            this.jobPanel = new PulldownMenu(strArr);
            this.jobPanel.setItemValues(iArr);
            partsPosition = NativeUImanager.getPartsPosition(ssaFiles[0], partNames[19]);
            this.jobPanel.setPosition(partsPosition[0], partsPosition[1]);
            this.jobPanel.setSize((partsPosition[2] - partsPosition[0]) + 10, (partsPosition[3] - partsPosition[1]) + 10);
            this.jobPanel.setScrollSpeed(2.0f);
            this.jobPanel.setVisibleCount(8);
            int[] partsPosition2 = NativeUImanager.getPartsPosition(ssaFiles[0], partNames[6]);
            // Both pulldowns use the height of part 6, the same source as titleHeights[0].
            this.targetPanel.setFontHeight(partsPosition2[3] - partsPosition2[1]);
            this.jobPanel.setFontHeight(partsPosition2[3] - partsPosition2[1]);
            this.targetPanel.setSelectedIndex(0);
            this.jobPanel.setSelectedIndex(0);
            // Target-area mode fetches the job list before any ranking.
            setRankingType(4);
            return;
        }
        setRankingType(1);
    }

    /**
     * Advances the current state once per frame; loading states poll the network, and error and
     * popup states wait for their widgets to finish.
     */
    public void tick() {
        switch (this.screenState) {
            case 0:
                // Keeps the scroll panel's item count in step with a list that may have been
                // swapped by a tab or pulldown.
                this.scrollViews[0].onItemCountChanged(this.rankingList.size());
                return;
            case 1:
                updateRankingData();
                return;
            case 2:
                this.dialog.update();
                // Both error states end the screen by returning to the main menu once the dialog
                // closes.
                if (this.dialog.isFinished()) {
                    MainMenu.goToMain();
                    return;
                }
                return;
            case 3:
                if (this.detailPopup != null) {
                    this.detailPopup.update();
                    if (this.detailPopup.isFinished()) {
                        // Returns to the list directly, without exit or entry actions.
                        this.detailPopup = null;
                        this.screenState = 0;
                        return;
                    }
                    return;
                }
                return;
            case 4:
                updateJobList();
                return;
            case 5:
                this.dialog.update();
                if (this.dialog.isFinished()) {
                    MainMenu.goToMain();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
