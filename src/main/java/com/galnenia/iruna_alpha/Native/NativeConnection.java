package com.galnenia.iruna_alpha.Native;

import game.GuildState;
import game.ItemData;
import game.ItemRecord;
import game.MascotEntry;
import game.MascotStore;
import game.FishItem;
import game.SkillAction;
import game.SkillMessageBuilder;
import game.TextLocalizer;
import game.TransformItem;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseBooleanArray;
import effect.ChatLog;
import effect.DamageEffectBuilder;
import effect.EffectManager;

import com.galnenia.iruna_alpha.ISFramework;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import graphics.ColorTint;

import state.FeatureFlags;
import state.GameState;
import state.MailEntry;

import player.LocalPlayer;
import player.MonsterControl;

import actor.ActorEntity;
import actor.ActorRegistry;

import mission.ItemInfo;
import mission.MissionEntry;
import mission.SceneController;

import field.ActorTable;

import util.DebugConfig;
import util.GameConfig;
import util.Logger;

import area.AreaManager;

// Bridge to the native client library. Most native getters return a byte buffer
// that is read here into game objects.
public class NativeConnection {
    private static SparseBooleanArray flagSet = new SparseBooleanArray();
    private static int busyState = 0;
    public static int counter = 1;
    public static int debugMode = 0;
    private static String cachedText = "";
    private static int mode = 0;
    private static Vector<String> errorLogs;

    static {
        // The libraries load when the class initializes, so they are present before any native
        // method of this class can run.
        System.loadLibrary("sqlite");
        System.loadLibrary("unzip");
        System.loadLibrary("nativeSocket");
        errorLogs = new Vector<>();
    }

    public static void logIslandChargeItem() {
        int chargeItemNum = getChargeIslandItemList()[0];
        int comState = getDebugComState();
        int itemLen = getDebugChItemLen();
        Logger.logExceptionMessage(new Exception(),
                "IslChargeItem num = " + chargeItemNum + "  ComState = " + comState + "  itemLen = " + itemLen);
    }

