package com.galnenia.iruna_alpha.Native;

import data.ItemRecord;
import data.GuildState;
import android.util.Log;
import battle.HateTable;

import com.galnenia.iruna_alpha.ISFramework;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import player.LocalPlayer;
import player.ActorStatus;

import actor.ActorEntity;
import actor.ActorRegistry;
import scene.SceneController;
import util.Logger;
import util.DebugConfig;
import character.ActorTable;
import area.AreaManager;
import social.BlacklistEntry;

public class NativeConnection {
    public static int debugMode = 0;
    /**
     * This is created lazily by flushErrorLog and emptied each time it is flushed.
     */
    private static Vector<String> errorLogs;

    public static native int[] getWarpArea();

    public static native byte[] getWarpPosition();

    public static native byte[] getServerList();

    public static native byte[] getServerNotice();

    public static native byte[] getPartyOnlyAreaInfo();

    public static native byte[] getPartyOnlyAreaNotice();

    public static native byte[] getPartyOnlyAreaBonusJob();

    public static native byte[] getPartyOnlyReturnAreaInfo();

    public static native int getPartyOnlyOriginalAreaID();

    public static native int getPartyOnlyAreaComState();

    public static native int[] getTradeState();

    public static native byte[] getVicinagePosition();

    public static native byte[] getVicinageMascot();

    public static native int[] getTreasureRes();

    public static native int[] getTreasurePos();

    public static native byte[] getServerValue();

    public static native int getTreasureState();

    public static native int[] getPlanterObjDataList();

    public static native int getSaveObjResult();

    public static native int[] getislandObj();

    public static native int getislandPointState();

    private static native int[] getStorageItemDB();

    public static native byte[] getStorageItemData(int index);

    public static native int getStorageSize(int listNum);

    public static native int getStorageAllSize();

    public static native String getStorageName(int listNum);

    public static native float getStorageProgress();

    private static native byte[] getTradeOtherItemList();

    public static native int getShopState();

    public static native int getShopResult();

    public static native byte[] getUserStatus();

    public static native int[] getUserTmpStatus();

    public static native int getUserAcceptScout();

    public static native int getStateUserAcceptScout();

    public static native int getStateUserRejectScout();

    public static native byte[] getSearchUserList();

    public static native byte[] getSearchGuildList();

    public static native int getStateSearchUserList();

    public static native int getStateSearchGuildList();

    public static native byte[] getWaitScoutList();

    public static native byte[] getWaitScoutUuidList();

    public static native byte[] getScoutGuildList();

    public static native int getStateWaitScoutList();

    public static native int getStateScoutGuildList();

    public static native int getStateScoutCancel();

    public static native byte[] getWaitApplyList();

    public static native byte[] getWaitApplyUuidList();

    public static native byte[] getPlayerProfile();

    public static native byte[] getPlayerFigure();

    public static native byte[] getSynthesisItemInfo();

    public static native int getStatePlayerProfile();

    public static native int getStateCharaProfile();

    public static native int getStateGuildProfile();

    public static native int getStateGuildProfileLock();

    public static native int getStateApplyUserList();

    public static native int getStateWaitApplyList();

    public static native int getStateApplyCancel();

    public static native int getStateGuildAcceptApply();

    public static native int getStateGuildRejectApply();

    public static native int getStateGuildRenameDataList();

    public static native byte[] getPetListData();

    public static native int getPetNetState();

    public static native byte[] getPetExpResultData();

    public static native int getPetHungryTime();

    public static native byte[] getPetTrainingResult();

    public static native int getPetNewSkill();

    public static native byte[] getPetSkillName(int skillId);

    public static native byte[] getblacklistFull();

    public static native byte[] getblacklistList();

    public static native byte[] getStallDialogData();

    public static native byte[] getStallShelfInfoData();

    public static native byte[] getStallShelfInfoDataLongLong();

    public static native byte[] getStallShelfItemListData();

    public static native int getStallItemBuy();

    public static native int getStallMoneyResult();

    public static native int getStallAllocation();

    public static native int getStallUpdateResult();

