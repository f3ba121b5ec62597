package com.galnenia.iruna_alpha.Native;

import a0.FishEntry;
import a0.FishInfo;
import a0.FishManager;
import a0.FishRecord;
import a0.GameState;
import a0.Item;
import a0.ItemData;
import a0.SkillElementStats;
import a0.SkillMessageBuilder;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import b0.ChatLog;
import b0.DownloadTask;

import com.galnenia.iruna_alpha.ISFramework;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import h0.SkillMath;

import l0.Actor;
import l0.LocalPlayer;

import m0.ActorRegistry;

import n0.PetBattleData;
import n0.PetListData;

import s0.SceneController;

import u0.ClientState;

import x.DebugConfig;
import x.FrameTimer;
import x.GameConfig;
import x.Logger;

import y.AreaTable;

public class NativeConnection {
	private static String  cachedText = "";
	// how often the same chat text was sent in a row
	private static int     mode       = 0;

	public static class Countdown {
		private int remaining;
		private int elapsedMillis;

		/**
		 * Whole seconds are subtracted and the leftover milliseconds kept, e.g. 2350 ms removes 2
		 * and keeps 350; remaining can go negative.
		 */
		public void tick() {
			elapsedMillis = (int) (elapsedMillis + FrameTimer.getDeltaMillis());
			if (elapsedMillis >= 1000) {
				remaining -= elapsedMillis / 1000;
				elapsedMillis = elapsedMillis % 1000;
			}
		}

		public int getRemaining() {
			return remaining;
		}

		/**
		 * Only the partial second is cleared; remaining is left unchanged.
		 */
		public void reset() {
			elapsedMillis = 0;
		}

		public void setRemaining(int newRemaining) {
			remaining = newRemaining;
		}
	}

	private static class ChatLine {
		public String label;
		public String name;
		public int channelType;
		public int count;
	}

	public static class IntTriple {
		public int first;
		public int second;
		public int third;

		public IntTriple(int firstValue, int secondValue, int thirdValue) {
			first = firstValue;
			second = secondValue;
			third = thirdValue;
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
				FishRecord record = new FishRecord(fishId, sizeRecord, countRecord);
				FishManager.getInstance().addFishRecord(record);
			}