    /**
     * Returns null when the native side has no record for the area, and an empty string when
     * reading the buffer fails.
     */
    public static String getAreaName(int areaId) {
        String name = "";
        try {
            byte[] data = GetDBAreaName(areaId);
            if (data == null) {
                return null;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            name = readString(dis);
            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return name;
    }

    /**
     * The mascot store is replaced only after the whole list has been read, so a failed read
     * leaves the previous list in place.
     */
    public static void loadMascotList() {
        try {
            byte[] data = getMascotList();
            if (data != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                Vector<MascotEntry> mascots = new Vector<>();
                // The buffer holds a count, then that many pairs of item index and share count.
                int count = readInt(dis);
                for (int i = 0; i < count; i++) {
                    int itemIdx = readInt(dis);
                    int numShare = readInt(dis);
                    MascotEntry mascot = new MascotEntry(itemIdx);
                    mascot.getItem().setItemId(itemIdx);
                    mascot.setShareCount(numShare);
                    mascots.add(mascot);
                }
                MascotStore.getInstance().setMascots(mascots);
                dis.close();
                bais.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
            if (LocalPlayer.getInstance().isDebugUser()) {
                Log.d("mascot", "マスコット所持リスト取得:ERROR");
            }
        }
    }

    /**
     * The five fields are read in the order the native buffer writes them. Null means there is no
     * record or the read failed.
     */
    public static TransformItem getTransformItem(int itemIdx) {
        try {
            byte[] data = getDBTransform(itemIdx);
            if (data == null) {
                return null;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            TransformItem tf = new TransformItem();
            tf.itemId = readInt(dis);
            tf.modelId = readInt(dis);
            tf.scale = readInt(dis);
            tf.speed = readInt(dis);
            tf.duration = readInt(dis);
            dis.close();
            bais.close();
            return tf;
        } catch (Exception e) {
            Logger.logException(e);
            if (LocalPlayer.getInstance().isDebugUser()) {
                Log.d("mascot", "変身アイテムDB取得:ERROR");
            }
            return null;
        }
    }

    /**
     * The native call takes a fixed block of 15 ints. Slot 14 is never set and stays 0. The short
     * index and price are widened to int, keeping their sign.
     */
    public static void sendVendorItemBuy(int uuid, int actorId, short idx, short perPrice, ItemData item,
            long payDeposit) {
        int[] data = new int[15];
        data[0] = uuid;
        data[1] = actorId;
        data[2] = idx;
        data[3] = perPrice;
        data[4] = item.getItemId();
        data[5] = item.getDamageRange()[0];
        data[6] = item.getDamageRange()[1];
        data[7] = item.getRefineLevel();
        data[8] = item.getSlotCount();
        data[9] = item.getDurability();
        data[10] = item.getCount();
        data[11] = item.getColor();
        data[12] = item.getFlags();
        data[13] = item.getSerial();
        vendorItemBuyPayDepositRemote(data, payDeposit);
    }

    public static native void AddMissionKillMonster(String str, int i);

    public static native void AdvanceTime(int i);

    /**
     * A nonzero value enables island item lookups in getIslandItem.
     */
    public static void setIslandMode(int mode2) {
        busyState = mode2;
    }

    /**
     * Each field must be read in buffer order, including the ones that are discarded, or every
     * later field shifts.
     */
    public static FishItem getFishItem(int idx) {
        try {
            byte[] data = getDBFishItem(idx);
            if (data == null) {
                return null;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            FishItem fish = new FishItem();
            fish.id = readInt(dis);
            fish.name = readString(dis);
            fish.type = readInt(dis);
            // These two ints are read only to move past them, which keeps price and the fields
            // after it aligned.
            readInt(dis);
            readInt(dis);
            fish.price = readInt(dis);
            fish.rarity = readInt(dis);
            fish.minSize = readInt(dis);
            fish.maxSize = readInt(dis);
            fish.description = readString(dis);
            dis.close();
            bais.close();
            return fish;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Returns an empty list, never null, when there is no data. A read error keeps the mails
     * parsed so far.
     */
    public static Vector<MailEntry> getMiniMailList(int count) {
        Vector<MailEntry> mails = new Vector<>();
        try {
            byte[] data = getMiniMailTitleList();
            if (data == null) {
                return mails;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            boolean isMailErr = false;
            String mailErrLog = "mailErr ";
            int mailNum = readInt(dis);
            // The entry count in the buffer is capped at the caller's limit. Entries beyond the
            // limit are simply left unread.
            if (mailNum > count) {
                mailNum = count;
            }
            for (int i = 0; i < mailNum; i++) {
                MailEntry mail = new MailEntry();
                mail.id = readInt(dis);
                mail.title = readString(dis);
                mail.sender = readString(dis);
                mail.date = readString(dis);
                // Masking with 255 and casting to byte gives a range of -128..127. For example,
                // 200 becomes -56, and the check below rejects it.
                mail.type = (byte) (readInt(dis) & 255);
                mail.status = (byte) (readInt(dis) & 255);
                // Only types 0..15 are accepted. Any other type is reset to 0 with a placeholder
                // title, and its id and raw type are added to a single log line.
                if (mail.type < 0 || mail.type >= 16) {
                    mailErrLog = mailErrLog + mail.id + ":" + ((int) mail.type) + ",";
                    mail.type = 0;
                    mail.title = "DATA ERROR";
                    isMailErr = true;
                }
                if (GameConfig.convertMailSender == 1) {
                    mail.sender = TextLocalizer.getInstance().convert(mail.sender, mail.id);
                }
                mail.setFlags(true, false);
                mails.add(mail);
            }
            // Bad entries are reported together, in one log call after the loop, not once per
            // mail.
            if (isMailErr) {
                Logger.logExceptionMessage(new Exception(), mailErrLog);
            }
        } catch (IOException e) {
            Logger.logException(e);
            e.printStackTrace();
        }
        return mails;
    }

    public static void refreshUserStatus() {
        applyUserStatus(false);
    }

    // Polls the native HTTP state until it leaves 1 (busy); gives 2 after 60 seconds.
    public static int waitForHttpState() {
        long startgTime = SystemClock.uptimeMillis();
        while (true) {
            int result = checkHttpState();
            if (result != 1) {
                return result;
            }
            if (result == 0) {
                return 0;
            }
            if (result == 2 || SystemClock.uptimeMillis() - startgTime > 60000) {
                return 2;
            }
        }
    }

    public static native void BanAccept();

    /**
     * Applies a batch of position buff events. Each event starts with a kind: 0 adds, 1 depletes,
     * 2 clears. Any exception abandons the rest of the batch.
     */
    public static void applyPositionBuffUpdates() {
        try {
            byte[] data = GetPositionBuffUpdateListFromNative();
            if (data == null) {
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int num = readInt(dis);
            for (int i = 0; i < num; i++) {
                switch (readInt(dis)) {
                    case 0:
                        int avaratUUID = readInt(dis);
                        short skillID = readShort(dis);
                        int skillLv = readByte(dis) & 255;
                        int serial = readByte(dis) & 255;
                        int remainTime = readInt(dis);
                        // Positions arrive as fixed point with 8 fractional bits. For example, 640
                        // / 256.0 = 2.5.
                        float posX = readInt(dis) / 256.0f;
                        float posZ = readInt(dis) / 256.0f;
                        // Any existing buff with the same avatar, skill and serial is removed
                        // first, so a repeated add replaces the buff instead of stacking a second
                        // one.
                        EffectManager.getInstance().removePositionBuff(avaratUUID, skillID, serial, false);
                        // Only X and Z are sent. Y is taken from the terrain height at that point.
                        float posY = AreaManager.getInstance().getHeight(posX, posZ);
                        ColorTint pos = new ColorTint(posX, posY, posZ);
                        ColorTint effScale = new ColorTint(1.0f, 1.0f, 1.0f);
                        if (SkillMessageBuilder.getInstance().canShowEffect(skillID, (byte) 0, avaratUUID)) {
                            // The effect id is the skill id offset by 10000. For example, skill
                            // 120 uses effect 10120.
                            EffectManager.getInstance().addPositionBuff(skillID + 10000, 1, 1, pos, effScale,
                                    avaratUUID, skillID, serial, remainTime);
                        }
                        if (DebugConfig.getDebugFlag() == 1) {
                            Log.i("PosBuff", "PositionBuffAdd: avatarUUID = " + avaratUUID + ", skillID = "
                                    + skillID + ", skillLv = " + skillLv + ", serial = " + serial
                                    + ", remainTime = " + remainTime + ", posX = " + posX + ", posZ = "
                                    + posZ);
                            break;
                        } else {
                            continue;
                        }
                    case 1:
                        int avaratUUID2 = readInt(dis);
                        short skillID2 = readShort(dis);
                        int serial2 = readByte(dis) & 255;
                        EffectManager.getInstance().removePositionBuff(avaratUUID2, skillID2, serial2, false);
                        if (DebugConfig.getDebugFlag() == 1) {
                            Log.i("PosBuff", "PositionBuffDeplete: avatarUUID = " + avaratUUID2 + ", skillID = "
                                    + skillID2 + ", serial = " + serial2);
                        }
                        // A chat notice appears only for the local player's own buffs, and never
                        // for skills 7383 and 7506.
                        SkillAction skl = getEffect(skillID2);
                        if (skl != null && avaratUUID2 == LocalPlayer.getInstance().getAvatarUuid()
                                && skillID2 != 7383 && skillID2 != 7506) {
                            String skilln = String.format(ISFramework.getString("skill_position_buff_deplete"),
                                    skl.getName());
                            ChatLog.getInstance().addMessage(8, 0, skilln);
                            break;
                        } else {
                            break;
                        }
                    default:
                        break;
                    // Kind 2 carries no payload, so nothing more is read from the stream for it.
                    case 2:
                        int[] inEffKeys = {4};
                        EffectManager.getInstance().removeEffects(inEffKeys, -1);
                        break;
                }
            }
        } catch (Exception e) {
            if (DebugConfig.getDebugFlag() == 1) {
                Log.e("PosBuff", "Err at PosBuff: " + e);
            }
        }
    }

    /**
     * Returns a record only for ids 50001..149999 while island mode is nonzero. In every other
     * case it returns null without asking the native side.
     */
    public static ItemRecord getIslandItem(int id) {
        try {
            if (id > 50000 && id < 150000 && busyState != 0) {
                byte[] data = getDBIslandItem(id);
                if (data == null) {
                    return null;
                }
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                ItemRecord item2 = new ItemRecord();
                item2.id = readInt(dis);
                item2.name = readString(dis);
                item2.type = readInt(dis);
                item2.price = readInt(dis);
                item2.level = readInt(dis);
                item2.weight = readInt(dis);
                item2.attack = readInt(dis);
                item2.defense = readInt(dis);
                item2.magicAttack = readInt(dis);
                item2.magicDefense = readInt(dis);
                item2.slot = readInt(dis);
                item2.stackMax = readInt(dis);
                item2.flags = readInt(dis);
                item2.description = readString(dis);
                dis.close();
                bais.close();
                return item2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logExceptionMessage(e, "island item id = " + id);
        }
        return null;
    }

    /**
     * Each mission has a fixed block of 10 shorts for levels, then a list of kill targets and a
     * list of rewards, each list preceded by its own count.
     */
    public static ItemInfo getMissionInfo() {
        try {
            byte[] data = getMissionData();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int missionCnt = readInt(dis);
            ItemInfo mif = new ItemInfo();
            for (int a = 0; a < missionCnt; a++) {
                int id = readInt(dis);
                String name = readString(dis);
                String comment = readString(dis);
                String npcName = readString(dis);
                short[] levels = new short[10];
                for (int i = 0; i < 10; i++) {
                    levels[i] = (short) readShort(dis);
                }
                MissionEntry mid = new MissionEntry(id, name, comment, npcName, levels);
                int killCnt = readInt(dis);
                for (int b = 0; b < killCnt; b++) {
                    // Java evaluates arguments left to right, so each argument consumes the next
                    // field in stream order.
                    mid.addKillTarget(readString(dis), readInt(dis), (short) readShort(dis));
                }
                int rewardCnt = readInt(dis);
                for (int b2 = 0; b2 < rewardCnt; b2++) {
                    mid.addReward(readString(dis), (short) readShort(dis), (short) readShort(dis));
                }
                mif.add(mid);
            }
            dis.close();
            bais.close();
            return mif;
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * The job and guild skill flags are refreshed before the status buffer is read.
     */
    public static void applyUserStatus(boolean sockErr) {
        try {
            LocalPlayer localPlayer = LocalPlayer.getInstance();
            localPlayer.job = getUserJob();
            if (GameState.guildSkillChanged == 1) {
                applyGuildSkillChangeFlags();
            }
            SceneController.getInstance().refresh(sockErr);
            GuildState.getInstance().statusUpdated = true;
            localPlayer.onJobChanged();
            // The returned value is not used here.
            getUserJob();
            byte[] data = getUserStatus();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int hp = readInt(dis);
            int mp = readInt(dis);
            int ex = readInt(dis);
            int nx = readInt(dis);
            localPlayer.setHp(hp);
            localPlayer.setMp(mp);
            localPlayer.setEx(ex);
            localPlayer.setNx(nx);
            // The stream order is fixed: four ints, nine shorts, two ints for exp, then the tenth
            // base stat, then eight bonus shorts, and finally the job fields.
            short str = (short) readShort(dis);
            short dex = (short) readShort(dis);
            short agi = (short) readShort(dis);
            short mag = (short) readShort(dis);
            short vit = (short) readShort(dis);
            short luk = (short) readShort(dis);
            short statusPoint = (short) readShort(dis);
            short skillPoint = (short) readShort(dis);
            short held = (short) readShort(dis);
            int exp = readInt(dis);
            int nexp = readInt(dis);
            localPlayer.setBaseStats(str, dex, agi, mag, vit, luk, statusPoint, skillPoint, held,
                    (short) readShort(dis));
            localPlayer.setExp(exp);
            localPlayer.setNextExp(nexp);
            localPlayer.setBonusStats((short) readShort(dis), (short) readShort(dis), (short) readShort(dis),
                    (short) readShort(dis), (short) readShort(dis), (short) readShort(dis),
                    (short) readShort(dis), (short) readShort(dis));
            // The job class is always read so the stream stays aligned, even when the feature flag
            // replaces its value.
            int jobClass = readInt(dis);
            if (FeatureFlags.isActive()) {
                jobClass = mapDeviceClass();
            }
            // The three reads in these arguments run left to right in stream order.
            localPlayer.setJobInfo(jobClass, readInt(dis), readInt(dis), (short) readShort(dis));
            dis.close();
            bais.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static native boolean CheckEmergencyParentList();

    public static native void CultivationDestruction(int i);

    public static native void CultivationHarvest(int i);

    public static native void CultivationWatering(int i);

    public static void prepareSkill(int sRegist, int targetX, int targetY, int skillID) {
        DamageEffectBuilder.getInstance().show(sRegist, SkillMessageBuilder.getInstance().buildSkillMessage(targetY,
                SkillAction.clampLevel(LocalPlayer.getInstance().getSkillLevel(targetY) + skillID)), targetY);
        skillPreparation(sRegist, targetX, targetY, skillID);
    }

    public static ItemRecord getItem(int id) {
        try {
            byte[] data = getDBItem(id);
            if (data == null) {
                return null;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            ItemRecord item2 = new ItemRecord();
            item2.id = readInt(dis);
            item2.name = readString(dis);
            item2.type = readInt(dis);
            item2.price = readInt(dis);
            item2.level = readInt(dis);
            item2.weight = readInt(dis);
            item2.attack = readInt(dis);
            item2.defense = readInt(dis);
            item2.magicAttack = readInt(dis);
            item2.magicDefense = readInt(dis);
            item2.slot = readInt(dis);
            item2.stackMax = readInt(dis);
            item2.flags = readInt(dis);
            item2.description = readString(dis);
            // With this setting on, the listed types gain flag 64. Type 118 also gains flag 128.
            if (GameConfig.markEquipItems == 1) {
                switch (item2.type) {
                    case 0:
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                    case 7:
                    case 118:
                    case 128:
                        item2.flags |= 64;
                        break;
                }
                if (item2.type == 118) {
                    item2.flags |= 128;
                }
            }
            dis.close();
            bais.close();
            return item2;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
            return null;
        }
    }

    /**
     * The buffer has five sections in a fixed order: id remaps, effects, moves, abnormal states
     * and deletions. Each section starts with a count, and they must be read in this order.
     */
    public static void applyMonsterData() {
        try {
            byte[] data = getMonsterData();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            ActorRegistry actorTable = ActorRegistry.getInstance();
            MonsterControl mc = MonsterControl.getInstance();
            int guildActor = GuildState.getInstance().getGuild().getActorId();
            int lifeActor = LocalPlayer.getInstance().getLifeActorId();
            int guildIslActor = LocalPlayer.getInstance().getGuildIslandActorId();
            int num = readInt(dis);
            for (int i = 0; i < num; i++) {
                int entity = readInt(dis);
                int actor = readInt(dis);
                int own = readInt(dis);
                // "entity" is the id the actor is known by now, and "actor" is the id the server
                // assigns. When the two ids are equal, only the owner changes.
                ActorEntity me = actorTable.findActor(entity);
                ActorEntity you = actorTable.findActor(actor);
                if (me == null) {
                    me = loadMonster(entity);
                }
                if (me != null) {
                    if (you == null) {
                        // The monster currently targeted keeps its target under the new id when it
                        // belongs to the guild.
                        if (mc.getState() == 1 && mc.getTargetId() == entity) {
                            if (own == guildActor) {
                                actorTable.reassign(entity, actor, own);
                                mc.setTarget(actor, 1);
                                mc.setLocked(false);
                            } else {
                                me.setActorId(actor);
                            }
                        } else if (me.isLinked()) {
                            actorTable.reassign(entity, actor, own);
                        } else {
                            loadMonster(actor);
                        }
                        // The stored life and guild island actor ids follow the monster to its new
                        // id.
                        if (own == guildActor) {
                            if (lifeActor == entity) {
                                LocalPlayer.getInstance().setLifeActorId(actor);
                            }
                            if (guildIslActor == entity) {
                                LocalPlayer.getInstance().setGuildIslandActorId(actor);
                            }
                        }
                    } else if (actor == entity) {
                        if (own == 0) {
                            actorTable.detach(actor);
                        } else if (mc.getState() == 1 && mc.getTargetId() == actor && own != guildActor) {
                            mc.cancel();
                        }
                        me.setOwner(own);
                    } else {
                        actorTable.remove(entity);
                    }
                } else if (you != null) {
                    you.setOwner(own);
                } else if (GameConfig.reassignMissingMonsters == 1) {
                    ActorEntity dummy = ActorRegistry.getInstance().findDummy(entity);
                    if (dummy != null) {
                        dummy.setActorId(actor);
                    }
                } else {
                    loadMonsterInternal(actor, true);
                }
            }
            int num2 = readInt(dis);
            for (int i2 = 0; i2 < num2; i2++) {
                int entity2 = readInt(dis);
                // Bytes are masked to give values 0..255.
                int eff = readByte(dis) & 255;
                int conb1 = readByte(dis) & 255;
                int conb2 = readByte(dis) & 255;
                ActorEntity eo = actorTable.findActor(entity2);
                if (eo == null) {
                    eo = loadMonster(entity2);
                }
                if (eo != null) {
                    eo.setEffect(eff, conb1, conb2);
                }
            }
            int num3 = readInt(dis);
            for (int i3 = 0; i3 < num3; i3++) {
                int entity3 = readInt(dis);
                ActorEntity eo2 = actorTable.findActor(entity3);
                if (eo2 == null) {
                    eo2 = loadMonster(entity3);
                }
                short size = (short) readShort(dis);
                float ax = readInt(dis) / 256;
                float ay = readInt(dis) / 256;
                float az = readInt(dis) / 256;
                float rot = readInt(dis) / 256;
                if (eo2 != null) {
                    eo2.moveTo(ax, ay, az, rot, size * 100);
                }
            }
            int abnum = readInt(dis);
            // Abnormal state is a bit set, and only the low 16 bits are checked for missing times.
            for (int i4 = 0; i4 < abnum; i4++) {
                int entity4 = readInt(dis);
                int ab = readInt(dis);
                ActorEntity eo3 = actorTable.findActor(entity4);
                if (eo3 == null) {
                    eo3 = loadMonster(entity4);
                }
                if (eo3 != null) {
                    eo3.setAbnormal(ab);
                    if (GameConfig.fetchAbnormalTime == 1) {
                        // Ask for the remaining times once if any set abnormal bit has none yet
                        int flag = 1;
                        for (int b = 0; b < 16; b++) {
                            if ((ab & flag) != 0 && eo3.getAbnormalTime(flag) == 0) {
                                // One request covers all bits, so the loop stops at the first bit
                                // that has no time.
                                getMonsterAbnormalTime(entity4);
                                break;
                            }
                            flag <<= 1;
                        }
                    }
                }
            }
            int dnum = readInt(dis);
            for (int i5 = 0; i5 < dnum; i5++) {
                int entity5 = readInt(dis);
                ActorRegistry.getInstance().remove(entity5);
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
            if (DebugConfig.getDebugFlag() == 1) {
                ISFramework.debugLog("err: getMonsterDataFromNative " + e);
            }
        }
    }

    /**
     * Positions use the same fixed point with 8 fractional bits, 256 = 1.0.
     */
    public static void applyVicinagePosition() {
        ActorTable actorTable = ActorTable.getInstance();
        try {
            byte[] data = getVicinagePosition();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int num = readInt(dis);
            for (int i = 0; i < num; i++) {
                int id = readInt(dis);
                short cst = (short) readShort(dis);
                int pt = readInt(dis);
                short type = (short) readShort(dis);
                float x = readInt(dis) / 256.0f;
                float z = readInt(dis) / 256.0f;
                int direct = readByte(dis) & 255;
                int stat = readByte(dis) & 255;
                int hp = readInt(dis);
                short lv = (short) readShort(dis);
                short nr = (short) readShort(dis);
                // False marks the id as refreshed during this call.
                flagSet.put(id, false);
                actorTable.updatePosition(id, cst, pt, type, x, z, direct, stat, hp, lv, nr);
            }
            dis.close();
            bais.close();
        } catch (IOException e) {
            Logger.logException(e);
        }
        // Entries not refreshed since the last call are removed; the rest are marked stale
        int setSize = flagSet.size();
        ArrayList<Integer> clas = new ArrayList<>();
        clas.clear();
        for (int i2 = 0; i2 < setSize; i2++) {
            int key = flagSet.keyAt(i2);
            if (flagSet.get(key)) {
                actorTable.remove(key);
                clas.add(Integer.valueOf(key));
            } else {
                flagSet.put(key, true);
            }
        }
        // Ids are deleted after the scan, because deleting during the indexed loop would shift
        // keyAt positions.
        for (int i3 = 0; i3 < clas.size(); i3++) {
            flagSet.delete(clas.get(i3).intValue());
        }
    }

    public static native void DailyRaidChangeSetting(boolean z);

    public static native int DailyRaidGetNewInformation();

    public static native byte[] DailyRaidGetUIInformation();

    public static native void DailyRaidOpenUI();

    public static native void DeleteGuildHomeMiniGameData();

    public static native void DepositMoney(long j);

    public static native void DisplayIslandEquip(boolean z);
}
