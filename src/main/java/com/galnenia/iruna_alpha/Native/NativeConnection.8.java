package com.galnenia.iruna_alpha.Native;
import data.ProductDrawEntry;
import data.NameLookup;
import data.Item;
import data.ItemData;
import data.FishList;
import data.FishEntry;
import data.GroupData;
import data.GuildState;
import android.util.Log;
import android.util.SparseBooleanArray;
import ui.ChatLog;
import ui.DamageEffectBuilder;
import ui.EffectSender;
import ui.EffectManager;

import com.galnenia.iruna_alpha.ISFramework;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import manager.ItemStorage;
import manager.Analytics;

import actor.Actor;
import actor.ActorStatus;
import actor.LocalPlayer;

import entity.ActorEntity;
import entity.ActorRegistry;

import registry.ActorTable;
import registry.RecipeRules;

import scene.SceneController;

import core.DebugConfig;
import core.GameConfig;
import core.Logger;

public class NativeConnection {
    private static SparseBooleanArray flagSet = new SparseBooleanArray();
    private static Vector<String> errorLogs;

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
                        Actor actor = ActorRegistry.getInstance().getActor(uuid);
                        if (actor != null) {
                            actor.getRotation().angle = angle;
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
                        SceneController.getInstance().setColor(argb);
                        SceneController.getInstance().setAlpha(alpha);
                        // The colour and alpha are set before changeMode, so the new mode starts
                        // with both values already in place.
                        SceneController.getInstance().changeMode(9266);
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
                        SceneController.getInstance().playSound(soundNo, channel);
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
            Logger.report(e);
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
            GroupData info = GuildState.getInstance().getGroup();
            for (int i = 0; i < size; i++) {
                int member_no = readInt(data_in);
                String playerName = readString(data_in);
                // Fields must be read in wire order: number, name, then index.
                short memberIndex = readShort(data_in);
                info.addMember(member_no, playerName, memberIndex);
                ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("group_group_in"), NameLookup.getInstance().getDisplayName(playerName, member_no)));
            }
        } catch (Exception e) {
            Logger.report(e);
        }
    }

    public static void loadGroupEraseMembers() {
        try {
            byte[] data = getGroupEraseMemberData();
            ByteArrayInputStream byte_in = new ByteArrayInputStream(data);
            DataInputStream data_in = new DataInputStream(byte_in);
            int size = readInt(data_in);
            GroupData info = GuildState.getInstance().getGroup();
            for (int i = 0; i < size; i++) {
                info.removeMember(readInt(data_in));
            }
        } catch (Exception e) {
            Logger.report(e);
        }
    }

    public static void loadGroupChangeMaster() {
        try {
            byte[] data = getGroupChangeMasterData();
            ByteArrayInputStream byte_in = new ByteArrayInputStream(data);
            DataInputStream data_in = new DataInputStream(byte_in);
            int size = readInt(data_in);
            GroupData info = GuildState.getInstance().getGroup();
            for (int i = 0; i < size; i++) {
                info.changeMaster(readInt(data_in));
            }
        } catch (Exception e) {
            Logger.report(e);
        }
    }

    /**
     * The wire value is in seconds and is stored in milliseconds, for example 5 becomes 5000. The
     * local player is checked first because its timers live on LocalPlayer, not in ActorTable.
     */
    private static void applyEffectDuration(DataInputStream dis) throws IOException {
        int actorUuid = readInt(dis);
        int effectId = readInt(dis);
        int duration = readInt(dis) * 1000;
        if (LocalPlayer.getInstance().getUuid() == actorUuid) {
            LocalPlayer.getInstance().setEffectTime(effectId, duration);
            return;
        }
        ActorStatus target = ActorTable.getInstance().getStatus(actorUuid);
        if (target == null) {
            return;
        }
        target.setStatusEffectTime(effectId, duration);
    }

    /**
     * Posts one chat line per set ailment bit. The bits are tested in a fixed order, which is the
     * order the lines appear. Bit 4 (drain) posts a target-less message on channel 8, while the
     * others prefix the target name on channel 10.
     */
    private static void showAilmentStatus(DataInputStream dis) throws IOException {
        int actorUuid = readInt(dis);
        int ailmentFlags = readInt(dis);
        Actor target = ActorRegistry.getInstance().findActor(actorUuid);
        // Actors not in the registry are looked up as monsters. If both lookups fail, nothing is
        // shown.
        if (target == null) {
            target = loadMonster(actorUuid);
        }
        if (target != null) {
            String targetName = target.getName();
            if ((ailmentFlags & 1) != 0) {
                String msg = targetName + ISFramework.getString("native_medicine_poizen");
                ChatLog.getInstance().addMessage(10, 0, msg);
            }
            if ((ailmentFlags & 2) != 0) {
                String msg2 = targetName + ISFramework.getString("native_medicine_paralysis");
                ChatLog.getInstance().addMessage(10, 0, msg2);
            }
            if ((ailmentFlags & 32) != 0) {
                String msg3 = targetName + ISFramework.getString("native_medicine_burn");
                ChatLog.getInstance().addMessage(10, 0, msg3);
            }
            if ((ailmentFlags & 8) != 0) {
                String msg4 = targetName + ISFramework.getString("native_medicine_stan");
                ChatLog.getInstance().addMessage(10, 0, msg4);
            }
            if ((ailmentFlags & 16) != 0) {
                String msg5 = targetName + ISFramework.getString("native_medicine_dark");
                ChatLog.getInstance().addMessage(10, 0, msg5);
            }
            if ((ailmentFlags & 4) != 0) {
                String msg6 = ISFramework.getString("native_medicine_drain");
                ChatLog.getInstance().addMessage(8, 0, msg6);
            }
            if ((ailmentFlags & 64) != 0) {
                String msg7 = targetName + ISFramework.getString("native_medicine_freeze");
                ChatLog.getInstance().addMessage(10, 0, msg7);
            }
            if ((ailmentFlags & 4096) != 0) {
                String msg8 = targetName + ISFramework.getString("native_medicine_enervation");
                ChatLog.getInstance().addMessage(10, 0, msg8);
            }
            if ((ailmentFlags & 8192) != 0) {
                String msg9 = targetName + ISFramework.getString("native_medicine_dizziness");
                ChatLog.getInstance().addMessage(10, 0, msg9);
            }
            if ((ailmentFlags & 16384) != 0) {
                String msg10 = targetName + ISFramework.getString("native_medicine_bleed");
                ChatLog.getInstance().addMessage(10, 0, msg10);
            }
            if ((ailmentFlags & 32768) != 0) {
                String msg11 = targetName + ISFramework.getString("native_medicine_terror");
                ChatLog.getInstance().addMessage(10, 0, msg11);
            }
        }
    }

    /**
     * All five ints are read before any lookup, so the stream stays aligned even when the target
     * cannot be found. Each bit uses its own value: poison uses statusValue, burn uses
     * physicalDamage, drain uses magicalDamage.
     */
    private static void applyAilmentDamage(DataInputStream dis) throws IOException {
        Actor result;
        int actorUuid = readInt(dis);
        int ailmentFlags = readInt(dis);
        int statusValue = readInt(dis);
        int physicalDamage = readInt(dis);
        int magicalDamage = readInt(dis);
        Actor target = ActorRegistry.getInstance().findActor(actorUuid);
        if (target == null) {
            result = loadMonster(actorUuid);
        } else {
            result = target;
        }
        if (result != null) {
            String targetName = result.getName();
            if ((ailmentFlags & 1) != 0) {
                ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_native_poison_damage"), targetName, Integer.valueOf(statusValue)));
                EffectSender.showNumber(result.getPosition(), -1022846, statusValue, 0, (byte) 1);
                DamageEffectBuilder.getInstance().add(actorUuid, DamageEffectBuilder.DamageEffectType.STATUS_AILMENT_DAMAGE, 1, false, statusValue);
            }
            if ((ailmentFlags & 32) != 0) {
                String msg = String.format(ISFramework.getString("format_native_burning_damage"), targetName, Integer.valueOf(physicalDamage));
                ChatLog.getInstance().addMessage(10, 0, msg);
                EffectSender.showNumber(result.getPosition(), -52686, physicalDamage, 0, (byte) 1);
                DamageEffectBuilder.getInstance().add(actorUuid, DamageEffectBuilder.DamageEffectType.STATUS_AILMENT_DAMAGE, 32, false, physicalDamage);
            }
            if ((ailmentFlags & 8) != 0) {
                String msg2 = targetName + ISFramework.getString("native_in_stan");
                ChatLog.getInstance().addMessage(10, 0, msg2);
            }
            if ((ailmentFlags & 4) != 0) {
                String msg3 = String.format(ISFramework.getString("format_native_drain_hp"), targetName, Integer.valueOf(magicalDamage));
                // The drained amount is drawn at the local player's position, not the target's.
                EffectSender.showNumber(LocalPlayer.getInstance().getPosition(), -16711936, magicalDamage, 0, (byte) 1);
                ChatLog.getInstance().addMessage(10, 0, msg3);
                DamageEffectBuilder.getInstance().add(actorUuid, DamageEffectBuilder.DamageEffectType.STATUS_AILMENT_DAMAGE, 4, false, magicalDamage);
            }
            if ((ailmentFlags & 2) != 0) {
                String msg4 = targetName + ISFramework.getString("native_in_paralysis");
                ChatLog.getInstance().addMessage(10, 0, msg4);
            }
            if ((ailmentFlags & 16) != 0) {
                String msg5 = targetName + ISFramework.getString("native_in_dark");
                ChatLog.getInstance().addMessage(10, 0, msg5);
            }
            if ((ailmentFlags & 64) != 0) {
                String msg6 = targetName + ISFramework.getString("native_in_freeze");
                ChatLog.getInstance().addMessage(10, 0, msg6);
                // The freeze effect plays at the local player's position for both source and
                // destination.
                EffectManager.getInstance().play(7015, 9, 1, LocalPlayer.getInstance().getPosition(), LocalPlayer.getInstance().getPosition(), 0.0f);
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
                FishList.getInstance().add(new FishEntry(readInt(dis), 0, 0));
            }
            dis.close();
            byte_in.close();
        } catch (Exception e) {
            Logger.report(e);
        }
    }

    /**
     * Builds a fresh GroupData and installs it only after the whole payload parses. Any read
     * failure leaves the previous group in place.
     */
    public static void loadGroupInfo() {
        GroupData info;
        try {
            // groupInfoVersion selects the native source and also whether the extended block below
            // is present. Both must agree, or the stream is misread.
            byte[] groupInfoData = GameConfig.groupInfoVersion == 1 ? getGroupInfoDataNew() : getGroupInfoData();
            ByteArrayInputStream byte_in = new ByteArrayInputStream(groupInfoData);
            DataInputStream dis = new DataInputStream(byte_in);
            GroupData info2 = new GroupData();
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
                info.mainItem = new Item();
                // These placeholders are overwritten by readItem2 right away. Only the readItem2
                // results remain.
                info.subItem = new Item();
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
                    Item item = new Item(itemid, type, flags, stat);
                    ItemData data = getItem(itemid);
                    item.setName(data.name);
                    item.setComment(data.comment);
                    item.setCraftCount(data.craftCount);
                    item.setOptionCount(data.optionCount);
                    item.setTotalAttackCount(data.totalAttackCount);
                    // For stackable items, stat is the stack count. For the others it carries
                    // flags, while damage, skill and star data come from the record.
                    if (!item.isStackable()) {
                        item.setDamage(damage);
                        item.setSkillId(req);
                        item.setSkillLevel(endure);
                        item.setStar(slot);
                        item.setCount(1);
                        item.setCraftId(exp);
                    } else {
                        item.setCount(stat);
                    }
                    if (item.isSkillItem()) {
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
            if (GuildState.getInstance().getGroup().groupId != info.groupId) {
                ChatLog.getInstance().getMessages().clear();
                ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("group_group_in_room"), info.name));
            }
            GuildState.getInstance().setGroup(info);
        } catch (Exception e) {
            Logger.report(e);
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
        boolean checkLowSpec = SceneController.getInstance().isLowSpec();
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
                if (LocalPlayer.getInstance().getUuid() == uuid) {
                    LocalPlayer.getInstance().setName(name);
                    LocalPlayer.getInstance().setFacing((short) dir, (short) dir2);
                    LocalPlayer.getInstance().setAnimationType(animationType);
                    if (hasNpcType != 0) {
                        LocalPlayer.getInstance().applyNpcType(npcType);
                    }
                    if (hasPvpWinloss != 0) {
                        LocalPlayer.getInstance().applyPvpRecord(groupNo, groupResult);
                    }
                } else {
                    ActorStatus target = ActorTable.getInstance().getStatus(uuid);
                    // special actors that already carry a name keep it
                    if (target != null && (GameConfig.nameCheckMode != 1 || !ActorStatus.isSpecialUuid(uuid) || target.getName().length() <= 0)) {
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
                Logger.reportWithNote(e, "roar " + num);
            } else {
                Logger.report(e);
            }
        }
    }

    /**
     * Returns an empty list when there is no data or the count is zero or negative. The native
     * storage DB is walked with an iterator, so each getStorageItemDB call must be followed by
     * storageItemDBNextIterator, in that order.
     */
    public static List<ItemStorage.Entry> getAllStorageItems() {
        List<ItemStorage.Entry> items = new ArrayList<>();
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
                Item item = new Item(id, quantity, maxCount, flags);
                item.setCraftId(craft_id);
                item.setCraftCount(iteminfo[11]);
                item.setOptionCount(iteminfo[12]);
                item.setTotalAttackCount(iteminfo[13]);
                item.setName(getStorageItemDBName());
                item.setComment(getStorageItemDBComment());
                if (!item.isStackable()) {
                    item.setDamage(damage);
                    item.setSkillId(skillID);
                    item.setSkillLevel(skillLevel);
                    item.setStar(star);
                }
                if (item.isSkillItem()) {
                    item.setSkillId(skillID);
                }
                items.add(new ItemStorage.Entry(idx, item));
                storageItemDBNextIterator();
            }
        } catch (IOException e) {
            Logger.report(e);
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Each material is a pair of ints read in order. An empty or failed read returns what was
     * collected so far.
     */
    public static Vector<ProductDrawEntry> getProductDrawMaterials(int productId) {
        Vector<ProductDrawEntry> materials = new Vector<>();
        try {
            byte[] data = getProductDrawMaterialData(productId);
            ByteArrayInputStream byte_in = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byte_in);
            int num = readInt(input);
            for (int i = 0; i < num; i++) {
                materials.add(new ProductDrawEntry(readInt(input), readInt(input)));
            }
        } catch (Exception e) {
            Logger.report(e);
        }
        return materials;
    }

    public static native byte[] XORConversion(byte[] data);

    public static native void WildPetKeep();

    public static Vector<ProductDrawEntry> getProductDrawSkills(int productId) {
        Vector<ProductDrawEntry> materials = new Vector<>();
        try {
            byte[] data = getProductDrawSkillData(productId);
            ByteArrayInputStream byte_in = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byte_in);
            int num = readInt(input);
            for (int i = 0; i < num; i++) {
                materials.add(new ProductDrawEntry(readInt(input), readInt(input)));
            }
        } catch (Exception e) {
            Logger.report(e);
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
        ActorEntity target = ActorRegistry.getInstance().findActor(actorUuid);
        if (target == null) {
            return;
        }
        int duration2 = duration * 1000;
        target.startTimedEffect(effectId, duration2);
    }

    /**
     * Messages are kept only once errorLogs has been created, and are echoed to logcat when debug
     * mode is 1.
     */
    public static void addErrorLog(String errorLog) {
        if (errorLogs != null) {
            errorLogs.add(errorLog);
        }
        if (DebugConfig.getDebugMode() == 1) {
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
        // With recipeCheckMode 1, a recipe that RecipeRules restricts is reported as -1, the same
        // as any other negative result the caller handles.
        if (GameConfig.recipeCheckMode == 1 && RecipeRules.isRestricted(i3)) {
            return -1;
        }
        return i3;
    }
}