    public static native int getStallDialogUpdateResult();

    public static native int getStallState(int type);

    public static native void getStallVendorSearchData(String keyword);

    public static native void getStallVendorSearchDataLimit(String keyword);

    public static native void getStallVendorSearchDataLimitWithStarAbility(int star, int ability);

    public static native void getStallVendorSearchDataLimitWithStarAbilityAssignType(int star, int ability, int assignType);

    public static native void getStallVendorSearchDataWithItemID(int[] itemIds);

    public static native void getStallVendorSearchDataLimitWithItemID(int[] itemIds);

    public static native void getStallVendorSearchDataWithStarAbility(int star, int ability);

    public static native void getStallVendorSearchDataWithStarAbilityAssignType(int star, int ability, int assignType);

    public static native byte[] getStallVendorSearchResult();

    public static native byte[] getStallVendorCompressSearchResult();

    public static native int getStallVendorSearchState();

    public static native void getVicinageAbnormalTime(int uuid);

    public static native int getPetStorageMax();


    private static native byte[] getPetHealData();

    private static native byte[] getPetHpMpChangeData();

    public static native int getPetState(int index);


    public static native int getVendorItemBuyState();

    public static native int getRecycleResult();

    public static native int getPetHouseComState();
    public static native byte[] getPetDropItem2();
    public static native int getSuspensionPassiveSkillComState();
    //遺跡結果
    public static native int getRelicGlassComState();
    public static native byte[] getRelicGlassInfo();
    public static native int getRelicCrystalDestoryPoint();
    public static native byte[] getRelicCrystaItemList();
    public static native byte[] getRelicCrystaPuzzleData();
    public static native boolean getRelicCrystaDestoryGreatSuccessFlg();
    private static native byte[] getSealProduction();
    public static native byte[] getSealSearchItemData();
    public static native int getReleaseQuotaRes();
    private static native byte[] getReleaseExpData();
    private static native byte[] getReleaseStatusData();
    private static native byte[] getStampData();

    public static native boolean getProductType(int index);
    public static native int[] getProductProbability(int index);
    public static native int getProductGoodsID(int index);
    public static native int getProductState();
    private static native int getProductRecipe(int[] materials);
    public static native boolean getProductPlural(int index);
    public static native int getRecipeLevel(int index);

    private static native byte[] getProductRecipeData(int listCnt,int location,int index);
    private static native byte[] getProductDrawSkillData(int index);
    private static native byte[] getProductDrawMaterialData(int index);
    private static native byte[] getProductSkillData();
    private static native byte[] getProductResultData();
    private static native byte[] getProductResultDataSlotAndStar();
    public static native byte[] getguildHomeMiniGameParticipant();

    public static native byte[] getclientDataBin(int flg);

    public static native void getUserTransform(int charaId);

    public static native byte[] getServerMessage();

    public static native byte[] getTransformItemListFromNative();

    public static native boolean getguildHomeMiniGameJudge();

    public static native short getguildHomeMiniGamePlayerChoiceRuna();

    public static native int getguildHomeMiniGamePlayerParentChoiceRuna();

    public static native int getguildHomeMiniGameRank();
    public static native int getguildHomeMiniGameRoomNextParent();
    public static native int getguildHomeMiniGameRoomParent();
    public static native int guildHomeMiniGameGetChangeFlag();