			dis.close();
			bais.close();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public static void loadFishList() {
		try {
			// Existing fish are cleared and reloaded first so a repeated load does not duplicate
			// entries.
			FishManager.getInstance().clearFish();
			FishManager.getInstance().reload();
			byte[] listData = getFishList();
			ByteArrayInputStream bais = new ByteArrayInputStream(listData);
			DataInputStream dis = new DataInputStream(bais);
			int listSize = readInt(dis);

			for (int i = 0; i < listSize; ++i) {
				int entryId = readInt(dis);
				int fishId = readInt(dis);
				int entryValue = readInt(dis);
				FishEntry entry = new FishEntry(fishId, entryId, entryValue);
				FishInfo fishData = getFishItem(fishId);

				// Entries whose fish id has no item data are dropped rather than added with empty
				// fields.
				if (fishData != null) {
					entry.setWeight(fishData.weight);
					entry.setPrice(fishData.price);
					entry.setRarity(fishData.rarity);
					entry.setMinSize(fishData.minSize);
					entry.setMaxSize(fishData.maxSize);
					entry.setSpawnRate(fishData.spawnRate);
					entry.setPlace(fishData.place);
					FishManager.getInstance().addFishEntry(entry);
				}
			}

			dis.close();
			bais.close();
		} catch (Exception e) {
			Logger.logError(e);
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
					LocalPlayer.FamiliarInfo info = new LocalPlayer.FamiliarInfo();
					int key = readInt(dis);
					info.typeId = readInt(dis);
					info.level = readInt(dis);
					LocalPlayer.getInstance().familiars.put(key, info);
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
					SkillMessageBuilder.getInstance().setFamiliarSlot(slot - 1, cooldown);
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
		if (ClientState.getInstance().getState() == ClientState.Phase.STATE_SHOWING) {
			if (!ClientState.getInstance().isStateLocked(4)) {
				showShowingState();
			}
		} else if (ClientState.getInstance().getState() == ClientState.Phase.STATE_CHECKED) {
			ClientState.getInstance().setState(ClientState.Phase.STATE_END);
		}
	}

	public static Vector<PetBattleData.HpMpChange> loadPetHpMpChanges() {
		Vector<PetBattleData.HpMpChange> changes = new Vector<>();

		try {
			byte[] changeData = getPetHpMpChangeData();
			ByteArrayInputStream bais = new ByteArrayInputStream(changeData);
			DataInputStream dis = new DataInputStream(bais);
			int changeCount = readInt(dis);

			for (int i = 0; i < changeCount; ++i) {
				PetBattleData.HpMpChange change = PetBattleData.getInstance().new HpMpChange();
				change.petId = readInt(dis);
				change.hpChange = readInt(dis);
				change.mpChange = readInt(dis);
				changes.add(change);
			}
		} catch (Exception e) {
			Logger.logError(e);
		}

		return changes;
	}

	public static PetBattleData.HealResult loadPetHealResult() {
		PetBattleData.HealResult result = PetBattleData.getInstance().new HealResult();

		try {
			byte[] healData = getPetHealData();
			ByteArrayInputStream bais = new ByteArrayInputStream(healData);
			DataInputStream dis = new DataInputStream(bais);
			result.healAmount = readInt(dis);
			result.healType = readByte(dis);
		} catch (Exception e) {
			Logger.logError(e);
		}

		return result;
	}

	public static PetBattleData.AttackResult loadPetAttackResult() {
		PetBattleData.AttackResult result = PetBattleData.getInstance().new AttackResult();

		try {
			byte[] attackData = getPetAttackDamageData();
			ByteArrayInputStream bais = new ByteArrayInputStream(attackData);
			DataInputStream dis = new DataInputStream(bais);
			result.sourceId = readInt(dis);
			result.targetId = readInt(dis);
			result.damage = readShort(dis);
		} catch (Exception e) {
			Logger.logError(e);
		}

		return result;
	}

	public static PetBattleData.AttackResult loadPetDamageResult() {
		PetBattleData.AttackResult result = PetBattleData.getInstance().new AttackResult();

		try {
			byte[] damageData = getPetDamageData();
			ByteArrayInputStream bais = new ByteArrayInputStream(damageData);
			DataInputStream dis = new DataInputStream(bais);
			result.sourceId = readInt(dis);
			result.targetId = readInt(dis);
			// This record carries one extra int between target and damage, unlike the attack
			// record, so it must be consumed to land on the damage field.
			readInt(dis); // skip an unused value
			result.damage = readShort(dis);
		} catch (Exception e) {
			Logger.logError(e);
		}

		return result;
	}

	public static PetListData.ExpResult loadPetExpResult() {
		PetListData.ExpResult result = null;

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
			SkillElementStats stats = readIslandMonsterInfo(level);
			short str = (short) (baseStr + SkillMath.calcBonus(stats.strGrowth, exp, maxHp));
			short vit = (short) (baseVit + SkillMath.calcBonus(stats.vitGrowth, exp, maxHp));
			short spd = (short) (baseAgi + SkillMath.calcBonus(stats.agiGrowth, exp, maxHp));
			short dex = (short) (baseInt + SkillMath.calcBonus(stats.intGrowth, exp, maxHp));
			short accessory = (short) (baseDex + SkillMath.calcBonus(stats.dexGrowth, exp, maxHp));
			short pos = (short) (baseLuk + SkillMath.calcBonus(stats.lukGrowth, exp, maxHp));

			result = new PetListData.ExpResult(petId, level, name, exp, intimacy, maxHp,
					(short) Math.max(str, 1), (short) Math.max(vit, 1), (short) Math.max(spd, 1), (short) Math.max(dex, 1),
					(short) Math.max(accessory, 1), (short) Math.max(pos, 1), element, raceElement);

			// Gain messages are only logged for non-zero gains.
			if (battleExp != 0) {
				ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getLocalizedString("island_pet_upexp_battle"), name, battleExp));
			}

