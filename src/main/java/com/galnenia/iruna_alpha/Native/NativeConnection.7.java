package com.galnenia.iruna_alpha.Native;

import actor.Actor;
import actor.ActorStatus;
import actor.LocalPlayer;

import calc.SkillMath;

import com.galnenia.iruna_alpha.ISFramework;

import entity.ActorEntity;
import entity.ActorRegistry;

import graphics.ColorTint;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

import model.GuildState;
import model.SkillAction;
import model.SkillElementStats;
import model.SkillMessageBuilder;
import model.SkillSlot;
import model.SkillSlotTable;

import notice.SkillNotifier;

import pet.PetListData;

import registry.ActorTable;

import view.ChatLog;
import view.DamageEffectBuilder;
import view.EffectManager;
import view.EffectSender;

public class NativeConnection {

    /**
     * Reads an abnormal-state record of three ints: abnormal id, entity id, and a third value that
     * is read only to keep the stream aligned and is never used.
     */
    private static void resetAbnormal(DataInputStream dataInputStream) {
        try {
            int abnormalId = readInt(dataInputStream);
            int entityId = readInt(dataInputStream);
            readInt(dataInputStream);
            ActorEntity entity = ActorRegistry.getInstance().findEntity(entityId);
            // Clears the state only when the entity is known, currently has a positive abnormal
            // state, and that state is the same abnormal id the record names; a record for an
            // older or different abnormal is ignored.
            if (entity == null || entity.getAbnormalState() <= 0 || abnormalId != entity.getAbnormalId()) {
                return;
            }
            entity.setAbnormal(0, 0);
        } catch (IOException unused) {
            // A truncated record is swallowed; the player sees the message only in debug mode.
            if (LocalPlayer.getInstance().isDebugMode()) {
                ChatLog.getInstance().addMessage(8, 0, "eraseClientAbnormal IOException");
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
            SkillSlotTable table = GuildState.getInstance().getTable();
            ConcurrentHashMap<Integer, ActorStatus> statusMap = ActorTable.getInstance().getStatusMap();
            // Drop flag 4 from every actor of the current list before it is rebuilt
            synchronized (statusMap) {
                int slot = 0;
                while (slot < table.getEntries().size()) {
                    ActorStatus actorStatus = statusMap.get(Integer.valueOf(((SkillSlot) table.getEntries().elementAt(slot)).getId()));
                    if (actorStatus != null) {
                        actorStatus.removeFlag((char) 4);
                    }
                    slot++;
                }
            }
            // The table is emptied only after the old entries have been walked above, since that
            // walk needs their ids to find which actors to unflag.
            table.clear();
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
                GuildState.getInstance().getTable().add(ids[index], readString(dataInputStream), readShort(dataInputStream), readShort(dataInputStream), (char) readByte(dataInputStream), readInt(dataInputStream));
                // The status map is locked on each entry, not once around the whole loop, so other
                // users of the map are held only briefly.
                synchronized (statusMap) {
                    // Friends with no status entry are still added to the table; they just get no
                    // flag.
                    if (statusMap.get(Integer.valueOf(ids[index])) != null) {
                        statusMap.get(Integer.valueOf(ids[index])).addFlag((char) 4);
                    }
                }
                index++;
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log(e);
        }
    }

    /**
     * Parses the native pet list into a PetListData. A PetListData is always returned; on any
     * parse error it holds whatever was read before the failure.
     */
    public static PetListData loadPetList() {
        PetListData petListData;
        petListData = new PetListData();
        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(getPetListData()));
            // The header is four shorts, followed by an int pet count.
            petListData.setHeader(readShort(dataInputStream), readShort(dataInputStream), readShort(dataInputStream), readShort(dataInputStream));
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
                SkillElementStats growth = readIslandMonsterInfo(petType);
                // Each stat is the base value plus its scaled growth, kept at least 1
                petListData.addPet(petId, petType, petName, level, rank, bonus, (short) Math.max((short) (firstStat + SkillMath.scaleGrowth(growth.firstStatGrowth, level, bonus)), 1), (short) Math.max((short) (secondStat + SkillMath.scaleGrowth(growth.secondStatGrowth, level, bonus)), 1), (short) Math.max((short) (thirdStat + SkillMath.scaleGrowth(growth.thirdStatGrowth, level, bonus)), 1), (short) Math.max((short) (fourthStat + SkillMath.scaleGrowth(growth.fourthStatGrowth, level, bonus)), 1), (short) Math.max((short) (fifthStat + SkillMath.scaleGrowth(growth.fifthStatGrowth, level, bonus)), 1), (short) Math.max((short) (sixthStat + SkillMath.scaleGrowth(growth.sixthStatGrowth, level, bonus)), 1), firstExtra, secondExtra);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return petListData;
    }