    private static native byte[] getServerEventRequest();
    public static native void importMigrationCharacter(String key, short first, short second, short third, short fourth, short fifth, short sixth);
    public static native void importMigrationStorage(int serial);
    public static native void getStorageItemList(int listNum);
    public static native void getStorageList();
    public static native void getStorageItem(int listNum, int listPos, int isUser);
    public static native int getStorageMaxNum();
    private static native String getStorageItemDBName();
    private static native String getStorageItemDBComment();
    public static native int getStrengthAndCreateItemConnectState();
    public static native int getStrengthAndCreateItemResult();
    public static native byte[] getStrengthAndCreateItemResultItem();
    public static native int groupSetItemFlagList(int listType);
    public static native int groupRewardSetItem(int flg, int back);
    public static native int groupAgencyClientItem(int flg, int back);
    public static native void groupDesiredSetItem(int itemId, int platinum, int durability, short itemSearchFlag, short proper0, short proper1, byte proper0Level, short proper2, byte proper2Level, int star, int upgradeNum);
    public static native short getUserJob();
    public static native void initializePet();
    public static native byte[] getSkillList();
    public static native int getSkillState();
    public static native int getResurrectionTicketState();
    public static native int getResurrectionTicketUseResult();
    public static native int getResurrectionTicketUseCount(int position);
    public static native byte[] getSkillExerciseNew();
    public static native void getTreasure(int treasureNumber);
    public static native void getTreasureStateReset();
    public static native void getSavePoint();
    public static native byte[] getStartPoint();
    public static native boolean isDressupDataLoaded();
    public static native int getislandState();
    public static native void itemUse(int param);
    private static native void initStorageWithdrawList();
    private static native void initStorageDepositList();
    public static native void islandAddIsland(short islandID, int uuid);
    public static native void guildCreate(String name);
    public static native void guildAssignment(int idx);
    public static native void guildDissolution();
    public static native void guildDissolutionNew(String pass);
    public static native void guildInvite(int uuid);
    public static native void guildInviteNew(int uuid);
    public static native void guildJoin(int check);
    public static native void guildLaterJoin(int uuid);
    public static native void guildNotJoin(int uuid);
    public static native void guildKick(int uuid);
    public static native void guildRemove();
    public static native void guildList();
    public static native void guildPromote();
    public static native void guildChangeAuthority(int uuid, char authority);
    public static native void guildSkillSetPortal();
    public static native void guildSkillUsePortal();
    public static native void guildSkillResetSkill();
    public static native void guildSkillGetGuildStorageList();
    public static native int guildSkillGetChangeFlag();
    public static native int guildSkillCheckGuildStorageStatus();
    public static native void guildSkillUseRationing();
    public static native void guildSkillDepositGuildStorageItem(int slot, int amount);
    public static native void guildSkillWithdrawGuildStorageItem(int slot, int amount);
    public static native void guildSkillLevelUpSkill(int skillBookContainer, int skillBookSlot, int skillID, int goalDexterity);
    public static native void guildSkillCloseGuildStorage();

    public static native int islandSaveSetting(short[] aryNum,String islandName,String nickName);

    public static native int islandGetSetting();
    public static native byte[] islandGetSettingData();
    public static native void islandFirstLoginSave(short islandId);
    public static native void islandDestruct(short islandId);
    private static native byte[] getPetAttackDamageData();
    private static native byte[] getPetDamageData();
    public static native void houseIn(int enterUuid, int isAdmin);
    public static native void houseOut(int isAdmin);
    public static native int getislandError();
    public static native int getislandChargeItemState();
    public static native void houseAdd(int selectNum, short playerSelectX, short playerSelectY);
    public static native byte[] islandGetOtherListfromCus();
    public static native int islandGetOtherList(char mode, short page);
    public static native int islandGetChargeIslandItemServer();
    public static native void islandHouseSaveObj(int[] houseObjList);
    public static native int islandSaveObj(int[] houseObjList);
    public static native byte[] getislandListfromNative();
    public static native boolean isInvalidPassiveSkill(int skillId);
    public static native int isRequestGuildMemberAuthorityConnection();
    public static native int islandLogin(int islandId, int charaLv, String islandPass);
    public static native void islandMove(int islandMapID);
    public static native int getPrivateGuildPoint();


