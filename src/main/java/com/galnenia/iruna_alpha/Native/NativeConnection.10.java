package com.galnenia.iruna_alpha.Native;
import a0.ServerInfo;
import a0.GuildState;
import android.util.Log;
import android.util.Pair;
import android.util.SparseBooleanArray;
import b0.ChatLog;
import b0.EffectSender;

import com.galnenia.iruna_alpha.ISFramework;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import k0.StatusManager;

import l0.LocalPlayer;

import x.DebugConfig;
import x.GameConfig;
import x.Logger;

public class NativeConnection {
	public static int counter = 1;
	private static int mode = 0;
	private static SparseBooleanArray flagSet = new SparseBooleanArray();
	private static Vector<String> errorLogs;

	/**
	 * A party member's status with a slot index that starts at -1.
	 */
	public static class ItemSlot {
		public l0.ActorStatus entry;
		public short index;

		public ItemSlot(l0.ActorStatus actorStatus) {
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
				StatusManager.getInstance().getStatusData().addParamExp((short) statKey, expGain);

				if(GameConfig.releaseExpNoticeFlag == 1) {
					// The notice is only shown when releaseExpNoticeFlag is 1; the experience
					// itself is added whatever the flag is.
					ChatLog.getInstance().addTimedMessage(22, 0, String.format(ISFramework.getLocalizedString("format_native_normal_receive_reexp"), statNames[statKey - 1], expGain), 500);
					EffectSender.showNumberPopup(LocalPlayer.getInstance().getCharacter(), -3276851, expGain, 480, true);
				}
			}
		} catch(Exception e) {
			Logger.logException(e);
		}
	}

	public static void inviteToParty(int playerId) {

		// An invite is only sent when the player is not already in the party; otherwise a chat
		// message is shown instead.
		if(GuildState.getInstance().getParty().findMember(playerId) == null) {
			partyInvite(playerId);
		} else {
			ChatLog.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("targetmenu_party_invite"));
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
			boolean notify = LocalPlayer.getInstance().getLevel() >= getEnviromentValue(u0.EnvConfig.EnvKey.ENV_LEVELCAP.ordinal());
			boolean showPopup = !notify;
			String message = "";
			boolean sendChat = true;
			int fade = 0;

			switch(source) {
				case 0 -> {
				}
				case 1 -> {
					message = ISFramework.getLocalizedString("quest");
				}
				case 2 -> {
					message = ISFramework.getLocalizedString("native_scenario");
					sendChat = false;
					showPopup = true;
				}
				case 3 -> {
					message = ISFramework.getLocalizedString("add_type_every_day_login_bonus");
					sendChat = false;
					showPopup = true;
				}
				case 5 -> {
					sendChat = false;
					showPopup = true;
				}
				case 6 -> {
					message = ISFramework.getLocalizedString("add_type_additional_exp");
					fade = 1500;
					sendChat = false;
					showPopup = true;
				}
				case 99 -> {
					message = ISFramework.getLocalizedString("native_cheat");
					sendChat = true;
					showPopup = true;
				}
				// Unknown sources, such as 4, show no chat unless the selected-parameter rule
				// below turns it on.
				default -> {
					sendChat = false;
				}
			}

			StatusManager.StatusData statusData = StatusManager.getInstance().getStatusData();
			int canGain = LocalPlayer.getInstance().getMaxExp() / 2;
			// A selected parameter whose experience is still below half of the max experience
			// forces the chat line, even at the level cap. With a max experience of 1000 the
			// cut-off is 500.
			if(statusData.selectedParam > 0 && statusData.getParamExp(statusData.selectedParam) < canGain) {
				sendChat = true;
			}

			// Only for language type 1, a non-empty source label gets a trailing space before it
			// goes into the format string.
			if(DebugConfig.getLanguageType() == 1 && message.length() > 0) {
				message += " ";
			}

			// Non-short-circuit OR; both operands are plain booleans, so the result matches ||.
			if(sendChat | showPopup) {
				ChatLog.getInstance().addTimedMessage(10, 0, String.format(ISFramework.getLocalizedString("format_native_receive_exp"), amount, message), 500);
				EffectSender.showNumberPopup(LocalPlayer.getInstance().getCharacter(), -3966, amount, fade, true);
			} else {
				// At the cap with no chat or popup, only a quest source (1) also gets the
				// level-max chat line; the number popup is still shown, with its last argument
				// false.
				if(source == 1) {
					ChatLog.getInstance().addTimedMessage(8, 0, ISFramework.getLocalizedString("native_receive_exp_lvmax"), 500);
				}

				EffectSender.showNumberPopup(LocalPlayer.getInstance().getCharacter(), -3966, amount, fade, false);
			}
		} else if(source == 1 || source == 2 || source == 3 || source == 6) {
			ChatLog.getInstance().addTimedMessage(8, 0, ISFramework.getLocalizedString("native_receive_exp_lvmax"), 500);
		}
	}

	public static native void equipChange(int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8);

	public static void fillPartyList(List<ItemSlot> outList) {
		Vector<l0.ActorStatus> allMembers = getPartyMembers();
		// The caller's list is cleared first, so on return it holds only the current party.
		outList.clear();

		if(GameConfig.partyOrderFlag == 1) {
			// When ListSelection.prepare refuses the member count, the order falls back to the
			// order given by getPartyMembers.
			if(a0.ListSelection.prepare(allMembers.size())) {
				for(Integer idx : a0.ListSelection.getIndices()) {
					l0.ActorStatus status = allMembers.get(idx);
					outList.add(new ItemSlot(status));
				}
			} else {
				for(l0.ActorStatus status : allMembers) {
					outList.add(new ItemSlot(status));
				}
			}
		} else {
			for(l0.ActorStatus status : allMembers) {
				outList.add(new ItemSlot(status));
			}
		}
	}

	private static native byte[] getCharaProfile();

	public static ServerInfo getGuildHomeServer() {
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
				for(a0.ServerEntry candidate : NativeConnection.parseServerList()) {
					if(candidate.id == channel) {
						serverName = candidate.name;
						break;
					}
				}
			} else {
				if(DebugConfig.getDebugMode() == 1) {
					serverName = "debug";
				}
			}

			if(serverName.length() == 0 && DebugConfig.getDebugMode() == 1) {
				ISFramework.debugLog("server name not found.");
			}

			// A channel with no match in the server list still returns an entry, with an empty
			// name.
			return new ServerInfo(world, serverName, lineId);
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

	public static StatusManager.StatusData getReleaseStatus() {
		// A fresh StatusData is returned even on failure, holding whatever fields were filled in
		// before the read stopped.
		StatusManager.StatusData statusData = StatusManager.getInstance().new StatusData();
		try {
			byte[] statusData2 = getReleaseStatusData();
			ByteArrayInputStream bIs = new ByteArrayInputStream(statusData2);
			DataInputStream dIs = new DataInputStream(bIs);
			statusData.selectedParam = readShort(dIs);

			// All values come first, then all experience entries, both for PARAM_STR up to but not
			// including PARAM_MAX; this matches the buffer layout, so the two loops must not be
			// merged.
			for(int param = StatusManager.StatusParam.PARAM_STR.ordinal(); param < StatusManager.StatusParam.PARAM_MAX.ordinal(); param++) {
				statusData.setParamValue(param, readShort(dIs));
			}

			for(int param = StatusManager.StatusParam.PARAM_STR.ordinal(); param < StatusManager.StatusParam.PARAM_MAX.ordinal(); param++) {
				statusData.paramExp[param] = readInt(dIs);
			}
		} catch(Exception e) {
			Logger.logException(e);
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
				ChatLog.getInstance().addMessage(7, 0, ISFramework.getLocalizedString(msgKey));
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
			if(DebugConfig.getDebugMode() == 1) {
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
			GuildState.getInstance().setGuildName(guildName);
			GuildState.getInstance().setAnnouncement(announcement);
			GuildState.getInstance().setGuildRank(readByte(listStream));
			GuildState.getInstance().setGuildPoint(readInt(listStream));
		} catch(IOException e) {
			e.printStackTrace();
			Logger.logException(e);
		} finally {
			// If getGuildInfomation throws, listStream is still null, so close() throws a
			// NullPointerException that this catch for IOException does not handle.
			try {
				listStream.close();
				bOis.close();
			} catch(IOException e) {
				e.printStackTrace();
				Logger.logException(e);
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
			Logger.logException(e);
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
}
