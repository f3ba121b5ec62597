package com.galnenia.iruna_alpha.Native;

import a0.FishInfo;
import a0.GuildState;
import a0.ItemInstance;
import a0.ItemManager;
import a0.ItemMaster;
import a0.MessageDisplay;
import a0.ProductRecipe;
import a0.ProductResult;
import a0.SkillAction;
import b0.ChatDispatcher;
import b0.ChatLog;
import b0.EffectManager;

import com.galnenia.iruna_alpha.ISFramework;

import android.util.Log;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import g0.FishingConfig;

import k0.StatusManager;
import k0.StorageWindow;

import l0.AvatarEntry;
import l0.LocalPlayer;

import m0.ActorRegistry;

import s0.SceneController;

import u0.GroupManager;

import x.DebugConfig;
import x.GameConfig;
import x.Logger;

import y.AreaManager;

public class NativeConnection {
	private static int			cOffset = 0;
	public static int			counter = 1;
	public static int			debugMode = 0;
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
	public static List<StorageWindow.StorageEntry> loadStorageItemList() {
		List<StorageWindow.StorageEntry> list = new ArrayList<>();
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
				ItemInstance item = new ItemInstance(itemId, itemUuid, itemFlag, quantity);
				item.setParamSum(paramSum);
				ItemMaster master = getItemMaster(itemId);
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
				if (item.hasStar()) {
					item.setStar(star);
				}
				list.add(new StorageWindow.StorageEntry(storageIndex, item));
			}
		} catch (IOException e) {
			Logger.logException(e);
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

			if( GuildState.getInstance().getGuildId() == 0 ) {
				GroupManager.getInstance().openGroupInfoWindow( 5, partnerID, charaID, name, guildName );
			} else {
				if( GameConfig.useNewGroupReject == 1 ) {
					returnGroupNotJoinNew( charaID, partnerID );
				} else {
					returnGroupNotJoin( charaID, partnerID );
				}
			}

		} catch( Exception e) {
			Logger.logException( e );
		}
	}

	/**
	 * Recipes are dropped only when recipeFilterFlag is 1 and GroupManager reports the id hidden.
	 * Any parse failure returns the recipes read so far.
	 */
	public static Vector<ProductRecipe> loadProductRecipes(int productID, int pProductSystem0) {
		Vector<ProductRecipe> recipeList = new Vector<ProductRecipe>();

		try {
			byte [] pTmp = getProductRecipeData(productID, pProductSystem0, GameConfig.productJobType);
			ByteArrayInputStream buf = new ByteArrayInputStream(pTmp);
			DataInputStream data = new DataInputStream(buf);

			int count = readInt(data);

			for( int i=0;i<count;i++ ) {
				int recipeID = readInt(data);
				String s = readString(data);

				if(GameConfig.recipeFilterFlag != 1 || !GroupManager.isRecipeHidden(recipeID) ){
					recipeList.add(new ProductRecipe(recipeID,s));
				}
			}
		} catch (Exception e) {
			Logger.logException( e );
		}

		return recipeList;
	}

	private static void showItemName(DataInputStream data) throws IOException {
		ItemMaster master = getItemMaster(readInt(data));
		if (master != null) {
			try {
				// fails when the item has no name
				master.name.equals("\u672a\u5b9f\u88c5");
			} catch (Exception e) {
				Logger.logError(e, "ierrrare exception");
				return;
			}
			ChatDispatcher.getInstance().addMessage(master.name);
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

			ChatLog.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("skill_cadarerecio_overheat"));
			SceneController.getInstance().getPlayerCharacter().pushState(
					(byte) 2,
					64,
					(byte) 10);

			SkillAction resultSkill = getEffect(3002);
			LocalPlayer player = LocalPlayer.getInstance();
			EffectManager.getInstance().playSkillEffect(resultSkill, player.getActor(), player.getActor(), player.getCharaId(), 0.0F);
		}
		if((result & 2) != 0 && GameConfig.hateEnabled != 0){
			loadHateLogic();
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
			Logger.logException(e);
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
			ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getLocalizedString("group_respond_not"), name));
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Java evaluates arguments left to right, so each addProduct, addReturnItem and addBonusItem
	 * call reads its ints in wire order. Products and returns are (int, int) pairs and bonuses are
	 * (int, int, int) triples. All three sections are count-prefixed and must be read in this
	 * sequence.
	 */
	public static ProductResult loadProductResult() {
		ProductResult result = new ProductResult();
		try {
			byte[] productResultData = getProductResultData();
			ByteArrayInputStream buf = new ByteArrayInputStream(productResultData);
			DataInputStream data = new DataInputStream(buf);
			result.resultCode = readInt(data);
			result.productId = readInt(data);
			result.productCount = readInt(data);
			int productNum = readInt(data);
			int i = 0;
			for (int j = 0; j < productNum; j++) {
				result.addProduct(readInt(data), readInt(data));
			}
			int returnNum = readInt(data);
			for (int j = 0; j < returnNum; j++) {
				result.addReturnItem(readInt(data), readInt(data));
			}
			int bonusNum = readInt(data);
			for (; i < bonusNum; i++) {
				result.addBonusItem(readInt(data), readInt(data), readInt(data));
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return result;
	}

	private static void showItemNameWithSlots(DataInputStream data) throws IOException {
		int itemId = readInt(data);
		byte slotCount = readByte(data);
		byte starFlag = readByte(data);
		ItemMaster master = getItemMaster(itemId);
		if (master != null) {
			try {
				// fails when the item has no name
				master.name.equals("\u672a\u5b9f\u88c5");
			} catch (Exception e) {
				Logger.logError(e, "ierrrare exception");
				return;
			}
			String name = master.name;
			for (int i = 0; i < slotCount; i++, i = (byte) i) {
				name = name + "\u25c7";
			}
			String message = starFlag != 0 ? name + "\u2606" : name;
			ChatDispatcher.getInstance().addMessage(message);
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
			Logger.logError(e, "err DMFS:");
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
			Logger.logException(e);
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
				if (charaID == LocalPlayer.getInstance().getCharaId() || text.replaceAll("\\s|\u3000|\\n", "").length() != 0) {
					map.put(charaID, text);
				}
			}
		} catch (Exception e) {
			if (DebugConfig.getLogLevel() == 1) {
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
	public static ProductResult loadProductResultSlotAndStar() {
		ProductResult result = new ProductResult();
		try {
			byte[] productResultDataSlotAndStar = getProductResultDataSlotAndStar();
			ByteArrayInputStream buf = new ByteArrayInputStream(productResultDataSlotAndStar);
			DataInputStream data = new DataInputStream(buf);
			result.resultCode = readInt(data);
			result.productId = readInt(data);
			result.productCount = readInt(data);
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
					array.append(itemId, result.createEntry(itemId, count, slot, star));
				} else {
					// same item again: add up the count
					ProductResult.ProductEntry entry = (ProductResult.ProductEntry) array.valueAt(indexOfKey);
					entry.count += count;
					// Appending an existing key rewrites that key's value, so the merged entry
					// stays in its place.
					array.append(itemId, entry);
				}
			}
			for (int j = 0; j < array.size(); j++) {
				result.addEntry((ProductResult.ProductEntry) array.valueAt(j));
			}
			int returnNum = readInt(data);
			for (int j = 0; j < returnNum; j++) {
				result.addReturnItem(readInt(data), readInt(data));
			}
			int bonusNum = readInt(data);
			for (; i < bonusNum; i++) {
				result.addBonusItem(readInt(data), readInt(data), readInt(data));
			}
		} catch (Exception e) {
			// Failures are reported only to debug users. The partially filled result is still
			// returned.
			if (LocalPlayer.getInstance().isDebugUser()) {
				ISFramework.showDebugMessage("ProductionResultData Exception@" + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Level and result type are read as unsigned bytes, 0 to 255. Result 0 means learned, shown as
	 * "learn" at level 1 and "level up" otherwise. Results 1 to 5 map to the failure texts. Any
	 * other value yields an empty message, which is not posted. Nothing is shown if the skill id
	 * has no SkillAction.
	 */
	public static void showSkillLearnResult(DataInputStream data) throws IOException {
		int skillId = readInt(data);
		int level = readByte(data) & 0xff;
		int resultType = readByte(data) & 0xff;
		SkillAction skill = getEffect(skillId);
		if (skill != null) {
			int color = 6;
			String message;
			if (resultType != 0) {
				String key;
				if (resultType != 1) {
					if (resultType == 2) {
						message = "<" + skill.getName() + ">" + ISFramework.getLocalizedString("native_not_enough_level");
						color = 8;
					} else if (resultType == 3) {
						message = String.format(ISFramework.getLocalizedString("format_native_already_learn"), "<" + skill.getName() + " Lv" + level + ">");
						color = 8;
					} else if (resultType == 4) {
						message = String.format(ISFramework.getLocalizedString("format_native_not_learn"), "<" + skill.getName() + ">");
						color = 8;
					} else if (resultType != 5) {
						message = "";
					} else {
						key = "native_cant_learn_level";
						message = ISFramework.getLocalizedString(key);
						color = 8;
					}
				} else {
					key = "native_cant_skill";
					message = ISFramework.getLocalizedString(key);
					color = 8;
				}
			} else {
				skill.getName();
				if (level == 1) {
					message = String.format(ISFramework.getLocalizedString("format_native_learn"), "<" + skill.getName() + ">");
				} else {
					message = String.format(ISFramework.getLocalizedString("format_native_level_up"), "<" + skill.getName() + ">");
				}
			}
			if (message.length() > 0) {
				ChatLog.getInstance().addMessage(color, 0, message);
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
			if (resultData != null && FishingConfig.getInstance().getResultNotifyMode() == 1) {
				ByteArrayInputStream buf = new ByteArrayInputStream(resultData);
				DataInputStream data = new DataInputStream(buf);
				FishInfo fish = new FishInfo();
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
								fish = getFishInfo(fishId);
							}
							int size = readInt(data);
							ChatLog.getInstance().addMessage(7, 0,
									String.format(ISFramework.getLocalizedString("fishing_otherplayer_result"), playerName, fish.name,
									Integer.valueOf(size / 10), Integer.valueOf(size % 10)));
						}
						i++;
						continue;
					}
					if (LocalPlayer.getInstance().isDebugUser()) {
						ChatLog.getInstance().addMessage(8, 0, "\u91e3\u679c\u901a\u77e5\u5931\u6557");
					}
					break;
				}
				data.close();
				buf.close();
				return;
			}
			return;
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Each entry reads POS_NUM pairs of (int value, byte flag), 5 bytes per position. The vector
	 * is then padded with empty entries up to maxIndex + 1. If count already reaches that, nothing
	 * is added.
	 */
	public static Vector<StatusManager.StatusEntry> loadArucristaStatus() {
		Vector<StatusManager.StatusEntry> vector = new Vector<>();
		try {
			byte[] arucristaStatusData = getArucristaStatusData();
			ByteArrayInputStream buf = new ByteArrayInputStream(arucristaStatusData);
			DataInputStream data = new DataInputStream(buf);
			int count = readInt(data);
			for (int i = 0; i < count; i++) {
				StatusManager.StatusEntry entry = StatusManager.getInstance().new StatusEntry();
				for (int j = 0; j < StatusManager.StatusPos.POS_NUM.ordinal(); j++) {
					entry.setStatus(j, readInt(data), readByte(data));
				}
				vector.add(entry);
			}
			// fill up with empty entries
			for (; count < StatusManager.getInstance().getCurrentData().maxIndex + 1; count++) {
				vector.add(StatusManager.getInstance().new StatusEntry());
			}
		} catch (Exception e) {
			Logger.logException(e);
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
			if (DebugConfig.getLogLevel() == 1) {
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
			Logger.logException(e);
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
		if (AreaManager.getInstance().getCurrentId() != areaId && LocalPlayer.getInstance().isDebugUser()) {
			ISFramework.showDebugMessage("\u53cb\u597dmob\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
			return;
		}
		ActorRegistry.getInstance().setFriendly(mobId, true);
		ActorRegistry.getInstance().setNonHostile(mobId, true);
	}

	/**
	 * Nothing is posted when the equipped uuid has no matching item in ItemManager.
	 */
	private static void showStarChangeMessage(int index) {
		int itemUuid = LocalPlayer.getInstance().getEquipItemUuid(index);
		ItemInstance item = ItemManager.getInstance().findItem(itemUuid);
		if (item != null) {
			String itemName = item.getDisplayName();
			String starText = SceneController.getInstance().getPlayerCharacter().getStarLabel(item.getStarValue());
			String message = String.format(ISFramework.getLocalizedString("native_item_use_starchange"), itemName, starText);
			ChatLog.getInstance().addMessage(10, 0, message);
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
			data.close();
			buf.close();
		} catch (IOException e) {
			Logger.logException(e);
		}
		return vector;
	}
}
