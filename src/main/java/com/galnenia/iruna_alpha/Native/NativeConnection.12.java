package com.galnenia.iruna_alpha.Native;

import a0.BuffEntry;
import a0.GuildMember;
import a0.GuildMemberList;
import a0.GuildQuest;
import a0.GuildShopItem;
import a0.GuildState;
import a0.ServerEntry;
import a0.SkillMessageBuilder;
import a0.TextTable;
import android.util.Log;
import android.util.Pair;
import android.util.SparseBooleanArray;

import b0.ChatLog;

import com.galnenia.iruna_alpha.ISFramework;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import k0.GameState;
import k0.StatusManager;

import l0.Actor;
import l0.LocalPlayer;
import s0.SceneController;
import u0.ActorTable;

import x.DebugConfig;
import x.GameConfig;
import x.Logger;

public class NativeConnection {
    private static int busyState      = 0;

    public static int debugMode       = 0;

    private static SparseBooleanArray flagSet = new SparseBooleanArray();
    public  static native void joinguildHomeMiniGame(int hostPlayerUuid, int indexInNameList);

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
                short status = readShort(dis);
                short extra = readShort(dis);
                ServerEntry entry = new ServerEntry(id, name, host, port);
                entry.status = status;
                entry.extra = extra;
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
            Logger.logException(e);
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
            SkillMessageBuilder sm = SkillMessageBuilder.getInstance();
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                short id = readShort(dis);
                int levelCombined = readInt(dis);
                long durationMs = readInt(dis) * 1000L;
                int display = readInt(dis);
                int level = levelCombined / 100;
                int param = levelCombined % 100;
                BuffEntry buff = new BuffEntry(id, level, param, durationMs);
                sm.addBuff(buff, display == 1);
            }
            count = readInt(dis);
            for (int i = 0; i < count; i++) {
                short id = readShort(dis);
                BuffEntry buff = new BuffEntry(id, 0, 0, 0L);
                sm.removeBuff(buff);
            }
            sm.refreshBuffs();
            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    public static List<GuildQuest> parseGuildQuests() {
        List<GuildQuest> quests = new ArrayList<>();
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
                GuildQuest quest = new GuildQuest(idx, tokens[5], tokens[6], tokens[3], tokens[4], tokens[7], typeId, param);
                quests.add(quest);
            }
        } catch (Exception e) {
            if (DebugConfig.getDebugMode() == 1) {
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
            Logger.logException(e);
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
            Logger.logException(e);
            e.printStackTrace();
            return null;
        }
    }

    public static void refreshGuildMembers() {
        DataInputStream dis = null;
        ByteArrayInputStream bais = null;
        try {
            GuildMemberList members = GuildState.getInstance().getMemberList();
            HashMap<Integer, Integer> authorities = new HashMap<>();
            ConcurrentHashMap<Integer, Actor> actors = ActorTable.getInstance().getActors();
            synchronized (actors) {
                for (int i = 0; i < members.getMembers().size(); i++) {
                    GuildMember member = (GuildMember) members.getMembers().elementAt(i);
                    Actor actor = actors.get(member.getId());
                    if (actor != null) {
                        actor.removeRelation('\u0002');
                    }
                    // remember authorities so they survive the member list reload
                    if (GameConfig.useGuildAuthority == 1) {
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
                        actors.get(memberId).addRelation('\u0002');
                    }
                }
                if (GameConfig.useGuildAuthority == 1 && authorities.containsKey(memberId)) {
                    members.setAuthority(memberId, (Integer) authorities.get(memberId));
                }
            }
            if (members.getMembers().size() == 0) {
                GuildState.getInstance().clearGuild();
                SceneController.getInstance().resetGuildScene();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logException(e);
        } finally {
            try {
                dis.close();
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.logException(e);
            }
        }
        if (GameState.getSceneId() == 42) {
            GuildState.getInstance().refreshGuildView();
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
                        LocalPlayer.getInstance().refreshSkillData();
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
            if (DebugConfig.getDebugMode() == 1) {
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
            if (DebugConfig.getDebugMode() == 1) {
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
            LocalPlayer.getInstance().clearSkillLevelBoosts();
            int count = readInt(stream);
            for (int i = 0; i < count; i++) {
                int skillId = readInt(stream);
                int boost = readInt(stream);
                LocalPlayer.getInstance().addSkillLevelBoost(skillId, boost);
            }
        } catch (IOException e) {
            if (DebugConfig.getDebugMode() == 1) {
                ISFramework.showDebugMessage("readSkillLevelBoost取得に失敗しました。");
            }
        }
    }

    private static void applyVicinageData(DataInputStream stream) {
        try {
            int entity = readInt(stream);
            int player = readInt(stream);
            ActorTable.getInstance().setVicinageCustomer(player, entity);
        } catch (IOException e) {
            if (DebugConfig.getDebugMode() == 1) {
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
                            loadFishBox();
                            if (LocalPlayer.getInstance().isTester()) {
                                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("server_up_fish_box"));
                            }
                        }
                        break;
                    case 2:
                        if (GameConfig.useFishing == 1) {
                            if (GameConfig.useFishCollection == 1) loadFishCollection();
                            loadFishRecord();
                            if (LocalPlayer.getInstance().isTester()) {
                                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("server_up_fish_record"));
                            }
                        }
                        break;
                    case 3:
                        if (GameConfig.useFishing == 1) loadFishingInfo();
                        break;
                    case 4:
                        if (GameConfig.useMascot == 1) loadMascotList();
                        break;
                    case 5:
                    case 6:
                        if (GameConfig.useMascot == 1) loadEquipMascots();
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
                        if (GameConfig.useGuildAuthority == 1) checkGuildAuthority(LocalPlayer.getInstance().getGuildId());
                        break;
                    case 11:
                        if (GameConfig.useMission == 1) LocalPlayer.setMissionMaxNumber(getMissionMaxNumber());
                        break;
                    case 12:
                        processServerMessages();
                        ChatLog.getInstance().addMessage(15, 0, ISFramework.getString("familiar_stop"));
                        break;
                    case 13:
                        IntTriple coords = loadForceChangeAreaData();
                        if (coords != null) {
                            SceneController.getInstance().forceChangeArea(coords.first, coords.second, coords.third);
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
            if (LocalPlayer.getInstance().isTester()) {
                Log.e("mytest", "Error at GRDFSL: " + e);
            }
        }
    }

    public static void sendExtraAllocation(StatusManager.AllocationList allocations) {
        int count = allocations.entries.size();
        int[] data = new int[count * 2 + 1];
        data[0] = count;
        int pos = 1;
        for (StatusManager.Allocation alloc : allocations.entries) {
            data[pos++] = alloc.skillId;
            data[pos++] = alloc.level;
        }
        requestExtraAllocationData(data);
    }

    public static List<GuildShopItem> parseGuildShopItems() {
        List<GuildShopItem> list = new ArrayList<>();
        byte[] data = getGuildShopData();
        if (data == null) {
            if (DebugConfig.getDebugMode() == 1) ISFramework.printDebugLog("guild shop data is null");
            return list;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                int itemId = readInt(dis);
                int price = readInt(dis);
                list.add(new GuildShopItem(itemId, price));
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
}
