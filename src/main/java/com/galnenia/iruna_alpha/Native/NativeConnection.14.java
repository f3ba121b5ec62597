package com.galnenia.iruna_alpha.Native;

import profile.CharaProfile;
import profile.NameFormatter;
import profile.SkillElementStats;
import android.util.SparseArray;

import com.galnenia.iruna_alpha.ISFramework;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import stall.StallManager;
import stall.StallShelfInfo;
import geometry.ColorTint;
import player.LocalPlayer;

import catalog.Catalog;
import logging.Logger;
import area.AreaManager;

public class NativeConnection
{
    // Maps the local player's class code to its device class value; unknown codes give 0.
    private static int mapDeviceClass() {
        // Codes 19 and 115 both map to 12.
        int classCode = LocalPlayer.getInstance().getClassCode();
        if (classCode != 19) {
            if (classCode == 83) {
                return 16;
            }
            if (classCode == 99) {
                return 14;
            }
            if (classCode != 115) {
                if (classCode != 131) {
                    return 0;
                }
                return 13;
            }
        }
        return 12;
    }

    private static native void storageItemDBInit();

    private static native void storageItemDBNextIterator();

    public static native int setOrderEquipCrystaItem(int addr, int index, int num);

    public static native void startConnectServer(String pushId, int index, int serverIndex);

    public static native void skillStateInit();

    public static native void respawn();

    public static native void shopInit();

    public static native void setBuyMoney(int realmoney);
    public static native void setSellMoney(int realmoney);

    public static native void shopSell();

    public static native void shopBuy();
    public static native void shopBuy2();

    public static native void serverEnviromentValue();
    public static native void serverList();

    public static native void statusAllocation(int param1,int param2,int param3,int param4,int param5,int pointer);

    public static native void suspensionPassiveSkill(int skillCode);

    public static native void sendChargeItemList();

    public static native void sendGetMailItem(int client,String uuid);

    public static native void sendCustomerMissonList();

    public static native void sendDesiredClientItem();

    public static native void resetDesiredClientItem();

    public static native void sendSeedsInfo(int[] idList);

    public static native void sendRequestPlayerProfile(int AvatarId);

    public static native void sendRequestAvatarName(int AvatarId);

    public static native void sendRequestAvatarNameIgnoreDeleteAvatar(int AvatarId);

    public static native void sendCharaProfileAvatar(int avatarBaseId,int AvatarWork,int AvatarHead,int AvatarFace,int topColor);

    public static native void sendCharaProfileLayerAppend(int layer0beBaseId,
                                                           float setPer0,
                                                           float directionSetPer0,
                                                           float alpha0,
                                                           int colorR0,
                                                           int colorG0,
                                                           float colorWeight0,
                                                           int layer1beBaseId,
                                                           int layer1islandmonsterBaseId,
                                                           float setPer1,
                                                           float directionSetPer1,
                                                           float alpha1,
                                                           int colorR1,
                                                           int colorG1,
                                                           float colorWeight1,
                                                           int layer2beBaseId,
                                                           int layer2islandmonsterBaseId,
                                                           float setPer2,
                                                           float directionSetPer2,
                                                           float alpha2,
                                                           int colorR2,
                                                           int colorG2,
                                                           float colorWeight2,
                                                           int layer3beBaseId,
                                                           int layer3islandmonsterBaseId,
                                                           float setPer3,
                                                           float directionSetPer3,
                                                           float alpha3,
                                                           int colorR3,
                                                           int colorG3,
                                                           float colorWeight3,
                                                           int flag0,
                                                           int flag1,
                                                           int flag2,
                                                           int flag3);

