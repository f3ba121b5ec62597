/*
 * Holds the shared state for a game controller in package-visible and public fields, and the
 * constructor gives each field its starting value. The constructor sizes the fixed arrays: 50 key
 * slots, 128 type entries, 2000 item entries and 390 table entries. It then chooses one or two
 * tables according to GameConfig. Static helpers sort short codes into ranges and shift some codes
 * into others. clearTable and setTableEntry maintain the 390-entry table.
 */
package app.renbetra;

import android.util.SparseIntArray;

import app.config.GameConfig;
import app.player.D4DAnimation;
import app.player.EffectTarget;

import java.util.HashMap;
import java.util.Vector;

/**
 * The class is abstract, so only a concrete subclass can be instantiated. Every field below is set
 * by this one constructor before any subclass code runs.
 */
public abstract class GameData {
    int cellCount;
    /**
     * Holds the JVM's single Runtime object from Runtime.getRuntime(), which gives access to
     * memory figures such as free and total memory.
     */
    Runtime runtime;

    int cellIndex;
    int cellStep;
    int cellFlag;
    byte cellByte;
    int cellState;
    int cellHeight;
    int cellTurn;

    /**
     * maxLevel is one of the few fields that does not start at zero; the constructor sets it to
     * 100.
     */
    int maxLevel;
    float posX;
    float posY;
    float velX;
    float velY;
    float offsetX;
    float offsetY;

    int slotTotal;
    byte dataBufA[];
    byte dataBufB[];

    boolean paused;
    boolean enabled;
    int pointer;
    /**
     * keyCodes and keyStates are parallel arrays, each allocated with 50 entries, so one index
     * addresses a code and its state together.
     */
    int keyCodes[];
    short keyStates[];
    int keyCount;
    boolean keyPressed;

    HashMap itemMap;
    public Vector pendingList;

    int pendingCount;
    int rangeBounds[];
    int rangeLimits[];
    int rangeIndex;
    int rangeOffset;
    int rangeStart;
    int rangeEnd;


    /**
     * All eleven type arrays below are allocated with 128 entries, so a single index from 0 to 127
     * is valid in every one of them.
     */
    int typeCodes[];
    int typeFlags[];
    int typeLevels[];
    int typeMasks[];
    int typeCounts[];
    int typeSlots[];
    float typeScales[];
    float typeOffsets[];
    float typeWeights[];
    int typeValues[];
    String typeNames[];
    /**
     * firstTable and secondTable start as null. The end of the constructor allocates them from
     * GameConfig, and secondTable stays null when tableLayout is 1.
     */
    int firstTable[];
    int secondTable[];
    String labels[];
    /**
     * SparseIntArray maps int keys to int values without boxing them into Integer objects.
     */
    SparseIntArray codeMap;
    int regionA;
    int regionB;
    /**
     * Allocated with 51 slots, all of which hold null until something stores an animation in them.
     */
    D4DAnimation animations[];
    int animIndex;
    int animFrame;
    byte animState;
    int animDelay;
    int animDuration;
    int animPhase;
    byte phaseBufA[];
    byte phaseBufB[];
    byte phaseBufC[];
    byte tagBytes[];
    int tagIds[];
    int tagValues[];
    int tagCounts[];
    int tagOffsets[];
    byte tagFlags[];

