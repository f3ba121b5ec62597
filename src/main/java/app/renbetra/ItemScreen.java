/*
 * Extends the script controller with several sub-screens chosen by regionB: 100 opens a news or
 * list view, 120 a stall menu, 140 a guild shop, and any other value the shop screen. updateState
 * opens the chosen view once (guarded by finishFlag) and sets regionA to 2. It then processes the
 * view each call until the view reports it is done, when regionA returns to 0. While regionA is 2,
 * update forwards to the same view. loadItemData gathers the item ids not yet cached, scans the
 * zipped item database and caches the matching raw records. loadStarOptions reads the star option
 * database into parallel arrays.
 */
package app.renbetra;

import android.util.SparseArray;

import app.config.GameConfig;
import app.island.stall.StallMenu;
import app.player.PlayerActor;
import app.skill.FortuneScreen;
import app.skill.ItemInventory;
import app.skill.ShopItem;
import app.ui2.GuildCreateDialog;
import app.ui2.GuildShopView;
import app.ui2.ListView;
import app.ui2.NewsView;
import app.ui2.ShopScreen;
import app.ui2.SubView;
import app.ui2.VirtualKeypad;
import app.config2.SyncIntList;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public abstract class ItemScreen extends ScriptController {
    ShopScreen shopScreen;

    GuildShopView guildShopView;
    StallMenu stallMenu;
    /**
     * The star option count and arrays stay at 0 and null until loadStarOptions fills them.
     */
    int starOptionCount;
    int starOptionIds[];
    int starOptionTypes[];
    short starOptionParams[];
    byte starOptionData[][];
    GuildCreateDialog guildCreateDialog;
    public FortuneScreen fortuneScreen;
    SubView subView;

    /**
     * Maps an item id to the ItemRecord holding that item's raw database bytes. Entries are only
     * ever added.
     */
    protected SparseArray itemCache = new SparseArray();

    /**
     * Worked example: a request for 100 with an empty cache, and inventory items 200 (slot cards 0
     * and 300) and 100, yields [100, 200, 300]. Card 0 is skipped, and the second 100 is dropped
     * as a duplicate.
     */
    private ArrayList collectItemIds(int i) {
        ArrayList arraylist = new ArrayList();
        if (isNewId(i, arraylist))
            arraylist.add(Integer.valueOf(i));
        ItemInventory iteminventory = ItemInventory.getInstance();
        Vector vector = iteminventory.getItems();
        ShopItem shopitem;
        int j;
        for (Iterator iterator = vector.iterator(); iterator.hasNext(); ) {
            shopitem = (ShopItem) iterator.next();
            j = shopitem.getItemId();
            if (isNewId(j, arraylist))
                arraylist.add(Integer.valueOf(j));
            if (shopitem.hasSlots()) {
                for (int k = 0; k < shopitem.getSlotNum(); k++) {
                    int l = shopitem.getSlotCards()[k];
                    if (l != 0 && isNewId(l, arraylist))
                        arraylist.add(Integer.valueOf(l));
                }

            }
        }
        return arraylist;
    }

    /**
     * Returns true only when the id is neither already cached nor already collected, so each id is
     * loaded at most once.
     */
    private boolean isNewId(int i, ArrayList arraylist) {
        int j = itemCache.indexOfKey(i);
        int k = arraylist.indexOf(Integer.valueOf(i));
        return j < 0 && k < 0;
    }

    public ItemScreen()
    {
        shopScreen = new ShopScreen();
        guildShopView = new GuildShopView();
        stallMenu = new StallMenu();
        starOptionCount = 0;
        starOptionIds = null;
        starOptionTypes = null;
        starOptionParams = null;
        starOptionData = null;
        guildCreateDialog = new GuildCreateDialog();
        subView = new NewsView();
    }

    @Override
    public void update()
    {
        // The superclass update runs first. After that, the view that updateState opened is
        // advanced.
        super.update();
        // These are the same regionB-to-view mappings used by reset and updateState, so all three
        // methods always address the same object.
        if(regionA == 2)
            if(regionB == 100)
                subView.update();
            else if(regionB == 120)
                stallMenu.update();
            else if(regionB == 140)
                guildShopView.update();
            else
                shopScreen.update();
        // menuIndex 2 is set by handleDialog while the guild create dialog is open.
        if(menuIndex == 2)
            guildCreateDialog.update();
    }

    @Override
    public boolean handleQuestTouch(float f, float f1, VirtualKeypad virtualinputmanager)
    {
        if((cellStep & 0x10) != 0 && subMode != 3 && subMode != 9 && subMode != 16 && subMode == 18 && subMode == 19)
            return false;
        else
            return super.handleQuestTouch(f, f1, virtualinputmanager);
    }

    /**
     * Returns regionA, which updateState sets to 2 while a sub-screen is open and back to 0 after
     * it closes.
     */
    public int getMode()
    {
        return regionA;
    }

    public void resetTimer()
    {
        guildCreateDialog.reset();
    }

    /**
     * The first call opens the dialog and sets menuOpen. Later calls process it until the result
     * is 99 or 10, which store 1 or 0 respectively in firstTable[0] and close it. Any other result
     * keeps the dialog open for the next call.
     */
    public void handleDialog()
    {
        if(menuOpen == false)
        {
            guildCreateDialog.open();
            menuOpen = true;
            menuIndex = 2;
        } else
        {
            guildCreateDialog.process();
            if(guildCreateDialog.getResult() == 99)
            {
                firstTable[0] = 1;
                menuOpen = false;
                menuIndex = 0;
                guildCreateDialog.close();
            } else
            if(guildCreateDialog.getResult() == 10)
            {
                firstTable[0] = 0;
                menuOpen = false;
                menuIndex = 0;
                guildCreateDialog.close();
            }
        }
    }

    // 表示中のサブビューの状態をリセットする
    void reset()
    {
        if(regionB == 100)
        {
            subView.reset();
            return;
        }
        if(regionB == 120)
        {
            stallMenu.reset();
            return;
        }
        if(regionB == 140)
        {
            guildShopView.reset();
            return;
        }
        else
        {
            shopScreen.reset();
            return;
        }
    }

    // サブビューを開き、閉じられるまで毎フレーム処理する
    void updateState() {
        if (!finishFlag) {
            if (regionB == 100) {
                // When subViewMode is 1, a new view object is built on each open. It is a ListView
                // only if SyncIntList contains 2 and the player's combo count is not 1; otherwise
                // it is a NewsView.
                if (GameConfig.subViewMode == 1) {
                    SyncIntList syncintlist = SyncIntList.getInstance();
                    if (syncintlist.contains(2)) {
                        PlayerActor playeractor = PlayerActor.getInstance2();
                        if (playeractor.getComboCount() == 1) {
                            subView = new NewsView();
                        } else {
                            subView = new ListView();
                        }
                    } else {
                        subView = new NewsView();
                    }
                }
                subView.open();
            } else if (regionB == 120) {
                stallMenu.open();
            } else if (regionB == 140) {
                guildShopView.open();
            } else {
                shopScreen.open();
                // regionB is used directly as an index into viewParams, so any value that reaches
                // this branch must lie within that array.
                shopScreen.setParam(viewParams[regionB]);
                shopScreen.setType(regionB);
            }
            finishFlag = true;
            regionA = 2;
        }
        if (regionB == 100) {
            subView.process();
            // The sub-screens signal completion in different ways: the news and stall views return
            // a negative result, the guild shop reports isFinished, and the shop's process returns
            // 0.
            if (subView.getResult() < 0) {
                subView.close();
                finishFlag = false;
                regionA = 0;
            }
            return;
        }
        if (regionB == 120) {
            stallMenu.process();
            if (stallMenu.getResult() < 0) {
                stallMenu.close();
                finishFlag = false;
                regionA = 0;
            }
            return;
        }
        if (regionB == 140) {
            guildShopView.process();
            if (guildShopView.isFinished()) {
                guildShopView.close();
                finishFlag = false;
                regionA = 0;
            }
            return;
        }
        if (shopScreen.process() == 0) {
            shopScreen.close();
            finishFlag = false;
            regionA = 0;
        }
    }

    // 要求されたIDのアイテムデータを取得
    public int loadItemData(int i) throws IOException {
        // Only ids missing from the cache are collected, so a repeat call for an already loaded
        // item finds nothing new and returns 0.
        ArrayList arraylist = collectItemIds(i);
        byte abyte0[] = null;
        // ItemDBを解凍
        if (GameConfig.useDebugData == 1) {
            abyte0 = NativeUnzip.getZipedFile("debug.zip", "debug/AllItemDB.bin");
        } else {
            abyte0 = NativeUnzip.getZipedFile("bin.zip", "bin/AllItemDB.bin");
        }
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        // レコード数を取得
        short word0 = datainputstream.readShort();
        for (int j = 0; j < word0; j++)
            datainputstream.readInt();
        int k = 0;
        int l = 0;
        // 全レコードを走査し、必要なIDのみ保持する
        while (l < word0) {
            int i1 = datainputstream.readInt();
            short word1 = datainputstream.readShort();
            byte abyte1[] = new byte[word1];
            datainputstream.read(abyte1);
            // Every record's bytes are read even when the record is not kept, so that the stream
            // stays positioned at the next record's id.
            if (arraylist.indexOf(Integer.valueOf(i1)) != -1) {
                ItemRecord itemrecord = new ItemRecord();
                itemrecord.data = abyte1;
                itemCache.append(i1, itemrecord);
                k++;
            }
            l++;
        }
        // Returns the number of records added to the cache. Requested ids that do not appear in
        // the database are simply left out, so a return of 0 is possible.
        return k;
    }

    // StarOptionDBをロード
    void loadStarOptions(String s) throws Exception {
        // The argument is only checked for null. A null value throws an Exception carrying the
        // localized database error text.
        if (s == null) {
            throw new Exception(ISFramework.getString("item_error_db"));
        }
        byte abyte0[] = NativeUnzip.getZipedFile("bin.zip", "bin/StarOptionDB.bin");
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        short word0 = datainputstream.readShort();
        starOptionCount = word0;
        starOptionIds = new int[word0];
        starOptionTypes = new int[word0];
        // starOptionParams always gets 6 entries, whatever the record count.
        starOptionParams = new short[6];
        starOptionData = new byte[word0][];
        for (int i = 0; i < starOptionCount; i++)
            starOptionIds[i] = datainputstream.readInt();

        for (int j = 0; j < starOptionCount; j++) {
            starOptionTypes[j] = datainputstream.readInt();
            // Masking the length byte with 0xff reads it as a value from 0 to 255, and the bytes
            // that follow are read and then discarded.
            byte byte0 = (byte) datainputstream.read();
            byte abyte1[] = new byte[byte0 & 0xff];
            datainputstream.read(abyte1);
            // word0 is reused for each record's data length. The loop bound comes from
            // starOptionCount, which was set earlier, so reusing word0 does not change how many
            // records are read.
            word0 = datainputstream.readShort();
            byte abyte2[] = new byte[word0];
            datainputstream.read(abyte2);
            starOptionData[j] = abyte2;
        }

        int k = 0;
        do {
            if (k >= starOptionCount) {
                break;
            }
            k++;
        } while (true);
    }

    /**
     * Holds one item's raw record bytes exactly as they were read from the database.
     */
    public class ItemRecord{
        byte data[];
        public ItemRecord() {
        }
    }
}
