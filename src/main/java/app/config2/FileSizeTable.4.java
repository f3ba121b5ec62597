package app.config2;
import android.util.Log;
import app.config.GameConfig;
import app.config.ReportConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.skill.NoticeChatLog;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import app.ui2.MenuConfig;
import app.ui2.ChatPanel;

import app.scene.TitleScene;

/**
 * Loads the "/gameSettings" text file into GameConfig statics and a few fields of this class. The
 * file holds "key=value" lines. Each key is read in its own try block, so a bad value for one key
 * leaves that key unchanged and does not stop the keys after it.
 */
public class FileSizeTable {

	private static boolean debugFlag =  false;
	private static boolean forceUpdateFlag =  false;

    public static String blogUrl;
	private static String agsHost;
	public static String baseUrl;
	private static int settingsLoadCount;
	private static int loadEnvEffectCount;
	private static int loadCount2;
	public boolean enabled = true;

	public static void loadGameSettings() {
		//gameSettingsファイルを読み取る。
		String[] gameSettings = readFileLines("/gameSettings", false);
		// A null result skips every setting below. All GameConfig values then keep whatever they
		// held before this call, including the keys that normally reset to a default when absent.
		if(gameSettings != null){
			final String SPLIT_DIR = "=";
			Hashtable<String, String> settingHash = new Hashtable<String, String>();
			settingHash.clear();
			for(int i = 0; i < gameSettings.length; i++){
				//コメントを飛ばす
				if(gameSettings[i].startsWith("//") || gameSettings[i].length() == 0){
					continue;
				}
				// The limit of 2 splits only at the first "=", so a value may itself contain "=".
				// For example, "a=b=c" gives key "a" and value "b=c".
				String[] splitSetting = gameSettings[i].split(SPLIT_DIR, 2);
				//要素数が2でなければエラー
				if(splitSetting.length != 2){
					// The format-error toast shows only in release mode 1. In other modes the bad
					// line is dropped silently.
					if(ReportConfig.getReleaseMode() == 1){
					    ISFramework.showLongToast("gameSettings::format error. " + gameSettings[i]);
					}
					continue;
				}

				// Keys and values are stored untrimmed, so "key = 1" is stored under "key " and no
				// lookup below will find it. When a key appears twice, the later line wins.
				settingHash.put(splitSetting[0], splitSetting[1]);
			}

			// Most keys follow one rule. If the key is present, its value goes through
			// evaluateSettingToken. If the key is absent, the GameConfig field keeps its prior
			// value. Blocks with an else branch instead reset to a fixed default.
			try{
					if(settingHash.containsKey("isPrologueFlg"))
						GameConfig.isPrologueFlg = evaluateSettingToken((String)settingHash.get("isPrologueFlg"));
			}catch(Exception e){

			}

			try{
				// The list is cleared before reading, so a reload replaces the old events. A
				// missing key leaves the list empty.
				GameConfig.chatEvents.clear();
				if(settingHash.containsKey("chatEvent")) {
					// Lower-casing with Locale.ENGLISH keeps the result the same on every device
					// locale. Locale-dependent casing could otherwise change letters such as "I".
					String chat = ((String)settingHash.get("chatEvent")).toLowerCase(Locale.ENGLISH);
					chat = ChatPanel.toFullWidthKana(chat);
					// Commas separate chat events and spaces separate the words within one event.
					// For example, "a b,c" gives two entries: ["a","b"] and ["c"].
					String[] aryChat = chat.split(",");
					for(int i = 0; i < aryChat.length; i += 1) {
						GameConfig.chatEvents.add(aryChat[i].split(" "));
						if(ReportConfig.getReleaseMode() == 1){
							Log.i("mytest", "chatBuff: " + aryChat[i]);
						}
					}
				}
				// The list is cleared here too. If any buff line throws, the catch below ends the
				// whole chat block, and the groups added before the failure stay in the list.
				GameConfig.chatEventBuffs.clear();
				// The raw lines are scanned again rather than the hashtable, so chat buff groups
				// are added in file order, one group per line. The match uses contains, so any key
				// with "chatEventBuff" anywhere in it counts. The value is still taken from
				// settingHash. If such a key is repeated, each line adds the last value, so the
				// same group appears twice.
				for(int i = 0; i < gameSettings.length; i += 1) {
					String[] splitSetting = gameSettings[i].split(SPLIT_DIR, 2);
					if(splitSetting.length == 2 && splitSetting[0].contains("chatEventBuff") ) {
						Vector<String[]> words = new Vector<String[]>();
						String chat = ((String)settingHash.get(splitSetting[0])).toLowerCase(Locale.ENGLISH);
						chat = ChatPanel.toFullWidthKana(chat);
						String[] aryChat = chat.split(",");
						for(int j = 0; j < aryChat.length; j += 1) {
							words.add(aryChat[j].split(" "));
							if(ReportConfig.getReleaseMode() == 1){
								Log.i("mytest", "chatBuff: " + aryChat[j]);
							}
						}
						GameConfig.chatEventBuffs.add(words);
					}
				}
			}catch(Exception e){
				// The error is shown only in release mode 1. Elsewhere a chat parse failure leaves
				// the lists partly filled and gives no signal.
				if(ReportConfig.getReleaseMode() == 1){
					ISFramework.showToast("ERROR gameSettings File chatEvent");
					Log.i("ERROR", "err gameSettings File chatEvent: "+e);
				}
			}

			try{
				if(settingHash.containsKey("isTermMigration")){
					GameConfig.isTermMigration = evaluateSettingToken((String)settingHash.get("isTermMigration"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isUseFixedPhraseReadEquip")){
					GameConfig.isUseFixedPhraseReadEquip = evaluateSettingToken((String)settingHash.get("isUseFixedPhraseReadEquip"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isUseChangeApostoriaPageMacro")){
					GameConfig.isUseChangeApostoriaPageMacro = evaluateSettingToken((String)settingHash.get("isUseChangeApostoriaPageMacro"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isDrawMacroDescription")){
					GameConfig.isDrawMacroDescription = evaluateSettingToken((String)settingHash.get("isDrawMacroDescription"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isUseRemoveDecorationMacro")){
					GameConfig.isUseRemoveDecorationMacro = evaluateSettingToken((String)settingHash.get("isUseRemoveDecorationMacro"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isChatLogSelectButton")){
					GameConfig.isChatLogSelectButton = evaluateSettingToken((String)settingHash.get("isChatLogSelectButton"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isFixedPhraseTextScroll")){
					GameConfig.isFixedPhraseTextScroll = evaluateSettingToken((String)settingHash.get("isFixedPhraseTextScroll"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isUseTextLogTouchTargetPlayer")){
					GameConfig.isUseTextLogTouchTargetPlayer = evaluateSettingToken((String)settingHash.get("isUseTextLogTouchTargetPlayer"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isFixedPhraseEquipmentDetails")){
					GameConfig.isFixedPhraseEquipmentDetails = evaluateSettingToken((String)settingHash.get("isFixedPhraseEquipmentDetails"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isCharcterMakingPattern")){
					GameConfig.isCharcterMakingPattern = evaluateSettingToken((String)settingHash.get("isCharcterMakingPattern"));
				}
			}catch(Exception e){

			}
			// The hair lists are read only when the pattern flag is 1. That flag is set by the
			// block just above, so this block must stay after it.
			if(GameConfig.isCharcterMakingPattern == 1){
				try{
					if(settingHash.containsKey("createCharacterHairType")){
				        String[] strTemp = ((String)settingHash.get("createCharacterHairType")).split(",");
				        // The list is cleared before the numbers are parsed. If a value fails to
				        // parse midway, the list keeps only the entries before it. For example,
				        // "1,x,3" leaves [1].
				        GameConfig.createCharacterHairTypes.clear();
				        for(int i = 0; i < strTemp.length; i++){
				            GameConfig.createCharacterHairTypes.add(Integer.parseInt(strTemp[i]));
				        }
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("createCharacterHairColor")){
				        String[] strTemp = ((String)settingHash.get("createCharacterHairColor")).split(",");
				        GameConfig.createCharacterHairColors.clear();
				        for(int i = 0; i < strTemp.length; i++){
				            GameConfig.createCharacterHairColors.add(Integer.parseInt(strTemp[i]));
				        }
					}
				}catch(Exception e){

				}
			}

			try{
				if(settingHash.containsKey("isMaintenanceDisplay")){
					GameConfig.isMaintenanceDisplay = evaluateSettingToken((String)settingHash.get("isMaintenanceDisplay"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isUseFixedPhraseVandalismMeasures")){
					GameConfig.isUseFixedPhraseVandalismMeasures = evaluateSettingToken((String)settingHash.get("isUseFixedPhraseVandalismMeasures"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseIndividualFilter")){
					GameConfig.isUseIndividualFilter = evaluateSettingToken((String)settingHash.get("isUseIndividualFilter"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("twitterPageURL")){
					GameConfig.twitterPageUrl = ((String)settingHash.get("twitterPageURL"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isDisplayTwitterButtonAtTitle")){
					GameConfig.isDisplayTwitterButtonAtTitle = evaluateSettingToken((String)settingHash.get("isDisplayTwitterButtonAtTitle"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("facebookPageURL")){
					GameConfig.facebookPageUrl = ((String)settingHash.get("facebookPageURL"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isDisplayFacebookButtonAtTitle")){
					GameConfig.isDisplayFacebookButtonAtTitle = evaluateSettingToken((String)settingHash.get("isDisplayFacebookButtonAtTitle"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUse2LineForProductionAdjustmentMenu")){
					GameConfig.isUse2LineForProductionAdjustmentMenu = evaluateSettingToken((String)settingHash.get("isUse2LineForProductionAdjustmentMenu"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isTradeWindowNumberString")){
					GameConfig.isTradeWindowNumberString = evaluateSettingToken((String)settingHash.get("isTradeWindowNumberString"));
				}else{
					// Unlike most keys, an absent key here resets the flag to 0 instead of keeping
					// its previous value.
					GameConfig.isTradeWindowNumberString = 0;
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseVendorSearchStarAbility")){
					GameConfig.isUseVendorSearchStarAbility = evaluateSettingToken((String)settingHash.get("isUseVendorSearchStarAbility"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseIslandObjectDistanceSort")){
					GameConfig.isUseIslandObjectDistanceSort = evaluateSettingToken((String)settingHash.get("isUseIslandObjectDistanceSort"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("islandCameraMaxAngle")){
					GameConfig.islandCameraMaxAngle = evaluateSettingToken((String)settingHash.get("islandCameraMaxAngle"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isDisplayDeadTips")){
					GameConfig.isDisplayDeadTips = evaluateSettingToken((String)settingHash.get("isDisplayDeadTips"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isDisplayNewDeadTips")){
					GameConfig.isDisplayNewDeadTips = evaluateSettingToken((String)settingHash.get("isDisplayNewDeadTips"));
					// Turning on the new dead tips also forces the older dead tips flag on. This
					// only works because this block runs after the isDisplayDeadTips block. If the
					// order were swapped, a later isDisplayDeadTips=0 would switch it back off.
					if(GameConfig.isDisplayNewDeadTips == 1) {
						GameConfig.isDisplayDeadTips = 1;
					}
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isHeightPositionLevel")){
					GameConfig.isHeightPositionLevel = evaluateSettingToken((String)settingHash.get("isHeightPositionLevel"));
				}
			}catch(Exception e){

			}
			//数値表示割合
			try{
				if(settingHash.containsKey("NumberDisplayRatio")){
					// The file gives a percentage and the field stores a fraction. The division is
					// by 100f, so it is float division: 50 becomes 0.5, not 0.
					GameConfig.alpha = evaluateSettingToken((String)settingHash.get("NumberDisplayRatio"))/100f;
				}
			}catch(Exception e){

			}
			//データベースのコピーの暗号化処理をするかどうか
			try{
				if(settingHash.containsKey("isUseEncryptionDB")){
					GameConfig.isUseEncryptionDB = evaluateSettingToken((String)settingHash.get("isUseEncryptionDB"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseNewIslandsObjectPlacement")){
					GameConfig.isUseNewIslandsObjectPlacement = evaluateSettingToken((String)settingHash.get("isUseNewIslandsObjectPlacement"));
				}
			}catch(Exception e){

			}
			//
			// 環境効果駒の読み込み数を設定
			//
			try{
				if(settingHash.containsKey("loadEnvEffectCount")){
					// This value is parsed with Integer.parseInt instead of evaluateSettingToken,
					// so it must be a plain decimal integer. It is the only key here whose failure
					// is logged in every mode.
					loadEnvEffectCount = Integer.parseInt((String)settingHash.get("loadEnvEffectCount"));
				}
			}catch(Exception e){
				Log.e("mytest", "failed to load loadEnvEffectCount: " + e);
			}

			try{
				if(settingHash.containsKey("isIslandFishing")){
					GameConfig.isIslandFishing = evaluateSettingToken((String)settingHash.get("isIslandFishing"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("islandPackNum")){
					GameConfig.islandPackNum = evaluateSettingToken((String)settingHash.get("islandPackNum"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseNewMinimap")){
					GameConfig.isUseNewMinimap = evaluateSettingToken((String)settingHash.get("isUseNewMinimap"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseBackGroundResourcesDownload")){
					GameConfig.isUseBackGroundResourcesDownload = evaluateSettingToken((String)settingHash.get("isUseBackGroundResourcesDownload"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("backGroundResourceRange")){
					GameConfig.backGroundResourceRange = evaluateSettingToken((String)settingHash.get("backGroundResourceRange"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isSSType")){
					GameConfig.isSSType = evaluateSettingToken((String)settingHash.get("isSSType"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseShortCutAddingThirdTime")){
					GameConfig.isUseShortCutAddingThirdTime = evaluateSettingToken((String)settingHash.get("isUseShortCutAddingThirdTime"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseBackKey")){
					GameConfig.isUseBackKey = evaluateSettingToken((String)settingHash.get("isUseBackKey"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isIslandMenuKey")){
					GameConfig.isIslandMenuKey = evaluateSettingToken((String)settingHash.get("isIslandMenuKey"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isIslandObjectMoveArrow")){
					GameConfig.isIslandObjectMoveArrow = evaluateSettingToken((String)settingHash.get("isIslandObjectMoveArrow"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("UpdateURL")){
					// The URL is stored exactly as written after the first "=", with no trimming
					// or quote removal.
					baseUrl = (String) settingHash.get("UpdateURL");
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseSsaPartsPositionCache")){
					GameConfig.isUseSsaPartsPositionCache = evaluateSettingToken((String)settingHash.get("isUseSsaPartsPositionCache"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isSelectctUIChange")){
					GameConfig.isSelectctUIChange = evaluateSettingToken((String)settingHash.get("isSelectctUIChange"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseStorageExtension")){
					GameConfig.isUseStorageExtension = evaluateSettingToken((String)settingHash.get("isUseStorageExtension"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isTargetPlayerContact")){
					GameConfig.isTargetPlayerContact = evaluateSettingToken((String)settingHash.get("isTargetPlayerContact"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("BlogUrl")){
					blogUrl = (String) settingHash.get("BlogUrl");
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseShortCutExtension")){
					GameConfig.isUseShortCutExtension = evaluateSettingToken((String)settingHash.get("isUseShortCutExtension"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("shortCutMaxPage")){
					GameConfig.shortCutMaxPage = evaluateSettingToken((String)settingHash.get("shortCutMaxPage"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseChargeItemMoveLog")){
					GameConfig.isUseChargeItemMoveLog = evaluateSettingToken((String)settingHash.get("isUseChargeItemMoveLog"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isGameSecenNoticeView")){
					GameConfig.isGameSecenNoticeView = evaluateSettingToken((String)settingHash.get("isGameSecenNoticeView"));
				}
			}catch(Exception e){

			}
			//倉庫から預ける数値をダイアログで受け取る処理
			try{
				if(settingHash.containsKey("isStorageNumDialog")){
					GameConfig.isStorageNumDialog = evaluateSettingToken((String)settingHash.get("isStorageNumDialog"));
				}
			}catch(Exception e){

			}
			// The sub-account limit is read only in test mode 5. In other modes the key is ignored
			// even when present.
			if(ReportConfig.getTestMode() == 5){
				//サブアカウント制限数をを設定
				try{
					if(settingHash.containsKey("accountForSubsMax")){
						GameConfig.accountForSubsMax = Integer.parseInt((String)settingHash.get("accountForSubsMax"));
					}
				}catch(Exception e){

				}
			}
			//キャラ作成シーンで顔タイプを使用する
			try{
				if(settingHash.containsKey("isCharactarMakingFace")){
					GameConfig.isCharactarMakingFace = evaluateSettingToken((String)settingHash.get("isCharactarMakingFace"));
				}
			}catch(Exception e){

			}
			// The face and equipment settings below depend on isCharactarMakingFace, which is set
			// just above. The equipment lists depend, in turn, on isCharactarMakingEquip being 1.
			if(GameConfig.isCharactarMakingFace == 1){
				//キャラ作成シーンで顔タイプの使用値をセット
				try{
					if(settingHash.containsKey("createCharacterFaceType")){
						String[] strTemp = ((String)settingHash.get("createCharacterFaceType")).split(",");
						GameConfig.createCharacterFaceTypes.clear();
						for(int i = 0; i < strTemp.length; i++){
							GameConfig.createCharacterFaceTypes.add(Integer.parseInt(strTemp[i]));
						}
					}
				}catch(Exception e){

				}
				//キャラ作成シーンで装備タイプを使用する
				try{
					if(settingHash.containsKey("isCharactarMakingEquip")){
						GameConfig.isCharactarMakingEquip = evaluateSettingToken((String)settingHash.get("isCharactarMakingEquip"));
					}
				}catch(Exception e){

				}
				if(GameConfig.isCharactarMakingEquip == 1){
					//キャラ作成シーンで使用する装備のアバターセットナンバー
					try{
						if(settingHash.containsKey("createCharacterEquip_SetNum")){
							GameConfig.createCharacterEquipSetNum = evaluateSettingToken((String)settingHash.get("createCharacterEquip_SetNum"));
						}
					}catch(Exception e){

					}
					//キャラ作成シーンで使用する装備タイプ
					try{
						if(settingHash.containsKey("createCharacterEquip_Hat")){
							String[] strTemp = ((String)settingHash.get("createCharacterEquip_Hat")).split(",");
							GameConfig.createCharacterEquipHats.clear();
							for(int i = 0; i < strTemp.length; i++){
								GameConfig.createCharacterEquipHats.add(Integer.parseInt(strTemp[i]));
							}
						}
					}catch(Exception e){

					}
					//キャラ作成シーンで使用する装備タイプ
					try{
						if(settingHash.containsKey("createCharacterEquip_Body")){
							String[] strTemp = ((String)settingHash.get("createCharacterEquip_Body")).split(",");
							GameConfig.createCharacterEquipBodies.clear();
							for(int i = 0; i < strTemp.length; i++){
								GameConfig.createCharacterEquipBodies.add(Integer.parseInt(strTemp[i]));
							}
						}
					}catch(Exception e){

					}
					//キャラ作成シーンで使用する装備タイプ
					try{
						if(settingHash.containsKey("createCharacterEquip_Decoration")){
							String[] strTemp = ((String)settingHash.get("createCharacterEquip_Decoration")).split(",");
							GameConfig.createCharacterEquipDecorations.clear();
							for(int i = 0; i < strTemp.length; i++){
								GameConfig.createCharacterEquipDecorations.add(Integer.parseInt(strTemp[i]));
							}
						}
					}catch(Exception e){

					}

					//キャラ作成シーンで使用する装備のアバターハットタイプ
					try{
						if(settingHash.containsKey("createCharacterEquip_AvatarHat")){
							String[] strTemp = ((String)settingHash.get("createCharacterEquip_AvatarHat")).split(",");
							GameConfig.createCharacterEquipAvatarHats.clear();
							for(int i = 0; i < strTemp.length; i++){
								GameConfig.createCharacterEquipAvatarHats.add(Integer.parseInt(strTemp[i]));
							}
						}
					}catch(Exception e){

					}
					//キャラ作成シーンで使用する装備のアバターボディタイプ
					try{
						if(settingHash.containsKey("createCharacterEquip_AvatarBody")){
							String[] strTemp = ((String)settingHash.get("createCharacterEquip_AvatarBody")).split(",");
							GameConfig.createCharacterEquipAvatarBodies.clear();
							for(int i = 0; i < strTemp.length; i++){
								GameConfig.createCharacterEquipAvatarBodies.add(Integer.parseInt(strTemp[i]));
							}
						}
					}catch(Exception e){

					}
					//キャラ作成シーンで使用する装備のアクセサリータイプ
					try{
						if(settingHash.containsKey("createCharacterEquip_AvatarDecoration")){
							String[] strTemp = ((String)settingHash.get("createCharacterEquip_AvatarDecoration")).split(",");
							GameConfig.createCharacterEquipAvatarDecorations.clear();
							for(int i = 0; i < strTemp.length; i++){
								GameConfig.createCharacterEquipAvatarDecorations.add(Integer.parseInt(strTemp[i]));
							}
						}
					}catch(Exception e){

					}
					try{
						if(settingHash.containsKey("createCharacterEquip_AvatarSetName")){
							String[] strTemp = ((String)settingHash.get("createCharacterEquip_AvatarSetName")).split(",");
							// The array length follows the number of comma-separated entries. Each
							// entry is a key looked up through ISFramework.getString, not display
							// text.
							GameConfig.createCharacterEquipAvatarSetNames = new String[strTemp.length];
							for(int i = 0; i < strTemp.length; i += 1) {
								GameConfig.createCharacterEquipAvatarSetNames[i] = ISFramework.getString(strTemp[i]);
							}
						} else {
							// When the key is absent, the array holds a single default entry
							// rather than staying null.
							GameConfig.createCharacterEquipAvatarSetNames = new String[1];
							GameConfig.createCharacterEquipAvatarSetNames[0] = ISFramework.getString("create_character_equip_type1");
						}
					} catch(Exception e) {

					}
				}
			}
			try{
				if(settingHash.containsKey("isCharactarSelectCamera")){
					GameConfig.isCharactarSelectCamera = evaluateSettingToken((String)settingHash.get("isCharactarSelectCamera"));
				}
			}catch(Exception e){

			}
			//チュートリアル中のチャットブロックを作成
			try{
				if(settingHash.containsKey("tutorialDisableChat")){
					GameConfig.tutorialDisableChat = evaluateSettingToken((String)settingHash.get("tutorialDisableChat"));
				}
			}catch(Exception e){

			}
			//狙撃スキルの範囲修正
			try{
				if(settingHash.containsKey("isFixSnipingRangeCheck")){
					GameConfig.isFixSnipingRangeCheck = evaluateSettingToken((String)settingHash.get("isFixSnipingRangeCheck"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseExternalFileSkillData")){
					GameConfig.isUseExternalFileSkillData = evaluateSettingToken((String)settingHash.get("isUseExternalFileSkillData"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isInviteHarassment")){
					GameConfig.isInviteHarassment = evaluateSettingToken((String)settingHash.get("isInviteHarassment"));
				}
			}catch(Exception e){

			}
			//パーテイ招待ボタン点滅ボタン
			try{
				if(settingHash.containsKey("isInviteMenuFlashing")){
					GameConfig.isInviteMenuFlashing = evaluateSettingToken((String)settingHash.get("isInviteMenuFlashing"));
				}
			}catch(Exception e){

			}
			//ショートカットバーに自動追加されるアイコンの種類追加
			try{
				if(settingHash.containsKey("isShortCutAddIcon")){
					GameConfig.isShortCutAddIcon = evaluateSettingToken((String)settingHash.get("isShortCutAddIcon"));
				}
				// Both sides are ints, so this is a bitwise AND. The flag survives only if
				// TitleScene.initialStage also has that bit set. For example, 1 & 0 gives 0.
				GameConfig.isShortCutAddIcon = GameConfig.isShortCutAddIcon & TitleScene.initialStage;
				// shortCutIconType is set to 4 only when the flag ends up 1. It is never reset
				// here when the flag is 0.
				if(GameConfig.isShortCutAddIcon == 1){
					MenuConfig.shortCutIconType = 4;
				}
			}catch(Exception e){

			}
			//uvアニメーション実装用
			try{
				if(settingHash.containsKey("isUseUvAnimation")){
					GameConfig.isUseUvAnimation = evaluateSettingToken((String)settingHash.get("isUseUvAnimation"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isReverseWindow")){
					GameConfig.isReverseWindow = evaluateSettingToken((String)settingHash.get("isReverseWindow"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isMenuShopIcon")){
					GameConfig.isMenuShopIcon = evaluateSettingToken((String)settingHash.get("isMenuShopIcon"));
				}
			}catch(Exception e){

			}
			//獲得経験値に関して設定種類変更
			try{
				if(settingHash.containsKey("isUseNewExpDisplay")){
					GameConfig.isUseNewExpDisplay= evaluateSettingToken((String)settingHash.get("isUseNewExpDisplay"));
				}
			}catch(Exception e){

			}
			//ワールド選択シーンからキャラ作成が動作
			try{
				if(settingHash.containsKey("isCreateCharacterSceneWithWorldSelect")){
					GameConfig.isCreateCharacterSceneWithWorldSelect= evaluateSettingToken((String)settingHash.get("isCreateCharacterSceneWithWorldSelect"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseNGWordWithSymbolCharacter")){
					GameConfig.isUseNGWordWithSymbolCharacter= evaluateSettingToken((String)settingHash.get("isUseNGWordWithSymbolCharacter"));
				}
			}catch(Exception e){

			}

			//お知らせを全画面表示とするか
			try{
				if(settingHash.containsKey("isUseFullsizeNotice")){
					GameConfig.isUseFullsizeNotice= evaluateSettingToken((String)settingHash.get("isUseFullsizeNotice"));
				}
			}catch(Exception e){

			}

			//製造画面のリスト表示方法変更
			try{
				if(settingHash.containsKey("isProductMenuLvDisplay")){
					GameConfig.isProductMenuLvDisplay= evaluateSettingToken((String)settingHash.get("isProductMenuLvDisplay"));
				}
			}catch(Exception e){

			}
			//アイテムメニューの買取商人ボタン表示を削除
			try{
				if(settingHash.containsKey("isItemMenuEraseShop")){
					GameConfig.isItemMenuEraseShop= evaluateSettingToken((String)settingHash.get("isItemMenuEraseShop"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isItemMenuChargeItemFavorite")){
					GameConfig.isItemMenuChargeItemFavorite= evaluateSettingToken((String)settingHash.get("isItemMenuChargeItemFavorite"));
				}
			}catch(Exception e){

			}
			//アイテムメニューの範囲3以下の時の設定を変更
			try{
				if(settingHash.containsKey("isItemMenuRange3NoClose")){
					GameConfig.isItemMenuRange3NoClose= evaluateSettingToken((String)settingHash.get("isItemMenuRange3NoClose"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isMenuScrollNewType_EquipCrysta")){
					GameConfig.isMenuScrollNewTypeEquipCrysta= evaluateSettingToken((String)settingHash.get("isMenuScrollNewType_EquipCrysta"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseIslandObjectFreeArrangement")){
					GameConfig.isUseIslandObjectFreeArrangement= evaluateSettingToken((String)settingHash.get("isUseIslandObjectFreeArrangement"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isIslandCameraZoomPull_Num")){
					GameConfig.isIslandCameraZoomPullNum= evaluateSettingToken((String)settingHash.get("isIslandCameraZoomPull_Num"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("islandObjectDistanceLoopNum")){
					GameConfig.islandObjectDistanceLoopNum= evaluateSettingToken((String)settingHash.get("islandObjectDistanceLoopNum"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isSystemScrollPositionSave")){
					GameConfig.isSystemScrollPositionSave= evaluateSettingToken((String)settingHash.get("isSystemScrollPositionSave"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseIslandObjectTypeFilter")){
					GameConfig.isUseIslandObjectTypeFilter= evaluateSettingToken((String)settingHash.get("isUseIslandObjectTypeFilter"));
				}
			}catch(Exception e){

			}
			//アイテム名の色の変更
			try{
				if(settingHash.containsKey("isItemNameColor")){
					GameConfig.isItemNameColor= evaluateSettingToken((String)settingHash.get("isItemNameColor"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isItemNameColor_Mail")){
					GameConfig.isItemNameColorMail= evaluateSettingToken((String)settingHash.get("isItemNameColor_Mail"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isCharaCreateName_NotSpace")){
					GameConfig.isCharaCreateNameNotSpace= evaluateSettingToken((String)settingHash.get("isCharaCreateName_NotSpace"));
				}
			}catch(Exception e){

			}
			//ショートカット変更対象を表示する
			try{
				if(settingHash.containsKey("isUseTargetChangeShortCut")){
					GameConfig.isUseTargetChangeShortCut= evaluateSettingToken((String)settingHash.get("isUseTargetChangeShortCut"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isProductWindowChange")){
					GameConfig.isProductWindowChange= evaluateSettingToken((String)settingHash.get("isProductWindowChange"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseFixedPhraseRemoveAvatar")){
					GameConfig.isUseFixedPhraseRemoveAvatar= evaluateSettingToken((String)settingHash.get("isUseFixedPhraseRemoveAvatar"));
				}
			}catch(Exception e){

			}
			//BOMキャラクタ設定を禁止文字として扱う
			try{
				if(settingHash.containsKey("isCharactarName_NotBOM")){
					GameConfig.isCharactarNameNotBOM= evaluateSettingToken((String)settingHash.get("isCharactarName_NotBOM"));
				}
			}catch(Exception e){

			}
			//無人島ペットの空腹時間を取得する処理追加
			try{
				if(settingHash.containsKey("isGetIslandPetHungryTime")){
					GameConfig.isGetIslandPetHungryTime= evaluateSettingToken((String)settingHash.get("isGetIslandPetHungryTime"));
				}
			}catch(Exception e){

			}
			//無人島ハウス機能利用有無
			try{
				if(settingHash.containsKey("isUseIslandHouse")){
					GameConfig.isUseIslandHouse= evaluateSettingToken((String)settingHash.get("isUseIslandHouse"));
				}
			}catch(Exception e){

			}
			//isBuffPositionMove
			try{
				if(settingHash.containsKey("isBuffPositionMove")){
					GameConfig.isBuffPositionMove= evaluateSettingToken((String)settingHash.get("isBuffPositionMove"));
				}
			}catch(Exception e){

			}
			//isUseShowMonsterAbnormalTime
			try{
				if(settingHash.containsKey("isUseShowMonsterAbnormalTime")){
					GameConfig.isUseShowMonsterAbnormalTime= evaluateSettingToken((String)settingHash.get("isUseShowMonsterAbnormalTime"));
				}
			}catch(Exception e){

			}
			//3バイト以上UTF8文字整理
			try{
				if(settingHash.containsKey("isUseRemoveUTF8MoreThan3BytesOnAllInput")){
					GameConfig.isUseRemoveUTF8MoreThan3BytesOnAllInput= evaluateSettingToken((String)settingHash.get("isUseRemoveUTF8MoreThan3BytesOnAllInput"));
				}
			}catch(Exception e){

			}
			//isReadIslandSettingFromText
			try{
				if(settingHash.containsKey("isReadIslandSettingFromText")){
					GameConfig.isReadIslandSettingFromText= evaluateSettingToken((String)settingHash.get("isReadIslandSettingFromText"));
				}
			}catch(Exception e){

			}
			//isFishDataNum
			try{
				if(settingHash.containsKey("isFishDataNum")){
					GameConfig.isFishDataNum= evaluateSettingToken((String)settingHash.get("isFishDataNum"));
				}
			}catch(Exception e){

			}
			//isUseAcquaintanceOnlySkillEffect
			try{
				if(settingHash.containsKey("isUseAcquaintanceOnlySkillEffect")){
					GameConfig.isUseAcquaintanceOnlySkillEffect= evaluateSettingToken((String)settingHash.get("isUseAcquaintanceOnlySkillEffect"));
				}
			}catch(Exception e){

			}
			//ログインボーナスページURL
			try{
				if(settingHash.containsKey("loginBonusPageURL")){
					GameConfig.loginBonusPageUrl = (String)settingHash.get("loginBonusPageURL");
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseRepairProductUI")){
					GameConfig.isUseRepairProductUI= evaluateSettingToken((String)settingHash.get("isUseRepairProductUI"));
				}
			}catch(Exception e){

			}
			//釣りヘルプページ
			try{
				if(settingHash.containsKey("FishingHelpPageNum")){
					GameConfig.fishingHelpPageNum= evaluateSettingToken((String)settingHash.get("FishingHelpPageNum"));
				}
			}catch(Exception e){

			}
			//isUseHiddenRecipe
			try{
				if(settingHash.containsKey("isUseHiddenRecipe")){
					GameConfig.isUseHiddenRecipe= evaluateSettingToken((String)settingHash.get("isUseHiddenRecipe"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseSuspensionPassiveSkill")){
					GameConfig.isUseSuspensionPassiveSkill= evaluateSettingToken((String)settingHash.get("isUseSuspensionPassiveSkill"));
				}
			}catch(Exception e){

			}
			//isUseAutoNormalAttackSetting
			try{
				if(settingHash.containsKey("isUseAutoNormalAttackSetting")){
					GameConfig.isUseAutoNormalAttackSetting= evaluateSettingToken((String)settingHash.get("isUseAutoNormalAttackSetting"));
				}
			}catch(Exception e){

			}

			//isUseBattleErrorLogFilter
			try{
				if(settingHash.containsKey("isUseBattleErrorLogFilter")){
					GameConfig.isUseBattleErrorLogFilter= evaluateSettingToken((String)settingHash.get("isUseBattleErrorLogFilter"));
				}
			}catch(Exception e){

			}

			//isFishResultMessage
			try{
				if(settingHash.containsKey("isFishResultMessage")){
					GameConfig.isFishResultMessage= evaluateSettingToken((String)settingHash.get("isFishResultMessage"));
				}
			}catch(Exception e){

			}

			//isUseAutoNormalAttackOnOffShortCut
			try{
				if(settingHash.containsKey("isUseAutoNormalAttackOnOffShortCut")){
					GameConfig.isUseAutoNormalAttackOnOffShortCut= evaluateSettingToken((String)settingHash.get("isUseAutoNormalAttackOnOffShortCut"));
				}
			}catch(Exception e){

			}

			//isUseAutoNormalAttackTargetMonster
			try{
				if(settingHash.containsKey("isUseAutoNormalAttackTargetMonster")){
					GameConfig.isUseAutoNormalAttackTargetMonster= evaluateSettingToken((String)settingHash.get("isUseAutoNormalAttackTargetMonster"));
				}
			}catch(Exception e){

			}

			//NoticeViewUIChange
			try{
				if(settingHash.containsKey("NoticeViewUIChange")){
					GameConfig.noticeViewUIChange= evaluateSettingToken((String)settingHash.get("NoticeViewUIChange"));
				}
			}catch(Exception e){

			}

			//マスコットの実装有無
			try{
				if(settingHash.containsKey("isMascotImplementation")){
					GameConfig.isMascotImplementation= evaluateSettingToken((String)settingHash.get("isMascotImplementation"));
				}
			}catch(Exception e){

			}

			//マ他人スコットの表示有無
			try{
				if(settingHash.containsKey("isMascotOtherDraw")){
					GameConfig.isMascotOtherDraw= evaluateSettingToken((String)settingHash.get("isMascotOtherDraw"));
				}
			}catch(Exception e){

			}

			//isChannelRaidRanking
			try{
				if(settingHash.containsKey("isChannelRaidRanking")){
					GameConfig.isChannelRaidRanking= evaluateSettingToken((String)settingHash.get("isChannelRaidRanking"));
				}
			}catch(Exception e){

			}

			//isUseHateBarAdjustment
			try{
				if(settingHash.containsKey("isUseHateBarAdjustment")){
					GameConfig.isUseHateBarAdjustment= evaluateSettingToken((String)settingHash.get("isUseHateBarAdjustment"));
				}
			}catch(Exception e){

			}

			//isUseNewMonsterAngleProcess
			try{
				if(settingHash.containsKey("isUseNewMonsterAngleProcess")){
					GameConfig.isUseNewMonsterAngleProcess= evaluateSettingToken((String)settingHash.get("isUseNewMonsterAngleProcess"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isUseDash")){
					GameConfig.isUseDash= evaluateSettingToken((String)settingHash.get("isUseDash"));
				}
			}catch(Exception e){

			}

			//マスコットの追加データ読み込み数
			try{
				if(settingHash.containsKey("MascotModelDataNum")){
					// This value goes to the private loadCount2 field, not to GameConfig.
					loadCount2 = evaluateSettingToken((String)settingHash.get("MascotModelDataNum"));
				}
			}catch(Exception e){

			}

			//デバッグディレイ
			try{
				if(settingHash.containsKey("debugDelay")){
					GameConfig.debugDelay = evaluateSettingToken((String)settingHash.get("debugDelay"));
				}
			}catch(Exception e){

			}
			//isMonsterExtendAttack
			try{
				if(settingHash.containsKey("isMonsterExtendAttack")){
					GameConfig.isMonsterExtendAttack = evaluateSettingToken((String)settingHash.get("isMonsterExtendAttack"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseSettingBuffView")){
					GameConfig.isUseSettingBuffView = evaluateSettingToken((String)settingHash.get("isUseSettingBuffView"));
				}
			}catch(Exception e){

			}
			//滞留スキルの数表示を行うかどうか
			try{
				if(settingHash.containsKey("isShowSkillStock")){
					GameConfig.isShowSkillStock = evaluateSettingToken((String)settingHash.get("isShowSkillStock"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseFixedPhraseUseSkill")){
					GameConfig.isUseFixedPhraseUseSkill = evaluateSettingToken((String)settingHash.get("isUseFixedPhraseUseSkill"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseAngleProcessRotAndPos")){
					GameConfig.isUseAngleProcessRotAndPos = evaluateSettingToken((String)settingHash.get("isUseAngleProcessRotAndPos"));
				}
			}catch(Exception e){

			}
				try{
					if(settingHash.containsKey("isUseAssassinSkillAdjustment")){
						GameConfig.isUseAssassinSkillAdjustment = evaluateSettingToken((String)settingHash.get("isUseAssassinSkillAdjustment"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseSniper_CombatMove")){
						GameConfig.isUseSniperCombatMove = evaluateSettingToken((String)settingHash.get("isUseSniper_CombatMove"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseTransformSystem")){
						GameConfig.isUseTransformSystem = evaluateSettingToken((String)settingHash.get("isUseTransformSystem"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseIslandVendorMoreMoney")){
						GameConfig.isUseIslandVendorMoreMoney = evaluateSettingToken((String)settingHash.get("isUseIslandVendorMoreMoney"));
					}
				}catch(Exception e){

				}
				//サモナーの実装有無
				try{
					if(settingHash.containsKey("isUseSummoner")){
						GameConfig.isUseSummoner = evaluateSettingToken((String)settingHash.get("isUseSummoner"));
					}
				}catch(Exception e){

				}
				//サモナーAIの実装有無
				try{
					if(settingHash.containsKey("isUseSummonerAI")){
						GameConfig.isUseSummonerAI = evaluateSettingToken((String)settingHash.get("isUseSummonerAI"));
					}
				}catch(Exception e){

				}
				//アクティブリンク ユニットターゲットメニューの実装有無
				try{
					if(settingHash.containsKey("isUseUnitTargetMenu")){
						GameConfig.isUseUnitTargetMenu = evaluateSettingToken((String)settingHash.get("isUseUnitTargetMenu"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseHighWizardSkillAdjustment170531")){
						GameConfig.isUseHighWizardSkillAdjustment170531 = evaluateSettingToken((String)settingHash.get("isUseHighWizardSkillAdjustment170531"));
					}
				}catch(Exception e){

				}


				//イサリ島 島編集モードのショートカット拡張
				try{
					if(settingHash.containsKey("isUseIslandEditModeShortCutExtension")){
						GameConfig.isUseIslandEditModeShortCutExtension = evaluateSettingToken((String)settingHash.get("isUseIslandEditModeShortCutExtension"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseContinuingEffectDisplaySetting")){
						GameConfig.isUseContinuingEffectDisplaySetting = evaluateSettingToken((String)settingHash.get("isUseContinuingEffectDisplaySetting"));
					}
				}catch(Exception e){

				}

				try{
					if(settingHash.containsKey("settingsTransModelDownloadNum")){
						GameConfig.settingsTransModelDownloadNum = Integer.parseInt((String)settingHash.get("settingsTransModelDownloadNum"));
					}

				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseStalllMarketDataAndEdit")){
						GameConfig.isUseStalllMarketDataAndEdit = evaluateSettingToken((String)settingHash.get("isUseStalllMarketDataAndEdit"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseFollowCamera")){
						GameConfig.isUseFollowCamera = evaluateSettingToken((String)settingHash.get("isUseFollowCamera"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseTransFreeRun")){
						GameConfig.isUseTransFreeRun = evaluateSettingToken((String)settingHash.get("isUseTransFreeRun"));
					}
				}catch(Exception e){

				}
				//釣りシールの実装設定
				try{
					if(settingHash.containsKey("isUseFishingSeal")){
						GameConfig.isUseFishingSeal = evaluateSettingToken((String)settingHash.get("isUseFishingSeal"));
					}
				}catch(Exception e){

				}
				//釣りシールデータ取得リスト
				try{
					// The queue is cleared even when the key is absent, so a missing key empties
					// it. A parse failure midway keeps only the IDs before it.
					GameConfig.messageQueue.clear();
					if(settingHash.containsKey("settingsFishingSealID")){
						String[] strTemp = ((String)settingHash.get("settingsFishingSealID")).split(",");
						for(int i = 0; i < strTemp.length; i++){
							GameConfig.messageQueue.add(Integer.parseInt(strTemp[i]));
						}
					}
				}catch(Exception e){

				}

				try{
					if(settingHash.containsKey("isUseTransSortOrder")){
						GameConfig.isUseTransSortOrder= evaluateSettingToken((String)settingHash.get("isUseTransSortOrder"));
					}
				}catch(Exception e){

				}
				//ネクロマンサースキルシステム拡張
				try{
					if(settingHash.containsKey("isUseNecromancerSkillAdjustment1706xx")){
						GameConfig.isUseNecromancerSkillAdjustment1706xx= evaluateSettingToken((String)settingHash.get("isUseNecromancerSkillAdjustment1706xx"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isChangeTextFileStorageLocation")){
						GameConfig.isChangeTextFileStorageLocation= evaluateSettingToken((String)settingHash.get("isChangeTextFileStorageLocation"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseTransCorrection")){
						GameConfig.isUseTransCorrection= evaluateSettingToken((String)settingHash.get("isUseTransCorrection"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseNpcLogAdjust")){
						GameConfig.isUseNpcLogAdjust= evaluateSettingToken((String)settingHash.get("isUseNpcLogAdjust"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseRefurbishmentItemExplanatoryText")){
						GameConfig.isUseRefurbishmentItemExplanatoryText= evaluateSettingToken((String)settingHash.get("isUseRefurbishmentItemExplanatoryText"));
					}
				}catch(Exception e){

				}
				//IsUseVendorSearchPerfectMatching
				try{
					if(settingHash.containsKey("isUseVendorSearchPerfectMatching")){
						GameConfig.isUseVendorSearchPerfectMatching= evaluateSettingToken((String)settingHash.get("isUseVendorSearchPerfectMatching"));
					}
				}catch(Exception e){

				}
				//IsUseVendorSearchStarAbilitySelectedCategory
				try{
					if(settingHash.containsKey("isUseVendorSearchStarAbilitySelectedCategory")){
						GameConfig.isUseVendorSearchStarAbilitySelectedCategory= evaluateSettingToken((String)settingHash.get("isUseVendorSearchStarAbilitySelectedCategory"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseLoginBonusExchanges")){
						GameConfig.isUseLoginBonusExchanges= evaluateSettingToken((String)settingHash.get("isUseLoginBonusExchanges"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseSettingSaveCameraPosition")){
						GameConfig.isUseSettingSaveCameraPosition = evaluateSettingToken((String)settingHash.get("isUseSettingSaveCameraPosition"));
					}
				}catch(Exception e){

				}
				//バフを２段で表示するか
				try{
					if(settingHash.containsKey("isUseBuffDisplayTwoLine")){
						GameConfig.isUseBuffDisplayTwoLine = evaluateSettingToken((String)settingHash.get("isUseBuffDisplayTwoLine"));
					}
				}catch(Exception e){

				}
				//パケットサイズの変更を行うかどうか
				try{
					if(settingHash.containsKey("isUseExtendedPacketSize")){
						GameConfig.isUseExtendedPacketSize = evaluateSettingToken((String)settingHash.get("isUseExtendedPacketSize"));
					}
					// The packet length is pushed to the native side on every load, using the
					// current value of isUseExtendedPacketSize even when the key was absent.
					NativeConnection.settingPacketLengthByte(GameConfig.isUseExtendedPacketSize);
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseShortCutSkillCheck")){
						GameConfig.isUseShortCutSkillCheck = evaluateSettingToken((String)settingHash.get("isUseShortCutSkillCheck"));
					}
				}catch(Exception e){
					
				}
				//アルケミスト機能追加の為のコンフィグ
				try{
					if(settingHash.containsKey("isUseAlchemistSkillAdjustment201707")){
						GameConfig.isUseAlchemistSkillAdjustment201707 = evaluateSettingToken((String)settingHash.get("isUseAlchemistSkillAdjustment201707"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseCramOldStorageItemExplanation")){
						GameConfig.isUseCramOldStorageItemExplanation = evaluateSettingToken((String)settingHash.get("isUseCramOldStorageItemExplanation"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseStorageIntegration")){
						GameConfig.isUseStorageIntegration = evaluateSettingToken((String)settingHash.get("isUseStorageIntegration"));
					}
				}catch(Exception e){
					
				}

				try{
					if(settingHash.containsKey("isUseIslandAnimSkip")){
						GameConfig.isUseIslandAnimSkip = evaluateSettingToken((String)settingHash.get("isUseIslandAnimSkip"));
					}
				}catch(Exception e){
					
				}
				//倉庫圧縮データ読み込みをするか
				try{
					if(settingHash.containsKey("isUseStoragePacketCompression")){
						GameConfig.isUseStoragePacketCompression = evaluateSettingToken((String)settingHash.get("isUseStoragePacketCompression"));
					}
				}catch(Exception e){
					
				}
				//サーバーフラグリスト受信を行うか
				try{
					if(settingHash.containsKey("isUseServerFlagList")){
						GameConfig.isUseServerFlagList = evaluateSettingToken((String)settingHash.get("isUseServerFlagList"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseOtherMascotRefactoring")){
						GameConfig.isUseOtherMascotRefactoring = evaluateSettingToken((String)settingHash.get("isUseOtherMascotRefactoring"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseCopyRightMenu")){
						GameConfig.isUseCopyRightMenu = evaluateSettingToken((String)settingHash.get("isUseCopyRightMenu"));
					}
				}catch(Exception e){
					
				}
				//ロビーリンクが使用できるかどうか
				try{
					if(settingHash.containsKey("isUseLobiLink")){
						GameConfig.isUseLobiLink = evaluateSettingToken((String)settingHash.get("isUseLobiLink"));
					}
				}catch(Exception e){
					
				}
				//タイトルのotherLinkのアイコン位置が変わる
				try{
					if(settingHash.containsKey("isUseTitleLinkIconPos")){
						GameConfig.isUseTitleLinkIconPos = evaluateSettingToken((String)settingHash.get("isUseTitleLinkIconPos"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseAutoMove")){
						GameConfig.isUseAutoMove = evaluateSettingToken((String)settingHash.get("isUseAutoMove"));
					}
				}catch(Exception e){
					
				}
				//5つ目のショートカットボタンを作るか作らないか
				try{
					if(settingHash.containsKey("isUseFiveShortCut")){
						GameConfig.isUseFiveShortCut = evaluateSettingToken((String)settingHash.get("isUseFiveShortCut"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseAutoChase")){
						GameConfig.isUseAutoChase = evaluateSettingToken((String)settingHash.get("isUseAutoChase"));
					}
				}catch(Exception e){
					
				}
				//ショートカットの当たり判定
				try{
					if(settingHash.containsKey("isUseShortCutTouchCollision")){
						GameConfig.isUseShortCutTouchCollision = evaluateSettingToken((String)settingHash.get("isUseShortCutTouchCollision"));
					}
				}catch(Exception e){
					
				}
				//フレンドのソートを採用
				try{
					if(settingHash.containsKey("isUseFriendSort")){
						GameConfig.isUseFriendSort = evaluateSettingToken((String)settingHash.get("isUseFriendSort"));
					}
				}catch(Exception e){
					
				}
				//製造メニューのスロットと星の表示を行う
				try{
					if(settingHash.containsKey("isUseProductionSlotAndStar")){
						GameConfig.isUseProductionSlotAndStar = evaluateSettingToken((String)settingHash.get("isUseProductionSlotAndStar"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseItemSlotAndStarInfo")){
						GameConfig.isUseItemSlotAndStarInfo = evaluateSettingToken((String)settingHash.get("isUseItemSlotAndStarInfo"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseStartIsland")){
						GameConfig.isUseStartIsland = evaluateSettingToken((String)settingHash.get("isUseStartIsland"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseGuildStrageHistory")){
						GameConfig.isUseGuildStrageHistory = evaluateSettingToken((String)settingHash.get("isUseGuildStrageHistory"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseGuildAuthority")){
						GameConfig.isUseGuildAuthority = evaluateSettingToken((String)settingHash.get("isUseGuildAuthority"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseFollowingCamera")){
						GameConfig.isUseFollowingCamera = evaluateSettingToken((String)settingHash.get("isUseFollowingCamera"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseGuildFriend")){
						GameConfig.isUseGuildFriend = evaluateSettingToken((String)settingHash.get("isUseGuildFriend"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseMaxMissionNumber")){
						GameConfig.isUseMaxMissionNumber = evaluateSettingToken((String)settingHash.get("isUseMaxMissionNumber"));
					}
				}catch(Exception e){
					
				}
				//ステータスメニューのショートカット使用
				try{
					if(settingHash.containsKey("isUseStatusMenuShortCut")){
						GameConfig.isUseStatusMenuShortCut = evaluateSettingToken((String)settingHash.get("isUseStatusMenuShortCut"));
					}
				}catch(Exception e){
					
				}
				
				//チュートリアルで移動制限を取り付けるか
				try{
					if(settingHash.containsKey("isUseTutorialMoveRestriction")){
						GameConfig.isUseTutorialMoveRestriction = evaluateSettingToken((String)settingHash.get("isUseTutorialMoveRestriction"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseChangeSystemDefault")){
						GameConfig.isUseChangeSystemDefault = evaluateSettingToken((String)settingHash.get("isUseChangeSystemDefault"));
					}
				}catch(Exception e){
					
				}
				//オートログインの設定を変更
				try{
					if(settingHash.containsKey("isUseAutoLogin")){
						GameConfig.isUseAutoLogin = evaluateSettingToken((String)settingHash.get("isUseAutoLogin"));
					}
				}catch(Exception e){
				}
				try{
					if(settingHash.containsKey("isUseContinuousAttack")){
						GameConfig.isUseContinuousAttack = evaluateSettingToken((String)settingHash.get("isUseContinuousAttack"));
					}
				}catch(Exception e){
				}
				try{
					if(settingHash.containsKey("isUseEventBulletinBoard")){
						GameConfig.isUseEventBulletinBoard = evaluateSettingToken((String)settingHash.get("isUseEventBulletinBoard"));
					}
				}catch(Exception e){
				}
				
				try{
					if(settingHash.containsKey("isUseShopReturnAutoLogin")){
						GameConfig.isUseShopReturnAutoLogin = evaluateSettingToken((String)settingHash.get("isUseShopReturnAutoLogin"));
					}
				}catch(Exception e){
				}
				
				try{
					if(settingHash.containsKey("isUseCharacterCreater")){
						GameConfig.isUseCharacterCreater = evaluateSettingToken((String)settingHash.get("isUseCharacterCreater"));
					}
				}catch(Exception e){
				}
				
				//お知らせチャットログ機能を追加
				try{
					if(settingHash.containsKey("isUseNoticeChatLog")){
						GameConfig.isUseNoticeChatLog = evaluateSettingToken((String)settingHash.get("isUseNoticeChatLog"));
					}
				}catch(Exception e){
					//エラー時
				}
				//お知らせチャットログの実装用追加
				try{
					if(settingHash.containsKey("NoticeChatLog")){
						// The notice text is applied only when isUseNoticeChatLog is 1. That flag
						// is set by the block just above, so this block must stay after it.
						if(GameConfig.isUseNoticeChatLog == 1) {
							NoticeChatLog.getInstance().setNoticeText((String)settingHash.get("NoticeChatLog"));
						}
					}
				}catch(Exception e){
					//エラー時
				}
				
				//コムで自動落ちした時にタイトルへ行くように
				try{
					if(settingHash.containsKey("isUseComRetryTitleScene")){
						GameConfig.isUseComRetryTitleScene = evaluateSettingToken((String)settingHash.get("isUseComRetryTitleScene"));
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("comRetryTitleSceneWaitTime")){
						GameConfig.comRetryTitleSceneWaitTime = evaluateSettingToken((String)settingHash.get("comRetryTitleSceneWaitTime"));
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("comRetryTitleSceneMaxCount")){
						GameConfig.comRetryTitleSceneMaxCount = evaluateSettingToken((String)settingHash.get("comRetryTitleSceneMaxCount"));
					}
				}catch(Exception e){
					//エラー時
				}
				//ショップの商品にショートカット追加を行う
				try{
					if(settingHash.containsKey("isUseShopMenuShortCut")){
						GameConfig.isUseShopMenuShortCut = evaluateSettingToken((String)settingHash.get("isUseShopMenuShortCut"));
					}
				}catch(Exception e){
					//エラー時
				}

				//商品の上限解除を行う
				try{
					if(settingHash.containsKey("isUseShopUpperLimitRelease")){
						GameConfig.isUseShopUpperLimitRelease = evaluateSettingToken((String)settingHash.get("isUseShopUpperLimitRelease"));
					}
				}catch(Exception e){
					//エラー時
				}

				//アイテム一括使用するか
				try{
					if(settingHash.containsKey("isUseItemMultiSelect")){
						GameConfig.isUseItemMultiSelect = evaluateSettingToken((String) settingHash.get("isUseItemMultiSelect"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseRelicGlass")){
						GameConfig.isUseRelicGlass = evaluateSettingToken((String) settingHash.get("isUseRelicGlass"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("relicGlassCap")){
						GameConfig.relicGlassCap = evaluateSettingToken((String) settingHash.get("relicGlassCap"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("relicGlassChangeColor")){
						GameConfig.relicGlassChangeColor = evaluateSettingToken((String) settingHash.get("relicGlassChangeColor"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("relicGlassChangeType")){
						GameConfig.relicGlassChangeType = evaluateSettingToken((String) settingHash.get("relicGlassChangeType"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("relicGlassReSeal")){
						GameConfig.relicGlassReSeal = evaluateSettingToken((String) settingHash.get("relicGlassReSeal"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseCharacterSelectGetMission")){
						GameConfig.isUseCharacterSelectGetMission = evaluateSettingToken((String) settingHash.get("isUseCharacterSelectGetMission"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseResetTouchData")){
						GameConfig.isUseResetTouchData = evaluateSettingToken((String) settingHash.get("isUseResetTouchData"));
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseItemCollectiveUse")){
						GameConfig.isUseItemCollectiveUse = evaluateSettingToken((String) settingHash.get("isUseItemCollectiveUse"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					// The debug zip flag is honoured only in release mode 1. In other modes the
					// key has no effect.
					if(ReportConfig.getReleaseMode() == 1){
						if(settingHash.containsKey("isUseReadItemDbDebugZip")){
							GameConfig.isUseReadItemDbDebugZip = evaluateSettingToken((String) settingHash.get("isUseReadItemDbDebugZip"));
						}
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseProductUIAdjustment")){
						GameConfig.isUseProductUIAdjustment = evaluateSettingToken((String) settingHash.get("isUseProductUIAdjustment"));
					}
				}catch(Exception e){
					//エラー時
				}

				//テストサーバーにするか
				try{
					if(settingHash.containsKey("isUseTestServer")){
						GameConfig.isUseTestServer = evaluateSettingToken((String) settingHash.get("isUseTestServer"));
					}
				}catch(Exception e){
					//エラー時
				}

 				try{
					if(settingHash.containsKey("testServerOpenDay")){
						// The raw string from testServerOpenDay is stored into dateFormat as is.
						GameConfig.dateFormat = (String) settingHash.get("testServerOpenDay");
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseCameraHmapComposit")){
						GameConfig.isUseCameraHmapComposit = evaluateSettingToken((String) settingHash.get("isUseCameraHmapComposit"));
					}
				}catch(Exception e){
					//エラー時
				}

				//倉庫上限解除
				try{
					if(settingHash.containsKey("isUseStorageUpperLimitRelease")){
						GameConfig.isUseStorageUpperLimitRelease = evaluateSettingToken((String) settingHash.get("isUseStorageUpperLimitRelease"));
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseShopBackProgressBar")){
						GameConfig.isUseShopBackProgressBar = evaluateSettingToken((String)settingHash.get("isUseShopBackProgressBar"));
					}
				}catch(Exception e){
					//エラー時
				}

				//[シングル/マルチ タップ選択]で良いか確認ダイアログ
				try{
					if(settingHash.containsKey("isUseConfirmSingleTap")){
						GameConfig.isUseConfirmSingleTap = evaluateSettingToken((String) settingHash.get("isUseConfirmSingleTap"));
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseGuildRefurbishment")){
						GameConfig.isUseGuildRefurbishment = evaluateSettingToken((String) settingHash.get("isUseGuildRefurbishment"));
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseRelicConvertRate")){
						GameConfig.isUseRelicConvertRate = evaluateSettingToken((String) settingHash.get("isUseRelicConvertRate"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseSetObjectMob")){
						GameConfig.isUseSetObjectMob = evaluateSettingToken((String) settingHash.get("isUseSetObjectMob"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isGuildBreakupConfirm")){
						GameConfig.isGuildBreakupConfirm = evaluateSettingToken((String) settingHash.get("isGuildBreakupConfirm"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseReleaseEXPDisplay")){
						GameConfig.isUseReleaseEXPDisplay = evaluateSettingToken((String) settingHash.get("isUseReleaseEXPDisplay"));
					}
				}catch(Exception e){
					//エラー時
				}

				//キャラクタIDの表示モード
				try{
					if(settingHash.containsKey("isUseShowCharaID")){
						GameConfig.isUseShowCharaID = evaluateSettingToken((String) settingHash.get("isUseShowCharaID"));
					}else{
						// An absent key resets the flag to 0. From here on, most flags reset to a
						// default when absent rather than keeping their old value.
						GameConfig.isUseShowCharaID = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//統合モード
				try{
					if(settingHash.containsKey("isUseWorldIntegration")){
						GameConfig.isUseWorldIntegration = evaluateSettingToken((String) settingHash.get("isUseWorldIntegration"));
					}else{
						GameConfig.isUseWorldIntegration = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseScrollWithPerMenu")){
						GameConfig.isUseScrollWithPerMenu = evaluateSettingToken((String) settingHash.get("isUseScrollWithPerMenu"));
					}else{
						GameConfig.isUseScrollWithPerMenu = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseStopIModeImport")){
						GameConfig.isUseStopIModeImport = evaluateSettingToken((String) settingHash.get("isUseStopIModeImport"));
					}else{
						GameConfig.isUseStopIModeImport = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//装備の色変更をローディングなしで行う処理
				try{
					if(settingHash.containsKey("isUseChangeEquipColorLoading")){
						GameConfig.isUseChangeEquipColorLoading = evaluateSettingToken((String) settingHash.get("isUseChangeEquipColorLoading"));
					}else{
						GameConfig.isUseChangeEquipColorLoading = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//SSアニメーションの背景色対応
				try{
					if(settingHash.containsKey("isSSABackGroundDraw")){
						GameConfig.isSSABackGroundDraw = evaluateSettingToken((String) settingHash.get("isSSABackGroundDraw"));
					}else{
						GameConfig.isSSABackGroundDraw = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseStorageOffBackgroundDraw")){
						GameConfig.isUseStorageOffBackgroundDraw = evaluateSettingToken((String) settingHash.get("isUseStorageOffBackgroundDraw"));
					}else{
						GameConfig.isUseStorageOffBackgroundDraw = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseEquipConfirm")){
						GameConfig.isUseEquipConfirm = evaluateSettingToken((String) settingHash.get("isUseEquipConfirm"));
					}else{
						GameConfig.isUseEquipConfirm = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseMainMenuChangeServer")){
						GameConfig.isUseMainMenuChangeServer = evaluateSettingToken((String) settingHash.get("isUseMainMenuChangeServer"));
					}else{
						GameConfig.isUseMainMenuChangeServer = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseRunResetExChatLog")){
						GameConfig.isUseRunResetExChatLog = evaluateSettingToken((String) settingHash.get("isUseRunResetExChatLog"));
					}else{
						GameConfig.isUseRunResetExChatLog = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseWorldSelectSceneProcessingImprovement")){
						GameConfig.isUseWorldSelectSceneProcessingImprovement = evaluateSettingToken((String) settingHash.get("isUseWorldSelectSceneProcessingImprovement"));
					}else{
						GameConfig.isUseWorldSelectSceneProcessingImprovement = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseGetStorageFast")){
						GameConfig.isUseGetStorageFast = evaluateSettingToken((String) settingHash.get("isUseGetStorageFast"));
					}else{
						GameConfig.isUseGetStorageFast = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseSrorageImportLimitRelease")){
						GameConfig.isUseSrorageImportLimitRelease = evaluateSettingToken((String) settingHash.get("isUseSrorageImportLimitRelease"));
					}else{
						GameConfig.isUseSrorageImportLimitRelease = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseStorageIntegrationSpeedImprove")){
						GameConfig.isUseStorageIntegrationSpeedImprove = evaluateSettingToken((String) settingHash.get("isUseStorageIntegrationSpeedImprove"));
					}else{
						// When absent, the default is the release mode value, not a fixed
						// constant.
						GameConfig.isUseStorageIntegrationSpeedImprove = ReportConfig.getReleaseMode();
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUsePetListSort")){
						GameConfig.isUsePetListSort = evaluateSettingToken((String) settingHash.get("isUsePetListSort"));
					}else{
						GameConfig.isUsePetListSort = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseFriendListReset")){
						GameConfig.isUseFriendListReset = evaluateSettingToken((String) settingHash.get("isUseFriendListReset"));
					}else{
						GameConfig.isUseFriendListReset = 0;
					}

				}catch(Exception e){
				}
				try{
					if(settingHash.containsKey("isUseGuildMenuBack")){
						GameConfig.isUseGuildMenuBack = evaluateSettingToken((String) settingHash.get("isUseGuildMenuBack"));
					}else{
						GameConfig.isUseGuildMenuBack = 0;
					}

				}catch(Exception e){
				}
				try{
					if(settingHash.containsKey("isUsePetListSwap")){
						GameConfig.isUsePetListSwap = evaluateSettingToken((String) settingHash.get("isUsePetListSwap"));
					}else{
						GameConfig.isUsePetListSwap = 0;
					}

				}catch(Exception e){
				}
				try{
					if(settingHash.containsKey("loadFieldModelMax")){
						GameConfig.loadFieldModelMax = evaluateSettingToken((String) settingHash.get("loadFieldModelMax"));
					}else{
						// When absent, the default is 10.
						GameConfig.loadFieldModelMax = 10;
					}

				}catch(Exception e){
				}
				//ワールド選択シーンの削除
				try{
					if(settingHash.containsKey("isRemoveWorldSelect")){
						GameConfig.isRemoveWorldSelect= evaluateSettingToken((String) settingHash.get("isRemoveWorldSelect"));
					}else{
						GameConfig.isRemoveWorldSelect = 0;
					}

				}catch(Exception e){
				}
				//言語対応のテキスト表示処理
				try{
					if(settingHash.containsKey("isUseLanguageTextLength")){
						GameConfig.isUseLanguageTextLength= evaluateSettingToken((String) settingHash.get("isUseLanguageTextLength"));
					}else{
						// When absent, the default is 1 (on), unlike most flags here, which
						// default to 0.
						GameConfig.isUseLanguageTextLength = 1;
					}

				}catch(Exception e){
				}
				//ゲーム内ログのフォントサイズを変える処理を行う
				try{
					if(settingHash.containsKey("isUseScriptLogFontSize")){
						GameConfig.isUseScriptLogFontSize= evaluateSettingToken((String) settingHash.get("isUseScriptLogFontSize"));
					}else{
						GameConfig.isUseScriptLogFontSize= 0;
					}

				}catch(Exception e){
				}
				//アイランドのアイテム一括移動を可能にするか
				try{
					if(settingHash.containsKey("isUseIslandItemMultiSelect")){
						GameConfig.isUseIslandItemMultiSelect= evaluateSettingToken((String) settingHash.get("isUseIslandItemMultiSelect"));
					}else{
						GameConfig.isUseIslandItemMultiSelect= 0;
					}

				}catch(Exception e){
				}
				try{
					if(settingHash.containsKey("isDisableFadeProcessOnCharacterSelectByAutoLogin")){
						GameConfig.isDisableFadeProcessOnCharacterSelectByAutoLogin= evaluateSettingToken((String) settingHash.get("isDisableFadeProcessOnCharacterSelectByAutoLogin"));
					}else{
						GameConfig.isDisableFadeProcessOnCharacterSelectByAutoLogin= 0;
					}

				}catch(Exception e){
				}
				try{
					if(settingHash.containsKey("isUseAbnormalLifeSpan")){
						GameConfig.isUseAbnormalLifeSpan= evaluateSettingToken((String) settingHash.get("isUseAbnormalLifeSpan"));
					}else{
						GameConfig.isUseAbnormalLifeSpan= 0;
					}

				}catch(Exception e){
				}
				//ギルド掲示板を使用
				try{
					if(settingHash.containsKey("isUseGuildBoard")){
						GameConfig.isUseGuildBoard= evaluateSettingToken((String) settingHash.get("isUseGuildBoard"));
					}else{
						GameConfig.isUseGuildBoard= 0;
					}
				}catch(Exception e){
				}
				
				try{
					if(settingHash.containsKey("isUseNGWordPatternMatted")){
						GameConfig.isUseNGWordPatternMatted = evaluateSettingToken((String) settingHash.get("isUseNGWordPatternMatted"));
					}else{
						// When absent, the default is 1.
						GameConfig.isUseNGWordPatternMatted = 1;
					}

				}catch(Exception e){
					//エラー時
				}

				//キャラクタ変更機能
				try{
					if(settingHash.containsKey("isUseCharacterChange")){
						GameConfig.isUseCharacterChange = evaluateSettingToken((String) settingHash.get("isUseCharacterChange"));
					}else{
						GameConfig.isUseCharacterChange= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseAutoUseRecoveryItem")){
						GameConfig.isUseAutoUseRecoveryItem = evaluateSettingToken((String) settingHash.get("isUseAutoUseRecoveryItem"));
					}else{
						GameConfig.isUseAutoUseRecoveryItem= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//キャラクタのソート処理API
				try{
					if(settingHash.containsKey("isUseCharacterSort")){
						GameConfig.isUseCharacterSort = evaluateSettingToken((String) settingHash.get("isUseCharacterSort"));
					}else{
						GameConfig.isUseCharacterSort= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseGuildSearchAppend")){
						GameConfig.isUseGuildSearchAppend = evaluateSettingToken((String) settingHash.get("isUseGuildSearchAppend"));
					}else{
						GameConfig.isUseGuildSearchAppend= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//転職機能
				try{
					if(settingHash.containsKey("isUseRelicGlassChangeJobType")){
						GameConfig.isUseRelicGlassChangeJobType = evaluateSettingToken((String) settingHash.get("isUseRelicGlassChangeJobType"));
					}else{
						GameConfig.isUseRelicGlassChangeJobType= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseRelicGlassAllPickup")){
						GameConfig.isUseRelicGlassAllPickup = evaluateSettingToken((String) settingHash.get("isUseRelicGlassAllPickup"));
					}else{
						GameConfig.isUseRelicGlassAllPickup= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//アイランドの餌指定
				try{
					if(settingHash.containsKey("isUseIslandPetFoodImprovement")){
						GameConfig.isUseIslandPetFoodImprovement = evaluateSettingToken((String) settingHash.get("isUseIslandPetFoodImprovement"));
					}else{
						GameConfig.isUseIslandPetFoodImprovement= 0;
					}

				}catch(Exception e){
					//エラー時
				}


				//ギルド掲示板のタイムスタンプ機能
				try{
					if(settingHash.containsKey("isUseGuildBoardTimeStamp")){
						GameConfig.isUseGuildBoardTimeStamp = evaluateSettingToken((String) settingHash.get("isUseGuildBoardTimeStamp"));
					}else{
						GameConfig.isUseGuildBoardTimeStamp= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseUpdateSkipmode")){
						GameConfig.isUseUpdateSkipmode = evaluateSettingToken((String) settingHash.get("isUseUpdateSkipmode"));
					}else{
						GameConfig.isUseUpdateSkipmode= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseSaveClientShortCut")){
						GameConfig.isUseSaveClientShortCut = evaluateSettingToken((String) settingHash.get("isUseSaveClientShortCut"));
					}else{
						GameConfig.isUseSaveClientShortCut= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//ギルド名称変更
				try{
					if(settingHash.containsKey("isUseGuildRename")){
						GameConfig.isUseGuildRename = evaluateSettingToken((String) settingHash.get("isUseGuildRename"));
					}else{
						GameConfig.isUseGuildRename= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//ギルド募集文有効期限付き
				try{
					if(settingHash.containsKey("isUseGuildIntroductionTimeOut")){
						GameConfig.isUseGuildIntroductionTimeOut = evaluateSettingToken((String) settingHash.get("isUseGuildIntroductionTimeOut"));
					}else{
						// When absent, the default is 1.
						GameConfig.isUseGuildIntroductionTimeOut= 1;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseUpdateStr")){
						GameConfig.isUseUpdateStr = evaluateSettingToken((String) settingHash.get("isUseUpdateStr"));
					}else{
						// When absent, the default is 1.
						GameConfig.isUseUpdateStr= 1;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseResurrectionTicket
				try{
					if(settingHash.containsKey("isUseResurrectionTicket")){
						GameConfig.isUseResurrectionTicket = evaluateSettingToken((String) settingHash.get("isUseResurrectionTicket"));
					}else{
						GameConfig.isUseResurrectionTicket= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseNewChatBuff")){
						GameConfig.isUseNewChatBuff = evaluateSettingToken((String) settingHash.get("isUseNewChatBuff"));
					}else{
						GameConfig.isUseNewChatBuff= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//新しいアポトリア巻物管理
				try{
					if(settingHash.containsKey("isUseNewScrollApostoria")){
						GameConfig.isUseNewScrollApostoria = evaluateSettingToken((String) settingHash.get("isUseNewScrollApostoria"));
					}else{
						GameConfig.isUseNewScrollApostoria= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//使用できないリスト
				try{
					if(settingHash.containsKey("noUseChargeItemList")){
						String[] strTemp = ((String)settingHash.get("noUseChargeItemList")).split(",");
						// This queue is cleared only when the key is present. An absent key keeps
						// the previous list, which differs from messageQueue above.
						GameConfig.eventQueue.clear();
						for(int i = 0; i < strTemp.length; i++){
							GameConfig.eventQueue.add(Integer.parseInt(strTemp[i]));
						}
					}
				}catch(Exception e){

				}
				//ExStatusMenuの実装
				try{
					if(settingHash.containsKey("isUseExStatusMenu")){
						GameConfig.isUseExStatusMenu = evaluateSettingToken((String) settingHash.get("isUseExStatusMenu"));
					}else{
						GameConfig.isUseExStatusMenu= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseBlackListFull")){
						GameConfig.isUseBlackListFull = evaluateSettingToken((String) settingHash.get("isUseBlackListFull"));
					}else{
						GameConfig.isUseBlackListFull= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//プランナー試験サーバーを使用するか
				try{
					if(settingHash.containsKey("isUsePlannerTestServer")){
						GameConfig.isUsePlannerTestServer = evaluateSettingToken((String) settingHash.get("isUsePlannerTestServer"));
					}else{
						GameConfig.isUsePlannerTestServer= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("ResourceURL")){
						// Double quotes are removed from each comma-separated entry, so quoted and
						// unquoted URLs give the same result.
						GameConfig.resourceUrls = ((String)settingHash.get("ResourceURL")).split(",");
						for(int i = 0; i < GameConfig.resourceUrls.length; i++){
							GameConfig.resourceUrls[i] = GameConfig.resourceUrls[i].replace("\"", "");
						}
					}else{
						// When the key is absent, resourceUrls keeps its previous value. The toast
						// appears only in release mode 1.
						if(ReportConfig.getReleaseMode() == 1){
							ISFramework.showToast("リソースフォルダの選択肢がありません。");
						}
					}
				}catch(Exception e){

				}

				try{
					if(settingHash.containsKey("isUseRelicGlasshelpfunction")){
						GameConfig.isUseRelicGlasshelpfunction = evaluateSettingToken((String) settingHash.get("isUseRelicGlasshelpfunction"));
					}else{
						GameConfig.isUseRelicGlasshelpfunction= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				
				
				//DrawStringCacheSize
				try{
					if(settingHash.containsKey("DrawStringCacheSize")){
						GameConfig.drawStringCacheSize = evaluateSettingToken((String) settingHash.get("DrawStringCacheSize"));
					}else{
						// When absent, the default is 2000.
						GameConfig.drawStringCacheSize= 2000;
					}

				}catch(Exception e){
					//エラー時
				}
				
				//アバターネーム変更機能
				try{
					if(settingHash.containsKey("isUseAvatarNameChange")){
						GameConfig.isUseAvatarNameChange = evaluateSettingToken((String) settingHash.get("isUseAvatarNameChange"));
					}else{
						GameConfig.isUseAvatarNameChange= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseOnlineStatus")){
						GameConfig.isUseOnlineStatus = evaluateSettingToken((String) settingHash.get("isUseOnlineStatus"));
					}else{
						GameConfig.isUseOnlineStatus= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUsePartyOnlyArea")){
						GameConfig.isUsePartyOnlyArea = evaluateSettingToken((String) settingHash.get("isUsePartyOnlyArea"));
					}else{
						GameConfig.isUsePartyOnlyArea= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				
				try{
					if(settingHash.containsKey("PartyOnlyAreaCreateTime")){
						GameConfig.partyOnlyAreaCreateTime = evaluateSettingToken((String) settingHash.get("PartyOnlyAreaCreateTime"));
					}else{
						// When absent, the default is 14400.
						GameConfig.partyOnlyAreaCreateTime = 14400;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseBlackList201909")){
						GameConfig.isUseBlackList201909 = evaluateSettingToken((String) settingHash.get("isUseBlackList201909"));
					}else{
						GameConfig.isUseBlackList201909 = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isMailAddBlackList")){
						GameConfig.isMailAddBlackList = evaluateSettingToken((String) settingHash.get("isMailAddBlackList"));
					}else{
						GameConfig.isMailAddBlackList = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseGroupChatTrade")){
						GameConfig.isUseGroupChatTrade = evaluateSettingToken((String) settingHash.get("isUseGroupChatTrade"));
					}else{
						GameConfig.isUseGroupChatTrade = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				
				try{
					if(settingHash.containsKey("isUseGroupChatTradeSelect")){
						GameConfig.isUseGroupChatTradeSelect = evaluateSettingToken((String) settingHash.get("isUseGroupChatTradeSelect"));
					}else{
						GameConfig.isUseGroupChatTradeSelect = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseCharaProfile")){
						GameConfig.isUseCharaProfile = evaluateSettingToken((String) settingHash.get("isUseCharaProfile"));
					}else{
						GameConfig.isUseCharaProfile = 0;
					}

				}catch(Exception e){
					//エラー時
				}


				try{
					if(settingHash.containsKey("isUseMenuButtonErrorDialog")){
						GameConfig.isUseMenuButtonErrorDialog = evaluateSettingToken((String) settingHash.get("isUseMenuButtonErrorDialog"));
					}else{
						GameConfig.isUseMenuButtonErrorDialog = 0;
					}

				}catch(Exception e){
					//エラー時
				}


				try{
					if(settingHash.containsKey("isUseDeathStopScript")){
						GameConfig.isUseDeathStopScript = evaluateSettingToken((String) settingHash.get("isUseDeathStopScript"));
					}else{
						GameConfig.isUseDeathStopScript = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseShortCutTypeFixedPhrase")){
						GameConfig.isUseShortCutTypeFixedPhrase = evaluateSettingToken((String) settingHash.get("isUseShortCutTypeFixedPhrase"));
					}else{
						GameConfig.isUseShortCutTypeFixedPhrase = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try {
					if(settingHash.containsKey("isUseMinWinResize")) {
						GameConfig.isUseMinWinResize = evaluateSettingToken((String) settingHash.get("isUseMinWinResize"));
					} else {
						GameConfig.isUseMinWinResize = 0;
					}
				} catch(Exception e) {
				}

				try {
					if(settingHash.containsKey("isUsePermissionDialog")) {
						GameConfig.isUsePermissionDialog = evaluateSettingToken((String) settingHash.get("isUsePermissionDialog"));
					} else {
						// When absent, the default is 1.
						GameConfig.isUsePermissionDialog = 1;
					}
				} catch(Exception e) {
				}

				try{
					if(settingHash.containsKey("isUseRaidRankingTargetArea")){
						GameConfig.isUseRaidRankingTargetArea = evaluateSettingToken((String) settingHash.get("isUseRaidRankingTargetArea"));
					}else{
						GameConfig.isUseRaidRankingTargetArea = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try {
					if(settingHash.containsKey("isUseNoticeChatLogFromServer")){
						GameConfig.isUseNoticeChatLogFromServer = evaluateSettingToken((String) settingHash.get("isUseNoticeChatLogFromServer"));
					}else{
						GameConfig.isUseNoticeChatLogFromServer = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isDrawNoInformation")){
						GameConfig.isDrawNoInformation = evaluateSettingToken((String) settingHash.get("isDrawNoInformation"));
					}else{
						GameConfig.isDrawNoInformation = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseStrengthAndProduction")){
						GameConfig.isUseStrengthAndProduction = evaluateSettingToken((String) settingHash.get("isUseStrengthAndProduction"));
					}else{
						GameConfig.isUseStrengthAndProduction = 0;
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseDrawModelSort")){
						GameConfig.isUseDrawModelSort = evaluateSettingToken((String) settingHash.get("isUseDrawModelSort"));
					}else{
						GameConfig.isUseDrawModelSort = 0;
					}
				}catch(Exception e){
					//エラー時
				}
				//無人島ペットのアルファテストを行うか
				try{
					if(settingHash.containsKey("useAlphaTestIslandPet")){
						String[] strTemp = ((String)settingHash.get("useAlphaTestIslandPet")).split(",");
						
						// A new list replaces the old one. If an entry fails to evaluate, the list
						// keeps only the entries before it.
						GameConfig.alphaTestIslandPets = new ArrayList<Integer>();
						for(int i = 0; i < strTemp.length; i++){
							GameConfig.alphaTestIslandPets.add(evaluateSettingToken(strTemp[i]));
						}
					}else{
						// When the key is absent, the list falls back to 5, 33 and 66.
						GameConfig.alphaTestIslandPets = new ArrayList<Integer>();
						GameConfig.alphaTestIslandPets.add(5);
						GameConfig.alphaTestIslandPets.add(33);
						GameConfig.alphaTestIslandPets.add(66);
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseAddBlackListFromCharaID")){
						GameConfig.isUseAddBlackListFromCharaID = evaluateSettingToken((String) settingHash.get("isUseAddBlackListFromCharaID"));
					}else{
						GameConfig.isUseAddBlackListFromCharaID = 0;
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseCharaProfileAppend")){
						GameConfig.isUseCharaProfileAppend = evaluateSettingToken((String) settingHash.get("isUseCharaProfileAppend"));
					}else{
						GameConfig.isUseCharaProfileAppend = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseVendorSearchLimit")){
						GameConfig.isUseVendorSearchLimit = evaluateSettingToken((String) settingHash.get("isUseVendorSearchLimit"));
					}else{
						GameConfig.isUseVendorSearchLimit = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("moneyBankUseMaxTicketNum")){
						GameConfig.moneyBankUseMaxTicketNum = evaluateSettingToken((String) settingHash.get("moneyBankUseMaxTicketNum"));
					}else{
						// When absent, the default is 9.
						GameConfig.moneyBankUseMaxTicketNum = 9;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseCharacterSelectModel2020
				try{
					if(settingHash.containsKey("isUseCharacterSelectModel2020")){
						GameConfig.isUseCharacterSelectModel2020 = evaluateSettingToken((String) settingHash.get("isUseCharacterSelectModel2020"));
					}else{
						GameConfig.isUseCharacterSelectModel2020 = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseGuildHome
				try{
					if(settingHash.containsKey("isUseGuildHome")){
						GameConfig.isUseGuildHome = evaluateSettingToken((String) settingHash.get("isUseGuildHome"));
					}else{
						GameConfig.isUseGuildHome = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//gameSettingsから解像度変更を行うか // isUseDisplayResize
				try{
					if(settingHash.containsKey("isUseDisplayResize")){
						GameConfig.isUseDisplayResize = evaluateSettingToken((String) settingHash.get("isUseDisplayResize"));
					}else{
						GameConfig.isUseDisplayResize = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseGuildHomeAsNormalField")){
						GameConfig.isUseGuildHomeAsNormalField = evaluateSettingToken((String) settingHash.get("isUseGuildHomeAsNormalField"));
					}else{
						GameConfig.isUseGuildHomeAsNormalField = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseVendorPayDeposit")){
						GameConfig.isUseVendorPayDeposit = evaluateSettingToken((String) settingHash.get("isUseVendorPayDeposit"));
					}else{
						GameConfig.isUseVendorPayDeposit = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUsePortalAreaSql")){
						GameConfig.isUsePortalAreaSql = evaluateSettingToken((String) settingHash.get("isUsePortalAreaSql"));
					}else{
						GameConfig.isUsePortalAreaSql = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//ログインボーナス時の警告表示
				try{
					if(settingHash.containsKey("isUseLoginBonusWarningMessage")){
						GameConfig.isUseLoginBonusWarningMessage = evaluateSettingToken((String) settingHash.get("isUseLoginBonusWarningMessage"));
					}else{
						GameConfig.isUseLoginBonusWarningMessage = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseProductRecipeListSort
				try{
					if(settingHash.containsKey("isUseProductRecipeListSort")){
						GameConfig.isUseProductRecipeListSort = evaluateSettingToken((String) settingHash.get("isUseProductRecipeListSort"));
					}else{
						GameConfig.isUseProductRecipeListSort = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseSealProductRecipeList
				try{
					if(settingHash.containsKey("isUseSealProductRecipeList")){
						GameConfig.isUseSealProductRecipeList = evaluateSettingToken((String) settingHash.get("isUseSealProductRecipeList"));
					}else{
						GameConfig.isUseSealProductRecipeList = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseUpdateGenerateRelicCrysta
				try{
					if(settingHash.containsKey("isUseUpdateGenerateRelicCrysta")){
						GameConfig.isUseUpdateGenerateRelicCrysta = evaluateSettingToken((String) settingHash.get("isUseUpdateGenerateRelicCrysta"));
					}else{
						GameConfig.isUseUpdateGenerateRelicCrysta = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//無人島ペット
				try{
					if(settingHash.containsKey("isUsePetHeartyAppetite")){
						GameConfig.isUsePetHeartyAppetite = evaluateSettingToken((String) settingHash.get("isUsePetHeartyAppetite"));
					}else{
						GameConfig.isUsePetHeartyAppetite = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseBackStubNewPacket
				try{
					if(settingHash.containsKey("isUseBackStubNewPacket")){
						GameConfig.isUseBackStubNewPacket = evaluateSettingToken((String) settingHash.get("isUseBackStubNewPacket"));
					}else{
						GameConfig.isUseBackStubNewPacket = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseDisplayJobName
				try{
					if(settingHash.containsKey("isUseDisplayJobName")){
						GameConfig.isUseDisplayJobName = evaluateSettingToken((String) settingHash.get("isUseDisplayJobName"));
					}else{
						GameConfig.isUseDisplayJobName= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				
				
				try{
					if(settingHash.containsKey("isUseChangeDoubleSlotWeaponColor")){
						GameConfig.isUseChangeDoubleSlotWeaponColor = evaluateSettingToken((String) settingHash.get("isUseChangeDoubleSlotWeaponColor"));
					}else{
						GameConfig.isUseChangeDoubleSlotWeaponColor= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseStorageEquipPreview")){
						GameConfig.isUseStorageEquipPreview = evaluateSettingToken((String) settingHash.get("isUseStorageEquipPreview"));
					}else{
						GameConfig.isUseStorageEquipPreview= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseNotDisplayBlackListChara")){
						GameConfig.isUseNotDisplayBlackListChara = evaluateSettingToken((String) settingHash.get("isUseNotDisplayBlackListChara"));
					}else{
						GameConfig.isUseNotDisplayBlackListChara= 0;
					}

				}catch(Exception e){
					//エラー時
				}


				try{
					if(settingHash.containsKey("isUseSkillUpdate202202")){
						GameConfig.isUseSkillUpdate202202 = evaluateSettingToken((String) settingHash.get("isUseSkillUpdate202202"));
					}else{
						GameConfig.isUseSkillUpdate202202= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//isUseKicksBlackListMember
				try{
					if(settingHash.containsKey("isUseKicksBlackListMember")){
						GameConfig.isUseKicksBlackListMember = evaluateSettingToken((String) settingHash.get("isUseKicksBlackListMember"));
					}else{
						GameConfig.isUseKicksBlackListMember= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//isUseNewPasswordResource
				try{
					if(settingHash.containsKey("isUseNewPasswordResource")){
						GameConfig.isUseNewPasswordResource = evaluateSettingToken((String) settingHash.get("isUseNewPasswordResource"));
					}else{
						GameConfig.isUseNewPasswordResource= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseSettingSkipButton
				try{
					if(settingHash.containsKey("isUseSettingSkipButton")){
						GameConfig.isUseSettingSkipButton = evaluateSettingToken((String) settingHash.get("isUseSettingSkipButton"));
					}else{
						GameConfig.isUseSettingSkipButton= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseSkillUpdate202205
				try{
					if(settingHash.containsKey("isUseSkillUpdate202205")){
						GameConfig.isUseSkillUpdate202205 = evaluateSettingToken((String) settingHash.get("isUseSkillUpdate202205"));
					}else{
						GameConfig.isUseSkillUpdate202205= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseHiddenHairStyleMode")){
						GameConfig.isUseHiddenHairStyleMode = evaluateSettingToken((String) settingHash.get("isUseHiddenHairStyleMode"));
					}else{
						GameConfig.isUseHiddenHairStyleMode= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseSkillUpdate202209")){
						GameConfig.isUseSkillUpdate202209 = evaluateSettingToken((String) settingHash.get("isUseSkillUpdate202209"));
					}else{
						GameConfig.isUseSkillUpdate202209= 0;
					}

				}catch(Exception e){
					//エラー時
				}


				try{
					if(settingHash.containsKey("isUseGreatMagicPreparation")){
						GameConfig.isUseGreatMagicPreparation = evaluateSettingToken((String) settingHash.get("isUseGreatMagicPreparation"));
					}else{
						GameConfig.isUseGreatMagicPreparation= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				 //isUseDrawDecoSeparation
				try{
					if(settingHash.containsKey("isUseDrawDecoSeparation")){
						GameConfig.isUseDrawDecoSeparation = evaluateSettingToken((String) settingHash.get("isUseDrawDecoSeparation"));
					}else{
						GameConfig.isUseDrawDecoSeparation= 0;
					}

				}catch(Exception e){
					//エラー時
				}

					 //isUseStrAndProFilterWord
				try{
					if(settingHash.containsKey("isUseStrAndProFilterWord")){
						GameConfig.isUseStrAndProFilterWord = evaluateSettingToken((String) settingHash.get("isUseStrAndProFilterWord"));
					}else{
						GameConfig.isUseStrAndProFilterWord= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				 //isUseExpandStorageShop
				try{
					if(settingHash.containsKey("isUseExpandStorageShop")){
						GameConfig.isUseExpandStorageShop = evaluateSettingToken((String) settingHash.get("isUseExpandStorageShop"));
					}else{
						GameConfig.isUseExpandStorageShop= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseGreatMagicRecalcurateCast
				try{
					if(settingHash.containsKey("isUseGreatMagicRecalcurateCast")){
						GameConfig.isUseGreatMagicRecalcurateCast = evaluateSettingToken((String) settingHash.get("isUseGreatMagicRecalcurateCast"));
					}else{
						GameConfig.isUseGreatMagicRecalcurateCast= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseDressupMenu
				try{
					if(settingHash.containsKey("isUseDressupMenu")){
						GameConfig.isUseDressupMenu = evaluateSettingToken((String) settingHash.get("isUseDressupMenu"));
					}else{
						GameConfig.isUseDressupMenu= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//isUseIslandWeapon
				try{
					if(settingHash.containsKey("isUseIslandWeapon")){
						GameConfig.isUseIslandWeapon = evaluateSettingToken((String) settingHash.get("isUseIslandWeapon"));
					}else{
						GameConfig.isUseIslandWeapon= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseTitleMenuAdjustButton")){
						GameConfig.isUseTitleMenuAdjustButton = evaluateSettingToken((String) settingHash.get("isUseTitleMenuAdjustButton"));
					}else{
						GameConfig.isUseTitleMenuAdjustButton= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isFullScreen")){
						GameConfig.isFullScreen = evaluateSettingToken((String) settingHash.get("isFullScreen"));
					}else{
						// When absent, the default is 1.
						GameConfig.isFullScreen= 1;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseAndroid13Clash")){
						GameConfig.isUseAndroid13Clash = evaluateSettingToken((String) settingHash.get("isUseAndroid13Clash"));
					}else{
						// When absent, the default is 1.
						GameConfig.isUseAndroid13Clash = 1;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseTargetRingSize")){
						GameConfig.isUseTargetRingSize = evaluateSettingToken((String) settingHash.get("isUseTargetRingSize"));
					}else{
						GameConfig.isUseTargetRingSize = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseBeemoChannelPartyLottery")){
						GameConfig.isUseBeemoChannelPartyLottery = evaluateSettingToken((String) settingHash.get("isUseBeemoChannelPartyLottery"));
					}else{
						GameConfig.isUseBeemoChannelPartyLottery = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseLoginResetDelay")){
						GameConfig.isUseLoginResetDelay = evaluateSettingToken((String) settingHash.get("isUseLoginResetDelay"));
					}else{
						GameConfig.isUseLoginResetDelay = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isSendAndroidVersion")){
						GameConfig.isSendAndroidVersion = evaluateSettingToken((String) settingHash.get("isSendAndroidVersion"));
					}else{
						GameConfig.isSendAndroidVersion = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseEffectMotionRewind")){
						GameConfig.isUseEffectMotionRewind = evaluateSettingToken((String) settingHash.get("isUseEffectMotionRewind"));
					}else{
						GameConfig.isUseEffectMotionRewind = 0;
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					// There is no else branch here, so an absent key keeps the prior value.
					if(settingHash.containsKey("maxScriptValAndSVal")){
						GameConfig.maxScriptValAndSVal = evaluateSettingToken((String) settingHash.get("maxScriptValAndSVal"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					// There is no else branch here, so an absent key keeps the prior value.
					if(settingHash.containsKey("isNoUseParamSVal")){
						GameConfig.isNoUseParamSVal = evaluateSettingToken((String) settingHash.get("isNoUseParamSVal"));
					}
				}catch(Exception e){
					//エラー時
				}
		}
		// This flag is set even when the file could not be read, so it means "load attempted", not
		// "settings present". Callers that check it cannot tell a missing file from one that
		// parsed.
		GameConfig.gameSettingsLoaded = true;
	}

}
