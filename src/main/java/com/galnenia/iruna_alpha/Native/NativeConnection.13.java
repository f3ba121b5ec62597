package com.galnenia.iruna_alpha.Native;

import a0.GuildState;
import a0.ItemMaster;
import a0.PlayerOnlineManager;
import a0.SkillAction;
import a0.SkillExercise;
import a0.SkillMessageBuilder;
import a0.StorageItem;
import android.util.Log;
import android.util.SparseArray;
import b0.ChatLog;

import com.galnenia.iruna_alpha.ISFramework;

import d0.InventoryItem;
import d0.InventoryList;

import i0.StallInfo;
import i0.StallManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import k0.GameState;
import k0.StatusManager;
import k0.StorageSlots;
import k0.UiRefresher;

import l0.ActorStatus;
import l0.LocalPlayer;

import s0.SceneController;

import u0.CharacterManager;
import u0.FlagManager;
import u0.SessionManager;

import x.DebugConfig;
import x.GameConfig;
import x.Logger;

public class NativeConnection {
    public static int debugMode = 0;
    public static native void requestAllStorageItemList();
    public static native int readDB(String file);
    public static native int readBinDB(String file, String param, int length);
    public static native byte[] readBinFixLen(byte[] bytes);
    public static native void partyJoin(int playerId);
    public static native void partyNotJoin(int playerId);
    public static native void partyLaterJoin(int playerId);
    public static native void partyOnlyAreaChange(int streetId, int stageId, int pincode, int playerId);
    private static native void partyInvite(int playerId);
    public static native void partyKick(int playerId);
    public static native void partyDissolution();
    public static native void partyRemove();
    public static native void ping();
    public static native void playerMove(float startX, float startY);
    public static native void requestArucristaStatus();
    public static native void requestArucristaChange(int characterId, short rankUp);
    public static native void requestArucristaExtract(int characterId, short rankUp);
    public static native void requestArucristaAttach(int characterId, short searchNo);
    public static native void requestArucristaPage(short displayPage);

    public static native void renamePet(int petId, String name);

    public static native void requestActiveIgnite();

    public static native void requestAllStorageItemListCompress();
    public static native void requestCharaProfile(int summonSeq);
    public static native byte[] replyMarketData();
    public static native void removeStall(short paperslot);
    public static native void removeItemFromCramList(int itemId);
    public static native void removeCramFishList();

    public static native void requestBonusJobRemainingTime();

    public static native void requestChannelRaidRanking(int raidId, char rankingType);

    public static native void requestChannelRaidRankingJobList(int raidId);

    public static native void requestChannelRaidRankingWithUuid(int raidId, char rankingType);

    public static native void quitguildHomeMiniGame(int gameOverStatus);

    public static native void questGiveUp(int onlyDelete);