    /**
     * The grid is allocated as 2 rows of 20 ints, all starting at zero.
     */
    int grid[][];
    int gridRows;
    int gridCols;
    int gridHead;
    int gridTail;
    boolean gridReady;
    int gridCount;
    int gridMode;
    int gridFlag;
    int gridLimit;
    int gridBase;
    int gridShift;
    int gridMask;
    int gridScale;
    int gridOffset;
    int gridLeft;
    int gridRight;
    public short hotkeyA;
    public short hotkeyB;
    public short hotkeyC;
    public short hotkeyD;
    public short hotkeyE;
    public short hotkeyF;
    /**
     * slotIds and slotCounts get 390 entries, the same count as table. slotLevels gets 51, the
     * same count as animations.
     */
    int slotIds[];
    int slotCounts[];
    int slotLevels[];
    int slotMin;
    int slotMax;
    int slotBase;
    int slotStep;
    int rowCounts[];
    boolean rowDirty;
    int rowIndex;
    int rowStart;
    int rowEnd;
    boolean rowFlag;
    boolean rowLocked;
    int queueSize;
    int queueHead;
    int queueTail;
    byte  queueKind;
    byte  queueFlag;
    /**
     * selectedMode starts at 2, while the other selection fields start at zero.
     */
    public int selectedId;
    public float  selectedScale;
    byte  selectedMode;
    /**
     * itemIds and itemNames are each allocated with 2000 entries, so they can be read in parallel
     * by the same index.
     */
    public int itemIds[];
    int itemCount;
    int itemBase;
    String itemNames[];
    int nameCount;
    int nameBase;
    boolean nameReady;
    byte nameBytes[];
    byte nameKind;
    boolean nameActive;
    boolean nameDirty;
    byte nameLevel;
    int effectIds[];
    byte effectLevels[];
    /**
     * A fixed table of 40 rows with 6 bytes each, built once in the constructor and never resized
     * here.
     */
    byte effectTable[][];
    int effectIndex;
    int effectCount;
    int sideValues[];
    int sideCounts[];
    int sideOffsets[];
    byte sideFlags[];
    byte sideKinds[];
    byte sideStates[];
    int sideIndex;
    int sideScale;
    boolean sideVisible;
    /**
     * sideTarget starts at -1 rather than 0, and sideLimit starts at 5.
     */
    int sideTarget;
    String sideName;
    int sideLimit;
    /**
     * The constructor creates this object, so the field is never null right after construction.
     */
    EffectTarget effectTarget;
    short targetShort;
    byte targetKind;
    byte targetFlag;
    byte targetBytes[];
    int targetIndex;
    boolean targetActive;
    boolean targetReady;
    int targetCount;
    int targetLevel;
    boolean targetLocked;
    int targetX;
    int targetY;
    public float posScaleX;
    public float posScaleY;
    public float posOffsetX;
    public float posOffsetY;
    public float posAlpha;
    String sideTexts[];
    boolean textReady;
    boolean textDirty;
    int statIds[];
    /**
     * statValues, statCounts, statLevels and statFlags have 5 entries each, while statIds has only
     * 4.
     */
    public int statValues[];
    public  int statCounts[];
    public int statLevels[];
    public int statFlags[];
    public int statIndex;
    public byte statKind;
    /**
     * statTable and the stat byte and grid arrays after it all start as null. Code that uses them
     * must allocate them or check for null first.
     */
    public short statTable[][];
    public byte statBytes[];
    public byte statData[];
    public byte statRows[][];
    public byte statMode;
    public short statGrid[][];
    public byte statCache[];
    public byte statFlagByte;
    public short statGrid2[][];
    // camera settings scripts change: a quake (frames left, amplitude), offsets of the camera's
    // target and eye, and bonuses to its zoom range
    public int quakeCounter;
    public float quakeAmplitude;
    public float cameraTargetOffsetY;
    public float cameraTargetExtraY;
    public float cameraEyeOffsetY;
    public float maxZoomBonus;
    public float minZoomBonus;
    public byte statBuf[];
    boolean statDone;
    /**
     * table has 390 entries. tableStart and tableEnd start at -1, a value that no array index can
     * take.
     */
    int table[];
    public int tableStart;
    public int tableEnd;
    /**
     * Sets every field in declaration order. The table allocation that depends on GameConfig comes
     * last.
     */
    public GameData()
    {
        cellCount = 0;
        runtime = Runtime.getRuntime();
        cellIndex = 0;
        cellStep = 0;
        cellFlag = 0;
        cellByte = 0;
        cellState = 0;
        cellHeight = 0;
        cellTurn = 0;
        maxLevel = 100;
        posX = 0.0F;
        posY = 0.0F;
        velX = 0.0F;
        velY = 0.0F;
        offsetX = 0.0F;
        offsetY = 0.0F;
        slotTotal = 0;
        dataBufA = new byte[20];
        dataBufB = new byte[20];
        paused = false;
        enabled = true;
        pointer = 0;
        keyCodes = new int[50];
        keyStates = new short[50];
        keyCount = 0;
        keyPressed = false;
        itemMap = new HashMap();
        pendingList = new Vector();
        pendingCount = 0;
        rangeBounds = new int[2];
        rangeLimits = new int[2];
        rangeIndex = 0;
        rangeOffset = 0;
        rangeStart = 0;
        rangeEnd = 0;
        typeCodes = new int[128];
        typeFlags = new int[128];
        typeLevels = new int[128];
        typeMasks = new int[128];
        typeCounts = new int[128];
        typeSlots = new int[128];
        typeScales = new float[128];
        typeOffsets = new float[128];
        typeWeights = new float[128];
        typeValues = new int[128];
        typeNames = new String[128];
        firstTable = null;
        secondTable = null;
        labels = new String[20];
        codeMap = new SparseIntArray();
        regionA = 0;
        regionB = 0;
        animations = new D4DAnimation[51];
        animIndex = 0;
        animFrame = 0;
        animState = 0;
        animDelay = 0;
        animDuration = 0;
        animPhase = 0;
        phaseBufA = new byte[50];
        phaseBufB = new byte[50];
        phaseBufC = new byte[50];
        tagBytes = new byte[20];
        tagIds = new int[20];
        tagValues = new int[20];
        tagCounts = new int[20];
        tagOffsets = new int[20];
        tagFlags = new byte[20];
        grid = new int[2][20];
        gridRows = 0;
        gridCols = 0;
        gridHead = 0;
        gridTail = 0;
        gridReady = false;
        gridCount = 0;
        gridMode = 0;
        gridFlag = 0;
        gridLimit = 0;
        gridBase = 0;
        gridShift = 0;
        gridMask = 0;
        gridScale = 0;
        gridOffset = 0;
        gridLeft = 0;
        gridRight = 0;
        hotkeyA = 0;
        hotkeyB = 0;
        hotkeyC = 0;
        hotkeyD = 0;
        hotkeyE = 0;
        hotkeyF = 0;
        slotIds = new int[390];
        slotCounts = new int[390];
        slotLevels = new int[51];
        slotMin = 0;
        slotMax = 0;
        slotBase = 0;
        slotStep = 0;
        rowCounts = new int[13];
        rowDirty = false;
        rowIndex = 0;
        rowStart = 0;
        rowEnd = 0;
        rowFlag = false;
        rowLocked = false;
        queueSize = 0;
        queueHead = 0;
        queueTail = 0;
        queueKind = 0;
        queueFlag = 0;
        selectedId = 0;
        selectedScale = 0.0F;
        selectedMode = 2;
        itemIds = new int[2000];
        itemCount = 0;
        itemBase = 0;
        itemNames = new String[2000];
        nameCount = 0;
        nameBase = 0;
        nameReady = false;
        nameBytes = null;
        nameKind = 0;
        nameActive = true;
        nameDirty = false;
        nameLevel = 0;
        effectIds = new int[30];
        effectLevels = new byte[30];
        // Each inner array literal becomes one row of 6 bytes, giving rows 0 to 39.
        effectTable = new byte[][]{
                new byte[]{0, 0, 0, 0, 0, 0},
                new byte[]{3, 0, 2, 2, 0, 0},
                new byte[]{0, 4, 0, 0, 3, 0},
                new byte[]{5, 0, 6, 4, 3, 0},
                new byte[]{0, 9, 1, 1, 7, 0},
                new byte[]{8, 1, 10, 4, 4, 0},
                new byte[]{0, 11, 5, 1, 10, 0},
                new byte[]{5, 1, 6, 6, 6, 3},
                new byte[]{1, 8, 10, 1, 7, 0},
                new byte[]{10, 2, 14, 4, 6, 0},
                new byte[]{0, 15, 6, 1, 14, 0},
                new byte[]{5, 3, 7, 8, 10, 3},
                new byte[]{3, 10, 12, 2, 9, 0},
                new byte[]{12, 5, 17, 4, 7, 0},
                new byte[]{15, 2, 14, 5, 9, 0},
                new byte[]{0, 20, 7, 3, 15, 0},
                new byte[]{0, 15, 8, 5, 17, 0},
                new byte[]{5, 5, 9, 9, 14, 3},
                new byte[]{5, 3, 8, 11, 10, 8},
                new byte[]{5, 13, 13, 3, 11, 0},
                new byte[]{4, 5, 15, 11, 10, 0},
                new byte[]{13, 7, 20, 4, 10, 0},
                new byte[]{18, 3, 16, 5, 12, 0},
                new byte[]{0, 25, 8, 4, 17, 0},
                new byte[]{0, 17, 9, 8, 20, 0},
                new byte[]{5, 6, 10, 9, 20, 4},
                new byte[]{5, 4, 9, 12, 10, 14},
                new byte[]{5, 18, 14, 3, 14, 0},
                new byte[]{5, 6, 17, 16, 10, 0},
                new byte[]{14, 2, 12, 0, 8, 14},
                new byte[]{3, 15, 5, 15, 10, 2},
                new byte[]{0, 5, 3, 0, 2, 0},
                new byte[]{13, 3, 15, 6, 8, 0},
                new byte[]{3, 10, 12, 2, 9, 9},
                new byte[]{5, 10, 8, 8, 11, 3},
                new byte[]{6, 16, 4, 3, 16, 0},
                new byte[]{15, 4, 18, 6, 11, 0},
                new byte[]{3, 10, 12, 2, 9, 18},
                new byte[]{5, 13, 10, 8, 14, 4},
                new byte[]{8, 19, 6, 5, 16, 0}};
        effectIndex = 0;
        effectCount = 0;
        sideValues = new int[3];
        sideCounts = new int[3];
        sideOffsets = new int[3];
        sideFlags = new byte[3];
        sideKinds = new byte[3];
        sideStates = new byte[3];
        sideIndex = 0;
        sideScale = 0;
        sideVisible = false;
        sideTarget = -1;
        sideName = "";
        sideLimit = 5;
        effectTarget = new EffectTarget();
        targetShort = 0;
        targetKind = 0;
        targetFlag = 0;
        // targetBytes is a four-byte array filled with zeros.
        targetBytes = new byte[]{0, 0, 0, 0};
        targetIndex = 0;
        targetActive = false;
        targetReady = false;
        targetCount = 0;
        targetLevel = 0;
        targetLocked = false;
        targetX = 0;
        targetY = 0;
        posScaleX = 0.0F;
        posScaleY = 0.0F;
        posOffsetX = 0.0F;
        posOffsetY = 0.0F;
        posAlpha = 0.0F;
        sideTexts = new String[3];
        textReady = false;
        textDirty = false;
        statIds = new int[4];
        statValues = new int[5];
        statCounts = new int[5];
        statLevels = new int[5];
        statFlags = new int[5];
        statIndex = 0;
        statKind = 0;
        statTable = null;
        statBytes = null;
        statData = null;
        statRows = null;
        statMode = 0;
        statGrid = null;
        statCache = null;
        statFlagByte = 0;
        statGrid2 = null;
        statBuf = null;
        statDone = false;
        table = new int[390];
        tableStart = -1;
        tableEnd = -1;
        // 1 のときは倍の幅のテーブル1つ、それ以外は同じ幅のテーブルを2つ確保する
        if(GameConfig.tableLayout==1)
            firstTable = new int[GameConfig.tableWidth*2];
        else{
            // Each of the two tables gets tableWidth ints. In the other branch, the single table
            // is twice as wide, so both layouts hold the same total number of ints. For example, a
            // width of 10 gives one array of 20 or two arrays of 10.
            int tableWidth = GameConfig.tableWidth;
            firstTable = new int[tableWidth];
            secondTable = new int[tableWidth];
        }
    }

