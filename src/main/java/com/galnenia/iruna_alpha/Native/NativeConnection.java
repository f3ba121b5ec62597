package com.galnenia.iruna_alpha.Native;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import app.skill.BuffStatus;
import app.skill.MascotInfo;
import app.skill.MessageData;
import app.skill.MessageSource;
import app.skill.UnitManager;
import app.skill.ItemInventory;
import a0.MessageDisplay;
import app.skill.AttackPlan;
import app.skill.ObjectMarker;
import a0.SkillExercise;
import a0.TextTable;
import app.config.Analytics;
import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.field.FieldScene;
import app.field.MapManager;
import app.island.CameraControl;
import app.island.stall.Stall;
import app.island.stall.StallManager;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.skill.BattleState;
import app.skill.BuffSlotInfo;
import app.skill.CharacterStats;
import app.skill.EquipState;
import app.skill.FriendRoster;
import app.skill.GuildMember;
import app.skill.GuildInfo;
import app.skill.GuildQuestEntry;
import app.skill.ProductEntry;
import app.skill.RequirementEntry;
import app.skill.ServerEntry;
import app.skill.PetStatData;
import app.config2.FileSizeTable;
import audio.SePlayer;
import app.skill.GuildMember;
import app.skill.Inventory;
import app.skill.ItemCategory;
import app.skill.ItemData;
import app.skill.NamedId;
import app.skill.ShopItem;
import app.skill.TradeSession;
import app.skill.MascotManager;
import app.skill.MonsterAttack;
import app.ui.AggroTable;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.MascotRecord;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import app.config2.VicinageManager;
import app.ui.DownloadTask;
import app.ui.EffectManager;
import app.ui2.BlacklistEntry;
import app.ui.RareTelopManager;
import charge.ChargeIslandItem;
import charge.ChargeIslandShop;
import data.MascotData;
import app.skill.CharaNameCache;
import game.ChatNameResolver;
import game.TextLocalizer;
import data.StorageNotice;
import data.SynthesisItemInfo;
import app.island2.FishingPreferences;
import game.FishItem;
import app.skill.PlacementRegistry;
import app.skill.StatusSnapshot;
import app.skill.SkillData;
import gamedata.MascotTable;
import gamedata.PartyData;
import geometry.Vector3;
import h0.SkillMath;
import app.ui2.Apostoria;
import app.ui2.MainMenu;
import app.ui2.StatusIconManager;
import k0.StorageSlots;
import l0.AvatarEntry;
import app.relic.CrystaItem;
import app.skill.CreatureHolder;
import app.skill.MascotComment;
import app.skill.MobSpawnDef;
import app.skill.StatusSnapshot;
import menu.ItemMenu;
import menu.PartyPanel;
import mission.ItemInfo;
import mission.MissionEntry;
import app.renbetra.SceneController;
import app.renbetra.ScriptManager;
import app.pet2.PetManager;
import app.pet2.PetTable;
import app.player.MotionManager;
import app.player.EffectTarget;
import profile.CharaProfile;
import relic.RelicCrystal;
import relic.RelicSynthesis;
import app.scene.SceneMode;
import seed.SeedManager;
import app.ui2.MiniMailSettings;
import u0.FlagManager;
import ui.ObjectEffectManager;
import app.ui.StampScreen;
import window.TransformItemWindow;
import world.World;
import app.field.RemainingTime;

// Bridge to the native client library. Most native getters return a byte buffer
// that is read here into game objects.
public class NativeConnection {
    private static SparseBooleanArray flagSet = new SparseBooleanArray();
    private static int busyState      = 0;
	public static int			counter = 1;