    /**
     * Parses the profile blob from getCharaProfileAppend in a fixed field order; returns null when
     * there is no blob or when any read or setter throws, so a short or reordered blob yields
     * null, never a partial profile.
     */
    public static CharaProfile readCharaProfile() {
        byte[] data = getCharaProfileAppend();
        if (data == null) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        CharaProfile profile;
        try {
            profile = new CharaProfile();
            int avatarId = readInt(dis);
            String rawName = readString(dis);
            String name = NameFormatter.getInstance().format(rawName, avatarId);
            short labelIndex = readShort(dis);
            // An out-of-range label index, negative or past the end of Catalog.profileLabels,
            // falls back to index 0, so the array lookup below cannot throw for any index the blob
            // carries.
            short safeLabelIndex = Catalog.profileLabels.length > labelIndex && labelIndex >= 0 ? labelIndex : (short) 0;
            String rawGuildName = readString(dis);
            // The guild name "_GM_NOAFFI" is replaced by the localized no-guild text; any other
            // value, including an empty string, is shown as read.
            String guildName = rawGuildName.equals("_GM_NOAFFI") ? ISFramework.getLocalizedString("chara_profile_no_guild") : rawGuildName;
            // milliseconds are turned into minutes, at least one minute when positive
            long lastLogin = readLong(dis);
            // Zero and negative values are left as they are. For example, 90000 ms gives 1 minute,
            // and 59999 ms divides to 0 and is raised to 1.
            if (lastLogin > 0L) {
                lastLogin = lastLogin / 1000L / 60L;
                if (lastLogin == 0L) {
                    lastLogin = 1L;
                }
            }
            String message = readString(dis);
            int level = readInt(dis);
            int job = readInt(dis);
            int appearance0 = readInt(dis);
            int appearance1 = readInt(dis);
            int appearance2 = readInt(dis);
            int appearance3 = readInt(dis);
            int appearance4 = readInt(dis);
            int appearance5 = readInt(dis);
            int appearance6 = readInt(dis);
            int appearance7 = readInt(dis);
            int appearance8 = readInt(dis);
            int config = readInt(dis);
            // Exactly four layers are read, each as base id, three doubles narrowed to float, int,
            // int, a double narrowed to float, and int. A different layer count in the blob shifts
            // every field that follows.
            for (int i = 0; i < 4; i++) {
                int layerBaseId = readInt(dis);
                float[] layerParams = new float[3];
                layerParams[0] = (float) readDouble(dis);
                layerParams[1] = (float) readDouble(dis);
                layerParams[2] = (float) readDouble(dis);
                // The four readInt and readDouble arguments are taken from the stream in
                // left-to-right order, as Java evaluates arguments, so their order here must match
                // the blob.
                profile.setLayer(i, layerBaseId, layerParams, readInt(dis), readInt(dis), (float) readDouble(dis), readInt(dis));
            }
            // The basic info is set only after every layer is read, so a blob that ends early
            // throws and never reaches these setters. The last-login minutes are cast to int.
            profile.setBasicInfo(avatarId, name, Catalog.profileLabels[safeLabelIndex], guildName, (int) lastLogin, message, level, job);
            profile.setAppearance(appearance0, appearance1, appearance2, appearance3, appearance4, appearance5, appearance6, appearance7, appearance8);
            profile.setConfig(config);
        } catch (Exception e) {
            return null;
        } finally {
            // Both streams are closed in their own try so a failure on one does not skip the
            // other; close errors are ignored.
            try {
                dis.close();
            } catch (IOException e) {}
            try {
                bais.close();
            } catch (IOException e) {}
        }
        // Reached only when parsing completed; the catch above has already returned null
        // otherwise.
        return profile;
    }

    @Deprecated
    public static native void sendCharaProfileLayer(int layer0beBaseId,
                                                    float setPer0,
                                                    float directionSetPer0,
                                                    float alpha0,
                                                    int colorR0,
                                                    int colorG0,
                                                    float colorWeight0,
                                                    int layer1beBaseId,
                                                    int layer1islandmonsterBaseId,
                                                    float setPer1,
                                                    float directionSetPer1,
                                                    float alpha1,
                                                    int colorR1,
                                                    int colorG1,
                                                    float colorWeight1,
                                                    int layer2beBaseId,
                                                    int layer2islandmonsterBaseId,
                                                    float setPer2,
                                                    float directionSetPer2,
                                                    float alpha2,
                                                    int colorR2,
                                                    int colorG2,
                                                    float colorWeight2,
                                                    int layer3beBaseId,
                                                    int layer3islandmonsterBaseId,
                                                    float setPer3,
                                                    float directionSetPer3,
                                                    float alpha3,
                                                    int colorR3,
                                                    int colorG3,
                                                    float colorWeight3,
                                                    int flag0,
                                                    int flag1);

    public static native void sendCreateAvatarStart();

    public static native void sendRequestJobCatalog();

    public static native void requestCharaProfileAppend(int avatarId);

    public static native void sendCharaProfileMessage(String message);

    public static native void sendCharaProfileConfig(int condition);