    public static void loadDebugStatus() {
        // The buffer is cleared before the native call, so a parse failure leaves it partly filled
        // or empty.
        SceneController.getInstance().getDebugStatusBuffer().clear();
        try {
            byte[] res = NativeConnection.GetDebugStatusData();
            ByteArrayInputStream bIS = new ByteArrayInputStream(res);
            DataInputStream dIS = new DataInputStream(bIS);
            int debugCount = readInt(dIS);
            for (int i = 0; i < debugCount; i++) {
                int idx = readInt(dIS);
                int bufferVal = readInt(dIS);
                // Each pair is an index and a value. An index the buffer cannot hold throws, and
                // the failure is logged and stops the loop.
                SceneController.getInstance().getDebugStatusBuffer().set(idx, bufferVal);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void loadBigMobUuids() {
        try {
            byte[] res = NativeConnection.getBigMobUuid();
            ByteArrayInputStream bIS = new ByteArrayInputStream(res);
            DataInputStream dIS = new DataInputStream(bIS);
            // This reader calls dIS.readInt directly instead of the shared readInt helper. An
            // exception is only printed at debug level 1.
            int uuidCount = dIS.readInt();

            for (int i = 0; i < uuidCount; i++) {
                int uuid = dIS.readInt();
                // Every uuid is registered as a big mob even if no actor exists yet. Only actors
                // already present are marked immediately.
                ActorRegistry.getInstance().addBigMob(uuid);
                ActorEntity bigMob = ActorRegistry.getInstance().findActor(uuid);
                if (bigMob != null) {
                    bigMob.markAsBigMob();
                }
            }
        } catch (Exception e) {
            if (DebugConfig.getDebugLevel() == 1) {
                ISFramework.debugLog("getBigMobUuidFromNative " + e);
            }
        }
    }

    public static void loadGuildLevelInformation() {
        // There is no null check on res here, unlike the blacklist readers. A null array makes the
        // ByteArrayInputStream constructor throw before the try is entered.
        byte[] res = NativeConnection.getGuildLevelInformation();
        ByteArrayInputStream bIS = new ByteArrayInputStream(res);
        DataInputStream dIS = null;
        try {
            dIS = new DataInputStream(bIS);
            int guildLevel = readInt(dIS);
            int guildExp = readInt(dIS);
            GuildState.getInstance().setLevelAndExp(guildLevel, guildExp);
            // Guild level 100 pins the rate to 1. Below that the rate is exp / (100 + L^4 + 50L -
            // 51). For L = 2 the divisor is 100 + 16 + 100 - 51 = 165, so exp 33 gives 0.2. The
            // trailing (100 / 100) is integer division and always multiplies by 1.
            double nextLevelExp = GuildState.getInstance().getLevel() == 100 ? 1 : ((double) GuildState.getInstance().getExp() / (double) ((100 + (guildLevel * guildLevel * guildLevel * guildLevel) + (guildLevel * 50) - 51)) * (100 / 100));
            // The rate is derived from the exp just stored through setLevelAndExp, so it must be
            // set after that call.
            GuildState.getInstance().setExpRate(nextLevelExp);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logException(e);
        } finally {
            try {
                // dIS is only null if the DataInputStream constructor throws. The streams are
                // in-memory, so close has no external resource to release.
                dIS.close();
                bIS.close();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.logException(e);
            }
        }
    }

    public static List<Integer> getSealSearchItemIds() {
        List<Integer> itemIds = new ArrayList<>();
        try {
            byte[] res = NativeConnection.getSealSearchItemData();
            ByteArrayInputStream bIS = new ByteArrayInputStream(res);
            DataInputStream dIS = new DataInputStream(bIS);
            // A read failure keeps the ids collected so far and returns a partial list.
            int size = readInt(dIS);
            for (int i = 0; i < size; i++) {
                itemIds.add(readInt(dIS));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return itemIds;
    }

    /**
     * Field order must match the native record layout exactly. Each unassigned readInt skips a
     * 4-byte field, and dropping or reordering one misaligns every later field, including the
     * strings.
     */
    private static ItemRecord readItemRecord(DataInputStream dIS) throws IOException {
        ItemRecord itemP = new ItemRecord();
        // the unassigned reads skip values that are not kept
        readInt(dIS);
        readInt(dIS);
        itemP.name = readString(dIS);
        itemP.itemId = readInt(dIS);
        itemP.category = readInt(dIS);
        itemP.price = readInt(dIS);
        readInt(dIS);
        itemP.attack = readInt(dIS);
        itemP.defense = readInt(dIS);
        itemP.magicAttack = readInt(dIS);
        itemP.magicDefense = readInt(dIS);
        itemP.hit = readInt(dIS);
        itemP.flee = readInt(dIS);
        itemP.critical = readInt(dIS);
        itemP.durability = readInt(dIS);
        itemP.weight = readInt(dIS);
        readInt(dIS);
        itemP.stackCount = readInt(dIS);
        itemP.rarity = readInt(dIS);
        itemP.comment = readString(dIS);
        return itemP;
    }

    public static String flushErrorLog() {
        String err = "";
        try {
            // The native log is length-prefixed: a count, then that many strings, each joined with
            // a newline.
            byte[] res = NativeConnection.GetErrorLogFromNative();
            ByteArrayInputStream bIS = new ByteArrayInputStream(res);
            DataInputStream dIS = new DataInputStream(bIS);
            int size = readInt(dIS);
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    err = err + readString(dIS) + "\n";
                }
            }

            // The first call only creates the Java-side buffer. Later calls append its contents
            // under a separator and then empty it, so each entry is reported once.
            if (errorLogs != null) {
                if (errorLogs.size() > 0) {
                    err = err + "\n------javaErrLog-----\n";
                    for (int i2 = 0; i2 < errorLogs.size(); i2++) {
                        err = err + errorLogs.get(i2) + "\n";
                    }
                }
            } else {
                errorLogs = new Vector<>();
            }
            errorLogs.clear();
        } catch (Exception e) {
            errorLogs = new Vector<>();
            err = "";
        }
        return err;
    }

    public static List<BlacklistEntry> getBlacklistFull() {
        List<BlacklistEntry> blacklists = new ArrayList<>();
        try {
            byte[] res = NativeConnection.getblacklistFull();
            // A null native result means an empty blacklist rather than an error.
            if (res == null) {
                return blacklists;
            }
            ByteArrayInputStream bIS = new ByteArrayInputStream(res);
            DataInputStream dIS = new DataInputStream(bIS);
            int size = readInt(dIS);
            for (int i = 0; i < size; i++) {
                BlacklistEntry blackP = new BlacklistEntry();
                int blackUuid = readInt(dIS);
                blackP.set(blackUuid, "");
                blacklists.add(blackP);
                // Every listed uuid that is currently in the character table gets status flag 8.
                // Uuids not present are still added to the returned list.
                ConcurrentHashMap<Integer, ActorStatus> characters = ActorTable.getInstance().getCharacters();
                if (characters.get(blackUuid) != null) {
                    // The map is looked up twice. If the entry is removed between the get and the
                    // second get, this line can see null.
                    characters.get(blackUuid).setStatusFlag((char) 8);
                }
            }
        } catch (IOException e) {
            Logger.logException(e);
            e.printStackTrace();
        }
        return blacklists;
    }

    public static boolean checkGuildAuthority(int uuid) {
        try {
            byte[] res = getGuildMemberAuthority(uuid);
            if (res == null) {
                return false;
            }
            ByteArrayInputStream bIS = new ByteArrayInputStream(res);
            DataInputStream dIS = new DataInputStream(bIS);
            // The record is a uuid followed by its authority. It is applied only when the uuid
            // echoes the one requested, and any mismatch returns false.
            int uuidP = readInt(dIS);
            int authority = readInt(dIS);
            if (uuidP == uuid) {
                GuildState.getInstance().getAuthorityTable().setAuthority(uuidP, authority);
                // The streams are closed only on the success path. Other exits leave them to
                // garbage collection, which is harmless for in-memory streams.
                dIS.close();
                bIS.close();
                return true;
            }
        } catch (Exception e) {
            // Read errors are swallowed and reported as false, with a log only when debug is
            // enabled.
            if (LocalPlayer.getInstance().isDebugEnabled()) {
                Log.d("guild", "詳細権限情報取得失敗");
            }
        }
        return false;
    }

    public static void loadServerEventRequests() {
        try {
            byte[] res = NativeConnection.getServerEventRequest();
            if (res == null) {
                return;
            }
            ByteArrayInputStream bIS = new ByteArrayInputStream(res);
            DataInputStream dIS = new DataInputStream(bIS);
            int count = readInt(dIS);

            // Each entry is an area number plus an event id. An event starts only if its area
            // equals the current area at read time. Others are dropped, with only a debug trace.
            for (int i = 0; i < count; i++) {
                int areaNo = readInt(dIS);
                int eventScid = readInt(dIS);
                int currentMapNo = AreaManager.getInstance().getAreaId();
                if (areaNo != currentMapNo) {


                    if (DebugConfig.getDebugLevel() == 1) {
                        ISFramework.debugLog("getServerEventRequestFromNative areano:" + areaNo + " areaID:" + currentMapNo);
                    }


                } else {

                    SceneController.getInstance().startServerEvent(eventScid, areaNo);

                    if (DebugConfig.getDebugLevel() == 1) {


                        Log.i("mytest", "getServerEventRequestFromNative areano:" + areaNo + " scid: " + eventScid);

                    }


                }

            }

        } catch (IOException e) {
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The stream must be positioned at a uuid followed by one setting byte. The byte applies only
     * when the uuid is the local player's, but both fields are consumed either way.
     */
    private static void applyPlayerSetting(DataInputStream dIS) {
        try {
            int cUUID = readInt(dIS);
            byte setting = readByte(dIS);
            if (cUUID == LocalPlayer.getInstance().getUuid()) {
                LocalPlayer.getInstance().setRelicGlassType((char) setting);
            }
        } catch (IOException e) {
            if (DebugConfig.getDebugLevel() == 1) {
                ISFramework.debugLog("レリックグラスのタイプ取得に失敗しました。");
            }
        }
    }

    public static void loadHateLogical() {
        try {
            byte[] res = NativeConnection.GetHateLogicalFromNative();
            ByteArrayInputStream bIS = new ByteArrayInputStream(res);
            DataInputStream dIS = new DataInputStream(bIS);
            HateTable hateTable = HateTable.getInstance();
            // The table is cleared before parsing, so a failure partway leaves it holding only the
            // groups read so far. All exceptions are silently ignored.
            hateTable.clear();
            int groupCount = readInt(dIS);
            for (int i = 0; i < groupCount; i++) {
                // Each group header is the entry count first, then the group id, and the order
                // matters. The group is registered even when its count is zero.
                int entryCount = readInt(dIS);
                int groupId = readInt(dIS);
                hateTable.addGroup(groupId);
                for (int i2 = 0; i2 < entryCount; i2++) {
                    // Java evaluates the arguments left to right, so the first int read is the
                    // second parameter and the next int is the third.
                    hateTable.addEntry(groupId, readInt(dIS), readInt(dIS));
                }
            }
        } catch (Exception e) {}
    }

    public static List<BlacklistEntry> getBlacklistList() {
        List<BlacklistEntry> blacklists = new ArrayList<>();
        try {
            byte[] res = NativeConnection.getblacklistList();
            if (res == null) {
                return blacklists;
            }
            ByteArrayInputStream bIS = new ByteArrayInputStream(res);
            DataInputStream dIS = new DataInputStream(bIS);
            int size = readInt(dIS);
            int i = 0;
            while (i < size) {
                BlacklistEntry blackP = new BlacklistEntry();
                int blackUuid = readInt(dIS);
                // Unlike the full list, each entry here carries a name string after its uuid.
                blackP.set(blackUuid, readString(dIS));
                blacklists.add(blackP);
                ConcurrentHashMap<Integer, ActorStatus> characters = ActorTable.getInstance().getCharacters();
                // This path locks the character map while flagging; getBlacklistFull does not. The
                // counter is advanced inside the lock, so the loop ends after exactly size
                // entries.
                synchronized (characters) {
                    if (characters.get(blackUuid) != null) {
                        characters.get(blackUuid).setStatusFlag((char) 8);
                    }
                    i++;
                }
            }
        } catch (IOException e) {
            Logger.logException(e);
            e.printStackTrace();
        }
        return blacklists;
    }
}