    public static int debugMode       = 0;
	private static String  cachedText = "";
	// how often the same chat text was sent in a row
	private static int     mode       = 0;
    /**
     * This is created lazily by flushErrorLog and emptied each time it is flushed.
     */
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
        CrashReporter.reportWithMessage(new Exception(),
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
            CrashReporter.report(e);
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
                Vector<app.skill.FamiliarInfo> mascots = new Vector<>();
                // The buffer holds a count, then that many pairs of item index and share count.
                int count = readInt(dis);
                for (int i = 0; i < count; i++) {
                    int itemIdx = readInt(dis);
                    int numShare = readInt(dis);
                    app.skill.FamiliarInfo mascot = new app.skill.FamiliarInfo(itemIdx);
                    mascot.setIndex(numShare);
                    mascots.add(mascot);
                }
                MascotManager.getInstance().setItems(mascots);
                dis.close();
                bais.close();
            }
        } catch (Exception e) {
            CrashReporter.report(e);
            if (PlayerActor.getInstance2().isDebugUser()) {
                Log.d("mascot", "マスコット所持リスト取得:ERROR");
            }
        }
    }

    /**
     * The five fields are read in the order the native buffer writes them. Null means there is no
     * record or the read failed.
     */
    public static BuffSlotInfo getTransformItem(int itemIdx) {
        try {
            byte[] data = getDBTransform(itemIdx);
            if (data == null) {
                return null;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            BuffSlotInfo tf = new BuffSlotInfo();
            tf.slotA = readInt(dis);
            tf.slotB = readInt(dis);
            tf.slotC = readInt(dis);
            tf.slotD = readInt(dis);
            tf.slotE = readInt(dis);
            dis.close();
            bais.close();
            return tf;
        } catch (Exception e) {
            CrashReporter.report(e);
            if (PlayerActor.getInstance2().isDebugUser()) {
                Log.d("mascot", "変身アイテムDB取得:ERROR");
            }
            return null;
        }
    }

    /**
     * The native call takes a fixed block of 15 ints. Slot 14 is never set and stays 0. The short
     * index and price are widened to int, keeping their sign.
     */
    public static void sendVendorItemBuy(int uuid, int actorId, short idx, short perPrice, ItemCategory item,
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
    /**
     * A fish's master data in the form the fish box (UnitManager) takes it; null when the fish
     * has none.
     */
    public static MessageSource getMessageSource(int idx) {
        FishItem fish = getFishItem(idx);
        if (fish == null) {
            return null;
        }
        MessageSource source = new MessageSource();
        source.index = fish.id;
        source.text = fish.name;
        source.width = fish.type;
        source.maxLength = fish.price;
        source.flags = fish.rarity;
        source.color = fish.minSize;
        source.style = fish.maxSize;
        source.rawLines = fish.description;
        source.lines = fish.description;
        return source;
    }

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
            CrashReporter.report(e);
            return null;
        }
    }

    /**
     * Returns an empty list, never null, when there is no data. A read error keeps the mails
     * parsed so far.
     */
    public static Vector<MiniMailSettings> getMiniMailList(int count) {
        Vector<MiniMailSettings> mails = new Vector<>();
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
                MiniMailSettings mail = new MiniMailSettings();
                mail.mailType = readInt(dis);
                mail.statusText = readString(dis);
                mail.footerText = readString(dis);
                mail.timeStamp = readString(dis);
                // Masking with 255 and casting to byte gives a range of -128..127. For example,
                // 200 becomes -56, and the check below rejects it.
                mail.priority = (byte) (readInt(dis) & 255);
                mail.flags = (byte) (readInt(dis) & 255);
                // Only types 0..15 are accepted. Any other type is reset to 0 with a placeholder
                // title, and its id and raw type are added to a single log line.
                if (mail.priority < 0 || mail.priority >= 16) {
                    mailErrLog = mailErrLog + mail.mailType + ":" + ((int) mail.priority) + ",";
                    mail.priority = 0;
                    mail.statusText = "DATA ERROR";
                    isMailErr = true;
                }
                if (GameConfig.convertMailSender == 1) {
                    mail.footerText = TextLocalizer.getInstance().convert(mail.footerText, mail.mailType);
                }
                mail.updateDisplay(true, false);
                mails.add(mail);
            }
            // Bad entries are reported together, in one log call after the loop, not once per
            // mail.
            if (isMailErr) {
                CrashReporter.reportWithMessage(new Exception(), mailErrLog);
            }
        } catch (IOException e) {
            CrashReporter.report(e);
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
                        EffectManager.getInstance().onTargetChanged(avaratUUID, skillID, serial, false);
                        // Only X and Z are sent. Y is taken from the terrain height at that point.
                        float posY = MapManager.getInstance().getHeight(posX, posZ);
                        Vector3 pos = new Vector3(posX, posY, posZ);
                        Vector3 effScale = new Vector3(1.0f, 1.0f, 1.0f);
                        if (BattleState.getInstance().canShowEffect(skillID, (byte) 0, avaratUUID)) {
                            // The effect id is the skill id offset by 10000. For example, skill
                            // 120 uses effect 10120.
                            EffectManager.getInstance().addSkillEffect(skillID + 10000, 1, 1, pos, effScale,
                                    avaratUUID, skillID, serial, remainTime);
                        }
                        if (ReportConfig.getDebugLevel() == 1) {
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
                        EffectManager.getInstance().onTargetChanged(avaratUUID2, skillID2, serial2, false);
                        if (ReportConfig.getDebugLevel() == 1) {
                            Log.i("PosBuff", "PositionBuffDeplete: avatarUUID = " + avaratUUID2 + ", skillID = "
                                    + skillID2 + ", serial = " + serial2);
                        }
                        // A chat notice appears only for the local player's own buffs, and never
                        // for skills 7383 and 7506.
                        CharacterStats skl = getEffect(skillID2);
                        if (skl != null && avaratUUID2 == PlayerActor.getInstance2().getAvatarUuid()
                                && skillID2 != 7383 && skillID2 != 7506) {
                            String skilln = String.format(ISFramework.getString("skill_position_buff_deplete"),
                                    skl.getName());
                            ChatLogView.getInstance().addMessage(8, 0, skilln);
                            break;
                        } else {
                            break;
                        }
                    default:
                        break;
                    // Kind 2 carries no payload, so nothing more is read from the stream for it.
                    case 2:
                        int[] inEffKeys = {4};
                        EffectManager.getInstance().removeEffectsByType(inEffKeys, -1);
                        break;
                }
            }
        } catch (Exception e) {
            if (ReportConfig.getDebugLevel() == 1) {
                Log.e("PosBuff", "Err at PosBuff: " + e);
            }
        }
    }

    /**
     * Returns a record only for ids 50001..149999 while island mode is nonzero. In every other
     * case it returns null without asking the native side.
     */
    public static ItemCategory getIslandItem(int id) {
        try {
            if (id > 50000 && id < 150000 && busyState != 0) {
                byte[] data = getDBIslandItem(id);
                if (data == null) {
                    return null;
                }
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                ItemCategory item2 = new ItemCategory();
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
            CrashReporter.reportWithMessage(e, "island item id = " + id);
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
            CrashReporter.report(e);
            return null;
        }
    }

    /**
     * The job and guild skill flags are refreshed before the status buffer is read.
     */
    public static void applyUserStatus(boolean sockErr) {
        try {
            PlayerActor localPlayer = PlayerActor.getInstance2();
            localPlayer.job = getUserJob();
            if (GameConfig.isUseGuildSkill == 1) {
                applyGuildSkillChangeFlags();
            }
            StatusIconManager.getInstance().refresh();
            GuildInfo.getInstance().statusUpdated = true;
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
            // (the job type that the relic glass changes) replaces its value.
            int jobClass = readInt(dis);
            if (GameConfig.jobTypeEnabled == 1) {
                jobClass = mapDeviceClass();
            }
            // The three reads in these arguments run left to right in stream order.
            localPlayer.setJobInfo(jobClass, readInt(dis), readInt(dis), (short) readShort(dis));
            dis.close();
            bais.close();
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    public static native boolean CheckEmergencyParentList();

    public static native void CultivationDestruction(int i);

    public static native void CultivationHarvest(int i);

    public static native void CultivationWatering(int i);

    public static void prepareSkill(int sRegist, int targetX, int targetY, int skillID) {
        MascotRecord.getInstance().show(sRegist, BattleState.getInstance().buildSkillMessage(targetY,
                CharacterStats.clampLevel(PlayerActor.getInstance2().getSkillLevel(targetY) + skillID)), targetY);
        skillPreparation(sRegist, targetX, targetY, skillID);
    }

    public static ItemCategory getItem(int id) {
        try {
            byte[] data = getDBItem(id);
            if (data == null) {
                return null;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            ItemCategory item2 = new ItemCategory();
            item2.id = item2.index = readInt(dis);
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
            CrashReporter.report(e);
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
            MobCache actorTable = MobCache.getInstance();
            EffectTarget mc = EffectTarget.getInstance3();
            int guildActor = GuildInfo.getInstance().getGuild().getActorId();
            int lifeActor = PlayerActor.getInstance2().getLifeActorId();
            int guildIslActor = PlayerActor.getInstance2().getGuildIslandActorId();
            int num = readInt(dis);
            for (int i = 0; i < num; i++) {
                int entity = readInt(dis);
                int actor = readInt(dis);
                int own = readInt(dis);
                // "entity" is the id the actor is known by now, and "actor" is the id the server
                // assigns. When the two ids are equal, only the owner changes.
                BattleCharacter me = actorTable.findActor(entity);
                BattleCharacter you = actorTable.findActor(actor);
                if (me == null) {
                    me = loadMonster(entity);
                }
                if (me != null) {
                    if (you == null) {
                        // The monster currently targeted keeps its target under the new id when it
                        // belongs to the guild.
                        if (mc.getMode() == 1 && mc.getTargetId() == entity) {
                            if (own == guildActor) {
                                actorTable.reassign(entity, actor, own);
                                mc.setTarget(actor, 1);
                                mc.setTargetLock(false);
                            } else {
                                me.setId(actor);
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
                                PlayerActor.getInstance2().setLifeActorId(actor);
                            }
                            if (guildIslActor == entity) {
                                PlayerActor.getInstance2().setGuildIslandActorId(actor);
                            }
                        }
                    } else if (actor == entity) {
                        if (own == 0) {
                            actorTable.detach(actor);
                        } else if (mc.getMode() == 1 && mc.getTargetId() == actor && own != guildActor) {
                            mc.clearTarget();
                        }
                        me.setTargetZ(own);
                    } else {
                        actorTable.remove(entity);
                    }
                } else if (you != null) {
                    you.setTargetZ(own);
                } else if (GameConfig.reassignMissingMonsters == 1) {
                    BattleCharacter dummy = MobCache.getInstance().lookupMob(entity);
                    if (dummy != null) {
                        dummy.setId(actor);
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
                BattleCharacter eo = actorTable.findActor(entity2);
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
                BattleCharacter eo2 = actorTable.findActor(entity3);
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
                BattleCharacter eo3 = actorTable.findActor(entity4);
                if (eo3 == null) {
                    eo3 = loadMonster(entity4);
                }
                if (eo3 != null) {
                    eo3.setAbnormal(ab);
                    if (GameConfig.abnormalTimeEnabled == 1) {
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
                MobCache.getInstance().remove(entity5);
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
            if (ReportConfig.getDebugLevel() == 1) {
                ISFramework.debugLog("err: getMonsterDataFromNative " + e);
            }
        }
    }

    /**
     * Positions use the same fixed point with 8 fractional bits, 256 = 1.0.
     */
    public static void applyVicinagePosition() {
        VicinageManager actorTable = VicinageManager.getInstance();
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
            CrashReporter.report(e);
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

    public static boolean isNotBusy() {
        if (busyState == 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads three ints (x, y, z) from the native warp buffer and warps the player there. If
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
            PlayerActor.getInstance2().warpTo(new Vector3(warpX, warpY, warpZ));
        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }

    // Keeps only the items whose item data has flag 0x800000 set.
    public static List<ShopItem> filterItemsWithFlag(List<ShopItem> items) {
        Iterator<ShopItem> iterator = items.iterator();
        List<ShopItem> filtered = new ArrayList<>();
        while (iterator.hasNext()) {
            ShopItem item = iterator.next();
            ItemCategory itemData = getItem(item.getItemId());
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
    public static ItemCategory loadDBMonster(int monsterIndex, int level) {
        try {
            byte[] data = getDBMonster(monsterIndex, level);
            if (data == null) {
                return null;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            ItemCategory monsterDBData = readItemRecord(dis);
            dis.close();
            bais.close();
            return monsterDBData;
        } catch (Exception ie) {
            ie.printStackTrace();
            CrashReporter.report(ie);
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
                MobCache.getInstance().updateMonster(locatorX, locatorY, targetX, targetY, settingId);
            }
            dis.close();
            bais.close();
        } catch (IOException ie) {
            if (ReportConfig.getDebugLevel() == 1) {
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
            CrashReporter.report(ie);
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
    public static int addItem(ShopItem item) {
        int[] options = item.getSlotCards();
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
        return addItemBag(item.getItemId(), first, second, (short) item.getType(), (short) item.getCategory(), (short) item.getSubCategory(),
                item.getRefineLevel(), (short) item.getDurability(), (byte) item.getFlag(), item.getCount());
    }

    public static native byte[] GetPositionBuffUpdateListFromNative();

    public static native byte[] GetMidwayParticipantData();

    public static native void GetDepositMoneyInfo();

    private static native byte[] GetResultDepositMoneyInfo();

    public static native byte[] GetPetStatusData(int petId);

    // True when at least one of the items has item data without flag 8.
    public static boolean hasVisibleItem(ArrayList<Integer> itemIds) {
        for (Integer itemId : itemIds) {
            ItemCategory itemData = getItem(itemId);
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
            PlayerActor.getInstance2().setIslandPointX(islandPoint[0]);
            PlayerActor.getInstance2().setIslandPointY(islandPoint[1]);
        } else if (state == 1) {
        } else {
            resetislandPointState();
        }
        return state;
    }

    public static BattleCharacter loadMonster(int id) {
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
            CrashReporter.report(ie);
            if (PlayerActor.getInstance2().isDebugLog()) {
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
            MobCache registry = MobCache.getInstance();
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
            CrashReporter.report(ie);
        }
    }

    /**
     * Layout: setting id, locator x, locator y, a short scale, two position ints, target x, target
     * y. The short must be read as a short to keep the offsets aligned.
     */
    public static BattleCharacter loadMonsterInternal(int id, boolean effect) {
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
            MobCache.getInstance().getOrCreateMob(id, settingId, locatorX, locatorY, 0);
            BattleCharacter monster = MobCache.getInstance().updateMonster(locatorX, locatorY, targetX, targetY, id);
            // Only with effect set is the monster placed on the terrain. The two position ints are
            // used as x and z, with y taken from the area height there. The spawn radius is scale
            // * 100, so a scale of 3 gives 300.
            if (effect && monster != null) {
                monster.setPosition(new Vector3((float) colorR, MapManager.getInstance().getHeight((float) colorR, (float) colorG), (float) colorG));
                monster.setSpawnPoint(targetX, targetY, scale * 100);
            }
            dis.close();
            bais.close();
        } catch (IOException ie) {
            if (ReportConfig.getDebugLevel() == 1) {
                ISFramework.printDebug("err: getMonsterFromNative " + ie);
            }
        }
        // Always answers from the registry, so a failed read can still return a monster that was
        // registered earlier, or null.
        return MobCache.getInstance().findMonster(id);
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
            BattleCharacter actor = MobCache.getInstance().findActor(objectid);
            if (actor == null) {
                return;
            }
            int areaId = MapManager.getInstance().getAreaId();
            if (monsterId != -1) {
                actor.loadMbacZip(MapManager.getMapPath(areaId), "mob_" + monsterId + ".d4d", 0, 2.0f);
                actor.setAction(BattleCharacter.Action.STOP.ordinal());
            }
            // A script object in the current area takes precedence: its model is loaded from the
            // area archive. Otherwise the file comes from the shared effect archive.
            if (-1 < effectId) {
                ItemCategory hypermodeScriptObject = loadScriptObject(effectId, areaId);
                String file;
                String scriptFileName;
                if (hypermodeScriptObject != null) {
                    scriptFileName = MapManager.getMapPath(areaId);
                    file = "mob_" + hypermodeScriptObject.modelId + ".d4d";
                } else {
                    // Ids of 1000 and up map into the extra model range: 1005 becomes
                    // extraModelBase + 5. Ids below 1000 index the table directly.
                    short modelEffectId = effectId >= 1000
                            ? (short) (SceneController.getInstance().getExtraModelBase() + effectId % 1000)
                            : effectId;
                    file = SceneController.getInstance().getModelFile(modelEffectId);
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
                MapManager.getInstance().setCameraStart(cType, cPointX, cPointY, 0);
                MapManager.getInstance().setCameraEnd(cType, cPointX, cPointY, 255);
                CameraControl.setPosition(MapManager.getInstance().getCameraPosition());
                MapManager.getInstance().setCameraZoom(zoomSP, angle);
                CameraControl.setZoom(MapManager.getInstance().getZoom(), MapManager.getInstance().getAngle());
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
                String changeEditModelId = SceneController.getInstance().getModelFile(editeffId);
                if (changeEditModelId != null) {
                    // The numeric id is taken back out of the file name, so it must look like
                    // "effect_<n>.d4d". A name containing both "effect" and "mob" would run both
                    // branches.
                    if (changeEditModelId.indexOf("effect") != -1) {
                        int editModelId = Integer.valueOf(changeEditModelId.replace("effect_", "").replace(".d4d", "")).intValue();
                        Vector3 scale = new Vector3((float) editScaleX, (float) editScaleY, (float) editScaleX);
                        float tempDelay = EffectManager.getInstance().playEffect(editModelId, 9, actor.getPosition(), scale);
                        for (int i = 0; i < editRepeat - 1; i++) {
                            EffectManager.getInstance().addDelayedEffect(editModelId, scale, objectid, ((float) i) * tempDelay);
                        }
                    }
                    if (changeEditModelId.indexOf("mob") != -1) {
                        int iPhaad = Integer.valueOf(changeEditModelId.replace("mob_", "").replace(".d4d", "")).intValue();
                        String mobArchive = MapManager.getMapPath(areaId);
                        Vector3 scaleEdit = new Vector3((float) editScaleX, (float) editScaleY, (float) editScaleX);
                        float tempDelay2 = EffectManager.getInstance().addNamedEffect(mobArchive, changeEditModelId, iPhaad, 9, actor.getPosition(), scaleEdit);
                        for (int i2 = 0; i2 < editRepeat - 1; i2++) {
                            EffectManager.getInstance().addDelayedEffect(iPhaad, scaleEdit, objectid, ((float) i2) * tempDelay2);
                        }
                    }
                }
            }
            if (controlId > -1) {
                ScriptManager.getInstance().setActionState((byte) controlId);
            }
            // Object entries are separated by "/" and their fields by "_". An entry is matched by
            // substring, so one entry can trigger more than one branch.
            if (objectStatus.length() > 0) {
                for (String value2 : objectStatus.split("/")) {
                    if (value2.indexOf("objEX") != -1) {
                        String[] sValue = value2.split("_");
                        int objId = Integer.valueOf(sValue[1]).intValue();
                        int eid = Integer.valueOf(sValue[2]).intValue();
                        ItemCategory hypermodeExObject = loadScriptObject(objId, areaId);
                        String hypermodeExFileName;
                        String exFile;
                        if (hypermodeExObject != null) {
                            hypermodeExFileName = MapManager.getMapPath(areaId);
                            exFile = "mob_" + hypermodeExObject.modelId + ".d4d";
                        } else {
                            exFile = SceneController.getInstance().getModelFile(objId);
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
                            eff.getModel().setScale(new Vector3(scaleX, scaleY, scaleZ));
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
                                mobFile = SceneController.getInstance().getModelFile(modelID);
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
                                    ChatLogView.getInstance().addMessage(8, 0, "modelIDの設定ミスでエフェクト作成出来ません。 modelID:" + modelID);
                                }
                            } else {
                                Log.i("hypertrace", "error" + modelID);
                                ChatLogView chatLog = ChatLogView.getInstance();
                                chatLog.addMessage(8, 0, "ファイルパスが不備。エフェクト作成出来ません。 filePath:" + mobFile);
                            }
                        }
                    }
                }
            }
        } catch (Exception ie) {
            ie.printStackTrace();
            CrashReporter.report(ie);
            Log.i("hypertrace", "hypermode_error ");
            ChatLogView.getInstance().addMessage(8, 0, "ハイパーモードの命令で不備があります。　" + ie);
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
        BattleCharacter monster = MobCache.getInstance().findActor(monsterId);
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
        if (playerId == PlayerActor.getInstance2().getPlayerId()) {
            if (monsterId != 0) {
                BattleCharacter monster = MobCache.getInstance().findMonster(monsterId);
                if (monster == null) {
                    // Falls back to loading the monster from native data when it is not registered
                    // yet. The name is the part of the DB name before the first "#".
                    monster = loadMonster(monsterId);
                }
                if (monster != null) {
                    int monsterIndex = monster.getDisplayId();
                    // The monster index packs the level and the DB index: 1203 reads DB index 3 at
                    // level 12.
                    String[] monsterName = loadDBMonster(monsterIndex % 100, monsterIndex / 100).name.split("#");
                    addTypeText = String.format(ISFramework.getString("format_native_defeated"), monsterName[0]);
                } else {
                    addTypeText = ISFramework.getString("format_native_defeated_enemy");
                }
                sbat.append(addTypeText);
                ChatLogView chatLog = ChatLogView.getInstance();
                chatLog.addTimedMessage(6, playerId, sbat.toString(), 500);
            }
        }
        MascotRecord.getInstance().onTargetRemoved(monsterId);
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
            if (ReportConfig.getLanguageType() == 1 && addTypeText.length() > 0) {
                addTypeText = addTypeText + " ";
            }
            ChatLogView chatLog2 = ChatLogView.getInstance();
            chatLog2.addTimedMessage(10, 0, String.format(ISFramework.getString("format_native_receive_exp"), Integer.valueOf(exp), addTypeText), 500);
            if (showExtraMessage) {
                DamageTextManager.showValue(PlayerActor.getInstance2().getCharacter(), -3966, exp, addExpValue, true);
            }
        } else if (statFactor == 1 || statFactor == 2 || statFactor == 3 || statFactor == 6) {
            ChatLogView chatLog3 = ChatLogView.getInstance();
            chatLog3.addTimedMessage(8, 0, ISFramework.getString("native_receive_exp_lvmax"), 500);
        }
        // Cleanup and the hp update run for every defeat, including other players' kills and zero
        // exp.
        MobCache.getInstance().remove(monsterId);
        PlayerActor.getInstance2().setHp(hp);
        PlayerActor.getInstance2().refresh();
    }
    private static String savedText = "";

    /**
     * Fields are read in the fixed order position, type, item number, pattern byte, power,
     * accuracy, critical, fumble. They are read even when the attack pattern setting is off, so
     * the stream stays aligned for whatever is read next.
     */
    private static void receiveAttackPacket(DataInputStream reader) throws IOException {
        int pos = readInt(reader);
        int type = readInt(reader);
        int item_no = readInt(reader);
        byte p = readByte(reader);
        int power = readInt(reader);
        int accuracy = readInt(reader);
        int critical = readInt(reader);
        int fumble = readInt(reader);
        // Accuracy, critical and fumble are bundled into one value that is handed on to the party
        // with the attack.
        Vector3 info = new Vector3(accuracy, critical, fumble);
        if (GameConfig.attackPatternEnabled == 1) {
            if (PlayerActor.getInstance2().isDebug()) {
                ChatLogView.getInstance().addMessage(0, 0, "新攻撃受信　パターン：" + ((int) p));
            }
            PartyData.getInstance().receiveAttack(pos, type, item_no, p, power, info);
        }
    }

    public static SparseArray<RelicCrystal> getRelicCrystalList() {
        SparseArray<RelicCrystal> datas = new SparseArray<>();
        byte[] conv_data = getDBRelicCrystalAll();
        // An empty buffer returns null rather than an empty array, so callers must tell "no data"
        // apart from "zero crystals".
        if (conv_data.length == 0) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(conv_data);
        DataInputStream dai = new DataInputStream(bais);
        try {
            // Buffer layout: a count, then for each crystal an id, three strings and three ints,
            // in this order. Entries with a repeated id overwrite the earlier one in the array.
            int count = readInt(dai);
            for (int i = 0; i < count; i++) {
                int id = readInt(dai);
                String name = readString(dai);
                String name_multiple = readString(dai);
                String script = readString(dai);
                // The stored script has one wrapping character at each end, which is cut off here.
                // For a stored value of length 10, characters 1 through 8 are kept and the result
                // has length 8.
                String script2 = script.substring(1, script.length() - 1);
                int result1 = readInt(dai);
                int result2 = readInt(dai);
                int result3 = readInt(dai);
                RelicCrystal lateData = new RelicCrystal(id, name, name_multiple, script2, result1, result2, result3);
                datas.put(id, lateData);
            }
        } catch (IOException e) {
            if (PlayerActor.getInstance2().isDebug()) {
                ISFramework.debugLog("Exception getDBRelicCrystalAllFromNative " + e);
            }
        } finally {
            try {
                dai.close();
            } catch (IOException e2) {
            }
            try {
                bais.close();
            } catch (IOException e3) {
            }
        }
        return datas;
    }

    /**
     * HP and MP amounts of zero or below are read but ignored. Only HP recovery shows a floating
     * effect.
     */
    private static void applyStatusRecovery(DataInputStream data) throws IOException {
        int hp = readInt(data);
        int mp = readInt(data);
        if (hp > 0) {
            PlayerActor.getInstance2().recoverHp(hp);
            MascotRecord.getInstance().recordAilmentDamage(MascotRecord.DamageKind.STATUS_AILMENT_RECOVERY, -1, hp);
        }
        if (mp > 0) {
            PlayerActor.getInstance2().recoverMp(mp);
        }
    }

    public static void applyVicinageMascots() {
        try {
            byte[] conv_data = getVicinageMascot();
            if (conv_data != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(conv_data);
                DataInputStream dai = new DataInputStream(bais);
                int count = readInt(dai);
                for (int i = 0; i < count; i++) {
                    int tactics_id = readInt(dai);
                    // Each tactics entry always carries exactly 31 slots, each an item id and a
                    // quality pair. This count must match the writer of the buffer, or every later
                    // entry is read out of step.
                    for (int n = 0; n < 31; n++) {
                        int item_id = readInt(dai);
                        int quality = readInt(dai);
                        // A slot counts as empty when either the item id or the quality is zero,
                        // so a quality of 0 clears the slot even when an item id is present.
                        if (item_id == 0 || quality == 0) {
                            MascotTable.getInstance().clearMascot(tactics_id, n, item_id);
                        } else {
                            MascotTable.getInstance().setMascot(tactics_id, n, item_id);
                        }
                    }
                }
                dai.close();
                bais.close();
            }
        } catch (Exception e) {
            CrashReporter.report(e);
            if (PlayerActor.getInstance2().isDebug()) {
                Log.d("mascot", "他人のマスコット情報取得失敗");
            }
            MascotTable.getInstance().clear();
        }
    }

    public static native void InitGuildBoardState();

    public static native void InitializeGroupChat();

    public static native void InitializeMigrationCharacter();

    public static native void InitializeMigrationStorage();

    public static native int InitializeStall();

    public static native boolean IsGuildBoardTimeStampUpdate();

    public static native boolean IsGuildBoardUpdate();

    public static native void IsPutAwayHouse(int itemId);

    public static native void IslImportPetStorage();

    public static native void IslandPetChangeTraining(int petId, char training);

    public static native void IslandPetDeposit(int petId, int slot);

    public static native void IslandPetPickup(int petId);

    public static native void ItemCramChange(int slot, int index, int targetSlot, int targetIndex);

    public static native void ItemDispose(int itemIndex, short count);

    public static native void ItemLock(int itemIndex, byte lock);

    public static native void ItemSetInOrder();

    public static native void ItemStateInit();

    public static String getItemScript(int id) {
        String result = null;
        try {
            byte[] conv_data = getDBItemScriptData(id);
            // A null buffer means no script for this id and returns null. A parse failure also
            // returns null, and shows a chat notice only in debug mode.
            if (conv_data == null) {
                return null;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(conv_data);
            DataInputStream dai = new DataInputStream(bais);
            result = readString(dai);
            dai.close();
            bais.close();
            return result;
        } catch (Exception e) {
            if (!PlayerActor.getInstance2().isDebug()) {
                return result;
            }
            ChatLogView.getInstance().addMessage(8, 0, "getDBScriptFromNative scriptの取得に失敗しました。");
            return result;
        }
    }

    public static Stall getOtherShelfItemList() {
        Stall item_list = new Stall();
        readItemsInto(item_list, getOtherShelfItemListData());
        return item_list;
    }

    /**
     * Handles one enemy attack hitting num targets. Per-target records are HP, flags and reflected
     * damage. Chat lines are collected in msgs and posted together at the end, all at the height
     * of the first target's damage text.
     */
    private static void processEnemyAttackResult(DataInputStream dis) throws IOException {
        int local_actor_id = PlayerActor.getInstance2().getActorId();
        FriendRoster skill_table = GuildInfo.getInstance().getSkillSlotTable();
        int src_actor_id = readInt(dis);
        // The region is one byte read as unsigned, giving 0 to 255.
        int region = readByte(dis) & 255;
        BattleCharacter src_actor = MobCache.getInstance().findActor(src_actor_id);
        // An attacker that is not yet registered is loaded by id. If that also fails, src_actor
        // stays null, the name falls back to the unknown-enemy text, and no attack info is looked
        // up.
        if (src_actor == null) {
            src_actor = loadMonster(src_actor_id);
        }
        SkillData skilldata = null;
        if (src_actor != null) {
            // Attack info is keyed by the last two decimal digits of the monster code. For code
            // 1234 the key is 34, and the region selects the entry within it.
            skilldata = MobCache.getInstance().getSpawnEntry(src_actor.getKind() % 100, region);
        }
        int num = readInt(dis);
        String src_actor_name = src_actor != null ? src_actor.getName() : ISFramework.getText("unknown_enemy");
        Vector<String> msgs = new Vector<>();
        boolean range_attack_flag = false;
        boolean big_wave_flag = false;
        // The default text height is 200. Only the first target can replace it, and only when flag
        // bit 512 is clear. The value from getDamageTextY is lowered by 500, so 900 becomes 400.
        int damage_y = 200;
        for (int i = 0; i < num; i++) {
            int target_actor_id = readInt(dis);
            int damage2 = readInt(dis);
            int hp = readInt(dis);
            int flag = readInt(dis);
            short deffence_damage = readShort(dis);
            if (i == 0 && (flag & 512) == 0) {
                damage_y = MobCache.getInstance().getDamageTextY(target_actor_id, src_actor_id, damage2, region, flag) - 500;
            }
            int player_type = getPlayerStatusCode(target_actor_id);
            if (target_actor_id == local_actor_id) {
                PlayerActor.getInstance2().setAttacker(src_actor);
                PlayerActor.getInstance2().setHp(hp);
            }
            // The range or girth notice is added only once, at the front of the chat lines, and
            // only from the second target on. A single-target hit never produces it.
            if ((player_type == 1 || player_type == 4) && skilldata != null && i != 0 && !range_attack_flag) {
                if (skilldata.isRangeAttack()) {
                    msgs.insertElementAt(String.format(ISFramework.getText("format_native_range_attack_from"), src_actor_name), 0);
                } else if (skilldata.isGirthAttack()) {
                    msgs.insertElementAt(String.format(ISFramework.getText("format_native_girth_attack_from"), src_actor_name), 0);
                }
                range_attack_flag = true;
            }
            StringBuilder sb = new StringBuilder();
            FieldCharacter partyyer_actor = VicinageManager.getInstance().findActor(target_actor_id);
            // The skill slot table is keyed by the owner's id for summons and by the target's own
            // id otherwise. Targets that are not the local player and are not in the actor table
            // are skipped entirely.
            int has_guild;
            if (local_actor_id != target_actor_id) {
                if (partyyer_actor == null) {
                    continue;
                }
                // A summon is looked up by its owner's id
                if (partyyer_actor.isSummonUnit()) {
                    has_guild = partyyer_actor.getOwnerId();
                } else {
                    has_guild = target_actor_id;
                }
            } else {
                has_guild = target_actor_id;
            }
            boolean in_table = skill_table.findSlot(has_guild) != null;
            // Zero damage counts as a miss unless flag bit 32 is set. With bit 32 set, zero damage
            // goes through the damage branch instead.
            if (damage2 == 0 && (flag & 32) == 0) {
                int miss_color = -8388480;
                if (local_actor_id != target_actor_id) {
                    // Other players not in the skill table, and not player type 4, show the miss
                    // only when the setting to show others' damage is on. Bit 64 changes the miss
                    // colour for listed targets.
                    if (!in_table && player_type != 4) {
                        if (!VicinageManager.getInstance().isOtherDamageHidden()) {
                            DamageTextManager.addStaticText(partyyer_actor.getPosition(), -65536, "MISS", (byte) 15);
                        }
                    } else {
                        int text_type;
                        if (player_type == 4) {
                            text_type = 1;
                        } else {
                            text_type = 2;
                        }
                        if ((flag & 64) != 0) {
                            MascotRecord.getInstance().reset();
                            DamageTextManager.addStaticText(partyyer_actor.getPosition(), -8388480, "MISS", (byte) text_type);
                        } else {
                            MascotRecord.getInstance().reset();
                            DamageTextManager.addStaticText(partyyer_actor.getPosition(), -65536, "MISS", (byte) text_type);
                        }
                    }
                    if ((flag & 16) != 0) {
                        EffectManager.getInstance().addEffectEntry(target_actor_id, damage_y);
                    }
                } else {
                    if ((flag & 4) != 0) {
                        msgs.add(ISFramework.getText("native_devotion"));
                    } else if ((flag & 16) != 0) {
                        EffectManager.getInstance().addEffectEntry(target_actor_id, damage_y);
                    }
                    // The local miss colour stays the initial value when bit 64 is set, and is red
                    // otherwise. The position is the same in both cases.
                    Vector3 miss_pos;
                    if ((flag & 64) != 0) {
                        miss_pos = PlayerActor.getInstance2().getPosition();
                    } else {
                        miss_pos = PlayerActor.getInstance2().getPosition();
                        miss_color = -65536;
                    }
                    DamageTextManager.addStaticText(miss_pos, miss_color, "MISS", (byte) 1);
                    MascotRecord.getInstance().addDamageSimple(src_actor_id, MascotRecord.DamageKind.NORMAL_DAMAGE, region, false, 0);
                }
            } else {
                // The continuous-attack notice is checked once per packet, on the first damaging
                // hit. It reads the next monster record, the last two digits plus one, and reports
                // that record's hit count for this region only when that count is above 1.
                if (!big_wave_flag && skilldata != null) {
                    if (GameConfig.continuousAttackNotice == 1 && skilldata.isContinuousAttack()) {
                        ItemCategory tmp_dbitem = loadDBMonster(src_actor.getKind() % 100, src_actor.getKind() / 100);
                        if (tmp_dbitem != null && (tmp_dbitem.flags & 64) != 0) {
                            ItemCategory next_dbitem = loadDBMonster((src_actor.getKind() % 100) + 1, src_actor.getKind() / 100);
                            if (next_dbitem != null) {
                                int num_big_wave = next_dbitem.getHitCount(region);
                                if (num_big_wave > 1) {
                                    msgs.insertElementAt(String.format(ISFramework.getText("format_native_Continuous_attack_from"),
                                            src_actor_name, Integer.valueOf(num_big_wave)), 0);
                                }
                            }
                        }
                    }
                    big_wave_flag = true;
                }
                boolean is_damage;
                if (local_actor_id != target_actor_id) {
                    // Other targets with an empty name are skipped before any text or chat line is
                    // produced.
                    if (partyyer_actor == null || partyyer_actor.getName().length() <= 0) {
                        continue;
                    }
                    is_damage = false;
                } else {
                    is_damage = true;
                }
                boolean is_critical = false;
                if ((flag & 2) != 0) {
                    is_critical = true;
                }
                if (local_actor_id != target_actor_id) {
                    // Player types 2 and 4 get parry effects, magic-parry effects and guard
                    // handling. Other types only get plain damage text when the setting to show
                    // others' damage is on.
                    if (player_type != 2 && player_type != 4) {
                        if (!VicinageManager.getInstance().isOtherDamageHidden()) {
                            if (damage2 == 0) {
                                DamageTextManager.addStaticText(partyyer_actor.getPosition(), -65536, "MISS", (byte) 15);
                            } else {
                                DamageTextManager.addTextAt(partyyer_actor.getPosition(), -65536, damage2, damage_y, (byte) 15);
                            }
                        }
                    } else {
                        if ((flag & 8) != 0 && partyyer_actor != null) {
                            msgs.add(String.format(ISFramework.getText("skill_pali"), partyyer_actor.getName()));
                            CharacterStats seff2 = getEffect(7043);
                            seff2.setCount(1);
                            EffectManager.getInstance().addAttachedEffect(seff2.getEffectNo(), seff2.getEffectType(), 1, partyyer_actor.getPosition(), partyyer_actor.getPosition(), partyyer_actor.getDirection().clone(), 0.0f, -1.0f);
                            SePlayer.getInstance().playItem(seff2, 0);
                        }
                        if ((flag & 256) != 0 && partyyer_actor != null) {
                            msgs.add(String.format(ISFramework.getText("skill_magic_parry"), partyyer_actor.getName()));
                            CharacterStats seff3 = getEffect(7043);
                            seff3.setCount(1);
                            EffectManager.getInstance().addAttachedEffect(seff3.getEffectNo(), seff3.getEffectType(), 1, partyyer_actor.getPosition(), partyyer_actor.getPosition(), partyyer_actor.getDirection().clone(), 0.0f, -1.0f);
                            SePlayer.getInstance().playItem(seff3, 0);
                        }
                        if ((flag & 128) != 0) {
                            EffectManager.getInstance().addEffectEntry(local_actor_id, damage_y);
                        }
                        if ((flag & 512) != 0) {
                            // Flag bit 512 makes the attacker react as guarded. This is the same
                            // bit that kept the first target from setting the text height.
                            src_actor.interrupt();
                        }
                        int text_type;
                        if (player_type == 4) {
                            text_type = 1;
                        } else {
                            text_type = 2;
                        }
                        if (damage2 == 0) {
                            DamageTextManager.addStaticText(partyyer_actor.getPosition(), -65536, "MISS", (byte) text_type);
                        } else {
                            DamageTextManager.addTextAt(partyyer_actor.getPosition(), -65536, damage2, damage_y, (byte) text_type);
                        }
                    }
                } else {
                    if ((flag & 8) != 0) {
                        msgs.add(ISFramework.getText("native_parry"));
                        CharacterStats seff = getEffect(7043);
                        seff.setCount(1);
                        EffectManager.getInstance().addAttachedEffect(seff.getEffectNo(), seff.getEffectType(), 1, PlayerActor.getInstance2().getPosition(), PlayerActor.getInstance2().getPosition(), PlayerActor.getInstance2().getDirection().clone(), 0.0f, -1.0f);
                        SePlayer.getInstance().playItem(seff, 0);
                    }
                    if ((flag & 256) != 0) {
                        msgs.add(ISFramework.getText("native_magic_parry"));
                        CharacterStats seff = getEffect(7043);
                        seff.setCount(1);
                        EffectManager.getInstance().addAttachedEffect(seff.getEffectNo(), seff.getEffectType(), 1, PlayerActor.getInstance2().getPosition(), PlayerActor.getInstance2().getPosition(), PlayerActor.getInstance2().getDirection().clone(), 0.0f, -1.0f);
                        SePlayer.getInstance().playItem(seff, 0);
                    }
                    // The reflect end notice appears only when the reflect notice mode is 0, flag
                    // bit 1 is set, and skill 107 has been learned.
                    if (GameConfig.reflectNoticeMode == 0 && (flag & 1) != 0 && PlayerActor.getInstance2().getSkillLevel(107) > 0) {
                        CharacterStats reflect_skill = getEffect(7103);
                        String reflect_msg = String.format(ISFramework.getText("skill_reflect"));
                        ChatLogView.getInstance().addMessage(8, 0, reflect_msg + ISFramework.getText("skill_end_effect"));
                        String end_msg = String.format(ISFramework.getText("format_skill_end"), reflect_skill.getName());
                        ChatLogView.getInstance().addMessage(10, 0, end_msg);
                    }
                    // Bit 64 with zero damage shows an extra miss text. The damage number below is
                    // still shown for the local player in every case.
                    if ((flag & 64) != 0 && damage2 == 0) {
                        DamageTextManager.addStaticText(PlayerActor.getInstance2().getPosition(), -32768, "MISS", (byte) 1);
                    }
                    if ((flag & 128) != 0) {
                        EffectManager.getInstance().addEffectEntry(target_actor_id, damage_y);
                    }
                    if ((flag & 512) != 0) {
                        src_actor.interrupt();
                    }
                    DamageTextManager.addTextAt(PlayerActor.getInstance2().getPosition(), -65536, damage2, damage_y, (byte) 1);
                }
                // Exactly one of the four chat formats is chosen from the pair of values: whether
                // the target is the local player, and whether the hit is critical.
                if (is_damage && is_critical) {
                    sb.append(String.format(ISFramework.getText("format_native_me_receive_critical_damage"), src_actor_name, Integer.valueOf(damage2)));
                    MascotRecord.getInstance().addDamageSimple(src_actor_id, MascotRecord.DamageKind.NORMAL_DAMAGE, region, true, damage2);
                }
                if (is_damage && !is_critical) {
                    sb.append(String.format(ISFramework.getText("format_native_me_receive_normal_damage"), src_actor_name, Integer.valueOf(damage2)));
                    MascotRecord.getInstance().addDamageSimple(src_actor_id, MascotRecord.DamageKind.NORMAL_DAMAGE, region, false, damage2);
                }
                if (!is_damage && is_critical) {
                    sb.append(String.format(ISFramework.getText("format_native_other_receive_critical_damage"), partyyer_actor.getName(), src_actor_name, Integer.valueOf(damage2)));
                }
                if (!is_damage && !is_critical) {
                    sb.append(String.format(ISFramework.getText("format_native_other_receive_normal_damage"), partyyer_actor.getName(), src_actor_name, Integer.valueOf(damage2)));
                }
                if (ReportConfig.getDebugLevel() == 1 && player_type == 4) {
                    MascotRecord.getInstance().addDamageSimple(src_actor_id, MascotRecord.DamageKind.SUMMONS_NORMAL_DAMAGE, region, is_critical, damage2);
                }
                // Another player's damage line is posted only for player types 1, 2 and 4. Lines
                // for other types are built but dropped.
                if (local_actor_id == target_actor_id || player_type == 1 || player_type == 2 || player_type == 4) {
                    msgs.add(sb.toString());
                }
                // Reflected damage is reported only for the local player. It is drawn over the
                // attacker only when the attacker is known.
                if (deffence_damage > 0 && local_actor_id == target_actor_id) {
                    msgs.add(String.format(ISFramework.getText("format_native_reflect_damage"), src_actor_name, Short.valueOf(deffence_damage)));
                    if (src_actor != null) {
                        DamageTextManager.addTextAt(src_actor.getPosition(), -1, deffence_damage, damage_y, (byte) 1);
                    }
                }
            }
        }
        if (ReportConfig.getDebugLevel() == 1) {
            Log.i("Summon", "--------");
        }
        for (int i2 = 0; i2 < msgs.size(); i2++) {
            ChatLogView.getInstance().addMessageAt(10, 0, msgs.get(i2), damage_y);
        }
    }

    /**
     * The result byte is read as unsigned. Code 0 and codes 40 to 43 count as success and set use
     * state 2. Every other listed code sets state 3 and posts its message. Codes that are not
     * listed change no state.
     */
    private static void handleItemUseResult(DataInputStream dis) throws IOException {
        int result = readByte(dis) & 255;
        Log.i("mytest", "itemUse result: " + result);
        switch (result) {
            case 0:
                PlayerActor.getInstance2().setItemUseState(2);
                // The refresh after a successful use runs only when the refresh setting is 1.
                if (GameConfig.refreshAfterItemUse == 1) {
                    PlayerActor.getInstance2().onItemUsed();
                    break;
                }
                break;
            case 1:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_max_hp"));
                break;
            case 2:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_max_mp"));
                break;
            case 3:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_max_hp_mp"));
                break;
            case 4:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_full_item"));
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_need_space"));
                break;
            case 9:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_learn_level"));
                break;
            case 10:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_poizen"));
                break;
            case 11:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_paralysys"));
                break;
            case 12:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_dark"));
                break;
            case 13:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_battle"));
                break;
            case 14:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_map"));
                break;
            case 16:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_no_ribaita"));
                break;
            case 17:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_no_arrow"));
                break;
            case 18:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_max"));
                break;
            case 19:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_maintenace"));
                break;
            case 20:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_conditions"));
                break;
            case 21:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_destroy_tubo"));
                break;
            case 25:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_seald"));
                break;
            case 26:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_no_use"));
                break;
            case 27:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(10, 0, ISFramework.getText("native_weapon_add_slot1"));
                break;
            case 28:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(10, 0, ISFramework.getText("native_weapon_add_slot2"));
                break;
            case 29:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(10, 0, ISFramework.getText("native_armor_add_slot1"));
                break;
            case 30:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(10, 0, ISFramework.getText("native_accessory_add_slot1"));
                break;
            case 34:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_ignition"));
                break;
            case 35:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_frozen"));
                break;
            case 36:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_enervation"));
                break;
            case 37:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_dizziness"));
                break;
            case 38:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_bleed"));
                break;
            case 39:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_terror"));
                break;
            // Codes 40 to 43 map to use effects 0, 1, 2 and 5, in that order.
            case 40:
                PlayerActor.getInstance2().setItemUseState(2);
                applyItemUseEffect(0);
                break;
            case 41:
                PlayerActor.getInstance2().setItemUseState(2);
                applyItemUseEffect(1);
                break;
            case 42:
                PlayerActor.getInstance2().setItemUseState(2);
                applyItemUseEffect(2);
                break;
            case 43:
                PlayerActor.getInstance2().setItemUseState(2);
                applyItemUseEffect(5);
                break;
            case 44:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(10, 0, ISFramework.getText("native_special_add_slot1"));
                break;
            case 45:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(10, 0, ISFramework.getText("native_armor_add_slot2"));
                break;
            case 46:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(10, 0, ISFramework.getText("native_accessory_add_slot2"));
                break;
            case 47:
                PlayerActor.getInstance2().setItemUseState(3);
                ChatLogView.getInstance().addMessage(10, 0, ISFramework.getText("native_special_add_slot2"));
                break;
        }
    }

    private static void handleEnemyAttack(DataInputStream dataInputStream) throws IOException {
        int myHandle = PlayerActor.getInstance2().getHandle();
        FriendRoster skillSlotTable = GuildInfo.getInstance().getTable();
        int monsterId = readInt(dataInputStream);
        int monsterType = readByte(dataInputStream) & 255;
        BattleCharacter actorData = MobCache.getInstance().find(monsterId);
        if (actorData == null) {
            // Monsters not yet in the registry are loaded on demand. If loading fails, actorEntity
            // stays null and the text "unknown_enemy" is used as the name.
            actorData = loadMonster(monsterId);
        }
        BattleCharacter actorEntity = actorData;
        if (actorEntity != null) {
            // The type byte is registered under the type id modulo 100. For example, type ids 1205
            // and 305 both map to key 5.
            MobCache.getInstance().registerType(actorEntity.getTypeId() % 100, monsterType);
        }
        // Each hit record is 4+4+4+4+2 = 18 bytes: handle, damage, mp, condition flags and a short
        // reflect value. All five fields are read before any skip, so the stream stays aligned
        // when a hit is ignored.
        int hitCount = readInt(dataInputStream);
        String unknownEnemyName = ISFramework.getText("unknown_enemy");
        String monsterName = actorEntity != null ? actorEntity.getName() : unknownEnemyName;
        Vector<String> vector = new Vector<>();
        for (int hitIndex = 0; hitIndex < hitCount; hitIndex++) {
            int characterHandle = readInt(dataInputStream);
            int damage = readInt(dataInputStream);
            int mp = readInt(dataInputStream);
            int condition = readInt(dataInputStream);
            short reflectDamage = readShort(dataInputStream);
            int playerStatusCode = getPlayerStatusCode(characterHandle);
            // MP is taken from every hit on the local player, whether that hit dealt damage or
            // missed.
            if (characterHandle == myHandle) {
                PlayerActor.getInstance2().setLastAttacker(actorEntity);
                PlayerActor.getInstance2().setMp(mp);
            }
            StringBuilder damageMessage = new StringBuilder();
            FieldCharacter otherPlayer = VicinageManager.getInstance().find(characterHandle);
            boolean isMe = myHandle == characterHandle;
            // Hits on handles that are neither the local player nor in the actor table are skipped
            // entirely. Their fields have already been consumed.
            if (!isMe && otherPlayer == null) {
                continue;
            }
            // summons are looked up in the party by their owner's handle
            int partyHandle = characterHandle;
            // Reached only when isMe is true or otherPlayer is non-null, because the continue
            // above drops unknown non-local handles. A summon hit is credited to its owner, so
            // inParty is true for any summon belonging to a party member.
            if (!isMe && otherPlayer.isSummonUnit()) {
                partyHandle = otherPlayer.getOwnerId();
            }
            boolean inParty = skillSlotTable.find(partyHandle) != null;
            // A hit is handled as a damage event when damage is nonzero or when condition bit 32
            // is set, so a zero-damage hit with bit 32 still takes this branch and can show a MISS
            // popup here.
            if (damage != 0 || (condition & 32) != 0) {
                // Other players with an empty name get no popup or chat line, since the damage
                // messages below are formatted with that name.
                if (!isMe && (otherPlayer == null || otherPlayer.getName().length() <= 0)) {
                    continue;
                }
                boolean bIsCritical = (condition & 2) != 0;
                if (!isMe) {
                    // Status codes 2 and 4 take the detailed path, with parry notices and popup
                    // type 2, or type 1 when the code is 4. Any other code gets the generic
                    // type-15 popup, and only when other players' damage display is not hidden.
                    if (playerStatusCode != 2 && playerStatusCode != 4) {
                        if (!VicinageManager.getInstance().isOtherDamageHidden()) {
                            if (damage == 0) {
                                DamageTextManager.addStaticText(otherPlayer.getTint(), -65536, "MISS", (byte) 15);
                            } else {
                                DamageTextManager.addTextAt(otherPlayer.getTint(), -65536, damage, 200, (byte) 15);
                            }
                        }
                    } else {
                        if ((condition & 8) != 0 && otherPlayer != null) {
                            vector.add(String.format(ISFramework.getText("skill_pali"), otherPlayer.getName()));
                            getEffect(7043).trigger(1);
                        }
                        if ((condition & 256) != 0 && otherPlayer != null) {
                            vector.add(String.format(ISFramework.getText("skill_magic_parry"), otherPlayer.getName()));
                            getEffect(7043).trigger(1);
                        }
                        if ((condition & 512) != 0 && actorEntity != null) {
                            actorEntity.interrupt();
                        }
                        int popupType = 2;
                        if (playerStatusCode == 4) {
                            popupType = 1;
                        }
                        if (damage == 0) {
                            DamageTextManager.addStaticText(otherPlayer.getTint(), -65536, "MISS", (byte) popupType);
                        } else {
                            DamageTextManager.addTextAt(otherPlayer.getTint(), -65536, damage, 200, (byte) popupType);
                        }
                    }
                } else {
                    if ((condition & 8) != 0) {
                        vector.add(ISFramework.getText("native_parry"));
                        getEffect(7043).trigger(1);
                    }
                    if ((condition & 256) != 0) {
                        vector.add(ISFramework.getText("native_magic_parry"));
                        getEffect(7043).trigger(1);
                    }
                    // The reflect notice needs three things: reflectNoticeMode 0, condition bit 1,
                    // and a nonzero level for skill 107. The reflect skill is loaded only to put
                    // its name in the end-of-effect line.
                    if (GameConfig.reflectNoticeMode == 0 && (condition & 1) != 0 && PlayerActor.getInstance2().getSkillLevel(107) > 0) {
                        CharacterStats reflectSkill = getEffect(7103);
                        String reflectText = String.format(ISFramework.getText("skill_reflect"));
                        ChatLogView.getInstance().addMessage(8, 0, reflectText + ISFramework.getText("skill_end_effect"));
                        ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getText("format_skill_end"), reflectSkill.getName()));
                    }
                    if ((condition & 64) != 0 && damage == 0) {
                        DamageTextManager.addStaticText(PlayerActor.getInstance2().getTint(), -32768, "MISS", (byte) 1);
                    }
                    if ((condition & 512) != 0 && actorEntity != null) {
                        actorEntity.interrupt();
                    }
                    // The local player always gets a numeric popup on this path, even when damage
                    // is 0. A MISS text appears only when bit 64 is also set, so a zero hit with
                    // bits 32 and 64 shows both a MISS and a 0.
                    DamageTextManager.addTextAt(PlayerActor.getInstance2().getTint(), -65536, damage, 200, (byte) 1);
                }
                // Exactly one of these four message variants applies per hit, chosen by isMe and
                // bIsCritical. Only hits on the local player are recorded in MascotRecord
                // here.
                if (isMe && bIsCritical) {
                    damageMessage.append(String.format(ISFramework.getText("format_native_me_receive_critical_damage"), monsterName, Integer.valueOf(damage)));
                    MascotRecord.getInstance().recordTypedDamage(monsterId, MascotRecord.DamageKind.NORMAL_DAMAGE, monsterType, true, damage);
                }
                if (isMe && !bIsCritical) {
                    damageMessage.append(String.format(ISFramework.getText("format_native_me_receive_normal_damage"), monsterName, Integer.valueOf(damage)));
                    MascotRecord.getInstance().recordTypedDamage(monsterId, MascotRecord.DamageKind.NORMAL_DAMAGE, monsterType, false, damage);
                }
                if (!isMe && bIsCritical) {
                    damageMessage.append(String.format(ISFramework.getText("format_native_other_receive_critical_damage"), otherPlayer.getName(), monsterName, Integer.valueOf(damage)));
                }
                if (!isMe && !bIsCritical) {
                    damageMessage.append(String.format(ISFramework.getText("format_native_other_receive_normal_damage"), otherPlayer.getName(), monsterName, Integer.valueOf(damage)));
                }
                if (ReportConfig.getDebugLevel() == 1 && playerStatusCode == 4) {
                    MascotRecord.getInstance().recordTypedDamage(monsterId, MascotRecord.DamageKind.SUMMONS_NORMAL_DAMAGE, monsterType, bIsCritical, damage);
                }
                // Hits on other players are added to chat only for status codes 1, 2 or 4. The
                // message is still built for other codes and then thrown away.
                if (isMe || playerStatusCode == 1 || playerStatusCode == 2 || playerStatusCode == 4) {
                    vector.add(damageMessage.toString());
                }
                // Reflected damage is reported only for the local player. The popup over the
                // monster appears only when the monster could be resolved.
                if (reflectDamage > 0 && isMe) {
                    vector.add(String.format(ISFramework.getText("format_native_reflect_damage"), monsterName, Short.valueOf(reflectDamage)));
                    if (actorEntity != null) {
                        DamageTextManager.addTextAt(actorEntity.getTint(), -1, reflectDamage, 200, (byte) 1);
                    }
                }
            } else if (!isMe) {
                // no damage taken: show a miss popup
                if (!inParty && playerStatusCode != 4) {
                    if (!VicinageManager.getInstance().isOtherDamageHidden()) {
                        DamageTextManager.addStaticText(otherPlayer.getTint(), -65536, "MISS", (byte) 15);
                    }
                } else {
                    int popupType = 2;
                    if (playerStatusCode == 4) {
                        popupType = 1;
                    }
                    if ((condition & 64) != 0) {
                        MascotRecord.getInstance().reset();
                        DamageTextManager.addStaticText(otherPlayer.getTint(), -8388480, "MISS", (byte) popupType);
                    } else {
                        MascotRecord.getInstance().reset();
                        DamageTextManager.addStaticText(otherPlayer.getTint(), -65536, "MISS", (byte) popupType);
                    }
                }
            } else {
                // Bit 4 adds a devotion notice for the local player's own miss. The miss is still
                // recorded as a zero-damage normal hit.
                if ((condition & 4) != 0) {
                    vector.add(ISFramework.getText("native_devotion"));
                }
                int color = (condition & 64) != 0 ? -8388480 : -65536;
                DamageTextManager.addStaticText(PlayerActor.getInstance2().getTint(), color, "MISS", (byte) 1);
                MascotRecord.getInstance().recordTypedDamage(monsterId, MascotRecord.DamageKind.NORMAL_DAMAGE, monsterType, false, 0);
            }
        }
        if (ReportConfig.getDebugLevel() == 1) {
            Log.i("Summon", "--------");
        }
        // Chat lines are collected across all hits and posted only after the whole packet is
        // parsed, so a read failure partway through posts none of them.
        for (int messageIndex = 0; messageIndex < vector.size(); messageIndex++) {
            ChatLogView.getInstance().addTimedMessage(10, 0, vector.get(messageIndex), 200);
        }
    }

    /**
     * Returns null when the script object is missing or when parsing throws. Callers must handle
     * null in both cases.
     */
    public static ItemCategory loadScriptObject(int scriptId, int objectId) {
        try {
            byte[] scriptObject = getDBScriptObject(scriptId, objectId);
            if (scriptObject == null) {
                return null;
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(scriptObject);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            ItemCategory item = readItemRecord(dataInputStream);
            dataInputStream.close();
            byteArrayInputStream.close();
            return item;
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
            return null;
        }
    }

    public static void updatePartyInvites() {
        try {
            // The invite format flag decides both the source buffer and whether each record
            // carries a trailing colour int. When it is off, white (0xFFFFFF) is used.
            byte[] partyInviteNew = GameConfig.newInviteFormat == 1 ? getPartyInviteNew() : getPartyInvite();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(partyInviteNew);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int mtNumber = readInt(dataInputStream);
            for (int inviteIndex = 0; inviteIndex < mtNumber; inviteIndex++) {
                int inviteType = readInt(dataInputStream);
                int inviterId = readInt(dataInputStream);
                int mtId = readInt(dataInputStream);
                String mtClanName = readString(dataInputStream);
                int nColor = GameConfig.newInviteFormat == 1 ? readInt(dataInputStream) : 16777215;
                // Invites are shown only while the registry is unlocked, scene 73 is not active
                // and the scene mode is not blocked. Otherwise each invite is answered
                // automatically, with "later" or "decline" depending on autoLaterJoin, and trades
                // are cancelled.
                if (!MobCache.getInstance().isLocked() && MainMenu.getCurrentMenu() != 73 && SceneMode.current != SceneMode.blocked) {
                    if (GameConfig.newInviteFormat == 1) {
                        FileSizeTable.getInstance().addEntryWithValue(inviteType, inviterId, mtId, mtClanName, nColor);
                    } else {
                        FileSizeTable.getInstance().addEntry(inviteType, inviterId, mtId, mtClanName);
                    }
                } else if (inviteType == 0) {
                    if (GameConfig.autoLaterJoin == 1) {
                        partyLaterJoin(inviterId);
                    } else {
                        partyNotJoin(inviterId);
                    }
                } else if (inviteType == 1) {
                    if (GameConfig.autoLaterJoin == 1) {
                        friendLaterJoin(inviterId);
                    } else {
                        friendNotJoin(inviterId);
                    }
                } else if (inviteType == 3) {
                    tradeCancel();
                } else if (inviteType == 2) {
                    if (GameConfig.autoLaterJoin == 1) {
                        guildLaterJoin(inviterId);
                    } else {
                        // A declined guild invite passes mtId, while the other decline paths pass
                        // inviterId.
                        guildNotJoin(mtId);
                    }
                }
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        } catch (IOException e) {
            CrashReporter.report(e);
        }
    }

    /**
     * Each set bit adds its own chat line. Stun also ends an active clone, and darkness warns when
     * clones exist. Burn and freeze also play an effect on the local player.
     */
    private static void showStateMessages(DataInputStream dataInputStream) throws IOException {
        int stateFlags = readInt(dataInputStream);
        String playerName = PlayerActor.getInstance2().getName();
        if ((stateFlags & 1) != 0) {
            ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_poizen"));
        }
        if ((stateFlags & 2) != 0) {
            ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_paralysis"));
        }
        if ((stateFlags & 8) != 0) {
            ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_stan"));
            if (BattleState.getInstance().cloneActive) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("format_skill_bunshin_eliminated"));
                BattleState.getInstance().cloneActive = false;
            }
        }
        if ((stateFlags & 16) != 0) {
            ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_dark"));
            if (ScriptManager.getInstance().getState().getCloneCount() > 0) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("format_skill_too_dark_to_use_bunshin"));
            }
        }
        if ((stateFlags & 128) != 0) {
            ChatLogView.getInstance().addMessage(10, 0, ISFramework.getText("native_absorb_tiredness"));
        }
        if ((stateFlags & 256) != 0) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_tiredness"));
        }
        if ((stateFlags & 4096) != 0) {
            ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_enervation"));
        }
        if ((stateFlags & 8192) != 0) {
            ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_dizziness"));
        }
        if ((stateFlags & 16384) != 0) {
            ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_bleed"));
        }
        // Bit 15 (32768). The operand order is the only difference from the other checks.
        if ((32768 & stateFlags) != 0) {
            ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_terror"));
        }
        if ((stateFlags & 32) != 0) {
            ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_burned"));
            EffectManager.getInstance().play(7026, 9, 1, PlayerActor.getInstance2().getTint(), PlayerActor.getInstance2().getTint(), 0.0f);
        }
        if ((stateFlags & 64) != 0) {
            ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_freeze"));
            EffectManager.getInstance().play(7015, 9, 1, PlayerActor.getInstance2().getTint(), PlayerActor.getInstance2().getTint(), 0.0f);
        }
    }

    private static void showOtherDamage(DataInputStream dataInputStream) throws IOException {
        int attackerId = readInt(dataInputStream);
        int targetId = readInt(dataInputStream);
        int damage = readInt(dataInputStream);
        int extraValue = readInt(dataInputStream);
        int flags = readInt(dataInputStream);
        BattleCharacter attacker = MobCache.getInstance().find(attackerId);
        SceneObject target = MobCache.getInstance().find(targetId);
        if (attacker == null || target == null) {
            return;
        }
        // Only bit 1 (normal) or bit 2 (critical, orange) produce output. With neither bit set,
        // nothing is logged, shown or forwarded. Bit 1 wins when both are set.
        String strFormat = null;
        int color = -1;
        if ((flags & 1) != 0) {
            strFormat = String.format(ISFramework.getText("format_native_other_normal_damage"), attacker.getName(), target.getName(), Integer.valueOf(damage));
        } else if ((flags & 2) != 0) {
            strFormat = String.format(ISFramework.getText("format_native_other_critical_damage"), attacker.getName(), target.getName(), Integer.valueOf(damage));
            color = -32768;
        }
        if (strFormat == null) {
            return;
        }
        ChatLogView.getInstance().addMessage(15, 0, strFormat);
        Vector3 tint = target.getPosition();
        if ((flags & 4) != 0) {
            DamageTextManager.addStaticText(tint, -8388480, "MISS", (byte) 1);
        } else {
            DamageTextManager.addText(tint, color, damage, (byte) 1);
        }
        // Bit 8 interrupts the attacker instead of forwarding the damage to the registry. The two
        // outcomes never both happen.
        if ((flags & 8) != 0) {
            attacker.interrupt();
        } else {
            MobCache.getInstance().onOtherDamage(targetId, attackerId, damage, extraValue, flags);
        }
    }

    public static CharacterStats getEffect(int effectId) {
        return loadSkill(effectId, false);
    }

    /**
     * Party flags are cleared from the old members before the table is emptied, then set again for
     * each new member. Anyone who left the party ends up without the flag.
     */
    public static void refreshParty() {
        try {
            FriendRoster skillSlotTable = GuildInfo.getInstance().getTable();
            ConcurrentHashMap<Integer, FieldCharacter> actorMap = VicinageManager.getInstance().getPlayers();
            synchronized (actorMap) {
                for (int slotIndex = 0; slotIndex < skillSlotTable.getSlots().size(); slotIndex++) {
                    FieldCharacter actorStatus = actorMap.get(((GuildMember) skillSlotTable.getSlots().elementAt(slotIndex)).getId());
                    if (actorStatus != null) {
                        actorStatus.clearDisplayFlag((char) 1);
                    }
                }
            }
            skillSlotTable.clearSlots();
            byte[] partyList = getPartyList();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(partyList);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int mtNumber = readInt(dataInputStream);
            for (int memberIndex = 0; memberIndex < mtNumber; memberIndex++) {
                int mtId = readInt(dataInputStream);
                String mtClanName = readString(dataInputStream);
                short mtBranch = readShort(dataInputStream);
                // Arguments are read left to right. The wire order after the branch short is
                // another short, a byte, then an int.
                skillSlotTable.setItem(mtId, mtClanName, mtBranch, readShort(dataInputStream), (char) readByte(dataInputStream), readInt(dataInputStream));
                synchronized (actorMap) {
                    if (actorMap.get(Integer.valueOf(mtId)) != null) {
                        actorMap.get(Integer.valueOf(mtId)).setFlag((char) 1);
                    }
                }
            }
            // The party panel is only ever activated here, never deactivated, so an empty list
            // leaves its current state as it was.
            if (mtNumber > 0) {
                PartyPanel.getInstance().setActive(true);
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        } catch (IOException e) {
            CrashReporter.report(e);
        }
    }

    /**
     * A nonzero immune byte switches every message from "cured" to "not affected". Exhaustion (bit
     * 256) produces a message only in the immune case.
     */
    private static void showMedicineCure(DataInputStream dataInputStream) throws IOException {
        int stateFlags = readInt(dataInputStream);
        int immuneFlag = readByte(dataInputStream) & 255;
        String playerName = PlayerActor.getInstance2().getName();
        if ((stateFlags & 1) != 0) {
            if (immuneFlag != 0) {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_poizen"));
            } else {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_poizen"));
            }
        }
        if ((stateFlags & 2) != 0) {
            if (immuneFlag != 0) {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_paralysis"));
            } else {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_paralysis"));
            }
        }
        if ((stateFlags & 8) != 0) {
            if (immuneFlag != 0) {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_stan"));
            } else {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_stan"));
            }
        }
        if ((stateFlags & 16) != 0) {
            if (immuneFlag != 0) {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_dark"));
            } else {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_dark"));
            }
        }
        if ((stateFlags & 4096) != 0) {
            if (immuneFlag != 0) {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_enervation"));
            } else {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_enervation"));
            }
        }
        if ((stateFlags & 8192) != 0) {
            if (immuneFlag != 0) {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_dizziness"));
            } else {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_dizziness"));
            }
        }
        if ((stateFlags & 16384) != 0) {
            if (immuneFlag != 0) {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_bleed"));
            } else {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_bleed"));
            }
        }
        if ((32768 & stateFlags) != 0) {
            if (immuneFlag != 0) {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_terror"));
            } else {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_terror"));
            }
        }
        if ((stateFlags & 32) != 0) {
            if (immuneFlag != 0) {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_burn"));
            } else {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_burn"));
            }
        }
        if ((stateFlags & 64) != 0) {
            if (immuneFlag != 0) {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_freeze"));
            } else {
                ChatLogView.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_freeze"));
            }
        }
        if ((stateFlags & 256) != 0 && immuneFlag != 0) {
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getText("native_immune_exhaustion"), playerName));
        }
    }

    public static class BonusJobList {
        private List<Short> bonusJobs;

        public List<Short> getJobIds() {
            return this.bonusJobs;
        }

        public void setBonusJobs(short[] bonusJobs) {
            // A null array leaves the list unchanged, so getJobIds stays null until a non-null
            // array is set.
            if (bonusJobs != null) {
                this.bonusJobs = new ArrayList<>();
                for (short bonusJob : bonusJobs) {
                    this.bonusJobs.add(bonusJob);
                }
            }
        }
    }

    private static class ChatLine {
        public String name;
        public String label;
        public int count;
        public int channelType;
    }

    public static native void LoadJNIStuff();

    public static native void NativeMailInit();

    public static native void NoticeGuildHomeMiniGameLeaderReady(int p0);

    public static native void PetAccompany(int p0);

    public static native void PetAttack(int p0);

    public static native void PetHeal(int p0);

    public static native void PetRelease(int p0);

    public static native void PetReturn();

    public static native void PetSkillEgg(int p0, int p1);

    public static native void PetSkillForget(int p0);

    public static native void PickUpStragePetToHut(int p0, int p1);

    public static native void PickupMoney(long p0);

    public static native void ProductInitialize();

    /**
     * Applies one damage record. The fields are read in a fixed order: target id, attacker id,
     * damage, skill id, then a flag byte. The stream position after this call depends on that
     * order. An unknown attacker is looked up through loadMonster before giving up.
     */
    private static void handleDamageResult(DataInputStream dis) throws IOException {
        int targetActorId = readInt(dis);
        int attackerActorId = readInt(dis);
        int damageVal = readInt(dis);
        int skillId = readInt(dis);
        int flags = readByte(dis) & 0xFF;

        BattleCharacter attacker = MobCache.getInstance().E(attackerActorId);
        if (attacker == null) {
            attacker = loadMonster(attackerActorId);
        }
        if (attacker == null) {
            return;
        } else {
            int myActorId = PlayerActor.getInstance2().getId();
            FieldCharacter targetStatus = VicinageManager.getInstance().getPlayer(targetActorId);
            int effectSkillId = skillId;
            int statusCode = getPlayerStatusCode(targetActorId);

            // Damage to another actor is credited to that actor's owner when U() is true. The
            // owner's slot then decides which display branch runs below.
            int ownerActorId = targetActorId;
            if (myActorId != targetActorId) {
                if (targetStatus == null) {
                    return;
                }

                if (targetStatus.isPetActive()) {
                    ownerActorId = targetStatus.getOwnerId();
                }
            }

            GuildInfo guildState = GuildInfo.getInstance();
            FriendRoster skillSlotTable = guildState.E();
            GuildMember ownerSlot = skillSlotTable.findSlot(ownerActorId);
            boolean hasOwnerSlot = ownerSlot != null;

            // Stays true only when flag 64 is set and the skip branch is not taken. Every non-64
            // path clears it after routing the damage by status code.
            boolean needDamageEffect = true;

            if ((flags & 64) != 0) {
                // Flag 64 records the attacker against the target. The target may be the local
                // player or another actor. It does not route the damage by status code.
                if (myActorId == targetActorId) {
                    PlayerActor.getInstance2().setLastAttacker(attacker);
                } else if (!hasOwnerSlot && VicinageManager.getInstance().isOtherDamageHidden()) {
                    // targetStatus cannot be null here. The earlier return for other targets
                    // without a status guarantees it.
                    needDamageEffect = false;
                } else {
                    targetStatus.saveTargetPos(attacker.c());
                }
            } else {
                switch (statusCode) {
                    case 1:
                        PlayerActor.getInstance2().resetDelay(targetActorId, damageVal, flags, effectSkillId);
                        break;
                    case 2:
                    case 4:
                    case 5:
                        VicinageManager.getInstance().setPlayerMotionDefault(targetActorId, attackerActorId, damageVal, flags, effectSkillId);
                        break;
                    case 3:
                    case 6:
                        // Codes 3 and 6 are applied only while isOtherDamageHidden() is false. Codes 2, 4 and 5 are
                        // applied unconditionally.
                        if (!VicinageManager.getInstance().isOtherDamageHidden()) {
                            VicinageManager.getInstance().setPlayerMotionDefault(targetActorId, attackerActorId, damageVal, flags, effectSkillId);
                        }
                        break;
                }
                needDamageEffect = false;
            }

            StringBuilder sb = new StringBuilder();

            // Zero damage is shown as a miss. The style byte is 1 for a missing status or code 4,
            // 2 when the owner has a slot, and 15 otherwise. The p() gate can suppress the last
            // case.
            if (damageVal == 0) {
                if (targetStatus == null || statusCode == 4) {
                    DamageTextManager.addStaticText(attacker.c(), -1, "MISS", (byte)1);
                } else if (hasOwnerSlot) {
                    DamageTextManager.addStaticText(attacker.c(), -1, "MISS", (byte)2);
                } else if (!VicinageManager.getInstance().isOtherDamageHidden()) {
                    DamageTextManager.addStaticText(attacker.c(), -1, "MISS", (byte)15);
                }
                MascotRecord.getInstance().addDamageSimple(attacker.getId(), MascotRecord.DamageKind.NORMAL_DAMAGE, skillId, true, damageVal);
            } else {
                boolean isMine = myActorId == targetActorId;
                // Another actor's hit is dropped when it has no status or an empty name. The name
                // p() is later formatted into the chat line, so nothing is shown or logged for it.
                if (!isMine) {
                    if (targetStatus == null) {
                        return;
                    }
                    if (targetStatus.getName().length() <= 0) {
                        return;
                    }
                    isMine = false;
                } else {
                    isMine = true;
                }

                // Bit 0x02 marks a critical hit and bit 0x80 a clean hit. Both feed the chat
                // message keys and the floating number below.
                boolean isCritical = (flags & 0x02) != 0;
                boolean isCleanHit = (flags & 0x80) != 0;

                if (myActorId != targetActorId) {
                    if (statusCode == 4) {
                        DamageTextManager.addCenteredText(attacker.c(), damageVal, 0, (byte)1, isCritical, isCleanHit);
                    } else if (hasOwnerSlot) {
                        DamageTextManager.addCenteredText(attacker.c(), damageVal, 0, (byte)2, isCritical, isCleanHit);
                    } else if (!VicinageManager.getInstance().isOtherDamageHidden()) {
                        DamageTextManager.addCenteredText(attacker.c(), damageVal, 0, (byte)15, isCritical, isCleanHit);
                    }
                } else {
                    PlayerActor.getInstance2().applyHit(skillId, attacker, damageVal, -1, isCritical, isCleanHit);
                }

                // Bit 0x04 plays skill 7056's effect. It also replaces effectSkillId with that
                // skill's o() value for the later damage effect. The early return here also skips
                // the chat line at the end.
                if ((flags & 0x04) != 0) {
                    CharacterStats bikkuriSkill = getEffect(7056);
                    effectSkillId = getEffect(7056).o();
                    if (isMine) {
                        ChatLogView.getInstance().addMessage(10, 0, bikkuriSkill.q() + ISFramework.A("skill_bikkuri"));
                    }
                    boolean shouldSkipEffect = myActorId != targetActorId
                        && !hasOwnerSlot && statusCode != 4 && statusCode != 5 && VicinageManager.getInstance().isOtherDamageHidden();

                    if (shouldSkipEffect) {
                        return;
                    }

                    EffectManager.getInstance().addEffectFromData(bikkuriSkill, attacker.c(), attacker.c(), 0.0F);
                    SePlayer.getInstance().playItem(bikkuriSkill, 0);
                }

                // For the local player the wording depends on needDamageEffect. When it is set,
                // the attacker is logged as skill 7332 SKILL_DAMAGE under the attacker's id.
                // Otherwise the damage is logged as NORMAL_DAMAGE under U0() with effectSkillId.
                if (isMine) {
                    if (isCritical) {
                        if (needDamageEffect) {
                            sb.append(String.format(ISFramework.A(isCleanHit ? "skill_cemeterio_damage_crt_clh" : "skill_cemeterio_damage_critical"), attacker.p(), Integer.valueOf(damageVal)));
                            MascotRecord.getInstance().addDamageSimple(attackerActorId, MascotRecord.DamageKind.SKILL_DAMAGE, 7332, false, damageVal);
                        } else {
                            String skillMsg;
                            if (isCleanHit) {
                                skillMsg = BattleState.getInstance().z4(attacker.p(), damageVal);
                            } else {
                                skillMsg = BattleState.getInstance().y4(attacker.p(), damageVal);
                            }
                            sb.append(skillMsg);
                            MascotRecord.getInstance().addDamageSimple(attacker.getId(), MascotRecord.DamageKind.NORMAL_DAMAGE, effectSkillId, true, damageVal);
                        }
                    }

                    if (!isCritical) {
                        if (needDamageEffect) {
                            sb.append(String.format(ISFramework.A(isCleanHit ? "skill_cemeterio_damage_cleanhit" : "skill_cemeterio_damage"), attacker.p(), Integer.valueOf(damageVal)));
                            MascotRecord.getInstance().addDamageSimple(attackerActorId, MascotRecord.DamageKind.SKILL_DAMAGE, 7332, false, damageVal);
                        } else {
                            sb.append(String.format(ISFramework.A(isCleanHit ? "format_native_me_cleanhit_damage" : "format_native_me_normal_damage"), attacker.p(), Integer.valueOf(damageVal)));
                            MascotRecord.getInstance().addDamageSimple(attacker.getId(), MascotRecord.DamageKind.NORMAL_DAMAGE, effectSkillId, isCritical, damageVal);
                        }
                    }
                }

                if (!isMine && isCritical) {
                    sb.append(String.format(ISFramework.A(isCleanHit ? "format_native_other_crt_clh_damage" : "format_native_other_critical_damage"), targetStatus.getName(), attacker.p(), Integer.valueOf(damageVal)));
                }

                if (!isMine && !isCritical) {
                    sb.append(String.format(ISFramework.A(isCleanHit ? "format_native_other_cleanhit_damage" : "format_native_other_normal_damage"), targetStatus.getName(), attacker.p(), Integer.valueOf(damageVal)));
                }

                // Summon damage (code 4) is logged an extra time, but only when ReportConfig.getDebugLevel() is
                // 1.
                if (ReportConfig.getDebugLevel() == 1) {
                    if (statusCode == 4) {
                        MascotRecord.getInstance().addDamageSimple(attackerActorId, MascotRecord.DamageKind.SUMMONS_NORMAL_DAMAGE, 0, isCritical, damageVal);
                    }
                }

                // The chat line is written only for the local player or codes 1, 2 and 4. Other
                // codes still get effects but no log entry.
                if (targetActorId == myActorId ||
                    statusCode == 1 || statusCode == 2 || statusCode == 4) {
                    ChatLogView.getInstance().addTimedMessage(10, 0, sb.toString(), 200);
                }
            }
        }
    }

    /**
     * byId selects the lookup by old id. Otherwise the current id is used. A null blob gives null,
     * and an IOException is logged and also gives null.
     */
    public static CharacterStats loadSkill(int skillId, boolean byId) {
        CharacterStats result = null;
        try {
            byte[] data = null;
            if (byId) {
                data = getDBSkillByOldID(skillId);
            } else {
                data = getDBSkill(skillId);
            }

            if (data == null) return null;

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            // The reads must follow the blob's field order exactly. Any reordering shifts every
            // later field.
            CharacterStats skill = new CharacterStats();
            skill.G(readInt(dis));
            skill.I(readString(dis));
            skill.u(readInt(dis));
            skill.z(readInt(dis));
            skill.E(readInt(dis));

            // For skills that i7 accepts, the fifth field is replaced by a value computed from the
            // main weapon (getWeaponId()).
            if (BattleState.getInstance().i7(skillId)) {
                PlayerActor player = PlayerActor.getInstance2();
                ShopItem equippedItem = ItemInventory.getInstance().findItem(player.getWeaponId());
                int actualCastTime = BattleState.getInstance().r6(skillId, equippedItem.B());
                skill.E(actualCastTime);
            }

            skill.A(readInt(dis));
            skill.D(readInt(dis));
            skill.w(readInt(dis));
            skill.x(readInt(dis));
            skill.y(readInt(dis));
            skill.B(readInt(dis));
            skill.C(readInt(dis));
            skill.v(readInt(dis));
            skill.F(readString(dis));

            dis.close();
            bais.close();
            result = skill;

            // The level read from the blob is always overwritten by j6(id, 1). So the stored value
            // never survives.
            int adjustedLevel = BattleState.getInstance().j6(result.o(), 1);
            result.u(adjustedLevel);
        } catch (IOException e) {
            CrashReporter.report(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The count is a 16-bit value. A negative count throws when the array is allocated, and that
     * yields null like any read failure.
     */
    public static BonusJobList loadPartyBonusJobs() {
        byte[] data = getPartyOnlyAreaBonusJob();
        if (data == null) return null;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            int count = readShort(dis);
            short[] buf = new short[count];
            for (int i = 0; i < buf.length; i++) {
                buf[i] = readShort(dis);
            }

            BonusJobList sl = new BonusJobList();
            sl.setBonusJobs(buf);
            return sl;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each bit is checked on its own, so several ailments in one record all report the same damage
     * value. Bit 0x02 only writes a chat line and shows no number.
     */
    private static void handleStatusAilment(DataInputStream dis) throws IOException {
        int statusBits = readInt(dis);
        int damageVal = readInt(dis);

        PlayerActor player = PlayerActor.getInstance2();
        String playerName = player.getName();

        if ((statusBits & 0x01) != 0) {
            String msg = String.format(ISFramework.A("format_native_poison_damage"), playerName, Integer.valueOf(damageVal));
            ChatLogView.getInstance().addMessage(10, 0, msg);
            DamageTextManager.addTextAt(PlayerActor.getInstance2().getPosition(), -1022846, damageVal, 0, (byte)1);
            MascotRecord.getInstance().recordTypedDamage(-1, MascotRecord.DamageKind.STATUS_AILMENT_DAMAGE, 1, false, damageVal);
        }

        if ((statusBits & 0x02) != 0) {
            String msg = playerName + ISFramework.A("native_in_paralysis");
            ChatLogView.getInstance().addMessage(10, 0, msg);
        }

        if ((statusBits & 0x20) != 0) {
            String msg = String.format(ISFramework.A("format_native_burning_damage"), playerName, Integer.valueOf(damageVal));
            ChatLogView.getInstance().addMessage(10, 0, msg);
            DamageTextManager.addTextAt(PlayerActor.getInstance2().getPosition(), -52686, damageVal, 0, (byte)1);
            EffectManager.getInstance().play(7026, 9, 1, PlayerActor.getInstance2().getPosition(), PlayerActor.getInstance2().getPosition(), 0.0F);
            MascotRecord.getInstance().recordTypedDamage(-1, MascotRecord.DamageKind.STATUS_AILMENT_DAMAGE, 32, false, damageVal);
        }

        if ((statusBits & 0x4000) != 0) {
            String msg = String.format(ISFramework.A("format_native_bleed_damage"), playerName, Integer.valueOf(damageVal));
            ChatLogView.getInstance().addMessage(10, 0, msg);
            DamageTextManager.addTextAt(PlayerActor.getInstance2().getPosition(), -7405568, damageVal, 0, (byte)1);
            MascotRecord.getInstance().recordTypedDamage(-1, MascotRecord.DamageKind.STATUS_AILMENT_DAMAGE, 16384, false, damageVal);
        }
    }

    public static void calcStatus(int[] result) {
        calcStatusCore(result, (int[])null);
    }

    /**
     * Entry i is routed by position to one of eight setters. Entries past index 7 are still read
     * but ignored.
     */
    public static void loadEquipList() {
        try {
            byte[] data = getEquipList();

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            PlayerActor player = PlayerActor.getInstance2();
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                int itemId = readInt(dis);
                switch (i) {
                    case 0:
                        player.equipMainWeapon(itemId);
                        break;
                    case 1:
                        player.setWeaponItem(itemId);
                        break;
                    case 2:
                        player.setAccessory(itemId);
                        break;
                    case 3:
                        player.setOffhandItem(itemId);
                        break;
                    case 4:
                        player.equipHelmet(itemId);
                        break;
                    case 5:
                        player.setHelmet(itemId);
                        break;
                    case 6:
                        player.setShieldItem(itemId);
                        break;
                    case 7:
                        player.equipAccessory(itemId);
                        break;
                }
            }
            dis.close();
            bais.close();

        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    /**
     * The second value is divided by 10 with integer division before use, so 457 becomes 45.
     */
    public static RemainingTime loadPartyOnlyAreaInfo() {
        byte[] data = getPartyOnlyAreaInfo();
        if (data == null) {
            if (ReportConfig.getDebugLevel() == 1) {
                ISFramework.K("getPartyOnlyAreaInfoFromNative data is NULL");
            }
            return null;
        }

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            int th = readInt(dis);
            int tm = readInt(dis);
            int sh = readInt(dis);
            int sm = readInt(dis);
            int uh = readInt(dis);
            int um = readInt(dis);

            tm /= 10;
            return new RemainingTime(th, tm, sh, sm, uh, um);
        } catch (Exception e) {
            return null;
        }
    }

    private static void handleSkillEffect(DataInputStream dis) throws IOException {
        int actorId = readInt(dis);
        int myActorId = PlayerActor.getInstance2().getId();

        SceneObject actor = VicinageManager.getInstance().getPlayer(actorId);

        GuildInfo guildState = GuildInfo.getInstance();
        FriendRoster skillSlotTable = guildState.E();
        GuildMember skillSlot = skillSlotTable.findSlot(actorId);

        if (myActorId != actorId && actor == null) {
            return;
        }

        Vector3 tint = null;
        if (myActorId == actorId) {
            tint = PlayerActor.getInstance2().getPosition();
            EffectManager.getInstance().playEffect(7027, 1, tint, Vector3.ZERO);
        } else {
            boolean shouldShow = false;

            if (skillSlot != null) {
                shouldShow = true;
            } else if (VicinageManager.getInstance().isShowAll()) {
                shouldShow = true;
            }

            if (shouldShow) {
                tint = actor.getPosition();
                EffectManager.getInstance().playEffect(7027, 1, tint, Vector3.ZERO);
            }
        }
    }

    /**
     * Builds the four ids passed to the status calculation. A null extraParam selects
     * calsStatusWithItemUUID, and a non-null one selects calcTmpStatus.
     */
    public static void calcStatusCore(int[] result, int[] extraParam) {
        PlayerActor player = PlayerActor.getInstance2();
        ItemInventory invManager = ItemInventory.getInstance();

        int[] equipSlots = new int[] {
            player.getWeaponId(),
            player.getEquipId(0),
            player.getEquipId(1),
            player.getHelmetId()
        };

        // When getCachedIds() is present it replaces the ids. It uses entries 2, 0, 1 and 5, in that order,
        // so the array needs at least six entries.
        if (PlayerActor.getInstance2().getCachedIds() != null) {
            equipSlots[0] = PlayerActor.getInstance2().getCachedIds()[2];
            equipSlots[1] = PlayerActor.getInstance2().getCachedIds()[0];
            equipSlots[2] = PlayerActor.getInstance2().getCachedIds()[1];
            equipSlots[3] = PlayerActor.getInstance2().getCachedIds()[5];
        }

        ShopItem weaponItem = invManager.findItem(equipSlots[0]);
        // With nothing equipped, item 4001 stands in so the category lookup still has an item.
        if (weaponItem == null) {
            ItemCategory noWeaponDef = getItem(4001);
            weaponItem = new ShopItem(noWeaponDef);
        }

        int weaponCategory = weaponItem.I();

        // Bits 0x4000, 0x8000, 0x10000 and 0x80000 of v() are merged into the category, but only
        // when g0() is false.
        if (!weaponItem.g0()) {
            if ((weaponItem.v() & 0x4000) != 0) {
                weaponCategory |= 0x4000;
            }

            if ((weaponItem.v() & 0x8000) != 0) {
                weaponCategory |= 0x8000;
            }

            if ((weaponItem.v() & 0x10000) != 0) {
                weaponCategory |= 0x10000;
            }

            if ((weaponItem.v() & 0x80000) != 0) {
                weaponCategory |= 0x80000;
            }
        }

        if (extraParam == null) {
            calsStatusWithItemUUID(equipSlots, result, weaponCategory);
        } else {
            calcTmpStatus(equipSlots, result, weaponCategory, extraParam);
        }
    }

    public static void loadEventFlags() {
        try {
            byte[] data = getEventFlag();
            if (data == null) return;

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            // Scene, inventory and system state are reset before any flag is applied. Flags from
            // earlier loads therefore do not survive.
            int count = readInt(dis);

            ScriptManager.getInstance().clearStats();
            ItemInventory.getInstance().setCapacity(50);
            MascotManager.getInstance().setMaxSlots(10);

            for (int i = 0; i < count; i++) {
                short flagId = readShort(dis);
                short flagValue = readShort(dis);

                // Flag 2004 goes only to Apostoria and never reaches the scene. Flag 2000 is
                // also passed to PlayerActor when GameConfig.m4 is 1.
                if (flagId == 2004) {
                    Apostoria.getInstance().setSelectedIndex(flagValue);
                } else {
                    if (GameConfig.m4 == 1 && flagId == 2000) {
                        PlayerActor.saveMissionMax(flagValue);
                    }
                    ScriptManager.getInstance().setStatEntry(flagId, flagValue);
                }
            }
            // Runs once after every flag is applied. It does not run if a read fails partway.
            ScriptManager.getInstance().updateEntities();

        } catch (IOException e) {
            CrashReporter.report(e);
            e.printStackTrace();
        }
    }

    public static short[] loadPartyOnlyAreaNotice() {
        byte[] data = getPartyOnlyAreaNotice();
        if (data == null) {
            return null;
        }

        short[] result = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            // A failure after allocation returns the array with unread entries left at 0. A
            // failure before allocation returns null.
            int count = readInt(dis);
            result = new short[count];
            for (int i = 0; i < count; i++) {
                result[i] = readShort(dis);
            }
        } catch (Exception e) {
            // keeps whatever was read before the failure
        }
        return result;
    }

    /**
     * The byte after the item id is read only to advance the stream.
     */
    private static void handleItemGet(DataInputStream dis) throws IOException {
        int itemId = readInt(dis);
        readByte(dis);

        ItemCategory itemDef = getItem(itemId);
        if (itemDef != null) {
            try {
                // fails when the item has no name
                itemDef.name.equals("\u672a\u5b9f\u88c5");
            } catch (Exception e) {
                CrashReporter.reportWithMessage(e, "ierr exception");
                return;
            }

            // The name is wrapped in angle brackets before being formatted into the pickup
            // message.
            String text = String.format(ISFramework.A("format_native_get"), "<" + itemDef.name + ">");
            ChatLogView.getInstance().addMessage(11, 0, text);
        }
    }

    public static void calcStatusTmp(int[] result, int[] extraParam) {
        calcStatusCore(result, extraParam);
    }

    public static Apostoria.ExtraList loadExtraStatus() {
        Apostoria statusManager = Apostoria.getInstance();
        Apostoria.ExtraList table = statusManager.new ExtraList();

        try {
            byte[] data = getExtraStatusData();

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            int count = readInt(dis);

            // A count of zero fills every type from 1 up to EXTRA_MAX minus 1 with 0. Type 0 is
            // left unset.
            if (count == 0) {
                for (int i = 1; i < Apostoria.ExtraType.EXTRA_MAX.ordinal(); i++) {
                    table.add2((short)i, (short)0);
                }
            }

            // On a read failure the table keeps the entries read so far and is still returned.
            for (int i = 0; i < count; i++) {
                short itemId = readShort(dis);
                short value = readShort(dis);
                table.add2(itemId, value);
            }

        } catch (Exception e) {
            CrashReporter.report(e);
        }

        return table;
    }

    public static int[] loadPartyOnlyReturnAreaInfo() {
        byte[] data = getPartyOnlyReturnAreaInfo();
        if (data == null) {
            return null;
        }

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            // Exactly three ints are read. A shorter blob yields null.
            return new int[] {
                readInt(dis),
                readInt(dis),
                readInt(dis)
            };
        } catch (Exception e) {
            return null;
        }
    }

    private static void handleItemGetWithStars(DataInputStream dis) throws IOException {
        int itemId = readInt(dis);
        readByte(dis);
        // One mark is appended per refine level, so 3 adds three marks. A zero or negative level
        // adds none.
        byte refineLevel = readByte(dis);
        byte perfectModifier = readByte(dis);

        ItemCategory itemDef = getItem(itemId);
        if (itemDef != null) {
            try {
                // fails when the item has no name
                itemDef.name.equals("\u672a\u5b9f\u88c5");
            } catch (Exception e) {
                CrashReporter.reportWithMessage(e, "ierr exception");
                return;
            }

            String itemName = itemDef.name;

            for (int i = 0; i < refineLevel; i++) {
                itemName = itemName + "\u25c7";
            }

            // Any nonzero modifier adds one trailing mark.
            if (perfectModifier != 0) {
                itemName = itemName + "\u2606";
            }

            String text = String.format(ISFramework.A("format_native_get"), "<" + itemName + ">");
            ChatLogView.getInstance().addMessage(11, 0, text);
        }
    }

    /**
     * Sends the message on channel 0.
     */
    public static void showMessage(int type, String message) {
        showChannelMessage(type, message, 0);
    }
	
	public static class BonusJobTimer {
		private int remaining;
		private int elapsedMillis;

		/**
		 * Whole seconds are subtracted and the leftover milliseconds kept, e.g. 2350 ms removes 2
		 * and keeps 350; remaining can go negative.
		 */
		public void tick() {
			elapsedMillis = (int) (elapsedMillis + FrameTimer.getFrameDelta());
			if (elapsedMillis >= 1000) {
				remaining -= elapsedMillis / 1000;
				elapsedMillis = elapsedMillis % 1000;
			}
		}

		public int getRemainingSeconds() {
			return remaining;
		}

		/**
		 * Only the partial second is cleared; remaining is left unchanged.
		 */
		public void resetRemainder() {
			elapsedMillis = 0;
		}

		public void setRemainingSeconds(int newRemaining) {
			remaining = newRemaining;
		}
	}

    public static class IntTriple {
        public int first;
        public int second;
        public int third;

        public IntTriple(int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

	public static native void RequestAvatarCatalog();

	public static native void UnloadJNIStuff();

	public static native void SendMonsterExtendRangeAttackHit(int monsterId, int targetId, int skillId, int damage, byte hitType);

	public static native void ResetEquipMascotChangeData();

	public static native void SendPetFeed(int[] itemIds);

	public static native void SendPetHatchOut(int eggId);

	public static native void ShiftPetHouse(int from, int to);

	public static native void RequestBillingItemCount(int itemId);

	public static native void RequestBonusStatusFromServer();

	public static native void RequestVicinagePlayerOnlineStatus();

	public static native void RequestGuildHomeMiniGameParentList();

	public static native void ReleaseGuildHomeData();

	public static native void SetGuildHomeMiniGameState(int state);

	public static native void ResetGuildHomeMiniGameRunaData();

	public static native void ResetGuildHomeMiniGameData();

	public static native void SellCramFishList();

	public static native void SendLoopEmotionIDToServer(int emotionId);

	public static native void RequestMultiPlayerOnlineStatus(int[] playerIds, int count);

	public static native void SendExchangeMoneyTicketToDepositSupina(char kind, int amount);

	public static native void SendExchangeMoneyTicketToSupina(char kind, int amount);

	public static native void SendExchangeDepositSupinaToMoneyTicket(char kind, int amount);

	public static native void SendExchangeSupinaToMoneyTicket(char kind, int amount);

	public static native void SendGuildNotice(String notice);

	public static native void SetClientScriptState(int state);

	public static native void SetFixCramItemUseFlag(int flag);

	public static native void SetDebugFlag(int flag, int value, int option);

	public static void loadFishRecordList() {
		try {
			byte[] recordData = getFishRecordList();
			ByteArrayInputStream bais = new ByteArrayInputStream(recordData);
			DataInputStream dis = new DataInputStream(bais);
			int listSize = readInt(dis);

			for (int i = 0; i < listSize; ++i) {
				int fishId = readInt(dis);
				int sizeRecord = readInt(dis);
				int countRecord = readInt(dis);
				MascotInfo record = new MascotInfo(fishId, sizeRecord, countRecord);
				UnitManager.getInstance().putEntry(record);
			}

			dis.close();
			bais.close();
		} catch (Exception e) {
			CrashReporter.report(e);
		}
	}

	public static void loadFishList() {
		try {
			// Existing fish are cleared and reloaded first so a repeated load does not duplicate
			// entries.
			UnitManager.getInstance().clearUnits();
			byte[] listData = getFishList();
			ByteArrayInputStream bais = new ByteArrayInputStream(listData);
			DataInputStream dis = new DataInputStream(bais);
			int listSize = readInt(dis);

			for (int i = 0; i < listSize; ++i) {
				int entryId = readInt(dis);
				int fishId = readInt(dis);
				int entryValue = readInt(dis);
				MessageData entry = new MessageData(fishId, entryId, entryValue);

				// Entries whose fish id has no item data are dropped rather than added with empty
				// fields; addUnit fills the rest from the fish's master data (getMessageSource).
				UnitManager.getInstance().addUnit(entry);
			}

			dis.close();
			bais.close();
		} catch (Exception e) {
			CrashReporter.report(e);
		}
	}

	public static void loadFamiliarInfo() {
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		try {
			byte[] familiarData = getFamiliarInfo();
			if (familiarData != null) {
				bais = new ByteArrayInputStream(familiarData);
				dis = new DataInputStream(bais);
				int count = readInt(dis);

				for (int i = 0; i < count; ++i) {
					PlayerActor.FamiliarInfo info = new PlayerActor.FamiliarInfo();
					int key = readInt(dis);
					info.typeId = readInt(dis);
					info.level = readInt(dis);
					PlayerActor.getInstance2().familiars.put(key, info);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (IOException e) {
			}
			try {
				if (bais != null) {
					bais.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static void loadFamiliarUnsummonInfo() {
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			byte[] familiarData = getFamiliarUnsummonInfo();
			if (familiarData != null) {
				bais = new ByteArrayInputStream(familiarData);
				dis = new DataInputStream(bais);
				int count = readInt(dis);
				for (int i = 0; i < count; ++i) {
					int slot = readInt(dis);
					int unsummonType = readInt(dis);
					int cooldown = readInt(dis);
					// Slots arrive 1-based and are stored 0-based; the unsummon type is read only
					// to keep the stream position.
					BattleState.getInstance().setFamiliarSlot(slot - 1, cooldown);
				}
			}
			return;
		} catch (Exception e) {
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (IOException e) {
			}
			try {
				if (bais != null) {
					bais.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static void updateClientState() {
		// The showing state is only displayed when lock 4 is not held; a checked state moves
		// straight to end.
		if (FileSizeTable.getInstance().getState() == FileSizeTable.LoadState.STATE_SHOWING) {
			if (!FileSizeTable.getInstance().isStateLocked(4)) {
				showShowingState();
			}
		} else if (FileSizeTable.getInstance().getState() == FileSizeTable.LoadState.STATE_CHECKED) {
			FileSizeTable.getInstance().setState(FileSizeTable.LoadState.STATE_END);
		}
	}

	public static Vector<PetManager.PetStatEntry> loadPetHpMpChanges() {
		Vector<PetManager.PetStatEntry> changes = new Vector<>();

		try {
			byte[] changeData = getPetHpMpChangeData();
			ByteArrayInputStream bais = new ByteArrayInputStream(changeData);
			DataInputStream dis = new DataInputStream(bais);
			int changeCount = readInt(dis);

			for (int i = 0; i < changeCount; ++i) {
				PetManager.PetStatEntry change = PetManager.getInstance().new PetStatEntry();
				change.petId = readInt(dis);
				change.value = readInt(dis);
				change.flag = readInt(dis);
				changes.add(change);
			}
		} catch (Exception e) {
			CrashReporter.report(e);
		}

		return changes;
	}

	public static PetManager.PetHealEntry loadPetHealResult() {
		PetManager.PetHealEntry result = PetManager.getInstance().new PetHealEntry();

		try {
			byte[] healData = getPetHealData();
			ByteArrayInputStream bais = new ByteArrayInputStream(healData);
			DataInputStream dis = new DataInputStream(bais);
			result.amount = readInt(dis);
			result.kind = readByte(dis);
		} catch (Exception e) {
			CrashReporter.report(e);
		}

		return result;
	}

	public static PetManager.PetBattleResult loadPetAttackResult() {
		PetManager.PetBattleResult result = PetManager.getInstance().new PetBattleResult();

		try {
			byte[] attackData = getPetAttackDamageData();
			ByteArrayInputStream bais = new ByteArrayInputStream(attackData);
			DataInputStream dis = new DataInputStream(bais);
			result.attackValue = readInt(dis);
			result.damage = readInt(dis);
			result.flags = readShort(dis);
		} catch (Exception e) {
			CrashReporter.report(e);
		}

		return result;
	}

	public static PetManager.PetBattleResult loadPetDamageResult() {
		PetManager.PetBattleResult result = PetManager.getInstance().new PetBattleResult();

		try {
			byte[] damageData = getPetDamageData();
			ByteArrayInputStream bais = new ByteArrayInputStream(damageData);
			DataInputStream dis = new DataInputStream(bais);
			result.attackValue = readInt(dis);
			result.damage = readInt(dis);
			// This record carries one extra int, the element, before the flags, unlike the
			// attack record.
			result.elementType = readInt(dis);
			result.flags = readShort(dis);
		} catch (Exception e) {
			CrashReporter.report(e);
		}

		return result;
	}

	public static PetTable.PetEntry loadPetExpResult() {
		PetTable.PetEntry result = null;

		try {
			byte[] expData = getPetExpResultData();
			ByteArrayInputStream bais = new ByteArrayInputStream(expData);
			DataInputStream dis = new DataInputStream(bais);

			int battleExp = readInt(dis);
			int intimacyExp = readInt(dis);
			int petId = readInt(dis);
			short level = readShort(dis);
			String name = readString(dis);
			short exp = readShort(dis);
			short intimacy = readShort(dis);
			// Negative max HP is clamped to 0 before it is used in the stat growth calculation
			// below.
			short maxHp = (short) Math.max(readShort(dis), 0);
			short baseStr = readShort(dis);
			short baseVit = readShort(dis);
			short baseAgi = readShort(dis);
			short baseInt = readShort(dis);
			short baseDex = readShort(dis);
			short baseLuk = readShort(dis);
			short element = readShort(dis);
			short raceElement = readShort(dis);

			// The six final stats are base value plus growth bonus for this level; each is then
			// clamped to at least 1, e.g. base 3 with bonus -5 gives -2, stored as 1.
			PetStatData stats = readIslandMonsterInfo(level);
			short str = (short) (baseStr + SkillMath.calcBonus(stats.strGrowth, exp, maxHp));
			short vit = (short) (baseVit + SkillMath.calcBonus(stats.vitGrowth, exp, maxHp));
			short spd = (short) (baseAgi + SkillMath.calcBonus(stats.agiGrowth, exp, maxHp));
			short dex = (short) (baseInt + SkillMath.calcBonus(stats.intGrowth, exp, maxHp));
			short accessory = (short) (baseDex + SkillMath.calcBonus(stats.dexGrowth, exp, maxHp));
			short pos = (short) (baseLuk + SkillMath.calcBonus(stats.lukGrowth, exp, maxHp));

			result = new PetTable.PetEntry(petId, level, name, exp, intimacy, maxHp,
					(short) Math.max(str, 1), (short) Math.max(vit, 1), (short) Math.max(spd, 1), (short) Math.max(dex, 1),
					(short) Math.max(accessory, 1), (short) Math.max(pos, 1), element, raceElement);

			// Gain messages are only logged for non-zero gains.
			if (battleExp != 0) {
				ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("island_pet_upexp_battle"), name, battleExp));
			}

			if (intimacyExp != 0) {
				ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("island_pet_loveup_battle"), name, intimacyExp));
			}
		} catch (Exception e) {
			CrashReporter.report(e);
		}

		// Null when reading failed before the result was built.
		return result;
	}

	private static void applyForceChangeArea() {
		int[] areaData = NativeConnection.loadClientOnlyChangeArea();
		if (areaData == null) {
			ChatLogView.getInstance().addMessage(8, 0, "getClientOnlyChangeAreaNative error");
			return;
		}

		int areaId = areaData[0];
		int posX = areaData[1];
		int posZ = areaData[2];
		String[] missingFiles = NativeUnzip.checkZipVersions(FieldScene.getBgmFiles(areaId));
		boolean needsDownload = false;
		for (int i = 0; i < missingFiles.length; ++i) {
			if (missingFiles[i] != null) {
				needsDownload = true;
				break;
			}
		}

		if (needsDownload) {
			checkStorageAndDownload(missingFiles, true);
			// State 2 is treated as failure: the area change is abandoned, with an alert shown
			// only at debug level 1.
			int httpState = waitForHttpState();
			if (httpState == 2) {
				if (ReportConfig.getDebugLevel() == 1) {
					ISFramework.showAlert(String.format("\u30a8\u30ea\u30a2\u79fb\u52d5\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002%d,%d,%d", areaId, posX, posZ));
				}
				return;
			}
		}

		// The login point is set before the scene change so the new area uses these coordinates.
		applyLoginPoint(areaId, posX, posZ);
		ScriptManager.getInstance().enterArea(areaId, posX, posZ);
	}

	public static IntTriple loadForceChangeAreaData() {
		IntTriple result = null;
		byte[] areaData = getForceChangeAreaData();
		if (areaData == null) {
			return null;
		} else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(areaData);
				DataInputStream dis = new DataInputStream(bais);
				int areaId = readInt(dis);
				int posX = readInt(dis);
				int posZ = readInt(dis);
				result = new IntTriple(areaId, posX, posZ);
			} catch (Exception e) {
			}
			return result;
		}
	}

	public static void sendChatMessage(int channelType, String message, int targetId) {
		boolean inGame = PlayerActor.getInstance2().isLoggedIn();
		if (!inGame) {
			if (cachedText.equals(message)) {
				// Counts consecutive repeats of the same text; after three identical sends (mode
				// reaches 3) further sends of it are refused until a different text resets the
				// counter to 0.
				++mode;
			} else {
				mode = 0;
				cachedText = message;
			}
			// Outside the logged-in state a muted client, or one without trial permission trying
			// shout or trade, gets the ban notice and nothing is sent.
			if (FileSizeTable.getInstance().isMuted()
					|| !FileSizeTable.getInstance().isNotRestricted() && (channelType == 2 || channelType == 12)) {
				ChatLogView log = ChatLogView.getInstance();
				String msg = ISFramework.getString("ban_mes");
				log.addMessage(8, 0, msg);
				return;
			}
		}

		// Shout (2) and trade (12) are only sent when the client is limited-allowed; every other
		// channel passes this gate regardless.
		if (FileSizeTable.getInstance().isLimited() || channelType != 12 && channelType != 2) {
			if (mode < 3) {
				switch (channelType) {
					case 1: chatSay(message); break;
					case 2: chatShout(message); break;
					case 3: chatTell(message, targetId); break;
					case 4: chatParty(message); break;
					case 5: chatGuild(message); break;
					case 12: chatTrade(message); break;
					case 18: chatGroup(message); break;
				}

			} else {
				// The number 3 passed to the message matches the repeat limit checked above;
				// change both together.
				ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("format_native_cant_say"), 3));
			}
		} else {
			ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("charged_unavailable_for_free_course"));
		}
	}

	public static int checkStorageAndDownload(String[] filesToDownload, boolean extractAfter) {
		int downloadSize = FileSizeTable.getInstance().sumValues(filesToDownload);
		try {
			String rootPath;
			// From API level 30 the app-specific external directory is measured; older releases
			// measure the shared external storage root.
			if (Build.VERSION.SDK_INT >= 30) {
				rootPath = ISFramework.getInstance().getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
			} else {
				rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			StatFs stat = new StatFs(rootPath);
			// Block size and count are multiplied as long so free space above 2 GB does not
			// overflow int.
			long storageSize = (long) stat.getBlockSize() * stat.getAvailableBlocks();

			if (storageSize < downloadSize) {
				// free space by deleting the stored BGM files
				File[] bgmFiles = new File(ReportConfig.reportDir + "/bgm").listFiles();
				if (bgmFiles != null) {
					for (int i = 0; i < bgmFiles.length; ++i) {
						bgmFiles[i].delete();
					}
				}

				// StatFs is not refreshed after the deletions, so this reads the same figures as
				// before unless the platform updates them on its own.
				long freedSize = (long) stat.getBlockSize() * stat.getAvailableBlocks();
				CrashReporter.reportWithMessage(new Exception("dlSize = " + downloadSize), "sdSize = " + storageSize + ", " + freedSize);

				// About 2 MB of free space is the floor below which the user is warned; the
				// download is still started afterwards.
				if (freedSize < 2000000L) {
					ISFramework.showAlert(ISFramework.getString("native_SDCapacity_decreases"));
				}
			}
		} catch (Exception e) {
			CrashReporter.reportWithMessage(e, "sdSize Exception");
		}

		checkExternalFiles(filesToDownload);
		// The download task is started on the UI thread and only when the native side reports
		// pending files; the computed size is returned either way.
		if (getDownloadFileNum() > 0) {
			ISFramework.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new DownloadTask(ISFramework.getInstance(), downloadSize, extractAfter).execute(new String[]{""});
				}
			});
		}

		return downloadSize;
	}

	private static void handleItemDrop(DataInputStream stream) throws IOException {
		ItemCategory itemData = getItem(readInt(stream));
		if (itemData != null) {
			String dropMsg;
			// Items dropped while the overflow (cram) list holds items are the ones disposed from
			// it, so they read as destroyed; the item leaves the cram list either way.
			if (!ItemInventory.getInstance().getCramItems().isEmpty()) {
				dropMsg = String.format(ISFramework.getString("format_native_destroy"), "<" + itemData.name + ">");
			} else {
				dropMsg = String.format(ISFramework.getString("format_native_throw"), "<" + itemData.name + ">");
			}

			ChatLogView.getInstance().addMessage(11, 0, dropMsg);
			ItemInventory.getInstance().removeDisposedFromCramList(itemData.id);
		}
	}

	private static void handleItemUse(DataInputStream stream) throws IOException {
		ItemCategory itemData = getItem(readInt(stream));
		if (itemData != null) {
			// Silent items produce no use message.
			if (itemData.isSilent()) {
				return;
			}

			String useMsg = String.format(ISFramework.getString("format_native_use"), "<" + itemData.name + ">");
			ChatLogView.getInstance().addMessage(11, 0, useMsg);
		}
	}

	private static void showItemAcquireFailure(DataInputStream stream) {
		ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("native_cant_get_item"));
		ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("native_bag_full"));
	}

	private static void handleEquipUpgradeResult(DataInputStream stream) throws IOException {
		// Masked to read the result as unsigned 0..255; only 0 counts as success.
		int resultCode = readByte(stream) & 255;
		ShopItem updatedItem = readItem(stream);
		// Nothing is logged when the upgraded item is not found locally.
		ShopItem cachedItem = ItemInventory.getInstance().findItem(updatedItem.getId());
		if (cachedItem != null) {
			StringBuilder resultMsg = new StringBuilder();
			boolean isSuccess = false;
			boolean isWeapon = false;
			boolean isArmor = false;
			boolean isAdditionalGear = false;

			// Exactly one category applies, checked weapon first, so at most one result message is
			// appended.
			if (cachedItem.isWeaponPart()) {
				isWeapon = true;
			} else if (cachedItem.isBasicBody()) {
				isArmor = true;
			} else if (cachedItem.isAdditionalEquip()) {
				isAdditionalGear = true;
			}

			int logType;
			if (resultCode == 0) {
				isSuccess = true;
				PlayerActor.getInstance2().setItemUpgraded(updatedItem.getId());
				logType = 11;
			} else {
				logType = 8;
			}

			if (isWeapon) {
				resultMsg.append(ISFramework.getString(isSuccess ? "format_native_upgrade_weapon_success" : "format_native_upgrade_weapon_failed"));
			}

			if (isArmor) {
				resultMsg.append(ISFramework.getString(isSuccess ? "format_native_upgrade_armor_success" : "format_native_upgrade_armor_failed"));
			}

			if (isAdditionalGear) {
				resultMsg.append(ISFramework.getString(isSuccess ? "format_native_upgrade_additional_gear_success" : "format_native_upgrade_additional_gear_failed"));
			}

			ChatLogView.getInstance().addMessage(logType, 0, resultMsg.toString());
			// Display mode 1 uses the long item name, any other value the short one.
			String itemName = GameConfig.nameDisplayMode == 1 ? cachedItem.getFullName() : cachedItem.getShortName();
			String acquireMsg = String.format(ISFramework.getString("format_native_get"), "<" + itemName + ">");
			ChatLogView.getInstance().addMessage(11, 0, acquireMsg);
		}
	}

	private static void handleStatusEffects(DataInputStream stream) throws IOException {
		int targetId = readInt(stream);
		int statusFlags = readInt(stream);
		SceneObject actor = MobCache.getInstance().findActor(targetId);
		if (actor == null) {
			// Falls back to loading the monster when the id is not a registered actor; if both
			// fail no message is logged.
			actor = loadMonster(targetId);
		}

		if (actor != null) {
			String actorName = actor.getName();

			if ((statusFlags & 1) != 0) {
				String stateMsg = actorName + ISFramework.getString("native_state_poizen");
				ChatLogView.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 2) != 0) {
				String stateMsg = actorName + ISFramework.getString("native_state_paralysis");
				ChatLogView.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 32) != 0) {
				String stateMsg = actorName + ISFramework.getString("native_state_burned");
				ChatLogView.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 8) != 0) {
				String stateMsg = actorName + ISFramework.getString("native_state_stan");
				ChatLogView.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 16) != 0) {
				String stateMsg = actorName + ISFramework.getString("native_state_dark");
				ChatLogView.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 4) != 0) {
				String stateMsg = actorName + ISFramework.getString("native_state_drain");
				ChatLogView.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 64) != 0) {
				String stateMsg = actorName + ISFramework.getString("native_state_freeze");
				ChatLogView.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 4096) != 0) {
				String stateMsg = actorName + ISFramework.getString("native_state_enervation");
				ChatLogView.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 8192) != 0) {
				String stateMsg = actorName + ISFramework.getString("native_state_dizziness");
				ChatLogView.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 16384) != 0) {
				String stateMsg = actorName + ISFramework.getString("native_state_bleed");
				ChatLogView.getInstance().addMessage(10, 0, stateMsg);
			}

			// The char literal here is the bit 0x8000 (value 32768), one above the 16384 bleed
			// bit; the flag checks are independent, so several status lines can be logged for one
			// packet, in this fixed order rather than bit order.
			if ((statusFlags & '耀') != 0) {
				String stateMsg = actorName + ISFramework.getString("native_state_terror");
				ChatLogView.getInstance().addMessage(10, 0, stateMsg);
			}
		}
	}

    /**
     * Reads an abnormal-state record of three ints: abnormal id, entity id, and a third value that
     * is read only to keep the stream aligned and is never used.
     */
    private static void resetAbnormal(DataInputStream dataInputStream) {
        try {
            int abnormalId = readInt(dataInputStream);
            int entityId = readInt(dataInputStream);
            readInt(dataInputStream);
            BattleCharacter entity = MobCache.getInstance().lookupMob(entityId);
            // Clears the state only when the entity is known, currently has a positive abnormal
            // state, and that state is the same abnormal id the record names; a record for an
            // older or different abnormal is ignored.
            if (entity == null || entity.getAbnormalState() <= 0 || abnormalId != entity.getAbnormalId()) {
                return;
            }
            entity.setAbnormal(0, 0);
        } catch (IOException unused) {
            // A truncated record is swallowed; the player sees the message only in debug mode.
            if (PlayerActor.getInstance2().isDebugMode()) {
                ChatLogView.getInstance().addMessage(8, 0, "eraseClientAbnormal IOException");
            }
        }
    }

    /**
     * Rebuilds the friend table from the native friend-list bytes and keeps flag 4 in the actor
     * status map in step with it, so only actors on the new list carry that flag.
     */
    public static void loadFriendList() {
        try {
            int index = 0;
            FriendRoster table = GuildInfo.getInstance().getFriendList();
            ConcurrentHashMap<Integer, FieldCharacter> statusMap = VicinageManager.getInstance().getPlayers();
            // Drop flag 4 from every actor of the current list before it is rebuilt
            synchronized (statusMap) {
                int slot = 0;
                while (slot < table.getSlots().size()) {
                    FieldCharacter actorStatus = statusMap.get(Integer.valueOf(((GuildMember) table.getSlots().elementAt(slot)).getId()));
                    if (actorStatus != null) {
                        actorStatus.clearDisplayFlag((char) 4);
                    }
                    slot++;
                }
            }
            // The table is emptied only after the old entries have been walked above, since that
            // walk needs their ids to find which actors to unflag.
            table.clearSlots();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(getFriendList());
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // The list starts with an int count; a count of 0 leaves the table empty and every
            // actor unflagged.
            int count = readInt(dataInputStream);
            int[] ids = new int[count];
            while (index < count) {
                ids[index] = readInt(dataInputStream);
                // The Java argument order fixes the wire order of each entry: int id, string,
                // short, short, byte, int. Reordering these arguments changes how the bytes are
                // parsed.
                table.add(ids[index], readString(dataInputStream), readShort(dataInputStream), readShort(dataInputStream), (char) readByte(dataInputStream), readInt(dataInputStream));
                // The status map is locked on each entry, not once around the whole loop, so other
                // users of the map are held only briefly.
                synchronized (statusMap) {
                    // Friends with no status entry are still added to the table; they just get no
                    // flag.
                    if (statusMap.get(Integer.valueOf(ids[index])) != null) {
                        statusMap.get(Integer.valueOf(ids[index])).addDisplayFlag((char) 4);
                    }
                }
                index++;
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
    }

    /**
     * Parses the native pet list into a PetTable. A PetTable is always returned; on any
     * parse error it holds whatever was read before the failure.
     */
    public static PetTable loadPetList() {
        PetTable petListData;
        petListData = new PetTable();
        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(getPetListData()));
            // The header is four shorts, followed by an int pet count.
            petListData.setBounds(readShort(dataInputStream), readShort(dataInputStream), readShort(dataInputStream), readShort(dataInputStream));
            int count = readInt(dataInputStream);
            for (int index = 0; index < count; index++) {
                int petId = readInt(dataInputStream);
                short petType = readShort(dataInputStream);
                String petName = readString(dataInputStream);
                short level = readShort(dataInputStream);
                short rank = readShort(dataInputStream);
                // A negative bonus from the stream is treated as 0 before it feeds the growth
                // scaling.
                short bonus = (short) Math.max(readShort(dataInputStream), 0);
                short firstStat = readShort(dataInputStream);
                short secondStat = readShort(dataInputStream);
                short thirdStat = readShort(dataInputStream);
                short fourthStat = readShort(dataInputStream);
                short fifthStat = readShort(dataInputStream);
                short sixthStat = readShort(dataInputStream);
                // The two extra shorts are passed through unchanged and get no growth.
                short firstExtra = readShort(dataInputStream);
                short secondExtra = readShort(dataInputStream);
                // Growth rates come from the pet type and scale with both level and bonus in the
                // stat sums below.
                PetStatData growth = readIslandMonsterInfo(petType);
                // Each stat is the base value plus its scaled growth, kept at least 1
                petListData.addEntry(petId, petType, petName, level, rank, bonus, (short) Math.max((short) (firstStat + SkillMath.scaleGrowth(growth.firstStatGrowth, level, bonus)), 1), (short) Math.max((short) (secondStat + SkillMath.scaleGrowth(growth.secondStatGrowth, level, bonus)), 1), (short) Math.max((short) (thirdStat + SkillMath.scaleGrowth(growth.thirdStatGrowth, level, bonus)), 1), (short) Math.max((short) (fourthStat + SkillMath.scaleGrowth(growth.fourthStatGrowth, level, bonus)), 1), (short) Math.max((short) (fifthStat + SkillMath.scaleGrowth(growth.fifthStatGrowth, level, bonus)), 1), (short) Math.max((short) (sixthStat + SkillMath.scaleGrowth(growth.sixthStatGrowth, level, bonus)), 1), firstExtra, secondExtra);
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        return petListData;
    }

    // Shows the effect, chat message and damage number for one damage kind, then records the damage
    private static void applySkillDamage(DataInputStream dataInputStream) throws IOException {
        // Every branch that falls through must assign builder, damageType, sourceId and highlight;
        // the record at the end uses all four.
        MascotRecord builder;
        MascotRecord.DamageKind damageType;
        int sourceId;
        boolean highlight;
        // Reads one damage record: int actor id, short damage kind, int damage.
        int actorId = readInt(dataInputStream);
        short kind = readShort(dataInputStream);
        int damage = readInt(dataInputStream);
        SceneObject target = MobCache.getInstance().findActor(actorId);
        // If the actor is not in the registry, the monster is loaded by id; if that also fails,
        // nothing is shown or recorded.
        if (target == null) {
            target = loadMonster(actorId);
        }
        if (target == null) {
            return;
        }
        String targetName = target.getName();
        // This tint is built and discarded, so it has no effect on the branches below.
        new Vector3(1.0f, 1.0f, 1.0f);
        // Kind 1 is the bleed damage case. It is the only branch that records source 16384, and it
        // shows the number with its own colour.
        if (kind == 1) {
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_native_bleed_damage"), targetName, Integer.valueOf(damage)));
            DamageTextManager.addTextAt(target.getPosition(), -7405568, damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.STATUS_AILMENT_DAMAGE;
            sourceId = 16384;
            highlight = false;
        } else if (kind == 2) {
            CharacterStats effect = getEffect(7082);
            PlayerActor player = PlayerActor.getInstance2();
            EffectManager.getInstance().playSkillEffect(effect, player.getPosition(), target.getPosition(), player.getCharaId(), 0.0f);
            SePlayer.getInstance().playItem(effect, 0);
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_give_arearaindamage"), Integer.valueOf(damage), targetName));
            DamageTextManager.addTextAt(target.getPosition(), Short.MIN_VALUE, damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.STATUS_AILMENT_DAMAGE;
            sourceId = 512;
            highlight = false;
        } else if (kind == 18) {
            CharacterStats effect = getEffect(7082);
            PlayerActor player = PlayerActor.getInstance2();
            EffectManager.getInstance().playSkillEffect(effect, player.getPosition(), target.getPosition(), player.getCharaId(), 0.0f);
            SePlayer.getInstance().playItem(effect, 0);
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_give_arearaindamage"), Integer.valueOf(damage), targetName));
            DamageTextManager.addBigText(target.getPosition(), damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.STATUS_AILMENT_DAMAGE;
            sourceId = 512;
            highlight = false;
        } else if (kind == 11 || kind == 12) {
            if (kind == 12) {
                ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_use_skill_exclamation"), ISFramework.getString("skill_spellburst")));
            }
            CharacterStats effect = getEffect(7356);
            // The linked id is set on the object returned by getEffect before it is played, so
            // later users of that action see this link as well.
            effect.setLinkedEffectId(17356);
            EffectManager.getInstance().playSkillEffect(effect, PlayerActor.getInstance2().getPosition(), target.getPosition(), PlayerActor.getInstance2().getCharaId(), 0.0f);
            SePlayer.getInstance().playItem(effect, 0);
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_give_curseraindamage"), Integer.valueOf(damage), targetName));
            DamageTextManager.addTextAt(target.getPosition(), Short.MIN_VALUE, damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.SKILL_DAMAGE;
            sourceId = 7356;
            highlight = false;
        } else if (kind == 26 || kind == 27) {
            if (kind == 27) {
                ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_use_skill_exclamation"), ISFramework.getString("skill_spellburst")));
            }
            CharacterStats effect = getEffect(7356);
            effect.setLinkedEffectId(17356);
            EffectManager.getInstance().playSkillEffect(effect, PlayerActor.getInstance2().getPosition(), target.getPosition(), PlayerActor.getInstance2().getCharaId(), 0.0f);
            SePlayer.getInstance().playItem(effect, 0);
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_give_curseraindamage"), Integer.valueOf(damage), targetName));
            Vector3 position = target.getPosition();
            highlight = false;
            DamageTextManager.showFlaggedDamage(position, damage, 0, (byte) 1, true, true);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.SKILL_DAMAGE;
            sourceId = 7356;
        } else if (kind == 17) {
            CharacterStats effect = getEffect(7436);
            effect.setLinkedEffectId(7020);
            effect.setOption(82);
            EffectManager.getInstance().playSkillEffect(effect, PlayerActor.getInstance2().getPosition(), target.getPosition(), PlayerActor.getInstance2().getCharaId(), 0.0f);
            SePlayer.getInstance().playItem(effect, 0);
            ChatLogView.getInstance().addMessage(10, 0, BattleState.getInstance().getCriticalDamageMessage(targetName, damage));
            DamageTextManager.addTextAt(target.getPosition(), Short.MIN_VALUE, damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.SKILL_DAMAGE;
            sourceId = 7436;
            highlight = false;
        } else if (kind == 32) {
            CharacterStats effect = getEffect(7436);
            effect.setLinkedEffectId(7020);
            effect.setOption(82);
            EffectManager.getInstance().playSkillEffect(effect, PlayerActor.getInstance2().getPosition(), target.getPosition(), PlayerActor.getInstance2().getCharaId(), 0.0f);
            SePlayer.getInstance().playItem(effect, 0);
            ChatLogView.getInstance().addMessage(10, 0, BattleState.getInstance().getCriticalCleanHitDamageMessage(targetName, damage));
            DamageTextManager.addBigText(target.getPosition(), damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.SKILL_DAMAGE;
            sourceId = 7436;
            highlight = false;
        } else if (kind == 4) {
            CharacterStats effect = getEffect(7229);
            if (effect == null) {
                return;
            }
            // The effect is played from the target to itself, not from the player.
            EffectManager.getInstance().play(effect.getEffectId(), 2, 1, target.getPosition(), target.getPosition(), 0.0f);
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_makibishi_damage"), target.getName(), Integer.valueOf(damage)));
            DamageTextManager.addTextAt(target.getPosition(), -1, damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.SKILL_DAMAGE;
            sourceId = 7229;
            highlight = false;
        } else if (kind == 5) {
            CharacterStats effect = getEffect(7229);
            if (effect == null) {
                return;
            }
            EffectManager.getInstance().play(effect.getEffectId(), 2, 1, target.getPosition(), target.getPosition(), 0.0f);
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_makibishi_critical_damage"), target.getName(), Integer.valueOf(damage)));
            DamageTextManager.addTextAt(target.getPosition(), Short.MIN_VALUE, damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.SKILL_DAMAGE;
            sourceId = 7229;
            highlight = true;
        } else if (kind == 19) {
            CharacterStats effect = getEffect(7229);
            if (effect == null) {
                return;
            }
            EffectManager.getInstance().play(effect.getEffectId(), 2, 1, target.getPosition(), target.getPosition(), 0.0f);
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_makibishi_cleanhit_damage"), target.getName(), Integer.valueOf(damage)));
            DamageTextManager.addTextAt(target.getPosition(), -256, damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.SKILL_DAMAGE;
            sourceId = 7229;
            highlight = false;
        } else if (kind == 20) {
            CharacterStats effect = getEffect(7229);
            if (effect == null) {
                return;
            }
            EffectManager.getInstance().play(effect.getEffectId(), 2, 1, target.getPosition(), target.getPosition(), 0.0f);
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_makibishi_crt_clh_damage"), target.getName(), Integer.valueOf(damage)));
            DamageTextManager.addBigText(target.getPosition(), damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.SKILL_DAMAGE;
            sourceId = 7229;
            highlight = true;
        } else if (kind == 6) {
            CharacterStats effect = getEffect(7314);
            if (effect == null) {
                return;
            }
            EffectManager.getInstance().applyShake(10, 20.0f);
            Vector3 scale = new Vector3(2.0f, 2.0f, 2.0f);
            EffectManager.getInstance().addGroupEffect(effect.getEffectId(), 2, 1, target.getPosition(), target.getPosition(), 0.0f, -1.0f, 0, scale);
            EffectManager.getInstance().addGroupEffect(7003, 1, 1, PlayerActor.getInstance2().getPosition(), PlayerActor.getInstance2().getPosition(), 0.0f, -1.0f, 0, scale);
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_give_damage"), Integer.valueOf(damage), target.getName()));
            SePlayer.getInstance().enqueue(36, 0);
            DamageTextManager.addTextAt(target.getPosition(), -1, damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.SKILL_DAMAGE;
            sourceId = 7314;
            highlight = true;
        } else if (kind == 21) {
            CharacterStats effect = getEffect(7314);
            if (effect == null) {
                return;
            }
            EffectManager.getInstance().applyShake(10, 20.0f);
            Vector3 scale = new Vector3(2.0f, 2.0f, 2.0f);
            EffectManager.getInstance().addGroupEffect(effect.getEffectId(), 2, 1, target.getPosition(), target.getPosition(), 0.0f, -1.0f, 0, scale);
            EffectManager.getInstance().addGroupEffect(7003, 1, 1, PlayerActor.getInstance2().getPosition(), PlayerActor.getInstance2().getPosition(), 0.0f, -1.0f, 0, scale);
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_give_cleanhit_damage"), Integer.valueOf(damage), target.getName()));
            SePlayer.getInstance().enqueue(36, 0);
            DamageTextManager.addTextAt(target.getPosition(), -256, damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.SKILL_DAMAGE;
            sourceId = 7314;
            highlight = true;
        } else if (kind == 7) {
            CharacterStats effect = getEffect(7332);
            effect.setLinkedEffectId(17332);
            effect.setMode(2);
            Vector3 origin = EffectManager.getInstance().findEffectPosition(PlayerActor.getInstance2().getCharaId(), 7332, 0);
            // Only kinds 7 and 8 also require isEffectEnabled before playing the visual.
            if (origin != null && BattleState.getInstance().isEffectEnabled()) {
                EffectManager.getInstance().playSkillEffect(effect, origin, target.getPosition(), PlayerActor.getInstance2().getCharaId(), 0.0f);
            }
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_cemeterio_damage"), target.getName(), Integer.valueOf(damage)));
            DamageTextManager.addTextAt(target.getPosition(), -1, damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.SKILL_DAMAGE;
            sourceId = 7332;
            highlight = false;
        } else if (kind == 8) {
            CharacterStats effect = getEffect(7332);
            effect.setLinkedEffectId(17332);
            effect.setMode(2);
            Vector3 origin = EffectManager.getInstance().findEffectPosition(PlayerActor.getInstance2().getCharaId(), 7332, 0);
            if (origin != null && BattleState.getInstance().isEffectEnabled()) {
                EffectManager.getInstance().playSkillEffect(effect, origin, target.getPosition(), PlayerActor.getInstance2().getCharaId(), 0.0f);
            }
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_cemeterio_damage_critical"), target.getName(), Integer.valueOf(damage)));
            DamageTextManager.addTextAt(target.getPosition(), Short.MIN_VALUE, damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.SKILL_DAMAGE;
            sourceId = 7332;
            highlight = true;
        } else if (kind == 22) {
            CharacterStats effect = getEffect(7332);
            effect.setLinkedEffectId(17332);
            effect.setMode(2);
            Vector3 origin = EffectManager.getInstance().findEffectPosition(PlayerActor.getInstance2().getCharaId(), 7332, 0);
            if (origin != null) {
                EffectManager.getInstance().playSkillEffect(effect, origin, target.getPosition(), PlayerActor.getInstance2().getCharaId(), 0.0f);
            }
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_cemeterio_damage_cleanhit"), target.getName(), Integer.valueOf(damage)));
            DamageTextManager.addTextAt(target.getPosition(), -256, damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.SKILL_DAMAGE;
            sourceId = 7332;
            highlight = false;
        } else if (kind == 23) {
            CharacterStats effect = getEffect(7332);
            effect.setLinkedEffectId(17332);
            effect.setMode(2);
            Vector3 origin = EffectManager.getInstance().findEffectPosition(PlayerActor.getInstance2().getCharaId(), 7332, 0);
            if (origin != null) {
                EffectManager.getInstance().playSkillEffect(effect, origin, target.getPosition(), PlayerActor.getInstance2().getCharaId(), 0.0f);
            }
            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_cemeterio_damage_crt_clh"), target.getName(), Integer.valueOf(damage)));
            DamageTextManager.addBigText(target.getPosition(), damage, 0, (byte) 1);
            builder = MascotRecord.getInstance();
            damageType = MascotRecord.DamageKind.SKILL_DAMAGE;
            sourceId = 7332;
            highlight = true;
        } else {
            return;
        }
        // Reached only by a handled kind, and records the damage under the original actor id.
        builder.addDamageSimple(actorId, damageType, sourceId, highlight, damage);
    }

    /**
     * Decodes one general message: a short subject id followed by a text payload whose format
     * depends on the id. Unknown ids are ignored. A malformed payload is caught per case and
     * recorded through addErrorLog, so one bad message never aborts the read loop.
     */
    private static void handleGeneralMessage(DataInputStream data_in) throws IOException {
        short subjectId = readShort(data_in);
        String message = readString(data_in);
        switch (subjectId) {
            case 0:
                try {
                    String[] splitMsg = message.split("/");
                    // The expected payload is "uuid_<n>/angle_<n>", for example
                    // "uuid_42/angle_90". If either prefix does not match, the message is dropped
                    // without logging.
                    if (splitMsg.length > 1 && splitMsg[0].startsWith("uuid_") && splitMsg[1].startsWith("angle_")) {
                        int uuid = Integer.parseInt(splitMsg[0].split("_")[1]);
                        int angle = Integer.parseInt(splitMsg[1].split("_")[1]);
                        SceneObject actor = MobCache.getInstance().getActor(uuid);
                        if (actor != null) {
                            actor.getRotation().y = angle;
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    addErrorLog("general :" + ((int) subjectId) + ", " + message + ", E:" + e);
                    return;
                }
            case 1:
                try {
                    String[] splitMsg2 = message.split("/");
                    // Only splitMsg2.length > 1 is checked before index 2 is read. A two-part
                    // payload reaches splitMsg2[2] and lands in the catch block.
                    if (splitMsg2.length > 1 && splitMsg2[0].startsWith("alpha_") && splitMsg2[1].startsWith("add_") && splitMsg2[2].startsWith("color_")) {
                        int alpha = Integer.parseInt(splitMsg2[0].split("_")[1]);
                        // The "add_" value is parsed and discarded. A non-numeric value still
                        // throws and rejects the whole message.
                        Integer.parseInt(splitMsg2[1].split("_")[1]);
                        int argb = Integer.parseInt(splitMsg2[2].split("_")[1]);
                        ScriptManager.getInstance().setSavedEffect(argb);
                        ScriptManager.getInstance().setSavedSound(alpha);
                        // The colour and alpha are set before setPendingMode, so the new mode starts
                        // with both values already in place.
                        ScriptManager.getInstance().setPendingMode(9266);
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    addErrorLog("general :" + ((int) subjectId) + ", " + message + ", E:" + e2);
                    return;
                }
            case 3:
                try {
                    // The payload is "<sound>_<channel>", for example "12_3". Any other number of
                    // parts is ignored.
                    String[] splitMsg3 = message.split("_");
                    if (splitMsg3.length == 2) {
                        int soundNo = Integer.valueOf(splitMsg3[0]).intValue();
                        int channel = Integer.valueOf(splitMsg3[1]).intValue();
                        SePlayer.getInstance().enqueue(soundNo, channel);
                        return;
                    }
                    return;
                } catch (Exception e3) {
                    addErrorLog("general :" + ((int) subjectId) + ", " + message + ", E:" + e3);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Returns an empty list, never null, when there is no native data. On a read error it returns
     * whatever areas were read before the failure.
     */
    public static List<Integer> getAllPortalAreas() {
        List<Integer> allPortalAreaList = new ArrayList<>();
        try {
            byte[] data = getAllPortalArea();
            if (data == null) {
                return allPortalAreaList;
            }
            ByteArrayInputStream byte_in = new ByteArrayInputStream(data);
            DataInputStream data_in = new DataInputStream(byte_in);
            int size = readInt(data_in);
            for (int i = 0; i < size; i++) {
                allPortalAreaList.add(Integer.valueOf(readInt(data_in)));
            }
        } catch (IOException e) {
            CrashReporter.report(e);
        }
        return allPortalAreaList;
    }

    /**
     * Adds each member to the current group and posts a join line to chat. An exception partway
     * through keeps the members already added.
     */
    public static void loadGroupAddMembers() {
        try {
            byte[] data = getGroupAddMemberData();
            ByteArrayInputStream byte_in = new ByteArrayInputStream(data);
            DataInputStream data_in = new DataInputStream(byte_in);
            int size = readInt(data_in);
            EquipState info = GuildInfo.getInstance().getRenderParams();
            for (int i = 0; i < size; i++) {
                int member_no = readInt(data_in);
                String playerName = readString(data_in);
                // Fields must be read in wire order: number, name, then index.
                short memberIndex = readShort(data_in);
                info.addMember(member_no, playerName, memberIndex);
                addGroupMember(member_no, playerName);
                ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("group_group_in"), CharaNameCache.getInstance().appendCharaNameIfEnabled(playerName, member_no)));
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    public static void loadGroupEraseMembers() {
        try {
            byte[] data = getGroupEraseMemberData();
            ByteArrayInputStream byte_in = new ByteArrayInputStream(data);
            DataInputStream data_in = new DataInputStream(byte_in);
            int size = readInt(data_in);
            EquipState info = GuildInfo.getInstance().getRenderParams();
            for (int i = 0; i < size; i++) {
                int memberNo = readInt(data_in);
                info.removeMember(memberNo);
                removeGroupMember(memberNo);
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    public static void loadGroupChangeMaster() {
        try {
            byte[] data = getGroupChangeMasterData();
            ByteArrayInputStream byte_in = new ByteArrayInputStream(data);
            DataInputStream data_in = new DataInputStream(byte_in);
            int size = readInt(data_in);
            EquipState info = GuildInfo.getInstance().getRenderParams();
            for (int i = 0; i < size; i++) {
                info.changeMaster(readInt(data_in));
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    /**
     * The wire value is in seconds and is stored in milliseconds, for example 5 becomes 5000. The
     * local player is checked first because its timers live on PlayerActor, not in VicinageManager.
     */
    private static void applyEffectDuration(DataInputStream dis) throws IOException {
        int actorUuid = readInt(dis);
        int effectId = readInt(dis);
        int duration = readInt(dis) * 1000;
        if (PlayerActor.getInstance2().getUuid() == actorUuid) {
            PlayerActor.getInstance2().setEffectTime(effectId, duration);
            return;
        }
        FieldCharacter target = VicinageManager.getInstance().getStatus(actorUuid);
        if (target == null) {
            return;
        }
        target.setStatusTimer(effectId, duration);
    }

    /**
     * Posts one chat line per set ailment bit. The bits are tested in a fixed order, which is the
     * order the lines appear. Bit 4 (drain) posts a target-less message on channel 8, while the
     * others prefix the target name on channel 10.
     */
    private static void showAilmentStatus(DataInputStream dis) throws IOException {
        int actorUuid = readInt(dis);
        int ailmentFlags = readInt(dis);
        SceneObject target = MobCache.getInstance().findActor(actorUuid);
        // Actors not in the registry are looked up as monsters. If both lookups fail, nothing is
        // shown.
        if (target == null) {
            target = loadMonster(actorUuid);
        }
        if (target != null) {
            String targetName = target.getName();
            if ((ailmentFlags & 1) != 0) {
                String msg = targetName + ISFramework.getString("native_medicine_poizen");
                ChatLogView.getInstance().addMessage(10, 0, msg);
            }
            if ((ailmentFlags & 2) != 0) {
                String msg2 = targetName + ISFramework.getString("native_medicine_paralysis");
                ChatLogView.getInstance().addMessage(10, 0, msg2);
            }
            if ((ailmentFlags & 32) != 0) {
                String msg3 = targetName + ISFramework.getString("native_medicine_burn");
                ChatLogView.getInstance().addMessage(10, 0, msg3);
            }
            if ((ailmentFlags & 8) != 0) {
                String msg4 = targetName + ISFramework.getString("native_medicine_stan");
                ChatLogView.getInstance().addMessage(10, 0, msg4);
            }
            if ((ailmentFlags & 16) != 0) {
                String msg5 = targetName + ISFramework.getString("native_medicine_dark");
                ChatLogView.getInstance().addMessage(10, 0, msg5);
            }
            if ((ailmentFlags & 4) != 0) {
                String msg6 = ISFramework.getString("native_medicine_drain");
                ChatLogView.getInstance().addMessage(8, 0, msg6);
            }
            if ((ailmentFlags & 64) != 0) {
                String msg7 = targetName + ISFramework.getString("native_medicine_freeze");
                ChatLogView.getInstance().addMessage(10, 0, msg7);
            }
            if ((ailmentFlags & 4096) != 0) {
                String msg8 = targetName + ISFramework.getString("native_medicine_enervation");
                ChatLogView.getInstance().addMessage(10, 0, msg8);
            }
            if ((ailmentFlags & 8192) != 0) {
                String msg9 = targetName + ISFramework.getString("native_medicine_dizziness");
                ChatLogView.getInstance().addMessage(10, 0, msg9);
            }
            if ((ailmentFlags & 16384) != 0) {
                String msg10 = targetName + ISFramework.getString("native_medicine_bleed");
                ChatLogView.getInstance().addMessage(10, 0, msg10);
            }
            if ((ailmentFlags & 32768) != 0) {
                String msg11 = targetName + ISFramework.getString("native_medicine_terror");
                ChatLogView.getInstance().addMessage(10, 0, msg11);
            }
        }
    }

    /**
     * All five ints are read before any lookup, so the stream stays aligned even when the target
     * cannot be found. Each bit uses its own value: poison uses statusValue, burn uses
     * physicalDamage, drain uses magicalDamage.
     */
    private static void applyAilmentDamage(DataInputStream dis) throws IOException {
        SceneObject result;
        int actorUuid = readInt(dis);
        int ailmentFlags = readInt(dis);
        int statusValue = readInt(dis);
        int physicalDamage = readInt(dis);
        int magicalDamage = readInt(dis);
        SceneObject target = MobCache.getInstance().findActor(actorUuid);
        if (target == null) {
            result = loadMonster(actorUuid);
        } else {
            result = target;
        }
        if (result != null) {
            String targetName = result.getName();
            if ((ailmentFlags & 1) != 0) {
                ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_native_poison_damage"), targetName, Integer.valueOf(statusValue)));
                DamageTextManager.addTextAt(result.getPosition(), -1022846, statusValue, 0, (byte) 1);
                MascotRecord.getInstance().recordTypedDamage(actorUuid, MascotRecord.DamageKind.STATUS_AILMENT_DAMAGE, 1, false, statusValue);
            }
            if ((ailmentFlags & 32) != 0) {
                String msg = String.format(ISFramework.getString("format_native_burning_damage"), targetName, Integer.valueOf(physicalDamage));
                ChatLogView.getInstance().addMessage(10, 0, msg);
                DamageTextManager.addTextAt(result.getPosition(), -52686, physicalDamage, 0, (byte) 1);
                MascotRecord.getInstance().recordTypedDamage(actorUuid, MascotRecord.DamageKind.STATUS_AILMENT_DAMAGE, 32, false, physicalDamage);
            }
            if ((ailmentFlags & 8) != 0) {
                String msg2 = targetName + ISFramework.getString("native_in_stan");
                ChatLogView.getInstance().addMessage(10, 0, msg2);
            }
            if ((ailmentFlags & 4) != 0) {
                String msg3 = String.format(ISFramework.getString("format_native_drain_hp"), targetName, Integer.valueOf(magicalDamage));
                // The drained amount is drawn at the local player's position, not the target's.
                DamageTextManager.addTextAt(PlayerActor.getInstance2().getPosition(), -16711936, magicalDamage, 0, (byte) 1);
                ChatLogView.getInstance().addMessage(10, 0, msg3);
                MascotRecord.getInstance().recordTypedDamage(actorUuid, MascotRecord.DamageKind.STATUS_AILMENT_DAMAGE, 4, false, magicalDamage);
            }
            if ((ailmentFlags & 2) != 0) {
                String msg4 = targetName + ISFramework.getString("native_in_paralysis");
                ChatLogView.getInstance().addMessage(10, 0, msg4);
            }
            if ((ailmentFlags & 16) != 0) {
                String msg5 = targetName + ISFramework.getString("native_in_dark");
                ChatLogView.getInstance().addMessage(10, 0, msg5);
            }
            if ((ailmentFlags & 64) != 0) {
                String msg6 = targetName + ISFramework.getString("native_in_freeze");
                ChatLogView.getInstance().addMessage(10, 0, msg6);
                // The freeze effect plays at the local player's position for both source and
                // destination.
                EffectManager.getInstance().play(7015, 9, 1, PlayerActor.getInstance2().getPosition(), PlayerActor.getInstance2().getPosition(), 0.0f);
            }
        }
    }

    /**
     * Fish entries are appended, not replaced, so calling this twice duplicates the list.
     */
    public static void loadAllFishIds() {
        try {
            byte[] data = getAllFishID();
            ByteArrayInputStream byte_in = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(byte_in);
            int size = readInt(dis);
            for (int i = 0; i < size; i++) {
                UnitManager.getInstance().putEntry(new MascotInfo(readInt(dis), 0, 0));
            }
            dis.close();
            byte_in.close();
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    /**
     * Builds a fresh EquipState and installs it only after the whole payload parses. Any read
     * failure leaves the previous group in place.
     */
    public static void loadGroupInfo() {
        EquipState info;
        try {
            // groupInfoVersion selects the native source and also whether the extended block below
            // is present. Both must agree, or the stream is misread.
            byte[] groupInfoData = GameConfig.groupInfoVersion == 1 ? getGroupInfoDataNew() : getGroupInfoData();
            ByteArrayInputStream byte_in = new ByteArrayInputStream(groupInfoData);
            DataInputStream dis = new DataInputStream(byte_in);
            EquipState info2 = new EquipState();
            info2.groupId = readInt(dis);
            info2.name = readString(dis);
            info2.type = readShort(dis);
            info2.maxMembers = readShort(dis);
            int size = readInt(dis);
            // memberCount is narrowed to short, so a count above 32767 would wrap.
            info2.memberCount = (short) size;
            for (int i = 0; i < size; i++) {
                info2.addMember(readInt(dis), readString(dis), readShort(dis));
            }
            if (GameConfig.groupInfoVersion == 1) {
                info = info2;
                info.rank = readShort(dis);
                info.level = readShort(dis);
                info.emblem = readShort(dis);
                info.exp = readInt(dis);
                info.points = readInt(dis);
                info.wins = readShort(dis);
                info.losses = readShort(dis);
                info.score = readShort(dis);
                info.mainItem = new ShopItem();
                // These placeholders are overwritten by readItem2 right away. Only the readItem2
                // results remain.
                info.subItem = new ShopItem();
                info.mainItem = readItem2(dis);
                info.subItem = readItem2(dis);
                int itemum = readInt(dis);
                // Each equip record is itemid, type, flags, stat, two damage ints, req, endure,
                // slot, exp and one ignored int. All of these must be read even if unused, so that
                // the next record stays aligned.
                for (int i2 = 0; i2 < itemum; i2++) {
                    int itemid = readInt(dis);
                    int type = readInt(dis);
                    byte flags = readByte(dis);
                    short stat = readShort(dis);
                    int[] damage = new int[2];
                    for (int i3 = 0; i3 < 2; i3++) {
                        damage[i3] = readInt(dis);
                    }
                    short req = readShort(dis);
                    short endure = readShort(dis);
                    byte slot = readByte(dis);
                    short exp = readShort(dis);
                    readInt(dis);
                    ShopItem item = new ShopItem(itemid, type, flags, stat);
                    ItemCategory data = getItem(itemid);
                    item.setName(data.name);
                    item.setComment(data.comment);
                    item.setCraftCount(data.craftCount);
                    item.setOptionCount(data.optionCount);
                    item.setTotalAttackCount(data.totalAttackCount);
                    // For stackable items, stat is the stack count. For the others it carries
                    // flags, while damage, skill and star data come from the record.
                    if (!item.isStackable()) {
                        item.setSlotCards(damage);
                        item.setSkillId(req);
                        item.setSkillLevel(endure);
                        item.setStar(slot);
                        item.setCount(1);
                        item.setStarRating(exp);
                    } else {
                        item.setCount(stat);
                    }
                    if (item.isConsumable()) {
                        item.setSkillId(req);
                    }
                    // set() replaces by index, so equipItems must already hold at least itemum
                    // slots or it throws and the group is not installed.
                    info.equipItems.set(i2, item);
                }
                int itemum2 = readInt(dis);
                for (int i4 = 0; i4 < itemum2; i4++) {
                    info.storageItems.set(i4, readItem2(dis));
                }
                int team = readInt(dis);
                for (int i5 = 0; i5 < team; i5++) {
                    List<Integer> list = new ArrayList<>();
                    int nako = readInt(dis);
                    for (int i6 = 0; i6 < nako; i6++) {
                        list.add(Integer.valueOf(readInt(dis)));
                    }
                    info.teams.add(list);
                }
                int sansatu2 = readInt(dis);
                for (int i7 = 0; i7 < sansatu2; i7++) {
                    info.memberValues.set(i7, readInt(dis));
                }
                Analytics.getInstance().record(47, info.score);
            } else {
                info = info2;
            }
            // The chat is cleared and a room-entry line is posted only when moving to a different
            // group id. A refresh of the same group keeps the chat.
            if (GuildInfo.getInstance().getRenderParams().groupId != info.groupId) {
                ChatLogView.getInstance().getGroupEntries().clear();
                ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("group_group_in_room"), info.name));
            }
            GuildInfo.getInstance().setRenderParams(info);
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    /**
     * Applies figure data to the local player or to known actors. Records for unknown actors are
     * still fully read to keep the stream aligned. num holds the last uuid read so that a failure
     * can be reported with it.
     */
    public static void loadPlayerFigures() {
        ByteArrayInputStream byte_in;
        DataInputStream dis;
        boolean isLowSpec;
        boolean checkLowSpec = ISFramework.reduceQuality && ISFramework.isLowMemory();
        int[] setIdArray = null;
        int num = -1;
        try {
            byte[] data = getPlayerFigure();
            byte_in = new ByteArrayInputStream(data);
            dis = new DataInputStream(byte_in);
            int size = readInt(dis);
            setIdArray = new int[size];
            int i = 0;
            num = -1;
            while (i < size) {
                int uuid = readInt(dis);
                num = uuid;
                setIdArray[i] = uuid;
                String name = readString(dis);
                int type = readInt(dis);
                int prtcle = readInt(dis);
                int x = readInt(dis);
                int y = readInt(dis);
                int dir = readShort(dis);
                int dir2 = readShort(dis);
                int attr = readShort(dis);
                short gm = readShort(dis);
                int npcType = readInt(dis);
                int hasNpcType = readInt(dis);
                short animationType = readShort(dis);
                int groupNo = readInt(dis);
                int groupResult = readInt(dis);
                int hasPvpWinloss = readInt(dis);
                if (PlayerActor.getInstance2().getUuid() == uuid) {
                    PlayerActor.getInstance2().setName(name);
                    PlayerActor.getInstance2().setFacing((short) dir, (short) dir2);
                    PlayerActor.getInstance2().setAnimationType(animationType);
                    if (hasNpcType != 0) {
                        PlayerActor.getInstance2().applyNpcType(npcType);
                    }
                    if (hasPvpWinloss != 0) {
                        PlayerActor.getInstance2().applyPvpRecord(groupNo, groupResult);
                    }
                } else {
                    FieldCharacter target = VicinageManager.getInstance().getStatus(uuid);
                    // special actors that already carry a name keep it
                    if (target != null && (GameConfig.nameCheckMode != 1 || !FieldCharacter.hasSummonFlag(uuid) || target.getName().length() <= 0)) {
                        target.setName(name);
                        target.setGmLevel(gm);
                        target.setAttribute((short) attr);
                        // The display attribute is the wire attribute plus one, for example 3
                        // becomes 4.
                        attr++;
                        target.setDisplayAttribute(attr);
                        target.setAppearance(type, prtcle, x, y);
                        target.setDirections((short) dir, (short) dir2);
                        target.setAnimeType(animationType);
                        target.setVisible(true);
                        if (target.isMonsterForm()) {
                            // For monster form, dir2 is taken as one-based: wire 3 becomes 2 and
                            // selects monster 6001, and any other value keeps 1001.
                            dir2--;
                            int monsterNo = 1001;
                            if (dir2 != 0 && dir2 != 1 && dir2 == 2) {
                                monsterNo = 6001;
                            }
                            target.setState(0);
                            // isLowSpec is passed inverted relative to the scene's low-spec flag.
                            if (!checkLowSpec) {
                                isLowSpec = true;
                            } else {
                                isLowSpec = false;
                            }
                            target.setMonsterType(dir2, isLowSpec);
                            target.setAppearance(monsterNo, prtcle, x, y);
                            // dir is also one-based here and is decremented before use as the
                            // monster direction.
                            dir--;
                            target.setMonsterDirection((short) dir);
                            target.setFixed(true);
                            target.setHidden(true);
                        } else if (hasNpcType != 0) {
                            target.setNpcType(npcType);
                        } else if (hasPvpWinloss != 0) {
                            target.setPvpRecord(groupNo, groupResult);
                        }
                    }
                }
                i++;
            }
            dis.close();
            byte_in.close();
        } catch (IOException e) {
            if (num != -1) {
                CrashReporter.reportWithMessage(e, "roar " + num);
            } else {
                CrashReporter.report(e);
            }
        }
    }

    /**
     * Returns an empty list when there is no data or the count is zero or negative. The native
     * storage DB is walked with an iterator, so each getStorageItemDB call must be followed by
     * storageItemDBNextIterator, in that order.
     */
    public static List<StorageSlots.Entry> getAllStorageItems() {
        List<StorageSlots.Entry> items = new ArrayList<>();
        try {
            byte[] data = getAllStorageItemList();
            if (data == null) {
                return items;
            }
            // The iterator is initialised only after confirming data exists. The byte stream is
            // used just for the count, and item fields come from the DB.
            storageItemDBInit();
            ByteArrayInputStream byte_in = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(byte_in);
            int count = readInt(dis);
            if (count <= 0) {
                return items;
            }
            for (int i = 0; i < count; i++) {
                int[] iteminfo = getStorageItemDB();
                short idx = (short) iteminfo[0];
                int id = iteminfo[1];
                int quantity = iteminfo[2];
                byte maxCount = (byte) iteminfo[3];
                short flags = (short) iteminfo[4];
                int[] damage = new int[2];
                // Damage occupies iteminfo slots 5 and 6, and slot 7 onward holds the skill
                // fields.
                for (int u = 0; u < damage.length; u++) {
                    damage[u] = iteminfo[u + 5];
                }
                short skillID = (short) iteminfo[7];
                short skillLevel = (short) iteminfo[8];
                byte star = (byte) iteminfo[9];
                short craft_id = (short) iteminfo[10];
                ShopItem item = new ShopItem(id, quantity, maxCount, flags);
                item.setStarRating(craft_id);
                item.setCraftCount(iteminfo[11]);
                item.setOptionCount(iteminfo[12]);
                item.setTotalAttackCount(iteminfo[13]);
                item.setName(getStorageItemDBName());
                item.setComment(getStorageItemDBComment());
                if (!item.isStackable()) {
                    item.setSlotCards(damage);
                    item.setSkillId(skillID);
                    item.setSkillLevel(skillLevel);
                    item.setStar(star);
                }
                if (item.isConsumable()) {
                    item.setSkillId(skillID);
                }
                items.add(new StorageSlots.Entry(idx, item));
                storageItemDBNextIterator();
            }
        } catch (IOException e) {
            CrashReporter.report(e);
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Each material is a pair of ints read in order. An empty or failed read returns what was
     * collected so far.
     */
    public static Vector<RequirementEntry> getProductDrawMaterials(int productId) {
        Vector<RequirementEntry> materials = new Vector<>();
        try {
            byte[] data = getProductDrawMaterialData(productId);
            ByteArrayInputStream byte_in = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byte_in);
            int num = readInt(input);
            for (int i = 0; i < num; i++) {
                materials.add(new RequirementEntry(readInt(input), readInt(input)));
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        return materials;
    }

    public static native byte[] XORConversion(byte[] data);

    public static native void WildPetKeep();

    public static Vector<RequirementEntry> getProductDrawSkills(int productId) {
        Vector<RequirementEntry> materials = new Vector<>();
        try {
            byte[] data = getProductDrawSkillData(productId);
            ByteArrayInputStream byte_in = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byte_in);
            int num = readInt(input);
            for (int i = 0; i < num; i++) {
                materials.add(new RequirementEntry(readInt(input), readInt(input)));
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        return materials;
    }

    /**
     * The duration comes in seconds and is converted to milliseconds, for example 3 becomes 3000.
     * An unknown actor is ignored after its fields have been read.
     */
    private static void applyTimedEffect(DataInputStream dis) throws IOException {
        int actorUuid = readInt(dis);
        int effectId = readInt(dis);
        int duration = readInt(dis);
        BattleCharacter target = MobCache.getInstance().findActor(actorUuid);
        if (target == null) {
            return;
        }
        int duration2 = duration * 1000;
        target.setDelay(effectId, duration2);
    }

    /**
     * Messages are kept only once errorLogs has been created, and are echoed to logcat when debug
     * mode is 1.
     */
    public static void addErrorLog(String errorLog) {
        if (errorLogs != null) {
            errorLogs.add(errorLog);
        }
        if (ReportConfig.getDebugLevel() == 1) {
            Log.e("AddErrorLog", errorLog);
        }
    }

    /**
     * Packs the product, its six material slots and the material map into one flat int array for
     * the native recipe lookup. Example: a map of 2 pairs gives 2*2+8 = 12 slots, namely index 0
     * the product, 1..6 the materials, 7 the count 2, then 8..11 the pairs in ascending key order
     * from the TreeMap. materialIds must hold at least six entries or the copy throws.
     */
    public static int findProductRecipe(int productId, int[] materialIds, TreeMap<Integer, Integer> materialMap) {
        // layout: product id, six material ids, pair count, then key/value pairs
        int[] recipe = new int[(materialMap.size() * 2) + 8];
        // p is the next free slot. Slot 0 is written just below, so filling starts at 1.
        int p = 0 + 1;
        recipe[0] = productId;
        for (int i = 0; i < 6; i++) {
            int p2 = p + 1;
            recipe[p] = materialIds[i];
            p = p2;
        }
        int i2 = materialMap.size();
        int p3 = p + 1;
        recipe[p] = i2;
        for (Map.Entry<Integer, Integer> mat_drop_pair : materialMap.entrySet()) {
            int matId = mat_drop_pair.getKey().intValue();
            int dropId = mat_drop_pair.getValue().intValue();
            int p4 = p3 + 1;
            recipe[p3] = matId;
            // Each pair takes two slots, so the cursor moves by two per entry.
            p3 = p4 + 1;
            recipe[p4] = dropId;
        }
        int i3 = getProductRecipe(recipe);
        // With recipeCheckMode 1, a sealed recipe (sealRecipe setting) is reported as -1, the same
        // as any other negative result the caller handles.
        if (GameConfig.recipeCheckMode == 1 && FileSizeTable.isEventId(i3)) {
            return -1;
        }
        return i3;
    }
	private static int			cOffset = 0;
	private static String		m_widthHeightString = "";

	public static native void areaChange(int areaId, int floor, int portalId);
	public static native void closeDB();

	public static native void crystaAttach(int pItemId, int pSlot, int pUUid);
	public static native void crystaExtract(int pItemUUId, int pCrystalUUID, int pPrice);

	public static native void calsStatusWithItemUUID(int[] pItemUUID, int[] pStatus, int pSize);
	public static native void calcTmpStatus(int[] pItemUUID, int[] pStatus, int pSize,
			int[] pExStatus);

	public static native int 	checkIslandChargeItem(int territory_value);

	public static native int checkMiniMailStatus();
	public static native void deleteMiniMail(int iType, String sMsgCode);

	public static native void addSellItem(int itemUUID, int quantity);
	public static native void addBuyItem(int itemID, int quantity);
	public static native void addBuyItem2(int itemID, int quantity);
	public static native void clearCramItemList();
	public static native void addDesiredClientItem(int itemID);

	public static native void createAvatar(String pName, int pGender, int pLook,
										   int pUIType, short pProduction0,
										   short pProduction1, short pProduction2,
										   short pProduction3, short pProduction4,
										   short pProduction5);
	public static native void createAvatarAddFacetype(String pName, int pGender, int pLook,
			int pUIType, short pProduction0,
			short pProduction1, short pProduction2,
			short pProduction3, short pProduction4,
			short pProduction5, int pFaceType, int pBody);
	public static native void deleteAvatar(int charaID);

	public static native void chatSay(String message);
	public static native void chatTell(String message, int partnerID);
	public static native void chatParty(String message);
	public static native void chatGuild(String message);
	public static native void chatGroup(String message);
	public static native void chatTrade(String message);
	public static native void chatShout(String message);
	public static native void chatBuff(int skillUUID);

	public static native int	blacklistAdd(int type, String name);
	public static native void	blacklistFull();
	public static native void	blacklistList();
	public static native void	blacklistErase(int sequenceNumber);
	public static native void clearVicinage();
	public static native void createPartyOnlyArea(int additionalMember);
	public static native int crystaCheck();

	public static native int 	customerBlackListAdd(int type, String name);
	public static native void 	customerBlackListErase(int sequenceNumber);

	public static native void continuousEmotion(int motionId);

	public static native int    autoItemDataCheckNet();

	public static native void closeConnectServer();

	public static native void customerLoginRequest(String pUserId, String pPassword);

	public static native byte[] convertCharaID(int charaID);
	public static native int convertUuidFromCharaID(String charaData);
	public static native void changeStorageName(int pStyle, String pName);
	private static native int checkExternalFiles(String[] pFileList);

	public static native void 	changeGuildHomeMiniGameReady(boolean value);
	public static native int    clientDataBinChecknet();
	public static native void   clientDataBinInitialize();
	public static native void 	clientDataBinSave();

	public static native void   clientDataBinLoad();

	public static native int 	checkResourceVersion();

	public static native void   changeLoginState(int status);
	public static native int	checkStorageStatus();

	public static native int	checkHttpState();

	public static native void characterSelectRequest(int id);

	public static native int 	addItemBag(int itemId,int itemCost,int shopId , short star ,short slot0,short slot1,
			byte effective,short crystaEffective,byte paramSum,int craftOwner);

	/**
	 * Each storage record is 28 bytes in this order: short index, int id, int uuid, byte flag,
	 * short quantity, two int slots, short star, short crystaEffective, byte effective, short
	 * paramSum. Read order must match byte for byte, or every later record is misread. A null
	 * buffer gives an empty list. An IOException keeps the entries parsed so far.
	 */
	public static List<StorageSlots.Entry> loadStorageItemList() {
		List<StorageSlots.Entry> list = new ArrayList<>();
		try {
			byte[] allStorageItemList = getAllStorageItemList();
			if (allStorageItemList == null) {
				return list;
			}
			ByteArrayInputStream buf = new ByteArrayInputStream(allStorageItemList);
			DataInputStream data = new DataInputStream(buf);
			int count = readInt(data);
			for (int i = 0; i < count; i++) {
				short storageIndex = readShort(data);
				int itemId = readInt(data);
				int itemUuid = readInt(data);
				byte itemFlag = readByte(data);
				short quantity = readShort(data);
				int[] slots = new int[2];
				for (int j = 0; j < 2; j++) {
					slots[j] = readInt(data);
				}
				short star = readShort(data);
				short crystaEffective = readShort(data);
				byte effective = readByte(data);
				short paramSum = readShort(data);
				ShopItem item = new ShopItem(itemId, itemUuid, itemFlag, quantity);
				item.setParamSum(paramSum);
				ItemCategory master = getItem(itemId);
				item.setName(master.name);
				item.setIconId(master.iconId);
				item.setKind(master.kind);
				item.setGrade(master.grade);
				item.setPrice(master.price);
				// Slots, star and crystal fields apply only to non-stackable items. Star is set
				// again below for any item whose hasStar() is true, stackable or not.
				if (!item.isStackable()) {
					item.setSlots(slots);
					item.setStar(star);
					item.setCrystaEffective(crystaEffective);
					item.setEffective(effective);
				}
				if (item.hasSlots()) {
					item.setStar(star);
				}
				list.add(new StorageSlots.Entry(storageIndex, item));
			}
		} catch (IOException e) {
			CrashReporter.report(e);
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * A player with guild id 0 gets the group info window. Anyone in a guild has the request
	 * refused, by the new or old reply depending on GameConfig.useNewGroupReject.
	 */
	public static void handleGroupRequest() {
		try {
			byte[]		td = getGroupRequestData();
			ByteArrayInputStream buf = new ByteArrayInputStream(td);
			DataInputStream 	data = new DataInputStream(buf);

			int charaID = readInt(data);
			String name = readString(data);
			int partnerID = readInt(data);
			String	guildName = readString(data);

			if( GuildInfo.getInstance().getGuildId() == 0 ) {
				FileSizeTable.getInstance().addEntryWithLabel( 5, partnerID, charaID, name, guildName );
			} else {
				if( GameConfig.useNewGroupReject == 1 ) {
					returnGroupNotJoinNew( charaID, partnerID );
				} else {
					returnGroupNotJoin( charaID, partnerID );
				}
			}

		} catch( Exception e) {
			CrashReporter.report( e );
		}
	}

	/**
	 * Recipes are dropped only when recipeFilterFlag is 1 and the id is a sealed recipe.
	 * Any parse failure returns the recipes read so far.
	 */
	public static Vector<NamedId> loadProductRecipes(int productID, int pProductSystem0) {
		Vector<NamedId> recipeList = new Vector<NamedId>();

		try {
			byte [] pTmp = getProductRecipeData(productID, pProductSystem0, GameConfig.productJobType);
			ByteArrayInputStream buf = new ByteArrayInputStream(pTmp);
			DataInputStream data = new DataInputStream(buf);

			int count = readInt(data);

			for( int i=0;i<count;i++ ) {
				int recipeID = readInt(data);
				String s = readString(data);

				if(GameConfig.recipeFilterFlag != 1 || !FileSizeTable.isEventId(recipeID) ){
					recipeList.add(new NamedId(recipeID,s));
				}
			}
		} catch (Exception e) {
			CrashReporter.report( e );
		}

		return recipeList;
	}

	private static void showItemName(DataInputStream data) throws IOException {
		ItemCategory master = getItem(readInt(data));
		if (master != null) {
			try {
				// fails when the item has no name
				master.name.equals("\u672a\u5b9f\u88c5");
			} catch (Exception e) {
				CrashReporter.reportWithMessage(e, "ierrrare exception");
				return;
			}
			RareTelopManager.getInstance().addTelop(master.name);
		}
	}

	/**
	 * Bit 1 plays the overheat message, state push and effect 3002 on the local player. Bit 2
	 * reloads hate logic, but only while hateEnabled is nonzero. Both bits can be handled in one
	 * call.
	 */
	public static void SetSkillChangeFlagFromNative() {
		int result = GetSkillChangeFlagFromNative();
		if ((result & 1) != 0) {

			ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cadarerecio_overheat"));
			ScriptManager.getInstance().getState().vibrate(
					(byte) 2,
					64,
					(byte) 10);

			CharacterStats resultSkill = getEffect(3002);
			PlayerActor player = PlayerActor.getInstance2();
			EffectManager.getInstance().playSkillEffect(resultSkill, player.getActor(), player.getActor(), player.getCharaId(), 0.0F);
		}
		if((result & 2) != 0 && GameConfig.hateEnabled != 0){
			loadHateLogical();
		}
	}

	/**
	 * Returns {0, 0} when the data cannot be parsed, since the array starts zeroed.
	 */
	public static int[] loadArucristaChange() {
		int[] result = new int[2];
		try {
			byte[] arucristaChangeData = getArucristaChangeData();
			ByteArrayInputStream buf = new ByteArrayInputStream(arucristaChangeData);
			DataInputStream data = new DataInputStream(buf);
			int first = readInt(data);
			int second = readInt(data);
			result[0] = first;
			result[1] = second;
		} catch (Exception e) {
			CrashReporter.report(e);
		}
		return result;
	}

	public static void handleGroupRespondNotJoin() {
		try {
			byte[] groupRespondNotJoinData = getGroupRespondNotJoinData();
			ByteArrayInputStream buf = new ByteArrayInputStream(groupRespondNotJoinData);
			DataInputStream data = new DataInputStream(buf);
			// The leading int is read only to move past it. The name that follows is what the
			// message uses.
			readInt(data);
			String name = readString(data);
			ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("group_respond_not"), name));
		} catch (Exception e) {
			CrashReporter.report(e);
		}
	}

	/**
	 * Java evaluates arguments left to right, so each addDefaultStep, addPoint and addHit
	 * call reads its ints in wire order. Products and returns are (int, int) pairs and bonuses are
	 * (int, int, int) triples. All three sections are count-prefixed and must be read in this
	 * sequence.
	 */
	public static AttackPlan loadProductResult() {
		AttackPlan result = new AttackPlan();
		try {
			byte[] productResultData = getProductResultData();
			ByteArrayInputStream buf = new ByteArrayInputStream(productResultData);
			DataInputStream data = new DataInputStream(buf);
			result.range = readInt(data);
			result.delay = readInt(data);
			result.count = readInt(data);
			int productNum = readInt(data);
			int i = 0;
			for (int j = 0; j < productNum; j++) {
				result.addDefaultStep(readInt(data), readInt(data));
			}
			int returnNum = readInt(data);
			for (int j = 0; j < returnNum; j++) {
				result.addPoint(readInt(data), readInt(data));
			}
			int bonusNum = readInt(data);
			for (; i < bonusNum; i++) {
				result.addHit(readInt(data), readInt(data), readInt(data));
			}
		} catch (Exception e) {
			CrashReporter.report(e);
		}
		return result;
	}

	private static void showItemNameWithSlots(DataInputStream data) throws IOException {
		int itemId = readInt(data);
		byte slotCount = readByte(data);
		byte starFlag = readByte(data);
		ItemCategory master = getItem(itemId);
		if (master != null) {
			try {
				// fails when the item has no name
				master.name.equals("\u672a\u5b9f\u88c5");
			} catch (Exception e) {
				CrashReporter.reportWithMessage(e, "ierrrare exception");
				return;
			}
			String name = master.name;
			for (int i = 0; i < slotCount; i++, i = (byte) i) {
				name = name + "\u25c7";
			}
			String message = starFlag != 0 ? name + "\u2606" : name;
			RareTelopManager.getInstance().addTelop(message);
		}
	}

	/**
	 * An empty buffer shows nothing. A null one throws inside the try and is only logged. Each
	 * message is a short id, an int parameter count, then that many ints.
	 */
	public static void handleDisplayMessageFromServer() {
		try {
			byte[] messageData = GetDisplayMessageFromServer();
			ByteArrayInputStream buf = new ByteArrayInputStream(messageData);
			DataInputStream data = new DataInputStream(buf);
			if (messageData.length > 0) {
				int count = readInt(data);
				for (int i = 0; i < count; i++) {
					short messageId = readShort(data);
					int paramNum = readInt(data);
					int[] params = new int[paramNum];
					for (int j = 0; j < paramNum; j++) {
						params[j] = readInt(data);
					}
					MessageDisplay.showMessage(messageId, params);
				}
			}
		} catch (Exception e) {
			CrashReporter.reportWithMessage(e, "err DMFS:");
		}
	}

	/**
	 * Like loadArucristaChange with a trailing short. The short is widened into result[2] with its
	 * sign kept. On failure the unread slots stay 0.
	 */
	public static int[] loadArucristaChangeNew() {
		int[] result = new int[3];
		try {
			byte[] arucristaChangeDataNew = getArucristaChangeDataNew();
			ByteArrayInputStream buf = new ByteArrayInputStream(arucristaChangeDataNew);
			DataInputStream data = new DataInputStream(buf);
			int first = readInt(data);
			int second = readInt(data);
			short third = readShort(data);
			result[0] = first;
			result[1] = second;
			result[2] = third;
		} catch (Exception e) {
			CrashReporter.report(e);
		}
		return result;
	}

	/**
	 * The regex strips ASCII whitespace and the ideographic space U+3000. A post made only of such
	 * characters counts as blank and is left out unless it belongs to the local player.
	 */
	public static HashMap<Integer, String> loadGuildBoard() {
		HashMap<Integer, String> map = new HashMap<>();
		byte[] guildBoard = getGuildBoard();
		if (guildBoard == null) {
			return map;
		}
		try {
			ByteArrayInputStream buf = new ByteArrayInputStream(guildBoard);
			DataInputStream data = new DataInputStream(buf);
			int count = readInt(data);
			for (int i = 0; i < count; i++) {
				int charaID = readInt(data);
				String text = readString(data);
				// own entry is always kept, others only when not blank
				if (charaID == PlayerActor.getInstance2().getCharaId() || text.replaceAll("\\s|\u3000|\\n", "").length() != 0) {
					map.put(charaID, text);
				}
			}
		} catch (Exception e) {
			if (ReportConfig.getDebugLevel() == 1) {
				Log.e("guildboard", e.toString());
			}
		}
		return map;
	}

	/**
	 * Each product record here adds a slot byte and a star byte after id and count. Records with
	 * the same item id are merged into one entry whose count is the sum. The first record's slot
	 * and star are kept.
	 */
	public static AttackPlan loadProductResultSlotAndStar() {
		AttackPlan result = new AttackPlan();
		try {
			byte[] productResultDataSlotAndStar = getProductResultDataSlotAndStar();
			ByteArrayInputStream buf = new ByteArrayInputStream(productResultDataSlotAndStar);
			DataInputStream data = new DataInputStream(buf);
			result.range = readInt(data);
			result.delay = readInt(data);
			result.count = readInt(data);
			int productNum = readInt(data);
			SparseArray array = new SparseArray<>();
			int i = 0;
			for (int j = 0; j < productNum; j++) {
				int itemId = readInt(data);
				int count = readInt(data);
				byte slot = readByte(data);
				byte star = readByte(data);
				// SparseArray keeps its keys sorted, so entries are added to the result in
				// ascending item-id order, not wire order.
				int indexOfKey = array.indexOfKey(itemId);
				if (indexOfKey == -1) {
					array.append(itemId, result.createStep(itemId, count, slot, star));
				} else {
					// same item again: add up the count
					AttackPlan.StepData entry = (AttackPlan.StepData) array.valueAt(indexOfKey);
					entry.offset += count;
					// Appending an existing key rewrites that key's value, so the merged entry
					// stays in its place.
					array.append(itemId, entry);
				}
			}
			for (int j = 0; j < array.size(); j++) {
				result.addStep((AttackPlan.StepData) array.valueAt(j));
			}
			int returnNum = readInt(data);
			for (int j = 0; j < returnNum; j++) {
				result.addPoint(readInt(data), readInt(data));
			}
			int bonusNum = readInt(data);
			for (; i < bonusNum; i++) {
				result.addHit(readInt(data), readInt(data), readInt(data));
			}
		} catch (Exception e) {
			// Failures are reported only to debug users. The partially filled result is still
			// returned.
			if (PlayerActor.getInstance2().isDebugUser()) {
				ISFramework.showDebugMessage("ProductionResultData Exception@" + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Level and result type are read as unsigned bytes, 0 to 255. Result 0 means learned, shown as
	 * "learn" at level 1 and "level up" otherwise. Results 1 to 5 map to the failure texts. Any
	 * other value yields an empty message, which is not posted. Nothing is shown if the skill id
	 * has no CharacterStats.
	 */
	public static void showSkillLearnResult(DataInputStream data) throws IOException {
		int skillId = readInt(data);
		int level = readByte(data) & 0xff;
		int resultType = readByte(data) & 0xff;
		CharacterStats skill = getEffect(skillId);
		if (skill != null) {
			int color = 6;
			String message;
			if (resultType != 0) {
				String key;
				if (resultType != 1) {
					if (resultType == 2) {
						message = "<" + skill.getName() + ">" + ISFramework.getString("native_not_enough_level");
						color = 8;
					} else if (resultType == 3) {
						message = String.format(ISFramework.getString("format_native_already_learn"), "<" + skill.getName() + " Lv" + level + ">");
						color = 8;
					} else if (resultType == 4) {
						message = String.format(ISFramework.getString("format_native_not_learn"), "<" + skill.getName() + ">");
						color = 8;
					} else if (resultType != 5) {
						message = "";
					} else {
						key = "native_cant_learn_level";
						message = ISFramework.getString(key);
						color = 8;
					}
				} else {
					key = "native_cant_skill";
					message = ISFramework.getString(key);
					color = 8;
				}
			} else {
				skill.getName();
				if (level == 1) {
					message = String.format(ISFramework.getString("format_native_learn"), "<" + skill.getName() + ">");
				} else {
					message = String.format(ISFramework.getString("format_native_level_up"), "<" + skill.getName() + ">");
				}
			}
			if (message.length() > 0) {
				ChatLogView.getInstance().addMessage(color, 0, message);
			}
		}
	}

	/**
	 * Runs only when data exists and the notify mode is 1. Size is in tenths: 123 prints as 12 and
	 * 3. FishInfo is looked up again only when the id differs from the previous fish, so a run of
	 * the same fish costs one lookup.
	 */
	private static void showFishingResults() {
		try {
			byte[] resultData = GetFishingResultMsgList();
			if (resultData != null && FishingPreferences.getInstance().getFishingOtherResult() == 1) {
				ByteArrayInputStream buf = new ByteArrayInputStream(resultData);
				DataInputStream data = new DataInputStream(buf);
				FishItem fish = new FishItem();
				int playerNum = readInt(data);
				int i = 0;
				while (i < playerNum) {
					String playerName = readString(data);
					int fishNum = readInt(data);
					// the count is sent twice; a mismatch means broken data
					if (fishNum == readInt(data)) {
						for (int j = 0; j < fishNum; j++) {
							int fishId = readInt(data);
							if (fish.id != fishId) {
								fish = getFishItem(fishId);
							}
							int size = readInt(data);
							ChatLogView.getInstance().addMessage(7, 0,
									String.format(ISFramework.getString("fishing_otherplayer_result"), playerName, fish.name,
									Integer.valueOf(size / 10), Integer.valueOf(size % 10)));
						}
						i++;
						continue;
					}
					if (PlayerActor.getInstance2().isDebugUser()) {
						ChatLogView.getInstance().addMessage(8, 0, "\u91e3\u679c\u901a\u77e5\u5931\u6557");
					}
					break;
				}
				data.close();
				buf.close();
				return;
			}
			return;
		} catch (Exception e) {
			CrashReporter.report(e);
		}
	}

	/**
	 * Each entry reads POS_NUM pairs of (int value, byte flag), 5 bytes per position. The vector
	 * is then padded with empty entries up to maxIndex + 1. If count already reaches that, nothing
	 * is added.
	 */
	public static Vector<Apostoria.ReleaseSet> loadArucristaStatus() {
		Vector<Apostoria.ReleaseSet> vector = new Vector<>();
		try {
			byte[] arucristaStatusData = getArucristaStatusData();
			ByteArrayInputStream buf = new ByteArrayInputStream(arucristaStatusData);
			DataInputStream data = new DataInputStream(buf);
			int count = readInt(data);
			for (int i = 0; i < count; i++) {
				Apostoria.ReleaseSet entry = Apostoria.getInstance().new ReleaseSet();
				for (int j = 0; j < Apostoria.PosType.POS_NUM.ordinal(); j++) {
					entry.setPosition(j, readInt(data), readByte(data));
				}
				vector.add(entry);
			}
			// fill up with empty entries
			for (; count < Apostoria.getInstance().getIgnite().tier + 1; count++) {
				vector.add(Apostoria.getInstance().new ReleaseSet());
			}
		} catch (Exception e) {
			CrashReporter.report(e);
		}
		return vector;
	}

	/**
	 * Later duplicates of a chara id overwrite earlier ones in the map.
	 */
	public static HashMap<Integer, String> loadGuildBoardTimeStamp() {
		HashMap<Integer, String> map = new HashMap<>();
		byte[] guildBoardTimeStamp = getGuildBoardTimeStamp();
		if (guildBoardTimeStamp == null) {
			return map;
		}
		try {
			ByteArrayInputStream buf = new ByteArrayInputStream(guildBoardTimeStamp);
			DataInputStream data = new DataInputStream(buf);
			int count = readInt(data);
			for (int i = 0; i < count; i++) {
				int charaID = readInt(data);
				String timeStamp = readString(data);
				map.put(charaID, timeStamp);
			}
		} catch (Exception e) {
			if (ReportConfig.getDebugLevel() == 1) {
				Log.e("guildboard", e.toString());
			}
		}
		return map;
	}

	/**
	 * Always tries exactly six shorts. If the data is shorter, the vector holds only those read
	 * before the exception.
	 */
	public static Vector<Integer> loadProductSkillLevels() {
		Vector<Integer> vector = new Vector<>();
		try {
			byte[] productSkillData = getProductSkillData();
			ByteArrayInputStream buf = new ByteArrayInputStream(productSkillData);
			DataInputStream data = new DataInputStream(buf);
			for (int i = 0; i < 6; i++) {
				vector.add(Integer.valueOf(readShort(data)));
			}
		} catch (Exception e) {
			CrashReporter.report(e);
		}
		return vector;
	}

	/**
	 * On an area mismatch, only debug users return early. For everyone else the mob is still
	 * marked friendly and non-hostile.
	 */
	private static void setFriendlyMob(DataInputStream data) throws IOException {
		int areaId = readInt(data);
		int mobId = readInt(data);
		if (MapManager.getInstance().getCurrentId() != areaId && PlayerActor.getInstance2().isDebugUser()) {
			ISFramework.showDebugMessage("\u53cb\u597dmob\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
			return;
		}
		MobCache.getInstance().setFriendly(mobId, true);
		MobCache.getInstance().setNonHostile(mobId, true);
	}

	/**
	 * Nothing is posted when the equipped uuid has no matching item in ItemInventory.
	 */
	private static void showStarChangeMessage(int index) {
		int itemUuid = PlayerActor.getInstance2().getEquipItemUuid(index);
		ShopItem item = ItemInventory.getInstance().findItem(itemUuid);
		if (item != null) {
			String itemName = item.getDisplayName();
			String starText = ScriptManager.getInstance().getState().getStarGradeText(item.getStarRating());
			String message = String.format(ISFramework.getString("native_item_use_starchange"), itemName, starText);
			ChatLogView.getInstance().addMessage(10, 0, message);
		}
	}

	/**
	 * The first int replaces the static counter before any avatar is parsed, so a failure later in
	 * the stream still leaves counter changed. Only IOException is caught here. Avatars parsed
	 * before such a failure are returned.
	 */
	public static Vector<AvatarEntry> loadAvatarCatalog() {
		Vector<AvatarEntry> vector = new Vector<>();
		try {
			byte[] avatarCatalog = getAvatarCatalog();
			ByteArrayInputStream buf = new ByteArrayInputStream(avatarCatalog);
			DataInputStream data = new DataInputStream(buf);
			counter = readInt(data);
			int count = readInt(data);
			for (int i = 0; i < count; i++) {
				int charaID = readInt(data);
				String name = readString(data);
				int look0 = readInt(data);
				int look1 = readInt(data);
				int look2 = readInt(data);
				int look3 = readInt(data);
				short part0 = readShort(data);
				short part1 = readShort(data);
				short part2 = readShort(data);
				short job = readShort(data);
				short level = readShort(data);
				AvatarEntry avatar = new AvatarEntry();
				avatar.init();
				avatar.setCharaId(charaID);
				avatar.setLevel(level);
				avatar.setState(1, 0);
				// setAppearance takes part2 first, then part0 and part1, which differs from the
				// wire order of the three shorts.
				avatar.setAppearance(part2, part0, part1, look0, look1, look2, look3, level);
				avatar.setName(name);
				avatar.setJob(job);
				vector.add(avatar);
			}
			// The account's characters are the ids that mails and island visits treat as the
			// player's own account (PlayerActor's slot ids).
			int[] ids = new int[vector.size()];
			for (int i = 0; i < ids.length; i++) ids[i] = vector.get(i).getCharaId();
			PlayerActor.setSlotIds(ids);
			data.close();
			buf.close();
		} catch (IOException e) {
			CrashReporter.report(e);
		}
		return vector;
	}

	/**
	 * A party member's status with a slot index that starts at -1.
	 */
	public static class ItemSlot {
		public FieldCharacter entry;
		public short index;

		public ItemSlot(FieldCharacter actorStatus) {
			this.entry = actorStatus;
			this.index = -1;
		}
	}


	public static List<Pair<Integer, String>> getGuildHomeAreaPairs() {
		final List<Pair<Integer, String>> resultList = new ArrayList<>();

		final byte[] listData = getGuildHomeAreaList();
		if(listData == null) {
			return resultList;
		}
		final ByteArrayInputStream bIs = new ByteArrayInputStream(listData);
		final DataInputStream listStream = new DataInputStream(bIs);
		try {
			// The buffer is a count followed by that many id and name pairs.
			int numAreas = readInt(listStream);

			for(int i = 0; i < numAreas; i++) {
				int id = readInt(listStream);
				String name = readString(listStream);
				resultList.add(new Pair<>(id, name));
			}
		} catch(Exception ignored) {
		} finally {
			try {
				listStream.close();
			} catch(IOException ignored) {
			}

			try {
				bIs.close();
			} catch(IOException ignored) {
			}
		}
		return resultList;
	}

	public static void applyReleaseExp() {
		try {
			byte[] statusData = getReleaseExpData();
			ByteArrayInputStream bIs = new ByteArrayInputStream(statusData);
			DataInputStream dIs = new DataInputStream(bIs);
			int readCount = readInt(dIs);
			String[] statNames = {"STR", "INT", "VIT", "AGI", "DEX", "CRT"};

			for(int idx = 0; idx < readCount; idx++) {
				// The key is 1-based: 1 picks "STR" and 6 picks "CRT"; a key of 0 or above 6
				// throws, which the catch below logs and which stops the remaining entries from
				// being applied.
				int statKey = readShort(dIs);
				int expGain = readInt(dIs);
				Apostoria.getInstance().getParams().addExp((short) statKey, expGain);

				if(GameConfig.releaseExpNoticeFlag == 1) {
					// The notice is only shown when releaseExpNoticeFlag is 1; the experience
					// itself is added whatever the flag is.
					ChatLogView.getInstance().addTimedMessage(22, 0, String.format(ISFramework.getString("format_native_normal_receive_reexp"), statNames[statKey - 1], expGain), 500);
					DamageTextManager.addLevelText(PlayerActor.getInstance2().getCharacter(), -3276851, expGain, 480, true);
				}
			}
		} catch(Exception e) {
			CrashReporter.report(e);
		}
	}

	public static void inviteToParty(int playerId) {

		// An invite is only sent when the player is not already in the party; otherwise a chat
		// message is shown instead.
		if(GuildInfo.getInstance().getParty().findMember(playerId) == null) {
			partyInvite(playerId);
		} else {
			ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_party_invite"));
		}
	}

	public static native void friendJoin(int p1);

	public static native void editExhibitStallItem(short p1, int p2, int p3, int p4);

	public static native void editStall(short p1, int p2, int p3, int p4);

	private static native void emotion(int p1);

	public static native void eventStart(int p1, int p2, byte[] p3, int p4);

	private static void showExpGain(int amount, int source) {
		if(amount > 0) {
			// Reaching the environment's level cap turns the default popup off; cases 2, 3, 5, 6
			// and 99 turn it back on.
			boolean notify = PlayerActor.getInstance2().getLevel() >= getEnviromentValue(FileSizeTable.EnvironmentFlag.ENV_LEVELCAP.ordinal());
			boolean showPopup = !notify;
			String message = "";
			boolean sendChat = true;
			int fade = 0;

			switch(source) {
				case 0 -> {
				}
				case 1 -> {
					message = ISFramework.getString("quest");
				}
				case 2 -> {
					message = ISFramework.getString("native_scenario");
					sendChat = false;
					showPopup = true;
				}
				case 3 -> {
					message = ISFramework.getString("add_type_every_day_login_bonus");
					sendChat = false;
					showPopup = true;
				}
				case 5 -> {
					sendChat = false;
					showPopup = true;
				}
				case 6 -> {
					message = ISFramework.getString("add_type_additional_exp");
					fade = 1500;
					sendChat = false;
					showPopup = true;
				}
				case 99 -> {
					message = ISFramework.getString("native_cheat");
					sendChat = true;
					showPopup = true;
				}
				// Unknown sources, such as 4, show no chat unless the selected-parameter rule
				// below turns it on.
				default -> {
					sendChat = false;
				}
			}

			Apostoria.ParamSet statusData = Apostoria.getInstance().getParams();
			int canGain = PlayerActor.getInstance2().getMaxExp() / 2;
			// A selected parameter whose experience is still below half of the max experience
			// forces the chat line, even at the level cap. With a max experience of 1000 the
			// cut-off is 500.
			if(statusData.points > 0 && statusData.exp[statusData.points] < canGain) {
				sendChat = true;
			}

			// Only for language type 1, a non-empty source label gets a trailing space before it
			// goes into the format string.
			if(ReportConfig.getLanguageType() == 1 && message.length() > 0) {
				message += " ";
			}

			// Non-short-circuit OR; both operands are plain booleans, so the result matches ||.
			if(sendChat | showPopup) {
				ChatLogView.getInstance().addTimedMessage(10, 0, String.format(ISFramework.getString("format_native_receive_exp"), amount, message), 500);
				DamageTextManager.addLevelText(PlayerActor.getInstance2().getCharacter(), -3966, amount, fade, true);
			} else {
				// At the cap with no chat or popup, only a quest source (1) also gets the
				// level-max chat line; the number popup is still shown, with its last argument
				// false.
				if(source == 1) {
					ChatLogView.getInstance().addTimedMessage(8, 0, ISFramework.getString("native_receive_exp_lvmax"), 500);
				}

				DamageTextManager.addLevelText(PlayerActor.getInstance2().getCharacter(), -3966, amount, fade, false);
			}
		} else if(source == 1 || source == 2 || source == 3 || source == 6) {
			ChatLogView.getInstance().addTimedMessage(8, 0, ISFramework.getString("native_receive_exp_lvmax"), 500);
		}
	}

	public static native void equipChange(int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9, int p10);

	public static void fillPartyList(List<ItemSlot> outList) {
		Vector<FieldCharacter> allMembers = getPartyMembers();
		// The caller's list is cleared first, so on return it holds only the current party.
		outList.clear();

		if(GameConfig.partyOrderFlag == 1) {
			// When ListSelection.prepare refuses the member count, the order falls back to the
			// order given by getPartyMembers.
			if(a0.ListSelection.prepare(allMembers.size())) {
				for(Integer idx : a0.ListSelection.getIndices()) {
					FieldCharacter status = allMembers.get(idx);
					outList.add(new ItemSlot(status));
				}
			} else {
				for(FieldCharacter status : allMembers) {
					outList.add(new ItemSlot(status));
				}
			}
		} else {
			for(FieldCharacter status : allMembers) {
				outList.add(new ItemSlot(status));
			}
		}
	}

	private static native byte[] getCharaProfile();

	// The guild home's marker: the field's music and the jukebox of the guild home read it.
	public static ObjectMarker getGuildHomeInfo() {
		return getGuildHomeServer();
	}

	public static ObjectMarker getObjectMarker() {
		return getGuildHomeServer();
	}

	public static ObjectMarker getCurrentMarker() {
		return getGuildHomeServer();
	}

	public static ObjectMarker getGuildHomeServer() {
		final byte[] serverData = getGuildHomeData();
		if(serverData == null) {
			return null;
		}
		final ByteArrayInputStream bIs = new ByteArrayInputStream(serverData);
		final DataInputStream dIs = new DataInputStream(bIs);
		try {
			int world = readInt(dIs);
			int channel = readInt(dIs);
			int lineId = readInt(dIs);

			String serverName = "";
			// Channel 0 means no server lookup; the name stays empty unless debug mode is on, in
			// which case it is "debug".
			if(channel != 0) {
				for(ServerEntry candidate : NativeConnection.parseServerList()) {
					if(candidate.id == channel) {
						serverName = candidate.name;
						break;
					}
				}
			} else {
				if(ReportConfig.getDebugLevel() == 1) {
					serverName = "debug";
				}
			}

			if(serverName.length() == 0 && ReportConfig.getDebugLevel() == 1) {
				ISFramework.debugLog("server name not found.");
			}

			// A channel with no match in the server list still returns an entry, with an empty
			// name.
			return new ObjectMarker(world, channel, lineId, serverName);
		} catch(Exception ignored) {
		} finally {
			try {
				dIs.close();
			} catch(IOException ignored) {
			}

			try {
				bIs.close();
			} catch(IOException ignored) {
			}
		}

		return null;
	}

	public static Apostoria.ParamSet getReleaseStatus() {
		// A fresh StatusData is returned even on failure, holding whatever fields were filled in
		// before the read stopped.
		Apostoria.ParamSet statusData = Apostoria.getInstance().new ParamSet();
		try {
			byte[] statusData2 = getReleaseStatusData();
			ByteArrayInputStream bIs = new ByteArrayInputStream(statusData2);
			DataInputStream dIs = new DataInputStream(bIs);
			statusData.points = readShort(dIs);

			// All values come first, then all experience entries, both for PARAM_STR up to but not
			// including PARAM_MAX; this matches the buffer layout, so the two loops must not be
			// merged.
			for(int param = Apostoria.ParamType.PARAM_STR.ordinal(); param < Apostoria.ParamType.PARAM_MAX.ordinal(); param++) {
				statusData.setLevel(param, readShort(dIs));
			}

			for(int param = Apostoria.ParamType.PARAM_STR.ordinal(); param < Apostoria.ParamType.PARAM_MAX.ordinal(); param++) {
				statusData.exp[param] = readInt(dIs);
			}
		} catch(Exception e) {
			CrashReporter.report(e);
		}

		return statusData;
	}

	private static void showPartyOnlyAreaNotice() {
		short[] messageTypes = loadPartyOnlyAreaNotice();
		if(messageTypes != null && messageTypes.length != 0) {
			// Types 1 to 4 map to message keys; any other type is skipped without a message.
			for(short type : messageTypes) {
				String msgKey;
				switch(type) {
					case 1 -> {
						msgKey = "party_only_area_notice_create";
					}
					case 2 -> {
						msgKey = "party_only_area_notice_disable";
					}
					case 3 -> {
						msgKey = "party_only_area_notice_kick";
					}
					case 4 -> {
						msgKey = "party_only_area_notice_overwrite";
					}
					default -> {
						continue;
					}
				}
				ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString(msgKey));
			}
		}
	}

	public static native void friendInvite(int p1);

	public static native void friendLaterJoin(int p1);

	public static native void friendNotJoin(int p1);

	public static native void friendRemove(int p1);

	public static int getAreaType(int areaId) {
		int areaType = 0;
		try {
			areaType = GetDBAreaMode(areaId);
		} catch(Exception e) {
			if(ReportConfig.getDebugLevel() == 1) {
				Log.i("mytest", "Err GetAreaTypeFromDB: " + e);
			}

			addErrorLog("Err: " + e);
			// -1 marks a failed lookup, which lets callers tell it apart from the default of 0.
			areaType = -1;
		}
		return areaType;
	}


	public static int getCounter() {
		return counter;
	}

	public static void loadGuildInfo() {
		ByteArrayInputStream bOis = null;
		DataInputStream listStream = null;
		try {
			// Field order is name, announcement, one rank byte, then the point int.
			byte[] guildData = getGuildInfomation();
			bOis = new ByteArrayInputStream(guildData);
			listStream = new DataInputStream(bOis);
			String guildName = readString(listStream);
			String announcement = readString(listStream);
			GuildInfo.getInstance().setGuildName(guildName);
			GuildInfo.getInstance().setAnnouncement(announcement);
			GuildInfo.getInstance().setGuildRank(readByte(listStream));
			GuildInfo.getInstance().setGuildPoint(readInt(listStream));
		} catch(IOException e) {
			e.printStackTrace();
			CrashReporter.report(e);
		} finally {
			// If getGuildInfomation throws, listStream is still null, so close() throws a
			// NullPointerException that this catch for IOException does not handle.
			try {
				listStream.close();
				bOis.close();
			} catch(IOException e) {
				e.printStackTrace();
				CrashReporter.report(e);
			}
		}
	}


	public static ArrayList<Integer> getSealProductionList() {
		final ArrayList<Integer> resultList = new ArrayList<>();
		try {
			final byte[] productionData = getSealProduction();
			if(productionData == null) {
				return resultList;
			}
			final ByteArrayInputStream bIs = new ByteArrayInputStream(productionData);
			final DataInputStream productionList = new DataInputStream(bIs);
			// A count followed by that many seal ids; a null buffer gives an empty list.
			final int count = readInt(productionList);
			for(int i = 0; i < count; i++) {
				final int sealId = readInt(productionList);
				resultList.add(sealId);
			}
		} catch(final IOException e) {
			CrashReporter.report(e);
		}
		return resultList;
	}

	public static byte[] readFixedLenBytes(byte[] data) {
		return readBinFixLen(data);
	}


	// Native method declarations
	public static native byte[] getAESKey();
	public static native int getAccompanyPet();
	public static native byte[] getAllFishID();
	private static native byte[] getAllPortalArea();
	private static native byte[] getAllStorageItemList();
	public static native int getAllStorageItemListConnect();
	public static native int getApostoriaState(int id);
	public static native byte[] getApplyUserList();
	public static native int getAreaChangeState();
	public static native int getAreaResurrectionLimite(int id);
	public static native void getAroundCookie();
	public static native void getAroundTransform();
	public static native int getArucristaAttachRes();
	private static native byte[] getArucristaChangeData();
	private static native byte[] getArucristaChangeDataNew();
	public static native int getArucristaExtract();
	public static native int getArucristaExtractNew();
	public static native int getArucristaPage();
	private static native byte[] getArucristaStatusData();
	public static native byte[] getAutoItemData();
	public static native byte[] getAvatarCatalog();
	public static native int getAvatarUUID();
	public static native byte[] getBanData();
	public static native byte[] getBigMobUuid();
	public static native int getBillingItemCount(int id);
	public static native int getBlackListComState();
	public static native int getBonusJobRemainingTime();
	public static native byte[] getBuffList();
	public static native long getChangeFlag();
	public static native long getChangeFlagNotFlagReset();
	public static native byte[] getChangePlayerOnlineStatus();
	public static native int getChannelRaidRankingConnectionState();
	public static native byte[] getChannelRaidRankingData();
	public static native byte[] getChannelRaidRankingDataTargetArea();
	public static native byte[] getChannelRaidRankingDataWithUuid();
	public static native byte[] getChannelRaidRankingJobList();
	public static native int getChannelRaidRankingJobListConnectState();
	private static native byte[] getCharaProfileAppend();
	public static native int getCharacterRenameConnectState();
	public static native int[] getChargeIslandItemList();
	public static native byte[] getChargeItemList();
	public static native int getChargeItemNetStatus();
	public static native byte[] getChatHistory();
	public static native int getChatHistoryComState();
	public static native byte[] getChatInfo();
	public static native void getChatLogHistory(int id);
	public static native byte[] getClientOnlyChangeArea();
	public static native byte[] getComResultRelicCrysta();
	public static native byte[] getComResultRelicCrystaItem();
	public static native int getCommonAndNamedRelicCrystaConnectState();
	public static native int getCommonAndNamedRelicCrystaResult();
	public static native byte[] getCommonAndNamedRelicCrystaResultItem();
	public static native int getConnectionTransformItemInfo();
	public static native int getConnectionTransformSynthesis();
	public static native int getCreatePartyOnlyAreaResult();
	public static native byte[] getCultivationData();
	public static native byte[] getCultivationHarvestItemData();
	public static native byte[] getCultivationInitDataList();
	public static native int getCultivationNetState(int id);
	public static native int getCustomerMissionComState();
	public static native byte[] getCustomerMissionList();
	public static native byte[] getDBCommonRelicCrystaItemAll(int id);
	public static native byte[] getDBCreateItemAll(int id, boolean flag);
	public static native byte[] getDBFadedMemoryItemAll();
	private static native byte[] getDBFishItem(int id);
	private static native byte[] getDBIslandItem(int id);
	private static native byte[] getDBItem(int id);
	private static native byte[] getDBItemScriptData(int id);
	private static native byte[] getDBMascot(int id);
	private static native byte[] getDBMonster(int id, int level);
	private static native byte[] getDBMonsterAttack(int id);
	public static native byte[] getDBNamedRelicCrystaItemAll(int id);
	public static native byte[] getDBRelicCrystalAll();
	private static native byte[] getDBScriptObject(int id, int type);
	private static native byte[] getDBSkill(int id);
	private static native byte[] getDBSkillByOldID(int id);
	public static native byte[] getDBStrengthItemAll(int id, boolean flag);
	private static native byte[] getDBTransform(int id);
	public static native int getDebugChItemLen();
	public static native int getDebugComState();
	public static native int getDownloadFileNum();
	public static native int getDownloadedFileNum();
	public static native int getDressupConnectState();
	public static native int[] getDressupImportPreset();
	public static native int getDressupItemUuidFromNative(int presetIndex, int slotType);
	public static native int getEnviromentValue(int id);
	public static native byte getEquipAppendResult();
	public static native byte[] getEquipList();
	public static native byte[] getEquipMascotList();
	public static native byte getEquipStrengthResult();
	public static native int getEventExeState();
	private static native byte[] getEventFlag();
	public static native int getExtraAllocation();
	private static native byte[] getExtraStatusData();
	public static native byte[] getFamiliarInfo();
	public static native byte[] getFamiliarUnsummonInfo();
	public static native byte[] getFishList();
	public static native byte[] getFishRecordList();
	public static native int getFishRecordMaxNum();
	public static native int getFishState();
	public static native byte[] getForceChangeAreaData();
	public static native byte[] getFortuneInfo();
	public static native int getFortuneState();
	public static native byte[] getFriendList();
	private static native byte[] getGroupAddMemberData();
	private static native byte[] getGroupChangeMasterData();
	public static native int getGroupChatState(int groupId);
	public static native int getGroupCreateResult();
	private static native byte[] getGroupEraseMemberData();
	public static native byte[] getGroupInfoData();
	public static native byte[] getGroupInfoDataNew();
	public static native int getGroupInviteResult();
	public static native int getGroupJoinResult();
	public static native byte[] getGroupListData();
	public static native byte[] getGroupListDataNew();
	public static native int getGroupRemoveResult();
	private static native byte[] getGroupRequestData();
	private static native byte[] getGroupRespondNotJoinData();
	public static native int getGuildAcceptApply();
	private static native byte[] getGuildBoard();
	public static native byte[] getGuildBoardTimeStamp();
	public static native char getGuildCreateState();
	private static native byte[] getGuildHomeAreaList();
	public static native int getGuildHomeConState();
	private static native byte[] getGuildHomeData();
	public static native int getGuildHomeMiniGameState();
	private static native byte[] getGuildInfomation();
	public static native byte[] getGuildLevelInformation();
	private static native byte[] getGuildMemberAuthority(int authority);
	private static native byte[] getGuildMemberListRevise();
	public static native byte[] getGuildProfile();
	public static native int getGuildProfileLock();
	private static native byte[] getGuildQuestData();
	private static native byte[] getGuildQuestUpdateLog();
	public static native byte[] getGuildRenameDataList();
	private static native byte[] getGuildShopData();
	public static native byte[] getGuildSkillInformation();
	public static native byte[] getGuildSkillPortalInformation();
	public static native byte[] getGuildStorageHistory();
	public static native byte[] getGuildStorageItemData();
	public static native int getGuildboardState();
	public static native byte[] getHarvestList();
	public static native int getHouseComState();
	private static native byte[] getIgniteStatusData();
	public static native int getIslandComSettingState();
	private static native byte[] getIslandMonsterData(int id);
	public static native int getIslandObjectSaveState();
	public static native byte[] getIslandPetListNative();
	public static native int[] getIslandPoint();
	public static native byte[] getItemList();
	public static native void getItemListinIsland();
	public static native int getItemListinIslandState();
	public static native int getItemUseComState();
	public static native byte[] getJobCatalog();
	public static native int getLoginState();
	public static native byte[] getLogoutTimer();
	private static native byte[] getMailBody(int type, String messageId);
	public static native byte[] getMailItem(int type, String messageId);
	public static native short getMailItemColor(int type, String messageId);
	public static native byte[] getMascotList();
	public static native String getMigrationError();
	public static native int getMigrationState();
	public static native int getMiniMailError();
	public static native int getMiniMailMax();
	private static native byte[] getMiniMailTitleList();
	public static native byte[] getMissionData();
	public static native int getMissionMaxNumber();
	public static native byte[] getMonster(int id);
	public static native void getMonsterAbnormalTime(int id);
	public static native byte[] getMonsterData();
	private static native byte[] getMonsterHyperMode();
	public static native byte[] getMonsterPosition();
	public static native byte[] getNoticeChatLog();
	public static native byte[] getOtherShelfItemListData();
	public static native byte[] getPartyInvite();
	public static native byte[] getPartyInviteNew();
	public static native byte[] getPartyList();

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
        Arrays.fill(SceneController.getInstance().getDebugStatus(), 0);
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
                SceneController.getInstance().getDebugStatus()[idx] = bufferVal;
            }
        } catch (Exception e) {
            CrashReporter.report(e);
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
                MobCache.getInstance().addBigMob(uuid);
                BattleCharacter bigMob = MobCache.getInstance().findActor(uuid);
                if (bigMob != null) {
                    bigMob.doubleScale();
                }
            }
        } catch (Exception e) {
            if (ReportConfig.getDebugLevel() == 1) {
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
            GuildInfo.getInstance().setLevelAndExp(guildLevel, guildExp);
            // Guild level 100 pins the rate to 1. Below that the rate is exp / (100 + L^4 + 50L -
            // 51). For L = 2 the divisor is 100 + 16 + 100 - 51 = 165, so exp 33 gives 0.2. The
            // trailing (100 / 100) is integer division and always multiplies by 1.
            double nextLevelExp = GuildInfo.getInstance().getLevel() == 100 ? 1 : ((double) GuildInfo.getInstance().getExp() / (double) ((100 + (guildLevel * guildLevel * guildLevel * guildLevel) + (guildLevel * 50) - 51)) * (100 / 100));
            // The rate is derived from the exp just stored through setLevelAndExp, so it must be
            // set after that call.
            GuildInfo.getInstance().setExpRate(nextLevelExp);
        } catch (IOException e) {
            e.printStackTrace();
            CrashReporter.report(e);
        } finally {
            try {
                // dIS is only null if the DataInputStream constructor throws. The streams are
                // in-memory, so close has no external resource to release.
                dIS.close();
                bIS.close();
            } catch (IOException e) {
                e.printStackTrace();
                CrashReporter.report(e);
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
            CrashReporter.report(e);
        }
        return itemIds;
    }

    /**
     * Field order must match the native record layout exactly. Each unassigned readInt skips a
     * 4-byte field, and dropping or reordering one misaligns every later field, including the
     * strings.
     */
    private static ItemCategory readItemRecord(DataInputStream dIS) throws IOException {
        ItemCategory itemP = new ItemCategory();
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
                ConcurrentHashMap<Integer, FieldCharacter> characters = VicinageManager.getInstance().getPlayers();
                if (characters.get(blackUuid) != null) {
                    // The map is looked up twice. If the entry is removed between the get and the
                    // second get, this line can see null.
                    characters.get(blackUuid).addDisplayFlag((char) 8);
                }
            }
        } catch (IOException e) {
            CrashReporter.report(e);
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
                GuildInfo.getInstance().getAuthorityTable().setAuthority(uuidP, authority);
                // The streams are closed only on the success path. Other exits leave them to
                // garbage collection, which is harmless for in-memory streams.
                dIS.close();
                bIS.close();
                return true;
            }
        } catch (Exception e) {
            // Read errors are swallowed and reported as false, with a log only when debug is
            // enabled.
            if (PlayerActor.getInstance2().isDebugEnabled()) {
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
                int currentMapNo = MapManager.getInstance().getAreaId();
                if (areaNo != currentMapNo) {


                    if (ReportConfig.getDebugLevel() == 1) {
                        ISFramework.debugLog("getServerEventRequestFromNative areano:" + areaNo + " areaID:" + currentMapNo);
                    }


                } else {

                    ScriptManager.getInstance().runServerRequest(eventScid, areaNo);

                    if (ReportConfig.getDebugLevel() == 1) {


                        Log.i("mytest", "getServerEventRequestFromNative areano:" + areaNo + " scid: " + eventScid);

                    }


                }

            }

        } catch (IOException e) {
            CrashReporter.report(e);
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
            if (cUUID == PlayerActor.getInstance2().getUuid()) {
                PlayerActor.getInstance2().setRelicGlassType((char) setting);
            }
        } catch (IOException e) {
            if (ReportConfig.getDebugLevel() == 1) {
                ISFramework.debugLog("レリックグラスのタイプ取得に失敗しました。");
            }
        }
    }

    public static void loadHateLogical() {
        try {
            byte[] res = NativeConnection.GetHateLogicalFromNative();
            ByteArrayInputStream bIS = new ByteArrayInputStream(res);
            DataInputStream dIS = new DataInputStream(bIS);
            AggroTable hateTable = AggroTable.getInstance();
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
                ConcurrentHashMap<Integer, FieldCharacter> characters = VicinageManager.getInstance().getPlayers();
                // This path locks the character map while flagging; getBlacklistFull does not. The
                // counter is advanced inside the lock, so the loop ends after exactly size
                // entries.
                synchronized (characters) {
                    if (characters.get(blackUuid) != null) {
                        characters.get(blackUuid).addDisplayFlag((char) 8);
                    }
                    i++;
                }
            }
        } catch (IOException e) {
            CrashReporter.report(e);
            e.printStackTrace();
        }
        return blacklists;
    }
    public  static native void joinguildHomeMiniGame(int hostPlayerUuid, int indexInNameList);

    public static int getPendingCount() { return busyState; }

    public static byte readByte(DataInputStream dis) throws IOException {
        return dis.readByte();
    }

    public static double readDouble(DataInputStream dis) throws IOException {
        return dis.readDouble();
    }

    private static void skipPacket(DataInputStream dis) {
    }

    public static Vector<ServerEntry> parseServerList() {
        Vector<ServerEntry> list = new Vector<>();
        try {
            byte[] data = getServerList();
            if (data == null) return list;

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                short id = readShort(dis);
                String name = readString(dis);
                String host = readString(dis);
                short port = readShort(dis);
                short userCount = readShort(dis);
                short status = readShort(dis);
                ServerEntry entry = new ServerEntry(id, name, host, port);
                entry.userCount = userCount;
                entry.status = status;
                int pos = 0;
                while (pos < list.size() && ((ServerEntry) list.get(pos)).id <= id) pos++;
                boolean skip = false;
                if (GameConfig.excludeWasseria == 1) {
                    if (name.endsWith("island") || name.indexOf("Wasseria") >= 0) skip = true;
                } else if (name.endsWith("island")) {
                    skip = true;
                }
                if (!skip) list.insertElementAt(entry, pos);
            }
            dis.close();
            bais.close();
        } catch (IOException e) {
            CrashReporter.report(e);
            e.printStackTrace();
        }
        return list;
    }

    public static void applyBuffList() {
        try {
            byte[] data = getBuffList();
            if (data == null) return;

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            BattleState sm = BattleState.getInstance();
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                short id = readShort(dis);
                int levelCombined = readInt(dis);
                long durationMs = readInt(dis) * 1000L;
                int display = readInt(dis);
                int level = levelCombined / 100;
                int param = levelCombined % 100;
                BuffStatus buff = new BuffStatus(id, level, param, durationMs);
                sm.addBuff(buff, display == 1);
            }
            count = readInt(dis);
            for (int i = 0; i < count; i++) {
                short id = readShort(dis);
                BuffStatus buff = new BuffStatus(id, 0, 0, 0L);
                sm.removeBuff(buff);
            }
            sm.refreshBuffs();
            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
    }

    public static List<GuildQuestEntry> parseGuildQuests() {
        List<GuildQuestEntry> quests = new ArrayList<>();
        byte[] data = getGuildQuestData();
        if (data == null) return quests;

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                String[] tokens = readString(dis).split(";");
                int idx = Integer.parseInt(tokens[0]);
                int typeId = Integer.parseInt(tokens[1]);
                int param = Integer.parseInt(tokens[2]);
                GuildQuestEntry quest = new GuildQuestEntry(idx, tokens[5], tokens[6], tokens[3], tokens[4], tokens[7], typeId, param);
                quests.add(quest);
            }
        } catch (Exception e) {
            if (ReportConfig.getDebugLevel() == 1) {
                ISFramework.printDebugLog(e.toString());
            }
        } finally {
            try { dis.close(); } catch (IOException e) { /* ignore */ }
            try { bais.close(); } catch (IOException e) { /* ignore */ }
        }
        return quests;
    }

    public  static native void loginRequest(int mode);

    public static native void loadAutoItemData();

    public static Vector<Integer> parseServerValues() {
        try {
            byte[] data = getServerValue();
            if (data == null) return null;

            Vector<Integer> values = new Vector<>();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                values.add(readInt(dis));
            }
            return values;
        } catch (IOException e) {
            CrashReporter.report(e);
            e.printStackTrace();
            return null;
        }
    }

    public static String getServerNoticeText() {
        try {
            byte[] data = getServerNotice();
            if (data == null) return null;

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            return readString(dis);
        } catch (IOException e) {
            CrashReporter.report(e);
            e.printStackTrace();
            return null;
        }
    }

    public static void refreshGuildMembers() {
        DataInputStream dis = null;
        ByteArrayInputStream bais = null;
        try {
            FriendRoster members = GuildInfo.getInstance().getMemberList();
            HashMap<Integer, Integer> authorities = new HashMap<>();
            ConcurrentHashMap<Integer, FieldCharacter> actors = VicinageManager.getInstance().getPlayers();
            synchronized (actors) {
                for (int i = 0; i < members.getMembers().size(); i++) {
                    GuildMember member = (GuildMember) members.getMembers().elementAt(i);
                    FieldCharacter actor = actors.get(member.getId());
                    if (actor != null) {
                        actor.clearDisplayFlag('\u0002');
                    }
                    // remember authorities so they survive the member list reload
                    if (GameConfig.guildPermissionEnabled == 1) {
                        authorities.put(member.getId(), member.getAuthority());
                    }
                }
            }
            members.clear();
            byte[] data = getGuildMemberListRevise();
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                int memberId = readInt(dis);
                String name = readString(dis);
                short level = readShort(dis);
                short job = readShort(dis);
                byte state = readByte(dis);
                members.addMember(memberId, name, level, job, readInt(dis), state);
                synchronized (actors) {
                    if (actors.get(memberId) != null) {
                        actors.get(memberId).addDisplayFlag('\u0002');
                    }
                }
                if (GameConfig.guildPermissionEnabled == 1 && authorities.containsKey(memberId)) {
                    members.setAuthority(memberId, (Integer) authorities.get(memberId));
                }
            }
            if (members.getMembers().size() == 0) {
                GuildInfo.getInstance().clearGuild();
                ScriptManager.getInstance().getEventHandler().resetState();
            }
        } catch (IOException e) {
            e.printStackTrace();
            CrashReporter.report(e);
        } finally {
            try {
                dis.close();
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
                CrashReporter.report(e);
            }
        }
        if (MainMenu.getCurrentMenu() == 42) {
            GuildInfo.getInstance().refreshGuildView();
        }
    }

    public static void processServerMessages() {
        int type = -1;
        DataInputStream dis = null;
        ByteArrayInputStream bais = null;
        try {
            byte[] data = getServerMessage();
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            // each message starts with its type; type 0 ends the list
            while (true) {
                type = readInt(dis);
                if (type == 0) {
                    break;
                }
                switch (type) {
                    case 1:
                        handleItemGet(dis);
                        break;
                    case 2:
                        handleItemUse(dis);
                        break;
                    case 3:
                        handleItemDrop(dis);
                        break;
                    case 4:
                        handleEquipUpgradeResult(dis);
                        break;
                    case 5:
                        showItemAcquireFailure(dis);
                        break;
                    case 6:
                        showStateMessages(dis);
                        break;
                    case 7:
                        handleStatusAilment(dis);
                        break;
                    case 8:
                        showMedicineCure(dis);
                        break;
                    case 9:
                        showServerMessage(dis);
                        break;
                    case 10:
                        handleStatusEffects(dis);
                        break;
                    case 11:
                        applyAilmentDamage(dis);
                        break;
                    case 12:
                        showAilmentStatus(dis);
                        break;
                    case 13:
                        applyStatusRecovery(dis);
                        break;
                    case 14:
                        handleItemUseResult(dis);
                        break;
                    case 15:
                        handleDamageResult(dis);
                        break;
                    case 16:
                        processEnemyAttackResult(dis);
                        break;
                    case 17:
                        handleDefeatAndExp(dis);
                        break;
                    case 18:
                        showPartyOnlyAreaNotice();
                        break;
                    case 19:
                        handleSystemNotice(dis);
                        break;
                    case 20:
                        applyPlayerSetting(dis);
                        break;
                    case 21:
                        handleGeneralMessage(dis);
                        break;
                    case 22:
                        applySkillDamage(dis);
                        break;
                    case 23:
                        handleSkillEffect(dis);
                        break;
                    case 24:
                        applyTimedEffect(dis);
                        break;
                    case 25:
                        applyEffectDuration(dis);
                        break;
                    case 26:
                        receiveAttackPacket(dis);
                        break;
                    case 27:
                        showOtherDamage(dis);
                        break;
                    case 28:
                        updateMonsterMove(dis);
                        break;
                    case 29:
                        handleAreaUpdate(dis);
                        break;
                    case 30:
                        handlePartyUpdate(dis);
                        break;
                    case 31:
                        handleItemGetWithStars(dis);
                        break;
                    case 32:
                        handleEnemyAttack(dis);
                        break;
                    case 33: {
                        int textId = readInt(dis);
                        String text = readString(dis);
                        TextTable.getInstance().put(textId, text);
                        break;
                    }
                    case 34:
                        skipPacket(dis);
                        break;
                    case 35:
                        resetAbnormal(dis);
                        break;
                    case 36:
                        PlayerActor.getInstance2().refreshSkillData();
                        break;
                    case 37:
                        handleGuildUpdate(dis);
                        break;
                    case 38:
                        applyVicinageData(dis);
                        break;
                    case 39:
                        readSkillLevelBoost(dis);
                        break;
                    default:
                        addErrorLog("err gsmfn def: " + type);
                        break;
                }
            }
        } catch (Exception e) {
            if (ReportConfig.getDebugLevel() == 1) {
                Log.i("ServerMessage", "err gsmfn: " + type + " ," + e);
            }
            addErrorLog("err gsmfn: " + type + " ," + e);
        } finally {
            if (dis != null) {
                try { dis.close(); } catch (IOException e) { /* ignore */ }
            }
            if (bais != null) {
                try { bais.close(); } catch (IOException e) { /* ignore */ }
            }
        }
    }

    public static Vector<Pair<Integer, Integer>> parseGuildQuestUpdateLog() {
        Vector<Pair<Integer, Integer>> list = new Vector<>();
        byte[] data = getGuildQuestUpdateLog();
        if (data == null) return list;

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                int queueId = readInt(dis);
                int questIdx = readInt(dis);
                if (queueId > 0 && questIdx > 0) {
                    list.add(new Pair<>(queueId, questIdx));
                }
            }
        } catch (Exception e) {
            if (ReportConfig.getDebugLevel() == 1) {
                ISFramework.printDebugLog(e.toString());
            }
        } finally {
            try { dis.close(); } catch (IOException e) { /* ignore */ }
            try { bais.close(); } catch (IOException e) { /* ignore */ }
        }
        return list;
    }

    private static void readSkillLevelBoost(DataInputStream stream) {
        try {
            PlayerActor.getInstance2().clearSkillLevelBoosts();
            int count = readInt(stream);
            for (int i = 0; i < count; i++) {
                int skillId = readInt(stream);
                int boost = readInt(stream);
                PlayerActor.getInstance2().addSkillLevelBoost(skillId, boost);
            }
        } catch (IOException e) {
            if (ReportConfig.getDebugLevel() == 1) {
                ISFramework.showDebugMessage("readSkillLevelBoost取得に失敗しました。");
            }
        }
    }

    private static void applyVicinageData(DataInputStream stream) {
        try {
            int entity = readInt(stream);
            int player = readInt(stream);
            VicinageManager.getInstance().setNameId(player, entity);
        } catch (IOException e) {
            if (ReportConfig.getDebugLevel() == 1) {
                ISFramework.showDebugMessage("VicinageのCustomerUuid取得に失敗しました。");
            }
        }
    }

    public static void processReceivedServerData() {
        try {
            byte[] data = GetRecievedDataFromServerListFromNative();
            if (data == null) return;

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int total = readInt(dis);
            int[] types = new int[total];
            for (int i = 0; i < total; i++) {
                types[i] = readInt(dis);
            }
            for (int i = 0; i < total; i++) {
                switch (types[i]) {
                    case 0:
                        loadServerEventList();
                        break;
                    case 1:
                        if (GameConfig.useFishing == 1) {
                            loadFishList();
                            if (PlayerActor.getInstance2().isTester()) {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("server_up_fish_box"));
                            }
                        }
                        break;
                    case 2:
                        if (GameConfig.useFishing == 1) {
                            if (GameConfig.useFishCollection == 1) loadAllFishIds();
                            loadFishRecordList();
                            if (PlayerActor.getInstance2().isTester()) {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("server_up_fish_record"));
                            }
                        }
                        break;
                    case 3:
                        if (GameConfig.useFishing == 1) loadFishingInfo();
                        break;
                    case 4:
                        if (GameConfig.mascotEnabled == 1) loadMascotList();
                        break;
                    case 5:
                    case 6:
                        if (GameConfig.mascotEnabled == 1) loadEquipMascots();
                        break;
                    case 7:
                        loadTransformItems();
                        break;
                    case 8:
                        if (GameConfig.useBigMob == 1) loadBigMobUuids();
                        break;
                    case 9:
                        if (GameConfig.useSkillExercise == 1) loadSkillExercise();
                        break;
                    case 10:
                        if (GameConfig.guildPermissionEnabled == 1) checkGuildAuthority(PlayerActor.getInstance2().getGuildId());
                        break;
                    case 11:
                        if (GameConfig.useMission == 1) PlayerActor.getInstance2().setMissionMaxNumber(getMissionMaxNumber());
                        break;
                    case 12:
                        processServerMessages();
                        ChatLogView.getInstance().addMessage(15, 0, ISFramework.getString("familiar_stop"));
                        break;
                    case 13:
                        IntTriple coords = loadForceChangeAreaData();
                        if (coords != null) {
                            ScriptManager.getInstance().enterArea(coords.first, coords.second, coords.third);
                        }
                        break;
                    case 14:
                        loadFamiliarInfo();
                        break;
                    case 15:
                        loadFamiliarUnsummonInfo();
                        break;
                    case 16:
                        applyForceChangeArea();
                        break;
                    case 17:
                        loadServerFlagList();
                        break;
                }
            }
        } catch (Exception e) {
            addErrorLog("Err GRDFSL: " + e);
            if (PlayerActor.getInstance2().isTester()) {
                Log.e("mytest", "Error at GRDFSL: " + e);
            }
        }
    }

    public static void sendExtraAllocation(Apostoria.ExtraList allocations) {
        int count = allocations.entries.size();
        int[] data = new int[count * 2 + 1];
        data[0] = count;
        int pos = 1;
        for (Object entry : allocations.entries) {
            Apostoria.ExtraEntry alloc = (Apostoria.ExtraEntry) entry;
            data[pos++] = alloc.type;
            data[pos++] = alloc.value;
        }
        requestExtraAllocationData(data);
    }

    public static List<ProductEntry> parseGuildShopItems() {
        List<ProductEntry> list = new ArrayList<>();
        byte[] data = getGuildShopData();
        if (data == null) {
            if (ReportConfig.getDebugLevel() == 1) ISFramework.printDebugLog("guild shop data is null");
            return list;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                int itemId = readInt(dis);
                int price = readInt(dis);
                list.add(new ProductEntry(itemId, price));
            }
        } catch (Exception e) {
            // keep the items read so far
        } finally {
            try { dis.close(); } catch (IOException e) { /* ignore */ }
            try { bais.close(); } catch (IOException e) { /* ignore */ }
        }
        return list;
    }

    public static Pair<Integer, Long> parseDepositResult() {
        byte[] data = GetResultDepositMoneyInfo();
        if (data == null || data.length == 0) return null;

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            int bank = readInt(dis);
            long depositMoney = readLong(dis);
            return new Pair<>(bank, depositMoney);
        } catch (Exception e) {
            return null;
        }
    }

    public static native void monsterToAttack(int targetUuid, int chatRoomUuid);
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
            SceneController.getInstance().clearServerBonus();
            // The skill bonus is applied before the per-status loop in every mode except 33. In
            // mode 33 the pending bonus is applied after the loop instead.
            if (SceneMode.current != 33) {
                PlayerActor.getInstance2().applySkillBonus();
            }
            // All exceptions are swallowed. A truncated packet still applies the statuses read so
            // far, but skips refreshUserStatus.
            for (int i = 0; i < statusCount; i++) {
                int statusId = readInt(dis);
                int level = readInt(dis);
                SceneController.getInstance().setServerBonus(statusId, level);
            }
            if (SceneMode.current == 33) {
                PlayerActor.getInstance2().applyPendingBonus();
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
            GuildInfo.getInstance().setCoreStats(grade, receipe_id);
            GuildInfo.getInstance().setBaseStats(statA, statC, statB, statD);
        } catch (IOException e) {
            e.printStackTrace();
            CrashReporter.report(e);
        } finally {
            try {
                // If the native call or stream setup throws before the streams exist, dis is still
                // null here, and this close throws an unchecked exception out of finally.
                dis.close();
                bais.close();
            } catch (IOException e2) {
                e2.printStackTrace();
                CrashReporter.report(e2);
            }
        }
    }

    public static void applyGuildSkillChangeFlags() {
        int guildSkillChangeFlag = guildSkillGetChangeFlag();
        if ((guildSkillChangeFlag & 8) != 0) {
            if (PlayerActor.getInstance2().isGuildLogEnabled()) {
                ChatLogView.getInstance().addLine(8, 0, "Received Guild Skill Information");
            }
            // The guild skill data is loaded before the rate is computed, because the level and
            // exp are read back from GuildState.
            loadGuildSkillInfo();
            int level = GuildInfo.getInstance().getLevel();
            // At level 100 the rate is fixed at 1. Below that, exp is divided by 100 + 50*level +
            // level^4 - 51. For level 2 that is 100 + 100 + 16 - 51 = 165, so 33 exp gives a rate
            // of 0.2.
            double rate = GuildInfo.getInstance().getLevel() == 100 ? 1 : ((double) GuildInfo.getInstance().getExp())
                    / ((double) (100 + (25 * level * 2) + ((level * level * level * level) - 51)));
            GuildInfo.getInstance().setExpRate(rate);
            StatusIconManager.getInstance().refresh();
        }
        if ((guildSkillChangeFlag & 16) != 0) {
            GuildInfo.getInstance().setGuildFlag(true);
        }
        if ((guildSkillChangeFlag & 4) != 0) {
            loadGuildSkillPortal();
        }
        // Bit 32 wins over bit 64 when both are set. The same holds for 128 over 256 on slot B.
        if ((guildSkillChangeFlag & 32) != 0) {
            GuildInfo.getInstance().setSkillSlotA(1);
        } else if ((guildSkillChangeFlag & 64) != 0) {
            GuildInfo.getInstance().setSkillSlotA(2);
        }
        if ((guildSkillChangeFlag & 128) != 0) {
            GuildInfo.getInstance().setSkillSlotB(1);
        } else if ((guildSkillChangeFlag & 256) != 0) {
            GuildInfo.getInstance().setSkillSlotB(2);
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
            GuildInfo.getInstance().setHomeStats(grade, receipe_id, createFlg);
        } catch (IOException e) {
            e.printStackTrace();
            CrashReporter.report(e);
        } finally {
            try {
                // If setup fails before the streams exist, dis is null here, just as in
                // loadGuildSkillInfo.
                dis.close();
                bais.close();
            } catch (IOException e2) {
                e2.printStackTrace();
                CrashReporter.report(e2);
            }
        }
    }

    public static void loadSkillList() {
        // Both lists are cleared before reading, so a failed read leaves them partly filled, and
        // the UI is still refreshed afterward.
        BattleState.getInstance().getNormalSkills().clear();
        BattleState.getInstance().getSpecialSkills().clear();
        try {
            byte[] nativePacketData = getSkillList();

            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);
            CharacterStats skill;
            // Normal skills come first, then cash skills. Each is a short id followed by a byte
            // level.
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                short id = readShort(dis);
                byte level = readByte(dis);
                // A null list or a null getEffect result ends the read like a broken stream.
                skill = getEffect(id);
                skill.setRarity(level);
                BattleState.getInstance().addNormalSkill(skill);
            }
            int cashSkillCount = readInt(dis);
            for (int j = 0; j < cashSkillCount; j++) {
                short id2 = readShort(dis);
                byte level2 = readByte(dis);
                skill = getEffect(id2);
                skill.setRarity(level2);
                BattleState.getInstance().addSpecialSkill(skill);
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
        PlayerActor.getInstance2().updateSkillButtons();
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
            BattleState.getInstance().setExerciseSkill(skillExercise);
            dis.close();
            bais.close();
        } catch (Exception e) {
            if (ReportConfig.getDebugLevel() == 1) {
                ISFramework.showDebugMessage("getSkillExerciseFromNativeNew Exception " + e);
            }
        }
    }

    private static void readChatLine(DataInputStream dis) throws IOException {
        short type = readShort(dis);
        String message = readString(dis);
        ChatLogView.getInstance().addLine(type, 0, message);
    }

    public static Vector<ShopItem> loadGuildStorageItems() {
        Vector<ShopItem> items = new Vector<>();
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
                ShopItem storageItem = new ShopItem(index, itemId, itemFlags, amount);
                storageItem.setSlot(slot);
                // Master data is looked up by the index field, not by itemId. A null result throws
                // and ends the load, returning the items gathered so far.
                ItemCategory itemData = getItem(index);
                storageItem.setNameId(itemData.nameId);
                storageItem.setMaxStack(itemData.maxStack);
                storageItem.setType(itemData.type);
                storageItem.setWeight(itemData.weight);
                storageItem.setRank(itemData.rank);
                // Attributes, power, level and flag apply only to non-stackable items. Power is
                // also kept for locked items even when they are stackable.
                if (!storageItem.isStackable()) {
                    storageItem.setSlotCards(attributes);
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
                        ShopItem clonedItem = storageItem.clone();
                        clonedItem.setCount((short) 99);
                        storageItem.setCount((short) (storageItem.getCount() - 99));
                        items.add(clonedItem);
                    }
                }
                items.add(storageItem);
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        return items;
    }

    public static void loadStallDialog() {
        Stall stallInfo = StallManager.getInstance().getStallInfo();
        try {
            byte[] nativePacketData = getStallDialogData();
            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);
            stallInfo.setMessages(readString(dis), readString(dis), readString(dis));
        } catch (Exception e) {
            CrashReporter.report(e);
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
        if (id == PlayerActor.getInstance2().getId()) {
            return 1;
        }
        FieldCharacter actor = VicinageManager.getInstance().getPlayer(id);
        if (actor != null) {
            if (actor.isPetActive()) {
                int ownerId = actor.getOwnerId();
                if (ownerId == PlayerActor.getInstance2().getId()) {
                    return 4;
                }
                if (GuildInfo.getInstance().getMembers().find(ownerId) != null) {
                    return 5;
                }
                return 6;
            }
            if (GuildInfo.getInstance().getMembers().find(id) != null) {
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
            ScriptManager.getInstance().getState().setEventIds(eventList);
            if (ReportConfig.getDebugLevel() == 1) {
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
            if (ReportConfig.getDebugLevel() == 1) {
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
                GuildInfo.getInstance().getApplicantList().putCache(playerId, status);
            }
        } catch (IOException e) {
            CrashReporter.report(e);
        }
    }

    public static void loadItemList() {
        try {
            // The inventory is cleared first, so a read failure leaves it holding only the items
            // added before the error.
            ItemInventory.getInstance().resetInventory();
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
                ShopItem item = new ShopItem(index, itemId, itemFlags, amount);
                // An item is added only if it has island master data and its regular master data
                // has type 2. All other records are dropped.
                ItemCategory islandItemData = getIslandItem(index);
                if (islandItemData != null) {
                    ItemCategory itemData = getItem(index);
                    if (itemData != null && itemData.type == 2) {
                        item.setIconId(islandItemData.iconId);
                        item.setSubType(islandItemData.subType);
                        item.setType(islandItemData.type);
                        item.setSlot(slot);
                        ItemInventory.getInstance().addOrUpdateItem(item);
                    }
                }
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    public static void loadStallShelfInfo() {
        Stall stallInfo = StallManager.getInstance().getStallInfo();
        try {
            byte[] nativePacketData = getStallShelfInfoData();
            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);
            stallInfo.defaultCount = readShort(dis);
            // The owner's id; Stall keeps no owner.
            readInt(dis);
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
            stallInfo.setCounts(shelfItems);
        } catch (Exception e) {
            CrashReporter.report(e);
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
            FileSizeTable.getInstance().setFlags(banFlags, banReason);
            // Bit 1 of the flags triggers the ban handler. The standby check still runs afterward,
            // whatever the flags are.
            if ((banFlags & 1) != 0) {
                FileSizeTable.onBanned();
            }
            if (FileSizeTable.getInstance().shouldStandby()) {
                FileSizeTable.getInstance().setState(FileSizeTable.LoadState.STATE_STANDBY);
            }
        } catch (IOException e) {
            CrashReporter.report(e);
            e.printStackTrace();
        }
    }

    public static Apostoria.IgniteState loadIgniteStatus() {
        Apostoria.IgniteState status = Apostoria.getInstance().new IgniteState();
        try {
            byte[] nativePacketData = getIgniteStatusData();
            ByteArrayInputStream bais = new ByteArrayInputStream(nativePacketData);
            DataInputStream dis = new DataInputStream(bais);
            status.stage = readByte(dis);
            status.flag = readByte(dis);
            status.exp = readInt(dis);
            status.charge = readInt(dis);
            // The receive time is recorded before start, update and apply, so the remaining time
            // can be measured from that moment.
            status.lastTime = System.currentTimeMillis();
            status.updateTier();
            status.updateCaps();
            status.refreshRate();
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        return status;
    }

    public static StallManager.StallData loadMarketData()
    {
        // On any read error the partly filled data object is still returned, never null.
        StallManager.StallData data = new StallManager.StallData();
        try {
            byte[] packetData = replyMarketData();

            ByteArrayInputStream bais = new ByteArrayInputStream(packetData);
            DataInputStream dis = new DataInputStream(bais);
            // 1 when the market has data for the item; then the average, lowest, highest and
            // median prices and the number sold follow.
            data.itemIndex = NativeConnection.readInt(dis);
            data.discount = NativeConnection.readDouble(dis);
            data.price = NativeConnection.readDouble(dis);
            data.tax = NativeConnection.readDouble(dis);
            data.rate = NativeConnection.readDouble(dis);
            data.quantity = NativeConnection.readInt(dis);
            data.kind = NativeConnection.readInt(dis);
            data.level = NativeConnection.readInt(dis);
            data.count = NativeConnection.readInt(dis);
            data.slot = NativeConnection.readInt(dis);
            data.code = (char) NativeConnection.readByte(dis);
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        return data;
    }
    // Maps the local player's class code to its device class value; unknown codes give 0.
    private static int mapDeviceClass() {
        // Codes 19 and 115 both map to 12.
        int classCode = PlayerActor.getInstance2().getClassCode();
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
            String name = CharaNameCache.getInstance().appendCharaNameIfEnabled(rawName, avatarId);
            // The profile's icon, an index the portrait is drawn with.
            short labelIndex = readShort(dis);
            String rawGuildName = readString(dis);
            // The guild name "_GM_NOAFFI" is replaced by the localized no-guild text; any other
            // value, including an empty string, is shown as read.
            String guildName = rawGuildName.equals("_GM_NOAFFI") ? ISFramework.getString("chara_profile_no_guild") : rawGuildName;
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
            profile.setBasicInfo(avatarId, name, labelIndex, guildName, (int) lastLogin, message, level, job);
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
        Stall shelfInfo = StallManager.getInstance().getShelfInfo();
        try {
            byte[] data = getStallShelfInfoDataLongLong();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            shelfInfo.defaultCount = readShort(dis);
            shelfInfo.total = readLong(dis);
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
            shelfInfo.setCounts(array);
        } catch (Exception e) {
            CrashReporter.report(e);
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
    public static PetStatData readIslandMonsterInfo(int monsterID) {
        PetStatData stats = new PetStatData();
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
            CrashReporter.report(e);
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
            CrashReporter.reportWithMessage(new Exception(), "LoginPoint:" + areaId + ":" + x + "," + z);
            return false;
        }
        // An area the area table has no entry for is not a valid login point.
        if (getAreaName(areaId) == null) {
            CrashReporter.reportWithMessage(new Exception(), "LoginPoint:" + areaId + ":" + x + "," + z);
            return false;
        }
        MapManager.getInstance().enterArea(areaId, 0);
        // An attribute of 1 or below at (x, z) counts as unusable here; only then is a replacement
        // point searched for.
        if (MapManager.getInstance().getAttribute(x, z) <= 1) {
            // the point is not usable, so the nearest usable point is taken instead
            Vector3 revised = MapManager.getInstance().getMapData().findNearestPoint(x, z);
            if (revised != null) {
                // The y value is always taken from the area height at the chosen x and z, never
                // passed in, so the area must be loaded first, as above.
                PlayerActor.getInstance2().setPosition(new Vector3(revised.x, MapManager.getInstance().getHeight(revised.x, revised.z), revised.z));
                CrashReporter.reportWithMessage(new Exception(), "revisedPoint:" + areaId + ":" + x + "," + z + "_" + revised.x + "," + revised.z);
                return true;
            }
            CrashReporter.reportWithMessage(new Exception(), "revisedFalse:" + areaId + ":" + x + "," + z);
            return false;
        }
        PlayerActor.getInstance2().setPosition(new Vector3(x, MapManager.getInstance().getHeight(x, z), z));
        return true;
    }

    public static native byte[] searchItemName(String partialName);

	private static native void vendorItemBuyRemote(int[] arrayOfInt);
	private static native void vendorItemBuyPayDepositRemote(int[] arrayOfInt, long deposit);
	public static native int useSQL(String sql);
	public static native void useExpandStorageItem();
	public static native void tradeInit();
	public static native void tradeInvite(int itemId);
	public static native void tradeAccept(int itemId);
	public static native void tradeResetTerm();
	public static native void tradeItemList();
	public static native void tradeCancel();
	public static native void tradeTimeOut();
	public static native void tradeSetItem(int itemId, int count);
	public static native void tradeDecide();
	public static native void tradeFinalDecide();
	public static native void tradeSetMoney(int money);
	public static native void updateGuildBoardMyMessage(String message);
	public static native void updatePetInstruct(short targetLevel, short actionId, short moderateLevel, short targetItem);

	public static CharaProfile loadCharaProfile() {
			byte[] byteArray = getCharaProfile();
			if(byteArray == null){
					return null;
			}else {
			   ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
			   DataInputStream stream = new DataInputStream(bis);
				 CharaProfile user = null;
			   try{
					user = new CharaProfile();

					int id = readInt(stream);//id

					String sid = readString(stream);//sid
					sid = CharaNameCache.getInstance().appendCharaNameIfEnabled(sid,id);

					short icon = readShort(stream);//icon

					String clan = readString(stream);//clan
					// This special guild marker is shown as the localized no-guild text.
					if(clan.equals("_GM_NOAFFI")){
						clan = ISFramework.getText("chara_profile_no_guild");
					}
					long time = readLong(stream);//time

					// milliseconds to minutes
					if(time > 0){
						time /= 1000L;
						time /= 60L;
						if(time == 0){
							time = 1;
						}
					}

					String birthday = readString(stream);//birthday
					int height = readInt(stream);//height
					int weight = readInt(stream);//weight
					int bwh_b = readInt(stream);//b_w
					int bwh_w = readInt(stream);//b_h
					int bwh_h = readInt(stream);//w_w
					int bwh_sw = readInt(stream);//w_h
					int bwh_ww = readInt(stream);//h_w
					int bwh_wh = readInt(stream);//h_h
					int height_r = readInt(stream);//r_height
					int height_s = readInt(stream);//s_height
					// Four appearance blocks follow in fixed order, each with the same field
					// layout.
					for(int i = 0; i < 4; i++){
							int color_c = readInt(stream);//hair_color_c
							float color_rgb[] = new float[3];
							color_rgb[0] = (float)readDouble(stream);//hair_color_r
   						color_rgb[1] = (float)readDouble(stream);//hair_color_g
   						color_rgb[2] = (float)readDouble(stream);//hair_color_b
   						int color_a = readInt(stream);//hair_color_α
    					int long_normal = readInt(stream);//hair_long_normal
    					float long_per = (float)readDouble(stream);//hair_long_per
    					int font_id = readInt(stream);//font_id
							user.setLayer(i, color_c, color_rgb, color_a, long_normal, long_per, font_id);
					}

			   	user.setBasicInfo(id, sid, icon, clan, (int) time, birthday, height);
			   	user.setBodyInfo(weight, bwh_b, bwh_w, bwh_h, bwh_sw, bwh_ww, bwh_wh, height_r, height_s);
				}catch(Exception e){
						user = null;
				}finally{
						try {
							stream.close();
						} catch (IOException e) {
						}
						try {
							bis.close();
						} catch (IOException e) {
						}
				}
				return user;
			}
	}

	public static ServerEntry findIslandServer(int backServerType) {
			try {
					byte[] byteArray = getServerList();
					if(byteArray == null){
							return null;
					}
					ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
					DataInputStream stream = new DataInputStream(bais);
					int entries = readInt(stream);
					for (int i = 0; i < entries; i++) {
							short index = readShort(stream);
							String name = readString(stream);
							String ipadr = readString(stream);
							short port = readShort(stream);
							short banshing = readShort(stream);
							short status = readShort(stream);
							ServerEntry e = new ServerEntry(index, name, ipadr, port);
							e.userCount = banshing;
							e.status = status;
							// The first server whose name ends with "island" is returned at once.
							// If there is none, the result is null.
							if(name.endsWith("island")){
									return e;
							}
					}
					stream.close();
					bais.close();
			} catch (IOException e) {
					Log.v("ISLAND","getIslandServerFromNative");
					CrashReporter.report(e);
					e.printStackTrace();
			}
			return null;
	}

	public static void refreshStallShelf() {
			Stall shelf = StallManager.getInstance().getShelf();
			shelf.clear();
			readItemsInto(shelf, getStallShelfItemListData());
	}

	public static void showLogoutTimer() {

			try {
					byte[] byteArray = getLogoutTimer();
					if(byteArray == null){
							return;
					}
					ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
					DataInputStream stream = new DataInputStream(bais);
					int time = readInt(stream);
					World.prepare();
					World.getInstance().setLogoutTime(time);
					// The remaining time is put in front of the first localized logout line.
					ChatLogView.getInstance().addMessage(8, 0, time + ISFramework.getText("native_logout_line_one"));
					ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_logout_line_two"));

			} catch (IOException e) {
					CrashReporter.report(e);
					e.printStackTrace();
			}
	}

	public static ShopItem readItem(DataInputStream stream) throws IOException {
			int id = readInt(stream);            //id
			int count = readInt(stream);        //count
			byte attr = readByte(stream);        //attr
			short durability = readShort(stream);    //durability

			int[] gems = new int[2];
			for (int i = 0; i < 2; i++) {
					gems[i] = readInt(stream);    //gems
			}

			short forgeLevel = readShort(stream);    //forgeLevel
			short startTime = readShort(stream);    //startTime
			byte reToNo = readByte(stream);    //remake
			byte aLauTimes = readByte(stream);    //aLauTimes

			ShopItem item = new ShopItem(id, count, attr, durability);
			item.setAugmentCount((short) aLauTimes);
			// Stackable items ignore gems, forge level, start time and remake. Those fields are
			// still read to keep the stream position.
			if (!item.isStackable()) {
					item.setSlotCards(gems);
					item.setAttack(forgeLevel);
					item.setStartTime(startTime);
					item.setRefineLevel(reToNo);
			}

			return item;
	}

	public static void loadChargeIslandItems() {
			ChargeIslandShop.getInstance().clear();

			Vector<ChargeIslandItem> chargeItems = new Vector<>();
			Vector<ChargeIslandItem> weaponAugItems = new Vector<>();

			int[] chargeIsalndItemList = getChargeIslandItemList();

			// The list is laid out as [count, id0, num0, id1, num1, ...], so index advances by two
			// per entry.
			int listSize = chargeIsalndItemList[0];
			int index = 1;
			for (int i = 0; i < listSize; i++) {
				int itemId = chargeIsalndItemList[index++];
				short itemNum = (short)chargeIsalndItemList[index++];

				ItemCategory item = getIslandItem(itemId);

				// A shop entry is kept only when the island item config exists.
				ChargeIslandItem chargeItem = new ChargeIslandItem(itemId, 0, (byte) 64, itemNum);

				if (item != null) {

						chargeItem.setItemId(itemId);
						chargeItem.setName(item.name);
						chargeItem.setIcon(item.icon);
						chargeItem.setPrice(item.price);
						chargeItem.setSellPrice(item.sellPrice);
						chargeItem.setChargeType(item.chargeType);
						chargeItem.setCategory(item.category);
						chargeItem.setRarity(item.rarity);
						chargeItem.setLevel(item.level);


					// At debug level 1, an item whose general config has charge type 2 is reported
					// and left out of both lists.
					if (ReportConfig.getDebugLevel() == 1) {

						ItemCategory nativeItem = getItem(chargeItem.getItemId());
						if (nativeItem != null && !nativeItem.name.equals("未実装")) {
							if ((nativeItem.chargeType) == 2) {
								ChatLogView.getInstance().addMessage(7, 0, "無課金アイテムが課金アイテムとして登録されています");
								ChatLogView.getInstance().addMessage(7, 0, nativeItem.name + "(" + chargeItem.getItemId() + ")");
								continue;
							}
						}
					}

					// Entries with a zero or negative count are not listed.
					if (chargeItem.getCount() > 0) {
						// Ids 50001 to 50100 inclusive go to the special list, and all others go
						// to the normal list.
						if ((itemId > 50000) && (itemId <= 50100)) {
							weaponAugItems.add(chargeItem);
						} else {
							chargeItems.add(chargeItem);
						}
					}
				}
			}

			ChargeIslandShop.getInstance().setItems(chargeItems);
			ChargeIslandShop.getInstance().setSpecialItems(weaponAugItems);
	}

	public static void
	refreshItemList() {
		try {
				// Kind 6 items are copied out before the inventory is cleared. The old lock state
				// and sort index can then be compared with the fresh list and carried over.
				Vector<ShopItem> itemVector = Inventory.getInstance().getItems(6);
				Inventory.getInstance().clearItems();
				ItemInventory.getInstance().resetInventory();

				byte[] byteArray = getItemList();
				ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
				DataInputStream stream = new DataInputStream(bais);
				int entries = 0;
				entries = readInt(stream);
				for (int i = 0; i < entries; i++) {
						int id = readInt(stream);            //id
						int count = readInt(stream);        //count
						byte attr = readByte(stream);        //attr
						short durability = readShort(stream);    //durability

						int[] gems = new int[2];
						for (int j = 0; j < 2; j++) {
								gems[j] = readInt(stream);    //gems
						}

						short forgeLevel = readShort(stream);    //forgeLevel
						short startTime = readShort(stream);    //startTime
						byte reToNo = readByte(stream);    //remake
						// Here the augment count is read as a short, while readItem reads it as a
						// byte. The inventory and storage records are one byte longer than the
						// record readItem parses, so the two readers must not be swapped.
						short aLauTimes = readShort(stream);
						ShopItem item = new ShopItem(id, count, attr, durability);
						ItemCategory master = getItem(id);
						// An entry with no master config is dropped and never added to the
						// inventory, but its bytes have already been read, so the stream stays
						// aligned.
						if (master != null) {
							item.setPrice(master.price);
							item.setSellPrice(master.sellPrice);
							item.setChargeType(master.chargeType);
							item.setAugmentCount(aLauTimes);
							// Whether the item stacks or has slots follows its type.
							item.setType(master.type);
							if (!item.isStackable()) {
									item.setSlotCards(gems);
									item.setAttack(forgeLevel);
									item.setStartTime(startTime);
									item.setRefineLevel(reToNo);
							}
							if (item.isForgeable()) {
									item.setAttack(forgeLevel);
							}

							// The previous entry is matched on its unique id against the value
							// read into count. When it matches, a lock or unlock message is posted
							// only if the lock state changed, and the old sort index is always
							// kept.
							ShopItem inventoryItem = null;
							for(ShopItem owned : itemVector){
								if(owned.getVariant() == count){
									inventoryItem = owned;
									break;
								}
							}

							if(inventoryItem != null){
								if(!inventoryItem.isLocked() && item.isLocked()){
									ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getText("format_native_lock"), master.name));
								}else if(inventoryItem.isLocked() && !item.isLocked()){
									ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getText("format_native_unlock"), master.name));
								}
								item.setSortIndex(inventoryItem.getSortIndex());
							}

							Inventory.getInstance().addItem(item);
							ItemInventory.getInstance().addOrUpdateItem(item);
						}
				}

				// The storage section follows straight after the last inventory record, so every
				// inventory field above must be consumed even for skipped entries.
				int storageItemCount = readInt(stream);

				if (GameConfig.storageNotice == 1) {
					if (storageItemCount > 0) {
						StorageNotice.getInstance().setVisible(true);
					} else {
						StorageNotice.getInstance().setVisible(false);
					}
				}

				for (int i = 0; i < storageItemCount; i++) {
						int id = readInt(stream);    //id
						int count = readInt(stream);    //count
						// A storage entry whose id and count pair is not in the rebuilt inventory
						// is removed from the cram list.
						if (!Inventory.getInstance().containsItem(id, count)) {
								removeItemFromCramList(id);
						}
				}

				// When storage items exist but no kind 6 category 26 item remains, the pending
				// exchange and its selection are reset.
				if (storageItemCount > 0
						&& Inventory.getInstance().findItems(6, 26).size() == 0) {
					ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_get_item_exchange"));
					Inventory.getInstance().resetExchange();
					Inventory.getInstance().resetExchangeSelection();
					Inventory.getInstance().getExchangeItems().clear();
				}

				stream.close();
				bais.close();
		} catch (Exception e) {
				CrashReporter.report(e);
		}
		// The item menu is refreshed even when parsing failed part way, so it shows whatever was
		// added before the failure.
		ItemMenu.getInstance().refresh();
	}

	public static Boolean
	applyStampData() {
		try {
				byte[] stampData = getStampData();
				ByteArrayInputStream inputStream = new ByteArrayInputStream(stampData);
				DataInputStream dataStream = new DataInputStream(inputStream);

				int seedIsland = readShort(dataStream);            //seedIsland
				int survival = readShort(dataStream);            //survival
				byte stampSet = readByte(dataStream);            //stampSet

				// Stamps are applied only when stampSet is 1. In every other case, including a
				// parse error, the card is marked loaded and false is returned.
				if (stampSet == 1) {
					int[] survivalArray = new int[]{seedIsland, survival};
					StampScreen.getInstance().setStamps(survivalArray);
					return true;
				}
		} catch (Exception e) {
				CrashReporter.report(e);
		}
		if (!StampScreen.getInstance().isLoaded()) {
			StampScreen.getInstance().setLoaded(true);
		}
		return false;
	}

	public static boolean applyResultRelicCrysta(RelicSynthesis synth) {
			byte[] byteArray = getComResultRelicCrysta();

			ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
			DataInputStream stream = new DataInputStream(bis);
			try {
					int id = readInt(stream);//crysta_itemid
					short degree = readShort(stream);//crysta_degree
					short limit = readShort(stream);//crysta_limit
					synth.setCrystaId(id);
					synth.setDegree(degree);
					synth.setLimit(limit);
			} catch (IOException e) {
					if(PlayerActor.getInstance2().isDebug()) {
						ISFramework.debugLog("Exception setResultRelicCrystaInfo " + e);
					}
					return false;
			}finally{
					try {
							stream.close();
					} catch (IOException e) {
					}
					try {
							bis.close();
					} catch (IOException e) {
					}
			}
			return true;
	}

	public static boolean applyResultRelicCrystaItem(ShopItem item) {
			byte[] byteArray = getComResultRelicCrystaItem();
			// An empty result is treated as failure before any parsing.
			if(byteArray.length == 0){
					if(PlayerActor.getInstance2().isDebug()) {
						ISFramework.debugLog("Exception setResultRelicCrystaItemInfo ret is length 0");
					}
					return false;
			}
			ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
			DataInputStream stream = new DataInputStream(bis);
			try {
					int id = readInt(stream);//id
					short count = readShort(stream);
					byte duNow = readByte(stream);//crysta_du_now
					int gems = readInt(stream);//gems0
					// A result for a different item id leaves the item untouched but still returns
					// true.
					if(id == item.getId()) {
						item.setCount(count);
						item.setCrystaDurability(duNow);
						item.setCrystaGem(gems);
					}else{
						if(PlayerActor.getInstance2().isDebug()) {
							ISFramework.debugLog("Exception setResultRelicCrystaItemInfo idが違います。");
						}
					}
			} catch (IOException e) {
					if(PlayerActor.getInstance2().isDebug()) {
						ISFramework.debugLog("Exception setResultRelicCrystaItemInfo " + e);
					}
					return false;
			}finally{
					try {
							stream.close();
					} catch (IOException e) {
					}
					try {
							bis.close();
					} catch (IOException e) {
					}
			}
			return true;
	}

	public static void sendSeeds(int value1, int value2, int value3) {
		int[] buffer = new int[3];
		buffer[0] = value1;
		buffer[1] = value2;
		buffer[2] = value3;
		NativeConnection.sendSeedsInfo(buffer);
		// The seed state is set to 1 only after the three values have been handed to the native
		// side.
		SeedManager.getInstance().setState((short)1);
	}

	public static void requestLogin(String id, String pass) {
		// Auto login with a nonzero debugMode uses the mode login and skips the id and password.
		if (GameConfig.autoLogin == 1) {
			int mode = NativeConnection.debugMode;
			if (mode != 0) {
				loginRequest(mode);
				return;
			}
		}
		customerLoginRequest(id, pass);
	}

	public static void loadChargeItems() {
			try {
					Inventory.getInstance().clearChargeItems();

					Vector<ShopItem> itemVector = new Vector<>();

					byte[] byteArray = getChargeItemList();
					ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
					DataInputStream stream = new DataInputStream(bais);
					int entries = 0;
					entries = readInt(stream);
					for (int i = 0; i < entries; i++) {
							long iid = readLong(stream);        //iid
							int id = readInt(stream);            //id
							short count = readShort(stream);    //count
							ItemCategory nativeItem = getItem(id);
							ShopItem item = new ShopItem(id, 0, (byte) 64, count);
							if (nativeItem != null) {
									item.setName(nativeItem.name);
									item.setIcon(nativeItem.icon);
									item.setPrice(nativeItem.price);
									item.setSellPrice(nativeItem.sellPrice);
									item.setChargeType(nativeItem.chargeType);
									item.setEffect(nativeItem.effect);
									item.setRarity(nativeItem.rarity);

									// Only kind 10 items from the new list are kept.
									if(item.getKind() == 10){
										itemVector.add(item);
									}
							}
					}

					stream.close();
					bais.close();

					// The charge items already held are appended after the newly loaded ones, not
					// replaced.
					Vector<ShopItem> nowItems = Inventory.getInstance().getChargeItems();
					for (ShopItem a : nowItems) {
							itemVector.add(a);
					}

					Inventory.getInstance().setChargeItems(itemVector);

			} catch (Exception e) {
					CrashReporter.report(e);
			}
	}

	public static HashMap<Integer, Short> loadJobCatalog() {
			HashMap<Integer, Short> map = null;
			byte[] byteArray = getJobCatalog();
			if(byteArray == null){
					return null;
			}
			ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
			DataInputStream stream = new DataInputStream(bis);
			try {
					map = new HashMap<Integer, Short>();
					int number = readInt(stream); //number

					for(int i = 0; i < number; i++){
							int key = readInt(stream);
							short value = readShort(stream);
							map.put(key, value);
					}
			}
		  catch (Exception e) {
					// Any failure returns null instead of a partly filled map.
					map = null;
			} finally{
					try {
							stream.close();
					} catch (IOException e) {
					}
					try {
							bis.close();
					} catch (IOException e) {
					}
			}
			return map;
	}

	public static Vector<ShopItem> loadStorageItems(int server) {
		Vector<ShopItem> itemVector = new Vector<ShopItem>();
		try {
				byte[] byteArray = getStorageItemData(server);
				ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
				DataInputStream stream = new DataInputStream(bais);
				int entries = 0;
				entries = readInt(stream);
				for (int i = 0; i < entries; i++) {
						int id = readInt(stream);            //id
						int count = readInt(stream);        //count
						byte attr = readByte(stream);        //attr
						short durability = readShort(stream);    //durability

						int[] gems = new int[2];
						for (int j = 0; j < 2; j++) {
								gems[j] = readInt(stream);    //gems
						}

						short forgeLevel = readShort(stream);    //forgeLevel
						short startTime = readShort(stream);    //startTime
						byte reToNo = readByte(stream);    //remake
						short aLauTimes = readShort(stream);
						ShopItem item = new ShopItem(id, count, attr, durability);
						item.setAugmentCount(aLauTimes);
						ItemCategory master = getItem(id);

						// This assumes every storage id has a master config. A null master throws
						// and ends the loop, and the items collected so far are still returned.
						item.setName(master.name);
						item.setIcon(master.icon);
						item.setChargeType(master.chargeType);
						item.setCategory(master.category);
						item.setEffect(master.effect);
						if (!item.isStackable()) {
								item.setSlotCards(gems);
								item.setAttack(forgeLevel);
								item.setStartTime(startTime);
								item.setRefineLevel(reToNo);
						}

						// Forgeable items get their forge level even when they are stackable and
						// skipped the block above.
						if (item.isForgeable()) {
								item.setAttack(forgeLevel);
						}
						// split stacks above 99 into separate entries
						if(item.isStackable() && item.getCount() > 99){
								while(item.getCount() > 99){

									ShopItem temp = item.clone();

									temp.setCount((short)99);
									item.setCount((short)(item.getCount() - 99));
									itemVector.add(temp);
								}
						}
						itemVector.add(item);
				}
		} catch (Exception e) {
				CrashReporter.report(e);
		}

		return itemVector;
	}

	public static SynthesisItemInfo loadSynthesisItemInfo() {
		SynthesisItemInfo data = null;
		try {
				byte[] byteArray = getSynthesisItemInfo();
				if(byteArray != null){
					ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
					DataInputStream stream = new DataInputStream(bais);

					data = new SynthesisItemInfo();

					data.mascotItemId = readShort(stream);                //mascotItemId
					data.initGauge = readByte(stream);                    //initGauge
					data.maxGauge = readShort(stream);                    //maxGauge
					data.evolution = readShort(stream);                //evolution
					stream.close();
					bais.close();
				}
				return data;
		} catch (Exception e) {
				CrashReporter.report(e);
				if(PlayerActor.getInstance2().isDebug()) {
					Log.d("mascot", "変身アイテムリスト取得:ERROR");
				}
				return data;
		}
	}

	public static void loadChatHistory() {
			try {
					byte[] byteArray = getChatHistory();
					ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
					DataInputStream stream = new DataInputStream(bais);

					int entries = readInt(stream);
					ArrayList<ChatLine> chatArray = new ArrayList<>();

					for(int i = 0; i < entries; i++){
						ChatLine line = new ChatLine();
						line.name = readString(stream);
						line.label = readString(stream);
						line.count = readInt(stream);
						// Bit 16 is set on every channel type loaded from history, so these lines
						// can be told apart from chat that arrives live.
						line.channelType = readInt(stream) | 1<<16;
						chatArray.add(line);
					}

					// Lines are added from the last record to the first, so the record order in
					// the buffer is the reverse of the order they reach the chat log.
					for(int i = chatArray.size() - 1; i >= 0; i--){
							ChatLine line = chatArray.get(i);
							String sid = line.name;
							if(GameConfig.nameDecode == 1){
								sid = CharaNameCache.getInstance().appendCharaNameIfEnabled(line.name,line.count);
							}
							ChatLogView.getInstance().appendMessage(line.channelType, line.count, line.label, sid, 0);
					}

					stream.close();
					bais.close();
			} catch (IOException e) {
					e.printStackTrace();
					CrashReporter.report(e);
			}
	}

	public static int resolveStartPoint(int startPoint,byte[] extraData){
			try {
					byte[] byteArray = getStartPoint();

					// With no stored start point, mode 1 keeps the caller's start point and every
					// other mode uses 200.
					if(byteArray == null){
							boolean needDialog = PlayerActor.getInstance2().getStartPointMode() == 1;
							return needDialog ? startPoint : 200;
					}

					// extraData must be at least as long as the native buffer. A shorter array
					// throws, and the caller's start point is returned.
					for(int i=0; i<byteArray.length; i++) {
						extraData[i] = byteArray[i];
					}

					ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
					DataInputStream stream = new DataInputStream(bais);
					int id = readInt(stream);
					// An id that the area table does not know falls back to 200.
					if(getAreaName(id) != null){
							stream.close();
							bais.close();
							return id;
					}else{
							stream.close();
							bais.close();
							return 200;
					}

			} catch (Exception e) {
					CrashReporter.reportWithMessage(e, "LoginError");
					return startPoint;
			}
	}
	public static native void warpSavePoint();


	//--------------------------------------------------------------------------
	// Read an item list with a slot key and an extra value per item into the given storage.
	//--------------------------------------------------------------------------
	private static void readItemsInto(Stall storage, byte[] pByte) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(pByte);
			DataInputStream dis = new DataInputStream(bais);

			storage.defaultCount = readShort(dis);
			int count = readInt(dis);
			for (int i = 0; i < count; i++) {
				short key = readShort(dis);

				int ID = readInt(dis);
				int positionID = readInt(dis);
				byte socketCount = readByte(dis);
				short enchant = readShort(dis);
				int socketIDs[] = new int[2];
				for (int j = 0; j < socketIDs.length; j++) {
					socketIDs[j] = readInt(dis);
				}
				short useLimit = readShort(dis);
				short slotIndex = readShort(dis);
				byte skillcount = readByte(dis);
				short expireDate = readShort(dis);

				ShopItem zitem = new ShopItem(ID, positionID, socketCount, enchant);
				ItemCategory mitem = getItem(ID);
				zitem.setName(mitem.name);
				zitem.setCategory(mitem.category);
				zitem.setPrice(mitem.price);
				zitem.setWeight(mitem.weight);
				zitem.setRarity(mitem.rarity);
				zitem.setType(mitem.type);
				zitem.setIconId(mitem.iconId);
				zitem.setLevel(mitem.level);
				zitem.setComments(mitem.description);
				// Stackable items reuse the enchant field as the stack amount; socket ids, slot
				// index, skill count and expiry are read but kept only for non-stackable items, so
				// the stream position stays the same either way.
				if (!zitem.isStackable()) {
					zitem.setSlotCards(socketIDs);
					zitem.setAttack(useLimit);
					zitem.setDefense(slotIndex);
					zitem.setSkillCount(skillcount);
					zitem.setAmount(1);
					zitem.setStarRating(expireDate);
				} else {
					zitem.setAmount(enchant);
				}
				// Applied again after the stackable split so an item that reports a use limit gets
				// it even when stackable.
				if (zitem.isTimedItem()) {
					zitem.setAttack(useLimit);
				}
				// The trailing int is read after the item fields, so the record layout is key,
				// item fields, then one extra int; it must stay last in the loop or every later
				// record shifts.
				storage.addItem(key, zitem, readInt(dis));
			}
		} catch (Exception e) {
			CrashReporter.report(e);
		}
	}


	//--------------------------------------------------------------------------
	// Send draw party setting to Remote server 
	//--------------------------------------------------------------------------
	public static void sendPartySettings(int _chk)
	{
		// Only forwarded when the party draw setting equals 1; any other value drops the request.
		if (GameConfig.partyDrawEnabled == 1){
			sendDrawPartySettingsToServer(_chk);
		}
	}

	
	
	//--------------------------------------------------------------------------
	// Get the ReachChatLog data.                                               
	//--------------------------------------------------------------------------
	public static void dispatchChatInfo() {
		byte[] pByte = null;
		
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		
		try{
			pByte = getChatInfo();

			bais = new ByteArrayInputStream(pByte);
			dis = new DataInputStream(bais);

			int chatInfoCnt = readInt(dis);
			String strName = null;
			String strMsg = null;
			int iChannelType;
			for(int i=0; i<chatInfoCnt; i++) {
				boolean ieAutochat = false;
				int nPriority = 0;

				
				// 1人分のchatInf 
				strName = readString(dis);
				strMsg = readString(dis);
				iChannelType = readInt(dis);
				int nJieId = readInt(dis);
				
				if(ReportConfig.getDebugLevel() == 1 &&
						strMsg.length() > 0 &&
						strMsg.startsWith("HateLog,") == true) {
					MascotRecord.getInstance().addLogLine(strMsg);
				}
				
				int nJiePos = 0;
				// An id of 1 on channel 0 with an empty name marks a possible auto chat whose text
				// has the form "#<id>,<message>"; for "#42,hello" the id becomes 42 and the
				// message "hello".
				if(nJieId == 1){
					if(iChannelType == 0 && strName.length() <= 0){
						if(strMsg.startsWith("#")){
							nJiePos = strMsg.indexOf(",");
							
							// Without a comma the message stays as it is and is logged as normal
							// chat, though its priority still becomes 10.
							if(nJiePos !=  -1){
								try{
									String tmpStr = strMsg.substring(nJiePos+1);
									nJieId = Integer.parseInt(strMsg.substring(1, nJiePos));
									strMsg = tmpStr;
									
									ieAutochat = true;
								}catch (Exception e) {
								}
							}
							
							nPriority = 10;
						}
					}
				}
				if(ieAutochat){
					ChatLogView.getInstance().appendMessage(iChannelType, nJieId, strMsg, strName, nPriority);
				}else{
					// Name resolution applies only to normal chat; auto chat keeps the raw name.
					if(GameConfig.chatNameResolveEnabled == 1){
						strName = ChatNameResolver.getInstance().resolve(strName, iChannelType);
					}
					ChatLogView.getInstance().appendMessage(iChannelType, nJieId, strMsg, strName, nPriority);
				}
			}
			
			dis.close();
			bais.close();
		} catch (IOException e) { 
			e.printStackTrace(); 
			CrashReporter.report(e);
		}
	}


	//--------------------------------------------------------------------------
	// Request the content of mail
	//--------------------------------------------------------------------------
	public static MiniMailSettings getMiniMail(int mailid, String dbname) {
		return loadMailBody(mailid, dbname);
	}

	public static MiniMailSettings loadMailBody(int mailid, String dbname) {
		byte[] pByte = null;

		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		MiniMailSettings ret = new MiniMailSettings();
		
		try {
			pByte = getMailBody(mailid, dbname);
			// A null buffer yields an empty MiniMailSettings rather than null, so callers need not check
			// for null.
			if(pByte == null){
				return ret;
			}
			
			bais = new ByteArrayInputStream(pByte);
			dis = new DataInputStream(bais);
			
			ret.mailType = readInt(dis);
			ret.statusText = readString(dis);
			ret.footerText = readString(dis);
			ret.timeStamp = readString(dis);
			ret.messageText = readString(dis);
			// Type and state arrive as ints but only the low byte is kept, so 0x1FF becomes
			// (byte)0xFF, i.e. -1.
			ret.priority = (byte) (readInt(dis) & 0xFF);
			ret.flags = (byte) (readInt(dis) & 0xFF);
			ret.itemId = readInt(dis);
			
			// Types outside 0 to 15 are reset to 0 and the text replaced, so a bad record still
			// shows instead of failing later.
			if(ret.priority < 0 || ret.priority >= 0x10){
				ret.priority = 0;
				ret.statusText = "DATA ERROR";
				ret.messageText = "DATA ERROR";
			}
			
			ret.updateDisplay(true, true);

		}catch (IOException e) {
			CrashReporter.report(e);
			e.printStackTrace();
		}
		

		return ret;
	}
	
	//--------------------------------------------------------------------------
	// Read one item record from the stream.
	//--------------------------------------------------------------------------
	public static ShopItem readItem2(DataInputStream dis) throws IOException{
		int ID = readInt(dis);
		ShopItem zitem = null;
		
		int positionID = readInt(dis);
		byte socketCount = readByte(dis);
		short enchant = readShort(dis);
		int socketIDs[] = new int[2];
		for (int j = 0; j < socketIDs.length; j++) {
			socketIDs[j] = readInt(dis);
		}
		short useLimit = readShort(dis);
		short slotIndex= readShort(dis);
		byte skillcount = readByte(dis);
		short expireDate = readShort(dis);
		
		zitem = new ShopItem(ID, positionID, socketCount, enchant);
		ItemCategory mitem = getItem(ID);
		zitem.setName(mitem.name);
		zitem.setCategory(mitem.category);
		zitem.setType(mitem.type);
		zitem.setRarity(mitem.rarity);
		zitem.setIconId(mitem.iconId);
		
		// For stackable items enchant holds the amount; the other fields are read only to advance
		// the stream.
		if (!zitem.isStackable()) {
			zitem.setSlotCards(socketIDs);
			zitem.setAttack(useLimit);
			zitem.setDefense(slotIndex);
			zitem.setSkillCount(skillcount);
			zitem.setAmount(1);
			zitem.setStarRating(expireDate);
		}else{
			zitem.setAmount(enchant);
		}
		if (zitem.isTimedItem()) {
			zitem.setAttack(useLimit);
		}
		
		return zitem;
	}
		
	//--------------------------------------------------------------------------
	// Put the login scene into the showing state.
	//--------------------------------------------------------------------------
	public static void showShowingState(){
		FileSizeTable.getInstance().setState(FileSizeTable.LoadState.STATE_SHOWING);
		FileSizeTable.getInstance().addEntry(4, 0, 0, "");
	}
	
	//--------------------------------------------------------------------------
	// Send the emotion info to Remote server
	//--------------------------------------------------------------------------
	public static void handleEmotion(int eid){
		boolean isLoop = MotionManager.getInstance().isStandId(eid);
		boolean isReflect = MotionManager.getInstance().isSitId(eid);
		// A repeat emotion that is neither loop nor reflect is sent as the loop id and returns
		// before the emotion plays; every other case clears the loop id to 0 first.
		if(isLoop != true && isReflect != true){
			if(MotionManager.getInstance().isLooping(eid)){				
				SendLoopEmotionIDToServer(eid);
				return;
			}
		}else{
			// Reflect emotions pass 0 and loop emotions pass 1.
			if(isReflect){
				continuousEmotion(0);
			}else{
				continuousEmotion(1);
			}
		}
		SendLoopEmotionIDToServer(0);
		emotion(eid);
	}

	/**
	 * Retrieves the index and related information of the clients only changing areas from native code.
	 * 
	 * @return An array of integers containing area index and associated data.
	 */

	public static int[] loadClientOnlyChangeArea(){
		// Returns null on no data or on any read error; otherwise {index, magicNum, mapIndex}.
		byte[] data = getClientOnlyChangeArea();
		
		if(data == null){
			return null;
		}

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			int index = readInt(dis);
			int magicNum = readInt(dis);
			int mapIndex = readInt(dis);

			int[] ret = new int[3];
			ret[0] = index;
			ret[1] = magicNum;
			ret[2] = mapIndex;

			return ret;
		} catch (Exception e) {
		}

		return null;
	}
	
	//--------------------------------------------------------------------------
	// Get the mail's item
	//--------------------------------------------------------------------------
	public static ShopItem loadMailItems(int mailid, String dbname) {
		byte[] pByte = null;
		
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		ShopItem zitem = null;
		Vector zitemlist = null;
		
		try {
			pByte = getMailItem(mailid, dbname);
			zitemlist = new Vector();
			
			// The list is created before the null check, so a null buffer returns null without
			// touching it.
			if(pByte == null){
				return null;
			}
			bais = new ByteArrayInputStream(pByte);
			dis = new DataInputStream(bais);
			
			int tradecount = readInt(dis);
			for (int i = 0; i < tradecount; i++) {
				
				int ID = readInt(dis);
				
				int positionID = readInt(dis);
				byte socketCount = readByte(dis);
				short enchant = readShort(dis);
				int socketIDs[] = new int[2];
				for (int j = 0; j < socketIDs.length; j++) {
					socketIDs[j] = readInt(dis);
				}
				short useLimit = readShort(dis);
				short slotIndex= readShort(dis);
				byte skillcount = readByte(dis);
				short expireDate = readShort(dis);
				
				zitem = new ShopItem(ID, positionID, socketCount, enchant);
				zitem.setStarRating(expireDate);
				
				ItemCategory mitem = getItem(ID);
				zitem.setName(mitem.name);
				zitem.setCategory(mitem.category);
				zitem.setType(mitem.type);
				zitem.setRarity(mitem.rarity);
				zitem.setIconId(mitem.iconId);
				if (!zitem.isStackable()) {

					zitem.setSlotCards(socketIDs);
					zitem.setAttack(useLimit);
					zitem.setDefense(slotIndex);
					zitem.setSkillCount(skillcount);
				}
				if (zitem.isTimedItem()) {
					zitem.setAttack(useLimit);
				}
				
				// Stacks over 99 are split into pieces of 99 ahead of the remainder; 250 gives 99,
				// 99, 52.
				if (zitem.isStackable()){
					if (zitem.getQuantity() > 99 ){
						while ((zitem.getQuantity() > 99 )) {
							ShopItem newitem = zitem.clone();
							newitem.setQuantity((short) 99);
							zitem.setQuantity((short) (zitem.getQuantity() - 99));
							zitemlist.add(newitem);
						}
					}
				}
				zitemlist.add(zitem);
			}
		} catch (Exception e)  {
			CrashReporter.report(e);
			return null;
		}
		if (zitemlist.size() == 0) {
			return null;
		} else {
			// Only the first element is returned, so with a split stack the caller gets a piece of
			// 99, not the full amount.
			zitem = (ShopItem)zitemlist.firstElement();
			return zitem;
		}

	}
		
	//--------------------------------------------------------------------------
	// Request the items the other player offers in a trade.
	//--------------------------------------------------------------------------
	public static TradeSession loadTradeOtherItems() {
		byte[] pByte = null;
		
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		
		TradeSession ret = new TradeSession();
		
		try {
			pByte = getTradeOtherItemList();
			// A null buffer yields an empty list, not null.
			if(pByte == null){
				return ret;
			}

			bais = new ByteArrayInputStream(pByte);
			dis = new DataInputStream(bais);

			// Order matters: trade id, gold, count, then the item records.
			ret.setState(readInt(dis));
			ret.setMoney(readInt(dis));
			
			final int n = readInt(dis);
			for(int i=0; i<n; i++) {
				int itemIndex = readInt(dis);
				
				int position = readInt(dis);
				byte socketCount = readByte(dis);
				short enchant = readShort(dis);
				int socketIDs[] = new int[2];
				for (int j = 0; j < socketIDs.length; j++) {
					socketIDs[j] = readInt(dis);
				}
				short useLimit = readShort(dis);
				short slotIndex= readShort(dis);
				byte skillcount = readByte(dis);
				short expireDate = readShort(dis);
				
				ShopItem zitem = new ShopItem(itemIndex, position, socketCount, enchant);
				ItemCategory mitem = getItem(itemIndex);
				zitem.setName(mitem.name);
				zitem.setCategory(mitem.category);
				zitem.setType(mitem.type);
				zitem.setIconId(mitem.iconId);
				if (!zitem.isStackable()) {

					zitem.setSlotCards(socketIDs);
					zitem.setAttack(useLimit);
					zitem.setDefense(slotIndex);
					zitem.setSkillCount(skillcount);
					
					zitem.setAmount(1);
					zitem.setStarRating(expireDate);
				}else{
					zitem.setAmount(enchant);					
				}
				
				if (zitem.isTimedItem()) {
					zitem.setAttack(useLimit);
				}
				ret.addItem(zitem);
			}

			dis.close();
			bais.close();
		} catch (IOException e) { 
			CrashReporter.report(e);
			e.printStackTrace(); 
		}

		return ret;
	}

	//--------------------------------------------------------------------------
	// Send the Connect Server action to JNI.
	//--------------------------------------------------------------------------
	public static void connectToServer(String address, int port){
		int isBridge = 1;
		// Only the login server's exact address and port count as a direct connection; any other
		// target is sent with the bridge flag set to 1.
		if(address.equals(FileSizeTable.getLoginServerIp()) && port == FileSizeTable.getLoginServerPort()) {
			isBridge = 0;
		}
		startConnectServer(address, port, isBridge);
	}
	
	//--------------------------------------------------------------------------
	// Log pending Jni Error                                                 
	//--------------------------------------------------------------------------
	public static void logPendingError() {
		String err = flushErrorLog();
		// An empty error string logs nothing; the new Exception only supplies a stack trace for
		// the report.
		if (err.length() > 0) CrashReporter.reportWithFlag(new Exception(), err, true);
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow$(Throwable x) throws T {
		throw (T)x;
	}


	/**
	 * Retrieves the list of customer missions from native code
	 * and deserializes them into a SparseArray of ItemData objects.
	 *
	 * @return A SparseArray mapping mission IDs to ItemData objects, or null if
	 *         an error occurs or no data is available.
	 */
	public static SparseArray<ItemData> loadItemDatas() {
	    byte[] pByte = getItemDataList();
	    if (pByte == null) {
	        return null;
	    }

	    ByteArrayInputStream bais = new ByteArrayInputStream(pByte);
	    DataInputStream dis = new DataInputStream(bais);
	    SparseArray<ItemData> missionsMap;

	    try {
	        int count = readInt(dis);
	        missionsMap = new SparseArray<ItemData>();

	        for (int i = 0; i < count; ++i) {
	            int missionId = readInt(dis);
	            int steps = readInt(dis);

	            ItemData mission = new ItemData();

	            // Each step overwrites the mission's step id, conditions and rewards, so after the
	            // loop the mission holds only the last step's values.
	            for (int j = 0; j < steps; ++j) {
	                mission.setId(readInt(dis));

	                // Read 10 shorts
	                short[] shortArray = new short[10];
	                for (int k = 0; k < shortArray.length; ++k) {
	                    shortArray[k] = readShort(dis);
	                }
	                mission.setValues(shortArray);

	                // Read reward items
	                int itemCount = readInt(dis);
	                List<ItemData.IntShortPair> itemList = new ArrayList<ItemData.IntShortPair>();
	                for (int k = 0; k < itemCount; ++k) {
	                    ItemData.IntShortPair cItem = new ItemData.IntShortPair();
	                    cItem.setFirst(readInt(dis));
	                    cItem.setSecond(readShort(dis));
	                    itemList.add(cItem);
	                }
	                mission.setPrimaryList(itemList);

	                // Read small reward items
	                int smallItemCount = readInt(dis);
	                ArrayList<ItemData.ShortPair> smallItemList = new ArrayList<ItemData.ShortPair>();
	                for (int k = 0; k < smallItemCount; ++k) {
	                    ItemData.ShortPair szItem = new ItemData.ShortPair();
	                    szItem.setFirst(readShort(dis));
	                    szItem.setSecond(readShort(dis));
	                    smallItemList.add(szItem);
	                }
	                mission.setSecondaryList(smallItemList);
	            }

	            missionsMap.append(missionId, mission);
	        }
	    } catch (Exception e) {
	        if (ReportConfig.getDebugLevel() == 1) {
	            String err = "getCustomerMissionListFromNative " + e;
	            ISFramework.showDebugLog(err);
	            return null;
	        }
	        return null;
	    } finally {
	        try {
	            dis.close();
	        } catch (IOException e) {
	            // ignore close failure
	        }
	        try {
	            bais.close();
	        } catch (IOException e) {
	            // ignore close failure
	        }
	    }

	    return missionsMap;
	}
	/**
	 * Retrieves the list of equipped mascots from native code and
	 * populates the equipment storage in {@code MascotManager}.
	 */
	public static void loadEquipMascots() {
	    try {
	        byte[] pByte = getEquipMascotList();
	        if (pByte == null) {
	            return;
	        }

	        ByteArrayInputStream bais = new ByteArrayInputStream(pByte);
	        DataInputStream dis = new DataInputStream(bais);

	        int count = readInt(dis);
	        for (int i = 0; i < count; ++i) {
	            int mascotId = readInt(dis);
	            int mascotIdHex = readInt(dis);
	            int mascotData2 = readInt(dis);

	            // Slots are cleared and filled by list position, so slots at or beyond the count
	            // keep their old contents.
	            MascotManager.getInstance().clearSlot(i);
	            MascotManager.getInstance().setMascot(i, mascotId, mascotIdHex, mascotData2);
	        }

	        dis.close();
	        bais.close();
	    } catch (Exception e) {
	        CrashReporter.report(e);

	        if (PlayerActor.getInstance2().isDebugLogEnabled()) {
	            Log.d("mascot", "マスコット装備リスト取得:ERROR");
	        }
	    }
	}
	
	/**
	 * Loads the list of transform items from native code and populates the
	 * TransformItemManager storage.
	 */
	public static void loadTransformItems() {
	    try {
	        byte[] pByte = getTransformItemListFromNative();
	        if (pByte == null) {
	            return;
	        }

	        SparseArray bitmapHolder = new SparseArray<SparseArray<Integer>>();
	        Vector<StatusSnapshot> dataList = new Vector();

	        ByteArrayInputStream bais = new ByteArrayInputStream(pByte);
	        DataInputStream dis = new DataInputStream(bais);

	        int count = readInt(dis);
	        int tempItemId = -1;
	        BuffSlotInfo pitem = null;
	        int bufferType = 0;
	        String[] files = new String[]{"", "", "", ""};

	        for (int i = 0; i < count; ++i) {
	            StatusSnapshot ttItem = new StatusSnapshot();

	            ttItem.status = readShort(dis);
	            ttItem.version = readByte(dis);
	            ttItem.stamp = readShort(dis);
	            ttItem.groupId = readShort(dis);

	            // Master, buffer type and files are looked up only when the id changes from the
	            // previous record, so lookups are saved when records of one id come in sequence.
	            if (ttItem.status != tempItemId) {
	                pitem = NativeConnection.getTransformItem(ttItem.status);
	                bufferType = PlacementRegistry.getInstance().getModelId(ttItem.status);
	                files = PlacementRegistry.getInstance().loadDescriptions(bufferType);
	                tempItemId = ttItem.status;
	            }

	            ttItem.copyFrom(pitem);
	            ttItem.copyLabels(files);
	            ttItem.setLevel(bufferType);

	            // Each record becomes count entries of count 1; the first available ones are
	            // marked 1. With count 3 and available 2 this gives 1, 1, 0.
	            for (int j = 0; j < ttItem.stamp; ++j) {
	                StatusSnapshot ttItemClone = ttItem.copy();

	                if (j < ttItem.groupId) {
	                    ttItemClone.groupId = 1;
	                } else {
	                    ttItemClone.groupId = 0;
	                }
	                ttItemClone.stamp = 1;
	                dataList.add(ttItemClone);
	            }

	            // The per-id table maps kind to count; a repeated kind replaces the earlier count.
	            if (bitmapHolder.get(ttItem.status) == null) {
	                bitmapHolder.put(ttItem.status, new SparseArray<Integer>());
	            } else if (((SparseArray) bitmapHolder.get(ttItem.status)).get(ttItem.version) != null) {
	                ((SparseArray) bitmapHolder.get(ttItem.status)).remove(ttItem.version);
	            }

	            ((SparseArray) bitmapHolder.get(ttItem.status)).put(ttItem.version, ttItem.stamp);
	        }

	        // The count table and items must be set before rebuild, which runs before the window
	        // refresh.
	        PlacementRegistry.getInstance().setValueMap(bitmapHolder);
	        PlacementRegistry.getInstance().setEntries(dataList);
	        PlacementRegistry.getInstance().assignNewKeys();

	        dis.close();
	        bais.close();

	        TransformItemWindow xen = TransformItemWindow.getInstance();
	        xen.refresh();

	    } catch (Exception e) {
	        CrashReporter.report(e);

	        if (PlayerActor.getInstance2().isDebugLogEnabled()) {
	            Log.d("mascot", "変身アイテムリスト取得:ERROR");
	        }

	        // The window is refreshed even on failure so it does not keep showing a half-loaded
	        // state.
	        TransformItemWindow xen2 = TransformItemWindow.getInstance();
	        xen2.refresh();
	    }
	}
	
	/**
	 * Sends a vendor item buy request to the native client.
	 */

	public static void buyVendorItem(int vendorId, int vendorSubId, short itemIndex,
										short posIndex, ShopItem slotData, int number) {
	    // Fixed layout of 15 ints; the order of fields must match what the native side reads.
	    int[] data = new int[15];

	    data[0] = vendorId;
	    data[1] = vendorSubId;
	    data[2] = itemIndex;
	    data[3] = posIndex;

	    data[4] = slotData.getItemId();
	    data[5] = slotData.getSlotCards()[0];
	    data[6] = slotData.getSlotCards()[1];
	    data[7] = slotData.getQuantity();
	    data[8] = slotData.getFlagBits();
	    data[9] = slotData.getSlotNum();
	    data[10] = slotData.getAttack();
	    data[11] = slotData.getSlotIndex();
	    data[12] = slotData.getSkillCount();
	    data[13] = slotData.getStarRating();
	
	    data[14] = number;

	    vendorItemBuyRemote(data);
	}

    // The screens reach the bridge under these names too; each one hands on to the member that
    // does the work.
    public static void log(String msg) { addErrorLog(msg); }

    public static void logError(String msg) { addErrorLog(msg); }

    public static void reportError(String msg) { addErrorLog(msg); }

    public static void a(String msg) { addErrorLog(msg); }

    public static void writeLog(String msg) { addErrorLog(msg); }

    public static void sendLog(String msg) { addErrorLog(msg); }

    public static void sendErrorLog(String msg) { addErrorLog(msg); }

    public static String getNativeLog() { return flushErrorLog(); }

    // The game's binary files are stored XOR-encoded; these names all decode one.
    public static byte[] decodeBytes(byte[] data) { return XORConversion(data); }

    public static byte[] decodeData(byte[] data) { return XORConversion(data); }

    public static byte[] decryptData(byte[] data) { return XORConversion(data); }

    public static byte[] decode(byte[] data) { return XORConversion(data); }

    public static byte[] readBin(byte[] data) { return XORConversion(data); }

    public static byte[] h3(byte[] data) { return XORConversion(data); }

    public static int o0(DataInputStream dis) throws IOException { return readInt(dis); }

    public static String r0(DataInputStream dis) throws IOException { return readString(dis); }

    public static int readCount(DataInputStream dis) throws IOException { return readInt(dis); }

    public static int readRecordId(DataInputStream dis) throws IOException { return readInt(dis); }

    public static int readRecordSize(DataInputStream dis) throws IOException { return readInt(dis); }

    public static String readValue(DataInputStream dis) throws IOException { return readString(dis); }

    public static short readField(DataInputStream dis) throws IOException { return readShort(dis); }

    public static void connectServer(String address, int port) { connectToServer(address, port); }

    public static void connectTo(String address, int port) { connectToServer(address, port); }

    // Skill master records, read by getEffect.
    public static CharacterStats getSkillData(int skillId) { return getEffect(skillId); }

    public static CharacterStats getCharacterStats(int skillId) { return getEffect(skillId); }

    public static CharacterStats getSkill(int skillId) { return getEffect(skillId); }

    public static CharacterStats M0(int skillId) { return getEffect(skillId); }

    // Item master records, read by getItem.
    public static ItemCategory getItemData(int itemId) { return getItem(itemId); }

    public static ItemCategory getItemCategory(int itemId) { return getItem(itemId); }

    public static ItemCategory lookupItemData(int itemId) { return getItem(itemId); }

    public static ItemCategory getItemInfo(int itemId) { return getItem(itemId); }

    public static ItemCategory getCrysta(int itemId) { return getItem(itemId); }

    public static ItemCategory getCardData(int itemId) { return getItem(itemId); }

    public static ItemCategory getCourse(int itemId) { return getItem(itemId); }

    public static ItemCategory getObjectData(int itemId) { return getItem(itemId); }

    public static ItemCategory E0(int itemId) { return getItem(itemId); }

    // The island mode that setIslandMode keeps: 0 outside the island, 1 on one's own island
    // (edit), 2 visiting another's, 3 visiting under restriction. Island logins set it.
    public static void setIslandResult(int islandMode) { setIslandMode(islandMode); }

    public static void setConnectionType(int islandMode) { setIslandMode(islandMode); }

    public static void setSceneMode(int islandMode) { setIslandMode(islandMode); }

    public static int getIslandMode() { return busyState; }

    public static int getBusyState() { return busyState; }

    public static int getEditMode() { return busyState; }

    public static int getConnectionType() { return busyState; }

    public static int getConnectionState() { return busyState; }

    public static int getConnectionMode() { return busyState; }

    public static int getConnectMode() { return busyState; }

    public static int getHouseAccessMode() { return busyState; }

    public static int getNetworkMode() { return busyState; }

    public static int getServerType() { return busyState; }

    public static int getSceneMode() { return busyState; }

    public static int getMapType() { return busyState; }

    public static boolean usesFieldMap() { return busyState == 0; }

    public static boolean isFieldMode() { return busyState == 0; }

    public static boolean isFieldScene() { return busyState == 0; }

    public static boolean isMainMode() { return busyState == 0; }

    public static boolean isOfflineMode() { return busyState == 1; }

    public static native boolean isConnected();

    public static boolean isOnline() { return isConnected(); }

    public static boolean isServerConnected() { return isConnected(); }

    public static void sendChat(int channelType, String message) { sendChatMessage(channelType, message, -1); }

    public static void sendTell(int channelType, String message, int targetId) { sendChatMessage(channelType, message, targetId); }

    public static void requestPartyInvite(int playerId) { inviteToParty(playerId); }

    public static void login(String id, String pass) { requestLogin(id, pass); }

    public static void authenticate(String id, String pass) { requestLogin(id, pass); }

    public static void startAuthentication(String id, String pass) { requestLogin(id, pass); }

    public static Vector<AvatarEntry> getCharacterList() { return loadAvatarCatalog(); }

    public static HashMap<Integer, Short> getJobOverrides() { return loadJobCatalog(); }

    public static BonusJobList getBonusJobList() { return loadPartyBonusJobs(); }

    public static String m2() { return getServerNoticeText(); }

    public static int g(int areaId) { return getAreaType(areaId); }

    public static boolean H2() { return busyState == 0; }

    public static int k() { return busyState; }

    public static List<ShopItem> G2(List<ShopItem> items) { return filterItemsWithFlag(items); }

    public static void a1() { loadGroupInfo(); }

    public static void u2() { refreshStallShelf(); }

    public static void t2() { readStallShelfInfo(); }

    public static void s2() { loadStallShelfInfo(); }

    public static StallManager.StallData r2() { return loadMarketData(); }

    public static void q2() { loadStallDialog(); }

    /**
     * One character of the account on the change-character screen, with the job it shows.
     */
    public static class CharacterEntry {
        public AvatarEntry character;
        public int jobIndex;

        public CharacterEntry(AvatarEntry character, int jobIndex) {
            this.character = character;
            this.jobIndex = jobIndex;
        }
    }

    // Fills the list with the account's characters from the avatar catalog.
    public static void sendCharacterList(List<CharacterEntry> characters) {
        characters.clear();
        for (AvatarEntry avatar : loadAvatarCatalog()) {
            characters.add(new CharacterEntry(avatar, avatar.getJob()));
        }
    }

    public static native int GetPartyLotteryState();

    public static native int GetPartyLotteryWinnerUserNum();

    public static native int[] GetPartyLotteryWinningNumbers();

    public static native int GetPartyLotteryNoticeResult();

    public static native int GetPartyLotteryUserId();

    public static native int GetPartyApplicationNumber();

    public static native boolean GetIsPartyLottery(int charaId);

    public static native int GetBeemoChannelMode();

    public static native int GetGuildMemberMax();

    public static native void SendEndPartyLottery();

    public static native void SendResetPartyLottery();

    public static native void SendCancelPartyLottery();

    public static native void SendRequestLotteryWinnerUserNum();

    public static native void SendRequestBeemoChannelMode();

    public static native void SendIsPartyLottery(int charaId);

    public static native void SendEnterPartyLottery(int charaId);

    public static native void sendTargetLock(int targetId, int lock, int p3, int p4);

    public static native void sendSkillCast(int targetId, int delay, int limit, int level);

    public static native void skillExtend(int targetId, int actionId, int limit, int level);

    public static native void sendAction(int action);

    public static native void sendMotion(int motion);

    public static native void sendMotionIdToServer(int motionId);

    public static native void setSyncLock(boolean lock);

    public static native void setAreaType(int areaType);

    public static native void setPartyOnly(int partyOnly);

    public static native void setDrawPartyOnly(int partyOnly);

    public static native void setCurrentField(int fieldId);

    public static native void setDressupItemUuidFromNative(int presetIndex, int slotType, int uuid);

    public static native void sendTargetRequest(int playerId);

    public static native void requestGuildInfo();

    public static void requestVicinageUpdate() { applyVicinagePosition(); loadPlayerFigures(); }

    public static void requestOnlineStatus() { RequestVicinagePlayerOnlineStatus(); }

    public static native void resetOnlineStatus();

    public static List<BlacklistEntry> getBlacklist() { return getBlacklistList(); }

    public static List<BlacklistEntry> getCustomerBlacklist() { return getBlacklistFull(); }

    public static void applyChargeItemList() { loadChargeItems(); }

    public static void receiveChargeItemList() { loadChargeItems(); }

    public static Vector<RequirementEntry> getRecipeSkills(int productId) { return getProductDrawSkills(productId); }

    public static Vector<RequirementEntry> getRecipeMaterials(int productId) { return getProductDrawMaterials(productId); }

    public static Vector<NamedId> getRecipeList(int productId, int productSystem) { return loadProductRecipes(productId, productSystem); }

    public static Vector<Integer> getProductSkillValues() { return loadProductSkillLevels(); }

    public static AttackPlan getProbabilityResult() { return loadProductResult(); }

    public static AttackPlan getProductResult() { return loadProductResultSlotAndStar(); }

    public static int findRecipe(int productId, int[] materialIds, TreeMap<Integer, Integer> materialMap) {
        return findProductRecipe(productId, materialIds, materialMap);
    }

    public static void sendProductRequest(int productType, int page, TreeMap<Integer, Integer> products) {
        requestProductList(productType, page, products);
    }

    public static Pair<Integer, Long> getDepositMoneyInfoResult() { return parseDepositResult(); }

    public static Pair<Integer, Long> getDepositMoneyResult() { return parseDepositResult(); }

    public static PetTable getPetTable() { return loadPetList(); }

    public static PetManager.PetBattleResult getPetAttackResult() { return loadPetAttackResult(); }

    public static PetManager.PetBattleResult getPetDamageResult() { return loadPetDamageResult(); }

    public static PetManager.PetHealEntry getPetHeal() { return loadPetHealResult(); }

    public static PetTable.PetEntry getPetLevelUpData() { return loadPetExpResult(); }

    public static Vector<PetManager.PetStatEntry> getPetStatChanges() { return loadPetHpMpChanges(); }

    public static void calcUserTmpStatus(int[] result, int[] extraParam) { calcStatusTmp(result, extraParam); }

    public static List<GuildQuestEntry> getGuildQuestList() { return parseGuildQuests(); }

    public static Vector<Pair<Integer, Integer>> getGuildQuestLogs() { return parseGuildQuestUpdateLog(); }

    public static List<ProductEntry> getGuildShopItems() { return parseGuildShopItems(); }

    public static Vector<ServerEntry> getServerEntries() { return parseServerList(); }

    public static Vector<ServerEntry> receiveServerList() { return parseServerList(); }

    public static ServerEntry getServerEntry(int serverType) { return findIslandServer(serverType); }

    public static BattleCharacter findMonster(int monsterId) { return loadMonster(monsterId); }

    public static void refreshFishBox() { loadFishList(); }

    // The field scene's polling steps.
    public static void processIncoming() { processReceivedServerData(); }

    public static void processNotices() { processServerMessages(); }

    public static void loadSkillData() { loadSkillList(); }

    // The field's item reload (GameScene, the server's item change): the inventory reader with the
    // field's master data; loadItemList keeps island items only.
    public static void loadItemData() { refreshItemList(); }

    public static void loadQuestFlags() { loadEventFlags(); }

    public static void loadMonsterData() { applyMonsterData(); }

    public static void loadFriendData() { loadFriendList(); }

    public static void loadPartyData() { refreshParty(); }

    public static void loadEquipData() { loadEquipList(); }

    public static void loadGuildData() { loadGuildInfo(); }

    public static void pollChat() { dispatchChatInfo(); }

    public static void loadStateAddData() { loadExtraStatus(); }

    public static void loadStatusData() { refreshUserStatus(); }

    public static void loadLogoutTime() { showLogoutTimer(); }

    public static void sendKeepAlive() { ping(); }

    public static native boolean isUseNativeChat();

    public static native boolean isHostViewActive();

    public static native boolean isForcedNotice();

    public static native boolean isHintAvailable();

    public static native boolean isCommandMode();

    public static native boolean isMenuVer2();

    public static native boolean isUseBlocked();

    public static native boolean isUseSkillEnabled();

    public static native boolean canOperateItems();

    public static native boolean isCrystaEnabled();

    public static native void clearCrystaCheck();

    public static native int getResourceMode();

    public static native int getPendingState();

    public static native void refreshChangeFlag();

    public static native void pollTrade();

    public static native void pollMail();

    public static native void loadShortcutData();

    public static native void syncPlayerState();

    public static native void syncCompanion();

    public static native void updateArea();

    public static native void updateTimers();

    public static native void sendStandbyCheck();

    public static native void receive();

    public static native void flushSend();

    public static native void processQueue();

    public static native void prepareAreaEntry();

    public static native void sync();

    public static native void syncIslandObjects();

    public static native void syncIslandPlayers();

    public static native void syncIslandSettings();

    public static native void updateItemData();

    public static native void updateItemList();

    public static native void finishChargeItemList();

    public static native void finishChatLogHistory();

    public static native void resetConnectionTransformSynthesis();

    public static native void loadChatChannel2();

    public static native void loadChatChannel9();

    public static native void loadChatChannel10();

    public static native void loadChatChannel11();

    public static native void loadChatChannel12();

    public static native void loadChatChannel13();

    public static native void loadObjectData();

    public static native void loadMountData();

    public static native void loadGuildMessage();

    public static int startDownload(String[] files, boolean extractAfter) { return checkStorageAndDownload(files, extractAfter); }

    public static int downloadFiles(String[] files, boolean extractAfter) { return checkStorageAndDownload(files, extractAfter); }

    public static int requestDownload(String[] files, boolean extractAfter) { return checkStorageAndDownload(files, extractAfter); }

    public static CharacterStats getSkillStats(int skillId) { return getEffect(skillId); }

    public static void loadNativeLibrary(String msg) { addErrorLog(msg); }

    // The status code of an actor; 4 marks a summon.
    public static native int getPlayerStatusCode(int actorId);

    public static int r(int actorId) { return getPlayerStatusCode(actorId); }

    public static native void D();

    public static native void E2();

    public static native void prepareMotion();

    public static native void syncState();

    // Pet and monster stats by id, read by readIslandMonsterInfo.
    public static PetStatData getPetData(int petId) { return readIslandMonsterInfo(petId); }

    public static PetStatData getPetStatData(int petId) { return readIslandMonsterInfo(petId); }

    public static PetStatData getMobInfo(int mobId) { return readIslandMonsterInfo(mobId); }

    public static void debugLog(String msg) { addErrorLog(msg); }

    public static void sendCommand(int channelType, String command) { sendChatMessage(channelType, command, -1); }

    public static CharacterStats getBattleActor(int skillId) { return getEffect(skillId); }

    public static CharacterStats getEffectData(int skillId) { return getEffect(skillId); }

    public static String getFieldTitle(int areaId) { return getAreaName(areaId); }

    public static List<Integer> getPortalAreaIds() { return getAllPortalAreas(); }

    public static Stall getOtherShelf() { return getOtherShelfItemList(); }

    public static void sendFoodRequest(int feedMode, int petId, int itemSlot, HashMap<Integer, Integer> feedItems) {
        feedPet(feedMode, petId, itemSlot, feedItems);
    }

    public static Apostoria.ExtraList takeExtraList() { return loadExtraStatus(); }

    public static Apostoria.IgniteState takeIgniteState() { return loadIgniteStatus(); }

    public static Vector<Apostoria.ReleaseSet> takeReleaseSets() { return loadArucristaStatus(); }

    public static Apostoria.ParamSet takeParamSet() { return getReleaseStatus(); }

    // Release experience gained since the last status (Apostoria state 7).
    public static void applyApostoriaUpdate() { applyReleaseExp(); }

    public static native long getTime();

    public static native int getOnlineStatus(int playerId);

    public static TradeSession getTradeSession() { return loadTradeOtherItems(); }

    public static BuffSlotInfo getTransformInfo(int itemId) { return getTransformItem(itemId); }

    public static BuffSlotInfo getTransformGradeInfo(int itemId) { return getTransformItem(itemId); }

    public static int[] getPartyOnlyAreaReturnInfo() { return loadPartyOnlyReturnAreaInfo(); }

    // 2 means the download that was just started failed, as in waitForHttpState.
    public static int getDownloadState() { return waitForHttpState(); }

    // False when the area's data is not on the device yet.
    public static native boolean warpTo(int areaId, float x, float z);

    // Fills data with the warp point of the area and returns the area to warp to, 0 for none.
    public static native int resolveWarpArea(int areaId, byte[] data);

    public static native void requestCultivation(int cropIndex, int quantity, int attribute);

    public static native void SendBeginPartyLottery(int[] slotFlags, int[] jobFlags, String[] names);

    public static native void SendChangeBeemoChannelModeFlag(boolean flag);

    // Use results 40 to 43: the used item changed the equipment of one category (0, 1, 2 or 5,
    // the basic item categories); those items are marked changed and the equipment re-read.
    private static void applyItemUseEffect(int category) {
        Vector items = ItemInventory.getInstance().getItemsByType(category);
        for (int i = 0; i < items.size(); i++) {
            ((ShopItem) items.get(i)).markUpdated();
        }
        PlayerActor.getInstance2().refreshEquipment();
    }

    public static void showChannelMessage(int type, String message, int channel) {
        ChatLogView.getInstance().addMessage(type, channel, message);
    }

    // The party members around the player, in the order of the party table.
    public static Vector<FieldCharacter> getPartyMembers() {
        Vector<FieldCharacter> members = new Vector<>();
        FriendRoster party = GuildInfo.getInstance().getTable();
        for (int i = 0; i < party.getSlots().size(); i++) {
            FieldCharacter member = VicinageManager.getInstance().getPlayer(((GuildMember) party.getSlots().elementAt(i)).getId());
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }

    // Server message 9: the server's notice text is put into the chat log.
    private static void showServerMessage(DataInputStream dis) {
        String notice = getServerNoticeText();
        if (notice != null && notice.length() > 0) {
            ChatLogView.getInstance().addMessage(8, 0, notice);
        }
    }

    // Server message 19: the display messages that the server queued are shown.
    private static void handleSystemNotice(DataInputStream dis) {
        handleDisplayMessageFromServer();
    }

    // Server message 29: the server moves the player to another area.
    private static void handleAreaUpdate(DataInputStream dis) {
        applyForceChangeArea();
    }

    // Server message 30: the party changed; its table is read again.
    private static void handlePartyUpdate(DataInputStream dis) {
        refreshParty();
    }

    // Server message 37: the guild's member list changed; it is read again.
    private static void handleGuildUpdate(DataInputStream dis) {
        refreshGuildMembers();
    }

    // The fishing news of the players around (who caught what).
    public static void loadFishingInfo() {
        showFishingResults();
    }

    // True when the server lets every one of these items be traded.
    public static boolean canTradeItems(ArrayList itemIds) {
        int[] ids = new int[itemIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Integer) itemIds.get(i)).intValue();
        }
        return checkTradeItems(ids);
    }

    private static native boolean checkTradeItems(int[] itemIds);

    public static void openServerConnection(String host, int port) {
        connectServer(host, port);
    }

    // The master record of an island object, or null when the id has none.
    public static CreatureHolder getCreatureHolder(int islandId) {
        return getIslandItem(islandId);
    }

    // The comment record of a mascot; an id the mascot table does not know gives comment 0,
    // which shows nothing.
    public static MascotComment getMascotComment(int mascotId) {
        MascotComment comment = new MascotComment();
        MascotData mascot = loadMascot(mascotId);
        if (mascot != null) {
            comment.commentIndex = mascot.id;
            comment.loadCurrentComment();
        }
        return comment;
    }

    public static MascotComment F0(int familiarId) {
        return getMascotComment(familiarId);
    }

    /** The server's answer to the client's version: its code and the message to show. */
    public static class VersionInfo {
        public int code;
        public String message = "";
    }

    // Layout: int code, then the message string. No data gives an empty message.
    public static VersionInfo fetchVersionInfo(int versionCode) {
        VersionInfo info = new VersionInfo();
        byte[] data = getVersionInfo(versionCode);
        if (data == null) {
            return info;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            info.code = readInt(dis);
            info.message = readString(dis);
        } catch (IOException e) {
            CrashReporter.report(e);
        }
        return info;
    }

    private static native byte[] getVersionInfo(int versionCode);

    // The server's event list: a count, then that many event ids.
    public static ArrayList<Integer> getEventIdList() {
        ArrayList<Integer> ids = new ArrayList<>();
        byte[] data = GetServerEventListFromNative();
        if (data == null) {
            return ids;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                ids.add(readInt(dis));
            }
        } catch (IOException e) {
            CrashReporter.report(e);
        }
        return ids;
    }

    // Item ids that searches leave out (a count, then the ids).
    public static List<Integer> getHiddenItemIds() {
        List<Integer> ids = new ArrayList<>();
        byte[] data = getHiddenItemData();
        if (data == null) {
            return ids;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                ids.add(readInt(dis));
            }
        } catch (IOException e) {
            CrashReporter.report(e);
        }
        return ids;
    }

    private static native byte[] getHiddenItemData();

    // The characters of this account, from the avatar catalog, with their character ids.
    public static List<FieldCharacter> getOwnCharacters() {
        List<FieldCharacter> characters = new ArrayList<>();
        for (AvatarEntry avatar : loadAvatarCatalog()) {
            FieldCharacter character = new FieldCharacter();
            character.setCharId(avatar.getCharaId());
            characters.add(character);
        }
        return characters;
    }

    /** A member of the current group that is online, as the group menu lists it. */
    public static class MemberEntry {
        public final AvatarEntry info;

        public MemberEntry(AvatarEntry info) {
            this.info = info;
        }
    }

    private static List memberList = new ArrayList();

    // The group menu hands in its list; the group member packets keep it filled.
    public static void registerList(List list) {
        memberList = list;
    }

    private static void addGroupMember(int charaId, String name) {
        AvatarEntry info = new AvatarEntry();
        info.init();
        info.setCharaId(charaId);
        info.setName(name);
        synchronized (memberList) {
            removeGroupMember(charaId);
            memberList.add(new MemberEntry(info));
        }
    }

    private static void removeGroupMember(int charaId) {
        synchronized (memberList) {
            for (int i = memberList.size() - 1; i >= 0; i--) {
                if (((MemberEntry) memberList.get(i)).info.getCharaId() == charaId) {
                    memberList.remove(i);
                }
            }
        }
    }

    // The transform that a synthesis produced: item id, count and group, null when none came.
    public static StatusSnapshot getTransformSynthesisResult() {
        byte[] data = getTransformSynthesisResultData();
        if (data == null) {
            return null;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            StatusSnapshot result = new StatusSnapshot();
            result.status = readInt(dis);
            result.version = readInt(dis);
            result.groupId = readInt(dis);
            return result;
        } catch (IOException e) {
            CrashReporter.report(e);
            return null;
        }
    }

    private static native byte[] getTransformSynthesisResultData();

    private static native byte[] getItemDataList();

    // The crysta that opening a relic, crysta or crystal gave: int item id, short shape, short
    // colour and short count, the record of the crysta list.
    private static void readCrystaRecord(CrystaItem item) {
        byte[] data = getRelicOpenResultItem();
        if (data == null) {
            return;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            item.setItemId(readInt(dis));
            item.setMapId(readShort(dis));
            item.setColorIndex(readShort(dis));
            item.setCount(readShort(dis));
        } catch (IOException e) {
            CrashReporter.report(e);
        }
    }

    private static native byte[] getRelicOpenResultItem();

    public static void loadRelicResult(CrystaItem item) {
        readCrystaRecord(item);
    }

    public static void readRelicCrystaResult(CrystaItem item) {
        readCrystaRecord(item);
    }

    public static void readRelicCrystalItem(CrystaItem item) {
        readCrystaRecord(item);
    }

    // The resealed item takes its count, durability and gem from the server's result.
    public static void prepareItem(ShopItem item) {
        applyResultRelicCrystaItem(item);
    }

    // The item is put into the native bag as well.
    public static void registerItem(ShopItem item) {
        addItem(item);
    }

    public static void sendPetSupplement(int feedMode, int petIndex, int itemSlot, HashMap<Integer, Integer> supplements) {
        feedPet(feedMode, petIndex, itemSlot, supplements);
    }

    /** A sales promotion as the server announces it: its id and the value it offers. */
    public static class PromotionInfo {
        public int id;
        public int value;
    }

    public static PromotionInfo getPromotionInfo(int promotionId) {
        PromotionInfo info = new PromotionInfo();
        info.id = promotionId;
        info.value = getPromotionValue(promotionId);
        return info;
    }

    private static native int getPromotionValue(int promotionId);

    // A monster kind's definition from the monster table, null when the table has none.
    public static MobSpawnDef getMonsterDef(int kindIndex, int groupId) {
        ItemCategory record = loadDBMonster(kindIndex, groupId);
        if (record == null) {
            return null;
        }
        MobSpawnDef def = new MobSpawnDef();
        def.name = record.name;
        def.modelId = record.itemId;
        def.element = record.category;
        def.strength = record.attack;
        def.maxHp = record.durability;
        def.moveSpeed = record.flee;
        def.size = record.weight;
        def.scale = 1.0f;
        return def;
    }
}
