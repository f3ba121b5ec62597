package com.galnenia.iruna_alpha.Native;
import game.GuildState;
import game.ItemRecord;
import game.SkillAction;
import game.SkillMessageBuilder;
import game.SkillSlot;
import game.SkillSlotTable;
import android.util.Log;

import effect.ChatLog;
import effect.DamageEffectBuilder;
import effect.EffectManager;
import effect.EffectSender;

import com.galnenia.iruna_alpha.ISFramework;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import graphics.ColorTint;
import actor.Actor;
import actor.ActorStatus;
import actor.LocalPlayer;

import menu.PartyPanel;

import monster.ActorEntity;
import monster.ActorRegistry;

import scene.SceneManager;
import scene.SceneMode;

import status.SceneController;

import world.ActorTable;
import world.InviteDialog;

import system.DebugConfig;
import system.GameConfig;
import system.Logger;

public class NativeConnection {

    private static void handleEnemyAttack(DataInputStream dataInputStream) throws IOException {
        int myHandle = LocalPlayer.getInstance().getHandle();
        SkillSlotTable skillSlotTable = GuildState.getInstance().getTable();
        int monsterId = readInt(dataInputStream);
        int monsterType = readByte(dataInputStream) & 255;
        ActorEntity actorData = ActorRegistry.getInstance().find(monsterId);
        if (actorData == null) {
            // Monsters not yet in the registry are loaded on demand. If loading fails, actorEntity
            // stays null and the text "unknown_enemy" is used as the name.
            actorData = loadMonster(monsterId);
        }
        ActorEntity actorEntity = actorData;
        if (actorEntity != null) {
            // The type byte is registered under the type id modulo 100. For example, type ids 1205
            // and 305 both map to key 5.
            ActorRegistry.getInstance().registerType(actorEntity.getTypeId() % 100, monsterType);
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
                LocalPlayer.getInstance().setLastAttacker(actorEntity);
                LocalPlayer.getInstance().setMp(mp);
            }
            StringBuilder damageMessage = new StringBuilder();
            ActorStatus otherPlayer = ActorTable.getInstance().find(characterHandle);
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
            if (!isMe && otherPlayer.isSummon()) {
                partyHandle = otherPlayer.getOwnerHandle();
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
                        if (!ActorTable.getInstance().isOtherDamageHidden()) {
                            if (damage == 0) {
                                EffectSender.showText(otherPlayer.getTint(), -65536, "MISS", (byte) 15);
                            } else {
                                EffectSender.showNumber(otherPlayer.getTint(), -65536, damage, 200, (byte) 15);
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
                            EffectSender.showText(otherPlayer.getTint(), -65536, "MISS", (byte) popupType);
                        } else {
                            EffectSender.showNumber(otherPlayer.getTint(), -65536, damage, 200, (byte) popupType);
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
                    if (GameConfig.reflectNoticeMode == 0 && (condition & 1) != 0 && SceneController.getInstance().getSkillLevel(107) > 0) {
                        SkillAction reflectSkill = getEffect(7103);
                        String reflectText = String.format(ISFramework.getText("skill_reflect"));
                        ChatLog.getInstance().addMessage(8, 0, reflectText + ISFramework.getText("skill_end_effect"));
                        ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getText("format_skill_end"), reflectSkill.getName()));
                    }
                    if ((condition & 64) != 0 && damage == 0) {
                        EffectSender.showText(LocalPlayer.getInstance().getTint(), -32768, "MISS", (byte) 1);
                    }
                    if ((condition & 512) != 0 && actorEntity != null) {
                        actorEntity.interrupt();
                    }
                    // The local player always gets a numeric popup on this path, even when damage
                    // is 0. A MISS text appears only when bit 64 is also set, so a zero hit with
                    // bits 32 and 64 shows both a MISS and a 0.
                    EffectSender.showNumber(LocalPlayer.getInstance().getTint(), -65536, damage, 200, (byte) 1);
                }
                // Exactly one of these four message variants applies per hit, chosen by isMe and
                // bIsCritical. Only hits on the local player are recorded in DamageEffectBuilder
                // here.
                if (isMe && bIsCritical) {
                    damageMessage.append(String.format(ISFramework.getText("format_native_me_receive_critical_damage"), monsterName, Integer.valueOf(damage)));
                    DamageEffectBuilder.getInstance().record(monsterId, DamageEffectBuilder.DamageEffectType.NORMAL_DAMAGE, monsterType, true, damage);
                }
                if (isMe && !bIsCritical) {
                    damageMessage.append(String.format(ISFramework.getText("format_native_me_receive_normal_damage"), monsterName, Integer.valueOf(damage)));
                    DamageEffectBuilder.getInstance().record(monsterId, DamageEffectBuilder.DamageEffectType.NORMAL_DAMAGE, monsterType, false, damage);
                }
                if (!isMe && bIsCritical) {
                    damageMessage.append(String.format(ISFramework.getText("format_native_other_receive_critical_damage"), otherPlayer.getName(), monsterName, Integer.valueOf(damage)));
                }
                if (!isMe && !bIsCritical) {
                    damageMessage.append(String.format(ISFramework.getText("format_native_other_receive_normal_damage"), otherPlayer.getName(), monsterName, Integer.valueOf(damage)));
                }
                if (DebugConfig.getMode() == 1 && playerStatusCode == 4) {
                    DamageEffectBuilder.getInstance().record(monsterId, DamageEffectBuilder.DamageEffectType.SUMMONS_NORMAL_DAMAGE, monsterType, bIsCritical, damage);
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
                        EffectSender.showNumber(actorEntity.getTint(), -1, reflectDamage, 200, (byte) 1);
                    }
                }
            } else if (!isMe) {
                // no damage taken: show a miss popup
                if (!inParty && playerStatusCode != 4) {
                    if (!ActorTable.getInstance().isOtherDamageHidden()) {
                        EffectSender.showText(otherPlayer.getTint(), -65536, "MISS", (byte) 15);
                    }
                } else {
                    int popupType = 2;
                    if (playerStatusCode == 4) {
                        popupType = 1;
                    }
                    if ((condition & 64) != 0) {
                        DamageEffectBuilder.getInstance().reset();
                        EffectSender.showText(otherPlayer.getTint(), -8388480, "MISS", (byte) popupType);
                    } else {
                        DamageEffectBuilder.getInstance().reset();
                        EffectSender.showText(otherPlayer.getTint(), -65536, "MISS", (byte) popupType);
                    }
                }
            } else {
                // Bit 4 adds a devotion notice for the local player's own miss. The miss is still
                // recorded as a zero-damage normal hit.
                if ((condition & 4) != 0) {
                    vector.add(ISFramework.getText("native_devotion"));
                }
                int color = (condition & 64) != 0 ? -8388480 : -65536;
                EffectSender.showText(LocalPlayer.getInstance().getTint(), color, "MISS", (byte) 1);
                DamageEffectBuilder.getInstance().record(monsterId, DamageEffectBuilder.DamageEffectType.NORMAL_DAMAGE, monsterType, false, 0);
            }
        }
        if (DebugConfig.getMode() == 1) {
            Log.i("Summon", "--------");
        }
        // Chat lines are collected across all hits and posted only after the whole packet is
        // parsed, so a read failure partway through posts none of them.
        for (int messageIndex = 0; messageIndex < vector.size(); messageIndex++) {
            ChatLog.getInstance().addTimedMessage(10, 0, vector.get(messageIndex), 200);
        }
    }

    /**
     * Returns null when the script object is missing or when parsing throws. Callers must handle
     * null in both cases.
     */
    public static ItemRecord loadScriptObject(int scriptId, int objectId) {
        try {
            byte[] scriptObject = getDBScriptObject(scriptId, objectId);
            if (scriptObject == null) {
                return null;
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(scriptObject);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            ItemRecord item = readItemRecord(dataInputStream);
            dataInputStream.close();
            byteArrayInputStream.close();
            return item;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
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
                if (!ActorRegistry.getInstance().isLocked() && SceneManager.getSceneId() != 73 && SceneMode.current != SceneMode.blocked) {
                    if (GameConfig.newInviteFormat == 1) {
                        InviteDialog.getInstance().showColoredInvite(inviteType, inviterId, mtId, mtClanName, nColor);
                    } else {
                        InviteDialog.getInstance().showInvite(inviteType, inviterId, mtId, mtClanName);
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
            Logger.log(e);
        }
    }

    /**
     * Each set bit adds its own chat line. Stun also ends an active clone, and darkness warns when
     * clones exist. Burn and freeze also play an effect on the local player.
     */
    private static void showStateMessages(DataInputStream dataInputStream) throws IOException {
        int stateFlags = readInt(dataInputStream);
        String playerName = LocalPlayer.getInstance().getName();
        if ((stateFlags & 1) != 0) {
            ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_poizen"));
        }
        if ((stateFlags & 2) != 0) {
            ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_paralysis"));
        }
        if ((stateFlags & 8) != 0) {
            ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_stan"));
            if (SkillMessageBuilder.getInstance().cloneActive) {
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("format_skill_bunshin_eliminated"));
                SkillMessageBuilder.getInstance().cloneActive = false;
            }
        }
        if ((stateFlags & 16) != 0) {
            ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_dark"));
            if (SceneController.getInstance().getStatus().getCloneCount() > 0) {
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("format_skill_too_dark_to_use_bunshin"));
            }
        }
        if ((stateFlags & 128) != 0) {
            ChatLog.getInstance().addMessage(10, 0, ISFramework.getText("native_absorb_tiredness"));
        }
        if ((stateFlags & 256) != 0) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_tiredness"));
        }
        if ((stateFlags & 4096) != 0) {
            ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_enervation"));
        }
        if ((stateFlags & 8192) != 0) {
            ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_dizziness"));
        }
        if ((stateFlags & 16384) != 0) {
            ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_bleed"));
        }
        // Bit 15 (32768). The operand order is the only difference from the other checks.
        if ((32768 & stateFlags) != 0) {
            ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_terror"));
        }
        if ((stateFlags & 32) != 0) {
            ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_burned"));
            EffectManager.getInstance().play(7026, 9, 1, LocalPlayer.getInstance().getTint(), LocalPlayer.getInstance().getTint(), 0.0f);
        }
        if ((stateFlags & 64) != 0) {
            ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_state_freeze"));
            EffectManager.getInstance().play(7015, 9, 1, LocalPlayer.getInstance().getTint(), LocalPlayer.getInstance().getTint(), 0.0f);
        }
    }

    private static void showOtherDamage(DataInputStream dataInputStream) throws IOException {
        int attackerId = readInt(dataInputStream);
        int targetId = readInt(dataInputStream);
        int damage = readInt(dataInputStream);
        int extraValue = readInt(dataInputStream);
        int flags = readInt(dataInputStream);
        ActorEntity attacker = ActorRegistry.getInstance().find(attackerId);
        Actor target = ActorRegistry.getInstance().find(targetId);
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
        ChatLog.getInstance().addMessage(15, 0, strFormat);
        ColorTint tint = target.getTint();
        if ((flags & 4) != 0) {
            EffectSender.showText(tint, -8388480, "MISS", (byte) 1);
        } else {
            EffectSender.showDamage(tint, color, damage, (byte) 1);
        }
        // Bit 8 interrupts the attacker instead of forwarding the damage to the registry. The two
        // outcomes never both happen.
        if ((flags & 8) != 0) {
            attacker.interrupt();
        } else {
            ActorRegistry.getInstance().onOtherDamage(targetId, attackerId, damage, extraValue, flags);
        }
    }

    public static SkillAction getEffect(int effectId) {
        return loadSkill(effectId, false);
    }

    /**
     * Party flags are cleared from the old members before the table is emptied, then set again for
     * each new member. Anyone who left the party ends up without the flag.
     */
    public static void refreshParty() {
        try {
            SkillSlotTable skillSlotTable = GuildState.getInstance().getTable();
            ConcurrentHashMap<Integer, ActorStatus> actorMap = ActorTable.getInstance().getMap();
            synchronized (actorMap) {
                for (int slotIndex = 0; slotIndex < skillSlotTable.getSlots().size(); slotIndex++) {
                    ActorStatus actorStatus = actorMap.get(((SkillSlot) skillSlotTable.getSlots().elementAt(slotIndex)).getId());
                    if (actorStatus != null) {
                        actorStatus.clearFlag((char) 1);
                    }
                }
            }
            skillSlotTable.clear();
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
                skillSlotTable.add(mtId, mtClanName, mtBranch, readShort(dataInputStream), (char) readByte(dataInputStream), readInt(dataInputStream));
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
            Logger.log(e);
        }
    }

    /**
     * A nonzero immune byte switches every message from "cured" to "not affected". Exhaustion (bit
     * 256) produces a message only in the immune case.
     */
    private static void showMedicineCure(DataInputStream dataInputStream) throws IOException {
        int stateFlags = readInt(dataInputStream);
        int immuneFlag = readByte(dataInputStream) & 255;
        String playerName = LocalPlayer.getInstance().getName();
        if ((stateFlags & 1) != 0) {
            if (immuneFlag != 0) {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_poizen"));
            } else {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_poizen"));
            }
        }
        if ((stateFlags & 2) != 0) {
            if (immuneFlag != 0) {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_paralysis"));
            } else {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_paralysis"));
            }
        }
        if ((stateFlags & 8) != 0) {
            if (immuneFlag != 0) {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_stan"));
            } else {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_stan"));
            }
        }
        if ((stateFlags & 16) != 0) {
            if (immuneFlag != 0) {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_dark"));
            } else {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_dark"));
            }
        }
        if ((stateFlags & 4096) != 0) {
            if (immuneFlag != 0) {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_enervation"));
            } else {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_enervation"));
            }
        }
        if ((stateFlags & 8192) != 0) {
            if (immuneFlag != 0) {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_dizziness"));
            } else {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_dizziness"));
            }
        }
        if ((stateFlags & 16384) != 0) {
            if (immuneFlag != 0) {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_bleed"));
            } else {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_bleed"));
            }
        }
        if ((32768 & stateFlags) != 0) {
            if (immuneFlag != 0) {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_terror"));
            } else {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_terror"));
            }
        }
        if ((stateFlags & 32) != 0) {
            if (immuneFlag != 0) {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_burn"));
            } else {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_burn"));
            }
        }
        if ((stateFlags & 64) != 0) {
            if (immuneFlag != 0) {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_no_freeze"));
            } else {
                ChatLog.getInstance().addMessage(10, 0, playerName + ISFramework.getText("native_medicine_freeze"));
            }
        }
        if ((stateFlags & 256) != 0 && immuneFlag != 0) {
            ChatLog.getInstance().addMessage(10, 0, String.format(ISFramework.getText("native_immune_exhaustion"), playerName));
        }
    }

}