    // コード値を対応する別のコード値へ変換する（対象外はそのまま返す）
    public static short remapCode(short code) {
        // Worked mapping: 1 becomes 3 and 2 becomes 4; 5 to 8 become 9 to 12, so 7 gives 11; 13 to
        // 20 become 21 to 28, so 15 gives 23; 32 to 35 become 36 to 39, so 34 gives 38. No result
        // is itself a shifted input, so calling remapCode twice gives the same value as calling it
        // once.
        if (code == 1) {
            return 3;
        }
        if (code == 2) {
            return 4;
        }
        if (code == 5 || code == 6 || code == 7 || code == 8) {
            return (short) ((code - 5) + 9);
        }
        if (code == 13 || code == 14 || code == 15 || code == 16 || code == 17 || code == 18 || code == 19 || code == 20) {
            return (short) ((code - 13) + 21);
        }
        if (code == 32 || code == 33 || code == 34 || code == 35) {
            return (short) ((code - 32) + 36);
        }
        return code;
    }

    /**
     * Returns true only for codes 5 to 12 inclusive. That covers both the codes remapCode shifts
     * (5 to 8) and the values it shifts them to (9 to 12).
     */
    public static boolean isPhysicalType(short code) {
        switch (code) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true only for codes 13 to 40 inclusive. That covers 13 to 20 and their remapped
     * values 21 to 28, and also 32 to 35 and their remapped values 36 to 39.
     */
    public static boolean isMagicType(short code) {
        switch (code) {
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
                return true;
            default:
                return false;
        }
    }

    //判断是否为繁忙状态
    public boolean isBusy() {
        // This base implementation always returns false. Since the method is not final, a subclass
        // can override it.
        return false;
    }

    /**
     * Sets all 390 entries to zero but leaves tableStart and tableEnd unchanged.
     */
    public void clearTable() {
        for (int i = 0; i < table.length; i++) {
            table[i] = 0;
        }
    }

    public void setTableEntry(int index, int id) {
        // Writes at index 390 or above are silently ignored. A negative index still throws
        // ArrayIndexOutOfBoundsException.
        if (index < 390)
            table[index] = id;
    }
}