    // Shows the effect, chat message and damage number for one damage kind, then records the damage
    private static void applySkillDamage(DataInputStream dataInputStream) throws IOException {
        // Every branch that falls through must assign builder, damageType, sourceId and highlight;
        // the record at the end uses all four.
        DamageEffectBuilder builder;
        DamageEffectBuilder.DamageEffectType damageType;
        int sourceId;
        boolean highlight;
        // Reads one damage record: int actor id, short damage kind, int damage.
        int actorId = readInt(dataInputStream);
        short kind = readShort(dataInputStream);
        int damage = readInt(dataInputStream);
        Actor target = ActorRegistry.getInstance().findActor(actorId);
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
        new ColorTint(1.0f, 1.0f, 1.0f);
        // Kind 1 is the bleed damage case. It is the only branch that records source 16384, and it
        // shows the number with its own colour.
        if (kind == 1) {
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_native_bleed_damage"), targetName, Integer.valueOf(damage)));
            EffectSender.showDamage(target.getPosition(), -7405568, damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.STATUS_AILMENT_DAMAGE;
            sourceId = 16384;
            highlight = false;
        } else if (kind == 2) {
            SkillAction effect = getEffect(7082);
            LocalPlayer player = LocalPlayer.getInstance();
            EffectManager.getInstance().playSkillEffect(effect, player.getPosition(), target.getPosition(), player.getModel(), 0.0f);
            SkillNotifier.getInstance().playSkillSound(effect, 0);
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_give_arearaindamage"), Integer.valueOf(damage), targetName));
            EffectSender.showDamage(target.getPosition(), Short.MIN_VALUE, damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.STATUS_AILMENT_DAMAGE;
            sourceId = 512;
            highlight = false;
        } else if (kind == 18) {
            SkillAction effect = getEffect(7082);
            LocalPlayer player = LocalPlayer.getInstance();
            EffectManager.getInstance().playSkillEffect(effect, player.getPosition(), target.getPosition(), player.getModel(), 0.0f);
            SkillNotifier.getInstance().playSkillSound(effect, 0);
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_give_arearaindamage"), Integer.valueOf(damage), targetName));
            EffectSender.showCriticalCleanHitDamage(target.getPosition(), damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.STATUS_AILMENT_DAMAGE;
            sourceId = 512;
            highlight = false;
        } else if (kind == 11 || kind == 12) {
            if (kind == 12) {
                ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_use_skill_exclamation"), ISFramework.getString("skill_spellburst")));
            }
            SkillAction effect = getEffect(7356);
            // The linked id is set on the object returned by getEffect before it is played, so
            // later users of that action see this link as well.
            effect.setLinkedEffectId(17356);
            EffectManager.getInstance().playSkillEffect(effect, LocalPlayer.getInstance().getPosition(), target.getPosition(), LocalPlayer.getInstance().getModel(), 0.0f);
            SkillNotifier.getInstance().playSkillSound(effect, 0);
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_give_curseraindamage"), Integer.valueOf(damage), targetName));
            EffectSender.showDamage(target.getPosition(), Short.MIN_VALUE, damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE;
            sourceId = 7356;
            highlight = false;
        } else if (kind == 26 || kind == 27) {
            if (kind == 27) {
                ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_use_skill_exclamation"), ISFramework.getString("skill_spellburst")));
            }
            SkillAction effect = getEffect(7356);
            effect.setLinkedEffectId(17356);
            EffectManager.getInstance().playSkillEffect(effect, LocalPlayer.getInstance().getPosition(), target.getPosition(), LocalPlayer.getInstance().getModel(), 0.0f);
            SkillNotifier.getInstance().playSkillSound(effect, 0);
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_give_curseraindamage"), Integer.valueOf(damage), targetName));
            ColorTint position = target.getPosition();
            highlight = false;
            EffectSender.showFlaggedDamage(position, damage, 0, (byte) 1, true, true);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE;
            sourceId = 7356;
        } else if (kind == 17) {
            SkillAction effect = getEffect(7436);
            effect.setLinkedEffectId(7020);
            effect.setOption(82);
            EffectManager.getInstance().playSkillEffect(effect, LocalPlayer.getInstance().getPosition(), target.getPosition(), LocalPlayer.getInstance().getModel(), 0.0f);
            SkillNotifier.getInstance().playSkillSound(effect, 0);
            ChatLog.getInstance().addMessage(10, 0, SkillMessageBuilder.getInstance().getCriticalDamageMessage(targetName, damage));
            EffectSender.showDamage(target.getPosition(), Short.MIN_VALUE, damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE;
            sourceId = 7436;
            highlight = false;
        } else if (kind == 32) {
            SkillAction effect = getEffect(7436);
            effect.setLinkedEffectId(7020);
            effect.setOption(82);
            EffectManager.getInstance().playSkillEffect(effect, LocalPlayer.getInstance().getPosition(), target.getPosition(), LocalPlayer.getInstance().getModel(), 0.0f);
            SkillNotifier.getInstance().playSkillSound(effect, 0);
            ChatLog.getInstance().addMessage(10, 0, SkillMessageBuilder.getInstance().getCriticalCleanHitDamageMessage(targetName, damage));
            EffectSender.showCriticalCleanHitDamage(target.getPosition(), damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE;
            sourceId = 7436;
            highlight = false;
        } else if (kind == 4) {
            SkillAction effect = getEffect(7229);
            if (effect == null) {
                return;
            }
            // The effect is played from the target to itself, not from the player.
            EffectManager.getInstance().playEffect(effect.getEffectId(), 2, 1, target.getPosition(), target.getPosition(), 0.0f);
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_makibishi_damage"), target.getName(), Integer.valueOf(damage)));
            EffectSender.showDamage(target.getPosition(), -1, damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE;
            sourceId = 7229;
            highlight = false;
        } else if (kind == 5) {
            SkillAction effect = getEffect(7229);
            if (effect == null) {
                return;
            }
            EffectManager.getInstance().playEffect(effect.getEffectId(), 2, 1, target.getPosition(), target.getPosition(), 0.0f);
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_makibishi_critical_damage"), target.getName(), Integer.valueOf(damage)));
            EffectSender.showDamage(target.getPosition(), Short.MIN_VALUE, damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE;
            sourceId = 7229;
            highlight = true;
        } else if (kind == 19) {
            SkillAction effect = getEffect(7229);
            if (effect == null) {
                return;
            }
            EffectManager.getInstance().playEffect(effect.getEffectId(), 2, 1, target.getPosition(), target.getPosition(), 0.0f);
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_makibishi_cleanhit_damage"), target.getName(), Integer.valueOf(damage)));
            EffectSender.showDamage(target.getPosition(), -256, damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE;
            sourceId = 7229;
            highlight = false;
        } else if (kind == 20) {
            SkillAction effect = getEffect(7229);
            if (effect == null) {
                return;
            }
            EffectManager.getInstance().playEffect(effect.getEffectId(), 2, 1, target.getPosition(), target.getPosition(), 0.0f);
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_makibishi_crt_clh_damage"), target.getName(), Integer.valueOf(damage)));
            EffectSender.showCriticalCleanHitDamage(target.getPosition(), damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE;
            sourceId = 7229;
            highlight = true;
        } else if (kind == 6) {
            SkillAction effect = getEffect(7314);
            if (effect == null) {
                return;
            }
            EffectManager.getInstance().shakeScreen(10, 20.0f);
            ColorTint scale = new ColorTint(2.0f, 2.0f, 2.0f);
            EffectManager.getInstance().playScaledEffect(effect.getEffectId(), 2, 1, target.getPosition(), target.getPosition(), 0.0f, -1.0f, 0, scale);
            EffectManager.getInstance().playScaledEffect(7003, 1, 1, LocalPlayer.getInstance().getPosition(), LocalPlayer.getInstance().getPosition(), 0.0f, -1.0f, 0, scale);
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_give_damage"), Integer.valueOf(damage), target.getName()));
            SkillNotifier.getInstance().playSound(36, 0);
            EffectSender.showDamage(target.getPosition(), -1, damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE;
            sourceId = 7314;
            highlight = true;
        } else if (kind == 21) {
            SkillAction effect = getEffect(7314);
            if (effect == null) {
                return;
            }
            EffectManager.getInstance().shakeScreen(10, 20.0f);
            ColorTint scale = new ColorTint(2.0f, 2.0f, 2.0f);
            EffectManager.getInstance().playScaledEffect(effect.getEffectId(), 2, 1, target.getPosition(), target.getPosition(), 0.0f, -1.0f, 0, scale);
            EffectManager.getInstance().playScaledEffect(7003, 1, 1, LocalPlayer.getInstance().getPosition(), LocalPlayer.getInstance().getPosition(), 0.0f, -1.0f, 0, scale);
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_give_cleanhit_damage"), Integer.valueOf(damage), target.getName()));
            SkillNotifier.getInstance().playSound(36, 0);
            EffectSender.showDamage(target.getPosition(), -256, damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE;
            sourceId = 7314;
            highlight = true;
        } else if (kind == 7) {
            SkillAction effect = getEffect(7332);
            effect.setLinkedEffectId(17332);
            effect.setMode(2);
            ColorTint origin = EffectManager.getInstance().findEffectPosition(LocalPlayer.getInstance().getModel(), 7332, 0);
            // Only kinds 7 and 8 also require isEffectEnabled before playing the visual.
            if (origin != null && SkillMessageBuilder.getInstance().isEffectEnabled()) {
                EffectManager.getInstance().playSkillEffect(effect, origin, target.getPosition(), LocalPlayer.getInstance().getModel(), 0.0f);
            }
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_cemeterio_damage"), target.getName(), Integer.valueOf(damage)));
            EffectSender.showDamage(target.getPosition(), -1, damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE;
            sourceId = 7332;
            highlight = false;
        } else if (kind == 8) {
            SkillAction effect = getEffect(7332);
            effect.setLinkedEffectId(17332);
            effect.setMode(2);
            ColorTint origin = EffectManager.getInstance().findEffectPosition(LocalPlayer.getInstance().getModel(), 7332, 0);
            if (origin != null && SkillMessageBuilder.getInstance().isEffectEnabled()) {
                EffectManager.getInstance().playSkillEffect(effect, origin, target.getPosition(), LocalPlayer.getInstance().getModel(), 0.0f);
            }
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_cemeterio_damage_critical"), target.getName(), Integer.valueOf(damage)));
            EffectSender.showDamage(target.getPosition(), Short.MIN_VALUE, damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE;
            sourceId = 7332;
            highlight = true;
        } else if (kind == 22) {
            SkillAction effect = getEffect(7332);
            effect.setLinkedEffectId(17332);
            effect.setMode(2);
            ColorTint origin = EffectManager.getInstance().findEffectPosition(LocalPlayer.getInstance().getModel(), 7332, 0);
            if (origin != null) {
                EffectManager.getInstance().playSkillEffect(effect, origin, target.getPosition(), LocalPlayer.getInstance().getModel(), 0.0f);
            }
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_cemeterio_damage_cleanhit"), target.getName(), Integer.valueOf(damage)));
            EffectSender.showDamage(target.getPosition(), -256, damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE;
            sourceId = 7332;
            highlight = false;
        } else if (kind == 23) {
            SkillAction effect = getEffect(7332);
            effect.setLinkedEffectId(17332);
            effect.setMode(2);
            ColorTint origin = EffectManager.getInstance().findEffectPosition(LocalPlayer.getInstance().getModel(), 7332, 0);
            if (origin != null) {
                EffectManager.getInstance().playSkillEffect(effect, origin, target.getPosition(), LocalPlayer.getInstance().getModel(), 0.0f);
            }
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("skill_cemeterio_damage_crt_clh"), target.getName(), Integer.valueOf(damage)));
            EffectSender.showCriticalCleanHitDamage(target.getPosition(), damage, 0, (byte) 1);
            builder = DamageEffectBuilder.getInstance();
            damageType = DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE;
            sourceId = 7332;
            highlight = true;
        } else {
            return;
        }
        // Reached only by a handled kind, and records the damage under the original actor id.
        builder.addDamage(actorId, damageType, sourceId, highlight, damage);
    }
}
