/*
 * Loads icon sprites from zip archives on demand and caches them in one map per icon family, so
 * later requests get the same Sprite object. Each getter looks in its map first; on a miss it
 * creates a Sprite, picks an entry path from the key, loads it and stores the result. Several
 * getters put the sprite cached under key 1 in place of a failed load. initIcons preloads the
 * default, abnormal and four fixed icons, and clearAll releases every cached sprite and empties
 * the maps. Item icons take two lookups: item id to icon id, from a list read on first use, and
 * then icon id to Sprite.
 */
package app.skill;

import android.util.Log;

import app.config.AesCipher;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.player.MotionManager;
import app.player.PlayerActor;
import app.ui.Sprite;
import app.ui2.ShortcutManager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IconCache {

    // =========================================================================
    // 定数定義 / Constants
    // =========================================================================
    private static final int[] defaultIconIndices = { 1 };

    /**
     * Paired by position with defaultIconIndices: entry i is loaded from defaultIconFiles[i] and
     * cached in iconsByIndex under defaultIconIndices[i]. This is how key 1 gets its sprite, and
     * getDefaultIcon and the failure path of getIconById rely on that key.
     */
    private static final String[] defaultIconFiles = { "icon/40.dat" };

    // =========================================================================
    // Singleton
    // =========================================================================
    private static IconCache instance;

    static {
        // The instance is created when the class initializes, so getInstance returns it without
        // checks or locking.
        IconCache iconCache = new IconCache();
        instance = iconCache;
    }

    /**
     * Private so that the static instance is the only one.
     */
    private IconCache()
    {
    }

    /*
     * アイテムのアイコンID情報を読み込み
     */
    private boolean loadItemIconList()
    {
        final String zipName  = "icon.zip";
        final String fileName = "item_id_icon_list.dat";

        // Reads the whole list entry into memory. An empty array returns false, which getItemIcon
        // turns into a null icon.
        byte data[] = NativeUnzip.getZipedFile(zipName, fileName);

        if (data.length == 0) {
            return false;
        }

        try
        {
            final ByteArrayInputStream inputStream  = new ByteArrayInputStream(data);
            final BufferedReader       bufReader    = new BufferedReader(new InputStreamReader(inputStream));

            final AesCipher aesCipher = new AesCipher();

            // Each line holds one encrypted record. After decryption it reads as itemId,iconId,
            // and the icon field may have tab-separated extras; for example "5,12\tx" maps item 5
            // to icon 12.
            while (true) {

                String line = bufReader.readLine();
                if (line == null) { break; }

                // 復号処理
                line = aesCipher.decrypt(line);

                String strs[] = line.split(",");

                // Lines with fewer than two comma fields are skipped rather than failing the whole
                // load.
                if (strs.length < 2) { continue; }

                // A non-numeric field throws NumberFormatException, which the catch turns into
                // false. Records put before that line stay in itemIconIds, so the table is no
                // longer empty and is not read again.
                int itemId   = Integer.parseInt(strs[0]);
                int iconId   = Integer.parseInt(strs[1].split("\t")[0]);

                // 情報を登録
                itemIconIds.put(itemId, iconId);
            }
        }
        catch (Exception e)
        {
            // Logging happens only when the release mode is 1; in every case the load reports
            // failure.
            if (ReportConfig.getReleaseMode() == 1) {

                Log.e("TEST", "ファイル読み込み失敗" + e);
            }

            return false;
        }

        return true;
    }

    public static IconCache getInstance() {
        return instance;
    }

    // =========================================================================
    // フィールド / Fields
    // =========================================================================

    /** アイコンキャッシュ(index -> Sprite) */
    private final ConcurrentHashMap iconsByIndex = new ConcurrentHashMap();

    /** 地形アイコン (index -> Sprite) */
    private final ConcurrentHashMap islandIcons = new ConcurrentHashMap();

    /** キリアイコン (index -> Sprite) */
    private final ConcurrentHashMap kiriIcons = new ConcurrentHashMap();

    /** ペットアイコン (index -> Sprite) */
    private final ConcurrentHashMap petIcons = new ConcurrentHashMap();

    /** システムアイコン (index -> Sprite) */
    private final ConcurrentHashMap systemIcons = new ConcurrentHashMap();

    /** 07アイコン */
    private final Sprite icon07 = new Sprite();

    /** 08アイコン */
    private final Sprite icon08 = new Sprite();

    /** 11アイコン */
    private final Sprite icon11 = new Sprite();

    /** 41アイコン */
    private final Sprite icon41 = new Sprite();

    /** 異常アイコン (index -> Sprite) */
    private final ConcurrentHashMap abnormalIcons = new ConcurrentHashMap();

    /** チャットタイプアイコン (category -> Sprite) */
    private final ConcurrentHashMap chatTypeIcons = new ConcurrentHashMap();

    /** グループアイコン (index -> Sprite) */
    private final ConcurrentHashMap groupIcons = new ConcurrentHashMap();

    /** アイテムアイコンID (itemId -> iconId) */
    private final ConcurrentHashMap itemIconIds = new ConcurrentHashMap();

    /** アイテムアイコン (iconId -> Sprite) */
    private final ConcurrentHashMap itemIcons = new ConcurrentHashMap();

    /** ショートカットアイコン (categoryId -> Sprite) */
    private final ConcurrentHashMap shortcutIcons = new ConcurrentHashMap();

    /** 技アイコン (iconId -> Sprite) */
    private final ConcurrentHashMap skillIcons = new ConcurrentHashMap();

    /** 変身アイコン (transformId -> Sprite) */
    private final ConcurrentHashMap transformIcons = new ConcurrentHashMap();

    /** オンラインステータスアイコン (種別 -> Sprite) */
    private final ConcurrentHashMap onlineStatusIcons = new ConcurrentHashMap();

    /** フォールバック用アイコン */
    private Sprite fallbackIcon = null;

    /**
     * 全キャッシュを解放する
     */
    public void clearAll() {

        // Each map is locked on itself while its sprites are released and the map is emptied.
        // getItemIcon takes the same lock on itemIcons, but the other getters use plain get and
        // put without it.
        synchronized (iconsByIndex) {
            Iterator<Map.Entry<Object, Sprite>> iterator = iconsByIndex.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<Object, Sprite> entry = iterator.next();
                if (entry.getValue() != null) {
                    entry.getValue().release();
                }
            }
            iconsByIndex.clear();
        }

        synchronized (islandIcons) {
            Iterator<Map.Entry<Object,Sprite>> it = islandIcons.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<Object,Sprite> entry = it.next();
                if (entry.getValue() != null) {
                    entry.getValue().release();
                }
            }
            islandIcons.clear();
        }

        synchronized (kiriIcons) {
            Iterator<Map.Entry<Object,Sprite>> it = kiriIcons.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<Object,Sprite> entry = it.next();
                if (entry.getValue() != null) {
                    entry.getValue().release();
                }
            }
            kiriIcons.clear();
        }

        synchronized (petIcons) {
            Iterator<Map.Entry<Object, Sprite>> iterator = petIcons.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<Object, Sprite> entry = iterator.next();
                entry.getValue().release();
            }

            petIcons.clear();
        }

        synchronized (systemIcons) {
            Iterator<Map.Entry<Object, Sprite>> iterator = systemIcons.entrySet().iterator();

            while(iterator.hasNext()) {

                Map.Entry<Object, Sprite> entry = iterator.next();
                if (entry.getValue() != null) {
                    entry.getValue().release();
                }
            }

            systemIcons.clear();
        }

        synchronized (abnormalIcons) {
            Iterator<Map.Entry<Object, Sprite>> iterator = abnormalIcons.entrySet().iterator();

            while(iterator.hasNext()) {

                Map.Entry<Object, Sprite> entry = iterator.next();
                if (entry.getValue() != null) {
                    entry.getValue().release();
                }
            }

            abnormalIcons.clear();
        }

        synchronized (chatTypeIcons) {
            Iterator<Map.Entry<Object,Sprite>> it = chatTypeIcons.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<Object,Sprite> entry = it.next();
                if (entry.getValue() != null) {
                    entry.getValue().release();
                }
            }
            chatTypeIcons.clear();
        }

        synchronized (groupIcons) {
            Iterator<Map.Entry<Object,Sprite>> it = groupIcons.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<Object,Sprite> entry = it.next();
                if (entry.getValue() != null) {
                    entry.getValue().release();
                }
            }
            groupIcons.clear();
        }

        synchronized (itemIcons) {
            Iterator<Map.Entry<Object,Sprite>> it = itemIcons.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<Object,Sprite> entry = it.next();
                if (entry.getValue() != null) {
                    entry.getValue().release();
                }
            }
            itemIcons.clear();
        }

        synchronized (shortcutIcons) {
            Iterator<Map.Entry<Object,Sprite>> it = shortcutIcons.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<Object,Sprite> entry = it.next();
                if (entry.getValue() != null) {
                    entry.getValue().release();
                }
            }
            shortcutIcons.clear();
        }

        synchronized (skillIcons) {
            Iterator<Map.Entry<Object,Sprite>> it = skillIcons.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<Object,Sprite> entry = it.next();
                if (entry.getValue() != null) {
                    entry.getValue().release();
                }
            }
            skillIcons.clear();
        }

        synchronized (transformIcons) {
            Iterator<Map.Entry<Object,Sprite>> it = transformIcons.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<Object,Sprite> entry = it.next();
                if (entry.getValue() != null) {
                    entry.getValue().release();
                }
            }
            transformIcons.clear();
        }

        synchronized (onlineStatusIcons) {
            Iterator<Map.Entry<Object,Sprite>> it = onlineStatusIcons.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<Object,Sprite> entry = it.next();
                if (entry.getValue() != null) {
                    entry.getValue().release();
                }
            }
            onlineStatusIcons.clear();
        }

        // Once the id table is empty, the next getItemIcon reads the list from the archive again.
        itemIconIds.clear();

        // The four fixed sprites are final, so they are released but kept, and initIcons loads
        // into these same objects again.
        if (icon07 != null) {
            icon07.release();
        }
        if (icon08 != null) {
            icon08.release();
        }
        if (icon11 != null) {
            icon11.release();
        }
        if (icon41 != null) {
            icon41.release();
        }

        // The field is nulled so that the next getFallbackIcon builds and loads a new sprite.
        if (fallbackIcon != null) {
            fallbackIcon.release();
            fallbackIcon = null;
        }
    }

    // =========================================================================
    // 初期化
    // =========================================================================

    /**
     * デフォルトアイコンを読み込む
     */
    public void initIcons() {

        // Walks defaultIconFiles and reads defaultIconIndices at the same index, so the two arrays
        // must stay the same length.
        for (int i = 0; i < defaultIconFiles.length; i++)
        {
            Sprite sprite = new Sprite();

            sprite.loadFromZip("icon.zip", defaultIconFiles[i]);

            iconsByIndex.put(defaultIconIndices[i], sprite);
        }

        // 異常アイコンの読み込み
        for (int i = 1; i < 13; i++) {

            Sprite sprite = new Sprite();

            // Loads icon/abn_1.dat through icon/abn_12.dat under keys 1 to 12; key 0 is never
            // filled.
            sprite.loadFromZip("icon.zip", (new StringBuilder()).append("icon/abn_").append(i).append(".dat").toString());

            abnormalIcons.put(i, sprite);
        }

        // Loads into the existing final sprites rather than replacing them, so earlier references
        // from getIcon07, getIcon08 and getTransformIcon stay valid objects.
        icon07.loadFromZip("icon.zip", "icon/07.dat");
        icon08.loadFromZip("icon.zip", "icon/08.dat");
        icon11.loadFromZip("icon.zip", "icon/11.dat");

        icon41.loadFromZip("icon.zip", "icon/41.dat");
    }

    /**
     * 異常アイコン配列を取得
     */
    public ConcurrentHashMap getAbnormalIcons()
    {
        // Returns the live cache map, not a copy, so changes by callers reach the cache and are
        // released by clearAll.
        return abnormalIcons;
    }

    /**
     * デフォルトアイコンを取得
     */
    public Sprite getDefaultIcon() {
        // Returns null unless initIcons or getIconById(1) has cached key 1, for example right
        // after clearAll.
        return (Sprite)iconsByIndex.get(1);
    }

    /**
     * チャットタイプアイコンを取得
     * @param category
     */
    public Sprite getChatTypeIcon(ShortcutManager.ShortcutCategory category) {

        // Cached per enum constant. On a miss the file is chosen from the category, and any
        // category without a case loads the same path as FIXED_PHRASE, each into its own Sprite.
        Sprite sprite = (Sprite)chatTypeIcons.get(category);

        if (sprite == null) {

            sprite = new Sprite();

            switch (category) {
                case PARTY:
                    sprite.loadFromZip("icon.zip", "icon/104.dat");
                    break;

                case GUILD:
                    sprite.loadFromZip("icon.zip", "icon/105.dat");
                    break;

                case FRIEND_LIST:
                    sprite.loadFromZip("icon.zip", "icon/106.dat");
                    break;

                case GROUP:
                    sprite.loadFromZip("icon.zip", "icon/107.dat");
                    break;

                case POST:
                    sprite.loadFromZip("icon.zip", "icon/108.dat");
                    break;

                case TARGET:
                    sprite.loadFromZip("icon.zip", "icon/109.dat");
                    break;

                case FIXED_PHRASE:
                    sprite.loadFromZip("icon.zip", "icon/110.dat");
                    break;

                case ONLINE_STATUS:
                    sprite.loadFromZip("icon.zip", "icon/162.dat");
                    break;

                default:
                    sprite.loadFromZip("icon.zip", "icon/110.dat");
                    break;
            }

            // The sprite is cached whether or not loadFromZip succeeded, so a failed load is not
            // retried until clearAll.
            chatTypeIcons.put(category, sprite);
        }

        return sprite;
    }

    /**
     * 技アイコンを取得
     * @param skillId スキルID
     */
    public Sprite getSkillIcon(int skillId)
    {
        // The icon id is picked in rising priority: first the player's current skill when its id
        // equals skillId, then step 0 of the motion entry for skillId, then 41 when neither gave
        // one. For example, if the motion entry's step 0 has iconId 7, the result is icon/7.dat
        // even while that skill is current.
        int iconId = -1;

        if (PlayerActor.getInstance2().body.getCurrentSkillId() == skillId) {
            iconId = PlayerActor.getInstance2().body.getCurrentSkill().iconId;
        }

        MotionManager.MotionEntry entry = MotionManager.getInstance().findEntry(skillId);

        if (entry != null) {

            if (entry.getStep(0) != null) {
                iconId = entry.getStep(0).iconId;
            }
        }

        if (iconId == -1) {
            iconId = 41;
        }

        // skillIcons is keyed by icon id rather than skill id, so skills with the same icon share
        // one Sprite. A failed load is cached like a good one.
        Sprite sprite = (Sprite) skillIcons.get(iconId);

        if (sprite == null)
        {
            sprite = new Sprite();

            sprite.loadFromZip("icon.zip", (new StringBuilder()).append("icon/").append(iconId).append(".dat").toString());

            skillIcons.put(iconId, sprite);
        }

        return sprite;
    }

    /**
     * フォールバック用アイコンを取得
     */
    public Sprite getFallbackIcon() {

        // Built once on first call and reused until clearAll releases it and sets it back to null.
        if (fallbackIcon == null) {

            fallbackIcon = new Sprite();

            fallbackIcon.loadFromZip("icon.zip", "icon/110.dat");
        }

        return fallbackIcon;
    }

    /**
     * 地形アイコンを取得
     * @param islandModelId 地形モデルID
     */
    public Sprite getIslandIcon(int islandModelId) {

        // On a failed load the sprite cached under model id 1 is used and also cached under the
        // requested id. If key 1 holds nothing, the result is null and nothing is cached, so the
        // next call tries the load again.
        Sprite sprite = (Sprite) islandIcons.get(islandModelId);

        if (sprite == null) {

            sprite = new Sprite();

            boolean backResult = sprite.loadFromZip("ui.zip", "ui/island/island_" + islandModelId + ".dat");

            if (!backResult) {

                sprite = (Sprite)islandIcons.get(1);
            }

            if (sprite != null) {
                islandIcons.put(islandModelId, sprite);
            }
        }

        return sprite;
    }

    /**
     * ショートカットアイコンを取得
     * @param categoryInfo
     */
    public Sprite getShortcutIcon(ItemCategoryTable.CategoryInfo categoryInfo) {

        // Keyed by category id, with the category's name used as the entry path inside icon.zip. A
        // failed load falls back to the sprite under key 1 in the same way as getIslandIcon.
        Sprite sprite = (Sprite)shortcutIcons.get(categoryInfo.getId());

        if (sprite == null) {

            sprite = new Sprite();

            boolean backResult = sprite.loadFromZip("icon.zip", categoryInfo.getName());

            if (!backResult) {

                sprite = (Sprite)shortcutIcons.get(1);
            }

            if (sprite != null) {
                shortcutIcons.put(categoryInfo.getId(), sprite);
            }

        }

        return sprite;
    }

    /**
     * 11アイコンを取得
     */
    public Sprite getTransformIcon() {
        // Returns the fixed sprite loaded from icon/11.dat by initIcons, not one of the per-id
        // sprites that getTransformIconById caches.
        return icon11;
    }

    /**
     * 07アイコンを取得
     */
    public Sprite getIcon07() {
        return icon07;
    }

    /**
     * アイテムアイコンIDを取得
     * @param itemId アイテムID
     * @return アイテムアイコンID
     */
    public Integer getItemIconId(int itemId) {

        // Unknown items map to icon id 120. This reads the table as it is and never loads the
        // list, unlike getItemIcon, so before the first getItemIcon every item gets 120.
        Integer iconId = (Integer)itemIconIds.get(itemId);

        if (iconId == null) {

            iconId = Integer.valueOf(120);
        }

        return iconId;
    }

    /**
     * 08アイコンを取得
     */
    public Sprite getIcon08() {
        return icon08;
    }

    /**
     * キリアイコンを取得
     * @param kiriType キリタイプ
     * @return Spriteオブジェクト
     */
    public Sprite getKiriIcon(int kiriType) {

        Sprite sprite = null;

        // With iconMode 1, type 1 loads kiri4 and every other type loads kiri0, and the sprite is
        // kept even if the load fails. Both modes share kiriIcons, so a sprite cached in one mode
        // is still returned after the mode changes, until clearAll.
        if (GameConfig.iconMode == 1) {

            sprite = (Sprite)kiriIcons.get(kiriType);

            if (sprite == null) {

                sprite = new Sprite();

                if (kiriType != 1) {

                    sprite.loadFromZip("icon.zip", "icon/kiri0.dat");
                }
                else {

                    sprite.loadFromZip("icon.zip", "icon/kiri4.dat");
                }

                kiriIcons.put(kiriType, sprite);
            }

            return sprite;
        }

        sprite = (Sprite)kiriIcons.get(kiriType);

        if (sprite == null) {

            sprite = new Sprite();

            // 範囲外のタイプはキリ0の画像を使う
            int fileType = kiriType;
            // Types 0 to 3 load their own file and larger types use kiri0; for example type 2
            // loads icon/kiri2.dat and type 5 loads icon/kiri0.dat.
            if (fileType > 3) {
                fileType = 0;
            }

            boolean result = sprite.loadFromZip("icon.zip", "icon/kiri" + fileType + ".dat");

            // A failed load is replaced by the sprite under type 1. If that is missing too, null
            // is returned and nothing is cached.
            if (!result) {

                sprite = (Sprite)kiriIcons.get(1);
            }

            if (sprite != null) {

                kiriIcons.put(kiriType, sprite);
            }
        }

        return sprite;
    }

    /**
     * オンラインステータスアイコンを取得
     * @param onlineStatusType 種別
     * @return Spriteオブジェクト
     */
    public Sprite getOnlineStatusIcon(int onlineStatusType) {

        Sprite sprite = (Sprite)onlineStatusIcons.get(onlineStatusType);

        if (sprite == null) {

            sprite = new Sprite();

            // Types below the length of statusIconPaths take their path from that table, except
            // type 0, which has a fixed path. Any larger type gets the fixed order path.
            if (onlineStatusType < OnlineStatusManager.getInstance().statusIconPaths.length) {

                if (onlineStatusType == 0) {
                    OnlineStatusManager.getInstance();
                    sprite.loadFromZip("ui.zip", "ui/icon/online_status_shortcut_none.dat");
                }
                else {
                    sprite.loadFromZip("ui.zip", OnlineStatusManager.getInstance().statusIconPaths[onlineStatusType]);
                }
            }
            else {
                OnlineStatusManager.getInstance();
                sprite.loadFromZip("ui.zip", "ui/icon/online_status_shortcut_order.dat");
            }

            onlineStatusIcons.put(Integer.valueOf(onlineStatusType), sprite);
        }

        return sprite;
    }

    /**
     * ペットアイコンを取得
     * @param petType ペットタイプ
     * @return Spriteオブジェクト
     */
    public Sprite getPetIcon(int petType) {

        Sprite sprite = (Sprite) petIcons.get(petType);

        if (sprite == null) {

            sprite = new Sprite();

            // Only types 0 to 2 name a file. For any other type no load is made before the new
            // Sprite is cached.
            switch (petType) {

                case 0:
                    sprite.loadFromZip("icon.zip", "icon/pet_on_off.dat");
                    break;

                case 1:
                    sprite.loadFromZip("icon.zip", "icon/pet_kirikae.dat");
                    break;

                case 2:
                    sprite.loadFromZip("icon.zip", "icon/pet_meirei.dat");
                    break;
            }

            petIcons.put(petType, sprite);
        }

        return sprite;
    }

    /**
     * アイコンを取得（キャッシュ付き）
     * 未キャッシュの場合は ZIP からデータを読み込む。失敗時はアイコン1にフォールバック。
     *
     * @param index アイコンインデックス
     * @return アイコンのスプライト参照。読み込めない場合はアイコン1。
     */
    public Sprite getIconById(int index) {

        // On a miss it loads icon/<index>.dat. On failure it caches and returns the sprite under
        // key 1, so a missing icon/999.dat makes index 999 return the same object as
        // getDefaultIcon. If key 1 is empty, null is returned and nothing is cached.
        Sprite sprite = (Sprite) iconsByIndex.get(index);

        if (sprite == null) {

            sprite = new Sprite();

            String path = "icon/" + index + ".dat";

            boolean backResult =  sprite.loadFromZip("icon.zip", path);

            if (!backResult) {

                sprite = (Sprite) iconsByIndex.get(1);
            }

            if (sprite != null) {
                iconsByIndex.put(index, sprite);
            }
        }

        return sprite;
    }

    /**
     * システムアイコンを取得
     * インデックスに応じたアイコンを返す。
     *
     * @param systemIndex システムアイコンインデックス（0-18）
     * @return アイコンのスプライト参照
     */
    public Sprite getSystemIcon(int systemIndex) {

        Sprite sprite = (Sprite) systemIcons.get(systemIndex);

        if (sprite == null) {

            sprite = new Sprite();

            // Several indices load the same file into separate Sprite objects: 5, 7, 8, 9 and 17
            // all use icon/148.dat, and 0 and 6 both use icon/system_0.dat. Index 2 and index 10
            // read the same files as icon11 and icon08, but into new sprites. An index outside 0
            // to 18 matches no case and caches a Sprite with nothing loaded.
            switch (systemIndex) {

                case 0:
                    sprite.loadFromZip("icon.zip", "icon/" + "system_" + systemIndex + ".dat");
                    break;

                case 1:
                    sprite.loadFromZip("icon.zip", "icon/101.dat");
                    break;

                case 2:
                    sprite.loadFromZip("icon.zip", "icon/11.dat");
                    break;

                case 3:
                    sprite.loadFromZip("icon.zip", "icon/102.dat");
                    break;

                case 4:
                    sprite.loadFromZip("icon.zip", "icon/103.dat");
                    break;

                case 5:
                    sprite.loadFromZip("icon.zip", "icon/148.dat");
                    break;

                case 6:
                    sprite.loadFromZip("icon.zip", "icon/system_0.dat");
                    break;

                case 7:
                case 8:
                case 9:
                    sprite.loadFromZip("icon.zip", "icon/148.dat");
                    break;

                case 10:
                    sprite.loadFromZip("icon.zip", "icon/08.dat");
                    break;

                case 11:
                    sprite.loadFromZip("icon.zip", "icon/158.dat");
                    break;

                case 12:
                    sprite.loadFromZip("icon.zip", "icon/159.dat");
                    break;

                case 13:
                    sprite.loadFromZip("icon.zip", "icon/7358.dat");
                    break;

                case 14:
                    sprite.loadFromZip("icon.zip", "icon/160.dat");
                    break;

                case 15:
                    sprite.loadFromZip("icon.zip", "icon/162.dat");
                    break;

                case 16:
                    sprite.loadFromZip("icon.zip", "icon/163.dat");
                    break;

                case 17:
                    sprite.loadFromZip("icon.zip", "icon/148.dat");
                    break;

                case 18:
                    sprite.loadFromZip("ui.zip", "ui/icon/online_status_shortcut_party.dat");
                    break;
            }

            systemIcons.put(systemIndex, sprite);
        }

        return sprite;
    }

    /**
     * 変身アイコンを取得
     * @param transformId 変身アイコンID
     * @return Spriteオブジェクト
     */
    public Sprite getTransformIconById(int transformId) {

        Sprite sprite =  (Sprite) transformIcons.get(transformId);

        if (sprite == null) {

            sprite = new Sprite();

            // Only successful loads are cached here, so a failing id is tried again on every call,
            // and each failure returns a new unloaded Sprite.
            if (transformId == 0) {

                boolean backResult = sprite.loadFromZip("icon.zip", "icon/kiri4.dat");

                if (backResult) {
                    transformIcons.put(transformId, sprite);
                }
            }
            else {

                // The file name uses the model id that PlacementRegistry returns for the transform
                // id, not the transform id itself; if it returns 30, the entry read is
                // transform_shortcuticon_30.png.
                String iconFile = String.format("transform_shortcuticon_%1$d.png", PlacementRegistry.getInstance().getModelId(transformId));

                boolean result = sprite.loadFromZip("transform/transform_icon.zip", iconFile);

                if (result) {
                    transformIcons.put(transformId, sprite);
                }
            }
        }

        return sprite;
    }

    /*
     * アイテムアイコンを取得
     */
    public Sprite getItemIcon(int itemId)
    {
        int iconId;
        Sprite sprite;

        // The id table is loaded under its own lock the first time it is found empty, so
        // concurrent first calls read it once. A failed load, or an item missing from the table,
        // gives null rather than the 120 default of getItemIconId.
        synchronized (itemIconIds) {

            if ((itemIconIds.size() == 0)) {
                if (!loadItemIconList()) {
                    return null;
                }
            }

            if (itemIconIds.containsKey(itemId) == false) {
                return null;
            }

            iconId = (Integer)itemIconIds.get(itemId);
        }

        // The check and put run under the itemIcons lock, the same lock clearAll takes, so each
        // icon id gets one Sprite and items that share an icon share it.
        synchronized (itemIcons) {

            if (itemIcons.containsKey(iconId) == false) {

                sprite = new Sprite();

                sprite.loadFromZip("icon.zip", (new StringBuilder()).append("icon/").append(iconId).append(".dat").toString());

                itemIcons.put(iconId, sprite);
            }
            else {
                sprite = (Sprite)itemIcons.get(iconId);
            }
        }

        return sprite;
    }


    // The game scene loads and drops the icons under these names.
    public void load() {
        initIcons();
    }

    public void release() {
        clearAll();
    }

    /**
     * The effect icon is the same object as the default icon under key 1.
     */
    public Sprite getEffectIcon() {
        return getDefaultIcon();
    }

    /**
     * Returns the shared fallback sprite, so every caller gets the same object regardless of item.
     */
    public Sprite getFallbackItemIcon() {
        return getFallbackIcon();
    }
}