			if (intimacyExp != 0) {
				ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getLocalizedString("island_pet_loveup_battle"), name, intimacyExp));
			}
		} catch (Exception e) {
			Logger.logError(e);
		}

		// Null when reading failed before the result was built.
		return result;
	}

	private static void applyForceChangeArea() {
		int[] areaData = NativeConnection.loadClientOnlyChangeArea();
		if (areaData == null) {
			ChatLog.getInstance().addMessage(8, 0, "getClientOnlyChangeAreaNative error");
			return;
		}

		int areaId = areaData[0];
		int posX = areaData[1];
		int posZ = areaData[2];
		String[] missingFiles = NativeUnzip.extractAll(AreaTable.getFileList(areaId));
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
				if (DebugConfig.getDebugLevel() == 1) {
					ISFramework.showAlert(String.format("\u30a8\u30ea\u30a2\u79fb\u52d5\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002%d,%d,%d", areaId, posX, posZ));
				}
				return;
			}
		}

		// The login point is set before the scene change so the new area uses these coordinates.
		applyLoginPoint(areaId, posX, posZ);
		SceneController.getInstance().changeArea(areaId, posX, posZ);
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
		boolean inGame = LocalPlayer.getInstance().isLoggedIn();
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
			if (ClientState.getInstance().isMuted()
					|| !ClientState.getInstance().isTrialAllowed() && (channelType == 2 || channelType == 12)) {
				ChatLog log = ChatLog.getInstance();
				String msg = ISFramework.getLocalizedString("ban_mes");
				log.addMessage(8, 0, msg);
				return;
			}
		}

		// Shout (2) and trade (12) are only sent when the client is limited-allowed; every other
		// channel passes this gate regardless.
		if (ClientState.getInstance().isLimited() || channelType != 12 && channelType != 2) {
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
				ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getLocalizedString("format_native_cant_say"), 3));
			}
		} else {
			ChatLog.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("charged_unavailable_for_free_course"));
		}
	}

	public static int checkStorageAndDownload(String[] filesToDownload, boolean extractAfter) {
		int downloadSize = ClientState.getInstance().calcDownloadSize(filesToDownload);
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
				File[] bgmFiles = new File(DebugConfig.basePath + "/bgm").listFiles();
				if (bgmFiles != null) {
					for (int i = 0; i < bgmFiles.length; ++i) {
						bgmFiles[i].delete();
					}
				}

				// StatFs is not refreshed after the deletions, so this reads the same figures as
				// before unless the platform updates them on its own.
				long freedSize = (long) stat.getBlockSize() * stat.getAvailableBlocks();
				Logger.logError(new Exception("dlSize = " + downloadSize), "sdSize = " + storageSize + ", " + freedSize);

				// About 2 MB of free space is the floor below which the user is warned; the
				// download is still started afterwards.
				if (freedSize < 2000000L) {
					ISFramework.showAlert(ISFramework.getLocalizedString("native_SDCapacity_decreases"));
				}
			}
		} catch (Exception e) {
			Logger.logError(e, "sdSize Exception");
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
		ItemData itemData = getItem(readInt(stream));
		if (itemData != null) {
			String dropMsg;
			// The destroy or throw wording follows the game setting; the item is removed either
			// way.
			if (GameState.getInstance().isDestroyOnThrow()) {
				dropMsg = String.format(ISFramework.getLocalizedString("format_native_destroy"), "<" + itemData.name + ">");
			} else {
				dropMsg = String.format(ISFramework.getLocalizedString("format_native_throw"), "<" + itemData.name + ">");
			}

			ChatLog.getInstance().addMessage(11, 0, dropMsg);
			GameState.getInstance().removeItem(itemData.id);
		}
	}

	private static void handleItemUse(DataInputStream stream) throws IOException {
		ItemData itemData = getItem(readInt(stream));
		if (itemData != null) {
			// Silent items produce no use message.
			if (itemData.isSilent()) {
				return;
			}

			String useMsg = String.format(ISFramework.getLocalizedString("format_native_use"), "<" + itemData.name + ">");
			ChatLog.getInstance().addMessage(11, 0, useMsg);
		}
	}

	private static void showItemAcquireFailure(DataInputStream stream) {
		ChatLog.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("native_cant_get_item"));
		ChatLog.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("native_bag_full"));
	}

	private static void handleEquipUpgradeResult(DataInputStream stream) throws IOException {
		// Masked to read the result as unsigned 0..255; only 0 counts as success.
		int resultCode = readByte(stream) & 255;
		Item updatedItem = readItem(stream);
		// Nothing is logged when the upgraded item is not found locally.
		Item cachedItem = GameState.getInstance().findItem(updatedItem.getId());
		if (cachedItem != null) {
			StringBuilder resultMsg = new StringBuilder();
			boolean isSuccess = false;
			boolean isWeapon = false;
			boolean isArmor = false;
			boolean isAdditionalGear = false;

			// Exactly one category applies, checked weapon first, so at most one result message is
			// appended.
			if (cachedItem.isWeapon()) {
				isWeapon = true;
			} else if (cachedItem.isArmor()) {
				isArmor = true;
			} else if (cachedItem.isAdditionalGear()) {
				isAdditionalGear = true;
			}

			int logType;
			if (resultCode == 0) {
				isSuccess = true;
				LocalPlayer.getInstance().setItemUpgraded(updatedItem.getId());
				logType = 11;
			} else {
				logType = 8;
			}

			if (isWeapon) {
				resultMsg.append(ISFramework.getLocalizedString(isSuccess ? "format_native_upgrade_weapon_success" : "format_native_upgrade_weapon_failed"));
			}

			if (isArmor) {
				resultMsg.append(ISFramework.getLocalizedString(isSuccess ? "format_native_upgrade_armor_success" : "format_native_upgrade_armor_failed"));
			}

			if (isAdditionalGear) {
				resultMsg.append(ISFramework.getLocalizedString(isSuccess ? "format_native_upgrade_additional_gear_success" : "format_native_upgrade_additional_gear_failed"));
			}

			ChatLog.getInstance().addMessage(logType, 0, resultMsg.toString());
			// Display mode 1 uses the long item name, any other value the short one.
			String itemName = GameConfig.nameDisplayMode == 1 ? cachedItem.getLongName() : cachedItem.getShortName();
			String acquireMsg = String.format(ISFramework.getLocalizedString("format_native_get"), "<" + itemName + ">");
			ChatLog.getInstance().addMessage(11, 0, acquireMsg);
		}
	}

	private static void handleStatusEffects(DataInputStream stream) throws IOException {
		int targetId = readInt(stream);
		int statusFlags = readInt(stream);
		Actor actor = ActorRegistry.getInstance().findActor(targetId);
		if (actor == null) {
			// Falls back to loading the monster when the id is not a registered actor; if both
			// fail no message is logged.
			actor = loadMonster(targetId);
		}

		if (actor != null) {
			String actorName = actor.getName();

			if ((statusFlags & 1) != 0) {
				String stateMsg = actorName + ISFramework.getLocalizedString("native_state_poizen");
				ChatLog.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 2) != 0) {
				String stateMsg = actorName + ISFramework.getLocalizedString("native_state_paralysis");
				ChatLog.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 32) != 0) {
				String stateMsg = actorName + ISFramework.getLocalizedString("native_state_burned");
				ChatLog.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 8) != 0) {
				String stateMsg = actorName + ISFramework.getLocalizedString("native_state_stan");
				ChatLog.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 16) != 0) {
				String stateMsg = actorName + ISFramework.getLocalizedString("native_state_dark");
				ChatLog.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 4) != 0) {
				String stateMsg = actorName + ISFramework.getLocalizedString("native_state_drain");
				ChatLog.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 64) != 0) {
				String stateMsg = actorName + ISFramework.getLocalizedString("native_state_freeze");
				ChatLog.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 4096) != 0) {
				String stateMsg = actorName + ISFramework.getLocalizedString("native_state_enervation");
				ChatLog.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 8192) != 0) {
				String stateMsg = actorName + ISFramework.getLocalizedString("native_state_dizziness");
				ChatLog.getInstance().addMessage(10, 0, stateMsg);
			}

			if ((statusFlags & 16384) != 0) {
				String stateMsg = actorName + ISFramework.getLocalizedString("native_state_bleed");
				ChatLog.getInstance().addMessage(10, 0, stateMsg);
			}

			// The char literal here is the bit 0x8000 (value 32768), one above the 16384 bleed
			// bit; the flag checks are independent, so several status lines can be logged for one
			// packet, in this fixed order rather than bit order.
			if ((statusFlags & '耀') != 0) {
				String stateMsg = actorName + ISFramework.getLocalizedString("native_state_terror");
				ChatLog.getInstance().addMessage(10, 0, stateMsg);
			}
		}
	}
}