    public static native void requestVicinageMascotInfo(int avatarId);

    public static native void sendVicinageMascotSetting(int mouse_icon_id);

    public static native void sendGetVicinageCustomerUuid(int areaId);

    public static native void sendMissionMaxNumber();

    public static native void sendInviteDenial(int instancePattern,String UUID);

    public static native void setDomainPort(String domainName,int pathId);

    public static native void setBuildVersion(int bv);

    public static native void requestQuotaExperience(short startRow);

    public static native void requestPartyOnlyAreaOriginalID();

    public static native int requestPartyOnlyAreaInfo();

    public static native int requestPartyOnlyAreaBonusJob();

    public static native void requestPartyOnlyAreaReturnAreaID();

    public static native void setEquipMascotChangeData(int num1,int num2,int num3,int num4);

    public static native void sendEquipMascotList();

    public static native int setclientDataBin(byte[] data);

    public static native void requestIgnite();

    public static native void settingPacketLengthByte(int num);

    public static native void sendSearchGuildNameColorList();

    public static native void sendScoutGuildNameColorList();

    public static native void sendWaitApplyGuildNameColorList();

    public static native void requestMarketData(int data,short num);

    public static native void sendRequestSearchGuildList(char fillAreaId,
                                                          char characterHead,
                                                          short startRow,
                                                          short endRow);

    public static native void sendRequestSearchGuildListAppend(char fillAreaId,
                                                                char characterTarget,
                                                                short startRow,
                                                                short endRow,
                                                                String guildName,
                                                                int guildAreaId,
                                                                char characterHead);

    public static native void sendRequestScoutGuildList();

    public static native void sendRequestSearchUserList(char fillLevel,
                                                         char fillArea,
                                                         short adjustStageLevel,
                                                         short startRow,
                                                         short endRow);

    public static native void sendRequestGuildProfile(int guild);

    public static native void sendRequestGuildMemberAuthority(int guild);

    public static native void sendEquipStrengthMaterialData(int itemId,int materialId,int amount);

    public static native void sendEquipAppendMaterialData(int itemId,int materialId,int amount);

    public static native void sendStrengthItem(int itemId,int materialId,int amount);

    public static native void sendCreateItem(int recipeId,int materialId,int amount);

    public static native void setStrengthAndCreateItemConnectState(int state);

    public static native void sendRelicCrystalUnset(int relicId,short glass,short slot,char row,char column,char rotation);

    public static native void returnGroupNotJoin(int rel,int group);

    public static native void sendRelicCrystalSet(int relicId,short glass,short slot,char row,char column,char rotation);

    public static native void sendRelicCrystalMove(int relicId,short glass,short slot,char fromRow,char fromColumn,char fromRotation,char toRow,char toColumn,char toRotation);

    public static native void sendRelicCrystaAllPickup();

    public static native void sendRelicCrystalNewType(int relicId,short glass,short slot);

    public static native void sendRelicCrystalNewColor(int relicId,short glass,short slot);

    public static native void sendRelicCrystalToItem(int relicId,short glass,short slot);

    public static native void sendRelicCrystalDestroy(int relicId,short glass,short slot,int amount);

    public static native void setCommonAndNamedRelicCrystaConnectState(int state);

    public static native void requestOtherShelfList(int exhibition_no);

    public static native void sendGuildProfileLock(int avatarId);

    public static native void sendChangeExtendAuthority(int extendKey,int targetId,int authority);

    public static native void sendRequestWaitScoutList();

    public static native void sendRequestWaitApplyList();

    public static native void sendRequestApplyUserList();

    public static native void sendScoutCancel(int target);

    public static native void sendApplyCancel(int target);

    public static native void sendUserToGuildApply(int accountId);

    public static native void sendRecruitGuildAcceptApply(int accountId);

    public static native void sendRecruitGuildRejectApply(int accountid);

    public static native void sendGuildToUserApply(int characterId);

    public static native void sendRecruitUserAcceptScout(int characterId);

    public static native void sendRecruitUserRejectScout(int characterId);

    public static native void sendChangeGuildProfile(char guildApplicationConditions,
                                                       char maxGuildMembers,
                                                       String guildIntroduction,
                                                       char push);

    public static native void sendChangePlayerProfile(char guildApplicationConditions,
                                                        char maxGuildMembers,
                                                        String guildIntroduction,
                                                        char push);

    public static native void requestStallInfo();

