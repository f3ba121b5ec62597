package com.galnenia.iruna_alpha.Native;
import android.util.Log;

import charge.ChargeIslandItem;
import charge.ChargeIslandShop;

import com.galnenia.iruna_alpha.ISFramework;

import core.DebugConfig;
import core.GameConfig;
import core.Logger;

import data.CharaProfile;
import data.Inventory;
import data.Item;
import data.ItemMaster;
import data.NameCodec;
import data.ServerEntry;
import data.StorageNotice;
import data.SynthesisItemInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import menu.ItemMenu;

import player.LocalPlayer;

import relic.RelicSynthesis;

import seed.SeedManager;

import stall.StallManager;
import stall.StallShelf;

import ui.ChatLog;
import ui.StampCard;

import world.World;

public class NativeConnection {
	public static int debugMode = 0;

	private static class ChatLine {
		public String name;
		public String label;
		public int count;
		public int channelType;
	}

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
					sid = NameCodec.getInstance().decode(sid,id);

					short icon = readShort(stream);//icon
					// An icon index outside World.icons falls back to 0, so the lookup in
					// setBasicInfo cannot go out of range.
					if(World.icons.length <= icon || icon < 0){
						icon = 0;
					}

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
							user.setAppearance(i, color_c, color_rgb, color_a, long_normal, long_per, font_id);
					}

			   	user.setBasicInfo(id, sid, World.icons[icon], clan, (int) time, birthday, height);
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
							e.load = banshing;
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
					Logger.log(e);
					e.printStackTrace();
			}
			return null;
	}

	public static void refreshStallShelf() {
			StallShelf shelf = StallManager.getInstance().getShelf();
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
					ChatLog.getInstance().addMessage(8, 0, time + ISFramework.getText("native_logout_line_one"));
					ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_logout_line_two"));

			} catch (IOException e) {
					Logger.log(e);
					e.printStackTrace();
			}
	}

	public static Item readItem(DataInputStream stream) throws IOException {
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

			Item item = new Item(id, count, attr, durability);
			item.setAugmentCount((short) aLauTimes);
			// Stackable items ignore gems, forge level, start time and remake. Those fields are
			// still read to keep the stream position.
			if (!item.isStackable()) {
					item.setGems(gems);
					item.setForgeLevel(forgeLevel);
					item.setStartTime(startTime);
					item.setRemake(reToNo);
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

				ItemMaster item = nativeGetIslandItemConfig(itemId);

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
					if (DebugConfig.getLevel() == 1) {

						ItemMaster nativeItem = nativeGetItemConfig(chargeItem.getItemId());
						if (nativeItem != null && !nativeItem.name.equals("未実装")) {
							if ((nativeItem.chargeType) == 2) {
								ChatLog.getInstance().addMessage(7, 0, "無課金アイテムが課金アイテムとして登録されています");
								ChatLog.getInstance().addMessage(7, 0, nativeItem.name + "(" + chargeItem.getItemId() + ")");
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
				Vector<Item> itemVector = Inventory.getInstance().getItems(6);
				Inventory.getInstance().clearItems();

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
						Item item = new Item(id, count, attr, durability);
						ItemMaster master = nativeGetItemConfig(id);
						// An entry with no master config is dropped and never added to the
						// inventory, but its bytes have already been read, so the stream stays
						// aligned.
						if (master != null) {
							item.setPrice(master.price);
							item.setSellPrice(master.sellPrice);
							item.setChargeType(master.chargeType);
							item.setAugmentCount(aLauTimes);
							if (!item.isStackable()) {
									item.setGems(gems);
									item.setForgeLevel(forgeLevel);
									item.setStartTime(startTime);
									item.setRemake(reToNo);
							}
							if (item.isForgeable()) {
									item.setForgeLevel(forgeLevel);
							}

							// The previous entry is matched on its unique id against the value
							// read into count. When it matches, a lock or unlock message is posted
							// only if the lock state changed, and the old sort index is always
							// kept.
							Item inventoryItem = null;
							for(Item owned : itemVector){
								if(owned.getUniqueId() == count){
									inventoryItem = owned;
									break;
								}
							}

							if(inventoryItem != null){
								if(!inventoryItem.isLocked() && item.isLocked()){
									ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getText("format_native_lock"), master.name));
								}else if(inventoryItem.isLocked() && !item.isLocked()){
									ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getText("format_native_unlock"), master.name));
								}
								item.setSortIndex(inventoryItem.getSortIndex());
							}

							Inventory.getInstance().addItem(item);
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
					ChatLog.getInstance().addMessage(8, 0, ISFramework.getText("native_cant_get_item_exchange"));
					Inventory.getInstance().resetExchange();
					Inventory.getInstance().resetExchangeSelection();
					Inventory.getInstance().getExchangeItems().clear();
				}

				stream.close();
				bais.close();
		} catch (Exception e) {
				Logger.log(e);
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
					StampCard.getInstance().setStamps(survivalArray);
					return true;
				}
		} catch (Exception e) {
				Logger.log(e);
		}
		if (!StampCard.getInstance().isLoaded()) {
			StampCard.getInstance().setLoaded(true);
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
					if(LocalPlayer.getInstance().isDebug()) {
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

	public static boolean applyResultRelicCrystaItem(Item item) {
			byte[] byteArray = getComResultRelicCrystaItem();
			// An empty result is treated as failure before any parsing.
			if(byteArray.length == 0){
					if(LocalPlayer.getInstance().isDebug()) {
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
						if(LocalPlayer.getInstance().isDebug()) {
							ISFramework.debugLog("Exception setResultRelicCrystaItemInfo idが違います。");
						}
					}
			} catch (IOException e) {
					if(LocalPlayer.getInstance().isDebug()) {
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

					Vector<Item> itemVector = new Vector<>();

					byte[] byteArray = getChargeItemList();
					ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
					DataInputStream stream = new DataInputStream(bais);
					int entries = 0;
					entries = readInt(stream);
					for (int i = 0; i < entries; i++) {
							long iid = readLong(stream);        //iid
							int id = readInt(stream);            //id
							short count = readShort(stream);    //count
							ItemMaster nativeItem = nativeGetItemConfig(id);
							Item item = new Item(id, 0, (byte) 64, count);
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
					Vector<Item> nowItems = Inventory.getInstance().getChargeItems();
					for (Item a : nowItems) {
							itemVector.add(a);
					}

					Inventory.getInstance().setChargeItems(itemVector);

			} catch (Exception e) {
					Logger.log(e);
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

	public static Vector<Item> loadStorageItems(int server) {
		Vector<Item> itemVector = new Vector<Item>();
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
						Item item = new Item(id, count, attr, durability);
						item.setAugmentCount(aLauTimes);
						ItemMaster master = nativeGetItemConfig(id);

						// This assumes every storage id has a master config. A null master throws
						// and ends the loop, and the items collected so far are still returned.
						item.setName(master.name);
						item.setIcon(master.icon);
						item.setChargeType(master.chargeType);
						item.setCategory(master.category);
						item.setEffect(master.effect);
						if (!item.isStackable()) {
								item.setGems(gems);
								item.setForgeLevel(forgeLevel);
								item.setStartTime(startTime);
								item.setRemake(reToNo);
						}

						// Forgeable items get their forge level even when they are stackable and
						// skipped the block above.
						if (item.isForgeable()) {
								item.setForgeLevel(forgeLevel);
						}
						// split stacks above 99 into separate entries
						if(item.isStackable() && item.getCount() > 99){
								while(item.getCount() > 99){

									Item temp = item.clone();

									temp.setCount((short)99);
									item.setCount((short)(item.getCount() - 99));
									itemVector.add(temp);
								}
						}
						itemVector.add(item);
				}
		} catch (Exception e) {
				Logger.log(e);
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
				Logger.log(e);
				if(LocalPlayer.getInstance().isDebug()) {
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
								sid = NameCodec.getInstance().decode(line.name,line.count);
							}
							ChatLog.getInstance().addChat(line.channelType, line.count, line.label, sid, 0);
					}

					stream.close();
					bais.close();
			} catch (IOException e) {
					e.printStackTrace();
					Logger.log(e);
			}
	}

	public static int resolveStartPoint(int startPoint,byte[] extraData){
			try {
					byte[] byteArray = getStartPoint();

					// With no stored start point, mode 1 keeps the caller's start point and every
					// other mode uses 200.
					if(byteArray == null){
							boolean needDialog = LocalPlayer.getInstance().getStartPointMode() == 1;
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
					// An id that is not selectable falls back to 200.
					if(World.isSelectableStartPoint(id)){
							stream.close();
							bais.close();
							return id;
					}else{
							stream.close();
							bais.close();
							return 200;
					}

			} catch (Exception e) {
					Logger.logWithTag(e, "LoginError");
					return startPoint;
			}
	}
}
