package app.config2;

import android.util.Log;
import app.config.GameConfig;
import app.config.ReportConfig;
import ui.BattleActor;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class FileSizeTable {
	
	private static boolean debugFlag;
	public static List entries;
	public static List adjustPositions;

	public static int maxFieldCount;
	public static int debugAreaCap;
	public static int releaseMissionCap;
	public static int debugMissionCap;

	public static ItemFlagTable itemFlags;
	public static ItemFlagTable activeScreen2;

	public static Vector accessoryScripts;
	public static int adjustDrawArea;
	public static Vector colorFixList;
	public static Vector allowedRanges;
	public static Vector recycleRanges;
	public static Vector alphaAreas;
	private static Vector adjustSpecifyList;
	public static Vector activeRanges;
	private static Vector bufferQueue;
	private static Vector depthRanges;

	public static int defaultTimeout;
	public static int connectTimeout;
	public static int displayMode;
	public static int listPageSize;
	private static String sizeFileName;
	public static Vector currentEvents;
	public static String downloadTarget;
	private static ArrayList eventIds;

	private static int hairModelCount;
	private static int hairColorCount;
	private static int faceTexCount;
	private static int bodyVariantCount;
	private static int hatVariantCount;
	private static int envEffectCount;
	private static int loadCount2;
	
	private static HashMap cache;
	
	private short cooldownA = 0;
	private short cooldownB = 0;
	
	private LoadState state = LoadState.STATE_NONE;
	private int frameCounter = 0;
	public boolean enabled = true;
	
	// Reads key=value lines from setting.txt inside setting.zip and applies them
	public static void loadSettings() {
		//get file data
		byte[] dat = NativeUnzip.getZipedFile("setting.zip", "setting.txt");

		// An empty file leaves every table and flag exactly as it was; only a non-empty file
		// clears the lists below before refilling them.
		if (dat.length != 0) {
			itemFlags.clear();
			activeScreen2.clear();

			accessoryScripts.clear();
			colorFixList.clear();
			adjustSpecifyList.clear();
			bufferQueue.clear();
			depthRanges.clear();

			String _string = new String(dat);
			// Lines are split on the platform separator; a trailing carriage return left on a
			// value is removed after the split on "=".
			String[] datLine = _string.split(System.getProperty("line.separator"));
			for (int j = 0; j < datLine.length; j++) {
				try {
					String[] settings = datLine[j].split("=");
					// A line without "=" gives one element and is skipped. Only the text between
					// the first and second "=" is used as the value, except for EnglishChangeUri,
					// which takes the whole rest of the line.
					if (settings.length != 1) {
						settings[1] = settings[1].split("\r")[0];
						// Keys are matched with indexOf, so a key also fires every branch whose
						// name it contains; for example a key "ReleaseMissionCap2" still sets
						// releaseMissionCap here.
						if (settings[0].indexOf("ReleaseMissionCap") >= 0) {
							releaseMissionCap = Integer.parseInt(settings[1]);
						}
						if (settings[0].indexOf("DebugMissionCap") >= 0) {
							debugMissionCap = Integer.parseInt(settings[1]);
						}
						if (settings[0].indexOf("ReleaseAreaCap") >= 0) {
							maxFieldCount = Integer.parseInt(settings[1]);
						}
						if (settings[0].indexOf("DebugAreaCap") >= 0) {
							debugAreaCap = Integer.parseInt(settings[1]);
						}
						if (settings[0].indexOf("isUseNewLoginLimit") >= 0) {
							GameConfig.isUseNewLoginLimit = Integer.parseInt(settings[1]);
						}
						// The three login values are read only if isUseNewLoginLimit is already 1
						// when their line is reached, so "isUseNewLoginLimit" must come before
						// them in the file; later lines do not revisit earlier ones.
						if(GameConfig.isUseNewLoginLimit == 1)
						{
							if (settings[0].indexOf("loginMaxPopulation") >= 0) {
								defaultTimeout = Integer.parseInt(settings[1]);
							}
							if (settings[0].indexOf("loginFreeRatio") >= 0) {
								connectTimeout = Integer.parseInt(settings[1]);
							}
							
							if (settings[0].indexOf("loginChargedRatio") >= 0) {
								displayMode = Integer.parseInt(settings[1]);
							}
						}
						if (settings[0].indexOf("ReleaseOpenAreaExceptional") >= 0) {
							parseRangeList(settings[1], itemFlags.openRanges, itemFlags.openIds);
						}
						if (settings[0].indexOf("ReleaseCloseAreaExceptional") >= 0) {
							parseRangeList(settings[1], itemFlags.closeRanges, itemFlags.closeIds);
						}
						
						if (settings[0].indexOf("DebugOpenAreaExceptional") >= 0) {
							parseRangeList(settings[1], activeScreen2.openRanges, activeScreen2.openIds);
						}
						if (settings[0].indexOf("DebugCloseAreaExceptional") >= 0) {
							parseRangeList(settings[1], activeScreen2.closeRanges, activeScreen2.closeIds);
						}
						if (settings[0].indexOf("fixHmapBoxArea") >= 0) {
							addBoxAreas(settings[1]);
						}
						if (settings[0].indexOf("fixSetHmapArea") >= 0) {
							addHmapRanges(settings[1]);
						}
						
						if(GameConfig.isUseStorageMax ==1)
						{
							// The native limit is read again for every line that has an "=" and
							// does not depend on the key; it is capped at 200, so a native result
							// of 250 gives listPageSize 200.
							if(GameConfig.isUseNativeStorageMax == 1)
							{
								listPageSize = NativeConnection.getStorageMaxNum();
								if(listPageSize > 200)
									listPageSize = 200;
							}
							else
							{
								if (settings[0].indexOf("StorageMax") >= 0) {
									listPageSize = Integer.parseInt(settings[1]);
								}
							}
						}
						// The first guild-skill branch excludes keys that also contain
						// "isUseGuildSkillGuildStorage", because that key contains
						// "isUseGuildSkill" and would otherwise set the wrong flag. The later
						// "isUseGuildSkill" branch is then only reached by keys that fail this
						// test, so the storage key falls through to its own branch.
						if(settings[0].indexOf("isUseGuildSkill") >= 0 && settings[0].indexOf("isUseGuildSkillGuildStorage") < 0)
							GameConfig.isUseGuildSkill = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseProductionSkill") >= 0)
							GameConfig.isUseProductionSkill = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseStamp") >= 0)
							GameConfig.isUseStamp = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseNewChatLog") >= 0)
							GameConfig.isUseNewChatLog = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isMaxLogNumberLineFlg") >= 0)
							GameConfig.isMaxLogNumberLineFlg = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isIslandMenusubFlg_B") >= 0)
							GameConfig.isIslandMenuSubFlgB = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseGuildSkill") >= 0)
							GameConfig.isUseGuildSkill = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseGuildSkillGuildStorage") >= 0)
							GameConfig.isUseGuildSkillGuildStorage = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isTerminate") >= 0)
							GameConfig.isTerminate = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isAntibotFlg") >= 0)
							GameConfig.isAntibotFlg = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("is_Monster_tage_loose") >= 0)
							GameConfig.isMonsterTageLoose = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isSkilledAtkWaitFlg") >= 0)
							GameConfig.isSkilledAtkWaitFlg = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isTreasure_flg") >= 0)
							GameConfig.isTreasureFlg = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("WaitKillMonsterArea") >= 0)
							addMonsterIds(settings[1]);
						else if(settings[0].indexOf("isSendDrawPartySettingsToServer") >= 0)
							GameConfig.isSendDrawPartySettingsToServer = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("setObjectAlphaArea") >= 0)
							addVersionIds(settings[1]);
						else if(settings[0].indexOf("isStallOpen") >= 0)
							GameConfig.isStallOpen = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("WorldOpen") >= 0)
							GameConfig.worldOpen = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isWorldSelectEnable") >= 0)
							GameConfig.isWorldSelectEnable = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("chargeThrough") >= 0)
							GameConfig.chargeThrough = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isAutoJoinChannelWhenFull") >= 0)
							GameConfig.isAutoJoinChannelWhenFull = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("sealRecipe") >= 0 && GameConfig.ignoreSealRecipe == 0)
						{
							// A new sealRecipe line replaces the previous list of ids rather than
							// adding to it. Any id that is not a number throws, and the ids parsed
							// before it stay in the list.
							String[] tempCodes = settings[1].split(",");
							eventIds.clear();
							for (int l = 0; l < tempCodes.length; l++) {
								int code = Integer.parseInt(tempCodes[l]);
								
								eventIds.add(Integer.valueOf(code));
							}
						}
						else if(settings[0].indexOf("drawMonsterAfterfieldB") >= 0)
							addAllowedIds(settings[1]);
						else if(settings[0].indexOf("drawPetBeforeFieldB") >= 0)
							addExtraIds(settings[1]);
						else if(settings[0].indexOf("enabledStanArea") >= 0)
							addPendingIds(settings[1]);
						else if(settings[0].indexOf("isCammonPet") >= 0)
							GameConfig.isCammonPet = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("dontExecuteScriptWhileStunned") >= 0)
							addBlockedIds(settings[1]);
						else if(settings[0].indexOf("isShopImprove") >= 0)
							GameConfig.isShopImprove = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isShopBack") >= 0)
							GameConfig.isShopBack = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isHateBar") >= 0)
							GameConfig.isHateBar = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isSystemSettingSPbuffDrawf") >= 0)
							GameConfig.isSystemSettingSPbuffDrawf = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("SecondroupChat") >= 0)
							GameConfig.secondGroupChat = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isIslandPetRename") >= 0)
							GameConfig.isIslandPetRename = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isArucristaChange") >= 0)
							GameConfig.isArucristaChange = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isMailItemArucrista") >= 0)
							GameConfig.isMailItemArucrista = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isRecycle") == 0)
							GameConfig.isRecycle = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("bitchecklog") == 0)
							GameConfig.bitCheckLog = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseEnglishBuffView") == 0)
							GameConfig.isUseEnglishBuffView = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isFixLionRoaringRange") == 0)
							GameConfig.isFixLionRoaringRange = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isCancelCourseLimit") == 0) 
							GameConfig.isCancelCourseLimit = evaluateSettingToken(settings[1]);						
						else if(settings[0].indexOf("isHateLogical") == 0) 
							GameConfig.isHateLogical = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isChangeWildPet") == 0) 
							GameConfig.isChangeWildPet = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("RECYCLE_ITEM") == 0)
						{
							// The value must have at least two comma-separated integers; extra
							// entries are ignored, and fewer throw, leaving the recycler counts
							// unchanged.
							int[] itemCounts =new int[2];
							
							String[] newValue = settings[1].split(",");
							itemCounts[0] = Integer.parseInt(newValue[0]);
							itemCounts[1] = Integer.parseInt(newValue[1]);
							
							BattleActor.Recycler.instance.setItemCounts(itemCounts);
						}
						else if(settings[0].indexOf("isUseProductionAdjustment") == 0) 
							GameConfig.isUseProductionAdjustment = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isIslandPetHouse") == 0) 
							GameConfig.isIslandPetHouse = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isVendorSearch") == 0) 
							GameConfig.isVendorSearch = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("useNewCharacterScene") == 0) 
							GameConfig.useNewCharacterScene = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isFixTsubameGaeshiLog") == 0) 
							GameConfig.isFixTsubameGaeshiLog = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("lostColosseoTempestValue") == 0) 
							GameConfig.lostColosseoTempestValue = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isShop_BuybackFlg") == 0) 
							GameConfig.isShopBuybackFlg = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isSecondVendorSearch") == 0) 
							GameConfig.isSecondVendorSearch = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isIslandCameraAngleChange") == 0) 
							GameConfig.isIslandCameraAngleChange = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isIslandObjectRestore") == 0) 
							GameConfig.isIslandObjectRestore = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("labyrinthOpenFloor") == 0) 
							GameConfig.labyrinthOpenFloor = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseLevelUpCongratulateDialog") == 0) 
							GameConfig.isUseLevelUpCongratulateDialog = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isShortCutTypeCommunity") == 0) 
							GameConfig.isShortCutTypeCommunity = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isCelestialSphereObjNotMove") == 0) 
							GameConfig.isCelestialSphereObjNotMove = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseMoveBetweenPlayerIslandMenu") == 0) 
							GameConfig.isUseMoveBetweenPlayerIslandMenu = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseIslandBlackList") == 0) 
							GameConfig.isUseIslandBlackList = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isZoomUp_Flg") == 0) 
							GameConfig.isZoomUpFlg = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isZoomUp_Num") == 0) 
							GameConfig.zoomUpNum = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isZoomUp_Near") == 0) 
							GameConfig.zoomUpNear = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("tutorialDisableMenu") == 0) 
							GameConfig.tutorialDisableMenu = evaluateSettingToken(settings[1]);
						// This chain is separate from the one above, so a line can set a value in
						// both chains.
						if (settings[0].indexOf("hairModelCount") >= 0)
							hairModelCount = Integer.parseInt(settings[1]);
						else if (settings[0].indexOf("hairColorCount") >= 0)
							hairColorCount = Integer.parseInt(settings[1]);
						else if (settings[0].indexOf("faceTexCount") >= 0)
							faceTexCount = Integer.parseInt(settings[1]);
						else if (settings[0].indexOf("loadBodyCount") >= 0)
							bodyVariantCount = Integer.parseInt(settings[1]);
						else if (settings[0].indexOf("loadHatCount") >= 0)
							hatVariantCount = Integer.parseInt(settings[1]);

						if (settings[0].indexOf("ItemUseScriptAccesories") >= 0) {
							addRecycleIds(settings[1]);
						}
						// These keys must match exactly, so surrounding spaces or a longer name
						// are not recognised.
						if (settings[0].equals("AdjustMapDrawPositionArea")) {
							adjustDrawArea = Integer.parseInt(settings[1]);
						}
						if (settings[0].equals("ExceptionalAdjustMapDrawPositionArea")) {
							addExceptionalPositions(settings[1]);
						}
						if (settings[0].equals("SpecifyAdjustMapDrawPositionArea")) {
							addSetItemRanges(settings[1]);
						}
						if (settings[0].equals("adjustScriptSetPlayerPositionArea")) {
							queueAreaAdjustment(settings[1]);
						}
						if (settings[0].equals("fixScriptLogColor")) {
							addScriptLogRanges(settings[1]);
						}
						if (settings[0].equals("updatePosServerMonster")) {
							addServerMonsterRanges(settings[1]);
						}
						
						if (settings[0].indexOf("isUseFixedNpcLog") >= 0) {
							GameConfig.isUseFixedNpcLog = evaluateSettingToken(settings[1]);
						}
						
						if (settings[0].indexOf("isUseNetWaitSSF") >= 0) {
							GameConfig.isUseNetWaitSSF = evaluateSettingToken(settings[1]);
						}
						if (settings[0].indexOf("isUseScript2D") >= 0) {
							GameConfig.isUseScript2D = evaluateSettingToken(settings[1]);
						}
						if (settings[0].indexOf("isHmapCheckPos") >= 0) {
							GameConfig.isHmapCheckPos = evaluateSettingToken(settings[1]);
						}
						if (settings[0].indexOf("isHmapCast") >= 0) {
							GameConfig.isHmapCast = evaluateSettingToken(settings[1]);
						}
						if (settings[0].indexOf("isUseHmapGetPixel") >= 0) {
							GameConfig.isUseHmapGetPixel = evaluateSettingToken(settings[1]);
						}
						if (settings[0].indexOf("isUseFixSetObjectPosition") >= 0) {
							GameConfig.isUseFixSetObjectPosition = evaluateSettingToken(settings[1]);
						}
						
						if (settings[0].indexOf("EnglishChangeUri") >= 0) {
							// The full line is used instead of settings[1] so a value that itself
							// contains "=" is kept whole.
							downloadTarget = datLine[j].replace("EnglishChangeUri=", "");
						}
						if (settings[0].equals("isFixReadParamGetPosition")) {
							GameConfig.isFixReadParamGetPosition = evaluateSettingToken(settings[1]);
						}
						if (settings[0].indexOf("iOSEnglishBeta") >= 0)
						{
							GameConfig.iOSEnglishBeta = Integer.parseInt(settings[1]);
						}
						if (settings[0].indexOf("isDrawNoDepthField") >= 0) {
							parseDepthList(settings[1]);
						}
					}
				} catch (Exception ex) {
					if(ReportConfig.getReleaseMode() == 1)
					{
						ISFramework.showToast("ERROR at setting.zip");
						Log.i("ERROR", "ERROR at setting.zip: " + ex);
					}
				}
			}
		}
	}

	/**
	 * Adds each non-empty line of the web view white list to currentEvents. Nothing is cleared
	 * first, so calling this twice adds each entry twice.
	 */
	public static void loadWhiteList(){
		String[] list = readFileLines("/webviewWhiteList", false);
		
		try
		{
			
			// A null or empty result leaves currentEvents unchanged.
			if(list!=null&&list.length>0)
			{
				for(int i=0;i<list.length;i++)
				{
					if(!list[i].equals("")){
						if(ReportConfig.getReleaseMode() == 1)
							Log.i("DEBUG","whitelist :" + list[i]);
						currentEvents.add(list[i]);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Tells whether itemId falls inside one of the ranges held in recycleRanges.
	 */
	public static boolean containsRecycle(int itemId) {
		return containsInRanges(recycleRanges, itemId);
	}
		
}