    public static native void requestStallAllocation(int shelfno,short level);

    public static native void requestStallUpdate(short level);

    public static native void requestStallItemList(int shelf,int servercach);

    public static native void requestStallItemBuy(int shelf,int slot,short amount,short value);

    public static native void requestStallItemBuyPayDeposit(int shelf,int slot,short amount,short value);

    public static native void requestStallDialog(int shelfno);

    public static native void setStallState(int state,int type);

    public static native void requestStallMoney();

    public static native void requestStallShelfItemList();

    /**
     * Fills the shared shelf info from the stall-shelf blob in place. On any read error the
     * exception is logged and the fields set before the failure keep their new values.
     */
    public static void readStallShelfInfo() {
        StallShelfInfo shelfInfo = StallManager.getInstance().getShelfInfo();
        try {
            byte[] data = getStallShelfInfoDataLongLong();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            shelfInfo.shelfLevel = readShort(dis);
            shelfInfo.salesMoney = readLong(dis);
            // The three messages are read in argument order, left to right.
            shelfInfo.setMessages(readString(dis), readString(dis), readString(dis));
            // The count is followed by that many (int key, short value) pairs. A count of zero or
            // less gives an empty stock array, and a count larger than the data throws and is
            // logged, so no stock is set.
            int count = readInt(dis);
            SparseArray<Short> array = new SparseArray<>();
            for (int i = 0; i < count; i++) {
                // The key is read before the value, by argument order. A repeated key overwrites
                // the earlier value in the SparseArray.
                array.put(readInt(dis), readShort(dis));
            }
            shelfInfo.setItemStock(array);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static native void sendChangeAutoItemData(byte type,int itemId,short amount,int value1,int value2,int value3,int value4,byte flag1,byte flag2);

    public static native void requestRecycle(int tar,int packet,int cash);

    public static native void setGroupChatState(int a,int b);

    public static native void sendTransformOnPackete(int code,int alpha);

    public static native void sendTransformOffPackete();

    public static native void sendTransformFavoritePackete(int code,int alpha,boolean noButton);

    public static native int sendTransformSynthesis(int code,int[] ids,int[] ca);

    public static native void sendRelicGlassUnlock(int num);

    public static native void sendRelicGlassType(char type);

    public static native void sendCommonRelicCrysta(int packet,int code,int cash,int cash2,int cash3);

    public static native void sendNamedRelicCrysta(int packet,int code,int cash,int cash2);

    public static native void setGroupTradeSettings(short partyId,
                                                     short state,
                                                     short myOfferMoneyPayKind,
                                                     short myOfferItemPayKind,
                                                     short tradeMoneyPayKind,
                                                     short tradeItemPayKind,
                                                     int tradeMoneyPrice,
                                                     int tradeItemPrice,
                                                     int tradeThisMoney,
                                                     int tradeThisItem);

    public static native void resetGroupTradeCancel(int num);

    public static native void resetGroupTrade(int num);

    public static native void requestGroupTradeInit(int num);

    public static native void resetGroupDataNew();

    public static native void requestGroupInfoNew();

    public static native void requestGroupInvite(int id);

    public static native void requestGroupInviteNew(int id);

    public static native void requestGroupAssignment(int id);

    public static native void requestGroupAssignmentNew(int id);

    public static native void requestGroupCreate(short type,String name,String pass,short max);

    public static native void requestGroupCreateNew(short type,String name,String pass,short max);

    public static native void requestGroupJoin(int id,String pass);

    public static native void requestGroupJoinNew(int id,String pass);

    public static native void returnGroupNotJoinNew(int id,int reason);

    public static native void requestGroupKick(int id);

    public static native void requestGroupKickNew(int id);

    public static native void requestGroupList(short pageNo,short no);

    public static native void requestGroupListNew(short pageNo,short no);

    public static native void requestGroupRemove();

    public static native void requestGroupRemoveNew();

    public static native void sendInquiryNewMail();

    public static native void sendMailTitleList();

    public static native void sendMailBody(int mailId,String uuid);

    public static native void sendMail(int receiverId,String title,char kind,int itemId,int amount,String body);

    public static native void sendDressupImportData();

    public static native void sendFadedMemory(int itemId,int amount);

    public static native void setDressupConnectState(int state);

    public static native void setApostoriaState(int state,int subState);

    public static native boolean sendAvatarNameChange(String name,int tar);

    public static native boolean sendResurrectionTicket();

    public static native void sendResurrectionTicketUseCount();

    public static native void resetResurrectionTicketUseResult();

    public static native void setCharacterRenameConnectState(int state);

    public static native void setPetState(int state,int type);

    public static native void setStateWaitScoutList(int state);

    public static native void setStateWaitApplyList(int state);

    public static native void setStateUserRejectScout(int state);

    public static native void setStateUserAcceptScout(int state);

    public static native void setStateGuildRejectApply(int state);

    public static native void setStateGuildRenameDataList(int state);

    public static native void setStateGuildProfileLock(int state);

    public static native void setStateGuildAcceptApply(int state);

    public static native void sendGuildHomeMiniGameSurvive();

    public static native void sendNextGuildHomeMiniGameRoomLeader(int avatarId);

    public static native void sendguildHomeMiniGameChoiceRuna(int roomId,int slot,int runaId);

    public static native void requestCultivationData();

    public static native void setCultivationNetState(int state,int type);

    public static native void setRelicGlassComState(int num);

    private static native void requestProductData(int[] nums);

    private static native void requestProductDataSlotAndStar(int[] nums);

    public static native void setProductState(int state);

    public static native void sendRelicInfo();

    public static native void requestGuildBoard();

    public static native void requestGuildBoardTimeStamp();

    public static native void requestNoticeChatLog();

    public static native void requestGuildHomeData();

    public static native void requestCurrentGuildQuestVersion();

    public static native void sendBuyGuildShop(int[] items);

    public static native void sendEditGuildHomeArea(int index,int id,int size);

    public static native void requestMigrationCharacter();

    public static native void requestMigrationCharacterStatus(int state);

    public static native void requestMigrationStorageData(int slot);

    public static native int sendRequestGuildStorageHistory();

    public static native void requestDialogUpdate(String dialogId, String stepId, String hash);

    private static native void skillPreparation(int skillAddr, int animAddr, int animID, int level);
    public static native void skillUse(int skillAddr, int animAddr, int animID, int level);
    public static native void skillUseWithData(int skillAddr, int animAddr, int animID, int level, int param);

    public static native void sendGreatMagicPreparationPacket();

    public static native void sendClientValToServer(int val, int no);

    public static native void requestTargetAreaChannelRaidRanking(int minLv, int endLv, char startNo, int MaxCount);

    public static native void requestStamp();

    public static native void resetPetHouseComState();

    public static native void resetislandState();

    public static native void resetislandPointState();

    /**
     * Always returns a stats object. On a read error it keeps whatever fields were filled before
     * the failure, with the rest at their defaults.
     */
    public static SkillElementStats readIslandMonsterInfo(int monsterID) {
        SkillElementStats stats = new SkillElementStats();
        try {
            byte[] data = getIslandMonsterData(monsterID);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            stats.name = readString(dis);
            stats.level = readInt(dis);
            stats.hp = readInt(dis);
            stats.attack = readInt(dis);
            stats.defense = readInt(dis);
            stats.magicAttack = readInt(dis);
            stats.magicDefense = readInt(dis);
            stats.hitRate = readInt(dis);
            // This int is read only to advance past its slot in the blob; removing the read would
            // shift evasion and everything after it.
            readInt(dis);
            stats.evasion = readInt(dis);
            // These four ints are read and discarded so that the element value lines up.
            readInt(dis);
            readInt(dis);
            readInt(dis);
            readInt(dis);
            stats.element = readInt(dis);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return stats;
    }

    public static native void sendIslandPointRequest();

    public static native void sendChargeItemUse(int index);

    public static native void sendMultiChargeItemUse(int num,int key);

    public static native void resetislandChargeItemState();

    public static native void sendRequestPetStorageMax();

    public static native void sendPetSynthesize(int basePetId, int materialPetId, short mode);

    // Layout: petId, itemSlot, feedMode, item count, item keys..., item count, item values...
    public static void feedPet(int feedMode, int petId, int itemSlot, HashMap<Integer, Integer> feedItems) {
        // Item keys start at slot 4, after petId, itemSlot, feedMode and the count.
        int index = 4;
        if (feedItems == null) {
            // With no items the packet is five ints: the header plus two zero counts.
            SendPetFeed(new int[]{petId, itemSlot, feedMode, 0, 0});
        } else {
            int size = feedItems.size();
            // The packet holds five header and count ints plus one key and one value per item. For
            // example, 2 items give 2 + 5 + 2 = 9 ints.
            int[] packet = new int[size + 5 + size];
            packet[0] = petId;
            packet[1] = itemSlot;
            packet[2] = feedMode;
            packet[3] = size;
            // Keys and values are taken from two separate passes over the same map, so the i-th
            // key and the i-th value come from the same entry only while the map is not changed
            // between the passes.
            Iterator<Map.Entry<Integer, Integer>> keyIterator = feedItems.entrySet().iterator();
            while (keyIterator.hasNext()) {
                packet[index] = keyIterator.next().getKey().intValue();
                index++;
            }
            // Values begin one slot after the second count, which is written at index. For 2
            // items, the keys sit at 4..5, the count at 6 and the values at 7..8.
            int valueIndex = index + 1;
            packet[index] = size;
            Iterator<Map.Entry<Integer, Integer>> valueIterator = feedItems.entrySet().iterator();
            while (valueIterator.hasNext()) {
                packet[valueIndex] = valueIterator.next().getValue().intValue();
                valueIndex++;
            }
            SendPetFeed(packet);
        }
    }

    public static native void sendBotReport(int[] reportType);

    public static native void setStateApplyUserList(int state);

    public static native void setStateApplyCancel(int state);

    public static native void setStateScoutGuildList(int state);

    public static native void setStateScoutCancel(int state);

    public static native void setStateSearchGuildList(int state);

    public static native void setStateSearchUserList(int state);

    public static native void setStateGuildProfile(int state);

    public static native void setStatePlayerProfile(int state);

    public static native void sendPlayerOnlineStatus(int friendId, short friendLevel);

    public static native void setFigureStateReset(int state);

    public static native void sendMigrationUseCode(String uuid, String str);

    public static native void sendMigrationUpdate(String uuid, String str);

    public static native void sendMigrationComplete(String uuid, String str);

    public static native void sendDressupExportData(int[] data);

    public static native void requestExtraStatus();

    private static native void sendNewStorageDepositPacket();

    private static native void sendNewStorageWithdrawPacket();

    private static native void setStorageDepositItem(int index, int itemId, int loopId);

    private static native void setStorageWithdrawItem(int index, int itemId, int loopId);

    public static native void sendStorageItem(int index, int itemId, int amount);

    public static native void requestReleaseStatus();

    public static native void setRootPath(String rootPath, String iconPath);

    public static native void setHarvestListUpdate(int count, int itemId, byte listener);

    private static native void sendDrawPartySettingsToServer(int id);

    private static native void requestExtraAllocationData(int[] data);

    public static boolean applyLoginPoint(int areaId, float x, float z) {
        // Area ids of zero or less are rejected and logged before the catalog is consulted.
        if (areaId <= 0) {
            Logger.logWithMessage(new Exception(), "LoginPoint:" + areaId + ":" + x + "," + z);
            return false;
        }
        if (!Catalog.isValidArea(areaId)) {
            Logger.logWithMessage(new Exception(), "LoginPoint:" + areaId + ":" + x + "," + z);
            return false;
        }
        AreaManager.getInstance().loadArea(areaId, 0);
        // An attribute of 1 or below at (x, z) counts as unusable here; only then is a replacement
        // point searched for.
        if (AreaManager.getInstance().getAttribute(x, z) <= 1) {
            // the point is not usable, so the nearest usable point is taken instead
            ColorTint revised = AreaManager.getInstance().getCollision().findNearestPoint(x, z);
            if (revised != null) {
                // The y value is always taken from the area height at the chosen x and z, never
                // passed in, so the area must be loaded first, as above.
                LocalPlayer.getInstance().setPosition(new ColorTint(revised.x, AreaManager.getInstance().getHeight(revised.x, revised.z), revised.z));
                Logger.logWithMessage(new Exception(), "revisedPoint:" + areaId + ":" + x + "," + z + "_" + revised.x + "," + revised.z);
                return true;
            }
            Logger.logWithMessage(new Exception(), "revisedFalse:" + areaId + ":" + x + "," + z);
            return false;
        }
        LocalPlayer.getInstance().setPosition(new ColorTint(x, AreaManager.getInstance().getHeight(x, z), z));
        return true;
    }

    public static native byte[] searchItemName(String partialName);
}
