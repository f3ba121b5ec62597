package com.galnenia.iruna_alpha.Native;
import data.InventoryItem;
import data.ItemData;
import data.MascotData;
import data.MonsterAttack;
import data.ItemRecord;
import android.util.Log;

import ui.CameraControl;
import ui.ChatLog;
import ui.EffectSender;
import ui.ObjectEffectManager;
import ui.EffectManager;
import ui.DamageEffectBuilder;

import com.galnenia.iruna_alpha.ISFramework;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import server.ServerEntryList;

import player.LocalPlayer;

import actor.ActorEntity;
import actor.ActorRegistry;
import scene.SceneController;

import util.GameConfig;
import util.Logger;
import util.DebugConfig;

import area.AreaManager;
import hud.StatusHud;
import math.ColorTint;

/**
 * Call isNotBusy() to read this; only 0 counts as not busy, and any other value counts as busy.
 */
public class NativeConnection {
    private static int busyState = 0;
    public static int debugMode = 0;
    private static int mode = 0;

    public static boolean isNotBusy() {
        if (busyState == 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads three ints (x, y, z) from the native warp buffer and passes them to the scene. If
     * there is no buffer, nothing changes. Read errors are only printed.
     */
    public static void applyWarpPosition() {
        try {
            byte[] data = getWarpPosition();
            if (data == null) {
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int warpX = readInt(dis);
            int warpY = readInt(dis);
            int warpZ = readInt(dis);
            SceneController.getInstance().setWarpPosition(warpX, warpY, warpZ);
        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }

    // Keeps only the items whose item data has flag 0x800000 set.
    public static List<InventoryItem> filterItemsWithFlag(List<InventoryItem> items) {
        Iterator<InventoryItem> iterator = items.iterator();
        List<InventoryItem> filtered = new ArrayList<>();
        while (iterator.hasNext()) {
            InventoryItem item = iterator.next();
            ItemData itemData = getItem(item.getItemId());
            if (itemData == null || (itemData.flags & 0x800000) == 0) {
                continue;
            }
            filtered.add(item);
        }
        return filtered;
    }

    /**
     * Returns null both when the native side has no record and when parsing throws, so callers
     * cannot tell the two cases apart.
     */
    public static ItemRecord loadDBMonster(int monsterIndex, int level) {
        try {
            byte[] data = getDBMonster(monsterIndex, level);
            if (data == null) {
                return null;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            ItemRecord monsterDBData = readItemRecord(dis);
            dis.close();
            bais.close();
            return monsterDBData;
        } catch (Exception ie) {
            ie.printStackTrace();
            Logger.log(ie);
            return null;
        }
    }

    /**
     * Buffer layout: an int count, then per monster five ints in the order setting id, locator x,
     * locator y, target x, target y. Fields are read strictly in that order, so the loop must
     * consume all five per record. Only IOException is caught here.
     */
    public static void loadMonsterPositions() {
        try {
            byte[] data = getMonsterPosition();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                int settingId = readInt(dis);
                int locatorX = readInt(dis);
                int locatorY = readInt(dis);
                int targetX = readInt(dis);
                int targetY = readInt(dis);
                ActorRegistry.getInstance().updateMonster(locatorX, locatorY, targetX, targetY, settingId);
            }
            dis.close();
            bais.close();
        } catch (IOException ie) {
            if (DebugConfig.getDebugLevel() == 1) {
                ISFramework.printDebug("err: getMonsterPositionFromNative " + ie);
            }
        }
    }

    /**
     * Returns null when the native lookup has no data. Returns the empty string when reading
     * fails. Callers must handle both values.
     */
    public static String getNPCName(String areaKey, String npcKey) {
        String name = "";
        try {
            byte[] data = GetDBNPCName(areaKey, npcKey);
            if (data == null) {
                return null;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            name = readString(dis);
            dis.close();
            bais.close();
        } catch (Exception ie) {
            ie.printStackTrace();
            Logger.log(ie);
        }
        return name;
    }

    public static native int GetGameStartState();

    public static native int GetIsPutAwayHouseComState();

    public static native byte[] GetErrorLogFromNative();

    /**
     * The native bag call takes exactly two option slots. A null or short options array fills the
     * missing slots with 0, and options beyond the second are not passed on.
     */
    public static int addItem(InventoryItem item) {
        int[] options = item.getOptions();
        int second;
        int first;
        if (options != null) {
            if (options.length >= 1) {
                first = options[0];
            } else {
                first = 0;
            }
            if (options.length >= 2) {
                second = options[1];
            } else {
                second = 0;
            }
        } else {
            first = 0;
            second = 0;
        }
        return addItemBag(item.getItemId(), first, second, item.getType(), item.getCategory(), item.getSubCategory(),
                item.getRefineLevel(), item.getDurability(), item.getFlag(), item.getCount());
    }

    public static native byte[] GetPositionBuffUpdateListFromNative();

    public static native byte[] GetMidwayParticipantData();

    public static native void GetDepositMoneyInfo();

    private static native byte[] GetResultDepositMoneyInfo();

    public static native byte[] GetPetStatusData(int petId);

    // True when at least one of the items has item data without flag 8.
    public static boolean hasVisibleItem(ArrayList<Integer> itemIds) {
        for (Integer itemId : itemIds) {
            ItemData itemData = getItem(itemId);
            if (itemData == null || (itemData.flags & 8) != 0) {
                continue;
            }
            return true;
        }
        return false;
    }

    public static native void FishSetCram(int index);

    public static native void FishSetBox(int index);

    public static native void FishMenuSell(int fishId, int count);

    public static native byte[] GetFishingResultMsgList();

    public static native void GetPetStorageListRequest();

    public static native byte[] GetPetStorageListFromNative();

    public static native int GetChangeGuildHomeMiniGameLeaderState();

    public static native int GetMidwayTotalRuna();

    public static native void GetPetStorageCompressionListRequest();

    public static native byte[] GetPetStorageCompressionListFromNative();

    public static native void GetPetStorageStatus(int petId);

    public static native byte[] GetPetStorageStatusFromNative();

    private static native byte[] GetServerFlagListFromNative();

    public static native byte[] GetServerBonusStatusFromNative();

    public static native byte[] GetServerEventListFromNative();

    public static native byte[] GetRecievedDataFromServerListFromNative();

    public static native byte[] GetHateLogicalFromNative();

    public static native byte[] GetDisplayMessageFromServer();

    public static native int GetGuildNameColor();

    public static native int GuildRename(String oldName, String newName, int guildId);

    public static native int GetGuildHomeMiniGameLeader();

    public static native byte[] GetGuildHomeMiniGameParentList();

    public static native int GetGuildHomeMiniGameGlanceCount();

    public static native int GetGuildHomeMiniGameMidwayState();

    public static native int GetGuildHomeMiniGameLastParent();

    public static native byte[] GetGuildHomeMiniGameRunaData();

    public static native int GetChangeWildPet();

    public static native void FortuneStateReset();

    public static native short GetImportedPerNum();

    public static native void GetislandList(int page);

    public static native int GetIslandOwnerUUID();

    public static native int GetMoneyComState();

    public static native byte[] GetDebugStatusData();

    public static native int GetSkillChangeFlagFromNative();

    public static native void FishingModeStart(int pointId);

    public static native void FishingModeFightStart();

    public static native void FishingModeSendFightingInformatino(int power, int distance, int time);

    public static native void FishingModeInterruption();

    public static native void FishingModeResultSell();

    public static native void FishingModeResultAdd();

    public static native void FishingModeResultCram();

    public static native int FishingModeGetFishingEnd();

    public static native int FishingModeCheatCheck();

    public static native byte[] FishingModeNewRecordCheck();

    public static native byte[] FishingModeGetFishInformation();

    public static native void FamiliarMove(int familiarId, int x, int z);

    public static native void FamiliarWait(int familiarId, int waitType);

    public static native void FamiliarChangeTarget(int familiarId, int targetId);

    public static native void FamiliarUseSkill(int familiarId, int skillId);

    public static native void FamiliarChangeSupportSkillTarget(int familiarId, int targetId);

    /**
     * State 0 copies the native island point (x, y) to the local player. State 1 leaves everything
     * alone, which is read as still pending. Any other state resets the native state. The raw
     * state is returned either way so the caller can react.
     */
    public static int applyIslandPoint() {
        int state = getislandPointState();
        if (state == 0) {
            int[] islandPoint = getIslandPoint();
            LocalPlayer.getInstance().setIslandPointX(islandPoint[0]);
            LocalPlayer.getInstance().setIslandPointY(islandPoint[1]);
        } else if (state == 1) {
        } else {
            resetislandPointState();
        }
        return state;
    }

    public static ActorEntity loadMonster(int id) {
        return loadMonsterInternal(id, false);
    }

    /**
     * Layout is three ints: id, model id, motion id. Any failure returns null.
     */
    public static MascotData loadMascot(int id) {
        try {
            byte[] data = getDBMascot(id);
            if (data == null) {
                return null;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            MascotData mascot = new MascotData();
            mascot.id = readInt(dis);
            mascot.modelId = readInt(dis);
            mascot.motionId = readInt(dis);
            dis.close();
            bais.close();
            return mascot;
        } catch (Exception ie) {
            Logger.log(ie);
            if (LocalPlayer.getInstance().isDebugLog()) {
                Log.d("mascot", "マスコットDB取得:ERROR");
            }
            return null;
        }
    }

    /**
     * Layout: an int attack base, then an int count, then 15 ints per attack. The unnamed reads
     * are fields this client ignores, but they must still be consumed or every later field shifts.
     */
    public static void loadMonsterAttack(int level) {
        try {
            byte[] data = getDBMonsterAttack(level);
            if (data == null) {
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            ActorRegistry registry = ActorRegistry.getInstance();
            registry.setAttackBase(readInt(dis));
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                MonsterAttack mat = new MonsterAttack();
                readInt(dis);
                mat.id = readInt(dis);
                readInt(dis);
                readInt(dis);
                readInt(dis);
                readInt(dis);
                readInt(dis);
                readInt(dis);
                readInt(dis);
                mat.range = readInt(dis);
                mat.angle = readInt(dis);
                mat.damageRate = readInt(dis);
                mat.castTime = readInt(dis);
                mat.motionId = readInt(dis);
                mat.effectId = readInt(dis);
                registry.addAttack(mat);
            }
            dis.close();
            bais.close();
        } catch (Exception ie) {
            ie.printStackTrace();
            Logger.log(ie);
        }
    }

    /**
     * Layout: setting id, locator x, locator y, a short scale, two position ints, target x, target
     * y. The short must be read as a short to keep the offsets aligned.
     */
    public static ActorEntity loadMonsterInternal(int id, boolean effect) {
        try {
            byte[] data = getMonster(id);
            if (data == null) {
                return null;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int settingId = readInt(dis);
            int locatorX = readInt(dis);
            int locatorY = readInt(dis);
            short scale = readShort(dis);
            int colorR = readInt(dis);
            int colorG = readInt(dis);
            int targetX = readInt(dis);
            int targetY = readInt(dis);
            ActorEntity monster = ActorRegistry.getInstance().updateMonster(locatorX, locatorY, targetX, targetY, settingId);
            // Only with effect set is the monster placed on the terrain. The two position ints are
            // used as x and z, with y taken from the area height there. The spawn radius is scale
            // * 100, so a scale of 3 gives 300.
            if (effect && monster != null) {
                monster.setPosition(new ColorTint((float) colorR, AreaManager.getInstance().getHeight((float) colorR, (float) colorG), (float) colorG));
                monster.setSpawnPoint(targetX, targetY, scale * 100);
            }
            dis.close();
            bais.close();
        } catch (IOException ie) {
            if (DebugConfig.getDebugLevel() == 1) {
                ISFramework.printDebug("err: getMonsterFromNative " + ie);
            }
        }
        // Always answers from the registry, so a failed read can still return a monster that was
        // registered earlier, or null.
        return ActorRegistry.getInstance().findMonster(id);
    }

    private static native int GetDBAreaMode(int areaId);

    private static native byte[] GetDBAreaName(int areaId);

    private static native byte[] GetDBNPCName(String areaKey, String npcKey);

    /**
     * The whole record is read before the actor lookup, so a missing actor only skips the effects.
     * The ignored short and the two ignored strings keep later fields aligned. For the ids, -1
     * means "no change".
     */
    public static void applyMonsterHyperMode() {
        try {
            byte[] data = getMonsterHyperMode();
            if (data == null) {
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int objectid = readInt(dis);
            short effectId = readShort(dis);
            short monsterId = readShort(dis);
            short controlId = readShort(dis);
            readShort(dis);
            byte motionId = readByte(dis);
            String effectStatus = readString(dis);
            String cameraStatus = readString(dis);
            readString(dis);
            readString(dis);
            String objectStatus = readString(dis);
            ActorEntity actor = ActorRegistry.getInstance().findActor(objectid);
            if (actor == null) {
                return;
            }
            int areaId = AreaManager.getInstance().getAreaId();
            if (monsterId != -1) {
                actor.changeModel(AreaManager.getArchiveName(areaId), "mob_" + monsterId + ".d4d", 0, 2.0f);
                actor.setAction(ActorEntity.Action.STOP.ordinal());
            }
            // A script object in the current area takes precedence: its model is loaded from the
            // area archive. Otherwise the file comes from the shared effect archive.
            if (-1 < effectId) {
                ItemRecord hypermodeScriptObject = loadScriptObject(effectId, areaId);
                String file;
                String scriptFileName;
                if (hypermodeScriptObject != null) {
                    scriptFileName = AreaManager.getArchiveName(areaId);
                    file = "mob_" + hypermodeScriptObject.modelId + ".d4d";
                } else {
                    // Ids of 1000 and up map into the extra model range: 1005 becomes
                    // extraModelBase + 5. Ids below 1000 index the table directly.
                    short modelEffectId = effectId >= 1000
                            ? (short) (SceneController.getInstance().getModelTable().getExtraModelBase() + effectId % 1000)
                            : effectId;
                    file = SceneController.getInstance().getModelTable().getFileName(modelEffectId);
                    scriptFileName = "effect.zip";
                }
                if (file != null) {
                    ObjectEffectManager.getInstance().attach(scriptFileName, file, actor, 19);
                }
            }
            if (motionId != 0) {
                actor.playMotion(motionId);
            }
            // Camera string format is "type_x_y_zoom_angle". Start and end are set to the same
            // point with 0 and 255 as the last argument. The camera is then synced from the area
            // manager.
            if (cameraStatus.length() > 0) {
                String[] valueCameraEdit = cameraStatus.split("_");
                int cType = Integer.valueOf(valueCameraEdit[0]).intValue();
                int cPointX = Integer.valueOf(valueCameraEdit[1]).intValue();
                int cPointY = Integer.valueOf(valueCameraEdit[2]).intValue();
                int zoomSP = Integer.valueOf(valueCameraEdit[3]).intValue();
                int angle = Integer.valueOf(valueCameraEdit[4]).intValue();
                AreaManager.getInstance().setCameraStart(cType, cPointX, cPointY, 0);
                AreaManager.getInstance().setCameraEnd(cType, cPointX, cPointY, 255);
                CameraControl.setPosition(AreaManager.getInstance().getCameraPosition());
                AreaManager.getInstance().setCameraZoom(zoomSP, angle);
                CameraControl.setZoom(AreaManager.getInstance().getZoom(), AreaManager.getInstance().getAngle());
            }
            // Effect string format is "id_repeat_scaleX_scaleY". One effect plays now and repeat -
            // 1 more are scheduled at i * delay. With repeat 3 the extra two fall at 0 and one
            // delay.
            if (effectStatus.length() > 0) {
                String[] value = effectStatus.split("_");
                int editeffId = Integer.valueOf(value[0]).intValue();
                int editRepeat = Integer.valueOf(value[1]).intValue();
                int editScaleX = Integer.valueOf(value[2]).intValue();
                int editScaleY = Integer.valueOf(value[3]).intValue();
                String changeEditModelId = SceneController.getInstance().getModelTable().getFileName(editeffId);
                if (changeEditModelId != null) {
                    // The numeric id is taken back out of the file name, so it must look like
                    // "effect_<n>.d4d". A name containing both "effect" and "mob" would run both
                    // branches.
                    if (changeEditModelId.indexOf("effect") != -1) {
                        int editModelId = Integer.valueOf(changeEditModelId.replace("effect_", "").replace(".d4d", "")).intValue();
                        ColorTint scale = new ColorTint((float) editScaleX, (float) editScaleY, (float) editScaleX);
                        float tempDelay = EffectManager.getInstance().playEffect(editModelId, 9, actor.getPosition(), scale);
                        for (int i = 0; i < editRepeat - 1; i++) {
                            EffectManager.getInstance().scheduleEffect(editModelId, scale, objectid, ((float) i) * tempDelay);
                        }
                    }
                    if (changeEditModelId.indexOf("mob") != -1) {
                        int iPhaad = Integer.valueOf(changeEditModelId.replace("mob_", "").replace(".d4d", "")).intValue();
                        String mobArchive = AreaManager.getArchiveName(areaId);
                        ColorTint scaleEdit = new ColorTint((float) editScaleX, (float) editScaleY, (float) editScaleX);
                        float tempDelay2 = EffectManager.getInstance().playModelEffect(mobArchive, changeEditModelId, iPhaad, 9, actor.getPosition(), scaleEdit);
                        for (int i2 = 0; i2 < editRepeat - 1; i2++) {
                            EffectManager.getInstance().scheduleEffect(iPhaad, scaleEdit, objectid, ((float) i2) * tempDelay2);
                        }
                    }
                }
            }
            if (controlId > -1) {
                SceneController.getInstance().setControlMode((byte) controlId);
            }
            // Object entries are separated by "/" and their fields by "_". An entry is matched by
            // substring, so one entry can trigger more than one branch.
            if (objectStatus.length() > 0) {
                for (String value2 : objectStatus.split("/")) {
                    if (value2.indexOf("objEX") != -1) {
                        String[] sValue = value2.split("_");
                        int objId = Integer.valueOf(sValue[1]).intValue();
                        int eid = Integer.valueOf(sValue[2]).intValue();
                        ItemRecord hypermodeExObject = loadScriptObject(objId, areaId);
                        String hypermodeExFileName;
                        String exFile;
                        if (hypermodeExObject != null) {
                            hypermodeExFileName = AreaManager.getArchiveName(areaId);
                            exFile = "mob_" + hypermodeExObject.modelId + ".d4d";
                        } else {
                            exFile = SceneController.getInstance().getModelTable().getFileName(objId);
                            hypermodeExFileName = "effect.zip";
                        }
                        if (exFile != null) {
                            ObjectEffectManager.getInstance().attach(hypermodeExFileName, exFile, actor, eid);
                        }
                    }
                    if (value2.indexOf("objscale") != -1) {
                        String[] sValue2 = value2.split("_");
                        int objId2 = Integer.valueOf(sValue2[1]).intValue();
                        // Scale values are sent in thousandths: 1500 becomes 1.5.
                        float scaleX = ((float) Integer.valueOf(sValue2[2]).intValue()) / 1000.0f;
                        float scaleY = ((float) Integer.valueOf(sValue2[3]).intValue()) / 1000.0f;
                        float scaleZ = ((float) Integer.valueOf(sValue2[4]).intValue()) / 1000.0f;
                        ObjectEffectManager.Entry eff = ObjectEffectManager.getInstance().find(objId2);
                        if (eff != null) {
                            eff.getModel().setScale(new ColorTint(scaleX, scaleY, scaleZ));
                        }
                    }
                    if (value2.indexOf("setObjectMob") != -1) {
                        String[] sValue3 = value2.split("_");
                        // The first field is parsed only so a malformed value still throws. Its
                        // value is not used.
                        Integer.valueOf(sValue3[1]).intValue();
                        int eid2 = Integer.valueOf(sValue3[2]).intValue();
                        int modelID = Integer.valueOf(sValue3[3]).intValue();
                        int animID = Integer.valueOf(sValue3[4]).intValue();
                        int loopFlg = Integer.valueOf(sValue3[5]).intValue();
                        if (GameConfig.hyperModeObjectFlag == 1) {
                            String mobFile;
                            // A negative model id names an effect file directly: -12 becomes
                            // "effect_12.d4d". Otherwise the id is looked up in the model table.
                            if (modelID < 0) {
                                modelID *= -1;
                                mobFile = "effect_" + modelID + ".d4d";
                            } else {
                                mobFile = SceneController.getInstance().getModelTable().getFileName(modelID);
                            }
                            if (mobFile != null) {
                                ObjectEffectManager.getInstance().attach("effect.zip", mobFile, actor, eid2);
                                // The animation is started only if the attach actually created an
                                // object. Otherwise the bad model id is reported in chat.
                                if (ObjectEffectManager.getInstance().isLastCreated()) {
                                    ObjectEffectManager.getInstance().playAnimation(eid2, animID, loopFlg);
                                    Log.i("hypertrace", "hypermode_setobjectmodelID:" + modelID);
                                } else {
                                    Log.i("hypertrace", "hypermode_setobject_error modelID:" + modelID);
                                    ChatLog.getInstance().addMessage(8, 0, "modelIDの設定ミスでエフェクト作成出来ません。 modelID:" + modelID);
                                }
                            } else {
                                Log.i("hypertrace", "error" + modelID);
                                ChatLog chatLog = ChatLog.getInstance();
                                chatLog.addMessage(8, 0, "ファイルパスが不備。エフェクト作成出来ません。 filePath:" + mobFile);
                            }
                        }
                    }
                }
            }
        } catch (Exception ie) {
            ie.printStackTrace();
            Logger.log(ie);
            Log.i("hypertrace", "hypermode_error ");
            ChatLog.getInstance().addMessage(8, 0, "ハイパーモードの命令で不備があります。　" + ie);
        }
    }

    /**
     * Field order is id, speed, then y before x. The y value is shifted down by 1. Tile values are
     * scaled by 1000, so x 5 becomes 5000, and speed is scaled the same way.
     */
    private static void updateMonsterMove(DataInputStream dis) throws IOException {
        int monsterId = NativeConnection.readInt(dis);
        int speed = NativeConnection.readInt(dis);
        int dy = NativeConnection.readInt(dis) - 1;
        int dx = NativeConnection.readInt(dis);
        int dir = NativeConnection.readInt(dis);
        ActorEntity monster = ActorRegistry.getInstance().findActor(monsterId);
        if (monster != null) {
            monster.moveTo(dx * 1000, dy * 1000, dir, speed * 1000);
        }
    }

    /**
     * Field order: hp, player id, monster id, exp as ints, then a single byte for the exp source.
     * The defeat message is shown only to the player who got the kill, and only for a nonzero
     * monster id.
     */
    private static void handleDefeatAndExp(DataInputStream dis) throws IOException {
        String addTypeText;
        boolean showExtraMessage = true;
        int hp = NativeConnection.readInt(dis);
        int playerId = NativeConnection.readInt(dis);
        int monsterId = NativeConnection.readInt(dis);
        int exp = NativeConnection.readInt(dis);
        int statFactor = NativeConnection.readByte(dis);
        StringBuilder sbat = new StringBuilder();
        if (playerId == LocalPlayer.getInstance().getPlayerId()) {
            if (monsterId != 0) {
                ActorEntity monster = ActorRegistry.getInstance().findMonster(monsterId);
                if (monster == null) {
                    // Falls back to loading the monster from native data when it is not registered
                    // yet. The name is the part of the DB name before the first "#".
                    monster = loadMonster(monsterId);
                }
                if (monster != null) {
                    int monsterIndex = monster.getMonsterIndex();
                    // The monster index packs the level and the DB index: 1203 reads DB index 3 at
                    // level 12.
                    String[] monsterName = loadDBMonster(monsterIndex % 100, monsterIndex / 100).name.split("#");
                    addTypeText = String.format(ISFramework.getString("format_native_defeated"), monsterName[0]);
                } else {
                    addTypeText = ISFramework.getString("format_native_defeated_enemy");
                }
                sbat.append(addTypeText);
                ChatLog chatLog = ChatLog.getInstance();
                chatLog.addTimedMessage(6, playerId, sbat.toString(), 500);
            }
        }
        DamageEffectBuilder.getInstance().removeTarget(monsterId);
        // With display mode 1 all exp output goes through showExpGain. The branches below apply
        // only to the other mode.
        if (GameConfig.expDisplayMode == 1) {
            showExpGain(exp, statFactor);
        } else if (exp > 0) {
            addTypeText = "";
            int addExpValue = 0;
            // Source codes: 1 quest, 2 scenario, 3 daily login bonus, 6 additional exp, 99 cheat.
            // Any other code gets no label. Only code 6 passes an extra value (1500) to the popup.
            if (statFactor != 0) {
                if (statFactor == 1) {
                    addTypeText = ISFramework.getString("quest");
                } else if (statFactor == 2) {
                    addTypeText = ISFramework.getString("native_scenario");
                } else if (statFactor != 3) {
                    if (statFactor == 6) {
                        addTypeText = ISFramework.getString("add_type_additional_exp");
                        addExpValue = 1500;
                    } else if (statFactor == 99) {
                        addTypeText = ISFramework.getString("native_cheat");
                    }
                } else {
                    addTypeText = ISFramework.getString("add_type_every_day_login_bonus");
                    // The daily login bonus is announced in chat only, without the floating value.
                    showExtraMessage = false;
                }
            }
            // Language type 1 needs a space between the label and the rest of the formatted text.
            if (DebugConfig.getLanguageType() == 1 && addTypeText.length() > 0) {
                addTypeText = addTypeText + " ";
            }
            ChatLog chatLog2 = ChatLog.getInstance();
            chatLog2.addTimedMessage(10, 0, String.format(ISFramework.getString("format_native_receive_exp"), Integer.valueOf(exp), addTypeText), 500);
            if (showExtraMessage) {
                EffectSender.showValue(LocalPlayer.getInstance().getCharacter(), -3966, exp, addExpValue, true);
            }
        } else if (statFactor == 1 || statFactor == 2 || statFactor == 3 || statFactor == 6) {
            ChatLog chatLog3 = ChatLog.getInstance();
            chatLog3.addTimedMessage(8, 0, ISFramework.getString("native_receive_exp_lvmax"), 500);
        }
        // Cleanup and the hp update run for every defeat, including other players' kills and zero
        // exp.
        ServerEntryList.getInstance().remove(monsterId);
        LocalPlayer.getInstance().setHp(hp);
        StatusHud.getInstance().refresh();
    }
}
