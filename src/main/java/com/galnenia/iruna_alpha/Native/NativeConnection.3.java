package com.galnenia.iruna_alpha.Native;

import android.util.Log;
import android.util.SparseArray;
import com.galnenia.iruna_alpha.ISFramework;
import core.DebugConfig;
import core.GameConfig;
import core.Logger;
import display.ChatLog;
import display.DamageEffectBuilder;
import display.EffectManager;
import display.EffectSender;
import effect.EffectQueue;
import enemy.ActorEntity;
import enemy.ActorRegistry;
import gamedata.AttackInfo;
import gamedata.GuildState;
import gamedata.ItemRecord;
import gamedata.MascotTable;
import gamedata.PartyData;
import gamedata.SkillAction;
import gamedata.SkillSlotTable;
import player.ActorStatus;
import player.LocalPlayer;
import actor.ActorTable;
import relic.RelicCrystal;
import render.ColorTint;
import scene.SceneController;
import session.SessionReset;
import shelf.ItemShelf;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class NativeConnection {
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
        ColorTint info = new ColorTint(accuracy, critical, fumble);
        if (GameConfig.attackPatternEnabled == 1) {
            if (LocalPlayer.getInstance().isDebug()) {
                ChatLog.getInstance().addMessage(0, 0, "新攻撃受信　パターン：" + ((int) p));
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
            if (LocalPlayer.getInstance().isDebug()) {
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
            LocalPlayer.getInstance().recoverHp(hp);
            DamageEffectBuilder.getInstance().addEffect(DamageEffectBuilder.DamageEffectType.STATUS_AILMENT_RECOVERY, -1, hp);
        }
        if (mp > 0) {
            LocalPlayer.getInstance().recoverMp(mp);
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
            Logger.logException(e);
            if (LocalPlayer.getInstance().isDebug()) {
                Log.d("mascot", "他人のマスコット情報取得失敗");
            }
            SessionReset.getInstance().reset();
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
            if (!LocalPlayer.getInstance().isDebug()) {
                return result;
            }
            ChatLog.getInstance().addMessage(8, 0, "getDBScriptFromNative scriptの取得に失敗しました。");
            return result;
        }
    }

    public static ItemShelf getOtherShelfItemList() {
        ItemShelf item_list = new ItemShelf();
        readItemsInto(item_list, getOtherShelfItemListData());
        return item_list;
    }

    /**
     * Handles one enemy attack hitting num targets. Per-target records are HP, flags and reflected
     * damage. Chat lines are collected in msgs and posted together at the end, all at the height
     * of the first target's damage text.
     */
    private static void processEnemyAttackResult(DataInputStream dis) throws IOException {
        int local_actor_id = LocalPlayer.getInstance().getActorId();
        SkillSlotTable skill_table = GuildState.getInstance().getSkillSlotTable();
        int src_actor_id = readInt(dis);
        // The region is one byte read as unsigned, giving 0 to 255.
        int region = readByte(dis) & 255;
        ActorEntity src_actor = ActorRegistry.getInstance().findActor(src_actor_id);
        // An attacker that is not yet registered is loaded by id. If that also fails, src_actor
        // stays null, the name falls back to the unknown-enemy text, and no attack info is looked
        // up.
        if (src_actor == null) {
            src_actor = loadMonster(src_actor_id);
        }
        AttackInfo skilldata = null;
        if (src_actor != null) {
            // Attack info is keyed by the last two decimal digits of the monster code. For code
            // 1234 the key is 34, and the region selects the entry within it.
            skilldata = ActorRegistry.getInstance().getAttackInfo(src_actor.getMonsterCode() % 100, region);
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
                damage_y = ActorRegistry.getInstance().getDamageTextY(target_actor_id, src_actor_id, damage2, region, flag) - 500;
            }
            int player_type = getPlayerStatusCode(target_actor_id);
            if (target_actor_id == local_actor_id) {
                LocalPlayer.getInstance().setAttacker(src_actor);
                LocalPlayer.getInstance().setHp(hp);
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
            ActorStatus partyyer_actor = ActorTable.getInstance().findActor(target_actor_id);
            // The skill slot table is keyed by the owner's id for summons and by the target's own
            // id otherwise. Targets that are not the local player and are not in the actor table
            // are skipped entirely.
            int has_guild;
            if (local_actor_id != target_actor_id) {
                if (partyyer_actor == null) {
                    continue;
                }
                // A summon is looked up by its owner's id
                if (partyyer_actor.isSummon()) {
                    has_guild = partyyer_actor.getOwnerId();
                } else {
                    has_guild = target_actor_id;
                }
            } else {
                has_guild = target_actor_id;
            }
            boolean in_table = skill_table.getEntry(has_guild) != null;
            // Zero damage counts as a miss unless flag bit 32 is set. With bit 32 set, zero damage
            // goes through the damage branch instead.
            if (damage2 == 0 && (flag & 32) == 0) {
                int miss_color = -8388480;
                if (local_actor_id != target_actor_id) {
                    // Other players not in the skill table, and not player type 4, show the miss
                    // only when the setting to show others' damage is on. Bit 64 changes the miss
                    // colour for listed targets.
                    if (!in_table && player_type != 4) {
                        if (!ActorTable.getInstance().isOtherDamageHidden()) {
                            EffectSender.showText(partyyer_actor.getPosition(), -65536, "MISS", (byte) 15);
                        }
                    } else {
                        int text_type;
                        if (player_type == 4) {
                            text_type = 1;
                        } else {
                            text_type = 2;
                        }
                        if ((flag & 64) != 0) {
                            DamageEffectBuilder.getInstance().reset();
                            EffectSender.showText(partyyer_actor.getPosition(), -8388480, "MISS", (byte) text_type);
                        } else {
                            DamageEffectBuilder.getInstance().reset();
                            EffectSender.showText(partyyer_actor.getPosition(), -65536, "MISS", (byte) text_type);
                        }
                    }
                    if ((flag & 16) != 0) {
                        EffectManager.getInstance().playActorEffect(target_actor_id, damage_y);
                    }
                } else {
                    if ((flag & 4) != 0) {
                        msgs.add(ISFramework.getText("native_devotion"));
                    } else if ((flag & 16) != 0) {
                        EffectManager.getInstance().playActorEffect(target_actor_id, damage_y);
                    }
                    // The local miss colour stays the initial value when bit 64 is set, and is red
                    // otherwise. The position is the same in both cases.
                    ColorTint miss_pos;
                    if ((flag & 64) != 0) {
                        miss_pos = LocalPlayer.getInstance().getPosition();
                    } else {
                        miss_pos = LocalPlayer.getInstance().getPosition();
                        miss_color = -65536;
                    }
                    EffectSender.showText(miss_pos, miss_color, "MISS", (byte) 1);
                    DamageEffectBuilder.getInstance().addDamage(src_actor_id, DamageEffectBuilder.DamageEffectType.NORMAL_DAMAGE, region, false, 0);
                }
            } else {
                // The continuous-attack notice is checked once per packet, on the first damaging
                // hit. It reads the next monster record, the last two digits plus one, and reports
                // that record's hit count for this region only when that count is above 1.
                if (!big_wave_flag && skilldata != null) {
                    if (GameConfig.continuousAttackNotice == 1 && skilldata.isContinuousAttack()) {
                        ItemRecord tmp_dbitem = loadDBMonster(src_actor.getMonsterCode() % 100, src_actor.getMonsterCode() / 100);
                        if (tmp_dbitem != null && (tmp_dbitem.flags & 64) != 0) {
                            ItemRecord next_dbitem = loadDBMonster((src_actor.getMonsterCode() % 100) + 1, src_actor.getMonsterCode() / 100);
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
                        if (!ActorTable.getInstance().isOtherDamageHidden()) {
                            if (damage2 == 0) {
                                EffectSender.showText(partyyer_actor.getPosition(), -65536, "MISS", (byte) 15);
                            } else {
                                EffectSender.showDamage(partyyer_actor.getPosition(), -65536, damage2, damage_y, (byte) 15);
                            }
                        }
                    } else {
                        if ((flag & 8) != 0 && partyyer_actor != null) {
                            msgs.add(String.format(ISFramework.getText("skill_pali"), partyyer_actor.getName()));
                            SkillAction seff2 = getEffect(7043);
                            seff2.setCount(1);
                            EffectManager.getInstance().play(seff2.getEffectNo(), seff2.getEffectType(), 1, partyyer_actor.getPosition(), partyyer_actor.getPosition(), partyyer_actor.getDirection().clone(), 0.0f, -1.0f);
                            EffectQueue.getInstance().add(seff2, 0);
                        }
                        if ((flag & 256) != 0 && partyyer_actor != null) {
                            msgs.add(String.format(ISFramework.getText("skill_magic_parry"), partyyer_actor.getName()));
                            SkillAction seff3 = getEffect(7043);
                            seff3.setCount(1);
                            EffectManager.getInstance().play(seff3.getEffectNo(), seff3.getEffectType(), 1, partyyer_actor.getPosition(), partyyer_actor.getPosition(), partyyer_actor.getDirection().clone(), 0.0f, -1.0f);
                            EffectQueue.getInstance().add(seff3, 0);
                        }
                        if ((flag & 128) != 0) {
                            EffectManager.getInstance().playActorEffect(local_actor_id, damage_y);
                        }
                        if ((flag & 512) != 0) {
                            // Flag bit 512 makes the attacker react as guarded. This is the same
                            // bit that kept the first target from setting the text height.
                            src_actor.onGuarded();
                        }
                        int text_type;
                        if (player_type == 4) {
                            text_type = 1;
                        } else {
                            text_type = 2;
                        }
                        if (damage2 == 0) {
                            EffectSender.showText(partyyer_actor.getPosition(), -65536, "MISS", (byte) text_type);
                        } else {
                            EffectSender.showDamage(partyyer_actor.getPosition(), -65536, damage2, damage_y, (byte) text_type);
                        }
                    }
                } else {
                    if ((flag & 8) != 0) {
                        msgs.add(ISFramework.getText("native_parry"));
                        SkillAction seff = getEffect(7043);
                        seff.setCount(1);
                        EffectManager.getInstance().play(seff.getEffectNo(), seff.getEffectType(), 1, LocalPlayer.getInstance().getPosition(), LocalPlayer.getInstance().getPosition(), LocalPlayer.getInstance().getDirection().clone(), 0.0f, -1.0f);
                        EffectQueue.getInstance().add(seff, 0);
                    }
                    if ((flag & 256) != 0) {
                        msgs.add(ISFramework.getText("native_magic_parry"));
                        SkillAction seff = getEffect(7043);
                        seff.setCount(1);
                        EffectManager.getInstance().play(seff.getEffectNo(), seff.getEffectType(), 1, LocalPlayer.getInstance().getPosition(), LocalPlayer.getInstance().getPosition(), LocalPlayer.getInstance().getDirection().clone(), 0.0f, -1.0f);
                        EffectQueue.getInstance().add(seff, 0);
                    }
                    // The reflect end notice appears only when the reflect notice mode is 0, flag
                    // bit 1 is set, and skill 107 has been learned.
                    if (GameConfig.reflectNoticeMode == 0 && (flag & 1) != 0 && SceneController.getInstance().getSkillLevel(107) > 0) {
                        SkillAction reflect_skill = getEffect(7103);
                        String reflect_msg = String.format(ISFramework.getText("skill_reflect"));
                        ChatLog.getInstance().addMessage(8, 0, reflect_msg + ISFramework.getText("skill_end_effect"));
                        String end_msg = String.format(ISFramework.getText("format_skill_end"), reflect_skill.getName());
                        ChatLog.getInstance().addMessage(10, 0, end_msg);
                    }
                    // Bit 64 with zero damage shows an extra miss text. The damage number below is
                    // still shown for the local player in every case.
                    if ((flag & 64) != 0 && damage2 == 0) {
                        EffectSender.showText(LocalPlayer.getInstance().getPosition(), -32768, "MISS", (byte) 1);
                    }
                    if ((flag & 128) != 0) {
                        EffectManager.getInstance().playActorEffect(target_actor_id, damage_y);
                    }
                    if ((flag & 512) != 0) {
                        src_actor.onGuarded();
                    }
                    EffectSender.showDamage(LocalPlayer.getInstance().getPosition(), -65536, damage2, damage_y, (byte) 1);
                }
                // Exactly one of the four chat formats is chosen from the pair of values: whether
                // the target is the local player, and whether the hit is critical.
                if (is_damage && is_critical) {
                    sb.append(String.format(ISFramework.getText("format_native_me_receive_critical_damage"), src_actor_name, Integer.valueOf(damage2)));
                    DamageEffectBuilder.getInstance().addDamage(src_actor_id, DamageEffectBuilder.DamageEffectType.NORMAL_DAMAGE, region, true, damage2);
                }
                if (is_damage && !is_critical) {
                    sb.append(String.format(ISFramework.getText("format_native_me_receive_normal_damage"), src_actor_name, Integer.valueOf(damage2)));
                    DamageEffectBuilder.getInstance().addDamage(src_actor_id, DamageEffectBuilder.DamageEffectType.NORMAL_DAMAGE, region, false, damage2);
                }
                if (!is_damage && is_critical) {
                    sb.append(String.format(ISFramework.getText("format_native_other_receive_critical_damage"), partyyer_actor.getName(), src_actor_name, Integer.valueOf(damage2)));
                }
                if (!is_damage && !is_critical) {
                    sb.append(String.format(ISFramework.getText("format_native_other_receive_normal_damage"), partyyer_actor.getName(), src_actor_name, Integer.valueOf(damage2)));
                }
                if (DebugConfig.getDebugLevel() == 1 && player_type == 4) {
                    DamageEffectBuilder.getInstance().addDamage(src_actor_id, DamageEffectBuilder.DamageEffectType.SUMMONS_NORMAL_DAMAGE, region, is_critical, damage2);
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
                        EffectSender.showDamage(src_actor.getPosition(), -1, deffence_damage, damage_y, (byte) 1);
                    }
                }
            }
        }
        if (DebugConfig.getDebugLevel() == 1) {
            Log.i("Summon", "--------");
        }
        for (int i2 = 0; i2 < msgs.size(); i2++) {
            ChatLog.getInstance().addMessageAt(10, 0, msgs.get(i2), damage_y);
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
                LocalPlayer.getInstance().setItemUseState(2);
                // The refresh after a successful use runs only when the refresh setting is 1.
                if (GameConfig.refreshAfterItemUse == 1) {
                    LocalPlayer.getInstance().onItemUsed();
                    break;
                }
                break;
            case 1:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_max_hp"));
                break;
            case 2:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_max_mp"));
                break;
            case 3:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_max_hp_mp"));
                break;
            case 4:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_full_item"));
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_need_space"));
                break;
            case 9:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_learn_level"));
                break;
            case 10:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_poizen"));
                break;
            case 11:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_paralysys"));
                break;
            case 12:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_dark"));
                break;
            case 13:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_battle"));
                break;
            case 14:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_map"));
                break;
            case 16:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_no_ribaita"));
                break;
            case 17:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_no_arrow"));
                break;
            case 18:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_max"));
                break;
            case 19:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_maintenace"));
                break;
            case 20:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_conditions"));
                break;
            case 21:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_destroy_tubo"));
                break;
            case 25:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_seald"));
                break;
            case 26:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_no_use"));
                break;
            case 27:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(10, 0, ISFramework.getText("native_weapon_add_slot1"));
                break;
            case 28:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(10, 0, ISFramework.getText("native_weapon_add_slot2"));
                break;
            case 29:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(10, 0, ISFramework.getText("native_armor_add_slot1"));
                break;
            case 30:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(10, 0, ISFramework.getText("native_accessory_add_slot1"));
                break;
            case 34:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_ignition"));
                break;
            case 35:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_frozen"));
                break;
            case 36:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_enervation"));
                break;
            case 37:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_dizziness"));
                break;
            case 38:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_bleed"));
                break;
            case 39:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_use_terror"));
                break;
            // Codes 40 to 43 map to use effects 0, 1, 2 and 5, in that order.
            case 40:
                LocalPlayer.getInstance().setItemUseState(2);
                applyItemUseEffect(0);
                break;
            case 41:
                LocalPlayer.getInstance().setItemUseState(2);
                applyItemUseEffect(1);
                break;
            case 42:
                LocalPlayer.getInstance().setItemUseState(2);
                applyItemUseEffect(2);
                break;
            case 43:
                LocalPlayer.getInstance().setItemUseState(2);
                applyItemUseEffect(5);
                break;
            case 44:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(10, 0, ISFramework.getText("native_special_add_slot1"));
                break;
            case 45:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(10, 0, ISFramework.getText("native_armor_add_slot2"));
                break;
            case 46:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(10, 0, ISFramework.getText("native_accessory_add_slot2"));
                break;
            case 47:
                LocalPlayer.getInstance().setItemUseState(3);
                ChatLog.getInstance().addMessage(10, 0, ISFramework.getText("native_special_add_slot2"));
                break;
        }
    }
}