    public static void applyServerBonus() {
        try {
            byte[] nativePacketData = GetServerBonusStatusFromNative();

            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);

            // Layout: a count, then that many pairs of status id and level.
            int statusCount = readInt(dis);
            SceneController.getInstance().getScene().applyMonsterHyperMode();
            // The skill bonus is applied before the per-status loop in every mode except 33. In
            // mode 33 the pending bonus is applied after the loop instead.
            if (GameState.getMode() != 33) {
                LocalPlayer.getInstance().applySkillBonus();
            }
            // All exceptions are swallowed. A truncated packet still applies the statuses read so
            // far, but skips refreshUserStatus.
            for (int i = 0; i < statusCount; i++) {
                int statusId = readInt(dis);
                int level = readInt(dis);
                SceneController.getInstance().getScene().applyRelicCrystal(statusId, level);
            }
            if (GameState.getMode() == 33) {
                LocalPlayer.getInstance().applyPendingBonus();
            }
            refreshUserStatus();
        } catch (Exception e) {
        }
    }

    public static short readShort(DataInputStream dis) throws IOException {
        return dis.readShort();
    }

    public static int readInt(DataInputStream dis) throws IOException {
        return dis.readInt();
    }

    public static long readLong(DataInputStream dis) throws IOException {
        return dis.readLong();
    }

    public static String readString(DataInputStream dis) throws IOException {
        int len = readInt(dis);
        // A zero or negative length yields an empty string and consumes no bytes after the length
        // field.
        if (len < 1) {
            return "";
        }
        // Copies are done in chunks of at most 4096 bytes, so a huge declared length never
        // allocates one huge buffer up front. A length of 10000 takes three passes of 4096, 4096
        // and 1808.
        byte[] chunk = new byte[Math.min(len, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = len;
        while (remaining > 0) {
            int n = dis.read(chunk, 0, Math.min(remaining, chunk.length));
            // If the stream ends early, the loop stops and the string is built from the bytes read
            // so far rather than throwing.
            if (n < 0) {
                break;
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        // The bytes are decoded as UTF-8, so the length counts bytes, not characters.
        return new String(out.toByteArray(), "utf8");
    }

    public static void loadGuildSkillInfo() {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            byte[] nativePacketData = getGuildSkillInformation();
            bais = new ByteArrayInputStream(nativePacketData);
            dis = new DataInputStream(bais);
            int grade = readInt(dis);
            int receipe_id = readInt(dis);
            int statA = readInt(dis);
            int statB = readInt(dis);
            int statC = readInt(dis);
            int statD = readInt(dis);
            GuildState.getInstance().setCoreStats(grade, receipe_id);
            GuildState.getInstance().setBaseStats(statA, statC, statB, statD);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logError(e);
        } finally {
            try {
                // If the native call or stream setup throws before the streams exist, dis is still
                // null here, and this close throws an unchecked exception out of finally.
                dis.close();
                bais.close();
            } catch (IOException e2) {
                e2.printStackTrace();
                Logger.logError(e2);
            }
        }
    }

    public static void applyGuildSkillChangeFlags() {
        int guildSkillChangeFlag = guildSkillGetChangeFlag();
        if ((guildSkillChangeFlag & 8) != 0) {
            if (LocalPlayer.getInstance().isGuildLogEnabled()) {
                ChatLog.getInstance().addLine(8, 0, "Received Guild Skill Information");
            }
            // The guild skill data is loaded before the rate is computed, because the level and
            // exp are read back from GuildState.
            loadGuildSkillInfo();
            int level = GuildState.getInstance().getLevel();
            // At level 100 the rate is fixed at 1. Below that, exp is divided by 100 + 50*level +
            // level^4 - 51. For level 2 that is 100 + 100 + 16 - 51 = 165, so 33 exp gives a rate
            // of 0.2.
            double rate = GuildState.getInstance().getLevel() == 100 ? 1 : ((double) GuildState.getInstance().getExp())
                    / ((double) (100 + (25 * level * 2) + ((level * level * level * level) - 51)));
            GuildState.getInstance().setExpRate(rate);
            SceneController.getInstance().refresh();
        }
        if ((guildSkillChangeFlag & 16) != 0) {
            GuildState.getInstance().setGuildFlag(true);
        }
        if ((guildSkillChangeFlag & 4) != 0) {
            loadGuildSkillPortal();
        }
        // Bit 32 wins over bit 64 when both are set. The same holds for 128 over 256 on slot B.
        if ((guildSkillChangeFlag & 32) != 0) {
            GuildState.getInstance().setSkillSlotA(1);
        } else if ((guildSkillChangeFlag & 64) != 0) {
            GuildState.getInstance().setSkillSlotA(2);
        }
        if ((guildSkillChangeFlag & 128) != 0) {
            GuildState.getInstance().setSkillSlotB(1);
        } else if ((guildSkillChangeFlag & 256) != 0) {
            GuildState.getInstance().setSkillSlotB(2);
        }
        if ((guildSkillChangeFlag & 512) != 0) {
            loadGuildLevelInformation();
        }
    }

    public static void loadGuildSkillPortal() {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            byte[] nativePacketData = getGuildSkillPortalInformation();
            bais = new ByteArrayInputStream(nativePacketData);
            dis = new DataInputStream(bais);
            int grade = readInt(dis);
            int receipe_id = readInt(dis);
            int createFlg = readInt(dis);
            GuildState.getInstance().setHomeStats(grade, receipe_id, createFlg);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logError(e);
        } finally {
            try {
                // If setup fails before the streams exist, dis is null here, just as in
                // loadGuildSkillInfo.
                dis.close();
                bais.close();
            } catch (IOException e2) {
                e2.printStackTrace();
                Logger.logError(e2);
            }
        }
    }

    public static void loadSkillList() {
        // Both lists are cleared before reading, so a failed read leaves them partly filled, and
        // the UI is still refreshed afterward.
        SkillMessageBuilder.getInstance().getNormalSkills().clear();
        SkillMessageBuilder.getInstance().getSpecialSkills().clear();
        try {
            byte[] nativePacketData = getSkillList();

            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);
            SkillAction skill;
            // Normal skills come first, then cash skills. Each is a short id followed by a byte
            // level.
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                short id = readShort(dis);
                byte level = readByte(dis);
                // getEffect is expected to return non-null. A null result throws an unchecked
                // exception, which the IOException handler does not catch.
                skill = getEffect(id);
                skill.setLevel(level);
                SkillMessageBuilder.getInstance().addNormalSkill(skill);
            }
            int cashSkillCount = readInt(dis);
            for (int j = 0; j < cashSkillCount; j++) {
                short id2 = readShort(dis);
                byte level2 = readByte(dis);
                skill = getEffect(id2);
                skill.setLevel(level2);
                SkillMessageBuilder.getInstance().addSpecialSkill(skill);
            }
            dis.close();
            bais.close();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logError(e);
        }
        UiRefresher.getInstance().refresh();
    }

    public static void requestProductList(int productType, int page, TreeMap<Integer, Integer> products) {
        int size = products.size();
        // Layout: type, page, entry count, then the value of each entry.
        int[] values = new int[size + 3];
        values[0] = productType;
        values[1] = page;
        // The entry count is sent explicitly so the receiver knows how many values follow the
        // header. The values follow in the TreeMap's ascending key order, and the keys themselves
        // are not sent.
        values[2] = size;
        Iterator<Map.Entry<Integer, Integer>> iterator = products.entrySet().iterator();
        int index = 3;
        while (iterator.hasNext()) {
            values[index] = iterator.next().getValue().intValue();
            index++;
        }
        if (GameConfig.productRequestMode == 1) {
            requestProductDataSlotAndStar(values);
        } else {
            requestProductData(values);
        }
    }

    public static void loadSkillExercise() {
        try {
            byte[] nativePacketData = getSkillExerciseNew();
            // A null packet means there is no exercise data, and the current exercise skill is
            // left unchanged.
            if (nativePacketData == null) {
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);
            short skillId = readShort(dis);
            byte skillLevel = readByte(dis);
            int duration = readInt(dis);
            SkillExercise skillExercise = new SkillExercise(skillId, skillLevel, duration);
            int numHits = readInt(dis);
            for (int i = 0; i < numHits; i++) {
                // Java evaluates arguments left to right, so the byte and then the two ints are
                // read in packet order.
                skillExercise.addEntry(readByte(dis), readInt(dis), readInt(dis));
            }
            SkillMessageBuilder.getInstance().setExerciseSkill(skillExercise);
            dis.close();
            bais.close();
        } catch (Exception e) {
            if (DebugConfig.getLevel() == 1) {
                ISFramework.showDebugMessage("getSkillExerciseFromNativeNew Exception " + e);
            }
        }
    }

    private static void readChatLine(DataInputStream dis) throws IOException {
        short type = readShort(dis);
        String message = readString(dis);
        ChatLog.getInstance().addLine(type, 0, message);
    }

    public static Vector<StorageItem> loadGuildStorageItems() {
        Vector<StorageItem> items = new Vector<>();
        Log.i("guildSkill", "try の前 データひっぱってみる？");
        try {
            Log.i("guildSkill", "データひっぱってみる？");
            byte[] nativePacketData = getGuildStorageItemData();
            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);
            int itemCount = readInt(dis);
            // Each record holds index, itemId, flags, amount, two attribute ints, power, level,
            // flag and slot. Any change must keep this order.
            for (int i = 0; i < itemCount; i++) {
                int index = readInt(dis);
                int itemId = readInt(dis);
                byte itemFlags = readByte(dis);
                short amount = readShort(dis);
                int[] attributes = new int[2];
                for (int j = 0; j < 2; j++) {
                    attributes[j] = readInt(dis);
                }
                short power = readShort(dis);
                short level = readShort(dis);
                byte flag = readByte(dis);
                short slot = readShort(dis);
                StorageItem storageItem = new StorageItem(index, itemId, itemFlags, amount);
                storageItem.setSlot(slot);
                // Master data is looked up by the index field, not by itemId. A null result throws
                // and ends the load, returning the items gathered so far.
                ItemMaster itemData = getItem(index);
                storageItem.setNameId(itemData.nameId);
                storageItem.setMaxStack(itemData.maxStack);
                storageItem.setType(itemData.type);
                storageItem.setWeight(itemData.weight);
                storageItem.setRank(itemData.rank);
                // Attributes, power, level and flag apply only to non-stackable items. Power is
                // also kept for locked items even when they are stackable.
                if (!storageItem.isStackable()) {
                    storageItem.setAttributes(attributes);
                    storageItem.setPower(power);
                    storageItem.setLevel(level);
                    storageItem.setFlag(flag);
                }
                if (storageItem.isLocked()) {
                    storageItem.setPower(power);
                }
                // Stackable items over 99 are split into full stacks of 99 plus a remainder, and
                // the remainder is added last. A count of 250 yields 99, 99 and 52.
                if (!(!storageItem.isStackable() || storageItem.getCount() <= 99)) {
                    while (storageItem.getCount() > 99) {
                        StorageItem clonedItem = storageItem.clone();
                        clonedItem.setCount((short) 99);
                        storageItem.setCount((short) (storageItem.getCount() - 99));
                        items.add(clonedItem);
                    }
                }
                items.add(storageItem);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return items;
    }

    public static void loadStallDialog() {
        StallInfo stallInfo = StallManager.getInstance().getStallInfo();
        try {
            byte[] nativePacketData = getStallDialogData();
            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);
            stallInfo.setMessages(readString(dis), readString(dis), readString(dis));
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static void sendStorageDeposit(List<StorageSlots.Entry> entries) {
        initStorageDepositList();
        // The deposit list is reset first, and each entry sends its slot, item id and current
        // count before the packet is sent.
        for (StorageSlots.Entry entry : entries) {
            int count = entry.getItem().getCount();
            setStorageDepositItem(entry.getSlotNo(), entry.getItem().getId(), count);
        }
        sendNewStorageDepositPacket();
    }

    // 0: not found, 1: local player, 2/3: player in or out of the member list,
    // 4/5/6: pet owned by the local player, by a listed member, or by someone else.
    public static int getPlayerRelation(int id) {
        if (id == LocalPlayer.getInstance().getId()) {
            return 1;
        }
        ActorStatus actor = CharacterManager.getInstance().find(id);
        if (actor != null) {
            if (actor.isPet()) {
                int ownerId = actor.getOwnerId();
                if (ownerId == LocalPlayer.getInstance().getId()) {
                    return 4;
                }
                if (GuildState.getInstance().getMembers().find(ownerId) != null) {
                    return 5;
                }
                return 6;
            }
            if (GuildState.getInstance().getMembers().find(id) != null) {
                return 2;
            }
            return 3;
        }
        return 0;
    }

    private static void loadServerEventList() {
        try {
            byte[] nativePacketData = GetServerEventListFromNative();
            if (nativePacketData == null) {
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);
            int count = readInt(dis);
            // Each entry takes 4 bytes, so a count larger than the bytes left is rejected before
            // the array is allocated. This stops a corrupt count from forcing a huge allocation.
            if (count > dis.available() / 4) {
                throw new EOFException();
            }
            int[] eventList = new int[count];
            for (int i = 0; i < count; i++) {
                eventList[i] = readInt(dis);
            }
            SceneController.getInstance().setEventIds(eventList);
            if (DebugConfig.getLevel() == 1) {
                for (int i2 = 0; i2 < count; i2++) {
                    Log.i("mytest", "EventList: " + eventList[i2]);
                }
            }
        } catch (Exception e) {
        }
    }

    private static void loadServerFlagList() {
        try {
            byte[] nativePacketData = GetServerFlagListFromNative();
            if (nativePacketData == null) {
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);
            int count = readInt(dis);
            // This has the same 4-bytes-per-entry bound as the event list. An oversized count is
            // rejected before allocating.
            if (count > dis.available() / 4) {
                throw new EOFException();
            }
            int[] flagList = new int[count];
            for (int i = 0; i < count; i++) {
                flagList[i] = readInt(dis);
            }
            FlagManager.getInstance().setFlags(flagList);
            if (DebugConfig.getLevel() == 1) {
                for (int i2 = 0; i2 < count; i2++) {
                    Log.i("mytest", "FlagList: " + flagList[i2]);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void sendStorageWithdraw(List<StorageSlots.Entry> entries) {
        // The withdraw list is reset first, in the same way as for deposit.
        initStorageWithdrawList();
        for (StorageSlots.Entry entry : entries) {
            int count = entry.getItem().getCount();
            setStorageWithdrawItem(entry.getSlotNo(), entry.getItem().getId(), count);
        }
        sendNewStorageWithdrawPacket();
    }

    public static void loadPlayerOnlineStatus() {
        try {
            byte[] nativePacketData = getChangePlayerOnlineStatus();
            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                int playerId = readInt(dis);
                short status = readShort(dis);
                PlayerOnlineManager.getInstance().setOnlineStatus(playerId, status);
            }
        } catch (IOException e) {
            Logger.logError(e);
        }
    }

    public static void loadItemList() {
        try {
            // The inventory is cleared first, so a read failure leaves it holding only the items
            // added before the error.
            InventoryList.getInstance().clear();
            byte[] nativePacketData = getItemList();
            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);
            int itemCount = readInt(dis);
            for (int i = 0; i < itemCount; i++) {
                int index = readInt(dis);
                int itemId = readInt(dis);
                byte itemFlags = readByte(dis);
                short amount = readShort(dis);
                int[] attributes = new int[2];
                for (int j = 0; j < 2; j++) {
                    attributes[j] = readInt(dis);
                }
                // Power, level and flag are read only to keep the stream aligned with the record
                // layout. Their values are not used for inventory items.
                readShort(dis);
                readShort(dis);
                readByte(dis);
                short slot = readShort(dis);
                InventoryItem item = new InventoryItem(index, itemId, itemFlags, amount);
                // An item is added only if it has island master data and its regular master data
                // has type 2. All other records are dropped.
                ItemMaster islandItemData = getIslandItem(index);
                if (islandItemData != null) {
                    ItemMaster itemData = getItem(index);
                    if (itemData != null && itemData.type == 2) {
                        item.setIconId(islandItemData.iconId);
                        item.setSubType(islandItemData.subType);
                        item.setType(islandItemData.type);
                        item.setSlot(slot);
                        InventoryList.getInstance().add(item, 1);
                    }
                }
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static void loadStallShelfInfo() {
        StallInfo stallInfo = StallManager.getInstance().getStallInfo();
        try {
            byte[] nativePacketData = getStallShelfInfoData();
            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);
            stallInfo.shelfNo = readShort(dis);
            stallInfo.ownerId = readInt(dis);
            // The three messages are read in argument order, which matches their order in the
            // packet.
            stallInfo.setMessages(readString(dis), readString(dis), readString(dis));
            int count = readInt(dis);
            SparseArray<Short> shelfItems = new SparseArray<>();
            for (int i = 0; i < count; i++) {
                // Entries map an int key to a short value. Duplicate keys keep the last value
                // read.
                shelfItems.put(readInt(dis), readShort(dis));
            }
            stallInfo.setShelfItems(shelfItems);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static void loadBanData() {
        try {
            byte[] nativePacketData = getBanData();
            if (nativePacketData == null) {
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);
            short banFlags = readShort(dis);
            short banReason = readShort(dis);
            SessionManager.getInstance().setBanData(banFlags, banReason);
            // Bit 1 of the flags triggers the ban handler. The standby check still runs afterward,
            // whatever the flags are.
            if ((banFlags & 1) != 0) {
                SessionManager.onBanned();
            }
            if (SessionManager.getInstance().shouldStandby()) {
                SessionManager.getInstance().setState(SessionManager.State.STATE_STANDBY);
            }
        } catch (IOException e) {
            Logger.logError(e);
            e.printStackTrace();
        }
    }

    public static class ShortList {
        private List<Short> bonusJobs;

        public List<Short> getBonusJobs() {
            return this.bonusJobs;
        }

        public void setBonusJobs(short[] bonusJobs) {
            // A null array leaves the list unchanged, so getBonusJobs stays null until a non-null
            // array is set.
            if (bonusJobs != null) {
                this.bonusJobs = new ArrayList<>();
                for (short bonusJob : bonusJobs) {
                    this.bonusJobs.add(bonusJob);
                }
            }
        }
    }

    public static StatusManager.IgniteStatus loadIgniteStatus() {
        StatusManager.IgniteStatus status = StatusManager.getInstance().new IgniteStatus();
        try {
            byte[] nativePacketData = getIgniteStatusData();
            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);
            status.igniteType = readByte(dis);
            status.igniteLevel = readByte(dis);
            status.remainingTime = readInt(dis);
            status.totalTime = readInt(dis);
            // The receive time is recorded before start, update and apply, so the remaining time
            // can be measured from that moment.
            status.receivedTime = System.currentTimeMillis();
            status.start();
            status.update();
            status.apply();
        } catch (Exception e) {
            Logger.logError(e);
        }
        return status;
    }

    public static StallManager.StallMarketData loadMarketData()
    {
        // On any read error the partly filled data object is still returned, never null.
        StallManager.StallMarketData data = new StallManager.StallMarketData();
        try {
            byte[] packetData = replyMarketData();

            ByteArrayInputStream bais = new ByteArrayInputStream(packetData);
            DataInputStream dis = new DataInputStream(bais);
            data.itemId = NativeConnection.readInt(dis);
            data.averagePrice = NativeConnection.readDouble(dis);
            data.lowPrice = NativeConnection.readDouble(dis);
            data.highPrice = NativeConnection.readDouble(dis);
            data.lastPrice = NativeConnection.readDouble(dis);
            data.volume = NativeConnection.readInt(dis);
            // The remaining fields of the packet are read and discarded.
            NativeConnection.readInt(dis);
            NativeConnection.readInt(dis);
            NativeConnection.readInt(dis);
            NativeConnection.readInt(dis);
            NativeConnection.readByte(dis);
        } catch (Exception e) {
            Logger.logError(e);
        }
        return data;
    }

}
