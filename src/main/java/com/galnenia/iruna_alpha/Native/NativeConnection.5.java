package com.galnenia.iruna_alpha.Native;

import a0.GuildState;
import a0.InventoryManager;
import a0.ItemDef;
import a0.ItemInstance;
import a0.SkillAction;
import a0.SkillMessageBuilder;
import a0.SkillSlot;
import a0.SkillSlotTable;
import a0.SystemManager;

import b0.ChatLog;
import b0.DamageEffectBuilder;
import b0.EffectManager;
import b0.EffectSender;

import com.galnenia.iruna_alpha.ISFramework;

import j0.ColorTint;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import k0.StatusManager;

import l0.Actor;
import l0.ActorStatus;
import l0.ActorSystem;
import l0.LocalPlayer;

import m0.ActorEntity;
import m0.ActorRegistry;

import s0.SceneController;

import t0.SkillEffects;

import u0.ActorTable;

import x.DebugConfig;
import x.GameConfig;
import x.Logger;

import y.PartyAreaInfo;

public class NativeConnection {

    /**
     * Holds the job list read by loadPartyBonusJobs. A null array leaves the list unset, so
     * getBonusJobs returns null rather than an empty list.
     */
    public static class ShortList {
        private List<Short> bonusJobs;
        public List<Short> getBonusJobs() {
            return this.bonusJobs;
        }
        public void setBonusJobs(short[] arr) {
            if (arr != null) {
                this.bonusJobs = new ArrayList<>();
                for (short v : arr) this.bonusJobs.add(Short.valueOf(v));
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

        ActorEntity attacker = ActorRegistry.C().E(attackerActorId);
        if (attacker == null) {
            attacker = loadMonster(attackerActorId);
        }
        if (attacker == null) {
            return;
        } else {
            int myActorId = LocalPlayer.f2().O1();
            ActorStatus targetStatus = ActorTable.D().F(targetActorId);
            int effectSkillId = skillId;
            int statusCode = getPlayerStatusCode(targetActorId);

            // Damage to another actor is credited to that actor's owner when U() is true. The
            // owner's slot then decides which display branch runs below.
            int ownerActorId = targetActorId;
            if (myActorId != targetActorId) {
                if (targetStatus == null) {
                    return;
                }

                if (targetStatus.U()) {
                    ownerActorId = targetStatus.R();
                }
            }

            GuildState guildState = GuildState.D();
            SkillSlotTable skillSlotTable = guildState.E();
            SkillSlot ownerSlot = skillSlotTable.i(ownerActorId);
            boolean hasOwnerSlot = ownerSlot != null;

            // Stays true only when flag 64 is set and the skip branch is not taken. Every non-64
            // path clears it after routing the damage by status code.
            boolean needDamageEffect = true;

            if ((flags & 64) != 0) {
                // Flag 64 records the attacker against the target. The target may be the local
                // player or another actor. It does not route the damage by status code.
                if (myActorId == targetActorId) {
                    LocalPlayer.f2().J(attacker);
                } else if (!hasOwnerSlot && ActorTable.D().p()) {
                    // targetStatus cannot be null here. The earlier return for other targets
                    // without a status guarantees it.
                    needDamageEffect = false;
                } else {
                    targetStatus.M(attacker.c());
                }
            } else {
                switch (statusCode) {
                    case 1:
                        LocalPlayer.f2().K(targetActorId, damageVal, flags, effectSkillId);
                        break;
                    case 2:
                    case 4:
                    case 5:
                        ActorTable.D().a(targetActorId, attackerActorId, damageVal, flags, effectSkillId);
                        break;
                    case 3:
                    case 6:
                        // Codes 3 and 6 are applied only while p() is false. Codes 2, 4 and 5 are
                        // applied unconditionally.
                        if (!ActorTable.D().p()) {
                            ActorTable.D().a(targetActorId, attackerActorId, damageVal, flags, effectSkillId);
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
                    EffectSender.k(attacker.c(), -1, "MISS", (byte)1);
                } else if (hasOwnerSlot) {
                    EffectSender.k(attacker.c(), -1, "MISS", (byte)2);
                } else if (!ActorTable.D().p()) {
                    EffectSender.k(attacker.c(), -1, "MISS", (byte)15);
                }
                DamageEffectBuilder.p().b(attacker.U0(), DamageEffectBuilder.DamageEffectType.NORMAL_DAMAGE, skillId, true, damageVal);
            } else {
                boolean isMine = myActorId == targetActorId;
                // Another actor's hit is dropped when it has no status or an empty name. The name
                // p() is later formatted into the chat line, so nothing is shown or logged for it.
                if (!isMine) {
                    if (targetStatus == null) {
                        return;
                    }
                    if (targetStatus.p().length() <= 0) {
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
                        EffectSender.l(attacker.c(), damageVal, 0, (byte)1, isCritical, isCleanHit);
                    } else if (hasOwnerSlot) {
                        EffectSender.l(attacker.c(), damageVal, 0, (byte)2, isCritical, isCleanHit);
                    } else if (!ActorTable.D().p()) {
                        EffectSender.l(attacker.c(), damageVal, 0, (byte)15, isCritical, isCleanHit);
                    }
                } else {
                    LocalPlayer.f2().L(skillId, attacker, damageVal, -1, isCritical, isCleanHit);
                }

                // Bit 0x04 plays skill 7056's effect. It also replaces effectSkillId with that
                // skill's o() value for the later damage effect. The early return here also skips
                // the chat line at the end.
                if ((flags & 0x04) != 0) {
                    SkillAction bikkuriSkill = getEffect(7056);
                    effectSkillId = getEffect(7056).o();
                    if (isMine) {
                        ChatLog.O().y(10, 0, bikkuriSkill.q() + ISFramework.A("skill_bikkuri"));
                    }
                    boolean shouldSkipEffect = myActorId != targetActorId
                        && !hasOwnerSlot && statusCode != 4 && statusCode != 5 && ActorTable.D().p();

                    if (shouldSkipEffect) {
                        return;
                    }

                    EffectManager.F().k(bikkuriSkill, attacker.c(), attacker.c(), 0.0F);
                    SkillEffects.q().e(bikkuriSkill, 0);
                }

                // For the local player the wording depends on needDamageEffect. When it is set,
                // the attacker is logged as skill 7332 SKILL_DAMAGE under the attacker's id.
                // Otherwise the damage is logged as NORMAL_DAMAGE under U0() with effectSkillId.
                if (isMine) {
                    if (isCritical) {
                        if (needDamageEffect) {
                            sb.append(String.format(ISFramework.A(isCleanHit ? "skill_cemeterio_damage_crt_clh" : "skill_cemeterio_damage_critical"), attacker.p(), Integer.valueOf(damageVal)));
                            DamageEffectBuilder.p().b(attackerActorId, DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE, 7332, false, damageVal);
                        } else {
                            String skillMsg;
                            if (isCleanHit) {
                                skillMsg = SkillMessageBuilder.i6().z4(attacker.p(), damageVal);
                            } else {
                                skillMsg = SkillMessageBuilder.i6().y4(attacker.p(), damageVal);
                            }
                            sb.append(skillMsg);
                            DamageEffectBuilder.p().b(attacker.U0(), DamageEffectBuilder.DamageEffectType.NORMAL_DAMAGE, effectSkillId, true, damageVal);
                        }
                    }

                    if (!isCritical) {
                        if (needDamageEffect) {
                            sb.append(String.format(ISFramework.A(isCleanHit ? "skill_cemeterio_damage_cleanhit" : "skill_cemeterio_damage"), attacker.p(), Integer.valueOf(damageVal)));
                            DamageEffectBuilder.p().b(attackerActorId, DamageEffectBuilder.DamageEffectType.SKILL_DAMAGE, 7332, false, damageVal);
                        } else {
                            sb.append(String.format(ISFramework.A(isCleanHit ? "format_native_me_cleanhit_damage" : "format_native_me_normal_damage"), attacker.p(), Integer.valueOf(damageVal)));
                            DamageEffectBuilder.p().b(attacker.U0(), DamageEffectBuilder.DamageEffectType.NORMAL_DAMAGE, effectSkillId, isCritical, damageVal);
                        }
                    }
                }

                if (!isMine && isCritical) {
                    sb.append(String.format(ISFramework.A(isCleanHit ? "format_native_other_crt_clh_damage" : "format_native_other_critical_damage"), targetStatus.p(), attacker.p(), Integer.valueOf(damageVal)));
                }

                if (!isMine && !isCritical) {
                    sb.append(String.format(ISFramework.A(isCleanHit ? "format_native_other_cleanhit_damage" : "format_native_other_normal_damage"), targetStatus.p(), attacker.p(), Integer.valueOf(damageVal)));
                }

                // Summon damage (code 4) is logged an extra time, but only when DebugConfig.c() is
                // 1.
                if (DebugConfig.c() == 1) {
                    if (statusCode == 4) {
                        DamageEffectBuilder.p().b(attackerActorId, DamageEffectBuilder.DamageEffectType.SUMMONS_NORMAL_DAMAGE, 0, isCritical, damageVal);
                    }
                }

                // The chat line is written only for the local player or codes 1, 2 and 4. Other
                // codes still get effects but no log entry.
                if (targetActorId == myActorId ||
                    statusCode == 1 || statusCode == 2 || statusCode == 4) {
                    ChatLog.O().z(10, 0, sb.toString(), 200);
                }
            }
        }
    }

    /**
     * byId selects the lookup by old id. Otherwise the current id is used. A null blob gives null,
     * and an IOException is logged and also gives null.
     */
    public static SkillAction loadSkill(int skillId, boolean byId) {
        SkillAction result = null;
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
            SkillAction skill = new SkillAction();
            skill.G(readInt(dis));
            skill.I(readString(dis));
            skill.u(readInt(dis));
            skill.z(readInt(dis));
            skill.E(readInt(dis));

            // For skills that i7 accepts, the fifth field is replaced by a value computed from the
            // item in slot E2().
            if (SkillMessageBuilder.i6().i7(skillId)) {
                LocalPlayer player = LocalPlayer.f2();
                ItemInstance equippedItem = InventoryManager.F().t(player.E2());
                int actualCastTime = SkillMessageBuilder.i6().r6(skillId, equippedItem.B());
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
            int adjustedLevel = SkillMessageBuilder.i6().j6(result.o(), 1);
            result.u(adjustedLevel);
        } catch (IOException e) {
            Logger.c(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The count is a 16-bit value. A negative count throws when the array is allocated, and that
     * yields null like any read failure.
     */
    public static ShortList loadPartyBonusJobs() {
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

            ShortList sl = new ShortList();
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

        LocalPlayer player = LocalPlayer.f2();
        String playerName = player.p();

        if ((statusBits & 0x01) != 0) {
            String msg = String.format(ISFramework.A("format_native_poison_damage"), playerName, Integer.valueOf(damageVal));
            ChatLog.O().y(10, 0, msg);
            EffectSender.h(LocalPlayer.f2().c(), -1022846, damageVal, 0, (byte)1);
            DamageEffectBuilder.p().i(-1, DamageEffectBuilder.DamageEffectType.STATUS_AILMENT_DAMAGE, 1, false, damageVal);
        }

        if ((statusBits & 0x02) != 0) {
            String msg = playerName + ISFramework.A("native_in_paralysis");
            ChatLog.O().y(10, 0, msg);
        }

        if ((statusBits & 0x20) != 0) {
            String msg = String.format(ISFramework.A("format_native_burning_damage"), playerName, Integer.valueOf(damageVal));
            ChatLog.O().y(10, 0, msg);
            EffectSender.h(LocalPlayer.f2().c(), -52686, damageVal, 0, (byte)1);
            EffectManager.F().e(7026, 9, 1, LocalPlayer.f2().c(), LocalPlayer.f2().c(), 0.0F);
            DamageEffectBuilder.p().i(-1, DamageEffectBuilder.DamageEffectType.STATUS_AILMENT_DAMAGE, 32, false, damageVal);
        }

        if ((statusBits & 0x4000) != 0) {
            String msg = String.format(ISFramework.A("format_native_bleed_damage"), playerName, Integer.valueOf(damageVal));
            ChatLog.O().y(10, 0, msg);
            EffectSender.h(LocalPlayer.f2().c(), -7405568, damageVal, 0, (byte)1);
            DamageEffectBuilder.p().i(-1, DamageEffectBuilder.DamageEffectType.STATUS_AILMENT_DAMAGE, 16384, false, damageVal);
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

            LocalPlayer player = LocalPlayer.f2();
            int count = readInt(dis);
            for (int i = 0; i < count; i++) {
                int itemId = readInt(dis);
                switch (i) {
                    case 0:
                        player.B4(itemId);
                        break;
                    case 1:
                        player.s4(itemId);
                        break;
                    case 2:
                        player.u4(itemId);
                        break;
                    case 3:
                        player.t4(itemId);
                        break;
                    case 4:
                        player.y4(itemId);
                        break;
                    case 5:
                        player.w4(itemId);
                        break;
                    case 6:
                        player.v4(itemId);
                        break;
                    case 7:
                        player.x4(itemId);
                        break;
                }
            }
            dis.close();
            bais.close();

        } catch (IOException e) {
            Logger.c(e);
        }
    }

    /**
     * The second value is divided by 10 with integer division before use, so 457 becomes 45.
     */
    public static PartyAreaInfo loadPartyOnlyAreaInfo() {
        byte[] data = getPartyOnlyAreaInfo();
        if (data == null) {
            if (DebugConfig.c() == 1) {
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
            return new PartyAreaInfo(th, tm, sh, sm, uh, um);
        } catch (Exception e) {
            return null;
        }
    }

    private static void handleSkillEffect(DataInputStream dis) throws IOException {
        int actorId = readInt(dis);
        int myActorId = LocalPlayer.f2().O1();

        Actor actor = ActorTable.D().F(actorId);

        GuildState guildState = GuildState.D();
        SkillSlotTable skillSlotTable = guildState.E();
        SkillSlot skillSlot = skillSlotTable.i(actorId);

        if (myActorId != actorId && actor == null) {
            return;
        }

        ColorTint tint = null;
        if (myActorId == actorId) {
            tint = LocalPlayer.f2().c();
            EffectManager.F().b(7027, 1, tint, ColorTint.e);
        } else {
            boolean shouldShow = false;

            if (skillSlot != null) {
                shouldShow = true;
            } else if (ActorTable.D().k()) {
                shouldShow = true;
            }

            if (shouldShow) {
                tint = actor.c();
                EffectManager.F().b(7027, 1, tint, ColorTint.e);
            }
        }
    }

    /**
     * Builds the four ids passed to the status calculation. A null extraParam selects
     * calsStatusWithItemUUID, and a non-null one selects calcTmpStatus.
     */
    public static void calcStatusCore(int[] result, int[] extraParam) {
        LocalPlayer player = LocalPlayer.f2();
        InventoryManager invManager = InventoryManager.F();

        int[] equipSlots = new int[] {
            player.E2(),
            player.p2(),
            player.v2(),
            player.C2()
        };

        // When q0() is present it replaces the ids. It uses entries 2, 0, 1 and 5, in that order,
        // so the array needs at least six entries.
        if (LocalPlayer.f2().q0() != null) {
            equipSlots[0] = LocalPlayer.f2().q0()[2];
            equipSlots[1] = LocalPlayer.f2().q0()[0];
            equipSlots[2] = LocalPlayer.f2().q0()[1];
            equipSlots[3] = LocalPlayer.f2().q0()[5];
        }

        ItemInstance weaponItem = invManager.t(equipSlots[0]);
        // With nothing equipped, item 4001 stands in so the category lookup still has an item.
        if (weaponItem == null) {
            ItemDef noWeaponDef = getItem(4001);
            weaponItem = new ItemInstance(noWeaponDef);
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

            SceneController.D().t();
            InventoryManager.F().h(50);
            SystemManager.v().p(10);

            for (int i = 0; i < count; i++) {
                short flagId = readShort(dis);
                short flagValue = readShort(dis);

                // Flag 2004 goes only to StatusManager and never reaches the scene. Flag 2000 is
                // also passed to LocalPlayer when GameConfig.m4 is 1.
                if (flagId == 2004) {
                    StatusManager.i().l(flagValue);
                } else {
                    if (GameConfig.m4 == 1 && flagId == 2000) {
                        LocalPlayer.E4(flagValue);
                    }
                    SceneController.D().l0(flagId, flagValue);
                }
            }
            // Runs once after every flag is applied. It does not run if a read fails partway.
            ActorSystem.r().i();

        } catch (IOException e) {
            Logger.c(e);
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

        ItemDef itemDef = getItem(itemId);
        if (itemDef != null) {
            try {
                // fails when the item has no name
                itemDef.b.equals("\u672a\u5b9f\u88c5");
            } catch (Exception e) {
                Logger.d(e, "ierr exception");
                return;
            }

            // The name is wrapped in angle brackets before being formatted into the pickup
            // message.
            String text = String.format(ISFramework.A("format_native_get"), "<" + itemDef.b + ">");
            ChatLog.O().y(11, 0, text);
        }
    }

    public static void calcStatusTmp(int[] result, int[] extraParam) {
        calcStatusCore(result, extraParam);
    }

    public static StatusManager.ExtraStatusTable loadExtraStatus() {
        StatusManager statusManager = StatusManager.i();
        StatusManager.ExtraStatusTable table = statusManager.new ExtraStatusTable();

        try {
            byte[] data = getExtraStatusData();

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            int count = readInt(dis);

            // A count of zero fills every type from 1 up to EXTRA_MAX minus 1 with 0. Type 0 is
            // left unset.
            if (count == 0) {
                for (int i = 1; i < StatusManager.ExtraStatusType.EXTRA_MAX.ordinal(); i++) {
                    table.b((short)i, (short)0);
                }
            }

            // On a read failure the table keeps the entries read so far and is still returned.
            for (int i = 0; i < count; i++) {
                short itemId = readShort(dis);
                short value = readShort(dis);
                table.b(itemId, value);
            }

        } catch (Exception e) {
            Logger.c(e);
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

        ItemDef itemDef = getItem(itemId);
        if (itemDef != null) {
            try {
                // fails when the item has no name
                itemDef.b.equals("\u672a\u5b9f\u88c5");
            } catch (Exception e) {
                Logger.d(e, "ierr exception");
                return;
            }

            String itemName = itemDef.b;

            for (int i = 0; i < refineLevel; i++) {
                itemName = itemName + "\u25c7";
            }

            // Any nonzero modifier adds one trailing mark.
            if (perfectModifier != 0) {
                itemName = itemName + "\u2606";
            }

            String text = String.format(ISFramework.A("format_native_get"), "<" + itemName + ">");
            ChatLog.O().y(11, 0, text);
        }
    }

    /**
     * Sends the message on channel 0.
     */
    public static void showMessage(int type, String message) {
        showChannelMessage(type, message, 0);
    }

}
