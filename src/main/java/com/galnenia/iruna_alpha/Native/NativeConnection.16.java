package com.galnenia.iruna_alpha.Native;
import game.ChatNameResolver;
import game.CustomerMission;
import game.Item;
import game.ItemMaster;
import game.MascotManager;
import game.TradeItemList;
import game.TransformItem;
import game.TransformItemManager;
import game.TransformMaster;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import view.ChatLog;
import view.DamageEffectBuilder;

import com.galnenia.iruna_alpha.ISFramework;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import storage.StorageData;

import window.MailData;
import window.TransformItemWindow;

import player.EmotionManager;
import player.LocalPlayer;

import scene.LoginScene;

import core.DebugConfig;
import core.FrameTimer;
import core.GameConfig;
import core.Logger;

public class NativeConnection {
	public static native void warpSavePoint();


	//--------------------------------------------------------------------------
	// Read an item list with a slot key and an extra value per item into the given storage.
	//--------------------------------------------------------------------------
	private static void loadStorageItems(StorageData storage, byte[] pByte) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(pByte);
			DataInputStream dis = new DataInputStream(bais);

			storage.boxType = readShort(dis);
			int count = readInt(dis);
			for (int i = 0; i < count; i++) {
				short key = readShort(dis);

				int ID = readInt(dis);
				int positionID = readInt(dis);
				byte socketCount = readByte(dis);
				short enchant = readShort(dis);
				int socketIDs[] = new int[2];
				for (int j = 0; j < socketIDs.length; j++) {
					socketIDs[j] = readInt(dis);
				}
				short useLimit = readShort(dis);
				short slotIndex = readShort(dis);
				byte skillcount = readByte(dis);
				short expireDate = readShort(dis);

				Item zitem = new Item(ID, positionID, socketCount, enchant);
				ItemMaster mitem = getItem(ID);
				zitem.setName(mitem.name);
				zitem.setCategory(mitem.category);
				zitem.setPrice(mitem.price);
				zitem.setWeight(mitem.weight);
				zitem.setRarity(mitem.rarity);
				zitem.setType(mitem.type);
				zitem.setIconId(mitem.iconId);
				zitem.setLevel(mitem.level);
				// Stackable items reuse the enchant field as the stack amount; socket ids, slot
				// index, skill count and expiry are read but kept only for non-stackable items, so
				// the stream position stays the same either way.
				if (!zitem.isStackable()) {
					zitem.setSocketIds(socketIDs);
					zitem.setUseLimit(useLimit);
					zitem.setSlotIndex(slotIndex);
					zitem.setSkillCount(skillcount);
					zitem.setAmount(1);
					zitem.setExpireDate(expireDate);
				} else {
					zitem.setAmount(enchant);
				}
				// Applied again after the stackable split so an item that reports a use limit gets
				// it even when stackable.
				if (zitem.hasUseLimit()) {
					zitem.setUseLimit(useLimit);
				}
				// The trailing int is read after the item fields, so the record layout is key,
				// item fields, then one extra int; it must stay last in the loop or every later
				// record shifts.
				storage.addItem(key, zitem, readInt(dis));
			}
		} catch (Exception e) {
			Logger.report(e);
		}
	}


	//--------------------------------------------------------------------------
	// Send draw party setting to Remote server 
	//--------------------------------------------------------------------------
	public static void sendPartySettings(int _chk)
	{
		// Only forwarded when the party draw setting equals 1; any other value drops the request.
		if (GameConfig.partyDrawEnabled == 1){
			sendDrawPartySettingsToServer(_chk);
		}
	}

	
	
	//--------------------------------------------------------------------------
	// Get the ReachChatLog data.                                               
	//--------------------------------------------------------------------------
	public static void dispatchChatInfo() {
		byte[] pByte = null;
		
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		
		try{
			pByte = getChatInfo();

			bais = new ByteArrayInputStream(pByte);
			dis = new DataInputStream(bais);

			int chatInfoCnt = readInt(dis);
			String strName = null;
			String strMsg = null;
			int iChannelType;
			for(int i=0; i<chatInfoCnt; i++) {
				boolean ieAutochat = false;
				int nPriority = 0;

				
				// 1人分のchatInf 
				strName = readString(dis);
				strMsg = readString(dis);
				iChannelType = readInt(dis);
				int nJieId = readInt(dis);
				
				if(DebugConfig.getDebugMode() == 1 &&
						strMsg.length() > 0 &&
						strMsg.startsWith("HateLog,") == true) {
					DamageEffectBuilder.getInstance().addHateLog(strMsg);
				}
				
				int nJiePos = 0;
				// An id of 1 on channel 0 with an empty name marks a possible auto chat whose text
				// has the form "#<id>,<message>"; for "#42,hello" the id becomes 42 and the
				// message "hello".
				if(nJieId == 1){
					if(iChannelType == 0 && strName.length() <= 0){
						if(strMsg.startsWith("#")){
							nJiePos = strMsg.indexOf(",");
							
							// Without a comma the message stays as it is and is logged as normal
							// chat, though its priority still becomes 10.
							if(nJiePos !=  -1){
								try{
									String tmpStr = strMsg.substring(nJiePos+1);
									nJieId = Integer.parseInt(strMsg.substring(1, nJiePos));
									strMsg = tmpStr;
									
									ieAutochat = true;
								}catch (Exception e) {
								}
							}
							
							nPriority = 10;
						}
					}
				}
				if(ieAutochat){
					ChatLog.getInstance().addAutoChat(nJieId, iChannelType, strMsg, strName, nPriority);
				}else{
					// Name resolution applies only to normal chat; auto chat keeps the raw name.
					if(GameConfig.chatNameResolveEnabled == 1){
						strName = ChatNameResolver.getInstance().resolve(strName, iChannelType);
					}
					ChatLog.getInstance().addChat(nJieId, iChannelType, strMsg, strName, nPriority);
				}
			}
			
			dis.close();
			bais.close();
		} catch (IOException e) { 
			e.printStackTrace(); 
			Logger.report(e);
		}
	}


	//--------------------------------------------------------------------------
	// Request the content of mail
	//--------------------------------------------------------------------------
	public static MailData loadMailBody(int mailid, String dbname) {
		byte[] pByte = null;

		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		MailData ret = new MailData();
		
		try {
			pByte = getMailBody(mailid, dbname);
			// A null buffer yields an empty MailData rather than null, so callers need not check
			// for null.
			if(pByte == null){
				return ret;
			}
			
			bais = new ByteArrayInputStream(pByte);
			dis = new DataInputStream(bais);
			
			ret.id = readInt(dis);
			ret.title = readString(dis);
			ret.sender = readString(dis);
			ret.sendDate = readString(dis);
			ret.body = readString(dis);
			// Type and state arrive as ints but only the low byte is kept, so 0x1FF becomes
			// (byte)0xFF, i.e. -1.
			ret.type = (byte) (readInt(dis) & 0xFF);
			ret.state = (byte) (readInt(dis) & 0xFF);
			ret.attachmentCount = readInt(dis);
			
			// Types outside 0 to 15 are reset to 0 and the text replaced, so a bad record still
			// shows instead of failing later.
			if(ret.type < 0 || ret.type >= 0x10){
				ret.type = 0;
				ret.title = "DATA ERROR";
				ret.body = "DATA ERROR";
			}
			
			ret.refresh(true, true);

		}catch (IOException e) {
			Logger.report(e);
			e.printStackTrace();
		}
		

		return ret;
	}
	
	//--------------------------------------------------------------------------
	// Read one item record from the stream.
	//--------------------------------------------------------------------------
	public static Item readItem2(DataInputStream dis) throws IOException{
		int ID = readInt(dis);
		Item zitem = null;
		
		int positionID = readInt(dis);
		byte socketCount = readByte(dis);
		short enchant = readShort(dis);
		int socketIDs[] = new int[2];
		for (int j = 0; j < socketIDs.length; j++) {
			socketIDs[j] = readInt(dis);
		}
		short useLimit = readShort(dis);
		short slotIndex= readShort(dis);
		byte skillcount = readByte(dis);
		short expireDate = readShort(dis);
		
		zitem = new Item(ID, positionID, socketCount, enchant);
		ItemMaster mitem = getItem(ID);
		zitem.setName(mitem.name);
		zitem.setCategory(mitem.category);
		zitem.setType(mitem.type);
		zitem.setRarity(mitem.rarity);
		zitem.setIconId(mitem.iconId);
		
		// For stackable items enchant holds the amount; the other fields are read only to advance
		// the stream.
		if (!zitem.isStackable()) {
			zitem.setSocketIds(socketIDs);
			zitem.setUseLimit(useLimit);
			zitem.setSlotIndex(slotIndex);
			zitem.setSkillCount(skillcount);
			zitem.setAmount(1);
			zitem.setExpireDate(expireDate);
		}else{
			zitem.setAmount(enchant);
		}
		if (zitem.hasUseLimit()) {
			zitem.setUseLimit(useLimit);
		}
		
		return zitem;
	}
		
	//--------------------------------------------------------------------------
	// Put the login scene into the showing state.
	//--------------------------------------------------------------------------
	public static void showShowingState(){
		LoginScene.getInstance().setState(LoginScene.State.STATE_SHOWING);
		LoginScene.getInstance().showMessage(4, 0, 0, "");
	}
	
	//--------------------------------------------------------------------------
	// Send the emotion info to Remote server
	//--------------------------------------------------------------------------
	public static void handleEmotion(int eid){
		boolean isLoop = EmotionManager.getInstance().isLoopEmotion(eid);
		boolean isReflect = EmotionManager.getInstance().isReflectEmotion(eid);
		// A repeat emotion that is neither loop nor reflect is sent as the loop id and returns
		// before the emotion plays; every other case clears the loop id to 0 first.
		if(isLoop != true && isReflect != true){
			if(EmotionManager.getInstance().isRepeatEmotion(eid)){				
				SendLoopEmotionIDToServer(eid);
				return;
			}
		}else{
			// Reflect emotions pass 0 and loop emotions pass 1.
			if(isReflect){
				continuousEmotion(0);
			}else{
				continuousEmotion(1);
			}
		}
		SendLoopEmotionIDToServer(0);
		emotion(eid);
	}

	/**
	 * Retrieves the index and related information of the clients only changing areas from native code.
	 * 
	 * @return An array of integers containing area index and associated data.
	 */

	public static int[] loadClientOnlyChangeArea(){
		// Returns null on no data or on any read error; otherwise {index, magicNum, mapIndex}.
		byte[] data = getClientOnlyChangeArea();
		
		if(data == null){
			return null;
		}

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			int index = readInt(dis);
			int magicNum = readInt(dis);
			int mapIndex = readInt(dis);

			int[] ret = new int[3];
			ret[0] = index;
			ret[1] = magicNum;
			ret[2] = mapIndex;

			return ret;
		} catch (Exception e) {
		}

		return null;
	}
	
	//--------------------------------------------------------------------------
	// Get the mail's item
	//--------------------------------------------------------------------------
	public static Item loadMailItems(int mailid, String dbname) {
		byte[] pByte = null;
		
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		Item zitem = null;
		Vector zitemlist = null;
		
		try {
			pByte = getMailItem(mailid, dbname);
			zitemlist = new Vector();
			
			// The list is created before the null check, so a null buffer returns null without
			// touching it.
			if(pByte == null){
				return null;
			}
			bais = new ByteArrayInputStream(pByte);
			dis = new DataInputStream(bais);
			
			int tradecount = readInt(dis);
			for (int i = 0; i < tradecount; i++) {
				
				int ID = readInt(dis);
				
				int positionID = readInt(dis);
				byte socketCount = readByte(dis);
				short enchant = readShort(dis);
				int socketIDs[] = new int[2];
				for (int j = 0; j < socketIDs.length; j++) {
					socketIDs[j] = readInt(dis);
				}
				short useLimit = readShort(dis);
				short slotIndex= readShort(dis);
				byte skillcount = readByte(dis);
				short expireDate = readShort(dis);
				
				zitem = new Item(ID, positionID, socketCount, enchant);
				zitem.setExpireDate(expireDate);
				
				ItemMaster mitem = getItem(ID);
				zitem.setName(mitem.name);
				zitem.setCategory(mitem.category);
				zitem.setType(mitem.type);
				zitem.setRarity(mitem.rarity);
				zitem.setIconId(mitem.iconId);
				if (!zitem.isStackable()) {

					zitem.setSocketIds(socketIDs);
					zitem.setUseLimit(useLimit);
					zitem.setSlotIndex(slotIndex);
					zitem.setSkillCount(skillcount);
				}
				if (zitem.hasUseLimit()) {
					zitem.setUseLimit(useLimit);
				}
				
				// Stacks over 99 are split into pieces of 99 ahead of the remainder; 250 gives 99,
				// 99, 52.
				if (zitem.isStackable()){
					if (zitem.getQuantity() > 99 ){
						while ((zitem.getQuantity() > 99 )) {
							Item newitem = zitem.clone();
							newitem.setQuantity((short) 99);
							zitem.setQuantity((short) (zitem.getQuantity() - 99));
							zitemlist.add(newitem);
						}
					}
				}
				zitemlist.add(zitem);
			}
		} catch (Exception e)  {
			Logger.report(e);
			return null;
		}
		if (zitemlist.size() == 0) {
			return null;
		} else {
			// Only the first element is returned, so with a split stack the caller gets a piece of
			// 99, not the full amount.
			zitem = (Item)zitemlist.firstElement();
			return zitem;
		}

	}
		
	//--------------------------------------------------------------------------
	// Request the items the other player offers in a trade.
	//--------------------------------------------------------------------------
	public static TradeItemList loadTradeOtherItems() {
		byte[] pByte = null;
		
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		
		TradeItemList ret = new TradeItemList();
		
		try {
			pByte = getTradeOtherItemList();
			// A null buffer yields an empty list, not null.
			if(pByte == null){
				return ret;
			}

			bais = new ByteArrayInputStream(pByte);
			dis = new DataInputStream(bais);

			// Order matters: trade id, gold, count, then the item records.
			ret.setTradeId(readInt(dis));
			ret.setGold(readInt(dis));
			
			final int n = readInt(dis);
			for(int i=0; i<n; i++) {
				int itemIndex = readInt(dis);
				
				int position = readInt(dis);
				byte socketCount = readByte(dis);
				short enchant = readShort(dis);
				int socketIDs[] = new int[2];
				for (int j = 0; j < socketIDs.length; j++) {
					socketIDs[j] = readInt(dis);
				}
				short useLimit = readShort(dis);
				short slotIndex= readShort(dis);
				byte skillcount = readByte(dis);
				short expireDate = readShort(dis);
				
				Item zitem = new Item(itemIndex, position, socketCount, enchant);
				ItemMaster mitem = getItem(itemIndex);
				zitem.setName(mitem.name);
				zitem.setCategory(mitem.category);
				zitem.setType(mitem.type);
				zitem.setIconId(mitem.iconId);
				if (!zitem.isStackable()) {

					zitem.setSocketIds(socketIDs);
					zitem.setUseLimit(useLimit);
					zitem.setSlotIndex(slotIndex);
					zitem.setSkillCount(skillcount);
					
					zitem.setAmount(1);
					zitem.setExpireDate(expireDate);
				}else{
					zitem.setAmount(enchant);					
				}
				
				if (zitem.hasUseLimit()) {
					zitem.setUseLimit(useLimit);
				}
				ret.addItem(zitem);
			}

			dis.close();
			bais.close();
		} catch (IOException e) { 
			Logger.report(e);
			e.printStackTrace(); 
		}

		return ret;
	}

	//--------------------------------------------------------------------------
	// Send the Connect Server action to JNI.
	//--------------------------------------------------------------------------
	public static void connectToServer(String address, int port){
		int isBridge = 1;
		// Only the login server's exact address and port count as a direct connection; any other
		// target is sent with the bridge flag set to 1.
		if(address.equals(LoginScene.getServerAddress()) && port == LoginScene.getServerPort()) {
			isBridge = 0;
		}
		startConnectServer(address, port, isBridge);
	}
	
	//--------------------------------------------------------------------------
	// Log pending Jni Error                                                 
	//--------------------------------------------------------------------------
	public static void logPendingError() {
		String err = flushErrorLog();
		// An empty error string logs nothing; the new Exception only supplies a stack trace for
		// the report.
		if (err.length() > 0) Logger.reportMessage(new Exception(), err, true);
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow$(Throwable x) throws T {
		throw (T)x;
	}


	/**
	 * Retrieves the list of customer missions from native code
	 * and deserializes them into a SparseArray of CustomerMission objects.
	 *
	 * @return A SparseArray mapping mission IDs to CustomerMission objects, or null if
	 *         an error occurs or no data is available.
	 */
	public static SparseArray<CustomerMission> loadCustomerMissions() {
	    byte[] pByte = getCustomerMissionList();
	    if (pByte == null) {
	        return null;
	    }

	    ByteArrayInputStream bais = new ByteArrayInputStream(pByte);
	    DataInputStream dis = new DataInputStream(bais);
	    SparseArray<CustomerMission> missionsMap;

	    try {
	        int count = readInt(dis);
	        missionsMap = new SparseArray<CustomerMission>();

	        for (int i = 0; i < count; ++i) {
	            int missionId = readInt(dis);
	            int steps = readInt(dis);

	            CustomerMission mission = new CustomerMission();

	            // Each step overwrites the mission's step id, conditions and rewards, so after the
	            // loop the mission holds only the last step's values.
	            for (int j = 0; j < steps; ++j) {
	                mission.setStepId(readInt(dis));

	                // Read 10 shorts
	                short[] shortArray = new short[10];
	                for (int k = 0; k < shortArray.length; ++k) {
	                    shortArray[k] = readShort(dis);
	                }
	                mission.setConditions(shortArray);

	                // Read reward items
	                int itemCount = readInt(dis);
	                List<CustomerMission.RewardItem> itemList = new ArrayList<CustomerMission.RewardItem>();
	                for (int k = 0; k < itemCount; ++k) {
	                    CustomerMission.RewardItem cItem = new CustomerMission.RewardItem();
	                    cItem.setId(readInt(dis));
	                    cItem.setCount(readShort(dis));
	                    itemList.add(cItem);
	                }
	                mission.setRewardItems(itemList);

	                // Read small reward items
	                int smallItemCount = readInt(dis);
	                ArrayList<CustomerMission.SubReward> smallItemList = new ArrayList<CustomerMission.SubReward>();
	                for (int k = 0; k < smallItemCount; ++k) {
	                    CustomerMission.SubReward szItem = new CustomerMission.SubReward();
	                    szItem.setCount(readShort(dis));
	                    szItem.setIndex(readShort(dis));
	                    smallItemList.add(szItem);
	                }
	                mission.setSubRewards(smallItemList);
	            }

	            missionsMap.append(missionId, mission);
	        }
	    } catch (Exception e) {
	        if (DebugConfig.getDebugMode() == 1) {
	            String err = "getCustomerMissionListFromNative " + e;
	            ISFramework.showDebugLog(err);
	            return null;
	        }
	        return null;
	    } finally {
	        try {
	            dis.close();
	        } catch (IOException e) {
	            // ignore close failure
	        }
	        try {
	            bais.close();
	        } catch (IOException e) {
	            // ignore close failure
	        }
	    }

	    return missionsMap;
	}
	/**
	 * Retrieves the list of equipped mascots from native code and
	 * populates the equipment storage in {@code MascotManager}.
	 */
	public static void loadEquipMascots() {
	    try {
	        byte[] pByte = getEquipMascotList();
	        if (pByte == null) {
	            return;
	        }

	        ByteArrayInputStream bais = new ByteArrayInputStream(pByte);
	        DataInputStream dis = new DataInputStream(bais);

	        int count = readInt(dis);
	        for (int i = 0; i < count; ++i) {
	            int mascotId = readInt(dis);
	            int mascotIdHex = readInt(dis);
	            int mascotData2 = readInt(dis);

	            // Slots are cleared and filled by list position, so slots at or beyond the count
	            // keep their old contents.
	            MascotManager.getInstance().clearSlot(i);
	            MascotManager.getInstance().setMascot(i, mascotId, mascotIdHex, mascotData2);
	        }

	        dis.close();
	        bais.close();
	    } catch (Exception e) {
	        Logger.report(e);

	        if (LocalPlayer.getInstance().isDebugLogEnabled()) {
	            Log.d("mascot", "マスコット装備リスト取得:ERROR");
	        }
	    }
	}
	
	/**
	 * Loads the list of transform items from native code and populates the
	 * TransformItemManager storage.
	 */
	public static void loadTransformItems() {
	    try {
	        byte[] pByte = getTransformItemListFromNative();
	        if (pByte == null) {
	            return;
	        }

	        SparseArray bitmapHolder = new SparseArray<SparseArray<Integer>>();
	        Vector<TransformItem> dataList = new Vector();

	        ByteArrayInputStream bais = new ByteArrayInputStream(pByte);
	        DataInputStream dis = new DataInputStream(bais);

	        int count = readInt(dis);
	        int tempItemId = -1;
	        TransformMaster pitem = null;
	        int bufferType = 0;
	        String[] files = new String[]{"", "", "", ""};

	        for (int i = 0; i < count; ++i) {
	            TransformItem ttItem = new TransformItem();

	            ttItem.itemId = readShort(dis);
	            ttItem.kind = readByte(dis);
	            ttItem.count = readShort(dis);
	            ttItem.available = readShort(dis);

	            // Master, buffer type and files are looked up only when the id changes from the
	            // previous record, so lookups are saved when records of one id come in sequence.
	            if (ttItem.itemId != tempItemId) {
	                pitem = NativeConnection.getTransformItem(ttItem.itemId);
	                bufferType = TransformItemManager.getInstance().getBufferType(ttItem.itemId);
	                files = TransformItemManager.getInstance().getFiles(bufferType);
	                tempItemId = ttItem.itemId;
	            }

	            ttItem.setMaster(pitem);
	            ttItem.setFiles(files);
	            ttItem.setBufferType(bufferType);

	            // Each record becomes count entries of count 1; the first available ones are
	            // marked 1. With count 3 and available 2 this gives 1, 1, 0.
	            for (int j = 0; j < ttItem.count; ++j) {
	                TransformItem ttItemClone = ttItem.copy();

	                if (j < ttItem.available) {
	                    ttItemClone.available = 1;
	                } else {
	                    ttItemClone.available = 0;
	                }
	                ttItemClone.count = 1;
	                dataList.add(ttItemClone);
	            }

	            // The per-id table maps kind to count; a repeated kind replaces the earlier count.
	            if (bitmapHolder.get(ttItem.itemId) == null) {
	                bitmapHolder.put(ttItem.itemId, new SparseArray<Integer>());
	            } else if (((SparseArray) bitmapHolder.get(ttItem.itemId)).get(ttItem.kind) != null) {
	                ((SparseArray) bitmapHolder.get(ttItem.itemId)).remove(ttItem.kind);
	            }

	            ((SparseArray) bitmapHolder.get(ttItem.itemId)).put(ttItem.kind, ttItem.count);
	        }

	        // The count table and items must be set before rebuild, which runs before the window
	        // refresh.
	        TransformItemManager.getInstance().setCountTable(bitmapHolder);
	        TransformItemManager.getInstance().setItems(dataList);
	        TransformItemManager.getInstance().rebuild();

	        dis.close();
	        bais.close();

	        TransformItemWindow xen = TransformItemWindow.getInstance();
	        xen.refresh();

	    } catch (Exception e) {
	        Logger.report(e);

	        if (LocalPlayer.getInstance().isDebugLogEnabled()) {
	            Log.d("mascot", "変身アイテムリスト取得:ERROR");
	        }

	        // The window is refreshed even on failure so it does not keep showing a half-loaded
	        // state.
	        TransformItemWindow xen2 = TransformItemWindow.getInstance();
	        xen2.refresh();
	    }
	}
	
	/**
	 * Sends a vendor item buy request to the native client.
	 */

	public static void buyVendorItem(int vendorId, int vendorSubId, short itemIndex,
										short posIndex, Item slotData, int number) {
	    // Fixed layout of 15 ints; the order of fields must match what the native side reads.
	    int[] data = new int[15];

	    data[0] = vendorId;
	    data[1] = vendorSubId;
	    data[2] = itemIndex;
	    data[3] = posIndex;

	    data[4] = slotData.getItemId();
	    data[5] = slotData.getSocketIds()[0];
	    data[6] = slotData.getSocketIds()[1];
	    data[7] = slotData.getQuantity();
	    data[8] = slotData.getSocketCount();
	    data[9] = slotData.getEnchant();
	    data[10] = slotData.getUseLimit();
	    data[11] = slotData.getSlotIndex();
	    data[12] = slotData.getSkillCount();
	    data[13] = slotData.getExpireDate();
	
	    data[14] = number;

	    vendorItemBuyRemote(data);
	}	
	
	
	public static class ShortList {
	    private List<Short> bonusJobs;
	
	    public List<Short> getBonusJobs() {
	        return bonusJobs;
	    }
	
	    public void setBonusJobs(short[] sArray) {
	        // A null array leaves the previous list in place, which may still be null.
	        if (sArray == null) {
	            return;
	        }
	
	        this.bonusJobs = new ArrayList<Short>();
	        for (int i = 0; i < sArray.length; ++i) {
	            this.bonusJobs.add(sArray[i]);
	        }
	    }
	}
	
	public static class ItemSlot {
	    public short index;
	    public player.ActorStatus entry;
	
	    public ItemSlot(player.ActorStatus entry) {
	        this.entry = entry;
	        this.index = -1;
	    }
	}
	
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
	
	public static class Countdown {
	    private int remaining;
	    private int iteration;
	
	    /**
	     * Elapsed time accumulates until a full 1000 passes; 2350 subtracts 2 and keeps 350 for
	     * the next update.
	     */
	    public void update() {
	        iteration += FrameTimer.getElapsed();
	        if (iteration >= 1000) {
	            this.remaining -= iteration / 1000;
	            iteration %= 1000;
	        }
	    }
	
	    public int getRemaining() {
	        return this.remaining;
	    }
	
	    /**
	     * Only the partial remainder is cleared; remaining is left unchanged.
	     */
	    public void reset() {
	        iteration = 0;
	    }
	
	    public void setRemaining(int remaining) {
	        this.remaining = remaining;
	    }
	}
	
	private static class ChatLine {
	    public String name;
	    public String label;
	    public int channelType;
	    public int count;
	}
	
	private static SparseBooleanArray flagSet;
	private static int busyState;
	public static int counter;
	public static int debugMode;
	static {
	    flagSet = new SparseBooleanArray();
	    busyState = 0;
	    counter = 1;
	    debugMode = 0;
	}
}
